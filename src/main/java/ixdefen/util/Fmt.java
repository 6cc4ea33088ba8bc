/*
 * Turns numbers, strings and coordinates into fixed-format text for display. All decimal output
 * goes through fmt(double,int), which adds a tiny sign-matched bias and then picks one of the
 * shared DecimalFormat patterns; fmtX, fmtZ, the getCoord methods, fmtFloor, fmtCeil and the
 * degree methods build on it. The static placeX and placeZ, set by setPlace, control the places of
 * every later fmtX, fmtZ and coordinate call, so setPlace has to run before output meant to use
 * other than 3 places. The integer and string helpers pad or cut to a fixed width, and the
 * hideNumber variants turn every digit into '#'.
 */
package ixdefen.util;

import java.text.DecimalFormat;

import javax.vecmath.Point3d;

public class Fmt{

	/**
	 * Patterns for 0 to 15 fractional digits, chosen by index in fmt(double,int); the leading "0"
	 * keeps a zero before the point, so 0.5 with one place prints 0.5 and not .5, and trailing
	 * zeros are kept. A DecimalFormat built from a pattern alone uses the default locale's symbols
	 * and rounds half-even.
	 */
	private static final DecimalFormat formatPlaces0 = new DecimalFormat("0");
	private static final DecimalFormat formatPlaces1 = new DecimalFormat("0.0");
	private static final DecimalFormat formatPlaces2 = new DecimalFormat("0.00");
	private static final DecimalFormat formatPlaces3 = new DecimalFormat("0.000");
	private static final DecimalFormat formatPlaces4 = new DecimalFormat("0.0000");
	private static final DecimalFormat formatPlaces5 = new DecimalFormat("0.00000");
	private static final DecimalFormat formatPlaces6 = new DecimalFormat("0.000000");
	private static final DecimalFormat formatPlaces7 = new DecimalFormat("0.0000000");
	private static final DecimalFormat formatPlaces8 = new DecimalFormat("0.00000000");
	private static final DecimalFormat formatPlaces9 = new DecimalFormat("0.000000000");
	private static final DecimalFormat formatPlaces10 = new DecimalFormat("0.0000000000");
	private static final DecimalFormat formatPlaces11 = new DecimalFormat("0.00000000000");
	private static final DecimalFormat formatPlaces12 = new DecimalFormat("0.000000000000");
	private static final DecimalFormat formatPlaces13 = new DecimalFormat("0.0000000000000");
	private static final DecimalFormat formatPlaces14 = new DecimalFormat("0.00000000000000");
	private static final DecimalFormat formatPlaces15 = new DecimalFormat("0.000000000000000");

	/**
	 * Places used by fmt(double) and fmt(double,boolean); nothing in this class assigns it after
	 * its declaration.
	 */
	private static int defaultDecimal = 3;
	/**
	 * Places for the y and x terms and fmtX (placeX) and for the z term and fmtZ (placeZ); both
	 * start at 3 and are static, so setPlace changes them for every caller.
	 */
	private static int placeX = 3;
	private static int placeZ = 3;

	/**
	 * Values outside 0 to 15 make later fmtX, fmtZ and getCoord calls log and print with 8 places.
	 */
	public static final void setPlace(int _placeX, int _placeZ){
		placeX = _placeX;
		placeZ = _placeZ;
	}

	public static final String fmt(double x){
		return fmt(x, defaultDecimal);
	}

	public static final String fmtX(double x){
		return fmt(x, placeX);
	}

	/**
	 * Formats with placeX, then masks digits when hideNumber is true; the sign and point stay, so
	 * -12.5 becomes -##.### with 3 places.
	 */
	public static final String fmtX(double x, boolean hideNumber){
		String xx = fmt(x, placeX);
		return doHideNumber(xx, hideNumber);
	}

	public static final String fmtZ(double z){
		return fmt(z, placeZ);
	}

	public static final String fmtZ(double z, boolean hideNumber){
		String zz = fmt(z, placeZ);
		return doHideNumber(zz, hideNumber);
	}

	public static final String fmt(double x, boolean hideNumber){
		String xx = fmt(x, defaultDecimal);
		return doHideNumber(xx, hideNumber);
	}

	/**
	 * Valid decimal is 0 to 15; any other value is logged and printed with 8 places.
	 */
	public static final String fmt(double x, int decimal){
		
		// small bias away from zero applied before formatting
		double ROUND_NUMBERS = 0.0;
		// The bias is 10^-(decimal+3), pushing a value that sits exactly on a half step past it so
		// the half-even formatter rounds it up: 2.5 with 0 places becomes 2.501 and prints 3, not
		// 2; 0.125 with 2 places becomes 0.12501 and prints 0.13. Places 13 to 15 and out-of-range
		// values get no bias.
		switch(decimal){

		case 0:
			ROUND_NUMBERS = 0.001;
			break;
		case 1:
			ROUND_NUMBERS = 0.0001;
			break;
		case 2:
			ROUND_NUMBERS = 0.00001;
			break;
		case 3:
			ROUND_NUMBERS = 0.000001;
			break;
		case 4:
			ROUND_NUMBERS = 0.0000001;
			break;
		case 5:
			ROUND_NUMBERS = 0.00000001;
			break;
		case 6:
			ROUND_NUMBERS = 0.000000001;
			break;
		case 7:
			ROUND_NUMBERS = 0.0000000001;
			break;
		case 8:
			ROUND_NUMBERS = 0.00000000001;
			break;
		case 9:
			ROUND_NUMBERS = 0.000000000001;
			break;
		case 10:
			ROUND_NUMBERS = 0.0000000000001;
			break;
		case 11:
			ROUND_NUMBERS = 0.00000000000001;
			break;
		case 12:
			ROUND_NUMBERS = 0.000000000000001;
			break;
		}

		// The bias takes the sign of x so negatives move away from zero as well: -2.5 becomes
		// -2.501 and prints -3.
		if (x < 0) ROUND_NUMBERS = -ROUND_NUMBERS;
		double xx = x + ROUND_NUMBERS;

		switch(decimal){

		case 0:
			return formatPlaces0.format(xx).toString();
		case 1:
			return formatPlaces1.format(xx).toString();
		case 2:
			return formatPlaces2.format(xx).toString();
		case 3:
			return formatPlaces3.format(xx).toString();
		case 4:
			return formatPlaces4.format(xx).toString();
		case 5:
			return formatPlaces5.format(xx).toString();
		case 6:
			return formatPlaces6.format(xx).toString();
		case 7:
			return formatPlaces7.format(xx).toString();
		case 8:
			return formatPlaces8.format(xx).toString();
		case 9:
			return formatPlaces9.format(xx).toString();
		case 10:
			return formatPlaces10.format(xx).toString();
		case 11:
			return formatPlaces11.format(xx).toString();
		case 12:
			return formatPlaces12.format(xx).toString();
		case 13:
			return formatPlaces13.format(xx).toString();
		case 14:
			return formatPlaces14.format(xx).toString();
		case 15:
			return formatPlaces15.format(xx).toString();
		}

		// Reached only for decimal outside 0 to 15; text with 8 places is still returned instead
		// of an exception.
		ErrorLog.println("Fmt:fmt place="+decimal);
		return formatPlaces8.format(xx).toString();
	}

	/**
	* Fixed-width output of an integer, padded with spaces.
	*/
	public static final String fmt(int value, int length){

		String val = Integer.toString(value);
		int diff = length - val.length();

		// When the digits do not fit, the result is length characters of '9', with '-' first for a
		// negative: fmt(12345, 3) gives 999 and fmt(-1234, 3) gives -99; a length of 0 or less
		// gives an empty string.
		if ( diff < 0 ){
			Chk.wrt("Fmt::Fmt length=" + length + " " +
							 "value=" + value);
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < length; i++) {
				if (i == 0){
					if (value < 0){
						buf.append("-");
					}else{
						buf.append("9");
					}
				}else{
					buf.append("9");
				}
			}
			return buf.toString();
		}

		StringBuffer buf;

		// Differences up to 7 use a ready-made run of spaces and larger ones build it in a loop;
		// either way the number ends right-aligned, so fmt(42, 5) gives three spaces then 42.
		switch (diff) {
		case 0:
			return val;
		case 1:
			buf = new StringBuffer(" ");
			break;
		case 2:
			buf = new StringBuffer("  ");
			break;
		case 3:
			buf = new StringBuffer("   ");
			break;
		case 4:
			buf = new StringBuffer("    ");
			break;
		case 5:
			buf = new StringBuffer("     ");
			break;
		case 6:
			buf = new StringBuffer("      ");
			break;
		case 7:
			buf = new StringBuffer("       ");
			break;
		default:
			buf = new StringBuffer();
			for (int i = 0; i < diff; i++) {
				buf.append(" ");
			}
		}
		buf.append(val);
		return buf.toString();
	}


	/**
	* fmtZero
	* Fixed-width output of an integer, padded with zeros.
	*/
	public static final String fmtZero(int value, int length){

		boolean negative = false;
		String val = null;

		// A negative is zero-padded as its absolute value in one fewer column and the sign goes in
		// front, so the width stays length: fmtZero(-42, 5) formats 42 in 4 as 0042 and returns
		// -0042.
		if (value < 0){
			negative = true;
			val = fmtZero((-value), length-1);
		}else{
			val = Integer.toString(value);
			int diff = length - val.length();

			// Too wide gives all nines without a sign, e.g. fmtZero(123456, 4) gives 9999; for an
			// overflowing negative the recursive call returns the nines and the '-' is still
			// added, so fmtZero(-12345, 4) gives -999.
			if ( diff < 0 ){
				Chk.wrt("Fmt::fmtZero length=" + length + " " +
								 "value=" + value);
				StringBuffer buf = new StringBuffer();

				for (int i = 0; i < length; i++) {
						buf.append("9");
				}
				return buf.toString();
			}

			StringBuffer buf;

			switch (diff) {
			case 0:
				return val;
			case 1:
				buf = new StringBuffer("0");
				break;
			case 2:
				buf = new StringBuffer("00");
				break;
			case 3:
				buf = new StringBuffer("000");
				break;
			case 4:
				buf = new StringBuffer("0000");
				break;
			case 5:
				buf = new StringBuffer("00000");
				break;
			case 6:
				buf = new StringBuffer("000000");
				break;
			case 7:
				buf = new StringBuffer("0000000");
				break;
			case 8:
				buf = new StringBuffer("00000000");
				break;
			case 9:
				buf = new StringBuffer("000000000");
				break;
			default:
				buf = new StringBuffer();
				for (int i = 0; i < diff; i++) {
					buf.append("0");
				}
			}

			buf.append(val);
			val = buf.toString();
		}

		if (negative) val = "-" + val;
        return val;
    }


	/**fmtDegree_2_point_1
	Fixed-width degree output with two integer digits and one decimal, e.g. 45.0
	**/
	public static final String fmtDegree_2_point_1(double value ){

		if ( value >= 100.0){
			Chk.wrt("Fmt::fmtDegree_3_point_1 degree = " + value);
			return "90.0";
		}

		// Zero and negatives are logged and shown as 00.0.
		if ( value <= 0.0){
			Chk.wrt("Fmt::fmtDegree_3_point_1 degree = " + value);
			return "00.0";
		}

		String val = fmt(value, 1);

		// One place always gives at least 0.0, so the text is left-padded with zeros to four
		// characters: 5.0 becomes 05.0 and 45.0 stays. A value from 99.95 to just below 100 rounds
		// to 100.0, five characters, which is logged and returned as it is.
		switch (val.length()) {

		case 2:
			val = "00" + val;
			break;
		case 3:
			val = "0" + val;
			break;
		case 4:
			break;
		default:
			ErrorLog.println("Fmt::fmtDegree_3_point_1 string = " + val);
		}

		return val;
	}

	/**fmtDegree_3_point_1
	Fixed-width degree output with three integer digits and one decimal, e.g. 345.0
	**/
	public static final String fmtDegree_3_point_1(double value){

		// Only one 360 step is applied each way, so 370 becomes 10 but 725 only becomes 365, and
		// -30 becomes 330.
		if ( value >= 360.0){
			value = value - 360.0;
		}

		if ( value < 0.0){
			value = value + 360.0;
		}


		String val = fmt(value, 1);

		// Pads with zeros to five characters: 10.0 becomes 010.0 and 5.0 becomes 005.0. 359.97
		// prints as 360.0 and stays so, since the wrap ran before rounding.
		switch (val.length()) {

		case 2:
			val = "000" + val;
			break;
		case 3:
			val = "00" + val;
			break;
		case 4:
			val = "0" + val;
			break;
		case 5:
			break;
		default:
			ErrorLog.println("Fmt::fmtDegree_3_point_1 string = " + val);
		}

		return val;
	}

	/**String
	*Fixed-width output of a string, padded with the given character or truncated.
	**/
	public static final String fmt(String value, int length, char dc){

		// Null or empty gives length copies of dc, e.g. fmt(null, 3, '*') gives ***.
		if ((value==null)||(value.length()==0) ){
			StringBuffer buf = new StringBuffer(length);
			for(int i=0;i<length;i++){
				buf.append(dc);
			}
			return buf.toString();
		}

		// Longer text is cut to its first length characters; shorter text is padded on the right,
		// so fmt("ab", 4, '.') gives ab..
		int diff = length - value.length();
		 if (diff==0) return value;
		 if (diff<0) return value.substring(0, length);

		StringBuffer buf = new StringBuffer(length);
		buf.append(value);
		 for(int i=0;i<diff;i++){
			 buf.append(dc);
		 }
		 return buf.toString();
	}

	/**
	 * Replaces only the ASCII digits 0 to 9 with '#' and leaves signs, points, commas, spaces and
	 * parentheses, so the width and shape of the text still show: (1.250, 3.000) becomes (#.###,
	 * #.###).
	 */
	private static final String doHideNumber(String xx, boolean hideNumber){

		if (hideNumber) {

			StringBuffer sb = new StringBuffer(xx);
			int len = xx.length();
			for (int i = 0; i < len; i++) {

				char c = sb.charAt(i);

				switch(c){
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					sb.setCharAt(i, '#');
					break;
				}

			}

			xx = sb.toString();

		}

		return xx;
	}

	/**
	 * Right-aligns val in width columns with leading spaces: pad(5, "ab") gives three spaces then
	 * ab. Null counts as empty, so pad(3, null) gives three spaces but pad(0, null) returns null;
	 * text wider than width is logged and returned uncut.
	 */
	public static final String pad(int width, String val){

		int valLength = 0;
		if (val == null){
			valLength = 0;
		}else{
			valLength = val.length();
		}

		int diff = width - valLength;
		if (diff < 0 ){
			ErrorLog.println("Fmt.column diff=" + diff);
			return val;
		}

		if (diff == 0) return val;
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < diff; i++) {
			buf.append(" ");
		}

		if (val != null){
			buf.append(val);
		}

		return buf.toString();
	}

	public static final String getCoord(Point3d point){
		return getCoord(point, false);
	}

	/**
	 * Prints y before x, each with placeX places, then z with placeZ only when z is above -999.0;
	 * at or below that the text has two terms. Null gives an empty string, and hiding applies to
	 * the whole text.
	 */
	public static final String getCoord(Point3d point, boolean hideNumber){

		if (point == null) return "";

		String ss = "";

		if ( point.z > -999.0 ){
			ss = "(" + Fmt.fmt(point.y, placeX) + ", " + Fmt.fmt(point.x, placeX) + ", " + Fmt.fmt(point.z, placeZ) + ")";
		}else{
			ss = "(" + Fmt.fmt(point.y, placeX) + ", " + Fmt.fmt(point.x, placeX) + ")";
		}

		return doHideNumber(ss, hideNumber);
	}

	/**
	 * Same layout, but useZ picks two or three terms instead of testing z.
	 */
	public static final String getCoord(Point3d point, boolean useZ, boolean hideNumber){

		if (point == null) return "";

		String ss = "";

		if (useZ){
			ss = "(" + Fmt.fmt(point.y, placeX) + ", " + Fmt.fmt(point.x, placeX) + ", " + Fmt.fmt(point.z, placeZ) + ")";
			return doHideNumber(ss, hideNumber);
		}else{
			ss = "(" + Fmt.fmt(point.y, placeX) + ", " + Fmt.fmt(point.x, placeX) + ")";
			return doHideNumber(ss, hideNumber);
		}

	}

	/**
	 * Takes the values directly; the text still reads y, x, then z only when z is above -999.0.
	 */
	public static final String getCoord(double x, double y, double z, boolean hideNumber){

		String ss = "";

		if ( z > -999.0 ){
			ss = "(" + Fmt.fmt(y, placeX) + ", " + Fmt.fmt(x, placeX)  + ", " + Fmt.fmt(z, placeZ) + ")";
		}else{
			ss = "(" + Fmt.fmt(y, placeX) + ", " + Fmt.fmt(x, placeX) + ")";
		}

		return doHideNumber(ss, hideNumber);
	}

	/**
	 * Two terms, y then x, joined by a bare comma with no spaces or parentheses; null gives just
	 * the comma.
	 */
	public static final String getCoordComma2D(Point3d point, boolean hideNumber){

		if (point == null) return ",";

		String ss = Fmt.fmt(point.y, placeX) + "," + Fmt.fmt(point.x, placeX);
		return doHideNumber(ss, hideNumber);
	}

	/**
	 * Cuts toward negative infinity at the given places before formatting: fmtFloor(1.239, 2)
	 * multiplies to 123.9, floors to 123, divides to 1.23 and prints 1.23; fmtFloor(-1.231, 2)
	 * floors -123.1 to -124 and prints -1.24. Places outside 0 to 9 are logged and fall back to
	 * ordinary rounding in fmt.
	 */
	public static String fmtFloor(double dd, int place){

		double coef = 1.0;

		switch(place){
		case 0:
			coef = 1.0;
			break;
		case 1:
			coef = 10.0;
			break;
		case 2:
			coef = 100.0;
			break;
		case 3:
			coef = 1000.0;
			break;
		case 4:
			coef = 10000.0;
			break;
		case 5:
			coef = 100000.0;
			break;
		case 6:
			coef = 1000000.0;
			break;
		case 7:
			coef = 10000000.0;
			break;
		case 8:
			coef = 100000000.0;
			break;
		case 9:
			coef = 1000000000.0;
			break;
		default:
			ErrorLog.println("Fmt::fmtFloor not yet support place=" + place);
			return fmt(dd, place);
		}

		double dd2 = Math.floor(dd * coef) / coef;
		return fmt(dd2, place);
	}

	/**
	 * Mirror of fmtFloor that rounds up: fmtCeil(1.231, 2) ceils 123.1 to 124 and prints 1.24;
	 * fmtCeil(-1.239, 2) ceils -123.9 to -123 and prints -1.23.
	 */
	public static String fmtCeil(double dd, int place){

		double coef = 1.0;

		switch(place){
		case 0:
			coef = 1.0;
			break;
		case 1:
			coef = 10.0;
			break;
		case 2:
			coef = 100.0;
			break;
		case 3:
			coef = 1000.0;
			break;
		case 4:
			coef = 10000.0;
			break;
		case 5:
			coef = 100000.0;
			break;
		case 6:
			coef = 1000000.0;
			break;
		case 7:
			coef = 10000000.0;
			break;
		case 8:
			coef = 100000000.0;
			break;
		case 9:
			coef = 1000000000.0;
			break;
		default:
			ErrorLog.println("Fmt::fmtCeil not yet support place=" + place);
			return fmt(dd, place);
		}

		double dd2 = Math.ceil(dd * coef) / coef;
		return fmt(dd2, place);
	}

	/**Inserts thousands separators into an int.**/
	public static String insertComma(int iValue){

		String sValue = Integer.toString(iValue);

		int len = sValue.length();
		StringBuffer buf = new StringBuffer();

		// remain counts characters not yet appended; after each one a comma is added when the rest
		// is a multiple of 3, splitting groups of three from the right: 1234567 gives 1,234,567.
		int remain = len;
		for (int i = 0; i < len; i++) {

			char c = sValue.charAt(i);
			buf.append(c);

			// Stopping at the last character keeps a trailing comma out, since the rest there is
			// 0.
			if (i == len - 1){
				break;
			}

			remain--;
			// A leading '-' is excluded because it is counted in remain: for -123 the rest after
			// '-' is 3, which would give -,123; -1234 still gives -1,234.
			if (remain%3 == 0 && !(i == 0 && c == '-')){
				buf.append(',');
			}
		}
		return buf.toString();
	}

	/**Inserts thousands separators into a long.**/
	public static String insertComma(long lValue){

		// Same grouping as the int version, applied to the long's text, e.g. -9876543210 gives
		// -9,876,543,210.
		String sValue = Long.toString(lValue);

		int len = sValue.length();
		StringBuffer buf = new StringBuffer();

		int remain = len;
		for (int i = 0; i < len; i++) {

			char c = sValue.charAt(i);
			buf.append(c);

			if (i == len - 1){
				break;
			}

			remain--;
			if (remain%3 == 0 && !(i == 0 && c == '-')){
				buf.append(',');
			}
		}
		return buf.toString();
	}

}
