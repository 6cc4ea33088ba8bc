package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * DMに建物の鉛直な線を追加 Dialog
 */
class DMFromFolderToFolder22Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldClassCodeAdd;
	private JCheckBox jCheckBoxListupNewElement;
	private JTextField jTextFieldSaveDm;

	DMFromFolderToFolder22Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		jTextFieldClassCodeAdd = fieldRow(jPanelCenter, "追加する鉛直な線(E2)の分類コード", "3001");
		jCheckBoxListupNewElement = check(titled(jPanelCenter, "確認", 1), "追加した線を要確認一覧に出す", true);
		jTextFieldSaveDm = pathRow(jPanelCenter, "DMファイル（出力フォルダ）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldClassCodeAdd, "jTextFieldClassCodeAdd", isRead);
		dialogInit.updateIni(jCheckBoxListupNewElement, "jCheckBoxListupNewElement", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkPositive("分類コード", jTextFieldClassCodeAdd);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	int getClassCodeAdd() {
		return getInt(jTextFieldClassCodeAdd);
	}

	boolean isListupNewElement() {
		return jCheckBoxListupNewElement.isSelected();
	}
}
