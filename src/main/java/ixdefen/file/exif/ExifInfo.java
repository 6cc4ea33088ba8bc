package ixdefen.file.exif;

import java.io.File;
import java.io.IOException;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfo;

import ixdefen.util.ErrorLog;

/**
 * 写真（JPEG, TIFF）の EXIF から、撮影位置（緯度・経度・高度）、撮影方向、撮影日時を読む。
 * 南緯・西経は負の値。
 */
public class ExifInfo {

	/** 緯度（度） */
	private double degreeB;
	/** 経度（度） */
	private double degreeL;
	private boolean isValidBL = false;
	/** 高度（m、海面下は負） */
	private double altitude;
	private boolean isValidAltitude = false;
	/** 撮影方向（度） */
	private double direction;
	private boolean isValidDirection = false;
	/** 撮影日時（DateTimeOriginal、無ければ DateTime）、無ければ null */
	private String dateTime = null;

	/**
	 * 写真を読む。読めない場合は、どの値も無効のまま。
	 * @param file 写真
	 */
	public ExifInfo(File file) {
		try {
			ImageMetadata imageMetadata = Imaging.getMetadata(file);
			TiffImageMetadata tiffImageMetadata = null;
			if (imageMetadata instanceof JpegImageMetadata) {
				tiffImageMetadata = ((JpegImageMetadata) imageMetadata).getExif();
			} else if (imageMetadata instanceof TiffImageMetadata) {
				tiffImageMetadata = (TiffImageMetadata) imageMetadata;
			}
			if (tiffImageMetadata == null) {
				return;
			}
			TiffImageMetadata.GPSInfo gpsInfo = tiffImageMetadata.getGPS();
			if (gpsInfo != null) {
				degreeB = gpsInfo.getLatitudeAsDegreesNorth();
				degreeL = gpsInfo.getLongitudeAsDegreesEast();
				isValidBL = true;
			}
			TiffField fieldAltitude = findField(tiffImageMetadata, GpsTagConstants.GPS_TAG_GPS_ALTITUDE);
			if (fieldAltitude != null) {
				altitude = fieldAltitude.getDoubleValue();
				TiffField fieldRef = findField(tiffImageMetadata, GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF);
				if (fieldRef != null
					&& fieldRef.getIntValue() == GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF_VALUE_BELOW_SEA_LEVEL) {
					altitude = -altitude;
				}
				isValidAltitude = true;
			}
			TiffField fieldDirection = findField(tiffImageMetadata, GpsTagConstants.GPS_TAG_GPS_IMG_DIRECTION);
			if (fieldDirection != null) {
				direction = fieldDirection.getDoubleValue();
				isValidDirection = true;
			}
			TiffField fieldDateTime = findField(tiffImageMetadata, ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
			if (fieldDateTime == null) {
				fieldDateTime = findField(tiffImageMetadata, TiffTagConstants.TIFF_TAG_DATE_TIME);
			}
			if (fieldDateTime != null) {
				dateTime = fieldDateTime.getStringValue().trim();
			}
		} catch (ImageReadException | IOException | RuntimeException e) {
			ErrorLog.println("ExifInfo::ExifInfo " + file.getAbsolutePath() + " " + e);
		}
	}

	private static TiffField findField(TiffImageMetadata tiffImageMetadata, TagInfo tagInfo)
		throws ImageReadException {
		return tiffImageMetadata.findField(tagInfo);
	}

	public boolean isValidBL() {
		return isValidBL;
	}

	/** 緯度（度） */
	public double getDegreeB() {
		return degreeB;
	}

	/** 経度（度） */
	public double getDegreeL() {
		return degreeL;
	}

	public boolean isValidAltitude() {
		return isValidAltitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public boolean isValidDirection() {
		return isValidDirection;
	}

	public double getDirection() {
		return direction;
	}

	public String getDateTime() {
		return dateTime;
	}
}
