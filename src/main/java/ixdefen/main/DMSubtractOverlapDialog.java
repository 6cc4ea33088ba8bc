package ixdefen.main;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.dm.DMDialogBase;
import ixdefen.swing.DialogInit;

/**
 * 重複削除 Dialog
 */
class DMSubtractOverlapDialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	/** 線の分類コードごとの数（閉じていない、閉じた） */
	private final int[][] counts = new int[2][];
	private JRadioButton jRadioButtonSameCode;
	private JRadioButton jRadioButtonDiffCode;
	private JTextField jTextFieldSameTarget;
	private JTextField jTextFieldDiffTarget;
	private JTextField jTextFieldDiffRefer;
	private JCheckBox jCheckBoxReport;

	DMSubtractOverlapDialog(String menuName, int[] countOpen, int[] countClose, boolean isExtendDm,
			LandFrame landFrame, AppMediator appMediator) {
		super(menuName, null, appMediator);
		counts[0] = countOpen;
		counts[1] = countClose;
		this.isExtendDm = isExtendDm;
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
		JPanel panel = titled(jPanelCenter, "重複を削除する線", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonSameCode = radio(panel, group, "同じ分類コードの線と重なる部分を削除", true);
		jRadioButtonDiffCode = radio(panel, group, "参照の分類コードの線と重なる部分を削除", false);
		enableOnChange(jRadioButtonSameCode, jRadioButtonDiffCode);
		jTextFieldSameTarget = codeRow(jPanelCenter, "同じ分類コード：対象の分類コード（カンマ区切り）", counts);
		jTextFieldDiffTarget = codeRow(jPanelCenter, "参照の分類コード：対象の分類コード（カンマ区切り）", counts);
		jTextFieldDiffRefer = codeRow(jPanelCenter, "参照の分類コード：参照の分類コード（カンマ区切り）", counts);
		jCheckBoxReport = check(titled(jPanelCenter, "結果", 1), "報告にも出す", false);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jRadioButtonSameCode, "jRadioButtonSameCode", isRead);
		dialogInit.updateIni(jRadioButtonDiffCode, "jRadioButtonDiffCode", isRead);
		dialogInit.updateIni(jTextFieldSameTarget, "jTextFieldSameTarget", isRead);
		dialogInit.updateIni(jTextFieldDiffTarget, "jTextFieldDiffTarget", isRead);
		dialogInit.updateIni(jTextFieldDiffRefer, "jTextFieldDiffRefer", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldSameTarget.setEnabled(jRadioButtonSameCode.isSelected());
		jTextFieldDiffTarget.setEnabled(jRadioButtonDiffCode.isSelected());
		jTextFieldDiffRefer.setEnabled(jRadioButtonDiffCode.isSelected());
	}

	void initialize(int[] countOpen, int[] countClose, boolean isExtendDm) {
		counts[0] = countOpen;
		counts[1] = countClose;
		this.isExtendDm = isExtendDm;
		initialize();
	}

	boolean isSameCode() {
		return jRadioButtonSameCode.isSelected();
	}

	int getSelectedCodeSameTarget(boolean[] selected) {
		return getCodes(jTextFieldSameTarget, selected);
	}

	int getSelectedCodeDiffTarget(boolean[] selected) {
		return getCodes(jTextFieldDiffTarget, selected);
	}

	int getSelectedCodeDiffRefer(boolean[] selected) {
		return getCodes(jTextFieldDiffRefer, selected);
	}

	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}
}
