package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 画像ファイルを平面直角座標系から緯度経度へ のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class ImageTransformXyToBl0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	/** 画像（平面直角座標系、ワールドファイル付き）の入力フォルダ */
	private final JTextField jTextFieldOpenImage = new JTextField();
	private final JButton jButtonOpenImage = new JButton("選択...");
	private final JPanel jPanelOpenImage = new JPanel();
	private final JComboBox jComboBoxFileExtension = new JComboBox(new String[] { "png", "jpg", "tif", "bmp", "gif" });
	private final JPanel jPanelFileExtension = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelGroupProcessOneToOne = new JPanel();
	private final ButtonGroup buttonGroupProcessOneToOne = new ButtonGroup();
	private final JRadioButton jRadioButtonProcessOneToOne = new JRadioButton("１対１、入力のRGB値をそのままセット");
	private final JRadioButton jRadioButtonProcessManyToOne = new JRadioButton("多対１、入力のRGB値を重複の比率で合成");
	/** 保存する画像のサイズ 東西（ドット） */
	private final JTextField jTextFieldSaveImageSizeX = new JTextField("1000");
	private final JPanel jPanelSaveImageSizeX = new JPanel();
	/** 保存する画像のサイズ 南北（ドット） */
	private final JTextField jTextFieldSaveImageSizeY = new JTextField("1000");
	private final JPanel jPanelSaveImageSizeY = new JPanel();
	/** 画像（緯度経度30秒単位）の出力フォルダ */
	private final JTextField jTextFieldSaveImage = new JTextField();
	private final JButton jButtonSaveImage = new JButton("選択...");
	private final JPanel jPanelSaveImage = new JPanel();
	/** KML出力フォルダ */
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	ImageTransformXyToBl0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, fileIni);
	}

	private void jbInit() throws Exception {
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("ImageTransformXyToBl0Dialog");
			}
		});
		setModal(true);
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));

		jPanelOpenImage.setBorder(new TitledBorder(null, "画像（平面直角座標系、ワールドファイル付き）の入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenImage);
		jPanelOpenImage.setLayout(new BorderLayout(0, 0));
		jButtonOpenImage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenImage, appMediator.getLandFrame());
			}
		});
		jPanelOpenImage.add(jTextFieldOpenImage, BorderLayout.CENTER);
		jPanelOpenImage.add(jButtonOpenImage, BorderLayout.EAST);
		jPanelFileExtension.setBorder(new TitledBorder(null, "画像ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileExtension);
		jComboBoxFileExtension.setSelectedIndex(0);
		jPanelFileExtension.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileExtension.add(jComboBoxFileExtension);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelGroupProcessOneToOne.setBorder(new TitledBorder(null, "RGB値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGroupProcessOneToOne);
		jPanelGroupProcessOneToOne.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupProcessOneToOne.add(jRadioButtonProcessOneToOne);
		jPanelGroupProcessOneToOne.add(jRadioButtonProcessOneToOne);
		jRadioButtonProcessOneToOne.setSelected(true);
		buttonGroupProcessOneToOne.add(jRadioButtonProcessManyToOne);
		jPanelGroupProcessOneToOne.add(jRadioButtonProcessManyToOne);
		jPanelSaveImageSizeX.setBorder(new TitledBorder(null, "保存する画像のサイズ 東西（ドット）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveImageSizeX);
		jPanelSaveImageSizeX.setLayout(new BorderLayout(0, 0));
		jPanelSaveImageSizeX.add(jTextFieldSaveImageSizeX, BorderLayout.CENTER);
		jPanelSaveImageSizeY.setBorder(new TitledBorder(null, "保存する画像のサイズ 南北（ドット）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveImageSizeY);
		jPanelSaveImageSizeY.setLayout(new BorderLayout(0, 0));
		jPanelSaveImageSizeY.add(jTextFieldSaveImageSizeY, BorderLayout.CENTER);
		jPanelSaveImage.setBorder(new TitledBorder(null, "画像（緯度経度30秒単位）の出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveImage);
		jPanelSaveImage.setLayout(new BorderLayout(0, 0));
		jButtonSaveImage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveImage, appMediator.getLandFrame());
			}
		});
		jPanelSaveImage.add(jTextFieldSaveImage, BorderLayout.CENTER);
		jPanelSaveImage.add(jButtonSaveImage, BorderLayout.EAST);
		jPanelSaveKml.setBorder(new TitledBorder(null, "KML出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jButtonSaveKml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する */
	void updateIni(boolean isRead, File fileIni) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenImage, "jTextFieldOpenImage", isRead);
		dialogInit.updateIni(jComboBoxFileExtension, "jComboBoxFileExtension", null, isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonProcessOneToOne, "jRadioButtonProcessOneToOne", isRead);
		dialogInit.updateIni(jRadioButtonProcessManyToOne, "jRadioButtonProcessManyToOne", isRead);
		dialogInit.updateIni(jTextFieldSaveImageSizeX, "jTextFieldSaveImageSizeX", isRead);
		dialogInit.updateIni(jTextFieldSaveImageSizeY, "jTextFieldSaveImageSizeY", isRead);
		dialogInit.updateIni(jTextFieldSaveImage, "jTextFieldSaveImage", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		if (!isRead) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	void initialize() {
		updateEnabled();
		// 前の OK が残らないよう、閉じるボタンで閉じたときはキャンセルになる
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/** 画像（平面直角座標系、ワールドファイル付き）の入力フォルダ */
	String getOpenImage() {
		return jTextFieldOpenImage.getText();
	}

	/** 画像ファイルの拡張子 */
	String getFileExtension() {
		return (String) jComboBoxFileExtension.getSelectedItem();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** １対１、入力のRGB値をそのままセット */
	boolean isProcessOneToOne() {
		return jRadioButtonProcessOneToOne.isSelected();
	}

	/** 多対１、入力のRGB値を重複の比率で合成 */
	boolean isProcessManyToOne() {
		return jRadioButtonProcessManyToOne.isSelected();
	}

	/** 保存する画像のサイズ 東西（ドット） */
	int getSaveImageSizeX() {
		return StringUtil.parseInt(jTextFieldSaveImageSizeX.getText().trim());
	}

	/** 保存する画像のサイズ 南北（ドット） */
	int getSaveImageSizeY() {
		return StringUtil.parseInt(jTextFieldSaveImageSizeY.getText().trim());
	}

	/** 画像（緯度経度30秒単位）の出力フォルダ */
	String getSaveImage() {
		return jTextFieldSaveImage.getText();
	}

	/** KML出力フォルダ */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "画像（平面直角座標系、ワールドファイル付き）の入力フォルダ", jTextFieldOpenImage)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "保存する画像のサイズ 東西（ドット）", jTextFieldSaveImageSizeX)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "保存する画像のサイズ 南北（ドット）", jTextFieldSaveImageSizeY)) {
			return false;
		}
		return true;
	}

	/** 親の真ん中に置き、画面の外にはみ出さないようにする */
	void setLocationToCenter(JFrame frame) {
		SwingUtil.setLocationToCenter(this, frame);
	}

	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
