package ixdefen.main.dm;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * DMからシェープファイルへ変換(PLATEAU) Dialog
 */
class DMToShpPlateau0Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystem;
	private JCheckBox jCheckBoxFieldNameID;
	private JCheckBox jCheckBoxFieldNameClassCode;
	private JCheckBox jCheckBoxFieldNameArea;
	private JTextField jTextFieldFieldNameID;
	private JTextField jTextFieldFieldNameClassCode;
	private JTextField jTextFieldFieldNameArea;
	private JTextField jTextFieldSaveShpPolygon;
	private JTextField jTextFieldSaveShpPolyline;
	private JTextField jTextFieldSaveShpPoint;

	/**
	 * @param fileIni ini ファイル（null は標準のファイル）
	 */
	DMToShpPlateau0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(fileIni);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DM（入力フォルダ）", true, false, EXT_DM);
		jComboBoxCoordSystem = coordSystemRow(jPanelCenter, "平面直角座標系");
		JPanel panel2 = titled(jPanelCenter, "属性のフィールド", 3);
		jCheckBoxFieldNameID = check(panel2, "ID（必ず出力）", true);
		jCheckBoxFieldNameClassCode = check(panel2, "分類コード", true);
		jCheckBoxFieldNameArea = check(panel2, "面積", true);
		enableOnChange(jCheckBoxFieldNameID, jCheckBoxFieldNameClassCode, jCheckBoxFieldNameArea);
		jTextFieldFieldNameID = fieldRow(jPanelCenter, "フィールド名（ID）", "ID");
		jTextFieldFieldNameClassCode = fieldRow(jPanelCenter, "フィールド名（分類コード）", "CODE");
		jTextFieldFieldNameArea = fieldRow(jPanelCenter, "フィールド名（面積）", "AREA");
		jTextFieldSaveShpPolygon = pathRow(jPanelCenter, "建物のポリゴン（出力ファイル、空白は出力しない）", false, true, EXT_SHP);
		jTextFieldSaveShpPolyline = pathRow(jPanelCenter, "建物のポリライン（出力ファイル、空白は出力しない）", false, true, EXT_SHP);
		jTextFieldSaveShpPoint = pathRow(jPanelCenter, "建物の点（出力ファイル、空白は出力しない）", false, true, EXT_SHP);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jComboBoxCoordSystem, "jComboBoxCoordSystem", null, isRead);
		dialogInit.updateIni(jCheckBoxFieldNameID, "jCheckBoxFieldNameID", isRead);
		dialogInit.updateIni(jCheckBoxFieldNameClassCode, "jCheckBoxFieldNameClassCode", isRead);
		dialogInit.updateIni(jCheckBoxFieldNameArea, "jCheckBoxFieldNameArea", isRead);
		dialogInit.updateIni(jTextFieldFieldNameID, "jTextFieldFieldNameID", isRead);
		dialogInit.updateIni(jTextFieldFieldNameClassCode, "jTextFieldFieldNameClassCode", isRead);
		dialogInit.updateIni(jTextFieldFieldNameArea, "jTextFieldFieldNameArea", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkString("DM（入力フォルダ）", jTextFieldOpenDm)
				&& checkFieldName(jCheckBoxFieldNameID, jTextFieldFieldNameID)
				&& checkFieldName(jCheckBoxFieldNameClassCode, jTextFieldFieldNameClassCode)
				&& checkFieldName(jCheckBoxFieldNameArea, jTextFieldFieldNameArea);
	}

	@Override
	protected void updateEnabled() {
		jCheckBoxFieldNameID.setEnabled(false);
		jCheckBoxFieldNameID.setSelected(true);
		jTextFieldFieldNameClassCode.setEnabled(jCheckBoxFieldNameClassCode.isSelected());
		jTextFieldFieldNameArea.setEnabled(jCheckBoxFieldNameArea.isSelected());
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	int getCoordSystemNumber() {
		return jComboBoxCoordSystem.getSelectedIndex() + 1;
	}

	boolean isFieldNameID() {
		return jCheckBoxFieldNameID.isSelected();
	}

	boolean isFieldNameClassCode() {
		return jCheckBoxFieldNameClassCode.isSelected();
	}

	boolean isFieldNameArea() {
		return jCheckBoxFieldNameArea.isSelected();
	}

	String getFieldNameID() {
		return jTextFieldFieldNameID.getText();
	}

	String getFieldNameClassCode() {
		return jTextFieldFieldNameClassCode.getText();
	}

	String getFieldNameArea() {
		return jTextFieldFieldNameArea.getText();
	}

	String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	String getSaveShpPolyline() {
		return jTextFieldSaveShpPolyline.getText();
	}

	String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}
}
