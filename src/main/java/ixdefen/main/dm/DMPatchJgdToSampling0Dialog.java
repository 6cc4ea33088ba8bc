package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * DMの範囲でPatchJGDの入力ファイル作成 Dialog
 */
class DMPatchJgdToSampling0Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldGridSize;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystemNumber;
	private JTextField jTextFieldSaveTxt;

	DMPatchJgdToSampling0Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		jTextFieldGridSize = fieldRow(jPanelCenter, "グリッドの間隔（メートル）", "100");
		jComboBoxCoordSystemNumber = coordSystemRow(jPanelCenter, "平面直角座標系");
		jTextFieldSaveTxt = pathRow(jPanelCenter, "PatchJGDの入力ファイル（出力ファイル）", false, true, EXT_TXT);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkPositive("グリッドの間隔", jTextFieldGridSize);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	double getGridSize() {
		return getDouble(jTextFieldGridSize);
	}

	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}
}
