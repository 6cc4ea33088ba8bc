package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * 図郭別のファイルを統合(ファイル名参照) Dialog
 */
class DMFromFolderToFolder23Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JRadioButton jRadioButtonProcessFrom00500To02500;
	private JRadioButton jRadioButtonProcessFrom00500To05000;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystemNumber;
	private JTextField jTextFieldSaveDm;
	private JTextField jTextFieldSaveKml;

	DMFromFolderToFolder23Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "地図情報レベル500のDMファイル（入力フォルダ）", true, false, EXT_DM);
		JPanel panel = titled(jPanelCenter, "統合", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonProcessFrom00500To02500 = radio(panel, group, "地図情報レベル500を2500の図郭に統合する", true);
		jRadioButtonProcessFrom00500To05000 = radio(panel, group, "地図情報レベル500を5000の図郭に統合する", false);
		jComboBoxCoordSystemNumber = coordSystemRow(jPanelCenter, "平面直角座標系");
		jTextFieldSaveDm = pathRow(jPanelCenter, "DMファイル（出力フォルダ）", false, false, EXT_DM);
		jTextFieldSaveKml = pathRow(jPanelCenter, "図郭のKMLファイル（出力ファイル、空白は出力しない）", false, true, EXT_KML);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jRadioButtonProcessFrom00500To02500, "jRadioButtonProcessFrom00500To02500", isRead);
		dialogInit.updateIni(jRadioButtonProcessFrom00500To05000, "jRadioButtonProcessFrom00500To05000", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	boolean isProcessFrom00500To02500() {
		return jRadioButtonProcessFrom00500To02500.isSelected();
	}

	boolean isProcessFrom00500To05000() {
		return jRadioButtonProcessFrom00500To05000.isSelected();
	}

	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
}
