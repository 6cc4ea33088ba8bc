package ixdefen.main.shp;

import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * シェープ 地物リストアップ Dialog。開いているシェープファイルのフィールドの値の条件
 */
class SHPQueryValueDialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldFieldName;
	private JTextField jTextFieldValue;
	private JRadioButton jRadioButtonMatchSame;
	private JRadioButton jRadioButtonMatchContain;

	SHPQueryValueDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 3);
		jTextFieldFieldName = fieldRow(jPanelCenter, "jTextFieldFieldName", "フィールド名", "");
		jTextFieldValue = fieldRow(jPanelCenter, "jTextFieldValue", "値", "");
		JPanel panel = titled(jPanelCenter, "条件", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonMatchSame = radio(panel, group, "jRadioButtonMatchSame", "値と一致する", true);
		jRadioButtonMatchContain = radio(panel, group, "jRadioButtonMatchContain", "値を含む", false);
	}

	@Override
	protected boolean checkValid() {
		if (getFieldName().length() == 0) {
			appMediator.showWarningDialog(menuName, "フィールド名が空白です");
			return false;
		}
		return true;
	}

	String getFieldName() {
		return getText(jTextFieldFieldName);
	}

	String getValue() {
		return getText(jTextFieldValue);
	}

	boolean isMatchSame() {
		return jRadioButtonMatchSame.isSelected();
	}

	boolean isMatchContain() {
		return jRadioButtonMatchContain.isSelected();
	}
}
