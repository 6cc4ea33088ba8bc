package ixdefen.file.gsi;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect3d;

/**
 * 国土地理院 数値地図2500 のフォルダから読んだデータ。
 * 標高点（Point3d）と線（Polyline2d）のリスト、全体の範囲を持つ。
 */
public class GsiData {

	private final ArrayList<Point3d> elevationList = new ArrayList<Point3d>();
	private final ArrayList<Polyline2d> arcList = new ArrayList<Polyline2d>();
	private final Rect3d rect3d = new Rect3d();

	void addElevation(Point3d point3d) {
		elevationList.add(point3d);
		rect3d.expand(point3d);
	}

	void addArc(Polyline2d polyline2d) {
		arcList.add(polyline2d);
		for (int ii = 0; ii < polyline2d.npoints; ii++) {
			rect3d.expand(polyline2d.xpoints[ii], polyline2d.ypoints[ii]);
		}
	}

	/** 標高点（Point3d）のリスト */
	public ArrayList getElevationList() {
		return elevationList;
	}

	/** 線（Polyline2d）のリスト */
	public ArrayList getArcList() {
		return arcList;
	}

	/** 読んだ点と線の範囲 */
	public Rect3d getRect3d() {
		return rect3d;
	}
}
