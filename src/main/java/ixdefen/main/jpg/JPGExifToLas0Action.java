/*
 * Turns oblique aerial JPEG photos into coloured 3D ground points by casting a ray from the
 * camera's EXIF GPS position through each sampled pixel and intersecting it with TIN triangles
 * read from a text file. processDialog or processDialogForBatch must run first, because they set
 * hasLicense and create jpgExifToLas0Dialog, which every later step reads its settings from.
 * Control then runs process00 to process01 to process02 (parameter checks) to process03 (input and
 * output folders, one or many JPEGs) to process04 (one image, one pass per depression angle) to
 * process05 (one pixel). Each pass can write one LAS file of hit points and one KML outline of the
 * image's footprint. The measureString, measureCount and measureCanceled fields carry progress and
 * cancellation between these loops.
 */
package ixdefen.main.jpg;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import ixdefen.file.exif.ExifAngleFile;
import ixdefen.file.exif.ExifAngleRow;
import ixdefen.file.exif.ExifAngleUtil;
import ixdefen.file.exif.ExifReadInfo;
import ixdefen.file.exif.ExifReadInfoUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3cUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.Segment3dUtl;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointReadUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * JPEGのEXIF情報からLAS(航空機からの斜め写真)
 */
public class JPGExifToLas0Action extends WelraTroAction {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** メニュー表示名 */
	private static final String MENU_NAME = "JPEG\u306eEXIF\u60c5\u5831\u304b\u3089LAS(\u822a\u7a7a\u6a5f\u304b\u3089\u306e\u659c\u3081\u5199\u771f)";

	/** ダイアログ */
	private JPGExifToLas0Dialog jpgExifToLas0Dialog = null;
	
	/** 小数点以下の桁数 */
	private final static int DECIMAL_PLACE_1 = 1;
	
	/**	メートル、真ん中から距離 */
	private final static double EXPAND_RADIUS_100 = 100.0;

	/** DEMをグリッドデータとした処理 */
	final boolean IS_DEM_TIFF_GRID = false;
	
	/** 開発テスト用 */
	final boolean IS_DEVELOP = false;
	
	/**
	 * サンプリングピッチ 10ドット（KML用の外周）
	 */
	private static final int SAMPLING_PITCH_10 = 10;

	/**
	 * コンストラクタ
	 * 
	 * @param enabled
	 *            有効／無効
	 * @param appMediator
	 *            AppMediator
	 */
	public JPGExifToLas0Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}
	
	/**
	 * ライセンスチェックを行う
	 * <ul>
	 *   <li>processDialog前に呼び出す</li>
	 *   <li>このメニューのライセンスをロードする</li>
	 * </ul>
	 */
	private void processCheckLicense() {
		// This only ever sets the flag to true and never clears it, so once a check has passed,
		// the instance keeps the licence for its later runs.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログ
	 * @return	処理を続行する場合は true。中止する場合は false。
	 */
	@Override
	public boolean processDialog() {
		
		processCheckLicense();
		if (!hasLicense) {
			// Without a licence the run goes on only if the user confirms this prompt; the same
			// hasLicense flag is later passed to the LAS writer.
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u30c7\u30fc\u30bf\u3092\u6539\u5909\u3057\u307e\u3059")) {
				return false;
			}
		}
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built, packed and centred only once, and later calls only call initialize
		// again, so one dialog instance holds the settings across runs.
		if (jpgExifToLas0Dialog == null) {
			jpgExifToLas0Dialog = new JPGExifToLas0Dialog(MENU_NAME, className,
					null, appMediator);
			jpgExifToLas0Dialog.initialize();
			jpgExifToLas0Dialog.pack();
			jpgExifToLas0Dialog.setLocationToCenter(landFrame);

		} else {
			jpgExifToLas0Dialog.initialize();

		}
		
		jpgExifToLas0Dialog.setVisible(true);
		// The action goes ahead only when isOK reports true after the dialog is shown; otherwise
		// false stops it before process00.
		if (!jpgExifToLas0Dialog.isOK()) {
			return false;
		}
		return true;
	}
	
	/**
	 * ダイアログ
	 * @param file	入力JPGファイル
	 * @param reportable	報告先
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		
		// Unlike processDialog, this batch path neither asks for confirmation nor shows the
		// dialog; it only prepares it for the given JPEG.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		if (jpgExifToLas0Dialog == null) {
			jpgExifToLas0Dialog = new JPGExifToLas0Dialog(MENU_NAME, className,
					file, appMediator);
			jpgExifToLas0Dialog.initialize();
			jpgExifToLas0Dialog.pack();
			jpgExifToLas0Dialog.setLocationToCenter(landFrame);

		} else {
			// On reuse, updateIni hands the new file to the dialog before initialize runs again.
			jpgExifToLas0Dialog.updateIni(true, file);
			jpgExifToLas0Dialog.initialize();

		}
	}
	
	/**
	 * 抽象メソッド実装 jpg(EXIF) からLAS(航空機からの斜め写真)ファイルを作成
	 * @param chk00		チェック権
	 * @param chk01		チェック権
	 * @param rect3d	ファイル統合ツールでチェックにかかるエリア
	 * @return	正常に処理された場合は true
	 */
	@Override
	public boolean process00(CheckInfo chk00, CheckInfo chk01, Rect3d rect3d) {
		
		// The result is always true; every problem below is only reported, with level 4, and ends
		// the run early.
		process01(chk00, chk01, rect3d);

		return true;
	}

	private void process01(CheckInfo chk00, CheckInfo chk01, Rect3d rect3d) {
		// A missing licence is reported but does not stop processing.
		if (!hasLicense) {
			landReport.report(4, menuName
					+ " - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
		}
		process02(chk00, chk01, rect3d);

	}
	
	private void process02(CheckInfo chk00, CheckInfo chk01, Rect3d rect3d) {
		// These values are read and reported here for the log; process04 reads the same getters
		// again for each image.
		double radius = jpgExifToLas0Dialog.getSearchDistance();
		landReport.report(3, "\u30ab\u30e1\u30e9\u306e\u4f4d\u7f6e\u304b\u3089\u5730\u7269\u307e\u3067\u306e\u6c34\u5e73\u8ddd\u96e2\uff08\u30e1\u30fc\u30c8\u30eb\uff09 = " + radius );
		
		int planeRectAngularCoordinateSystem = jpgExifToLas0Dialog.
				getCoordSystemNumber();
		landReport.report(3, "\u5e73\u9762\u76f4\u89d2\u5ea7\u6a19\u7cfb = " + planeRectAngularCoordinateSystem );

		int samplingPitch = jpgExifToLas0Dialog.getSamplingPitch();
		landReport.report(3, "\u30b5\u30f3\u30d7\u30ea\u30f3\u30b0 = " + samplingPitch );

		double angle0 = jpgExifToLas0Dialog.getAngleOfDepressionMin(landReport);
		double angle1 = jpgExifToLas0Dialog.getAngleOfDepressionMax(landReport);
		landReport.report(3, "\u4fef\u89d2\uff08\u5c0f\uff09 = " + angle0 );
		landReport.report(3, "\u4fef\u89d2\uff08\u5927\uff09 = " + angle1 );
		
		// A negative depression angle ends the run with no report of its own here; the getters
		// were given landReport for their own messages.
		if (angle0 < 0.0) {
			return;
		}
		if (angle1 < 0.0) {
			return;
		}
		
		// Equal bounds are accepted and give a single pass at that angle in process04.
		if (angle0 > angle1) {
			landReport.report(4, "\u4fef\u89d2\u306f\u5c0f\u3055\u3044\u65b9\u304b\u3089\u5927\u304d\u3044\u65b9\u3092\u5165\u529b\u3057\u3066\u4e0b\u3055\u3044");
			return;
		}
		
		appMediator.showReportLastRow();

		process03(chk00, chk01, rect3d);
	}
	
	private void process03(CheckInfo chk00, CheckInfo chk01, Rect3d rect3d) {

		// The TIN text file is required in every mode; its triangles give the ground that the
		// pixel rays hit.
		String inputFileTxt = jpgExifToLas0Dialog.getOpenTinTxt();
		if (inputFileTxt == null || inputFileTxt.length() == 0) {
			landReport.report(4, "TIN(.txt)\u30d5\u30a1\u30a4\u30eb(\u5165\u529b\u30d5\u30a9\u30eb\u30c0)\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		File inputFile = new File(inputFileTxt);
		if (!inputFile.exists()) {
			landReport.report(4, inputFileTxt + " TIN(.txt)\u30d5\u30a1\u30a4\u30eb(\u5165\u529b\u30d5\u30a9\u30eb\u30c0)\u304c\u3042\u308a\u307e\u305b\u3093" );
			return;
		} else {
			landReport.report(3, "TIN(.txt)\u30d5\u30a1\u30a4\u30eb(\u5165\u529b\u30d5\u30a9\u30eb\u30c0) " + inputFile.getAbsolutePath() );

		}

		//	方位角と俯角のファイルが指定されている場合、それを読み込む
		ExifAngleFile exifAngleFile = null;
		{
			// The optional angle CSV is looked up by JPEG file name; it decides which images are
			// converted and can replace the azimuth and the depression angle.
			String csvAngleTxt = jpgExifToLas0Dialog.getOpenCsvAngle();
			if (csvAngleTxt != null && csvAngleTxt.length() > 0) {
				File csvAngleFile = new File(csvAngleTxt);
				if (!csvAngleFile.exists()) {
					landReport.report(4,
							csvAngleTxt + " TIN(.txt)\u30d5\u30a1\u30a4\u30eb(\u5165\u529b\u30d5\u30a9\u30eb\u30c0)\u304c\u3042\u308a\u307e\u305b\u3093" );
					return;
				}
				exifAngleFile = ExifAngleUtil.readCsvFile(csvAngleFile,
						landReport);
			}
		}

		File lasFileDir = null;
		// Each output is optional, but once its checkbox is on, an empty or missing folder stops
		// the whole run.
		if (jpgExifToLas0Dialog.isSaveLas()) {
			String lasFolderTxt = jpgExifToLas0Dialog.getSaveLas();
			if (lasFolderTxt == null || lasFolderTxt.length() == 0) {
				landReport.report(4, "LAS\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			lasFileDir = new File(lasFolderTxt);			
			if (!lasFileDir.exists()) {
				landReport.report(4, lasFolderTxt + " LAS\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093" );
				return;
			} else {
				landReport.report(3, "LAS\u51fa\u529b\u30d5\u30a9\u30eb\u30c0 " + lasFileDir.getAbsolutePath() );
			}
		}

		File kmlFileDir = null;
		if (jpgExifToLas0Dialog.isSaveKml()) {
			String kmlFolderTxt = jpgExifToLas0Dialog.getSaveKml();
			if (kmlFolderTxt == null || kmlFolderTxt.length() == 0) {
				landReport.report(4, "KML\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			kmlFileDir = new File(kmlFolderTxt);			
			if (!kmlFileDir.exists()) {
				landReport.report(4, kmlFolderTxt + " KML\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093" );
				return;
			} else {
				landReport.report(3, "KML\u51fa\u529b\u30d5\u30a9\u30eb\u30c0 " + kmlFileDir.getAbsolutePath() );
			}
		}
		// Collects the EXIF record of each JPEG read in this run, in the same order as they are
		// processed.
		final ArrayList<ExifReadInfo> exifReadInfos = 
				new ArrayList<ExifReadInfo>();

		
		//	JPGフォルダの処理
		if (!jpgExifToLas0Dialog.isFileOrFolderFile()) {
			// Folder mode: every JPEG found in the folder goes through process04 in turn.
			String jpgFolderTxt = jpgExifToLas0Dialog.getOpenJpg();
			if (jpgFolderTxt == null || jpgFolderTxt.length() == 0) {
				landReport.report(4, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			File jpgFolderFile = new File(jpgFolderTxt);			
			if (!jpgFolderFile.exists()) {
				landReport.report(4, jpgFolderTxt + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093" );
				return;
			} 
			if (jpgFolderFile.isDirectory()) {	
			
			} else {
				landReport.report(4, jpgFolderTxt + " \u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093" );
				return;
			}
			// A null list from listupJpgFiles is taken to mean the folder holds no JPEG.
			File[] jpgFolderFiles = JPGFileUtil.
					listupJpgFiles(jpgFolderFile, landReport);
			if (jpgFolderFiles == null) {
				landReport.report(4, jpgFolderTxt + " \u30d5\u30a9\u30eb\u30c0\u306bJPG\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093" );
				return;
			} 
			landReport.report(3, "JPG\u5165\u529b\u30d5\u30a9\u30eb\u30c0 " + jpgFolderFile.getAbsolutePath() );

			for (int i=0; i<jpgFolderFiles.length; i++) {
				int readCount = i + 1;
				// Progress label, for example "3 / 10 IMG.jpg" for the third of ten files.
				measureString0 = readCount + " / " +  jpgFolderFiles.length
						 + " " + jpgFolderFiles[i].getName();

				ExifAngleRow exifAngleRow = null;
				if (exifAngleFile != null) {
					// With a CSV given, files it does not mark for conversion are skipped silently
					// in folder mode.
					if (!exifAngleFile.isExecute(jpgFolderFiles[i].getName())) {
						continue;
					} 
					exifAngleRow = exifAngleFile.
							getExifAngleRow(jpgFolderFiles[i].getName());
				}
				ExifReadInfo	exifReadInfo = ExifReadInfoUtil.
						readJpgFile0(jpgFolderFiles[i], landReport);
				exifReadInfos.add(exifReadInfo);
				process04(jpgFolderFiles[i], exifReadInfo, exifAngleRow,
						inputFile, lasFileDir, kmlFileDir,	chk00, chk01);	
				
				// A cancel during one image also stops the rest of the folder.
				if (measureCanceled) {
					return;
				}
			}			

			// Returns here so the single-file code below runs only when file mode is chosen.
			return;
		}

		// File mode: the same dialog field is read, now as a single JPEG path.
		final String openJpgTxt = jpgExifToLas0Dialog.getOpenJpg();
		if (openJpgTxt == null || openJpgTxt.length() == 0) {
			landReport.report(4, "\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		
		File file = new File(openJpgTxt);
		if (!file.exists()) {
			landReport.report(4, openJpgTxt + " \u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
			
		}
		
		if (file.isFile()) {	
		
		} else {
			landReport.report(4, openJpgTxt + " \u30d5\u30a1\u30a4\u30eb\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		
		ExifAngleRow exifAngleRow = null;
		if (exifAngleFile != null) {
			// In file mode, a file the CSV does not mark is reported rather than skipped.
			if (!exifAngleFile.isExecute(file.getName())) {
				landReport.report(4, openJpgTxt + " \u65b9\u4f4d\u89d2\u3068\u4fef\u89d2\u306e\u30d5\u30a1\u30a4\u30eb\u306b\u5909\u63db\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093" );
				return;
			} 
			exifAngleRow = exifAngleFile.getExifAngleRow(file.getName());
		}
		measureString0 = 1 + " / " +  1
				 + " " + file.getName();
		ExifReadInfo	exifReadInfo = ExifReadInfoUtil.readJpgFile0(file, landReport);
		exifReadInfos.add(exifReadInfo);

		process04(file, exifReadInfo, exifAngleRow,	inputFile, lasFileDir,
				kmlFileDir, chk00, chk01);
		
	}
	
	/**
	 * １つのJPEGファイルを処理する
	 * @param file				JPEGファイル
	 * @param exifInfo			取得した EXIFデータ
	 * @param exifAngleRow		ユーザ指定の方位角と俯角
	 * @param inputFile			入力 TINのtxtファイル
	 * @param lasFileDir		出力先LASファイルフォルダ
	 * @param kmlFileDir		出力先KMLファイルフォルダ
	 * @param chk00					チェック権
	 * @param chk01					チェック権
	 */
	private void process04(File file, ExifReadInfo exifInfo,
			ExifAngleRow exifAngleRow, File inputFile, 
			File lasFileDir, File kmlFileDir,
			CheckInfo chk00, CheckInfo chk01) {

		// Settings are read from the dialog again rather than passed in from process02.
		double radius = jpgExifToLas0Dialog.getSearchDistance();
		
		int planeRectAngularCoordinateSystem = 
			jpgExifToLas0Dialog.getCoordSystemNumber();

		int samplingPitch = jpgExifToLas0Dialog.getSamplingPitch();

		double angle0 = jpgExifToLas0Dialog.getAngleOfDepressionMin(landReport);
		double angle1 = jpgExifToLas0Dialog.getAngleOfDepressionMax(landReport);

		//　jpgファイル中のEXIFに位置と方位の情報があるか
		if (!exifInfo.isGpsLatitudeValid()) {
			// Each missing EXIF field stops only this image; in folder mode the loop in process03
			// goes on to the next file.
			landReport.report(4, file.getAbsolutePath() + " \u7def\u5ea6\u306e\u60c5\u5831\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		if (!exifInfo.isGpsLongitudeValid()) {
			landReport.report(4, file.getAbsolutePath() + " \u7d4c\u5ea6\u306e\u60c5\u5831\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		if (!exifInfo.isGpsAltitudeValid()) {
			landReport.report(4, file.getAbsolutePath() + " \u9ad8\u5ea6\u306e\u60c5\u5831\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		if (!exifInfo.isGPSImgDirectionValid()) {
			//　GPSImgDirection
			landReport.report(4, file.getAbsolutePath() + " \u65b9\u4f4d\u306e\u60c5\u5831\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		
		double latitude = exifInfo.getGpsLatitude();
		double longitude = exifInfo.getGpsLongitude();
		// calcXYDegree reports success and leaves its result in the static fields coordinateX and
		// coordinateY, so they must be read right after this call, before any other conversion can
		// replace them.
		boolean isOk = BL2XY.calcXYDegree(longitude,
				latitude, planeRectAngularCoordinateSystem);
		if (!isOk) {
			ErrorLog.println("JPGExifToLas0Action::process04 cannot get x y");
			return;
		}

		double x = BL2XY.coordinateX;
		double y = BL2XY.coordinateY;
		double altitude = exifInfo.getGpsAltitude();
				
		//	画角計算

		//	センサ記録幅（ミリメートル）
		double filmW_mm = exifInfo.getFilmW_mm();
		// Sensor width and height must be positive; a value of zero or less means EXIF did not
		// give them.
		if (filmW_mm <= 0.0) {
			landReport.report(4, file.getAbsolutePath() + " \u5e45\u306e\u60c5\u5831\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093");
			return;
		}
		
		Chk.wrt("JPGExifToLas0Action::process04 filmW = " + filmW_mm);

		//	センサ記録高さ（ミリメートル）
		double filmH_mm = exifInfo.getFilmH_mm();
		if (filmH_mm <= 0.0) {
			landReport.report(4, file.getAbsolutePath() + " \u9ad8\u3055\u306e\u60c5\u5831\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093");
			return;
		}
		
		Chk.wrt("JPGExifToLas0Action::process04 filmH = " + filmH_mm);

		//	焦点距離 focalLength 
		if (!exifInfo.isFocalLengthValid()) {
			landReport.report(4, file.getAbsolutePath() + " \u7126\u70b9\u8ddd\u96e2 focalLength \u306e\u60c5\u5831\u304c\u3042\u308a\u307e\u305b\u3093");
			return;

		}
		double focalLength = exifInfo.getFocalLength();
		
		Chk.wrt("JPGExifToLas0Action::process04 focalLength = " + 
				focalLength); 

		//　FocalPlaneXResolution または 35mm判換算焦点距離
		if (!exifInfo.isFocalPlaneXResolutionValid() 
				&& !exifInfo.isFocalLength35mmFormatValid()) {
			// At least one of these two tags is needed, since the angle of view below comes from
			// the focal plane or, failing that, from the 35 mm equivalent focal length.
			landReport.report(4, file.getAbsolutePath() + " 35mm\u5224\u63db\u7b97\u7126\u70b9\u8ddd\u96e2 focalLength35mmFormat \u306e\u60c5\u5831\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		
		//　カメラ方位
		//	画像中心の水平面上の向きを、真北からの右回りの方位角で指定する
		double gpsImgDirection_survey = exifInfo.getGpsImgDirection();
		Chk.wrt("JPGExifToLas0Action::process04 gpsImgDirection_survey(jpg) = " +
				gpsImgDirection_survey);
		// A CSV azimuth takes the place of the EXIF direction, and the file names below use
		// whichever value won.
		if (exifAngleRow != null) {
			if (exifAngleRow.isAzimuthDefined()) {
				gpsImgDirection_survey = exifAngleRow.getAzimuth();
				Chk.wrt("JPGExifToLas0Action::process04 gpsImgDirection_survey(csv) = " +
						gpsImgDirection_survey);
			}
		}
		// The survey azimuth, clockwise from true north, is converted to the angle used with cos
		// and sin for the plane X and Y below.
		double gpsImgDirection_math = Geom1d.degreeFromSurveyToMath(
				gpsImgDirection_survey);
		Chk.wrt("JPGExifToLas0Action::process04 gpsImgDirection_math = " +
				gpsImgDirection_math);
		
		int exifImageWidth = exifInfo.getExifImageWidth();
		int exifImageLength = exifInfo.getExifImageLength();

		Chk.wrt("JPGExifToLas0Action::process04 exifImageWidth = " +
				exifImageWidth);
		Chk.wrt("JPGExifToLas0Action::process04 exifImageLength = " +
				exifImageLength);
		
		// The decoded image supplies each point's colour, so its size must agree with the EXIF
		// size used to place the pixel rays.
		BufferedImage image = ImageUtil.readImageFile(file, landReport);
		if (image == null) {
			landReport.report(4, file.getAbsolutePath() + " \u753b\u50cf\u3068\u3057\u3066\u30ea\u30fc\u30c9\u3067\u304d\u307e\u305b\u3093");
			return;
		}
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
 
		//　画像サイズとEXIF情報に含まれる値が異なる
		boolean isError = false;
		// Both size checks run before returning, so a file with both mismatches reports both.
		if (exifImageWidth != imageWidth) {
			landReport.report(4, file.getAbsolutePath()+ " \u753b\u50cf\u306e\u5e45 = " + imageWidth 
					+ " ExifImageWidth = "
							+ exifImageWidth);
			isError = true;
		}
		if (exifImageLength != imageHeight) {
			landReport.report(4, file.getAbsolutePath() + " \u753b\u50cf\u306e\u9ad8\u3055 = " + imageHeight 
					+ " ExifImageLength = "	
							+ exifImageLength);
			isError = true;
		} 
		if (isError) {
			return;
		}
		
		Rect2d searchRect2d = new Rect2d(x - radius, y - radius,
										 x + radius, y + radius);
		
		double gpsImgDirection0_rad = Math.toRadians(gpsImgDirection_math);
		double cosDir = Math.cos(gpsImgDirection0_rad);
		double sinDir = Math.sin(gpsImgDirection0_rad);
		//　カメラと画像中心の水平距離をdとする。設定値から
		//	X = Xc + d * cos（θ）
		//	Y = Yc + d * sin（θ）

		double x1 = x + cosDir * radius;
		double y1 = y + sinDir * radius;
		
		// The midpoint between the camera and a point radius ahead along the view direction; with
		// the camera at (0, 0), direction 0 and radius 1000, x1 is 1000 and the centre is (500,
		// 0).
		double xCenter = (x + x1) / 2.0;
		double yCenter = (y + y1) / 2.0;
		
		RectGridXY rectGridXYDem = null;
		TriPointTile triPointTileDem = null;

		//　TIN3角形の読み込み
		TriPoint[] listTin = TriPointReadUtil.readTinTxtInCircle(
				inputFile, true, xCenter, yCenter, radius / 2.0 + EXPAND_RADIUS_100,
				this, appMediator.getLandFrame(), landReport);	
		
		// Triangles come from a circle of radius / 2 + 100 around that centre; in the example it
		// is 600, so it covers from 100 behind the camera to 100 beyond the far point, and an
		// empty result stops this image.
		triPointTileDem = TriPointTileUtil.createTriPointTile(listTin);
		if (triPointTileDem == null) {
			landReport.report(4, file.getAbsolutePath() 
					+ " \u8fd1\u508d\u306bTIN\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}

		int triPointSizeDem = triPointTileDem.size();
		landReport.report(3, "  \u53c2\u7167\u3059\u308bTIN\u306e\u4e09\u89d2\u5f62\u306e\u6570 = "
				+ Fmt.insertComma(triPointSizeDem));

		Rect3d rect3dDem = null;
		if (rectGridXYDem != null) {
			rect3dDem = (Rect3d) rectGridXYDem.getRect3d().clone();

		}
		// The 3D bounds of the loaded triangles give minZ and maxZ, which clip every pixel ray in
		// process05.
		if (triPointTileDem != null) {
			rect3dDem = (Rect3d) triPointTileDem.getRect3d().clone();

		}
		
		if (rect3dDem == null) {
			ErrorLog.println("JPGExifToLas0Action::process04 rect3dDem is null");
			return;
		}
		
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		// Clears the row progress text left by the previous image.
		measureString1 = null;

		//	水平面画角（ラジアン）、焦点面から求められない場合は35mm換算の焦点距離から求める
		double angleOfViewHorizontal_focalPlane = exifInfo.
				getAngleOfViewHorizontal_focalPlane();
		// A non-positive focal-plane angle means it could not be derived, so the 35 mm equivalent
		// value is used.
		if (angleOfViewHorizontal_focalPlane <= 0.0) {
			angleOfViewHorizontal_focalPlane = exifInfo.
					getAngleOfViewHorizontal_35mmFormat();
		}
		double degreeH = Math.toDegrees(angleOfViewHorizontal_focalPlane);
		Chk.wrt("JPGExifToLas0Action::process04 degreeH = " + degreeH);

		//	鉛直面画角（ラジアン）、焦点面から求められない場合は35mm換算の焦点距離から求める
		double angleOfViewVertical_focalPlane = exifInfo.
				getAngleOfViewVertical_focalPlane();
		if (angleOfViewVertical_focalPlane <= 0.0) {
			angleOfViewVertical_focalPlane = exifInfo.
					getAngleOfViewVertical_35mmFormat();
		}
		double degreeV = Math.toDegrees(angleOfViewVertical_focalPlane);
		Chk.wrt("JPGExifToLas0Action::process04 degreeV = " + degreeV);
		
		//　ユーザ指定の俯角を取得
		double depressionAngleUser = Double.NaN;
		// A CSV depression angle, when defined, replaces the min to max sweep from the dialog.
		boolean isDepressionUser = false;
		if (exifAngleRow != null) {
			isDepressionUser = exifAngleRow.isDepressionAngleDefined();
			if (isDepressionUser) {
				depressionAngleUser = exifAngleRow.getDepressionAngle();
			}
		}

		//　俯角毎に1つのファイルを作成
		for (int step=0; step<90; step++) {
			double depressionAngle;

			// With a user angle there is exactly one pass; otherwise the angle rises in 1 degree
			// steps from angle0 while it stays at or below angle1, with at most 90 passes, so 20
			// to 22.5 gives 20, 21 and 22.
			if (isDepressionUser) {
				if (step >= 1) {
					break;
				}
				depressionAngle = depressionAngleUser;

			} else {// ユーザ指定なし
				depressionAngle = angle0 + step * 1.0;

				if (depressionAngle > angle1) {
					break;
				}
			}
			//　俯角毎に交点の見つかった三角形をキャッシュする
			TriPointTile triPointTileCache = null;	
			// Each depression angle starts with an empty cache sized like the full tile, and
			// process05 searches it before the full tile and adds each new hit to it.
			if (triPointTileDem != null) {
				Rect2d deepCopyRect2d = triPointTileDem.getRec2d();
				int size = triPointTileDem.size();
				triPointTileCache = new TriPointTile(
						(Rect2d) deepCopyRect2d.clone(), size);
			}

			// The second argument is the angle from straight down, so a depression of 30 degrees
			// gives 60 degrees, and the third turns the camera to the image azimuth plus 180
			// degrees.
			Matrix3d matrix3d = Geom3d.getMatrix3dAirplane_kappa_phi_omega(
					0.0, Math.toRadians(90.0 - depressionAngle),
					Math.toRadians(gpsImgDirection_math + 180.0));

			// The pixel rays in process05 meet an image plane at distance 1, which spans plus and
			// minus the tangent of half the angle of view; a 60 degree horizontal view gives about
			// plus and minus 0.577.
			final double viewTHorizontalMin = - Math.tan(angleOfViewHorizontal_focalPlane / 2.0);
			final double viewTHorizontalMax = + Math.tan(angleOfViewHorizontal_focalPlane / 2.0);
			final double viewTVerticalMin = - Math.tan(angleOfViewVertical_focalPlane / 2.0);
			final double viewTVerticalMax = + Math.tan(angleOfViewVertical_focalPlane / 2.0);

			if (lasFileDir != null) {
				// Capacity for every pixel; with sampling, far fewer points are added.
				ArrayList<Point3c> resultPoint3cList = new ArrayList<Point3c>(
						exifImageWidth * exifImageLength);

				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				// Progress is counted in image rows, the same count as measureCountCurrent.
				measureCountAll = exifImageLength; 
				int rowCount = 0;//　0 から+1 スタート

				// Rows run from the last to the first. rowCount counts rows from the bottom and is
				// incremented for skipped rows too, so sampling keeps every samplingPitch-th row from
				// the bottom and every samplingPitch-th column from the left.
				for (int j=exifImageLength-1; j>=0; j--) { //　最終行から

					// With samplingPitch 3 and 10 rows, rows 9, 6, 3 and 0 are processed and the
					// others are skipped.
					if (samplingPitch > 1) {
						if ((rowCount % samplingPitch) != 0) {
							 rowCount++;
							continue;
						}
					}
					measureCountCurrent = rowCount;
					measureString1 = "TIN\u304b\u3089\u6a19\u9ad8\u5024\u3092\u53d6\u5f97 \u4fef\u89d2 = " 
							+ Fmt.fmt(depressionAngle, DECIMAL_PLACE_1) 
									+ " , " + (rowCount + 1) + " / " + exifImageLength + " \u884c";
					for (int i=0; i<exifImageWidth; i++) {	//　左から
						// The same pitch on columns keeps columns 0, 3, 6 and so on.
						if (samplingPitch > 1) {
							if ((i % samplingPitch) != 0) {
								continue;
							}
						}
				
						process05(exifImageWidth, exifImageLength, 
								x, y, altitude,
								radius,
								rectGridXYDem, triPointTileDem, triPointTileCache,
								rect3dDem, image,
								matrix3d,
								viewTHorizontalMin, viewTVerticalMin,
								viewTHorizontalMax, viewTVerticalMax,
								i, j, resultPoint3cList,	chk00, chk01);
					}
					// A cancel leaves the row loop, but the points collected so far are still
					// written below before the depression loop stops.
					if (measureCanceled) {
						break;
					}
					rowCount++;
					
				}
				// One LAS file per depression angle is named after the JPEG, the azimuth and the
				// angle, so each pass writes a separate file.
				if (!resultPoint3cList.isEmpty()) {
					Point3c[] point3cs = Point3cUtil.systemArraycopy(resultPoint3cList);
					if (lasFileDir != null) {
						String shortJPG = StringUtil.getBodyName(
								file.getName());
						String fileBodyName = shortJPG + "_" +
								 Fmt.fmtDegree_3_point_1(gpsImgDirection_survey);
						fileBodyName += "_" + Fmt.fmtDegree_2_point_1(depressionAngle);
						File lasFile = new File(lasFileDir, fileBodyName + ".las");
						// hasLicense is passed so the writer knows whether this run is licensed.
						LASSaveUtil.saveLasFilePoint3c(
								point3cs,
								lasFile, hasLicense, this, landReport);
						appMediator.showReportLastRow();
					}	//	lasFileDir != null
				}	//	!resultPoint3cList.isEmpty()
			}	//	lasFileDir != null
			if (measureCanceled) {
				break;
			}

			// The outline walks the image border every 10 pixels, going clockwise over the top
			// row, right column, bottom row and left column; pixels whose rays miss the TIN add no
			// point, so the outline joins only the hits.
			if (kmlFileDir != null) {
				measureCountCurrent = 0;
				measureCountAll = 0;

				//　画像の外周をたどる
				ArrayList<Point3c> frameList = new ArrayList<Point3c>(
						exifImageWidth * 2 + exifImageLength * 2);
				int spanFrame = SAMPLING_PITCH_10;
				// With a width of 4000, the top row samples columns 0, 10 and so on up to 3990.
				for (int i=0; i<exifImageWidth; i+=spanFrame) { // 先頭行を左から右へ

					int rowCount = 0;//　0 から+1 スタート
					process05(exifImageWidth, exifImageLength, 
							 x, y, altitude, 
							 radius,
							 rectGridXYDem, triPointTileDem, triPointTileCache,
							 rect3dDem, image,
							 matrix3d,
							 viewTHorizontalMin, viewTVerticalMin,
							 viewTHorizontalMax, viewTVerticalMax,
							 i, rowCount, frameList,	chk00, chk01);
				}
								
				// Declared outside the loops, this column index is then reused as the counter of
				// the bottom-row loop.
				int i = exifImageWidth - 1;	//　右端の列
				for (int j=0; j<exifImageLength; j+=spanFrame) { // 右端の列を上から下へ
									
					int rowCount = j;
					process05(exifImageWidth, exifImageLength, 
							 x, y, altitude,
							 radius,
							 rectGridXYDem, triPointTileDem, triPointTileCache,
							 rect3dDem, image,
							 matrix3d,
							 viewTHorizontalMin, viewTVerticalMin,
							 viewTHorizontalMax, viewTVerticalMax,
							 i, rowCount, frameList,	chk00, chk01);
				}
				
				// The bottom row starts at the last column, so with a width of 4000 it samples
				// 3999, 3989 and so on down to 9.
				for (i=exifImageWidth-1; i>=0; i-=spanFrame) { // 最終行を右から左へ

					int rowCount = exifImageLength - 1;
					process05(exifImageWidth, exifImageLength,
							 x, y, altitude, 
							 radius,
							 rectGridXYDem, triPointTileDem, triPointTileCache,
							 rect3dDem, image,
							 matrix3d,
							 viewTHorizontalMin, viewTVerticalMin,
							 viewTHorizontalMax, viewTVerticalMax,
							 i, rowCount, frameList,	chk00, chk01);		 
				}
										
				for (int j=exifImageLength-1; j>=0; j-=spanFrame) { // 左端の列を下から上へ

					int columnCount = 0;
					process05(exifImageWidth, exifImageLength, 
							 x, y, altitude, 
							 radius,
							 rectGridXYDem, triPointTileDem, triPointTileCache,
							 rect3dDem, image,
							 matrix3d,
							 viewTHorizontalMin, viewTVerticalMin,
							 viewTHorizontalMax, viewTVerticalMax,
							 columnCount, j, frameList,	chk00, chk01);
						
				}

				// The outline is closed by repeating its first point, then removeSamePoint removes
				// repeated points before the KML writer gets the first point and the polyline.
				if (!frameList.isEmpty()) {
					Point3c[] framePoint3cs = Point3cUtil.systemArraycopy(frameList);
					Chk.wrt("JPGExifToLas0Action::process04 for kml point3c.length = "
							+ Fmt.insertComma(framePoint3cs.length));
					
					//　外周を閉じたポリラインにする
					Polyline2d polyline2d = new Polyline2d(framePoint3cs.length + 1);
					for (int i2=0; i2<framePoint3cs.length; i2++) {
						polyline2d.add(framePoint3cs[i2].x, framePoint3cs[i2].y);
					}
					polyline2d.add(framePoint3cs[0].x, framePoint3cs[0].y);
					
					polyline2d.removeSamePoint();
					Point2d point2d = new Point2d(framePoint3cs[0].x, framePoint3cs[0].y);

					Object[] objects = new Object[2];
					objects[0] = point2d;
					objects[1] = polyline2d;
					// 抽出範囲のKMLファイルを出力フォルダに書き出す
					String shortJPG = StringUtil.getBodyName(
							file.getName());
					// The KML file uses the same name as the LAS file of this pass, with a
					// different extension.
					String fileBodyName = shortJPG + "_" + 
							Fmt.fmtDegree_3_point_1(gpsImgDirection_survey);
					fileBodyName += "_" + Fmt.fmtDegree_2_point_1(depressionAngle);
					
					KMLSaveUtil.saveKmlFile(fileBodyName, objects,
									planeRectAngularCoordinateSystem,
									new File(kmlFileDir, fileBodyName + ".kml"),
									landReport);
					appMediator.showReportLastRow();
				}	//	!frameList.isEmpty()
			}	//	kmlFileDir != null
			
			// Debug output comparing how many triangles the cache gathered with the size of the
			// full tile.
			if (triPointTileDem != null && triPointTileCache != null) {
				Chk.wrt("JPGExifToLas0Action::process04 step = " + 
						step + " triPointTileDem.size = " + Fmt.insertComma(triPointTileDem.size()));
				Chk.wrt("JPGExifToLas0Action::process04 step = " + 
						step + " triPointTileCache.size = " + Fmt.insertComma(triPointTileCache.size()));
			}
			if (measureCanceled) {
				break;
			}
		}	//	ループ俯角

	}
	
	/**
	 * 1画素の処理
	 * @param exifImageWidth				EXIF 幅
	 * @param exifImageLength				EXIF 高さ
	 * @param x								カメラのX座標
	 * @param y								カメラのy座標
	 * @param altitude						カメラの標高
	 * @param radius						探索距離
	 * @param rectGridXYDem					グリッド
	 * @param triPointTileDem				タイル３角
	 * @param triPointTileCache				タイル３角 キャッシュ
	 * @param rect3dDem						DEMの3D範囲
	 * @param image							JPEG画像
	 * @param matrix3d						回転行列
	 * @param viewTHorizontalMin			画角 水平min
	 * @param viewTVerticalMin				画角 鉛直min
	 * @param viewTHorizontalMax			画角 水平max
	 * @param viewTVerticalMax				画角 鉛直max
	 * @param i								 画素i 
	 * @param j								  画素j
	 * @param point3cs						座標セット
	 * @param chk00					チェック権
	 * @param chk01					チェック権
	 */
	private void process05(int exifImageWidth, int exifImageLength,
			double x, double y, double altitude,
			double radius,
			RectGridXY rectGridXYDem,
			TriPointTile triPointTileDem, TriPointTile triPointTileCache,
			Rect3d rect3dDem, BufferedImage image, 
			Matrix3d matrix3d,
			double viewTHorizontalMin, double viewTVerticalMin,
			double viewTHorizontalMax, double viewTVerticalMax,
			int i, int j, ArrayList<Point3c> point3cs,
			CheckInfo chk00, CheckInfo chk01) {

		//　ベクトル、カメラから対象画素 回転前（x は行方向、y は列方向）
		Vector3d worldV = new Vector3d(
				viewTVerticalMin + (viewTVerticalMax - viewTVerticalMin) / exifImageLength * (j + 0.5),
				viewTHorizontalMin + (viewTHorizontalMax - viewTHorizontalMin) / exifImageWidth * (i + 0.5),
				-1.0);	 
		// Matrix3d.transform changes its argument in place, so the rotation is applied to this
		// vector.
		worldV = (Vector3d) worldV.clone();
		matrix3d.transform(worldV);	//　回転行列でワールド座標系の向きに変換
		
		//  World Coordinate System
		// ベクトル、回転後 右手系xy。
		Vector3d direction = (Vector3d) worldV.clone();
		// Normalising puts the far end exactly radius away along the ray; with the camera at
		// altitude 500, a radius of 1000 and direction.z of -0.5, z2 is 0.
		direction.normalize();
		double x2 = x + radius * direction.x;
		double y2 = y + radius * direction.y;
		double z2 = altitude + radius * direction.z;
							
		//　カメラから対象画素への線分をdemの高さの範囲で切り取る
		Segment3d segment3d0 = Segment3dUtl.clipLower(new Segment3d(
				x, y, altitude, x2, y2, z2), rect3dDem.minZ);
		// The ray is cut to the TIN's height range; a null result at either clip ends this pixel
		// with no point.
		if (segment3d0 == null) {
			Chk.wrt("JPGExifToLas0Action::process05 segment3d1 is null");
			return;
		}
							
		Segment3d segment3d = Segment3dUtl.clipUpper(segment3d0, rect3dDem.maxZ);
		if (segment3d == null) {
			Chk.wrt("JPGExifToLas0Action::process05 segment3d2 is null");
			return;
		}

		// Receives the hit position; only its x, y and z are read below.
		Point4d minPoint4dTri = new Point4d();
		// The grid branch runs only when a grid is passed in; otherwise the TIN triangles are
		// searched.
		if (rectGridXYDem != null) {//　グリッド
			Point3d point3d = RectGridXYProfile.getIntersectionNear3D(
					rectGridXYDem, segment3d);
			if (point3d == null) {
				//	交点なし
				return;
			}
			minPoint4dTri.x = point3d.x;
			minPoint4dTri.y = point3d.y;
			minPoint4dTri.z = point3d.z;			
			
		} else {	//　三角形TIN
			
			// The cache is tried first because nearby pixels tend to hit the same triangles; only
			// on a miss is the full tile searched, and a triangle found there is added to the
			// cache for the later pixels of this pass.
			TriPoint triPointCache = 
					triPointTileCache.getIntersectionNear3D(segment3d , minPoint4dTri);
			if (triPointCache == null) {
				//　キャッシュになければ全体から探す
				TriPoint triPointDem = triPointTileDem.
						getIntersectionNear3D(segment3d , minPoint4dTri);
				if (triPointDem != null) {//　三角形発見
					//	全体から見つけ出した三角形をキャッシュに保存
					triPointTileCache.addTriPoint(triPointDem);	
				} else {
					return;
				}
			}
		}
							
		// The colour comes from the same pixel the ray went through, as a packed ARGB int.
		int argb = image.getRGB(i, j);

		// Each pixel adds at most one point, placed at the intersection found above.
		point3cs.add(new Point3c(minPoint4dTri.x, minPoint4dTri.y,
				minPoint4dTri.z, argb));
	}
}
