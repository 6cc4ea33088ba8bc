package ixdefen.file.obj;

import java.io.File;
import java.util.ArrayList;

import ixdefen.main.LandReport;
import ixdefen.util.StringUtil;

/**
 * OBJのファイルに関するユーティリティ
 */
public class OBJFileUtil {

	/**
	 * 直下に存在する'.obj'ファイルを検索します。サブフォルダーは含みません
	 * @return null:該当ファイルが無い
	 */
	public static File[] listupObjFiles(File folder, LandReport landReport) {
		if (!folder.exists()) {
			landReport.report(4, "フォルダ「" + folder.getAbsolutePath() + "]がありません");
			return null;
		}
		File[] fileArray = folder.listFiles();
		if (fileArray == null) {
			landReport.report(4, "フォルダ「" + folder.getAbsolutePath() + "]にファイルがありません");
			return null;
		}
		ArrayList<File> list = new ArrayList<File>(fileArray.length);
		for (File file : fileArray) {
			if (file.isFile() && StringUtil.isSameExtension(file.getName(), "obj")) list.add(file);
		}
		if (list.isEmpty()) {
			landReport.report(4, "フォルダ「" + folder.getAbsolutePath() + "]に.objファイルがありません");
			return null;
		}
		return list.toArray(new File[list.size()]);
	}
}
