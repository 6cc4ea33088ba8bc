/*
 * Builds, for each CCTV position read from a CSV, the nearest LAS point in every direction around
 * it: each point whose 3D distance from the camera lies between a near and a far limit is binned
 * by horizontal bearing and elevation into a grid of cells, and each cell keeps only its nearest
 * point. processDialog or processDialogForBatch must run first, because every later step reads its
 * settings from the shared dialog. process00 then chains through process01 to process06: the CSV
 * is opened once to write a DXF and check-drawing marks, then reopened for each LAS file, and
 * every camera is searched against that file's points. From each filled grid the code can write
 * the kept points as a LAS file, a horizon outline as a shapefile polygon and a panorama PNG, with
 * hasLicense switching the writers to demo output.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Polyline3d;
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
 * LASファイルからCCTV点から可視範囲を作成するクラス
 * 
 * CCTV点からの全ての方向へ探索しCCTVに近い色のついたポイントを保存する
 * 
 * その近いポイントをSHPポリゴンに変換する
 */
public class LASToVisibleRange0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニューの名前 */
	private static final String MENU_NAME = "LASから可視範囲(CCTV)";

	/** 列の名称 */
	private static final String FIELD_NAME_ID = "ID";

	/** 背景色（透明な白）*/
	private static final int ARGB_BACKGROUND_WHITE = 0x00ffffff;

	/** 横線の色 */
	private static final int ARGB_HORIZONTAL_LINE = 0xff00ffff;
	
	/** ダイアログ */
	private LASToVisibleRange0Dialog lasToVisibleRange0Dialog;

	/**
	 * コンストラクタ
	 * @param enabled
	 * @param appMediator
	 */
	public LASToVisibleRange0Action(boolean enabled,
			AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * 実行準備用のライセンス確認のメソッド
	 */
	private void processCheckLicense() {
		// Only ever sets hasLicense to true; a failed check leaves the field as it was, so this
		// never revokes a license granted earlier.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログ処理
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			// Without a license the user must agree to continue with altered output, and declining
			// cancels the run; the same hasLicense flag later puts the LAS, SHP, DXF and PNG
			// writers into demo mode.
			boolean ret = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
			if (!ret) return false;						
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once and then reused; later calls only run
		// initialize again instead of recreating the window.
		if (lasToVisibleRange0Dialog == null) {
			lasToVisibleRange0Dialog = new LASToVisibleRange0Dialog(MENU_NAME, className, null, appMediator);
			lasToVisibleRange0Dialog.initialize();
			lasToVisibleRange0Dialog.pack();
			lasToVisibleRange0Dialog.setLocationToCenter(landFrame);
		} else {
			lasToVisibleRange0Dialog.initialize();
		}
		lasToVisibleRange0Dialog.setVisible(true);
		// The result is whether the user confirmed; everything from process02 onward reads its
		// paths and ranges from this dialog, so it must exist before a run.
		if (!lasToVisibleRange0Dialog.isOK()) return false;
		return true;
	}

	/**
	 * バッチ処理用のダイアログ処理
	 * @param file 適用ファイル名
	 * @param reportable レポート
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		// Prepares the dialog from the given batch file without showing it or asking about the
		// license; an existing dialog is refreshed through updateIni before initialize runs.
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasToVisibleRange0Dialog == null) {
			lasToVisibleRange0Dialog = new LASToVisibleRange0Dialog(MENU_NAME, className, file, appMediator);
			lasToVisibleRange0Dialog.initialize();
			lasToVisibleRange0Dialog.pack();
			lasToVisibleRange0Dialog.setLocationToCenter(landFrame);
		} else {			
			lasToVisibleRange0Dialog.updateIni(true, file);
			lasToVisibleRange0Dialog.initialize();
		}
	}
	
	/**
	 * チェックを開始した時点で実行する。
	 * @param checkInfoCAD DXFファイル
	 * @param checkInfoSHP SHPファイル
	 * @param rect3d CAD上の矩形範囲
	 * @return エラーが発生しなければtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfoCAD, CheckInfo checkInfoSHP, Rect3d rect3d) {
		// Always returns true; problems found further down are written to the report rather than
		// returned.
		process01(checkInfoCAD, checkInfoSHP, rect3d);
		return true;
	}

	/**
	 * ライセンスを確認して処理を続ける。
	 * @param checkInfoCAD DXFファイル
	 * @param checkInfoSHP SHPファイル
	 * @param rect3d CAD上の矩形範囲
	 */
	private void process01(CheckInfo checkInfoCAD, CheckInfo checkInfoSHP, Rect3d rect3d) {
		if (!hasLicense) {
			// A missing license is only reported at level 4; processing still continues, and the
			// writers are later told to produce demo output.
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfoCAD, checkInfoSHP, rect3d);
	}
	
	/**
	 * CSVファイルを開く
	 * @param checkInfoCAD DXFファイル
	 * @param checkInfoSHP SHPファイル
	 * @param rect3d CAD上の矩形範囲
	 */
	private void process02(CheckInfo checkInfoCAD, CheckInfo checkInfoSHP, Rect3d rect3d) {

		// These values are only echoed to the report here; process06, processSaveDxf and
		// processCheckInfo each read them again from the dialog.
		double rangeNear = lasToVisibleRange0Dialog.getSearchRangeNear();
		double rangeFar = lasToVisibleRange0Dialog.getSearchRangeFar();
		landReport.report(3, "検索範囲、CCTVからLASのポイントまでの距離 = " + rangeNear + " ～ " + rangeFar);

		// The circle division count is only reported; the grid size itself comes from
		// getNumberOfDegreeDivisions in DataSetRow.
		int numberOfCircleDivisions = lasToVisibleRange0Dialog.getNumberOfCircleDivisions();
		landReport.report(3, "水平方向の視野角の分割数、出力画像の横のドット数 = " + numberOfCircleDivisions);

		boolean insertHorizontalLine = lasToVisibleRange0Dialog.isInserHorizontalLine();
		landReport.report(3, "画像に水平な線を入れる = " + insertHorizontalLine);
		
		// CSVを開く。
		DataSetRow[] dataSetRow = processOpenCsv(true);

		// csvファイルが開けてなければここで処理終わり。
		if (dataSetRow == null) {
			// Without CCTV rows there is nothing to search, so no DXF, no check-drawing marks and
			// no LAS processing follow.
			return;
		}
		
		// DXFファイルを保存する
		processSaveDxf(dataSetRow);

		// CSV上の座標をチェックCAD図形に追加する
		processCheckInfo(dataSetRow, checkInfoCAD);
		
		process03(checkInfoCAD, checkInfoSHP, rect3d);
	}

	/**
	 * @param checkInfoCAD DXFファイル
	 * @param checkInfoSHP SHPファイル
	 * @param rect3d CAD上の矩形範囲
	 */
	private void process03(CheckInfo checkInfoCAD, CheckInfo checkInfoSHP, Rect3d rect3d) {
		// 入力のLASが指定されているかチェックする。
		String inputLAS = lasToVisibleRange0Dialog.getOpenLas();
		// An empty LAS path stops the run; the path is treated as a single file or as a folder
		// depending on isFileOrFolderFile.
		if (inputLAS == null || inputLAS.length() == 0) {
			landReport.report(4, "入力のLASが指定されていません");
			return;
		}
		
		// 出力SHPファイルのフォルダ
		File outputSHPPolygonFolder = null;
		// Each of the three outputs is optional: an empty path leaves its folder null and
		// process05 skips that output, while a path to a folder that does not exist aborts the
		// whole run before any LAS is read.
		String outputFolderSHP = lasToVisibleRange0Dialog.getSaveShpPolygon();
		if (outputFolderSHP != null && outputFolderSHP.length() > 0) {
			// 出力フォルダのチェック
			outputSHPPolygonFolder = new File(outputFolderSHP);
			if (!outputSHPPolygonFolder.exists()) {
				landReport.report(4, outputSHPPolygonFolder.getAbsolutePath() + " フォルダがありません");
				return;
			}
			landReport.report(3, "SHPの出力フォルダ = " + outputSHPPolygonFolder.getAbsolutePath());
		}
		
		// 出力LASファイルのフォルダ
		File outputLASFolder = null;
		String outputFolderLAS = lasToVisibleRange0Dialog.getSaveLas();
		if (outputFolderLAS != null && outputFolderLAS.length() > 0) {
			// 出力フォルダのチェック
			outputLASFolder = new File(outputFolderLAS);
			if (!outputLASFolder.exists()) {
				landReport.report(4, outputLASFolder.getAbsolutePath() + " フォルダがありません");
				return;
			}
			landReport.report(3, "LASの出力フォルダ = " + outputLASFolder.getAbsolutePath());
		}
		
		// 出力PNGファイルのフォルダ
		File outputPNGFolder = null;
		String outputFolderPNG = lasToVisibleRange0Dialog.getSavePng();
		if (outputFolderPNG != null && outputFolderPNG.length() > 0) {
			// 出力フォルダのチェック
			outputPNGFolder = new File(outputFolderPNG);
			if (!outputPNGFolder.exists()) {
				landReport.report(4, outputPNGFolder.getAbsolutePath() + " フォルダがありません");
				return;
			}
			landReport.report(3, "PNGの出力フォルダ = " + outputPNGFolder.getAbsolutePath());
		}

		// 単一のファイルを指定したかチェックする。
		if (!lasToVisibleRange0Dialog.isFileOrFolderFile()) {
			// 入力フォルダ
			File inputFolder = new File(inputLAS);
			// A null list ends the run with no further message from this method.
			File[] fileLas = LASFileFilter.listLasFiles(inputFolder, landReport);
			if (fileLas == null) return;

			landReport.report(3, "入力フォルダ = " + inputFolder.getAbsolutePath());
			for (int i=0; i<fileLas.length; i++) {
				// measureString0 carries the progress text, e.g. "2 / 5 a.las" while the second of
				// five files is processed.
				measureString0 = (i + 1) + " / " + fileLas.length + " " + fileLas[i].getName();
				// ファイル単位の実行
				process04(fileLas[i], outputSHPPolygonFolder, outputLASFolder, outputPNGFolder, checkInfoCAD, checkInfoSHP, rect3d);
			}
			return;
		}
		
		// 入力ファイルを確認する
		File inputLasFile = new File(inputLAS);
		// A single-file path must exist and be a regular file, otherwise the run stops with a
		// level 4 report.
		if (!inputLasFile.exists()) {
			landReport.report(4, inputLAS + " ファイルがありません");
			return;
		}
		if (!inputLasFile.isFile()) {
			landReport.report(4, inputLAS + " ファイルではありません");
			return;
		}
		// 単一ファイルの実行
		process04(inputLasFile, outputSHPPolygonFolder, outputLASFolder, outputPNGFolder, checkInfoCAD, checkInfoSHP, rect3d);
	}

	/**
	 * 
	 * @param aLasFile
	 * @param outputSHPPolygonFolder
	 * @param outputLASFolder
	 * @param outputPNGFolder
	 * @param checkInfoCAD DXFファイル
	 * @param checkInfoSHP SHPファイル
	 * @param rect3d CAD図形の範囲
	 */
	private void process04(File aLasFile, File outputSHPPolygonFolder, File outputLASFolder,
			File outputPNGFolder, CheckInfo checkInfoCAD, CheckInfo checkInfoSHP, Rect3d rect3d) {

		// CSVを開く。CCTVの名称と座標
		DataSetRow[] dataSetRow = processOpenCsv(false);
		// CSVが開けてなければ終わる
		if (dataSetRow == null) return;
		
		// LASファイルを読み込む
		LASData lasData = LASReaderUtil.readLasFile(aLasFile, null, landReport, false, appMediator.getLandFrame());
		
		// The CSV was reopened just above, so each LAS file gets fresh DataSetRow grids and the
		// nearest points kept for one file never carry over into the next.
		LASPoint[] lasPoint = lasData.getLasPoint();
		if (lasPoint == null) {
			ErrorLog.println("LASToVisibleRange0Action::process04 null lasPoint");
			return;
		}
		Chk.wrt("LASToVisibleRange0Action::process04 lasPoint.length = " + Fmt.insertComma(lasPoint.length));
		
		// CCTVごとにLASの点群を検索する。
		for (int i = 0; i < dataSetRow.length; i++) {
			// Each CCTV row makes its own full pass over this file's point array.
			process05(dataSetRow[i], aLasFile, lasData, lasPoint, outputSHPPolygonFolder, outputLASFolder, outputPNGFolder, checkInfoCAD, checkInfoSHP);
		}
	}
	
	/**
	 * 
	 * @param dataSetRow
	 * @param aLasFile
	 * @param lasData
	 * @param lasPoint
	 * @param outputSHPPolygonFolder
	 * @param outputLASFolder
	 * @param outputPNGFolder
	 * @param checkInfoCAD DXFファイル
	 * @param checkInfoSHP SHPファイル
	 */
	private void process05(DataSetRow dataSetRow, File aLasFile, LASData lasData, 
			LASPoint[] lasPoint, File outputSHPPolygonFolder, File outputLASFolder, File outputPNGFolder,
			CheckInfo checkInfoCAD, CheckInfo checkInfoSHP) {
		
		// Colours count as 8-bit unless some point has a channel above 255; one such point
		// switches the whole file to 16-bit handling when getRGB draws the PNG. An empty array
		// stays 8-bit.
		boolean is8Bit = true;
		for (int i = 0; i < lasPoint.length; i++) {
			int r = lasPoint[i].getR();
			int g = lasPoint[i].getG();
			int b = lasPoint[i].getB();
			if (r > 255 || g > 255 || b > 255) {
				is8Bit = false;
				break;
			}
		}
		
		// LASファイルからCCTV点ごとに固まりを作成する
		process06(dataSetRow, aLasFile, lasData, lasPoint, checkInfoCAD, checkInfoSHP);
		
		// Collects the nearest point of each filled grid cell; null means no point fell inside the
		// near-to-far shell for this camera.
		LASPoint[] lasPointNearest = dataSetRow.getLasPoint();
		// ポイントがない場合は処理しない。
		if (lasPointNearest == null) {
			landReport.report(3, "該当するLASのポイントがありません " + dataSetRow.nameCCTV);
			return;
		}

		// Output names join the LAS file's body name and the CCTV name with an underscore, so one
		// LAS file with several cameras yields one set of outputs per camera.
		String nameCCTV = StringUtil.getBodyName(aLasFile.getName()) + "_" + dataSetRow.nameCCTV;

		if (outputSHPPolygonFolder != null) {
			processSaveShpPolygon(dataSetRow, is8Bit, 
					new File(outputSHPPolygonFolder, nameCCTV + ".shp"), checkInfoSHP);
		}
		
		if (outputLASFolder != null) {
			processSaveLas(lasData, lasPointNearest, new File(outputLASFolder, nameCCTV + ".las"));
		}
		
		if (outputPNGFolder != null) {
			processSavePng(dataSetRow, is8Bit, new File(outputPNGFolder, nameCCTV + ".png"));			
		}
	}

	/**
	 * 取得したCSVの情報を使用してLASの点群を検索する。指定した最短距離と最大距離でLASをカットする。
	 * @param dataSetRow1
	 * @param aLasFile
	 * @param lasData
	 * @param lasPoint
	 * @param checkInfoCAD DXFファイル
	 * @param checkInfoSHP SHPファイル
	 */
	private void process06(DataSetRow dataSetRow1, File aLasFile, LASData lasData, 
			LASPoint[] lasPoint, CheckInfo checkInfoCAD, CheckInfo checkInfoSHP) {
		// LASポイントの数を記録する。
		Chk.wrt("LASToVisibleRange0Action::process06 lasPoint.length = " + Fmt.insertComma(lasPoint.length));

		// 最短距離と最大距離
		double rangeNear = lasToVisibleRange0Dialog.getSearchRangeNear();
		double rangeFar = lasToVisibleRange0Dialog.getSearchRangeFar();
		// Squared distances avoid a square root per point; e.g. near 2 and far 50 give limits 4
		// and 2500, so a point 1 away (1 < 4) is cut as near, one 60 away (3600) is cut as far,
		// and points exactly on a limit are kept.
		double rangeNear2 = rangeNear * rangeNear;
		double rangeFar2 = rangeFar * rangeFar;
		
		// CCTV座標
		Point3d cctvPoint = dataSetRow1.getPoint3dCCTV();
		
		int countCutNear = 0;
		int countCutFar = 0;
		int count0 = 0;

		// CCTV点から全ての方向へ探索する
		for (int i = 0; i < lasPoint.length; i++) {
			// Offsets run from the camera to the point, so the angles below are directions as seen
			// from the CCTV position.
			double dx = lasPoint[i].x - cctvPoint.x;
			double dy = lasPoint[i].y - cctvPoint.y;
			double dz = lasPoint[i].z - cctvPoint.z;
			
			double distance2 = dx * dx + dy * dy + dz * dz;

			if (distance2 < rangeNear2) {
				// CCTVに近すぎるポイントは無視
				countCutNear++;
				continue;
			}
			if (distance2 > rangeFar2) {
				// CCTVから遠すぎるポイントも無視
				countCutFar++;
				continue;
			}
			
			// 最短距離以上、最大距離以下の点群だけ残す
			// 2次元平面角度
			double radian0 = Math.atan2(dy, dx);
			// atan2(dy, dx) gives the horizontal direction between -180 and 180 degrees,
			// counter-clockwise from +x; getDataSetPixel turns it into a clockwise bearing from
			// +y.
			double degree0 = Math.toDegrees(radian0);

			// 緯度の角度
			double length = Math.sqrt(dx * dx + dy * dy);
			// Elevation is atan2 of the height difference over the horizontal distance, so it lies
			// between -90 and 90; a point straight below the camera (length 0, dz < 0) gives -90.
			double radian1 = Math.atan2(dz, length);
			double degree1 = Math.toDegrees(radian1);
			
			// 同じ角度のDataSetPixelを取得
			DataSetPixel dataSetPixel = dataSetRow1.getDataSetPixel(degree0, degree1);
			
			// 同じ角度の場合は最短距離のものだけ残す
			dataSetPixel.update(lasPoint[i], distance2);
			// count0 counts points that passed the shell test, not the number of distinct cells
			// filled.
			count0++;
		}
		
		Chk.wrt("LASToVisibleRange0Action::process06 countNear = " + Fmt.insertComma(countCutNear));
		Chk.wrt("LASToVisibleRange0Action::process06 countFar = " + Fmt.insertComma(countCutFar));
		Chk.wrt("LASToVisibleRange0Action::process06 count0 = " + Fmt.insertComma(count0));
		
	}

	/**
	 * CSVを開く。
	 * @param isDialog 開いたことを報告する場合はtrue
	 * @return CCTVのCSVのID、CCTV点の座標を保存したデータ
	 */
	private DataSetRow[] processOpenCsv(boolean isDialog) {
		// CCTV点のCSVを指定する.
		String openCsv = lasToVisibleRange0Dialog.getOpenCsv();
		// With no CSV path, null is returned without a report; a path to a missing file is
		// reported first.
		if (openCsv == null || openCsv.length() == 0) return null;
		
		// CCTV点のCSVを開く
		File openCsvFile = new File(openCsv);
		if (!openCsvFile.exists()) {
			landReport.report(4, openCsvFile.getAbsolutePath() + "がありません");
			return null;
		}
		CSVData csvData = CSVData.readCsvFile(openCsvFile, landReport);
		if (csvData == null) return null;
		
		int rowCount = csvData.getRowCount();
		
		ArrayList<DataSetRow> dataSetRowList = new ArrayList<>(rowCount);
		// 1行目は見出しなので無視
		for (int i = 1; i < rowCount; i++) {
			// Row 0 is the header; each data row needs at least five columns: a non-empty ID in
			// column 0, the CCTV name in column 1 and x, y, z in columns 2 to 4.
			String[] line = csvData.getString(i);
			// 列数が足りなければ次
			if (line == null || line.length < 5) continue;
			// 1列目（ID）が空の場合は無視
			if (line[0] == null || line[0].length() == 0) continue;
			
			String nameCCTV = line[1];
			double x = StringUtil.parseDouble(line[2]);
			double y = StringUtil.parseDouble(line[3]);
			double z = StringUtil.parseDouble(line[4]);

			Point3d point3d = new Point3d(x, y, z);
			// Each row allocates its full angle grid in the DataSetRow constructor, so memory
			// grows with the number of CCTV rows times the grid size.
			DataSetRow dataSetRow1 = new DataSetRow(nameCCTV, point3d);
			dataSetRowList.add(dataSetRow1);
		}

		if (dataSetRowList.isEmpty()) {
			landReport.report(4, openCsvFile.getAbsolutePath() + "には有効なレコードがありません");
			return null;
		}

		// The list is copied into a typed DataSetRow array through toArray and System.arraycopy.
		Object[] object = dataSetRowList.toArray();
		DataSetRow[] dataSetRow = new DataSetRow[object.length];
		System.arraycopy(object, 0, dataSetRow, 0, object.length);
		Chk.wrt("LASToVisibleRange0Action::processOpenCsv dataSetRow.length = " + dataSetRow.length);

		// Only the first open, from process02, writes an open report; the reopens in process04
		// only refresh the report view.
		if (isDialog) {
			landReport.reportOpen(openCsvFile, "データ行の数=" + dataSetRow.length);
		}
		// レポートの最終行を表示する
		appMediator.showReportLastRow();
		return dataSetRow;
	}

	/**
	 * 抽出されたLASファイルを保存する
	 * @param lasData LASデータ
	 * @param lasPoint0 LASの点群
	 * @param saveLasFile 保存するLASファイル
	 */
	private void processSaveLas(LASData lasData, LASPoint[] lasPoint0, File saveLasFile) {
		if (saveLasFile == null) return;
		
		// The source header, generator bytes, variable-length records and point format are handed
		// to the writer with the extracted points.
		LASHeader lasHeader = lasData.getLasHeader();

		byte[] generationSoftware1 = lasHeader.getGenerationSoftware0();

		long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
		byte[] variableLengthRecord = lasHeader.getVariableLengthRecord();

		int pointDataFormatID1 = lasHeader.getPointDataFormatID1();

		LASWriter lasWriter = new LASWriter();
		int pointCount = lasWriter.saveLasFile1(lasHeader, lasPoint0, generationSoftware1, numberOfVariableLengthRecords, 
				pointDataFormatID1, variableLengthRecord, saveLasFile, hasLicense, this);
		// A save is reported only when the writer returns a positive point count.
		if (pointCount > 0) {
			landReport.reportSave(saveLasFile, "点数=" + Fmt.insertComma(pointCount));			
		}
		// レポートの最終行を表示する
		appMediator.showReportLastRow();
	}

	/**
	 * @param dataSetRow
	 * @param is8Bit
	 * @param savePngFile
	 */
	private void processSavePng(DataSetRow dataSetRow, boolean is8Bit, File savePngFile) {
		// One image column per grid column and one row per grid row: with n divisions per degree
		// the image is 360n by 180n pixels, plus one row when the horizontal line is inserted.
		boolean insertHorizontalLine = lasToVisibleRange0Dialog.isInserHorizontalLine();
		
		DataSetPixel[][] dataSetPixel = dataSetRow.dataSetPixel;
		
		// 出力範囲の横幅
		int width = dataSetRow.dataSetPixel.length;
		// 出力範囲の高さ
		int height = dataSetRow.dataSetPixel[0].length;

		// 線を加える
		if (insertHorizontalLine) {
			height++;
		}

		// 新しくbitmap作成
		BufferedImage image2 = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		// 白(透明)で塗りつぶす
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image2.setRGB(x, y, ARGB_BACKGROUND_WHITE);
			}
		}

		// 水平な線
		int yCenter = height / 2;
		if (insertHorizontalLine) {
			for (int x = 0; x < width; x++) {
				image2.setRGB(x, yCenter, ARGB_HORIZONTAL_LINE);
			}
		}

		for (int x = 0; x < dataSetPixel.length; x++) {
			for (int y = 0; y < dataSetPixel[x].length; y++) {
				LASPoint lasPoint2 = dataSetPixel[x][y].getLasPoint();
				if (lasPoint2 == null) continue;
				// Grid row 0 is elevation -90, so rows are flipped to put the sky at the top. With
				// the line, rows landing at or above yCenter move up one to free the line row: for
				// n = 1 and height 181, grid row 90 maps to 90 then 89, row 89 to 91, row 179 to 0
				// and row 0 to 180.
				int yy = height - y - 1;
				if (insertHorizontalLine && yy <= yCenter) {
					yy--;
				}
				// setRGB(左から何ドット目か, 上から何ドット目か, int型の色情報1677万色);
				image2.setRGB(x, yy, lasPoint2.getRGB(is8Bit));
			}
		}

		// ライセンスがない場合の文字列を書き込む
		ImageTrial.drawStringTrial(image2, hasLicense);

		// 画像を出力ファイルに書き出す
		ImageUtil.saveImageFile(image2, savePngFile, landReport);
	}

	/**
	 * DataSetRowから複数の点群を取得してポリゴンを作成し分析に追加する。
	 * @param dataSetRow
	 * @param is8Bit
	 * @param aShpPolygonFile
	 * @param checkInfoSHP SHPファイル
	 */
	private void processSaveShpPolygon(DataSetRow dataSetRow, boolean is8Bit, File aShpPolygonFile, CheckInfo checkInfoSHP) {
		String nameCCTV = dataSetRow.getNameCCTV();

		DataSetPixel[][] dataSetPixel = dataSetRow.dataSetPixel;

		// 水平面のすぐ下とすぐ上の段からポリゴンを取得
		int yCenter = dataSetPixel[0].length / 2 - 1;
		// These two rows meet at the horizontal plane. With 1 division they are rows 89 and 90,
		// covering elevations -1° to 1°. One vertex per column is taken from them to trace the
		// outline around the camera.
		int yCenter1 = yCenter + 1;
		// The outline takes at most one vertex per grid column, walking columns in clockwise
		// bearing order from +y, so the ring follows the scan order around the camera.
		Polyline3d polyline3d = new Polyline3d(dataSetPixel.length);
		LASPoint lasPoint00 = null;

		for (int x = 0; x < dataSetPixel.length; x++) {
			LASPoint lasPointInside = dataSetPixel[x][yCenter].getLasPoint();
			LASPoint lasPointOutside = dataSetPixel[x][yCenter1].getLasPoint();
			LASPoint lasPointAdd;
			if (lasPointInside != null && lasPointOutside != null) {
				// When both horizon cells hold a point the nearer one wins, with ties going to the
				// lower row; a column with neither is skipped, leaving a straight edge across the
				// gap.
				if (dataSetPixel[x][yCenter].getDistance2Nearest() <= dataSetPixel[x][yCenter1].getDistance2Nearest()) {
					lasPointAdd = lasPointInside;
				} else {
					lasPointAdd = lasPointOutside;
				}
			} else if (lasPointInside != null) {
				lasPointAdd = lasPointInside;
			} else if (lasPointOutside != null){
				lasPointAdd = lasPointOutside;
			} else {
				continue;
			}
			polyline3d.add(lasPointAdd);
			
			if (lasPoint00 == null) {
				// 最初の点群を取得しておく
				lasPoint00 = lasPointAdd;
			}
		}
		
		// lasPoint00 is null only if every column was skipped; fewer than three vertices cannot
		// form a polygon, so both cases report and write nothing.
		if (lasPoint00 == null) {
			landReport.report(4, "CCTVからの水平面状にポイントがありません 名称 = " + nameCCTV);
			return;
		}
		if (polyline3d.size() < 3) {
			landReport.report(4, "CCTVからの水平面状にポイントが" + polyline3d.size() + "です、名称 = " + nameCCTV);
			return;
		}
		
		// 最後に最初の点群を追加する
		polyline3d.add(lasPoint00);
		
		// 図面入力用にポリゴンを追加する。
		Polyline3d polyline3dClone = (Polyline3d)polyline3d.clone();
		// The ring is closed by repeating the first vertex; a clone goes to the check drawing so
		// the shapefile keeps its own polyline, and consecutiveConfirm rises once per polygon.
		Point3d referencePointForMove = polyline3dClone.getFirstPoint();
		String id1 = nameCCTV + " 水平";
		checkInfoSHP.addInfo(++consecutiveConfirm, id1, polyline3dClone, referencePointForMove, polyline3dClone);

		// The attribute table has a single numeric ID field, nine digits wide with no decimals;
		// the one record gets ID 1, since each file holds one camera's polygon.
		String [] fieldName = new String [] { FIELD_NAME_ID };
		char [] fieldType = new char [] { 'N' };
		int [] fieldLength = new int [] { 9 };
		int [] fieldDecimal = new int [] { 0 };

		SHPData shpData = new SHPData(15, aShpPolygonFile.getName(),
				aShpPolygonFile.getAbsolutePath(),
				fieldName, fieldType, fieldLength, fieldDecimal, null, null, landReport);
		shpData.setEditable();

		SHPRecord shpRecord = shpData.createNewRecord();
		// IDの追加
		shpRecord.setAttributeInt(FIELD_NAME_ID, 1);
		
		SHPPolyline shpPolygon = new SHPPolyline(polyline3d, true, false, shpRecord);
		shpRecord.addElement(shpPolygon);
		
		shpData.addRecord(shpRecord);
		
		boolean isDemo = !hasLicense;
		// Without a license the shapefile is written in demo mode, as are the DXF, LAS and PNG
		// outputs.
		SHPWriteUtil.writeShpFile(shpData, aShpPolygonFile, landReport, "ポリゴン数=1", isDemo);
	}
	
	/**
	 * CCTV点と検索範囲の円をDXFファイルに保存する。
	 */
	private void processSaveDxf(DataSetRow[] dataSetRow) {
		// An empty DXF path skips the export; when isSameExtension does not match "dxf", the
		// suffix ".dxf" is appended to the given path.
		String saveDxf = lasToVisibleRange0Dialog.getSaveDxf();
		if (saveDxf == null || saveDxf.length() == 0) return;
		
		if (!StringUtil.isSameExtension(saveDxf, "dxf")) {
			saveDxf = saveDxf + ".dxf";
		}
		File saveDxfFile = new File(saveDxf);
		DXFData dxf = new DXFData(null, saveDxfFile.getName(), saveDxfFile.getAbsolutePath());

		double rangeNear = lasToVisibleRange0Dialog.getSearchRangeNear();
		double rangeFar = lasToVisibleRange0Dialog.getSearchRangeFar();
		// Each CCTV gets a layer named after it, holding its point and two circles for the near
		// and far search radii drawn at the camera height.
		for (int i = 0; i < dataSetRow.length; i++) {
			Point3d point3d = dataSetRow[i].point3dCcvt;
			String nameCCTV = dataSetRow[i].nameCCTV;
			dxf.addLayer(nameCCTV, 7, 0);
			// CCTVの座標
			dxf.addPoint(point3d.x, point3d.y, point3d.z, nameCCTV);
			
			DXFColorTable dxfcolor = null;
			dxf.addCircle(point3d.x, point3d.y, point3d.z, rangeNear, nameCCTV,
					256, dxfcolor);
			dxf.addCircle(point3d.x, point3d.y, point3d.z, rangeFar, nameCCTV,
					256, dxfcolor);
		}
		if (!dxf.hasEntity()) return;
		
		dxf.updateDataRect();

		ArrayList[][] editResultListList = null;
		boolean isDemo = !hasLicense;
		LandReport landReport1 = appMediator.getLandReport();
		boolean isWrite2File = dxf.writeToFile(saveDxfFile.getAbsolutePath(), editResultListList, isDemo, landReport1);
		if (!isWrite2File) return;
		
		// The count reported is the number of CSV rows.
		landReport1.reportSave(saveDxfFile, "レイヤの数=" + dataSetRow.length);
	}

	/**
	 * チェック図面にCCTVのCSVの座標を追加する。
	 * @param dataSetRow CCTVのCSVのIDとCCTV点の座標
	 * @param checkInfo チェック図面
	 */
	private void processCheckInfo(DataSetRow[] dataSetRow, CheckInfo checkInfo) {
		// consecutiveChecked restarts at 0 and rises once per camera, so a CCTV's point and both
		// of its circles share one number in the check drawing.
		double rangeNear = lasToVisibleRange0Dialog.getSearchRangeNear();
		double rangeFar = lasToVisibleRange0Dialog.getSearchRangeFar();
		consecutiveChecked = 0;
		for (int i = 0; i < dataSetRow.length; i++) {
			consecutiveChecked++;
			// A separate Point3d is built for each camera instead of handing the row's own
			// coordinate object to the check entries.
			Point3d pointNameCCTV = new Point3d(dataSetRow[i].point3dCcvt.x, dataSetRow[i].point3dCcvt.y, dataSetRow[i].point3dCcvt.z);

			String id0 = "名称=" + dataSetRow[i].nameCCTV;
			String id1 = id0 + " CSVで指定された座標";
			checkInfo.addInfo(consecutiveChecked, id1, pointNameCCTV, pointNameCCTV);

			// 中心点から検索範囲の距離の円をポリゴン図形として作成する。
			Circle2d circle2d = new Circle2d(dataSetRow[i].point3dCcvt.x, dataSetRow[i].point3dCcvt.y, rangeNear);
			// The search circles lie flat in x and y at the camera's z, so they show only the
			// horizontal radii, while process06 measures full 3D distance.
			Polyline3d inside = circle2d.createPolyline3d(dataSetRow[i].point3dCcvt.z);
			id0 = "名称=" + dataSetRow[i].nameCCTV;
			id1 = id0 + " CSVで指定された座標からの検索範囲の円（内側）";
			checkInfo.addInfo(consecutiveChecked, id1, pointNameCCTV, pointNameCCTV, inside);

			circle2d = new Circle2d(dataSetRow[i].point3dCcvt.x, dataSetRow[i].point3dCcvt.y, rangeFar);
			Polyline3d outside = circle2d.createPolyline3d(dataSetRow[i].point3dCcvt.z);
			id0 = "名称=" + dataSetRow[i].nameCCTV;
			id1 = id0 + " CSVで指定された座標からの検索範囲の円（外側）";
			checkInfo.addInfo(consecutiveChecked, id1, pointNameCCTV, pointNameCCTV, outside);
		}
	}
	
	/**
	 * LASのポイントを整理して近いポイントを保持する。
	 *   水平右回り、垂直をマス目に見立てて各々一番CCTVに一番近いポイントを保持する。
	 */
	private class DataSetPixel {
		/** CCTVまでの一番近い距離のポイントの距離の二乗の値 */
		private double distance2Nearest = Double.MAX_VALUE;
		/** CCTVまでの一番近い距離のポイントLASのポイント。距離の二乗が高いものは無視する */
		private LASPoint lasPointNearest = null;
		
		/**
		 * CCTVまでの距離の二乗の値を入力して保留されている距離と比較する。<br>
		 * その方が小さい距離なら保留する距離とポイントの情報を入れ替える。
		 * @param lasPoint2 ポイントのLASデータ
		 * @param distance2 CCTVまでの距離の二乗の値
		 */
		void update(LASPoint lasPoint2, double distance2) {
			// distance2Nearest starts at Double.MAX_VALUE, so the first finite distance always
			// replaces it; the strict comparison keeps the earlier point on a tie.
			if (distance2 < this.distance2Nearest) {
				// 小さい方の距離が入力された場合は距離とポイントを置き換える。
				this.distance2Nearest = distance2;
				this.lasPointNearest = lasPoint2;
			}
		}
		
		/**
		 * @return CCTVまでの一番近い距離のポイントの距離の二乗の値
		 */
		double getDistance2Nearest() {
			return this.distance2Nearest;
		}
		
		/**
		 * @return CCTVまでの一番近い距離のポイントLASのポイント
		 */
		LASPoint getLasPoint() {
			// Stays null until update has stored a point, which marks an empty cell for the PNG,
			// SHP and LAS outputs.
			return this.lasPointNearest;
		}
	}
	
	/**
	 * CCTVのCSVのIDと座標を内部的に格納する。
	 */
	private class DataSetRow {
		/** CCTVのCSVのID */
		final String nameCCTV;
		/** CCTV点の座標 */
		final Point3d point3dCcvt;

		/** 2次元配列 */
		final DataSetPixel[][] dataSetPixel;

		/**
		 * コンストラクタ
		 * @param nameCCTV CCTVのCSVのID
		 * @param point3dCcvt CCTV点の座標
		 */
		DataSetRow(String nameCCTV, Point3d point3dCcvt) {
			this.nameCCTV = nameCCTV;
			this.point3dCcvt = point3dCcvt;
			
			// 360n columns for bearing and 180n rows for elevation; with n = 2 that is 720 x 360 =
			// 259,200 cells, all created up front.
			int numberOfDegreeDivisions = lasToVisibleRange0Dialog.getNumberOfDegreeDivisions();

			int lengthX = 360 * numberOfDegreeDivisions;
			int lengthY = 180 * numberOfDegreeDivisions;
			dataSetPixel = new DataSetPixel[lengthX][];

			// DataSetPixel[x][y]の初期化
			for (int x = 0; x < dataSetPixel.length; x++) {
				dataSetPixel[x] = new DataSetPixel[lengthY];
				for (int y = 0; y < dataSetPixel[x].length; y++) {
					dataSetPixel[x][y] = new DataSetPixel();
				}
			}
		}
		
		/**
		 * @return CCTVのCSVのID
		 */
		String getNameCCTV() {
			return this.nameCCTV;
		}
		
		/**
		 * @return CCTV点の座標
		 */
		Point3d getPoint3dCCTV() {
			return this.point3dCcvt;
		}

		/**
		 * 水平方向と垂直方向の角度を入れてLASの1個を保持するオブジェクトを取得する
		 * @param horizontalAngle 水平方向の角度（度）
		 * @param verticalAngle 垂直方向の角度（度）
		 * @return 角度に対応するDataSetPixel
		 */
		DataSetPixel getDataSetPixel(double horizontalAngle, double verticalAngle) {
			// 右回りから上方向に合わせる
			double hAngle = 90 - horizontalAngle;
			// 90 minus the atan2 angle turns counter-clockwise angles from +x into clockwise
			// bearings from +y: +y (90) maps to 0, +x (0) to 90, and -x (180) to -90, then 270.
			if (hAngle > 360) {
				hAngle -= 360;
			}
			if (hAngle < 0) {
				hAngle += 360;
			}
			
			int numberOfDegreeDivisions = lasToVisibleRange0Dialog.getNumberOfDegreeDivisions();

			// Truncation picks the column; e.g. n = 2 and a bearing of 45.7 give column 91. The
			// wrap below catches a bearing that reaches 360 through rounding and folds it back to
			// column 0.
			int hPosition = (int)(hAngle * numberOfDegreeDivisions);
			if (hPosition >= dataSetPixel.length) {
				hPosition -= dataSetPixel.length;
			}
			if (hPosition < 0) {
				hPosition += dataSetPixel.length;
			}
			
			// 上限＋90°、下限－90°
			double vAngle = verticalAngle;
			// Elevation is clamped to plus or minus 90 and counted from straight down.
			if (vAngle > 90) {
				vAngle = 90;
			}
			if (vAngle < -90) {
				vAngle = -90;
			}
			
			// 下方向からの位置で指定
			int vPosition = (int)((vAngle + 90) * numberOfDegreeDivisions);
			// 数が大きくなる可能性もある
			if (vPosition >= dataSetPixel[hPosition].length) {
				// With n = 1, -90 gives row 0 and 0.5 gives row 90, while +90 gives 180, which is
				// pulled back to the last row 179.
				vPosition = dataSetPixel[hPosition].length - 1;
			}
			if (vPosition < 0) {
				vPosition = 0;
			}
			return dataSetPixel[hPosition][vPosition];
		}
		
		/**
		 * dataSetPixel配列から選択されたLASのポイントをまとめてLASPoint配列として取得する。
		 * @return dataSetPixelから選択されたLASのポイント
		 */
		LASPoint[] getLasPoint() {
			// Cells are read column by column, lowest row first, so the returned points follow
			// that order; null comes back when every cell is empty.
			ArrayList<LASPoint> lasPointList = new ArrayList<>(dataSetPixel.length* dataSetPixel[0].length);
			for (int x = 0; x < dataSetPixel.length; x++) {
				for (int y = 0; y < dataSetPixel[x].length; y++) {
					LASPoint lasPoint2 = dataSetPixel[x][y].getLasPoint();
					if (lasPoint2 != null) {
						lasPointList.add(lasPoint2);
					}
				}
			}
			if (lasPointList.isEmpty()) {
				Chk.wrt("LASToVisibleRange0Action::DataSetRow::getLasPoint return null");
				return null;
			}
			return LASPointUtil.systemArraycopy(lasPointList);
		}
	}
}
