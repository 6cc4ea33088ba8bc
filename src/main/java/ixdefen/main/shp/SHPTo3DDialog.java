package ixdefen.main.shp;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * SHPを三次元化(表示しているTINを参照) Dialog
 */
class SHPTo3DDialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldSaveShp;

	SHPTo3DDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 3);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "シェープファイル（入力）", true, "shp", FOLLOW, true);
		jTextFieldSaveShp = pathRow(jPanelCenter, "jTextFieldSaveShp", "三次元のシェープファイル（出力）", false, "shp", FOLLOW, true);
	}

	String getOpenShp() {
		return getText(jTextFieldOpenShp);
	}

	String getSaveShp() {
		return getText(jTextFieldSaveShp);
	}
}
