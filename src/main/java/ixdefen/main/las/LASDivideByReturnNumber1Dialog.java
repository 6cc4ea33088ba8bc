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

/**
 * LASを点のReturnNumberで分割(重複なし) のダイアログ
 */
class LASDivideByReturnNumber1Dialog extends JDialog {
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
	private final ButtonGroup buttonGroupMemory = new ButtonGroup();
	private final JPanel jPanelMemory = new JPanel();
	private final JRadioButton jRadioButtonMemoryLot = new JRadioButton("多い、短い");
	private final JRadioButton jRadioButtonMemoryFew = new JRadioButton("少ない、長い");
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton("元のLASに記録されている文字列");
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton("このアプリケーション");
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JPanel jPanelSaveLasSingle = new JPanel();
	private final JTextField jTextFieldSaveLasSingle = new JTextField();
	private final JButton jButtonSaveLasSingle = new JButton("選択...");
	private final JPanel jPanelSaveLasFirst = new JPanel();
	private final JTextField jTextFieldSaveLasFirst = new JTextField();
	private final JButton jButtonSaveLasFirst = new JButton("選択...");
	private final JPanel jPanelSaveLasLast = new JPanel();
	private final JTextField jTextFieldSaveLasLast = new JTextField();
	private final JButton jButtonSaveLasLast = new JButton("選択...");
	private final JPanel jPanelSaveLasOther = new JPanel();
	private final JTextField jTextFieldSaveLasOther = new JTextField();
	private final JButton jButtonSaveLasOther = new JButton("選択...");
	private final JPanel jPanelSaveLasZero = new JPanel();
	private final JTextField jTextFieldSaveLasZero = new JTextField();
	private final JButton jButtonSaveLasZero = new JButton("選択...");
	private final JPanel jPanelSaveLasUnknown = new JPanel();
	private final JTextField jTextFieldSaveLasUnknown = new JTextField();
	private final JButton jButtonSaveLasUnknown = new JButton("選択...");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASDivideByReturnNumber1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASDivideByReturnNumber1Dialog");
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
		jPanelMemory.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "メモリ使用量、処理時間", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelMemory.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupMemory.add(jRadioButtonMemoryLot);
		jPanelMemory.add(jRadioButtonMemoryLot);
		jRadioButtonMemoryLot.setSelected(true);
		buttonGroupMemory.add(jRadioButtonMemoryFew);
		jPanelMemory.add(jRadioButtonMemoryFew);
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jCheckBoxVariableLengthRecords);
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelGenerationSoftware.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jPanelSaveLasSingle.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ（１／１）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasSingle.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasSingle.add(jTextFieldSaveLasSingle, BorderLayout.CENTER);
		jPanelSaveLasSingle.add(jButtonSaveLasSingle, BorderLayout.EAST);
		jButtonSaveLasSingle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasSingle, appMediator.getLandFrame());
			}
		});
		jPanelSaveLasFirst.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ（ファーストパルス）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasFirst.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasFirst.add(jTextFieldSaveLasFirst, BorderLayout.CENTER);
		jPanelSaveLasFirst.add(jButtonSaveLasFirst, BorderLayout.EAST);
		jButtonSaveLasFirst.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasFirst, appMediator.getLandFrame());
			}
		});
		jPanelSaveLasLast.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ（ラストパルス）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasLast.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasLast.add(jTextFieldSaveLasLast, BorderLayout.CENTER);
		jPanelSaveLasLast.add(jButtonSaveLasLast, BorderLayout.EAST);
		jButtonSaveLasLast.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasLast, appMediator.getLandFrame());
			}
		});
		jPanelSaveLasOther.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ（アザーパルス）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasOther.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasOther.add(jTextFieldSaveLasOther, BorderLayout.CENTER);
		jPanelSaveLasOther.add(jButtonSaveLasOther, BorderLayout.EAST);
		jButtonSaveLasOther.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasOther, appMediator.getLandFrame());
			}
		});
		jPanelSaveLasZero.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ（記録なし）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasZero.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasZero.add(jTextFieldSaveLasZero, BorderLayout.CENTER);
		jPanelSaveLasZero.add(jButtonSaveLasZero, BorderLayout.EAST);
		jButtonSaveLasZero.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasZero, appMediator.getLandFrame());
			}
		});
		jPanelSaveLasUnknown.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ（その他）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasUnknown.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasUnknown.add(jTextFieldSaveLasUnknown, BorderLayout.CENTER);
		jPanelSaveLasUnknown.add(jButtonSaveLasUnknown, BorderLayout.EAST);
		jButtonSaveLasUnknown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasUnknown, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jPanelMemory);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelCenter.add(jPanelSaveLasSingle);
		jPanelCenter.add(jPanelSaveLasFirst);
		jPanelCenter.add(jPanelSaveLasLast);
		jPanelCenter.add(jPanelSaveLasOther);
		jPanelCenter.add(jPanelSaveLasZero);
		jPanelCenter.add(jPanelSaveLasUnknown);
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
		dialogInit.updateIni(jRadioButtonMemoryLot, "jRadioButtonMemoryLot", isRead);
		dialogInit.updateIni(jRadioButtonMemoryFew, "jRadioButtonMemoryFew", isRead);
		dialogInit.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
		dialogInit.updateIni(jTextFieldSaveLasSingle, "jTextFieldSaveLasSingle", isRead);
		dialogInit.updateIni(jTextFieldSaveLasFirst, "jTextFieldSaveLasFirst", isRead);
		dialogInit.updateIni(jTextFieldSaveLasLast, "jTextFieldSaveLasLast", isRead);
		dialogInit.updateIni(jTextFieldSaveLasOther, "jTextFieldSaveLasOther", isRead);
		dialogInit.updateIni(jTextFieldSaveLasZero, "jTextFieldSaveLasZero", isRead);
		dialogInit.updateIni(jTextFieldSaveLasUnknown, "jTextFieldSaveLasUnknown", isRead);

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
	 * @return 多い、短い
	 */
	boolean isMemoryLot() {
		return jRadioButtonMemoryLot.isSelected();
	}

	/**
	 * @return 少ない、長い
	 */
	boolean isMemoryFew() {
		return jRadioButtonMemoryFew.isSelected();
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
	String getSaveLasSingle() {
		return jTextFieldSaveLasSingle.getText();
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLasFirst() {
		return jTextFieldSaveLasFirst.getText();
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLasLast() {
		return jTextFieldSaveLasLast.getText();
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLasOther() {
		return jTextFieldSaveLasOther.getText();
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLasZero() {
		return jTextFieldSaveLasZero.getText();
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLasUnknown() {
		return jTextFieldSaveLasUnknown.getText();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "LAS(.las)入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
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
