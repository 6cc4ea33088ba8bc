package ixdefen.main.dm;

import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;

/**
 * 複数のDMを1ファイルへ Dialog
 */
class DMFromFolderToFolder19Dialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;
	/** 追加するDMの欄の数 */
	private static final int REFER_COUNT = 3;

	private JRadioButton jRadioButtonFile;
	private JRadioButton jRadioButtonFolder;
	private JTextField jTextFieldOpenDmTar;
	private final JTextField[] jTextFieldOpenDmRef = new JTextField[REFER_COUNT];
	private JTextField jTextFieldSaveDmTar;
	private JCheckBox jCheckBoxChangeSheetRect;
	private JCheckBox[] jCheckBoxOption;

	DMFromFolderToFolder19Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build(null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(5 + REFER_COUNT, 1, 0, 0));
		JPanel panel = titled(jPanelCenter, "指定", 2);
		ButtonGroup group = new ButtonGroup();
		jRadioButtonFile = radio(panel, group, "ファイル", false);
		jRadioButtonFolder = radio(panel, group, "フォルダ（同じ名前のDMを1ファイルに）", true);
		jTextFieldOpenDmTar = pathRow(jPanelCenter, "対象のDM（入力）", true, false, EXT_DM);
		for (int ii = 0; ii < REFER_COUNT; ii++) {
			jTextFieldOpenDmRef[ii] = pathRow(jPanelCenter, "追加するDM（入力）" + (ii + 1), true, false, EXT_DM);
		}
		jCheckBoxChangeSheetRect = check(titled(jPanelCenter, "図郭", 1), "図郭を全ての要素の範囲にする", false);
		jCheckBoxOption = writerOptionRows(jPanelCenter, false);
		jTextFieldSaveDmTar = pathRow(jPanelCenter, "DM（出力）", false, false, EXT_DM);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jRadioButtonFile, "jRadioButtonFile", isRead);
		dialogInit.updateIni(jRadioButtonFolder, "jRadioButtonFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenDmTar, "jTextFieldOpenDmTar", isRead);
		for (int ii = 0; ii < REFER_COUNT; ii++) {
			dialogInit.updateIni(jTextFieldOpenDmRef[ii], "jTextFieldOpenDmRef" + ii, isRead);
		}
		dialogInit.updateIni(jCheckBoxChangeSheetRect, "jCheckBoxChangeSheetRect", isRead);
		dialogInit.updateIni(jTextFieldSaveDmTar, "jTextFieldSaveDmTar", isRead);
		updateIniWriterOption(dialogInit, jCheckBoxOption, isRead);
	}

	/** ファイルを指定したとき true、フォルダのとき false */
	boolean isFileOrFolderFile() {
		return jRadioButtonFile.isSelected();
	}

	String getOpenDmTar() {
		return jTextFieldOpenDmTar.getText();
	}

	/** 追加するDM（ファイルかフォルダ）。指定が無いときは null */
	File[] getOpenDmRef() {
		ArrayList<File> list = new ArrayList<File>();
		for (int ii = 0; ii < REFER_COUNT; ii++) {
			String text = jTextFieldOpenDmRef[ii].getText().trim();
			if (text.length() > 0) {
				list.add(new File(text));
			}
		}
		return list.isEmpty() ? null : list.toArray(new File[list.size()]);
	}

	String getSaveDmTar() {
		return jTextFieldSaveDmTar.getText();
	}

	boolean isChangeSheetRect() {
		return jCheckBoxChangeSheetRect.isSelected();
	}

	DMWriterOption getDmWriterOption() {
		return toWriterOption(jCheckBoxOption);
	}
}
