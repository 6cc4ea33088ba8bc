/*
 * Reads two sets of elevation TIFFs, one as the DTM and one as the DSM, checks that they share a
 * grid pitch and overlap, and computes DSM minus DTM at each grid-cell centre of a processing
 * rectangle. It splits the kept points into those at or above a height-difference threshold and
 * those below it, then writes the differences as an elevation TIFF and each group as shapefile
 * polygons. Either processDialog or processDialogForBatch must run first, because they create the
 * dialog field that every later stage reads its settings from. process00 then chains process01 to
 * process06, and each stage stops early by returning after writing a report line. Output covers
 * the whole overlap as single files, or one set of files per standard map sheet inside folders.
 * Bounding boxes of the inputs and of each result go into the two CheckInfo collections, numbered
 * by the inherited counters.
 */
package ixdefen.main.tif;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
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
 * [処理] - [TIFFとTIFFの標高差(DTMとDSM) １地点]のActionです。 
 * 
 *
 */
public class TIFFElevAltitudeDifference1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	private static final String MENU_NAME = "TIFF(標高)とTIFF(標高)の標高差(DTMとDSM)";
	
	/** [TIFFとTIFFの標高差(DTMとDSM) １地点]ダイアログ */
	private TIFFElevAltitudeDifference1Dialog tiffElevAltitudeDifference1Dialog = null;
	
	/**
	 * コンストラクタ
	 * @param enabled true:有効 , false:無効
	 * @param appMediator メディエータ
	 */
	public TIFFElevAltitudeDifference1Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}
	
	/**
	 * ライセンスを確認します。
	 */
	private void processCheckLicense() {
		// オプション指定時はライセンスチェックしない
		if (OptOpt.option_aratani_co_jp_20231106()) { hasLicense = true; }
		
		// ライセンス確認
		if (AppOpt.isLicenseOK()) {
			// This method only ever sets hasLicense to true and never clears it, so once a check
			// passes, the flag stays true for later runs of this action.
			hasLicense = true;
		}
	}
	
	/**
	 * [処理] - [TIFF(標高)とTIFF(標高)の標高差(DTMとDSM)]ダイアログを開きます。 
	 * @return true：成功 , false：失敗
	 */
	@Override
	public boolean processDialog() {
		// Without a license, processing is not blocked. The flag is later passed to the TIFF and
		// shapefile save utilities, and a level 4 line is written to the report.
		processCheckLicense();
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
		}
		
		// Only the interactive path calls measureInitialize; processDialogForBatch skips it.
		super.measureInitialize();
		
		// クラス名
		String className = Util.getClassName();
		// フレーム
		LandFrame baseFrame = appMediator.getLandFrame();
				
		// The dialog is built, packed and centred on the frame only once, then kept in the field.
		// Later calls only re-run initialize, so the dialog keeps its position between openings.
		if (tiffElevAltitudeDifference1Dialog == null) {	//- ダイアログ（null）の場合
			// [TIFFとTIFFの標高差(DTMとDSM) １地点]ダイアログ
			tiffElevAltitudeDifference1Dialog = 
					new TIFFElevAltitudeDifference1Dialog(MENU_NAME, className, null, appMediator);
			// ダイアログを初期化します。
			tiffElevAltitudeDifference1Dialog.initialize();
			// ダイアログをパック
			tiffElevAltitudeDifference1Dialog.pack();
			// ダイアログの描画場所を設定します。
			tiffElevAltitudeDifference1Dialog.setLocationToCenter(baseFrame);
		} else {	//- ダイアログ（null以外）の場合
			// [TIFFとTIFFの標高差(DTMとDSM) １地点]ダイアログを初期化します。
			tiffElevAltitudeDifference1Dialog.initialize();
		}
		
		// ダイアログを表示します。
		tiffElevAltitudeDifference1Dialog.setVisible(true);
		
		// The result reflects only the dialog's OK state. None of the entered paths or values are
		// validated here; that happens in process03 and process04.
		if (!tiffElevAltitudeDifference1Dialog.isOK()) {
			// 戻り値 false
			return false;
		}
		
		return true;
	}
	
	/**
	 * バッチ処理用に[TIFF(標高)とTIFF(標高)の標高差(DTMとDSM)]ダイアログを準備します。
	 * @param fileIni バッチ処理用ファイル
	 * @param reportable 結果レポート
	 */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		// The batch path shows no warning dialog and does not make the dialog visible. Settings
		// come from the batch file instead of user input.
		processCheckLicense();
		
		// クラス名
		String className = Util.getClassName();
		// フレーム
		LandFrame baseFrame = appMediator.getLandFrame();
		
		if (tiffElevAltitudeDifference1Dialog == null) {	//- ダイアログ（null）の場合
			// [TIFFとTIFFの標高差(DTMとDSM) １地点]ダイアログ
			tiffElevAltitudeDifference1Dialog = 
					new TIFFElevAltitudeDifference1Dialog(MENU_NAME, className, fileIni, appMediator);
			// ダイアログを初期化します。
			tiffElevAltitudeDifference1Dialog.initialize();
			// ダイアログをパック
			tiffElevAltitudeDifference1Dialog.pack();
			// ダイアログの描画場所を設定します。
			tiffElevAltitudeDifference1Dialog.setLocationToCenter(baseFrame);
		} else {	//- ダイアログ（null以外）の場合
			// On reuse, the batch file is handed over through updateIni before initialize, so the
			// fields are filled from the new batch file rather than from the previous one.
			tiffElevAltitudeDifference1Dialog.updateIni(true, fileIni);
			// [TIFFとTIFFの標高差(DTMとDSM) １地点]ダイアログを初期化します。
			tiffElevAltitudeDifference1Dialog.initialize();
		}
	}
	
	/**
	 * [処理] - [TIFF(標高)とTIFF(標高)の標高差(DTMとDSM)]を実行します。 
	 * @return true：成功 , false：失敗
	 */
	@Override
	public boolean process00(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d rect3dAll) {
		
		// Always returns true. Failures in the later stages are reported to landReport and end the
		// chain with a plain return, so the caller cannot see them in the result.
		process01(checkInfoChecked, checkInfoConfirm, rect3dAll);

		// 戻り値 成功
		return true;
	}
	
	/**
	 * [処理] - [TIFF(標高)とTIFF(標高)の標高差(DTMとDSM)]を実行します。 
	 * @param checkInfoChecked
	 * @param checkInfoConfirm
	 * @param rect3dAll
	 */
	public void process01(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d rect3dAll) {
		// The missing license is only reported; processing continues.
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		
		process02(checkInfoChecked, checkInfoConfirm, rect3dAll);
	}
	
	/**
	 * [処理] - [TIFF(標高)とTIFF(標高)の標高差(DTMとDSM)]を実行します。 
	 * @param checkInfoChecked
	 * @param checkInfoConfirm
	 * @param rect3dAll
	 */
	public void process02(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d rect3dAll) {
		
		// The threshold is only logged here. process05 reads it from the dialog again for every
		// sheet it processes.
		double differenceThreshold = tiffElevAltitudeDifference1Dialog.getDifferenceThreshold();
		landReport.report(3, 
				"標高差の閾値（メートル） = " + differenceThreshold);
		appMediator.showReportLastRow();
		
		process03(checkInfoChecked, checkInfoConfirm, rect3dAll);
	}
	
	/**
	 * [処理] - [TIFF(標高)とTIFF(標高)の標高差(DTMとDSM)]を実行します。 
	 * @param checkInfoChecked
	 * @param checkInfoConfirm
	 * @param rect3dAll
	 */
	public void process03(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d rect3dAll) {
		
		// 入力ファイルあるいはフォルダ
		String openTifDtm = tiffElevAltitudeDifference1Dialog.getOpenTifDtm();
		// Stops before any file is read when the DTM path is blank.
		if (openTifDtm == null || openTifDtm.length() == 0) {
			landReport.report(4, 
					"入力ファイルあるいはフォルダが指定されていません");
			return;
		}
		File[] filesDtm = null;
		// In file mode, the path is wrapped in a one-element array without an existence check. In
		// folder mode, the folder must exist and its TIFF files are listed.
		if (tiffElevAltitudeDifference1Dialog.isFileOrFolderFileDtm()) {	// [ファイル]を選択
			filesDtm = new File[1];
			filesDtm[0] = new File(openTifDtm);
		} else {															// [フォルダ]を選択
			File openFolderDtm = new File(openTifDtm);
			if (!openFolderDtm.exists()) {
				landReport.report(4, openTifDtm + " フォルダがありません");
				return;
			}
			// TIFFファイルを列挙します。
			filesDtm = TIFFileUtil.listupTifFiles(openFolderDtm, landReport);
		}
		// A null listing from TIFFileUtil ends the run with no further report line here.
		if (filesDtm == null) { return; }
		
		// 入力ファイルあるいはフォルダ
		String openTifDsm = tiffElevAltitudeDifference1Dialog.getOpenTifDsm();
		// The DSM path gets the same checks as the DTM path. Both inputs must pass before any
		// output path is examined.
		if (openTifDsm == null || openTifDsm.length() == 0) {
			landReport.report(4, 
					"入力ファイルあるいはファイルが指定されていません");
			return;
		}
		File[] filesDsm = null;
		if (tiffElevAltitudeDifference1Dialog.isFileOrFolderFileDsm()) {	// [ファイル]を選択
			filesDsm = new File[1];
			filesDsm[0] = new File(openTifDsm);
		} else {															// [フォルダ]を選択
			File openFolderDsm = new File(openTifDsm);
			if (!openFolderDsm.exists()) {
				landReport.report(4, openTifDsm + " フォルダがありません");
				return;
			}
			// TIFFファイルを列挙します。
			filesDsm = TIFFileUtil.listupTifFiles(openFolderDsm, landReport);
		}
		if (filesDsm == null) { return; }
		
		// TIFF保存ファイル
		File saveTifFile = null;
		// The same isFileOrFolderFileSave flag decides all three outputs. For each output, at most
		// one of the file or folder variables is set, and all outputs are files or all are
		// folders.
		File saveTifFolder = null;
		// TIFF保存ファイル/フォルダ
		String saveTifDif = tiffElevAltitudeDifference1Dialog.getSaveTifDif();
		if (saveTifDif != null && saveTifDif.length() > 0) {			//- 入力あり
			// In file mode, a missing extension is appended; for example, "diff" becomes
			// "diff.tif". Only folder mode checks that the path exists.
			if (tiffElevAltitudeDifference1Dialog.isFileOrFolderFileSave()) {	// [ファイル]を選択
				// 拡張子をTIFにします。
				if (!StringUtil.isSameExtension(saveTifDif, "tif")) {
					saveTifDif += ".tif";
				}
				// ファイル
				saveTifFile = new File(saveTifDif);
			} else {															// [フォルダ]を選択
				// フォルダ
				saveTifFolder = new File(saveTifDif);
				if (!saveTifFolder.exists()) {
					landReport.report(4, saveTifDif + " フォルダがありません");
					return;
				}
				// A path that exists but is a regular file is rejected, because each sheet's files
				// will be created inside it.
				if (!saveTifFolder.isDirectory()) {
					landReport.report(4, saveTifDif + " フォルダではありません");
					return;
				}
			}
		}// if (saveTifDif != null && saveTifDif.length() > 0) { //- 入力あり
		
		// 標高差が閾値以上の範囲の保存ファイル
		File saveShpUpperFile = null;
		File saveShpUpperFolder = null;
		// 標高差が閾値以上の範囲の保存ファイル/フォルダ
		String saveShpUpper = tiffElevAltitudeDifference1Dialog.getSaveShpUpper();
		// The shapefile for cells at or above the threshold follows the same file or folder rules
		// as the TIFF output, with ".shp" appended when needed.
		if (saveShpUpper != null && saveShpUpper.length() > 0) {			//- 入力あり
			if (tiffElevAltitudeDifference1Dialog.isFileOrFolderFileSave()) {	// [ファイル]を選択
				// 拡張子をSHPにします。
				if (!StringUtil.isSameExtension(saveShpUpper, "shp")) {
					saveShpUpper += ".shp";
				}
				// ファイル
				saveShpUpperFile = new File(saveShpUpper);
			} else {															// [フォルダ]を選択
				// フォルダ
				saveShpUpperFolder = new File(saveShpUpper);
				if (!saveShpUpperFolder.exists()) {
					landReport.report(4, saveShpUpper + " フォルダがありません");
					return;
				}
				if (!saveShpUpperFolder.isDirectory()) {
					landReport.report(4, saveShpUpper + " フォルダではありません");
					return;
				}
			}
		}// if (saveShpUpper != null && saveShpUpper.length() > 0) { //- 入力あり
		
		// 標高差が閾値未満の範囲の保存ファイル
		File saveShpLowerFile = null;
		File saveShpLowerFolder = null;
		// 標高差が閾値未満の範囲の保存ファイル/フォルダ
		String saveShpLower = tiffElevAltitudeDifference1Dialog.getSaveShpLower();
		// The shapefile for cells below the threshold is handled the same way. A blank path leaves
		// both of its variables null, so that group is never written.
		if (saveShpLower != null && saveShpLower.length() > 0) {			//- 入力あり
			if (tiffElevAltitudeDifference1Dialog.isFileOrFolderFileSave()) {	// [ファイル]を選択
				// 拡張子をSHPにします。
				if (!StringUtil.isSameExtension(saveShpLower, "shp")) {
					saveShpLower += ".shp";
				}
				// ファイル
				saveShpLowerFile = new File(saveShpLower);
			} else {															// [フォルダ]を選択
				// フォルダ
				saveShpLowerFolder = new File(saveShpLower);
				if (!saveShpLowerFolder.exists()) {
					landReport.report(4, saveShpLower + " フォルダがありません");
					return;
				}
				if (!saveShpLowerFolder.isDirectory()) {
					landReport.report(4, saveShpLower + " フォルダではありません");
					return;
				}
			}
		}// if (saveShpLower != null && saveShpLower.length() > 0) { //- 入力あり
		
		// 三角形タイル
		TriPointTile baseTileAll = null;
		
		// The area restriction is optional. When it is off, baseTileAll stays null and process05
		// keeps every cell of the processing rectangle.
		if (tiffElevAltitudeDifference1Dialog.isOpenFile()) {	// ファイルで指定の場合
			// 標高差を計測する範囲を指定するファイル
			String openFile = tiffElevAltitudeDifference1Dialog.getOpenFile();
			if (openFile == null || openFile.length() == 0) {
				landReport.report(4, "範囲指定のファイルが指定されていません");
				return;
			}
			// 範囲の指定から３角形のタイルクラスを生成します。
			baseTileAll = DifferentExtensions.createTriPointTile(
					2, openFile, 
					tiffElevAltitudeDifference1Dialog.getCoordSystemNumber(), 
					checkInfoChecked, appMediator);
			// A null tile, for example from an unreadable area file, ends the run.
			if (baseTileAll == null) { return; }
		}
		
		// If all three save paths are blank, process04 still loads both grids and records the
		// check boxes, but neither save block in it runs.
		process04(filesDtm, filesDsm, baseTileAll, 
				saveTifFile, saveTifFolder, 
				saveShpUpperFile, saveShpUpperFolder, 
				saveShpLowerFile, saveShpLowerFolder, 
				checkInfoChecked, checkInfoConfirm, rect3dAll);
	}
	
	/**
	 * [処理] - [TIFF(標高)とTIFF(標高)の標高差(DTMとDSM)]を実行します。 
	 * @param filesDtm
	 * @param filesDsm
	 * @param baseTileAll
	 * @param saveTifFile
	 * @param saveTifFolder
	 * @param saveShpUpperFile
	 * @param saveShpUpperFolder
	 * @param saveShpLowerFile
	 * @param saveShpLowerFolder
	 * @param checkInfoChecked
	 * @param checkInfoConfirm
	 * @param rect3dAll
	 */
	public void process04(File[] filesDtm, File[] filesDsm, TriPointTile baseTileAll, 
			File saveTifFile, File saveTifFolder, 
			File saveShpUpperFile, File saveShpUpperFolder, 
			File saveShpLowerFile, File saveShpLowerFolder, 
			CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d rect3dAll) {
				
		//--- DTM ---//
		
		// 処理範囲において高さデータを保持する格子
		RectGridXY rectGridXyDtm = TIFElevReadUtil.createRectGridXy(filesDtm, checkInfoChecked, landReport, false);
		// The DTM is loaded first and the DSM second. A null grid is written only to ErrorLog,
		// with no report line.
		if (rectGridXyDtm == null) {
			ErrorLog.println("TIFFElevAltitudeDifference1Action::process04 null rectGridXyDtm");
			return;
		}
		// The memory status is refreshed after each full grid load, since both grids stay in
		// memory until the end of processing.
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();
		
		//--- DSM ---//
		
		// 処理範囲において高さデータを保持する格子
		RectGridXY rectGridXyDsm = TIFElevReadUtil.createRectGridXy(filesDsm, checkInfoChecked, landReport, false);
		if (rectGridXyDsm == null) {
			ErrorLog.println("TIFFElevAltitudeDifference1Action::process04 null rectGridXyDsm");
			return;
		}
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();
		
		double pitchXDtm = rectGridXyDtm.getPitchX();
		double pitchYDtm = rectGridXyDtm.getPitchY();
		double pitchXDsm = rectGridXyDsm.getPitchX();
		double pitchYDsm = rectGridXyDsm.getPitchY();
		landReport.report(3, "DTMのグリッドの間隔 東西 = " + pitchXDtm);
		landReport.report(3, "DTMのグリッドの間隔 南北 = " + pitchYDtm);
		landReport.report(3, "DSMのグリッドの間隔 東西 = " + pitchXDsm);
		landReport.report(3, "DSMのグリッドの間隔 南北 = " + pitchYDsm);
		
		//--- DTMとDSMのピッチを確認 ---//
		if (pitchXDtm != pitchXDsm) {
			// Pitches are compared with exact double equality, so 0.5 and 0.5000001 are rejected.
			// process05 steps through both grids using only the DTM pitch.
			landReport.report(4, "DTMとDSMの東西の間隔が異なります");
			return;
		}
		if (pitchYDtm != pitchYDsm) {
			landReport.report(4, "DTMとDSMの南北の間隔が異なります");
			return;
		}
		appMediator.showReportLastRow();
		
		//--- DTMとDSMの重なり範囲を算出 ---//
		
		// DTMの2次元範囲
		Rect2d rect2dDtm = rectGridXyDtm.getRect2d();
		// DSMの2次元範囲
		Rect2d rect2dDsm = rectGridXyDsm.getRect2d();
		// DTMとDSM(引数)の範囲の重なりを算出します。
		Rect2d rect2dIntersection = rect2dDtm.getIntersection(rect2dDsm);
		// No overlap in plan view means there are no cells to compare.
		if (rect2dIntersection == null) {
			landReport.report(4, "DTMの範囲とDSMの範囲がかさなりません");
			return;
		}
		
		// DTMの立方体
		Rect3d rect3dDTM = rectGridXyDtm.getRect3d();
		// DSMの立方体
		Rect3d rect3dDSM = rectGridXyDsm.getRect3d();
		// DTMとDSMの立方体の重なり
		Rect3d rect3dIntersection = rect3dDTM.getIntersection(rect3dDSM);
		{
			// DTM全体の範囲
			Polyline3d polyline3dDtmBox = rect3dDTM.createPolyline3dBox1();
			// DTM全体の範囲の表示方法
			Point3d pointDtmBox = rect3dDTM.createPoint3d();
			// チェック状況番号
			consecutiveChecked++;
			// チェック状況情報を追加します。
			checkInfoChecked.addInfo(consecutiveChecked, "DTM全体の範囲", polyline3dDtmBox, pointDtmBox, polyline3dDtmBox);
			// DSM全体の範囲
			Polyline3d polyline3dDsmBox = rect3dDSM.createPolyline3dBox1();
			// DSM全体の範囲の表示方法
			Point3d pointDsmBox = rect3dDSM.createPoint3d();
			// チェック状況番号
			consecutiveChecked++;
			// チェック状況情報を追加します。
			checkInfoChecked.addInfo(consecutiveChecked, "DSM全体の範囲", polyline3dDsmBox, pointDsmBox, polyline3dDsmBox);
			// The overlap box is only added when the 3D boxes intersect. Whether processing
			// continues depends only on the 2D check above.
			if (rect3dIntersection != null) {
				// DTMとDSM全体の範囲の重なり範囲
				Polyline3d polyline3dIntersectionBox = rect3dIntersection.createPolyline3dBox1();
				// DTMとDSM全体の範囲の重なり範囲の表示方法
				Point3d pointIntersectionBox = rect3dIntersection.createPoint3d();
				// チェック状況番号
				consecutiveChecked++;
				// チェック状況情報を追加します。
				checkInfoChecked.addInfo(consecutiveChecked, "DTM全体の範囲とDSM全体の範囲の重なり", polyline3dIntersectionBox, pointIntersectionBox, polyline3dIntersectionBox);
			}
		}
		
		// 平面直角座標系番号
		int coordSystemNumber = tiffElevAltitudeDifference1Dialog.getCoordSystemNumber();
		// 地図情報レベル
		int mapLevel = tiffElevAltitudeDifference1Dialog.getMapLevel();
		// 地図情報レベル2500の４分割
		boolean mapLevel2500Four = tiffElevAltitudeDifference1Dialog.isMapLevel2500Four();
		landReport.report(3, "平面直角座標系番号 = " + coordSystemNumber);
		// With the four-way split of level 2500 selected, the report shows that option instead of
		// the map level number.
		if (mapLevel2500Four) {
			landReport.report(3, "地図情報レベル = 2500の4分割");
		} else {
			landReport.report(3, "地図情報レベル = " + mapLevel);
		}
		if (saveTifFile != null || saveShpUpperFile != null || saveShpLowerFile != null) {	// 保存ファイルが指定されている場合
			// File mode widens the overlap by half a pitch on every side, using pitchX for both
			// axes. For example, an overlap of 0 to 100 at pitch 1 becomes -0.5 to 100.5, which
			// gives 101 columns whose centres fall at 0, 1, … 100. The first non-null save file
			// supplies the sheet name shown in the confirm entry.
			double offsetX = rectGridXyDtm.getPitchX()/2.0;
			Rect2d rect2dProcess = new Rect2d(
					rect2dIntersection.minX - offsetX, rect2dIntersection.minY - offsetX, 
					rect2dIntersection.maxX + offsetX, rect2dIntersection.maxY + offsetX);
			// 名前に使う保存ファイル（最初に指定されたもの）
			File nameFile = saveTifFile != null ? saveTifFile 
					: (saveShpUpperFile != null ? saveShpUpperFile : saveShpLowerFile);
			// 処理を実行します。
			process05(rectGridXyDtm, rectGridXyDsm, baseTileAll, 
					StringUtil.getBodyName(nameFile.getName()), rect2dProcess, 
					saveTifFile, saveShpUpperFile, saveShpLowerFile, 
					checkInfoChecked, checkInfoConfirm);
		}
		
		// The file branch and this branch depend on the same save flag, so at most one of them
		// runs.
		if (saveTifFolder != null || saveShpUpperFolder != null || saveShpLowerFolder != null) {	// 保存フォルダが指定されている場合
			// 図郭名のリスト
			ArrayList<String> baseNameList = new ArrayList<String>(1000);
			// 図郭範囲のリスト
			ArrayList<Rect2d> rect2dList = new ArrayList<Rect2d>(1000);
			
			// 平面直角座標系の区域を特定し、国土地理院の標準図郭の名前を作成します。
			int count = SheetUtil.calcSheetRect(
					coordSystemNumber, 
					mapLevel, 
					mapLevel2500Four, 
					false, 
					rect2dIntersection.minX, 
					rect2dIntersection.minY, 
					rect2dIntersection.maxX, 
					rect2dIntersection.maxY, 
					baseNameList, 
					rect2dList, 
					landReport);
			// A zero or negative count means no sheets were found for the given coordinate system.
			// This is reported at level 3, and nothing is written.
			if (count <= 0) {
				ErrorLog.println("TIFFElevAltitudeDifference1Action::process04 null stirng");
				landReport.report(3, "図郭が計算できません、平面直角座標系の指定を確認してください");
				return;
			}
			Chk.wrt("TIFFElevAltitudeDifference1Action::process04 count = " + count);
			// 計測対象合計個数
			measureCountAll = count;
			// Each sheet rectangle from SheetUtil is used as the processing rectangle unchanged,
			// without the half-pitch widening of file mode. Output files are named after the
			// sheet, and the measure fields track progress as "i+1 / count name".
			for (int i = 0; i < count; i++) {
				// 国土地理院の標準図郭の名前
				String name = baseNameList.get(i);
				// 国土地理院の標準図郭の範囲
				Rect2d rect2d = rect2dList.get(i);
				// TIFFファイル
				File saveTifFileIndex = null;
				if (saveTifFolder != null) {
					saveTifFileIndex = new File(saveTifFolder, name + ".tif");
				}
				// 標高差が閾値以上の範囲
				File saveShpUpperFileIndex = null;
				if (saveShpUpperFolder != null) {
					saveShpUpperFileIndex = new File(saveShpUpperFolder, name + ".shp");
				}
				// 標高差が閾値未満の範囲
				File saveShpLowerFileIndex = null;
				if (saveShpLowerFolder != null) {
					saveShpLowerFileIndex = new File(saveShpLowerFolder, name + ".shp");
				}
				// 計測状況番号
				measureCountCurrent = i;
				// 計測状況の文字列
				measureString0 = String.valueOf(i+1) + " / " + count + " " + name;
				// 処理を実行します。
				process05(rectGridXyDtm, rectGridXyDsm, baseTileAll, 
						name, rect2d, 
						saveTifFileIndex, saveShpUpperFileIndex, saveShpLowerFileIndex, 
						checkInfoChecked, checkInfoConfirm);
				// Cancellation is checked only after a sheet finishes, so the sheet in progress is
				// always completed and written before the loop stops.
				if (measureCanceled) { 
					return; 
				}// if (measureCanceled) { //- 計測中断された場合
				
				appMediator.showReportLastRow();
				
			}// for (int i = 0; i < count; i++) {
		}// if (saveTifFolder != null || ...) { //- 保存フォルダが指定された場合
	}
	
	/**
	 * [処理] - [TIFF(標高)とTIFF(標高)の標高差(DTMとDSM)]を実行します。 
	 * @param rectGridXyDtm
	 * @param rectGridXyDsm
	 * @param baseTileAll
	 * @param sheetName
	 * @param rect2dProcess
	 * @param saveTifFile
	 * @param saveShpUpperFile
	 * @param saveShpLowerFile
	 * @param checkInfoChecked
	 * @param checkInfoConfirm
	 */
	public void process05(RectGridXY rectGridXyDtm, RectGridXY rectGridXyDsm, TriPointTile baseTileAll, 
			String sheetName, Rect2d rect2dProcess, 
			File saveTifFile, File saveShpUpperFile, File saveShpLowerFile, 
			CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {
		
		// 標高差の閾値
		double differenceThreshold = tiffElevAltitudeDifference1Dialog.getDifferenceThreshold();
		
		// ピッチを求めます。
		double pitch = rectGridXyDtm.getPitchX();
		// Samples are taken at cell centres, half a pitch in from the rectangle's edges.
		double half = pitch / 2.0;
		// 処理をするグリッド数を算出します。
		Dimension numberDimension = new Dimension(
				(int)((rect2dProcess.maxX - rect2dProcess.minX)/pitch + 0.00001), 
				(int)((rect2dProcess.maxY - rect2dProcess.minY)/pitch + 0.00001));
		
		// DSM - DTMのArrayList
		ArrayList<Point3d> resultList = new ArrayList<Point3d>(3000000);
		// 上側ArrayList
		ArrayList<Point3d> upperList = new ArrayList<Point3d>(3000000);
		// 下側ArrayList
		ArrayList<Point3d> lowerList = new ArrayList<Point3d>(3000000);
		// DTMで作成格子点座標
		Point3d pointDTM = new Point3d();
		// DSM作成格子点座標
		Point3d pointDSM = new Point3d();
		
		// グリッド数（Y）分ループします。
		for (int j = 0; j < numberDimension.height; j++) {		
			// Y座標
			double y = rect2dProcess.maxY - pitch*j - half;
			// Rows run from the top (maxY) downward. The small epsilon in the count above absorbs
			// floating error, so a width of 101 at pitch 1 gives 101 cells even if the division
			// comes out as 100.99999. This break stops at the bottom edge.
			if (y <= rect2dProcess.minY) { break; }	// 計算範囲即抜け
			
			// グリッド数（X）分ループします。
			for (int i = 0; i < numberDimension.width; i++) {		
				// X座標
				double x = rect2dProcess.minX + pitch*i + half;
				// Columns run from minX rightward and stop once a centre would reach maxX.
				if (x >= rect2dProcess.maxX) { break; }	// 計算範囲即抜け
				
				// Cells whose centre lies outside every triangle of the area tile are skipped
				// before either grid is sampled.
				if (baseTileAll != null) {	// 範囲の制限を行う場合
					// この座標が３角形ポリゴンに含まれるか
					if (!baseTileAll.isInTriangle(x, y)) {
						continue;
					}
				}// if (baseTileAll != null) { //- 範囲の制限を行う場合
				
				//--- DTM ---//
				
				// DTMのX座標
				pointDTM.x = x;
				// DTMのY座標
				pointDTM.y = y;
				// DTMの該当座標の高さを取得します。
				boolean hasAltitudeDTM = rectGridXyDtm.getAltitudeJust(pointDTM);
				// DTMの該当座標の高さが無ければ計算を省略します。
				if (!hasAltitudeDTM) { 
					// pointDTM and pointDSM are reused for every cell; only their x and y are set
					// before each getAltitudeJust call. A cell is kept only when both grids report
					// a height there.
					continue; 
				}
				
				//--- DSM ---//
				
				// DSMのX座標
				pointDSM.x = x;
				// DSMのY座標
				pointDSM.y = y;
				// DSMの該当座標の高さを取得します。
				boolean hasAltitudeDSM = rectGridXyDsm.getAltitudeJust(pointDSM);
				// DSMの該当座標の高さが無ければ計算を省略します。
				if (!hasAltitudeDSM) { 
					continue; 
				}
				
				// DSM - DTM（標高差）
				double dif = pointDSM.z - pointDTM.z;
				// 作成座標
				Point3d p = new Point3d(x, y, dif);
				// DSM - DTMのArrayListに追加します。
				resultList.add(p);
				// The same new Point3d goes into resultList and into one of the split lists. A
				// value exactly equal to the threshold counts as upper; for example, with a
				// threshold of 2.0, a difference of 2.0 is upper and 1.99 is lower, and any
				// negative difference is lower.
				if (dif >= differenceThreshold) {	// 標高差が閾値以上の場合
					// 上側ArrayListに追加します。
					upperList.add(p);
				} else {	// 標高差が閾値未満の場合
					// 下側ArrayListに追加します。
					lowerList.add(p);
				}
			}// for (int i = 0; i < numberDimension.width; i++) {		
		}// for (int j = 0; j < numberDimension.height; j++) {	
		
		//--- 標高差が閾値以上の範囲を保存します。 ---//

		if (saveShpUpperFile != null && upperList != null && !upperList.isEmpty()) {
			// ArrayList方式からarray方式に変換します。
			Point3d[] points = Point3dUtil.systemArraycopy(upperList);
			// 閾値以上の範囲を作成し、多角形ポリゴンクラスに変換します。
			process06(points, pitch, saveShpUpperFile);
		}// if (saveShpUpperFile != null && upperList != null && !upperList.isEmpty()) { //- 保存ファイルが指定された場合
		
		//--- 標高差が閾値未満の範囲を保存します。 ---//
		
		if (saveShpLowerFile != null && lowerList != null && !lowerList.isEmpty()) {
			// ArrayList方式からarray方式に変換します。
			Point3d[] points = Point3dUtil.systemArraycopy(lowerList);
			// 閾値未満の範囲を作成し、多角形ポリゴンクラスに変換します。
			process06(points, pitch, saveShpLowerFile);
		}// if (saveShpLowerFile != null && lowerList != null && !lowerList.isEmpty()) { //- 保存ファイルが指定された場合
		
		//--- TIFF保存 ---//
		
		// ArrayList方式からarray方式に変換します。
		Point3d[] aryDTM_DSM = Point3dUtil.systemArraycopy(resultList);
		
		// When the array exists, a confirm entry is recorded even without a TIFF path. Its box's Z
		// range spans the height differences, not the elevations.
		if (aryDTM_DSM != null) {
			
			// The TIFF is saved using the DTM pitch for both axes, and the world file is written
			// only if the dialog option is set.
			if (saveTifFile != null) {
				// 平面直角座標系番号
				int tiffCoordSystemNumber = tiffElevAltitudeDifference1Dialog.getCoordSystemNumber();
				// ワールドファイルを保存する
				boolean isSaveWorldFile = tiffElevAltitudeDifference1Dialog.isSaveWorldFile();
				// TIFF保存オプション
				TIFElevSaveOption tiffOption = new TIFElevSaveOption();
				// ワールドファイルを保存する
				tiffOption.setSaveWorldFile(isSaveWorldFile);
				// TIFFファイルに保存します。
				TIFElevSaveUtil.saveTifElev(tiffCoordSystemNumber, pitch, pitch, aryDTM_DSM, 
						-3.4028230607370965E38, saveTifFile, 
						tiffOption, hasLicense, landReport);
			}
			
			// 3次元全体の範囲
			Rect3d rect3d = new Rect3d();
			// DTMとDSMの標高差の配列から範囲を取得します。
			rect3d.expand(aryDTM_DSM);
			// 3次元範囲の直方体線
			Polyline3d polyline3d = rect3d.createPolyline3dBox1();
			// 3次元範囲の表示方法
			Point3d point3d = rect3d.createPoint3d();
			// 保存状況番号
			consecutiveConfirm++;
			// 保存状況情報を追加します。
			checkInfoConfirm.addInfo(consecutiveConfirm, 
					sheetName + " ポイント数=" + Fmt.insertComma(aryDTM_DSM.length), 
					polyline3d, point3d, polyline3d);
		}// if (aryDTM_DSM != null) {
		
		//--- メモリの状態を表示します。 ---//
		appMediator.updateMemoryStatus();
	}
	
	/**
	 * 範囲を作成し、多角形ポリゴンクラスに変換して保存します。
	 * @param points ポイント
	 * @param pitch ピッチ
	 * @param outputFile ファイル
	 */
	private void process06(Point3d[] points, double pitch, File outputFile) {
		
		// -------------------------------------------------。
		// --- 2次元の格子に変換します。 ---------------。
		// -------------------------------------------------。
		
		// 2次元の格子クラス
		RectGridXY rectGridXy = RectGridXYUtil.createRectGridXy(points, pitch, pitch);
		
		// -------------------------------------------------。
		// --- 2次元の格子クラスを４角形ポリゴンクラスに変換 ------。
		// -------------------------------------------------。
		
		// ４角形ポリゴンクラス
		PolygonOutside[] polygonOutsideAry = rectGridXy.createPolygonOutsideForCheckRange();
		// If the polygon conversion returns null, the failure goes only to ErrorLog. Nothing is
		// saved and no report line is written.
		if (polygonOutsideAry == null) {
			ErrorLog.println("TIFFElevAltitudeDifference1Action::process06 polygonOutside is null");
			return;
		}
		Chk.wrt("TIFFElevAltitudeDifference1Action::process06 polygonOutside length = " + Fmt.insertComma(polygonOutsideAry.length));
		
		// -------------------------------------------------。
		// --- ４角形ポリゴンクラスを保存します。 ---------------。
		// -------------------------------------------------。
		
		PolygonOutsideUtil.saveShpFile(polygonOutsideAry, true, outputFile, this.hasLicense, this.landReport);
		
	}
}
