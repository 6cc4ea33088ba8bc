package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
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
 * 点の移動量算出 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class ImageCalcMoveDotDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	/** 画像の入力フォルダ */
	private final JTextField jTextFieldOpenImage = new JTextField();
	private final JButton jButtonOpenImage = new JButton("選択...");
	private final JPanel jPanelOpenImage = new JPanel();
	private final JComboBox jComboBoxFileExtension = new JComboBox(new String[] { "bmp", "jpg", "png", "tif", "gif" });
	private final JPanel jPanelFileExtension = new JPanel();
	/** 最初の画像の点 X（画素） */
	private final JTextField jTextFieldPointX = new JTextField("100");
	private final JPanel jPanelPointX = new JPanel();
	/** 最初の画像の点 Y（画素） */
	private final JTextField jTextFieldPointY = new JTextField("100");
	private final JPanel jPanelPointY = new JPanel();
	/** 比べる正方形の半分の大きさ（画素） */
	private final JTextField jTextFieldTemplateHalf = new JTextField("10");
	private final JPanel jPanelTemplateHalf = new JPanel();
	/** 探す範囲（±画素） */
	private final JTextField jTextFieldSearchRange = new JTextField("20");
	private final JPanel jPanelSearchRange = new JPanel();
	/** 移動量のCSV出力ファイル */
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	ImageCalcMoveDotDialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("ImageCalcMoveDotDialog");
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
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));

		jPanelOpenImage.setBorder(new TitledBorder(null, "画像の入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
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
		jPanelPointX.setBorder(new TitledBorder(null, "最初の画像の点 X（画素）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPointX);
		jPanelPointX.setLayout(new BorderLayout(0, 0));
		jPanelPointX.add(jTextFieldPointX, BorderLayout.CENTER);
		jPanelPointY.setBorder(new TitledBorder(null, "最初の画像の点 Y（画素）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPointY);
		jPanelPointY.setLayout(new BorderLayout(0, 0));
		jPanelPointY.add(jTextFieldPointY, BorderLayout.CENTER);
		jPanelTemplateHalf.setBorder(new TitledBorder(null, "比べる正方形の半分の大きさ（画素）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelTemplateHalf);
		jPanelTemplateHalf.setLayout(new BorderLayout(0, 0));
		jPanelTemplateHalf.add(jTextFieldTemplateHalf, BorderLayout.CENTER);
		jPanelSearchRange.setBorder(new TitledBorder(null, "探す範囲（±画素）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSearchRange);
		jPanelSearchRange.setLayout(new BorderLayout(0, 0));
		jPanelSearchRange.add(jTextFieldSearchRange, BorderLayout.CENTER);
		jPanelSaveCsv.setBorder(new TitledBorder(null, "移動量のCSV出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jButtonSaveCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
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
		dialogInit.updateIni(jTextFieldPointX, "jTextFieldPointX", isRead);
		dialogInit.updateIni(jTextFieldPointY, "jTextFieldPointY", isRead);
		dialogInit.updateIni(jTextFieldTemplateHalf, "jTextFieldTemplateHalf", isRead);
		dialogInit.updateIni(jTextFieldSearchRange, "jTextFieldSearchRange", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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

	/** 画像の入力フォルダ */
	String getOpenImage() {
		return jTextFieldOpenImage.getText();
	}

	/** 画像ファイルの拡張子 */
	String getFileExtension() {
		return (String) jComboBoxFileExtension.getSelectedItem();
	}

	/** 最初の画像の点 X（画素） */
	int getPointX() {
		return StringUtil.parseInt(jTextFieldPointX.getText().trim());
	}

	/** 最初の画像の点 Y（画素） */
	int getPointY() {
		return StringUtil.parseInt(jTextFieldPointY.getText().trim());
	}

	/** 比べる正方形の半分の大きさ（画素） */
	int getTemplateHalf() {
		return StringUtil.parseInt(jTextFieldTemplateHalf.getText().trim());
	}

	/** 探す範囲（±画素） */
	int getSearchRange() {
		return StringUtil.parseInt(jTextFieldSearchRange.getText().trim());
	}

	/** 移動量のCSV出力ファイル */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "画像の入力フォルダ", jTextFieldOpenImage)) {
			return false;
		}
		if (!checkNumber("最初の画像の点 X（画素）", jTextFieldPointX)) {
			return false;
		}
		if (!checkNumber("最初の画像の点 Y（画素）", jTextFieldPointY)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "比べる正方形の半分の大きさ（画素）", jTextFieldTemplateHalf)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "探す範囲（±画素）", jTextFieldSearchRange)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "移動量のCSV出力ファイル", jTextFieldSaveCsv)) {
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
