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
 * DMとDMの同一要素を抽出 Dialog
 */
class DMOldNewSaveDiff2Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDmTarget;
	private JTextField jTextFieldOpenDmRefer;
	private JRadioButton jRadioButtonTypeE1E2Each;
	private JRadioButton jRadioButtonTypeE1E2E2Bitt;
	private JCheckBox jCheckBoxDiffFigure;
	private JCheckBox jCheckBoxDiffHidden;
	private JCheckBox jCheckBoxDiffAttribute;
	private JRadioButton jRadioButtonTypeE6SameCoordinate;
	private JRadioButton jRadioButtonTypeE6DegreeLessThanOne;
	private JRadioButton jRadioButtonTypeE6DegreeLessThanFive;
	private JTextField jTextFieldSaveDmTargetCommon;
	private JTextField jTextFieldSaveDmTargetDifferent;

	/**
	 * @param fileIni ini ファイル（null は標準のファイル）
	 */
	DMOldNewSaveDiff2Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(fileIni);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		jTextFieldOpenDmTarget = pathRow(jPanelCenter, "対象のDMファイル（入力フォルダ）", true, false, EXT_DM);
		jTextFieldOpenDmRefer = pathRow(jPanelCenter, "参照のDMファイル（入力フォルダ）", true, false, EXT_DM);
		JPanel panel2 = titled(jPanelCenter, "面(E1)と線(E2)", 2);
		ButtonGroup group2 = new ButtonGroup();
		jRadioButtonTypeE1E2Each = radio(panel2, group2, "面(E1)と線(E2)を区別する", true);
		jRadioButtonTypeE1E2E2Bitt = radio(panel2, group2, "面(E1)と線(E2)を区別しない", false);
		enableOnChange(jRadioButtonTypeE1E2Each, jRadioButtonTypeE1E2E2Bitt);
		JPanel panel3 = titled(jPanelCenter, "比べる項目", 3);
		jCheckBoxDiffFigure = check(panel3, "図形区分", true);
		jCheckBoxDiffHidden = check(panel3, "間断区分", true);
		jCheckBoxDiffAttribute = check(panel3, "属性数値", true);
		enableOnChange(jCheckBoxDiffFigure, jCheckBoxDiffHidden, jCheckBoxDiffAttribute);
		JPanel panel4 = titled(jPanelCenter, "方向(E6)", 3);
		ButtonGroup group4 = new ButtonGroup();
		jRadioButtonTypeE6SameCoordinate = radio(panel4, group4, "方向を示す座標が同じ", true);
		jRadioButtonTypeE6DegreeLessThanOne = radio(panel4, group4, "方向の角度の差が１度以下", false);
		jRadioButtonTypeE6DegreeLessThanFive = radio(panel4, group4, "方向の角度の差が５度以下", false);
		enableOnChange(jRadioButtonTypeE6SameCoordinate, jRadioButtonTypeE6DegreeLessThanOne, jRadioButtonTypeE6DegreeLessThanFive);
		jTextFieldSaveDmTargetCommon = pathRow(jPanelCenter, "同一要素のDMファイル（出力フォルダ）", false, false, EXT_DM);
		jTextFieldSaveDmTargetDifferent = pathRow(jPanelCenter, "同一でない要素のDMファイル（出力フォルダ）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDmTarget, "jTextFieldOpenDmTarget", isRead);
		dialogInit.updateIni(jTextFieldOpenDmRefer, "jTextFieldOpenDmRefer", isRead);
		dialogInit.updateIni(jRadioButtonTypeE1E2Each, "jRadioButtonTypeE1E2Each", isRead);
		dialogInit.updateIni(jRadioButtonTypeE1E2E2Bitt, "jRadioButtonTypeE1E2E2Bitt", isRead);
		dialogInit.updateIni(jCheckBoxDiffFigure, "jCheckBoxDiffFigure", isRead);
		dialogInit.updateIni(jCheckBoxDiffHidden, "jCheckBoxDiffHidden", isRead);
		dialogInit.updateIni(jCheckBoxDiffAttribute, "jCheckBoxDiffAttribute", isRead);
		dialogInit.updateIni(jRadioButtonTypeE6SameCoordinate, "jRadioButtonTypeE6SameCoordinate", isRead);
		dialogInit.updateIni(jRadioButtonTypeE6DegreeLessThanOne, "jRadioButtonTypeE6DegreeLessThanOne", isRead);
		dialogInit.updateIni(jRadioButtonTypeE6DegreeLessThanFive, "jRadioButtonTypeE6DegreeLessThanFive", isRead);
		dialogInit.updateIni(jTextFieldSaveDmTargetCommon, "jTextFieldSaveDmTargetCommon", isRead);
		dialogInit.updateIni(jTextFieldSaveDmTargetDifferent, "jTextFieldSaveDmTargetDifferent", isRead);
	}

	String getOpenDmTarget() {
		return jTextFieldOpenDmTarget.getText();
	}

	String getOpenDmRefer() {
		return jTextFieldOpenDmRefer.getText();
	}

	boolean isTypeE1E2Each() {
		return jRadioButtonTypeE1E2Each.isSelected();
	}

	boolean isTypeE1E2E2Bitt() {
		return jRadioButtonTypeE1E2E2Bitt.isSelected();
	}

	boolean isDiffFigure() {
		return jCheckBoxDiffFigure.isSelected();
	}

	boolean isDiffHidden() {
		return jCheckBoxDiffHidden.isSelected();
	}

	boolean isDiffAttribute() {
		return jCheckBoxDiffAttribute.isSelected();
	}

	boolean isTypeE6SameCoordinate() {
		return jRadioButtonTypeE6SameCoordinate.isSelected();
	}

	boolean isTypeE6DegreeLessThanOne() {
		return jRadioButtonTypeE6DegreeLessThanOne.isSelected();
	}

	boolean isTypeE6DegreeLessThanFive() {
		return jRadioButtonTypeE6DegreeLessThanFive.isSelected();
	}

	String getSaveDmTargetCommon() {
		return jTextFieldSaveDmTargetCommon.getText();
	}

	String getSaveDmTargetDifferent() {
		return jTextFieldSaveDmTargetDifferent.getText();
	}
}
