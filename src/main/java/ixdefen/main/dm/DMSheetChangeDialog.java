package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.file.dm.DMSheetMain;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

/**
 * 図郭レコード変更 Dialog。選んだ項目を開いている全てのDMの図郭レコードに設定する。
 */
class DMSheetChangeDialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JCheckBox jCheckBoxSheetNumber;
	private JCheckBox jCheckBoxSheetName;
	private JTextField jTextFieldSheetName;
	private JCheckBox jCheckBoxMapLevel;
	private JTextField jTextFieldMapLevel;
	private JCheckBox jCheckBoxCoordSystem;
	private JTextField jTextFieldCoordSystem;
	private JCheckBox jCheckBoxDateCreate;
	private JTextField jTextFieldDateCreate;
	private JCheckBox jCheckBoxRemark;
	private JTextField jTextFieldRemark;

	DMSheetChangeDialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
		jCheckBoxSheetNumber = check(titled(jPanelCenter, "図郭識別番号", 1), "ファイル名（拡張子を除く）にする", false);
		jCheckBoxSheetName = check(jPanelCenter, "図郭名称を変更する", false);
		jTextFieldSheetName = fieldRow(jPanelCenter, "図郭名称", "");
		jCheckBoxMapLevel = check(jPanelCenter, "地図情報レベルを変更する", false);
		jTextFieldMapLevel = fieldRow(jPanelCenter, "地図情報レベル", "1000");
		jCheckBoxCoordSystem = check(jPanelCenter, "座標系の番号を変更する", false);
		jTextFieldCoordSystem = fieldRow(jPanelCenter, "座標系の番号", "9");
		jCheckBoxDateCreate = check(jPanelCenter, "作成年月を変更する", false);
		jTextFieldDateCreate = fieldRow(jPanelCenter, "作成年月(YYMM)", "");
		jCheckBoxRemark = check(jPanelCenter, "備考を変更する", false);
		jTextFieldRemark = fieldRow(jPanelCenter, "備考", "");
		enableOnChange(jCheckBoxSheetName, jCheckBoxMapLevel, jCheckBoxCoordSystem, jCheckBoxDateCreate, jCheckBoxRemark);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jCheckBoxSheetNumber, "jCheckBoxSheetNumber", isRead);
		dialogInit.updateIni(jCheckBoxSheetName, "jCheckBoxSheetName", isRead);
		dialogInit.updateIni(jTextFieldSheetName, "jTextFieldSheetName", isRead);
		dialogInit.updateIni(jCheckBoxMapLevel, "jCheckBoxMapLevel", isRead);
		dialogInit.updateIni(jTextFieldMapLevel, "jTextFieldMapLevel", isRead);
		dialogInit.updateIni(jCheckBoxCoordSystem, "jCheckBoxCoordSystem", isRead);
		dialogInit.updateIni(jTextFieldCoordSystem, "jTextFieldCoordSystem", isRead);
		dialogInit.updateIni(jCheckBoxDateCreate, "jCheckBoxDateCreate", isRead);
		dialogInit.updateIni(jTextFieldDateCreate, "jTextFieldDateCreate", isRead);
		dialogInit.updateIni(jCheckBoxRemark, "jCheckBoxRemark", isRead);
		dialogInit.updateIni(jTextFieldRemark, "jTextFieldRemark", isRead);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldSheetName.setEnabled(jCheckBoxSheetName.isSelected());
		jTextFieldMapLevel.setEnabled(jCheckBoxMapLevel.isSelected());
		jTextFieldCoordSystem.setEnabled(jCheckBoxCoordSystem.isSelected());
		jTextFieldDateCreate.setEnabled(jCheckBoxDateCreate.isSelected());
		jTextFieldRemark.setEnabled(jCheckBoxRemark.isSelected());
	}

	@Override
	protected boolean checkValid() {
		return (!jCheckBoxMapLevel.isSelected() || checkPositive("地図情報レベル", jTextFieldMapLevel))
				&& (!jCheckBoxCoordSystem.isSelected() || checkPositive("座標系の番号", jTextFieldCoordSystem));
	}

	/**
	 * 初めの値を図郭レコードから表示する
	 * @param dmSheetMain 最初のDMの図郭レコードの写し
	 */
	void initialize(DMSheetMain dmSheetMain) {
		initialize();
		if (StringUtil.isSpaceAll(jTextFieldSheetName.getText())) {
			jTextFieldSheetName.setText(dmSheetMain.getSheetName());
		}
		if (StringUtil.isSpaceAll(jTextFieldDateCreate.getText())) {
			jTextFieldDateCreate.setText(dmSheetMain.getDateCreate());
		}
	}

	/**
	 * 選んだ項目を図郭レコードに設定する
	 * @param dmSheetMain 図郭レコード
	 * @param shortName DMファイルの名前（拡張子を除く）
	 */
	void dialogToSheet(DMSheetMain dmSheetMain, String shortName) {
		if (jCheckBoxSheetNumber.isSelected()) {
			dmSheetMain.setSheetNumber(shortName.length() > 8 ? shortName.substring(0, 8) : shortName);
		}
		if (jCheckBoxSheetName.isSelected()) {
			dmSheetMain.setSheetName(jTextFieldSheetName.getText().trim());
		}
		if (jCheckBoxMapLevel.isSelected()) {
			dmSheetMain.setMapLevel(getInt(jTextFieldMapLevel));
		}
		if (jCheckBoxCoordSystem.isSelected()) {
			dmSheetMain.setCoordSystem(getInt(jTextFieldCoordSystem));
		}
		if (jCheckBoxDateCreate.isSelected()) {
			dmSheetMain.setDateCreate(jTextFieldDateCreate.getText().trim());
		}
		if (jCheckBoxRemark.isSelected()) {
			dmSheetMain.setRemark(jTextFieldRemark.getText().trim());
		}
	}
}
