package ixdefen.geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class TriPointUtil {

	//-----------------------------------------------------------------------
	// 配列
	//-----------------------------------------------------------------------

	/** 空なら null */
	public static TriPoint[] systemArraycopy(Collection list) {
		if (list == null || list.isEmpty()) return null;
		Object[] object = list.toArray();
		TriPoint[] triPoint = new TriPoint[object.length];
		System.arraycopy(object, 0, triPoint, 0, object.length);
		return triPoint;
	}

	/** ３つの配列をつないだ配列（null は空として扱う）。空なら null */
	public static TriPoint[] mergeTriPoint(TriPoint[] triPoint0, TriPoint[] triPoint1, TriPoint[] triPoint2) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		for (TriPoint[] array : new TriPoint[][] { triPoint0, triPoint1, triPoint2 }) {
			if (array == null) continue;
			for (TriPoint triPoint : array) list.add(triPoint);
		}
		return systemArraycopy(list);
	}

	/** ２次元の有向面積の合計 */
	public static double getArea2D(TriPoint[] triPoint) {
		double sum = 0.0;
		for (int ii = 0; ii < triPoint.length; ii++) sum += triPoint[ii].getArea2D();
		return sum;
	}

	/** 三角形の頂点（同じ座標は１つ）。三角形がなければ null */
	public static Point3d[] getVertexOfTriangle(TriPoint[] triPoint) {
		if (triPoint == null || triPoint.length == 0) return null;
		LinkedHashMap<Point3d, Point3d> map = new LinkedHashMap<Point3d, Point3d>();
		for (TriPoint t : triPoint) {
			for (Point3d p : new Point3d[] { t.apex0, t.apex1, t.apex2 }) {
				if (!map.containsKey(p)) map.put(new Point3d(p), p);
			}
		}
		return map.keySet().toArray(new Point3d[map.size()]);
	}

	//-----------------------------------------------------------------------
	// 座標
	//-----------------------------------------------------------------------

	/** 三角形の頂点（共有している頂点は一度だけ）を重複なく集める */
	private static Collection<Point3d> getApexSet(TriPoint[] triPoint) {
		IdentityHashMap<Point3d, Point3d> map = new IdentityHashMap<Point3d, Point3d>();
		for (TriPoint t : triPoint) {
			map.put(t.apex0, t.apex0);
			map.put(t.apex1, t.apex1);
			map.put(t.apex2, t.apex2);
		}
		return map.keySet();
	}

	/** ＸＹＺを小数 decimalPlace 桁に丸める */
	public static void roundXyz(TriPoint[] triPoint, int decimalPlace) {
		double place = Math.pow(10.0, -decimalPlace);
		for (Point3d p : getApexSet(triPoint)) {
			p.x = Geom2d.roundMapPlace(p.x, place);
			p.y = Geom2d.roundMapPlace(p.y, place);
			p.z = Geom2d.roundMapPlace(p.z, place);
		}
	}

	/** 移動する（共有している頂点も一度だけ動かす） */
	public static void translate(TriPoint[] triPoint, double dx, double dy, double dz) {
		for (Point3d p : getApexSet(triPoint)) {
			p.x += dx;
			p.y += dy;
			p.z += dz;
		}
	}

	/** 同じ座標の頂点を同じ Point3d にする（メモリを減らす） */
	public static void shareTriangleVertex(TriPoint[] triPoint) {
		HashMap<Point3d, Point3d> map = new HashMap<Point3d, Point3d>(triPoint.length * 2);
		for (TriPoint t : triPoint) {
			t.apex0 = share(map, t.apex0);
			t.apex1 = share(map, t.apex1);
			t.apex2 = share(map, t.apex2);
		}
	}

	private static Point3d share(HashMap<Point3d, Point3d> map, Point3d p) {
		Point3d shared = map.get(p);
		if (shared != null) return shared;
		map.put(p, p);
		return p;
	}

	//-----------------------------------------------------------------------
	// 選択・向き
	//-----------------------------------------------------------------------

	/** ２次元の面積が正の、面積ゼロ（TriPointDef.AREA_ZERO_2D 以下）でない三角形。残らなければ null */
	public static TriPoint[] removeZeroAndNegativeArea(TriPoint[] triPoint) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(triPoint.length);
		for (TriPoint t : triPoint) {
			if (t.getArea2D() > TriPointDef.AREA_ZERO_2D) list.add(t);
		}
		return systemArraycopy(list);
	}

	/** ２次元の面積の絶対値がゼロ（TriPointDef.AREA_ZERO_2D 以下）の三角形を除く。残らなければ null */
	public static TriPoint[] removeZeroArea2D(TriPoint[] triPoint) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(triPoint.length);
		for (TriPoint t : triPoint) {
			if (Math.abs(t.getArea2D()) > TriPointDef.AREA_ZERO_2D) list.add(t);
		}
		return systemArraycopy(list);
	}

	/** ２次元の面積が負の三角形の頂点の順番を入れ替えて正にする */
	public static void reverseToPositiveArea2D(TriPoint[] triPoint) {
		if (triPoint == null) return;
		for (TriPoint t : triPoint) {
			if (t.getArea2D() >= 0.0) continue;
			Point3d work = t.apex1;
			t.apex1 = t.apex2;
			t.apex2 = work;
		}
	}

	/**
	 * 急な斜面の三角形を除く：傾きが angleDegree 度を超え、かつ３頂点の高さの差が
	 * altitudeDifference を超える三角形。残らなければ null。
	 */
	public static TriPoint[] removeSteepSlope(TriPoint[] triPoint, double angleDegree, double altitudeDifference) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(triPoint.length);
		for (TriPoint t : triPoint) {
			double zMax = Math.max(t.apex0.z, Math.max(t.apex1.z, t.apex2.z));
			double zMin = Math.min(t.apex0.z, Math.min(t.apex1.z, t.apex2.z));
			if (t.getPlaneSlopeAngleDegree() > angleDegree && zMax - zMin > altitudeDifference) continue;
			list.add(t);
		}
		return systemArraycopy(list);
	}

	/** 辺の２次元の長さが maxLength を超える三角形を除く。残らなければ null */
	public static TriPoint[] removeLongEdgeTriangle(TriPoint[] triPoint, double maxLength) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(triPoint.length);
		for (TriPoint t : triPoint) {
			if (t.getLengthMax2D() <= maxLength) list.add(t);
		}
		return systemArraycopy(list);
	}

	/**
	 * 重心が矩形の中（左・下の辺を含み、右・上の辺を含まない）にある三角形。隣の図郭と重ならない。
	 * なければ null。
	 */
	public static TriPoint[] getInsideOnSpecial(TriPoint[] triPoint, Rect2d rect2d) {
		if (triPoint == null) return null;
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		Point3d center = new Point3d();
		for (TriPoint t : triPoint) {
			t.getCenter(center);
			if (rect2d.isInsideOnSpecial(center.x, center.y)) list.add(t);
		}
		return systemArraycopy(list);
	}

	/**
	 * 三角形を、重心が TIN の三角形の中にあるもの [0] と、ないもの [1] に分ける（どちらも無ければ null）。
	 */
	public static TriPoint[][] classifyIntoTwo(TriPoint[] triPoint, TriPointTile triPointTile) {
		ArrayList<TriPoint> inside = new ArrayList<TriPoint>();
		ArrayList<TriPoint> outside = new ArrayList<TriPoint>();
		Point3d center = new Point3d();
		for (TriPoint t : triPoint) {
			t.getCenter(center);
			if (triPointTile.isInTriangle(center.x, center.y)) inside.add(t);
			else outside.add(t);
		}
		return new TriPoint[][] { systemArraycopy(inside), systemArraycopy(outside) };
	}

	/** 作成した TIN の三角形の数と面積（２次元・３次元）を報告する */
	public static void reportAboutCreateTin(TriPointTile triPointTile, LandReport landReport) {
		TriPoint[] triPoint = triPointTile.getTriPointArray();
		int count = (triPoint == null) ? 0 : triPoint.length;
		double area2D = 0.0, area3D = 0.0;
		for (int ii = 0; ii < count; ii++) {
			area2D += Math.abs(triPoint[ii].getArea2D());
			area3D += triPoint[ii].getArea3D();
		}
		landReport.report(3, "三角ポリゴン数 = " + Fmt.insertComma(count));
		landReport.report(3, "面積(2D) = " + Fmt.fmt(area2D, 3) + " 面積(3D) = " + Fmt.fmt(area3D, 3));
	}

	//-----------------------------------------------------------------------
	// 重なり
	//-----------------------------------------------------------------------

	/** ２つの三角形の２次元の重なりの面積 */
	public static double getIntersectionArea2D(TriPoint triPoint0, TriPoint triPoint1) {
		double[][] polygon = clipTriangle(triPoint0, triPoint1);
		if (polygon == null) return 0.0;
		return Math.abs(Geom2d.getArea(polygon[0].length, polygon[0], polygon[1]));
	}

	/** 三角形 t0 を三角形 t1 で切り取った凸多角形 {x[], y[]}（サザーランド・ホッジマン）。なければ null */
	private static double[][] clipTriangle(TriPoint t0, TriPoint t1) {
		ArrayList<double[]> polygon = new ArrayList<double[]>();
		polygon.add(new double[] { t0.apex0.x, t0.apex0.y });
		polygon.add(new double[] { t0.apex1.x, t0.apex1.y });
		polygon.add(new double[] { t0.apex2.x, t0.apex2.y });
		Point3d[] clip = { t1.apex0, t1.apex1, t1.apex2 };
		double orientation = Math.signum(t1.getArea2D());
		if (orientation == 0.0) return null;
		for (int ii = 0; ii < 3 && !polygon.isEmpty(); ii++) {
			Point3d a = clip[ii];
			Point3d b = clip[(ii + 1) % 3];
			ArrayList<double[]> output = new ArrayList<double[]>();
			for (int jj = 0; jj < polygon.size(); jj++) {
				double[] p = polygon.get(jj);
				double[] q = polygon.get((jj + 1) % polygon.size());
				double dp = orientation * ((b.x - a.x) * (p[1] - a.y) - (b.y - a.y) * (p[0] - a.x));
				double dq = orientation * ((b.x - a.x) * (q[1] - a.y) - (b.y - a.y) * (q[0] - a.x));
				if (dp >= 0.0) output.add(p);
				if ((dp >= 0.0) != (dq >= 0.0)) {
					double t = dp / (dp - dq);
					output.add(new double[] { p[0] + (q[0] - p[0]) * t, p[1] + (q[1] - p[1]) * t });
				}
			}
			polygon = output;
		}
		if (polygon.size() < 3) return null;
		double[] x = new double[polygon.size()];
		double[] y = new double[polygon.size()];
		for (int ii = 0; ii < x.length; ii++) {
			x[ii] = polygon.get(ii)[0];
			y[ii] = polygon.get(ii)[1];
		}
		return new double[][] { x, y };
	}

	/** 格子状の入れ物に三角形を外接矩形で入れる（重なりの候補を速く探すため） */
	private static HashMap<Long, ArrayList<Integer>> createBuckets(TriPoint[] triPoint, Rect2d rect2d, double cell) {
		HashMap<Long, ArrayList<Integer>> buckets = new HashMap<Long, ArrayList<Integer>>();
		Rect2d work = new Rect2d();
		for (int ii = 0; ii < triPoint.length; ii++) {
			triPoint[ii].getRectangle2d(work);
			for (long ix = cellIndex(work.minX, rect2d.minX, cell); ix <= cellIndex(work.maxX, rect2d.minX, cell); ix++) {
				for (long iy = cellIndex(work.minY, rect2d.minY, cell); iy <= cellIndex(work.maxY, rect2d.minY, cell); iy++) {
					buckets.computeIfAbsent((ix << 32) ^ (iy & 0xffffffffL), k -> new ArrayList<Integer>()).add(ii);
				}
			}
		}
		return buckets;
	}

	private static long cellIndex(double value, double origin, double cell) {
		return (long) Math.floor((value - origin) / cell);
	}

	/** 三角形の平均の大きさから入れ物の格子の大きさを決める */
	private static double getCellSize(TriPoint[] triPoint, Rect2d rect2d) {
		double sum = 0.0;
		for (TriPoint t : triPoint) sum += t.getLengthMax2D();
		double cell = sum / Math.max(1, triPoint.length) * 2.0;
		if (!(cell > 0.0)) cell = Math.max(rect2d.maxX - rect2d.minX, 1.0);
		return cell;
	}

	/**
	 * ２次元で重なり合う三角形どうしの重なりの部分を三角形にしたもの（Ｚは先の三角形の面の高さ）。
	 * 頂点は小数 decimalPlace 桁に丸める。重なりがなければ null。
	 */
	public static TriPoint[] getOverlappingTriangles(TriPoint[] triPoint, int decimalPlace) {
		if (triPoint == null || triPoint.length < 2) return null;
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);
		double cell = getCellSize(triPoint, rect2d);
		HashMap<Long, ArrayList<Integer>> buckets = createBuckets(triPoint, rect2d, cell);
		java.util.HashSet<Long> done = new java.util.HashSet<Long>();
		ArrayList<TriPoint> result = new ArrayList<TriPoint>();
		double place = Math.pow(10.0, -decimalPlace);
		for (ArrayList<Integer> bucket : buckets.values()) {
			for (int aa = 0; aa < bucket.size(); aa++) {
				for (int bb = aa + 1; bb < bucket.size(); bb++) {
					int i0 = Math.min(bucket.get(aa), bucket.get(bb));
					int i1 = Math.max(bucket.get(aa), bucket.get(bb));
					if (!done.add(((long) i0 << 32) | i1)) continue;
					double[][] polygon = clipTriangle(triPoint[i0], triPoint[i1]);
					if (polygon == null) continue;
					if (Math.abs(Geom2d.getArea(polygon[0].length, polygon[0], polygon[1])) <= TriPointDef.AREA_ZERO_2D) continue;
					// 凸多角形を扇形に三角形に分ける
					Point3d[] vertex = new Point3d[polygon[0].length];
					for (int kk = 0; kk < vertex.length; kk++) {
						Point3d p = new Point3d(Geom2d.roundMapPlace(polygon[0][kk], place), Geom2d.roundMapPlace(polygon[1][kk], place), 0.0);
						p.z = triPoint[i0].getElevation(p, false, false) ? Geom2d.roundMapPlace(p.z, place) : triPoint[i0].apex0.z;
						vertex[kk] = p;
					}
					for (int kk = 1; kk + 1 < vertex.length; kk++) {
						TriPoint t = new TriPoint(new Point3d(vertex[0]), new Point3d(vertex[kk]), new Point3d(vertex[kk + 1]));
						if (Math.abs(t.getArea2D()) > TriPointDef.AREA_ZERO_2D) result.add(t);
					}
				}
			}
		}
		return systemArraycopy(result);
	}

	/**
	 * 先のものから順に残し、すでに残した三角形と２次元で重なる（面積のある重なり）三角形を除く。
	 * @param measurableAction 進捗・中止（null 可）
	 * @return 残った三角形。三角形がなければ空の配列、中止されたら null
	 */
	public static TriPoint[] removeOverlapTriangleSimple(TriPoint[] triPoint, MeasurableAction measurableAction) {
		if (triPoint == null || triPoint.length == 0) return new TriPoint[0];
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);
		double cell = getCellSize(triPoint, rect2d);
		HashMap<Long, ArrayList<Integer>> kept = new HashMap<Long, ArrayList<Integer>>();
		ArrayList<TriPoint> result = new ArrayList<TriPoint>(triPoint.length);
		Rect2d work = new Rect2d();
		if (measurableAction != null) measurableAction.measureCountAll = triPoint.length;
		for (int ii = 0; ii < triPoint.length; ii++) {
			if (measurableAction != null) {
				if (measurableAction.measureCanceled) return null;
				measurableAction.measureCountCurrent = ii;
			}
			triPoint[ii].getRectangle2d(work);
			boolean overlap = false;
			ArrayList<Long> keys = new ArrayList<Long>();
			for (long ix = cellIndex(work.minX, rect2d.minX, cell); ix <= cellIndex(work.maxX, rect2d.minX, cell); ix++) {
				for (long iy = cellIndex(work.minY, rect2d.minY, cell); iy <= cellIndex(work.maxY, rect2d.minY, cell); iy++) {
					long key = (ix << 32) ^ (iy & 0xffffffffL);
					keys.add(key);
					ArrayList<Integer> bucket = kept.get(key);
					if (bucket == null || overlap) continue;
					for (int index : bucket) {
						if (getIntersectionArea2D(triPoint[ii], result.get(index)) > TriPointDef.AREA_ZERO_2D) {
							overlap = true;
							break;
						}
					}
				}
			}
			if (overlap) continue;
			int index = result.size();
			result.add(triPoint[ii]);
			for (long key : keys) kept.computeIfAbsent(key, k -> new ArrayList<Integer>()).add(index);
		}
		return systemArraycopy(result);
	}

	//-----------------------------------------------------------------------
	// 輪郭
	//-----------------------------------------------------------------------

	/**
	 * 三角形の集まりの輪郭（１つの三角形だけが使う辺をつないだ閉じたポリライン）。
	 * 外周は左回り、穴は右回り（三角形が左回りのとき）。なければ null。
	 */
	public static Polyline3d[] createOutline(TriPoint[] triPoint) {
		if (triPoint == null || triPoint.length == 0) return null;
		// 辺（始点→終点）。逆向きの辺があれば内部の辺として消す
		LinkedHashMap<String, Point3d[]> edges = new LinkedHashMap<String, Point3d[]>();
		for (TriPoint t : triPoint) {
			Point3d[] apex = t.getArea2D() >= 0.0 ? new Point3d[] { t.apex0, t.apex1, t.apex2 } : new Point3d[] { t.apex0, t.apex2, t.apex1 };
			for (int ii = 0; ii < 3; ii++) {
				Point3d a = apex[ii], b = apex[(ii + 1) % 3];
				String reverseKey = key(b) + "|" + key(a);
				if (edges.remove(reverseKey) != null) continue;
				edges.put(key(a) + "|" + key(b), new Point3d[] { a, b });
			}
		}
		// 始点ごとの辺
		HashMap<String, ArrayList<Point3d[]>> byStart = new HashMap<String, ArrayList<Point3d[]>>();
		for (Point3d[] edge : edges.values()) byStart.computeIfAbsent(key(edge[0]), k -> new ArrayList<Point3d[]>()).add(edge);
		ArrayList<Polyline3d> loops = new ArrayList<Polyline3d>();
		for (Point3d[] first : edges.values()) {
			ArrayList<Point3d[]> list = byStart.get(key(first[0]));
			if (list == null || !list.contains(first)) continue;
			Polyline3d loop = new Polyline3d(8);
			loop.add(first[0]);
			Point3d[] edge = first;
			while (edge != null) {
				byStart.get(key(edge[0])).remove(edge);
				loop.add(edge[1]);
				if (key(edge[1]).equals(key(first[0]))) break;
				ArrayList<Point3d[]> next = byStart.get(key(edge[1]));
				edge = (next == null || next.isEmpty()) ? null : next.get(0);
			}
			if (loop.size() >= 4) loops.add(loop);
		}
		if (loops.isEmpty()) return null;
		return loops.toArray(new Polyline3d[loops.size()]);
	}

	private static String key(Point3d p) {
		return p.x + "," + p.y;
	}

	/** 分類コード（レイヤ）が classCode の三角形。なければ null */
	private static TriPoint[] selectLayer(TriPoint[] triPoint, int classCode) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		for (TriPoint t : triPoint) {
			if (t.getLayer() == classCode) list.add(t);
		}
		return systemArraycopy(list);
	}

	/** 分類コードが classCode の三角形を合わせた範囲の輪郭。なければ null */
	public static Polyline3d[] createPolyline3d(TriPoint[] triPoint, int classCode) {
		TriPoint[] selected = selectLayer(triPoint, classCode);
		if (selected == null) return null;
		return createOutline(selected);
	}

	/**
	 * 分類コードが classCode の三角形を合わせた範囲の多角形（外周・穴）。なければ null。
	 * @param reportable 多角形にできなかったときの通知先（null 可）
	 */
	public static PolygonOutside[] createPolygonOutside(TriPoint[] triPoint, int classCode, Reportable reportable) {
		Polyline3d[] outline = createPolyline3d(triPoint, classCode);
		if (outline == null) return null;
		PolygonOutside[] polygonOutside = PolygonAreaUtil.createPolygonOutside(outline);
		if (polygonOutside == null && reportable != null) {
			reportable.report(4, "分類コード " + classCode + " の三角ポリゴンから多角形が作れません");
		}
		return polygonOutside;
	}

	//-----------------------------------------------------------------------
	// 分割
	//-----------------------------------------------------------------------

	private static Point3d createRounded(double x, double y, double z, int decimalPlace) {
		double place = Math.pow(10.0, -decimalPlace);
		return new Point3d(Geom2d.roundMapPlace(x, place), Geom2d.roundMapPlace(y, place), Geom2d.roundMapPlace(z, place));
	}

	/** 最も長い辺の中点で２つに分ける（新しい点は小数 decimalPlace 桁に丸める） */
	public static TriPoint[] divideIntoTwo(TriPoint triPoint, int decimalPlace) {
		Point3d[] apex = { triPoint.apex0, triPoint.apex1, triPoint.apex2 };
		int longest = 0;
		double best = -1.0;
		for (int ii = 0; ii < 3; ii++) {
			double len = apex[ii].distance(apex[(ii + 1) % 3]);
			if (len > best) {
				best = len;
				longest = ii;
			}
		}
		Point3d a = apex[longest], b = apex[(longest + 1) % 3], c = apex[(longest + 2) % 3];
		Point3d m = createRounded((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2, decimalPlace);
		return new TriPoint[] {
			new TriPoint(new Point3d(a), new Point3d(m), new Point3d(c)),
			new TriPoint(new Point3d(m), new Point3d(b), new Point3d(c)) };
	}

	/** 重心で３つに分ける（重心は小数 decimalPlace 桁に丸める） */
	public static TriPoint[] divideIntoThree(TriPoint triPoint, int decimalPlace) {
		Point3d center = new Point3d();
		triPoint.getCenter(center);
		Point3d g = createRounded(center.x, center.y, center.z, decimalPlace);
		return new TriPoint[] {
			new TriPoint(new Point3d(triPoint.apex0), new Point3d(triPoint.apex1), new Point3d(g)),
			new TriPoint(new Point3d(triPoint.apex1), new Point3d(triPoint.apex2), new Point3d(g)),
			new TriPoint(new Point3d(triPoint.apex2), new Point3d(triPoint.apex0), new Point3d(g)) };
	}

	/** 各辺の中点で４つに分ける（中点は小数 decimalPlace 桁に丸める） */
	public static TriPoint[] divideIntoFour(TriPoint triPoint, int decimalPlace) {
		Point3d a = triPoint.apex0, b = triPoint.apex1, c = triPoint.apex2;
		Point3d ab = createRounded((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2, decimalPlace);
		Point3d bc = createRounded((b.x + c.x) / 2, (b.y + c.y) / 2, (b.z + c.z) / 2, decimalPlace);
		Point3d ca = createRounded((c.x + a.x) / 2, (c.y + a.y) / 2, (c.z + a.z) / 2, decimalPlace);
		return new TriPoint[] {
			new TriPoint(new Point3d(a), new Point3d(ab), new Point3d(ca)),
			new TriPoint(new Point3d(ab), new Point3d(b), new Point3d(bc)),
			new TriPoint(new Point3d(ca), new Point3d(bc), new Point3d(c)),
			new TriPoint(new Point3d(ab), new Point3d(bc), new Point3d(ca)) };
	}

	//-----------------------------------------------------------------------
	// 立体
	//-----------------------------------------------------------------------

	/**
	 * 鉛直な壁（四角形）を２つの三角形にする。上の辺は (startX,startY,startZ)-(endX,endY,endZ)、
	 * 下の辺は終点側の高さ endZ0、始点側の高さ startZ0。
	 * 始点上→終点上→終点下→始点下の順に回る。幅がなければ null。
	 */
	public static TriPoint[] createVerticalTriPoint(double startX, double startY, double startZ,
			double endX, double endY, double endZ, double endZ0, double startZ0) {
		if (startX == endX && startY == endY) return null;
		Point3d p0 = new Point3d(startX, startY, startZ);
		Point3d p1 = new Point3d(endX, endY, endZ);
		Point3d p2 = new Point3d(endX, endY, endZ0);
		Point3d p3 = new Point3d(startX, startY, startZ0);
		return new TriPoint[] {
			new TriPoint(p0, p1, p2),
			new TriPoint(new Point3d(p0), new Point3d(p2), p3) };
	}

	/** 球の分割数（緯度方向） */
	private static final int SPHERE_STACK = 12;
	/** 球・円柱の分割数（経度方向） */
	private static final int SPHERE_SLICE = 24;

	/**
	 * 原点を中心とする球面の三角形（外向き）。極の軸は、Ｙ軸の回りに tilt、続けてＺ軸の回りに
	 * rotation（ラジアン）だけ回したもの（0,0 ならＺ軸）。
	 */
	public static TriPoint[] createSphere(double radius, double rotation, double tilt) {
		Point3d[][] grid = new Point3d[SPHERE_STACK + 1][SPHERE_SLICE];
		for (int ii = 0; ii <= SPHERE_STACK; ii++) {
			double theta = Math.PI * ii / SPHERE_STACK;
			for (int jj = 0; jj < SPHERE_SLICE; jj++) {
				double phi = 2.0 * Math.PI * jj / SPHERE_SLICE;
				double x = radius * Math.sin(theta) * Math.cos(phi);
				double y = radius * Math.sin(theta) * Math.sin(phi);
				double z = radius * Math.cos(theta);
				// tilt（Ｙ軸）、rotation（Ｚ軸）
				double x1 = x * Math.cos(tilt) + z * Math.sin(tilt);
				double z1 = -x * Math.sin(tilt) + z * Math.cos(tilt);
				double x2 = x1 * Math.cos(rotation) - y * Math.sin(rotation);
				double y2 = x1 * Math.sin(rotation) + y * Math.cos(rotation);
				grid[ii][jj] = new Point3d(x2, y2, z1);
			}
		}
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		for (int ii = 0; ii < SPHERE_STACK; ii++) {
			for (int jj = 0; jj < SPHERE_SLICE; jj++) {
				int j1 = (jj + 1) % SPHERE_SLICE;
				Point3d a = grid[ii][jj], b = grid[ii + 1][jj], c = grid[ii + 1][j1], d = grid[ii][j1];
				if (ii > 0) list.add(new TriPoint(new Point3d(a), new Point3d(b), new Point3d(d)));
				if (ii < SPHERE_STACK - 1) list.add(new TriPoint(new Point3d(d), new Point3d(b), new Point3d(c)));
			}
		}
		return list.toArray(new TriPoint[list.size()]);
	}

	/**
	 * 原点を底面の中心とする、高さ height の鉛直な円柱の三角形（外向き）。
	 * @param hasBottom 底面を入れるか
	 * @param hasTop 上面を入れるか
	 * @param hasSide 側面を入れるか
	 */
	public static TriPoint[] createCylinder(double radius, double height, boolean hasBottom, boolean hasTop, boolean hasSide) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		for (int jj = 0; jj < SPHERE_SLICE; jj++) {
			double a0 = 2.0 * Math.PI * jj / SPHERE_SLICE;
			double a1 = 2.0 * Math.PI * (jj + 1) / SPHERE_SLICE;
			double x0 = radius * Math.cos(a0), y0 = radius * Math.sin(a0);
			double x1 = radius * Math.cos(a1), y1 = radius * Math.sin(a1);
			if (hasSide) {
				list.add(new TriPoint(new Point3d(x0, y0, 0.0), new Point3d(x1, y1, 0.0), new Point3d(x1, y1, height)));
				list.add(new TriPoint(new Point3d(x0, y0, 0.0), new Point3d(x1, y1, height), new Point3d(x0, y0, height)));
			}
			if (hasBottom) list.add(new TriPoint(new Point3d(0.0, 0.0, 0.0), new Point3d(x1, y1, 0.0), new Point3d(x0, y0, 0.0)));
			if (hasTop) list.add(new TriPoint(new Point3d(0.0, 0.0, height), new Point3d(x0, y0, height), new Point3d(x1, y1, height)));
		}
		if (list.isEmpty()) return null;
		return list.toArray(new TriPoint[list.size()]);
	}

	//-----------------------------------------------------------------------
	// ３次元の交差・テクスチャ
	//-----------------------------------------------------------------------

	/**
	 * ２つの三角形（３次元）の交線。交われば point0、point1 に交線の両端を入れて true。
	 * 同じ平面にある三角形は交線を求めない。
	 * @param hasTouch true なら頂点・辺で接するだけ（長さゼロ）も交わるとする
	 */
	public static boolean getTriangleTriangleIntersection(TriPoint triPoint0, TriPoint triPoint1, boolean hasTouch,
			Point3d point0, Point3d point1) {
		double[] seg0 = clipByPlane(triPoint0, triPoint1);
		if (seg0 == null) return false;
		double[] seg1 = clipByPlane(triPoint1, triPoint0);
		if (seg1 == null) return false;
		// 交線の方向の上で２つの区間の共通部分
		double dx = seg0[3] - seg0[0], dy = seg0[4] - seg0[1], dz = seg0[5] - seg0[2];
		Vector3d n0 = new Vector3d();
		Vector3d n1 = new Vector3d();
		if (!triPoint0.getNormalVector(n0) || !triPoint1.getNormalVector(n1)) return false;
		Vector3d dir = new Vector3d();
		dir.cross(n0, n1);
		if (dir.length() == 0.0) return false;
		double a0 = dir.x * seg0[0] + dir.y * seg0[1] + dir.z * seg0[2];
		double a1 = dir.x * seg0[3] + dir.y * seg0[4] + dir.z * seg0[5];
		double b0 = dir.x * seg1[0] + dir.y * seg1[1] + dir.z * seg1[2];
		double b1 = dir.x * seg1[3] + dir.y * seg1[4] + dir.z * seg1[5];
		double lo = Math.max(Math.min(a0, a1), Math.min(b0, b1));
		double hi = Math.min(Math.max(a0, a1), Math.max(b0, b1));
		if (lo > hi) return false;
		if (lo == hi && !hasTouch) return false;
		double span = a1 - a0;
		double t0 = (span == 0.0) ? 0.0 : (lo - a0) / span;
		double t1 = (span == 0.0) ? 0.0 : (hi - a0) / span;
		point0.set(seg0[0] + dx * t0, seg0[1] + dy * t0, seg0[2] + dz * t0);
		point1.set(seg0[0] + dx * t1, seg0[1] + dy * t1, seg0[2] + dz * t1);
		return true;
	}

	/** 三角形 t のうち、三角形 p の平面の上にある部分（線分 x0,y0,z0,x1,y1,z1）。なければ null */
	private static double[] clipByPlane(TriPoint t, TriPoint p) {
		Vector3d normal = new Vector3d();
		if (!p.getNormalVector(normal)) return null;
		Point3d[] apex = { t.apex0, t.apex1, t.apex2 };
		double[] d = new double[3];
		for (int ii = 0; ii < 3; ii++) {
			d[ii] = normal.x * (apex[ii].x - p.apex0.x) + normal.y * (apex[ii].y - p.apex0.y) + normal.z * (apex[ii].z - p.apex0.z);
			if (Math.abs(d[ii]) < 1.0e-12) d[ii] = 0.0;
		}
		if (d[0] == 0.0 && d[1] == 0.0 && d[2] == 0.0) return null;	// 同じ平面
		ArrayList<double[]> points = new ArrayList<double[]>(2);
		for (int ii = 0; ii < 3; ii++) {
			int jj = (ii + 1) % 3;
			if (d[ii] == 0.0) points.add(new double[] { apex[ii].x, apex[ii].y, apex[ii].z });
			if (d[ii] * d[jj] < 0.0) {
				double s = d[ii] / (d[ii] - d[jj]);
				points.add(new double[] { apex[ii].x + (apex[jj].x - apex[ii].x) * s,
						apex[ii].y + (apex[jj].y - apex[ii].y) * s, apex[ii].z + (apex[jj].z - apex[ii].z) * s });
			}
		}
		if (points.isEmpty()) return null;
		double[] a = points.get(0);
		double[] b = points.get(points.size() - 1);
		return new double[] { a[0], a[1], a[2], b[0], b[1], b[2] };
	}

	/**
	 * 三角形にテクスチャ座標を設定する。三角形の３頂点をすべて頂点に持つ多角形（polyline3d[k]）を探し、
	 * 同じ頂点のテクスチャ座標（polyline2d[k] の同じ番号の点）を使う。見つからない三角形があれば false。
	 */
	public static boolean setTextureCoordinate(TriPoint[] triPoint, Polyline3d[] polyline3d, Polyline2d[] polyline2d) {
		if (triPoint == null || polyline3d == null || polyline2d == null) return false;
		boolean allFound = true;
		for (TriPoint t : triPoint) {
			float[] texture = null;
			for (int kk = 0; kk < polyline3d.length && texture == null; kk++) {
				if (kk >= polyline2d.length || polyline2d[kk] == null) continue;
				int i0 = indexOf(polyline3d[kk], t.apex0);
				int i1 = indexOf(polyline3d[kk], t.apex1);
				int i2 = indexOf(polyline3d[kk], t.apex2);
				if (i0 < 0 || i1 < 0 || i2 < 0) continue;
				if (i0 >= polyline2d[kk].npoints || i1 >= polyline2d[kk].npoints || i2 >= polyline2d[kk].npoints) continue;
				double[] u = polyline2d[kk].xpoints, v = polyline2d[kk].ypoints;
				texture = new float[] { (float) u[i0], (float) v[i0], (float) u[i1], (float) v[i1], (float) u[i2], (float) v[i2] };
			}
			if (texture == null) {
				allFound = false;
				continue;
			}
			t.setTextureCoord(texture[0], texture[1], texture[2], texture[3], texture[4], texture[5]);
		}
		return allFound;
	}

	/** 頂点と同じＸＹＺ（地図座標の単位）の点の番号。なければ -1 */
	private static int indexOf(Polyline3d polyline3d, Point3d point3d) {
		for (int ii = 0; ii < polyline3d.npoints; ii++) {
			if (Geom3d.isSame(polyline3d.xpoints[ii], polyline3d.ypoints[ii], polyline3d.zpoints[ii], point3d.x, point3d.y, point3d.z)) return ii;
		}
		return -1;
	}
}
