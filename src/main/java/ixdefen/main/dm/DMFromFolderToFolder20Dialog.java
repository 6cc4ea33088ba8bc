package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * 方向(E6)を回転 Dialog
 */
class DMFromFolderToFolder20Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldClassCodes;
	private JTextField jTextFieldRotateAngleDegree;
	private JTextField jTextFieldSaveDm;

	DMFromFolderToFolder20Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		jTextFieldClassCodes = fieldRow(jPanelCenter, "回転する方向(E6)の分類コード（カンマ区切り）", "");
		jTextFieldRotateAngleDegree = fieldRow(jPanelCenter, "回転角（度、反時計回り）", "90");
		jTextFieldSaveDm = pathRow(jPanelCenter, "DMファイル（出力フォルダ）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldClassCodes, "jTextFieldClassCodes", isRead);
		dialogInit.updateIni(jTextFieldRotateAngleDegree, "jTextFieldRotateAngleDegree", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkString("回転角", jTextFieldRotateAngleDegree);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	/** 分類コード。指定が無いときは長さ0 */
	int[] getClassCodes() {
		boolean[] selected = new boolean[10000];
		int count = parseClassCodes(jTextFieldClassCodes.getText(), selected);
		int[] codes = new int[count];
		for (int ii = 0, jj = 0; ii < selected.length; ii++) {
			if (selected[ii]) {
				codes[jj++] = ii;
			}
		}
		return codes;
	}

	double getRotateAngleDegree() {
		return getDouble(jTextFieldRotateAngleDegree);
	}
}
