/*
 * Works out, for each camera position read from a CSV, which LAS points can be seen from it, and
 * writes them out as LAS files, shapefile polygons and a panoramic PNG. process00 runs the chain
 * process01 to process05 once per CSV row, and the LAS input is read again for every row. During
 * each read the reader calls processLasPoint for every point, which keeps only points inside a
 * horizontal distance ring around the camera. process05 drops points hidden behind nearer ones,
 * then sorts the rest into the row's azimuth by elevation grid, which the image and horizon
 * outputs read. The fields dataSetRow_private, arrayListLasPoint and rgb_max_private are shared
 * with that callback, so they are set before each read and cleared afterwards, and the dialog must
 * be built by processDialog or processDialogForBatch before process00 runs.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
	LASから可視範囲(CCTV)
*/
public class LASToVisibleRange2Action extends WelraTroAction implements LASPointProcessable {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LASから可視範囲(CCTV)2";

	/**
	 * A candidate point counts as hidden when an already accepted point lies within this distance
	 * of the straight line from the camera to it and is nearer to the camera; a larger value hides
	 * more points.
	 */
	private static final double RADIUS_OF_CONE = 0.1; // CCTVから指定の半径の円柱内を、中にある点を対象外とする

	/**
	 * Total height of the band kept for the horizontal LAS output, split evenly around the camera
	 * height; for a camera at z = 12.0 the kept band is 11.5 to 12.5.
	 */
	private static final double BETWEEN_MIN_AND_MAX_ELEVATION = 1.0; // CCTVの中心高さの前後0.5を使う
	/**
	 * Edge length, in the point cloud's horizontal units, of the square cells counted by
	 * processSaveShpPolygonSquare.
	 */
	private static final double SAVE_SHP_SQUARE_SIZE = 1.0; // セルの大きさ
	private static final String FIELD_NAME_ID = "ID";
	private static final String FIELD_NAME_COUNT = "COUNT";

	/**
	 * Opaque ARGB fill for PNG pixels that receive no visible point.
	 */
	private static final int ARGB_BACKGROUND_WHITE = 0xFFFFFFFF;
	/**
	 * Opaque ARGB colour of the optional separator row drawn at the horizon in the PNG.
	 */
	private static final int ARGB_HORIZONTAL_LINE   = 0xFF00FFFF;

	/**
	 * Built on first use by processDialog or processDialogForBatch and reused afterwards; every
	 * processing step reads its settings from it, so it must exist before process00 is called.
	 */
	private LASToVisibleRange2Dialog lasToVisibleRange2Dialog;

	/**
		コンストラクターです
		@param so 状態を格納する
		@param appMediator 調停者です
	*/
	public LASToVisibleRange2Action(boolean so, AppMediator appMediator) {
		super(MENU_NAME, so, appMediator);
	}

	/**
		ライセンスを処理します
	*/
	private void processCheckLicense() {
		// This only sets hasLicense to true; it does not clear it when the check fails.
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	/**
		レイヤーメニューが選ばれたとき、必要な情報を指定するためダイアログを表示します
		@return どのメニューでも処理を続けてよい場合はtrue、中断がある場合はfalseを返します
	*/
	@Override
	public boolean processDialog() {
		processCheckLicense();

		// Without a license the user may still continue after confirming; the later writers
		// receive hasLicense or an isTrial flag derived from it.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}

		String iniFile = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is packed and centred only when first created; later calls just re-run
		// initialize and keep its position.
		if (lasToVisibleRange2Dialog == null) {
			lasToVisibleRange2Dialog = new LASToVisibleRange2Dialog(MENU_NAME, iniFile, null, appMediator);
			lasToVisibleRange2Dialog.initialize();
			lasToVisibleRange2Dialog.pack();
			lasToVisibleRange2Dialog.setLocationToCenter(landFrame);
		} else {
			lasToVisibleRange2Dialog.initialize();
		}

		// setVisible blocks here because the dialog is modal; only an OK close lets processing go
		// on, and any other close returns false.
		lasToVisibleRange2Dialog.setVisible(true); // モーダルはここで待ち止まる
		if (!lasToVisibleRange2Dialog.isOK()) {
			return false; // 処理を中断するとき
		}
		return true;
	}

	/**
		バッチからダイアログ処理を行います
		@param iniFile iniファイル
		@param reportable 出力先
	*/
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		// Batch variant: the dialog is set up from the given ini file but setVisible is not
		// called, so its values come from the file rather than from the user.
		processCheckLicense();

		String name = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasToVisibleRange2Dialog == null) {
			lasToVisibleRange2Dialog = new LASToVisibleRange2Dialog(MENU_NAME, name, iniFile, appMediator);
			lasToVisibleRange2Dialog.initialize();
			lasToVisibleRange2Dialog.pack();
			lasToVisibleRange2Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse the new ini file is passed with updateIni before initialize runs, so
			// initialize works from that file.
			lasToVisibleRange2Dialog.updateIni(true, iniFile);
			lasToVisibleRange2Dialog.initialize();
		}
	}

	/**
		最初のチェックを行います。このメソッドを各Actionに実装し、リストにあるLas形式の点の共通処理を行います
		@param checkInfo 検査記録を参照します
		@param checkInfoPolygon 検査記録を参照します
		@param rect3d 処理した範囲を格納します
		@return 常にtrueを返します
		@see #process01
	*/
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoPolygon, Rect3d rect3d) {
		// The return value does not depend on the work done; cancellation and missing input show
		// up only through landReport and the measure fields.
		process01(checkInfo, checkInfoPolygon, rect3d);
		return true;
	}

	/**
		最初のチェックを行います。このメソッドを各Actionに実装し、リストにあるLas形式の点の共通処理を行います
		@param checkInfo 検査記録を参照します
		@param checkInfoPolygon 検査記録を参照します
		@param rect3d 処理した範囲を格納します
		@see #process02
	*/
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoPolygon, Rect3d rect3d) {

		// Processing still continues without a license; only a level 4 report line is written.
		if (!hasLicense) {
			String s = menuName + " - " + "ライセンスが設定されていません";
			landReport.report(4, s);
		}

		// Reset once per run, not once per CSV row, so the maximum covers every point read for all
		// rows; process05 uses it to decide whether colours fit in 0 to 255.
		rgb_max_private = 0;	// 実際の点の中からRGBの最大値を求める
		try {
			process02(checkInfo, checkInfoPolygon, rect3d);
		} finally {
			// The finally block drops the callback state even when an exception escapes, so the
			// large point list and the last row are not kept reachable after the run.
			dataSetRow_private = null; // 最後に行うのが原則
			arrayListLasPoint =null;
		}
	}

	/**
		最初のチェックを行います。このメソッドを各Actionに実装し、リストにあるLas形式の点の共通処理を行います
		@param checkInfo 検査記録を参照します
		@param checkInfoPolygon 検査記録を参照します
		@param rect3d 処理した範囲を格納します
		@see #process03
	*/
	private void process02(CheckInfo checkInfo, CheckInfo checkInfoPolygon, Rect3d rect3d) {
		// ダイアログ入力値の処理
		double searchRangeNear = lasToVisibleRange2Dialog.getSearchRangeNear();
		// The values read in this method are only written to the report; the later steps query the
		// dialog again whenever they need a setting.
		double searchRangeFar  = lasToVisibleRange2Dialog.getSearchRangeFar();
		String s = "検索範囲、CCTVからLASのポイントまでの距離 = " + searchRangeNear + " ～ " + searchRangeFar;
		landReport.report(3, s);

		int numberOfCircleDivisions = lasToVisibleRange2Dialog.getNumberOfCircleDivisions();
		s = "水平方向の視野角の分割数、出力画像の横のドット数 = " + numberOfCircleDivisions;
		landReport.report(3, s);

		boolean insertHorizontalLine = lasToVisibleRange2Dialog.isInserHorizontalLine();
		s = "画像に水平な線を入れる = " + insertHorizontalLine;
		landReport.report(3, s);

		process03(checkInfo, checkInfoPolygon, rect3d);
	}

	/**
		最初のチェックを行います。このメソッドを各Actionに実装し、リストにあるLas形式の点の共通処理を行います
		@param checkInfo 検査記録を参照します
		@param checkInfoPolygon 検査記録を参照します
		@param rect3d 処理した範囲を格納します
		@see #process04
	*/
	private void process03(CheckInfo checkInfo, CheckInfo checkInfoPolygon, Rect3d rect3d) {
		// 出力フォルダを処理します
		// 一括でLASを出力するフォルダ
		File saveLasVisibleAllFolder = null;
		{
			// Each of the five output folders is optional: an empty setting leaves its File null
			// and process05 skips that output, while a named folder that does not exist stops the
			// whole run before the CSV is read.
			String saveLasVisibleAll = lasToVisibleRange2Dialog.getSaveLasVisibleAll();
			if (saveLasVisibleAll != null && saveLasVisibleAll.length() > 0) {
				saveLasVisibleAllFolder = new File(saveLasVisibleAll);
				if (!saveLasVisibleAllFolder.exists()) {
					landReport.report(4, saveLasVisibleAllFolder.getAbsolutePath() + " フォルダがありません");
					return;
				}
				landReport.report(3, "LASの出力フォルダ = " + saveLasVisibleAllFolder.getAbsolutePath() );
			}
		}

		// 一括でLAS出力フォルダ(水平な点群だけ)
		File saveLasVisibleHorFolder = null;
		{
			String saveLasVisibleHor = lasToVisibleRange2Dialog.getSaveLasVisibleHor();
			if (saveLasVisibleHor != null && saveLasVisibleHor.length() > 0) {
				saveLasVisibleHorFolder = new File(saveLasVisibleHor);
				if (!saveLasVisibleHorFolder.exists()) {
					landReport.report(4, saveLasVisibleHorFolder.getAbsolutePath() + " フォルダがありません");
					return;
				}
				landReport.report(3, "LASの出力フォルダ = " + saveLasVisibleHorFolder.getAbsolutePath() );
			}
		}

		// SHPのポリゴンを一括して保存するフォルダ　その１
		File saveShpPolygonNearlyHorizontalFolder = null;
		{
			String saveShpPolygonNearlyHorizontal = lasToVisibleRange2Dialog.getSaveShpPolygonNearlyHorizontal();
			if (saveShpPolygonNearlyHorizontal != null && saveShpPolygonNearlyHorizontal.length() > 0) {
				saveShpPolygonNearlyHorizontalFolder = new File(saveShpPolygonNearlyHorizontal);
				if (!saveShpPolygonNearlyHorizontalFolder.exists()) {
					landReport.report(4, saveShpPolygonNearlyHorizontalFolder.getAbsolutePath() + " フォルダがありません");
					return;
				}
				landReport.report(3, "SHPの出力フォルダ（正方形の可視範囲） = " + saveShpPolygonNearlyHorizontalFolder.getAbsolutePath() );
			}
		}

		// SHPのポリゴンを一括して保存するフォルダ　その２
		File saveShpPolygonSquareFolder = null;
		{
			String saveShpPolygonSquare = lasToVisibleRange2Dialog.getSaveShpPolygonSquare();
			if (saveShpPolygonSquare != null && saveShpPolygonSquare.length() > 0) {
				saveShpPolygonSquareFolder = new File(saveShpPolygonSquare);
				if (!saveShpPolygonSquareFolder.exists()) {
					landReport.report(4, saveShpPolygonSquareFolder.getAbsolutePath() + " フォルダがありません");
					return;
				}
				landReport.report(3, "SHPの出力フォルダ（ほぼ水平な可視範囲） = " + saveShpPolygonSquareFolder.getAbsolutePath() );
			}
		}

		// PNGを一括して保存するフォルダ
		File savePngFolder = null;
		{
			String savePng = lasToVisibleRange2Dialog.getSavePng();
			if (savePng != null && savePng.length() > 0) {
				savePngFolder = new File(savePng);
				if (!savePngFolder.exists()) {
					landReport.report(4, savePngFolder.getAbsolutePath() + " フォルダがありません");
					return;
				}
				landReport.report(3, "PNGの出力フォルダ = " + savePngFolder.getAbsolutePath() );
			}
		}

		// The CSV is read only after all folders are checked; null means no path, a missing file
		// or no usable rows, and ends the run.
		DataSetRow[] dataSetRow = processOpenCsv(true);
		if (dataSetRow == null) {
			return;
		}

		Chk.wrt("LASToVisibleRange2Action::)process03 dataSetRow.length = " + dataSetRow.length);
		// Each CSV row is handled completely, including a fresh read of all LAS input, before the
		// next one starts.
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			process04(dataSetRow[ii],
				saveLasVisibleAllFolder, saveLasVisibleHorFolder, saveShpPolygonNearlyHorizontalFolder, saveShpPolygonSquareFolder, savePngFolder,
				checkInfo, checkInfoPolygon, rect3d);
			// Dropping the row's grid right after its outputs are written keeps at most one
			// camera's grid alive at a time.
			dataSetRow[ii].dataSetPixel = null; // 処理済みの行のピクセルを解放する

			// Cancellation is checked after the row returns; a row cut short inside process05 may
			// already have written outputs from its partial result.
			if (measureCanceled) {
				return;
			}

			// Requests garbage collection between rows so the freed point arrays and grid can be
			// reclaimed before the next full LAS read, then refreshes the memory display.
			System.gc();
			appMediator.updateMemoryStatus(); // 経過を表示
		}
	}

	// processLasPoint1で使う
	private DataSetRow dataSetRow_private = null;

	/**
		このメソッドを各Actionに実装し、リストにある点の共通処理を行います
		@param saveLasVisibleAllFolder 一括でLASを出力するフォルダ
		@param saveLasVisibleHorFolder 一括でLAS出力フォルダ(水平な点群だけ)
		@param saveShpPolygonNearlyHorizontalFolder SHPのポリゴンを一括して保存するフォルダ　その１
		@param saveShpPolygonSquareFolder SHPのポリゴンを一括して保存するフォルダ　その２
		@param savePngFolder PNGを一括して保存するフォルダ
		@param checkInfo 検査記録を参照します
		@param checkInfoPolygon 検査記録を参照します
		@param rect3d 処理した範囲を格納します
		@see #process05
	*/
	private void process04(DataSetRow dataSetRow,
		File saveLasVisibleAllFolder, File saveLasVisibleHorFolder,
		File saveShpPolygonNearlyHorizontalFolder, File saveShpPolygonSquareFolder,
		File savePngFolder,
		CheckInfo checkInfo, CheckInfo checkInfoPolygon, Rect3d rect3d) {

		// processLasPoint2 reads these two fields during the LAS read: it measures distances from
		// this row's camera and appends accepted points to the list, so both must be set before
		// processOpenLas0 is called.
		dataSetRow_private = dataSetRow;	// 参照する点を絞る
		arrayListLasPoint = new ArrayList<LASPoint>(1000000);	// 参照する点を絞る
		LASPoint[] lasPoint0 = null;
		LASHeader lasHeader = null;
		try {
			// Reads every input LAS again for this row; the returned header is reused when the LAS
			// outputs are written.
			lasHeader = processOpenLas0(checkInfo, checkInfoPolygon, rect3d);
			if (measureCanceled) {
				return;
			}

			if (lasHeader == null) {
 				Chk.wrt("LASToVisibleRange2Action::process04 lasHeader is lasHeader");
 				return;
 			}

			// An empty list means no point fell inside the search ring of this camera, so the row
			// produces no output files.
			if (arrayListLasPoint.isEmpty()) {
 				Chk.wrt("LASToVisibleRange2Action::process04 arrayListLasPoint is empty");
 				return;
			}

			// リストを配列へ変換する
			lasPoint0 = LASPointUtil.systemArraycopy(arrayListLasPoint);
		} finally {
			// Cleared in finally so an early return or an exception still releases the list; the
			// points needed later are already in lasPoint0.
			dataSetRow_private = null; // 最後に行うのが原則
			arrayListLasPoint =null;
		}

		Chk.wrt("LASToVisibleRange2Action::process04 lasPoint.length = " + Fmt.insertComma(lasPoint0.length));

		appMediator.updateMemoryStatus(); // 経過を表示

		// 矩形をCCTVの位置まで拡大する
		rect3d.expand(dataSetRow.getPoint3dCCTV());

		// The caller's rect3d has just been widened to include this camera's position as well.
		process05(dataSetRow, lasHeader, lasPoint0,
			saveLasVisibleAllFolder, saveLasVisibleHorFolder,
			saveShpPolygonNearlyHorizontalFolder, saveShpPolygonSquareFolder, savePngFolder,
			checkInfo, checkInfoPolygon);
	}

	/**
		実際の点の中で、参照する点を絞ります
		@param dataSetRow 対象点
		@param lasHeader LASのヘッダーを検索します
		@param lasPoint0 実際の点のリストを表す配列を対象とします
	*/
	private void process05(DataSetRow dataSetRow, LASHeader lasHeader,
		LASPoint[] lasPoint0,
		File saveLasVisibleAllFolder,
		File saveLasVisibleHorFolder,
		File saveShpPolygonNearlyHorizontalFolder,
		File saveShpPolygonSquareFolder,
		File savePngFolder,
		CheckInfo checkInfo, CheckInfo checkInfoPolygon) {

		// Guards direct calls; process04 only gets here with a non-empty array.
		if (lasPoint0 == null || lasPoint0.length == 0) {
			ErrorLog.println("LASToVisibleRange2Action::process05 lasPoint0 is null");
			return;
		}

		Chk.wrt("LASToVisibleRange2Action::process05 lasPoint0.length = " + Fmt.insertComma(lasPoint0.length));
		landReport.report(3, "参照するポイントの総数= " + Fmt.insertComma(lasPoint0.length));
		appMediator.showReportLastRow();

		// CCTV配置点との距離の近い順番で並び替えます
		Point3d point3dCCTV = dataSetRow.getPoint3dCCTV();
		// Order matters for the loop below: each point is tested only against points accepted
		// before it, so nearer points must come first to hide the ones behind them.
		LASPoint[] lasPoint1 = LASPointUtil.sortFromNear(lasPoint0, point3dCCTV.x, point3dCCTV.y, point3dCCTV.z);

		// 点群の範囲を求める
		Rect2d rect2d = new Rect2d();
		rect2d.expand(lasPoint1);

		// PointChecker is given the 2D extent and count of all candidates, but points enter it
		// only through addPoint below, that is, only once accepted.
		PointChecker pointChecker = new PointChecker(rect2d, lasPoint1.length);

		// 色々な状態表示
		appMediator.updateMemoryStatus();

		// 実際に参照するポイントが絞り込まれる
		String name = dataSetRow.getNameCCTV();
		ArrayList<LASPoint> arrayList = new ArrayList<LASPoint>(lasPoint1.length);
		measureString0 = name + " CCTVに近いポイントを判定しています、候補のポイント数=" + Fmt.insertComma(lasPoint0.length);
		// The measure fields drive the progress display; measureCountCurrent is the index of the
		// point under test.
		measureCountAll = lasPoint1.length;
		for (int ii = 0; ii < lasPoint1.length; ii++) {
			measureCountCurrent = ii;
			measureString1 = Fmt.insertComma(ii + 1) + " / " + Fmt.insertComma(lasPoint1.length);

			{
				LASPoint lasPoint = lasPoint1[ii];

				// 手前のポイントを引くために、既にあるポイントと結んで途中にポイントが存在するかを調べる
				boolean updateEnable = true;
				// Asks for already accepted points within RADIUS_OF_CONE of the 3D segment from
				// the camera to this point; null means nothing blocks the line of sight.
				Point3s[] point3s = pointChecker.listNearSegment3D(point3dCCTV.x, point3dCCTV.y, point3dCCTV.z,
					lasPoint.x, lasPoint.y, lasPoint.z,
					RADIUS_OF_CONE);
				if (point3s != null) {
					// Squared 3D distances are compared, so no square root is needed. Example:
					// camera at (0, 0, 10), accepted point A at (5, 0, 10) gives 25 and candidate
					// B at (10, 0, 10) gives 100; A lies on the segment and 25 < 100, so B is
					// hidden.
					double lasPointDistance2 = (lasPoint.x - point3dCCTV.x) * (lasPoint.x - point3dCCTV.x)
						+ (lasPoint.y - point3dCCTV.y) * (lasPoint.y - point3dCCTV.y)
						+ (lasPoint.z - point3dCCTV.z) * (lasPoint.z - point3dCCTV.z);
					for (int jj = 0; jj < point3s.length; jj++) {
						LASPoint lasPointTemp = (LASPoint)point3s[jj].getSource();
						double distance2Temp = (lasPointTemp.x - point3dCCTV.x) * (lasPointTemp.x - point3dCCTV.x)
							+ (lasPointTemp.y - point3dCCTV.y) * (lasPointTemp.y - point3dCCTV.y)
							+ (lasPointTemp.z - point3dCCTV.z) * (lasPointTemp.z - point3dCCTV.z);
						if (distance2Temp < lasPointDistance2) {
							updateEnable = false;
							break;
						}
					}
				}

				// Accepted points go into the index so they can hide later, farther points, and
				// into the visible list that every output uses.
				if (updateEnable) {
					lasPoint = lasPoint1[ii];
					pointChecker.addPoint(lasPoint.x, lasPoint.y, lasPoint.z, lasPoint, true);
					arrayList.add(lasPoint);
				}
			}

			if (measureCanceled) {
				break;
			}
		}

		appMediator.updateMemoryStatus();

		int arrayListSize = arrayList.size();
		Chk.wrt("LASToVisibleRange2Action::process05 arrayList size = " + Fmt.insertComma(arrayListSize));

		// LAS数が0のとき、LASの出力をしない
		if (arrayListSize == 0) {
			return;
		}

		LASPoint[] lasPoint0_cc = LASPointUtil.systemArraycopy(arrayList);

		// LASを一括して保存するフォルダ(全ての可視点)
		if (saveLasVisibleAllFolder != null) {
			// File names come from the camera name in CSV field 1, so two rows with the same name
			// write to the same path in each folder.
			File file = new File(saveLasVisibleAllFolder, name + ".las");
			processSaveLas(lasHeader, lasPoint0_cc, file);
		}

		// LASを一括して保存するフォルダ(水平な点群だけ)
		if (saveLasVisibleHorFolder != null) {
			// Keeps visible points whose z lies within half of BETWEEN_MIN_AND_MAX_ELEVATION of
			// the camera height; a null result writes nothing.
			LASPoint[] lasPoint0_change = LASPointUtil.getBetweenMinAndMaxElevation(lasPoint0_cc,
				point3dCCTV.getZ() - BETWEEN_MIN_AND_MAX_ELEVATION / 2.0, point3dCCTV.getZ() + BETWEEN_MIN_AND_MAX_ELEVATION / 2.0);
			if (lasPoint0_change != null) {
				File file = new File(saveLasVisibleHorFolder, name + ".las");
				processSaveLas(lasHeader, lasPoint0_change, file);
			}
		}

		// dataSetRowへポイントを追加します
		for (int ii = 0; ii < lasPoint0_cc.length; ii++) {
			// This grid filling must come before the horizon SHP and the PNG, which read only the
			// grid; the square SHP uses the visible point list directly.
			LASPoint lasPoint = lasPoint0_cc[ii];
			process06(dataSetRow, lasPoint);			
		}

		// 画像関係の処理
		boolean isRgbFrom0To255 = (rgb_max_private <= 0xFF); // 実際の点の中からRGBの最大値を求める
		// rgb_max_private was set during reading; if no component above 255 was seen, getRGB is
		// told the colours are 0 to 255 values.
		Chk.wrt("LASToVisibleRange2Action::process05 isRgbFrom0To255 = " + isRgbFrom0To255);

		// ほぼ水平なポリゴンの可視範囲、SHPのポリゴンを一括して保存するフォルダ
		if (saveShpPolygonNearlyHorizontalFolder != null) {
			File file = new File(saveShpPolygonNearlyHorizontalFolder, name + ".shp");
			processSaveShpPolygonNearlyHorizontal(dataSetRow, isRgbFrom0To255, file, checkInfoPolygon);
		}

		// 正方形のポリゴンの可視範囲、SHPのポリゴンを一括して保存するフォルダ
		if (saveShpPolygonSquareFolder != null) {
			File file = new File(saveShpPolygonSquareFolder, name + ".shp");
			processSaveShpPolygonSquare(lasPoint0_cc, file, checkInfoPolygon);
		}

		// PNGを一括して保存するフォルダ
		if (savePngFolder != null) {
			File file = new File(savePngFolder, name + ".png");
			processSavePng(dataSetRow, isRgbFrom0To255, file);
		}
	}

	/**
		dataSetRowへポイントを追加します
		@param dataSetRow 対象点
		@param lasPoint チェックするポイント
	*/
	private void process06(DataSetRow dataSetRow, LASPoint lasPoint) {
		double searchRangeNear = lasToVisibleRange2Dialog.getSearchRangeNear();
		double searchRangeFar  = lasToVisibleRange2Dialog.getSearchRangeFar();

		Point3d point3dCCTV = dataSetRow.getPoint3dCCTV();
		double p_x = lasPoint.x;
		double p_y = lasPoint.y;
		double p_z = lasPoint.z;
		double dx = p_x - point3dCCTV.x;
		double dy = p_y - point3dCCTV.y;
		double dz = p_z - point3dCCTV.z;
		// Only horizontal distance is kept in distance2, so each grid cell ends up with its
		// horizontally nearest point. The azimuth is atan2(dy, dx) in degrees, 0 toward +x and
		// counter-clockwise, and the elevation is the angle of dz over the horizontal distance;
		// for dx = 3, dy = 4, dz = 5 the horizontal distance is 5 and the elevation is 45 degrees.
		double distance2 = dx * dx + dy * dy;

		// 方向角
		double right = Math.toDegrees(Math.atan2(dy, dx)); // 左右

		// 高度角
		double vlow = Math.toDegrees(Math.atan2(dz, Math.sqrt(distance2))); // 上下

		// The lookup builds the grid on first use; update keeps this point only if it is
		// horizontally nearer than the cell's current one.
		DataSetPixel dataSetPixel = dataSetRow.getDataSetPixel(right, vlow);
		dataSetPixel.update(lasPoint, distance2);
	}

	/**
	 * Reads the LAS input, either one file or every LAS file in a folder depending on the dialog,
	 * and returns the header used for writing; null means the row is skipped.
	 */
	private LASHeader processOpenLas0(CheckInfo checkInfo, CheckInfo checkInfoPolygon, Rect3d rect3d) {
		String lasFolderName = lasToVisibleRange2Dialog.getOpenLas();
		if (lasFolderName == null || lasFolderName.length() == 0) {
			landReport.report(4, "入力のLASが指定されていません");
			return null;
		}

		LASHeader lasHeader = null;
		if (!lasToVisibleRange2Dialog.isFileOrFolderFile()) {
			File folderFile = new File(lasFolderName);
			// 入力フォルダ内のLASを全て処理します
			File[] lasFiles = LASFileFilter.listLasFiles(folderFile, landReport);
			// A null file list ends the read without a header.
			if (lasFiles == null) {
				return null;
			}

			landReport.report(3, "入力フォルダ = " + folderFile.getAbsolutePath());
			for (int ii = 0; ii < lasFiles.length; ii++) {
				measureString0 = (ii + 1) + " / " + lasFiles.length + " " + lasFiles[ii].getName();

				// 1LASファイル読み込み
				if (lasHeader == null) {
					// The header comes from the first file whose header can be read and is retried
					// on later files while still null; the points of all files go into the same
					// list.
					lasHeader = LASReaderUtil.readLasHeader(lasFiles[ii], landReport);
				}
				processOpenLas1(lasFiles[ii], checkInfo, checkInfoPolygon, rect3d);

				// On cancel the header read so far is returned, and process04 then checks
				// measureCanceled and stops.
				if (measureCanceled) {
					return lasHeader;
				}
			}
		} else {
			// 1つのLASファイルを処理します
			File lasFile = new File(lasFolderName);
			if (!lasFile.exists()) {
				landReport.report(4, lasFolderName + " ファイルがありません");
				return null; // エラーがあっても次へ進む
			}
			if (!lasFile.isFile()) {
				landReport.report(4, lasFolderName + " ファイルではありません");
				return null; // エラーがあっても次へ進む
			}

			// 1LASファイル読み込み
			lasHeader = LASReaderUtil.readLasHeader(lasFile, landReport);
			processOpenLas1(lasFile, checkInfo, checkInfoPolygon, rect3d);
		}

		return lasHeader;
	}

	/**
	 * Feeds one file's points through processLasPoint and reports how many passed the distance
	 * filter, measured as the growth of the shared list.
	 */
	private void processOpenLas1(File lasFile, CheckInfo checkInfo, CheckInfo checkInfoPolygon, Rect3d rect3d) {
		int oldSize = arrayListLasPoint.size();

		LASReader lasReader = new LASReader();
		lasReader.setLasPointProcessable(this);
		LandFrame landFrame = appMediator.getLandFrame();
		boolean readable = lasReader.readLasFile(lasFile, null, landReport, false, landFrame);
		// A failed read is logged and no count is reported for that file.
		if (!readable) {
			ErrorLog.println("LASToVisibleRange2Action::process04 fail readLasFile");
			return;
		}

		int newSize = arrayListLasPoint.size();

		int addedSize = newSize - oldSize;
		landReport.report(3, "参照するポイント数 = " + Fmt.insertComma(addedSize));
	}

	/**
		LASの点を読み込むたびに呼び出されます
		@param lasPoint 読み込まれるLASの点
	*/
	@Override
	public void processLasPoint(LASPoint lasPoint) {
		// LASReader calls this for each point it reads, because processOpenLas1 registers this
		// object with setLasPointProcessable.
		processLasPoint1(lasPoint);
	}

	// 実際の点の中からRGBの最大値を求める
	private int rgb_max_private = 0;
	/**
	 * Tracks the largest R, G or B component over every point read, whether or not the distance
	 * filter keeps it; a colour of (200, 300, 80) lifts the maximum to at least 300, which later
	 * marks colours as wider than 0 to 255.
	 */
	private void processLasPoint1(LASPoint lasPoint) {
		// 実際の点の中からRGBの最大値を求める
		int r = lasPoint.getR();
		int g = lasPoint.getG();
		int b = lasPoint.getB();
		if (r > rgb_max_private) {
			rgb_max_private = r;
		}
		if (g > rgb_max_private) {
			rgb_max_private = g;
		}
		if (b > rgb_max_private) {
			rgb_max_private = b;
		}

		processLasPoint2(lasPoint, dataSetRow_private);
	}

	// 参照する点を絞る
	private ArrayList arrayListLasPoint = null;
	/**
	 * Keeps a point only if its horizontal distance from the camera lies between the near and far
	 * ranges, both bounds inclusive; height is ignored. With near 5 and far 50, a point at dx 3,
	 * dy 4 has distance2 25, which is not below 25, so it is kept, while a point 60 away is
	 * dropped.
	 */
	private void processLasPoint2(LASPoint lasPoint, DataSetRow dataSetRow) {
		// 点の絞込み (計算時間を短縮する目的)

		double searchRangeNear = lasToVisibleRange2Dialog.getSearchRangeNear();
		double searchRangeFar  = lasToVisibleRange2Dialog.getSearchRangeFar();
		// Squaring the ranges lets the test compare squared distances without a square root; the
		// dialog is queried again for every point.
		double searchRangeNear2 = searchRangeNear * searchRangeNear;
		double searchRangeFar2  = searchRangeFar  * searchRangeFar;

		Point3d point3dCCTV = dataSetRow.getPoint3dCCTV();
		double p_x = lasPoint.x;
		double p_y = lasPoint.y;
		double p_z = lasPoint.z;
		double dx = p_x - point3dCCTV.x;
		double dy = p_y - point3dCCTV.y;
		double distance2 = dx * dx + dy * dy;				// 水平距離で判定する

		if (distance2 < searchRangeNear2) {
			return;
		}

		if (distance2 > searchRangeFar2) {
			return;
		}

		arrayListLasPoint.add(lasPoint);
	}

	/**
		CSVファイルを読み込みます
		@param showReport レポートを出力します
		@return ポイントの配列を返します
	*/
	private DataSetRow[] processOpenCsv(boolean showReport) {
		// Builds one DataSetRow per usable CSV line; a blank path returns null without any report.
		String openCSV = lasToVisibleRange2Dialog.getOpenCsv();
		if (openCSV == null || openCSV.length() == 0) {
			return null;
		}

		// ファイルの存在を確認する
		File openFile = new File(openCSV);
		if (!openFile.exists()) {
			landReport.report(4, openFile.getAbsolutePath() + "がありません");
			return null;
		}

		// CSVファイルを読み込みます
		CSVData csvData = CSVData.readCsvFile(openFile, landReport);
		if (csvData == null) {
			return null;
		}
		int rowCount = csvData.getRowCount();
		ArrayList<DataSetRow> arrayList = new ArrayList<DataSetRow>(rowCount);

		// Row 0 is skipped as a header. A row is used only if it has at least five fields and a
		// non-empty field 0; field 1 is the camera name and fields 2 to 4 are x, y and z.
		for (int ii = 1; ii < rowCount; ii++) { // ヘッダーを読み飛ばす
			String[] fields = csvData.getString(ii);
			if (fields == null || fields.length < 5) {
				continue;
			}
			if (fields[0] == null || fields[0].length() == 0) {
				continue;
			}

			String name = fields[1];
			double x_cc   = StringUtil.parseDouble(fields[2]);
			double y_cc   = StringUtil.parseDouble(fields[3]);
			double z_cc   = StringUtil.parseDouble(fields[4]);

			Point3d point3dCCTV = new Point3d(x_cc, y_cc, z_cc);

			DataSetRow dataSetRow =  new DataSetRow(name, point3dCCTV);
			arrayList.add(dataSetRow);
		}

		if (arrayList.isEmpty()) {
			landReport.report(4, openFile.getAbsolutePath() + "には有効なレコードがありません");
			return null;
		}

		// Copies the list into a typed DataSetRow array.
		Object[] objects = arrayList.toArray();
		DataSetRow[] dataSetRow = new DataSetRow[objects.length];
		System.arraycopy(objects, 0, dataSetRow, 0, objects.length);

		Chk.wrt("LASToVisibleRange2Action::processOpenCsv dataSetRow.length = " + dataSetRow.length);

		if (showReport) {
			landReport.reportOpen(openFile, "データ行の数=" + dataSetRow.length);
		}
		appMediator.showReportLastRow();

		return dataSetRow;
	}

	/**
		LAS形式の点を保存します
		@param lasHeader LASのヘッダー
		@param lasPoint0 LASのポイントのリスト
		@param lasFile 保存するファイル
	*/
	private void processSaveLas(LASHeader lasHeader, LASPoint[] lasPoint0, File lasFile) {
		// A null target is ignored.
		if (lasFile == null) {
			return;
		}

		// These values from the input header are passed to saveLasFile1, so the output is written
		// with the input's point format and variable length records.
		byte[] generationSoftware0 = lasHeader.getGenerationSoftware0();
		long fixedPointCount = 0;
		int[] countByReturnNumber = null;
		long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
		byte[] variableLengthRecord = lasHeader.getVariableLengthRecord();
		int pointDataFormatID1 = lasHeader.getPointDataFormatID1();

		LASWriter lasWriter = new LASWriter();
		int countWrote = lasWriter.saveLasFile1(lasHeader, lasPoint0, generationSoftware0,
			numberOfVariableLengthRecords, pointDataFormatID1, variableLengthRecord,
			lasFile, hasLicense, this);

		// The save is reported only when at least one point was written.
		if (countWrote > 0) {
			landReport.reportSave(lasFile, "点数=" + Fmt.insertComma(countWrote));
		}
		appMediator.showReportLastRow();
	}

	/**
	 * Draws the grid as an image: one column per azimuth cell and one row per elevation cell, with
	 * higher elevations at the top.
	 */
	private void processSavePng(DataSetRow dataSetRow, boolean isRgbFrom0To255, File saveAsImageFile) {
		boolean insertHorizontalLine = lasToVisibleRange2Dialog.isInserHorizontalLine();

		DataSetPixel[][] dataSetPixel = dataSetRow.dataSetPixel;
		// Width and height come from the grid built in process06; for 2 divisions per degree that
		// is 720 by 360, or 720 by 361 with the horizon line.
		int width = dataSetRow.dataSetPixel.length;
		int height = dataSetRow.dataSetPixel[0].length;
		if (insertHorizontalLine) {
			height++;
		}

		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		// 白で背景を塗りつぶす
		for (int yy = 0; yy < height; yy++) {
			for (int xx = 0; xx < width; xx++) {
				bufferedImage.setRGB(xx, yy, ARGB_BACKGROUND_WHITE);
			}
		}

		// 水平線を入れる
		int horizontalLineY = height / 2;
		if (insertHorizontalLine) {
			for (int xx = 0; xx < width; xx++) {
				bufferedImage.setRGB(xx, horizontalLineY, ARGB_HORIZONTAL_LINE);
			}
		}

		// ポイントのカラーを画像へ入れる
		for (int xx = 0; xx < dataSetPixel.length; xx++) {
			for (int yy = 0; yy < dataSetPixel[xx].length; yy++) {
				LASPoint lasPoint = dataSetPixel[xx][yy].getLasPoint();
				if (lasPoint != null) {
					// Flips the elevation index so higher elevations sit higher in the image. For
					// 2 divisions with the line, cell row 180 (level) maps to 180, equal to the
					// line, and moves to 179; cell row 179 maps to 181 and stays; cell row 359
					// maps to 1 and then to 0, so every cell keeps its own image row and the line
					// separates above from below the horizon.
					int y_change = height - yy - 1; // 画像の縦は逆さなのでここで反転する
					if (insertHorizontalLine && y_change <= horizontalLineY) {
						y_change--;
					}
					// Cells without a visible point stay white.
					bufferedImage.setRGB(xx, y_change, lasPoint.getRGB(isRgbFrom0To255));
				}
			}
		}

		// The license state is passed in before the image is saved.
		ImageTrial.drawStringTrial(bufferedImage, hasLicense);

		ImageUtil.saveImageFile(bufferedImage, saveAsImageFile, landReport);
	}

	/**
	 * Builds one closed outline from the nearest visible points around the horizon, one vertex per
	 * azimuth column, and writes it as a single-record shapefile.
	 */
	private void processSaveShpPolygonNearlyHorizontal(DataSetRow dataSetRow, boolean isRgbFrom0To255, File file, CheckInfo checkInfoPolygon) {
		String name = dataSetRow.getNameCCTV();
		DataSetPixel[][] dataSetPixel = dataSetRow.dataSetPixel;
		// The grid's second index is elevation, so this picks the rows just below and just above
		// the horizon. With 2 divisions, 360/2-1 = 179, and rows 179 and 180 are compared.
		int zeroX = dataSetPixel[0].length / 2;
		zeroX--; // 水平に近い2行(zeroXとzeroX + 1)のうち、距離の近い点を使う

		Polyline3d polyline3d = new Polyline3d(dataSetPixel.length);
		LASPoint lasPoint0 = null;
		// The loop variable walks the first index, which is azimuth, so vertices follow bearing
		// order from north round through east.
		for (int yy = 0; yy < dataSetPixel.length; yy++) {
			LASPoint lasPoint1 = dataSetPixel[yy][zeroX].getLasPoint();
			LASPoint lasPoint2 = dataSetPixel[yy][zeroX + 1].getLasPoint();
			LASPoint lasPoint = null;

			if (lasPoint1 != null && lasPoint2 != null) {
				double distance2_1 = dataSetPixel[yy][zeroX].getDistance2Nearest();
				double distance2_2 = dataSetPixel[yy][zeroX + 1].getDistance2Nearest();
				// When both horizon cells hold a point, the horizontally nearer one is used; a tie
				// goes to the lower cell, zeroX.
				if (distance2_1 <= distance2_2) {
					lasPoint = lasPoint1;
				} else {
					lasPoint = lasPoint2;
				}
			} else if (lasPoint1 != null) {
				lasPoint = lasPoint1;
			} else if (lasPoint2 != null) {
				lasPoint = lasPoint2;
			} else {
				continue; // どちらにも点がない列は飛ばす
			}

			polyline3d.add(lasPoint);
			if (lasPoint0 == null) {
				lasPoint0 = lasPoint;
			}
		}

		if (lasPoint0 == null) {
			landReport.report(4, "CCTVからの水平面状にポイントがありません 名称 = " + name);
			return;
		}
		// Fewer than three vertices cannot enclose an area, so nothing is written; otherwise the
		// first vertex is appended again to close the ring.
		if (polyline3d.size() < 3) {
			landReport.report(4, "CCTVからの水平面状にポイントが" + polyline3d.size() + "です、名称 = " + name);
			return;
		}
		polyline3d.add(lasPoint0);

		// 検査記録へ追加する
		Polyline3d polyline3dChange = (Polyline3d)polyline3d.clone();
		// The check record gets a clone and the next consecutiveConfirm number, so it does not
		// share the polyline written to the file.
		Point3d point3d = polyline3dChange.getFirstPoint();
		name = name + " 水平";
		checkInfoPolygon.addInfo(++consecutiveConfirm, name, polyline3dChange, point3d, polyline3dChange);

		String[] fieldName      = { FIELD_NAME_ID };
		char[]   fieldType      = { 'N' };
		int[]    fieldLength    = {  9  };
		int[]    fieldDecimalPlace = {  0  };
		int[]    fieldNumberCurrentElementArray = null;
		int[]    fieldNumberElementArray = null;

		SHPData shpData = new SHPData(15,
			file.getName(), file.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimalPlace,
			fieldNumberCurrentElementArray, fieldNumberElementArray, landReport);
		shpData.setEditable();
		// レコードを追加する
		SHPRecord shpRecord = shpData.createNewRecord();
		// The single record gets ID 1.
		shpRecord.setAttributeInt(FIELD_NAME_ID, 1);
		SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
		shpRecord.addElement(shpPolyline);
		shpData.addRecord(shpRecord);

		// SHP保存します
		boolean isTrial = !hasLicense;	// 体験版の印を付加する
		SHPWriteUtil.writeShpFile(shpData, file, landReport, "ポリゴン数=1", isTrial);
	}

	/**
	 * Counts visible points in square cells of SAVE_SHP_SQUARE_SIZE over their horizontal extent
	 * and writes one square per non-empty cell, carrying the count and the lowest z found in that
	 * cell.
	 */
	private void processSaveShpPolygonSquare(LASPoint[] lasPoint0, File file, CheckInfo checkInfoPolygon) {
		if (lasPoint0 == null || lasPoint0.length == 0) {
			return;
		}

		Chk.wrt("LASToVisibleRange2Action::processSaveShpPolygonSquare lasPoint0.length = " + Fmt.insertComma(lasPoint0.length));

		// 点群の範囲を求める
		Rect2d rect2d = new Rect2d();
		rect2d.expand(lasPoint0);

		// セルの大きさで丸める
		rect2d.expandRoundXy(SAVE_SHP_SQUARE_SIZE, SAVE_SHP_SQUARE_SIZE);

		// マスを作成する
		int ii_max = (int)((rect2d.maxX - rect2d.minX + 0.00001) / SAVE_SHP_SQUARE_SIZE); // 浮動小数点対策で0.00001を加える
		// The small addition stops rounding from losing a cell: an extent from 10.0 to 13.0 that
		// computes as 2.9999999 wide still gives 3 cells.
		int jj_max = (int)((rect2d.maxY - rect2d.minY + 0.00001) / SAVE_SHP_SQUARE_SIZE); // 浮動小数点対策で0.00001を加える
		int size = ii_max * jj_max;
		RectChecker rectChecker = new RectChecker((Rect2d)rect2d.clone(), size);
		for (int ii = 0; ii < ii_max; ii++) {
			double x_min = rect2d.minX + SAVE_SHP_SQUARE_SIZE * ii;
			double x_max = x_min + SAVE_SHP_SQUARE_SIZE;
			// These breaks stop a cell from reaching past the rounded extent if the cell
			// arithmetic overshoots it.
			if (x_max > rect2d.maxX) {
				break;
			}

			for (int jj = 0; jj < jj_max; jj++) {
				double y_min = rect2d.minY + SAVE_SHP_SQUARE_SIZE * jj;
				double y_max = y_min + SAVE_SHP_SQUARE_SIZE;
				if (y_max > rect2d.maxY) {
					break;
				}

				// Each cell carries its own DataSetCounter as the index source, and the lookup
				// below hands it back.
				rectChecker.addRect(x_min, y_min, x_max, y_max, new DataSetCounter(x_min, y_min, x_max, y_max));
			}
		}

		// 点を入れる
		{
			ArrayList<Rect2s> arrayList = new ArrayList<Rect2s>();
			for (int ii = 0; ii < lasPoint0.length; ii++) {
				int size2 = rectChecker.getRectByPoint(lasPoint0[ii].x, lasPoint0[ii].y, arrayList); 
				// All points lie inside the extent, so a point that matches no cell is treated as
				// an error and no file is written for this camera.
				if (size2 <= 0) {
					ErrorLog.println("LASToVisibleRange2Action::processSaveShpPolygonSquare size = " + size2 + " for ii = " + ii);
					return;
				}
				// A point is added to every cell the lookup returns.
				for (int kk = 0; kk < size2; kk++) {
					DataSetCounter dataSetCounter = (DataSetCounter)arrayList.get(kk).getSource();
					dataSetCounter.increment(lasPoint0[ii]); // 該当するなら、指定された長さの矩形の中へ点を投入します
				}
			}
		}

		// All cells are visited here, but cells with no points are skipped when records are
		// written.
		Object[] dataSetCounterArray = rectChecker.referAllSource();
		int dataSetCounterArraySize = dataSetCounterArray.length;

		// ファイルを作成する
		String[] fieldName      = { FIELD_NAME_COUNT };
		char[]   fieldType      = { 'N' };
		int[]    fieldLength    = {  9  };
		int[]    fieldDecimalPlace = {  0  };
		int[]    fieldNumberCurrentElementArray = null;
		int[]    fieldNumberElementArray = null;

		SHPData shpData = new SHPData(15,
			file.getName(), file.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimalPlace,
			fieldNumberCurrentElementArray, fieldNumberElementArray, landReport);
		shpData.setEditable();
		int polygonCount = 0;
		for (int ii = 0; ii < dataSetCounterArraySize; ii++) {
			DataSetCounter dataSetCounter = (DataSetCounter)dataSetCounterArray[ii];
			LASPoint[] lasPoint = dataSetCounter.getLasPoint();
			if (lasPoint == null || lasPoint.length == 0) {
				continue;
			}

			Rect3d rect3d = new Rect3d();
			rect3d.expand(lasPoint);

			// レコードを追加する
			SHPRecord shpRecord = shpData.createNewRecord();
			shpRecord.setAttributeInt(FIELD_NAME_COUNT, lasPoint.length);
			// The square is written at the minimum z of the points in its cell.
			Polyline3d polyline3d = dataSetCounter.getRect2d().createPolyline3d(rect3d.minZ);
			SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
			shpRecord.addElement(shpPolyline);
			shpData.addRecord(shpRecord);

			++polygonCount;
		}

		// SHP保存します
		boolean isTrial = !hasLicense;	// 体験版の印を付加する
		SHPWriteUtil.writeShpFile(shpData, file, landReport, "ポリゴン数=" + Fmt.insertComma(polygonCount), isTrial);
	}

	/**
	 * Per-cell nearest tracker: it starts at Double.MAX_VALUE so the first update with a finite
	 * distance stores its point, and later updates replace it only when strictly nearer, so on a
	 * tie the earlier point stays.
	 */
	private class DataSetPixel {
		private double distance2Nearest = Double.MAX_VALUE;
		private LASPoint lasPointNearest = null;

		void update(LASPoint lasPoint, double distance2) {
			if (distance2 < distance2Nearest) {
				distance2Nearest = distance2;
				lasPointNearest = lasPoint;
			}
		}

		double getDistance2Nearest() {
			return distance2Nearest;
		}

		LASPoint getLasPoint() {
			return lasPointNearest;
		}
	} // end of DataSetPixel

	/**
	 * One camera from the CSV with its grid; the grid is null until the first lookup and process03
	 * sets it back to null once the row's outputs are written.
	 */
	private class DataSetRow {
		final String nameCCTV;
		final Point3d point3dCcvt;
		DataSetPixel[][] dataSetPixel = null;

		DataSetRow(String nameCCTV, Point3d point3dCcvt) {
			this.nameCCTV = nameCCTV;
			this.point3dCcvt = point3dCcvt;
		}

		private void createDataSetPixel() {
			// PNG形式の行番号と列番号を求める
			int numberOfDegreeDivisions = lasToVisibleRange2Dialog.getNumberOfDegreeDivisions();
			// The grid always has 360×N columns and 180×N rows, each a separate DataSetPixel. For
			// example, N=2 gives 720×360 = 259,200 cells for the CSV row being processed.
			int num_xx = 360 * numberOfDegreeDivisions;
			int num_yy = 180 * numberOfDegreeDivisions;

			// DataSetPixelを作成する
			dataSetPixel = new DataSetPixel[num_xx][];
			for (int xx = 0; xx < dataSetPixel.length; xx++) {
				dataSetPixel[xx] = new DataSetPixel[num_yy];
				for (int yy = 0; yy < dataSetPixel[xx].length; yy++) {
					dataSetPixel[xx][yy] = new DataSetPixel();
				}
			}
		}

		String getNameCCTV() {
			return nameCCTV;
		}

		Point3d getPoint3dCCTV() {
			return point3dCcvt;
		}

		/**
		 * Maps an azimuth and an elevation to a grid cell, building the grid on the first call.
		 */
		DataSetPixel getDataSetPixel(double right, double vlow) {
			if (dataSetPixel == null) {
				createDataSetPixel();
			}
			// PNG形式(1ドットめが左上)なので、北を0度、東を+90度とする
			double degree =  90 - right; // （左閉区間2πラジアン）
			// 90 - right turns the counter-clockwise angle from +x into a clockwise bearing from
			// north: due north (right 90) gives 0, due east (right 0) gives 90, and due west
			// (right 180) gives -90, which is wrapped to 270.
			if (degree > 360) {
				degree -= 360;
			}
			if (degree < 0) {
				degree += 360;
			}

			int numberOfDegreeDivisions = lasToVisibleRange2Dialog.getNumberOfDegreeDivisions();

			// The column is the bearing times the divisions per degree, truncated; with 2
			// divisions, east at 90 degrees lands in column 180.
			int xx = (int)(degree * numberOfDegreeDivisions);
			if (xx > dataSetPixel.length) {
				xx = xx - dataSetPixel.length; // 360度から0度へ戻す
			}
			if (xx < 0) {
				xx = xx + dataSetPixel.length; // 0度から360度へ戻す
			}

			if (vlow > 90) {
				vlow = 90;
			}
			if (vlow < -90) {
				vlow = -90;
			}

			// Elevation is clamped to -90 to 90 and shifted so that -90 is row 0; with 2
			// divisions, level (0) lands in row 180, and straight up gives 360, clamped to the
			// last row, 359.
			int yy = (int)((vlow + 90) * numberOfDegreeDivisions);
			if (yy >= dataSetPixel[xx].length) {
				yy = dataSetPixel[xx].length - 1;
			}
			if (yy < 0) {
				yy = 0;
			}

			return dataSetPixel[xx][yy];
		}

		/**
		 * Collects the stored point of every occupied cell; returns null when the grid was never
		 * built or no cell holds a point.
		 */
		LASPoint[] getLasPoint() {
			if (dataSetPixel == null) {
				return null;
			}
			ArrayList<LASPoint> arrayList = new ArrayList<LASPoint>(dataSetPixel.length * dataSetPixel[0].length);
			for (int xx = 0; xx < dataSetPixel.length; xx++) {
				for (int yy = 0; yy < dataSetPixel[xx].length; yy++) {
					LASPoint lasPoint = dataSetPixel[xx][yy].getLasPoint();
					if (lasPoint != null) {
						arrayList.add(lasPoint);
					}
				}
			}

			if (arrayList.isEmpty()) {
				Chk.wrt("LASToVisibleRange2Action::DataSetRow::getLasPoint return null");
				return null;
			}

			// リストを配列へ変換する
			return LASPointUtil.systemArraycopy(arrayList);
		}
	} // end of DataSetRow

	/**
	 * A square cell and the visible points that fall in it; the list is created with the first
	 * point, so an empty cell returns null from getLasPoint.
	 */
	private class DataSetCounter {
		private Rect2d rect2d;
		private ArrayList arrayListLasPoint = null;
		DataSetCounter(double x_min, double y_min, double x_max, double y_max) {
			rect2d = new Rect2d(x_min, y_min, x_max, y_max);
		}
		void increment(LASPoint lasPoint) {
			if (arrayListLasPoint == null) {
				arrayListLasPoint = new ArrayList();
			}
			arrayListLasPoint.add(lasPoint);
		}
		Rect2d getRect2d() {
			return rect2d;
		}
		LASPoint[] getLasPoint() {
			if (arrayListLasPoint == null) {
				return null;
			}
			return LASPointUtil.systemArraycopy(arrayListLasPoint);
		}
	} // end of DataSetCounter

	/**
	 * Writes a DXF with one layer per camera, holding the camera point and the near and far search
	 * circles; the file is written only if entities were added.
	 */
	private void processSaveDxf(DataSetRow[] dataSetRow) {
		String saveDxf = lasToVisibleRange2Dialog.getSaveDxf();
		if (saveDxf == null || saveDxf.length() == 0) {
			return;
		}

		// The .dxf extension is appended when missing.
		if (!StringUtil.isSameExtension(saveDxf, "dxf")) {
			saveDxf = saveDxf + ".dxf";
		}
		File file = new File(saveDxf);
		DXFData dxfData = new DXFData(null, file.getName(), file.getAbsolutePath());

		double searchRangeNear = lasToVisibleRange2Dialog.getSearchRangeNear();
		double searchRangeFar  = lasToVisibleRange2Dialog.getSearchRangeFar();
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			Point3d point3dCcvt = dataSetRow[ii].point3dCcvt;
			String nameCCTV = dataSetRow[ii].nameCCTV;
			dxfData.addLayer(nameCCTV, 7, (short)0);
			dxfData.addPoint(point3dCcvt.x, point3dCcvt.y, point3dCcvt.z, nameCCTV);
			int color = 256; // BYLAYER
			DXFColorTable intersectionColorTable = null;
			dxfData.addCircle(point3dCcvt.x, point3dCcvt.y, point3dCcvt.z, searchRangeNear, nameCCTV, color, intersectionColorTable);
			dxfData.addCircle(point3dCcvt.x, point3dCcvt.y, point3dCcvt.z, searchRangeFar , nameCCTV, color, intersectionColorTable);
		}

		if (dxfData.hasEntity()) {
			dxfData.updateDataRect();

			ArrayList[][] layerArrayListArrayListed = null;
			boolean isTrial = !hasLicense;	// 体験版の印を付加する
			LandReport landReport = appMediator.getLandReport();
			if (dxfData.writeToFile(file.getAbsolutePath(), layerArrayListArrayListed, isTrial, landReport)) {
				landReport.reportSave(file, "レイヤの数=" + dataSetRow.length);
			}
		}
	}

	/**
	 * Adds three check records per camera under one shared sequence number: the CSV position and
	 * the near and far search circles, drawn at the camera height.
	 */
	private void processCheckInfo(DataSetRow[] dataSetRow, CheckInfo checkInfo) {
		double searchRangeNear = lasToVisibleRange2Dialog.getSearchRangeNear();
		double searchRangeFar  = lasToVisibleRange2Dialog.getSearchRangeFar();

		// Numbering restarts at 1 on each call.
		consecutiveChecked = 0;
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			++consecutiveChecked;
			Point3d pointFrom = new Point3d(dataSetRow[ii].point3dCcvt.x, dataSetRow[ii].point3dCcvt.y, dataSetRow[ii].point3dCcvt.z);
			String name = "名称=" + dataSetRow[ii].nameCCTV;
			checkInfo.addInfo(consecutiveChecked, name + " CSVで指定された座標", pointFrom, pointFrom);

			Point3d point3dTo = null;
			Polyline3d polyline3d = null;

			polyline3d = (new Circle2d(dataSetRow[ii].point3dCcvt.x, dataSetRow[ii].point3dCcvt.y, searchRangeNear)).createPolyline3d(dataSetRow[ii].point3dCcvt.z);
			point3dTo = pointFrom;
			checkInfo.addInfo(consecutiveChecked, name + " CSVで指定された座標からの検索範囲の円（内側）", pointFrom, point3dTo, polyline3d);

			polyline3d = (new Circle2d(dataSetRow[ii].point3dCcvt.x, dataSetRow[ii].point3dCcvt.y, searchRangeFar)).createPolyline3d(dataSetRow[ii].point3dCcvt.z);
			point3dTo = pointFrom;
			checkInfo.addInfo(consecutiveChecked, name + " CSVで指定された座標からの検索範囲の円（外側）", pointFrom, point3dTo, polyline3d);
		}
	}
}
