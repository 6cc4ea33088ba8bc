/*
 * Holds the six numbers of a world file and derives image georeferencing from them. readWorldFile
 * opens a path or stream, and readTfwFile fills values one line at a time. The getters then give
 * pixel size, a rotation check, an AffineTransform, or the world rectangle covered by an image of
 * a given pixel size, taken either from arguments or from the image file itself. Before a
 * successful read, values holds zeros.
 */
package ixdefen.file.tfw;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
* *.tfw に記述されたワールドファイル情報を扱う。
*/
public class TFWData  {
	private static final int LINE_COUNT = 6;
	/**
	 * In world-file order: [0] x pixel size, [1] and [2] rotation terms, [3] y pixel size (usually
	 * negative), and [4], [5] the center of the upper-left pixel.
	 */
	private double[] values = new double[LINE_COUNT];
	
	/**
	 * tfw ファイルではなく、xxx.jpg で、jpg, xxx.jgw などをロードする場合の World Rectangle を返す。
	 * minX, minY の小数部を切り捨てた位置に矩形を移動する。
	 */
	public Rect2d getWorldRectangleSheet(int widthFile, int heightFile) {
		// Moves the rectangle so that minX and minY lose their fractional part, keeping its size.
		// For example, minX 123456.75 gives ".75", which is parsed as 0.75 and subtracted from
		// both minX and maxX, giving 123456.0.
		Rect2d worldRectangleSheet = getWorldRectangle(widthFile, heightFile);
		// toPlainString avoids exponent notation, so a dot is found whenever a fraction exists; a
		// whole value such as 5.0 shifts by 0.0.
		String sMinX = BigDecimal.valueOf(worldRectangleSheet.minX).toPlainString();
		String sMinY = BigDecimal.valueOf(worldRectangleSheet.minY).toPlainString();
		int indexOfDotX = sMinX.indexOf('.');
		int indexOfDotY = sMinY.indexOf('.');
		if (indexOfDotX < 0) {
		} else { // 123456.7 or 12345.67
			String sTruncX = new StringBuilder("0").append(sMinX.substring(indexOfDotX, sMinX.length())).toString();
			double dTruncX = StringUtil.parseDouble(sTruncX);
			// For negatives the fraction is negated, so -10.25 becomes -10.0; truncation is toward
			// zero.
			if (worldRectangleSheet.minX < 0) {
				dTruncX = -dTruncX;
			}
			worldRectangleSheet.minX -= dTruncX;
			worldRectangleSheet.maxX -= dTruncX;
		}
		if (indexOfDotY < 0) {
		} else { // 123456.7 or 12345.67
			String sTruncY = new StringBuilder("0").append(sMinY.substring(indexOfDotY, sMinY.length())).toString();
			double dTruncY = StringUtil.parseDouble(sTruncY);
			if (worldRectangleSheet.minY < 0) {
				dTruncY = -dTruncY;
			}
			worldRectangleSheet.minY -= dTruncY;
			worldRectangleSheet.maxY -= dTruncY;			
		}
		
		return worldRectangleSheet;
	}
	
	/**
	 * tfw ファイルではなく、xxx.jpg で、jpg, xxx.jgw などをロードする場合の World Rectangle を返す。
	 */
	public Rect2d getWorldRectangle(int widthFile, int heightFile) {
		double dotLengthX = Math.abs(values[0]);
		double dotLengthY = Math.abs(values[3]);
		// values[4] and values[5] name the pixel center, so half a pixel is subtracted or added to
		// reach the outer edge.
		double minX = values[4] - dotLengthX / 2;
		double maxY = values[5] + dotLengthY / 2;
		// With sizes 0.5 and -0.5, origin (100.25, 200.25) and a 4×2 image, minX is 100.0 and maxY
		// is 200.5; X spans to 102.0 and Y spans down to 199.5.
		Rect2d worldRectangle = new Rect2d(minX, maxY - dotLengthY * heightFile
			, minX + dotLengthX * widthFile, maxY);		
		return worldRectangle;
	}
	
	public double getMinX() {
		double dotLengthX = Math.abs(values[0]);
		return values[4] - dotLengthX / 2;
	}
	
	public double getMaxY() {
		double dotLengthY = Math.abs(values[3]);
		return values[5] + dotLengthY / 2;
	}
	
	public double getDotLengthX() {
		return values[0];
	}
	
	public double getDotLengthY() {
		return values[3];
	}
	
	public boolean isRotationZero() {
		// Returns true only when both rotation terms are exactly zero.
		if (values[1] != 0 || values[2] != 0) {
			return false;
		}
		return true;
	}
	
	public Rect2d getWorldRectangle(File photoFile) {
		try {
			long startMls = System.currentTimeMillis();
			// Takes the first reader for the file extension; when there is none, next() throws
			// NoSuchElementException, which is caught below and gives null.
			Iterator iterator = ImageIO.getImageReadersByFormatName(StringUtil.getFileExtension(photoFile.getName()));
			if (iterator == null) {
				Chk.wrt("TFWData::getWorldRectangle null iterator");
				return null;
			}
			ImageReader imageReader = (ImageReader)iterator.next(); 
			if (imageReader == null) {
				Chk.wrt("TFWData::getWorldRectangle null imageReader");
				return null;
			}
			ImageInputStream iis = ImageIO.createImageInputStream(photoFile); 
			if (iis == null) {
				Chk.wrt("TFWData::getWorldRectangle null imageInputStream");
				return null;
			}

		    int widthFile;
		    int heightFile;
		    try {
			    // Only the size of image 0 is read. The reader and stream are released in finally
			    // even if reading the size fails.
			    imageReader.setInput(iis, true);

			    widthFile = imageReader.getWidth(0); 
			    heightFile = imageReader.getHeight(0);
		    } finally {
			    imageReader.dispose();
			    iis.close();
		    }
		    
		    long endMls = System.currentTimeMillis();

			return getWorldRectangle(widthFile, heightFile);
		} catch (NoSuchElementException e) {
			ErrorLog.println("TFWData::getWorldRectangle NoSuchElementException file=["
				+ photoFile.getName() + "]");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			ErrorLog.println("TFWData::getWorldRectangle IOException file=["
				+ photoFile.getName() + "]");
			return null;
		}
	}
	
	public AffineTransform getAffineTransform() {
		double m00 = values[0];
		double m01 = values[2];
		double m02 = values[4];
		double m10 = values[1];
		double m11 = values[3];
		double m12 = values[5];

		// The AffineTransform argument order m00, m10, m01, m11, m02, m12 matches the world file's
		// line order, so values are passed in file sequence.
		return new AffineTransform(m00, m10, m01, m11, m02, m12);
	}

	public boolean readWorldFile(String prjFileName, Reportable reportable) {
		try {
			File file = new File(prjFileName);
			// reportable is dereferenced on failure, so it must not be null.
			if (file.exists() && file.isFile()) {
			} else {
				Chk.wrt("TFWData::readWorldFile not exist " + prjFileName);
				reportable.report(4, "ワールドファイル「" + prjFileName + "」がありません");
				return false;
			}
			return readWorldFile(new FileInputStream(prjFileName), prjFileName, reportable);
		} catch (FileNotFoundException e) {
			reportable.report(4, 
				"ファイル" + prjFileName + "が見つかりません");
			e.printStackTrace();
			return false;
		}
	}

	public boolean readWorldFile(InputStream inputStream, String prjFileName, Reportable reportable) {
		try {
			InputStreamReader in = new InputStreamReader(inputStream);
			LineNumberReader lineNumberReader = new LineNumberReader(in);
			boolean ret = readTfwFile(lineNumberReader, prjFileName, reportable);

			lineNumberReader.close();
			return ret;
		} catch (FileNotFoundException e) {
			reportable.report(4, 
				"ファイル" + prjFileName + "が見つかりません");
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			reportable.report(4, "ファイル" 
				+ prjFileName + "のリードで何らかの問題が発生しました");
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean readTfwFile(LineNumberReader lineNumberReader, String fileName
		, Reportable reportable) {
		try {
			// Reads exactly six lines and ignores anything after them. On a blank or non-numeric
			// line it reports and returns false, but the values from earlier lines stay
			// overwritten.
			for (int iLine = 0; iLine < LINE_COUNT; ++iLine) {
				String line = lineNumberReader.readLine();
				if (line == null || line.length() == 0) {
					reportable.report(4, "ファイル" 
					 	+ fileName + "の行" + (iLine + 1) + "が空白です");
					return false;
				}
				// Leading and trailing spaces are removed before the blank and numeric checks, so
				// a line holding only spaces counts as blank.
				line = StringUtil.removeFirstSpace(line);
				line = StringUtil.removeLastSpace(line);
				if (line == null || line.length() == 0) {
					reportable.report(4, "ファイル" 
					 	+ fileName + "の行" + (iLine + 1)
					 	+ "が空白です");
					return false;
				}
				if (StringUtil.isNumberExponent(line) == false) {
					reportable.report(4, "ファイル" 
						+ fileName + "の行" + (iLine + 1) 
						+ "が[" + line + "]で、数値以外を含んでいます");
					return false;
				}
				values[iLine] = StringUtil.parseDouble(line);					
			}
	
			return true;
		} catch (IOException e) {
			reportable.report(4, "ファイル" 
				+ fileName + "のリードで何らかの問題が発生しました");
			return false;
		}
	}	
}
