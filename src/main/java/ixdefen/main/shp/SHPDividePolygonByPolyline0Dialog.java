package ixdefen.main.shp;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * ポリゴンをポリラインで分割 Dialog
 */
class SHPDividePolygonByPolyline0Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenShpPolyline;
	private JTextField jTextFieldOpenShpPolygon;
	private JTextField jTextFieldArea2DThreshold;
	private JTextField jTextFieldSaveShpPolygon;

	SHPDividePolygonByPolyline0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 5);
		jTextFieldOpenShpPolyline = pathRow(jPanelCenter, "jTextFieldOpenShpPolyline", "分割するポリラインのシェープファイル（入力）", true, "shp", FILE, true);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShpPolygon = pathRow(jPanelCenter, "jTextFieldOpenShpPolygon", "ポリゴンのシェープファイル（入力）", true, "shp", FOLLOW, true);
		jTextFieldArea2DThreshold = fieldRow(jPanelCenter, "jTextFieldArea2DThreshold", "分割した後のポリゴンの面積の閾値（これ以下は出力しない）", "0.01");
		jTextFieldSaveShpPolygon = pathRow(jPanelCenter, "jTextFieldSaveShpPolygon", "ポリゴンのシェープファイル（出力）", false, "shp", FOLLOW, false);
	}

	/** 分割するポリラインのシェープファイル */
	String getOpenShpPolyline() {
		return getText(jTextFieldOpenShpPolyline);
	}

	String getOpenShpPolygon() {
		return getText(jTextFieldOpenShpPolygon);
	}

	double getArea2DThreshold() {
		return getDouble(jTextFieldArea2DThreshold);
	}

	String getSaveShpPolygon() {
		return getText(jTextFieldSaveShpPolygon);
	}
}
