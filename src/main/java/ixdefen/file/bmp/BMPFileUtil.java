package ixdefen.file.bmp;

import java.io.File;

import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.util.Reportable;

/**
 * BMP ファイルの一覧。
 */
public class BMPFileUtil {

	/**
	 * フォルダ直下の .bmp ファイルを名前順に返す。無い場合の報告は呼び出し側がする。
	 * @param folder フォルダ
	 * @param reportable 報告先（使わない）
	 * @return ファイル、フォルダが無い・ファイルが無い場合は null
	 */
	public static File[] listupBmpFile(File folder, Reportable reportable) {
		return JPGFileUtil.listupFiles(folder, new String[] { "bmp" });
	}
}
