/*
 * Builds triangulated elevation surfaces (TIN files) from the grid points of an elevation data XML
 * file, one sheet at a time. process00 calls process01 and then process02, which read the dialog
 * settings, initialize two FGDDem2Mediator instances and hand them to process03. process03
 * combines their XY extents, optionally with a shapefile's extent, splits that area into sheets
 * with SheetUtil.calcSheetRect, and calls process04 for each sheet. process04 saves the tile that
 * process05 builds and can cut section lines across it. The section polylines come back through
 * the addPolyline callback into a shared list, which addRecordSection turns into one shapefile
 * record per sheet.
 */
package ixdefen.main.fgd;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 基盤地図情報から、XY(平面座標)の3次元TIN(不規則三角網)を作成するスレッド。
 */
public class FGDDem2XyTin2Action extends WelraTroAction implements PolylineProcessable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * メニューの表示を兼ねる固有のクラス名。
	 */
	public static final String MENU_NAME = "数値標高モデルからTIN作成2";

	/**
	 * Created on the first call of processDialog or processDialogForBatch and reused after that.
	 * Every processing step reads its parameters from it, so one of those two methods must run
	 * before process00.
	 */
	private FGDDem2XyTin2Dialog fgdDem2XyTin2Dialog;

	/**
	 * 図郭の拡張幅。平面直角座標系の単位(m)。
	 */
	private static final double EXPAND_SHEET = 50.0;

	/**
	 * 図郭拡張対角線幅。平面直角座標系の単位(m)。
	 */
	private static final double EXPAND_DIAGONAL = 1.0;
	
	/**
	 * １タイルあたりの点の数。
	 */
	private static final int POINT_PER_TILE = 30;

	/**
	 * １タイルあたりの三角形の数。
	 */
	private static final int TRIANGLE_PER_TILE = 30;

	/**
	 * 小数点以下の桁数は3にします。
	 */
	private static final int DECIMAL_PLACE_3 = 3;
	
	/**
	 * 小数点以下の桁数を表す値(3)。
	 */
	private static final double VALUE_OF_DECIMAL_PLACE = 0.001;
	
	/**
	 * Holds the section polylines that addPolyline receives while process04 cuts lines across a
	 * tile. process04 creates a new list for each sheet, addRecordSection reads it, and the
	 * finally block in process01 sets it back to null. addPolyline adds to it without a null
	 * check, so the tile's polyline destination is set only while the list exists.
	 */
	private ArrayList arrayListPolyline3d_private;
	/**
	 * False at the start of a run; process05 sets it to true after the first sheet reaches the
	 * edge-length step. The diagonal and maximum-edge-length messages are therefore reported for
	 * the first such sheet only, not repeated for every sheet.
	 */
	private boolean report_done_private = false;
	
	/**
	 * インスタンスを生成する。
	 * 
	 * @param hasLicense_arg ライセンス情報が設定されていればtrue。
	 * @param appMediator_arg アプリケーションのメディエータ。
	 */
	public FGDDem2XyTin2Action(final boolean hasLicense_arg, final AppMediator appMediator_arg) {
		super(MENU_NAME, hasLicense_arg, appMediator_arg);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it, so a true value from the constructor
	 * or an earlier call stays in place. Either of two option flags, or AppOpt.isLicenseOK,
	 * switches it on.
	 */
	private void processCheckLicense() {
		
		if(OptOpt.option_wesco_co_jp_20190520()) {
			hasLicense = true;
		}
		if(OptOpt.option_aec_inc_jp_20231006()) {
			hasLicense = true;
		}
		
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
			return;
		}
		
		return;
	}

	@Override
	public boolean processDialog() {
		
		super.measureInitialize();
		
		processCheckLicense();
		// Without a license the user must confirm before going on, and declining ends the action.
		// The same flag later sets canSaveFreeware in process04.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(menuName,
					"ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}

		final String className = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once. Later calls just run initialize again
		// on the same instance.
		if (fgdDem2XyTin2Dialog == null) {
			fgdDem2XyTin2Dialog = new FGDDem2XyTin2Dialog(
					menuName, className, null, appMediator);
			fgdDem2XyTin2Dialog.initialize();
			fgdDem2XyTin2Dialog.pack();
			fgdDem2XyTin2Dialog.setLocationToCenter(landFrame);
		} else {
			fgdDem2XyTin2Dialog.initialize();
		}
		fgdDem2XyTin2Dialog.setVisible(true);
		// isOK is read as soon as setVisible returns. A false result means the settings were not
		// confirmed, so nothing is processed.
		if (fgdDem2XyTin2Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * Batch variant: it runs the same license check and dialog setup but never shows the dialog,
	 * asks for no license confirmation and does not call measureInitialize. The batch file reaches
	 * the dialog through either the constructor or updateIni.
	 */
	public void processDialogForBatch(
			final File batchFile,
			final Reportable reportable_arg) {
		
		processCheckLicense();
		final String className = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();

		if (fgdDem2XyTin2Dialog == null) {
			fgdDem2XyTin2Dialog = new FGDDem2XyTin2Dialog(
					menuName, className, batchFile, appMediator);
			fgdDem2XyTin2Dialog.initialize();
			fgdDem2XyTin2Dialog.pack();
			fgdDem2XyTin2Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog gets batchFile through updateIni before initialize; a new dialog
			// gets it through the constructor.
			fgdDem2XyTin2Dialog.updateIni(true, batchFile);
			fgdDem2XyTin2Dialog.initialize();
		}
	}	

	@Override
	public boolean process00(
			final CheckInfo checkInfo_arg,
			final CheckInfo confirmInfo_arg,
			final Rect3d rect3dWorld_arg) {
		// The result is always true. Outcomes go to landReport and checkInfo_arg, and
		// rect3dWorld_arg grows with the extent of each sheet whose tile was built.
		process01(checkInfo_arg, confirmInfo_arg, rect3dWorld_arg);
		return true;
	}	
	
	private void process01(
			final CheckInfo checkInfo_arg,
			final CheckInfo confirmInfo_arg,			
			final Rect3d rect3dWorld_arg) {
		// Both shared fields are reset before the run and again in the finally block. A run that
		// fails or is cancelled therefore leaves no stale polylines and does not suppress messages
		// in the next run.
		report_done_private = false;
	    try {
	    	process02(checkInfo_arg, confirmInfo_arg, rect3dWorld_arg);
		}finally {
			arrayListPolyline3d_private = null;
			report_done_private = false;
		}

	    return;
	}
	
	private void process02(
			final CheckInfo checkInfo_arg,
			final CheckInfo confirmInfo_arg,			
			final Rect3d rect3dWorld_arg) {

		//ダイアログからパラメータを抽出。
		final int mapLevel_arg = fgdDem2XyTin2Dialog.getMapLevel();
		landReport.report(3, "地図情報レベル = " + mapLevel_arg);

		//ダイアログからパラメータを抽出。
		final boolean isSheetClipTrue_arg = fgdDem2XyTin2Dialog.isSheetClipTrue();
		final boolean isSheetClipFalse_arg = fgdDem2XyTin2Dialog.isSheetClipFalse();
		landReport.report(3, "図郭線で三角形を分割する = " + isSheetClipTrue_arg);
		landReport.report(3, "三角形の重心で図郭を決める = " + isSheetClipFalse_arg);
		
		//ダイアログからパラメータを抽出。
		final boolean isEdgeLength0_arg = fgdDem2XyTin2Dialog.isEdgeLength0();
		final boolean isEdgeLength1_arg = fgdDem2XyTin2Dialog.isEdgeLength1();
		// The edge length read here is used only for the report. process05 reads the setting from
		// the dialog again on its own.
		double edgeLength_arg = 0.0;
		if(isEdgeLength1_arg) {
			edgeLength_arg = fgdDem2XyTin2Dialog.getEdgeLength();
		}
		landReport.report(3, "メッシュの対角線程度 = " + isEdgeLength0_arg);
		landReport.report(3, "最大辺長を指定(m) = " + isEdgeLength1_arg);
		if(isEdgeLength1_arg) {
			landReport.report(3, "最大辺長を指定(m) = " + edgeLength_arg);
		}
		
		//TINファイルを保存するフォルダ名を取得する。
		final String saveTin_arg = fgdDem2XyTin2Dialog.getSaveTin();
		final File saveTinFolder = new File(saveTin_arg);
		// A missing output folder ends the run before any mediator is created.
		if(saveTinFolder.exists() == false) {
			landReport.report(4, "TINファイル保存フォルダ" + saveTinFolder.getAbsolutePath() + "がありません");
			return;
		}

		//xmlファイルを取得する。
		final String openXml_arg = fgdDem2XyTin2Dialog.getOpenXml();
		final File xmlFile = new File(openXml_arg);

		// Both mediators are initialized from the same XML file and differ only in the boolean
		// flag: false for dem5Mediator and true for dem10Mediator. A mediator whose initialize
		// returns false is set to null, and every later step works with whichever mediators
		// remain.
		FGDDem2Mediator dem5Mediator = new FGDDem2Mediator(appMediator);
		FGDDem2Mediator dem10Mediator = new FGDDem2Mediator(appMediator);
		
		final boolean process_DEM05_arg = false;
		final boolean isTokyo97Base = fgdDem2XyTin2Dialog.isTransformToTokyo97();
		boolean is_dem05 = dem5Mediator.initialize(xmlFile,process_DEM05_arg,isTokyo97Base,saveTinFolder,menuName,false,monitorMulti);
		if(!is_dem05){
			dem5Mediator = null;
		}
		
		final boolean process_DEM10_arg = true;
		boolean is_dem10 = dem10Mediator.initialize(xmlFile,process_DEM10_arg,isTokyo97Base,saveTinFolder,menuName,false,monitorMulti);
		if(!is_dem10){
			dem10Mediator = null;
		}
		// Progress monitoring is switched to this action after both mediators have used
		// monitorMulti during initialization.
		monitorMulti.changeMeasureable(this);
		
		if( dem5Mediator == null && dem10Mediator == null) {
			landReport.report(4, "1mメッシュ(標高)・5mメッシュ(標高)・10mメッシュ(標高)がありませんでした");
			return;
		}

		try {
			//「基盤地図情報数値標高モデル」からTINファイルを作成して保存する。
			process03(saveTinFolder,dem5Mediator,dem10Mediator,checkInfo_arg,rect3dWorld_arg);
			if(measureCanceled) {
				return;
			}
			
		}finally {
			// The finally block tears down the remaining mediators even when process03 throws or
			// the run was cancelled.
			if(dem5Mediator != null) {
	        	dem5Mediator.tearDown();
	        	dem5Mediator = null;
	        }
	        if(dem10Mediator != null) {
	        	dem10Mediator.tearDown();
	        	dem10Mediator = null;
	        }			
		}

	    return;
	}
	
	private void process03(
			final File saveTinFolder_arg,
			final FGDDem2Mediator dem5Mediator_arg,
			final FGDDem2Mediator dem10Mediator_arg,
			final CheckInfo checkInfo_arg,
			final Rect3d rect3dWorld_arg) {

		//ダイアログからパラメータを抽出する。
		final int coordinateNumber_arg = fgdDem2XyTin2Dialog.getCoordNumber();
		
		final   Rect2d rect2dXY05;
		if(dem5Mediator_arg != null) {
			rect2dXY05 = dem5Mediator_arg.getRect2dXY(coordinateNumber_arg);
		}else {
			rect2dXY05 = null;
		}
		
		final  Rect2d rect2dXY10;
		if(dem10Mediator_arg != null) {
			rect2dXY10 = dem10Mediator_arg.getRect2dXY(coordinateNumber_arg);
		}else {
			rect2dXY10 = null;
		}
		
		// Each rectangle is null when its mediator is missing; with both null there is no area to
		// split into sheets.
		if(rect2dXY05 == null && rect2dXY10 == null) {
			return;
		}

		//この内外判断はXY平面で行う。
		Rect2d rect2dAll = new Rect2d();
		
		rect2dAll.expand( rect2dXY05);
		rect2dAll.expand(rect2dXY10);

		//チェックしているエンティティの情報を記録する。
		Polyline3d boundary05 = rect2dAll.createPolyline3d();
		Point3d labelPoint05 = rect2dAll.createPoint3d();
		consecutiveChecked ++;
		// consecutiveChecked is incremented before each entry, so every entry added to
		// checkInfo_arg gets a new number.
		checkInfo_arg.addInfo(consecutiveChecked, "基盤地図情報の数値標高モデルの範囲 ", boundary05, labelPoint05, boundary05);
		
		//オプションとして、SHPファイル全体の図郭を取得する。
		String openShp_arg = fgdDem2XyTin2Dialog.getOpenShp();
		// A shapefile extent widens rect2dAll, so sheets are also generated over shapefile areas
		// with no elevation data. For those sheets process05 returns null, and process04 then
		// returns 0 and leaves rect3dSheet invalid.
		if(openShp_arg != null && openShp_arg.length() > 0) {
			File fileShape = new File(openShp_arg);
			
			if(fileShape.exists()) {
				SHPData shpDataAll = SHPReadUtil.readShapeFile(
						fileShape,
						landReport,
						appMediator.getLandFrame());
				if(shpDataAll != null) {
					Rect2d rect2dShpFile = shpDataAll.getFileRect();
					rect2dAll.expand(rect2dShpFile);
										
					boundary05 = rect2dShpFile.createPolyline3d();
					labelPoint05 = rect2dShpFile.createPoint3d();
					consecutiveChecked ++;
					checkInfo_arg.addInfo(consecutiveChecked, "シェープファイル " + fileShape.getName() + "の範囲", boundary05, labelPoint05, boundary05);
					
					boundary05 = rect2dAll.createPolyline3d();
					labelPoint05 = rect2dAll.createPoint3d();
					consecutiveChecked ++;
					checkInfo_arg.addInfo(consecutiveChecked, "両方の範囲 ", boundary05, labelPoint05, boundary05);
				}
			}
		}	

		final int mapLevel_arg = fgdDem2XyTin2Dialog.getMapLevel();

		ArrayList sheetNameList = new ArrayList(1000);
		ArrayList arrayListRect2d = new ArrayList(1000);
		// calcSheetRect fills sheetNameList and arrayListRect2d in parallel and returns the number
		// of sheets. Index i in both lists describes the same sheet.
		final int numberOfinside = SheetUtil.calcSheetRect(
				coordinateNumber_arg,
				mapLevel_arg,
				false,
				false,
				rect2dAll.minX,
				rect2dAll.minY,
				rect2dAll.maxX,
				rect2dAll.maxY,
				sheetNameList,
				arrayListRect2d,
				landReport);

		// With no sheets, the method returns before any output file data is created.
		if(numberOfinside == 0) {
			Chk.wrt("FGDDem2XyTin2Action::process02 zero size");
			return;
		}
		
		//図郭枠等(extentsRectsShpData)を保存するSHPファイルを作成する。
		SHPData extentsRectsShpData = FGDDem2Util.createShpDataConfirm(saveTinFolder_arg);
		
		DXFData confirmRectDxf = null;
		String saveDxf_arg = fgdDem2XyTin2Dialog.getSaveDxf();
		if(saveDxf_arg != null && saveDxf_arg.length() > 0) {
			if(StringUtil.isSameExtension(saveDxf_arg, "dxf") == false) {
				saveDxf_arg += ".dxf";
			}
			File saveFileDxf = new File(saveDxf_arg);
			confirmRectDxf = FGDDem2Util.createDxfDataConfirmFile(saveFileDxf);
		}
		
		SHPData sectionShpData = null;
		if(fgdDem2XyTin2Dialog.isSection() == true) {
			sectionShpData = createShpDataSection(saveTinFolder_arg);
		}
		
		File kmlFile = null;
		Kml kmlSelect = null;
		Folder kmlFolder = null;
		String saveKml = fgdDem2XyTin2Dialog.getSaveKml();
		// A path that already ends in kml or kmz keeps its name; anything else gets ".kml" added,
		// so "area" becomes "area.kml".
		if(saveKml != null && saveKml.length() > 0) {
			if(StringUtil.isSameExtension(saveKml, "kml") == false &&
			   StringUtil.isSameExtension(saveKml, "kmz") == false) {
				
				saveKml += ".kml";
			}
			
			kmlFile = new File(saveKml);
			
			kmlSelect = new Kml();
			kmlFolder = kmlSelect.createAndSetFolder();
		}

		int numberOfPoint = 0;
		// Progress runs from sheet index 0 up to measureCountAll. The text shows a 1-based
		// position, for example "3/10" for index 2.
		measureCountAll = numberOfinside;
		//図郭ごとに処理する。
		for (int indexRect = 0; indexRect < numberOfinside; indexRect++) {
			final String sheetName = (String) sheetNameList.get(indexRect);
			final Rect2d rect2dSheet = (Rect2d) arrayListRect2d.get(indexRect);

			//TINを作成する。
			final Rect3d rect3dSheet = new Rect3d();
			measureString0 = "TINファイル作成 " + (indexRect + 1)+"/"+numberOfinside+" "+sheetName;
			measureCountCurrent = indexRect;
			// Despite its name, numberOfPoint adds up the triangle counts that process04 returns.
			// A sheet contributes 0 when no tile was built or the save failed.
			numberOfPoint += process04(sheetName,
									   rect2dSheet,
									   dem5Mediator_arg,
									   dem10Mediator_arg,
									   saveTinFolder_arg,
									   sectionShpData,
									   rect3dSheet);
			// rect3dSheet is filled only when process05 returned a tile. Sheets without triangles
			// therefore add no confirm entry and do not widen rect3dWorld_arg, but a sheet whose
			// file save failed still does both.
			if(rect3dSheet.isValid() == true) {
				//地図情報レベルの範囲を得る。
				rect3dWorld_arg.expand(rect3dSheet);
				//地図情報レベルで分割している図郭を保存する。
				FGDDem2Util.addConfirmToData(
						sheetName,
						rect2dSheet,
						rect3dSheet,
						extentsRectsShpData,
						confirmRectDxf,
						coordinateNumber_arg,
						kmlFolder,
						landReport);
			}
			
			// Cancellation is checked only after a sheet is finished. The confirm data, section
			// lines and KML for the sheets already done are still shown or written after the loop.
			if(measureCanceled) {
				break;
			}			
		}
		landReport.report(3, "保存した三角ポリゴンの総数=" + Fmt.insertComma(numberOfPoint));

		//図郭枠等を保存しているシェープファイルを表示させる。
		FGDDem2Util.showConfirm(extentsRectsShpData,confirmRectDxf,menuName,appMediator);
		if(sectionShpData != null) {
			// Section lines are displayed only when at least one sheet added a record;
			// addRecordSection adds none for sheets without polylines.
			if(sectionShpData.getRecordCountAlive() > 0) {
				final float pointSize = 0.0f;
				final java.awt.Color color = null;
				final boolean showBox = false;
				final CheckInfo checkInfo = null;
				final ixdefen.main.shp.SHPReadPanel shpReadPanel = null;
				final boolean isUpdate = false;
				SHPReadAction.process5(
						sectionShpData,
						SHPReadAction.TOOL_MODE_CREATED,
						sectionShpData.getFileName(),
						menuName,
						pointSize,
						color,
						showBox,	
						checkInfo,
						shpReadPanel,
						appMediator,
						isUpdate);
				
				//断面線のシェープファイルを表示させる。
				appMediator.updateShpFileTablePanel();
				appMediator.updateEditStatus();
			}
		}
		
		if(kmlSelect != null) {
			// The KML file is written once, after the loop, and holds every sheet that
			// addConfirmToData added to kmlFolder.
			try {
				
				kmlSelect.marshal(kmlFile);
				landReport.reportSave(kmlFile);
				
			} catch (Exception e) {
				// A KML write failure is reported, and the run still completes.
				e.printStackTrace();
				landReport.report(4, "KMLファイル" + kmlFile.getAbsolutePath() + "を保存できませんでした");
			}
		}
		

		return;		
	}
	
	private int process04(
			final String sheetName,
			final Rect2d rect2dSheet,
			final FGDDem2Mediator dem5Mediator,
			final FGDDem2Mediator dem10Mediator,
			final File saveTinFolder,
			final SHPData sectionShpData_arg,
			final Rect3d rect3dSheet_out) {

		//図郭の外側に広げて処理する。
		double expandSheet = EXPAND_SHEET;

		// This 50 m-wider rectangle is used here only to set the ends of the section lines, so
		// each line starts and ends beyond the tile.
		final Rect2d rect2dSheetEx = new Rect2d(
				rect2dSheet.minX - expandSheet,
				rect2dSheet.minY - expandSheet,
				rect2dSheet.maxX + expandSheet,
				rect2dSheet.maxY + expandSheet
				);

		final TriPointTile triPointTile2 = process05(
				sheetName,
				rect2dSheet,
				dem5Mediator,
				dem10Mediator);
		
		// A null tile means this sheet had too few points or no usable triangles. rect3dSheet_out
		// is then left unfilled and nothing is saved.
		if(triPointTile2 == null){
			return 0;
		}
		
		triPointTile2.getRect3d(rect3dSheet_out);
		
		int sizePoint;
		File saveFile;
		int fileType;
		boolean canSplit = false;
		boolean isCounter = true;
		boolean isRotateGravity = true;
		// The first format flag that is set decides the file. isCounter is taken from the dialog
		// only for TXT and isRotateGravity only for WRL; other formats keep their default of true.
		// canSplit is always false, so each sheet goes to a single file named after the sheet.
		if(fgdDem2XyTin2Dialog.isFormatTxt()){
			saveFile = new File(saveTinFolder,sheetName+".txt");
			fileType = TINWriteAction.TYPE_TXT;
			sizePoint = triPointTile2.size();
			isCounter = fgdDem2XyTin2Dialog.isTxtCounter();
			
		}else if(fgdDem2XyTin2Dialog.isFormatWrl()){
			saveFile = new File(saveTinFolder,sheetName+".wrl");
			fileType = TINWriteAction.TYPE_WRL;
			sizePoint = triPointTile2.size();
			isRotateGravity = fgdDem2XyTin2Dialog.isWrlRotate();
			
		}else if(fgdDem2XyTin2Dialog.isFormatDxf()){
			saveFile = new File(saveTinFolder,sheetName+".dxf");
			fileType = TINWriteAction.TYPE_DXF;
			sizePoint = triPointTile2.size();
			
		}else if(fgdDem2XyTin2Dialog.isFormatObj()){
			saveFile = new File(saveTinFolder,sheetName+".obj");
			fileType = TINWriteAction.TYPE_OBJ;
			sizePoint = triPointTile2.size();
			
		}else{
			ErrorLog.println("FGDDem2XyTin2Action::process04 unknown file type");
			return 0;
		}
		
		final DMData dmData = null;
		final String comment = null;
		final Reportable reportable = null;
		final Component component = null;
		// With no license, canSaveFreeware is true, which ties to the earlier warning that some
		// data will not be saved.
		final boolean canSaveFreeware = !hasLicense;
		final boolean saveOK = TINWriteAction.saveOneFile(
				fileType,
				triPointTile2,
				saveFile.getAbsolutePath(),
				isCounter,
				canSplit,
				isRotateGravity,
				dmData,
				comment,
				reportable,
				component,
				canSaveFreeware,
				appMediator);
		// sizePoint is the tile's triangle count. It is set to 0 when the save fails, so the
		// caller's total counts saved triangles only.
		if(saveOK){
			landReport.reportSave(saveFile,"三角ポリゴン数=" + Fmt.insertComma(sizePoint));
		}else{
			sizePoint = 0;
		}

		// target_arg lines are placed in each direction, spaced width / target_arg apart and
		// starting half a space in. For example, a sheet 1000 m wide with target 4 gives a 250 m
		// spacing and lines at minX+125, +375, +625 and +875. testX works out to about target_arg,
		// and the break guards against a line passing max.
		if(sectionShpData_arg != null) {
			final int target_arg = fgdDem2XyTin2Dialog.getSection();
			final double rectWidthX = rect2dSheet.maxX - rect2dSheet.minX;
			final double rectWidthY = rect2dSheet.maxY - rect2dSheet.minY;
			final double widthX1 = rectWidthX / target_arg;
			final double widthY1 = rectWidthY / target_arg;
			final double section2X = widthX1 / 2.0;
			final double section2Y = widthY1 / 2.0;
			final int testX = (int)((rect2dSheet.maxX - rect2dSheet.minX) / widthX1);
			final int testY = (int)((rect2dSheet.maxY - rect2dSheet.minY) / widthY1);

			// While the destination is this object, processTo3DMulti passes each cut polyline to
			// addPolyline. The destination is cleared after addRecordSection so that later tile
			// operations do not feed the list.
			arrayListPolyline3d_private = new ArrayList(10000);
			triPointTile2.set3DPolylineDestination(this);
			double x_array[] = new double[2];
			double y_array[] = new double[2];
			
			//横に断面線を引く。
			x_array[0] = rect2dSheetEx.minX - 1.0;
			x_array[1] = rect2dSheetEx.maxX + 1.0;
			for( int index = 0; index < testY; index++ )
			{
				final double yIndex = rect2dSheet.minY + section2Y + (widthY1 * index);
				if(yIndex > rect2dSheet.maxY)
				{
					break;
				}
				y_array[0] = yIndex;
				y_array[1] = yIndex;
		    	triPointTile2.processTo3DMulti(
		    			2,
		    			x_array,
		    			y_array,
		    			null
		    			);

			}

			//縦に断面線を引く。
			y_array[0] = rect2dSheetEx.minY - 1.0;
			y_array[1] = rect2dSheetEx.maxY + 1.0;
			for( int index = 0; index < testX; index++ )
			{
				final double xIndex = rect2dSheet.minX + section2X + (widthX1 * index);
				if(xIndex > rect2dSheet.maxX)
				{
					break;
				}
				x_array[0] = xIndex;
				x_array[1] = xIndex;
		    	triPointTile2.processTo3DMulti(
		    			2,
		    			x_array,
		    			y_array,
		    			null
		    			);

			}

			//SHPレコード内を作成し、SHPデータに格納します。
			addRecordSection(
					sheetName,
					sectionShpData_arg);
			triPointTile2.set3DPolylineDestination(null);
		}		

		appMediator.showReportLastRow();

		return sizePoint;		

	}

	private TriPointTile process05(
			final String sheetName,
			final Rect2d rect2dSheet,
			final FGDDem2Mediator dem5Mediator_arg,
			final FGDDem2Mediator dem10Mediator_arg			
			) {
		
		Chk.wrt("FGDDem2XyTin2Action::process05 start sheetName = " + sheetName);
		
		// Points are gathered from a rectangle 50 m wider than the sheet on every side, so the
		// triangles near the sheet border have neighbours beyond it. For example, a sheet from 0
		// to 1000 is read from -50 to 1050. The triangles are cut back to the sheet later, either
		// by clipping or by the centroid test.
		double expandSheet = EXPAND_SHEET;
		final Rect2d rect2dSheetEx = new Rect2d(
				rect2dSheet.minX - expandSheet,
				rect2dSheet.minY - expandSheet,
				rect2dSheet.maxX + expandSheet,
				rect2dSheet.maxY + expandSheet
				);
		
		final double elevationWater = fgdDem2XyTin2Dialog.getElevationWater();
		final int coordinateNumber_arg = fgdDem2XyTin2Dialog.getCoordNumber();
		//拡張した図郭全体の点群を得る。
		RectGridBL rectGridBLWater05 = null;
		RectGridBL rectGridBLWater10 = null;			
		if( dem5Mediator_arg != null )
		{
			rectGridBLWater05 = dem5Mediator_arg.getRectGridBLWater(coordinateNumber_arg,rect2dSheetEx,elevationWater);
		}
		if( dem10Mediator_arg != null )
		{
			rectGridBLWater10 = dem10Mediator_arg.getRectGridBLWater(coordinateNumber_arg,rect2dSheetEx,elevationWater);
		}
		
		// A grid is null when its mediator is missing; with both null this sheet has no data.
		if(rectGridBLWater05 == null && rectGridBLWater10 == null) {
			return null;
		}

		//この内外判断はXY平面で行う。
		Rect2d rect2dXY05 = null;
		if( rectGridBLWater05 != null )
		{
			rect2dXY05 = rectGridBLWater05.getRect2dXY(coordinateNumber_arg);
		}
		Rect2d rect2dXY10 = null;
		if( rectGridBLWater10 != null )
		{
			rect2dXY10 = rectGridBLWater10.getRect2dXY(coordinateNumber_arg);
		}
		
		if(rect2dXY05 ==null && rect2dXY10 == null) {
			Chk.wrt("FGDDem2XyTin2Action::process05 both rect2dXY05 rect2dXY10 is null");
			return null;
		}

		Point3s[] point3s05 = null;
		Point3s[] point3s10 = null;
		if( rectGridBLWater05 != null )
		{
			point3s05 = rectGridBLWater05.getPoint3sXY(
					coordinateNumber_arg,
					rect2dSheetEx,
					true,
					false);
		}

		if( rectGridBLWater10 != null )
		{
			
			point3s10 = rectGridBLWater10.getPoint3sXY(
					coordinateNumber_arg,
					rect2dSheetEx,
					true,
					false);
		}
		
		if(point3s05 ==null && point3s10 == null) {
			Chk.wrt("FGDDem2XyTin2Action::process05 both point3s05 point3s10 is null for "+sheetName);
			return null;
		}
		
		// diagonalLength05 is also the search radius in the overlap test below. When the dem10
		// grid is missing, the dem5 diagonal stands in, so diagonalLengthAll always comes from
		// whichever grid exists, preferring dem10.
		double diagonalLength05 = 0.0;
		if( rectGridBLWater05 != null ) diagonalLength05 = rectGridBLWater05.getDiagonalLength(coordinateNumber_arg);
		//10側がないときは05側の対角線を使う。
		double diagonalLength10 = diagonalLength05;
		if( rectGridBLWater10 != null ) diagonalLength10 = rectGridBLWater10.getDiagonalLength(coordinateNumber_arg);
		
		final double diagonalLengthAll = diagonalLength10;
		if(report_done_private == false) {
			landReport.report(3,
					sheetName+" メッシュの対角線の長さ=" + diagonalLengthAll + "m"
					);
		}
		
		//三角ポリゴンの最大辺長を決める。
		final double edgeLengthMax;
		// Default: mesh diagonal plus EXPAND_DIAGONAL, for example 14.14 becomes 15.14. A set
		// value is used only if it is longer than the diagonal: 20 gives 20, while 10 gives 15.14
		// and a level-4 warning.
		if(fgdDem2XyTin2Dialog.isEdgeLength0()) {
			
			//メッシュの対角線＋α までの三角形。
			edgeLengthMax = diagonalLengthAll + EXPAND_DIAGONAL;
			
		//ダイアログから指定する。
		}else {
			final double widthSetting = fgdDem2XyTin2Dialog.getEdgeLength();
			if(widthSetting > diagonalLengthAll) {
				
				//指定幅以内の三角ポリゴンを対象にする。
				edgeLengthMax = widthSetting;
				
			}else {
				//指定幅が対角線以下の場合は、メッシュの対角線+αとする。
				
				if(report_done_private == false) {
					landReport.report(4,
							sheetName+" 指定された最大辺長(=" + widthSetting + ")はメッシュの対角線(=" + diagonalLengthAll + ")より短いので、メッシュの対角線を使用します"
							);
				}
				
				//メッシュの対角線＋α までの三角形。
				edgeLengthMax = diagonalLengthAll + EXPAND_DIAGONAL;
			}			
		}
		if(report_done_private == false) {
			landReport.report(3,
					sheetName+" 保存する三角形の最大辺長=" + edgeLengthMax + "m"
					);
		}
		report_done_private = true;
		
        //不要になったので解放する。
		
		if(rectGridBLWater05 != null) {
	        // The grids are torn down once the point arrays and diagonals have been taken from
	        // them; the arrays stay in use.
	        rectGridBLWater05.tearDown();
	        rectGridBLWater05 = null;
		}
		rectGridBLWater05 = null;
		
		if(rectGridBLWater10 != null) {
	        rectGridBLWater10.tearDown();
	        rectGridBLWater10 = null;
		}
		rectGridBLWater10 = null;

		int countA = 0;
		if( point3s05 != null ) countA += point3s05.length;
		int countB = 0;
		if( point3s10 != null ) countB += point3s10.length;
		// The checker covers the expanded sheet and is sized for all candidate points from both
		// grids.
		final PointChecker pointChecker = new PointChecker(
				rect2dSheetEx,
				countA + countB,
				POINT_PER_TILE);
				
		// Every dem5 point is registered first. A dem10 point is then added only if fewer than 3
		// registered points lie within diagonalLength05 of it, counting dem10 points accepted
		// earlier. Inside dem5 coverage a dem10 point usually has 3 or more such neighbours and is
		// skipped; near the edge of that coverage it is kept. countAll tallies the skipped points.
		if( point3s05 != null )
		{
			// 点を２次元点属性集合に登録する。
			for( int index07 = 0; index07 < point3s05.length; index07++ )
			{
				pointChecker.addPoint(point3s05[index07], point3s05[index07]);
			}
		}
		
		//先に登録した点と被る部分を除外します。
		if( point3s10 != null )
		{	
			// 点を２次元点属性集合に登録する。
			ArrayList alreadyOneMeshArrayList = new ArrayList(100);
			int countAll = 0;
			for (int index08 = 0; index08 < point3s10.length; index08++) {
				
				//近くに３点以上あるときは追加しない。
				if( point3s05 != null ) 
				{
					if( pointChecker.listNearPoint2D(
							point3s10[index08].x,
							point3s10[index08].y,
							diagonalLength05,
							alreadyOneMeshArrayList) >= 3 )
					{
						countAll++;
					}else
					{
						// 保存対象なので、点属性集合に追加する。
						pointChecker.addPoint(point3s10[index08], point3s10[index08]);	
					}
				}else
				{
					pointChecker.addPoint(point3s10[index08], point3s10[index08]);
				}
			}
			if( countAll > 0 )
			{
				Chk.wrt("FGDDem2XyTin2Action::process02 countSame " + countAll);
			}
		}
			
        //不要になったので解放する。
        point3s05 = null;
        point3s10 = null;
        
		final ArrayList pointArrayListMem = new ArrayList(480000);

        // Fewer than 3 points cannot form a triangle, so the sheet yields no tile.
        int countTriPointPoint = pointChecker.listInRectangle(
        		rect2dSheetEx.minX,
        		rect2dSheetEx.minY,
        		rect2dSheetEx.maxX,
        		rect2dSheetEx.maxY,
        		pointArrayListMem);
        if(countTriPointPoint < 3) {
        	return null;
        }
        
        final Object[] temp;
        // toArray without an argument returns Object[], so the elements are copied into a
        // Point3s[] for the utility calls.
        temp = pointArrayListMem.toArray();
        final Point3s[] point3s0 = new Point3s[temp.length];
        System.arraycopy(temp,0,point3s0,0,temp.length);
        
		Chk.wrt("FGDDem2XyTin2Action::process05 " +
				"round xyz for " + sheetName + 
				" point3s0.length=" + Fmt.insertComma(point3s0.length) );
		// Coordinates are rounded to 0.001 and sorted from north to south before triangulation.
		// createPointTIN receives no second point set.
		Point3sUtil.roundXyz(point3s0,VALUE_OF_DECIMAL_PLACE);
		
		//配列を北から南への順番に並べ替える。
		final Point3s[] point3s1 = Point3sUtil.sortFromNorth(point3s0);
		final Point3s[] point3s2 = null;
		
		final TriPointTile triPointTile0 = TINUtil.createPointTIN(
				point3s1,
				point3s2);
        
		if(triPointTile0 == null) {
			Chk.wrt("FGDDem2XyTin2Action::process05 null triPointTile0 sheetName " + sheetName);
	    	
			return null;
			
		}
		
		final ArrayList triPointArrayList = triPointTile0.getTriPointList();
				
		if(triPointArrayList == null) {
			Chk.wrt("FGDDem2XyTin2Action::process05 null arrayListTri sheetName " + sheetName);
			return null;
		}
		if(triPointArrayList.isEmpty()) {
			Chk.wrt("FGDDem2XyTin2Action::process05 empty arrayListTri sheetName " + sheetName);
			return null;
		}
		// When clipping is off, each triangle is kept only if its centroid lies inside the sheet
		// or on its border. When clipping is on, all triangles that pass the edge test go to
		// TriPointClipRect.
		final boolean isClipRect = fgdDem2XyTin2Dialog.isSheetClipTrue();
		
		final Point3d gravityPoint3d = new Point3d();
		
		final Object[] triPointArray = triPointArrayList.toArray();
		
		final Rect3d rect3dTriPointTile0 = triPointTile0.getRect3d();
		final Rect2d rect2dtriPointTile0 = new Rect2d(
				rect3dTriPointTile0.minX,
				rect3dTriPointTile0.minY,
				rect3dTriPointTile0.maxX,
				rect3dTriPointTile0.maxY);
		// The filtered tile is bounded by the full triangulation's extent and sized for every
		// candidate triangle.
		final TriPointTile triPointTile1 = new TriPointTile(
				rect2dtriPointTile0,
				triPointArray.length,
				TRIANGLE_PER_TILE);

		for( int index = 0; index < triPointArray.length; index++ ) {
			
			final TriPoint triPoint = (TriPoint)triPointArray[index];
			
			//設定エッジ長より長い辺を持つ三角形は取り込まない。
			if(triPoint.getLengthMax2D() > edgeLengthMax) {
				continue;
			}
			
			if(isClipRect == false) {
				triPoint.getCenter(gravityPoint3d);
				
				if(rect2dSheet.isInsideOn(gravityPoint3d.x,gravityPoint3d.y) == false) {
					
					//重心が図郭外の三角形なので、保存対象にしない。
					continue;
				}
			}
			
			triPointTile1.addTriPoint(triPoint);
		}
		
		if(triPointTile1.size() == 0) {
			Chk.wrt("FGDDem2XyTin2Action::process05 triPointTile1 size is zero for sheetName " + sheetName);
			return null;
		}
		
		final TriPoint[] triPoint3;
		
		//図郭線で三角ポリゴンを「クリップ」する。
		if(isClipRect) {
			final TriPointClipRect clipRect = new TriPointClipRect(
					rect2dSheet.minX,
					rect2dSheet.minY,
					rect2dSheet.maxX,
					rect2dSheet.maxY,
					triPointTile1.size(),
					null);
			triPointTile1.sendTriPointToProcessable(clipRect);
			
			final TriPointTile triPointTile2 = clipRect.createTriPointTile();
			
			if(triPointTile2 == null) {
				Chk.wrt("FGDDem2XyTin2Action::process05 triPointTile1 size is zero for sheetName " + sheetName);
				return null;
			}
			
			triPoint3 = triPointTile2.getTriPointArray();
			
		}else {
			triPoint3 = triPointTile1.getTriPointArray();
		}
		
		//ポリゴンの座標を丸め直す。
		TriPointUtil.roundXyz(
				triPoint3,
				DECIMAL_PLACE_3);
		
		//面積が０以下のポリゴンを削除する。
		final TriPoint[] triPoint4 = TriPointUtil.removeZeroAndNegativeArea(triPoint3);
		
		if(triPoint4 == null) {
			Chk.wrt("FGDDem2XyTin2Action::process05 triPoint1 is null for sheetName " + sheetName);
			return null;
		}
		
		// The caller takes both the sheet extent and the triangle count from this final tile.
		final TriPointTile triPointTile3 = TriPointTileUtil.createTriPointTile(triPoint4);
		
		return triPointTile3;
	}


	/* (非 Javadoc)
	 * @see ixdefen.geometry.PolylineProcessable#addPolyline(ixdefen.geometry.Polyline3d, java.lang.Object)
	 */
	@Override
	public void addPolyline(final Polyline3d polyline3d_arg, final Object otherData_arg) {
		
		// Null polylines and polylines with fewer than 2 points are ignored. Only called while the
		// list exists.
		if(polyline3d_arg != null) {
			if(polyline3d_arg.size() >= 2) {
				arrayListPolyline3d_private.add(polyline3d_arg);
			}
		}
		
		return;
	}

	/**
	 * 断面線のSHPデータ(断面線.shp)を作成する。
	 * @param csvFile_arg SHPファイルを作成する親フォルダ。
	 * @return 断面線のSHPデータ。
	 */
	private SHPData createShpDataSection(final File csvFile_arg) {

		// Builds an empty shapefile dataset named 断面線.shp inside the given folder, which is the
		// TIN output folder. It has one 8-byte character field for the sheet name.
		final File shpFolder = csvFile_arg;
		final int fieldNumber = 1;
		final String[] fieldName = new String[fieldNumber];
		final char[] fieldType = new char[fieldNumber];
		final int[] fieldByte = new int[fieldNumber];
		final int[] numberStyle0 = new int[fieldNumber];
		final int[] numberStyle1 = new int[fieldNumber];
		final int[] numberStyle2 = new int[fieldNumber];

		int indexField = 0;
		fieldName[indexField] = "図郭";
		fieldType[indexField] = 'C';
		fieldByte[indexField] = 8;
		numberStyle0[indexField] = 0;

		final File fileShape = new File(shpFolder,"断面線.shp");

		final SHPData shpDataFo = new SHPData(
				13,
				fileShape.getName(),
				fileShape.getAbsolutePath(),
				fieldName,
				fieldType,
				fieldByte,
				numberStyle0,
				numberStyle1,
				numberStyle2,
				null);

		return shpDataFo;
	}	
	
	private void addRecordSection(
			final String polygonName_arg,
			final SHPData sectionShpData_arg) {
		
		// Returns without adding a record when there are no polylines, so a sheet with no section
		// lines leaves the dataset unchanged.
		if(sectionShpData_arg == null) {
			return;
		}
		if( arrayListPolyline3d_private != null &&
		    arrayListPolyline3d_private.isEmpty() == false )
		{
		}else
		{
			return;
		}
		//フィールドの設定
		int tableIndex;
		final Object[] polyline3d_obj_arr = arrayListPolyline3d_private.toArray();
		
		SHPRecord shpRecordFo = sectionShpData_arg.createNewRecord();

		boolean inside = true;
		boolean selected = false;
		
		//線の集合を追加。
		for(int indexPolyline = 0;
		    	indexPolyline < polyline3d_obj_arr.length;
		    	indexPolyline++){
			
			final Polyline3d polyline3d_foot = (Polyline3d)polyline3d_obj_arr[indexPolyline];
			
			shpRecordFo.addElement(
					new SHPPolyline(
							polyline3d_foot,
							inside,
							selected,
							shpRecordFo));
		}
		
		//図郭枠属性を追加する。
		tableIndex = 0;
		// Attribute index 0 is the single sheet-name field that createShpDataSection defines.
		shpRecordFo.setAttributeMisc(
				tableIndex,
				polygonName_arg,
				landReport);		
		sectionShpData_arg.addRecord(shpRecordFo);
	}
}
