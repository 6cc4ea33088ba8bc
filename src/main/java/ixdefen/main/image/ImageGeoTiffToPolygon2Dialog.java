package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import ixdefen.swing.SwingUtil;

/**
 * TIFF(画像)からポリゴン作成(ALOS)2 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class ImageGeoTiffToPolygon2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private AppMediator appMediator;
	private boolean isOK;

	/** 過去のTIFF(画像)の入力フォルダ */
	private final JTextField jTextFieldOpenTifPast = new JTextField();
	private final JButton jButtonOpenTifPast = new JButton("選択...");
	private final JPanel jPanelOpenTifPast = new JPanel();
	/** 現在のTIFF(画像)の入力フォルダ */
	private final JTextField jTextFieldOpenTifPresent = new JTextField();
	private final JButton jButtonOpenTifPresent = new JButton("選択...");
	private final JPanel jPanelOpenTifPresent = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JCheckBox jCheckBoxRemoveAlone = new JCheckBox("単独のドットは除く");
	/** 過去のPNG出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSavePngPast = new JTextField("");
	private final JPanel jPanelSavePngPast = new JPanel();
	/** 現在のPNG出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSavePngPresent = new JTextField("");
	private final JPanel jPanelSavePngPresent = new JPanel();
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

	ImageGeoTiffToPolygon2Dialog(String menuName, AppMediator appMediator) {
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
				DialogHelp.processHelp("ImageGeoTiffToPolygon2Dialog");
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

		jPanelOpenTifPast.setBorder(new TitledBorder(null, "過去のTIFF(画像)の入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTifPast);
		jPanelOpenTifPast.setLayout(new BorderLayout(0, 0));
		jButtonOpenTifPast.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTifPast, appMediator.getLandFrame());
			}
		});
		jPanelOpenTifPast.add(jTextFieldOpenTifPast, BorderLayout.CENTER);
		jPanelOpenTifPast.add(jButtonOpenTifPast, BorderLayout.EAST);
		jPanelOpenTifPresent.setBorder(new TitledBorder(null, "現在のTIFF(画像)の入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTifPresent);
		jPanelOpenTifPresent.setLayout(new BorderLayout(0, 0));
		jButtonOpenTifPresent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTifPresent, appMediator.getLandFrame());
			}
		});
		jPanelOpenTifPresent.add(jTextFieldOpenTifPresent, BorderLayout.CENTER);
		jPanelOpenTifPresent.add(jButtonOpenTifPresent, BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jCheckBoxRemoveAlone);
		jCheckBoxRemoveAlone.setSelected(true);
		jPanelSavePngPast.setBorder(new TitledBorder(null, "過去のPNG出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePngPast);
		jPanelSavePngPast.setLayout(new BorderLayout(0, 0));
		jPanelSavePngPast.add(jTextFieldSavePngPast, BorderLayout.CENTER);
		jPanelSavePngPresent.setBorder(new TitledBorder(null, "現在のPNG出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePngPresent);
		jPanelSavePngPresent.setLayout(new BorderLayout(0, 0));
		jPanelSavePngPresent.add(jTextFieldSavePngPresent, BorderLayout.CENTER);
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
		dialogInit.updateIni(jTextFieldOpenTifPast, "jTextFieldOpenTifPast", isRead);
		dialogInit.updateIni(jTextFieldOpenTifPresent, "jTextFieldOpenTifPresent", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxRemoveAlone, "jCheckBoxRemoveAlone", isRead);
		dialogInit.updateIni(jTextFieldSavePngPast, "jTextFieldSavePngPast", isRead);
		dialogInit.updateIni(jTextFieldSavePngPresent, "jTextFieldSavePngPresent", isRead);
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

	/** 過去のTIFF(画像)の入力フォルダ */
	String getOpenTifPast() {
		return jTextFieldOpenTifPast.getText();
	}

	/** 現在のTIFF(画像)の入力フォルダ */
	String getOpenTifPresent() {
		return jTextFieldOpenTifPresent.getText();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** 単独のドットは除く */
	boolean isRemoveAlone() {
		return jCheckBoxRemoveAlone.isSelected();
	}

	/** 過去のPNG出力フォルダ（空なら出力しない） */
	String getSavePngPast() {
		return jTextFieldSavePngPast.getText();
	}

	/** 現在のPNG出力フォルダ（空なら出力しない） */
	String getSavePngPresent() {
		return jTextFieldSavePngPresent.getText();
	}

	/** シェープ出力フォルダ（空なら出力しない） */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "過去のTIFF(画像)の入力フォルダ", jTextFieldOpenTifPast)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "現在のTIFF(画像)の入力フォルダ", jTextFieldOpenTifPresent)) {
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
