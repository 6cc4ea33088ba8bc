package ixdefen.main.shp;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * シェープをフィールド値別に分割 Dialog
 */
class SHPSeparateByRecordValue0Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldFieldName;
	private JTextField jTextFieldSaveShp;

	SHPSeparateByRecordValue0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 4);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "シェープファイル（入力）", true, "shp", FOLLOW, true);
		jTextFieldFieldName = fieldRow(jPanelCenter, "jTextFieldFieldName", "分割するフィールド名", "");
		jTextFieldSaveShp = pathRow(jPanelCenter, "jTextFieldSaveShp", "分割したシェープファイルのフォルダ（出力）", false, "shp", FOLDER, true);
	}

	@Override
	protected boolean checkValid() {
		if (!super.checkValid()) {
			return false;
		}
		if (getFieldName().length() == 0) {
			appMediator.showWarningDialog(menuName, "フィールド名が空白です");
			return false;
		}
		return true;
	}

	String getOpenShp() {
		return getText(jTextFieldOpenShp);
	}

	String getFieldName() {
		return getText(jTextFieldFieldName);
	}

	String getSaveShp() {
		return getText(jTextFieldSaveShp);
	}
}
