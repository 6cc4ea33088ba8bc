package ixdefen.file.shp;

import javax.vecmath.Point3d;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BL2XYTokyoDatum;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;

/**
 * シェープファイルのポリライン・ポリゴンの１つのパート。
 * ポリゴンでは閉じたリングで、外周は右回り（面積が負）、内周は左回り（面積が正）。
 */
public class SHPPolyline extends SHPElem {

	/** 頂点 */
	private Polyline3d polyline3d;
	/** 処理中に一時的に持たせるオブジェクト */
	private Object temporary = null;

	/**
	 * @param polyline3d 頂点（複製せずにそのまま持つ）
	 * @param is3D Zが意味を持つ（３次元の）パートならば true
	 * @param selectable 表示で選択できるならば true
	 * @param shpRecord 属するレコード
	 */
	public SHPPolyline(Polyline3d polyline3d, boolean is3D, boolean selectable, SHPRecord shpRecord) {
		super(is3D, selectable, shpRecord);
		this.polyline3d = polyline3d;
	}

	@Override
	public Object clone() {
		SHPPolyline shpPolyline = (SHPPolyline) super.clone();
		shpPolyline.polyline3d = (Polyline3d) polyline3d.clone();
		return shpPolyline;
	}

	/** 頂点の数 */
	public int getCount() {
		return polyline3d.npoints;
	}

	@Override
	public int getVertexCount() {
		return polyline3d.npoints;
	}

	/** X座標の配列（頂点の数より長いことがある） */
	public double[] getX() {
		return polyline3d.xpoints;
	}

	/** Y座標の配列（頂点の数より長いことがある） */
	public double[] getY() {
		return polyline3d.ypoints;
	}

	/** Z座標の配列（頂点の数より長いことがある） */
	public double[] getZ() {
		return polyline3d.zpoints;
	}

	/** 持っている頂点そのもの */
	public Polyline3d getPolyline3d() {
		return polyline3d;
	}

	/** 頂点の複製 */
	public Polyline3d createPolyline3d() {
		return (Polyline3d) polyline3d.clone();
	}

	public Object getTemporary() {
		return temporary;
	}

	public void setTemporary(Object temporary) {
		this.temporary = temporary;
	}

	/** ２次元の有向面積（左回りが正、ポリゴンの外周は負） */
	public double getArea2D() {
		return polyline3d.getArea2D();
	}

	/** ２次元の長さ */
	public double getLength2D() {
		return polyline3d.getLength2D();
	}

	/** 最初の頂点 */
	public Point3d getFirstPoint() {
		if (polyline3d.npoints == 0) {
			return null;
		}
		return polyline3d.getFirstPoint();
	}

	public double getFirstZ() {
		return polyline3d.getFirstZ();
	}

	public double getLastZ() {
		return polyline3d.getLastZ();
	}

	/**
	 * 頂点を挿入する
	 * @param index 挿入する位置（0 から頂点の数まで）
	 */
	public void addPoint(int index, double x, double y, double z) {
		int count = polyline3d.npoints;
		if (index < 0 || index > count) {
			return;
		}
		Polyline3d polyline = new Polyline3d(count + 1);
		for (int ii = 0; ii < index; ii++) {
			polyline.add(polyline3d.xpoints[ii], polyline3d.ypoints[ii], polyline3d.zpoints[ii]);
		}
		polyline.add(x, y, z);
		for (int ii = index; ii < count; ii++) {
			polyline.add(polyline3d.xpoints[ii], polyline3d.ypoints[ii], polyline3d.zpoints[ii]);
		}
		polyline3d = polyline;
		incrementEditCount();
	}

	/** 頂点の順序を逆にする */
	public void reversePolyline() {
		polyline3d.reverse();
		incrementEditCount();
	}

	/** 頂点のZを設定する */
	public void setZ(int index, double z) {
		polyline3d.zpoints[index] = z;
		incrementEditCount();
	}

	@Override
	void setZ(double z) {
		polyline3d.setZ(z);
		incrementEditCount();
	}

	/** 基準点は最初の頂点 */
	@Override
	public Point3d getReferPoint() {
		return getFirstPoint();
	}

	@Override
	void expandRect(Rect2d rect2d) {
		rect2d.expand(polyline3d.npoints, polyline3d.xpoints, polyline3d.ypoints);
	}

	@Override
	void expandRect(Rect3d rect3d) {
		for (int ii = 0; ii < polyline3d.npoints; ii++) {
			double z = polyline3d.zpoints[ii];
			if (is3D && z > SHPPoint.UNDEF_ELEVATION) {
				rect3d.expand(polyline3d.xpoints[ii], polyline3d.ypoints[ii], z);
			} else {
				rect3d.expand(polyline3d.xpoints[ii], polyline3d.ypoints[ii]);
			}
		}
	}

	@Override
	boolean transformBL2XY(boolean isTokyoDatum, int zone) {
		int count = polyline3d.npoints;
		double[] x = new double[count];
		double[] y = new double[count];
		for (int ii = 0; ii < count; ii++) {
			if (isTokyoDatum) {
				if (!BL2XYTokyoDatum.calcXYDegree(polyline3d.xpoints[ii], polyline3d.ypoints[ii], zone)) {
					return false;
				}
				x[ii] = BL2XYTokyoDatum.coordinateX;
				y[ii] = BL2XYTokyoDatum.coordinateY;
			} else {
				if (!BL2XY.calcXYDegree(polyline3d.xpoints[ii], polyline3d.ypoints[ii], zone)) {
					return false;
				}
				x[ii] = BL2XY.coordinateX;
				y[ii] = BL2XY.coordinateY;
			}
		}
		for (int ii = 0; ii < count; ii++) {
			polyline3d.setXY(ii, x[ii], y[ii]);
		}
		return true;
	}

	@Override
	protected void restoreState(SHPElem backUp) {
		polyline3d = (Polyline3d) ((SHPPolyline) backUp).polyline3d.clone();
		super.restoreState(backUp);
	}

	@Override
	public String toString() {
		return "SHPPolyline count=" + polyline3d.npoints;
	}
}
