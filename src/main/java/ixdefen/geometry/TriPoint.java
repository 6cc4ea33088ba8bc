package ixdefen.geometry;

import java.io.PrintStream;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.util.Fmt;

//=======================================================================
//
//
//     三角形（TIN の三角ポリゴン）
//
//     頂点 apex0..apex2 は渡された Point3d をそのまま持つ（隣の三角形と共有できる）。
//     上空から見て左回り（有向面積が正）が表。
//
//=======================================================================

public class TriPoint
implements Cloneable {

	/** 傾斜タイプ：鉛直な三角形 */
	private static final int TYPE_VERTICAL = 34;
	/** 傾斜タイプ：水平な三角形 */
	private static final int TYPE_HORIZONTAL = 35;
	/** 傾斜タイプ：２点が同じ座標 */
	private static final int TYPE_TWO_SAME = 36;
	/** 傾斜タイプ：３点が同じ座標 */
	private static final int TYPE_THREE_SAME = 37;

	public Point3d apex0;
	public Point3d apex1;
	public Point3d apex2;

	/** レイヤ（TIN分類コード） */
	private int layer = TriPointDef.TIN_CLASS_CODE_ZERO;
	/** テクスチャ座標 u0,v0,u1,v1,u2,v2（なければ null） */
	private float[] texture = null;

	public TriPoint(Point3d apex0, Point3d apex1, Point3d apex2) {
		this.apex0 = apex0;
		this.apex1 = apex1;
		this.apex2 = apex2;
	}

	/** 頂点とテクスチャ座標を複製する */
	@Override
	public Object clone() {
		try {
			TriPoint triPoint = (TriPoint) super.clone();
			triPoint.apex0 = new Point3d(apex0);
			triPoint.apex1 = new Point3d(apex1);
			triPoint.apex2 = new Point3d(apex2);
			if (texture != null) triPoint.texture = texture.clone();
			return triPoint;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	//-----------------------------------------------------------------------
	// 属性
	//-----------------------------------------------------------------------

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	/** テクスチャ座標 u0,v0,u1,v1,u2,v2。なければ null */
	public float[] getTexture() {
		return texture;
	}

	public void setTextureCoord(float u0, float v0, float u1, float v1, float u2, float v2) {
		texture = new float[] { u0, v0, u1, v1, u2, v2 };
	}

	/** 矩形（図郭）を 0～1 とするテクスチャ座標を頂点のＸＹから設定する */
	public void setTextureCoord(Rect2d rect2d) {
		double width = rect2d.maxX - rect2d.minX;
		double height = rect2d.maxY - rect2d.minY;
		if (width <= 0.0 || height <= 0.0) return;
		setTextureCoord(
				(float) ((apex0.x - rect2d.minX) / width), (float) ((apex0.y - rect2d.minY) / height),
				(float) ((apex1.x - rect2d.minX) / width), (float) ((apex1.y - rect2d.minY) / height),
				(float) ((apex2.x - rect2d.minX) / width), (float) ((apex2.y - rect2d.minY) / height));
	}

	//-----------------------------------------------------------------------
	// 計量
	//-----------------------------------------------------------------------

	/** ２次元の有向面積（上空から見て左回りが正） */
	public double getArea2D() {
		return ((apex1.x - apex0.x) * (apex2.y - apex0.y) - (apex1.y - apex0.y) * (apex2.x - apex0.x)) / 2.0;
	}

	/** ３次元の面積 */
	public double getArea3D() {
		return Geom3d.getArea3D(apex0.x, apex0.y, apex0.z, apex1.x, apex1.y, apex1.z, apex2.x, apex2.y, apex2.z);
	}

	/** 最も長い辺の２次元の長さ */
	public double getLengthMax2D() {
		double l01 = Math.hypot(apex1.x - apex0.x, apex1.y - apex0.y);
		double l12 = Math.hypot(apex2.x - apex1.x, apex2.y - apex1.y);
		double l20 = Math.hypot(apex0.x - apex2.x, apex0.y - apex2.y);
		return Math.max(l01, Math.max(l12, l20));
	}

	/** 重心を point3d に入れる */
	public void getCenter(Point3d point3d) {
		point3d.x = (apex0.x + apex1.x + apex2.x) / 3.0;
		point3d.y = (apex0.y + apex1.y + apex2.y) / 3.0;
		point3d.z = (apex0.z + apex1.z + apex2.z) / 3.0;
	}

	/** 表示用の参照点（重心） */
	public Point3d getReferPoint() {
		Point3d point3d = new Point3d();
		getCenter(point3d);
		return point3d;
	}

	/** 外接矩形を rect2d に入れる */
	public void getRectangle2d(Rect2d rect2d) {
		rect2d.minX = Math.min(apex0.x, Math.min(apex1.x, apex2.x));
		rect2d.minY = Math.min(apex0.y, Math.min(apex1.y, apex2.y));
		rect2d.maxX = Math.max(apex0.x, Math.max(apex1.x, apex2.x));
		rect2d.maxY = Math.max(apex0.y, Math.max(apex1.y, apex2.y));
	}

	/**
	 * 単位法線ベクトル（apex0→apex1 と apex0→apex2 の外積の向き）を vector3d に入れる。
	 * 面積がなければ false。
	 */
	public boolean getNormalVector(Vector3d vector3d) {
		double ax = apex1.x - apex0.x, ay = apex1.y - apex0.y, az = apex1.z - apex0.z;
		double bx = apex2.x - apex0.x, by = apex2.y - apex0.y, bz = apex2.z - apex0.z;
		vector3d.x = ay * bz - az * by;
		vector3d.y = az * bx - ax * bz;
		vector3d.z = ax * by - ay * bx;
		double len = vector3d.length();
		if (len == 0.0) return false;
		vector3d.scale(1.0 / len);
		return true;
	}

	/** 水平面に対する傾き（ラジアン 0～π/2）。面積がなければ 0 */
	public double getSlopeAngle() {
		Vector3d normal = new Vector3d();
		if (!getNormalVector(normal)) return 0.0;
		return Math.acos(Math.min(1.0, Math.abs(normal.z)));
	}

	/** 水平面に対する傾き（度） */
	public double getPlaneSlopeAngleDegree() {
		return Math.toDegrees(getSlopeAngle());
	}

	/** ３頂点のＺが等しいか */
	public boolean isHorizontalTriangle() {
		return apex0.z == apex1.z && apex1.z == apex2.z;
	}

	/** 上空から見て面積がない（ＸＹが一直線上）が、３次元では面積があるか */
	public boolean isVerticalFromCoord() {
		return getArea2D() == 0.0 && getArea3D() > 0.0;
	}

	/**
	 * 傾斜タイプ。37：３点が同じ座標、36：２点が同じ座標、34：鉛直、35：水平、
	 * それ以外は傾きの角度を 10 度ごとに分けた 0～8。
	 */
	public int getTypeSlope() {
		boolean same01 = apex0.equals(apex1);
		boolean same12 = apex1.equals(apex2);
		boolean same20 = apex2.equals(apex0);
		if (same01 && same12) return TYPE_THREE_SAME;
		if (same01 || same12 || same20) return TYPE_TWO_SAME;
		if (getArea2D() == 0.0) return TYPE_VERTICAL;
		if (isHorizontalTriangle()) return TYPE_HORIZONTAL;
		int type = (int) (getPlaneSlopeAngleDegree() / 10.0);
		return Math.min(type, 8);
	}

	//-----------------------------------------------------------------------
	// 標高・辺
	//-----------------------------------------------------------------------

	/**
	 * (point3d.x, point3d.y) の標高を三角形の平面から求めて point3d.z に入れる。
	 * @param checkInside true なら三角形の外（上空から見て）では false
	 * @param includeEdge checkInside のとき、辺の上も内側とするか
	 * @return 求まれば true。鉛直な三角形は false
	 */
	public boolean getElevation(Point3d point3d, boolean checkInside, boolean includeEdge) {
		if (checkInside) {
			double d0 = cross(apex0, apex1, point3d.x, point3d.y);
			double d1 = cross(apex1, apex2, point3d.x, point3d.y);
			double d2 = cross(apex2, apex0, point3d.x, point3d.y);
			boolean positive = d0 > 0 && d1 > 0 && d2 > 0;
			boolean negative = d0 < 0 && d1 < 0 && d2 < 0;
			if (!positive && !negative) {
				if (!includeEdge) return false;
				boolean nonNegative = d0 >= 0 && d1 >= 0 && d2 >= 0;
				boolean nonPositive = d0 <= 0 && d1 <= 0 && d2 <= 0;
				if (!nonNegative && !nonPositive) return false;
			}
		}
		double zz = Geom3d.getElevationOnPlane(point3d.x, point3d.y,
				apex0.x, apex0.y, apex0.z, apex1.x, apex1.y, apex1.z, apex2.x, apex2.y, apex2.z);
		if (Double.isNaN(zz)) return false;
		point3d.z = zz;
		return true;
	}

	private static double cross(Point3d a, Point3d b, double x, double y) {
		return (b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x);
	}

	/**
	 * (x0,y0,z0)-(x1,y1,z1) を辺に持つとき、その辺に向かい合う頂点（ＸＹで比べる）の複製。
	 * 辺でなければ null。
	 */
	public Point3d getTopApex(double x0, double y0, double z0, double x1, double y1, double z1) {
		Point3d[] apex = { apex0, apex1, apex2 };
		for (int ii = 0; ii < 3; ii++) {
			Point3d a = apex[(ii + 1) % 3];
			Point3d b = apex[(ii + 2) % 3];
			boolean forward = Geom2d.isSame(a.x, a.y, x0, y0) && Geom2d.isSame(b.x, b.y, x1, y1);
			boolean backward = Geom2d.isSame(a.x, a.y, x1, y1) && Geom2d.isSame(b.x, b.y, x0, y0);
			if (forward || backward) return new Point3d(apex[ii]);
		}
		return null;
	}

	/**
	 * 線分の両端が三角形の同じ辺の上にあるか。
	 * @param useMapPlace true なら地図座標の単位の半分、false なら 1.0e-9 以内を辺の上とする
	 */
	public boolean isOnSameEdge(double x0, double y0, double z0, double x1, double y1, double z1, boolean useMapPlace) {
		double tol = useMapPlace ? Geom2d.getMapPlaceXY() * 0.5 : 1.0e-9;
		return isOnSameEdge(x0, y0, z0, x1, y1, z1, tol);
	}

	/**
	 * 線分の両端が、三角形の同じ辺から（３次元で）distance 以内にあるか。
	 */
	public boolean isOnSameEdge(double x0, double y0, double z0, double x1, double y1, double z1, double distance) {
		Point3d[] apex = { apex0, apex1, apex2 };
		for (int ii = 0; ii < 3; ii++) {
			Point3d a = apex[ii];
			Point3d b = apex[(ii + 1) % 3];
			if (getDistanceSegment3D(x0, y0, z0, a, b) <= distance && getDistanceSegment3D(x1, y1, z1, a, b) <= distance) return true;
		}
		return false;
	}

	private static double getDistanceSegment3D(double x, double y, double z, Point3d a, Point3d b) {
		double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
		double len2 = dx * dx + dy * dy + dz * dz;
		double ss = (len2 == 0.0) ? 0.0 : ((x - a.x) * dx + (y - a.y) * dy + (z - a.z) * dz) / len2;
		if (ss < 0.0) ss = 0.0;
		if (ss > 1.0) ss = 1.0;
		double fx = a.x + dx * ss - x, fy = a.y + dy * ss - y, fz = a.z + dz * ss - z;
		return Math.sqrt(fx * fx + fy * fy + fz * fz);
	}

	//-----------------------------------------------------------------------
	// 出力
	//-----------------------------------------------------------------------

	/** 閉じた４点のポリライン（apex0 で閉じる） */
	public Polyline3d createPolyline3d() {
		Polyline3d polyline3d = new Polyline3d(4);
		polyline3d.add(apex0);
		polyline3d.add(apex1);
		polyline3d.add(apex2);
		polyline3d.add(apex0);
		return polyline3d;
	}

	/** TIN(.txt) の１行：３頂点のＸＹＺを小数３桁、カンマ区切りで書く（x0,y0,z0,x1,y1,z1,x2,y2,z2） */
	public void printToFile(PrintStream ps) {
		StringBuilder sb = new StringBuilder(120);
		Point3d[] apex = { apex0, apex1, apex2 };
		for (int ii = 0; ii < 3; ii++) {
			if (ii > 0) sb.append(',');
			sb.append(Fmt.fmt(apex[ii].x, 3)).append(',').append(Fmt.fmt(apex[ii].y, 3)).append(',').append(Fmt.fmt(apex[ii].z, 3));
		}
		ps.println(sb.toString());
	}
}
