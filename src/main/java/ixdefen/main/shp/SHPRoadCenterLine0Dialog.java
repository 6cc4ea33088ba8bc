package ixdefen.main.shp;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * 道路縁から道路中心線作成 Dialog
 */
class SHPRoadCenterLine0Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenShp;
	private JCheckBox jCheckBoxDeleteTerminalFewPointPolyline2;
	private JCheckBox jCheckBoxDeleteTerminalFewPointPolyline3;
	private CheckField deleteTerminalShortPolyline;
	private JCheckBox jCheckBoxListupToConfirm;
	private JTextField jTextFieldSaveTinTxt;
	private JTextField jTextFieldSaveShp;

	SHPRoadCenterLine0Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build((File) null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 6);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "道路縁のポリゴンのシェープファイル（入力）", true, "shp", FOLLOW, true);
		JPanel panel = titled(jPanelCenter, "端のポリラインを除く", 3);
		jCheckBoxDeleteTerminalFewPointPolyline2 = check(panel, "jCheckBoxDeleteTerminalFewPointPolyline2", "頂点数が２点のポリライン", true);
		jCheckBoxDeleteTerminalFewPointPolyline3 = check(panel, "jCheckBoxDeleteTerminalFewPointPolyline3", "頂点数が３点のポリライン", false);
		deleteTerminalShortPolyline = checkFieldRow(panel, "jCheckBoxDeleteTerminalShortPolyline", "２次元の長さがこれより短いポリライン",
				false, "jTextFieldDeleteTerminalShortPolyline", "1.0");
		jCheckBoxListupToConfirm = check(jPanelCenter, "jCheckBoxListupToConfirm", "中心線を要確認の一覧に出す", true);
		jTextFieldSaveTinTxt = pathRow(jPanelCenter, "jTextFieldSaveTinTxt", "TIN(.txt)（出力、空ならば出力しない）", false, "txt", FOLLOW, false);
		jTextFieldSaveShp = pathRow(jPanelCenter, "jTextFieldSaveShp", "中心線のシェープファイル（出力、空ならば出力しない）", false, "shp", FOLLOW, false);
	}

	@Override
	protected void updateEnabled() {
		updateEnabled(deleteTerminalShortPolyline);
	}

	String getOpenShp() {
		return getText(jTextFieldOpenShp);
	}

	boolean isDeleteTerminalFewPointPolyline2() {
		return jCheckBoxDeleteTerminalFewPointPolyline2.isSelected();
	}

	boolean isDeleteTerminalFewPointPolyline3() {
		return jCheckBoxDeleteTerminalFewPointPolyline3.isSelected();
	}

	boolean isDeleteTerminalShortPolyline() {
		return deleteTerminalShortPolyline.isSelected();
	}

	double getDeleteTerminalShortPolyline() {
		return getDouble(deleteTerminalShortPolyline.field);
	}

	boolean isListupToConfirm() {
		return jCheckBoxListupToConfirm.isSelected();
	}

	String getSaveTinTxt() {
		return getText(jTextFieldSaveTinTxt);
	}

	String getSaveShp() {
		return getText(jTextFieldSaveShp);
	}
}
