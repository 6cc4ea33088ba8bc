package jp.co.welratro.application.aerialcamera;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.util.Reportable;

/**
 * 航空カメラの撮影コース。撮影順の撮影点と、コースの範囲、サイドラップ、コース内の高い点・低い点を持つ。
 */
public class AerialCameraLine {

	/** オーバーラップ計算用のポリラインで写真の幅を分ける数（両端を除いた数＋１） */
	private static final int DIVISION_OVERLAP = 20;

	/** コース番号 */
	private final int lineNumber;
	/** 撮影点（撮影順） */
	private final AerialCameraPoint[] aerialCameraPoint;
	/** 進行方向の単位ベクトル X */
	private final double directionX;
	/** 進行方向の単位ベクトル Y */
	private final double directionY;

	/** 地形でのコースの範囲 */
	private PolygonOutside[] polygonOutsideDem = null;

	/** サイドラップ率 % */
	private double sidelapPercentPolyline0 = AerialCameraPoint.UNDEFINED;
	/** サイドラップの写真番号（このコース） */
	private String sidelapPhotoNumber0 = null;
	/** サイドラップの写真番号（隣のコース） */
	private String sidelapPhotoNumber1 = null;

	/** コース内で最も低い点 */
	private Point3d point3dLower = null;
	/** コース内で最も高い点 */
	private Point3d point3dUpper = null;
	/** 最も低い点に近い写真番号 */
	private String stringIDLower = null;
	/** 最も高い点に近い写真番号 */
	private String stringIDUpper = null;
	/** 最も低い点に近い撮影点の Z */
	private double elevationCameraLower = 0;
	/** 最も高い点に近い撮影点の Z */
	private double elevationCameraUpper = 0;

	/**
	 * 進行方向は最初の撮影点から最後の撮影点へ向き、撮影点が１つなら北（+Y）とする。
	 * @param lineNumber コース番号
	 * @param aerialCameraPoint 撮影点（撮影順）
	 */
	public AerialCameraLine(int lineNumber, AerialCameraPoint[] aerialCameraPoint) {
		this.lineNumber = lineNumber;
		this.aerialCameraPoint = aerialCameraPoint;
		double dx = 0;
		double dy = 1;
		if (aerialCameraPoint.length >= 2) {
			AerialCameraPoint first = aerialCameraPoint[0];
			AerialCameraPoint last = aerialCameraPoint[aerialCameraPoint.length - 1];
			double length = Math.hypot(last.getCoordX() - first.getCoordX(), last.getCoordY() - first.getCoordY());
			if (length > 0) {
				dx = (last.getCoordX() - first.getCoordX()) / length;
				dy = (last.getCoordY() - first.getCoordY()) / length;
			}
		}
		directionX = dx;
		directionY = dy;
		for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
			aerialCameraPoint[ii].directionX = dx;
			aerialCameraPoint[ii].directionY = dy;
		}
	}

	/** コース番号 */
	public int getLineNumber() {
		return lineNumber;
	}

	/** 撮影点（撮影順） */
	public AerialCameraPoint[] getAerialCameraPoint() {
		return aerialCameraPoint;
	}

	/** XYが最も近い撮影点。撮影点が無ければ null */
	public AerialCameraPoint getAerialCameraPointNear2D(double x, double y) {
		AerialCameraPoint near = null;
		double distanceMin = Double.MAX_VALUE;
		for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
			double dx = aerialCameraPoint[ii].getCoordX() - x;
			double dy = aerialCameraPoint[ii].getCoordY() - y;
			double distance = dx * dx + dy * dy;
			if (distance < distanceMin) {
				distanceMin = distance;
				near = aerialCameraPoint[ii];
			}
		}
		return near;
	}

	/**
	 * オーバーラップ計算用のポリライン。進行方向に平行で、基準面での写真の幅を20等分する19本。
	 * 長さは最初の撮影点の写真の高さ分手前から、最後の撮影点の写真の高さ分先まで。
	 * @return 撮影点が２つ未満か、基準面での範囲が無ければ null
	 */
	public Polyline2d[] getPolyline2dForOverlap() {
		if (aerialCameraPoint.length < 2) return null;
		double width = Double.MAX_VALUE;
		double height = 0;
		for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
			if (aerialCameraPoint[ii].polyline3dRef == null) return null;
			width = Math.min(width, aerialCameraPoint[ii].widthRef);
			height = Math.max(height, aerialCameraPoint[ii].heightRef);
		}
		AerialCameraPoint first = aerialCameraPoint[0];
		AerialCameraPoint last = aerialCameraPoint[aerialCameraPoint.length - 1];
		double x0 = first.getCoordX() - directionX * height;
		double y0 = first.getCoordY() - directionY * height;
		double x1 = last.getCoordX() + directionX * height;
		double y1 = last.getCoordY() + directionY * height;
		// 右（幅の方向）
		double rightX = directionY;
		double rightY = -directionX;
		Polyline2d[] polyline2d = new Polyline2d[DIVISION_OVERLAP - 1];
		for (int ii = 1; ii < DIVISION_OVERLAP; ii++) {
			double offset = width * ((double)ii / DIVISION_OVERLAP - 0.5);
			Polyline2d line = new Polyline2d(2);
			line.add(x0 + rightX * offset, y0 + rightY * offset);
			line.add(x1 + rightX * offset, y1 + rightY * offset);
			polyline2d[ii - 1] = line;
		}
		return polyline2d;
	}

	/**
	 * 地形でのコースの範囲（写真の範囲をすべて合わせた多角形）。
	 * @param reportable 範囲が無いことを知らせる先（null なら知らせない）
	 * @return 範囲が無ければ null
	 */
	public PolygonOutside[] getPolygonOusideDem(Reportable reportable) {
		if (polygonOutsideDem != null) return polygonOutsideDem;
		ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>();
		for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
			PolygonOutside[] polygonOutside = aerialCameraPoint[ii].getPolygonOusideDem(reportable);
			if (polygonOutside == null) continue;
			for (int jj = 0; jj < polygonOutside.length; jj++) list.add(polygonOutside[jj]);
		}
		if (!list.isEmpty()) {
			polygonOutsideDem = PolygonAreaUtil.getAddition(list.toArray(new PolygonOutside[list.size()]));
		}
		if (polygonOutsideDem == null && reportable != null) {
			reportable.report(4, "コース " + lineNumber + " の地形での範囲がありません");
		}
		return polygonOutsideDem;
	}

	/**
	 * 地形での写真の左右の辺（コースの側面）の点の PointChecker。
	 * @return 点が無ければ null
	 */
	public PointChecker createPointCheckerDemSide() {
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
			Point3d[] side = aerialCameraPoint[ii].getPoint3dDemSide();
			if (side == null) continue;
			for (int jj = 0; jj < side.length; jj++) list.add(side[jj]);
		}
		return PointCheckerUtil.createPointChecker(list.toArray(new Point3d[list.size()]));
	}

	/** 基準面での写真の範囲の辺の長さの最大 */
	public double getMaxSegmentLengthRef() {
		double max = 0;
		for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
			max = Math.max(max, Math.max(aerialCameraPoint[ii].widthRef, aerialCameraPoint[ii].heightRef));
		}
		return max;
	}

	/** サイドラップ率 %。計算していなければ -1 */
	public double getSidelapPercentPolyline0() {
		return sidelapPercentPolyline0;
	}

	/** サイドラップ率 % */
	public void setSidelapPercentPolyline0(double sidelapPercentPolyline0) {
		this.sidelapPercentPolyline0 = sidelapPercentPolyline0;
	}

	/** サイドラップの写真番号（このコース） */
	public String getSidelapPhotoNumber0() {
		return sidelapPhotoNumber0;
	}

	/** サイドラップの写真番号（このコース） */
	public void setSidelapPhotoNumber0(String sidelapPhotoNumber0) {
		this.sidelapPhotoNumber0 = sidelapPhotoNumber0;
	}

	/** サイドラップの写真番号（隣のコース） */
	public String getSidelapPhotoNumber1() {
		return sidelapPhotoNumber1;
	}

	/** サイドラップの写真番号（隣のコース） */
	public void setSidelapPhotoNumber1(String sidelapPhotoNumber1) {
		this.sidelapPhotoNumber1 = sidelapPhotoNumber1;
	}

	/** コース内で最も低い点 */
	public Point3d getPoint3dLower() {
		return point3dLower;
	}

	/** コース内で最も低い点 */
	public void setPoint3dLower(Point3d point3dLower) {
		this.point3dLower = point3dLower;
	}

	/** コース内で最も高い点 */
	public Point3d getPoint3dUpper() {
		return point3dUpper;
	}

	/** コース内で最も高い点 */
	public void setPoint3dUpper(Point3d point3dUpper) {
		this.point3dUpper = point3dUpper;
	}

	/** 最も低い点に近い写真番号 */
	public String getStringIDLower() {
		return stringIDLower;
	}

	/** 最も低い点に近い写真番号 */
	public void setStringIDLower(String stringIDLower) {
		this.stringIDLower = stringIDLower;
	}

	/** 最も高い点に近い写真番号 */
	public String getStringIDUpper() {
		return stringIDUpper;
	}

	/** 最も高い点に近い写真番号 */
	public void setStringIDUpper(String stringIDUpper) {
		this.stringIDUpper = stringIDUpper;
	}

	/** 最も低い点に近い撮影点の Z */
	public double getElevationCameraLower() {
		return elevationCameraLower;
	}

	/** 最も低い点に近い撮影点の Z */
	public void setElevationCameraLower(double elevationCameraLower) {
		this.elevationCameraLower = elevationCameraLower;
	}

	/** 最も高い点に近い撮影点の Z */
	public double getElevationCameraUpper() {
		return elevationCameraUpper;
	}

	/** 最も高い点に近い撮影点の Z */
	public void setElevationCameraUpper(double elevationCameraUpper) {
		this.elevationCameraUpper = elevationCameraUpper;
	}
}
