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
 * LASとDMから図郭別TIN作成 のダイアログ
 */
class LASToSheetTin1Dialog extends JDialog {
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
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenDm = new JPanel();
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton("選択...");
	private final JPanel jPanelOpenLas = new JPanel();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final ButtonGroup buttonGroupSheetClip = new ButtonGroup();
	private final JPanel jPanelSheetClip = new JPanel();
	private final JRadioButton jRadioButtonSheetClipTrue = new JRadioButton("図郭線で三角形を分割する");
	private final JRadioButton jRadioButtonSheetClipFalse = new JRadioButton("三角形の重心で図郭を決める");
	private final ButtonGroup buttonGroupPointInterval = new ButtonGroup();
	private final JPanel jPanelPointInterval = new JPanel();
	private final JRadioButton jRadioButtonPointInterval00010 = new JRadioButton("0.01m");
	private final JRadioButton jRadioButtonPointInterval00100 = new JRadioButton("0.1m");
	private final JTextField jTextFieldDistanceFromDm = new JTextField();
	private final JPanel jPanelDistanceFromDm = new JPanel();
	private final JPanel jPanelMapLevel = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final JTextField jTextFieldOffsetDistance = new JTextField();
	private final JPanel jPanelOffsetDistance = new JPanel();
	private final JTextField jTextFieldMaxSideLength = new JTextField();
	private final JPanel jPanelMaxSideLength = new JPanel();
	private final JCheckBox jCheckBoxMaxSideLength = new JCheckBox("最大辺長");
	private final JTextField jTextFieldSpecifySheetName = new JTextField();
	private final JPanel jPanelSpecifySheetName = new JPanel();
	private final JCheckBox jCheckBoxSpecifySheetName = new JCheckBox("出力するTINの図郭名指定");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelSaveTxt = new JPanel();
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JButton jButtonSaveTxt = new JButton("選択...");
	private final JPanel jPanelSaveKmlSheet = new JPanel();
	private final JTextField jTextFieldSaveKmlSheet = new JTextField();
	private final JButton jButtonSaveKmlSheet = new JButton("選択...");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASToSheetTin1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASToSheetTin1Dialog");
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
		jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープ(.shp)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, appMediator.getLandFrame());
			}
		});
		jPanelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DM(.dm)入力ファイル、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenDm.setLayout(new BorderLayout(0, 0));
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jButtonOpenDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDm, appMediator.getLandFrame());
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
		jPanelSheetClip.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭で切り取る", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSheetClip.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupSheetClip.add(jRadioButtonSheetClipTrue);
		jPanelSheetClip.add(jRadioButtonSheetClipTrue);
		jRadioButtonSheetClipTrue.setSelected(true);
		buttonGroupSheetClip.add(jRadioButtonSheetClipFalse);
		jPanelSheetClip.add(jRadioButtonSheetClipFalse);
		jPanelPointInterval.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "点の間隔", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelPointInterval.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupPointInterval.add(jRadioButtonPointInterval00010);
		jPanelPointInterval.add(jRadioButtonPointInterval00010);
		jRadioButtonPointInterval00010.setSelected(true);
		buttonGroupPointInterval.add(jRadioButtonPointInterval00100);
		jPanelPointInterval.add(jRadioButtonPointInterval00100);
		jPanelDistanceFromDm.setLayout(new BorderLayout(0, 0));
		jPanelDistanceFromDm.add(new JLabel("DMの面(E1)線(E2)の近くのLASのポイントを参照しない、水平距離、メートル "), BorderLayout.WEST);
		jPanelDistanceFromDm.add(jTextFieldDistanceFromDm, BorderLayout.CENTER);
		jTextFieldDistanceFromDm.setText("0.5");
		jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		jRadioButtonMapLevel01000.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		jPanelOffsetDistance.setLayout(new BorderLayout(0, 0));
		jPanelOffsetDistance.add(new JLabel("図郭線からのオフセット（メートル） "), BorderLayout.WEST);
		jPanelOffsetDistance.add(jTextFieldOffsetDistance, BorderLayout.CENTER);
		jTextFieldOffsetDistance.setText("0.5");
		jPanelMaxSideLength.setLayout(new BorderLayout(0, 0));
		jCheckBoxMaxSideLength.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelMaxSideLength.add(jCheckBoxMaxSideLength, BorderLayout.WEST);
		jPanelMaxSideLength.add(jTextFieldMaxSideLength, BorderLayout.CENTER);
		jTextFieldMaxSideLength.setText("50.0");
		jPanelSpecifySheetName.setLayout(new BorderLayout(0, 0));
		jCheckBoxSpecifySheetName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSpecifySheetName.add(jCheckBoxSpecifySheetName, BorderLayout.WEST);
		jPanelSpecifySheetName.add(jTextFieldSpecifySheetName, BorderLayout.CENTER);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jPanelDistanceFromDm);
		jPanelOption.add(jPanelOffsetDistance);
		jPanelOption.add(jPanelMaxSideLength);
		jPanelOption.add(jPanelSpecifySheetName);
		jPanelSaveTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "テキスト(.txt)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		jButtonSaveTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTxt, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmlSheet.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KML(.kml)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveKmlSheet.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlSheet.add(jTextFieldSaveKmlSheet, BorderLayout.CENTER);
		jPanelSaveKmlSheet.add(jButtonSaveKmlSheet, BorderLayout.EAST);
		jButtonSaveKmlSheet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKmlSheet, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenShp);
		jPanelCenter.add(jPanelOpenDm);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jPanelSheetClip);
		jPanelCenter.add(jPanelPointInterval);
		jPanelCenter.add(jPanelMapLevel);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelSaveTxt);
		jPanelCenter.add(jPanelSaveKmlSheet);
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
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jRadioButtonSheetClipTrue, "jRadioButtonSheetClipTrue", isRead);
		dialogInit.updateIni(jRadioButtonSheetClipFalse, "jRadioButtonSheetClipFalse", isRead);
		dialogInit.updateIni(jRadioButtonPointInterval00010, "jRadioButtonPointInterval00010", isRead);
		dialogInit.updateIni(jRadioButtonPointInterval00100, "jRadioButtonPointInterval00100", isRead);
		dialogInit.updateIni(jTextFieldDistanceFromDm, "jTextFieldDistanceFromDm", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jTextFieldOffsetDistance, "jTextFieldOffsetDistance", isRead);
		dialogInit.updateIni(jCheckBoxMaxSideLength, "jCheckBoxMaxSideLength", isRead);
		dialogInit.updateIni(jTextFieldMaxSideLength, "jTextFieldMaxSideLength", isRead);
		dialogInit.updateIni(jCheckBoxSpecifySheetName, "jCheckBoxSpecifySheetName", isRead);
		dialogInit.updateIni(jTextFieldSpecifySheetName, "jTextFieldSpecifySheetName", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlSheet, "jTextFieldSaveKmlSheet", isRead);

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
		jTextFieldMaxSideLength.setEnabled(jCheckBoxMaxSideLength.isSelected());
		jTextFieldSpecifySheetName.setEnabled(jCheckBoxSpecifySheetName.isSelected());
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
	 * @return シェープ(.shp)入力ファイル、入力フォルダ
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * @return DM(.dm)入力ファイル、入力フォルダ
	 */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * @return LAS(.las)入力ファイル、入力フォルダ
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * @return 図郭線で三角形を分割する
	 */
	boolean isSheetClipTrue() {
		return jRadioButtonSheetClipTrue.isSelected();
	}

	/**
	 * @return 三角形の重心で図郭を決める
	 */
	boolean isSheetClipFalse() {
		return jRadioButtonSheetClipFalse.isSelected();
	}

	/**
	 * @return 点の間隔 0.01m
	 */
	boolean isPointInterval00010() {
		return jRadioButtonPointInterval00010.isSelected();
	}

	/**
	 * @return 点の間隔 0.1m
	 */
	boolean isPointInterval00100() {
		return jRadioButtonPointInterval00100.isSelected();
	}

	/**
	 * @return DMの面(E1)線(E2)の近くのLASのポイントを参照しない、水平距離、メートル
	 */
	double getDistanceFromDm() {
		return StringUtil.parseDouble(jTextFieldDistanceFromDm.getText());
	}

	/**
	 * @return 地図情報レベル (2500の4分割も2500)
	 */
	int getMapLevel() {
		if (jRadioButtonMapLevel00500.isSelected()) return 500;
		if (jRadioButtonMapLevel02500.isSelected()) return 2500;
		if (jRadioButtonMapLevel05000.isSelected()) return 5000;
		return 1000;
	}

	/**
	 * @return 図郭線からのオフセット（メートル）
	 */
	double getOffsetDistance() {
		return StringUtil.parseDouble(jTextFieldOffsetDistance.getText());
	}

	/**
	 * @return 最大辺長を使うか
	 */
	boolean isMaxSideLength() {
		return jCheckBoxMaxSideLength.isSelected();
	}

	/**
	 * @return 最大辺長
	 */
	double getMaxSideLength() {
		return StringUtil.parseDouble(jTextFieldMaxSideLength.getText());
	}

	/**
	 * @return 出力するTINの図郭名指定を使うか
	 */
	boolean isSpecifySheetName() {
		return jCheckBoxSpecifySheetName.isSelected();
	}

	/**
	 * @return 出力するTINの図郭名指定 (カンマ、空白で区切る)、無いときはnull
	 */
	String[] getSpecifySheetName() {
		String text = jTextFieldSpecifySheetName.getText().trim();
		if (text.length() == 0) {
			return null;
		}
		return text.split("[,\\s]+");
	}

	/**
	 * @return 平面直角座標系の番号 (1～19)
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return テキスト(.txt)出力ファイル、出力フォルダ
	 */
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * @return KML(.kml)出力ファイル、出力フォルダ
	 */
	String getSaveKmlSheet() {
		return jTextFieldSaveKmlSheet.getText();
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
		if (!isNumber(jTextFieldDistanceFromDm)) {
			appMediator.showWarningDialog(menuName, "DMの面(E1)線(E2)の近くのLASのポイントを参照しない、水平距離、メートルの数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldOffsetDistance)) {
			appMediator.showWarningDialog(menuName, "図郭線からのオフセット（メートル）の数値が正しくありません");
			return false;
		}
		if (jCheckBoxMaxSideLength.isSelected() && !isNumber(jTextFieldMaxSideLength)) {
			appMediator.showWarningDialog(menuName, "最大辺長の数値が正しくありません");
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
