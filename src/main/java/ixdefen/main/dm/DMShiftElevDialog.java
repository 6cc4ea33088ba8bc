package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

/**
 * 標高値シフト Dialog
 */
class DMShiftElevDialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	/** 点と線の分類コードごとの数 */
	private final int[][] counts = new int[2][];
	private JRadioButton jRadioButtonTargetAll;
	private JRadioButton jRadioButtonTargetSelect;
	private JTextField jTextFieldTargetCode;
	private JTextField jTextFieldShiftValue;
	private final JCheckBox[] jCheckBoxElement = new JCheckBox[7];

	DMShiftElevDialog(String menuName, int[] countPoint, int[] countLine, boolean isExtendDm, LandFrame landFrame,
			AppMediator appMediator) {
		super(menuName, null, appMediator);
		counts[0] = countPoint;
		counts[1] = countLine;
		this.isExtendDm = isExtendDm;
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		JPanel panel = titled(jPanelCenter, "対象の分類コード", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonTargetAll = radio(panel, group, "全て", true);
		jRadioButtonTargetSelect = radio(panel, group, "指定", false);
		enableOnChange(jRadioButtonTargetAll, jRadioButtonTargetSelect);
		jTextFieldTargetCode = codeRow(jPanelCenter, "指定する分類コード（カンマ区切り）", counts);
		JPanel panelElement = titled(jPanelCenter, "対象の要素", 7);
		String[] label = { "面(E1)", "線(E2)", "円(E3)", "円弧(E4)", "点(E5)", "方向(E6)", "注記(E7)" };
		for (int ii = 0; ii < jCheckBoxElement.length; ii++) {
			jCheckBoxElement[ii] = check(panelElement, label[ii], true);
		}
		jTextFieldShiftValue = fieldRow(jPanelCenter, "標高に加える値（メートル）", "");
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jRadioButtonTargetAll, "jRadioButtonTargetAll", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect, "jRadioButtonTargetSelect", isRead);
		dialogInit.updateIni(jTextFieldTargetCode, "jTextFieldTargetCode", isRead);
		for (int ii = 0; ii < jCheckBoxElement.length; ii++) {
			dialogInit.updateIni(jCheckBoxElement[ii], "jCheckBoxElementE" + (ii + 1), isRead);
		}
		dialogInit.updateIni(jTextFieldShiftValue, "jTextFieldShiftValue", isRead);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldTargetCode.setEnabled(jRadioButtonTargetSelect.isSelected());
	}

	@Override
	protected boolean checkValid() {
		if (!StringUtil.isNumber(jTextFieldShiftValue.getText().trim())) {
			return checkPositive("標高に加える値", jTextFieldShiftValue);
		}
		return true;
	}

	/**
	 * @param contourStepMain 主曲線の間隔。加える値が空白のときの初めの値
	 */
	void initialize(int[] countPoint, int[] countLine, boolean isExtendDm, int contourStepMain) {
		counts[0] = countPoint;
		counts[1] = countLine;
		this.isExtendDm = isExtendDm;
		if (StringUtil.isSpaceAll(jTextFieldShiftValue.getText())) {
			jTextFieldShiftValue.setText(Integer.toString(contourStepMain));
		}
		initialize();
	}

	boolean isTargetAll() {
		return jRadioButtonTargetAll.isSelected();
	}

	int getSelectedCodes(boolean[] selected) {
		return getCodes(jTextFieldTargetCode, selected);
	}

	double getShiftValue() {
		return getDouble(jTextFieldShiftValue);
	}

	boolean isElementE1() {
		return jCheckBoxElement[0].isSelected();
	}

	boolean isElementE2() {
		return jCheckBoxElement[1].isSelected();
	}

	boolean isElementE3() {
		return jCheckBoxElement[2].isSelected();
	}

	boolean isElementE4() {
		return jCheckBoxElement[3].isSelected();
	}

	boolean isElementE5() {
		return jCheckBoxElement[4].isSelected();
	}

	boolean isElementE6() {
		return jCheckBoxElement[5].isSelected();
	}

	boolean isElementE7() {
		return jCheckBoxElement[6].isSelected();
	}
}
