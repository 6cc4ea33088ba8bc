package ixdefen.geometry;

import javax.vecmath.Point3d;

/** 重心点を算出するクラス
 * <p></p>
 */
public class BaryCenter {
	/**
	 * Holds running sums and a count, not means. The mean is taken on each read.
	 */
	private int coordN;
	private double coordX, coordY, coordZ;
	
	/** ++++++++++++++++++++++++<br>
	 * 内部状態を加算する<br> 
	 * @param x x<br>
	 * @param y y<br>
	 * @param z z<br>
	 * <p></p>++++++++++++++++++++++++ */
	public final void addPoint(double x, double y, double z){
		if(coordN == 0){
			this.coordX = x;
			this.coordY = y;
			this.coordZ = z;
			this.coordN = 1;
		}
		else{
			this.coordX += x;
			this.coordY += y;
			this.coordZ += z;
			this.coordN++;
		}
	}
	
	/** ++++++++++++++++++++++++<br>
	 * 内部状態を加算する<br>
	 * 一連の折線で指定<br>
	 * @param polyline3d 折線<br>
	 * <p></p>++++++++++++++++++++++++ */
	public final void addPolyline(Polyline3d polyline3d){
		this.addPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
	}
	
	/** ++++++++++++++++++++++++<br>
	 * 内部状態を加算する<br>
	 * 一連の折線で指定<br> 
	 * @param count 頂点数<br>
	 * @param coordX x<br>
	 * @param coordY y<br>
	 * @param coordZ z<br>
	 * <p></p>++++++++++++++++++++++++ */
	public final void addPolyline(int count, double[] coordX, double[] coordY, double[] coordZ){
		// A count of zero or less leaves the state untouched. Otherwise each array must hold at
		// least count values.
		if(count <= 0){
			return;
		}
		else if(this.coordN == 0){
			this.coordX = coordX[0];
			this.coordY = coordY[0];
			this.coordZ = coordZ[0];
			this.coordN = 1;
		}
		else{
			this.coordX += coordX[0];
			this.coordY += coordY[0];
			this.coordZ += coordZ[0];
			this.coordN++;
		}
		
		// Every vertex counts, so a ring whose end repeats its start weights that point twice.
		for(int ii=1;ii<count;ii++){
			this.coordX += coordX[ii];
			this.coordY += coordY[ii];
			this.coordZ += coordZ[ii];
			this.coordN++;
		}
	}
	
	/** ++++++++++++++++++++++++<br>
	 * 個数<br> 
	 * @return 集計対象点としての個数<br>
	 * <p></p>++++++++++++++++++++++++ */
	public int getCount(){ return coordN; }
	
	/** ++++++++++++++++++++++++<br>
	 * X（平均）<br> 
	 * @return 重心X<br>
	 * <p></p>++++++++++++++++++++++++ */
	public final double getCoordX(){
		// With no points the mean is 0.0 rather than a division by zero.
		if(this.coordN != 0)
			return this.coordX / this.coordN;
		else
			return 0.0;
	}
	
	/** ++++++++++++++++++++++++<br>
	 * Y（平均）<br> 
	 * @return 重心Y<br>
	 * <p></p>++++++++++++++++++++++++ */
	public final double getCoordY(){
		if(this.coordN != 0)
			return this.coordY / this.coordN;
		else
			return 0.0;
	}
	
	/** ++++++++++++++++++++++++<br>
	 * Z（平均）<br> 
	 * @return 重心Z<br>
	 * <p></p>++++++++++++++++++++++++ */
	public final double getCoordZ(){
		if(this.coordN != 0)
			return this.coordZ / this.coordN;
		else
			return 0.0;
	}
	
	/** ++++++++++++++++++++++++<br>
	 * Point3dを作成（平均）<br> 
	 * @return BaryCenterによるPoint3d生成<br>
	 * <p></p>++++++++++++++++++++++++ */
	public Point3d createPoint3d(){
		return new Point3d(this.getCoordX(), this.getCoordY(), this.getCoordZ());
	}
}
