/*
 * Builds a panoramic visibility map for each camera position listed in a CSV file, using LAS point
 * clouds. Every point that lies within a near/far distance band around a camera is binned into a
 * pixel grid by horizontal bearing and elevation angle, and each pixel keeps only the point
 * closest to that camera. Control flows from process00 to process01 to process02, which reads the
 * CSV into DataSetRow objects and writes the DXF and check entries; process03 then scans one LAS
 * file or a folder of them. LASReader drives processLasPoint for each point, and that callback
 * reads the shared dataSetRow_private and rgb_max_private fields, so both must be set before
 * reading starts. After scanning, each camera can be written out as a horizon SHP polyline, a LAS
 * file of its nearest points and a PNG panorama.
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

/*
	LASから可視範囲(CCTV)1
 */
public class LASToVisibleRange1Action extends WelraTroAction implements LASPointProcessable {

	// メニュー名
	private static final String MENU_NAME = "LASから可視範囲(CCTV)1";

	// SHPフィールド 名称 
	private static final String FIELD_NAME_ID = "ID";
	
	// 画像の色を設定 白背景
	private static final int ARGB_BACKGROUND_WHITE = 0xffffffff;
	
	// 画像の色を設定 水平な線 水色
	private static final int ARGB_HORIZONTAL_LINE = 0xff00ffff;

	// SerialVersionUID
	private static final long serialVersionUID = 1L;
	
	// 処理する行 private
	private DataSetRow[] dataSetRow_private = null;
	
	// RGBの最大値 private
	private int rgb_max_private = 0;
	
	// ダイアログ
	private LASToVisibleRange1Dialog lasToVisibleRange1Dialog = null;

	/**
	   コンストラクタ
	   @param batchMode バッチモードならtrue
	   @param appMediator AppMediator
	 */
	public LASToVisibleRange1Action(boolean batchMode, AppMediator appMediator) {

		// Passes a fresh copy of the menu name as the action title, together with the batch flag
		// and the mediator.
		super(new String(MENU_NAME), batchMode, appMediator);
		
		return;
	}
	
	/**
	   Licenseチェック
	 */
	private void processCheckLicense() {

		// Only ever sets hasLicense to true; this method never sets it back to false.
		if (AppOpt.isLicenseOK() == true) hasLicense = true;

		return;
	}

	/**
	   ダイアログを処理する
	   @return OKならtrue
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();
		
		// 試用登録が無い場合は警告を表示
		if (hasLicense == false) {
			// In interactive mode an unlicensed user must accept the warning that some output will
			// be altered; declining cancels the whole action.
			if(appMediator.showConfirmDialog(new String(MENU_NAME), "ライセンスが設定されていないので、一部の情報を改変します") == false) return false;
		}

		// クラス名
		String className = Util.getClassName();
		
		// ランドフレームを取得
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on first use and is then kept in the field;
		// later calls only reinitialise it, so every run reads its settings from the same dialog
		// instance.
		if (lasToVisibleRange1Dialog == null) {

			// コンストラクタ
			lasToVisibleRange1Dialog = new LASToVisibleRange1Dialog(new String(MENU_NAME), className, null, appMediator);

			// 初期化
			lasToVisibleRange1Dialog.initialize();

			// Pack
			lasToVisibleRange1Dialog.pack();

			// 位置を設定
			lasToVisibleRange1Dialog.setLocationToCenter(landFrame);
		}
		else {

			// 初期化
			lasToVisibleRange1Dialog.initialize();
		}

		// ダイアログを表示
		lasToVisibleRange1Dialog.setVisible(true);

		// OKでない場合は帰る
		if (lasToVisibleRange1Dialog.isOK() == false) return false;
		
		// Returning true lets the caller go on to process00; from then on the dialog's getters
		// supply every parameter of the run.
		return true;
	}
	
	/**
	   ダイアログを処理する バッチモード用
	   @param openFileIni iniファイル
	   @param reportable Reportable
	 */
	public void processDialogForBatch(File openFileIni, Reportable reportable) {

		// Batch variant: it checks the license but shows no warning and no dialog, and it does not
		// consult isOK.
		processCheckLicense();

		// クラス名
		String className = Util.getClassName();
		
		// ランドフレームを取得
		LandFrame landFrame = appMediator.getLandFrame();

		// A new dialog receives the ini file through its constructor, while an existing one
		// receives it through updateIni; either way the ini file reaches the dialog before
		// initialize runs.
		if (lasToVisibleRange1Dialog == null) {

			// コンストラクタ
			lasToVisibleRange1Dialog = new LASToVisibleRange1Dialog(new String(MENU_NAME), className, openFileIni, appMediator);

			// 初期化
			lasToVisibleRange1Dialog.initialize();

			// Pack
			lasToVisibleRange1Dialog.pack();

			// 位置を設定
			lasToVisibleRange1Dialog.setLocationToCenter(landFrame);
		}
		else {

			// iniファイルを更新
			lasToVisibleRange1Dialog.updateIni(true, openFileIni);

			// 初期化
			lasToVisibleRange1Dialog.initialize();
		}

		return;
	}
	
	/**
	   処理0
	   @param outputCheckInfo CheckInfo
	   @param checkInfoPolygon CheckInfo ポリゴン
	   @param baseRect 基準
	   @return OKならtrue
	 */
	@Override
	public boolean process00(CheckInfo outputCheckInfo, CheckInfo checkInfoPolygon, Rect3d baseRect) {
		
		// The outcome of process01 is not inspected, so this always reports success, even when
		// processing stops early after a reported error.
		process01(outputCheckInfo, checkInfoPolygon, baseRect);

		return true;
	}

	/**
	   処理1
	   @param outputCheckInfo CheckInfo
	   @param checkInfoPolygon CheckInfo ポリゴン
	   @param baseRect 基準
	 */
	private void process01(CheckInfo outputCheckInfo, CheckInfo checkInfoPolygon, Rect3d baseRect) {
		
		// 試用登録
		if (hasLicense == false) {
			
			// レポート
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		// RGBの最大値
		rgb_max_private = 0;
		
		// rgb_max_private has just been reset because processLasPoint only ever raises it. The
		// finally block clears dataSetRow_private whether process02 returns or throws, so the rows
		// and their large pixel grids are not held after the run.
		try {

			process02(outputCheckInfo, checkInfoPolygon, baseRect);
		}
		finally {
			
			dataSetRow_private = null;
		}
		
		return;
	}
	
	/**
	   処理2
	   @param outputCheckInfo CheckInfo
	   @param checkInfoPolygon CheckInfo ポリゴン
	   @param baseRect 基準
	 */
	private void process02(CheckInfo outputCheckInfo, CheckInfo checkInfoPolygon, Rect3d baseRect) {
		
		// 検索範囲、CCTVからLASのポイントまでの距離
		double searchRangeLength0 = lasToVisibleRange1Dialog.getSearchRangeNear();
		// Both limits are Euclidean 3D distances from the camera. They are only reported here;
		// processLasPoint2 reads them from the dialog again for each point.
		double searchRangeLength1 = lasToVisibleRange1Dialog.getSearchRangeFar();
		
		// レポート
		landReport.report(3, "検索範囲、CCTVからLASのポイントまでの距離 = " + searchRangeLength0 + " ～ " + searchRangeLength1);
		
		// ドット数
		int numberOfDots = lasToVisibleRange1Dialog.getNumberOfCircleDivisions();
		
		// レポート
		landReport.report(3, "水平方向の視野角の分割数、出力画像の横のドット数 = " + numberOfDots);
				
		// 画像に水平な線を入れる
		boolean isHorizontalLine = lasToVisibleRange1Dialog.isInserHorizontalLine();

		// レポート
		landReport.report(3, "画像に水平な線を入れる = " + isHorizontalLine);
		
		// Csvを開く
		DataSetRow[] dataSetRow = processOpenCsv(true);
		
		// The circle-division value reported above is only logged; the grid size comes from
		// getNumberOfDegreeDivisions in DataSetRow. A null result covers an empty CSV path, a
		// missing or unreadable file, or a file with no valid rows, and the run then ends before
		// any LAS file is touched.
		if (dataSetRow == null) return;
		
		// 処理する行
		dataSetRow_private = dataSetRow;

		// Dxfに保存
		processSaveDxf(dataSetRow);

		// CheckInfoの処理
		processCheckInfo(dataSetRow, outputCheckInfo);

		// The rows were stored in dataSetRow_private first because the LAS point callback reaches
		// them only through that field. The DXF and check-info output depend on the CSV alone, so
		// they are produced even if the LAS step later stops.
		process03(dataSetRow, outputCheckInfo, checkInfoPolygon, baseRect);

		return;
	}

	/**
	   処理3
	   @param dataSetRow 行
	   @param outputCheckInfo CheckInfo
	   @param checkInfoPolygon Polyline
	   @param baseRect Rect3d
	 */
	private void process03(DataSetRow[] dataSetRow, CheckInfo outputCheckInfo, CheckInfo checkInfoPolygon, Rect3d baseRect) {
		
		// LASファイルを開く
		String openLas = lasToVisibleRange1Dialog.getOpenLas();

		// An empty LAS path ends the run after the DXF and check entries from process02 have
		// already been written.
		if (openLas == null || openLas.length() == 0) {
			
			landReport.report(4, "入力のLASが指定されていません");
			return;
		}
		
		// 水平面をshpに保存
		File outputFolder0 = null;
		String saveShpPolygon = lasToVisibleRange1Dialog.getSaveShpPolygon();
		
		// Each of the three outputs is optional: an empty path leaves its folder null, and the
		// matching save loop further down is then skipped. A path that is given but does not exist
		// stops the run before any LAS file is read.
		if (saveShpPolygon != null && saveShpPolygon.length() > 0) {
			
			outputFolder0 = new File(saveShpPolygon);
			
			// フォルダが無い場合は戻る
			if (outputFolder0.exists() == false) {
				
				// レポート
				landReport.report(4, outputFolder0.getAbsolutePath() + " フォルダがありません");
				return;
			}
			
			// レポート
			landReport.report(3, "SHPの出力フォルダ = " + outputFolder0.getAbsolutePath());
		}
		
		// LASファイルを保存
		File outputFolder1 = null;
		String saveLas = lasToVisibleRange1Dialog.getSaveLas();
		
		if (saveLas != null && saveLas.length() > 0) {

			outputFolder1 = new File(saveLas);
			
			// フォルダが無い場合は戻る
			if (outputFolder1.exists() == false) {
				
				// レポート
				landReport.report(4, outputFolder1.getAbsolutePath() + " フォルダがありません");
				return;
			}
			
			// レポート
			landReport.report(3, "LASの出力フォルダ = " + outputFolder1.getAbsolutePath());
		}
		
		// PNGを保存
		File outputFolder2 = null;
		String savePng = lasToVisibleRange1Dialog.getSavePng();
		
		if (savePng != null && savePng.length() > 0) {

			outputFolder2 = new File(savePng);
			
			// フォルダが無い場合は戻る
			if (outputFolder2.exists() == false) {
				
				// レポート
				landReport.report(4, outputFolder2.getAbsolutePath() + " フォルダがありません");
				return;
			}
			
			// レポート
			landReport.report(3, "PNGの出力フォルダ = " + outputFolder2.getAbsolutePath());
		}
		
		// LASファイルのヘッダ
		LASHeader lasHeader = null;
		
		// ファイルまたはフォルダの種類
		if (lasToVisibleRange1Dialog.isFileOrFolderFile() == false) {

			File openLasFolder = new File(openLas);
			
			// LASファイルの一覧
			File[] lasFile = LASFileFilter.listLasFiles(openLasFolder, landReport);
			
			// A null file list ends the run, and nothing more is written.
			if (lasFile == null) return;
			
			// レポート
			landReport.report(3, "入力フォルダ = " + openLasFolder.getAbsolutePath());
			
			// measureString0 holds a progress text such as "2 / 5 name.las". Only the first file's
			// header is read and kept, and it later serves as the template for every output LAS
			// file, whatever headers the other files have. All files are scanned into the same
			// rows, so each pixel ends up with the nearest point across all files, not per file.
			for (int n = 0; n < lasFile.length; ++n) {
				
				// スレッドのメッセージを設定
				measureString0 = (n + 1) + " / " + lasFile.length + " " + lasFile[n].getName();
				
				// LASファイルのヘッダ
				if (lasHeader == null) lasHeader = LASReaderUtil.readLasHeader(lasFile[n], landReport);
				
				// LASファイルを走査
				process04(lasFile[n], outputFolder0, outputFolder1, outputFolder2, outputCheckInfo, checkInfoPolygon, baseRect);
			}
		}
		else {
			
			// ファイルを開く
			File openLasFile = new File(openLas);
			
			// Single-file mode rejects a path that is missing or is not a regular file, reporting
			// which case applies, before the header is read.
			if (openLasFile.exists() == false) {
				
				landReport.report(4, openLas + " ファイルがありません");
				return;
			}
			
			if (openLasFile.isFile() == false) {
				
				landReport.report(4, openLas + " ファイルではありません");
				return;
			}
			
			// LASファイルのヘッダ
			lasHeader = LASReaderUtil.readLasHeader(openLasFile, landReport);
			
			// LASファイルを走査
			process04(openLasFile, outputFolder0, outputFolder1, outputFolder2, outputCheckInfo, checkInfoPolygon, baseRect);
		}

		// RGBの最大値が 255以下ならtrue
		boolean isRGBMax = (rgb_max_private <= 255);
		
		// isRGBMax is true when no channel of any scanned point exceeded 255. A single value of
		// 256 or more makes every PNG call LASPoint.getRGB(false). The flag is computed once over
		// all files, so all cameras share it.
		Chk.wrt("LASToVisibleRange1Action::process03 isRgbFrom0To255 = " + isRGBMax);
		
		// 水平面をshpに保存
		if (outputFolder0 != null) {
			
			// One SHP file is written per camera, named from the CSV name column; two rows with
			// the same name write to the same file path.
			for (int n = 0; n < dataSetRow.length; ++n) {
				
				// CCTV名称
				String cctvName = dataSetRow[n].getNameCCTV();

				// 出力ファイル
				File outputFile = new File(outputFolder0, cctvName + ".shp");

				// shpに保存
				processSaveShpPolygon(dataSetRow[n], isRGBMax, outputFile, checkInfoPolygon);
			}
		}

		// LASファイルを保存
		if (outputFolder1 != null) {
			
			for (int n = 0; n < dataSetRow.length; ++n) {
				
				// LASポイントを取得
				LASPoint[] lasPoint = dataSetRow[n].getLasPoint();
				
				// A camera with no points in its band, or a run where lasHeader is null, is
				// skipped, so no LAS file is produced for it.
				if (lasPoint == null || lasHeader == null) continue;

				// CCTV名称
				String cctvName = dataSetRow[n].getNameCCTV();
				
				// 出力ファイル
				File outputFile = new File(outputFolder1, cctvName + ".las");
				
				// LASファイルを保存
				processSaveLas(lasHeader, lasPoint, outputFile);
			}
		}
		
		// PNGを保存
		if (outputFolder2 != null) {
			
			// A PNG is written for every camera, even one with no points, which yields an image
			// showing only the background and, if enabled, the horizon line.
			for (int n = 0; n < dataSetRow.length; ++n) {
				
				// CCTV名称
				String cctvName = dataSetRow[n].getNameCCTV();
				
				// 出力ファイル
				File outputFile = new File(outputFolder2, cctvName + ".png");
				
				// 画像に保存
				processSavePng(dataSetRow[n], isRGBMax, outputFile);
			}
		}

		return;
	}

	/**
	   処理4
	   @param lasFile LASファイル
	   @param outputFolder0 水平面をshpに保存
	   @param outputFolder1 LASファイルを保存
	   @param outputFolder2 PNGを保存
	   @param outputCheckInfo CheckInfo
	   @param checkInfoPolygon Saerch Polyline
	   @param baseRect Rect3d
	 */
	private void process04(File lasFile, File outputFolder0, File outputFolder1, File outputFolder2, CheckInfo outputCheckInfo, CheckInfo checkInfoPolygon, Rect3d baseRect) {
		
		// LASを読み込むクラス
		LASReader lasReader = new LASReader();
		
		// Registering this action as the LASPointProcessable makes readLasFile drive
		// processLasPoint for the file's points.
		lasReader.setLasPointProcessable(this);

		// ランドフレームを取得
		LandFrame landFrame = appMediator.getLandFrame();		

		// LASファイル
		if (lasReader.readLasFile(
			lasFile, 
			null, 
			landReport, 
			false, 
			landFrame) == false) {
			
			// A failed read is only logged; in folder mode the loop in process03 moves on to the
			// next file, and the outputs are still written from whatever was gathered.
			ErrorLog.println("LASToVisibleRange1Action::process04 fail readLasFile");
			return ;
		}

		return;
	}
	
	/**
	   LasRow処理する
	   @param lasPoint LasPoint
	 */
	@Override
	public void processLasPoint(LASPoint lasPoint) {
		
		// The entry point of the LASPointProcessable interface; it only forwards, so all per-point
		// work happens in processLasPoint1.
		processLasPoint1(lasPoint);
		
		return;
	}

	/**
	   LasRow処理する
	   @param lasPoint LasPoint
	 */
	private void processLasPoint1(LASPoint lasPoint) {

		// The running maximum covers all three channels of every point read, including points
		// outside every camera's distance band.
		int rgb_r = lasPoint.getR();
		int rgb_g = lasPoint.getG();
		int rgb_b = lasPoint.getB();
		
		// RGBの最大値
		if (rgb_r > rgb_max_private) rgb_max_private = rgb_r;
		if (rgb_g > rgb_max_private) rgb_max_private = rgb_g;
		if (rgb_b > rgb_max_private) rgb_max_private = rgb_b;

		// Each point is tested against every camera, so the work grows with the number of points
		// times the number of cameras.
		for (int n = 0; n < dataSetRow_private.length; ++n) {
			
			// LasPointRowsを更新
			processLasPoint2(lasPoint, dataSetRow_private[n]);
		}

		return;
	}
	
	/**
	   LasRow処理する
	   @param lasPoint LASポイント
	   @param dataSetRow 行
	 */
	private void processLasPoint2(LASPoint lasPoint, DataSetRow dataSetRow) {
		
		// 検索範囲、CCTVからLASのポイントまでの距離
		double searchRangeLengthNear = lasToVisibleRange1Dialog.getSearchRangeNear();
		double searchRangeLengthFar = lasToVisibleRange1Dialog.getSearchRangeFar();

		// CCTVからの距離^2
		double lengthLimitNear = searchRangeLengthNear * searchRangeLengthNear;
		// The limits are squared so they can be compared with the squared distance without a
		// square root. Both bounds are inclusive: with near 5 and far 50, a point offset by (3, 4,
		// 0) has distance2 of 25, which is not below 25, so it is kept.
		double lengthLimitFar = searchRangeLengthFar * searchRangeLengthFar;
		
		// CCTVの座標
		Point3d point3d = dataSetRow.getPoint3dCCTV();

		// LASポイントの座標
		double x = lasPoint.x;
		double y = lasPoint.y;
		double z = lasPoint.z;
		
		// CCTVの座標との差分
		double dx = x - point3d.x;
		double dy = y - point3d.y;
		// atan2(dy, dx) gives the bearing anticlockwise from +x, in (-180, 180] degrees. atan2(dz,
		// horizontal distance) gives the elevation in [-90, 90], because the horizontal distance
		// is never negative; a point straight above the camera gives 90.
		double dz = z - point3d.z;
		
		// CCTVからの距離^2
		double distance2 = dx * dx + dy * dy + dz * dz;
		
		// 最小値未満なら戻る
		if (distance2 < lengthLimitNear) return;
		
		// 最大値を超えたら戻る
		if (distance2 > lengthLimitFar) return;
		
		// 平面角
		double horizontalAngle = Math.atan2(dy, dx);
		
		// 平面角を度にする
		horizontalAngle = Math.toDegrees(horizontalAngle);
		
		// 水平面の距離
		double distanceZ = Math.sqrt(dx * dx + dy * dy);
		
		// 高度角
		double verticalAngle = Math.atan2(dz, distanceZ);
		
		// 高度角を度にする
		verticalAngle = Math.toDegrees(verticalAngle);

		// 角度から画素を取得
		DataSetPixel dataSetPixel = dataSetRow.getDataSetPixel(horizontalAngle, verticalAngle);

		// 実データを画素に設定
		dataSetPixel.update(lasPoint, distance2);

		// The chosen pixel keeps this point only if it is nearer than any point seen before in
		// that direction, so nearer surfaces hide farther ones.
		return;
	}

	/**
	   CSVを開いて行を作成する
	   @param isReport レポートするならtrue
	   @return 行 無い場合はnull
	 */
	private DataSetRow[] processOpenCsv(boolean isReport) {
		
		// 行.csvを開く
		String openCsv = lasToVisibleRange1Dialog.getOpenCsv();

		// An empty CSV path returns null silently, unlike a missing file, which is reported.
		if (openCsv == null || openCsv.length() == 0) return null;
		
		File csvFile = new File(openCsv);
		
		// ファイルが無い場合は戻る
		if (csvFile.exists() == false) {

			// レポート
			landReport.report(4, csvFile.getAbsolutePath() + "がありません");
			return null;
		}
		
		// 行.csvを読み込む
		CSVData csvData = CSVData.readCsvFile(csvFile, landReport);

		if (csvData == null) return null;
		
		// 行.csvの行数1
		int rowCount1 = csvData.getRowCount();

		// データ行
		ArrayList<DataSetRow> dataSetRow = new ArrayList<DataSetRow>(rowCount1);

		// 行.csvの行数2
		for (int r1 = 1; r1 < rowCount1; ++r1) {

			// 行.csvのR行の配列データを取得
			String[] strCsv = csvData.getString(r1);
			
			// データのチェック(一応) 
			if (strCsv == null || strCsv.length < 5) continue;
			// Row 0 is skipped as a header. A data row needs at least five columns and a non-empty
			// first column; the first column is otherwise unused, column 1 is the camera name, and
			// columns 2 to 4 are x, y and z.
			if (strCsv[0] == null || strCsv[0].length() == 0) continue;
			
			String name = strCsv[1];
			double x = StringUtil.parseDouble(strCsv[2]);
			double y = StringUtil.parseDouble(strCsv[3]);
			double z = StringUtil.parseDouble(strCsv[4]);
			
			Point3d point3d = new Point3d(x, y, z);
			
			// Each DataSetRow allocates its full pixel grid at once, so memory grows with the
			// number of valid rows times the grid size.
			dataSetRow.add(new DataSetRow(name, point3d));
		}

		// If every row was rejected, the file is reported as having no valid records and null is
		// returned.
		if (dataSetRow.isEmpty() == true) {

			// レポート
			landReport.report(4, csvFile.getAbsolutePath() + "には有効なレコードがありません");
			return null;
		}

		Object[] wrk = dataSetRow.toArray();
		// toArray returns an Object[], so System.arraycopy fills a DataSetRow[] of the same length
		// to give callers a typed array.
		DataSetRow[] ret = new DataSetRow[wrk.length];

		// Arraycopy
		System.arraycopy(wrk, 0, ret, 0, wrk.length);
		
		Chk.wrt("LASToVisibleRange1Action::processOpenCsv dataSetRow.length = " + ret.length);
		
		if (isReport == true) {

			// 行.csvを開いたレポート
			landReport.reportOpen(csvFile, "データ行の数=" + ret.length);
		}
		
		appMediator.showReportLastRow();
		
		return ret;
	}
	
	/**
	   LASファイルを保存する
	   @param lasHeader LASファイルのヘッダ
	   @param lasPoint LASポイント
	   @param outputFile 出力ファイル
	 */
	private void processSaveLas(LASHeader lasHeader, LASPoint[] lasPoint, File outputFile) {
		
		if (outputFile == null) return;
		
		// ジェネレーションソフトウェア
		byte[] generationSoftware = lasHeader.getGenerationSoftware0();

		// 変長レコードの数
		long numberOfVariable = lasHeader.getNumberOfVariableLengthRecords();
		
		// 変長レコード
		byte[] variable = lasHeader.getVariableLengthRecord();

		// ポイント フォーマット ID
		int pointDataFormatID = lasHeader.getPointDataFormatID1();
		
		// The output reuses the template header's generation-software bytes, variable-length
		// records and point format, so every camera's LAS file keeps the layout of the first input
		// file. hasLicense and this action are passed through to the writer.
		LASWriter lasWriter = new LASWriter();
		
		// LASファイルを保存する
		int saveCount = lasWriter.saveLasFile1(lasHeader, lasPoint, generationSoftware, numberOfVariable, pointDataFormatID, variable, outputFile, hasLicense, this);
		
		// レポート
		if (saveCount > 0) landReport.reportSave(outputFile, "点数=" + Fmt.insertComma(saveCount));
		
		appMediator.showReportLastRow();

		return;
	}
	
	/**
	   画像に保存
	   @param dataSetRow DataSetRow
	   @param isRGBMax RGBの最大値 255以下ならtrue
	   @param outputFile 出力ファイル
	 */
	private void processSavePng(DataSetRow dataSetRow, boolean isRGBMax, File outputFile) {
		
		// 画像に水平な線を入れる
		boolean isHorizontalLine = lasToVisibleRange1Dialog.isInserHorizontalLine();

		// 画素
		DataSetPixel[][] dataSetPixel = dataSetRow.dataSetPixel;

		// 画像の幅
		int imageWidth = dataSetRow.dataSetPixel.length;
		
		// 画像の高さ
		int imageHeight = dataSetRow.dataSetPixel[0].length;

		// 水平な線を入れる場合は高さを + 1する
		if (isHorizontalLine == true) imageHeight++;
		
		// The width is 360 × divisions, and the height is 180 × divisions plus one row when the
		// horizon line is on; with 2 divisions that gives 720 × 360, or 720 × 361.
		BufferedImage bufferedImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
		
		// イメージをすべて白背景で埋める
		for (int y = 0; y < imageHeight; ++y) {
			
			// Every pixel starts as opaque white, so directions that received no point stay white.
			for (int x = 0; x < imageWidth; ++x) bufferedImage.setRGB(x, y, ARGB_BACKGROUND_WHITE);
		}
		
		// 水平な線の2d座標
		int horizontalLineY = imageHeight / 2;
		
		// 画像に水平な線を入れる
		if (isHorizontalLine == true) {
			
			// The line row is imageHeight / 2; with 1 division and the line on, a height of 181
			// gives row 90.
			for (int x = 0; x < imageWidth; ++x)
				bufferedImage.setRGB(x, horizontalLineY, ARGB_HORIZONTAL_LINE);
		}
		
		// イメージを設定
		for (int indexX = 0; indexX < dataSetPixel.length; ++indexX) {
			
			// Grid columns map straight to image columns, with bearing 0 (the +y direction) at x 0
			// and bearings increasing clockwise toward +x. Rows are flipped so that higher
			// elevations sit nearer the top.
			for (int indexY = 0; indexY < dataSetPixel[indexX].length; ++indexY) {
				
				// Y座標を反転
				int indexY1 = imageHeight - indexY - 1;
				
				// 水平の線が入っていて、水平の線以下の場合は Ｙインデックスが変わる
				if (isHorizontalLine == true && indexY1 <= horizontalLineY)
					--indexY1;
				
				// LASポイントを取得
				LASPoint lasPoint = dataSetPixel[indexX][indexY].getLasPoint();
				
				// With 1 division and the line on (height 181, line row 90), indexY 0 maps to row
				// 180 and indexY 89 to row 91. indexY 90 would land on row 90 but is moved to 89,
				// so every grid row above the horizon shifts up by one and row 90 stays free for
				// the line. Empty pixels are skipped and keep the colour already there.
				if (lasPoint == null) continue;
				
				// LASポイントからRGBを取得
				bufferedImage.setRGB(indexX, indexY1, lasPoint.getRGB(isRGBMax));
			}
				
		}
		
		// Called with the license flag after all pixels are set, so whatever it draws lies over
		// the panorama.
		ImageTrial.drawStringTrial(bufferedImage, hasLicense);

		// 画像を保存
		ImageUtil.saveImageFile(bufferedImage, outputFile, landReport);

		return;
	}

	/**
	   水平面をshpに保存
	   @param row DataSetRow
	   @param isRGBMax RGBの最大値 255以下ならtrue
	   @param outputFile 出力ファイル
	   @param checkInfo CheckInfo Polyline
	 */
	private void processSaveShpPolygon(DataSetRow row, boolean isRGBMax, File outputFile, CheckInfo checkInfo) {
		
		// CCTV名称
		String cctvName = row.getNameCCTV();

		// 画素
		DataSetPixel[][] dataSetPixel = row.dataSetPixel;

		// 水平なLine
		int index0 = dataSetPixel[0].length / 2 - 1;
		// index0 and index1 are the two grid rows on either side of elevation 0. With 1 division
		// (height 180) they are 89, covering [-1, 0) degrees, and 90, covering [0, 1).
		int index1 = index0 + 1;
		
		// ポリゴン
		Polyline3d polyline3d = new Polyline3d(dataSetPixel.length);
		
		// ポイントを設定
		LASPoint lasPointFirst = null;
		
		// For each bearing column the horizon pixel with the lower squared distance is taken, with
		// ties going to index0. Columns where both pixels are empty are skipped, so the outline
		// jumps straight across gaps.
		for (int indexX = 0; indexX < dataSetPixel.length; ++indexX) {
			
			// LASポイントを取得
			LASPoint lasPoint0 = dataSetPixel[indexX][index0].getLasPoint();
			LASPoint lasPoint1 = dataSetPixel[indexX][index1].getLasPoint();
			
			LASPoint lasPoint = null;
			
			if (lasPoint0 != null && lasPoint1 != null) {
				
				if (dataSetPixel[indexX][index0].getDistance2Nearest() <= dataSetPixel[indexX][index1].getDistance2Nearest())
					 lasPoint = lasPoint0;
				else lasPoint = lasPoint1;
			}
			else if (lasPoint0 != null)
				lasPoint = lasPoint0;
			else if (lasPoint1 != null)
				lasPoint = lasPoint1;
			else 
				continue;

			polyline3d.add(lasPoint);
			
			if (lasPointFirst == null) lasPointFirst = lasPoint;
		}
		
		// The outline needs at least three points; with fewer, the case is reported and nothing is
		// written for this camera.
		if (lasPointFirst == null) {
			
			// レポート
			landReport.report(4, "CCTVからの水平面状にポイントがありません 名称 = " + cctvName);
			return;
		}
		else if (polyline3d.size() < 3) {
			
			// レポート
			landReport.report(4, "CCTVからの水平面状にポイントが" + polyline3d.size() + "です、名称 = " + cctvName);
			return;
		}
		
		// Appending the first point again closes the ring before it is cloned for the check info
		// and written to the SHP.
		polyline3d.add(lasPointFirst);
		
		// consecutiveConfirm is raised by one for each horizon entry added below; this class never
		// resets it, unlike consecutiveChecked in processCheckInfo.
		Polyline3d polylineClone = (Polyline3d)polyline3d.clone();

		// 最初の座標
		Point3d point3dHorizontal = polylineClone.getFirstPoint();
		
		// 元ポイント・ポリゴン用
		String title0 = cctvName + " 水平";
		
		// ID, 座標, 検索範囲のポリゴン（水平）を追加
		checkInfo.addInfo(++consecutiveConfirm, title0, polylineClone, point3dHorizontal, polylineClone);

		// The SHP has a single numeric attribute, ID, 9 characters wide with no decimals, and one
		// record whose ID is always 1.
		String[] fieldName = new String[1];
		char[] fieldType = new char[1];
		int[] fieldLength = new int[1];
		int[] digitLength = new int[1];
		int[] fieldCode = null;
		int[] precision = null;

		int n = 0;

		fieldName[n] = FIELD_NAME_ID;
		fieldType[n] = 'N';
		fieldLength[n] = 9;
		digitLength[n] = 0;

		SHPData shpData = new SHPData(
			15, 
			outputFile.getName(), 
			outputFile.getAbsolutePath(), 
			fieldName, 
			fieldType, 
			fieldLength, 
			digitLength, 
			fieldCode, 
			precision, 
			landReport);
		
		shpData.setEditable();
		
		// IDのレコードを作成
		SHPRecord shpRecordID = shpData.createNewRecord();
		
		// インデックス
		int indexID = 1;

		// 属性
		shpRecordID.setAttributeInt(FIELD_NAME_ID, indexID);

		// ポリラインを作成
		SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecordID);
		
		// パーツに追加
		shpRecordID.addElement(shpPolyline);

		// レコードに追加
		shpData.addRecord(shpRecordID);

		// SHPファイルを出力
		SHPWriteUtil.writeShpFile(shpData, outputFile, landReport, "ポリゴン数=" + 1, (hasLicense == false));
		
		return;
	}
	
	/**
	   Dxfに保存
	   @param dataSetRow 行
	 */
	private void processSaveDxf(DataSetRow[] dataSetRow) {
		
		// Dxfに保存
		String saveDxf = lasToVisibleRange1Dialog.getSaveDxf();
		
		// Without a DXF path nothing is written. A path lacking the dxf extension gets ".dxf"
		// appended, so "out/cams" becomes "out/cams.dxf".
		if (saveDxf == null || saveDxf.length() == 0) return;

		// 拡張子dxf
		if (StringUtil.isSameExtension(saveDxf, "dxf") == false) saveDxf += ".dxf";
		
		File outputFile = new File(saveDxf);
		
		// DXFデータ
		DXFData dxfData = new DXFData(null, outputFile.getName(), outputFile.getAbsolutePath());
		
		// 検索範囲、CCTVからLASのポイントまでの距離
		double searchRangeLength0 = lasToVisibleRange1Dialog.getSearchRangeNear();
		double searchRangeLength1 = lasToVisibleRange1Dialog.getSearchRangeFar();
		
		// Each camera gets a layer named after it, holding its point and two circles at its height
		// whose radii are the near and far distances.
		for (int n = 0; n < dataSetRow.length; ++n) {

			// CCTVの座標
			Point3d point3dCCTV = dataSetRow[n].point3dCcvt;
			
			// CCTV名称
			String cctvName = dataSetRow[n].nameCCTV;
			
			// 画層
			dxfData.addLayer(cctvName, 7, 0);

			// ポイント
			dxfData.addPoint(point3dCCTV.x, point3dCCTV.y, point3dCCTV.z, cctvName);

			// 検索範囲の円
			DXFColorTable circleLayerColor = null;
			dxfData.addCircle(point3dCCTV.x, point3dCCTV.y, point3dCCTV.z, searchRangeLength0, cctvName, 256, circleLayerColor);
			dxfData.addCircle(point3dCCTV.x, point3dCCTV.y, point3dCCTV.z, searchRangeLength1, cctvName, 256, circleLayerColor);
		}
		
		// The file is written only when at least one entity was added, and the reported count is
		// the number of rows.
		if (dxfData.hasEntity() == true) {

			// Rectを更新
			dxfData.updateDataRect();
			
			ArrayList[][] enabledLayer = null;

			// ランドレポート
			LandReport landReport = appMediator.getLandReport();
			
			// 保存
			boolean isSave = dxfData.writeToFile(outputFile.getAbsolutePath(), enabledLayer, (hasLicense == false), landReport);
			
			if (isSave == true) landReport.reportSave(outputFile, "レイヤの数=" + dataSetRow.length);
		}
			
		return;
	}

	/**
	   CheckInfoの処理
	   @param dataSetRow DataSetRow
	   @param outputCheckInfo CheckInfo
	 */
	private void processCheckInfo(DataSetRow[] dataSetRow, CheckInfo outputCheckInfo) {
		
		// 検索範囲、CCTVからLASのポイントまでの距離
		double searchRangeLength0 = lasToVisibleRange1Dialog.getSearchRangeNear();
		double searchRangeLength1 = lasToVisibleRange1Dialog.getSearchRangeFar();
		
		// 確認件数
		consecutiveChecked = 0;

		// consecutiveChecked is reset and then raised once per camera, so all three entries of a
		// camera share one number: camera 1 gets 1, camera 2 gets 2.
		for (int n = 0; n < dataSetRow.length; ++n) {
			
			// 連続確認済み件数
			++consecutiveChecked;
			
			Point3d point3d = new Point3d(dataSetRow[n].point3dCcvt.x, dataSetRow[n].point3dCcvt.y, dataSetRow[n].point3dCcvt.z);
			
			// CCTV行の座標を追加

			// 名称=Name CSVで指定された座標を追加
			String title = "名称=" + dataSetRow[n].nameCCTV + " CSVで指定された座標";
			
			outputCheckInfo.addInfo(consecutiveChecked, title, point3d, point3d);
			
			// The circles lie flat at the camera's z, with radii equal to the 3D near and far
			// limits, so they show where the distance band crosses the camera's horizontal plane.
			Circle2d circle2d0 = new Circle2d(dataSetRow[n].point3dCcvt.x, dataSetRow[n].point3dCcvt.y, searchRangeLength0);
			Polyline3d polyline3d0 = circle2d0.createPolyline3d(dataSetRow[n].point3dCcvt.z);

			// 名称=Name CSVで指定された座標からの検索範囲の円（内側）を追加
			String title0 = "名称=" + dataSetRow[n].nameCCTV + " CSVで指定された座標からの検索範囲の円（内側）";
			outputCheckInfo.addInfo(consecutiveChecked, title0, point3d, point3d, polyline3d0);
			
			Circle2d circle2d1 = new Circle2d(dataSetRow[n].point3dCcvt.x, dataSetRow[n].point3dCcvt.y, searchRangeLength1);
			Polyline3d polyline3d1 = circle2d1.createPolyline3d(dataSetRow[n].point3dCcvt.z);

			// 名称=Name CSVで指定された座標からの検索範囲の円（外側）を追加
			String title1 = "名称=" + dataSetRow[n].nameCCTV + " CSVで指定された座標からの検索範囲の円（外側）";
			outputCheckInfo.addInfo(consecutiveChecked, title1, point3d, point3d, polyline3d1);

		}
		
		return;
	}

	/**
	   画素
	 */
	private class DataSetPixel {

		// CCTVに一番近いLASポイントの距離の2乗
		private double distance2Nearest = Double.MAX_VALUE;

		// CCTVに一番近いLASポイント
		private LASPoint lasPointNearest = null;

		/**
		   更新する
		   @param lasPoint LASポイント
		   @param distance2 LASポイントまでの距離の2乗
		 */
		void update(LASPoint lasPoint, double distance2) {
			
			// CCTVに一番近いLASポイントを検索する
			if (distance2 < distance2Nearest) {
				
				// Because distance2Nearest starts at Double.MAX_VALUE, the first point that
				// reaches this pixel is always taken. The strict < means a later point at exactly
				// the stored distance does not replace it, so the first point read wins ties.
				distance2Nearest = distance2;
				lasPointNearest = lasPoint;
			}
			
			return;
		}
		
		/**
		   CCTVに一番近いLASポイントの距離を取得する
		   @return LASポイントの距離^2
		 */
		double getDistance2Nearest() {
			
			return distance2Nearest;
		}
		
		/**
		   LASポイントを取得する
		   @return LASポイント
		 */
		LASPoint getLasPoint() {
			
			// Null until some point has been assigned to this pixel.
			return lasPointNearest;
		}
	}
	
	/**
	   行
	 */
	private class DataSetRow {
		
		// 名称
		final String nameCCTV;
		
		// CCTV座標
		final Point3d point3dCcvt;
		
		// 画素
		final DataSetPixel[][] dataSetPixel;
		
		/**
		   コンストラクタ
		   @param nameCCTV 名称
		   @param point3dCcvt CCTV座標
		 */
		DataSetRow(String nameCCTV, Point3d point3dCcvt) {
			
			this.nameCCTV = nameCCTV;
			this.point3dCcvt = point3dCcvt;
			
			// 1度の分割数
			int division = lasToVisibleRange1Dialog.getNumberOfDegreeDivisions();

			// 水平方向の画素数
			int degreeHV = 360 * division;
			
			// 垂直方向の画素数
			int degreeVV = 180 * division;
			
			// The grid is indexed [bearing column][elevation row], with 360 × divisions columns
			// and 180 × divisions rows and one pixel object each; with 2 divisions that is 720 ×
			// 360 = 259,200 objects per camera. getDataSetPixel reads the division count again, so
			// both reads must give the same value for its indices to match this grid.
			dataSetPixel = new DataSetPixel[degreeHV][];
			
			for (int indexX = 0; indexX < dataSetPixel.length; ++indexX) {
				
				// 高さを設定
				dataSetPixel[indexX] = new DataSetPixel[degreeVV];
				
				// 画素を作成
				for (int indexY = 0; indexY < dataSetPixel[indexX].length; ++indexY) {
					
					dataSetPixel[indexX][indexY] = new DataSetPixel();
				}
			}
		}
			
		/**
		   名称を取得する
		   @return 名称
		 */
		String getNameCCTV() {
			
			return nameCCTV;
		}
		
		/**
		   CCTV座標を取得する
		   @return CCTV座標
		 */
		Point3d getPoint3dCCTV() {
			
			return point3dCcvt;
		}
		
		/**
		   画素を取得する
		   @param horizontalAngle 水平面角
		   @param verticalAngle 垂直方向角
		   @return 画素
		 */
		DataSetPixel getDataSetPixel(double horizontalAngle, double verticalAngle) {
			
			// 水平方向 北を0度 東を90度とする
			double horizontalAngle0 = 90.0 - horizontalAngle;
			
			// Converts the mathematical angle (anticlockwise from +x) into a bearing clockwise
			// from +y. Inputs in (-180, 180] become 90 minus the input, which lies in [-90, 270),
			// and negative values are wrapped by adding 360, so the result lies in [0, 360). For
			// example, dx = -1 and dy = -1 give -135, and the bearing becomes 225.
			if (horizontalAngle0 > 360.0) {
				
				horizontalAngle0 -= 360.0;
			}

			if (horizontalAngle0 < 0.0) {
				
				horizontalAngle0 += 360.0;
			}

			// 分割数
			int division = lasToVisibleRange1Dialog.getNumberOfDegreeDivisions();
			
			// 水平方向のインデックス
			int horizontalIndex = (int)(horizontalAngle0 * division);
			
			// インデックスの修正
			if (horizontalIndex >= dataSetPixel.length) {
				
				// With 2 divisions a bearing of 225 gives column 450; these checks keep the index
				// within the 360 × divisions columns.
				horizontalIndex -= dataSetPixel.length;
			}
			
			if (horizontalIndex < 0) {
				
				horizontalIndex += dataSetPixel.length;
			}
			
			// The elevation is clamped to [-90, 90] and then shifted so that -90 maps to row 0;
			// with 2 divisions, 10 degrees gives 100 × 2 = 200. Exactly 90 would give 360, one
			// past the end, so it is clamped to the last row, 359.
			if (verticalAngle > 90.0) verticalAngle = 90.0;
			if (verticalAngle < -90.0) verticalAngle = -90.0;

			// 垂直方向のインデックス
			int verticalIndex = (int)((verticalAngle + 90.0) * division);
			
			if (verticalIndex >= dataSetPixel[horizontalIndex].length)
				verticalIndex = dataSetPixel[horizontalIndex].length - 1;
			
			if (verticalIndex < 0) verticalIndex = 0;

			return dataSetPixel[horizontalIndex][verticalIndex];
		}

		/**
		   LASポイントを取得する
		   @return LASポイント
		 */
		LASPoint[] getLasPoint() {
			
			// Collects the nearest point of every non-empty pixel, column by column from bearing 0
			// and from the lowest row upward within each column. A point maps to one pixel per
			// camera, so it appears at most once.
			ArrayList<LASPoint> list = new ArrayList<LASPoint>(dataSetPixel.length * dataSetPixel[0].length);
			
			for (int indexX = 0; indexX < dataSetPixel.length; ++indexX) {
				
				for (int indexY = 0; indexY < dataSetPixel[indexX].length; ++indexY) {
					
					// LASポイントを取得
					LASPoint lasPoint = dataSetPixel[indexX][indexY].getLasPoint();
					
					if (lasPoint != null) list.add(lasPoint);
				}
			}
			
			// Returns null rather than an empty array when no pixel holds a point; process03 skips
			// such cameras.
			if (list.isEmpty() == true) {
				
				Chk.wrt("LASToVisibleRange1Action::DataSetRow::getLasPoint return null");
				return null;
			}
			
			// Converts the list into the LASPoint[] that is handed to the writer.
			return LASPointUtil.systemArraycopy(list);	
		}
	}
	
}
