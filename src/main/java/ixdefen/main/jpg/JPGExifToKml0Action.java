/*
 * Reads GPS latitude, longitude and altitude from JPEG EXIF tags and writes, for each image, a KML
 * file holding a four-sided view pyramid. The pyramid is built from the dialog's focal length and
 * sensor size and turned by the EXIF camera direction. processDialog or processDialogForBatch must
 * run first, since they create the shared dialog that every later step reads. process00 then
 * passes through process01 and process02 to process03, which checks the paths. For each JPEG it
 * fills a fresh DataSet through processDataSet0 and processDataSet1, then calls
 * processSaveKmlPyramid. That method converts the position with BL2XY, writes the KML and adds
 * numbered entries to checkInfo and confirmInfo.
 */
package ixdefen.main.jpg;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;

import ixdefen.file.exif.ExifInfo;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.FourSidePyramid;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.IImageMetadata;
import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;

/**
 * JPEGファイルのEXIFタグからKMLデータを得るアクション
 *
 */
public class JPGExifToKml0Action extends WelraTroAction {
	
	/**
	 * シリアルバージョンＩＤ
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "JPEGのEXIF情報からKML";
	
	/**
	 * ダイアログ
	 */
	private JPGExifToKml0Dialog jpgExifToKml0Dialog;
	
	/**
	 * 未設定値
	 */
	private static final double UNDEFINED_DOUBLE = Double.MAX_VALUE;
	
	/**
	 * 透明度
	 */
	private static final float TRANSPARENCY = 0.5f; 

	/**
	 * コンストラクタ
	 * 
	 * @param enabled	有効か
	 * @param appMediator     アプリ調停クラス
	 */
	public JPGExifToKml0Action(boolean enabled, AppMediator appMediator) {
		// MENU_NAME serves as both the menu label and the title of every confirm dialog and report
		// prefix used here.
		super(MENU_NAME, enabled, appMediator);
	}


	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {
		// The flag is only ever set to true here, never cleared, so a failed check leaves whatever
		// value it already had.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/**
	 * ダイアログ処理
	 */
	@Override
	public boolean processDialog() {
		
		// ライセンスチェック
		processCheckLicense();
		
		// ライセンス無し
		if (!hasLicense) {
			// データを改変する旨の確認ダイアログを表示する（Cancelが選択されたらもどる）
			boolean result = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			// Cancel ends the action before the input dialog is built or shown.
			if (!result) {
				return false;
			}
		}
		
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログの初回
		if (jpgExifToKml0Dialog == null) {
			jpgExifToKml0Dialog = new JPGExifToKml0Dialog(MENU_NAME, classNameAction, null, appMediator);					
			jpgExifToKml0Dialog.initialize();
			jpgExifToKml0Dialog.pack();
			jpgExifToKml0Dialog.setLocationToCenter(landFrame);
		}
		// ダイアログが２回以上
		else {
			jpgExifToKml0Dialog.initialize();
		}

		// ダイアログ表示
		jpgExifToKml0Dialog.setVisible(true);
		
		// OKでなかったらおわり
		if (!jpgExifToKml0Dialog.isOK()) {
			// Returning false on anything but OK keeps process00 from running with unconfirmed
			// dialog values.
			return false;
		}
		return true;
	}
	
	/**
	 * バッチモード処理ダイアログ
	 * 
	 * @param file ファイル（フォルダの場合もある）
	 * @param reportable レポート
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		
		// ライセンスチェック
		processCheckLicense();
		
		// Batch mode prepares the dialog with the given file or folder but never shows it, so no
		// OK check is made.
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログの初回
		if (jpgExifToKml0Dialog == null) {
			jpgExifToKml0Dialog = new JPGExifToKml0Dialog(MENU_NAME, classNameAction, file, appMediator);					
			jpgExifToKml0Dialog.initialize();
			jpgExifToKml0Dialog.pack();
			jpgExifToKml0Dialog.setLocationToCenter(landFrame);
		}
		// ダイアログが２回以上
		else {
			// updateIni must run before initialize so that initialize picks up the batch file on a
			// reused dialog.
			jpgExifToKml0Dialog.updateIni(true, file);
			jpgExifToKml0Dialog.initialize();
		}
	}

	
	/**
	 * 場合分け処理
	 * 
	 * @param checkInfo チェックデータ
	 * @param confirmInfo 確認データ
	 * @param rect3d 矩形
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		// The result is always true, whatever happens; every failure is only written to
		// landReport.
		process01(checkInfo, confirmInfo, rect3d);
		return true;
	}
	
	/**
	 * 処理
	 * 
	 * @param checkInfo チェックデータ
	 * @param confirmInfo 確認データ
	 * @param rect3d 矩形
	 */
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		// ライセンス無し
		if (!hasLicense) {
			// With no license, processing still goes on after this report.
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		
		process02(checkInfo, confirmInfo, rect3d);
	}
	
	/**
	 * 処理
	 * 
	 * @param checkInfo チェックデータ
	 * @param confirmInfo 確認データ
	 * @param rect3d 矩形
	 */
	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		
		// センサーサイズ　幅（単位ミリメートル）
		double sensorWidth = jpgExifToKml0Dialog.getSensorWidth();
		// センサーサイズ　高（単位ミリメートル）
		double sensorHeight = jpgExifToKml0Dialog.getSensorHeight();
		// These dialog values are only reported here; processSaveKmlPyramid reads them again from
		// the dialog for each image.
		landReport.report(3, "センサーサイズ 幅 = " + sensorWidth);
		landReport.report(3, "センサーサイズ 高 = " + sensorHeight);
		
		// 焦点距離　（単位ミリメートル）
		double focalLength = jpgExifToKml0Dialog.getFocalLength();
		landReport.report(3, "焦点距離 = " + focalLength);
				
		// 平面直角座標座標系（ｘｙ座標系）
		int coordSystemNumber = jpgExifToKml0Dialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系 = " + coordSystemNumber);
		
		process03(checkInfo, confirmInfo, rect3d);		
	}

	/**
	 * 処理
	 * 
	 * @param checkInfo チェックデータ
	 * @param confirmInfo 確認データ
	 * @param rect3d 矩形
	 */
	private void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		// saveFolder stays null when KML output is off; images are then still read, but no KML is
		// written and checkInfo and confirmInfo get nothing.
		File saveFolder = null;
		// KML出力フォルダ
		if (jpgExifToKml0Dialog.isSaveKmlPyramid()) {
			// KML出力フォルダ取得
			String folderPath = jpgExifToKml0Dialog.getSaveKmlPyramid();
			// 未設定
			if (folderPath == null || folderPath.length() == 0) {
				landReport.report(4, "KML出力フォルダが指定されていません");
				return;
			}
			saveFolder = new File(folderPath);
			// 存在しない
			if (!saveFolder.exists()) {
				landReport.report(4, folderPath + " KML出力フォルダがありません");
				return;
			}
			landReport.report(3, "KML出力フォルダ " + saveFolder.getAbsolutePath());			
		}
		
		// フォルダの場合
		if (!jpgExifToKml0Dialog.isFileOrFolderFile()) {
			// 入力パス
			String folderPath = jpgExifToKml0Dialog.getOpenJpg();
			// 未設定
			if (folderPath == null || folderPath.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File folder = new File(folderPath);
			// 存在しない
			if (!folder.exists()) {
				landReport.report(4, folderPath + " フォルダがありません");
				return;
			}
			// フォルダでない
			if (!folder.isDirectory()) {
				landReport.report(4, folderPath + " フォルダではありません");
				return;
			}
			// フォルダでjpgファイルがない
			File[] files = JPGFileUtil.listupJpgFiles(folder, landReport);
			// Only null is treated as no JPEGs; an empty array just runs the loop zero times.
			if (files == null) {
				landReport.report(4, folderPath + " フォルダにJPGファイルがありません");
				return;
			}
			landReport.report(3, "JPG入力フォルダ " + folder.getAbsolutePath());
			// 各ファイル　ループ
			for (int i = 0; i < files.length; i++) {
				// データセット
				DataSet dataSet = new DataSet();
				// データ取得
				processDataSet0(files[i], dataSet);	
				// KMLピラミッド出力
				if (saveFolder != null) {
					processSaveKmlPyramid(files[i], dataSet, saveFolder, checkInfo, confirmInfo);
				}
			}
		}
		// ファイルの場合
		else {
			// 入力パス
			String filePath = jpgExifToKml0Dialog.getOpenJpg();
			// 未設定
			if (filePath == null || filePath.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File file = new File(filePath);
			// 存在しない
			if (!file.exists()) {
				landReport.report(4, filePath + " ファイルがありません");
				return;
			}
			// ファイルでない
			if (!file.isFile()) {
				landReport.report(4, filePath + " ファイルではありません");
				return;
			}
			// データセット
			DataSet dataSet = new DataSet();

			// データ取得
			processDataSet0(file, dataSet);
							
			// KMLピラミッド出力
			if (saveFolder != null) {
				processSaveKmlPyramid(file, dataSet, saveFolder, checkInfo, confirmInfo);
			}			
		}		
	}
	
	/**
	 * KMLファイル出力
	 * 
	 * @param jpgFile JPGファイル
	 * @param dataSet データセット
	 * @param saveFolder 保存フォルダ
	 * @param checkInfo チェックデータ
	 * @param confirmInfo 確認データ
	 */
	private void processSaveKmlPyramid(File jpgFile, DataSet dataSet, File saveFolder, 
			CheckInfo checkInfo, CheckInfo confirmInfo) {
		// 平面直角座標座標系
		int coordSystemNumber = jpgExifToKml0Dialog.getCoordSystemNumber();
		// 緯度
		double gpsLatitude = dataSet.getGpsLatitude();
		// 経度
		double gpsLongitude = dataSet.getGpsLongitude();
		// 緯度経度未設定
		if (gpsLatitude == UNDEFINED_DOUBLE || gpsLongitude == UNDEFINED_DOUBLE) {
			landReport.report(4, jpgFile.getAbsolutePath() + " 緯度経度の情報がありません"); 
			return;
		}
		// BL to XY
		if (!BL2XY.calcXYDegree(gpsLongitude, gpsLatitude, coordSystemNumber)) {
		    ErrorLog.println("JPGExifToKml0Action::processSaveKmlPyramid cannot get x y");
			return;
		}
		// x
		double coordinateX = BL2XY.coordinateX;
		// y
		double coordinateY = BL2XY.coordinateY;
		
		// 高度
		double gpsAltitude = dataSet.getGpsAltitude();
		// 高度を取得できない場合
		if (gpsAltitude == UNDEFINED_DOUBLE) {
			landReport.report(4, jpgFile.getAbsolutePath() + " 高度の情報がありません"); 
			return;
		}	        
		// センサーサイズ　幅（単位ミリメートル）
		double sensorWidth = jpgExifToKml0Dialog.getSensorWidth();
		// センサーサイズ　高（単位ミリメートル）
		double sensorHeight = jpgExifToKml0Dialog.getSensorHeight();
		// 焦点距離　（単位ミリメートル）
		double focalLength = jpgExifToKml0Dialog.getFocalLength();
		
		////////////////////////////
		// 出力ファイル名
		////////////////////////////
		
		// 出力ファイル名
		String fileName = "";
		// For focal length 24.0 and a 36.0 by 24.0 sensor, the suffix is "_24.0_36.0_24.0", so
		// IMG.jpg gives IMG_24.0_36.0_24.0.kml.
		fileName += ("_" + focalLength);		
		fileName += ("_" + sensorWidth);		
		fileName += ("_" + sensorHeight);

		////////////////////////////////////////////////
		
		// 基準の高度
		double zCen = gpsAltitude;
		
		// 回転マトリックス
		Matrix3d rot = new Matrix3d();
		// The identity matrix leaves the pyramid unrotated when the image has no direction.
		rot.setIdentity();
		
		// Exifの場合
		ExifInfo exifInfo = new ExifInfo(jpgFile);
		// 向き
		if (exifInfo.isValidDirection()) {
			double direction = exifInfo.getDirection();
			Chk.wrt("JPGExifToKml0Action::processSaveKmlPyramid direction = " + direction + " degree");
			// The angle is 90 minus the direction. A direction of 30 gives 60 degrees, about 1.047
			// radians; 0 gives 90 degrees and 90 gives 0. rotZ replaces the identity with that
			// rotation about the z axis.
			double rad = Math.toRadians(-direction + 90.0 + 0.0);
			rot.rotZ(rad);
		}
		else {
			// A missing direction is only reported; the pyramid is still built with the unrotated
			// matrix.
			landReport.report(6, jpgFile.getAbsolutePath() + " カメラの向き（方位角）情報がありません");
		}
				
        // ４辺
        TriPoint[] fourSidePyramid0
        = FourSidePyramid.getFourSidePyramid0(
        		focalLength, sensorWidth, sensorHeight, zCen, rot,   
        		coordinateX, coordinateY, gpsAltitude);

		Chk.wrt("JPGExifToKml0Action::processSaveKmlPyramid");
			        
        // ファイル名
        String fileNameBody = StringUtil.getBodyName(jpgFile.getName());
		// The file lands in saveFolder, and a second image with the same name body and settings
		// writes to the same file.
		File saveFile = new File(saveFolder, fileNameBody + fileName + ".kml");
		
		// KMLファイル保存
		Kml kml = new Kml();
		// createAndSetFolder makes the folder the KML document's root feature, so the polygon
		// added below lands inside it.
		Folder folder = kml.createAndSetFolder();
		// ポリゴン
		KMLSaveUtil.addPlacemarkPolygonToFolder(fileNameBody, 
	            fourSidePyramid0, true, coordSystemNumber, false, 
	            Color.BLUE, Color.CYAN, TRANSPARENCY, folder);
		
		try {
			// A failed write is reported, and the position and view data below are then not added.
			kml.marshal(saveFile);
			landReport.reportSave(saveFile);
		} catch (Exception e) {
			e.printStackTrace();
			landReport.report(4, saveFile.getAbsolutePath() + " KMLファイルを保存できません");
			return;
		}
		
        // 位置データに追加する
        Point3d sen = new Point3d(coordinateX, coordinateY, gpsAltitude);
        
		// The counter rises once per saved KML, so each image's position entry gets its own
		// number; the camera point is passed in both point slots.
		++consecutiveChecked;
		checkInfo.addInfo(consecutiveChecked, fileNameBody + " Z=" + gpsAltitude, 
				sen, 
				sen
			);			
		
		// 視野データに追加する
		if (jpgExifToKml0Dialog.isConfirmPyramid()) {
			// One confirm number is shared by all faces of this image's pyramid, and each face
			// becomes a separate polyline entry.
			++consecutiveConfirm;
	        for (int i = 0; i < fourSidePyramid0.length; i++) {
	            Polyline3d polyline3d = fourSidePyramid0[i].createPolyline3d();
	            // Each face gets its own camera point object instead of sharing one across
	            // entries.
	            Point3d sen2 = new Point3d(coordinateX, coordinateY, gpsAltitude);
	    		confirmInfo.addInfo(consecutiveConfirm, fileNameBody + " Z=" + gpsAltitude, 
	    				polyline3d, 
	    				sen2, 
	    				polyline3d	    				
	    			);
	            
	        }
		}
		
	}
	
	/**
	 * JPGファイルからEXIFデータ取得
	 * 
	 * @param jpgFile	JPGファイル
	 * @param dataSet	データセット
	 */
	private void processDataSet0(File jpgFile, DataSet dataSet) {
		
	    IImageMetadata iImageMetadata = null;
	    
	    // ImageMetadataを取り出す
	    try {
			iImageMetadata = Imaging.getMetadata(jpgFile);
		} catch (ImageReadException e1) {
			e1.printStackTrace();
			return;
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
	    
	    // ImageMetadataが取り出せなかった
	    if (iImageMetadata == null) {
	    	// Without metadata the DataSet is left unset, as on a read error.
	    	landReport.report(6, jpgFile.getAbsolutePath() + " IImageMetadata が取得できません");
			Chk.wrt("JPGExifToKml0Action::processDataSet0 iImageMetadata is null");
	        return;
	    }
	    
	    // JpegImageMetadataでない
	    if (!(iImageMetadata instanceof JpegImageMetadata)) {
	        //これが表示されるということはおかしい
			Chk.wrt("JPGExifToKml0Action::processDataSet0 iImageMetadata is not JpegImageMetadata");
	        return;
	    }
	    
        
	    // exif情報を取り出す
        JpegImageMetadata jpegImageMetadata = (JpegImageMetadata) iImageMetadata;
        
        // getExif returns the EXIF directory, whose fields include the GPS tags matched in
        // processDataSet1.
        TiffImageMetadata tiffImageMetadata = jpegImageMetadata.getExif();
        if (tiffImageMetadata == null) {
        	landReport.report(6, jpgFile.getAbsolutePath() + " EXIF情報が取得できません");
        	Chk.wrt("JPGExifToKml0Action::processDataSet0 tiffImageMetadata is null");
        	return;
        }
        List<TiffField> list = tiffImageMetadata.getAllFields();
        if (list == null || list.isEmpty()) {
        	Chk.wrt("JPGExifToKml0Action::processDataSet0 list is null");
        	return;
        }

        // 各タグからデータを取得する
        processDataSet1(list, dataSet);
	}

	/**
	 * 各EXIFタグからデータ取得
	 * 
	 * @param list	EXIFタグリスト
	 * @param dataSet	データセット
	 */
	private void processDataSet1(List<TiffField> list, DataSet dataSet) {
        TiffField tiffField;
        // The N/S and E/W references are kept until after the loop, because the tags can come in
        // any order relative to the values they sign.
        String gpsLatitudeRef = null;
        String gpsLongitudeRef = null;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            tiffField = list.get(i);
            tiffField.getTag();
            String tagName = tiffField.getTagName();
            Object value = null;
            // A field whose value can't be read is skipped, and the other tags are still
            // processed.
            try {
                value = tiffField.getValue();
            }
            catch (ImageReadException e) {
            	e.printStackTrace();
            	continue;
            }
            if (value != null) {
                // Tag names are matched ignoring case; each branch casts the value to the type
                // that EXIF tag carries.
                if (tagName.compareToIgnoreCase("FocalLength") == 0) {
                	RationalNumber rationalNumber = (RationalNumber) value;
                	double focalLength = rationalNumber.doubleValue();
                	Chk.wrt("JPGExifToKml0Action::processDataSet1 focalLength = " + focalLength);
                	dataSet.setFocalLength(focalLength);
                }
                else if (tagName.compareToIgnoreCase("GPSLatitude") == 0) {
                	// RationalNumber[]（度・分・秒）
                	RationalNumber[] doubles = (RationalNumber[])value;
                	// Index 0 is degrees, 1 is minutes and 2 is seconds; fewer than three entries
                	// would throw.
                	int degree = doubles[0].intValue();
                	double minute = doubles[1].doubleValue();
                	double second = doubles[2].doubleValue();
                	Chk.wrt("JPGExifToKml0Action::processDataSet1 GPSLatitude degree = " + degree + " minute = " + minute + " second = " + second);
                	// Converts degrees, minutes and seconds into decimal degrees. For example 35,
                	// 40 and 30.0 give 35 + 40/60 + 30/3600 = 35.675. Degrees are cut to a whole
                	// number before the sum.
                	double decimal = (double)degree + minute / 60.0 + second / 3600.0;
                	dataSet.setGpsLatitude(decimal);
                }
                else if (tagName.compareToIgnoreCase("GPSLongitude") == 0) {
                	// RationalNumber[]（度・分・秒）
                	RationalNumber[] doubles = (RationalNumber[])value;
                	int degree = doubles[0].intValue();
                	double minute = doubles[1].doubleValue();
                	double second = doubles[2].doubleValue();
                	Chk.wrt("JPGExifToKml0Action::processDataSet1 GPSLongitude degree = " + degree + " minute = " + minute + " second = " + second);
                	// Same conversion as latitude. For example 139, 45 and 0 give 139 + 45/60 =
                	// 139.75.
                	double decimal = (double)degree + minute / 60.0 + second / 3600.0;
                	dataSet.setGpsLongitude(decimal);
                }
                else if (tagName.compareToIgnoreCase("GPSLatitudeRef") == 0) {
                	gpsLatitudeRef = (String) value;
                }
                else if (tagName.compareToIgnoreCase("GPSLongitudeRef") == 0) {
                	gpsLongitudeRef = (String) value;
                }
                else if (tagName.compareToIgnoreCase("GPSAltitude") == 0) {
                	// Altitude is taken as a plain positive number; it is used as it is for the
                	// pyramid and the reports.
                	RationalNumber rationalNumber = (RationalNumber) value;
                	double gpsAltitude = rationalNumber.doubleValue();
                	Chk.wrt("JPGExifToKml0Action::processDataSet1 GPSLongitude gpsAltitude = " + gpsAltitude);
                	dataSet.setGpsAltitude(gpsAltitude);
                }
            }
        }
        // 南緯・西経は負の値
        if (gpsLatitudeRef != null && gpsLatitudeRef.trim().equalsIgnoreCase("S") && dataSet.getGpsLatitude() != UNDEFINED_DOUBLE) {
        	dataSet.setGpsLatitude(-dataSet.getGpsLatitude());
        }
        if (gpsLongitudeRef != null && gpsLongitudeRef.trim().equalsIgnoreCase("W") && dataSet.getGpsLongitude() != UNDEFINED_DOUBLE) {
        	dataSet.setGpsLongitude(-dataSet.getGpsLongitude());
        }
        
	}

	/**
	 * JPGファイルのExifデータ
	 */
    private class DataSet {
    	
    	/**
    	 * 焦点距離
    	 */
    	private double focalLength = Double.MAX_VALUE;
    	
    	/**
    	 * GPS緯度
    	 */
    	private double gpsLatitude = UNDEFINED_DOUBLE;
    	
    	/**
    	 * GPS経度
    	 */
    	private double gpsLongitude = UNDEFINED_DOUBLE;
    	
    	/**
    	 * GPS高度
    	 */
    	private double gpsAltitude = UNDEFINED_DOUBLE;
    	
    	/**
    	 * 焦点距離設定
    	 * 
    	 * @param focalLength 焦点距離
    	 */
    	void setFocalLength(double focalLength) {
    		this.focalLength = focalLength;
    	}
    	
    	/**
    	 * 焦点距離復帰
    	 * 
    	 * @return	焦点距離
    	 */
    	double getFocalLength() {
    		return focalLength;
    	}
    	
    	/**
    	 * GPS緯度設定
    	 * 
    	 * @param gpsLat GPS緯度
    	 */
    	void setGpsLatitude(double gpsLat) {
    		this.gpsLatitude = gpsLat;
    	}
    	
    	/**
    	 * GPS緯度復帰
    	 * 
    	 * @return	GPS緯度
    	 */
    	double getGpsLatitude() {
    		return gpsLatitude;
    	}
    	
    	/**
    	 * GPS経度設定
    	 * 
    	 * @param gpsLong GPS経度
    	 */
    	void setGpsLongitude(double gpsLong) {
    		this.gpsLongitude = gpsLong;
    	}
    	
    	/**
    	 * GPS経度復帰
    	 * 
    	 * @return	GPS経度
    	 */
    	double getGpsLongitude() {
    		return gpsLongitude;
    	}
    	
    	/**
    	 * GPS高度設定
    	 * 
    	 * @param gpsAlt	GPS高度
    	 */
    	void setGpsAltitude(double gpsAlt) {
    		this.gpsAltitude = gpsAlt;
    	}
    	
    	/**
    	 * GPS高度復帰
    	 * 
    	 * @return	GPS高度
    	 */
    	double getGpsAltitude() {
    		return gpsAltitude;
    	}
    	
    }

}
