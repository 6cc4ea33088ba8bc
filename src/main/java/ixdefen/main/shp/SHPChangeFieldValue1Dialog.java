package ixdefen.main.shp;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * シェープのフィールド値を変更1 Dialog。
 * 処理1: フィールドA の数値が B 以下のレコードの A を C にする
 */
class SHPChangeFieldValue1Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldSaveShp;
	private JCheckBox jCheckBoxProcess01;
	private JTextField jTextFieldProcess01A;
	private JTextField jTextFieldProcess01B;
	private JTextField jTextFieldProcess01C;

	SHPChangeFieldValue1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 4);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShp = pathRow(jPanelCenter, "jTextFieldOpenShp", "シェープファイル（入力）", true, "shp", FOLLOW, true);
		JPanel panel = titled(jPanelCenter, "処理1 フィールドAの数値がB以下ならばAをCにする", 4);
		jCheckBoxProcess01 = check(panel, "jCheckBoxProcess01", "処理1をする", true);
		jTextFieldProcess01A = fieldRow(panel, "jTextFieldProcess01A", "A フィールド名", "");
		jTextFieldProcess01B = fieldRow(panel, "jTextFieldProcess01B", "B 数値", "0");
		jTextFieldProcess01C = fieldRow(panel, "jTextFieldProcess01C", "C 変更後の値", "");
		enableOnChange(jCheckBoxProcess01);
		jTextFieldSaveShp = pathRow(jPanelCenter, "jTextFieldSaveShp", "シェープファイル（出力）", false, "shp", FOLLOW, true);
	}

	@Override
	protected void updateEnabled() {
		boolean isProcess01 = jCheckBoxProcess01.isSelected();
		jTextFieldProcess01A.setEnabled(isProcess01);
		jTextFieldProcess01B.setEnabled(isProcess01);
		jTextFieldProcess01C.setEnabled(isProcess01);
	}

	String getOpenShp() {
		return getText(jTextFieldOpenShp);
	}

	String getSaveShp() {
		return getText(jTextFieldSaveShp);
	}

	boolean isProcess01() {
		return jCheckBoxProcess01.isSelected();
	}

	/** 処理1 フィールド名 */
	String getProcess01A() {
		return getText(jTextFieldProcess01A);
	}

	/** 処理1 基準の数値（文字列） */
	String getProcess01B() {
		return getText(jTextFieldProcess01B);
	}

	/** 処理1 変更後の値 */
	String getProcess01C() {
		return getText(jTextFieldProcess01C);
	}
}
