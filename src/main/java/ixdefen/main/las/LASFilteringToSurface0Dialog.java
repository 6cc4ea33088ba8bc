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
 * LASからDSM(樹木)0 のダイアログ
 */
class LASFilteringToSurface0Dialog extends JDialog {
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
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JTextField jTextFieldCountInTile = new JTextField();
	private final JPanel jPanelCountInTile = new JPanel();
	private final JTextField jTextFieldAngleDegreeLas = new JTextField();
	private final JPanel jPanelAngleDegreeLas = new JPanel();
	private final JCheckBox jCheckBoxRemoveTriangle = new JCheckBox("三角ポリゴンを除く");
	private final JTextField jTextFieldAngleDegreeTin = new JTextField();
	private final JPanel jPanelAngleDegreeTin = new JPanel();
	private final JTextField jTextFieldAltitudeDifference = new JTextField();
	private final JPanel jPanelAltitudeDifference = new JPanel();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton("元のLASに記録されている文字列");
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton("このアプリケーション");
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JPanel jPanelSaveLasHighest = new JPanel();
	private final JTextField jTextFieldSaveLasHighest = new JTextField();
	private final JButton jButtonSaveLasHighest = new JButton("選択...");
	private final JPanel jPanelSaveLasHigher = new JPanel();
	private final JTextField jTextFieldSaveLasHigher = new JTextField();
	private final JButton jButtonSaveLasHigher = new JButton("選択...");
	private final JPanel jPanelSaveTifElev = new JPanel();
	private final JTextField jTextFieldSaveTifElev = new JTextField();
	private final JButton jButtonSaveTifElev = new JButton("選択...");
	private final JPanel jPanelSaveTinTxt = new JPanel();
	private final JTextField jTextFieldSaveTinTxt = new JTextField();
	private final JButton jButtonSaveTinTxt = new JButton("選択...");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASFilteringToSurface0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASFilteringToSurface0Dialog");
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
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリングピッチ "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("1.0");
		jPanelCountInTile.setLayout(new BorderLayout(0, 0));
		jPanelCountInTile.add(new JLabel("正方形内のポイント数 "), BorderLayout.WEST);
		jPanelCountInTile.add(jTextFieldCountInTile, BorderLayout.CENTER);
		jTextFieldCountInTile.setText("10");
		jPanelAngleDegreeLas.setLayout(new BorderLayout(0, 0));
		jPanelAngleDegreeLas.add(new JLabel("LASのポイント間の最大傾斜(度) "), BorderLayout.WEST);
		jPanelAngleDegreeLas.add(jTextFieldAngleDegreeLas, BorderLayout.CENTER);
		jTextFieldAngleDegreeLas.setText("45.0");
		jPanelAngleDegreeTin.setLayout(new BorderLayout(0, 0));
		jPanelAngleDegreeTin.add(new JLabel("三角ポリゴンの最大角(度) "), BorderLayout.WEST);
		jPanelAngleDegreeTin.add(jTextFieldAngleDegreeTin, BorderLayout.CENTER);
		jTextFieldAngleDegreeTin.setText("45.0");
		jPanelAltitudeDifference.setLayout(new BorderLayout(0, 0));
		jPanelAltitudeDifference.add(new JLabel("三角ポリゴンの最大標高差(m) "), BorderLayout.WEST);
		jPanelAltitudeDifference.add(jTextFieldAltitudeDifference, BorderLayout.CENTER);
		jTextFieldAltitudeDifference.setText("0.5");
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jPanelSamplingPitch);
		jPanelOption.add(jPanelCountInTile);
		jPanelOption.add(jPanelAngleDegreeLas);
		jPanelOption.add(jCheckBoxRemoveTriangle);
		jPanelOption.add(jPanelAngleDegreeTin);
		jPanelOption.add(jPanelAltitudeDifference);
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelGenerationSoftware.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jPanelSaveLasHighest.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasHighest.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasHighest.add(jTextFieldSaveLasHighest, BorderLayout.CENTER);
		jPanelSaveLasHighest.add(jButtonSaveLasHighest, BorderLayout.EAST);
		jButtonSaveLasHighest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasHighest, appMediator.getLandFrame());
			}
		});
		jPanelSaveLasHigher.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasHigher.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasHigher.add(jTextFieldSaveLasHigher, BorderLayout.CENTER);
		jPanelSaveLasHigher.add(jButtonSaveLasHigher, BorderLayout.EAST);
		jButtonSaveLasHigher.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasHigher, appMediator.getLandFrame());
			}
		});
		jPanelSaveTifElev.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(.tif)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveTifElev.setLayout(new BorderLayout(0, 0));
		jPanelSaveTifElev.add(jTextFieldSaveTifElev, BorderLayout.CENTER);
		jPanelSaveTifElev.add(jButtonSaveTifElev, BorderLayout.EAST);
		jButtonSaveTifElev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTifElev, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);
		jButtonSaveTinTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTinTxt, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelCenter.add(jPanelSaveLasHighest);
		jPanelCenter.add(jPanelSaveLasHigher);
		jPanelCenter.add(jPanelSaveTifElev);
		jPanelCenter.add(jPanelSaveTinTxt);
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
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldCountInTile, "jTextFieldCountInTile", isRead);
		dialogInit.updateIni(jTextFieldAngleDegreeLas, "jTextFieldAngleDegreeLas", isRead);
		dialogInit.updateIni(jCheckBoxRemoveTriangle, "jCheckBoxRemoveTriangle", isRead);
		dialogInit.updateIni(jTextFieldAngleDegreeTin, "jTextFieldAngleDegreeTin", isRead);
		dialogInit.updateIni(jTextFieldAltitudeDifference, "jTextFieldAltitudeDifference", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
		dialogInit.updateIni(jTextFieldSaveLasHighest, "jTextFieldSaveLasHighest", isRead);
		dialogInit.updateIni(jTextFieldSaveLasHigher, "jTextFieldSaveLasHigher", isRead);
		dialogInit.updateIni(jTextFieldSaveTifElev, "jTextFieldSaveTifElev", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", isRead);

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
	 * @return サンプリングピッチ
	 */
	double getSamplingPitch() {
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * @return 正方形内のポイント数
	 */
	int getCountInTile() {
		return StringUtil.parseInt(jTextFieldCountInTile.getText());
	}

	/**
	 * @return LASのポイント間の最大傾斜(度)
	 */
	double getAngleDegreeLas() {
		return StringUtil.parseDouble(jTextFieldAngleDegreeLas.getText());
	}

	/**
	 * @return 三角ポリゴンを除く
	 */
	boolean isRemoveTriangle() {
		return jCheckBoxRemoveTriangle.isSelected();
	}

	/**
	 * @return 三角ポリゴンの最大角(度)
	 */
	double getAngleDegreeTin() {
		return StringUtil.parseDouble(jTextFieldAngleDegreeTin.getText());
	}

	/**
	 * @return 三角ポリゴンの最大標高差(m)
	 */
	double getAltitudeDifference() {
		return StringUtil.parseDouble(jTextFieldAltitudeDifference.getText());
	}

	/**
	 * @return 平面直角座標系の番号 (1～19)
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return Generation Software に元のLASに記録されている文字列を使うか
	 */
	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLasHighest() {
		return jTextFieldSaveLasHighest.getText();
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLasHigher() {
		return jTextFieldSaveLasHigher.getText();
	}

	/**
	 * @return TIFF(.tif)出力ファイル、出力フォルダ
	 */
	String getSaveTifElev() {
		return jTextFieldSaveTifElev.getText();
	}

	/**
	 * @return TIN(.txt)出力ファイル、出力フォルダ
	 */
	String getSaveTinTxt() {
		return jTextFieldSaveTinTxt.getText();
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
		if (!isNumber(jTextFieldSamplingPitch)) {
			appMediator.showWarningDialog(menuName, "サンプリングピッチの数値が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldCountInTile)) {
			appMediator.showWarningDialog(menuName, "正方形内のポイント数の整数が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldAngleDegreeLas)) {
			appMediator.showWarningDialog(menuName, "LASのポイント間の最大傾斜(度)の数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldAngleDegreeTin)) {
			appMediator.showWarningDialog(menuName, "三角ポリゴンの最大角(度)の数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldAltitudeDifference)) {
			appMediator.showWarningDialog(menuName, "三角ポリゴンの最大標高差(m)の数値が正しくありません");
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
