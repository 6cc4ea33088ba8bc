package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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

/**
 * TIFF(画像)からポリゴン作成(ALOS) のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class ImageGeoTiffToPolygon0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private AppMediator appMediator;
	private boolean isOK;

	/** TIFF(画像、ALOS土地被覆)の入力フォルダ */
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JCheckBox jCheckBoxTargetGroup00 = new JCheckBox("落葉広葉樹、落葉針葉樹、常緑広葉樹、常緑針葉樹、竹林");
	private final JCheckBox jCheckBoxTargetGroup01 = new JCheckBox("人工構造物、水田、畑、草地、裸地、ソーラーパネル");
	/** PNG出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSavePng = new JTextField("");
	private final JPanel jPanelSavePng = new JPanel();
	/** シェープ出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveShp = new JTextField("");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	ImageGeoTiffToPolygon0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, null);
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
				DialogHelp.processHelp("ImageGeoTiffToPolygon0Dialog");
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
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));

		jPanelOpenTif.setBorder(new TitledBorder(null, "TIFF(画像、ALOS土地被覆)の入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTif);
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jButtonOpenTif.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, appMediator.getLandFrame());
			}
		});
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jPanelCenter.add(jCheckBoxTargetGroup00);
		jCheckBoxTargetGroup00.setSelected(true);
		jPanelCenter.add(jCheckBoxTargetGroup01);
		jPanelSavePng.setBorder(new TitledBorder(null, "PNG出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePng);
		jPanelSavePng.setLayout(new BorderLayout(0, 0));
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
		jPanelSaveShp.setBorder(new TitledBorder(null, "シェープ出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する */
	void updateIni(boolean isRead, File fileIni) {
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jCheckBoxTargetGroup00, "jCheckBoxTargetGroup00", isRead);
		dialogInit.updateIni(jCheckBoxTargetGroup01, "jCheckBoxTargetGroup01", isRead);
		dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isRead);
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

	/** TIFF(画像、ALOS土地被覆)の入力フォルダ */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/** 落葉広葉樹、落葉針葉樹、常緑広葉樹、常緑針葉樹、竹林 */
	boolean isTargetGroup00() {
		return jCheckBoxTargetGroup00.isSelected();
	}

	/** 人工構造物、水田、畑、草地、裸地、ソーラーパネル */
	boolean isTargetGroup01() {
		return jCheckBoxTargetGroup01.isSelected();
	}

	/** PNG出力フォルダ（空なら出力しない） */
	String getSavePng() {
		return jTextFieldSavePng.getText();
	}

	/** シェープ出力フォルダ（空なら出力しない） */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "TIFF(画像、ALOS土地被覆)の入力フォルダ", jTextFieldOpenTif)) {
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
