package ixdefen.file.shp;

import java.io.File;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CPGReader {
	/**
	 * Shapeファイルに対応するCPGファイルから、文字セット文字列を抽出する
	 * @param shapeFile Shapeファイル
	 * @param reportable 報告先
	 * @param showReport レポート表示フラグ
	 * @return 文字セット文字列
	 */
	static String getEncodingString(final File shapeFile, final Reportable reportable, final boolean showReport) {

		/* 入力Shapeファイルが存在しないなら、デフォルトの文字セット文字列を返す */
		if (!shapeFile.exists()) {
			// Shift_JIS is the default when the shape file or the .cpg file is missing, or when
			// the .cpg file is empty.
			return "Shift_JIS";
		}

		final File parentDirectory = shapeFile.getParentFile();
		final String shpFileBodyName = StringUtil.getBodyName(shapeFile.getName());
		final File cpgFile = new File(parentDirectory, shpFileBodyName + ".cpg");
		if (!cpgFile.exists()) {
			return "Shift_JIS";
		}

		final String[] cpgRow = TXTFileUtil.readTxtToStrings(cpgFile, null, reportable); // TODO 文字セットを明示しないといけない

		if ((cpgRow == null) || (cpgRow.length == 0)) {
			return "Shift_JIS";
		}

		String encoding = null;
		for (int i = 0; i < cpgRow.length; i++) {
			final String row = cpgRow[i];
			if ((row == null) || (row.length() == 0)) {
				continue;
			}
			// Case-insensitive matches are normalised to these spellings. Any other value is
			// returned as written.
			if (row.compareToIgnoreCase("Shift_JIS") == 0) {
				encoding = "Shift_JIS";
			} else if (row.compareToIgnoreCase("UTF-8") == 0) {
				encoding = "UTF-8";
			} else {
				Chk.wrt("CPGReader::getEncodingString return " + row + "");
				encoding = row;
			}
			// Once a non-empty row is seen, encoding is non-null, so only the first non-empty row
			// is used. If every row is empty, null is returned.
			if (encoding != null) {
				break;
			}
		}
		if ((reportable != null) && showReport) {
			reportable.reportOpen(cpgFile, "文字セット=" + encoding);
		}
		return encoding;
	}
}
