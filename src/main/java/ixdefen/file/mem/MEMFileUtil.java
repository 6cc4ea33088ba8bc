package ixdefen.file.mem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.FileFileUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 数値地図50mメッシュ(標高)のファイル(.mem)の列挙。
 */
public class MEMFileUtil {

	static final String STRING_MEM = "mem";

	/**
	 * フォルダ直下の.memファイルを名前順に列挙する（サブフォルダは見ない）。
	 * @param reportable 報告先、nullのときは報告しない
	 * @return ファイルの配列、ないときはnull
	 */
	public static File[] listupMemFiles(File folder, Reportable reportable) {
		File[] files = folder.listFiles();
		if (files == null || files.length == 0) {
			if (reportable != null) {
				reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]にファイルがありません");
			}
			return null;
		}
		ArrayList<File> list = new ArrayList<File>(files.length);
		for (int ii = 0; ii < files.length; ii++) {
			if (files[ii].isFile() && StringUtil.isSameExtension(files[ii].getName(), STRING_MEM)) {
				list.add(files[ii]);
			}
		}
		if (list.isEmpty()) {
			if (reportable != null) {
				reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]に.memファイルがありません");
			}
			return null;
		}
		return FileFileUtil.sortFile(list.toArray(new File[list.size()]));
	}
}
