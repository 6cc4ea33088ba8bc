/*
 * Turns oblique JPEG photos with EXIF GPS data into simple ortho PNG images, coloured LAS point
 * clouds and KML footprint outlines by casting each pixel's line of sight onto a flat horizontal
 * plane. Control runs from the dialog setup through process00 to process01 (license notice),
 * process02 (report settings, check the depression range), process03 (check CSV, output and input
 * paths, read EXIF per file) and process04 (camera pose and output per depression angle), which
 * calls process05 once per pixel or corner. The reused dialog, hasLicense and the inherited
 * progress fields are shared across these steps, and measureCanceled is polled to stop the loops
 * early.
 */
package ixdefen.main.jpg;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point2d;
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
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 斜め写真のJPEGとEXIFの情報から簡易オルソ画像、LAS、KMLを作成します。
 *
 */
public class JPGExifToJpg0Action extends WelraTroAction {

	/**
	 * シリアルバージョン
	 */
	private static final long serialVersionUID = 1L;

	/**
	 *  メニュー名
	 */
	private static final String MENU_NAME = "斜め写真から簡易オルソ作成";

	/**
	 * 斜め写真から簡易オルソ作成画面
	 */
	private JPGExifToJpg0Dialog jpgExifToJpg0Dialog;

	/**
	 * 小数点第1位（小数点以下桁数）
	 */
	private static final int DECIMAL_PLACE_1 = 1;

	final boolean IS_DEVELOP = false;

	/**
	 * 構築子
	 * @param argHasLicense
	 * @param mediator
	 */
	public JPGExifToJpg0Action(boolean argHasLicense, AppMediator mediator) {
		super("斜め写真から簡易オルソ作成", argHasLicense, mediator);
	}

	/**
	 * Only ever switches hasLicense to true, never back to false, so a license once detected stays
	 * in effect for this action object.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

	}

	/**
	 * 処理ダイアログを開く
	 */
	@Override
	public boolean processDialog() {

		// The license is rechecked every time the dialog opens, so a license set after
		// construction is still picked up.
		processCheckLicense();

		// Without a license the user must confirm the warning; declining returns false before the
		// dialog is even built.
		if (hasLicense == false) {
			// ライセンスがない場合の警告
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します") == false) {
				return false;
			}
		}

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later openings only re-initialize it,
		// keeping its size and position.
		if (jpgExifToJpg0Dialog == null) {
			jpgExifToJpg0Dialog = new JPGExifToJpg0Dialog(MENU_NAME, className, null, appMediator);
			jpgExifToJpg0Dialog.initialize();
			jpgExifToJpg0Dialog.pack();
			jpgExifToJpg0Dialog.setLocationToCenter(landFrame);
		} else {
			jpgExifToJpg0Dialog.initialize();
		}

		jpgExifToJpg0Dialog.setVisible(true);

		// Returns false unless the dialog reports OK, so a cancelled dialog ends here.
		if (jpgExifToJpg0Dialog.isOK() == false) {
			return false;
		}

		return true;
	}

	/**
	 * バッチモードの場合のダイアログ処理
	 * @param fileIni
	 * @param reportable
	 */
	public void processDialogForBatch(File fileIni, Reportable reportable) {

		// Batch mode shows no license prompt and never makes the dialog visible; its settings come
		// from fileIni instead.
		processCheckLicense();

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if (jpgExifToJpg0Dialog == null) {
			jpgExifToJpg0Dialog = new JPGExifToJpg0Dialog(MENU_NAME, className, fileIni, appMediator);
			jpgExifToJpg0Dialog.initialize();
			jpgExifToJpg0Dialog.pack();
			jpgExifToJpg0Dialog.setLocationToCenter(landFrame);
		} else {
			// For a reused dialog the ini file is applied before initialize runs.
			jpgExifToJpg0Dialog.updateIni(true, fileIni);
			jpgExifToJpg0Dialog.initialize();
		}
	}

	/**
	 * 斜め写真から簡易オルソ作成処理
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d checkRange) {
		// Always returns true; problems are reported only through landReport.
		process01(checkInfo, checkInfoSub, checkRange);

		return true;
	}

	/**
	 * ライセンスを確認して簡易オルソ作成処理を行う
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d checkRange) {
		// A missing license is only reported at level 4 and processing still continues; hasLicense
		// is later passed to the LAS and PNG savers.
		if (hasLicense == false) {
			String s1 = menuName + " - ライセンスが設定されていません";
			landReport.report(4, s1);

		}

		process02(checkInfo, checkInfoSub, checkRange);
	}

	/**
	 * 設定値を報告し、俯角の範囲を確認する
	 *
	 * @param checkInfo
	 * @param checkInfoSub
	 * @param checkRange
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d checkRange) {

		String header1 = "カメラの位置から地物までの水平距離（メートル）";

		String header2 = "平面直角座標系";
		String header21 = "サンプリング";
		String header22 = "俯角（小）";
		String header23 = "俯角（大）";
		String header24 = "平坦な地形の標高値（メートル）";
		String header25 = "簡易オルソの1ドットの幅と高さ（メートル）";

		// Each setting is reported at level 3 before validation, so the log shows the values even
		// when the run stops below.
		double maxDistance = jpgExifToJpg0Dialog.getSearchDistance();

		landReport.report(3, header1 + " = " + maxDistance);

		int cs = jpgExifToJpg0Dialog.getCoordSystemNumber();
		landReport.report(3, header2 + " = " + cs);

		int samplingPitch = jpgExifToJpg0Dialog.getSamplingPitch();
		landReport.report(3, header21 + " = " + samplingPitch);

		double lowAngle = jpgExifToJpg0Dialog.getAngleOfDepressionMin(landReport);
		double highAngle = jpgExifToJpg0Dialog.getAngleOfDepressionMax(landReport);

		landReport.report(3, header22 + " = " + lowAngle);
		landReport.report(3, header23 + " = " + highAngle);

		double floatingElev = jpgExifToJpg0Dialog.getTerrainElevation();
		landReport.report(3, header24 + " = " + floatingElev);

		// A negative angle from either getter ends the run here without a further message; both
		// getters are given landReport.
		if (lowAngle < 0.0 || highAngle < 0.0) {
			return;
		}

		// process04 steps upward from lowAngle in whole degrees until it passes highAngle, so the
		// order matters: for example, low 30 and high 32 gives the passes 30, 31 and 32.
		if (lowAngle > highAngle) {
			String s1 = "俯角は小さい方から大きい方を入力して下さい";
			landReport.report(4, s1);

			return;
		}

		// process04 reads the grid size from the dialog again when it writes each PNG.
		double roughDrawGridSize = jpgExifToJpg0Dialog.getGridSize();
		landReport.report(3, header25 + " = " + roughDrawGridSize);

		appMediator.showReportLastRow();

		process03(checkInfo, checkInfoSub, checkRange);

	}

	/**
	 * 入力と出力のフォルダを確認し、JPGファイルごとに座標を作成する
	 * @param checkInfo
	 * @param checkInfoSub
	 * @param checkRange
	 */
	private void process03(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d checkRange) {

		// 方位角と俯角の指定
		ExifAngleFile exifAngleFile = null;

		// The angle CSV is optional; with an empty path each photo uses its EXIF direction and the
		// whole depression range is swept.
		String openCsv = jpgExifToJpg0Dialog.getOpenCsvAngle();
		if (openCsv != null && openCsv.length() > 0) {
			File fileOpenCsv = new File(openCsv);
			if (fileOpenCsv.exists() == false) {
				String s1 = openCsv + " 「CSVファイル（入力フォルダ）方位角と俯角を指定」がありません";
				landReport.report(4, s1);

				return;
			}

			// CSVの方位角、俯角を読み込む
			exifAngleFile = ExifAngleUtil.readCsvFile(fileOpenCsv, landReport);
		}

		// 出力KMLフォルダ
		File saveKmlFolder = null;

		// Every output folder is checked before any image is read, so a bad path stops the run
		// before any work is done.
		boolean isSaveKml = jpgExifToJpg0Dialog.isSaveKml();
		if (isSaveKml == true) {
			// KMLを出力する場合
			String openSaveKml = jpgExifToJpg0Dialog.getSaveKml();
			if (openSaveKml == null || openSaveKml.length() == 0) {
				String s1 = "KML出力ファイルが指定されていません";
				landReport.report(4, s1);

				return;
			}

			saveKmlFolder = new File(openSaveKml);
			if (saveKmlFolder.exists() == false) {
				String s1 = openSaveKml + " KML出力フォルダがありません";
				landReport.report(4, s1);

				return;
			}

			String s1 = "KML出力フォルダ " + saveKmlFolder.getAbsolutePath();
			landReport.report(3, s1);

		}

		// 出力LASフォルダ
		File saveLasFolder = null;

		boolean isSaveLas = jpgExifToJpg0Dialog.isSaveLas();

		if (isSaveLas) {
			// LASを出力する場合
			String openSaveLas = jpgExifToJpg0Dialog.getSaveLas();

			if (openSaveLas == null || openSaveLas.length() == 0) {
				String s1 = "LAS出力フォルダが指定されていません";
				landReport.report(4, s1);

				return;
			}

			saveLasFolder = new File(openSaveLas);
			if (saveLasFolder.exists() == false) {
				String s1 = openSaveLas + " LAS出力フォルダがありません";
				landReport.report(4, s1);

				return;
			}

			String s1 = "LAS出力フォルダ " + saveLasFolder.getAbsolutePath();
			landReport.report(3, s1);

		}

		// 出力PNGフォルダ
		File saveImageFolder = null;

		// PNG output has no separate switch: a non-empty path alone turns it on.
		String openSaveImage = jpgExifToJpg0Dialog.getSavePng();

		// PNG画像フォルダがある場合
		if (openSaveImage != null && openSaveImage.length() > 0) {
			saveImageFolder = new File(openSaveImage);
			if (saveImageFolder.exists() == false) {
				String s1 = openSaveImage + " 簡易オルソ画像の出力フォルダがありません";
				landReport.report(4, s1);

				return;
			}

			String s2 = "簡易オルソ画像の出力フォルダ " + saveImageFolder.getAbsolutePath();
			landReport.report(3, s2);

		}

		ArrayList<ExifReadInfo> exifInfoArrayList = new ArrayList<ExifReadInfo>();

		// False means folder mode; the else branch handles a single file.
		if (jpgExifToJpg0Dialog.isFileOrFolderFile() == false) {
			// フォルダー入力の場合

			String jpgDir = jpgExifToJpg0Dialog.getOpenJpg();
			if (jpgDir == null || jpgDir.length() == 0) {
				String s1 = "入力フォルダが指定されていません";
				landReport.report(4, s1);

				return;
			}

			File jpgDirectory = new File(jpgDir);

			if (jpgDirectory.exists() == false) {
				String s1 = jpgDir + " フォルダがありません";
				landReport.report(4, s1);

				return;
			}

			if (jpgDirectory.isDirectory() == false) {
				String s1 = jpgDir + " フォルダではありません";
				landReport.report(4, s1);

				return;
			}

			// JPGファイルリストアップ
			File[] jpgFiles = JPGFileUtil.listupJpgFiles(jpgDirectory, landReport);

			// A null list is treated as a folder without JPG files.
			if (jpgFiles == null) {
				String s1 = jpgDir + " フォルダにJPGファイルがありません";
				landReport.report(4, s1);

				return;
			}

			String s1 = "JPG入力フォルダ " + jpgDirectory.getAbsolutePath();
			landReport.report(3, s1);

			for (int ii = 0; ii < jpgFiles.length; ii++) {
				// The progress text counts every listed file, including ones that the CSV later
				// skips, for example "3 / 10 a.jpg".
				measureString0 = (ii + 1) + " / " + jpgFiles.length + " " + jpgFiles[ii].getName();

				ExifAngleRow exifAngleRow = null;

				if (exifAngleFile != null) {

					// In folder mode a file missing from the CSV is skipped without a message,
					// whereas single-file mode reports it as an error.
					if (exifAngleFile.isExecute(jpgFiles[ii].getName()) == false) {
						// csvに指定されないものは処理をしない
						continue;
					}

					// 方位角と俯角
					exifAngleRow = exifAngleFile.getExifAngleRow(jpgFiles[ii].getName());
					Chk.wrt("JPGExifToJpg0Action::process03 check ii =" + ii + " exifAngleRow = " + exifAngleRow);

				}

				ExifReadInfo exifInfo = ExifReadInfoUtil.readJpgFile0(jpgFiles[ii], landReport);

				exifInfoArrayList.add(exifInfo);

				// 座標の作成
				process04(jpgFiles[ii], exifInfo, exifAngleRow, saveLasFolder, saveKmlFolder, saveImageFolder, checkInfo, checkInfoSub);

				// Cancellation is checked after each file, so the remaining files are not
				// processed.
				if (measureCanceled == true) {
					break;
				}

			}

		} else {
			// ファイル入力の場合

			String jpgDir = jpgExifToJpg0Dialog.getOpenJpg();
			if (jpgDir == null || jpgDir.length() == 0) {
				String s1 = "入力ファイルが指定されていません";
				landReport.report(4, s1);

				return;
			}

			File jpgFile = new File(jpgDir);

			if (jpgFile.exists() == false) {
				String s1 = jpgDir + " ファイルがありません";
				landReport.report(4, s1);

				return;
			}

			if (jpgFile.isFile() == false) {
				String s1 = jpgDir + " ファイルではありません";
				landReport.report(4, s1);

				return;
			}

			ExifAngleRow exifAngleRow = null;

			if (exifAngleFile != null) {

				// In single-file mode a file not listed in the CSV is an error, and the run ends.
				if (exifAngleFile.isExecute(jpgFile.getName()) == false) {
					// csvに指定されないものは処理をしない
					String s1 = jpgDir + " 方位角と俯角のファイルに変換が指定されていません";
					landReport.report(4, s1);

					return;
				}

				// 方位角と俯角
				exifAngleRow = exifAngleFile.getExifAngleRow(jpgFile.getName());

			}

			measureString0 = "1 / 1 " + jpgFile.getName();

			// EXIFの読み込み
			ExifReadInfo exifInfo = ExifReadInfoUtil.readJpgFile0(jpgFile, landReport);

			exifInfoArrayList.add(exifInfo);

			// 座標の作成
			process04(jpgFile, exifInfo, exifAngleRow, saveLasFolder, saveKmlFolder, saveImageFolder, checkInfo, checkInfoSub);

		}

	}

	/**
	 * 座標の作成
	 * @param jpgFile
	 * @param exifInfo
	 * @param exifAngleRow
	 * @param saveLasFolder
	 * @param saveKmlFolder
	 * @param saveImageFolder
	 * @param checkInfo
	 * @param checkInfoSub
	 */
	private void process04(File jpgFile, ExifReadInfo exifInfo, ExifAngleRow exifAngleRow, File saveLasFolder, File saveKmlFolder,
			File saveImageFolder, CheckInfo checkInfo, CheckInfo checkInfoSub) {

		// 最大範囲（カメラの位置から地物までの水平距離）
		double maxDistance = jpgExifToJpg0Dialog.getSearchDistance();

		// The settings are read again from the dialog for each photo rather than passed down from
		// process02.
		int cs = jpgExifToJpg0Dialog.getCoordSystemNumber();
		int samplingPitch = jpgExifToJpg0Dialog.getSamplingPitch();

		// 俯角
		double lowAngle = jpgExifToJpg0Dialog.getAngleOfDepressionMin(landReport);
		double highAngle = jpgExifToJpg0Dialog.getAngleOfDepressionMax(landReport);

		// 平坦な地形の標高値
		double floatingElev = jpgExifToJpg0Dialog.getTerrainElevation();

		// Each failed GPS check returns only from process04, so in folder mode the next file is
		// still processed.
		if (exifInfo.isGpsLatitudeValid() == false) {
			String s1 = jpgFile.getAbsolutePath() + " 緯度の情報がありません";
			landReport.report(4, s1);

			return;
		}

		if (exifInfo.isGpsLongitudeValid() == false) {
			String s1 = jpgFile.getAbsolutePath() + " 経度の情報がありません";
			landReport.report(4, s1);

			return;
		}

		if (exifInfo.isGpsAltitudeValid() == false) {
			String s1 = jpgFile.getAbsolutePath() + " 高度の情報がありません";
			landReport.report(4, s1);

			return;
		}

		if (exifInfo.isGPSImgDirectionValid() == false) {
			String s1 = jpgFile.getAbsolutePath() + " 方位の情報がありません";
			landReport.report(4, s1);

			return;
		}

		// 世界測地系の緯度と経度を平面直角座標系に変換
		// 緯度と経度
		double latitude = exifInfo.getGpsLatitude();
		// 経度
		double longitude = exifInfo.getGpsLongitude();

		double x = 0;
		double y = 0;

		// 緯度と経度をXYに変換する。
		if (BL2XY.calcXYDegree(longitude, latitude, cs) == true) {
			// 平面直角座標系のX座標
			x = BL2XY.coordinateX;
			// 平面直角座標系のY座標
			y = BL2XY.coordinateY;

		} else {
			// This failure goes only to ErrorLog, not to landReport.
			ErrorLog.println("JPGExifToJpg0Action::process04 cannot get x y");

			return;
		}

		// カメラの位置
		double cameraX = x;
		double cameraY = y;
		// The camera height is the GPS altitude as stored; process05 intersects rays with the
		// plane at floatingElev on the same Z axis.
		double cameraZ = exifInfo.getGpsAltitude();

		// カメラの横幅
		double filmW = exifInfo.getFilmW_mm();
		// A zero or negative film width or height rejects the photo.
		if (filmW <= 0) {
			String s1 = jpgFile.getAbsolutePath() + " 幅の情報が取得できません";
			landReport.report(4, s1);

			return;
		}
		Chk.wrt("JPGExifToJpg0Action::process04 filmW = " + filmW);

		// カメラの高さ
		double filmH = exifInfo.getFilmH_mm();
		if (filmH <= 0) {
			String s1 = jpgFile.getAbsolutePath() + " 高さの情報が取得できません";
			landReport.report(4, s1);

			return;
		}
		Chk.wrt("JPGExifToJpg0Action::process04 filmH = " + filmH);

		// カメラの焦点距離
		if (exifInfo.isFocalLengthValid() == false) {
			String s1 = jpgFile.getAbsolutePath() + " 焦点距離 focalLength の情報がありません";
			landReport.report(4, s1);

			return;
		}

		double focalLength = exifInfo.getFocalLength();
		Chk.wrt("JPGExifToJpg0Action::process04 focalLength = " + focalLength);

		// The photo is rejected only when both the focal-plane X resolution and the 35mm focal
		// length are missing; either one is enough, which matches the angle-of-view fallback
		// below.
		if (exifInfo.isFocalPlaneXResolutionValid() == false && exifInfo.isFocalLength35mmFormatValid() == false) {
			String s1 = jpgFile.getAbsolutePath() + " 35mm判換算焦点距離 focalLength35mmFormat の情報がありません";
			landReport.report(4, s1);

			return;
		}

		// 方位角（CSVに指定がある場合はCSVの値）
		double gpsImgDirectionSurvey = exifInfo.getGpsImgDirection();
		Chk.wrt("JPGExifToJpg0Action::process04 gpsImgDirection_survey(jpg) = " + gpsImgDirectionSurvey);

		if (exifAngleRow != null) {
			if (exifAngleRow.isAzimuthDefined()) {
				gpsImgDirectionSurvey = exifAngleRow.getAzimuth();
				Chk.wrt("JPGExifToJpg0Action::process04 gpsImgDirection_survey(csv) = " + gpsImgDirectionSurvey);
			}
		}

		// The math-convention angle feeds only the rotation; the names keep the survey value.
		double gpsImgDirection = Geom1d.degreeFromSurveyToMath(gpsImgDirectionSurvey);
		Chk.wrt("JPGExifToJpg0Action::process04 gpsImgDirection_math = " + gpsImgDirection);

		int exifImageWidth = exifInfo.getExifImageWidth();
		int exifImageLength = exifInfo.getExifImageLength();

		Chk.wrt("JPGExifToJpg0Action::process04 exifImageWidth = " + exifImageWidth);
		Chk.wrt("JPGExifToJpg0Action::process04 exifImageLength = " + exifImageLength);

		BufferedImage imageTexture = ImageUtil.readImageFile(jpgFile, landReport);
		if (imageTexture == null) {
			String s1 = jpgFile.getAbsolutePath() + " 画像としてリードできません";
			landReport.report(4, s1);

			return;
		}

		int imageWidth = imageTexture.getWidth();
		int imageLength = imageTexture.getHeight();

		boolean sizeStatus = true;

		// Both dimension checks run before returning, so each mismatch is reported.
		if (exifImageWidth != imageWidth) {
			String s1 = jpgFile.getAbsolutePath() + " 画像の幅 = " + imageWidth + " ExifImageWidth = " + exifImageWidth;
			landReport.report(4, s1);

			sizeStatus = false;
		}

		if (exifImageLength != imageLength) {
			String s1 = jpgFile.getAbsolutePath() + " 画像の高さ = " + imageLength + " ExifImageLength = " + exifImageLength;
			landReport.report(4, s1);

			sizeStatus = false;
		}

		if (sizeStatus == false) {
			return;
		}

		// 水平画角（焦点面から求められない場合は35mm判換算、ラジアン）
		double angleH = exifInfo.getAngleOfViewHorizontal_focalPlane();
		if (angleH <= 0.0) {
			angleH = exifInfo.getAngleOfViewHorizontal_35mmFormat();
		}

		double degreeH = Math.toDegrees(angleH);

		Chk.wrt("JPGExifToJpg0Action::process04 degreeH = " + degreeH);

		// 垂直画角（焦点面から求められない場合は35mm判換算、ラジアン）
		double angleV = exifInfo.getAngleOfViewVertical_focalPlane();
		if (angleV <= 0.0) {
			angleV = exifInfo.getAngleOfViewVertical_35mmFormat();
		}

		double degreeV = Math.toDegrees(angleV);

		Chk.wrt("JPGExifToJpg0Action::process04 degreeV = " + degreeV);

		// CSVの俯角
		boolean isCsvDepressionAngleDefined = false;
		// NaN is only a placeholder; it is read only when the defined flag is true.
		double csvDepressionAngle = Double.NaN;

		if (exifAngleRow != null) {
			isCsvDepressionAngleDefined = exifAngleRow.isDepressionAngleDefined();
			if (isCsvDepressionAngleDefined) {
				csvDepressionAngle = exifAngleRow.getDepressionAngle();
			}
		}

		appMediator.showReportLastRow();

		// メモリ状況の更新
		appMediator.updateMemoryStatus();

		// One pass per depression angle, capped at 90 passes. With a CSV angle there is exactly
		// one pass; otherwise, for example, low 10 and high 89.5 gives 80 passes, 10 through 89.
		for (int ii = 0; ii < 90; ii++) {

			if (isCsvDepressionAngleDefined == true && ii >= 1) {
				// csvの俯角がある場合は1回だけ
				break;
			}

			// 俯角
			double angleOfDepression = 0;

			if (isCsvDepressionAngleDefined == true) {
				// csvの俯角がある場合
				angleOfDepression = csvDepressionAngle;

			} else {

				// Fractional starts are kept: low 20.5 and high 23 give 20.5, 21.5 and 22.5, then
				// 23.5 exceeds 23 and ends the loop.
				angleOfDepression = lowAngle + 1.0 * ii;
				if (angleOfDepression > highAngle) {
					// 指定した俯角の範囲を超えた場合
					break;
				}

			}

			// phi tilts the camera away from straight down: a depression of 90 gives phi 0, and a
			// depression of 30 gives phi 60 degrees. omega adds 180 degrees to the math-convention
			// direction. The matrix rotates every view vector in process05.
			double kappa = Math.toRadians(0.0);
			double phi = Math.toRadians(90.0 - angleOfDepression);
			double omega = Math.toRadians(gpsImgDirection + 180.0);

			Matrix3d matrixAll = Geom3d.getMatrix3dAirplane_kappa_phi_omega(kappa, phi, omega);

			// 焦点面の範囲（焦点距離1あたり）
			double cw = Math.tan(angleH / 2.0);
			double left = -cw;
			double right = cw;

			double ch = Math.tan(angleV / 2.0);
			double bottom = -ch;
			double top = ch;

			// The per-pixel ray cast runs only when LAS or PNG output is wanted; KML needs just
			// the four corners below.
			if (saveLasFolder != null || saveImageFolder != null) {

				// The capacity allows one point per pixel; with sampling or rays that miss the
				// plane, fewer points are added.
				ArrayList<Point3c> point3cArrayList = new ArrayList<Point3c>(imageWidth * imageLength);

				// 割合カウント用クリア
				consecutiveChecked = 0;
				// The progress counters are reset for each depression angle, and the total is the
				// number of rows.
				consecutiveConfirm = 0;

				measureCountAll = imageLength;

				// 縦方向（下の行から）
				int countDot = 0;
				// Rows are scanned from the bottom up, and countDot counts the rows visited, so
				// sampling starts at the bottom row; for example, pitch 4 and height 10 visit rows
				// 9, 5 and 1.
				for (int jj = imageLength - 1; jj >= 0; jj--) {

					// A pitch of 1 or less samples every row and, below, every column.
					if (samplingPitch <= 1 || countDot % samplingPitch == 0) {
						measureCountCurrent = countDot;

						String s1 = "TINから標高値を取得 俯角 = " + Fmt.fmt(angleOfDepression, DECIMAL_PLACE_1) + " , " + (countDot + 1) + " / " + imageLength + " 行";

						// 割合表示用
						measureString1 = s1;

						// 横方向
						for (int iw = 0; iw < imageWidth; iw++) {

							if (samplingPitch <= 1 || iw % samplingPitch == 0) {
								process05(imageWidth, imageLength, cameraX, cameraY, cameraZ, maxDistance, floatingElev,
										imageTexture, matrixAll, left, bottom, right, top, iw, jj, point3cArrayList, false, checkInfo,
										checkInfoSub);
							}

						} // ii

						// After a cancel the points gathered so far are still saved below; the
						// check after the save then ends the angle loop.
						if (measureCanceled == true) {
							break;
						}

					}

					++countDot;

				} // jj

				// No LAS or PNG file is written when no pixel ray reached the plane.
				if (point3cArrayList.size() > 0) {

					Point3c[] point3cs = Point3cUtil.systemArraycopy(point3cArrayList);

					String bodyName = StringUtil.getBodyName(jpgFile.getName());

					// The LAS, PNG and KML files share the base name photo_azimuth_depression, for
					// example "a_123.4_30.0" depending on the Fmt formatting.
					String saveName = bodyName + "_" + Fmt.fmtDegree_3_point_1(gpsImgDirectionSurvey);

					saveName = saveName + "_" + Fmt.fmtDegree_2_point_1(angleOfDepression);

					// LAS出力
					if (saveLasFolder != null) {
						String outputName = saveName + ".las";
						File saveDxf = new File(saveLasFolder, outputName);
						// hasLicense is passed so the saver can apply the unlicensed behaviour the
						// dialog warned about.
						LASSaveUtil.saveLasFilePoint3c(point3cs, saveDxf, hasLicense, this, landReport);

						appMediator.showReportLastRow();
					}

					// PNG出力
					if (saveImageFolder != null) {

						// The reversal happens after the LAS save, so the LAS file gets the points
						// in their bottom-up scan order.
						Point3cUtil.reverse(point3cs);

						String outputName = saveName + ".png";

						// 1ドットあたりの幅
						double widthUnit = jpgExifToJpg0Dialog.getGridSize();

						File saveImageFile = new File(saveImageFolder, outputName);

						boolean imageStatus = Point3cUtil.saveToImageFile(point3cs, widthUnit, hasLicense, saveImageFile, landReport);

						// A failed image save is written only to the Chk log.
						if (imageStatus == false) {
							String s1 = "JPGExifToJpg0Action::process04 save image size is too large " + saveImageFile.getAbsolutePath();
							Chk.wrt(s1);
						}

						appMediator.showReportLastRow();
					}

				}

			}

			if (measureCanceled == true) {
				break;
			}

			// KML出力
			if (saveKmlFolder != null) {

				// The KML step resets the progress counters and casts only four rays.
				measureCountAll = 0;
				measureCountCurrent = 0;

				ArrayList<Point3c> point3cArrayList = new ArrayList<Point3c>(imageWidth * 2 + imageLength * 2);

				// 画像の四隅（左上、右上、右下、左下）の順に調べる
				int[] rectX = new int[4];
				int[] rectY = new int[4];

				// The corners run top-left, top-right, bottom-right, bottom-left in image
				// coordinates.
				rectX[0] = 0;
				rectY[0] = 0;

				rectX[1] = imageWidth - 1;
				rectY[1] = 0;

				rectX[2] = imageWidth - 1;
				rectY[2] = imageLength - 1;

				rectX[3] = 0;
				rectY[3] = imageLength - 1;

				// 座標を作成
				for (int kk = 0; kk < rectX.length; kk++) {
					// A corner whose ray misses the plane is only logged; the outline is built
					// from the corners that hit.
					boolean status = process05(imageWidth, imageLength, cameraX, cameraY, cameraZ, maxDistance, floatingElev, imageTexture,
							matrixAll, left, bottom, right, top, rectX[kk], rectY[kk], point3cArrayList, true, checkInfo, checkInfoSub);

					String s1 = "JPGExifToJpg0Action::process04 kk = " + kk + " status = " + status;
					Chk.wrt(s1);

				}

				if (point3cArrayList.size() > 0) {

					Point3c[] point3cs = Point3cUtil.systemArraycopy(point3cArrayList);

					String s1 = "JPGExifToJpg0Action::process04 for kml point3c.length = " + Fmt.insertComma(point3cs.length);
					Chk.wrt(s1);

					// The extra slot is for the closing point: the first point is appended again,
					// then repeated points are removed.
					Polyline2d polyline2d = new Polyline2d(1 + point3cs.length);
					for (int jj = 0; jj < point3cs.length; jj++) {
						polyline2d.add(point3cs[jj].x, point3cs[jj].y);
					}

					polyline2d.add(point3cs[0].x, point3cs[0].y);

					// 同じ座標を削除
					polyline2d.removeSamePoint();

					// 先頭の点
					Point2d cameraXY = new Point2d(point3cs[0].x, point3cs[0].y);
					// The point and the polyline are passed to the KML saver in this order.
					Object[] obj = new Object[2];
					obj[0] = cameraXY;
					obj[1] = polyline2d;

					String bodyName = StringUtil.getBodyName(jpgFile.getName());

					String saveName = bodyName + "_" + Fmt.fmtDegree_3_point_1(gpsImgDirectionSurvey);

					saveName = saveName + "_" + Fmt.fmtDegree_2_point_1(angleOfDepression);

					String outputName = saveName + ".kml";
					File saveKml = new File(saveKmlFolder, outputName);
					String description = saveName;

					KMLSaveUtil.saveKmlFile(description, obj, cs, saveKml, landReport);

					appMediator.showReportLastRow();

				}

			}

			// Cancellation is checked again after the KML step so that no further depression angle
			// starts.
			if (measureCanceled == true) {
				break;
			}

		} // ii 俯角
	}

	/**
	 * 画素を通る視線と平坦な地形の平面との交点を求め、画素の色とともに追加する
	 *
	 * @param imageWidth
	 * @param imageLength
	 * @param cameraX
	 * @param cameraY
	 * @param cameraZ
	 * @param searchDistance
	 * @param floatingElev
	 * @param imageTexture
	 * @param matrixAll
	 * @param left
	 * @param bottom
	 * @param right
	 * @param top
	 * @param ii
	 * @param jj
	 * @param point3cArrayList
	 * @param isContourLine
	 * @param checkInfo
	 * @param checkInfoSub
	 * @return 交点が得られた場合 true
	 */
	private boolean process05(int imageWidth, int imageLength, double cameraX, double cameraY, double cameraZ, double searchDistance,
			double floatingElev, BufferedImage imageTexture, Matrix3d matrixAll, double left, double bottom, double right, double top, int ii,
			int jj, ArrayList<Point3c> point3cArrayList, boolean isContourLine, CheckInfo checkInfo, CheckInfo checkInfoSub) {
		// 焦点面上の座標
		double xx = left + ((right - left) / (double) imageWidth) * ((double) ii + 0.5);
		// 焦点面上の座標
		double yy = bottom + ((top - bottom) / (double) imageLength) * (jj + 0.5);

		// 視線ベクトル
		Vector3d vector3d = new Vector3d(yy, xx, -1.0);

		// Rotates the view vector in place into ground coordinates using the camera matrix.
		matrixAll.transform(vector3d);

		Vector3d direction = (Vector3d) vector3d.clone();
		// Normalizing makes searchDistance the length along the ray, not a horizontal distance, so
		// the segment below ends searchDistance metres from the camera.
		direction.normalize();

		// 視線上で最大範囲の点
		double groundX = cameraX + searchDistance * direction.x;
		double groundY = cameraY + searchDistance * direction.y;
		double groundZ = cameraZ + searchDistance * direction.z;

		Segment3d segment3d = new Segment3d(cameraX, cameraY, cameraZ, groundX, groundY, groundZ);

		double nx = 0;
		double ny = 0;
		double nz = 1;
		double distance = floatingElev;

		// Intersects the camera-to-end segment with the horizontal plane given by normal (0,0,1)
		// and floatingElev; a ray that points upward, or is too short to reach the plane, yields
		// false.
		boolean status = Geom3d.getSegmentPlaneIntersection(cameraX, cameraY, cameraZ, groundX, groundY, groundZ, nx, ny, nz, distance);

		if (status == false) {
			// 地面に当たらない
			Chk.wrt("JPGExifToJpg0Action::process05 cannot get elevation from plane");
			return false;

		}

		Point4d point4d = new Point4d();
		// The intersection is returned through static Geom3d fields and must be read straight
		// after the call.
		point4d.x = Geom3d.intersectionX;
		point4d.y = Geom3d.intersectionY;
		point4d.z = Geom3d.intersectionZ;

		// The point takes the packed RGB colour of the same pixel that defined its ray.
		int rgb = imageTexture.getRGB(ii, jj);

		Point3c point3c = new Point3c(point4d.x, point4d.y, point4d.z, rgb);

		point3cArrayList.add(point3c);

		return true;
	}

}
