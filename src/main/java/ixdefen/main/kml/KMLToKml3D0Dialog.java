package ixdefen.main.kml;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.main.shp.SHPDialogBase;

/**
 * KMLを三次元化(TIFF(標高)を参照) Dialog
 */
class KMLToKml3D0Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenTif;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystemNumber;
	private JTextField jTextFieldOpenKml;
	private JTextField jTextFieldSaveKml;
	private JTextField jTextFieldSaveShpPoint;

	KMLToKml3D0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 6);
		jTextFieldOpenTif = pathRow(jPanelCenter, "jTextFieldOpenTif", "TIFF(標高)のフォルダ", true, "tif", FOLDER, true);
		jComboBoxCoordSystemNumber = coordSystemRow(jPanelCenter, "jComboBoxCoordSystemNumber", "平面直角座標系");
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenKml = pathRow(jPanelCenter, "jTextFieldOpenKml", "KML（入力）", true, "kml", FOLLOW, true);
		jTextFieldSaveKml = pathRow(jPanelCenter, "jTextFieldSaveKml", "三次元のKML（出力、空ならば出力しない）", false, "kml", FOLLOW, false);
		jTextFieldSaveShpPoint = pathRow(jPanelCenter, "jTextFieldSaveShpPoint", "点のシェープファイル（出力、空ならば出力しない）", false, "shp", FOLLOW, false);
	}

	String getOpenTif() {
		return getText(jTextFieldOpenTif);
	}

	int getCoordSystemNumber() {
		return getCoordSystemNumber(jComboBoxCoordSystemNumber);
	}

	String getOpenKml() {
		return getText(jTextFieldOpenKml);
	}

	String getSaveKml() {
		return getText(jTextFieldSaveKml);
	}

	String getSaveShpPoint() {
		return getText(jTextFieldSaveShpPoint);
	}
}
