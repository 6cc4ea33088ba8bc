package ixdefen.main.sl2;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.main.shp.SHPDialogBase;

/**
 * SL2からCSV作成 Dialog
 */
class SL2ConvertToCsv0Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenSl2;
	private JCheckBox jCheckBoxCoordSystemNumber;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystemNumber;
	private JTextField jTextFieldSaveCsv;
	private JTextField jTextFieldSaveKml;

	SL2ConvertToCsv0Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build((File) null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 6);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenSl2 = pathRow(jPanelCenter, "jTextFieldOpenSl2", "SL2（入力）", true, null, FOLLOW, true);
		jCheckBoxCoordSystemNumber = check(jPanelCenter, "jCheckBoxCoordSystemNumber", "平面直角座標系に変換してCSVに出力する", true);
		jComboBoxCoordSystemNumber = coordSystemRow(jPanelCenter, "jComboBoxCoordSystemNumber", "平面直角座標系");
		enableOnChange(jCheckBoxCoordSystemNumber);
		jTextFieldSaveCsv = pathRow(jPanelCenter, "jTextFieldSaveCsv", "CSV（出力、空ならば出力しない）", false, "csv", FOLLOW, false);
		jTextFieldSaveKml = pathRow(jPanelCenter, "jTextFieldSaveKml", "KML（出力、空ならば出力しない）", false, "kml", FOLLOW, false);
	}

	@Override
	protected void updateEnabled() {
		jComboBoxCoordSystemNumber.setEnabled(jCheckBoxCoordSystemNumber.isSelected());
	}

	String getOpenSl2() {
		return getText(jTextFieldOpenSl2);
	}

	boolean isCoordSystemNumber() {
		return jCheckBoxCoordSystemNumber.isSelected();
	}

	int getCoordSystemNumber() {
		return getCoordSystemNumber(jComboBoxCoordSystemNumber);
	}

	String getSaveCsv() {
		return getText(jTextFieldSaveCsv);
	}

	String getSaveKml() {
		return getText(jTextFieldSaveKml);
	}
}
