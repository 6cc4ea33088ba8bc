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
 * JPEGのEXIF情報からKML のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class JPGExifToKml0Dialog extends JDialog {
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
	/** 焦点距離(mm) */
	private final JTextField jTextFieldFocalLength = new JTextField("4.5");
	private final JPanel jPanelFocalLength = new JPanel();
	/** センサーサイズ 幅(mm) */
	private final JTextField jTextFieldSensorWidth = new JTextField("6.17");
	private final JPanel jPanelSensorWidth = new JPanel();
	/** センサーサイズ 高(mm) */
	private final JTextField jTextFieldSensorHeight = new JTextField("4.55");
	private final JPanel jPanelSensorHeight = new JPanel();
	/** KML(撮影範囲の四角錐)出力フォルダ */
	private final JTextField jTextFieldSaveKmlPyramid = new JTextField();
	private final JButton jButtonSaveKmlPyramid = new JButton("選択...");
	private final JPanel jPanelSaveKmlPyramid = new JPanel();
	private final JCheckBox jCheckBoxSaveKmlPyramid = new JCheckBox("KMLを保存する");
	private final JCheckBox jCheckBoxConfirmPlyramid = new JCheckBox("四角錐の辺を要確認に表示する");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	JPGExifToKml0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("JPGExifToKml0Dialog");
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
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));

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
		jPanelFocalLength.setBorder(new TitledBorder(null, "焦点距離(mm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFocalLength);
		jPanelFocalLength.setLayout(new BorderLayout(0, 0));
		jPanelFocalLength.add(jTextFieldFocalLength, BorderLayout.CENTER);
		jPanelSensorWidth.setBorder(new TitledBorder(null, "センサーサイズ 幅(mm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSensorWidth);
		jPanelSensorWidth.setLayout(new BorderLayout(0, 0));
		jPanelSensorWidth.add(jTextFieldSensorWidth, BorderLayout.CENTER);
		jPanelSensorHeight.setBorder(new TitledBorder(null, "センサーサイズ 高(mm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSensorHeight);
		jPanelSensorHeight.setLayout(new BorderLayout(0, 0));
		jPanelSensorHeight.add(jTextFieldSensorHeight, BorderLayout.CENTER);
		jPanelSaveKmlPyramid.setBorder(new TitledBorder(null, "KML(撮影範囲の四角錐)出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveKmlPyramid);
		jPanelSaveKmlPyramid.setLayout(new BorderLayout(0, 0));
		jCheckBoxSaveKmlPyramid.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveKmlPyramid.add(jCheckBoxSaveKmlPyramid, BorderLayout.WEST);
		jButtonSaveKmlPyramid.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKmlPyramid, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmlPyramid.add(jTextFieldSaveKmlPyramid, BorderLayout.CENTER);
		jPanelSaveKmlPyramid.add(jButtonSaveKmlPyramid, BorderLayout.EAST);
		jPanelCenter.add(jCheckBoxConfirmPlyramid);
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
		dialogInit.updateIni(jTextFieldFocalLength, "jTextFieldFocalLength", isRead);
		dialogInit.updateIni(jTextFieldSensorWidth, "jTextFieldSensorWidth", isRead);
		dialogInit.updateIni(jTextFieldSensorHeight, "jTextFieldSensorHeight", isRead);
		dialogInit.updateIni(jCheckBoxSaveKmlPyramid, "jCheckBoxSaveKmlPyramid", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlPyramid, "jTextFieldSaveKmlPyramid", isRead);
		dialogInit.updateIni(jCheckBoxConfirmPlyramid, "jCheckBoxConfirmPlyramid", isRead);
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
		jTextFieldSaveKmlPyramid.setEnabled(jCheckBoxSaveKmlPyramid.isSelected());
		jButtonSaveKmlPyramid.setEnabled(jCheckBoxSaveKmlPyramid.isSelected());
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

	/** 焦点距離(mm) */
	double getFocalLength() {
		return StringUtil.parseDouble(jTextFieldFocalLength.getText().trim());
	}

	/** センサーサイズ 幅(mm) */
	double getSensorWidth() {
		return StringUtil.parseDouble(jTextFieldSensorWidth.getText().trim());
	}

	/** センサーサイズ 高(mm) */
	double getSensorHeight() {
		return StringUtil.parseDouble(jTextFieldSensorHeight.getText().trim());
	}

	/** KMLを保存するか */
	boolean isSaveKmlPyramid() {
		return jCheckBoxSaveKmlPyramid.isSelected();
	}

	/** KML(撮影範囲の四角錐)出力フォルダ */
	String getSaveKmlPyramid() {
		return jTextFieldSaveKmlPyramid.getText();
	}

	/** 四角錐の辺を要確認に表示する */
	boolean isConfirmPyramid() {
		return jCheckBoxConfirmPlyramid.isSelected();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "JPEGの入力（ファイルまたはフォルダ）", jTextFieldOpenJpg)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "焦点距離(mm)", jTextFieldFocalLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "センサーサイズ 幅(mm)", jTextFieldSensorWidth)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "センサーサイズ 高(mm)", jTextFieldSensorHeight)) {
			return false;
		}
		if (jCheckBoxSaveKmlPyramid.isSelected() && !SwingUtil.checkString(menuName, "KML(撮影範囲の四角錐)出力フォルダ", jTextFieldSaveKmlPyramid)) {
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
