/*
 * Builds the convex hull of a point set by gift wrapping and writes it, with an optional parallel
 * object per point, into caller-supplied arrays as a closed ring whose first point is repeated at
 * the end. getConvexPolygon checks the inputs, has calculate walk the hull from the point
 * getLowerPoint picks, then rejects rings with too few entries or non-positive area.
 * getPartPolyline separately walks a polygon's edges from its leftmost or rightmost point and
 * keeps only the edges heading one way in x.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class ConvexPolygon {
	
	public static int getConvexPolygon(int pointNumber0, double[] xArray0, double[] yArray0, Object[] objectArray0,
			double[] xConvex0, double[] yConvex0, Object[] objectConvex0) {
		if (pointNumber0 < 3) {
			return 0;
		}
		// The output needs one slot beyond the input count, because the closing copy of the first
		// point can make the ring pointNumber0 + 1 long.
		if (xConvex0.length <= pointNumber0) {
			Chk.wrt("ConvexPolygon::getConvexPolygon polygonX.length=" + xConvex0.length + " pointN=" + pointNumber0);
			return 0;
		}

		int pointNumber = ConvexPolygon.calculate(pointNumber0, xArray0, yArray0, objectArray0, xConvex0, yConvex0, objectConvex0);
		// Four entries is the smallest closed ring: three points plus the repeated first one.
		if (pointNumber < 4) {
			Chk.wrt("ConvexPolygon::getConvexPolygon polygonN=" + pointNumber);
			return 0;
		}
		
	  // check area
		//
	  {
	  	// Catches rings that pass the count check yet enclose nothing, such as collinear input:
	  	// (0,0),(1,0),(2,0) yields the four-entry ring (0,0),(1,0),(2,0),(0,0) with zero area.
	  	double area0 = Geom2d.getArea(pointNumber, xConvex0, yConvex0);
	  	if (area0 <= 0.0) {
	  		Chk.wrt("ConvexPolygon::getConvexPolygon area=" + area0);
	  		return 0;
	  	}
	  }

	  return pointNumber;
	  
	}
	
	/**
	 * From the current base, the next point is the one whose atan2 angle, mapped to [0, 2π), is
	 * smallest while not below the previous edge's angle, so the walk turns counterclockwise;
	 * equal angles keep the nearest point, so collinear points on an edge are all emitted. For
	 * (0,0),(1,0),(1,1),(0,1) the picks are (1,0) at 0, (1,1) at π/2, (0,1) at π, then the loop
	 * ends and the closing (0,0) makes five entries.
	 */
	private static int calculate(int pointNumber0, double[] xArray0, double[] yArray0, Object[] objectArray0,
			double[] xConvex0, double[] yConvex0, Object[] objectConvex0) {

		// get lower point
		//
	  final int pointFirst = ConvexPolygon.getLowerPoint(pointNumber0, xArray0, yArray0);
	  final double x0 = xArray0[pointFirst];
	  final double y0 = yArray0[pointFirst];

		xConvex0[0] = x0;
		yConvex0[0] = y0;
		if (objectArray0 != null && objectConvex0 != null) {
			objectConvex0[0] = objectArray0[pointFirst];
		}

		// prepare convex polygon
		//
		int polygonNumber = 1;

		// Zero works as the start because the first point is lowest and leftmost among ties, so
		// every direction leaving it lies in [0, π).
		double angle_prev = 0.0;

		int index_base = pointFirst;

		// At most pointNumber0 - 1 points are added, which bounds the walk even if it never comes
		// back to the first point.
		for (int m = 0; m < pointNumber0 - 1; m++) {

			// search a point of the minimum angle
			//
			int    index_min = -1;
			double angle_min = Double.POSITIVE_INFINITY;
			double dd_min = Double.POSITIVE_INFINITY;

			for (int index = 0; index < pointNumber0; index++) {

				if (index == index_base) {
					continue;
				}

				final double dx = xArray0[index] - xArray0[index_base];
				final double dy = yArray0[index] - yArray0[index_base];

				// Duplicates of the base point have no direction and are skipped.
				if (dx == 0.0 && dy == 0.0) {
					continue;
				}

				double angle = Math.atan2(dy, dx);
				if (angle < 0.0) {
					angle += 2 * Math.PI;
				}

				// Angles below angle_prev would turn back clockwise and are excluded; the <= on
				// angle_min lets equal angles reach the distance tie-break.
				if (angle_prev <= angle && angle <= angle_min) {

					final double dd = dx * dx + dy * dy;
					if (angle == angle_min) {
						if (dd < dd_min) {
							index_min = index;
							angle_min = angle;
							dd_min = dd;
						}
					}
					else {
						index_min = index;
						angle_min = angle;
						dd_min = dd;
					}
				}
			}
			// No candidate qualifies when every other point coincides with the base or lies behind
			// the previous direction; the ring is then closed as it stands.
			if (index_min == -1) {
				break;
			}

			xConvex0[polygonNumber] = xArray0[index_min];
			yConvex0[polygonNumber] = yArray0[index_min];
			if (objectArray0 != null && objectConvex0 != null) {
				objectConvex0[polygonNumber] = objectArray0[index_min];
			}
			polygonNumber++;
			
			// return to the first point
			//
			if (index_min == pointFirst) {
				return polygonNumber;
			}

			index_base = index_min;
			angle_prev = angle_min;
		}

		// add first point to close polygon
		//
		if (polygonNumber >= xConvex0.length) {
			ErrorLog.println("ConvexPolygon::calculate ovreflow");
			polygonNumber = xConvex0.length-1;
		}
		xConvex0[polygonNumber] = x0;
		yConvex0[polygonNumber] = y0;
		if (objectArray0 != null && objectConvex0 != null) {
			objectConvex0[polygonNumber] = objectArray0[pointFirst];
		}
		
		polygonNumber++;

	  return polygonNumber;
	}
	
  /**
   * Smallest y wins, exact ties go to the smallest x; index 0 seeds the search, so pointNumber0
   * must be at least 1.
   */
  private static int getLowerPoint(int pointNumber0, double[] xArray0, double[] yArray0) {

  	// search a point of the mimimum value of y
  	//
	  int index_min = 0;
	  double y_min = yArray0[0];
	  double x_min = xArray0[0];

	  for (int index = 1; index < pointNumber0; index++) {

	  	if (yArray0[index] == y_min) {
	  		if (xArray0[index] < x_min) {
	  			index_min = index;
	  			x_min = xArray0[index];
	  		}
	  	}
	  	else if (yArray0[index] < y_min) {
	  		index_min = index;
	  		x_min = xArray0[index];
	  		y_min = yArray0[index];
	  	}
	  }
	  
	  return index_min;
	}
	
  /**
   * Starts at the leftmost point (lowest y among ties), or with invert at the rightmost (highest y
   * among ties), and walks all pointNumber0 edges cyclically, joining the last point to the first.
   * Edges with dx > 0, or dx < 0 when inverted, are kept: the first contributes both ends, later
   * ones only their end; vertical edges are dropped. For (0,0),(1,0),(1,1),(0,1) without invert
   * the result is (0,0),(1,0). The object arrays are indexed without null checks and must be
   * non-null.
   */
  public static int getPartPolyline(int pointNumber0, double[] xArray0, double[] yArray0, Object[] objectArray0,
	    boolean invert, double[] xPart0, double[] yPart0, Object[] objectPart0) {
	  int index_max = 0;
	  if (invert) {
		  for (int index = 1; index < pointNumber0; index++) {
			  if (xArray0[index] > xArray0[index_max]) {
				  index_max = index;
			  }
			  else if (xArray0[index] == xArray0[index_max]) {
				  if (yArray0[index] > yArray0[index_max]) {
					  index_max = index;
				  }
			  }
		  }
	  }
	  else {
		  for (int index = 1; index < pointNumber0; index++) {
			  if (xArray0[index] < xArray0[index_max]) {
				  index_max = index;
			  }
			  else if (xArray0[index] == xArray0[index_max]) {
				  if (yArray0[index] < yArray0[index_max]) {
					  index_max = index;
				  }
			  }
		  }
	  }
	  
	  int pointNumber = 0;
	  for (int m = 0; m < pointNumber0; m++) {
		  int index = index_max + m;
		  if (index >= pointNumber0) {
			  index -= pointNumber0;
		  }
		  int index1 = index + 1;
		  if (index1 >= pointNumber0) {
			  index1 -= pointNumber0;
		  }
		  
		  double dx = xArray0[index1] - xArray0[index];
		  if (invert) {
			  if (dx < 0.0) {
				  if (pointNumber == 0) {
					  xPart0[pointNumber] = xArray0[index];
					  yPart0[pointNumber] = yArray0[index];
					  objectPart0[pointNumber] = objectArray0[index];
					  pointNumber++;
				  }
				  xPart0[pointNumber] = xArray0[index1];
				  yPart0[pointNumber] = yArray0[index1];
				  objectPart0[pointNumber] = objectArray0[index1];
				  pointNumber++;
			  }
		  }
		  else {
			  if (dx > 0.0) {
				  if (pointNumber == 0) {
					  xPart0[pointNumber] = xArray0[index];
					  yPart0[pointNumber] = yArray0[index];
					  objectPart0[pointNumber] = objectArray0[index];
					  pointNumber++;
				  }
				  xPart0[pointNumber] = xArray0[index1];
				  yPart0[pointNumber] = yArray0[index1];
				  objectPart0[pointNumber] = objectArray0[index1];
				  pointNumber++;
			  }
		  }
	  }
	  
    return pointNumber;
  }
	
}
