package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * 全て三次元座標レコードで保存 Dialog
 */
class DMFromFolderToFolder1Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldSaveDm;
	private JCheckBox[] jCheckBoxOption;

	DMFromFolderToFolder1Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		jCheckBoxOption = writerOptionRows(jPanelCenter, true);
		jTextFieldSaveDm = pathRow(jPanelCenter, "DMファイル（出力フォルダ）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		updateIniWriterOption(dialogInit, jCheckBoxOption, isRead);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	DMWriterOption getDmWriterOption() {
		return toWriterOption(jCheckBoxOption);
	}
}
