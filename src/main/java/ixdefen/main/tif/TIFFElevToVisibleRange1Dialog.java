package ixdefen.main.tif;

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
 * TIFF(標高)から可視範囲1 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class TIFFElevToVisibleRange1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private AppMediator appMediator;
	private boolean isOK;

	/** TIFF(標高)の入力フォルダ */
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** サンプリングピッチ（点） */
	private final JTextField jTextFieldSamplingPitch = new JTextField("1");
	private final JPanel jPanelSamplingPitch = new JPanel();
	/** 視点 X */
	private final JTextField jTextFieldEyePointX = new JTextField("0.0");
	private final JPanel jPanelEyePointX = new JPanel();
	/** 視点 Y */
	private final JTextField jTextFieldEyePointY = new JTextField("0.0");
	private final JPanel jPanelEyePointY = new JPanel();
	/** 視点 Z（標高） */
	private final JTextField jTextFieldEyePointZ = new JTextField("0.0");
	private final JPanel jPanelEyePointZ = new JPanel();
	/** 視点の地形からの高さ（メートル） */
	private final JTextField jTextFieldEyePointOffsetZ = new JTextField("1.5");
	private final JPanel jPanelEyePointOffsetZ = new JPanel();
	private final JCheckBox jCheckBoxRadiusCircle2D = new JCheckBox("視点を中心とした半径内のポイントを参照");
	/** 半径（メートル） */
	private final JTextField jTextFieldRadiusCercle2D = new JTextField("1000");
	private final JPanel jPanelRadiusCercle2D = new JPanel();
	/** 可視範囲のTIN(.txt)出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveTinTxt = new JTextField("");
	private final JPanel jPanelSaveTinTxt = new JPanel();
	/** 可視範囲のシェープ出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveShp = new JTextField("");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JCheckBox jCheckBoxShp2D = new JCheckBox("シェープを2Dで出力する");
	/** 可視範囲のDXF出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveDxf = new JTextField("");
	private final JPanel jPanelSaveDxf = new JPanel();
	/** DXFの色番号 */
	private final JTextField jTextFieldDxfColorNumber = new JTextField("1");
	private final JPanel jPanelDxfColorNumber = new JPanel();
	/** 可視範囲のKML出力ファイル（空なら出力しない） */
	private final JTextField jTextFieldSaveKml = new JTextField("");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	TIFFElevToVisibleRange1Dialog(String menuName, AppMediator appMediator) {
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
				DialogHelp.processHelp("TIFFElevToVisibleRange1Dialog");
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
		jPanelCenter.setLayout(new GridLayout(15, 1, 0, 0));

		jPanelOpenTif.setBorder(new TitledBorder(null, "TIFF(標高)の入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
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
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSamplingPitch.setBorder(new TitledBorder(null, "サンプリングピッチ（点）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSamplingPitch);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jPanelEyePointX.setBorder(new TitledBorder(null, "視点 X", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelEyePointX);
		jPanelEyePointX.setLayout(new BorderLayout(0, 0));
		jPanelEyePointX.add(jTextFieldEyePointX, BorderLayout.CENTER);
		jPanelEyePointY.setBorder(new TitledBorder(null, "視点 Y", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelEyePointY);
		jPanelEyePointY.setLayout(new BorderLayout(0, 0));
		jPanelEyePointY.add(jTextFieldEyePointY, BorderLayout.CENTER);
		jPanelEyePointZ.setBorder(new TitledBorder(null, "視点 Z（標高）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelEyePointZ);
		jPanelEyePointZ.setLayout(new BorderLayout(0, 0));
		jPanelEyePointZ.add(jTextFieldEyePointZ, BorderLayout.CENTER);
		jPanelEyePointOffsetZ.setBorder(new TitledBorder(null, "視点の地形からの高さ（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelEyePointOffsetZ);
		jPanelEyePointOffsetZ.setLayout(new BorderLayout(0, 0));
		jPanelEyePointOffsetZ.add(jTextFieldEyePointOffsetZ, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxRadiusCircle2D);
		jPanelRadiusCercle2D.setBorder(new TitledBorder(null, "半径（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelRadiusCercle2D);
		jPanelRadiusCercle2D.setLayout(new BorderLayout(0, 0));
		jPanelRadiusCercle2D.add(jTextFieldRadiusCercle2D, BorderLayout.CENTER);
		jPanelSaveTinTxt.setBorder(new TitledBorder(null, "可視範囲のTIN(.txt)出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveTinTxt);
		jPanelSaveTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jPanelSaveShp.setBorder(new TitledBorder(null, "可視範囲のシェープ出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxShp2D);
		jPanelSaveDxf.setBorder(new TitledBorder(null, "可視範囲のDXF出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelDxfColorNumber.setBorder(new TitledBorder(null, "DXFの色番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelDxfColorNumber);
		jPanelDxfColorNumber.setLayout(new BorderLayout(0, 0));
		jPanelDxfColorNumber.add(jTextFieldDxfColorNumber, BorderLayout.CENTER);
		jPanelSaveKml.setBorder(new TitledBorder(null, "可視範囲のKML出力ファイル（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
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
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldEyePointX, "jTextFieldEyePointX", isRead);
		dialogInit.updateIni(jTextFieldEyePointY, "jTextFieldEyePointY", isRead);
		dialogInit.updateIni(jTextFieldEyePointZ, "jTextFieldEyePointZ", isRead);
		dialogInit.updateIni(jTextFieldEyePointOffsetZ, "jTextFieldEyePointOffsetZ", isRead);
		dialogInit.updateIni(jCheckBoxRadiusCircle2D, "jCheckBoxRadiusCircle2D", isRead);
		dialogInit.updateIni(jTextFieldRadiusCercle2D, "jTextFieldRadiusCercle2D", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jCheckBoxShp2D, "jCheckBoxShp2D", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldDxfColorNumber, "jTextFieldDxfColorNumber", isRead);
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

	/** TIFF(標高)の入力フォルダ */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** サンプリングピッチ（点） */
	int getSamplingPitch() {
		return StringUtil.parseInt(jTextFieldSamplingPitch.getText().trim());
	}

	/** 視点 X */
	double getEyePointX() {
		return StringUtil.parseDouble(jTextFieldEyePointX.getText().trim());
	}

	/** 視点 Y */
	double getEyePointY() {
		return StringUtil.parseDouble(jTextFieldEyePointY.getText().trim());
	}

	/** 視点 Z（標高） */
	double getEyePointZ() {
		return StringUtil.parseDouble(jTextFieldEyePointZ.getText().trim());
	}

	/** 視点の地形からの高さ（メートル） */
	double getEyePointOffsetZ() {
		return StringUtil.parseDouble(jTextFieldEyePointOffsetZ.getText().trim());
	}

	/** 視点を中心とした半径内のポイントを参照 */
	boolean isRadiusCircle2D() {
		return jCheckBoxRadiusCircle2D.isSelected();
	}

	/** 半径（メートル） */
	double getRadiusCercle2D() {
		return StringUtil.parseDouble(jTextFieldRadiusCercle2D.getText().trim());
	}

	/** 可視範囲のTIN(.txt)出力ファイル（空なら出力しない） */
	String getSaveTinTxt() {
		return jTextFieldSaveTinTxt.getText();
	}

	/** 可視範囲のシェープ出力ファイル（空なら出力しない） */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/** シェープを2Dで出力する */
	boolean isShp2D() {
		return jCheckBoxShp2D.isSelected();
	}

	/** 可視範囲のDXF出力ファイル（空なら出力しない） */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/** DXFの色番号 */
	int getDxfColorNumber() {
		return StringUtil.parseInt(jTextFieldDxfColorNumber.getText().trim());
	}

	/** 可視範囲のKML出力ファイル（空なら出力しない） */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "TIFF(標高)の入力フォルダ", jTextFieldOpenTif)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "サンプリングピッチ（点）", jTextFieldSamplingPitch)) {
			return false;
		}
		if (!checkNumber("視点 X", jTextFieldEyePointX)) {
			return false;
		}
		if (!checkNumber("視点 Y", jTextFieldEyePointY)) {
			return false;
		}
		if (!checkNumber("視点 Z（標高）", jTextFieldEyePointZ)) {
			return false;
		}
		if (!checkNumber("視点の地形からの高さ（メートル）", jTextFieldEyePointOffsetZ)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "半径（メートル）", jTextFieldRadiusCercle2D)) {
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
