package ixdefen.main.dm;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * DMにグリッドを追加(TIFF標高) Dialog
 */
class DMAddGridFromTiffElev0Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JRadioButton jRadioButtonFileDm;
	private JRadioButton jRadioButtonFolderDm;
	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldSaveDm;
	private JRadioButton jRadioButtonFileTif;
	private JRadioButton jRadioButtonFolderTif;
	private JTextField jTextFieldOpenTif;
	private JCheckBox jCheckBoxDistanceFromElement;
	private JCheckBox jCheckBoxOpenTinTxt;
	private JTextField jTextFieldDistanceFromElement;
	private JTextField jTextFieldOpenTinTxt;

	/**
	 * @param fileIni ini ファイル（null は標準のファイル）
	 */
	DMAddGridFromTiffElev0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(fileIni);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
		JPanel panel0 = titled(jPanelCenter, "DM", 2);
		ButtonGroup group0 = new ButtonGroup();
		jRadioButtonFileDm = radio(panel0, group0, "ファイル", false);
		jRadioButtonFolderDm = radio(panel0, group0, "フォルダ（同じ名前で出力フォルダへ）", true);
		enableOnChange(jRadioButtonFileDm, jRadioButtonFolderDm);
		jTextFieldOpenDm = pathRow(jPanelCenter, "DM（入力）", true, jRadioButtonFileDm, EXT_DM);
		jTextFieldSaveDm = pathRow(jPanelCenter, "DM（出力）", false, jRadioButtonFileDm, EXT_DM);
		JPanel panel3 = titled(jPanelCenter, "TIFF(標高)", 2);
		ButtonGroup group3 = new ButtonGroup();
		jRadioButtonFileTif = radio(panel3, group3, "ファイル", false);
		jRadioButtonFolderTif = radio(panel3, group3, "フォルダ", true);
		enableOnChange(jRadioButtonFileTif, jRadioButtonFolderTif);
		jTextFieldOpenTif = pathRow(jPanelCenter, "TIFF(標高)（入力）", true, jRadioButtonFileTif, EXT_TIF);
		JPanel panel5 = titled(jPanelCenter, "除外", 2);
		jCheckBoxDistanceFromElement = check(panel5, "DMの要素に近いグリッドは除外する", true);
		jCheckBoxOpenTinTxt = check(panel5, "河川、道路、射影部などのTIN(.txt)の中のグリッドは除外する", false);
		enableOnChange(jCheckBoxDistanceFromElement, jCheckBoxOpenTinTxt);
		jTextFieldDistanceFromElement = fieldRow(jPanelCenter, "要素からの距離(m)", "1.0");
		jTextFieldOpenTinTxt = pathRow(jPanelCenter, "TIN(.txt)（入力）", true, true, EXT_TXT);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jRadioButtonFileDm, "jRadioButtonFileDm", isRead);
		dialogInit.updateIni(jRadioButtonFolderDm, "jRadioButtonFolderDm", isRead);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		dialogInit.updateIni(jRadioButtonFileTif, "jRadioButtonFileTif", isRead);
		dialogInit.updateIni(jRadioButtonFolderTif, "jRadioButtonFolderTif", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jCheckBoxDistanceFromElement, "jCheckBoxDistanceFromElement", isRead);
		dialogInit.updateIni(jCheckBoxOpenTinTxt, "jCheckBoxOpenTinTxt", isRead);
		dialogInit.updateIni(jTextFieldDistanceFromElement, "jTextFieldDistanceFromElement", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkString("DM（入力）", jTextFieldOpenDm) && checkString("DM（出力）", jTextFieldSaveDm)
				&& checkString("TIFF(標高)（入力）", jTextFieldOpenTif)
				&& (!jCheckBoxDistanceFromElement.isSelected() || checkPositive("要素からの距離", jTextFieldDistanceFromElement))
				&& (!jCheckBoxOpenTinTxt.isSelected() || checkString("TIN(.txt)（入力）", jTextFieldOpenTinTxt));
	}

	@Override
	protected void updateEnabled() {
		jTextFieldDistanceFromElement.setEnabled(jCheckBoxDistanceFromElement.isSelected());
		jTextFieldOpenTinTxt.setEnabled(jCheckBoxOpenTinTxt.isSelected());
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

	boolean isFileOrFolderFileTif() {
		return jRadioButtonFileTif.isSelected();
	}

	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	boolean isDistanceFromElement() {
		return jCheckBoxDistanceFromElement.isSelected();
	}

	boolean isOpenTinTxt() {
		return jCheckBoxOpenTinTxt.isSelected();
	}

	double getDistanceFromElement() {
		return getDouble(jTextFieldDistanceFromElement);
	}

	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}
}
