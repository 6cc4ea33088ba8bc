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
 * LASのノイズを除去(空中)(図郭別) のダイアログ
 */
class LASFilteringNoise4Dialog extends JDialog {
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
	private final JPanel jPanelOpenLasOriginal = new JPanel();
	private final JTextField jTextFieldOpenLasOriginal = new JTextField();
	private final JButton jButtonOpenLasOriginal = new JButton("選択...");
	private final JTextField jTextFieldRadiusSphere = new JTextField();
	private final JPanel jPanelRadiusSphere = new JPanel();
	private final JTextField jTextFieldCountOfOther = new JTextField();
	private final JPanel jPanelCountOfOther = new JPanel();
	private final JCheckBox jCheckBoxCheckOver = new JCheckBox("球の上方に他の点があればノイズとしない");
	private final JTextField jTextFieldDxfCircleRadius = new JTextField();
	private final JPanel jPanelDxfCircleRadius = new JPanel();
	private final JTextField jTextFieldPostfixFiltered = new JTextField();
	private final JPanel jPanelPostfixFiltered = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton("元のLASに記録されている文字列");
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton("このアプリケーション");
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JPanel jPanelSaveLasFiltered = new JPanel();
	private final JTextField jTextFieldSaveLasFiltered = new JTextField();
	private final JButton jButtonSaveLasFiltered = new JButton("選択...");
	private final JPanel jPanelSaveDxfFiltered = new JPanel();
	private final JTextField jTextFieldSaveDxfFiltered = new JTextField();
	private final JButton jButtonSaveDxfFiltered = new JButton("選択...");
	private final JPanel jPanelSaveLasOriginal = new JPanel();
	private final JTextField jTextFieldSaveLasOriginal = new JTextField();
	private final JButton jButtonSaveLasOriginal = new JButton("選択...");
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("使う");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASFilteringNoise4Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASFilteringNoise4Dialog");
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
		jPanelOpenLasOriginal.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenLasOriginal.setLayout(new BorderLayout(0, 0));
		jPanelOpenLasOriginal.add(jTextFieldOpenLasOriginal, BorderLayout.CENTER);
		jPanelOpenLasOriginal.add(jButtonOpenLasOriginal, BorderLayout.EAST);
		jButtonOpenLasOriginal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLasOriginal, appMediator.getLandFrame());
			}
		});
		jPanelRadiusSphere.setLayout(new BorderLayout(0, 0));
		jPanelRadiusSphere.add(new JLabel("球の半径（メートル） "), BorderLayout.WEST);
		jPanelRadiusSphere.add(jTextFieldRadiusSphere, BorderLayout.CENTER);
		jTextFieldRadiusSphere.setText("0.5");
		jPanelCountOfOther.setLayout(new BorderLayout(0, 0));
		jPanelCountOfOther.add(new JLabel("ノイズと判定できる近傍の他のポイント数 "), BorderLayout.WEST);
		jPanelCountOfOther.add(jTextFieldCountOfOther, BorderLayout.CENTER);
		jTextFieldCountOfOther.setText("10");
		jPanelDxfCircleRadius.setLayout(new BorderLayout(0, 0));
		jPanelDxfCircleRadius.add(new JLabel("保存するDXFの円の半径（メートル） "), BorderLayout.WEST);
		jPanelDxfCircleRadius.add(jTextFieldDxfCircleRadius, BorderLayout.CENTER);
		jTextFieldDxfCircleRadius.setText("0.5");
		jPanelPostfixFiltered.setLayout(new BorderLayout(0, 0));
		jPanelPostfixFiltered.add(new JLabel("ノイズとして除去されたLAS、DXFのファイル名に追加される接尾語 "), BorderLayout.WEST);
		jPanelPostfixFiltered.add(jTextFieldPostfixFiltered, BorderLayout.CENTER);
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jPanelRadiusSphere);
		jPanelOption.add(jPanelCountOfOther);
		jPanelOption.add(jCheckBoxCheckOver);
		jPanelOption.add(jPanelDxfCircleRadius);
		jPanelOption.add(jPanelPostfixFiltered);
		jPanelOption.add(jCheckBoxVariableLengthRecords);
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelGenerationSoftware.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jPanelSaveLasFiltered.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasFiltered.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasFiltered.add(jTextFieldSaveLasFiltered, BorderLayout.CENTER);
		jPanelSaveLasFiltered.add(jButtonSaveLasFiltered, BorderLayout.EAST);
		jButtonSaveLasFiltered.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(false, jTextFieldSaveLasFiltered, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfFiltered.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveDxfFiltered.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfFiltered.add(jTextFieldSaveDxfFiltered, BorderLayout.CENTER);
		jPanelSaveDxfFiltered.add(jButtonSaveDxfFiltered, BorderLayout.EAST);
		jButtonSaveDxfFiltered.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfFiltered, appMediator.getLandFrame());
			}
		});
		jPanelSaveLasOriginal.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasOriginal.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasOriginal.add(jTextFieldSaveLasOriginal, BorderLayout.CENTER);
		jPanelSaveLasOriginal.add(jButtonSaveLasOriginal, BorderLayout.EAST);
		jButtonSaveLasOriginal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(false, jTextFieldSaveLasOriginal, appMediator.getLandFrame());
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
		jPanelCenter.add(jPanelOpenLasOriginal);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelCenter.add(jPanelSaveLasFiltered);
		jPanelCenter.add(jPanelSaveDxfFiltered);
		jPanelCenter.add(jPanelSaveLasOriginal);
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
		dialogInit.updateIni(jTextFieldOpenLasOriginal, "jTextFieldOpenLasOriginal", isRead);
		dialogInit.updateIni(jTextFieldRadiusSphere, "jTextFieldRadiusSphere", isRead);
		dialogInit.updateIni(jTextFieldCountOfOther, "jTextFieldCountOfOther", isRead);
		dialogInit.updateIni(jCheckBoxCheckOver, "jCheckBoxCheckOver", isRead);
		dialogInit.updateIni(jTextFieldDxfCircleRadius, "jTextFieldDxfCircleRadius", isRead);
		dialogInit.updateIni(jTextFieldPostfixFiltered, "jTextFieldPostfixFiltered", isRead);
		dialogInit.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
		dialogInit.updateIni(jTextFieldSaveLasFiltered, "jTextFieldSaveLasFiltered", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfFiltered, "jTextFieldSaveDxfFiltered", isRead);
		dialogInit.updateIni(jTextFieldSaveLasOriginal, "jTextFieldSaveLasOriginal", isRead);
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
	String getOpenLasOriginal() {
		return jTextFieldOpenLasOriginal.getText();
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
	double getDxfCircleRadius() {
		return StringUtil.parseDouble(jTextFieldDxfCircleRadius.getText());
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
	 * @return LAS(.las)出力フォルダ
	 */
	String getSaveLasFiltered() {
		return jTextFieldSaveLasFiltered.getText();
	}

	/**
	 * @return DXF(.dxf)出力フォルダ
	 */
	String getSaveDxfFiltered() {
		return jTextFieldSaveDxfFiltered.getText();
	}

	/**
	 * @return LAS(.las)出力フォルダ
	 */
	String getSaveLasOriginal() {
		return jTextFieldSaveLasOriginal.getText();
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
		if (!isNumber(jTextFieldRadiusSphere)) {
			appMediator.showWarningDialog(menuName, "球の半径（メートル）の数値が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldCountOfOther)) {
			appMediator.showWarningDialog(menuName, "ノイズと判定できる近傍の他のポイント数の整数が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldDxfCircleRadius)) {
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
