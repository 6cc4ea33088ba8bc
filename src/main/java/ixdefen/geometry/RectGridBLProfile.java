/*
 * Samples ground elevation along a 2D polyline over a B/L grid and returns the result as a 3D
 * profile. getProfile0 cuts the polyline into consecutive segments and passes each one to
 * getProfile1. It then joins all returned points and removes repeated x/y positions before
 * building the Polyline3d. getProfile1 gathers the segment's two end points plus every crossing
 * with grid rows and columns near the segment, and orders them by the position value stored in w.
 * It then fills z from the grid's altitude lookup, and -999 marks a height that could not be
 * found.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

// 断面分析02 (Bl形式ｸﾞﾘｯﾄﾞ格子)
//-----------------------
public class RectGridBLProfile {

	//---------------------------------------------------------
	public static Polyline3d getProfile0(RectGridBL parBl, Polyline2d polyline2d) {	
		// With fewer than two vertices there is no segment to sample, so the method logs the count
		// and returns null.
		int coordN = polyline2d.size();
		if (coordN < 2){
			ErrorLog.println("RectGridBLProfile::getProfile0 coordN=" + coordN);
			return null;
		}
		double[] coordX = polyline2d.getX();
		double[] coordY = polyline2d.getY();
		ArrayList arrayList = new ArrayList();
		int jj = 0;
		// jj trails ii by one, so each pass samples the segment from vertex ii-1 to vertex ii.
		// Four vertices give segments 0-1, 1-2 and 2-3, and each shared vertex comes back from
		// both neighbouring segments.
		for(int ii = 1; ii < coordN; ii++){
			Point4d[] point4d1 = getProfile1(parBl, 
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
		// Drops the repeated positions, such as the shared vertices, and the result can be null,
		// which is checked below.
		point4d = Point4dUtil.removeSameXy(point4d, true);
		if(point4d == null){
			ErrorLog.println("RectGridBLProfile::getProfile0 null point4d1");
			return null;
		}
		Polyline3d polyline3d = new Polyline3d(point4d.length);
		for(int ii = 0; ii < point4d.length; ii++){
			polyline3d.add(point4d[ii].x, point4d[ii].y, point4d[ii].z);
		}
		return polyline3d;
	}
	//---------------------------------------------------------
	public static Point4d[] getProfile1(RectGridBL parBl, Segment2d segment2d) {
		// Treats x as the L axis and y as the B axis, so pitchL steps along x and pitchB steps
		// along y.
		double pitchL = parBl.getPitchL();
		double pitchB = parBl.getPitchB();
		
		Rect2d workRect = new Rect2d();
		workRect.expand(segment2d.initX, segment2d.initY);
		workRect.expand(segment2d.termX, segment2d.termY);
		
		// The box is rounded to the pitches and then padded by half a pitch on each side before
		// the index lookup. This keeps grid lines that lie just beyond the segment's end points
		// inside the search range.
		workRect.expandRoundXy(pitchL, pitchB);
		
		// このあたり 慎重に処理するべき
		int gridIndexMinL = parBl.getNearIndexL(workRect.minX - (pitchL / 2d));
		int gridIndexMinB = parBl.getNearIndexB(workRect.minY - (pitchB / 2d));
		int gridIndexMaxL = parBl.getNearIndexL(workRect.maxX + (pitchL / 2d));
		int gridIndexMaxB = parBl.getNearIndexB(workRect.maxY + (pitchB / 2d));

		// Any -1 index is replaced by the first index for a minimum or by the last index (count
		// minus one) for a maximum. This keeps gridRect inside the grid.
		if(gridIndexMinL == -1){
			gridIndexMinL = 0;
		}
		if(gridIndexMinB == -1){
			gridIndexMinB = 0;
		}
		if(gridIndexMaxL == -1){
			gridIndexMaxL = parBl.getNumberL() - 1;
		}
		if(gridIndexMaxB == -1){
			gridIndexMaxB = parBl.getNumberB() - 1;
		}
		
		Rect2d gridRect = new Rect2d(parBl.getCoordL(gridIndexMinL), parBl.getCoordB(gridIndexMinB),
			parBl.getCoordL(gridIndexMaxL), parBl.getCoordB(gridIndexMaxB));
		
		// 標高未定義は -999
		ArrayList arrayList = new ArrayList();
		// w holds the position along the segment: 0 for the start, 1 for the end. Crossings fill
		// the same slot from parameterS, so the later sort by w puts every point in order along
		// the segment.
		Point4d initPoint = new Point4d(segment2d.initX, segment2d.initY, -999d, 0d);
		Point4d termPoint = new Point4d(segment2d.termX, segment2d.termY, -999d, 1d);
		arrayList.add(initPoint);
		arrayList.add(termPoint);
		
		double line0StartX = gridRect.minX;
		double line0EndX = gridRect.maxX;
		// Steps through the rows y = minY + ii*pitchB until y passes maxY. With minY 10, pitchB
		// 0.5 and maxY 11 it tests y = 10, 10.5 and 11. Geom2dBl returns the hit through static
		// fields, so they are read straight after each call.
		for(int ii = 0;;ii++){
			double y0 = gridRect.minY + (pitchB * (double)ii);
			if(y0 > gridRect.maxY){
				break;
			}
			if(Geom2dBl.getIntersection(segment2d.initX, segment2d.initY, segment2d.termX, segment2d.termY,
				line0StartX, y0, line0EndX, y0)){
				
				Point4d point4d = new Point4d(Geom2dBl.intersectionX, Geom2dBl.intersectionY, 
					-999d, Geom2dBl.parameterS);
				arrayList.add(point4d);
			}
		}
		
		double line1StartY = gridRect.minY;
		double line1EndY = gridRect.maxY;
		// Steps through the columns at x = minX + ii*pitchL in the same way as the row loop above.
		for(int ii = 0;;ii++){
			double x0 = gridRect.minX + (pitchL * (double)ii);
			if(x0 > gridRect.maxX){
				break;
			}
			if(Geom2dBl.getIntersection(segment2d.initX, segment2d.initY, segment2d.termX, segment2d.termY,
				x0, line1StartY, x0, line1EndY)){
				
				Point4d point4d = new Point4d(Geom2dBl.intersectionX, Geom2dBl.intersectionY, 
					-999d, Geom2dBl.parameterS);
				arrayList.add(point4d);
			}
		}
		
		Point4d[] point4d1 = Point4dUtil.systemArraycopy(arrayList);
		point4d1 = Point4dUtil.sortFromMinW(point4d1);
		
		Chk.wrt("RectGridBLProfile::getProfile1 point4d1.length = " + point4d1.length);
		// Removes points that share a B/L position. This happens when the segment passes exactly
		// through a grid node, where a row crossing and a column crossing coincide.
		point4d1 = Point4dUtil.removeSameBl(point4d1, true);
		Chk.wrt("RectGridBLProfile::getProfile1 point4d2.length = " + point4d1.length);
		
		Point3d toAltitude = new Point3d();
		String dmName4s[] = null;
		for(int ii = 0; ii < point4d1.length; ii++){
			toAltitude.x = point4d1[ii].x;
			toAltitude.y = point4d1[ii].y;
			// dmName4s is always null here. A failed lookup keeps the -999 z, and deleteUndefElev
			// then filters on that marker.
			boolean isOk = parBl.getAltitude(toAltitude, dmName4s);
			if(isOk){
				point4d1[ii].z = toAltitude.z;
			}else{
				Chk.wrt("RectGridBLProfile::getProfile1 segment point4d2 z undef ii=" + ii);
			}
		}
		return Point4dUtil.deleteUndefElev(point4d1);
	}

}
