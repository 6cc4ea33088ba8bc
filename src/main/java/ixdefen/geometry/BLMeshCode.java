/*
 * Holds one lat/long mesh cell as a box whose X fields are longitude and Y fields latitude,
 * together with its code string and level, and converts that box into plane-rectangular shapes for
 * a zone. Plane results are read from BL2XY's static coordinateX and coordinateY straight after
 * each calcXYDegree call, before the next call replaces them. transformToTokyo97 rewrites the box
 * in place, so shapes built after it use the converted corners.
 */
package ixdefen.geometry;

import javax.vecmath.Point2d;

import ixdefen.util.ErrorLog;

public class BLMeshCode {
	private int degreeNumber;
	private String meshCode;
	private double minX, minY, maxX, maxY;
	/**
	 * Slot for any object a caller wants to attach to this cell; no other method here reads it.
	 */
	private Object objectTemporary;
	
	public BLMeshCode(int degreeNumber, String meshCode, double minX, double minY, double maxX, double maxY){
		this.degreeNumber = degreeNumber;
		this.meshCode = meshCode;
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		
		// A level outside 1 to 3 is only logged; the object is still built with the given values.
		switch(degreeNumber){
		case 1:
		case 2:
		case 3:
			break;
		default:
			ErrorLog.println("BLMeshCode::BLMeshCode degreeNumber = " + degreeNumber);
		}
	}
	
	public String getMeshCodeString(){
		return this.meshCode;
	}
	
	public String getMeshCodeStringWithHyphen(){
		if(meshCode.indexOf('-') > 0) return this.meshCode;
		
		String ret = "", sel = "";
		int strLength = meshCode.length();
		
		switch(strLength){
		case 4: return this.meshCode;
		// Splits off the 4-digit first-level part, e.g. "533945" becomes "5339-45" and "53394556"
		// becomes "5339-45-56"; 4-digit codes and any other length come back as stored.
		case 6: 
				sel = meshCode.substring(0,4);
				ret += sel + '-';
				sel = meshCode.substring(4,6);
				ret += sel;
				break;
		case 8: 
				sel = meshCode.substring(0,4);
				ret += sel + '-';
				sel = meshCode.substring(4,6);
				ret += sel + '-';
				sel = meshCode.substring(6,8);
				ret += sel;
				break;
		default:
				ErrorLog.println("BLMeshCode::getMeshCodeStringWithHyphen unknonw length=" + strLength);
				return this.meshCode;
		}
		
		return ret;
	}
	
	public double getMinB(){ return this.minY; }
	public double getMaxB(){ return this.maxY; }
	
	public double getMinL(){ return this.minX; }
	public double getMaxL(){ return this.maxX; }
	
	public double getCenterX(){ return (this.minX+this.maxX)/2.0; }
	public double getCenterY(){ return (this.minY+this.maxY)/2.0; }
	
	public void transformToTokyo97(){
		PointBLH pBLH0 = new PointBLH();
		PointBLH pBLH1 = new PointBLH();
		
		boolean status0 = TKY2JGD.ITRF94toTokyo97(minY,minX,pBLH0);
		boolean status1 = TKY2JGD.ITRF94toTokyo97(maxY,maxX,pBLH1);
		
		// Both corners must convert before either is written, so the box is never left with one
		// corner in each datum.
		if(status0 && status1){
			minY = pBLH0.getDegreeB(); minX = pBLH0.getDegreeL();
			maxY = pBLH1.getDegreeB(); maxX = pBLH1.getDegreeL();
		}
		else{
			ErrorLog.println("BLMeshCode::transformToTokyo97 fail status0=" + status0 + " status1=" + status1);
		}
	}
	
	public Point2d createPoint2d(int zone){
		// Longitude goes first and latitude second here, the reverse of the order ITRF94toTokyo97
		// takes.
		boolean status = BL2XY.calcXYDegree((minX+maxX)/2.0,(minY+maxY)/2.0, zone);
		if(!status){
			ErrorLog.println("BLMeshCode::createPoint2d fail");
			return null;
		}
		
		return new Point2d(BL2XY.coordinateX, BL2XY.coordinateY);
	}
	
	public Polyline2d createPolyline2d(int zone){
		// Builds a closed ring of five points, minX/minY, maxX/minY, maxX/maxY, minX/maxY and back
		// to minX/minY, so the first corner appears twice; any failed conversion discards the
		// partial ring and returns null.
		Polyline2d ret = new Polyline2d(5);
		boolean status = false;
		
		status = BL2XY.calcXYDegree(minX,minY, zone);
		if(status){
			ret.add(BL2XY.coordinateX, BL2XY.coordinateY);
		}
		else{
			ErrorLog.println("BLMeshCode::createPolyline2d fail at 0");
			return null;
		}

		status = BL2XY.calcXYDegree(maxX,minY, zone);
		if(status){
			ret.add(BL2XY.coordinateX, BL2XY.coordinateY);
		}
		else{
			ErrorLog.println("BLMeshCode::createPolyline2d fail at 1");
			return null;
		}
		
		status = BL2XY.calcXYDegree(maxX,maxY, zone);
		if(status){
			ret.add(BL2XY.coordinateX, BL2XY.coordinateY);
		}
		else{
			ErrorLog.println("BLMeshCode::createPolyline2d fail at 2");
			return null;
		}

		status = BL2XY.calcXYDegree(minX,maxY, zone);
		if(status){
			ret.add(BL2XY.coordinateX, BL2XY.coordinateY);
		}
		else{
			ErrorLog.println("BLMeshCode::createPolyline2d fail at 3");
			return null;
		}
		
		status = BL2XY.calcXYDegree(minX,minY, zone);
		if(status){
			ret.add(BL2XY.coordinateX, BL2XY.coordinateY);
		}
		else{
			ErrorLog.println("BLMeshCode::createPolyline2d fail at 4");
			return null;
		}
		
		return ret;
	}
	
	public Rect2d createRect2dBl(){
		return new Rect2d(this.minX, this.minY, this.maxX, this.maxY);
	}
	
	public Rect2d createRect2dXy(int zone){
		// transformToXY acts on the new rectangle, so this cell's own degree bounds stay
		// unchanged.
		Rect2d ret = new Rect2d(this.minX, this.minY, this.maxX, this.maxY);
		ret.transformToXY(zone);
		return ret;
	}
	
	public void setObjectTemporary(Object object){ this.objectTemporary = object; }
	public Object getObjectTemporary(){ return this.objectTemporary; }
}
