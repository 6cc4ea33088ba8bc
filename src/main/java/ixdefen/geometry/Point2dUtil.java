/*
 * Converts a raw ArrayList of Point2d into a Point2d array with System.arraycopy. An element of
 * another type makes the copy throw ArrayStoreException.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point2d;

//=======================================================================
//
//
//     ２次元点＝Point2d[]ユーティリティ
//
//
//=======================================================================

public class Point2dUtil {
	public static Point2d[] systemArraycopy(
			ArrayList pointList) {
		// An empty list gives null, not an empty array.
		if (pointList.isEmpty()) return null;
		
		Object orig[] = pointList.toArray();
		Point2d neo[] = new Point2d[orig.length];
		System.arraycopy(orig, 0, neo, 0, orig.length);
		return neo;
	}
}
