package ixdefen.check;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;

/**
 * 線の引き算。登録した線分と重なる部分をポリラインから除き、残りの部分と重なった部分に分ける。
 * 重なりは、同じ直線上(地図座標の単位)で長さのある共通部分。
 */
public class LineSubtract implements PolylineProcessable{
	/** 検索の余裕(地図座標の単位より大きいこと) */
	private static final double MARGIN = 0.01;

	private final TileIndex tileIndex;
	private int segmentCount = 0;
	/** 向きの違う線分も重なりとするか */
	private final boolean isBothDirection;

	/**
	 * @param rect2d 範囲
	 * @param count 予定する頂点の数
	 * @param isBothDirection 向きが逆の線分も重なりとするか
	 */
	public LineSubtract(Rect2d rect2d, int count, boolean isBothDirection){
		tileIndex = new TileIndex(rect2d, count, TileIndex.OBJECT_PER_TILE);
		this.isBothDirection = isBothDirection;
	}

	/** ポリラインの線分を登録する */
	public void addPolyline(int n, double[] x, double[] y, double[] z, Object source){
		for(int ii = 1; ii < n; ii++){
			if(x[ii - 1] == x[ii] && y[ii - 1] == y[ii]) continue;
			Segment3p s = new Segment3p(x[ii - 1], y[ii - 1], z[ii - 1], x[ii], y[ii], z[ii], source);
			tileIndex.add(s, Math.min(x[ii - 1], x[ii]), Math.min(y[ii - 1], y[ii]), Math.max(x[ii - 1], x[ii]), Math.max(y[ii - 1], y[ii]));
			segmentCount++;
		}
	}

	/** ポリラインの線分を登録する */
	@Override
	public void addPolyline(Polyline3d polyline3d, Object source){
		addPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), source);
	}

	/** 登録した線分の数 */
	public int getSegmentCount(){ return segmentCount; }

	/**
	 * ポリラインから重なる部分を除いた残り。
	 * @return 重なりが無ければnull、すべて重なれば空のリスト、それ以外は残りのポリライン
	 */
	public ArrayList getSubtractPolyline(int n, double[] x, double[] y, double[] z){
		ArrayList remain = new ArrayList();
		ArrayList overlap = new ArrayList();
		if(!getSubtractPolyline(n, x, y, z, false, remain, overlap)) return null;
		if(overlap.isEmpty()) return null;
		return remain;
	}

	/**
	 * ポリラインを、登録した線分と重ならない部分と重なる部分に分ける。
	 * @param isCalcZ true: 標高も同じ(地図座標の単位)ときだけ重なりとする
	 * @param remain 重ならない部分のポリラインを加える
	 * @param overlap 重なる部分のポリラインを加える
	 * @return 分けられればtrue(点が２未満ならfalse)
	 */
	@SuppressWarnings("unchecked")
	public boolean getSubtractPolyline(int n, double[] x, double[] y, double[] z, boolean isCalcZ,
			ArrayList remain, ArrayList overlap){
		if(n < 2) return false;
		Polyline3d currentRemain = null;
		Polyline3d currentOverlap = null;
		for(int ii = 1; ii < n; ii++){
			double[] cover = coveredInterval(x[ii - 1], y[ii - 1], z[ii - 1], x[ii], y[ii], z[ii], isCalcZ);
			// cover は重なる区間の [始, 終] の並び(0～1、重ならない)
			double t = 0.0;
			for(int kk = 0; kk <= cover.length; kk += 2){
				double start = (kk < cover.length) ? cover[kk] : 1.0;
				double end = (kk < cover.length) ? cover[kk + 1] : 1.0;
				if(start > t){
					currentRemain = append(currentRemain, remain, x, y, z, ii, t, start);
					currentOverlap = null;
				}
				if(kk < cover.length && end > start){
					currentOverlap = append(currentOverlap, overlap, x, y, z, ii, start, end);
					currentRemain = null;
				}
				t = Math.max(t, end);
			}
		}
		return true;
	}

	/** 区間を current に続ける。current が閉じていれば新しく始める */
	@SuppressWarnings("unchecked")
	private static Polyline3d append(Polyline3d current, ArrayList list, double[] x, double[] y, double[] z,
			int ii, double t0, double t1){
		double x0 = x[ii - 1] + t0 * (x[ii] - x[ii - 1]);
		double y0 = y[ii - 1] + t0 * (y[ii] - y[ii - 1]);
		double z0 = z[ii - 1] + t0 * (z[ii] - z[ii - 1]);
		double x1 = x[ii - 1] + t1 * (x[ii] - x[ii - 1]);
		double y1 = y[ii - 1] + t1 * (y[ii] - y[ii - 1]);
		double z1 = z[ii - 1] + t1 * (z[ii] - z[ii - 1]);
		if(current == null){
			current = new Polyline3d(4);
			current.add(x0, y0, z0);
			list.add(current);
		}
		current.add(x1, y1, z1);
		return current;
	}

	/** 線分 p-q で登録した線分と重なる区間(パラメータの組の並び) */
	private double[] coveredInterval(double px, double py, double pz, double qx, double qy, double qz, boolean isCalcZ){
		ArrayList list = new ArrayList();
		tileIndex.collect(Math.min(px, qx) - MARGIN, Math.min(py, qy) - MARGIN, Math.max(px, qx) + MARGIN, Math.max(py, qy) + MARGIN, list);
		double dx = qx - px, dy = qy - py;
		double len2 = dx * dx + dy * dy;
		ArrayList<double[]> interval = new ArrayList<double[]>();
		if(len2 == 0.0) return new double[0];
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			Point3d a = s.getInit();
			Point3d b = s.getTerm();
			// 両端が p-q の直線上にあること
			double ta = ((a.x - px) * dx + (a.y - py) * dy) / len2;
			double tb = ((b.x - px) * dx + (b.y - py) * dy) / len2;
			if(!Geom2d.isSame(a.x, a.y, px + ta * dx, py + ta * dy)) continue;
			if(!Geom2d.isSame(b.x, b.y, px + tb * dx, py + tb * dy)) continue;
			if(!isBothDirection && tb < ta) continue;
			double t0 = Math.max(0.0, Math.min(ta, tb));
			double t1 = Math.min(1.0, Math.max(ta, tb));
			if(t1 <= t0) continue;
			// 重なりの長さが地図座標の単位未満なら接しているだけ
			if(Geom2d.isSame(px + t0 * dx, py + t0 * dy, px + t1 * dx, py + t1 * dy)) continue;
			if(isCalcZ){
				double za0 = a.z + (t0 - ta) / (tb - ta) * (b.z - a.z);
				double za1 = a.z + (t1 - ta) / (tb - ta) * (b.z - a.z);
				if(!Geom2d.isSame(za0, pz + t0 * (qz - pz)) || !Geom2d.isSame(za1, pz + t1 * (qz - pz))) continue;
			}
			// 端点の丸め: 端から地図座標の単位以内なら端とする
			if(Geom2d.isSame(px + t0 * dx, py + t0 * dy, px, py)) t0 = 0.0;
			if(Geom2d.isSame(px + t1 * dx, py + t1 * dy, qx, qy)) t1 = 1.0;
			interval.add(new double[]{t0, t1});
		}
		interval.sort((p, q) -> Double.compare(p[0], q[0]));
		ArrayList<double[]> merged = new ArrayList<double[]>();
		for(int ii = 0; ii < interval.size(); ii++){
			double[] c = interval.get(ii);
			if(!merged.isEmpty() && c[0] <= merged.get(merged.size() - 1)[1]){
				merged.get(merged.size() - 1)[1] = Math.max(merged.get(merged.size() - 1)[1], c[1]);
			}else{
				merged.add(new double[]{c[0], c[1]});
			}
		}
		double[] result = new double[merged.size() * 2];
		for(int ii = 0; ii < merged.size(); ii++){
			result[2 * ii] = merged.get(ii)[0];
			result[2 * ii + 1] = merged.get(ii)[1];
		}
		return result;
	}
}
