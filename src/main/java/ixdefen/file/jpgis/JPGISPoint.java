package ixdefen.file.jpgis;

import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.JPGISSet;

/**
 * JPGISの点(GM_Point)
 */
public class JPGISPoint extends JPGISGeom {

	/** 測量のY(東) */
	private double coordX;
	/** 測量のX(北) */
	private double coordY;
	/** 標高 */
	private double coordZ;

	/**
	 * @param coordX 測量のY(東)
	 * @param coordY 測量のX(北)
	 * @param coordZ 標高(無い場合は-999)
	 * @param is3D 3次元か
	 * @param isDeleted 削除されているか
	 * @param jpgisFeature 属する地物
	 */
	public JPGISPoint(double coordX, double coordY, double coordZ, boolean is3D, boolean isDeleted,
			JPGISFeature jpgisFeature) {
		super(is3D, isDeleted, jpgisFeature);
		this.coordX = coordX;
		this.coordY = coordY;
		this.coordZ = coordZ;
	}

	public double getCoordX() {
		return coordX;
	}

	public double getCoordY() {
		return coordY;
	}

	public double getCoordZ() {
		return coordZ;
	}

	/**
	 * 標高を設定する(属性の標高値を使う場合)
	 */
	void setCoordZ(double coordZ) {
		this.coordZ = coordZ;
		this.is3D = true;
	}

	@Override
	public int getSceneType() {
		return JPGISSet.KIND_POINT;
	}

	@Override
	public void expand(Rect2d rect2d) {
		rect2d.expand(coordX, coordY);
	}

	@Override
	public int getVertexCount() {
		return 1;
	}
}
