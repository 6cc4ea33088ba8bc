/*
 * Delegates box intersection to the first Rect3d's own getIntersection.
 */
package ixdefen.geometry;

public class Rect3dUtil {
	public static Rect3d getIntersection(Rect3d rect3d0, Rect3d rect3d1) {
		return rect3d0.getIntersection(rect3d1);
	}
}
