package ixdefen.file.shp;

import javax.vecmath.Point3d;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BL2XYTokyoDatum;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;

/**
 * シェープファイルの点 (Point, PointZ, MultiPoint の１点)
 */
public class SHPPoint extends SHPElem {

	/** 標高の未定義値 */
	static final double UNDEF_ELEVATION = -999.0;

	private double x;
	private double y;
	private double z;

	/**
	 * @param x X座標（東西）
	 * @param y Y座標（南北）
	 * @param z Z座標（標高）
	 * @param is3D Zが意味を持つ（３次元の）点ならば true
	 * @param selectable 表示で選択できるならば true
	 * @param shpRecord 属するレコード
	 */
	public SHPPoint(double x, double y, double z, boolean is3D, boolean selectable, SHPRecord shpRecord) {
		super(is3D, selectable, shpRecord);
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getCoordX() {
		return x;
	}

	public double getCoordY() {
		return y;
	}

	public double getCoordZ() {
		return z;
	}

	/** Zを設定する */
	@Override
	public void setZ(double z) {
		this.z = z;
		incrementEditCount();
	}

	/**
	 * レコードの属性値
	 * @param fieldName フィールド名
	 * @return 値、フィールドもレコードも無ければ null
	 */
	public String getAttributeString(String fieldName) {
		if (shpRecord == null) {
			return null;
		}
		return shpRecord.getAttributeString(fieldName);
	}

	/** 点の座標を新しく作る */
	public Point3d createPoint3d() {
		return new Point3d(x, y, z);
	}

	/** 基準点は点そのもの */
	@Override
	public Point3d getReferPoint() {
		return createPoint3d();
	}

	@Override
	public int getVertexCount() {
		return 1;
	}

	@Override
	void expandRect(Rect2d rect2d) {
		rect2d.expand(x, y);
	}

	@Override
	void expandRect(Rect3d rect3d) {
		if (is3D && z > UNDEF_ELEVATION) {
			rect3d.expand(x, y, z);
		} else {
			rect3d.expand(x, y);
		}
	}

	@Override
	boolean transformBL2XY(boolean isTokyoDatum, int zone) {
		if (isTokyoDatum) {
			if (!BL2XYTokyoDatum.calcXYDegree(x, y, zone)) {
				return false;
			}
			x = BL2XYTokyoDatum.coordinateX;
			y = BL2XYTokyoDatum.coordinateY;
		} else {
			if (!BL2XY.calcXYDegree(x, y, zone)) {
				return false;
			}
			x = BL2XY.coordinateX;
			y = BL2XY.coordinateY;
		}
		return true;
	}

	@Override
	protected void restoreState(SHPElem backUp) {
		SHPPoint point = (SHPPoint) backUp;
		x = point.x;
		y = point.y;
		z = point.z;
		super.restoreState(backUp);
	}

	@Override
	public String toString() {
		return "SHPPoint " + x + " " + y + " " + z;
	}
}
