package ixdefen.file.wrl;

import java.io.File;
import java.util.ArrayList;

import ixdefen.main.LandReport;
import ixdefen.util.StringUtil;

/**
 * VRML(.wrl)のファイルに関するユーティリティ
 */
public class WRLFileUtil {

	/**
	 * 直下に存在する'.wrl'ファイルを検索します。サブフォルダーは含みません
	 * @return null:該当ファイルが無い
	 */
	public static File[] listupWrlFiles(File folder, LandReport landReport) {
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
			if (file.isFile() && StringUtil.isSameExtension(file.getName(), "wrl")) list.add(file);
		}
		if (list.isEmpty()) {
			landReport.report(4, "フォルダ「" + folder.getAbsolutePath() + "]に.wrlファイルがありません");
			return null;
		}
		return list.toArray(new File[list.size()]);
	}
}
