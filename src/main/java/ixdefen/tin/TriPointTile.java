package ixdefen.tin;

import java.util.ArrayList;
import java.util.HashSet;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import ixdefen.check.TileIndex;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointProcessable;
import ixdefen.net.NetWork;

/**
 * 三角形(TriPoint)の集まり(TIN)。範囲をタイルに分けて登録し、点の標高、点を含む三角形、
 * 近くの辺などを速く求める。表示用に範囲を 6×6 の36区画に分けたリストも持つ。
 */
public class TriPointTile{
	/** 表示用区画の一辺の数(6×6=36区画) */
	private static final int SHOW_DIVISION = 6;
	/** タイルあたりの三角形の既定数 */
	private static final int TRIANGLE_PER_TILE = 16;

	private final Rect2d rect2d;
	private final TileIndex tileIndex;
	private final ArrayList<TriPoint> list;
	private final ArrayList[] showList = new ArrayList[SHOW_DIVISION * SHOW_DIVISION];
	private Rect3d rect3d = null;
	/** processTo3DMulti()の出力先 */
	private PolylineProcessable destination = null;
	/** ファイルから読み込んだTINか */
	private boolean isReadFromFile = false;

	/**
	 * @param rect2d 範囲
	 * @param count 予定する三角形の数
	 */
	public TriPointTile(Rect2d rect2d, int count){
		this(rect2d, count, TRIANGLE_PER_TILE);
	}

	/**
	 * @param rect2d 範囲
	 * @param count 予定する三角形の数
	 * @param perTile タイルあたりの三角形の数
	 */
	public TriPointTile(Rect2d rect2d, int count, int perTile){
		this.rect2d = (rect2d == null) ? new Rect2d() : new Rect2d(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY);
		tileIndex = new TileIndex(rect2d, count, perTile);
		list = new ArrayList<TriPoint>(Math.max(count, 16));
	}

	/*------------------------------ 登録 ------------------------------*/

	/** 三角形を登録する */
	@SuppressWarnings("unchecked")
	public void addTriPoint(TriPoint triPoint){
		Point3d a = triPoint.apex0;
		Point3d b = triPoint.apex1;
		Point3d c = triPoint.apex2;
		tileIndex.add(triPoint,
			Math.min(a.x, Math.min(b.x, c.x)), Math.min(a.y, Math.min(b.y, c.y)),
			Math.max(a.x, Math.max(b.x, c.x)), Math.max(a.y, Math.max(b.y, c.y)));
		list.add(triPoint);
		int k = getShowIndex((a.x + b.x + c.x) / 3.0, (a.y + b.y + c.y) / 3.0);
		if(showList[k] == null) showList[k] = new ArrayList(64);
		showList[k].add(triPoint);
		if(rect3d != null){
			rect3d.expand(a.x, a.y, a.z);
			rect3d.expand(b.x, b.y, b.z);
			rect3d.expand(c.x, c.y, c.z);
		}
	}

	/** 登録を終える。範囲を求め直す */
	public void endAdd(){
		list.trimToSize();
		rect3d = null;
		getRect3d();
	}

	/** 表示用区画の番号 */
	private int getShowIndex(double x, double y){
		double w = rect2d.maxX - rect2d.minX;
		double h = rect2d.maxY - rect2d.minY;
		int ix = (w > 0.0) ? (int)Math.floor((x - rect2d.minX) / w * SHOW_DIVISION) : 0;
		int iy = (h > 0.0) ? (int)Math.floor((y - rect2d.minY) / h * SHOW_DIVISION) : 0;
		ix = Math.max(0, Math.min(SHOW_DIVISION - 1, ix));
		iy = Math.max(0, Math.min(SHOW_DIVISION - 1, iy));
		return iy * SHOW_DIVISION + ix;
	}

	/** ファイルから読み込んだTINとする */
	public void setReadFromFile(){
		isReadFromFile = true;
	}

	/** processTo3DMulti()で作ったポリラインの出力先。nullで解除 */
	public void set3DPolylineDestination(PolylineProcessable polylineProcessable){
		destination = polylineProcessable;
	}

	/*------------------------------ 参照 ------------------------------*/

	public int size(){ return list.size(); }

	/** 全三角形(内部のリストそのもの) */
	public ArrayList getTriPointList(){ return list; }

	/** 表示用区画(0～35)の三角形。無ければnull */
	public ArrayList getTriPointList(int index){
		if(index < 0 || index >= showList.length) return null;
		return showList[index];
	}

	/** 全三角形の配列 */
	public TriPoint[] getTriPointArray(){
		return list.toArray(new TriPoint[list.size()]);
	}

	/**
	 * 全三角形をリストに追加する。
	 * @return 追加した数
	 */
	@SuppressWarnings("unchecked")
	public int referTriPoint(ArrayList arrayList){
		arrayList.addAll(list);
		return list.size();
	}

	/** referTriPoint()と同じ */
	public int getTriPoint(ArrayList arrayList){
		return referTriPoint(arrayList);
	}

	/** 作成時の範囲 */
	public Rect2d getWholeRect2d(){ return rect2d; }

	/** 三角形の範囲(２次元) */
	public Rect2d getRec2d(){
		Rect3d r = getRect3d();
		if(list.isEmpty()) return new Rect2d();
		return new Rect2d(r.minX, r.minY, r.maxX, r.maxY);
	}

	/** 三角形の範囲(３次元) */
	public Rect3d getRect3d(){
		if(rect3d == null){
			rect3d = new Rect3d();
			for(int ii = 0; ii < list.size(); ii++){
				TriPoint t = list.get(ii);
				rect3d.expand(t.apex0.x, t.apex0.y, t.apex0.z);
				rect3d.expand(t.apex1.x, t.apex1.y, t.apex1.z);
				rect3d.expand(t.apex2.x, t.apex2.y, t.apex2.z);
			}
		}
		return rect3d;
	}

	/** 三角形の範囲で rect を広げる */
	public void getRect3d(Rect3d rect){
		if(list.isEmpty()) return;
		rect.expand(getRect3d());
	}

	/** 水平面積の合計 */
	public double getArea2D(){
		double area = 0.0;
		for(int ii = 0; ii < list.size(); ii++) area += Math.abs(area2D(list.get(ii)));
		return area;
	}

	/** 斜面積の合計 */
	public double getArea3D(){
		double area = 0.0;
		for(int ii = 0; ii < list.size(); ii++) area += area3D(list.get(ii));
		return area;
	}

	/** すべての頂点の標高をzにする */
	public void setElevation(double z){
		for(int ii = 0; ii < list.size(); ii++){
			TriPoint t = list.get(ii);
			t.apex0.z = z;
			t.apex1.z = z;
			t.apex2.z = z;
		}
		rect3d = null;
	}

	/** 全三角形を渡す */
	public void sendTriPointToProcessable(TriPointProcessable triPointProcessable){
		for(int ii = 0; ii < list.size(); ii++) triPointProcessable.addTriPoint(list.get(ii));
	}

	/*------------------------------ 三角形の計算 ------------------------------*/

	/** 有向水平面積(左回り正) */
	static double area2D(TriPoint t){
		return ((t.apex1.x - t.apex0.x) * (t.apex2.y - t.apex0.y)
			- (t.apex1.y - t.apex0.y) * (t.apex2.x - t.apex0.x)) / 2.0;
	}

	static double area3D(TriPoint t){
		double ax = t.apex1.x - t.apex0.x, ay = t.apex1.y - t.apex0.y, az = t.apex1.z - t.apex0.z;
		double bx = t.apex2.x - t.apex0.x, by = t.apex2.y - t.apex0.y, bz = t.apex2.z - t.apex0.z;
		double cx = ay * bz - az * by;
		double cy = az * bx - ax * bz;
		double cz = ax * by - ay * bx;
		return Math.sqrt(cx * cx + cy * cy + cz * cz) / 2.0;
	}

	/** 点が三角形の内部か辺上にあるか(２次元) */
	static boolean contains(TriPoint t, double x, double y){
		double d0 = cross(t.apex0, t.apex1, x, y);
		double d1 = cross(t.apex1, t.apex2, x, y);
		double d2 = cross(t.apex2, t.apex0, x, y);
		boolean hasNeg = d0 < 0.0 || d1 < 0.0 || d2 < 0.0;
		boolean hasPos = d0 > 0.0 || d1 > 0.0 || d2 > 0.0;
		if(hasNeg && hasPos) return false;
		// 面積0の三角形は含まない
		return hasNeg || hasPos;
	}

	private static double cross(Point3d a, Point3d b, double x, double y){
		return (b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x);
	}

	/** 三角形の平面上の標高(面積0ならNaN) */
	static double elevation(TriPoint t, double x, double y){
		double det = (t.apex1.x - t.apex0.x) * (t.apex2.y - t.apex0.y) - (t.apex1.y - t.apex0.y) * (t.apex2.x - t.apex0.x);
		if(det == 0.0) return Double.NaN;
		double u = ((x - t.apex0.x) * (t.apex2.y - t.apex0.y) - (y - t.apex0.y) * (t.apex2.x - t.apex0.x)) / det;
		double v = ((t.apex1.x - t.apex0.x) * (y - t.apex0.y) - (t.apex1.y - t.apex0.y) * (x - t.apex0.x)) / det;
		return t.apex0.z + u * (t.apex1.z - t.apex0.z) + v * (t.apex2.z - t.apex0.z);
	}

	/** 点を含む三角形。無ければnull */
	private TriPoint getTriPointAt(double x, double y){
		ArrayList candidate = new ArrayList(8);
		tileIndex.collect(x, y, x, y, candidate);
		for(int ii = 0; ii < candidate.size(); ii++){
			TriPoint t = (TriPoint)candidate.get(ii);
			if(contains(t, x, y)) return t;
		}
		return null;
	}

	/*------------------------------ 点 ------------------------------*/

	/** 点がいずれかの三角形の内部か辺上にあるか */
	public boolean isInTriangle(double x, double y){
		return getTriPointAt(x, y) != null;
	}

	/** 点列のいずれかの点が三角形の内部か辺上にあるか */
	public boolean isInTriangle(int n, double[] x, double[] y){
		for(int ii = 0; ii < n; ii++){
			if(isInTriangle(x[ii], y[ii])) return true;
		}
		return false;
	}

	/**
	 * 点のXYでのTIN上の標高を point3d.z に設定する。
	 * @return TIN上にあればtrue(TIN外はzを変えない)
	 */
	public boolean getElevationOnTin(Point3d point3d){
		TriPoint t = getTriPointAt(point3d.x, point3d.y);
		if(t == null) return false;
		double z = elevation(t, point3d.x, point3d.y);
		if(Double.isNaN(z)) return false;
		point3d.z = z;
		return true;
	}

	/**
	 * TIN上ならその標高、TIN外なら最も近い辺上の点の標高を point3d.z に設定する。
	 * @return 標高を設定したらtrue(三角形が無いとfalse)
	 */
	public boolean getElevationOnTinNear(Point3d point3d){
		if(getElevationOnTin(point3d)) return true;
		if(list.isEmpty()) return false;
		Rect3d r = getRect3d();
		double size = Math.max(r.maxX - r.minX, r.maxY - r.minY);
		double radius = Math.max(size / 64.0, 1.0e-6);
		Point3d near = new Point3d();
		while(true){
			if(getNearestEdgePoint(point3d.x, point3d.y, radius, near)){
				point3d.z = near.z;
				return true;
			}
			// 範囲全体を探しても無い場合は終わる
			if(radius > 2.0 * (size + Math.abs(point3d.x - r.minX) + Math.abs(point3d.y - r.minY))) return false;
			radius *= 2.0;
		}
	}

	/**
	 * 半径内で最も近い三角形の辺上の点を求める。
	 * @param result 辺上の点(標高を含む)
	 * @return 見つかればtrue
	 */
	public boolean getNearestEdgePoint(double x, double y, double radius, Point3d result){
		ArrayList candidate = new ArrayList();
		tileIndex.collect(x - radius, y - radius, x + radius, y + radius, candidate);
		double best = radius;
		boolean found = false;
		for(int ii = 0; ii < candidate.size(); ii++){
			TriPoint t = (TriPoint)candidate.get(ii);
			Point3d[] p = {t.apex0, t.apex1, t.apex2};
			for(int kk = 0; kk < 3; kk++){
				Point3d a = p[kk];
				Point3d b = p[(kk + 1) % 3];
				double dx = b.x - a.x;
				double dy = b.y - a.y;
				double len2 = dx * dx + dy * dy;
				double s = (len2 == 0.0) ? 0.0 : ((x - a.x) * dx + (y - a.y) * dy) / len2;
				s = Math.max(0.0, Math.min(1.0, s));
				double fx = a.x + s * dx;
				double fy = a.y + s * dy;
				double d = Math.sqrt((x - fx) * (x - fx) + (y - fy) * (y - fy));
				if(d <= best){
					best = d;
					found = true;
					result.x = fx;
					result.y = fy;
					result.z = a.z + s * (b.z - a.z);
				}
			}
		}
		return found;
	}

	/** 同じ３頂点(順序は問わない)を持つ別の三角形があるか */
	public boolean hasSameTriangle(TriPoint triPoint){
		ArrayList candidate = new ArrayList();
		Point3d a = triPoint.apex0;
		tileIndex.collect(a.x, a.y, a.x, a.y, candidate);
		for(int ii = 0; ii < candidate.size(); ii++){
			TriPoint t = (TriPoint)candidate.get(ii);
			if(t == triPoint) continue;
			if(hasApex(t, triPoint.apex0) && hasApex(t, triPoint.apex1) && hasApex(t, triPoint.apex2)) return true;
		}
		return false;
	}

	private static boolean hasApex(TriPoint t, Point3d p){
		return isSameXyz(t.apex0, p) || isSameXyz(t.apex1, p) || isSameXyz(t.apex2, p);
	}

	private static boolean isSameXyz(Point3d a, Point3d b){
		return a.x == b.x && a.y == b.y && a.z == b.z;
	}

	/**
	 * 指定した辺(XYで比較、向きは問わない)を持つ三角形を返す。
	 * @return 無ければnull
	 */
	public TriPoint searchSameEdge(double x0, double y0, double z0, double x1, double y1, double z1){
		ArrayList candidate = new ArrayList();
		tileIndex.collect(x0, y0, x0, y0, candidate);
		for(int ii = 0; ii < candidate.size(); ii++){
			TriPoint t = (TriPoint)candidate.get(ii);
			Point3d[] p = {t.apex0, t.apex1, t.apex2};
			for(int kk = 0; kk < 3; kk++){
				Point3d a = p[kk];
				Point3d b = p[(kk + 1) % 3];
				if(a.x == x0 && a.y == y0 && b.x == x1 && b.y == y1) return t;
				if(a.x == x1 && a.y == y1 && b.x == x0 && b.y == y0) return t;
			}
		}
		return null;
	}

	/*------------------------------ 線分との交差 ------------------------------*/

	/**
	 * 線分(２次元)と三角形の辺の交点のうち、始点に最も近いものを求める。
	 * 始点・終点で接するだけのものは除く。
	 * @param result x,y,zに交点(zは辺上の標高)、wに始点からの距離
	 * @return 交点があればtrue
	 */
	public boolean getIntersectionNear2D(double x1, double y1, double x2, double y2, Point4d result){
		ArrayList candidate = new ArrayList();
		tileIndex.collect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), candidate);
		double best = Double.MAX_VALUE;
		double dx = x2 - x1;
		double dy = y2 - y1;
		double length = Math.sqrt(dx * dx + dy * dy);
		for(int ii = 0; ii < candidate.size(); ii++){
			TriPoint t = (TriPoint)candidate.get(ii);
			Point3d[] p = {t.apex0, t.apex1, t.apex2};
			for(int kk = 0; kk < 3; kk++){
				Point3d a = p[kk];
				Point3d b = p[(kk + 1) % 3];
				double ex = b.x - a.x;
				double ey = b.y - a.y;
				double den = dx * ey - dy * ex;
				if(den == 0.0) continue;
				double s = ((a.x - x1) * ey - (a.y - y1) * ex) / den;
				double u = ((a.x - x1) * dy - (a.y - y1) * dx) / den;
				if(s <= 0.0 || s >= 1.0 || u < 0.0 || u > 1.0) continue;
				double d = s * length;
				if(d < best){
					best = d;
					result.x = x1 + s * dx;
					result.y = y1 + s * dy;
					result.z = a.z + u * (b.z - a.z);
					result.w = d;
				}
			}
		}
		return best != Double.MAX_VALUE;
	}

	/**
	 * ３次元の線分と交わる三角形のうち、始点に最も近いものを求める。
	 * @param result x,y,zに交点、wに始点からの距離
	 * @return 交わる三角形。無ければnull
	 */
	public TriPoint getIntersectionNear3D(Segment3d segment3d, Point4d result){
		double ox = segment3d.initX, oy = segment3d.initY, oz = segment3d.initZ;
		double dx = segment3d.termX - ox, dy = segment3d.termY - oy, dz = segment3d.termZ - oz;
		// 長さ0の線分(平らなTINの高さで切った線分など)は、その点が三角形の面上にあれば交点とする
		if(dx == 0.0 && dy == 0.0 && dz == 0.0){
			TriPoint tri = getTriPointAt(ox, oy);
			if(tri == null || !(Math.abs(elevation(tri, ox, oy) - oz) <= 1.0e-9)) return null;
			result.set(ox, oy, oz, 0.0);
			return tri;
		}
		ArrayList candidate = new ArrayList();
		tileIndex.collect(Math.min(ox, segment3d.termX), Math.min(oy, segment3d.termY),
			Math.max(ox, segment3d.termX), Math.max(oy, segment3d.termY), candidate);
		double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
		double bestT = Double.MAX_VALUE;
		TriPoint bestTri = null;
		for(int ii = 0; ii < candidate.size(); ii++){
			TriPoint tri = (TriPoint)candidate.get(ii);
			// Moller-Trumbore
			double e1x = tri.apex1.x - tri.apex0.x, e1y = tri.apex1.y - tri.apex0.y, e1z = tri.apex1.z - tri.apex0.z;
			double e2x = tri.apex2.x - tri.apex0.x, e2y = tri.apex2.y - tri.apex0.y, e2z = tri.apex2.z - tri.apex0.z;
			double px = dy * e2z - dz * e2y, py = dz * e2x - dx * e2z, pz = dx * e2y - dy * e2x;
			double det = e1x * px + e1y * py + e1z * pz;
			if(det == 0.0) continue;
			double inv = 1.0 / det;
			double tx = ox - tri.apex0.x, ty = oy - tri.apex0.y, tz = oz - tri.apex0.z;
			double u = (tx * px + ty * py + tz * pz) * inv;
			if(u < 0.0 || u > 1.0) continue;
			double qx = ty * e1z - tz * e1y, qy = tz * e1x - tx * e1z, qz = tx * e1y - ty * e1x;
			double v = (dx * qx + dy * qy + dz * qz) * inv;
			if(v < 0.0 || u + v > 1.0) continue;
			double t = (e2x * qx + e2y * qy + e2z * qz) * inv;
			if(t < 0.0 || t > 1.0 || t >= bestT) continue;
			bestT = t;
			bestTri = tri;
		}
		if(bestTri == null) return null;
		result.x = ox + bestT * dx;
		result.y = oy + bestT * dy;
		result.z = oz + bestT * dz;
		result.w = bestT * length;
		return bestTri;
	}

	/*------------------------------ 三次元化 ------------------------------*/

	/**
	 * ２次元のポリラインをTINに沿わせる。頂点と三角形の辺との交点に標高を付ける。
	 * @param source 作成元(使わない場合null)
	 * @param isInsertIntersection 三角形の辺との交点を頂点に加えるか
	 * @return TIN上の点で作ったポリライン。TIN上の点が無ければnull
	 */
	public Polyline3d processTo3DSingle(int n, double[] x, double[] y, Object source, boolean isInsertIntersection){
		ArrayList<Point3d> points = new ArrayList<Point3d>(n * 2);
		collectDraped(n, x, y, isInsertIntersection, points, null);
		if(points.isEmpty()) return null;
		Polyline3d polyline3d = new Polyline3d(points.size());
		for(int ii = 0; ii < points.size(); ii++){
			Point3d p = points.get(ii);
			polyline3d.add(p.x, p.y, p.z);
		}
		return polyline3d;
	}

	/**
	 * ２次元のポリラインをTINに沿わせ、TIN上で連続する部分ごとのポリラインを
	 * set3DPolylineDestination()の出力先に渡す。
	 * @param source 出力先に渡す作成元
	 * @return 渡したポリラインの数
	 */
	public int processTo3DMulti(int n, double[] x, double[] y, Object source){
		ArrayList<ArrayList<Point3d>> parts = new ArrayList<ArrayList<Point3d>>();
		collectDraped(n, x, y, true, null, parts);
		int count = 0;
		for(int ii = 0; ii < parts.size(); ii++){
			ArrayList<Point3d> part = parts.get(ii);
			if(part.size() < 2) continue;
			Polyline3d polyline3d = new Polyline3d(part.size());
			for(int jj = 0; jj < part.size(); jj++){
				Point3d p = part.get(jj);
				polyline3d.add(p.x, p.y, p.z);
			}
			if(destination != null) destination.addPolyline(polyline3d, source);
			count++;
		}
		return count;
	}

	/**
	 * 頂点と辺の交点をたどりTIN上の点を集める。
	 * @param points 全点(nullなら集めない)
	 * @param parts TIN上で連続する部分(nullなら集めない)
	 */
	private void collectDraped(int n, double[] x, double[] y, boolean isInsertIntersection,
			ArrayList<Point3d> points, ArrayList<ArrayList<Point3d>> parts){
		ArrayList<Point3d> current = null;
		for(int ii = 0; ii < n; ii++){
			if(ii > 0 && isInsertIntersection){
				// 線分と辺の交点を始点からの距離順に加える
				ArrayList<Point4d> cross = listIntersection(x[ii - 1], y[ii - 1], x[ii], y[ii]);
				for(int kk = 0; kk < cross.size(); kk++){
					Point4d c = cross.get(kk);
					Point3d p = new Point3d(c.x, c.y, c.z);
					if(points != null) addDistinct(points, p);
					if(parts != null){
						if(current == null){
							current = new ArrayList<Point3d>();
							parts.add(current);
						}
						addDistinct(current, p);
						// 交点の先がTIN外なら部分を閉じる
						double mx = (kk + 1 < cross.size()) ? (c.x + cross.get(kk + 1).x) / 2.0 : (c.x + x[ii]) / 2.0;
						double my = (kk + 1 < cross.size()) ? (c.y + cross.get(kk + 1).y) / 2.0 : (c.y + y[ii]) / 2.0;
						if(!isInTriangle(mx, my)) current = null;
					}
				}
			}
			Point3d p = new Point3d(x[ii], y[ii], 0.0);
			if(getElevationOnTin(p)){
				if(points != null) addDistinct(points, p);
				if(parts != null){
					if(current == null){
						current = new ArrayList<Point3d>();
						parts.add(current);
					}
					addDistinct(current, p);
				}
			}else{
				current = null;
			}
		}
	}

	private static void addDistinct(ArrayList<Point3d> list, Point3d p){
		if(!list.isEmpty()){
			Point3d last = list.get(list.size() - 1);
			if(last.x == p.x && last.y == p.y) return;
		}
		list.add(p);
	}

	/** 線分と三角形の辺の交点(始点からの距離順、wは距離) */
	private ArrayList<Point4d> listIntersection(double x1, double y1, double x2, double y2){
		ArrayList candidate = new ArrayList();
		tileIndex.collect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), candidate);
		ArrayList<Point4d> result = new ArrayList<Point4d>();
		double dx = x2 - x1;
		double dy = y2 - y1;
		for(int ii = 0; ii < candidate.size(); ii++){
			TriPoint t = (TriPoint)candidate.get(ii);
			Point3d[] p = {t.apex0, t.apex1, t.apex2};
			for(int kk = 0; kk < 3; kk++){
				Point3d a = p[kk];
				Point3d b = p[(kk + 1) % 3];
				double ex = b.x - a.x;
				double ey = b.y - a.y;
				double den = dx * ey - dy * ex;
				if(den == 0.0) continue;
				double s = ((a.x - x1) * ey - (a.y - y1) * ex) / den;
				double u = ((a.x - x1) * dy - (a.y - y1) * dx) / den;
				if(s <= 0.0 || s >= 1.0 || u < 0.0 || u > 1.0) continue;
				Point4d c = new Point4d(x1 + s * dx, y1 + s * dy, a.z + u * (b.z - a.z), s);
				// 隣の三角形と共有する辺の同じ交点は１つにする
				boolean same = false;
				for(int jj = 0; jj < result.size(); jj++){
					if(Math.abs(result.get(jj).w - s) < 1.0e-12){
						same = true;
						break;
					}
				}
				if(!same) result.add(c);
			}
		}
		result.sort((p, q) -> Double.compare(p.w, q.w));
		return result;
	}

	/*------------------------------ 勾配 ------------------------------*/

	/** 三角形の最急勾配の水平方向(下り)。平らならnull */
	private static double[] getDownDirection(TriPoint t){
		double ax = t.apex1.x - t.apex0.x, ay = t.apex1.y - t.apex0.y, az = t.apex1.z - t.apex0.z;
		double bx = t.apex2.x - t.apex0.x, by = t.apex2.y - t.apex0.y, bz = t.apex2.z - t.apex0.z;
		double det = ax * by - ay * bx;
		if(det == 0.0) return null;
		// z = z0 + gx*(x-x0) + gy*(y-y0) の勾配
		double gx = (az * by - ay * bz) / det;
		double gy = (ax * bz - az * bx) / det;
		if(gx == 0.0 && gy == 0.0) return null;
		return new double[]{-gx, -gy, gx, gy};
	}

	/**
	 * 点のある三角形の最急勾配の向きを求める。
	 * @param isDown true:下りの向き、false:上りの向き
	 * @param point3d 点(zにTIN上の標高を設定する)
	 * @param result 勾配の向きの３次元ベクトル(水平成分の長さ1)
	 * @return result。TIN外や平らな場合はnull
	 */
	public Vector3d getGetMostSlopeVector(boolean isDown, Point3d point3d, Vector3d result){
		TriPoint t = getTriPointAt(point3d.x, point3d.y);
		if(t == null) return null;
		double[] g = getDownDirection(t);
		if(g == null) return null;
		point3d.z = elevation(t, point3d.x, point3d.y);
		double dx = isDown ? g[0] : -g[0];
		double dy = isDown ? g[1] : -g[1];
		double len = Math.sqrt(dx * dx + dy * dy);
		// 水平に1進んだときの標高差
		double dz = g[2] * dx / len + g[3] * dy / len;
		result.set(dx / len, dy / len, dz);
		return result;
	}

	/**
	 * 最大傾斜線を１つの三角形だけ進める。
	 * @param isDown true:下り、false:上り
	 * @param start 始点(zにTIN上の標高を設定する)
	 * @param next 三角形から出る点
	 * @param set 通過済みの三角形(これらは使わない)
	 * @return 使った三角形。進めなければnull
	 */
	public TriPoint getMostSlopeOn(boolean isDown, Point3d start, Point3d next, HashSet set){
		ArrayList candidate = new ArrayList();
		double e = 1.0e-9 * Math.max(1.0, Math.abs(start.x) + Math.abs(start.y));
		tileIndex.collect(start.x - e, start.y - e, start.x + e, start.y + e, candidate);
		TriPoint best = null;
		double bestLength = 0.0;
		for(int ii = 0; ii < candidate.size(); ii++){
			TriPoint t = (TriPoint)candidate.get(ii);
			if(set != null && set.contains(t)) continue;
			if(!containsNear(t, start.x, start.y, e)) continue;
			double[] g = getDownDirection(t);
			if(g == null) continue;
			double dx = isDown ? g[0] : -g[0];
			double dy = isDown ? g[1] : -g[1];
			// 三角形の中を進む距離
			double s = exitParameter(t, start.x, start.y, dx, dy);
			if(s <= 0.0) continue;
			double length = s * Math.sqrt(dx * dx + dy * dy);
			if(length > bestLength){
				bestLength = length;
				best = t;
				next.x = start.x + s * dx;
				next.y = start.y + s * dy;
			}
		}
		if(best == null) return null;
		start.z = elevation(best, start.x, start.y);
		next.z = elevation(best, next.x, next.y);
		return best;
	}

	private static boolean containsNear(TriPoint t, double x, double y, double e){
		if(contains(t, x, y)) return true;
		double sign = (area2D(t) >= 0.0) ? 1.0 : -1.0;
		Point3d[] p = {t.apex0, t.apex1, t.apex2};
		for(int kk = 0; kk < 3; kk++){
			Point3d a = p[kk];
			Point3d b = p[(kk + 1) % 3];
			double len = Math.hypot(b.x - a.x, b.y - a.y);
			if(len == 0.0) return false;
			if(sign * cross(a, b, x, y) / len < -e) return false;
		}
		return true;
	}

	/** 点から向き(dx,dy)に進んで三角形から出るまでのパラメータ。進めなければ0 */
	private static double exitParameter(TriPoint t, double x, double y, double dx, double dy){
		double sign = (area2D(t) >= 0.0) ? 1.0 : -1.0;
		double sMax = Double.MAX_VALUE;
		Point3d[] p = {t.apex0, t.apex1, t.apex2};
		for(int kk = 0; kk < 3; kk++){
			Point3d a = p[kk];
			Point3d b = p[(kk + 1) % 3];
			// 辺の内側の符号付き距離 f(s) = f0 + s*f1
			double f0 = sign * cross(a, b, x, y);
			double f1 = sign * ((b.x - a.x) * dy - (b.y - a.y) * dx);
			if(f1 < 0.0){
				double s = -f0 / f1;
				if(s < sMax) sMax = s;
			}
		}
		return (sMax == Double.MAX_VALUE || sMax < 0.0) ? 0.0 : sMax;
	}

	/**
	 * ポリラインの右と左のどちらが高いかを調べる。各線分の中点の少し右と左でTINの標高を比べる。
	 * @return 1:右が高い、-1:左が高い、0:判定できない
	 */
	public int whichSideIsHigh(Polyline3d polyline3d){
		int n = polyline3d.size();
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		int right = 0;
		int left = 0;
		Point3d pr = new Point3d();
		Point3d pl = new Point3d();
		for(int ii = 1; ii < n; ii++){
			double dx = x[ii] - x[ii - 1];
			double dy = y[ii] - y[ii - 1];
			double len = Math.sqrt(dx * dx + dy * dy);
			if(len == 0.0) continue;
			double offset = len * 0.01;
			double mx = (x[ii] + x[ii - 1]) / 2.0;
			double my = (y[ii] + y[ii - 1]) / 2.0;
			// 右は進行方向を時計回りに90度
			pr.x = mx + dy / len * offset;
			pr.y = my - dx / len * offset;
			pl.x = mx - dy / len * offset;
			pl.y = my + dx / len * offset;
			if(!getElevationOnTin(pr) || !getElevationOnTin(pl)) continue;
			if(pr.z > pl.z) right++;
			else if(pr.z < pl.z) left++;
		}
		if(right > left) return 1;
		if(left > right) return -1;
		return 0;
	}

	/*------------------------------ 輪郭 ------------------------------*/

	/**
	 * 三角形群の輪郭線(外周と穴)。
	 * @return 閉じたポリライン。無ければnull
	 */
	public Polyline3d[] createOutline(){
		if(list.isEmpty()) return null;
		NetWork netWork = new NetWork(rect2d, list.size() * 3);
		for(int ii = 0; ii < list.size(); ii++){
			TriPoint t = list.get(ii);
			if(area2D(t) == 0.0) continue;
			// 右回りの三角形は左回りにして辺の向きをそろえる
			if(area2D(t) > 0.0){
				netWork.addTriangleUniqueZ(t.apex0.x, t.apex0.y, t.apex0.z, t.apex1.x, t.apex1.y, t.apex1.z, t.apex2.x, t.apex2.y, t.apex2.z);
			}else{
				netWork.addTriangleUniqueZ(t.apex0.x, t.apex0.y, t.apex0.z, t.apex2.x, t.apex2.y, t.apex2.z, t.apex1.x, t.apex1.y, t.apex1.z);
			}
		}
		return netWork.createOutlinePolyline3d();
	}

	/**
	 * 複数のTINを１つにまとめる(三角形は共有する)。nullの要素は飛ばす。
	 */
	public static TriPointTile createMerged(TriPointTile[] triPointTile){
		Rect2d rect = new Rect2d();
		int count = 0;
		for(int ii = 0; ii < triPointTile.length; ii++){
			if(triPointTile[ii] == null || triPointTile[ii].size() == 0) continue;
			Rect3d r = triPointTile[ii].getRect3d();
			rect.expand(r.minX, r.minY);
			rect.expand(r.maxX, r.maxY);
			count += triPointTile[ii].size();
		}
		TriPointTile merged = new TriPointTile(rect, count);
		for(int ii = 0; ii < triPointTile.length; ii++){
			if(triPointTile[ii] == null) continue;
			ArrayList<TriPoint> l = triPointTile[ii].list;
			for(int jj = 0; jj < l.size(); jj++) merged.addTriPoint(l.get(jj));
		}
		merged.endAdd();
		return merged;
	}
}
