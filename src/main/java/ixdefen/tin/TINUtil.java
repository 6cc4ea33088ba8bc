package ixdefen.tin;

import java.awt.Component;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.util.ErrorLog;
import ixdefen.util.Monitor;
import ixdefen.util.RoundNumber;

/**
 * TINCreator を使って点、ポリライン、多角形から TIN を作る。
 */
public class TINUtil{
	/** 点を並べ替える区画の一辺の最小分割数 */
	private static final int DIV_COUNT = 16;

	/** TINCreator で TIN を作る。parent があれば進み具合を表示する */
	private static TriPointTile create(TINCreator tinCreator, Rect2d rect2d, Component parent, String title){
		if(tinCreator.getPointCount() < 3){
			ErrorLog.println("TINUtil::create few points " + tinCreator.getPointCount());
			return null;
		}
		tinCreator.setUp();
		if(parent != null) new Monitor(tinCreator, title).spawn(parent);
		TriPointTile triPointTile = new TriPointTile(rect2d, tinCreator.getPointCount() * 2);
		if(!tinCreator.createTIN(triPointTile)) return null;
		triPointTile.endAdd();
		return triPointTile;
	}

	/**
	 * 点の TIN(凸包の範囲)。
	 * @param parent 進み具合を表示する親(nullなら表示しない)
	 * @return 点が３未満などで作れなければnull
	 */
	public static TriPointTile createPointTIN(Point3d[] point3d, Component parent){
		if(point3d == null) return null;
		Rect2d rect2d = new Rect2d();
		for(int ii = 0; ii < point3d.length; ii++) rect2d.expand(point3d[ii].x, point3d[ii].y);
		TINCreator tinCreator = new TINCreator(rect2d, point3d.length, new TINCreateInfo(DIV_COUNT));
		for(int ii = 0; ii < point3d.length; ii++) tinCreator.addPoint(point3d[ii], null);
		return create(tinCreator, rect2d, parent, "TIN作成");
	}

	/**
	 * ２組の点の TIN(凸包の範囲)。点の作成元を残す。
	 * @param point3s1 追加する点(nullなら無し)
	 */
	public static TriPointTile createPointTIN(Point3s[] point3s0, Point3s[] point3s1){
		Rect2d rect2d = new Rect2d();
		int count = 0;
		Point3s[][] array = {point3s0, point3s1};
		for(int kk = 0; kk < 2; kk++){
			if(array[kk] == null) continue;
			for(int ii = 0; ii < array[kk].length; ii++) rect2d.expand(array[kk][ii].x, array[kk][ii].y);
			count += array[kk].length;
		}
		TINCreator tinCreator = new TINCreator(rect2d, count, new TINCreateInfo(DIV_COUNT));
		for(int kk = 0; kk < 2; kk++){
			if(array[kk] == null) continue;
			for(int ii = 0; ii < array[kk].length; ii++) tinCreator.addPoint(array[kk][ii], array[kk][ii].getSource());
		}
		return create(tinCreator, rect2d, null, "TIN作成");
	}

	/**
	 * 閉じたポリライン(外周と穴)で囲まれた範囲の TIN。ポリラインの線分を三角形の辺にし、
	 * 重心を囲むポリラインの数が奇数の三角形を残す。
	 * @param parent 進み具合を表示する親(nullなら表示しない)
	 * @return 作れなければnull
	 */
	public static TriPointTile createPolygonTIN(Polyline3d[] polyline3d, Component parent){
		if(polyline3d == null || polyline3d.length == 0) return null;
		Rect2d rect2d = new Rect2d();
		int count = 0;
		for(int ii = 0; ii < polyline3d.length; ii++){
			rect2d.expand(polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY());
			count += polyline3d[ii].size();
		}
		TINCreator tinCreator = new TINCreator(rect2d, count, new TINCreateInfo(DIV_COUNT));
		for(int ii = 0; ii < polyline3d.length; ii++){
			tinCreator.addPolyline(polyline3d[ii], 1, polyline3d[ii]);
			int n = polyline3d[ii].size();
			// 閉じていなければ閉じる
			if(n > 2){
				double[] x = polyline3d[ii].getX();
				double[] y = polyline3d[ii].getY();
				double[] z = polyline3d[ii].getZ();
				if(x[0] != x[n - 1] || y[0] != y[n - 1]) tinCreator.addSegment(x[n - 1], y[n - 1], z[n - 1], x[0], y[0], z[0], polyline3d[ii]);
			}
		}
		TriPointTile all = create(tinCreator, rect2d, parent, "TIN作成");
		if(all == null) return null;
		return selectInside(all, polyline3d, rect2d);
	}

	/**
	 * 閉じたポリラインで囲まれた範囲の TIN。
	 * @param divCount 点を並べ替える区画の一辺の最小分割数
	 */
	public static TriPointTile createPolygonTIN(int n, double[] x, double[] y, double[] z, int divCount){
		Polyline3d polyline3d = new Polyline3d(n);
		for(int ii = 0; ii < n; ii++) polyline3d.add(x[ii], y[ii], z[ii]);
		Rect2d rect2d = new Rect2d();
		rect2d.expand(n, x, y);
		TINCreator tinCreator = new TINCreator(rect2d, n, new TINCreateInfo(divCount));
		tinCreator.addPolyline(polyline3d, 1, polyline3d);
		if(n > 2 && (x[0] != x[n - 1] || y[0] != y[n - 1])) tinCreator.addSegment(x[n - 1], y[n - 1], z[n - 1], x[0], y[0], z[0], polyline3d);
		TriPointTile all = create(tinCreator, rect2d, null, "TIN作成");
		if(all == null) return null;
		return selectInside(all, new Polyline3d[]{polyline3d}, rect2d);
	}

	/** 重心を囲むポリラインの数が奇数の三角形 */
	private static TriPointTile selectInside(TriPointTile all, Polyline3d[] polyline3d, Rect2d rect2d){
		TriPoint[] triPoint = all.getTriPointArray();
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(triPoint.length);
		for(int ii = 0; ii < triPoint.length; ii++){
			double gx = (triPoint[ii].apex0.x + triPoint[ii].apex1.x + triPoint[ii].apex2.x) / 3.0;
			double gy = (triPoint[ii].apex0.y + triPoint[ii].apex1.y + triPoint[ii].apex2.y) / 3.0;
			int inside = 0;
			for(int jj = 0; jj < polyline3d.length; jj++){
				if(isInside(polyline3d[jj].size(), polyline3d[jj].getX(), polyline3d[jj].getY(), gx, gy)) inside++;
			}
			if(inside % 2 == 1) list.add(triPoint[ii]);
		}
		if(list.isEmpty()) return null;
		TriPointTile result = new TriPointTile(rect2d, list.size());
		for(int ii = 0; ii < list.size(); ii++) result.addTriPoint(list.get(ii));
		result.endAdd();
		return result;
	}

	/** 点がポリゴン(閉じていなくても閉じているとみなす)の内部か */
	private static boolean isInside(int n, double[] x, double[] y, double px, double py){
		boolean inside = false;
		for(int ii = 0, jj = n - 1; ii < n; jj = ii++){
			if((y[ii] > py) != (y[jj] > py)){
				if(px < x[jj] + (py - y[jj]) * (x[ii] - x[jj]) / (y[ii] - y[jj])) inside = !inside;
			}
		}
		return inside;
	}

	/**
	 * ポリライン、点、追加の点の TIN(凸包の範囲)。
	 * @param isUseSegment ポリラインの線分を三角形の辺にする
	 * @param isVertical 垂直な面がある
	 * @param point3s 追加の点(nullなら無し)
	 * @return 作れなければnull
	 */
	public static TriPointTile createTriPointTile(Polyline3d[] polyline3d, Point3d[] point3d,
			boolean isUseSegment, boolean isVertical, Point3s[] point3s){
		Rect2d rect2d = new Rect2d();
		int count = 0;
		if(polyline3d != null){
			for(int ii = 0; ii < polyline3d.length; ii++){
				rect2d.expand(polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY());
				count += polyline3d[ii].size();
			}
		}
		if(point3d != null){
			for(int ii = 0; ii < point3d.length; ii++) rect2d.expand(point3d[ii].x, point3d[ii].y);
			count += point3d.length;
		}
		if(point3s != null){
			for(int ii = 0; ii < point3s.length; ii++) rect2d.expand(point3s[ii].x, point3s[ii].y);
			count += point3s.length;
		}
		TINCreateInfo info = new TINCreateInfo(DIV_COUNT);
		info.setOption(TINCreateInfo.OPTION_USE_SEGMENT, isUseSegment);
		info.setOption(TINCreateInfo.OPTION_VERTICAL, isVertical);
		TINCreator tinCreator = new TINCreator(rect2d, count, info);
		if(polyline3d != null){
			for(int ii = 0; ii < polyline3d.length; ii++) tinCreator.addPolyline(polyline3d[ii], polyline3d[ii]);
		}
		if(point3d != null){
			for(int ii = 0; ii < point3d.length; ii++) tinCreator.addPoint(point3d[ii], point3d[ii]);
		}
		if(point3s != null){
			for(int ii = 0; ii < point3s.length; ii++) tinCreator.addPoint(point3s[ii], point3s[ii].getSource());
		}
		return create(tinCreator, rect2d, null, "TIN作成");
	}

	/**
	 * 密な点の TIN。座標を最小値基準に移して scalingRatio 倍してから作り、元の座標に戻す。
	 * @param segment3d 三角形の辺にする線分(nullなら無し)
	 * @param isSplitting 線分を三角形の辺にする(false なら端点だけを使う)
	 * @param title 進み具合の表示の題
	 * @param parent 進み具合を表示する親(nullなら表示しない)
	 * @return 作れなければnull
	 */
	public static TriPoint[] createPointTinHighDensity(Point3d[] point3d, Segment3d[] segment3d,
			double scalingRatio, boolean isSplitting, String title, Component parent){
		if(point3d == null || point3d.length < 3 || scalingRatio == 0.0) return null;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
		for(int ii = 0; ii < point3d.length; ii++){
			minX = Math.min(minX, point3d[ii].x);
			minY = Math.min(minY, point3d[ii].y);
			minZ = Math.min(minZ, point3d[ii].z);
		}
		Rect2d rect2d = new Rect2d();
		for(int ii = 0; ii < point3d.length; ii++){
			rect2d.expand((point3d[ii].x - minX) * scalingRatio, (point3d[ii].y - minY) * scalingRatio);
		}
		TINCreateInfo info = new TINCreateInfo(DIV_COUNT);
		info.setOption(TINCreateInfo.OPTION_USE_SEGMENT, isSplitting);
		int count = point3d.length + ((segment3d == null) ? 0 : 2 * segment3d.length);
		TINCreator tinCreator = new TINCreator(rect2d, count, info);
		for(int ii = 0; ii < point3d.length; ii++){
			tinCreator.addPoint((point3d[ii].x - minX) * scalingRatio, (point3d[ii].y - minY) * scalingRatio,
				(point3d[ii].z - minZ) * scalingRatio, point3d[ii]);
		}
		if(segment3d != null){
			for(int ii = 0; ii < segment3d.length; ii++){
				Segment3d s = segment3d[ii];
				tinCreator.addSegment((s.initX - minX) * scalingRatio, (s.initY - minY) * scalingRatio, (s.initZ - minZ) * scalingRatio,
					(s.termX - minX) * scalingRatio, (s.termY - minY) * scalingRatio, (s.termZ - minZ) * scalingRatio, s);
			}
		}
		TriPointTile triPointTile = create(tinCreator, rect2d, parent, title);
		if(triPointTile == null) return null;
		TriPoint[] triPoint = triPointTile.getTriPointArray();
		double ratio = 1.0 / scalingRatio;
		for(int ii = 0; ii < triPoint.length; ii++){
			restore(triPoint[ii].apex0, ratio, minX, minY, minZ);
			restore(triPoint[ii].apex1, ratio, minX, minY, minZ);
			restore(triPoint[ii].apex2, ratio, minX, minY, minZ);
		}
		return triPoint;
	}

	private static void restore(Point3d p, double ratio, double minX, double minY, double minZ){
		p.x = p.x * ratio + minX;
		p.y = p.y * ratio + minY;
		p.z = p.z * ratio + minZ;
	}

	/**
	 * ３次元の多角形(外周と内周、垂直でもよい)を三角形に分ける。多角形の面に最も近い座標面に
	 * 投影して分け、頂点は元の３次元座標にする。
	 * @param exterior 外周
	 * @param interior 内周(nullなら無し)
	 * @return 三角形。作れなければnull
	 */
	public static TriPoint[] createVerticalTriPoint(Polyline3d[] exterior, Polyline3d[] interior){
		if(exterior == null || exterior.length == 0) return null;
		ArrayList<Polyline3d> ring = new ArrayList<Polyline3d>();
		for(int ii = 0; ii < exterior.length; ii++) ring.add(exterior[ii]);
		if(interior != null){
			for(int ii = 0; ii < interior.length; ii++) ring.add(interior[ii]);
		}
		// Newell法で面の法線を求め、成分の最も大きい軸を落として投影する
		double nx = 0.0, ny = 0.0, nz = 0.0;
		for(int ii = 0; ii < exterior.length; ii++){
			double[] x = exterior[ii].getX();
			double[] y = exterior[ii].getY();
			double[] z = exterior[ii].getZ();
			int n = exterior[ii].size();
			for(int jj = 0; jj < n; jj++){
				int kk = (jj + 1) % n;
				nx += (y[jj] - y[kk]) * (z[jj] + z[kk]);
				ny += (z[jj] - z[kk]) * (x[jj] + x[kk]);
				nz += (x[jj] - x[kk]) * (y[jj] + y[kk]);
			}
		}
		int drop = (Math.abs(nz) >= Math.abs(nx) && Math.abs(nz) >= Math.abs(ny)) ? 2 : (Math.abs(ny) >= Math.abs(nx) ? 1 : 0);
		Polyline3d[] projected = new Polyline3d[ring.size()];
		ArrayList<Point3d> original = new ArrayList<Point3d>();
		for(int ii = 0; ii < ring.size(); ii++){
			Polyline3d p = ring.get(ii);
			double[] x = p.getX();
			double[] y = p.getY();
			double[] z = p.getZ();
			projected[ii] = new Polyline3d(p.size());
			for(int jj = 0; jj < p.size(); jj++){
				double u = (drop == 0) ? y[jj] : x[jj];
				double v = (drop == 2) ? y[jj] : z[jj];
				// 投影面での標高の代わりに頂点の番号を持たせ、元の座標に戻す
				projected[ii].add(u, v, original.size());
				original.add(new Point3d(x[jj], y[jj], z[jj]));
			}
		}
		TriPointTile tile = createPolygonTIN(projected, null);
		if(tile == null) return null;
		TriPoint[] triPoint = tile.getTriPointArray();
		TriPoint[] result = new TriPoint[triPoint.length];
		boolean reverse = (drop == 0 && nx < 0.0) || (drop == 1 && ny > 0.0) || (drop == 2 && nz < 0.0);
		for(int ii = 0; ii < triPoint.length; ii++){
			Point3d a = new Point3d(original.get((int)Math.round(triPoint[ii].apex0.z)));
			Point3d b = new Point3d(original.get((int)Math.round(triPoint[ii].apex1.z)));
			Point3d c = new Point3d(original.get((int)Math.round(triPoint[ii].apex2.z)));
			// 三角形の向きを元の多角形の向き(法線)にそろえる
			result[ii] = reverse ? new TriPoint(a, c, b) : new TriPoint(a, b, c);
		}
		return result;
	}
	/**
	 * 三角形を矩形で切り取る(TriPointClipRect)。
	 * @param roundNumber 切り取った点の丸め(nullなら丸めない)
	 * @return 矩形内の三角形。無ければnull
	 */
	public static ArrayList getClippedTriPoint(ArrayList triPointList, double minX, double minY, double maxX, double maxY,
			RoundNumber roundNumber){
		TriPointClipRect clipRect = new TriPointClipRect(minX, minY, maxX, maxY, triPointList.size(), roundNumber);
		for(int ii = 0; ii < triPointList.size(); ii++) clipRect.addTriPoint((TriPoint)triPointList.get(ii));
		return clipRect.getTriPointList();
	}

	/** 三角形を矩形で切り取る。無ければnull */
	public static TriPoint[] getClippedTriPoint(TriPoint[] triPoint, double minX, double minY, double maxX, double maxY,
			RoundNumber roundNumber){
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(java.util.Arrays.asList(triPoint));
		ArrayList clipped = getClippedTriPoint(list, minX, minY, maxX, maxY, roundNumber);
		if(clipped == null) return null;
		return (TriPoint[])clipped.toArray(new TriPoint[clipped.size()]);
	}

	/** TIN の三角形を矩形で切り取る。無ければnull */
	public static TriPoint[] getClippedTriPoint(TriPointTile triPointTile, double minX, double minY, double maxX, double maxY,
			RoundNumber roundNumber){
		return getClippedTriPoint(triPointTile.getTriPointArray(), minX, minY, maxX, maxY, roundNumber);
	}
}
