package ixdefen.file.csv;

import java.io.File;

import ixdefen.util.Reportable;

/**
 * CSVファイルの読み込み。
 */
public class CSVDataUtil {

	/**
	 * 先頭の headerRow 行を読み飛ばして CSVファイルを読む。
	 * @param file CSVファイル
	 * @param headerRow 読み飛ばす行数
	 * @param encoding 文字コード、nullのときは Windows-31J
	 * @param reportable 報告先
	 * @return 読んだ内容（読み飛ばした行は含まない）、読めないときはレポートしてnull
	 */
	public static CSVData readCsvFile(File file, int headerRow, String encoding, Reportable reportable) {
		CSVData csvData = new CSVData();
		if (!csvData.read(file, headerRow, encoding, reportable)) {
			return null;
		}
		return csvData;
	}
}
