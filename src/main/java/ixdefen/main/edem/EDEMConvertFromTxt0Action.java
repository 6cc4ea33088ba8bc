/*
 * Builds E-DEM grid files, one for each third-level mesh that gets at least one elevation, from a
 * folder of comma-separated text point files whose columns 1 to 3 hold X, Y and Z. It can also
 * mark cells by whether LAS points are present, and by sea and inland water surfaces read from
 * shape data. A dialog collects the folders, options and grid size; processDialog or
 * processDialogForBatch must prepare it before process00, which then calls process01 through
 * process05 in a straight chain. process04 measures the combined extent of the text files, derives
 * the third-level mesh codes that cover it and runs process05 on each until cancelled. process05
 * samples a latitude/longitude grid inside the mesh into DataSet records, and processSaveEdem0
 * writes them through processSaveEdem1.
 */
package ixdefen.main.edem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.txt.TXTFileRectInfo;
import ixdefen.file.txt.TXTFileRectInfoUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.BLMeshCodeUtil;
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
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class EDEMConvertFromTxt0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	
	////////////////////////////////////////////////////////
	/**
	メニュー名 このクラスではメニューおよびダイアログのタイトル名に使う
	 */
	private static final String MENU_NAME = "TXT(ID,X,Y,Z,A)とLASからE-DEM作成";
	////////////////////////////////////////////////////////
	
	private EDEMConvertFromTxt0Dialog edemConvertFromTxt0Dialog = null;
	
	/**
	 * Zero-based column positions in each text line, following the ID,X,Y,Z,A layout in the menu
	 * name: the ID is column 0, so X, Y and Z are columns 1 to 3, and process05 reads the column
	 * after Z on its own.
	 */
	private static final int INDEX_Y = 2;//txt0
	
	private static final int INDEX_X = 1;//txt0
	
	private static final int INDEX_Z = 3;//txt0
	
	/**
	 * Passed as the level to BLMeshCodeUtil.createBlMeshCode, so the text-point extent is split
	 * into third-level meshes.
	 */
	private static final int DEGREE_NUMBER_3 = 3;//３次メッシュ
	
	/**
	 * Passed as the header-row count to both the extent scan and the grid reader, so the two read
	 * the files the same way.
	 */
	private static final int HEADER_ROW = 0;//ヘッダー行数
	
	//
	/**
	コンストラクタ
	@param enabled
	@param appMediator	メディエーター
	 */
	public EDEMConvertFromTxt0Action(
		boolean				enabled,
		AppMediator		appMediator
	){
		super(
			MENU_NAME,
			enabled,
			appMediator
		);
		
	}//constructor
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	ライセンスチェック
	 */
	private void processCheckLicense(){
		// Either check can set hasLicense and neither clears it, so once it is true it stays true
		// for the life of this action.
		if(OptOpt.option_nais21_co_jp_20241219()){
			hasLicense = true;
		}
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}//processCheckLicense
	
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	ダイアログを出す
	@return	OKのときtrue、キャンセルのときfalse
	 */
	@Override
	public boolean processDialog(){
		////////////////////////////////
		//ライセンス チェック
		processCheckLicense();
		// Without a license the run still goes ahead; the user is only warned here, and process01
		// adds a report line.
		if(!hasLicense){
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}
		////////////////////////////////
		String				classNameString	= Util.getClassName();
		LandFrame	landFrame			= appMediator.getLandFrame();
		// The dialog is built, packed and centred over the main frame once; later calls reuse the
		// same instance and only call initialize again.
		if(edemConvertFromTxt0Dialog == null){
			edemConvertFromTxt0Dialog = new EDEMConvertFromTxt0Dialog(
				MENU_NAME,
				classNameString,
				null,
				appMediator
			);
			edemConvertFromTxt0Dialog.initialize();
			edemConvertFromTxt0Dialog.pack();
			edemConvertFromTxt0Dialog.setLocationToCenter(landFrame);
		}else{
			edemConvertFromTxt0Dialog.initialize();
		}
		edemConvertFromTxt0Dialog.setVisible(true);
		//
		if(!edemConvertFromTxt0Dialog.isOK()){
			return false;
		}
		return true;
	}//processDialog
	/**
	 * Batch variant: prepares the same dialog with the given file but never shows it, so process00
	 * later runs on the values the dialog loads, and no license warning dialog is shown.
	 */
	public void processDialogForBatch(
		File							file,
		Reportable					reportable
	){
		processCheckLicense();
		String				classNameString	= Util.getClassName();
		LandFrame	landFrame			= appMediator.getLandFrame();
		if(edemConvertFromTxt0Dialog == null){
			edemConvertFromTxt0Dialog = new EDEMConvertFromTxt0Dialog(
				MENU_NAME,
				classNameString,
				file,
				appMediator
			);
			edemConvertFromTxt0Dialog.initialize();
			edemConvertFromTxt0Dialog.pack();
			edemConvertFromTxt0Dialog.setLocationToCenter(landFrame);
		}else{
			// A reused dialog is first given the new file through updateIni and then
			// reinitialized, matching what the constructor receives on first use.
			edemConvertFromTxt0Dialog.updateIni(
				true,
				file
			);
			edemConvertFromTxt0Dialog.initialize();
		}
		//
	}//processDialogForBatch
	
	
	/**
	メインルーチン
	@param meshInfo
	@param confirmInfo
	@param rect3d
	 */
	@Override
	public boolean process00(
		CheckInfo				meshInfo,
		CheckInfo				confirmInfo,
		Rect3d	rect3d
	){
		// process00 reports success to its caller whatever the chain does; problems appear only as
		// report lines.
		process01(meshInfo,confirmInfo,rect3d);
		//
		return true;
	}//process00
	
	
	/**
	メインルーチン
	@param meshInfo
	@param confirmInfo
	@param rect3d
	 */
	public void process01(
		CheckInfo			meshInfo,
		CheckInfo			confirmInfo,
		Rect3d	rect3d
	){
		///////////////////////////
		//ライセンス表示
		if(!hasLicense){
			// hasLicense reflects the last processCheckLicense call, which one of the dialog
			// methods made.
			landReport.report(4,menuName+" - ライセンスが設定されていません");
		}
		///////////////////////////
		process02(
			meshInfo,
			confirmInfo,
			rect3d
		);
	}//process01
	
	
	/**
	ダイアログ処理
	@param meshInfo
	@param confirmInfo
	@param rect3d
	 */
	public void process02(
		CheckInfo			meshInfo,
		CheckInfo			confirmInfo,
		Rect3d	rect3d
	){
		// Writes the dialog settings to the report before any file work; edemConvertFromTxt0Dialog
		// must already exist, so a dialog method has to run first.
		edemConvertFromTxt0Dialog.reportDialog(landReport);
		appMediator.showReportLastRow();
		process03(
			meshInfo,
			confirmInfo,
			rect3d
		);
	}//process02
	
	
	/**
	入出力データの確認
	@param meshInfo
	@param confirmInfo
	@param rect3d
	 */
	public void process03(
		CheckInfo			meshInfo,
		CheckInfo			confirmInfo,
		Rect3d	rect3d
	){
		//////////////////////////////////////
		//入出力フォルダ
		String fileOpenText0 = edemConvertFromTxt0Dialog.getOpenTxt();
		// Each validation failure here reports at level 4 and returns, so no later step runs.
		if(fileOpenText0 == null || fileOpenText0.length() == 0){
			landReport.report(4,"入力フォルダが指定されていません");
			return;
		}
		File fileOpen0 = new File(fileOpenText0);
		if(!fileOpen0.exists()){
			landReport.report(4,fileOpenText0+" 入力フォルダがありません");
			return;
		}
		if(!fileOpen0.isDirectory()){
			landReport.report(4,fileOpenText0+" フォルダではありません");
			return;
		}
		File[] fileOpenTxt1 = TXTFileUtil.listupTxtFiles(
			fileOpen0,
			landReport
		);
		if(fileOpenTxt1 == null){
			return;
		}
		//
		TriPointTile triPointTileShpSea = null;
		if(edemConvertFromTxt0Dialog.isOpenShpSeaLevel()){
			landReport.report(3,"海水面...");
			// The shapes are always read with sourceType 2, whatever coordinate system number the
			// dialog holds.
			int sourceType	= 2;
			triPointTileShpSea = DifferentExtensions.createTriPointTile(
				sourceType,
				edemConvertFromTxt0Dialog.getOpenShpSeaLevel(),
				0,
				meshInfo,
				appMediator
			);
			appMediator.showReportLastRow();
		}
		// The inland water TIN is built the same way as the sea TIN and independently of it;
		// either may stay null, and process05 then skips that test.
		TriPointTile triPointTileShpInlandWaterSurface = null;
		if(edemConvertFromTxt0Dialog.isOpenShpInlandWaterSurface()){
			landReport.report(3,"内水面...");
			int sourceType	= 2;
			triPointTileShpInlandWaterSurface = DifferentExtensions.createTriPointTile(
				sourceType,
				edemConvertFromTxt0Dialog.getOpenShpInlandWaterSurface(),
				0,
				meshInfo,
				appMediator
			);
			appMediator.showReportLastRow();
		}
		//
		File[] fileOpenLas2 = null;
		// LAS input is optional: fileOpenLas2 stays null when the option is off or the path is
		// empty, and process05 then leaves every cell's precision at 9.
		if(edemConvertFromTxt0Dialog.isOpenLas()){
			//Las
			String fileOpen0Las = edemConvertFromTxt0Dialog.getOpenLas();
			if(fileOpen0Las != null && fileOpen0Las.length() > 0){
				File las0 = new File(fileOpen0Las);
				fileOpenLas2 = LASFileUtil.listupLasFiles(
					las0,
					landReport
				);
				//
			}
		}
		//
		String fileSaveEdemString = edemConvertFromTxt0Dialog.getSaveEdem();
		// The output folder is checked only after the water TINs are built, so a missing output
		// folder is reported after that work is done.
		if(fileSaveEdemString == null || fileSaveEdemString.length() == 0){
			landReport.report(4,"出力フォルダが指定されていません");
			return;
		}
		File fileSaveEdem = new File(fileSaveEdemString);
		if(!fileSaveEdem.exists()){
			landReport.report(4,fileSaveEdem+" フォルダがありません");
			return;
		}
		//
		process04(
			fileOpen0,
			fileOpenTxt1,
			triPointTileShpSea,
			triPointTileShpInlandWaterSurface,
			fileOpenLas2,
			fileSaveEdem,
			meshInfo,
			confirmInfo,
			rect3d
		);
		//
	}//process03
	
	
	/**
	三次メッシュコードの調査
	@param fileOpen0				フォルダ
	@param fileOpenTxt1				フォルダ以下のテキストファイルの配列
	@param triPointTileShpSea
	@param triPointTileShpInlandWaterSurface
	@param fileOpenLas2				LASファイルの配列
	@param fileSaveEdem
	@param meshInfo
	@param confirmInfo
	@param rect3d
	 */
	private void process04(
		File					fileOpen0,
		File[] 					fileOpenTxt1,
		TriPointTile	triPointTileShpSea,
		TriPointTile	triPointTileShpInlandWaterSurface,
		File[]					fileOpenLas2,
		File					fileSaveEdem,
		CheckInfo			meshInfo,
		CheckInfo			confirmInfo,
		Rect3d rect3d
	){
		measureString0 = "テキストファイの範囲を調べる...";
		landReport.report(
			3,
			"テキストファイルの範囲を調べる..."
		);
		// Scans the text files under the input folder once and keeps each file's extent, so that
		// process05 can pick only the files that touch a given mesh.
		TXTFileRectInfo[] fileRects0 = TXTFileRectInfoUtil.createTxtFileRectInfo0(
			fileOpen0,
			INDEX_X,
			INDEX_Y,
			INDEX_Z,
			true,
			HEADER_ROW,
			this,
			landReport
		);
		if(fileRects0 == null){
			return;
		}
		Rect3d rect3dTxt = TXTFileRectInfoUtil.getRect3d(fileRects0);
		// The scan can be cancelled, so cancellation is checked before the extent is validated.
		if(measureCanceled){
			return;
		}
		if(rect3dTxt == null || !rect3dTxt.isValid()){
			landReport.report(
				4,
				"TIN(.txt)ファイルの全体の範囲が取得できません"
			);
			return;
		}
		landReport.report(
			3,
			"テキストファイ全体のポイントの範囲　東西 "+Fmt.fmt(rect3dTxt.minX,3)+" , "+Fmt.fmt(rect3dTxt.maxX,3)
		);
		landReport.report(
			3,
			"テキストファイ全体のポイントの範囲　南北 "+Fmt.fmt(rect3dTxt.minY,3)+" , "+Fmt.fmt(rect3dTxt.maxY,3)
		);
		landReport.report(
			3,
			"テキストファイ全体のポイントの範囲　標高 "+Fmt.fmt(rect3dTxt.minZ,3)+" , "+Fmt.fmt(rect3dTxt.maxZ,3)
		);
		//
		landReport.report(
			3,
			"テキストファイ全体のポイントの範囲　東西 "+Fmt.fmt(rect3dTxt.maxX-rect3dTxt.minX,3)
		);
		// From here the lines report spans rather than bounds; for example minX 100.000 and maxX
		// 350.500 give 250.500.
		landReport.report(
			3,
			"テキストファイ全体のポイントの範囲　南北 "+Fmt.fmt(rect3dTxt.maxY-rect3dTxt.minY,3)
		);
		landReport.report(
			3,
			"テキストファイ全体のポイントの範囲　標高 "+Fmt.fmt(rect3dTxt.maxZ-rect3dTxt.minZ,3)
		);
		
		
		appMediator.showReportLastRow();
		//
		rect3d.expand(rect3dTxt);
		//
		Polyline3d pl3d = rect3dTxt.createPolyline3dBox1();
		// The caller's rect3d grows to include the text extent, and the extent box goes into
		// meshInfo as item 1 for display.
		meshInfo.addInfo(
			1,
			"テキストファイル全体のポイントを囲む直方体",
			pl3d,
			rect3dTxt.createPoint3d(),
			pl3d
		);
		//
		///////////////////////////////////////////
		//三次メッシュコード
		int coordSystemNumber = edemConvertFromTxt0Dialog.getCoordSystemNumber();
		// Mesh codes come from the plane-coordinate extent, interpreted in the coordinate system
		// number held by the dialog.
		int degreeNumber = DEGREE_NUMBER_3;
		BLMeshCode[] bLMeshCodeAll = BLMeshCodeUtil.createBlMeshCode(
			rect3dTxt.minX,
			rect3dTxt.minY,
			rect3dTxt.maxX,
			rect3dTxt.maxY,
			coordSystemNumber,
			degreeNumber,
			false
		);
		if(bLMeshCodeAll==null){
			ErrorLog.println("EDEMConvertFromTxt0Action::process04 blMeshCode is null");
			return;
		}
		// Mesh outlines are drawn at the mid elevation of the text points; for example minZ 10 and
		// maxZ 30 give z 20.
		double z = rect3dTxt.minZ+rect3dTxt.maxZ;
		z /= 2d;
		// Every mesh outline is added to meshInfo, numbered from 1, before any mesh is processed,
		// so the whole set is listed even if the run is cancelled later.
		for(int ii=0;ii < bLMeshCodeAll.length;ii++){
			String meshcode = bLMeshCodeAll[ii].getMeshCodeString();
			Polyline3d pl3dMesh = bLMeshCodeAll[ii].createPolyline2d(coordSystemNumber).createPolyline3d(z);
			Point3d point3dInfo = pl3dMesh.getFirstPoint();
			//
			meshInfo.addInfo(
				ii+1,
				(ii+1)+"/"+bLMeshCodeAll.length+" 3次メッシュコード="+meshcode,
				pl3dMesh,
				point3dInfo,
				pl3dMesh
			);
		}
		//
		measureCountAll = bLMeshCodeAll.length;
		// measureCountCurrent is the zero-based index while the text shows ii+1; measureCanceled
		// is checked after each mesh, so a cancel inside process05 ends the loop.
		for(int ii=0;ii < bLMeshCodeAll.length;ii++){
			measureCountCurrent = ii;
			measureString0 = "三次メッシュ毎の処理 "+(ii+1)+" / "+bLMeshCodeAll.length+" "+bLMeshCodeAll[ii].getMeshCodeStringWithHyphen();
			measureString1 = null;
			landReport.report(
				3,
				bLMeshCodeAll[ii].getMeshCodeStringWithHyphen()+" ..."
			);
			appMediator.showReportLastRow();
			//処理
			process05(
				fileOpenTxt1,
				fileRects0,
				triPointTileShpSea,
				triPointTileShpInlandWaterSurface,
				fileOpenLas2,
				coordSystemNumber,
				bLMeshCodeAll[ii],
				fileSaveEdem,
				meshInfo,
				confirmInfo
			);
			if(measureCanceled){
				break;
			}
			appMediator.updateMemoryStatus();
		}
			
	}//process04
	
	
	/**
	三次メッシュ毎の処理
	@param fileTxtAll
	@param fileRects0
	@param triPointTileShpSea
	@param triPointTileShpInlandWaterSurface
	@param fileOpenLas2
	@param coordSystemNumber
	@param bLMeshCode
	@param fileSaveEdem
	@param meshInfo
	@param confirmInfo
	 */
	private void process05(
		File[] 							fileTxtAll,
		TXTFileRectInfo[]			fileRects0,
		TriPointTile 	triPointTileShpSea,
		TriPointTile 	triPointTileShpInlandWaterSurface,
		File[] 							fileOpenLas2,
		int									coordSystemNumber,
		BLMeshCode					bLMeshCode,
		File									fileSaveEdem,
		CheckInfo							meshInfo,
		CheckInfo							confirmInfo
	){
		// The mesh rectangle in plane coordinates both selects the text files and bounds the grid
		// that is read.
		Rect2d rect2dBlocks = bLMeshCode.createRect2dXy(coordSystemNumber);
		//重複処理するので、毎回やる。
		//処理前にファイルの範囲で絞る。
		File[] fileOpenTxt1 = TXTFileRectInfoUtil.selectTouchedFile(
			fileRects0,
			rect2dBlocks
		);
		if(fileOpenTxt1 == null){
			Chk.wrt("EDEMConvertFromTxt0Action::process05 fileOpenTxt1 is zero");
			return;
		}
		for(int ii=0;ii < fileOpenTxt1.length;ii++){
			Chk.wrt("EDEMConvertFromTxt0Action::process05 fileOpenTxt1 ii="+ii+" "+fileOpenTxt1[ii].getName());
		}
		//
		double pitch = edemConvertFromTxt0Dialog.getGridSize();
		// Reads the selected files into a grid with the dialog's grid size, bounded by the mesh
		// rectangle; a new grid is built for each mesh.
		RectGridXY rectGridXY = TXTReadPointUtil.readTxtFileToRectGridXY(
			fileOpenTxt1,
			INDEX_X,
			INDEX_Y,
			INDEX_Z,
			pitch,
			HEADER_ROW,
			rect2dBlocks,
			null,//rect3dMothers
			appMediator,
			landReport
		);
		if(rectGridXY == null){
			Chk.wrt("EDEMConvertFromTxt0Action::process05 rectGridXY is null for "+bLMeshCode.getMeshCodeStringWithHyphen());
			return;
		}
		int count = rectGridXY.getPointCount();
		Chk.wrt("EDEMConvertFromTxt0Action::process05 rectGridXY count = "+Fmt.insertComma(count));
		if(measureCanceled){
			return;
		}
		// pitchX, the grid's own pitch, sets the search radius for each cell lookup below.
		double pitchX = rectGridXY.getPitchX();
		Chk.wrt("EDEMConvertFromTxt0Action::process05 rectGridXY pitchX = "+pitchX);
		////////////////////////////////////////
		//las 三次メッシュ
		PointChecker pointCheckerLas = null;
		// The LAS file is found by name: the first file whose name contains the hyphenated mesh
		// code is loaded and later matches are ignored, while no match leaves pointCheckerLas null
		// and reports a warning.
		if(fileOpenLas2 != null){
			String bLMeshCodestring = bLMeshCode.getMeshCodeStringWithHyphen();
			for(int ii=0;ii < fileOpenLas2.length;ii++){
				int pos = fileOpenLas2[ii].getName().indexOf(bLMeshCodestring);
				if(pos >= 0){
					// The factor 100000 given here is the same one that scales cell edges in the
					// rectangle query below, so the two must change together.
					pointCheckerLas = LASReaderUtil.createPointChecker(
						fileOpenLas2[ii],
						100000d,
						landReport,
						null,
						appMediator.getLandFrame()
					);
					Chk.wrt("EDEMConvertFromTxt0Action::process05 pointCheckerLas size = "+Fmt.fmt(pointCheckerLas.getPointCount()));
					break;
				}
			}
			if(pointCheckerLas == null){
				Chk.wrt("EDEMConvertFromTxt0Action::process05 pointCheckerLas is null for "+bLMeshCodestring);
				landReport.report(
					4,
					"三次メッシュコード "+bLMeshCodestring+"　のLASファイルがありません"
				);
			}
		}
		if(measureCanceled){
			return;
		}
		//
		double b1 = bLMeshCode.getMinB();
		// Latitude (b) and longitude (l) bounds of the mesh in degrees, which pitch2 divides into
		// cells.
		double l1 = bLMeshCode.getMinL();
		double b2 = bLMeshCode.getMaxB();
		double l2 = bLMeshCode.getMaxL();
		double pitch2 = 0d;
		// 0.00005555... degrees is 0.2 arc seconds and 0.00001111... is 0.04 arc seconds (value ×
		// 3600); if neither option is set, the code logs an error and falls back to the first.
		if(edemConvertFromTxt0Dialog.isSamplingPitch002000()){
			pitch2 = 0.00005555555555555556;//DEM5A
		}else if(edemConvertFromTxt0Dialog.isSamplingPitch000400()){
			pitch2 = 0.00001111111111111111;//DEM1A
		}else{
			ErrorLog.println("EDEMConvertFromTxt0Action::process05 not yet sampling pitch");
			pitch2 = 0.00005555555555555556;
		}
		// Adding 0.1 before truncation keeps a ratio that should be whole but lands just below it,
		// such as 149.9999, from dropping to 149; it becomes 150.
		int heightCount = (int)((b2-b1)/pitch2+0.1);
		int widthCount = (int)((l2-l1)/pitch2+0.1);
		boolean isSeaLevelMinus9999 = edemConvertFromTxt0Dialog.isSeaLevelMinus9999();
		boolean isSeaLevelAccuracyToZero = edemConvertFromTxt0Dialog.isSeaLevelAccuracyToZero();
		// One DataSet per cell, filled row by row, so index = row*widthCount + column.
		DataSet[] dataSets = new DataSet[heightCount*widthCount];
		int indexDataSet = 0;
		double zMin = Double.POSITIVE_INFINITY;
		double zMax = Double.NEGATIVE_INFINITY;
		// A small margin that widens the grid search radius and shrinks the LAS query box.
		double error = 0.00001d;
		//
		ArrayList pointList = new ArrayList<>();
		Point3d point3d0 = new Point3d();
		Point3d point3d1 = new Point3d();
		String[] string2 = new String[1];
		// Half a cell, so that each coordinate is a cell centre; with pitch2 0.0000555556, pitch3
		// is 0.0000277778.
		double pitch3

			//格子ごとの座標は格子の中央
			= pitch2/2d;

		// Counts the cells that found a text-point elevation; if it stays zero, the mesh gets no
		// file.
		int pointCount = 0;
		//
		
		//海水面の場合、指定があれば精度を0とする。
		for(int ii=0;ii < heightCount;ii++){
			//////////////////////
			//緯度（北端から格子の中央）
			double bTmp = b2 - pitch2*ii;
			// Rows run south from the north edge: the centre of row 0 is b2 - pitch3 and the
			// centre of row 1 is b2 - 3*pitch3.
			double bTmp2 = bTmp-pitch3;
			//
			for(int jj=0;jj < widthCount;jj++){
				// Columns run east from the west edge l1, with centres at l1 + pitch3, l1 +
				// 3*pitch3, and so on.
				double lTmp = l1 + pitch2*jj;
				double lTmp2 = lTmp + pitch3;
				//
				DataSet dataSet = new DataSet();
				// Row and column numbers written to the file are one-based.
				dataSet.numberRow = ii+1;
				dataSet.numberColumn = jj+1;
				dataSet.degreeL = lTmp2;
				dataSet.degreeB = bTmp2;
				//
				if(!BL2XY.calcXYDegree(lTmp2,bTmp2,coordSystemNumber)){
					ErrorLog.println("EDEMConvertFromTxt0Action::process05 cannot get XY from BL");
					return;
				}
				point3d0.x = point3d1.x = BL2XY.coordinateX;
				point3d0.y = point3d1.y = BL2XY.coordinateY;
				// Per-cell defaults that stay when no source sets them: attribute 8, elevation
				// -999 (written as -9999.) and precision 9.
				int attribute = 8;
				double z = -999d;
				int precision = 9;
				
				// Searches within pitchX plus error of the cell centre; any result other than -1
				// means a point was found, and the code then takes its elevation from point3d0.z
				// and its source line from string2[0].
				if(rectGridXY.getAltitudeNear(
						point3d0,
						pitchX+1d*error,
						string2
				) != -1){
					String string0 = string2[0];
					String[] saN = StringUtil.parseCommaToString(string0);
					// The fifth comma field (index 4, the A column) is only logged when it is not
					// 1, 0 or -9999; it never changes the cell.
					if(saN != null && saN.length > 4){
						String comparisonString = saN[4];
						if(!comparisonString.equals("1")
								&& !comparisonString.equals("0")
								&& !comparisonString.equals("-9999")){
							Chk.wrt("EDEMConvertFromTxt0Action::process0 string2 = "+string0);
						}
					}
					z = point3d0.z;
					// A found elevation sets attribute 0 and widens the zMin and zMax used for
					// this mesh's outline.
					attribute = 0;
					if(z < zMin){
						zMin = z;
					}
					if(z > zMax){
						zMax = z;
					}
					pointCount++;
				}//if LEMの標高値あり。
				//
				//////////////////////////////////
				//LAS
				if(pointCheckerLas != null){
					// Queries the cell's own edges (centre ± pitch3) in the LAS checker's scaled
					// units, shrunk by error on each side; any point found gives precision 1, and
					// none gives 0.
					int countLas = pointCheckerLas.listInRectangle(
						(lTmp2-pitch3)*100000d+error,
						(bTmp2-pitch3)*100000d+error,
						(lTmp2+pitch3)*100000d-error,
						(bTmp2+pitch3)*100000d-error,
						pointList
					);
					if(countLas > 0){
						precision = 1;
					}else{
						precision = 0;
					}
				}
				//
				//////////////////////////////////////////////
				//内水面、海水面の順に判定し、海水面が後から上書きする
				if(triPointTileShpInlandWaterSurface != null){
					if(triPointTileShpInlandWaterSurface.getElevationOnTin(point3d1)){
						attribute = 3;
					}
				}
				// Inside the sea TIN the attribute becomes 2 and, depending on the dialog options,
				// the elevation becomes -9999 and the precision 0, overriding any text or LAS
				// values.
				if(triPointTileShpSea != null){
					if(triPointTileShpSea.getElevationOnTin(point3d1)){
						if(isSeaLevelMinus9999){
							z = -9999d;
						}
						attribute = 2;
						if(isSeaLevelAccuracyToZero){
							precision = 0;
						}
					}
				}
				dataSet.elevation = z;
				dataSet.attribute = attribute;
				dataSet.precision = precision;
				//
				dataSets[indexDataSet++] = dataSet;
				//
			}
		}//for x
		////////////////////////////////
		
		if(pointCount == 0){
			
			// A mesh with no text elevation is skipped: nothing goes into confirmInfo and no file
			// is written.
			return;
		}
		if(measureCanceled){
			return;
		}
		//EDEM反映　
		double z = zMin+zMax;
		// The outline sits at the mid elevation found in this mesh; pointCount > 0 ensures that
		// zMin and zMax are finite.
		z /= 2d;
		String meshcode = bLMeshCode.getMeshCodeString();
		Polyline3d pl3dMesh = bLMeshCode.createPolyline2d(coordSystemNumber).createPolyline3d(z);
		Point3d point3dInfo = pl3dMesh.getFirstPoint();
		//
		consecutiveConfirm++;
		// consecutiveConfirm, not declared here, numbers the confirmInfo entries across meshes;
		// this local measureString1 is separate from the progress field of the same name.
		String measureString1 = "三次メッシュコード="+meshcode;
		measureString1 += " LEMから取得した標高値の数="+Fmt.insertComma(pointCount);
		confirmInfo.addInfo(
			consecutiveConfirm,
			measureString1,
			pl3dMesh,
			point3dInfo,
			pl3dMesh
		);
		////////////////////////////////
		//
		processSaveEdem0(
			bLMeshCode,
			dataSets,
			fileSaveEdem
		);
		
	}//process05
	
	
	/**
	E-DEMファイルに保存
	@param bLMeshCode
	@param dataSets
	@param folder
	 */
	private void processSaveEdem0(
		BLMeshCode bLMeshCode,
		DataSet[] dataSets,
		File folder
	){
		// A null folder skips saving without any report.
		if(folder == null){
			return;
		}
		String name = "";
		String meshcode = bLMeshCode.getMeshCodeString();
		// Splits the first eight characters 4-2-2 with hyphens, so 53394611 becomes 5339-46-11;
		// the code must have at least eight characters.
		meshcode = meshcode.substring(0, 4)+"-"+meshcode.substring(4, 6)+"-"+meshcode.substring(6, 8);
		////////////////////////////////////////////
		//ファイル名 例: 4036-68-21-DEM5A-20230517.edem
		//
		String edem = "";
		if(edemConvertFromTxt0Dialog.isSamplingPitch002000()){
			edem = ("DEM5A");
		}else if(edemConvertFromTxt0Dialog.isSamplingPitch000400()){
			edem = ("DEM1A");
		}else{
			ErrorLog.println("EDEMConvertFromTxt0Action::processSaveEdem0 not yet sampling pitch");
			edem = ("DEM5A");
		}
		String date = edemConvertFromTxt0Dialog.getDateString();
		// The DEM label follows the same sampling choice as pitch2 in process05, so the name
		// matches the grid that is written.
		name = meshcode+"-"+edem+"-"+date+".edem";
		//
		File file = new File(folder,name);
		try{
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			// Cells are written in array order: rows north to south, each row west to east.
			for(int ii=0;ii < dataSets.length;ii++){
				processSaveEdem1(dataSets[ii],ps);
			}//for
			ps.close();
			// PrintStream does not throw on write failures, so checkError after close detects
			// them; the IOException thrown here is reported by the catch below.
			if(ps.checkError()){
				throw new IOException("write error");
			}
			/////////////////////////////////////////
			landReport.reportSave(file);
			appMediator.showReportLastRow();
		}catch(FileNotFoundException e){
			landReport.report(
				4,
				""+file.getAbsolutePath()+" 保存のため開くことができません"
			);
		}catch(IOException e){
			landReport.report(
				4,
				""+file.getAbsolutePath()+" 保存でエラーが発生しました"
			);
		}
	}//processSaveEdem0
	
	
	/**
	処理
	@param dataSet
	@param ps
	 */
	private void processSaveEdem1(
		DataSet 				dataSet,
		PrintStream 		ps
	){
		// Degree receives the coordinate in arc seconds, so 35.5 degrees becomes 127800; the
		// getFormatDDMMSSdotSS string is what gets written.
		Degree degreeB = new Degree(dataSet.degreeB*3600d);
		Degree degreeL = new Degree(dataSet.degreeL*3600d);
		String lat = degreeB.getFormatDDMMSSdotSS();
		String lon = degreeL.getFormatDDMMSSdotSS();
		double z = dataSet.elevation;
		String zString = "-9999.";
		// Any elevation at or below -999, including the -999 default and the -9999 sea value, is
		// written as -9999.; anything else goes through Fmt.fmt with 2.
		if(z > -999d){
			zString = Fmt.fmt(z,2);
		}
		String attachData = edemConvertFromTxt0Dialog.getMetaDataString();
		boolean isdatestartend = edemConvertFromTxt0Dialog.isDateStartAndEnd();
		//
		String string0 = "";
		string0 += dataSet.numberRow;
		string0 += ",";
		string0 += dataSet.numberColumn;
		string0 += ",";
		string0 += lon;
		string0 += ",";
		string0 += lat;
		string0 += ",";
		string0 += zString;
		string0 += ",";
		string0 += dataSet.attribute;
		string0 += ",";
		string0 += dataSet.precision;
		string0 += ",";
		string0 += attachData;
		if(isdatestartend){
			String datestart = edemConvertFromTxt0Dialog.getDateStart();
			String dateend = edemConvertFromTxt0Dialog.getDateEnd();
			string0 += ",";
			string0 += datestart;
			string0 += ",";
			string0 += dateend;
		}
		ps.println(string0);
		//
	}//processSaveEdem1
	

	
	
	/**
	データセットクラス
	 */
	private class DataSet {
		/**
		 * process05 sets every field of each record it creates, so these initial values are
		 * replaced before a record is written.
		 */
		int		numberRow;
		int		numberColumn;
		double	degreeL;
		double	degreeB;
		double	elevation = -999d;//LEMから
		int		attribute = 5;//1陸上（外水面以外の水部（大型タンク・プールは除く）／陸上以外の部分）。2海、3内水面、5不明などは。
		int		precision = 9;//LASの点があるとき1、ないとき0
	}//class DataSet
	
	
	
	
	
	
}//class EDEMConvertFromTxt0Action
