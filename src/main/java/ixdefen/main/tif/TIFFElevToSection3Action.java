/*
 * Turns polyline shapefiles and a folder of elevation TIFF tiles into longitudinal profiles, left
 * and right cross sections, and the band those sections enclose, with each section clipped at a
 * height above its centerline point. Control runs from the dialog methods through process00 to
 * process09 in a fixed chain. Shapefiles are read and filtered, and the overlapping tiles are
 * merged into one RectGridXY. Each single-part polyline is optionally reoriented, profiled and cut
 * into cross sections at every pitch, and the resulting DataSetStream objects are written as DXF,
 * SIM, KML and polygon shapefile. All settings are read from the dialog field, which only
 * processDialog or processDialogForBatch creates, so one of them must run before process00.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import ixdefen.check.PolygonCheckerUtil;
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
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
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
 * TIFF（標高）から横断と比高5m範囲アクションのクラス
 */
public class TIFFElevToSection3Action extends WelraTroAction {

// SERIAL VERSION UID
private static final long serialVersionUID = 1L;

//--------------------------------------------------------
// クラス定数
//--------------------------------------------------------

// メニュー名
public static final String MENU_NAME = "TIFF(標高)から横断と比高5m範囲";

//--------------------------------------------------------
// インスタンス変数
//--------------------------------------------------------

// ダイアログ
private TIFFElevToSection3Dialog tiffElevToSection3Dialog = null;

// その他
private static final String FIELD_NAME_ID = "ID";
/**
 * Layer that receives every left and right cross section in the DXF output, while the longitudinal
 * line goes to layer "0".
 */
private static final String LAYER_NAME_1 = "1";
/**
 * Passed as the last argument of every SIMPoint built in processSaveSimPoint1.
 */
private static final int SIM_LINE_NUMBER_ZERO = 0;
/**
 * Decimal places used when formatting cross-section widths and SIM coordinates as text.
 */
private static final int DECIMAL_PLACE_3 = 3;

//--------------------------------------------------------
// コンストラクタ
//--------------------------------------------------------

/**
 * コンストラクタ
 * @param hasLicense
 * @param arAppMdt
 */
public TIFFElevToSection3Action(boolean hasLicense, AppMediator arAppMdt) {

	// スーパークラスのコンストラクタを呼び出す
	super(MENU_NAME, hasLicense, arAppMdt);

}

//--------------------------------------------------------
// オプションに基づいてライセンスの有無を調べる
//--------------------------------------------------------
private void processCheckLicense() {

	// オプションからライセンス取得
	if (OptOpt.option_aratani_co_jp_20231106()) {
		// This method only ever sets hasLicense to true. When neither condition holds, the value
		// given to the constructor is kept, and a true value is never cleared here.
		hasLicense = true;
	}

	// ライセンス取得
	if (AppOpt.isLicenseOK()) {
		// Either check alone is enough. The save methods later pass !hasLicense to the shapefile
		// and SIM writers.
		hasLicense = true;
	}

}

//--------------------------------------------------------
// ダイアログ（準備のみ）
//--------------------------------------------------------
@Override
public boolean processDialog() {

	// オプションからライセンスの有無を調べる
	processCheckLicense();

	// ライセンスがない場合
	if (!hasLicense) {
		// 警告ダイアログ表示
		appMediator.showWarningDialog(menuName,
				"ライセンスが設定されていないので、"
				+ "一部の情報を改変します");
	}

	// 計測の初期化
	super.measureInitialize();

	// クラス名を取得する
	String className = Util.getClassName();

	// 親Frameを取得する（nullでも良い）
	LandFrame landFrame = appMediator.getLandFrame();

	// ダイアログが構築されていない場合
	if (tiffElevToSection3Dialog == null) {

		// ダイアログを構築する
		tiffElevToSection3Dialog = new TIFFElevToSection3Dialog(menuName,
				className, null, appMediator);

		// 起動準備する
		tiffElevToSection3Dialog.initialize();

		// パックする
		tiffElevToSection3Dialog.pack();

		// センター配置する
		tiffElevToSection3Dialog.setLocationToCenter(landFrame);

	}
	// ダイアログが構築済みである場合
	else {

		// 起動準備する
		tiffElevToSection3Dialog.initialize();

	}

	// ダイアログを表示する
	tiffElevToSection3Dialog.setVisible(true);

	// OKされていない場合
	if (!tiffElevToSection3Dialog.isOK()) {
		// Cancelling the dialog ends here and the caller receives false.
		return false;
	}

	// The dialog stays in the field and is reused, so a later call only re-initializes it instead
	// of building, packing and centering it again.
	return true;

}

//--------------------------------------------------------
// ダイアログ（準備のみ、バッチ処理のみ）
//--------------------------------------------------------
public void processDialogForBatch(File arIniFile, Reportable arReport) {

	// オプションからライセンスの有無を調べる
	processCheckLicense();

	// クラス名を取得する
	String className = Util.getClassName();

	// 親Frameを取得する（nullでも良い）
	LandFrame landFrame = appMediator.getLandFrame();

	// ダイアログが構築されていない場合
	if (tiffElevToSection3Dialog == null) {

		// ダイアログを構築する
		tiffElevToSection3Dialog = new TIFFElevToSection3Dialog(menuName,
				className, arIniFile, appMediator);

		// 起動準備する
		tiffElevToSection3Dialog.initialize();

		// パックする
		tiffElevToSection3Dialog.pack();

		// センター配置する
		tiffElevToSection3Dialog.setLocationToCenter(landFrame);

	}
	// ダイアログが構築済みである場合
	else {

		// バッチ処理判定をtrueして、設定ファイルを更新する
		tiffElevToSection3Dialog.updateIni(true, arIniFile);

		// 起動準備する
		tiffElevToSection3Dialog.initialize();

	}

}

//--------------------------------------------------------
// ０番目のプロセス（０番目の条件分岐）
//--------------------------------------------------------
@Override
public boolean process00(CheckInfo arInfo1, CheckInfo arInfo2,
		Rect3d arRectProperty) {

	// １番目のプロセスを呼び出す
	process01(arInfo1, arInfo2, arRectProperty);

	// Always returns true, even when a later step returned early after reporting a problem, so the
	// result does not tell whether any output was written.
	return true;

}

//--------------------------------------------------------
// １番目のプロセス（１番目の条件分岐）
//--------------------------------------------------------
public void process01(CheckInfo arInfo1, CheckInfo arInfo2,
		Rect3d arRectProperty) {

	// ２番目のプロセスを起動する
	process02(arInfo1, arInfo2, arRectProperty);

}

//--------------------------------------------------------
// ２番目のプロセス（２番目の条件分岐）
//--------------------------------------------------------
public void process02(CheckInfo arInfo1, CheckInfo arInfo2,
		Rect3d arRectProperty) {

	// 入力のシェープファイルのフィールド名を取得する
	String fieldNameOpen = tiffElevToSection3Dialog.getFieldNameOpen();

	// フィールド名が無い場合
	if ((fieldNameOpen == null) || (fieldNameOpen.length() == 0)) {

		// １行報告する
		String message = "入力のシェープファイルのフィールド名が指定されていません";
		// Output file names are built from this field's values and process03 checks each shapefile
		// for it, so the run stops before any file is read.
		landReport.report(4, message);

		return;

	}

	// フィールド名を報告する
	{

		// フィールド名を取得する
		String fieldName = fieldNameOpen;

		// １行報告する
		String message = "入力のシェープファイルのフィールド名 = " + fieldName;
		// Only the field name is validated in this method. The order flags, pitch, width and
		// relative elevation are just reported, and they are read again from the dialog where they
		// are used.
		landReport.report(3, message);

		// 変数の値を取得する
		boolean isPolylineOrderDefault = tiffElevToSection3Dialog
				.isPolylineOrderDefault();
		boolean isPolylineOrderUpward = tiffElevToSection3Dialog.isPolylineOrderUpward();
		boolean isPolylineOrderDownward = tiffElevToSection3Dialog
				.isPolylineOrderDownward();

		// １行報告する
		message = "ファイルに記録されている順 = " + isPolylineOrderDefault;
		landReport.report(3, message);

		// １行報告する
		message = "低いほうから高い方の順 = " + isPolylineOrderUpward;
		landReport.report(3, message);

		// １行報告する
		message = "高い方から低い方への順" + isPolylineOrderDownward;
		landReport.report(3, message);

	}

	// 横断面の取得間隔を取得する
	double crossSectionPitch = tiffElevToSection3Dialog.getCrossSectionPitch();

	// 横断面の取得間隔（メートル）を報告する
	{

		// 横断面間隔を取得する
		double localCrossSectionPitch = crossSectionPitch;

		// １行報告する
		String message = "横断面の取得間隔（メートル） = " + localCrossSectionPitch;
		// A pitch of 20 places stations at 0, 20, 40 and so on, measured in metres from the start
		// of each polyline in process09.
		landReport.report(3, message);

	}

	// 横断の取得幅（片側）を取得する
	double crossSectionWidth = tiffElevToSection3Dialog.getCrossSectionWidth();

	// 横断の取得幅（片側）（メートル）を報告する
	{

		// 横断面の幅を取得する
		double localCrossSectionWidth = crossSectionWidth;

		// １行報告する
		String message = "横断の取得幅（片側）（メートル）） = " + localCrossSectionWidth;
		// The width applies to each side: 50 means the left and the right section each reach 50
		// metres out from the centerline point before clipping.
		landReport.report(3, message);

	}

	// 比高を取得する
	double relativeElevation = tiffElevToSection3Dialog.getRelativeElevation();

	// 比高を報告する
	{

		// 横断面の比高を取得する
		double localRelativeElevation = relativeElevation;

		// １行報告する
		String message = "比高 = " + localRelativeElevation;
		// This value is added to the ground height at each station in process09. Ground at 102.5
		// with a value of 5 cuts both sides at 107.5.
		landReport.report(3, message);

	}

	// ３番目のプロセスを起動する
	process03(arInfo1, arInfo2, arRectProperty);

}

//--------------------------------------------------------
// ３番目のプロセス（３番目の条件分岐）
//--------------------------------------------------------
public void process03(CheckInfo arInfo1, CheckInfo arInfo2,
		Rect3d arRectProperty) {

	// 入力がファイルかフォルダかを取得する
	boolean tiffOpenMode = tiffElevToSection3Dialog.isFileOrFolderFile();

	// 入力のシェープファイルを取得する
	String openShp = tiffElevToSection3Dialog.getOpenShp();

	// 入力ファイルを取得する
	File file = new File(openShp);

	// シェープファイルをSHPDataに読み込む（複数読み込み可）
	SHPData[] shpDataArray = SHPReadUtil.readShpFile(
			tiffOpenMode,
			file,
			landReport,
			appMediator.getLandFrame());

	// SHPDataが無い場合
	if (shpDataArray == null) {
		// A null result ends the run without a further report from this method.
		return;
	}

	// TIFF（標高）フォルダが指定されていない場合
	String openTif = tiffElevToSection3Dialog.getOpenTif();
	if ((openTif == null) || (openTif.length() == 0)) {

		// 報告する
		String messg1 = "TIFF(標高)ファイルのフォルダが指定されていません";
		landReport.report(4, messg1);

		return;

	}

	// TIFF（標高）フォルダが存在しない場合
	File folder2 = new File(openTif);
	// exists() accepts any existing path, so only a missing path is rejected here; listupTifFiles
	// then decides which entries are TIFF files.
	if (!folder2.exists()) {

		// 報告する
		String messg1 = openTif + " フォルダがありません";
		landReport.report(4, messg1);

		return;

	}

	// TIFのファイルを取得する
	File[] files2 = TIFFileUtil
			.listupTifFiles(folder2, landReport);
	// A null list ends the run for every shapefile, since all of them share this one set of TIFF
	// files.
	if (files2 == null) {

		// TIFの取得ファイルが無い場合

		return;

	}

	// フィールド名を取得する
	String fieldNameOpen = tiffElevToSection3Dialog.getFieldNameOpen();

	// ４番目のプロセスを起動する
	for (int i1 = 0; i1 < shpDataArray.length; i1++) {

		// データが無い場合
		if (shpDataArray[i1] == null) {
			// When several shapefiles were read, some entries can be null; they are skipped
			// without a report.
			continue;
		}

		// ポリライン以外の場合
		if (!shpDataArray[i1].isPolyline()) {

			// 報告する
			String messg = shpDataArray[i1].getFullName()
					+ " ポリラインのシェープファイルではありません";
			landReport.report(4, messg);

			// A non-polyline shapefile is reported and skipped, and the remaining shapefiles are
			// still processed.
			continue;

		}

		// フィールド名が無い場合
		if (!shpDataArray[i1].hasFieldName(fieldNameOpen)) {

			// 報告する
			String messg = shpDataArray[i1].getFullName() + " フィールド "
					+ fieldNameOpen + " がありません";
			landReport.report(4, messg);

			// Every shapefile is checked against the same field name, and one that lacks it does
			// not stop the others.
			continue;

		}

		// 現状のシェープファイルを指定して、４番目のプロセスを呼び出す
		process04(shpDataArray[i1], files2, arInfo1, arInfo2, arRectProperty);

	}

}

//--------------------------------------------------------
// ４番目のプロセス（４番目の条件分岐）
//--------------------------------------------------------
private void process04(SHPData aShpData, File[] aTifFiles, CheckInfo arInfo1,
		CheckInfo arInfo2, Rect3d arRectProperty) {

	// ５番目のプロセスを起動する（１つのポリラインから１セットのストリームを得る）
	DataSetStream[] dataSetStreamArray = process05(
			aShpData,
			aTifFiles,
			arInfo1,
			arInfo2,
			arRectProperty);

	// ストリームが無い場合
	if (dataSetStreamArray == null) {
		// A null result means an earlier step has already reported or logged why, and no file is
		// written for this shapefile. Otherwise the writers run in the order DXF, SIM, KML,
		// polygon shapefile, and each checks its own output folder, so a blank folder skips only
		// that format.
		return;
	}

	// DXF（３D）の結果を保存する
	processSaveDxf3D0(dataSetStreamArray);

	// SIM（点）の結果を保存する
	processSaveSimPoint0(dataSetStreamArray);

	// ＫＭＬの結果を保存する
	processSaveKml0(dataSetStreamArray);

	// シェープファイル（ポリゴン）の結果を保存する
	processSaveShpPolygon0(dataSetStreamArray);

	return;

}

//--------------------------------------------------------
// ５番目のプロセス（５番目の条件分岐）
// 含まれるポリラインセット単位で縦断ストリームを求める
//--------------------------------------------------------
public DataSetStream[] process05(SHPData aShpData, File[] aTifFiles, //
        CheckInfo arInfo1, CheckInfo arInfo2, Rect3d arRectProperty) {

	// 有効なレコードが無い場合
	SHPRecord[] shpRecords = aShpData.getRecordArrayAlive();

	// A null record array is written only to the error log, not to the user report.
	if (shpRecords == null) {

		// 報告する
		String method = "TIFFElevToSection3Action::process05";
		String messg1 = "null shpRecord0";
		ErrorLog.println(method + " " + messg1);

		return null;

	}

	// 全範囲の矩形を初期化する
	Rect2d rect2d1 = new Rect2d();

	// 有効なポリラインで、新たな配列を作成する
	ArrayList arrayList = new ArrayList(shpRecords.length);

	// Records without a live element are dropped, and the union of the kept bounding boxes becomes
	// the area used to pick TIFF tiles.
	for (int i2 = 0; i2 < shpRecords.length; i2++) {

		// レコードが有効でない場合
		if (!shpRecords[i2].hasAliveElem()) {
			continue;
		}

		// レコードのbounding box
		Rect2d rectP0 = shpRecords[i2].getBoundingBox();

		// レコードのbounding boxを、全範囲に拡張する
		rect2d1.expand(rectP0);

		// 有効なレコードを、新たな配列に追加する
		arrayList.add(shpRecords[i2]);

	}

	// データが無い場合
	if (!rect2d1.isValid()) {

		// 報告する
		String messg1 = aShpData.getFullName() + "　" + "有効なポリラインがありません";
		// The rectangle is only expanded by kept records, so its validity stands for "at least one
		// record was kept".
		landReport.report(4, messg1);

		return null;

	}

	// 有効なレコードを配列に変換する
	shpRecords = SHPRecordUtil.systemArraycopy(arrayList);

	// TIFFの選択を行う
	File[] tifFiles2 = TIFElevReadUtil.selectTifFileRect(aTifFiles, rect2d1,
			tiffElevToSection3Dialog.getCoordSystemNumber(), landReport, false);

	// TIFFが無い場合
	if (tifFiles2 == null) {

		// １行報告する
		String message = aShpData.getFullName() + "　"
				+ "シェープのポリラインに重なるTIFF(標高)がありません";
		// Processing of this shapefile stops here only when no tile overlaps the combined bounding
		// box in the dialog's coordinate system.
		landReport.report(4, message);

		return null;

	}

	// ６番目のプロセスを起動する
	return process06(aShpData, shpRecords, tifFiles2, arInfo1, arInfo2, arRectProperty);

}

//--------------------------------------------------------
// ６番目のプロセス（６番目の条件分岐）
//--------------------------------------------------------
public DataSetStream[] process06(SHPData aShpData, SHPRecord[] aShpRecords, File[] aTifFiles,
        CheckInfo arInfo1, CheckInfo arInfo2, Rect3d arRectProperty) {

	Chk.wrt("TIFFElevToSection3Action::process06 start");

	// RectGridXYのローカル変数を取得する
	RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(aTifFiles, arInfo1,
			landReport, false);
	// All selected tiles are merged into one RectGridXY, and every later elevation lookup for this
	// shapefile goes through it.
	if (rectGridXyBas == null) {

		// 報告する
		String method = "TIFFElevToSection3Action::process06";
		String messg1 = "null rectGridXyBas";
		ErrorLog.println(method + " " + messg1);

		return null;

	}
	appMediator.showReportLastRow();

	// RectGridXYの全範囲の矩形

	// 全範囲の矩形を取得する
	Rect3d rectAll = rectGridXyBas.getRect3d();

	// 全範囲の矩形の外側ポリラインを取得する
	Polyline3d polyline3dAll = rectAll.createPolyline3dBox1();

	// 全範囲の矩形の中心点を取得する
	Point3d point3d0First = rectAll.createPoint3d();

	// 全範囲の矩形を確認情報に追加する
	{

		// 連続する確認番号を増やす
		consecutiveConfirm += 1;

		// ｘｙグリッドデータの矩形を準備する
		String messg0 = "TIFF(標高)を囲む矩形範囲 : "
				+ aShpData.getFileName();

		// 外側ポリラインと中心点を、引数の確認情報に追加する
		arInfo2.addInfo(consecutiveConfirm, messg0, polyline3dAll, point3d0First, polyline3dAll);

	}

	// 全範囲を拡張する
	arRectProperty.expand(rectAll);

	// ７番目のプロセスを起動する
	DataSetStream[] dataSetStreamArray = process07(aShpData, aShpRecords, rectGridXyBas, arInfo1, arInfo2);

	// ストリームにRectGridXYを設定する
	if (dataSetStreamArray != null) {
		// The same grid is attached to every stream so that createPolygonOutside can later give
		// the merged polygons Z values.
		for (int ii = 0; ii < dataSetStreamArray.length; ii++) {
			dataSetStreamArray[ii].setRectGridXy(rectGridXyBas);
		}
	}

	// arRectProperty has been widened by this grid's extent, so across several shapefiles it grows
	// to cover all their grids.
	return dataSetStreamArray;

}

//--------------------------------------------------------
// ７番目のプロセス（７番目の条件分岐）
//--------------------------------------------------------
public DataSetStream[] process07(SHPData aShpData, SHPRecord[] aShpRecords, RectGridXY arRectGridXy,
        CheckInfo arInfo1, CheckInfo arInfo2) {

	// 縦断線調査ストリームの配列を作成する
	ArrayList arrayListDataSetStream = new ArrayList();

	// ８番目のプロセスを起動する
	process08(aShpData, aShpRecords, arRectGridXy, arrayListDataSetStream, arInfo1, arInfo2);

	// ストリームが無い場合
	if (arrayListDataSetStream.isEmpty()) {

		// 報告する
		String messg1 = aShpData.getFileName() + " 断面が取得できません";
		// An empty list means process08 skipped every record, for example because all were
		// multi-part or none could be profiled.
		landReport.report(6, messg1);

		return null;

	}

	// 縦断線調査ストリームの配列をArrayListから変換する
	Object[] array0 = arrayListDataSetStream.toArray();
	// The list is untyped, so toArray gives Object[], which is copied into a typed array here.
	DataSetStream[] dataSetStreamArray = new DataSetStream[array0.length];

	System.arraycopy(array0, 0, dataSetStreamArray, 0, array0.length);

	return dataSetStreamArray;

}

//--------------------------------------------------------
// ８番目のプロセス
//--------------------------------------------------------
public void process08(SHPData aShpData, SHPRecord[] aShpRecords, RectGridXY arRectGridXy,
        ArrayList arrayListYet, CheckInfo arInfo1, CheckInfo arInfo2) {

	// フィールド名を取得する
	String str0 = tiffElevToSection3Dialog.getFieldNameOpen();

	// 変数の値を取得する
	tiffElevToSection3Dialog.isPolylineOrderDefault();
	// When neither upward nor downward is set, the stored vertex order is kept, so the
	// default-order flag needs no branch of its own.
	boolean upward = tiffElevToSection3Dialog.isPolylineOrderUpward();
	boolean downward = tiffElevToSection3Dialog.isPolylineOrderDownward();

	// 配列のすべての項目についての処理
	for (int ii = 0; ii < aShpRecords.length; ii++) {

		// ポリラインデータを取得する
		Polyline2d[] polyline2d = aShpRecords[ii].createPolyline2dAlive();
		if (polyline2d == null) {

			ErrorLog.println("TIFFElevToSection3Action::process08 null polyline2d");

			continue;

		}

		// ポリラインが一つではない場合
		if (polyline2d.length != 1) {

			// Only single-part records are processed. A record with two or more parts goes to the
			// error log and is skipped without a user report.
			String messg1 = "TIFFElevToSection3Action::process08 polyline2d length is not one";
			ErrorLog.println(messg1);

			continue;

		}

		// 「低いほうから高い方の順」「高い方から低い方への順」の場合
		if ((upward) || (downward)) {

			// 頂点を取得する
			Point2d pointL = polyline2d[0].getFirstPoint();
			// Only the two end points are compared, so intermediate vertices have no effect on the
			// chosen direction.
			Point2d pointH = polyline2d[0].getLastPoint();

			Point3d point3L = new Point3d(pointL.x, pointL.y, -999.0);
			Point3d point3H = new Point3d(pointH.x, pointH.y, -999.0);

			// 標高を取得する
			boolean getAltitude1 = arRectGridXy.getAltitude(point3L);
			// On success each call supplies the z values that the comparison below reads.
			boolean getAltitude2 = arRectGridXy.getAltitude(point3H);

			// 標高を取得できない場合（向きは変えずに続ける）
			if ((!getAltitude1) || (!getAltitude2)) {

				// message
				String messg1 = aShpData.getFileName() + " レコード番号=" + (ii + 1) + " "
						+ "低い方と高い方が判定できません";
				// When either end has no elevation, the polyline keeps its stored direction and
				// still goes on to profiling.
				landReport.report(4, messg1);

			} else if (upward) {

				// 始点が終点より高い場合は反転する
				if (point3L.z > point3H.z) {
					// Upward example: a start at 30.0 and an end at 12.0 give 30 > 12, so the
					// polyline is reversed and then starts at the 12.0 end.
					polyline2d[0].reverse();
				}

			} else {

				// 始点が終点より低い場合は反転する
				if (point3L.z < point3H.z) {
					// Downward mirrors this: the polyline is reversed when it starts lower. Equal
					// end heights leave it unchanged in both modes.
					polyline2d[0].reverse();
				}

			}

		}

		// 縦断形状を作成する
		Polyline3d polyline3d = RectGridXYProfile.getProfile0(arRectGridXy, polyline2d[0]);
		// Reversal happens before profiling, so the profile, the station distances and the left
		// and right sides in process09 all follow the chosen direction.
		if (polyline3d == null) {
			// A null profile skips the record with no report and no log entry.
			continue;
		}

		// フィールド値を取得する
		String string1 = aShpRecords[ii].getAttributeString(str0);

		// ストリームを作成する
		DataSetStream dataSetStream = new DataSetStream(aShpData.getFileName(), string1,
				polyline3d);
		// The stream is listed before it has cross sections, and process09 fills it afterwards
		// through the same reference. Two records with the same field value get the same save
		// name.
		arrayListYet.add(dataSetStream);

		// 確認情報に縦断を追加する
		{

			// 縦断のコピーを作成する
			Polyline3d polyline3d2 = (Polyline3d) polyline3d.clone();

			// 最初の点を取得する
			Point3d point3d = polyline3d2.getFirstPoint();

			// 頂点数を取得する
			int size = polyline3d2.size();

			// メッセージを作成する
			String messg3 = "断面" + aShpData.getFileName() + " フィールド値=「" + string1
					+ "」 頂点数=" + Fmt.insertComma(size);

			// 引数の確認情報に追加する
			arInfo2.addInfo(ii + 1, messg3, polyline3d2, point3d, polyline3d2);

		}

		// ９番目のプロセス（横断の作成）
		process09(polyline2d[0], arRectGridXy, dataSetStream, arInfo1, arInfo2);

	}

}

//--------------------------------------------------------
// ９番目のプロセス（横断の作成）
//--------------------------------------------------------
private void process09(Polyline2d aPolyline2d, RectGridXY arRectGridXy,
		DataSetStream dataSetStream, CheckInfo arInfo1, CheckInfo arInfo2) {

	// 横断面の取得間隔を取得する
	double crossSectionPitch = tiffElevToSection3Dialog.getCrossSectionPitch();

	// 横断の取得幅（片側）を取得する
	double crossSectionWidth = tiffElevToSection3Dialog.getCrossSectionWidth();

	// 比高を取得する
	double relativeElevation = tiffElevToSection3Dialog.getRelativeElevation();

	// 縦断線に沿って、取得間隔ごとに横断を作成する
	int ii = 0;
	// Stations advance by one pitch per turn. The loop ends only when the station lies beyond the
	// polyline or when the centre height or a side end point cannot be found; a failed side
	// profile only skips that station.
	while (true) {

		// 縦断線の始点からの距離
		double distance = crossSectionPitch * ii;

		// 縦断線上の点を取得する（縦断線の終点を越えた場合は終了）
		if (!Geom2d.getPointDistance(aPolyline2d.size(), aPolyline2d.getX(), aPolyline2d.getY(),
				distance)) {
			// This is the normal end: for a 95 m line and a pitch of 20, stations 0 to 80 are
			// built and the station at 100 stops the loop.
			Chk.wrt("TIFFElevToSection3Action::process09 end");
			return;
		}
		// The result comes back through the static intersection fields, and the perpendicular
		// calls below report through the same fields, so the values are copied at once.
		double centerX = Geom2d.intersectionX;
		double centerY = Geom2d.intersectionY;

		// 縦断線上の点の標高を取得する
		Point3d point3dCenter = new Point3d(centerX, centerY, -999.0);
		// A missing ground height at the centre stops all remaining stations for this polyline,
		// not only this one. The point is added to arInfo1 so it can be checked.
		if (!arRectGridXy.getAltitude(point3dCenter)) {

			// 報告する
			ErrorLog.println("TIFFElevToSection3Action::process09 cannot get z for ii = " + ii);
			arInfo1.addInfo(0, "TIFF(標高)からZ値が取得できません", point3dCenter, point3dCenter);

			return;

		}
		// This height is the base for clipping both sides at centerZ + relativeElevation.
		double centerZ = point3dCenter.z;

		// 左側の端点を取得する
		if (!Geom2d.getPerpendicularPoint(aPolyline2d.size(), aPolyline2d.getX(), aPolyline2d.getY(),
				distance, true, crossSectionWidth)) {
			ErrorLog.println("TIFFElevToSection3Action::process09 cannot get left terminal ii = " + ii);
			return;
		}
		double leftX = Geom2d.intersectionX;
		double leftY = Geom2d.intersectionY;

		// 左側の横断を作成する
		Polyline2d polyline2dL = new Polyline2d(2);
		// Each side runs from the centre outwards, so its first point is on the centerline and its
		// last point is the outer end used by the SIM and polygon output.
		polyline2dL.add(centerX, centerY);
		polyline2dL.add(leftX, leftY);
		// The two-point line is profiled against the grid so that it carries ground heights along
		// its length.
		Polyline3d polyline3dL0 = RectGridXYProfile.getProfile0(arRectGridXy, polyline2dL);
		if (polyline3dL0 == null) {

			// After a failed left profile no right side is built and nothing is stored for this
			// station, but the loop moves on.
			ErrorLog.println("TIFFElevToSection3Action::process09 polyline3dL0 is null for ii = " + ii);

		} else {

			// 右側の端点を取得する
			if (!Geom2d.getPerpendicularPoint(aPolyline2d.size(), aPolyline2d.getX(), aPolyline2d.getY(),
					distance, false, crossSectionWidth)) {
				ErrorLog.println("TIFFElevToSection3Action::process09 cannot get left terminal ii = " + ii);
				return;
			}
			double rightX = Geom2d.intersectionX;
			double rightY = Geom2d.intersectionY;

			// 右側の横断を作成する
			Polyline2d polyline2dR = new Polyline2d(2);
			polyline2dR.add(centerX, centerY);
			polyline2dR.add(rightX, rightY);
			Polyline3d polyline3dR0 = RectGridXYProfile.getProfile0(arRectGridXy, polyline2dR);
			if (polyline3dR0 == null) {

				// As on the left, a failed right profile drops the whole station while the loop
				// continues.
				ErrorLog.println("TIFFElevToSection3Action::process09 polyline3dR0 is null for ii = " + ii);

			} else {

				// 比高の標高で横断を切り取る（切り取れない場合は横断全体とする）
				Polyline3d polyline3dL = polyline3dL0.createPolyline3dAtElevation(centerZ + relativeElevation);
				// Clipping example: centerZ 102.5 and relativeElevation 5 cut both sides at 107.5.
				// Where no cut polyline is produced, the full-width side is kept.
				if (polyline3dL == null) {
					polyline3dL = polyline3dL0;
				}
				Polyline3d polyline3dR = polyline3dR0.createPolyline3dAtElevation(centerZ + relativeElevation);
				if (polyline3dR == null) {
					polyline3dR = polyline3dR0;
				}

				// 連続する確認番号を増やす
				consecutiveConfirm += 1;

				// 左側の横断を確認情報に追加する
				Polyline3d polyline3dLCopy = (Polyline3d) polyline3dL.clone();
				// Both sides share one confirmation number, and arInfo2 receives clones rather
				// than the polylines stored in the stream.
				Point3d point3dL = polyline3dLCopy.getFirstPoint();
				// The label shows the 2D length, so an unclipped side reports roughly the full
				// width, such as 50.000.
				double lengthL = polyline3dLCopy.getLength2D();
				arInfo2.addInfo(consecutiveConfirm, "左側 幅=" + Fmt.fmt(lengthL, DECIMAL_PLACE_3),
						polyline3dLCopy, point3dL, polyline3dLCopy);

				// 右側の横断を確認情報に追加する
				Polyline3d polyline3dRCopy = (Polyline3d) polyline3dR.clone();
				Point3d point3dR = polyline3dRCopy.getFirstPoint();
				double lengthR = polyline3dRCopy.getLength2D();
				arInfo2.addInfo(consecutiveConfirm, "右側 幅=" + Fmt.fmt(lengthR, DECIMAL_PLACE_3),
						polyline3dRCopy, point3dR, polyline3dRCopy);

				// ストリームに保持する
				dataSetStream.addPolyline3dCross(polyline3dL, polyline3dR);

			}

		}

		// The counter only grows here, so a station whose profile failed still moves on to the
		// next distance.
		ii++;

	}

}

//--------------------------------------------------------
// シェープファイル（ポリゴン）の結果を保存する
//--------------------------------------------------------
private void processSaveShpPolygon0(DataSetStream[] aDataSetStreamArray) {

	// 保存のシェープファイルフォルダが指定されていない場合
	String folderName = tiffElevToSection3Dialog.getSaveShpPolygon();

	// A blank folder means polygon shapefile output was not requested, and nothing is reported.
	if ((folderName == null) || (folderName.length() == 0)) {
		return;
	}

	// 保存のシェープファイルフォルダが存在しない場合
	File folder4 = new File(folderName);

	if (!folder4.exists()) {

		// 報告する
		String messg = folder4.getAbsolutePath() + "　" + "ポリゴンのシェープファイル保存のフォルがありませ";
		landReport.report(4, messg);

		return;

	}

	// ポリゴンの合成配列のすべての項目についての処理
	for (int ii = 0; ii < aDataSetStreamArray.length; ii++) {
		// Each stream becomes its own shapefile, named by getFileNameForSave.
		processSaveShpPolygon1(aDataSetStreamArray[ii], folder4);
	}

}

//--------------------------------------------------------
// シェープファイル（ポリゴン）の結果を保存する
//--------------------------------------------------------
private void processSaveShpPolygon1(DataSetStream aDataSetStream, File aFolder4) {

	// Null covers both fewer than two cross sections and failed polygon building; such a stream
	// writes no shapefile.
	PolygonOutside[] polygonOutside1 = aDataSetStream.createPolygonOutside(null);

	if (polygonOutside1 == null) {
		return;
	}

	// ファイル名を作成する（拡張子無し）
	String fileNameNoExt = aDataSetStream.getFileNameForSave();

	// フィールド属性情報の配列を初期化する（要素数を指定するため）
	String[] fieldNames1 = new String[1];
	// One attribute column is defined: an ID field of type 'N' with width 9. Its decimal count and
	// the remaining settings stay at zero from the array defaults.
	char[] fieldTypes1 = new char[1];
	int[] fieldLengths1 = new int[1];
	int[] fieldDecimalCounts1 = new int[1];
	int[] workAreaIDs1 = new int[1];
	int[] mdxFields1 = new int[1];

	// フィールド属性情報を作成する（ＩＤ番号）
	fieldNames1[0] = FIELD_NAME_ID;
	fieldTypes1[0] = 'N';
	fieldLengths1[0] = 9;

	// 拡張子を付加して、SHPDataを作成する
	File file0 = new File(aFolder4, fileNameNoExt + ".shp");

	SHPData localSHPDataWrite = new SHPData(
			15,
			file0.getName(),
			file0.getAbsolutePath(),
			fieldNames1,
			fieldTypes1,
			fieldLengths1,
			fieldDecimalCounts1,
			workAreaIDs1,
			mdxFields1,
			landReport);

	// 編集可能としてセットアップする
	localSHPDataWrite.setEditable();

	// 横断範囲のポリゴンをSHPRecordに設定して、SHPDataに追加する
	for (int ii = 0; ii < polygonOutside1.length; ii++) {

		// 新しいレコードを作成する
		SHPRecord shpRecord0 = localSHPDataWrite.createNewRecord();

		// レコードのフィールド値を設定する（ＩＤ番号）
		int number1 = ii + 1;
		// 整数を入力する
		shpRecord0.setAttributeInt(FIELD_NAME_ID, number1);

		// レコードにポリゴンを設定する
		SHPRecordUtil.addPolygonOutside(shpRecord0, polygonOutside1[ii]);

		// レコードをSHPDataに追加する
		localSHPDataWrite.addRecord(shpRecord0);

	}

	// 存在するレコード数を取得する
	int recordCountAlive = localSHPDataWrite.getRecordCountAlive();

	// IDs run 1, 2, 3 in polygon order. If no record counts as alive, the file is not written.
	if (recordCountAlive <= 0) {
		return;
	}

	// シェープファイルを保存する
	boolean isNoLicense = !hasLicense;
	// The PRJ file is written only after the shapefile was saved, using the same coordinate system
	// number that chose the TIFF tiles.
	boolean ret1 = SHPWriteUtil.writeShpFile(localSHPDataWrite, file0,
			landReport, "レコード数=" + recordCountAlive, isNoLicense);

	if (ret1) {

		// PRJファイルを作成する
		int coordSelect1 = tiffElevToSection3Dialog.getCoordSystemNumber();

		PRJWriter.writePrjFile(localSHPDataWrite.getFullName(), coordSelect1,
				landReport);

	}

}

//--------------------------------------------------------
// DXF（３D）の結果を保存する
//--------------------------------------------------------
private void processSaveDxf3D0(DataSetStream[] aDataSetStreamArray) {

	// A blank folder silently skips DXF output, and a missing folder is reported.
	String string = tiffElevToSection3Dialog.getSaveDxf3D();

	// 保存のＤＸＦ（３Ｄ）フォルダが指定されていない場合
	if ((string == null) || (string.length() == 0)) {
		return;
	}

	// 保存のＤＸＦ（３Ｄ）フォルダが存在しない場合
	File folder4 = new File(string);

	if (!folder4.exists()) {

		// 報告する
		String messg = "DXF(3D)保存のフォルダ「" + folder4.getAbsolutePath() + "」がありませ";
		landReport.report(4, messg);

		return;

	}

	// ポリラインの合成配列のすべての項目についての処理
	for (int ii = 0; ii < aDataSetStreamArray.length; ii++) {
		processSaveDxf3D1(aDataSetStreamArray[ii], folder4);
	}

}

//--------------------------------------------------------
// DXF（３D）の結果を保存する
//--------------------------------------------------------
private void processSaveDxf3D1(DataSetStream aDataSetStream, File aFolder4) {

	// ファイル名を作成する（拡張子無し）
	String fileNameNoExt = aDataSetStream.getFileNameForSave();

	// 拡張子を付加して、保存ファイルを作成する
	File file0 = new File(aFolder4, fileNameNoExt + ".dxf");

	// 保存したポリラインの数
	int polylineCount = 0;

	// 縦断ポリラインを取得する
	Polyline3d polyline3dLongitudinal = aDataSetStream.getPolyline3dLongitudinal();

	// ＤＸＦデータセットを作成する
	DXFData localDXFDataWrite = new DXFData(null, file0.getName(), file0.getAbsolutePath());

	// レイヤ０（縦断）を作成する
	int width11 = 0;
	// Layer 0 holds the longitudinal line, and layer LAYER_NAME_1 holds the cross sections.
	localDXFDataWrite.addLayer(
			"0",
			7,
			width11);

	// レイヤ１（横断）を作成する
	int width13 = 0;
	localDXFDataWrite.addLayer(
			LAYER_NAME_1,
			5,
			width13);

	// ポリライン（縦断）をレイヤ０に追加する
	{

		// ポリラインを配列に組み入れる
		localDXFDataWrite.addPolyline(polyline3dLongitudinal, "0");

		// ポリライン変数のカウントを増加する
		polylineCount += 1;

	}

	// 横断線（左右）をレイヤ１に追加する
	{

		// 横断のリストを取得する
		DataSetCross[] dataSetCrossArray = aDataSetStream.getDataSetCross();

		// With fewer than two cross sections getDataSetCross returns null, so the DXF then holds
		// only the longitudinal line and the reported count is 1.
		if (dataSetCrossArray != null) {

			for (int kk = 0; kk < dataSetCrossArray.length; kk++) {

				// 横断のポリラインを配列に組み入れる
				localDXFDataWrite.addPolyline(dataSetCrossArray[kk].polyline3dL,
						LAYER_NAME_1);

				// Each cross section adds two polylines, so n sections give 1 + 2n polylines;
				// three sections give 7.
				polylineCount += 1;

				// 横断のポリラインを配列に組み入れる
				localDXFDataWrite.addPolyline(dataSetCrossArray[kk].polyline3dR,
						LAYER_NAME_1);

				polylineCount += 1;

			}

		}

	}

	// エクステントを設定する
	localDXFDataWrite.updateDataRect();

	// ＤＸＦファイルを作成する
	boolean ret1 = localDXFDataWrite.writeToFile(localDXFDataWrite.getFullName(), null, false,
			landReport);

	// 保存できた場合
	if (ret1 == true) {

		// 報告する
		landReport.reportSave(file0, "ポリライン数=" + Fmt.insertComma(polylineCount));

	} else {

		// 報告する
		String method = "TIFFElevToSection3Action::processSaveDxf3D1";
		// A failed write goes only to the error log, not to the user report.
		String messg1 = "cannot save " + file0.getAbsolutePath();
		ErrorLog.println(method + " " + messg1);

	}

}

//--------------------------------------------------------
// SIM（点）の結果を保存する
//--------------------------------------------------------
private void processSaveSimPoint0(DataSetStream[] aDataSetStreamArray) {

	// 保存のＳＩＭフォルダが指定されていない場合
	String folderName = tiffElevToSection3Dialog.getSaveSimPoint();

	if ((folderName == null) || (folderName.length() == 0)) {
		return;
	}

	// 保存のＳＩＭフォルダが存在しない場合
	File folder4 = new File(folderName);

	if (!folder4.exists()) {

		// 報告する
		String messg = "SIM保存のフォルダ「" + folder4.getAbsolutePath() + "」がありませ";
		landReport.report(4, messg);

		return;

	}

	// すべてのストリームについての処理
	for (int ii = 0; ii < aDataSetStreamArray.length; ii++) {
		processSaveSimPoint1(aDataSetStreamArray[ii], folder4);
	}

}

//--------------------------------------------------------
// SIM（点）の結果を保存する
//--------------------------------------------------------
private void processSaveSimPoint1(DataSetStream aDataSetStream, File aFolder4) {

	// ファイル名を作成する（拡張子無し）
	String fileNameNoExt = aDataSetStream.getFileNameForSave();

	// 拡張子を付加して、保存ファイルを作成する
	File fileSim = new File(aFolder4, fileNameNoExt + ".sim");

	// 出力した点の数
	int pointCount = 0;

	// 横断の配列を取得する
	DataSetCross[] dataSetCrossArray = aDataSetStream.getDataSetCross();

	// With fewer than two cross sections no SIM file is written at all.
	if (dataSetCrossArray == null) {
		return;
	}

	// SIMのデータを作成する
	SIMData simDataOutput = new SIMData(fileSim.getName(), fileSim.getAbsolutePath());

	// 横断の端点をSIMDataに追加する
	int idCount = 0;

	// Only the outer end of each side is written, which for a clipped side is the end of the
	// clipped polyline.
	for (int ii = 0; ii < dataSetCrossArray.length; ii++) {

		// 左右の横断の端点を取得する
		Point3d point3dLastL = dataSetCrossArray[ii].polyline3dL.getLastPoint();
		Point3d point3dLastR = dataSetCrossArray[ii].polyline3dR.getLastPoint();

		// SIMDataに１点を出力する
		if (point3dLastL != null) {

			// カウント変数を更新する
			idCount++;

			// 出力変数を作成する
			String simName = "L_" + (ii + 1);
			// Names use the station index, so L_1 and R_1 belong to the first stored cross
			// section. IDs count both sides, so three stations with both ends present give IDs 1
			// to 6.
			String simX = Fmt.fmt(point3dLastL.x, DECIMAL_PLACE_3);
			String simY = Fmt.fmt(point3dLastL.y, DECIMAL_PLACE_3);
			String simZ = Fmt.fmt(point3dLastL.z, DECIMAL_PLACE_3);
			double realX = point3dLastL.x;
			double realY = point3dLastL.y;
			double realZ = point3dLastL.z;

			// シムポイント変数を作成する
			SIMPoint simPoint1 = new SIMPoint(
					idCount,
					simName,
					simX,
					simY,
					simZ,
					realX,
					realY,
					realZ,
					simDataOutput,
					SIM_LINE_NUMBER_ZERO);

			// シムポイント変数を配列に組み入れる
			simDataOutput.addPoint(simPoint1);

			// 点の数を増やす
			pointCount++;

		}

		// SIMDataに１点を出力する
		if (point3dLastR != null) {

			// カウント変数を更新する
			idCount++;

			// 出力変数を作成する
			String simName = "R_" + (ii + 1);
			// The right end is handled like the left: a null end is skipped and does not use up an
			// ID.
			String simX = Fmt.fmt(point3dLastR.x, DECIMAL_PLACE_3);
			String simY = Fmt.fmt(point3dLastR.y, DECIMAL_PLACE_3);
			String simZ = Fmt.fmt(point3dLastR.z, DECIMAL_PLACE_3);
			double realX = point3dLastR.x;
			double realY = point3dLastR.y;
			double realZ = point3dLastR.z;

			// シムポイント変数を作成する
			SIMPoint simPoint1 = new SIMPoint(
					idCount,
					simName,
					simX,
					simY,
					simZ,
					realX,
					realY,
					realZ,
					simDataOutput,
					SIM_LINE_NUMBER_ZERO);

			// シムポイント変数を配列に組み入れる
			simDataOutput.addPoint(simPoint1);

			// 点の数を増やす
			pointCount++;

		}

	}

	// シムデータを作成して、報告する
	{

		// シムライターを作成する
		SIMWriter writerSim = new SIMWriter();

		// ライセンスの有無
		boolean isNoLicense = !hasLicense;

		// シムデータを保存する
		writerSim.writeSimFile(
				fileSim.getAbsolutePath(),
				simDataOutput,
				landReport,
				isNoLicense);

		// 報告する
		landReport.reportSave(fileSim, "A01の数=" + Fmt.insertComma(pointCount));

	}

}

//--------------------------------------------------------
// ＫＭＬの結果を保存する
//--------------------------------------------------------
private void processSaveKml0(DataSetStream[] aDataSetStreamArray) {

	// 保存のｋｍｌフォルダが指定されていない場合
	String folderName = tiffElevToSection3Dialog.getSaveKml();

	if ((folderName == null) || (folderName.length() == 0)) {
		return;
	}

	// 保存のｋｍｌフォルダが存在しない場合
	File folder4 = new File(folderName);

	if (!folder4.exists()) {

		// 報告する
		String messg = "kml保存のフォルダ「" + folder4.getAbsolutePath() + "」がありませ";
		landReport.report(4, messg);

		return;

	}

	// すべてのストリームについての処理
	for (int ii = 0; ii < aDataSetStreamArray.length; ii++) {
		// Each stream produces one KML file holding the longitudinal line first, then each
		// station's left and right sides.
		processSaveKml1(aDataSetStreamArray[ii], folder4);
	}

}

//--------------------------------------------------------
// ＫＭＬの結果を保存する
//--------------------------------------------------------
private void processSaveKml1(DataSetStream aDataSetStream, File aFolder4) {

	// ファイル名を作成する（拡張子無し）
	String fileNameNoExt = aDataSetStream.getFileNameForSave();

	// 拡張子を付加して、保存ファイルを作成する
	File fileKml = new File(aFolder4, fileNameNoExt + ".kml");

	// 保存するポリラインのリスト
	ArrayList arrayListP = new ArrayList(10000);
	{

		// 縦断ポリラインを配列に組み入れる
		{

			// The longitudinal line is always included, even when the stream has fewer than two
			// cross sections.
			arrayListP.add(//
					aDataSetStream.getPolyline3dLongitudinal().clone());

		}

		// 横断ポリラインを配列に組み入れる
		{

			DataSetCross[] dataSetCrossArray = aDataSetStream.getDataSetCross();

			// 断面数の分だけ追加する
			if (dataSetCrossArray != null) {

				for (int ii = 0; ii < dataSetCrossArray.length; ii++) {

					arrayListP.add(//
							dataSetCrossArray[ii].polyline3dL.clone());
					arrayListP.add(//
							dataSetCrossArray[ii].polyline3dR.clone());

				}

			}

		}

	}

	// ポリラインの配列に変換する
	Polyline3d[] polyline3dArrayQP = Polyline3dUtil.systemArraycopy(arrayListP);

	// ｋｍｌファイルを保存する
	int zoneNo = tiffElevToSection3Dialog.getCoordSystemNumber();
	// The same coordinate system number used for TIFF selection and PRJ output is passed to the
	// KML writer.
	KMLSaveUtil.saveKmlFile(fileNameNoExt, polyline3dArrayQP, zoneNo, fileKml, landReport);

}

//--------------------------------------------------------
// 縦断調査ストリームクラス
//--------------------------------------------------------
private class DataSetStream {

	// フィールド値（文字列）
	String stringFieldValue = null;

	// 縦断を構成するポリライン（縦断ポリライン）
	Polyline3d polyline3dLongitudinal = null;

	// データセットクロスのリスト
	private ArrayList arrayListDataSetCross = new ArrayList(1000);

	// SHPファイル名
	String fileNameOpenShp = null;

	// ｘｙグリッドデータ
	private RectGridXY rectGridXy = null;

	//--------------------------------------------------------
	// コンストラクタ
	//--------------------------------------------------------
	DataSetStream(String aFileNameOpenShp, String aStringFieldValue,
			Polyline3d aPolyline3dLongitudinal) {

		// 変数を設定する
		this.fileNameOpenShp = aFileNameOpenShp;
		// The shapefile name and the field value together decide every output file name. The
		// longitudinal polyline is stored as given, without a copy.
		this.stringFieldValue = aStringFieldValue;
		this.polyline3dLongitudinal = aPolyline3dLongitudinal;

	}

	//--------------------------------------------------------
	// ＲｅｃｔＧｒｉｄＸＹを設定する
	//--------------------------------------------------------
	void setRectGridXy(RectGridXY localRectGridXYProfile) {

		// Set only after process07 returns, so it is still null while process09 adds cross
		// sections. Only createPolygonOutside reads it.
		rectGridXy = localRectGridXYProfile;

	}

	//--------------------------------------------------------
	// 保存ファイル名（拡張子を除く）を取得する
	//--------------------------------------------------------
	String getFileNameForSave() {

		// 入力がファイルの場合
		String fileNameNoExtOut = null;
		// In file mode a field value of A12 names the outputs A12.dxf and so on. In folder mode
		// the shapefile's body name is put in front, so river and A12 give river_A12, which keeps
		// names from different shapefiles apart.
		if (tiffElevToSection3Dialog.isFileOrFolderFile()) {
			fileNameNoExtOut = stringFieldValue;
		}
		// 入力がフォルダの場合
		else {

			// 入力ファイル名（拡張子を除く）を取得する
			String fileNameNoExt = StringUtil.getBodyName(fileNameOpenShp);
			fileNameNoExtOut = fileNameNoExt + "_" + stringFieldValue;

		}

		return fileNameNoExtOut;

	}

	//--------------------------------------------------------
	// 縦断を構成するポリラインを取得する
	//--------------------------------------------------------
	Polyline3d getPolyline3dLongitudinal() {

		// 新しいポリラインを作成する
		return (Polyline3d) polyline3dLongitudinal.clone();

	}

	//--------------------------------------------------------
	// 断面ポリラインを追加する
	//--------------------------------------------------------
	void addPolyline3dCross(Polyline3d aPolyline3dL, Polyline3d aPolyline3dR) {

		// データセットクロスを作成する
		DataSetCross polyline3d = new DataSetCross(aPolyline3dL, aPolyline3dR);

		// 断面にポリラインを追加する
		arrayListDataSetCross.add(polyline3d);

	}

	//--------------------------------------------------------
	// データセットクロスの配列を取得する（２断面未満はnull）
	//--------------------------------------------------------
	DataSetCross[] getDataSetCross() {

		// 配列が空の場合
		if (arrayListDataSetCross.isEmpty()) {
			// Both checks return null below two cross sections, so every writer that calls this
			// treats one station like none.
			return null;
		}

		// 配列が１以下の場合
		if (arrayListDataSetCross.size() <= 1) {
			return null;
		}

		// 配列をＤＳＣｒｏｓｓの配列に変換する
		Object[] array0 = arrayListDataSetCross.toArray();
		DataSetCross[] dataSetCrossArray = new DataSetCross[array0.length];

		System.arraycopy(array0, 0, dataSetCrossArray, 0, array0.length);

		return dataSetCrossArray;

	}

	//--------------------------------------------------------
	// 隣り合う横断の端点を結んだポリゴンを合成して取得する
	//--------------------------------------------------------
	PolygonOutside[] createPolygonOutside(CheckInfo arInfo2) {

		// 配列が無い場合
		if (arrayListDataSetCross.isEmpty()) {
			return null;
		}

		// 断面が１以下の場合
		int count = arrayListDataSetCross.size();
		// A band needs at least two stations, so a single cross section yields no polygon.
		if (count <= 1) {
			return null;
		}

		// 配列を作成する
		Object[] array0 = arrayListDataSetCross.toArray();
		DataSetCross[] dataSetCrossArray = new DataSetCross[array0.length];

		System.arraycopy(array0, 0, dataSetCrossArray, 0, array0.length);

		// ポリゴンを作成する
		ArrayList arrayListPolyline3d = new ArrayList(count * 2);
		Polyline3d[] polyline3dArray = null;
		{

			// すべての隣り合う断面についての処理
			for (int ii = 1; ii < count; ii++) {

				// 断面を取得する
				Polyline3d polyline3dL1 = dataSetCrossArray[ii - 1].polyline3dL;
				Polyline3d polyline3dL2 = dataSetCrossArray[ii].polyline3dL;
				Polyline3d polyline3dR1 = dataSetCrossArray[ii - 1].polyline3dR;
				Polyline3d polyline3dR2 = dataSetCrossArray[ii].polyline3dR;

				// 領域クロスポリゴンのインスタンス変数を作成する
				Polyline3d polyline3d01 = new Polyline3d(5);

				// 四隅に頂点を設定する（閉じる）
				polyline3d01.add(polyline3dL1.getLastPoint());
				// The ring runs from the L1 end to the L2 end, R2 end, R1 end and back to the L1
				// end, closing the quadrilateral between two neighbouring stations with five
				// vertices.
				polyline3d01.add(polyline3dL2.getLastPoint());
				polyline3d01.add(polyline3dR2.getLastPoint());
				polyline3d01.add(polyline3dR1.getLastPoint());
				polyline3d01.add(polyline3dL1.getLastPoint());

				// 自己交差する位置でポリゴンを分ける
				{

					// When edges of the ring cross each other it forms a twisted shape, and
					// splitting at the crossing gives simple pieces.
					Polyline3d[] polyline3dArray1 = Polyline3dUtil.divideAtSelfIntersection1(
							polyline3d01, null);

					for (int jj = 0; jj < polyline3dArray1.length; jj++) {

						// 面積が負の場合は、向きを反転する
						if (polyline3dArray1[jj].getArea2D() < 0.0) {
							// Reversing the pieces with negative area gives every piece the same
							// orientation before they are merged.
							polyline3dArray1[jj].reverse();
						}

						// ポリゴンを追加する
						arrayListPolyline3d.add(polyline3dArray1[jj]);

					}

				}

			}

			// ポリラインを配列に変換する
			polyline3dArray = Polyline3dUtil.systemArraycopy(arrayListPolyline3d);
			if (polyline3dArray == null) {

				// 報告する
				String method = "TIFFElevToSection3Action::DataSetStream::createPolygonOutside";
				String messg1 = "polyline3d2 is null";
				ErrorLog.println(method + " " + messg1);

				return null;

			}

			// 重複するポリゴンを統合する
			{

				// Overlapping quadrilaterals from neighbouring stations are merged here, so the
				// result is the combined band rather than one polygon per pair of stations.
				polyline3dArray = Area2Util.getAdd(polyline3dArray);

				if (polyline3dArray == null) {

					// 報告する
					String method = "TIFFElevToSection3Action::DataSetStream::createPolygonOutside";
					String messg1 = "polyline3d3 is null";
					ErrorLog.println(method + " " + messg1);

					return null;

				}

				// ポリゴンの数を出力する
				Chk.wrt("TIFFElevToSection3Action::DataSetStream::createPolygonOutside " +//
						"polyline3d3.length = " + polyline3dArray.length);

			}

			// 確認情報に合成したポリゴンを追加する
			if (arInfo2 != null) {

				// すべての配列項目について処理する
				for (int ii = 0; ii < polyline3dArray.length; ii++) {

					// 配列からポリラインを取得する
					Polyline3d polyline3dQP = (Polyline3d) polyline3dArray[ii].clone();

					// 最初の点を取得する
					Point3d point3d = polyline3dQP.getFirstPoint();

					// 報告する
					{
						// This block runs only when a CheckInfo is passed. processSaveShpPolygon1
						// passes null, so it is skipped there.
						int index0 = ii + 1;
						String messg3 = index0 + "/" + polyline3dArray.length + " " + //
								"合成したポリゴン";
						arInfo2.addInfo(index0, //
								messg3, polyline3dQP, point3d, polyline3dQP);
					}

				}

			}

		}

		// ポリラインを外周ポリゴンに変換する
		PolygonOutside[] polygonOutside1 = //
				PolygonCheckerUtil.createPolygonOutside(polyline3dArray);
		if (polygonOutside1 == null) {

			// 報告する
			String method = "TIFFElevToSection3Action::DataSetStream::createPolygonOutside";
			String messg1 = "polygonOutside is null";
			ErrorLog.println(method + " " + messg1);

			return null;

		}

		// ポリゴンの数を出力する
		Chk.wrt(//
				"TIFFElevToSection3Action::DataSetStream::createPolygonOutside " +//
						"polygonOutside.length = " + polygonOutside1.length);

		// Ｚ値を設定する
		if (rectGridXy != null) {
			// Z values come from the grid attached in process06. Without a grid the polygons keep
			// the Z values they were built with.
			PolygonOutsideUtil.setZ(polygonOutside1, rectGridXy);
		}

		return polygonOutside1;

	}

}

//--------------------------------------------------------
// データセットクロス
//--------------------------------------------------------
private class DataSetCross {

	// 横断ポリライン（左右）
	final Polyline3d polyline3dL;
	final Polyline3d polyline3dR;

	//--------------------------------------------------------
	// コンストラクタ
	//--------------------------------------------------------
	DataSetCross(Polyline3d aPolyline3dL, Polyline3d aPolyline3dR) {

		// インスタンス変数を設定する
		polyline3dL = aPolyline3dL;
		polyline3dR = aPolyline3dR;

	}

}

}
