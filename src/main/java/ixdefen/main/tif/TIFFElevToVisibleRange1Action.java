/*
 * Finds the ground visible from one eye point over a folder of elevation TIFF tiles and saves the
 * outline of that area as shapefile, DXF and KML, plus an optional TIN text file. processDialog
 * gathers the inputs through a dialog kept in a field, and process00 then runs process01 and
 * process02, which read every value from that dialog, so processDialog must run first. process02
 * selects the TIFF files, builds a grid, runs three visibility passes and turns the visible point
 * network into outline polygons. Each save method returns early on empty input or a blank file
 * name, and receives a limit flag when there is no license.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.tin.TINTxtWriter;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

public class TIFFElevToVisibleRange1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TIFF(標高)から可視範囲1";
	private static final String FIELD_NAME_ID = "ID";
	private static final String PLACEMARK_NAME_VIEW_POINT = "view point";
	private static final String PLACEMARK_NAME_VISIBLE_RANGE = "visible range";
	/**
	 * Created on the first processDialog call and reused afterwards; process02 and all save
	 * methods read their inputs from it.
	 */
	private TIFFElevToVisibleRange1Dialog tiffElevToVisibleRange1Dialog;

	public TIFFElevToVisibleRange1Action(boolean hasLicense, AppMediator mediator) {
		super(MENU_NAME, hasLicense, mediator);
	}

	@Override
	public boolean processDialog() {
		super.measureInitialize();
		// ライセンスがない場合、確認ダイアログ表示
		if (!hasLicense) {
			String title = MENU_NAME;
			String message = "ライセンスが設定されていないので、一部の情報しか保存しません";
			// Without a license the user must confirm first; declining returns false and nothing
			// is processed.
			if (!appMediator.showConfirmDialog(title, message)) {
				return false;
			}
		}
		// ダイアログ用意
		LandFrame frame = appMediator.getLandFrame();
		// The first call creates, packs and centres the dialog; later calls only re-initialize it,
		// so the earlier size and position are kept.
		if (tiffElevToVisibleRange1Dialog == null) {
			tiffElevToVisibleRange1Dialog = new TIFFElevToVisibleRange1Dialog(MENU_NAME, appMediator);
			tiffElevToVisibleRange1Dialog.initialize();
			tiffElevToVisibleRange1Dialog.pack();
			tiffElevToVisibleRange1Dialog.setLocationToCenter(frame);
		} else {
			tiffElevToVisibleRange1Dialog.initialize();
		}
		// ダイアログ表示
		tiffElevToVisibleRange1Dialog.setVisible(true);
		// キャンセルなら終了
		if (!tiffElevToVisibleRange1Dialog.isOK()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo originalCheckInfo,	Rect3d drawRect3d) {
		// Returns true even when process02 stops early, because process02 reports its own errors
		// through landReport or ErrorLog.
		process01(checkInfo, originalCheckInfo, drawRect3d);
		return true;
	}

	/** ダイアログの入力値を使って処理 */
	private void process01(CheckInfo checkInfo, CheckInfo originalCheckInfo, Rect3d drawRect3d) {
		process02(checkInfo, originalCheckInfo, drawRect3d);
	}

	/** ダイアログの入力値を使って処理 */
	private void process02(CheckInfo checkInfo, CheckInfo originalCheckInfo, Rect3d drawRect3d) {
		// サンプリングピッチ
		int samplingPitch = tiffElevToVisibleRange1Dialog.getSamplingPitch();
		// The pitch is reported as its square, so a pitch of 3 is shown as "1/9".
		landReport.report(3, "サンプリングピッチ = 1/" + (samplingPitch * samplingPitch));

		// 平面直角座標系番号
		int coordinateSystemNumber = tiffElevToVisibleRange1Dialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系番号 = " + coordinateSystemNumber);

		// 視点（数学X 東西）、視点（数学Y 南北）、視点（標高）
		double eyePointX = tiffElevToVisibleRange1Dialog.getEyePointX();
		double eyePointY = tiffElevToVisibleRange1Dialog.getEyePointY();
		double eyePointZ = tiffElevToVisibleRange1Dialog.getEyePointZ();
		double eyePointOffsetZ = tiffElevToVisibleRange1Dialog.getEyePointOffsetZ();
		// Eye height is added to the entered elevation, e.g. 120.0 + 1.5 gives 121.5 as the eye's
		// z.
		double eyePointTopZ = eyePointZ + eyePointOffsetZ;
		landReport.report(3, "視点（数学X(東西) = " + eyePointX);
		landReport.report(3, "視点（数学Y(南北) = " + eyePointY);
		landReport.report(3, "視点（標高) = " + eyePointZ);
		landReport.report(3, "視点（目の高さ) = " + eyePointOffsetZ);
		landReport.report(3, "視点（標高＋目の高さ) = " + eyePointTopZ);
		appMediator.showReportLastRow();

		// 視点
		Point3d eyePoint = new Point3d(eyePointX, eyePointY, eyePointTopZ);
		// チェックデータ用
		Point3d eyePoint2 = (Point3d)eyePoint.clone();
		// consecutiveChecked is incremented before each addInfo so every check entry gets its own
		// number; the clone keeps the entry apart from eyePoint.
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked, "視点 = " + Fmt.getCoord(eyePoint2), eyePoint2, eyePoint2);

		// TIFF(標高)フォルダ
		String folderPathString = tiffElevToVisibleRange1Dialog.getOpenTif();
		// A missing or empty folder path stops the run with a level-4 report.
		if (folderPathString == null || folderPathString.length() == 0) {
			landReport.report(4, "入力のフォルダが指定されていません");
			return;
		}
		File folderFile = new File(folderPathString);
		if (!folderFile.exists()) {
			landReport.report(4, folderFile.getAbsolutePath() + " フォルダがありません");
			return;
		}
		// フォルダ下のTIFFファイル一覧作成
		File[] tifFiles = TIFFileUtil.listupTifFiles(folderFile, landReport);
		if (tifFiles == null) {
			return;
		}
		// 視点を中心とした半径内のポイントを参照
		boolean isRadiusCircle2D = tiffElevToVisibleRange1Dialog.isRadiusCircle2D();
		landReport.report(3, "視点を中心とした半径内のポイントを参照 = " + isRadiusCircle2D);
		// radius stays 0 when the circle option is off, and any non-positive radius entered also
		// leads to the branch that uses all files.
		double radius = 0;
		if (isRadiusCircle2D) {
			radius = tiffElevToVisibleRange1Dialog.getRadiusCercle2D();
			landReport.report(3, "視点を中心とした半径内のポイントを参照、半径 = " + radius);
		}
		// 読み込みファイル限定
		File[] confineAfterTifFiles;
		Circle2d eyeCircle2D;
		if (radius > 0) {
			// 対象範囲に重なるファイル
			Rect2d eyeRectXY2D = new Rect2d(eyePoint.x - radius, eyePoint.y - radius, eyePoint.x + radius, eyePoint.y + radius);
			confineAfterTifFiles = TIFElevReadUtil.selectTifFileRect(tifFiles, eyeRectXY2D, coordinateSystemNumber, landReport, false);
			if (confineAfterTifFiles == null) {
				String logMessage = "視点を中心とした半径内のポイントを参照、該当するTIFF(標高)ファイルがありません";
				landReport.report(4, logMessage);
				return;
			}
			eyeCircle2D = new Circle2d(eyePoint.x, eyePoint.y, radius);
			// The circle outline is drawn at the eye's z only for the check data.
			Polyline3d eyeCircle3D = eyeCircle2D.createPolyline3d(eyePoint.z);
			Point3d useEyePoint = new Point3d(eyePoint.x, eyePoint.y, eyePoint.z);
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, "視点を中心とする円 半径=" + radius, eyeCircle3D, useEyePoint, eyeCircle3D);
			landReport.report(3, "視点を中心とした半径内のポイントを参照、"
					+ "TIFF(標高)のファイル数 " + tifFiles.length + " -> " + confineAfterTifFiles.length);
			appMediator.showReportLastRow();
		} else {
			confineAfterTifFiles = tifFiles;
			eyeCircle2D = null;
		}
		// TIFF(標高)の生成
		RectGridXY rectGridXY = TIFElevReadUtil.createRectGridXy(confineAfterTifFiles, checkInfo, landReport, false);
		if (rectGridXY == null) {
			ErrorLog.println("TIFFElevToVisibleRange1Action::process02 null rectGridXyBas");
			return;
		}
		appMediator.updateMemoryStatus();

		// 視点を中心とした半径内のポイントを参照
		if (eyeCircle2D != null) {
			// 範囲外を-999に
			int needCalcCount = rectGridXY.setAltitudeUndefinedOutOfCircle(eyeCircle2D);
			if (needCalcCount <= 0) {
				String logMessage = "視点を中心とした半径内のポイントを参照、"
						+ "TIFF(標高)のファイルで標高値が有効なポイントが残っていません";
				landReport.report(4, logMessage);
				return;
			}
		}
		// 四角格子の生成（対象を部分的にしているので-999も存在する）
		QuadrangleGridXy grid = rectGridXY.createQuadrangleGridXy(samplingPitch, monitorMulti);
		monitorMulti.changeMeasureable(this);
		if (grid == null) {
			ErrorLog.println("TIFFElevToVisibleRange1Action::process03 null quadrangleGridXy");
			return;
		}
		// Counts grid points above -999, i.e. those with a defined elevation.
		int countOverMinus999 = grid.getCountOverMinus999();
		landReport.report(3,
				"TIFF(標高)から参照するポイント数 =" + Fmt.insertComma(countOverMinus999));
		appMediator.updateMemoryStatus();

		// チェックデータ用
		Rect3d calcRect3d = grid.getRect3d();
		Polyline3d rectPolyline3d = calcRect3d.createPolyline3dBox1();
		Point3d calcTopLeftPoint3d = calcRect3d.createPoint3d();
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked, "計算するポイントの矩形範囲", rectPolyline3d, calcTopLeftPoint3d, rectPolyline3d);
		// 視点位置の地表標高を取得するための点
		Point3d eye = new Point3d(eyePointX, eyePointY, 0);
		// 視点が地表より低い場合はエラーを報告
		if (rectGridXY.getAltitude(eye)) {
			// An eye below ground stops the run, e.g. eye 121.5 over ground 125.0; an eye outside
			// the TIFF coverage is only reported at level 6 and processing continues.
			if (eyePointTopZ < eye.z) {
				String message = "視点のZ = " + Fmt.fmt(eyePointTopZ, 3)
						+ " は、TIFF(標高)のZ = " + Fmt.fmt(eye.z, 3) + " より低いです";
				landReport.report(4, message);
				return;
			}
		} else {
			String message = "視点はTIFF(標高)の範囲外です";
			landReport.report(6, message);
		}

		// 可視判定（処理00）
		boolean[][] processVisibility00 = grid.processVisibility00(eyePoint, this, null);
		if (measureCanceled) {
			return;
		}
		if (processVisibility00 == null) {
			return;
		}
		appMediator.updateMemoryStatus();

		// 可視判定（処理10）
		boolean[][] processVisibility10 = grid.processVisibility10(eyePoint, processVisibility00, this, null);
		if (measureCanceled) {
			return;
		}
		if (processVisibility10 == null) {
			return;
		}
		appMediator.updateMemoryStatus();

		// 事前処理20(可視範囲のポイントネットワーク)
		NetWork interVisibleNetWork = grid.processVisibility20(processVisibility10);
		if (interVisibleNetWork == null) {
			ErrorLog.println("TIFFElevToVisibleRange1Action::process02 netWork is null");
			return;
		}
		appMediator.updateMemoryStatus();

		// 三角ポリゴンのリスト（for TIN生成）
		ArrayList trianglePointIdArray = null;
		String saveFileName = tiffElevToVisibleRange1Dialog.getSaveTinTxt();
		if (saveFileName != null && saveFileName.length() > 0) {
			trianglePointIdArray = grid.processVisibility30(processVisibility10);
		}
		appMediator.updateMemoryStatus();

		// 可視範囲の輪郭ライン
		Polyline3d[] firstPolyline3dAll = interVisibleNetWork.createOutlinePolyline3d();
		Chk.wrt("TIFFElevToVisibleRange1Action::process03 polyline3d.length = " + Fmt.insertComma(firstPolyline3dAll.length));
		// ポリゴンアウトサイド配列（可視範囲の輪郭ポリライン集合）
		PolygonOutside[] visibleOutside = PolygonCheckerUtil.createPolygonOutside(firstPolyline3dAll);
		Chk.wrt("TIFFElevToVisibleRange1Action::process03 polygonOutside.length = " + Fmt.insertComma(visibleOutside.length));
		// shpファイル
		processSaveShp(visibleOutside);
		// dxfファイル
		processSaveDxf(eyePoint, visibleOutside);
		// kmlファイル（可視範囲のポリライン群）
		processSaveKml(eyePoint, visibleOutside);
		// TINファイル（可視範囲のポイント及び三角形リスト）
		processSaveTinTxt(trianglePointIdArray);
	}

	/** shpファイル保存 */
	private void processSaveShp(PolygonOutside[] layerPolygonOutside) {
		if (layerPolygonOutside == null || layerPolygonOutside.length == 0) {
			return;
		}
		String saveFileName = tiffElevToVisibleRange1Dialog.getSaveShp();
		if (saveFileName == null || saveFileName.length() == 0) {
			return;
		}
		// The extension is appended when isSameExtension does not match, e.g. "out" becomes
		// "out.shp".
		if (!StringUtil.isSameExtension(saveFileName, "shp")) {
			saveFileName += ".shp";
		}
		File shpFile = new File(saveFileName);
		// フィールド
		int fieldCount = 1;
		String[] fieldNameArray = new String[fieldCount];
		char[] typeArray = new char[fieldCount];
		int[] lengthArray = new int[fieldCount];
		int[] decimalPlacesArray = new int[fieldCount];
		int fid = 0;
		fieldNameArray[fid] = FIELD_NAME_ID;
		typeArray[fid] = 'N';
		lengthArray[fid] = 10; // 全体の長さ（文字数）
		decimalPlacesArray[fid] = 0; // 小数点以下の桁数
		// shpデータを作成
		boolean is2D = tiffElevToVisibleRange1Dialog.isShp2D();
		// Shape type 5 is a plain polygon and 15 a polygon with Z, following the shapefile
		// standard's type codes.
		int polyShapeType = 5; // ポリゴン
		if (!is2D) {
			polyShapeType = 15; // ポリゴンZ
		}
		int[] foldLevelMinArray = null;
		int[] foldLevelMaxArray = null;
		SHPData shpData = new SHPData(polyShapeType, shpFile.getName(), shpFile.getAbsolutePath(),	fieldNameArray,
				typeArray, lengthArray, decimalPlacesArray, foldLevelMinArray, foldLevelMaxArray, landReport);
		// Must be called before createNewRecord so records can be created.
		shpData.setEditable(); // レコード作成可能に
		// レコードを作成
		for (int i = 0; i < layerPolygonOutside.length; i++) {
			// 空のshpレコード新規作成
			SHPRecord shpRecord = shpData.createNewRecord();
			// One record per PolygonOutside with 1-based IDs, so the third polygon gets ID 3.
			int id = i + 1;
			shpRecord.setAttributeInt(FIELD_NAME_ID, id);
			// 多角形
			Polyline3d[] allOutsideLine = layerPolygonOutside[i].getPolyline3dAll();
			for (int j = 0; j < allOutsideLine.length; j++) {
				// 全ての形状の向きを反転
				Polyline3d line = (Polyline3d)allOutsideLine[j].clone();
				line.reverse();
				shpRecord.addElement(new SHPPolyline(line, true, false, shpRecord));
			}
			// ポリゴンをshpデータに追加
			shpData.addRecord(shpRecord);
		}
		// shpファイル保存
		boolean isLimit = !hasLicense;
		String checkContent = "レコード数=" + Fmt.insertComma(layerPolygonOutside.length);
		boolean success = SHPWriteUtil.writeShpFile(shpData, shpFile, landReport, checkContent, isLimit);
		// The projection file is written only after the shapefile succeeds, using the same
		// coordinate system number.
		if (success) {
			// prj保存
			int coordSystemNumber = tiffElevToVisibleRange1Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
		}
	}

	/** dxfファイル保存 */
	private void processSaveDxf(Point3d eyePoint, PolygonOutside[] layerPolygonOutside) {
		if (layerPolygonOutside == null || layerPolygonOutside.length == 0) {
			return;
		}
		String saveFileName = tiffElevToVisibleRange1Dialog.getSaveDxf();
		if (saveFileName == null || saveFileName.length() == 0) {
			return;
		}
		if (!StringUtil.isSameExtension(saveFileName, "dxf")) {
			saveFileName += ".dxf";
		}
		File dxfFile = new File(saveFileName);
		// 範囲
		Rect3d rectRange = new Rect3d();
		for (int i = 0; i < layerPolygonOutside.length; i++) {
			rectRange.expand(layerPolygonOutside[i].getRect3d());
		}
		// dxfデータを作成
		DXFData dxfData = new DXFData(rectRange, dxfFile.getName(),	dxfFile.getAbsolutePath());
		// ポイント
		String pointLayerName = "0";
		// The eye point goes on layer "0", apart from the numbered polygon layers.
		dxfData.addPoint(eyePoint, pointLayerName);
		// ポリライン
		int colorNumber = tiffElevToVisibleRange1Dialog.getDxfColorNumber();
		int polylineCount = 0;
		for (int i = 0; i < layerPolygonOutside.length; i++) {
			// Each polygon gets its own layer named from 1, all with the same dialog colour.
			String layerName = Integer.toString(i + 1);
			dxfData.addLayer(layerName, colorNumber, 0);
			Polyline3d[] allOutsideLine = layerPolygonOutside[i].getPolyline3dAll();
			for (int j = 0; j < allOutsideLine.length; j++) {
				// ポリライン追加
				Polyline3d line = allOutsideLine[j];
				dxfData.addPolygon(line, layerName);
				polylineCount++;
			}
		}
		// dxfファイル書き出し
		ArrayList[][] layerEntityList = null;
		boolean isLimit = !hasLicense;
		boolean success = dxfData.writeToFile(dxfFile.getAbsolutePath(), layerEntityList, isLimit, landReport);
		if (success) {
			// The report counts every polyline written across all layers.
			landReport.reportSave(dxfFile, "ポリラインの数=" + Fmt.insertComma(polylineCount));
		}
	}

	/** kmlファイル保存 */
	private void processSaveKml(Point3d eyePoint, PolygonOutside[] layerPolygonOutside) {
		if (layerPolygonOutside == null || layerPolygonOutside.length == 0) {
			return;
		}
		String saveFileName = tiffElevToVisibleRange1Dialog.getSaveKml();
		// ファイルが指定されていない場合
		if (saveFileName == null || saveFileName.length() == 0) {
			return;
		}
		// Names ending in kml or kmz are kept as they are; any other name gets ".kml".
		if (!StringUtil.isSameExtension(saveFileName, "kml") && !StringUtil.isSameExtension(saveFileName, "kmz")) {
			saveFileName += ".kml";
		}
		File saveFile = new File(saveFileName);
		// データ
		ArrayList<Object> kmlDataArray = new ArrayList<>(10000);
		// Point3dを追加
		Point3d useEyePoint = (Point3d)eyePoint.clone();
		// The eye point must be element 0, because the placemark names below are matched by index
		// and index 0 is named as the view point.
		kmlDataArray.add(useEyePoint);
		// Polygon（Polyline3d）を追加
		for (int i = 0; i < layerPolygonOutside.length; i++) {
			String layerName = Integer.toString(i + 1);
			Polyline3d[] allOutsideLine = layerPolygonOutside[i].getPolyline3dAll();
			for (int j = 0; j < allOutsideLine.length; j++) {
				Polyline3d polyline3d = allOutsideLine[j];
				// Polylineを追加
				kmlDataArray.add(polyline3d.createPolyline2d());
			}
		}
		Object[] kmlData = kmlDataArray.toArray();
		// プレースマーク（名称）
		String[] placemarkNameArray = new String[kmlData.length];
		// 視点（Point3d）
		placemarkNameArray[0] = PLACEMARK_NAME_VIEW_POINT;
		// ポリライン（Polyline3d）
		for (int i = 1; i < placemarkNameArray.length; i++) {
			placemarkNameArray[i] = PLACEMARK_NAME_VISIBLE_RANGE;
		}
		// kmlファイル形式で保存
		int coordinateSystemNumber = tiffElevToVisibleRange1Dialog.getCoordSystemNumber();
		// hasLicense is passed as is here, whereas the other writers receive its negation as
		// isLimit.
		KMLSaveUtil.saveKmlFile(placemarkNameArray, kmlData, coordinateSystemNumber, saveFile, landReport, hasLicense);
	}

	/** TINファイル保存 */
	private void processSaveTinTxt(ArrayList trianglePointIdArray) {
		// The list is null when no TIN file name was given in process02, so this check returns
		// before the name check.
		if (trianglePointIdArray == null || trianglePointIdArray.size() == 0) {
			return;
		}
		String saveFileName = tiffElevToVisibleRange1Dialog.getSaveTinTxt();
		if (saveFileName == null || saveFileName.length() == 0) {
			return;
		}
		if (!StringUtil.isSameExtension(saveFileName, "txt")) {
			saveFileName += ".txt";
		}
		File saveFile = new File(saveFileName);
		TINTxtWriter writer = new TINTxtWriter(trianglePointIdArray);
		boolean isLimit = !hasLicense;
		boolean success = writer.writeTxtFile(saveFile.getAbsolutePath(), true, false, landReport, isLimit);
		if (success) {
			// The report counts the triangles, one per list element.
			String checkContent = "三角ポリゴン数=" + Fmt.insertComma(trianglePointIdArray.size());
			landReport.reportSave(saveFile, checkContent);
			appMediator.showReportLastRow();
		}
	}
}
