package ixdefen.main.shp;

import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * SHPを三次元化(フィールド値参照) Dialog
 */
class SHPTo3DFile1Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldFieldName;
	private JRadioButton jRadioButtonToSameElevationNot;
	private JRadioButton jRadioButtonToSameElevationHigher;
	private JTextField jTextFieldSaveShp;

	SHPTo3DFile1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 5);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "シェープファイル（入力）", true, "shp", FOLLOW, true);
		jTextFieldFieldName = fieldRow(jPanelCenter, "jTextFieldFieldName", "Zの値のフィールド名", "");
		JPanel panel = titled(jPanelCenter, "同じX, Yの点", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonToSameElevationNot = radio(panel, group, "jRadioButtonToSameElevationNot", "そのまま", true);
		jRadioButtonToSameElevationHigher = radio(panel, group, "jRadioButtonToSameElevationHigher", "高い方のZを採る", false);
		jTextFieldSaveShp = pathRow(jPanelCenter, "jTextFieldSaveShp", "三次元のシェープファイル（出力）", false, "shp", FOLLOW, true);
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

	boolean isToSameElevationNot() {
		return jRadioButtonToSameElevationNot.isSelected();
	}

	boolean isToSameElevationHigher() {
		return jRadioButtonToSameElevationHigher.isSelected();
	}

	String getSaveShp() {
		return getText(jTextFieldSaveShp);
	}
}
