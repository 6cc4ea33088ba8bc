/*
 * Compares two LAS point clouds, an original survey and a re-measured inspection survey, on a
 * square grid clipped to a polygon read from a range file, and saves per-cell pass/fail results as
 * polygon shapefiles and CSV files. A run starts with processDialog or processDialogForBatch,
 * which prepare the dialog, and then process00, which chains process01 to process05: the polygon
 * becomes a TriPointTile, createHashMap registers one DataSet per accepted cell under a row_column
 * key, and each LAS file is streamed through processLasPoint, which adds points to the cell named
 * by their key. The fields triPointTile, dataSetMap, lasRect and isOriginal carry this per-run
 * state between process05 and the reader callback, so processLasPoint only works while process05
 * runs. After both groups are read, cells are sorted by key, judgeable cells receive sequential
 * IDs, and every save method reads that same sorted array together with the dialog's thresholds.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 *  オリジナルデータと点検測量成果のLAS点群を、指定範囲内の格子ごとに集計し、
 *  平均標高の差で合否判定した結果をSHPとCSVに保存する
 */
public class LASToDensityShp2Action extends WelraTroAction implements LASPointProcessable {

	private static final long serialVersionUID = 1L;
	
	public static final String MENU_NAME_2 = "様式13 点検測量結果精度管理表(UAVレーザ再計測)";

	/**
	 * Created on first use by processDialog or processDialogForBatch and reused afterwards; every
	 * later step reads its settings from it, so process00 cannot run before one of those two has
	 * created it.
	 */
	private LASToDensityShp2Dialog lasToDensityShp2Dialog;

	/**
	 * Marks a cell with no assigned ID; real IDs start at 1 in process05, so -1 never collides
	 * with one, and the save methods test against it to leave the ID field empty or to skip the
	 * cell.
	 */
	private static final int UNDEFINED_ID = -1;

	private static final String FIELD_NAME_ID = "ID"; //IDを入れる

	//SHPデータベースのフィールド名 10文字まで
	private static final String FIELD_NAME_COUNT_ORIG = "COUNT_ORIG"; //オリジナルデータの点数
	private static final String FIELD_NAME_COUNT_INSP = "COUNT_INSP"; //点群測量成果の点数


	private static final String FIELD_NAME_ELEV_ORIG = "ELEV_ORIG"; //オリジナルデータの平均標高
	private static final String FIELD_NAME_ELEV_INSP = "ELEV_INSP"; //点群測量成果の平均標高
	private static final String FIELD_NAME_ELEV_DIFF = "ELEV_DIFF"; //標高差

	private static final String FIELD_NAME_JUDGMENT = "JUDGMENT"; //判定 合格 = 1 不合格 = 0 判定できない場合 = 未設定
	
	
	private static final String FIELD_NAME_STAND_ORIG = "STAND_ORIG"; //オリジナルデータの標高データのばらつき
	private static final String FIELD_NAME_STAND_INSP = "STAND_INSP"; //点群測量成果の標高データのばらつき
	
	private static final String FIELD_NAME_COLOR = "COLOR"; //表示色 green, red, gray
	
	//較差のCSVに出力するときの小数点以下の桁数
	private static final int DECIMAL_PLACE_3 = 3;
	
	
	/**
	 * Returned by DataSet.getStandardDeviation for fewer than two elevations; callers compare with
	 * != against this exact value to leave the field blank, so it has to stay a value no real
	 * deviation can take.
	 */
	private static final double STANDARD_DEVIATION_UNDEFINED = Double.MAX_VALUE; // === 1.7976931348623157E308


	/**
	 * Triangulated range polygon; set by process02 only for the duration of process03 and read by
	 * processLasPoint for every point.
	 */
	private TriPointTile triPointTile;
	/**
	 * Maps a createKey string to the DataSet of that cell; only cells registered by createHashMap
	 * exist, and processLasPoint never adds keys, so points in unregistered cells are dropped.
	 */
	private HashMap dataSetMap;

	/**
	 * Extent of all points of the file being read, inside the polygon or not; replaced with a
	 * fresh Rect3d before each file so each file's box is reported on its own.
	 */
	private Rect3d lasRect;

	/**
	 * Tells processLasPoint which side of a DataSet receives the point: true while original files
	 * are read, false while inspection files are read.
	 */
	private boolean isOriginal;

	public LASToDensityShp2Action(final String menuName, final boolean setProperty, final AppMediator appMediator) {
		super(menuName, setProperty, appMediator);
	}
	
	/**
	 * This method only ever sets hasLicense to true and never back to false.
	 */
	private void processCheckLicense(){
		if (AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}
		
	//コマンドダイアログを開く
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a licence the user must confirm continuing, and declining cancels the command;
		// when confirmed, the missing licence is passed on later as the unregistered flag to
		// SHPWriteUtil.
		if (!hasLicense && !appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
			return false;
		}
		final String dialogName = Util.getClassName();

		//ダイアログの配置のためにフレームを取得する
		LandFrame frame = appMediator.getLandFrame();

		// The dialog is built, packed and centred once; later calls only re-run initialize on the
		// same window object.
		if (this.lasToDensityShp2Dialog == null) {
			this.lasToDensityShp2Dialog = new LASToDensityShp2Dialog(this.menuName, dialogName, null, this.appMediator);
			this.lasToDensityShp2Dialog.initialize();
			this.lasToDensityShp2Dialog.pack();
			this.lasToDensityShp2Dialog.setLocationToCenter(frame);
		} else {
			this.lasToDensityShp2Dialog.initialize();
		}

		this.lasToDensityShp2Dialog.setVisible(true);

		// The result decides whether the caller goes on to process00; a cancelled dialog gives
		// false.
		if (!this.lasToDensityShp2Dialog.isOK()) {
			return false;
		} else {
			return true;
		}
	}

	//バッチ処理用 ダイアログは表示しない
	public void processDialogForBatch(final File file, final Reportable report) {
		// Batch mode skips the licence confirmation and never shows the dialog; on reuse updateIni
		// receives the file before initialize, matching the first-use path where the file goes to
		// the constructor before initialize.
		processCheckLicense();
		final String dialogName = Util.getClassName();

		LandFrame frame = appMediator.getLandFrame();

		if (this.lasToDensityShp2Dialog == null) {
			this.lasToDensityShp2Dialog = new LASToDensityShp2Dialog(this.menuName, dialogName, file, this.appMediator);
			this.lasToDensityShp2Dialog.initialize();
			this.lasToDensityShp2Dialog.pack();
			this.lasToDensityShp2Dialog.setLocationToCenter(frame);
		} else {
			this.lasToDensityShp2Dialog.updateIni(true, file);
			this.lasToDensityShp2Dialog.initialize();
		}
	}


	//計測処理
	@Override
	public boolean process00(final CheckInfo checkInfo, final CheckInfo resultInfo, final Rect3d currentRect) {
		// The outcome of the run is not passed back; this always returns true, and problems reach
		// the user only through the report or warning dialogs.
		process01(checkInfo, resultInfo, currentRect);
		return true;
	}

	private void process01(final CheckInfo checkInfo, final CheckInfo resultInfo, final Rect3d currentRect) {
		// Without a licence the run still continues; the licence only changes how shapefiles are
		// written in processSaveShp0.
		if (!this.hasLicense) {
			this.landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}
		// The finally block clears the per-run fields even when an exception escapes, so a later
		// run cannot see a previous grid, map or extent.
		try {
			process02(checkInfo, resultInfo, currentRect);
		} finally {
			this.triPointTile = null;
			this.dataSetMap = null;
			this.lasRect = null;
		}
	}

	private void process02(final CheckInfo checkInfo, final CheckInfo resultInfo, final Rect3d currentRect) {

		// The pitch is both the side of each square cell and the unit of the key indices built by
		// createKey.
		final double samplingPitch = this.lasToDensityShp2Dialog.getSamplingPitch();
		this.landReport.report(3,
			"格子の間隔（保存する正方形ポリゴンの辺長） = " + samplingPitch);

		// Both options are only reported here; createHashMap reads the square option again itself.
		final boolean intersectionSquare = this.lasToDensityShp2Dialog.isIntersectionSquare();
		final boolean intersectionCenter = this.lasToDensityShp2Dialog.isIntersectionCenter();
		this.landReport.report(3,
			"格子の正方形がポリゴン内にある = " + intersectionSquare);
		this.landReport.report(3,
			"格子の中心がポリゴン内にある = " + intersectionCenter);
		
		// Read here for the report only; process05 and each save method read the thresholds again
		// from the dialog.
		final int thresholdCount= this.lasToDensityShp2Dialog.getThresholdCount();
		final double thresholdDifference = this.lasToDensityShp2Dialog.getThresholdDifference();
		this.landReport.report(3,
				"合否判定の点数（この値以上の場合、合否判定を行う） = " + thresholdCount);
		this.landReport.report(3,
				"合否判定の差分（標高差が、この値以下の場合、合格）（メートル） = " + thresholdDifference);
			
		
		final String polygonPath = this.lasToDensityShp2Dialog.getOpenFile();
		// A missing range file ends the run before any LAS file is opened, and nothing is saved.
		if (polygonPath == null || polygonPath.length() == 0) {
			this.landReport.report(4, "範囲指定のファイルが指定されていません");
			return;
		}

		//範囲指定のファイルから範囲のタイルを作る
		final TriPointTile triPointTile = DifferentExtensions.createTriPointTile(2, polygonPath,
				this.lasToDensityShp2Dialog.getCoordSystemNumber(), checkInfo, this.appMediator);
		// When the range tile cannot be built the run ends here with nothing read or saved.
		if (triPointTile == null) {
			return;
		}

		//格子のキーからデータセットを引くハッシュマップを作る
		final HashMap dataSetMap = createHashMap(triPointTile);

		// The fields are set only after the map exists, because processLasPoint dereferences both
		// for every point read from process03 onwards.
		this.triPointTile = triPointTile;
		this.dataSetMap = dataSetMap;

		try {
			process03(checkInfo, resultInfo, currentRect);
		} finally {
			this.triPointTile = null;
			this.dataSetMap = null;
		}
	}

	private void process03(final CheckInfo checkInfo, final CheckInfo resultInfo, final Rect3d currentRect) {
		// The single-file branch checks for an empty path, a missing file and a non-file in that
		// order, each ending the run with a warning dialog; the folder branch relies on
		// LASFileFilter.listLasFiles, and a null result ends the run.
		if (this.lasToDensityShp2Dialog.isFileOrFolderFile0()) {
			final String path = this.lasToDensityShp2Dialog.getOpenLas0();
			if (path == null || path.length() == 0) {
				this.appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			final File file = new File(path);
			if (!file.exists()) {
				this.appMediator.showWarningDialog("ファイル[" + path + "]がありません");
				return;
			}
			if (!file.isFile()) {
				this.appMediator.showWarningDialog("ファイル[" + path + "]はファイルではありません");
				return;
			}
			this.landReport.report(3, "入力LASファイル オリジナルデータ" + file.getAbsolutePath());
			process04(new File[] { file }, checkInfo, resultInfo, currentRect);
		} else {
			//入力元となるフォルダ オリジナルデータ
			final String path = this.lasToDensityShp2Dialog.getOpenLas0();
			final File folder = new File(path);
			final File[] originalFiles = LASFileFilter.listLasFiles(folder, this.landReport);
			if (originalFiles == null) {
				return;
			}
			this.landReport.report(3, "入力フォルダ オリジナル = " + folder.getAbsolutePath());
			process04(originalFiles, checkInfo, resultInfo, currentRect);
		}
	}

	private void process04(final File[] originalFiles, final CheckInfo checkInfo, final CheckInfo resultInfo, final Rect3d currentRect) {
		// The same checks as in process03, applied to the inspection input; both inputs must pass
		// before any file is read.
		if (lasToDensityShp2Dialog.isFileOrFolderFile1()) {
			final String path = lasToDensityShp2Dialog.getOpenLas1();
			if (path == null || path.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			final File file = new File(path);
			if (!file.exists()) {
				appMediator.showWarningDialog("ファイル[" + path + "]がありません");
				return;
			}
			if (!file.isFile()) {
				appMediator.showWarningDialog("ファイル[" + path + "]はファイルではありません");
				return;
			}
			landReport.report(3, "入力LASファイル " + file.getAbsolutePath());
			process05(originalFiles, new File[] { file }, checkInfo, resultInfo, currentRect);
		} else {
			//入力元となるフォルダ 点検測量成果
			final String path = lasToDensityShp2Dialog.getOpenLas1();
			final File folder = new File(path);
			final File[] testFolder = LASFileFilter.listLasFiles(folder, landReport);
			if (testFolder == null) {
				return;
			}
			landReport.report(3, "入力フォルダ 点検測量成果 = " + folder.getAbsolutePath());
			process05(originalFiles, testFolder, checkInfo, resultInfo, currentRect);
		}
	}

	private void process05(final File[] originalFiles, final File[] testFiles, final CheckInfo checkInfo, final CheckInfo resultInfo, final Rect3d currentRect) {

		//オリジナルデータ
		this.isOriginal = true;
		// Original files are read first; each successful read adds one extent box to resultInfo,
		// numbered from 1 within this group, while failed reads are reported and the loop moves on
		// to the next file.
		for (int ii = 0; ii < originalFiles.length; ii++) {
			this.lasRect = new Rect3d();

			this.measureString0 = (ii + 1) + " / " + originalFiles.length + " " + originalFiles[ii].getName();
			final LASReader lasReader = new LASReader();
			lasReader.setLasPointProcessable(this);
			LandFrame frame = this.appMediator.getLandFrame();
			// The reader hands every point to processLasPoint through the processable registered
			// just above; a false result only reports a read error.
			final boolean rc = lasReader.readLasFile(originalFiles[ii], null, this.landReport, false, frame);
			if (!rc) {
				this.landReport.report(4, originalFiles[ii].getAbsolutePath() + " リードエラー");
			} else {
				// Cancellation is checked after each successful read and between the groups, and
				// ends the run without saving anything.
				if (this.measureCanceled) {
					return;
				}
				// A file whose extent stayed invalid adds no range entry.
				if (this.lasRect.isValid()) {
					final Polyline3d polyline3d = this.lasRect.createPolyline3dBox1();
					final Point3d point3d = this.lasRect.createPoint3d();
					resultInfo.addInfo(ii + 1, "範囲 オリジナルデータ " + originalFiles[ii].getName(), polyline3d, point3d, polyline3d);
				}
				this.appMediator.showReportLastRow();
			}
		}
		
		if (this.measureCanceled) {
			return;
		}

		//点検測量成果
		this.isOriginal = false;
		// From here points go to the inspection side; the same cells are reused, so each cell
		// collects points from both groups.
		for (int ii = 0; ii < testFiles.length; ii++) {
			this.lasRect = new Rect3d();

			this.measureString0 = (ii + 1) + " / " + testFiles.length + " " + testFiles[ii].getName();
			final LASReader lasReader = new LASReader();
			lasReader.setLasPointProcessable(this);
			LandFrame frame = this.appMediator.getLandFrame();
			final boolean rc = lasReader.readLasFile(testFiles[ii], null, this.landReport, false, frame);
			if (!rc) {
				this.landReport.report(4, testFiles[ii].getAbsolutePath() + " リードエラー");
			} else {
				if (this.measureCanceled) {
					return;
				}
				if (this.lasRect.isValid()) {
					final Polyline3d polyline3d = this.lasRect.createPolyline3dBox1();
					final Point3d point3d = this.lasRect.createPoint3d();
					resultInfo.addInfo(ii + 1, "範囲 点検測量成果 " + testFiles[ii].getName(), polyline3d, point3d, polyline3d);
				}
				this.appMediator.showReportLastRow();
			}
		}

		if (this.measureCanceled) {
			return;
		}

		// The map gives no fixed order, so the cells are copied into a typed array and sorted by
		// key, which fixes the order for ID numbering and every output. The order is string order,
		// not numeric: key 12_5 sorts before 3_5, and -1_0 before 0_0.
		final Object[] dataObjects = this.dataSetMap.values().toArray();
		final DataSet[] dataSets = new DataSet[dataObjects.length];
		System.arraycopy(dataObjects, 0, dataSets, 0, dataObjects.length);
		Arrays.sort(dataSets);
		
		final int thresholdCount= this.lasToDensityShp2Dialog.getThresholdCount();
		final double thresholdDifference = this.lasToDensityShp2Dialog.getThresholdDifference();
		
		//合否判定できる格子にだけ番号を振る
		int idCount = 0;
		// Worked case: with sorted cells A, B, C where only A and C have enough points on both
		// sides, A gets ID 1, C gets ID 2 and B keeps UNDEFINED_ID.
		for (int ii = 0; ii < dataSets.length; ii++) {
			final boolean canJudge = dataSets[ii].canJudge(thresholdCount);
			dataSets[ii].isOk(thresholdCount, thresholdDifference);
			if (canJudge) {
				++idCount;
				dataSets[ii].setIntID(idCount);
			}
		}
		
		//csvの出力
		processSaveCsv2(dataSets); //格子ごとの較差の一覧CSV
		// Each output reads its own path from the dialog and returns when that path is empty, so
		// each can be switched off independently; all of them rely on the IDs set just above.
		processSaveShp0(dataSets, 0); //全格子の合否判定をshpにして保存
		processSaveShp0(dataSets, 1); //合格のみの合否判定をshpにして保存
		processSaveShp0(dataSets, 2); //合格以外の合否判定をshpにして保存
		processSaveCsv0(dataSets); //合否判定の集計結果のCSV
		processSaveCsv1(dataSets); //格子ごとの合否判定結果のCSV
		
		//レポートの最終行を表示する
		this.appMediator.showReportLastRow();
		
		//格子ごとのcsvを出力する
		processSaveCsv3(dataSets); //格子ごとに点の座標をCSV出力する

	}

	@Override
	public void processLasPoint(final LASPoint lasPoint) {
		// The extent grows with every point, including points outside the polygon, so the range
		// box added in process05 covers the whole file.
		this.lasRect.expand(lasPoint.x, lasPoint.y, lasPoint.z);

		// Points outside the triangulated polygon are dropped before any key is computed.
		if (!this.triPointTile.isInTriangle(lasPoint.x, lasPoint.y)) {
			return;
		}

		//点が属する格子のデータセットに点を加える
		final double samplingPitch = this.lasToDensityShp2Dialog.getSamplingPitch();
		// The same pitch and the same createKey must be used here and in createHashMap, or points
		// would look up keys that were never registered.
		final String key = createKey(lasPoint.x, lasPoint.y, samplingPitch);

		// A point inside the polygon can still fall in a cell createHashMap did not register, such
		// as a border cell whose centre, or with the square option a corner, lies outside; the
		// lookup then returns null and the point is ignored.
		final DataSet dataSet = (DataSet) this.dataSetMap.get(key);
		if (dataSet != null) {
			dataSet.incrementCount(this.isOriginal, lasPoint.x, lasPoint.y, lasPoint.z);
		}
	}

	/**
	 * Walks the cell centres row by row over the polygon's rounded bounding box and registers each
	 * accepted cell. Example: with minY 100, maxY 120 and pitch 10 the row centres are 105 and
	 * 115, and 125 ends the loop, so two rows are scanned; columns work the same way on x.
	 */
	private HashMap createHashMap(final TriPointTile triPointTile) {
		final double samplingPitch = this.lasToDensityShp2Dialog.getSamplingPitch();
		final double halfSamplingPitch = samplingPitch / 2.0;

		final boolean intersectionSquare = this.lasToDensityShp2Dialog.isIntersectionSquare();
		this.lasToDensityShp2Dialog.isIntersectionCenter();

		//x,y範囲を格子の間隔で丸めて広げる
		final Rect3d polygonRect = triPointTile.getRect3d();
		final Rect2d roundedRect = new Rect2d(polygonRect.minX, polygonRect.minY, polygonRect.maxX, polygonRect.maxY);
		roundedRect.expandRoundXy(samplingPitch, samplingPitch);

		final HashMap resultHashMap = new HashMap();
		int countSquare = 0;

		// Both loops stop only when a centre passes the maximum, so the pitch must be positive or
		// they never end.
		for (int ii = 0; true; ii++) {
			final double gcy = roundedRect.minY + samplingPitch * ii + halfSamplingPitch;
			if (gcy > roundedRect.maxY) {
				break;
			}
			final double gcymin = gcy - halfSamplingPitch;
			final double gcymax = gcy + halfSamplingPitch;
			for (int jj = 0;; jj++) {
				final double gcx = roundedRect.minX + samplingPitch * jj + halfSamplingPitch;
				if (gcx > roundedRect.maxX) {
					break;
				}
				final double gcxmin = gcx - halfSamplingPitch;
				final double gcxmax = gcx + halfSamplingPitch;
				//中心が範囲内にあり、intersectionSquareの場合は四隅も範囲内にある格子だけを登録する
				if (triPointTile.isInTriangle(gcx, gcy)
						&& (!intersectionSquare
								|| triPointTile.isInTriangle(gcxmin, gcymin) && triPointTile.isInTriangle(gcxmax, gcymin)
										&& triPointTile.isInTriangle(gcxmax, gcymax) && triPointTile.isInTriangle(gcxmin, gcymax))) {

					// The scanned centre goes through the same createKey as the points, so any
					// point in the same pitch cell as this centre maps to this entry.
					final String key = createKey(gcx, gcy, samplingPitch);
					final DataSet dataSet = (DataSet) resultHashMap.get(key);
					// A repeated key keeps the first DataSet and is only logged.
					if (dataSet == null) {
						resultHashMap.put(key, createDataSet(gcx, gcy, samplingPitch, key));
						++countSquare;
					} else {
						Chk.wrt("LASToDensityShp2Action::cerateHashMap alredy");
					}
				}
			}
		}

		Chk.wrt("LASToDensityShp2Action::cerateHashMap count=" + Fmt.insertComma(countSquare));

		// With no accepted cell nothing is reported and an empty map is returned, so every output
		// later finds no records. Ratio example: 150 cells of pitch 2 cover 600, and a polygon
		// area of 800 gives 0.75, reported as 75.000 %.
		if (countSquare > 0) {
			final double squareArea = samplingPitch * samplingPitch * countSquare;
			final double areaSummary = triPointTile.getArea2D(); //指定範囲の面積
			final double squareAreaRatio = squareArea / areaSummary; //指定範囲に対する格子面積の割合
			final double squareAreaRatioPercent = squareAreaRatio * 100.0;

			//格子の数、格子全体の面積、指定範囲の面積、その比

			this.landReport.report(3, "格子の数 = " + Fmt.insertComma(countSquare));
			this.landReport.report(3, "格子全体の面積 = " + Fmt.fmt(squareArea, 3));
			this.landReport.report(3, "指定範囲の面積 = " + Fmt.fmt(areaSummary, 3));
			this.landReport.report(3, "格子全体の面積 ÷ 指定範囲の面積 = " + Fmt.fmt(squareAreaRatio, 6) + " = " + Fmt.fmt(squareAreaRatioPercent, 3) + " %");
		}

		return resultHashMap;
	}



	/**
	 * Turns a coordinate into floor(x / pitch) and floor(y / pitch) and joins them row first as
	 * iy_ix. Example with pitch 10: x 25 and y -3 give ix 2 and iy -1 through shiftCoordinate, so
	 * the key is -1_2; a point exactly on a cell edge such as x 20 goes to the cell starting at
	 * that edge, index 2.
	 */
	private String createKey(final double x, final double y, final double samplingPitch) {
		final double shiftX = shiftCoordinate(x, samplingPitch);
		final double shiftY = shiftCoordinate(y, samplingPitch);

		final int ix = (int) (shiftX / samplingPitch);
		final int iy = (int) (shiftY / samplingPitch);
		final String sx = Integer.toString(ix);
		final String sy = Integer.toString(iy);
		return sy + "_" + sx;
	}

	/**
	 * A cast to int truncates toward zero, so without this shift -3/10 and 3/10 would both give
	 * index 0. Negative values move down one pitch first: with pitch 10, -3 becomes -13, giving
	 * index -1, while 3 gives index 0. An exact negative multiple such as -10 is kept as is,
	 * giving index -1, so it stays in its own cell.
	 */
	private final double shiftCoordinate(final double iValue, final double samplingPitch) {
		if (iValue < 0) {
			if (Math.floor(iValue / samplingPitch) == iValue / samplingPitch) {
				return iValue;
			}
			return iValue - samplingPitch;
		} else {
			// 0以上はそのまま
			return iValue;
		}
	}

	//点を含む格子のデータセットを作成して返す
	//第4引数はハッシュマップのキー
	private DataSet createDataSet(final double x, final double y, final double samplingPitch, final String stringKey) {
		// The rectangle is rebuilt from the key indices, not from the scanned square. The two
		// coincide only when the rounded extent from createHashMap lies on multiples of
		// samplingPitch.
		final double shiftX = shiftCoordinate(x, samplingPitch);
		final double shiftY = shiftCoordinate(y, samplingPitch);

		final int ix = (int) (shiftX / samplingPitch);
		final int iy = (int) (shiftY / samplingPitch);
		// Example with pitch 10 and centre (25, -5): ix 2 and iy -1 give the rectangle from (20,
		// -10) to (30, 0), whose centre is the scanned centre again.
		final double minX = ix * samplingPitch;
		final double minY = iy * samplingPitch;
		final Rect2d rect2d = new Rect2d(minX, minY, minX + samplingPitch, minY + samplingPitch);

		return new DataSet(rect2d, stringKey);
	}

	/**
	 * Writes one polygon shapefile of grid cells: pattern 0 takes every cell, 1 only passing
	 * cells, and 2 every cell that did not pass, including cells that could not be judged. An
	 * empty path for the pattern skips the file, and a file with no matching record is not
	 * written.
	 */
	private void processSaveShp0(final DataSet[] dataSets, final int patternNumber) {
		Chk.wrt("LASToDensityShp2Action::processSaveShp0 dataSet.length=" + dataSets.length);
		
		final String shpPath;
		if( patternNumber == 0 ) {
			shpPath = lasToDensityShp2Dialog.getSaveShp0();
		} else if( patternNumber == 1 ) {
			shpPath = lasToDensityShp2Dialog.getSaveShp1();
		} else if( patternNumber == 2 ) {
			shpPath = lasToDensityShp2Dialog.getSaveShp2();
		} else {
			ErrorLog.println("LASToDensityShp2Action::processSaveShp0 unknown patternNumber=" + patternNumber);
			return;
		}		
		if (shpPath == null || shpPath.isEmpty()) {
			return;
		}

		final String shpPath0;
		// The extension is added only when missing, so a path given with .shp is kept as is.
		if (!StringUtil.isSameExtension(shpPath, "shp")) {
			shpPath0 = shpPath + ".shp";
		} else {
			shpPath0 = shpPath;
		}

		final File shpFile = new File(shpPath0);

		// The six parallel arrays describe the attribute table column by column; the ten fields
		// below fill them exactly, so an eleventh field would overrun them and all six must grow
		// with it.
		final String fName[] = new String[10];
		final char fType[] = new char[10];
		final int fLength[] = new int[10];
		final int fDecimalCount[] = new int[10];
		final int dtaf0[] = new int[10];
		final int dtaf1[] = new int[10];

		int ii = 0;

		// In the DBF attribute table N is a numeric field with the given width and decimals and C
		// a character field; width 13 with 3 decimals holds elevations and deviations, and COLOR
		// needs 5 for its longest value, green.
		fName[ii] = FIELD_NAME_ID;
		fType[ii] = 'N'; // == 78 ==
		fLength[ii] = 9;
		fDecimalCount[ii] = 0;
		dtaf0[ii] = 0;
		dtaf1[ii] = 0;
		++ii;

		fName[ii] = FIELD_NAME_COUNT_ORIG;
		fType[ii] = 'N'; // == 78 ==
		fLength[ii] = 9;
		fDecimalCount[ii] = 0;
		dtaf0[ii] = 0;
		dtaf1[ii] = 0;
		++ii;

		fName[ii] = FIELD_NAME_COUNT_INSP;
		fType[ii] = 'N'; // == 78 ==
		fLength[ii] = 9;
		fDecimalCount[ii] = 0;
		dtaf0[ii] = 0;
		dtaf1[ii] = 0;
		++ii;

		fName[ii] = FIELD_NAME_ELEV_ORIG;
		fType[ii] = 'N'; // == 78 ==
		fLength[ii] = 13;
		fDecimalCount[ii] = 3;
		dtaf0[ii] = 0;
		dtaf1[ii] = 0;
		++ii;

		fName[ii] = FIELD_NAME_ELEV_INSP;
		fType[ii] = 'N'; // == 78 ==
		fLength[ii] = 13;
		fDecimalCount[ii] = 3;
		dtaf0[ii] = 0;
		dtaf1[ii] = 0;
		++ii;

		fName[ii] = FIELD_NAME_ELEV_DIFF;
		fType[ii] = 'N'; // == 78 ==
		fLength[ii] = 13;
		fDecimalCount[ii] = 3;
		dtaf0[ii] = 0;
		dtaf1[ii] = 0;
		++ii;

		// Width 1 is enough because only 0 or 1 is written, and the field stays empty for cells
		// that cannot be judged.
		fName[ii] = FIELD_NAME_JUDGMENT;
		fType[ii] = 'N'; // == 78 ==
		fLength[ii] = 1;
		fDecimalCount[ii] = 0;
		dtaf0[ii] = 0;
		dtaf1[ii] = 0;
		++ii;
		
		
		fName[ii] = FIELD_NAME_STAND_ORIG;
		fType[ii] = 'N'; // == 78 ==
		fLength[ii] = 13;
		fDecimalCount[ii] = 3;
		dtaf0[ii] = 0;
		dtaf1[ii] = 0;
		++ii;

		fName[ii] = FIELD_NAME_STAND_INSP;
		fType[ii] = 'N'; // == 78 ==
		fLength[ii] = 13;
		fDecimalCount[ii] = 3;
		dtaf0[ii] = 0;
		dtaf1[ii] = 0;
		++ii;

		fName[ii] = FIELD_NAME_COLOR;
		fType[ii] = 'C'; // == 67 ==
		fLength[ii] = 5;
		fDecimalCount[ii] = 0;
		dtaf0[ii] = 0;
		dtaf1[ii] = 0;
		++ii;


		// Shape type 5 is the polygon type of the shapefile format; each record below carries one
		// closed cell ring.
		final SHPData newData = new SHPData(5,//ShapeType
				shpFile.getName(),
				shpFile.getAbsolutePath(),
				fName,
				fType,
				fLength,
				fDecimalCount,
				dtaf0,
				dtaf1,
				landReport);
		newData.setEditable();

		// The thresholds are read again so the record filter and the judgement use the same values
		// as the ID numbering in process05.
		final int thresholdCount= this.lasToDensityShp2Dialog.getThresholdCount();
		final double thresholdDifference = this.lasToDensityShp2Dialog.getThresholdDifference();
		int countRecord=0;
		for (int jj = 0; jj < dataSets.length; jj++) {
			final boolean canJudge = dataSets[jj].canJudge(thresholdCount);
			final boolean isOk = dataSets[jj].isOk(thresholdCount, thresholdDifference);
			
			if( patternNumber == 0
			|| ( patternNumber == 1 && isOk )
			|| ( patternNumber == 2 && !isOk )){
				final SHPRecord newRecord = newData.createNewRecord();
				
				// Only judgeable cells carry an ID, so other cells leave this field empty.
				final int ID = dataSets[jj].getIntID();
				if( ID != UNDEFINED_ID ){
					newRecord.setAttributeInt(FIELD_NAME_ID, ID );
				}
								
				//個数
				newRecord.setAttributeInt(FIELD_NAME_COUNT_ORIG, dataSets[jj].getCountPoint(true ));
				newRecord.setAttributeInt(FIELD_NAME_COUNT_INSP, dataSets[jj].getCountPoint(false));
				
				//標高
				final double elevOrig = dataSets[jj].getElevationOriginal();
				final double elevInsp = dataSets[jj].getElevationInspection();
				final double elevDiff = dataSets[jj].getElevationDifference();
				
				// -999 is the DataSet marker for a missing average, so an elevation field is
				// filled only when that side has points; an actual average of -999 or lower is
				// left empty as well.
				if( elevOrig > -999 ){
					newRecord.setAttributeDouble(FIELD_NAME_ELEV_ORIG, elevOrig );
				}
				if( elevInsp > -999 ){
					newRecord.setAttributeDouble(FIELD_NAME_ELEV_INSP, elevInsp );
				}
				if( elevDiff > -999 ){
					newRecord.setAttributeDouble(FIELD_NAME_ELEV_DIFF, elevDiff );
				}

				//合否判定と表示色
				if( canJudge ){
					if( isOk ){
						newRecord.setAttributeInt(FIELD_NAME_JUDGMENT, 1);
						newRecord.setAttributeString(FIELD_NAME_COLOR, "green");
					} else {
						newRecord.setAttributeInt(FIELD_NAME_JUDGMENT, 0);
						newRecord.setAttributeString(FIELD_NAME_COLOR, "red");
					}
				} else {
					newRecord.setAttributeString(FIELD_NAME_COLOR, "gray");
				}
				
				final double standardDeviationOrig = dataSets[jj].getStandardDeviation(true);
				final double standardDeviationInsp = dataSets[jj].getStandardDeviation(false);
				if( standardDeviationOrig != STANDARD_DEVIATION_UNDEFINED ){
					newRecord.setAttributeDouble(FIELD_NAME_STAND_ORIG, standardDeviationOrig );
				}
				if( standardDeviationInsp != STANDARD_DEVIATION_UNDEFINED ){
					newRecord.setAttributeDouble(FIELD_NAME_STAND_INSP, standardDeviationInsp );
				}

			
				//格子の矩形を、面積が正なら向きを反転してポリゴンとして追加する
				final Polyline3d polyline3d = dataSets[jj].getRect2d().createPolyline3d();
				// getArea2D is signed here, so reversing a positive ring makes every cell ring
				// share the orientation that gives a non-positive area.
				if (polyline3d.getArea2D() > 0) {
					polyline3d.reverse();
				}
				newRecord.addElement(new SHPPolyline(polyline3d, false, false, newRecord));

				//記録完了
				newData.addRecord(newRecord);
				
				++countRecord;
			}
		}
		

		//該当するレコードがなければ保存しない
		if (countRecord == 0) {
			this.landReport.report(5, shpFile.getAbsolutePath() + " 該当するレコードがないので、保存しません");
			return;
		}

		// Without a licence the writer is told the output is unregistered; the licence itself was
		// checked in processDialog or processDialogForBatch.
		final boolean isUnregistered = !this.hasLicense; //ライセンスがない場合
		final String message = "レコード数=" + Fmt.insertComma(countRecord);
		final boolean shpStatus = SHPWriteUtil.writeShpFile(newData, shpFile, this.landReport, message, isUnregistered);
		// The .prj is written beside the shapefile only after a successful write, with the same
		// coordinate system number that built the range tile.
		if (shpStatus) {
			final int coordCode = this.lasToDensityShp2Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(newData.getFullName(), coordCode, this.landReport);
		}
	}

	//合否判定の集計結果をCSVで保存する
	private void processSaveCsv0(final DataSet[] dataSets) {
		Chk.wrt("LASToDensityShp2Action::processSaveCsv0 dataSet.length=" + dataSets.length);
		String csvPath = this.lasToDensityShp2Dialog.getSaveCsv0();
		if (csvPath == null || csvPath.isEmpty()) {
			return;
		}
		if (!StringUtil.isSameExtension(csvPath, "csv")) {
			csvPath = csvPath + ".csv";
		}
		final File csvFile = new File(csvPath);


		// gridArea is one cell's area; with pitch 2 and 50 judgeable cells the total area line
		// shows 200.
		final double gridSamplingPitch = this.lasToDensityShp2Dialog.getSamplingPitch();
		final double gridArea = gridSamplingPitch * gridSamplingPitch;
		
		final int thresholdCount= this.lasToDensityShp2Dialog.getThresholdCount();
		final double thresholdDifference = this.lasToDensityShp2Dialog.getThresholdDifference();
		
		// jouken0 counts passing and jouken1 failing cells among judgeable cells; the arrays are
		// filled compactly at index countSummary - 1, so only their first countSummary entries
		// hold differences and the rest stay 0.
		int jouken0 = 0;
		int jouken1 = 0;
		int countSummary = 0;
		double differenceSummary = 0;
		double differenceAbsSum = 0;
		final double[] diffArray = new double[dataSets.length];
		final double[] abssDiffArray = new double[dataSets.length];
		double abssDiffMax = 0;
		for (int jj = 0; jj < dataSets.length; jj++) {
			final boolean canJudge = dataSets[jj].canJudge(thresholdCount);
			if (canJudge) {
				++countSummary;
				if (dataSets[jj].isOk(thresholdCount, thresholdDifference)) {
					++jouken0;
				} else {
					++jouken1;
				}
				
				final double diff = dataSets[jj].getElevationDifference();
				differenceSummary += diff;
				
				differenceAbsSum += Math.abs(diff);
				
				diffArray[countSummary - 1] = diff;
				abssDiffArray[countSummary - 1] = Math.abs(diff);
				
				double diffAbs = Math.abs(diff);
				if( diffAbs > abssDiffMax ) {
					abssDiffMax = diffAbs;
				}			
			}
		}

		// No judgeable cell means no file, which also keeps the divisions by countSummary below
		// away from zero.
		if (countSummary == 0) {
			this.landReport.report(4, csvFile.getAbsolutePath() + " 合否判定できる格子がないので保存できません");
			return;
		}

		try {
			final FileOutputStream fileOutputStream = new FileOutputStream(csvFile);
			final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			final PrintStream printStream = new PrintStream(bufferedOutputStream);

			printStream.println("ダイアログで指定さらた格子の間隔(m)," + gridSamplingPitch);
			printStream.println("ダイアログで指定さらた合否判定を行うポイント数," + thresholdCount);
			printStream.println("ダイアログで指定さらた合否判定の標高差(m)," + thresholdDifference);
			printStream.println("全格子数（標高差が計算できた格子の数）," + countSummary);
			printStream.println("全格子面積（標高差が計算できた格子の数x格子の面積）," + (gridArea * countSummary));
			printStream.println("標高差がOKの格子の数," + jouken0);
			printStream.println("標高差がNGの子の数," + jouken1);
			// Example: 40 passing cells out of 50 gives 40 * 100.0 / 50 = 80.000.
			printStream.println("標高差がOKた格子の数の割合(%)," + Fmt.fmt(jouken0 * 100.0 / countSummary, 3) );
		
			final double differenceAverage = differenceSummary / countSummary;
			final double abssDifferenceAverage = differenceAbsSum / countSummary; 
			
			printStream.println(
				"標高差の平均(m)," + Fmt.fmt(differenceAverage, 3)
			);
			
			printStream.println(
				"標高差(絶対値)の平均(m)," + Fmt.fmt(abssDifferenceAverage, 3)
			);
			
			//標準偏差は2格子以上ある場合だけ出力する
			if( countSummary >= 2 ){
				final double standardDeviation = Geom1d.getStandardDeviation1( countSummary, diffArray );
				printStream.println(
					"標高差の標準偏差," + Fmt.fmt(standardDeviation, 3)
				);
			}
			
			if( countSummary >= 2 ){
				final double standardDeviationAbss = Geom1d.getStandardDeviation1( countSummary, abssDiffArray );
				printStream.println(
					"標高差の絶対値の標準偏差," + Fmt.fmt(standardDeviationAbss, 3)
				);
			}
			
			printStream.println(
				"標高差の絶対値の最大値(m)," +  Fmt.fmt(abssDiffMax, 3)
			);
			
			// PrintStream does not throw on write errors; checkError flushes and tells whether any
			// error occurred, and the code turns that into an IOException so the same catch
			// reports it.
			printStream.close();
			if (printStream.checkError()) {
				throw new IOException(csvFile.getAbsolutePath());
			}
			this.landReport.reportSave(csvFile);
		} catch (final FileNotFoundException e) {
			this.landReport.report(4, csvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (final IOException e) {
			this.landReport.report(4, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
	
	//格子ごとの合否判定結果をCSVで保存する
	private void processSaveCsv1(final DataSet[] dataSets) {
		Chk.wrt("LASToDensityShp2Action::processSaveCsv1 dataSet.length=" + dataSets.length);
		String csvPath = this.lasToDensityShp2Dialog.getSaveCsv1();
		if (csvPath == null || csvPath.isEmpty()) {
			return;
		}
		if (!StringUtil.isSameExtension(csvPath, "csv")) {
			csvPath = csvPath + ".csv";
		}
				
		final File csvFile = new File(csvPath);
		
		final int thresholdCount= this.lasToDensityShp2Dialog.getThresholdCount();
		final double thresholdDifference = this.lasToDensityShp2Dialog.getThresholdDifference();

		// The decimal places chosen in the dialog apply to coordinates, elevations, differences
		// and deviations in this file.
		final int digit = this.lasToDensityShp2Dialog.getDecimaPlace();
			
		
		int countSummary = 0;
		double differenceSummary = 0;
		
		// diffArray holds the unrounded differences and roundDiffArray the differences of the
		// printed, rounded averages; both are filled at countSummary, which only advances when a
		// difference exists.
		final double[] diffArray = new double[dataSets.length];
		final double[] roundDiffArray = new double[dataSets.length];
		
		
		try {
			final FileOutputStream fileOutputStream = new FileOutputStream(csvFile);
			final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			final PrintStream printStream = new PrintStream(bufferedOutputStream);
			
			printStream.println(
				"ID,測量X,測量Y,ポイント数(点検測量成果),ポイント数(オリジナル),平均標高(点検測量成果),平均標高(オリジナル),標高差(オリジナル-点検測量成果),判定,標準偏差(点検測量成果),標準偏差(オリジナル)"
			);
			
			for (int jj = 0; jj < dataSets.length; jj++) {
				final boolean canJudge = dataSets[jj].canJudge(thresholdCount);
				final boolean isOk = dataSets[jj].isOk(thresholdCount, thresholdDifference);
				// Only judgeable cells get a row, so every row has an ID and a filled judgement
				// column.
				if (canJudge) {
					final int ID = dataSets[jj].getIntID();
					printStream.print(ID);
					
					//中心点
					final Point2d point2d = dataSets[jj].getPoint2d();
					printStream.print(",");
					printStream.print(Fmt.fmt(point2d.y, digit)); //測量X,測量Yとしてy,xの順に出力
					printStream.print(",");
					printStream.print(Fmt.fmt(point2d.x, digit));
					
					//個数 点検測量成果、オリジナルの順
					printStream.print(",");
					printStream.print(dataSets[jj].getCountPoint(false));
					printStream.print(",");
					printStream.print(dataSets[jj].getCountPoint(true ));
					
					//平均標高と標高差
					final double elevOrig = dataSets[jj].getElevationOriginal();
					final double elevInsp = dataSets[jj].getElevationInspection();
					final double elevDiff = dataSets[jj].getElevationDifference();
					
					// printElevInsp and printElevOrig default to 0 when a side has no points, but
					// that value never reaches the sums, because the difference branch below needs
					// both averages.
					final double printElevInsp;
					printStream.print(",");
					if (elevInsp > -999) {
						final String s = Fmt.fmt(elevInsp, digit);
						printStream.print(s);					
						printElevInsp = StringUtil.parseDouble(s); //この数値は四捨五入状態となるのでこの後の計算を四捨五入値で行う
					} else {
						printElevInsp = 0;
					}
					
					final double printElevOrig;
					printStream.print(",");
					if (elevOrig > -999) {
						final String s = Fmt.fmt(elevOrig, digit);
						printStream.print(s);
						printElevOrig = StringUtil.parseDouble(s); //この数値は四捨五入状態となるのでこの後の計算を四捨五入値で行う
					} else {
						printElevOrig = 0;
					}
					
					printStream.print(",");
					// Example with 3 places: an original average of 12.3456 and an inspection
					// average of 12.3004 print as 12.346 and 12.300; the printed difference is
					// 0.0452 rounded to 0.045, while the average line adds 0.046 from the printed
					// values.
					if (elevDiff > -999) {
						printStream.print(Fmt.fmt(elevDiff, digit));
						diffArray[countSummary] = elevDiff;
						
						final double doubleRoundDiff = printElevOrig - printElevInsp; //出力した値どうしの差
						roundDiffArray[countSummary] = doubleRoundDiff;
						
						differenceSummary += doubleRoundDiff;
						++countSummary;
					}
					
					//合否判定
					printStream.print(",");
					if( canJudge ) {
						if( isOk ){
							printStream.print("1");
						} else {
							printStream.print("0");
						}
					}
					
					//標準偏差
					final double standardDeviationOrig = dataSets[jj].getStandardDeviation(true);
					final double standardDeviationInsp = dataSets[jj].getStandardDeviation(false);
					
					printStream.print(",");
					if( standardDeviationInsp != STANDARD_DEVIATION_UNDEFINED ){
						printStream.print(Fmt.fmt(standardDeviationInsp, digit));
					}

					printStream.print(",");
					if( standardDeviationOrig != STANDARD_DEVIATION_UNDEFINED ){
						printStream.print(Fmt.fmt(standardDeviationOrig, digit));
					}					
				
					printStream.println();//改行
				}
			}

			// The summary follows one blank line and only when at least two differences exist; the
			// average comes from the rounded printed values and the deviation from the unrounded
			// ones.
			if( countSummary >= 2 ) {
				printStream.println();//空行
				final double differenceAverage = differenceSummary / countSummary;
				printStream.println(",,,,,標高差の平均," + Fmt.fmt(differenceAverage, digit) + ",(格子化による点検CSVの値)");
				double standardDeviation1 = Geom1d.getStandardDeviation1( countSummary, diffArray );
				printStream.println(",,,,,標高差の標準偏差," + Fmt.fmt(standardDeviation1, digit) + ",(格子化による点検CSVの値)");
				Chk.wrt("LASToDensityShp2Action::processSaveCsv1 standardDeviation1 = " + standardDeviation1);
				
				double standardDeviation2 = Geom1d.getStandardDeviation1( countSummary, roundDiffArray );
				Chk.wrt("LASToDensityShp2Action::processSaveCsv1 standardDeviation1 = " + standardDeviation2);
			}
			
			printStream.close();
			if (printStream.checkError()) {
				throw new IOException(csvFile.getAbsolutePath());
			}
			this.landReport.reportSave(csvFile);
		} catch (final FileNotFoundException e) {
			this.landReport.report(4, csvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (final IOException e) {
			this.landReport.report(4, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
		
	}
	
	/**
	 * Writes the difference table in form layout: two header rows, one row per judgeable cell with
	 * its ID, an empty location name, the inspection and original averages at 3 places and the
	 * difference ΔH rounded to 3 places, then the average and deviation of the rounded
	 * differences. On success the file is opened through FileFileUtil.openCsvByExel when the
	 * dialog option asks for it.
	 */
	private void processSaveCsv2(final DataSet[] dataSets) {
		String csvPath = this.lasToDensityShp2Dialog.getSaveCsv2();
		if (csvPath == null || csvPath.length() == 0) {
			return;
		}
		if (!StringUtil.isSameExtension(csvPath, "csv")) {
			csvPath = csvPath + ".csv";
		}

		final File csvFile = new File(csvPath);
		
		final int thresholdCount= this.lasToDensityShp2Dialog.getThresholdCount();
		final double thresholdDifference = this.lasToDensityShp2Dialog.getThresholdDifference();
					
		boolean outputStatus = false;
		try {
			final FileOutputStream fileOutputStream = new FileOutputStream(csvFile);
			final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			final PrintStream printStream = new PrintStream(bufferedOutputStream);

			final String tempBar = "番号,点検箇所名,点検測量成果の,オリジナルデータの,較差";
			printStream.println(tempBar);
			printStream.println(",,平均標高,平均標高,ΔH");
			
			final double[] diffArrayTemp = new double[dataSets.length];
			int countHead = 0;
			double sumDiff = 0;
			for (int jj = 0; jj < dataSets.length; jj++) {
				
				final boolean canJudge = dataSets[jj].canJudge(thresholdCount);
				dataSets[jj].isOk(thresholdCount, thresholdDifference);
				
				if (canJudge) {
					
					final int countNumber = dataSets[jj].getIntID();
					final double elevationOriginal = dataSets[jj].getElevationOriginal();
					final double elevationInspection = dataSets[jj].getElevationInspection();
					final double elevationDifference = dataSets[jj].getElevationDifference();
					
					String s = "";
					s = s + countNumber + ",";
					s = s + "" + ","; //点検箇所名は空欄
					s = s + Fmt.fmt(elevationInspection, DECIMAL_PLACE_3) + ",";
					s = s + Fmt.fmt(elevationOriginal, DECIMAL_PLACE_3) + ",";
					// Sum and deviation use the rounded difference, so the average line agrees
					// with the printed ΔH column; 0.0452 and -0.0128 enter as 0.045 and -0.013.
					final double roundDiff = Geom1d.roundDecimal(elevationDifference, DECIMAL_PLACE_3);
					s = s + Fmt.fmt(roundDiff,DECIMAL_PLACE_3);
					sumDiff += roundDiff;
					diffArrayTemp[countHead] = roundDiff;					
					++countHead;
					printStream.println(s);
					
				}
			}
			if( countHead > 0 ) {
				final double averageDiff = sumDiff / countHead;
				
				printStream.println(",,,較差の平均," + Fmt.fmt(averageDiff, DECIMAL_PLACE_3));
				
				double sd = 0;
				// With a single row the deviation line still appears and prints 0.
				if( countHead >= 2 ){
					sd = Geom1d.getStandardDeviation1( countHead, diffArrayTemp );
				}
				Chk.wrt("LASToDensityShp2Action::processSaveCsv2 standardDeviation0 = " + sd);
				
				printStream.println(",,,較差の標準偏差," + Fmt.fmt(sd,DECIMAL_PLACE_3));
			}
			
			printStream.close();
			if (printStream.checkError()) {
				throw new IOException(csvFile.getAbsolutePath());
			}
			// The count in the report is the number of all cells, not of rows written.
			this.landReport.reportSave(csvFile, "点数=" + Fmt.insertComma(dataSets.length));
			outputStatus = true;
		} catch (final FileNotFoundException e) {
			this.landReport.report(4, csvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (final IOException e) {
			this.landReport.report(4, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
		// Opening happens only after a fully successful write; outputStatus stays false on any
		// caught error.
		if (outputStatus && this.lasToDensityShp2Dialog.isOpenCsvByExcel()) {
			FileFileUtil.openCsvByExel(csvFile);
		}
	}

	//格子ごとの点の座標値をCSVで保存する
	private void processSaveCsv3(final DataSet[] dataSets) {
		String csvPath = this.lasToDensityShp2Dialog.getSaveCsv3();
		if (csvPath == null || csvPath.length() == 0) {
			return;
		}

		final File csvFolder = new File(csvPath);
		// The folder must already exist; it is not created, and a missing folder is only reported.
		if (!csvFolder.exists()) {
			this.landReport.report(4, csvFolder.getAbsolutePath() + " 格子別の点の座標値のCSVの出力フォルダがありません");
			return;
		}

		// The zero-padded width of the file names follows the total number of cells, judged or
		// not, so every ID fits and all names have one length. Example: 250 cells give width 3, so
		// ID 7 becomes 007.csv.
		int keta = 0;
		if (dataSets.length <= 99) {
			keta = 2;
		} else if (dataSets.length <= 999) {
			keta = 3;
		} else if (dataSets.length <= 9999) {
			keta = 4;
		} else if (dataSets.length <= 99999) {
			keta = 5;
		} else if (dataSets.length <= 99999) {
			keta = 5;
		} else if (dataSets.length <= 999999) {
			keta = 6;
		} else if (dataSets.length <= 9999999) {
			keta = 7;
		} else if (dataSets.length <= 99999999 ) {
			keta = 8;
		} else {
			keta = 9;
		}

		for (int ii = 0; ii < dataSets.length; ii++) {
			final int id = dataSets[ii].getIntID();
			
			// Only cells with an ID get a file; FileOutputStream replaces an existing file of the
			// same name.
			if (id != UNDEFINED_ID ) {				
				final String fileName = Fmt.fmtZero(id,keta) + ".csv";
				final File csvFile = new File(csvFolder, fileName);
				processSaveCsv3_sub( dataSets[ii], csvFile);
			}
		}
	}

	/**
	 * Writes one cell's points side by side: row n pairs the n-th inspection point with the n-th
	 * original point purely by read order, and the shorter side is padded with empty fields. An
	 * average row closes the file.
	 */
	private void processSaveCsv3_sub(final DataSet dataSet, final File csvFile) {
		final int digits = this.lasToDensityShp2Dialog.getDecimaPlace();//四捨五入桁数

		final Point3d[] originalPoints = dataSet.getPoint3dOriginal();
		final Point3d[] testPoints = dataSet.getPoint3dInspection();

		try {
			final FileOutputStream fileOutputStream = new FileOutputStream(csvFile);
			final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			final PrintStream printStream = new PrintStream(bufferedOutputStream);

			//各行は 点番,点検測量成果のY,X,Z,オリジナルデータのY,X,Z
			
			//ID
			final int id = dataSet.getIntID();
			printStream.println("ID," + id );
			
			//ヘッダー
			String s = ",";
			s = s + "点検測量成果" + ",";			
			s = s + ",";
			s = s + ",";
			s = s + "オリジナルデータ";
			printStream.println(s);
			s = ",";
			s = s + "測量X" + ",";			
			s = s + "測量Y" + ",";
			s = s + "標高Z" + ",";
			s = s + "測量X" + ",";			
			s = s + "測量Y" + ",";
			s = s + "標高Z";
			printStream.println(s);
			
			double sumInspectionX = 0.0;
			double sumInspectionY = 0.0;
			double sumInspectionZ = 0.0;
			double sumOriginalX = 0.0;
			double sumOriginalY = 0.0;
			double sumOriginalZ = 0.0;
			
			// A null array counts as empty, and the row count is the larger size; 5 inspection and
			// 8 original points give 8 rows with blank inspection fields in rows 6 to 8.
			final int testPointsLength = (testPoints == null ? 0:testPoints.length );
			final int originalLength = (originalPoints == null ? 0:originalPoints.length );
			final int testOrigMax = (( testPointsLength > originalLength ) ? testPointsLength : originalLength );
			
			for (int jj = 0; jj < testOrigMax; ++jj ) {
				s = "";
				
				s = s + (jj+1);
				
				if( testPoints != null && jj < testPoints.length ) {
					s = s + ",";
					final String yString = Fmt.fmt(testPoints[jj].y, digits);
					// Sums add the printed, rounded values, so the averages are averages of the
					// numbers shown in the file.
					sumInspectionY += StringUtil.parseDouble(yString);

					s = s + yString;

					s = s + ",";
					final String xString = Fmt.fmt(testPoints[jj].x, digits);
					sumInspectionX += StringUtil.parseDouble(xString);
				
					s = s + xString;

					s = s + ",";
					final String zString = Fmt.fmt(testPoints[jj].z, digits);
					sumInspectionZ += StringUtil.parseDouble(zString);
				
					s = s +  zString;
				} else {
					//データがない列は空欄
					s = s + ",";
					s = s + ",";
					s = s + ",";
				}
				
				if( originalPoints != null && jj < originalPoints.length ) {
					s = s + ",";
					final String yString = Fmt.fmt(originalPoints[jj].y, digits);
					sumOriginalY += StringUtil.parseDouble(yString);

					s = s + yString;

					s = s + ",";
					final String xString = Fmt.fmt(originalPoints[jj].x, digits);
					sumOriginalX += StringUtil.parseDouble(xString);
				
					s = s +  xString;

					s = s + ",";
					final String zString = Fmt.fmt(originalPoints[jj].z, digits);
					sumOriginalZ += StringUtil.parseDouble(zString);
				
					s = s +  zString;
				} else {
					//データがない列は空欄
					s = s + ",";
					s = s + ",";
					s = s + ",";
				}

				printStream.println(s);
			}
			
			//空行
			printStream.println();

			//平均
			s =("平均");
			
			// Each side is averaged over its own point count, and a side with no points prints
			// three empty fields instead of dividing by zero.
			if( testPointsLength > 0 ){
				final double averageInspectionX = sumInspectionX / testPointsLength;
				final double averageInspectionY = sumInspectionY / testPointsLength;
				final double averageInspectionZ = sumInspectionZ / testPointsLength;
				
				s = s +  ",";
				s = s +  Fmt.fmt(averageInspectionY, digits);

				s = s +  ",";
				s = s +  Fmt.fmt(averageInspectionX, digits);
			
				s = s +  ",";
				s = s +  Fmt.fmt(averageInspectionZ, digits);
				
			} else {
				//データがない場合は空欄
				s = s + ",";
				s = s + ",";
				s = s + ",";
			}
			
			if( originalLength > 0 ){
				final double averageOriginalX = sumOriginalX / originalLength;
				final double averageOriginalY = sumOriginalY / originalLength;
				final double averageOriginalZ = sumOriginalZ / originalLength;

				s = s +  ",";
				s = s +  Fmt.fmt(averageOriginalY, digits);
				
				s = s +  ",";
				s = s +  Fmt.fmt(averageOriginalX, digits);
			
				s = s +  ",";
				s = s +  Fmt.fmt(averageOriginalZ, digits);
				

			} else {
				//データがない場合は空欄
				s = s +  ",";
				s = s +  ",";
				s = s +  ",";
			}
			
			printStream.println(s);
			

			printStream.close();
			if (printStream.checkError()) {
				throw new IOException(csvFile.getAbsolutePath());
			}
			this.landReport.reportSave(csvFile, "座標の行数=" + Fmt.insertComma(testOrigMax ));
		} catch (final FileNotFoundException e) {
			this.landReport.report(4, csvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (final IOException e) {
			this.landReport.report(4, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	//合否判定を行う格子
	private class DataSet implements Comparable {

		/**
		 * Key from createKey; compareTo orders by it, so the output order is the string order of
		 * these keys.
		 */
		String stringKey; //ハッシュマップのキー、並べ替えにも使う
		/**
		 * Cell rectangle rebuilt from the key indices by createDataSet; it gives the shapefile
		 * ring and the centre in getPoint2d.
		 */
		Rect2d rect2d;

		/**
		 * Counts and elevation sums give the averages directly; the lists below keep every
		 * elevation and point of the cell for deviations and the per-cell CSV, so memory grows
		 * with the number of points inside registered cells.
		 */
		int countOriginal = 0;
		int countTest = 0;
		double elevationOriginalSummary = 0;
		double elevationTestSummary = 0;
		
		
		private ArrayList originalElevationList = new ArrayList( );
		private ArrayList testElevationList = new ArrayList( );
		private ArrayList originalPointList = new ArrayList( );
		private ArrayList testPointList = new ArrayList( );
		
		
		private int intID = UNDEFINED_ID; //合否判定できる格子にだけ振る番号

		DataSet(Rect2d rect2d, String stringKey ){
			this.rect2d = rect2d;
			this.stringKey = stringKey;
		}

		/**
		 * Each point is counted, summed and stored on exactly one side chosen by ifOriginal, so
		 * each side's count matches its list sizes.
		 */
		void incrementCount( final boolean ifOriginal, final double x, final double y, final double z) {
			
			final Double double1 = new Double(z);
			final Point3d newPoint = new Point3d( x, y, z );
			
			if( ifOriginal ){
				++countOriginal;
				elevationOriginalSummary += z;
				originalElevationList.add(double1);
				originalPointList.add(newPoint);
			} else {
				++countTest;
				elevationTestSummary += z;
				testElevationList.add(double1);
				testPointList.add(newPoint);
			}
		}
		
		int getCountPoint( final boolean ifOriginal ) {
			if( ifOriginal ){
				return countOriginal;
			} else {
				return countTest;
			}
		}
		
		Rect2d getRect2d() {
			return rect2d;
		}
		
		//中心点を返す
		Point2d getPoint2d() {
			// Example: the rectangle from (20, -10) to (30, 0) gives centre (25, -5).
			double midx = (rect2d.minX + rect2d.maxX) / 2.0;
			double midy = (rect2d.minY + rect2d.maxY) / 2.0;
			return new Point2d(midx,midy);
		}

		//オリジナル - 点検測量成果 どちらかの平均標高がなければ-999
		double getElevationDifference() {
			// Example: an original average of 12.40 and an inspection average of 12.35 give 0.05;
			// a positive value means the original average is higher.
			final double elevOrig = getElevationOriginal();
			final double elevInsp = getElevationInspection();
			
			if( elevOrig > -999 && elevInsp > -999 ) {				
				return elevOrig - elevInsp;
			} else {
				return -999;
			}
		}
		
		
		//両方の点数が指定数以上なら判定できる
		boolean canJudge(int countLimit) {
			
			// Both sides must reach the limit; with limit 4, 10 original and 3 inspection points
			// cannot be judged.
			if( countOriginal >= countLimit && countTest >= countLimit ){
				return true;
			} else {
				return false;
			}
		}
		
		//判定できて標高差の絶対値が閾値以下なら合格
		boolean isOk(int countLimit, double ThresholdDifference ) {
			// A cell that cannot be judged counts as not OK, which is why pattern 2 in
			// processSaveShp0 includes it. The threshold is inclusive: with 0.10, a difference of
			// -0.08 passes, 0.12 fails, and an absolute value equal to the threshold passes.
			if (!canJudge(countLimit) ) {
				return false;
			}
			final double diff = getElevationDifference();
			// Needed for a limit of 0 or less, where a side can have no points while canJudge
			// still returns true.
			if( diff <= -999 ) {
				return false;
			}
			if( Math.abs(diff) <= ThresholdDifference ) {
				Chk.wrt("LASToDensityShp2Action::DataSet::isOk return true");
				return true;
			} else {
				return false;
			}
		}
		
		
		double getElevationOriginal() {
			// -999 marks an empty side; callers test for values above -999 before using an
			// average.
			if( this.countOriginal <= 0 ) {
				return -999;
			} else {
				return this.elevationOriginalSummary / this.countOriginal;
			}
		}
		
		double getElevationInspection() {
			if( this.countTest <= 0 ) {
				return -999;
			} else {
				return this.elevationTestSummary / this.countTest;
			}
		}

				
		
		Point3d[] getPoint3dOriginal() {
			return Point3dUtil.systemArraycopy(this.originalPointList);
		}
		
		Point3d[] getPoint3dInspection() {
			return Point3dUtil.systemArraycopy(this.testPointList);			
		}
		
		//標高の標準偏差 2点未満の場合はSTANDARD_DEVIATION_UNDEFINED
		double getStandardDeviation( boolean ifOriginal ) {
			ArrayList list = null;
			if( ifOriginal ){
				list = originalElevationList;
			} else {
				list = testElevationList;
			}
			
			// An empty or one-value list has no deviation here; callers compare against
			// STANDARD_DEVIATION_UNDEFINED and leave the field blank.
			if( list.isEmpty() ) {
				return STANDARD_DEVIATION_UNDEFINED;
			}
			if( list.size() < 2 ) {
				return STANDARD_DEVIATION_UNDEFINED;
			}
			
			// The list holds Double objects added by incrementCount; they are unboxed into a
			// primitive array for Geom1d.
			final Object[] dataObjects = list.toArray();
			final Double[] doubleObjects = new Double[dataObjects.length];
			System.arraycopy(dataObjects, 0, doubleObjects, 0, dataObjects.length);
			
			final double[] data = new double[doubleObjects.length];
			for( int ii = 0 ; ii < doubleObjects.length ; ++ii ){
				data[ii] = doubleObjects[ii];
			}
			
			final double standardDeviation = Geom1d.getStandardDeviation1(data);
			
			Chk.wrt( "LASToDensityShp2Action::DataSet::getPoint3dInspection n="+data.length + " standardDeviation=" + standardDeviation);

			return standardDeviation;
		}
		
		void setIntID(int AID){
			intID = AID;
		}
		
		int getIntID(){
			return intID;
		}
		
		//キーの文字列順
		@Override
		public int compareTo(Object o) {
			// Keys are unique in the map, so two different cells never compare equal.
			DataSet r = (DataSet) o;
			return this.stringKey.compareTo(r.stringKey);
		}

	}

}
