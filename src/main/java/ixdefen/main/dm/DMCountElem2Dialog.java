package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * 要素数CSV保存2 Dialog
 */
class DMCountElem2Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldOpenCsv;
	private JTextField jTextFieldSaveCsv0;
	private JTextField jTextFieldSaveCsv1;

	DMCountElem2Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		jTextFieldOpenCsv = pathRow(jPanelCenter, "数える分類コードと名称のCSVファイル（入力ファイル）", true, true, EXT_CSV);
		jTextFieldSaveCsv0 = pathRow(jPanelCenter, "DMファイルごとの要素数のCSVファイル（出力フォルダ）", false, false, EXT_CSV);
		jTextFieldSaveCsv1 = pathRow(jPanelCenter, "全てのDMファイルの要素数のCSVファイル（出力ファイル）", false, true, EXT_CSV);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", isRead);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	String getSaveCsv0() {
		return jTextFieldSaveCsv0.getText();
	}

	String getSaveCsv1() {
		return jTextFieldSaveCsv1.getText();
	}
}
