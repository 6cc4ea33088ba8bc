/*
 * Static helpers that build, recolor, filter, merge, reorder and report on arrays of LASPoint. The
 * point's x, y, z and its colorR/G/B fields are read and written directly throughout. The
 * conversion methods make LASPoint[] from other point types, paint points from orthophoto pixels,
 * heights or an encoded source string, or turn LASPoint attributes (RGB, intensity,
 * classification, return number, array order) into colored Point3c[] for display. Three TIN
 * builders share one call order: bounding rectangle, TINCreator, addPoint for every point,
 * point-count check, setUp, optional progress Monitor, createTIN into a TriPointTile, endAdd, and
 * finally createNetWork. Most methods log a message and return null, false or -1 on null or empty
 * input rather than throwing.
 */
package ixdefen.file.las;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import jp.co.welratro.util.AltitudeTints;

import ixdefen.check.PointChecker;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/************************************
 * LASPoint[] を処理するクラス。
 * ************************************/
public class LASPointUtil{


	/**********************************************
	 * Point3c[] から LASPoint[] を作成する。
	 ************************************/
	public static LASPoint[] createLasPoint(Point3c[] point3c, int lasSourceId){

		// A null input gives null; an empty array gives an empty result. Each Point3c color
		// component is multiplied by 256 to fill the 16-bit LAS color range, so a component of 255
		// becomes 65280 and 0 stays 0.
		if (point3c == null) return null;

		LASPoint[] ret = new LASPoint[point3c.length];
		for(int ii = 0; ii < point3c.length; ii++){
			ret[ii] = new LASPoint(point3c[ii].x, point3c[ii].y, point3c[ii].z, lasSourceId);
			ret[ii].colorR = point3c[ii].getR() * 256;
			ret[ii].colorG = point3c[ii].getG() * 256;
			ret[ii].colorB = point3c[ii].getB() * 256;
		}
		return ret;
	}

	/**********************************************
	 * Point3d[] から LASPoint[] を作成する。
	 ************************************/
	public static LASPoint[] createLasPoint(Point3d[] point3d, int lasSourceId){

		// Only x, y and z are copied; the color fields keep whatever the LASPoint constructor
		// sets, and every point gets the same lasSourceId.
		if (point3d == null) return null;

		LASPoint[] ret = new LASPoint[point3d.length];
		for(int ii = 0; ii < point3d.length; ii++){
			ret[ii] = new LASPoint(point3d[ii].x, point3d[ii].y, point3d[ii].z, lasSourceId);
		}
		return ret;
	}

	/**********************************************
	 * Point3s[] から LASPoint[] を作成する。
	 ************************************/
	public static LASPoint[] createLasPoint(Point3s[] point3s, int lasSourceId){

		// Same as the Point3d version: coordinates only, one shared source id, null in gives null
		// out.
		if (point3s == null) return null;

		LASPoint[] ret = new LASPoint[point3s.length];
		for(int ii = 0; ii < point3s.length; ii++){
			ret[ii] = new LASPoint(point3s[ii].x, point3s[ii].y, point3s[ii].z, lasSourceId);
		}
		return ret;
	}


	/**********************************************************
	 * LASPoint[] を作る。
	 * Point3s の source から特殊なデータを取得して色にする。
	 ***************************************/
	public static LASPoint[] createLasPointSpecial_0_1_9999(Point3s[] point3s, int lasSourceId){

		// Each point's source object is cast to String, so it must be a String or null; any other
		// type makes the cast throw ClassCastException. The string is split on commas, spaces and
		// tabs, and the fifth field picks the color.
		if (point3s == null) return null;

		LASPoint[] ret = new LASPoint[point3s.length];
		for(int ii = 0; ii < point3s.length; ii++){

			// Gray is the fallback for a null or empty source, fewer than five fields, or a fifth
			// field that matches none of the three codes below.
			Color color = Color.GRAY;

			Object source = point3s[ii].getSource();
			String string = (String)source;
			if (string != null){
				if (string.length() > 0){
					String[] string2 = StringUtil.parseAnyToString(string, ", \t");
					if (string2 != null){
						if (string2.length > 4){
							if (string2[4] != null){
								String field5 = string2[4];
								// Only the exact text "0", "1" or "-9999" is matched, so "0.0" or
								// "01" falls to the else branch, is logged, and stays gray.
								if (field5.compareTo("0") == 0){
									color = Color.MAGENTA;
								}else if (field5.compareTo("1") == 0){
									color = Color.YELLOW;
								}else if (field5.compareTo("-9999") == 0){
									color = Color.BLUE;
								}else{
                                    Chk.wrt("LASPointUtil::createLasPointSpecial string2="
                                            + "[" + field5 + "]");
								}
							}
						}
					}
				}
			}

			// The color goes through setRGB with a packed java.awt ARGB int, unlike the
			// createLasPoint(Point3c[]) path, which writes the color fields directly.
			ret[ii] = new LASPoint(point3s[ii].x, point3s[ii].y, point3s[ii].z, lasSourceId);
			ret[ii].setRGB(color.getRGB());
		}
		return ret;
	}

	/**********************************************
	 * LASPoint[] から 10点中8点に削減したLASPoint[]を作成する。
	 ************************************/
	public static LASPoint[] reduceForLicense(LASPoint[] lasPoint, boolean isLicensed){

		// Null or empty input gives null, not an empty array. A licensed caller gets the very same
		// array back, not a copy.
		if (lasPoint == null || lasPoint.length == 0) return null;
		if (isLicensed) return lasPoint;

		ArrayList<LASPoint> ret = new ArrayList<LASPoint>(lasPoint.length);
		for(int ii = 0; ii < lasPoint.length; ii++){
			// Indices whose last digit is 0 to 7 are kept and those ending in 8 or 9 are dropped.
			// For example, 25 points keep indices 0-7, 10-17 and 20-24, which is 21 points in
			// their original order.
			switch (ii % 10){
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				ret.add(lasPoint[ii]);
			}
		}

		// toArray gives Object[], so the elements are copied into a LASPoint[] of the same length.
		Object[] ret2 = ret.toArray();
		LASPoint[] ret3 = new LASPoint[ret2.length];
		System.arraycopy(ret2, 0, ret3, 0, ret2.length);
		return ret3;
	}


	/************************************
	 * point3d に色をつける。
	 * ****************************************/
	public static LASPoint[] setOrthoColor(Point3d[] inPoint3d, int lasSourceId, File[] tifFile, MeasurableAction action, Reportable reportable){

		// inPoint3d must not be null; its length is read without a check. The new points start
		// with default colors and are then painted by the LASPoint[] overload.
		LASPoint[] lasPoint0 = new LASPoint[inPoint3d.length];
		for(int ii = 0; ii < inPoint3d.length; ii++){
			lasPoint0[ii] = new LASPoint(inPoint3d[ii].x, inPoint3d[ii].y, inPoint3d[ii].z, lasSourceId);
		}
		return setOrthoColor(lasPoint0, tifFile, action, reportable);
	}

	/************************************
	 * point3d に色をつける。
	 * ****************************************/
	public static LASPoint[] setOrthoColor(LASPoint[] lasPoint, File[] tifFile, MeasurableAction action, Reportable reportable){

		// The points are recolored in place and the same array is returned. Points that no image
		// covers keep their earlier color.
		long count = 0;
		// Progress is reported per image file: measureCountAll is the file count and
		// measureCountCurrent is the zero-based index of the file being processed.
		if (action != null) action.measureCountAll = tifFile.length;

		for(int ii = 0; ii < tifFile.length; ii++){
			if (action != null){
				action.measureCountCurrent = ii;
				action.measureString1 = (ii + 1) + " / " + tifFile.length + " " + tifFile[ii].getName();
			}

			// The georeference comes from the world file that belongs to the TIFF. A file with no
			// readable georeference or image is logged and skipped, and the remaining files are
			// still processed.
			TFWData tfwData = TFWDataUtil.createTfwDataFromTif(tifFile[ii], reportable);
			if (tfwData == null){
                ErrorLog.println("LASPointUtil::setOrthoColor cannot read ortho file for " + tifFile[ii].getAbsolutePath());
				continue;
			}

			BufferedImage image = ImageUtil.readImageFile(tifFile[ii], reportable);
			if (image == null){
                ErrorLog.println("LASPointUtil::setOrthoColor cannot read read image file "
                        + tifFile[ii].getAbsolutePath());
				continue;
			}

			int width  = image.getWidth();
			int height = image.getHeight();

			// The world rectangle is the ground area covered by width × height pixels under this
			// georeference.
			Rect2d rect2d = tfwData.getWorldRectangle(width, height);

			// Every point is tested against every image. Where images overlap, the image later in
			// tifFile overwrites the color set by an earlier one.
			for(int jj = 0; jj < lasPoint.length; jj++){

                if (!rect2d.isInsideOn(lasPoint[jj].x, lasPoint[jj].y)){
					continue;
				}

				// The point is placed in the image by its relative position in the rectangle. For
				// example, with minX 0, maxX 100 and width 1000, x = 25 gives xRatio 0.25 and px
				// 250.
				double xRatio = (lasPoint[jj].x - rect2d.minX) / (rect2d.maxX - rect2d.minX);
				double yRatio = (lasPoint[jj].y - rect2d.minY) / (rect2d.maxY - rect2d.minY);

				int px = (int)(width  * (xRatio));
				// The Y ratio is flipped because image rows run downward while world Y runs
				// upward: a point at maxY gets yRatio 1.0 and falls in row 0.
				int py = (int)(height * (1.0 - yRatio));

				// isInsideOn includes the edges, so a point exactly at maxX gives px == width, and
				// a point exactly at minY gives py == height. Both are outside the pixel grid and
				// are skipped here.
				if (px < 0 || px >= width){
					continue;
				}
				if (py < 0 || py >= height){
					continue;
				}

				int rgb = image.getRGB(px, py);
				lasPoint[jj].setRGB(rgb);
				// The count is summed over all images, so a point colored by two overlapping
				// images counts twice, and the logged ratio can go above 1.
				count++;
			}

			// flush releases the image's cached pixel resources before the next file is loaded.
			image.flush();
		}

		double percent = (double)count / (double)lasPoint.length;

        Chk.wrt("LASPointUtil::setOrthoColor count=" + count + " ratio=" + percent);
		return lasPoint;
	}


	/************************************
	 * 高さに応じた色をつける。
	 * ****************************************/
	public static LASPoint[] setHueColor(Point3d[] inPoint3d, int lasSourceId, double minZ, double maxZ, int hueSteps, MeasurableAction action, Reportable reportable){

		// The tint ramp spans minZ to maxZ in hueSteps steps. Each point's color comes from its
		// own z through AltitudeTints, and the result is built fresh from inPoint3d.
		AltitudeTints altitudeTints = new AltitudeTints(minZ, maxZ, hueSteps);
		LASPoint[] lasPoint0 = new LASPoint[inPoint3d.length];

		for(int ii = 0; ii < inPoint3d.length; ii++){
			lasPoint0[ii] = new LASPoint(inPoint3d[ii].x, inPoint3d[ii].y, inPoint3d[ii].z, lasSourceId);
			double z = inPoint3d[ii].z;
			Color color = altitudeTints.getColor(z);
			lasPoint0[ii].setRGB(color.getRGB());
		}
		return lasPoint0;
	}


	/**********************************************************
	 * LASPoint[] が RGB を持っているか判断する。
	 * 先頭の点のRGB値に　-1 が含まれていたら false。
	 ****************************************************/
	public static boolean hasRgb(LASPoint[] lasPoint){

		// A null or empty array counts as having no RGB.
		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::hasRgb null lasPoint");
			return false;
		}

		// Only the first point is inspected. The array is taken to have no RGB as soon as any
		// component of that point equals LAS_COLOR_UNDEFINED.
		if (lasPoint[0].colorR == LASPoint.LAS_COLOR_UNDEFINED) return false;
		if (lasPoint[0].colorG == LASPoint.LAS_COLOR_UNDEFINED) return false;
		if (lasPoint[0].colorB == LASPoint.LAS_COLOR_UNDEFINED) return false;

		return true;
	}


	/**********************************************************
	 * LASPoint[] が 輝度を持っているか判断する。
	 * 全点の輝度が同じなら false。
	 ****************************************************/
	public static boolean hasIntensity(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::hasIntensity null lasPoint");
			return false;
		}

		// A single point gives false, because there is nothing to compare it against.
		if (lasPoint.length == 1){
            Chk.wrt("LASPointUtil::hasIntensity lasPoint is only one");
			return false;
		}

		// The scan stops at the first intensity that differs from the first point's, so the answer
		// is true exactly when the intensities are not all equal.
		int intensity0 = lasPoint[0].getIntensity();
		for(int ii = 1; ii < lasPoint.length; ii++){
			int intensity1 = lasPoint[ii].getIntensity();
			if (intensity1 != intensity0){
                Chk.wrt("LASPointUtil::hasIntensity intensity0 = " + intensity0);
                Chk.wrt("LASPointUtil::hasIntensity intensity1 = " + intensity1);
				return true;
			}
		}
        Chk.wrt("LASPointUtil::hasIntensity intensity0 = " + intensity0);
		return false;
	}

	/**********************************************************
	 * 輝度を モノクロ色にする。
	 *************************************************/
	public static Point3c[] createPoint3cIntensityGray(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::createPoint3cIntensityGray null lasPoint");
			return null;
		}

		Point3c[] ret = new Point3c[lasPoint.length];
		for(int ii = 0; ii < lasPoint.length; ii++){

			// The intensity is scaled to 0-255 in integer arithmetic and clamped. For example,
			// 32768 × 256 / 65535 = 128. A full-scale 65535 gives 256, which the clamp brings down
			// to 255.
			int zsc = lasPoint[ii].getIntensity() * 256 / 65535;
			if (zsc < 0) zsc = 0; else if (zsc > 255) zsc = 255;

			ret[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, zsc, zsc, zsc);
		}
		return ret;
	}

	/**********************************************************
	 * 輝度を ３Ｄ色にする。
	 *************************************************/
	public static Point3c[] createPoint3cIntensityHue1(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::createPoint3cIntensityHue1 null lasPoint");
			return null;
		}

		// The intensity is used directly as the "height" on a 0-65535 tint ramp with a step
		// argument of 1.
		AltitudeTints altitudeTints = new AltitudeTints(0, 65535, 1);

		Point3c[] ret = new Point3c[lasPoint.length];
		for(int ii = 0; ii < lasPoint.length; ii++){
			int z = lasPoint[ii].getIntensity();
			Color color = altitudeTints.getColor(z);
			ret[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, color.getRed(), color.getGreen(), color.getBlue());
		}
		return ret;
	}

	/**********************************************************
	 * 輝度を Hue値　にする。
	 *************************************************/
	public static Point3c[] createPoint3cIntensityHue2(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::createPoint3cIntensityHue2 null lasPoint");
			return null;
		}

		AltitudeTints altitudeTints = new AltitudeTints(0, 65535, 1);

		Point3c[] ret = new Point3c[lasPoint.length];
		for(int ii = 0; ii < lasPoint.length; ii++){

			// The intensity is normalized to 0-1 and passed through 1 − (1 − s)², which spreads
			// out low intensities and compresses high ones. For example, 16384 gives s ≈ 0.25, wk
			// ≈ 0.5625, and z ≈ 28672 instead of 16384 on the 0-65535 ramp.
			double ss = (double)lasPoint[ii].getIntensity() / 65535.0;

			double wk  = 1.0 - ss;
			   wk *= wk;

			int z = (int)(65535 * (1.0 - wk));
			Color color = altitudeTints.getColor(z);
			ret[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, color.getRed(), color.getGreen(), color.getBlue());
		}
		return ret;
	}

	/**********************************************************
	 * 輝度の個数表示
	 *************************************************/
	public static void reportIntensity(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::reportIntensityfinal null lasPoint");
			return;
		}

		// The histogram has 246 bins, and the bin is intensity divided by 246. For example,
		// intensity 1000 goes to bin 4. Every intensity of 60270 or more lands in the last bin,
		// 245.
		int[] counter = new int[246];

		for(int ii = 0; ii < lasPoint.length; ii++){
			int zsc = lasPoint[ii].getIntensity() / counter.length;
			// Negative values go to bin 0 and overflowing values go to the last bin, so every
			// point is counted exactly once.
			if (zsc < 0) zsc = 0; else if (zsc >= counter.length) zsc = counter.length - 1;
			counter[zsc]++;
		}

		for(int ii = 0; ii < counter.length; ii++){
            Chk.wrt("LASPointUtil::reportIntensity counter[" + ii + "] = " + counter[ii]);
		}
	}

	/**********************************************************
	 * rgb値が 0 ~ 255 か判定する。
	 *************************************************/
	public static boolean isRgbFrom0To255(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::isRgbFrom0To255 null lasPoint");
			return false;
		}

		// The check returns false at the first point with any color component outside 0-255,
		// including the negative "undefined" marker value.
		for(int ii = 0; ii < lasPoint.length; ii++){

			if (lasPoint[ii].colorR < 0 || 255 < lasPoint[ii].colorR) return false;
			if (lasPoint[ii].colorG < 0 || 255 < lasPoint[ii].colorG) return false;
			if (lasPoint[ii].colorB < 0 || 255 < lasPoint[ii].colorB) return false;
		}
		return true;
	}

	/**********************************************************
	 * rgb値が 0 ~ 255 か判定する。
	 *************************************************/
	public static boolean isRgbFrom0To255(Point3d[] inPoint3d){

		if (inPoint3d == null || inPoint3d.length == 0){
            ErrorLog.println("LASPointUtil::isRgbFrom0To255 null point3d");
			return false;
		}

		// Elements that are not LASPoint are skipped. The result is true only if at least one
		// LASPoint is present and all LASPoints have components in 0-255; an array with no
		// LASPoint gives false.
		boolean isLasPoint = false;

		for(int ii = 0; ii < inPoint3d.length; ii++){

			if (inPoint3d[ii] instanceof LASPoint){
				LASPoint lasPoint = (LASPoint)inPoint3d[ii];

				if (lasPoint.colorR < 0 || 255 < lasPoint.colorR) return false;
				if (lasPoint.colorG < 0 || 255 < lasPoint.colorG) return false;
				if (lasPoint.colorB < 0 || 255 < lasPoint.colorB) return false;

				isLasPoint = true;
			}
		}
		if (isLasPoint) return true;
		return false;
	}

	/**********************************************************
	 * rgb値の最大値を求める。
	 *************************************************/
	public static int getRgbMaxValue(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::getRgbMaxValue null lasPoint");
			return -1;
		}

		// The starting value -1 is also the result for null or empty input, and for arrays whose
		// components are all negative.
		int ret = -1;

		for(int ii = 0; ii < lasPoint.length; ii++){

			if (lasPoint[ii].colorR > ret) ret = lasPoint[ii].colorR;
			if (lasPoint[ii].colorG > ret) ret = lasPoint[ii].colorG;
			if (lasPoint[ii].colorB > ret) ret = lasPoint[ii].colorB;
		}
		return ret;
	}


	/**********************************************************
	 * LASPointを Point3d に変更する。
	 *************************************************/
	public static Point3d[] createPoint3d(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::createPoint3d null lasPoint");
			return null;
		}

		// Only coordinates are copied; color, intensity and other LAS attributes are dropped.
		Point3d[] ret = new Point3d[lasPoint.length];
		for(int ii = 0; ii < lasPoint.length; ii++){
			ret[ii] = new Point3d(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z);
		}
		return ret;
	}


	/**********************************************************
	 * LASPointのRGB値を Point3cのRGB値にする。
	 *************************************************/
	public static Point3c[] createPoint3cRgb(LASPoint[] lasPoint, boolean isFrom0To255){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::createPoint3cRgb null lasPoint");
			return null;
		}

		Point3c[] ret = new Point3c[lasPoint.length];
		// With isFrom0To255 the stored components are passed through unchanged. Otherwise they are
		// taken as 16-bit values and divided by 256, so 65280 becomes 255. isRgbFrom0To255 or
		// getRgbMaxValue can be used to choose the flag.
		if (isFrom0To255){
			for(int ii = 0; ii < lasPoint.length; ii++){
				ret[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, lasPoint[ii].colorR, lasPoint[ii].colorG, lasPoint[ii].colorB);
			}
			return ret;
		}

		for(int ii = 0; ii < lasPoint.length; ii++){
			ret[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, lasPoint[ii].colorR / 256, lasPoint[ii].colorG / 256, lasPoint[ii].colorB / 256);
		}
		return ret;

	}

	/**********************************************************
	 * LASPointのclassification値を Point3cのRGB値にする。
	 *************************************************/
	public static Point3c[] createPoint3cClassification(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::createPoint3cClassification null lasPoint");
			return null;
		}

		Point3c[] ret = new Point3c[lasPoint.length];

		for(int ii = 0; ii < lasPoint.length; ii++){
			// The classification is a byte, so it is read as unsigned to keep values 128 to 255.
			int classification = Util.getUnsignedInt(lasPoint[ii].getClassification());

			// The color for each class code comes from LASClassificationColorUtil, called with its
			// second argument set to true.
			Color color = LASClassificationColorUtil.getColor(classification, true);
			int rgb = color.getRGB();

			ret[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, rgb);
		}
		return ret;
	}


	/**********************************************************
	 * LASPointのReturnNumber値を Point3cのRGB値にする。
	 *************************************************/
	public static Point3c[] createPoint3cReturnNumber(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::createPoint3cReturnNumber null lasPoint");
			return null;
		}

		Point3c[] ret = new Point3c[lasPoint.length];

		for(int ii = 0; ii < lasPoint.length; ii++){

			int  returnNumber = lasPoint[ii].getReturnNumber();

			Color color;

			// Return numbers 0 to 6 each get a fixed color; anything else, including 7 and above,
			// is dark gray.
			switch (returnNumber){
			case 0: color = Color.lightGray; break;
			case 1: color = Color.green;     break;
			case 2: color = Color.cyan;      break;
			case 3: color = Color.blue;      break;
			case 4: color = Color.magenta;   break;
			case 5: color = Color.red;       break;
			case 6: color = Color.yellow;    break;
			default:color = Color.DARK_GRAY; break;
			}

			int rgb = color.getRGB();
			ret[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, rgb);
		}
		return ret;
	}


	/**********************************************************
	 * LASPointの配列順を Point3cのRGB値にする。
	 *************************************************/
	public static Point3c[] createPoint3cOrder(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::createPoint3cOrder null lasPoint");
			return null;
		}

		// Hue runs from 225 for the first point down to 0 for the last. For example, with 5
		// points, maxHue = 4 and index 2 gets hue 112.5. With a single point, that point gets
		// hue 225.
		double maxHue = Math.max(lasPoint.length - 1, 1);
		Point3c[] ret = new Point3c[lasPoint.length];

		for(int ii = 0; ii < lasPoint.length; ii++){

			 double wk = ii / maxHue;
			 double hue = (1.0 - wk) * 225.0;

			 int rgb = ColorUtil.hsv2rgbInt(hue, 1.0, 1.0);
			 ret[ii] = new Point3c(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, rgb);

			 // A log line is written every 100000 points so that progress can be followed on large
			 // arrays.
			 if (ii % 100000 == 0){
	            Chk.wrt("LASPointUtil::createPoint3cOrder ii=" + ii + " hue=" + hue);
			 }
		}
		return ret;
	}


	/**********************************************************
	 * 色をチェックする。
	 *************************************************/
	public static void checkColor(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::checkColorR null lasPoint");
			return;
		}

		int count = 0;

		for(int ii = 0; ii < lasPoint.length; ii++){
			int colorR = lasPoint[ii].colorR;
			int colorG = lasPoint[ii].colorG;
			int colorB = lasPoint[ii].colorB;
			// A point is skipped only if all three components are negative. Up to 10 of the
			// remaining points are logged, in index order.
			if (colorR < 0 && colorG < 0 && colorB < 0) continue;

            Chk.wrt("LASPointUtil::checkColor ii=" + ii
					+ " colorR=" + colorR + " colorG=" + colorG + " colorB=" + colorB);

			count++;
			if (count >= 10) break;
		}

		if (count == 0){
            Chk.wrt("LASPointUtil::checkColor not find");
		}
	}


	/**************************************************************
	 * ArrayList<LASPoint> を LASPoint[] に変換
	 **************************************/
	public static LASPoint[] systemArraycopy(ArrayList<LASPoint> lasPoint0){

		// An empty list gives null, not an empty array. The list must not be null, because isEmpty
		// is called on it directly.
		if (lasPoint0.isEmpty()) return null;

		Object[] ret2 = lasPoint0.toArray();
		LASPoint[] ret3 = new LASPoint[ret2.length];
		System.arraycopy(ret2, 0, ret3, 0, ret2.length);
		return ret3;
	}


	/**************************************************************
	 * Object[] を LASPoint[] に変換
	 **************************************/
	public static LASPoint[] systemArraycopy(Object[] lasPoint0){

		// The elements must all be LASPoint or null; any other element type makes System.arraycopy
		// throw ArrayStoreException.
		if (lasPoint0 == null) return null;

		Object[] ret2 = lasPoint0;
		LASPoint[] ret3 = new LASPoint[ret2.length];
		System.arraycopy(ret2, 0, ret3, 0, ret2.length);
		return ret3;
	}


	/**************************************************************
	 * LASPoint[] を 貼り付ける。
	 **************************************/
	public static LASPoint[] systemArraycopy(LASPoint[] lasPoint0, LASPoint[] lasPoint1){

		// If either input is null or empty, the other array itself is returned, not a copy.
		// Otherwise the result holds lasPoint0's points followed by lasPoint1's, sharing the same
		// LASPoint objects.
		if (lasPoint1 == null || lasPoint1.length == 0) return lasPoint0;
		if (lasPoint0 == null || lasPoint0.length == 0) return lasPoint1;

		LASPoint[] lasPoint2 = new LASPoint[lasPoint0.length + lasPoint1.length];

		int count = 0;
		for(int ii = 0; ii < lasPoint0.length; ii++){
			lasPoint2[count] = lasPoint0[ii];
			count++;
		}
		for(int ii = 0; ii < lasPoint1.length; ii++){
			lasPoint2[count] = lasPoint1[ii];
			count++;
		}

        Chk.wrt("LASPointUtil::systemArraycopy lasPoint0 length = "
                + Fmt.insertComma(lasPoint0.length));
        Chk.wrt("LASPointUtil::systemArraycopy lasPoint1 length = "
                + Fmt.insertComma(lasPoint1.length));
        Chk.wrt("LASPointUtil::systemArraycopy lasPoint2 length = "
                + Fmt.insertComma(lasPoint2.length));

		return lasPoint2;
	}


	/***********************************************
	 * LASPoint[]からTinPointを作成する。
	 * @param lasPoint 作成元　LASPoint[] インスタンス
	 * @param parent モニタを表示する親コンポーネント
	 **********************************************/
	public static TriPointTile createTriPointTile(LASPoint[] lasPoint, Component parent){

		// An empty source name is used for the monitor title.
		return createTriPointTile(lasPoint, "", parent);
	}


	/***********************************************
	 * LASPoint[]からTinPointを作成する。
	 * @param lasPoint 作成元　LASPoint[] インスタンス
	 * @param sourceName モニタに表示する名前
	 * @param parent モニタを表示する親コンポーネント
	 **********************************************/
	public static TriPointTile createTriPointTile(LASPoint[] lasPoint, String sourceName, Component parent){

		if (lasPoint == null){
            ErrorLog.println("LASPointUtil::createTriPointTile null lasPoint");
			return null;
		}
		// At least three points are needed to form a triangle, so smaller inputs are rejected
		// before any TIN work starts.
		if (lasPoint.length < 3){
            ErrorLog.println("LASPointUtil::createTriPointTile few lasPoint.length = " + lasPoint.length);
			return null;
		}

        Chk.wrt("LASPointUtil::createTriPointTile start lasPoint.length = " + Fmt.insertComma(lasPoint.length));

		// The creator is set up with a division count of 16 and option 1 switched on. The same
		// settings are used by all three TIN builders here.
		int divCount = 16;
		TINCreateInfo creInfo = new TINCreateInfo(divCount);
		creInfo.setOption(1, true);

		Rect2d rect2d = new Rect2d();
		// The rectangle is expanded over all points, so it is their XY bounding box. It sizes both
		// the creator and the output tile.
		rect2d.expand(lasPoint);

		TINCreator tinCreator = new TINCreator(rect2d, lasPoint.length, creInfo);
		for(int ii = 0; ii < lasPoint.length; ii++){
			// Each LASPoint is passed as the payload of its vertex, so triangles in the tile refer
			// back to the original points.
			tinCreator.addPoint(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, lasPoint[ii]);
		}

		// The count is checked again after the points are added, using the creator's own count,
		// and creation stops if it holds fewer than three.
		int pointCount = tinCreator.getPointCount();
		if(pointCount < 3) return null;

		// setUp has to run after all points are added and before a Monitor is attached or
		// createTIN is called.
		tinCreator.setUp();

		if (parent != null){
			String monitorTitle = "TIN作成 " + sourceName + " LASの点数 = " + Fmt.insertComma(lasPoint.length);
			// The Monitor shows the creator's progress and is shown only when a parent component
			// is given.
			Monitor monitor = new Monitor(tinCreator, monitorTitle);
			monitor.spawn(parent);
		}

		// The tile capacity is a first estimate of two triangles per input point.
		int estimateTriangleCount = lasPoint.length * 2;
		TriPointTile tinTriangleTile = new TriPointTile(rect2d, estimateTriangleCount);

		// A cancelled run and a failed run both give null, so callers cannot tell them apart from
		// the return value.
		if (!tinCreator.createTIN(tinTriangleTile)) {
			if (tinCreator.isCanceled()) {
				return null;
			}
			return null;
		}

		// endAdd closes the tile once all triangles are in it, before its size is read.
		tinTriangleTile.endAdd();
		Chk.wrt("LASPointUtil::createTriPointTile triPointTile.size = " + Fmt.insertComma(tinTriangleTile.size()));

		tinCreator.createNetWork(true);

		return tinTriangleTile;
	}


	/***********************************************
	 * LASPoint[]からNetWork を作成する。
	 * @param lasPoint 作成元　LASPoint[] インスタンス
	 * @param sourceName モニタに表示する名前
	 * @param parent モニタを表示する親コンポーネント
	 **********************************************/
	public static NetWork createNetWork(LASPoint[] lasPoint, String sourceName, Component parent){

		if (lasPoint == null){
            ErrorLog.println("LASPointUtil::createNetWork null lasPoint");
			return null;
		}
		// Same steps as createTriPointTile, but here the network built from the finished TIN is
		// returned and the tile is only logged.
		if (lasPoint.length < 3){
            ErrorLog.println("LASPointUtil::createNetWork few lasPoint.length = " + lasPoint.length);
			return null;
		}

        Chk.wrt("LASPointUtil::createNetWork start lasPoint.length = " + Fmt.insertComma(lasPoint.length));

		int divCount = 16;
		TINCreateInfo creInfo = new TINCreateInfo(divCount);
		creInfo.setOption(1, true);

		Rect2d rect2d = new Rect2d();
		rect2d.expand(lasPoint);

		TINCreator tinCreator = new TINCreator(rect2d, lasPoint.length, creInfo);
		for(int ii = 0; ii < lasPoint.length; ii++){
			tinCreator.addPoint(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, lasPoint[ii]);
		}

		int pointCount = tinCreator.getPointCount();
		if(pointCount < 3) return null;

		tinCreator.setUp();

		if (parent != null){
			String monitorTitle = "TIN作成 " + sourceName + " LASの点数 = " + Fmt.insertComma(lasPoint.length);
			Monitor monitor = new Monitor(tinCreator, monitorTitle);
			monitor.spawn(parent);
		}

		int estimateTriangleCount = lasPoint.length * 2;
		TriPointTile tinTriangleTile = new TriPointTile(rect2d, estimateTriangleCount);

		if (!tinCreator.createTIN(tinTriangleTile)) {
			if (tinCreator.isCanceled()) {
				return null;
			}
			return null;
		}

		tinTriangleTile.endAdd();
		Chk.wrt("LASPointUtil::createNetWork triPointTile.size = " + Fmt.insertComma(tinTriangleTile.size()));

		// The network is built from the creator's state after createTIN; the argument true is the
		// same one createTriPointTile passes.
		return tinCreator.createNetWork(true);
	}


	/***********************************************
	 * 計測点から高密度のNetWork を作成する。
	 * 座標を最小値基準に移動し scalingRatio 倍してから TIN を作る。
	 * @param lasPoint 作成元　LASPoint[] インスタンス
	 * @param scalingRatio 座標の拡大率
	 * @param isBreakLine 同一XY点の除去に渡すフラグ
	 * @param sourceName モニタに表示する名前
	 * @param parent モニタを表示する親コンポーネント
	 **********************************************/
	public static NetWork createNetWorkHighDensity(LASPoint[] lasPoint, double scalingRatio, boolean isBreakLine, String sourceName, Component parent){

		if (lasPoint == null){
            ErrorLog.println("LASPointUtil::createNetWorkHighDensity null lasPoint");
			return null;
		}
		if (lasPoint.length < 3){
            ErrorLog.println("LASPointUtil::createNetWorkHighDensity few lasPoint.length = " + lasPoint.length);
			return null;
		}

        Chk.wrt("LASPointUtil::createNetWorkHighDensity start lasPoint.length = " + Fmt.insertComma(lasPoint.length));
        Chk.wrt("LASPointUtil::createNetWorkHighDensity scalingRatio=" + scalingRatio);

		Rect3d rect3d = new Rect3d();
		// The 3D bounding box gives the minimum X, Y and Z used to shift every point before
		// scaling.
		rect3d.expand(lasPoint);

		Point3s[] point3s = new Point3s[lasPoint.length];
		for(int ii = 0; ii < lasPoint.length; ii++){
			// Each coordinate is shifted to the minimum corner and multiplied by scalingRatio. For
			// example, with ratio 100, a point 0.015 east of minX gets x = 1.5. The original
			// LASPoint is kept as the source object.
			point3s[ii] = new Point3s(
					(lasPoint[ii].x - rect3d.minX) * scalingRatio,
					(lasPoint[ii].y - rect3d.minY) * scalingRatio,
					(lasPoint[ii].z - rect3d.minZ) * scalingRatio,
					lasPoint[ii]);
		}

		// Points that share an XY position after scaling are merged or dropped by
		// Point3sUtil.removeSameXy; isBreakLine is passed through to it. The result can have fewer
		// than three points, which is checked next.
		Point3s[] point3s2 = Point3sUtil.removeSameXy(point3s, isBreakLine);

		if (point3s2 == null){
            Chk.wrt("LASPointUtil::createNetWorkHighDensity point3d2 is null");
			return null;
		}

		if (point3s2.length < 3){
            Chk.wrt("TINUtil::createNetWorkHighDensity point3s2.length = " + point3s2.length);
			return null;
		}

		int divCount = 16;
		TINCreateInfo creInfo = new TINCreateInfo(divCount);
		creInfo.setOption(1, true);

		Rect2d rect2d = new Rect2d();
		// The TIN rectangle is computed from the shifted and scaled points, not from the original
		// coordinates.
		rect2d.expand(point3s2);

		TINCreator tinCreator = new TINCreator(rect2d, point3s2.length, creInfo);
		for(int ii = 0; ii < point3s2.length; ii++){
			// The vertex payload is the original LASPoint taken from the Point3s source, so the
			// network still refers to the input points.
			tinCreator.addPoint(point3s2[ii].x, point3s2[ii].y, point3s2[ii].z, point3s2[ii].getSource());
		}

		int pointCount = tinCreator.getPointCount();
		if(pointCount < 3) return null;

		tinCreator.setUp();

		if (parent != null){
			// The monitor title shows the original point count, not the count left after duplicate
			// removal.
			String monitorTitle = "TIN作成 " + sourceName + " LASの点数 = " + Fmt.insertComma(lasPoint.length);
			Monitor monitor = new Monitor(tinCreator, monitorTitle);
			monitor.spawn(parent);
		}

		// The capacity estimate uses the de-duplicated point count.
		int estimateTriangleCount = point3s2.length * 2;
		TriPointTile tinTriangleTile = new TriPointTile(rect2d, estimateTriangleCount);

		if (!tinCreator.createTIN(tinTriangleTile)) {
			if (tinCreator.isCanceled()) {
				return null;
			}
			return null;
		}

		tinTriangleTile.endAdd();
		Chk.wrt("LASPointUtil::createNetWorkHighDensity triPointTile.size = " + Fmt.insertComma(tinTriangleTile.size()));

		/*************
		 * netWorkを作る（元の座標系に戻す）
		 **********************/
		double divideRatio = 1.0 / scalingRatio;
		// The inverse ratio and the minimum corner are passed so that the network is built back in
		// the input coordinates. For example, a ratio of 100 gives a divideRatio of 0.01 plus the
		// offsets minX, minY and minZ.
		return tinCreator.createNetWork(divideRatio, rect3d.minX, rect3d.minY, rect3d.minZ, true);
	}

	/**************************************************************
	 * pointCheckerを作る。
	 **************************************/
	public static PointChecker createPointChecker(LASPoint[] lasPoint){

		if (lasPoint == null || lasPoint.length == 0){
            ErrorLog.println("LASPointUtil::createPointCheckerPoint lasPoint is null");
			return null;
		}

		Rect2d rect2d = new Rect2d();
		// The checker covers the XY bounding box of the points and is sized for their count. Each
		// LASPoint is added with itself as the payload and the flag true.
		rect2d.expand(lasPoint);

		PointChecker pointChecker = new PointChecker(rect2d, lasPoint.length);
		for(int ii = 0; ii < lasPoint.length; ii++){
			pointChecker.addPoint(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, lasPoint[ii], true);
		}
		return pointChecker;
	}


	/**************************************************************
	 * lasPoint1 から 近くにないものを選ぶ。
	 **************************************/
	public static LASPoint[] selectForMargeByRadius(LASPoint[] lasPoint0, LASPoint[] lasPoint1, double radius){

		// When there is nothing to compare against, all of lasPoint1 is returned as is. When
		// lasPoint1 is empty, the result is null.
		if (lasPoint0 == null || lasPoint0.length == 0) return lasPoint1;
		if (lasPoint1 == null || lasPoint1.length == 0) return null;

		ArrayList<LASPoint> ret = new ArrayList<LASPoint>(lasPoint1.length);
		// The checker is built from lasPoint0, and each point of lasPoint1 is kept only if
		// isInCircle finds nothing from lasPoint0 within radius of its XY position.
		PointChecker pointChecker = createPointChecker(lasPoint0);

		int retCount = 0;

		for(int ii = 0; ii < lasPoint1.length; ii++){
			if (pointChecker.isInCircle(lasPoint1[ii].x, lasPoint1[ii].y, radius)){
				continue;
			}
			ret.add(lasPoint1[ii]);
			retCount++;
		}

        Chk.wrt("LASPointUtil::mergeByRadius add count = " + Fmt.insertComma(retCount));
		// If every point was near an existing one, the list is empty and the method returns null.
		return systemArraycopy(ret);
	}

	/***************************************
	 * returnNumber ごとのポイント数を配列に数える。
	 * （returnNumber が 1 ～ returnCount.length の範囲外のデータは数えない）
	 * @param lasPoint       対象の LASPoint[]
	 * @param returnCount    結果を入れる配列
	 ***************************************/
	 static void getNumberOfPointsByReturn20(LASPoint[] lasPoint, long[] returnCount){

		 // The array is cleared first, so a reused array does not carry over counts from an
		 // earlier call.
		 for(int ii = 0; ii < returnCount.length; ii++){
			 returnCount[ii] = 0;
		 }

		 for(int ii = 0; ii < lasPoint.length; ii++){
			 int returnNumber = lasPoint[ii].getReturnNumber(); // 1-7
			 // A return number r is counted in slot r − 1. For example, with a 5-slot array, r = 3
			 // goes to index 2, while r = 0 or r = 7 is skipped without any message.
			 if (returnNumber <= 0 || returnNumber > returnCount.length) continue;
			 returnCount[returnNumber - 1]++;
		 }
	}

	/***************************************
	 * returnNumber ごとのポイント数を配列に数える。
	 * （returnNumber が 1 ～ returnCount.length の範囲外のデータはログに出して数えない）
	 * @param lasPoint       対象の LASPoint[]
	 * @param returnCount    結果を入れる配列
	 ***************************************/
	 static void getNumberOfPointsByReturn37(LASPoint[] lasPoint, long[] returnCount){

		 for(int ii = 0; ii < returnCount.length; ii++){
			 returnCount[ii] = 0;
		 }

		 for(int ii = 0; ii < lasPoint.length; ii++){
			 int returnNumber = lasPoint[ii].getReturnNumber(); // 1-7
			 // Same counting as getNumberOfPointsByReturn20, except that each skipped value is
			 // logged.
			 if (returnNumber <= 0 || returnNumber > returnCount.length){
				 Chk.wrt("LASPointUtil::getNumberOfPointsByReturn37 returnNumber = " + returnNumber);
				 continue;
			 }
			 returnCount[returnNumber - 1]++;
		 }
	}


	/************************************
	 * 切り取った LASPoint[] を反転する。
	 * *****************************************/
	static public final void reverse(LASPoint[] lasPoint){

		// Arrays of length 0 or 1 are left unchanged.
		if (lasPoint == null || lasPoint.length < 2) return;

		int half = lasPoint.length / 2;
		int jj = 0;
		int kk = lasPoint.length - 1;

		// The points are swapped in place from both ends toward the middle. For length 5, half is
		// 2, so pairs (0,4) and (1,3) are swapped and index 2 stays where it is.
		for(int ii = 0; ii < half; ii++){
			LASPoint oneLP = lasPoint[jj];
			lasPoint[jj] = lasPoint[kk];
			lasPoint[kk] = oneLP;
			jj++;
			kk--;
		}
	}


	/**********************************************************************
	 * LASPointのreturnNumber値をチェックする。
	 *****************************************************/
	static public final boolean checkReturnNumber(LASPoint lasPoint, String fileName, Reportable parent){

		int returnNumber =  lasPoint.getReturnNumber();
		int numberOfReturns = lasPoint.getNumberOfReturns();
		// A point with both the return number and the number of returns at zero is accepted as
		// unset.
		if (returnNumber == 0 && numberOfReturns == 0) return true;

		if (returnNumber > numberOfReturns){

            Chk.wrt("LASPointUtil::checkReturnNumber "
					+ fileName + " return number = " + returnNumber + " > number of return = " + numberOfReturns);
			// An inconsistent point is logged and, when a Reportable is given, reported at level
			// 4.
			if (parent != null) parent.report(4, fileName + " return number = " + returnNumber + " > number of return = " + numberOfReturns);
			return false;
		}
		return true;
	}


	/*******************************************************
	 * LASPoint[]から レポート用の文字列を作り出す。
	 **************************************/
	public static void reportClassification(LASPoint[] lasPoint0, Reportable parent){

		// Counts are kept per full 0-255 class value and also per low five bits of the value.
		int[] counter256 = new int[256];
		int[] counter32  = new int[32];

		for(int ii = 0; ii < lasPoint0.length; ii++){
			byte classificationByte = lasPoint0[ii].getClassification();
			int classification0 = Util.getUnsignedInt(classificationByte);

			if (classification0 < 0 || classification0 >= counter256.length){
                ErrorLog.println("LASPointUtil::reportClassification classificationByte = " + classificationByte
						+ " classification0 = " + classification0);
				// If any point fails the range check, the method returns at once and writes no
				// report at all.
				return;
			}

			counter256[classification0]++;

			// The unsigned value is used so that a classification byte of 128 or more gives its
			// low five bits here.
			int classification32 = classification0 % 32;
			if (classification32 < 0 || classification32 >= counter32.length){
                ErrorLog.println("LASPointUtil::reportClassification classificationByte = " + classificationByte
						+ " classification1 = " + classification0);
				return;
			}

			counter32[classification32]++;
		}

		for(int ii = 0; ii < counter256.length; ii++){
			if (counter256[ii] <= 0) continue;

            // The log line shows the count for the low-five-bit class (counter32), while the
            // report message uses the exact count for the full byte value.
            Chk.wrt("LASPointUtil::reportClassification classification = " + ii + " counter = " + Fmt.insertComma(counter32[ii % 32]));

			String message = "Classification = " + ii + " 点数 = " + Fmt.insertComma(counter256[ii]);

			// The label is chosen from the low five bits. For example, class 130 gives 130 % 32 =
			// 2 and is labeled Ground. Codes 13 to 31 get no label.
			switch (ii % 32){
			case 0:	 message += " Created, Never Classified"; break;
			case 1:	 message += " Unclassified"; break;
			case 2:	 message += " Ground"; break;
			case 3:	 message += " Low Vegetation"; break;
			case 4:	 message += " Medium Vegetation"; break;
			case 5:	 message += " High Vegetation"; break;
			case 6:	 message += " Building"; break;
			case 7:	 message += " Low Point (Noise)"; break;
			case 8:	 message += " Model Key-Point (Mass Point)"; break;
			case 9:	 message += " Water"; break;
			case 10: message += " Reserved for ASPRS Definition"; break;
			case 11: message += " Reserved for ASPRS Definition"; break;
			case 12: message += " Overlap Points"; break;
			}

			// parent must not be null whenever any point exists, because it is called for every
			// non-empty class.
			parent.report(3, message);
		}
	}

	/*******************************************************
	 * 指定した中心に近い順に並び替えたLASPointを作る。
	 * @param lasPoint0 作成元　LASPoint[] インスタンス
	 * @param centerX 中心のX座標
	 * @param centerY 中心のY座標
	 * @param centerZ 中心のZ座標
	 **************************************/
	public static LASPoint[] sortFromNear(LASPoint[] lasPoint0, double centerX, double centerY, double centerZ){

		// lasPoint0 must be non-null; arrays of length 0 or 1 are returned as they are, without
		// copying.
		if (lasPoint0 == null) return null;

        Chk.wrt("LASPointUtil::sortFromNear start lasPoint0.length = " + Fmt.insertComma(lasPoint0.length));

		if (lasPoint0.length <= 1) return lasPoint0;

		SortDouble[] sortDouble = new SortDouble[lasPoint0.length];

		for(int ii = 0; ii < lasPoint0.length; ii++){
			LASPoint lasPoint = lasPoint0[ii];
			double wx = lasPoint.x - centerX;
			double wy = lasPoint.y - centerY;
			double wz = lasPoint.z - centerZ;
			// The squared distance is used as the key, which gives the same order as the true
			// distance without taking a square root. For example, from (0,0,0), the point (1,1,1)
			// has key 3 and the point (3,4,0) has key 25.
			double dist2 = wx * wx + wy * wy + wz * wz;
			sortDouble[ii] = new SortDouble(dist2, lasPoint);
		}

		// The order comes from SortDouble's natural ordering on the squared distance. The result
		// is a new array, and the input keeps its original order.
		Arrays.sort(sortDouble);

		LASPoint[] ret = new LASPoint[sortDouble.length];
		for(int ii = 0; ii < sortDouble.length; ii++){
			ret[ii] = (LASPoint)sortDouble[ii].getObject();
		}

        Chk.wrt("LASPointUtil::sortFromNear end");
		return ret;
	}


	/*******************************************************
	 * 最小値と最大値の間の高さのLASPointを作る。
	 * @param lasPoint0 作成元　LASPoint[] インスタンス
	 * @param minimumZ 高さの最小値
	 * @param maximumZ 高さの最大値
	 **************************************/
	public static LASPoint[] getBetweenMinAndMaxElevation(LASPoint[] lasPoint0, double minimumZ, double maximumZ){

		if (lasPoint0 == null || lasPoint0.length == 0){
            ErrorLog.println("LASPointUtil::getBetweenMinAndMaxElevation null lasPoint0");
			return null;
		}

		ArrayList<LASPoint> lasPointArray = new ArrayList<LASPoint>(lasPoint0.length);

		for(int ii = 0; ii < lasPoint0.length; ii++){

			double z = lasPoint0[ii].getZ();
			// Both bounds are inclusive, so points exactly at minimumZ or maximumZ are kept.
			if (minimumZ <= z && z <= maximumZ) lasPointArray.add(lasPoint0[ii]);
		}

		// If no point lies in the range, the method returns null rather than an empty array.
		if (lasPointArray.isEmpty()){
            Chk.wrt("LASPointUtil::getBetweenMinAndMaxElevation empty");
			return null;
		}

		LASPoint[] lasPoint1 = systemArraycopy(lasPointArray);

        Chk.wrt("LASPointUtil::getBetweenMinAndMaxElevation lasPoint0.length = " + Fmt.insertComma(lasPoint0.length));
        Chk.wrt("LASPointUtil::getBetweenMinAndMaxElevation lasPoint1.length = " + Fmt.insertComma(lasPoint1.length));
		return lasPoint1;
	}


	/***************************************************
	 * 全体の平均標高を求める。
	 *******************************************/
	static public double getAverageZ(LASPoint[] lasPoint0){

		// Null or empty input gives 0, which cannot be told apart from a true average of 0.
		if (lasPoint0 == null || lasPoint0.length == 0){
            ErrorLog.println("LASPointUtil::getAverageZ null lasPoint");
			return 0;
		}

		if (lasPoint0.length == 1) return lasPoint0[0].z;

		double average = 0;
		// The heights are summed and divided by the point count, so for heights 10, 20 and 30 the
		// result is 60 / 3 = 20.
		for(int ii = 0; ii < lasPoint0.length; ii++){
			average += lasPoint0[ii].z;
		}
		return average / lasPoint0.length;
	}

}
