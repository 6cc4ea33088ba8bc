package ixdefen.main.dm;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogInit;

/**
 * 近接線チェック Dialog
 */
class DMParallelDialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	/** 線の分類コードごとの数（閉じていない、閉じた） */
	private final int[][] counts = new int[2][];
	private JRadioButton jRadioButtonTargetAll;
	private JRadioButton jRadioButtonTargetSelect;
	private JTextField jTextFieldTargetCode;
	private JCheckBox jCheckBoxHiddenTarget;
	private JCheckBox jCheckBox99Target;
	private JRadioButton jRadioButtonReferAll;
	private JRadioButton jRadioButtonReferSelect;
	private JTextField jTextFieldReferCode;
	private JCheckBox jCheckBoxHiddenRefer;
	private JCheckBox jCheckBox99Refer;
	private JTextField jTextFieldSpaceMax;
	private JRadioButton jRadioButtonSideBoth;
	private JRadioButton jRadioButtonSideLeft;
	private JRadioButton jRadioButtonSideRight;
	private JCheckBox jCheckBoxOppositDirectionOk;
	private JCheckBox jCheckBoxSkipSame;
	private JCheckBox jCheckBoxOverMin;
	private JTextField jTextFieldSpaceMin;
	private JCheckBox jCheckBoxSort;
	private JCheckBox jCheckBoxReport;
	private JTextField jTextFieldOkListCsv;

	/**
	 * @param fileIni ini ファイル（null は標準のファイル）
	 */
	DMParallelDialog(String menuName, int[] countOpen, int[] countClose, boolean isExtendDm, File fileIni,
			LandFrame landFrame, AppMediator appMediator) {
		super(menuName, null, appMediator);
		counts[0] = countOpen;
		counts[1] = countClose;
		this.isExtendDm = isExtendDm;
		build(fileIni);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(5, 2, 0, 0));
		JPanel panelTarget = titled(jPanelCenter, "対象の線", 4);
		ButtonGroup groupTarget = new ButtonGroup();
		jRadioButtonTargetAll = radio(panelTarget, groupTarget, "全ての分類コード", true);
		jRadioButtonTargetSelect = radio(panelTarget, groupTarget, "指定する分類コード", false);
		jCheckBoxHiddenTarget = check(panelTarget, "間断のある線は対象外", true);
		jCheckBox99Target = check(panelTarget, "図形区分99は対象外", true);
		jTextFieldTargetCode = codeRow(jPanelCenter, "対象の分類コード（カンマ区切り）", counts);
		JPanel panelRefer = titled(jPanelCenter, "参考の線", 4);
		ButtonGroup groupRefer = new ButtonGroup();
		jRadioButtonReferAll = radio(panelRefer, groupRefer, "全ての分類コード", true);
		jRadioButtonReferSelect = radio(panelRefer, groupRefer, "指定する分類コード", false);
		jCheckBoxHiddenRefer = check(panelRefer, "間断のある線は対象外", true);
		jCheckBox99Refer = check(panelRefer, "図形区分99は対象外", true);
		jTextFieldReferCode = codeRow(jPanelCenter, "参考の分類コード（カンマ区切り）", counts);
		enableOnChange(jRadioButtonTargetAll, jRadioButtonTargetSelect, jRadioButtonReferAll, jRadioButtonReferSelect);
		jTextFieldSpaceMax = fieldRow(jPanelCenter, "線分と線分の隙間（メートル以下）", "0.5");
		JPanel panelSide = titled(jPanelCenter, "対象の側", 3);
		ButtonGroup groupSide = new ButtonGroup();
		jRadioButtonSideBoth = radio(panelSide, groupSide, "両側", true);
		jRadioButtonSideLeft = radio(panelSide, groupSide, "左側のみ", false);
		jRadioButtonSideRight = radio(panelSide, groupSide, "右側のみ", false);
		JPanel panelSkip = titled(jPanelCenter, "対象外", 3);
		jCheckBoxOppositDirectionOk = check(panelSkip, "線分の方向が、ほぼ逆向きの場合", false);
		jCheckBoxSkipSame = check(panelSkip, "重複する線分", true);
		jCheckBoxOverMin = check(panelSkip, "重複は隙間の最小値未満とする", false);
		enableOnChange(jCheckBoxSkipSame, jCheckBoxOverMin);
		jTextFieldSpaceMin = fieldRow(jPanelCenter, "隙間の最小値（メートル）", "0.01");
		JPanel panelOut = titled(jPanelCenter, "結果", 2);
		jCheckBoxSort = check(panelOut, "隙間の大きい順に並べる", true);
		jCheckBoxReport = check(panelOut, "報告にも出す", false);
		jTextFieldOkListCsv = pathRow(jPanelCenter, "確認済みの一覧のCSVファイル（入力ファイル、空白は無し）", true, true, EXT_CSV);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jRadioButtonTargetAll, "jRadioButtonTargetAll", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect, "jRadioButtonTargetSelect", isRead);
		dialogInit.updateIni(jTextFieldTargetCode, "jTextFieldTargetCode", isRead);
		dialogInit.updateIni(jCheckBoxHiddenTarget, "jCheckBoxHiddenTarget", isRead);
		dialogInit.updateIni(jCheckBox99Target, "jCheckBox99Target", isRead);
		dialogInit.updateIni(jRadioButtonReferAll, "jRadioButtonReferAll", isRead);
		dialogInit.updateIni(jRadioButtonReferSelect, "jRadioButtonReferSelect", isRead);
		dialogInit.updateIni(jTextFieldReferCode, "jTextFieldReferCode", isRead);
		dialogInit.updateIni(jCheckBoxHiddenRefer, "jCheckBoxHiddenRefer", isRead);
		dialogInit.updateIni(jCheckBox99Refer, "jCheckBox99Refer", isRead);
		dialogInit.updateIni(jTextFieldSpaceMax, "jTextFieldSpaceMax", isRead);
		dialogInit.updateIni(jRadioButtonSideBoth, "jRadioButtonSideBoth", isRead);
		dialogInit.updateIni(jRadioButtonSideLeft, "jRadioButtonSideLeft", isRead);
		dialogInit.updateIni(jRadioButtonSideRight, "jRadioButtonSideRight", isRead);
		dialogInit.updateIni(jCheckBoxOppositDirectionOk, "jCheckBoxOppositDirectionOk", isRead);
		dialogInit.updateIni(jCheckBoxSkipSame, "jCheckBoxSkipSame", isRead);
		dialogInit.updateIni(jCheckBoxOverMin, "jCheckBoxOverMin", isRead);
		dialogInit.updateIni(jTextFieldSpaceMin, "jTextFieldSpaceMin", isRead);
		dialogInit.updateIni(jCheckBoxSort, "jCheckBoxSort", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldTargetCode.setEnabled(jRadioButtonTargetSelect.isSelected());
		jTextFieldReferCode.setEnabled(jRadioButtonReferSelect.isSelected());
		jCheckBoxOverMin.setEnabled(jCheckBoxSkipSame.isSelected());
		jTextFieldSpaceMin.setEnabled(jCheckBoxSkipSame.isSelected() && jCheckBoxOverMin.isSelected());
	}

	@Override
	protected boolean checkValid() {
		return checkPositive("線分と線分の隙間", jTextFieldSpaceMax);
	}

	void initialize(int[] countOpen, int[] countClose, boolean isExtendDm) {
		counts[0] = countOpen;
		counts[1] = countClose;
		this.isExtendDm = isExtendDm;
		initialize();
	}

	String getOkListCsv() {
		return jTextFieldOkListCsv.getText();
	}

	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	boolean isTargetAll() {
		return jRadioButtonTargetAll.isSelected();
	}

	int getTargetCode(boolean[] selected) {
		return getCodes(jTextFieldTargetCode, selected);
	}

	boolean isReferAll() {
		return jRadioButtonReferAll.isSelected();
	}

	int getReferCode(boolean[] selected) {
		return getCodes(jTextFieldReferCode, selected);
	}

	boolean isHiddenTarget() {
		return jCheckBoxHiddenTarget.isSelected();
	}

	boolean is99Target() {
		return jCheckBox99Target.isSelected();
	}

	boolean isHiddenRefer() {
		return jCheckBoxHiddenRefer.isSelected();
	}

	boolean is99Refer() {
		return jCheckBox99Refer.isSelected();
	}

	double getSpaceMax() {
		return getDouble(jTextFieldSpaceMax);
	}

	double getSpaceMin() {
		return getDouble(jTextFieldSpaceMin);
	}

	boolean isSideBoth() {
		return jRadioButtonSideBoth.isSelected();
	}

	boolean isSideLeft() {
		return jRadioButtonSideLeft.isSelected();
	}

	boolean isSideRight() {
		return jRadioButtonSideRight.isSelected();
	}

	boolean isOppositeDirectionOk() {
		return jCheckBoxOppositDirectionOk.isSelected();
	}

	boolean isSkipSame() {
		return jCheckBoxSkipSame.isSelected();
	}

	boolean isOverMin() {
		return jCheckBoxOverMin.isSelected();
	}

	boolean isSort() {
		return jCheckBoxSort.isSelected();
	}
}
