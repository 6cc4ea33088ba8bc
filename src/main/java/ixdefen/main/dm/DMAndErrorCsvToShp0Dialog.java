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
 * DMとエラーCSVからシェープファイル Dialog
 */
class DMAndErrorCsvToShp0Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenCsv;
	private JRadioButton jRadioButtonDmDataMemory;
	private JRadioButton jRadioButtonDmDataStorage;
	private JTextField jTextFieldOpenDm;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystem;
	private JTextField jTextFieldSaveShp;

	/**
	 * @param fileIni ini ファイル（null は標準のファイル）
	 */
	DMAndErrorCsvToShp0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(fileIni);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
		jTextFieldOpenCsv = pathRow(jPanelCenter, "エラーCSV（入力フォルダ）", true, false, EXT_CSV);
		JPanel panel1 = titled(jPanelCenter, "DMデータ", 2);
		ButtonGroup group1 = new ButtonGroup();
		jRadioButtonDmDataMemory = radio(panel1, group1, "開いているDM", true);
		jRadioButtonDmDataStorage = radio(panel1, group1, "フォルダ指定", false);
		enableOnChange(jRadioButtonDmDataMemory, jRadioButtonDmDataStorage);
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		jComboBoxCoordSystem = coordSystemRow(jPanelCenter, "平面直角座標系");
		jTextFieldSaveShp = pathRow(jPanelCenter, "シェープファイル（出力フォルダ）", false, false, EXT_SHP);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonDmDataMemory, "jRadioButtonDmDataMemory", isRead);
		dialogInit.updateIni(jRadioButtonDmDataStorage, "jRadioButtonDmDataStorage", isRead);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jComboBoxCoordSystem, "jComboBoxCoordSystem", null, isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkString("エラーCSV（入力フォルダ）", jTextFieldOpenCsv) && checkString("シェープファイル（出力フォルダ）", jTextFieldSaveShp)
				&& (!jRadioButtonDmDataStorage.isSelected() || checkString("DMファイル（入力フォルダ）", jTextFieldOpenDm));
	}

	@Override
	protected void updateEnabled() {
		jTextFieldOpenDm.setEnabled(jRadioButtonDmDataStorage.isSelected());
	}

	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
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

	int getCoordSystemNumber() {
		return jComboBoxCoordSystem.getSelectedIndex() + 1;
	}

	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}
}
