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
	/**
	 * An empty list gives null, not an empty array. Every element must be a Point2d, or the copy
	 * throws ArrayStoreException.
	 */
	public static Point2d[] systemArraycopy(
			ArrayList triangleList) {
		if (triangleList.isEmpty()) return null;
		
		Object andVerti[] = triangleList.toArray();
		Point2d neo[] = new Point2d[andVerti.length];
		System.arraycopy(andVerti, 0, neo, 0, andVerti.length);
		return neo;
	}
}
