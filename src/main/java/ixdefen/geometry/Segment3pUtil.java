package ixdefen.geometry;

import java.awt.Component;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;

public class Segment3pUtil {

	/** 空なら null */
	public static Segment3p[] systemArraycopy(ArrayList<Segment3p> list) {
		if (list == null || list.isEmpty()) return null;
		return list.toArray(new Segment3p[list.size()]);
	}

	/**
	 * 線分の端点の TIN（線分は三角形の辺にする）。作れなければ null。
	 * @param title 進み具合の表示の題
	 * @param parent 進み具合を表示する親（null なら表示しない）
	 */
	public static TriPointTile createTriPointTile(Segment3p[] segment3p, String title, Component parent) {
		if (segment3p == null || segment3p.length == 0) return null;
		Point3d[] point3d = new Point3d[segment3p.length * 2];
		for (int ii = 0; ii < segment3p.length; ii++) {
			point3d[ii * 2] = new Point3d(segment3p[ii].getInit());
			point3d[ii * 2 + 1] = new Point3d(segment3p[ii].getTerm());
		}
		TriPoint[] triPoint = TINUtil.createPointTinHighDensity(Point3dUtil.removeSamePoint(point3d),
				Segment3dUtl.createSegment3d(segment3p), 1.0, true, title, parent);
		if (triPoint == null) return null;
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);
		TriPointTile triPointTile = new TriPointTile(rect2d, triPoint.length);
		for (int ii = 0; ii < triPoint.length; ii++) triPointTile.addTriPoint(triPoint[ii]);
		return triPointTile;
	}
}
