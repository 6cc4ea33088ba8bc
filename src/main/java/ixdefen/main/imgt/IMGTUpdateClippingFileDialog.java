package ixdefen.main.imgt;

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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 単品、クリッピングパラメータファイル一括更新 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class IMGTUpdateClippingFileDialog extends JDialog {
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
	/** 中心X（画素） */
	private final JTextField jTextFieldCenterX = new JTextField("500");
	private final JPanel jPanelCenterX = new JPanel();
	/** 中心Y（画素） */
	private final JTextField jTextFieldCenterY = new JTextField("500");
	private final JPanel jPanelCenterY = new JPanel();
	/** スケール */
	private final JTextField jTextFieldScale = new JTextField("1.0");
	private final JPanel jPanelScale = new JPanel();
	/** 回転角（度） */
	private final JTextField jTextFieldRotateAngle = new JTextField("0.0");
	private final JPanel jPanelRotateAngle = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	IMGTUpdateClippingFileDialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("IMGTUpdateClippingFileDialog");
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
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));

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
		jPanelCenterX.setBorder(new TitledBorder(null, "中心X（画素）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCenterX);
		jPanelCenterX.setLayout(new BorderLayout(0, 0));
		jPanelCenterX.add(jTextFieldCenterX, BorderLayout.CENTER);
		jPanelCenterY.setBorder(new TitledBorder(null, "中心Y（画素）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCenterY);
		jPanelCenterY.setLayout(new BorderLayout(0, 0));
		jPanelCenterY.add(jTextFieldCenterY, BorderLayout.CENTER);
		jPanelScale.setBorder(new TitledBorder(null, "スケール", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelScale);
		jPanelScale.setLayout(new BorderLayout(0, 0));
		jPanelScale.add(jTextFieldScale, BorderLayout.CENTER);
		jPanelRotateAngle.setBorder(new TitledBorder(null, "回転角（度）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelRotateAngle);
		jPanelRotateAngle.setLayout(new BorderLayout(0, 0));
		jPanelRotateAngle.add(jTextFieldRotateAngle, BorderLayout.CENTER);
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
		dialogInit.updateIni(jTextFieldCenterX, "jTextFieldCenterX", isRead);
		dialogInit.updateIni(jTextFieldCenterY, "jTextFieldCenterY", isRead);
		dialogInit.updateIni(jTextFieldScale, "jTextFieldScale", isRead);
		dialogInit.updateIni(jTextFieldRotateAngle, "jTextFieldRotateAngle", isRead);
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

	/** 中心X（画素） */
	int getCenterX() {
		return StringUtil.parseInt(jTextFieldCenterX.getText().trim());
	}

	/** 中心Y（画素） */
	int getCenterY() {
		return StringUtil.parseInt(jTextFieldCenterY.getText().trim());
	}

	/** スケール */
	double getScale() {
		return StringUtil.parseDouble(jTextFieldScale.getText().trim());
	}

	/** 回転角（度） */
	double getRotateAngle() {
		return StringUtil.parseDouble(jTextFieldRotateAngle.getText().trim());
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "画像の入力フォルダ", jTextFieldOpenImage)) {
			return false;
		}
		if (!checkInteger("中心X（画素）", jTextFieldCenterX)) {
			return false;
		}
		if (!checkInteger("中心Y（画素）", jTextFieldCenterY)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "スケール", jTextFieldScale)) {
			return false;
		}
		if (!checkNumber("回転角（度）", jTextFieldRotateAngle)) {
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

	/** 整数か */
	private boolean checkInteger(String itemName, JTextField jTextField) {
		try {
			Integer.parseInt(jTextField.getText().trim());
			return true;
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, itemName + "が整数ではありません", menuName, JOptionPane.WARNING_MESSAGE);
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
