package ixdefen.main.shp;

import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * TINとポリラインから任意勾配地点を抽出 Dialog
 */
class SHPSlopePointFromTin0Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JRadioButton jRadioButtonOpenTxt;
	private JRadioButton jRadioButtonOpenTif;
	private JTextField jTextFieldOpenTxt;
	private JTextField jTextFieldOpenTif;
	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldSamplingPitch;
	private JTextField jTextFieldDistanceFromSaplingPoint;
	private JTextField jTextFieldSlopeAngleMin;
	private JTextField jTextFieldSlopeAngleMax;
	private CheckField fieldNameRecordNumber;
	private CheckField fieldNameSamplingNumber;
	private CheckField fieldNameSlopeAngle;
	private CheckField fieldNameLength2D;
	private CheckField fieldNameDifferenceInElevation;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystemNumber;
	private JTextField jTextFieldSaveShpPoint;
	private JTextField jTextFieldSaveShpPolyline;
	private JTextField jTextFieldSaveKml;

	SHPSlopePointFromTin0Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build((File) null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 8);
		JPanel panelOpen = titled(jPanelCenter, "地形", 2);
		panelOpen.setLayout(new java.awt.GridLayout(2, 2, 0, 0));
		ButtonGroup group = new ButtonGroup();
		jRadioButtonOpenTxt = radio(panelOpen, group, "jRadioButtonOpenTxt", "TIN(.txt)", true);
		jTextFieldOpenTxt = pathRow(panelOpen, "jTextFieldOpenTxt", "TIN(.txt)のフォルダ", true, "txt", FOLDER, false);
		jRadioButtonOpenTif = radio(panelOpen, group, "jRadioButtonOpenTif", "TIFF(標高)", false);
		jTextFieldOpenTif = pathRow(panelOpen, "jTextFieldOpenTif", "TIFF(標高)のフォルダ", true, "tif", FOLDER, false);
		enableOnChange(jRadioButtonOpenTxt, jRadioButtonOpenTif);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "ポリラインのシェープファイル（入力）", true, "shp", FOLLOW, true);
		JPanel panelCondition = titled(jPanelCenter, "条件", 2);
		panelCondition.setLayout(new java.awt.GridLayout(2, 2, 0, 0));
		jTextFieldSamplingPitch = fieldRow(panelCondition, "jTextFieldSamplingPitch", "サンプリングピッチ（メートル）", "1.0");
		jTextFieldDistanceFromSaplingPoint = fieldRow(panelCondition, "jTextFieldDistanceFromSaplingPoint", "勾配を測る水平距離（メートル）", "10.0");
		jTextFieldSlopeAngleMin = fieldRow(panelCondition, "jTextFieldSlopeAngleMin", "勾配の最小値（度）", "0");
		jTextFieldSlopeAngleMax = fieldRow(panelCondition, "jTextFieldSlopeAngleMax", "勾配の最大値（度）", "90");
		JPanel panelField = titled(jPanelCenter, "追加するフィールド名", 5);
		fieldNameRecordNumber = checkFieldRow(panelField, "jCheckBoxFieldNameRecordNumber", "レコード番号", true, "jTextFieldFieldNameRecordNumber", "REC_NO");
		fieldNameSamplingNumber = checkFieldRow(panelField, "jCheckBoxFieldNameSamplingNumber", "サンプリング番号", true, "jTextFieldFieldNameSamplingNumber", "SMP_NO");
		fieldNameSlopeAngle = checkFieldRow(panelField, "jCheckBoxFieldNameSlopeAngle", "勾配（度）", true, "jTextFieldFieldNameSlopeAngle", "SLOPE");
		fieldNameLength2D = checkFieldRow(panelField, "jCheckBoxFieldNameLength2D", "水平距離", true, "jTextFieldFieldNameLength2D", "LEN_2D");
		fieldNameDifferenceInElevation = checkFieldRow(panelField, "jCheckBoxFieldNameDifferenceInElevation", "比高", true,
				"jTextFieldFieldNameDifferenceInElevation", "ELEV_DIFF");
		jComboBoxCoordSystemNumber = coordSystemRow(jPanelCenter, "jComboBoxCoordSystemNumber", "平面直角座標系（KML）");
		JPanel panelSave = titled(jPanelCenter, "保存（空ならば保存しない）", 3);
		jTextFieldSaveShpPoint = pathRow(panelSave, "jTextFieldSaveShpPoint", "地点のシェープファイル", false, "shp", FOLLOW, false);
		jTextFieldSaveShpPolyline = pathRow(panelSave, "jTextFieldSaveShpPolyline", "勾配の区間のシェープファイル", false, "shp", FOLLOW, false);
		jTextFieldSaveKml = pathRow(panelSave, "jTextFieldSaveKml", "地点のKML", false, "kml", FOLLOW, false);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldOpenTxt.setEnabled(jRadioButtonOpenTxt.isSelected());
		jTextFieldOpenTif.setEnabled(jRadioButtonOpenTif.isSelected());
		updateEnabled(fieldNameRecordNumber, fieldNameSamplingNumber, fieldNameSlopeAngle, fieldNameLength2D,
				fieldNameDifferenceInElevation);
	}

	@Override
	protected boolean checkValid() {
		return super.checkValid() && checkPositive("サンプリングピッチ", jTextFieldSamplingPitch)
				&& checkPositive("勾配を測る水平距離", jTextFieldDistanceFromSaplingPoint);
	}

	boolean isOpenTxt() {
		return jRadioButtonOpenTxt.isSelected();
	}

	boolean isOpenTif() {
		return jRadioButtonOpenTif.isSelected();
	}

	String getOpenTxt() {
		return getText(jTextFieldOpenTxt);
	}

	String getOpenTif() {
		return getText(jTextFieldOpenTif);
	}

	String getOpenShp() {
		return getText(jTextFieldOpenShp);
	}

	double getSamplingPitch() {
		return getDouble(jTextFieldSamplingPitch);
	}

	double getDistanceFromSaplingPoint() {
		return getDouble(jTextFieldDistanceFromSaplingPoint);
	}

	double getSlopeAngleMin() {
		return getDouble(jTextFieldSlopeAngleMin);
	}

	double getSlopeAngleMax() {
		return getDouble(jTextFieldSlopeAngleMax);
	}

	boolean isFieldNameRecordNumber() {
		return fieldNameRecordNumber.isSelected();
	}

	String getFieldNameRecordNumber() {
		return fieldNameRecordNumber.getText();
	}

	boolean isFieldNameSamplingNumber() {
		return fieldNameSamplingNumber.isSelected();
	}

	String getFieldNameSamplingNumber() {
		return fieldNameSamplingNumber.getText();
	}

	boolean isFieldNameSlopeAngle() {
		return fieldNameSlopeAngle.isSelected();
	}

	String getFieldNameSlopeAngle() {
		return fieldNameSlopeAngle.getText();
	}

	boolean isFieldNameLength2D() {
		return fieldNameLength2D.isSelected();
	}

	String getFieldNameLength2D() {
		return fieldNameLength2D.getText();
	}

	boolean isFieldNameDifferenceInElevation() {
		return fieldNameDifferenceInElevation.isSelected();
	}

	String getFieldNameDifferenceInElevation() {
		return fieldNameDifferenceInElevation.getText();
	}

	int getCoordSystemNumber() {
		return getCoordSystemNumber(jComboBoxCoordSystemNumber);
	}

	String getSaveShpPoint() {
		return getText(jTextFieldSaveShpPoint);
	}

	String getSaveShpPolyline() {
		return getText(jTextFieldSaveShpPolyline);
	}

	String getSaveKml() {
		return getText(jTextFieldSaveKml);
	}
}
