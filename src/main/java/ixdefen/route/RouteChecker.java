package ixdefen.route;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.TileIndex;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;

/**
 * 経路のチェック。参照要素(３次元のポリライン)と断面の線分との交点を求める。
 */
public class RouteChecker{
	private final TileIndex tileIndex;

	/**
	 * @param polyline3d 参照要素
	 */
	public RouteChecker(Polyline3d[] polyline3d){
		Rect2d rect2d = new Rect2d();
		int count = 0;
		for(int ii = 0; ii < polyline3d.length; ii++){
			double[] x = polyline3d[ii].getX();
			double[] y = polyline3d[ii].getY();
			for(int jj = 0; jj < polyline3d[ii].size(); jj++) rect2d.expand(x[jj], y[jj]);
			count += polyline3d[ii].size();
		}
		tileIndex = new TileIndex(rect2d, count, TileIndex.OBJECT_PER_TILE);
		for(int ii = 0; ii < polyline3d.length; ii++){
			double[] x = polyline3d[ii].getX();
			double[] y = polyline3d[ii].getY();
			double[] z = polyline3d[ii].getZ();
			for(int jj = 1; jj < polyline3d[ii].size(); jj++){
				double[] segment = {x[jj - 1], y[jj - 1], z[jj - 1], x[jj], y[jj], z[jj]};
				tileIndex.add(segment, Math.min(x[jj - 1], x[jj]), Math.min(y[jj - 1], y[jj]),
					Math.max(x[jj - 1], x[jj]), Math.max(y[jj - 1], y[jj]));
			}
		}
	}

	/**
	 * 線分と参照要素の交点のうち始点に最も近いものを求める。標高は参照要素の線分上で補間する。
	 * @param result 交点
	 * @return 交点があればtrue
	 */
	public boolean getSegmentIntersect(double x1, double y1, double x2, double y2, Point3d result){
		ArrayList list = new ArrayList();
		tileIndex.collect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), list);
		double dx = x2 - x1;
		double dy = y2 - y1;
		double best = Double.MAX_VALUE;
		for(int ii = 0; ii < list.size(); ii++){
			double[] s = (double[])list.get(ii);
			double ex = s[3] - s[0];
			double ey = s[4] - s[1];
			double den = dx * ey - dy * ex;
			if(den == 0.0) continue;
			double t = ((s[0] - x1) * ey - (s[1] - y1) * ex) / den;
			double u = ((s[0] - x1) * dy - (s[1] - y1) * dx) / den;
			if(t < 0.0 || t > 1.0 || u < 0.0 || u > 1.0 || t >= best) continue;
			best = t;
			result.x = x1 + t * dx;
			result.y = y1 + t * dy;
			result.z = s[2] + u * (s[5] - s[2]);
		}
		return best != Double.MAX_VALUE;
	}
}
