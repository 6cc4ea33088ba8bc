/*
 * Builds a 3D segment from a center point along a viewing direction.
 */
package ixdefen.geometry;

public class OpticalAxisUtil {
	
	// degree from x-axis to y-axis
	public static Segment3d createSegment3d(double displayCenterX, double displayCenterY, double displayCenterZ,
			double length, double displayAzimuth, double displayElevation) {
						
		// Elevation splits length into horizontal reach and a z drop, positive elevation lowering
		// z; azimuth turns the reach from x toward y, so elevation 0, azimuth 90 ends near (cx, cy
		// + length, cz).
		double radian0 = Math.toRadians(displayElevation);		
		double displayDx = length * Math.cos(radian0);
		double displayDz = -length * Math.sin(radian0);
		
		radian0 = Math.toRadians(displayAzimuth);
		double cos = Math.cos(radian0);
		double sin = Math.sin(radian0);
		double displayDx2 = displayDx * cos;
		double displayDy2 = displayDx * sin;

		return new Segment3d(
				displayCenterX, displayCenterY, displayCenterZ,
				displayCenterX + displayDx2, displayCenterY + displayDy2, displayCenterZ + displayDz);
	}
	

}
