package ixdefen.tin;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointReadUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * TriPointTile のユーティリティ。
 */
public class TriPointTileUtil{

	/** 三角形の TriPointTile(範囲は三角形の範囲)。三角形が null なら null */
	public static TriPointTile createTriPointTile(TriPoint[] triPoint){
		if(triPoint == null) return null;
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);
		TriPointTile triPointTile = new TriPointTile(rect2d, triPoint.length);
		for(int ii = 0; ii < triPoint.length; ii++) triPointTile.addTriPoint(triPoint[ii]);
		triPointTile.endAdd();
		return triPointTile;
	}

	/** 三角形のリストの TriPointTile */
	public static TriPointTile createTriPointTile(ArrayList<TriPoint> list){
		return createTriPointTile(list.toArray(new TriPoint[list.size()]));
	}

	/**
	 * 同じXYZの頂点を１つの Point3d にまとめて(三角形どうしで共有して) TriPointTile を作る。
	 * 頂点の標高を変えると、その頂点を持つすべての三角形が変わる。
	 */
	public static TriPointTile createTriPointTileShare(TriPoint[] triPoint){
		HashMap<Point3d, Point3d> shared = new HashMap<Point3d, Point3d>(triPoint.length * 2);
		for(int ii = 0; ii < triPoint.length; ii++){
			triPoint[ii].apex0 = share(shared, triPoint[ii].apex0);
			triPoint[ii].apex1 = share(shared, triPoint[ii].apex1);
			triPoint[ii].apex2 = share(shared, triPoint[ii].apex2);
		}
		return createTriPointTile(triPoint);
	}

	private static Point3d share(HashMap<Point3d, Point3d> shared, Point3d p){
		Point3d q = shared.get(p);
		if(q != null) return q;
		// キーは値と同じ座標の別の点にして、共有した点を動かしても表が壊れないようにする
		shared.put(new Point3d(p), p);
		return p;
	}

	/** 三角形群の輪郭(外周と穴)の多角形。輪郭が無ければnull */
	public static PolygonOutside[] createPolygonOutsie(TriPointTile triPointTile){
		Polyline3d[] outline = triPointTile.createOutline();
		if(outline == null){
			ErrorLog.println("TriPointTileUtil::createPolygonOutsie null outline");
			return null;
		}
		return PolygonCheckerUtil.createPolygonOutside(outline);
	}

	/**
	 * 最も長い辺(２次元)が length より長い三角形を除く。
	 * @return 残った三角形の TriPointTile。残らなければnull
	 */
	public static TriPointTile removeLongEdgeTriangle(TriPointTile triPointTile, double length){
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(triPointTile.size());
		TriPoint[] triPoint = triPointTile.getTriPointArray();
		for(int ii = 0; ii < triPoint.length; ii++){
			if(triPoint[ii].getLengthMax2D() > length) continue;
			list.add(triPoint[ii]);
		}
		if(list.isEmpty()) return null;
		return createTriPointTile(list);
	}

	/**
	 * フォルダの TIN(.txt)をすべて読んで１つの TriPointTile にする。
	 * @param measurableAction 進み具合を知らせる(nullなら知らせない)
	 * @return 三角形が無ければnull
	 */
	public static TriPointTile readTinTxt(File directory, MeasurableAction measurableAction, Reportable reportable){
		File[] files = directory.listFiles((dir, name) -> name.toLowerCase().endsWith(".txt"));
		if(files == null || files.length == 0){
			if(reportable != null) reportable.report(4, directory.getAbsolutePath() + " にTIN(.txt)がありません");
			return null;
		}
		java.util.Arrays.sort(files);
		return TINTxtReaderUtil.createTriPointTileInRectangle(files, null, measurableAction, reportable);
	}

	/**
	 * フォルダの TIN(.txt)から重心が矩形内の三角形を読んで TriPointTile にする
	 * (TriPointReadUtil.readTinTxtInRectangle)。
	 * @param isDesign true: ファイル名が図郭名で、矩形にかかる図郭のファイルだけを読む
	 * @return 三角形が無ければnull
	 */
	public static TriPointTile readTinTxtInRectangle(File directory, boolean isDesign, Rect2d rect2d,
			MeasurableAction measurableAction, Component parent, Reportable reportable){
		TriPoint[] triPoint = TriPointReadUtil.readTinTxtInRectangle(directory, isDesign, rect2d,
			measurableAction, parent, reportable);
		if(triPoint == null || triPoint.length == 0) return null;
		return createTriPointTile(triPoint);
	}

	/**
	 * TIN(.txt)を読み、重心が円内(周上を含む)の三角形で TriPointTile を作る。
	 * @param parent 読み込みの進み具合を表示する親(nullなら表示しない)
	 * @return 三角形が無ければnull
	 */
	public static TriPointTile readTinTxtInCircle(File[] files, double x, double y, double radius,
			Component parent, Reportable reportable){
		TINTxtReader reader = new TINTxtReader();
		if(parent != null) new ixdefen.util.Monitor(reader, "TIN(.txt)リード").spawn(parent);
		for(int ii = 0; ii < files.length; ii++){
			if(!reader.readTxtFile(files[ii].getAbsolutePath(), true, reportable)) continue;
		}
		TriPointTile all = reader.createTriPointTile();
		if(all == null) return null;
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(all.size());
		TriPoint[] triPoint = all.getTriPointArray();
		Point3d center = new Point3d();
		for(int ii = 0; ii < triPoint.length; ii++){
			triPoint[ii].getCenter(center);
			if((center.x - x) * (center.x - x) + (center.y - y) * (center.y - y) <= radius * radius) list.add(triPoint[ii]);
		}
		if(list.isEmpty()){
			if(reportable != null) reportable.report(4, "半径" + radius + "の円内に三角ポリゴンがありません");
			return null;
		}
		return createTriPointTile(list);
	}
}
