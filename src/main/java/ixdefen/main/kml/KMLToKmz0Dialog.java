package ixdefen.main.kml;

import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.main.shp.SHPDialogBase;

/**
 * KMLからKMZに変換 Dialog
 */
class KMLToKmz0Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenKml;
	private JTextField jTextFieldSaveKmz0;
	private JTextField jTextFieldSaveKmz1;
	private JRadioButton jRadioButtonMethodMarshal;
	private JRadioButton jRadioButtonMethodCodeToZip;

	KMLToKmz0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 5);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenKml = pathRow(jPanelCenter, "jTextFieldOpenKml", "KML（入力）", true, "kml", FOLLOW, true);
		JPanel panel = titled(jPanelCenter, "方法", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonMethodMarshal = radio(panel, group, "jRadioButtonMethodMarshal", "KMLを読み込んでKMZに書き出す", true);
		jRadioButtonMethodCodeToZip = radio(panel, group, "jRadioButtonMethodCodeToZip", "KMLのファイルをそのままZIPにする", false);
		jTextFieldSaveKmz0 = pathRow(jPanelCenter, "jTextFieldSaveKmz0", "KMLごとのKMZ（出力、空ならば出力しない）", false, null, FOLLOW, false);
		jTextFieldSaveKmz1 = pathRow(jPanelCenter, "jTextFieldSaveKmz1", "全てをまとめたKMZ（出力、空ならば出力しない）", false, null, FILE, false);
	}

	String getOpenKml() {
		return getText(jTextFieldOpenKml);
	}

	String getSaveKmz0() {
		return getText(jTextFieldSaveKmz0);
	}

	String getSaveKmz1() {
		return getText(jTextFieldSaveKmz1);
	}

	boolean isMethodMarshal() {
		return jRadioButtonMethodMarshal.isSelected();
	}

	boolean isMethodCodeToZip() {
		return jRadioButtonMethodCodeToZip.isSelected();
	}
}
