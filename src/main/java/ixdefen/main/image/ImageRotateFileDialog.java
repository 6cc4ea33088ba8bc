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

/**
 * 画像を回転したファイルに変換 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class ImageRotateFileDialog extends JDialog {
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
	private final JPanel jPanelGroupRotate090 = new JPanel();
	private final ButtonGroup buttonGroupRotate090 = new ButtonGroup();
	private final JRadioButton jRadioButtonRotate090 = new JRadioButton("90度");
	private final JRadioButton jRadioButtonRotate180 = new JRadioButton("180度");
	private final JRadioButton jRadioButtonRotate270 = new JRadioButton("270度");
	/** 画像の出力フォルダ */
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

	ImageRotateFileDialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("ImageRotateFileDialog");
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
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));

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
		jPanelGroupRotate090.setBorder(new TitledBorder(null, "回転（時計回り）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGroupRotate090);
		jPanelGroupRotate090.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupRotate090.add(jRadioButtonRotate090);
		jPanelGroupRotate090.add(jRadioButtonRotate090);
		jRadioButtonRotate090.setSelected(true);
		buttonGroupRotate090.add(jRadioButtonRotate180);
		jPanelGroupRotate090.add(jRadioButtonRotate180);
		buttonGroupRotate090.add(jRadioButtonRotate270);
		jPanelGroupRotate090.add(jRadioButtonRotate270);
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
		dialogInit.updateIni(jRadioButtonRotate090, "jRadioButtonRotate090", isRead);
		dialogInit.updateIni(jRadioButtonRotate180, "jRadioButtonRotate180", isRead);
		dialogInit.updateIni(jRadioButtonRotate270, "jRadioButtonRotate270", isRead);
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

	/** 画像の入力フォルダ */
	String getOpenImage() {
		return jTextFieldOpenImage.getText();
	}

	/** 画像ファイルの拡張子 */
	String getFileExtension() {
		return (String) jComboBoxFileExtension.getSelectedItem();
	}

	/** 90度 */
	boolean isRotate090() {
		return jRadioButtonRotate090.isSelected();
	}

	/** 180度 */
	boolean isRotate180() {
		return jRadioButtonRotate180.isSelected();
	}

	/** 270度 */
	boolean isRotate270() {
		return jRadioButtonRotate270.isSelected();
	}

	/** 画像の出力フォルダ */
	String getSaveImage() {
		return jTextFieldSaveImage.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "画像の入力フォルダ", jTextFieldOpenImage)) {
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
