/*
 * Counts the elements in a folder of public survey DM files by class code and record type, and
 * writes the counts as CSV tables. processDialog sets the paths through a dialog that is created
 * on first use, and it must run before process00 because the processing reads those paths from it.
 * process02 loads a class-code and name table from an input CSV into two 10000-slot arrays indexed
 * by code. For each DM file, process03 counts into a fresh DataSet array, writes a CSV for that
 * file and adds its counts to a running total. The totals go to one summary CSV when a path is
 * given, and without a license one element in ten is left out of every count.
 */
package ixdefen.main.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 公共測量データの要素数CSVファイルを保存するクラスです.
 */
public class DMCountElem2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** 要素数CSV保存2のメニュー表示名 */
	private static final String MENU_NAME = "要素数CSV保存2";

	/** ゼロの要素数(0)を出力するか？ */
	private static final boolean OUTPUT_ZERO = false;

	/** このアクションの設定ダイアログです */
	private DMCountElem2Dialog dmCountElem2Dialog;

	/**
	 * 要素数CSV保存2のコンストラクターです.
	 * 
	 * @param appMediator
	 *            このアクションの親
	 */
	public DMCountElem2Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * このアクションの設定ダイアログ
	 * 
	 * @return ダイアログでOKが押されたらtrue
	 */
	@Override
	public boolean processDialog() {

		// The license flag is only ever raised here; when it is not set, the user must confirm
		// going on with partial counts, and cancelling returns false so nothing is processed.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		if (!hasLicense) {
			String title = MENU_NAME;
			String message = "ライセンスが設定されていないので、一部のデータしかカウントしません";
			boolean confirm = appMediator.showConfirmDialog(title, message);

			if (confirm == false) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centered only on first use; later calls reuse it and
		// only run initialize again.
		if (dmCountElem2Dialog == null) {
			dmCountElem2Dialog = new DMCountElem2Dialog(MENU_NAME, appMediator);
			dmCountElem2Dialog.initialize();

			dmCountElem2Dialog.pack();
			dmCountElem2Dialog.setLocationToCenter(landFrame);
		} else {
			dmCountElem2Dialog.initialize();
		}

		dmCountElem2Dialog.setVisible(true);

		if (dmCountElem2Dialog.isOK() == false) {
			return false;
		}

		return true;
	}

	/**
	 * ダイアログの設定をもとにこのアクションを実行します.
	 * 
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d rect3d) {
		// Always reports success; problems found inside are written to landReport and end the run
		// early.
		process01(checkInfo, confirmInfo, rect3d);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d rect3d) {
		process02(checkInfo, confirmInfo, rect3d);
	}

	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d rect3d) {

		// A missing DM folder is reported at level 4 and stops the run before anything is read or
		// written.
		String pathOpenDm = dmCountElem2Dialog.getOpenDm();
		File fOpenDmFolder = new File(pathOpenDm);
		if (fOpenDmFolder.exists() == false) {

			StringBuilder sb = new StringBuilder();
			sb.append("DMファイルのフォルダ");
			sb.append(fOpenDmFolder.getAbsolutePath());
			sb.append("がありません");

			landReport.report(4, sb.toString());
			return;
		}

		File[] fDmFiles = DMFileUtil.listupDmFiles(fOpenDmFolder, landReport);
		if (fDmFiles == null) {
			return;
		}

		// Both arrays are indexed directly by class code, so valid codes are 0 to 9999; a false
		// result from processOpenCsv (no usable table rows) stops the run.
		boolean[] defined = new boolean[10000];
		String[] names = new String[10000];
		boolean ret = processOpenCsv(defined, names);
		if (ret == false) {
			return;
		}

		File fSaveCsv0 = null;
		String pathSaveCsv0 = dmCountElem2Dialog.getSaveCsv0();
		// The per-file output folder is checked only when a path was entered; a missing folder
		// stops the run before any DM file is read.
		if ((pathSaveCsv0 != null) && (pathSaveCsv0.length() > 0)) {

			fSaveCsv0 = new File(pathSaveCsv0);

			if (fSaveCsv0.exists() == false) {

				StringBuilder sb = new StringBuilder();
				sb.append("CSVファイル出力フォルダ");
				sb.append(fSaveCsv0.getAbsolutePath());
				sb.append("がありません");

				landReport.report(4, sb.toString());
				return;
			}
		}

		// Holds the total per class code, built up by process03 from each file's counts.
		DataSet[] dsAll = new DataSet[10000];
		for (int i = 0; i < dsAll.length; i++) {
			dsAll[i] = new DataSet();
		}

		measureCountAll = fDmFiles.length;

		for (int i = 0; i < fDmFiles.length; i++) {

			// Progress values are set before each file; for example, the third of 12 files gives
			// "3/12 " followed by its absolute path.
			measureCountCurrent = i;

			StringBuilder sb = new StringBuilder();
			sb.append(i + 1);
			sb.append("/");
			sb.append(fDmFiles.length);
			sb.append(" ");
			sb.append(fDmFiles[i].getAbsolutePath());
			measureString0 = sb.toString();

			process03(fDmFiles[i], defined, names, fSaveCsv0, dsAll, checkInfo);
		}

		String pathSaveCsv1 = dmCountElem2Dialog.getSaveCsv1();

		if ((pathSaveCsv1 != null) && (pathSaveCsv1.length() > 0)) {

			// The summary is written only after every file has been handled, so it includes each
			// file that was read successfully.
			String fileName = StringUtil.appendExtension(pathSaveCsv1, "csv", true);
			File fSaveCsv = new File(fileName);

			processSaveCsv(defined, names, dsAll, fSaveCsv);
		}
	}

	private void process03(File fDmFile, boolean[] defined, String[] names,
			File fSaveFolder, DataSet[] dsAll, CheckInfo checkInfo) {

		// A file that cannot be read, or that has no elements, is reported and skipped: it gets no
		// CSV and adds nothing to the totals.
		DMData dmData = DMReadAction.createDmData(fDmFile, appMediator);
		if (dmData == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(fDmFile.getAbsolutePath());
			sb.append("がリードできません");
			landReport.report(4, sb.toString());
			return;
		}

		DMElem[] dmElem = dmData.getDmElemArray();
		if (dmElem == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(fDmFile.getAbsolutePath());
			sb.append("には要素がありません");
			landReport.report(4, sb.toString());
			return;
		}

		{
			StringBuilder sb = new StringBuilder();
			sb.append("要素数=");
			sb.append(Fmt.insertComma(dmElem.length));
			landReport.reportOpen(fDmFile, sb.toString());
		}

		// A fresh array for each file, so the per-file CSV shows only this file's counts.
		DataSet[] ds = new DataSet[10000];
		for (int i = 0; i < ds.length; i++) {
			ds[i] = new DataSet();
		}

		for (int i = 0; i < dmElem.length; i++) {

			// ライセンスがない場合は10要素ごとに1つを数えない
			if ((hasLicense == true) || (i % 10 != 0)) {

				int classCode = dmElem[i].getClassCode();

				// Codes outside 0 to 9999 are dropped without a message; codes in range that are
				// missing from the table are still counted but flagged, so they get a row and a
				// warning.
				if ((classCode >= 0) && (ds.length > classCode)) {

					if (defined[classCode] == false) {
						ds[classCode].noDefInTable = true;
					}

					int recordType = dmElem[i].getRecordType();

					// The record type is used directly as an index into the 11-slot countElem
					// array.
					ds[classCode].countElem[recordType]++;
				}
			}
		}

		{
			// The output file takes the DM file's body name with .csv appended and is placed in
			// the per-file output folder.
			String bodyName = StringUtil.getBodyName(fDmFile.getName());
			StringBuilder sb = new StringBuilder();
			sb.append(bodyName);
			sb.append(".csv");

			String saveFileName = sb.toString();

			File fSaveCsv = new File(fSaveFolder, saveFileName);
			processSaveCsv(defined, names, ds, fSaveCsv);
		}

		for (int i = 0; i < ds.length; i++) {

			// Each flagged code is reported once per file.
			if (ds[i].noDefInTable == true) {

				StringBuilder sb = new StringBuilder();
				sb.append(fDmFile.getName());
				sb.append("の分類コード=");
				sb.append(i);
				sb.append("は「分類コードと名称」表で指定されていません");

				landReport.report(4, sb.toString());
			}
		}

		for (int i = 0; i < ds.length; i++) {
			// Summing carries the flag along, so the summary also lists codes that are missing
			// from the table.
			dsAll[i].sumCount(ds[i]);
		}
	}

	private void processSaveCsv(boolean[] defined, String[] names,
			DataSet[] dataSets, File fSaveCsv) {

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fSaveCsv);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					fileOutputStream);
			PrintStream ps = new PrintStream(bufferedOutputStream);

			// The header has 14 columns; the ten type columns E1 to E8, G and T match countElem
			// indices 1 to 10 in that order.
			ps.print("NO,名称,分類コード,要素数");
			for (int i = 1; i <= 8; i++) {
				ps.print(",E");
				ps.print(i);
			}
			ps.print(",G,T");
			ps.println();

			int rowCount = 0;

			for (int i = 0; i < 10000; i++) {

				// Codes that are neither in the table nor flagged are skipped, so a code from the
				// table with no elements still gets a row with blank counts.
				if (defined[i] == true || dataSets[i].noDefInTable == true) {

					String name = names[i];
					// Flagged codes have no name, so the code number is shown in the name column.
					if ((name == null) || (name.length() == 0)) {
						name = Integer.toString(i);
					}

					rowCount++;
					ps.print(rowCount);

					ps.print(",");
					ps.print(name);

					ps.print(",");
					ps.print(i);

					ps.print(",");

					// Because OUTPUT_ZERO is false, zero counts leave empty cells; the total also
					// includes countElem[0], which has no column of its own.
					if (OUTPUT_ZERO == true
							|| dataSets[i].getTotalCount() > 0) {
						ps.print(dataSets[i].getTotalCount());
					}

					// Example: counts of 3 at index 1 and 1 at index 9 give a total of 4, E1 = 3,
					// G = 1 and blank cells in the other type columns.
					for (int index = 1; index < dataSets[i].countElem.length; index++) {
						ps.print(",");
						if (OUTPUT_ZERO == true
								|| dataSets[i].countElem[index] > 0) {
							ps.print(dataSets[i].countElem[index]);
						}
					}

					ps.println();
				}
			}

			ps.close();

			{
				StringBuilder sb = new StringBuilder();
				sb.append("データの行数=");
				sb.append(Fmt.insertComma(rowCount));
				landReport.reportSave(fSaveCsv, sb.toString());
			}

		} catch (FileNotFoundException e) {

			// An output file that cannot be opened is reported at level 4 and no rows are written;
			// showReportLastRow runs in both cases.
			StringBuilder sb = new StringBuilder();
			sb.append(fSaveCsv.getAbsolutePath());
			sb.append("を開くことができませんでした。他のアプリケーションで開かれているかもしれません");
			landReport.report(4, sb.toString());
		}

		appMediator.showReportLastRow();
	}

	/**
	 * Tally for one class code, for a single file or for the total: 11 counters indexed by record
	 * type, plus a flag for codes missing from the table.
	 */
	private class DataSet {

		/** 要素数 */
		int[] countElem;

		/** 分類コードは正しいが、分類コードと名称表では指定されていないとき。 */
		boolean noDefInTable;

		/**
		 * コンストラクタ
		 */
		DataSet() {
			countElem = new int[11];
			noDefInTable = false;
		}

		/**
		 * Sums all 11 slots, including index 0.
		 */
		int getTotalCount() {

			int count = 0;

			for (int i = 0; i < countElem.length; i++) {
				count += countElem[i];
			}

			return count;
		}

		/**
		 * 要素数を足し算します
		 * 
		 * @param ds
		 *            要素数を足し算するDataSet
		 */
		void sumCount(DataSet ds) {

			// Adds slot by slot; the flag is ORed in, so once it is set in the total it stays set.
			for (int i = 0; i < countElem.length; i++) {
				countElem[i] += ds.countElem[i];
			}

			if (ds.noDefInTable == true) {
				noDefInTable = true;
			}
		}
	}

	private boolean processOpenCsv(boolean[] defined, String[] names) {

		String pathOpenCsv = dmCountElem2Dialog.getOpenCsv();
		// An empty path or a missing file is reported and returns false, which stops the run.
		if ((pathOpenCsv == null) || (pathOpenCsv.length() == 0)) {

			StringBuilder sb = new StringBuilder();
			sb.append("入力CSVファイルが空白です");

			landReport.report(4, sb.toString());
			return false;
		}

		File fOpenCsv = new File(pathOpenCsv);
		if (fOpenCsv.exists() == false) {

			StringBuilder sb = new StringBuilder();
			sb.append("入力CSVファイル");
			sb.append("「");
			sb.append(fOpenCsv.getAbsolutePath());
			sb.append("」");
			sb.append("がありません");

			landReport.report(4, sb.toString());
			return false;
		}

		CSVData openCSVData = new CSVData();
		// When readCsvFile fails, false is returned with no further message here.
		if (openCSVData.readCsvFile(fOpenCsv.getAbsolutePath(), fOpenCsv
				.getName(), landReport) == false) {

			return false;
		}

		int rowCount = openCSVData.getRowCount();
		// Row 0 is treated as a header, so a file with no data rows returns false without a
		// message.
		if (rowCount <= 1) {
			return false;
		}

		{
			StringBuilder sb = new StringBuilder();
			sb.append("行数=");
			sb.append(Fmt.insertComma(rowCount));
			landReport.reportOpen(fOpenCsv, sb.toString());
		}

		landReport.report(3, "分類コード,名称");

		int countName = 0;

		// Rows with fewer than two columns, or with both cells blank, are skipped silently; a
		// blank code, a non-integer, an out-of-range code or a blank name is reported with its
		// 1-based row number and skipped, in that order.
		for (int row = 1; row < rowCount; row++) {

			int columnCount = openCSVData.getColumnCount(row);
			if (columnCount < 2) {
				continue;
			}

			String classCodeRow = openCSVData.getString(row, 0);
			String committeeNameRow = openCSVData.getString(row, 1);

			if (((classCodeRow == null) || (classCodeRow.length() == 0))
					&& ((committeeNameRow == null) || (committeeNameRow
							.length() == 0))) {

				continue;
			}

			{
				if ((classCodeRow == null) || (classCodeRow.length() == 0)) {

					StringBuilder sb = new StringBuilder();
					sb.append(fOpenCsv.getAbsolutePath());
					sb.append("の");
					sb.append(row + 1);
					sb.append("行1列が空白です");
					landReport.report(4, sb.toString());
					continue;
				}

				boolean b = StringUtil.isIntegerNumber(classCodeRow);
				if (b == false) {

					StringBuilder sb = new StringBuilder();
					sb.append(fOpenCsv.getAbsolutePath());
					sb.append("の");
					sb.append(row + 1);
					sb.append("行1列が「");
					sb.append(classCodeRow);
					sb.append("」で、数字ではありません");
					landReport.report(4, sb.toString());
					continue;
				}

				int classCode = StringUtil.parseInt(classCodeRow);

				// This range matches the 10000 slots of the arrays.
				if ((classCode < 0) || (10000 <= classCode)) {

					StringBuilder sb = new StringBuilder();
					sb.append(fOpenCsv.getAbsolutePath());
					sb.append("の");
					sb.append(row + 1);
					sb.append("行1列の");
					sb.append(classCode);
					sb.append("は分類コードではありません");
					landReport.report(4, sb.toString());
					continue;
				}

				{
					if ((committeeNameRow == null)
							|| (committeeNameRow.length() == 0)) {

						StringBuilder sb = new StringBuilder();
						sb.append(fOpenCsv.getAbsolutePath());
						sb.append("の");
						sb.append(row + 1);
						sb.append("行2列が空白です");
						landReport.report(4, sb.toString());
						continue;
					}

					// A later row with the same code overwrites the name, and both rows add to
					// countName.
					defined[classCode] = true;
					names[classCode] = committeeNameRow;

					{
						StringBuilder sb = new StringBuilder();
						sb.append(classCode);
						sb.append(",");
						sb.append(committeeNameRow);

						landReport.report(3, sb.toString());
					}

					countName++;
				}
			}

		}

		{
			StringBuilder sb = new StringBuilder();
			sb.append("定義されている行数=");
			sb.append(Fmt.insertComma(countName));
			landReport.report(3, sb.toString());
		}

		// When no row was valid, false stops the run, even though the count of zero has been
		// reported.
		if (countName == 0) {
			return false;
		}

		return true;
	}
}
