package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * 等高線(レーザー)対応 Dialog
 */
class DMDeleteNoiseContourDialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JCheckBox jCheckBoxDeleteOddNumber;
	private JCheckBox jCheckBoxDeleteSmallArea;
	private JCheckBox jCheckBoxListupSmallArea;
	private JTextField jTextFieldDeleteSmallArea;
	private JTextField jTextFieldListupSmallArea;

	DMDeleteNoiseContourDialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		JPanel panel0 = titled(jPanelCenter, "削除", 3);
		jCheckBoxDeleteOddNumber = check(panel0, "標高値が奇数（整数）の等高線を削除する", true);
		jCheckBoxDeleteSmallArea = check(panel0, "面積の小さい閉じた等高線を削除する", true);
		jCheckBoxListupSmallArea = check(panel0, "面積の小さい閉じた等高線を要確認一覧に出す", true);
		jTextFieldDeleteSmallArea = fieldRow(jPanelCenter, "削除する面積（平方メートル未満）", "1.0");
		jTextFieldListupSmallArea = fieldRow(jPanelCenter, "要確認一覧に出す面積（平方メートル未満）", "10.0");
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jCheckBoxDeleteOddNumber, "jCheckBoxDeleteOddNumber", isRead);
		dialogInit.updateIni(jCheckBoxDeleteSmallArea, "jCheckBoxDeleteSmallArea", isRead);
		dialogInit.updateIni(jCheckBoxListupSmallArea, "jCheckBoxListupSmallArea", isRead);
		dialogInit.updateIni(jTextFieldDeleteSmallArea, "jTextFieldDeleteSmallArea", isRead);
		dialogInit.updateIni(jTextFieldListupSmallArea, "jTextFieldListupSmallArea", isRead);
	}

	boolean isDeleteOddNumber() {
		return jCheckBoxDeleteOddNumber.isSelected();
	}

	boolean isDeleteSmallArea() {
		return jCheckBoxDeleteSmallArea.isSelected();
	}

	boolean isListupSmallArea() {
		return jCheckBoxListupSmallArea.isSelected();
	}

	double getDeleteSmallArea() {
		return getDouble(jTextFieldDeleteSmallArea);
	}

	double getListupSmallArea() {
		return getDouble(jTextFieldListupSmallArea);
	}
}
