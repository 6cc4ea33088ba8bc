package ixdefen.check;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * 閉じたポリラインから外周と内周(穴)の多角形を作る。PolygonChecker を作る。
 */
public class PolygonCheckerUtil{

	/**
	 * 閉じたポリラインを入れ子の深さで外周と内周に分けて多角形にする。
	 * 偶数の深さ(0,2,..)は外周、奇数はそれを直接含む外周の内周。
	 * @return 多角形。作れなければnull
	 */
	public static PolygonOutside[] createPolygonOutside(Polyline3d[] polyline3d){
		return createPolygonOutside(polyline3d, false, null);
	}

	/**
	 * 閉じたポリラインを入れ子の深さで外周と内周に分けて多角形にする。
	 * @param isDetailLog 詳しいログを書くか
	 * @param reportable 面積0などで使わなかったポリラインを報告する(nullなら報告しない)
	 * @return 多角形。作れなければnull
	 */
	public static PolygonOutside[] createPolygonOutside(Polyline3d[] polyline3d, boolean isDetailLog, Reportable reportable){
		if(polyline3d == null || polyline3d.length == 0){
			ErrorLog.println("PolygonCheckerUtil::createPolylgonOutside null polyline3d");
			return null;
		}
		// 面積の大きい順
		ArrayList<Polyline3d> ring = new ArrayList<Polyline3d>(polyline3d.length);
		for(int ii = 0; ii < polyline3d.length; ii++){
			if(polyline3d[ii] == null || polyline3d[ii].size() < 3) continue;
			if(polyline3d[ii].getArea2D() == 0.0){
				if(reportable != null) reportable.report(4, "面積が0のポリゴンは使いません " + polyline3d[ii].getFirstPoint());
				continue;
			}
			ring.add(polyline3d[ii]);
		}
		Polyline3d[] sorted = ring.toArray(new Polyline3d[ring.size()]);
		Arrays.sort(sorted, (p, q) -> Double.compare(Math.abs(q.getArea2D()), Math.abs(p.getArea2D())));
		int n = sorted.length;
		int[] parent = new int[n];
		int[] depth = new int[n];
		PolygonOutside[] outside = new PolygonOutside[n];
		ArrayList<PolygonOutside> result = new ArrayList<PolygonOutside>();
		for(int ii = 0; ii < n; ii++){
			parent[ii] = -1;
			double[] x = sorted[ii].getX();
			double[] y = sorted[ii].getY();
			// 最も小さい、この輪を含む輪が親
			for(int jj = ii - 1; jj >= 0; jj--){
				if(isInsideRing(sorted[jj], x, y, sorted[ii].size())){
					parent[ii] = jj;
					break;
				}
			}
			depth[ii] = (parent[ii] < 0) ? 0 : depth[parent[ii]] + 1;
			if(depth[ii] % 2 == 0){
				outside[ii] = new PolygonOutside(sorted[ii]);
				if(sorted[ii] instanceof Polyline3s) outside[ii].setTemporary(((Polyline3s)sorted[ii]).getSource());
				result.add(outside[ii]);
			}else{
				outside[parent[ii]].addInside(sorted[ii]);
			}
			if(isDetailLog) Chk.wrt("PolygonCheckerUtil::createPolylgonOutside ii=" + ii + " depth=" + depth[ii] + " parent=" + parent[ii]);
		}
		if(result.isEmpty()) return null;
		return result.toArray(new PolygonOutside[result.size()]);
	}

	/** 輪 b の頂点がすべて輪 a の内部か線上にあり、少なくとも１つは内部か */
	private static boolean isInsideRing(Polyline3d a, double[] x, double[] y, int n){
		double[] ax = a.getX();
		double[] ay = a.getY();
		int an = a.size();
		boolean inside = false;
		for(int ii = 0; ii < n; ii++){
			int r = insideOnOutside(an, ax, ay, x[ii], y[ii]);
			if(r < 0) return false;
			if(r > 0) inside = true;
		}
		if(inside) return true;
		// 頂点がすべて線上なら辺の中点で調べる
		for(int ii = 1; ii < n; ii++){
			int r = insideOnOutside(an, ax, ay, (x[ii - 1] + x[ii]) / 2.0, (y[ii - 1] + y[ii]) / 2.0);
			if(r < 0) return false;
			if(r > 0) return true;
		}
		return false;
	}

	/** 1:内部、0:線上、-1:外部(交差数による判定) */
	private static int insideOnOutside(int n, double[] x, double[] y, double px, double py){
		boolean inside = false;
		for(int ii = 0, jj = n - 1; ii < n; jj = ii++){
			double dx = x[ii] - x[jj];
			double dy = y[ii] - y[jj];
			double cross = dx * (py - y[jj]) - dy * (px - x[jj]);
			if(cross == 0.0 && px >= Math.min(x[ii], x[jj]) && px <= Math.max(x[ii], x[jj])
				&& py >= Math.min(y[ii], y[jj]) && py <= Math.max(y[ii], y[jj])) return 0;
			if((y[ii] > py) != (y[jj] > py)){
				double xc = x[jj] + (py - y[jj]) * dx / dy;
				if(px < xc) inside = !inside;
			}
		}
		return inside ? 1 : -1;
	}

	/** 多角形の PolygonChecker。nullや空ならnull */
	public static PolygonChecker createPolygonChecker(PolygonOutside[] polygonOutside){
		if(polygonOutside == null || polygonOutside.length == 0){
			ErrorLog.println("PolygonCheckerUtil::createPolygonChecker null polygonOutside");
			return null;
		}
		Rect2d rect2d = new Rect2d();
		for(int ii = 0; ii < polygonOutside.length; ii++) rect2d.expand(polygonOutside[ii].getBoundary());
		PolygonChecker polygonChecker = new PolygonChecker(rect2d, polygonOutside.length);
		for(int ii = 0; ii < polygonOutside.length; ii++) polygonChecker.addPolygon(polygonOutside[ii]);
		return polygonChecker;
	}

	/**
	 * 閉じたポリラインから外周と内周を作り PolygonChecker にする。
	 * @param isSorted true: ポリラインは外周・内周の入れ子の順に並んでいる(外周の直後にその内周)
	 * @param isDetailLog 詳しいログを書くか
	 * @param reportable 報告先(nullなら報告しない)
	 * @return 多角形が無ければ空の PolygonChecker、ポリラインが無ければnull
	 */
	public static PolygonChecker createPolygonChecker(Polyline3d[] polyline3d, boolean isSorted, boolean isDetailLog, Reportable reportable){
		if(polyline3d == null || polyline3d.length == 0){
			ErrorLog.println("PolygonCheckerUtil::createPolygonChecker null polyline3d");
			return null;
		}
		PolygonOutside[] polygonOutside;
		if(isSorted){
			// 入れ子の順: 左回り(面積正)が外周、右回りは直前の外周の内周
			ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>();
			PolygonOutside current = null;
			for(int ii = 0; ii < polyline3d.length; ii++){
				if(polyline3d[ii].getArea2D() > 0.0 || current == null){
					current = new PolygonOutside(polyline3d[ii]);
					if(polyline3d[ii] instanceof Polyline3s) current.setTemporary(((Polyline3s)polyline3d[ii]).getSource());
					list.add(current);
				}else{
					current.addInside(polyline3d[ii]);
				}
			}
			polygonOutside = list.toArray(new PolygonOutside[list.size()]);
		}else{
			polygonOutside = createPolygonOutside(polyline3d, isDetailLog, reportable);
		}
		Rect2d rect2d = new Rect2d();
		if(polygonOutside != null){
			for(int ii = 0; ii < polygonOutside.length; ii++) rect2d.expand(polygonOutside[ii].getBoundary());
		}
		PolygonChecker polygonChecker = new PolygonChecker(rect2d, (polygonOutside == null) ? 0 : polygonOutside.length);
		if(polygonOutside != null){
			for(int ii = 0; ii < polygonOutside.length; ii++) polygonChecker.addPolygon(polygonOutside[ii]);
		}
		if(isDetailLog) Chk.wrt("PolygonCheckerUtil::createPolygonChecker size=" + polygonChecker.size());
		return polygonChecker;
	}

	/** Polyline3d のリストから createPolygonChecker(Polyline3d[],...) */
	public static PolygonChecker createPolygonChecker(ArrayList list, boolean isSorted, boolean isDetailLog, Reportable reportable){
		if(list == null) return null;
		Polyline3d[] polyline3d = new Polyline3d[list.size()];
		for(int ii = 0; ii < polyline3d.length; ii++) polyline3d[ii] = (Polyline3d)list.get(ii);
		return createPolygonChecker(polyline3d, isSorted, isDetailLog, reportable);
	}
}
