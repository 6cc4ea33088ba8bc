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
 * 等高線の二次元・三次元座標レコード Dialog
 */
class DMFromFolderToFolder10Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldSaveDm;
	private JRadioButton jRadioButtonRecordTo2D;
	private JRadioButton jRadioButtonRecordTo3D;
	private JCheckBox[] jCheckBoxOption;

	DMFromFolderToFolder10Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		JPanel panel = titled(jPanelCenter, "等高線の座標レコード", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonRecordTo2D = radio(panel, group, "二次元座標レコード（標高は属性数値）にする", true);
		jRadioButtonRecordTo3D = radio(panel, group, "三次元座標レコードにする", false);
		jCheckBoxOption = writerOptionRows(jPanelCenter, false);
		jTextFieldSaveDm = pathRow(jPanelCenter, "DMファイル（出力フォルダ）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jRadioButtonRecordTo2D, "jRadioButtonRecordTo2D", isRead);
		dialogInit.updateIni(jRadioButtonRecordTo3D, "jRadioButtonRecordTo3D", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		updateIniWriterOption(dialogInit, jCheckBoxOption, isRead);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	boolean isRecordTo2D() {
		return jRadioButtonRecordTo2D.isSelected();
	}

	DMWriterOption getDmWriterOption() {
		return toWriterOption(jCheckBoxOption);
	}
}
