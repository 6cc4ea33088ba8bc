package ixdefen.swing;

import java.awt.Color;

/**
 * 2D表示の色。LOD の三角形の辺(灰色)、範囲の枠(青)、文字(黒)の色。
 */
public class ColorSetting2D {

	/** 三角形の辺 */
	private final Color colorTin = new Color(128, 128, 128);
	/** 範囲の枠 */
	private final Color colorBox = Color.BLUE;
	/** 文字 */
	private final Color colorText = Color.BLACK;

	/** 三角形の辺の色 */
	public Color getColorTin() {
		return colorTin;
	}

	/** 範囲の枠の色 */
	public Color getColorBox() {
		return colorBox;
	}

	/** 文字の色 */
	public Color getColorText() {
		return colorText;
	}
}
