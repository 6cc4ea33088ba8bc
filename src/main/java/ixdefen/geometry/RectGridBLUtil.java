/*
 * Builds B/L grids from points in three ways: by merging several grids, from a raw point array, or
 * from the points of one grid that fall inside a rectangle. The merge and the subset both collect
 * Point3s from existing grids and rebuild them through createRectGridBl(Point3d[], pitchB,
 * pitchL). Passing Point3s[] there relies on Point3s being a Point3d. The builder fits the grid to
 * the points' extent and adds each point with y as B and x as L.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

// Bl形式ｸﾞﾘｯﾄﾞ格子処理
//-----------------------
public class RectGridBLUtil {
	/**
	 * A null or empty array gives null. A single grid is returned as the same instance rather than
	 * being rebuilt.
	 */
	public static final RectGridBL createRectGridBl(RectGridBL[] parRectGridBl) {
		if((parRectGridBl == null) || (parRectGridBl.length == 0)){
			return null;
		}
		if(parRectGridBl.length == 1){
			return parRectGridBl[0];
		}
		
		// Grids whose point array is null contribute nothing to the merge.
		ArrayList allPoint3sList = new ArrayList(1000000);
		for(int jj = 0; jj < parRectGridBl.length; jj++){
			Point3s[] point3s = parRectGridBl[jj].getPoint3s();
			if(point3s != null){
				for(int ii = 0; ii < point3s.length; ii++){
					allPoint3sList.add(point3s[ii]);
				}
			}
		}
		
		if(allPoint3sList.isEmpty()){
			return null;
		}
		Point3s[] allPoint3s = Point3sUtil.systemArraycopy(allPoint3sList);
		RectGridBL rectGridBl = null;
		// Only the first grid's pitches are used, so the merged grid ignores the pitches of the
		// other inputs.
		rectGridBl = createRectGridBl(allPoint3s, 
			parRectGridBl[0].getPitchB(), parRectGridBl[0].getPitchL());
		return rectGridBl;
	}

	public static final RectGridBL createRectGridBl(Point3d[] point3d, double pitchB, double pitchL) {
		Chk.wrt("RectGridBLUtil::createRectGridBl pitchB = " + pitchB);
		Chk.wrt("RectGridBLUtil::createRectGridBl pitchL = " + pitchL);
		Chk.wrt("RectGridBLUtil::createRectGridBl pitchB(second) = " + pitchB * 3600d);
		Chk.wrt("RectGridBLUtil::createRectGridBl pitchL(second) = " + pitchL * 3600d);
		// Returns null with a log entry when there are no points or either pitch is zero or
		// negative. The pitch checks come before the divisions below.
		if((point3d == null) || (point3d.length == 0)){
			ErrorLog.println("RectGridBLUtil::createRectGridBl null point3d");
			return null;
		}
		if(pitchB <= 0d){
			ErrorLog.println("RectGridBLUtil::createRectGridBl pitchB=" + pitchB);
			return null;
		}
		if(pitchL <= 0d){
			ErrorLog.println("RectGridBLUtil::createRectGridBl pitchL=" + pitchL);
			return null;
		}
		Rect2d  extentRect = new Rect2d();
		extentRect.expand(point3d);
		// The width is measured along x (L) and the height along y (B). countX and countY derived
		// from them are only logged.
		double extentWidthL = extentRect.maxX - extentRect.minX;
		double extentHeightB = extentRect.maxY - extentRect.minY;
		
		double countX = extentWidthL / pitchL;
		double countY = extentHeightB / pitchB;
		
		Chk.wrt("RectGridBLUtil::createRectGridBl countX = " + countX);
		Chk.wrt("RectGridBLUtil::createRectGridBl countY = " + countY);
		
		// The constructor takes B values before L values: minY, minX, maxY, maxX, then pitchB,
		// pitchL. Swapping the order would transpose the grid.
		RectGridBL rectGridBl = new RectGridBL(
			extentRect.minY, extentRect.minX,
			extentRect.maxY, extentRect.maxX,
			pitchB, pitchL);
		for(int ii = 0; ii < point3d.length; ii++){
			// addPoint also takes B first, so y is passed before x.
			rectGridBl.addPoint(point3d[ii].y, point3d[ii].x, point3d[ii].z, null);
		}
		return rectGridBl;
	}

	public static RectGridBL createRectGridBlPart(RectGridBL parRectGridBl, 
		Rect2d parPartRegion, boolean parPointOnLine) {
		
		// Returns null when the source grid holds no points.
		Point3s[] point3s = parRectGridBl.getPoint3s();
		if(point3s == null){
			return null;
		}
		
		ArrayList allPoint3sList = new ArrayList(point3s.length);
		// Rectangles that share an edge both receive the points on that edge when parPointOnLine
		// is true; when it is false, neither receives them.
		if(parPointOnLine){
			// 境界線の上も含む
			for(int ii = 0; ii < point3s.length; ii++){
				if(parPartRegion.isInsideOn(point3s[ii].x, point3s[ii].y)){
					allPoint3sList.add(point3s[ii]);
				}
			}
		}else{
			// 境界線の上を含まない
			for(int ii = 0; ii < point3s.length; ii++){
				if(parPartRegion.isInside(point3s[ii].x, point3s[ii].y)){
					allPoint3sList.add(point3s[ii]);
				}
			}
		}
		
		// Returns null when no point falls in the region, before any grid is built.
		if(allPoint3sList.isEmpty()){
			return null;
		}
		Point3s[] allPoint3s = Point3sUtil.systemArraycopy(allPoint3sList);
		RectGridBL rectGridBl = null;
		rectGridBl = createRectGridBl(allPoint3s, 
			parRectGridBl.getPitchB(), parRectGridBl.getPitchL());
		return rectGridBl;
	}
}
