/*
 * Modal Swing dialog that collects the input folder, the coordinate system number, the tag 34735
 * and world-file choices, and the output folder. The constructor builds the controls in jbInit and
 * then loads stored values through updateIni, so saved settings replace the built-in defaults. OK
 * checks both folder fields, writes the current values back to the default settings file, sets
 * isOK and disposes the dialog. The action then reads the getters after setVisible returns. The
 * settings buttons read or write a settings file the user picks, without closing the dialog.
 */
package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class TIFFElevToTiffElev0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Set true only by processButtonOK after checkValid passes; initialize and Cancel set it back
	 * to false.
	 */
	private boolean isOK;

	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/** TIFFファイルのフォルダ */
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JTextField jTextFieldSaveTif = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenTif = new JPanel();
	private final JButton jButtonOpenTif = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JButton jButtonSaveTif = new JButton();
	private final JPanel jPanelSaveTif = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveWorldFile = new JPanel();
	private final JCheckBox jCheckBoxSaveWorldFile = new JCheckBox("ワールドファイル(.tfw)も保存する");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelAppendTag34735 = new JPanel();
	private final JCheckBox jCheckBoxAppendTag34735 = new JCheckBox("記録する");

	/**
	 * jbInit must run before updateIni, because loading writes into the controls, and it also
	 * overrides defaults such as the tag 34735 check box being on.
	 */
	TIFFElevToTiffElev0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// If jbInit throws, the stack trace is printed and the dialog is still built and used.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		updateIni(true, fileIni);
	}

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
		// Being modal makes setVisible(true) in processDialog block until dispose is called.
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

		// The grid has eight rows for the eight components added below, and the order of the add
		// calls sets their top-to-bottom order.
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add(jPanelOpenTif, null);
		jPanelOpenTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"TIFF(標高)ファイル(入力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTif.setLayout(borderLayout6);
		jButtonOpenTif.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Puts the chosen folder path into the input text field.
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenTif.setText("選択...");

		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);

		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// getCoordSystemNumber returns the selected index plus one, so the order of the entries
		// filled here decides which number is used.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		// -------------------------------------------

		jPanelCenter.add(jLabelSpace1);
		jTextFieldSaveTif.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveTif.setText("選択...");
		jButtonSaveTif.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});

		jPanelAppendTag34735.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"34735　GeoKeyDirectory　平面直角座標系番号など　デフォルトはON",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelAppendTag34735, null);
		jPanelAppendTag34735.setLayout(new GridLayout(1, 0, 0, 0));

		// Starts checked; a stored value loaded later by updateIni takes its place.
		jCheckBoxAppendTag34735.setSelected(true);
		jPanelAppendTag34735.add(jCheckBoxAppendTag34735, null);

		// --------------------------------------------------

		jPanelCenter.add(jLabelSpace2);
		jPanelSaveWorldFile.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "ワールドファイル保存（デフォルトはOFF）",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveWorldFile, null);
		jPanelSaveWorldFile.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSaveWorldFile.add(jCheckBoxSaveWorldFile, null);

		// --------------------------------------------------

		jPanelCenter.add(jPanelSaveTif, null);
		jPanelSaveTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"TIFF(標高）ファイル（出力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTif.setLayout(borderLayout7);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TIFFElevToTiffElev0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

	}

	/** isReadIniがtrueなら設定ファイルを読み込み、falseなら設定ファイルへ保存する */
	void updateIni(boolean isReadIni, File fileIni) {
		// A new DialogInit is made on every call, keyed by the menu name and action class name.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// ------------------------------------------------------------
		// iniファイル設定ファイル読み込み
		if (isReadIni) {
			// With no file given, the default settings location is read; otherwise the given file
			// is read by absolute path, with the land report passed along.
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// ------------------------------------------------------------
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isReadIni);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isReadIni);
		
		dialogInit.updateIni(jCheckBoxAppendTag34735, "jCheckBoxAppendTag34735", isReadIni);
		dialogInit.updateIni(jCheckBoxSaveWorldFile, "jCheckBoxSaveWorldFile", isReadIni);
		
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isReadIni);
		
		// ------------------------------------------------------------
		// iniファイル設定ファイル書き込み
		if (!isReadIni) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	void initialize() {
		updateEnabled();
		this.isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	// ---------------------------------------------------------------
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}
	
	int getCoordSystemNumber() {
		// Index 0 gives system 1; with nothing selected, the index is -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	
	boolean isAppendTag34735() {
		return jCheckBoxAppendTag34735.isSelected();
	}
	
	boolean isSaveWorldFile() {
		return jCheckBoxSaveWorldFile.isSelected();
	}
	
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	// ----------------------------------------------------
	private boolean checkValid() {
		// Each folder field must pass SwingUtil.checkString, which is given the dialog title and a
		// field label.
		if (!SwingUtil.checkString(this.getTitle(), "入力TIFファイルのフォルダ", jTextFieldOpenTif)) {
			return false;
		}

		if (!SwingUtil.checkString(this.getTitle(), "出力TIFファイルのフォルダ",
				jTextFieldSaveTif)) {
			return false;
		}

		// 入力と出力が同じか
		String openDxf = jTextFieldOpenTif.getText();
		String saveDxf = jTextFieldSaveTif.getText();

		if (openDxf != null && saveDxf != null) {
			// The comparison ignores case, so "C:\Data" and "c:\data" are treated as the same
			// folder and rejected.
			if (openDxf.compareToIgnoreCase(saveDxf) == 0) {
				appMediator.showWarningDialog(menuName, "入力と出力が同じです");
				return false;
			}
		}

		return true;
	}

	/** landFrameの中央にダイアログを配置し、画面内に収める */
	void setLocationToCenter(JFrame landFrame) {
		// For example, a frame at (100,50) sized 1000x800 with a 400x300 dialog gives (400,300).
		// Each coordinate is then clamped to 0 through screen size minus dialog size, and a dialog
		// larger than the screen lands at 0.
		Dimension sizeDialog = this.getSize();
		Dimension sizeFrame = landFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point center = landFrame.getLocation();
		center.translate((sizeFrame.width - sizeDialog.width) / 2,
				(sizeFrame.height - sizeDialog.height) / 2);
		center.x = Math.max(0, Math.min(center.x, screenSize.width - this.getSize().width));
		center.y = Math.max(0, Math.min(center.y, screenSize.height - this.getSize().height));
		this.setLocation(center.x, center.y);
	}

	// ----------------------------------------------------
	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}

		// Saving to the default file lets the next opening of the dialog restore these values.
		updateIni(false, null);

		this.isOK = true;
		this.dispose();
	}

	private void processButtonCancel() {
		this.isOK = false;
		this.dispose();
	}

	private void processButtonInitSave() {
		File fileSave = DialogInit.getFileSave(menuName, this);
		// A null file means the user cancelled the file chooser, so nothing is written.
		if (fileSave != null) {
			updateIni(false, fileSave);
		}
	}

	private void processButtonInitOpen() {
		File fileOpen = DialogInit.getFileOpen(menuName, this);
		// Loads the chosen file into the controls; the dialog stays open so the values can still
		// be changed before OK.
		if (fileOpen != null) {
			updateIni(true, fileOpen);
		}
	}
}
