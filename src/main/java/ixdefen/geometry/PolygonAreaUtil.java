package ixdefen.geometry;

import java.util.ArrayList;

public class PolygonAreaUtil {

	/**
	 * 多角形をすべて合わせた領域を、外周・穴・穴の中の島の入れ子の多角形にする。なければ null。
	 */
	public static PolygonOutside[] getAddition(PolygonOutside[] polygonOutside) {
		Area2d area2d = PolygonArea.createArea2d(polygonOutside);
		if (area2d == null) return null;
		return createPolygonOutside(area2d.getLoops());
	}

	/** ２つの多角形の集まりの重なりの輪郭（Ｚ＝0）。重ならなければ null */
	public static Polyline3d[] getIntersection(PolygonOutside[] polygonOutside0, PolygonOutside[] polygonOutside1) {
		return Area2Util.getIntersection(polygonOutside0, polygonOutside1);
	}

	/**
	 * 重ならない閉じたポリライン（輪郭）から、入れ子の多角形を作る。いくつの輪に囲まれているかで
	 * 外周（偶数）と穴（奇数）を決め、穴はそれを囲む最も内側の外周に、穴の中の外周は島としてその穴に入れる。
	 * 輪がなければ null。
	 */
	static PolygonOutside[] createPolygonOutside(Polyline3d[] loops) {
		if (loops == null || loops.length == 0) return null;
		int n = loops.length;
		double[] area = new double[n];
		for (int ii = 0; ii < n; ii++) area[ii] = Math.abs(loops[ii].getArea2D());
		// 各輪の親（それを囲む最も小さい輪）
		int[] parent = new int[n];
		for (int ii = 0; ii < n; ii++) {
			parent[ii] = -1;
			double[] probe = getProbePoint(loops[ii]);
			for (int jj = 0; jj < n; jj++) {
				if (jj == ii || area[jj] <= area[ii]) continue;
				if (Geom2d.getInsideOnOutside(probe[0], probe[1], loops[jj].npoints, loops[jj].xpoints, loops[jj].ypoints, 0.0) <= 0) continue;
				if (parent[ii] < 0 || area[jj] < area[parent[ii]]) parent[ii] = jj;
			}
		}
		int[] depth = new int[n];
		for (int ii = 0; ii < n; ii++) {
			int d = 0;
			for (int p = parent[ii]; p >= 0 && d <= n; p = parent[p]) d++;
			depth[ii] = d;
		}
		PolygonOutside[] outside = new PolygonOutside[n];
		PolygonInside[] inside = new PolygonInside[n];
		ArrayList<PolygonOutside> top = new ArrayList<PolygonOutside>();
		// 浅い順に作る
		for (int d = 0; d <= n; d++) {
			for (int ii = 0; ii < n; ii++) {
				if (depth[ii] != d) continue;
				if (d % 2 == 0) {
					outside[ii] = new PolygonOutside(loops[ii]);
					if (d == 0) top.add(outside[ii]);
					else if (inside[parent[ii]] != null) inside[parent[ii]].outsideList.add(outside[ii]);
				} else if (outside[parent[ii]] != null) {
					inside[ii] = outside[parent[ii]].addInside(loops[ii]);
				}
			}
		}
		if (top.isEmpty()) return null;
		return top.toArray(new PolygonOutside[top.size()]);
	}

	/** 輪の内側に近い点（最初の辺の中点から、辺に垂直にわずかに左右へずらした点のうち、輪の内側のもの） */
	private static double[] getProbePoint(Polyline3d loop) {
		double x0 = loop.xpoints[0], y0 = loop.ypoints[0];
		double x1 = loop.xpoints[1], y1 = loop.ypoints[1];
		double mx = (x0 + x1) / 2.0, my = (y0 + y1) / 2.0;
		double len = Math.hypot(x1 - x0, y1 - y0);
		double step = Math.max(len * 1.0e-6, 1.0e-9);
		double nx = -(y1 - y0) / len * step;
		double ny = (x1 - x0) / len * step;
		if (Geom2d.getInsideOnOutside(mx + nx, my + ny, loop.npoints, loop.xpoints, loop.ypoints, 0.0) > 0) {
			return new double[] { mx + nx, my + ny };
		}
		return new double[] { mx - nx, my - ny };
	}
}
