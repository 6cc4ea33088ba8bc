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
import javax.swing.JOptionPane;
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
 * 複数の画像を1ファイルへ のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class ImageToOneFile0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	/** 画像の入力フォルダ（ワールドファイル付き） */
	private final JTextField jTextFieldOpenImage = new JTextField();
	private final JButton jButtonOpenImage = new JButton("選択...");
	private final JPanel jPanelOpenImage = new JPanel();
	private final JComboBox jComboBoxFileExtension = new JComboBox(new String[] { "png", "jpg", "tif", "bmp", "gif" });
	private final JPanel jPanelFileExtension = new JPanel();
	private final JPanel jPanelGroupAreaWhole = new JPanel();
	private final ButtonGroup buttonGroupAreaWhole = new ButtonGroup();
	private final JRadioButton jRadioButtonAreaWhole = new JRadioButton("全体");
	private final JRadioButton jRadioButtonAreaRectangle = new JRadioButton("矩形");
	/** 矩形 最小X */
	private final JTextField jTextFieldRectangMinX = new JTextField("0.0");
	private final JPanel jPanelRectangMinX = new JPanel();
	/** 矩形 最小Y */
	private final JTextField jTextFieldRectangMinY = new JTextField("0.0");
	private final JPanel jPanelRectangMinY = new JPanel();
	/** 矩形 最大X */
	private final JTextField jTextFieldRectangMaxX = new JTextField("0.0");
	private final JPanel jPanelRectangMaxX = new JPanel();
	/** 矩形 最大Y */
	private final JTextField jTextFieldRectangMaxY = new JTextField("0.0");
	private final JPanel jPanelRectangMaxY = new JPanel();
	/** 画像の出力ファイル */
	private final JTextField jTextFieldSaveImage = new JTextField();
	private final JButton jButtonSaveImage = new JButton("選択...");
	private final JPanel jPanelSaveImage = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	ImageToOneFile0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("ImageToOneFile0Dialog");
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

		jPanelOpenImage.setBorder(new TitledBorder(null, "画像の入力フォルダ（ワールドファイル付き）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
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
		jPanelFileExtension.setBorder(new TitledBorder(null, "入力ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileExtension);
		jComboBoxFileExtension.setSelectedIndex(0);
		jPanelFileExtension.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileExtension.add(jComboBoxFileExtension);
		jPanelGroupAreaWhole.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGroupAreaWhole);
		jPanelGroupAreaWhole.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupAreaWhole.add(jRadioButtonAreaWhole);
		jPanelGroupAreaWhole.add(jRadioButtonAreaWhole);
		jRadioButtonAreaWhole.setSelected(true);
		buttonGroupAreaWhole.add(jRadioButtonAreaRectangle);
		jPanelGroupAreaWhole.add(jRadioButtonAreaRectangle);
		jPanelRectangMinX.setBorder(new TitledBorder(null, "矩形 最小X", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelRectangMinX);
		jPanelRectangMinX.setLayout(new BorderLayout(0, 0));
		jPanelRectangMinX.add(jTextFieldRectangMinX, BorderLayout.CENTER);
		jPanelRectangMinY.setBorder(new TitledBorder(null, "矩形 最小Y", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelRectangMinY);
		jPanelRectangMinY.setLayout(new BorderLayout(0, 0));
		jPanelRectangMinY.add(jTextFieldRectangMinY, BorderLayout.CENTER);
		jPanelRectangMaxX.setBorder(new TitledBorder(null, "矩形 最大X", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelRectangMaxX);
		jPanelRectangMaxX.setLayout(new BorderLayout(0, 0));
		jPanelRectangMaxX.add(jTextFieldRectangMaxX, BorderLayout.CENTER);
		jPanelRectangMaxY.setBorder(new TitledBorder(null, "矩形 最大Y", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelRectangMaxY);
		jPanelRectangMaxY.setLayout(new BorderLayout(0, 0));
		jPanelRectangMaxY.add(jTextFieldRectangMaxY, BorderLayout.CENTER);
		jPanelSaveImage.setBorder(new TitledBorder(null, "画像の出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveImage);
		jPanelSaveImage.setLayout(new BorderLayout(0, 0));
		jButtonSaveImage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveImage, appMediator.getLandFrame());
			}
		});
		jPanelSaveImage.add(jTextFieldSaveImage, BorderLayout.CENTER);
		jPanelSaveImage.add(jButtonSaveImage, BorderLayout.EAST);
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
		dialogInit.updateIni(jRadioButtonAreaWhole, "jRadioButtonAreaWhole", isRead);
		dialogInit.updateIni(jRadioButtonAreaRectangle, "jRadioButtonAreaRectangle", isRead);
		dialogInit.updateIni(jTextFieldRectangMinX, "jTextFieldRectangMinX", isRead);
		dialogInit.updateIni(jTextFieldRectangMinY, "jTextFieldRectangMinY", isRead);
		dialogInit.updateIni(jTextFieldRectangMaxX, "jTextFieldRectangMaxX", isRead);
		dialogInit.updateIni(jTextFieldRectangMaxY, "jTextFieldRectangMaxY", isRead);
		dialogInit.updateIni(jTextFieldSaveImage, "jTextFieldSaveImage", isRead);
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

	/** 画像の入力フォルダ（ワールドファイル付き） */
	String getOpenImage() {
		return jTextFieldOpenImage.getText();
	}

	/** 入力ファイルの拡張子 */
	String getFileExtension() {
		return (String) jComboBoxFileExtension.getSelectedItem();
	}

	/** 全体 */
	boolean isAreaWhole() {
		return jRadioButtonAreaWhole.isSelected();
	}

	/** 矩形 */
	boolean isAreaRectangle() {
		return jRadioButtonAreaRectangle.isSelected();
	}

	/** 矩形 最小X */
	double getRectangMinX() {
		return StringUtil.parseDouble(jTextFieldRectangMinX.getText().trim());
	}

	/** 矩形 最小Y */
	double getRectangMinY() {
		return StringUtil.parseDouble(jTextFieldRectangMinY.getText().trim());
	}

	/** 矩形 最大X */
	double getRectangMaxX() {
		return StringUtil.parseDouble(jTextFieldRectangMaxX.getText().trim());
	}

	/** 矩形 最大Y */
	double getRectangMaxY() {
		return StringUtil.parseDouble(jTextFieldRectangMaxY.getText().trim());
	}

	/** 画像の出力ファイル */
	String getSaveImage() {
		return jTextFieldSaveImage.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "画像の入力フォルダ（ワールドファイル付き）", jTextFieldOpenImage)) {
			return false;
		}
		if (!checkNumber("矩形 最小X", jTextFieldRectangMinX)) {
			return false;
		}
		if (!checkNumber("矩形 最小Y", jTextFieldRectangMinY)) {
			return false;
		}
		if (!checkNumber("矩形 最大X", jTextFieldRectangMaxX)) {
			return false;
		}
		if (!checkNumber("矩形 最大Y", jTextFieldRectangMaxY)) {
			return false;
		}
		return true;
	}

	/** 数値か */
	private boolean checkNumber(String itemName, JTextField jTextField) {
		try {
			Double.parseDouble(jTextField.getText().trim());
			return true;
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, itemName + "が数値ではありません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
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
