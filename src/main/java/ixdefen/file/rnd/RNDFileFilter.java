/*
 * Recognises RND files in two ways: as a Swing chooser filter that passes directories and names
 * ending in .rnd in any letter case, and as a static lister that returns the .rnd files directly
 * inside one folder. Both use the extension constant STRING_RND.
 */
package ixdefen.file.rnd;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class RNDFileFilter extends FileFilter {
	/**
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	public boolean accept(final File file0) {
		/* ディレクトリの場合は、処理対象とする */
		if (file0.isDirectory()) {
			return true;
		}
		final String fileName = file0.getName();
		final int extensionIndex = fileName.lastIndexOf('.');
		// No dot, or a dot only at the start as in ".rnd", means there is no extension, so the
		// name is rejected.
		if (extensionIndex <= 0) {
			return false;
		}
		if (extensionIndex >= (fileName.length() - 1)) {
			/* 拡張子部分がない場合 */
			return false;
		}
		// Lower-casing makes "A.RND" match as well as "a.rnd".
		final String extension = fileName.substring(extensionIndex + 1).toLowerCase();
		if (STRING_RND.equals(extension)) {
			return true;
		}
		return false;
	}

	/**
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	public String getDescription() {
		return "RNDファイル (*.rnd)";
	}

	static final String STRING_RND = "rnd";

	/**
	 * Returns null after a report when the folder is missing, is not a folder, has no entries or
	 * holds no .rnd file, so callers get either null or a non-empty array.
	 */
	public static final File[] listRndFiles(final File directory, final Reportable reportable) {
		if (!directory.exists()) {
			reportable.report(4, "フォルダ[" + directory.getAbsolutePath() + "]がありません");
			return null;
		}
		if (!directory.isDirectory()) {
			reportable.report(4, "[" + directory.getAbsolutePath() + "]はフォルダではありません");
			return null;
		}

		final File[] subFileArray = directory.listFiles();
		if ((subFileArray == null) || (subFileArray.length == 0)) {
			reportable.report(4, "フォルダ[" + directory.getAbsolutePath() + "]にファイルがありません");
			return null;
		}

		ArrayList fileList = new ArrayList(subFileArray.length);
		for (int fileIndex = 0; fileIndex < subFileArray.length; fileIndex++) {
			if (StringUtil.isSameExtension(subFileArray[fileIndex].getName(), STRING_RND)) {
				fileList.add(subFileArray[fileIndex]);
			}
		}
		final int rndFileCount = fileList.size();
		if (rndFileCount == 0) {
			reportable.report(4, "フォルダ[" + directory.getAbsolutePath() + "]に.rndファイルがありません");
			return null;
		}

		// toArray gives an Object[], so the entries are copied into a File[] of the same length;
		// the order is whatever listFiles returned, which is not sorted.
		final Object[] fileArray0 = fileList.toArray();
		final File[] fileArray = new File[rndFileCount];
		System.arraycopy(fileArray0, 0, fileArray, 0, rndFileCount);

		return fileArray;
	}
}
