package ixdefen.main.shp;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * シェープにフィールドを追加(PLATEAU) Dialog
 */
class SHPAddFieldPlateau0Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldOpenTifDem;
	private JTextField jTextFieldOpenTifDsm;
	private JTextField jTextFieldCityCode;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystemNumber;
	private JTextField jTextFieldFieldNameBldgId;
	private JTextField jTextFieldFieldNameBranchId;
	private JTextField jTextFieldFieldNameGl;
	private JTextField jTextFieldFieldNameDsm;
	private JTextField jTextFieldFieldNameHeight;
	private JTextField jTextFieldFieldNameMeshcode;
	private JTextField jTextFieldSaveShp;

	SHPAddFieldPlateau0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 7);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "建物のポリゴンのシェープファイル（入力）", true, "shp", FILE, true);
		jTextFieldOpenTifDem = pathRow(jPanelCenter, "jTextFieldOpenTifDem", "地盤のTIFF(標高)のフォルダ（gl）", true, "tif", FOLDER, true);
		jTextFieldOpenTifDsm = pathRow(jPanelCenter, "jTextFieldOpenTifDsm", "表層のTIFF(標高)のフォルダ（dsm）", true, "tif", FOLDER, true);
		jTextFieldCityCode = fieldRow(jPanelCenter, "jTextFieldCityCode", "市区町村コード", "");
		jComboBoxCoordSystemNumber = coordSystemRow(jPanelCenter, "jComboBoxCoordSystemNumber", "平面直角座標系");
		JPanel panel = titled(jPanelCenter, "フィールド名", 3);
		panel.setLayout(new java.awt.GridLayout(3, 2, 0, 0));
		jTextFieldFieldNameBldgId = fieldRow(panel, "jTextFieldFieldNameBldgId", "bldg_id", "bldg_id");
		jTextFieldFieldNameBranchId = fieldRow(panel, "jTextFieldFieldNameBranchId", "branch_id", "branch_id");
		jTextFieldFieldNameGl = fieldRow(panel, "jTextFieldFieldNameGl", "gl", "gl");
		jTextFieldFieldNameDsm = fieldRow(panel, "jTextFieldFieldNameDsm", "dsm", "dsm");
		jTextFieldFieldNameHeight = fieldRow(panel, "jTextFieldFieldNameHeight", "height", "height");
		jTextFieldFieldNameMeshcode = fieldRow(panel, "jTextFieldFieldNameMeshcode", "meshcode", "meshcode");
		jTextFieldSaveShp = pathRow(jPanelCenter, "jTextFieldSaveShp", "シェープファイル（出力）", false, "shp", FILE, true);
	}

	String getOpenShp() {
		return getText(jTextFieldOpenShp);
	}

	String getOpenTifDem() {
		return getText(jTextFieldOpenTifDem);
	}

	String getOpenTifDsm() {
		return getText(jTextFieldOpenTifDsm);
	}

	String getCityCode() {
		return getText(jTextFieldCityCode);
	}

	int getCoordSystemNumber() {
		return getCoordSystemNumber(jComboBoxCoordSystemNumber);
	}

	String getFieldName_bldg_id() {
		return getText(jTextFieldFieldNameBldgId);
	}

	String getFieldName_branch_id() {
		return getText(jTextFieldFieldNameBranchId);
	}

	String getFieldName_gl() {
		return getText(jTextFieldFieldNameGl);
	}

	String getFieldName_dsm() {
		return getText(jTextFieldFieldNameDsm);
	}

	String getFieldName_height() {
		return getText(jTextFieldFieldNameHeight);
	}

	String getFieldName_meshcode() {
		return getText(jTextFieldFieldNameMeshcode);
	}

	String getSaveShp() {
		return getText(jTextFieldSaveShp);
	}
}
