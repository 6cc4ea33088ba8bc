/*
 * Builds a ring of points with the given radius in a vertical plane turned toward a 3D segment's
 * horizontal heading, then moves it to the segment's start plus the segment vector scaled by its
 * 3D length times ratio.
 */
package ixdefen.geometry;

import javax.vecmath.Vector3d;

import ixdefen.util.Chk;

public class Circle3dUtil {
	public static Polyline3d createVerticalCircle3d(Segment3d segment3d, double ratio, double radius){
		Chk.wrt("Circle3dUtil::createVerticalCircle3d ratio = " + ratio);
		Chk.wrt("Circle3dUtil::createVerticalCircle3d radius = " + radius);
		
		Circle2d circle2d = new Circle2d(0.0, 0.0, radius);
		Polyline3d circle3d = circle2d.createPolyline3d(0.0);
		
		Vector3d vector3d = segment3d.createVector3d();
		
		double r2DZ = Math.sqrt(vector3d.x * vector3d.x + vector3d.y * vector3d.y);
		double elevationAngle0 = Math.atan2(vector3d.z, r2DZ);
		Chk.wrt("Circle3dUtil::createVerticalCircle3d elevationAgle0(degree) = " + Math.toDegrees(elevationAngle0));
		// A quarter turn about Y stands the flat z=0 circle up in the YZ plane, and the azimuth
		// turn about Z then points its normal along the segment's horizontal heading.
		circle3d.rotateRadianY(Math.PI/2.0f);
		
		double azimuth = Math.atan2(vector3d.y, vector3d.x);
		Chk.wrt("Circle3dUtil::createVerticalCircle3d azimuth(degree) = " + Math.toDegrees(azimuth));
		circle3d.rotateRadianZ(azimuth);
		
		double vectorLength = segment3d.getLength3D() * ratio;
		
		circle3d.translate(
				segment3d.initX + vectorLength * vector3d.x, 
				segment3d.initY + vectorLength * vector3d.y,
				segment3d.initZ + vectorLength * vector3d.z);
		
		return circle3d;
	}
}
