package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * 凹地の分類コードに変更 Dialog
 */
class DMFromFolderToFolder28Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldSaveDm;
	private JTextField jTextFieldContourInterval;
	private JTextField jTextFieldSaveShpDepression;

	DMFromFolderToFolder28Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DM（入力フォルダ）", true, false, EXT_DM);
		jTextFieldSaveDm = pathRow(jPanelCenter, "DM（出力フォルダ）", false, false, EXT_DM);
		jTextFieldContourInterval = fieldRow(jPanelCenter, "等高線の間隔(m)", "1.0");
		jTextFieldSaveShpDepression = pathRow(jPanelCenter, "凹地のシェープファイル（出力）", false, true, EXT_SHP);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		dialogInit.updateIni(jTextFieldContourInterval, "jTextFieldContourInterval", isRead);
		dialogInit.updateIni(jTextFieldSaveShpDepression, "jTextFieldSaveShpDepression", isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkString("DM（入力フォルダ）", jTextFieldOpenDm) && checkString("DM（出力フォルダ）", jTextFieldSaveDm)
				&& checkPositive("等高線の間隔", jTextFieldContourInterval)
				&& checkString("凹地のシェープファイル（出力）", jTextFieldSaveShpDepression);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	double getContourInterval() {
		return getDouble(jTextFieldContourInterval);
	}

	String getSaveShpDepression() {
		return jTextFieldSaveShpDepression.getText();
	}
}
