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
 * LASのノイズを除去 のダイアログ
 */
class LASFilteringNoise0Dialog extends JDialog {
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
	private final JPanel jPanelOpenFile = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton("選択...");
	private final JPanel jPanelOpenLas = new JPanel();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("平面直角座標系に変換する");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldRadiusSphere = new JTextField();
	private final JPanel jPanelRadiusSphere = new JPanel();
	private final JTextField jTextFieldCountOfOther = new JTextField();
	private final JPanel jPanelCountOfOther = new JPanel();
	private final JCheckBox jCheckBoxCheckOver = new JCheckBox("球の上方に他の点があればノイズとしない");
	private final JTextField jTextFieldRadiusCircle = new JTextField();
	private final JPanel jPanelRadiusCircle = new JPanel();
	private final JTextField jTextFieldPostfixFiltered = new JTextField();
	private final JPanel jPanelPostfixFiltered = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton("元のLASに記録されている文字列");
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton("このアプリケーション");
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton("選択...");
	private final JPanel jPanelSaveLasFiltered = new JPanel();
	private final JTextField jTextFieldSaveLasFiltered = new JTextField();
	private final JButton jButtonSaveLasFiltered = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("使う");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASFilteringNoise0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASFilteringNoise0Dialog");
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
		jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenFile.setLayout(new BorderLayout(0, 0));
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jButtonOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenFile, appMediator.getLandFrame());
			}
		});
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, appMediator.getLandFrame());
			}
		});
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelRadiusSphere.setLayout(new BorderLayout(0, 0));
		jPanelRadiusSphere.add(new JLabel("球の半径（メートル） "), BorderLayout.WEST);
		jPanelRadiusSphere.add(jTextFieldRadiusSphere, BorderLayout.CENTER);
		jTextFieldRadiusSphere.setText("0.5");
		jPanelCountOfOther.setLayout(new BorderLayout(0, 0));
		jPanelCountOfOther.add(new JLabel("ノイズと判定できる近傍の他のポイント数 "), BorderLayout.WEST);
		jPanelCountOfOther.add(jTextFieldCountOfOther, BorderLayout.CENTER);
		jTextFieldCountOfOther.setText("10");
		jPanelRadiusCircle.setLayout(new BorderLayout(0, 0));
		jPanelRadiusCircle.add(new JLabel("保存するDXFの円の半径（メートル） "), BorderLayout.WEST);
		jPanelRadiusCircle.add(jTextFieldRadiusCircle, BorderLayout.CENTER);
		jTextFieldRadiusCircle.setText("0.5");
		jPanelPostfixFiltered.setLayout(new BorderLayout(0, 0));
		jPanelPostfixFiltered.add(new JLabel("ノイズとして除去されたLAS、DXFのファイル名に追加される接尾語 "), BorderLayout.WEST);
		jPanelPostfixFiltered.add(jTextFieldPostfixFiltered, BorderLayout.CENTER);
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jCheckBoxTransformBlToXy);
		jPanelOption.add(jPanelRadiusSphere);
		jPanelOption.add(jPanelCountOfOther);
		jPanelOption.add(jCheckBoxCheckOver);
		jPanelOption.add(jPanelRadiusCircle);
		jPanelOption.add(jPanelPostfixFiltered);
		jPanelOption.add(jCheckBoxVariableLengthRecords);
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelGenerationSoftware.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelSaveLasFiltered.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasFiltered.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasFiltered.add(jTextFieldSaveLasFiltered, BorderLayout.CENTER);
		jPanelSaveLasFiltered.add(jButtonSaveLasFiltered, BorderLayout.EAST);
		jButtonSaveLasFiltered.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasFiltered, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, appMediator.getLandFrame());
			}
		});
		jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		jCheckBoxOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenFile);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelCenter.add(jPanelSaveLas);
		jPanelCenter.add(jPanelSaveLasFiltered);
		jPanelCenter.add(jPanelSaveDxf);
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
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldRadiusSphere, "jTextFieldRadiusSphere", isRead);
		dialogInit.updateIni(jTextFieldCountOfOther, "jTextFieldCountOfOther", isRead);
		dialogInit.updateIni(jCheckBoxCheckOver, "jCheckBoxCheckOver", isRead);
		dialogInit.updateIni(jTextFieldRadiusCircle, "jTextFieldRadiusCircle", isRead);
		dialogInit.updateIni(jTextFieldPostfixFiltered, "jTextFieldPostfixFiltered", isRead);
		dialogInit.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
		dialogInit.updateIni(jTextFieldSaveLasFiltered, "jTextFieldSaveLasFiltered", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isRead);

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
		jTextFieldOpenFile.setEnabled(jCheckBoxOpenFile.isSelected());
		jButtonOpenFile.setEnabled(jCheckBoxOpenFile.isSelected());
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
	 * @return 入力ファイル、入力フォルダ
	 */
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	/**
	 * @return LAS(.las)入力ファイル、入力フォルダ
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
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
	 * @return 球の半径（メートル）
	 */
	double getRadiusSphere() {
		return StringUtil.parseDouble(jTextFieldRadiusSphere.getText());
	}

	/**
	 * @return ノイズと判定できる近傍の他のポイント数
	 */
	int getCountOfOther() {
		return StringUtil.parseInt(jTextFieldCountOfOther.getText());
	}

	/**
	 * @return 球の上方に他の点があればノイズとしない
	 */
	boolean isCheckOver() {
		return jCheckBoxCheckOver.isSelected();
	}

	/**
	 * @return 保存するDXFの円の半径（メートル）
	 */
	double getRadiusCircle() {
		return StringUtil.parseDouble(jTextFieldRadiusCircle.getText());
	}

	/**
	 * @return ノイズとして除去されたLAS、DXFのファイル名に追加される接尾語
	 */
	String getPostfixFiltered() {
		return jTextFieldPostfixFiltered.getText();
	}

	/**
	 * @return Variable Length Records (VLRs) をコピーする
	 */
	boolean isVariableLengthRecords() {
		return jCheckBoxVariableLengthRecords.isSelected();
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
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLasFiltered() {
		return jTextFieldSaveLasFiltered.getText();
	}

	/**
	 * @return DXF(.dxf)出力ファイル、出力フォルダ
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * @return Fileを使うか
	 */
	boolean isOpenFile() {
		return jCheckBoxOpenFile.isSelected();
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
		if (!isNumber(jTextFieldRadiusSphere)) {
			appMediator.showWarningDialog(menuName, "球の半径（メートル）の数値が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldCountOfOther)) {
			appMediator.showWarningDialog(menuName, "ノイズと判定できる近傍の他のポイント数の整数が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldRadiusCircle)) {
			appMediator.showWarningDialog(menuName, "保存するDXFの円の半径（メートル）の数値が正しくありません");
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
