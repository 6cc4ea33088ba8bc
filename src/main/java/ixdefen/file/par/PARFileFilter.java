package ixdefen.file.par;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.FileFileUtil;
import ixdefen.util.Reportable;

//---------------------------------------
// 座標変換パラメータ(.par)のファイルフィルタ
//---------------------------------------
public class PARFileFilter extends FileFilter {
	static final String STRING_PAR = "par";

	// accept は合致するときtrue
	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String s = file.getName();
		int i = s.lastIndexOf('.');
		if (i > 0 && i < s.length() - 1) {
			return STRING_PAR.equals(s.substring(i + 1).toLowerCase());
		}
		return false;
	}

	@Override
	public String getDescription() {
		return "座標変換パラメータファイル (*.par)";
	}

	/**
	 * フォルダ直下の.parファイルを名前順に列挙する。
	 * @return ファイルの配列、フォルダがない、.parファイルがないときはレポートしてnull
	 */
	public static File[] listParFiles(File folder, Reportable reportable) {
		if (!folder.exists()) {
			reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
			return null;
		}
		File[] files = FileFileUtil.listupFileWithExtension(folder, STRING_PAR, reportable);
		if (files == null) {
			return null;
		}
		return FileFileUtil.sortFile(files);
	}
}
