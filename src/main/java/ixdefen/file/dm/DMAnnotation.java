package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

/**
 * 注記(E7)の要素。DMTupleの座標は注記の始点（横書きは文字列の左下、縦書きは左上）。
 * 字高・字間は図上0.1ミリメートル単位。
 */
public class DMAnnotation extends DMTuple
{
	/** 文字列 */
	private String annotation;
	/** 方向角 東を0度とし反時計回りの度 */
	private double directionDegree;
	/** 字高 図上0.1ミリメートル */
	private int textHeight;
	/** 字間 図上0.1ミリメートル */
	private int textSpace;
	/** 線号 */
	private int lineSize;
	/** 縦書きのとき true */
	private boolean tategaki;

	/**
	 * @param elementRecord 要素レコード
	 * @param classCode 分類コード
	 * @param x 始点
	 * @param y 始点
	 * @param z 始点
	 * @param is3D 標高を持つとき true
	 * @param annotation 文字列
	 * @param directionDegree 方向角（度）
	 * @param textHeight 字高
	 * @param textSpace 字間
	 * @param lineSize 線号
	 * @param tategaki 縦書きのとき true
	 * @param dmData 属するDMデータ
	 */
	public DMAnnotation(String elementRecord, int classCode,
		double x, double y, double z, boolean is3D,
		String annotation, double directionDegree, int textHeight, int textSpace, int lineSize,
		boolean tategaki, DMData dmData)
	{
		super(elementRecord == null ? createBlankRecord(7) : elementRecord, classCode, x, y, z, is3D, dmData);
		this.annotation = (annotation == null) ? "" : annotation;
		this.directionDegree = directionDegree;
		this.textHeight = textHeight;
		this.textSpace = textSpace;
		this.lineSize = lineSize;
		this.tategaki = tategaki;
	}

	int getRecordTypeForBlank(){ return 7; }

	public String getAnnotation(){ return annotation; }
	public double getDirectionDegree(){ return directionDegree; }
	public int getTextHeight(){ return textHeight; }
	public int getTextSpace(){ return textSpace; }
	public int getLineSize(){ return lineSize; }
	public boolean isTategaki(){ return tategaki; }

	/** データ数は文字数 */
	public int getDataCount(){ return annotation.length(); }

	/**
	 * 文字列を変える
	 * @param annotation 新しい文字列
	 */
	public void changeAnnotation(String annotation)
	{
		this.annotation = (annotation == null) ? "" : annotation;
		if(dmData != null){ dmData.incrementEditCount(); }
		updateLinesProxy();
	}

	/** 文字列と始点が同じとき true */
	public boolean isSame(DMAnnotation other)
	{
		if(annotation.compareTo(other.annotation) != 0){ return false; }
		return Geom3d.isSame(coordX, coordY, coordZ, other.coordX, other.coordY, other.coordZ);
	}

	/** 図上0.1ミリメートルの実長（メートル） */
	private double getUnitLength()
	{
		int mapLevel = (dmData == null) ? 0 : dmData.getMapLevel();
		if(mapLevel <= 0){ mapLevel = 1000; }
		return mapLevel / 10000.0;
	}

	/**
	 * 文字列を囲む矩形（閉じた５点）。
	 * 横書きは方向角の向きに、縦書きは方向角から90度右回りの向きに文字が並ぶ。
	 * @return 矩形
	 */
	public Polyline3d getRegionPolyline()
	{
		double unit = getUnitLength();
		int count = Math.max(annotation.length(), 1);
		double height = textHeight * unit;
		double length = (count * textHeight + (count - 1) * textSpace) * unit;
		double angle = Math.toRadians(directionDegree);
		// 文字の並ぶ向き(ux,uy)と、文字の幅の向き(vx,vy)
		double ux, uy, vx, vy;
		if(tategaki){
			ux = Math.sin(angle);
			uy = -Math.cos(angle);
			vx = Math.cos(angle);
			vy = Math.sin(angle);
		}else{
			ux = Math.cos(angle);
			uy = Math.sin(angle);
			vx = -Math.sin(angle);
			vy = Math.cos(angle);
		}
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(coordX, coordY, coordZ);
		polyline3d.add(coordX + ux * length, coordY + uy * length, coordZ);
		polyline3d.add(coordX + ux * length + vx * height, coordY + uy * length + vy * height, coordZ);
		polyline3d.add(coordX + vx * height, coordY + vy * height, coordZ);
		polyline3d.add(coordX, coordY, coordZ);
		return polyline3d;
	}

	/** 文字列を囲む矩形の中心 */
	public Point3d getRectangleCenter()
	{
		Polyline3d region = getRegionPolyline();
		double[] x = region.getX();
		double[] y = region.getY();
		return new Point3d((x[0] + x[2]) / 2.0, (y[0] + y[2]) / 2.0, coordZ);
	}

	/**
	 * 標高を変える。表示が無くシーンがあれば表示を作る。
	 * @param z 標高
	 * @param isUpdateLinesProxy 表示を更新するとき true
	 * @param offsetVector 表示の原点
	 */
	public void setZ(double z, boolean isUpdateLinesProxy, Vector3d offsetVector)
	{
		setXYZ(coordX, coordY, z, isUpdateLinesProxy, offsetVector);
	}

	/**
	 * 始点を変える。表示が無くシーンがあれば表示を作る。
	 * @param offsetVector 表示の原点
	 */
	public void setXYZ(double x, double y, double z, boolean isUpdateLinesProxy, Vector3d offsetVector)
	{
		setXYZ(x, y, z, isUpdateLinesProxy);
		if(dmData != null){ dmData.incrementEditCount(); }
		if(isUpdateLinesProxy && linesProxyTuple == null && dmScene != null && offsetVector != null){
			ArrayList list = new ArrayList();
			list.add(this);
			dmScene.addAnnotation(list, getSceneType() == 4 ? 19 : 18, dmData.getDmColorTable(), offsetVector);
		}
	}

	public void setLinesProxy(Object linesProxy)
	{
		setLinesProxy((LinesProxy)linesProxy);
	}

	/** 表示は文字列を囲む矩形 */
	protected void updateLinesProxy()
	{
		if(linesProxyTuple == null){ return; }
		if(isDeleted()){
			linesProxyTuple.setDrawOff();
			return;
		}
		Polyline3d region = getRegionPolyline();
		linesProxyTuple.setCoordinates(region.size(), region.getX(), region.getY(), region.getZ(), upShift);
	}

	void restoreStateFrom(Object backUp)
	{
		DMAnnotation a = (DMAnnotation)backUp;
		annotation = a.annotation;
		directionDegree = a.directionDegree;
		textHeight = a.textHeight;
		textSpace = a.textSpace;
		lineSize = a.lineSize;
		tategaki = a.tategaki;
		restoreState((DMTuple)backUp);
		updateLinesProxy();
	}

	void draw2D(Rect2d viewRect, boolean isDrawString, double[][] matrix, Graphics graphics)
	{
		if(!isDrawString){ return; }
		Polyline3d region = getRegionPolyline();
		Rect2d rect = new Rect2d();
		rect.expand(region);
		if(!rect.isIntersect(viewRect)){ return; }
		DrawUtil.drawString(annotation, coordX, coordY, matrix, graphics);
	}

	void convertToNif(NIFData nifData, Reportable reportable)
	{
		// 注記はNIFの線にならない。数は DMData が報告する
		Chk.wrt("DMAnnotation::convertToNif not line classCode=" + classCode);
	}

	public String toString()
	{
		return "DMAnnotation " + classCode + " [" + annotation + "]";
	}
}
