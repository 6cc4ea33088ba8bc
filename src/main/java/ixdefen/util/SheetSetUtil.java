package ixdefen.util;

import ixdefen.geometry.Rect2d;

/**
 * 図郭の名前と範囲の組を作る。
 */
public class SheetSetUtil {

	/**
	 * 点を含む図郭の名前と範囲の組。
	 * @param coordSystemNumber 座標系番号（1から19、0は名前に付けない）
	 * @param mapLevel 地図情報レベル
	 * @param is2500Four レベル2500の4分割の場合true
	 * @param isSeparated 名前を「-」で区切る場合true
	 * @param x 点のX（東）
	 * @param y 点のY（北）
	 * @param reportable レポート
	 * @return 組、図郭が決まらない場合はnull
	 */
	public static SheetSet createSheetSet(int coordSystemNumber, int mapLevel, boolean is2500Four,
		boolean isSeparated, double x, double y, Reportable reportable) {
		Rect2d rect2dSheet = new Rect2d();
		String sheetName = SheetUtil.calcSheetRectFromPoint(coordSystemNumber, mapLevel,
			is2500Four, isSeparated, x, y, rect2dSheet, reportable);
		if (sheetName == null) {
			return null;
		}
		return new SheetSet(sheetName, rect2dSheet);
	}
}
