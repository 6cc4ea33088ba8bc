package ixdefen.main.shp;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;

/**
 * グリッドに近い線分を検出 Dialog
 */
class SHPCheckSegmentOnGrid0Dialog extends SHPDialogBase {
	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldOpenShpTar;
	private JTextField jTextFieldGridSize;
	private JTextField jTextFieldDistanceMilli;
	private JTextField jTextFieldSaveShp;

	SHPCheckSegmentOnGrid0Dialog(String menuName, AppMediator appMediator) {
		super(menuName, null, appMediator);
		build((File) null);
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		rows(jPanelCenter, 5);
		fileOrFolder(jPanelCenter, true);
		jTextFieldOpenShpTar = pathRow(jPanelCenter, "jTextFieldOpenShpTar", "ポリライン・ポリゴンのシェープファイル（入力）", true, "shp", FOLLOW, true);
		jTextFieldGridSize = fieldRow(jPanelCenter, "jTextFieldGridSize", "グリッドのサイズ（メートル）", "1.0");
		jTextFieldDistanceMilli = fieldRow(jPanelCenter, "jTextFieldDistanceMilli", "線分とグリッドの距離（ミリメートル）", "2");
		jTextFieldSaveShp = pathRow(jPanelCenter, "jTextFieldSaveShp", "検出した線分のシェープファイル（出力、空ならば出力しない）", false, "shp", FOLLOW, false);
	}

	@Override
	protected boolean checkValid() {
		return super.checkValid() && checkPositive("グリッドのサイズ", jTextFieldGridSize)
				&& checkPositive("距離（ミリメートル）", jTextFieldDistanceMilli);
	}

	String getOpenShpTar() {
		return getText(jTextFieldOpenShpTar);
	}

	double getGridSizeDouble() {
		return getDouble(jTextFieldGridSize);
	}

	/** 距離（ミリメートル） */
	double getDistanceMilli() {
		return getDouble(jTextFieldDistanceMilli);
	}

	/** 距離（メートル） */
	double getDistanceMeter() {
		return getDistanceMilli() / 1000.0;
	}

	String getSaveShp() {
		return getText(jTextFieldSaveShp);
	}
}
