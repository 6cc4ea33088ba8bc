package ixdefen.main.shp;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * 水部のplg.txtをシェープファイルに変換 Dialog
 */
class SHPPolygonFromPlgCsvDialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenTxt;
	private JTextField jTextFieldSaveShp;

	SHPPolygonFromPlgCsvDialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build((File) null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 2);
		jTextFieldOpenTxt = pathRow(jPanelCenter, "jTextFieldOpenTxt", "水部のplg.txtのフォルダ（入力）", true, "txt", FOLDER, true);
		jTextFieldSaveShp = pathRow(jPanelCenter, "jTextFieldSaveShp", "ポリゴンのシェープファイル（出力）", false, "shp", FILE, true);
	}

	String getOpenTxt() {
		return getText(jTextFieldOpenTxt);
	}

	String getSaveShp() {
		return getText(jTextFieldSaveShp);
	}
}
