package ixdefen.file.dm;

import java.awt.Graphics;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * 円(E3)と円弧(E4)の要素。
 * 円は中心と円周上の１点、円弧は始点・中間点・終点の３点で表す。DMTupleの座標は最初の点。
 */
public class DMArc extends DMTuple
{
	/** 円を近似する折れ線の分割数（一周） */
	private static final int DIVIDE_CIRCLE = 72;

	/** 定義点 */
	private double[] pointX, pointY, pointZ;
	/** 表示部品 */
	private LinesProxy linesProxyArc;

	/**
	 * @param elementRecord 要素レコード
	 * @param classCode 分類コード
	 * @param count 定義点の数（円は2、円弧は3）
	 * @param x 定義点
	 * @param y 定義点
	 * @param z 定義点
	 * @param is3D 標高を持つとき true
	 * @param dmData 属するDMデータ
	 */
	public DMArc(String elementRecord, int classCode, int count, double[] x, double[] y, double[] z,
		boolean is3D, DMData dmData)
	{
		super(elementRecord, classCode, x[0], y[0], z[0], is3D, dmData);
		pointX = new double[count];
		pointY = new double[count];
		pointZ = new double[count];
		System.arraycopy(x, 0, pointX, 0, count);
		System.arraycopy(y, 0, pointY, 0, count);
		System.arraycopy(z, 0, pointZ, 0, count);
	}

	public Object clone()
	{
		DMArc c = (DMArc)super.clone();
		c.pointX = pointX.clone();
		c.pointY = pointY.clone();
		c.pointZ = pointZ.clone();
		c.linesProxyArc = null;
		return c;
	}

	int getPointCount(){ return pointX.length; }
	double[] getPointX(){ return pointX; }
	double[] getPointY(){ return pointY; }
	double[] getPointZ(){ return pointZ; }

	/** 円(E3)のとき true */
	boolean isCircle(){ return getRecordType() == 3; }

	/**
	 * 近似する折れ線。円は一周、円弧は始点から中間点を通り終点まで。
	 * 定義点が一直線上にあるなどで円が決まらないときは定義点を結ぶ。
	 */
	public Polyline3d getApproxPolyline()
	{
		if(isCircle()){
			double radius = Math.hypot(pointX[1] - pointX[0], pointY[1] - pointY[0]);
			Polyline3d polyline3d = new Polyline3d(DIVIDE_CIRCLE + 1);
			for(int ii = 0; ii <= DIVIDE_CIRCLE; ii++){
				double angle = 2.0 * Math.PI * ii / DIVIDE_CIRCLE;
				polyline3d.add(pointX[0] + radius * Math.cos(angle), pointY[0] + radius * Math.sin(angle), pointZ[0]);
			}
			return polyline3d;
		}
		int count = pointX.length;
		if(count < 3){
			return new Polyline3d(count, pointX, pointY, pointZ);
		}
		// 三点を通る円の中心
		double ax = pointX[0], ay = pointY[0];
		double bx = pointX[1], by = pointY[1];
		double cx = pointX[2], cy = pointY[2];
		double d = 2.0 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
		if(Math.abs(d) < 1e-12){
			ErrorLog.println("DMArc::getApproxPolyline points on a line");
			return new Polyline3d(count, pointX, pointY, pointZ);
		}
		double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
		double ox = (a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / d;
		double oy = (a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / d;
		double radius = Math.hypot(ax - ox, ay - oy);
		double angleA = Math.atan2(ay - oy, ax - ox);
		double angleB = Math.atan2(by - oy, bx - ox);
		double angleC = Math.atan2(cy - oy, cx - ox);
		// 始点から反時計回りに中間点・終点の順であれば反時計回り
		double toB = normalize(angleB - angleA);
		double toC = normalize(angleC - angleA);
		double sweep = (toB < toC) ? toC : toC - 2.0 * Math.PI;
		int divide = Math.max(2, (int)Math.ceil(Math.abs(sweep) / (2.0 * Math.PI) * DIVIDE_CIRCLE));
		Polyline3d polyline3d = new Polyline3d(divide + 1);
		for(int ii = 0; ii <= divide; ii++){
			double t = (double)ii / divide;
			double angle = angleA + sweep * t;
			double z = pointZ[0] + (pointZ[2] - pointZ[0]) * t;
			polyline3d.add(ox + radius * Math.cos(angle), oy + radius * Math.sin(angle), z);
		}
		// 始点と終点は定義点そのもの
		polyline3d.setXYZ(0, ax, ay, pointZ[0]);
		polyline3d.setXYZ(divide, cx, cy, pointZ[2]);
		return polyline3d;
	}

	private static double normalize(double angle)
	{
		while(angle < 0.0){ angle += 2.0 * Math.PI; }
		while(angle >= 2.0 * Math.PI){ angle -= 2.0 * Math.PI; }
		return angle;
	}

	/** 定義点が全て同じとき true */
	public boolean isSamePoints(DMArc other)
	{
		if(pointX.length != other.pointX.length){ return false; }
		for(int ii = 0; ii < pointX.length; ii++){
			if(!Geom3d.isSame(pointX[ii], pointY[ii], pointZ[ii], other.pointX[ii], other.pointY[ii], other.pointZ[ii])){
				return false;
			}
		}
		return true;
	}

	/**
	 * 表示部品を設定する
	 * @param linesProxyArc シーンが返した部品 (LinesProxy)
	 */
	public void setLinesProxyArc(Object linesProxyArc)
	{
		this.linesProxyArc = (LinesProxy)linesProxyArc;
	}

	public void setXYZ(double x, double y, double z, boolean isUpdateLinesProxy)
	{
		double dx = x - coordX;
		double dy = y - coordY;
		double dz = z - coordZ;
		for(int ii = 0; ii < pointX.length; ii++){
			pointX[ii] += dx;
			pointY[ii] += dy;
			pointZ[ii] += dz;
		}
		super.setXYZ(x, y, z, isUpdateLinesProxy);
	}

	public void setDeleted(boolean state)
	{
		super.setDeleted(state);
		updateLinesProxy();
	}

	protected void updateLinesProxy()
	{
		if(linesProxyArc == null){ return; }
		if(isDeleted()){
			linesProxyArc.setDrawOff();
			return;
		}
		Polyline3d polyline3d = getApproxPolyline();
		linesProxyArc.setCoordinates(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), upShift);
	}

	void restoreStateFrom(Object backUp)
	{
		DMArc a = (DMArc)backUp;
		pointX = a.pointX.clone();
		pointY = a.pointY.clone();
		pointZ = a.pointZ.clone();
		restoreState((DMTuple)backUp);
		updateLinesProxy();
	}

	void draw2D(Rect2d viewRect, boolean isDrawString, double[][] matrix, Graphics graphics)
	{
		Polyline3d polyline3d = getApproxPolyline();
		Rect2d rect = new Rect2d();
		rect.expand(polyline3d);
		if(!rect.isIntersect(viewRect)){ return; }
		DrawUtil.drawPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), matrix, graphics);
	}

	void convertToNif(NIFData nifData, Reportable reportable)
	{
		Polyline3d polyline3d = getApproxPolyline();
		int coordSystem = (dmData == null) ? 0 : dmData.getCoordSystem();
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();
		for(int ii = 0; ii + 1 < polyline3d.size(); ii++){
			nifData.addPolyline(getRecogNumberInt(), classCode, coordSystem,
				x[ii], y[ii], z[ii], x[ii + 1], y[ii + 1], z[ii + 1], is3D());
		}
	}
}
