package ixdefen.file.zip;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ファイル選択で、フォルダと拡張子が zip（大文字小文字を問わない）のファイルを見せる。
 */
public class ZIPFileFilter extends FileFilter {

	/** 拡張子 */
	static final String ZIP_EXTENSION = "zip";

	@Override
	public boolean accept(File file) {
		// フォルダは中に入れるように見せる
		if (file.isDirectory()) {
			return true;
		}
		return StringUtil.isSameExtension(file.getName(), ZIP_EXTENSION);
	}

	@Override
	public String getDescription() {
		return "ZIPファイル (*.zip)";
	}

	/**
	 * フォルダ直下の zip ファイルを名前の順に並べる。
	 * @param folder フォルダ
	 * @param reportable 報告先. null ならば報告しない
	 * @return zip ファイル. フォルダがないか、zip ファイルがなければ null（報告は4）
	 */
	public static File[] listZipFiles(File folder, Reportable reportable) {
		File[] files = folder.listFiles();
		if (files == null) {
			if (reportable != null) {
				reportable.report(4, folder.getAbsolutePath() + " フォルダがありません");
			}
			return null;
		}
		ArrayList<File> zipList = new ArrayList<File>();
		for (File file : files) {
			if (file.isFile() && StringUtil.isSameExtension(file.getName(), ZIP_EXTENSION)) {
				zipList.add(file);
			}
		}
		if (zipList.isEmpty()) {
			if (reportable != null) {
				reportable.report(4, folder.getAbsolutePath() + " フォルダに." + ZIP_EXTENSION + "ファイルがありません");
			}
			return null;
		}
		File[] zipFiles = zipList.toArray(new File[zipList.size()]);
		Arrays.sort(zipFiles);
		return zipFiles;
	}
}
