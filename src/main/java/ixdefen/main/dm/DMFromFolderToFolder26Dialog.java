package ixdefen.main.dm;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * DMからCityGML(前処理) Dialog
 */
class DMFromFolderToFolder26Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JRadioButton jRadioButtonProcessTo002500;
	private JRadioButton jRadioButtonProcessTo001000;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystemNumber;
	private JTextField jTextFieldSaveDm;

	/**
	 * @param fileIni ini ファイル（null は標準のファイル）
	 */
	DMFromFolderToFolder26Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(fileIni);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		JPanel panel = titled(jPanelCenter, "図郭", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonProcessTo002500 = radio(panel, group, "地図情報レベル2500の図郭に分ける", true);
		jRadioButtonProcessTo001000 = radio(panel, group, "地図情報レベル1000の図郭に分ける", false);
		jComboBoxCoordSystemNumber = coordSystemRow(jPanelCenter, "平面直角座標系");
		jTextFieldSaveDm = pathRow(jPanelCenter, "DMファイル（出力フォルダ）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jRadioButtonProcessTo002500, "jRadioButtonProcessTo002500", isRead);
		dialogInit.updateIni(jRadioButtonProcessTo001000, "jRadioButtonProcessTo001000", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	boolean isProcessTo002500() {
		return jRadioButtonProcessTo002500.isSelected();
	}

	boolean isProcessTo001000() {
		return jRadioButtonProcessTo001000.isSelected();
	}

	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
}
