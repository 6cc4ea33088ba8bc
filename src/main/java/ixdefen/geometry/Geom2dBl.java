/*
 * Intersects two segments through Geom2d after scaling coordinates by 100000, publishing the
 * result in static fields.
 */
package ixdefen.geometry;

public class Geom2dBl {
	
  public static double intersectionX = 0.0;
  public static double intersectionY = 0.0;
  public static double parameterS = 0.0;
  public static double parameterT = 0.0;	

  /**
   * Fields change only on success, each later success overwriting them; intersection coordinates
   * are scaled back, parameters copied unchanged.
   */
  public final static boolean getIntersection(
  		double fromX1, double fromY1, double toX1, double toY1,
  		double fromX2, double fromY2, double toX2, double toY2)
  {
  	double scale = 100000.0;
  	if (!Geom2d.getIntersection(
  			fromX1 * scale, fromY1 * scale, toX1 * scale, toY1 * scale,
  			fromX2 * scale, fromY2 * scale, toX2 * scale, toY2 * scale)) {
  		return false;
  	}
  	Geom2dBl.intersectionX = Geom2d.intersectionX / scale;
  	Geom2dBl.intersectionY = Geom2d.intersectionY / scale;
  	Geom2dBl.parameterS = Geom2d.parameterS;
  	Geom2dBl.parameterT = Geom2d.parameterT;
  	return true;
  }
  
	
}
