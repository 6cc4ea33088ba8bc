/*
 * Converts every grid point .txt file in one folder into a LEM file named after the map sheet that
 * holds the grid, using settings read from a shared dialog. processDialog (interactive) or
 * processDialogForBatch (from a batch file) prepares that dialog, and process00 then runs a chain
 * from process01 to process04. Each step logs settings or checks input and stops early on error.
 * process03 checks the folders, loads the optional region, water and marsh polygons, and loops
 * over the files. process04 reads the points into a grid, picks its sheet, saves the LEM file and
 * records the sheet outline in checkInfo.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

public class LEMGridTxtToLem2Action extends WelraTroAction{
	
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "グリッドのTXTからLEM作成";

	/**
	 * Built on first use and reused afterwards; every later step reads its settings from it, so
	 * one of the dialog methods must run before process00.
	 */
	private LEMGridTxtToLem2Dialog lemGridTxtToLem2LemDialog;

 	public LEMGridTxtToLem2Action(boolean consecutive, final AppMediator appMediator){
		super(MENU_NAME, consecutive, appMediator);
	}
	
 	/**
 	 * Any one of the three option checks sets the inherited hasLicense to true; nothing here sets
 	 * it back to false, so a true value from an earlier call stays.
 	 */
 	private void processCheckLicense(){
		//ここで、ライセンスをチェックする
		if (OptOpt.option_hokkai_jp_20181222() == true){hasLicense = true;}
		if (OptOpt.option_deepforest_tech_co_jp_20250129() == true){hasLicense = true;}
		if (AppOpt.isLicenseOK() == true){hasLicense = true;}
	}

	@Override
	public boolean processDialog(){
		processCheckLicense();
		// A missing license only raises a warning; the dialog still opens and the conversion still
		// runs.
		if (hasLicense == false){
			//警告のみとして、処理は続ける
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}
		
		super.measureInitialize();
		
		final String iniClassName = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so its size and position are kept.
		if (lemGridTxtToLem2LemDialog == null){
			lemGridTxtToLem2LemDialog = new LEMGridTxtToLem2Dialog(MENU_NAME, iniClassName, null, appMediator);
			lemGridTxtToLem2LemDialog.initialize();
	        lemGridTxtToLem2LemDialog.pack();
			lemGridTxtToLem2LemDialog.setLocationToCenter(landFrame);
		} else {
			lemGridTxtToLem2LemDialog.initialize();
		}

		lemGridTxtToLem2LemDialog.setVisible(true);
		// False is returned when the dialog was closed without confirming, so the run does not
		// start.
		if (lemGridTxtToLem2LemDialog.isOK() == false){
			return false;
		}

		return true;
	}
	
	//バッチ
	public void processDialogForBatch(final File batchFile, final Reportable aniReportBatch){
		// Unlike processDialog, batch mode shows no license warning and never makes the dialog
		// visible; it only loads the settings.
		processCheckLicense();

		final String iniClassName = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		
		if (lemGridTxtToLem2LemDialog == null){
			lemGridTxtToLem2LemDialog = new LEMGridTxtToLem2Dialog(MENU_NAME, iniClassName, batchFile, appMediator);
	        lemGridTxtToLem2LemDialog.initialize();
	        lemGridTxtToLem2LemDialog.pack();
			lemGridTxtToLem2LemDialog.setLocationToCenter(landFrame);
		} else {
			// The batchFile given to the constructor applies only when the dialog is first made,
			// so an existing dialog gets the new file through updateIni before it re-initializes.
			lemGridTxtToLem2LemDialog.updateIni(true, batchFile);
			lemGridTxtToLem2LemDialog.initialize();
		}

	}
	
	@Override
	public boolean process00(final CheckInfo checkObenRead, final CheckInfo checkInfo, final Rect3d region3d){
		// The chain's outcome is not passed back: true is returned even when a step stops early or
		// no file is saved.
		this.process01(checkObenRead, checkInfo, region3d);
		
		return true;
	}
	
	private void process01(final CheckInfo checkObenRead, final CheckInfo checkInfo, final Rect3d region3d){
		// Logged at report level 4, but processing continues, as in processDialog.
		if (hasLicense == false){
			//警告のみとして、処理は続ける
			landReport.report(4, menuName+" - ライセンスが設定されていません");
		}

		process02(checkObenRead, checkInfo, region3d);
	}

	private void process02(final CheckInfo checkObenRead, final CheckInfo checkInfo, final Rect3d region3d){
		final boolean openIsFormat_id_x_y = lemGridTxtToLem2LemDialog.isOpenTxtGridFormat_id_x_y();
		final boolean openIsFormat_x_y = lemGridTxtToLem2LemDialog.isOpenTxtGridFormat_x_y();

		landReport.report(3, "グリッドのフォーマット ID,数学X,数学Y = "+openIsFormat_id_x_y);
		landReport.report(3, "グリッドのフォーマット 数学X,数学Y = "+openIsFormat_x_y);

		final int saveCoordNumber = lemGridTxtToLem2LemDialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系 = "+saveCoordNumber);

		final int saveMapLevel = lemGridTxtToLem2LemDialog.getMapLevel();
		final boolean mapLevel2500Four = lemGridTxtToLem2LemDialog.getMapLevel2500Four();
		landReport.report(3, "地図情報レベル = "+saveMapLevel);
		landReport.report(3, "2500の4分割 = "+mapLevel2500Four);

		final double openGridSize = lemGridTxtToLem2LemDialog.getGridSizeOpenDouble();
		landReport.report(3, "グリッドの間隔(入力) = "+openGridSize);

		final double saveGridSize = lemGridTxtToLem2LemDialog.getGridSizeSaveDouble();
		landReport.report(3, "グリッドの間隔(出力) = "+saveGridSize);
		// The output spacing must be at least the input spacing: input 0.5 with output 1.0 passes,
		// while output 0.25 stops the run before any file is read, with a message that points near
		// the sheet border cannot be made.
		if (saveGridSize < openGridSize){
			landReport.report(4,"グリッドの間隔（出力）は、入力と同じか、入力より大きい値を指定してください");
			landReport.report(4,"図郭線近傍の点が作成できません");
			return;
		}

		final String surveyDate = lemGridTxtToLem2LemDialog.getSurveyDate();
		final String modifyDate = lemGridTxtToLem2LemDialog.getModifyDate();
		landReport.report(3, "測量年 = "+surveyDate);
		landReport.report(3, "修正年 = "+modifyDate);

		process03(checkObenRead, checkInfo, region3d);
	}

	private void process03(final CheckInfo checkObenRead, final CheckInfo checkInfo, final Rect3d region3d){
		// オープンフォルダ

		// 入力チェック
		final String dirOpenPath = lemGridTxtToLem2LemDialog.getOpenTxt();
		// Checked in order: empty path, missing path, then not a folder; each one logs and ends
		// the run.
		if ( dirOpenPath == null || dirOpenPath.length() == 0 ) {
			landReport.report(4, "入力フォルダが指定されていません");
			return;
		}
		final File dirOpen = new File( dirOpenPath );
		if ( !dirOpen.exists() ) {
			landReport.report(4, "フォルダ["+ dirOpenPath +"]がありません" );
			return;
		}
		if ( !dirOpen.isDirectory() ) {
			landReport.report(4, "フォルダ["+ dirOpenPath +"]はフォルダではありません" );
			return;
		}

		//オープンフォルダ内のTXTファイルの一覧
		final File[] openFiles = TXTFileUtil.listupTxtFiles(dirOpen, landReport);
		
		// A null or empty listing ends the run, so the loop below always has at least one file.
		if (openFiles == null || openFiles.length == 0){
			landReport.report(4, "フォルダ["+ dirOpenPath +"]に.txtファイルがありません");
			return;
		}
		
		// 保存フォルダのチェック
		final String dirSavePath = lemGridTxtToLem2LemDialog.getSaveLem();
		if ( dirSavePath == null || dirSavePath.length() == 0 ) {
			landReport.report(4, "出力フォルダ(LEM)が指定されていません");
			return;
		}
		final File dirSave = new File( dirSavePath );
		if ( !dirSave.exists() ) {
			landReport.report(4, "フォルダ["+ dirSavePath +"]がありません" );
			return;
		}
		if ( !dirSave.isDirectory() ) {
			landReport.report(4, "フォルダ["+ dirSavePath +"]はフォルダではありません" );
			return;
		}

		// All three polygon inputs are optional: a blank path leaves the tile null and it is
		// passed on as null, but a path that yields no polygon ends the whole run before any file
		// is converted.
		TriPointTile anyRegionTile = null;
		String anyRegionFull = lemGridTxtToLem2LemDialog.getOpenAnyRegion();
		if(anyRegionFull != null && anyRegionFull.length() > 0){
			//判定も兼ねて呼び出す
			anyRegionTile = DifferentExtensions.createTriPointTile(2, anyRegionFull, 0, "グリッドの作業範囲", checkObenRead, appMediator);

			if (anyRegionTile == null){
				landReport.report(4, "範囲指定の「"+anyRegionFull+"からポリゴンが取得できません");
				return;
			}
		}

		TriPointTile waterTile = null;
		final String waterFull = lemGridTxtToLem2LemDialog.getOpenAnyWater9();
		if(waterFull != null && waterFull.length() > 0){
			//判定も兼ねて呼び出す
			waterTile = DifferentExtensions.createTriPointTile(2, waterFull, 0, "水部指定" ,checkObenRead, appMediator);

			if (waterTile == null){
				landReport.report(4, "水部の「"+waterFull+"からポリゴンが取得できません");
				return;
			}
		}

		TriPointTile marshTile = null;
		final String marshFull = lemGridTxtToLem2LemDialog.getOpenAnyWater8();
		if(marshFull != null && marshFull.length() > 0){
			//判定も兼ねて呼び出す
			marshTile = DifferentExtensions.createTriPointTile(2, marshFull, 0, "湛水域、積雪箇所等" ,checkObenRead, appMediator);
			
			if (marshTile == null){
				landReport.report(4, marshFull+" から湛水域、積雪箇所等のポリゴンが取得できません");
				return;
			}
		}

		//--------------------
		appMediator.updateMemoryStatus();

		int consecutiveSaved = 0;
		
		measureCountAll = openFiles.length;
		// The label counts from 1 while measureCountCurrent counts from 0: for the 3rd of 10 files
		// the label starts "3 / 10" and the current count is 2.
		for (int ifile = 0; ifile < openFiles.length; ifile ++){
			measureString1 = (ifile+1) +" / "+openFiles.length +" "+openFiles[ifile].getName();
			measureCountCurrent = ifile;

			
			final boolean saved = process04(openFiles[ifile], anyRegionTile, waterTile, marshTile, dirSave, checkObenRead, checkInfo);

			// Cancellation is checked only after a file finishes, so the file in progress
			// completes; the closing count report is then skipped.
			if (measureCanceled == true){
				return; 
			}
			
			if ( saved == true ) {
				consecutiveSaved ++;
			}

			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();

		}

		// Counts only files for which process04 returned true.
		landReport.report(3, "保存したlemとcsvの組数 = "+Fmt.insertComma(consecutiveSaved));
	}
	
/**
 * Returns true only when saveLem0 succeeds; an unknown format, no points, no grid or a sheet count
 * other than one returns false and skips the file.
 */
private boolean process04(final File txtFile, final TriPointTile anyRegion, final TriPointTile anyWater9, final TriPointTile anyWater8, final File dirLem,
		final CheckInfo checkObenRead, final CheckInfo checkInfo){
	
		final boolean openTxtGridFormatIsFormat_id_x_y = lemGridTxtToLem2LemDialog.isOpenTxtGridFormat_id_x_y();
		final boolean openTxtGridFormatIsFormat_x_y = lemGridTxtToLem2LemDialog.isOpenTxtGridFormat_x_y();
		final int formatId;
		final int formatX;
		final int formatY;
		// The id_x_y format reads id, X and Y from columns 1, 2 and 3, and the x_y format uses 0,
		// 1 and 2; id_x_y wins if both flags are set.
		if (openTxtGridFormatIsFormat_id_x_y == true){
			formatId = 1;
			formatX = 2;
			formatY = 3;
		} else if (openTxtGridFormatIsFormat_x_y == true){
			formatId = 0;
			formatX = 1;
			formatY = 2;
		} else {
			ErrorLog.println("LEMGridTxtToLem2Action::process02 cannot defina grid format");
			return false;
		}

		//点群を読み込む
		//点群が無い場合はnullが返却されるので、何も処理しない
		final double gridSize = lemGridTxtToLem2LemDialog.getGridSizeOpenDouble();
		final Point3s[] point3ds = TXTReadPointUtil.readPointFile0(txtFile, formatId, formatX, formatY, true, gridSize, 0, this, landReport);
		// Null means the file had no points; it is skipped without a report-level message.
		if (point3ds == null) {return false;}

		appMediator.showReportLastRow();
		Chk.wrt("LEMDiffFromGridTxt0Action::process04 point3d.length="+Fmt.insertComma(point3ds.length));

		//1. 開く
		final RectGridXY rectGridXyTxt = RectGridXY.createRectGridXY(point3ds, gridSize);
		if (rectGridXyTxt == null){
			Chk.wrt("LEMDiffFromGridTxt0Action::process04 null rectGridXyTxt");
			return false;
		} else {
			Chk.wrt("LEMDiffFromGridTxt0Action::process04 ok rectGridXyTxt");
		}

		//グリッド中心から図郭を求める
		final Rect2d rect2d = rectGridXyTxt.getRect2d();
		// The sheet is chosen from the centre of the grid's extent: minX 100 and maxX 300 give
		// civilX 200.
		final double civilX = (rect2d.minX + rect2d.maxX) / 2.0;
		final double civilY = (rect2d.minY + rect2d.maxY) / 2.0;
		final int coordNumber = lemGridTxtToLem2LemDialog.getCoordSystemNumber();
		final int mapLevel = lemGridTxtToLem2LemDialog.getMapLevel();
		final boolean mapLevel2500Four = lemGridTxtToLem2LemDialog.getMapLevel2500Four();

		final ArrayList<String> uniqueReports2500 = new ArrayList<String>(10);
		final ArrayList<String> uniqueReports5000 = new ArrayList<String>(10);

		//図郭の範囲を求める
		final SheetSet[] sheetSet = SheetUtil.calcSheetRect(
				coordNumber, mapLevel, mapLevel2500Four, false, 
				civilX+ 0.001, civilY - 0.001, civilX + 0.001, civilY + 0.001,
				landReport);

		if (sheetSet == null) {
			ErrorLog.println("LEMDiffFromGridTxt0Action::process04 fail");
			return false;
		}
		Chk.wrt("LEMGridTxtToLem2Action::process04 sheetSet.length="+sheetSet.length);
		
		// The sheet lookup uses a tiny box at the grid centre, so only the centre decides the
		// sheet; the file is converted only when exactly one sheet results, and grid cells outside
		// that sheet are not checked here.
		if (sheetSet.length != 1){
			//1枚の図郭に収まらない場合は処理しない
			ErrorLog.println("LEMDiffFromGridTxt0Action::process04 error sheetSet.length = "+sheetSet.length);
			return false;
		}
		
		//3. 別形式に変換して保存する
		final String sheetName = sheetSet[0].getSheetName();

		final Rect2d rectSheet = sheetSet[0].getRect2dSheet();

		// Writes into dirLem using the output spacing, both dates, the three optional polygons and
		// the grid read above; the result decides both the return value and whether the sheet is
		// recorded.
		boolean savedLem = LEMSaveUtil.saveLem0(sheetName, rectSheet, lemGridTxtToLem2LemDialog.getGridSizeSaveDouble(), 
				lemGridTxtToLem2LemDialog.getSurveyDate(),
				lemGridTxtToLem2LemDialog.getModifyDate(),
				anyRegion, anyWater9, anyWater8, rectGridXyTxt, false,
				null, null, 0,
				dirLem, 
				landReport);

		final Rect3d rect3d = rectGridXyTxt.getRect3d();

		if (savedLem == true){
			//図郭の範囲にグリッドのZ範囲を合わせる
			final Rect2d rectOutOfRange = (Rect2d)rectSheet.clone();
			// X and Y come from the sheet rectangle and Z from the grid's height range, so the
			// recorded box spans the whole sheet; working on a clone leaves the sheet's own
			// rectangle unchanged.
			final Rect3d rect3dOutOfRange = new Rect3d(rectOutOfRange.minX, rectOutOfRange.minY, rect3d.minZ, rectOutOfRange.maxX, rectOutOfRange.maxY, rect3d.maxZ);
			
			final Polyline3d polylineOri = rect3dOutOfRange.createPolyline3dBox1();
			final Point3d pointStart = rect3dOutOfRange.createPoint3d();
			
			// Increased once per saved sheet; the outline and its start point are added to
			// checkInfo under the sheet name.
			consecutiveConfirm ++;
			checkInfo.addInfo(consecutiveChecked, sheetName, polylineOri, pointStart, polylineOri);
		}	

		return savedLem;
	}
		
}
