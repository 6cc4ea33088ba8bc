package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
 * DXFから画像作成(フォルダで色分け) のダイアログ
 */
class DXFToImage2Dialog extends JDialog {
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
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldOpenDxf1 = new JTextField();
	private final JButton jButtonOpenDxf1 = new JButton("選択...");
	private final JPanel jPanelOpenDxf1 = new JPanel();
	private final JTextField jTextFieldOpenDxf2 = new JTextField();
	private final JButton jButtonOpenDxf2 = new JButton("選択...");
	private final JPanel jPanelOpenDxf2 = new JPanel();
	private final JTextField jTextFieldOpenDxf3 = new JTextField();
	private final JButton jButtonOpenDxf3 = new JButton("選択...");
	private final JPanel jPanelOpenDxf3 = new JPanel();
	private final JTextField jTextFieldOpenDxf4 = new JTextField();
	private final JButton jButtonOpenDxf4 = new JButton("選択...");
	private final JPanel jPanelOpenDxf4 = new JPanel();
	private final JTextField jTextFieldOpenDxf5 = new JTextField();
	private final JButton jButtonOpenDxf5 = new JButton("選択...");
	private final JPanel jPanelOpenDxf5 = new JPanel();
	@SuppressWarnings("rawtypes")
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	@SuppressWarnings("rawtypes")
	private final JComboBox jComboBoxMapLevel = new JComboBox();
	/** 地図情報レベル（図郭）の選択肢の値 */
	private static final int[] MAPLEVEL_VALUE = { 500, 1000, 2500, 5000, 10000, 50000 };
	private final JPanel jPanelMapLevel = new JPanel();
	private final JPanel jPanelImageSize = new JPanel();
	private final JTextField jTextFieldImageSizeX = new JTextField();
	private final JPanel jPanelImageSizeX = new JPanel();
	private final JTextField jTextFieldImageSizeY = new JTextField();
	private final JPanel jPanelImageSizeY = new JPanel();
	private final JTextField jTextFieldSaveGif = new JTextField();
	private final JButton jButtonSaveGif = new JButton("選択...");
	private final JPanel jPanelSaveGif = new JPanel();
	private final JTextField jTextFieldSavePng = new JTextField();
	private final JButton jButtonSavePng = new JButton("選択...");
	private final JPanel jPanelSavePng = new JPanel();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JPanel jPanelSaveTif = new JPanel();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator
	 */
	DXFToImage2Dialog(String menuName, AppMediator appMediator) {
		this(menuName, "DXFToImage2Action", null, appMediator);
	}

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル、nullなら標準のファイル
	 * @param appMediator
	 */
	DXFToImage2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName);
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
				DialogHelp.processHelp("DXFToImage2Dialog");
			}
		});
		setModal(true);
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)入力フォルダ（フォルダごとに青から赤へ色分け）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenDxf.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOpenDxf1.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf1.add(new JLabel("フォルダ1 "), BorderLayout.WEST);
		jPanelOpenDxf1.add(jTextFieldOpenDxf1, BorderLayout.CENTER);
		jPanelOpenDxf1.add(jButtonOpenDxf1, BorderLayout.EAST);
		jButtonOpenDxf1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf1, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxf.add(jPanelOpenDxf1);
		jPanelOpenDxf2.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf2.add(new JLabel("フォルダ2 "), BorderLayout.WEST);
		jPanelOpenDxf2.add(jTextFieldOpenDxf2, BorderLayout.CENTER);
		jPanelOpenDxf2.add(jButtonOpenDxf2, BorderLayout.EAST);
		jButtonOpenDxf2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf2, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxf.add(jPanelOpenDxf2);
		jPanelOpenDxf3.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf3.add(new JLabel("フォルダ3 "), BorderLayout.WEST);
		jPanelOpenDxf3.add(jTextFieldOpenDxf3, BorderLayout.CENTER);
		jPanelOpenDxf3.add(jButtonOpenDxf3, BorderLayout.EAST);
		jButtonOpenDxf3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf3, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxf.add(jPanelOpenDxf3);
		jPanelOpenDxf4.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf4.add(new JLabel("フォルダ4 "), BorderLayout.WEST);
		jPanelOpenDxf4.add(jTextFieldOpenDxf4, BorderLayout.CENTER);
		jPanelOpenDxf4.add(jButtonOpenDxf4, BorderLayout.EAST);
		jButtonOpenDxf4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf4, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxf.add(jPanelOpenDxf4);
		jPanelOpenDxf5.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf5.add(new JLabel("フォルダ5 "), BorderLayout.WEST);
		jPanelOpenDxf5.add(jTextFieldOpenDxf5, BorderLayout.CENTER);
		jPanelOpenDxf5.add(jButtonOpenDxf5, BorderLayout.EAST);
		jButtonOpenDxf5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf5, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxf.add(jPanelOpenDxf5);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCoordSystemNumber.setLayout(new GridLayout(0, 1, 0, 0));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地図情報レベル（図郭）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelMapLevel.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelMapLevel.add(jComboBoxMapLevel);
		jComboBoxMapLevel.removeAllItems();
		jComboBoxMapLevel.addItem("500");
		jComboBoxMapLevel.addItem("1000");
		jComboBoxMapLevel.addItem("2500");
		jComboBoxMapLevel.addItem("5000");
		jComboBoxMapLevel.addItem("10000");
		jComboBoxMapLevel.addItem("50000");
		jComboBoxMapLevel.setSelectedIndex(2);
		jPanelImageSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像の大きさ 画素", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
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
		jPanelSaveGif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "GIF(.gif)出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveGif.setLayout(new BorderLayout(0, 0));
		jPanelSaveGif.add(jTextFieldSaveGif, BorderLayout.CENTER);
		jPanelSaveGif.add(jButtonSaveGif, BorderLayout.EAST);
		jButtonSaveGif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveGif, appMediator.getLandFrame());
			}
		});
		jPanelSavePng.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "PNG(.png)出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSavePng.setLayout(new BorderLayout(0, 0));
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
		jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
		jButtonSavePng.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSavePng, appMediator.getLandFrame());
			}
		});
		jPanelSaveTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(.tif)出力フォルダ（任意）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveTif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jButtonSaveTif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelMapLevel);
		jPanelCenter.add(jPanelImageSize);
		jPanelCenter.add(jPanelSaveGif);
		jPanelCenter.add(jPanelSavePng);
		jPanelCenter.add(jPanelSaveTif);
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
		dialogInit.updateIni(jTextFieldOpenDxf1, "jTextFieldOpenDxf1", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf2, "jTextFieldOpenDxf2", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf3, "jTextFieldOpenDxf3", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf4, "jTextFieldOpenDxf4", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf5, "jTextFieldOpenDxf5", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", new String[] { "500", "1000", "2500", "5000", "10000", "50000" }, isRead);
		dialogInit.updateIni(jTextFieldImageSizeX, "jTextFieldImageSizeX", isRead);
		dialogInit.updateIni(jTextFieldImageSizeY, "jTextFieldImageSizeY", isRead);
		dialogInit.updateIni(jTextFieldSaveGif, "jTextFieldSaveGif", isRead);
		dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);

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
	 * @return DXF(.dxf)入力フォルダ。5つの欄のまま（空の欄は空文字列）
	 */
	String[] getOpenDxf() {
		return new String[] { jTextFieldOpenDxf1.getText(), jTextFieldOpenDxf2.getText(),
			jTextFieldOpenDxf3.getText(), jTextFieldOpenDxf4.getText(), jTextFieldOpenDxf5.getText() };
	}

	/**
	 * @return 平面直角座標系の系番号 (1～19)
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return 地図情報レベル（図郭）
	 */
	int getMapLevel() {
		int index = jComboBoxMapLevel.getSelectedIndex();
		return MAPLEVEL_VALUE[(index < 0) ? 2 : index];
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
	 * @return GIF(.gif)出力フォルダ（任意）
	 */
	String getSaveGif() {
		return jTextFieldSaveGif.getText();
	}

	/**
	 * @return PNG(.png)出力フォルダ（任意）
	 */
	String getSavePng() {
		return jTextFieldSavePng.getText();
	}

	/**
	 * @return TIFF(.tif)出力フォルダ（任意）
	 */
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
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
		if (!isInteger(jTextFieldImageSizeX)) {
			appMediator.showWarningDialog(menuName, "横の整数が正しくありません");
			return false;
		}
		if (!isInteger(jTextFieldImageSizeY)) {
			appMediator.showWarningDialog(menuName, "縦の整数が正しくありません");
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
