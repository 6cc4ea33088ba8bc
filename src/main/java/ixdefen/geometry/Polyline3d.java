package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import ixdefen.util.ErrorLog;

//=======================================================================
//
//
//     ３次元のポリライン　（java.awt.Polygon と同じく npoints、xpoints.. を直接読める）
//
//     配列の長さは点数より長いことがある。getX() などは点数ちょうどの長さに
//     詰めた、このポリライン自身の配列を返す（書き換えるとポリラインが変わる）。
//     標高 -999 以下は未定義の標高。
//
//=======================================================================

public class Polyline3d
implements Cloneable, Comparable<Object> {

	/** 未定義の標高（これ以下） */
	static final double UNDEF_ELEVATION = -999.0;

	/** 並べ替えの種類：２次元の長さの長い順 */
	private static final int SORT_LONGER_2D = 0;
	/** 並べ替えの種類：２次元の有向面積の小さい順（負から） */
	private static final int SORT_NEGATIVE_AREA_2D = 1;
	/** compareTo の並べ替えの種類 */
	private static int sortType = SORT_LONGER_2D;

	/** 点数 */
	public int npoints;
	/** Ｘ */
	public double[] xpoints;
	/** Ｙ */
	public double[] ypoints;
	/** Ｚ */
	public double[] zpoints;

	/**
	 * 空のポリライン。
	 * @param capacity 最初に確保する点数
	 */
	public Polyline3d(int capacity) {
		if (capacity < 2) capacity = 2;
		npoints = 0;
		xpoints = new double[capacity];
		ypoints = new double[capacity];
		zpoints = new double[capacity];
	}

	/** 配列の先頭 count 点を写す（Ｚは 0） */
	public Polyline3d(int count, double[] x, double[] y) {
		this(count, x, y, new double[count]);
	}

	/** 配列の先頭 count 点を写す */
	public Polyline3d(int count, double[] x, double[] y, double[] z) {
		this(count);
		System.arraycopy(x, 0, xpoints, 0, count);
		System.arraycopy(y, 0, ypoints, 0, count);
		System.arraycopy(z, 0, zpoints, 0, count);
		npoints = count;
	}

	/**
	 * 点を結んだポリラインで、隣の点との水平距離が maxLength を超える線分には間の点を入れたもの
	 * （Ｚは補間）。
	 */
	public static Polyline3d createShortPolyline(int count, double[] x, double[] y, double[] z, double maxLength) {
		Polyline3d polyline3d = new Polyline3d(count);
		for (int ii = 0; ii < count; ii++) {
			if (ii > 0 && maxLength > 0.0) {
				double len = Math.hypot(x[ii] - x[ii - 1], y[ii] - y[ii - 1]);
				int division = (int) Math.ceil(len / maxLength);
				for (int kk = 1; kk < division; kk++) {
					double t = (double) kk / division;
					polyline3d.add(x[ii - 1] + (x[ii] - x[ii - 1]) * t, y[ii - 1] + (y[ii] - y[ii - 1]) * t, z[ii - 1] + (z[ii] - z[ii - 1]) * t);
				}
			}
			polyline3d.add(x[ii], y[ii], z[ii]);
		}
		return polyline3d;
	}

	/**
	 * 並べ替え（compareTo）の種類を設定する。
	 * @param type 0：２次元の長さの長い順、1：２次元の有向面積の小さい順
	 */
	public static void setSortType(int type) {
		if (type != SORT_LONGER_2D && type != SORT_NEGATIVE_AREA_2D) {
			ErrorLog.println("Polyline3d::setSortType type = " + type);
			return;
		}
		sortType = type;
	}

	@Override
	public int compareTo(Object object) {
		Polyline3d other = (Polyline3d) object;
		if (sortType == SORT_NEGATIVE_AREA_2D) {
			return Double.compare(getArea2D(), other.getArea2D());
		}
		return Double.compare(other.getLength2D(), getLength2D());
	}

	/** 配列ごと複製する */
	@Override
	public Object clone() {
		try {
			Polyline3d polyline3d = (Polyline3d) super.clone();
			polyline3d.xpoints = xpoints.clone();
			polyline3d.ypoints = ypoints.clone();
			polyline3d.zpoints = zpoints.clone();
			return polyline3d;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	//-----------------------------------------------------------------------
	// 点の読み書き
	//-----------------------------------------------------------------------

	/** 点数 */
	public int size() {
		return npoints;
	}

	/** 配列を点数ちょうどの長さに詰める */
	private void trim() {
		if (xpoints.length == npoints) return;
		xpoints = copyOf(xpoints, npoints);
		ypoints = copyOf(ypoints, npoints);
		zpoints = copyOf(zpoints, npoints);
	}

	private static double[] copyOf(double[] array, int length) {
		double[] neo = new double[length];
		System.arraycopy(array, 0, neo, 0, Math.min(length, array.length));
		return neo;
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

	/** Ｚの配列（点数ちょうどの長さ、このポリラインの配列そのもの） */
	public double[] getZ() {
		trim();
		return zpoints;
	}

	/** 点を加える */
	public void add(double x, double y, double z) {
		if (npoints >= xpoints.length) {
			int length = Math.max(4, xpoints.length * 2);
			xpoints = copyOf(xpoints, length);
			ypoints = copyOf(ypoints, length);
			zpoints = copyOf(zpoints, length);
		}
		xpoints[npoints] = x;
		ypoints[npoints] = y;
		zpoints[npoints] = z;
		npoints++;
	}

	/** 点（LASPoint なども）を加える */
	public void add(Point3d point3d) {
		add(point3d.x, point3d.y, point3d.z);
	}

	/** index 番目の点を point3d に入れる */
	public void get(int index, Point3d point3d) {
		point3d.x = xpoints[index];
		point3d.y = ypoints[index];
		point3d.z = zpoints[index];
	}

	/** 先頭点を point3d に入れる */
	public void getFirst(Point3d point3d) {
		get(0, point3d);
	}

	/** index 番目の点（新しい Point3d） */
	public Point3d createPoint3d(int index) {
		return new Point3d(xpoints[index], ypoints[index], zpoints[index]);
	}

	/** 先頭点（新しい Point3d）。点がなければ null */
	public Point3d getFirstPoint() {
		if (npoints == 0) return null;
		return createPoint3d(0);
	}

	/** 末尾点（新しい Point3d）。点がなければ null */
	public Point3d getLastPoint() {
		if (npoints == 0) return null;
		return createPoint3d(npoints - 1);
	}

	public double getFirstX() {
		return xpoints[0];
	}

	public double getFirstY() {
		return ypoints[0];
	}

	public double getFirstZ() {
		return zpoints[0];
	}

	public double getLastZ() {
		return zpoints[npoints - 1];
	}

	public void setXY(int index, double x, double y) {
		xpoints[index] = x;
		ypoints[index] = y;
	}

	public void setXYZ(int index, double x, double y, double z) {
		xpoints[index] = x;
		ypoints[index] = y;
		zpoints[index] = z;
	}

	public void setXYZ(int index, Point3d point3d) {
		setXYZ(index, point3d.x, point3d.y, point3d.z);
	}

	/** すべての点のＹを value にする */
	public void setY(double value) {
		for (int ii = 0; ii < npoints; ii++) ypoints[ii] = value;
	}

	/** すべての点のＺに dz を足す */
	public void shiftZ(double dz) {
		for (int ii = 0; ii < npoints; ii++) zpoints[ii] += dz;
	}

	/** すべての点のＺを value にする */
	public void setZ(double value) {
		for (int ii = 0; ii < npoints; ii++) zpoints[ii] = value;
	}

	/** 点の順番を逆にする */
	public void reverse() {
		for (int ii = 0, jj = npoints - 1; ii < jj; ii++, jj--) {
			double tx = xpoints[ii]; xpoints[ii] = xpoints[jj]; xpoints[jj] = tx;
			double ty = ypoints[ii]; ypoints[ii] = ypoints[jj]; ypoints[jj] = ty;
			double tz = zpoints[ii]; zpoints[ii] = zpoints[jj]; zpoints[jj] = tz;
		}
	}

	//-----------------------------------------------------------------------
	// 閉合・同一
	//-----------------------------------------------------------------------

	/** 先頭と末尾のＸＹＺが同じ（地図座標の単位）で３点以上か */
	public boolean isClosed() {
		return isClosed3D();
	}

	/** 先頭と末尾のＸＹが同じ（地図座標の単位）で３点以上か */
	public boolean isClosed2D() {
		if (npoints < 3) return false;
		return Geom2d.isSame(xpoints[0], ypoints[0], xpoints[npoints - 1], ypoints[npoints - 1]);
	}

	/** 先頭と末尾のＸＹＺが同じ（地図座標の単位）で３点以上か */
	public boolean isClosed3D() {
		if (npoints < 3) return false;
		return Geom3d.isSame(xpoints[0], ypoints[0], zpoints[0], xpoints[npoints - 1], ypoints[npoints - 1], zpoints[npoints - 1]);
	}

	/** 先頭と末尾のＸＹＺが完全に等しく、４点以上（三角形以上の面）か */
	public boolean isClosedStrict() {
		if (npoints < 4) return false;
		return xpoints[0] == xpoints[npoints - 1] && ypoints[0] == ypoints[npoints - 1] && zpoints[0] == zpoints[npoints - 1];
	}

	/** すべての点のＺが同じ（地図座標の単位）か */
	public boolean isSameZ() {
		for (int ii = 1; ii < npoints; ii++) {
			if (!Geom3d.isSameZ(zpoints[0], zpoints[ii])) return false;
		}
		return true;
	}

	/** すべての点が同じＸＹＺ（地図座標の単位）か */
	public boolean isSameXYZ() {
		for (int ii = 1; ii < npoints; ii++) {
			if (!Geom3d.isSame(xpoints[0], ypoints[0], zpoints[0], xpoints[ii], ypoints[ii], zpoints[ii])) return false;
		}
		return true;
	}

	/** すべての点の標高が未定義（-999 以下）か。点がなければ true */
	public boolean isUndefElevation() {
		for (int ii = 0; ii < npoints; ii++) {
			if (zpoints[ii] > UNDEF_ELEVATION) return false;
		}
		return true;
	}

	/**
	 * (x,y) と同じ（地図座標の単位）点の番号。なければ -1。
	 * @param fromFirst true なら先頭から、false なら末尾から探す
	 */
	public int hasSamePoint(double x, double y, boolean fromFirst) {
		if (fromFirst) {
			for (int ii = 0; ii < npoints; ii++) {
				if (Geom2d.isSame(xpoints[ii], ypoints[ii], x, y)) return ii;
			}
		} else {
			for (int ii = npoints - 1; ii >= 0; ii--) {
				if (Geom2d.isSame(xpoints[ii], ypoints[ii], x, y)) return ii;
			}
		}
		return -1;
	}

	/** (x0,y0)→(x1,y1) と同じ向きの同じ線分（ＸＹ、地図座標の単位）があるか */
	public boolean hasSameSegment(double x0, double y0, double x1, double y1) {
		for (int ii = 1; ii < npoints; ii++) {
			if (Geom2d.isSame(xpoints[ii - 1], ypoints[ii - 1], x0, y0) && Geom2d.isSame(xpoints[ii], ypoints[ii], x1, y1)) return true;
		}
		return false;
	}

	/** (x0,y0)-(x1,y1) と同じ線分（向きは問わない）があるか */
	public boolean hasSameSegmentForwardReverse(double x0, double y0, double x1, double y1) {
		return hasSameSegment(x0, y0, x1, y1) || hasSameSegment(x1, y1, x0, y0);
	}

	/**
	 * 折れ線 (count, x, y) の線分と同じ線分（ＸＹ、地図座標の単位）があるか
	 * @param isPart true なら折れ線のどれか1つの線分、false ならすべての線分が同じとき true
	 * @param isForwardReverse true なら向きは問わない
	 */
	public boolean hasSameSegment(int count, double[] x, double[] y, boolean isPart, boolean isForwardReverse) {
		if (count < 2) return false;
		for (int ii = 1; ii < count; ii++) {
			boolean isSame = isForwardReverse
				? hasSameSegmentForwardReverse(x[ii - 1], y[ii - 1], x[ii], y[ii])
				: hasSameSegment(x[ii - 1], y[ii - 1], x[ii], y[ii]);
			if (isSame && isPart) return true;
			if (!isSame && !isPart) return false;
		}
		return !isPart;
	}

	/**
	 * 線分 (x0,y0)-(x1,y1) がこのポリライン上にあるか（両端と中点がポリラインの線上）。
	 * @param useMapPlace true なら地図座標の単位の半分、false なら 1.0e-9 以内を線上とする
	 */
	public boolean isOnPolyline(double x0, double y0, double x1, double y1, boolean useMapPlace) {
		double tol = useMapPlace ? Geom2d.getMapPlaceXY() * 0.5 : 1.0e-9;
		return isOn(x0, y0, tol) && isOn(x1, y1, tol) && isOn((x0 + x1) / 2.0, (y0 + y1) / 2.0, tol);
	}

	private boolean isOn(double x, double y, double tol) {
		if (npoints == 1) return Math.hypot(x - xpoints[0], y - ypoints[0]) <= tol;
		for (int ii = 1; ii < npoints; ii++) {
			if (Geom2d.isOnSegment(x, y, xpoints[ii - 1], ypoints[ii - 1], xpoints[ii], ypoints[ii], tol)) return true;
		}
		return false;
	}

	/**
	 * 閉じた多角形として、隣り合わない辺どうしの交差（接触を含む）を調べる。
	 * 交点（ＸＹ、Ｚは 0）を list に加える。
	 * @return 自己交差があれば true
	 */
	public boolean hasSelfIntersectionPolygon(ArrayList<Point3d> list) {
		int nn = npoints;
		if (nn >= 2 && xpoints[0] == xpoints[nn - 1] && ypoints[0] == ypoints[nn - 1]) nn--;
		if (nn < 4) return false;
		boolean found = false;
		for (int ii = 0; ii < nn; ii++) {
			int i1 = (ii + 1) % nn;
			for (int jj = ii + 1; jj < nn; jj++) {
				int j1 = (jj + 1) % nn;
				if (jj == i1 || j1 == ii) continue;	// 隣の辺
				if (!Geom2d.isSegmentIntersect(xpoints[ii], ypoints[ii], xpoints[i1], ypoints[i1],
						xpoints[jj], ypoints[jj], xpoints[j1], ypoints[j1])) continue;
				found = true;
				if (list == null) continue;
				if (Geom2d.getIntersection(xpoints[ii], ypoints[ii], xpoints[i1], ypoints[i1],
						xpoints[jj], ypoints[jj], xpoints[j1], ypoints[j1])) {
					list.add(new Point3d(Geom2d.intersectionX, Geom2d.intersectionY, 0.0));
				} else {
					// 重なっている（平行）ときは重なりの端点
					list.add(new Point3d(xpoints[jj], ypoints[jj], 0.0));
				}
			}
		}
		return found;
	}

	/**
	 * 線分 (x0,y0)-(x1,y1) とこのポリラインの交点のうち (x0,y0) に最も近いもの。
	 * Ｘ・Ｙは交点、Ｚはポリライン上で補間した高さ、Ｗは線分上のパラメータ（0～1）。なければ null。
	 */
	public Point4d getIntersectionNear(double x0, double y0, double x1, double y1) {
		Point4d best = null;
		for (int ii = 1; ii < npoints; ii++) {
			if (!Geom2d.getIntersection(x0, y0, x1, y1, xpoints[ii - 1], ypoints[ii - 1], xpoints[ii], ypoints[ii])) continue;
			if (best != null && Geom2d.parameterS >= best.w) continue;
			double z = Geom3d.calcElevation(zpoints[ii - 1], zpoints[ii], Geom2d.parameterT);
			best = new Point4d(Geom2d.intersectionX, Geom2d.intersectionY, z, Geom2d.parameterS);
		}
		return best;
	}

	//-----------------------------------------------------------------------
	// 計量
	//-----------------------------------------------------------------------

	/** ２次元の有向面積（左回りが正） */
	public double getArea2D() {
		return Geom2d.getArea(npoints, xpoints, ypoints);
	}

	/** ２次元の長さ */
	public double getLength2D() {
		double sum = 0.0;
		for (int ii = 1; ii < npoints; ii++) {
			sum += Math.hypot(xpoints[ii] - xpoints[ii - 1], ypoints[ii] - ypoints[ii - 1]);
		}
		return sum;
	}

	/** ３次元の長さ */
	public double getLength3D() {
		double sum = 0.0;
		for (int ii = 1; ii < npoints; ii++) {
			double dx = xpoints[ii] - xpoints[ii - 1];
			double dy = ypoints[ii] - ypoints[ii - 1];
			double dz = zpoints[ii] - zpoints[ii - 1];
			sum += Math.sqrt(dx * dx + dy * dy + dz * dz);
		}
		return sum;
	}

	/** 定義された標高（-999 より上）の平均。なければ -999 */
	public double getAverageElevation() {
		double sum = 0.0;
		int count = 0;
		for (int ii = 0; ii < npoints; ii++) {
			if (zpoints[ii] <= UNDEF_ELEVATION) continue;
			sum += zpoints[ii];
			count++;
		}
		if (count == 0) return UNDEF_ELEVATION;
		return sum / count;
	}

	/**
	 * 先頭から２次元の距離 distance の位置の点（Ｚは直線補間）。
	 * 距離が負、または全長を超えるときは null。
	 */
	public Point3d getPointDistance2D(double distance) {
		if (npoints < 1 || distance < 0.0) return null;
		double sum = 0.0;
		for (int ii = 1; ii < npoints; ii++) {
			double len = Math.hypot(xpoints[ii] - xpoints[ii - 1], ypoints[ii] - ypoints[ii - 1]);
			if (distance <= sum + len) {
				double ss = (len == 0.0) ? 0.0 : (distance - sum) / len;
				return new Point3d(xpoints[ii - 1] + (xpoints[ii] - xpoints[ii - 1]) * ss,
						ypoints[ii - 1] + (ypoints[ii] - ypoints[ii - 1]) * ss,
						zpoints[ii - 1] + (zpoints[ii] - zpoints[ii - 1]) * ss);
			}
			sum += len;
		}
		if (npoints == 1 && distance == 0.0) return createPoint3d(0);
		return null;
	}

	//-----------------------------------------------------------------------
	// 生成
	//-----------------------------------------------------------------------

	/** ＸＹだけの２次元ポリライン */
	public Polyline2d createPolyline2d() {
		return new Polyline2d(npoints, xpoints, ypoints);
	}

	/** 外接矩形 */
	public Rect2d createRect2d() {
		Rect2d rect2d = new Rect2d();
		rect2d.expand(npoints, xpoints, ypoints);
		return rect2d;
	}

	/**
	 * 先頭から、高さが初めて elevation に届く所までで切り取ったポリライン（届く点は補間）。
	 * 届かなければ null。
	 */
	public Polyline3d createPolyline3dAtElevation(double elevation) {
		if (npoints < 1) return null;
		Polyline3d polyline3d = new Polyline3d(npoints);
		polyline3d.add(xpoints[0], ypoints[0], zpoints[0]);
		if (zpoints[0] == elevation) return null;
		boolean rising = zpoints[0] < elevation;
		for (int ii = 1; ii < npoints; ii++) {
			double z0 = zpoints[ii - 1], z1 = zpoints[ii];
			boolean reached = rising ? (z1 >= elevation) : (z1 <= elevation);
			if (!reached) {
				polyline3d.add(xpoints[ii], ypoints[ii], z1);
				continue;
			}
			double t = (z1 == z0) ? 1.0 : (elevation - z0) / (z1 - z0);
			polyline3d.add(xpoints[ii - 1] + (xpoints[ii] - xpoints[ii - 1]) * t,
					ypoints[ii - 1] + (ypoints[ii] - ypoints[ii - 1]) * t, elevation);
			polyline3d.removeSamePoint(true);
			return polyline3d;
		}
		return null;
	}

	/**
	 * createPolyline3dAtElevation(double) と同じで、届く点のＸＹを小数 decimalPlace 桁に丸める。
	 */
	public Polyline3d createPolyline3dAtElevation(double elevation, int decimalPlace) {
		Polyline3d polyline3d = createPolyline3dAtElevation(elevation);
		if (polyline3d == null) return null;
		double place = Math.pow(10.0, -decimalPlace);
		int last = polyline3d.npoints - 1;
		polyline3d.xpoints[last] = Geom2d.roundMapPlace(polyline3d.xpoints[last], place);
		polyline3d.ypoints[last] = Geom2d.roundMapPlace(polyline3d.ypoints[last], place);
		return polyline3d;
	}

	/** 最も低い点（同じ高さなら先のもの）。点がなければ null */
	public Point3d createPoint3dLowest() {
		if (npoints == 0) return null;
		int index = 0;
		for (int ii = 1; ii < npoints; ii++) {
			if (zpoints[ii] < zpoints[index]) index = ii;
		}
		return createPoint3d(index);
	}

	/** 最も南（Ｙが最小）の点、同じなら最も西の点。点がなければ null */
	public Point3d createPoint3dSouthWest() {
		if (npoints == 0) return null;
		int index = 0;
		for (int ii = 1; ii < npoints; ii++) {
			if (ypoints[ii] < ypoints[index] || (ypoints[ii] == ypoints[index] && xpoints[ii] < xpoints[index])) index = ii;
		}
		return createPoint3d(index);
	}

	/** 最も南（Ｙが最小）の点、同じなら最も西の点。点がなければ null */
	public Point3d getPoint3dSouthWest() {
		return createPoint3dSouthWest();
	}

	/**
	 * 表示用の参照点。
	 * @param isInside true で閉じた多角形なら、内側の点。それ以外は２次元の長さの中間の点
	 */
	public Point3d getReferPoint(boolean isInside) {
		if (npoints == 0) return null;
		if (isInside && isClosed2D() && getArea2D() != 0.0) {
			Point3d inside = createInsidePoint();
			if (inside != null) return inside;
		}
		Point3d point3d = getPointDistance2D(getLength2D() / 2.0);
		if (point3d == null) point3d = createPoint3d(0);
		return point3d;
	}

	/**
	 * 閉じた多角形の内側の点。重心が内側ならそれ、そうでなければ重心を通る水平線と辺の
	 * 交点のうち、最も長い内側区間の中点。Ｚは先頭点のＺ。
	 */
	private Point3d createInsidePoint() {
		double area = getArea2D();
		double cx = 0.0, cy = 0.0;
		for (int ii = 0; ii < npoints - 1; ii++) {
			double cross = xpoints[ii] * ypoints[ii + 1] - xpoints[ii + 1] * ypoints[ii];
			cx += (xpoints[ii] + xpoints[ii + 1]) * cross;
			cy += (ypoints[ii] + ypoints[ii + 1]) * cross;
		}
		cx /= 6.0 * area;
		cy /= 6.0 * area;
		if (Geom2d.getInsideOnOutside(cx, cy, npoints, xpoints, ypoints, 0.0) > 0) {
			return new Point3d(cx, cy, zpoints[0]);
		}
		ArrayList<Double> crossX = new ArrayList<Double>();
		for (int ii = 0; ii < npoints - 1; ii++) {
			double y0 = ypoints[ii], y1 = ypoints[ii + 1];
			if ((y0 > cy) != (y1 > cy)) {
				crossX.add(xpoints[ii] + (xpoints[ii + 1] - xpoints[ii]) * (cy - y0) / (y1 - y0));
			}
		}
		java.util.Collections.sort(crossX);
		double best = -1.0;
		Point3d result = null;
		for (int ii = 0; ii + 1 < crossX.size(); ii += 2) {
			double width = crossX.get(ii + 1) - crossX.get(ii);
			if (width > best) {
				best = width;
				result = new Point3d((crossX.get(ii) + crossX.get(ii + 1)) / 2.0, cy, zpoints[0]);
			}
		}
		return result;
	}

	/**
	 * index0 番目から index1 番目までの点のポリライン。index1 &lt; index0 のとき、閉じていれば
	 * 末尾から先頭へ回り込み、閉じていなければ逆向きにたどる。番号が範囲外なら null。
	 */
	public Polyline3d getPart(int index0, int index1) {
		if (index0 < 0 || index1 < 0 || index0 >= npoints || index1 >= npoints) return null;
		Polyline3d polyline3d = new Polyline3d(npoints);
		if (index0 <= index1) {
			for (int ii = index0; ii <= index1; ii++) polyline3d.add(xpoints[ii], ypoints[ii], zpoints[ii]);
		} else if (isClosed2D()) {
			for (int ii = index0; ii < npoints; ii++) polyline3d.add(xpoints[ii], ypoints[ii], zpoints[ii]);
			for (int ii = 1; ii <= index1; ii++) polyline3d.add(xpoints[ii], ypoints[ii], zpoints[ii]);
		} else {
			for (int ii = index0; ii >= index1; ii--) polyline3d.add(xpoints[ii], ypoints[ii], zpoints[ii]);
		}
		return polyline3d;
	}

	//-----------------------------------------------------------------------
	// 整理
	//-----------------------------------------------------------------------

	/** 連続する同じＸＹ（地図座標の単位）の点を除く */
	public void removeSamePoint() {
		removeSamePoint(false);
	}

	/**
	 * 連続する同じ点を除く。
	 * @param is3D true ならＸＹＺが同じ点、false ならＸＹが同じ点を除く
	 */
	public void removeSamePoint(boolean is3D) {
		if (is3D) {
			npoints = Geom3d.removeSamePoint(npoints, xpoints, ypoints, zpoints);
			return;
		}
		if (npoints < 2) return;
		int nn = 1;
		for (int ii = 1; ii < npoints; ii++) {
			if (Geom2d.isSame(xpoints[nn - 1], ypoints[nn - 1], xpoints[ii], ypoints[ii])) continue;
			xpoints[nn] = xpoints[ii];
			ypoints[nn] = ypoints[ii];
			zpoints[nn] = zpoints[ii];
			nn++;
		}
		npoints = nn;
	}

	/** index 番目の点を除く */
	private void remove(int index) {
		System.arraycopy(xpoints, index + 1, xpoints, index, npoints - index - 1);
		System.arraycopy(ypoints, index + 1, ypoints, index, npoints - index - 1);
		System.arraycopy(zpoints, index + 1, zpoints, index, npoints - index - 1);
		npoints--;
	}

	/**
	 * 折り返して重なる線分（前後の線分が一直線上で逆向き）の折り返し点を除く。
	 * 例 (0,0)(10,0)(5,0) は (0,0)(5,0) になる。
	 */
	public void removeOverlapSegment() {
		double tol = Geom2d.getMapPlaceXY() * 0.5;
		boolean removed = true;
		while (removed) {
			removed = false;
			for (int ii = 1; ii < npoints - 1; ii++) {
				double ax = xpoints[ii - 1] - xpoints[ii];
				double ay = ypoints[ii - 1] - ypoints[ii];
				double bx = xpoints[ii + 1] - xpoints[ii];
				double by = ypoints[ii + 1] - ypoints[ii];
				double la = Math.hypot(ax, ay);
				double lb = Math.hypot(bx, by);
				if (la == 0.0 || lb == 0.0) continue;
				double dot = ax * bx + ay * by;
				if (dot <= 0.0) continue;	// 逆向きでない
				double dist = Math.abs(ax * by - ay * bx) / Math.max(la, lb);
				if (dist >= tol) continue;	// 一直線上でない
				remove(ii);
				removed = true;
				break;
			}
		}
	}

	/**
	 * 同じ点（ＸＹ、地図座標の単位）に戻ってくる輪（自己ループ）を除く。
	 * @param fromIndex この番号以降の点から探す
	 * @param keepClosed true なら先頭と末尾が同じこと（閉じた多角形）はループとしない
	 */
	public void removeSelfLoop(int fromIndex, boolean keepClosed) {
		if (fromIndex < 0) fromIndex = 0;
		for (int ii = fromIndex; ii < npoints; ii++) {
			for (int jj = npoints - 1; jj > ii; jj--) {
				if (keepClosed && ii == 0 && jj == npoints - 1) continue;
				if (!Geom2d.isSame(xpoints[ii], ypoints[ii], xpoints[jj], ypoints[jj])) continue;
				// ii+1 .. jj を除く
				int cut = jj - ii;
				System.arraycopy(xpoints, jj + 1, xpoints, ii + 1, npoints - jj - 1);
				System.arraycopy(ypoints, jj + 1, ypoints, ii + 1, npoints - jj - 1);
				System.arraycopy(zpoints, jj + 1, zpoints, ii + 1, npoints - jj - 1);
				npoints -= cut;
				break;
			}
		}
	}

	/** 地図座標の単位（Geom2d.setMapTolerance）で丸める */
	public void roundMapPlace() {
		for (int ii = 0; ii < npoints; ii++) {
			xpoints[ii] = Geom2d.roundMapPlace(xpoints[ii]);
			ypoints[ii] = Geom2d.roundMapPlace(ypoints[ii]);
			zpoints[ii] = Geom3d.roundMapPlace(zpoints[ii]);
		}
	}

	/** 指定した単位で丸める */
	public void roundMapPlace(double placeXY, double placeZ) {
		for (int ii = 0; ii < npoints; ii++) {
			xpoints[ii] = Geom2d.roundMapPlace(xpoints[ii], placeXY);
			ypoints[ii] = Geom2d.roundMapPlace(ypoints[ii], placeXY);
			zpoints[ii] = Geom2d.roundMapPlace(zpoints[ii], placeZ);
		}
	}

	/**
	 * ２次元で間引く（ダグラス・ポイカー法）。線から distance 以内の中間点を除く。両端は残す。
	 */
	public void approximate2D(double distance) {
		if (npoints < 3) return;
		boolean[] keep = new boolean[npoints];
		keep[0] = true;
		keep[npoints - 1] = true;
		int[] stack = new int[npoints * 2];
		int sp = 0;
		stack[sp++] = 0;
		stack[sp++] = npoints - 1;
		while (sp > 0) {
			int last = stack[--sp];
			int first = stack[--sp];
			double maxDist = -1.0;
			int index = -1;
			for (int ii = first + 1; ii < last; ii++) {
				double dd = Geom2d.getDistanceSegment(xpoints[ii], ypoints[ii], xpoints[first], ypoints[first], xpoints[last], ypoints[last]);
				if (dd > maxDist) {
					maxDist = dd;
					index = ii;
				}
			}
			if (index >= 0 && maxDist > distance) {
				keep[index] = true;
				stack[sp++] = first;
				stack[sp++] = index;
				stack[sp++] = index;
				stack[sp++] = last;
			}
		}
		int nn = 0;
		for (int ii = 0; ii < npoints; ii++) {
			if (!keep[ii]) continue;
			xpoints[nn] = xpoints[ii];
			ypoints[nn] = ypoints[ii];
			zpoints[nn] = zpoints[ii];
			nn++;
		}
		npoints = nn;
	}

	/** 最後の線分を、その向きに（２次元の長さで）length だけ延ばす。Ｚは同じ勾配で延ばす */
	public void extendLast(double length) {
		if (npoints < 2) return;
		int ii = npoints - 1;
		double dx = xpoints[ii] - xpoints[ii - 1];
		double dy = ypoints[ii] - ypoints[ii - 1];
		double len = Math.hypot(dx, dy);
		if (len == 0.0) return;
		double ratio = length / len;
		xpoints[ii] += dx * ratio;
		ypoints[ii] += dy * ratio;
		zpoints[ii] += (zpoints[ii] - zpoints[ii - 1]) * ratio;
	}

	//-----------------------------------------------------------------------
	// 変換
	//-----------------------------------------------------------------------

	/** 移動する */
	public void translate(double dx, double dy, double dz) {
		for (int ii = 0; ii < npoints; ii++) {
			xpoints[ii] += dx;
			ypoints[ii] += dy;
			zpoints[ii] += dz;
		}
	}

	/** 原点を通るＹ軸の回りに回転する（ラジアン） */
	public void rotateRadianY(double radian) {
		double cos = Math.cos(radian);
		double sin = Math.sin(radian);
		for (int ii = 0; ii < npoints; ii++) {
			double x = xpoints[ii];
			double z = zpoints[ii];
			xpoints[ii] = cos * x + sin * z;
			zpoints[ii] = -sin * x + cos * z;
		}
	}

	/** 原点を通るＺ軸の回りに回転する（ラジアン） */
	public void rotateRadianZ(double radian) {
		double cos = Math.cos(radian);
		double sin = Math.sin(radian);
		for (int ii = 0; ii < npoints; ii++) {
			double x = xpoints[ii];
			double y = ypoints[ii];
			xpoints[ii] = cos * x - sin * y;
			ypoints[ii] = sin * x + cos * y;
		}
	}

	/**
	 * 平面直角座標から経緯度（Ｘ＝経度、Ｙ＝緯度、度）に変換する。
	 * 変換できない点があれば何も変えず false。
	 */
	public boolean transformToBL(int zone) {
		double[] lx = new double[npoints];
		double[] by = new double[npoints];
		for (int ii = 0; ii < npoints; ii++) {
			if (!BL2XY.calcBL(xpoints[ii], ypoints[ii], zone)) {
				ErrorLog.println("Polyline3d::transformToBL fail zone = " + zone);
				return false;
			}
			lx[ii] = Math.toDegrees(BL2XY.radianL);
			by[ii] = Math.toDegrees(BL2XY.radianB);
		}
		System.arraycopy(lx, 0, xpoints, 0, npoints);
		System.arraycopy(by, 0, ypoints, 0, npoints);
		return true;
	}
}
