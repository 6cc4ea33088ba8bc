package ixdefen.main.shp;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * シェープにフィールドを追加(四捨五入) Dialog
 */
class SHPAddField19Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldSaveShp;
	private JTextField jTextFieldFieldNameSrc;
	private JTextField jTextFieldDecimalPlace;
	private JTextField jTextFieldFieldNameDst;

	SHPAddField19Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 6);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "シェープファイル（入力）", true, "shp", FOLLOW, true);
		jTextFieldFieldNameSrc = fieldRow(jPanelCenter, "jTextFieldFieldNameSrc", "参照するフィールド名（数値）", "");
		jTextFieldDecimalPlace = fieldRow(jPanelCenter, "jTextFieldDecimalPlace", "小数点以下の桁数（四捨五入）", "0");
		jTextFieldFieldNameDst = fieldRow(jPanelCenter, "jTextFieldFieldNameDst", "追加するフィールド名", "");
		jTextFieldSaveShp = pathRow(jPanelCenter, "jTextFieldSaveShp", "シェープファイル（出力）", false, "shp", FOLLOW, true);
	}

	@Override
	protected boolean checkValid() {
		if (!super.checkValid()) {
			return false;
		}
		if (getText(jTextFieldFieldNameSrc).length() == 0 || getText(jTextFieldFieldNameDst).length() == 0) {
			appMediator.showWarningDialog(menuName, "フィールド名が空白です");
			return false;
		}
		int place = getInt(jTextFieldDecimalPlace);
		if (place < 0 || place > 15) {
			appMediator.showWarningDialog(menuName, "小数点以下の桁数は0から15までです");
			return false;
		}
		return true;
	}

	String getOpenShp() {
		return getText(jTextFieldOpenShp);
	}

	String getSaveShp() {
		return getText(jTextFieldSaveShp);
	}

	String getFieldNameSrc() {
		return getText(jTextFieldFieldNameSrc);
	}

	int getDecimalPlace() {
		return getInt(jTextFieldDecimalPlace);
	}

	String getFieldNameDst() {
		return getText(jTextFieldFieldNameDst);
	}
}
