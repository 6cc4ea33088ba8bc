/*
 * Runs as a menu action that reads every TIN text file in a chosen folder, reports how many
 * triangles each classification code has, and can write a DXF, polygon and polyline shapefiles,
 * and a coloured PNG with a world file for each file. processDialog must run before process00,
 * because it creates the dialog that every later step reads its settings from. process00 then goes
 * through checkTin and reportSettings to checkFolder, which calls checkTinFile for each .txt file;
 * checkTinFile loads the TIN with readTinTxt and then calls the enabled output methods. The
 * inherited hasLicense, landReport, the measure* progress fields and the consecutiveChecked serial
 * are state shared across these calls.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.DrawUtil;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * ＴＩＮレイヤ別チェック
*/
public class TINLayeredConfirmAction extends WelraTroAction {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME_LAYER = "レイヤ別TIN確認";
	/** メニュー名 */
	public static final String MENU_NAME_CODE = "コード付きTIN確認";
	
	/** 分類コードのフィールド名 */
	private static final String FIELD_NAME_CODE = "code";
	/** カラーのフィールド名 */
	private static final String FIELD_NAME_COLOR = "color";
	
	/** コンストラクタ */
	public TINLayeredConfirmAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
	
	/** チェックダイアログ */
	private TINLayeredConfirmDialog tinLayeredConfirmDialog;

	/**
	 * メニューのダイアログ
	 * @return OKかどうか
	 */
	@Override
	public boolean processDialog() {
		// ライセンスの確認
		if(AppOpt.isLicenseOK()) {
			// hasLicense is inherited state and is only ever set to true here; the shapefile
			// writers later read it to decide outputLinkId.
			hasLicense = true;
		}
		if(!hasLicense) {
			// Without a license the user must confirm that some output will be altered, and
			// declining cancels the whole menu action.
			if(!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use and is then reused, so later
		// calls only re-initialize its contents.
		if(tinLayeredConfirmDialog == null) {
			tinLayeredConfirmDialog = new TINLayeredConfirmDialog(menuName, appMediator);
			tinLayeredConfirmDialog.initialize();
			tinLayeredConfirmDialog.pack();
			tinLayeredConfirmDialog.setLocationToCenter(landFrame);
		}
		else {
			tinLayeredConfirmDialog.initialize();
		}
		tinLayeredConfirmDialog.show();
		// The method's result follows the dialog's OK state after it has been shown, so process00
		// only runs when the user accepted the settings.
		if(!tinLayeredConfirmDialog.isOK()) {
			return false;
		}
		return true;
	}
	
	/**
	 * 処理
	 * @param checkInfo チェック情報
	 * @param junkInfo 未使用
	 * @param hitRect3d 対象とする矩形（未使用）
	 * @return 実行したかどうか
	 */
	@Override
	public boolean process00(
			CheckInfo checkInfo
			, CheckInfo junkInfo
			, Rect3d hitRect3d
			) {
		// ＴＩＮの読み込み
		checkTin(
				  checkInfo
				);
    	// Always returns true; problems are written to the report rather than signalled through
    	// the return value.
    	return true;
	}
	
	/**
	 * ＴＩＮの読み込み
	 * @param checkInfo チェック情報
	 */
	private void checkTin(
			  CheckInfo checkInfo
			) {
		
		// checkTin only forwards to reportSettings, which starts the folder scan at its end, so
		// the settings are always logged before any file is processed.
		reportSettings(checkInfo);
	}
	
	/**
	 * 設定を表示
	 * @param checkInfo チェック情報
	 */
	private void reportSettings(CheckInfo checkInfo) {
		// 地図情報レベル
		boolean mapLevel002500Four = tinLayeredConfirmDialog.isMapLevel002500Four();
		// mapLevel002500 is only echoed to the report; processSavePng chooses the sheet rectangle
		// from the four-split flag alone.
		boolean mapLevel002500 = tinLayeredConfirmDialog.isMapLevel002500();
		landReport.report(3
				, "地図情報レベル"
				);
		landReport.report(3
				, " 2500を4分割 = " + mapLevel002500Four
				);
		landReport.report(3
				, " 2500 = " + mapLevel002500
				);
		
		// 画像の１ドットのサイズ
		boolean size001000 = tinLayeredConfirmDialog.isDotSize001000();
		boolean size000500 = tinLayeredConfirmDialog.isDotSize000500();
		landReport.report(3
				, "画像の1ドットのサイズ"
				);
		landReport.report(3
				, " 1m x 1m = " + size001000
				);
		landReport.report(3
				, " 50cm x 50cm = " + size000500
				);
		
		// The folder scan runs after the settings report even when no output folder is set,
		// because the per-code counts are reported regardless.
		checkFolder(
				  checkInfo
				);
	}
	
	/**
	 * フォルダ内のＴＩＮテキストファイルの確認
	 * @param checkInfo チェック情報
	 */
	private void checkFolder(CheckInfo checkInfo) {
		// A null or empty path, a missing path, a non-directory, or an empty or failed listing
		// each produce one level-4 message and end the run.
		String openTxt = tinLayeredConfirmDialog.getOpenTxt();
		if(openTxt == null
				|| openTxt.length() == 0
				) {
			landReport.report(4
					, "TINファイルのフォルダが指定されていません"
					);
			return;
		}
		File folder = new File(openTxt);
		
		// フォルダの存在確認
		if (!folder.exists()) {
			landReport.report(4
					, "フォルダ[" + openTxt + "]がありません"
					);
			return;
		}
		// フォルダかどうか
		if (!folder.isDirectory()) {
			landReport.report(4
					, "フォルダ[" + openTxt + "]はフォルダではありません"
					);
			return;
		}
		// File.listFiles returns null on an I/O error, which the check below treats the same as an
		// empty folder.
		File[] files = folder.listFiles();
		if(files == null
				|| files.length == 0
				) {
			landReport.report(4
					, "フォルダ[" + openTxt + "]にファイルがありません"
					);
			return;
		}

		// ＤＸＦファイル出力フォルダ
		File dxfFolder = null;
		// Each output is optional: an empty setting disables it, and a path that does not exist is
		// reported and disabled (set to null) instead of aborting the run.
		String saveDxd = tinLayeredConfirmDialog.getSaveDxd();
		if(saveDxd != null
				&& saveDxd.length() > 0
				) {
			dxfFolder = new File(saveDxd);
			// フォルダの存在確認
			if (!dxfFolder.exists()) {
				landReport.report(4
						, dxfFolder.getAbsolutePath() + " 出力フォルダがありません"
						);
				dxfFolder = null;
			}
		}

		// ＳＨＰファイル出力フォルダ
		File shpFolder00 = null;
		// Polygon and polyline shapefiles have separate folders because both take the same file
		// stem and the .shp extension.
		String saveShp00 = tinLayeredConfirmDialog.getSaveShpPolygon();
		if(saveShp00 != null
				&& saveShp00.length() > 0
				) {
			shpFolder00 = new File(saveShp00);
			// フォルダの存在確認
			if (!shpFolder00.exists()) {
				landReport.report(4
						, shpFolder00.getAbsolutePath() + "出力フォルダがありません"
						);
				shpFolder00 = null;
			}
		}
		// ＳＨＰファイル出力フォルダ
		File shpFolder01 = null;
		String saveShp01 = tinLayeredConfirmDialog.getSaveShpPolyline();
		if(saveShp01 != null
				&& saveShp01.length() > 0
				) {
			shpFolder01 = new File(saveShp01);
			// フォルダの存在確認
			if (!shpFolder01.exists()) {
				landReport.report(4
						, shpFolder01.getAbsolutePath() + " 出力フォルダがありません"
						);
				shpFolder01 = null;
			}
		}

		// ＰＮＧファイル出力フォルダ
		File pngFolder = null;
		String savePng = tinLayeredConfirmDialog.getSavePng();
		if(savePng != null
				&& savePng.length() > 0
				) {
			pngFolder = new File(savePng);
			// フォルダの存在確認
			if (!pngFolder.exists()) {
				landReport.report(4
						, pngFolder.getAbsolutePath() + " 出力フォルダがありません"
						);
				pngFolder = null;
			}
		}
		
		// Resetting the serial makes check-info numbering restart at 1 on each run;
		// measureCountAll counts every file, including non-txt ones, so progress advances on
		// skipped files too.
		consecutiveChecked = 0;
		measureCountAll = files.length;
		for(int ii=0; ii<files.length; ii++) {
			measureString0 = ""
					+ (ii + 1)
					+ " / "
					+ files.length
					+ " " + files[ii].getName()
					;
			measureCountCurrent = ii;
			// Only files with a txt extension are processed; other files only move the progress
			// counter.
			if (StringUtil.isSameExtension(files[ii].getName(), "txt")) {
				checkTinFile(
						  files[ii]
						, dxfFolder
						, shpFolder00
						, shpFolder01
						, pngFolder
						, checkInfo
				);
				// Cancellation is checked after each processed file and stops the whole folder
				// loop.
				if (measureCanceled) {
					break;
				}
				appMediator.showReportLastRow();
			}
		}
	}
	
	/**
	 * ＴＩＮテキストファイルの確認
	 * @param inFile テキストファイル
	 * @param dxfFolder ＤＸＦファイル出力フォルダ
	 * @param shpFolder00 ＳＨＰファイル出力フォルダ
	 * @param shpFolder01 ＳＨＰファイル出力フォルダ
	 * @param pngFolder ＰＮＧファイル出力フォルダ
	 * @param checkInfo チェック情報
	 */
	private void checkTinFile(
			  File inFile
			, File dxfFolder
			, File shpFolder00
			, File shpFolder01
			, File pngFolder
			, CheckInfo checkInfo
			) {
		// ＴＩＮテキストの読み込み
		TriPointTile triPointTile = readTinTxt(
				  inFile
				);
		// readTinTxt returns null both when reading fails and when the file has no triangles, so
		// both cases produce this one message.
		if(triPointTile == null) {
			landReport.report(4
					, inFile.getAbsolutePath()
							+ "には三角ポリゴンがありません"
					);
    		return;
		}
		if (measureCanceled) {
			return;
		}
		Rect3d rect3d = triPointTile.getRect3d();
		// A closed footprint ring: four corners of the tile's bounding box plus the first corner
		// repeated, all at minimum Z.
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(rect3d.minX, rect3d.minY, rect3d.minZ);
		polyline3d.add(rect3d.maxX, rect3d.minY, rect3d.minZ);
		polyline3d.add(rect3d.maxX, rect3d.maxY, rect3d.minZ);
		polyline3d.add(rect3d.minX, rect3d.maxY, rect3d.minZ);
		polyline3d.add(rect3d.minX, rect3d.minY, rect3d.minZ);
		
		// チェック情報の連番
		Point3d rectPoint3d = new Point3d(rect3d.minX, rect3d.minY, rect3d.minZ);
		// The serial is only incremented for files that yielded a tile, so unreadable files leave
		// no gap in the numbering.
		int checkSerial = ++consecutiveChecked;
		checkInfo.addInfo(
				  checkSerial
				, inFile.getName()
				, polyline3d
				, rectPoint3d
				, polyline3d
				);
		ArrayList triPointList0 = triPointTile.getTriPointList();
		if(triPointList0.isEmpty()) {
			ErrorLog.println("TINLayeredConfirmAction::process04 empty arrayList0");
			return;
		}
		// The list is copied to an array because the counting, shapefile and PNG steps below all
		// iterate over it.
		TriPoint[] triPoint = TriPointUtil.systemArraycopy(triPointList0);
		
		// 分類コード別の件数を表示
		for(int classCode=0; classCode<10000; classCode++) {
			int countPrint = 0;
			for(int jj=0; jj<triPoint.length; jj++) {
				if(triPoint[jj].getLayer() == classCode) {
					++countPrint;
				}
			}
			if(countPrint > 0) {
				landReport.report(3
						, " 分類コード = "
						+ classCode
						+ " 三角形の数 = "
						+ Fmt.insertComma(countPrint)
						);
			}
		}
		// The same stem names this file's DXF, shapefile and PNG outputs in their respective
		// folders.
		String bodyName = StringUtil.getBodyName(inFile.getName());
		// ＤＸＦファイルの出力
		if(dxfFolder != null) {
			File dxfFile = new File(dxfFolder, bodyName + ".dxf");
			// The writer is sized to the triangle count and is fed the original list, not the
			// copied array.
			TINDxfWriter tinDxfWriter = new TINDxfWriter(triPointList0.size());
			tinDxfWriter.addTriPoint(triPointList0);
			String sourceName = null;
			boolean isPolyline = false;
			
			// Only a successful write is reported here, together with the total triangle count.
			if(tinDxfWriter.writeDxfFile(
					  dxfFile.getAbsolutePath()
					, 4
					, isPolyline
					, sourceName
					, landReport
					, false
					)) {
				// 保存OKの表示
				landReport.reportSave(dxfFile
						, "三角形の総数="
							+ Fmt.insertComma(triPointList0.size())
						);
			}
			// Checking cancellation after each output skips the remaining outputs for this file,
			// and checkFolder then stops the loop.
			if (measureCanceled) {
				return;
			}
		}
		
		if (shpFolder00 != null) {
			// ＳＨＰファイルの出力
			File shapeFile = new File(shpFolder00, bodyName + ".shp");
			processSaveShpPolygon(triPoint, shapeFile);
			if (measureCanceled) {
				return;
			}
		}
		if (shpFolder01 != null) {
			// ＳＨＰファイルの出力（ポリライン）
			File shapeFile = new File(shpFolder01, bodyName + ".shp");
			processSaveShpPolyline(triPoint, shapeFile);
			if (measureCanceled) {
				return;
			}
		}
		
		// ＰＮＧファイルの出力
		if(pngFolder != null) {
			File pngFile = new File(pngFolder, bodyName + ".png");
			processSavePng(inFile, triPoint, pngFile);
			if (measureCanceled) {
				return;
			}
		}
	}
	
	/**
	 * ＴＩＮのテキストファイルの読み込み
	 * @param inFile ＴＩＮのテキストファイル
	 * @return ＴＩＮ
	 */
	private TriPointTile readTinTxt (
			File inFile
			) {
		// This local landReport from the mediator shadows the field within this method.
		LandReport landReport = appMediator.getLandReport();
		boolean isCounterclockwise = true;
		TINTxtReader tinTxtReader = new TINTxtReader();
		boolean read = tinTxtReader.readTxtFile(
				  inFile.getAbsolutePath()
				, isCounterclockwise
				, landReport
				);
		if(!read) {
			Chk.wrt("TINLayeredConfirmAction::readTinTxt fail " + inFile.getAbsolutePath());
			return null;
		}
		// A file that reads successfully but has zero triangles is treated like a read failure and
		// yields null.
		if(tinTxtReader.getCount() <= 0) {
			Chk.wrt("TINLayeredConfirmAction::readTinTxt empty " + inFile.getAbsolutePath());
			return null;
		}
		return tinTxtReader.createTriPointTile();
	}
	
	/**
	 * ＳＨＰの出力（ポリゴン）
	 * @param triPoint 三角ポリゴン
	 * @param shapeFile ＳＨＰファイル
	 */
	private void processSaveShpPolygon(TriPoint[] triPoint
			, File shapeFile) {
		// Shape type 15 is PolygonZ in the ESRI shapefile format; the polyline method uses 13,
		// PolyLineZ.
		int shapeType = 15;
		// Two attribute fields: a numeric code of width 4 and a character color of width 10;
		// decimals, offsets and options stay at their default of zero.
		String[] fieldNames = new String[2];
		char[] fieldTypes = new char[2];
		int[] fieldLengths = new int[2];
		int[] fieldDecimals = new int[2];
		int[] fieldOffsets = new int[2];
		int[] fieldOptions = new int[2];
		int ff = 0;
		fieldNames[ff] = FIELD_NAME_CODE;
		fieldTypes[ff] = 'N';
		fieldLengths[ff] = 4;
		
		++ff;
		fieldNames[ff] = FIELD_NAME_COLOR;
		fieldTypes[ff] = 'C';
		fieldLengths[ff] = 10;
		
		SHPData shpData = new SHPData(
				  shapeType
				, shapeFile.getName()
				, shapeFile.getAbsolutePath()
				, fieldNames
				, fieldTypes
				, fieldLengths
				, fieldDecimals
				, fieldOffsets
				, fieldOptions
				, landReport
				);
		shpData.setEditable();
		// A record is created only when the outline result for a code is not null, giving at most
		// one record per classification code.
		for(int classCode=0; classCode<10000; classCode++) {
			// 同一分類コードの配列の取得
			PolygonOutside[] polygonOutside = TriPointUtil.createPolygonOutside(triPoint, classCode, landReport);
			if(polygonOutside != null) {
				SHPRecord rec = shpData.createNewRecord();
				rec.setAttributeInt(FIELD_NAME_CODE, classCode);
				// These color names match the colors processSavePng paints: 2101 magenta, 6114
				// blue, 7521 green, and gray for every other code.
				switch(classCode) {
				case 2101:
					rec.setAttributeString(FIELD_NAME_COLOR, "magenta");
					break;
				case 6114:
					rec.setAttributeString(FIELD_NAME_COLOR, "blue");
					break;
				case 7521:
					rec.setAttributeString(FIELD_NAME_COLOR, "green");
					break;
				default:
					rec.setAttributeString(FIELD_NAME_COLOR, "gray");
					break;
				}
				SHPRecordUtil.addPolygonOutside(rec, polygonOutside);
				shpData.addRecord(rec);
			}
		}
		// No file is written when no code produced a record; outputLinkId is true only when the
		// license check did not pass.
		int recordCount = shpData.getRecordCountAlive();
		if(recordCount > 0) {
			boolean outputLinkId = !hasLicense;
			SHPWriteUtil.writeShpFile(shpData
					, shapeFile
					, landReport
					, "レコード数=" + recordCount
					, outputLinkId
					);
		}
	}
	
	/**
	 * ＳＨＰの出力（ポリライン）
	 * @param triPoint 三角ポリゴン
	 * @param shapeFile ＳＨＰファイル
	 */
	private void processSaveShpPolyline(TriPoint[] triPoint
			, File shapeFile) {
		int shapeType = 13;
		String[] fieldNames = new String[2];
		char[] fieldTypes = new char[2];
		int[] fieldLengths = new int[2];
		int[] fieldDecimals = new int[2];
		int[] fieldOffsets = new int[2];
		int[] fieldOptions = new int[2];
		int ff = 0;
		fieldNames[ff] = FIELD_NAME_CODE;
		fieldTypes[ff] = 'N';
		fieldLengths[ff] = 4;
		
		++ff;
		fieldNames[ff] = FIELD_NAME_COLOR;
		fieldTypes[ff] = 'C';
		fieldLengths[ff] = 10;
		
		SHPData shpData = new SHPData(
				  shapeType
				, shapeFile.getName()
				, shapeFile.getAbsolutePath()
				, fieldNames
				, fieldTypes
				, fieldLengths
				, fieldDecimals
				, fieldOffsets
				, fieldOptions
				, landReport
				);
		shpData.setEditable();
		// Same per-code scan as the polygon output, but each code's triangles become an array of
		// 3D polylines stored in one record.
		for(int classCode=0; classCode<10000; classCode++) {
			// 同一分類コードの配列の取得
			Polyline3d[] polyline3d = TriPointUtil.createPolyline3d(triPoint, classCode);
			if(polyline3d != null) {
				Chk.wrt("TINLayeredConfirmAction::processSaveShpPolyline classCode = " + classCode
						+ " polyline3d.length = " + Fmt.insertComma(polyline3d.length)
						);
				SHPRecord rec = shpData.createNewRecord();
				rec.setAttributeInt(FIELD_NAME_CODE, classCode);
				switch(classCode) {
				case 2101:
					rec.setAttributeString(FIELD_NAME_COLOR, "magenta");
					break;
				case 6114:
					rec.setAttributeString(FIELD_NAME_COLOR, "blue");
					break;
				case 7521:
					rec.setAttributeString(FIELD_NAME_COLOR, "green");
					break;
				default:
					rec.setAttributeString(FIELD_NAME_COLOR, "gray");
					break;
				}
				SHPRecordUtil.addPolyline3d(rec, polyline3d);
				shpData.addRecord(rec);
			}
		}
		int recordCount = shpData.getRecordCountAlive();
		if(recordCount > 0) {
			boolean outputLinkId = !hasLicense;
			SHPWriteUtil.writeShpFile(shpData
					, shapeFile
					, landReport
					, "レコード数=" + recordCount
					, outputLinkId
					);
		}
	}
	/**
	 * ＰＮＧの出力
	 * @param inFile ＴＩＮファイル
	 * @param triPoint 三角ポリゴン
	 * @param pngFile ＰＮＧファイル
	 */
	private void processSavePng(File inFile
			, TriPoint[] triPoint
			, File pngFile
			) {
		// The file stem is taken as the sheet number that locates the map rectangle for the image
		// and the world file.
		String sheetNumber = StringUtil.getBodyName(inFile.getName());
		boolean mapLevel002500Four = tinLayeredConfirmDialog.isMapLevel002500Four();
		boolean mapLevel002500 = tinLayeredConfirmDialog.isMapLevel002500();
		// 地図情報レベル
		Rect2d rect2d = null;
		// The four-split setting selects a quarter-sheet rectangle; otherwise getSheetRectMultiple
		// supplies the rectangle.
		if(mapLevel002500Four) {
			rect2d = SheetUtil.getSheetRect2500Four(sheetNumber, true);
		}
		else {
			rect2d = SheetUtil.getSheetRectMultiple(sheetNumber);
		}
		// Triangles whose first apex lies outside the sheet are only logged and are still drawn
		// below; nothing is filtered out.
		for(int ii=0; ii<triPoint.length; ii++) {
			TriPoint tri = triPoint[ii];
			if(!rect2d.isInsideOn(tri.apex0.x, tri.apex0.y)) {
				Chk.wrt("TINLayeredConfirmAction::processSavePng"
						+ " x0,y0 is out of sheet"
						+ " ii=" + ii
						);
			}
		}
		
		// Adding 0.1 before truncation keeps a size such as 1999.9999 from dropping to 1999.
		// Example: with a base of W, four-split gives W/2, and 50cm dots then give W/2*2 = W.
		int pixelWidth = (int)(SheetUtil.getWidth(2500) + 0.1);
		int pixelHeight = (int)(SheetUtil.getHeight(2500) + 0.1);
		// 地図情報レベル
		if(mapLevel002500Four) {
			pixelWidth = pixelWidth / 2;
			pixelHeight = pixelHeight / 2;
		}
		boolean size001000 = tinLayeredConfirmDialog.isDotSize001000();
		boolean size000500 = tinLayeredConfirmDialog.isDotSize000500();
		// Only the 50cm flag changes the scale; the 1m setting leaves the base pixel count
		// unchanged.
		if(size000500) {
			pixelWidth *= 2;
			pixelHeight *= 2;
		}

		int imageType = BufferedImage.TYPE_INT_ARGB;
		BufferedImage bufferedImage = new BufferedImage(pixelWidth, pixelHeight, imageType);
        // The ARGB image starts fully transparent, so every pixel is painted white to give undrawn
        // areas an opaque background.
        for(int ii = 0; ii < pixelWidth; ii++) {
        	for(int jj=0; jj<pixelHeight; jj++) {
        		bufferedImage.setRGB(ii, jj, Color.WHITE.getRGB());
        	}
        }
		Graphics2D graphicsImage = bufferedImage.createGraphics();
		// 地図座標からイメージへの変換マトリクス
		double x1 = rect2d.minX;
		double y1 = rect2d.maxY;
		double x2 = rect2d.minX;
		double y2 = rect2d.minY;
		double x3 = rect2d.maxX;
		double y3 = rect2d.maxY;
		double screenDx = 0;
		double screenDy = 0;
		double imageWidth = pixelWidth;
		double imageHeight = pixelHeight;
		double[][] screenMatrix3 = Geom2d.getMatrix(
				x1, y1
				, x2, y2
				, x3, y3
				, screenDx, screenDy
				, screenDx, screenDy + imageHeight
				, screenDx + imageWidth, screenDy
				);
		// 7521 を先に描画し、それ以外を上に重ねる
		for(int phase=0; phase<2; phase++) {
			for(int ii=0; ii<triPoint.length; ii++) {
				TriPoint tri = triPoint[ii];
				int layerValue = tri.getLayer();
				
				if(phase == 0) {
					if(layerValue == 7521
							) {
						// Nothing
					}
					else {
						continue;
					}
				}
				else {
					if(layerValue == 7521
							) {
						continue;
					}
				}
				
				switch(layerValue) {
				case 2101:
					graphicsImage.setColor(Color.magenta);
					break;
				case 6114:
					graphicsImage.setColor(Color.blue);
					break;
				case 7521:
					graphicsImage.setColor(Color.green);
					break;
				default:
					graphicsImage.setColor(Color.gray);
					break;
				}
				double x0 = tri.apex0.x;
				double y0 = tri.apex0.y;
				// x1..y2 are reused for the triangle's apexes; the matrix has already been
				// computed from their earlier values, so it is not affected.
				x1 = tri.apex1.x;
				y1 = tri.apex1.y;
				x2 = tri.apex2.x;
				y2 = tri.apex2.y;
				double z2 = 0;
				DrawUtil.fillTriangle(
						  x0// tri.apex0.x
						, y0// tri.apex0.y
						, x1// tri.apex1.x
						, y1// tri.apex1.y
						, x2// tri.apex2.x
						, y2// tri.apex2.y
						, z2
						, screenMatrix3
						, graphicsImage);
			}
		}
		
		
		// The world file is written only after the PNG saves, using the same rectangle and pixel
		// size so the image can be georeferenced.
		boolean saveImage = ImageUtil.saveImageFile(bufferedImage, pngFile, landReport);
		if(saveImage) {
			// 保存OKの表示
			String messageHead = "サイズ=" + pixelWidth
					+ "x" + pixelHeight
					;
			landReport.reportSave(pngFile
					, messageHead
					);
			TFWDataUtil.writeWorldFile(
					pngFile
					, rect2d
					, pixelWidth
					, pixelHeight
					, landReport
					);
		}
		// Flushing releases the image's cached resources once the file has been written.
		bufferedImage.flush();
	}

}
