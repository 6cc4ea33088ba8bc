/*
 * Converts inspection-result CSV rows whose first column is LS0309 into point shapefile records
 * and confirmation entries. Each such row is placed at a point from a DEM text file. process00
 * goes through process01 and process02, which validate the DEM folder, list its TXT files and
 * handle either one CSV file or a folder of CSVs. Each CSV then goes through process03, which
 * picks the DEM file and reads its points, then process04, which reads the CSV and builds the
 * shapefile, and process05_LS0309 for each matching row. The dialog field is shared across calls,
 * as are the inherited license flag, progress fields and the consecutiveChecked/consecutiveConfirm
 * counters that number check and confirm entries.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Keeps one dialog per action instance, so settings entered in it persist between runs.
 */
public class CSVCsvToPointShp3Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the action name passed to the superclass and as the title of the license
	 * confirmation and the dialog.
	 */
	private static final String MENU_NAME = "CSVをポイントのシェープに変換(検査結果)";  
	/**
	 * Compared case-insensitively with column 0, so both "LS0309" and "ls0309" rows are converted.
	 */
	private static final String ERROR_CODE_LS0309 = "LS0309";
	/**
	 * Serves as the minimum column count a row needs and as the number of CSV columns copied into
	 * shapefile fields; field arrays use this plus one for the extra DEM field.
	 */
	private static final int ROW_COUNT_CSV_CHECK_LIST_5 = 5;
	/**
	 * Name of the sixth shapefile field, which holds a point's source string when it has one.
	 */
	private static final String FIELD_NAME_DEM_TXT = "dem_txt";
	
	/**
	 * Created lazily on the first dialog call and reused afterwards.
	 */
	private CSVCsvToPointShp3Dialog csvCsvToPointShp3Dialog = null;
	
	/**
	 * Constructor.
	 * @param enabledParam
	 * @param appMediatorParam
	 */
	public CSVCsvToPointShp3Action(boolean enabledParam, AppMediator appMediatorParam) {
		super(MENU_NAME, enabledParam, appMediatorParam);
	}

	/*************************************************************
	 * ライセンスの確認
	 *************************************************************/
	private void processCheckLicense(){
		// Only ever sets the flag to true and never clears it, so once licensed, the instance
		// stays licensed.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/*************************************************************
	 * メインダイアログ実行
	 * @return false キャンセル
	 *************************************************************/
	@Override
	public boolean processDialog(){
		processCheckLicense();
		if (hasLicense == false) {
			// Without a license the user may still continue; a false answer cancels the whole
			// action.
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを保存しません") == false) {
				return false;  // キャンセル
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// keeping its size and position.
		if (csvCsvToPointShp3Dialog == null) {
			csvCsvToPointShp3Dialog = new CSVCsvToPointShp3Dialog(MENU_NAME, className, null, appMediator);
			csvCsvToPointShp3Dialog.initialize();
			csvCsvToPointShp3Dialog.pack();
			csvCsvToPointShp3Dialog.setLocationToCenter(landFrame);
		}
		else {
			csvCsvToPointShp3Dialog.initialize();
		}
		csvCsvToPointShp3Dialog.setVisible(true);
		// False here means the user did not confirm the dialog.
		if (csvCsvToPointShp3Dialog.isOK() == false) {
			return false;
		}
		return true;
	}
	
	/*************************************************************
	 * バッチ用設定 メインダイアログ実行
	 * @param iniFile
	 * @param reportable
	 *************************************************************/
	public void processDialogForBatch(File iniFile, Reportable reportable){
		// Unlike processDialog, this neither asks about the license nor shows the dialog; settings
		// come from iniFile.
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		if (csvCsvToPointShp3Dialog == null) {
			csvCsvToPointShp3Dialog = new CSVCsvToPointShp3Dialog(MENU_NAME, className, iniFile, appMediator);
			csvCsvToPointShp3Dialog.initialize();
			csvCsvToPointShp3Dialog.pack();
			csvCsvToPointShp3Dialog.setLocationToCenter(landFrame);
		}
		else {
			// Reloads settings from the new ini before initialize, so a reused dialog reflects the
			// current batch file.
			csvCsvToPointShp3Dialog.updateIni(true, iniFile);
			csvCsvToPointShp3Dialog.initialize();
		}
	}
	
	
	/*************************************************************
	 * 実行
	 *************************************************************/
	@Override
	public boolean process00(CheckInfo clearCheckInfo, CheckInfo clearConfirmInfo, Rect3d clearRect){
		// Failures are reported through landReport only; the caller always gets true.
		process01(clearCheckInfo, clearConfirmInfo, clearRect);
		return true;  // always
	}
	
	private void process01(CheckInfo clearCheckInfo, CheckInfo clearConfirmInfo, Rect3d clearRect){
		if (hasLicense == false) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		
		process02(clearCheckInfo, clearConfirmInfo, clearRect);
	}
	
	public void process02(CheckInfo clearCheckInfo, CheckInfo clearConfirmInfo, Rect3d clearRect){
		// The DEM path is a folder whose TXT files are candidates for matching each CSV by name.
		String fileOpenTxtDem = csvCsvToPointShp3Dialog.getOpenTxtDem();
		if (fileOpenTxtDem == null || fileOpenTxtDem.length() == 0) {
			landReport.report(4, "検査対象のDEMのTXTファイル（入力フォルダ）が指定されていません");
			return;
		}
		File demFolder = new File(fileOpenTxtDem);
		if (demFolder.exists() == false) {
			landReport.report(4, "検査対象のDEMのTXTファイルのフォルダがありません " + demFolder.getAbsolutePath());
			return;
		}
		// A null listing ends the run.
		File[] demFiles = TXTFileUtil.listupTxtFiles(demFolder, landReport);
		if (demFiles == null) {
			return;
		}
		
		landReport.report(3, "検査対象のDEMのTXTファイルのファイル数 = " + demFiles.length);
		for (int ii = 0; ii < demFiles.length; ii++) {
			landReport.report(3, " " + demFiles[ii].getAbsolutePath());
		}
		
		// ファイル
		boolean csvIsFile = csvCsvToPointShp3Dialog.isFileOrFolderFile();
		if (csvIsFile == false) {
			String folderOpenCsvCheckList = csvCsvToPointShp3Dialog.getOpenCsvCheckList();
			if (folderOpenCsvCheckList == null || folderOpenCsvCheckList.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File csvFolder = new File(folderOpenCsvCheckList);
			if (csvFolder.exists() == false) {
				landReport.report(4, "フォルダ[" + folderOpenCsvCheckList + "]がありません");
				return;
			}
			if (csvFolder.isDirectory() == false) {
				landReport.report(4, "フォルダ[" + folderOpenCsvCheckList + "]はフォルダではありません");
				return;
			}
			// listFiles returns null when the path cannot be listed; that case and an empty folder
			// both stop the run.
			File[] csvFolderFiles = csvFolder.listFiles();
			if (csvFolderFiles == null || csvFolderFiles.length == 0) {
				landReport.report(4, "フォルダ[" + folderOpenCsvCheckList + "]にファイルがありません");
				return;
			}
			
			landReport.report(3, "入力フォルダ " + csvFolder.getAbsolutePath());
			String csvExtension = "csv";
			ArrayList<File> filesCSV = new ArrayList<File>(csvFolderFiles.length);
			for (int ii = 0; ii < csvFolderFiles.length; ii++) {
				String toCompareName = csvFolderFiles[ii].getName();
				// Only files with a csv extension are kept, e.g. "a.csv" stays and "a.txt" is
				// dropped.
				if (StringUtil.isSameExtension(toCompareName, csvExtension)) {
					filesCSV.add(csvFolderFiles[ii]);
				}
			}
			if (filesCSV.isEmpty()) {
				landReport.report(4, "フォルダ[" + folderOpenCsvCheckList + "]には拡張子" + csvExtension + "のファイルがありません");
				return;
			}
			// Copies the list elements into a typed File array.
			Object[] objectFilesCSV = filesCSV.toArray(); 
			File[] csvFiles = new File[objectFilesCSV.length];
			System.arraycopy(objectFilesCSV, 0, csvFiles, 0, objectFilesCSV.length);
			// An output folder is optional; if blank, no shapefile is written, but check and
			// confirm entries are still added. If given, it must exist.
			File saveShpPoint = null;
			String fileSaveShpPoint = csvCsvToPointShp3Dialog.getSaveShpPoint();
			if (fileSaveShpPoint != null && fileSaveShpPoint.length() > 0) {
				saveShpPoint = new File(fileSaveShpPoint);
				if (saveShpPoint.exists() == false) {
					landReport.report(4, "シェープファイル保存フォルダ" + saveShpPoint.getAbsolutePath() + "がありません");
					return;
				}
			}
			// Progress fields: the current index is zero-based while the label is one-based, e.g.
			// "2 / 5 b.csv" for the second of five files.
			measureCountAll = csvFiles.length;
			for (int ii = 0; ii < csvFiles.length; ii++) {
				measureCountCurrent = ii;  // 0 start
				measureString0 = (ii + 1) + " / " + csvFiles.length + " " + csvFiles[ii].getName();
				
				// 入力 csvFiles[ii]
				String outShpPointName1 = StringUtil.getChangedExtension(csvFiles[ii].getName(), "shp");
				File fileOpenShpPoint2 = null;
				if (saveShpPoint != null) {
					fileOpenShpPoint2 = new File(saveShpPoint, outShpPointName1);
				}
				
				process03(csvFiles[ii], demFiles, fileOpenShpPoint2, clearCheckInfo, clearConfirmInfo);
				
				// Runs after each file; cancellation is checked only between files, so the current
				// file always finishes.
				System.gc();
				appMediator.updateMemoryStatus();
				if (measureCanceled) {
					return;
				}
			}
		}
		else {
			String fileOpenCsvCheckList = csvCsvToPointShp3Dialog.getOpenCsvCheckList();
			if (fileOpenCsvCheckList == null || fileOpenCsvCheckList.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File csvFile = new File(fileOpenCsvCheckList);
			if (csvFile.exists() == false) {
				landReport.report(4, "ファイル[" + fileOpenCsvCheckList + "]がありません");
				return;
			}
			if (csvFile.isFile() == false) {
				landReport.report(4, "ファイル[" + fileOpenCsvCheckList + "]はファイルではありません");
				return;
			}
			landReport.report(3, "入力ファイル " + csvFile.getAbsolutePath());

			File fileOpenShpPoint = null;
			String fileSaveShpPoint = csvCsvToPointShp3Dialog.getSaveShpPoint();
			if (fileSaveShpPoint != null && fileSaveShpPoint.length() > 0) {
				// A path without the shp extension gets it appended, e.g. "out" becomes "out.shp".
				if (StringUtil.isSameExtension(fileSaveShpPoint, "shp") == false) {
					fileSaveShpPoint += ".shp";
				}
				fileOpenShpPoint = new File(fileSaveShpPoint);
				landReport.report(3, "出力ファイル " + fileOpenShpPoint.getAbsolutePath());
			}
			
			process03(csvFile, demFiles, fileOpenShpPoint, clearCheckInfo, clearConfirmInfo);
		}
	}
	
	/*************************************************************
	 * 共通
	 * @param fileOpenCsvCheckList
	 * @param demFiles
	 * @param fileOpenShpPoint
	 * @param clearCheckInfo
	 * @param clearConfirmInfo
	 *************************************************************/
	private void process03(File fileOpenCsvCheckList, File[] demFiles, File fileOpenShpPoint, CheckInfo clearCheckInfo, CheckInfo clearConfirmInfo){
		Chk.wrt("CSVCsvToPointShp3Action::process03 fileOpenCsvCheckList = " + fileOpenCsvCheckList.getAbsolutePath());
		// Confirm numbering restarts at 1 for each CSV, while consecutiveChecked keeps counting
		// across files.
		consecutiveConfirm = 0;  // 初期化
		// Matching is a lowercase substring test of body names: "Area1.csv" matches both
		// "dem_area1.txt" and "area10.txt", and the first such file in demFiles order wins.
		String csvBodyName = StringUtil.getBodyName(fileOpenCsvCheckList.getName()).toLowerCase();
		File fileOpenTxtDem1 = null;
		for (int ii = 0; ii < demFiles.length; ii++) {
			String demBodyName = StringUtil.getBodyName(demFiles[ii].getName()).toLowerCase();
			if (demBodyName.indexOf(csvBodyName) >= 0) {
				fileOpenTxtDem1 = demFiles[ii];
				break;
			}
		}
		// A CSV without a matching DEM file is reported and skipped; in folder mode the loop moves
		// on to the next CSV.
		if (fileOpenTxtDem1 == null) {
			landReport.report(4, fileOpenCsvCheckList.getName() + " に対応するDEMのTXTファイルがありません");
			return;
		}
		
		Chk.wrt("CSVCsvToPointShp3Action::process03 fileOpenTxtDem1 = " + fileOpenTxtDem1.getAbsolutePath());
		Point3s[] point3sGeoId = TXTReadPointUtil.readPointFile0(fileOpenTxtDem1,
			1,
			2,
			3,
			true,
			0.0,
			0,
			null, landReport);
		// A null result ends processing for this CSV without writing anything.
		if (point3sGeoId == null) {
			return;
		}
		Chk.wrt("CSVCsvToPointShp3Action::process03 point3s.length = " + Fmt.insertComma(point3sGeoId.length));
		
		// 範囲
		Rect3d rect3dLandmark = new Rect3d();
		rect3dLandmark.expand(point3sGeoId);
		Polyline3d coverLandmark = rect3dLandmark.createPolyline3dBox1();
		Point3d pointLandmark = rect3dLandmark.createPoint3d();
		// チェック結果を入れる
		String infoTextLandmark = fileOpenTxtDem1.getName() + " ポイント数=" + Fmt.insertComma(point3sGeoId.length);
		// Incremented once per CSV that found a DEM file and read its points.
		consecutiveChecked++;
		clearCheckInfo.addInfo(consecutiveChecked, infoTextLandmark, coverLandmark, pointLandmark, coverLandmark);
		
		process04(fileOpenCsvCheckList, fileOpenTxtDem1, point3sGeoId, fileOpenShpPoint, clearCheckInfo, clearConfirmInfo);
	}
	
	/*************************************************************
	 * 共通
	 * @param fileOpenCsvCheckList
	 * @param fileOpenTxtDem1
	 * @param point3sGeoId
	 * @param fileOpenShpPoint
	 * @param clearCheckInfo
	 * @param clearConfirmInfo
	 *************************************************************/
	private void process04(File fileOpenCsvCheckList, File fileOpenTxtDem1, Point3s[] point3sGeoId, File fileOpenShpPoint, CheckInfo clearCheckInfo, CheckInfo clearConfirmInfo){
		// A null result is logged and ends this CSV's processing.
		CSVData csvData = CSVData.readCsvFile(fileOpenCsvCheckList, landReport);
		if (csvData == null) {
			ErrorLog.println("CSVCsvToPointShp3Action::process04 null csvData " + fileOpenCsvCheckList.getAbsolutePath());
			return;
		}
		int countRow = csvData.getRowCount();
		Chk.wrt("CSVCsvToPointShp3Action::process04 countRow = " + countRow);
		landReport.reportOpen(fileOpenCsvCheckList, "行数=" + Fmt.insertComma(countRow));
		// Builds six character fields of width 254, named "1" to "5" for CSV columns 0-4; the last
		// one is renamed dem_txt. The decimal, count and index arrays stay all zero.
		String[] fieldNames_Shp = new String[ROW_COUNT_CSV_CHECK_LIST_5 + 1];
		char[] fieldTypes_Shp = new char[ROW_COUNT_CSV_CHECK_LIST_5 + 1];
		int[] fieldLengths_Shp = new int[ROW_COUNT_CSV_CHECK_LIST_5 + 1];
		int[] fieldDecimal_Shp = new int[ROW_COUNT_CSV_CHECK_LIST_5 + 1];
		int[] fieldCount_Shp = new int[ROW_COUNT_CSV_CHECK_LIST_5 + 1];
		int[] fieldIndex_Shp = new int[ROW_COUNT_CSV_CHECK_LIST_5 + 1];
		for (int ii = 0; ii < ROW_COUNT_CSV_CHECK_LIST_5 + 1; ii++) {
			fieldNames_Shp[ii] = Integer.toString(ii + 1);
			fieldTypes_Shp[ii] = 'C';
			fieldLengths_Shp[ii] = 254;  // MAX
		}
		fieldNames_Shp[ROW_COUNT_CSV_CHECK_LIST_5] = FIELD_NAME_DEM_TXT;
		
		// SHPData (出力ファイルが無い場合は作らない)
		SHPData shpData = null;
		// With no output path, shpData stays null and rows only add confirm entries.
		if (fileOpenShpPoint != null) {
			shpData = new SHPData(11, fileOpenShpPoint.getName(),
				fileOpenShpPoint.getAbsolutePath(),
				fieldNames_Shp, fieldTypes_Shp, fieldLengths_Shp, fieldDecimal_Shp, fieldCount_Shp, fieldIndex_Shp,
				landReport);
			shpData.setEditable();
		}
		for (int ii = 0; ii < countRow; ii++) {  // 0 start
			int dataSize = csvData.getColumnCount(ii);
			// Rows with fewer than five columns, or with an empty first column, are skipped; rows
			// with other codes are ignored.
			if (dataSize < ROW_COUNT_CSV_CHECK_LIST_5) {
				continue;
			}
			
			String string0 = csvData.getString(ii, 0);
			if (string0 == null || string0.length() == 0) {
				continue;
			}
			else if (string0.compareToIgnoreCase(ERROR_CODE_LS0309) == 0) {
				Chk.wrt("CSVCsvToPointShp3Action::process04 ii = " + ii + " string0 = " + string0);
				// Passes both the comma-joined row, used as the confirm label, and its split
				// columns.
				process05_LS0309(fileOpenCsvCheckList, ii, csvData.getStringWithComma(ii), csvData.getString(ii),
					point3sGeoId, shpData, clearCheckInfo, clearConfirmInfo);
			}
		}
		
		// 書き込み
		if (shpData != null && shpData.hasAliveShape()) {
			int countdata = shpData.getRecordCountAlive();
			if (countdata > 0) {
				boolean showCopyRight = !hasLicense;
				SHPWriteUtil.writeShpFile(shpData, fileOpenShpPoint, landReport, "ポイント数=" + Fmt.insertComma(countdata), showCopyRight);
			}
		}
	}
	
	/*************************************************************
	 * 行毎
	 * @param fileOpenCsvCheckList
	 * @param ii
	 * @param stringLS0309
	 * @param strings
	 * @param point3sGeoId
	 * @param shpData
	 * @param clearCheckInfo
	 * @param clearConfirmInfo
	 *************************************************************/
	private void process05_LS0309(File fileOpenCsvCheckList, int ii, String stringLS0309, String[] strings, Point3s[] point3sGeoId, SHPData shpData, CheckInfo clearCheckInfo, CheckInfo clearConfirmInfo){
        // 4列目の "[" と "行" の間の番号を取り出す
        String string4 = strings[3];
        // Column 4 must hold both "[" and "行"; the text between them is the DEM line number, e.g.
        // "x[123行" gives "123".
        int index0 = string4.indexOf("[");
        if (index0 < 0) {
        	return;
        }
        int index1 = string4.indexOf("行");
        if (index1 < 0) {
        	return;
        }
        Chk.wrt("FireAndSmokeCsv::process05_LS0309 index0 = " + index0 + " index1 = " + index1);
        String stringNumber = string4.substring(index0 + 1, index1);
    	Chk.wrt("FireAndSmokeCsv::process05_LS0309 stringNumber = " + stringNumber);
        // The parsed number is one-based: 123 selects point3sGeoId[122].
        int numberDem = StringUtil.parseInt(stringNumber);
        
        // 地点
        int indexDem0 = numberDem - 1;
        // Numbers outside 1..point count are logged to ErrorLog and the row adds nothing.
        if (0 <= indexDem0 && indexDem0 < point3sGeoId.length) {
        	Point3s point3s = point3sGeoId[indexDem0];
    		
    		// SHP
    		if (shpData != null) {
    			SHPRecord shpRecord = shpData.createNewRecord();
    			// Copies CSV columns 0-4 into fields "1" to "5".
    			for (int jj = 0; jj < ROW_COUNT_CSV_CHECK_LIST_5; jj++) {
    				shpRecord.setAttributeString(jj, strings[jj]);
    			}
    			Object sourceObject = point3s.getSource();
    			// The dem_txt field is filled only when the point's source is a String; the
    			// instanceof test also rules out null.
    			if (sourceObject != null && sourceObject instanceof String) {
    				shpRecord.setAttributeString(FIELD_NAME_DEM_TXT, (String)sourceObject);
    			}
    			SHPRecordUtil.addPoint3d(shpRecord, point3s);
    			shpData.addRecord(shpRecord);
    		}
    		
    		// Each converted row adds one confirm entry at the DEM point, numbered by
    		// consecutiveConfirm and labelled with the file name, the one-based CSV row such as
    		// "12行", and the whole row.
    		if (clearConfirmInfo != null) {
    			Point3d point3d = new Point3d(point3s.x, point3s.y, point3s.z);
    			String infoText = fileOpenCsvCheckList.getName() + " " + (ii + 1) + "行" + " " + stringLS0309;
    			consecutiveConfirm++;
    			clearConfirmInfo.addInfo(consecutiveConfirm, infoText, point3d, point3d);
    		}
        }
        else {
        	ErrorLog.println("FireAndSmokeCsv::process05_LS0309 numberDem = " + numberDem);
        }
	}
	
}
