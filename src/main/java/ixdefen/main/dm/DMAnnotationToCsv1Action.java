/*
 * Collects, from the DM files in a folder, the annotations whose classification code appears in a
 * code table read from an input CSV, and writes them all into one output CSV. processDialog must
 * run first, because the other methods read paths and the coordinate-column option from its
 * dialog. process02 loads the table through processOpenCsv into the two table_code_name arrays,
 * gathers DataSet rows from every file with process03, then passes them to processSaveCsv0.
 * processSaveCsv0 writes the file and adds one confirm entry per row to checkInfo2. process01
 * clears both tables afterwards, even when an exception escapes, so each run reloads the table.
 */
package ixdefen.main.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

public class DMAnnotationToCsv1Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	
	
	
	
	// ======================================================== 定数
	
	
	
	private final static String MENU_NAME = "DMの注記をCSV保存(共有デジタル地図)";
	
	/**
	 * Digits after the decimal point for the optional 南北 and 東西 columns.
	 */
	private final static int DECIMAL_PLACE_3 = 3;
	
	
	
	// ======================================================== ダイアログ
	
	/**
	 * 「分類コード」から対応表の値を引く表。
	 * [0] 「分類」
	 * [1] 「内容」
	 * 
	 * 注意！
	 * 1000 <= < 10000 の範囲に限って使う。
	 */
	private String[] table_code_name_0 = null;
	/**
	 * Holds the 「内容」 for the same code index as table_code_name_0; the two arrays are filled
	 * together and cleared together.
	 */
	private String[] table_code_name_1 = null;
	
	private DMAnnotationToCsv1Dialog dmAnnotationToCsv1Dialog = null;
	
	
	
	// ======================================================== 初期化
	
	public DMAnnotationToCsv1Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}
	
	
	
	
	// ======================================================== ダイアログ
	
	/**
	 * ダイアログ
	 */
	@Override
	public boolean processDialog() {
		// ---------- ライセンスの確認
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		// Without a license the user must confirm before continuing; declining returns false and
		// the run is abandoned.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only on first use; later runs reuse it and only
		// call initialize again.
		if (dmAnnotationToCsv1Dialog == null) {
			dmAnnotationToCsv1Dialog = new DMAnnotationToCsv1Dialog(MENU_NAME, appMediator);
			dmAnnotationToCsv1Dialog.initialize();
			dmAnnotationToCsv1Dialog.pack(); // ダイアログを適当なサイズに調整する。
			dmAnnotationToCsv1Dialog.setLocationToCenter(landFrame); // ダイアログを画面中央へ設定する。
		} else {
			dmAnnotationToCsv1Dialog.initialize();
		}
		dmAnnotationToCsv1Dialog.setVisible(true);
		
		if (!dmAnnotationToCsv1Dialog.isOK()) {
			return false; // ダイアログで[OK]以外が選択されたら中止
		}
		
		return true;
	}
	
	
	
	
	// ======================================================== 処理
	
	@Override
	public boolean process00(
		CheckInfo checkInfo,
		CheckInfo checkInfo2,
		Rect3d drawRect3d) {
		
		// Always reports success; problems found while processing are only written to landReport.
		process01(checkInfo, checkInfo2, drawRect3d);
		
		return true;
	}
	
	

	
	
	private void process01(
		CheckInfo checkInfo,
		CheckInfo checkInfo2,
		Rect3d drawRect3d) {
		
		try {
			process02(checkInfo, checkInfo2, drawRect3d);
			
		} finally {
			// Clearing the tables lets the two 10000-entry arrays be freed between runs and makes
			// the success test in process02 start from null.
			table_code_name_0 = null;
			table_code_name_1 = null;
		}
	}
	
	
	
	
	private void process02(
		CheckInfo checkInfo,
		CheckInfo checkInfo2,
		Rect3d drawRect3d) {
		
		// ====================
		// 列に「南北」「東西」を付加する
		boolean addCoordinate = dmAnnotationToCsv1Dialog.doAddCoordinate();
		landReport.report(3, "列に「南北」「東西」を付加する = "+addCoordinate);
		
		// ==================== 分類コードと区分の対応表
		
		processOpenCsv();
		// processOpenCsv leaves table_code_name_0 null on any failure (no path given, missing
		// file, unreadable CSV), and this test detects that.
		if (table_code_name_0 == null) {
			return; // 対応表が読めなければ中止
		}
		
		// ==================== DMファイルの一覧
		
		String openDmDirString = dmAnnotationToCsv1Dialog.getOpenDm();
		File openDmDir = new File(openDmDirString);
		if (!openDmDir.exists()) {
			landReport.report(4, "DMファイルのフォルダ "+openDmDir.getAbsolutePath()+" がありません");
			return;
		}
		
		File[] dmFileArr = DMFileUtil.listupDmFiles(
			openDmDir,
			landReport);
		if (dmFileArr == null) {
			return;
		}
		
		// ==================== 保存CSVファイル
		
		String saveCsvFileString = dmAnnotationToCsv1Dialog.getSaveCsv0();
		
		// Unlike the input folder, the output is a single file and must be given.
		if (saveCsvFileString == null || saveCsvFileString.length() == 0) {
			landReport.report(4, "出力のCSVファイルが指定されたいません");
			return;
		}
		
		// When isSameExtension returns false for csv, .csv is appended to the path the user gave.
		if(!StringUtil.isSameExtension(saveCsvFileString, "csv")) {
			saveCsvFileString += ".csv";
		}
		
		File saveCsvFile = new File(saveCsvFileString);
		
		// ==================== DMファイルからデータ整理
		
		ArrayList arrayList = new ArrayList(1000*1000);// 100万点用
		
		// Rows from all files go into one list, first in file order and then in annotation order,
		// so the output IDs follow that order.
		measureCountAll = dmFileArr.length;
		for (int ii=0; ii<dmFileArr.length; ii++) {
			
			measureCountCurrent = ii;
			measureString0 = (ii+1)+"/"+dmFileArr.length+" "+dmFileArr[ii].getAbsolutePath();
			
			process03(dmFileArr[ii], arrayList, checkInfo);
		}
		
		// The output file is left unwritten only when no file yielded a matching annotation.
		if (arrayList.isEmpty()) {
			landReport.report(6, "DMに該当する分類コードの注記はありません");
			return;
		}
		
		//======================================== ArrayList を DataSet[] へ変換
		Object[] objectArr = arrayList.toArray();
		// arraycopy checks each element's type at runtime; every element added by process03 is a
		// DataSet.
		DataSet[] dataSetArr = new DataSet[objectArr.length];
		System.arraycopy(objectArr, 0, dataSetArr, 0, objectArr.length);
		
		processSaveCsv0(
			dataSetArr,
			saveCsvFile,
			checkInfo,
			checkInfo2);
	}
	
	
	
	
	/**
	 * Appends a DataSet for each non-empty annotation whose code has both a 分類 and a 内容 in the
	 * table, and reports how many were taken from this file.
	 */
	private void process03(
		File dmFile,
		ArrayList arrayList,
		CheckInfo checkInfo) {
		
		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		if (dmData == null) {
			landReport.report(4, dmFile.getAbsolutePath()+" リードできません");
			return;
		}
		
		// ---------- 開いた記録
		
		landReport.reportOpen(dmFile);
		
		// ---------- 注記
		
		DMAnnotation[] annotationArray = dmData.getDmAnnotationArray();
		if (annotationArray == null || annotationArray.length == 0) {
			landReport.report(6, dmFile.getAbsolutePath()+" 注記(E7)がありません");
			return;
		}
		
		int annotationCount = 0;
		for (int ii=0; ii<annotationArray.length; ii++) {
			
			DMAnnotation annotation = annotationArray[ii];
			
			int classCode = annotation.getClassCode(); // DM 分類コード
			String dmAnnotationString = annotation.getAnnotation(); // 注記データ
			
			// Annotations with empty text are skipped before the table is consulted.
			if (dmAnnotationString == null
				|| dmAnnotationString.length() == 0) {
				continue;
			}
			
			boolean found_dm_annotation = true;
			// A code missing from the table, or one whose 分類 or 内容 cell was empty, leaves
			// found_dm_annotation false. For example, a row for 2101 with a blank third cell fills
			// only table_code_name_0[2101], so annotations with code 2101 are skipped.
			if (table_code_name_0[classCode] == null
				|| table_code_name_0[classCode].length() == 0) {
				found_dm_annotation = false;
			}
			if (table_code_name_1[classCode] == null
				|| table_code_name_1[classCode].length() == 0) {
				found_dm_annotation = false;
			}
			if (found_dm_annotation) {
				
				DataSet dataSet = new DataSet();
				
				dataSet.value_1_string_sheet = dmData.getSheetNumber(); // 図郭
				dataSet.value_2_string_classification = table_code_name_0[classCode]; // 区分コード表による「分類」
				dataSet.value_3_int_classCode = classCode; // 分類コード
				dataSet.value_4_string_content = table_code_name_1[classCode]; // 区分コード表による「内容」
				dataSet.value_5_string_annotation = dmAnnotationString; // E7. 注記データ
				dataSet.coordX = annotation.getCoordX(); // 南北 E1.測量X
				dataSet.coordY = annotation.getCoordY(); // 東西 E2.測量Y
				dataSet.coordZ = annotation.getCoordZ(); // 標高 E3.標高
				
				arrayList.add(dataSet);
				
				annotationCount++;
				
			} else {
				
				// Skipped text is written to the Chk log only when StringUtil.isFullString holds
				// for it.
				if (StringUtil.isFullString(dmAnnotationString)) {
					Chk.wrt("DMAnnotationToCsv1Action::process03 full string = "+dmAnnotationString);
				}
			}
		}
		
		landReport.report(3,
			dmFile.getAbsolutePath()+" 該当する注記の数 = "+Fmt.insertComma(annotationCount));
	}
	
	
	
	
	
	/**
	 * One output row: sheet number, table 分類, code, table 内容, annotation text, and the coordinates
	 * used for the optional columns and the confirm point.
	 */
	private class DataSet {
		
		String value_1_string_sheet = null;
		String value_2_string_classification = null;
		int value_3_int_classCode;
		String value_4_string_content = null;
		String value_5_string_annotation = null;
		double coordX = 0.0;
		double coordY = 0.0;
		double coordZ = 0.0;
	}
	
	
	
	
	private void processOpenCsv() {
		
		// ==================== CSV ファイル
		
		String openCsvFileString = dmAnnotationToCsv1Dialog.getOpenCsv();
		if (openCsvFileString == null || openCsvFileString.length() == 0) {
			landReport.report(4, "入力のCSVが指定されていません");
			return;
		}
		File openCsvFile = new File(openCsvFileString);
		if (!openCsvFile.exists()) {
			landReport.report(4, openCsvFile.getAbsolutePath()+" がありません");
			return;
		}
		
		// ==================== CSV ファイル読み込み
		
		CSVData csvData = CSVData.readCsvFile(openCsvFile, landReport);
		if (csvData == null) {
			return;
		}
		
		// ==================== table_code_name
		
		int rowCount = csvData.getRowCount();
		// The code itself is the index, so a size of 10000 covers codes up to 9999; rows outside
		// 1000 to 9999 are rejected below, and those slots stay null.
		table_code_name_0 = new String[10000]; // 1000～9999
		table_code_name_1 = new String[10000];
		
		landReport.report(3, openCsvFile.getAbsolutePath());
		
		//====================  最初の行は見出しなのでスキップする
		
		String[] strings = null;
		
		// Starts at row 1 to skip the heading; messages report ii+1, so the first data row is
		// reported as row 2.
		for (int ii=1; ii<rowCount; ii++) {
			
			strings = csvData.getString(ii);
			// A row needs at least the code, 分類 and 内容 columns and a non-empty code.
			if (strings == null
				|| strings.length < 3
				|| strings[0] == null
				|| strings[0].length() == 0) {
				continue;
			}
			
			if (!StringUtil.isIntegerNumber(strings[0])) {
				
				landReport.report(6,
					" "+(ii+1)+"行1列の "+strings[0]+" は整数ではありません");
				
				continue;
			}
			
			int tempIntCode = StringUtil.parseInt(strings[0]);
			if (!(1000 <= tempIntCode && tempIntCode < 10000)) {
				
				landReport.report(6,
					" "+(ii+1)+"行1列の "+strings[0]+" はDMの分類コードの範囲外です");
				
				continue;
			}
			
			// A code repeated in a later row overwrites the earlier entry, so the last row wins.
			table_code_name_0[tempIntCode] = strings[1];
			table_code_name_1[tempIntCode] = strings[2];
			
			landReport.report(3, " "+tempIntCode+" "+strings[1]+" "+strings[2]);
		}
		
	}
	
	
	
	
	private void processSaveCsv0(
		DataSet[] dataSetArr,
		File saveCsvFile,
		CheckInfo checkInfo,
		CheckInfo checkInfo2) {
		
		// Read again from the dialog so the heading and every row agree on the extra columns.
		boolean addCoordinate = dmAnnotationToCsv1Dialog.doAddCoordinate();
		
		// ====================
		// 範囲
		Rect2d annotationRect2d = new Rect2d();
		
		int annotationCount = 0;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(saveCsvFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			
			// ====================
			String captionStringLine = "ID,図郭,分類,DMコード,内容,注記内容";
			if (addCoordinate) {
				captionStringLine += ",南北,東西";
			}
			
			// ====================
			printStream.println(captionStringLine);
			
			for (int ii=0; ii<dataSetArr.length; ii++) {
				
				// IDs are 1-based positions in dataSetArr.
				String dataLine = (ii+1) + "";
				dataLine += ",";
				// Fields other than the annotation text are written without csvField quoting.
				dataLine += dataSetArr[ii].value_1_string_sheet;
				dataLine += ",";
				dataLine += dataSetArr[ii].value_2_string_classification;
				dataLine += ",";
				dataLine += dataSetArr[ii].value_3_int_classCode;
				dataLine += ",";
				dataLine += dataSetArr[ii].value_4_string_content;
				dataLine += ",";
				dataLine += DMSaveAnnotation1Action.csvField(dataSetArr[ii].value_5_string_annotation);
				if (addCoordinate) {
					dataLine += ",";
					// The extra columns take coordY first and then coordX.
					dataLine += Fmt.fmt(dataSetArr[ii].coordY, DECIMAL_PLACE_3);// 南北
					dataLine += ",";
					dataLine += Fmt.fmt(dataSetArr[ii].coordX, DECIMAL_PLACE_3);// 東西
				}
				printStream.println(dataLine);
				
				annotationCount++;
				
				// The confirm point keeps the X, Y, Z order of DataSet, not the order of the CSV
				// columns.
				Point3d point3d = new Point3d(
					dataSetArr[ii].coordX,
					dataSetArr[ii].coordY,
					dataSetArr[ii].coordZ);
				
				// Each row gets the next number of the counter that runs across the whole run, and
				// its whole CSV line as the message.
				consecutiveConfirm++;
				
				checkInfo2.addInfo(
					consecutiveConfirm,
					dataLine,
					point3d,
					point3d);
			}
			printStream.close();
			
			landReport.reportSave(saveCsvFile, "データの行数="+Fmt.insertComma(annotationCount));
			
		} catch (FileNotFoundException exc) {
			// If the file cannot be opened, nothing is written and no confirm entries are added.
			landReport.report(4,
				saveCsvFile.getAbsolutePath()
				+"を開くことができませんでした。他のアプリケーションで開かれているかもしれません");
		}
	}
}
