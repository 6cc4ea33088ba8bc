/*
 * Checks aerial survey photos from a flight-track text file and reports how well they overlap. It
 * reads the camera stations into course and photo objects and builds each photo's footprint, first
 * on a flat reference plane and then on a terrain TIN. From those footprints it computes the
 * forward overlap between consecutive photos in each course, the side overlap between adjacent
 * courses, and the lowest and highest terrain vertex inside each course. The compute steps store
 * their results on the course and photo objects, and the CSV writers read them back, so each
 * compute step must run before its save step. One of the two dialog methods must run before
 * process00, because they create the dialog that every later step reads its settings from. The
 * inherited hasLicense flag decides whether CSVs are written and marks shapefile output as
 * unlicensed, and the inherited measure fields carry progress text and counters.
 */
package ixdefen.main.txt;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import jp.co.welratro.application.aerialcamera.AerialCameraData;
import jp.co.welratro.application.aerialcamera.AerialCameraDataUtil;
import jp.co.welratro.application.aerialcamera.AerialCameraLine;
import jp.co.welratro.application.aerialcamera.AerialCameraPoint;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Plane3d;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * デジタル航空カメラ写真の品質管理票作成作業をするクラス
 */
public class TXTQualityControlTable05Action
	extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	/** メニュー */
	private static final String		MENU_NAME = "デジタル航空カメラ撮影コース別精度管理表2";

	/**
	 * 品質管理票設定用ダイアログ
	 */
	private TXTQualityControlTable05Dialog	txtQualityControlTable05Dialog;

	/** <b>拡張率 0.1倍</b> */
	private static final double EXTEND_RATIO_01 = 0.1;

	/** <b>拡張率 10倍</b> */
	private static final double EXTEND_RATIO_10  = 10;

	/** <b>Shpファイルのフィールド コース番号のフィールド名</b> */
	private static final String	FIELD_NAME_LINE = "LINE";

	/** <b>Shpファイルのフィールド IDのフィールド名</b> */
	private static final String	FIELD_NAME_ID = "ID";

	/** <b>Shpファイルのフィールド 写真番号 1のフィールド名</b> */
	private static final String	FIELD_NAME_PHOTO_NUMBER_1 = "PHOTO1";

	/** <b>Shpファイルのフィールド 写真番号 2のフィールド名</b> */
	private static final String	FIELD_NAME_PHOTO_NUMBER_2 = "PHOTO2";

	/** <b>Shpファイルのフィールド オーバーラップ率のフィールド名</b> */
	private static final String	FIELD_NAME_OVERLAP_PERCENT = "OVERLAP";

	/** <b>Shpファイルのフィールド サイドラップ率のフィールド名</b> */
	private static final String	FIELD_NAME_SIDELAP_PERCENT = "SIDELAP";

	/** <b>Shpファイルのフィールド 小数部桁数</b> */
	private static final int	DECIMAL_PLACE_3 = 3;

	/** <b>コース内で最も高いポイントのkmlに付加する文字列</b> */
	private static final String PREFIX_SAVE_COURSE_UPPER = "コース内で最も高いポイント";

	/** <b>コース内で最も低いポイントのkmlに付加する文字列</b> */
	private static final String PREFIX_SAVE_COURSE_LOWER = "コース内で最も低いポイント";

	/** <b>標高0</b> */
	private static final double	ELEVATION_ZERO = 0;

	/**
	 * <b>コンストラクタ</b>
	 * @param menubarMenu メニューであるか
	 * @param appMediator 全体制御フレーム
	 */
	public TXTQualityControlTable05Action(boolean menubarMenu, AppMediator appMediator)
	{
		// Passes the fixed menu label to the base action, so the menu text and the report prefix
		// both come from MENU_NAME.
		super(MENU_NAME, menubarMenu, appMediator);
	}

	/**
	 * <b>ライセンスの有無を調べて設定する</b>
	 */
	private void processCheckLicense()
	{
		// 無条件解除
		if (OptOpt.option_wesco_co_jp_20190520())
		{
			// This method only ever sets the inherited flag to true, so a license granted on an
			// earlier call stays granted on this instance.
			hasLicense = true;
		}

		// パスワードが合致すれば解除
		if (AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}
	}

	/**
	 * ダイアログ表示
	 */
	@Override
	public boolean processDialog()
	{
		// The license check runs before the dialog so the user can choose to go on with altered
		// output; declining makes the method return false, and the run is cancelled.
		processCheckLicense();
		if (!hasLicense)
		{
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の出力情報を改変します"))
			{
				return(false);
			}
		}

		// コマンド実行時の処理
		String	classNameNow = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created once and kept in the field. Later calls only re-run initialize,
		// which reloads its settings, and skip pack and centering.
		if (txtQualityControlTable05Dialog == null)
		{
			txtQualityControlTable05Dialog = new TXTQualityControlTable05Dialog(MENU_NAME, classNameNow, null, appMediator);
			txtQualityControlTable05Dialog.initialize();
			txtQualityControlTable05Dialog.pack();
			txtQualityControlTable05Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			txtQualityControlTable05Dialog.initialize();
		}
		txtQualityControlTable05Dialog.setVisible(true);
		// isOK is false when the user closed the dialog without accepting, so no processing
		// follows.
		if (!txtQualityControlTable05Dialog.isOK())	{	return(false);	}

		return(true);
	}
	/**
	 * ダイアログ表示
	 */
	public void processDialogForBatch
	(
		File	fileBat,
		Reportable	report
	)
	{
		// The batch path asks no license question and never calls setVisible. Settings come from
		// fileBat through the dialog instead of from user input.
		processCheckLicense();
		// コマンド実行時の処理
		String	classNameNow = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (txtQualityControlTable05Dialog == null)
		{
			txtQualityControlTable05Dialog = new TXTQualityControlTable05Dialog(MENU_NAME, classNameNow, fileBat, appMediator);
			txtQualityControlTable05Dialog.initialize();
			txtQualityControlTable05Dialog.pack();
			txtQualityControlTable05Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// An existing dialog is switched into batch mode with the new file before initialize,
			// so initialize reads that file's settings and not the ones from the previous run.
			txtQualityControlTable05Dialog.updateIni(true, fileBat);	//	バッチモードセット
			txtQualityControlTable05Dialog.initialize();
		}
	}

	/**
	 * 実行ボタン実行時の共通処理00。CheckInfoとRect3dをうける
	 * @param checkInfo TIN構築前ならば空のcheckInfo, 構築後ならば構築済みのCheckInfo
	 * @param confirmInfo 確認事項のCheckInfo
	 * @param tinRect3d TINのRect3d
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d tinRect3d)
	{
		// tinRect3d is not used. The result is true even when process02 stops early on missing
		// input; failures only show up in the report.
		process01(checkInfo, confirmInfo);
		return(true);
	}
	/**
	 * ダイアログで設定した内容に従って処理実行
	 * @param checkInfo チェック表
	 * @param confirmInfo 確認事項の情報
	 */
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo)
	{
		// A missing license is reported at level 4 but does not stop processing; its effects come
		// later, in the CSV and shapefile writers.
		if (!hasLicense)
		{
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo, confirmInfo);
	}
	/**
	 * ダイアログで設定した内容に従って処理実行
	 */
	public void process02
	(
		CheckInfo	checkInfo,
		CheckInfo	confirmInfo
	)
	{
		// 焦点距離
		double	f = txtQualityControlTable05Dialog.getFocalLength();
		// センササイズx
		double	x = txtQualityControlTable05Dialog.getFileW();
		// センササイズy
		double	y = txtQualityControlTable05Dialog.getFileH();
		// Focal length and sensor width and height go into the log at level 3 because the same
		// three values drive both footprint computations below.
		landReport.report(3, "f = " + f);
		landReport.report(3, "x = " + x);
		landReport.report(3, "y = " + y);
		// 航跡txtが存在
		String openTxt = txtQualityControlTable05Dialog.getOpenTxt();
		// The path comes from the dialog as typed, so a blank path becomes a File for the current
		// directory, and the existence check decides whether to go on.
		File fileTxt = new File(openTxt);
		if (!fileTxt.exists())
		{
			landReport.report(4, "入力ファイル「" + fileTxt.getAbsolutePath() + "」がありません");
			return;
		}
		// 航跡TXTから、航空カメラデータを読み込む
		AerialCameraData aerialCameraData = AerialCameraDataUtil.processOpenTxt0(fileTxt, checkInfo, confirmInfo, landReport);
		// エラーがあればreturn
		if (aerialCameraData == null)
		{
			// processOpenTxt0 signals a read failure by returning null; it has already been given
			// the report to record details.
			landReport.report(4, "入力ファイル「" + fileTxt.getAbsolutePath() + "」のリードでエラーが発生しました");
			return;
		}
		// 航空カメラ設定
		AerialCameraLine[] aerialCameraLines= aerialCameraData.getAerialCameraLine();
		// A file with no courses ends processing without a report line.
		if (aerialCameraLines== null)
		{
			return;
		}
		// 基準面高
		double referencePlaneHeight = txtQualityControlTable05Dialog.getReferencePlaneHeight();
		// The reference height is used both for the reference-plane footprints and for building
		// the terrain TIN below, and overlap polylines are later lifted to this same height.
		landReport.report(3, "基準面高 = " + referencePlaneHeight);
		// カメラの範囲を取得（結果は使わない）
		Rect3d rectCamera = aerialCameraData.getRect3dCamera();
		// 基準面高の面セット
		Plane3d planeRef = new Plane3d(referencePlaneHeight);
		// pyramid3d作成
		AerialCameraDataUtil.processSetPyramidRef(aerialCameraData, f, x, y, planeRef, checkInfo);
		// 地形から作ったTINが対象
		TriPointTile triPointTileDem = null;
		// 地形のtriPointTileDemを作成
		triPointTileDem = AerialCameraDataUtil.processCreateTriPointTileDem
			(
				aerialCameraData, referencePlaneHeight,
				txtQualityControlTable05Dialog.getOpenTinTxt(), txtQualityControlTable05Dialog.isExpandTin(), txtQualityControlTable05Dialog.getExpandTinEelevation(),
				this, checkInfo, confirmInfo, appMediator
			);
		// Every later step needs terrain footprints, so without a TIN nothing else can be
		// computed.
		if (triPointTileDem == null)
		{
			ErrorLog.println("TXTQualityControlTable04Action::process02 triPointTileDem is null");
			// 地形のTINが作成できません
			landReport.report(4, "地形のTINが作成できません");
			return;
		}
		// processSetPyramidDem fills in the terrain-intersection footprints that the overlap,
		// sidelap and course steps read from each photo and course.
		super.measureString0 = "写真に写っている範囲を調べる";
		// pyramid3dを作成(地形と引数）
		AerialCameraDataUtil.processSetPyramidDem
		(
			aerialCameraData,
			f, x, y,
			triPointTileDem,
			this, checkInfo
		);

		// The counters are reset before each phase; processOverlap0 then sets the total to the
		// photo count. The overlap CSV is saved right after, because it reads percentages this
		// phase stores on the photos.
		super.measureString0 = "オーバーラップを計算";
		super.measureCountAll = 0;
		super.measureCountCurrent = 0;
		// オーバーラップ処理（同一コース内の連続する写真間）
		processOverlap0(aerialCameraData, checkInfo, confirmInfo);
		// オーバーラップをCSV保存
		processSaveCsvOverlap0(aerialCameraLines);

		// The sidelap phase reuses the same progress fields; processSidelap0 sets the total to the
		// course count.
		super.measureString0 = "サイドラップを計算";
		super.measureCountAll = 0;
		super.measureCountCurrent = 0;
		// サイドラップ処理（隣り合うコース間）
		processSidelap0(aerialCameraLines, checkInfo, confirmInfo);
		// サイドラップをCSV保存
		processSaveCsvSidelap0(aerialCameraLines);

		// コースのkml保存先
		File courseKmlFolder = null;
		// The KML folder is optional. A folder that does not exist is reported and turned into
		// null, which makes processCourse1 skip KML output but still compute the extremes.
		String saveKmlCourse = txtQualityControlTable05Dialog.getSaveKmlCourse();
		if (saveKmlCourse != null && saveKmlCourse.length() > 0)
		{
			courseKmlFolder = new File(saveKmlCourse);
			if (!courseKmlFolder.exists())
			{
				landReport.report(4, "kml保存先のフォルダがありません" + courseKmlFolder.getAbsolutePath());
				courseKmlFolder = null;
			}
		}

		// コース内の最大・最小の写真と標高を計算
		processCourse0(aerialCameraLines, triPointTileDem, courseKmlFolder, checkInfo, confirmInfo);
		// コース内の最大・最小の写真と標高をCSV保存
		processSaveCsvCourse0(aerialCameraLines);
	}
	/**
	 * オーバーラップ処理
	 * @param aercam 航空カメラデータ
	 * @param checkInfo チェック情報
	 * @param confirmInfo 確認事項の情報
	 */
	private void processOverlap0
	(
		AerialCameraData	aercam,
		CheckInfo	checkInfo,
		CheckInfo	confirmInfo
	)
	{
		// showReportLastRow scrolls the report so the start message is visible while the long loop
		// runs.
		landReport.report(3, "オーバーラップ率の計算開始...");
		appMediator.showReportLastRow();

		// オーバーラップ処理用意
		AerialCameraLine[] aerialCameraLines = aercam.getAerialCameraLine();
		// 全撮影点数を測定数とする
		super.measureCountAll = aercam.getCountPoint();
		// processOverlap2 adds one per consecutive pair, so a course of n photos adds n-1. With 3
		// courses of 10 photos the total is 30 and the counter ends at 27.
		super.measureCountCurrent = 0;
		// オーバーラップ処理
		for (int i = 0; i < aerialCameraLines.length; i++)
		{
			// コースごとにオーバーラップ処理
			processOverlap1(aerialCameraLines[i], checkInfo, confirmInfo);
		}
	}
	/**
	 * オーバーラップ処理1
	 * @param aerialCameraLine コース設定
	 * @param checkInfo チェック表
	 * @param confirmInfo 確認事項の情報
	 */
	private void processOverlap1
	(
		AerialCameraLine aerialCameraLine,
		CheckInfo	checkInfo,
		CheckInfo	confirmInfo
	)
	{
		// 撮影点を取得
		AerialCameraPoint[] aerialCameraPoint = aerialCameraLine.getAerialCameraPoint();
		// 連続数を初期化
		consecutiveChecked = 0;
		// The confirm counter restarts for each course, so confirm entries are numbered from 1
		// within a course. The reset happens before the early return, so short courses also reset
		// it.
		consecutiveConfirm = 0;
		// With fewer than two photos there is no consecutive pair, so neither overlap shapefile is
		// written for this course.
		if (aerialCameraPoint == null || aerialCameraPoint.length < 2)
		{
			return;
		}
		// オーバーラップ計算用のポリライン
		Polyline2d[] polyline2d0 = aerialCameraLine.getPolyline2dForOverlap();
		// オーバーラップ計算用のポリラインを保存
		processShpOverlapPolyline0(aerialCameraLine, polyline2d0);
		// オーバーラップポリライン保存先のSHPを作成
		File fileShp = null;	SHPData dataShp = null;
		// This second folder gets one shapefile per course that holds, for each pair, only the
		// overlap polyline with the smallest ratio. processOverlap2 adds those records, and this
		// method writes the file after the loop.
		String saveShpOverlapPolyline = txtQualityControlTable05Dialog.getSaveShpOverlapPolyline2();
		if (saveShpOverlapPolyline != null && saveShpOverlapPolyline.length() > 0)
		{
			File filePolyline = new File(saveShpOverlapPolyline);		// shpファイルフォルダ
			if (filePolyline.exists())
			{
				// ファイル名はコース番号
				String fileID = Fmt.fmtZero(aerialCameraLine.getLineNumber(), 3);
				fileShp = new File(filePolyline, fileID + ".shp");

				// Four fields are defined: LINE as character, PHOTO1 and PHOTO2 as numbers, and
				// OVERLAP as a number with 3 decimals. The unset fieldDecimal slots stay 0 from
				// array initialization.
				String[]	fieldName	= new String[4];
				char[]	fieldType	= new char[4];
				int[]	fieldLength	= new int[4];
				int[]	fieldDecimal	= new int[4];
				int[]	fieldPositionForIO	= new int[4];	// 入出力用のポジション
				int[]	fieldSequence	= new int[4];	// 出力順用の番号
				int	nField = 0;
				// LINE
				fieldType[nField]	= 'C';
				fieldName[nField]	= FIELD_NAME_LINE;
				fieldLength[nField]	= 9;
				nField++;
				// 写真番号 1
				fieldType[nField]	= 'N';
				fieldName[nField]	= FIELD_NAME_PHOTO_NUMBER_1;
				fieldLength[nField]	= 9;
				nField++;
				// 写真番号 2
				fieldType[nField]	= 'N';
				fieldName[nField]	= FIELD_NAME_PHOTO_NUMBER_2;
				fieldLength[nField]	= 9;
				nField++;
				// ラップ率
				fieldType[nField]	= 'N';
				fieldName[nField]	= FIELD_NAME_OVERLAP_PERCENT;
				fieldLength[nField]	= 9;
				fieldDecimal[nField]	= DECIMAL_PLACE_3;
				// Shpデータ生成
				dataShp = new SHPData
				(
					// SHPが格納するデータの種類
					SHPData.SHAPE_TYPE_3_POLYLINE,
					fileShp.getName(),
					fileShp.getAbsolutePath(),
					fieldName, fieldType, fieldLength, fieldDecimal,
					fieldPositionForIO, fieldSequence, landReport
				);
				// The data is made editable before any record is added to it in processOverlap2.
				dataShp.setEditable();
			}
		}
		// i trails j by one, so the calls pair photos (0,1), (1,2), and so on. Each photo except
		// the first and last takes part in two pairs.
		int                    i = 0;
		for (int j = 1; j < aerialCameraPoint.length; j++)
		{
			// オーバーラップ処理2
			processOverlap2
			(
				aerialCameraLine, polyline2d0,
				aerialCameraPoint[i], aerialCameraPoint[j],
				dataShp,
				checkInfo,
				confirmInfo
			);
			i++;
		}

		// dataShp is null when the folder was blank or missing. A file is written only if at least
		// one pair produced a minimum polyline.
		if (dataShp != null)
		{
			int recordCount = dataShp.getRecordCountAlive();
			if (recordCount > 0)
			{
				// SHPファイル保存
				boolean isFileOut_notRegistered = !hasLicense;
				// The writer is told whether the run is unlicensed; per the confirm dialog,
				// unlicensed output is altered but still written.
				if
				(
					SHPWriteUtil.writeShpFile
					(
						// SHPデータ
						dataShp,
						fileShp,
						landReport,
						"レコード数=" + recordCount,
						isFileOut_notRegistered
					)
				)
				{
					// PRJファイル書き込み
					int     zoneNumber = txtQualityControlTable05Dialog.getCoordSystemNumber();
					// The PRJ file is written only after the shapefile write reports success,
					// using the coordinate-system number chosen in the dialog.
					PRJWriter.writePrjFile(dataShp.getFullName(), zoneNumber, landReport);
					appMediator.showReportLastRow();
				}
			}
		}
	}
	/**
	 * オーバーラップ処理2
	 * @param aerialCameraLine1 コース設定
	 * @param polyline2d0Overlap オーバーラップ対象のポリライン2d
	 * @param aerialCameraPoint0 1つ目の写真
	 * @param aerialCameraPoint1 2つ目の写真
	 * @param dataShpForOverlapPolyline オーバーラップポリライン保存先のSHPデータ。nullもあり
	 * @param checkInfo チェック情報
	 * @param confirmInfo 確認事項のCheckInfo
	 */
	private void processOverlap2
	(
		AerialCameraLine aerialCameraLine1,
		Polyline2d[] polyline2d0Overlap,
		AerialCameraPoint	aerialCameraPoint0,
		AerialCameraPoint	aerialCameraPoint1,
		SHPData dataShpForOverlapPolyline,

		CheckInfo	checkInfo,
		CheckInfo	confirmInfo
	)
	{
		final String METHOD_NAME = "TXTQualityControlTable05Action::processOverlap2 ";
		// The progress text names the course and both photo IDs, and the counter advances even
		// when the pair is skipped below.
		super.measureString1 = "LINE=" + aerialCameraLine1.getLineNumber() + " " + aerialCameraPoint0.getStringID() + " and " + aerialCameraPoint1.getStringID();
		super.measureCountCurrent++;
		// オーバーラップの率を計算
		// 写真の地形交差ポリゴンを取得
		Polyline3d[] polyline3d0
			 = aerialCameraPoint0.getPolyline3dDem();
		Polyline3d[] polyline3d1
			 = aerialCameraPoint1.getPolyline3dDem();
		// Without terrain footprints for both photos nothing is stored for this pair, so the
		// earlier photo keeps whatever overlap values it already had.
		if (polyline3d0 == null || polyline3d1 == null)
		{
			Chk.wrt(METHOD_NAME + "polyline3d0 polyline3d1 null");
			return;
		}
		// 3dポリライン0が閉じているかを調べる
		for (int i = 0; i < polyline3d0.length; i++)
		{
			// Every ring of both footprints must be strictly closed; one open ring skips the whole
			// pair before any percentage is set.
			if (!polyline3d0[i].isClosedStrict())
			{
				Chk.wrt(METHOD_NAME + "polyline3d0[" + i + "] not closed");
				return;
			}
		}
		// 3dポリライン1が閉じているかを調べる
		for (int i = 0; i < polyline3d1.length; i++)
		{
			if (!polyline3d1[i].isClosedStrict())
			{
				Chk.wrt(METHOD_NAME + "polyline3d1[" + i + "] not closed");
				return;
			}
		}
		// 地形交差のアウトサイド
		PolygonOutside[] polygonOutsideDem0 = aerialCameraPoint0.getPolygonOusideDem(null);
		// 地形交差のアウトサイド
		PolygonOutside[] polygonOutsideDem1 = aerialCameraPoint1.getPolygonOusideDem(null);
		if (polyline3d0 == null || polyline3d1 == null)
		{
			Chk.wrt(METHOD_NAME + "polygonOutside0 polygonOutside1 null");
			return;
		}
		// 基準面交差のアウトサイド
		PolygonOutside[] polygonOutsideRef0 = aerialCameraPoint0.createPolygonOusideRef(null);
		// 基準面交差のアウトサイド
		PolygonOutside[] polygonOutsideRef1 = aerialCameraPoint1.createPolygonOusideRef(null);

		// 地形範囲内の、双方のポリゴンの積を求める
		Polyline3d[] polyline3d2 = PolygonOutsideUtil.getIntersectionMulti(polygonOutsideDem0, polygonOutsideDem1);
		// A null intersection means the footprints share no area, so the polygon overlap percent
		// is not set either.
		if (polyline3d2 == null)
		{
			Chk.wrt(METHOD_NAME + "null polyline3d2");
			return;
		}

		// ポリゴンの面積を求める
		double	area0 = PolygonOutsideUtil.getArea(polygonOutsideDem0);
		double	area1 = PolygonOutsideUtil.getArea(polygonOutsideDem1);
		// 積の面積を求める
		double	areaOverlap = Polyline3dUtil.getArea2D(polyline3d2);
		// 面積で双方割り算し、より小さい方を取得
		double	ratio0 = areaOverlap / area0;
		double	ratio1 = areaOverlap / area1;
		// 小さい方の率をパーセントでセット
		aerialCameraPoint0.setOverlapPercentPolygon
		(
			(ratio0
				 <
			ratio1 ? ratio0 : ratio1)
				 * 100
		);

		// 最小のラップポリラインを求める
		if (polyline2d0Overlap == null || polyline2d0Overlap.length <= 0)
		{
			// Without overlap polylines from the course, only the polygon percentage is recorded
			// for this pair.
			return;
		}

		// コンテナ生成
		File fileShpOverlapPolyline = null;	SHPData dataShpOverlapPolyline = null;
		// オーバーラップポリライン保存先のSHPを作成
		String saveShpOverlapPolyline = txtQualityControlTable05Dialog.getSaveShpOverlapPolyline1();
		// This first folder gets one shapefile per pair, named from the course number and the two
		// photo numbers, with one record for each candidate polyline that passes all the checks
		// below.
		if (saveShpOverlapPolyline != null && saveShpOverlapPolyline.length() > 0)
		{
			File filePolyline = new File(saveShpOverlapPolyline);		// shpファイルフォルダ
			if (filePolyline.exists())
			{
				// ファイル名はコース番号と2つの写真番号
				String fileID = Fmt.fmtZero(aerialCameraLine1.getLineNumber(), 3);
				fileID = fileID + "_" + aerialCameraPoint0.getPhotoNumber();
				fileID = fileID + "_" + aerialCameraPoint1.getPhotoNumber();

				fileShpOverlapPolyline = new File(filePolyline, fileID + ".shp");

				// The layout matches the per-course file in processOverlap1, so records in both
				// files carry LINE, PHOTO1, PHOTO2 and OVERLAP.
				String[]	fieldName	= new String[4];
				char[]	fieldType	= new char[4];
				int[]	fieldLength	= new int[4];
				int[]	fieldDecimal	= new int[4];
				int[]	fieldPositionForIO	= new int[4];	// 入出力用のポジション
				int[]	fieldSequence	= new int[4];	// 出力順用の番号
				int	nField = 0;
				// LINE
				fieldType[nField]	= 'C';
				fieldName[nField]	= FIELD_NAME_LINE;
				fieldLength[nField]	= 9;
				nField++;
				// 写真番号 1
				fieldType[nField]	= 'N';
				fieldName[nField]	= FIELD_NAME_PHOTO_NUMBER_1;
				fieldLength[nField]	= 9;
				nField++;
				// 写真番号 2
				fieldType[nField]	= 'N';
				fieldName[nField]	= FIELD_NAME_PHOTO_NUMBER_2;
				fieldLength[nField]	= 9;
				nField++;
				// ラップ率
				fieldType[nField]	= 'N';
				fieldName[nField]	= FIELD_NAME_OVERLAP_PERCENT;
				fieldLength[nField]	= 9;
				fieldDecimal[nField]	= DECIMAL_PLACE_3;
				// Shpデータ生成
				dataShpOverlapPolyline = new SHPData
				(
					// SHPが格納するデータの種類
					SHPData.SHAPE_TYPE_3_POLYLINE,
					fileShpOverlapPolyline.getName(),
					fileShpOverlapPolyline.getAbsolutePath(),
					fieldName, fieldType, fieldLength, fieldDecimal,
					fieldPositionForIO, fieldSequence, landReport
				);
				dataShpOverlapPolyline.setEditable();
			}
		}

		// 最小の交差率、その部分のオーバーラップ率、polyline
		double	ratioMinInPercent = Double.MAX_VALUE;	// 最小の交差率
		double	ratioMinInPercentOther = Double.MAX_VALUE;	// 基準面での交差率
		double	areaLengthForPercentMin = 0;				// その部分の重複長さ
		Polyline2d[] polyline2dMin = null;	// 交差となる最小のポリライン 2次元

		// Each candidate is a 2D course polyline lifted to the reference height. It is clipped by
		// both photos' terrain footprints and then by their reference footprints, and the lengths
		// of the shared pieces become the line-based overlap ratios.
		for (int i = 0; i < polyline2d0Overlap.length; i++)
		{
			// 基準面高
			double referencePlaneHeight = txtQualityControlTable05Dialog.getReferencePlaneHeight();
			// The height is read from the dialog on every pass; it is the same value used for the
			// reference plane in process02.
			Polyline3d polyline3d = polyline2d0Overlap[i].createPolyline3d(referencePlaneHeight);

			// ポリゴン内にあるポリラインを求める
			Polyline3d[] polyline3dInsideDem0 = PolygonOutsideUtil.getInsidePolyline
			(
				polygonOutsideDem0,
				polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ()
			);
			Polyline3d[] polyline3dInsideDem1 = PolygonOutsideUtil.getInsidePolyline
			(
				polygonOutsideDem1,
				polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ()
			);
			// A null clip means the candidate misses that photo's terrain footprint, so the
			// candidate is logged and skipped.
			if (polyline3dInsideDem0 == null)
			{
				// 交差はあるはずなのに、なかった場合
				Chk.wrt(METHOD_NAME + "polyline3dInsideDem0 is null for ii=" + i);
				continue;
			}
			if (polyline3dInsideDem1 == null)
			{
				Chk.wrt(METHOD_NAME + "polyline3dInsideDem1 is null for ii=" + i);
				continue;
			}
			// 両方とも1本の場合のみ処理する
			if      (polyline3dInsideDem0.length != 1
				 || polyline3dInsideDem1.length != 1)
			{
				// A candidate that the footprint cuts into several pieces is skipped, so only
				// candidates crossing each footprint in one run are measured.
				continue;
			}

			// 3次元を2次元にする
			Polyline2d[] polyline2dDem0 = Polyline3dUtil.createPolyline2d(polyline3dInsideDem0);
			Polyline2d[] polyline2dDem1 = Polyline3dUtil.createPolyline2d(polyline3dInsideDem1);
			// 2つの2次元ポリラインの重なり長さを求める
			double lengthPolyline2dOverlap = Polyline2dUtil.getOverlapLength(polyline2dDem0, polyline2dDem1, false);
			// A zero or negative shared length means the two clipped pieces do not overlap along
			// the line.
			if (lengthPolyline2dOverlap <= 0)
			{
				continue;
			}
			// 二次元の重なりポリライン
			Polyline2d[] polyline2dOverlap = Polyline2dUtil.getOverlapPolyline(polyline2dDem0, polyline2dDem1);
			// The overlap polyline is built separately from the length, and a null result is
			// logged as an error and not just as a check.
			if (polyline2dOverlap == null)
			{
				ErrorLog.println(METHOD_NAME + "polyline2dDem1 is null for ii=" + i);
				continue;
			}
			// Only a single overlap piece is accepted, so the loop below sums exactly one length.
			if (polyline2dOverlap.length != 1)
			{
				Chk.wrt(METHOD_NAME + "polyline2dDem1.length =" + polyline2dOverlap.length);
				continue;
			}
			// The first and last vertices of the overlap piece are the ends tested against the
			// photo edges.
			int    np_polyline2dOverlap = polyline2dOverlap[0].size();
			double[] xm = polyline2dOverlap[0].getX();
			double[] ym = polyline2dOverlap[0].getY();
			// 重なりポリラインの始点・終点が写真範囲の上下の辺にあるかを調べる
			boolean	statusInit = false;
			boolean	statusTerm = false;
			// Each end counts if isOnBottomOrTop accepts it for either photo, so the start may
			// touch one photo's edge and the end the other's.
			if        (aerialCameraPoint0.isOnBottomOrTop(xm[0], ym[0]))
			{
				statusInit = true;
			}
			if (aerialCameraPoint0.isOnBottomOrTop(xm[np_polyline2dOverlap-1], ym[np_polyline2dOverlap-1]))
			{
				statusTerm = true;
			}
			if        (aerialCameraPoint1.isOnBottomOrTop(xm[0], ym[0]))
			{
				statusInit = true;
			}
			if (aerialCameraPoint1.isOnBottomOrTop(xm[np_polyline2dOverlap-1], ym[np_polyline2dOverlap-1]))
			{
				statusTerm = true;
			}

			// Both ends must lie on such an edge. A piece that stops inside a footprint does not
			// span the full overlap and is skipped.
			if (!statusInit || !statusTerm)
			{
				Chk.wrt(METHOD_NAME + "both statusInit and statusTerm is false ii=" + i + "/" + polyline2d0Overlap.length
					+ " statusInit=" + statusInit + " statusTerm=" + statusTerm);
				continue;
			}
			// 重なりポリラインの長さの合計
			double	areaLengthForPercent = 0;
			// The loop sums the piece lengths, which after the single-piece check is just that
			// piece's length.
			for (int k = 0; k < polyline2dOverlap.length; k++)
			{
				areaLengthForPercent = areaLengthForPercent + polyline2dOverlap[k].getLength();
			}

			// 双方の長さの誤差をはかる
			double	diffDem = Math.abs(lengthPolyline2dOverlap - areaLengthForPercent);
			// A mismatch over 0.001 between the two length methods is only logged. The summed
			// polyline length is the one used below.
			if (diffDem > 0.001)
			{
				Chk.wrt(METHOD_NAME + "overlap ii=" + i + " length diffDem =" + diffDem);
			}
			//getLength : ポリライン長さを調べる
			double	length0 = Polyline2dUtil.getLength(polyline2dDem0);
			double	length1 = Polyline2dUtil.getLength(polyline2dDem1);
			// 元ポリラインの長さとの割合をパーセントにする
			double	ratioPercent0 = areaLengthForPercent * 100 / length0;
			// The shared length is divided by each photo's clipped length. For example, a shared
			// 600 against 1000 and 1200 gives 60 and 50 percent.
			double	ratioPercent1 = areaLengthForPercent * 100 / length1;
			double	dv_ritu_hansa = 0;
			double	dv_ritu = 0;

			// 基準面のポリゴン内にあるポリラインを求める
			Polyline3d[] polyline3dInsideRef0
				 = PolygonOutsideUtil.getInsidePolyline
					(
						polygonOutsideRef0,
						polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ()
					);
			// The same candidate is clipped again by the reference-plane footprints to get the
			// matching ratio on the flat plane.
			Polyline3d[] polyline3dInsideRef1
				 = PolygonOutsideUtil.getInsidePolyline
					(
						polygonOutsideRef1,
						polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ()
					);
			// Both terrain and reference clips must exist, otherwise the candidate gives no ratio
			// at all.
			if (polyline3dInsideRef0 == null)
			{
				// 交差はあるはずなのに、なかった場合
				Chk.wrt(METHOD_NAME + "polyline3dInsideRef0 is null for ii=" + i);
				continue;
			}
			if (polyline3dInsideRef1 == null)
			{
				Chk.wrt(METHOD_NAME + "polyline3dInsideRef1 is null for ii=" + i);
				continue;
			}

			// 2つのポリラインの重なり長さを求める
			double lengthOverlap = Geom2d.getOverlapLength(
					polyline3dInsideRef0[0].size(), polyline3dInsideRef0[0].getX(), polyline3dInsideRef0[0].getY(),
					polyline3dInsideRef1[0].size(), polyline3dInsideRef1[0].getX(), polyline3dInsideRef1[0].getY(),
					false);
			// Only the first piece of each reference clip is measured. No shared length on the
			// reference plane drops the candidate even though its terrain ratio was valid.
			if (lengthOverlap <= 0)	{	continue;	}
			// The reference pieces are made 2D so the overlap polyline and its length are found in
			// plan view.
			Polyline2d[] polyline2dInside0 = Polyline3dUtil.createPolyline2d(polyline3dInsideRef0);
			Polyline2d[] polyline2dInside1 = Polyline3dUtil.createPolyline2d(polyline3dInsideRef1);
			Polyline2d[] polyline2d1 = Polyline2dUtil.getOverlapPolyline(polyline2dInside0, polyline2dInside1);

			// A null overlap polyline is logged as an error and the candidate is dropped.
			if (polyline2d1 == null)
			{
				ErrorLog.println(METHOD_NAME + "polyline2d1 is null for ii=" + i);
				continue;
			}
			// 重なりポリラインの長さ
			double areaLengthForPercent2 = polyline2d1[0].getLength();
			// 双方の長さの誤差をはかる
			double	diff = Math.abs(lengthOverlap - areaLengthForPercent2);
			// As on the terrain, a length mismatch over 0.001 is only logged and the polyline
			// length is kept.
			if (diff > 0.001)
			{
				Chk.wrt(METHOD_NAME + "overlap ii=" + i + " length diff =" + diff);
			}

			// These reference-plane lengths are the denominators for the paired reference ratios.
			double length3 = Polyline2dUtil.getLength(polyline2dInside0);
			double length4 = Polyline2dUtil.getLength(polyline2dInside1);

			// ratioPercent21 belongs to photo 0 and ratioPercent23 to photo 1, matching
			// ratioPercent0 and ratioPercent1 on the terrain.
			double	ratioPercent21 = areaLengthForPercent2 * 100 / length3;
			double	ratioPercent23 = areaLengthForPercent2 * 100 / length4;


			// The smallest terrain ratio over all candidates and both photos wins, and its
			// reference ratio from the same photo is stored with it. With a first candidate at 60
			// and 50 percent, the second check below leaves 50 percent with photo 1's reference
			// ratio.
			if (ratioPercent0 < ratioMinInPercent)
			{
				// 最小の交差率を記録
				ratioMinInPercent = ratioPercent0;
				ratioMinInPercentOther = ratioPercent21;
				polyline2dMin = polyline2dOverlap;
				areaLengthForPercentMin = areaLengthForPercent;
			}
			// This compares against the minimum that may have just been updated, so the smaller of
			// the two photo ratios always survives.
			if (ratioPercent1 < ratioMinInPercent)
			{
				// 最小の交差率を記録
				ratioMinInPercent = ratioPercent1;
				ratioMinInPercentOther = ratioPercent23;
				polyline2dMin = polyline2dOverlap;
				areaLengthForPercentMin = areaLengthForPercent;
			}

			// Records go into the per-pair file only when that file was set up. Each record stores
			// the smaller of the candidate's two terrain ratios.
			if (polyline2dOverlap == null || dataShpOverlapPolyline == null)
			{
				continue;
			}

			// SHPにオーバーラップ ポリラインを出力
			SHPRecord recordOverlap = dataShpOverlapPolyline.createNewRecord();
			// LINEを設定
			recordOverlap.setAttributeInt(FIELD_NAME_LINE, aerialCameraLine1.getLineNumber());
			// Point Attribute
			recordOverlap.setAttributeInt(FIELD_NAME_PHOTO_NUMBER_1, aerialCameraPoint0.getPhotoNumber());
			// Point Attribute
			recordOverlap.setAttributeInt(FIELD_NAME_PHOTO_NUMBER_2, aerialCameraPoint1.getPhotoNumber());
			// オーバーラップの率
			recordOverlap.setAttributeDouble(FIELD_NAME_OVERLAP_PERCENT
				, ratioPercent0 < ratioPercent1 ? ratioPercent0 : ratioPercent1
			);
			// 写真の重複部分をAddPolyline
			SHPRecordUtil.addPolyline2d(recordOverlap, polyline2dOverlap);
			// Record追加(一度に保存)
			dataShpOverlapPolyline.addRecord(recordOverlap);
		}

		// These values are set only when at least one candidate passed every check; otherwise the
		// line values of the earlier photo stay unchanged.
		if (ratioMinInPercent != Double.MAX_VALUE)
		{
			// オーバーラップ率をセット
			aerialCameraPoint0.setOverlapPercentPolyline(ratioMinInPercent);
			// The overlap length stored is the shared length of the winning candidate, not summed
			// over candidates.
			aerialCameraPoint0.setOverlapLengthPolyline(areaLengthForPercentMin);
			double dx = aerialCameraPoint1.getCoordX() - aerialCameraPoint0.getCoordX();
			double dy = aerialCameraPoint1.getCoordY() - aerialCameraPoint0.getCoordY();
			double distance = Math.sqrt(dx * dx + dy * dy);
			// The reference-plane ratio of the winning candidate is stored as the base-line value,
			// and the CSV prints it beside the polyline ratio.
			aerialCameraPoint0.set主点基線長_percent(ratioMinInPercentOther);
		}

		// The winning polyline has a single piece because of the single-piece check, so one
		// confirm entry is added per pair.
		if (polyline2dMin != null)
		{
			for (int i = 0; i < polyline2dMin.length; i++)
			{
				String message = "オーバーラップ率（最小のラップ率の重複部分）";
				message = message + " LINE=" + aerialCameraLine1.getLineNumber();	// コースNo
				message = message + " ID=" + aerialCameraPoint0.getStringID() + "-" + aerialCameraPoint1.getStringID();
				message = message + " ラップ率=" + Fmt.fmt(ratioMinInPercent, 1);

				// The piece is placed at elevation zero for the confirm entry; its first vertex is
				// the entry's reference point.
				Polyline3d polyline3d = polyline2dMin[i].createPolyline3d(ELEVATION_ZERO);
				Point3d point3d01 = polyline3d.getFirstPoint();
				// The counter keeps rising across all pairs of the course, because processOverlap1
				// resets it only once per course.
				consecutiveConfirm++;
				confirmInfo.addInfo(consecutiveConfirm, message, polyline3d, point3d01, polyline3d);
			}
		}
		// The per-pair file is written only if it was set up and at least one candidate produced a
		// record.
		if (dataShpOverlapPolyline != null)
		{
			int recordCount = dataShpOverlapPolyline.getRecordCountAlive();
			if (recordCount > 0)
			{
				// SHPファイル保存
				boolean isFileOut_notRegistered = !hasLicense;
				if
				(
					SHPWriteUtil.writeShpFile
					(
						// SHPデータ
						dataShpOverlapPolyline,
						fileShpOverlapPolyline,
						landReport,
						"レコード数=" + recordCount, isFileOut_notRegistered
					)
				)
				{
					// PRJファイル書き込み
					int 	zoneNumber = txtQualityControlTable05Dialog.getCoordSystemNumber();
					PRJWriter.writePrjFile
					(
						dataShpOverlapPolyline.getFullName(),
						zoneNumber, landReport
					);
					appMediator.showReportLastRow();
				}
			}
		}
		// The winning polyline goes into the per-course file that the caller writes once all pairs
		// are done.
		if (polyline2dMin != null && dataShpForOverlapPolyline != null)
		{
			// SHPに最小のオーバーラップ ポリラインを出力
			SHPRecord recordOverlap = dataShpForOverlapPolyline.createNewRecord();
			// LINEを設定
			recordOverlap.setAttributeInt(FIELD_NAME_LINE, aerialCameraLine1.getLineNumber());
			// Point Attribute
			recordOverlap.setAttributeInt(FIELD_NAME_PHOTO_NUMBER_1, aerialCameraPoint0.getPhotoNumber());
			// Point Attribute
			recordOverlap.setAttributeInt(FIELD_NAME_PHOTO_NUMBER_2, aerialCameraPoint1.getPhotoNumber());
			// オーバーラップの率 最小のライン重複
			recordOverlap.setAttributeDouble(FIELD_NAME_OVERLAP_PERCENT, ratioMinInPercent);
			// 写真の重複部分をAddPolyline
			SHPRecordUtil.addPolyline2d(recordOverlap, polyline2dMin);
			// Record追加(一度に保存)
			dataShpForOverlapPolyline.addRecord(recordOverlap);
		}
		return;
	}

	/**
	 * サイドラップ処理
	 * @param aerialCameraLines コース番号順に並んでいるコース
	 * @param checkInfo チェック表
	 * @param confirmInfo 確認事項について格納する CheckInfo
	 */
	private void processSidelap0
	(
		AerialCameraLine[] aerialCameraLines,
		CheckInfo	checkInfo,
		CheckInfo	confirmInfo
	)
	{
		// サイドラップ用のShpの保存フォルダ
		File fileShpFolderShpLineMin = null;
		// The sidelap folder is optional. A missing folder is reported and set to null, so sidelap
		// values are still computed but no shapefiles are written.
		String saveShpOverlapPolyline = txtQualityControlTable05Dialog.getSaveShpSidelapPolyline0();
		if (saveShpOverlapPolyline != null && saveShpOverlapPolyline.length() > 0)
		{
			fileShpFolderShpLineMin = new File(saveShpOverlapPolyline);		// サイドラップ用shpファイルフォルダ
			if (!fileShpFolderShpLineMin.exists())
			{
				landReport.report(4, "サイドラップで最小幅計算用のポリラインの保存フォルダ "
					+ fileShpFolderShpLineMin.getAbsolutePath() + " がありません");
				fileShpFolderShpLineMin = null;
			}
		}

		// コース数を測定の基準にする
		super.measureCountAll = aerialCameraLines.length;
		// Courses are paired in array order, so the pairs are (0,1), (1,2), and so on; the javadoc
		// says this is course-number order.
		for (int i = 0, j = 1; j < aerialCameraLines.length; i++, j++)
		{
			super.measureCountCurrent = i;
			super.measureString1 = aerialCameraLines[i].getLineNumber() + " and "+ aerialCameraLines[j].getLineNumber();
			processSidelap1(aerialCameraLines[i], aerialCameraLines[j], fileShpFolderShpLineMin, checkInfo, confirmInfo);
		}
	}
	/**
	 * <b>サイドラップ処理1</b> 地形面を基準にする
	 * @param aerialCameraLine0 コース設定0
	 * @param aerialCameraLine1 コース設定1
	 * @param fileShpFolderShpLineMin ポリラインの保存先
	 * @param checkInfo チェック表
	 * @param confirmInfo 確認事項について格納する CheckInfo
	 */
	private void processSidelap1
	(
		AerialCameraLine aerialCameraLine0,
		AerialCameraLine aerialCameraLine1,
		File	fileShpFolderShpLineMin,	// サイドラップ用のshpファイルフォルダ
		CheckInfo	checkInfo,
		CheckInfo	confirmInfo
	)
	{
		// flg_empty collects failures so that both sides are checked and logged before the method
		// returns.
		final String METHOD_NAME = "TXTQualityControlTable05Action::processSidelap1 ";
		boolean  flg_empty;
		flg_empty = false;
		// 地形面でポリゴンを見る
		PolygonOutside[] polygonOutside0 = aerialCameraLine0.getPolygonOusideDem(null);
		// The terrain footprints of whole courses are used here, not those of single photos.
		PolygonOutside[] polygonOutside1 = aerialCameraLine1.getPolygonOusideDem(null);
		// Both footprints are tested before returning, so a failure on both sides logs two lines.
		if (polygonOutside0 == null || polygonOutside0.length == 0)
		{
			ErrorLog.println(METHOD_NAME + "polygonOutside0 is null");
			flg_empty = true;
		}
		if (polygonOutside1 == null || polygonOutside1.length == 0)
		{
			ErrorLog.println(METHOD_NAME + "null polygonOutside");
			flg_empty = true;
		}
		if (flg_empty){	return;	}

		// オーバーラップしているか調べる
		Polyline3d[] polyline3dOverlap = PolygonAreaUtil.getIntersection(polygonOutside0, polygonOutside1);
		// The intersection only tests whether the courses overlap; its shape is not used
		// afterwards.
		if (polyline3dOverlap == null)
		{
			// 交差する部分がない
			Chk.wrt(METHOD_NAME + "polyline3dOverlap is null");
			return;
		}

		// 想定外の形状を記録しておく
		if (polygonOutside0.length != 1)
		{	Chk.wrt(METHOD_NAME + "polygonOutside0.length = " + polygonOutside0.length);	}
		if (polygonOutside1.length != 1)
		{	Chk.wrt(METHOD_NAME + "polygonOutside1.length = " + polygonOutside1.length);	}
		// Only the first footprint polygon of each course and its outer ring are used below. Extra
		// polygons and holes are logged and otherwise ignored.
		if (polygonOutside0[0].hasInside())
		{
			Chk.wrt(METHOD_NAME + "polygonOutside0[0] has inside");
		}
		if (polygonOutside1[0].hasInside())
		{
			Chk.wrt(METHOD_NAME + "polygonOutside1[0] has inside");
		}

		// 1つ目のポリゴンの外周を作成
		Polyline3d polyline3d0a = polygonOutside0[0].createPolyline3d();
		// 2つ目のポリゴンの外周を作成
		Polyline3d polyline3d1a = polygonOutside1[0].createPolyline3d();

		// 片方の外周のうち、もう片方のポリゴンの中にある部分を切り出す
		Polyline3d[] polyline3d0b = PolygonOutsideUtil.getInsidePolyline
		(
			polygonOutside1,
			polyline3d0a.size(), polyline3d0a.getX(), polyline3d0a.getY(), polyline3d0a.getZ()
		);
		// Each course's outer ring is clipped by the other course's footprint. This leaves the
		// stretch of each ring that lies inside the other course, and the sidelap gap is measured
		// between those two stretches.
		Polyline3d[] polyline3d1b = PolygonOutsideUtil.getInsidePolyline
		(
			polygonOutside0,
			polyline3d1a.size(), polyline3d1a.getX(), polyline3d1a.getY(), polyline3d1a.getZ()
		);

		// Empty clips on either side end the method without storing a sidelap value.
		if (polyline3d0b == null || polyline3d0b.length == 0)
		{
			ErrorLog.println(METHOD_NAME + "polyline3d0b is null");
			flg_empty = true;
		}
		if (polyline3d1b == null || polyline3d1b.length == 0)
		{
			ErrorLog.println(METHOD_NAME + "polyline3d1b is null");
			flg_empty = true;
		}
		if (flg_empty)
		{
			return;
		}
		// ポリラインを連結する
		Polyline3d[] polyline3d0c = Polyline3dUtil.getConnectPolyline3d(polyline3d0b);
		// The clipped pieces are joined, and the longest joined polyline per side is kept as that
		// course's inner edge.
		Polyline3d[] polyline3d1c = Polyline3dUtil.getConnectPolyline3d(polyline3d1b);
		// 最も長いものを選択
		Polyline3d polyline3d0d = Polyline3dUtil.selectLongest(polyline3d0c);
		Polyline3d polyline3d1d = Polyline3dUtil.selectLongest(polyline3d1c);
		// The e polylines hold the trimmed edges. They are filled either by cutting at the side
		// checker points or by the fallback below.
		Polyline3d polyline3d0e = null;
		Polyline3d polyline3d1e = null;

		// コース側面上の点の位置でポリラインを切り出す
		PointChecker pointChecker0 = aerialCameraLine0.createPointCheckerDemSide();
		// The side checkers come from each course's own terrain side.
		PointChecker pointChecker1 = aerialCameraLine1.createPointCheckerDemSide();
		// getIndexOfSameXy is called once with true and once with false per edge. When both
		// indexes are found, getPart cuts the edge between them.
		int    index0 = PointCheckerUtil.getIndexOfSameXy(polyline3d0d, true, pointChecker0);
		int    index1 = PointCheckerUtil.getIndexOfSameXy(polyline3d0d, false, pointChecker0);
		int    index2 = PointCheckerUtil.getIndexOfSameXy(polyline3d1d, true, pointChecker1);
		int    index3 = PointCheckerUtil.getIndexOfSameXy(polyline3d1d, false, pointChecker1);
		if    (index0 >= 0 && index1 >= 0)
		{
			Polyline3d polyline = polyline3d0d.getPart(index0, index1);
			if    (polyline != null)
			{
				polyline3d0e = polyline;
			}
		}
		if    (index2 >= 0 && index3 >= 0)
		{
			Polyline3d polyline = polyline3d1d.getPart(index2, index3);
			if    (polyline != null)
			{
				polyline3d1e = polyline;
			}
		}

		// どちらかが足りないなら
		if (polyline3d0e == null || polyline3d1e == null)
		{
			// The fallback uses each course's largest reference segment length as the amount to
			// trim from both ends of the edge.
			double	initDistanceLimit0 = aerialCameraLine0.getMaxSegmentLengthRef();
			double	initDistanceLimit1 = aerialCameraLine1.getMaxSegmentLengthRef();
			Chk.wrt(METHOD_NAME + "maxSegmentLength0 = " + initDistanceLimit0);
			Chk.wrt(METHOD_NAME + "maxSegmentLength1 = " + initDistanceLimit1);
			Chk.wrt(METHOD_NAME + "polyline3d0d.getLength2D = " + polyline3d0d.getLength2D());
			Chk.wrt(METHOD_NAME + "polyline3d1d.getLength2D = " + polyline3d1d.getLength2D());

			// 最大セグメント長を使って両端を除いた部分を選択する
			if (polyline3d0e == null)
			{
				// A side that was already cut at checker points is kept and only the missing side
				// uses the fallback.
				polyline3d0e = Polyline3dUtil.getPartPolylineBoth(polyline3d0d, initDistanceLimit0);
			}
			if (polyline3d1e == null)
			{
				polyline3d1e = Polyline3dUtil.getPartPolylineBoth(polyline3d1d, initDistanceLimit1);
			}
		}
		// If either trimmed edge is still null, no sidelap can be measured for this pair.
		if (polyline3d0e == null)
		{
			ErrorLog.println(METHOD_NAME + "polyline3d0e is null");
			flg_empty = true;
		}
		if (polyline3d1e == null)
		{
			ErrorLog.println(METHOD_NAME + "polyline3d1e is null");
			flg_empty = true;
		}
		if (flg_empty)	{	return;	}

		 // The shortest segment between the two trimmed edges is the overlap width; the code
		 // treats its init end as lying on course 0's edge and its term end on course 1's.
		 Segment3d	segment3d = Polyline3dUtil.getNearestPointPair(polyline3d0e, polyline3d1e, false);

		Point4d		point4d0, point4d1;
		point4d0 = null;	point4d1 = null;
		// The search rays start one tenth of the segment away from the edge they leave, so they do
		// not meet that edge at once.
		double	dv_ritu = EXTEND_RATIO_01;
			// 最短距離の方向
			double dv_x = segment3d.termX - segment3d.initX;
			// Each ray runs from just off one end of the segment, through and past the other end,
			// up to ten segment lengths out. The crossing getIntersectionNear finds with that
			// course's own outer ring is taken as the far side of the course.
			double dv_y = segment3d.termY - segment3d.initY;
			// 最短距離の方向へ延長した線と外周との交点
			point4d0 = polyline3d0a.getIntersectionNear
			(
				segment3d.initX + dv_x * dv_ritu,
				segment3d.initY + dv_y * dv_ritu,
				segment3d.initX + dv_x * EXTEND_RATIO_10,
				segment3d.initY + dv_y * EXTEND_RATIO_10
			);
			// The course 1 ray is built the same way from the term end, pointing back toward init.
			point4d1 = polyline3d1a.getIntersectionNear
			(
				segment3d.termX - dv_x * dv_ritu,
				segment3d.termY - dv_y * dv_ritu,
				segment3d.termX - dv_x * EXTEND_RATIO_10,
				segment3d.termY - dv_y * EXTEND_RATIO_10
			);

		// If the far side lies beyond ten segment lengths or is not found, no sidelap is stored
		// for the pair.
		if (point4d0 == null)
		{
			ErrorLog.println(METHOD_NAME + "point4d0 is null");
			flg_empty = true;
		}
		if (point4d1 == null)
		{
			ErrorLog.println(METHOD_NAME + "point4d1 is null");
			flg_empty = true;
		}
		if (flg_empty)	{	return;	}

		// 写真の幅のうち大きい方を選択する
		double	dx = 0;
		double	dy = 0;
			// The distance from each segment end to its far-side crossing is that course's width
			// across the flight line.
			dx = segment3d.initX - point4d0.x;
			dy = segment3d.initY - point4d0.y;
		double	distMinxs = Math.sqrt(dx*dx+dy*dy);
			dx = segment3d.termX - point4d1.x;
			dy = segment3d.termY - point4d1.y;
		double	distMinxs1= Math.sqrt(dx*dx+dy*dy);
		// The larger width is the divisor, so the sidelap is measured against the wider course.
		if (distMinxs1 > distMinxs){	distMinxs = distMinxs1;	}

		// 重複幅を写真の幅で割ってサイドラップ率にする
		double	ritu_sidelap	= segment3d.getLength2D() * 100 / distMinxs;
		// With a segment of 300 and widths of 1000 and 1100, the rate is 300 * 100 / 1100, about
		// 27.3 percent. It is stored on the first course of the pair only, which is where the CSV
		// reads it from.
		aerialCameraLine0.setSidelapPercentPolyline0(ritu_sidelap);

		// 最短距離の中点
		double	dv_x_pt = (segment3d.initX + segment3d.termX) / 2;
		// The midpoint of the shortest segment locates the narrowest spot; the photo of each
		// course nearest to it in plan is reported.
		double	dv_y_pt = (segment3d.initY + segment3d.termY) / 2;
		// 中点に最も近い撮影点
		AerialCameraPoint pm0 = aerialCameraLine0.getAerialCameraPointNear2D(dv_x_pt, dv_y_pt);
		AerialCameraPoint pm1 = aerialCameraLine1.getAerialCameraPointNear2D(dv_x_pt, dv_y_pt);
		// Both photo IDs are stored on the first course, and a null photo leaves that ID unset.
		if (pm0 != null){	aerialCameraLine0.setSidelapPhotoNumber0(pm0.getStringID());	}
		if (pm1 != null){	aerialCameraLine0.setSidelapPhotoNumber1(pm1.getStringID());	}

		// ファイルを作成
		if (fileShpFolderShpLineMin != null)
		{
			// The file name joins both course numbers, so each adjacent pair gets its own file.
			int lineA = aerialCameraLine0.getLineNumber();
			int lineB = aerialCameraLine1.getLineNumber();
			// ファイル名は2つのコース番号
			String fileID = "";
			fileID = fileID + Fmt.fmtZero(lineA, 3);
			fileID = fileID + "_";
			fileID = fileID + Fmt.fmtZero(lineB, 3);
			File fileShp = new File(fileShpFolderShpLineMin, fileID + ".shp");

			// Only LINE and SIDELAP are defined, and SIDELAP uses 3 decimals.
			String[]	fieldName	= new String[2];
			char[]	fieldType	= new char[2];
			int[]	fieldLength	= new int[2];
			int[]	fieldDecimal	= new int[2];
			int[]	fieldPositionForIO	= new int[2];	// 入出力用のポジション
			int[]	fieldSequence	= new int[2];	// 出力順用の番号
			int	nField = 0;
			// LINE
			fieldType[nField]	= 'C';
			fieldName[nField]	= FIELD_NAME_LINE;
			fieldLength[nField]	= 9;
			nField++;
			// サイドラップ
			fieldType[nField]	= 'N';
			fieldName[nField]	= FIELD_NAME_SIDELAP_PERCENT;
			fieldLength[nField]	= 9;
			fieldDecimal[nField]	= DECIMAL_PLACE_3;
			// Shpデータ生成
			SHPData dataShp = new SHPData
			(
				// SHPが格納するデータの種類
				SHPData.SHAPE_TYPE_3_POLYLINE,
				fileShp.getName(),
				fileShp.getAbsolutePath(),
				fieldName, fieldType, fieldLength, fieldDecimal,
				fieldPositionForIO, fieldSequence, landReport
			);
			dataShp.setEditable();

			// レコード生成
			// コース0側のポリライン
			SHPRecord recordLine0 = dataShp.createNewRecord();
			// Five records are added: the two trimmed edges, the shortest segment, and the two
			// far-side width lines.
			recordLine0.setAttributeInt(FIELD_NAME_LINE, aerialCameraLine0.getLineNumber());
			recordLine0.setAttributeDouble(FIELD_NAME_SIDELAP_PERCENT, ritu_sidelap);
			SHPRecordUtil.addPolyline3d(recordLine0, polyline3d0e);
			dataShp.addRecord(recordLine0);
			// コース1側のポリライン
			SHPRecord recordLine1 = dataShp.createNewRecord();
			recordLine1.setAttributeInt(FIELD_NAME_LINE, aerialCameraLine1.getLineNumber());
			recordLine1.setAttributeDouble(FIELD_NAME_SIDELAP_PERCENT, ritu_sidelap);
			SHPRecordUtil.addPolyline3d(recordLine1, polyline3d1e);
			dataShp.addRecord(recordLine1);

			// 最短距離を出力
			SHPRecord recordSegment = dataShp.createNewRecord();
			// The segment record has no LINE value because it belongs to both courses.
			recordSegment.setAttributeDouble(FIELD_NAME_SIDELAP_PERCENT, ritu_sidelap);
			SHPRecordUtil.addSegment3d(recordSegment, segment3d);
			dataShp.addRecord(recordSegment);

			// 地形交差点 0側のライン
			SHPRecord recordOverlap0 = dataShp.createNewRecord();
			// Each width line runs from the far-side crossing to the segment end, the same span
			// used for the width.
			Polyline3d polyline3dOverlap0 = new Polyline3d(2);
			polyline3dOverlap0.add(point4d0.x, point4d0.y, point4d0.z);
			polyline3dOverlap0.add(segment3d.initX, segment3d.initY, segment3d.initZ);
			SHPRecordUtil.addPolyline3d(recordOverlap0, polyline3dOverlap0);
			// Record追加(一度に保存)
			dataShp.addRecord(recordOverlap0);

			// 地形交差点 1側のライン
			SHPRecord recordOverlap1 = dataShp.createNewRecord();
			Polyline3d polyline3dOverlap1 = new Polyline3d(2);
			polyline3dOverlap1.add(point4d1.x, point4d1.y, point4d1.z);
			polyline3dOverlap1.add(segment3d.termX, segment3d.termY, segment3d.termZ);
			SHPRecordUtil.addPolyline3d(recordOverlap1, polyline3dOverlap1);
			// Record追加(一度に保存)
			dataShp.addRecord(recordOverlap1);

			// 保存
			int recordCount = dataShp.getRecordCountAlive();
			// Unlike the overlap files, this one has no record-count check, because five records
			// are always added.
			boolean isFileOut_notRegistered = !hasLicense;
			if
			(
				SHPWriteUtil.writeShpFile
				(
					// SHPデータ
					dataShp,
					fileShp,
					landReport,
					"レコード数=" + recordCount, isFileOut_notRegistered
				)
			)
			{
				// PRJファイル書き込み
				int 	zoneNumber = txtQualityControlTable05Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile
				(
					dataShp.getFullName(),
					zoneNumber, landReport
				);
				appMediator.showReportLastRow();
			}
		}
	}

	/**
	 * 最大最小の位置を求める
	 * @param aerialCameraLines コース設定
	 * @param surfaceTriPointTile 地形のTriPointTile
	 * @param fileKmlFolder kml保存先
	 * @param checkInfo チェック情報
	 * @param confirmInfo 確認事項の情報
	 */
	private void processCourse0
	(
		AerialCameraLine[] aerialCameraLines,
		TriPointTile surfaceTriPointTile,
		File	fileKmlFolder,
		CheckInfo	checkInfo,
		CheckInfo	confirmInfo
	)
	{
		// 地形の頂点を取得
		Point3d[] surfacePoint3d = TriPointUtil.getVertexOfTriangle(surfaceTriPointTile.getTriPointArray());

		// コース数を測定の基準にする
		super.measureCountAll = aerialCameraLines.length;
		// One course at a time is processed, and every course gets the same terrain vertex array.
		for (int i = 0; i < aerialCameraLines.length; i++)
		{
			// The counter shows the index of the current course and the text shows its number.
			super.measureCountCurrent = i;
			super.measureString1 = " " + aerialCameraLines[i].getLineNumber();
			processCourse1(aerialCameraLines[i], surfacePoint3d, fileKmlFolder, checkInfo, confirmInfo);
		}
	}
	/**
	 * コース内の最も高い点・低い点を求める
	 * @param aerialCameraLine コース設定
	 * @param surfacePoint3d 地形のデータ
	 * @param fileKmlFolder kml保存先
	 * @param checkInfo チェック情報
	 * @param confirmInfo 確認事項の情報
	 */
	private void processCourse1
	(
		AerialCameraLine aerialCameraLine,
		Point3d[] surfacePoint3d,
		File	fileKmlFolder,
		CheckInfo	checkInfo,
		CheckInfo	confirmInfo
	)
	{
		final String METHOD_NAME = "TXTQualityControlTable05Action::processCourse1 ";
		// The course's terrain footprint limits which terrain vertices count as inside the course.
		PolygonOutside[] polygonOutsides = aerialCameraLine.getPolygonOusideDem(null);
		if (polygonOutsides == null)
		{
			Chk.wrt(METHOD_NAME + "polygonOutside is null");
			return;
		}
		// The footprint is triangulated so each vertex can be tested with isInTriangle.
		TriPointTile triPointTilePolygon = PolygonOutsideUtil.createTriPointTile(polygonOutsides);
		if (triPointTilePolygon == null)
		{
			Chk.wrt(METHOD_NAME + "triPointTilePolygon is null");
			return;
		}

		// Both extremes start as null, and both are set together by the first vertex found inside.
		Point3d	point3dLow = null;
		Point3d	point3dUpper = null;
		// コース範囲内の地面点で最大・最小を更新
		for (int i = 0; i < surfacePoint3d.length; i++)
		{
			Point3d point3dSurface	= surfacePoint3d[i];
			// Vertices outside the course's triangles are ignored; only terrain vertices are
			// tested, not points inside triangles.
			if (!triPointTilePolygon.isInTriangle(point3dSurface.x, point3dSurface.y))
			{	continue;	}
			// 低い
			if (point3dLow == null)
			{
				// A new Point3d is made so later updates change the stored extreme and not the
				// terrain array. The strict comparisons keep the first vertex found when heights
				// tie.
				point3dLow = new Point3d(point3dSurface.x, point3dSurface.y, point3dSurface.z);
			}
			else if (point3dSurface.z < point3dLow.z)
			{
				// 点座標へ代入
				point3dLow.x = point3dSurface.x;	point3dLow.y = point3dSurface.y;	point3dLow.z = point3dSurface.z;
			}
			// 高い
			if (point3dUpper == null)
			{
				point3dUpper = new Point3d(point3dSurface.x, point3dSurface.y, point3dSurface.z);
			}
			else if (point3dSurface.z > point3dUpper.z)
			{
				// 点座標へ代入
				point3dUpper.x = point3dSurface.x;	point3dUpper.y = point3dSurface.y;	point3dUpper.z = point3dSurface.z;
			}
		}

		// When no vertex falls inside the footprint, nothing is stored for the course and no KML
		// is written. Low and high are always set together, so checking one is enough.
		if (point3dUpper == null)
		{
			ErrorLog.println(METHOD_NAME + "null point3dUpper " + aerialCameraLine.getLineNumber());
			return;
		}
		else
		{
			// 最も近い撮影点を探す
			double	distanceSquarePointLow = Double.MAX_VALUE;
			double	distanceSquarePointUpper = Double.MAX_VALUE;
			String	stringIDLow = null;
			String	stringIDUpper = null;
			double	elevationCameraLow = 0;
			double	elevationCameraUpper = 0;
			// For each extreme, the photo nearest in plan is found by squared distance, and the
			// first photo wins a tie.
			AerialCameraPoint[] aerialCameraPoint = aerialCameraLine.getAerialCameraPoint();
			for (int i = 0; i < aerialCameraPoint.length; i++)
			{
				double	dx, dy, distanceSquare = 0;
					dx = point3dLow.x - aerialCameraPoint[i].getCoordX();
					dy = point3dLow.y - aerialCameraPoint[i].getCoordY();
					distanceSquare = dx * dx + dy * dy;
				if (distanceSquare < distanceSquarePointLow)
				{
					stringIDLow = aerialCameraPoint[i].getStringID();
					elevationCameraLow = aerialCameraPoint[i].getCoordZ();
					// The camera height stored is the Z of that nearest photo station, which the
					// CSV reports next to the terrain height.
					distanceSquarePointLow = distanceSquare;
				}

				dx = point3dUpper.x - aerialCameraPoint[i].getCoordX();
				dy = point3dUpper.y - aerialCameraPoint[i].getCoordY();
				distanceSquare = dx * dx + dy * dy;
				if (distanceSquare < distanceSquarePointUpper)
				{
					stringIDUpper = aerialCameraPoint[i].getStringID();
					elevationCameraUpper = aerialCameraPoint[i].getCoordZ();
					distanceSquarePointUpper = distanceSquare;
				}
			}
			// These values are what processSaveCsvCourse1 prints. A course skipped above leaves
			// them unset, and the CSV then omits its rows.
			aerialCameraLine.setPoint3dLower(point3dLow);
			aerialCameraLine.setPoint3dUpper(point3dUpper);
			aerialCameraLine.setStringIDLower(stringIDLow);
			aerialCameraLine.setStringIDUpper(stringIDUpper);
			aerialCameraLine.setElevationCameraLower(elevationCameraLow);
			aerialCameraLine.setElevationCameraUpper(elevationCameraUpper);
		}

		if (fileKmlFolder != null)
		{
			// Two KML files are written per course, named from a prefix and the course number,
			// each with one point and a title giving Z to 3 decimals and the photo ID.
			int coordSystemNumber = txtQualityControlTable05Dialog.getCoordSystemNumber();

			int lineNumber = aerialCameraLine.getLineNumber();
			String title0;
			title0 = PREFIX_SAVE_COURSE_LOWER + " " + lineNumber;
			title0 = title0 + " Z=" + Fmt.fmt(point3dLow.z, 3);
			title0 = title0 + "　写真番号=" + aerialCameraLine.getStringIDLower();
			Point2d pointKml00 = new Point2d(point3dLow.x, point3dLow.y);
			// The file name uses the prefix text itself, so the low and high files of a course
			// differ only by prefix.
			File fileKml = new File(fileKmlFolder, PREFIX_SAVE_COURSE_LOWER + "_" + lineNumber + ".kml");
			KMLSaveUtil.saveKmlFile
			(
				title0, pointKml00, coordSystemNumber, fileKml, landReport);

			String title1;
			title1 = PREFIX_SAVE_COURSE_UPPER + " " + lineNumber;
			title1 = title1 + " Z=" + Fmt.fmt(point3dUpper.z, 3);
			title1 = title1 + "　写真番号=" + aerialCameraLine.getStringIDUpper();
			Point2d pointKml01 = new Point2d(point3dUpper.x, point3dUpper.y);
			File fileKmlPoint = new File(fileKmlFolder, PREFIX_SAVE_COURSE_UPPER + "_" + lineNumber + ".kml");
			KMLSaveUtil.saveKmlFile
			(
				title1, pointKml01, coordSystemNumber, fileKmlPoint, landReport);
		}
		return;
	}
	/**
	 * <b>オーバーラップ率をCSVへ保存</b>
	 * @param aerialCameraLines コース設定
	 */
	private void processSaveCsvOverlap0
	(
		AerialCameraLine[] aerialCameraLines
	)
	{
		String saveCvsOverlap = txtQualityControlTable05Dialog.getSaveCsvOverlap();
		// A blank path means no overlap CSV is wanted.
		if (saveCvsOverlap == null || saveCvsOverlap.length() == 0)
		{	return;	}
		// Any other extension gets ".csv" appended rather than replaced, so "out.txt" becomes
		// "out.txt.csv".
		if (!StringUtil.isSameExtension(saveCvsOverlap, "csv"))
		{
			saveCvsOverlap = saveCvsOverlap + ".csv";
		}
		File fileCsv = new File(saveCvsOverlap);
		// Without a license this CSV is not written at all, unlike shapefiles, which are still
		// written in altered form.
		if (!hasLicense)
		{
			landReport.report(4, "ライセンスがないので保存できません " + fileCsv.getAbsolutePath());
			return;
		}

		try
		{
			// FileOutputStream throws FileNotFoundException when the file cannot be opened, which
			// the first catch turns into its own message.
			FileOutputStream fos = new FileOutputStream(fileCsv);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			processSaveCsvOverlap1(aerialCameraLines, ps);
			// PrintStream hides write errors. checkError after close reports them, and they are
			// rethrown as IOException so they reach the second catch.
			ps.close();
			if (ps.checkError())
			{	throw new IOException();	}

			landReport.reportSave(fileCsv);
		}
		catch	(FileNotFoundException e)
		{	landReport.report(4, fileCsv.getAbsolutePath() + "を保存のため開くことができません");	}
		catch	(IOException ee)
		{	landReport.report(4, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");		}
	}
	/**
	 * <b>オーバーラップ率をCSVへ保存</b>
	 * @param aerialCameraLine コース設定
	 * @param ps プリントストリーム
	 */
	private void processSaveCsvOverlap1
	(
		AerialCameraLine[] aerialCameraLine,
		PrintStream ps
	)
	{
		// The header has five columns, with the course in the first column and the values in the
		// rest.
		ps.println("コース,No,ラップ率(ポリゴン),ラップ率(ポリライン),主点基線長");

		for (int i = 0; i < aerialCameraLine.length; i++)
		{
			processSaveCsvOverlap2(aerialCameraLine[i], ps);
		}
	}
	/**
	 * <b>オーバーラップ率をCSVへ保存</b>
	 * @param aerialCameraLine コース設定
	 * @param ps プリントストリーム
	 */
	private void processSaveCsvOverlap2
	(
		AerialCameraLine aerialCameraLine,
		PrintStream ps
	)
	{
		AerialCameraPoint[] aerialCameraPoint = aerialCameraLine.getAerialCameraPoint();
		if (aerialCameraPoint == null || aerialCameraPoint.length == 0)
		{	return;	}

		// The course number is printed on its own row, and each photo row after it starts with an
		// empty first cell.
		ps.println(aerialCameraLine.getLineNumber());
		for (int i = 0; i < aerialCameraPoint.length; i++)
		{
			ps.print(",");
			ps.print(aerialCameraPoint[i].getStringID());
			ps.print(",");
			// -1 is treated as not computed and leaves the cell empty. This class sets values only
			// on the earlier photo of each pair, so the last photo of a course gets none from it.
			if (aerialCameraPoint[i].getOverlapPercentPolygon() != -1)
			{
				ps.print(Fmt.fmt(aerialCameraPoint[i].getOverlapPercentPolygon(), 1));
			}
			ps.print(",");
			// The base-line column is written only with the polyline ratio; without it the row
			// ends after the polygon cell's separator.
			if (aerialCameraPoint[i].getOverlapPercentPolyline() != -1)
			{
				ps.print(Fmt.fmt(aerialCameraPoint[i].getOverlapPercentPolyline(), 1));
				ps.print(",");
				ps.print(Fmt.fmt(aerialCameraPoint[i].get主点基線長_percent(), 1));
			}
			ps.println();
		}
	}
	/**
	 * <b>サイドラップ率をCSVへ保存</b>
	 * @param aerialCameraLines コース設定
	 */
	private void processSaveCsvSidelap0
	(
		AerialCameraLine[] aerialCameraLines
	)
	{
		String saveCvsSidelap = txtQualityControlTable05Dialog.getSaveCsvSidelap();
		if (saveCvsSidelap == null || saveCvsSidelap.length() == 0)
		{	return;	}
		if (!StringUtil.isSameExtension(saveCvsSidelap, "csv"))
		{	saveCvsSidelap = saveCvsSidelap + ".csv";	}

		File fileCsv = new File(saveCvsSidelap);
		if (!hasLicense)
		{
			landReport.report(4, "ライセンスがないので保存できません " + fileCsv.getAbsolutePath());
			return;
		}

		try
		{
			FileOutputStream fos = new FileOutputStream(fileCsv);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			processSaveCsvSidelap1(aerialCameraLines, ps);
			ps.close();
			if (ps.checkError())
			{	throw new IOException();	}

			landReport.reportSave(fileCsv);
		}
		catch	(FileNotFoundException e)
		{	landReport.report(4, fileCsv.getAbsolutePath() + "を保存のため開くことができません");	}
		catch	(IOException ee)
		{	landReport.report(4, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");	}
	}
	/**
	 * <b>サイドラップ率をCSVへ保存</b>
	 * @param aerialCameraLine コース設定
	 * @param ps プリントストリーム
	 */
	private void processSaveCsvSidelap1
	(
		AerialCameraLine[] aerialCameraLine,
		PrintStream ps
	)
	{
		// Each row describes one adjacent pair, with its course and photo, the next course and
		// photo, and the rate.
		ps.println("コース,写真番号,コース,写真番号,ラップ率");

		for (int i = 0, j = 1; j < aerialCameraLine.length; i++, j++)
		{
			// Pairs whose first course still holds -1 had no sidelap computed and are left out.
			if (aerialCameraLine[i].getSidelapPercentPolyline0() == -1)
			{
				continue;
			}
			ps.print(aerialCameraLine[i].getLineNumber());
			ps.print(",");
			String id0 = aerialCameraLine[i].getSidelapPhotoNumber0();
			if (id0 != null)	{	ps.print(id0);	}
			ps.print(",");
			ps.print(aerialCameraLine[j].getLineNumber());
			ps.print(",");
			// Both photo IDs are read from the first course, where processSidelap1 stored them.
			String id1 = aerialCameraLine[i].getSidelapPhotoNumber1();
			if (id1 != null)	{	ps.print(id1);	}
			ps.print(",");
			ps.print(Fmt.fmt(aerialCameraLine[i].getSidelapPercentPolyline0(), 1));
			ps.println();
		}
	}
	/**
	 * <b>コース内の最大最小をCSVへ保存</b>
	 * @param aerialCameraLines コース設定
	 */
	private void processSaveCsvCourse0
	(
		AerialCameraLine[] aerialCameraLines
	)
	{
		String saveCvsCourse = txtQualityControlTable05Dialog.getSaveCsvCourse();
		if (saveCvsCourse == null || saveCvsCourse.length() == 0)
		{	return;	}
		if (!StringUtil.isSameExtension(saveCvsCourse, "csv"))
		{	saveCvsCourse = saveCvsCourse + ".csv";	}

		// Unlike the overlap and sidelap CSVs, this file is written without checking hasLicense.
		File fileCsv = new File(saveCvsCourse);

		try
		{
			FileOutputStream fos = new FileOutputStream(fileCsv);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			processSaveCsvCourse1(aerialCameraLines, ps);
			ps.close();
			if (ps.checkError())
			{	throw new IOException();	}

			landReport.reportSave(fileCsv);
		}
		catch	(FileNotFoundException e)
		{	landReport.report(4, fileCsv.getAbsolutePath() + "を保存のため開くことができません");	}
		catch	(IOException ee)
		{	landReport.report(4, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");	}
	}
	/**
	 * <b>コース内の最大最小をCSVへ保存</b>
	 * @param aerialCameraLines コース設定
	 * @param ps プリントストリーム
	 */
	private void processSaveCsvCourse1
	(
		AerialCameraLine[] aerialCameraLines,
		PrintStream ps
	)
	{
		// A single header names the course column; each course row is followed by label and value
		// rows for its low and high points.
		ps.println("コース");

		for (int i = 0; i < aerialCameraLines.length; i++)
		{
			ps.print(aerialCameraLines[i].getLineNumber());
			ps.println();

			// Each extreme gets a label row and a value row, both starting with an empty cell, and
			// the values start in the third column under their labels.
			if (aerialCameraLines[i].getPoint3dLower() != null)
			{
				ps.print(",");
				ps.print("低いポイント,数学X,数学Y,標高Z,写真番号,直定Z");
				ps.println();

				ps.print(",");
				ps.print(",");
				ps.print(Fmt.fmt(aerialCameraLines[i].getPoint3dLower().x, 3));
				ps.print(",");
				ps.print(Fmt.fmt(aerialCameraLines[i].getPoint3dLower().y, 3));
				ps.print(",");
				ps.print(Fmt.fmt(aerialCameraLines[i].getPoint3dLower().z, 3));
				// 写真番号
				ps.print(",");
				ps.print(aerialCameraLines[i].getStringIDLower());
				// 撮影点のZ
				ps.print(",");
				ps.print(Fmt.fmt(aerialCameraLines[i].getElevationCameraLower(), 3));
				ps.println();
			}

			// The high point is printed whenever it is set, in the same layout as the low point.
			if (aerialCameraLines[i].getPoint3dUpper() != null)
			{
				ps.print(",");
				ps.print("高いポイント,数学X,数学Y,標高Z,写真番号,直定Z");
				ps.println();

				ps.print(",");
				ps.print(",");
				ps.print(Fmt.fmt(aerialCameraLines[i].getPoint3dUpper().x, 3));
				ps.print(",");
				ps.print(Fmt.fmt(aerialCameraLines[i].getPoint3dUpper().y, 3));
				ps.print(",");
				ps.print(Fmt.fmt(aerialCameraLines[i].getPoint3dUpper().z, 3));
				// 写真番号
				ps.print(",");
				ps.print(aerialCameraLines[i].getStringIDUpper());
				// 撮影点のZ
				ps.print(",");
				ps.print(Fmt.fmt(aerialCameraLines[i].getElevationCameraUpper(), 3));
				ps.println();
			}
		}
	}

	/**
	 * オーバーラップ計算用のポリラインを保存
	 * @param aerialCameraLine コース
	 * @param polyline2d0Overlap オーバーラップのポリライン
	 */
	private void processShpOverlapPolyline0
	(
		AerialCameraLine aerialCameraLine,
		Polyline2d[] polyline2d0Overlap
	)
	{
		// ファイルを作成
		String saveShpOverlapPolyline = txtQualityControlTable05Dialog.getSaveShpOverlapPolyline0();
		// A blank path means no candidate polylines are saved, and the overlap computation goes on
		// regardless.
		if (saveShpOverlapPolyline == null || saveShpOverlapPolyline.length() == 0)
		{	return;	}

		File fileShpFolderShpLineMin = new File(saveShpOverlapPolyline);		// オーバーラップ用shpファイルフォルダ
		// A missing folder is reported at level 4 and only this course's file is skipped.
		if (!fileShpFolderShpLineMin.exists())
		{
			landReport.report(4, "シェープファイル保存のフォルダ "
				+ fileShpFolderShpLineMin.getAbsolutePath() + " がありません");
			return;
		}

			// One file is written per course, named from the course number, holding every
			// candidate polyline used for the overlap ratios.
			int lineA = aerialCameraLine.getLineNumber();
			// ファイル名はコース番号
			String fileID = Fmt.fmtZero(lineA, 3);
			File fileShp = new File(fileShpFolderShpLineMin, fileID + ".shp");

			// Both fields are character fields, and the ID is written into its field with
			// setAttributeInt.
			String[]	fieldName	= new String[2];
			char[]	fieldType	= new char[2];
			int[]	fieldLength	= new int[2];
			int[]	fieldDecimal	= new int[2];
			int[]	fieldPositionForIO	= new int[2];	// 入出力用のポジション
			int[]	fieldSequence	= new int[2];	// 出力順用の番号
			int	nField = 0;
			// LINE
			fieldType[nField]	= 'C';
			fieldName[nField]	= FIELD_NAME_LINE;
			fieldLength[nField]	= 9;
			nField++;
			// ID
			fieldType[nField]	= 'C';
			fieldName[nField]	= FIELD_NAME_ID;
			fieldLength[nField]	= 9;
			// Shpデータ生成
			SHPData dataShpSurface = new SHPData
			(
				// SHPが格納するデータの種類
				SHPData.SHAPE_TYPE_3_POLYLINE,
				fileShp.getName(),
				fileShp.getAbsolutePath(),
				fieldName, fieldType, fieldLength, fieldDecimal,
				fieldPositionForIO, fieldSequence, landReport
			);
			dataShpSurface.setEditable();

			// ポリラインごとにレコードを追加
			for (int i = 0; i < polyline2d0Overlap.length; i++)
			{

				// Each record carries the course number and a 1-based index of the candidate
				// polyline.
				SHPRecord recordPolygon = dataShpSurface.createNewRecord();
				recordPolygon.setAttributeInt(FIELD_NAME_LINE, aerialCameraLine.getLineNumber());
				// The index follows the array order of the candidate polylines, so ID 1 is the
				// first candidate.
				recordPolygon.setAttributeInt(FIELD_NAME_ID, i + 1);

				// ポリラインをAddPolyline
				SHPRecordUtil.addPolyline2d
				(
					recordPolygon,
					polyline2d0Overlap[i]
				);

				// Record追加(一度に保存)
				dataShpSurface.addRecord(recordPolygon);
			}

			// Only a non-empty set of records is written, and the PRJ file follows only when the
			// write succeeds.
			int recordCount = dataShpSurface.getRecordCountAlive();
			if (recordCount > 0)
			{
				// 保存
				boolean isFileOut_notRegistered = !hasLicense;
				if
				(
					SHPWriteUtil.writeShpFile
					(
						// SHPデータ
						dataShpSurface,
						fileShp,
						landReport,
						"レコード数=" + recordCount, isFileOut_notRegistered
					)
				)
				{
					// PRJファイル書き込み
					int 	zoneNumber = txtQualityControlTable05Dialog.getCoordSystemNumber();
					PRJWriter.writePrjFile
					(
						dataShpSurface.getFullName(),
						zoneNumber, landReport
					);
					appMediator.showReportLastRow();
				}
			}
	}
}
