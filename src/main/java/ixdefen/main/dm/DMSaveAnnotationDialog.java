package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;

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
class DMSaveAnnotationDialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	/** 分類コードごとの注記の数と文字の数 */
	private final int[][] counts = new int[2][];
	private JRadioButton jRadioButtonAnnotationAll;
	private JRadioButton jRadioButtonAnnotationSelect;
	private JTextField jTextFieldCodeAnnotation;
	private JTextField jTextFieldCsvFile;


	DMSaveAnnotationDialog(String menuName, int[] countCode, int[] countAnnotation, boolean isExtendDm,
			LandFrame landFrame, LandReport landReport, AppMediator appMediator) {
		super(menuName, null, appMediator);
		counts[0] = countCode;
		counts[1] = countAnnotation;
		this.isExtendDm = isExtendDm;
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		JPanel panel = titled(jPanelCenter, "注記の分類コード", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonAnnotationAll = radio(panel, group, "全て", true);
		jRadioButtonAnnotationSelect = radio(panel, group, "指定", false);
		enableOnChange(jRadioButtonAnnotationAll, jRadioButtonAnnotationSelect);
		jTextFieldCodeAnnotation = codeRow(jPanelCenter, "指定する分類コード（カンマ区切り）", counts);

		jTextFieldCsvFile = pathRow(jPanelCenter, "CSVファイル（出力ファイル）", false, true, EXT_CSV);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jRadioButtonAnnotationAll, "jRadioButtonAnnotationAll", isRead);
		dialogInit.updateIni(jRadioButtonAnnotationSelect, "jRadioButtonAnnotationSelect", isRead);
		dialogInit.updateIni(jTextFieldCodeAnnotation, "jTextFieldCodeAnnotation", isRead);
		dialogInit.updateIni(jTextFieldCsvFile, "jTextFieldCsvFile", isRead);

	}

	@Override
	protected void updateEnabled() {
		jTextFieldCodeAnnotation.setEnabled(jRadioButtonAnnotationSelect.isSelected());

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

}
