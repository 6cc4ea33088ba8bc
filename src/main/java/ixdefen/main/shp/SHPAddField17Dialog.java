package ixdefen.main.shp;

import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * シェープにフィールドを追加(TINの最高値と最低値) Dialog
 */
class SHPAddField17Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenTxt;
	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldSaveShp;
	private CheckField fieldNameElevMax;
	private CheckField fieldNameElevMin;
	private CheckField fieldNameElevDiff;
	private CheckField fieldNameTiltAngleAverage;
	private CheckField fieldNameTiltAngle200;
	private JRadioButton jRadioButtonSequenceOfPointKeep;
	private JRadioButton jRadioButtonSequenceOfPointLowHigh;

	SHPAddField17Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build((File) null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 6);
		jTextFieldOpenTxt = pathRow(jPanelCenter, "jTextFieldOpenTxt", "TIN(.txt)のフォルダ", true, "txt", FOLDER, true);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "シェープファイル（入力）", true, "shp", FOLLOW, true);
		JPanel panel = titled(jPanelCenter, "追加するフィールド名", 5);
		fieldNameElevMax = checkFieldRow(panel, "jCheckBoxFieldNameElevMax", "最高値", true, "jTextFieldFieldNameElevMax", "ELEV_MAX");
		fieldNameElevMin = checkFieldRow(panel, "jCheckBoxFieldNameElevMin", "最低値", true, "jTextFieldFieldNameElevMin", "ELEV_MIN");
		fieldNameElevDiff = checkFieldRow(panel, "jCheckBoxFieldNameElevDiff", "比高", true, "jTextFieldFieldNameElevDiff", "ELEV_DIFF");
		fieldNameTiltAngleAverage = checkFieldRow(panel, "jCheckBoxFieldNameTiltAngleAverage", "平均の傾斜角(ポリライン)", true,
				"jTextFieldFieldNameTiltAngleAverage", "TILT_AVE");
		fieldNameTiltAngle200 = checkFieldRow(panel, "jCheckBoxFieldNameTiltAngle200", "下端から200mの傾斜角(ポリライン)", true,
				"jTextFieldFieldNameTiltAngle200", "TILT_200");
		JPanel panelSequence = titled(jPanelCenter, "ポリラインの点列の順序", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonSequenceOfPointKeep = radio(panelSequence, group, "jRadioButtonSequenceOfPointKeep", "変更しない", true);
		jRadioButtonSequenceOfPointLowHigh = radio(panelSequence, group, "jRadioButtonSequenceOfPointLowHigh",
				"低い方から高い方へ", false);
		jTextFieldSaveShp = pathRow(jPanelCenter, "jTextFieldSaveShp", "シェープファイル（出力）", false, "shp", FOLLOW, true);
	}

	@Override
	protected void updateEnabled() {
		updateEnabled(fieldNameElevMax, fieldNameElevMin, fieldNameElevDiff, fieldNameTiltAngleAverage,
				fieldNameTiltAngle200);
	}

	String getOpenTxt() {
		return getText(jTextFieldOpenTxt);
	}

	String getOpenShp() {
		return getText(jTextFieldOpenShp);
	}

	String getSaveShp() {
		return getText(jTextFieldSaveShp);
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

	boolean isFieldNameTiltAngleAverage() {
		return fieldNameTiltAngleAverage.isSelected();
	}

	String getFieldNameTiltAngleAverage() {
		return fieldNameTiltAngleAverage.getText();
	}

	boolean isFieldNameTiltAngle200() {
		return fieldNameTiltAngle200.isSelected();
	}

	String getFieldNameTiltAngle200() {
		return fieldNameTiltAngle200.getText();
	}

	boolean isSequenceOfPointKeep() {
		return jRadioButtonSequenceOfPointKeep.isSelected();
	}

	boolean isSequenceOfPointLowHigh() {
		return jRadioButtonSequenceOfPointLowHigh.isSelected();
	}
}
