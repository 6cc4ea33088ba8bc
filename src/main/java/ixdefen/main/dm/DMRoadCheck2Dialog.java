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
import ixdefen.util.Reportable;

/**
 * 道路チェック2 Dialog
 */
class DMRoadCheck2Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JRadioButton jRadioButtonDmDataMemory;
	private JRadioButton jRadioButtonDmDataStorage;
	private JTextField jTextFieldOpenDm;
	private JCheckBox jCheckBoxCheckSegmentOverlap;
	private JTextField jTextFieldCheckSegmentOverlap;

	/**
	 * @param fileIni ini ファイル（null は標準のファイル）
	 */
	DMRoadCheck2Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(fileIni);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		JPanel panel = titled(jPanelCenter, "DMデータ", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonDmDataMemory = radio(panel, group, "開いているDM", true);
		jRadioButtonDmDataStorage = radio(panel, group, "フォルダ指定", false);
		enableOnChange(jRadioButtonDmDataMemory, jRadioButtonDmDataStorage);
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		jCheckBoxCheckSegmentOverlap = check(titled(jPanelCenter, "チェック", 1), "線分の重複", true);
		jTextFieldCheckSegmentOverlap = fieldRow(jPanelCenter, "線分の重複をチェックする分類コード（カンマ区切り）", "2101,2102");
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jRadioButtonDmDataMemory, "jRadioButtonDmDataMemory", isRead);
		dialogInit.updateIni(jRadioButtonDmDataStorage, "jRadioButtonDmDataStorage", isRead);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jCheckBoxCheckSegmentOverlap, "jCheckBoxCheckSegmentOverlap", isRead);
		dialogInit.updateIni(jTextFieldCheckSegmentOverlap, "jTextFieldCheckSegmentOverlap", isRead);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldOpenDm.setEnabled(jRadioButtonDmDataStorage.isSelected());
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

	boolean isCheckSegmentOverlap() {
		return jCheckBoxCheckSegmentOverlap.isSelected();
	}

	/**
	 * 線分の重複をチェックする分類コード
	 * @param reportable 分類コードが無いときの報告先
	 * @return 無いときは null
	 */
	int[] getCheckSegmentOverlap(Reportable reportable) {
		boolean[] selected = new boolean[10000];
		int count = parseClassCodes(jTextFieldCheckSegmentOverlap.getText(), selected);
		if (count == 0) {
			reportable.report(4, "線分の重複をチェックする分類コードが指定されていません");
			return null;
		}
		int[] codes = new int[count];
		for (int ii = 0, jj = 0; ii < selected.length; ii++) {
			if (selected[ii]) {
				codes[jj++] = ii;
			}
		}
		return codes;
	}
}
