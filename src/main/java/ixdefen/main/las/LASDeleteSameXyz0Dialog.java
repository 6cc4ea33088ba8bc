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
 * LASの同じXYZ点を削除 のダイアログ
 */
class LASDeleteSameXyz0Dialog extends JDialog {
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
	private final JPanel jPanelOpenLasTarget = new JPanel();
	private final JTextField jTextFieldOpenLasTarget = new JTextField();
	private final JButton jButtonOpenLasTarget = new JButton("選択...");
	private final JPanel jPanelOpenLasRefer = new JPanel();
	private final JTextField jTextFieldOpenLasRefer = new JTextField();
	private final JButton jButtonOpenLasRefer = new JButton("選択...");
	private final ButtonGroup buttonGroupProcessDelete = new ButtonGroup();
	private final JPanel jPanelProcessDelete = new JPanel();
	private final JRadioButton jRadioButtonProcessDeleteSame = new JRadioButton("同一XYZ座標のポイントを削除");
	private final JRadioButton jRadioButtonProcessDeleteSphere = new JRadioButton("球内のポイントを削除");
	private final JTextField jTextFieldSphereRadius = new JTextField();
	private final JPanel jPanelSphereRadius = new JPanel();
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton("元のLASに記録されている文字列");
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton("このアプリケーション");
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JPanel jPanelSaveLas0 = new JPanel();
	private final JTextField jTextFieldSaveLas0 = new JTextField();
	private final JButton jButtonSaveLas0 = new JButton("選択...");
	private final JPanel jPanelSaveLas1 = new JPanel();
	private final JTextField jTextFieldSaveLas1 = new JTextField();
	private final JButton jButtonSaveLas1 = new JButton("選択...");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASDeleteSameXyz0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASDeleteSameXyz0Dialog");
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
		jPanelOpenLasTarget.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenLasTarget.setLayout(new BorderLayout(0, 0));
		jPanelOpenLasTarget.add(jTextFieldOpenLasTarget, BorderLayout.CENTER);
		jPanelOpenLasTarget.add(jButtonOpenLasTarget, BorderLayout.EAST);
		jButtonOpenLasTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLasTarget, appMediator.getLandFrame());
			}
		});
		jPanelOpenLasRefer.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenLasRefer.setLayout(new BorderLayout(0, 0));
		jPanelOpenLasRefer.add(jTextFieldOpenLasRefer, BorderLayout.CENTER);
		jPanelOpenLasRefer.add(jButtonOpenLasRefer, BorderLayout.EAST);
		jButtonOpenLasRefer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLasRefer, appMediator.getLandFrame());
			}
		});
		jPanelProcessDelete.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelProcessDelete.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSame);
		jPanelProcessDelete.add(jRadioButtonProcessDeleteSame);
		jRadioButtonProcessDeleteSame.setSelected(true);
		buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSphere);
		jPanelProcessDelete.add(jRadioButtonProcessDeleteSphere);
		jPanelSphereRadius.setLayout(new BorderLayout(0, 0));
		jPanelSphereRadius.add(new JLabel("球の半径 "), BorderLayout.WEST);
		jPanelSphereRadius.add(jTextFieldSphereRadius, BorderLayout.CENTER);
		jTextFieldSphereRadius.setText("0.5");
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jPanelSphereRadius);
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelGenerationSoftware.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jPanelSaveLas0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLas0.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas0.add(jTextFieldSaveLas0, BorderLayout.CENTER);
		jPanelSaveLas0.add(jButtonSaveLas0, BorderLayout.EAST);
		jButtonSaveLas0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas0, appMediator.getLandFrame());
			}
		});
		jPanelSaveLas1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLas1.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas1.add(jTextFieldSaveLas1, BorderLayout.CENTER);
		jPanelSaveLas1.add(jButtonSaveLas1, BorderLayout.EAST);
		jButtonSaveLas1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas1, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenLasTarget);
		jPanelCenter.add(jPanelOpenLasRefer);
		jPanelCenter.add(jPanelProcessDelete);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelCenter.add(jPanelSaveLas0);
		jPanelCenter.add(jPanelSaveLas1);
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
		dialogInit.updateIni(jTextFieldOpenLasTarget, "jTextFieldOpenLasTarget", isRead);
		dialogInit.updateIni(jTextFieldOpenLasRefer, "jTextFieldOpenLasRefer", isRead);
		dialogInit.updateIni(jRadioButtonProcessDeleteSame, "jRadioButtonProcessDeleteSame", isRead);
		dialogInit.updateIni(jRadioButtonProcessDeleteSphere, "jRadioButtonProcessDeleteSphere", isRead);
		dialogInit.updateIni(jTextFieldSphereRadius, "jTextFieldSphereRadius", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
		dialogInit.updateIni(jTextFieldSaveLas0, "jTextFieldSaveLas0", isRead);
		dialogInit.updateIni(jTextFieldSaveLas1, "jTextFieldSaveLas1", isRead);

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
	String getOpenLasTarget() {
		return jTextFieldOpenLasTarget.getText();
	}

	/**
	 * @return LAS(.las)入力ファイル、入力フォルダ
	 */
	String getOpenLasRefer() {
		return jTextFieldOpenLasRefer.getText();
	}

	/**
	 * @return 同一XYZ座標のポイントを削除
	 */
	boolean isProcessDeleteSame() {
		return jRadioButtonProcessDeleteSame.isSelected();
	}

	/**
	 * @return 球内のポイントを削除
	 */
	boolean isProcessDeleteSphere() {
		return jRadioButtonProcessDeleteSphere.isSelected();
	}

	/**
	 * @return 球の半径
	 */
	double getSphereRadius() {
		return StringUtil.parseDouble(jTextFieldSphereRadius.getText());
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
	String getSaveLas0() {
		return jTextFieldSaveLas0.getText();
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLas1() {
		return jTextFieldSaveLas1.getText();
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
		if (!SwingUtil.checkString(menuName, "LAS(.las)入力ファイル、入力フォルダ", jTextFieldOpenLasTarget)) {
			return false;
		}
		if (!isNumber(jTextFieldSphereRadius)) {
			appMediator.showWarningDialog(menuName, "球の半径の数値が正しくありません");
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
