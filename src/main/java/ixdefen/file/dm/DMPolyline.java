package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Reportable;

/**
 * 面(E1)と線(E2)の要素。座標はPolyline3dで持つ。標高の無い点のＺは-999。
 */
public class DMPolyline extends DMElem
{
	/** 座標 */
	private Polyline3d polyline;
	/** 表示部品 */
	private LinesProxy linesProxy;

	/**
	 * @param elementRecord 要素レコード（null のときは面または線の空白のレコード）
	 * @param classCode 分類コード
	 * @param count 点の数
	 * @param x 座標
	 * @param y 座標
	 * @param z 座標
	 * @param is3D 標高を持つとき true
	 * @param dmData 属するDMデータ
	 */
	public DMPolyline(String elementRecord, int classCode, int count, double[] x, double[] y, double[] z,
		boolean is3D, DMData dmData)
	{
		super(elementRecord, classCode, is3D, dmData);
		polyline = new Polyline3d(count, x, y, z);
	}

	int getRecordTypeForBlank(){ return 2; }

	public Object clone()
	{
		DMPolyline c = (DMPolyline)super.clone();
		c.polyline = (Polyline3d)polyline.clone();
		c.linesProxy = null;
		return c;
	}

	/*==================================================================*
		面・線
	 *==================================================================*/
	public boolean isE1(){ return getRecordType() == 1; }
	public boolean isE2(){ return getRecordType() == 2; }

	/**
	 * 面(1)か線(2)かを設定する
	 * @param recordType 1または2
	 */
	public void setRecordType(int recordType)
	{
		if(recordType != 1 && recordType != 2){ return; }
		setFieldChar(0, 'E');
		setFieldChar(1, (char)('0' + recordType));
		if(dmData != null){ dmData.incrementEditCount(); }
	}

	/*==================================================================*
		座標
	 *==================================================================*/
	public int getCount(){ return polyline.size(); }
	public double[] getX(){ return polyline.getX(); }
	public double[] getY(){ return polyline.getY(); }
	public double[] getZ(){ return polyline.getZ(); }
	public double getFirstZ(){ return polyline.getFirstZ(); }

	/** 座標の写し */
	public Polyline3d createPolyline3d()
	{
		return (Polyline3d)polyline.clone();
	}

	/**
	 * 座標を置き換える
	 * @param polyline3d 新しい座標（写して持つ）
	 */
	public void setPolyline(Polyline3d polyline3d)
	{
		polyline = (Polyline3d)polyline3d.clone();
		if(dmData != null){ dmData.incrementEditCount(); }
		updateLinesProxy();
	}

	public void getFirst(Point3d point3d){ polyline.get(0, point3d); }
	public void getLast(Point3d point3d){ polyline.get(polyline.size() - 1, point3d); }
	public Point3d getFirstPoint3d(){ return polyline.getFirstPoint(); }
	public Point3d getLastPoint3d(){ return polyline.getLastPoint(); }
	public Point3d createPoint3dFirst(){ return polyline.getFirstPoint(); }

	/**
	 * 代表点
	 * @param isInside 閉じていれば内側の点を求めるとき true
	 */
	public Point3d getReferPoint(boolean isInside){ return polyline.getReferPoint(isInside); }

	public boolean isClosed(){ return polyline.isClosed(); }
	public boolean isClosed2D(){ return polyline.isClosed2D(); }

	/** 始点と終点が三次元で同じとき true */
	public boolean isSameInitTerm3D(){ return polyline.isClosed3D(); }

	public double getArea2D(){ return polyline.getArea2D(); }
	public double getLength2D(){ return polyline.getLength2D(); }
	public double getLength3D(){ return polyline.getLength3D(); }

	/** 外接矩形を広げる */
	public void getRectangle(Rect2d rect2d){ rect2d.expand(polyline); }

	public double getMinZ()
	{
		double[] z = polyline.getZ();
		double min = Double.MAX_VALUE;
		for(int ii = 0; ii < polyline.size(); ii++){ if(z[ii] < min){ min = z[ii]; } }
		return min;
	}

	public double getMaxZ()
	{
		double[] z = polyline.getZ();
		double max = -Double.MAX_VALUE;
		for(int ii = 0; ii < polyline.size(); ii++){ if(z[ii] > max){ max = z[ii]; } }
		return max;
	}

	/** 標高が未定（-999以下）の点があるとき true */
	public boolean isUndefElevation(){ return polyline.isUndefElevation(); }

	/**
	 * 全ての点の標高に加える
	 * @param dz 加える値
	 */
	public void shiftZ(double dz)
	{
		polyline.translate(0.0, 0.0, dz);
		if(dmData != null){ dmData.incrementEditCount(); }
		updateLinesProxy();
	}

	public void roundMapPlace(boolean isUpdateLinesProxy)
	{
		polyline.roundMapPlace();
		if(isUpdateLinesProxy){ updateLinesProxy(); }
	}

	/**
	 * 線分(x1,y1)-(x2,y2)と交わる位置に交点を挿入する。
	 * @param isCheckOnly true のときは交わるかだけを調べ、何も変えない
	 * @param otherPolyline 交点を挿入するもう一方の折れ線（null のときは挿入しない）。
	 * 交点のＺは線分のＺを線形補間した値
	 * @return 交わるとき true
	 */
	public boolean insertOn2D(double x1, double y1, double z1, double x2, double y2, double z2,
		boolean isCheckOnly, Polyline3d otherPolyline)
	{
		ArrayList<double[]> insertList = new ArrayList<double[]>();
		int count = polyline.size();
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		double[] z = polyline.getZ();
		for(int ii = 0; ii + 1 < count; ii++){
			if(!Geom2d.getIntersection(x[ii], y[ii], x[ii + 1], y[ii + 1], x1, y1, x2, y2)){ continue; }
			double s = Geom2d.parameterS;
			double t = Geom2d.parameterT;
			double ix = Geom2d.intersectionX;
			double iy = Geom2d.intersectionY;
			// {線分番号, 線分上の位置, X, Y, この線のＺ, 相手のＺ, 相手上の位置}
			insertList.add(new double[]{ ii, s, ix, iy, z[ii] + (z[ii + 1] - z[ii]) * s, z1 + (z2 - z1) * t, t });
		}
		if(insertList.isEmpty()){ return false; }
		if(isCheckOnly){ return true; }
		// この線へ、後ろの線分から挿入する
		Polyline3d result = new Polyline3d(count + insertList.size());
		int next = 0;
		for(int ii = 0; ii < count; ii++){
			result.add(x[ii], y[ii], z[ii]);
			while(next < insertList.size() && (int)insertList.get(next)[0] == ii){
				double[] item = insertList.get(next++);
				if(item[1] > 0.0 && item[1] < 1.0){
					result.add(item[2], item[3], item[4]);
				}
			}
		}
		polyline = result;
		updateLinesProxy();
		if(otherPolyline != null){
			for(double[] item : insertList){
				insertPoint(otherPolyline, item[2], item[3], item[5]);
			}
		}
		if(dmData != null){ dmData.incrementEditCount(); }
		return true;
	}

	/** 折れ線の最も近い線分の間に点を挿入する。端点と同じ点は挿入しない */
	private static void insertPoint(Polyline3d target, double px, double py, double pz)
	{
		int count = target.size();
		double[] x = target.getX();
		double[] y = target.getY();
		for(int ii = 0; ii < count; ii++){
			if(Geom2d.isSame(px, py, x[ii], y[ii])){ return; }
		}
		int best = -1;
		double bestDistance = Double.MAX_VALUE;
		for(int ii = 0; ii + 1 < count; ii++){
			if(!Geom2d.getFootSegment(px, py, x[ii], y[ii], x[ii + 1], y[ii + 1])){ continue; }
			double d = Math.hypot(Geom2d.intersectionX - px, Geom2d.intersectionY - py);
			if(d < bestDistance){
				bestDistance = d;
				best = ii;
			}
		}
		if(best < 0){ return; }
		double[] z = target.getZ();
		double[] nx = new double[count + 1];
		double[] ny = new double[count + 1];
		double[] nz = new double[count + 1];
		for(int ii = 0, jj = 0; ii < count; ii++){
			nx[jj] = x[ii]; ny[jj] = y[ii]; nz[jj] = z[ii]; jj++;
			if(ii == best){
				nx[jj] = px; ny[jj] = py; nz[jj] = pz; jj++;
			}
		}
		target.xpoints = nx;
		target.ypoints = ny;
		target.zpoints = nz;
		target.npoints = count + 1;
	}

	/**
	 * 座標を処理先に送る
	 * @param polylineProcessable 処理先
	 */
	public void sendPolylineToProcessor(PolylineProcessable polylineProcessable)
	{
		polylineProcessable.addPolyline(createPolyline3d(), this);
	}

	/*==================================================================*
		分類
	 *==================================================================*/
	/** 等高線のとき true */
	public boolean isContour(){ return DMInfo.isContour(classCode); }

	/** 計曲線のとき true */
	public boolean isHighContour(){ return DMInfo.isHighContour(classCode); }

	/**
	 * 分類コードを変える
	 * @param isLinesProxyReplace 表示色を変えるため表示部品を作り直すとき true
	 */
	public void changeClassCode(int classCode, boolean isLinesProxyReplace)
	{
		this.classCode = (short)classCode;
		if(dmData != null){ dmData.incrementEditCount(); }
		if(isLinesProxyReplace){ replaceLinesProxy(); }
	}

	public void setHiddenKind(int hiddenKind, boolean isLinesProxyReplace)
	{
		if(hiddenKind == getHiddenKind()){ return; }
		setHiddenKind(hiddenKind);
		if(isLinesProxyReplace){ replaceLinesProxy(); }
	}

	/** ファイルの名前 */
	public String getFileName()
	{
		return (dmData == null) ? null : dmData.getFileName();
	}

	/*==================================================================*
		表示
	 *==================================================================*/
	/**
	 * シーンの節の番号。三次元は6、二次元は7、間断のあるものはそれぞれ8、9
	 */
	public int getSceneType()
	{
		if(is3D()){
			return (getHiddenKind() != 0) ? 8 : 6;
		}
		return (getHiddenKind() != 0) ? 9 : 7;
	}

	/**
	 * 表示部品を設定する
	 * @param linesProxy シーンが返した部品 (LinesProxy)
	 */
	public void setLinesProxy(Object linesProxy)
	{
		this.linesProxy = (LinesProxy)linesProxy;
	}

	public void setDeleted(boolean state)
	{
		super.setDeleted(state);
		updateLinesProxy();
	}

	/** 表示の分類・間断が変わったとき、表示部品を作り直す */
	private void replaceLinesProxy()
	{
		if(dmScene == null || linesProxy == null || dmData == null){ return; }
		Object object = dmScene.addPolyline(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(),
			upShift, classCode, is3D() ? 3 : 2, getHiddenKind() != 0, dmData.getDmColorTable(), null);
		if(object == null){ return; }
		linesProxy.delete();
		linesProxy = (LinesProxy)object;
		updateLinesProxy();
	}

	private void updateLinesProxy()
	{
		if(linesProxy == null){ return; }
		if(isDeleted()){
			linesProxy.setDrawOff();
			return;
		}
		linesProxy.setCoordinates(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(), upShift);
	}

	public void clearUpShift()
	{
		super.clearUpShift();
		updateLinesProxy();
	}

	public void incrementUpShift(double i)
	{
		super.incrementUpShift(i);
		updateLinesProxy();
	}

	void delete()
	{
		super.delete();
		linesProxy = null;
	}

	/*==================================================================*
		Undo
	 *==================================================================*/
	public void restoreState(DMElem backUp)
	{
		super.restoreState(backUp);
		polyline = (Polyline3d)((DMPolyline)backUp).polyline.clone();
		updateLinesProxy();
	}

	/*==================================================================*
		2D表示
	 *==================================================================*/
	void draw2D(Rect2d viewRect, boolean isDrawString, double[][] matrix, Graphics graphics)
	{
		Rect2d rect = new Rect2d();
		rect.expand(polyline);
		if(!rect.isIntersect(viewRect)){ return; }
		DrawUtil.drawPolyline(polyline.size(), polyline.getX(), polyline.getY(), matrix, graphics);
	}

	/*==================================================================*
		NIF
	 *==================================================================*/
	void convertToNif(NIFData nifData, Reportable reportable)
	{
		int coordSystem = (dmData == null) ? 0 : dmData.getCoordSystem();
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		double[] z = polyline.getZ();
		for(int ii = 0; ii + 1 < polyline.size(); ii++){
			nifData.addPolyline(getRecogNumberInt(), classCode, coordSystem,
				x[ii], y[ii], z[ii], x[ii + 1], y[ii + 1], z[ii + 1], is3D());
		}
	}

	/** 三次元で同じ座標の列のとき true */
	boolean isSamePoints(DMPolyline other)
	{
		if(polyline.size() != other.polyline.size()){ return false; }
		double[] x0 = getX(), y0 = getY(), z0 = getZ();
		double[] x1 = other.getX(), y1 = other.getY(), z1 = other.getZ();
		for(int ii = 0; ii < x0.length; ii++){
			if(!Geom3d.isSame(x0[ii], y0[ii], z0[ii], x1[ii], y1[ii], z1[ii])){ return false; }
		}
		return true;
	}

	public String toString()
	{
		return "DMPolyline " + classCode + " E" + getRecordType() + " count=" + polyline.size();
	}
}
