/*
 * Turns elevation TIFF grids into per-sheet outputs for judging where falling rocks start. For
 * each grid cell it computes a Mexican hat wavelet value and a tilt angle, then writes TIFFs,
 * colored images with world files, a histogram CSV, a colored LAS point cloud and contour images.
 * processDialog or processDialogForBatch must run first, because the later steps read their
 * settings from the dialog those methods create and from the license flag they set. process00
 * passes control down to process04, which reads only TIFF headers, derives the map sheets covering
 * all files and calls process05 once per sheet. process05 builds both grids and hands them to
 * process06 for imaging, with the inherited measureCanceled flag checked between stages.
 */
package ixdefen.main.tif;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3cUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYContour;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DrawUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.CounterInt;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SetIntInt;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * TIFF(標高)から図郭ごとにメキシカンハットと傾斜角を計算し、落石の発生源を見るための画像等を出力する処理。<br>
 */
public class TIFFElevFallenRocks1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名称
	 */
	private static final String MENU_NAME = "TIFF(標高)から落石(図郭別)";

	/**
	 * 設定ダイアログ
	 */
	private TIFFElevFallenRocks1Dialog tiffElevFallenRocks1Dialog;

	/**
	 * 傾斜角の濃淡の基準とする斜面角度（度）
	 */
	private static final double SLOPE_ANGLE_DEGREE_70 = 70.0;

	/**
	 * 画像の背景色
	 */
	private static final int ARGB_BACKGROUND = 0x00FFFFFF;

	/**
	 * 等高線の画像を元の画像サイズの何倍で作成するか
	 */
	private static final int IMAGE_RATIO_FOR_CONTOUR_5 = 5;

	/**
	 * Constructor
	 * 
	 * @param enabled 処理を利用可能とするか？
	 * @param appMediator AppMediator
	 */
	public TIFFElevFallenRocks1Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * ライセンスがあるか無いかを判定して変数に格納している
	 */
	private void processCheckLicense() {
		// ライセンスが利用できるか確認する
		if (AppOpt.isLicenseOK()) {
			// This method only ever sets the flag to true; a failed check leaves the field's
			// current value, so it never revokes a license set earlier.
			hasLicense = true;
		}
	}

	/**
	 * 計測ダイアログ起動
	 * 
	 * @return ダイアログでＯＫボタンがクリックされた場合にtrue、違う場合にfalse
	 */
	@Override
	public boolean processDialog() {

		// ライセンスが利用できるか確認する
		processCheckLicense();
		// Without a license, processing still goes on after this warning; hasLicense is later
		// passed to the TIFF, image-label and LAS writers.
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
		}

		super.measureInitialize();

		// ダイアログ起動
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centered only on first use; later calls reuse the same
		// instance and only call initialize again.
		if (tiffElevFallenRocks1Dialog == null) {
			tiffElevFallenRocks1Dialog = new TIFFElevFallenRocks1Dialog(MENU_NAME, className, null, appMediator);
			tiffElevFallenRocks1Dialog.initialize();
			tiffElevFallenRocks1Dialog.pack();
			tiffElevFallenRocks1Dialog.setLocationToCenter(landFrame);
		} else {
			// サブウィンドウを初期化する
			tiffElevFallenRocks1Dialog.initialize();
		}
		tiffElevFallenRocks1Dialog.setVisible(true);

		// ＯＫボタンが押下された場合はtrue、違う場合はfalse
		if (!tiffElevFallenRocks1Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * バッチ処理用ダイアログ<br>
	 * 
	 * @param fileIni ＩＮＩファイルの場所
	 * @param reportable Reportable
	 */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		// ライセンスが利用できるか確認する
		processCheckLicense();

		// ダイアログ起動
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// This is the same lazy construction as processDialog, but the INI file goes to the
		// constructor and the dialog is never made visible, so no OK check is made here.
		if (tiffElevFallenRocks1Dialog == null) {
			tiffElevFallenRocks1Dialog = new TIFFElevFallenRocks1Dialog(MENU_NAME, className, fileIni, appMediator);
			tiffElevFallenRocks1Dialog.initialize();
			tiffElevFallenRocks1Dialog.pack();
			tiffElevFallenRocks1Dialog.setLocationToCenter(landFrame);
		} else {
			// サブウィンドウを初期化する
			tiffElevFallenRocks1Dialog.updateIni(true, fileIni);
			// The INI file is handed over before initialize runs, which keeps the order of the
			// first-use branch, where the constructor receives the file before initialize.
			tiffElevFallenRocks1Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfoOriginal, CheckInfo checkInfoDestination, Rect3d outerEdgeRect) {
		// This method returns true whatever happens, because failures further down the chain are
		// only reported, never returned.
		this.process01(checkInfoOriginal, checkInfoDestination, outerEdgeRect);
		return true;
	}

	public void process01(CheckInfo checkInfoOriginal, CheckInfo checkInfoDestination, Rect3d outerEdgeRect) {

		// A missing license is logged as a level-4 report but does not stop processing.
		if (!hasLicense) {
			// ライセンスが無いことを報告する
			landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}
		this.process02(checkInfoOriginal, checkInfoDestination, outerEdgeRect);

	}

	public void process02(CheckInfo checkInfoOriginal, CheckInfo checkInfoDestination, Rect3d outerEdgeRect) {

		// スケールを取得する。
		double scalingValue = tiffElevFallenRocks1Dialog.getScalingValue(landReport);
		landReport.report(3, "スケール = " + scalingValue);

		// メキシカンハットの計算範囲
		int mexicanHatExpand = tiffElevFallenRocks1Dialog.getMexicanHatExpand();
		// mexicanHatExpand is the window half-width in grid cells, so a value n gives a
		// (2n+1)x(2n+1) window; for example, 5 gives 11x11. Values outside 3 to 12 only go to the
		// error log, and processing still continues.
		switch (mexicanHatExpand) {
		case 3:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 7x7");
			break;
		case 4:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 9x9");
			break;
		case 5:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 11x11");
			break;
		case 6:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 13x13");
			break;
		case 7:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 15x15");
			break;
		case 8:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 17x17");
			break;
		case 9:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 19x19");
			break;
		case 10:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 21x21");
			break;
		case 11:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 23x23");
			break;
		case 12:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 25x25");
			break;
		default:
			ErrorLog.println("TIFFElevFallenRocks1Action::process02 no report for mexicanHatExpand = " + mexicanHatExpand);
			break;
		}

		// 段彩するメキシカンハットの範囲（最低値、最高値）
		double minDoublePsi = tiffElevFallenRocks1Dialog.getPsiTintsMin();
		double maxDoublePsi = tiffElevFallenRocks1Dialog.getPsiTintsMax();
		landReport.report(3, "段彩するメキシカンハットの最低値 = " + minDoublePsi);
		landReport.report(3, "段彩するメキシカンハットの最高値 = " + maxDoublePsi);

		// 等高線の間隔
		double contourStep = tiffElevFallenRocks1Dialog.getContourStep();
		// A step of zero or less means no contours; process06 applies the same > 0 test before
		// drawing any.
		if (contourStep > 0) {
			landReport.report(3, "等高線の間隔 = " + contourStep);
		}
		appMediator.showReportLastRow();

		process03(checkInfoOriginal, checkInfoDestination, outerEdgeRect);
	}

	/**
	 * パラメータ値チェック、ファイル取出処理<br>
	 * 
	 * 入力用のファイルあるいはフォルダの存在チェック。<br>
	 * 
	 * @param checkInfoOriginal 作業結果のコールバック情報
	 * @param checkInfoDestination 作業結果のコールバック情報のデータを格納するオブジェクト。不要時はnullでよい。
	 * @param outerEdgeRect 外縁の矩形データ
	 */
	public void process03(CheckInfo checkInfoOriginal, CheckInfo checkInfoDestination, Rect3d outerEdgeRect) {

		// ＴＩＦファイル
		String tifDirectory = tiffElevFallenRocks1Dialog.getOpenTif();
		// An empty path stops the run here with a warning, before any file is touched.
		if (tifDirectory == null || tifDirectory.length() == 0) {
			appMediator.showWarningDialog("入力ファイルあるいはフォルダが指定されていません");
			return;
		}

		File[] tifFiles = null;
		// In file mode one existing TIFF becomes a one-element array; in folder mode the TIFFs
		// listed under the folder are used instead.
		if (tiffElevFallenRocks1Dialog.isFileOrFolderFile()) {
			// TIFFファイルを処理する場合
			File tifFile = new File(tifDirectory);
			if (!FileFileUtil.isExistFile(tifFile, landReport)) {
				return;
			}
			tifFiles = new File[1];
			tifFiles[0] = tifFile;
		} else {
			// TIFFファイルが入っているフォルダを処理する場合
			File tifFolder = new File(tifDirectory);
			if (!tifFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + tifDirectory + "]がありません");
				return;
			}

			// フォルダの下のＴＩＦファイル全部にスキャンして一覧リストにする
			tifFiles = TIFFileUtil.listupTifFiles(tifFolder, landReport);
		}
		// Either branch can leave tifFiles null, which ends the run here without a further
		// message.
		if (tifFiles == null) {
			return;
		}

		// TriPointTileオブジェクト取得。
		TriPointTile rangeTriPointTile = null;
		// When the option is on, the range file becomes a TIN and only points inside it are kept
		// later; when it is off, rangeTriPointTile stays null and no range filter applies.
		if (tiffElevFallenRocks1Dialog.isOpenFile()) {

			String rangeTinFile = tiffElevFallenRocks1Dialog.getOpenFile();
			if (rangeTinFile == null || rangeTinFile.length() == 0) {
				landReport.report(4, "範囲指定のファイルが指定されていません");
				return;
			}
			rangeTriPointTile = DifferentExtensions.createTriPointTile(2, rangeTinFile, tiffElevFallenRocks1Dialog.getCoordSystemNumber(), checkInfoOriginal, appMediator);
			if (rangeTriPointTile == null) {
				return;
			}
		}

		process04(tifFiles, rangeTriPointTile, checkInfoOriginal, checkInfoDestination, outerEdgeRect);
	}

	/**
	 * TIFFファイル全体の範囲から図郭を求め、図郭ごとに処理する。<br>
	 * 
	 * @param tifFiles TIFFファイルリスト
	 * @param rangeTriPointTile 範囲指定を行うＴＩＮオブジェクト。不要時はnullでよい
	 * @param checkInfoOriginal 作業結果のコールバック情報
	 * @param checkInfoDestination 作業結果のコールバック情報のデータを格納するオブジェクト。不要時はnullでよい。
	 * @param outerEdgeRect 外縁の矩形データ
	 */
	public void process04(File[] tifFiles, TriPointTile rangeTriPointTile, CheckInfo checkInfoOriginal, CheckInfo checkInfoDestination, Rect3d outerEdgeRect) {
		Chk.wrt("TIFFElevFallenRocks1Action::process04 start");

		// TIFFのヘッダ情報取り出し
		TIFElevReadInfo[] tifElevReadInfos0 = new TIFElevReadInfo[tifFiles.length];
		// Only headers are read at this stage, so no pixel data is loaded yet; a single unreadable
		// header aborts the whole run.
		for (int ii = 0; ii < tifFiles.length; ii++) {
			tifElevReadInfos0[ii] = TIFElevReadUtil.readOnlyHeader(tifFiles[ii], landReport);
			if (tifElevReadInfos0[ii] == null) {
				ErrorLog.println("TIFFElevFallenRocks1Action::process04 tifElevReadInfo is null at ii=" + ii);
				return;
			}
		}

		// 全TIFFの範囲を取得
		Rect2d tifRect2d = new Rect2d();
		// The union of all file extents is the area that the sheet division below must cover.
		for (int ii = 0; ii < tifElevReadInfos0.length; ii++) {
			tifRect2d.expand(tifElevReadInfos0[ii].getRect2dPoint());
		}

		// 図郭を計算する
		SheetSet[] sheetSets = SheetUtil.calcSheetRect(tiffElevFallenRocks1Dialog.getCoordSystemNumber(), tiffElevFallenRocks1Dialog.getMapLevel(),
				tiffElevFallenRocks1Dialog.isMapLevel2500Four(), false, tifRect2d.minX, tifRect2d.minY, tifRect2d.maxX, tifRect2d.maxY, landReport);
		if (sheetSets == null) {
			Chk.wrt("TIFFElevFallenRocks1Action::process04 null sheetSet");
			return;
		}

		// 図郭ごとに処理する
		for (int ii = 0; ii < sheetSets.length; ii++) {
			// The progress text takes the form "2 / 12 <sheet name>", using a 1-based index.
			measureString0 = (ii + 1) + " / " + sheetSets.length + " " + sheetSets[ii].getSheetName();
			landReport.report(3, sheetSets[ii].getSheetName() + "...");
			appMediator.showReportLastRow();

			process05(tifFiles, tifElevReadInfos0, rangeTriPointTile, sheetSets[ii], checkInfoOriginal, checkInfoDestination);

			// Cancel is checked after each sheet returns, so a cancel leaves the remaining sheets
			// unprocessed.
			if (measureCanceled == true) {
				// 操作者が中止ボタンを押下。
				// ループ中断する
				return;
			}

			// Each sheet allocates full grids and images, so collection is requested between
			// sheets and the memory display is then refreshed.
			System.gc();
			appMediator.updateMemoryStatus();

			appMediator.showReportLastRow();
		}
	}

	/**
	 * 図郭ごとにメキシカンハットと傾斜角を計算し、ファイルに出力する。<br>
	 * 
	 * @param tifFiles TIFFファイルリスト
	 * @param tifElevReadInfos0 TIFFのヘッダ情報
	 * @param rangeTriPointTile 範囲指定を行うＴＩＮオブジェクト。不要時はnullでよい
	 * @param sheetSet 図郭情報
	 * @param checkInfoOriginal 作業結果のコールバック情報
	 * @param checkInfoDestination 作業結果のコールバック情報のデータを格納するオブジェクト。不要時はnullでよい。
	 */
	public void process05(File[] tifFiles, TIFElevReadInfo[] tifElevReadInfos0, TriPointTile rangeTriPointTile, SheetSet sheetSet, CheckInfo checkInfoOriginal,
			CheckInfo checkInfoDestination) {

		// メキシカンハットの計算範囲分、図郭より広げたエリアを計算範囲とする
		// ＴＩＦヘッダからピッチを取得する
		int mexicanHatExpand1 = tiffElevFallenRocks1Dialog.getMexicanHatExpand();
		// The margin is pitch × (half-width + 1). With pitch 0.5 and expand 5, the sheet grows by
		// 3.0 on each side, which is more than the 2.5 reach of an 11x11 window. Only the first
		// file's X pitch is used, for both axes.
		double expandDouble = tifElevReadInfos0[0].getPitchX() * (mexicanHatExpand1 + 1);
		// rect2dSheetExpanded0 holds a copy of the unexpanded sheet rectangle; it is used later to
		// trim results back to the sheet proper.
		Rect2d rect2dSheetExpanded0 = (Rect2d) sheetSet.getRect2dSheet().clone();
		Rect2d rect2dSheetExpanded = new Rect2d(rect2dSheetExpanded0.minX - expandDouble, rect2dSheetExpanded0.minY - expandDouble, rect2dSheetExpanded0.maxX + expandDouble, rect2dSheetExpanded0.maxY + expandDouble);

		// オーバーラップをしているＴＩＦファイルを選び出す
		File[] tifFilesSelect = TIFElevReadUtil.selectTifFileRect(tifFiles, rect2dSheetExpanded, 0, null, false);
		if (tifFilesSelect == null) {
			return;
		}

		// file読み込み、Z標高格納
		RectGridXY rectGridXyTif = TIFElevReadUtil.createRectGridXy(tifFilesSelect, checkInfoOriginal, landReport, false);
		if (rectGridXyTif == null) {
			ErrorLog.println("TIFFElevFallenRocks1Action::process05 null rectGridXyTif");
			return;
		}

		if (measureCanceled == true) {
			// 操作者が中止ボタンを押下。
			return;
		}

		// The merged grid is cropped to the expanded rectangle, so the wavelet and tilt work
		// covers this sheet plus its margin only.
		RectGridXY rectGridXyTifSheet = RectGridXYUtil.createRectGridXyPart(rectGridXyTif, rect2dSheetExpanded, true);
		if (rectGridXyTifSheet == null) {
			return;
		}

		if (measureCanceled == true) {
			// 操作者が中止ボタンを押下。
			return;
		}
		appMediator.showReportLastRow();

		// 保存するファイル名
		String sheetName = sheetSet.getSheetName();
		// Outputs take their pitch from the cropped grid rather than from the header read in
		// process04.
		double tifWidthX = rectGridXyTifSheet.getPitchX();
		double tifWidthY = rectGridXyTifSheet.getPitchY();

		// メキシカンハットのスケールをUIより取得
		double scalingValue0 = tiffElevFallenRocks1Dialog.getScalingValue(landReport);

		// メキシカンハットを計算する
		measureString1 = "ウェーブレット解析のメキシカンハット";
		// The wavelet is computed over the whole expanded grid; margin cells get values too but
		// are dropped by the next selection.
		RectGridXY rectGridXyMexicanHat0 = RectGridXYUtil.createRectGridXyMexicanHat0(scalingValue0, rectGridXyTifSheet, mexicanHatExpand1, this);
		if (rectGridXyMexicanHat0 == null) {
			Chk.wrt("TIFFElevFallenRocks1Action::process05 rectGridXyMexicanHat is null");
			return;
		}

		Point3s[] point3sMexicanHat0 = rectGridXyMexicanHat0.getPoint3s();
		if (point3sMexicanHat0 == null || point3sMexicanHat0.length == 0) {
			Chk.wrt("TIFFElevFallenRocks1Action::process05 point3sMexicanHat0 is null");
			return;
		}

		// 図郭内のポイントのみに選び出す
		Point3s[] point3sMexicanHat1 = Point3sUtil.selectInsideRectangle(point3sMexicanHat0, rect2dSheetExpanded0);
		if (point3sMexicanHat1 == null || point3sMexicanHat1.length == 0) {
			Chk.wrt("TIFFElevFallenRocks1Action::process05 point3sMexicanHat1 is null");
			return;
		}

		// 範囲指定の点群のポリゴンで選択する
		Point3s[] point3sMexicanHat11 = null;
		// With a range TIN, only points inside it are kept; a null result ends this sheet with a
		// report.
		if (rangeTriPointTile != null) {
			point3sMexicanHat11 = Point3sUtil.selectInsideTin(point3sMexicanHat1, rangeTriPointTile);
			if (point3sMexicanHat11 == null) {
				landReport.report(4, "範囲指定のポリゴンの中に入るポイントがありません");
				return;
			}
		} else {
			point3sMexicanHat11 = point3sMexicanHat1;
		}

		// ＴＩＦに出力する
		// メキシカンハットのtifファイル
		String saveTifMexicanHat = tiffElevFallenRocks1Dialog.getSaveTifMexicanHat();
		// Every output in this class is optional. It is written only when its path is set and that
		// folder already exists; the folder is never created, and a missing folder skips the
		// output silently.
		if (saveTifMexicanHat != null && saveTifMexicanHat.length() > 0) {
			File saveTifMexicanHatFolder = new File(saveTifMexicanHat);
			if (saveTifMexicanHatFolder.exists()) {
				File saveTifMexicanHatFile = new File(saveTifMexicanHatFolder, sheetName + ".tif");

				// 図幅のTIFファイルを出力する
				TIFElevSaveUtil.saveTifElev(tiffElevFallenRocks1Dialog.getCoordSystemNumber(), // 座標系番号
						tifWidthX, // ヘッダー：ｘ方向のピッチ
						tifWidthY, // ヘッダー：ｙ方向のピッチ
						point3sMexicanHat11, // 出力するポイントデータ
						-3.4028230607370965E38, // データ無しの値
						saveTifMexicanHatFile, // 出力TIFファイル
						null,
						hasLicense, landReport);
			}
		}

		// メキシカンハットの値の度数分布をＣＳＶに出力する
		processSaveCsvMexicanHat(point3sMexicanHat11, sheetSet);

		// 傾斜角を算出する
		measureString1 = "傾斜角";
		// The tilt is computed from the same cropped elevation grid as the wavelet, so both cover
		// the same area before trimming.
		RectGridXY rectGridXyMaximumTiltAngle0 = RectGridXYUtil.createRectGridXyMaximumTiltAngle0(rectGridXyTifSheet, this);
		if (rectGridXyMaximumTiltAngle0 == null) {
			landReport.report(4, "傾斜角が計算できません");
			return;
		}
		// 図郭内のポイントのみに選び出す
		Point3s[] point3sMaximumTiltAngle00 = rectGridXyMaximumTiltAngle0.getPoint3sTemporaryObject();
		if (point3sMaximumTiltAngle00 != null) {
			point3sMaximumTiltAngle00 = Point3sUtil.selectInsideRectangle(point3sMaximumTiltAngle00, rect2dSheetExpanded0);
		}
		if (point3sMaximumTiltAngle00 == null || point3sMaximumTiltAngle00.length == 0) {
			ErrorLog.println("TIFFElevFallenRocks1Action::process05 point3sMaximumTiltAngle0 is null");
			return;
		}
		// 範囲指定の点群の範囲で選択する
		Point3s[] point3sMaximumTiltAngle11 = null;
		if (rangeTriPointTile != null) {
			point3sMaximumTiltAngle11 = Point3sUtil.selectInsideTin(point3sMaximumTiltAngle00, rangeTriPointTile);
			if (point3sMaximumTiltAngle11 == null) {
				landReport.report(4, "範囲指定のポリゴンの中に入るポイントがありません");
				return;
			}
		} else {
			point3sMaximumTiltAngle11 = point3sMaximumTiltAngle00;
		}
		// 傾斜角をZ値に格納する
		ArrayList<Point3s> tiltAngleArrayList = new ArrayList<Point3s>(point3sMaximumTiltAngle11.length);
		// 傾斜角を持つポイントだけ選択する
		for (int ii = 0; ii < point3sMaximumTiltAngle11.length; ii++) {
			Object sourceObject = point3sMaximumTiltAngle11[ii].getSource();
			if (sourceObject != null && sourceObject instanceof RectGridXYUtil.TiltAngle) {
				double degree = ((RectGridXYUtil.TiltAngle) sourceObject).getDegree(1);
				tiltAngleArrayList.add(new Point3s(point3sMaximumTiltAngle11[ii].x, point3sMaximumTiltAngle11[ii].y, degree, point3sMaximumTiltAngle11[ii].getSource()));
			}
		}

		if (tiltAngleArrayList.isEmpty() == true) {
			Chk.wrt("TIFFElevFallenRocks1Action::process05 arrayList isEmpty");
			return;
		}
		// 配列に変換する。
		Point3s[] point3sMaximumTiltAngle = Point3sUtil.systemArraycopy(tiltAngleArrayList);
		// 傾斜角のtifファイル
		String saveTifMaximumTiltAngle = tiffElevFallenRocks1Dialog.getSaveTifMaximumTiltAngle();
		if (saveTifMaximumTiltAngle != null && saveTifMaximumTiltAngle.length() > 0) {
			File saveTifMaximumTiltAngleFolder = new File(saveTifMaximumTiltAngle);
			if (saveTifMaximumTiltAngleFolder.exists()) {
				File saveTifMaximumTiltAngleFile = new File(saveTifMaximumTiltAngleFolder, sheetName + ".tif");

				// 図幅のTIFファイルを出力する
				TIFElevSaveUtil.saveTifElev(tiffElevFallenRocks1Dialog.getCoordSystemNumber(), // 座標系番号
						tifWidthX, // ヘッダー：ｘ方向のピッチ
						tifWidthY, // ヘッダー：ｙ方向のピッチ
						point3sMaximumTiltAngle, // 出力するポイントデータ
						-3.4028230607370965E38, // データ無しの値
						saveTifMaximumTiltAngleFile, // 出力TIFファイル
						null,
						hasLicense, landReport);
			}
		}

		// process06 gets the wavelet points and the tilt grid; it looks up each point's tilt from
		// the grid at that point's XY.
		process06(tifWidthX, tifWidthY, rectGridXyTifSheet, point3sMexicanHat11, rectGridXyMaximumTiltAngle0, point3sMaximumTiltAngle11, sheetSet, checkInfoOriginal, checkInfoDestination);

		if (measureCanceled == true) {
			// 操作者が中止ボタンを押下。
			return;
		}

		// The sheet footprint, with the elevation grid's Z range, becomes a box polyline and a
		// point for the result list. consecutiveConfirm is incremented before use, so each entry
		// gets a new number.
		if (checkInfoDestination != null) {
			// 図郭の範囲をコールバック情報に追加する
			Rect3d tiffRect3d = rectGridXyTifSheet.getRect3d();
			Rect2d rect2dSheet = sheetSet.getRect2dSheet();
			Rect3d outerEdgeRect1 = new Rect3d(rect2dSheet.minX, rect2dSheet.minY, tiffRect3d.minZ, rect2dSheet.maxX, rect2dSheet.maxY, tiffRect3d.maxZ);
			Polyline3d polyline3d = outerEdgeRect1.createPolyline3dBox1();
			Point3d point3d = outerEdgeRect1.createPoint3d();

			consecutiveConfirm++;
			checkInfoDestination.addInfo(consecutiveConfirm, sheetSet.getSheetName(), polyline3d, point3d, polyline3d);
		}

	}

	/**
	 * メキシカンハットと傾斜角から図郭の画像を作成し、画像、ＬＡＳ、等高線の画像を出力する。
	 * 
	 * @param tifWidthX Ｘ方向のピッチ値
	 * @param tifWidthY Ｙ方向のピッチ値
	 * @param rectGridXyTifScaled 標高のグリッド
	 * @param point3sMexicanHat メキシカンハットのＰｏｉｎｔ配列
	 * @param rectGridXyMaximumTiltAngle 傾斜角のグリッド
	 * @param point3sMaximumTiltAngle 傾斜角のＰｏｉｎｔ配列
	 * @param sheetSet 図郭矩形情報
	 * @param checkInfoOriginal 作業結果のコールバック情報
	 * @param checkInfoDestination 作業結果のコールバック情報のデータを格納するオブジェクト。不要時はnullでよい。
	 */
	public void process06(double tifWidthX, double tifWidthY, RectGridXY rectGridXyTifScaled, Point3s[] point3sMexicanHat, RectGridXY rectGridXyMaximumTiltAngle,
			Point3s[] point3sMaximumTiltAngle, SheetSet sheetSet, CheckInfo checkInfoOriginal, CheckInfo checkInfoDestination) {
		if (point3sMexicanHat == null) {
			Chk.wrt("TIFFElevFallenRocks1Action::process06 point3sMexicanHat is null");
		} else {
			Chk.wrt("TIFFElevFallenRocks1Action::process06 point3sMexicanHat.length = " + Fmt.insertComma(point3sMexicanHat.length));
		}

		// 図郭の範囲
		Rect2d rect2dSheet = (Rect2d) sheetSet.getRect2dSheet().clone();

		// x値サイズ、ｙ値サイズ作成
		int sizeX0 = (int) ((rect2dSheet.maxX - rect2dSheet.minX + 0.00001) / tifWidthX);
		int sizeY0 = (int) ((rect2dSheet.maxY - rect2dSheet.minY + 0.00001) / tifWidthY);
		Chk.wrt("TIFFElevFallenRocks1Action::process06 sizeX0 = " + sizeX0);
		Chk.wrt("TIFFElevFallenRocks1Action::process06 sizeY0 = " + sizeY0);

		// 画像作成
		BufferedImage bufferedImageMexicanHat = new BufferedImage(sizeX0, sizeY0, BufferedImage.TYPE_INT_ARGB);
		BufferedImage bufferedImageMaximumTiltAngle = new BufferedImage(sizeX0, sizeY0, BufferedImage.TYPE_INT_ARGB);
		BufferedImage bufferedImageSlope = new BufferedImage(sizeX0, sizeY0, BufferedImage.TYPE_INT_ARGB);

		// 背景色を白にする
		for (int ii = 0; ii < sizeY0; ii++) {
			for (int jj = 0; jj < sizeX0; jj++) {
				bufferedImageMexicanHat.setRGB(jj, ii, ARGB_BACKGROUND);
				bufferedImageMaximumTiltAngle.setRGB(jj, ii, ARGB_BACKGROUND);
				bufferedImageSlope.setRGB(jj, ii, ARGB_BACKGROUND);
			}
		}

		double minDoublePsi = tiffElevFallenRocks1Dialog.getPsiTintsMin();
		double maxDoublePsi = tiffElevFallenRocks1Dialog.getPsiTintsMax();
		// widthPsi is the span that the hue scale covers; with a minimum of -10 and a maximum of
		// 10 it is 20.
		double widthPsi = maxDoublePsi - minDoublePsi;

		// 段彩区分　色合い or ウェーブレット
		boolean isTintsColorHue = tiffElevFallenRocks1Dialog.isTintsColorHue();
		boolean isTintsColorWavelet = tiffElevFallenRocks1Dialog.isTintsColorWavelet();

		// Point3s配列から画像データの各座標にＡＲＧＢ値を格納する
		ArrayList<Point3c> arrayList1 = new ArrayList<Point3c>(point3sMexicanHat.length);
		for (int ii = 0; ii < point3sMexicanHat.length; ii++) {
			// メキシカンハットの濃淡作成
			double psiValue = point3sMexicanHat[ii].z;

			// 段彩色を作成する
			int pix0;
			if (isTintsColorHue == true) {
				if (psiValue < minDoublePsi) {
					pix0 = Color.BLUE.getRGB();
				} else if (psiValue <= maxDoublePsi) {
					// Hue falls linearly from 270 at the minimum to 0 at the maximum. With min -10
					// and max 10, a psi of 0 gives 270 - 13.5 × 10 = 135; values below the range
					// are blue and values above it are red.
					pix0 = ColorUtil.hsv2rgbInt(270.0 - 270.0 / widthPsi * (psiValue - minDoublePsi), 1, 1);
				} else {
					pix0 = Color.RED.getRGB();
				}
			} else if (isTintsColorWavelet == true) {

				// ウェーブレットの段彩色
				Color color = ColorUtil.getColorForWavelet(maxDoublePsi, psiValue, minDoublePsi);
				pix0 = color.getRGB();
			} else {
				// When neither tint type is selected, imaging for this sheet stops before any file
				// is written.
				ErrorLog.println("TIFFElevFallenRocks1Action::process06 unknown tints color type");
				return;
			}

			if (measureCanceled == true) {
				// 操作者が中止ボタンを押下。
				return;
			}

			// 傾斜角が無い場合は段彩色のまま、グレーは白とする
			int slopeColor2 = pix0;
			int slopeColor3 = Color.WHITE.getRGB();

			Point3d point3d = new Point3d();
			point3d.x = point3sMexicanHat[ii].x;
			point3d.y = point3sMexicanHat[ii].y;
			// Tilt is looked up from the tilt grid at this point's XY, not taken from the point
			// arrays.
			Object temporaryObject = rectGridXyMaximumTiltAngle.getTemporaryObject(point3sMexicanHat[ii].x, point3sMexicanHat[ii].y);

			if (temporaryObject != null && temporaryObject instanceof RectGridXYUtil.TiltAngle) {

				// 70度を基準に色と濃淡をつける
				double tiltAngle4 = ((RectGridXYUtil.TiltAngle) temporaryObject).getDegree(1);
				// Tilt is scaled against 70 degrees. For example, 35 degrees gives a ratio of 0.5
				// and dim2 of 0.5, so 45 is passed as the shading value; 70 degrees or more clamps
				// to 90, and 0 degrees gives 0.
				double slopeRatio5 = tiltAngle4 / SLOPE_ANGLE_DEGREE_70;
				double dim2 = 1.0 - slopeRatio5;
				if (dim2 < 0) {
					dim2 = 0.0;
				}
				if (dim2 > 1) {
					dim2 = 1.0;
				}

				slopeColor2 = ColorUtil.getColorWithSlope(pix0, (1.0 - dim2) * 90.0);

				// The gray level is (1 - ratio) × 256, clamped to 0..255. So 0 degrees gives 256,
				// clamped to 255 (white), 35 degrees gives 128, and 70 or more gives 0 (black);
				// steeper slopes are darker.
				dim2 = ((1.0 - slopeRatio5) * 256);
				int tiltAngleInt = (int) dim2;
				if (tiltAngleInt < 0) {
					tiltAngleInt = 0;
				}
				if (tiltAngleInt > 255) {
					tiltAngleInt = 255;
				}
				Color color1 = new Color(tiltAngleInt, tiltAngleInt, tiltAngleInt);
				slopeColor3 = color1.getRGB();
			}
			// Column and row are counted from the sheet origin with the same epsilon as the image
			// size. The row is flipped (sizeY0 - iy - 1) because image rows grow downward while Y
			// grows upward; with minY 0, pitch 1 and sizeY0 100, y 0.5 gives iy 0 and lands on row
			// 99.
			int ix = (int) ((point3sMexicanHat[ii].x - rect2dSheet.minX + 0.00001) / tifWidthX);
			int iy = (int) ((point3sMexicanHat[ii].y - rect2dSheet.minY + 0.00001) / tifWidthY);
			// Points that map outside the image are skipped for all three images and for the LAS
			// list.
			if (ix >= 0 && ix < sizeX0 && iy >= 0 && iy < sizeY0) {
				bufferedImageMexicanHat.setRGB(ix, sizeY0 - iy - 1, pix0);
				bufferedImageMaximumTiltAngle.setRGB(ix, sizeY0 - iy - 1, slopeColor2);
				bufferedImageSlope.setRGB(ix, sizeY0 - iy - 1, slopeColor3);

				//　ＬＡＳファイル用に点群を作成する
				// ＲＧＢに対応するＺ値を取得する
				boolean hasAltitude5 = false;
				Point3d point3d1 = new Point3d();
				point3d1.x = point3sMexicanHat[ii].x;
				point3d1.y = point3sMexicanHat[ii].y;
				// A LAS point takes its Z from the elevation grid at this XY and its color from
				// the tilt-shaded tint. Cells with no elevation, or with Z at or below -999, are
				// left out.
				hasAltitude5 = rectGridXyTifScaled.getAltitudeJust(point3d1);

				if (hasAltitude5 == true && point3d1.z > -999.0) {
					Point3c point3c1 = new Point3c(point3d1.x, point3d1.y, point3d1.z, slopeColor2);
					arrayList1.add(point3c1);
				}
			}

		}

		if (measureCanceled == true) {
			// 操作者が中止ボタンを押下。
			return;
		}

		// 出力ファイル
		File outPngFileMexicanHat = null;

		// ファイル拡張子
		String outPngFileExtend = tiffElevFallenRocks1Dialog.getImageFileExtension();

		// ＰＮＧのメキシカンハットを保存する処理
		String savePngMexicanHat = tiffElevFallenRocks1Dialog.getSavePngMexicanHat();
		if (savePngMexicanHat != null && savePngMexicanHat.length() > 0) {
			File saveFolderPngMexicanHat = new File(savePngMexicanHat);
			if (saveFolderPngMexicanHat.exists()) {
				// One variable is reused for all three image outputs; each output has its own
				// folder but the same sheet name and extension.
				outPngFileMexicanHat = new File(saveFolderPngMexicanHat, sheetSet.getSheetName() + "." + outPngFileExtend);

				// 試用表記を描画する
				ImageTrial.drawStringTrial(bufferedImageMexicanHat, hasLicense);

				// 画像ファイルを保存
				boolean isSaved = ImageUtil.saveImageFile(bufferedImageMexicanHat, outPngFileMexicanHat, landReport);
				// A world file is written only after a successful save; it uses the sheet
				// rectangle and the pixel size so the image lines up with map coordinates.
				if (isSaved == true) {
					// ワールドファイルを保存
					TFWDataUtil.writeWorldFile(outPngFileMexicanHat, rect2dSheet, sizeX0, sizeY0, landReport);
				}
			}
		}
		if (measureCanceled == true) {
			// 操作者が中止ボタンを押下。
			return;
		}

		// ＰＮＧの傾斜角色を保存する処理
		String savePngHatAngle = tiffElevFallenRocks1Dialog.getSavePngHatAngle();
		if (savePngHatAngle != null && savePngHatAngle.length() > 0) {
			File saveFolderPngHatAngle = new File(savePngHatAngle);
			if (saveFolderPngHatAngle.exists()) {
				// The label is drawn into bufferedImageMaximumTiltAngle itself, so when this
				// output is enabled, the contour overlay scaled from that image later carries the
				// label too.
				outPngFileMexicanHat = new File(saveFolderPngHatAngle, sheetSet.getSheetName() + "." + outPngFileExtend);

				// 試用表記を描画する
				ImageTrial.drawStringTrial(bufferedImageMaximumTiltAngle, hasLicense);

				// 画像ファイルを保存
				boolean isSaved = ImageUtil.saveImageFile(bufferedImageMaximumTiltAngle, outPngFileMexicanHat, landReport);
				if (isSaved == true) {
					// ワールドファイルを保存
					TFWDataUtil.writeWorldFile(outPngFileMexicanHat, rect2dSheet, sizeX0, sizeY0, landReport);
				}

			}
		}
		if (measureCanceled == true) {
			// 操作者が中止ボタンを押下。
			return;
		}

		// ＰＮＧの傾斜角のグレイ濃淡色を保存する処理
		String savePngMaximumTiltAngle = tiffElevFallenRocks1Dialog.getSavePngMaximumTiltAngle();
		if (savePngMaximumTiltAngle != null && savePngMaximumTiltAngle.length() > 0) {
			File saveFolderPngMaximumTiltAngle = new File(savePngMaximumTiltAngle);
			if (saveFolderPngMaximumTiltAngle.exists()) {
				outPngFileMexicanHat = new File(saveFolderPngMaximumTiltAngle, sheetSet.getSheetName() + "." + outPngFileExtend);

				// 試用表記を描画する
				ImageTrial.drawStringTrial(bufferedImageSlope, hasLicense);

				// 画像ファイルを保存
				boolean isSaved = ImageUtil.saveImageFile(bufferedImageSlope, outPngFileMexicanHat, landReport);
				if (isSaved == true) {
					// ワールドファイルを保存
					TFWDataUtil.writeWorldFile(outPngFileMexicanHat, rect2dSheet, sizeX0, sizeY0, landReport);
				}
			}
		}
		if (measureCanceled == true) {
			// 操作者が中止ボタンを押下。
			return;
		}

		// LASファイルにRGB値を格納する。
		if (arrayList1.isEmpty() == false) {

			// 配列に変換する。
			Point3c[] point3cs = Point3cUtil.systemArraycopy(arrayList1);

			// LASファイルの出力先
			String saveLasMexicanHat = tiffElevFallenRocks1Dialog.getSaveLasMexicanHat();
			if (saveLasMexicanHat != null && saveLasMexicanHat.length() > 0) {
				File saveLasMexicanHatFolder = new File(saveLasMexicanHat);
				if (saveLasMexicanHatFolder.exists()) {
					File lasMexicanHatFile = new File(saveLasMexicanHatFolder, sheetSet.getSheetName() + ".las");
					LASSaveUtil.saveLasFilePoint3c(point3cs, lasMexicanHatFile, hasLicense, this, landReport);

				}
			}

		}

		if (measureCanceled == true) {
			// 操作者が中止ボタンを押下。
			return;
		}

		// 等高線画像の出力先
		File outPngContourFileMexicanHat = null;
		// The contour targets are resolved to files first; contours are built and drawn only if at
		// least one target exists.
		String outPngContourPathMexicanHat = tiffElevFallenRocks1Dialog.getSavePngContour();
		if (outPngContourPathMexicanHat != null && outPngContourPathMexicanHat.length() > 0) {
			Chk.wrt("TIFFElevFallenRocks1Action::process06 before save final image");
			File saveFolderPngContourMexicanHat = new File(outPngContourPathMexicanHat);
			if (saveFolderPngContourMexicanHat.exists()) {
				outPngContourFileMexicanHat = new File(saveFolderPngContourMexicanHat, sheetSet.getSheetName() + "." + outPngFileExtend);
			}
		}

		// 傾斜角色に等高線を重ねた画像の出力先
		File outPngContourSlope = null;
		String outPngContourPathSlope = tiffElevFallenRocks1Dialog.getSavePngHatAngleContour();
		if (outPngContourPathSlope != null && outPngContourPathSlope.length() > 0) {
			Chk.wrt("TIFFElevFallenRocks1Action::process06 before save final image");
			File saveFolderPngContourSlope = new File(outPngContourPathSlope);
			if (saveFolderPngContourSlope.exists()) {
				outPngContourSlope = new File(saveFolderPngContourSlope, sheetSet.getSheetName() + "." + outPngFileExtend);
			}
		}

		if (outPngContourFileMexicanHat != null || outPngContourSlope != null) {
			double pitch = tiffElevFallenRocks1Dialog.getContourStep();
			if (pitch > 0.0) {
				// ＤＸＦ等高線が無い場合は標高から等高線を作成する
				Polyline3d[] polyline3ds = processCreateContourFromDxf(sheetSet.getSheetName());
				if (polyline3ds == null) {
					// After tracing, the progress fields are cleared so the progress display no
					// longer shows the contour stage.
					polyline3ds = new RectGridXYContour(rectGridXyTifScaled, pitch).process00(null, null, null, this);
					measureString1 = null;
					measureCountAll = 0;
					measureCountCurrent = 0;
					landReport.report(3, "発生した等高線の総数 = " + ((polyline3ds != null) ? Fmt.insertComma(polyline3ds.length) : "0"));
					appMediator.showReportLastRow();
				}

				// The pitch is held in integer thousandths; for example, a step of 2.0 gives 2000,
				// and the 0.0001 absorbs floating-point error before truncation.
				int intPitch5 = (int) (pitch * 1000.0 + 0.0001);
				if (polyline3ds != null) {
					Chk.wrt("TIFFElevFallenRocks1Action::process06 contour polyline3d.length = " + Fmt.insertComma(polyline3ds.length));

					// Contour images are five times the base size, so 800x800 becomes 4000x4000.
					// The matrix pairs the sheet's top-left, bottom-left and top-right corners
					// with pixels (0,0), (0,height) and (width,0), which flips Y.
					int sizeContourImageX = sizeX0 * IMAGE_RATIO_FOR_CONTOUR_5;
					int sizeContourImageY = sizeY0 * IMAGE_RATIO_FOR_CONTOUR_5;

					// 図郭の座標から画像の座標への変換行列
					double[][] matrix = Geom2d.getMatrix(rect2dSheet.minX, rect2dSheet.maxY, rect2dSheet.minX, rect2dSheet.minY, rect2dSheet.maxX, rect2dSheet.maxY,
							0.0, 0.0, 0.0, sizeContourImageY, sizeContourImageX, 0.0);

					// 背景白の等高線画像
					BufferedImage imageContour = new BufferedImage(sizeContourImageX, sizeContourImageY, BufferedImage.TYPE_INT_ARGB);
					for (int ii = 0; ii < sizeContourImageY; ii++) {
						for (int jj = 0; jj < sizeContourImageX; jj++) {
							imageContour.setRGB(jj, ii, ARGB_BACKGROUND);
						}
					}

					// 傾斜角色の画像を拡大して等高線を重ねる
					BufferedImage imageContourSlope = ImageUtil.createScaledBufferedImage(bufferedImageMaximumTiltAngle, sizeContourImageX, sizeContourImageY);
					// The tilt-shaded image is scaled up to the contour size, and every contour is
					// drawn both onto it and onto the blank transparent canvas in the same loop.
					Graphics2D g2dContour = imageContour.createGraphics();
					Graphics2D g2dContourSlope = imageContourSlope.createGraphics();
					// Every fifth step is an index line drawn in red. With a step of 2.0 the test
					// is Z × 1000 % 10000, so 10.0 gives 10000 % 10000 = 0 (red) and 12.0 gives
					// 2000 (black).
					for (int ii = 0; ii < polyline3ds.length; ii++) {
						// 間隔の５倍ごとの等高線は赤、それ以外は黒で描く
						if ((int) (polyline3ds[ii].getFirstZ() * 1000.0 + 0.0001) % (intPitch5 * 5) == 0) {
							g2dContour.setColor(Color.RED);
							g2dContourSlope.setColor(Color.RED);
						} else {
							g2dContour.setColor(Color.BLACK);
							g2dContourSlope.setColor(Color.BLACK);
						}
						DrawUtil.drawPolyline(polyline3ds[ii].size(), polyline3ds[ii].getX(), polyline3ds[ii].getY(), matrix, g2dContour);
						DrawUtil.drawPolyline(polyline3ds[ii].size(), polyline3ds[ii].getX(), polyline3ds[ii].getY(), matrix, g2dContourSlope);
					}
					Chk.wrt("TIFFElevFallenRocks1Action::process06 after DrawUtil.drawPolyline");

					// Each contour image is saved only if its file was resolved. Its world file
					// uses the enlarged pixel size, so the image still spans the same sheet
					// rectangle.
					if (outPngContourFileMexicanHat != null && ImageUtil.saveImageFile(imageContour, outPngContourFileMexicanHat, landReport)) {
						// ワールドファイルを保存
						TFWDataUtil.writeWorldFile(outPngContourFileMexicanHat, rect2dSheet, sizeContourImageX, sizeContourImageY, landReport);
						appMediator.showReportLastRow();
						Chk.wrt("TIFFElevFallenRocks1Action::process06 after save " + outPngContourFileMexicanHat.getAbsolutePath());
					}
					if (outPngContourSlope != null && ImageUtil.saveImageFile(imageContourSlope, outPngContourSlope, landReport)) {
						// ワールドファイルを保存
						TFWDataUtil.writeWorldFile(outPngContourSlope, rect2dSheet, sizeContourImageX, sizeContourImageY, landReport);
						appMediator.showReportLastRow();
						Chk.wrt("TIFFElevFallenRocks1Action::process06 after save " + outPngContourSlope.getAbsolutePath());
					}
					imageContourSlope.flush();
				}
			}
		}

		// メモリ開放
		bufferedImageMexicanHat.flush();
		bufferedImageMaximumTiltAngle.flush();
		bufferedImageSlope.flush();
	} // process06

	/**
	 * 図郭名と同じ名前のＤＸＦ等高線ファイルを読み、ポリラインを返す。<br>
	 * 指定が無い場合や読み取れない場合はnullを返す。<br>
	 * 
	 * @param sheetName 拡張子無しの図郭名
	 * @return Polyline3d[]
	 */
	private Polyline3d[] processCreateContourFromDxf(String sheetName) {
		// Any null return from this method makes process06 fall back to tracing contours from the
		// elevation grid.
		if (!tiffElevFallenRocks1Dialog.isOpenDxfContour()) {
			return null;
		}
		String dxfContourString = tiffElevFallenRocks1Dialog.getOpenDxfContour();
		if (dxfContourString == null || dxfContourString.length() == 0) {
			return null;
		}

		// 等高線ＤＸＦフォルダの存在有無チェック
		File dxfContourFolder = new File(dxfContourString);
		if (!dxfContourFolder.exists()) {
			landReport.report(4, dxfContourFolder.getAbsolutePath() + " 等高線のDXFファイルのフォルダがありません");
			return null;
		}

		// フォルダ内のDXFファイルリスト作成
		File[] files0 = DXFFileUtil.listupDxfFiles(dxfContourFolder, landReport);
		if (files0 == null) {
			landReport.report(4, dxfContourFolder.getAbsolutePath() + " DXFファイルがありません");
			return null;
		}

		// 検索DXFファイル決定
		File dxfFileSelected = null;
		// The first file whose name without extension equals the sheet name, ignoring case, is
		// used.
		for (int ii = 0; ii < files0.length; ii++) {
			String bodyName = StringUtil.getBodyName(files0[ii].getName());
			if (sheetName.compareToIgnoreCase(bodyName) == 0) {
				dxfFileSelected = files0[ii];
				break;
			}
		}

		if (dxfFileSelected == null) {
			landReport.report(4, dxfContourFolder.getAbsolutePath() + " に　" + sheetName + "　に該当するDXFファイルがありません");
			return null;
		}

		// 等高線ＤＸＦファイル読み取り
		DXFData dxfData = DXFReaderUtil.readDxfFile(dxfFileSelected, landReport);
		if (dxfData == null) {
			landReport.report(4, dxfFileSelected.getAbsolutePath() + "　リードエラー");
			return null;
		}

		DXFPolyline[] dxfPolylines = dxfData.getPolylineArray();
		if (dxfPolylines == null) {
			landReport.report(4, dxfFileSelected.getAbsolutePath() + "　ポリラインがありません");
			return null;
		}
		landReport.reportOpen(dxfFileSelected, "ポリライン数=" + Fmt.insertComma(dxfPolylines.length));

		// Polyline3d型に変換する
		Polyline3d[] polyline3ds = new Polyline3d[dxfPolylines.length];
		// Each DXF polyline is converted so the drawing code can read sizes and coordinates from
		// Polyline3d.
		for (int ii = 0; ii < dxfPolylines.length; ii++) {
			polyline3ds[ii] = dxfPolylines[ii].createPolyline3d();
		}

		Chk.wrt("TIFFElevFallenRocks1Action::processCreateContourFromDxf polyline3d.length = " + Fmt.insertComma(polyline3ds.length));
		return polyline3ds;
	}

	/**
	 * メキシカンハットの値を１刻みで集計してＣＳＶファイルに出力する<br>
	 * 
	 * @param point3sMexicanHat メキシカンハットのポイント
	 * @param sheetSet 図幅情報
	 */
	private void processSaveCsvMexicanHat(Point3s[] point3sMexicanHat, SheetSet sheetSet) {
		// With null input neither the report nor the CSV is produced.
		if (point3sMexicanHat == null) {
			ErrorLog.println("TIFFElevFallenRocks1Action::processSaveCsvMexicanHat point3sMexicanHat is null");
			return;
		}

		// 最大値、最小値を計算する
		double minDouble = Double.POSITIVE_INFINITY;
		double maxDouble = Double.NEGATIVE_INFINITY;
		int minInt = 0;
		int maxInt = 0;

		// The extremes start at opposite infinities, so the first value replaces both of them.
		for (int ii = 0; ii < point3sMexicanHat.length; ii++) {
			if (point3sMexicanHat[ii].z > maxDouble) {
				maxDouble = point3sMexicanHat[ii].z;
			}
			if (point3sMexicanHat[ii].z < minDouble) {
				minDouble = point3sMexicanHat[ii].z;
			}
		}
		Chk.wrt("TIFFElevFallenRocks1Action::processSaveCsvMexicanHat minDouble = " + minDouble);
		Chk.wrt("TIFFElevFallenRocks1Action::processSaveCsvMexicanHat maxDouble = " + maxDouble);
		landReport.report(3, "メキシカンハットの値の最高値 " + maxDouble);
		landReport.report(3, "メキシカンハットの値の最低値 " + minDouble);

		//
		// 統計処理
		//
		CounterInt counterInt = new CounterInt();
		for (int ii = 0; ii < point3sMexicanHat.length; ii++) {
			// 整数に切り下げる
			int psiInt;
			// Casting truncates toward zero, so values are floored instead. For example, -2.3 and
			// -3.0 fall in bin -3, while 2.7 falls in bin 2. Each bin key ii counts values from ii
			// up to ii + 1.
			psiInt = (int) Math.floor(point3sMexicanHat[ii].z);
			counterInt.increment(psiInt);
		}
		// Only bins that received points appear here; empty bins are filled in as zero rows when
		// the CSV is written.
		SetIntInt[] setIntInt0 = counterInt.getSetIntInt();

		// 出力する範囲の整数値
		if (minDouble >= 0) {
			minInt = (int) minDouble;
		} else {
			minInt = (int) minDouble - 1;
		}
		if (maxDouble >= 0) {
			maxInt = (int) maxDouble + 1;
		} else {
			maxInt = (int) maxDouble;
		}
		Chk.wrt("TIFFElevFallenRocks1Action::processSaveCsvMexicanHat minInt = " + minInt);
		Chk.wrt("TIFFElevFallenRocks1Action::processSaveCsvMexicanHat maxInt = " + maxInt);

		String savePathCsvMexicanHat = tiffElevFallenRocks1Dialog.getSaveCsvMexicanHat();
		if (savePathCsvMexicanHat != null && savePathCsvMexicanHat.length() > 0) {
			File savePngFileCsvMexicanHatFolder = new File(savePathCsvMexicanHat);
			if (savePngFileCsvMexicanHatFolder.exists()) {
				String sheetName = sheetSet.getSheetName();
				File outcsvZValuesMexicanHat = new File(savePngFileCsvMexicanHatFolder, sheetName + ".csv");
				FileOutputStream outputStream;
				try {
					outputStream = new FileOutputStream(outcsvZValuesMexicanHat);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
					PrintStream printStream = new PrintStream(bufferedOutputStream);

					//タイトル行出力
					printStream.println("メキシカンハットのψ,メキシカンハットのψ,ポイント数");

					//
					// 大きい値の区間から順に出力する
					//
					for (int ii = maxInt - 1; ii >= minInt; ii--) {
						String temp = "";

						// ｉｉからｉｉ＋１までのポイント数
						int valueInt = 0;
						// Each row does a linear search of the bins, so an interval with no bin is
						// written with a count of 0.
						for (int ii1 = 0; ii1 < setIntInt0.length; ii1++) {
							if (setIntInt0[ii1].getIntKey() == ii) {
								valueInt = setIntInt0[ii1].getIntValue();
								break;
							}
						}

						temp += ii + 0;
						temp += ",";
						temp += ii + 1;
						temp += ",";
						temp += valueInt;
						printStream.println(temp);
					}
					// PrintStream swallows I/O errors, so checkError is read after close and a
					// failure is rethrown to reach the error report below.
					printStream.close();
					if (printStream.checkError()) {
						throw new IOException();
					}
					// The reported count is the number of distinct non-empty bins, which can be
					// fewer than the rows written.
					landReport.reportSave(outcsvZValuesMexicanHat, "データの行数=" + setIntInt0.length);
				} catch (FileNotFoundException e) {
					landReport.report(4, outcsvZValuesMexicanHat.getAbsolutePath() + "を保存のため開くことができません");
				} catch (IOException e) {
					landReport.report(4, outcsvZValuesMexicanHat.getAbsolutePath() + "保存でエラーが発生しました");
				}
			}
		}

	}
}
