package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.swing.MeasurableAction;

public class TriPointClipLoopUtil {

	/**
	 * 三角形を多角形（外周・穴）の内と外で切り分ける。内側の部分は insideList に、外側の部分は
	 * outsideList に三角形で加える。切った三角形の頂点の高さは元の三角形の面の高さ。
	 * どの多角形の外接矩形とも重ならない三角形はそのまま outsideList に加える。
	 * @param measurableAction 進み具合・中止（null 可）。中止されたらそこで終える
	 */
	public static void divideTriPoint0(TriPoint[] triPoint, PolygonOutside[] polygonOutside,
			ArrayList<TriPoint> insideList, ArrayList<TriPoint> outsideList, MeasurableAction measurableAction) {
		if (triPoint == null) return;
		if (polygonOutside == null || polygonOutside.length == 0) {
			for (TriPoint t : triPoint) outsideList.add(t);
			return;
		}
		Rect2d[] polygonRect = new Rect2d[polygonOutside.length];
		for (int ii = 0; ii < polygonOutside.length; ii++) polygonRect[ii] = polygonOutside[ii].getRect2d();
		Rect2d triangleRect = new Rect2d();
		if (measurableAction != null) measurableAction.measureCountAll = triPoint.length;
		for (int ii = 0; ii < triPoint.length; ii++) {
			if (measurableAction != null) {
				if (measurableAction.measureCanceled) return;
				measurableAction.measureCountCurrent = ii;
			}
			TriPoint t = triPoint[ii];
			t.getRectangle2d(triangleRect);
			ArrayList<PolygonOutside> near = new ArrayList<PolygonOutside>();
			for (int jj = 0; jj < polygonOutside.length; jj++) {
				if (polygonRect[jj].isIntersect(triangleRect)) near.add(polygonOutside[jj]);
			}
			if (near.isEmpty() || t.getArea2D() == 0.0) {
				outsideList.add(t);
				continue;
			}
			Polyline3d outline = t.createPolyline3d();
			Area2d region = PolygonArea.createArea2d(near.toArray(new PolygonOutside[near.size()]));
			Area2d inside = new Area2d(outline.npoints, outline.xpoints, outline.ypoints);
			Area2d outside = inside.copy();
			inside.intersect(region);
			outside.subtract(region);
			addTriangles(t, inside.getLoops(), insideList);
			addTriangles(t, outside.getLoops(), outsideList);
		}
	}

	/** 輪郭を三角形に分け、頂点の高さを元の三角形の面の高さにして加える */
	private static void addTriangles(TriPoint source, Polyline3d[] loops, ArrayList<TriPoint> list) {
		PolygonOutside[] pieces = PolygonAreaUtil.createPolygonOutside(loops);
		if (pieces == null) return;
		for (PolygonOutside piece : pieces) {
			ArrayList<PolygonOutside> all = new ArrayList<PolygonOutside>();
			piece.referPolygonOutsideAll(all);
			for (PolygonOutside polygon : all) {
				PolygonOutside single = (PolygonOutside) polygon.clone();
				single.deleteOutside();
				TriPoint[] triangles = single.createVerticalTriPoint();
				if (triangles == null) continue;
				for (TriPoint t : triangles) {
					if (t.getArea2D() <= TriPointDef.AREA_ZERO_2D) continue;
					for (Point3d p : new Point3d[] { t.apex0, t.apex1, t.apex2 }) source.getElevation(p, false, false);
					t.setLayer(source.getLayer());
					list.add(t);
				}
			}
		}
	}
}
