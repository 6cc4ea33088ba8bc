package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * DMの注記をCSV保存(共有デジタル地図) Dialog
 */
class DMAnnotationToCsv1Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldOpenCsv;
	private JCheckBox jCheckBoxAddCoordinate;
	private JTextField jTextFieldSaveCsv0;

	DMAnnotationToCsv1Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		jTextFieldOpenCsv = pathRow(jPanelCenter, "注記の分類コードと名称のCSVファイル（入力ファイル）", true, true, EXT_CSV);
		JPanel panel2 = titled(jPanelCenter, "CSVファイル", 1);
		jCheckBoxAddCoordinate = check(panel2, "列に「南北」「東西」を付加する", true);
		jTextFieldSaveCsv0 = pathRow(jPanelCenter, "注記のCSVファイル（出力ファイル）", false, true, EXT_CSV);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jCheckBoxAddCoordinate, "jCheckBoxAddCoordinate", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	boolean doAddCoordinate() {
		return jCheckBoxAddCoordinate.isSelected();
	}

	String getSaveCsv0() {
		return jTextFieldSaveCsv0.getText();
	}
}
