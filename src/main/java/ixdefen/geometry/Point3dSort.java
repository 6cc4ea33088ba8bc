/*
 * Orders points from north to south by descending y, breaking ties west to east by ascending x.
 * Each point is wrapped in a comparable holder and the holders are sorted with Arrays.sort, so a
 * new array is returned and the input is left untouched.
 */
package ixdefen.geometry;

import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.util.Chk;
import ixdefen.util.Fmt;

//=======================================================================
//
//
//     ６３　３次元点の並べ替え
//
//
//=======================================================================

public class Point3dSort {

//=======================================================================
//
//
//     (1) 北から、同じ北なら西から順に並べ替え
//
//
//=======================================================================

	public static Point3d[] sortFromNSWE(Point3d point3d[]) {
		Chk.wrt("Point3dSort::sortFromNSWE start point3d0.length = " +
				Fmt.insertComma(point3d == null ? 0 : point3d.length));
		if (point3d == null || point3d.length == 0) return null;
		// A one-element input comes back as the same array, not a copy.
		if (point3d.length == 1) return point3d;

		DataSetFromNSWE prepare[] = new DataSetFromNSWE[point3d.length];
		for (int ii = 0; ii < point3d.length; ii++) {
			prepare[ii] = new DataSetFromNSWE(point3d[ii]);
		}
		// Arrays.sort on objects is stable, so points with identical x and y keep their input
		// order.
		Arrays.sort(prepare);
		Point3d ans[] = new Point3d[point3d.length];
		for (int ii = 0; ii < ans.length; ii++) {
			ans[ii] = prepare[ii].point3d;
		}
		Chk.wrt("Point3dSort::sortFromNSWE end");
		return ans;
	}

	/**
	 * Carries one point so the comparison can be applied. The raw Comparable casts its argument,
	 * so comparing with any other type throws ClassCastException.
	 */
	private static class DataSetFromNSWE implements Comparable {
		//   ソートのための中間データセット
		Point3d point3d;

		DataSetFromNSWE(Point3d point3d) {
			this.point3d = point3d;
		}

		@Override
		public int compareTo(Object obj) {
			DataSetFromNSWE other = (DataSetFromNSWE) obj;
			//   yの降順
			if (this.point3d.y > other.point3d.y) return -1;
			if (this.point3d.y < other.point3d.y) return 1;
			//   yが同じならxの昇順
			if (this.point3d.x < other.point3d.x) return -1;
			if (this.point3d.x > other.point3d.x) return 1;
			return 0;
		}
	}
}
