package ixdefen.main.shp;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * シェープにフィールドを追加(ポリゴンとポリゴンのフィールド値最頻値2) Dialog
 */
class SHPAddField22Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenShpTar;
	private JTextField jTextFieldOpenShpRef;
	private JTextField jTextFieldFieldNameOpenRef;
	private JTextField jTextFieldSaveShpTar;

	SHPAddField22Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, appMediator);
		build(file);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 4);
		jTextFieldOpenShpTar = pathRow(jPanelCenter, "jTextFieldOpenShpTar", "対象のシェープファイルのフォルダ（入力）", true, "shp", FOLDER, true);
		jTextFieldOpenShpRef = pathRow(jPanelCenter, "jTextFieldOpenShpRef", "参照のシェープファイルのフォルダ", true, "shp", FOLDER, true);
		jTextFieldFieldNameOpenRef = fieldRow(jPanelCenter, "jTextFieldFieldNameOpenRef",
				"参照のシェープファイルのフィールド名（カンマで区切る、対象に追加する）", "");
		jTextFieldSaveShpTar = pathRow(jPanelCenter, "jTextFieldSaveShpTar", "対象のシェープファイルのフォルダ（出力）", false, "shp", FOLDER, true);
	}

	@Override
	protected boolean checkValid() {
		if (!super.checkValid()) {
			return false;
		}
		if (getFieldNameOpenRef() == null) {
			appMediator.showWarningDialog(menuName, "参照のシェープファイルのフィールド名が空白です");
			return false;
		}
		return true;
	}

	String getOpenShpTar() {
		return getText(jTextFieldOpenShpTar);
	}

	String getOpenShpRef() {
		return getText(jTextFieldOpenShpRef);
	}

	/** 参照のフィールド名、無ければ null */
	String[] getFieldNameOpenRef() {
		return getStrings(jTextFieldFieldNameOpenRef);
	}

	String getSaveShpTar() {
		return getText(jTextFieldSaveShpTar);
	}
}
