package ixdefen.main.common;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.swing.OkHelpDialog;

/**
 * 共通の処理で対象にする、開いているシェープファイルを選ぶ。
 * 形状（点、折れ線、ポリゴン）の3つの真偽で対象にする形状を決める。
 */
class CommonUtil {

	/**
	 * 対象にできる開いているシェープファイルの名前を返す。なければ知らせる。
	 * @param isPoint 点（マルチポイントを含む）を対象にするか
	 * @param isPolyline 折れ線を対象にするか
	 * @param isPolygon ポリゴンを対象にするか
	 * @param menuName メニュー名
	 * @param helpName ヘルプの名前
	 * @param appMediator このアプリケーションの仲介者
	 * @return ファイル名. なければ null
	 */
	static String[] getFileNames(boolean isPoint, boolean isPolyline, boolean isPolygon,
			String menuName, String helpName, AppMediator appMediator) {
		ArrayList<String> names = new ArrayList<String>();
		for (SHPData shpData : appMediator.getShpDataArray()) {
			if (isTarget(shpData, isPoint, isPolyline, isPolygon)) {
				names.add(shpData.getFileName());
			}
		}
		if (names.isEmpty()) {
			OkHelpDialog.showDialog(menuName, "対象になるシェープファイルが開かれていません", helpName,
					appMediator.getLandFrame());
			return null;
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * 選んだ名前の、対象にできる開いているシェープファイルを返す。
	 * @param isAll 全てのファイルを対象にするか
	 * @param selectedNames 選んだファイル名 (isAll のときは使わない)
	 * @param isPoint 点（マルチポイントを含む）を対象にするか
	 * @param isPolyline 折れ線を対象にするか
	 * @param isPolygon ポリゴンを対象にするか
	 * @param appMediator このアプリケーションの仲介者
	 * @return シェープファイル. なければ null
	 */
	static SHPData[] getSelectedShpData(boolean isAll, String[] selectedNames, boolean isPoint,
			boolean isPolyline, boolean isPolygon, AppMediator appMediator) {
		ArrayList<SHPData> list = new ArrayList<SHPData>();
		for (SHPData shpData : appMediator.getShpDataArray()) {
			if (!isTarget(shpData, isPoint, isPolyline, isPolygon)) {
				continue;
			}
			if (isAll || (selectedNames != null && Arrays.asList(selectedNames).contains(shpData.getFileName()))) {
				list.add(shpData);
			}
		}
		return list.isEmpty() ? null : list.toArray(new SHPData[list.size()]);
	}

	private static boolean isTarget(SHPData shpData, boolean isPoint, boolean isPolyline, boolean isPolygon) {
		return (isPoint && (shpData.isPoint() || shpData.isMultiPoint()))
				|| (isPolyline && shpData.isPolyline())
				|| (isPolygon && shpData.isPolygon());
	}
}
