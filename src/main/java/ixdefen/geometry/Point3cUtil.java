/*
 * Provides helpers for coloured 3D points. A raw list can be copied into a Point3c array, and an
 * array can be reversed in place. A point sequence can be coloured by its order, running from hue
 * 225 at the first point down to 0 at the last. The points can also be rasterized into a
 * transparent ARGB image, one pixel per pitch cell, and saved. When the save succeeds, a world
 * file is written for that image from the rounded bounding box.
 */
package ixdefen.geometry;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//=======================================================================
//
//
//      　６２　３次元点＝Point3c[]
//
//
//=======================================================================

public class Point3cUtil {
	
	public static Point3c[]
			systemArraycopy(ArrayList pointList) {
		// An empty list gives null, and an element of another type throws ArrayStoreException.
		if (pointList.isEmpty() == true) return null;
		Object orig[] = pointList.toArray();
		Point3c neo[] = new Point3c[orig.length];
		System.arraycopy(orig, 0, neo, 0, orig.length);
		return neo;
	}
	
	public static final void reverse(Point3c a[]) {
		// The array is swapped in place. For an odd length the middle element stays where it is,
		// and null or a length of 0 or 1 changes nothing.
		if (a != null && a.length > 1) {
			int n = a.length;
			int n2 = n / 2;
			for (int i1 = 0, i2 = n - 1; i1 < n2; i1++, i2--) {
				Point3c aa = a[i1];
				a[i1] = a[i2];
				a[i2] = aa;
			}
			return;
		}
	}
	
	
//=======================================================================
//
//
//       ８１　点群　→　順番に応じた色付きの点群
//
//
//=======================================================================
	
	public static Point3c[]
			createPoint3cOrder(
					Point3d point3d[]) {
		if (point3d == null || point3d.length == 0) {
			ErrorLog.println(
					"Point3cUtil::createPoint3cOrder null point3d");
			return null;
		}
		// n1 is the last index, so the hue falls linearly from 225 to 0. For 5 points the hues are
		// 225, 168.75, 112.5, 56.25 and 0.
		double n1 = point3d.length - 1;
		Point3c point3c[] = new Point3c[point3d.length];
		for (int ii = 0; ii < point3d.length; ii++) {
			int startHue = 225;
			
			// A single point uses 225 directly, since 0 / 0 would give NaN.
			double hue = n1 == 0 ? startHue : startHue * (1.0 - ii / n1);
			int rgb = ColorUtil.hsv2rgbInt(hue, 1.0, 1.0);
			point3c[ii] = new Point3c(point3d[ii].x, point3d[ii].y,
					point3d[ii].z, rgb);
			// Logs progress once every 100000 points, starting with the first.
			if (ii % 100000 == 0) {
				Chk.wrt(
						"Point3cUtil::createPoint3cOrder ii=" + ii + " hue=" + hue);
			}
			
		}
		return point3c;
	}
	
	public static boolean saveToImageFile(
			Point3c point3c[],
			double pitch,
			boolean trial,
			File file,
			Reportable reportable) {
		Chk.wrt(
				"Point3cUtil::saveToImageFile point3c.length = " +
						Fmt.insertComma(point3c.length));
		Chk.wrt("Point3cUtil::saveToImageFile pitch = " + pitch);
		// rect2d0 is the raw x-y bounding box of the points. rect2d1 is that box expanded with
		// pitch and is later handed to the world file.
		Rect2d rect2d0 = new Rect2d();
		rect2d0.expand(point3c);
		Chk.wrt(
				"Point3cUtil::saveToImageFile rect2d0.minX = " + rect2d0.minX);
		Chk.wrt(
				"Point3cUtil::saveToImageFile rect2d0.maxX = " + rect2d0.maxX);
		Chk.wrt(
				"Point3cUtil::saveToImageFile rect2d0.minY = " + rect2d0.minY);
		Chk.wrt(
				"Point3cUtil::saveToImageFile rect2d0.maxY = " + rect2d0.maxY);
		Rect2d rect2d1 = (Rect2d) rect2d0.clone();
		rect2d1.expandRoundXy(pitch, pitch);
		Chk.wrt(
				"Point3cUtil::saveToImageFile rect2d1.minX = " + rect2d1.minX);
		Chk.wrt(
				"Point3cUtil::saveToImageFile rect2d1.maxX = " + rect2d1.maxX);
		Chk.wrt(
				"Point3cUtil::saveToImageFile rect2d1.minY = " + rect2d1.minY);
		Chk.wrt(
				"Point3cUtil::saveToImageFile rect2d1.maxY = " + rect2d1.maxY);
		// A half-pitch margin puts the pixel centres on the rect2d1 grid. For example, x from 0 to
		// 10 with pitch 1 gives a span of -0.5 to 10.5 and sizeX = (11 + 1E-5) / 1 = 11. The 1E-5
		// stops a span such as 10.9999999 from truncating one pixel short.
		double half = pitch / 2.0;
		Rect2d rect2d2 = new Rect2d(
				rect2d1.minX - half,
				rect2d1.minY - half,
				rect2d1.maxX + half,
				rect2d1.maxY + half);
		int sizeX = (int) (((rect2d2.maxX - rect2d2.minX) + 1E-5) / pitch);
		int sizeY = (int) (((rect2d2.maxY - rect2d2.minY) + 1E-5) / pitch);
		Chk.wrt("Point3cUtil::saveToImageFile sizeX = " + sizeX);
		Chk.wrt("Point3cUtil::saveToImageFile sizeY = " + sizeY);
		BufferedImage bufferedImage = null;
		try {
			// Both failures are reported through reportable, and no file is written.
			bufferedImage = new BufferedImage(sizeX, sizeY,
					BufferedImage.TYPE_INT_ARGB);
		} catch (NegativeArraySizeException e) {
			//   NegativeArraySizeException:　サイズが大きすぎる場合
			
			Chk.wrt(
					"Point3cUtil::saveToImageFile file size is too large for " +
							file.getAbsolutePath());
			reportable.report(4,
					file.getAbsoluteFile() + " " +
							"保存する画像のサイズ " + sizeX + " x " + sizeY + " が大きすぎます");
			return false;
		} catch (IllegalArgumentException e) {
			//   IllegalArgumentException:　サイズが不正な場合
			
			reportable.report(4,
					"保存する画像のサイズ " + sizeX + " x " + sizeY + " が大きすぎます");
			return false;
		}
		if (bufferedImage == null) return false;
		
		//   透過白背景
		final int BACK_COLOR_INT = 0x00ffffff;
		
		// Every pixel starts out fully transparent, so cells with no point stay empty in the saved
		// image.
		for (int ii = 0; ii < sizeX; ii++) {
			for (int jj = 0; jj < sizeY; jj++) {
				bufferedImage.setRGB(ii, jj, BACK_COLOR_INT);
			}
		}
		
		for (int ii = 0; ii < point3c.length; ii++) {
			// Truncation picks the pixel cell. For x = 3.2 and minX = -0.5 with pitch 1, the
			// column is 3.
			int xx = (int) ((point3c[ii].x - rect2d2.minX) / pitch);
			int yy = (int) ((point3c[ii].y - rect2d2.minY) / pitch);
			if (xx < 0 || sizeX <= xx) {
				Chk.wrt("Point3cUtil::saveToImageFile xx = " + xx);
				continue;
			}
			//   画像のy軸は下向き
			yy = sizeY - yy - 1;
			if (yy < 0 || sizeY <= yy) {
				Chk.wrt("Point3cUtil::saveToImageFile yy = " + yy);
				continue;
			}
			// Points outside the grid are skipped. When several points fall in one cell, the later
			// point in the array wins.
			bufferedImage.setRGB(xx, yy,
					ColorUtil.calcARGB(
							255,
							point3c[ii].getR(),
							point3c[ii].getG(),
							point3c[ii].getB()));
		}
		ImageTrial.drawStringTrial(bufferedImage, trial);
		boolean wroteImageFile = false;
		String suffix = StringUtil.getExtension(file.getName());
		try {
			// ImageIO.write returns false when no writer handles the file extension, and then
			// nothing is reported and false is returned.
			if (ImageIO.write(bufferedImage, suffix, file)) {
				reportable.reportSave(file,
						sizeX + "×" + sizeY);
				wroteImageFile = true;
			}
			
		} catch (IOException e) {
			// An IOException is only printed, so the method returns false.
			e.printStackTrace();
		}
		bufferedImage.flush();
		
		if (wroteImageFile) {
			// The world file is written only when the image was written.
			TFWDataUtil.writeWorldFile(
					file,
					rect2d1,
					sizeX,
					sizeY,
					reportable);
		}
		return wroteImageFile;
	}
}
