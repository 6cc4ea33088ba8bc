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
 * LASからTIFF(標高)(ファイル別) のダイアログ
 */
class LASConvertToTiffElev0Dialog extends JDialog {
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
	private final ButtonGroup buttonGroupReferPointIs = new ButtonGroup();
	private final JPanel jPanelReferPointIs = new JPanel();
	private final JRadioButton jRadioButtonReferPointIsNearest = new JRadioButton("グリッドに最も近いLASのポイント");
	private final JRadioButton jRadioButtonReferPointIsHighest = new JRadioButton("範囲内で最も高いLASのポイント");
	private final JRadioButton jRadioButtonReferPointIsLowest = new JRadioButton("範囲内で最も低いLASのポイント");
	private final JRadioButton jRadioButtonReferPointIsMedian = new JRadioButton("範囲内の中央値");
	private final JRadioButton jRadioButtonReferPointIsMode = new JRadioButton("範囲内の最頻値");
	private final JTextField jTextFieldGridInterval = new JTextField();
	private final JPanel jPanelGridInterval = new JPanel();
	private final JTextField jTextFieldSearchRadiusRatio = new JTextField();
	private final JPanel jPanelSearchRadiusRatio = new JPanel();
	private final JTextField jTextFieldElevationPitch = new JTextField();
	private final JPanel jPanelElevationPitch = new JPanel();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JCheckBox jCheckBoxSaveWorldFile = new JCheckBox("ワールドファイルを保存する");
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelSaveTif = new JPanel();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton("選択...");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASConvertToTiffElev0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASConvertToTiffElev0Dialog");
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
		jPanelReferPointIs.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高に使うLASのポイント", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelReferPointIs.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupReferPointIs.add(jRadioButtonReferPointIsNearest);
		jPanelReferPointIs.add(jRadioButtonReferPointIsNearest);
		jRadioButtonReferPointIsNearest.setSelected(true);
		buttonGroupReferPointIs.add(jRadioButtonReferPointIsHighest);
		jPanelReferPointIs.add(jRadioButtonReferPointIsHighest);
		buttonGroupReferPointIs.add(jRadioButtonReferPointIsLowest);
		jPanelReferPointIs.add(jRadioButtonReferPointIsLowest);
		buttonGroupReferPointIs.add(jRadioButtonReferPointIsMedian);
		jPanelReferPointIs.add(jRadioButtonReferPointIsMedian);
		buttonGroupReferPointIs.add(jRadioButtonReferPointIsMode);
		jPanelReferPointIs.add(jRadioButtonReferPointIsMode);
		jPanelGridInterval.setLayout(new BorderLayout(0, 0));
		jPanelGridInterval.add(new JLabel("グリッド間隔 "), BorderLayout.WEST);
		jPanelGridInterval.add(jTextFieldGridInterval, BorderLayout.CENTER);
		jTextFieldGridInterval.setText("1.0");
		jPanelSearchRadiusRatio.setLayout(new BorderLayout(0, 0));
		jPanelSearchRadiusRatio.add(new JLabel("グリッドからLASのポイントの検索範囲(グリッド間隔に対する比) "), BorderLayout.WEST);
		jPanelSearchRadiusRatio.add(jTextFieldSearchRadiusRatio, BorderLayout.CENTER);
		jTextFieldSearchRadiusRatio.setText("0.5");
		jPanelElevationPitch.setLayout(new BorderLayout(0, 0));
		jPanelElevationPitch.add(new JLabel("範囲内の最頻値での標高値のピッチ(メートル) "), BorderLayout.WEST);
		jPanelElevationPitch.add(jTextFieldElevationPitch, BorderLayout.CENTER);
		jTextFieldElevationPitch.setText("0.0");
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jPanelGridInterval);
		jPanelOption.add(jPanelSearchRadiusRatio);
		jPanelOption.add(jPanelElevationPitch);
		jPanelOption.add(jCheckBoxSaveWorldFile);
		jPanelSaveTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(.tif)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveTif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jButtonSaveTif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jPanelReferPointIs);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelSaveTif);
		jPanelCenter.add(jPanelSaveLas);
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
		dialogInit.updateIni(jRadioButtonReferPointIsNearest, "jRadioButtonReferPointIsNearest", isRead);
		dialogInit.updateIni(jRadioButtonReferPointIsHighest, "jRadioButtonReferPointIsHighest", isRead);
		dialogInit.updateIni(jRadioButtonReferPointIsLowest, "jRadioButtonReferPointIsLowest", isRead);
		dialogInit.updateIni(jRadioButtonReferPointIsMedian, "jRadioButtonReferPointIsMedian", isRead);
		dialogInit.updateIni(jRadioButtonReferPointIsMode, "jRadioButtonReferPointIsMode", isRead);
		dialogInit.updateIni(jTextFieldGridInterval, "jTextFieldGridInterval", isRead);
		dialogInit.updateIni(jTextFieldSearchRadiusRatio, "jTextFieldSearchRadiusRatio", isRead);
		dialogInit.updateIni(jTextFieldElevationPitch, "jTextFieldElevationPitch", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxSaveWorldFile, "jCheckBoxSaveWorldFile", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);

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
	 * @return グリッドに最も近いLASのポイント
	 */
	boolean isReferPointIsNearest() {
		return jRadioButtonReferPointIsNearest.isSelected();
	}

	/**
	 * @return 範囲内で最も高いLASのポイント
	 */
	boolean isReferPointIsHighest() {
		return jRadioButtonReferPointIsHighest.isSelected();
	}

	/**
	 * @return 範囲内で最も低いLASのポイント
	 */
	boolean isReferPointIsLowest() {
		return jRadioButtonReferPointIsLowest.isSelected();
	}

	/**
	 * @return 範囲内の中央値
	 */
	boolean isReferPointIsMedian() {
		return jRadioButtonReferPointIsMedian.isSelected();
	}

	/**
	 * @return 範囲内の最頻値
	 */
	boolean isReferPointIsMode() {
		return jRadioButtonReferPointIsMode.isSelected();
	}

	/**
	 * @return グリッド間隔
	 */
	double getGridInterval() {
		return StringUtil.parseDouble(jTextFieldGridInterval.getText());
	}

	/**
	 * @return グリッドからLASのポイントの検索範囲(グリッド間隔に対する比)
	 */
	double getSearchRadiusRatio() {
		return StringUtil.parseDouble(jTextFieldSearchRadiusRatio.getText());
	}

	/**
	 * @return 範囲内の最頻値での標高値のピッチ(メートル)
	 */
	double getElevationPitch() {
		return StringUtil.parseDouble(jTextFieldElevationPitch.getText());
	}

	/**
	 * @return 平面直角座標系の番号 (1～19)
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return ワールドファイルを保存する
	 */
	boolean isSaveWorldFile() {
		return jCheckBoxSaveWorldFile.isSelected();
	}

	/**
	 * @return TIFF(.tif)出力ファイル、出力フォルダ
	 */
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/**
	 * @return LAS(.las)出力ファイル、出力フォルダ
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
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
		if (!isNumber(jTextFieldGridInterval)) {
			appMediator.showWarningDialog(menuName, "グリッド間隔の数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldSearchRadiusRatio)) {
			appMediator.showWarningDialog(menuName, "グリッドからLASのポイントの検索範囲(グリッド間隔に対する比)の数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldElevationPitch)) {
			appMediator.showWarningDialog(menuName, "範囲内の最頻値での標高値のピッチ(メートル)の数値が正しくありません");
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
