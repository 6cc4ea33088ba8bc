package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogInit;

/**
 * 注記CSV保存 Dialog
 */
class DMSaveAnnotation1Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	/** 分類コードごとの注記の数と文字の数 */
	private final int[][] counts = new int[2][];
	private JRadioButton jRadioButtonAnnotationAll;
	private JRadioButton jRadioButtonAnnotationSelect;
	private JTextField jTextFieldCodeAnnotation;
	private JTextField jTextFieldCsvFile;
	private JRadioButton jRadioButtonCsvFile;
	private JRadioButton jRadioButtonCsvFolder;
	private JTextField jTextFieldCsvFolder;
	private JCheckBox jCheckBoxClassCode7;

	DMSaveAnnotation1Dialog(String menuName, int[] countCode, int[] countAnnotation, boolean isExtendDm,
			LandFrame landFrame, LandReport landReport, AppMediator appMediator) {
		super(menuName, null, appMediator);
		counts[0] = countCode;
		counts[1] = countAnnotation;
		this.isExtendDm = isExtendDm;
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		JPanel panel = titled(jPanelCenter, "注記の分類コード", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonAnnotationAll = radio(panel, group, "全て", true);
		jRadioButtonAnnotationSelect = radio(panel, group, "指定", false);
		enableOnChange(jRadioButtonAnnotationAll, jRadioButtonAnnotationSelect);
		jTextFieldCodeAnnotation = codeRow(jPanelCenter, "指定する分類コード（カンマ区切り）", counts);
		JPanel panelSave = titled(jPanelCenter, "保存", 2);
		ButtonGroup groupSave = new ButtonGroup();
		jRadioButtonCsvFile = radio(panelSave, groupSave, "全てのDMを1つのCSVファイルに", true);
		jRadioButtonCsvFolder = radio(panelSave, groupSave, "DMファイルごとのCSVファイルをフォルダに", false);
		enableOnChange(jRadioButtonCsvFile, jRadioButtonCsvFolder);
		jTextFieldCsvFolder = pathRow(jPanelCenter, "CSVファイル（出力フォルダ）", false, false, EXT_CSV);
		jCheckBoxClassCode7 = check(titled(jPanelCenter, "分類コード", 1), "分類コードを7桁にする（末尾に000）", false);
		jTextFieldCsvFile = pathRow(jPanelCenter, "CSVファイル（出力ファイル）", false, true, EXT_CSV);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jRadioButtonAnnotationAll, "jRadioButtonAnnotationAll", isRead);
		dialogInit.updateIni(jRadioButtonAnnotationSelect, "jRadioButtonAnnotationSelect", isRead);
		dialogInit.updateIni(jTextFieldCodeAnnotation, "jTextFieldCodeAnnotation", isRead);
		dialogInit.updateIni(jTextFieldCsvFile, "jTextFieldCsvFile", isRead);
		dialogInit.updateIni(jRadioButtonCsvFile, "jRadioButtonCsvFile", isRead);
		dialogInit.updateIni(jRadioButtonCsvFolder, "jRadioButtonCsvFolder", isRead);
		dialogInit.updateIni(jTextFieldCsvFolder, "jTextFieldCsvFolder", isRead);
		dialogInit.updateIni(jCheckBoxClassCode7, "jCheckBoxClassCode7", isRead);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldCodeAnnotation.setEnabled(jRadioButtonAnnotationSelect.isSelected());
		jTextFieldCsvFile.setEnabled(jRadioButtonCsvFile.isSelected());
		jTextFieldCsvFolder.setEnabled(jRadioButtonCsvFolder.isSelected());
	}

	void initialize(int[] countCode, int[] countAnnotation, boolean isExtendDm) {
		counts[0] = countCode;
		counts[1] = countAnnotation;
		this.isExtendDm = isExtendDm;
		initialize();
	}

	boolean isAnnotationAll() {
		return jRadioButtonAnnotationAll.isSelected();
	}

	int getSelectedCodeAnnotation(boolean[] selected) {
		return getCodes(jTextFieldCodeAnnotation, selected);
	}

	String getCsvFile() {
		return jTextFieldCsvFile.getText();
	}

	/** 全てのDMを1つのCSVファイルにするとき true */
	boolean isCsvFile() {
		return jRadioButtonCsvFile.isSelected();
	}

	String getCsvFolder() {
		return jTextFieldCsvFolder.getText();
	}

	boolean isClassCode7() {
		return jCheckBoxClassCode7.isSelected();
	}
}
