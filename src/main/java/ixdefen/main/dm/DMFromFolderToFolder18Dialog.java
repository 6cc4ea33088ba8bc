package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * ポリゴン内の要素を取り出す Dialog
 */
class DMFromFolderToFolder18Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDxf;
	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldSaveDm;

	DMFromFolderToFolder18Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jTextFieldOpenDxf = pathRow(jPanelCenter, "範囲の閉じたポリラインのDXF（入力）", true, true, EXT_DXF);
		jTextFieldOpenDm = pathRow(jPanelCenter, "DM（入力フォルダ）", true, false, EXT_DM);
		jTextFieldSaveDm = pathRow(jPanelCenter, "DM（出力フォルダ）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkString("DXF（入力）", jTextFieldOpenDxf) && checkString("DM（入力フォルダ）", jTextFieldOpenDm)
				&& checkString("DM（出力フォルダ）", jTextFieldSaveDm);
	}

	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}
}
