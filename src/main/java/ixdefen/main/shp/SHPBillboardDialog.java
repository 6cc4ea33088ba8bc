package ixdefen.main.shp;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * シェープ ラベル表示 Dialog
 */
class SHPBillboardDialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldFieldName;
	private JTextField jTextFieldTextHeight;
	private JTextField jTextFieldUpShift;

	SHPBillboardDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 3);
		jTextFieldFieldName = fieldRow(jPanelCenter, "jTextFieldFieldName", "ラベルにするフィールド名", "");
		jTextFieldTextHeight = fieldRow(jPanelCenter, "jTextFieldTextHeight", "文字の高さ（メートル）", "5.0");
		jTextFieldUpShift = fieldRow(jPanelCenter, "jTextFieldUpShift", "図形の基準点から上げる高さ（メートル）", "2.0");
	}

	@Override
	protected boolean checkValid() {
		if (getFieldName().length() == 0) {
			appMediator.showWarningDialog(menuName, "フィールド名が空白です");
			return false;
		}
		return checkPositive("文字の高さ", jTextFieldTextHeight);
	}

	String getFieldName() {
		return getText(jTextFieldFieldName);
	}

	double getTextHeight() {
		return getDouble(jTextFieldTextHeight);
	}

	double getUpShift() {
		return getDouble(jTextFieldUpShift);
	}
}
