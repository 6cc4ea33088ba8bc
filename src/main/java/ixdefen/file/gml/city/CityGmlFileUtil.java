package ixdefen.file.gml.city;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.xml.XMLUtil;
import ixdefen.main.LandReport;

import org.w3c.dom.Document;

/**
 * CityGMLのファイルに関するユーティリティ
 */
public class CityGmlFileUtil {

	/**
	 * CityGMLファイルを読み込む
	 * @param coordSystemNumber 緯度経度の座標を平面直角座標にする系の番号(0は変換しない)
	 * @return 読めない場合はnull
	 */
	public static CityGmlFile createCityGmlFile(File file, int coordSystemNumber, LandReport landReport) {
		Document document = XMLUtil.readXmlFile(file, landReport);
		if (document == null) {
			return null;
		}
		return new CityGmlFile(file, document, coordSystemNumber);
	}

	/**
	 * 地形(ファイル名に _dem_ を含む)のGMLを選ぶ
	 * @return 無い場合はnull
	 */
	public static File[] selectDemGml(File[] file) {
		return select(file, "_dem_");
	}

	/**
	 * 道路(ファイル名に _tran_ を含む)のGMLを選ぶ
	 * @return 無い場合はnull
	 */
	public static File[] selectTranGml(File[] file) {
		return select(file, "_tran_");
	}

	/**
	 * 土地利用(ファイル名に _luse_ を含む)のGMLを選ぶ
	 * @return 無い場合はnull
	 */
	public static File[] selectLuseGml(File[] file) {
		return select(file, "_luse_");
	}

	private static File[] select(File[] file, String key) {
		if (file == null) return null;
		ArrayList<File> list = new ArrayList<File>(file.length);
		for (File f : file) {
			String name = f.getName().toLowerCase();
			if (name.indexOf(key) >= 0 && name.endsWith(".gml")) list.add(f);
		}
		if (list.isEmpty()) return null;
		return list.toArray(new File[list.size()]);
	}
}
