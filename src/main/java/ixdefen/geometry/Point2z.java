/*
 * Extends a 2D point with a set of distinct heights, stored in an array that stays null until the
 * first height is added. Each new height grows the array by one. A height equal to one already
 * stored is ignored. The lowest height can be read back, with 0.0 returned when no height has been
 * added.
 */
package ixdefen.geometry;

import javax.vecmath.Point2d;

import ixdefen.util.ErrorLog;

//=======================================================================
//
//
//     高さ付き２次元点
//
//
//=======================================================================

public class Point2z
extends Point2d {
	private static final long serialVersionUID = 1L;
	
//=======================================================================
//
//
//       (1)　メンバー
//
//
//=======================================================================
	
	private double elevation[] = null;
	
//=======================================================================
//
//
//       (2)　コンストラクタ
//
//
//=======================================================================
	
	Point2z(double xx, double yy) {
		super(xx, yy);
		return;
	}
	
//=======================================================================
//
//
//       (3)　メソード
//
//
//=======================================================================
	
	void addCoordZ(double coordZ) {
		// Duplicates are found by exact double equality, so 1.0 and 1.0000001 are both kept.
		if (elevation != null) {
			//   引数の高が既にあれば、追加しない。
			
			boolean already = false;
			for (int ii = 0; ii < elevation.length; ii++) {
				if (elevation[ii] == coordZ) {
					already = true;
					break;
				}
			}
			if (already == false) {
				// The array is reallocated and copied for every new value, so n additions cost
				// O(n²) in total.
				double neo[] = new double[elevation.length + 1];
				for (int ii = 0; ii < elevation.length; ii++) {
					neo[ii] = elevation[ii];
				}
				neo[neo.length - 1] = coordZ;
				elevation = neo;
			}
		} else {
			elevation = new double[1];
			elevation[0] = coordZ;
		}
		return;
	}
	
	double getLowestElevation() {
		// The 0.0 returned here cannot be told apart from a real height of 0.0 except through the
		// log.
		if (elevation == null) {
			ErrorLog.println(
					"Point2z::getLowestElevation this.elevation is null");
			return 0.0;
		} else {
			double low = elevation[0];
			for (int ii = 1; ii < elevation.length; ii++) {
				if (elevation[ii] < low) low = elevation[ii];
			}
			return low;
		}
	}
	
}
