package ixdefen.geometry;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;

public class Point3dUtil {

	/** 集まりの Point3d を配列にする。空なら null */
	public static Point3d[] systemArraycopy(Collection collection) {
		if (collection == null || collection.isEmpty()) return null;
		Object[] object = collection.toArray();
		Point3d[] point3d = new Point3d[object.length];
		System.arraycopy(object, 0, point3d, 0, object.length);
		return point3d;
	}

	/** 点を順に結んだポリライン */
	public static Polyline3d createPolyline3d(Point3d[] point3d) {
		Polyline3d polyline3d = new Polyline3d(point3d.length);
		for (int ii = 0; ii < point3d.length; ii++) polyline3d.add(point3d[ii]);
		return polyline3d;
	}

	/** ２点の水平距離 */
	public static double getDistance2D(Point3d point0, Point3d point1) {
		return Math.hypot(point1.x - point0.x, point1.y - point0.y);
	}

	/**
	 * 経緯度（Ｘ＝経度、Ｙ＝緯度、度）の点を平面直角座標にする。変換できなければ変えず false。
	 */
	public static boolean transformToXY(Point3d point3d, int zone) {
		if (!BL2XY.calcXYDegree(point3d.x, point3d.y, zone)) return false;
		point3d.x = BL2XY.coordinateX;
		point3d.y = BL2XY.coordinateY;
		return true;
	}

	/** ＸＹＺを小数 decimalPlace 桁に丸める */
	public static void roundXyz(Point3d[] point3d, int decimalPlace) {
		double place = Math.pow(10.0, -decimalPlace);
		for (int ii = 0; ii < point3d.length; ii++) {
			point3d[ii].x = Geom2d.roundMapPlace(point3d[ii].x, place);
			point3d[ii].y = Geom2d.roundMapPlace(point3d[ii].y, place);
			point3d[ii].z = Geom2d.roundMapPlace(point3d[ii].z, place);
		}
	}

	/**
	 * "x,y,z"（区切りはカンマ、空白、スラッシュのどれでもよい）を点にする。
	 * Ｚがなければ 0。数が２つ未満、または数でなければ null。
	 */
	public static Point3d parseString0(String string) {
		if (string == null) return null;
		String[] token = string.trim().split("[,\\s/]+");
		if (token.length < 2) return null;
		try {
			double x = Double.parseDouble(token[0]);
			double y = Double.parseDouble(token[1]);
			double z = (token.length >= 3 && token[2].length() > 0) ? Double.parseDouble(token[2]) : 0.0;
			return new Point3d(x, y, z);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 連続する同じＸＹＺ（地図座標の単位）の点を除いた配列 */
	public static Point3d[] removeSamePoint(Point3d[] point3d) {
		ArrayList<Point3d> list = new ArrayList<Point3d>(point3d.length);
		for (int ii = 0; ii < point3d.length; ii++) {
			if (!list.isEmpty()) {
				Point3d last = list.get(list.size() - 1);
				if (Geom3d.isSame(last.x, last.y, last.z, point3d[ii].x, point3d[ii].y, point3d[ii].z)) continue;
			}
			list.add(point3d[ii]);
		}
		return list.toArray(new Point3d[list.size()]);
	}
}
