package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * DMの注記の内容をCSVに出力 Dialog
 */
class DMAnnotationToCsv0Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JCheckBox jCheckBoxTopFileName;
	private JTextField jTextFieldSaveCsv;

	DMAnnotationToCsv0Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		JPanel panel1 = titled(jPanelCenter, "CSVファイル", 1);
		jCheckBoxTopFileName = check(panel1, "1列目にDMファイル名を出力する", true);
		jTextFieldSaveCsv = pathRow(jPanelCenter, "注記のCSVファイル（出力フォルダ）", false, false, EXT_CSV);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jCheckBoxTopFileName, "jCheckBoxTopFileName", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	boolean isTopFileName() {
		return jCheckBoxTopFileName.isSelected();
	}

	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}
}
