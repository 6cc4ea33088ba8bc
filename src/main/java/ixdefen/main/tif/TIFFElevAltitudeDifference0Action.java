/*
 * Compares two elevation grids read from GeoTIFF files, a base set and a reference set, and writes
 * the per-cell difference (reference minus base) to a TIFF, a CSV and/or a polygon shapefile.
 * processDialog or processDialogForBatch first prepares the shared dialog. The superclass then
 * calls process00, which runs process01 to process05 in order; each step reads the dialog and
 * passes checked files, grids and ranges to the next. process04 either makes one output over the
 * overlap of both grids, or splits that overlap into map sheets and runs process05 once per sheet.
 * The inherited hasLicense flag, report, progress counters and cancel flag are shared across these
 * steps.
 */
package ixdefen.main.tif;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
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
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * TIFFファイル（標高）からTIFFファイル（標高※）の標高差の保存（基本）
 *
 */
public class TIFFElevAltitudeDifference0Action extends WelraTroAction
{
	// クラス定数
	
	/** UIDのバージョン */
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	private static final String MENU_NAME =
			"TIFF(標高)とTIFF(標高)の標高差";
	
	/** 小数点以下の桁数 */
	private static final int DECIMAL_PLACE_3 = 3;
	
	
	//==============================
	// フィールド
	
	/** 標高差のダイアログ */
	private TIFFElevAltitudeDifference0Dialog
				tiffElevAltitudeDifference0Dialog;
	
	
	//==============================
	// コンストラクタ
	
	/**
	 * コンストラクタ
	 * 
	 * @params isEnabled  動作可能な場合 true、動作不可な場合 false
	 * @params appMediator  アプリケーションのメディエータ
	 */
	public TIFFElevAltitudeDifference0Action(
		boolean isEnabled, AppMediator appMediator)
	{
		// MENU_NAME is also used below as the dialog title and as the warning title.
		super(MENU_NAME, isEnabled, appMediator);
	}
	
	
	//==============================
	// メソッド
	
	/**
	 * ライセンスの設定による機能の設定
	 */
	private void processCheckLicense()
	{
		// hasLicense is only ever set to true here and never reset, so once either check passes it
		// stays true for later runs of this action.
		if (OptOpt.option_kk_atec_jp_20191210()) {
			hasLicense = true;
		}
		
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/**
	 * ダイアログの処理
	 * 
	 * @return  ダイアログが閉じるとき true、中断するとき false
	 */
	@Override
	public boolean processDialog()
	{
		// ライセンスの設定による機能の設定
		processCheckLicense();
		// Without a licence the action still runs; the warning only tells the user that some
		// output will be altered, and hasLicense is later passed on to the shapefile and TIFF
		// writers.
		if (hasLicense) {
			// 使用可能
		} else {
			// 使用不可能
			String stringTitle = MENU_NAME;
			String stringMessage = "ライセンスが設定されていないので、一部の情報を改変します";
			appMediator.showWarningDialog(stringTitle, stringMessage);
		}
		
		super.measureInitialize();
		
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls reuse it and only
		// call initialize again, so its size and position are not recomputed.
		if(tiffElevAltitudeDifference0Dialog == null) {

			tiffElevAltitudeDifference0Dialog =
					new TIFFElevAltitudeDifference0Dialog(
							MENU_NAME, classNameAction,
							null, appMediator);
			tiffElevAltitudeDifference0Dialog.initialize();
			tiffElevAltitudeDifference0Dialog.pack();
			tiffElevAltitudeDifference0Dialog.setLocationToCenter(landFrame);
		} else {
			
			tiffElevAltitudeDifference0Dialog.initialize();
		}
		tiffElevAltitudeDifference0Dialog.setVisible(true);
		
		// isOK is read after setVisible returns to tell whether the user confirmed or cancelled.
		if (tiffElevAltitudeDifference0Dialog.isOK() == false) {
			// キャンセルの場合
			return false;	// false = 中断
		}
		return true; // true = OK
	}

	/**
	 * 対象と参照のファイルがある場合のダイアログ処理。圏域のファイルでファイル指定などを行う。
	 * 
	 * @param fileIni		圏域のファイル
	 * @param reportable		報告文字列
	 * 
	 */
	public void processDialogForBatch(File fileIni, Reportable reportable)
	{
		//==============================
		// ライセンスの設定による機能の設定
		processCheckLicense();

		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Unlike processDialog, the dialog is never shown here. The range file fileIni goes to the
		// constructor on first use, or is applied through updateIni before initialize when the
		// dialog already exists, so the later process steps read their settings from it.
		if(tiffElevAltitudeDifference0Dialog == null) {
			// ダイアログを生成
			tiffElevAltitudeDifference0Dialog =
					new TIFFElevAltitudeDifference0Dialog(
							MENU_NAME,
							classNameAction,
							fileIni,
							appMediator);
			tiffElevAltitudeDifference0Dialog.initialize();
			tiffElevAltitudeDifference0Dialog.pack();

			tiffElevAltitudeDifference0Dialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログのoptionの設定
			tiffElevAltitudeDifference0Dialog.updateIni(true, fileIni);
			// ダイアログの初期化
			tiffElevAltitudeDifference0Dialog.initialize();
		}
	}

	//===============================================================
	// 処理の階層について（目次）
	// 00: 計測前、チェック情報・確認情報の準備とエラー等の処理（系統により違う）（superクラス）
	// 01: 計測処理の準備とログの処理（基本）
	// 02: ダイアログの情報を処理（基本）
	// 03: ダイアログの入力のチェック（基本）
	// 04: ダイアログの入力のチェック（基本）、数値グリッドの作成（基本）
	// 05: 主な処理（基本、パラメータによりややカスタマイズ）
	//===============================================================
	
	
	/**
	 * 計測処理の準備とログの処理。superクラスから呼ばれる。
	 * 
	 * @param checkInfo         チェック情報
	 * @param confirmInfo       確認情報
	 * @param measureArea		計測範囲。無い場合には null
	 * 
	 * @return 計測処理を複数回に分割する場合 true、一回で処理する場合 false
	 */
	@Override
	public boolean process00(
		CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d measureArea)
	{
		// process01 does all the work, and true is returned whatever its outcome, even when a
		// later step stops early with a report.
		process01(checkInfo, confirmInfo, measureArea);
		return true;
	}
	
	/**
	 * 計測処理の準備とログの処理。schedulerまたはその他から呼ばれる。
	 * <br> 系統によっては全体をこのメソッドで行う場合がある。
	 * 
	 * @param checkInfo      チェック情報
	 * @param confirmInfo    確認情報
	 * @param measureArea	計測範囲。無い場合には null
	 * 
	 */
	public void process01(
		CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d measureArea)
	{
		// ライセンスの設定を確認し、無い場合には報告
		if (hasLicense) {
			// ライセンスがある場合、なにもしない
		} else {
			// ライセンスが無い場合
			int level = 4;
			// Level 4 is the same level this class uses for errors that stop a step, but here the
			// chain goes on.
			String message = menuName + " - ライセンスが設定されていません";
			landReport.report(level, message);

			// 処理を停止しない
		}
		
		process02(checkInfo, confirmInfo, measureArea);
	}
	
	/**
	 * ダイアログの情報を処理
	 * 
	 * @param checkInfo
	 * @param confirmInfo
	 * @param measureRect3d		計測範囲。無い場合には null
	 */
	public void process02(
		CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d measureRect3d)
	{
		// These five names are the ones process05 uses as shapefile field names and CSV header
		// columns, in order: X, Y, base Z, reference Z and difference.
		String fieldNameX0 = tiffElevAltitudeDifference0Dialog.getFieldNameX0();
		String fieldNameY0 = tiffElevAltitudeDifference0Dialog.getFieldNameY0();
		String fieldNameZ0 = tiffElevAltitudeDifference0Dialog.getFieldNameZ0();
		String fieldNameZ1 = tiffElevAltitudeDifference0Dialog.getFieldNameZ1();
		String fieldNameZ2 = tiffElevAltitudeDifference0Dialog.getFieldNameZ2();
		landReport.report(
			3, "保存するシェープファイルのフィールド名、保存するCSVのヘッダ");
		landReport.report(3, " " + fieldNameX0);
		landReport.report(3, " " + fieldNameY0);
		landReport.report(3, " " + fieldNameZ0);
		landReport.report(3, " " + fieldNameZ1);
		landReport.report(3, " " + fieldNameZ2);
		appMediator.showReportLastRow();
		
		//---------------------------
		process03(checkInfo, confirmInfo, measureRect3d);
	}

	/**
	 * ダイアログの入力のチェックとファイルの処理
	 * 
	 * @param checkInfo   チェック情報
	 * @param confirmInfo   確認情報
	 * @param measureRect3d  計測範囲
	 */
	public void process03(
		CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d measureRect3d)
	{
		// stringTif is reused for every path read from the dialog in this method, and each block
		// reads it afresh before testing it.
		String stringTif;
		
		// 基準のTIFFのフォルダ・ファイル
		stringTif = tiffElevAltitudeDifference0Dialog.getOpenTifBas();
		// Checks run in a fixed order, and the first failure reports at level 4 and returns, so
		// nothing is read or written until all paths have passed.
		if (stringTif == null || stringTif.length() == 0) {
			// 入力ファイルあるいはフォルダが指定されていない場合
			String message =
					"入力ファイルあるいはフォルダが指定されていません";  
			landReport.report(4, message);
			return;
		}
		// ファイルか
		File[] filesBas;
		// A single file is wrapped in a one-element array so both modes hand process04 the same
		// File[] shape; a file's existence is not checked here, whereas a folder must exist before
		// it is listed.
		if (tiffElevAltitudeDifference0Dialog.isFileOrFolderFileBas()) {
			// 入力ファイルが指定された場合
			filesBas = new File[1];
			filesBas[0] = new File(stringTif);
		} else {
			// 入力フォルダが指定された場合
			// フォルダ
			File folderBas = new File(stringTif);
			if (!folderBas.exists()) {
				// フォルダがない場合
				String message = stringTif + " フォルダがありません";
				landReport.report(4, message);
				return;
			}
			// ファイルの一覧を作成
			filesBas =
				TIFFileUtil.listupTifFiles(folderBas, landReport);
		}
		// A null list from listupTifFiles ends the run without another message here.
		if (filesBas == null) {
			return;
		}
		
		//-----------------------------------------------
		// 参照のTIFFのフォルダ・ファイル
		stringTif = tiffElevAltitudeDifference0Dialog.getOpenTifRef();
		if (stringTif == null || stringTif.length() == 0) {
			// 入力ファイルあるいはファイルが指定されていない場合
			String message =
					"入力ファイルあるいはファイルが指定されていません";
			landReport.report(4, message);
			return;
		}
		// ファイルか
		File[] filesRef;
		// The reference set follows the same rules as the base set.
		if (tiffElevAltitudeDifference0Dialog.isFileOrFolderFileRef()) {
			// 入力ファイルが指定された場合
			filesRef = new File[1];
			filesRef[0] = new File(stringTif);
		} else {
			// 入力フォルダが指定された場合
			// フォルダ
			File folderRef = new File(stringTif);
			if (!folderRef.exists()) {
				// フォルダがない場合
				String message = stringTif + " フォルダがありません";
				landReport.report(4, message);
				return;
			}
			// ファイルの一覧を作成
			filesRef =
				TIFFileUtil.listupTifFiles(folderRef, landReport);
		}
		if (filesRef == null) {
			return;
		}
		
		//-----------------------------------------------
		// TIFの標高差※
		File saveTifFile = null;
		File saveTifFolder = null;
		stringTif = tiffElevAltitudeDifference0Dialog.getSaveTifDif();
		// An empty or null save path means this output is skipped. The same isFileOrFolderFileSave
		// flag decides file or folder for all three outputs, so within one run the targets are
		// either files or folders.
		if (stringTif != null && stringTif.length() > 0) {
			if (tiffElevAltitudeDifference0Dialog.isFileOrFolderFileSave()) {
				// ファイルの場合
				if (!StringUtil.isSameExtension(stringTif, "tif")) {
					stringTif += ".tif";
				}
				saveTifFile = new File(stringTif);
			} else {
				// フォルダの場合
				saveTifFolder = new File(stringTif);
				// Output folders must already exist and be directories; no output file is created
				// until process05.
				if (!saveTifFolder.exists()) {
					// フォルダがない場合
					String message = stringTif + " フォルダがありません";
					landReport.report(4, message);
					return;
				}
				if (!saveTifFolder.isDirectory()) {
					// フォルダでない場合
					String message = stringTif + " フォルダではありません";
					landReport.report(4, message);
					return;
				}
			}
		}
		
		//-----------------------------------------------
		// CSVの標高差※
		File saveCsvFile = null;
		File saveCsvFolder = null;
		// stringTif now holds the CSV path; the rules match the TIFF output but use the csv
		// extension.
		stringTif = tiffElevAltitudeDifference0Dialog.getSaveCsvDif();
		if (stringTif != null && stringTif.length() > 0) {
			if (tiffElevAltitudeDifference0Dialog.isFileOrFolderFileSave()) {
				// ファイルの場合
				if (!StringUtil.isSameExtension(stringTif, "csv")) {
					stringTif += ".csv";
				}
				saveCsvFile = new File(stringTif);
			} else {
				// フォルダの場合
				saveCsvFolder = new File(stringTif);
				if (!saveCsvFolder.exists()) {
					// フォルダがない場合
					String message = stringTif + " フォルダがありません";
					landReport.report(4, message);
					return;
				}
				if (!saveCsvFolder.isDirectory()) {
					// フォルダでない場合
					String message = stringTif + " フォルダではありません";
					landReport.report(4, message);
					return;
				}
			}
		}
		
		//-----------------------------------------------
		// シェープの標高差※
		File saveShpFile = null;
		File saveShpFolder = null;
		// The shapefile path comes from getSaveShpPolygon, and process05 writes one square polygon
		// per kept cell.
		stringTif = tiffElevAltitudeDifference0Dialog.getSaveShpPolygon();
		if (stringTif != null && stringTif.length() > 0) {
			if (tiffElevAltitudeDifference0Dialog.isFileOrFolderFileSave()) {
				// ファイルの場合
				if (!StringUtil.isSameExtension(stringTif, "shp")) {
					stringTif += ".shp";
				}
				saveShpFile = new File(stringTif);
			} else {
				// フォルダの場合
				saveShpFolder = new File(stringTif);
				if (!saveShpFolder.exists()) {
					// フォルダがない場合
					String message = stringTif + " フォルダがありません";
					landReport.report(4, message);
					return;
				}
				if (!saveShpFolder.isDirectory()) {
					// フォルダでない場合
					String message = stringTif + " フォルダではありません";
					landReport.report(4, message);
					return;
				}
			}
		}
		
		//-----------------------------------------------------
		// 圏域のファイル
		TriPointTile triPointTile = null;  // 範囲指定の三角形グループ
		// When no range file is chosen, triPointTile stays null and process05 keeps every cell;
		// otherwise it keeps only cells whose centre passes isInTriangle.
		if (tiffElevAltitudeDifference0Dialog.isOpenFile()) {
			// ファイル
			stringTif = tiffElevAltitudeDifference0Dialog.getOpenFile();
			if (stringTif == null || stringTif.length() == 0) {
				// 範囲指定のファイルが指定されていない場合
				String message =
						"範囲指定のファイルが指定されていません";
				landReport.report(4, message);
				return;
			}
			// The range file is turned into triangles with the dialog's plane coordinate system
			// number; the argument 2 is passed through as given, and a null result ends the run.
			triPointTile = DifferentExtensions.createTriPointTile(
					2,
					stringTif,
					tiffElevAltitudeDifference0Dialog.getCoordSystemNumber(),
					checkInfo, appMediator);
			if (triPointTile == null) {
				return;
			}
		}
		
		//-----------------------------------------------------
		process04(
				filesBas, filesRef,
				triPointTile,
				saveTifFile, saveTifFolder,
				saveCsvFile, saveCsvFolder,
				saveShpFile, saveShpFolder,
				checkInfo, confirmInfo, measureRect3d);
	}
	
	/**
	 * 数値グリッドの作成
	 * 
	 * @param filesBas					基準のTIFFファイル配列
	 * @param filesRef					参照のTIFFファイル配列
	 * @param triPointTile				範囲指定の三角形グループ配列
	 * @param saveTifFile				保存する標高差TIFFファイル
	 * @param saveTifFolder				保存する標高差TIFFフォルダ
	 * @param saveCsvFile				保存する標高差CSVファイル
	 * @param saveCsvFolder				保存する標高差CSVフォルダ
	 * @param saveShpFile				保存する標高差シェープファイル
	 * @param saveShpFolder				保存する標高差シェープフォルダ
     * @param checkInfo                  チェック情報・お知らせ
	 * @param confirmInfo                確認情報・ユーザが確かめ、判断する
	 * @param checkRect3d				チェック範囲
	 */
	public void process04(
		File[] filesBas,
		File[] filesRef,
		TriPointTile triPointTile,
		File saveTifFile,
		File saveTifFolder,
		File saveCsvFile,
		File saveCsvFolder,
		File saveShpFile,
		File saveShpFolder,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		Rect3d checkRect3d
		)
	{
		Chk.wrt("TIFFElevAltitudeDifference0Action::process04 start");
		// Both grids are read without the even-split interpolation (last argument false); if
		// either read returns null, the run ends with only an error log line.
		RectGridXY gridXyBas =
				TIFElevReadUtil.createRectGridXy(
						filesBas,
						checkInfo, landReport, false); // 偶数分割の補間はしない
		if (gridXyBas == null) {
			ErrorLog.println(
					"TIFFElevAltitudeDifference0Action::process04 null rectGridXyBas");
			return;
		}
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();
		
		RectGridXY gridXyRef =
				TIFElevReadUtil.createRectGridXy(
						filesRef,
						checkInfo, landReport, false); // 偶数分割の補間はしない
		if (gridXyRef == null) {
			ErrorLog.println(
					"TIFFElevAltitudeDifference0Action::process04 null rectGridXyRef");
			return;
		}
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();

		// グリッドの結果をチェック
		double pitchXBas = gridXyBas.getPitchX();
		double pitchYBas = gridXyBas.getPitchY();
		double pitchXRef = gridXyRef.getPitchX();
		double pitchYRef = gridXyRef.getPitchY();
		landReport.report(3,
			"基準のグリッドの間隔 東西 = " + pitchXBas);
		landReport.report(3,
			"基準のグリッドの間隔 南北 = " + pitchYBas);
		landReport.report(3,
			"参照のグリッドの間隔 東西 = " + pitchXRef);
		landReport.report(3,
			"参照のグリッドの間隔 南北 = " + pitchYRef);
		
		// Pitches must be exactly equal as doubles, because process05 samples both grids at the
		// same cell centres using the base pitch; e.g. 0.5 against 0.50000001 is rejected.
		if (pitchXBas != pitchXRef) {
			// 対象と参照の東西の間隔が異なる
			String message = "対象と参照の東西の間隔が異なります";
			landReport.report(4, message);
			return;
		}
		if (pitchYBas != pitchYRef) {
			// 対象と参照の南北の間隔が異なる
			String message = "対象と参照の南北の間隔が異なります";
			landReport.report(4, message);
			return;
		}

		// 処理範囲
		appMediator.showReportLastRow();
		// The 2D overlap drives both the sheet calculation and the single-output range.
		Rect2d checkRect2d =
				gridXyBas.getRect2d()
				.getIntersection(gridXyRef.getRect2d());
		// getIntersection gives null when the two grid rectangles do not overlap; the overlap sets
		// both the single-output range and the sheet calculation.
		if (checkRect2d == null) {
			// 対象と参照の範囲が重なりません
			String message = "対象と参照の範囲が重なりません";
			landReport.report(4, message);
			return;
		}
		
		// その他の範囲
		Rect3d rect3dBas = gridXyBas.getRect3d();
		Rect3d rect3dRef = gridXyRef.getRect3d();
		// The 3D intersection is only used for the check display below and may be null, which is
		// tested before use.
		Rect3d rect3dBasRef = rect3dBas.getIntersection(rect3dRef);
		
		// 対象・参照の範囲
		Polyline3d polyline3d = rect3dBas.createPolyline3dBox1();
		Point3d pointBasRef = rect3dBas.createPoint3d();
		// Each checkInfo entry takes the next consecutiveChecked number, so entries stay numbered
		// in the order they are added.
		consecutiveChecked++;
		checkInfo.addInfo(
				consecutiveChecked,
				"対象全体の範囲",
				polyline3d, pointBasRef, polyline3d);
		polyline3d = rect3dRef.createPolyline3dBox1();
		pointBasRef = rect3dRef.createPoint3d();
		consecutiveChecked++;
		checkInfo.addInfo(
				consecutiveChecked,
				"参照全体の範囲",
				polyline3d, pointBasRef, polyline3d);
		if (rect3dBasRef != null) {
			polyline3d = rect3dBasRef.createPolyline3dBox1();
			pointBasRef = rect3dBasRef.createPoint3d();
			consecutiveChecked++;
			checkInfo.addInfo(
					consecutiveChecked,
					"対象全体の範囲と参照全体の範囲の重なり",
					polyline3d, pointBasRef, polyline3d);
		}
		
		// 座標系・地図レベル等の情報
		int coordSystemNumber = tiffElevAltitudeDifference0Dialog.getCoordSystemNumber();
		int mapLevel = tiffElevAltitudeDifference0Dialog.getMapLevel();
		boolean mapLevel2500Four =
				tiffElevAltitudeDifference0Dialog.isMapLevel2500Four();
		landReport.report(3,
			"平面直角座標系番号 = " + coordSystemNumber);
		if (mapLevel2500Four) {
			// 2500の4分割
			landReport.report(3,
				"地図情報レベル = 2500の4分割");
		} else {
			landReport.report(3,
				"地図情報レベル = " + mapLevel);
		}
		
		//-------------------------------------------
		if (saveTifFile != null ||
			saveCsvFile != null ||
			saveShpFile != null) {
			
			// 一枚の場合
			
			// 余白
			double margin = gridXyBas.getPitchX() / 2;
			// 範囲
			Rect2d stringRect2d = new Rect2d(
				checkRect2d.minX - margin,
				checkRect2d.minY - margin,
				checkRect2d.maxX + margin,
				checkRect2d.maxY + margin);
			
			// ファイル名（指定された保存ファイルから取得）
			File saveFileName = saveTifFile != null ? saveTifFile
					: (saveCsvFile != null ? saveCsvFile : saveShpFile);
			// In single mode, the overlap was widened by half a pitch on each side. The name comes
			// from the first set target among TIFF, CSV and shapefile; process05 uses it only for
			// logging and the confirm label. For example, an overlap from 1000 to 1100 with pitch
			// 1 becomes 999.5 to 1100.5. process05 then gives 101 columns, with the first centre
			// at 999.5 + 0.5 = 1000 and the last at 1100.
			String stringFileName = StringUtil.getBodyName(saveFileName.getName());
			process05(
				gridXyBas, gridXyRef, triPointTile,
				stringFileName,
				stringRect2d,
				saveTifFile, saveCsvFile, saveShpFile,
				checkInfo, confirmInfo);
		}
		
		//-------------------------------------------
		if (saveTifFolder != null ||
			saveCsvFolder != null ||
			saveShpFolder != null) {
			
			// 複数枚の場合（図郭単位）
			final boolean is2500four = false;  // 2500の4分割ではない
			// calcSheetRect fills these lists in parallel: entry i of stringSheets names the sheet
			// whose rectangle is entry i of stringRects. 1000 is only the starting capacity.
			ArrayList<String> stringSheets = new ArrayList<String>(1000);
			ArrayList<Rect2d> stringRects = new ArrayList<Rect2d>(1000);
			int count;
			
			// 一括の図郭計算
			count = SheetUtil.calcSheetRect(
					coordSystemNumber, mapLevel, mapLevel2500Four,
					is2500four,
					checkRect2d.minX, checkRect2d.minY,
					checkRect2d.maxX, checkRect2d.maxY,
					stringSheets, stringRects, landReport);
			// A count of zero or less stops the run, and the message points the user to the
			// coordinate system setting.
			if (count <= 0) {
				// 図郭の計算ができません
				ErrorLog.println(
						"TIFFElevAltitudeDifference0Action::process04 null stirng");
				String message =
						"図郭が計算できません、平面直角座標系の指定を確認してください";
				landReport.report(3, message);
				return;
			}
			Chk.wrt("TIFFElevAltitudeDifference0Action::process04 count = " + count);
			
			// 図郭単位で計算
			measureCountAll = count;
			// Unlike single mode, each sheet uses its own rectangle without the half-pitch margin,
			// and outputs are named after the sheet, e.g. a sheet named S gives S.tif, S.csv and
			// S.shp inside the chosen folders.
			for (int index = 0; index < count; index++) {
				String stringSheet = stringSheets.get(index);
				Rect2d stringRect2d = stringRects.get(index);
				
				// 保存ファイル
				File saveTifFile0;
				if (saveTifFolder != null) {
					saveTifFile0 =
						new File(saveTifFolder,
							stringSheet + ".tif");
				} else {
					saveTifFile0 = null;
				}
				File saveCsvFile0;
				if (saveCsvFolder != null) {
					saveCsvFile0 =
						new File(saveCsvFolder,
							stringSheet + ".csv");
				} else {
					saveCsvFile0 = null;
				}
				File saveShpFile0;
				if (saveShpFolder != null) {
					saveShpFile0 =
						new File(saveShpFolder,
							stringSheet + ".shp");
				} else {
					saveShpFile0 = null;
				}
				// メッセージ
				measureCountCurrent = index;
				// measureCountCurrent holds the zero-based index while the message shows index +
				// 1, e.g. the third of 12 sheets shows 3 / 12 followed by the sheet name.
				measureString0 =
					(index + 1) + " / " + count +
					" " +
					stringSheet;
				
				//---------------------------------------------------
				process05(
					gridXyBas, gridXyRef, triPointTile,
					stringSheet, stringRect2d,
					saveTifFile0, saveCsvFile0, saveShpFile0,
					checkInfo, confirmInfo);
				appMediator.updateMemoryStatus();
				
				// キャンセルチェック
				if (measureCanceled) {
					// Cancel is checked only after process05 returns, so the current sheet
					// finishes and writes its files before the loop stops.
					return;
				}
			}
		}
		Chk.wrt("TIFFElevAltitudeDifference0Action::process04 end");
	}

	/**
	 * 標高差を計算し、TIFF・CSV・シェープファイルに保存
	 * 
	 * @param gridXyBas					基準の数値グリッド
	 * @param gridXyRef					参照の数値グリッド
	 * @param triPointTile				範囲指定の三角形グループ配列
	 * @param stringSheet				圏域の図郭。図郭の同時処理のときだけ使用する。
	 * @param stringRect2d				圏域
	 * @param saveTifFile				保存する標高差TIFFファイル
	 * @param saveCsvFile				保存する標高差CSVファイル
	 * @param saveShpFile				保存する標高差シェープファイル
     * @param checkInfo                  チェック情報・お知らせ
	 * @param confirmInfo                確認情報・ユーザが確かめ、判断する
	 */
	public void process05(
		RectGridXY gridXyBas,
		RectGridXY gridXyRef,
		TriPointTile triPointTile,
		String stringSheet,
		Rect2d stringRect2d,
		File saveTifFile,
		File saveCsvFile,
		File saveShpFile,
		CheckInfo checkInfo,
		CheckInfo confirmInfo
		)
	{
		// Field names are read again from the dialog so the CSV header and shapefile columns match
		// what process02 reported.
		String fieldNameX0 = tiffElevAltitudeDifference0Dialog.getFieldNameX0();
		String fieldNameY0 = tiffElevAltitudeDifference0Dialog.getFieldNameY0();
		String fieldNameZ0 = tiffElevAltitudeDifference0Dialog.getFieldNameZ0();
		String fieldNameZ1 = tiffElevAltitudeDifference0Dialog.getFieldNameZ1();
		String fieldNameZ2 = tiffElevAltitudeDifference0Dialog.getFieldNameZ2();
		
		// 基本
		double pitch = gridXyBas.getPitchX();
		// Only the base grid's X pitch is used, for both axes, which process04 allowed by
		// requiring equal pitches; altitudeCellHalf puts every sample at a cell centre.
		double altitudeCellHalf = pitch / 2;
		// 小数点以下を切り捨て
		Dimension dimension = new Dimension(
			(int)((stringRect2d.maxX - stringRect2d.minX) / pitch + 1e-05),
			(int)((stringRect2d.maxY - stringRect2d.minY) / pitch + 1e-05));
		// The cell counts above are truncated after adding 1e-05 to absorb floating error: a width
		// of 99.9999999 with pitch 1 becomes 100.0000099 and gives 100 cells instead of 99.
		Chk.wrt("TIFFElevAltitudeDifference0Action::process05 dimension " +
			dimension.width + " x " + dimension.height);
		ArrayList<Point3d> listPoint3d;
		Point3d pointBas;
		Point3d pointRef;
		double x, y;
		
		//------------------------------------------------------------------
		// 標高差の計算
		listPoint3d = new ArrayList<Point3d>(3000000);
		// pointBas and pointRef are reused for every cell, and their z is read after
		// getAltitudeJust returns true.
		pointBas = new Point3d();
		pointRef = new Point3d();
		
		// csv
		int countCsv = 0;
		PrintStream printStreamCsv = null;
		
		// シェープファイル
		SHPData shpData = null;  // シェープファイル
		SHPRecord shpRecord;  // シェープファイルのレコード
		// All five attributes are numeric ('N') with width 13 and DECIMAL_PLACE_3 decimals; the
		// repetition and element arrays are passed without being set.
		if (saveShpFile != null) {
			// シェープファイルの設定
			String[] fieldNames = new String[5];
			char[] fieldTypes = new char[5];
			int[] fieldWidths = new int[5];
			int[] fieldPrecisions = new int[5];
			int[] fieldRepetitions = new int[5];
			int[] fieldElements = new int[5];
			int index = 0;
			fieldNames[index] = fieldNameX0;
			fieldTypes[index] = 'N';
			fieldWidths[index] = 13;
			fieldPrecisions[index] = DECIMAL_PLACE_3;
			index++;
			fieldNames[index] = fieldNameY0;
			fieldTypes[index] = 'N';
			fieldWidths[index] = 13;
			fieldPrecisions[index] = DECIMAL_PLACE_3;
			index++;
			fieldNames[index] = fieldNameZ0;
			fieldTypes[index] = 'N';
			fieldWidths[index] = 13;
			fieldPrecisions[index] = DECIMAL_PLACE_3;
			index++;
			fieldNames[index] = fieldNameZ1;
			fieldTypes[index] = 'N';
			fieldWidths[index] = 13;
			fieldPrecisions[index] = DECIMAL_PLACE_3;
			index++;
			fieldNames[index] = fieldNameZ2;
			fieldTypes[index] = 'N';
			fieldWidths[index] = 13;
			fieldPrecisions[index] = DECIMAL_PLACE_3;
			
			// 15 is passed to SHPData as given, and setEditable is called before the loop adds any
			// record.
			shpData = new SHPData(
				15,
				saveShpFile.getName(),
				saveShpFile.getAbsolutePath(),
				fieldNames,
				fieldTypes,
				fieldWidths,
				fieldPrecisions,
				fieldRepetitions,
				fieldElements,
				landReport
				);
			shpData.setEditable();
		}
		
		// A positive value means the reference is higher, e.g. reference 12.345 and base 10.000
		// give 2.345.
		double heightDif;   // 標高差。参照-基準
		try {
			// CSVの書き込み
			if (saveCsvFile != null) {
				// If the CSV cannot be opened, the exception skips the whole loop, so no points
				// are collected and nothing else is saved for this range.
				printStreamCsv = new PrintStream(
					new FileOutputStream(saveCsvFile));
				
				// csvのヘッダ
				String record = "";
				record += fieldNameX0;
				record += ",";
				record += fieldNameY0;
				record += ",";
				record += fieldNameZ0;
				record += ",";
				record += fieldNameZ1;
				record += ",";
				record += fieldNameZ2;
				
				// ヘッダの書き込み
				printStreamCsv.println(record);
			}
			
			// Rows run north to south: y starts half a pitch below maxY and drops one pitch per
			// row, and the break stops at the lower edge even if dimension.height would allow
			// another row.
			for (int indexY = 0; indexY < dimension.height; indexY++) {
				y = stringRect2d.maxY - indexY * pitch - altitudeCellHalf;
				if (y <= stringRect2d.minY) {
					// ループ終了
					break;
				}
				// Columns run west to east from half a pitch right of minX, stopping at maxX in
				// the same way.
				for (int indexX = 0; indexX < dimension.width; indexX++) {
					x = stringRect2d.minX + indexX * pitch + altitudeCellHalf;
					if (x >= stringRect2d.maxX) {
						// ループ終了
						break;
					}
					
					// 三角形点の配列
					if (triPointTile == null ||
						triPointTile.isInTriangle(x, y)) {
					
						//------------------------------
						// 基準
						pointBas.x = x;
						pointBas.y = y;
						// A cell is dropped from the CSV, the shapefile and the TIFF alike unless
						// both grids have a value exactly at its centre.
						if (gridXyBas.getAltitudeJust(pointBas) == false) {
							// 基準の同じ位置に標高がない場合
							continue;
						}
						
						//------------------------------
						// 参照
						pointRef.x = x;
						pointRef.y = y;
						if (gridXyRef.getAltitudeJust(pointRef) == false) {
							// 参照の同じ位置に標高がない場合
							continue;
						}
						
						//------------------------------------------------------
						// 標高差

						// 標高差の計算
						// 参照-基準
						heightDif = pointRef.z - pointBas.z;

						// A new Point3d is stored for each cell, because pointBas and pointRef are
						// overwritten on the next one.
						Point3d point3dDif = new Point3d(x, y, heightDif);
						listPoint3d.add(point3dDif);

						//------------
						// CSV
						if (printStreamCsv != null) {
							// Each CSV row holds x, y, base z, reference z and the difference, in
							// header order, each to DECIMAL_PLACE_3 places.
							printStreamCsv.print(Fmt.fmt(x,DECIMAL_PLACE_3));
							printStreamCsv.print(",");
							printStreamCsv.print(Fmt.fmt(y,DECIMAL_PLACE_3));
							printStreamCsv.print(",");
							printStreamCsv.print(Fmt.fmt(pointBas.z,DECIMAL_PLACE_3));
							printStreamCsv.print(",");
							printStreamCsv.print(Fmt.fmt(pointRef.z,DECIMAL_PLACE_3));
							printStreamCsv.print(",");
							printStreamCsv.print(Fmt.fmt(heightDif,DECIMAL_PLACE_3));
							
							// 改行
							printStreamCsv.println();
							// countCsv counts data rows only, not the header, and the finally
							// block uses it to choose between reporting and deleting.
							countCsv++;
						}
						
						//------------
						// シェープファイル
						if (shpData != null) {
							
							// One record per kept cell carries the same five values as the CSV
							// row.
							shpRecord = shpData.createNewRecord();
							shpRecord.setAttributeDouble(fieldNameX0, x);
							shpRecord.setAttributeDouble(fieldNameY0, y);
							shpRecord.setAttributeDouble(fieldNameZ0, pointBas.z);
							shpRecord.setAttributeDouble(fieldNameZ1, pointRef.z);
							shpRecord.setAttributeDouble(fieldNameZ2, heightDif);
							
							// セルの四角形
							Polyline3d polyline0 = new Polyline3d(5);
							// The square is traced corner by corner around the centre and closed
							// by repeating the first corner, giving five points. For example,
							// centre (1000, 2000) with pitch 1 spans 999.5 to 1000.5 in x and
							// 1999.5 to 2000.5 in y. Every vertex uses the base z.
							polyline0.add(x - altitudeCellHalf, y - altitudeCellHalf, pointBas.z);
							polyline0.add(x - altitudeCellHalf, y + altitudeCellHalf, pointBas.z);
							polyline0.add(x + altitudeCellHalf, y + altitudeCellHalf, pointBas.z);
							polyline0.add(x + altitudeCellHalf, y - altitudeCellHalf, pointBas.z);
							polyline0.add(x - altitudeCellHalf, y - altitudeCellHalf, pointBas.z);
							
							SHPPolyline shpPolyline0 = new SHPPolyline(
								polyline0, 
								true,   // 二次元
								false,  // ポリラインではなく、ポリゴン
								shpRecord);
							
							shpRecord.addElement(shpPolyline0);
							shpData.addRecord(shpRecord);
						}
					} // 三角点のグループ
				}
			}
		} catch (FileNotFoundException fileNotFoundException) {
			// ファイルが開けない場合
			String message =
				saveCsvFile.getAbsolutePath() +
				" 保存のために開くことができません";
			// After this report the finally block still runs, and with countCsv at 0 it deletes
			// the CSV path.
			landReport.report(4, message);
			
		} finally {
			
			// The stream is closed before checkError, so buffered output is flushed first and any
			// write error is seen.
			if (printStreamCsv != null) {
				printStreamCsv.close();
			}
			// A CSV with no data rows is deleted rather than left with only a header.
			if (saveCsvFile != null) {
				if (printStreamCsv != null && printStreamCsv.checkError()) {
					landReport.report(4, saveCsvFile.getAbsolutePath() + "保存でエラーが発生しました");
				} else if (countCsv > 0) {
					// CSV
					String message =
						"データ行数=" + Fmt.insertComma(countCsv); // 区切り記号の追加
					landReport.reportSave(saveCsvFile, message);
				} else {
					saveCsvFile.delete();
				}
			}
		}

		//==================================================================
		// データの有無
		if (listPoint3d.isEmpty()) {
			// データなしの場合
			return;
		}

		//---------------------------
		// 標高差の点の配列
		Point3d aryPoint3dDif[] =
			Point3dUtil.systemArraycopy(listPoint3d);
		// Reached only when at least one cell was kept; with none, this range gets no shapefile,
		// TIFF or confirm entry.
		Chk.wrt("TIFFElevAltitudeDifference0Action::process05 " +
			"stringSheet = " + stringSheet +
			" point3dDif.length" + Fmt.fmt(aryPoint3dDif.length));
		// 保存
		if (saveShpFile != null && shpData != null) {
			// hasLicense is inverted and passed to writeShpFile as usesExtendedTest, and the .prj
			// file is written only when writeShpFile reports success.
			boolean usesExtendedTest = !hasLicense;
			boolean resultIsSave = SHPWriteUtil.writeShpFile(
				shpData, saveShpFile, landReport,
				"レコード数=" + Fmt.insertComma(aryPoint3dDif.length), // 区切り記号の追加
				usesExtendedTest);
			if (resultIsSave) {
				// 座標系情報ファイルを保存
				int number =
						tiffElevAltitudeDifference0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(
						shpData.getFullName(), number, landReport);
			}
		}

		//---------------------------
		// 標高差のTIFF
		int crs = tiffElevAltitudeDifference0Dialog.getCoordSystemNumber();
		// The TIFF is written from the collected points with both pitches set to the base X pitch;
		// the fixed value -3.4028230607370965E38 and hasLicense are handed to saveTifElev as
		// given.
		boolean isSaveWorld = tiffElevAltitudeDifference0Dialog.isSaveWorldFile();
		TIFElevSaveOption option = new TIFElevSaveOption();
		option.setSaveWorldFile(isSaveWorld);
		TIFElevSaveUtil.saveTifElev(
				crs, pitch, pitch,
				aryPoint3dDif, -3.4028230607370965E38,
				saveTifFile, option, hasLicense, landReport);
		
		//---------------------------------------------
		// 確認情報
		Rect3d checkRect3d2 = new Rect3d();
		// The confirm rectangle is the bounding box of all difference points, so its z range runs
		// from the smallest to the largest difference.
		checkRect3d2.expand(aryPoint3dDif);
		// 標高差の範囲
		Polyline3d polyline3d = checkRect3d2.createPolyline3dBox1();
		Point3d pointBasRef = checkRect3d2.createPoint3d();
		// consecutiveConfirm numbers confirm entries across all sheets; the label joins the sheet
		// or file name with the comma-grouped point count.
		consecutiveConfirm++;
		confirmInfo.addInfo(
			consecutiveConfirm,
			stringSheet + " ポイント数=" +
				Fmt.insertComma(aryPoint3dDif.length),
			polyline3d, pointBasRef, polyline3d);
	}
}
