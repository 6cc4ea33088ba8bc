package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

//=======================================================================
//
//
//     多角形（外周と内周＝穴）
//
//     外周・内周は閉じたポリライン（先頭点＝末尾点）で持つ。
//     水平な多角形では外周を左回り（有向面積が正）、内周を右回りにそろえる。
//     垂直多角形（isVertical）は立体の面などで、与えられた向きのまま持ち、
//     面積・三角形分割はその面の中で行う。
//     穴の中の多角形（島）は PolygonInside が持つ（入れ子）。
//
//=======================================================================

public class PolygonOutside
implements Cloneable {

	/** 外周 */
	private Polyline3d outside;
	/** 内周 */
	private ArrayList<PolygonInside> insideList = new ArrayList<PolygonInside>();
	/** 垂直多角形（向きをそろえず、面の中で扱う）か */
	private final boolean isVertical;
	/** 一時的に持たせるオブジェクト */
	private Object temporary = null;

	/** 水平な多角形。外周は閉じていなければ閉じる */
	public PolygonOutside(Polyline3d polyline3d) {
		this(polyline3d.npoints, polyline3d.xpoints, polyline3d.ypoints, polyline3d.zpoints, false);
	}

	/** 矩形の多角形（Ｚ＝0） */
	public PolygonOutside(Rect2d rect2d) {
		this(rect2d.createPolyline3d());
	}

	/**
	 * 水平な多角形。
	 * @param z null ならＺはすべて 0
	 */
	public PolygonOutside(int count, double[] x, double[] y, double[] z) {
		this(count, x, y, z, false);
	}

	/**
	 * 多角形。
	 * @param z null ならＺはすべて 0
	 * @param isVertical true なら垂直多角形（向きをそろえない）
	 */
	public PolygonOutside(int count, double[] x, double[] y, double[] z, boolean isVertical) {
		this.isVertical = isVertical;
		this.outside = createRing(count, x, y, z);
		if (!isVertical && outside.getArea2D() < 0.0) outside.reverse();
	}

	/** 閉じたポリラインを作る */
	private static Polyline3d createRing(int count, double[] x, double[] y, double[] z) {
		Polyline3d ring = new Polyline3d(count + 1);
		for (int ii = 0; ii < count; ii++) ring.add(x[ii], y[ii], (z == null) ? 0.0 : z[ii]);
		if (count > 0 && (x[0] != x[count - 1] || y[0] != y[count - 1] || (z != null && z[0] != z[count - 1]))) {
			ring.add(x[0], y[0], (z == null) ? 0.0 : z[0]);
		}
		return ring;
	}

	/** 外周・内周・島を複製する（一時的なオブジェクトは共有） */
	@Override
	public Object clone() {
		try {
			PolygonOutside polygon = (PolygonOutside) super.clone();
			polygon.outside = (Polyline3d) outside.clone();
			polygon.insideList = new ArrayList<PolygonInside>(insideList.size());
			for (PolygonInside inside : insideList) polygon.insideList.add((PolygonInside) inside.clone());
			return polygon;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	//-----------------------------------------------------------------------
	// 属性・構造
	//-----------------------------------------------------------------------

	public Object getTemporary() {
		return temporary;
	}

	public void setTemporary(Object temporary) {
		this.temporary = temporary;
	}

	/** 内周を加える（水平な多角形では右回りにそろえる） */
	public PolygonInside addInside(Polyline3d polyline3d) {
		return addInside(polyline3d.npoints, polyline3d.xpoints, polyline3d.ypoints, polyline3d.zpoints, isVertical);
	}

	/**
	 * 内周を加える。
	 * @param isVerticalRing true なら向きをそろえない
	 */
	public PolygonInside addInside(int count, double[] x, double[] y, double[] z, boolean isVerticalRing) {
		Polyline3d ring = createRing(count, x, y, z);
		if (!isVerticalRing && ring.getArea2D() > 0.0) ring.reverse();
		PolygonInside inside = new PolygonInside(ring);
		insideList.add(inside);
		return inside;
	}

	/** 内周の数 */
	public int getInsideSize() {
		return insideList.size();
	}

	/** 内周があるか */
	public boolean hasInside() {
		return !insideList.isEmpty();
	}

	/** 内周の中に多角形（島）があるか */
	public boolean hasInsideOutside() {
		for (PolygonInside inside : insideList) {
			if (!inside.outsideList.isEmpty()) return true;
		}
		return false;
	}

	/** 内周。なければ null */
	public PolygonInside[] getPolygonInside() {
		if (insideList.isEmpty()) return null;
		return insideList.toArray(new PolygonInside[insideList.size()]);
	}

	/** この多角形と、入れ子のすべての島を list に加える */
	public void referPolygonOutsideAll(ArrayList list) {
		list.add(this);
		for (PolygonInside inside : insideList) {
			for (PolygonOutside island : inside.outsideList) island.referPolygonOutsideAll(list);
		}
	}

	/** 内周の中の島を除く（外周と内周だけにする） */
	public void deleteOutside() {
		for (PolygonInside inside : insideList) inside.outsideList.clear();
	}

	/** ２次元の面積の絶対値が areaMin 未満の内周を除く */
	public void removeAreaSmall0(double areaMin) {
		for (int ii = insideList.size() - 1; ii >= 0; ii--) {
			if (Math.abs(insideList.get(ii).ring.getArea2D()) < areaMin) insideList.remove(ii);
		}
	}

	//-----------------------------------------------------------------------
	// 外周の点
	//-----------------------------------------------------------------------

	/** 外周の点数（閉じた末尾点を含む） */
	public int size() {
		return outside.size();
	}

	public double[] getX() {
		return outside.getX();
	}

	public double[] getY() {
		return outside.getY();
	}

	public double[] getZ() {
		return outside.getZ();
	}

	/** 外周の先頭点 */
	public Point3d getFirstPoint() {
		return outside.getFirstPoint();
	}

	/** 外周のすべての点の標高が未定義（-999 以下）か */
	public boolean isUndefElevation() {
		return outside.isUndefElevation();
	}

	/** 外周（複製） */
	public Polyline3d createPolyline3d() {
		return (Polyline3d) outside.clone();
	}

	/** index 番目の内周（複製） */
	public Polyline3d createInsidePolyline3d(int index) {
		return (Polyline3d) insideList.get(index).ring.clone();
	}

	/** 外周、続けて内周（複製） */
	public Polyline3d[] getPolyline3dAll() {
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>(insideList.size() + 1);
		list.add((Polyline3d) outside.clone());
		for (PolygonInside inside : insideList) list.add((Polyline3d) inside.ring.clone());
		return list.toArray(new Polyline3d[list.size()]);
	}

	/** 外周、続けて内周（複製）を list に加える */
	public void getPolyline3dAll(ArrayList list) {
		Polyline3d[] polyline3d = getPolyline3dAll();
		for (int ii = 0; ii < polyline3d.length; ii++) list.add(polyline3d[ii]);
	}

	/** 外周、続けて内周（複製）。垂直多角形でも元の座標のまま */
	public Polyline3d[] getPolyline3dAllWithoutRotate() {
		return getPolyline3dAll();
	}

	/** 外周・内周・島の頂点の総数 */
	public int getVertexAll() {
		int count = outside.size();
		for (PolygonInside inside : insideList) {
			count += inside.ring.size();
			for (PolygonOutside island : inside.outsideList) count += island.getVertexAll();
		}
		return count;
	}

	//-----------------------------------------------------------------------
	// 範囲・面積
	//-----------------------------------------------------------------------

	/** 外周の外接矩形 */
	public Rect2d getRect2d() {
		return outside.createRect2d();
	}

	/** 外周の外接矩形 */
	public Rect2d getBoundary() {
		return getRect2d();
	}

	/** 外周の外接直方体 */
	public Rect3d getRect3d() {
		Rect3d rect3d = new Rect3d();
		rect3d.expand(outside);
		return rect3d;
	}

	/** 外周を含むように rect3d を広げる */
	public void getRect3d(Rect3d rect3d) {
		rect3d.expand(outside);
	}

	/** ２次元の有向面積（外周＋内周、島は含まない）。水平な多角形では正 */
	public double getArea2D() {
		double area = outside.getArea2D();
		for (PolygonInside inside : insideList) area += inside.ring.getArea2D();
		return area;
	}

	/** 面の中での面積（外周から内周を引く）。水平な多角形では２次元の面積 */
	public double getArea() {
		double[] normal = getNormal(outside);
		double len = isVertical ? Math.sqrt(normal[0] * normal[0] + normal[1] * normal[1] + normal[2] * normal[2]) : Math.abs(normal[2]);
		if (len == 0.0) return 0.0;
		double area = len / 2.0;
		for (PolygonInside inside : insideList) {
			double[] n1 = getNormal(inside.ring);
			area -= (isVertical ? Math.sqrt(n1[0] * n1[0] + n1[1] * n1[1] + n1[2] * n1[2]) : Math.abs(n1[2])) / 2.0;
		}
		return area;
	}

	/** ニューエルの方法による法線（長さは面積の２倍） */
	private static double[] getNormal(Polyline3d ring) {
		double nx = 0.0, ny = 0.0, nz = 0.0;
		double[] x = ring.xpoints, y = ring.ypoints, z = ring.zpoints;
		for (int ii = 0; ii < ring.npoints - 1; ii++) {
			nx += (y[ii] - y[ii + 1]) * (z[ii] + z[ii + 1]);
			ny += (z[ii] - z[ii + 1]) * (x[ii] + x[ii + 1]);
			nz += (x[ii] - x[ii + 1]) * (y[ii] + y[ii + 1]);
		}
		return new double[] { nx, ny, nz };
	}

	//-----------------------------------------------------------------------
	// 内外判定
	//-----------------------------------------------------------------------

	/**
	 * 点の内外（ＸＹ）。外周の内側で穴の外、または穴の中の島の内側なら内側。
	 * @return 1:内側、0:外周・内周の線上（tol 以内）、-1:外側
	 */
	int getInsideOnOutside(double x, double y, double tol) {
		int result = Geom2d.getInsideOnOutside(x, y, outside.npoints, outside.xpoints, outside.ypoints, tol);
		if (result <= 0) return result;
		for (PolygonInside inside : insideList) {
			int hole = Geom2d.getInsideOnOutside(x, y, inside.ring.npoints, inside.ring.xpoints, inside.ring.ypoints, tol);
			if (hole == 0) return 0;
			if (hole > 0) {
				for (PolygonOutside island : inside.outsideList) {
					int in = island.getInsideOnOutside(x, y, tol);
					if (in >= 0) return in;
				}
				return -1;
			}
		}
		return 1;
	}

	/**
	 * 点が内側か（ＸＹ）。
	 * @param eqCheck true なら線上も内側、false なら線上は外側
	 */
	public boolean isInsideAngle(double x, double y, boolean eqCheck) {
		int result = getInsideOnOutside(x, y, Geom2d.getMapPlaceXY() * 0.5);
		if (result == 0) return eqCheck;
		return result > 0;
	}

	/**
	 * 点が外周・内周の線上にあるか。
	 * @param twoD true なら地図座標の単位の半分以内、false なら 1.0e-9 以内を線上とする
	 */
	public boolean isOnPolyline(double x, double y, boolean twoD) {
		double tol = twoD ? Geom2d.getMapPlaceXY() * 0.5 : 1.0e-9;
		return isOnRings(x, y, tol);
	}

	private boolean isOnRings(double x, double y, double tol) {
		if (isOnRing(outside, x, y, tol)) return true;
		for (PolygonInside inside : insideList) {
			if (isOnRing(inside.ring, x, y, tol)) return true;
			for (PolygonOutside island : inside.outsideList) {
				if (island.isOnRings(x, y, tol)) return true;
			}
		}
		return false;
	}

	private static boolean isOnRing(Polyline3d ring, double x, double y, double tol) {
		for (int ii = 1; ii < ring.npoints; ii++) {
			if (Geom2d.isOnSegment(x, y, ring.xpoints[ii - 1], ring.ypoints[ii - 1], ring.xpoints[ii], ring.ypoints[ii], tol)) return true;
		}
		return false;
	}

	/** ポリライン（count 点）が外周・内周と交わるか（接触を含む） */
	public boolean isIntersect(int count, double[] x, double[] y) {
		ArrayList<Polyline3d> rings = new ArrayList<Polyline3d>();
		collectRings(rings);
		for (Polyline3d ring : rings) {
			for (int ii = 1; ii < count; ii++) {
				for (int jj = 1; jj < ring.npoints; jj++) {
					if (Geom2d.isSegmentIntersect(x[ii - 1], y[ii - 1], x[ii], y[ii],
							ring.xpoints[jj - 1], ring.ypoints[jj - 1], ring.xpoints[jj], ring.ypoints[jj])) return true;
				}
			}
		}
		return false;
	}

	/** 外周・内周・島のすべての輪 */
	private void collectRings(ArrayList<Polyline3d> rings) {
		rings.add(outside);
		for (PolygonInside inside : insideList) {
			rings.add(inside.ring);
			for (PolygonOutside island : inside.outsideList) island.collectRings(rings);
		}
	}

	/**
	 * 内側の点（Ｚは外周の先頭点のＺ）。外周の重心が内側ならそれ、そうでなければ
	 * 重心を通る水平線上で最も長い内側区間の中点。見つからなければ null。
	 */
	public Point3d getInsidePoint() {
		double tol = Geom2d.getMapPlaceXY() * 0.5;
		Rect2d rect2d = getRect2d();
		if (!rect2d.isValid()) return null;
		double area = outside.getArea2D();
		if (area != 0.0) {
			double cx = 0.0, cy = 0.0;
			double[] x = outside.xpoints, y = outside.ypoints;
			for (int ii = 0; ii < outside.npoints - 1; ii++) {
				double cross = x[ii] * y[ii + 1] - x[ii + 1] * y[ii];
				cx += (x[ii] + x[ii + 1]) * cross;
				cy += (y[ii] + y[ii + 1]) * cross;
			}
			cx /= 6.0 * area;
			cy /= 6.0 * area;
			if (getInsideOnOutside(cx, cy, tol) > 0) return new Point3d(cx, cy, outside.zpoints[0]);
		}
		// 水平線を何本か引いて、最も長い内側区間の中点をとる
		ArrayList<Polyline3d> rings = new ArrayList<Polyline3d>();
		collectRings(rings);
		Point3d best = null;
		double bestWidth = 0.0;
		for (int kk = 1; kk <= 9; kk++) {
			double yy = rect2d.minY + (rect2d.maxY - rect2d.minY) * kk / 10.0;
			ArrayList<Double> crossX = new ArrayList<Double>();
			for (Polyline3d ring : rings) {
				for (int ii = 1; ii < ring.npoints; ii++) {
					double y0 = ring.ypoints[ii - 1], y1 = ring.ypoints[ii];
					if ((y0 > yy) != (y1 > yy)) {
						crossX.add(ring.xpoints[ii - 1] + (ring.xpoints[ii] - ring.xpoints[ii - 1]) * (yy - y0) / (y1 - y0));
					}
				}
			}
			java.util.Collections.sort(crossX);
			for (int ii = 0; ii + 1 < crossX.size(); ii++) {
				double width = crossX.get(ii + 1) - crossX.get(ii);
				if (width <= bestWidth) continue;
				double xx = (crossX.get(ii) + crossX.get(ii + 1)) / 2.0;
				if (getInsideOnOutside(xx, yy, tol) > 0) {
					bestWidth = width;
					best = new Point3d(xx, yy, outside.zpoints[0]);
				}
			}
		}
		return best;
	}

	//-----------------------------------------------------------------------
	// ポリラインの切り分け
	//-----------------------------------------------------------------------

	/**
	 * ポリラインを外周・内周との交点で切り、内側（1）、線上（0）、外側（-1）の部分に分ける。
	 * @return 部分ごとの {種類, Polyline3d} を順に並べたもの
	 */
	ArrayList<Object[]> dividePolyline(int count, double[] x, double[] y, double[] z) {
		double tol = Geom2d.getMapPlaceXY() * 0.5;
		ArrayList<Polyline3d> rings = new ArrayList<Polyline3d>();
		collectRings(rings);
		ArrayList<Object[]> pieces = new ArrayList<Object[]>();
		Polyline3d current = null;
		int currentType = 2;
		for (int ii = 1; ii < count; ii++) {
			// この線分上の分割点のパラメータ
			ArrayList<Double> params = new ArrayList<Double>();
			params.add(0.0);
			params.add(1.0);
			double dx = x[ii] - x[ii - 1];
			double dy = y[ii] - y[ii - 1];
			double len2 = dx * dx + dy * dy;
			for (Polyline3d ring : rings) {
				for (int jj = 1; jj < ring.npoints; jj++) {
					double rx0 = ring.xpoints[jj - 1], ry0 = ring.ypoints[jj - 1];
					double rx1 = ring.xpoints[jj], ry1 = ring.ypoints[jj];
					if (Geom2d.getIntersection(x[ii - 1], y[ii - 1], x[ii], y[ii], rx0, ry0, rx1, ry1)) {
						params.add(Geom2d.parameterS);
					} else if (len2 > 0.0) {
						// 重なり・接触：輪の頂点が線分上にあれば分割点にする
						if (Geom2d.isOnSegment(rx0, ry0, x[ii - 1], y[ii - 1], x[ii], y[ii], tol)) {
							params.add(((rx0 - x[ii - 1]) * dx + (ry0 - y[ii - 1]) * dy) / len2);
						}
					}
				}
			}
			java.util.Collections.sort(params);
			for (int kk = 1; kk < params.size(); kk++) {
				double s0 = Math.max(0.0, params.get(kk - 1));
				double s1 = Math.min(1.0, params.get(kk));
				if (s1 <= s0) continue;
				double sm = (s0 + s1) / 2.0;
				int type = getInsideOnOutside(x[ii - 1] + dx * sm, y[ii - 1] + dy * sm, tol);
				double xa = x[ii - 1] + dx * s0, ya = y[ii - 1] + dy * s0, za = z[ii - 1] + (z[ii] - z[ii - 1]) * s0;
				double xb = x[ii - 1] + dx * s1, yb = y[ii - 1] + dy * s1, zb = z[ii - 1] + (z[ii] - z[ii - 1]) * s1;
				if (current == null || type != currentType) {
					current = new Polyline3d(4);
					current.add(xa, ya, za);
					currentType = type;
					pieces.add(new Object[] { type, current });
				}
				current.add(xb, yb, zb);
			}
		}
		return pieces;
	}

	private Polyline3d[] selectPieces(int count, double[] x, double[] y, double[] z, int type) {
		if (count < 2) return null;
		if (z == null) z = new double[count];
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		for (Object[] piece : dividePolyline(count, x, y, z)) {
			if (((Integer) piece[0]).intValue() == type) list.add((Polyline3d) piece[1]);
		}
		if (list.isEmpty()) return null;
		return list.toArray(new Polyline3d[list.size()]);
	}

	/**
	 * ポリラインを外周・内周で切り、内側・線上・外側の部分をそれぞれのリストに加える。
	 * @param error 点が２未満のポリラインを報告する先（null 可）
	 */
	public void getInsideOnOutside(Polyline3d polyline3d, ArrayList insider, ArrayList onOnline, ArrayList outsider, CheckInfo error) {
		if (polyline3d.npoints < 2) {
			if (error != null) error.addInfo("点が２未満のポリライン", polyline3d, polyline3d.getFirstPoint());
			return;
		}
		for (Object[] piece : dividePolyline(polyline3d.npoints, polyline3d.xpoints, polyline3d.ypoints, polyline3d.zpoints)) {
			int type = ((Integer) piece[0]).intValue();
			if (type > 0) insider.add(piece[1]);
			else if (type == 0) onOnline.add(piece[1]);
			else outsider.add(piece[1]);
		}
	}

	/** ポリラインのうち多角形の内側の部分（線上は含まない）。なければ null */
	public Polyline3d[] getInsidePolyline(int count, double[] x, double[] y, double[] z) {
		return selectPieces(count, x, y, z, 1);
	}

	/** ポリラインのうち多角形の外側の部分（線上は含まない）。なければ null */
	public Polyline3d[] getOutsidePolyline(int count, double[] x, double[] y, double[] z) {
		return selectPieces(count, x, y, z, -1);
	}

	//-----------------------------------------------------------------------
	// 変換
	//-----------------------------------------------------------------------

	/** すべての輪の座標を変える */
	private interface RingOperation {
		boolean apply(Polyline3d ring);
	}

	private boolean forEachRing(RingOperation operation) {
		ArrayList<Polyline3d> rings = new ArrayList<Polyline3d>();
		collectRings(rings);
		for (Polyline3d ring : rings) {
			if (!operation.apply(ring)) return false;
		}
		return true;
	}

	/** ＸＹを scale 倍する（原点中心） */
	public void scaleXY(final double scale) {
		forEachRing(ring -> {
			for (int ii = 0; ii < ring.npoints; ii++) {
				ring.xpoints[ii] *= scale;
				ring.ypoints[ii] *= scale;
			}
			return true;
		});
	}

	/** 移動する */
	public void translate(final double dx, final double dy) {
		forEachRing(ring -> {
			for (int ii = 0; ii < ring.npoints; ii++) {
				ring.xpoints[ii] += dx;
				ring.ypoints[ii] += dy;
			}
			return true;
		});
	}

	/** すべての点のＺを z にする */
	public void setZ(final double z) {
		forEachRing(ring -> {
			ring.setZ(z);
			return true;
		});
	}

	/** すべての点のＺをグリッドの標高にする（標高が求まらない点はそのまま） */
	public void setZ(final RectGridXY rectGridXY) {
		final Point3d point3d = new Point3d();
		forEachRing(ring -> {
			for (int ii = 0; ii < ring.npoints; ii++) {
				point3d.x = ring.xpoints[ii];
				point3d.y = ring.ypoints[ii];
				if (rectGridXY.getAltitude(point3d)) ring.zpoints[ii] = point3d.z;
			}
			return true;
		});
	}

	/** すべての点のＺを TIN の標高にする（標高が求まらない点はそのまま） */
	public void setZ(final TriPointTile triPointTile) {
		final Point3d point3d = new Point3d();
		forEachRing(ring -> {
			for (int ii = 0; ii < ring.npoints; ii++) {
				point3d.x = ring.xpoints[ii];
				point3d.y = ring.ypoints[ii];
				if (triPointTile.getElevationOnTin(point3d)) ring.zpoints[ii] = point3d.z;
			}
			return true;
		});
	}

	/**
	 * 平面直角座標から経緯度（Ｘ＝経度、Ｙ＝緯度、度）に変換する。
	 * 変換できない点があれば false（それまでの輪は変換済み）。
	 */
	public boolean transformXY2BL(final int zone, Reportable reportable) {
		boolean ok = forEachRing(ring -> ring.transformToBL(zone));
		if (!ok && reportable != null) reportable.report(4, "平面直角座標から経緯度に変換できません 系=" + zone);
		return ok;
	}

	/**
	 * 経緯度（Ｘ＝経度、Ｙ＝緯度、度）から平面直角座標に変換する。
	 * 変換できない点があれば false（それまでの輪は変換済み）。
	 */
	public boolean transformBL2XY(final int zone, Reportable reportable) {
		boolean ok = forEachRing(ring -> {
			for (int ii = 0; ii < ring.npoints; ii++) {
				if (!BL2XY.calcXYDegree(ring.xpoints[ii], ring.ypoints[ii], zone)) {
					ErrorLog.println("PolygonOutside::transformBL2XY fail zone = " + zone);
					return false;
				}
				ring.xpoints[ii] = BL2XY.coordinateX;
				ring.ypoints[ii] = BL2XY.coordinateY;
			}
			return true;
		});
		if (!ok && reportable != null) reportable.report(4, "経緯度から平面直角座標に変換できません 系=" + zone);
		return ok;
	}

	//-----------------------------------------------------------------------
	// 三角形分割
	//-----------------------------------------------------------------------

	/** 外周から内周を除いた範囲の TIN（外周・内周の線分を三角形の辺にする）。作れなければ null */
	public TriPointTile createTriPointTile() {
		return TINUtil.createPolygonTIN(getPolyline3dAll(), null);
	}

	/**
	 * 外周から内周（穴）を除いた面を三角形に分ける（耳切り法）。垂直な面も、その面の中で分ける。
	 * 三角形の向きは外周の向きと同じ。分けられなければ null。
	 */
	public TriPoint[] createVerticalTriPoint() {
		ArrayList<Point3d> points = new ArrayList<Point3d>();
		ArrayList<int[]> rings = new ArrayList<int[]>();
		addRingPoints(outside, points, rings);
		for (PolygonInside inside : insideList) addRingPoints(inside.ring, points, rings);
		if (rings.isEmpty() || rings.get(0).length < 3) return null;
		// 面の法線の最も大きい成分の軸を除いて２次元にする
		double[] normal = getNormal(outside);
		int axis = 2;
		if (Math.abs(normal[0]) >= Math.abs(normal[1]) && Math.abs(normal[0]) >= Math.abs(normal[2])) axis = 0;
		else if (Math.abs(normal[1]) >= Math.abs(normal[2])) axis = 1;
		if (normal[axis] == 0.0) return null;
		int n = points.size();
		double[] u = new double[n];
		double[] v = new double[n];
		for (int ii = 0; ii < n; ii++) {
			Point3d p = points.get(ii);
			if (axis == 0) { u[ii] = p.y; v[ii] = p.z; }
			else if (axis == 1) { u[ii] = p.z; v[ii] = p.x; }
			else { u[ii] = p.x; v[ii] = p.y; }
		}
		// 外周が２次元で左回りになるように u を反転する（頂点の順番は変えない）
		if (signedArea(rings.get(0), u, v) < 0.0) {
			for (int ii = 0; ii < n; ii++) u[ii] = -u[ii];
		}
		ArrayList<Integer> polygon = new ArrayList<Integer>();
		for (int index : rings.get(0)) polygon.add(index);
		// 穴は右回りにして、右端の頂点の順に外周へつなぐ
		ArrayList<int[]> holes = new ArrayList<int[]>();
		for (int ii = 1; ii < rings.size(); ii++) {
			int[] hole = rings.get(ii);
			if (hole.length < 3) continue;
			if (signedArea(hole, u, v) > 0.0) hole = reverse(hole);
			holes.add(hole);
		}
		holes.sort((a, b) -> Double.compare(u[maxUIndex(b, u)], u[maxUIndex(a, u)]));
		for (int[] hole : holes) bridgeHole(polygon, hole, u, v);
		ArrayList<int[]> triangles = earClip(polygon, u, v);
		if (triangles.isEmpty()) return null;
		TriPoint[] triPoint = new TriPoint[triangles.size()];
		for (int ii = 0; ii < triPoint.length; ii++) {
			int[] t = triangles.get(ii);
			triPoint[ii] = new TriPoint(new Point3d(points.get(t[0])), new Point3d(points.get(t[1])), new Point3d(points.get(t[2])));
		}
		return triPoint;
	}

	/** 閉じた輪の点（末尾の重複と連続する同一点を除く）を加え、その番号を rings に加える */
	private static void addRingPoints(Polyline3d ring, ArrayList<Point3d> points, ArrayList<int[]> rings) {
		ArrayList<Integer> indices = new ArrayList<Integer>();
		int nn = ring.npoints;
		if (nn > 1 && ring.xpoints[0] == ring.xpoints[nn - 1] && ring.ypoints[0] == ring.ypoints[nn - 1]
				&& ring.zpoints[0] == ring.zpoints[nn - 1]) nn--;
		Point3d last = null;
		for (int ii = 0; ii < nn; ii++) {
			Point3d p = new Point3d(ring.xpoints[ii], ring.ypoints[ii], ring.zpoints[ii]);
			if (last != null && last.equals(p)) continue;
			last = p;
			indices.add(points.size());
			points.add(p);
		}
		int[] array = new int[indices.size()];
		for (int ii = 0; ii < array.length; ii++) array[ii] = indices.get(ii);
		rings.add(array);
	}

	private static double signedArea(int[] ring, double[] u, double[] v) {
		double sum = 0.0;
		for (int ii = 0; ii < ring.length; ii++) {
			int a = ring[ii], b = ring[(ii + 1) % ring.length];
			sum += u[a] * v[b] - u[b] * v[a];
		}
		return sum / 2.0;
	}

	private static int[] reverse(int[] ring) {
		int[] neo = new int[ring.length];
		for (int ii = 0; ii < ring.length; ii++) neo[ii] = ring[ring.length - 1 - ii];
		return neo;
	}

	private static int maxUIndex(int[] ring, double[] u) {
		int best = ring[0];
		for (int index : ring) if (u[index] > u[best]) best = index;
		return best;
	}

	/** 穴の右端の頂点から見える外周の頂点へ橋をかけて、穴を外周につなぐ */
	private static void bridgeHole(ArrayList<Integer> polygon, int[] hole, double[] u, double[] v) {
		int start = 0;
		for (int ii = 1; ii < hole.length; ii++) if (u[hole[ii]] > u[hole[start]]) start = ii;
		int m = hole[start];
		int bestPos = -1;
		double bestDist = Double.MAX_VALUE;
		int size = polygon.size();
		for (int pos = 0; pos < size; pos++) {
			int p = polygon.get(pos);
			if (u[p] < u[m]) continue;
			double dist = (u[p] - u[m]) * (u[p] - u[m]) + (v[p] - v[m]) * (v[p] - v[m]);
			if (dist >= bestDist) continue;
			if (!isVisible(m, p, polygon, hole, u, v)) continue;
			bestDist = dist;
			bestPos = pos;
		}
		if (bestPos < 0) {
			// 見える頂点がなければ最も近い頂点につなぐ
			for (int pos = 0; pos < size; pos++) {
				int p = polygon.get(pos);
				double dist = (u[p] - u[m]) * (u[p] - u[m]) + (v[p] - v[m]) * (v[p] - v[m]);
				if (dist < bestDist) {
					bestDist = dist;
					bestPos = pos;
				}
			}
		}
		int p = polygon.get(bestPos);
		ArrayList<Integer> insert = new ArrayList<Integer>(hole.length + 2);
		for (int ii = 0; ii <= hole.length; ii++) insert.add(hole[(start + ii) % hole.length]);
		insert.add(p);
		polygon.addAll(bestPos + 1, insert);
	}

	/** 線分 m-p が外周・穴の辺と（端点以外で）交わらないか */
	private static boolean isVisible(int m, int p, ArrayList<Integer> polygon, int[] hole, double[] u, double[] v) {
		int size = polygon.size();
		for (int ii = 0; ii < size; ii++) {
			int a = polygon.get(ii), b = polygon.get((ii + 1) % size);
			if (crossesProperly(m, p, a, b, u, v)) return false;
		}
		for (int ii = 0; ii < hole.length; ii++) {
			if (crossesProperly(m, p, hole[ii], hole[(ii + 1) % hole.length], u, v)) return false;
		}
		return true;
	}

	private static boolean crossesProperly(int p0, int p1, int a, int b, double[] u, double[] v) {
		if (a == p0 || a == p1 || b == p0 || b == p1) return false;
		double d1 = cross(u[a], v[a], u[b], v[b], u[p0], v[p0]);
		double d2 = cross(u[a], v[a], u[b], v[b], u[p1], v[p1]);
		double d3 = cross(u[p0], v[p0], u[p1], v[p1], u[a], v[a]);
		double d4 = cross(u[p0], v[p0], u[p1], v[p1], u[b], v[b]);
		return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
	}

	private static double cross(double ax, double ay, double bx, double by, double px, double py) {
		return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
	}

	/** 左回りの多角形（頂点番号の列）を耳切り法で三角形に分ける */
	private static ArrayList<int[]> earClip(ArrayList<Integer> polygon, double[] u, double[] v) {
		ArrayList<int[]> triangles = new ArrayList<int[]>();
		ArrayList<Integer> work = new ArrayList<Integer>(polygon);
		int guard = 0;
		while (work.size() > 3 && guard < work.size() * 2 + 10) {
			boolean clipped = false;
			int size = work.size();
			for (int ii = 0; ii < size; ii++) {
				int a = work.get((ii + size - 1) % size);
				int b = work.get(ii);
				int c = work.get((ii + 1) % size);
				double area = cross(u[a], v[a], u[b], v[b], u[c], v[c]);
				if (area <= 0.0) continue;	// 凸でない
				boolean empty = true;
				for (int jj = 0; jj < size; jj++) {
					int p = work.get(jj);
					if (p == a || p == b || p == c) continue;
					if (u[p] == u[a] && v[p] == v[a] || u[p] == u[b] && v[p] == v[b] || u[p] == u[c] && v[p] == v[c]) continue;
					if (cross(u[a], v[a], u[b], v[b], u[p], v[p]) >= 0 && cross(u[b], v[b], u[c], v[c], u[p], v[p]) >= 0
							&& cross(u[c], v[c], u[a], v[a], u[p], v[p]) >= 0) {
						empty = false;
						break;
					}
				}
				if (!empty) continue;
				triangles.add(new int[] { a, b, c });
				work.remove(ii);
				clipped = true;
				guard = 0;
				break;
			}
			if (!clipped) {
				// 面積のない頂点（一直線上）を除いて続ける
				boolean removed = false;
				for (int ii = 0; ii < work.size(); ii++) {
					int s = work.size();
					int a = work.get((ii + s - 1) % s), b = work.get(ii), c = work.get((ii + 1) % s);
					if (cross(u[a], v[a], u[b], v[b], u[c], v[c]) == 0.0) {
						work.remove(ii);
						removed = true;
						break;
					}
				}
				if (!removed) {
					ErrorLog.println("PolygonOutside::earClip no ear, remaining = " + work.size());
					break;
				}
			}
			guard++;
		}
		if (work.size() == 3) {
			int a = work.get(0), b = work.get(1), c = work.get(2);
			if (cross(u[a], v[a], u[b], v[b], u[c], v[c]) > 0.0) triangles.add(new int[] { a, b, c });
		}
		return triangles;
	}
}
