package ixdefen.geometry;

import java.util.ArrayList;

public class PolylineClipUtil {

	/**
	 * ポリラインのうち矩形の中（辺を含む）にある部分。Ｚは線分上で補間する。なければ null。
	 */
	public static Polyline3d[] getInsidePolyline(Polyline3d polyline3d, Rect2d rect2d) {
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		clip(polyline3d, rect2d, list);
		if (list.isEmpty()) return null;
		return list.toArray(new Polyline3d[list.size()]);
	}

	/** ポリラインの配列のうち矩形の中にある部分。なければ null */
	public static Polyline3d[] getInsidePolyline(Polyline3d[] polyline3d, Rect2d rect2d) {
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		for (int ii = 0; ii < polyline3d.length; ii++) {
			if (polyline3d[ii] != null) clip(polyline3d[ii], rect2d, list);
		}
		if (list.isEmpty()) return null;
		return list.toArray(new Polyline3d[list.size()]);
	}

	/** 線分ごとにリャン・バースキーで切り、続く部分はつなぐ */
	private static void clip(Polyline3d polyline3d, Rect2d rect2d, ArrayList<Polyline3d> list) {
		double[] x = polyline3d.xpoints, y = polyline3d.ypoints, z = polyline3d.zpoints;
		int n = polyline3d.npoints;
		if (n == 1) {
			if (rect2d.isInsideOn(x[0], y[0])) list.add((Polyline3d) polyline3d.clone());
			return;
		}
		Polyline3d current = null;
		for (int ii = 1; ii < n; ii++) {
			double[] t = clipSegment(x[ii - 1], y[ii - 1], x[ii], y[ii], rect2d);
			if (t == null) {
				current = null;
				continue;
			}
			double xa = x[ii - 1] + (x[ii] - x[ii - 1]) * t[0], ya = y[ii - 1] + (y[ii] - y[ii - 1]) * t[0];
			double za = z[ii - 1] + (z[ii] - z[ii - 1]) * t[0];
			double xb = x[ii - 1] + (x[ii] - x[ii - 1]) * t[1], yb = y[ii - 1] + (y[ii] - y[ii - 1]) * t[1];
			double zb = z[ii - 1] + (z[ii] - z[ii - 1]) * t[1];
			if (current == null || t[0] > 0.0) {
				current = new Polyline3d(4);
				current.add(xa, ya, za);
				list.add(current);
			}
			current.add(xb, yb, zb);
			if (t[1] < 1.0) current = null;
		}
	}

	/** 線分の矩形の中の部分のパラメータ {t0, t1}。なければ null */
	private static double[] clipSegment(double x0, double y0, double x1, double y1, Rect2d rect2d) {
		double t0 = 0.0, t1 = 1.0;
		double dx = x1 - x0, dy = y1 - y0;
		double[] p = { -dx, dx, -dy, dy };
		double[] q = { x0 - rect2d.minX, rect2d.maxX - x0, y0 - rect2d.minY, rect2d.maxY - y0 };
		for (int ii = 0; ii < 4; ii++) {
			if (p[ii] == 0.0) {
				if (q[ii] < 0.0) return null;
				continue;
			}
			double r = q[ii] / p[ii];
			if (p[ii] < 0.0) {
				if (r > t1) return null;
				if (r > t0) t0 = r;
			} else {
				if (r < t0) return null;
				if (r < t1) t1 = r;
			}
		}
		if (t0 > t1) return null;
		return new double[] { t0, t1 };
	}
}
