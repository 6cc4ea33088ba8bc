package ixdefen.check;

import java.util.ArrayList;
import java.util.Comparator;

import javax.vecmath.Point3d;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;

/**
 * 点(作成元付きの Point3s)をタイルに登録し、同じ点、円・球・矩形・線分の近くの点を速く探す。
 * 同じ点の判定は、XYもZも地図座標の単位(Geom2d.isSame)で行う。
 */
public class PointChecker{
	private final TileIndex tileIndex;
	private final ArrayList<Point3s> pointList;
	private final Rect2d region;

	/**
	 * @param rect2d 範囲
	 * @param count 予定する点の数
	 */
	public PointChecker(Rect2d rect2d, int count){
		this(rect2d, count, TileIndex.OBJECT_PER_TILE);
	}

	/**
	 * @param rect2d 範囲
	 * @param count 予定する点の数
	 * @param perTile タイルあたりの点の数
	 */
	public PointChecker(Rect2d rect2d, int count, int perTile){
		tileIndex = new TileIndex(rect2d, count, perTile);
		pointList = new ArrayList<Point3s>(Math.max(count, 16));
		region = tileIndex.getRect2d();
	}

	/*------------------------------ 登録 ------------------------------*/

	/**
	 * 点を登録する。同じXYZの点があっても登録する(作成元ごとに残す)。
	 * @param source 作成元
	 * @param isCheckSame true: 同じXYZの点が既にあるか調べる
	 * @return 同じXYZの点が無かったらtrue(isCheckSame が false なら常にtrue)
	 */
	public boolean addPoint(double x, double y, double z, Object source, boolean isCheckSame){
		boolean isNew = !isCheckSame || searchPoint(x, y, z) == null;
		Point3s point3s = new Point3s(x, y, z, source);
		pointList.add(point3s);
		tileIndex.add(point3s, x, y);
		return isNew;
	}

	/** 点を登録する(同じ点も登録する) */
	public boolean addPoint(Point3d point3d, Object source){
		return addPoint(point3d.x, point3d.y, point3d.z, source, false);
	}

	public int getPointCount(){ return pointList.size(); }

	/** 登録した点(登録順) */
	public Point3s[] getPoint3sArray(){
		return pointList.toArray(new Point3s[pointList.size()]);
	}

	/** 作成時の範囲 */
	public Rect2d getRegion(){ return region; }

	/** 登録した点の範囲 */
	public Rect3d getRect3d(){
		Rect3d rect3d = new Rect3d();
		for(int ii = 0; ii < pointList.size(); ii++){
			Point3s p = pointList.get(ii);
			rect3d.expand(p.x, p.y, p.z);
		}
		return rect3d;
	}

	/*------------------------------ 検索 ------------------------------*/

	private ArrayList candidate(double minX, double minY, double maxX, double maxY){
		ArrayList list = new ArrayList();
		tileIndex.collect(minX, minY, maxX, maxY, list);
		return list;
	}

	/** 検索の余裕(地図座標の単位より大きいこと) */
	private static final double MARGIN = 0.01;

	/** 同じXYZ(地図座標の単位)の点。無ければnull */
	public Point3s searchPoint(double x, double y, double z){
		ArrayList list = candidate(x - MARGIN, y - MARGIN, x + MARGIN, y + MARGIN);
		for(int ii = 0; ii < list.size(); ii++){
			Point3s p = (Point3s)list.get(ii);
			if(Geom2d.isSame(p.x, p.y, x, y) && Geom2d.isSame(p.z, z)) return p;
		}
		return null;
	}

	/**
	 * 同じXY(地図座標の単位)の点を探す。
	 * @param exceptSource この作成元の点は除く(nullなら除かない)
	 * @param isNearest true: 最も近い点、false: 最初に見つかった点
	 * @return 無ければnull
	 */
	public Point3s searchPoint(double x, double y, Object exceptSource, boolean isNearest){
		ArrayList list = candidate(x - MARGIN, y - MARGIN, x + MARGIN, y + MARGIN);
		Point3s best = null;
		double bestDistance = Double.MAX_VALUE;
		for(int ii = 0; ii < list.size(); ii++){
			Point3s p = (Point3s)list.get(ii);
			if(exceptSource != null && p.getSource() == exceptSource) continue;
			if(!Geom2d.isSame(p.x, p.y, x, y)) continue;
			if(!isNearest) return p;
			double d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
			if(d < bestDistance){
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}

	/**
	 * XYZが完全に同じ点を探す。
	 * @param exceptSource この作成元の点は除く(nullなら除かない)
	 */
	public Point3s searchPointExact(double x, double y, double z, Object exceptSource){
		ArrayList list = candidate(x, y, x, y);
		for(int ii = 0; ii < list.size(); ii++){
			Point3s p = (Point3s)list.get(ii);
			if(exceptSource != null && p.getSource() == exceptSource) continue;
			if(p.x == x && p.y == y && p.z == z) return p;
		}
		return null;
	}

	/** 同じXYZ(地図座標の単位)の点の作成元。無ければnull */
	public Object[] pickSourceArray(double x, double y, double z){
		ArrayList list = candidate(x - MARGIN, y - MARGIN, x + MARGIN, y + MARGIN);
		ArrayList<Object> result = new ArrayList<Object>();
		for(int ii = 0; ii < list.size(); ii++){
			Point3s p = (Point3s)list.get(ii);
			if(Geom2d.isSame(p.x, p.y, x, y) && Geom2d.isSame(p.z, z)) result.add(p.getSource());
		}
		return result.isEmpty() ? null : result.toArray();
	}

	/** 円内(周上を含む)で最も高い点。無ければnull */
	public Point3s searchHighestPoint2D(double x, double y, double radius){
		Point3s[] p = listInCircle(x, y, radius);
		if(p == null) return null;
		Point3s best = p[0];
		for(int ii = 1; ii < p.length; ii++){
			if(p[ii].z > best.z) best = p[ii];
		}
		return best;
	}

	/**
	 * XYが同じ点の標高を point3d.z に設定する。
	 * @return 点があればtrue
	 */
	public boolean getElevation(Point3d point3d){
		Point3s p = searchPoint(point3d.x, point3d.y, null, true);
		if(p == null) return false;
		point3d.z = p.z;
		return true;
	}

	/*------------------------------ 円・球 ------------------------------*/

	/** 円内(周上を含む)に点があるか */
	public boolean isInCircle(double x, double y, double radius){
		ArrayList list = candidate(x - radius, y - radius, x + radius, y + radius);
		double r2 = radius * radius;
		for(int ii = 0; ii < list.size(); ii++){
			Point3s p = (Point3s)list.get(ii);
			if((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y) <= r2) return true;
		}
		return false;
	}

	/**
	 * 球内に点があるか。
	 * @param isOnIncluded 球面上の点も含むか
	 */
	public boolean isInSphere(double x, double y, double z, double radius, boolean isOnIncluded){
		ArrayList list = candidate(x - radius, y - radius, x + radius, y + radius);
		double r2 = radius * radius;
		for(int ii = 0; ii < list.size(); ii++){
			Point3s p = (Point3s)list.get(ii);
			double d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y) + (p.z - z) * (p.z - z);
			if(d < r2 || (isOnIncluded && d == r2)) return true;
		}
		return false;
	}

	/** 円内(周上を含む)の点。無ければnull */
	public Point3s[] listInCircle(double x, double y, double radius){
		ArrayList<Point3s> result = new ArrayList<Point3s>();
		listNearPoint2D(x, y, radius, result);
		return result.isEmpty() ? null : result.toArray(new Point3s[result.size()]);
	}

	/** 円内(周上を含む)の点を中心から近い順に。無ければnull */
	public Point3s[] listInCircleSort(double x, double y, double radius){
		Point3s[] p = listInCircle(x, y, radius);
		if(p != null) java.util.Arrays.sort(p, Comparator.comparingDouble(q -> (q.x - x) * (q.x - x) + (q.y - y) * (q.y - y)));
		return p;
	}

	/**
	 * 円内(周上を含む)の点をリストに加える。
	 * @return 加えた数
	 */
	@SuppressWarnings("unchecked")
	public int listNearPoint2D(double x, double y, double radius, ArrayList result){
		ArrayList list = candidate(x - radius, y - radius, x + radius, y + radius);
		double r2 = radius * radius;
		int count = 0;
		for(int ii = 0; ii < list.size(); ii++){
			Point3s p = (Point3s)list.get(ii);
			if((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y) > r2) continue;
			result.add(p);
			count++;
		}
		return count;
	}

	/**
	 * 球内(球面上を含む)の点をリストに加える。
	 * @return 加えた数
	 */
	@SuppressWarnings("unchecked")
	public int listInSphere(double x, double y, double z, double radius, ArrayList result){
		ArrayList list = candidate(x - radius, y - radius, x + radius, y + radius);
		double r2 = radius * radius;
		int count = 0;
		for(int ii = 0; ii < list.size(); ii++){
			Point3s p = (Point3s)list.get(ii);
			if((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y) + (p.z - z) * (p.z - z) > r2) continue;
			result.add(p);
			count++;
		}
		return count;
	}

	/** 球内(球面上を含む)の点を中心から近い順に。無ければnull */
	public Point3s[] listInSphereSort(double x, double y, double z, double radius){
		ArrayList<Point3s> result = new ArrayList<Point3s>();
		listInSphere(x, y, z, radius, result);
		if(result.isEmpty()) return null;
		result.sort(Comparator.comparingDouble(q -> (q.x - x) * (q.x - x) + (q.y - y) * (q.y - y) + (q.z - z) * (q.z - z)));
		return result.toArray(new Point3s[result.size()]);
	}

	/*------------------------------ 矩形・線分 ------------------------------*/

	/**
	 * 矩形内(辺上を含む)の点をリストに加える。
	 * @return 加えた数
	 */
	@SuppressWarnings("unchecked")
	public int listInRectangle(double minX, double minY, double maxX, double maxY, ArrayList result){
		ArrayList list = candidate(minX, minY, maxX, maxY);
		int count = 0;
		for(int ii = 0; ii < list.size(); ii++){
			Point3s p = (Point3s)list.get(ii);
			if(p.x < minX || p.x > maxX || p.y < minY || p.y > maxY) continue;
			result.add(p);
			count++;
		}
		return count;
	}

	/** 矩形内(辺上を含む)の点。無ければnull */
	public Point3s[] listInRectangle(double minX, double minY, double maxX, double maxY){
		ArrayList<Point3s> result = new ArrayList<Point3s>();
		listInRectangle(minX, minY, maxX, maxY, result);
		return result.isEmpty() ? null : result.toArray(new Point3s[result.size()]);
	}

	/**
	 * 格子の升目の点をリストに加える。升目は最小側の辺を含み最大側の辺を含まないので、
	 * 隣り合う升目で同じ点を二度数えない。
	 * @return 加えた数
	 */
	@SuppressWarnings("unchecked")
	public int listInRectangleRiver(double minX, double minY, double maxX, double maxY, ArrayList result){
		ArrayList list = candidate(minX, minY, maxX, maxY);
		int count = 0;
		for(int ii = 0; ii < list.size(); ii++){
			Point3s p = (Point3s)list.get(ii);
			if(p.x < minX || p.x >= maxX || p.y < minY || p.y >= maxY) continue;
			result.add(p);
			count++;
		}
		return count;
	}

	/**
	 * 線分から distance 以内(２次元)の点を、線分の始点側から順に。端点付近の点も含む。
	 * @return 無ければnull
	 */
	public Point3s[] listOnSegment(double x0, double y0, double x1, double y1, double distance){
		ArrayList list = candidate(Math.min(x0, x1) - distance, Math.min(y0, y1) - distance,
			Math.max(x0, x1) + distance, Math.max(y0, y1) + distance);
		double dx = x1 - x0;
		double dy = y1 - y0;
		double len2 = dx * dx + dy * dy;
		ArrayList<Point3s> result = new ArrayList<Point3s>();
		ArrayList<Double> parameter = new ArrayList<Double>();
		for(int ii = 0; ii < list.size(); ii++){
			Point3s p = (Point3s)list.get(ii);
			double t = (len2 == 0.0) ? 0.0 : ((p.x - x0) * dx + (p.y - y0) * dy) / len2;
			double tc = Math.max(0.0, Math.min(1.0, t));
			double fx = x0 + tc * dx;
			double fy = y0 + tc * dy;
			if(Math.hypot(p.x - fx, p.y - fy) > distance) continue;
			int k = 0;
			while(k < parameter.size() && parameter.get(k) <= t) k++;
			parameter.add(k, t);
			result.add(k, p);
		}
		return result.isEmpty() ? null : result.toArray(new Point3s[result.size()]);
	}

	/**
	 * ３次元の線分から distance 以内の点。
	 * @return 無ければnull
	 */
	public Point3s[] listNearSegment3D(double x0, double y0, double z0, double x1, double y1, double z1, double distance){
		ArrayList list = candidate(Math.min(x0, x1) - distance, Math.min(y0, y1) - distance,
			Math.max(x0, x1) + distance, Math.max(y0, y1) + distance);
		double dx = x1 - x0;
		double dy = y1 - y0;
		double dz = z1 - z0;
		double len2 = dx * dx + dy * dy + dz * dz;
		double d2 = distance * distance;
		ArrayList<Point3s> result = new ArrayList<Point3s>();
		for(int ii = 0; ii < list.size(); ii++){
			Point3s p = (Point3s)list.get(ii);
			double t = (len2 == 0.0) ? 0.0 : ((p.x - x0) * dx + (p.y - y0) * dy + (p.z - z0) * dz) / len2;
			t = Math.max(0.0, Math.min(1.0, t));
			double ex = p.x - (x0 + t * dx);
			double ey = p.y - (y0 + t * dy);
			double ez = p.z - (z0 + t * dz);
			if(ex * ex + ey * ey + ez * ez <= d2) result.add(p);
		}
		return result.isEmpty() ? null : result.toArray(new Point3s[result.size()]);
	}
}
