package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogInit;

/**
 * TIN表示(建物) Dialog
 */
class DMTinFromBuilding0Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	/** 面と線の分類コードごとの数 */
	private final int[][] counts = new int[2][];
	private JRadioButton jRadioButtonClassCode3001;
	private JRadioButton jRadioButtonClassCodeSelect;
	private JTextField jTextFieldTargetCode;

	DMTinFromBuilding0Dialog(String menuName, int[] countPolygon, int[] countLine, boolean isExtendDm,
			LandFrame landFrame, AppMediator appMediator) {
		super(menuName, null, appMediator);
		counts[0] = countPolygon;
		counts[1] = countLine;
		this.isExtendDm = isExtendDm;
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		JPanel panel = titled(jPanelCenter, "分類コード指定", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonClassCode3001 = radio(panel, group, "建物（3001から3004）", true);
		jRadioButtonClassCodeSelect = radio(panel, group, "指定", false);
		enableOnChange(jRadioButtonClassCode3001, jRadioButtonClassCodeSelect);
		jTextFieldTargetCode = codeRow(jPanelCenter, "指定する分類コード（カンマ区切り）", counts);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jRadioButtonClassCode3001, "jRadioButtonClassCode3001", isRead);
		dialogInit.updateIni(jRadioButtonClassCodeSelect, "jRadioButtonClassCodeSelect", isRead);
		dialogInit.updateIni(jTextFieldTargetCode, "jTextFieldTargetCode", isRead);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldTargetCode.setEnabled(jRadioButtonClassCodeSelect.isSelected());
	}

	void initialize(int[] countPolygon, int[] countLine, boolean isExtendDm) {
		counts[0] = countPolygon;
		counts[1] = countLine;
		this.isExtendDm = isExtendDm;
		initialize();
	}

	boolean isClassCode3001() {
		return jRadioButtonClassCode3001.isSelected();
	}

	int getTargetCode(boolean[] selected) {
		return getCodes(jTextFieldTargetCode, selected);
	}
}
