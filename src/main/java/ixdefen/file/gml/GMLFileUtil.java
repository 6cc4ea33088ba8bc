/*
 * Collects regular files with a gml extension from a folder, either directly inside it or at any
 * depth below it, and returns them as a File array. Both public methods return null rather than an
 * empty array when the folder is missing or holds no match, sending a level-4 message to the
 * optional reporter in each such case. The recursive search is done by a private helper that
 * appends into one shared list.
 */
package ixdefen.file.gml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * GML ファイルユーティリティクラス
 */
public class GMLFileUtil {
    /**
     * フォルダ内の GML ファイルをリストアップする
     * @param folder 対象フォルダ
     * @param reporter レポートされるメッセージの送出先。null でもよい。
     * @return 対象ファイル
     */
	public static final File[] listupGmlFiles(File folder, Reportable reporter)
	{
		if (!folder.exists()) {
			if (reporter != null) {
				reporter.report(4, 
						folder.getAbsolutePath() + " フォルダがありません");
			}
			return null;
		}

		File[] listFiles = folder.listFiles(); 
		// File.listFiles returns null when the path is not a directory or cannot be read.
		if (listFiles == null) {
			if (reporter != null) {
				reporter.report(4, 
						folder.getAbsolutePath() + " フォルダにファイルがありません");
			}
			return null;
		}
		
		List<Object> list = new ArrayList<Object>(listFiles.length);
		for (int index = 0; index < listFiles.length; index++) {
			if (listFiles[index].isFile() 
					&& StringUtil.isSameExtension(listFiles[index].getName(), "gml")) {
				list.add(listFiles[index]);
			}
		}
		if (list.isEmpty()) {
			if (reporter != null) {
				reporter.report(4, 
						folder.getAbsolutePath() + " フォルダに.gmlファイルがありません");
			}
			return null;
		}
		
		// The Object list is copied into a File array with arraycopy, which works because every
		// element added is a File.
		Object[] objectArray = list.toArray();
		File[] array = new File[objectArray.length];
		System.arraycopy(objectArray, 0, array, 0, objectArray.length);
		return array;
	}
	
    /**
     * フォルダ内のサブフォルダ以下にある GML ファイルをリストアップする
     * @param folder 対象フォルダ
     * @param reporter レポートされるメッセージの送出先。null でもよい。
     * @return 対象ファイル
     */
	public static final File[] listupGmlFilesNest(File folder, Reportable reporter)
	{
		if (!folder.exists()) {
			if (reporter != null) {
				reporter.report(4, 
						folder.getAbsolutePath() + " フォルダがありません");
			}
			return null;
		}

		// 10000 is only the initial capacity; the list grows past it as needed.
		List<Object> list = new ArrayList<Object>(10000);
		// The helper starts on the folder itself, so .gml files directly inside it are included
		// along with those in subfolders.
		listupGmlFilesNestSub(folder, list);
		
		if (list.isEmpty()) {
			if (reporter != null) {
				reporter.report(4, 
						folder.getAbsolutePath() + " フォルダ以下に.gmlファイルがありません");
			}
			return null;
		}
		
		Object[] objectArray = list.toArray();
		File[] array = new File[objectArray.length];
		System.arraycopy(objectArray, 0, array, 0, objectArray.length);
		return array;
	}
	
	private static void listupGmlFilesNestSub(
			File folder, List<Object> list)
	{
		File[] listFiles = folder.listFiles(); 
		// Entries that cannot be listed yield no files and are skipped without a report.
		if (listFiles == null) {
			return;
		}
		
		for (int index = 0; index < listFiles.length; index++) {
			if (listFiles[index].isDirectory()) {
				// Recursion is depth first, so a subfolder's files appear where that subfolder
				// comes in its parent's listing.
				listupGmlFilesNestSub(listFiles[index], list);
				
			} else if (listFiles[index].isFile() 
					&& StringUtil.isSameExtension(listFiles[index].getName(), "gml")) {
				list.add(listFiles[index]);
			}
		}
	}
}
