/*
 * Converts a digital elevation model, read from a folder of XML files, into one elevation TIFF per
 * map sheet in a plane rectangular (XY) coordinate system. processDialog must run first: it sets
 * the license flag and creates the dialog, and every later step reads its settings from that
 * dialog. process00 passes through process01 to process02, which checks the settings and the
 * optional range polygon. process03 then loads the merged latitude/longitude grid, clips its XY
 * extent and computes the sheets. process04 samples each sheet on a regular pitch, looks up
 * altitudes through a lat/lon conversion and writes the TIFF.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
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
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;

public class FGDDem2XyTiffElev0Action extends WelraTroAction{

	/**
	 * Created on the first processDialog call and reused afterwards; process02 to process04 read
	 * every setting back from it, so it must exist before process00 runs.
	 */
	private FGDDem2XyTiffElev0Dialog fgdDem2XyTiffElev0Dialog;


	private static final long serialVersionUID = 1L;




	/**
	 * Serves as the action name, the dialog title and the label passed to the grid loader.
	 */
	public static final String MENU_NAME = "数値標高モデルをTIFF(標高)へ変換(XY)";


	public FGDDem2XyTiffElev0Action(boolean measurable, AppMediator appMediator) {

		super(MENU_NAME, measurable, appMediator);
	}


	////////////////////////////////////////////
	/**
	 * ダイアログの表示
	 * OKのときtrue
	 *
	 * @return boolean
	 */
	public boolean processDialog(){
		super.measureInitialize();

		// hasLicense is later handed to saveTifElev; without a license the user must confirm that
		// some data will be altered, or the run stops here.
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}

		///////////////////////////////////////
		//license check
		if(hasLicense == false){
			if(appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します") == false){
				return false;
			}
		}

		/////////////////////////////////////
		//dialog
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so the window keeps its size and position.
		if(fgdDem2XyTiffElev0Dialog == null){
			this.fgdDem2XyTiffElev0Dialog = new FGDDem2XyTiffElev0Dialog(MENU_NAME, appMediator);
			fgdDem2XyTiffElev0Dialog.initialize();
			fgdDem2XyTiffElev0Dialog.pack();
			fgdDem2XyTiffElev0Dialog.setLocationToCenter(landFrame);
		}
		else{
			fgdDem2XyTiffElev0Dialog.initialize();
		}

		fgdDem2XyTiffElev0Dialog.setVisible(true);
		///////////

		if(fgdDem2XyTiffElev0Dialog.isOK() == false){
			return false;
		}


		return true;
	}


	/**
	 * Returns true whatever happens; failures are reported through landReport and the CheckInfo
	 * lists instead of the return value.
	 */
	public boolean process00(CheckInfo errorCheckInfo, CheckInfo confirmCheckInfo, Rect3d rect3d){

		process01(errorCheckInfo, confirmCheckInfo);

		return true;

	}




	/**
	 * @param errorCheckInfo CheckInfo
	 * @param confirmCheckInfo CheckInfo
	 */
	private void process01(CheckInfo errorCheckInfo, CheckInfo confirmCheckInfo){


		process02(errorCheckInfo, confirmCheckInfo);


	}




	private void process02(CheckInfo errorCheckInfo, CheckInfo confirmCheckInfo){


		////////////////////////////////////
		//config

		int coordSystemNumber = fgdDem2XyTiffElev0Dialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系番号 = " + coordSystemNumber);

		int mapLevel = fgdDem2XyTiffElev0Dialog.getMapLevel();
		if(fgdDem2XyTiffElev0Dialog.isMapLevel2500Four()){
			landReport.report(3, "地図情報レベル = " + "2500の4分割");
		}
		else{
			landReport.report(3, "地図情報レベル = " + mapLevel);
		}

		double samplingPitch = fgdDem2XyTiffElev0Dialog.getSamplingPitch();
		landReport.report(3, "サンプリングピッチ = " + samplingPitch);




		//////////////////////////
		//範囲指定
		TriPointTile basicTriangleTile = null;
		// The optional range file becomes a triangle tile that both clips the data rectangle in
		// process03 and filters sampled points in process04; a null tile ends the run.
		if(fgdDem2XyTiffElev0Dialog.isOpenFile()){

			String openFile = fgdDem2XyTiffElev0Dialog.getOpenFile();
			if(openFile == null || openFile.length() == 0){
				landReport.report(4, "範囲指定のファイルが指定されていません");
				return;
			}

			basicTriangleTile = DifferentExtensions.createTriPointTile(
					2, openFile,
					fgdDem2XyTiffElev0Dialog.getCoordSystemNumber(),
					errorCheckInfo,
					appMediator);

			if(basicTriangleTile == null){
				return;
			}
		}



		String saveTif = fgdDem2XyTiffElev0Dialog.getSaveTif();
		File saveTifFile = new File(saveTif);
		// Only existence is checked here; the folder is used as the parent of each sheet's .tif
		// file.
		if(saveTifFile.exists() == false){
			landReport.report(4, saveTifFile.getAbsolutePath() + " TIFF(標高)の保存フォルダがありません");
			return;
		}





		process03(basicTriangleTile, saveTifFile, errorCheckInfo, confirmCheckInfo);

	}



	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	private void process03(TriPointTile basicTriangleTile,
			File saveTifFile,
			CheckInfo errorCheckInfo,
			CheckInfo confirmCheckInfo){

		//////////////////////////////////////////
		//数値標高モデルのXMLの読み込み
		String openXml = fgdDem2XyTiffElev0Dialog.getOpenXml();
		File openXmlFile = new File(openXml);
		if(openXmlFile.exists() == false){
			landReport.report(4, openXmlFile.getAbsolutePath() + "数値標高モデルのXML入力フォルダがありません");
			return;
		}


		/////////////////
		int meshType;
		// meshType is 0, 1 or 2 for 1 m, 5 m or 10 m meshes; 10 m is the fallback when neither of
		// the first two is selected.
		if(fgdDem2XyTiffElev0Dialog.isMeshType001()){
			landReport.report(3, "入力メッシュ = 1mメッシュ(標高)");
			meshType = 0;
		}
		else if(fgdDem2XyTiffElev0Dialog.isMeshType005()){
			landReport.report(3, "入力メッシュ = 5mメッシュ(標高)");
			meshType = 1;
		}
		else{
			landReport.report(3, "入力メッシュ = 10mメッシュ(標高)");
			meshType = 2;
		}


		RectGridBL mergeRectGridBl = FGDDem2Util.createRectGridBl0(openXmlFile,
				meshType,
				MENU_NAME,
				false, 0, false, 0, false, 0, true,
				monitorMulti, appMediator);
		// Progress monitoring is handed back to this action after the loader has used
		// monitorMulti.
		monitorMulti.changeMeasureable(this);

		if(mergeRectGridBl == null){
			ErrorLog.println("FGDDem2XyTiffElev0Action::process03 rectGridBl is null");
			return;
		}



		///////////////
		int pointSize = mergeRectGridBl.getPointSize();
		int coordSystemNumber = fgdDem2XyTiffElev0Dialog.getCoordSystemNumber();
		// The grid's extent is converted into XY in the chosen system and recorded as error-check
		// item 1, together with the count of defined points.
		Rect2d dataRect = mergeRectGridBl.getRect2dXY(coordSystemNumber);

		Polyline3d dataPolyline3d = dataRect.createPolyline3d();
		Point3d dataCenter = dataRect.createPoint3d();
		String dataTitle = "基盤地図情報の数値標高モデルの範囲  " +
		"標高値が定義されているポイント数=" + Fmt.insertComma(pointSize);
		errorCheckInfo.addInfo(1, dataTitle, dataPolyline3d, dataCenter, dataPolyline3d);


		if(basicTriangleTile != null){

			Rect2d triangleRect = basicTriangleTile.getRec2d();

			// A null intersection means no overlap and stops the run; otherwise dataRect shrinks,
			// so only sheets covering the overlap are computed.
			Rect2d rect2d = dataRect.getIntersection(triangleRect);

			if(rect2d == null){
				landReport.report(4, "XMLの範囲と、範囲指定のポリゴンが重なりません");
				return;
			}
			else{
				dataRect = rect2d;

				Polyline3d polyline3d = dataRect.createPolyline3d();

				String title = "基盤地図情報の数値標高モデルの範囲と、範囲指定のポリゴンとの重なり部分";
				errorCheckInfo.addInfo(1, title, polyline3d, dataRect.createPoint3d(), polyline3d);
			}

		}


		//////////////////////////////////////////////////////////////
		//図郭の計算
		SheetSet[] sheetSet = SheetUtil.calcSheetRect(coordSystemNumber,
				fgdDem2XyTiffElev0Dialog.getMapLevel(),
				fgdDem2XyTiffElev0Dialog.isMapLevel2500Four(),
				false, dataRect.minX, dataRect.minY, dataRect.maxX, dataRect.maxY,
				landReport);

		// A null result usually means the coordinate system does not fit the data's location, as
		// the report message says.
		if(sheetSet == null){
			Chk.wrt("FGDDem2XyTiffElev0Action::process03 null stirng");
			landReport.report(3, "データの範囲から図郭が計算できません、平面直角座標系の指定を確認してください");
			return;
		}


		Chk.wrt("FGDDem2XyTiffElev0Action::process03 sheetSet.length = " + sheetSet.length);

		// The progress label reads like "3 / 12 name"; a cancel takes effect only after the
		// current sheet has finished.
		measureCountAll = sheetSet.length;
		for(int ii=0; ii<sheetSet.length; ii++){
			measureCountCurrent = ii;
			measureString0 = (ii+1) + " / " + sheetSet.length + " " + sheetSet[ii].getSheetName();
			process04(mergeRectGridBl, basicTriangleTile, sheetSet[ii], saveTifFile, errorCheckInfo, confirmCheckInfo);

			if(measureCanceled){
				break;
			}

			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
		}


	}




	/////////////////////////////////////////////////////////////////////////////////////////////////
	//図郭毎の処理
	private void process04(RectGridBL mergeRectGridBl,
			TriPointTile basicTriangleTile, SheetSet sheetSet, File saveTifFile,
			CheckInfo errorCheckInfo, CheckInfo confirmCheckInfo){

		int coordSystemNumber = fgdDem2XyTiffElev0Dialog.getCoordSystemNumber();
		Rect2d rect2dSheet = sheetSet.getRect2dSheet();

		double samplingPitch = fgdDem2XyTiffElev0Dialog.getSamplingPitch();
		double halfPitch = samplingPitch/2.0;

		// point3d is reused for every lookup: x and y receive longitude and latitude in degrees,
		// and getAltitude fills z.
		Point3d point3d = new Point3d();
		ArrayList<Point3d> arrayListPoint3d = new ArrayList<Point3d>();
		for(int yy=0; ; yy++){
			// Samples fall at cell centres, rows from the top and columns from the left; with
			// maxY=1000, minY=990 and pitch 5, rows fall at 997.5 and 992.5, and 987.5 ends the
			// loop.
			double y = rect2dSheet.maxY - samplingPitch*yy - halfPitch;
			if(y < rect2dSheet.minY){
				break;
			}

			for(int xx=0; ; xx++){
				double x = rect2dSheet.minX + samplingPitch*xx + halfPitch;
				if(x > rect2dSheet.maxX){
					break;
				}

				if(basicTriangleTile != null){
					// Points outside the range polygon are skipped before the costly coordinate
					// conversion.
					if(basicTriangleTile.isInTriangle(x, y) == false){continue;}
				}

				// A single conversion failure abandons the whole sheet, so no file or confirm
				// entry is written for it.
				if(BL2XY.calcBL(x, y, coordSystemNumber) == false){
					ErrorLog.println("FGDDem2XyTiffElev0Action::process04 fail bl");
					return;
				}

				point3d.x = Math.toDegrees(BL2XY.radianL);
				point3d.y = Math.toDegrees(BL2XY.radianB);
				// Only points where the grid defines an altitude are kept, so gaps in the data are
				// simply absent from the list.
				boolean ret = mergeRectGridBl.getAltitude(point3d, null);
				if(ret){
					arrayListPoint3d.add(new Point3d(x, y, point3d.z));
				}

			}// for(int xx=0; ; xx++){
		}//for(int yy=0; ; yy++){


		// A sheet with no elevation points produces no file and no confirm entry.
		if(arrayListPoint3d.isEmpty()){
			Chk.wrt("FGDDem2XyTiffElev0Action::process03 arrayListPoint3d isEmpty");
			return;
		}



		Point3d point3d2[] = Point3dUtil.systemArraycopy(arrayListPoint3d);
		Chk.wrt("FGDDem2XyTiffElev0Action::process03 point3d2.length = " + Fmt.insertComma(point3d2.length));

		/////////////////////
		if(saveTifFile != null){



			// Each output is named after its sheet inside the save folder, and a world file is
			// requested alongside it.
			File saveTifFile2 = new File(saveTifFile, sheetSet.getSheetName() + ".tif");
			TIFElevSaveOption tifElevSaveOption = new TIFElevSaveOption();
				tifElevSaveOption.setSaveWorldFileTrue();

			TIFElevSaveUtil.saveTifElev(coordSystemNumber,
										samplingPitch, samplingPitch,
										point3d2,
										-3.4028230607370965E38,
										saveTifFile2,
										tifElevSaveOption,
										hasLicense,
										landReport);



			// The bounding box of the saved points becomes a confirm entry; consecutiveConfirm is
			// incremented first so each sheet gets its own sequence number.
			Rect3d rect3d = new Rect3d();
			rect3d.expand(point3d2);
			Polyline3d polyline3d = rect3d.createPolyline3dBox1();
			Point3d center = rect3d.createPoint3d();
			String title = sheetSet.getSheetName() + " 点数=" + Fmt.insertComma(point3d2.length);
			consecutiveConfirm++;
			confirmCheckInfo.addInfo(consecutiveConfirm, title, polyline3d, center, polyline3d);

		}


	}


}
