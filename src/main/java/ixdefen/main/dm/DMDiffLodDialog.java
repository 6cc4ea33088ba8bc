package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * DMの標高とLOD(開いている .lod)の標高差 Dialog
 */
class DMDiffLodDialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldSaveCsv;
	private JTextField jTextFieldTolerance;
	private JCheckBox jCheckBoxOnlyOver;

	DMDiffLodDialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jTextFieldSaveCsv = pathRow(jPanelCenter, "標高差のCSV（出力ファイル）", false, true, EXT_CSV);
		jTextFieldTolerance = fieldRow(jPanelCenter, "チェック一覧に登録する標高差(m)", "0.5");
		JPanel panel2 = titled(jPanelCenter, "出力", 1);
		jCheckBoxOnlyOver = check(panel2, "標高差が上の値を超えるものだけCSVに出力する", false);
		enableOnChange(jCheckBoxOnlyOver);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldTolerance, "jTextFieldTolerance", isRead);
		dialogInit.updateIni(jCheckBoxOnlyOver, "jCheckBoxOnlyOver", isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkString("標高差のCSV（出力ファイル）", jTextFieldSaveCsv) && checkPositive("チェック一覧に登録する標高差", jTextFieldTolerance);
	}

	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	double getTolerance() {
		return getDouble(jTextFieldTolerance);
	}

	boolean isOnlyOver() {
		return jCheckBoxOnlyOver.isSelected();
	}
}
