/*
 * Builds a modal Swing dialog that gathers the settings for converting DM data to CityGML. These
 * are the DM input folder, the plane rectangular coordinate system number, the CSV of
 * code-to-feature mappings, whether two-dimensional elements are converted too, and the output
 * folder. The constructor lays out the widgets and then loads stored settings into them through
 * updateIni. OK validates the fields, writes the current values back as settings, sets isOK and
 * closes; the caller then checks isOK and reads the getters. Settings can also be saved to or
 * loaded from a file the user picks.
 */
package jp.co.welratro.application.citygml.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

//------------------------------------------------------------------------------
// DM→CityGML
// class CityGmlFromDm1Dialog
//------------------------------------------------------------------------------
class CityGmlFromDm1Dialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * menuName and classNameAction key the DialogInit settings. menuName is also passed to the
	 * title, the settings file pickers and the validation messages.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * True only after OK passed validation; Cancel and initialize set it back to false.
	 */
	private boolean isOK;
	private AppMediator appMediator;
	
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldSaveGml = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelSaveGml = new JPanel();
	private final BorderLayout bl_jPanelSaveGml = new BorderLayout();
	private final JButton jButtonSaveGml = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private JTextField jTextFieldOpenDm;
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton();
	private final JPanel jPanelOutput2D3D = new JPanel();
	private final JRadioButton jRadioButtonOutputOnly3D = new JRadioButton("三次元の要素のみ変換する");
	private final JRadioButton jRadioButtonOutputBoth2D3D = new JRadioButton("三次元と二次元の要素を変換する（二次元の要素の標高値は0.0）");
	private final ButtonGroup buttonGroupOutput2D3D = new ButtonGroup();
	
	// コンストラクタ
	CityGmlFromDm1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the widgets is printed and construction goes on, so the dialog
		// may open partly built.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The combo box gets its items before updateIni restores the stored selection.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		updateIni(true, file);
	}
	// jbInit
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// The dialog is modal, so showing it blocks the caller until OK or Cancel disposes it.
		this.setModal(true);
		
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		
		jPanelSaveGml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255,255,255), new Color(160,160,160)), "CityGML(.gml)ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
		jPanelSaveGml.setLayout(bl_jPanelSaveGml);
		jTextFieldSaveGml.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveGml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveGml(false, jTextFieldSaveGml, appMediator.getLandFrame());
			}
		});
		jButtonSaveGml.setText("選択...");
		jPanelSaveGml.add(jButtonSaveGml, BorderLayout.EAST);
		jPanelSaveGml.add(jTextFieldSaveGml, BorderLayout.CENTER);
		
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				DialogHelp.processHelp("CityGmlFromDm1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		
		JPanel panelOpenDm = new JPanel();
		panelOpenDm.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255,255,255), new Color(160,160,160)),"DMデータファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
		panelOpenDm.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenDm = new JTextField();
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenDm.add(jTextFieldOpenDm);
		
		JButton buttonSelectOpenDm = new JButton();
		buttonSelectOpenDm.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		buttonSelectOpenDm.setText("選択...");
		panelOpenDm.add(buttonSelectOpenDm, BorderLayout.EAST);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		// Seven rows, filled top to bottom: DM input, spacer, coordinate system, CSV, 2D/3D
		// choice, spacer, GML output.
		jPanelCenter.setLayout(new GridLayout(7, 0, 0, 0));
		jPanelCenter.add(panelOpenDm);
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelCoordSystemNumber);
		
		jPanelOpenCsv.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255,255,255), new Color(160,160,160)), "分類コード、名称、対応するCityGML又はi-URの地物（入力CSVファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
		jPanelCenter.add(jPanelOpenCsv);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		
		jButtonOpenCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		
		jPanelOutput2D3D.setBorder(new TitledBorder(null, "三次元の要素、二次元の要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOutput2D3D);
		jPanelOutput2D3D.setLayout(new GridLayout(0, 2, 0, 0));
		
		// Both radio buttons share one ButtonGroup, so at most one is selected. Only-3D is the
		// default until stored settings override it.
		buttonGroupOutput2D3D.add(jRadioButtonOutputOnly3D);
		jRadioButtonOutputOnly3D.setSelected(true);
		jPanelOutput2D3D.add(jRadioButtonOutputOnly3D);
		
		buttonGroupOutput2D3D.add(jRadioButtonOutputBoth2D3D);
		jPanelOutput2D3D.add(jRadioButtonOutputBoth2D3D);
		jPanelCenter.add(jLabelSpace1);
		jPanelCenter.add(jPanelSaveGml);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}
	/**
	 * With read true, loads settings from the default store when file is null, or from the given
	 * file otherwise, then copies each stored value into its widget. With read false, copies each
	 * widget into the settings and then saves them in the same two ways. The load must come before
	 * the per-widget calls and the save after them, or widgets get stale values or changes are
	 * lost. Each key string matches its field name and must stay unchanged for stored settings to
	 * be found.
	 */
	void updateIni(boolean read, File file) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (read) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", read);

		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);

		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", read);

		dialogInit.updateIni(jRadioButtonOutputOnly3D, "jRadioButtonOutputOnly3D", read);
		
		dialogInit.updateIni(jRadioButtonOutputBoth2D3D, "jRadioButtonOutputBoth2D3D", read);
		
		dialogInit.updateIni(jTextFieldSaveGml, "jTextFieldSaveGml", read);
		
		if (!read) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}
	// updateEnabled
	private void updateEnabled() {
	}
	// initialize
	void initialize() {
		// Clears isOK so that a reused dialog does not report the previous OK.
		isOK = false;
	}
	// isOK
	boolean isOK() {
		return isOK;
	}
	
	// getOpenDm
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}
	// getCoordSystemNumber
	int getCoordSystemNumber() {
		// Converts the zero-based selection to a system number: index 0 gives 1 and index 18 gives
		// 19. With no selection getSelectedIndex returns -1, which gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	// getOpenCsv
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}
	// isOutputOnly3D
	boolean isOutputOnly3D() {
		return jRadioButtonOutputOnly3D.isSelected();
	}
	// isOutputBoth2D3D
	boolean isOutputBoth2D3D() {
		return jRadioButtonOutputBoth2D3D.isSelected();
	}
	// getSaveGml
	String getSaveGml() {
		return jTextFieldSaveGml.getText();
	}
	
	// checkValid
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "入力シェープファイル", jTextFieldOpenDm)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力CSV", jTextFieldSaveGml)) {
			return false;
		}
		return true;
	}
	
	// setLocationToCenter
	void setLocationToCenter(JFrame jframeParent) {
		Dimension dimensionChild  = getSize();
		Dimension dimensionParent = jframeParent.getSize();
		Dimension dimensionScreen = getToolkit().getScreenSize();
		Point pointChild = jframeParent.getLocation();
		pointChild.translate((dimensionParent.width - dimensionChild.width) / 2, (dimensionParent.height - dimensionChild.height) / 2);
		pointChild.x = Math.max(0, Math.min(pointChild.x, dimensionScreen.width - getSize().width));
		pointChild.y = Math.max(0, Math.min(pointChild.y, dimensionScreen.height - getSize().height));
		setLocation(pointChild.x, pointChild.y);
	}
	
	// processButtonOK
	private void processButtonOK() {
		// Invalid input keeps the dialog open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Settings are saved to the default store before closing, so a later construction without
		// a file reads them back.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}
	// processButtonCancel
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}
	// processButtonInitSave
	private void processButtonInitSave() {
		// With no file chosen (null), nothing is written.
		File file = DialogInit.getFileSave(menuName, CityGmlFromDm1Dialog.this);
		if (file == null) {
			return;
		}
		updateIni(false, file);
	}
	// processButtonInitOpen
	private void processButtonInitOpen() {
		// Loading a picked file overwrites each mapped field on screen with its stored value.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file == null) {
			return;
		}
		updateIni(true, file);
	}
}
