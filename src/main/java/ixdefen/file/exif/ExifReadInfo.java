/*
 * Holds the values read from one JPEG's EXIF block and derives physical image size and angle of
 * view from them. Package-private setters fill the fields, and public getters and validity checks
 * read them back. Each numeric field starts at a MAX_VALUE sentinel, and each String field starts
 * at null, until a setter replaces it. The sentinel is how the is...Valid methods and the compute
 * methods tell a field that was never read. Each compute method checks the fields it needs. If any
 * is still the sentinel, it logs and returns 0, so callers must treat 0 as "not available".
 */
package ixdefen.file.exif;

import java.io.File;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

public class ExifReadInfo {
	/**
	 * 定数定義
	 */
	private static final double UNDEFINED_DOUBLE = Double.MAX_VALUE;
	/**
	 * Sentinel for the two int image-size fields; isExifImageWidthValid and isExifImageLengthValid
	 * compare against Integer.MAX_VALUE, which is this same value.
	 */
	private static final int UNDEFINED_INT = Integer.MAX_VALUE;
	/**
	 * Sentinel for the 35mm-equivalent focal length, 32767; a stored value of 32767 reads as
	 * missing in isFocalLength35mmFormatValid and getAngleOfView*_35mmFormat.
	 */
	private static final short UNDEFINED_SHORT = Short.MAX_VALUE;
	
	// 35mmフィルム換算焦点距離
	private static final double FOCAL_LENGTH_35_MM = 35F;
	// 35mmフィルム換算画像サイズ
	private static final double FILE_35MM_W_36 = 36F;
	/**
	 * Frame width 36 and height 24 (mm) of 35mm film; the horizontal _35mmFormat angle uses the
	 * width and the vertical one uses the height, paired with focalLengthIn35mmFormat instead of
	 * the real focal length.
	 */
	private static final double FILE_35MM_H_24 = 24F;
	
	// インチ → mm
	private static final double INCH_TO_MILLI_METER_25_POINT_4 = 25.4;
	
	// メンバ変数
	private final File fileOpenJpg;				// 元イメージファイル
	/**
	 * Only stored and returned through package-private accessors; no computation in this class
	 * uses it.
	 */
	private double cameraElevationAngle;		// 仰角
	private String model;						// 機種
	/**
	 * Dots per inch, as implied by the /2.54/10 conversion in getFilmW_mm and getFilmH_mm;
	 * yResolution is used the same way for height.
	 */
	private double xResolution;					// 横解像度
	private double yResolution;					// 縦解像度
	private String exifVersion;					// ExifVersion
	private String dateTimeOriginal;			// DateTimeOriginal
	private double focalLength;					// 焦点距離
	private short focalLengthIn35mmFormat;		// 35mmフィルム換算焦点距離
	private int exifImageWidth;					// ExifImage横サイズ
	private int exifImageLength;				// ExifImage縦サイズ
	/**
	 * Pixels per inch on the focal plane, as implied by the division by 25.4 in the focal-plane
	 * angle methods; this is the per-mm density used to turn pixel counts into sensor size.
	 */
	private double focalPlaneXResolution;		// 横解像度
	private double focalPlaneYResolution;		// 縦解像度

	// GPS情報
	private double gpsLatitude;					// 緯度
	private double gpsLongitude;				// 経度
	private double gpsAltitude;					// 海抜
	private String gpsImgDirectionRef;			// 撮影方角基準
	private double gpsImgDirection;				// 撮影方角

/**
 * Constructor
 * @param fileOpenJpg Jpgファイルオブジェクト
 */
	ExifReadInfo(File fileOpenJpg){
		// Double.MAX_VALUE equals UNDEFINED_DOUBLE, so isCameraElevationAngleValid reports false
		// until setCameraElevationAngle runs.
		this.cameraElevationAngle = Double.MAX_VALUE;
		// String fields use null as their undefined marker and have no is...Valid method, so
		// callers must null-check the getter result.
		this.model = null;
		this.xResolution = UNDEFINED_DOUBLE;
		this.yResolution = UNDEFINED_DOUBLE;
		this.exifVersion = null;
		this.dateTimeOriginal = null;
		this.focalLength = UNDEFINED_DOUBLE;
		this.focalLengthIn35mmFormat = UNDEFINED_SHORT;
		this.exifImageWidth = UNDEFINED_INT;
		this.exifImageLength = UNDEFINED_INT;
		this.focalPlaneXResolution = UNDEFINED_DOUBLE;
		this.focalPlaneYResolution = UNDEFINED_DOUBLE;
		
		// GPS情報
		this.gpsLatitude = UNDEFINED_DOUBLE;
		this.gpsLongitude = UNDEFINED_DOUBLE;
		this.gpsAltitude = UNDEFINED_DOUBLE;
		this.gpsImgDirectionRef = null;
		this.gpsImgDirection = UNDEFINED_DOUBLE;

		// 元イメージファイルストア
		this.fileOpenJpg = fileOpenJpg;
	}

	/**
	 * getFileOpenJpg
	 * @return EXIF情報を取得したJPGファイルオブジェクト
	 */
	public File getFileOpenJpg(){
		return this.fileOpenJpg;
	}
	
	/**
	 * setCameraElevationAngle
	 * @param cameraElevationAngle 仰角
	 */
	void setCameraElevationAngle(double cameraElevationAngle){
		this.cameraElevationAngle = cameraElevationAngle;
	}
	
	/**
	 * getCameraElevationAngle
	 * @return 仰角
	 */
	double getCameraElevationAngle(){
		return this.cameraElevationAngle;
	}
	
	/**
	 * isCameraElevationAngleValid
	 * @return 仰角が取得されたかどうか
	 */
	boolean isCameraElevationAngleValid(){
		// The test is exact equality with the sentinel: NaN never equals it, so a NaN passed to
		// the setter would count as valid.
		if(this.cameraElevationAngle == UNDEFINED_DOUBLE){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * setModel
	 * @param model 機種
	 */
	void setModel(String model){
		this.model = model;
	}
	
	/**
	 * getModel
	 * @return 機種
	 */
	public String getModel(){
		return this.model;
	}

	/**
	 * setXResolution
	 * @param xResolution 横解像度
	 */
	void setXResolution(double xResolution){
		this.xResolution = xResolution;
	}
	
	/**
	 * setYResolution
	 * @param yResolution 縦解像度
	 */
	void setYResolution(double yResolution){
		this.yResolution = yResolution;
	}
	
	/**
	 * setExifVersion
	 * @param exifVersion EXIFファイルバージョン
	 */
	void setExifVersion(String exifVersion){
		this.exifVersion = exifVersion;
	}

	/**
	 * getExifVersion
	 * @return EXIFファイルバージョン
	 */
	public String getExifVersion(){
		return this.exifVersion;
	}
	
	/**
	 * setDateTimeOriginal
	 * @param dateTimeOriginal 撮影日時
	 */
	void setDateTimeOriginal(String dateTimeOriginal){
		this.dateTimeOriginal = dateTimeOriginal;
	}
	
	/**
	 * getDateTimeOriginal
	 * @return 撮影日時
	 */
	public String getDateTimeOriginal(){
		return this.dateTimeOriginal;
	}
	
	/**
	 * setFocalLength
	 * @param focalLength 焦点距離
	 */
	void setFocalLength(double focalLength){
		this.focalLength = focalLength;
	}
	
	/**
	 * isFocalLengthValid
	 * @return 焦点距離が取得されたかどうか
	 */
	public boolean isFocalLengthValid(){
		// Double.MAX_VALUE is the same value as UNDEFINED_DOUBLE, so this matches the sentinel set
		// in the constructor.
		if( this.focalLength != Double.MAX_VALUE ) {
			return true;
		}else{
			return false;
		}
	}
	
		/**
	 * getFocalLength
	 * @return 焦点距離
	 */
	public double getFocalLength(){
		return this.focalLength;
	}

	/**
	 * setFocalLength35mmFormat
	 * @param focalLengthIn35mmFormat 35mmフィルム換算焦点距離
	 */
	void setFocalLength35mmFormat(short focalLengthIn35mmFormat){
		this.focalLengthIn35mmFormat = focalLengthIn35mmFormat;
	}
	
	/**
	 * isFocalLength35mmFormatValid
	 * @return 35mmフィルム換算焦点距離が取得されたかどうか
	 */
	public boolean isFocalLength35mmFormatValid(){
		if( this.focalLengthIn35mmFormat != UNDEFINED_SHORT ) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * getFocalLength35mmFormat
	 * 35mmフィルム換算焦点距離
	 */
	public short getFocalLength35mmFormat(){
		return this.focalLengthIn35mmFormat;
	}

	/**
	 * setExifImageWidth
	 * @param exifImageWidth 画面横サイズ
	 */
	void setExifImageWidth(int exifImageWidth){
		this.exifImageWidth = exifImageWidth;
	}
	
	/**
	 * isExifImageWidthValid
	 * @return 画面横サイズが取得されたかどうか
	 */
	boolean isExifImageWidthValid(){
		if( this.exifImageWidth == Integer.MAX_VALUE ) {
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * getExifImageWidth
	 * @return 画面横サイズ
	 */
	public int getExifImageWidth(){
		return this.exifImageWidth;
	}

	/**
	 * setExifImageLength
	 * @param exifImageLength 画面縦サイズ
	 */
	void setExifImageLength(int exifImageLength){
		this.exifImageLength = exifImageLength;
	}
	
	/**
	 * isExifImageLengthValid
	 * @return 画面縦サイズが取得されたかどうか
	 */
	boolean isExifImageLengthValid(){
		if( this.exifImageLength == Integer.MAX_VALUE ) {
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * getExifImageLength
	 * @return 画面縦サイズ
	 */
	public int getExifImageLength(){
		return this.exifImageLength;
	}
	
	/**
	 * setFocalPlaneXResolution
	 * @param focalPlaneXResolution 横解像度
	 */
	void setFocalPlaneXResolution(double focalPlaneXResolution){
		this.focalPlaneXResolution = focalPlaneXResolution;
	}
	
	/**
	 * isFocalPlaneXResolutionValid
	 * @return 焦点面横解像度が取得されたかどうか
	 */
	public boolean isFocalPlaneXResolutionValid(){
		if( this.focalPlaneXResolution != Double.MAX_VALUE ) {
			return true;
		}else{
			return false;
		}
	}
	
		/**
	 * getFocalPlaneXResolution
	 * @return 焦点面横解像度
	 */
	public double getFocalPlaneXResolution(){
		return this.focalPlaneXResolution;
	}
	
	/**
	 * setFocalPlaneYResolution
	 * @param focalPlaneYResolution 縦解像度
	 */
	void setFocalPlaneYResolution(double focalPlaneYResolution){
		this.focalPlaneYResolution = focalPlaneYResolution;
	}
	
	/**
	 * isFocalPlaneYResolutionValid
	 * @return 焦点面縦解像度が取得されたかどうか
	 */
	public boolean isFocalPlaneYResolutionValid(){
		if( this.focalPlaneYResolution != Double.MAX_VALUE ) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * getFocalPlaneYResolution
	 * @return 焦点面縦解像度
	 */
	public double getFocalPlaneYResolution(){
		return this.focalPlaneYResolution;
	}
	
	/**
	 * setGpsLatitude
	 * @param gpsLatitude 緯度
	 */
	void setGpsLatitude(double gpsLatitude){
		this.gpsLatitude = gpsLatitude;
	}
	
	/**
	 * isGpsLatitudeValid
	 * @return GPS緯度が取得されたかどうか
	 */
	public boolean isGpsLatitudeValid(){
		if( this.gpsLatitude != UNDEFINED_DOUBLE ) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * getGpsLatitude
	 * @return 緯度
	 */
	public double getGpsLatitude(){
		return this.gpsLatitude;
	}

	/**
	 * setGpsLongitude
	 * @param gpsLongitude 経度
	 */
	void setGpsLongitude(double gpsLongitude){
		this.gpsLongitude = gpsLongitude;
	}
	
	/**
	 * isGpsLongitudeValid
	 * @return GPS経度が取得されたかどうか
	 */
	public boolean isGpsLongitudeValid(){
		if( this.gpsLongitude != UNDEFINED_DOUBLE ) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * getGpsLongitude
	 * @return 経度
	 */
	public double getGpsLongitude(){
		return this.gpsLongitude;
	}
	
	/**
	 * setGpsAltitude
	 * @param gpsAltitude 海抜
	 */
	void setGpsAltitude(double gpsAltitude){
		this.gpsAltitude = gpsAltitude;
	}
	
	/**
	 * isGpsAltitudeValid
	 * @return GPS海抜が取得されたかどうか
	 */
	public boolean isGpsAltitudeValid(){
		if( this.gpsAltitude != UNDEFINED_DOUBLE ) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * getGpsAltitude
	 * @return 海抜
	 */
	public double getGpsAltitude(){
		return this.gpsAltitude;
	}
	
	/**
	 * setGpsImgDirectionRef
	 * @param gpsImgDirectionRef 方角基準
	 */
	void setGpsImgDirectionRef(String gpsImgDirectionRef){
		this.gpsImgDirectionRef = gpsImgDirectionRef;
	}
	
	/**
	 * getGpsImgDirectionRef
	 * @return 方角基準
	 */
	public String getGpsImgDirectionRef(){
		return this.gpsImgDirectionRef;
	}

	/**
	 * setGPSImgDirection
	 * @param gpsImgDirection 方角
	 */
	void setGPSImgDirection(double gpsImgDirection){
		this.gpsImgDirection = gpsImgDirection;
	}
	
	/**
	 * isGPSImgDirectionValid
	 * @return GPS方角が取得されたかどうか
	 */
	public boolean isGPSImgDirectionValid(){
		if( this.gpsImgDirection != UNDEFINED_DOUBLE ) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * getGpsImgDirection
	 * @return 方角
	 */
	public double getGpsImgDirection(){
		return this.gpsImgDirection;
	}
	
	/**
	 * Computation
	 */
	
	/**
	 * getFilmW_mm
	 * @return イメージ横長さ（mm)
	 */
	public double getFilmW_mm(){
		// Needs both pixel width and xResolution; if either is missing, it returns 0, which
		// getAngleOfViewHorizontal relies on to detect failure.
		if(this.exifImageWidth == UNDEFINED_INT){
			ErrorLog.println("ExifReadInfo::getFilmW_mm exifImageWidth is undefined");
			return 0F;
		}
		if(this.xResolution == UNDEFINED_DOUBLE){
			ErrorLog.println("ExifReadInfo::getFilmW_mm yResolution is undefined");
			return 0F;
		}
		// Converts dots per inch to dots per mm: 72 / 2.54 = 28.35 dots per cm, then / 10 = 2.835
		// dots per mm.
		double resolution_mm = this.xResolution / 2.54 / 10F;		// mm
		// Pixels divided by dots per mm give the printed width; for example, 4000 px at 72 dpi
		// gives 4000 / 2.835 ≈ 1411 mm.
		double width_mm = (double)this.exifImageWidth / resolution_mm;						// mm

		Chk.wrt("ExifReadInfo::getFilmW_mm width_mm = " + width_mm);
		return width_mm;
	}
	
	/**
	 * getFilmH_mm
	 * @return イメージ縦長さ（mm)
	 */
	public double getFilmH_mm(){
		// Same steps as getFilmW_mm, but on the vertical pixel count and yResolution; it returns 0
		// if either is missing.
		if(this.exifImageLength == UNDEFINED_INT){
			ErrorLog.println("ExifReadInfo::getFilmH exifImageLength is undefined");
			return 0F;
		}
		if(this.yResolution == UNDEFINED_DOUBLE){
			ErrorLog.println("ExifReadInfo::getFilmH_mm yResolution is undefined");
			return 0F;
		}

		// For example, 3000 px at 72 dpi: 72 / 2.54 / 10 ≈ 2.835 dots per mm, so the height is
		// about 1058 mm.
		double resolution_mm = this.yResolution / 2.54 / 10F;		// mm
		double height_mm = (double)this.exifImageLength / resolution_mm;					// mm

		Chk.wrt("ExifReadInfo::getFilmH_mm height_mm = " + height_mm);
		return height_mm;
	}
	
	/**
	 * getAngleOfViewHorizontal
	 * @return 水平画角（ラジアン)
	 */
	public double getAngleOfViewHorizontal(){
		// The focal length is checked first, so a missing focal length returns before getFilmW_mm
		// runs and logs its own errors.
		if(this.focalLength == UNDEFINED_DOUBLE){
			ErrorLog.println("ExifReadInfo::getAngleOfViewHorizontal focalLength is undefined");
			return 0F;
		}		
		double width_mm = getFilmW_mm();
		// getFilmW_mm signals a missing width or resolution by returning 0, and this check turns
		// that into a 0 angle as well.
		if(width_mm <= 0F){
			ErrorLog.println("ExifReadInfo::getAngleOfViewHorizontal width_mm is undefined");
			return 0F;
		}
		
		// Full angle is twice the half-angle from half the width over the focal length; for
		// example, 36 mm at 50 mm gives 2 × atan2(18, 50) ≈ 0.691 rad ≈ 39.6°.
		double angle = 2F * Math.atan2(width_mm / 2F, this.focalLength);

		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal focalLength = " + this.focalLength);
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal width_mm = " + width_mm);
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal angle = " + Fmt.fmt(Math.toDegrees(angle), 2) + " degree");
		
		return angle;
	}

	/**
	 * getAngleOfViewHorizontal_35mmFormat
	 * @return 水平画角（ラジアン）
	 */
	public double getAngleOfViewHorizontal_35mmFormat(){
		// Only the 35mm-equivalent focal length is needed, because the frame width is the fixed 36
		// mm constant.
		if(this.focalLengthIn35mmFormat == UNDEFINED_SHORT){
			ErrorLog.println("ExifReadInfo::getAngleOfViewHorizontal_35mmFormat focalLengthIn35mmFormat is undefined");
			return 0F;
		}
		
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_35mmFormat focalLengthIn35mmFormat = "
				+ this.focalLengthIn35mmFormat);
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_35mmFormat width_mm = 36.0");

		// For example, 28 mm equivalent gives 2 × atan2(18, 28) ≈ 1.143 rad ≈ 65.5°.
		double angle = 2F * Math.atan2(FILE_35MM_W_36 / 2F, this.focalLengthIn35mmFormat);

		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_35mmFormat angle = "
				+ Fmt.fmt(Math.toDegrees(angle), 2) + " degree");

		return angle;
	}

	/**
	 * getAngleOfViewHorizontal_focalPlane
	 * @return 水平画角（ラジアン）
	 */
	public double getAngleOfViewHorizontal_focalPlane(){
		// Checks run in order: focal length, then focal-plane X resolution, then pixel width; the
		// first missing one returns 0.
		if(this.focalLength == UNDEFINED_DOUBLE){
			ErrorLog.println("ExifReadInfo::getAngleOfViewHorizontal_focalPlane focalLength is undefined");
			return 0F;
		}
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_35mmFormat focalLengthIn35mmFormat = " + this.focalLengthIn35mmFormat);
		// A missing focal-plane resolution is written to the Chk.wrt trace rather than to
		// ErrorLog, unlike the other missing inputs here.
		if(! isFocalPlaneXResolutionValid() ){
			Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_focalPlane focalPlaneXResolution is undefined");
			return 0F;
		}else{
			Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_focalPlane focalPlaneXResolution = " + this.focalPlaneXResolution);
		}
		
		if(this.exifImageWidth == UNDEFINED_INT){
			ErrorLog.println("ExifReadInfo::getAngleOfViewHorizontal_focalPlane exifImageWidth is undefined");
			return 0F;
		}

		// Pixels per inch divided by 25.4 gives pixels per mm; for example, 5000 / 25.4 ≈ 196.85.
		double resolution_mm = this.focalPlaneXResolution / INCH_TO_MILLI_METER_25_POINT_4;		// mm
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_focalPlane resolution_mm = " + resolution_mm);

		// Pixel width over pixels per mm is the physical sensor width; for example, 4000 / 196.85
		// ≈ 20.32 mm.
		double sensor_width_mm = (double)this.exifImageWidth / resolution_mm;
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_focalPlane sensor_width_mm = " + sensor_width_mm);

		// With a 24 mm focal length: 2 × atan2(10.16, 24) ≈ 0.800 rad ≈ 45.9°.
		double angle = 2F * Math.atan2(sensor_width_mm / 2F, this.focalLength);

		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_focalPlane angle = " + Fmt.fmt(Math.toDegrees(angle), 2) + " degree");

		return angle;
	}
	
	/**
	 * getAngleOfViewVertical_35mmFormat
	 * @return 垂直画角（ラジアン）
	 */
	public double getAngleOfViewVertical_35mmFormat(){
		// Mirrors getAngleOfViewHorizontal_35mmFormat, but on the 24 mm frame height, so the
		// result is narrower for the same focal length.
		if(this.focalLengthIn35mmFormat == UNDEFINED_SHORT){
			ErrorLog.println("ExifReadInfo::getAngleOfViewVertical_35mmFormat focalLengthIn35mmFormat is undefined");
			return 0F;
		}
		
		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_35mmFormat focalLengthIn35mmFormat = "
				+ this.focalLengthIn35mmFormat);
		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_35mmFormat heigth_mm = 24.0");

		// For example, 28 mm equivalent gives 2 × atan2(12, 28) ≈ 0.810 rad ≈ 46.4°.
		double angle = 2F * Math.atan2(FILE_35MM_H_24 / 2F, this.focalLengthIn35mmFormat);

		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_35mmFormat angle = "
				+ Fmt.fmt(Math.toDegrees(angle), 2) + " degree");

		return angle;
	}
	
	/**
	 * getAngleOfViewVertical_focalPlane
	 * @return 垂直画角（ラジアン）
	 */
	public double getAngleOfViewVertical_focalPlane(){
		// Same order as the horizontal focal-plane method, but on the Y resolution and the pixel
		// length; the first missing input returns 0.
		if(this.focalLength == UNDEFINED_DOUBLE){
			ErrorLog.println("ExifReadInfo::getAngleOfViewVertical_focalPlane focalLength is undefined");
			return 0F;
		}
		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_35mmFormat focalLengthIn35mmFormat = "
							+ this.focalLengthIn35mmFormat);
		if(! isFocalPlaneYResolutionValid() ){
			Chk.wrt("ExifReadInfo::getAngleOfViewVertical_focalPlane focalPlaneYResolution is undefined");
			return 0F;
		}else{
			Chk.wrt("ExifReadInfo::getAngleOfViewVertical_focalPlane focalPlaneYResolution = " + this.focalPlaneYResolution);
		}
		
		if(this.exifImageLength == UNDEFINED_INT){
			ErrorLog.println("ExifReadInfo::getAngleOfViewVertical_focalPlane exifImageLength is undefined");
			return 0F;
		}

		// For example, 5000 pixels per inch / 25.4 ≈ 196.85 pixels per mm, so 3000 px gives a
		// sensor height of about 15.24 mm.
		double resolution_mm = this.focalPlaneYResolution / INCH_TO_MILLI_METER_25_POINT_4;	// mm
		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_focalPlane resolution_mm = " + resolution_mm);

		double sensor_height_mm = (double)this.exifImageLength / resolution_mm;
		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_focalPlane sensor_hight_mm = " + sensor_height_mm);

		// With a 24 mm focal length: 2 × atan2(7.62, 24) ≈ 0.615 rad ≈ 35.3°.
		double angle = 2F * Math.atan2(sensor_height_mm / 2F, this.focalLength);
		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_focalPlane angle = " + Fmt.fmt(Math.toDegrees(angle), 2) + " degree");

		return angle;
	}
}
