package ixdefen.main.shp;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * 落石経路と到達範囲 Dialog
 */
class SHPFallenRocksFromTin0Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenTxtTin;
	private CheckField expandLengthForTin;
	private JTextField jTextFieldOpenCsv;
	private JTextField jTextFieldContourLineSpacing;
	private JTextField jTextFieldExitConditionDegree;
	private JTextField jTextFieldExitConditionLength;
	private JTextField jTextFieldDispersionAngle;
	private CheckField fieldNameElevMax;
	private CheckField fieldNameElevMin;
	private CheckField fieldNameElevDiff;
	private CheckField fieldNameDistance2D;
	private CheckField fieldNameTiltAngle;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystemNumber;
	private JTextField jTextFieldSaveDxfPolyline;
	private JTextField jTextFieldSaveShpPolyline;
	private JTextField jTextFieldSaveKmlPolyline;
	private JTextField jTextFieldSaveDxfContour;

	SHPFallenRocksFromTin0Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build((File) null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 10);
		jTextFieldOpenTxtTin = pathRow(jPanelCenter, "jTextFieldOpenTxtTin", "TIN(.txt)のフォルダ", true, "txt", FOLDER, true);
		expandLengthForTin = checkFieldRow(jPanelCenter, "jCheckBoxExpandLengthForTin", "浮石・転石の近くのTINのみ参照する 距離",
				true, "jTextFieldExpandLengthForTin", "500");
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenCsv = pathRow(jPanelCenter, "jTextFieldOpenCsv", "浮石・転石の位置のCSV（入力）", true, "csv", FOLLOW, true);
		JPanel panelCondition = titled(jPanelCenter, "条件", 2);
		panelCondition.setLayout(new java.awt.GridLayout(2, 2, 0, 0));
		jTextFieldContourLineSpacing = fieldRow(panelCondition, "jTextFieldContourLineSpacing", "TINから作る等高線の間隔", "1.0");
		jTextFieldDispersionAngle = fieldRow(panelCondition, "jTextFieldDispersionAngle", "分散角（度）", "30");
		jTextFieldExitConditionDegree = fieldRow(panelCondition, "jTextFieldExitConditionDegree", "終了条件 角度（度）", "15");
		jTextFieldExitConditionLength = fieldRow(panelCondition, "jTextFieldExitConditionLength", "終了条件 距離", "1000");
		JPanel panelField = titled(jPanelCenter, "追加するフィールド名", 5);
		fieldNameElevMax = checkFieldRow(panelField, "jCheckBoxFieldNameElevMax", "最高値", true, "jTextFieldFieldNameElevMax", "ELEV_MAX");
		fieldNameElevMin = checkFieldRow(panelField, "jCheckBoxFieldNameElevMin", "最低値", true, "jTextFieldFieldNameElevMin", "ELEV_MIN");
		fieldNameElevDiff = checkFieldRow(panelField, "jCheckBoxFieldNameElevDiff", "比高", true, "jTextFieldFieldNameElevDiff", "ELEV_DIFF");
		fieldNameDistance2D = checkFieldRow(panelField, "jCheckBoxFieldNameDistance2D", "水平距離", true, "jTextFieldFieldNameDistance2D", "DIST_2D");
		fieldNameTiltAngle = checkFieldRow(panelField, "jCheckBoxFieldNameTiltAngle", "傾斜角", true, "jTextFieldFieldNameTiltAngle", "TILT");
		jComboBoxCoordSystemNumber = coordSystemRow(jPanelCenter, "jComboBoxCoordSystemNumber", "平面直角座標系（KML）");
		JPanel panelSave = titled(jPanelCenter, "保存（空ならば保存しない）", 4);
		jTextFieldSaveDxfPolyline = pathRow(panelSave, "jTextFieldSaveDxfPolyline", "落石経路のDXFのフォルダ", false, "dxf", FOLDER, false);
		jTextFieldSaveShpPolyline = pathRow(panelSave, "jTextFieldSaveShpPolyline", "落石経路のシェープファイルのフォルダ", false, "shp", FOLDER, false);
		jTextFieldSaveKmlPolyline = pathRow(panelSave, "jTextFieldSaveKmlPolyline", "落石経路のKMLのフォルダ", false, "kml", FOLDER, false);
		jTextFieldSaveDxfContour = pathRow(panelSave, "jTextFieldSaveDxfContour", "等高線のDXFファイル", false, "dxf", FILE, false);
	}

	@Override
	protected void updateEnabled() {
		updateEnabled(expandLengthForTin, fieldNameElevMax, fieldNameElevMin, fieldNameElevDiff, fieldNameDistance2D,
				fieldNameTiltAngle);
	}

	@Override
	protected boolean checkValid() {
		return super.checkValid() && checkPositive("等高線の間隔", jTextFieldContourLineSpacing);
	}

	String getOpenTxtTin() {
		return getText(jTextFieldOpenTxtTin);
	}

	boolean isExpandLengthForTin() {
		return expandLengthForTin.isSelected();
	}

	double getExpandLengthForTin() {
		return getDouble(expandLengthForTin.field);
	}

	String getOpenCsv() {
		return getText(jTextFieldOpenCsv);
	}

	double getContourLineSpacing() {
		return getDouble(jTextFieldContourLineSpacing);
	}

	double getExitConditionDegree() {
		return getDouble(jTextFieldExitConditionDegree);
	}

	double getExitConditionLength() {
		return getDouble(jTextFieldExitConditionLength);
	}

	double getDispersionAngle() {
		return getDouble(jTextFieldDispersionAngle);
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

	boolean isFieldNameDistance2D() {
		return fieldNameDistance2D.isSelected();
	}

	String getFieldNameDistance2D() {
		return fieldNameDistance2D.getText();
	}

	boolean isFieldNameTiltAngle() {
		return fieldNameTiltAngle.isSelected();
	}

	String getFieldNameTiltAngle() {
		return fieldNameTiltAngle.getText();
	}

	int getCoordSystemNumber() {
		return getCoordSystemNumber(jComboBoxCoordSystemNumber);
	}

	String getSaveDxfPolyline() {
		return getText(jTextFieldSaveDxfPolyline);
	}

	String getSaveShpPolyline() {
		return getText(jTextFieldSaveShpPolyline);
	}

	String getSaveKmlPolyline() {
		return getText(jTextFieldSaveKmlPolyline);
	}

	String getSaveDxfContour() {
		return getText(jTextFieldSaveDxfContour);
	}
}
