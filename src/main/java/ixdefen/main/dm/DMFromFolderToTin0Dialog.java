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
import ixdefen.tin.TINCreateInfo;

/**
 * TIN作成(一括) Dialog
 */
class DMFromFolderToTin0Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldOffsetDistance;
	private JCheckBox jCheckBoxUseGridPoint;
	private JCheckBox jCheckBoxIgnoreHiddenContour;
	private JCheckBox jCheckBoxCoastlineOutskirts;
	private JCheckBox jCheckBoxConcave;
	private JCheckBox jCheckBoxUseSegment;
	private JCheckBox jCheckBoxOpenCsvTinPriority;
	private JTextField jTextFieldOpenCsvTinPriority;
	private JRadioButton jRadioButtonDecimalPlaceDefault;
	private JRadioButton jRadioButtonDecimalPlaceThree;
	private JCheckBox jCheckBoxDivideFour;
	private JCheckBox jCheckBoxPrefixTin;
	private JTextField jTextFieldSaveTin;

	/**
	 * @param fileIni ini ファイル（null は標準のファイル）
	 */
	DMFromFolderToTin0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(fileIni);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
		jTextFieldOpenDm = pathRow(jPanelCenter, "DMファイル（.dmと.kih）（入力フォルダ）", true, false, EXT_DM);
		jTextFieldOffsetDistance = fieldRow(jPanelCenter, "図郭の周りに広げる距離（メートル）", "50");
		JPanel panel2 = titled(jPanelCenter, "TINにする要素", 5);
		jCheckBoxUseGridPoint = check(panel2, "DMのグリッドの点を使う", false);
		jCheckBoxIgnoreHiddenContour = check(panel2, "間断のある等高線は使わない", false);
		jCheckBoxCoastlineOutskirts = check(panel2, "海岸線を外周にする", false);
		jCheckBoxConcave = check(panel2, "外周のへこみを残す", false);
		jCheckBoxUseSegment = check(panel2, "線分を三角形の辺にする", true);
		enableOnChange(jCheckBoxUseGridPoint, jCheckBoxIgnoreHiddenContour, jCheckBoxCoastlineOutskirts, jCheckBoxConcave, jCheckBoxUseSegment);
		JPanel panel3 = titled(jPanelCenter, "標高点の優先度", 1);
		jCheckBoxOpenCsvTinPriority = check(panel3, "優先度のCSVファイルを使う", false);
		enableOnChange(jCheckBoxOpenCsvTinPriority);
		jTextFieldOpenCsvTinPriority = pathRow(jPanelCenter, "優先度のCSVファイル（入力ファイル）", true, true, EXT_CSV);
		JPanel panel5 = titled(jPanelCenter, "座標の小数点以下の桁数", 2);
		ButtonGroup group5 = new ButtonGroup();
		jRadioButtonDecimalPlaceDefault = radio(panel5, group5, "DMの座標値の単位", true);
		jRadioButtonDecimalPlaceThree = radio(panel5, group5, "3桁", false);
		enableOnChange(jRadioButtonDecimalPlaceDefault, jRadioButtonDecimalPlaceThree);
		JPanel panel6 = titled(jPanelCenter, "保存", 2);
		jCheckBoxDivideFour = check(panel6, "図郭を４分割して保存する", false);
		jCheckBoxPrefixTin = check(panel6, "ファイル名の先頭をTinにする", true);
		enableOnChange(jCheckBoxDivideFour, jCheckBoxPrefixTin);
		jTextFieldSaveTin = pathRow(jPanelCenter, "TINファイル（出力フォルダ）", false, false, EXT_TXT);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldOffsetDistance, "jTextFieldOffsetDistance", isRead);
		dialogInit.updateIni(jCheckBoxUseGridPoint, "jCheckBoxUseGridPoint", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreHiddenContour, "jCheckBoxIgnoreHiddenContour", isRead);
		dialogInit.updateIni(jCheckBoxCoastlineOutskirts, "jCheckBoxCoastlineOutskirts", isRead);
		dialogInit.updateIni(jCheckBoxConcave, "jCheckBoxConcave", isRead);
		dialogInit.updateIni(jCheckBoxUseSegment, "jCheckBoxUseSegment", isRead);
		dialogInit.updateIni(jCheckBoxOpenCsvTinPriority, "jCheckBoxOpenCsvTinPriority", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvTinPriority, "jTextFieldOpenCsvTinPriority", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceDefault, "jRadioButtonDecimalPlaceDefault", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceThree, "jRadioButtonDecimalPlaceThree", isRead);
		dialogInit.updateIni(jCheckBoxDivideFour, "jCheckBoxDivideFour", isRead);
		dialogInit.updateIni(jCheckBoxPrefixTin, "jCheckBoxPrefixTin", isRead);
		dialogInit.updateIni(jTextFieldSaveTin, "jTextFieldSaveTin", isRead);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldOpenCsvTinPriority.setEnabled(jCheckBoxOpenCsvTinPriority.isSelected());
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	double getOffsetDistance() {
		return getDouble(jTextFieldOffsetDistance);
	}

	boolean isUseGridPoint() {
		return jCheckBoxUseGridPoint.isSelected();
	}

	boolean isIgnoreHiddenContour() {
		return jCheckBoxIgnoreHiddenContour.isSelected();
	}

	boolean isCoastlineOutskirts() {
		return jCheckBoxCoastlineOutskirts.isSelected();
	}

	boolean isConcave() {
		return jCheckBoxConcave.isSelected();
	}

	boolean isOpenCsvTinPriority() {
		return jCheckBoxOpenCsvTinPriority.isSelected();
	}

	String getOpenCsvTinPriority() {
		return jTextFieldOpenCsvTinPriority.getText();
	}

	boolean isDecimalPlaceDefault() {
		return jRadioButtonDecimalPlaceDefault.isSelected();
	}

	boolean isDecimalPlaceThree() {
		return jRadioButtonDecimalPlaceThree.isSelected();
	}

	boolean isDivideFour() {
		return jCheckBoxDivideFour.isSelected();
	}

	boolean isPrefixTin() {
		return jCheckBoxPrefixTin.isSelected();
	}

	String getSaveTin() {
		return jTextFieldSaveTin.getText();
	}

	/**
	 * TINを作る指定を設定する
	 * @param tinCreateInfo TINを作る指定
	 */
	void getOptions(TINCreateInfo tinCreateInfo) {
		tinCreateInfo.setOption(TINCreateInfo.OPTION_USE_SEGMENT, jCheckBoxUseSegment.isSelected());
	}
}
