package ixdefen.swing;

import java.awt.Component;

import javax.swing.JTextField;

/**
 * 開くファイルやフォルダを選ぶ。
 * <p>
 * isFile が true ならばファイルを、false ならばフォルダを選び、テキストフィールドに入れる。
 * 選択は今のテキストフィールドのパス（なければ同じ種類で最後に選んだフォルダ）から始める。
 * 番号 kind は同じ種類のファイルでも別々に最後のフォルダを覚えるためのものである。
 */
public class DialogOpen {

	/** 任意のファイルを開く */
	public static void selectOpenAny(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, null, new String[] {}, 0, parent);
	}

	/** CSVファイルを開く */
	public static void selectOpenCsv(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, "CSVファイル(*.csv)", new String[] {"csv"}, 0, parent);
	}

	/** CSVファイルを開く (番号付き) */
	public static void selectOpenCsv(boolean isFile, JTextField jTextField, int kind, Component parent) {
		FileSelect.select(true, isFile, jTextField, "CSVファイル(*.csv)", new String[] {"csv"}, kind, parent);
	}

	/** DMファイルを開く */
	public static void selectOpenDm(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, "DMファイル(*.dm)", new String[] {"dm"}, 0, parent);
	}

	/** DXFファイルを開く */
	public static void selectOpenDxf(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, "DXFファイル(*.dxf)", new String[] {"dxf"}, 0, parent);
	}

	/** DXFファイルを開く (番号付き) */
	public static void selectOpenDxf(boolean isFile, JTextField jTextField, int kind, Component parent) {
		FileSelect.select(true, isFile, jTextField, "DXFファイル(*.dxf)", new String[] {"dxf"}, kind, parent);
	}

	/** 拡張DEMファイルを開く */
	public static void selectOpenEdem(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, "拡張DEMファイル(*.edem)", new String[] {"edem"}, 0, parent);
	}

	/** KMLファイルを開く */
	public static void selectOpenKml(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, "KMLファイル(*.kml, *.kmz)", new String[] {"kml", "kmz"}, 0, parent);
	}

	/** LASファイルを開く */
	public static void selectOpenLas(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, "LASファイル(*.las)", new String[] {"las"}, 0, parent);
	}

	/** LASファイルを開く (番号付き) */
	public static void selectOpenLas(boolean isFile, JTextField jTextField, int kind, Component parent) {
		FileSelect.select(true, isFile, jTextField, "LASファイル(*.las)", new String[] {"las"}, kind, parent);
	}

	/** LEMファイルを開く */
	public static void selectOpenLem(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, "LEMファイル(*.lem)", new String[] {"lem"}, 0, parent);
	}

	/** シェープファイルを開く */
	public static void selectOpenShp(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, "シェープファイル(*.shp)", new String[] {"shp"}, 0, parent);
	}

	/** シェープファイルを開く (番号付き) */
	public static void selectOpenShp(boolean isFile, JTextField jTextField, int kind, Component parent) {
		FileSelect.select(true, isFile, jTextField, "シェープファイル(*.shp)", new String[] {"shp"}, kind, parent);
	}

	/** TIFFファイルを開く */
	public static void selectOpenTif(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, "TIFFファイル(*.tif, *.tiff)", new String[] {"tif", "tiff"}, 0, parent);
	}

	/** TIFFファイルを開く (番号付き) */
	public static void selectOpenTif(boolean isFile, JTextField jTextField, int kind, Component parent) {
		FileSelect.select(true, isFile, jTextField, "TIFFファイル(*.tif, *.tiff)", new String[] {"tif", "tiff"}, kind, parent);
	}

	/** テキストファイルを開く */
	public static void selectOpenTxt(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, "テキストファイル(*.txt)", new String[] {"txt"}, 0, parent);
	}

	/** テキストファイルを開く (番号付き) */
	public static void selectOpenTxt(boolean isFile, JTextField jTextField, int kind, Component parent) {
		FileSelect.select(true, isFile, jTextField, "テキストファイル(*.txt)", new String[] {"txt"}, kind, parent);
	}

	/** XMLファイルを開く */
	public static void selectOpenXml(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, "XMLファイル(*.xml)", new String[] {"xml"}, 0, parent);
	}

	/** ZIPファイルを開く */
	public static void selectOpenZip(boolean isFile, JTextField jTextField, Component parent) {
		FileSelect.select(true, isFile, jTextField, "ZIPファイル(*.zip)", new String[] {"zip"}, 0, parent);
	}
}
