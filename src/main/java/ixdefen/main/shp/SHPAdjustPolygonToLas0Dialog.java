package ixdefen.main.shp;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * シェープのポリゴンを調整(LASの内外判定用) Dialog
 */
class SHPAdjustPolygonToLas0Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenLas;
	private JTextField jTextFieldDistanceMilli;
	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldSaveShpVertex;
	private JTextField jTextFieldSaveShpInsert;
	private JTextField jTextFieldSaveShpOutput;
	private JTextField jTextFieldSaveLasVertex;
	private JTextField jTextFieldSaveLasSegment;

	SHPAdjustPolygonToLas0Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build((File) null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 10);
		jTextFieldOpenLas = pathRow(jPanelCenter, "jTextFieldOpenLas", "LASのフォルダ", true, "las", FOLDER, true);
		jTextFieldDistanceMilli = fieldRow(jPanelCenter, "jTextFieldDistanceMilli",
				"ポリゴンとLASの点との距離（ミリメートル）", "10");
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "ポリゴンのシェープファイル（入力）", true, "shp", FOLLOW, true);
		jTextFieldSaveShpVertex = pathRow(jPanelCenter, "jTextFieldSaveShpVertex", "LASの点に近い頂点のシェープファイル（出力、空ならば出力しない）", false, "shp", FOLLOW, false);
		jTextFieldSaveShpInsert = pathRow(jPanelCenter, "jTextFieldSaveShpInsert", "挿入した頂点のシェープファイル（出力、空ならば出力しない）", false, "shp", FOLLOW, false);
		jTextFieldSaveShpOutput = pathRow(jPanelCenter, "jTextFieldSaveShpOutput", "調整したポリゴンのシェープファイル（出力、空ならば出力しない）", false, "shp", FOLLOW, false);
		jTextFieldSaveLasVertex = pathRow(jPanelCenter, "jTextFieldSaveLasVertex", "頂点に近いLASの点のフォルダ（出力、空ならば出力しない）", false, "las", FOLDER, false);
		jTextFieldSaveLasSegment = pathRow(jPanelCenter, "jTextFieldSaveLasSegment", "辺に近いLASの点のフォルダ（出力、空ならば出力しない）", false, "las", FOLDER, false);
	}

	@Override
	protected boolean checkValid() {
		return super.checkValid() && checkPositive("距離（ミリメートル）", jTextFieldDistanceMilli);
	}

	String getOpenLas() {
		return getText(jTextFieldOpenLas);
	}

	/** 距離（ミリメートル） */
	double getDistanceMilli() {
		return getDouble(jTextFieldDistanceMilli);
	}

	/** 距離（メートル） */
	double getDistanceMeter() {
		return getDistanceMilli() / 1000.0;
	}

	String getOpenShp() {
		return getText(jTextFieldOpenShp);
	}

	String getSaveShpVertex() {
		return getText(jTextFieldSaveShpVertex);
	}

	String getSaveShpInsert() {
		return getText(jTextFieldSaveShpInsert);
	}

	String getSaveShpOutput() {
		return getText(jTextFieldSaveShpOutput);
	}

	String getSaveLasVertex() {
		return getText(jTextFieldSaveLasVertex);
	}

	String getSaveLasSegment() {
		return getText(jTextFieldSaveLasSegment);
	}
}
