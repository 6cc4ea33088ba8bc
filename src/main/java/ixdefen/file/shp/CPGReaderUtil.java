/*
 * Finds the .cpg file beside a shape file, with the same base name, and returns its first
 * non-empty row as the character set name. It returns null when the shape file or the .cpg file is
 * missing, the read fails or every row is empty.
 */
package ixdefen.file.shp;

import java.io.File;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CPGReaderUtil {
	/**
	 * Shapeファイルに対応するCPGファイルから、文字セット文字列を抽出する
	 * @param shapeFile Shapeファイル
	 * @param reportable 報告先
	 * @param showReportFlag レポート表示フラグ
	 * @return 文字セット文字列(null:未定)
	 */
	public static String getEncodingString(final File shapeFile, final Reportable reportable, final boolean showReportFlag) {

		/* Shapeファイルが存在しないなら、未定で返す */
		if (!shapeFile.exists()) {
			return null;
		}

		final File parentDirectory = shapeFile.getParentFile();
		final String shpFileBodyName = StringUtil.getBodyName(shapeFile.getName());
		final File cpgFile = new File(parentDirectory, shpFileBodyName + ".cpg");
		if (!cpgFile.exists()) {
			return null;
		}

		final String[] cpgRow = TXTFileUtil.readTxtToStrings(cpgFile, null, reportable); // TODO 文字セットを明示しないといけない

		if ((cpgRow == null) || (cpgRow.length == 0)) {
			return null;
		}

		// Only the first non-empty row counts; it is returned as read, without trimming, and is
		// reported only when a reportable is given and showReportFlag is true.
		for (int i = 0; i < cpgRow.length; i++) {
			final String row = cpgRow[i];
			if ((row == null) || (row.length() == 0)) {
				continue;
			}
			Chk.wrt("CPGReaderUtil::getEncodingString return " + row + "");
			if ((reportable != null) && showReportFlag) {
				reportable.reportOpen(cpgFile, "文字セット=" + row);
			}
			return row;
		}
		/* 空でない行がないので、未取得で返す */
		return null;
	}
}
