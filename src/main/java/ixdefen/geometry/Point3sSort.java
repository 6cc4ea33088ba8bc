package ixdefen.geometry;

import javax.vecmath.Point3d;

//=======================================================================
//
//     元データ付きの３次元点の並べ替え
//
//=======================================================================

public class Point3sSort {

	/**
	 * 北から、同じ北なら西から順に並べ替えた新しい配列（Point3dSort.sortFromNSWE と同じ順）。
	 * null・空なら null。
	 */
	public static Point3s[] sortFromNSWE(Point3s[] point3s) {
		Point3d[] sorted = Point3dSort.sortFromNSWE(point3s);
		if (sorted == null) return null;
		Point3s[] result = new Point3s[sorted.length];
		System.arraycopy(sorted, 0, result, 0, sorted.length);
		return result;
	}
}
