package ixdefen.file.dxf;

/**
 * DXFの色番号（AutoCADの色番号 1～255）とRGBの表。
 * <pre>
 *   1～7     赤 黄 緑 シアン 青 マゼンタ 白
 *   8, 9     灰色
 *   10～249  色相15度ごとの24色 × 明るさ5段階(255,165,127,76,38) × 彩度2段階(1.0, 0.5)
 *            下一桁が偶数なら彩度1.0、奇数なら彩度0.5
 *   250～255 灰色（暗い方から）
 * </pre>
 * 0 (BYBLOCK) と 256 (BYLAYER) は色を持たないので白にしておく。
 */
public class DXFColorTable {
	/** ブロックの色 */
	public static final int BYBLOCK = 0;
	/** レイヤの色 */
	public static final int BYLAYER = 256;

	/** 明るさの段階 */
	private static final int[] VALUE = { 255, 165, 127, 76, 38 };
	/** 250～255の灰色 */
	private static final int[] GRAY = { 51, 80, 105, 130, 190, 255 };

	/** 色番号ごとのRGB 0xRRGGBB */
	private final int[] rgb = new int[BYLAYER + 1];

	/**
	 * AutoCADの標準の色の表を作る。
	 */
	public DXFColorTable() {
		rgb[BYBLOCK] = 0xffffff;
		rgb[1] = 0xff0000;
		rgb[2] = 0xffff00;
		rgb[3] = 0x00ff00;
		rgb[4] = 0x00ffff;
		rgb[5] = 0x0000ff;
		rgb[6] = 0xff00ff;
		rgb[7] = 0xffffff;
		rgb[8] = 0x808080;
		rgb[9] = 0xc0c0c0;
		for (int index = 10; index < 250; index++) {
			double hue = ((index / 10) - 1) * 15.0;
			int value = VALUE[(index % 10) / 2];
			double saturation = (index % 2 == 0) ? 1.0 : 0.5;
			rgb[index] = hsvToRgb(hue, saturation, value);
		}
		for (int ii = 0; ii < GRAY.length; ii++) {
			int g = GRAY[ii];
			rgb[250 + ii] = (g << 16) | (g << 8) | g;
		}
		rgb[BYLAYER] = 0xffffff;
	}

	/**
	 * 色相・彩度・明るさからRGB。各成分は切り捨てる。
	 * @param hue 色相 度 (0～360)
	 * @param saturation 彩度 (0～1)
	 * @param value 明るさ (0～255)
	 */
	private static int hsvToRgb(double hue, double saturation, int value) {
		double h = hue / 60.0;
		int sector = (int) Math.floor(h) % 6;
		double f = h - Math.floor(h);
		double p = value * (1.0 - saturation);
		double q = value * (1.0 - saturation * f);
		double t = value * (1.0 - saturation * (1.0 - f));
		double r, g, b;
		switch (sector) {
		case 0: r = value; g = t; b = p; break;
		case 1: r = q; g = value; b = p; break;
		case 2: r = p; g = value; b = t; break;
		case 3: r = p; g = q; b = value; break;
		case 4: r = t; g = p; b = value; break;
		default: r = value; g = p; b = q; break;
		}
		return ((int) r << 16) | ((int) g << 8) | (int) b;
	}

	/**
	 * 色番号のRGB
	 * @param colorNumber 色番号 0～256 (範囲外は白)
	 * @return 0xRRGGBB
	 */
	public int getRgb(int colorNumber) {
		if (colorNumber < 0 || colorNumber > BYLAYER) {
			return 0xffffff;
		}
		return rgb[colorNumber];
	}

	/**
	 * RGBにもっとも近い色番号 (1～255)
	 * @param rgbValue 0xRRGGBB (上位の透明度は見ない)
	 * @return 色番号
	 */
	public int getColorNumber(int rgbValue) {
		int r = (rgbValue >> 16) & 0xff;
		int g = (rgbValue >> 8) & 0xff;
		int b = rgbValue & 0xff;
		int nearest = 7;
		long nearestDistance = Long.MAX_VALUE;
		for (int index = 1; index < BYLAYER; index++) {
			int dr = ((rgb[index] >> 16) & 0xff) - r;
			int dg = ((rgb[index] >> 8) & 0xff) - g;
			int db = (rgb[index] & 0xff) - b;
			long distance = (long) dr * dr + (long) dg * dg + (long) db * db;
			// 同じ距離なら小さい色番号
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearest = index;
			}
		}
		return nearest;
	}
}
