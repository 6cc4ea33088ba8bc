package jp.co.welratro.application.aerialcamera;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Reportable;

/**
 * 航空カメラの撮影点（写真１枚）。撮影位置、写真の範囲（基準面と地形）、ラップ率を持つ。
 * <p>
 * 写真の向き: 写真の高さ（画像の縦）がコースの進行方向、幅（画像の横）がコースに直交する方向。
 * 写真の上の辺が進行方向の前、下の辺が後ろの辺になる。
 */
public class AerialCameraPoint {

	/** 値を計算していないことを表す値 */
	static final double UNDEFINED = -1;

	/** 写真番号（文字列） */
	private final String stringID;
	/** 写真番号（数値） */
	private final int photoNumber;
	/** 撮影位置 X */
	private final double coordX;
	/** 撮影位置 Y */
	private final double coordY;
	/** 撮影位置 Z */
	private final double coordZ;

	/** 進行方向の単位ベクトル X（コースが設定する） */
	double directionX = 0;
	/** 進行方向の単位ベクトル Y（コースが設定する） */
	double directionY = 1;

	/** 基準面での写真の範囲（閉じたポリライン） */
	Polyline3d polyline3dRef = null;
	/** 基準面での写真の幅（進行方向に直交） */
	double widthRef = 0;
	/** 基準面での写真の高さ（進行方向） */
	double heightRef = 0;

	/** 地形での写真の範囲（閉じたポリライン） */
	private Polyline3d[] polyline3dDem = null;
	/** 地形での写真の上の辺（進行方向の前） */
	private Polyline3d polyline3dDemTop = null;
	/** 地形での写真の下の辺（進行方向の後ろ） */
	private Polyline3d polyline3dDemBottom = null;
	/** 地形での写真の左右の辺の点 */
	private Point3d[] point3dDemSide = null;
	/** 地形での写真の範囲の多角形 */
	private PolygonOutside[] polygonOutsideDem = null;

	/** オーバーラップ率（ポリゴン）% */
	private double overlapPercentPolygon = UNDEFINED;
	/** オーバーラップ率（ポリライン）% */
	private double overlapPercentPolyline = UNDEFINED;
	/** オーバーラップの長さ（ポリライン） */
	private double overlapLengthPolyline = UNDEFINED;
	/** 基準面でのオーバーラップ率（主点基線長）% */
	private double principalBaseLengthPercent = UNDEFINED;

	/**
	 * @param stringID 写真番号（文字列）
	 * @param photoNumber 写真番号（数値）
	 * @param coordX 撮影位置 X
	 * @param coordY 撮影位置 Y
	 * @param coordZ 撮影位置 Z
	 */
	public AerialCameraPoint(String stringID, int photoNumber, double coordX, double coordY, double coordZ) {
		this.stringID = stringID;
		this.photoNumber = photoNumber;
		this.coordX = coordX;
		this.coordY = coordY;
		this.coordZ = coordZ;
	}

	/** 写真番号（文字列） */
	public String getStringID() {
		return stringID;
	}

	/** 写真番号（数値） */
	public int getPhotoNumber() {
		return photoNumber;
	}

	/** 撮影位置 X */
	public double getCoordX() {
		return coordX;
	}

	/** 撮影位置 Y */
	public double getCoordY() {
		return coordY;
	}

	/** 撮影位置 Z */
	public double getCoordZ() {
		return coordZ;
	}

	/**
	 * 写真上の点（写真の中心から、幅の方向に u、高さの方向に v 。単位 mm）を通る光線の向き。
	 * 焦点距離 f で、Z は下向きに -f。
	 */
	double[] getRayDirection(double u, double v, double f) {
		// 右（幅の方向）は進行方向を時計回りに90度回した向き
		double rightX = directionY;
		double rightY = -directionX;
		return new double[] {
			u * rightX + v * directionX,
			u * rightY + v * directionY,
			-f
		};
	}

	/**
	 * 地形での写真の範囲を設定する。
	 * @param top 上の辺（左から右）
	 * @param right 右の辺（上から下）
	 * @param bottom 下の辺（右から左）
	 * @param left 左の辺（下から上）
	 */
	void setDem(Point3d[] top, Point3d[] right, Point3d[] bottom, Point3d[] left) {
		Point3d[][] edges = { top, right, bottom, left };
		Polyline3d ring = new Polyline3d(top.length * 4 + 1);
		for (int ii = 0; ii < edges.length; ii++) {
			// 辺の最後の点は次の辺の最初の点と同じ
			for (int jj = 0; jj < edges[ii].length - 1; jj++) {
				ring.add(edges[ii][jj].x, edges[ii][jj].y, edges[ii][jj].z);
			}
		}
		ring.add(top[0].x, top[0].y, top[0].z);
		polyline3dDem = new Polyline3d[] { ring };
		polyline3dDemTop = createPolyline3d(top);
		polyline3dDemBottom = createPolyline3d(bottom);
		ArrayList<Point3d> side = new ArrayList<Point3d>();
		for (int ii = 0; ii < right.length; ii++) side.add(right[ii]);
		for (int ii = 0; ii < left.length; ii++) side.add(left[ii]);
		point3dDemSide = side.toArray(new Point3d[side.size()]);
		polygonOutsideDem = null;
	}

	private static Polyline3d createPolyline3d(Point3d[] point3d) {
		Polyline3d polyline3d = new Polyline3d(point3d.length);
		for (int ii = 0; ii < point3d.length; ii++) polyline3d.add(point3d[ii]);
		return polyline3d;
	}

	/** 地形での写真の左右の辺の点。地形での範囲が無ければ null */
	Point3d[] getPoint3dDemSide() {
		return point3dDemSide;
	}

	/** 地形での写真の範囲（閉じたポリライン）。無ければ null */
	public Polyline3d[] getPolyline3dDem() {
		return polyline3dDem;
	}

	/**
	 * 地形での写真の範囲の多角形。
	 * @param reportable 範囲が無いことを知らせる先（null なら知らせない）
	 * @return 範囲が無ければ null
	 */
	public PolygonOutside[] getPolygonOusideDem(Reportable reportable) {
		if (polyline3dDem == null) {
			if (reportable != null) reportable.report(4, "写真 " + stringID + " の地形での範囲がありません");
			return null;
		}
		if (polygonOutsideDem == null) {
			polygonOutsideDem = new PolygonOutside[polyline3dDem.length];
			for (int ii = 0; ii < polyline3dDem.length; ii++) polygonOutsideDem[ii] = new PolygonOutside(polyline3dDem[ii]);
		}
		return polygonOutsideDem;
	}

	/**
	 * 基準面での写真の範囲の多角形を作る。
	 * @param reportable 範囲が無いことを知らせる先（null なら知らせない）
	 * @return 範囲が無ければ null
	 */
	public PolygonOutside[] createPolygonOusideRef(Reportable reportable) {
		if (polyline3dRef == null) {
			if (reportable != null) reportable.report(4, "写真 " + stringID + " の基準面での範囲がありません");
			return null;
		}
		return new PolygonOutside[] { new PolygonOutside(polyline3dRef) };
	}

	/**
	 * 点が地形での写真の上の辺（進行方向の前）か下の辺（後ろ）の上にあるか（地図座標の単位）。
	 */
	public boolean isOnBottomOrTop(double x, double y) {
		return isOn(polyline3dDemTop, x, y) || isOn(polyline3dDemBottom, x, y);
	}

	/** 点がポリラインの上にあるか（垂線の足との差が地図座標の単位の半分未満） */
	private static boolean isOn(Polyline3d polyline3d, double x, double y) {
		if (polyline3d == null) return false;
		double[] px = polyline3d.getX();
		double[] py = polyline3d.getY();
		for (int ii = 1; ii < polyline3d.size(); ii++) {
			double dx = px[ii] - px[ii - 1];
			double dy = py[ii] - py[ii - 1];
			double len2 = dx * dx + dy * dy;
			double ss = (len2 == 0) ? 0 : ((x - px[ii - 1]) * dx + (y - py[ii - 1]) * dy) / len2;
			if (ss < 0) ss = 0;
			if (ss > 1) ss = 1;
			if (Geom2d.isSame(px[ii - 1] + dx * ss, py[ii - 1] + dy * ss, x, y)) return true;
		}
		return false;
	}

	/** オーバーラップ率（ポリゴン）%。計算していなければ -1 */
	public double getOverlapPercentPolygon() {
		return overlapPercentPolygon;
	}

	/** オーバーラップ率（ポリゴン）% */
	public void setOverlapPercentPolygon(double overlapPercentPolygon) {
		this.overlapPercentPolygon = overlapPercentPolygon;
	}

	/** オーバーラップ率（ポリライン）%。計算していなければ -1 */
	public double getOverlapPercentPolyline() {
		return overlapPercentPolyline;
	}

	/** オーバーラップ率（ポリライン）% */
	public void setOverlapPercentPolyline(double overlapPercentPolyline) {
		this.overlapPercentPolyline = overlapPercentPolyline;
	}

	/** オーバーラップの長さ（ポリライン） */
	public void setOverlapLengthPolyline(double overlapLengthPolyline) {
		this.overlapLengthPolyline = overlapLengthPolyline;
	}

	/** 基準面でのオーバーラップ率（主点基線長）%。計算していなければ -1 */
	public double get主点基線長_percent() {
		return principalBaseLengthPercent;
	}

	/** 基準面でのオーバーラップ率（主点基線長）% */
	public void set主点基線長_percent(double percent) {
		this.principalBaseLengthPercent = percent;
	}
}
