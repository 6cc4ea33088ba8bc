package ixdefen.main.las;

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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * LASをCSVに変換(RGB等も)1 のダイアログ
 */
class LASConvertToCsvAttr1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("1つのファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ内のすべてのファイル");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final ButtonGroup buttonGroupOrder = new ButtonGroup();
	private final JPanel jPanelOrder = new JPanel();
	private final JRadioButton jRadioButtonOrderXyz = new JRadioButton("数学X(東西)、数学Y(南北)、標高の順");
	private final JRadioButton jRadioButtonOrderYxz = new JRadioButton("測量X(南北)、測量Y(東西)、標高の順");
	private final ButtonGroup buttonGroupSaveExtension = new ButtonGroup();
	private final JPanel jPanelSaveExtension = new JPanel();
	private final JRadioButton jRadioButtonSaveExtensionCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonSaveExtensionTxt = new JRadioButton(".txt");
	private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("平面直角座標系に変換する");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JCheckBox jCheckBoxReturnNumber = new JCheckBox("Return Number, Number of Returns");
	private final JTextField jTextFieldDecimalPlaceX = new JTextField();
	private final JPanel jPanelDecimalPlaceX = new JPanel();
	private final JTextField jTextFieldDecimalPlaceZ = new JTextField();
	private final JPanel jPanelDecimalPlaceZ = new JPanel();
	private final JCheckBox jCheckBoxIntensity = new JCheckBox("Intensity");
	private final JCheckBox jCheckBoxPointSourceID = new JCheckBox("Point Source ID");
	private final JCheckBox jCheckBoxGPSTime = new JCheckBox("GPS Time");
	private final JCheckBox jCheckBoxRGB = new JCheckBox("RGB");
	private final JCheckBox jCheckBoxRgbDivide256 = new JCheckBox("16ビットRGBを8ビットRGBに変換(256で割る)");
	private final JCheckBox jCheckBoxAddHeader = new JCheckBox("ヘッダー行を付加する");
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASConvertToCsvAttr1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Iniファイルの読み込み
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASConvertToCsvAttr1Dialog");
			}
		});
		setModal(true);
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力の単位", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, appMediator.getLandFrame());
			}
		});
		jPanelOrder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標の順", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOrder.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupOrder.add(jRadioButtonOrderXyz);
		jPanelOrder.add(jRadioButtonOrderXyz);
		jRadioButtonOrderXyz.setSelected(true);
		buttonGroupOrder.add(jRadioButtonOrderYxz);
		jPanelOrder.add(jRadioButtonOrderYxz);
		jPanelSaveExtension.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "出力の拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveExtension.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupSaveExtension.add(jRadioButtonSaveExtensionCsv);
		jPanelSaveExtension.add(jRadioButtonSaveExtensionCsv);
		jRadioButtonSaveExtensionCsv.setSelected(true);
		buttonGroupSaveExtension.add(jRadioButtonSaveExtensionTxt);
		jPanelSaveExtension.add(jRadioButtonSaveExtensionTxt);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelDecimalPlaceX.setLayout(new BorderLayout(0, 0));
		jPanelDecimalPlaceX.add(new JLabel("X,Y座標の小数点以下桁数 "), BorderLayout.WEST);
		jPanelDecimalPlaceX.add(jTextFieldDecimalPlaceX, BorderLayout.CENTER);
		jTextFieldDecimalPlaceX.setText("3");
		jPanelDecimalPlaceZ.setLayout(new BorderLayout(0, 0));
		jPanelDecimalPlaceZ.add(new JLabel("標高値の小数点以下桁数 "), BorderLayout.WEST);
		jPanelDecimalPlaceZ.add(jTextFieldDecimalPlaceZ, BorderLayout.CENTER);
		jTextFieldDecimalPlaceZ.setText("3");
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jCheckBoxTransformBlToXy);
		jPanelOption.add(jCheckBoxReturnNumber);
		jPanelOption.add(jPanelDecimalPlaceX);
		jPanelOption.add(jPanelDecimalPlaceZ);
		jPanelOption.add(jCheckBoxIntensity);
		jPanelOption.add(jCheckBoxPointSourceID);
		jPanelOption.add(jCheckBoxGPSTime);
		jPanelOption.add(jCheckBoxRGB);
		jPanelOption.add(jCheckBoxRgbDivide256);
		jPanelOption.add(jCheckBoxAddHeader);
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jPanelOrder);
		jPanelCenter.add(jPanelSaveExtension);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead 読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jRadioButtonOrderXyz, "jRadioButtonOrderXyz", isRead);
		dialogInit.updateIni(jRadioButtonOrderYxz, "jRadioButtonOrderYxz", isRead);
		dialogInit.updateIni(jRadioButtonSaveExtensionCsv, "jRadioButtonSaveExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonSaveExtensionTxt, "jRadioButtonSaveExtensionTxt", isRead);
		dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxReturnNumber, "jCheckBoxReturnNumber", isRead);
		dialogInit.updateIni(jTextFieldDecimalPlaceX, "jTextFieldDecimalPlaceX", isRead);
		dialogInit.updateIni(jTextFieldDecimalPlaceZ, "jTextFieldDecimalPlaceZ", isRead);
		dialogInit.updateIni(jCheckBoxIntensity, "jCheckBoxIntensity", isRead);
		dialogInit.updateIni(jCheckBoxPointSourceID, "jCheckBoxPointSourceID", isRead);
		dialogInit.updateIni(jCheckBoxGPSTime, "jCheckBoxGPSTime", isRead);
		dialogInit.updateIni(jCheckBoxRGB, "jCheckBoxRGB", isRead);
		dialogInit.updateIni(jCheckBoxRgbDivide256, "jCheckBoxRgbDivide256", isRead);
		dialogInit.updateIni(jCheckBoxAddHeader, "jCheckBoxAddHeader", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);

		if (!isRead) {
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
	 * コンポーネントの有効無効を設定します
	 */
	private void updateEnabled() {

	}

	/**
	 * ダイアログの入力を初期化します
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKが押されたかを返します
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * @return 1つのファイルを処理するか (falseならフォルダ内のすべてのファイル)
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * @return LAS(.las)入力ファイル、入力フォルダ
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * @return 数学X(東西)、数学Y(南北)、標高の順
	 */
	boolean isOrderXyz() {
		return jRadioButtonOrderXyz.isSelected();
	}

	/**
	 * @return 測量X(南北)、測量Y(東西)、標高の順
	 */
	boolean isOrderYxz() {
		return jRadioButtonOrderYxz.isSelected();
	}

	/**
	 * @return .csv
	 */
	boolean isSaveExtensionCsv() {
		return jRadioButtonSaveExtensionCsv.isSelected();
	}

	/**
	 * @return .txt
	 */
	boolean isSaveExtensionTxt() {
		return jRadioButtonSaveExtensionTxt.isSelected();
	}

	/**
	 * @return 平面直角座標系に変換する
	 */
	boolean isTransformBlToXy() {
		return jCheckBoxTransformBlToXy.isSelected();
	}

	/**
	 * @return 平面直角座標系の番号 (1～19)
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return Return Number, Number of Returns
	 */
	boolean isReturnNumber() {
		return jCheckBoxReturnNumber.isSelected();
	}

	/**
	 * @return X,Y座標の小数点以下桁数
	 */
	int getDecimalPlaceX() {
		return StringUtil.parseInt(jTextFieldDecimalPlaceX.getText());
	}

	/**
	 * @return 標高値の小数点以下桁数
	 */
	int getDecimalPlaceZ() {
		return StringUtil.parseInt(jTextFieldDecimalPlaceZ.getText());
	}

	/**
	 * @return Intensity
	 */
	boolean isIntensity() {
		return jCheckBoxIntensity.isSelected();
	}

	/**
	 * @return Point Source ID
	 */
	boolean isPointSourceID() {
		return jCheckBoxPointSourceID.isSelected();
	}

	/**
	 * @return GPS Time
	 */
	boolean isGPSTime() {
		return jCheckBoxGPSTime.isSelected();
	}

	/**
	 * @return RGB
	 */
	boolean isRGB() {
		return jCheckBoxRGB.isSelected();
	}

	/**
	 * @return 16ビットRGBを8ビットRGBに変換(256で割る)
	 */
	boolean isRgbDivide256() {
		return jCheckBoxRgbDivide256.isSelected();
	}

	/**
	 * @return ヘッダー行を付加する
	 */
	boolean isAddHeader() {
		return jCheckBoxAddHeader.isSelected();
	}

	/**
	 * @return CSV(.csv)出力ファイル、出力フォルダ
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 数値か
	 */
	private static boolean isNumber(JTextField jTextField) {
		try {
			Double.parseDouble(jTextField.getText().trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 整数か
	 */
	private static boolean isInteger(JTextField jTextField) {
		try {
			Integer.parseInt(jTextField.getText().trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "LAS(.las)入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}
		if (!isInteger(jTextFieldDecimalPlaceX)) {
			appMediator.showWarningDialog(menuName, "X,Y座標の小数点以下桁数の整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldDecimalPlaceZ)) {
			appMediator.showWarningDialog(menuName, "標高値の小数点以下桁数の整数が正しくありません");
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * OK button が押された
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Cancel button が押された
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * Init save button が押された
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Init open button が押された
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
