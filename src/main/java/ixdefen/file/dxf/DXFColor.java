package ixdefen.file.dxf;

import java.awt.Color;

/**
 * DXFの色番号とAWTの色の変換。AutoCADの標準の色の表 (DXFColorTable) による。
 */
public class DXFColor {
	/** 標準の色の表 */
	private static final DXFColorTable COLOR_TABLE = new DXFColorTable();
	/** 色番号ごとの色 */
	private static final Color[] COLOR = new Color[DXFColorTable.BYLAYER + 1];

	static {
		for (int ii = 0; ii < COLOR.length; ii++) {
			COLOR[ii] = new Color(COLOR_TABLE.getRgb(ii));
		}
	}

	/**
	 * 色番号の色
	 * @param colorNumber 色番号 0～256 (範囲外は白)
	 */
	public static Color getColor(int colorNumber) {
		if (colorNumber < 0 || colorNumber >= COLOR.length) {
			return Color.WHITE;
		}
		return COLOR[colorNumber];
	}

	/**
	 * RGBにもっとも近い色番号
	 * @param rgb 0xRRGGBB (Color.getRGB() の値でもよい)
	 * @return 色番号 1～255
	 */
	public static int getColorNumberRgb(int rgb) {
		return COLOR_TABLE.getColorNumber(rgb);
	}
}
