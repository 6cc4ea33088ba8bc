/*
 * Builds TIN files from elevation tiles: the dialog's reference point and square size give a
 * plane-coordinate rectangle, which is converted to longitude/latitude to find the covering tile
 * range at the chosen zoom level. Each existing tile is downloaded from the chosen site as text or
 * PNG, stored in a table by its offset in the range, merged into a quadrangle grid and split into
 * triangles. The triangles are then optionally clipped per map sheet and written as .txt files,
 * and optionally added to the scene. process00 through process05 run as one chain, and every
 * setting is read from the dialog, so processDialog or processDialogForBatch must have created it
 * first.
 */
package ixdefen.main.gsi.tile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.gsi.tile.GSITileElevFile;
import ixdefen.file.gsi.tile.GSITileElevFileTable;
import ixdefen.file.gsi.tile.GSITileElevFileUtil;
import ixdefen.file.gsi.tile.GSITileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.tin.TINOpenUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

/** 地理院標高タイル(.png/.txt)にもとづく各シートのTIN作成。
 */
public class GSITileElevToTinTxt0Action extends WelraTroAction {
		
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "地理院標高タイルからTIN(.txt)作成";
	
	/**
	 * Built lazily by createDialog and reused across runs; process02 to process05 read every
	 * setting from it.
	 */
	private GSITileElevToTinTxt0Dialog gsiTileElevToTinTxt0Dialog;
	
	/** コンストラクタ
	 */
	public GSITileElevToTinTxt0Action(boolean iconOn, AppMediator appMediator) {
		super(MENU_NAME, iconOn, appMediator);
	}
	
	private void processCheckLicense() {
	}
		
	/** GUIダイアログの初期化と表示。
	 * @return 入力OKの場合、true 中断の場合、false。
	 */
	@Override
	public boolean processDialog() {
		// Passing null means an existing dialog keeps its current ini settings; the result follows
		// isOK after the dialog is shown.
		createDialog(null);
		
		gsiTileElevToTinTxt0Dialog.setVisible(true);
		
		if (! gsiTileElevToTinTxt0Dialog.isOK()) {
			return false; // 中断
		}
		return true; // OK
	}
	
	/** バッチ処理用のダイアログ設定
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		processCheckLicense();
		
		// In batch mode the dialog is created or re-initialized from the given file but never
		// shown.
		createDialog(file);
	}
	
	/** ダイアログ作成
	 * @param file バッチ処理のとき指定されるファイル、それ以外はnull。
	 */
	private void createDialog(File file) {
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built once and reused. A later batch call reads its file through
		// updateIni.
		if (gsiTileElevToTinTxt0Dialog == null) {
			String iniFileName = Util.getClassName();
			
			gsiTileElevToTinTxt0Dialog
			= new GSITileElevToTinTxt0Dialog(menuName, iniFileName, file, appMediator);
			
			gsiTileElevToTinTxt0Dialog.initialize();
			gsiTileElevToTinTxt0Dialog.pack();
			gsiTileElevToTinTxt0Dialog.setLocationToCenter(landFrame);
		} else {
			if (file != null) {
				gsiTileElevToTinTxt0Dialog.updateIni(true, file);
			}
			gsiTileElevToTinTxt0Dialog.initialize();
		}
	}
	
	/** 地理院標高タイルにもとづく各シートのTIN作成
	 */

	@Override
	public boolean process00(CheckInfo infoWorld, CheckInfo infoAll, Rect3d rectWorld) {
		// Always returns true, even when no tile or sheet was produced; results reach the user
		// only through landReport and the CheckInfo entries.
		process01(infoWorld, infoAll, rectWorld);
		
		return true;
	}
	
	/** ライセンスを確認し、処理を続ける。
	 * @param infoWorld
	 * @param infoAll
	 * @param rectWorld
	 */
	private void process01(CheckInfo infoWorld, CheckInfo infoAll, Rect3d rectWorld) {
		// A missing license is only reported and processing continues; hasLicense is later handed
		// to saveTinTxt.
		if (! this.hasLicense) {
			landReport.report(4, menuName + " - " + "ライセンスが設定されていません");
		}
		
		process02(infoWorld, infoAll);
	}
	
	/** 地理院標高タイルを読み込む。
	 * @param infoWorld
	 * @param infoAll
	 */
	private void process02(CheckInfo infoWorld, CheckInfo infoAll) {
		String siteNameFull = gsiTileElevToTinTxt0Dialog.getSiteNameFull();
		// An empty site name or a negative zoom level ends the run without any report.
		if (siteNameFull == null || siteNameFull.length() == 0) {
			return;
		}
		landReport.report(3, "サイト = " + siteNameFull);
		
		int zoomLevel = gsiTileElevToTinTxt0Dialog.getZoomLevel();
		if (zoomLevel < 0) {
			return;
		}
		landReport.report(3, "ズームレベル = " + zoomLevel);
		
		int coordSystemNumber = gsiTileElevToTinTxt0Dialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系 = " + coordSystemNumber);
		
		double rectSize = gsiTileElevToTinTxt0Dialog.getRectSize();
		landReport.report(3, "参照点を中心とする正方形の幅と高さ(メートル) = " + rectSize);
		
		// 発生する三角ポリゴンの数
		boolean squarePoints4 = gsiTileElevToTinTxt0Dialog.isTriPointSquareFour();
		landReport.report(3, "タイルの四角形内に三角ポリゴンを発生する方法 2個の三角ポリゴン = " + squarePoints4);
		landReport.report(3, "タイルの四角形内に三角ポリゴンを発生する方法 4個の三角ポリゴン = " + (! squarePoints4));
		
		// 図郭を生成する場合
		int mapLevel = gsiTileElevToTinTxt0Dialog.getMapLevel();
		if (gsiTileElevToTinTxt0Dialog.isMapLevel2500Four()) {
			landReport.report(3, "地図情報レベル = " + "2500の4分割");
		} else {
			landReport.report(3, "地図情報レベル = " + mapLevel);
		}
		
		Point3d referencePoint = gsiTileElevToTinTxt0Dialog.getReferencePoint();
		// Example: reference point (1000, 2000) with rectSize 500 gives the square (750,
		// 1750)-(1250, 2250), drawn at the reference Z.
		double halfSize = rectSize / 2;
		Rect2d rect2d = new Rect2d(
				referencePoint.x - halfSize, referencePoint.y - halfSize,
				referencePoint.x + halfSize, referencePoint.y + halfSize);
		Polyline3d polyline3d = rect2d.createPolyline3d();
		polyline3d.setZ(referencePoint.z);
		Point3d point3dCenter = rect2d.createPoint3d();
		point3dCenter.setZ(referencePoint.z);
		
		// consecutiveChecked numbers the infoWorld entry that shows the requested square.
		++consecutiveChecked;
		infoWorld.addInfo(consecutiveChecked, "ダイアログで指定された範囲 幅と高さ=" + rectSize, polyline3d, point3dCenter, polyline3d);
		
		// Cloned so rect2d itself stays in plane coordinates after the longitude/latitude
		// conversion.
		Rect2d rect2dBL = (Rect2d) rect2d.clone();
		rect2dBL.transformToBL(coordSystemNumber); // 緯度経度(度) (Lon, Lat)に変換
		
		int tileNumberEastMin  = GSITileUtil.calcTileNumberEast (zoomLevel, rect2dBL.minX); // 東西タイル座標
		int tileNumberEastMax  = GSITileUtil.calcTileNumberEast (zoomLevel, rect2dBL.maxX);
		// Tile rows count up toward the south, so the northern edge (maxY) gives the smallest row
		// number and the southern edge the largest.
		int tileNumberNorthMin = GSITileUtil.calcTileNumberNorth(zoomLevel, rect2dBL.maxY); // 南北タイル座標
		int tileNumberNorthMax = GSITileUtil.calcTileNumberNorth(zoomLevel, rect2dBL.minY);
		
		Chk.wrt("GSITileElevToTinTxt0Action::process02 tileNumberEastMin = " + tileNumberEastMin);
		Chk.wrt("GSITileElevToTinTxt0Action::process02 tileNumberEastMax = " + tileNumberEastMax);
		Chk.wrt("GSITileElevToTinTxt0Action::process02 tileNumberNorthMin = " + tileNumberNorthMin);
		Chk.wrt("GSITileElevToTinTxt0Action::process02 tileNumberNorthMax = " + tileNumberNorthMax);
		
		// The network is checked only after the tile range is known and before any download.
		if (! Util.isConnectNetwork()) {
			landReport.report(4, "ネットワークに接続できません");
			return;
		}
		
		// Ranges are inclusive: a minimum of 100 and maximum of 102 give 3 tiles.
		int tileCountEast  = tileNumberEastMax  - tileNumberEastMin  + 1;
		int tileCountNorth = tileNumberNorthMax - tileNumberNorthMin + 1;
		
		GSITileElevFileTable gsiTileElevFileTable
		= new GSITileElevFileTable(tileCountEast, tileCountNorth);
		ArrayList<GSITileElevFile> gsiTileElevFileList = new ArrayList<GSITileElevFile>();
		
		boolean isTxt = true; // true: txt false: png
		String extension = "txt";
		
		String tileMirrorUrl = siteNameFull;
		tileMirrorUrl += "/";
		tileMirrorUrl += zoomLevel;
		
		// The PNG format is chosen only when "_png" appears after the first character of the site
		// URL; otherwise text tiles are read.
		if (tileMirrorUrl.indexOf("_png") > 0) {
			extension = "png";
			isTxt = false;
		}
		
		measureString0 = "リード";
		// Progress total is every tile in the range, including tiles that turn out to be missing.
		measureCountAll     = tileCountEast * tileCountNorth;
		measureCountCurrent = 0;
		
		int numberSaved = 0;
		for (int tileNumberEast = tileNumberEastMin; tileNumberEast <= tileNumberEastMax; ++tileNumberEast) {
			for (int tileNumberNorth = tileNumberNorthMin; tileNumberNorth <= tileNumberNorthMax; ++tileNumberNorth) {
				
				++measureCountCurrent;
				
				// URL pattern is site/zoom/east/north.ext, for example site/15/29100/12900.txt.
				String tileUrlString = tileMirrorUrl;
				tileUrlString += "/";
				tileUrlString += tileNumberEast;
				tileUrlString += "/";
				tileUrlString += tileNumberNorth;
				tileUrlString += ".";
				tileUrlString += extension;
				
				URL url = null;
				try {
					url = new URL(tileUrlString);
				} catch (MalformedURLException mURLEx) {
					mURLEx.printStackTrace();
					// break leaves only the inner loop, so the rest of this column is skipped but
					// the next column is still tried.
					break;
				}
				
				// タイルが存在する場合のみ読み込む。
				if (Util.isExistURL(url)) {
				
					measureString1 = tileUrlString;
					GSITileElevFile gsiTileElevFile
					= GSITileElevFileUtil.readGsiTileElevCsv0(
							zoomLevel,
							tileNumberEast,
							tileNumberNorth,
							url, isTxt, coordSystemNumber, landReport);
					
					if (gsiTileElevFile == null) {
						// A tile that fails to read is left out of both the list and the table.
						continue;
					}
					
					gsiTileElevFileList.add(gsiTileElevFile);
					
					// Column is the east offset; row counts from the southern-most tile, so with
					// rows 12900 to 12902 the tile 12900 lands in row 2.
					gsiTileElevFileTable.setGsiTileElevFile(
							tileNumberEast  - tileNumberEastMin,
							tileNumberNorthMax - tileNumberNorth,
							gsiTileElevFile);
					
					int pointSize = gsiTileElevFile.getPointSize();
					String timageReport
					= tileUrlString + " 標高値が定義されているポイント数" + " = " + Fmt.insertComma(pointSize);
					landReport.report(3, timageReport);
					// Tiles with no defined points stay in the table and list but get no infoWorld
					// box.
					if (pointSize > 0) {
						
						Rect3d rect3dBL = gsiTileElevFile.getRect3dBl();
						if (rect3dBL != null) {
							Polyline3d coreFileBox = rect3dBL.createPolyline3dBox1();
							Point3d point3dCenterZ0 = rect3dBL.createPoint3d();
							++numberSaved;
							infoWorld.addInfo(numberSaved, timageReport, coreFileBox, point3dCenterZ0, coreFileBox);
						}
						// メモリ状況の更新
						appMediator.updateMemoryStatus();
					}
				}
			}
		}
		// Stops here when no tile existed or could be read, so later steps always receive at least
		// one tile.
		if (gsiTileElevFileList.isEmpty()) {
			landReport.report(6, "該当するファイルがありません");
			return;
		}
		
		// ArrayList<GSITileElevFile> => 配列
		GSITileElevFile[] gsiTileElevFileArray = GSITileElevFileUtil.systemArrayCopy(gsiTileElevFileList);
		
		appMediator.showReportLastRow();
		
		process03(gsiTileElevFileArray, gsiTileElevFileTable, tileMirrorUrl, infoWorld, infoAll);
	}
	
	/** 地理院標高タイルから四角形グリッドを生成する。
	 * @param gsiTileElevFileArray
	 * @param tileMirrorUrl サイトとズームレベルからなるURL
	 * @param infoWorld
	 * @param infoAll
	 */
	private void process03(GSITileElevFile[] gsiTileElevFileArray,
			GSITileElevFileTable gsiTileElevFileTable,
			String tileMirrorUrl, CheckInfo infoWorld, CheckInfo infoAll) {
		// The grid is assembled from the table, so tile placement by offset decides which tiles
		// are adjacent.
		QuadrangleGridXy
		quadrangleGridXy = gsiTileElevFileTable.createQuadrangleGridXy();
		
		appMediator.updateMemoryStatus();
		
		process04(quadrangleGridXy, tileMirrorUrl, infoWorld, infoAll);
	}
	
	/** 地理院標高タイルから四角形グリッドを
	 * 　　　　　　三角形に変換する。
	 * @param quadrangleGridXy
	 * @param tileMirrorUrl サイトとズームレベルからなるURL
	 * @param infoWorld
	 * @param infoAll
	 */
	private void process04(QuadrangleGridXy quadrangleGridXy,
			String tileMirrorUrl, CheckInfo infoWorld, CheckInfo infoAll) {
		
		// this is passed along with the flag; measureCanceled is checked right after triangulation
		// so a cancelled run neither saves nor displays.
		boolean squarePoints4 = gsiTileElevToTinTxt0Dialog.isTriPointSquareFour();
		
		measureString0 = "TIN作成";
		measureString1 = null;
		TriPoint[] triPoints
		= quadrangleGridXy.createTriPointValid(squarePoints4, this);
		if (measureCanceled) {
			return;
		}
		if (triPoints == null) {
			return;
		}
		
		appMediator.updateMemoryStatus();
		
		Chk.wrt("GSITileElevToTinTxt0Action::process04 triPoint.length = " + Fmt.insertComma(triPoints.length));
		
		String saveTinTxt = gsiTileElevToTinTxt0Dialog.getSaveTinTxt();
		// Saving happens only when a directory path is given and already exists; a missing
		// directory is skipped without a report.
		if ((saveTinTxt != null) && saveTinTxt.length() > 0) {
			File fileTxtDir = new File(saveTinTxt);
			if (fileTxtDir.exists()) {
				process05(triPoints, fileTxtDir, infoWorld, infoAll);
			}
			appMediator.showReportLastRow();
		}
		
		boolean showTin = gsiTileElevToTinTxt0Dialog.isShowTin();
		// Display is independent of saving and uses the full unclipped triangle set.
		if (showTin) {
			
			// カウンタのリセット
			super.measureResetStringAndCount();

			measureString0 = "TINの表示...";
			
			TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoints);
			
			double offsetMeter = gsiTileElevToTinTxt0Dialog.getOffsetMeter();

			final boolean OPEN_CAML = true;
			final boolean RECALC_ONLY = false;
			final boolean SURVEY_MENU = false;
			final boolean CREATE_TIN_SHEET = false;
			
			String nodeName = gsiTileElevToTinTxt0Dialog.getNodeName();
			
			// The node name from the dialog is wrapped in a File; the offset in metres and fixed
			// flags control how the triangles are appended to the scene graph.
			TINOpenUtil.appendToSceneGraph(0, showTin, OPEN_CAML, RECALC_ONLY, SURVEY_MENU,
					offsetMeter, CREATE_TIN_SHEET, new File(nodeName),
					triPointTile, appMediator);
			appMediator.updateMemoryStatus();
		}
	}
	
	/** 図郭ごとにTIN(.txt)を保存する。
	 * @param triPoints
	 * @param fileTxtDir
	 * @param infoWorld
	 * @param infoAll
	 */
	private void process05(TriPoint[] triPoints,
			File fileTxtDir, CheckInfo infoWorld, CheckInfo infoAll) {
		
		int coordSystemNumber = gsiTileElevToTinTxt0Dialog.getCoordSystemNumber();
		
		// Starts empty and grows to the extent of all triangle points, which is the area passed to
		// the sheet calculation.
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoints);
		
		int mapLevel = gsiTileElevToTinTxt0Dialog.getMapLevel();
		
		boolean level2500Four = gsiTileElevToTinTxt0Dialog.isMapLevel2500Four();
		
		ArrayList<String> sheetNameList = new ArrayList<String>(1000);
		ArrayList<Rect2d> rect2dList0   = new ArrayList<Rect2d>(1000);
		
		boolean supportJGD2011 = false;
		
		// Fills sheetNameList and rect2dList0 in parallel, so index i of each refers to the same
		// sheet.
		int sheetCount = SheetUtil.calcSheetRect(coordSystemNumber, mapLevel, level2500Four, supportJGD2011,
				rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY,
				sheetNameList, rect2dList0, landReport);
		
		// A zero or negative count usually means the extent does not fall in the chosen plane
		// coordinate system, hence the hint in the report.
		if (sheetCount <= 0) {
			Chk.wrt("GSITileElevToTinTxt0Action::process05 null stirng");
			landReport.report(3, "発生したTINから図郭が計算できません、平面直角座標系の指定を確認してください");
			return;
		}
		// Rounding passed to the clipping of each sheet's triangles.
		RoundNumber roundNumber = new RoundNumber(3, 3, 3);
		
		int infoNumber = 0;
		
		measureString0 = "TIN保存";
		measureCountAll = sheetCount;
		
		for (int i = 0; i < sheetCount; ++i) {
			
			String sheetName = sheetNameList.get(i);
			Rect2d rect2dSeg = rect2dList0.get(i);
			
			// Progress runs from 0 to sheetCount - 1 because it is set before the sheet is
			// processed.
			measureCountCurrent = i;
			measureString1 = sheetName;
			
			TriPoint[] clippedTriPoints = TINUtil.getClippedTriPoint(triPoints,
					rect2dSeg.minX, rect2dSeg.minY, rect2dSeg.maxX, rect2dSeg.maxY, roundNumber);
			// Sheets for which clipping returns null get no file and no infoAll entry.
			if (clippedTriPoints != null) {
				File fileTxt = new File(fileTxtDir, sheetName + ".txt");
				// The file is named after the sheet, for example sheet name X gives X.txt inside
				// the chosen directory.
				boolean result = TINTxtWriterUtil.saveTinTxt(clippedTriPoints, fileTxt, this.hasLicense, landReport);
				if (result) {
					fileTxt.getAbsolutePath();
					String timageReport = " 三角形の数" + " = " + Fmt.insertComma(clippedTriPoints.length);
					
					Rect3d rect3d0 = new Rect3d();
					rect3d0.expand(clippedTriPoints);
					Polyline3d coreFileBox = rect3d0.createPolyline3dBox1();
					Point3d point3dCenterZ0 = rect3d0.createPoint3d();
					// infoAll numbering counts only successful saves, with each box taken from the
					// clipped triangles' own extent rather than the sheet rectangle.
					++infoNumber;
					infoAll.addInfo(infoNumber, timageReport, coreFileBox, point3dCenterZ0, coreFileBox);
				}
				// メモリ状況の更新
				appMediator.updateMemoryStatus();
			}
		}
	}
}
