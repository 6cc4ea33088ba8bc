package ixdefen.main.dxf;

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
 * DXFから画像作成(レイヤの線幅) のダイアログ
 */
class DXFToImage1Dialog extends JDialog {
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
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	@SuppressWarnings("rawtypes")
	private final JComboBox jComboBoxMapLevel = new JComboBox();
	/** 地図情報レベルの選択肢の値 */
	private static final int[] MAPLEVEL_VALUE = { 500, 2500 };
	private final JPanel jPanelMapLevel = new JPanel();
	private final ButtonGroup buttonGroupOpenImageFileFormatNon = new ButtonGroup();
	private final JPanel jPanelOpenImageFileFormatNon = new JPanel();
	private final JRadioButton jRadioButtonOpenImageFileFormatNon = new JRadioButton("なし");
	private final JRadioButton jRadioButtonOpenImageFileFormatJpg = new JRadioButton("JPG(.jpg)");
	private final JRadioButton jRadioButtonOpenImageFileFormatTif = new JRadioButton("TIFF(.tif)");
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JButton jButtonOpenJpg = new JButton("選択...");
	private final JPanel jPanelOpenJpg = new JPanel();
	private final JPanel jPanelImageSize = new JPanel();
	private final JTextField jTextFieldImageSizeX = new JTextField();
	private final JPanel jPanelImageSizeX = new JPanel();
	private final JTextField jTextFieldImageSizeY = new JTextField();
	private final JPanel jPanelImageSizeY = new JPanel();
	private final JCheckBox jCheckBoxColorSevenToBlack = new JCheckBox("色番号7（白）を黒で描く");
	private final JPanel jPanelColorSevenToBlack = new JPanel();
	private final JPanel jPanelLineWidth = new JPanel();
	private final JCheckBox jCheckBoxLineWidth01 = new JCheckBox("線幅を指定");
	private final JTextField jTextFieldLayerName01 = new JTextField();
	private final JPanel jPanelLayerName01 = new JPanel();
	private final JTextField jTextFieldLineWidth01 = new JTextField();
	private final JPanel jPanelLineWidth01 = new JPanel();
	private final JCheckBox jCheckBoxLineWidth02 = new JCheckBox("線幅を指定");
	private final JTextField jTextFieldLayerName02 = new JTextField();
	private final JPanel jPanelLayerName02 = new JPanel();
	private final JTextField jTextFieldLineWidth02 = new JTextField();
	private final JPanel jPanelLineWidth02 = new JPanel();
	private final JCheckBox jCheckBoxLineWidth03 = new JCheckBox("線幅を指定");
	private final JTextField jTextFieldLayerName03 = new JTextField();
	private final JPanel jPanelLayerName03 = new JPanel();
	private final JTextField jTextFieldLineWidth03 = new JTextField();
	private final JPanel jPanelLineWidth03 = new JPanel();
	private final JCheckBox jCheckBoxLineWidth04 = new JCheckBox("線幅を指定");
	private final JTextField jTextFieldLayerName04 = new JTextField();
	private final JPanel jPanelLayerName04 = new JPanel();
	private final JTextField jTextFieldLineWidth04 = new JTextField();
	private final JPanel jPanelLineWidth04 = new JPanel();
	private final JCheckBox jCheckBoxLineWidth05 = new JCheckBox("線幅を指定");
	private final JTextField jTextFieldLayerName05 = new JTextField();
	private final JPanel jPanelLayerName05 = new JPanel();
	private final JTextField jTextFieldLineWidth05 = new JTextField();
	private final JPanel jPanelLineWidth05 = new JPanel();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	private final JButton jButtonSaveJpg = new JButton("選択...");
	private final JPanel jPanelSaveJpg = new JPanel();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JPanel jPanelSaveTif = new JPanel();
	private final JTextField jTextFieldSaveTifFromDxf = new JTextField();
	private final JButton jButtonSaveTifFromDxf = new JButton("選択...");
	private final JPanel jPanelSaveTifFromDxf = new JPanel();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	DXFToImage1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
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
				DialogHelp.processHelp("DXFToImage1Dialog");
			}
		});
		setModal(true);
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)入力フォルダ（ファイル名が図郭）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, appMediator.getLandFrame());
			}
		});
		jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelMapLevel.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelMapLevel.add(jComboBoxMapLevel);
		jComboBoxMapLevel.removeAllItems();
		jComboBoxMapLevel.addItem("500");
		jComboBoxMapLevel.addItem("2500");
		jComboBoxMapLevel.setSelectedIndex(1);
		jPanelOpenImageFileFormatNon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "背景の画像", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenImageFileFormatNon.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupOpenImageFileFormatNon.add(jRadioButtonOpenImageFileFormatNon);
		jPanelOpenImageFileFormatNon.add(jRadioButtonOpenImageFileFormatNon);
		jRadioButtonOpenImageFileFormatNon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonOpenImageFileFormatNon.setSelected(true);
		buttonGroupOpenImageFileFormatNon.add(jRadioButtonOpenImageFileFormatJpg);
		jPanelOpenImageFileFormatNon.add(jRadioButtonOpenImageFileFormatJpg);
		jRadioButtonOpenImageFileFormatJpg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupOpenImageFileFormatNon.add(jRadioButtonOpenImageFileFormatTif);
		jPanelOpenImageFileFormatNon.add(jRadioButtonOpenImageFileFormatTif);
		jRadioButtonOpenImageFileFormatTif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenJpg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "背景の画像の入力フォルダ（DXFと同じ名前）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenJpg.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jButtonOpenJpg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenJpg, appMediator.getLandFrame());
			}
		});
		jPanelImageSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "背景の画像がないときの画像の大きさ 画素", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelImageSize.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelImageSizeX.setLayout(new BorderLayout(0, 0));
		jPanelImageSizeX.add(new JLabel("横 "), BorderLayout.WEST);
		jPanelImageSizeX.add(jTextFieldImageSizeX, BorderLayout.CENTER);
		jTextFieldImageSizeX.setText("4000");
		jPanelImageSize.add(jPanelImageSizeX);
		jPanelImageSizeY.setLayout(new BorderLayout(0, 0));
		jPanelImageSizeY.add(new JLabel("縦 "), BorderLayout.WEST);
		jPanelImageSizeY.add(jTextFieldImageSizeY, BorderLayout.CENTER);
		jTextFieldImageSizeY.setText("3000");
		jPanelImageSize.add(jPanelImageSizeY);
		jCheckBoxColorSevenToBlack.setSelected(true);
		jPanelColorSevenToBlack.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "色", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelColorSevenToBlack.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelColorSevenToBlack.add(jCheckBoxColorSevenToBlack);
		jPanelLineWidth.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "レイヤ名と線幅 画素", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelLineWidth.setLayout(new GridLayout(0, 3, 0, 0));
		jPanelLineWidth.add(jCheckBoxLineWidth01);
		jPanelLayerName01.setLayout(new BorderLayout(0, 0));
		jPanelLayerName01.add(new JLabel("レイヤ "), BorderLayout.WEST);
		jPanelLayerName01.add(jTextFieldLayerName01, BorderLayout.CENTER);
		jTextFieldLayerName01.setText("");
		jPanelLineWidth.add(jPanelLayerName01);
		jPanelLineWidth01.setLayout(new BorderLayout(0, 0));
		jPanelLineWidth01.add(new JLabel("線幅 "), BorderLayout.WEST);
		jPanelLineWidth01.add(jTextFieldLineWidth01, BorderLayout.CENTER);
		jTextFieldLineWidth01.setText("1.0");
		jPanelLineWidth.add(jPanelLineWidth01);
		jPanelLineWidth.add(jCheckBoxLineWidth02);
		jPanelLayerName02.setLayout(new BorderLayout(0, 0));
		jPanelLayerName02.add(new JLabel("レイヤ "), BorderLayout.WEST);
		jPanelLayerName02.add(jTextFieldLayerName02, BorderLayout.CENTER);
		jTextFieldLayerName02.setText("");
		jPanelLineWidth.add(jPanelLayerName02);
		jPanelLineWidth02.setLayout(new BorderLayout(0, 0));
		jPanelLineWidth02.add(new JLabel("線幅 "), BorderLayout.WEST);
		jPanelLineWidth02.add(jTextFieldLineWidth02, BorderLayout.CENTER);
		jTextFieldLineWidth02.setText("1.0");
		jPanelLineWidth.add(jPanelLineWidth02);
		jPanelLineWidth.add(jCheckBoxLineWidth03);
		jPanelLayerName03.setLayout(new BorderLayout(0, 0));
		jPanelLayerName03.add(new JLabel("レイヤ "), BorderLayout.WEST);
		jPanelLayerName03.add(jTextFieldLayerName03, BorderLayout.CENTER);
		jTextFieldLayerName03.setText("");
		jPanelLineWidth.add(jPanelLayerName03);
		jPanelLineWidth03.setLayout(new BorderLayout(0, 0));
		jPanelLineWidth03.add(new JLabel("線幅 "), BorderLayout.WEST);
		jPanelLineWidth03.add(jTextFieldLineWidth03, BorderLayout.CENTER);
		jTextFieldLineWidth03.setText("1.0");
		jPanelLineWidth.add(jPanelLineWidth03);
		jPanelLineWidth.add(jCheckBoxLineWidth04);
		jPanelLayerName04.setLayout(new BorderLayout(0, 0));
		jPanelLayerName04.add(new JLabel("レイヤ "), BorderLayout.WEST);
		jPanelLayerName04.add(jTextFieldLayerName04, BorderLayout.CENTER);
		jTextFieldLayerName04.setText("");
		jPanelLineWidth.add(jPanelLayerName04);
		jPanelLineWidth04.setLayout(new BorderLayout(0, 0));
		jPanelLineWidth04.add(new JLabel("線幅 "), BorderLayout.WEST);
		jPanelLineWidth04.add(jTextFieldLineWidth04, BorderLayout.CENTER);
		jTextFieldLineWidth04.setText("1.0");
		jPanelLineWidth.add(jPanelLineWidth04);
		jPanelLineWidth.add(jCheckBoxLineWidth05);
		jPanelLayerName05.setLayout(new BorderLayout(0, 0));
		jPanelLayerName05.add(new JLabel("レイヤ "), BorderLayout.WEST);
		jPanelLayerName05.add(jTextFieldLayerName05, BorderLayout.CENTER);
		jTextFieldLayerName05.setText("");
		jPanelLineWidth.add(jPanelLayerName05);
		jPanelLineWidth05.setLayout(new BorderLayout(0, 0));
		jPanelLineWidth05.add(new JLabel("線幅 "), BorderLayout.WEST);
		jPanelLineWidth05.add(jTextFieldLineWidth05, BorderLayout.CENTER);
		jTextFieldLineWidth05.setText("1.0");
		jPanelLineWidth.add(jPanelLineWidth05);
		jPanelSaveJpg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "背景に描いたJPG(.jpg)出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveJpg.setLayout(new BorderLayout(0, 0));
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jPanelSaveJpg.add(jButtonSaveJpg, BorderLayout.EAST);
		jButtonSaveJpg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		jPanelSaveTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "背景に描いたTIFF(.tif)出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveTif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jButtonSaveTif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jPanelSaveTifFromDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFだけを描いたTIFF(.tif)出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveTifFromDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveTifFromDxf.add(jTextFieldSaveTifFromDxf, BorderLayout.CENTER);
		jPanelSaveTifFromDxf.add(jButtonSaveTifFromDxf, BorderLayout.EAST);
		jButtonSaveTifFromDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTifFromDxf, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelMapLevel);
		jPanelCenter.add(jPanelOpenImageFileFormatNon);
		jPanelCenter.add(jPanelOpenJpg);
		jPanelCenter.add(jPanelImageSize);
		jPanelCenter.add(jPanelColorSevenToBlack);
		jPanelCenter.add(jPanelLineWidth);
		jPanelCenter.add(jPanelSaveJpg);
		jPanelCenter.add(jPanelSaveTif);
		jPanelCenter.add(jPanelSaveTifFromDxf);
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
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", new String[] { "500", "2500" }, isRead);
		dialogInit.updateIni(jRadioButtonOpenImageFileFormatNon, "jRadioButtonOpenImageFileFormatNon", isRead);
		dialogInit.updateIni(jRadioButtonOpenImageFileFormatJpg, "jRadioButtonOpenImageFileFormatJpg", isRead);
		dialogInit.updateIni(jRadioButtonOpenImageFileFormatTif, "jRadioButtonOpenImageFileFormatTif", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
		dialogInit.updateIni(jTextFieldImageSizeX, "jTextFieldImageSizeX", isRead);
		dialogInit.updateIni(jTextFieldImageSizeY, "jTextFieldImageSizeY", isRead);
		dialogInit.updateIni(jCheckBoxColorSevenToBlack, "jCheckBoxColorSevenToBlack", isRead);
		dialogInit.updateIni(jCheckBoxLineWidth01, "jCheckBoxLineWidth01", isRead);
		dialogInit.updateIni(jTextFieldLayerName01, "jTextFieldLayerName01", isRead);
		dialogInit.updateIni(jTextFieldLineWidth01, "jTextFieldLineWidth01", isRead);
		dialogInit.updateIni(jCheckBoxLineWidth02, "jCheckBoxLineWidth02", isRead);
		dialogInit.updateIni(jTextFieldLayerName02, "jTextFieldLayerName02", isRead);
		dialogInit.updateIni(jTextFieldLineWidth02, "jTextFieldLineWidth02", isRead);
		dialogInit.updateIni(jCheckBoxLineWidth03, "jCheckBoxLineWidth03", isRead);
		dialogInit.updateIni(jTextFieldLayerName03, "jTextFieldLayerName03", isRead);
		dialogInit.updateIni(jTextFieldLineWidth03, "jTextFieldLineWidth03", isRead);
		dialogInit.updateIni(jCheckBoxLineWidth04, "jCheckBoxLineWidth04", isRead);
		dialogInit.updateIni(jTextFieldLayerName04, "jTextFieldLayerName04", isRead);
		dialogInit.updateIni(jTextFieldLineWidth04, "jTextFieldLineWidth04", isRead);
		dialogInit.updateIni(jCheckBoxLineWidth05, "jCheckBoxLineWidth05", isRead);
		dialogInit.updateIni(jTextFieldLayerName05, "jTextFieldLayerName05", isRead);
		dialogInit.updateIni(jTextFieldLineWidth05, "jTextFieldLineWidth05", isRead);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		dialogInit.updateIni(jTextFieldSaveTifFromDxf, "jTextFieldSaveTifFromDxf", isRead);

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
		jTextFieldOpenJpg.setEnabled(!jRadioButtonOpenImageFileFormatNon.isSelected());
		jButtonOpenJpg.setEnabled(!jRadioButtonOpenImageFileFormatNon.isSelected());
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
	 * @return DXF(.dxf)入力フォルダ（ファイル名が図郭）
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * @return 地図情報レベル
	 */
	int getMapLevel() {
		int index = jComboBoxMapLevel.getSelectedIndex();
		return MAPLEVEL_VALUE[(index < 0) ? 1 : index];
	}

	/**
	 * @return なし
	 */
	boolean isOpenImageFileFormatNon() {
		return jRadioButtonOpenImageFileFormatNon.isSelected();
	}

	/**
	 * @return JPG(.jpg)
	 */
	boolean isOpenImageFileFormatJpg() {
		return jRadioButtonOpenImageFileFormatJpg.isSelected();
	}

	/**
	 * @return TIFF(.tif)
	 */
	boolean isOpenImageFileFormatTif() {
		return jRadioButtonOpenImageFileFormatTif.isSelected();
	}

	/**
	 * @return 背景の画像の入力フォルダ（DXFと同じ名前）
	 */
	String getOpenJpg() {
		return jTextFieldOpenJpg.getText();
	}

	/**
	 * @return 横
	 */
	int getImageSizeX() {
		return StringUtil.parseInt(jTextFieldImageSizeX.getText().trim());
	}

	/**
	 * @return 縦
	 */
	int getImageSizeY() {
		return StringUtil.parseInt(jTextFieldImageSizeY.getText().trim());
	}

	/**
	 * @return 色番号7（白）を黒で描く
	 */
	boolean isColorSevenToBlack() {
		return jCheckBoxColorSevenToBlack.isSelected();
	}

	/**
	 * @return 線幅を指定
	 */
	boolean isLineWidth01() {
		return jCheckBoxLineWidth01.isSelected();
	}

	/**
	 * @return レイヤ
	 */
	String getLayerName01() {
		return jTextFieldLayerName01.getText();
	}

	/**
	 * @return 線幅
	 */
	double getLineWidth01() {
		return StringUtil.parseDouble(jTextFieldLineWidth01.getText().trim());
	}

	/**
	 * @return 線幅を指定
	 */
	boolean isLineWidth02() {
		return jCheckBoxLineWidth02.isSelected();
	}

	/**
	 * @return レイヤ
	 */
	String getLayerName02() {
		return jTextFieldLayerName02.getText();
	}

	/**
	 * @return 線幅
	 */
	double getLineWidth02() {
		return StringUtil.parseDouble(jTextFieldLineWidth02.getText().trim());
	}

	/**
	 * @return 線幅を指定
	 */
	boolean isLineWidth03() {
		return jCheckBoxLineWidth03.isSelected();
	}

	/**
	 * @return レイヤ
	 */
	String getLayerName03() {
		return jTextFieldLayerName03.getText();
	}

	/**
	 * @return 線幅
	 */
	double getLineWidth03() {
		return StringUtil.parseDouble(jTextFieldLineWidth03.getText().trim());
	}

	/**
	 * @return 線幅を指定
	 */
	boolean isLineWidth04() {
		return jCheckBoxLineWidth04.isSelected();
	}

	/**
	 * @return レイヤ
	 */
	String getLayerName04() {
		return jTextFieldLayerName04.getText();
	}

	/**
	 * @return 線幅
	 */
	double getLineWidth04() {
		return StringUtil.parseDouble(jTextFieldLineWidth04.getText().trim());
	}

	/**
	 * @return 線幅を指定
	 */
	boolean isLineWidth05() {
		return jCheckBoxLineWidth05.isSelected();
	}

	/**
	 * @return レイヤ
	 */
	String getLayerName05() {
		return jTextFieldLayerName05.getText();
	}

	/**
	 * @return 線幅
	 */
	double getLineWidth05() {
		return StringUtil.parseDouble(jTextFieldLineWidth05.getText().trim());
	}

	/**
	 * @return 背景に描いたJPG(.jpg)出力フォルダ（任意）
	 */
	String getSaveJpg() {
		return jTextFieldSaveJpg.getText();
	}

	/**
	 * @return 背景に描いたTIFF(.tif)出力フォルダ（任意）
	 */
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/**
	 * @return DXFだけを描いたTIFF(.tif)出力フォルダ（任意）
	 */
	String getSaveTifFromDxf() {
		return jTextFieldSaveTifFromDxf.getText();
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
		if (!SwingUtil.checkString(menuName, "DXF(.dxf)入力フォルダ（ファイル名が図郭）", jTextFieldOpenDxf)) {
			return false;
		}
		if (!isInteger(jTextFieldImageSizeX)) {
			appMediator.showWarningDialog(menuName, "横の整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldImageSizeY)) {
			appMediator.showWarningDialog(menuName, "縦の整数が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldLineWidth01)) {
			appMediator.showWarningDialog(menuName, "線幅の数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldLineWidth02)) {
			appMediator.showWarningDialog(menuName, "線幅の数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldLineWidth03)) {
			appMediator.showWarningDialog(menuName, "線幅の数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldLineWidth04)) {
			appMediator.showWarningDialog(menuName, "線幅の数値が正しくありません");
			return false;
		}
		if (!isNumber(jTextFieldLineWidth05)) {
			appMediator.showWarningDialog(menuName, "線幅の数値が正しくありません");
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
