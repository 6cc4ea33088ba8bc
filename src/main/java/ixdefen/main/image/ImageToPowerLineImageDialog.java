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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 平面写真作成 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class ImageToPowerLineImageDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	/** 画像の入力フォルダ */
	private final JTextField jTextFieldOpenImage = new JTextField();
	private final JButton jButtonOpenImage = new JButton("選択...");
	private final JPanel jPanelOpenImage = new JPanel();
	private final JComboBox jComboBoxFileExtensionOpen = new JComboBox(new String[] { "png", "jpg", "tif", "bmp", "gif" });
	private final JPanel jPanelFileExtensionOpen = new JPanel();
	/** 径間（電線）のCSVファイル */
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	/** 画像の出力フォルダ */
	private final JTextField jTextFieldSaveImage = new JTextField();
	private final JButton jButtonSaveImage = new JButton("選択...");
	private final JPanel jPanelSaveImage = new JPanel();
	private final JComboBox jComboBoxFileExtensionSave = new JComboBox(new String[] { "png", "jpg", "tif", "bmp", "gif" });
	private final JPanel jPanelFileExtensionSave = new JPanel();
	/** CSV出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveCsv = new JTextField("");
	private final JPanel jPanelSaveCsv = new JPanel();
	/** シェープ出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveShp = new JTextField("");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	ImageToPowerLineImageDialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("ImageToPowerLineImageDialog");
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
		jPanelFileExtensionOpen.setBorder(new TitledBorder(null, "入力画像の拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileExtensionOpen);
		jComboBoxFileExtensionOpen.setSelectedIndex(1);
		jPanelFileExtensionOpen.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileExtensionOpen.add(jComboBoxFileExtensionOpen);
		jPanelOpenCsv.setBorder(new TitledBorder(null, "径間（電線）のCSVファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenCsv);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jButtonOpenCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelSaveImage.setBorder(new TitledBorder(null, "画像の出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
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
		jPanelFileExtensionSave.setBorder(new TitledBorder(null, "出力画像の拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileExtensionSave);
		jComboBoxFileExtensionSave.setSelectedIndex(0);
		jPanelFileExtensionSave.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileExtensionSave.add(jComboBoxFileExtensionSave);
		jPanelSaveCsv.setBorder(new TitledBorder(null, "CSV出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveShp.setBorder(new TitledBorder(null, "シェープ出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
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
		dialogInit.updateIni(jComboBoxFileExtensionOpen, "jComboBoxFileExtensionOpen", null, isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveImage, "jTextFieldSaveImage", isRead);
		dialogInit.updateIni(jComboBoxFileExtensionSave, "jComboBoxFileExtensionSave", null, isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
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

	/** 入力画像の拡張子 */
	String getFileExtensionOpen() {
		return (String) jComboBoxFileExtensionOpen.getSelectedItem();
	}

	/** 径間（電線）のCSVファイル */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/** 画像の出力フォルダ */
	String getSaveImage() {
		return jTextFieldSaveImage.getText();
	}

	/** 出力画像の拡張子 */
	String getFileExtensionSave() {
		return (String) jComboBoxFileExtensionSave.getSelectedItem();
	}

	/** CSV出力ファイル（空なら出力しない） */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/** シェープ出力ファイル（空なら出力しない） */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "画像の入力フォルダ", jTextFieldOpenImage)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "径間（電線）のCSVファイル", jTextFieldOpenCsv)) {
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
