package ixdefen.geometry;

import java.util.Arrays;

import javax.vecmath.Point2d;

//=======================================================================
//
//
//     ２次元のポリライン　（npoints、xpoints、ypoints を直接読める）
//
//     配列の長さは点数より長いことがある。getX() などは点数ちょうどの長さに
//     詰めた、このポリライン自身の配列を返す。
//
//=======================================================================

public class Polyline2d
implements Cloneable {

	/** 点数 */
	public int npoints;
	/** Ｘ */
	public double[] xpoints;
	/** Ｙ */
	public double[] ypoints;

	/**
	 * 空のポリライン。
	 * @param capacity 最初に確保する点数
	 */
	public Polyline2d(int capacity) {
		if (capacity < 2) capacity = 2;
		npoints = 0;
		xpoints = new double[capacity];
		ypoints = new double[capacity];
	}

	/** 配列の先頭 count 点を写す */
	public Polyline2d(int count, double[] x, double[] y) {
		this(count);
		System.arraycopy(x, 0, xpoints, 0, count);
		System.arraycopy(y, 0, ypoints, 0, count);
		npoints = count;
	}

	/** 配列ごと複製する */
	@Override
	public Object clone() {
		try {
			Polyline2d polyline2d = (Polyline2d) super.clone();
			polyline2d.xpoints = xpoints.clone();
			polyline2d.ypoints = ypoints.clone();
			return polyline2d;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/** 点数 */
	public int size() {
		return npoints;
	}

	private void trim() {
		if (xpoints.length == npoints) return;
		xpoints = Arrays.copyOf(xpoints, npoints);
		ypoints = Arrays.copyOf(ypoints, npoints);
	}

	/** Ｘの配列（点数ちょうどの長さ、このポリラインの配列そのもの） */
	public double[] getX() {
		trim();
		return xpoints;
	}

	/** Ｙの配列（点数ちょうどの長さ、このポリラインの配列そのもの） */
	public double[] getY() {
		trim();
		return ypoints;
	}

	/** 点を加える */
	public void add(double x, double y) {
		if (npoints >= xpoints.length) {
			int length = Math.max(4, xpoints.length * 2);
			xpoints = Arrays.copyOf(xpoints, length);
			ypoints = Arrays.copyOf(ypoints, length);
		}
		xpoints[npoints] = x;
		ypoints[npoints] = y;
		npoints++;
	}

	/** 先頭点。点がなければ null */
	public Point2d getFirstPoint() {
		if (npoints == 0) return null;
		return new Point2d(xpoints[0], ypoints[0]);
	}

	/** 末尾点。点がなければ null */
	public Point2d getLastPoint() {
		if (npoints == 0) return null;
		return new Point2d(xpoints[npoints - 1], ypoints[npoints - 1]);
	}

	public double getFirstX() {
		return xpoints[0];
	}

	public double getFirstY() {
		return ypoints[0];
	}

	public double getLastX() {
		return xpoints[npoints - 1];
	}

	/** 長さ */
	public double getLength() {
		double sum = 0.0;
		for (int ii = 1; ii < npoints; ii++) {
			sum += Math.hypot(xpoints[ii] - xpoints[ii - 1], ypoints[ii] - ypoints[ii - 1]);
		}
		return sum;
	}

	/** すべての点のＺを z にした３次元ポリライン */
	public Polyline3d createPolyline3d(double z) {
		Polyline3d polyline3d = new Polyline3d(npoints);
		for (int ii = 0; ii < npoints; ii++) polyline3d.add(xpoints[ii], ypoints[ii], z);
		return polyline3d;
	}

	/** 点の順番を逆にする */
	public void reverse() {
		Geom2d.reverse(npoints, xpoints, ypoints);
	}

	/** 連続する同じ点（地図座標の単位）を除く */
	public void removeSamePoint() {
		npoints = Geom2d.removeSamePoint(npoints, xpoints, ypoints);
	}

	/** 原点の回りに回転する（ラジアン、左回りが正） */
	public void rotate(double radian) {
		double cos = Math.cos(radian);
		double sin = Math.sin(radian);
		for (int ii = 0; ii < npoints; ii++) {
			double x = xpoints[ii];
			double y = ypoints[ii];
			xpoints[ii] = cos * x - sin * y;
			ypoints[ii] = sin * x + cos * y;
		}
	}

	/** 移動する */
	public void translate(double dx, double dy) {
		shiftX(dx);
		shiftY(dy);
	}

	/** Ｘだけ移動する */
	public void shiftX(double dx) {
		for (int ii = 0; ii < npoints; ii++) xpoints[ii] += dx;
	}

	/** Ｙだけ移動する */
	public void shiftY(double dy) {
		for (int ii = 0; ii < npoints; ii++) ypoints[ii] += dy;
	}

	/** 点をＸの小さい順に並べる（同じＸは元の順） */
	public void sortByX() {
		Integer[] order = new Integer[npoints];
		for (int ii = 0; ii < npoints; ii++) order[ii] = ii;
		final double[] xs = xpoints;
		Arrays.sort(order, (a, b) -> Double.compare(xs[a], xs[b]));
		double[] nx = new double[npoints];
		double[] ny = new double[npoints];
		for (int ii = 0; ii < npoints; ii++) {
			nx[ii] = xpoints[order[ii]];
			ny[ii] = ypoints[order[ii]];
		}
		xpoints = nx;
		ypoints = ny;
	}

	/** 両端の線分を、その向きに length だけ延ばす */
	public void extendBoth(double length) {
		if (npoints < 2) return;
		double dx = xpoints[0] - xpoints[1];
		double dy = ypoints[0] - ypoints[1];
		double len = Math.hypot(dx, dy);
		if (len > 0.0) {
			xpoints[0] += dx / len * length;
			ypoints[0] += dy / len * length;
		}
		int nn = npoints - 1;
		dx = xpoints[nn] - xpoints[nn - 1];
		dy = ypoints[nn] - ypoints[nn - 1];
		len = Math.hypot(dx, dy);
		if (len > 0.0) {
			xpoints[nn] += dx / len * length;
			ypoints[nn] += dy / len * length;
		}
	}

	/**
	 * 平行にずらしたポリライン。各頂点は前後の辺をずらした直線の交点（平行なら単にずらす）。
	 * @param isLeft true なら進行方向の左、false なら右へずらす
	 * @param distance ずらす距離
	 * @param isClosed true なら閉じた多角形として先頭・末尾の頂点も前後の辺の交点にする
	 */
	public Polyline2d createOffsetPolyline(boolean isLeft, double distance, boolean isClosed) {
		Polyline2d work = (Polyline2d) clone();
		work.removeSamePoint();
		int nn = work.npoints;
		Polyline2d result = new Polyline2d(nn);
		if (nn < 2) {
			for (int ii = 0; ii < nn; ii++) result.add(work.xpoints[ii], work.ypoints[ii]);
			return result;
		}
		double sign = isLeft ? 1.0 : -1.0;
		// 各辺の法線方向のずれ
		double[] ox = new double[nn - 1];
		double[] oy = new double[nn - 1];
		for (int ii = 0; ii < nn - 1; ii++) {
			double dx = work.xpoints[ii + 1] - work.xpoints[ii];
			double dy = work.ypoints[ii + 1] - work.ypoints[ii];
			double len = Math.hypot(dx, dy);
			ox[ii] = -dy / len * distance * sign;
			oy[ii] = dx / len * distance * sign;
		}
		boolean closed = isClosed && nn >= 4
				&& work.xpoints[0] == work.xpoints[nn - 1] && work.ypoints[0] == work.ypoints[nn - 1];
		for (int ii = 0; ii < nn; ii++) {
			int prev = ii - 1;
			int next = ii;
			if (ii == 0) prev = closed ? nn - 2 : -1;
			if (ii == nn - 1) next = closed ? 0 : -1;
			double px = work.xpoints[ii];
			double py = work.ypoints[ii];
			if (prev < 0) {
				result.add(px + ox[next], py + oy[next]);
			} else if (next < 0) {
				result.add(px + ox[prev], py + oy[prev]);
			} else {
				int pa = prev;
				double ax0 = work.xpoints[pa] + ox[pa], ay0 = work.ypoints[pa] + oy[pa];
				double ax1 = work.xpoints[pa + 1] + ox[pa], ay1 = work.ypoints[pa + 1] + oy[pa];
				double bx0 = work.xpoints[next] + ox[next], by0 = work.ypoints[next] + oy[next];
				double bx1 = work.xpoints[next + 1] + ox[next], by1 = work.ypoints[next + 1] + oy[next];
				double[] cross = lineIntersection(ax0, ay0, ax1, ay1, bx0, by0, bx1, by1);
				if (cross == null) {
					result.add(px + ox[next], py + oy[next]);
				} else {
					result.add(cross[0], cross[1]);
				}
			}
		}
		return result;
	}

	/** ２直線の交点。平行なら null */
	private static double[] lineIntersection(double x0, double y0, double x1, double y1,
			double x2, double y2, double x3, double y3) {
		double ax = x1 - x0, ay = y1 - y0;
		double bx = x3 - x2, by = y3 - y2;
		double den = ax * by - ay * bx;
		if (Math.abs(den) <= 1.0e-12 * Math.hypot(ax, ay) * Math.hypot(bx, by)) return null;
		double ss = ((x2 - x0) * by - (y2 - y0) * bx) / den;
		return new double[] { x0 + ax * ss, y0 + ay * ss };
	}
}
