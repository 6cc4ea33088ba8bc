/*
 * Numeric helpers on single values and plain arrays: rounding to a decimal step, in-place exchange
 * sorts, tolerance tests for multiples and equal values, overlap and cyclic index selection over
 * integer ranges, degree-range and parameter checks, grid-cell flooring, and population or sample
 * standard deviation. The methods are independent static functions with no shared state; most bad
 * inputs are logged through ErrorLog and answered with a neutral value such as false, 0, the input
 * itself, or -1 for the deviations.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class Geom1d {
	
	public static final double FEET_TO_METER = 0.3048;
	
	/**
	 * Counts 0 to 10 map to a step of ten to the minus that count; other counts are logged and the
	 * value comes back unrounded.
	 */
	public static final double roundDecimal(double value0, int numberOfDecimalPlaces) {

		switch (numberOfDecimalPlaces) {
		case 0:
			return roundDecimal(value0, 1.0e0);
		case 1:
			return roundDecimal(value0, 1.0e-1);
		case 2:
			return roundDecimal(value0, 1.0e-2);
		case 3:
			return roundDecimal(value0, 1.0e-3);
		case 4:
			return roundDecimal(value0, 1.0e-4);
		case 5:
			return roundDecimal(value0, 1.0e-5);
		case 6:
			return roundDecimal(value0, 1.0e-6);
		case 7:
			return roundDecimal(value0, 1.0e-7);
		case 8:
			return roundDecimal(value0, 1.0e-8);
		case 9:
			return roundDecimal(value0, 1.0e-9);
		case 10:
			return roundDecimal(value0, 1.0e-10);
		default:
			ErrorLog.println("Geom1d::roundDecimal not yet numberOfDecimalPlaces="
					+ numberOfDecimalPlaces);
			return value0;
		}

	}

  /**
   * Rounds to the nearest multiple of roundPoint via Math.round on the quotient: 2.567 with step
   * 0.1 gives 25.67, rounded to 26, then about 2.6 within floating-point error; halves round
   * upward as Math.round does.
   */
  public static final double roundDecimal(double value0, double roundPoint) {
	  
	  double answer = Math.round(value0 / roundPoint) * roundPoint;
	  
	  double rdiff0 = value0 - answer;
	  // Only writes diagnostics; a residue of a full step can appear, for example, when the
	  // quotient leaves long range and Math.round saturates. The answer is returned either way.
	  if (Math.abs(rdiff0) >= roundPoint) {
		  Chk.wrt("Geo1d::roundDecimal value0 = " + value0);
		  Chk.wrt("Geo1d::roundDecimal value1 = " + answer);
		  Chk.wrt("Geo1d::roundDecimal differ = " + rdiff0);
	  }
	  
	  return answer;
  }
	
  /**
   * Ascending exchange sort in place, quadratic in length: after pass m, slot m holds the smallest
   * of the remaining values.
   */
  public static final void sortDouble(double[] value0) {
	  if (value0.length <= 1) {
		  return;
	  }
	  
	  for (int m = 0; m < value0.length-1; m++) {
	  	
	  	for (int next = m + 1; next < value0.length; next++) {
	  		if (value0[next] < value0[m]) {
	  			double value = value0[m];
	  			value0[m] = value0[next];
	  			value0[next] = value;
	  		}  		
	  	}
	  }
  }
	
  /**
   * Swaps object0 in step with the keys so each object stays paired; object0 must be at least as
   * long as value0. Equal keys can change order, since [2a, 2b, 1] ends as [1, 2b, 2a].
   */
  public static final void sortByDouble(double[] value0, Object[] object0) {
	  if (value0.length <= 1) {
		  return;
	  }
	  
	  for (int m = 0; m < value0.length-1; m++) {
	  	
	  	for (int next = m + 1; next < value0.length; next++) {
	  		if (value0[next] < value0[m]) {
	  			double value = value0[m];
	  			Object object = object0[m];
	  			value0[m] = value0[next];
	  			object0[m] = object0[next];
	  			value0[next] = value;
	  			object0[next] = object;
	  		}  		
	  	}
	  }
  }
  
  /**
   * The negated test also rejects NaN. The ratio is scale-free: length 4 with area 1 gives 4, as
   * does length 8 with area 4.
   */
  public static final double getNarrowRatio(double length0, double area0) {	  
	  if (!(area0 > 0.0)) {
		  ErrorLog.println("Geom1d.getNarrowRation area=" + area0);
		  return 0.0;
	  }	  
	  return length0 / Math.sqrt(area0);
  }
	
  public static final boolean isMultiple(double value0, double base0) {
		if (base0 == 0.0) {
			ErrorLog.println("Geom1d::isMultiple base is zero");
			return false;
		}
		
		// The 0.00001 nudge lets quotients just under an integer count: 0.3 / 0.1 is
		// 2.9999999999999996, truncates from 3.00001 to 3, and leaves a tiny negative remainder
		// under the tolerance, so true. Quotients up to 0.00001 above an integer pass too, and the
		// sign of value0 is ignored.
		double differ = Math.abs(value0 / base0);
		differ -= (int) (differ + 0.00001);
		
		if (differ < 0.00001) {
			return true;
		}
		else {
			return false;
		}
  }
  
  /**
   * Exact == against the first entry, so an array of two or more holding NaN never counts as the
   * same.
   */
  public static final boolean  isSameValue(double value0[]) {
  	if (value0 == null || value0.length == 0) {
  		ErrorLog.println("Geom1d::isSameValue null value");
  		return false;
  	}
  	if (value0.length == 1) {
  		Chk.wrt("Geom1d::isSameValue one array size");
  		return true;
  	}
  	
  	for (int index = 1; index < value0.length; index++) {
  		if (value0[index] != value0[0]) {
  			return false;
  		}
  	}
  	
  	return true;
  }

  //----------------------------------------------------------------------------------------------------	

  public static int[] getOverlap(int minPhase0, int maxPhase0, int minPhase1, int maxPhase1) {	
	  // adjust order
	  //
	  int minPhase_0 = minPhase0 < maxPhase0 ? minPhase0 : maxPhase0;
	  int maxPhase_0 = minPhase0 > maxPhase0 ? minPhase0 : maxPhase0;
	  
	  int minPhase_1 = minPhase1 < maxPhase1 ? minPhase1 : maxPhase1;
	  int maxPhase_1 = minPhase1 > maxPhase1 ? minPhase1 : maxPhase1;
	  
	  // Each range is normalized so either argument order works, then intersected inclusively:
	  // [1,5] and [7,3] become [3,7] and overlap on [3,5]; touching ends give a one-value overlap,
	  // disjoint ranges null.
	  int minPhase = minPhase_0 > minPhase_1 ? minPhase_0 : minPhase_1;
	  int maxPhase = maxPhase_0 < maxPhase_1 ? maxPhase_0 : maxPhase_1;
	  
	  if (minPhase <= maxPhase) {
		  int[] overLap = new int[2];
		  overLap[0] = minPhase;
		  overLap[1] = maxPhase;
		  return overLap;
	  }
	  else {
		  return null;
	  }
  }
  
  /**
   * Scans cyclically from firstIndex for the first index unequal to useIndex: firstIndex 2,
   * useIndex 2, size 3 gives 0. When nothing qualifies, including size 0, it logs and returns 0.
   */
  public static final int getNotUseIndex(int firstIndex, int useIndex, int size) {
  	for (int m = 0; m < size; m++) {
  		int index = (m + firstIndex) % size;
  		if (index != useIndex) {
  			return index;
  		}
  	}
  	
  	ErrorLog.println("Geom1d::getNotUseIndex fail");
  	return 0;
  }
  	
  /**
   * Same scan excluding two indices, so a size of two or less can exclude everything and fall back
   * to 0.
   */
  public static final int getNotUseIndex(int firstIndex, int useIndex0, int useIndex1, int size) {
  	for (int m = 0; m < size; m++) {
  		int index = (m + firstIndex) % size;
  		if (index != useIndex0 && index != useIndex1) {
  			return index;
  		}
  	}
  	
  	ErrorLog.println("Geom1d::getNotUseIndex fail");
  	return 0;
  }

  //----------------------------------------------------------------

  public static final boolean isInOnDegree(double value, double degree0, double degree1) {
  	// Inclusive test; when degree0 exceeds degree1 the range wraps through 360 and 0, so 350 to 10
  	// accepts 355 and 5 but not 180. The wrapped branch expects values already within 0 to 360.
  	if (degree0 <= degree1) {
  		if (degree0 <= value && value <= degree1) {
  			return true;
  		}
  		else {
  			return false;
  		}
  	}
  	else {
  		// degree0 - 360, 0 - degree1
  		if (degree0 <= value && value <= 360.0) {
  			return true;
  		}
  		else if (0.0 <= value && value <= degree1) {
  			return true;
  		}
  		else {
  			return false;
  		}
  	}
  }

  /**
   * Gives value's linear position from parameter0 as 0 to parameter1 as 1, snapping to an end
   * within 0.00001: 2.5 between 2 and 4 gives 0.25, and values outside the span fall below 0 or
   * above 1.
   */
  public static final double getParameter(double value, double parameter0, double parameter1) {
  	if (Math.abs(value - parameter0) < 0.00001) {
  		return 0.0;
  	}
  	else if (Math.abs(value - parameter1) < 0.00001) {
  		return 1.0;
  	}

  	return (value - parameter0) / (parameter1 - parameter0);
  }

  public static final int getIntFromCoordinate(double coordinate0, double gridLength0) {
  	
	  // Non-negative quotients truncate, which equals flooring: 2.7 with grid 1 gives cell 2.
	  if (coordinate0 >= 0.0) {
		  return (int) (coordinate0 / gridLength0);
	  }
	  else {
		  // The int cast truncates toward zero, so negatives are floored instead: -0.5 with grid 1
		  // gives -1. An exact multiple such as -1.0 also gives -1.
		  return (int) Math.floor(coordinate0 / gridLength0);
	  }
  }
  
  /** standard deviation of population 母集団の標準偏差*/
  public static double getStandardDeviation0(int number0, double value0[]) {
  	
  	if (value0 == null || value0.length == 0) {
  		ErrorLog.println("Geom1d::getStandardDeviation0 value0 is null");
  		return -1.0;
  	}

  	// Only the first number0 entries count, copied when fewer than the array holds; a count above
  	// the length gets the -1 sentinel, and a count of 0 reaches the inner empty check.
  	if (number0 == value0.length) {
  		return Geom1d.getStandardDeviation0(value0);
  	}
  	else if (number0 < value0.length) {
  		double[] value = new double[number0];
  		for (int m = 0; m < number0; m++) {
  			value[m] = value0[m];
  		}
  		return Geom1d.getStandardDeviation0(value);
  	}
  	else {
  		ErrorLog.println("Geom1d::getStandardDeviation0 count=" + number0 + " > value0.length=" + value0.length);
  		return -1.0; 		
  	}
  }
  
  /** standard deviation of population 母集団の標準偏差*/
  public static double getStandardDeviation0(double[] value) {
  	
  	if (value == null || value.length == 0) {
  		ErrorLog.println("Geom1d::getStandardDeviation0 value is null");
  		return -1.0;
  	}

  	// The population form divides by n: {2, 4} has mean 3, squared differences 1 + 1 = 2, giving
  	// sqrt(2 / 2) = 1.
  	double sum0 = 0.0;
  	for (int m = 0; m < value.length; m++) {
  		sum0 += value[m];
  	}
  	double ave0 = sum0 / value.length;
  	
  	double sum1 = 0.0;
  	for (int m = 0; m < value.length; m++) {
  		double diff = value[m] - ave0;
  		sum1 += diff * diff;
  	}
  	
  	return Math.sqrt(sum1 / value.length);
  }

  /** standard sampling deviation 標本標準偏差*/
  public static double getStandardDeviation1(int number0, double value0[]) {
  	
  	if (value0 == null || value0.length == 0) {
  		ErrorLog.println("Geom1d::getStandardDeviation1 value0 is null");
  		return -1.0;
  	}

  	// The sample formula divides by n - 1, so fewer than two values are refused before any
  	// copying.
  	if (number0 < 2) {
  		ErrorLog.println("Geom1d::getStandardDeviation1 count=" + number0);
  		return -1.0;
  	}
  	
  	if (number0 == value0.length) {
  		return Geom1d.getStandardDeviation1(value0);
  	}
  	else if (number0 < value0.length) {
  		double[] value = new double[number0];
  		for (int m = 0; m < number0; m++) {
  			value[m] = value0[m];
  		}
  		return Geom1d.getStandardDeviation1(value);
  	}
  	else {
  		ErrorLog.println("Geom1d::getStandardDeviation1 count=" + number0 + " > value0.length=" + value0.length);
  		return -1.0; 		
  	}
  }
  
  /** standard sampling deviation 標本標準偏差*/
  public static double getStandardDeviation1(double[] value) {
  	
  	if (value == null || value.length == 0) {
  		ErrorLog.println("Geom1d::getStandardDeviation1 value is null");
  		return -1.0;
  	}

  	if (value.length == 1) {
  		ErrorLog.println("Geom1d::getStandardDeviation1 value.length is one");
  		return -1.0;
  	}
  	
  	double sum0 = 0.0;
  	for (int m = 0; m < value.length; m++) {
  		sum0 += value[m];
  	}
  	double ave0 = sum0 / value.length;
  	
  	double sum1 = 0.0;
  	for (int m = 0; m < value.length; m++) {
  		double diff = value[m] - ave0;
  		sum1 += diff * diff;
  	}
  	
  	// {2, 4} yields sqrt(2 / 1), about 1.414, against 1 for the population form.
  	return Math.sqrt(sum1 / (value.length - 1));
  }

  public static double getMin(double min0, double min1, double min2) {
  	double min = min0 < min1 ? min0 : min1;
  	min = min < min2 ? min : min2;
  	return min;
  }

  public static double getMax(double max0, double max1, double max2) {
  	double max = max0 > max1 ? max0 : max1;
  	max = max > max2 ? max : max2;
  	return max;
  }

  //------------------------------------------------------------
  
  /** convert degree of survey to degree of mathmatics
   * degreeFromSurveyToMath(0) = 90 */
  public static double degreeFromSurveyToMath(double degreeFromNorth) {
  	
  	// Turns a clockwise-from-north bearing into a counterclockwise-from-east angle: 135 becomes
  	// -45, then 315. Only one 360 is added, so bearings in 0 to 360 land in [0, 360).
  	double degreeFromEast = 90.0 - degreeFromNorth;
  	if (degreeFromEast < 0.0) {
  		degreeFromEast += 360;
  	}
  	return degreeFromEast;
  }

  /**
   * Each recursive call shifts by 360 until the angle lies in [0, 360): 725 goes to 365 then 5,
   * and -30 goes to 330; depth grows with the magnitude over 360.
   */
  public static double degreeFrom0To360(double degree0) {
  	if (0.0 <= degree0 && degree0 < 360.0) {
  		return degree0;
  	}
  	else if (degree0 > 0.0) {
  		return degreeFrom0To360(degree0 - 360.0);
  	}
  	else if (degree0 < 0.0) {
  		return degreeFrom0To360(degree0 + 360.0);
  	}
  	else {
  		// Only NaN gets here, since it fails every comparison above; it is returned unchanged.
  		ErrorLog.println("Geom1d::degreeFrom0To360 degree0 = " + degree0);
  		return degree0;
  	}
  }
  
  
}
