/*
 * Loads a CSV that maps four-digit classification codes to a name and a "CityGML:i-UR" feature
 * string, and keeps the results in static arrays indexed by the code, so every instance shares one
 * table. readCsvFile must run first. It fills the name, original, left and right feature tables
 * and counts the rows for each code. The three report methods then print the accepted rows, the
 * codes seen more than once, and the sorted distinct feature strings. getFeatureLeft and
 * getFeatureRight answer lookups by code from the same tables.
 */
package jp.co.welratro.application.citygml.dm;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVDataUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//------------------------------------------------------------------------------
// public class CityGmlFromDm0TableCodeFeature
// 分類コード、名称、CityGML／i-UR
//------------------------------------------------------------------------------
public class CityGmlFromDm0TableCodeFeature {
	
	/**
	 * Table size; valid indexes run from 0 to 9999, which covers every four-digit code.
	 */
	private static final int MAX_CODE	= 10000;
	
	private File fileOpenCsv;
	private static final String tableName[] = new String[MAX_CODE];			// 名称
	private static final String tableFeatureOrig[] = new String[MAX_CODE];	// CityGML／i-UR(入力値)
	private static final String tableFeatureLeft[] = new String[MAX_CODE];	// CityGML
	private static final String tableFeatureRight[] = new String[MAX_CODE];	// i-UR
	/**
	 * Number of rows read for each code; a value above 1 marks a duplicate for reportDuplicate.
	 * Entries are never reset, so the counts add up over repeated reads.
	 */
	private static final int tableCounter[] = new int[MAX_CODE];			// 総数
	
	/**
	 * Returns false when the CSV can't be read, has no rows, or yields no row with a usable
	 * feature string, and true after logging the counts. A row is kept only if it has at least
	 * three columns, non-empty first three cells and a four-character integer code. A later row
	 * with the same code overwrites the earlier name and feature entries.
	 */
	public boolean readCsvFile(File fileOpenCsv, Reportable reportable) {
		this.fileOpenCsv = fileOpenCsv;
		
		CSVData csvData = CSVDataUtil.readCsvFile(fileOpenCsv, 0, null, reportable);
		if (csvData == null) {
			return false;
		}
		
		int rowCount = csvData.getRowCount();
		if (rowCount == 0) {
			reportable.report(4, fileOpenCsv.getAbsolutePath() + " は空のようです");
			return false;
		}
		if (rowCount == 0) {
			reportable.report(4, fileOpenCsv.getAbsolutePath() + " データの行がありません");
			return false;
		}
		
		int nameCount = 0;
		int featureCount = 0;
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			
			int colCount = csvData.getColumnCount(rowIndex);
			if (colCount < 3) {
				continue;
			}
			String string0 = csvData.getString(rowIndex, 0);
			
			if (string0 == null || string0.length() == 0) {
				continue;
			}
			String string1 = csvData.getString(rowIndex, 1);
			
			if (string1 == null || string1.length() == 0) {
				continue;
			}
			String string2 = csvData.getString(rowIndex, 2);
			
			if (string2 == null || string2.length() == 0) {
				continue;
			}
			// The code must be exactly four characters, so "123" is skipped even though it would
			// parse.
			if (string0.length() != 4) {
				Chk.wrt("CityGmlFromDm0TableCodeFeature::readCsvFile rowIndex = " + rowIndex + " string0 = [" + string0 + "]");
				continue;
			}
			if (!StringUtil.isIntegerNumber(string0)) {
				Chk.wrt("CityGmlFromDm0TableCodeFeature::readCsvFile rowIndex = " + rowIndex + " string0 = [" + string0 + "]");
				continue;
			}
			// A non-negative four-character code is at most 9999 and fits the tables; the bounds
			// check that follows still rejects any negative value.
			int classCode = StringUtil.parseInt(string0);
			if (classCode < 0 || tableFeatureOrig.length <= classCode) {
				ErrorLog.println("CityGmlFromDm0TableCodeFeature::readCsvFile rowIndex = " + rowIndex + " classCode = " + classCode);
				continue;
			}
			
			if (string1 != null && string1.length() > 0) {
				tableName[classCode] = string1;
				nameCount++;
			}
			if (string2 != null && string2.length() > 0) {
				tableFeatureOrig[classCode] = string2;
				tableCounter[classCode]++;
				featureCount++;
				// "CityGML:i-UR" の形式を左右に分ける
				String string12[] = StringUtil.parseAnyToString(string2, ":");
				if (string12 != null && string12.length == 2) {
					tableFeatureLeft[classCode] = string12[0];
					tableFeatureRight[classCode] = string12[1];
					
				} else {
					Chk.wrt("CityGmlFromDm0TableCodeFeature::readCsvFile no left and right for classCode = " + classCode + " string2 = " + string2);
				}
			}
		}
		
		// nameCount always equals featureCount at this point, since any row that reaches the table
		// updates has both cells non-empty.
		if (featureCount == 0) {
			reportable.report(4, fileOpenCsv.getAbsolutePath() + " 有効な行がありません");
			return false;
		}
		reportable.reportOpen(fileOpenCsv, "分類コード、名称が定義されている行数=" + Fmt.insertComma(nameCount));
		reportable.reportOpen(fileOpenCsv, "分類コード、対応するCityGML又はi-URの地物が定義されている行数=" + Fmt.insertComma(featureCount));
		
		return true;
	}
	
	/**
	 * Lists each code that has both a name and an original feature string as "
	 * code,name,orig,left,right", leaving left or right blank when absent, e.g. "  1101,N,X,,".
	 */
	public final void reportClassCode(File fileOpenCsv, Reportable reportable) {
		Chk.wrt("CityGmlFromDm0TableCodeFeature::reportFeatureOrig called");
		reportable.report(3,	fileOpenCsv.getAbsolutePath() + "　有効な行");
		for (int classCode = 0; classCode < tableName.length; classCode++) {
			if (tableName[classCode] != null && tableFeatureOrig[classCode] != null) {
				String string = "  ";
				string += Integer.toString(classCode);
				string += ",";
				string += tableName[classCode];
				string += ",";
				string += tableFeatureOrig[classCode];
				string += ",";
				if (tableFeatureLeft[classCode] != null) {
					string += tableFeatureLeft[classCode];
				}
				string += ",";
				if (tableFeatureRight[classCode] != null) {
					string += tableFeatureRight[classCode];
				}
				reportable.report(3,	string);
			}
		}
	}
	
	/**
	 * Prints each code whose row count exceeds one, one code per line, in ascending code order.
	 */
	public final void reportDuplicate(File fileOpenCsv, Reportable reportable) {
		Chk.wrt("CityGmlFromDm0TableCodeFeature::reportDuplicate called");
		reportable.report(3,	fileOpenCsv.getAbsolutePath() + "　1列目の分類コードが複数");
		for (int classCode = 0; classCode < tableCounter.length; classCode++) {
			if (tableCounter[classCode] > 1) {
				Chk.wrt("CityGmlFromDm0TableCodeFeature::reportDuplicate tableCounter[" + classCode + "] = " + tableCounter[classCode]);
				String string = "  ";
				string += Integer.toString(classCode);
				reportable.report(3,	string);
			}
		}
	}
	
	/**
	 * Gathers the distinct third-column strings into a set, sorts them in ascending order and
	 * prints them. When the table is empty nothing is printed, not even the header line.
	 */
	public final void reportFeatureOrig(File fileOpenCsv, Reportable reportable) {
		Chk.wrt("CityGmlFromDm0TableCodeFeature::reportFeatureOrig called");
		HashSet<String> hashSet = new HashSet<String>();
		for (int classCode = 0; classCode < tableFeatureOrig.length; classCode++) {
			String string = tableFeatureOrig[classCode];
			if (string == null || string.length() <= 0 || hashSet.contains(string)) {
				continue;
			}
			hashSet.add(string);
		}
		if (hashSet.isEmpty()) {
			return;
		}
		String string[] = StringUtil.systemArraycopy(hashSet);
		Arrays.sort(string);
		reportable.report(3,
			fileOpenCsv.getAbsolutePath() + "　3列目(昇順)");
		for (int index = 0; index < string.length; index++) {
			reportable.report(3,	"  " + string[index]);
		}
	}
	
	public File getFileOpenCsv() {
		return fileOpenCsv;
	}
	/**
	 * Returns the CityGML part for the code, or null when the code is outside 0 to 9999 (logged as
	 * an error) or no left part was stored (logged as a check).
	 */
	public String getFeatureLeft(int classCode) {
		if (classCode < 0 || tableFeatureLeft.length <= classCode) {
			ErrorLog.println("CityGmlFromDm0TableCodeFeature::getFeatureLeft error classCode = " + classCode);
			return null;
		}
		if (tableFeatureLeft[classCode] == null || tableFeatureLeft[classCode].length() <= 0) {
			Chk.wrt("CityGmlFromDm0TableCodeFeature::getFeatureLeft is null for classCode = " + classCode);
			return null;
		}
		return tableFeatureLeft[classCode];
	}
	/**
	 * Works like getFeatureLeft, but returns the i-UR part that came after the colon.
	 */
	public String getFeatureRight(int classCode) {
		if (classCode < 0 || tableFeatureRight.length <= classCode) {
			ErrorLog.println("CityGmlFromDm0TableCodeFeature::getFeatureRight error classCode = " + classCode);
			return null;
		}
		if (tableFeatureRight[classCode] == null || tableFeatureRight[classCode].length() <= 0) {
			Chk.wrt("CityGmlFromDm0TableCodeFeature::getFeatureRight is null for classCode = " + classCode);
			return null;
		}
		return tableFeatureRight[classCode];
	}
}
