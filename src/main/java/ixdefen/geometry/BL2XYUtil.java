package ixdefen.geometry;

public class BL2XYUtil {

	/**
	 * 経緯度の矩形（Ｘ＝経度、Ｙ＝緯度、度）を平面直角座標の矩形（４隅の外接矩形）にする。
	 * 変換できなければ null。
	 */
	public static Rect2d calcXYDegree(Rect2d rect2dBl, int zone) {
		Rect2d rect2d = (Rect2d) rect2dBl.clone();
		if (!rect2d.transformToXY(zone)) return null;
		return rect2d;
	}

	/**
	 * 平面直角座標の矩形を経緯度の矩形（Ｘ＝経度、Ｙ＝緯度、度、４隅の外接矩形）にする。
	 * 変換できなければ null。
	 */
	public static Rect2d calcBLDegree(Rect2d rect2dXy, int zone) {
		Rect2d rect2d = (Rect2d) rect2dXy.clone();
		if (!rect2d.transformToBL(zone)) return null;
		return rect2d;
	}
}
