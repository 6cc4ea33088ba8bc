package ixdefen.swing;

import java.awt.Component;

import javax.swing.JTextField;

/**
 * 保存するファイルやフォルダを選ぶ。
 * <p>
 * isFile が true ならばファイルを、false ならばフォルダを選び、テキストフィールドに入れる。
 * 選択は今のテキストフィールドのパス（なければ同じ種類で最後に選んだフォルダ）から始める。
 * 番号 kind は同じ種類のファイルでも別々に最後のフォルダを覚えるためのものである。
 */
public class DialogSave {

	/**
	 * 保存先がフォルダならば、入力と同じファイル名をそのフォルダに付ける。
	 * @param openPath 入力ファイルのパス
	 * @param savePath 保存先（ファイルかフォルダ）
	 * @return 保存するファイルのパス
	 */
	public static String processSaveIsFolder(String openPath, String savePath) {
		java.io.File save = new java.io.File(savePath);
		if (save.isDirectory()) {
			return new java.io.File(save, new java.io.File(openPath).getName()).getAbsolutePath();
		}
		return savePath;
	}

	/** 任意のファイルに保存 */
	public static void selectSaveAny(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, null, new String[] {}, 0, parent);
	}

	/** CSVファイルに保存 */
	public static void selectSaveCsv(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "CSVファイル(*.csv)", new String[] {"csv"}, 0, parent);
	}

	/** CSVファイルに保存 (番号付き) */
	public static void selectSaveCsv(boolean isFile, JTextField jTextField, int kind, Component parent) {
		FileSelect.select(false, isFile, jTextField, "CSVファイル(*.csv)", new String[] {"csv"}, kind, parent);
	}

	/** DMファイルに保存 */
	public static void selectSaveDm(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "DMファイル(*.dm)", new String[] {"dm"}, 0, parent);
	}

	/** DXFファイルに保存 */
	public static void selectSaveDxf(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "DXFファイル(*.dxf)", new String[] {"dxf"}, 0, parent);
	}

	/** DXFファイルに保存 (番号付き) */
	public static void selectSaveDxf(boolean isFile, JTextField jTextField, int kind, Component parent) {
		FileSelect.select(false, isFile, jTextField, "DXFファイル(*.dxf)", new String[] {"dxf"}, kind, parent);
	}

	/** 拡張DEMファイルに保存 */
	public static void selectSaveEdem(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "拡張DEMファイル(*.edem)", new String[] {"edem"}, 0, parent);
	}

	/** GMLファイルに保存 */
	public static void selectSaveGml(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "GMLファイル(*.gml)", new String[] {"gml"}, 0, parent);
	}

	/** KMLファイルに保存 */
	public static void selectSaveKml(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "KMLファイル(*.kml)", new String[] {"kml"}, 0, parent);
	}

	/** LASファイルに保存 */
	public static void selectSaveLas(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "LASファイル(*.las)", new String[] {"las"}, 0, parent);
	}

	/** 動画ファイルに保存 */
	public static void selectSaveMpg(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "動画ファイル(*.mpg)", new String[] {"mpg"}, 0, parent);
	}

	/** シェープファイルに保存 */
	public static void selectSaveShp(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "シェープファイル(*.shp)", new String[] {"shp"}, 0, parent);
	}

	/** シェープファイルに保存 (番号付き) */
	public static void selectSaveShp(boolean isFile, JTextField jTextField, int kind, Component parent) {
		FileSelect.select(false, isFile, jTextField, "シェープファイル(*.shp)", new String[] {"shp"}, kind, parent);
	}

	/** SIMAファイルに保存 */
	public static void selectSaveSim(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "SIMAファイル(*.sim)", new String[] {"sim"}, 0, parent);
	}

	/** TIFFファイルに保存 */
	public static void selectSaveTif(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "TIFFファイル(*.tif, *.tiff)", new String[] {"tif", "tiff"}, 0, parent);
	}

	/** テキストファイルに保存 */
	public static void selectSaveTxt(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "テキストファイル(*.txt)", new String[] {"txt"}, 0, parent);
	}

	/** テキストファイルに保存 (番号付き) */
	public static void selectSaveTxt(boolean isFile, JTextField jTextField, int kind, Component parent) {
		FileSelect.select(false, isFile, jTextField, "テキストファイル(*.txt)", new String[] {"txt"}, kind, parent);
	}

	/** XMLファイルに保存 */
	public static void selectSaveXml(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(false, isFile, jTextField, "XMLファイル(*.xml)", new String[] {"xml"}, 0, parent);
	}
}
