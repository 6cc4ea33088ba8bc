package ixdefen.check;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;

/**
 * 水平面(XY)での線の検査。ポリラインの線分と端点を登録し、線の切れている端点、
 * 線分との交差、近くを平行に走る線分を調べる。
 */
public class HoriChecker{
	/** 平行とみなす角度(度) */
	private static final double PARALLEL_DEGREE = 15.0;
	/** 検索の余裕(地図座標の単位より大きいこと) */
	private static final double MARGIN = 0.01;

	private final TileIndex segmentTile;
	private final TileIndex terminalTile;
	/** listupParallel の結果を近い順に並べるか */
	private final boolean isUseNbOrder;

	/**
	 * @param rect2d 範囲
	 * @param count 予定する頂点の数
	 * @param isUseNbOrder listupParallel の結果を近い(near-by)順に並べるか
	 */
	public HoriChecker(Rect2d rect2d, int count, boolean isUseNbOrder){
		segmentTile = new TileIndex(rect2d, count, TileIndex.OBJECT_PER_TILE);
		terminalTile = new TileIndex(rect2d, Math.max(count / 8, 1), TileIndex.OBJECT_PER_TILE);
		this.isUseNbOrder = isUseNbOrder;
	}

	/** ポリラインの線分と両端点を登録する */
	public void addPolyline(int n, double[] x, double[] y, double[] z, Object source){
		if(n <= 0) return;
		for(int ii = 1; ii < n; ii++){
			Segment3p s = new Segment3p(x[ii - 1], y[ii - 1], z[ii - 1], x[ii], y[ii], z[ii], source);
			segmentTile.add(s, Math.min(x[ii - 1], x[ii]), Math.min(y[ii - 1], y[ii]), Math.max(x[ii - 1], x[ii]), Math.max(y[ii - 1], y[ii]));
		}
		terminalTile.add(new Point3d(x[0], y[0], z[0]), x[0], y[0]);
		terminalTile.add(new Point3d(x[n - 1], y[n - 1], z[n - 1]), x[n - 1], y[n - 1]);
	}

	/**
	 * 線の切れている点か。ちょうど１つの端点があり、他の線がつながっていない点。
	 * (閉じた線の始終点は端点が２つなので切れていない)
	 */
	public boolean isTerminalPoint(double x, double y){
		ArrayList list = new ArrayList();
		terminalTile.collect(x - MARGIN, y - MARGIN, x + MARGIN, y + MARGIN, list);
		int count = 0;
		for(int ii = 0; ii < list.size(); ii++){
			Point3d p = (Point3d)list.get(ii);
			if(Geom2d.isSame(p.x, p.y, x, y)) count++;
		}
		if(count != 1) return false;
		// 他の線の途中の頂点や線分上に接していれば切れていない
		ArrayList segment = new ArrayList();
		segmentTile.collect(x - MARGIN, y - MARGIN, x + MARGIN, y + MARGIN, segment);
		int touch = 0;
		for(int ii = 0; ii < segment.size(); ii++){
			Segment3p s = (Segment3p)segment.get(ii);
			if(isOn(s, x, y)) touch++;
		}
		// 端点を持つ線分自身の１本だけなら切れている
		return touch <= 1;
	}

	private static double footParameter(Segment3p s, double x, double y){
		Point3d a = s.getInit();
		Point3d b = s.getTerm();
		double dx = b.x - a.x, dy = b.y - a.y;
		double len2 = dx * dx + dy * dy;
		if(len2 == 0.0) return 0.0;
		return Math.max(0.0, Math.min(1.0, ((x - a.x) * dx + (y - a.y) * dy) / len2));
	}

	private static boolean isOn(Segment3p s, double x, double y){
		double t = footParameter(s, x, y);
		Point3d a = s.getInit();
		Point3d b = s.getTerm();
		return Geom2d.isSame(x, y, a.x + t * (b.x - a.x), a.y + t * (b.y - a.y));
	}

	/**
	 * 線分と交差する登録済みの線分があるか。
	 * @param isExcludeTerminal true: 線分の端点で接するだけのものは交差としない
	 * @param exceptSource この作成元の線分は除く(nullなら除かない)
	 */
	public boolean isSegmentIntersect(double x1, double y1, double x2, double y2, boolean isExcludeTerminal, Object exceptSource){
		ArrayList list = new ArrayList();
		segmentTile.collect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), list);
		double dx = x2 - x1, dy = y2 - y1;
		for(int ii = 0; ii < list.size(); ii++){
			Segment3p s = (Segment3p)list.get(ii);
			if(exceptSource != null && s.getSource() == exceptSource) continue;
			Point3d a = s.getInit();
			Point3d b = s.getTerm();
			double ex = b.x - a.x, ey = b.y - a.y;
			double den = dx * ey - dy * ex;
			if(den == 0.0) continue;
			double p = ((a.x - x1) * ey - (a.y - y1) * ex) / den;
			double q = ((a.x - x1) * dy - (a.y - y1) * dx) / den;
			if(p < 0.0 || p > 1.0 || q < 0.0 || q > 1.0) continue;
			if(isExcludeTerminal){
				double cx = x1 + p * dx, cy = y1 + p * dy;
				if(Geom2d.isSame(cx, cy, x1, y1) || Geom2d.isSame(cx, cy, x2, y2)) continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * 線分の近くを平行に走る登録済みの線分を集める。線分の中点から垂線の足が線分上にあり、
	 * その距離が spaceMax 以下で、向きの差が PARALLEL_DEGREE 以内(逆向きも含む)のもの。
	 * @param spaceMax 隙間の最大値
	 * @param isSkipSame 重なる(隙間0の)線分は除く
	 * @param isOverMin isSkipSame のとき、隙間が spaceMin 未満のものも除く
	 * @param spaceMin 隙間の最小値
	 * @param side -1:両側、1:左側のみ、2:右側のみ
	 * @param isSkipOpposite ほぼ逆向きの線分は除く
	 * @param self この作成元の線分は除く
	 * @param list 結果 Segment3p(クリアしてから入れる)
	 * @return 見つかった数
	 */
	@SuppressWarnings("unchecked")
	public int listupParallel(double x1, double y1, double x2, double y2, double spaceMax,
			boolean isSkipSame, boolean isOverMin, double spaceMin, int side, boolean isSkipOpposite,
			Object self, ArrayList list){
		list.clear();
		double mx = (x1 + x2) / 2.0;
		double my = (y1 + y2) / 2.0;
		double dx = x2 - x1, dy = y2 - y1;
		double length = Math.hypot(dx, dy);
		if(length == 0.0) return 0;
		double reach = spaceMax + length;
		ArrayList candidate = new ArrayList();
		segmentTile.collect(mx - reach, my - reach, mx + reach, my + reach, candidate);
		double cosLimit = Math.cos(Math.toRadians(PARALLEL_DEGREE));
		ArrayList<Double> distanceList = new ArrayList<Double>();
		for(int ii = 0; ii < candidate.size(); ii++){
			Segment3p s = (Segment3p)candidate.get(ii);
			if(self != null && s.getSource() == self) continue;
			Point3d a = s.getInit();
			Point3d b = s.getTerm();
			double ex = b.x - a.x, ey = b.y - a.y;
			double len = Math.hypot(ex, ey);
			if(len == 0.0) continue;
			double cos = (dx * ex + dy * ey) / (length * len);
			if(Math.abs(cos) < cosLimit) continue;
			if(isSkipOpposite && cos < 0.0) continue;
			double t = ((mx - a.x) * ex + (my - a.y) * ey) / (len * len);
			if(t < 0.0 || t > 1.0) continue;
			double fx = a.x + t * ex, fy = a.y + t * ey;
			double distance = Math.hypot(fx - mx, fy - my);
			if(distance > spaceMax) continue;
			if(isSkipSame){
				if(Geom2d.isSame(fx, fy, mx, my)) continue;
				if(isOverMin && distance < spaceMin) continue;
			}
			if(side != -1){
				double cross = dx * (fy - y1) - dy * (fx - x1);
				if(side == 1 && cross <= 0.0) continue;
				if(side == 2 && cross >= 0.0) continue;
			}
			int k = list.size();
			if(isUseNbOrder){
				k = 0;
				while(k < distanceList.size() && distanceList.get(k) <= distance) k++;
			}
			distanceList.add(k, distance);
			list.add(k, s);
		}
		return list.size();
	}
}
