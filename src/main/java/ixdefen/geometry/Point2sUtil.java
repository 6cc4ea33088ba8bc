/*
 * Converts a raw ArrayList of Point2s into a Point2s array. An empty list gives null, and an
 * element of another type throws ArrayStoreException.
 */
package ixdefen.geometry;

import java.util.ArrayList;

//=======================================================================
//
//
//      　２次元点＝Point2s[]ユーティリティ
//
//
//=======================================================================

public class Point2sUtil {
	public static Point2s[]
			systemArraycopy(ArrayList pointList) {
		if (pointList.isEmpty() == true) return null;
		Object orig[] = pointList.toArray();
		Point2s neo[] = new Point2s[orig.length];
		System.arraycopy(orig, 0, neo, 0, orig.length);
		return neo;
	}
}
