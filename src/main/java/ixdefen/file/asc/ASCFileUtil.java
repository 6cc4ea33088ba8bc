package ixdefen.file.asc;

import java.io.File;

import ixdefen.util.FileFileUtil;
import ixdefen.util.Reportable;

/**
 * ESRI ASCII Raster ファイル(.asc)の列挙。
 */
public class ASCFileUtil {

	static final String STRING_ASC = "asc";

	/**
	 * フォルダ直下の.ascファイルを名前順に列挙する。
	 * @return ファイルの配列、フォルダがない、.ascファイルがないときはレポートしてnull
	 */
	public static File[] listupAcsFile(File folder, Reportable reportable) {
		if (!folder.exists()) {
			reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
			return null;
		}
		File[] files = FileFileUtil.listupFileWithExtension(folder, STRING_ASC, reportable);
		if (files == null) {
			return null;
		}
		return FileFileUtil.sortFile(files);
	}
}
