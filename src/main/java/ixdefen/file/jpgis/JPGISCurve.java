package ixdefen.file.jpgis;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.JPGISSet;

/**
 * JPGISの曲線(GM_Curve)、または面(GM_Surface)の境界<br>
 * 1つ以上の折れ線(セグメント)を持つ。面の境界の場合は閉じている。
 */
public class JPGISCurve extends JPGISGeom {

	/** 線(開いている)の場合true、面の境界の場合false */
	private boolean isLine;
	/** セグメント */
	private Polyline3d[] segment;
	/** セグメントをつないだ折れ線 */
	private Polyline3d polyline3dWhole;

	/**
	 * @param isLine 線の場合true、面の境界の場合false
	 * @param segment セグメント
	 * @param is3D 3次元か
	 * @param isDeleted 削除されているか
	 * @param jpgisFeature 属する地物
	 */
	public JPGISCurve(boolean isLine, Polyline3d[] segment, boolean is3D, boolean isDeleted,
			JPGISFeature jpgisFeature) {
		super(is3D, isDeleted, jpgisFeature);
		this.isLine = isLine;
		this.segment = segment;
	}

	/**
	 * 閉じている(面の境界)か
	 */
	public boolean isClosed() {
		return !isLine;
	}

	public int getNumberOfPolyline() {
		return segment.length;
	}

	public Polyline3d getSegmentPolyline3d(int index) {
		return segment[index];
	}

	/**
	 * セグメントをつないだ折れ線。セグメントの終点と次の始点が同じ場合は1点にする
	 */
	public Polyline3d getPolyline3d() {
		if (segment.length == 1) {
			return segment[0];
		}
		if (polyline3dWhole == null) {
			int capacity = 0;
			for (Polyline3d polyline3d : segment) capacity += polyline3d.size();
			Polyline3d whole = new Polyline3d(capacity);
			for (Polyline3d polyline3d : segment) {
				for (int ii = 0; ii < polyline3d.size(); ii++) {
					double x = polyline3d.xpoints[ii];
					double y = polyline3d.ypoints[ii];
					double z = polyline3d.zpoints[ii];
					int last = whole.size() - 1;
					if (ii == 0 && last >= 0 && whole.xpoints[last] == x && whole.ypoints[last] == y) {
						continue;
					}
					whole.add(x, y, z);
				}
			}
			polyline3dWhole = whole;
		}
		return polyline3dWhole;
	}

	/**
	 * 折れ線の複製
	 */
	public Polyline3d createPolyline3d() {
		return (Polyline3d) getPolyline3d().clone();
	}

	@Override
	public int getSceneType() {
		return JPGISSet.KIND_LINE;
	}

	@Override
	public void expand(Rect2d rect2d) {
		for (Polyline3d polyline3d : segment) {
			for (int ii = 0; ii < polyline3d.size(); ii++) {
				rect2d.expand(polyline3d.xpoints[ii], polyline3d.ypoints[ii]);
			}
		}
	}

	@Override
	public int getVertexCount() {
		return getPolyline3d().size();
	}
}
