/*
 * Builds cross sections and a relative-elevation band along river polylines, using three inputs:
 * polyline shapefiles, a folder of CSV deepest-bed points and a folder of elevation TIFFs merged
 * into one grid. processDialog or processDialogForBatch must run first, because process02 onward
 * reads every setting from the shared tiffElevToSection5Dialog. Control then passes down the chain
 * process00 to process09, one shapefile at a time. For each polyline, process08 orients the line
 * by its end elevations and samples a longitudinal profile. process09 then steps along the line at
 * a fixed pitch, builds left and right perpendicular sections, cuts them at the bed Z plus the
 * relative elevation, and stores signed widths and boundary points in DataSetStream and
 * DataSetCross objects. process04 writes those objects to DXF, SIM, KML, polygon and point
 * shapefiles.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMWriter;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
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
 * TIFF（標高）データから横断と比高5m範囲を作成するクラス
 *
 */
public class TIFFElevToSection5Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	public static final String MENU_NAME = "TIFF(標高)から横断と比高5m範囲2";
	
	/** ダイアログ */
	private TIFFElevToSection5Dialog tiffElevToSection5Dialog = null;
	
	/** 設定項目 フィールド名 ID */
	private static final String FIELD_NAME_ID = "ID";
	
	/** 設定項目　レイヤー名 1 */
	private static final String LAYER_NAME_1 = "1";
	
	/** 設定項目 SIM 点データ 1 行目 */
	private static final int SIM_LINE_NUMBER_ZERO = 0;
	
	/** 小数点以下 第三位 3th */
	private static final int THIRD_3TH = 3;
	
	// 設定項目 フィールド名
	private static final String FIELD_NAME_0_ID = "ID";		// 断面のファイル名
	/**
	 * Together with FIELD_NAME_0_ID, these are the DBF columns of the point shapefile built in
	 * processSaveShpPoint1. They must stay matched by position to the type, width and decimal
	 * arrays declared there.
	 */
	private static final String FIELD_NAME_1_DISTANCE= "DISTANCE";	// 2D距離
	private static final String FIELD_NAME_2_WIDTH = "WIDTH";		// 幅(メートル)
	private static final String FIELD_NAME_3_X = "X";		// X
	private static final String FIELD_NAME_4_Y = "Y";		// Y
	private static final String FIELD_NAME_5_Z = "Z";		// Z
	
	// 小数点以下の桁数
	private static final int DECIMAL_PLACE_3 = 3;			// 小数点以下3桁
	
	/**
	 * コンストラクタ
	 * @param enable 有効・無効を示すフラグ
	 * @param appMediator アプリの要である AppMediator
	 */
	public TIFFElevToSection5Action(boolean enable, AppMediator appMediator) {
		// The superclass receives MENU_NAME as the menu title. hasLicense is not decided here;
		// processCheckLicense sets it when a dialog is prepared.
		super(MENU_NAME, enable, appMediator);
	}
	
	/**
	 * ライセンスの確認、設定
	 */
	private void processCheckLicense() {
		// ライセンス
		if (OptOpt.option_aratani_co_jp_20231106()) {
			// Either of the two checks is enough to grant the license. This method only ever sets
			// hasLicense to true and never back to false.
			hasLicense = true;	// ライセンスあり
		}
		// This second check runs even when the first one has already succeeded; the result is the
		// same either way.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;	// ライセンスあり
		}
	}
	
	/**
	 * 機能のダイアログを表示して、OKが押されたか、キャンセルが押されたかを（boolean）で返す<br>
	 * AppMediator から呼び出され、用途としては設定データの変更
	 * @return ダイアログでOKが押されたかどうか (OKが押されたらtrue、キャンセルが押されたらfalse)
	 */
	@Override
	public boolean processDialog() {
		// The license is checked before the dialog opens, so the warning below appears ahead of
		// the settings. The same flag later goes, inverted, to the shapefile and SIM writers as
		// isChemoir.
		processCheckLicense();
		
		// ライセンス 条件によってエラーメッセージを表示できる
		if (!hasLicense) {
			appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので、一部の情報を改変します");
		}
		
		// The superclass measure state is reset here before a new interactive run starts.
		super.measureInitialize();
		
		String classNameIni = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only once. Later calls reuse the same instance
		// and only re-initialize it, so the settings object that process02 to process09 read is
		// always this one.
		if (tiffElevToSection5Dialog == null) {
			tiffElevToSection5Dialog = new TIFFElevToSection5Dialog(menuName, classNameIni, null, appMediator);
			tiffElevToSection5Dialog.initialize();
			tiffElevToSection5Dialog.pack();
			tiffElevToSection5Dialog.setLocationToCenter(landFrame);
		} else {
			tiffElevToSection5Dialog.initialize();
		}
		// isOK is read right after setVisible returns, so the return value reflects how the dialog
		// was closed.
		tiffElevToSection5Dialog.setVisible(true);
		if (!tiffElevToSection5Dialog.isOK()) {
			return false;	// キャンセルが押された
		}
		return true;	// OKが押された
	}
	
	/**
	 * バッチファイル用のダイアログを準備する
	 * @param fileBat バッチファイル
	 * @param reportable Reportable
	 */
	public void processDialogForBatch(File fileBat, Reportable reportable) {
		// The batch path never shows the dialog; it only loads settings. A reused dialog first
		// switches to the batch file through updateIni and then re-initializes, so the batch
		// settings replace the interactive ones.
		processCheckLicense();
		
		String classNameIni = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		if (tiffElevToSection5Dialog == null) {
			tiffElevToSection5Dialog = new TIFFElevToSection5Dialog(menuName, classNameIni, fileBat, appMediator);
			tiffElevToSection5Dialog.initialize();
			tiffElevToSection5Dialog.pack();
			tiffElevToSection5Dialog.setLocationToCenter(landFrame);
		} else {
			tiffElevToSection5Dialog.updateIni(true, fileBat);
			tiffElevToSection5Dialog.initialize();
		}
		
	}
	
	/**
	 * 機能を実行して結果を landReport とする<br>
	 * AppMediator から呼び出される
	 * @param POINT_INFO 要素の点 pointInfo
	 * @param SECTION_INFO 要素の線 (図形情報) polylineInfo
	 * @param rect3d Rect3d
	 * @return 常に true
	 */
	@Override
	public boolean process00(CheckInfo POINT_INFO, CheckInfo SECTION_INFO, Rect3d rect3d) {
		
		// The return value is true even when a later step stopped early. Failures reach the user
		// only through landReport and ErrorLog.
		process01(POINT_INFO, SECTION_INFO, rect3d);
		
		return true;
	}
	
	/**
	 * 機能を実行して結果を landReport とする<br>
	 * process00 から呼び出される
	 * @param POINT_INFO 要素の点 pointInfo
	 * @param SECTION_INFO 要素の線 (図形情報) polylineInfo
	 * @param rect3d Rect3d
	 */
	public void process01(CheckInfo POINT_INFO, CheckInfo SECTION_INFO, Rect3d rect3d) {
		// This is a plain pass-through; process02 does the setting checks and logging.
		process02(POINT_INFO, SECTION_INFO, rect3d);
	}
	
	/**
	 * 機能を実行する。<br>
	 * process01 から呼び出され、設定を報告する
	 * @param POINT_INFO 要素の点 pointInfo
	 * @param SECTION_INFO 要素の線 (図形情報) polylineInfo
	 * @param rect3d Rect3d
	 */
	public void process02(CheckInfo POINT_INFO, CheckInfo SECTION_INFO, Rect3d rect3d) {
		
		// A missing field name stops the run before any file is opened. The same name is fetched
		// again in process03 and process08 to read each record's attribute.
		String fieldNameIn = tiffElevToSection5Dialog.getFieldNameOpen();
		if (fieldNameIn == null || fieldNameIn.length() == 0) {
			landReport.report(4, "入力のシェープファイルのフィールド名が指定されていません");
			return;
		}
		landReport.report(3, "入力のシェープファイルのフィールド名 = " + fieldNameIn);
		
		// process08 tests these flags in the order upward, downward, default. If more than one
		// were true, the first in that order would win.
		boolean isPolylineOrderDefault = tiffElevToSection5Dialog.isPolylineOrderDefault();
		boolean isPolylineOrderUpward = tiffElevToSection5Dialog.isPolylineOrderUpward();
		boolean isPolylineOrderDownward = tiffElevToSection5Dialog.isPolylineOrderDownward();
		
		landReport.report(3, "ファイルに記録されている順 = " + isPolylineOrderDefault);
		landReport.report(3, "低いほうから高い方の順 = " + isPolylineOrderUpward);
		landReport.report(3, "高い方から低い方への順" + isPolylineOrderDownward);
		
		// Center0 keeps the point on the section line as the split between left and right. Center1
		// moves it to the x and y of the matching CSV deepest-bed point.
		boolean isCrossSectionCenter0 = tiffElevToSection5Dialog.isCrossSectionCenter0();	// 断面取得線上
		boolean isCrossSectionCenter1 = tiffElevToSection5Dialog.isCrossSectionCenter1();	// TIFFから最深位置
		
		landReport.report(3, "横断の中心位置（左右を分ける位置） 断面取得線上 = " + isCrossSectionCenter0);
		landReport.report(3, "横断の中心位置（左右を分ける位置） TIFF(標高)からの最深位置 = " + isCrossSectionCenter1);
		
		// These values are only logged here. process09 reads them from the dialog again for every
		// polyline.
		double crossSectionPitch = tiffElevToSection5Dialog.getCrossSectionPitch();
		landReport.report(3, "横断面の取得間隔（メートル） = " + crossSectionPitch);
		
		double crossSectionWidth = tiffElevToSection5Dialog.getCrossSectionWidth();
		landReport.report(3, "横断の取得幅（片側）（メートル）） = " + crossSectionWidth);
		
		double relativeElevation = tiffElevToSection5Dialog.getRelativeElevation();
		landReport.report(3, "比高 = " + (relativeElevation));
		
		// Only the settings report has happened so far; all file reading starts in process03.
		process03(POINT_INFO, SECTION_INFO, rect3d);
	}
	
	/**
	 * 機能を実行する。<br>
	 * process02 から呼び出される
	 * @param POINT_INFO 要素の点 pointInfo
	 * @param SECTION_INFO 要素の線 (図形情報) polylineInfo
	 * @param rect3d Rect3d
	 */
	public void process03(CheckInfo POINT_INFO, CheckInfo SECTION_INFO, Rect3d rect3d) {
		
		// シェープファイルの読み込み
		boolean isFolderFile = tiffElevToSection5Dialog.isFileOrFolderFile();
		// The dialog's file-or-folder flag tells readShpFile whether the path is a single
		// shapefile or a folder of them. The same flag later picks the output naming rule in
		// getFileNameForSave.
		String stringOpenShp = tiffElevToSection5Dialog.getOpenShp();
		SHPData[] shpDatas = SHPReadUtil.readShpFile(isFolderFile, new File(stringOpenShp), landReport, appMediator.getLandFrame());
		if (shpDatas == null) {
			return;
		}
		
		// 最深河床のCSVファイル読み込み 点データ csv ファイル 全ファイルを集約
		Point3s[] point3ss = processOpenCsv();
		if (point3ss == null) {
			return;
		}
		
		// The TIFF path must name an existing folder. Its files are listed once here and filtered
		// per shapefile in process05.
		String stringOpenTif = tiffElevToSection5Dialog.getOpenTif();
		if (stringOpenTif == null || stringOpenTif.length() == 0) {
			landReport.report(4, "TIFF(標高)ファイルのフォルダが指定されていません");
			return;
		}
		File folderOpenTif = new File(stringOpenTif);
		if (!folderOpenTif.exists()) {
			landReport.report(4, stringOpenTif + " フォルダがありません");
			return;
		}
		
		// TIFF(標高)ファイルを列挙
		File[] fileOpenTifArray = TIFFileUtil.listupTifFiles(folderOpenTif, landReport);
		if (fileOpenTifArray == null) {
			return;
		}

		// This field supplies each record's value. That value becomes part of every output file
		// name and is also the key used to find the CSV rows.
		String fieldNameIn = tiffElevToSection5Dialog.getFieldNameOpen();	// フィールド名
		
		// Each shapefile is handled on its own. A null entry, a non-polyline file or a missing
		// field skips only that file, and its outputs are written before the next file starts.
		for (int ii = 0; ii < shpDatas.length; ii++) {
			if (shpDatas[ii] == null) {
				continue;
			}
			if (!shpDatas[ii].isPolyline()) {
				landReport.report(4, shpDatas[ii].getFullName() + " ポリラインのシェープファイルではありません");
				continue;		// 次の単体データ
			}
			
			if (!shpDatas[ii].hasFieldName(fieldNameIn)) {
				landReport.report(4, shpDatas[ii].getFullName() + " フィールド " + fieldNameIn + " がありません");
				continue;		// 次の単体データ
			}
			
			// process04 both computes and saves, so one shapefile's outputs are on disk before the
			// next one is read.
			process04(shpDatas[ii], point3ss, fileOpenTifArray, POINT_INFO, SECTION_INFO, rect3d);
			
		}
		
	}
	
	/**
	 * 機能を実行する。<br>
	 * process03 から呼び出される
	 * @param SHPData shpData 単体データ
	 * @param Point3s[] point3ss 点データ
	 * @param File[] fileOpenTifArray TIFF (標高) ファイルセット
	 * @param POINT_INFO 要素の点 pointInfo
	 * @param SECTION_INFO 要素の線 (図形情報) polylineInfo
	 * @param rect3d Rect3d
	 */
	private void process04(SHPData shpData, Point3s[] point3ss, File[] fileOpenTifArray, CheckInfo POINT_INFO, CheckInfo SECTION_INFO, Rect3d rect3d) {
		
		// The result is null when no record has alive elements, no TIFF overlaps the records, or
		// no section could be built. In each of those cases nothing is saved for this shapefile.
		DataSetStream[] dataSetStreamArray = process05(shpData, point3ss, fileOpenTifArray, POINT_INFO, SECTION_INFO, rect3d);
		if (dataSetStreamArray == null) {
			return;
		}
		
		// 保存
		processSaveDxf3D0(dataSetStreamArray);		// 縦断線と横断線を DXF(3D) に保存
		processSaveSimPoint0(dataSetStreamArray);	// 横断の左右端点の座標を SIM に保存
		processSaveKml0(dataSetStreamArray);		// Kml に保存
		processSaveShpPolygon0(dataSetStreamArray);	// 比高範囲のポリゴンセットの保存
		processSaveShpPoint0(dataSetStreamArray);	// 比高5m地点2のポイントを ESRIシェープファイル点データ保存
		
	}
	
	/**
	 * 機能を実行する。<br>
	 * process04 から呼び出される
	 * @param SHPData shpData 単体データ
	 * @param Point3s[] point3ss 点データ
	 * @param File[] fileOpenTifArray TIFF (標高) ファイルセット
	 * @param POINT_INFO 要素の点 pointInfo
	 * @param SECTION_INFO 要素の線 (図形情報) polylineInfo
	 * @param rect3d Rect3d
	 * @return DataSetStream[] データセット
	 */
	public DataSetStream[] process05(SHPData shpData, Point3s[] point3ss, File[] fileOpenTifArray, CheckInfo POINT_INFO, CheckInfo SECTION_INFO, Rect3d rect3d) {
		
		// Only alive records are read. A null array ends processing of this shapefile with an
		// error-log line only, and no report entry.
		SHPRecord[] shpRecord0 = shpData.getRecordArrayAlive();
		if (shpRecord0 == null) {
			ErrorLog.println("TIFFElevToSection5Action::process05 null shpRecord0");
			return null;
		}
		
		// rect2d0 grows to cover the bounding box of every record that has alive elements. If no
		// record qualifies it stays invalid, and the shapefile is reported and skipped.
		Rect2d rect2d0 = new Rect2d();
		ArrayList arrayListSHPRecord1 = new ArrayList(shpRecord0.length);
		for (int ii = 0; ii < shpRecord0.length; ii++) {
			
			if (shpRecord0[ii].hasAliveElem()) {
				rect2d0.expand(shpRecord0[ii].getBoundingBox());
				arrayListSHPRecord1.add(shpRecord0[ii]);
			}
		}
		if (!rect2d0.isValid()) {
			landReport.report(4, shpData.getFullName() + "　有効なポリラインがありません");
			return null;
		}
		
		// shpRecord1 holds only the qualifying records, in file order. Record numbers reported
		// later in process08 count within this filtered list.
		SHPRecord[] shpRecord1 = SHPRecordUtil.systemArraycopy(arrayListSHPRecord1);
		
		// 範囲に重なる TIFF ファイルを選択
		File[] fileOpenTifArray1 = TIFElevReadUtil.selectTifFileRect(fileOpenTifArray, rect2d0, tiffElevToSection5Dialog.getCoordSystemNumber(), landReport, false);
		if (fileOpenTifArray1 == null) {
			landReport.report(4, shpData.getFullName() + "　シェープのポリラインに重なるTIFF(標高)がありません");
			return null;
		}
		
		// 処理
		return process06(shpData, shpRecord1, point3ss, fileOpenTifArray1, POINT_INFO, SECTION_INFO, rect3d);
	}
	
	/**
	 * 機能を実行する。<br>
	 * process05 から呼び出される
	 * @param SHPData shpData 単体データ
	 * @param SHPRecord[] shpRecord1
	 * @param Point3s[] point3ss 点データ
	 * @param File[] fileOpenTifArray1 TIFF (標高) ファイルセット
	 * @param POINT_INFO 要素の点 pointInfo
	 * @param SECTION_INFO 要素の線 (図形情報) polylineInfo
	 * @param rect3d Rect3d
	 * @return DataSetStream[] データセットの配列
	 */
	public DataSetStream[] process06(SHPData shpData, SHPRecord[] shpRecord1, Point3s[] point3ss, File[] fileOpenTifArray1, CheckInfo POINT_INFO, CheckInfo SECTION_INFO, Rect3d rect3d) {
		
		// This is a trace line only; it has no effect on the result.
		Chk.wrt("TIFFElevToSection5Action::process06 start");
		
		// The selected TIFFs are merged into one elevation grid. Every Z lookup and profile for
		// this shapefile comes from that grid.
		RectGridXY rectGridXy = TIFElevReadUtil.createRectGridXy(fileOpenTifArray1, POINT_INFO, landReport, false);
		if (rectGridXy == null) {
			ErrorLog.println("TIFFElevToSection5Action::process06 null rectGridXyBas");
			return null;
		}
		
		// The report view scrolls to its last row, showing progress after the potentially long
		// TIFF load.
		appMediator.showReportLastRow();
		
		// The grid's 3D extent is added as an info box. It is also merged into the caller's
		// rect3d, which serves as an output bounding box across all shapefiles.
		Rect3d rect3d1 = rectGridXy.getRect3d();
		Polyline3d polyline3d0 = rect3d1.createPolyline3dBox1();
		Point3d point3d0 = rect3d1.createPoint3d();
		
		// consecutiveConfirm is a running number shared with the cross-section info entries in
		// process09. It keeps increasing across shapefiles and stations.
		consecutiveConfirm++;
		SECTION_INFO.addInfo(consecutiveConfirm, "TIFF(標高)を囲む矩形範囲 : " + shpData.getFileName(), polyline3d0, point3d0, polyline3d0);
		
		rect3d.expand(rect3d1);
		
		// The grid is attached to each stream only after every section is built. That lets
		// createPolygonOutside later give the saved polygons Z values from it.
		DataSetStream[] dataSetStreamArray = process07(shpData, shpRecord1, point3ss, rectGridXy, POINT_INFO, SECTION_INFO);
		if (dataSetStreamArray != null) {
			for (int ii = 0; ii < dataSetStreamArray.length; ii++) {
				dataSetStreamArray[ii].setRectGridXy(rectGridXy);
			}
		}
		
		return dataSetStreamArray;
	}
	
	/**
	 * 機能を実行する。<br>
	 * process06 から呼び出される
	 * @param SHPData shpData 単体データ
	 * @param SHPRecord[] shpRecord1
	 * @param Point3s[] point3ss 点データ
	 * @param RectGridXY rectGridXyBas 複数 TIFF (標高) ファイルの範囲が一つになった TIFF
	 * @param POINT_INFO 要素の点 pointInfo
	 * @param SECTION_INFO 要素の線 (図形情報) polylineInfo
	 * @return DataSetStream[] データセット
	 */
	public DataSetStream[] process07(SHPData shpData, SHPRecord[] shpRecord1, Point3s[] point3ss, RectGridXY rectGridXyBas, CheckInfo POINT_INFO, CheckInfo SECTION_INFO) {
		
		// process08 fills this list as an output argument.
		ArrayList arrayListDataSet0 = new ArrayList();
		
		process08(shpData, shpRecord1, point3ss, rectGridXyBas, arrayListDataSet0, POINT_INFO, SECTION_INFO);
		
		// An empty list means no record produced a longitudinal profile. The null return then
		// skips all saving for this shapefile.
		if (arrayListDataSet0.isEmpty()) {
			landReport.report(6, shpData.getFileName() + " 断面が取得できません");
			return null;
		}
		
		// toArray returns Object[], so arraycopy moves the elements into a DataSetStream array of
		// the same length.
		Object[] objectArray0 = arrayListDataSet0.toArray();
		DataSetStream[] dataSetStreamArray0 = new DataSetStream[objectArray0.length];
		System.arraycopy(objectArray0, 0, dataSetStreamArray0, 0, objectArray0.length);
		
		return dataSetStreamArray0;
	}
	
	/**
	 * 機能を実行する。<br>
	 * process07 から呼び出される
	 * @param shpData SHPData 単体データ
	 * @param shpRecord1 SHPRecord[]
	 * @param Point3s[] point3ss 点データ
	 * @param rectGridXy RectGridXY
	 * @param arrayListDataSet ArrayList ホルダのデータ ( OUTPUT )
	 * @param POINT_INFO 要素の点 pointInfo
	 * @param SECTION_INFO 要素の線 (図形情報) polylineInfo
	 */
	public void process08(SHPData shpData, SHPRecord[] shpRecord1, Point3s[] point3ss, RectGridXY rectGridXy, ArrayList arrayListDataSet, CheckInfo POINT_INFO, CheckInfo SECTION_INFO) {
		
		// The settings are read once per shapefile. Only the polyline order flags affect this
		// method; the others are read in process09.
		String fieldNameIn = tiffElevToSection5Dialog.getFieldNameOpen();	// フィールド名
		boolean isPolylineOrderDefault = tiffElevToSection5Dialog.isPolylineOrderDefault();
		boolean isPolylineOrderUpward = tiffElevToSection5Dialog.isPolylineOrderUpward();
		boolean isPolylineOrderDownward = tiffElevToSection5Dialog.isPolylineOrderDownward();
		
		// Each pass builds at most one DataSetStream. A skipped record adds nothing, but a failed
		// end-elevation check returns and ends the whole shapefile.
		for (int jj = 0; jj < shpRecord1.length; jj++) {
			
			// Only records with exactly one alive polyline are used. Multi-part records are
			// skipped and appear only in ErrorLog.
			Polyline2d[] polylineArray1 = shpRecord1[jj].createPolyline2dAlive();
			if (polylineArray1 == null) {
				ErrorLog.println("TIFFElevToSection5Action::process08 null polyline2d");
				continue;
			}
			if (polylineArray1.length != 1) {
				ErrorLog.println("TIFFElevToSection5Action::process08 polyline2d length is not one");
				continue;
			}
			int jj0 = 1;
			
			// Z starts as the placeholder -999.0. getAltitude writes the grid elevation into the
			// point and returns whether it found one.
			Point2d point2dFirst = polylineArray1[0].getFirstPoint();
			Point2d point2dLast = polylineArray1[0].getLastPoint();
			
			Point3d point3dFirst0 = new Point3d(point2dFirst.x, point2dFirst.y, -999.0);
			Point3d point3dLast0 = new Point3d(point2dLast.x, point2dLast.y, -999.0);
			
			boolean zGetFirst = rectGridXy.getAltitude(point3dFirst0);
			boolean zGetLast = rectGridXy.getAltitude(point3dLast0);
			// If either end falls outside the grid, the method returns instead of continuing.
			// Records after this one are not processed, while streams already added to
			// arrayListDataSet are kept and saved.
			if (!zGetFirst || !zGetLast) {
				landReport.report(4, shpData.getFileName() + " レコード番号=" + (jj + 1) + " TIFF(標高)からZ値が取得できず、低い方と高い方が判定できません");
				return;
			}
			
			// After the block below, isHighToLow is true exactly when the line, as it will be
			// traversed, runs from the higher end to the lower end. Example with first Z 120 and
			// last Z 95: upward reverses the line and gives false, downward keeps it and gives
			// true, default keeps it and gives true.
			boolean isHighToLow = false;	// 高い方から低い方
			
			if (isPolylineOrderUpward) {
				if (point3dFirst0.z > point3dLast0.z) {
					// Reversing changes the polyline in place. It is reversed before the profile
					// and the stations are taken, so distances along it are measured from the new
					// first point. The end Z values read above are not swapped.
					polylineArray1[0].reverse();
					isHighToLow = false;
				} else {
					isHighToLow = false;
				}
			} else if (isPolylineOrderDownward) {
				if (point3dFirst0.z < point3dLast0.z) {
					polylineArray1[0].reverse();
					isHighToLow = true;
				} else {
					isHighToLow = true;
				}
			} else if (isPolylineOrderDefault) {
				// The default order never reverses; it only records the direction. Equal end
				// elevations cannot be classified, and that case returns and stops the rest of the
				// shapefile.
				if (point3dFirst0.z > point3dLast0.z) {
					isHighToLow = true;
				} else if (point3dFirst0.z < point3dLast0.z) {
					isHighToLow = false;
				} else {
					landReport.report(4, shpData.getFileName() + " レコード番号=" + (jj + 1) + " TIFF(標高)からZ値が同じで、低い方と高い方が判定できません");
					return;
				}
			} else {
				// This branch is reached only if none of the three order flags is set; it returns
				// without any report entry.
				ErrorLog.println("TIFFElevToSection5Action::process08 unknown polyline order");
				return;
			}
			
			// The longitudinal profile is sampled from the grid along the oriented line. A null
			// profile skips only this record.
			Polyline3d polyline3dLong = RectGridXYProfile.getProfile0(rectGridXy, polylineArray1[0]);	// 断面
			if (polyline3dLong == null) {
				continue;
			}
			
			// The attribute value becomes part of the save file name. Through getFileNameForSave
			// it is also the key compared with column 0 of the CSV rows.
			String stringIn = shpRecord1[jj].getAttributeString(fieldNameIn);	// フィールドの値
			
			// The stream is added to the output list before any cross section exists. It is
			// therefore saved even if process09 adds no crosses, in which case only the
			// longitudinal line appears in the DXF and KML.
			DataSetStream dataSetStream = new DataSetStream(shpData.getFileName(), stringIn, polyline3dLong);	// 断面のデータ
			arrayListDataSet.add(dataSetStream);
			
			// 情報
			Polyline3d polyline3d1 = (Polyline3d)polyline3dLong.clone();
			Point3d point3dFirst1 = polyline3d1.getFirstPoint();
			SECTION_INFO.addInfo(jj + 1, "断面" + shpData.getFileName() + " フィールド値=「" + stringIn + "」 頂点数=" + Fmt.insertComma(polyline3d1.size()), polyline3d1, point3dFirst1, polyline3d1);
			
			// The 2D line passed on is the oriented polyline itself, not the sampled profile.
			// Station distances are measured along it.
			process09(polylineArray1[0], isHighToLow, point3ss, rectGridXy, dataSetStream, POINT_INFO, SECTION_INFO);
		}
		
	}
	
	/**
	 * 機能を実行する。<br>
	 * process08 から呼び出される
	 * @param polyline2d Polyline2d 平面断面
	 * @param isHighToLow boolean 高い方から低い方のときに true
	 * @param Point3s[] point3ss 点データ
	 * @param RectGridXY rectGridXy
	 * @param DataSetStream dataSetStream データセット
	 * @param POINT_INFO 要素の点 pointInfo
	 * @param SECTION_INFO 要素の線 (図形情報) polylineInfo
	 */
	private void process09(Polyline2d polyline2d, boolean isHighToLow, Point3s[] point3ss, RectGridXY rectGridXy, DataSetStream dataSetStream, CheckInfo POINT_INFO, CheckInfo SECTION_INFO) {
		
		// These settings are read from the dialog on every call. crossSectionWidth is the length
		// of each side, so a full section spans twice that.
		double crossSectionPitch = tiffElevToSection5Dialog.getCrossSectionPitch();	// 横断面の取得間隔（メートル）
		double crossSectionWidth = tiffElevToSection5Dialog.getCrossSectionWidth();	// 横断の取得幅（片側）（メートル））
		double relativeElevation = tiffElevToSection5Dialog.getRelativeElevation();	// 比高
		
		// This name is both the CSV lookup key in processSearchPoint3s and the label of the
		// deepest-bed info points.
		String fileNameForSave = dataSetStream.getFileNameForSave();	// 保存用のファイル名
		
		// This counter numbers the boundary-point info entries. It counts only sides where a cut
		// piece was found, so it can grow by 0, 1 or 2 per station.
		int linePointII = 0;	// 線と点をまとめた ii
		
		// This is a truncated station estimate for the progress display. A 1234.5 m line with a
		// 100 m pitch gives 12.
		measureCountAll = (int)(polyline2d.getLength() / crossSectionPitch);	// 画面表示用
		
		// The loop has no bound of its own. It ends through break when the station distance passes
		// the line end or a required lookup fails; continue skips only the rest of one station.
		for (int ii = 0; ; ii++) {	// 縦断に沿って繰り返す
			// Stations sit at whole multiples of the pitch, starting at the first point. With a 50
			// m pitch they are 0, 50, 100 and so on.
			double distance2D = crossSectionPitch * ii;
			
			// Geom2d returns its point through the static fields intersectionX and intersectionY.
			// They are read immediately, before the perpendicular calls below reuse those fields.
			boolean canGetPoint = Geom2d.getPointDistance(polyline2d.size(), polyline2d.getX(), polyline2d.getY(), distance2D);	// 断面取得線上
			if (!canGetPoint) {
				break;
			}
			
			measureCountCurrent = ii + 1;	// 画面表示用
			measureString1 = "追加距離=" + distance2D;
			
			// 断面中心位置（左右を分ける位置） ii 
			double centerX = Geom2d.intersectionX;
			double centerY = Geom2d.intersectionY;
			
			Point3d point3d0 = new Point3d(centerX, centerY, -999.0);
			
			// A station whose centre has no grid elevation ends the whole line with break. Crosses
			// already added for earlier stations are kept.
			boolean centerZGet = rectGridXy.getAltitude(point3d0);	// TIFF(標高)から標高を取得
			if (!centerZGet) {
				ErrorLog.println("TIFFElevToSection5Action::process09 cannot get centeZ for ii = " + ii);
				POINT_INFO.addInfo(0, "TIFF(標高)からZ値が取得できません", point3d0, point3d0);
				break;
			}
			
			// 最深河床のCSVから Z 値を取得
			Point3s point3s1 = processSearchPoint3s(point3ss, dataSetStream, distance2D);
			if (point3s1 == null) {
				ErrorLog.println("TIFFElevToSection5Action::process09 cannot get point3s1 for ii = " + ii);
				POINT_INFO.addInfo(0, "最深河床のCSVからZ値が取得できません", point3d0, point3d0);
				break;
			}
			
			// 点
			String stringLayer92 = "最深河床";
			String string920 = stringLayer92 + " " + fileNameForSave;
			String string921 = string920 + " " + (ii + 1);
			String string922 = string921 + " Z = " + Fmt.fmt(point3s1.z, THIRD_3TH);
			// The deepest-bed point is shown with the station number. Its z value is the base of
			// the relative-elevation cut further down.
			Point3d point3d1 = new Point3d(point3s1.x, point3s1.y, point3s1.z);
			POINT_INFO.addInfo(ii + 1, string922, point3d1, point3d1);
			
			
			// 横断を追加
			boolean isCrossSectionCenter0 = tiffElevToSection5Dialog.isCrossSectionCenter0();	// 断面取得線上
			boolean isCrossSectionCenter1 = tiffElevToSection5Dialog.isCrossSectionCenter1();	// TIFFから最深位置
			
			if (isCrossSectionCenter0) {	// 断面取得線上
			} else if (isCrossSectionCenter1) {	//TIFFから最深位置
				centerX = point3s1.x;
				centerY = point3s1.y;
			} else {
				ErrorLog.println("TIFFElevToSection5Actionprocess09 isCrossSectionCenter unknown");	// 異常
				break;
			}
			
			// 左を作成
			boolean canGetLeftTerminal = Geom2d.getPerpendicularPoint(polyline2d.size(), polyline2d.getX(), polyline2d.getY(), distance2D, true, crossSectionWidth);
			if (!canGetLeftTerminal) {
				ErrorLog.println("TIFFElevToSection5Action::process09 cannot get left terminal ii = " + ii);
				break;
			}
			double leftTerminalX = Geom2d.intersectionX;
			double leftTerminalY = Geom2d.intersectionY;
			// Each side is a two-point line from the centre to its terminal. The sampled profile
			// therefore starts at the centre, and getLastPoint of a cut piece is the outer end.
			Polyline2d polyline2dL0 = new Polyline2d(2);
			polyline2dL0.add(centerX, centerY);
			polyline2dL0.add(leftTerminalX, leftTerminalY);
			Polyline3d polyline3dL0 = RectGridXYProfile.getProfile0(rectGridXy, polyline2dL0);	// 断面
			// A profile that cannot be sampled skips this station with continue. A terminal that
			// cannot be computed stops the line with break.
			if (polyline3dL0 == null) {
				ErrorLog.println("TIFFElevToSection5Action::process09 polyline3dL0 is null for ii = " + ii);
				continue;
			}
			
			// 右を作成
			boolean canGetRightTerminal = Geom2d.getPerpendicularPoint(polyline2d.size(), polyline2d.getX(), polyline2d.getY(), distance2D, false, crossSectionWidth);
			if (!canGetRightTerminal) {
				ErrorLog.println("TIFFElevToSection5Action::process09 cannot get left terminal ii = " + ii);
				break;
			}
			double rightTerminalX = Geom2d.intersectionX;
			double rightTerminalY = Geom2d.intersectionY;
			Polyline2d polyline2dR0 = new Polyline2d(2);
			polyline2dR0.add(centerX, centerY);
			polyline2dR0.add(rightTerminalX, rightTerminalY);
			Polyline3d polyline3dR0 = RectGridXYProfile.getProfile0(rectGridXy, polyline2dR0);	// 断面
			if (polyline3dR0 == null) {
				ErrorLog.println("TIFFElevToSection5Action::process09 polyline3dR0 is null for ii = " + ii);
				continue;
			}
			
			// The cut threshold is the deepest-bed Z plus the relative elevation: a bed Z of 12.3
			// with a relative elevation of 5 gives 17.3. When no cut piece is returned, the
			// full-width profile is stored instead.
			Polyline3d polyline3dL1 = polyline3dL0.createPolyline3dAtElevation(point3s1.z + relativeElevation);	// 断面 Z = point3s1.z + relativeElevation
			if (polyline3dL1 == null) {
				polyline3dL1 = polyline3dL0;
			}
			
			Polyline3d polyline3dR1 = polyline3dR0.createPolyline3dAtElevation(point3s1.z + relativeElevation);	// 断面 Z = point3s1.z + relativeElevation
			if (polyline3dR1 == null) {
				polyline3dR1 = polyline3dR0;
			}
			
			// 横断の情報
			consecutiveConfirm++;
			Polyline3d polyline3d1 = (Polyline3d)polyline3dL1.clone();
			Point3d point3dFirst1 = polyline3d1.getFirstPoint();
			double length2DL = polyline3d1.getLength2D();
			SECTION_INFO.addInfo(consecutiveConfirm, "左側 幅=" +  Fmt.fmt(length2DL, THIRD_3TH), polyline3d1, point3dFirst1, polyline3d1);
			
			Polyline3d polyline3d2 = (Polyline3d)polyline3dR1.clone();
			Point3d point3dFirst2 = polyline3d2.getFirstPoint();
			double length2DR = polyline3d2.getLength2D();
			SECTION_INFO.addInfo(consecutiveConfirm, "右側 幅=" +  Fmt.fmt(length2DR, THIRD_3TH), polyline3d2, point3dFirst2, polyline3d2);
			
			// The stored pieces, cut or full, are what the DXF, KML and SIM savers and the polygon
			// builder use. The distance is set right away, so every stored cross has a distance
			// even if the station is cut short below.
			DataSetCross dataSetCross = dataSetStream.addPolyline3dCross(polyline3dL1, polyline3dR1);
			dataSetCross.setDistance2D(distance2D);	// 2D距離
			
			
			// 縦断の連続標高点（前後)
			Polyline2d polyline2d0 = dataSetStream.getPolyline3dLongitudinal().createPolyline2d();	// 縦断
			
			// Both values stay -999.0 if no vertex of the longitudinal line has a grid elevation.
			double elevationFirst = -999.0;	// 最初の標高
			double elevationLast = -999.0;	// 最後の標高
			
			int size0 = polyline2d0.size();
			double[] ax0 = polyline2d0.getX();
			double[] ay0 = polyline2d0.getY();
			// The scan runs from the start and keeps the first vertex with an elevation. The next
			// loop does the same from the end.
			for (int jj = 0; jj < size0; jj++) {
				Point3d point3d01 = new Point3d(ax0[jj], ay0[jj], -999.0);
				boolean zGet1 = rectGridXy.getAltitude(point3d01);
				if (zGet1) {
					elevationFirst = point3d01.z;
					break;
				}
			}
			for (int jj = size0 - 1; jj >= 0; jj--) {
				Point3d point3d02 = new Point3d(ax0[jj], ay0[jj], -999.0);
				boolean zGet1 = rectGridXy.getAltitude(point3d02);
				if (zGet1) {
					elevationLast = point3d02.z;
					break;
				}
			}
			
			// A window of half a pitch on each side of the station is cut from the line: station
			// 100 with a 50 m pitch gives 75 to 125. If no piece is returned, the cross stays
			// stored without widths or boundary points, so the point shapefile leaves it out.
			Polyline2d polyline2dPart = Polyline2dUtil.getPartPolyline(polyline2d0, (distance2D - (crossSectionPitch / 2.0)), (distance2D + (crossSectionPitch / 2.0)));	//  縦断から距離で断片を取得
			if (polyline2dPart == null) {
				ErrorLog.println("TIFFElevToSection5Action::process09 cannot get polyline2dPart");
				continue;
			}
			
			// These calls use the same threshold as above, through the overload with the extra
			// argument 3. A null result leaves that side's width and boundary point unset; the
			// width defaults to 0.0 and the point to null.
			Polyline3d polyline3dL2 = polyline3dL0.createPolyline3dAtElevation(point3s1.z + relativeElevation, 3);	// 断面 Z = point3s1.z + relativeElevation
			Polyline3d polyline3dR2 = polyline3dR0.createPolyline3dAtElevation(point3s1.z + relativeElevation, 3);	// 断面 Z = point3s1.z + relativeElevation
			
			if (polyline3dL2 != null) {
				
				Point3d point3dLast = polyline3dL2.getLastPoint();
				double length2DL1 = polyline3dL2.getLength2D();
				
				// The sign encodes the side relative to the travel direction. Going high to low,
				// left widths are negative and right widths positive; going low to high, the signs
				// flip. Example: a 23.4 m left piece on a high-to-low line is stored as -23.4.
				if (isHighToLow) {				// 高いほうから低い方へ（上流から下流に沿って）
					dataSetCross.setWidthL(-length2DL1);			// 比高5mの幅
				} else {						// 低いほうから高い方へ（下流から上流に沿って）
					dataSetCross.setWidthL(length2DL1);			// 比高5mの幅
				}
				// The boundary point is the outer end of the cut piece, where the profile reaches
				// the threshold elevation.
				dataSetCross.setPoint3dNextL(point3dLast);	// 境界線
				
				Polyline3d polyline3d10 = (Polyline3d)polyline3dL2.clone();
				// The info entry is anchored at the piece's last point, the boundary, even though
				// the variable is named First.
				Point3d point3dFirst10 = polyline3d10.getLastPoint();
				linePointII++;
				POINT_INFO.addInfo(linePointII, "次の標高差5mの地点 左側", polyline3d10, point3dFirst10, polyline3d10);
			}
			
			if (polyline3dR2 != null) {
				
				Point3d point3dLast = polyline3dR2.getLastPoint();
				double length2DR1 = polyline3dR2.getLength2D();
				
				if (isHighToLow) {				// 高いほうから低い方へ（上流から下流に沿って）
					dataSetCross.setWidthR(length2DR1);			// 比高5mの幅
				} else {						// 低いほうから高い方へ（下流から上流に沿って）
					dataSetCross.setWidthR(-length2DR1);			// 比高5mの幅
				}
				dataSetCross.setPoint3dNextR(point3dLast);	// 境界線
				
				Polyline3d polyline3d10 = (Polyline3d)polyline3dR2.clone();
				Point3d point3dFirst10 = polyline3d10.getLastPoint();
				linePointII++;
				POINT_INFO.addInfo(linePointII, "次の標高差5mの地点 右側", polyline3d10, point3dFirst10, polyline3d10);
			}
			
		}
		
	}
	
	/**
	 * 最深河床の点データを CSV ファイルから読み込む
	 * @return Point3s[] 
	 */
	private Point3s[] processOpenCsv() {
		// The CSV path must be an existing directory. A single CSV file is rejected as not a
		// folder.
		String stringOpenCsv = tiffElevToSection5Dialog.getOpenCsv();	// 最深河床のCSV
		if (stringOpenCsv == null || stringOpenCsv.length() == 0) {
			ErrorLog.println("TIFFElevToSection5Action::processOpenCsv stringOpenCsv is null");
			landReport.report(4, "最深河床のCSVファイルのフォルダが指定されていません");
			return null;
		}
		File folderOpenCsv = new File(stringOpenCsv);	// 最深河床のcsvファイルフォルダ
		if (!folderOpenCsv.exists()) {
			ErrorLog.println("TIFFElevToSection5Action::processOpenCsv folderOpenCsv is not exist");
			landReport.report(4, folderOpenCsv.getAbsolutePath() + "最深河床のCSVファイルのフォルダがありません");
			return null;
		}
		if (!folderOpenCsv.isDirectory()) {
			ErrorLog.println("TIFFElevToSection5Action::processOpenCsv folderOpenCsv is not folder");
			landReport.report(4, folderOpenCsv.getAbsolutePath() + "最深河床のCSVファイルのフォルダには、フォルダではありません");
			return null;
		}
		// Every CSV file in the folder is read into one point array. processSearchPoint3s then
		// picks rows by name and distance rather than by file.
		File[] fileOpenCsv = CSVFileUtil.listupCsvFiles(folderOpenCsv, landReport);
		if (fileOpenCsv == null || fileOpenCsv.length == 0) {
			ErrorLog.println("TIFFElevToSection5Action::processOpenCsv folderOpenCsv fileOpenCsv is null");
			landReport.report(4, folderOpenCsv.getAbsolutePath() + "最深河床のCSVファイルのフォルダには、csvフォルダではありません");
			return null;
		}
		
		// The points are read with these fixed arguments, passing this action as one of them.
		// processSearchPoint3s later casts each point's getSource to String and re-parses it, so
		// that text must hold the full comma-separated row.
		Point3s[] point3ss = TXTReadPointUtil.readPointFile0(fileOpenCsv, 3, 4, 5, true, 0.0, 1, this, appMediator, landReport);
		
		// The measure state is reset again after reading, before the polyline processing starts.
		super.measureInitialize();
		
		if (point3ss == null) {
			return null;
		}
		
		// This is a trace of the total point count only; the count is not used elsewhere.
		Chk.wrt("TIFFElevToSection5Action::processOpenCsv point3s.length = " + point3ss.length);
		
		return point3ss;
	}
	
	/**
	 * 最深河床CSV点データ Point3s[] から、 DataSetStream の data により、指定距離 distance2D の点 Point3s を探す
	 * @param Point3s[] point3ss CSVから読み込んだ点データ
	 * @param dataSetStream 縦断線とフィールド値
	 * @param distance2D 距離
	 * @return Point3s
	 */
	private Point3s processSearchPoint3s(Point3s[] point3ss, DataSetStream dataSetStream, double distance2D) {
		
		// The lookup key is the same save name used for the output files, so CSV column 0 has to
		// be written with that naming rule.
		String fileNameForSave = dataSetStream.getFileNameForSave();
		
		// This is a linear scan repeated for every station, and the first matching row wins. Rows
		// with a null source, unparseable text or fewer than 7 fields are skipped.
		for (int ii = 0; ii < point3ss.length; ii++) {
			
			String string0 = (String)point3ss[ii].getSource();
			if (string0 == null) {
				Chk.wrt("TIFFElevToSection5Action::processSearchPoint3s string0 is null for ii = " + ii);
				continue;
			}
			String[] string1 = StringUtil.parseCommaToString(string0);
			if (string1 == null) {
				Chk.wrt("TIFFElevToSection5Action::processSearchPoint3s string1 is null for ii = " + ii);
				continue;
			}
			if (string1.length < 7) {
				Chk.wrt("TIFFElevToSection5Action::processSearchPoint3s string1.length = " + string1.length);
				continue;
			}
			
			// Column 0 must equal the save name, ignoring case. Column 1 must lie within 1.0 of
			// the station distance, inclusive: station 100 matches 100.8 and 101.0 but not 101.2.
			if (string1[0].compareToIgnoreCase(fileNameForSave) == 0 && !(Math.abs(StringUtil.parseDouble(string1[1]) - distance2D) > 1.0)) {
				return point3ss[ii];
			}
		}
		
		ErrorLog.println("TIFFElevToSection5Action::processSearchPoint3s not match fileNameForSave = " + fileNameForSave + " distance2D = " + distance2D);
		return null;
	}
	
	/**
	 * 比高範囲のポリゴンセットの保存
	 * @param dataSetStreamArray DataSetStream[] データセットの配列
	 */
	private void processSaveShpPolygon0(DataSetStream[] dataSetStreamArray) {
		
		// A blank folder setting means this output is not wanted and is skipped silently. A folder
		// that does not exist is reported.
		String stringSaveShpPolygon = tiffElevToSection5Dialog.getSaveShpPolygon();		// シェープポリゴンファイルセット　フォルダ
		if (stringSaveShpPolygon == null || stringSaveShpPolygon.length() == 0) {
			return;
		}
		File folderSaveShpPolygon = new File(stringSaveShpPolygon);	// 比高範囲のポリゴンの保存フォルダ
		if (!folderSaveShpPolygon.exists()) {
			landReport.report(4, folderSaveShpPolygon.getAbsolutePath() + "　ポリゴンのシェープファイル保存のフォルがありませ");
			return;
		}
		
		// Each stream writes its own polygon shapefile, named by its save name.
		for (int ii = 0; ii < dataSetStreamArray.length; ii++) {
			processSaveShpPolygon1(dataSetStreamArray[ii], folderSaveShpPolygon);
		}
	}
	
	/**
	 * 保存 1
	 * @param dataSetStream データセット
	 * @param folderSaveShpPolygon 比高範囲のポリゴンの保存フォルダ
	 */
	private void processSaveShpPolygon1(DataSetStream dataSetStream, File folderSaveShpPolygon) {
		
		// The measure state is reset before polygon building, which is reported to the user as a
		// separate step.
		super.measureInitialize();
		
		landReport.report(3, "比高5mの範囲のポリゴン作成開始...");
		appMediator.showReportLastRow();
		
		// A null info argument means the merged polygons are not added to any info list.
		PolygonOutside[] polygonOutsideArray = dataSetStream.createPolygonOutside(null);
		
		landReport.report(3, "比高5mの範囲のポリゴン作成終了");
		appMediator.showReportLastRow();
		
		// A null result, for example a stream with fewer than two crosses, writes no polygon file.
		if (polygonOutsideArray == null) {
			return;
		}
		
		String fileNameForSave = dataSetStream.getFileNameForSave();			// 保存用のファイル名
		File fileSaveShpPolygon00 = new File(folderSaveShpPolygon, fileNameForSave + ".shp");	// ポリゴンのシェープファイル
		
		// フィールド名 		  0
		String[] fieldName = {FIELD_NAME_ID};
		
		// フィールドの種類 	  0
		char[] fieldCode = {'N'};
		
		// フィールドの幅 	  0
		int[] fieldLong = {9};
		
		// フィールドの小数点以下の桁数 0
		int[] fieldFuken = {0};
		
		int[] indexDBF0 = {0};
		int[] indexDBF1 = {0};
		
		// 15 is the ESRI shape type code for PolygonZ.
		SHPData shpData0 = new SHPData(15, fileSaveShpPolygon00.getName(), fileSaveShpPolygon00.getAbsolutePath(), fieldName, fieldCode, fieldLong, fieldFuken, indexDBF0, indexDBF1, landReport);
		shpData0.setEditable();
		
		// There is one record per merged polygon, numbered 1, 2, 3 and so on in array order.
		for (int ii = 0; ii < polygonOutsideArray.length; ii++) {
			SHPRecord shpRecordAdd = shpData0.createNewRecord();
			
			shpRecordAdd.setAttributeInt(FIELD_NAME_ID, (ii + 1));	// 一連番
			
			SHPRecordUtil.addPolygonOutside(shpRecordAdd, polygonOutsideArray[ii]);
			
			shpData0.addRecord(shpRecordAdd);
		}

		// A file is written only when records exist. The .prj file is written only after the
		// shapefile write succeeds, using the dialog's coordinate system number.
		int nbrAlive = shpData0.getRecordCountAlive();
		if (nbrAlive > 0) {
			// The unlicensed state is passed on to the writer as isChemoir.
			boolean isChemoir = !hasLicense;
			boolean writeOK = SHPWriteUtil.writeShpFile(shpData0, fileSaveShpPolygon00, landReport, "レコード数=" + nbrAlive, isChemoir);
			if (writeOK) {
				int coordSystemNumber = tiffElevToSection5Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData0.getFullName(), coordSystemNumber, landReport);
			}
		}
	
	}
	
	/**
	 * 比高5m地点2のポイントを ESRIシェープファイル点データ保存
	 * @param dataSetStreamArray DataSetStream[] データセットの配列
	 */
	private void processSaveShpPoint0(DataSetStream[] dataSetStreamArray) {
		
		// Same folder rules as the polygon output: blank means skip silently, missing is reported.
		String stringSaveShpPoint = tiffElevToSection5Dialog.getSaveShpPoint();		// シェープ点ファイル保存　フォルダ
		if (stringSaveShpPoint == null || stringSaveShpPoint.length() == 0) {
			return;
		}
		File folderSaveShpPoint = new File(stringSaveShpPoint);	// 比高5m地点2のポイントの保存フォルダ
		if (!folderSaveShpPoint.exists()) {
			landReport.report(4, folderSaveShpPoint.getAbsolutePath() + "　比高5m地点2のポイントのシェープファイル保存のフォルがありませ");
			return;
		}
		
		// Each stream writes its own point shapefile.
		for (int ii = 0; ii < dataSetStreamArray.length; ii++) {
			processSaveShpPoint1(dataSetStreamArray[ii], folderSaveShpPoint);
		}
		
	}
	
	/**
	 * 保存 2
	 * @param dataSetStream データセット
	 * @param folderSaveShpPoint 比高5m地点2のポイントの保存フォルダ
	 */
	private void processSaveShpPoint1(DataSetStream dataSetStream, File folderSaveShpPoint) {
		
		// getDataSetCross returns null for fewer than two crosses, so such a stream writes no
		// point file.
		DataSetCross[] dataSetCrossArray = dataSetStream.getDataSetCross();	// 横断データ
		if (dataSetCrossArray == null || dataSetCrossArray.length <= 0) {
			return;
		}
		
		// The file is skipped when no cross has a boundary point on either side. That happens when
		// every station missed its cut piece or its line window.
		boolean hasPoint3d = false;
		for (int ii = 0; ii < dataSetCrossArray.length; ii++) {
			if (dataSetCrossArray[ii].getPoint3dNextL() != null) {
				hasPoint3d = true;
				break;
			}
			if (dataSetCrossArray[ii].getPoint3dNextR() != null) {
				hasPoint3d = true;
				break;
			}
		}
		if (!hasPoint3d) {
			return;
		}
		
		String fileNameForSave = dataSetStream.getFileNameForSave();			// 保存用のファイル名
		File fileSaveShpPoint00 = new File(folderSaveShpPoint, fileNameForSave + ".shp");	// 比高5m地点のポイントのシェープファイル
		
		// フィールド名 		  0
		String[] fieldName = {
			FIELD_NAME_0_ID,		// 断面のファイル名
			FIELD_NAME_1_DISTANCE,	// 2D距離
			FIELD_NAME_2_WIDTH,		// 幅(メートル)
			FIELD_NAME_3_X,			// X
			FIELD_NAME_4_Y,			// Y
			FIELD_NAME_5_Z			// Z
		};
		
		// フィールドの種類 	  0
		char[] fieldCode = {
			'C',	// 断面のファイル名
			'N',	// 2D距離
			'N',	// 幅(メートル)
			'N',	// X
			'N',	// Y
			'N'		// Z
		};
		
		// フィールドの幅 	  0
		int[] fieldLong = {
			254,	// 断面のファイル名
			13,	// 2D距離
			13,	// 幅(メートル)
			13,	// X
			13,	// Y
			13	// Z
		};
		
		// フィールドの小数点以下の桁数 0
		int[] fieldFuken = {
			0,					// 断面のファイル名
			DECIMAL_PLACE_3,	// 2D距離
			DECIMAL_PLACE_3,	// 幅(メートル)
			DECIMAL_PLACE_3,	// X
			DECIMAL_PLACE_3,	// Y
			DECIMAL_PLACE_3		// Z
		};
		
		// There is one entry per field in each of these arrays, matching the six-field layout
		// above.
		int[] indexDBF0 = {0, 0, 0, 0, 0, 0};
		int[] indexDBF1 = {0, 0, 0, 0, 0, 0};
		
		// 11 is the ESRI shape type code for PointZ.
		SHPData shpData0 = new SHPData(11, fileSaveShpPoint00.getName(), fileSaveShpPoint00.getAbsolutePath(), fieldName, fieldCode, fieldLong, fieldFuken, indexDBF0, indexDBF1, landReport);
		shpData0.setEditable();
		
		// Each cross adds up to two records, left then right, sharing the station distance. The
		// signed width from process09 is written as it is.
		for (int ii = 0; ii < dataSetCrossArray.length; ii++) {
			Point3d point3dNextL = dataSetCrossArray[ii].getPoint3dNextL();	// 左側 比高5m地点
			Point3d point3dNextR = dataSetCrossArray[ii].getPoint3dNextR();	// 右側 比高5m地点
			
			double distance2D = dataSetCrossArray[ii].getDistance2D();	// 2D距離
			
			if (point3dNextL != null) {
				double width = dataSetCrossArray[ii].getWidthL();	// 幅(メートル)
				
				SHPRecord shpRecordAdd = shpData0.createNewRecord();
				
				shpRecordAdd.setAttributeString(FIELD_NAME_0_ID, fileNameForSave);	// 断面のファイル名
				shpRecordAdd.setAttributeDouble(FIELD_NAME_1_DISTANCE, distance2D);	// 2D距離
				shpRecordAdd.setAttributeDouble(FIELD_NAME_2_WIDTH, width);			// 幅(メートル)
				shpRecordAdd.setAttributeDouble(FIELD_NAME_3_X, point3dNextL.x);		// X
				shpRecordAdd.setAttributeDouble(FIELD_NAME_4_Y, point3dNextL.y);		// Y
				shpRecordAdd.setAttributeDouble(FIELD_NAME_5_Z, point3dNextL.z);		// Z
				
				SHPRecordUtil.addPoint3d(shpRecordAdd, point3dNextL);
				
				shpData0.addRecord(shpRecordAdd);
			}
			
			if (point3dNextR != null) {
				double width = dataSetCrossArray[ii].getWidthR();	// 幅(メートル)
				
				SHPRecord shpRecordAdd = shpData0.createNewRecord();
				
				shpRecordAdd.setAttributeString(FIELD_NAME_0_ID, fileNameForSave);	// 断面のファイル名
				shpRecordAdd.setAttributeDouble(FIELD_NAME_1_DISTANCE, distance2D);	// 2D距離
				shpRecordAdd.setAttributeDouble(FIELD_NAME_2_WIDTH, width);			// 幅(メートル)
				shpRecordAdd.setAttributeDouble(FIELD_NAME_3_X, point3dNextR.x);		// X
				shpRecordAdd.setAttributeDouble(FIELD_NAME_4_Y, point3dNextR.y);		// Y
				shpRecordAdd.setAttributeDouble(FIELD_NAME_5_Z, point3dNextR.z);		// Z
				
				SHPRecordUtil.addPoint3d(shpRecordAdd, point3dNextR);
				
				shpData0.addRecord(shpRecordAdd);
			}
			
		}
		
		int nbrAlive = shpData0.getRecordCountAlive();
		if (nbrAlive > 0) {
			boolean isChemoir = !hasLicense;
			boolean writeOK = SHPWriteUtil.writeShpFile(shpData0, fileSaveShpPoint00, landReport, "レコード数=" + nbrAlive, isChemoir);
			if (writeOK) {
				int coordSystemNumber = tiffElevToSection5Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData0.getFullName(), coordSystemNumber, landReport);
			}
		}
	}
	
		
	/**
	 * 縦断線と横断線を DXF(3D) に保存
	 * @param dataSetStreamArray データセットの配列
	 */
	private void processSaveDxf3D0(DataSetStream[] dataSetStreamArray) {
		
		// Same folder rules as the other savers.
		String stringSaveDxf3D	= tiffElevToSection5Dialog.getSaveDxf3D();	// DXF(3D)保存フォルダ
		if (stringSaveDxf3D == null || stringSaveDxf3D.length() == 0) {
			return;
		}
		
		File folderSaveDxf3D = new File(stringSaveDxf3D);	// 縦断・横断を保存するDXFフォルダ
		if (!folderSaveDxf3D.exists()) {
			landReport.report(4, "DXF(3D)保存のフォルダ「" + folderSaveDxf3D.getAbsolutePath() + "」がありませ");
			return;
		}
		
		// Each stream gets its own DXF file, named by its save name.
		for (int ii = 0; ii < dataSetStreamArray.length; ii++) {
			processSaveDxf3D1(dataSetStreamArray[ii], folderSaveDxf3D);
		}
	}
	/**
	 * DXF(3D)に保存 1
	 * @param dataSetStream データセット
	 * @param folderSaveDxf3D DXF(3D)保存フォルダ
	 */
	private void processSaveDxf3D1(DataSetStream dataSetStream, File folderSaveDxf3D) {
		
		// Unlike the SIM saver, this method always writes a file, because the longitudinal line is
		// present even without crosses.
		String fileNameForSave = dataSetStream.getFileNameForSave();			// 保存用のファイル名
		File fileDestination = new File(folderSaveDxf3D, fileNameForSave + ".dxf");	// 縦断・横断のDXFファイル
		
		Polyline3d polyline3dLongitudinal = dataSetStream.getPolyline3dLongitudinal();	// 縦断線
		
		// The longitudinal line goes on layer "0" and all cross pieces on layer "1", with the
		// colour numbers 7 and 5 passed to addLayer.
		DXFData dxfData = new DXFData(null, fileDestination.getName(), fileDestination.getAbsolutePath());
		dxfData.addLayer("0", 7, 0);
		dxfData.addLayer(LAYER_NAME_1, 5, 0);
		
		int nbrPolylineTotal = 0;
		
		dxfData.addPolyline(polyline3dLongitudinal, "0");	// 縦断線
		nbrPolylineTotal++;
		
		// A null result (fewer than two crosses) leaves only the longitudinal line in the file.
		DataSetCross[] dataSetCrossArray = dataSetStream.getDataSetCross();			// 横断データ
		if (dataSetCrossArray != null) {
			for (int ii = 0; ii < dataSetCrossArray.length; ii++) {
				dxfData.addPolyline(dataSetCrossArray[ii].polyline3dL, LAYER_NAME_1);	// 横断左
				nbrPolylineTotal++;
				dxfData.addPolyline(dataSetCrossArray[ii].polyline3dR, LAYER_NAME_1);	// 横断右
				nbrPolylineTotal++;
			}
		}
		
		// The data extent is updated after every polyline is added and before the file is written.
		dxfData.updateDataRect();
		
		// A failed write goes only to ErrorLog. A successful one is reported with the polyline
		// count, 1 + 2 per cross.
		boolean writeOK = dxfData.writeToFile(dxfData.getFullName(), null, false, landReport);
		if (writeOK) {
			landReport.reportSave(fileDestination, "ポリライン数=" + Fmt.insertComma(nbrPolylineTotal));
		} else {
			ErrorLog.println("TIFFElevToSection5Action::processSaveDxf3D1 cannot save " + fileDestination.getAbsolutePath());
		}
	}
	
	/**
	 * 横断の左右端点の座標を SIM に保存
	 * @param dataSetStreamArray データセットの配列
	 */
	private void processSaveSimPoint0(DataSetStream[] dataSetStreamArray) {
		
		String stringSaveSim = tiffElevToSection5Dialog.getSaveSimPoint();		// SIM点保存　フォルダ
		if (stringSaveSim == null || stringSaveSim.length() == 0) {
			return;
		}
		File folderSaveSim = new File(stringSaveSim);	// SIM保存フォルダ
		if (!folderSaveSim.exists()) {
			landReport.report(4, "SIM保存のフォルダ「" + folderSaveSim.getAbsolutePath() + "」がありませ");
			return;
		}
		
		for (int ii = 0; ii < dataSetStreamArray.length; ii++) {
			processSaveSimPoint1(dataSetStreamArray[ii], folderSaveSim);
		}
	}
	
	/**
	 * 横断の左右端点の座標を SIM に保存 2
	 * @param dataSetStream データセット
	 * @param folderSaveSim SIM保存フォルダ
	 */
	private void processSaveSimPoint1(DataSetStream dataSetStream, File folderSaveSim) {
		
		// The SIM file is named by the save name with a .sim extension.
		String fileNameForSave = dataSetStream.getFileNameForSave();			// 保存用のファイル名
		File fileSim = new File(folderSaveSim, fileNameForSave + ".sim");	// SIMファイル
		
		DataSetCross[] dataSetCrossArray = dataSetStream.getDataSetCross();			// 横断データ
		// Fewer than two crosses means no SIM file at all.
		if (dataSetCrossArray == null) {
			return;
		}
		
		SIMData simData0 = new SIMData(fileSim.getName(), fileSim.getAbsolutePath());
		// ii1 numbers the points 1, 2, 3 and so on across both sides, while the names use the
		// station index. Three crosses give numbers 1 to 6 named L_1, R_1, L_2, R_2, L_3, R_3.
		int ii1 = 0;
		int countA01 = 0;
		
		for (int ii = 0; ii < dataSetCrossArray.length; ii++) {
			// The outer end of each stored piece is used, whether cut or full width. These points
			// are not the boundary points held in point3dNextL and point3dNextR.
			Point3d point3dNextL = dataSetCrossArray[ii].polyline3dL.getLastPoint();	// 左側 横断端点
			Point3d point3dNextR = dataSetCrossArray[ii].polyline3dR.getLastPoint();	// 右側 横断端点
			
			if (point3dNextL != null) {
				ii1++;
				String stringPointName = "L_" + (ii + 1);
				SIMPoint simPoint = new SIMPoint(ii1, stringPointName, Fmt.fmt(point3dNextL.x, THIRD_3TH), Fmt.fmt(point3dNextL.y, THIRD_3TH), Fmt.fmt(point3dNextL.z, THIRD_3TH), point3dNextL.x, point3dNextL.y, point3dNextL.z, simData0, SIM_LINE_NUMBER_ZERO);
				simData0.addPoint(simPoint);
				countA01++;
			}
			
			if (point3dNextR != null) {
				ii1++;
				String stringPointName = "R_" + (ii + 1);
				SIMPoint simPoint = new SIMPoint(ii1, stringPointName, Fmt.fmt(point3dNextR.x, THIRD_3TH), Fmt.fmt(point3dNextR.y, THIRD_3TH), Fmt.fmt(point3dNextR.z, THIRD_3TH), point3dNextR.x, point3dNextR.y, point3dNextR.z, simData0, SIM_LINE_NUMBER_ZERO);
				simData0.addPoint(simPoint);
				countA01++;
			}
			
		}
		
		// SIM点データファイルに保存
		SIMWriter simWriter0 = new SIMWriter();
		// The unlicensed state is passed to the SIM writer as isChemoir, as for the shapefiles.
		boolean isChemoir = !hasLicense;
		simWriter0.writeSimFile(fileSim.getAbsolutePath(), simData0, landReport, isChemoir);
		
		// countA01 equals the number of points added to the SIM data.
		landReport.reportSave(fileSim, "A01の数=" + Fmt.insertComma(countA01));
	}
	
	/**
	 * kml に保存
	 * @param dataSetStreamArray データセットの配列
	 */
	private void processSaveKml0(DataSetStream[] dataSetStreamArray) {
		
		String stringSaveKml = tiffElevToSection5Dialog.getSaveKml();	// kml 保存フォルダ
		if (stringSaveKml == null || stringSaveKml.length() == 0) {
			return;
		}
		File folderSaveKml = new File(stringSaveKml);
		if (!folderSaveKml.exists()) {
			landReport.report(4, "kml保存のフォルダ「" + folderSaveKml.getAbsolutePath() + "」がありませ");
			return;
		}
		
		for (int ii = 0; ii < dataSetStreamArray.length; ii++) {
			processSaveKml1(dataSetStreamArray[ii], folderSaveKml);
		}
		
	}
	
	/**
	 * kml に保存 1
	 * @param dataSetStream データセット
	 * @param folderSaveKml kml 保存フォルダ
	 */
	private void processSaveKml1(DataSetStream dataSetStream, File folderSaveKml) {
		
		String fileNameForSave = dataSetStream.getFileNameForSave();			// 保存用のファイル名
		File fileDestinationKml = new File(folderSaveKml, fileNameForSave + ".kml");	// KMLファイル
		
		// The list holds clones: the longitudinal line first, then left and right pieces in
		// station order.
		ArrayList arrayList = new ArrayList(10000);
		
		arrayList.add(dataSetStream.getPolyline3dLongitudinal().clone());	// 縦断
		
		DataSetCross[] dataSetCrossArray = dataSetStream.getDataSetCross();			// 横断データ
		if (dataSetCrossArray != null) {
			for (int ii = 0; ii < dataSetCrossArray.length; ii++) {
				arrayList.add(dataSetCrossArray[ii].polyline3dL.clone());					// 横断左
				arrayList.add(dataSetCrossArray[ii].polyline3dR.clone());					// 横断右
			}
		}
		
		Polyline3d[] polyline3dArray = Polyline3dUtil.systemArraycopy(arrayList);
		
		// KML takes 2D lines, so Z is dropped here. The coordinate system number is passed along
		// for the conversion.
		Polyline2d[] polyline2dArray = Polyline3dUtil.createPolyline2d(polyline3dArray);
		
		// kmlファイルに保存
		KMLSaveUtil.saveKmlFile(fileNameForSave, polyline2dArray, tiffElevToSection5Dialog.getCoordSystemNumber(), fileDestinationKml, landReport);
	}
	


	/**
	 * データセット DataSet
	 */
	private class DataSetStream {
		/**
		 * One DataSetStream holds the results for one polyline record: its source name, attribute
		 * value, longitudinal profile and the crosses added station by station.
		 */
		String fileNameOpenShp = null;	// 縦断のシェープファイルのファイル名
		String stringFieldValue = null;	// フィールドの値
		Polyline3d polyline3dLongitudinal = null;	// 縦断
		/**
		 * Crosses are kept in station order. Polygon building pairs neighbours in this list, so
		 * the order matters.
		 */
		private ArrayList arrayListDataSetCross = new ArrayList(1000);	// 横断データ
		/**
		 * This grid stays null until process06 sets it after all crosses are built.
		 * createPolygonOutside uses it only when present.
		 */
		private RectGridXY rectGridXy = null;	// TIFF の連結 TIFF
		
		
		/**
		 * コンストラクタ
		 *
		 */
		DataSetStream(String fileNameOpenShp, String stringFieldValue, Polyline3d polyline3dLongitudinal) {
			this.fileNameOpenShp = fileNameOpenShp;
			this.stringFieldValue = stringFieldValue;
			this.polyline3dLongitudinal = polyline3dLongitudinal;
		}
		
		/**
		 * rectGridXy のセット INPUT
		 * @param rectGridXy
		 */
		void setRectGridXy(RectGridXY rectGridXy) {
			this.rectGridXy = rectGridXy;
		}

		
		/**
		 * 保存用のファイル名
		 * @return String 保存用のファイル名
		 */
		String getFileNameForSave() {
			// In single-file mode the name is the field value alone, so two records with the same
			// value get the same output name and CSV key. In folder mode the shapefile's body
			// name, an underscore and the value are joined.
			if (tiffElevToSection5Dialog.isFileOrFolderFile()) {
				return stringFieldValue;
			}
			
			String bodyName = StringUtil.getBodyName(fileNameOpenShp);
			return bodyName + "_" + stringFieldValue;
		}
		
		/**
		 * 縦断線 get の コピー
		 * @return Polyline3d 縦断
		 */
		Polyline3d getPolyline3dLongitudinal() {
			// A clone is returned, so callers can flatten or edit the line without changing the
			// stored profile.
			return (Polyline3d)polyline3dLongitudinal.clone();
		}
		
		/**
		 * 横断 add
		 * @param polyline3dL 左
		 * @param polyline3dR 右
		 * @return 横断のクラス DataSetCross
		 */
		DataSetCross addPolyline3dCross(Polyline3d polyline3dL, Polyline3d polyline3dR) {
			// The new cross is returned so process09 can set its distance, widths and boundary
			// points after adding it.
			DataSetCross polyline3d = new DataSetCross(polyline3dL, polyline3dR);
			arrayListDataSetCross.add(polyline3d);
			return polyline3d;
		}
		
		/**
		 * 横断 get
		 * @return DataSetCross[]
		 */
		DataSetCross[] getDataSetCross() {
			
			// Fewer than two crosses returns null. Every saver that uses this method treats null
			// as nothing to write.
			if (arrayListDataSetCross.isEmpty()) {
				return null;
			}
			if (arrayListDataSetCross.size() <= 1) {	// 横断が一つだけのときは除外
				return null;
			}
			Object[] objectArray0 = arrayListDataSetCross.toArray();
			DataSetCross[] dataSetCrossArray = new DataSetCross[objectArray0.length];
			System.arraycopy(objectArray0, 0, dataSetCrossArray, 0, objectArray0.length);
			return dataSetCrossArray;
		}
		
		/**
		 * ポリゴンセットを作成
		 * @param info 情報 CheckInfo INPUT
		 * @return PolygonOutside[] ポリゴンセット
		 */
		PolygonOutside[] createPolygonOutside(CheckInfo info) {
			// A band needs at least two neighbouring crosses, so zero or one cross returns null.
			if (arrayListDataSetCross.isEmpty()) {
				return null;
			}
			int size0 = arrayListDataSetCross.size();
			if (size0 <= 1) {
				return null;
			}
			Object[] objectArray0 = arrayListDataSetCross.toArray();
			DataSetCross[] dataSetCrossArray = new DataSetCross[objectArray0.length];
			System.arraycopy(objectArray0, 0, dataSetCrossArray, 0, objectArray0.length);
			
			
			
			// Each pair of neighbouring stations gives a ring: previous left end, current left
			// end, current right end, previous right end, then the first point again to close it.
			// The ends are those of the stored pieces.
			ArrayList arrayList1 = new ArrayList(size0 * 2);
			for (int ii = 1; ii < size0; ii++) {
				
				// 端点を集める
				Point3d point3d00 = dataSetCrossArray[ii - 1].polyline3dL.getLastPoint();
				Point3d point3d01 = dataSetCrossArray[ii].polyline3dL.getLastPoint();
				
				Point3d point3d11 = dataSetCrossArray[ii].polyline3dR.getLastPoint();
				Point3d point3d10 = dataSetCrossArray[ii - 1].polyline3dR.getLastPoint();
				
				// ポリゴン
				Polyline3d polyline3d0 = new Polyline3d(5);
				polyline3d0.add(point3d00);
				polyline3d0.add(point3d01);
				polyline3d0.add(point3d11);
				polyline3d0.add(point3d10);
				polyline3d0.add(point3d00);	// 閉じる
				
				// 自己交差で分割
				Polyline3d[] polyline3dArray = Polyline3dUtil.divideAtSelfIntersection1(polyline3d0, null);
				
				for (int kk = 0; kk < polyline3dArray.length; kk++) {
					double area2D = polyline3dArray[kk].getArea2D();
					// Rings with almost no area are dropped, and negative-area rings are reversed.
					// All remaining rings therefore share one orientation before they are merged.
					if (Math.abs(area2D) < 1.0000000000000002e-10) {
						Chk.wrt("TIFFElevToSection5Action::DataSetStream::createPolygonOutside ii = " + (ii - 1) + " kk = " + kk + " + area2D = " + area2D);
						continue;
					}
					if (area2D < 0.0) {
						polyline3dArray[kk].reverse();
					}
					
					arrayList1.add(polyline3dArray[kk]);
					
				}
				
			}
			
			Polyline3d[] polyline3dArray = Polyline3dUtil.systemArraycopy(arrayList1);
			if (polyline3dArray == null) {
				ErrorLog.println("TIFFElevToSection5Action::DataSetStream::createPolygonOutside polyline3d2 is null");
				return null;
			}
			
			// ポリゴンを合成
			Polyline3d[] polyline3dArray1 = Area2Util.getAdd(polyline3dArray);
			if (polyline3dArray1 == null) {
				ErrorLog.println("TIFFElevToSection5Action::DataSetStream::createPolygonOutside polyline3d3 is null");
				return null;
			}
			
			// info
			if (info != null) {
				for (int ii = 0; ii < polyline3dArray1.length; ++ii) {
					Polyline3d polyline3d = (Polyline3d)polyline3dArray1[ii].clone();
					Point3d point3dFirst = polyline3d.getFirstPoint();
					info.addInfo(ii + 1, (ii + 1) + "/" + polyline3dArray1.length + " 合成したポリゴン", polyline3d, point3dFirst, polyline3d);
				}
			}
			
			// The merged rings are converted to PolygonOutside objects. If a grid is attached,
			// their Z values are then set from it.
			PolygonOutside[] polygonOutsideArray = PolygonCheckerUtil.createPolygonOutside(polyline3dArray1);
			if (polygonOutsideArray == null) {
				ErrorLog.println("TIFFElevToSection5Action::DataSetStream::createPolygonOutside polygonOutside is null");
				return null;
			}
			
			if (rectGridXy != null) {
				PolygonOutsideUtil.setZ(polygonOutsideArray, rectGridXy);
			}
			
			return polygonOutsideArray;
		}

	}
	
	/**
	 * 横断データ メートル単位
	 */
	private class DataSetCross {
		/**
		 * The cut or full-width pieces from process09 start at the centre and end at the outer
		 * point.
		 */
		final Polyline3d polyline3dL;	// 横断左
		final Polyline3d polyline3dR;	// 横断右
		private double distance2D = 0.0;	// 縦断線上の2D位置
		/**
		 * The widths are signed by side and travel direction, as set in process09. A side with no
		 * cut piece keeps the default 0.0.
		 */
		private double widthL;			// 標高差幅 左 (符号付き)
		private double widthR;			// 標高差幅 右 (符号付き)
		/**
		 * The boundary points stay null unless a cut piece was found for that side. The point
		 * shapefile writes only non-null ones.
		 */
		private Point3d point3dNextL = null;	// 次の標高差地点 左
		private Point3d point3dNextR = null;	// 次の標高差地点 右
		
		DataSetCross(Polyline3d polyline3dL, Polyline3d polyline3dR) {
			this.polyline3dL = polyline3dL;
			this.polyline3dR = polyline3dR;
		}
		
		// 距離
		void setDistance2D(double distance2D) {
			this.distance2D = distance2D;
		}
		double getDistance2D() {
			return distance2D;
		}
		
		
		void setWidthL(double widthLI) {	// 横断左幅 を 引数のデータにセットする
			this.widthL = widthLI;
		}
		double getWidthL() {		// 横断左幅 を取得する
			return this.widthL;
		}
		
		void setWidthR(double widthRI) {	// 横断右幅 を 引数のデータにセットする
			this.widthR = widthRI;
		}
		double getWidthR() {		// 横断右幅 を取得する
			return this.widthR;
		}

		
		void setPoint3dNextL(Point3d point3dNextI) {	// 次の座標 左 を 引数のデータにセットする
			this.point3dNextL = point3dNextI;
		}
		void setPoint3dNextR(Point3d point3dNextI) {	// 次の座標 右 を 引数のデータにセットする
			this.point3dNextR = point3dNextI;
		}

		
		Point3d getPoint3dNextL() {		// 次の座標 左 を取得する
			return this.point3dNextL;
		}
		Point3d getPoint3dNextR() {		// 次の座標 右 を取得する
			return this.point3dNextR;
		}

		
	}

}
