package ixdefen.main.shp;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * シェープファイルを水部のplg.txtに変換 Dialog
 */
class SHPPolygonToPlgCsvDialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldShpWater9999;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystemNumber;
	private JTextField jTextFieldMapLevel;
	private JCheckBox jCheckBoxMapLevel2500Four;
	private JTextField jTextFieldFolderOutputWaterTxt9;
	private JTextField jTextFieldFolderOutputWaterShp9;

	SHPPolygonToPlgCsvDialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build((File) null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 6);
		jTextFieldShpWater9999 = pathRow(jPanelCenter, "jTextFieldShpWater9999", "水部のポリゴンのシェープファイル（入力）", true, "shp", FILE, true);
		jComboBoxCoordSystemNumber = coordSystemRow(jPanelCenter, "jComboBoxCoordSystemNumber", "平面直角座標系");
		jTextFieldMapLevel = fieldRow(jPanelCenter, "jTextFieldMapLevel", "図郭の地図情報レベル", "2500");
		jCheckBoxMapLevel2500Four = check(jPanelCenter, "jCheckBoxMapLevel2500Four", "地図情報レベル2500の図郭を4分割する", false);
		jTextFieldFolderOutputWaterTxt9 = pathRow(jPanelCenter, "jTextFieldFolderOutputWaterTxt9", "図郭ごとのplg.txtのフォルダ（出力、空ならば出力しない）", false, "txt", FOLDER, false);
		jTextFieldFolderOutputWaterShp9 = pathRow(jPanelCenter, "jTextFieldFolderOutputWaterShp9", "図郭ごとのシェープファイルのフォルダ（出力、空ならば出力しない）", false, "shp", FOLDER, false);
	}

	@Override
	protected boolean checkValid() {
		return super.checkValid() && checkPositive("地図情報レベル", jTextFieldMapLevel);
	}

	String getShpWater9999() {
		return getText(jTextFieldShpWater9999);
	}

	int getCoordSystemNumber() {
		return getCoordSystemNumber(jComboBoxCoordSystemNumber);
	}

	int getMapLevel() {
		return getInt(jTextFieldMapLevel);
	}

	boolean isMapLevel2500Four() {
		return jCheckBoxMapLevel2500Four.isSelected();
	}

	String getFolderOutputWaterTxt9() {
		return getText(jTextFieldFolderOutputWaterTxt9);
	}

	String getFolderOutputWaterShp9() {
		return getText(jTextFieldFolderOutputWaterShp9);
	}
}
