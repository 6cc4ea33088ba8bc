package ixdefen.file.shp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープファイルの一覧などの補助処理
 */
public class SHPUtil {

	/**
	 * フォルダとその下のフォルダにある .shp ファイルの一覧（名前の順）
	 * @param folder フォルダ
	 * @param reportable 無いときの報告先
	 * @return .shp ファイルの一覧、無いときは null
	 */
	public static File[] listupShpFiles(File folder, Reportable reportable) {
		if (!folder.isDirectory()) {
			reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
			return null;
		}
		ArrayList<File> list = new ArrayList<File>();
		listup(folder, list);
		if (list.isEmpty()) {
			reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]に.shpファイルがありません");
			return null;
		}
		return list.toArray(new File[list.size()]);
	}

	private static void listup(File folder, ArrayList<File> list) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				listup(file, list);
			} else if (StringUtil.isSameExtension(file.getName(), SHPFileFilter.STRING_SHP)) {
				list.add(file);
			}
		}
	}
}
