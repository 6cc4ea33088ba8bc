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
 * DMとDMを比較(CityGML) Dialog
 */
class DMOldNewSaveDiff3Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDmTarget;
	private JTextField jTextFieldOpenDmRefer;
	private JCheckBox jCheckBoxDiffRegionClass;
	private JCheckBox jCheckBoxDiffInfoClass;
	private JCheckBox jCheckBoxDiffLayerLevel;
	private JCheckBox jCheckBoxDiffRealDataKind;
	private JCheckBox jCheckBoxDiffPreciseKind;
	private JCheckBox jCheckBoxDiffAnnotationKind;
	private JCheckBox jCheckBoxDiffShiftKind;
	private JCheckBox jCheckBoxDiffHidden;
	private JCheckBox jCheckBoxDiffAttribute;
	private JCheckBox jCheckBoxDiffAttributeClassification;
	private JCheckBox jCheckBoxDiffAttributeDataFormat;
	private JCheckBox jCheckBoxDiffDateGet;
	private JCheckBox jCheckBoxDiffDateUpdate;
	private JCheckBox jCheckBoxDiffDateDelete;
	private JCheckBox jCheckBoxDiffFreeSpace;
	private JRadioButton jRadioButtonTypeE6SameCoordinate;
	private JRadioButton jRadioButtonTypeE6DegreeLessThanOne;
	private JRadioButton jRadioButtonTypeE6DegreeLessThanFive;
	private JTextField jTextFieldSaveDmTarget;
	private JTextField jTextFieldSaveDmRefer;

	/**
	 * @param fileIni ini ファイル（null は標準のファイル）
	 */
	DMOldNewSaveDiff3Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(fileIni);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		jTextFieldOpenDmTarget = pathRow(jPanelCenter, "新しいDMファイル（入力フォルダ）", true, false, EXT_DM);
		jTextFieldOpenDmRefer = pathRow(jPanelCenter, "古いDMファイル（入力フォルダ）", true, false, EXT_DM);
		JPanel panel2 = titled(jPanelCenter, "比べる項目", 15);
		jCheckBoxDiffRegionClass = check(panel2, "地域分類", true);
		jCheckBoxDiffInfoClass = check(panel2, "情報分類", true);
		jCheckBoxDiffLayerLevel = check(panel2, "階層レベル", true);
		jCheckBoxDiffRealDataKind = check(panel2, "実データ区分", true);
		jCheckBoxDiffPreciseKind = check(panel2, "精度区分", true);
		jCheckBoxDiffAnnotationKind = check(panel2, "注記区分", true);
		jCheckBoxDiffShiftKind = check(panel2, "転位区分", true);
		jCheckBoxDiffHidden = check(panel2, "間断区分", true);
		jCheckBoxDiffAttribute = check(panel2, "属性数値", true);
		jCheckBoxDiffAttributeClassification = check(panel2, "属性区分", true);
		jCheckBoxDiffAttributeDataFormat = check(panel2, "属性データの書式", true);
		jCheckBoxDiffDateGet = check(panel2, "取得年月", false);
		jCheckBoxDiffDateUpdate = check(panel2, "更新の取得年月", false);
		jCheckBoxDiffDateDelete = check(panel2, "消去年月", false);
		jCheckBoxDiffFreeSpace = check(panel2, "空き領域", false);
		enableOnChange(jCheckBoxDiffRegionClass, jCheckBoxDiffInfoClass, jCheckBoxDiffLayerLevel, jCheckBoxDiffRealDataKind, jCheckBoxDiffPreciseKind, jCheckBoxDiffAnnotationKind, jCheckBoxDiffShiftKind, jCheckBoxDiffHidden, jCheckBoxDiffAttribute, jCheckBoxDiffAttributeClassification, jCheckBoxDiffAttributeDataFormat, jCheckBoxDiffDateGet, jCheckBoxDiffDateUpdate, jCheckBoxDiffDateDelete, jCheckBoxDiffFreeSpace);
		JPanel panel3 = titled(jPanelCenter, "方向(E6)", 3);
		ButtonGroup group3 = new ButtonGroup();
		jRadioButtonTypeE6SameCoordinate = radio(panel3, group3, "方向を示す座標が同じ", true);
		jRadioButtonTypeE6DegreeLessThanOne = radio(panel3, group3, "方向の角度の差が１度以下", false);
		jRadioButtonTypeE6DegreeLessThanFive = radio(panel3, group3, "方向の角度の差が５度以下", false);
		enableOnChange(jRadioButtonTypeE6SameCoordinate, jRadioButtonTypeE6DegreeLessThanOne, jRadioButtonTypeE6DegreeLessThanFive);
		jTextFieldSaveDmTarget = pathRow(jPanelCenter, "新しいDMだけにある要素のDMファイル（出力フォルダ）", false, false, EXT_DM);
		jTextFieldSaveDmRefer = pathRow(jPanelCenter, "古いDMだけにある要素のDMファイル（出力フォルダ）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDmTarget, "jTextFieldOpenDmTarget", isRead);
		dialogInit.updateIni(jTextFieldOpenDmRefer, "jTextFieldOpenDmRefer", isRead);
		dialogInit.updateIni(jCheckBoxDiffRegionClass, "jCheckBoxDiffRegionClass", isRead);
		dialogInit.updateIni(jCheckBoxDiffInfoClass, "jCheckBoxDiffInfoClass", isRead);
		dialogInit.updateIni(jCheckBoxDiffLayerLevel, "jCheckBoxDiffLayerLevel", isRead);
		dialogInit.updateIni(jCheckBoxDiffRealDataKind, "jCheckBoxDiffRealDataKind", isRead);
		dialogInit.updateIni(jCheckBoxDiffPreciseKind, "jCheckBoxDiffPreciseKind", isRead);
		dialogInit.updateIni(jCheckBoxDiffAnnotationKind, "jCheckBoxDiffAnnotationKind", isRead);
		dialogInit.updateIni(jCheckBoxDiffShiftKind, "jCheckBoxDiffShiftKind", isRead);
		dialogInit.updateIni(jCheckBoxDiffHidden, "jCheckBoxDiffHidden", isRead);
		dialogInit.updateIni(jCheckBoxDiffAttribute, "jCheckBoxDiffAttribute", isRead);
		dialogInit.updateIni(jCheckBoxDiffAttributeClassification, "jCheckBoxDiffAttributeClassification", isRead);
		dialogInit.updateIni(jCheckBoxDiffAttributeDataFormat, "jCheckBoxDiffAttributeDataFormat", isRead);
		dialogInit.updateIni(jCheckBoxDiffDateGet, "jCheckBoxDiffDateGet", isRead);
		dialogInit.updateIni(jCheckBoxDiffDateUpdate, "jCheckBoxDiffDateUpdate", isRead);
		dialogInit.updateIni(jCheckBoxDiffDateDelete, "jCheckBoxDiffDateDelete", isRead);
		dialogInit.updateIni(jCheckBoxDiffFreeSpace, "jCheckBoxDiffFreeSpace", isRead);
		dialogInit.updateIni(jRadioButtonTypeE6SameCoordinate, "jRadioButtonTypeE6SameCoordinate", isRead);
		dialogInit.updateIni(jRadioButtonTypeE6DegreeLessThanOne, "jRadioButtonTypeE6DegreeLessThanOne", isRead);
		dialogInit.updateIni(jRadioButtonTypeE6DegreeLessThanFive, "jRadioButtonTypeE6DegreeLessThanFive", isRead);
		dialogInit.updateIni(jTextFieldSaveDmTarget, "jTextFieldSaveDmTarget", isRead);
		dialogInit.updateIni(jTextFieldSaveDmRefer, "jTextFieldSaveDmRefer", isRead);
	}

	String getOpenDmTarget() {
		return jTextFieldOpenDmTarget.getText();
	}

	String getOpenDmRefer() {
		return jTextFieldOpenDmRefer.getText();
	}

	boolean isDiffRegionClass() {
		return jCheckBoxDiffRegionClass.isSelected();
	}

	boolean isDiffInfoClass() {
		return jCheckBoxDiffInfoClass.isSelected();
	}

	boolean isDiffLayerLevel() {
		return jCheckBoxDiffLayerLevel.isSelected();
	}

	boolean isDiffRealDataKind() {
		return jCheckBoxDiffRealDataKind.isSelected();
	}

	boolean isDiffPreciseKind() {
		return jCheckBoxDiffPreciseKind.isSelected();
	}

	boolean isDiffAnnotationKind() {
		return jCheckBoxDiffAnnotationKind.isSelected();
	}

	boolean isDiffShiftKind() {
		return jCheckBoxDiffShiftKind.isSelected();
	}

	boolean isDiffHidden() {
		return jCheckBoxDiffHidden.isSelected();
	}

	boolean isDiffAttribute() {
		return jCheckBoxDiffAttribute.isSelected();
	}

	boolean isDiffAttributeClassification() {
		return jCheckBoxDiffAttributeClassification.isSelected();
	}

	boolean isDiffAttributeDataFormat() {
		return jCheckBoxDiffAttributeDataFormat.isSelected();
	}

	boolean isDiffDateGet() {
		return jCheckBoxDiffDateGet.isSelected();
	}

	boolean isDiffDateUpdate() {
		return jCheckBoxDiffDateUpdate.isSelected();
	}

	boolean isDiffDateDelete() {
		return jCheckBoxDiffDateDelete.isSelected();
	}

	boolean isDiffFreeSpace() {
		return jCheckBoxDiffFreeSpace.isSelected();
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

	String getSaveDmTarget() {
		return jTextFieldSaveDmTarget.getText();
	}

	String getSaveDmRefer() {
		return jTextFieldSaveDmRefer.getText();
	}
}
