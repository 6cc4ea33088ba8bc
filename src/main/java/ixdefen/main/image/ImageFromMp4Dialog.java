package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
 * MP4,MTSを画像ファイルに変換 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class ImageFromMp4Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	/** 動画(MP4, MTS)の入力ファイル */
	private final JTextField jTextFieldOpenMp4 = new JTextField();
	private final JButton jButtonOpenMp4 = new JButton("選択...");
	private final JPanel jPanelOpenMp4 = new JPanel();
	/** 動画から画像を取得する間隔（フレーム数） */
	private final JTextField jTextFieldSamplingPitch = new JTextField("30");
	private final JPanel jPanelSamplingPitch = new JPanel();
	/** JPEG出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveJpg = new JTextField("");
	private final JPanel jPanelSaveJpg = new JPanel();
	/** PNG出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSavePng = new JTextField("");
	private final JPanel jPanelSavePng = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	ImageFromMp4Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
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
				DialogHelp.processHelp("ImageFromMp4Dialog");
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

		jPanelOpenMp4.setBorder(new TitledBorder(null, "動画(MP4, MTS)の入力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenMp4);
		jPanelOpenMp4.setLayout(new BorderLayout(0, 0));
		jButtonOpenMp4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenMp4, appMediator.getLandFrame());
			}
		});
		jPanelOpenMp4.add(jTextFieldOpenMp4, BorderLayout.CENTER);
		jPanelOpenMp4.add(jButtonOpenMp4, BorderLayout.EAST);
		jPanelSamplingPitch.setBorder(new TitledBorder(null, "動画から画像を取得する間隔（フレーム数）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSamplingPitch);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jPanelSaveJpg.setBorder(new TitledBorder(null, "JPEG出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveJpg);
		jPanelSaveJpg.setLayout(new BorderLayout(0, 0));
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jPanelSavePng.setBorder(new TitledBorder(null, "PNG出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePng);
		jPanelSavePng.setLayout(new BorderLayout(0, 0));
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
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
		dialogInit.updateIni(jTextFieldOpenMp4, "jTextFieldOpenMp4", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isRead);
		dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isRead);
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

	/** 動画(MP4, MTS)の入力ファイル */
	String getOpenMp4() {
		return jTextFieldOpenMp4.getText();
	}

	/** 動画から画像を取得する間隔（フレーム数） */
	int getSamplingPitch() {
		return StringUtil.parseInt(jTextFieldSamplingPitch.getText().trim());
	}

	/** JPEG出力フォルダ（空なら出力しない） */
	String getSaveJpg() {
		return jTextFieldSaveJpg.getText();
	}

	/** PNG出力フォルダ（空なら出力しない） */
	String getSavePng() {
		return jTextFieldSavePng.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "動画(MP4, MTS)の入力ファイル", jTextFieldOpenMp4)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "動画から画像を取得する間隔（フレーム数）", jTextFieldSamplingPitch)) {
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
