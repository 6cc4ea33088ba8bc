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
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * LASのノイズを除去(表面) のダイアログ
 */
class LASFilteringNoise5Dialog extends JDialog {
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
	private final JPanel jPanelOpenAny = new JPanel();
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetInside = new JRadioButton("ポリゴンの内側");
	private final JRadioButton jRadioButtonTargetOutside = new JRadioButton("ポリゴンの外側");
	private final JTextField jTextFieldSphereRadius = new JTextField();
	private final JPanel jPanelSphereRadius = new JPanel();
	private final JTextField jTextFieldCountNotNoise = new JTextField();
	private final JPanel jPanelCountNotNoise = new JPanel();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelSaveLasTarget = new JPanel();
	private final JTextField jTextFieldSaveLasTarget = new JTextField();
	private final JButton jButtonSaveLasTarget = new JButton("選択...");
	private final JPanel jPanelSaveLasOthers = new JPanel();
	private final JTextField jTextFieldSaveLasOthers = new JTextField();
	private final JButton jButtonSaveLasOthers = new JButton("選択...");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASFilteringNoise5Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASFilteringNoise5Dialog");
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
		jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenAny.setLayout(new BorderLayout(0, 0));
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jButtonOpenAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		jPanelTarget.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelTarget.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetInside);
		jPanelTarget.add(jRadioButtonTargetInside);
		jRadioButtonTargetInside.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetOutside);
		jPanelTarget.add(jRadioButtonTargetOutside);
		jPanelSphereRadius.setLayout(new BorderLayout(0, 0));
		jPanelSphereRadius.add(new JLabel("検索範囲の球の半径 "), BorderLayout.WEST);
		jPanelSphereRadius.add(jTextFieldSphereRadius, BorderLayout.CENTER);
		jTextFieldSphereRadius.setText("0.5");
		jPanelCountNotNoise.setLayout(new BorderLayout(0, 0));
		jPanelCountNotNoise.add(new JLabel("球内の他のポイント数（ノイズと判定しないポイント数） "), BorderLayout.WEST);
		jPanelCountNotNoise.add(jTextFieldCountNotNoise, BorderLayout.CENTER);
		jTextFieldCountNotNoise.setText("10");
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jPanelSphereRadius);
		jPanelOption.add(jPanelCountNotNoise);
		jPanelSaveLasTarget.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasTarget.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasTarget.add(jTextFieldSaveLasTarget, BorderLayout.CENTER);
		jPanelSaveLasTarget.add(jButtonSaveLasTarget, BorderLayout.EAST);
		jButtonSaveLasTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasTarget, appMediator.getLandFrame());
			}
		});
		jPanelSaveLasOthers.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLasOthers.setLayout(new BorderLayout(0, 0));
		jPanelSaveLasOthers.add(jTextFieldSaveLasOthers, BorderLayout.CENTER);
		jPanelSaveLasOthers.add(jButtonSaveLasOthers, BorderLayout.EAST);
		jButtonSaveLasOthers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasOthers, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jPanelOpenAny);
		jPanelCenter.add(jPanelTarget);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelSaveLasTarget);
		jPanelCenter.add(jPanelSaveLasOthers);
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
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jRadioButtonTargetInside, "jRadioButtonTargetInside", isRead);
		dialogInit.updateIni(jRadioButtonTargetOutside, "jRadioButtonTargetOutside", isRead);
		dialogInit.updateIni(jTextFieldSphereRadius, "jTextFieldSphereRadius", isRead);
		dialogInit.updateIni(jTextFieldCountNotNoise, "jTextFieldCountNotNoise", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveLasTarget, "jTextFieldSaveLasTarget", isRead);
		dialogInit.updateIni(jTextFieldSaveLasOthers, "jTextFieldSaveLasOthers", isRead);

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
	 * @return 入力ファイル、入力フォルダ
	 */
	String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/**
	 * @return ポリゴンの内側
	 */
	boolean isTargetInside() {
		return jRadioButtonTargetInside.isSelected();
	}

	/**
	 * @return ポリゴンの外側
	 */
	boolean isTargetOutside() {
		return jRadioButtonTargetOutside.isSelected();
	}

	/**
	 * @param reportable 値を報告する先、nullなら報告しない
	 * @return 検索範囲の球の半径
	 */
	double getSphereRadius(Reportable reportable) {
		double value = StringUtil.parseDouble(jTextFieldSphereRadius.getText());
		if (reportable != null) {
			reportable.report(3, "検索範囲の球の半径 = " + value);
		}
		return value;
	}

	/**
	 * @return 球内の他のポイント数（ノイズと判定しないポイント数）
	 */
	int getCountNotNoise() {
		return StringUtil.parseInt(jTextFieldCountNotNoise.getText());
	}

	/**
	 * @return 平面直角座標系の番号 (1～19)
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLasTarget() {
		return jTextFieldSaveLasTarget.getText();
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLasOthers() {
		return jTextFieldSaveLasOthers.getText();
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
		if (!isNumber(jTextFieldSphereRadius)) {
			appMediator.showWarningDialog(menuName, "検索範囲の球の半径の数値が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldCountNotNoise)) {
			appMediator.showWarningDialog(menuName, "球内の他のポイント数（ノイズと判定しないポイント数）の整数が正しくありません");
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
