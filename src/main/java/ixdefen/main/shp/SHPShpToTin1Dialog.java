package ixdefen.main.shp;

import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * シェープからTINファイル作成1 Dialog
 */
class SHPShpToTin1Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenShp;
	private JRadioButton jRadioButtonElevIs3D;
	private JRadioButton jRadioButtonElevIsField;
	private JRadioButton jRadioButtonElevationValue;
	private JTextField jTextFieldElevFieldName;
	private JTextField jTextFieldElevationValue;
	private CheckField skipPointNearPoly;
	private JCheckBox jCheckBoxSkipInsidePolygon;
	private CheckField edgeLength;
	private JRadioButton jRadioButtonFormatTxt;
	private JRadioButton jRadioButtonFormatDxf;
	private JRadioButton jRadioButtonFormatWrl;
	private JRadioButton jRadioButtonFormatObj;
	private JCheckBox jCheckBoxTxtCounter;
	private JCheckBox jCheckBoxWrlRotate;
	private JTextField jTextFieldSaveTin;

	SHPShpToTin1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 7);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "シェープファイルのフォルダ（入力）", true, "shp", FOLDER, true);
		JPanel panelElev = titled(jPanelCenter, "標高", 3);
		panelElev.setLayout(new java.awt.GridLayout(3, 2, 0, 0));
		ButtonGroup groupElev = new ButtonGroup();
		jRadioButtonElevIs3D = radio(panelElev, groupElev, "jRadioButtonElevIs3D", "三次元のシェープファイルのZ", true);
		panelElev.add(new JPanel());
		jRadioButtonElevIsField = radio(panelElev, groupElev, "jRadioButtonElevIsField", "フィールドの値", false);
		jTextFieldElevFieldName = fieldRow(panelElev, "jTextFieldElevFieldName", "フィールド名", "");
		jRadioButtonElevationValue = radio(panelElev, groupElev, "jRadioButtonElevationValue", "指定の値", false);
		jTextFieldElevationValue = fieldRow(panelElev, "jTextFieldElevationValue", "標高", "0.0");
		enableOnChange(jRadioButtonElevIs3D, jRadioButtonElevIsField, jRadioButtonElevationValue);
		JPanel panelSkip = titled(jPanelCenter, "対象外のポイント", 2);
		skipPointNearPoly = checkFieldRow(panelSkip, "jCheckBoxSkipPointNearPoly", "ポリライン・ポリゴンの線に近い（水平距離）", false,
				"jTextFieldSkipPointNearPoly", "0.1");
		jCheckBoxSkipInsidePolygon = check(panelSkip, "jCheckBoxSkipInsidePolygon", "ポリゴンの内側", false);
		edgeLength = checkFieldRow(jPanelCenter, "jCheckBoxEdgeLength", "この長さより長い辺の三角形を除く", false, "jTextFieldEdgeLength", "100");
		JPanel panelFormat = titled(jPanelCenter, "TINの形式", 3);
		panelFormat.setLayout(new java.awt.GridLayout(3, 2, 0, 0));
		ButtonGroup groupFormat = new ButtonGroup();
		jRadioButtonFormatTxt = radio(panelFormat, groupFormat, "jRadioButtonFormatTxt", "TIN(.txt)", true);
		jCheckBoxTxtCounter = check(panelFormat, "jCheckBoxTxtCounter", "三角形を上から見て左回りにそろえる", false);
		jRadioButtonFormatWrl = radio(panelFormat, groupFormat, "jRadioButtonFormatWrl", "VRML(.wrl)", false);
		jCheckBoxWrlRotate = check(panelFormat, "jCheckBoxWrlRotate", "VRMLの座標を回転する（Y軸を上に）", true);
		jRadioButtonFormatDxf = radio(panelFormat, groupFormat, "jRadioButtonFormatDxf", "DXF(.dxf)", false);
		jRadioButtonFormatObj = radio(panelFormat, groupFormat, "jRadioButtonFormatObj", "OBJ(.obj)", false);
		enableOnChange(jRadioButtonFormatTxt, jRadioButtonFormatWrl, jRadioButtonFormatDxf, jRadioButtonFormatObj);
		jTextFieldSaveTin = pathRow(jPanelCenter, "jTextFieldSaveTin", "TINのファイル（出力、空ならば出力しない）", false, null, FILE, false);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldElevFieldName.setEnabled(jRadioButtonElevIsField.isSelected());
		jTextFieldElevationValue.setEnabled(jRadioButtonElevationValue.isSelected());
		jCheckBoxTxtCounter.setEnabled(jRadioButtonFormatTxt.isSelected());
		jCheckBoxWrlRotate.setEnabled(jRadioButtonFormatWrl.isSelected());
		updateEnabled(skipPointNearPoly, edgeLength);
	}

	String getOpenShp() {
		return getText(jTextFieldOpenShp);
	}

	boolean isElevIs3D() {
		return jRadioButtonElevIs3D.isSelected();
	}

	boolean isElevIsField() {
		return jRadioButtonElevIsField.isSelected();
	}

	String getElevFieldName() {
		return getText(jTextFieldElevFieldName);
	}

	boolean isElevationValue() {
		return jRadioButtonElevationValue.isSelected();
	}

	double getElevationValue() {
		return getDouble(jTextFieldElevationValue);
	}

	boolean isSkipPointNearPoly() {
		return skipPointNearPoly.isSelected();
	}

	double getSkipPointNearPoly() {
		return getDouble(skipPointNearPoly.field);
	}

	boolean isSkipInsidePolygon() {
		return jCheckBoxSkipInsidePolygon.isSelected();
	}

	boolean isEdgeLength() {
		return edgeLength.isSelected();
	}

	double getEdgeLength() {
		return getDouble(edgeLength.field);
	}

	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	boolean isFormatDxf() {
		return jRadioButtonFormatDxf.isSelected();
	}

	boolean isFormatWrl() {
		return jRadioButtonFormatWrl.isSelected();
	}

	boolean isFormatObj() {
		return jRadioButtonFormatObj.isSelected();
	}

	boolean isTxtCounter() {
		return jCheckBoxTxtCounter.isSelected();
	}

	boolean isWrlRotate() {
		return jCheckBoxWrlRotate.isSelected();
	}

	String getSaveTin() {
		return getText(jTextFieldSaveTin);
	}
}
