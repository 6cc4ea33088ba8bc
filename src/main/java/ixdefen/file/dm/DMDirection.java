package ixdefen.file.dm;

import java.awt.Graphics;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Reportable;

/**
 * 方向(E6)の要素。起点（DMTupleの座標）と、方向を示す点を持つ。
 */
public class DMDirection extends DMTuple
{
	/** 方向を示す点 */
	private double directionX, directionY, directionZ;
	/** 記号の表示部品 */
	private Object[] symbolProxy;

	/** 矢印の長さ 図上ミリメートル */
	private static final double ARROW_LENGTH_MM = 1.0;
	/** 矢印の開き 度 */
	private static final double ARROW_ANGLE_DEGREE = 30.0;

	/**
	 * @param elementRecord 要素レコード
	 * @param classCode 分類コード
	 * @param x 起点
	 * @param y 起点
	 * @param z 起点
	 * @param x2 方向を示す点
	 * @param y2 方向を示す点
	 * @param z2 方向を示す点
	 * @param is3D 標高を持つとき true
	 * @param dmData 属するDMデータ
	 */
	public DMDirection(String elementRecord, int classCode,
		double x, double y, double z, double x2, double y2, double z2,
		boolean is3D, DMData dmData)
	{
		super(elementRecord == null ? createBlankRecord(6) : elementRecord, classCode, x, y, z, is3D, dmData);
		directionX = x2;
		directionY = y2;
		directionZ = z2;
	}

	int getRecordTypeForBlank(){ return 6; }

	public Object clone()
	{
		DMDirection c = (DMDirection)super.clone();
		c.symbolProxy = null;
		return c;
	}

	public double getDirectionX(){ return directionX; }
	public double getDirectionY(){ return directionY; }
	public double getDirectionZ(){ return directionZ; }

	/**
	 * 東を0度とし反時計回りの角度
	 * @return 0以上360未満の度
	 */
	public double getAngleDegree()
	{
		double degree = Math.toDegrees(Math.atan2(directionY - coordY, directionX - coordX));
		while(degree < 0.0){ degree += 360.0; }
		while(degree >= 360.0){ degree -= 360.0; }
		return degree;
	}

	/**
	 * 北を0度とし東回りの角度
	 * @return 0以上360未満の度
	 */
	public double getAngleDegreeFromNorthToEast()
	{
		double degree = 90.0 - getAngleDegree();
		while(degree < 0.0){ degree += 360.0; }
		while(degree >= 360.0){ degree -= 360.0; }
		return degree;
	}

	/**
	 * 方向を示す点を起点のまわりに回す
	 * @param radian 反時計回りのラジアン
	 */
	public void rotateAny(double radian)
	{
		double dx = directionX - coordX;
		double dy = directionY - coordY;
		double cos = Math.cos(radian);
		double sin = Math.sin(radian);
		directionX = coordX + dx * cos - dy * sin;
		directionY = coordY + dx * sin + dy * cos;
		if(dmData != null){ dmData.incrementEditCount(); }
		updateLinesProxy();
	}

	/** 方向を表す線（起点から方向を示す点への線と矢じり） */
	public Polyline3d[] createPolyline3d()
	{
		return getSymbolPolylines(true);
	}

	/** 起点と方向を示す点の線 */
	private Polyline3d createLine()
	{
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(coordX, coordY, coordZ);
		polyline3d.add(directionX, directionY, is3D() ? directionZ : coordZ);
		return polyline3d;
	}

	/** 起点と方向を示す点がどちらも同じとき true */
	public boolean isSamePoints(DMDirection other)
	{
		return Geom3d.isSame(coordX, coordY, coordZ, other.coordX, other.coordY, other.coordZ)
			&& Geom2d.isSame(directionX, directionY, other.directionX, other.directionY);
	}

	/**
	 * 起点が同じで、角度の差が指定以下のとき true
	 * @param other 比べる方向
	 * @param degree 許す角度の差（度）
	 */
	public boolean isSamePointsAngle(DMDirection other, double degree)
	{
		if(!Geom3d.isSame(coordX, coordY, coordZ, other.coordX, other.coordY, other.coordZ)){ return false; }
		double diff = Math.abs(getAngleDegree() - other.getAngleDegree());
		if(diff > 180.0){ diff = 360.0 - diff; }
		return diff <= degree;
	}

	/**
	 * 方向を表す記号（起点から方向を示す点への線と矢じり）
	 * @param withArrow 矢じりを付けるとき true
	 * @return 線の配列
	 */
	public Polyline3d[] getSymbolPolylines(boolean withArrow)
	{
		Polyline3d line = createLine();
		if(!withArrow){ return new Polyline3d[]{ line }; }
		int mapLevel = (dmData == null) ? 0 : dmData.getMapLevel();
		if(mapLevel <= 0){ mapLevel = 1000; }
		double length = ARROW_LENGTH_MM * mapLevel / 1000.0;
		double angle = Math.toRadians(getAngleDegree());
		double open = Math.toRadians(ARROW_ANGLE_DEGREE);
		double z = coordZ;
		Polyline3d arrow = new Polyline3d(3);
		arrow.add(directionX - length * Math.cos(angle - open), directionY - length * Math.sin(angle - open), z);
		arrow.add(directionX, directionY, z);
		arrow.add(directionX - length * Math.cos(angle + open), directionY - length * Math.sin(angle + open), z);
		return new Polyline3d[]{ line, arrow };
	}

	public void setLinesProxy(Object linesProxy)
	{
		setLinesProxy((LinesProxy)linesProxy);
	}

	public void setSymbolProxy(Object[] symbolProxy)
	{
		this.symbolProxy = symbolProxy;
	}

	public void setDeleted(boolean state)
	{
		super.setDeleted(state);
		updateSymbolProxy();
	}

	protected void updateLinesProxy()
	{
		super.updateLinesProxy();
		updateSymbolProxy();
	}

	private void updateSymbolProxy()
	{
		if(symbolProxy == null){ return; }
		Polyline3d[] polyline3d = getSymbolPolylines(true);
		for(int ii = 0; ii < symbolProxy.length; ii++){
			if(!(symbolProxy[ii] instanceof LinesProxy)){ continue; }
			LinesProxy proxy = (LinesProxy)symbolProxy[ii];
			if(isDeleted() || ii >= polyline3d.length){
				proxy.setDrawOff();
			}else{
				proxy.setCoordinates(polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY(),
					polyline3d[ii].getZ(), upShift);
			}
		}
	}

	void restoreStateFrom(Object backUp)
	{
		DMDirection d = (DMDirection)backUp;
		directionX = d.directionX;
		directionY = d.directionY;
		directionZ = d.directionZ;
		restoreState((DMTuple)backUp);
		updateSymbolProxy();
	}

	public void roundMapPlace(boolean isUpdateLinesProxy)
	{
		directionX = Geom2d.roundMapPlace(directionX);
		directionY = Geom2d.roundMapPlace(directionY);
		directionZ = Geom3d.roundMapPlace(directionZ);
		super.roundMapPlace(isUpdateLinesProxy);
	}

	void draw2D(Rect2d viewRect, boolean isDrawString, double[][] matrix, Graphics graphics)
	{
		if(!viewRect.isInsideOn(coordX, coordY)){ return; }
		Polyline3d[] symbol = getSymbolPolylines(true);
		for(int ii = 0; ii < symbol.length; ii++){
			DrawUtil.drawPolyline(symbol[ii].size(), symbol[ii].getX(), symbol[ii].getY(), matrix, graphics);
		}
	}

	void convertToNif(NIFData nifData, Reportable reportable)
	{
		int coordSystem = (dmData == null) ? 0 : dmData.getCoordSystem();
		nifData.addPolyline(getRecogNumberInt(), classCode, coordSystem,
			coordX, coordY, coordZ, directionX, directionY, is3D() ? directionZ : coordZ, is3D());
	}
}
