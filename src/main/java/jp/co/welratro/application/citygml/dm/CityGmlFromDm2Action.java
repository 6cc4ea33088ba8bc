/*
 * Converts DM map files from one folder into CityGML files, one for each feature prefix and map
 * sheet, using a CSV code table that maps each DM class code and record type to a feature prefix,
 * a feature name and a LOD tag. process00 runs process01 to process03 in a chain. That chain
 * reports the options and checks the paths, then process10 and process11 sort each mapped element
 * and sub-group into DataSetFeature buckets (keyed by prefix) and DataSetSheet buckets (keyed by
 * sheet name). process20 to process23 then walk features and sheets in sorted order, write one
 * UTF-8 file for each with a CityModel header and bounding box, and call process24 to process26
 * for each element or group; the processPrint methods below them write the attribute blocks and
 * geometry. All steps share the cityGmlFromDm2Dialog field for options, the inherited landReport
 * for messages and the inherited measure fields for progress, and each loop checks measureCanceled
 * after its work so a cancel stops the run early.
 */
package jp.co.welratro.application.citygml.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.welratro.application.citygml.CityGmlPrintId;
import jp.co.welratro.application.citygml.CityGmlPrintUtil;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMGroupUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dm.DMReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetSetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Menu action whose process methods read every option from cityGmlFromDm2Dialog without a null
 * check, so processDialog or processDialogForBatch must run before process00.
 */
public class CityGmlFromDm2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the superclass as the action name and used as the title of the license
	 * confirmation dialog.
	 */
	private static final String MENU_NAME = "DMからCityGML(変換)2";
	
	private static final String ENCODING_UTF_8 = "UTF-8";
	/**
	 * Used as the map level when cutting sheets in process11 and written as the uro:mapLevel
	 * value, so every sheet and every attribute block uses this one level.
	 */
	private static final int MAP_LEVEL_2500 = 2500;
	private static final int INTEGER_VALUE_ZERO = 0;
	private static final int DECIMAL_PLACE_0 = 0;
	private static final int DECIMAL_PLACE_3 = 3;
	
	/**
	 * Created on the first dialog call and kept for later runs, so later calls only re-initialize
	 * it; the conversion steps read the user's choices from it.
	 */
	private CityGmlFromDm2Dialog cityGmlFromDm2Dialog = null;

	public CityGmlFromDm2Action(boolean isBatch, AppMediator appMediator) {
		super(MENU_NAME, isBatch, appMediator);
	}

	/**
	 * Only ever sets the inherited hasLicense flag to true and never clears it, so once a license
	 * check passes the flag stays set for the life of this action.
	 */
	private void processCheckLicense() {
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	@Override
	public boolean processDialog() { //　処理ダイアログの表示
		processCheckLicense();
		if ( ! hasLicense) {
			// Without a license the user must confirm to go on; the message warns that part of the
			// output will be changed, and answering no ends the action before the dialog opens.
			if(appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します") == false) {
				return false;
			}
		}
		String classNameDialog = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog on the main frame; later calls only
		// run initialize, so the window keeps its size and last position.
		if(cityGmlFromDm2Dialog == null) {
			cityGmlFromDm2Dialog = new CityGmlFromDm2Dialog(menuName, classNameDialog, null, appMediator);
			cityGmlFromDm2Dialog.initialize();
			cityGmlFromDm2Dialog.pack();
			cityGmlFromDm2Dialog.setLocationToCenter(landFrame);
		}else {
			cityGmlFromDm2Dialog.initialize();
		}
		cityGmlFromDm2Dialog.setVisible(true);
		// The OK state is read right after the dialog is shown; any other state cancels the run.
		if(! cityGmlFromDm2Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Batch variant that shows no window and asks no license question; the ini file supplies the
	 * options that the interactive dialog would otherwise collect.
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {
		processCheckLicense();
		String classNameDialog = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(cityGmlFromDm2Dialog == null) {
			cityGmlFromDm2Dialog = new CityGmlFromDm2Dialog(MENU_NAME, classNameDialog, iniFile, appMediator);
			cityGmlFromDm2Dialog.initialize();
			cityGmlFromDm2Dialog.pack();
			cityGmlFromDm2Dialog.setLocationToCenter(landFrame);
		}else {
			// On later batch runs the existing dialog is pointed at the new ini file before
			// initialize, so the options come from that file and not from the previous one.
			cityGmlFromDm2Dialog.updateIni(true, iniFile);
			cityGmlFromDm2Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo info00, CheckInfo infoSub00, Rect3d rect3dProcessArea00) { //　処理全体
		process01(info00, infoSub00, rect3dProcessArea00);		
		return true;
	}

	private void process01(CheckInfo info00, CheckInfo infoSub00, Rect3d rect3dProcessArea00) { 
		// A missing license only adds a level-4 report here; the conversion still runs.
		if (hasLicense == false) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		process02(info00, infoSub00, rect3dProcessArea00);
	}

	/**
	 * Writes the chosen options to the report at level 3 and checks the schema version; when
	 * neither version is selected it logs an error and returns before any file is read.
	 */
	private void process02(CheckInfo info00, CheckInfo infoSub00, Rect3d rect3dProcessArea00) { // 出力モードの取得
		int coordSystemNumber = cityGmlFromDm2Dialog.getCoordSystemNumber();
		String string_coordSystemNumber = "平面直角座標系番号 = " + coordSystemNumber;
		landReport.report(3, string_coordSystemNumber);
		
		boolean isOutputOnly3D = cityGmlFromDm2Dialog.isOutputOnly3D();
		boolean isOutputBoth2D3D = cityGmlFromDm2Dialog.isOutputBoth2D3D();
		String string_isOutputOnly3D = "三次元の要素のみ変換する = " + isOutputOnly3D;
		landReport.report(3, string_isOutputOnly3D);
		String string_isOutputBoth2D3D = "三次元と二次元の要素を変換する（二次元の要素の標高値は0.0） = " + isOutputBoth2D3D;
		landReport.report(3, string_isOutputBoth2D3D);
		
		boolean isVersionNumber_3_0 = cityGmlFromDm2Dialog.isVersionNumber_3_0();
		boolean isVersionNumber_3_1 = cityGmlFromDm2Dialog.isVersionNumber_3_1();
		// 3.0 is tested first, so if both version flags were set the run would report 3.0, and
		// process23 writes the header with the same order of checks.
		if(isVersionNumber_3_0) {
			String string_versionNumber = "「iur」の「urf」「urg」「uro」のスキーマのバージョン = 3.0";
			landReport.report(3, string_versionNumber);
		}else if(isVersionNumber_3_1) {
			String string_versionNumber = "「iur」の「urf」「urg」「uro」のスキーマのバージョン = 3.1";
			landReport.report(3, string_versionNumber);
		}else {
			ErrorLog.println("CityGmlFromDm2Action::process02 unknown version number");
			return;
		}
		
		boolean isCodeSpace = cityGmlFromDm2Dialog.isCodeSpace();
		String string_isCodeSpace = "属性 CodeSpace を付加する = " + isCodeSpace;
		landReport.report(3, string_isCodeSpace);
		
		boolean isBoxElementRecord = cityGmlFromDm2Dialog.isBoxElementRecord();
		String string_is_BoxElementRecord = "数値地形図（DM）データの要素レコードの情報 を付加する = " + isBoxElementRecord;
		landReport.report(3, string_is_BoxElementRecord);
		
		process03(info00, infoSub00, rect3dProcessArea00);	
	}

	/**
	 * Checks the inputs in a fixed order: DM folder, code table CSV, output folder. An empty path
	 * returns silently, and a path that does not exist is reported at level 4; either way no file
	 * is written.
	 */
	private void process03(CheckInfo info00, CheckInfo infoSub00, Rect3d rect3dProcessArea00) { // ＤＭデータの選択
		String optionPathOpenDirectoryDm = cityGmlFromDm2Dialog.getOpenDm();
		if(optionPathOpenDirectoryDm == null || optionPathOpenDirectoryDm.length() == 0) {
			return;
		}
		
		File fileDirectoryDm = new File(optionPathOpenDirectoryDm);
		if(fileDirectoryDm.exists() == false) {
			landReport.report(4, fileDirectoryDm.getAbsolutePath() + " がありません");
			return;
		}

		// Any folder that listupDmFiles cannot turn into a file list gives null, and the run stops
		// here.
		File[] fileArrayDm = DMFileUtil.listupDmFiles(fileDirectoryDm, landReport);
		if(fileArrayDm == null) {
			return;
		}

		String optionPathFileOpenFileFeature = cityGmlFromDm2Dialog.getOpenCsv();
		if(optionPathFileOpenFileFeature == null || optionPathFileOpenFileFeature.length() == 0) {
			return;
		}
		
		File fileOpenFileFeature = new File(optionPathFileOpenFileFeature);
		if(fileOpenFileFeature.exists() == false) {
			landReport.report(4, fileOpenFileFeature.getAbsolutePath() + " がありません");
			return;
		}
		
		// The table is read once and passed down to every later step, which look up feature names
		// and LOD tags in it for each element.
		CityGmlFromDm2TableCodeFeature cityGmlDmTableCodeFeature = new CityGmlFromDm2TableCodeFeature();
		boolean readCsv = cityGmlDmTableCodeFeature.readCsvFile(fileOpenFileFeature, landReport);
		// A CSV that fails to parse stops the run before the output folder is checked.
		if(readCsv == false) {
			return;
		}
		// Writes the loaded table contents to the report so the mapping used can be checked
		// afterwards.
		cityGmlDmTableCodeFeature.reportClassCode(fileOpenFileFeature, landReport);
		cityGmlDmTableCodeFeature.reportFeatureOrig(fileOpenFileFeature, 3, landReport);
		cityGmlDmTableCodeFeature.reportFeatureOrig(fileOpenFileFeature, 4, landReport);

		String optionPathSaveCityGml = cityGmlFromDm2Dialog.getSaveGml();
		if(optionPathSaveCityGml == null || optionPathSaveCityGml.length() == 0) {
			return;
		}
		
		File fileSaveCityGml = new File(optionPathSaveCityGml);
		// The output folder must already exist; only the per-feature subfolders inside it are
		// created later, by process21.
		if(fileSaveCityGml.exists() == false) {
			landReport.report(4, fileSaveCityGml.getAbsolutePath() + "がありません");
			return;
		}

		// Maps a feature prefix string to its DataSetFeature; process10 fills it and process20
		// reads it.
		HashMap hashMapFeature = new HashMap();
		process10(fileArrayDm, cityGmlDmTableCodeFeature, hashMapFeature, info00, infoSub00);		
		if(measureCanceled) {
			return;
		}
		// When no element mapped to any feature, the run is logged and ends without creating
		// folders or files.
		if(hashMapFeature.isEmpty()) {
			ErrorLog.println("CityGmlFromDm2Action::process03 hashMapFeature is empty");
			return;
		}
		// Clears the progress text and counters from the reading phase before the writing phase
		// sets its own.
		super.measureResetStringAndCount();
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();
		
		process20(hashMapFeature, cityGmlDmTableCodeFeature, fileSaveCityGml, info00, infoSub00);
	}

	private void process10(File[] fileArrayDm, CityGmlFromDm2TableCodeFeature cityGmlDmTableCodeFeature, HashMap hashMapFeature, CheckInfo info00, CheckInfo infoSub00) {
		// Reading phase: progress counts DM files, and measureString1 shows for example "2 / 5
		// name.dm" while the second of five files is read.
		measureString0 = "DMの要素を地物別・図郭別に分ける";
		measureCountAll = fileArrayDm.length;
		for(int ii=0; ii<fileArrayDm.length; ii++){
			measureCountCurrent = ii;
			String string = "" + (1+ii) + " / " + fileArrayDm.length + " " + fileArrayDm[ii].getName();
			measureString1 = string;
			
			File fileDm = fileArrayDm[ii];
			// A file that createDmData cannot read returns null and is skipped without a report,
			// so the rest of the folder is still processed.
			DMData dmData = DMReadAction.createDmData(fileDm, appMediator);
			if(dmData != null){
				landReport.reportOpen(fileDm);
				process11(dmData, cityGmlDmTableCodeFeature, hashMapFeature, info00, infoSub00);
				if(measureCanceled) {
					return;
				}
				appMediator.updateMemoryStatus();
				appMediator.showReportLastRow();
			}
		}
	}
	/**
	 * Sorts one DM file's elements and groups into hashMapFeature by feature prefix and sheet. The
	 * sheet is chosen from the centre of the whole file's 2D bounding box, so all elements of one
	 * file land on the same sheet whatever their own positions.
	 */
	private void process11(DMData dmData, CityGmlFromDm2TableCodeFeature cityGmlDmTableCodeFeature, HashMap hashMapFeature, CheckInfo info00, CheckInfo infoSub00) {
		Rect2d rect2dProcessArea = dmData.getBounding2D();
		
		// For example a box from X 1000 to 3000 and Y 500 to 1500 gives the centre point (2000,
		// 1000), which createSheetSet turns into one sheet at the 2500 level.
		double centerX = (rect2dProcessArea.minX + rect2dProcessArea.maxX) / 2.0;
		double centerY = (rect2dProcessArea.minY + rect2dProcessArea.maxY) / 2.0;
		
		// Coordinate system number from the dialog, passed to createSheetSet together with the
		// centre point.
		int numberP6 =  cityGmlFromDm2Dialog.getCoordSystemNumber();

		int skipCount = 0;

		DMElem[] dmElemArray = dmData.getDmElemArrayShallow();
		if(dmElemArray != null) {
			for(int ii=0; ii<dmElemArray.length; ii++) {
				int classCode = dmElemArray[ii].getClassCode();
				int recordType = dmElemArray[ii].getRecordType();
				
				// Null means the table has no row for this class code and record type, and the
				// element is skipped.
				String stringFeatureLeft = cityGmlDmTableCodeFeature.getFeatureLeft(classCode, recordType, landReport);
				if(stringFeatureLeft == null) {
					// The class codes listed here are skipped quietly; any other unmapped code
					// writes a Chk message naming the code and record type.
					switch(classCode) {
					case 3001:
					case 3002:
					case 3003:
					case 3004:
					case 4219:
					case 5241:
					case 7101:
					case 7102:
						break;
					default:
						Chk.wrt("CityGmlFromDm2Action::process11 featureLeft is null for classCode = " + classCode + " recordType = " + recordType);
						break;
					}
					skipCount++;
					// The report view is refreshed on skip counts 99, 199, 299 and so on, once for
					// each hundred skips.
					if(skipCount % 100 == 99) {
						appMediator.showReportLastRow();
					}
				}else {
					SheetSet sheetSet = SheetSetUtil.createSheetSet(numberP6, MAP_LEVEL_2500, false, false, centerX, centerY, landReport);
					if(sheetSet == null) {
						ErrorLog.println("CityGmlFromDm2Action::process11 sheetSet is null");
					}else {
						String sheetName = sheetSet.getSheetName();
						// The feature bucket is created the first time its prefix is seen and
						// reused for later elements with the same prefix.
						DataSetFeature dataSetFeature = (DataSetFeature)hashMapFeature.get(stringFeatureLeft);
						if(dataSetFeature == null) {
							dataSetFeature = new DataSetFeature(stringFeatureLeft);
							hashMapFeature.put(stringFeatureLeft, dataSetFeature);
						}
						dataSetFeature.addDmElem(sheetSet, sheetName, dmElemArray[ii]);
						if(measureCanceled) {
							return;
						}
					}
				}
			}
		}
		if(measureCanceled) {
			return;
		}
		
		// Groups are read two levels deep: each sub-group of a top-level group becomes one unit of
		// output, and its feature comes from its first element.
		DMGroup[] dmGroupArray = dmData.getDmGroupArrayShallow();
		if(dmGroupArray != null) {
			for(int ii=0; ii<dmGroupArray.length; ii++) {
				int classCode = dmGroupArray[ii].getClassCode();
				DMGroup[] dmGroupSubArray = dmGroupArray[ii].getDmGroupArrayShallow();
				if(dmGroupSubArray != null) {
					for(int jj=0; jj<dmGroupSubArray.length; jj++) {
						int classCodeSub = dmGroupSubArray[jj].getClassCode();
						DMElem[] dmElemArraySub = dmGroupSubArray[jj].getDmElemArrayShallow();
						// Sub-groups with no elements are skipped, because the feature lookup
						// below needs element zero.
						if(dmElemArraySub == null || dmElemArraySub.length == 0) {
							continue;
						}
						
						String stringFeatureLeft = cityGmlDmTableCodeFeature.getFeatureLeft(dmElemArraySub[0].getClassCode(), dmElemArraySub[0].getRecordType(), landReport);
						Chk.wrt("CityGmlFromDm2Action::process11 DMGroup featureLeft = " + stringFeatureLeft);
						if(stringFeatureLeft == null) {
							continue;
						}

						SheetSet sheetSet = SheetSetUtil.createSheetSet(numberP6, MAP_LEVEL_2500, false, false, centerX, centerY, landReport);
						if(sheetSet == null) {
							ErrorLog.println("CityGmlFromDm2Action::process11 sheetSet is null");
						}else {
							String sheetName = sheetSet.getSheetName();
							
							DataSetFeature dataSetFeature = (DataSetFeature)hashMapFeature.get(stringFeatureLeft);
							if(dataSetFeature == null) {
								dataSetFeature = new DataSetFeature(stringFeatureLeft);
								hashMapFeature.put(stringFeatureLeft, dataSetFeature);
							}
							// The whole sub-group is stored as one unit, so process23 later writes
							// it as a single cityObjectMember.
							dataSetFeature.addDmGroup(sheetSet, sheetName, dmGroupSubArray[jj]);
							if(measureCanceled) {
								break;
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Bucket for one feature prefix, holding a map from sheet name to DataSetSheet; process11
	 * fills it and process21 reads its sheets.
	 */
	private class DataSetFeature{ 
		private final String featureName;
		/**
		 * Key is the sheet name; the SheetSet of the first element seen for a name is kept for
		 * that sheet.
		 */
		private HashMap hashMapSheet = new HashMap();
		DataSetFeature(String string_featureName){
			featureName = string_featureName;
		}
		String getFratureName(){
			return featureName;
		}
		/**
		 * Creates the sheet bucket on the first element for a sheet name; later calls with the
		 * same name reuse it and their sheetSet argument is not stored.
		 */
		void addDmElem(SheetSet sheetSet, String sheetName, DMElem dmElem){
			DataSetSheet dataSetSheet = (DataSetSheet)hashMapSheet.get(sheetName);
			if(dataSetSheet == null){
				dataSetSheet = new DataSetSheet(sheetSet, sheetName);
				hashMapSheet.put(sheetName, dataSetSheet);
			}
			dataSetSheet.addDmElem(dmElem);
		}
		void addDmGroup(SheetSet sheetSet, String sheetName, DMGroup dmGroup){
			DataSetSheet dataSetSheet = (DataSetSheet)hashMapSheet.get(sheetName);
			if(dataSetSheet == null){
				dataSetSheet = new DataSetSheet(sheetSet, sheetName);
				hashMapSheet.put(sheetName, dataSetSheet);
			}
			dataSetSheet.addDmGroup(dmGroup);
		}
		/**
		 * Copies the sheet buckets into an array sorted by sheet name using
		 * DataSetSheet.compareTo, so files are written in sheet-name order.
		 */
		DataSetSheet[] getDataSetSheet(){
			Object[] objectArray = hashMapSheet.values().toArray();
			DataSetSheet[] sheetArray = new DataSetSheet[objectArray.length];
			System.arraycopy(objectArray, 0, sheetArray, 0, objectArray.length);
			Arrays.sort(sheetArray);
			return sheetArray;
		}
		public int compareTo(Object object) { //　featureNameで比較
			DataSetFeature dataSetFeature1 = (DataSetFeature)this;
			DataSetFeature dataSetFeature2 = (DataSetFeature)object;
			return dataSetFeature1.featureName.compareTo(dataSetFeature2.featureName);
		}
	}
	/**
	 * Bucket for one feature on one sheet, keeping its single elements and its groups in two lists
	 * in the order process11 added them.
	 */
	private class DataSetSheet implements Comparable{ 
		private final SheetSet sheetSet;
		private final String sheetName;
		private ArrayList arrayListDmElem = new ArrayList();
		private ArrayList arrayListDmGroup = new ArrayList();
		DataSetSheet(SheetSet sheetSet1, String sheetName1){
			sheetSet = sheetSet1;
			sheetName = sheetName1;
		}
		String getSheetName(){
			return sheetName;
		}
		void addDmElem(DMElem dmElem){
			arrayListDmElem.add(dmElem);
		}
		/**
		 * Returns the stored elements as an array built by DMElemUtil from the list.
		 */
		DMElem[] getDmElem(){
			arrayListDmElem.toArray();
			return DMElemUtil.systemArraycopy(arrayListDmElem);
		}
		void addDmGroup(DMGroup dmGroup){
			arrayListDmGroup.add(dmGroup);
		}
		DMGroup[] getDmGroup(){
			arrayListDmGroup.toArray();
			return DMGroupUtil.systemArraycopy(arrayListDmGroup);
		}
		/**
		 * Bounding box for the sheet file: X and Y come from the sheet extent, and Z comes from
		 * the 3D polylines and 3D points among the single elements; groups do not affect the Z
		 * range.
		 */
		Rect3d getRect3d(){
			Rect2d rect2dSheet = sheetSet.getRect2dSheet();
			// minZ starts at +infinity and maxZ at -infinity, so the first 3D value sets both; for
			// example Z values 12.5 and 30.0 end as minZ 12.5 and maxZ 30.0.
			Rect3d rect3dSheet = new Rect3d(rect2dSheet.minX, rect2dSheet.minY, +Double.POSITIVE_INFINITY, rect2dSheet.maxX, rect2dSheet.maxY, -Double.POSITIVE_INFINITY);
			boolean is3D = false;
			DMElem[] dmElemArray = getDmElem();
			for(int ii=0; ii<dmElemArray.length; ii++) {
				if(dmElemArray[ii] instanceof DMPolyline) {
					DMPolyline dmPolyline = (DMPolyline)dmElemArray[ii];
					if(dmPolyline.is3D()) {
						double minZ = dmPolyline.getMinZ();
						double maxZ = dmPolyline.getMaxZ();
						if(minZ < rect3dSheet.minZ) {
							rect3dSheet.minZ = minZ;
						}
						if(maxZ > rect3dSheet.maxZ) {
							rect3dSheet.maxZ = maxZ;
						}
						is3D = true;
					}
				}else if(dmElemArray[ii] instanceof DMTuple) {
					DMTuple dmTuple = (DMTuple)dmElemArray[ii];
					if(dmTuple.is3D()) {
						double z = dmTuple.getCoordZ();
						if(z < rect3dSheet.minZ) {
							rect3dSheet.minZ = z;
						}
						if(z > rect3dSheet.maxZ) {
							rect3dSheet.maxZ = z;
						}
						is3D = true;
					}
				}
			}
			// With no 3D element both bounds become -999.0, so the box never keeps the starting
			// infinities.
			if(is3D == false) {
				rect3dSheet.minZ = -999.0;
				rect3dSheet.maxZ = -999.0;
			}
			return rect3dSheet;
		}
		@Override
		public int compareTo(Object object) { //　sheetNameで比較
			DataSetSheet dataSetSheet1 = (DataSetSheet)this;
			DataSetSheet dataSetSheet2 = (DataSetSheet)object;
			return dataSetSheet1.sheetName.compareTo(dataSetSheet2.sheetName);
		}
	}
	/**
	 * Writing phase: one CityGmlPrintId instance is handed to every file in this run, and the
	 * feature prefixes are handled in sorted order.
	 */
	private void process20(HashMap hashMapFeature, CityGmlFromDm2TableCodeFeature cityGmlDmTableCodeFeature, File fileSaveCityGml, CheckInfo info00, CheckInfo infoSub00) {
		CityGmlPrintId cityGmlPrintId = new CityGmlPrintId();
		Object[] objectArray = hashMapFeature.keySet().toArray();
		String[] stringArrayFeature = new String[objectArray.length];
		System.arraycopy(objectArray, 0, stringArrayFeature, 0, objectArray.length);
		// Sorting the key strings sets a fixed output order; for example "bldg" is written before
		// "tran".
		Arrays.sort(stringArrayFeature);
		for(int ii=0; ii<stringArrayFeature.length; ii++) {
			String string = "" + (1+ii) + " / " + stringArrayFeature.length + " " + stringArrayFeature[ii];
			measureString0 = string;
			DataSetFeature dataSetFeature = (DataSetFeature)hashMapFeature.get(stringArrayFeature[ii]);
			process21(dataSetFeature, cityGmlDmTableCodeFeature, cityGmlPrintId, fileSaveCityGml, info00, infoSub00);
			if(measureCanceled) {
				return;
			}
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
		}
	}
	/**
	 * Chooses the output subfolder for one feature and writes one file for each of its sheets.
	 * Prefix "uro" goes to folder "cons", the listed prefixes keep their own name, and any other
	 * prefix is logged and skipped.
	 */
	private void process21(DataSetFeature dataSetFeature, CityGmlFromDm2TableCodeFeature cityGmlDmTableCodeFeature, CityGmlPrintId cityGmlPrintId, File fileSaveCityGml, CheckInfo info00, CheckInfo infoSub00) {
		String stringFeatureName = dataSetFeature.getFratureName();
		String stringFolder = stringFeatureName;
		// The checks ignore case, but the folder keeps the prefix exactly as it appears in the
		// table, so "BLDG" is accepted and goes to a folder named "BLDG".
		if(stringFeatureName.compareToIgnoreCase("uro") == 0) {
			stringFolder = "cons";
		}else if(stringFeatureName.compareToIgnoreCase("bldg") != 0
				&& stringFeatureName.compareToIgnoreCase("brid") != 0
				&& stringFeatureName.compareToIgnoreCase("dem") != 0
				&& stringFeatureName.compareToIgnoreCase("frn") != 0
				&& stringFeatureName.compareToIgnoreCase("gen") != 0
				&& stringFeatureName.compareToIgnoreCase("luse") != 0
				&& stringFeatureName.compareToIgnoreCase("tran") != 0
				&& stringFeatureName.compareToIgnoreCase("tun") != 0
				&& stringFeatureName.compareToIgnoreCase("urf") != 0
				&& stringFeatureName.compareToIgnoreCase("veg") != 0
				&& stringFeatureName.compareToIgnoreCase("wtr") != 0) {
			ErrorLog.println("CityGmlFromDm2Action::process21 not yet featureName = " + stringFeatureName);
			return;
		}

		// mkdir creates only one level, which is enough because process03 already required the
		// parent output folder to exist.
		File fileFolder = new File(fileSaveCityGml, stringFolder);
		if(fileFolder.exists() == false) {
			boolean mkdir = fileFolder.mkdir();
			// If the folder cannot be created, this feature is reported at level 4 and skipped,
			// and process20 moves on to the next feature.
			if(mkdir == false) {
				String string = "フォルダが作成できません " + fileFolder.getAbsolutePath();
				landReport.report(4, string);
				ErrorLog.println("\"CityGmlFromDm2Action::process21 faile mkdir " + fileFolder.getAbsolutePath());
				return;
			}
			String string = "フォルダ作成 " + fileFolder.getAbsolutePath();
			landReport.report(3, string);
		}
		DataSetSheet[] dataSetSheetArray = dataSetFeature.getDataSetSheet();
		// Progress counts sheets within the current feature, while measureString0 names the
		// feature.
		measureCountAll = dataSetSheetArray.length;
		for(int ii=0; ii<dataSetSheetArray.length; ii++) {
			measureCountCurrent = ii;
			String string = "" + (1+ii) + " / " + dataSetSheetArray.length + " " + dataSetSheetArray[ii].getSheetName();
			measureString1 = string;
			process22(dataSetFeature, dataSetSheetArray[ii], cityGmlDmTableCodeFeature, cityGmlPrintId, fileFolder, info00, infoSub00);
			if(measureCanceled) {
				return;
			}
		}
	}
	
	/**
	 * Writes one sheet file named sheet name, underscore, feature, then ".gml". For example sheet
	 * "S1" gives S1_bldg.gml, and feature "uro" gives S1_cons.gml. A file with no written members
	 * is deleted afterwards.
	 */
	private void process22(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm2TableCodeFeature cityGmlDmTableCodeFeature, CityGmlPrintId cityGmlPrintId, File fileFolder, CheckInfo info00, CheckInfo infoSub00) {
		String sheetName = dataSetSheet.getSheetName();
		String stringFeatureName = dataSetFeature.getFratureName();
		String string = sheetName + "_" + stringFeatureName;
		if(stringFeatureName.compareToIgnoreCase("uro") == 0) {
			string = sheetName + "_" + "cons";
		}
		File fileCityGml = new File(fileFolder, string  + ".gml"); 
		int containCount = 0;

		PrintStream printStream = null;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileCityGml);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			// Autoflush is on and the text is encoded as UTF-8, which matches the XML declaration
			// written in process23.
			printStream = new PrintStream(bufferedOutputStream, true, "UTF-8");

			containCount = process23(dataSetFeature, dataSetSheet, cityGmlDmTableCodeFeature, cityGmlPrintId, fileCityGml, printStream, info00, infoSub00);
			
		}catch(FileNotFoundException e) {
			if(landReport != null) {
				String message = "ファイル" + fileCityGml.getAbsolutePath() + "を開くことができません"; 
				landReport.report(4, message);
				return;
			}
		}catch(UnsupportedEncodingException e) { 
			e.printStackTrace();
			return;
		}finally {
			// Closing in finally releases the file even when an exception leaves process23 early.
			if(printStream != null) {
				printStream.close();
			}
		}

		// checkError reports whether any write failed; a failure is reported at level 4 and the
		// file is kept as it is.
		if(printStream != null && printStream.checkError()) {
			landReport.report(4, fileCityGml.getAbsolutePath() + " 書き込みに失敗しました");
		}else if(containCount > 0 ) {
			String message = "地物の数=" + Fmt.insertComma(containCount);
			landReport.reportSave(fileCityGml, message);
		}else {
			// A file with no members would hold only the header, so it is removed.
			fileCityGml.delete();
		}
	}
	
	/**
	 * Writes the whole document for one sheet and returns the number of cityObjectMember blocks
	 * written. It returns 0 before writing anything when no schema version is selected.
	 */
	private int process23(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm2TableCodeFeature cityGmlDmTableCodeFeature, CityGmlPrintId cityGmlPrintId, File fileCityGml, PrintStream printStream, CheckInfo info00, CheckInfo infoSub00) {
		boolean isVersionNumber_3_0 = cityGmlFromDm2Dialog.isVersionNumber_3_0();
		boolean isVersionNumber_3_1 = cityGmlFromDm2Dialog.isVersionNumber_3_1();
		String versionNumber = null; 
		if(isVersionNumber_3_0) {
			versionNumber = "3.0";
		}else if(isVersionNumber_3_1) {
			versionNumber = "3.1";
		}else {
			ErrorLog.println("CityGmlFromDm2Action::process23 unknown version number");
			return 0;
		}

		// Namespaces cover the CityGML 2.0 modules plus urf, urg and uro under the chosen version.
		// The urf, urg and uro schema paths are relative and go two levels up from the file in its
		// feature subfolder, which is the parent of the output folder.
		String coreCityModel = "<core:CityModel\r\n" + 
				"	xmlns:xAL=\"urn:oasis:names:tc:ciq:xsdschema:xAL:2.0\"\r\n" +
				"	xmlns:gml=\"http://www.opengis.net/gml\"\r\n" +
				"	xmlns:wtr=\"http://www.opengis.net/citygml/waterbody/2.0\"\r\n" +
				"	xmlns:app=\"http://www.opengis.net/citygml/appearance/2.0\"\r\n" +
				"	xmlns:tex=\"http://www.opengis.net/citygml/texturedsurface/2.0\"\r\n" +
				"	xmlns:core=\"http://www.opengis.net/citygml/2.0\"\r\n" +
				"	xmlns:veg=\"http://www.opengis.net/citygml/vegetation/2.0\"\r\n" +
				"	xmlns:dem=\"http://www.opengis.net/citygml/relief/2.0\"\r\n" +
				"	xmlns:tran=\"http://www.opengis.net/citygml/transportation/2.0\"\r\n" +
				"	xmlns:bldg=\"http://www.opengis.net/citygml/building/2.0\"\r\n" +
				"	xmlns:grp=\"http://www.opengis.net/citygml/cityobjectgroup/2.0\"\r\n" +
				"	xmlns:tun=\"http://www.opengis.net/citygml/tunnel/2.0\"\r\n" +
				"	xmlns:frn=\"http://www.opengis.net/citygml/cityfurniture/2.0\"\r\n" +
				"	xmlns:brid=\"http://www.opengis.net/citygml/bridge/2.0\"\r\n" +
				"	xmlns:gen=\"http://www.opengis.net/citygml/generics/2.0\"\r\n" +
				"	xmlns:xlink=\"http://www.w3.org/1999/xlink\"\r\n" +
				"	xmlns:luse=\"http://www.opengis.net/citygml/landuse/2.0\"\r\n" +
				"	xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n" +
				"	xmlns:urf=\"https://www.geospatial.jp/iur/urf/" + versionNumber + "\"\r\n" +
				"	xmlns:urg=\"https://www.geospatial.jp/iur/urg/" + versionNumber + "\"\r\n" +
				"	xmlns:uro=\"https://www.geospatial.jp/iur/uro/" + versionNumber + "\"\r\n" +
				"	xsi:schemaLocation=\"http://www.opengis.net/gml\r\n" +
				"	http://schemas.opengis.net/gml/3.1.1/base/gml.xsd\r\n" +
				"	http://www.opengis.net/citygml/waterbody/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/waterbody/2.0/waterBody.xsd\r\n" +
				"	http://www.opengis.net/citygml/appearance/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/appearance/2.0/appearance.xsd\r\n" +
				"	http://www.opengis.net/citygml/texturedsurface/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/texturedsurface/2.0/texturedSurface.xsd\r\n" +
				"	http://www.opengis.net/citygml/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/2.0/cityGMLBase.xsd\r\n" +
				"	http://www.opengis.net/citygml/vegetation/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/vegetation/2.0/vegetation.xsd\r\n" +
				"	http://www.opengis.net/citygml/relief/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/relief/2.0/relief.xsd\r\n" +
				"	http://www.opengis.net/citygml/transportation/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/transportation/2.0/transportation.xsd\r\n" +
				"	http://www.opengis.net/citygml/building/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/building/2.0/building.xsd\r\n" +
				"	http://www.opengis.net/citygml/cityobjectgroup/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/cityobjectgroup/2.0/cityObjectGroup.xsd\r\n" +
				"	http://www.opengis.net/citygml/tunnel/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/tunnel/2.0/tunnel.xsd\r\n" +
				"	http://www.opengis.net/citygml/cityfurniture/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/cityfurniture/2.0/cityFurniture.xsd\r\n" +
				"	http://www.opengis.net/citygml/bridge/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/bridge/2.0/bridge.xsd\r\n" +
				"	http://www.opengis.net/citygml/generics/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/generics/2.0/generics.xsd\r\n" +
				"	https://www.geospatial.jp/iur/urf/" + versionNumber + "\r\n" +
				"	../../schemas/iur/urf/" + versionNumber + "/urbanFunction.xsd\r\n" +
				"	https://www.geospatial.jp/iur/urg/" + versionNumber + "\r\n" +
				"	../../schemas/iur/urg/" + versionNumber + "/statisticalGrid.xsd\r\n" +
				"	https://www.geospatial.jp/iur/uro/" + versionNumber + "\r\n" +
				"	../../schemas/iur/uro/" + versionNumber + "/urbanObject.xsd\r\n" +
				"	http://www.opengis.net/citygml/landuse/2.0\r\n" +
				"	http://schemas.opengis.net/citygml/landuse/2.0/landUse.xsd\">";

		// The XML declaration must come before the root element; the matching root end tag is
		// written after all members.
		printStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		
		printStream.println(coreCityModel);

		int indent = 1;
		// The sheet's bounding box, including its Z range or the -999.0 value, is written right
		// after the root start tag under the chosen coordinate system number.
		Rect3d rect3dSheet = dataSetSheet.getRect3d();
		int number = cityGmlFromDm2Dialog.getCoordSystemNumber();
		CityGmlPrintUtil.printGmlBoundedBy(printStream, indent, rect3dSheet, number);
		
		boolean isOutputOnly3D = cityGmlFromDm2Dialog.isOutputOnly3D();
		boolean isOutputBoth2D3D = cityGmlFromDm2Dialog.isOutputBoth2D3D();
		
		int containCount = 0;

		DMElem[] dmElemArray = dataSetSheet.getDmElem();
		if(dmElemArray != null) {
			for(int jj=0; jj<dmElemArray.length; jj++) {
				// With the 3D-only option, 2D elements are skipped here; otherwise every single
				// element is passed to process24.
				if(isOutputOnly3D == false || dmElemArray[jj].is3D()) {
					boolean contain = process24(dataSetFeature, dataSetSheet, cityGmlDmTableCodeFeature, dmElemArray[jj], null, cityGmlPrintId, printStream, 1, info00, infoSub00);
					if(contain) {
						containCount++;
					}
				}
			}
		}
		DMGroup[] dmGroupArray = dataSetSheet.getDmGroup();
		if(dmGroupArray != null) {
			Chk.wrt("CityGmlFromDm2Action::process23 dmGroup.length = " + dmGroupArray.length);
			for(int jj=0; jj<dmGroupArray.length; jj++) {
				DMElem[] dmElemArray2 = dmGroupArray[jj].getDmElemArrayShallow();
				// For a group, the 3D-only option is checked against the first element only.
				if(dmElemArray2 != null && (isOutputOnly3D == false || dmElemArray2[0].is3D())) {
					// Group members are sorted by figure kind before writing, so the order of the
					// group's output comes from this sort and not from the DM file.
					DMElem[] dmElemArray3 = DMElemUtil.sortByFigureKind(dmElemArray2);
					boolean contain = process24(dataSetFeature, dataSetSheet, cityGmlDmTableCodeFeature, null, dmElemArray3, cityGmlPrintId, printStream, 1, info00, infoSub00);
					if(contain) {
						containCount++;
					}
				}
			}
		}		

		printStream.println("</core:CityModel>");
		
		return containCount;
	}
	
	/**
	 * Writes one cityObjectMember for a single element (dmElem1) or for a group (dmElemArray2,
	 * with its first element standing for the group in lookups). It returns false without writing
	 * anything when the table lacks a prefix, name or LOD tag, or when a check below rejects the
	 * element.
	 */
	private boolean process24(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm2TableCodeFeature cityGmlDmTableCodeFeature, DMElem dmElem1, DMElem[] dmElemArray2, CityGmlPrintId cityGmlPrintId, PrintStream printStream, int indent, CheckInfo info00, CheckInfo infoSub00) {
		DMElem dmElem = null;
		if(dmElem1 != null) {
			dmElem = dmElem1;
		}else {
			dmElem = dmElemArray2[0];
		}
		int classCode = dmElem.getClassCode();
		int recordType = dmElem.getRecordType();
		
		String stringFeatureLeft = cityGmlDmTableCodeFeature.getFeatureLeft(classCode, recordType, landReport);
		String stringFeatureRight = cityGmlDmTableCodeFeature.getFeatureRight(classCode, recordType, landReport);
		// Either missing name only writes a Chk message, so elements with an incomplete table row
		// are left out without a report.
		if(stringFeatureLeft == null || stringFeatureLeft.length() == 0) {
			Chk.wrt("CityGmlFromDm2Action::process24 featureLeft is null for classCode = " + classCode + " recordType = " + recordType);
			return false;
		}else if(stringFeatureRight == null || stringFeatureRight.length() == 0) {
			Chk.wrt("CityGmlFromDm2Action::process24 featureRight is null for classCode = " + classCode + " recordType = " + recordType);
			return false;
		}else {
			String string_featureLeftRight = stringFeatureLeft + ":" + stringFeatureRight;
			
			String stringTag1 = cityGmlDmTableCodeFeature.getLodTag(classCode, recordType, landReport);
			if(stringTag1 == null) {
				ErrorLog.println("CityGmlFromDm2Action::process24 stringTag1 is null for classCode = " + classCode + " recordType = " + recordType);
				return false; 
			}

			// For the Building feature, an open polyline cannot form a footprint: the element is
			// reported at level 4, added to info00 as a check marker at its last point, and
			// skipped. For a group this check applies to the first element.
			if(stringFeatureRight.compareToIgnoreCase("Building") == 0) {
				if(dmElem instanceof DMPolyline) {
					DMPolyline dmPolyline = (DMPolyline)dmElem; 
					if(dmPolyline.isClosed() == false) {
						String stringSheet = dataSetSheet.getSheetName();
						int classCodePolyline = dmPolyline.getClassCode();
						String string_rest = stringSheet + " 分類コード=" + classCodePolyline;
							int recordTypePolyline = dmPolyline.getRecordType();
							string_rest += " E" + recordTypePolyline;
						string_rest += " 閉じていません";
						string_rest += " Buildingの出力をスキップします";
						landReport.report(4, string_rest);
						if(info00 != null) {
							Polyline3d polyline3d = dmPolyline.createPolyline3d();
							info00.addInfo(0, string_rest, polyline3d, dmPolyline.getLastPoint3d(), polyline3d);
						}
						return false;
					}
				}
			}
			
			// A polyline whose 2D length is exactly zero is reported, marked in info00 when given,
			// and skipped, whatever feature it belongs to.
			if(dmElem instanceof DMPolyline) {
				DMPolyline dmPolyline = (DMPolyline)dmElem; 
				double polylineLength = dmPolyline.getLength2D();
				if(polylineLength == 0) {
					String stringSheet = dataSetSheet.getSheetName();
					int classCodePolyline = dmPolyline.getClassCode();
					String string_rest = stringSheet + " 分類コード=" + classCodePolyline;
						int recordTypePolyline = dmPolyline.getRecordType();
						string_rest += " E" + recordTypePolyline;
					string_rest += " 長さがゼロです";
					string_rest += " 出力をスキップします";
					landReport.report(4, string_rest);
					if(info00 != null) {
						Polyline3d polyline3d = dmPolyline.createPolyline3d();
						info00.addInfo(0, string_rest, polyline3d, dmPolyline.getLastPoint3d(), polyline3d);
					}
					return false;
				}
			}
			
			String stringMember = "cityObject";
			// The member wrapper is always written around process25's output, and this method
			// returns true whatever process25 returns, so the member counts toward the file's
			// total.
			CityGmlPrintUtil.printOneLine(printStream, indent, "<core:" + stringMember + "Member>");
			process25(dataSetFeature, dataSetSheet, cityGmlDmTableCodeFeature, dmElem1, dmElemArray2, cityGmlPrintId, printStream, indent+1, info00, infoSub00);
			CityGmlPrintUtil.printOneLine(printStream, indent, "</core:" + stringMember + "Member>");
			return true;
		}
	}
	/**
	 * Adds the relief wrapper when needed and delegates the feature itself to process26. This
	 * method reads the feature name without a null check, relying on process24 having rejected
	 * missing names first.
	 */
	private boolean process25(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm2TableCodeFeature cityGmlDmTableCodeFeature, DMElem dmElem1, DMElem[] dmElemArray2, CityGmlPrintId cityGmlPrintId, PrintStream printStream, int indent, CheckInfo info00, CheckInfo infoSub00) {
		DMElem dmElem = null;
		if(dmElem1 != null) {
			dmElem = dmElem1;
		}else {
			dmElem = dmElemArray2[0];
		}
		int classCode = dmElem.getClassCode();
		int recordType = dmElem.getRecordType();
		
		String stringFeatureLeft = cityGmlDmTableCodeFeature.getFeatureLeft(classCode, recordType, landReport);
		String stringFeatureRight = cityGmlDmTableCodeFeature.getFeatureRight(classCode, recordType, landReport);
		if(stringFeatureLeft == null || stringFeatureLeft.length() == 0) {
			Chk.wrt("CityGmlFromDm2Action::process25 featureLeft is null for classCode = " + classCode + " recordType = " + recordType);
			return false;
		}else {
			boolean isReliefFeature = false;
			// Only the dem prefix with BreaklineRelief or MassPointRelief gets the wrapper; other
			// dem names only write a Chk message and are passed on unwrapped.
			if(stringFeatureLeft.compareToIgnoreCase("dem") == 0) {
				if(stringFeatureRight.compareToIgnoreCase("BreaklineRelief") == 0
						|| stringFeatureRight.compareToIgnoreCase("MassPointRelief") == 0) {
					isReliefFeature = true;	
				}else {
					Chk.wrt("CityGmlFromDm2Action::process25 not yet featureLeft = " + stringFeatureLeft + " featureRight = " + stringFeatureRight);
				}
			}
			// Starts one level below the member; with the wrapper it moves one more level, so a
			// call with indent 2 puts ReliefFeature at 2, lod and reliefComponent at 3, and the
			// feature at 4.
			int stringStartTagSized = indent + 1;
			int stringStartTagFeatureSpaced = indent + 1;
			String stringCityId = null;
			if(isReliefFeature) {
				// The wrapper gets its own text from cityGmlPrintId, appended inside its start
				// tag, separate from the text the inner feature gets in process26.
				String string = cityGmlPrintId.createSpaceAndString(stringFeatureLeft);
				stringCityId = string;
				String stringStartTagFeature = "<dem:ReliefFeature" + stringCityId + ">";
				CityGmlPrintUtil.printOneLine(printStream, indent, stringStartTagFeature);
				
				CityGmlPrintUtil.printOneLine(printStream, stringStartTagFeatureSpaced, "<dem:lod>" + 0 + "</dem:lod>");

				String stringComponent = "reliefComponent";
				CityGmlPrintUtil.printOneLine(printStream, stringStartTagFeatureSpaced, "<dem:" + stringComponent + ">");
				stringStartTagSized++;
			}

			boolean contain = process26(dataSetFeature, dataSetSheet, cityGmlDmTableCodeFeature, dmElem1, dmElemArray2, cityGmlPrintId, printStream, stringStartTagSized, info00, infoSub00);
			
			// The closing tags repeat the same levels as the opening ones, so the wrapper is only
			// closed when it was opened above.
			if(isReliefFeature) {
				String stringComponent = "reliefComponent";
				CityGmlPrintUtil.printOneLine(printStream, stringStartTagFeatureSpaced, "</dem:" + stringComponent + ">");

				String stringEndTagFeature = "</dem:ReliefFeature>";
				CityGmlPrintUtil.printOneLine(printStream, indent, stringEndTagFeature);
			}
			
			return contain;
		}
	}

	/**
	 * Writes the feature element itself in one of two shapes. Annotation elements and
	 * uro:DmGeometricAttribute elements go into a CityObjectGroup that holds an OtherConstruction
	 * with a consDmAttribute; everything else becomes a tag named prefix:name with its attribute
	 * blocks and geometry. It returns false only for missing table values.
	 */
	private boolean process26(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm2TableCodeFeature cityGmlDmTableCodeFeature, DMElem dmElem1, DMElem[] dmElemArray2, CityGmlPrintId cityGmlPrintId, PrintStream printStream, int indent, CheckInfo info00, CheckInfo infoSub00) {
		DMElem dmElem = null;
		if(dmElem1 != null) {
			dmElem = dmElem1;
		}else {
			dmElem = dmElemArray2[0];
		}
		int classCode = dmElem.getClassCode();
		int recordType = dmElem.getRecordType();
		
		String stringFeatureLeft = cityGmlDmTableCodeFeature.getFeatureLeft(classCode, recordType, landReport);
		String stringFeatureRight = cityGmlDmTableCodeFeature.getFeatureRight(classCode, recordType, landReport);
		if(stringFeatureLeft == null || stringFeatureLeft.length() == 0) {
			ErrorLog.println("CityGmlFromDm2Action::process26 featureLeft is null for classCode = " + classCode + " recordType = " + recordType);
			return false;
		}else if(stringFeatureRight == null || stringFeatureRight.length() == 0) {
			ErrorLog.println("CityGmlFromDm2Action::process26 featureRight is null for classCode = " + classCode + " recordType = " + recordType);
			return false;
		}else {

			String string_featureLeftRight = stringFeatureLeft + ":" + stringFeatureRight;
			
			String stringTag1 = cityGmlDmTableCodeFeature.getLodTag(classCode, recordType, landReport);
			if(stringTag1 == null) {
				ErrorLog.println("CityGmlFromDm2Action::process26 stringTag1 is null for classCode = " + classCode + " recordType = " + recordType);
				return false;
			}
			
			String stringSheet = dataSetSheet.getSheetName();
			// Each nesting level is one step deeper, so with indent 3 the group member is at 4,
			// OtherConstruction at 5, consDmAttribute at 6 and its content at 7.
			int indentAttribute = indent + 1;
			int indentFormat = indentAttribute + 1;
			int indentTag1 = indentFormat + 1;
			int indentSpace = indentTag1 + 1;
			// This grouped shape is only used for single elements; groups always take the plain
			// feature shape below.
			if(dmElem1 != null && (dmElem1 instanceof DMAnnotation || string_featureLeftRight.compareToIgnoreCase("uro:DmGeometricAttribute") == 0)) {
				CityGmlPrintUtil.printOneLine(printStream, indent, "<grp:CityObjectGroup>");
					CityGmlPrintUtil.printOneLine(printStream, indentAttribute, "<grp:groupMember>");
				
					String string = cityGmlPrintId.createSpaceAndString(stringFeatureLeft);
					String stringCityOtherConstruction = "OtherConstruction"; 
					CityGmlPrintUtil.printOneLine(printStream, indentFormat, "<uro:" + stringCityOtherConstruction + string + ">");
						String stringFeature = "cons";
						CityGmlPrintUtil.printOneLine(printStream, indentTag1, "<uro:" + stringFeature + "DmAttribute>");

						// Annotations put their geometry under uro:lod0anchorPoint; the geometric
						// attribute case uses a lod0Geometry0 tag, although
						// processPrintGeometry_uro chooses uro:lod0Geometry because it is called
						// with true.
						if(dmElem1 instanceof DMAnnotation) {
							String stringLodOrnamentPoint = "uro:lod0anchorPoint";
							boolean isPrintGeometryHere = true;
							processPrintAnnotation0(stringSheet, dmElem1, stringFeatureLeft, cityGmlPrintId, stringLodOrnamentPoint, isPrintGeometryHere, printStream, indentSpace, info00);
						}else if(string_featureLeftRight.compareToIgnoreCase("uro:DmGeometricAttribute") == 0) {
							String stringLodOrnamentPoint = "lod0Geometry0";
							boolean isPrintGeometryHere = true;
							processPrintGeometricAttribute0(stringSheet, dmElem1, stringFeatureLeft, cityGmlPrintId, stringLodOrnamentPoint, isPrintGeometryHere, printStream, indentSpace, info00);
						}else {
							ErrorLog.println("CityGmlFromDm2Action::process26　unknown setting");
							return false;
						}
						
						CityGmlPrintUtil.printOneLine(printStream, indentTag1, "</uro:" + stringFeature + "DmAttribute>");
					CityGmlPrintUtil.printOneLine(printStream, indentFormat, "</uro:" + stringCityOtherConstruction + ">");
					CityGmlPrintUtil.printOneLine(printStream, indentAttribute, "</grp:groupMember>");
				CityGmlPrintUtil.printOneLine(printStream, indent, "</grp:CityObjectGroup>");
			}else {
				// Opens the element named by the table, for example bldg:Building, with the text
				// from cityGmlPrintId appended inside the start tag.
				String string = cityGmlPrintId.createSpaceAndString(stringFeatureLeft);
				CityGmlPrintUtil.printOneLine(printStream, indent, "<" + string_featureLeftRight + string + ">");

				boolean isDmElementPrinted = false;

				// Relief features write lod 0 and a single attribute block without geometry and
				// then skip the general attribute step below; their geometry still comes from the
				// default geometry step.
				if(stringFeatureLeft.compareToIgnoreCase("dem") == 0) { 
					if(stringFeatureRight.compareToIgnoreCase("BreaklineRelief") == 0 || stringFeatureRight.compareToIgnoreCase("MassPointRelief") == 0) {
						CityGmlPrintUtil.printTagAndValue(printStream, indentAttribute, "dem:lod", 0);
						
						String stringLodOrnamentPoint = stringTag1;
						boolean isPrintGeometryHere = false;
						processPrintAttribute0(stringSheet, dmElem1, dmElemArray2, stringFeatureLeft, cityGmlPrintId, stringLodOrnamentPoint, isPrintGeometryHere, printStream, indentAttribute, info00);
						
						isDmElementPrinted = true;
					}
				}
				// A LOD tag containing "lod0Geometry" sends the geometry into the attribute block;
				// any other tag, for example a hypothetical lod1MultiSurface, is written directly
				// under the feature by processPrintGeometry_default.
				boolean isPrintGeometryToAttribute = stringTag1.indexOf("lod0Geometry") >= 0;

				if(isPrintGeometryToAttribute == false) {
					String stringLodOrnamentPoint = stringTag1;
					processPrintGeometry_default(dmElem1, dmElemArray2, cityGmlPrintId, stringLodOrnamentPoint, isPrintGeometryToAttribute, printStream, indentAttribute, info00);
				}
				
				if(isDmElementPrinted == false) {
					// A single element gets one attribute block. A group gets one block for each
					// member, each with geometry set to true, so processPrintGeometry_uro writes
					// each member's own geometry.
					if(dmElem1 != null && dmElemArray2 == null) {
						String stringLodOrnamentPoint = stringTag1;
						boolean isPrintGeometryHere = isPrintGeometryToAttribute;
						processPrintAttribute0(stringSheet, dmElem1, dmElemArray2, stringFeatureLeft, cityGmlPrintId, stringLodOrnamentPoint, isPrintGeometryHere, printStream, indentAttribute, info00);
					}else if(dmElem1 == null && dmElemArray2 != null) {
						for(int ii=0; ii<dmElemArray2.length; ii++) {
							String stringLodOrnamentPoint = stringTag1;
							boolean isPrintGeometryHere = true;
							processPrintAttribute0(stringSheet, dmElemArray2[ii], null, stringFeatureLeft, cityGmlPrintId, stringLodOrnamentPoint, isPrintGeometryHere, printStream, indentAttribute, info00);
						}
					}else {
						// Both or neither of the element and the group is set, so only a log line
						// is written and the feature closes without attributes.
						ErrorLog.println("CityGmlFromDm2Action::process26 dmElem2 = " + dmElem1 + " dmElem3 = " + dmElemArray2);
					}
				}
				
				CityGmlPrintUtil.printOneLine(printStream, indent, "</" + string_featureLeftRight + ">");
			}
			return true;
		}
	}
	/**
	 * Writes one attribute block for an element or group. The tag comes from the prefix: urf gives
	 * urf:urfDmAttribute, urg gives urg:urgDmAttribute, and any other prefix p gives
	 * uro:pDmAttribute (for example uro:bldgDmAttribute), with uro:uroDmAttribute renamed to
	 * uro:consDmAttribute.
	 */
	private void processPrintAttribute0(String stringSheet, DMElem dmElem1, DMElem[] dmElemArray2, String stringFeatureLeft, CityGmlPrintId cityGmlPrintId, String stringLodOrnamentPoint, boolean isPrintGeometryHere, PrintStream printStream, int indent, CheckInfo info00) {
		String stringTagAttribute;
		if(stringFeatureLeft.compareToIgnoreCase("urf") == 0) {
			stringTagAttribute = "urf:" + stringFeatureLeft + "DmAttribute";
		}else if(stringFeatureLeft.compareToIgnoreCase("urg") == 0) {
			stringTagAttribute = "urg:" + stringFeatureLeft + "DmAttribute";
		}else if(stringFeatureLeft.compareToIgnoreCase("uro") == 0) {
			stringTagAttribute = "uro:" + stringFeatureLeft + "DmAttribute";
		}else {
			stringTagAttribute = "uro:" + stringFeatureLeft + "DmAttribute";
		}
		if(stringTagAttribute.compareToIgnoreCase("uro:uroDmAttribute") == 0) {
			stringTagAttribute = "uro:consDmAttribute";
		}
		
		CityGmlPrintUtil.printOneLine(printStream, indent, "<" + stringTagAttribute + ">");
		int indentGeometricAttribute = indent + 1;
		CityGmlPrintUtil.printOneLine(printStream, indentGeometricAttribute, "<uro:DmGeometricAttribute>");
		int indentAttribute = indentGeometricAttribute + 1;
			boolean isPrintGeometryToAttribute = isPrintGeometryHere;
			// createRidgeline is what processPrintGeometry_uro receives as isPrintGeometryToAttribute. True selects
			// the uro:lod0Geometry tag and, for groups, the E2 polylines written as curves. False
			// keeps the given LOD tag and builds one outer polygon from the E1 polylines.
			boolean createRidgeline = isPrintGeometryHere;
			// Building groups always get their geometry inside the attribute block and use the E2
			// curve path, whatever the caller passed.
			if(stringFeatureLeft.compareToIgnoreCase("bldg") == 0) {
				if(dmElem1 == null && dmElemArray2 != null) {
					isPrintGeometryToAttribute = true;
					createRidgeline = true;
				}
			}	
			// The attribute values are written first and the geometry last, both inside
			// uro:DmGeometricAttribute.
			processPrintAttribute1(stringSheet, dmElem1, dmElemArray2, printStream, indentAttribute);
			if(isPrintGeometryToAttribute) {
				processPrintGeometry_uro(dmElem1, dmElemArray2, cityGmlPrintId, stringLodOrnamentPoint, createRidgeline, printStream, indentAttribute, info00);
			}
		CityGmlPrintUtil.printOneLine(printStream, indentGeometricAttribute, "</uro:DmGeometricAttribute>");
		CityGmlPrintUtil.printOneLine(printStream, indent, "</" + stringTagAttribute + ">");
	}
	/**
	 * Writes the uro attribute values for one element, using a group's first element when dmElem1
	 * is null. The codeSpace option adds code list paths such as
	 * ../../codelists/Common_dmCode.xml, resolved two levels above the file in the same way as the
	 * schema paths.
	 */
	private void processPrintAttribute1(String stringSheet, DMElem dmElem1, DMElem[] dmElemArray2, PrintStream printStream, int indent) {
		DMElem dmElem = null;
		if(dmElem1 != null) {
			dmElem = dmElem1;
		}else {
			dmElem = dmElemArray2[0];
		}
		boolean is = cityGmlFromDm2Dialog.isCodeSpace();
		String codeSpaceDmCode = null;
		if(is) {
			codeSpaceDmCode = "codeSpace=\"../../codelists/Common_dmCode.xml\"";
		}
		CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:dmCode", dmElem.getClassCode(), codeSpaceDmCode);
		// meshCode is the sheet name and is left out when the name is null or empty.
		if(stringSheet != null && stringSheet.length() > 0) {
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:meshCode", stringSheet);
		}
		// The detailed DM element record is optional and is placed after dmCode and meshCode.
		if(cityGmlFromDm2Dialog.isBoxElementRecord()) {
			processPrintDmElement0(dmElem, printStream, indent);
		}

		int recordType = dmElem.getRecordType();
		String stringCodeSpaceGeometryType = null;
		if(is) {
			stringCodeSpaceGeometryType = "codeSpace=\"../../codelists/Common_geometryType.xml\"";
		}
		// The record type is written with an E prefix, so record type 2 becomes "E2".
		CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:geometryType", "E" + recordType, stringCodeSpaceGeometryType);
		int mapLevel = MAP_LEVEL_2500; 
		String stringCodeSpaceMapLevel = null;
		if(is) {
			stringCodeSpaceMapLevel = "codeSpace=\"../../codelists/Common_MapLevel.xml\"";
		}
		CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:mapLevel", mapLevel, stringCodeSpaceMapLevel);
		
		int figureKind = dmElem.getFigureKind();
		String stringCodeSpaceShapeType = null;
		if(is) {
			stringCodeSpaceShapeType = "codeSpace=\"../../codelists/Common_shapeType.xml\"";
		}
		CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:shapeType", figureKind, stringCodeSpaceShapeType);
		
		int visibility = dmElem.getHiddenKind();
		// Only a non-zero hidden kind writes uro:visibility, and in that case the value written is
		// 0; elements with hidden kind 0 write no visibility tag.
		if(visibility != 0) { 
			visibility = (visibility == 0 ? 1 : 0); 
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:visibility", visibility);
		}

		boolean is3D = dmElem.is3D();
		// is3d appears only for 3D elements and then always as 1; 2D elements leave the tag out.
		if(is3D) { 
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:is3d", is3D ? 1 : 0);
		}

		// Direction elements add their angle measured in degrees from north toward east.
		if(dmElem instanceof DMDirection) {
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:angle", ((DMDirection)dmElem).getAngleDegreeFromNorthToEast(), INTEGER_VALUE_ZERO);
		}
		
		// -999.0 marks a missing elevation
		double elevation = -999.0; 
		// A polyline uses the Z of its first vertex and a point uses its own Z; other element
		// types keep -999.0.
		if(dmElem instanceof DMPolyline) {
			elevation = ((DMPolyline)dmElem).getFirstZ();
			
		}else if(dmElem instanceof DMTuple) {
			elevation = ((DMTuple)dmElem).getCoordZ();
		}
		// Values at or below -999.0 are not written, so elements without an elevation omit the
		// tag.
		if(elevation > -999.0) { 
			CityGmlPrintUtil.printTagAndValue_uom_m(printStream, indent, "uro:elevation", elevation, DECIMAL_PLACE_3);
		}

		// Annotation elements add their text, vertical flag, size, orientation, line width and
		// spacing; the label is skipped when the text is null or empty.
		if(dmElem instanceof DMAnnotation) {
			String string_annotation = ((DMAnnotation)dmElem).getAnnotation();
			if(string_annotation != null && string_annotation.length() > 0) {
				CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:label", string_annotation);
			}
			boolean isTategaki = ((DMAnnotation)dmElem).isTategaki();
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:isVertical", isTategaki ? 1 : 0);
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:size", ((DMAnnotation)dmElem).getTextHeight());
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:orientation", ((DMAnnotation)dmElem).getDirectionDegree());
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:linewidth", ((DMAnnotation)dmElem).getLineSize());
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:spacing", ((DMAnnotation)dmElem).getTextSpace());
		}
	}
	
	/**
	 * Writes a uro:DmAnnotation block: the annotation attributes first, then the anchor point
	 * geometry when isPrintGeometryHere is true.
	 */
	private void processPrintAnnotation0(String stringSheet, DMElem dmElem1, String string2, CityGmlPrintId cityGmlPrintId, String stringLodOrnamentPoint, boolean isPrintGeometryHere, PrintStream printStream, int indent, CheckInfo info00) {
		String stringTagAnnotation = "uro:DmAnnotation";
		CityGmlPrintUtil.printOneLine(printStream, indent, "<" + stringTagAnnotation + ">");
		int indentAnnotation = indent + 1;
			processPrintAnnotation1(stringSheet, dmElem1, printStream, indentAnnotation);
			if(isPrintGeometryHere) {
				processPrintGeometry_uro(dmElem1, null, cityGmlPrintId, stringLodOrnamentPoint, isPrintGeometryHere, printStream, indentAnnotation, info00);
			}
		CityGmlPrintUtil.printOneLine(printStream, indent, "</" + stringTagAnnotation + ">");
	}
	/**
	 * Same order as processPrintAttribute1, but without mapLevel, visibility, is3d, angle or
	 * elevation, and it assumes dmElem1 is not null.
	 */
	private void processPrintAnnotation1(String stringSheet, DMElem dmElem1, PrintStream printStream, int indent) {
		boolean is = cityGmlFromDm2Dialog.isCodeSpace();
		String codeSpaceDmCode = null;
		if(is) {
			codeSpaceDmCode = "codeSpace=\"../../codelists/Common_dmCode.xml\"";
		}
		CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:dmCode", dmElem1.getClassCode(), codeSpaceDmCode);
		if(stringSheet != null && stringSheet.length() > 0) {
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:meshCode", stringSheet);
		}
		if(cityGmlFromDm2Dialog.isBoxElementRecord()) {
			processPrintDmElement0(dmElem1, printStream, indent);
		}

		int recordType = dmElem1.getRecordType();
		String stringCodeSpaceGeometryType = null;
		if(is) {
			stringCodeSpaceGeometryType = "codeSpace=\"../../codelists/Common_geometryType.xml\"";
		}
		CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:geometryType", "E" + recordType, stringCodeSpaceGeometryType);
		int figureKind = dmElem1.getFigureKind();
		String stringCodeSpaceShapeType = null;
		if(is) {
			stringCodeSpaceShapeType = "codeSpace=\"../../codelists/Common_shapeType.xml\"";
		}
		CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:shapeType", figureKind, stringCodeSpaceShapeType);

		if(dmElem1 instanceof DMAnnotation) {
			String stringAnnotation = ((DMAnnotation)dmElem1).getAnnotation();
			if(stringAnnotation != null && stringAnnotation.length() > 0) {
				CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:label", stringAnnotation);
			}
			boolean isTategaki = ((DMAnnotation)dmElem1).isTategaki();
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:isVertical", isTategaki ? 1 : 0);
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:size", ((DMAnnotation)dmElem1).getTextHeight());
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:orientation", ((DMAnnotation)dmElem1).getDirectionDegree());
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:linewidth", ((DMAnnotation)dmElem1).getLineSize());
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:spacing", ((DMAnnotation)dmElem1).getTextSpace());
		}
	}
	/**
	 * Writes a uro:DmGeometricAttribute block for a single element: attributes first, then
	 * geometry when isPrintGeometryHere is true.
	 */
	private void processPrintGeometricAttribute0(String stringSheet, DMElem dmElem1, String string2, CityGmlPrintId cityGmlPrintId, String stringLodOrnamentPoint, boolean isPrintGeometryHere, PrintStream printStream, int indent, CheckInfo info00) {
		String stringTagAnnotation = "uro:DmGeometricAttribute";
		CityGmlPrintUtil.printOneLine(printStream, indent, "<" + stringTagAnnotation + ">");
		int indentAnnotation = indent + 1;
			processPrintGeometricAttribute1(stringSheet, dmElem1, printStream, indentAnnotation);
			if(isPrintGeometryHere) {
				processPrintGeometry_uro(dmElem1, null, cityGmlPrintId, stringLodOrnamentPoint, isPrintGeometryHere, printStream, indentAnnotation, info00);
			}
		CityGmlPrintUtil.printOneLine(printStream, indent, "</" + stringTagAnnotation + ">");
	}
	/**
	 * Same fields as processPrintAttribute1 except the annotation fields, and it reads only
	 * dmElem1, so it expects a single element and never a group.
	 */
	private void processPrintGeometricAttribute1(String stringSheet, DMElem dmElem1, PrintStream printStream, int indent) {
		boolean is = cityGmlFromDm2Dialog.isCodeSpace();
		String codeSpaceDmCode = null;
		if(is) {
			codeSpaceDmCode = "codeSpace=\"../../codelists/Common_dmCode.xml\"";
		}
		CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:dmCode", dmElem1.getClassCode(), codeSpaceDmCode);

		if(stringSheet != null && stringSheet.length() > 0) {
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:meshCode", stringSheet);
		}
		if(cityGmlFromDm2Dialog.isBoxElementRecord()) {
			processPrintDmElement0(dmElem1, printStream, indent);
		}

		int recordType = dmElem1.getRecordType();
		String stringCodeSpaceGeometryType = null;
		if(is) {
			stringCodeSpaceGeometryType = "codeSpace=\"../../codelists/Common_geometryType.xml\"";
		}
		CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:geometryType", "E" + recordType, stringCodeSpaceGeometryType);
		int mapLevel = MAP_LEVEL_2500; 
		String stringCodeSpaceMapLevel = null;
		if(is) {
			stringCodeSpaceMapLevel = "codeSpace=\"../../codelists/Common_MapLevel.xml\"";
		}
		CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:mapLevel", mapLevel, stringCodeSpaceMapLevel);
		
		int figureKind = dmElem1.getFigureKind();
		String stringCodeSpaceShapeType = null;
		if(is) {
			stringCodeSpaceShapeType = "codeSpace=\"../../codelists/Common_shapeType.xml\"";
		}
		CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:shapeType", figureKind, stringCodeSpaceShapeType);

		int visibility = dmElem1.getHiddenKind();
		if(visibility != 0) { 
			visibility = (visibility == 0 ? 1 : 0); 
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:visibility", visibility);
		}

		boolean is3d = dmElem1.is3D();
		if(is3d) { 
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:is3d", is3d ? 1 : 0);
		}
		if(dmElem1 instanceof DMDirection) {
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:angle", ((DMDirection)dmElem1).getAngleDegreeFromNorthToEast(), INTEGER_VALUE_ZERO);
		}
		double elevation = -999.0;
		if(dmElem1 instanceof DMPolyline) {
			elevation = ((DMPolyline)dmElem1).getFirstZ();
			
		}else if(dmElem1 instanceof DMTuple) {
			elevation = ((DMTuple)dmElem1).getCoordZ();
		}
		if(elevation > -999.0) { 
			CityGmlPrintUtil.printTagAndValue_uom_m(printStream, indent, "uro:elevation", elevation, DECIMAL_PLACE_3);
		}
	}
	
	/**
	 * Writes geometry directly under the feature; process26 calls it only with false, so the tag
	 * is the table's LOD tag, except that annotations always get uro:lod0anchorPoint.
	 */
	private void processPrintGeometry_default(DMElem dmElem1, DMElem[] dmElemArray2, CityGmlPrintId cityGmlPrintId, String stringLodOrnamentPoint, boolean isPrintGeometryToAttribute, PrintStream printStream, int indent, CheckInfo info00) {
		if(isPrintGeometryToAttribute) {
			ErrorLog.println("CityGmlFromDm2Action::processPrintGeometry_default isPrintGeometryToAttribute = " + isPrintGeometryToAttribute);
		}
		
		String stringLodGeometry = null;
		if(dmElem1 != null && dmElem1 instanceof DMAnnotation) {
			stringLodGeometry = "uro:lod0anchorPoint";
		}else {
			if(isPrintGeometryToAttribute) {
				stringLodGeometry = "uro:lod0Geometry"; 
			}else {
				stringLodGeometry = stringLodOrnamentPoint;
			}
		}
		CityGmlPrintUtil.printOneLine(printStream, indent, "<" + stringLodGeometry + ">");
		
		if(dmElem1 != null) {
			if(dmElem1 instanceof DMPolyline){
				Polyline3d polyline3d = ((DMPolyline)dmElem1).createPolyline3d();

				boolean isClosed = polyline3d.isClosed();
				// Only a closed polyline with record type 1 becomes a surface; open polylines and
				// other record types are written as curves.
				if(isClosed && dmElem1.getRecordType() == 1) { 
					double area2d = polyline3d.getArea2D();
					// A negative signed area means the opposite winding, so the ring is reversed
					// to make every written surface wind the same way; for example an area of
					// -50.0 becomes +50.0.
					if(area2d < 0.0) {
						polyline3d.reverse();
					}
					CityGmlPrintUtil.printGmlMultiSurface(printStream, indent + 1, cityGmlPrintId, polyline3d, info00); 
				}else {
					CityGmlPrintUtil.printGmlMultiCurve(printStream, indent + 1, polyline3d, info00);
				}
			}else if(dmElem1 instanceof DMTuple) {
				// A point element becomes a multipoint.
				CityGmlPrintUtil.printGmlMultiPoint(printStream, indent + 1, cityGmlPrintId, ((DMTuple)dmElem1).createPoint3d());
			}
		}else if(dmElemArray2 != null) {
			Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_default isPrintGeometryToAttribute = " + isPrintGeometryToAttribute);
			Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_default dmElem3.length = " + dmElemArray2.length);
			// For a group, true takes the E2 polylines and writes them as curves, while false
			// takes the E1 polylines and merges them into one outer polygon written as a surface;
			// a null selection writes an empty geometry tag.
			DMPolyline[] dmPolylineArray = DMPolylineUtil.castFromDmElem(dmElemArray2);
			if(dmPolylineArray != null) {
				if(isPrintGeometryToAttribute) {
					DMPolyline[] dmPolylineArrayE2 = DMPolylineUtil.selectE2(dmPolylineArray);
					if(dmPolylineArrayE2 != null) {
						Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_default dmPolylineE2.length = " + dmPolylineArrayE2.length);
						Polyline3d[] polyline3dArray = DMPolylineUtil.createPolyline3dFromE2(dmPolylineArrayE2);
						if(polyline3dArray != null) {
							CityGmlPrintUtil.printGmlMultiCurve(printStream, indent + 1, polyline3dArray, info00);
						}
					}
				}else {
					DMPolyline[] dmPolylineArrayE1 = DMPolylineUtil.selectE1(dmPolylineArray);
					if(dmPolylineArrayE1 != null) {
						Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_default dmPolylineE1.length = " + dmPolylineArrayE1.length);
						PolygonOutside polygonOutside = DMPolylineUtil.createPolygonOutsideFromE1(dmPolylineArrayE1);
						if(polygonOutside != null) {
							CityGmlPrintUtil.printGmlMultiSurface(printStream, indent + 1, cityGmlPrintId, polygonOutside, info00);
						}
					}
				}
			}
		}
		CityGmlPrintUtil.printOneLine(printStream, indent, "</" + stringLodGeometry + ">");
	}

	/**
	 * Writes geometry inside an attribute block. Annotations always use uro:lod0anchorPoint, and
	 * for other elements a true isPrintGeometryToAttribute gives uro:lod0Geometry.
	 */
	private void processPrintGeometry_uro(DMElem dmElem1, DMElem[] dmElemArray2, CityGmlPrintId cityGmlPrintId, String stringLodOrnamentPoint, boolean isPrintGeometryToAttribute, PrintStream printStream, int indent, CheckInfo info00) {
		// Callers in this class pass true here (processPrintAttribute0 only calls it when geometry
		// is wanted, and the annotation and geometric attribute paths pass true), so false only
		// writes a log line and still writes the given LOD tag.
		if(isPrintGeometryToAttribute == false) {
			ErrorLog.println("CityGmlFromDm2Action::processPrintGeometry_default isPrintGeometryToAttribute = " + isPrintGeometryToAttribute);
		}
		
		String stringLodGeometry = null;
		if(dmElem1 != null && dmElem1 instanceof DMAnnotation) {
			stringLodGeometry = "uro:lod0anchorPoint";
		}else {
			if(isPrintGeometryToAttribute) {
				stringLodGeometry = "uro:lod0Geometry"; 
			}else {
				stringLodGeometry = stringLodOrnamentPoint;
			}
		}
		CityGmlPrintUtil.printOneLine(printStream, indent, "<" + stringLodGeometry + ">");
		
		if(dmElem1 != null) {
			if(dmElem1 instanceof DMPolyline){
				// Single elements follow the same rules as processPrintGeometry_default: a closed
				// record-type-1 polyline becomes a surface reversed to positive area, other
				// polylines become curves, and points become a multipoint.
				Polyline3d polyline3d = ((DMPolyline)dmElem1).createPolyline3d();

				boolean isClosed = polyline3d.isClosed();
				if(isClosed && dmElem1.getRecordType() == 1) { 
					double area2d = polyline3d.getArea2D();
					if(area2d < 0.0) {
						polyline3d.reverse();
					}
					CityGmlPrintUtil.printGmlMultiSurface(printStream, indent + 1, cityGmlPrintId, polyline3d, info00); 
				}else {
					CityGmlPrintUtil.printGmlMultiCurve(printStream, indent + 1, polyline3d, info00);
				}
			}else if(dmElem1 instanceof DMTuple) {
				CityGmlPrintUtil.printGmlMultiPoint(printStream, indent + 1, cityGmlPrintId, ((DMTuple)dmElem1).createPoint3d());
			}
		}else if(dmElemArray2 != null) {
			Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_uro isPrintGeometryToAttribute = " + isPrintGeometryToAttribute);
			Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_uro dmElem3.length = " + dmElemArray2.length);
			DMPolyline[] dmPolylineArray = DMPolylineUtil.castFromDmElem(dmElemArray2);
			if(dmPolylineArray != null) {
				if(isPrintGeometryToAttribute) {
					DMPolyline[] dmPolylineArrayE2 = DMPolylineUtil.selectE2(dmPolylineArray);
					if(dmPolylineArrayE2 != null) {
						Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_uro dmPolylineE2.length = " + dmPolylineArrayE2.length);
						// Logs the figure kind of each E2 polyline before they are turned into
						// curves, for checking group output.
						for(int ii=0; ii<dmPolylineArrayE2.length; ii++) {
							Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_uro dmPolylineE2 figureKind = " + dmPolylineArrayE2[ii].getFigureKind());
						}
						Polyline3d[] polyline3dArray = DMPolylineUtil.createPolyline3dFromE2(dmPolylineArrayE2);
						if(polyline3dArray != null) {
							CityGmlPrintUtil.printGmlMultiCurve(printStream, indent + 1, polyline3dArray, info00);
						}
					}
				}else {
					DMPolyline[] dmPolylineArrayE1 = DMPolylineUtil.selectE1(dmPolylineArray);
					if(dmPolylineArrayE1 != null) {
						Chk.wrt("CityGmlFromDm2Action::processPrintGeometry_uro dmPolylineE1.length = " + dmPolylineArrayE1.length);
						// With false, the E1 polylines of the group are merged into one outer
						// polygon; a null result leaves the geometry tag empty.
						PolygonOutside polygonOutside = DMPolylineUtil.createPolygonOutsideFromE1(dmPolylineArrayE1);
						if(polygonOutside != null) {
							CityGmlPrintUtil.printGmlMultiSurface(printStream, indent + 1, cityGmlPrintId, polygonOutside, info00);
						}
					}
				}
			}
		}
		CityGmlPrintUtil.printOneLine(printStream, indent, "</" + stringLodGeometry + ">");
	}

	/**
	 * Wraps the DM element record in a property tag uro:dmElement and an object tag uro:DmElement,
	 * with the fields two levels inside.
	 */
	private void processPrintDmElement0(DMElem dmElem1, PrintStream printStream, int indent) {
		String stringTagDmElement = "uro:dmElement";
		String stringTagDmElement2 = "uro:DmElement";
		CityGmlPrintUtil.printOneLine(printStream, indent, "<" + stringTagDmElement + ">");
		CityGmlPrintUtil.printOneLine(printStream, indent + 1, "<" + stringTagDmElement2 + ">");
		processPrintDmElement1(dmElem1, printStream, indent + 2);
		CityGmlPrintUtil.printOneLine(printStream, indent + 1, "</" + stringTagDmElement2 + ">");
		CityGmlPrintUtil.printOneLine(printStream, indent, "</" + stringTagDmElement + ">");
	}
	/**
	 * Writes the DM element record fields. Most string fields are written only when they are
	 * non-null, non-empty and not all spaces, and the numeric ones are parsed to int before
	 * writing.
	 */
	private void processPrintDmElement1(DMElem dmElem1, PrintStream printStream, int indent) {
		boolean is = cityGmlFromDm2Dialog.isCodeSpace();
		
		String stringLocationType = dmElem1.getRegionClass();
		// Location type, info type, element key and hierarchy level follow the same rule: a blank
		// field leaves its tag out.
		if(stringLocationType != null && stringLocationType.length() > 0 && StringUtil.isSpaceAll(stringLocationType) == false) { 
			int value = StringUtil.parseInt(stringLocationType);
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:locationType", value);
		}
		
		String infoType = dmElem1.getInfoClass();
		if(infoType != null && infoType.length() > 0 && StringUtil.isSpaceAll(infoType) == false) { 
			int value = StringUtil.parseInt(infoType);
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:infoType", value);
		}
		
		String string_recogNumber = dmElem1.getRecogNumber();
		if(string_recogNumber != null && string_recogNumber.length() > 0 && StringUtil.isSpaceAll(string_recogNumber) == false) { 
			int value = StringUtil.parseInt(string_recogNumber);
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:elementKey", value);
		}
		
		String hierarchyLevel = dmElem1.getLayerLevelString();
		if(hierarchyLevel != null && hierarchyLevel.length() > 0 && StringUtil.isSpaceAll(hierarchyLevel) == false) { 
			int value = StringUtil.parseInt(hierarchyLevel);
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:hierarchyLevel", value);
		}
		
		char realDataKindChar = dmElem1.getRealDataKindChar();
		// A space character means no data kind is recorded, so the tag is left out.
		if(realDataKindChar != ' ') { 
			String codeSpaceDataType = null;
			if(is) {
				codeSpaceDataType = "codeSpace=\"../../codelists/DmElement_dataType.xml\"";
			}
			int dataType = dmElem1.getRealDataKindInt();
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:dataType", dataType, codeSpaceDataType);
		}
		
		String annotationKindString = dmElem1.getAnnotationKindString();
		// The presence test uses the string form, but the value written is the int form from
		// getAnnotationKindInt.
		if(annotationKindString != null && annotationKindString.length() > 0 && StringUtil.isSpaceAll(annotationKindString) == false) { 
			int annotationType = dmElem1.getAnnotationKindInt();
			
			String codeSpaceAnnotationType = null;
			if(is) {
				codeSpaceAnnotationType = "codeSpace=\"../../codelists/DmElement_annotationType.xml\"";
			}
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:annotationType", annotationType, codeSpaceAnnotationType);
		}
		
		String precisionType = dmElem1.getPreciseKind();
		if(precisionType != null && precisionType.length() > 0 && StringUtil.isSpaceAll(precisionType) == false) { 
			String codeSpacePrecisionType = null;
			if(is) {
				codeSpacePrecisionType = "codeSpace=\"../../codelists/DmElement_precisionType.xml\"";
			}
			int value = dmElem1.getPreciseKindInt();
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:precisionType", value, codeSpacePrecisionType);
		}
		
		String dislocationType = dmElem1.getShiftKindString();
		if(dislocationType != null && dislocationType.length() > 0 && StringUtil.isSpaceAll(dislocationType) == false) { 
			String codeSpaceDislocationType = null;
			if(is) {
				codeSpaceDislocationType = "codeSpace=\"../../codelists/DmElement_dislocationType.xml\"";
			}
			int value = dmElem1.getShiftKindValue();
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:dislocationType", value, codeSpaceDislocationType);
		}

		// breakType is always written, even when the hidden kind is 0, unlike uro:visibility in
		// the attribute block.
		int value = dmElem1.getHiddenKind();
		String codeSpaceBreakType = null;
		if(is) {
			codeSpaceBreakType = "codeSpace=\"../../codelists/DmElement_breakType.xml\"";
		}
		CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:breakType", value, codeSpaceBreakType);
	
		String stringAttributeValue = dmElem1.getAttributeString();
		if(stringAttributeValue != null && StringUtil.isSpaceAll(stringAttributeValue) == false) { 
			int string_attributeValue_int = StringUtil.parseInt(stringAttributeValue);
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:attributeValue", string_attributeValue_int);
		}
		
		String stringAttributeType = dmElem1.getAttributeClassification();
		if(stringAttributeType != null && StringUtil.isSpaceAll(stringAttributeType) == false) { 
			int attributeTypeInt = StringUtil.parseInt(stringAttributeType);
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:attributeType", attributeTypeInt);
		}
		
		String stringAttributeValueType = dmElem1.getAttributeDataFormat();
		if(stringAttributeValueType != null && StringUtil.isSpaceAll(stringAttributeValueType) == false) { 
			Chk.wrt("CityGmlFromDm2Action::processPrintAttribute1 string_attributeValueType = [" + stringAttributeValueType + "]");
			// The attribute value type is written as the raw string and is not parsed.
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:attributeValueType", stringAttributeValueType);
		}

		String stringCreationDateDm = dmElem1.getDateGet();
		if(stringCreationDateDm != null && StringUtil.isSpaceAll(stringCreationDateDm) == false) { 
			// Dates are turned into year-month form; when get_xs_gYearMonth returns null the tag
			// is left out.
			String yearMonth = DMElemUtil.get_xs_gYearMonth(stringCreationDateDm);
			if(yearMonth != null) {
				CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:creationDate", yearMonth);
			}
		}
		
		String stringUpdateDateDm = dmElem1.getDateUpdate();
		if(stringUpdateDateDm != null && StringUtil.isSpaceAll(stringUpdateDateDm) == false) { 
			String yearMonth = DMElemUtil.get_xs_gYearMonth(stringUpdateDateDm);
			if(yearMonth != null) {
				CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:updateDate", yearMonth);
			}
		}
		
		// The termination date follows the same rule as the creation and update dates.
		String stringTerminationDate = dmElem1.getDateDelete();
		if(stringTerminationDate != null && StringUtil.isSpaceAll(stringTerminationDate) == false) { 
			String yearMonth = DMElemUtil.get_xs_gYearMonth(stringTerminationDate);
			if(yearMonth != null) {
				CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:terminationDate", yearMonth);
			}
		}
	
		String stringFreeSpace = dmElem1.getFreeSpace();
		// The free space text is written unchanged whenever it is non-null and not all spaces.
		if(stringFreeSpace != null && StringUtil.isSpaceAll(stringFreeSpace) == false) { 
			CityGmlPrintUtil.printTagAndValue(printStream, indent, "uro:freeSpace", stringFreeSpace);
		}
	}
}
