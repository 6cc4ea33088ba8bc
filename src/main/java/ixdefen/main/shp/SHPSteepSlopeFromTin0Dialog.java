package ixdefen.main.shp;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * 急傾斜地の警戒区域ポリゴン作成 Dialog
 */
class SHPSteepSlopeFromTin0Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenTxt;
	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldOffsetDistanceUpper;
	private JTextField jTextFieldOffsetDistanceLower;
	private CheckField fieldNameElevMax;
	private CheckField fieldNameElevMin;
	private CheckField fieldNameElevDiff;
	private CheckField fieldNameTiltAngle;
	private CheckField fieldNameDistanceLower;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystemNumber;
	private JTextField jTextFieldSaveShp;
	private JTextField jTextFieldSaveKml;

	SHPSteepSlopeFromTin0Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build((File) null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 8);
		jTextFieldOpenTxt = pathRow(jPanelCenter, "jTextFieldOpenTxt", "TIN(.txt)のフォルダ", true, "txt", FOLDER, true);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "急傾斜地の上端と下端のポリラインのシェープファイル（入力）", true, "shp", FOLLOW, true);
		JPanel panelOffset = titled(jPanelCenter, "区域の幅（水平距離）", 1);
		panelOffset.setLayout(new java.awt.GridLayout(1, 2, 0, 0));
		jTextFieldOffsetDistanceUpper = fieldRow(panelOffset, "jTextFieldOffsetDistanceUpper", "上端から", "10.0");
		jTextFieldOffsetDistanceLower = fieldRow(panelOffset, "jTextFieldOffsetDistanceLower", "下端から（比高の2倍まで）", "50.0");
		JPanel panelField = titled(jPanelCenter, "追加するフィールド名", 5);
		fieldNameElevMax = checkFieldRow(panelField, "jCheckBoxFieldNameElevMax", "最高値", true, "jTextFieldFieldNameElevMax", "ELEV_MAX");
		fieldNameElevMin = checkFieldRow(panelField, "jCheckBoxFieldNameElevMin", "最低値", true, "jTextFieldFieldNameElevMin", "ELEV_MIN");
		fieldNameElevDiff = checkFieldRow(panelField, "jCheckBoxFieldNameElevDiff", "比高", true, "jTextFieldFieldNameElevDiff", "ELEV_DIFF");
		fieldNameTiltAngle = checkFieldRow(panelField, "jCheckBoxFieldNameTiltAngle", "傾斜角", true, "jTextFieldFieldNameTiltAngle", "TILT");
		fieldNameDistanceLower = checkFieldRow(panelField, "jCheckBoxFieldNameDistanceLower", "下端からの幅", true,
				"jTextFieldFieldNameDistanceLower", "DIST_LOW");
		jComboBoxCoordSystemNumber = coordSystemRow(jPanelCenter, "jComboBoxCoordSystemNumber", "平面直角座標系（KML）");
		jTextFieldSaveShp = pathRow(jPanelCenter, "jTextFieldSaveShp", "区域のポリゴンのシェープファイル（出力）", false, "shp", FOLLOW, true);
		jTextFieldSaveKml = pathRow(jPanelCenter, "jTextFieldSaveKml", "区域のポリゴンのKML（出力、空ならば出力しない）", false, "kml", FOLLOW, false);
	}

	@Override
	protected void updateEnabled() {
		updateEnabled(fieldNameElevMax, fieldNameElevMin, fieldNameElevDiff, fieldNameTiltAngle, fieldNameDistanceLower);
	}

	String getOpenTxt() {
		return getText(jTextFieldOpenTxt);
	}

	String getOpenShp() {
		return getText(jTextFieldOpenShp);
	}

	double getOffsetDistanceUpper() {
		return getDouble(jTextFieldOffsetDistanceUpper);
	}

	double getOffsetDistanceLower() {
		return getDouble(jTextFieldOffsetDistanceLower);
	}

	boolean isFieldNameElevMax() {
		return fieldNameElevMax.isSelected();
	}

	String getFieldNameElevMax() {
		return fieldNameElevMax.getText();
	}

	boolean isFieldNameElevMin() {
		return fieldNameElevMin.isSelected();
	}

	String getFieldNameElevMin() {
		return fieldNameElevMin.getText();
	}

	boolean isFieldNameElevDiff() {
		return fieldNameElevDiff.isSelected();
	}

	String getFieldNameElevDiff() {
		return fieldNameElevDiff.getText();
	}

	boolean isFieldNameTiltAngle() {
		return fieldNameTiltAngle.isSelected();
	}

	String getFieldNameTiltAngle() {
		return fieldNameTiltAngle.getText();
	}

	boolean isFieldNameDistanceLower() {
		return fieldNameDistanceLower.isSelected();
	}

	String getFieldNameDistanceLower() {
		return fieldNameDistanceLower.getText();
	}

	int getCoordSystemNumber() {
		return getCoordSystemNumber(jComboBoxCoordSystemNumber);
	}

	String getSaveShp() {
		return getText(jTextFieldSaveShp);
	}

	String getSaveKml() {
		return getText(jTextFieldSaveKml);
	}
}
