/*
 * Writes pieces of GeoJSON text to a PrintStream, one tab-indented line at a time, and leaves the
 * surrounding object structure to the caller. Each geometry writer emits a "type" member ending in
 * a comma and then a "coordinates" member with no trailing comma. The caller therefore opens the
 * geometry object with writeBraceLeft before the call and closes it with writeBraceRight after.
 * Coordinates pass through Fmt.fmt with 3 digits, or 15 when high precision is requested, and Z is
 * appended only when asked for. removeSpecialChar prepares free text for use inside a quoted
 * value.
 */
package jp.co.welratro.file.geojson;

import java.io.PrintStream;

import javax.vecmath.Point3d;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

public class GeojsonWriteUtil
{
	/**
	 * Key and value are written between double quotes exactly as given, with no escaping, so text
	 * that may hold quotes should first go through removeSpecialChar. bEndColon adds a trailing
	 * comma so that another member can follow.
	 */
	public static void writeKeyAndValue(int iTabCount, String sKey, String sValue, boolean bEndColon, PrintStream fos)
	{
		int ii;
		for (ii=0; ii<iTabCount; ii++) fos.print('\t');
		fos.print("\"" + sKey + "\": " + "\"" + sValue + "\"");
		if (bEndColon) fos.print(',');
		fos.println();
	}
	
	public static void writeBraceLeft(int iTabCount, PrintStream fos)
	{
		int ii;
		for (ii=0; ii<iTabCount; ii++) fos.print('\t');
		fos.print("{");
		fos.println();
	}
	
	public static void writeBraceRight(int iTabCount, PrintStream fos)
	{
		int ii;
		for (ii=0; ii<iTabCount; ii++) fos.print('\t');
		fos.print("}");
		fos.println();
	}
	
	public static void writeString(int iTabCount, String sValue, PrintStream fos)
	{
		int ii;
		for (ii=0; ii<iTabCount; ii++) fos.print('\t');
		fos.print(sValue);
		fos.println();
	}
	
	/**
	 * dZ is ignored unless bWriteZ is set, so a call with bWriteZ false prints only the two
	 * formatted values X and Y inside the brackets.
	 */
	public static void writePoint(int iTabCount, double dX, double dY, double dZ, boolean bWriteZ, boolean bHighPrecision, PrintStream fos)
	{
		writeKeyAndValue(iTabCount, "type", "Point", true, fos);
		int ii;
		for (ii=0; ii<iTabCount; ii++) fos.print('\t');
		fos.print("\"coordinates\": ");
		int iPrecision = 3;
		if (bHighPrecision) iPrecision = 15;
		String sWrite = "";
		sWrite += "[";
		sWrite += Fmt.fmt(dX, iPrecision);
		sWrite += ",";
		sWrite += Fmt.fmt(dY, iPrecision);
		if (bWriteZ) {
			sWrite += ",";
			sWrite += Fmt.fmt(dZ, iPrecision);
		}
		sWrite += "]";
		fos.print(sWrite);
		fos.println();
	}
	
	public static void writeMultiPoint(int iTabCount, Point3d[] point3dAll, boolean bWriteZ, boolean bHighPrecision, PrintStream fos)
	{
		// A null or empty array is logged and nothing at all is written, which leaves the caller's
		// object without type and coordinates.
		if (point3dAll == null || point3dAll.length == 0) {
			ErrorLog.println("GeojsonWriteUtil::writeMultiPoint point3d is null");
			return;
		}
		writeKeyAndValue(iTabCount, "type", "MultiPoint", true, fos);
		int ii;
		for (ii=0; ii<iTabCount; ii++) fos.print('\t');
		fos.print("\"coordinates\": ");
		fos.print("[");
		int iPrecision = 3;
		if (bHighPrecision) iPrecision = 15;
		for (ii=0; ii<point3dAll.length; ii++) {
			double dx = point3dAll[ii].x;
			double dy = point3dAll[ii].y;
			double dz = point3dAll[ii].z;
			String sWrite = "";
			sWrite += "[";
			sWrite += Fmt.fmt(dx, iPrecision);
			sWrite += ",";
			sWrite += Fmt.fmt(dy, iPrecision);
			if (bWriteZ) {
				sWrite += ",";
				sWrite += Fmt.fmt(dz, iPrecision);
			}
			sWrite += "]";
			fos.print(sWrite);
			// Commas go between positions only, never after the last one.
			if (ii < point3dAll.length-1) fos.print(',');
		}
		fos.print("]");
		fos.println();
	}
	
	/**
	 * Only the first iArraySize entries are read, so every array used must hold at least that
	 * many. dZ is indexed only when bWriteZ is true, so it may be null otherwise. Values inside a
	 * position are separated by ", " here rather than the "," used for points.
	 */
	public static void writeLineString(int iTabCount, int iArraySize, double dX[], double dY[], double dZ[], boolean bWriteZ, boolean bHighPrecision, PrintStream fos)
	{
		writeKeyAndValue(iTabCount, "type", "LineString", true, fos);
		int ii;
		for (ii=0; ii<iTabCount; ii++) fos.print('\t');
		fos.print("\"coordinates\": ");
		fos.print("[");
		int iPrecision = 3;
		if (bHighPrecision) iPrecision = 15;
		for (ii=0; ii<iArraySize; ii++) {
			double dx = dX[ii];
			double dy = dY[ii];
			String sWrite = "";
			sWrite += "[";
			sWrite += Fmt.fmt(dx, iPrecision);
			sWrite += ", ";
			sWrite += Fmt.fmt(dy, iPrecision);
			if (bWriteZ) {
				sWrite += ", ";
				sWrite += Fmt.fmt(dZ[ii], iPrecision);
			}
			sWrite += "]";
			fos.print(sWrite);
			if (ii < iArraySize-1) fos.print(',');
		}
		fos.print("]");
		fos.println();
	}
	
	public static void writePolygon(int iTabCount, PolygonOutside polygon0, boolean bWriteZ, boolean bHighPrecision, PrintStream fos)
	{
		// Each Polyline3d becomes one ring, in array order, with its points written as stored; no
		// closing point is added, so a ring is closed only if the polyline already repeats its
		// first point.
		Polyline3d[] polyline3dAll = polygon0.getPolyline3dAllWithoutRotate();
		if (polyline3dAll == null || polyline3dAll.length == 0) {
			ErrorLog. println("GeojsonWriteUtil::writePolygonOutside null polyline3d");
			return;
		}
		writeKeyAndValue(iTabCount, "type", "Polygon", true, fos);
		int ii;
		for (ii=0; ii<iTabCount; ii++) fos.print('\t');
		fos.print("\"coordinates\": ");
		fos.print("[");
		int iPrecision = 3;
		if (bHighPrecision) iPrecision = 15;
		// Builds [[ring1],[ring2],...]; commas separate points within a ring and rings within the
		// polygon, with none after the last of either.
		for (ii=0; ii<polyline3dAll.length; ii++) {
			fos.print("[");
			int iSize = polyline3dAll[ii].size();
			double[] dx = polyline3dAll[ii].getX();
			double[] dy = polyline3dAll[ii].getY();
			double[] dz = polyline3dAll[ii].getZ();
			int jj;
			for (jj=0; jj<iSize; jj++) {
				String sWrite = "";
				sWrite += "[";
				sWrite += Fmt.fmt(dx[jj], iPrecision);
				sWrite += ", ";
				sWrite += Fmt.fmt(dy[jj], iPrecision);
				if (bWriteZ) {
					sWrite += ", ";
					sWrite += Fmt.fmt(dz[jj], iPrecision);
				}
				sWrite += "]";
				fos.print(sWrite);
				if (jj < iSize-1) fos.print(',');
			}
			fos.print("]");
			if (ii < polyline3dAll.length-1) fos.print(',');
		}
		fos.print("]");
		fos.println();
	}
	
	/**
	 * Backslash-escapes double quotes and drops commas, colons and square brackets, so a:"b"
	 * becomes a\"b\" and [1,2] becomes 12. Null or empty input, or input made only of dropped
	 * characters such as ",:", returns null rather than an empty string.
	 */
	public static String removeSpecialChar(String sbase)
	{
		if (sbase == null) return null;
		int ilen = sbase.length();
		if (ilen <= 0) return null;
		StringBuffer sb = new StringBuffer(ilen);
		int ii;
		for (ii=0; ii<ilen; ii++) {
			char ss = sbase.charAt(ii);
			switch (ss) {
			case '\"':
				sb.append('\\');
				sb.append(ss);
				break;
			case ',':
			case ':':
			case '[':
			case ']':
				break;
			default:
				sb.append(ss);
				break;
			}
		}
		String ret = sb.toString();
		if (ret == null) {
			ErrorLog.println("GeojsonWriteUtil::removeSpecialChar string1 is null");
			return null;
		} else if (ret.length() == 0) {
			ErrorLog.println("GeojsonWriteUtil::removeSpecialChar string1 length is zero");
			return null;
		} else {
			return ret;
		}
	}
}
