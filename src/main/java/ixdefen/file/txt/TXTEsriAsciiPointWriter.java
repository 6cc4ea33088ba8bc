/*
 * Writes an elevation grid to a text file in ESRI ASCII raster layout: the header lines NCOLS,
 * NROWS, the lower-left X and Y, CELLSIZE and NODATA_VALUE, then one line of values per grid row.
 * There are two parallel chains of calls, each going from a method ending in 0 to one ending in 1
 * to one ending in 2. The ...0 method builds a grid from points with the same pitch in both
 * directions, the ...1 method opens and closes the file, and the ...2 method writes the text and
 * counts the cells that hold an elevation. The Bl chain uses fixed precision, while the Xy chain
 * takes decimal places from the caller.
 */
package ixdefen.file.txt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLUtil;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/** <b>TXT出力（ESRI ASCII Rasterファイル形式）</b><br>
 */
public class TXTEsriAsciiPointWriter {

	/**
	 * Digits after the decimal point for corner, center and cell size values in the Bl output;
	 * elevations there use the 3 digits of the next field.
	 */
	private static final int DECIMAL_PLACE_DEGREE_12 	= 12;
	private static final int DECIMAL_PLACE_ELEVATION_3 	= 3;
	private static final char SPACE						= ' ';

	/**
	 * Builds a grid from the points with fileMeshDegree as both pitches, then writes it. Returns
	 * false when no grid can be built.
	 */
	public boolean processSaveBl0(double fileMeshDegree, Point3d[] outputPoint, 
		boolean isCorner, File saveFile, Reportable reportable) {

		// 標高値範囲を求める
		new Rect2d().expand(outputPoint);

		// A null grid means the points could not be gridded, so nothing is written and the file is
		// left untouched.
		RectGridBL rectGridBl = RectGridBLUtil.createRectGridBl(
			outputPoint, fileMeshDegree, fileMeshDegree);

		if (rectGridBl == null) {
			ErrorLog.println("TXTEsriAsciiPointWriter::processSaveBl0 rectGridBl is null");
			return false;
		}

		return processSaveBl1(rectGridBl, isCorner, saveFile, reportable);
	}

	/**
	 * Creates or overwrites saveFile. False is returned when the file cannot be opened or written,
	 * and reportable may be null.
	 */
	public boolean processSaveBl1(RectGridBL rectGridBl, 
		boolean isCorner, File saveFile, Reportable reportable) {

		// Declared outside the try so that the finally block can close the stream on every path,
		// including the early return after a write error.
		PrintStream pw = null;

		try {
			FileOutputStream fos = new FileOutputStream(saveFile);
			pw = new PrintStream(fos);

			int meisaiCount = processSaveBl2(isCorner, rectGridBl, pw, reportable);

			// PrintStream does not throw IOExceptions, so checkError is the only way to find out
			// whether the content reached the file.
			if (pw.checkError()) {
				if (reportable != null) {
					reportable.report(4, "ファイル" + saveFile.getAbsolutePath() + "に書き込むことができません");
				}
				return false;
			}

			if (reportable != null) {
				reportable.reportSave(saveFile, "標高値が有効な点数=" + Fmt.insertComma(meisaiCount));
			}

		} catch (FileNotFoundException exception0) {
			if (reportable != null) {
				reportable.report(4, "ファイル" + saveFile.getAbsolutePath() + "を開くことができません");
			}
			return false;

		} finally {
			if (pw != null) {
				pw.close();
			}
		}

		return true;
	}


	private int processSaveBl2(boolean isCorner, RectGridBL rectGridBl, 
		PrintStream pw, Reportable reportable) {

		// Columns follow the L count and rows follow the B count.
		int numberX = rectGridBl.getNumberL();
		int numberY = rectGridBl.getNumberB();
		double pitchX = rectGridBl.getPitchB();
		Rect3d rect3d = rectGridBl.getRect3d();

		pw.println("NCOLS " + numberX);
		pw.println("NROWS " + numberY);

		// Half a cell, used to move from a cell center to its corner; for example, with a pitch of
		// 0.001 and minX 139.5 the corner becomes 139.4995.
		double hensa = pitchX / 2.0;

		if (isCorner) {
			// 基準点が、矩形左下の角を基準とする場合
			pw.println("XLLCORNER " + Fmt.fmt(rect3d.minX - hensa, DECIMAL_PLACE_DEGREE_12));
		} else {
			pw.println("XLLCENTER " + Fmt.fmt(rect3d.minX, DECIMAL_PLACE_DEGREE_12));
		}

		if (isCorner) {
			// 基準点が、矩形左下の角を基準とする場合
			pw.println("YLLCORNER  " + Fmt.fmt(rect3d.minY - hensa, DECIMAL_PLACE_DEGREE_12));
		} else {
			pw.println("YLLCENTER " + Fmt.fmt(rect3d.minY, DECIMAL_PLACE_DEGREE_12));
		}

		pw.println("CELLSIZE " + Fmt.fmt(pitchX, DECIMAL_PLACE_DEGREE_12));

		// The Bl output writes missing cells as the fixed text -9999, whatever the elevation
		// precision.
		String dataString = "-9999";
		pw.println("NODATA_VALUE -9999");

		// 標高値が有効な点数
		int meisaiCount = 0;

		// 上から下に出力する.
		for (int iY = numberY - 1 ; iY >= 0; iY--) {

		    for (int iX = 0; iX < numberX ; iX++) {
		    	// This grid takes the row index first, the reverse of the XY grid's getAltitude.
		    	double altitude = rectGridBl.getAltitude(iY, iX);
				// Any elevation of -999 or below, including -999 itself, counts as missing and is
				// written as the nodata text instead of being counted.
				if (altitude > -999) {
					dataString = Fmt.fmt(altitude, DECIMAL_PLACE_ELEVATION_3);
					meisaiCount++;
				} else {
					dataString = "-9999";
				}
				pw.print(dataString);
				// Values are separated by single spaces, and the last column ends the line, so no
				// line has a trailing space.
				if (iX == (numberX - 1)) {
					pw.println();
				} else {
					pw.print(SPACE);
				}
		    }
		}

		return meisaiCount;
	}


	/** txtファイルに出力する。
	 *
	 *  @param isCorner	地図の座標がコーナーか中央かの別
	 *  @param saveFile txtファイル
	 */
	public boolean processSaveXy0(double fileMeshDegree, Point3d[] outputPoint, 
		boolean isCorner, int decimalPlaceCoord, int decimalPlaceValue,
		File saveFile, Reportable reportable) {

		// 標高値範囲を求める。
		new Rect2d().expand(outputPoint);

		RectGridXY rectGridXy = RectGridXYUtil.createRectGridXy(
			outputPoint, fileMeshDegree, fileMeshDegree);

		if (rectGridXy == null) {
			ErrorLog.println("TXTEsriAsciiPointWriter::processSaveXy0 rectGridXy is null");
			return false;

		}

		return processSaveXy1(rectGridXy, 
			isCorner, decimalPlaceCoord, decimalPlaceValue,
			saveFile, reportable);
	}

	/**
	 * Writes through processSaveXy2 and reports the count of valid points; false is returned only
	 * when saveFile cannot be opened.
	 */
	public boolean processSaveXy1(RectGridXY rectGridXy, 
		boolean isCorner, int decimalPlaceCoord, int decimalPlaceValue,
		File saveFile, Reportable reportable) {

		PrintStream pw = null;
		try {
			FileOutputStream fos = new FileOutputStream(saveFile);
			pw = new PrintStream(fos);

			int meisaiCount = processSaveXy2(isCorner, rectGridXy, 
				decimalPlaceCoord, decimalPlaceValue, pw, reportable);

			if (reportable != null) {
				reportable.reportSave(saveFile, "標高値が有効な点数=" + Fmt.insertComma(meisaiCount));
			}

		} catch (FileNotFoundException exception0) {
			if (reportable != null) {
				reportable.report(4, "ファイル" + saveFile.getAbsolutePath() + "を開くことができません");
			}
			return false;

		} finally {
			if (pw != null) {
				pw.close();
			}
		}

		return true;
	}


	private int processSaveXy2(boolean isCorner, RectGridXY rectGridXy, 
		int decimalPlaceCoord, int decimalPlaceValue,
		PrintStream pw, Reportable reportable) {

		int numberX 		= rectGridXy.getNumberX();
		int numberY 		= rectGridXy.getNumberY();
		double pitchX 		= rectGridXy.getPitchX();
		Rect2d rect2d 		= rectGridXy.getRect2d();

		pw.println("NCOLS " + numberX);
		pw.println("NROWS " + numberY);

		double hensa = pitchX / 2.0;

		if (isCorner) {
			// 基準点が、矩形左下の角を基準とする場合
			pw.println("XLLCORNER " + Fmt.fmt(rect2d.minX - hensa, decimalPlaceCoord));
		} else {
			pw.println("XLLCENTER " + Fmt.fmt(rect2d.minX, decimalPlaceCoord));
		}

		if (isCorner) {
			// 基準点が、矩形左下の角を基準とする場合
			pw.println("YLLCORNER  " + Fmt.fmt(rect2d.minY - hensa, decimalPlaceCoord));
		} else {
			pw.println("YLLCENTER " + Fmt.fmt(rect2d.minY, decimalPlaceCoord));
		}

		pw.println("CELLSIZE " + Fmt.fmt(pitchX, decimalPlaceCoord));

		// The formatted nodata string is used both in the header and in empty cells, so the two
		// always match at decimalPlaceValue.
		double NODATA_VALUE = -9999;
		String nodata = Fmt.fmt(NODATA_VALUE, decimalPlaceValue);
		pw.println("NODATA_VALUE " + nodata);

		// 標高値が有効な点数
		int meisaiCount = 0;

		// 上から下に出力する.
		for (int iY = numberY - 1 ; iY >= 0; iY--) {

		    for (int iX = 0; iX < numberX ; iX++) {
		    	// This grid takes (iX, iY), column first.
		    	double altitude = rectGridXy.getAltitude(iX, iY);
				if (altitude > -999) {
					pw.print(Fmt.fmt(altitude, decimalPlaceValue));
					meisaiCount++;
				} else {
					pw.print(nodata);
				}
				if (iX == (numberX - 1)) {
					pw.println();
				} else {
					pw.print(SPACE);
				}
		    }
		}

		return meisaiCount;
	}

}
