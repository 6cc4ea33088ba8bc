package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * すべて上書き保存 Dialog
 */
class DMSaveDialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private boolean hasNormal = true;
	private boolean hasExtend = true;
	private boolean hasMapTin = true;
	private JCheckBox jCheckBoxOnlyChanged;
	private JCheckBox jCheckBoxMakeBackup;
	private JCheckBox jCheckBoxDivide4;
	private JCheckBox jCheckBoxMapTin;
	private JCheckBox jCheckBoxNormalExtend;
	private JCheckBox jCheckBoxExtendNormal;

	DMSaveDialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		JPanel panel0 = titled(jPanelCenter, "保存", 4);
		jCheckBoxOnlyChanged = check(panel0, "変更したDMデータだけを保存する", true);
		jCheckBoxMakeBackup = check(panel0, "既存のファイルを.bakにする", true);
		jCheckBoxDivide4 = check(panel0, "図郭を４分割して保存する", false);
		jCheckBoxMapTin = check(panel0, "ファイル名の先頭のMapをTinに変えて保存する", false);
		enableOnChange(jCheckBoxOnlyChanged, jCheckBoxMakeBackup, jCheckBoxDivide4, jCheckBoxMapTin);
		JPanel panel1 = titled(jPanelCenter, "形式", 2);
		jCheckBoxNormalExtend = check(panel1, "通常のDMを拡張DMにする", false);
		jCheckBoxExtendNormal = check(panel1, "拡張DMを通常のDMにする", false);
		enableOnChange(jCheckBoxNormalExtend, jCheckBoxExtendNormal);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jCheckBoxOnlyChanged, "jCheckBoxOnlyChanged", isRead);
		dialogInit.updateIni(jCheckBoxMakeBackup, "jCheckBoxMakeBackup", isRead);
		dialogInit.updateIni(jCheckBoxDivide4, "jCheckBoxDivide4", isRead);
		dialogInit.updateIni(jCheckBoxMapTin, "jCheckBoxMapTin", isRead);
		dialogInit.updateIni(jCheckBoxNormalExtend, "jCheckBoxNormalExtend", isRead);
		dialogInit.updateIni(jCheckBoxExtendNormal, "jCheckBoxExtendNormal", isRead);
	}

	@Override
	protected void updateEnabled() {
		jCheckBoxNormalExtend.setEnabled(hasNormal);
		jCheckBoxExtendNormal.setEnabled(hasExtend);
		jCheckBoxMapTin.setEnabled(hasMapTin);
		jCheckBoxMakeBackup.setEnabled(!jCheckBoxDivide4.isSelected());
	}

	boolean isOnlyChanged() {
		return jCheckBoxOnlyChanged.isSelected();
	}

	boolean isMakeBackup() {
		return jCheckBoxMakeBackup.isSelected();
	}

	boolean isDivide4() {
		return jCheckBoxDivide4.isSelected();
	}

	boolean isMapTin() {
		return jCheckBoxMapTin.isSelected();
	}

	boolean isNormalExtend() {
		return jCheckBoxNormalExtend.isSelected();
	}

	boolean isExtendNormal() {
		return jCheckBoxExtendNormal.isSelected();
	}

	/**
	 * 開いているDMデータに合わせて選べる項目を決める
	 * @param hasNormal 通常のDMがあるとき true
	 * @param hasExtend 拡張DMがあるとき true
	 * @param hasMapTin ファイル名の先頭がMapのDMがあるとき true
	 */
	void initialize(boolean hasNormal, boolean hasExtend, boolean hasMapTin) {
		this.hasNormal = hasNormal;
		this.hasExtend = hasExtend;
		this.hasMapTin = hasMapTin;
		initialize();
	}
}
