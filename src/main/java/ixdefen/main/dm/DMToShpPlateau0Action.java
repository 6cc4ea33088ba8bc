/*
 * Converts a folder of DM drawing files into shapefiles of buildings. Each file's building
 * polylines of figure kind 0 or 31 are collected per class code 3001 to 3004. Open lines are then
 * closed by joining matching end points and by building polygons from a line network. The
 * resulting outer polygons, the lines that stay open, and those lines' end points go to three
 * shapefiles, each with a .prj file. A call to processDialog or processDialogForBatch sets up the
 * shared dialog and hasLicense. process00 then runs the chain process01 to process03, which calls
 * process04 and process05 once per code and finally the three save methods.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 DM形式の図面からシェープファイルを作成する(PLATEAU)
 */
public class DMToShpPlateau0Action extends WelraTroAction{

	private static final long serialVersionUID = 1L;
	/**
	 メニューの名前
	 */
	private static final String MENU_NAME = "DMからシェープファイルへ変換(PLATEAU)";
	
	/**
	 * Class codes that get their own collection lists and are processed in this ascending order,
	 * 3001 through 3004.
	 */
	private static final int CLASS_CODE_3001 = 3001;
	private static final int CLASS_CODE_3002 = 3002;
	private static final int CLASS_CODE_3003 = 3003;
	private static final int CLASS_CODE_3004 = 3004;

	/**
	 * Decimal places used for the area field's definition and for formatting its value.
	 */
	private static final int DECIMAL_PLACE_3 = 3;
	
	/**
	 ダイアログ
	 */
	private DMToShpPlateau0Dialog dmToShpPlateau0Dialog = null;
	
	
	/**
	 コンストラクタ<br>
	 @param debug デバッグ・モードのときtrue 
	 @param appMediator 全体を制御するオブジェクト
	 */
	public DMToShpPlateau0Action(boolean debug, AppMediator appMediator){
		super(MENU_NAME, debug, appMediator);
	}
	
	/**
	 ライセンスを確認する
	 */
	private void processCheckLicense() {
		// Either check can set hasLicense, and nothing here resets it to false, so once true it
		// stays true for this action object.
		if(OptOpt.option_wesco_co_jp_20230721())hasLicense = true;
		if(AppOpt.isLicenseOK())hasLicense = true;

	}
	/**
	 ダイアログを表示する
	 @return OKボタンを押すとtrue、キャンセルすればfalse
	 */
	@Override
	public boolean processDialog(){
		// The license must be checked before the confirmation, because a user with no license must
		// accept that some data will be altered or the action is cancelled.
		processCheckLicense();
		if(hasLicense == false){
			boolean isOK = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			if(isOK == false)return false;
		}
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built once and reused; later calls only re-initialize it, keeping its
		// earlier size and position.
		if(dmToShpPlateau0Dialog == null){
			dmToShpPlateau0Dialog = new DMToShpPlateau0Dialog(MENU_NAME, className, null, appMediator);
			dmToShpPlateau0Dialog.initialize();
			dmToShpPlateau0Dialog.pack();
			dmToShpPlateau0Dialog.setLocationToCenter(landFrame);
		}else{
			dmToShpPlateau0Dialog.initialize();
		}
		dmToShpPlateau0Dialog.setVisible(true);
		// Returning false here stops the action when the dialog is closed without OK.
		if(dmToShpPlateau0Dialog.isOK() == false)return false;
		
		return true;
	}
	
	/**
	 バッチ用に外部から呼ばれる
	 
	 上の processDialog() をほとんどコピーして、
	 一部を変更している
	 
	 @param iniFile 設定ファイル
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport){
		// The batch path neither shows the dialog nor asks for confirmation; it only loads
		// settings from iniFile so that process00 can run without user input.
		processCheckLicense();
	
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(dmToShpPlateau0Dialog == null){
			dmToShpPlateau0Dialog = new DMToShpPlateau0Dialog(MENU_NAME, className, iniFile, appMediator);
			dmToShpPlateau0Dialog.initialize();
			dmToShpPlateau0Dialog.pack();
			dmToShpPlateau0Dialog.setLocationToCenter(landFrame);
		}else{
			// On reuse, the new ini file must be loaded before initialize so that the dialog picks
			// up the batch settings.
			dmToShpPlateau0Dialog.updateIni(true, iniFile);
			dmToShpPlateau0Dialog.initialize();
		}
	}
	/**
	 機能を実行する<br>
	 @param checkInfoExternal 外部用インフォ<br>
	 @param checkInfoInternal 内部用インフォ<br>
	 @param rect3d 座標枠<br>
	 @return 常にtrue<br>
	 */
	@Override
	public boolean process00(CheckInfo checkInfoExternal, CheckInfo checkInfoInternal, Rect3d rect3d){
		// Returns true even when process03 stops early because the folder or files are missing;
		// those cases are only reported.
		process01(checkInfoExternal, checkInfoInternal, rect3d);
		return true;
	}
	/**
	 ライセンスの有無を報告して処理を続ける
	 @param checkInfoExternal 外部用インフォ
	 @param checkInfoInternal 内部用インフォ
	 @param rect3dCursor 座標枠
	 */
	private void process01(CheckInfo checkInfoExternal, CheckInfo checkInfoInternal, Rect3d rect3dCursor){
		// Relies on hasLicense having been set by processDialog or processDialogForBatch
		// beforehand.
		if(hasLicense == false){
			String message = menuName + " - ライセンスが設定されていません";
			landReport.report(Reportable.LEVEL_04, message);	
		}
		
	
		process02(checkInfoExternal, checkInfoInternal, rect3dCursor);
	}
	
	/**
	 設定内容を報告して処理を続ける
	 @param checkInfoExternal 外部用インフォ
	 @param checkInfoInternal 内部用インフォ
	 @param rect3dCursor 座標枠
	 */
	private void process02(CheckInfo checkInfoExternal, CheckInfo checkInfoInternal, Rect3d rect3dCursor){
		// Each optional field name is reported only when its field is enabled, at report level 3.
		if(dmToShpPlateau0Dialog.isFieldNameID()){
			String idName = dmToShpPlateau0Dialog.getFieldNameID();
			String message = "フィールド名 = " + idName;
			landReport.report(Reportable.LEVEL_03, message);
		}
		if(dmToShpPlateau0Dialog.isFieldNameClassCode()){
			String codeName = dmToShpPlateau0Dialog.getFieldNameClassCode();
			String message = "フィールド名 = " + codeName;
			landReport.report(Reportable.LEVEL_03, message);
		}
		if(dmToShpPlateau0Dialog.isFieldNameArea()){
			String areaName = dmToShpPlateau0Dialog.getFieldNameArea();
			String message = "フィールド名 = " + areaName;
			landReport.report(Reportable.LEVEL_03, message);
		}
	
		// This coordinate system number is later written into every .prj file.
		int coordSystemNumber = dmToShpPlateau0Dialog.getCoordSystemNumber();
		String message = "平面直角座標系番号 = " + coordSystemNumber;
		landReport.report(Reportable.LEVEL_03, message);

		process03(checkInfoExternal, checkInfoInternal);
		
	}
	/**
	 DMファイルを読み込み、建物を分類コードごとに集めてシェープファイルに保存する
	 @param checkInfoExternal 外部用インフォ
	 @param checkInfoInternal 内部用インフォ
	 */
	private void process03(CheckInfo checkInfoExternal, CheckInfo checkInfoInternal){
		// The dialog's DM path is treated as a folder; if it is missing, the action ends after a
		// level 4 report and writes no output.
		File openFolder = new File(dmToShpPlateau0Dialog.getOpenDm());
		if(openFolder.exists() == false){
			String message = "DMフォルダ" + openFolder.getAbsolutePath() + "がありません";
			landReport.report(Reportable.LEVEL_04, message);
			return;
		}
		
		File[] files = DMFileUtil.listupDmFiles(openFolder, landReport);
		if(files == null)return;
		
		// Both arrays are indexed directly by class code, so a code of 3002 uses slot 3002. Only
		// the four slots 3001 to 3004 hold lists.
		ArrayList[] arrayListClosedArray = new ArrayList[10000];
		ArrayList[] arrayListOpenArray = new ArrayList[10000];
		arrayListClosedArray[CLASS_CODE_3001] = new ArrayList(1000000);
		arrayListClosedArray[CLASS_CODE_3002] = new ArrayList(1000000);
		arrayListClosedArray[CLASS_CODE_3003] = new ArrayList(1000000);
		arrayListClosedArray[CLASS_CODE_3004] = new ArrayList(1000000);
		arrayListOpenArray[CLASS_CODE_3001] = new ArrayList(1000000);
		arrayListOpenArray[CLASS_CODE_3002] = new ArrayList(1000000);
		arrayListOpenArray[CLASS_CODE_3003] = new ArrayList(1000000);
		arrayListOpenArray[CLASS_CODE_3004] = new ArrayList(1000000);
		
		// Tallies for the report, indexed by class code and by figure kind, so both values must
		// stay below the array sizes of 10000 and 100.
		int[] elementCountByCode = new int[10000];
		int[] elementCountByFigureKind = new int[100];
		
		// Progress fields for the running action: measureCountCurrent is zero-based, while the
		// shown text counts from 1.
		this.measureCountAll = files.length;
		for(int k = 0; k < files.length; k++){
			this.measureCountCurrent = k;
			this.measureString0 = "リード " + (k + 1) + " / " + files.length + " " + files[k].getName();
			
			// A file that cannot be read is skipped, and the rest are still processed.
			DMData dmData = DMReadAction.createDmData(files[k], appMediator);
			if(dmData == null)continue;
			
			Rect2d rect2d = dmData.getSheetRect();
			Polyline3d polyline3dForSelector = rect2d.createPolyline3d();
			Point3d point3d = rect2d.createPoint3d();
			// Registers each sheet's outline under a 1-based file number, so the sheets can be
			// selected in the check list.
			checkInfoExternal.addInfo(k + 1, dmData.getFileName(), polyline3dForSelector, point3d, polyline3dForSelector);

			
			DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray();
			if(dmPolylineArray == null)continue;
			
			int polygonCount = 0;
			for(int kk = 0; kk < dmPolylineArray.length; kk++){
				int code = dmPolylineArray[kk].getClassCode();
				// Only elements whose class code DMInfo.isBuilding accepts are kept; everything
				// else is ignored.
				if(DMInfo.isBuilding(code) == false)continue;
				
				Polyline3d polyline3d = dmPolylineArray[kk].createPolyline3d();
				// A polyline needs at least two points to form a segment, so null or single-point
				// results are dropped before counting.
				if(polyline3d == null || polyline3d.size() < 2)continue;
				
				// Counted before the figure-kind filter, so these tallies include elements that
				// the switch below does not collect.
				elementCountByCode[code] ++;
				
				int figureKind = dmPolylineArray[kk].getFigureKind();
				elementCountByFigureKind[figureKind] ++;
				
				// Only figure kinds 0 and 31 are collected; other kinds are counted but left out
				// of every output.
				switch(figureKind){
				case 0:
				case 31:
					// Lines already closed go straight to the polygon stage; open ones must first
					// be joined in process04.
					if(polyline3d.isClosed()){
						arrayListClosedArray[code].add(polyline3d);
					}else{
						arrayListOpenArray[code].add(polyline3d);
					}
					polygonCount++;
				default:
					break;
				}
			}
			
			// The per-file count includes only the collected kinds 0 and 31.
			String messageOpen = "建物の数=" + Fmt.insertComma(polygonCount);
			landReport.reportOpen(files[k], messageOpen);
		}
		
		for(int k = 0; k < elementCountByCode.length; k++){
			if(elementCountByCode[k] > 0){
				String messageCode = "分類コード = " + k + " 要素数 = " + Fmt.insertComma(elementCountByCode[k]); 
				landReport.report(Reportable.LEVEL_03, messageCode);
			}
		}
		for(int k = 0; k < elementCountByFigureKind.length; k++){
			if(elementCountByFigureKind[k] > 0){
				String messageFigure = "図形区分 = " + k + " 要素数 = " + Fmt.insertComma(elementCountByFigureKind[k]); 
				landReport.report(Reportable.LEVEL_03, messageFigure);
			}
		}
		
		// Scrolls the report to its newest row so the tallies are visible during the long geometry
		// steps that follow.
		appMediator.showReportLastRow();
		
		// These two lists are shared by all four class codes, so each output file mixes every
		// code, told apart by the class-code field.
		ArrayList<PolygonOutside> arrayListPolygonOutside = new ArrayList<PolygonOutside>(100000);
		ArrayList<Polyline3s> arrayListPolyline3s = new ArrayList<Polyline3s>(100000);
		
		for(int code = CLASS_CODE_3001; code <= CLASS_CODE_3004; code++){
			// A code with neither closed nor open lines gets a level 4 report and is skipped.
			if(arrayListClosedArray[code].isEmpty() && arrayListOpenArray[code].isEmpty()){
				String messageNonSample = "DMの中に建物がありません 分類コード= " + code;
				landReport.report(Reportable.LEVEL_04, messageNonSample);
				continue;
			}
			
			// Either array may be null, which is guarded below and in process04.
			Polyline3d[] polyline3dClosed = Polyline3dUtil.systemArraycopy(arrayListClosedArray[code]);
			Polyline3d[] polyline3dOpen = Polyline3dUtil.systemArraycopy(arrayListOpenArray[code]);
			
			int total = 0;
			if(polyline3dClosed != null)total += polyline3dClosed.length;
			if(polyline3dOpen != null)total += polyline3dOpen.length;
			
			String messageCount = "分類コード = " + code + " 建物の総数数=" + Fmt.insertComma(total);
			landReport.report(Reportable.LEVEL_03, messageCount);
			
			appMediator.showReportLastRow();
		
			// Appends this code's polygons and leftover open lines to the shared lists.
			process04(code, polyline3dClosed, polyline3dOpen, arrayListPolygonOutside, arrayListPolyline3s, checkInfoExternal, checkInfoInternal);
			
		}

		if(arrayListPolygonOutside.isEmpty() == false){
			PolygonOutside[] polygonSample = PolygonOutsideUtil.systemArraycopy(arrayListPolygonOutside);
			// Sorted with sortFromLargestArea before saving, so the FID numbers follow that order
			// rather than class-code order.
			PolygonOutsideUtil.sortFromLargestArea(polygonSample);
			// The FID values follow the sorted order, counting from 1.
			this.processSaveShpPolygon(polygonSample);
		}
		
		// Lines and points are written from the same array, so record k in both files describes
		// the same open line.
		if(arrayListPolyline3s != null){
			Polyline3s[] polyline3sArray = Polyline3sUtil.systemArraycopy(arrayListPolyline3s);
			this.processSaveShpPolyline(polyline3sArray);
			this.processSaveShpPoint(polyline3sArray);
		
		}
		
	}
	
	/*
	 面線分離
	 @param code
	 @param polyline3dClosed
	 @param polyline3dOpen
	 @param arrayListPolygonOutside
	 @param arrayListPolyline3s
	 @param checkInfoExternal
	 @param checkInfoInternal
	 */
	private void process04(int code,
			Polyline3d[] polyline3dClosed, Polyline3d[] polyline3dOpen,
			ArrayList arrayListPolygonOutside,
			ArrayList arrayListPolyline3s,
			CheckInfo checkInfoExternal, CheckInfo checkInfoInternal){
		
		//開いた線がなければそのまま次の処理へ
		if(polyline3dOpen == null){
			// With no open lines, the closed lines go on unchanged and process05 skips its network
			// step because polyline3dOpen is null.
			process05(code, polyline3dClosed, polyline3dOpen, 
				arrayListPolygonOutside, 
				arrayListPolyline3s,
				checkInfoExternal, checkInfoInternal);			
			return;
		}
		
		//始終点一致
		Polyline3d[] polyline3d0 = Polyline3dUtil.closePolylineAtBothSameTerminal(polyline3dOpen);
		
		// Original closed lines and lines closed by matching end points are pooled, while lines
		// that are still open are kept apart for the network step.
		ArrayList arrayListClosed0 = new ArrayList(1000000);
		ArrayList arrayListOpen0 = new ArrayList(1000000);
		if(polyline3dClosed != null){
			for(int k = 0; k < polyline3dClosed.length; k++){
				arrayListClosed0.add(polyline3dClosed[k]);
			}
		}
		if(polyline3d0 != null){
			for(int k = 0; k < polyline3d0.length; k++){
				if(polyline3d0[k].isClosed()){
					arrayListClosed0.add(polyline3d0[k]);
				}else{
					arrayListOpen0.add(polyline3d0[k]);
				}
			}
		}
		
		// Either result may be null when its list is empty, and process05 handles both cases.
		Polyline3d[] polyline3dClosed1 = Polyline3dUtil.systemArraycopy(arrayListClosed0);
		Polyline3d[] polyline3dOpen1 = Polyline3dUtil.systemArraycopy(arrayListOpen0);
		
		// Debug traces compare counts before and after end-point closing.
		if(polyline3dClosed != null)Chk.wrt("DMToShpPlateau0Action::process04 polyline3dClosed0.length = " + Fmt.insertComma(polyline3dClosed.length));
		if(polyline3dClosed1 != null)Chk.wrt("DMToShpPlateau0Action::process04 polyline3dClosed1.length = " + Fmt.insertComma(polyline3dClosed1.length));
		if(polyline3dOpen != null)Chk.wrt("DMToShpPlateau0Action::process04 polyline3dOpen0.length = " + Fmt.insertComma(polyline3dOpen.length));
		if(polyline3dOpen1 != null)Chk.wrt("DMToShpPlateau0Action::process04 polyline3dOpen1.length = " + Fmt.insertComma(polyline3dOpen1.length));
		
		// Passes the updated split rather than the original arrays.
		process05(code, polyline3dClosed1, polyline3dOpen1, 
				arrayListPolygonOutside, 
				arrayListPolyline3s,
				checkInfoExternal, checkInfoInternal);

		
	}
	/*
	 開線→閉線化
	 @param code
	 @param arrayListPolygonOutside
	 @param checkInfoExternal
	 @param checkInfoInternal
	 */
	private void process05(int code,
			Polyline3d[] polyline3dClosed, Polyline3d[] polyline3dOpen, 
			ArrayList arrayListPolygonOutside, 
			ArrayList arrayListPolyline3s,
			CheckInfo checkInfoExternal, CheckInfo checkInfoInternal){
		
		// These stay null when there are no open lines, and mergePolyline3d below then receives
		// null for the second argument.
		Polyline3d[] polyline3dOk = null;
		Polyline3d[] polyline3dNg = null;
		
		// The boxed class code is stored on each output object and cast back to Integer in the
		// save methods, so it must stay an Integer.
		Integer source = new Integer(code);
		
		if(polyline3dOpen != null ){
			Chk.wrt("DMToShpPlateau0Action::process05 polyline3dOpen.length = " + Fmt.insertComma(polyline3dOpen.length));
			
			// Builds a network from the open lines, and createPolygon finds the faces they
			// enclose.
			NetWork netWork = Polyline3dUtil.createNetWork(polyline3dOpen);
			netWork.createPolygon(false, null, "");
			
			NetPolygon[] netPolygon = netWork.getNetPolygon();
			CheckSegmentTile checkSegmentTile = null;
			// The polygon outlines are indexed by segment for fast point-on-edge lookups; with no
			// polygons the index stays null and the midpoint test below is skipped.
			if(netPolygon != null){
				Polyline3d[] polyline3dInside = new Polyline3d[netPolygon.length];
				for(int k = 0; k < netPolygon.length; k++){
					polyline3dInside[k] = netPolygon[k].createPolyline3d();
				}
				checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(polyline3dInside);
			}
			
			// Paths are the network's edge chains; those not lying along a found polygon's edge
			// are kept as separate results.
			NetPath[] netPath = netWork.getNetPath();
			Chk.wrt("DMToShpPlateau0Action::process05 netPath.length = " + Fmt.insertComma(netPath.length));
			
			ArrayList arrayListClosed = new ArrayList(netPath.length);
			ArrayList arrayListOpen = new ArrayList(netPath.length);

			// Faces found by the network count as closed buildings.
			if(netPolygon != null){
				for(int k = 0; k < netPolygon.length; k++){
					arrayListClosed.add(netPolygon[k].createPolyline3d());
				}
			}
			for(int k = 0; k < netPath.length; k++){
				Polyline3d polyline3d = netPath[k].createPolyline3d();

				//線分の中点がポリゴンの辺上にあるパスは除く
				boolean insideIt = false;
				if(checkSegmentTile != null){
					int size = polyline3d.size();
					double[] x = polyline3d.getX();
					double[] y = polyline3d.getY();
					// m trails mm by one, so each step covers one segment. For vertices (0,0),
					// (2,0) and (2,2), the midpoints tested are (1,0) and (2,1).
					int m = 0;
					for(int mm = 1; mm < size; mm++){
						double xm = (x[m] + x[mm]) / 2.0;
						double ym = (y[m] + y[mm]) / 2.0;
						if(checkSegmentTile.isOnSegment(xm, ym)){
							insideIt = true;
							break;
						}
						m = mm;
					}
				}

				// A path with any segment midpoint on a polygon edge is taken as already part of
				// that polygon and is dropped, so it is not output twice.
				if(insideIt)continue;

				// Closure is tested in 2D here, unlike the isClosed test used when collecting.
				if(polyline3d.isClosed2D()){
					arrayListClosed.add(polyline3d);
				}else{
					arrayListOpen.add(polyline3d);
				}
			}
			
			polyline3dOk = Polyline3dUtil.systemArraycopy(arrayListClosed);
			polyline3dNg = Polyline3dUtil.systemArraycopy(arrayListOpen);

			if(polyline3dOk != null)Chk.wrt("DMToShpPlateau0Action::process05 polyline3dOk.length = " + Fmt.insertComma(polyline3dOk.length));
			if(polyline3dNg != null){
				Chk.wrt("DMToShpPlateau0Action::process05 polyline3dNg.length = " + Fmt.insertComma(polyline3dNg.length));
				for(int k = 0; k < polyline3dNg.length; k++){
					// Paths that stay open go into the shared line list, tagged with their class
					// code; they never become polygons.
					arrayListPolyline3s.add(new Polyline3s(polyline3dNg[k], source));
				}
				
			}
		}

		// Combines the lines that arrived closed with those closed by the network, and either
		// input may be null.
		Polyline3d[] polyline3dTmp = Polyline3dUtil.mergePolyline3d(polyline3dClosed, polyline3dOk);
		if(polyline3dTmp != null){
			// Outer polygons are derived from the combined lines; each is tagged with the class
			// code and appended to the shared polygon list.
			PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolygonOutside(polyline3dTmp);
			if(polygonOutside != null){
				Chk.wrt("DMToShpPlateau0Action::process05 polyline3dTmp.length = " + Fmt.insertComma(polyline3dTmp.length));
				Chk.wrt("DMToShpPlateau0Action::process05 polygonOutside.length = " + Fmt.insertComma(polygonOutside.length));
				for(int k = 0; k < polygonOutside.length; k++){
					polygonOutside[k].setTemporary(source);
					arrayListPolygonOutside.add(polygonOutside[k]);
				}
			
			}
		}
		
	}
	/**
	 面図形をシェープファイルに保存
	 @param polygonSample
	 */
	private void processSaveShpPolygon(PolygonOutside[] polygonSample){
		if(polygonSample == null && polygonSample == null)return;
		
		// An empty or missing output path turns off polygon output without any report.
		String saveShp = dmToShpPlateau0Dialog.getSaveShpPolygon();
		if(saveShp == null || saveShp.length() == 0)return;
		
		// Adds the extension when it is missing, so "bldg" becomes "bldg.shp".
		if(StringUtil.isSameExtension(saveShp, "shp") == false)saveShp += ".shp";
		
		dmToShpPlateau0Dialog.isFieldNameID();
		String fieldNameID = dmToShpPlateau0Dialog.getFieldNameID();
		
		boolean isFieldNameClassCode = dmToShpPlateau0Dialog.isFieldNameClassCode();
		String fieldNameClassCode = dmToShpPlateau0Dialog.getFieldNameClassCode();
		
		boolean isFieldNameArea = dmToShpPlateau0Dialog.isFieldNameArea();
		String fieldNameArea = dmToShpPlateau0Dialog.getFieldNameArea();
		
		// The ID field is always present, and each enabled option adds one field. With both
		// options on there are three fields: ID as N9, class code as N4 and area as N13 with 3
		// decimals.
		int fieldCount = 1;
		if(isFieldNameClassCode)fieldCount++;
		if(isFieldNameArea)fieldCount++;
		
		String[] names = new String[fieldCount];
		char[] type = new char[fieldCount];
		int[] length = new int[fieldCount];
		int[] decimal = new int[fieldCount];
		// start and previousStart are passed to SHPData zero-filled, as allocated.
		int[] start = new int[fieldCount];
		int[] previousStart = new int[fieldCount];
		
		int fieldIndex = 0;
		names[fieldIndex] = fieldNameID;
		type[fieldIndex] = SHPData.SHORTEN_TYPE_N;
		length[fieldIndex] = SHPData.SHORTEN_LENGTH_9;
		fieldIndex++;
		if(isFieldNameClassCode){
			names[fieldIndex] = fieldNameClassCode;
			type[fieldIndex] = SHPData.SHORTEN_TYPE_N;
			length[fieldIndex] = SHPData.SHORTEN_LENGTH_4;
			decimal[fieldIndex] = 0;
			fieldIndex++;
		}
		if(isFieldNameArea){
			names[fieldIndex] = fieldNameArea;
			type[fieldIndex] = SHPData.SHORTEN_TYPE_N;
			length[fieldIndex] = SHPData.SHORTEN_LENGTH_13;
			decimal[fieldIndex] = DECIMAL_PLACE_3;
			fieldIndex++;
		}
		// The name and absolute path of the .shp file are both given to SHPData, and the write
		// below uses the full name.
		File file = new File(saveShp);
		SHPData shpData = new SHPData(SHPData.SHAPE_TYPE_5_POLYGON, 
				file.getName(), file.getAbsolutePath(), 
				names, type, length, decimal, start, previousStart, 
				landReport);
				
		//面図形
		
		int fid = 1;
		// FIDs run 1, 2, 3 and so on in array order, restarting at 1 in each output file.
		if(polygonSample != null){
			for(int k = 0; k < polygonSample.length; k++){
				SHPRecord shpRecord = shpData.createNewRecord();
				
				shpRecord.setAttributeInt(fieldNameID, fid);
				fid++;
	
				if(isFieldNameClassCode){
					// Reads back the Integer that process05 stored with setTemporary.
					int classCode = ((Integer)(polygonSample[k].getTemporary())).intValue();
					shpRecord.setAttributeInt(fieldNameClassCode, classCode);
				}
				
				if(isFieldNameArea){
					double area = polygonSample[k].getArea2D();
					// The area is the polygon's plan area, stored as text formatted to three
					// decimal places.
					String areaString = Fmt.fmt(area, DECIMAL_PLACE_3);
					shpRecord.setAttributeString(fieldNameArea, areaString);
				}
			
				// Copies the polygon's geometry into the record before the record is added.
				SHPRecordUtil.addPolygonOutside(shpRecord, polygonSample[k]);
				
				shpData.addRecord(shpRecord);
			}
		}
		
		//ライセンスがないときの処理
		boolean isShapeNull = !hasLicense;
		
		// Nothing is written when the data has no live shapes. Without a license, isShapeNull is
		// passed to the writer, which is where data is altered as the dialog warned.
		if(shpData.hasAliveShape()){
			int count = shpData.getRecordCountAlive();
			boolean isOK = SHPWriteUtil.writeShpFile(shpData, new File(shpData.getFullName()), landReport, 
					"レコード数=" + Fmt.insertComma(count),
					isShapeNull);
			// The .prj file is written only after the .shp write succeeds, using the dialog's
			// plane rectangular coordinate system number.
			if(isOK){
				int coordSystemNumber = dmToShpPlateau0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
			}
		}
		
	}
	/**
	 線図形をシェープファイルに保存
	 @param polyline3sArray
	 */
	private void processSaveShpPolyline(Polyline3s[] polyline3sArray){
		
		// Skips line output when there are no open lines; an empty output path also skips it.
		if(polyline3sArray == null)return;
		
		String saveShp = dmToShpPlateau0Dialog.getSaveShpPolyline();
		if(saveShp == null || saveShp.length() == 0)return;
		
		if(StringUtil.isSameExtension(saveShp, "shp") == false)saveShp += ".shp";
		
		dmToShpPlateau0Dialog.isFieldNameID();
		String fieldNameID = dmToShpPlateau0Dialog.getFieldNameID();
		
		boolean isFieldNameClassCode = dmToShpPlateau0Dialog.isFieldNameClassCode();
		String fieldNameClassCode = dmToShpPlateau0Dialog.getFieldNameClassCode();
		
		// Line and point files have no area field, so they hold one or two fields.
		int fieldCount = 1;
		if(isFieldNameClassCode)fieldCount++;
		
		String[] names = new String[fieldCount];
		char[] type = new char[fieldCount];
		int[] length = new int[fieldCount];
		int[] decimal = new int[fieldCount];
		int[] start = new int[fieldCount];
		int[] previousStart = new int[fieldCount];
		
		int fieldIndex = 0;
		names[fieldIndex] = fieldNameID;
		type[fieldIndex] = SHPData.SHORTEN_TYPE_N;
		length[fieldIndex] = SHPData.SHORTEN_LENGTH_9;
		fieldIndex++;
		
		if(isFieldNameClassCode){
			names[fieldIndex] = fieldNameClassCode;
			type[fieldIndex] = SHPData.SHORTEN_TYPE_N;
			length[fieldIndex] = SHPData.SHORTEN_LENGTH_4;
			decimal[fieldIndex] = 0;
			fieldIndex++;
		}
		
		File file = new File(saveShp);
		
		// Polyline shape type, with the same ID and class-code field layout as the polygon file.
		SHPData shpData = new SHPData(SHPData.SHAPE_TYPE_3_POLYLINE, 
			file.getName(), file.getAbsolutePath(), 
			names, type, length, decimal, start, previousStart, 
			landReport);
		
		//線図形
		
		int fid = 1;
		for(int k = 0; k < polyline3sArray.length; k++){
			SHPRecord shpRecord = shpData.createNewRecord();
			
			shpRecord.setAttributeInt(fieldNameID, fid);
			fid++;

			if(isFieldNameClassCode){
				// The source is the Integer set in process05 when each Polyline3s was made.
				Integer classCodeInteger = (Integer)(polyline3sArray[k].getSource());
				int classCode = classCodeInteger.intValue();
				shpRecord.setAttributeInt(fieldNameClassCode, classCode);
			}
			
			// A clone of the element, cast to Polyline3d, is added to the record.
			SHPRecordUtil.addPolyline3d(shpRecord, (Polyline3d)(polyline3sArray[k].clone()));
			
			shpData.addRecord(shpRecord);
		}
		

		//ライセンスがないときの処理
		boolean isShapeNull = !hasLicense;
		
		// Same write rule as for polygons: write only when live shapes exist, pass the no-license
		// flag, and add a .prj file only after a successful write.
		if(shpData.hasAliveShape()){
			int count = shpData.getRecordCountAlive();
			boolean isOK = SHPWriteUtil.writeShpFile(shpData, new File(shpData.getFullName()), landReport, 
					"レコード数=" + Fmt.insertComma(count),
					isShapeNull);
			if(isOK){
				int coordSystemNumber = dmToShpPlateau0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
			}
		}

		
	}

	/**
	 線図形の始点と終点をマルチポイントのシェープファイルに保存
	 @param polyline3sArray
	 */
	private void processSaveShpPoint(Polyline3s[] polyline3sArray){
		
		// Uses the same input array as the line file, so point record k matches line record k.
		if(polyline3sArray == null)return;
		
		String saveShp = dmToShpPlateau0Dialog.getSaveShpPoint();
		if(saveShp == null || saveShp.length() == 0)return;
		
		if(StringUtil.isSameExtension(saveShp, "shp") == false)saveShp += ".shp";
		
		dmToShpPlateau0Dialog.isFieldNameID();
		String fieldNameID = dmToShpPlateau0Dialog.getFieldNameID();
		
		boolean isFieldNameClassCode = dmToShpPlateau0Dialog.isFieldNameClassCode();
		String fieldNameClassCode = dmToShpPlateau0Dialog.getFieldNameClassCode();
		
		int fieldCount = 1;
		if(isFieldNameClassCode)fieldCount++;
		
		String[] names = new String[fieldCount];
		char[] type = new char[fieldCount];
		int[] length = new int[fieldCount];
		int[] decimal = new int[fieldCount];
		int[] start = new int[fieldCount];
		int[] previousStart = new int[fieldCount];
		
		int fieldIndex = 0;
		names[fieldIndex] = fieldNameID;
		type[fieldIndex] = SHPData.SHORTEN_TYPE_N;
		length[fieldIndex] = SHPData.SHORTEN_LENGTH_9;
		fieldIndex++;
		
		if(isFieldNameClassCode){
			names[fieldIndex] = fieldNameClassCode;
			type[fieldIndex] = SHPData.SHORTEN_TYPE_N;
			length[fieldIndex] = SHPData.SHORTEN_LENGTH_4;
			decimal[fieldIndex] = 0;
			fieldIndex++;
		}
		
		File file = new File(saveShp);
		
		// Multipoint shape type: each record holds the two end points of one open line.
		SHPData shpData = new SHPData(SHPData.SHAPE_TYPE_8_MULTIPOINT, 
			file.getName(), file.getAbsolutePath(), 
			names, type, length, decimal, start, previousStart, 
			landReport);
		
		//点図形
		
		int fid = 1;
		for(int k = 0; k < polyline3sArray.length; k++){
			SHPRecord shpRecord = shpData.createNewRecord();
			
			shpRecord.setAttributeInt(fieldNameID, fid);
			fid++;

			if(isFieldNameClassCode){
				Integer classCodeInteger = (Integer)(polyline3sArray[k].getSource());
				int classCode = classCodeInteger.intValue();
				shpRecord.setAttributeInt(fieldNameClassCode, classCode);
			}
			
			// These are the end points that could not be joined, so the output shows where the
			// lines stay open.
			Point3d firstPoint = polyline3sArray[k].getFirstPoint();
			Point3d lastPoint = polyline3sArray[k].getLastPoint();
			
			SHPRecordUtil.addPoint3d(shpRecord, firstPoint);
			SHPRecordUtil.addPoint3d(shpRecord, lastPoint);
		
			
			shpData.addRecord(shpRecord);
		}
		

		//ライセンスがないときの処理
		boolean isShapeNull = !hasLicense;
		
		// Same write and .prj rule as the other two files.
		if(shpData.hasAliveShape()){
			int count = shpData.getRecordCountAlive();
			boolean isOK = SHPWriteUtil.writeShpFile(shpData, new File(shpData.getFullName()), landReport, 
					"レコード数=" + Fmt.insertComma(count),
					isShapeNull);
			if(isOK){
				int coordSystemNumber = dmToShpPlateau0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
			}
		}

		
	}

	
}
