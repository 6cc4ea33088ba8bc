package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * 図形区分チェック Dialog
 */
class DMFigureKindCheck0Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JRadioButton jRadioButtonDmDataMemory;
	private JRadioButton jRadioButtonDmDataStorage;
	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldFigureKind;

	DMFigureKindCheck0Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		JPanel panel = titled(jPanelCenter, "DMデータ", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonDmDataMemory = radio(panel, group, "開いているDM", true);
		jRadioButtonDmDataStorage = radio(panel, group, "フォルダ指定", false);
		enableOnChange(jRadioButtonDmDataMemory, jRadioButtonDmDataStorage);
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		jTextFieldFigureKind = fieldRow(jPanelCenter, "チェックする図形区分（カンマ区切り）", "0,31,32,33");
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jRadioButtonDmDataMemory, "jRadioButtonDmDataMemory", isRead);
		dialogInit.updateIni(jRadioButtonDmDataStorage, "jRadioButtonDmDataStorage", isRead);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldFigureKind, "jTextFieldFigureKind", isRead);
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

	/**
	 * チェックする図形区分を立てる
	 * @param figureKind 図形区分の添字の配列
	 * @return 立てた数
	 */
	int getFigureKind(boolean[] figureKind) {
		return parseClassCodes(jTextFieldFigureKind.getText(), figureKind);
	}
}
