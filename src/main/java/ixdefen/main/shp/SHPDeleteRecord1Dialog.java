package ixdefen.main.shp;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * シェープのレコードを削除 Dialog。フィールドの値が条件に合うレコードを選ぶ
 */
class SHPDeleteRecord1Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	/** 「全て半角アスタリスク」の条件を出すか */
	private final boolean withHalfAsterisk;
	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldSaveShp;
	private JTextField jTextFieldFieldName;
	private JCheckBox jCheckBoxBlankSpace;
	private JCheckBox jCheckBoxHalfAsterisk;
	private JCheckBox jCheckBoxMinMax;
	private JTextField jTextFieldMinMaxMin;
	private JTextField jTextFieldMinMaxMax;
	private CheckField sameString;

	SHPDeleteRecord1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		this(menuName, classNameAction, file, appMediator, true);
	}

	/**
	 * @param withHalfAsterisk 「全て半角アスタリスク」の条件を出すとき true
	 */
	SHPDeleteRecord1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator,
			boolean withHalfAsterisk) {
		super(menuName, classNameAction, appMediator);
		this.withHalfAsterisk = withHalfAsterisk;
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 5);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "シェープファイル（入力）", true, "shp", FOLLOW, true);
		jTextFieldFieldName = fieldRow(jPanelCenter, "jTextFieldFieldName", "フィールド名", "");
		JPanel panel = titled(jPanelCenter, "フィールドの内容（どれかに合うレコード）", withHalfAsterisk ? 4 : 3);
		jCheckBoxBlankSpace = check(panel, "jCheckBoxBlankSpace", "空白", false);
		jCheckBoxHalfAsterisk = withHalfAsterisk ? check(panel, "jCheckBoxHalfAsterisk", "全て半角アスタリスク「*」", false)
				: new JCheckBox();
		JPanel panelMinMax = new JPanel(new java.awt.GridLayout(1, 3, 0, 0));
		jCheckBoxMinMax = check(panelMinMax, "jCheckBoxMinMax", "値の範囲（最小値と最大値を含む）", false);
		jTextFieldMinMaxMin = fieldRow(panelMinMax, "jTextFieldMinMaxMin", "最小値", "0");
		jTextFieldMinMaxMax = fieldRow(panelMinMax, "jTextFieldMinMaxMax", "最大値", "0");
		panel.add(panelMinMax);
		sameString = checkFieldRow(panel, "jCheckBoxSameString", "文字列が一致（カンマで区切る）", false, "jTextFieldSameString", "");
		enableOnChange(jCheckBoxMinMax);
		jTextFieldSaveShp = pathRow(jPanelCenter, "jTextFieldSaveShp", "シェープファイル（出力）", false, "shp", FOLLOW, false);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldMinMaxMin.setEnabled(jCheckBoxMinMax.isSelected());
		jTextFieldMinMaxMax.setEnabled(jCheckBoxMinMax.isSelected());
		updateEnabled(sameString);
	}

	@Override
	protected boolean checkValid() {
		if (!super.checkValid()) {
			return false;
		}
		if (getFieldName().length() == 0) {
			appMediator.showWarningDialog(menuName, "フィールド名が空白です");
			return false;
		}
		return true;
	}

	String getOpenShp() {
		return getText(jTextFieldOpenShp);
	}

	String getSaveShp() {
		return getText(jTextFieldSaveShp);
	}

	String getFieldName() {
		return getText(jTextFieldFieldName);
	}

	boolean isBlankSpace() {
		return jCheckBoxBlankSpace.isSelected();
	}

	boolean isHalfAsterisk() {
		return withHalfAsterisk && jCheckBoxHalfAsterisk.isSelected();
	}

	boolean isMinMax() {
		return jCheckBoxMinMax.isSelected();
	}

	double getMinMaxMin() {
		return getDouble(jTextFieldMinMaxMin);
	}

	double getMinMaxMax() {
		return getDouble(jTextFieldMinMaxMax);
	}

	boolean isSameString() {
		return sameString.isSelected();
	}

	/** 一致する文字列（カンマで区切ったもの、前後の空白もそのまま）、無ければ null */
	String[] getSameString() {
		String text = sameString.field.getText();
		if (text.length() == 0) {
			return null;
		}
		return text.split(",", -1);
	}
}
