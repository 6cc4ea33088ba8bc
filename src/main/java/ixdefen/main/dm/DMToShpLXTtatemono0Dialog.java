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
 * DMからシェープファイルへ変換(LXTtatemono) Dialog
 */
class DMToShpLXTtatemono0Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	@SuppressWarnings("rawtypes")
	private JComboBox jComboBoxCoordSystem;
	private JCheckBox jCheckBoxFieldNameClassCode;
	private JCheckBox jCheckBoxFieldNameLayer;
	private JCheckBox jCheckBoxFieldNameArea;
	private JTextField jTextFieldFieldNameClassCode;
	private JTextField jTextFieldFieldNameLayer;
	private JTextField jTextFieldFieldNameArea;
	private JTextField jTextFieldSaveShpL;
	private JTextField jTextFieldSaveShpX;
	private JTextField jTextFieldSaveShpT;
	private JTextField jTextFieldSaveShpTatemonoPolygon;
	private JTextField jTextFieldSaveShpTatemonoPolyline;
	private JTextField jTextFieldSaveShpTatemonoPoint;

	/**
	 * @param fileIni ini ファイル（null は標準のファイル）
	 */
	DMToShpLXTtatemono0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(fileIni);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DM（入力フォルダ）", true, false, EXT_DM);
		jComboBoxCoordSystem = coordSystemRow(jPanelCenter, "平面直角座標系");
		JPanel panel2 = titled(jPanelCenter, "属性のフィールド", 3);
		jCheckBoxFieldNameClassCode = check(panel2, "分類コード", true);
		jCheckBoxFieldNameLayer = check(panel2, "レイヤ", true);
		jCheckBoxFieldNameArea = check(panel2, "面積", true);
		enableOnChange(jCheckBoxFieldNameClassCode, jCheckBoxFieldNameLayer, jCheckBoxFieldNameArea);
		jTextFieldFieldNameClassCode = fieldRow(jPanelCenter, "フィールド名（分類コード）", "CODE");
		jTextFieldFieldNameLayer = fieldRow(jPanelCenter, "フィールド名（レイヤ）", "LAYER");
		jTextFieldFieldNameArea = fieldRow(jPanelCenter, "フィールド名（面積）", "AREA");
		jTextFieldSaveShpL = pathRow(jPanelCenter, "線(L)のシェープファイル（出力フォルダ、空白は出力しない）", false, false, EXT_SHP);
		jTextFieldSaveShpX = pathRow(jPanelCenter, "点(X)のシェープファイル（出力フォルダ、空白は出力しない）", false, false, EXT_SHP);
		jTextFieldSaveShpT = pathRow(jPanelCenter, "注記(T)のシェープファイル（出力フォルダ、空白は出力しない）", false, false, EXT_SHP);
		jTextFieldSaveShpTatemonoPolygon = pathRow(jPanelCenter, "建物のポリゴン（出力ファイル、空白は出力しない）", false, true, EXT_SHP);
		jTextFieldSaveShpTatemonoPolyline = pathRow(jPanelCenter, "建物のポリライン（出力ファイル、空白は出力しない）", false, true, EXT_SHP);
		jTextFieldSaveShpTatemonoPoint = pathRow(jPanelCenter, "建物の点（出力ファイル、空白は出力しない）", false, true, EXT_SHP);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jComboBoxCoordSystem, "jComboBoxCoordSystem", null, isRead);
		dialogInit.updateIni(jCheckBoxFieldNameClassCode, "jCheckBoxFieldNameClassCode", isRead);
		dialogInit.updateIni(jCheckBoxFieldNameLayer, "jCheckBoxFieldNameLayer", isRead);
		dialogInit.updateIni(jCheckBoxFieldNameArea, "jCheckBoxFieldNameArea", isRead);
		dialogInit.updateIni(jTextFieldFieldNameClassCode, "jTextFieldFieldNameClassCode", isRead);
		dialogInit.updateIni(jTextFieldFieldNameLayer, "jTextFieldFieldNameLayer", isRead);
		dialogInit.updateIni(jTextFieldFieldNameArea, "jTextFieldFieldNameArea", isRead);
		dialogInit.updateIni(jTextFieldSaveShpL, "jTextFieldSaveShpL", isRead);
		dialogInit.updateIni(jTextFieldSaveShpX, "jTextFieldSaveShpX", isRead);
		dialogInit.updateIni(jTextFieldSaveShpT, "jTextFieldSaveShpT", isRead);
		dialogInit.updateIni(jTextFieldSaveShpTatemonoPolygon, "jTextFieldSaveShpTatemonoPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveShpTatemonoPolyline, "jTextFieldSaveShpTatemonoPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveShpTatemonoPoint, "jTextFieldSaveShpTatemonoPoint", isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkString("DM（入力フォルダ）", jTextFieldOpenDm)
				&& checkFieldName(jCheckBoxFieldNameClassCode, jTextFieldFieldNameClassCode)
				&& checkFieldName(jCheckBoxFieldNameLayer, jTextFieldFieldNameLayer)
				&& checkFieldName(jCheckBoxFieldNameArea, jTextFieldFieldNameArea);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldFieldNameClassCode.setEnabled(jCheckBoxFieldNameClassCode.isSelected());
		jTextFieldFieldNameLayer.setEnabled(jCheckBoxFieldNameLayer.isSelected());
		jTextFieldFieldNameArea.setEnabled(jCheckBoxFieldNameArea.isSelected());
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	int getCoordSystemNumber() {
		return jComboBoxCoordSystem.getSelectedIndex() + 1;
	}

	boolean isFieldNameClassCode() {
		return jCheckBoxFieldNameClassCode.isSelected();
	}

	boolean isFieldNameLayer() {
		return jCheckBoxFieldNameLayer.isSelected();
	}

	boolean isFieldNameArea() {
		return jCheckBoxFieldNameArea.isSelected();
	}

	String getFieldNameClassCode() {
		return jTextFieldFieldNameClassCode.getText();
	}

	String getFieldNameLayer() {
		return jTextFieldFieldNameLayer.getText();
	}

	String getFieldNameArea() {
		return jTextFieldFieldNameArea.getText();
	}

	String getSaveShpL() {
		return jTextFieldSaveShpL.getText();
	}

	String getSaveShpX() {
		return jTextFieldSaveShpX.getText();
	}

	String getSaveShpT() {
		return jTextFieldSaveShpT.getText();
	}

	String getSaveShpTatemonoPolygon() {
		return jTextFieldSaveShpTatemonoPolygon.getText();
	}

	String getSaveShpTatemonoPolyline() {
		return jTextFieldSaveShpTatemonoPolyline.getText();
	}

	String getSaveShpTatemonoPoint() {
		return jTextFieldSaveShpTatemonoPoint.getText();
	}
}
