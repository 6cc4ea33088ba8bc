package ixdefen.file.shp;

import java.awt.Color;
import java.io.File;

import ixdefen.util.StringUtil;

/**
 * シェープファイルの表示色。ファイル名の末尾の色の名前（「道路_red.shp」「建物_赤.shp」など）で色を決める。
 */
public class SHPColor {

	/** 色の名前（英語） */
	private static final String[] NAMES = {
		"black", "blue", "cyan", "darkgray", "gray", "green", "lightgray",
		"magenta", "orange", "pink", "red", "white", "yellow" };
	/** 色の名前（日本語） */
	private static final String[] NAMES_JA = {
		"黒", "青", "水色", "濃灰", "灰", "緑", "薄灰",
		"紫", "橙", "桃", "赤", "白", "黄" };
	/** 名前に対応する色 */
	private static final Color[] COLORS = {
		Color.BLACK, Color.BLUE, Color.CYAN, Color.DARK_GRAY, Color.GRAY, Color.GREEN, Color.LIGHT_GRAY,
		Color.MAGENTA, Color.ORANGE, Color.PINK, Color.RED, Color.WHITE, Color.YELLOW };

	/** 形状タイプごとの既定の色（点、ポリライン、ポリゴン） */
	static final Color COLOR_POINT = new Color(255, 0, 0);
	static final Color COLOR_POLYLINE = new Color(0, 0, 255);
	static final Color COLOR_POLYGON = new Color(0, 160, 0);

	/**
	 * ファイル名の本体の最後の「_」より後ろが色の名前ならば、その色を返す
	 * @param fullName ファイルのフルパス
	 * @return 色、名前が色でなければ null
	 */
	public static Color getColorFromFileName(String fullName) {
		if (fullName == null) {
			return null;
		}
		String body = StringUtil.getBodyName(new File(fullName).getName());
		int index = body.lastIndexOf('_');
		if (index < 0 || index == body.length() - 1) {
			return null;
		}
		String colorName = body.substring(index + 1).toLowerCase();
		for (int ii = 0; ii < COLORS.length; ii++) {
			if (colorName.equals(NAMES[ii]) || colorName.equals(NAMES_JA[ii])) {
				return COLORS[ii];
			}
		}
		return null;
	}

	/**
	 * 形状タイプの既定の色
	 */
	static Color getDefaultColor(int shapeType) {
		if (SHPDef.isPolygon(shapeType)) {
			return COLOR_POLYGON;
		}
		if (SHPDef.isPolyline(shapeType)) {
			return COLOR_POLYLINE;
		}
		return COLOR_POINT;
	}
}
