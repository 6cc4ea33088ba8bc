package ixdefen.check;

import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;

/**
 * ポリライン(作成元付きの Polyline3s)をタイルに登録し、矩形にかかるポリラインを速く探す。
 */
public class PolylineChecker implements PolylineProcessable{
	private final TileIndex tileIndex;
	private int size = 0;

	/**
	 * @param rect2d 範囲
	 * @param count 予定する頂点の数
	 */
	public PolylineChecker(Rect2d rect2d, int count){
		tileIndex = new TileIndex(rect2d, count, TileIndex.OBJECT_PER_TILE);
	}

	/** ポリラインを登録する */
	@Override
	public void addPolyline(Polyline3d polyline3d, Object source){
		Polyline3s polyline3s = new Polyline3s(polyline3d, source);
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline3s.size(), polyline3s.getX(), polyline3s.getY());
		tileIndex.add(polyline3s, rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY);
		size++;
	}

	/** 登録したポリラインの数 */
	public int size(){ return size; }

	/**
	 * 矩形にかかる(頂点が矩形内にあるか、線分が矩形の辺と交わる)ポリライン。
	 * @return 無ければnull
	 */
	public Polyline3s[] searchPolylineByRectangle(double minX, double minY, double maxX, double maxY){
		ArrayList list = new ArrayList();
		tileIndex.collect(minX, minY, maxX, maxY, list);
		ArrayList<Polyline3s> result = new ArrayList<Polyline3s>();
		for(int ii = 0; ii < list.size(); ii++){
			Polyline3s p = (Polyline3s)list.get(ii);
			if(isOnRectangle(p, minX, minY, maxX, maxY)) result.add(p);
		}
		return result.isEmpty() ? null : result.toArray(new Polyline3s[result.size()]);
	}

	private static boolean isOnRectangle(Polyline3s p, double minX, double minY, double maxX, double maxY){
		int n = p.size();
		double[] x = p.getX();
		double[] y = p.getY();
		for(int ii = 0; ii < n; ii++){
			if(x[ii] >= minX && x[ii] <= maxX && y[ii] >= minY && y[ii] <= maxY) return true;
		}
		double[][] edge = {{minX, minY, maxX, minY}, {maxX, minY, maxX, maxY}, {maxX, maxY, minX, maxY}, {minX, maxY, minX, minY}};
		for(int ii = 1; ii < n; ii++){
			for(int kk = 0; kk < 4; kk++){
				if(isCross(x[ii - 1], y[ii - 1], x[ii], y[ii], edge[kk][0], edge[kk][1], edge[kk][2], edge[kk][3])) return true;
			}
		}
		return false;
	}

	private static boolean isCross(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4){
		double dx = x2 - x1, dy = y2 - y1, ex = x4 - x3, ey = y4 - y3;
		double den = dx * ey - dy * ex;
		if(den == 0.0) return false;
		double s = ((x3 - x1) * ey - (y3 - y1) * ex) / den;
		double t = ((x3 - x1) * dy - (y3 - y1) * dx) / den;
		return s >= 0.0 && s <= 1.0 && t >= 0.0 && t <= 1.0;
	}
}
