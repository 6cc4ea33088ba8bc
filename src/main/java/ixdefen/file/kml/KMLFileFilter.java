package ixdefen.file.kml;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ファイル選択の KML(.kml) のフィルタ。フォルダは常に表示する。
 */
public class KMLFileFilter extends FileFilter {

	static final String KML_EXTENSION = "kml";

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		return StringUtil.isSameExtension(file.getName(), KML_EXTENSION);
	}

	@Override
	public String getDescription() {
		return "Keyhole Markup Language (*.kml)";
	}

	/**
	 * フォルダの直下の .kml ファイルの一覧（名前の順）
	 * @param folder フォルダ
	 * @param reportable 無いときの報告先 (null ならば報告しない)
	 * @return .kml ファイルの一覧、無いときは null
	 */
	public static File[] listupKmlFiles(File folder, Reportable reportable) {
		File[] files = folder.isDirectory() ? folder.listFiles() : null;
		ArrayList<File> list = new ArrayList<File>();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && StringUtil.isSameExtension(file.getName(), KML_EXTENSION)) {
					list.add(file);
				}
			}
		}
		if (list.isEmpty()) {
			if (reportable != null) {
				reportable.report(4, folder.getAbsolutePath() + " フォルダに." + KML_EXTENSION + "ファイルがありません");
			}
			return null;
		}
		return list.toArray(new File[list.size()]);
	}
}
