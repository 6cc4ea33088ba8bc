package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * 要素グループヘッダレコードチェック Dialog
 */
class DMElementGroupHeaderRecord0Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JRadioButton jRadioButtonDmDataMemory;
	private JRadioButton jRadioButtonDmDataStorage;
	private JTextField jTextFieldOpenDm;


	DMElementGroupHeaderRecord0Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		JPanel panel = titled(jPanelCenter, "DMデータ", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonDmDataMemory = radio(panel, group, "開いているDM", true);
		jRadioButtonDmDataStorage = radio(panel, group, "フォルダ指定", false);
		enableOnChange(jRadioButtonDmDataMemory, jRadioButtonDmDataStorage);
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);

	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jRadioButtonDmDataMemory, "jRadioButtonDmDataMemory", isRead);
		dialogInit.updateIni(jRadioButtonDmDataStorage, "jRadioButtonDmDataStorage", isRead);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);

	}

	@Override
	protected void updateEnabled() {
		jTextFieldOpenDm.setEnabled(jRadioButtonDmDataStorage.isSelected());
	}

	boolean isDmDataMemory() {
		return jRadioButtonDmDataMemory.isSelected();
	}

	boolean isDmDataStorage() {
		return jRadioButtonDmDataStorage.isSelected();
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}
}
