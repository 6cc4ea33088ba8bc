/*
 * Turns the EXIF data of one JPEG, or of every JPEG in a folder, into KML, PNG and CSV output that
 * shows where an aerial oblique photo was taken and where the camera looked. A dialog, created
 * once and reused, holds every setting. processDialog or processDialogForBatch prepares it, and
 * process00 then runs the chain process01 to process03, which checks each output destination
 * before any image is read. process03 reads each image's EXIF record and, when any output folder
 * is set, hands it to process04. process04 converts latitude and longitude to plane rectangular
 * coordinates and builds a KML of the camera point, line of sight, field-of-view edges and
 * depression-angle segments. processSavePng draws a centre cross and angle lines on the photo, and
 * the CSV files are written last from all the records gathered.
 */
package ixdefen.main.jpg;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import ixdefen.file.exif.ExifAngleUtil;
import ixdefen.file.exif.ExifReadInfo;
import ixdefen.file.exif.ExifReadInfoUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.OpticalAxisUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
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

/**<pre>
 * カメラ情報を示すKML, PNG, KML で保存する．．
 */
public class JPGExifToKml1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニューに表示する文字列。 */
	private static final String MENU_NAME =
		"JPEGのEXIF情報からKML(航空機からの斜め写真)";	
	
	/**
	 * Created on the first dialog call and reused afterwards; process02 to process04 read every
	 * setting from it, so one of the dialog methods must run before process00.
	 */
	private JPGExifToKml1Dialog jpgExifToKml1Dialog;		// ダイアログ

	private static final int COLOR_WHITE  = 0xffffff;
	private static final int COLOR_YELLOW = 0xffff00;

	private static final int LENGTH_OF_VERTICAL_BAR   = 50;

	
	/**
	 * コンストラクタ
	 * @param active		１つでもチェックするものがアクティブの場合true
	 * @param appMediator	パネルオーナー
	 */
	public JPGExifToKml1Action(boolean active, AppMediator appMediator) {
		super(MENU_NAME, active, appMediator);
	}


	/**
	 * 	ライセンスを調べ、メンバ変数に保存する。
	 */
	private void processCheckLicense() {
		// hasLicense is only ever set here, never cleared, so once a check passes it stays true
		// for later runs.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}


	/**
	 * checkダイアログを呼ぶ。
	 * 
	 * @return				OKで閉じた場合true
	 */
	@Override
	public boolean processDialog() {
		// ライセンスチェックを行う
		processCheckLicense();
		// ライセンスが無いとき、確認ボタンを表示する
		if ((!hasLicense) &&
			(!appMediator.showConfirmDialog(
					MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します"))) {	
			// Without a license the user must confirm that some data will be altered; declining
			// ends here, before the dialog is built.
			return false;
		}

		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once; later calls just run initialize again
		// so it starts from the saved values.
		if (jpgExifToKml1Dialog == null) {
			jpgExifToKml1Dialog = new JPGExifToKml1Dialog(
					MENU_NAME, classNameAction, null, appMediator);
			jpgExifToKml1Dialog.initialize();	// 変更前の値の保存のため。
			jpgExifToKml1Dialog.pack();
			jpgExifToKml1Dialog.setLocationToCenter(landFrame);
		} else {
			jpgExifToKml1Dialog.initialize();
		}
		jpgExifToKml1Dialog.setVisible(true);

		// キャンセルの場合はfalse
		if (!jpgExifToKml1Dialog.isOK()) {
			// Cancel returns false so no processing starts; OK returns true.
			return false;
		}

		return true;
	}

	
	/**
	 * バッチスクリプトからの処理
	 * @param scriptIni		スクリプトの設定ファイル
	 * @param reportable	呼び元レポート
	 */
	public void processDialogForBatch(File scriptIni, Reportable reportable) {

		// ライセンスチェックを行う
		processCheckLicense();

		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// Unlike processDialog, the dialog is never shown here; a first call passes the script
		// file to the constructor, and later calls load it through updateIni before initialize.
		if (jpgExifToKml1Dialog == null) {
			jpgExifToKml1Dialog = new JPGExifToKml1Dialog(
					MENU_NAME, classNameAction, scriptIni, appMediator);
			jpgExifToKml1Dialog.initialize();
			jpgExifToKml1Dialog.pack();
			jpgExifToKml1Dialog.setLocationToCenter(landFrame);
		} else {
			jpgExifToKml1Dialog.updateIni(true, scriptIni);
			jpgExifToKml1Dialog.initialize();
		}
	}


	/**
	 * caller process
	 * @param checkInfo1		チェック情報
	 * @param checkInfo2		チェック情報
	 * @param rectTarget		対象範囲
	 */
	@Override
	public boolean process00(
		CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rectTarget) {
		// process01 and the methods it calls stop on any input or output problem without telling
		// the caller, so true says nothing about whether files were written.
		process01(checkInfo1, checkInfo2, rectTarget);
		return true;
	}
	
	
	/**
	 * ライセンスチェックを行い、主処理を呼ぶ。
	 * @param checkInfo1		チェック情報
	 * @param checkInfo2		チェック情報
	 * @param rectTarget		対象範囲
	 */
	private void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rectTarget) {
		
		// ライセンスチェック
		if (!hasLicense) {
			// A missing license is only reported; processing still continues below.
			landReport.report(4,
					menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo1, checkInfo2, rectTarget);
	}
	
	/**
	 * 処理パラメータ等を取得し、主処理を呼ぶ。
	 * @param rectTarget		対象範囲
	 */
	private void process02(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rectTarget) {

		double segmentLength = jpgExifToKml1Dialog.getSegmentLength();
		landReport.report(3,
				"カメラの方向を示す線分などの長さ（メートル） = " + segmentLength);

		int coordSystemNumber = jpgExifToKml1Dialog.getCoordSystemNumber();
		landReport.report(3,
				"平面直角座標系 = " + coordSystemNumber);
		
		// The values reported here are read again from the dialog in process04 for each image.
		process03(checkInfo1, checkInfo2, rectTarget);
	}
	
	/**
	 * 全体処理を行う。
	 * @param rectTarget		対象範囲
	 */
	private void process03(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rectTarget) {
		
		// カメラ配置KML出力
		// 出力ディレクトリ
		File dirSaveKmlPoint = null;
		String saveKmlPoint = jpgExifToKml1Dialog.getSaveKmlPoint();
		// The camera-placement folder is optional: an empty or null path leaves it null and no
		// such KML is written, while a path that is missing or not a directory stops the whole
		// run.
		if (saveKmlPoint != null && saveKmlPoint.length() > 0) {
			File fileSaveKmlPoint = new File(saveKmlPoint);
			dirSaveKmlPoint = fileSaveKmlPoint;
			if (!dirSaveKmlPoint.exists()) {
				landReport.report(4,
						dirSaveKmlPoint.getAbsolutePath() + " KMLの出力フォルダありません");
				return;
			}
			if (!dirSaveKmlPoint.isDirectory()) {
				landReport.report(4,
						dirSaveKmlPoint.getAbsolutePath() + " フォルダではありません");
				return;
			}
		}

		// CSV 出力
		// 出力ファイル
		File csv1 = null;
		// Each output below runs only when its dialog option is on; a selected option with an
		// empty path, or a folder that does not exist, stops the run before any image is read.
		if (jpgExifToKml1Dialog.isSaveCsv()) {
			String saveCsv = jpgExifToKml1Dialog.getSaveCsv();
			if (saveCsv == null || saveCsv.length() == 0) {
				landReport.report(4,
						"CSV出力ファイルが指定されていません");
				return;
			}
			// A name without a csv extension, as judged by StringUtil.isSameExtension, gets one
			// appended, so out becomes out.csv.
			if (!StringUtil.isSameExtension(saveCsv, "csv")) {
				saveCsv = saveCsv + ".csv";
			}
			csv1 = new File(saveCsv);
		}

		// PNG出力
		// 出力ディレクトリ
		File dirSavePng = null;
		if (jpgExifToKml1Dialog.isSavePng()) {
			String savePng = jpgExifToKml1Dialog.getSavePng();
			if (savePng == null || savePng.length() == 0) {
				landReport.report(4,
						"PNG出力フォルダが指定されていません");
				return;
			}
			dirSavePng = new File(savePng);
			if (!dirSavePng.exists()) {
				landReport.report(4,
						savePng + " KML出力フォルダがありません");
				return;
			}
			landReport.report(3,
					"PNG出力フォルダ " + dirSavePng.getAbsolutePath());
		}
		
		// KML出力
		// 出力ディレクトリ
		File dirSaveKml = null;
		if (jpgExifToKml1Dialog.isSaveKml()) {
			String saveKml = jpgExifToKml1Dialog.getSaveKml();
			if (saveKml == null || saveKml.length() == 0) {
				landReport.report(4,
						"KML出力フォルダが指定されていません");
				return;
			}
			File fileSaveKml = new File(saveKml);
			dirSaveKml = fileSaveKml;
			if (!dirSaveKml.exists()) {
				landReport.report(4,
						saveKml + " KML出力フォルダがありません");
				return;
			}
			landReport.report(3,
					"KML出力フォルダ " + dirSaveKml.getAbsolutePath());
		}

		// CSV for EDIT
		File csv2 = null;
		if (jpgExifToKml1Dialog.isSaveCsvForEdit()) {
			String saveCsvForEdit = jpgExifToKml1Dialog.getSaveCsvForEdit();
			if (saveCsvForEdit == null || saveCsvForEdit.length() == 0) {
				landReport.report(4,
						"CSV出力ファイルが指定されていません");
				return;
			}
			if (!StringUtil.isSameExtension(saveCsvForEdit, "csv")) {
				saveCsvForEdit = saveCsvForEdit + ".csv";
			}
			csv2 = new File(saveCsvForEdit);
		}
		
		// 入力画像ファイルまたはフォルダ

		List<ExifReadInfo> exifInfoAll = new ArrayList<ExifReadInfo>();
		// Every record read is collected in exifInfoAll, even those process04 later rejects for
		// missing GPS or lens data, so the CSV files cover all input images.
		if (jpgExifToKml1Dialog.isFileOrFolderFile()) {
			// ****************** 入力ファイルの場合
			String openJpg1 =
				jpgExifToKml1Dialog.getOpenJpg();
			if (openJpg1 == null || openJpg1.length() == 0) {
				landReport.report(4,
						"入力ファイルが指定されていません");
				return;
			}
			File fileInJpeg = new File(openJpg1);
			if (!fileInJpeg.exists()) {
				landReport.report(4,
						openJpg1 + " ファイルがありません");
				return;
			}
			if (!fileInJpeg.isFile()) {
				landReport.report(4,
						openJpg1 + " ファイルではありません");
				return;
			}
			// 画像ファイルのデータを格納
			ExifReadInfo exifInfo1 =
				ExifReadInfoUtil.readJpgFile0(fileInJpeg, landReport);
			exifInfoAll.add(exifInfo1);

			// いずれかの出力ディレクトリが指定されているとき
			if (dirSaveKmlPoint != null || dirSavePng != null || dirSaveKml != null) {
				// Per-image output runs when any output folder is set, as in the folder branch
				// below.
				process04(fileInJpeg, exifInfo1,
						dirSaveKmlPoint, dirSavePng, dirSaveKml,
						checkInfo1, checkInfo2);
			}
		} else {
			// ****************** 入力フォルダの場合
			String openJpg1 =
					jpgExifToKml1Dialog.getOpenJpg();
			if (openJpg1 == null || openJpg1.length() == 0) {
				landReport.report(4,
						"入力フォルダが指定されていません");
				return;
			}
			File dirInJpeg = new File(openJpg1);
			if (!dirInJpeg.exists()) {
				landReport.report(4,
						openJpg1 + " フォルダがありません");
				return;
			}
			if (!dirInJpeg.isDirectory()) {
				landReport.report(4,
						openJpg1 + " フォルダではありません");
				return;
			}
			// JPGフォルダにJPEGファイルがあるか
			File[] filesInJpg = JPGFileUtil.listupJpgFiles(dirInJpeg, landReport);
			// A null list means no JPEG was found, and the run stops.
			if (filesInJpg == null) {
				landReport.report(4,
						openJpg1 + " フォルダにJPGファイルがありません");
				return;
			}
			landReport.report(3,
					"JPG入力フォルダ " + dirInJpeg.getAbsolutePath());

			// 全処理ファイル数
			measureCountAll = filesInJpg.length;
			
			for (int i = 0; i < filesInJpg.length; i++) {

				// Progress fields read by the caller: with ten files the third pass shows 3 / 10
				// followed by the file name.
				measureCountCurrent = i;

				// 経過表示
				measureString0 =
					(i + 1) + " / " + filesInJpg.length + " "
					+ filesInJpg[i].getName();

				// 画像ファイルのデータを格納
				ExifReadInfo exifInfo1 =
					ExifReadInfoUtil.readJpgFile0(filesInJpg[i], landReport);
				exifInfoAll.add(exifInfo1);

				// いずれかの出力ディレクトリが指定されているとき
				if (dirSaveKmlPoint != null || dirSavePng != null || dirSaveKml != null) {
					process04(filesInJpg[i], exifInfo1,
						dirSaveKmlPoint, dirSavePng, dirSaveKml,
						checkInfo1, checkInfo2);
				}
				
				// Shows the newest report row after each image, so messages appear while the
				// folder is still being processed.
				appMediator.showReportLastRow();
			}

			
		}

		// CSV出力
		if (!exifInfoAll.isEmpty()) {

			// The CSV writers take arrays, so the list is turned into one; both CSV files get the
			// same records in input order.
			ExifReadInfo[] exifInfoArray0 = exifInfoAll.toArray(new ExifReadInfo[0]);
			ExifReadInfo[] exifInfoArray = new ExifReadInfo[exifInfoArray0.length];
			System.arraycopy(exifInfoArray0, 0, exifInfoArray, 0, exifInfoArray0.length);

			// CSV
			if (csv1 != null) {
				{
					File file_ = csv1;
					// Only updates the progress text shown during the save.
					measureString0 = "保存 " + file_.getName();
				}
				ExifReadInfoUtil.saveToCsvFile(
						exifInfoArray, false, csv1, this, landReport);
			}
			// CSV for Edit
			if (csv2 != null) {
				{
					File file_ = csv2;
					measureString0 = "保存 " + file_.getName();
				}
				ExifAngleUtil.saveCsvFile(exifInfoArray, csv2, landReport);
			}
		}
	}

	/**
	 * 計測値の書き込み情報を作成する
	 * @param fileInJpeg		JPEGファイル
	 * @param exifInfo1			EXIF情報構造体
	 * @param dirSaveKmlPoint	カメラ配置KMLの出力ディレクトリ
	 * @param dirSavePng		PNGの出力ディレクトリ
	 * @param dirSaveKml		KMLの出力ディレクトリ
	 * @param checkInfo1		出力位置を登録するチェック情報
	 * @param checkInfo2		チェック情報
	 */
	private void process04(
		File fileInJpeg, ExifReadInfo exifInfo1,
		File dirSaveKmlPoint, File dirSavePng, File dirSaveKml,
		CheckInfo checkInfo1, CheckInfo checkInfo2) {
		
		double segmentLength = jpgExifToKml1Dialog.getSegmentLength();

		// その他
		int coordSystemNumber = jpgExifToKml1Dialog.getCoordSystemNumber();

		// 緯度
		if (!exifInfo1.isGpsLatitudeValid()) {
			// Each check below returns without writing any file for this image; the camera KML is
			// written only after every check, from latitude through focal length, has passed.
			landReport.report(4,
					fileInJpeg.getAbsolutePath() + " 緯度の情報がありません");
			return;
		}
		// 経度
		if (!exifInfo1.isGpsLongitudeValid()) {
			landReport.report(4,
					fileInJpeg.getAbsolutePath() + " 経度の情報がありません");
			return;
		}
		// 高度
		if (!exifInfo1.isGpsAltitudeValid()) {
			landReport.report(4,
					fileInJpeg.getAbsolutePath() + " 高度の情報がありません");
			return;
		}
		// 方位
		if (!exifInfo1.isGPSImgDirectionValid()) {
			landReport.report(4,
					fileInJpeg.getAbsolutePath() + " 方位の情報がありません");
			return;
		}
		
		// ************ 緯度経度からX, Y を取得 ************
		double lat = exifInfo1.getGpsLatitude();
		double lng = exifInfo1.getGpsLongitude();
		// calcXYDegree takes longitude first, then latitude, and returns false on failure; the
		// result lands in static fields of BL2XY, so it is read right after a successful call.
		boolean canConvertXY =
				BL2XY.calcXYDegree(lng, lat, coordSystemNumber);
		if (!canConvertXY) {
			// This failure goes only to the error log, not to the user report.
			ErrorLog.println(
					"JPGExifToKml1Action::process04"
					+ " cannot get x y");
			return;
		}
		double posX = BL2XY.coordinateX;
		double posY = BL2XY.coordinateY;
		// The EXIF GPS altitude is used as is; the line of sight and field-of-view edges keep this
		// height at both ends.
		double posZ = exifInfo1.getGpsAltitude();


		// 幅
		double filmW = exifInfo1.getFilmW_mm();
		// A width or height of zero or less means the sensor size could not be found, and the
		// image is skipped.
		if (filmW <= 0.0) {
			landReport.report(4,
					fileInJpeg.getAbsolutePath() + " 幅の情報が取得できません");
			return;
		}
		Chk.wrt(
				"JPGExifToKml1Action::process04 filmW = " + filmW);
		// 高さ
		double filmH = exifInfo1.getFilmH_mm();
		if (filmH <= 0.0) {
			landReport.report(4,
					fileInJpeg.getAbsolutePath() + " 高さの情報が取得できません");
			return;
		}
		Chk.wrt(
				"JPGExifToKml1Action::process04 filmH = " + filmH);
		
		// 焦点距離
		if (!exifInfo1.isFocalLengthValid()) {
			landReport.report(4,
					fileInJpeg.getAbsolutePath() + " 焦点距離 focalLength の情報がありません");
			return;
		}
		// fx
		if (!exifInfo1.isFocalPlaneXResolutionValid() &&
			!exifInfo1.isFocalLength35mmFormatValid()) {
			// Either the focal-plane resolution or the 35 mm equivalent focal length is enough;
			// the image is skipped only when both are missing.
			landReport.report(4,
					fileInJpeg.getAbsolutePath()
					+ " 35mm判換算焦点距離 focalLength35mmFormat の情報がありません");
			return;
		}
		// 方位 測量座標系
		double gpsImgDirection_survey = exifInfo1.getGpsImgDirection();
		// The EXIF direction is converted from the survey convention to the mathematical angle
		// that the cos and sin calls below use.
		Chk.wrt(
			"JPGExifToKml1Action::process04"
			+ " gpsImgDirection_survey = " + gpsImgDirection_survey);
		// 方位 数学座標径
		double gpsImgDirection_math =
				Geom1d.degreeFromSurveyToMath(gpsImgDirection_survey);
		Chk.wrt(
			"JPGExifToKml1Action::process04"
			+ " gpsImgDirection_math = " + gpsImgDirection_math);

		// カメラ配置KMLを書き込む
		if (dirSaveKmlPoint != null) {
			String saveName =
					StringUtil.getBodyName(fileInJpeg.getName());
			// The camera KML is named after the image, with a .kml extension, in the
			// camera-placement folder.
			File file_ = new File(dirSaveKmlPoint, saveName + ".kml");
			ExifReadInfoUtil.saveKmlCamera(
				exifInfo1, file_, landReport);
		}
		
		// The KML is built in memory for every image that passes the checks, but written only when
		// dirSaveKml is given.
		Kml kml = new Kml();
		// ルートフォルダ作成
		Folder rootFolder = kml.createAndSetFolder();
		
		// 対象点の配置
		{
			Point3d pt_of_posXY_withZ = new Point3d(posX, posY, posZ);
			KMLSaveUtil.addPlacemarkPointToFolderDefault(
					StringUtil.getBodyName(fileInJpeg.getName()),
					pt_of_posXY_withZ, true,
					coordSystemNumber, rootFolder);
		}
		
		// 2次元的光軸の線分
		{
			// The line of sight runs segmentLength metres from the camera at constant height: a
			// length of 100 and a math angle of 30 degrees give an end offset of 86.6 in X and 50
			// in Y.
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(posX, posY, posZ);
			double degree = Math.toRadians(gpsImgDirection_math);
			double offsetX = segmentLength * Math.cos(degree);
			double offsetY = segmentLength * Math.sin(degree);
			polyline3d.add(posX + offsetX, posY + offsetY, posZ);
			KMLSaveUtil.addPlacemarkPolylineToFolder(
					"line of sight 2D",
					polyline3d,
					false,
					coordSystemNumber,
					rootFolder);
		}
		
		// 画角（PNG保存にも使う）
		double pngAngle = 0.0;
		// 焦点面から求められないときは35mm判換算で求める
		double angleOfViewHorizontal_rad =
			exifInfo1.getAngleOfViewHorizontal_focalPlane();
		// Focal-plane data is preferred; a result of zero or less falls back to the 35 mm
		// equivalent, and if that is also not positive, no field-of-view lines are drawn and the
		// PNG gets no angle lines.
		if (angleOfViewHorizontal_rad <= 0.0) {
			angleOfViewHorizontal_rad =
				exifInfo1.getAngleOfViewHorizontal_35mmFormat();
		}
		if (angleOfViewHorizontal_rad > 0.0) {
			double angleOfViewHorizontal_degree =
					Math.toDegrees(angleOfViewHorizontal_rad);
			Chk.wrt(
					"JPGExifToKml1Action::process04"
					+ " getAngleOfViewHorizontal degree = "
					+ angleOfViewHorizontal_degree);

			pngAngle = angleOfViewHorizontal_degree;
			
			// 視野の線分 1
			{
				// The two edges lie half the horizontal angle of view either side of the line of
				// sight: a 60 degree view and a 30 degree direction give edges at 0 and 60
				// degrees. Each edge is added twice, once with the flag true and once false.
				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(posX, posY, posZ);
				double degree_math =
					Math.toRadians(gpsImgDirection_math) -
					   angleOfViewHorizontal_rad / 2.0;
				double offsetX = segmentLength *
					Math.cos(degree_math);
				double offsetY = segmentLength *
					Math.sin(degree_math);
				polyline3d.add(posX + offsetX, posY + offsetY, posZ);
				KMLSaveUtil.addPlacemarkPolylineToFolder(
						"field of view",
						polyline3d,
						true,
						coordSystemNumber,
						rootFolder);
				KMLSaveUtil.addPlacemarkPolylineToFolder(
						"field of view",
						polyline3d,
						false,
						coordSystemNumber,
						rootFolder);
			}
			// 視野の線分 2
			{
				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(posX, posY, posZ);
				double degree_math =
					Math.toRadians(gpsImgDirection_math) + 
					   angleOfViewHorizontal_rad / 2.0;
				double offsetX = segmentLength *
					Math.cos(degree_math);
				double offsetY = segmentLength *
					Math.sin(degree_math);
				polyline3d.add(posX + offsetX, posY + offsetY, posZ);
				KMLSaveUtil.addPlacemarkPolylineToFolder(
					"field of view",
					polyline3d,
					true,
					coordSystemNumber,
					rootFolder);
				KMLSaveUtil.addPlacemarkPolylineToFolder(
					"field of view",
					polyline3d,
					false,
					coordSystemNumber,
					rootFolder);
			}			
			
		}

		// 俯角の線分群
		for (int i = 10; i <= 80; i++) {
			// Seventy-one segments, for depression angles 10 to 80 degrees inclusive, each built
			// from the camera point, segmentLength and the same direction.
			Polyline3d polyline3d = OpticalAxisUtil.createSegment3d(
					posX, posY, posZ, segmentLength,
					gpsImgDirection_math, i).createPolyline3d();
			KMLSaveUtil.addPlacemarkPolylineToFolder(
				"angle of depression " + i,
				polyline3d,
				true,
				coordSystemNumber,
				rootFolder);
		}

		// KML出力
		if (dirSaveKml != null) {
			// ****************** KML出力の場合
			String saveName =
					StringUtil.getBodyName(fileInJpeg.getName());
			File fileSaveKml = new File(dirSaveKml, saveName + ".kml");
			
			// KMLファイルに書き込む
			boolean savedKml = false;
			try {
				// A failed write is reported, and the point below is then not registered in
				// checkInfo1.
				kml.marshal(fileSaveKml);
				savedKml = true;
				landReport.reportSave(fileSaveKml);
			} catch (Exception e1) {
				e1.printStackTrace();
				landReport.report(4,
						fileSaveKml.getAbsolutePath() + " KMLファイルに書き込めません");
			}

			// Only a saved KML registers the camera point in checkInfo1; consecutiveChecked is
			// incremented first, so each registered point gets the next number, and both corners
			// of its range are the same point.
			if (savedKml) {
				Point3d pt_of_posXY_withZ = new Point3d(posX, posY, posZ);
				consecutiveChecked++;
				checkInfo1.addInfo(consecutiveChecked,
					saveName + " Z=" + posZ,
					pt_of_posXY_withZ, pt_of_posXY_withZ);
			}
		}
				
		// ******************** PNG出力 ********************
		if (dirSavePng != null) {
			// pngAngle is still 0 when no angle of view was found, which makes processSavePng draw
			// only the cross.
			processSavePng(fileInJpeg, pngAngle, dirSavePng);
		}
	} 


	
	/**
	 * PNGに写真と＋を表示し、指定されたディレクトリに格納する。
	 * @param fileInJpeg			JPEG写真
	 * @param angle0				「PNG」出力の場合、画角
	 * @param dirSavePng			出力ディレクトリ
	 */
	private void processSavePng(
			File fileInJpeg, double angle0, File dirSavePng) {
		// A file that cannot be read as an image is reported and skipped, and nothing is written
		// for it.
		BufferedImage bimg = ImageUtil.readImageFile(
				fileInJpeg, landReport);
		if (bimg == null) {
			landReport.report(4,
					fileInJpeg.getAbsolutePath() + " 画像としてリードできません");
			return;
		}
		int w = bimg.getWidth();
		int h = bimg.getHeight();

		int[] ax;
		
		int screenColor = Color.white.getRGB();
		
		// +の縦線
		if (w % 2 == 0) {
			// An even width has no single centre column, so the two middle columns are drawn:
			// width 4000 gives columns 1999 and 2000, and width 3999 gives 1999 alone.
			ax = new int[2];
			ax[0] = w / 2 - 1;
			ax[1] = w / 2;
		} else {
			ax = new int[1];
			ax[0] = w / 2;
		}
		for (int y = 0; y < h; y++) {
			for (int i = 0; i < ax.length; i++) {
				bimg.setRGB(ax[i], y, screenColor);	
			}
		}

		// 画角を示す線分を描画する。
		if (angle0 > 0.0) {
			
			// 更に画角での線
			{
				// Each yellow column marks a whole degree off the centre, assuming the angle of
				// view spans the full width: its distance from the centre, as a share of half the
				// width, is tan(degree) / tan(angle / 2).
				double tanAngle0 = Math.tan(Math.toRadians(angle0 / 2.0));

				int y0 = h / 2;
				for (int degree1 = 1; degree1 < 90; degree1 ++) {
					double tanDegree1 = Math.tan(Math.toRadians(degree1));
					
					double ratio = tanDegree1 / tanAngle0;
					Chk.wrt(
						 "JPGExifToKml1Action::processSavePng"
						 + " degree1 = " + degree1
						 + " ratio = " + ratio);

					final int[] colors = {
							COLOR_WHITE, 0xff0000, 0x00ff00, 0x0000ff
					};
					
					for (int side = 0; side < 2; side++) {
						int x0p = 0;
						double k = 0.0;
						if (side == 0) {
							k = 1.0 + ratio;
						} else {
							k = 1.0 - ratio;
						}
						// Example: width 4000 and a 60 degree view give a ratio of 0.305 at 10
						// degrees, so columns 2610 and 1389; at 30 degrees the ratio reaches 1 and
						// the lines would fall on the image edge.
						x0p =(int)(w / 2.0 * k);

						// A column at or beyond either edge ends the side loop, so a break on side
						// 0 also skips side 1 for that degree; since the ratio grows with the
						// degree, larger degrees draw nothing more.
						if (x0p <= 0) {
							break;
						}						
						if (x0p >= w - 1) {
							break;
						}	
							
						{
							int x0 = x0p;
							for (int y = 0; y < h; y++) {
								bimg.setRGB(x0, y, COLOR_YELLOW);
							}
						}
						
					}
				}
			}
			
		}
		
		// +の横線
		{
			int[] ay2 = null;
			// Same centre rule as the columns: height 3000 gives rows 1499 and 1500, height 2999
			// gives row 1499.
			if (h % 2 == 0) {
				ay2 = new int[2];
				ay2[0] = h / 2 - 1;
				ay2[1] = h / 2;
			} else {
				ay2 = new int[1];
				ay2[0] = h / 2;
			}
			for (int x = 0; x < w; x++) {
				for (int i = 0; i < ay2.length; i++) {
					bimg.setRGB(x, ay2[i], screenColor);	
				}
			}
		}
		
		{
			// 出力ファイル
			String saveName =
					StringUtil.getBodyName(fileInJpeg.getName());
			// The PNG takes the image's name with a .png extension, and its save report carries
			// the pixel size, such as 4000×3000.
			File saveToFile =
					new File(dirSavePng, saveName + ".png");
		
			// PNGファイルに書き込む
			try {
				// A failed write is reported, and the run goes on with the next image.
				ImageIO.write(bimg, "png", saveToFile);
				landReport.reportSave(saveToFile,
						w + "×" + h);
			} catch (IOException e1) {
				e1.printStackTrace();
				landReport.report(4,
						saveToFile.getAbsolutePath() + " PNGファイルに書き込めません");
			}
		}
	}
	
	
}
