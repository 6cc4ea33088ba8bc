/*
 * Tests whether a coordinate matches one fixed check point through Geom3d.isSame. It writes a
 * marker line to the log on a match and returns true only in that case.
 */
package ixdefen.geometry;

import javax.vecmath.Point3d;

import ixdefen.util.Chk;

//=======================================================================
//
//
//    3次元ＣＧ点のデバグ　＝　Debug for Point3d
//
//
//=======================================================================

public class Point3dDebug {
	
	private static Point3d point3dCheck = new Point3d(-20774.329, -140250.0, 172.464);
	
	public static boolean 
			isSameXyz(double x, double y, double z) {
		if (Geom3d.isSame(x, y, z,
				point3dCheck.x, point3dCheck.y, point3dCheck.z, true) ==
							true) {
			Chk.wrt(
					"Point3dDebug::isSameXyz find same xyz zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
			return true;
		}
		return false;
	}
	
}
