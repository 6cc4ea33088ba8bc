/*
 * Reads EXIF fields from a JPEG with Apache Commons Imaging into an ExifReadInfo, writes a batch
 * of such records as a CSV file, and writes one record as a KML camera placemark. readJpgFile0
 * gets the metadata, returns null unless it is JpegImageMetadata with a non-empty EXIF field list,
 * then passes the fields to readExifFields. readExifFields fills the record's setters and applies
 * hemisphere signs once all fields are seen. saveToCsvFile writes two header rows, then one
 * 17-column row per record, re-reading each image's pixel size and updating an optional
 * MeasurableAction. saveKmlCamera builds one folder holding one placemark and marshals it to a
 * file.
 */
package ixdefen.file.exif;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import javax.vecmath.Point3d;

import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.IImageMetadata;
import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;

/**
 * JPGファイルからEXIF情報を読み出す
 */
public class ExifReadInfoUtil {
	/**
	 * Every method is static and no instance fields exist, so instances carry no state.
	 */
	public ExifReadInfoUtil() {
	}

	/**
	 * Digits passed to Fmt.fmt in the CSV: 1 for focal length, 3 for altitude and image direction,
	 * 6 for latitude, longitude and focal-plane resolutions.
	 */
	static private final int DECIMAL_PLACE_1 = 1;
	static private final int DECIMAL_PLACE_3 = 3;
	static private final int DECIMAL_PLACE_6 = 6;

	/**
	 * JPGファイルから EXIF情報を読み出す
	 * @param fileOpenJpg 読み出すJPGファイル
	 * @param reportable 報告先
	 * @return EXIF情報、読み出せない場合は null
	 */
	static public ExifReadInfo readJpgFile0(File fileOpenJpg, Reportable reportable) {
		IImageMetadata iImageMetadata;
		// Read failures print the stack trace and return null without calling reportable; only the
		// null-metadata case below reports to the user.
		try {
			iImageMetadata = Imaging.getMetadata(fileOpenJpg);
		} catch (ImageReadException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if(iImageMetadata==null) {
			reportable.report(6, fileOpenJpg.getAbsolutePath()+" IImageMetadata が取得できません");
			Chk.wrt("ExifReadInfoUtil::readJpgFile0 iImageMetadata is null");
			return null;
		}
		// Metadata of any other type yields null with only a Chk trace, no report.
		if(iImageMetadata instanceof JpegImageMetadata) {
		} else {
			Chk.wrt("ExifReadInfoUtil::readJpgFile0 iImageMetadata is not JpegImageMetadata");
			return null;
		}
		JpegImageMetadata jpegMetadata = (JpegImageMetadata) iImageMetadata;
		// A missing EXIF directory and an empty field list both give null, so a non-null result
		// always comes from at least one field having been examined, though none need have
		// matched.
		List<TiffField> list = (jpegMetadata.getExif()==null) ? null : jpegMetadata.getExif().getAllFields();
		if(list==null || list.isEmpty()) {
			Chk.wrt("ExifReadInfoUtil::readJpgFile0 list is null");
			return null;
		}

		// The record is created with its file before any field is read; tags absent from the EXIF
		// leave the matching properties untouched, which the CSV writer later tests through the
		// is...Valid getters.
		ExifReadInfo exifReadInfo = new ExifReadInfo(fileOpenJpg);
		readExifFields(list, exifReadInfo);
		return exifReadInfo;
	}

	/**
	 * EXIF情報を読み取る
	 * @param list EXIFのフィールド
	 * @param exifReadInfo 読み取った値の格納先
	 */
	static private void readExifFields(List<TiffField> list, ExifReadInfo exifReadInfo) {
		// The Ref tags may come before or after the coordinate tags, so they are kept here and
		// only applied after the loop.
		String gpsLatitudeRef = null;
		String gpsLongitudeRef = null;
		for(int ii=0; ii<list.size(); ii++) {
			TiffField tiffField = list.get(ii);
			int tag = tiffField.getTag();
			String tagName = tiffField.getTagName();
			Object o = null;
			// A field whose value cannot be decoded, or decodes to null, is skipped and the loop
			// carries on with the next one.
			try {
				o = tiffField.getValue();
			} catch (ImageReadException e) {
				e.printStackTrace();
				continue;
			}
			if(o==null) {
				continue;
			}
			Chk.wrt("ExifReadInfoUtil::readJpgFile1 ii = "+ii+" tag = "+tag+" tagName = "+tagName);
			// This one tag is matched by number, not by name. Its value may arrive as a single
			// RationalNumber or as an array, and only the first element is used; for example 15/2
			// stores 7.5 degrees. The switch has no effect on the name checks that follow.
			switch(tag) {
				case 37893: //0x9405
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 ii = "+ii+" tag = "+tag+" tagName = "+tagName+" カメラの仰角"+" !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

					RationalNumber[] rationalNumbers = (o instanceof RationalNumber) ? new RationalNumber[] {(RationalNumber) o} : (RationalNumber[]) o;
					long numerator = rationalNumbers[0].numerator;
					long denominator = rationalNumbers[0].divisor;
					double degree =  rationalNumbers[0].doubleValue();
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 CameraElevationAngle numerator = "+numerator);
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 CameraElevationAngle denominator = "+denominator);
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 CameraElevationAngle degree = "+degree);
					exifReadInfo.setCameraElevationAngle(degree);
					break;
			}
			// The remaining fields are matched by case-insensitive tag name, and each branch casts
			// the value to the type it expects for that tag.
			if(tagName.compareToIgnoreCase("Model")==0) {
				String model = (String) o;
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 Model = "+model);
				exifReadInfo.setModel(model);
			} else if(tagName.compareToIgnoreCase("XResolution")==0) {
				double xResolution = ((RationalNumber)o).doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 xResolution = "+xResolution);
				exifReadInfo.setXResolution(xResolution);
			} else if(tagName.compareToIgnoreCase("YResolution")==0) {
				double yResolution = ((RationalNumber)o).doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 yResolution = "+yResolution);
				exifReadInfo.setYResolution(yResolution);
			} else if(tagName.compareToIgnoreCase("ResolutionUnit")==0) {
				short resolutionUnit = (short) o;
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 ResolutionUnit = "+resolutionUnit);
				// Only unit 2 passes silently; any other value is logged, but the resolutions are
				// still stored as read, without conversion.
				if(resolutionUnit!=2) {
					ErrorLog.println("ExifReadInfoUtil::readJpgFile1 ResolutionUnit = "+resolutionUnit+" not 2 (inch)");
				}
			} else if(tagName.compareToIgnoreCase("ExifVersion")==0) {
				byte[] byteArray = (byte[]) o;
				// The bytes are turned into text with the platform default charset, and the string
				// is stored as given.
				String s = new String(byteArray);
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 ExifVersion = "+s);
				exifReadInfo.setExifVersion(s);
			} else if(tagName.compareToIgnoreCase("DateTimeOriginal")==0) {
				String datetime = (String) o;	// "2017:08:26 09:31:41"
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 dateTimeOriginal = "+datetime);
				exifReadInfo.setDateTimeOriginal(datetime);
			} else if(tagName.compareToIgnoreCase("FocalLength")==0) {	// 35mm換算ではない　
				double focalLength = ((RationalNumber)o).doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 focalLength = "+focalLength);
				exifReadInfo.setFocalLength(focalLength);
			} else if(tagName.compareToIgnoreCase("FocalLengthIn35mmFormat")==0) {	// 35mm換算「焦点距離」
				short focalLength = (short) o;
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 FocalLengthIn35mmFormat = "+focalLength);
				exifReadInfo.setFocalLength35mmFormat(focalLength);
			} else if(tagName.compareToIgnoreCase("ExifImageWidth")==0) {		// ピクセルのImage Width?
				// The width may be decoded as Short or as Integer depending on how the field is
				// stored; a value of any other type is ignored.
				if(o instanceof Short) {
					short exifImageWidth = (short) o;
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 exifImageWidth = "+exifImageWidth);
					exifReadInfo.setExifImageWidth(exifImageWidth);
				} else if(o instanceof Integer) {
					int exifImageWidth = (int) o;
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 exifImageWidth = "+exifImageWidth);
					exifReadInfo.setExifImageWidth(exifImageWidth);
				}
			} else if(tagName.compareToIgnoreCase("ExifImageLength")==0) {		// ピクセルのImage Height?
				if(o instanceof Short) {
					short exifImageLength = (short) o;
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 exifImageLength = "+exifImageLength);
					exifReadInfo.setExifImageLength(exifImageLength);
				} else if(o instanceof Integer) {
					int exifImageLength = (int) o;
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 exifImageLength = "+exifImageLength);
					exifReadInfo.setExifImageLength(exifImageLength);
				}
			} else if(tagName.compareToIgnoreCase("FocalPlaneXResolution")==0) {
				double focalPlaneXResolution = ((RationalNumber)o).doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 focalPlaneXResolution = "+focalPlaneXResolution);
				// Only the log line divides by 25.4; the stored value is the raw rational.
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 focalPlaneXResolution/25.4 = "+(focalPlaneXResolution/25.4));
				exifReadInfo.setFocalPlaneXResolution(focalPlaneXResolution);
			} else if(tagName.compareToIgnoreCase("FocalPlaneYResolution")==0) {
				double focalPlaneYResolution = ((RationalNumber)o).doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 focalPlaneYResolution = "+focalPlaneYResolution);
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 focalPlaneYResolution/25.4 = "+(focalPlaneYResolution/25.4));
				exifReadInfo.setFocalPlaneYResolution(focalPlaneYResolution);
			} else if(tagName.compareToIgnoreCase("FocalPlaneResolutionUnit")==0) {
				// The unit is only logged and never stored, so both focal-plane resolutions are
				// kept whatever their unit.
				short shortValue = (short) o;
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 FocalPlaneResolutionUnit shortValue = "+shortValue);
			} else if(tagName.compareToIgnoreCase("GPSLatitude")==0) {	// 緯度
				RationalNumber[] rationalNumbers = (RationalNumber[]) o;
				int gps_degree = rationalNumbers[0].intValue();
				double gps_minute = rationalNumbers[1].doubleValue();
				double gps_second = rationalNumbers[2].doubleValue();
				// Degrees, minutes and seconds become decimal degrees, e.g. 35/1, 30/1, 36/1 gives
				// 35 + 0.5 + 0.01 = 35.51. The degree part goes through intValue, so any fraction
				// in it is dropped.
				double degree_double = gps_degree + (gps_minute/60.0) + (gps_second/3600.0);
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 GPSLatitude degree = "+gps_degree+" minute = "+gps_minute+" second = "+gps_second);
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 GPSLatitude degree_double = "+degree_double);
				exifReadInfo.setGpsLatitude(degree_double);
			} else if(tagName.compareToIgnoreCase("GPSLongitude")==0) {  // 経度
				RationalNumber[] rationalNumbers = (RationalNumber[]) o;
				int gps_degree = rationalNumbers[0].intValue();
				double gps_minute = rationalNumbers[1].doubleValue();
				double gps_second = rationalNumbers[2].doubleValue();
				double degree_double = gps_degree + (gps_minute/60.0) + (gps_second/3600.0);
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 GPSLongitude degree = "+gps_degree+" minute = "+gps_minute+" second = "+gps_second);
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 GPSLongitude degree_double = "+degree_double);
				exifReadInfo.setGpsLongitude(degree_double);
			} else if(tagName.compareToIgnoreCase("GPSLatitudeRef")==0) {
				gpsLatitudeRef = (String) o;
			} else if(tagName.compareToIgnoreCase("GPSLongitudeRef")==0) {
				gpsLongitudeRef = (String) o;
			} else if(tagName.compareToIgnoreCase("GPSAltitude")==0) {
				double gpsAltitude = ((RationalNumber)o).doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 gpsAltitude = "+gpsAltitude);
				exifReadInfo.setGpsAltitude(gpsAltitude);
			} else if(tagName.compareToIgnoreCase("GPSImgDirectionRef")==0) {
				String gpsImgDirectionRef = (String) o;
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 GPSImgDirectionRef = "+gpsImgDirectionRef);
				exifReadInfo.setGpsImgDirectionRef(gpsImgDirectionRef);
			} else if(tagName.compareToIgnoreCase("GPSImgDirection")==0) {
				double gpsImgDirection = ((RationalNumber)o).doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 gpsImgDirection = "+gpsImgDirection);
				exifReadInfo.setGPSImgDirection(gpsImgDirection);
			}
		}
		// South latitude and west longitude are stored as negative values.
		if(gpsLatitudeRef!=null && gpsLatitudeRef.trim().equalsIgnoreCase("S") && exifReadInfo.isGpsLatitudeValid()) {
			exifReadInfo.setGpsLatitude(-exifReadInfo.getGpsLatitude());
		}
		if(gpsLongitudeRef!=null && gpsLongitudeRef.trim().equalsIgnoreCase("W") && exifReadInfo.isGpsLongitudeValid()) {
			exifReadInfo.setGpsLongitude(-exifReadInfo.getGpsLongitude());
		}
	}

	/**
	 * EXIF情報をCSVファイルに保存する
	 * @param exifReadInfos 保存するEXIF情報
	 * @param absolutePath_bool1 true ならファイル名を絶対パスで書く
	 * @param fileSv 保存先
	 * @param measurableAction 進捗の通知先、null 可
	 * @param reportable 報告先
	 */
	static public void saveToCsvFile(
			final ExifReadInfo[] exifReadInfos,
			final boolean absolutePath_bool1,
			final File fileSv,
			final MeasurableAction measurableAction,
			final Reportable reportable) {
		// With null or no records, the error is logged and no file is created or reported.
		if(exifReadInfos!=null && exifReadInfos.length!=0) {
		} else {
			ErrorLog.println("ExifReadInfoUtil::saveToCsvFile exifReadInfo0 is null");
			return;
		}
		// PrintStream does not throw on write errors; it records them internally, so failed writes
		// inside the loop do not reach the catch blocks.
		try (
			FileOutputStream fileOutputStream = new FileOutputStream(fileSv);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
		){
			final String delim = ",";
			// The two header rows differ in layout. The English row leaves columns 2 to 4 blank,
			// so its names line up with the EXIF width and length in columns 5 and 6. The Japanese
			// row labels the measured width and height in columns 2 and 3 and leaves 4 to 6 and 14
			// to 15 blank. Both rows span the same 17 columns as the data rows.
			printStream.println("File"+delim+delim+delim+delim+
					"ExifImageWidth"+delim+"ExifImageLength"+delim+
					"GpsLatitude"+delim+"GpsLongitude"+delim+"GpsAltitude"+delim+
					"GPSImgDirectionRef"+delim+"GpsImgDirection"+delim+
					"FocalLength"+delim+"focalLength35mmFormat"+delim+
					"FocalPlaneXResolution"+delim+"FocalPlaneYResolution"+delim+
					"ExifVersion"+delim+"Model");
			printStream.println("ファイル名"+delim+"幅"+delim+"高さ"+delim
					+delim+delim+delim
					+"緯度"+delim+"経度"+delim+"標高"+delim
					+"真方位・磁気方位"+delim+"方位角"+delim
					+"焦点距離"+delim+"35mm判換算焦点距離"+delim
					+delim+delim
					+"EXIFのバージョン"+delim+"カメラのモデル");

			int imageHeightPixelValue = 0;
			int imageWidthPixelValue = 0;

			// The total is set once; the current count below is the 0-based index, while the
			// displayed text is 1-based, e.g. "1 / 20 a.jpg".
			if(measurableAction!=null) {
				measurableAction.measureCountAll = exifReadInfos.length;
			}

			for(int ii=0; ii<exifReadInfos.length; ii++) {
				final ExifReadInfo exifReadInfo = exifReadInfos[ii];
				String s = "";
				final File fileOpenJpg = exifReadInfo.getFileOpenJpg();
				if(absolutePath_bool1) {
					s = s + fileOpenJpg.getAbsolutePath();
				} else {
					s = s + fileOpenJpg.getName();
				}
				if(measurableAction!=null) {
					measurableAction.measureCountCurrent = ii;
					measurableAction.measureString1 = (ii+1)+" / "+exifReadInfos.length+" "+fileOpenJpg.getName();
				}
				// Each image file is opened again to get its real pixel size, so the JPEGs must
				// still be readable when saving. A null size leaves columns 2 and 3 empty.
				Dimension dim = JPGFileUtil.getDimension(fileOpenJpg, reportable);
				// 画像の幅、高さ
				if(dim!=null) {
					imageWidthPixelValue = dim.width;
					imageHeightPixelValue = dim.height;
					s = s + delim+imageWidthPixelValue;
					s = s + delim+imageHeightPixelValue;
				} else {
					s = s + delim+delim;
				}
				// 画像のサイズとEXIFのサイズが異なる場合はその旨を書く
				// EXIFのExifImageWidthは存在しない場合がある
				if(exifReadInfo.isExifImageWidthValid() && exifReadInfo.isExifImageLengthValid()) {
					final int exifImageWidth_int = exifReadInfo.getExifImageWidth();
					final int exifImageLength_int = exifReadInfo.getExifImageLength();
					s = s + delim;
					if(dim!=null) {
						if( (dim.width!=exifImageWidth_int) || (dim.height!=exifImageLength_int)) {
							s = s + "画像のサイズとEXIFのサイズが異なります";
						}
					}
					s = s + delim+exifImageWidth_int;
					s = s + delim+exifImageLength_int;
				} else {
					s = s + delim+delim+delim;
				}
				// From here on, every field first appends its delimiter and then its value only if
				// it is valid or non-null. A missing value leaves an empty cell, so each row keeps
				// exactly 17 columns.
				double gpsLatitude_double = 0;
				s = s + delim;
				if(exifReadInfo.isGpsLatitudeValid()) {
					gpsLatitude_double = exifReadInfo.getGpsLatitude();
					s = s + Fmt.fmt(gpsLatitude_double, DECIMAL_PLACE_6);
				}
				double gpsLongitude_double = 0;
				s = s + delim;
				if(exifReadInfo.isGpsLongitudeValid()) {
					gpsLongitude_double = exifReadInfo.getGpsLongitude();
					s = s + Fmt.fmt(gpsLongitude_double, DECIMAL_PLACE_6);
				}
				double gpsAltitude_double = 0;
				s = s + delim;
				if(exifReadInfo.isGpsAltitudeValid()) {
					gpsAltitude_double = exifReadInfo.getGpsAltitude();
					s = s + Fmt.fmt(gpsAltitude_double, DECIMAL_PLACE_3);
				}
				s = s + delim;
				String gpsImgDirectionRef = exifReadInfo.getGpsImgDirectionRef();
				if(gpsImgDirectionRef!=null) {
					s = s + gpsImgDirectionRef;
				}
				s = s + delim;
				double gpsImgDirection_double = 0;
				if(exifReadInfo.isGPSImgDirectionValid()) {
					gpsImgDirection_double = exifReadInfo.getGpsImgDirection();
					s = s + Fmt.fmt(gpsImgDirection_double, DECIMAL_PLACE_3);
				}
				double focalLength_double = 0;
				s = s + delim;
				if(exifReadInfo.isFocalLengthValid()) {
					focalLength_double = exifReadInfo.getFocalLength();
					s = s + Fmt.fmt(focalLength_double, DECIMAL_PLACE_1);
				}
				short focalLength35mmFormat_short = 0;
				s = s + delim;
				if(exifReadInfo.isFocalLength35mmFormatValid()) {
					focalLength35mmFormat_short = exifReadInfo.getFocalLength35mmFormat();
					s = s + Short.toString(focalLength35mmFormat_short);
				}
				double focalPlaneXResolution_double = 0;
				s = s + delim;
				if(exifReadInfo.isFocalPlaneXResolutionValid()) {
					focalPlaneXResolution_double = exifReadInfo.getFocalPlaneXResolution();
					s = s + Fmt.fmt(focalPlaneXResolution_double, DECIMAL_PLACE_6);
				}
				double focalPlaneYResolution_double = 0;
				s = s + delim;
				if(exifReadInfo.isFocalPlaneYResolutionValid()) {
					focalPlaneYResolution_double = exifReadInfo.getFocalPlaneYResolution();
					s = s + Fmt.fmt(focalPlaneYResolution_double, DECIMAL_PLACE_6);
				}
				s = s + delim;
				String exifVersion_String = exifReadInfo.getExifVersion();
				if(exifVersion_String!=null) {
					s = s + exifVersion_String;
				}
				s = s + delim;
				String model_string = exifReadInfo.getModel();
				if(model_string!=null) {
					s = s + model_string;
				}
				printStream.println(s);
			}
			// Closing here flushes the buffered output before reportSave announces the file; the
			// try-with-resources close that follows does nothing more.
			printStream.close();
			reportable.reportSave(fileSv, "データ数="+Fmt.insertComma(exifReadInfos.length));
		} catch (FileNotFoundException e) {
			// Failing to open the file is reported, and reportSave is not called in either catch
			// branch.
			reportable.report(4, fileSv.getAbsolutePath()+"を保存のため開くことができません");
		} catch (IOException e) {
			reportable.report(4, fileSv.getAbsolutePath()+"保存でエラーが発生しました");
		}
	}

	/**
	 * Writes a KML file for one photo, with a single placemark named after the JPEG file name
	 * without its extension. The coordinates, altitude and direction are read without any
	 * is...Valid check, so unset values go to the placemark as they stand.
	 */
	static public void saveKmlCamera(ExifReadInfo exifReadInfo, File fileKmlAbs, Reportable reportable) {
		final File fileJpgAbs = exifReadInfo.getFileOpenJpg();
		final String nameJpg = StringUtil.getBodyName(fileJpgAbs.getName());
		final double lat = exifReadInfo.getGpsLatitude();
		final double lng = exifReadInfo.getGpsLongitude();
		final double gpsAltitude_double = exifReadInfo.getGpsAltitude();
		final double gpsImgDirection_double = exifReadInfo.getGpsImgDirection();

		final Kml kml = new Kml();
		final Folder folderCamera = kml.createAndSetFolder();
		// Point3d takes longitude as x, latitude as y and altitude as z, and the image direction
		// is passed as a separate argument.
		KMLSaveUtil.addPlacemarkPointToFolderCamera(
				nameJpg,
				new Point3d(lng, lat, gpsAltitude_double),
				gpsImgDirection_double,
				true,
				0,
				folderCamera);
		// On failure the stack trace is printed and the error is reported, and reportSave is not called.
		try {
			kml.marshal(fileKmlAbs);
			reportable.reportSave(fileKmlAbs, null);
		} catch (Exception e) {
			e.printStackTrace();
			reportable.report(4, fileKmlAbs.getAbsolutePath()+"保存でエラーが発生しました");
		}
	}
}
