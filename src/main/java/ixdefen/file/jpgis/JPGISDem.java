package ixdefen.file.jpgis;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.JPGISSet;

/**
 * JPGISのDEM(格子点の標高)。各点の source は DEM構成点種別の文字列
 */
public class JPGISDem extends JPGISGeom {

	/** 格子点(標高の無い点はnull) */
	private Point3s[] point;

	public JPGISDem(Point3s[] point, JPGISFeature jpgisFeature) {
		super(true, false, jpgisFeature);
		this.point = point;
	}

	/**
	 * 格子点、標高の無い点はnull
	 */
	public Point3s[] getPoint() {
		return point;
	}

	@Override
	public int getSceneType() {
		return JPGISSet.KIND_POINT;
	}

	@Override
	public void expand(Rect2d rect2d) {
		for (Point3s point3s : point) {
			if (point3s != null) rect2d.expand(point3s.x, point3s.y);
		}
	}

	@Override
	public int getVertexCount() {
		int count = 0;
		for (Point3s point3s : point) {
			if (point3s != null) count++;
		}
		return count;
	}
}
