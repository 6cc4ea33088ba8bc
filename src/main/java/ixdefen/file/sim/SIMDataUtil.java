/*
 * Finds the stored height nearest in the XY plane to a query position, for a set of loaded SIM
 * data. Each SIMData contributes its coordinate points that carry a valid Z, and each 3D field
 * contributes the nearest point on its 3D polyline. All candidates compete on squared XY distance
 * in one running Point4d. The square root is taken once, at the end.
 */
package ixdefen.file.sim;

import javax.vecmath.Point4d;

import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;

/**
 * SIMData の高さ取得に関するユーティリティ
 */
public class SIMDataUtil {
    /**
     * ＸＹ座標を元に、最近傍点のＺ座標を取得。
     * @param posX X座標
     * @param posY Y座標
     * @param datas 検索対象のSIMData
     * @return x:X座標, y:Y座標, z:Z座標(-999.0は無効値)として最近傍点を取得＆w:距離とする
     */
    public static Point4d getAltitudeFromVector(double posX, double posY, SIMData [] datas){
		// A null or empty input returns null without scanning, the same result as finding no valid
		// height.
		if(datas == null || datas.length == 0) return null;
		// Z starts at the -999.0 invalid marker and w at infinity, so the first valid candidate
		// always wins. The final check on z tells whether anything was found.
		Point4d nearestPt = new Point4d(posX, posY, -999.0, Double.POSITIVE_INFINITY);

        for( int ii = 0; ii < datas.length; ++ii ){
			SIMPoint [] simPointArray = datas[ii].getSimPointArray();
			if(simPointArray != null && simPointArray.length > 0){
				for( int jj = 0; jj < simPointArray.length; ++jj){
					double coordZ = simPointArray[jj].getCoordZ();
					// Points whose Z is at or below the invalid marker have no usable height, so
					// they never become a candidate.
					if(coordZ <= -999.0) continue;

					double x = simPointArray[jj].getCoordX();
					double y = simPointArray[jj].getCoordY();
					double dx = x - posX;
					double dy = y - posY;
					// Only the squared distance is compared, which avoids a square root per point
					// and gives the same ordering.
					double dd = dx*dx + dy*dy;
					if(dd < nearestPt.w){
						nearestPt.x = x;
						nearestPt.y = y;
						nearestPt.z = coordZ;
						nearestPt.w = dd;
					}
				}
			}
			// このSIMData内の３次元画地のうち、最近傍点を探す。
			SIMField [] fieldArray = datas[ii].getFieldArray();
			if(fieldArray != null && fieldArray.length > 0){
				for( int jj = 0; jj < fieldArray.length; ++jj){
					if( ! fieldArray[jj].is3D()) continue;

					Polyline3d polyline3d = fieldArray[jj].getPolyline3d();
			        if(polyline3d == null) continue;

					// The nearest point is not returned by this call. It is read from Geom3d's
					// static intersection fields straight after a true result, so nothing may call
					// Geom3d in between.
					boolean hasNear = Geom3d.getNearestPoint(posX, posY,
														polyline3d.size(),
	        											    polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
					if(hasNear){
						double x = Geom3d.intersectionX;
						double y = Geom3d.intersectionY;
						double z = Geom3d.intersectionZ;
						double dx = x - posX;
						double dy = y - posY;
						double dd = dx*dx + dy*dy;
						if(dd < nearestPt.w){
							nearestPt.x = x;
							nearestPt.y = y;
							nearestPt.z = z;
							nearestPt.w = dd;
						}
					}
				}
			}
        }

		// If no candidate replaced the initial point, z is still -999.0 and null is returned.
		// Otherwise w becomes the true distance: a best point 3 and 4 away in X and Y holds w=25,
		// which becomes 5.
		if(nearestPt.z > -999.0){
			nearestPt.w = Math.sqrt(nearestPt.w);
			return nearestPt;
		}
		return null;
    }
}
