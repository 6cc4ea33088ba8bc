package ixdefen.check;

import javax.vecmath.Point3d;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;

/**
 * PointChecker のユーティリティ。
 */
public class PointCheckerUtil{

	/** 点(作成元はそれぞれの Point3s の作成元)の PointChecker。nullや空ならnull */
	public static PointChecker createPointChecker(Point3s[] point3s){
		if(point3s == null || point3s.length == 0){
			ErrorLog.println("PointCheckerUtil::createPointChecker null point3s");
			return null;
		}
		Rect2d rect2d = new Rect2d();
		for(int ii = 0; ii < point3s.length; ii++) rect2d.expand(point3s[ii].x, point3s[ii].y);
		PointChecker pointChecker = new PointChecker(rect2d, point3s.length);
		for(int ii = 0; ii < point3s.length; ii++){
			pointChecker.addPoint(point3s[ii].x, point3s[ii].y, point3s[ii].z, point3s[ii].getSource(), false);
		}
		return pointChecker;
	}

	/** 点(作成元はその Point3d)の PointChecker。nullや空ならnull */
	public static PointChecker createPointChecker(Point3d[] point3d){
		if(point3d == null || point3d.length == 0){
			ErrorLog.println("PointCheckerUtil::createPointChecker null point3d");
			return null;
		}
		Rect2d rect2d = new Rect2d();
		for(int ii = 0; ii < point3d.length; ii++) rect2d.expand(point3d[ii].x, point3d[ii].y);
		PointChecker pointChecker = new PointChecker(rect2d, point3d.length);
		for(int ii = 0; ii < point3d.length; ii++) pointChecker.addPoint(point3d[ii], point3d[ii]);
		return pointChecker;
	}

	/**
	 * ポリラインの頂点で、PointChecker にXYが同じ点のある最初の頂点の番号。
	 * @param isFromFirst true: 始点から、false: 終点から探す
	 * @return 無ければ-1
	 */
	public static int getIndexOfSameXy(Polyline3d polyline3d, boolean isFromFirst, PointChecker pointChecker){
		if(polyline3d == null || pointChecker == null) return -1;
		int n = polyline3d.size();
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		for(int kk = 0; kk < n; kk++){
			int ii = isFromFirst ? kk : n - 1 - kk;
			if(pointChecker.searchPoint(x[ii], y[ii], null, false) != null) return ii;
		}
		return -1;
	}
}
