/*
 * Loads the .csv that sits next to a .lem file and reads values from its second column: two
 * counts, four bounds scaled into a Rect2d, and one 0/1 flag per row after a 22-row header.
 * readCsvFile is the only way to get an instance. It checks that the file exists and has enough
 * rows, then hands the parsed CSVData, flag count and rectangle to the constructor. The getters
 * read from that shared CSVData, so they rely on the row checks made at load time.
 */
package ixdefen.file.lem;

import java.io.File;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class LEMCsvReader {

	/**
	 * Number of rows before the flag rows; flag ii is at zero-based row index 22 + ii.
	 */
	private static final int ROW_COUNT_HEADER = 22;
	/**
	 * The ROW_NUMBER constants and COLUMN_NUMBER_DATA are one-based, so every lookup subtracts 1
	 * to get the zero-based index.
	 */
	private static final int ROW_NUMBER_COUNT_EW   =  3;
	private static final int ROW_NUMBER_COUNT_NS   =  4;
	private static final int ROW_NUMBER_MIN_Y      = 18;
	private static final int ROW_NUMBER_MIN_X      = 19;
	private static final int ROW_NUMBER_MAX_Y      = 20;
	private static final int ROW_NUMBER_MAX_X      = 21;
	private static int COLUMN_NUMBER_DATA = 2;

	private File fileCsv;
	private CSVData csvData;
	private int countSN;
	private Rect2d rect2dXy;

	LEMCsvReader(File fileCsv, CSVData csvData, int countSN, Rect2d	rect2dXy) {
		this.fileCsv = fileCsv;
		this.csvData = csvData;
		this.countSN = countSN;
		this.rect2dXy = rect2dXy;
	}

	public int getCountEW() {
		return  StringUtil.parseInt(this.csvData.getString(ROW_NUMBER_COUNT_EW - 1, COLUMN_NUMBER_DATA - 1));
	}

	public int getCountSN() {
		return  StringUtil.parseInt(this.csvData.getString(ROW_NUMBER_COUNT_NS - 1, COLUMN_NUMBER_DATA - 1));
	}

	public Rect2d getRect2dXy() {
		return this.rect2dXy;
	}

	public int getCountRecordFlag1() {
		int count_1 = 0;
		// Reads one-based rows 23 to 22 + countSN, which readCsvFile has checked exist; values
		// other than 0 or 1 are logged and not counted.
		for (int ii = 0; ii < this.countSN; ii++) {
			String record_flag = this.csvData.getString(ROW_COUNT_HEADER + ii,
					COLUMN_NUMBER_DATA - 1);
			int number = StringUtil.parseInt(record_flag);
			if (number == 1) {
				count_1++;
			} else if (number !=0){
				ErrorLog.println("LEMCsvReader::getCountRecordFlag1 number=" + number +
					" string=[" + record_flag + "] for ii=" + ii);
			}
		}
		return count_1;
	}

	public boolean[] getRecordFlag() {
		// Slots whose value is neither 0 nor 1 are logged and keep Java's default false.
		boolean[] flag = new boolean[this.countSN];
		for (int ii = 0; ii < this.countSN; ii++) {
			String record_flag = this.csvData.getString(ROW_COUNT_HEADER + ii,
					COLUMN_NUMBER_DATA - 1);
			int number = StringUtil.parseInt(record_flag);
			if (number == 1) {
				flag[ii] = true;
			} else if (number ==0){
				flag[ii] = false;
			} else {
				ErrorLog.println("LEMCsvReader::getRecordFlag number=" + number +
					" string=[" + record_flag + "] for ii=" + ii);
			}
		}
		return flag;
	}

	public static LEMCsvReader readCsvFile(File fileLem, Reportable report) {

		String bodyName = StringUtil.getBodyName(fileLem.getName());

		// The .csv must be in the same folder as the .lem file and share its body name.
		File fileCsv = new File(fileLem.getParentFile(), bodyName + ".csv");

		if(!fileCsv.exists()) {
			if(report != null) {
				report.report(4, fileLem.getAbsolutePath() + "に対応する.csvがありません");
			}
			return null;
		}

		CSVData csvData = CSVData.readCsvFile(fileCsv, report);
		if(csvData == null) {
			return null;
		}

		int rowCount = csvData.getRowCount();
		if(rowCount < ROW_COUNT_HEADER) {
			if(report != null) {
				report.report(4,
						fileCsv.getAbsolutePath() + "の行数=" + rowCount + "は、行数が不足しています");
			}
			return null;
		}

		int countSN = StringUtil.parseInt(csvData.getString(ROW_NUMBER_COUNT_NS - 1, COLUMN_NUMBER_DATA - 1));

		// Every flag row must exist: with countSN = 3, at least 25 rows are needed.
		if(countSN + ROW_COUNT_HEADER > rowCount) {
			if(report != null) {
				report.report(4,
						fileCsv.getAbsolutePath() + "の行数=" + rowCount + "は、行数が不足しています");
			}
			return null;
		}

		String min_y = csvData.getString(ROW_NUMBER_MIN_Y - 1, COLUMN_NUMBER_DATA - 1);
		String min_x = csvData.getString(ROW_NUMBER_MIN_X - 1, COLUMN_NUMBER_DATA - 1);
		String max_y = csvData.getString(ROW_NUMBER_MAX_Y - 1, COLUMN_NUMBER_DATA - 1);
		String max_x = csvData.getString(ROW_NUMBER_MAX_X - 1, COLUMN_NUMBER_DATA - 1);
		// Each bound is divided by 100, so a cell of 12345 becomes 123.45.
		double minY = StringUtil.parseDouble(min_y) / 100;
		double minX = StringUtil.parseDouble(min_x) / 100;
		double maxY = StringUtil.parseDouble(max_y) / 100;
		double maxX = StringUtil.parseDouble(max_x) / 100;

		// Rect2d takes x before y, so the cells, which are stored in y, x order, are reordered
		// here.
		Rect2d	rect2dXy = new Rect2d(minX, minY, maxX, maxY);

		return new LEMCsvReader(fileCsv, csvData, countSN, rect2dXy);
	}

}
