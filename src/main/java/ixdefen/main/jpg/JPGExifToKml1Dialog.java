package ixdefen.main.jpg;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * JPEGのEXIF情報からKML(航空機からの斜め写真) のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class JPGExifToKml1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/** JPEGの入力（ファイルまたはフォルダ） */
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JButton jButtonOpenJpg = new JButton("選択...");
	private final JPanel jPanelOpenJpg = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** カメラの方向を示す線分などの長さ（メートル） */
	private final JTextField jTextFieldSegmentLength = new JTextField("100");
	private final JPanel jPanelSegmentLength = new JPanel();
	/** KML(撮影位置)出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveKmlPoint = new JTextField("");
	private final JPanel jPanelSaveKmlPoint = new JPanel();
	/** KML出力フォルダ */
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JCheckBox jCheckBoxSaveKml = new JCheckBox("KMLを保存する");
	/** PNG出力フォルダ */
	private final JTextField jTextFieldSavePng = new JTextField();
	private final JButton jButtonSavePng = new JButton("選択...");
	private final JPanel jPanelSavePng = new JPanel();
	private final JCheckBox jCheckBoxSavePng = new JCheckBox("PNGを保存する");
	/** CSV出力ファイル */
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JCheckBox jCheckBoxSaveCsv = new JCheckBox("CSVを保存する");
	/** 編集用CSV出力ファイル */
	private final JTextField jTextFieldSaveCsvForEdit = new JTextField();
	private final JButton jButtonSaveCsvForEdit = new JButton("選択...");
	private final JPanel jPanelSaveCsvForEdit = new JPanel();
	private final JCheckBox jCheckBoxSaveCsvForEdit = new JCheckBox("編集用CSVを保存する");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	JPGExifToKml1Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, fileIni);
	}

	private void jbInit() throws Exception {
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("JPGExifToKml1Dialog");
			}
		});
		setModal(true);
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "JPEGの入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenJpg.setBorder(new TitledBorder(null, "JPEGの入力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenJpg);
		jPanelOpenJpg.setLayout(new BorderLayout(0, 0));
		jButtonOpenJpg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenJpg, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSegmentLength.setBorder(new TitledBorder(null, "カメラの方向を示す線分などの長さ（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSegmentLength);
		jPanelSegmentLength.setLayout(new BorderLayout(0, 0));
		jPanelSegmentLength.add(jTextFieldSegmentLength, BorderLayout.CENTER);
		jPanelSaveKmlPoint.setBorder(new TitledBorder(null, "KML(撮影位置)出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveKmlPoint);
		jPanelSaveKmlPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlPoint.add(jTextFieldSaveKmlPoint, BorderLayout.CENTER);
		jPanelSaveKml.setBorder(new TitledBorder(null, "KML出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jCheckBoxSaveKml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveKml.add(jCheckBoxSaveKml, BorderLayout.WEST);
		jButtonSaveKml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jPanelSavePng.setBorder(new TitledBorder(null, "PNG出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePng);
		jPanelSavePng.setLayout(new BorderLayout(0, 0));
		jCheckBoxSavePng.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSavePng.add(jCheckBoxSavePng, BorderLayout.WEST);
		jButtonSavePng.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSavePng, appMediator.getLandFrame());
			}
		});
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
		jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
		jPanelSaveCsv.setBorder(new TitledBorder(null, "CSV出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jCheckBoxSaveCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveCsv.add(jCheckBoxSaveCsv, BorderLayout.WEST);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelSaveCsvForEdit.setBorder(new TitledBorder(null, "編集用CSV出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveCsvForEdit);
		jPanelSaveCsvForEdit.setLayout(new BorderLayout(0, 0));
		jCheckBoxSaveCsvForEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveCsvForEdit.add(jCheckBoxSaveCsvForEdit, BorderLayout.WEST);
		jButtonSaveCsvForEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvForEdit, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvForEdit.add(jTextFieldSaveCsvForEdit, BorderLayout.CENTER);
		jPanelSaveCsvForEdit.add(jButtonSaveCsvForEdit, BorderLayout.EAST);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する */
	void updateIni(boolean isRead, File fileIni) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSegmentLength, "jTextFieldSegmentLength", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlPoint, "jTextFieldSaveKmlPoint", isRead);
		dialogInit.updateIni(jCheckBoxSaveKml, "jCheckBoxSaveKml", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jCheckBoxSavePng, "jCheckBoxSavePng", isRead);
		dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isRead);
		dialogInit.updateIni(jCheckBoxSaveCsv, "jCheckBoxSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jCheckBoxSaveCsvForEdit, "jCheckBoxSaveCsvForEdit", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvForEdit, "jTextFieldSaveCsvForEdit", isRead);
		if (!isRead) {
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
		jTextFieldSaveKml.setEnabled(jCheckBoxSaveKml.isSelected());
		jButtonSaveKml.setEnabled(jCheckBoxSaveKml.isSelected());
		jTextFieldSavePng.setEnabled(jCheckBoxSavePng.isSelected());
		jButtonSavePng.setEnabled(jCheckBoxSavePng.isSelected());
		jTextFieldSaveCsv.setEnabled(jCheckBoxSaveCsv.isSelected());
		jButtonSaveCsv.setEnabled(jCheckBoxSaveCsv.isSelected());
		jTextFieldSaveCsvForEdit.setEnabled(jCheckBoxSaveCsvForEdit.isSelected());
		jButtonSaveCsvForEdit.setEnabled(jCheckBoxSaveCsvForEdit.isSelected());
	}

	void initialize() {
		updateEnabled();
		// 前の OK が残らないよう、閉じるボタンで閉じたときはキャンセルになる
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/** ファイルを指定する場合 true、フォルダを指定する場合 false */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** JPEGの入力（ファイルまたはフォルダ） */
	String getOpenJpg() {
		return jTextFieldOpenJpg.getText();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** カメラの方向を示す線分などの長さ（メートル） */
	double getSegmentLength() {
		return StringUtil.parseDouble(jTextFieldSegmentLength.getText().trim());
	}

	/** KML(撮影位置)出力ファイル（空なら出力しない） */
	String getSaveKmlPoint() {
		return jTextFieldSaveKmlPoint.getText();
	}

	/** KMLを保存するか */
	boolean isSaveKml() {
		return jCheckBoxSaveKml.isSelected();
	}

	/** KML出力フォルダ */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/** PNGを保存するか */
	boolean isSavePng() {
		return jCheckBoxSavePng.isSelected();
	}

	/** PNG出力フォルダ */
	String getSavePng() {
		return jTextFieldSavePng.getText();
	}

	/** CSVを保存するか */
	boolean isSaveCsv() {
		return jCheckBoxSaveCsv.isSelected();
	}

	/** CSV出力ファイル */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/** 編集用CSVを保存するか */
	boolean isSaveCsvForEdit() {
		return jCheckBoxSaveCsvForEdit.isSelected();
	}

	/** 編集用CSV出力ファイル */
	String getSaveCsvForEdit() {
		return jTextFieldSaveCsvForEdit.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "JPEGの入力（ファイルまたはフォルダ）", jTextFieldOpenJpg)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "カメラの方向を示す線分などの長さ（メートル）", jTextFieldSegmentLength)) {
			return false;
		}
		if (jCheckBoxSaveKml.isSelected() && !SwingUtil.checkString(menuName, "KML出力フォルダ", jTextFieldSaveKml)) {
			return false;
		}
		if (jCheckBoxSavePng.isSelected() && !SwingUtil.checkString(menuName, "PNG出力フォルダ", jTextFieldSavePng)) {
			return false;
		}
		if (jCheckBoxSaveCsv.isSelected() && !SwingUtil.checkString(menuName, "CSV出力ファイル", jTextFieldSaveCsv)) {
			return false;
		}
		if (jCheckBoxSaveCsvForEdit.isSelected() && !SwingUtil.checkString(menuName, "編集用CSV出力ファイル", jTextFieldSaveCsvForEdit)) {
			return false;
		}
		return true;
	}

	/** 親の真ん中に置き、画面の外にはみ出さないようにする */
	void setLocationToCenter(JFrame frame) {
		SwingUtil.setLocationToCenter(this, frame);
	}

	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
