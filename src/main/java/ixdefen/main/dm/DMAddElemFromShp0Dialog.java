package ixdefen.main.dm;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * DMにシェープを追加(ブレークライン) Dialog
 */
class DMAddElemFromShp0Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JRadioButton jRadioButtonFileDm;
	private JRadioButton jRadioButtonFolderDm;
	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldSaveDm;
	private JRadioButton jRadioButtonFileShp;
	private JRadioButton jRadioButtonFolderShp;
	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldClassCodeDesignation;
	private JTextField jTextFieldGetDate;

	/**
	 * @param fileIni ini ファイル（null は標準のファイル）
	 */
	DMAddElemFromShp0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(fileIni);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		JPanel panel0 = titled(jPanelCenter, "DM", 2);
		ButtonGroup group0 = new ButtonGroup();
		jRadioButtonFileDm = radio(panel0, group0, "ファイル", false);
		jRadioButtonFolderDm = radio(panel0, group0, "フォルダ（同じ名前で出力フォルダへ）", true);
		enableOnChange(jRadioButtonFileDm, jRadioButtonFolderDm);
		jTextFieldOpenDm = pathRow(jPanelCenter, "DM（入力）", true, jRadioButtonFileDm, EXT_DM);
		jTextFieldSaveDm = pathRow(jPanelCenter, "DM（出力）", false, jRadioButtonFileDm, EXT_DM);
		JPanel panel3 = titled(jPanelCenter, "シェープファイル", 2);
		ButtonGroup group3 = new ButtonGroup();
		jRadioButtonFileShp = radio(panel3, group3, "ファイル", true);
		jRadioButtonFolderShp = radio(panel3, group3, "フォルダ", false);
		enableOnChange(jRadioButtonFileShp, jRadioButtonFolderShp);
		jTextFieldOpenShp = pathRow(jPanelCenter, "シェープファイル（入力）", true, jRadioButtonFileShp, EXT_SHP);
		jTextFieldClassCodeDesignation = fieldRow(jPanelCenter, "追加する要素の分類コード", "7521");
		jTextFieldGetDate = fieldRow(jPanelCenter, "取得年月（年4桁のうち下2桁と月 YYMM）", "0000");
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jRadioButtonFileDm, "jRadioButtonFileDm", isRead);
		dialogInit.updateIni(jRadioButtonFolderDm, "jRadioButtonFolderDm", isRead);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		dialogInit.updateIni(jRadioButtonFileShp, "jRadioButtonFileShp", isRead);
		dialogInit.updateIni(jRadioButtonFolderShp, "jRadioButtonFolderShp", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldClassCodeDesignation, "jTextFieldClassCodeDesignation", isRead);
		dialogInit.updateIni(jTextFieldGetDate, "jTextFieldGetDate", isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkString("DM（入力）", jTextFieldOpenDm) && checkString("DM（出力）", jTextFieldSaveDm)
				&& checkString("シェープファイル（入力）", jTextFieldOpenShp) && checkPositive("追加する要素の分類コード", jTextFieldClassCodeDesignation);
	}

	boolean isFileOrFolderFileDm() {
		return jRadioButtonFileDm.isSelected();
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	boolean isFileOrFolderFileShp() {
		return jRadioButtonFileShp.isSelected();
	}

	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	int getClassCodeDesignation() {
		return getInt(jTextFieldClassCodeDesignation);
	}

	String getGetDate() {
		return jTextFieldGetDate.getText();
	}
}
