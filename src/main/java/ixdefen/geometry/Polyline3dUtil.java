package ixdefen.geometry;

import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.net.NetWork;

public class Polyline3dUtil {

	//-----------------------------------------------------------------------
	// 配列
	//-----------------------------------------------------------------------

	/** 空なら null */
	public static Polyline3d[] systemArraycopy(ArrayList list) {
		if (list == null || list.isEmpty()) return null;
		Object[] object = list.toArray();
		Polyline3d[] polyline3d = new Polyline3d[object.length];
		System.arraycopy(object, 0, polyline3d, 0, object.length);
		return polyline3d;
	}

	/** ２つの配列をつないだ配列（null の配列は空として扱う）。両方空なら null */
	public static Polyline3d[] mergePolyline3d(Polyline3d[] polyline3d0, Polyline3d[] polyline3d1) {
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		if (polyline3d0 != null) list.addAll(Arrays.asList(polyline3d0));
		if (polyline3d1 != null) list.addAll(Arrays.asList(polyline3d1));
		return systemArraycopy(list);
	}

	/** ２次元のポリライン（Polyline3s も） */
	public static Polyline2d[] createPolyline2d(Polyline3d[] polyline3d) {
		Polyline2d[] polyline2d = new Polyline2d[polyline3d.length];
		for (int ii = 0; ii < polyline3d.length; ii++) polyline2d[ii] = polyline3d[ii].createPolyline2d();
		return polyline2d;
	}

	/**
	 * 断面図形：Ｘは先頭からの２次元の距離、Ｙは高さ。点が２未満なら null。
	 */
	public static Polyline2d createPolyline2dSection(Polyline3d polyline3d) {
		if (polyline3d == null || polyline3d.npoints < 2) return null;
		Polyline2d polyline2d = new Polyline2d(polyline3d.npoints);
		double sum = 0.0;
		for (int ii = 0; ii < polyline3d.npoints; ii++) {
			if (ii > 0) sum += Math.hypot(polyline3d.xpoints[ii] - polyline3d.xpoints[ii - 1], polyline3d.ypoints[ii] - polyline3d.ypoints[ii - 1]);
			polyline2d.add(sum, polyline3d.zpoints[ii]);
		}
		return polyline2d;
	}

	/** ２次元の有向面積の合計 */
	public static double getArea2D(Polyline3d[] polyline3d) {
		double sum = 0.0;
		for (int ii = 0; ii < polyline3d.length; ii++) sum += polyline3d[ii].getArea2D();
		return sum;
	}

	/** すべての点のＺを z にする */
	public static void setZ(Polyline3d[] polyline3d, double z) {
		for (int ii = 0; ii < polyline3d.length; ii++) polyline3d[ii].setZ(z);
	}

	/** ＸＹを scale 倍する（原点中心） */
	public static void scaleXY(Polyline3d[] polyline3d, double scale) {
		for (int ii = 0; ii < polyline3d.length; ii++) {
			for (int jj = 0; jj < polyline3d[ii].npoints; jj++) {
				polyline3d[ii].xpoints[jj] *= scale;
				polyline3d[ii].ypoints[jj] *= scale;
			}
		}
	}

	/** それぞれのポリラインの点の順番を逆にする */
	public static void reverse(ArrayList<Polyline3d> list) {
		for (Polyline3d polyline3d : list) polyline3d.reverse();
	}

	/** 最も長い（２次元）ポリライン。空なら null */
	public static Polyline3d selectLongest(Polyline3d[] polyline3d) {
		if (polyline3d == null) return null;
		Polyline3d longest = null;
		for (int ii = 0; ii < polyline3d.length; ii++) {
			if (longest == null || polyline3d[ii].getLength2D() > longest.getLength2D()) longest = polyline3d[ii];
		}
		return longest;
	}

	/** dst の末尾に src の点をすべて加える */
	public static void appendVertex(Polyline3d dst, Polyline3d src) {
		for (int ii = 0; ii < src.npoints; ii++) dst.add(src.xpoints[ii], src.ypoints[ii], src.zpoints[ii]);
	}

	/** ポリラインの線分を入れた線分の入れ物（元データはポリライン） */
	public static CheckSegmentTile createCheckSegmentTile(Polyline3d[] polyline3d) {
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline3d);
		int count = 0;
		for (int ii = 0; ii < polyline3d.length; ii++) count += polyline3d[ii].npoints;
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, Math.max(count, 1));
		for (int ii = 0; ii < polyline3d.length; ii++) checkSegmentTile.addPolyline(polyline3d[ii], polyline3d[ii]);
		return checkSegmentTile;
	}

	/** ポリラインをリンクにしたネットワーク（元データはポリライン） */
	public static NetWork createNetWork(Polyline3d[] polyline3d) {
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline3d);
		int count = 0;
		for (int ii = 0; ii < polyline3d.length; ii++) count += polyline3d[ii].npoints;
		NetWork netWork = new NetWork(rect2d, Math.max(count, 1));
		for (int ii = 0; ii < polyline3d.length; ii++) {
			netWork.addLink(polyline3d[ii].npoints, polyline3d[ii].xpoints, polyline3d[ii].ypoints, polyline3d[ii].zpoints, polyline3d[ii]);
		}
		return netWork;
	}

	//-----------------------------------------------------------------------
	// 並べ替え
	//-----------------------------------------------------------------------

	/** ２次元の有向面積の小さい順（負から）に、配列の中で並べ替える */
	public static void sortFromNegativePolygon(Polyline3d[] polyline3d) {
		Arrays.sort(polyline3d, (a, b) -> Double.compare(a.getArea2D(), b.getArea2D()));
	}

	/** ２次元の長さの長い順に並べた新しい配列 */
	public static Polyline3d[] sortFromLonger2D(Polyline3d[] polyline3d) {
		Polyline3d[] sorted = polyline3d.clone();
		Arrays.sort(sorted, (a, b) -> Double.compare(b.getLength2D(), a.getLength2D()));
		return sorted;
	}

	/** ２次元の長さの短い順に並べた新しい配列 */
	public static Polyline3d[] sortFromShorter2D(Polyline3d[] polyline3d) {
		Polyline3d[] sorted = polyline3d.clone();
		Arrays.sort(sorted, (a, b) -> Double.compare(a.getLength2D(), b.getLength2D()));
		return sorted;
	}

	/** 先頭点の高さの高い順に並べた新しい配列 */
	public static Polyline3d[] sortFromHighest(Polyline3d[] polyline3d) {
		Polyline3d[] sorted = polyline3d.clone();
		Arrays.sort(sorted, (a, b) -> Double.compare(b.getFirstZ(), a.getFirstZ()));
		return sorted;
	}

	//-----------------------------------------------------------------------
	// 整理
	//-----------------------------------------------------------------------

	/** Polyline3d#removeSamePoint(boolean) をそれぞれに行う */
	public static void removeSamePoint(Polyline3d[] polyline3d, boolean is3D) {
		for (int ii = 0; ii < polyline3d.length; ii++) polyline3d[ii].removeSamePoint(is3D);
	}

	/** 折り返し（針）を除き、できた同じ点も除く */
	public static void removeNeedle(Polyline3d[] polyline3d) {
		for (int ii = 0; ii < polyline3d.length; ii++) {
			polyline3d[ii].removeOverlapSegment();
			polyline3d[ii].removeSamePoint();
		}
	}

	/** Polyline3d#removeSelfLoop(int, boolean) をそれぞれに行う */
	public static void removeSelfLoop(Polyline3d[] polyline3d, int fromIndex, boolean keepClosed) {
		for (int ii = 0; ii < polyline3d.length; ii++) polyline3d[ii].removeSelfLoop(fromIndex, keepClosed);
	}

	/**
	 * 先頭と末尾がほぼ同じ（地図座標の単位）ポリラインは、末尾を先頭にそろえて閉じる。
	 * 複製の配列を返す。
	 */
	public static Polyline3d[] closePolylineAtBothSameTerminal(Polyline3d[] polyline3d) {
		if (polyline3d == null) return null;
		Polyline3d[] result = new Polyline3d[polyline3d.length];
		for (int ii = 0; ii < polyline3d.length; ii++) {
			Polyline3d p = (Polyline3d) polyline3d[ii].clone();
			int last = p.npoints - 1;
			if (p.npoints >= 3 && Geom2d.isSame(p.xpoints[0], p.ypoints[0], p.xpoints[last], p.ypoints[last])) {
				p.setXYZ(last, p.xpoints[0], p.ypoints[0], p.zpoints[0]);
			}
			result[ii] = p;
		}
		return result;
	}

	//-----------------------------------------------------------------------
	// 部分
	//-----------------------------------------------------------------------

	/** 先頭から２次元の距離 distance までの部分。全長以上なら複製。距離がなければ null */
	public static Polyline3d getPartPolylineFirst(Polyline3d polyline3d, double distance) {
		return getPartPolylineMiddle(polyline3d, 0.0, distance);
	}

	/** ２次元の距離 distance から末尾までの部分。距離が全長以上なら null */
	public static Polyline3d getPartPolylineLatter(Polyline3d polyline3d, double distance) {
		return getPartPolylineMiddle(polyline3d, distance, polyline3d.getLength2D());
	}

	/** 両端からそれぞれ２次元の距離 distance を除いた部分。残らなければ null */
	public static Polyline3d getPartPolylineBoth(Polyline3d polyline3d, double distance) {
		return getPartPolylineMiddle(polyline3d, distance, polyline3d.getLength2D() - distance);
	}

	/**
	 * 先頭からの２次元の距離 distance0 から distance1 までの部分（Ｚは補間）。全長の範囲に収める。
	 * 長さがなければ null。
	 */
	public static Polyline3d getPartPolylineMiddle(Polyline3d polyline3d, double distance0, double distance1) {
		double length = polyline3d.getLength2D();
		double d0 = Math.max(0.0, distance0);
		double d1 = Math.min(length, distance1);
		if (d1 <= d0) return null;
		Polyline3d part = new Polyline3d(polyline3d.npoints);
		double sum = 0.0;
		double[] x = polyline3d.xpoints, y = polyline3d.ypoints, z = polyline3d.zpoints;
		for (int ii = 1; ii < polyline3d.npoints; ii++) {
			double len = Math.hypot(x[ii] - x[ii - 1], y[ii] - y[ii - 1]);
			double s0 = sum, s1 = sum + len;
			sum = s1;
			if (len == 0.0 || s1 < d0 || s0 > d1) continue;
			if (part.size() == 0) {
				double t = (d0 - s0) / len;
				part.add(x[ii - 1] + (x[ii] - x[ii - 1]) * t, y[ii - 1] + (y[ii] - y[ii - 1]) * t, z[ii - 1] + (z[ii] - z[ii - 1]) * t);
			}
			if (s1 <= d1) {
				part.add(x[ii], y[ii], z[ii]);
			} else {
				double t = (d1 - s0) / len;
				part.add(x[ii - 1] + (x[ii] - x[ii - 1]) * t, y[ii - 1] + (y[ii] - y[ii - 1]) * t, z[ii - 1] + (z[ii] - z[ii - 1]) * t);
				break;
			}
		}
		part.removeSamePoint(true);
		if (part.size() < 2) return null;
		return part;
	}

	//-----------------------------------------------------------------------
	// 連結
	//-----------------------------------------------------------------------

	/** 端点が同じＸＹ（地図座標の単位）のポリラインをつないだ新しい配列 */
	public static Polyline3d[] getConnectPolyline3d(Polyline3d[] polyline3d) {
		return connect(polyline3d, false);
	}

	/**
	 * 端点が同じポリラインをつないだ新しい配列。
	 * @param is3D true ならＸＹＺ、false ならＸＹが同じ端点でつなぐ
	 */
	public static Polyline3d[] getConnectPolyline3dVertical(Polyline3d[] polyline3d, boolean is3D) {
		return connect(polyline3d, is3D);
	}

	private static boolean isSameEnd(Polyline3d a, int ia, Polyline3d b, int ib, boolean is3D) {
		if (is3D) return Geom3d.isSame(a.xpoints[ia], a.ypoints[ia], a.zpoints[ia], b.xpoints[ib], b.ypoints[ib], b.zpoints[ib]);
		return Geom2d.isSame(a.xpoints[ia], a.ypoints[ia], b.xpoints[ib], b.ypoints[ib]);
	}

	private static Polyline3d[] connect(Polyline3d[] polyline3d, boolean is3D) {
		if (polyline3d == null) return null;
		ArrayList<Polyline3d> rest = new ArrayList<Polyline3d>();
		for (Polyline3d p : polyline3d) {
			if (p != null && p.npoints > 0) rest.add((Polyline3d) p.clone());
		}
		ArrayList<Polyline3d> result = new ArrayList<Polyline3d>();
		while (!rest.isEmpty()) {
			Polyline3d current = rest.remove(0);
			boolean extended = true;
			while (extended && !current.isClosed2D()) {
				extended = false;
				for (int ii = 0; ii < rest.size(); ii++) {
					Polyline3d next = rest.get(ii);
					int last = current.npoints - 1;
					int nextLast = next.npoints - 1;
					if (isSameEnd(current, last, next, 0, is3D)) {
						appendSkipFirst(current, next);
					} else if (isSameEnd(current, last, next, nextLast, is3D)) {
						next.reverse();
						appendSkipFirst(current, next);
					} else if (isSameEnd(current, 0, next, nextLast, is3D)) {
						appendSkipFirst(next, current);
						current = next;
					} else if (isSameEnd(current, 0, next, 0, is3D)) {
						next.reverse();
						appendSkipFirst(next, current);
						current = next;
					} else {
						continue;
					}
					rest.remove(ii);
					extended = true;
					break;
				}
			}
			result.add(current);
		}
		return result.toArray(new Polyline3d[result.size()]);
	}

	private static void appendSkipFirst(Polyline3d dst, Polyline3d src) {
		for (int ii = 1; ii < src.npoints; ii++) dst.add(src.xpoints[ii], src.ypoints[ii], src.zpoints[ii]);
	}

	/** 上の線を順に、下の線を逆にたどって閉じた確認用のポリライン */
	public static Polyline3d getConnectFroCheck(Polyline3d upper, Polyline3d lower) {
		Polyline3d polyline3d = new Polyline3d(upper.npoints + lower.npoints + 1);
		appendVertex(polyline3d, upper);
		for (int ii = lower.npoints - 1; ii >= 0; ii--) polyline3d.add(lower.xpoints[ii], lower.ypoints[ii], lower.zpoints[ii]);
		if (polyline3d.npoints > 0) polyline3d.add(polyline3d.xpoints[0], polyline3d.ypoints[0], polyline3d.zpoints[0]);
		return polyline3d;
	}

	/**
	 * ポリラインの向きが参照のポリラインと同じか（先頭・末尾の点の、参照に沿った位置の順で決める）。
	 */
	public static boolean isSameOrder(Polyline3d polyline3d, int count, double[] x, double[] y) {
		if (polyline3d.npoints < 2 || count < 2) return true;
		if (!Geom2d.getNearestPoint(polyline3d.xpoints[0], polyline3d.ypoints[0], count, x, y)) return true;
		double first = Geom2d.distance1;
		int last = polyline3d.npoints - 1;
		if (!Geom2d.getNearestPoint(polyline3d.xpoints[last], polyline3d.ypoints[last], count, x, y)) return true;
		return first <= Geom2d.distance1;
	}

	//-----------------------------------------------------------------------
	// 交点・最近点
	//-----------------------------------------------------------------------

	/**
	 * 線分 (x0,y0)-(x1,y1) とポリライン群の交点のうち (x0,y0) に最も近いもの
	 * （Ｗは線分上のパラメータ、Ｚはポリライン上の高さ）。なければ null。
	 */
	public static Point4d getIntersectionNear(Polyline3d[] polyline3d, double x0, double y0, double x1, double y1) {
		Point4d best = null;
		for (int ii = 0; ii < polyline3d.length; ii++) {
			Point4d point4d = polyline3d[ii].getIntersectionNear(x0, y0, x1, y1);
			if (point4d != null && (best == null || point4d.w < best.w)) best = point4d;
		}
		return best;
	}

	/** ポリライン群の上で (x,y) に水平距離で最も近い点（Ｚは補間）。なければ null */
	public static Point3d getNearestPoint(double x, double y, Polyline3d[] polyline3d) {
		Point3d best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int ii = 0; ii < polyline3d.length; ii++) {
			Polyline3d p = polyline3d[ii];
			if (!Geom3d.getNearestPoint(x, y, p.npoints, p.xpoints, p.ypoints, p.zpoints)) continue;
			double dd = Math.hypot(Geom3d.intersectionX - x, Geom3d.intersectionY - y);
			if (dd < bestDistance) {
				bestDistance = dd;
				best = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
			}
		}
		return best;
	}

	/**
	 * ２本のポリラインの最も近い点どうしを結ぶ線分（始点は polyline3d0 上、終点は polyline3d1 上）。
	 * @param is3D true なら３次元の距離、false なら水平距離で比べる
	 */
	public static Segment3d getNearestPointPair(Polyline3d polyline3d0, Polyline3d polyline3d1, boolean is3D) {
		Segment3d best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int pass = 0; pass < 2; pass++) {
			Polyline3d from = (pass == 0) ? polyline3d0 : polyline3d1;
			Polyline3d to = (pass == 0) ? polyline3d1 : polyline3d0;
			for (int ii = 0; ii < from.npoints; ii++) {
				double px = from.xpoints[ii], py = from.ypoints[ii], pz = from.zpoints[ii];
				for (int jj = 1; jj < to.npoints; jj++) {
					double ax = to.xpoints[jj - 1], ay = to.ypoints[jj - 1], az = to.zpoints[jj - 1];
					double dx = to.xpoints[jj] - ax, dy = to.ypoints[jj] - ay, dz = to.zpoints[jj] - az;
					double len2 = dx * dx + dy * dy + (is3D ? dz * dz : 0.0);
					double ss = (len2 == 0.0) ? 0.0 : ((px - ax) * dx + (py - ay) * dy + (is3D ? (pz - az) * dz : 0.0)) / len2;
					if (ss < 0.0) ss = 0.0;
					if (ss > 1.0) ss = 1.0;
					double fx = ax + dx * ss, fy = ay + dy * ss, fz = az + dz * ss;
					double dd = (fx - px) * (fx - px) + (fy - py) * (fy - py) + (is3D ? (fz - pz) * (fz - pz) : 0.0);
					if (dd >= bestDistance) continue;
					bestDistance = dd;
					best = (pass == 0) ? new Segment3d(px, py, pz, fx, fy, fz) : new Segment3d(fx, fy, fz, px, py, pz);
				}
			}
		}
		return best;
	}

	/**
	 * 最も低い点の番号。同じ高さなら (x,y) に近いもの。点がなければ -1。
	 */
	public static int searchLowestIndex0(Polyline3d polyline3d, double x, double y) {
		int index = -1;
		for (int ii = 0; ii < polyline3d.npoints; ii++) {
			if (index < 0 || polyline3d.zpoints[ii] < polyline3d.zpoints[index]) {
				index = ii;
			} else if (polyline3d.zpoints[ii] == polyline3d.zpoints[index]
					&& Math.hypot(polyline3d.xpoints[ii] - x, polyline3d.ypoints[ii] - y)
							< Math.hypot(polyline3d.xpoints[index] - x, polyline3d.ypoints[index] - y)) {
				index = ii;
			}
		}
		return index;
	}

	//-----------------------------------------------------------------------
	// 形の変換
	//-----------------------------------------------------------------------

	/**
	 * 閉じた多角形を、自分自身と交わるところで分けた閉じた多角形。交わらなければ複製１つ。
	 * @param intersection null でなければ交点（Ｚは補間）を加える
	 */
	public static Polyline3d[] divideAtSelfIntersection1(Polyline3d polyline3d, ArrayList<Point3d> intersection) {
		ArrayList<Polyline3d> result = new ArrayList<Polyline3d>();
		ArrayList<Polyline3d> work = new ArrayList<Polyline3d>();
		work.add((Polyline3d) polyline3d.clone());
		int guard = 0;
		while (!work.isEmpty() && guard++ < 10000) {
			Polyline3d ring = work.remove(work.size() - 1);
			Polyline3d[] divided = divideOnce(ring, intersection);
			if (divided == null) result.add(ring);
			else work.addAll(Arrays.asList(divided));
		}
		result.addAll(work);
		return result.toArray(new Polyline3d[result.size()]);
	}

	/** 最初の自己交差で２つに分ける。交わらなければ null */
	private static Polyline3d[] divideOnce(Polyline3d ring, ArrayList<Point3d> intersection) {
		int n = ring.npoints;
		boolean closed = n >= 4 && ring.xpoints[0] == ring.xpoints[n - 1] && ring.ypoints[0] == ring.ypoints[n - 1];
		if (!closed) return null;
		double[] x = ring.xpoints, y = ring.ypoints, z = ring.zpoints;
		for (int ii = 1; ii < n; ii++) {
			for (int jj = ii + 2; jj < n; jj++) {
				if (ii == 1 && jj == n - 1) continue;
				if (!Geom2d.getIntersection(x[ii - 1], y[ii - 1], x[ii], y[ii], x[jj - 1], y[jj - 1], x[jj], y[jj])) continue;
				double ss = Geom2d.parameterS;
				double tt = Geom2d.parameterT;
				// 端点での接触は交差としない
				if ((ss == 0.0 || ss == 1.0) && (tt == 0.0 || tt == 1.0)) continue;
				double px = Geom2d.intersectionX, py = Geom2d.intersectionY;
				double pz = Geom3d.calcElevation(z[ii - 1], z[ii], ss);
				if (intersection != null) intersection.add(new Point3d(px, py, pz));
				Polyline3d a = new Polyline3d(jj - ii + 3);
				a.add(px, py, pz);
				for (int kk = ii; kk < jj; kk++) a.add(x[kk], y[kk], z[kk]);
				a.add(px, py, pz);
				Polyline3d b = new Polyline3d(n - (jj - ii) + 3);
				b.add(px, py, pz);
				for (int kk = jj; kk < n - 1; kk++) b.add(x[kk], y[kk], z[kk]);
				for (int kk = 0; kk < ii; kk++) b.add(x[kk], y[kk], z[kk]);
				b.add(px, py, pz);
				a.removeSamePoint(true);
				b.removeSamePoint(true);
				ArrayList<Polyline3d> pieces = new ArrayList<Polyline3d>(2);
				if (a.npoints >= 4) pieces.add(a);
				if (b.npoints >= 4) pieces.add(b);
				return pieces.toArray(new Polyline3d[pieces.size()]);
			}
		}
		return null;
	}

	/**
	 * 閉じた多角形（count 点）を、左（isLeft）または右へ distance だけずらした閉じた多角形。
	 * Ｚは元の点のＺ。点が足りなければ null。
	 */
	public static Polyline3d createOffsetPolyline(int count, double[] x, double[] y, double[] z, boolean isLeft, double distance) {
		Polyline3d source = new Polyline3d(count, x, y, z);
		source.removeSamePoint();
		if (source.npoints < 4) return null;
		Polyline2d offset = source.createPolyline2d().createOffsetPolyline(isLeft, distance, true);
		if (offset.npoints != source.npoints) return null;
		Polyline3d polyline3d = new Polyline3d(offset.npoints);
		for (int ii = 0; ii < offset.npoints; ii++) polyline3d.add(offset.xpoints[ii], offset.ypoints[ii], source.zpoints[ii]);
		return polyline3d;
	}
}
