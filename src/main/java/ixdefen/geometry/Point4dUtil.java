package ixdefen.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.vecmath.Point4d;

//=======================================================================
//
//     Point4d（Ｗは断面上の位置などのパラメータ）の配列
//
//=======================================================================

public class Point4dUtil {

	/** 空なら null */
	public static Point4d[] systemArraycopy(ArrayList list) {
		if (list == null || list.isEmpty()) return null;
		Object[] object = list.toArray();
		Point4d[] point4d = new Point4d[object.length];
		System.arraycopy(object, 0, point4d, 0, object.length);
		return point4d;
	}

	/** Ｗの小さい順に並べた配列（同じＷは元の順） */
	public static Point4d[] sortFromMinW(Point4d[] point4d) {
		Point4d[] sorted = point4d.clone();
		Arrays.sort(sorted, (a, b) -> Double.compare(a.w, b.w));
		return sorted;
	}

	/**
	 * 同じＸＹ（地図座標の単位）の点を除いた配列（先のものを残す）。
	 * @param isConsecutive true なら並んだ隣どうしだけを比べる（並べ替えた後など）
	 */
	public static Point4d[] removeSameXy(Point4d[] point4d, boolean isConsecutive) {
		ArrayList<Point4d> list = new ArrayList<Point4d>(point4d.length);
		HashSet<String> keys = new HashSet<String>();
		for (int ii = 0; ii < point4d.length; ii++) {
			Point4d p = point4d[ii];
			if (isConsecutive) {
				if (!list.isEmpty()) {
					Point4d last = list.get(list.size() - 1);
					if (Geom2d.isSame(last.x, last.y, p.x, p.y)) continue;
				}
			} else if (!keys.add(Geom2d.roundMapPlace(p.x) + "," + Geom2d.roundMapPlace(p.y))) {
				continue;
			}
			list.add(p);
		}
		return list.toArray(new Point4d[list.size()]);
	}

	/**
	 * 同じ経緯度（Ｘ＝経度、Ｙ＝緯度、度）の点を除いた配列（先のものを残す）。
	 * 0.00001 秒未満の差を同じとする。
	 * @param isConsecutive true なら並んだ隣どうしだけを比べる
	 */
	public static Point4d[] removeSameBl(Point4d[] point4d, boolean isConsecutive) {
		double tolerance = 0.00001 / 3600.0;
		ArrayList<Point4d> list = new ArrayList<Point4d>(point4d.length);
		for (int ii = 0; ii < point4d.length; ii++) {
			Point4d p = point4d[ii];
			boolean same = false;
			int from = isConsecutive ? Math.max(0, list.size() - 1) : 0;
			for (int jj = from; jj < list.size(); jj++) {
				Point4d q = list.get(jj);
				if (Math.abs(q.x - p.x) < tolerance && Math.abs(q.y - p.y) < tolerance) {
					same = true;
					break;
				}
			}
			if (!same) list.add(p);
		}
		return list.toArray(new Point4d[list.size()]);
	}

	/** 標高が未定義（-999 以下）の点を除いた配列。残らなければ null */
	public static Point4d[] deleteUndefElev(Point4d[] point4d) {
		ArrayList<Point4d> list = new ArrayList<Point4d>(point4d.length);
		for (int ii = 0; ii < point4d.length; ii++) {
			if (point4d[ii].z > Polyline3d.UNDEF_ELEVATION) list.add(point4d[ii]);
		}
		if (list.isEmpty()) return null;
		return list.toArray(new Point4d[list.size()]);
	}

	/**
	 * 経緯度（Ｘ＝経度、Ｙ＝緯度、度）の点を平面直角座標にする。
	 * 変換できない点があればそこで止めて false（それまでの点は変換済み）。
	 */
	public static boolean transformToXY(Point4d[] point4d, int zone) {
		for (int ii = 0; ii < point4d.length; ii++) {
			if (!BL2XY.calcXYDegree(point4d[ii].x, point4d[ii].y, zone)) return false;
			point4d[ii].x = BL2XY.coordinateX;
			point4d[ii].y = BL2XY.coordinateY;
		}
		return true;
	}
}
