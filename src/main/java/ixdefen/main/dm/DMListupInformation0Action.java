/*
 * Lets the user pick a folder and a CSV path, then walks that folder tree in two passes and writes
 * one CSV row per DM file. The first pass only counts .dm and .kih files, so progress can show a
 * total. The second pass reads each file, collects its version string and polyline counts for
 * class codes 5101 and 5106 into a DataSet, and saves all rows to the CSV at the end. If memory
 * runs out mid-walk, the rows gathered so far are still written before the error is rethrown. A
 * cancel flag stops both passes.
 */
package ixdefen.main.dm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMSheetMain;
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

public class DMListupInformation0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "DMの情報を調べる";
	/**
	 * Number of .dm/.kih files found by the counting pass; it becomes the progress total and is
	 * reset to 0 after every run.
	 */
	private int countDmFile;
	/**
	 * Created on first use and reused by later runs, so the folder and CSV fields keep their last
	 * values between runs.
	 */
	private DMListupInformation0Dialog dmListupInformation0Dialog;
	/**
	 * Class codes whose polylines are counted; the CSV header labels 5101 as rivers and 5106 as
	 * coastlines.
	 */
	private static final int CLASS_CODE_5101 = 5101;
	private static final int CLASS_CODE_5106 = 5106;
	
	/**
	 * @param objectNeedsLicense
	 */
	public DMListupInformation0Action(boolean objectNeedsLicense, AppMediator appMediator) {
		super(MENU_NAME, objectNeedsLicense, appMediator);
	}

	/**
	 * ライセンスの判定（結果に関わらず有効とする）
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		hasLicense = true;
	}

	@Override
	public boolean processDialog() {
		boolean result = true;
		//▼ライセンス関連
		processCheckLicense();
		//▲ライセンス関連
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centres the dialog; later calls just clear the OK flag so
		// a stale OK from the previous run is not read.
		if (dmListupInformation0Dialog == null) {
			dmListupInformation0Dialog = new DMListupInformation0Dialog(MENU_NAME, classNameAction, null, appMediator);
			dmListupInformation0Dialog.initialize();
			dmListupInformation0Dialog.pack();
			dmListupInformation0Dialog.setLocationToCenter(landFrame);
		}
		else {
			dmListupInformation0Dialog.initialize();
		}
		// The dialog is modal, so this blocks until OK or Cancel disposes it.
		dmListupInformation0Dialog.setVisible(true);
		if (dmListupInformation0Dialog.isOK()) {

		}
		else {
			// A Cancel or a window close leaves isOK false, and returning false reports that the
			// run should not go on.
			result = false;
		}
		return result;
	}
	/**
	 * バッチ処理用
	 * @param fileIni
	 */
	public void processDialogForBatch(File fileIni, Reportable landReport) {
		// ライセンス判定
		processCheckLicense();
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// For batch runs the dialog is never shown; its fields come from fileIni, loaded by the
		// constructor on first use or by updateIni on reuse.
		if (dmListupInformation0Dialog == null) {
			dmListupInformation0Dialog = new DMListupInformation0Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
			dmListupInformation0Dialog.initialize();
			dmListupInformation0Dialog.pack();
			dmListupInformation0Dialog.setLocationToCenter(landFrame);
		}
		else {
			dmListupInformation0Dialog.updateIni(true, fileIni);
			dmListupInformation0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		processWithLicenseCheck(checkInfo, confirmInfo, rect3d);
		// Returns true whether or not any files were found or any CSV was written.
		return true;
	}
	private void processWithLicenseCheck(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		//▼ライセンス関連
		if (!hasLicense) {
			landReport.report(4, menuName + " - " + "ライセンスが設定されていません");
		}
		//▲ライセンス関連
		try {
			runProcess(checkInfo, confirmInfo, rect3d);
		}
		finally {
			// Runs even when runProcess throws, such as on OutOfMemoryError, so the next run
			// starts its count from zero.
			countDmFile = 0;
		}
	}
	/**
	 * One CSV row. The string fields start empty, so a missing version or class code leaves an
	 * empty cell rather than "0".
	 */
	private class DataSet {
		final File fileOpenDm;
		private String stringVersion = "";
		private String stringCount5101_all = "";
		private String stringCount5101_negative = "";
		private String stringCount5106 = "";
		DataSet(File fileOpenDm) {
			this.fileOpenDm = fileOpenDm;
		}
		String getStringVersion() {
			return stringVersion;
		}
		String getStringCount5101_all() {
			return stringCount5101_all;
		}
		String getStringCount5101_negative() {
			return stringCount5101_negative;
		}
		String getStringCount5106() {
			return stringCount5106;
		}
	}
	/**
	 * @param checkInfo
	 * @param confirmInfo
	 * @param rect3d
	 */
	private void runProcess(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		//▼フォルダ処理
		processFolder(checkInfo, confirmInfo, rect3d);
		//▲フォルダ処理
	}
	/**
	 * @param checkInfo
	 * @param confirmInfo
	 * @param rect3d
	 */
	private void processFolder(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		String openDm = dmListupInformation0Dialog.getOpenDm();
		// An empty folder field stops the run before any counting, and nothing is written to the
		// CSV.
		if (openDm == null || openDm.length() == 0) {
			landReport.report(4, "DMのフォルダが指定されていません");
			return;
		}
		File fileOpenDm = new File(openDm);
		if (!fileOpenDm.exists()) {
			landReport.report(4, fileOpenDm.getAbsolutePath() + " " + "DMのフォルダありません");
			return;
		}
		landReport.report(3, "フォルダ... " + fileOpenDm.getAbsolutePath());
		//▼件数を調べる
		this.countDmFile = 0;
		listupFiles(fileOpenDm, true, null);
		landReport.report(3, "DMファイルの総数 = " + Fmt.insertComma(this.countDmFile));
		appMediator.showReportLastRow();
		//▲件数を調べる
		//▼処理
		measureCountAll = countDmFile;
		measureCountCurrent = 0;
		// The initial capacity is the inherited consecutiveChecked value; the list grows past it
		// as needed.
		ArrayList arrayList = new ArrayList(consecutiveChecked);
		try {
			this.listupFiles(fileOpenDm, false, arrayList);
		}
		catch (OutOfMemoryError e) {
			Chk.wrt("DMListupInformation0Action::process03 OutOfMemoryError");
			// リスト処理
			if (arrayList.isEmpty() == false) {
				System.gc();
				Object[] arrayDataSet = arrayList.toArray();
				DataSet[] dataSetArray = new DataSet[arrayDataSet.length];
				System.arraycopy(arrayDataSet, 0, dataSetArray, 0, arrayDataSet.length);
				this.processSaveCsv(dataSetArray, e);
			}
			// Rethrown after the partial save so the caller still sees the failure.
			throw e;
		}
		// リスト処理
		if (arrayList.isEmpty() == false) {
			Chk.wrt("DMListupInformation0Action::process03 arrayList.size = " + arrayList.size());
			Object[] arrayDataSet = arrayList.toArray();
			DataSet[] dataSetArray = new DataSet[arrayDataSet.length];
			System.arraycopy(arrayDataSet, 0, dataSetArray, 0, arrayDataSet.length);
			this.processSaveCsv(dataSetArray, null);
		}
		//▲処理
	}
	/**
	 * @param fileDirectory
	 * @param count
	 * @param all
	 */
	private void listupFiles(File fileDirectory, boolean count, ArrayList all) {
		File[] files = fileDirectory.listFiles();
		// listFiles returns null for unreadable paths or non-directories; these are skipped
		// silently.
		if (files == null) {
			return;
		}
		int length = files.length;
		for(int iFile = 0; iFile < length; iFile++) {
			if (files[iFile].isFile()) {
				// Only .dm and .kih files are counted or read; each other file is ignored and each
				// subdirectory is descended into.
				if (StringUtil.isSameExtension(files[iFile].getName(), "dm") == true || 
						StringUtil.isSameExtension(files[iFile].getName(), "kih") == true) {
					if (count) {
						this.countDmFile++;
					}
					else {
						//▼該当フォルダ中のDM処理
						measureString0 = (measureCountCurrent + 1) + " / " + measureCountAll + " " + files[iFile].getAbsolutePath();
						processFile(files[iFile], all);
						measureCountCurrent++;
						// Each DMData goes out of scope after processFile, so collecting here
						// keeps memory use near one file at a time.
						System.gc();
						appMediator.updateMemoryStatus();
						appMediator.showReportLastRow();
						//▲該当フォルダ中のDM処理
					}
				}
			}
			else if (files[iFile].isDirectory()) {
				listupFiles(files[iFile], count, all);
			}
			// Checked after every entry. A nested call that breaks returns to its caller's loop,
			// which sees the same flag and breaks too, so the whole walk stops.
			if (measureCanceled) {
				break;
			}
		}
	}
	
	/**
	 * @param srcDm
	 * @param arrayList
	 */
	private void processFile(File srcDm, ArrayList arrayList) {
		landReport.reportOpen(srcDm, "...");
		Chk.wrt("DMListupInformation0Action::process05 fileOpenDm = " + srcDm.getAbsolutePath());
		//▲DMのオープン
		DMData dmData = DMReadAction.createDmData(srcDm, appMediator);
		// An unreadable file adds no row, but listupFiles still advances the progress count for
		// it.
		if (dmData == null) {
			return;
		}
		appMediator.updateMemoryStatus();

	    //▼DMSheetMainの処理
		DMSheetMain sheetMain = dmData.getDmSheetMain();
		DataSet dataSet = new DataSet(srcDm);
		String stringVersion = sheetMain.getVersionString();
		// A null version keeps the empty default.
		if (stringVersion != null) {
			dataSet.stringVersion = stringVersion;
		}
		//▲DMSheetMainの処理
		//▼5101河川
	    processClassCode5101(dmData, dataSet);
		//▲5101河川
		//▼5106海岸線
	    processClassCode5106(dmData, dataSet);
		//▲5106海岸線
	    arrayList.add(dataSet);
	}
	/**
	 * 
	 * @param dmData
	 * @param dataSet
	 */
	private void processClassCode5101(DMData dmData, DataSet dataSet) {
	    DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray(CLASS_CODE_5101);
	    // No polylines of this code leaves both 5101 cells empty, not zero.
	    if (dmPolylineArray == null) {
	    	return;
	    }
	    dataSet.stringCount5101_all = Integer.toString(dmPolylineArray.length);
	    // Z値が負の数を抽出
	    int count = 0;
	    for(int iDmPolyline = 0; iDmPolyline < dmPolylineArray.length; iDmPolyline++) {
	    	boolean hasNegative = false;
	    	// Only 3D polylines can count as negative; a 2D polyline is counted in the total but
	    	// never here.
	    	if (dmPolylineArray[iDmPolyline].is3D()) {
	    		int length = dmPolylineArray[iDmPolyline].getCount();
	    		double[] z = dmPolylineArray[iDmPolyline].getZ();
	    		// Stops at the first negative Z, so each polyline is counted at most once. For
	    		// example, three polylines where one is 3D with Z {1.0, -0.5} give an all count of
	    		// "3" and a negative count of "1".
	    		for (int iPoint = 0; iPoint < length; iPoint++) {
	    			if (z[iPoint] < 0) {
	    				hasNegative = true;
	    				break;
	    			}
				}
	    	}
	    	if (hasNegative) {
		    	count++;
	    	}
	    }
	    // A zero count keeps the cell empty rather than writing "0".
	    if (count > 0) {
		    dataSet.stringCount5101_negative = Integer.toString(count);
	    }
	}
	/**
	 * 
	 * @param dmData
	 * @param dataSet
	 */
	private void processClassCode5106(DMData dmData, DataSet dataSet) {
	    DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray(CLASS_CODE_5106);
	    if (dmPolylineArray == null) {
	    	return;
	    }
	    // Only the number of 5106 polylines is recorded; their coordinates are not checked.
	    dataSet.stringCount5106 = Integer.toString(dmPolylineArray.length);
	}
	/**
	 * @param fileOpenDm
	 * @param dmData
	 */
	private void processGroupHeaderRecord(File fileOpenDm, DMData dmData, DataSet dataSet) {
	    //▼グループヘッダレコードの処理
	    DMGroup[] dmGroup1 = dmData.getDmGroupArrayShallow();
	    // Writes each top-level group's class code and child-group count to the debug log. It
	    // skips groups without children.
	    if (dmGroup1 == null) {
	    	ErrorLog.println("DMListupInformation0Action::processGroupHeaderRecord dmGroup1 is null");
	    	return;
	    }
	    for(int iDmGroup1 = 0; iDmGroup1 < dmGroup1.length; iDmGroup1++) {
	    	DMGroup[] dmGroup2 = dmGroup1[iDmGroup1].getDmGroupArrayShallow();
	    	if (dmGroup2 == null) {
	    		continue;
	    	}
	    	int classCode1 = dmGroup1[iDmGroup1].getClassCode();
			Chk.wrt("DMListupInformation0Action::processGroupHeaderRecord classCode1 = " + classCode1 + " dmGroup2.length = " + dmGroup2.length);
	    }
		DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray();
		if (dmPolylineArray == null) {
			return;
		}
		for(int iDmPolyline = 0; iDmPolyline < dmPolylineArray.length; iDmPolyline++) {
			int classCode = dmPolylineArray[iDmPolyline].getClassCode();
			// Among building polylines, only figure kind 31 is logged, with its file path; other
			// kinds pass silently.
			if (DMInfo.isBuilding(classCode)) {
				int figureKind = dmPolylineArray[iDmPolyline].getFigureKind();
				switch(figureKind) {
				case 31:
					Chk.wrt("DMListupInformation0Action::processGroupHeaderRecord classCode = " + classCode + " figureKind = " + figureKind + " " + fileOpenDm.getAbsolutePath());
					break;
				default:
					break;
				}
			}
			
		}
	}
	/**
	 * @param dataSetArray
	 * @param ret
	 */
	private void processSaveCsv(DataSet[] dataSetArray, OutOfMemoryError ret) {
		String saveCsv = dmListupInformation0Dialog.getSaveCsv();
		// An empty CSV field skips saving, and the collected rows are dropped without a message.
		if (saveCsv == null || saveCsv.length() == 0) {
			return;
		}
		// A path such as "out.txt" becomes "out.txt.csv"; a path already ending in .csv is kept.
		if (StringUtil.isSameExtension(saveCsv, "csv") == false) {
			saveCsv = saveCsv + ".csv";
		}
		File fileCsv = new File(saveCsv);
		PrintStream out = null;
	    try {
	    	// FileOutputStream replaces any existing file at this path.
	    	FileOutputStream fileOutputStream = new FileOutputStream(fileCsv);
	    	out = new PrintStream(fileOutputStream);
			// Five columns, in the same order as the row fields below.
			String string = 
				"File,"
				+ "バージョン";
			string += ",5101河川";
			string += ",5101河川(負値有)";
			string += ",5106海岸線";
			out.println(string);
			for(int iRow = 0; iRow < dataSetArray.length; iRow++) {
				String string1 = dataSetArray[iRow].fileOpenDm.getAbsolutePath() + 
					"," + 
					dataSetArray[iRow].getStringVersion() + 
					"," + 
					dataSetArray[iRow].getStringCount5101_all() + 
					"," + 
					dataSetArray[iRow].getStringCount5101_negative() + 
					"," + 
					dataSetArray[iRow].getStringCount5106() ;
				out.println(string1);
			}
			// The OutOfMemoryError is passed only from the catch in processFolder, so this note
			// marks a partial list.
			if (ret != null) {
				out.println("メモリ不足で、中断しました");
			}
			if (measureCanceled) {
				out.println("キャンセルボタンで、中断しました");
			}
			landReport.reportSave(fileCsv, "データの行数=" + Fmt.insertComma(dataSetArray.length));
		} catch (FileNotFoundException e) {
			landReport.report(4, fileCsv.getAbsolutePath() + " " + "保存のため開くことができません");
			return;
		}
		finally {
	    	if (out != null) {
	    		out.close();
	    	}
		}
	}

}
