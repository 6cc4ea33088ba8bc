/*
 * Helpers on arrays of RNDPoint: turning a list into a typed array, thinning points by a fixed
 * step, and converting them to Point3d or a bounding Rect3d. Coordinates are parsed from each
 * point's row text on every access, so each conversion re-reads the strings.
 */
package ixdefen.file.rnd;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

public class RNDPointUtil {

	/**
	 * @param arrayList RNDPointのリスト
	 * @return RNDPointの配列(null:リストが空)
	 */
	public static RNDPoint[] systemArraycopy(final ArrayList arrayList) {
		// An empty list yields null, not a zero-length array, which callers such as
		// samplingRndPoints and RNDReadUtil test for.
		if (arrayList.isEmpty()) {
			return null;
		}
		final Object[] rndPointArray0 = arrayList.toArray();
		final RNDPoint[] rndPointArray = new RNDPoint[rndPointArray0.length];
		System.arraycopy(rndPointArray0, 0, rndPointArray, 0, rndPointArray0.length);
		return rndPointArray;
	}

	/**
	 * RNDPointの配列を、構成点数を減らす
	 * @param rndPoint0 元のRNDPointの配列
	 * @param samplingInterval サンプリング間隔
	 * @return 間引き後のRNDPointの配列
	 */
	public static RNDPoint[] samplingRndPoints(final RNDPoint[] rndPoint0, final int samplingInterval) {
		if ((rndPoint0 == null) || (rndPoint0.length == 0)) {
			return null;
		}
		// An interval of 1, 0 or a negative value returns the same array, not a copy.
		if (samplingInterval <= 1) {
			return rndPoint0;
		}
		final int pointCount0 = rndPoint0.length;
		final ArrayList arrayList = new ArrayList(pointCount0);
		for (int pointIndex = 0; pointIndex < pointCount0; pointIndex++) {
			// Keeps indexes divisible by the interval: with 10 points and interval 3, indexes 0,
			// 3, 6 and 9 are kept, giving 4 points; index 0 is always kept, so the result is never
			// empty.
			if ((pointIndex % samplingInterval) != 0) {
				continue;
			}
			arrayList.add(rndPoint0[pointIndex]);
		}
		final RNDPoint[] rndPoint1 = RNDPointUtil.systemArraycopy(arrayList);
		Chk.wrt("RNDPointUtil::samplingRndPoints rndPoint0 " + Fmt.insertComma(rndPoint0.length));
		Chk.wrt("RNDPointUtil::samplingRndPoints rndPoint1 " + Fmt.insertComma(rndPoint1.length));
		return rndPoint1;
	}

	/**
	 * RNDPointの配列を、Point3dの配列に変換
	 * @param rndPoint RNDPointの配列
	 * @return Point3dの配列
	 */
	public static Point3d[] createPoint3d(final RNDPoint[] rndPoint) {
		if (rndPoint == null) {
			ErrorLog.println("RNDPointUtil::createPoint3d rndPoint is null");
			return null;
		}
		// The output keeps the input order and length; a zero-length input gives a zero-length
		// array.
		final Point3d[] point3d = new Point3d[rndPoint.length];
		for (int pointIndex = 0; pointIndex < rndPoint.length; pointIndex++) {
			point3d[pointIndex] = new Point3d(
					rndPoint[pointIndex].getCoordX(),
					rndPoint[pointIndex].getCoordY(),
					rndPoint[pointIndex].getCoordZ());
		}
		return point3d;
	}

	/**
	 * RNDPointの配列を、Rect3d構造体に変換
	 * @param rndPoint RNDPointの配列
	 * @return Rect3d構造体
	 */
	public static Rect3d createRect3d(final RNDPoint[] rndPoint) {

		if (rndPoint == null) {
			ErrorLog.println("RNDPointUtil::createRect3d rndPoint is null");
			return null;
		}

		// Each point widens the box through expand; an empty input returns the newly constructed
		// Rect3d unchanged.
		final Rect3d rect3d = new Rect3d();
		for (int pointIndex = 0; pointIndex < rndPoint.length; pointIndex++) {
			rect3d.expand(
					rndPoint[pointIndex].getCoordX(),
					rndPoint[pointIndex].getCoordY(),
					rndPoint[pointIndex].getCoordZ());
		}
		return rect3d;
	}
}
