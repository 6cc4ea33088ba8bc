package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * 座標値の単位を修正 Dialog
 */
class DMFromFolderToFolder21Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldSaveDm;
	private JRadioButton jRadioButtonProcessTo001;
	private JRadioButton jRadioButtonProcessTo010;
	private JRadioButton jRadioButtonProcessTo999;

	DMFromFolderToFolder21Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		JPanel panel = titled(jPanelCenter, "図郭レコードの座標値の単位", 3);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonProcessTo001 = radio(panel, group, "1（ミリメートル）にする", true);
		jRadioButtonProcessTo010 = radio(panel, group, "10（センチメートル）にする", false);
		jRadioButtonProcessTo999 = radio(panel, group, "999（メートル）にする", false);
		jTextFieldSaveDm = pathRow(jPanelCenter, "DMファイル（出力フォルダ）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jRadioButtonProcessTo001, "jRadioButtonProcessTo001", isRead);
		dialogInit.updateIni(jRadioButtonProcessTo010, "jRadioButtonProcessTo010", isRead);
		dialogInit.updateIni(jRadioButtonProcessTo999, "jRadioButtonProcessTo999", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	boolean isProcessTo001() {
		return jRadioButtonProcessTo001.isSelected();
	}

	boolean isProcessTo010() {
		return jRadioButtonProcessTo010.isSelected();
	}

	boolean isProcessTo999() {
		return jRadioButtonProcessTo999.isSelected();
	}
}
