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
import javax.swing.JColorChooser;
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
 * LASからIntensityの白黒画像作成(図郭別) のダイアログ
 */
class LASToImage02Dialog extends JDialog {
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
	private final ButtonGroup buttonGroupIntensityRange = new ButtonGroup();
	private final JPanel jPanelIntensityRange = new JPanel();
	private final JRadioButton jRadioButtonIntensityRange_0_65535 = new JRadioButton("intensityの範囲 0 から 65535");
	private final JRadioButton jRadioButtonIntensityRangeRecord = new JRadioButton("intensityの範囲 LASファイルに記録されている範囲");
	private final JRadioButton jRadioButtonIntensityRangeSpecify = new JRadioButton("intensityの範囲 指定する");
	private final JTextField jTextFieldIntensityRangeMin = new JTextField();
	private final JPanel jPanelIntensityRangeMin = new JPanel();
	private final JTextField jTextFieldIntensityRangeMax = new JTextField();
	private final JPanel jPanelIntensityRangeMax = new JPanel();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelMapLevel = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500(4分割)");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final JTextField jTextFieldImageSizeX = new JTextField();
	private final JPanel jPanelImageSizeX = new JPanel();
	private final JTextField jTextFieldImageSizeY = new JTextField();
	private final JPanel jPanelImageSizeY = new JPanel();
	private final JComboBox<String> jComboBoxImageFormat = new JComboBox<String>(new String[] {"png", "jpg", "bmp", "gif"});
	private final JPanel jPanelImageFormat = new JPanel();
	private final JCheckBox jCheckBoxHoldUnder = new JCheckBox("下の点を残す");
	private final JTextField jTextFieldColorBackground = new JTextField();
	private final JButton jButtonColorBackground = new JButton("色...");
	private final JPanel jPanelColorBackground = new JPanel();
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelSaveImg = new JPanel();
	private final JTextField jTextFieldSaveImg = new JTextField();
	private final JButton jButtonSaveImg = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator
	 */
	LASToImage02Dialog(String menuName, AppMediator appMediator) {
		this(menuName, "LASToImage02Action", null, appMediator);
	}

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	LASToImage02Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("LASToImage02Dialog");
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
		jPanelIntensityRange.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Intensityの範囲", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelIntensityRange.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupIntensityRange.add(jRadioButtonIntensityRange_0_65535);
		jPanelIntensityRange.add(jRadioButtonIntensityRange_0_65535);
		jRadioButtonIntensityRange_0_65535.setSelected(true);
		buttonGroupIntensityRange.add(jRadioButtonIntensityRangeRecord);
		jPanelIntensityRange.add(jRadioButtonIntensityRangeRecord);
		buttonGroupIntensityRange.add(jRadioButtonIntensityRangeSpecify);
		jPanelIntensityRange.add(jRadioButtonIntensityRangeSpecify);
		jPanelIntensityRangeMin.setLayout(new BorderLayout(0, 0));
		jPanelIntensityRangeMin.add(new JLabel("Intensityの最小 "), BorderLayout.WEST);
		jPanelIntensityRangeMin.add(jTextFieldIntensityRangeMin, BorderLayout.CENTER);
		jTextFieldIntensityRangeMin.setText("0");
		jPanelIntensityRangeMax.setLayout(new BorderLayout(0, 0));
		jPanelIntensityRangeMax.add(new JLabel("Intensityの最大 "), BorderLayout.WEST);
		jPanelIntensityRangeMax.add(jTextFieldIntensityRangeMax, BorderLayout.CENTER);
		jTextFieldIntensityRangeMax.setText("0");
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		jRadioButtonMapLevel01000.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		jPanelImageSizeX.setLayout(new BorderLayout(0, 0));
		jPanelImageSizeX.add(new JLabel("保存する画像サイズ 幅 "), BorderLayout.WEST);
		jPanelImageSizeX.add(jTextFieldImageSizeX, BorderLayout.CENTER);
		jTextFieldImageSizeX.setText("1000");
		jPanelImageSizeY.setLayout(new BorderLayout(0, 0));
		jPanelImageSizeY.add(new JLabel("保存する画像サイズ 高さ "), BorderLayout.WEST);
		jPanelImageSizeY.add(jTextFieldImageSizeY, BorderLayout.CENTER);
		jTextFieldImageSizeY.setText("1000");
		jPanelImageFormat.setLayout(new BorderLayout(0, 0));
		jPanelImageFormat.add(new JLabel("画像の形式 "), BorderLayout.WEST);
		jPanelImageFormat.add(jComboBoxImageFormat, BorderLayout.CENTER);
		jTextFieldColorBackground.setEditable(false);
		jTextFieldColorBackground.setBackground(Color.BLACK);
		jPanelColorBackground.setLayout(new BorderLayout(0, 0));
		jPanelColorBackground.add(new JLabel("背景色 "), BorderLayout.WEST);
		jPanelColorBackground.add(jTextFieldColorBackground, BorderLayout.CENTER);
		jPanelColorBackground.add(jButtonColorBackground, BorderLayout.EAST);
		jButtonColorBackground.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(LASToImage02Dialog.this, "背景色", jTextFieldColorBackground.getBackground());
				if (color != null) {
					jTextFieldColorBackground.setBackground(color);
				}
			}
		});
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jPanelIntensityRangeMin);
		jPanelOption.add(jPanelIntensityRangeMax);
		jPanelOption.add(jPanelImageSizeX);
		jPanelOption.add(jPanelImageSizeY);
		jPanelOption.add(jPanelImageFormat);
		jPanelOption.add(jCheckBoxHoldUnder);
		jPanelOption.add(jPanelColorBackground);
		jPanelSaveImg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveImg.setLayout(new BorderLayout(0, 0));
		jPanelSaveImg.add(jTextFieldSaveImg, BorderLayout.CENTER);
		jPanelSaveImg.add(jButtonSaveImg, BorderLayout.EAST);
		jButtonSaveImg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveImg, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KML(.kml)出力ファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jPanelIntensityRange);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelMapLevel);
		jPanelCenter.add(jPanelOption);
		jPanelCenter.add(jPanelSaveImg);
		jPanelCenter.add(jPanelSaveKml);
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
		dialogInit.updateIni(jRadioButtonIntensityRange_0_65535, "jRadioButtonIntensityRange_0_65535", isRead);
		dialogInit.updateIni(jRadioButtonIntensityRangeRecord, "jRadioButtonIntensityRangeRecord", isRead);
		dialogInit.updateIni(jRadioButtonIntensityRangeSpecify, "jRadioButtonIntensityRangeSpecify", isRead);
		dialogInit.updateIni(jTextFieldIntensityRangeMin, "jTextFieldIntensityRangeMin", isRead);
		dialogInit.updateIni(jTextFieldIntensityRangeMax, "jTextFieldIntensityRangeMax", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jTextFieldImageSizeX, "jTextFieldImageSizeX", isRead);
		dialogInit.updateIni(jTextFieldImageSizeY, "jTextFieldImageSizeY", isRead);
		dialogInit.updateIni(jComboBoxImageFormat, "jComboBoxImageFormat", null, isRead);
		dialogInit.updateIni(jCheckBoxHoldUnder, "jCheckBoxHoldUnder", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldColorBackground, "jTextFieldColorBackground", isRead);
		dialogInit.updateIni(jTextFieldSaveImg, "jTextFieldSaveImg", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);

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
	 * @return intensityの範囲 0 から 65535
	 */
	boolean isIntensityRange_0_65535() {
		return jRadioButtonIntensityRange_0_65535.isSelected();
	}

	/**
	 * @return intensityの範囲 LASファイルに記録されている範囲
	 */
	boolean isIntensityRangeRecord() {
		return jRadioButtonIntensityRangeRecord.isSelected();
	}

	/**
	 * @return intensityの範囲 指定する
	 */
	boolean isIntensityRangeSpecify() {
		return jRadioButtonIntensityRangeSpecify.isSelected();
	}

	/**
	 * @return Intensityの最小
	 */
	int getIntensityRangeMin() {
		return StringUtil.parseInt(jTextFieldIntensityRangeMin.getText());
	}

	/**
	 * @return Intensityの最大
	 */
	int getIntensityRangeMax() {
		return StringUtil.parseInt(jTextFieldIntensityRangeMax.getText());
	}

	/**
	 * @return 平面直角座標系の番号 (1～19)
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return 地図情報レベル (2500の4分割も2500)
	 */
	int getMapLevel() {
		if (jRadioButtonMapLevel00500.isSelected()) return 500;
		if (jRadioButtonMapLevel02500.isSelected() || jRadioButtonMapLevel02500Four.isSelected()) return 2500;
		if (jRadioButtonMapLevel05000.isSelected()) return 5000;
		return 1000;
	}

	/**
	 * @return 地図情報レベル2500を4分割するか
	 */
	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/**
	 * @return 保存する画像サイズ 幅
	 */
	int getImageSizeX() {
		return StringUtil.parseInt(jTextFieldImageSizeX.getText());
	}

	/**
	 * @return 保存する画像サイズ 高さ
	 */
	int getImageSizeY() {
		return StringUtil.parseInt(jTextFieldImageSizeY.getText());
	}

	/**
	 * @return 画像の形式 (ImageIO の形式名、拡張子)
	 */
	String getImageFormat() {
		return (String) jComboBoxImageFormat.getSelectedItem();
	}

	/**
	 * @return 下の点を残す
	 */
	boolean isHoldUnder() {
		return jCheckBoxHoldUnder.isSelected();
	}

	/**
	 * @return 背景色
	 */
	Color getColorBackground() {
		return jTextFieldColorBackground.getBackground();
	}

	/**
	 * @return 画像出力ファイル、出力フォルダ
	 */
	String getSaveImg() {
		return jTextFieldSaveImg.getText();
	}

	/**
	 * @return KML(.kml)出力ファイル、出力フォルダ
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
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
		if (!isInteger(jTextFieldIntensityRangeMin)) {
			appMediator.showWarningDialog(menuName, "Intensityの最小の整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldIntensityRangeMax)) {
			appMediator.showWarningDialog(menuName, "Intensityの最大の整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldImageSizeX)) {
			appMediator.showWarningDialog(menuName, "保存する画像サイズ 幅の整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldImageSizeY)) {
			appMediator.showWarningDialog(menuName, "保存する画像サイズ 高さの整数が正しくありません");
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
