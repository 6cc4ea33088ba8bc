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
 * 写真Exifから変換 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class ImageExifToShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private AppMediator appMediator;
	private boolean isOK;

	/** 写真(jpg, tif)の入力フォルダ */
	private final JTextField jTextFieldFolderOpenJpg = new JTextField();
	private final JButton jButtonFolderOpenJpg = new JButton("選択...");
	private final JPanel jPanelFolderOpenJpg = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** シェープ出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveShp = new JTextField("");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JCheckBox jCheckBoxShpFormat2D = new JCheckBox("シェープを2Dで出力する");
	/** CSV出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveCsv = new JTextField("");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JComboBox jComboBoxCsvFormatIndex = new JComboBox(new String[] { "緯度経度（度）", "平面直角座標" });
	private final JPanel jPanelCsvFormatIndex = new JPanel();
	/** SIM出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveSim = new JTextField("");
	private final JPanel jPanelSaveSim = new JPanel();
	/** KML出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveKml = new JTextField("");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	ImageExifToShp1Dialog(String menuName, AppMediator appMediator) {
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
				DialogHelp.processHelp("ImageExifToShp1Dialog");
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

		jPanelFolderOpenJpg.setBorder(new TitledBorder(null, "写真(jpg, tif)の入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFolderOpenJpg);
		jPanelFolderOpenJpg.setLayout(new BorderLayout(0, 0));
		jButtonFolderOpenJpg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldFolderOpenJpg, appMediator.getLandFrame());
			}
		});
		jPanelFolderOpenJpg.add(jTextFieldFolderOpenJpg, BorderLayout.CENTER);
		jPanelFolderOpenJpg.add(jButtonFolderOpenJpg, BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSaveShp.setBorder(new TitledBorder(null, "シェープ出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxShpFormat2D);
		jPanelSaveCsv.setBorder(new TitledBorder(null, "CSV出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelCsvFormatIndex.setBorder(new TitledBorder(null, "CSVの座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCsvFormatIndex);
		jComboBoxCsvFormatIndex.setSelectedIndex(0);
		jPanelCsvFormatIndex.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCsvFormatIndex.add(jComboBoxCsvFormatIndex);
		jPanelSaveSim.setBorder(new TitledBorder(null, "SIM出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveSim);
		jPanelSaveSim.setLayout(new BorderLayout(0, 0));
		jPanelSaveSim.add(jTextFieldSaveSim, BorderLayout.CENTER);
		jPanelSaveKml.setBorder(new TitledBorder(null, "KML出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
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
		dialogInit.updateIni(jTextFieldFolderOpenJpg, "jTextFieldFolderOpenJpg", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jCheckBoxShpFormat2D, "jCheckBoxShpFormat2D", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jComboBoxCsvFormatIndex, "jComboBoxCsvFormatIndex", null, isRead);
		dialogInit.updateIni(jTextFieldSaveSim, "jTextFieldSaveSim", isRead);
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

	/** 写真(jpg, tif)の入力フォルダ */
	String getFolderOpenJpg() {
		return jTextFieldFolderOpenJpg.getText();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** シェープ出力ファイル（空なら出力しない） */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/** シェープを2Dで出力する */
	boolean isShpFormat2D() {
		return jCheckBoxShpFormat2D.isSelected();
	}

	/** CSV出力ファイル（空なら出力しない） */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/** CSVの座標（選択の番号） */
	int getCsvFormatIndex() {
		return jComboBoxCsvFormatIndex.getSelectedIndex();
	}

	/** SIM出力ファイル（空なら出力しない） */
	String getSaveSim() {
		return jTextFieldSaveSim.getText();
	}

	/** KML出力ファイル（空なら出力しない） */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "写真(jpg, tif)の入力フォルダ", jTextFieldFolderOpenJpg)) {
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
