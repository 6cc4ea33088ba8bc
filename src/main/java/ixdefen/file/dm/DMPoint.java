package ixdefen.file.dm;

import java.awt.Graphics;

import javax.vecmath.Point3d;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

/**
 * 点(E5)の要素。記号の形（図上ミリメートル単位、点を原点とする）を持つ。
 */
public class DMPoint extends DMTuple
{
	/** 記号の形 図上ミリメートル単位 */
	private Polyline2d[] symbol;
	/** 記号の表示部品 */
	private Object[] symbolProxy;

	/**
	 * @param elementRecord 要素レコード
	 * @param classCode 分類コード
	 * @param x 座標
	 * @param y 座標
	 * @param z 座標
	 * @param is3D 標高を持つとき true
	 * @param symbol 記号の形（無いときは null）
	 * @param dmData 属するDMデータ
	 */
	public DMPoint(String elementRecord, int classCode,
		double x, double y, double z, boolean is3D,
		Polyline2d[] symbol, DMData dmData)
	{
		super(elementRecord == null ? createBlankRecord(5) : elementRecord, classCode, x, y, z, is3D, dmData);
		this.symbol = symbol;
	}

	int getRecordTypeForBlank(){ return 5; }

	public Object clone()
	{
		DMPoint c = (DMPoint)super.clone();
		c.symbolProxy = null;
		return c;
	}

	/**
	 * 表示部品を設定する
	 * @param linesProxy シーンが返した部品 (LinesProxy)
	 */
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

	/**
	 * 記号を点の位置に置いた線。地図情報レベルで図上ミリメートルを実長にする。
	 * @return 記号が無いときは null
	 */
	public Polyline3d[] getSymbolPolyline3D()
	{
		if(symbol == null || symbol.length == 0){ return null; }
		double scale = getSymbolScale();
		Polyline3d[] polyline3d = new Polyline3d[symbol.length];
		for(int ii = 0; ii < symbol.length; ii++){
			int count = symbol[ii].size();
			double[] sx = symbol[ii].getX();
			double[] sy = symbol[ii].getY();
			Polyline3d p = new Polyline3d(count);
			for(int jj = 0; jj < count; jj++){
				p.add(coordX + sx[jj] * scale, coordY + sy[jj] * scale, coordZ);
			}
			polyline3d[ii] = p;
		}
		return polyline3d;
	}

	/** 図上１ミリメートルの実長（メートル） */
	private double getSymbolScale()
	{
		int mapLevel = (dmData == null) ? 0 : dmData.getMapLevel();
		if(mapLevel <= 0){ mapLevel = 1000; }
		return mapLevel / 1000.0;
	}

	protected void updateLinesProxy()
	{
		super.updateLinesProxy();
		updateSymbolProxy();
	}

	private void updateSymbolProxy()
	{
		if(symbolProxy == null){ return; }
		Polyline3d[] polyline3d = getSymbolPolyline3D();
		for(int ii = 0; ii < symbolProxy.length; ii++){
			if(!(symbolProxy[ii] instanceof LinesProxy)){ continue; }
			LinesProxy proxy = (LinesProxy)symbolProxy[ii];
			if(isDeleted() || polyline3d == null || ii >= polyline3d.length){
				proxy.setDrawOff();
			}else{
				proxy.setCoordinates(polyline3d[ii].size(), polyline3d[ii].getX(), polyline3d[ii].getY(),
					polyline3d[ii].getZ(), upShift);
			}
		}
	}

	void restoreStateFrom(Object backUp)
	{
		restoreState((DMTuple)backUp);
		updateSymbolProxy();
	}

	void draw2D(Rect2d viewRect, boolean isDrawString, double[][] matrix, Graphics graphics)
	{
		if(!viewRect.isInsideOn(coordX, coordY)){ return; }
		DrawUtil.drawPoint(coordX, coordY, 0, 2, matrix, graphics);
		Polyline3d[] symbol3d = getSymbolPolyline3D();
		if(symbol3d == null){ return; }
		for(int ii = 0; ii < symbol3d.length; ii++){
			DrawUtil.drawPolyline(symbol3d[ii].size(), symbol3d[ii].getX(), symbol3d[ii].getY(), matrix, graphics);
		}
	}

	void convertToNif(NIFData nifData, Reportable reportable)
	{
		// 点はNIFの線にならない。数は DMData が報告する
		Chk.wrt("DMPoint::convertToNif not line classCode=" + classCode);
	}

	public String toString()
	{
		return "DMPoint " + classCode + " " + new Point3d(coordX, coordY, coordZ);
	}
}
