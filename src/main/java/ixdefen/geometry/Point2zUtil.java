/*
 * Keeps an array of Point2z keyed by exact x, y and merges heights into matching points. Because
 * the array may be reallocated, callers must always use the array returned by addCoordinate. The
 * lowest height at a position can be looked up, with a caller-supplied default when the position
 * is absent.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;

//=======================================================================
//
//
//       高さ付き２次元点ユーティリティ
//
//
//=======================================================================

public class Point2zUtil {
	
	
	
//=======================================================================
//
//
//       (1)　点を追加する。点が存在すれば、点は追加せず、高を追加。
//
//
//=======================================================================
	
	public static Point2z[] addCoordinate(
			double x0, double y0, double z0, double z1,
			Point2z[] point2z) {
		// Adds two heights, for example a bottom and a top, to the same position. The second call
		// must receive the array returned by the first.
		point2z = addCoordinate(x0, y0, z0, point2z);
		return addCoordinate(x0, y0, z1, point2z);
	}
	
	public static Point2z[] addCoordinate(
			double x0, double y0, double zz,
			Point2z[] point2z) {
		// A null array is treated as empty, and a one-element array is started.
		if (point2z == null) {
			point2z = new Point2z[1];
			point2z[0] = new Point2z(x0, y0);
			point2z[0].addCoordZ(zz);
			return point2z;
		}
		
		for (int ii = 0; ii < point2z.length; ii++) {
			// Positions match only on exact x and y equality. On a match the existing point is
			// updated in place and the same array is returned.
			if (point2z[ii].x == x0 && point2z[ii].y == y0) {
				point2z[ii].addCoordZ(zz);
				return point2z;
			}
		}
		
		//   同位置の点が見つからなかったので、新しい点を追加する。
		
		Point2z old[] = point2z;
		// The grown array reuses the existing Point2z objects, and the caller's old array is left
		// as it was.
		point2z = new Point2z[point2z.length + 1];
		for (int ii = 0; ii < old.length; ii++) {
			point2z[ii] = old[ii];
		}
		int ii = old.length;
		point2z[ii] = new Point2z(x0, y0);
		point2z[ii].addCoordZ(zz);
		return point2z;
	}
	
//=======================================================================
//
//
//       (2)　指定位置の点の最低の高を取り出す。
//
//
//=======================================================================
	
	public static double getLowestElevation(
			Point2z point2z[],
			double xx, double yy,
			double elevationOfLowest) {
		// point2z must not be null, and the first point with matching x, y wins.
		for (int ii = 0; ii < point2z.length; ii++) {
			if (point2z[ii].x == xx && point2z[ii].y == yy) {
				double zz = point2z[ii].getLowestElevation();
				Chk.wrt("Point2zUtil::getLowestElevation\u3000zz = " + zz);
				return zz;
			}
		}
		// elevationOfLowest is returned unchanged when no point lies at (xx, yy).
		return elevationOfLowest;
	}
}
