package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * DMの要素をポリゴン内外に分割 Dialog
 */
class DMFromFolderToFolder25Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldSaveDmInside;
	private JTextField jTextFieldSaveDmOn;
	private JTextField jTextFieldSaveDmOutside;

	DMFromFolderToFolder25Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
		jTextFieldOpenShp = pathRow(jPanelCenter, "ポリゴンのシェープファイル（入力）", true, true, EXT_SHP);
		jTextFieldOpenDm = pathRow(jPanelCenter, "DM（入力フォルダ）", true, false, EXT_DM);
		jTextFieldSaveDmInside = pathRow(jPanelCenter, "内側のDM（出力フォルダ、空白は出力しない）", false, false, EXT_DM);
		jTextFieldSaveDmOn = pathRow(jPanelCenter, "境界上のDM（出力フォルダ、空白は出力しない）", false, false, EXT_DM);
		jTextFieldSaveDmOutside = pathRow(jPanelCenter, "外側のDM（出力フォルダ、空白は出力しない）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldSaveDmInside, "jTextFieldSaveDmInside", isRead);
		dialogInit.updateIni(jTextFieldSaveDmOn, "jTextFieldSaveDmOn", isRead);
		dialogInit.updateIni(jTextFieldSaveDmOutside, "jTextFieldSaveDmOutside", isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkString("シェープファイル（入力）", jTextFieldOpenShp) && checkString("DM（入力フォルダ）", jTextFieldOpenDm);
	}

	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveDmInside() {
		return jTextFieldSaveDmInside.getText();
	}

	String getSaveDmOn() {
		return jTextFieldSaveDmOn.getText();
	}

	String getSaveDmOutside() {
		return jTextFieldSaveDmOutside.getText();
	}
}
