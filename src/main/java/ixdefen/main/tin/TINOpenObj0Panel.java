/*
 * Builds a Swing panel of options for opening TIN data and saves or loads those options as
 * settings. There is a checkbox that shows the TIN, a texture checkbox with a low/high resolution
 * pair, and ten radio buttons that choose a downward vertical offset in meters. The constructor
 * builds the widgets in jbInit and then calls updateIni(true, file), so stored settings replace
 * the built-in defaults. The Save and Open buttons pick a settings file and run updateIni in the
 * matching direction. Callers read the result through isShowTin, isTextureMap, isTextureHigh and
 * getOffsetMeter.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

public class TINOpenObj0Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * title and classNameAction are handed to every new DialogInit, so together they select which
	 * stored settings this panel reads and writes.
	 */
	private String title;
	private String classNameAction;
	/**
	 * Passed to DialogInit.updateIniForOpen so the chooser's own state is saved and restored along
	 * with the widgets.
	 */
	private JFileChooser jFileChooser;
	private AppMediator appMediator;
	private final JCheckBox jCheckBoxShowTin = new JCheckBox();
	private final JCheckBox jCheckBoxTextureMap = new JCheckBox();
	private final JPanel jPanelMain = new JPanel();
	private final JRadioButton jRadioButtonTextureLow = new JRadioButton("低解像度");
	private final JRadioButton jRadioButtonTextureHigh = new JRadioButton("高解像度");
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelShowTin = new JPanel();
	private final JPanel jPanelTexture = new JPanel();
	private final JPanel jPanelOffset = new JPanel();
	/**
	 * Each offset button's label is the value getOffsetMeter returns for it, e.g. the "-0.5"
	 * button yields -0.5.
	 */
	private final JRadioButton jRadioButtonOffsetMinus000000 = new JRadioButton("0.0");
	private final JRadioButton jRadioButtonOffsetMinus000010 = new JRadioButton("-0.01");
	private final JRadioButton jRadioButtonOffsetMinus000020 = new JRadioButton("-0.02");
	private final JRadioButton jRadioButtonOffsetMinus000050 = new JRadioButton("-0.05");
	private final JRadioButton jRadioButtonOffsetMinus000100 = new JRadioButton("-0.1");
	private final JRadioButton jRadioButtonOffsetMinus000200 = new JRadioButton("-0.2");
	private final JRadioButton jRadioButtonOffsetMinus000500 = new JRadioButton("-0.5");
	private final JRadioButton jRadioButtonOffsetMinus001000 = new JRadioButton("-1.0");
	private final JRadioButton jRadioButtonOffsetMinus002000 = new JRadioButton("-2.0");
	private final JRadioButton jRadioButtonOffsetMinus005000 = new JRadioButton("-5.0");
	private final ButtonGroup buttonGroupOffset = new ButtonGroup();

	public TINOpenObj0Panel(String title, String classNameAction, File file, JFileChooser jFileChooser,
			AppMediator appMediator) {
		super();
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		// A failure while building widgets is only printed, so construction continues and
		// updateIni still runs on whatever was built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loading must come after jbInit because updateIni writes into the widgets; a null file
		// makes DialogInit use readFile() with no path.
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jPanelMain.setBorder(BorderFactory.createEtchedBorder());
		this.add(jPanelMain, null);
		jPanelMain.setLayout(new BorderLayout(0, 0));

		final JPanel panel = new JPanel();
		jPanelMain.add(panel, BorderLayout.CENTER);
		// Three rows: the show-TIN box, the texture options and the offset choices.
		panel.setLayout(new GridLayout(3, 0, 0, 0));

		jPanelShowTin.setBorder(new TitledBorder(null, "3D\u8868\u793A", TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		panel.add(jPanelShowTin);
		jPanelShowTin.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelShowTin.add(jCheckBoxShowTin);
		// Clicking re-runs updateEnabled so the enabled state tracks the current checkbox values.
		jCheckBoxShowTin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// This default and the other preselections below hold only until updateIni applies stored
		// values.
		jCheckBoxShowTin.setSelected(true);
		jCheckBoxShowTin.setText("TINを表示する");

		jPanelTexture.setBorder(new TitledBorder(null, "オルソ貼り付け", TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		panel.add(jPanelTexture);
		jPanelTexture.setLayout(new GridLayout(0, 3, 0, 0));
		jPanelTexture.add(jCheckBoxTextureMap);
		jCheckBoxTextureMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxTextureMap.setText("オルソ貼り付け");
		// The group allows only one resolution, and Low is preselected, so one of the pair is
		// always chosen at start.
		buttonGroupProcess.add(jRadioButtonTextureLow);
		jPanelTexture.add(jRadioButtonTextureLow);
		jRadioButtonTextureLow.setSelected(true);
		jPanelTexture.add(jRadioButtonTextureHigh);
		buttonGroupProcess.add(jRadioButtonTextureHigh);

		jPanelOffset
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));
		panel.add(jPanelOffset);
		// Ten columns put all ten offset buttons in a single row.
		jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));
		buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
		jPanelOffset.add(jRadioButtonOffsetMinus000000);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
		jPanelOffset.add(jRadioButtonOffsetMinus000010);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
		jPanelOffset.add(jRadioButtonOffsetMinus000020);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
		jPanelOffset.add(jRadioButtonOffsetMinus000050);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
		// -0.1 is preselected to match the default named in the border title.
		jRadioButtonOffsetMinus000100.setSelected(true);
		jPanelOffset.add(jRadioButtonOffsetMinus000100);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000200);
		jPanelOffset.add(jRadioButtonOffsetMinus000200);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000500);
		jPanelOffset.add(jRadioButtonOffsetMinus000500);
		buttonGroupOffset.add(jRadioButtonOffsetMinus001000);
		jPanelOffset.add(jRadioButtonOffsetMinus001000);
		buttonGroupOffset.add(jRadioButtonOffsetMinus002000);
		jPanelOffset.add(jRadioButtonOffsetMinus002000);
		buttonGroupOffset.add(jRadioButtonOffsetMinus005000);
		jPanelOffset.add(jRadioButtonOffsetMinus005000);

		final JPanel buttonPanel = new JPanel();
		jPanelMain.add(buttonPanel, BorderLayout.SOUTH);

		final JButton saveButton = new JButton();
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		saveButton.setText("設定を保存");
		buttonPanel.add(saveButton);

		final JButton openButton = new JButton();
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		openButton.setText("設定を開く");
		buttonPanel.add(openButton);

		buttonPanel.add(jButtonHelp);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TINOpenObj0Panel");
			}
		});
	}

	/**
	 * Copies settings between the widgets and a fresh DialogInit in the direction isRead gives.
	 * When reading, the file is read first so each updateIni call can pull its value out. When
	 * writing, every widget is pushed in first and the file is saved last, so this order of steps
	 * must stay. Each key string names the value stored for one widget.
	 */
	public void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (isRead) {
			// A null file uses DialogInit's no-argument read or save; otherwise the absolute path
			// and the application's report are passed.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		dialogInit.updateIni(jCheckBoxShowTin, "jCheckBoxShowTin", isRead);
		dialogInit.updateIni(jCheckBoxTextureMap, "jCheckBoxTextureMap", isRead);
		dialogInit.updateIni(jRadioButtonTextureLow, "jRadioButtonTextureLow", isRead);
		dialogInit.updateIni(jRadioButtonTextureHigh, "jRadioButtonTextureHigh", isRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", isRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", isRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", isRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", isRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", isRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", isRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", isRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", isRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", isRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", isRead);

		// Writing changes no widget, so only the read path needs the enabled state refreshed to
		// match the loaded checkbox.
		if (isRead == false) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * Enables the resolution buttons only while texture mapping is ticked; unticking greys both
	 * out but keeps their selection for later.
	 */
	void updateEnabled() {
		boolean enableAll = jCheckBoxTextureMap.isSelected();
		jRadioButtonTextureLow.setEnabled(enableAll);
		jRadioButtonTextureHigh.setEnabled(enableAll);
	}

	public void initialize() {
	}

	/**
	 * Always true, so no option combination blocks a caller.
	 */
	public boolean checkValid() {
		return true;
	}

	public boolean isShowTin() {
		return jCheckBoxShowTin.isSelected();
	}

	public boolean isTextureMap() {
		return jCheckBoxTextureMap.isSelected();
	}

	/**
	 * Returns true only when texture mapping is on and High is chosen; with High chosen but the
	 * texture box unticked it returns false.
	 */
	public boolean isTextureHigh() {
		if (jCheckBoxTextureMap.isSelected() == false) {
			return false;
		}
		if (jRadioButtonTextureHigh.isSelected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps the selected offset button to meters, e.g. "-0.2" gives -0.2. The group lets at most
	 * one be selected. If none is selected, it logs and falls back to 0.0.
	 */
	double getOffsetMeter() {
		if (jRadioButtonOffsetMinus000000.isSelected()) {
			return 0.0;
		}
		if (jRadioButtonOffsetMinus000010.isSelected()) {
			return -0.01;
		}
		if (jRadioButtonOffsetMinus000020.isSelected()) {
			return -0.02;
		}
		if (jRadioButtonOffsetMinus000050.isSelected()) {
			return -0.05;
		}
		if (jRadioButtonOffsetMinus000100.isSelected()) {
			return -0.1;
		}
		if (jRadioButtonOffsetMinus000200.isSelected()) {
			return -0.2;
		}
		if (jRadioButtonOffsetMinus000500.isSelected()) {
			return -0.5;
		}
		if (jRadioButtonOffsetMinus001000.isSelected()) {
			return -1.0;
		}
		if (jRadioButtonOffsetMinus002000.isSelected()) {
			return -2.0;
		}
		if (jRadioButtonOffsetMinus005000.isSelected()) {
			return -5.0;
		}
		ErrorLog.println("TINOpenObj0Panel::getOffsetMeter unknown");
		return 0.0;
	}

	/**
	 * A null file from the save dialog leaves everything unchanged; otherwise all widget values
	 * are written to the chosen file.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Loading from a chosen file also refreshes the enabled state through updateIni.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
