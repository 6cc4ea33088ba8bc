package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * インデックスファイルをチェック Dialog
 */
class DMIndexFile1Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDmi;
	private JTextField jTextFieldOpenKih;
	private JCheckBox jCheckBoxCheckRealDataKind;
	private JCheckBox jCheckBoxListupToCheckedList;

	DMIndexFile1Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jTextFieldOpenDmi = pathRow(jPanelCenter, "インデックスファイル（.dmi）（入力ファイル）", true, true, EXT_DMI);
		jTextFieldOpenKih = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		JPanel panel2 = titled(jPanelCenter, "チェック", 2);
		jCheckBoxCheckRealDataKind = check(panel2, "DMの実データ区分とインデックスファイルの座標次元区分", true);
		jCheckBoxListupToCheckedList = check(panel2, "問題の要素をチェック一覧に出す", true);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDmi, "jTextFieldOpenDmi", isRead);
		dialogInit.updateIni(jTextFieldOpenKih, "jTextFieldOpenKih", isRead);
		dialogInit.updateIni(jCheckBoxCheckRealDataKind, "jCheckBoxCheckRealDataKind", isRead);
		dialogInit.updateIni(jCheckBoxListupToCheckedList, "jCheckBoxListupToCheckedList", isRead);
	}

	String getOpenDmi() {
		return jTextFieldOpenDmi.getText();
	}

	String getOpenKih() {
		return jTextFieldOpenKih.getText();
	}

	boolean isCheckRealDataKind() {
		return jCheckBoxCheckRealDataKind.isSelected();
	}

	boolean isListupToCheckedList() {
		return jCheckBoxListupToCheckedList.isSelected();
	}
}
