package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * DMの文字コードをUTF-8にする Dialog
 */
class DMFromFolderToFolderUtf8Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldSaveDm;
	private JRadioButton jRadioButtonProcessToUTF8;
	private JRadioButton jRadioButtonProcessToShiftJIS;
	private JCheckBox[] jCheckBoxOption;

	DMFromFolderToFolderUtf8Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		JPanel panel = titled(jPanelCenter, "文字コード（DMのバージョン2）", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonProcessToUTF8 = radio(panel, group, "UTF-8にする", true);
		jRadioButtonProcessToShiftJIS = radio(panel, group, "Shift_JISのまま", false);
		jCheckBoxOption = writerOptionRows(jPanelCenter, false);
		jTextFieldSaveDm = pathRow(jPanelCenter, "DMファイル（出力フォルダ）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jRadioButtonProcessToUTF8, "jRadioButtonProcessToUTF8", isRead);
		dialogInit.updateIni(jRadioButtonProcessToShiftJIS, "jRadioButtonProcessToShiftJIS", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		updateIniWriterOption(dialogInit, jCheckBoxOption, isRead);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	boolean isProcessToUTF8() {
		return jRadioButtonProcessToUTF8.isSelected();
	}

	DMWriterOption getDmWriterOption() {
		return toWriterOption(jCheckBoxOption);
	}
}
