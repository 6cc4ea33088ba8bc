package ixdefen.check;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;

/**
 * 線分(作成元付きの Segment3p)をタイルに登録し、交差、重なり、最も近い線分、線上の点などを速く調べる。
 * 線上の判定は地図座標の単位(Geom2d)の半分の距離で行う。
 */
public class CheckSegmentTile implements PolylineProcessable{
	private final TileIndex tileIndex;
	private final ArrayList<Segment3p> segmentList;

	/**
	 * @param rect2d 範囲
	 * @param count 予定する線分の数
	 */
	public CheckSegmentTile(Rect2d rect2d, int count){
		this(rect2d, count, TileIndex.OBJECT_PER_TILE);
	}

	/**
	 * @param rect2d 範囲
	 * @param count 予定する線分の数
	 * @param perTile タイルあたりの線分の数
	 */
	public CheckSegmentTile(Rect2d rect2d, int count, int perTile){
		tileIndex = new TileIndex(rect2d, count, perTile);
		segmentList = new ArrayList<Segment3p>(Math.max(count, 16));
	}

	/*------------------------------ 登録 ------------------------------*/

	/** 線分を登録する */
	public void addSegment(double x1, double y1, double z1, double x2, double y2, double z2, Object source){
		Segment3p segment3p = new Segment3p(x1, y1, z1, x2, y2, z2, source);
		segmentList.add(segment3p);
		tileIndex.add(segment3p, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
	}

	/** ポリラインの線分を登録する */
	public void addPolyline(int n, double[] x, double[] y, double[] z, Object source){
		for(int ii = 1; ii < n; ii++){
			addSegment(x[ii - 1], y[ii - 1], z[ii - 1], x[ii], y[ii], z[ii], source);
		}
	}

	/** ポリラインの線分を登録する */
	@Override
	public void addPolyline(Polyline3d polyline3d, Object source){
		addPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), source);
	}

	/** 登録した線分の数 */
	public int size(){ return segmentList.size(); }

	/** 作成時の範囲 */
	public Rect2d getRect2d(){ return tileIndex.getRect2d(); }

	/*------------------------------ 計算 ------------------------------*/

	private ArrayList candidate(double minX, double minY, double maxX, double maxY){
		ArrayList list = new ArrayList();
		tileIndex.collect(minX, minY, maxX, maxY, list);
		return list;
	}

	/** 検索の余裕(地図座標の単位より大きいこと) */
	private static final double MARGIN = 0.01;

	/** 点が線分上(最も近い線分上の点と地図座標の単位で同じ)か */
	private static boolean isOn(Segment3p s, double x, double y){
		double t = footParameter(s, x, y);
		Point3d a = s.getInit();
		Point3d b = s.getTerm();
		return Geom2d.isSame(x, y, a.x + t * (b.x - a.x), a.y + t * (b.y - a.y));
	}

	/** 線分上で点に最も近い位置のパラメータ(0～1) */
	private static double footParameter(Segment3p s, double x, double y){
		Point3d a = s.getInit();
		Point3d b = s.getTerm();
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double len2 = dx * dx + dy * dy;
		if(len2 == 0.0) return 0.0;
		double t = ((x - a.x) * dx + (y - a.y) * dy) / len2;
		return Math.max(0.0, Math.min(1.0, t));
	}

	private static double distance2D(Segment3p s, double x, double y){
		double t = footParameter(s, x, y);
		Point3d a = s.getInit();
		Point3d b = s.getTerm();
		return Math.hypot(x - (a.x + t * (b.x - a.x)), y - (a.y + t * (b.y - a.y)));
	}

	/** ２線分の交点のパラメータ {s, t}。平行や交わらない場合はnull(端点での接触は含む) */
	private static double[] intersection(double x1, double y1, double x2, double y2, Segment3p seg){
		Point3d a = seg.getInit();
		Point3d b = seg.getTerm();
		double dx = x2 - x1;
		double dy = y2 - y1;
		double ex = b.x - a.x;
		double ey = b.y - a.y;
		double den = dx * ey - dy * ex;
		if(den == 0.0) return null;
		double s = ((a.x - x1) * ey - (a.y - y1) * ex) / den;
		double t = ((a.x - x1) * dy - (a.y - y1) * dx) / den;
		if(s < 0.0 || s > 1.0 || t < 0.0 || t > 1.0) return null;
		return new double[]{s, t};
	}

	/*------------------------------ 線上 ------------------------------*/

	/** 点がいずれかの線分上にあるか */
	public boolean isOnSegment(double x, double y){
		return isOnSegment(x, y, null);
	}

	/**
	 * 点がいずれかの線分上にあるか。
	 * @param exceptSource この作成元の線分は除く(nullなら除かない)
	 */
	public boolean isOnSegment(double x, double y, Object exceptSource){
		ArrayList list = candidate(x - MARGIN, y - MARGIN, x + MARGIN, y + MARGIN);
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			if(exceptSource != null && s.getSource() == exceptSource) continue;
			if(isOn(s, x, y)) return true;
		}
		return false;
	}

	/** ポリラインの全頂点と全線分の中点が線分上にあるか */
	public boolean isOnSegment(int n, double[] x, double[] y){
		if(n <= 0) return false;
		for(int ii = 0; ii < n; ii++){
			if(!isOnSegment(x[ii], y[ii])) return false;
			if(ii > 0 && !isOnSegment((x[ii - 1] + x[ii]) / 2.0, (y[ii - 1] + y[ii]) / 2.0)) return false;
		}
		return true;
	}

	/**
	 * 点が線分上にあれば、線分上の標高を point3d.z に設定する。
	 * @return 線分上にあればtrue
	 */
	public boolean getElevation(Point3d point3d){
		ArrayList list = candidate(point3d.x - MARGIN, point3d.y - MARGIN, point3d.x + MARGIN, point3d.y + MARGIN);
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			if(!isOn(s, point3d.x, point3d.y)) continue;
			double t = footParameter(s, point3d.x, point3d.y);
			point3d.z = s.getInit().z + t * (s.getTerm().z - s.getInit().z);
			return true;
		}
		return false;
	}

	/**
	 * 同じ２点を結ぶ線分(XY)があるか。
	 * @param isSameDirection true: 同じ向きのものだけ
	 */
	public boolean hasSameSegment(double x1, double y1, double x2, double y2, boolean isSameDirection){
		return findSameSegment(x1, y1, x2, y2, isSameDirection) != null;
	}

	/**
	 * 同じ２点を結ぶ線分(XY)の作成元。
	 * @param isSameDirection true: 同じ向きのものだけ
	 * @return 無ければnull
	 */
	public Object getSameSegmentSource(double x1, double y1, double z1, double x2, double y2, double z2, boolean isSameDirection){
		Segment3p s = findSameSegment(x1, y1, x2, y2, isSameDirection);
		return (s == null) ? null : s.getSource();
	}

	private Segment3p findSameSegment(double x1, double y1, double x2, double y2, boolean isSameDirection){
		ArrayList list = candidate(x1 - MARGIN, y1 - MARGIN, x1 + MARGIN, y1 + MARGIN);
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			Point3d a = s.getInit();
			Point3d b = s.getTerm();
			if(Geom2d.isSame(a.x, a.y, x1, y1) && Geom2d.isSame(b.x, b.y, x2, y2)) return s;
			if(!isSameDirection && Geom2d.isSame(a.x, a.y, x2, y2) && Geom2d.isSame(b.x, b.y, x1, y1)) return s;
		}
		return null;
	}

	/*------------------------------ 交差 ------------------------------*/

	/**
	 * 線分と交差する線分があるか。端点だけで接するものは除く。
	 * @param isReport 交差した線分をログに書くか
	 */
	public boolean isSegmentIntersect(double x1, double y1, double x2, double y2, boolean isReport){
		ArrayList list = candidate(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			double[] p = intersection(x1, y1, x2, y2, s);
			if(p == null) continue;
			double px = x1 + p[0] * (x2 - x1);
			double py = y1 + p[0] * (y2 - y1);
			if((Geom2d.isSame(px, py, x1, y1) || Geom2d.isSame(px, py, x2, y2))
				&& (Geom2d.isSame(px, py, s.getInit().x, s.getInit().y) || Geom2d.isSame(px, py, s.getTerm().x, s.getTerm().y))) continue;
			if(isReport){
				ixdefen.util.Chk.wrt("CheckSegmentTile::isSegmentIntersect " + s.getInit() + " - " + s.getTerm());
			}
			return true;
		}
		return false;
	}

	/**
	 * 線分とすべての線分の交点を求める。交点の標高は登録した線分上で補間し、作成元はその線分の作成元。
	 * @param exceptSource この作成元の線分は除く(nullなら除かない)
	 * @param result 交点 Point3s を線分の始点から近い順に加える
	 * @return 加えた数
	 */
	@SuppressWarnings("unchecked")
	public int getAllIntersection1(double x1, double y1, double x2, double y2, Object exceptSource, ArrayList result){
		ArrayList list = candidate(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
		ArrayList<double[]> found = new ArrayList<double[]>();
		ArrayList<Point3s> point = new ArrayList<Point3s>();
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			if(exceptSource != null && s.getSource() == exceptSource) continue;
			double[] p = intersection(x1, y1, x2, y2, s);
			if(p == null) continue;
			Point3d a = s.getInit();
			Point3d b = s.getTerm();
			int k = 0;
			while(k < found.size() && found.get(k)[0] <= p[0]) k++;
			found.add(k, p);
			point.add(k, new Point3s(x1 + p[0] * (x2 - x1), y1 + p[0] * (y2 - y1), a.z + p[1] * (b.z - a.z), s.getSource()));
		}
		result.addAll(point);
		return point.size();
	}

	/**
	 * ポリラインを線分との交点で分ける。
	 * @param isInsertIntersection 交点を分けた両方のポリラインに入れる(false なら交点の前後の頂点で分ける)
	 * @param isRemoveSame 同じ位置の交点(参照の線分の頂点での交差など)は１つにする
	 * @return 分けたポリライン。交点が無ければ元の１本、点が２未満ならnull
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getDividedPolyline(int n, double[] x, double[] y, double[] z, boolean isInsertIntersection, boolean isRemoveSame){
		if(n < 2) return null;
		ArrayList result = new ArrayList();
		Polyline3d current = new Polyline3d(n);
		current.add(x[0], y[0], z[0]);
		for(int ii = 1; ii < n; ii++){
			ArrayList cross = new ArrayList();
			getAllIntersection1(x[ii - 1], y[ii - 1], x[ii], y[ii], null, cross);
			Point3s last = null;
			for(int kk = 0; kk < cross.size(); kk++){
				Point3s p = (Point3s)cross.get(kk);
				// 線分の端点での交差(つながり)では分けない
				if(Geom2d.isSame(p.x, p.y, x[ii - 1], y[ii - 1]) || Geom2d.isSame(p.x, p.y, x[ii], y[ii])) continue;
				if(isRemoveSame && last != null && Geom2d.isSame(p.x, p.y, last.x, last.y)) continue;
				last = p;
				double t = Math.hypot(p.x - x[ii - 1], p.y - y[ii - 1]) / Math.hypot(x[ii] - x[ii - 1], y[ii] - y[ii - 1]);
				double pz = z[ii - 1] + t * (z[ii] - z[ii - 1]);
				if(isInsertIntersection) current.add(p.x, p.y, pz);
				if(current.size() >= 2) result.add(current);
				current = new Polyline3d(n);
				if(isInsertIntersection) current.add(p.x, p.y, pz);
				else current.add(x[ii - 1], y[ii - 1], z[ii - 1]);
			}
			current.add(x[ii], y[ii], z[ii]);
		}
		if(current.size() >= 2) result.add(current);
		return result;
	}

	/*------------------------------ 近くの線分 ------------------------------*/

	/**
	 * 点から２次元距離 radius 以内の線分を集める。
	 * @param result Segment3p を加える
	 * @return 加えた数
	 */
	@SuppressWarnings("unchecked")
	public int pickSegmentByCircle(double x, double y, double radius, ArrayList result){
		ArrayList list = candidate(x - radius, y - radius, x + radius, y + radius);
		int count = 0;
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			if(distance2D(s, x, y) > radius) continue;
			result.add(s);
			count++;
		}
		return count;
	}

	/**
	 * 点から３次元距離 radius 以内の線分を集める。
	 * @param result Segment3p を加える
	 * @return 加えた数
	 */
	@SuppressWarnings("unchecked")
	public int pickSegmentBySphere(double x, double y, double z, double radius, ArrayList result){
		ArrayList list = candidate(x - radius, y - radius, x + radius, y + radius);
		int count = 0;
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			Point3d f = foot3D(s, x, y, z);
			if(Math.sqrt((f.x - x) * (f.x - x) + (f.y - y) * (f.y - y) + (f.z - z) * (f.z - z)) > radius) continue;
			result.add(s);
			count++;
		}
		return count;
	}

	/** 矩形にかかる線分。無ければnull */
	public Segment3p[] pickSegmentByRectangle(double minX, double minY, double maxX, double maxY){
		ArrayList list = candidate(minX, minY, maxX, maxY);
		ArrayList<Segment3p> result = new ArrayList<Segment3p>();
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			if(isSegmentInRectangle(s, minX, minY, maxX, maxY)) result.add(s);
		}
		return result.isEmpty() ? null : result.toArray(new Segment3p[result.size()]);
	}

	private static boolean isSegmentInRectangle(Segment3p s, double minX, double minY, double maxX, double maxY){
		Point3d a = s.getInit();
		Point3d b = s.getTerm();
		if(a.x >= minX && a.x <= maxX && a.y >= minY && a.y <= maxY) return true;
		if(b.x >= minX && b.x <= maxX && b.y >= minY && b.y <= maxY) return true;
		double[][] edge = {{minX, minY, maxX, minY}, {maxX, minY, maxX, maxY}, {maxX, maxY, minX, maxY}, {minX, maxY, minX, minY}};
		for(int kk = 0; kk < 4; kk++){
			if(intersection(edge[kk][0], edge[kk][1], edge[kk][2], edge[kk][3], s) != null) return true;
		}
		return false;
	}

	/**
	 * 三角形(辺上を含む)に接する線分を集める。
	 * @param result Segment3p を加える
	 * @return 加えた数(接していなければ0)
	 */
	@SuppressWarnings("unchecked")
	public int pickSegmentByTriangle(double x0, double y0, double x1, double y1, double x2, double y2, ArrayList result){
		ArrayList list = candidate(Math.min(x0, Math.min(x1, x2)), Math.min(y0, Math.min(y1, y2)),
			Math.max(x0, Math.max(x1, x2)), Math.max(y0, Math.max(y1, y2)));
		double[] tx = {x0, x1, x2};
		double[] ty = {y0, y1, y2};
		int count = 0;
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			boolean touch = isInTriangle(tx, ty, s.getInit().x, s.getInit().y) || isInTriangle(tx, ty, s.getTerm().x, s.getTerm().y);
			for(int kk = 0; kk < 3 && !touch; kk++){
				touch = intersection(tx[kk], ty[kk], tx[(kk + 1) % 3], ty[(kk + 1) % 3], s) != null;
			}
			if(!touch) continue;
			result.add(s);
			count++;
		}
		return count;
	}

	private static boolean isInTriangle(double[] tx, double[] ty, double x, double y){
		double d0 = (tx[1] - tx[0]) * (y - ty[0]) - (ty[1] - ty[0]) * (x - tx[0]);
		double d1 = (tx[2] - tx[1]) * (y - ty[1]) - (ty[2] - ty[1]) * (x - tx[1]);
		double d2 = (tx[0] - tx[2]) * (y - ty[2]) - (ty[0] - ty[2]) * (x - tx[2]);
		boolean neg = d0 < 0.0 || d1 < 0.0 || d2 < 0.0;
		boolean pos = d0 > 0.0 || d1 > 0.0 || d2 > 0.0;
		return !(neg && pos);
	}

	/**
	 * 点から２次元距離 radius 以内で最も近い線分と、その上の最も近い点を求める。
	 * @param foot 線分上の点(標高は線分上で補間)
	 * @return 線分。無ければnull
	 */
	public Segment3p pickNearestByCircle(double x, double y, double radius, Point3d foot){
		ArrayList list = candidate(x - radius, y - radius, x + radius, y + radius);
		Segment3p best = null;
		double bestDistance = radius;
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			double d = distance2D(s, x, y);
			if(d > bestDistance) continue;
			bestDistance = d;
			best = s;
		}
		if(best == null) return null;
		double t = footParameter(best, x, y);
		Point3d a = best.getInit();
		Point3d b = best.getTerm();
		foot.x = a.x + t * (b.x - a.x);
		foot.y = a.y + t * (b.y - a.y);
		foot.z = a.z + t * (b.z - a.z);
		return best;
	}

	/** 線分上で３次元で最も近い点 */
	private static Point3d foot3D(Segment3p s, double x, double y, double z){
		Point3d a = s.getInit();
		Point3d b = s.getTerm();
		double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
		double len2 = dx * dx + dy * dy + dz * dz;
		double t = (len2 == 0.0) ? 0.0 : ((x - a.x) * dx + (y - a.y) * dy + (z - a.z) * dz) / len2;
		t = Math.max(0.0, Math.min(1.0, t));
		return new Point3d(a.x + t * dx, a.y + t * dy, a.z + t * dz);
	}

	/**
	 * ３次元距離 distance 以内で最も近い線分上の点。作成元はその線分の作成元。
	 * @return 無ければnull
	 */
	public Point3s getFootSegment3D(double x, double y, double z, double distance){
		ArrayList list = candidate(x - distance, y - distance, x + distance, y + distance);
		Point3d best = null;
		Object source = null;
		double bestDistance = distance;
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			Point3d f = foot3D(s, x, y, z);
			double d = Math.sqrt((f.x - x) * (f.x - x) + (f.y - y) * (f.y - y) + (f.z - z) * (f.z - z));
			if(d > bestDistance) continue;
			bestDistance = d;
			best = f;
			source = s.getSource();
		}
		return (best == null) ? null : new Point3s(best.x, best.y, best.z, source);
	}
}
