/*
 * Resolves the character set for a shape file's attribute data from its .cpg sibling.
 * getEncodingString0 takes a file name and delegates the lookup to getEncodingString1. When the
 * lookup yields null, it substitutes EncodingSet.ENCODING_WINDOWS_31J.
 */
package ixdefen.file.shp;

import java.io.File;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.util.Chk;
import ixdefen.util.EncodingSet;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 入力shapeファイル(メイン、索引、インデックス)に対応したCPGファイルから、文字コード文字列を取得する<br>
 */
public class CPGWriterUtil {

	/**
	 * 入力shapeファイルに対応するCPGファイル(cpgファイル)から、文字コード文字列を取得する<br>
	 * 不明の場合はEncodingSet.ENCODING_WINDOWS_31Jを返す
	 * @param fileName0 入力shapeファイル(メイン、索引、インデックス)のファイル名
	 * @param reportable 警告ログ表示先
	 */
	public static String getEncodingString0(final String fileName0, final Reportable reportable) {
		/* shapeファイル */
		final File shapeMainFile = new File(fileName0);

		/* CPGファイルから文字セット文字列を読み取る */
		String dbfEncoding = getEncodingString1(shapeMainFile, reportable);

		/* CPGファイルが存在しないか、不明の場合 */
		if (dbfEncoding == null) {
			dbfEncoding = EncodingSet.ENCODING_WINDOWS_31J;
		}

		return dbfEncoding;
	}
	/**
	 * 入力shapeファイル(メイン、索引、インデックス)に対応したCPGファイルから、文字コード文字列を取得する
	 * @param shapeFile 入力shapeファイル(メイン、索引、インデックス)
	 * @param reportable 警告ログ表示先
	 * @return 文字コード文字列(null:未定)
	 */
	private static String getEncodingString1(final File shapeFile, final Reportable reportable) {

		/* 入力Shapeファイルが存在しないなら、未定で返す */
		if (!shapeFile.exists()) {
			return null;
		}

		// Uses the same lookup rule as CPGReaderUtil.getEncodingString: same folder and base name
		// with .cpg, first non-empty row returned untrimmed, but nothing is reported on success.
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

		for (int i = 0; i < cpgRow.length; i++) {
			final String row = cpgRow[i];
			if ((row == null) || (row.length() == 0)) {
				continue;
			}
			Chk.wrt("CPGWriterUtil::getEncodingString1 return " + row + "");
			return row;
		}
		// Reached when every row is null or empty; this is logged before returning null, which
		// makes getEncodingString0 use its fallback.
		Chk.wrt("CPGWriterUtil::getEncodingString1 no information");
		/* 空でない行がないので、未取得で返す */
		return null;
	}
}
