package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * 点(E5)と注記(E7)を移動(LAS参照) Dialog
 */
class DMFromFolderToFolder27Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldOpenLas;
	private JTextField jTextFieldHorizontalDistance;
	private JTextField jTextFieldAltitudeDifference;
	private JCheckBox jCheckBoxUpdateAnnotationString;
	private JCheckBox jCheckBoxUpdateAnnotationCoordinate;
	private JTextField jTextFieldDistanceFromPointToAnntation;
	private JCheckBox[] jCheckBoxOption;
	private JTextField jTextFieldSaveDm;

	DMFromFolderToFolder27Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		jTextFieldOpenLas = pathRow(jPanelCenter, "LASファイル（入力フォルダ）", true, false, EXT_LAS);
		jTextFieldHorizontalDistance = fieldRow(jPanelCenter, "標高点(7312)を移す先を探す水平距離（メートル）", "1.0");
		jTextFieldAltitudeDifference = fieldRow(jPanelCenter, "標高点と移す先の点の標高の差の上限（メートル）", "0.5");
		JPanel panel = titled(jPanelCenter, "注記(E7)", 2);
		jCheckBoxUpdateAnnotationString = check(panel, "標高点の注記の文字列を新しい標高にする", true);
		jCheckBoxUpdateAnnotationCoordinate = check(panel, "標高点の注記を標高点の移動に合わせて移す", true);
		jTextFieldDistanceFromPointToAnntation = fieldRow(jPanelCenter, "標高点の注記を探す距離（メートル）", "10.0");
		jCheckBoxOption = writerOptionRows(jPanelCenter, false);
		jTextFieldSaveDm = pathRow(jPanelCenter, "DMファイル（出力フォルダ）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jTextFieldHorizontalDistance, "jTextFieldHorizontalDistance", isRead);
		dialogInit.updateIni(jTextFieldAltitudeDifference, "jTextFieldAltitudeDifference", isRead);
		dialogInit.updateIni(jCheckBoxUpdateAnnotationString, "jCheckBoxUpdateAnnotationString", isRead);
		dialogInit.updateIni(jCheckBoxUpdateAnnotationCoordinate, "jCheckBoxUpdateAnnotationCoordinate", isRead);
		dialogInit.updateIni(jTextFieldDistanceFromPointToAnntation, "jTextFieldDistanceFromPointToAnntation", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		updateIniWriterOption(dialogInit, jCheckBoxOption, isRead);
	}

	@Override
	protected boolean checkValid() {
		return checkPositive("水平距離", jTextFieldHorizontalDistance)
				&& checkPositive("標高の差", jTextFieldAltitudeDifference)
				&& checkPositive("注記を探す距離", jTextFieldDistanceFromPointToAnntation);
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	double getHorizontalDistance() {
		return getDouble(jTextFieldHorizontalDistance);
	}

	double getAltitudeDifference() {
		return getDouble(jTextFieldAltitudeDifference);
	}

	boolean isUpdateAnnotationString() {
		return jCheckBoxUpdateAnnotationString.isSelected();
	}

	boolean isUpdateAnnotationCoordinate() {
		return jCheckBoxUpdateAnnotationCoordinate.isSelected();
	}

	double getDistanceFromPointToAnntation() {
		return getDouble(jTextFieldDistanceFromPointToAnntation);
	}

	DMWriterOption getDmWriterOption() {
		return toWriterOption(jCheckBoxOption);
	}
}
