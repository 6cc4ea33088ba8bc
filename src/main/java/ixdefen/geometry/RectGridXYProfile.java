/*
 * Samples ground elevation along a 2D polyline over a grid with fixed X and Y axes and returns a
 * 3D profile. The method works the same way as the B/L version, but uses Geom2d and plain x/y
 * duplicate removal. getIntersectionNear3D profiles the ground under a 3D segment and returns the
 * first profile edge that the segment meets.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

// X軸、Y軸が固定のタイプのグリッド格子の断面分析
//------------------------------
public class RectGridXYProfile {
	public static Polyline3d getProfile0(RectGridXY parRectGridXY, Polyline2d parPolyline2d) {	
		int coordN = parPolyline2d.size();
		// With fewer than two vertices there is no segment to sample, so the method returns null
		// after logging the count.
		if (coordN < 2){
			ErrorLog.println("RectGridXYProfile::getProfile0 coordN=" + coordN);
			return null;
		}
		double[] coordX = parPolyline2d.getX();
		double[] coordY = parPolyline2d.getY();
		ArrayList arrayList = new ArrayList();
		int jj = 0;
		// jj trails ii by one, so five vertices give four segments, and the shared vertices are
		// later removed by removeSameXy.
		for(int ii = 1; ii < coordN; ii++){
			Point4d[] point4d1 = getProfile1(parRectGridXY, 
				new Segment2d(coordX[jj], coordY[jj], coordX[ii], coordY[ii]));
			if(point4d1 != null){
				for(int kk = 0; kk < point4d1.length; kk++){
					arrayList.add(point4d1[kk]);
				}
			}
			jj++;
		}
		if(arrayList.isEmpty()){
			return null;
		}
		Point4d[] point4d = Point4dUtil.systemArraycopy(arrayList);
		point4d = Point4dUtil.removeSameXy(point4d, true);
		if(point4d == null){
			ErrorLog.println("RectGridXYProfile::getProfile0 null point4d1");
			return null;
		}
		Polyline3d polyline3d = new Polyline3d(point4d.length);
		for(int ii = 0; ii < point4d.length; ii++){
			polyline3d.add(point4d[ii].x, point4d[ii].y, point4d[ii].z);
		}
		return polyline3d;
	}
	//---------------------------------------------------------
	private static Point4d[] getProfile1(RectGridXY parRectGridXY, Segment2d segment2d) {
		double pitchX = parRectGridXY.getPitchX();
		double pitchY = parRectGridXY.getPitchY();
		
		Rect2d workRect = new Rect2d();
		workRect.expand(segment2d.initX, segment2d.initY);
		workRect.expand(segment2d.termX, segment2d.termY);
		
		// The box is rounded to the pitches and padded by half a pitch on each side, so the grid
		// lines around the end points are included in the search.
		workRect.expandRoundXy(pitchX, pitchY);
		
		int gridIndexMinX = parRectGridXY.getNearIndexX(workRect.minX - (pitchX / 2d));
		int gridIndexMinY = parRectGridXY.getNearIndexY(workRect.minY - (pitchY / 2d));
		int gridIndexMaxX = parRectGridXY.getNearIndexX(workRect.maxX + (pitchX / 2d));
		int gridIndexMaxY = parRectGridXY.getNearIndexY(workRect.maxY + (pitchY / 2d));
		// A -1 index becomes the first index for a minimum or the last index (count minus one) for
		// a maximum.
		if(gridIndexMinX == -1){
			gridIndexMinX = 0;
		}
		if(gridIndexMinY == -1){
			gridIndexMinY = 0;
		}
		if(gridIndexMaxX == -1){
			gridIndexMaxX = parRectGridXY.getNumberX() - 1;
		}
		if(gridIndexMaxY == -1){
			gridIndexMaxY = parRectGridXY.getNumberY() - 1;
		}
		Rect2d gridRect = new Rect2d(
			parRectGridXY.getCoordX(gridIndexMinX), parRectGridXY.getCoordY(gridIndexMinY),
			parRectGridXY.getCoordX(gridIndexMaxX), parRectGridXY.getCoordY(gridIndexMaxY));
		
		// 標高未定義は -999
		ArrayList arrayList = new ArrayList();
		// w is 0 at the start and 1 at the end, and crossings carry parameterS in the same slot,
		// so sorting by w orders the points along the segment.
		Point4d initPoint = new Point4d(segment2d.initX, segment2d.initY, -999d, 0d);
		Point4d termPoint = new Point4d(segment2d.termX, segment2d.termY, -999d, 1d);
		arrayList.add(initPoint);
		arrayList.add(termPoint);
		
		double line0StartX = gridRect.minX;
		double line0EndX   = gridRect.maxX;
		// Tests the rows at y = minY + ii*pitchY up to maxY. For example, minY 0, pitchY 2 and
		// maxY 6 gives 0, 2, 4 and 6. The intersection comes back through Geom2d's static fields,
		// read at once.
		for(int ii = 0;;ii++){
			double y0 = gridRect.minY + (pitchY * (double)ii);
			if(y0 > gridRect.maxY){
				break;
			}
			if(Geom2d.getIntersection(segment2d.initX, segment2d.initY, segment2d.termX, segment2d.termY,
				line0StartX, y0, line0EndX, y0)){
				
				Point4d point4d = new Point4d(Geom2d.intersectionX, Geom2d.intersectionY, 
					-999d, Geom2d.parameterS);
				arrayList.add(point4d);
			}
		}
		
		double line1StartY = gridRect.minY;
		double line1EndY = gridRect.maxY;
		for(int ii = 0;;ii++){
			double x0 = gridRect.minX + (pitchX * (double)ii);
			if(x0 > gridRect.maxX){
				break;
			}
			if(Geom2d.getIntersection(segment2d.initX, segment2d.initY, segment2d.termX, segment2d.termY,
				x0, line1StartY, x0, line1EndY)){
				
				Point4d point4d = new Point4d(Geom2d.intersectionX, Geom2d.intersectionY, 
					-999d, Geom2d.parameterS);
				arrayList.add(point4d);
			}
		}
		
		Point4d[] point4d = Point4dUtil.systemArraycopy(arrayList);
		point4d = Point4dUtil.sortFromMinW(point4d);
		// Sorting comes first so that the duplicate removal sees the points in order along the
		// segment. For example, a crossing at a grid node appears once from the row loop and once
		// from the column loop.
		point4d = Point4dUtil.removeSameXy(point4d, true);
		
		Point3d toAltitude = new Point3d();
		for(int ii = 0; ii < point4d.length; ii++){
			toAltitude.x = point4d[ii].x;
			toAltitude.y = point4d[ii].y;
			// A failed lookup keeps the -999 z, and deleteUndefElev filters on that marker.
			boolean isOk = parRectGridXY.getAltitude(toAltitude);
			if(isOk){
				point4d[ii].z = toAltitude.z;
			}
		}
		return Point4dUtil.deleteUndefElev(point4d);
	}
	
	
	//-----------------------------------
	public static Point3d getIntersectionNear3D(RectGridXY parRectGridXY, Segment3d segment3d){	
		Polyline2d polyline2d0 = new Polyline2d(2);
		polyline2d0.add(segment3d.initX, segment3d.initY);
		polyline2d0.add(segment3d.termX, segment3d.termY);
		Polyline3d polyline3d  = getProfile0(parRectGridXY,  polyline2d0);
		if(polyline3d == null){
			return null;
		}
		int coordN = polyline3d.size();
		if (coordN < 2){
			return null;
		}
		double[] coordX = polyline3d.getX();
		double[] coordY = polyline3d.getY();
		double[] coordZ = polyline3d.getZ();
		int jj = 0;
		for(int ii = 1; ii < coordN; ii++){
			
			boolean high = true;  
			boolean isIntersect = Geom3d.getIntersection(segment3d.initX, segment3d.initY, segment3d.initZ,
				segment3d.termX, segment3d.termY, segment3d.termZ,
				coordX[jj], coordY[jj], coordZ[jj],
				coordX[ii], coordY[ii], coordZ[ii], high);
			if(isIntersect){
				// Geom3d reports the hit through static fields, which are read immediately after
				// the call.
				return new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
			}
			jj++;
		}
		Chk.wrt("RectGridXYProfile:;getIntersectionNear3D return null");
		return null;
	}
}
