/*
 * Lets a Swing file chooser show folders and .mpg files. It also lists the .mpg files in one
 * folder, returning null after a level-4 report when the folder is missing, is not a folder, is
 * empty or holds no matches.
 */
package ixdefen.file.image;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * <p>MPGファイルフィルター</p>
 */
public class MPGFileFilter extends FileFilter {

	static final String mpgExtension = "mpg";

	/** 受け入れる */
	public boolean accept(File file) {

		boolean isAccept = false;

		// Directories are accepted so the chooser can still navigate into folders.
		if (file.isDirectory()) {
			isAccept = true;
		} else {
			String filename = file.getName();
			int i = filename.lastIndexOf('.');
			// The extension is the text after the last dot, compared in lower case. "clip.MPG"
			// passes, while ".mpg" (dot first) and "clip." (dot last) are rejected.
			if (i > 0 && i < filename.length() - 1) {
				String extension = filename.substring(i + 1).toLowerCase();
				if (mpgExtension.equals(extension)) {
					isAccept = true;
				}
			}
		}

		return isAccept;
	}

	/** 説明 */
	public String getDescription() {
		return "MPEG (Moving Picture Experts Group) (*.mpg)";
	}

	/**
	 * MPGファイル用 listFiles()
	 * @param folder フォルダ
	 * @param reportable エラー報告対象
	 * @return ファイルリスト
	 */
	public static final File[] listMpgFiles(File folder, Reportable reportable){

		if (folder.exists() == false) {
			// フォルダ[]がありません
			reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
			return null;
		}

		if (folder.isDirectory() == false) {
			// []はフォルダではありません
			reportable.report(4, "[" + folder.getAbsolutePath() + "]はフォルダではありません");
			return null;
		}

		// Only the folder's direct entries are examined, not its subfolders.
		File[] list = folder.listFiles();
		if ((list == null) || (list.length == 0)) {
			// フォルダ[]にファイルがありません
			reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]にファイルがありません");
			return null;
		}

		ArrayList<File> array = new ArrayList<File>(list.length);

		for (int ii = 0; ii < list.length; ii++) {
			if (StringUtil.isSameExtension(list[ii].getName(), mpgExtension)) {
				array.add(list[ii]);
			}
		}

		int size = array.size();
		if (size == 0) {
			// フォルダ[]に.mpgファイルがありません
			reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]に.mpgファイルがありません");
			return null;
		}

		Object[] objectArray = array.toArray();

		File[] answer = new File[size];
		System.arraycopy(objectArray, 0, answer, 0, size);

		return answer;
	}
}
