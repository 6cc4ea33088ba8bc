/*
 * Chooses three vertices of a closed polygon, whose last vertex repeats the first, and builds a
 * Plane3d through them. The first two are the pair of vertices farthest apart. The third is the
 * vertex that forms the smallest positive circumcircle radius with that pair. Index selection is
 * kept apart so callers can get the indices without a plane.
 */
package ixdefen.geometry;

import ixdefen.util.ErrorLog;

//=======================================================================
//
//
//       ８２　平面
//
//
//=======================================================================

public class Plane3dUtil {
	
	public static Plane3d createPlane3dFromThreePoint(
			int polygonN,
			double polygonX[],
			double polygonY[],
			double polygonZ[]) {
		//   閉ポリゴンの形状を良く表す平面式を作成する。
		
		//   ３点指定
		
		int points[] = null;
		int aaIi = 0, bbJj = 0, ccKk = 0;
		// polygonN counts the repeated closing vertex, so 4 is a triangle, and its vertices 0, 1,
		// 2 are used directly without a closure check.
		if (polygonN < 4) {
			ErrorLog.println(
					"Plane3dUtil;;createPlane3dFromThreePoint coordN = "
							+ polygonN);
			return null;
		} else if (polygonN == 4) {
			//   ３点しかない場合。
			points = new int[3];
			points[0] = 0;
			points[1] = 1;
			points[2] = 2;
		} else {
			points = createPlane3dFromThreePoint_index(
					polygonN,
					polygonX,
					polygonY,
					polygonZ);
			// ccKk stays -1 when every remaining vertex gave a radius of zero or below, so the
			// third index is checked in particular.
			if (points == null || points[2] < 0) {
				ErrorLog.println(
						"Plane3dUtil;;createPlane3dFromThreePoint" +
						" indices is null");
				return null;
			}
		}
		aaIi = points[0];
		bbJj = points[1];
		ccKk = points[2];
		return new Plane3d(
				polygonX[aaIi], polygonY[aaIi], polygonZ[aaIi],
				polygonX[bbJj], polygonY[bbJj], polygonZ[bbJj],
				polygonX[ccKk], polygonY[ccKk], polygonZ[ccKk]);
	}
	
	public static int[] createPlane3dFromThreePoint_index(
			int polygonN,
			double polygonX[],
			double polygonY[],
			double polygonZ[]) {
		if (polygonN <= 3) {
			ErrorLog.println(
					"Plane3dUtil;;createPlane3dFromThreePoint_index coordN = " +
							polygonN);
			return null;
		}
		// Requires the polygon to be closed, with vertex 0 the same as vertex polygonN - 1.
		if (Geom3d.isSame(polygonX[0], polygonY[0], polygonZ[0],
				polygonX[polygonN - 1],
				polygonY[polygonN - 1],
				polygonZ[polygonN - 1]) == false) {
			ErrorLog.println(
					"Plane3dUtil;;createPlane3dFromThreePoint_index" +
							" not closed");
			return null;
		}
		//   一番離れている２点を求める。
		
		double maxRadius = Double.NEGATIVE_INFINITY;
		int aaIi = -1, bbJj = -1, ccKk = -1;
		double dx = 0.0;
		double dy = 0.0;
		double dz = 0.0;
		double radius = 0.0;
		// Both loops stop before the last index because it duplicates vertex 0. Squared distances
		// are compared, which needs no square root, and on ties the first pair found is kept.
		for (int ii = 0; ii < polygonN - 2; ii++) {
			
			for (int jj = ii + 1; jj < polygonN - 1; jj++) {
				dx = polygonX[jj] - polygonX[ii];
				dy = polygonY[jj] - polygonY[ii];
				dz = polygonZ[jj] - polygonZ[ii];
				radius = dx * dx + dy * dy + dz * dz;
				if (radius > maxRadius) {
					maxRadius = radius;
					aaIi = ii;
					bbJj = jj;
				}
			}
		}
		
		//   その２点と作る外接円の半径が最小となる３点目を求める。
		
		double radiusCircumscribedCircle = 0.0;
		double minRadius = Double.MAX_VALUE;
		// For the fixed pair, a smaller radius means a wider angle at the third vertex. Vertices
		// whose radius is zero or below are skipped.
		for (int kk = 0; kk < polygonN - 1; kk++) {
			if (kk == aaIi) continue;
			if (kk == bbJj) continue;
			
			radiusCircumscribedCircle = Geom3d.getRadiusCircumscribedCircle(
					polygonX[aaIi],
					polygonY[aaIi],
					polygonZ[aaIi],
					polygonX[bbJj],
					polygonY[bbJj],
					polygonZ[bbJj],
					polygonX[kk],
					polygonY[kk],
					polygonZ[kk]);
			if (radiusCircumscribedCircle <= 0) {
				continue;
			}
			if (radiusCircumscribedCircle < minRadius) {
				minRadius = radiusCircumscribedCircle;
				ccKk = kk;
			}
		}
		
		
		int indices[] = new int[3];
		indices[0] = aaIi;
		indices[1] = bbJj;
		indices[2] = ccKk;
		return indices;
	}
}
