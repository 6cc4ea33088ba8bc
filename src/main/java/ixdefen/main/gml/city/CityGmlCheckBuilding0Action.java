/*
 * Checks CityGML buildings for overlaps in plan view. Each selected file is read, and each
 * building's chosen LOD polygons are gathered with a bounding box. A RectChecker spatial index
 * then finds buildings whose boxes match, and each such pair has its polygons intersected in 2D.
 * Pieces that pass the dialog's area threshold become DataSetIntersection records, which are
 * written to an optional shapefile and then added to the check info lists. processDialog or
 * processDialogForBatch must run before process00, because every later step reads its settings
 * from the dialog they create. hasLicense, set in processCheckLicense, decides whether parts of
 * the output are masked.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javax.vecmath.Point3d;

import ixdefen.check.RectChecker;
import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlBuilding;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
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

// CityGMLのBuilding同士の交差(2D)をチェックする
public class CityGmlCheckBuilding0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CityGMLのBuildingチェック(2D)";

	/**
	 * Area threshold passed to selectNotVertical whenever a building's polygons are filtered for a
	 * pair in process06.
	 */
	private static final double AREA_THRESHOLD_1m_1m = 1.0;

	/**
	 * Attribute field names of the output shapefile. The same constants define the fields and fill
	 * each record, so both uses change together.
	 */
	private static final String FIELD_NAME_FILE_1 = "FILE_1";
	private static final String FIELD_NAME_FILE_2 = "FILE_2";
	private static final String FIELD_NAME_ID_1 = "ID_1";
	private static final String FIELD_NAME_ID_2 = "ID_2";
	private static final String FIELD_NAME_AREA = "AREA";

	/**
	 * Decimal places used for the AREA field definition and for formatting areas in shapefile
	 * records and check messages.
	 */
	private static int DECIMAL_LENGTH_3 = 3;
	
	/**
	 * Built on the first dialog call and reused afterwards. Every process method reads its
	 * settings from it, so it must exist before process00 runs.
	 */
	private CityGmlCheckBuilding0Dialog cityGmlCheckBuilding0Dialog;
	
	//​CityGmlCheckBuilding0Action::CityGmlCheckBuilding0Action()
	public CityGmlCheckBuilding0Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	//​CityGmlCheckBuilding0Action::processCheckLicense()
	private void processCheckLicense() {

		// Either check can grant the license. This method only ever sets hasLicense to true.
		if( OptOpt.option_kk_grp_jp_20201018() ) {
			hasLicense = true;
		}
		if( AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}
	}

	//​CityGmlCheckBuilding0Action::processDialog()
	@Override
	public boolean processDialog() {

		processCheckLicense();
		// Without a license the user may still go on with parts of the output altered. Declining
		// the confirmation cancels the action.
		if (hasLicense == false) {
			boolean ok_licnece = appMediator.showConfirmDialog(//
					MENU_NAME,//
					"ライセンスが設定されていないので、出力の一部を改変します");

			if (ok_licnece == false) {
				return false;
			}
		}

		String iniFileName = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();

		// The dialog is built, packed and centred on the frame only once. Later calls only
		// re-initialize the existing window.
		if (cityGmlCheckBuilding0Dialog == null) {

			cityGmlCheckBuilding0Dialog = new CityGmlCheckBuilding0Dialog(menuName, iniFileName, null, appMediator);

			cityGmlCheckBuilding0Dialog.initialize();
			cityGmlCheckBuilding0Dialog.pack();
			cityGmlCheckBuilding0Dialog.setLocationToCenter(landFrame);

		} else {

			cityGmlCheckBuilding0Dialog.initialize();
		}

		cityGmlCheckBuilding0Dialog.setVisible(true);

		// Returns true only when the user confirmed the dialog.
		if (cityGmlCheckBuilding0Dialog.isOK() == false) {
			return false;
		}

		return true;
	}

	//​CityGmlCheckBuilding0Action::processDialogForBatch()
	public void processDialogForBatch(File iniFile, Reportable reportable) {

		// Batch variant: sets up the dialog from the given ini file and never makes it visible, so
		// the settings come only from that file.
		processCheckLicense();
		String iniFileName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (cityGmlCheckBuilding0Dialog == null) {

			cityGmlCheckBuilding0Dialog = new CityGmlCheckBuilding0Dialog( //
					MENU_NAME, iniFileName, iniFile, appMediator);

			cityGmlCheckBuilding0Dialog.initialize();
			cityGmlCheckBuilding0Dialog.pack();
			cityGmlCheckBuilding0Dialog.setLocationToCenter(landFrame);

		} else {

			// An existing dialog reloads the new ini file before initialize, so it picks up the
			// batch settings instead of the earlier ones.
			cityGmlCheckBuilding0Dialog.updateIni(true, iniFile);
			cityGmlCheckBuilding0Dialog.initialize();
		}
	}


	//​CityGmlCheckBuilding0Action::process00()
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3dTarget) {

		// Always returns true. Problems inside are reported through landReport or warning dialogs,
		// not through the return value.
		process01(checkInfo, checkInfo2, rect3dTarget);
		return true;
	}

	//​CityGmlCheckBuilding0Action::process01()
	private void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3dTarget) {

		// A missing license does not stop the run; it only adds a warning line to the report.
		if (hasLicense == false) {
			landReport.report(4,
					menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo, checkInfo2, rect3dTarget);
	}

	//​CityGmlCheckBuilding0Action::process02()
	private void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3dTarget) {

		// The dialog writes its own report lines before any input is read.
		cityGmlCheckBuilding0Dialog.processReport(landReport);

		// In single-file mode, an empty, absent or non-file path stops the run with a warning
		// dialog. The file is then wrapped in a one-element array, so process03 handles both modes
		// alike.
		if (cityGmlCheckBuilding0Dialog.isFileOrFolderFile()) {

			String fnameGmlFile = cityGmlCheckBuilding0Dialog.getOpenGml();
			if (fnameGmlFile == null || fnameGmlFile.length() == 0) {
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}
			File file = new File(fnameGmlFile);
			if (file.exists() == false) {
				appMediator.showWarningDialog("ファイル[" + fnameGmlFile + "]がありません");
				return;
			}
			if (file.isFile() == false) {
				appMediator.showWarningDialog("ファイル[" + fnameGmlFile + "]はファイルではありません");
				return;
			}
			measureString0 = file.getName();

			File[] files = new File[1];
			files[0] = file;

			process03(files, checkInfo, checkInfo2, rect3dTarget);

		} else {

			// In folder mode an empty path returns with no message, while a missing folder is only
			// reported. listupGmlFiles builds the file list, and a null result ends the run.
			String fname_folder = cityGmlCheckBuilding0Dialog.getOpenGml();
			if (fname_folder == null || fname_folder.length() == 0) {
				return;
			}
			File folder = new File(fname_folder);
			if (folder.exists() == false) {
				landReport.report(4, folder.getAbsolutePath() + "がありません");
				return;
			}

			File[] files = GMLFileUtil.listupGmlFiles(folder, landReport);
			if (files == null) {
				return;
			}
			process03(files, checkInfo, checkInfo2, rect3dTarget);
		}
	}

	//​CityGmlCheckBuilding0Action::process03()
	private void process03(File[] files, CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3dTarget) {

		int coordSystemNumber = cityGmlCheckBuilding0Dialog.getCoordSystemNumber();

		boolean isTargetLod0Whole = cityGmlCheckBuilding0Dialog.isTargetLod0Whole();
		boolean isTargetLod1Whole = cityGmlCheckBuilding0Dialog.isTargetLod1Whole();
		boolean isTargetLod2Whole = cityGmlCheckBuilding0Dialog.isTargetLod2Whole();
		boolean isTargetLod2GroundSurface = cityGmlCheckBuilding0Dialog.isTargetLod2GroundSurface();
		boolean isTargetLod2RoofSurface = cityGmlCheckBuilding0Dialog.isTargetLod2RoofSurface();

		String[] elementName = null;
		String surfaceType = null;
		// The first flag that is set decides the target, in the order LOD0, LOD1, LOD2 whole, LOD2
		// ground, LOD2 roof. For example, LOD2 ground gives elementName {lod2Solid} with
		// surfaceType GroundSurface, while the whole-building choices leave surfaceType null. If
		// no flag is set, the run ends with only an error log entry.
		if( isTargetLod0Whole ) {
			
			elementName = new String[]{"lod0FootPrint","lod0RoofEdge"};

		} else if( isTargetLod1Whole ) {
			
			elementName = new String[]{"lod1Solid","lod1MultiSurface"};

		} else if( isTargetLod2Whole ) {

			elementName = new String[]{"lod2Solid"};

		} else if( isTargetLod2GroundSurface ) {

			elementName = new String[]{"lod2Solid"};
			surfaceType = "GroundSurface";
			
		}  else if( isTargetLod2RoofSurface ) {

			elementName = new String[]{"lod2Solid"};
			surfaceType = "RoofSurface";
			
		} else {
			
			ErrorLog.println("CityGmlCheckBuilding0Action::process03 not yet elementName");
			return;
		}
		
		// Buildingに参照すると選択した要素
		landReport.report(3, "参照する要素...");
		for( int index=0; index<elementName.length; index++ ) {
			landReport.report(3, " " + elementName[index]);
		}

		// CityGmlFileのBuildingのリスト
		ArrayList<DataSetBuilding> dataSetBuildingList = new ArrayList<DataSetBuilding>();
		// Grows to the 3D box of every building kept. It is used only to outline the checked area
		// when no intersection is found.
		Rect3d rect3dSrc = new Rect3d();

		// Buildingの総数
		int allBuildingCount = 0;
		// Adds up polygon counts, one polygon array length per kept building.
		int allPointCount = 0;

		// Progress counters for the reading phase, reset again in process04 for the checking
		// phase. Cancellation is tested only after each whole file, so a large file is always read
		// to its end first.
		measureCountAll = files.length;

		for (int index = 0; index < files.length; ++index) {

			measureCountCurrent = index;
			measureString0 = "リード " + (index + 1) + " / " + files.length + " " + files[index].getName();

			//　リストアップしたgmlファイルをもとにして、CityGmlFileのBuildingデータセットを作成する
			CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(files[index], coordSystemNumber, landReport);
			// A file that cannot be read is skipped, and the remaining files are still processed.
			if (cityGmlFile == null) {
				continue;
			}

			//　CityGmlFileに含まれるBuilding
			CityGmlBuilding[] cityGmlBuilding = cityGmlFile.getCityGmlBuilding();
			if (cityGmlBuilding == null) {
				continue;
			}
			
			allBuildingCount += cityGmlBuilding.length;

			for (int index2 = 0; index2 < cityGmlBuilding.length; ++index2) {

				// 選択した要素のPolygonのリスト
				PolygonOutside[] polygonOutside = cityGmlFile.getPolygonOutsideBuilding(cityGmlBuilding[index2], elementName, surfaceType, null);
				// Buildings without any of the selected elements are left out of the check, though
				// they were already counted in allBuildingCount.
				if (polygonOutside == null) {
					continue;
				}

				// BuildingをRectChecker用のリストに格納
				dataSetBuildingList.add( //
						new DataSetBuilding(files[index], //
								cityGmlBuilding[index2], //
								polygonOutside));

				Rect3d rect3d = PolygonOutsideUtil.getRect3d(polygonOutside);
				rect3dSrc.expand(rect3d);

				//　各Buildingに含まれるポリゴン数をカウント
				allPointCount += polygonOutside.length;
			}

			// ファイル単位でのループを抜ける時にすぐに判定
			if (measureCanceled) {
				return;
			}
		}

		landReport.report(3, "要素Buildingの総数 = " + Fmt.insertComma(allBuildingCount));
		landReport.report(3, "要素Buildingのチェック対象のポリゴンの総数 = "+ Fmt.insertComma(allPointCount));

		// If no building had a selected element, nothing can be compared, so the run ends with a
		// report line.
		if (dataSetBuildingList.isEmpty()) {

			landReport.report(4, "参照したgmlのBuildingに参照する要素が含まれていません");
			return;
		}

		appMediator.showReportLastRow();

		// RectChecker用　BuildingのList>Array　への変換
		Object[] tempObjects = dataSetBuildingList.toArray();
		// Copies the list into a typed array, the form process04 and RectChecker work with.
		DataSetBuilding[] dataSetBuildings = new DataSetBuilding[tempObjects.length];
		System.arraycopy(tempObjects, 0, dataSetBuildings, 0, tempObjects.length);

//		+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		ArrayList<DataSetIntersection> dataIntersectionList = new ArrayList<DataSetIntersection>();
		process04(dataSetBuildings, dataIntersectionList, checkInfo, checkInfo2);

//		+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		if( dataIntersectionList.isEmpty() ) {
			
			// With no intersection, one info entry outlines the box of all buildings read, so the
			// checked area is still shown. It is skipped when the box is not valid.
			landReport.report(5, "Buildingの交差はありません");
			
			if( rect3dSrc.isValid() ) {
				
				Polyline3d polylineRect = rect3dSrc.createPolyline3dBox1();
				
				checkInfo.addInfo(//
						1,//
						"参照したBuilding全体の範囲",//
						polylineRect, //
						rect3dSrc.createPoint3d(), //
						polylineRect);
			}
			
			return;
		}

		Object[] tempDataSetIntersections = dataIntersectionList.toArray();
		DataSetIntersection[] dataSetIntersections = new DataSetIntersection[tempDataSetIntersections.length];
		System.arraycopy(tempDataSetIntersections, 0, dataSetIntersections, 0, tempDataSetIntersections.length);

		landReport.report(4, "交差するBuildingの組数=" + Fmt.insertComma(dataSetIntersections.length));
		appMediator.showReportLastRow();

//		+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		processSaveShp(files, dataSetIntersections);
		// Runs after processSaveShp. The shapefile step works on clones of the lower rings, so the
		// polylines stored in each intersection reach the check info unchanged.
		processCheckInfo(dataSetIntersections, checkInfo, checkInfo2);
	}

//	-----------------------------------------------------------------------------------

	private void process04(DataSetBuilding[] dataSetBuilding, ArrayList<DataSetIntersection> dataIntersectionList, CheckInfo checkInfo, CheckInfo checkInfo2) {
		
		Chk.wrt("CityGmlCheckBuilding0Action::process04 dataSetBuilding.length = " + Fmt.insertComma( dataSetBuilding.length));
		
		// The index covers the 2D extent of all buildings and gets one rectangle per building. The
		// DataSetBuilding is stored as the payload, so each query hit leads back to its building.
		Rect2d rect2dSrc = new Rect2d();
		for( int index=0; index<dataSetBuilding.length; index++ ) {
			rect2dSrc.expand( dataSetBuilding[index].getRect3d() );
		}
		
		RectChecker rectChecker = new RectChecker( //
				rect2dSrc, //
				dataSetBuilding.length);
	
		for( int index=0; index<dataSetBuilding.length; index++ ) {
			Rect3d rect3d = dataSetBuilding[index].getRect3d();
			rectChecker.addRect( 
					rect3d.minX,
					rect3d.minY,
					rect3d.maxX,
					rect3d.maxY,
					dataSetBuilding[index]);
		}
		
		// Shared across all process05 calls, so each unordered pair of buildings is intersected
		// only once, whichever of the two is visited first.
		HashSet<String> doneHash = new HashSet<String>();
		
		measureCountAll = dataSetBuilding.length;

		// BuildingListの一つ一つに対して面と面の交差判定をする
		for( int index=0; index<dataSetBuilding.length; index++ ) {
			
			measureCountCurrent = index;
			measureString0 = "チェック " + (index + 1) + " / " + Fmt.insertComma( dataSetBuilding.length);
			
			process05( dataSetBuilding[index], //
					rectChecker, 
					doneHash, 
					dataIntersectionList, 
					checkInfo,
					checkInfo2);
		}
	}

//	-----------------------------------------------------------------------------------

	private void process05(DataSetBuilding dataSetBuilding, //
			RectChecker rectChecker,
			HashSet<String> doneHash, //
			ArrayList<DataSetIntersection> dataIntersectionList, //
			CheckInfo checkInfo, //
			CheckInfo checkInfo2) {

		// Queries the index with this building's own plan box. Each hit is a candidate building
		// whose rectangle the index matched against it.
		Rect3d rect3d0 = dataSetBuilding.getRect3d();
		
		// あるBuildingのRect3dの矩形に含まれるBuilding
		Rect2s[] rect2s = rectChecker.getRect2sByRectangle(//
				rect3d0.minX, //
				rect3d0.minY, //
				rect3d0.maxX, //
				rect3d0.maxY);

		Chk.wrt("CityGmlCheckBuilding0Action::process05 rect2s.length = " + Fmt.insertComma(rect2s.length));
		
		// A single hit is taken as the building itself, so no pair is formed.
		if( rect2s.length == 1 ) {
			return;
		}
		
		String hashString0 = dataSetBuilding.getHashString();

		//BuildingListからRect3dに従って選択された対象のBuidlingに対してループ
		for( int i=0; i<rect2s.length; i++ ) {
			
			DataSetBuilding dataSetBuilding2 = (DataSetBuilding)rect2s[i].getSource();
			
			if( dataSetBuilding2 == dataSetBuilding ) {
				continue;
			}
			
			// dataSetBuildingとdataSetBuilding2から生成するハッシュ
			String hashString1 = dataSetBuilding2.getHashString();
			// Both key orders are stored. For example, once pair A,B is checked, visiting B later
			// finds B_A already present and skips A. The keys are built from the identity hash
			// strings of the two DataSetBuilding objects.
			String doneHash0 = hashString0 + "_" + hashString1;
			String doneHash1 = hashString1 + "_" + hashString0;
			
			// すでに判定したものはスキップする
			if( doneHash.contains(doneHash0) || doneHash.contains(doneHash1) ) {
				continue;
			}
			doneHash.add(doneHash0);
			doneHash.add(doneHash1);
			
			process06(dataSetBuilding, //
					dataSetBuilding2, //
					dataIntersectionList, //
					checkInfo, //
					checkInfo2);
		}
	}

//	-----------------------------------------------------------------------------------

	private void process06(DataSetBuilding dataSetBuilding0, //
			DataSetBuilding dataSetBuilding1, //
			ArrayList<DataSetIntersection> dataIntersectionList, //
			CheckInfo checkInfo, //
			CheckInfo checkInfo2) {

		// Only non-vertical polygons are used, so walls are left out of the plan-view test. A null
		// from either side ends this pair with a debug note.
		PolygonOutside[] polygonOutside0 = dataSetBuilding0.getPolygonOutsideNotVertical();
		PolygonOutside[] polygonOutside1 = dataSetBuilding1.getPolygonOutsideNotVertical();
		
		if( polygonOutside0 == null || polygonOutside1 == null ) {
			
			Chk.wrt("CityGmlCheckBuilding0Action::process06 polygonOutside0 = " + polygonOutside0);
			Chk.wrt("CityGmlCheckBuilding0Action::process06 polygonOutside1 = " + polygonOutside1);
			return;
		}
		
		// Buildingが持つPolygonのリストとPolygon同士で交差判定して、dataIntersectionListに入れる
		for( int index0=0; index0<polygonOutside0.length; index0++ ) {
			
			for( int index1=0; index1<polygonOutside1.length; index1++ ) {
				
				// Each polygon of one building is tested against each polygon of the other, so
				// buildings with 3 and 4 polygons make 12 calls. Each non-empty result becomes its
				// own DataSetIntersection.
				Polyline3d[] polyline3dUpper = PolygonOutsideUtil.getIntersectionSingle0(
						polygonOutside0[index0],
						polygonOutside1[index1], 
						false);
				if( polyline3dUpper          == null 
					|| polyline3dUpper.length == 0 ) {
					continue;
				}
				
				double area2D = Polyline3dUtil.getArea2D( polyline3dUpper );
				// The 2D area of the piece array is compared with the dialog's threshold, and
				// smaller results are dropped.
				if( area2D < cityGmlCheckBuilding0Dialog.getListupArea2D() ) {
					continue;
				}
				
				// 交差部分を複製して下側のポリゴン群をつくる
				Polyline3d[] polyline3dLower = new Polyline3d[polyline3dUpper.length];
				
				// Lower copies are cloned, so setting Z on one array does not move the other.
				for( int index2=0; index2<polyline3dUpper.length; index2++ ) {
					polyline3dLower[index2] = (Polyline3d)polyline3dUpper[index2].clone();
				}
				
				Rect3d rect3dPoly0 = polygonOutside0[index0].getRect3d();
				Rect3d rect3dPoly1 = polygonOutside1[index1].getRect3d();
				
				Rect3d rect3dCmp = new Rect3d();
				rect3dCmp.expand(rect3dPoly0);
				rect3dCmp.expand(rect3dPoly1);

				// Upper pieces are raised to the top and lower pieces dropped to the bottom of the
				// two polygons' joint box. For example, Z ranges 10..20 and 15..30 place the
				// pieces at Z 30 and Z 10.
				Polyline3dUtil.setZ( polyline3dUpper, rect3dCmp.maxZ);
				Polyline3dUtil.setZ( polyline3dLower, rect3dCmp.minZ);
				
				DataSetIntersection dataSetIntersection = //
						new DataSetIntersection( //
								dataSetBuilding0, //
								dataSetBuilding1, 
								polygonOutside0[index0], //
								polygonOutside1[index1], 
								polyline3dUpper, 
								polyline3dLower, 
								area2D);

				dataIntersectionList.add(dataSetIntersection);
			}
		}
	}

//	-----------------------------------------------------------------------------------

	private void processCheckInfo(DataSetIntersection[] dataSetIntersection, CheckInfo checkInfo, CheckInfo checkInfo2) {
		
		// Both counters restart at zero for each run. The two source polygons of an intersection
		// share one consecutiveChecked number, and all pieces of that intersection share one
		// consecutiveConfirm number.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		for( int index=0; index<dataSetIntersection.length; index++ ) {

			DataSetBuilding dataSetBuilding0 = dataSetIntersection[index].getDataSetBuilding0();
			DataSetBuilding dataSetBuilding1 = dataSetIntersection[index].getDataSetBuilding1();

			CityGmlBuilding cityGmlBuilding0 = dataSetBuilding0.getCityGmlBuilding();
			CityGmlBuilding cityGmlBuilding1 = dataSetBuilding1.getCityGmlBuilding();
			
			String gmlId0   = cityGmlBuilding0.getGmlId();
			String gmlId1   = cityGmlBuilding1.getGmlId();
			String gmlName0 = cityGmlBuilding0.getGmlName();
			String gmlName1 = cityGmlBuilding1.getGmlName();
			
			consecutiveChecked++;

			PolygonOutside polygonOutside0 = dataSetIntersection[index].getPolygonOutside0();
			PolygonOutside polygonOutside1 = dataSetIntersection[index].getPolygonOutside1();

			String targetString0 = "Building";
			String targetString1 = "Building";

			String basicInfoString0 = targetString0 + " " + dataSetBuilding0.getFileOpenGml().getName();
			String basicInfoString1 = targetString1 + " " + dataSetBuilding1.getFileOpenGml().getName();
			
			if( gmlId0 != null ) {
				basicInfoString0 += " ID=[" + gmlId0 + "]";
			}
			if( gmlName0 != null ) {
				basicInfoString0 += " name=[" + gmlName0 + "]";
			}
			
			if( gmlId1 != null ) {
				basicInfoString1 += " ID=[" + gmlId1 + "]";
			}
			if( gmlName1 != null ) {
				basicInfoString1 += " name=[" + gmlName1 + "]";
			}
			
			// Adds both source polygons to checkInfo under the same number, each labelled with its
			// file name, ID and name when present.
			PolygonOutsideUtil.processToCheckInfo( //
					polygonOutside0, //
					consecutiveChecked, //
					basicInfoString0, //
					checkInfo);

			PolygonOutsideUtil.processToCheckInfo( //
					polygonOutside1, //
					consecutiveChecked, //
					basicInfoString1, //
					checkInfo);

			consecutiveConfirm++;
			
			Polyline3d[] polyline3dUpper = dataSetIntersection[index].getPolyline3dUpper();
			Polyline3d[] polyline3dLower = dataSetIntersection[index].getPolyline3dLower();
			
			for( int indexLine=0; indexLine<polyline3dUpper.length; indexLine++ ) {
				
				// Upper and lower arrays have equal length by construction in process06, so the
				// same index pairs them. Each pair is joined into one polyline, and the centre of
				// its box becomes the marker point.
				Polyline3d polyline3dConnect = Polyline3dUtil.getConnectFroCheck(
						polyline3dUpper[indexLine],
						polyline3dLower[indexLine]);

				Rect3d rect3dPoly = new Rect3d();
				rect3dPoly.expand(polyline3dConnect);
				Point3d point3d = rect3dPoly.createPoint3d();
				
				// Area is taken per piece here, so with several pieces each message shows that
				// piece's own area rather than the pair total stored in the intersection.
				double area2D = polyline3dLower[indexLine].getArea2D();
				
				String infoString = "交差";
				
				infoString += "面積(2D)=" + Fmt.fmt(area2D, DECIMAL_LENGTH_3) + "m2";

				infoString += " " + dataSetBuilding0.getFileOpenGml().getName();
				if( gmlId0 != null ) {
					infoString += " ID=[" + gmlId0 + "]";
				}
				if( gmlName0 != null ) {
					infoString += " name=[" + gmlName0 + "]";
				}

				infoString += " " + dataSetBuilding1.getFileOpenGml().getName();
				if( gmlId1 != null ) {
					// Without a license the second building's ID is shown as ***, and hasLicense
					// is also passed on to addInfo.
					infoString += " ID=[" + (hasLicense ? gmlId1 : "***") + "]";
				}
				if( gmlName1 != null ) {
					infoString += " name=[" + gmlName1 + "]";
				}

				checkInfo2.addInfo(//
						consecutiveConfirm, //
						infoString, //
						polyline3dConnect,//
						point3d, //
						polyline3dConnect,
						hasLicense);
			}
		}
	}

//	-----------------------------------------------------------------------------------

	private void processSaveShp(File[] gmlFileSrc, DataSetIntersection[] dataSetIntersection ) {

		// Without an output path no shapefile is written. A path lacking the .shp extension gets
		// it appended, so out becomes out.shp.
		String saveShp = cityGmlCheckBuilding0Dialog.getSaveShp();
		if( saveShp == null || saveShp.length() == 0 ) {
			return;
		}
		
		if( StringUtil.isSameExtension(saveShp, "shp") == false ) {
			saveShp = saveShp + ".shp";
		}
		File fileSaveShp = new File(saveShp);
		
		int coordSystemNumber = cityGmlCheckBuilding0Dialog.getCoordSystemNumber();
		boolean isSaveXyOrBl_bl = cityGmlCheckBuilding0Dialog.isSaveXyOrBl_bl();
		boolean isSaveXyOrBl_xy = cityGmlCheckBuilding0Dialog.isSaveXyOrBl_xy();
		boolean is2D = cityGmlCheckBuilding0Dialog.isSave2DOr3D_2D();
		cityGmlCheckBuilding0Dialog.isSave2DOr3D_3D();
		
		// Text field widths are the longest input file name and the longest gml:id found, with a
		// minimum of 1. For example, files a.gml and bb.gml give FILE_1 and FILE_2 a width of 6.
		// File widths are measured over every input file, not only those with intersections.
		int maxFileNameLength = 1;
		
		for( int index=0; index<gmlFileSrc.length; index++ ) {
			
			int len = gmlFileSrc[index].getName().length();
			if( len > maxFileNameLength ) {
				maxFileNameLength = len;
			}
		}
		
		int maxIdLength = 1;
		
		for( int index=0; index<dataSetIntersection.length; index++ ) {
			
			DataSetBuilding dataSetBuilding0 = dataSetIntersection[index].getDataSetBuilding0();
			DataSetBuilding dataSetBuilding1 = dataSetIntersection[index].getDataSetBuilding1();
			
			CityGmlBuilding cityGmlBuilding0 = dataSetBuilding0.getCityGmlBuilding();
			CityGmlBuilding cityGmlBuilding1 = dataSetBuilding1.getCityGmlBuilding();
			
			String gmlId0 = cityGmlBuilding0.getGmlId();
			String gmlId1 = cityGmlBuilding1.getGmlId();

			if( gmlId0 != null ) {
				int length = gmlId0.length();
				if( length > maxIdLength ) {
					maxIdLength = length;
				}
			}

			if( gmlId1 != null ) {
				int length = gmlId1.length();
				if( length > maxIdLength ) {
					maxIdLength = length;
				}
			}
		}

		int fieldCount = 5;
		
		String[] field = new String[fieldCount];
		char[] fieldType = new char[fieldCount];
		int[] fieldLen = new int[fieldCount];
		int[] fieldDec = new int[fieldCount];
		// The NearJpn length and decimal arrays are passed to SHPData as null.
		int[] fieldLenNearJpn = null;
		int[] fieldDecNearJpn = null;
		int index = 0;
		
		field[index] = FIELD_NAME_FILE_1;
		fieldType[index] = 'C';
		fieldLen[index] = maxFileNameLength;
		index++;
		
		field[index] = FIELD_NAME_FILE_2;
		fieldType[index] = 'C';
		fieldLen[index] = maxFileNameLength;
		index++;
		
		field[index] = FIELD_NAME_ID_1;
		fieldType[index] = 'C';
		fieldLen[index] = maxIdLength;
		index++;
		
		field[index] = FIELD_NAME_ID_2;
		fieldType[index] = 'C';
		fieldLen[index] = maxIdLength;
		index++;

		// AREA is numeric, 13 characters wide with DECIMAL_LENGTH_3 decimals, while the four text
		// fields keep a decimal count of 0.
		int numField = 13;//入る想定の最大桁数
		
		field[index] = FIELD_NAME_AREA;
		fieldType[index] = 'N';
		fieldLen[index] = numField;//入る想定の最大桁数
		fieldDec[index] = DECIMAL_LENGTH_3;
		index++;

		// Shapeのレイヤ
		int shapeType = is2D ? 5 : 15;
		// Shapefile type 5 is Polygon and 15 is PolygonZ, chosen by the dialog's 2D option.
		SHPData shpDataSave = //
				new SHPData(//
						shapeType, //
						fileSaveShp.getName(), //
						fileSaveShp.getAbsolutePath(), //
						field, //
						fieldType, //
						fieldLen, //
						fieldDec, //
						fieldLenNearJpn, //
						fieldDecNearJpn, //						
						landReport);

		shpDataSave.setEditable();

//		+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

		for( int index3=0; index3<dataSetIntersection.length; index3++ ) {
			
			// One record is written per intersection, holding both file names, both IDs, the area,
			// and one polyline part per lower piece.
			DataSetBuilding dataSetBuilding0 = dataSetIntersection[index3].getDataSetBuilding0();
			DataSetBuilding dataSetBuilding1 = dataSetIntersection[index3].getDataSetBuilding1();
			
			File fileBuilding0 = dataSetBuilding0.getFileOpenGml();
			File fileBuilding1 = dataSetBuilding1.getFileOpenGml();
			
			CityGmlBuilding cityGmlbuilding0 = dataSetBuilding0.getCityGmlBuilding();
			CityGmlBuilding cityGmlbuilding1 = dataSetBuilding1.getCityGmlBuilding();
			
			String gmlId0 = cityGmlbuilding0.getGmlId();
			String gmlId1 = cityGmlbuilding1.getGmlId();
			
			double area2D = dataSetIntersection[index3].getArea2D();
					
			//		shpRecordの生成
			SHPRecord shpRecord = shpDataSave.createNewRecord();

			shpRecord.setAttributeString(FIELD_NAME_FILE_1, fileBuilding0.getName());
			shpRecord.setAttributeString(FIELD_NAME_FILE_2, fileBuilding1.getName());
			shpRecord.setAttributeString(FIELD_NAME_ID_1,   gmlId0);
			shpRecord.setAttributeString(FIELD_NAME_ID_2,   gmlId1);
			// The area is stored as text formatted with DECIMAL_LENGTH_3 decimals, matching the
			// numeric field definition.
			shpRecord.setAttributeString(FIELD_NAME_AREA, Fmt.fmt(area2D, DECIMAL_LENGTH_3));
			
			Polyline3d[] polyline3dLower = dataSetIntersection[index3].getPolyline3dLower();
			
			for( int index2=0; index2<polyline3dLower.length; index2++ ) {
				
				// The clone is reversed and, for BL output, converted, so the stored lower rings
				// stay unchanged for processCheckInfo. Lower rings are used, so 3D output carries
				// the bottom Z of each pair.
				Polyline3d lowerClone = (Polyline3d)polyline3dLower[index2].clone();
				lowerClone.reverse();
		
				if( isSaveXyOrBl_bl ) {
					lowerClone.transformToBL(coordSystemNumber);
				}

				SHPPolyline shpPolyline = new SHPPolyline(lowerClone, true, false, shpRecord);

				shpRecord.addElement(shpPolyline);
			}
			
			shpDataSave.addRecord( shpRecord );
		}
		
		int recordCount = shpDataSave.getRecordCountAlive();
		String resultString = "レコード数=" + Fmt.insertComma(recordCount);
		
		// Nothing is written when there are no live records. The last argument tells the writer
		// whether the license is missing.
		if (recordCount > 0) {
			
			boolean okWriteShape = SHPWriteUtil.writeShpFile( //
					shpDataSave, //
					fileSaveShp, //
					landReport, //
					resultString, //
					hasLicense == false);

			if ( okWriteShape ) {
				
				// The .prj file is written only after a successful write. It uses the plane
				// coordinate system number for XY output and a JGD2011 definition otherwise.
				if (isSaveXyOrBl_xy) {

					PRJWriter.writePrjFile(fileSaveShp.getAbsolutePath(), coordSystemNumber, landReport);

				} else {

					PRJWriter.writePrjFileJgd2011(fileSaveShp.getAbsolutePath(), landReport);
				}
			}
		}
	}

//	-----------------------------------------------------------------------------------
	
	private class DataSetBuilding {

		/**
		 * Holds one building from one file with its selected polygons. Its box and key are
		 * computed once at construction, while the non-vertical selection is redone on each call.
		 */
		private File fileOpenGml;
		private CityGmlBuilding cityGmlBuilding;
		private PolygonOutside[] polygonOutside;
		private Rect3d rect3d;
		private String hashString;

		//CityGmlCheckBuilding0Action::DataSetBuilding::DataSetBuilding()
		DataSetBuilding(File fileOpenGml, //
				CityGmlBuilding cityGmlBuilding, //
				PolygonOutside[] polygonOutside) {

			this.fileOpenGml = fileOpenGml;
			this.cityGmlBuilding = cityGmlBuilding;
			this.polygonOutside = polygonOutside;
			this.rect3d = PolygonOutsideUtil.getRect3d(polygonOutside);
			// The key comes from Object's identity hash code, since this class does not override
			// hashCode.
			this.hashString = Integer.toString(this.hashCode());
		}

		//CityGmlCheckBuilding0Action::DataSetBuilding::getFileOpenGml()
		File getFileOpenGml() {
			return fileOpenGml;
		}

		//CityGmlCheckBuilding0Action::DataSetBuilding::getCityGmlBuilding()
		CityGmlBuilding getCityGmlBuilding() {
			return cityGmlBuilding;
		}

		//CityGmlCheckBuilding0Action::DataSetBuilding::getPolygonOutsideNotVertical()
		PolygonOutside[] getPolygonOutsideNotVertical() {
			// Recomputed on every call, and process06 calls it once for each side of each
			// candidate pair.
			return PolygonOutsideUtil.selectNotVertical(polygonOutside, AREA_THRESHOLD_1m_1m);
		}

		//CityGmlCheckBuilding0Action::DataSetBuilding::getRect3d()
		Rect3d getRect3d() {
			return rect3d;
		}

		//CityGmlCheckBuilding0Action::DataSetBuilding::getHashString()
		String getHashString() {
			return hashString;
		}
	}
	
//	-----------------------------------------------------------------------------------

	private class DataSetIntersection {
		
		/**
		 * Holds the result for one polygon pair of two buildings. The upper and lower arrays hold
		 * the same pieces, index by index, at the top and bottom Z of the pair, and area2D is the
		 * value that passed the threshold.
		 */
		private DataSetBuilding dataSetBuilding0;
		private DataSetBuilding dataSetBuilding1;

		private PolygonOutside polygonOutside0;
		private PolygonOutside polygonOutside1;

		private Polyline3d[] polyline3dUpper;
		private Polyline3d[] polyline3dLower;
		
		private double area2D;
		
		//CityGmlCheckBuilding0Action::DataSetIntersection::DataSetIntersection()
		DataSetIntersection( //
				DataSetBuilding dataSetBuilding0, //
				DataSetBuilding dataSetBuilding1, //
				PolygonOutside polygonOutside0, //
				PolygonOutside polygonOutside1, //
				Polyline3d[] polyline3dUpper, //
				Polyline3d[] polyline3dLower, //
				double area2D) {
			
			this.dataSetBuilding0 = dataSetBuilding0;
			this.dataSetBuilding1 = dataSetBuilding1;
			
			this.polygonOutside0 = polygonOutside0;
			this.polygonOutside1 = polygonOutside1;
			
			this.polyline3dUpper = polyline3dUpper;
			this.polyline3dLower = polyline3dLower;
			
			this.area2D = area2D;
		}
		
		//CityGmlCheckBuilding0Action::DataSetIntersection::getDataSetBuilding0()
		DataSetBuilding getDataSetBuilding0() {
			return dataSetBuilding0;
		}
		
		//CityGmlCheckBuilding0Action::DataSetIntersection::getDataSetBuilding1()
		DataSetBuilding getDataSetBuilding1() {
			return dataSetBuilding1;
		}
		
		//CityGmlCheckBuilding0Action::DataSetIntersection::getPolygonOutside0()
		PolygonOutside getPolygonOutside0() {
			return polygonOutside0;
		}
		
		//CityGmlCheckBuilding0Action::DataSetIntersection::getPolygonOutside1()
		PolygonOutside getPolygonOutside1() {
			return polygonOutside1;
		}
		
		//CityGmlCheckBuilding0Action::DataSetIntersection::getPolyline3dUpper()
		Polyline3d[] getPolyline3dUpper() {
			return polyline3dUpper;
		}
		
		//CityGmlCheckBuilding0Action::DataSetIntersection::getPolyline3dLower()
		Polyline3d[] getPolyline3dLower() {
			return polyline3dLower;
		}
		
		//CityGmlCheckBuilding0Action::DataSetIntersection::getArea2D()
		double getArea2D() {
			return area2D;
		}
	}
}
