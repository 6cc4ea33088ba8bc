package ixdefen.file.exif;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

import ixdefen.util.ErrorLog;

/**
 * JPEG の EXIF に撮影位置などを書き込んだ写真を、別のファイルに保存する（画素は変えない）。
 */
public class ExifUpdateUtil {

	/**
	 * 元の EXIF を残したまま、指定の値を書き込む。null の値は書かない（元の値が残る）。
	 * @param fileIn 元の JPEG
	 * @param resolution 水平・垂直方向の解像度（dpi）
	 * @param make カメラの製造元
	 * @param model カメラのモデル
	 * @param focalLength 焦点距離（mm）
	 * @param focalLength35 35mm 判換算焦点距離（mm）
	 * @param degreeB 緯度（度）
	 * @param degreeL 経度（度）
	 * @param altitude 高度（m）
	 * @param direction 撮影方向（真北からの方位角、度）
	 * @param fileOut 保存する JPEG（元と同じファイルは不可）
	 * @return 保存できたら true
	 */
	public static boolean setExifGPSTag(File fileIn, Integer resolution, String make, String model,
		Double focalLength, Short focalLength35, double degreeB, double degreeL, Double altitude,
		Double direction, File fileOut) {
		if (fileIn.getAbsoluteFile().equals(fileOut.getAbsoluteFile())) {
			ErrorLog.println("ExifUpdateUtil::setExifGPSTag same file " + fileIn.getAbsolutePath());
			return false;
		}
		try {
			TiffOutputSet outputSet = null;
			ImageMetadata imageMetadata = Imaging.getMetadata(fileIn);
			if (imageMetadata instanceof JpegImageMetadata) {
				TiffImageMetadata exif = ((JpegImageMetadata) imageMetadata).getExif();
				if (exif != null) {
					outputSet = exif.getOutputSet();
				}
			}
			if (outputSet == null) {
				outputSet = new TiffOutputSet();
			}
			TiffOutputDirectory rootDirectory = outputSet.getOrCreateRootDirectory();
			if (resolution != null) {
				rootDirectory.removeField(TiffTagConstants.TIFF_TAG_XRESOLUTION);
				rootDirectory.add(TiffTagConstants.TIFF_TAG_XRESOLUTION, RationalNumber.valueOf(resolution.intValue()));
				rootDirectory.removeField(TiffTagConstants.TIFF_TAG_YRESOLUTION);
				rootDirectory.add(TiffTagConstants.TIFF_TAG_YRESOLUTION, RationalNumber.valueOf(resolution.intValue()));
			}
			if (make != null) {
				rootDirectory.removeField(TiffTagConstants.TIFF_TAG_MAKE);
				rootDirectory.add(TiffTagConstants.TIFF_TAG_MAKE, make);
			}
			if (model != null) {
				rootDirectory.removeField(TiffTagConstants.TIFF_TAG_MODEL);
				rootDirectory.add(TiffTagConstants.TIFF_TAG_MODEL, model);
			}
			TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();
			if (focalLength != null) {
				exifDirectory.removeField(ExifTagConstants.EXIF_TAG_FOCAL_LENGTH);
				exifDirectory.add(ExifTagConstants.EXIF_TAG_FOCAL_LENGTH, RationalNumber.valueOf(focalLength.doubleValue()));
			}
			if (focalLength35 != null) {
				exifDirectory.removeField(ExifTagConstants.EXIF_TAG_FOCAL_LENGTH_IN_35MM_FORMAT);
				exifDirectory.add(ExifTagConstants.EXIF_TAG_FOCAL_LENGTH_IN_35MM_FORMAT, focalLength35.shortValue());
			}
			// 緯度経度（南緯・西経は参照を S, W にする）
			outputSet.setGPSInDegrees(degreeL, degreeB);
			TiffOutputDirectory gpsDirectory = outputSet.getOrCreateGPSDirectory();
			if (altitude != null) {
				double value = altitude.doubleValue();
				gpsDirectory.removeField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF);
				gpsDirectory.add(GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF, (byte) (value < 0
					? GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF_VALUE_BELOW_SEA_LEVEL
					: GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF_VALUE_ABOVE_SEA_LEVEL));
				gpsDirectory.removeField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE);
				gpsDirectory.add(GpsTagConstants.GPS_TAG_GPS_ALTITUDE, RationalNumber.valueOf(Math.abs(value)));
			}
			if (direction != null) {
				gpsDirectory.removeField(GpsTagConstants.GPS_TAG_GPS_IMG_DIRECTION_REF);
				gpsDirectory.add(GpsTagConstants.GPS_TAG_GPS_IMG_DIRECTION_REF,
					GpsTagConstants.GPS_TAG_GPS_IMG_DIRECTION_REF_VALUE_TRUE_NORTH);
				gpsDirectory.removeField(GpsTagConstants.GPS_TAG_GPS_IMG_DIRECTION);
				gpsDirectory.add(GpsTagConstants.GPS_TAG_GPS_IMG_DIRECTION, RationalNumber.valueOf(direction.doubleValue()));
			}
			try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileOut))) {
				new ExifRewriter().updateExifMetadataLossless(fileIn, outputStream, outputSet);
			}
			return true;
		} catch (ImageReadException | ImageWriteException | IOException e) {
			ErrorLog.println("ExifUpdateUtil::setExifGPSTag " + fileIn.getAbsolutePath() + " " + e);
			return false;
		}
	}
}
