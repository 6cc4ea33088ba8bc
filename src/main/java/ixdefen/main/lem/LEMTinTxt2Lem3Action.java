/*
 * Builds LEM files from a folder of TIN text files, with one LEM for each map sheet that the
 * combined TIN extent covers. processDialog, or processDialogForBatch for batch runs, prepares the
 * dialog stored in a field. process00 then runs process01, which reports a missing license and
 * calls process02. process02 checks the folders and the optional region and water polygons,
 * measures the TIN extent, splits it into sheets with SheetUtil, and calls process03 for each
 * sheet. process03 reads the nearby triangles, saves the LEM, counts work-region grid points that
 * are off the TIN, and records the sheet box in chkInfoTin.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtRectInfo;
import ixdefen.tin.TINTxtRectInfoUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

/**
 * TIN(.txt)から、作業地域を図郭ごとに分割して、LEMを作成する
 */
public class LEMTinTxt2Lem3Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String  MENU_NAME = "TIN(.txt)からLEM作成3";
	
	/** ダイアログ */
	private LEMTinTxt2Lem3Dialog lemTinTxt2Lem3Dialog;

	/** コンストラクタ */
	public LEMTinTxt2Lem3Action(boolean isTest, AppMediator appMediator) {
		
		super(MENU_NAME,isTest, appMediator);
		
	}

	/**
	 * ライセンスがあるかないかチェックする
	 */
	private void processCheckLicense(){
		
		// Only sets the flag to true. Nothing here clears it, so a failed check leaves the
		// previous value in place.
		if( AppOpt.isLicenseOK() ){
			
			hasLicense = true;
		}
	}

	/**
	 * ダイアログを開いて、設定項目を得る
	 * @return OKが押されたらtrue
	 */
	@Override
	public boolean processDialog(){
		
		processCheckLicense();
		
		// ライセンスなし
		if( !hasLicense ){
			
			// The warning does not stop the run. Without a license the action still goes on to
			// show the dialog.
			appMediator.showWarningDialog(
					MENU_NAME,"ライセンスが設定されていないので、一部のデータを改変します");
			
		}

		super.measureInitialize();
		
		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame(); 
		
		// The dialog is created, packed and centred only on the first call. Later calls re-run
		// initialize on the same instance, so its position is kept.
		if( lemTinTxt2Lem3Dialog == null ){
			
			lemTinTxt2Lem3Dialog 
				= new LEMTinTxt2Lem3Dialog(MENU_NAME,className,null,appMediator);
			lemTinTxt2Lem3Dialog.initialize();
			lemTinTxt2Lem3Dialog.pack();
			lemTinTxt2Lem3Dialog.setLocationToCenter(landFrame);
			
		}else{
			
			lemTinTxt2Lem3Dialog.initialize();
			
		}
		
		lemTinTxt2Lem3Dialog.setVisible(true);
		
		// Returns false when the user did not confirm the dialog, so the processing steps are not
		// run.
		if( !lemTinTxt2Lem3Dialog.isOK() ){
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * バッチ用にダイアログを準備する
	 */
	public void processDialogForBatch(File batchFile, Reportable report){
		
		// The batch path shows no license warning, does not show the dialog and does not call
		// measureInitialize. It only prepares the dialog from batchFile.
		processCheckLicense();

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame(); 

		if( lemTinTxt2Lem3Dialog == null ){
			
			lemTinTxt2Lem3Dialog 
				= new LEMTinTxt2Lem3Dialog(
						MENU_NAME,className, batchFile,appMediator);
			lemTinTxt2Lem3Dialog.initialize();
			
			lemTinTxt2Lem3Dialog.pack();
			lemTinTxt2Lem3Dialog.setLocationToCenter(landFrame);
			
		}else{
			
			// For an existing dialog, the batch file is loaded through updateIni before initialize
			// refreshes the fields. On first creation the file goes to the constructor instead.
			lemTinTxt2Lem3Dialog.updateIni(true,batchFile);
			lemTinTxt2Lem3Dialog.initialize();
			
		}
	}
	
	/**
	 * 実行複合処理
	 */
	@Override
	public boolean process00(CheckInfo chkInfoLem,CheckInfo chkInfoTin,Rect3d geoRect){

		// Returns true even when process02 stops early. Failures are visible only as level-4
		// entries in landReport.
		process01(chkInfoLem, chkInfoTin, geoRect);
    	
		return true;
    	
	}
	

	/**
	 * 実行複合処理
	 */
	private void process01(CheckInfo chkInfoLem, CheckInfo chkInfoTin, Rect3d geoRect){

		// ライセンスなし
		if( hasLicense == false ){

			// The missing license is only reported, and process02 still runs. In this class, level
			// 4 marks problems and level 3 marks progress information.
			landReport.report(4, menuName + " - ライセンスが設定されていません" );

		}
		
		process02(chkInfoLem, chkInfoTin, geoRect);

	}

	/**
	 * TIN(.txt)から.lemを生成する
	 */
	private void process02(CheckInfo chkInfoLem, CheckInfo chkInfoTin, Rect3d geoRect){

		// Each check below reports at level 4 and returns. Nothing is written unless both folders
		// exist and at least one .txt file is listed.
		String dir  = lemTinTxt2Lem3Dialog.getOpenTxt();
		// TINのフォルダがない
		if( dir == null || dir.length() == 0 ){

			landReport.report(4, "入力フォルダが指定されていません");
			
			return;
		}
			
		File tinDir = new File(dir);
		if( tinDir.exists() == false ){
		
			landReport.report(4, "フォルダ["+dir+"]がありません");
			return;
		}

		if( tinDir.isDirectory() == false ){
		
			landReport.report(4, "フォルダ["+dir+"]はフォルダではありません");
			return;

		}

		File[] tinTxtFiles 
			= TXTFileUtil.listupTxtFiles( tinDir, landReport );
		
		if( tinTxtFiles == null || tinTxtFiles.length == 0 ){
		
			landReport.report(4, "フォルダ["+dir+"]に.txtファイルがありません");
			return;
		}
		
		String lemDir = lemTinTxt2Lem3Dialog.getSaveLem();
		// ＬＥＭを保存するフォルダがない
		if( lemDir == null || lemDir.length() == 0 ){
			
			landReport.report(4, "出力フォルダ(LEM)が指定されていません");
			return;
			
		}
		
		File lemDirFile = new File(lemDir);
		if( lemDirFile.exists() == false ){
			
			landReport.report(4, "フォルダ["+lemDir+"]がありません");
			return;
			
		}
			
		if( !lemDirFile.isDirectory() ){
			
			landReport.report(
					4,
					"フォルダ["+lemDir+"]はフォルダではありません");

			return;
			
		}
		
		TriPointTile targetTP = null;
		String anyTxt = lemTinTxt2Lem3Dialog.getOpenAnyRegion();
		
		if( anyTxt != null && anyTxt.length() > 0 ){
			
			// Both polygon inputs are optional. An empty path leaves the value null, which means
			// no region, but a given path that yields no polygon aborts the whole run.
			targetTP = DifferentExtensions.createTriPointTile(2, anyTxt, 0, chkInfoLem, appMediator);
			
			// 範囲指定の対象を得られなかった
			if( targetTP == null ){
				
				landReport.report( 
						4, 
						"範囲指定の「"+anyTxt+"からポリゴンが取得できません");
							
				return;
			}
		}
		

		TriPointTile depTarget = null;
		String depTxt = lemTinTxt2Lem3Dialog.getOpenAnyWater9();
		
		if( depTxt != null && depTxt.length() > 0 ){
			
			depTarget = DifferentExtensions.createTriPointTile(2, depTxt, 0, chkInfoLem, appMediator);
			
			// 水部の対象を得られなかった
			if( depTarget == null ){
				
				landReport.report( 
						4, 
						"水部の「"+depTxt+"からポリゴンが取得できません");
							
				return;
			}
		}
		
		/**
		 * 処理中メッセージ
		 */
		measureString0 
			= "TIN(.txt)全体の範囲を取得";

		/** TINの全体の範囲を得る */
		landReport.report( 3, "TIN(.txt)の範囲を調べる..." );
	
		// A null result ends the run with no further report from this method.
		TINTxtRectInfo[] tinTxtReaderInfos 
			= TINTxtReaderUtil.createTinTxtReaderInfo(
				tinDir,this,
				appMediator.getLandFrame(),"TIN(.txt)の範囲調査",landReport, true );
		
		if( tinTxtReaderInfos == null ){
			return;
		}
		
		Rect3d tinAllRect3d = TINTxtRectInfoUtil.getRect3d(tinTxtReaderInfos);
		
		// Cancellation during the extent scan is checked before the extent is used.
		if( measureCanceled ){
			return;
		}
		
		// TINの範囲がない
		if (tinAllRect3d == null || tinAllRect3d.isValid() == false) {
		
			landReport.report(
					4,
					"TIN(.txt)ファイルの三角ポリゴン全体の範囲が取得できません");
			return;
			
		} 

		landReport.report(
				3,
				"TINの.txt全体の三角ポリゴンの範囲　東西 "
				+Fmt.fmt( tinAllRect3d.minX, 3 )
				+" , "
				+Fmt.fmt( tinAllRect3d.maxX, 3 ));
		landReport.report(
				3,
				"TINの.txt全体の三角ポリゴンの範囲　南北 "
				+Fmt.fmt( tinAllRect3d.minY, 3)
				+" , "
				+Fmt.fmt( tinAllRect3d.maxY, 3));
		landReport.report(
				3,
				"TINの.txt全体の三角ポリゴンの範囲　標高 "
				+Fmt.fmt( tinAllRect3d.minZ, 3)
				+" , "
				+Fmt.fmt( tinAllRect3d.maxZ, 3));

		landReport.report(
				3,
				"TINの.txt全体の三角ポリゴンの範囲　東西 "
				+Fmt.fmt( tinAllRect3d.maxX - tinAllRect3d.minX, 3)
				);
		landReport.report(
				3,
				"TINの.txt全体の三角ポリゴンの範囲　南北 "
				+Fmt.fmt( tinAllRect3d.maxY - tinAllRect3d.minY, 3)
				);
		landReport.report(
				3,
				"TINの.txt全体の三角ポリゴンの範囲　標高 "
				+Fmt.fmt( tinAllRect3d.maxZ - tinAllRect3d.minZ, 3)
				);
		
		// Widens the caller's geoRect by the TIN extent, so the caller sees the processed area
		// through its argument.
		geoRect.expand(tinAllRect3d);

		/** 座標系情報 */
		int coordSystemNumber = lemTinTxt2Lem3Dialog.getCoordSystemNumber();
		/** 整備レベル */
		int mapLevel = lemTinTxt2Lem3Dialog.getMapLevel();
		boolean level2500Four = lemTinTxt2Lem3Dialog.getMapLevel2500Four();
		
		// calcSheetRect fills these two lists in parallel, so index n1 pairs a sheet name with its
		// rectangle. The capacity of 100 is only the starting size.
		ArrayList<String> names = new ArrayList<String>( 100 );
		ArrayList<Rect2d> rects = new ArrayList<Rect2d>( 100 );
		
		// 図郭を得る
		int nameRectsSize = SheetUtil.calcSheetRect(
				coordSystemNumber, mapLevel, level2500Four , false,
				tinAllRect3d.minX, tinAllRect3d.minY,
				tinAllRect3d.maxX, tinAllRect3d.maxY,
				names,rects,landReport);
		
		// Zero sheets means the extent matched no sheet of the chosen coordinate system and map
		// level, so nothing is saved.
		if( nameRectsSize == 0 ){
			
			landReport.report( 
					4, 
					"TINの範囲から平面直角座標系の図郭が特定できません");
						
			return;
		}
		
		
		// レポートの最終行を表示する
		appMediator.showReportLastRow();

		Chk.wrt( "LEMTinTxt2Lem3Action::process02 sheet size="+nameRectsSize );

		// 実際に保存した図郭数
		int rectamount = 0;
		
		// 計測初期で全体数を設定する
		measureCountAll = nameRectsSize;

		// 図郭ごとにLEMを作成する
		for( int n1 = 0 ; n1 < nameRectsSize ; n1++ ){
			
			String rectName = names.get(n1);
			Rect2d sx = rects.get(n1);
		
			// The progress count is zero-based but the label is one-based. For example, the third
			// of 12 sheets sets the current count to 2 and shows "3 / 12 name".
			measureCountCurrent = n1;
			measureString0 = ( n1+1 )+" / "+nameRectsSize+" "+rectName;

			
			boolean lemResult 
				= process03( tinTxtReaderInfos, targetTP, depTarget, 
						rectName ,
						sx,
						lemDirFile, chkInfoLem, chkInfoTin ); 
			
			// Cancellation is checked only after a sheet finishes. A cancelled run also skips the
			// final summary report.
			if( measureCanceled ){

				return ;
			}	
			
			// 生成した
			if(lemResult){
				
				// Counts only sheets whose LEM was saved. Sheets with no overlapping TIN file
				// return false without any report.
				rectamount++;

			}

			appMediator.showReportLastRow();
			
			// 色々メモリを解放する
		    System.gc();
		}

		// Reports how many sheets were saved, which can be lower than nameRectsSize.
		landReport.report( 3, "保存した.lemと.csvの組数 = " 	
				+ Fmt.insertComma(rectamount));							
		
	}																																		

	/**
	 * 図郭に対するｌｅｍを作成する
	 * @param tinTxtReaderInfos 	 TINテキストの範囲情報
	 * @param targetTP
	 * 			作業範囲
	 * @param eruBase
	 * 			水部
	 * @param rectName 
	 *                どのシートか
	 * @param sx
	 * 			図郭の範囲
	 * @param lemDir
	 * 			lem保存先
	 * @param chkInfoLem
	 * @param chkInfoTin
	 * 			
	 * @return .lemを保存したらtrue
	 */
	private boolean process03(
			TINTxtRectInfo[] tinTxtReaderInfos, 
			TriPointTile targetTP,
			TriPointTile eruBase, 
			String rectName, 
			Rect2d sx,
			File lemDir,
			CheckInfo chkInfoLem, 
			CheckInfo chkInfoTin){
		
		// 範囲
		Rect2d rect2d = sx;
		
		// 図郭を1m広げた範囲でTINを読む
		Rect2d expandRect2d = new Rect2d(
				rect2d.minX - 1.0, rect2d.minY - 1.0, rect2d.maxX + 1.0, rect2d.maxY + 1.0 );
		
		// Files are chosen by the sheet rectangle itself, while triangles are read within
		// expandRect2d, which is 1.0 larger on each side. For example, a sheet spanning 0 to 1000
		// in X reads triangles from -1 to 1001.
		TINTxtRectInfo[] tinTxtFiles 
			= TINTxtRectInfoUtil.selectTinTxtRectInfo(
				tinTxtReaderInfos, rect2d );
		
		// 作業範囲内にtinが含まれていない
		if( tinTxtFiles == null ){
			
			// A null selection means no TIN file overlaps this sheet, so the sheet is skipped.
			return false;
		}

		TriPointTile triPointTileDem 
			= TINTxtReader.createTriPointTile(
				TINTxtRectInfoUtil.getFile(tinTxtFiles), 
				expandRect2d,this,landReport);
		
		if( triPointTileDem == null ){
			
			return false;
		}
		
		Chk.wrt( "LEMTinTxt2Lem3Action::process03"
				+" triPointTileDem size ="+"　"+triPointTileDem.size());
		
		// The same grid size feeds both saveLem0 and checkIsOnTin, so the check runs on the grid
		// that was saved.
		double gridSize = lemTinTxt2Lem3Dialog.getGridSizeDouble();
		
		// .lemを保存する
		boolean saved 
			= LEMSaveUtil.saveLem0( 
					// どのシートか
					rectName,
					// 範囲
					rect2d,
					// 補間グリッド
					gridSize ,
					// 調査年度
					lemTinTxt2Lem3Dialog.getSurveyDate(),
					// 修正年度
					lemTinTxt2Lem3Dialog.getModifyDate(),
					// 作業範囲
					targetTP,
					// 水部
					eruBase,
					null,
					null,
					false,
					// 地形TIN
					triPointTileDem,
					null,
					0.0,
					// 場所
					lemDir, 
					this.landReport
					);
		 

		// Grid points inside the work region but not covered by the TIN are counted only after a
		// save. A positive count is reported as a level-4 warning, but the sheet still counts as
		// saved.
		if( saved ){
		
			String label = rectName+" LEMのグリッド 作業範囲内かつTINの範囲外";
			// 作業範囲内でTINの範囲外のグリッドを調べる
			int errorCount 
				= LEMSaveUtil.checkIsOnTin(
					rectName, 
					rect2d,
					gridSize,
					targetTP,
					triPointTileDem, 
					label,
					chkInfoLem,
					this.landReport );
			
			if( errorCount > 0 ){
			
				landReport.report(
						4,
						"  "+label+" 点数="+Fmt.insertComma(errorCount) );
				
			}
		}
			
		// チェック情報に図郭を追加する
		if(saved){
			
			// The check box uses the sheet's X and Y limits with the Z range of the triangles read
			// for this sheet, including the 1.0 margin.
			Rect3d tinRect3d = triPointTileDem.getRect3d();
			
			Rect2d lemRect2d = (Rect2d)rect2d.clone();
			
			Rect3d msRect3d = new Rect3d(
					lemRect2d.minX, lemRect2d.minY, tinRect3d.minZ, 
					lemRect2d.maxX, lemRect2d.maxY, tinRect3d.maxZ );
			Polyline3d boxPll = msRect3d.createPolyline3dBox1();
			Point3d point3d = msRect3d.createPoint3d();
			
			consecutiveConfirm++;
			
			// Records the sheet by name in chkInfoTin, with its box polyline and a point from the
			// box.
			chkInfoTin.addInfo( 
					consecutiveChecked, 							
					rectName, 
					boxPll, point3d, boxPll
					);
			
		}
		
		// The caller uses this result to count saved sheets.
		return saved;									
	}
	

}
