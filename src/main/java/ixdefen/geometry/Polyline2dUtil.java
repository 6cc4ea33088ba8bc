package ixdefen.geometry;

import java.util.ArrayList;

public class Polyline2dUtil {

	/** 空なら null */
	public static Polyline2d[] systemArraycopy(ArrayList list) {
		if (list == null || list.isEmpty()) return null;
		Object[] object = list.toArray();
		Polyline2d[] polyline2d = new Polyline2d[object.length];
		System.arraycopy(object, 0, polyline2d, 0, object.length);
		return polyline2d;
	}

	/** 長さの合計 */
	public static double getLength(Polyline2d[] polyline2d) {
		double sum = 0.0;
		for (int ii = 0; ii < polyline2d.length; ii++) sum += polyline2d[ii].getLength();
		return sum;
	}

	/** ２組のポリラインが交わるか（接触を含む） */
	public static boolean isIntersect(Polyline2d[] polyline2d0, Polyline2d[] polyline2d1) {
		for (int ii = 0; ii < polyline2d0.length; ii++) {
			for (int jj = 0; jj < polyline2d1.length; jj++) {
				if (Geom2d.isIntersect(polyline2d0[ii].npoints, polyline2d0[ii].xpoints, polyline2d0[ii].ypoints,
						polyline2d1[jj].npoints, polyline2d1[jj].xpoints, polyline2d1[jj].ypoints)) return true;
			}
		}
		return false;
	}

	/**
	 * polyline2d0 のうち polyline2d1 と重なる（同じ線の上にある）部分の長さの合計。
	 * @param useMapPlace true なら地図座標の単位の半分、false なら 1.0e-9 以内を同じ線の上とする
	 */
	public static double getOverlapLength(Polyline2d[] polyline2d0, Polyline2d[] polyline2d1, boolean useMapPlace) {
		double sum = 0.0;
		for (int ii = 0; ii < polyline2d0.length; ii++) {
			for (int jj = 0; jj < polyline2d1.length; jj++) {
				sum += Geom2d.getOverlapLength(polyline2d0[ii].npoints, polyline2d0[ii].xpoints, polyline2d0[ii].ypoints,
						polyline2d1[jj].npoints, polyline2d1[jj].xpoints, polyline2d1[jj].ypoints, useMapPlace);
			}
		}
		return sum;
	}

	/** polyline2d0 のうち polyline2d1 と重なる部分（1.0e-9 以内）。なければ null */
	public static Polyline2d[] getOverlapPolyline(Polyline2d[] polyline2d0, Polyline2d[] polyline2d1) {
		return getOverlapPolyline(polyline2d0, polyline2d1, false);
	}

	/**
	 * polyline2d0 のうち polyline2d1 と重なる（同じ線の上にある）部分。続く部分は１本にする。なければ null。
	 * @param useMapPlace true なら地図座標の単位の半分、false なら 1.0e-9 以内を同じ線の上とする
	 */
	public static Polyline2d[] getOverlapPolyline(Polyline2d[] polyline2d0, Polyline2d[] polyline2d1, boolean useMapPlace) {
		double tol = useMapPlace ? Geom2d.getMapPlaceXY() * 0.5 : 1.0e-9;
		ArrayList<Polyline2d> result = new ArrayList<Polyline2d>();
		for (int ii = 0; ii < polyline2d0.length; ii++) {
			Polyline2d p = polyline2d0[ii];
			Polyline2d current = null;
			for (int kk = 1; kk < p.npoints; kk++) {
				double ax = p.xpoints[kk - 1], ay = p.ypoints[kk - 1], bx = p.xpoints[kk], by = p.ypoints[kk];
				if (ax == bx && ay == by) continue;
				ArrayList<double[]> intervals = new ArrayList<double[]>();
				for (int jj = 0; jj < polyline2d1.length; jj++) {
					intervals.addAll(Geom2d.getOverlapIntervals(ax, ay, bx, by,
							polyline2d1[jj].npoints, polyline2d1[jj].xpoints, polyline2d1[jj].ypoints, tol));
				}
				intervals.sort((a, b) -> Double.compare(a[0], b[0]));
				ArrayList<double[]> merged = new ArrayList<double[]>();
				for (double[] interval : intervals) {
					if (!merged.isEmpty() && interval[0] <= merged.get(merged.size() - 1)[1]) {
						double[] last = merged.get(merged.size() - 1);
						last[1] = Math.max(last[1], interval[1]);
					} else {
						merged.add(new double[] { interval[0], interval[1] });
					}
				}
				double reach = 0.0;
				for (double[] interval : merged) {
					// 前の線分の終点から続いていればつなぐ
					if (current == null || interval[0] > 0.0) {
						current = new Polyline2d(4);
						current.add(ax + (bx - ax) * interval[0], ay + (by - ay) * interval[0]);
						result.add(current);
					}
					current.add(ax + (bx - ax) * interval[1], ay + (by - ay) * interval[1]);
					reach = interval[1];
				}
				if (reach < 1.0) current = null;
			}
		}
		if (result.isEmpty()) return null;
		return result.toArray(new Polyline2d[result.size()]);
	}

	/**
	 * ポリラインの先頭からの距離 distance0 から distance1 までの部分。全長の範囲に収める。
	 * 部分に長さがなければ null。
	 */
	public static Polyline2d getPartPolyline(Polyline2d polyline2d, double distance0, double distance1) {
		double length = polyline2d.getLength();
		double d0 = Math.max(0.0, distance0);
		double d1 = Math.min(length, distance1);
		if (d1 <= d0) return null;
		Polyline2d part = new Polyline2d(polyline2d.npoints);
		double sum = 0.0;
		for (int ii = 1; ii < polyline2d.npoints; ii++) {
			double x0 = polyline2d.xpoints[ii - 1], y0 = polyline2d.ypoints[ii - 1];
			double x1 = polyline2d.xpoints[ii], y1 = polyline2d.ypoints[ii];
			double len = Math.hypot(x1 - x0, y1 - y0);
			double s0 = sum, s1 = sum + len;
			sum = s1;
			if (len == 0.0 || s1 < d0 || s0 > d1) continue;
			if (part.size() == 0) {
				double t = (d0 - s0) / len;
				part.add(x0 + (x1 - x0) * t, y0 + (y1 - y0) * t);
			}
			if (s1 <= d1) {
				part.add(x1, y1);
			} else {
				double t = (d1 - s0) / len;
				part.add(x0 + (x1 - x0) * t, y0 + (y1 - y0) * t);
				break;
			}
		}
		part.removeSamePoint();
		if (part.size() < 2) return null;
		return part;
	}

	/**
	 * ２組のポリラインの交点を、両方のポリラインの頂点として入れる（ポリラインを書き換える）。
	 */
	public static void insertIntersection(Polyline2d[] polyline2d0, Polyline2d[] polyline2d1) {
		for (int ii = 0; ii < polyline2d0.length; ii++) {
			for (int jj = 0; jj < polyline2d1.length; jj++) {
				ArrayList<double[]> points = new ArrayList<double[]>();
				Polyline2d a = polyline2d0[ii], b = polyline2d1[jj];
				for (int ka = 1; ka < a.npoints; ka++) {
					for (int kb = 1; kb < b.npoints; kb++) {
						if (Geom2d.getIntersection(a.xpoints[ka - 1], a.ypoints[ka - 1], a.xpoints[ka], a.ypoints[ka],
								b.xpoints[kb - 1], b.ypoints[kb - 1], b.xpoints[kb], b.ypoints[kb])) {
							points.add(new double[] { Geom2d.intersectionX, Geom2d.intersectionY });
						}
					}
				}
				for (double[] point : points) {
					insertPoint(a, point[0], point[1]);
					insertPoint(b, point[0], point[1]);
				}
			}
		}
	}

	/** 点が線分の途中（端点でない）にあれば、そこに頂点を入れる */
	private static void insertPoint(Polyline2d polyline2d, double x, double y) {
		double tol = Geom2d.getMapPlaceXY() * 0.5;
		for (int ii = 1; ii < polyline2d.npoints; ii++) {
			double x0 = polyline2d.xpoints[ii - 1], y0 = polyline2d.ypoints[ii - 1];
			double x1 = polyline2d.xpoints[ii], y1 = polyline2d.ypoints[ii];
			if (Geom2d.isSame(x0, y0, x, y) || Geom2d.isSame(x1, y1, x, y)) {
				if (Geom2d.isOnSegment(x, y, x0, y0, x1, y1, tol)) return;
				continue;
			}
			if (!Geom2d.isOnSegment(x, y, x0, y0, x1, y1, tol)) continue;
			Polyline2d neo = new Polyline2d(polyline2d.npoints + 1);
			for (int kk = 0; kk < ii; kk++) neo.add(polyline2d.xpoints[kk], polyline2d.ypoints[kk]);
			neo.add(x, y);
			for (int kk = ii; kk < polyline2d.npoints; kk++) neo.add(polyline2d.xpoints[kk], polyline2d.ypoints[kk]);
			polyline2d.xpoints = neo.xpoints;
			polyline2d.ypoints = neo.ypoints;
			polyline2d.npoints = neo.npoints;
			return;
		}
	}
}
