package ixdefen.geometry;

public class Area2Util {

	/** ２つの多角形の重なり（閉じたポリライン、Ｚ＝0）。重ならなければ null */
	public static Polyline3d[] getIntersection(int count0, double[] x0, double[] y0, int count1, double[] x1, double[] y1) {
		Area2d area2d = new Area2d(count0, x0, y0);
		area2d.intersect(count1, x1, y1);
		return area2d.getLoops();
	}

	/** 多角形をすべて合わせた領域の輪郭（外周と穴、Ｚ＝0）。なければ null */
	public static Polyline3d[] getAdd(Polyline3d[] polyline3d) {
		if (polyline3d == null || polyline3d.length == 0) return null;
		Area2d area2d = null;
		for (int ii = 0; ii < polyline3d.length; ii++) {
			if (polyline3d[ii] == null) continue;
			if (area2d == null) area2d = new Area2d(polyline3d[ii].npoints, polyline3d[ii].xpoints, polyline3d[ii].ypoints);
			else area2d.add(polyline3d[ii].npoints, polyline3d[ii].xpoints, polyline3d[ii].ypoints);
		}
		if (area2d == null) return null;
		return area2d.getLoops();
	}

	/**
	 * ２つの多角形の集まり（穴・島を含む）の重なりの輪郭（Ｚ＝0）。重ならなければ null。
	 */
	public static Polyline3d[] getIntersection(PolygonOutside[] polygonOutside0, PolygonOutside[] polygonOutside1) {
		Area2d area0 = PolygonArea.createArea2d(polygonOutside0);
		Area2d area1 = PolygonArea.createArea2d(polygonOutside1);
		if (area0 == null || area1 == null) return null;
		area0.intersect(area1);
		return area0.getLoops();
	}
}
