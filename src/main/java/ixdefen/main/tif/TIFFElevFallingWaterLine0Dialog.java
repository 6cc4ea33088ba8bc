package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIFF(標高)の勾配で落水線を分割 のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class TIFFElevFallingWaterLine0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private AppMediator appMediator;
	private boolean isOK;

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/** TIFF(標高)の入力（ファイルまたはフォルダ） */
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	/** 落水線のシェープ(ポリライン)の入力フォルダ */
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** サンプリングピッチ（メートル） */
	private final JTextField jTextFieldSamplingPitch = new JTextField("10");
	private final JPanel jPanelSamplingPitch = new JPanel();
	/** サンプリング点から上流への距離（メートル） */
	private final JTextField jTextFieldDistanceFromSaplingPoint = new JTextField("50");
	private final JPanel jPanelDistanceFromSaplingPoint = new JPanel();
	/** 勾配の範囲（最低の角度） */
	private final JTextField jTextFieldSlopeAngleMin = new JTextField("2");
	private final JPanel jPanelSlopeAngleMin = new JPanel();
	/** 勾配の範囲（最高の角度） */
	private final JTextField jTextFieldSlopeAngleMax = new JTextField("45");
	private final JPanel jPanelSlopeAngleMax = new JPanel();
	private final JCheckBox jCheckBoxFieldNameRecordNumber = new JCheckBox("追加のフィールド レコード番号");
	/** フィールド名 レコード番号 */
	private final JTextField jTextFieldFieldNameRecordNumber = new JTextField("REC_NO");
	private final JPanel jPanelFieldNameRecordNumber = new JPanel();
	private final JCheckBox jCheckBoxFieldNameSamplingNumber = new JCheckBox("追加のフィールド サンプリング番号");
	/** フィールド名 サンプリング番号 */
	private final JTextField jTextFieldFieldNameSamplingNumber = new JTextField("SMP_NO");
	private final JPanel jPanelFieldNameSamplingNumber = new JPanel();
	private final JCheckBox jCheckBoxFieldNameSlopeAngle = new JCheckBox("追加のフィールド 勾配");
	/** フィールド名 勾配 */
	private final JTextField jTextFieldFieldNameSlopeAngle = new JTextField("ANGLE");
	private final JPanel jPanelFieldNameSlopeAngle = new JPanel();
	private final JCheckBox jCheckBoxFieldNameLength2D = new JCheckBox("追加のフィールド 水平距離");
	/** フィールド名 水平距離 */
	private final JTextField jTextFieldFieldNameLength2D = new JTextField("LENGTH2D");
	private final JPanel jPanelFieldNameLength2D = new JPanel();
	private final JCheckBox jCheckBoxFieldNameDifferenceInElevation = new JCheckBox("追加のフィールド 標高差");
	/** フィールド名 標高差 */
	private final JTextField jTextFieldFieldNameDifferenceInElevation = new JTextField("DIF_Z");
	private final JPanel jPanelFieldNameDifferenceInElevation = new JPanel();
	private final JCheckBox jCheckBoxFieldNameColor = new JCheckBox("追加のフィールド 色");
	/** サンプリング点のシェープ出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveShpPoint = new JTextField("");
	private final JPanel jPanelSaveShpPoint = new JPanel();
	/** 分割した落水線のシェープ出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveShpPolylineShort = new JTextField("");
	private final JPanel jPanelSaveShpPolylineShort = new JPanel();
	/** KML出力フォルダ（空なら出力しない） */
	private final JTextField jTextFieldSaveKml = new JTextField("");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	TIFFElevFallingWaterLine0Dialog(String menuName, AppMediator appMediator) {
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
				DialogHelp.processHelp("TIFFElevFallingWaterLine0Dialog");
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
		jPanelCenter.setLayout(new GridLayout(22, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "TIFF(標高)の入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTif.setBorder(new TitledBorder(null, "TIFF(標高)の入力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenTif);
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jButtonOpenTif.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTif, appMediator.getLandFrame());
			}
		});
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jPanelOpenShp.setBorder(new TitledBorder(null, "落水線のシェープ(ポリライン)の入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jButtonOpenShp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSamplingPitch.setBorder(new TitledBorder(null, "サンプリングピッチ（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSamplingPitch);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jPanelDistanceFromSaplingPoint.setBorder(new TitledBorder(null, "サンプリング点から上流への距離（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelDistanceFromSaplingPoint);
		jPanelDistanceFromSaplingPoint.setLayout(new BorderLayout(0, 0));
		jPanelDistanceFromSaplingPoint.add(jTextFieldDistanceFromSaplingPoint, BorderLayout.CENTER);
		jPanelSlopeAngleMin.setBorder(new TitledBorder(null, "勾配の範囲（最低の角度）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSlopeAngleMin);
		jPanelSlopeAngleMin.setLayout(new BorderLayout(0, 0));
		jPanelSlopeAngleMin.add(jTextFieldSlopeAngleMin, BorderLayout.CENTER);
		jPanelSlopeAngleMax.setBorder(new TitledBorder(null, "勾配の範囲（最高の角度）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSlopeAngleMax);
		jPanelSlopeAngleMax.setLayout(new BorderLayout(0, 0));
		jPanelSlopeAngleMax.add(jTextFieldSlopeAngleMax, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxFieldNameRecordNumber);
		jCheckBoxFieldNameRecordNumber.setSelected(true);
		jPanelFieldNameRecordNumber.setBorder(new TitledBorder(null, "フィールド名 レコード番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFieldNameRecordNumber);
		jPanelFieldNameRecordNumber.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameRecordNumber.add(jTextFieldFieldNameRecordNumber, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxFieldNameSamplingNumber);
		jCheckBoxFieldNameSamplingNumber.setSelected(true);
		jPanelFieldNameSamplingNumber.setBorder(new TitledBorder(null, "フィールド名 サンプリング番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFieldNameSamplingNumber);
		jPanelFieldNameSamplingNumber.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameSamplingNumber.add(jTextFieldFieldNameSamplingNumber, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxFieldNameSlopeAngle);
		jCheckBoxFieldNameSlopeAngle.setSelected(true);
		jPanelFieldNameSlopeAngle.setBorder(new TitledBorder(null, "フィールド名 勾配", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFieldNameSlopeAngle);
		jPanelFieldNameSlopeAngle.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameSlopeAngle.add(jTextFieldFieldNameSlopeAngle, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxFieldNameLength2D);
		jCheckBoxFieldNameLength2D.setSelected(true);
		jPanelFieldNameLength2D.setBorder(new TitledBorder(null, "フィールド名 水平距離", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFieldNameLength2D);
		jPanelFieldNameLength2D.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameLength2D.add(jTextFieldFieldNameLength2D, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxFieldNameDifferenceInElevation);
		jCheckBoxFieldNameDifferenceInElevation.setSelected(true);
		jPanelFieldNameDifferenceInElevation.setBorder(new TitledBorder(null, "フィールド名 標高差", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFieldNameDifferenceInElevation);
		jPanelFieldNameDifferenceInElevation.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameDifferenceInElevation.add(jTextFieldFieldNameDifferenceInElevation, BorderLayout.CENTER);
		jPanelCenter.add(jCheckBoxFieldNameColor);
		jPanelSaveShpPoint.setBorder(new TitledBorder(null, "サンプリング点のシェープ出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShpPoint);
		jPanelSaveShpPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jPanelSaveShpPolylineShort.setBorder(new TitledBorder(null, "分割した落水線のシェープ出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveShpPolylineShort);
		jPanelSaveShpPolylineShort.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolylineShort.add(jTextFieldSaveShpPolylineShort, BorderLayout.CENTER);
		jPanelSaveKml.setBorder(new TitledBorder(null, "KML出力フォルダ（空なら出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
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
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldDistanceFromSaplingPoint, "jTextFieldDistanceFromSaplingPoint", isRead);
		dialogInit.updateIni(jTextFieldSlopeAngleMin, "jTextFieldSlopeAngleMin", isRead);
		dialogInit.updateIni(jTextFieldSlopeAngleMax, "jTextFieldSlopeAngleMax", isRead);
		dialogInit.updateIni(jCheckBoxFieldNameRecordNumber, "jCheckBoxFieldNameRecordNumber", isRead);
		dialogInit.updateIni(jTextFieldFieldNameRecordNumber, "jTextFieldFieldNameRecordNumber", isRead);
		dialogInit.updateIni(jCheckBoxFieldNameSamplingNumber, "jCheckBoxFieldNameSamplingNumber", isRead);
		dialogInit.updateIni(jTextFieldFieldNameSamplingNumber, "jTextFieldFieldNameSamplingNumber", isRead);
		dialogInit.updateIni(jCheckBoxFieldNameSlopeAngle, "jCheckBoxFieldNameSlopeAngle", isRead);
		dialogInit.updateIni(jTextFieldFieldNameSlopeAngle, "jTextFieldFieldNameSlopeAngle", isRead);
		dialogInit.updateIni(jCheckBoxFieldNameLength2D, "jCheckBoxFieldNameLength2D", isRead);
		dialogInit.updateIni(jTextFieldFieldNameLength2D, "jTextFieldFieldNameLength2D", isRead);
		dialogInit.updateIni(jCheckBoxFieldNameDifferenceInElevation, "jCheckBoxFieldNameDifferenceInElevation", isRead);
		dialogInit.updateIni(jTextFieldFieldNameDifferenceInElevation, "jTextFieldFieldNameDifferenceInElevation", isRead);
		dialogInit.updateIni(jCheckBoxFieldNameColor, "jCheckBoxFieldNameColor", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolylineShort, "jTextFieldSaveShpPolylineShort", isRead);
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

	/** ファイルを指定する場合 true、フォルダを指定する場合 false */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** TIFF(標高)の入力（ファイルまたはフォルダ） */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/** 落水線のシェープ(ポリライン)の入力フォルダ */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** サンプリングピッチ（メートル） */
	double getSamplingPitch() {
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText().trim());
	}

	/** サンプリング点から上流への距離（メートル） */
	double getDistanceFromSaplingPoint() {
		return StringUtil.parseDouble(jTextFieldDistanceFromSaplingPoint.getText().trim());
	}

	/** 勾配の範囲（最低の角度） */
	double getSlopeAngleMin() {
		return StringUtil.parseDouble(jTextFieldSlopeAngleMin.getText().trim());
	}

	/** 勾配の範囲（最高の角度） */
	double getSlopeAngleMax() {
		return StringUtil.parseDouble(jTextFieldSlopeAngleMax.getText().trim());
	}

	/** 追加のフィールド レコード番号 */
	boolean isFieldNameRecordNumber() {
		return jCheckBoxFieldNameRecordNumber.isSelected();
	}

	/** フィールド名 レコード番号 */
	String getFieldNameRecordNumber() {
		return jTextFieldFieldNameRecordNumber.getText();
	}

	/** 追加のフィールド サンプリング番号 */
	boolean isFieldNameSamplingNumber() {
		return jCheckBoxFieldNameSamplingNumber.isSelected();
	}

	/** フィールド名 サンプリング番号 */
	String getFieldNameSamplingNumber() {
		return jTextFieldFieldNameSamplingNumber.getText();
	}

	/** 追加のフィールド 勾配 */
	boolean isFieldNameSlopeAngle() {
		return jCheckBoxFieldNameSlopeAngle.isSelected();
	}

	/** フィールド名 勾配 */
	String getFieldNameSlopeAngle() {
		return jTextFieldFieldNameSlopeAngle.getText();
	}

	/** 追加のフィールド 水平距離 */
	boolean isFieldNameLength2D() {
		return jCheckBoxFieldNameLength2D.isSelected();
	}

	/** フィールド名 水平距離 */
	String getFieldNameLength2D() {
		return jTextFieldFieldNameLength2D.getText();
	}

	/** 追加のフィールド 標高差 */
	boolean isFieldNameDifferenceInElevation() {
		return jCheckBoxFieldNameDifferenceInElevation.isSelected();
	}

	/** フィールド名 標高差 */
	String getFieldNameDifferenceInElevation() {
		return jTextFieldFieldNameDifferenceInElevation.getText();
	}

	/** 追加のフィールド 色 */
	boolean isFieldNameColor() {
		return jCheckBoxFieldNameColor.isSelected();
	}

	/** サンプリング点のシェープ出力フォルダ（空なら出力しない） */
	String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}

	/** 分割した落水線のシェープ出力フォルダ（空なら出力しない） */
	String getSaveShpPolylineShort() {
		return jTextFieldSaveShpPolylineShort.getText();
	}

	/** KML出力フォルダ（空なら出力しない） */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "TIFF(標高)の入力（ファイルまたはフォルダ）", jTextFieldOpenTif)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "落水線のシェープ(ポリライン)の入力フォルダ", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリングピッチ（メートル）", jTextFieldSamplingPitch)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリング点から上流への距離（メートル）", jTextFieldDistanceFromSaplingPoint)) {
			return false;
		}
		if (!checkNumber("勾配の範囲（最低の角度）", jTextFieldSlopeAngleMin)) {
			return false;
		}
		if (!checkNumber("勾配の範囲（最高の角度）", jTextFieldSlopeAngleMax)) {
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
