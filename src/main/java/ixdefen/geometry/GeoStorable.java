package ixdefen.geometry;

import ixdefen.util.Reportable;

/**
 * 座標を持ち、平面直角座標から経緯度に変換できる図形。
 */
public interface GeoStorable {

	/**
	 * 平面直角座標から経緯度に変換する。
	 * @param zone 平面直角座標系の系番号
	 * @param reportable 変換できないときの通知先（null 可）
	 * @return すべて変換できれば true
	 */
	boolean transformXY2BL(int zone, Reportable reportable);
}
