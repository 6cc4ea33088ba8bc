package ixdefen.file.csv;

import java.io.File;

import ixdefen.util.FileFileUtil;
import ixdefen.util.Reportable;

/**
 * CSVファイル(.csv)の列挙。
 */
public class CSVFileUtil {

	static final String STRING_CSV = "csv";

	/**
	 * フォルダ内の.csvファイルを名前順に列挙する。
	 * @return ファイルの配列、フォルダがない、.csvファイルがないときはレポートしてnull
	 */
	public static File[] listupCsvFiles(File folder, Reportable reportable) {
		if (!folder.exists()) {
			reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
			return null;
		}
		File[] files = FileFileUtil.listupFileWithExtension(folder, STRING_CSV, reportable);
		if (files == null) {
			return null;
		}
		return FileFileUtil.sortFile(files);
	}
}
