/*
 * Maps color names and "#RRGGBB" strings to AWT Color and vecmath Color3f values, writes a Color
 * back as such a string, and derives inverted colors. Both decide methods accept the same sixteen
 * names, ignoring case, plus six-digit hex, so a string from encodeColorForDecideColor can be read
 * back by either one. getComplementary and getColor3f store each result in a static map keyed by
 * the input Color, so equal inputs get the same object back.
 */
package ixdefen.util;

import java.awt.Color;
import java.util.HashMap;

import javax.vecmath.Color3f;

import ixdefen.swing.SwingUtil;

// 色名と色の対応
public class FileColor {
	/**
	 * Copies of SwingUtil's grays, so that decideColor returns those same objects for "darkgray"
	 * and "lightgray".
	 */
	protected static final Color color_darkgray = SwingUtil.COLOR_DARKGRAY;
	protected static final Color color_lightgray = SwingUtil.COLOR_LIGHTGRAY;

	public static final Color COLOR_LIME = new Color(0xCCFF00);
	public static final Color COLOR_PURPLE = new Color(0x800080);
	public static final Color COLOR_BROWN = new Color(0xa52a2a);

	/**
	 * Built once; decideColor3f hands out these shared instances, so a caller that modifies a
	 * returned Color3f changes it for every later lookup of that name.
	 */
	public static final Color3f color3f_lime = new Color3f(FileColor.COLOR_LIME);
	public static final Color3f color3f_purple = new Color3f(FileColor.COLOR_PURPLE);
	public static final Color3f color3f_brown = new Color3f(FileColor.COLOR_BROWN);
	public static final Color3f color3f_lightgray = new Color3f(SwingUtil.COLOR_LIGHTGRAY);
	public static final Color3f color3f_darkgray = new Color3f(SwingUtil.COLOR_DARKGRAY);
	public static final Color3f color3f_black = new Color3f(Color.black);
	public static final Color3f color3f_blue = new Color3f(Color.blue);
	public static final Color3f color3f_cyan = new Color3f(Color.cyan);
	public static final Color3f color3f_gray = new Color3f(Color.gray);
	public static final Color3f color3f_green = new Color3f(Color.green);
	public static final Color3f color3f_magenta = new Color3f(Color.magenta);
	public static final Color3f color3f_orange = new Color3f(Color.orange);
	public static final Color3f color3f_pink = new Color3f(Color.pink);
	public static final Color3f color3f_red = new Color3f(Color.red);
	public static final Color3f color3f_white = new Color3f(Color.white);
	public static final Color3f color3f_yellow = new Color3f(Color.yellow);

	/**
	 * Keyed by Color, which compares by its packed ARGB value; each new input color adds one entry
	 * and nothing here removes entries.
	 */
	private final static HashMap hashMapComplementary = new HashMap(100);
	private final static HashMap hashMapColor3f = new HashMap(100);

	// 色名または "#RRGGBB" から色を決める. 不明なら null
	protected final static Color3f decideColor3f(final String nameColor) {
		// Names are compared as whole strings ignoring case, so the order of the tests does not
		// change the result, and "GRAY" hits the gray branch.
		if(nameColor == null || nameColor.length() == 0) return null;
		else if(nameColor.compareToIgnoreCase("black") == 0) {
			return FileColor.color3f_black;
		}
		else if(nameColor.compareToIgnoreCase("blue") == 0) {
			return FileColor.color3f_blue;
		}
		else if(nameColor.compareToIgnoreCase("cyan") == 0) {
			return FileColor.color3f_cyan;
		}
		else if(nameColor.compareToIgnoreCase("darkgray") == 0) {
			return FileColor.color3f_darkgray;
		}
		else if(nameColor.compareToIgnoreCase("lightgray") == 0) {
			return FileColor.color3f_lightgray;
		}
		else if(nameColor.compareToIgnoreCase("gray") == 0) {
			return FileColor.color3f_gray;
		}
		else if(nameColor.compareToIgnoreCase("red") == 0) {
			return FileColor.color3f_red;
		}
		else if(nameColor.compareToIgnoreCase("green") == 0) {
			return FileColor.color3f_green;
		}
		else if(nameColor.compareToIgnoreCase("yellow") == 0) {
			return FileColor.color3f_yellow;
		}
		else if(nameColor.compareToIgnoreCase("magenta") == 0) {
			return FileColor.color3f_magenta;
		}
		else if(nameColor.compareToIgnoreCase("orange") == 0) {
			return FileColor.color3f_orange;
		}
		else if(nameColor.compareToIgnoreCase("pink") == 0) {
			return FileColor.color3f_pink;
		}
		else if(nameColor.compareToIgnoreCase("white") == 0) {
			return FileColor.color3f_white;
		}
		else if(nameColor.compareToIgnoreCase("lime") == 0) {
			return FileColor.color3f_lime;
		}
		else if(nameColor.compareToIgnoreCase("purple") == 0) {
			return FileColor.color3f_purple;
		}
		else if(nameColor.compareToIgnoreCase("brown") == 0) {
			return FileColor.color3f_brown;
		}
		else if(nameColor.length() == 7 && nameColor.charAt(0) == '#') {
			try {
				int c = Integer.parseInt(nameColor.substring(1), 16);
				final Color color = new Color(c);
				return new Color3f(color);
			}
			catch(NumberFormatException e) {
				return null;
			}
		}
		else return null;
	}
	/**
	 * Same names and hex rule as decideColor3f, but returns AWT Color values; null, "" and unknown
	 * text give null.
	 */
	public final static Color decideColor(final String nameColor) {
		if(nameColor == null || nameColor.length() == 0) return null;
		else if(nameColor.compareToIgnoreCase("black") == 0) {
			return Color.black;
		}
		else if(nameColor.compareToIgnoreCase("blue") == 0) {
			return Color.blue;
		}
		else if(nameColor.compareToIgnoreCase("brown") == 0) {
			return FileColor.COLOR_BROWN;
		}
		else if(nameColor.compareToIgnoreCase("cyan") == 0) {
			return Color.cyan;
		}
		else if(nameColor.compareToIgnoreCase("darkgray") == 0) {
			return FileColor.color_darkgray;
		}
		else if(nameColor.compareToIgnoreCase("gray") == 0) {
			return Color.gray;
		}
		else if(nameColor.compareToIgnoreCase("green") == 0) {
			return Color.green;
		}
		else if(nameColor.compareToIgnoreCase("lightgray") == 0) {
			return FileColor.color_lightgray;
		}
		else if(nameColor.compareToIgnoreCase("lime") == 0) {
			return FileColor.COLOR_LIME;
		}
		else if(nameColor.compareToIgnoreCase("magenta") == 0) {
			return Color.magenta;
		}
		else if(nameColor.compareToIgnoreCase("orange") == 0) {
			return Color.orange;
		}
		else if(nameColor.compareToIgnoreCase("pink") == 0) {
			return Color.pink;
		}
		else if(nameColor.compareToIgnoreCase("purple") == 0) {
			return FileColor.COLOR_PURPLE;
		}
		else if(nameColor.compareToIgnoreCase("red") == 0) {
			return Color.red;
		}
		else if(nameColor.compareToIgnoreCase("white") == 0) {
			return Color.white;
		}
		else if(nameColor.compareToIgnoreCase("yellow") == 0) {
			return Color.yellow;
		}
		else if(nameColor.length() == 7 && nameColor.charAt(0) == '#') {
			try {
				int c = Integer.parseInt(nameColor.substring(1), 16);
				return new Color(c);
			}
			catch(NumberFormatException e) {
				return null;
			}
		}
		else return null;
	}
	public static String encodeColorForDecideColor(final Color color) {
		// Null is encoded as "lightgray", so decoding it gives the light gray constant rather than
		// null.
		if(color == null) return "lightgray";
		// ORing in 0xFF000000 forces the top byte to ff, so toHexString always gives eight digits,
		// and dropping two leaves RRGGBB: Color(0,0,255) gives "ff0000ff", then "#0000ff". Alpha
		// is lost.
		final String hexString0 = Integer.toHexString(color.getRGB() | 0xFF000000);
		final String hexString1 = hexString0.substring(2, hexString0.length());
		return new StringBuilder().append('#').append(hexString1).toString();
	}

	public final static Color getComplementary(final Color color) {
		if(color == null) return null;
		final Color colorReturn0 = (Color)hashMapComplementary.get(color);
		if(colorReturn0 != null) return colorReturn0;
		// Each channel is inverted against 255, e.g. (255,128,0) becomes (0,127,255); the result
		// is opaque whatever the input alpha.
		final Color colorReturn = new Color(0xFF - color.getRed(), 0xFF - color.getGreen(), 0xFF - color.getBlue());
		hashMapComplementary.put(color, colorReturn);
		return colorReturn;
	}

	public final static Color3f getColor3f(final Color color) {
		if(color == null) return null;
		// Returns the stored Color3f for an equal color, creating it on first use; the object is
		// shared, so callers should not change it.
		final Color3f color3f0 = (Color3f)hashMapColor3f.get(color);
		if(color3f0 != null) return color3f0;
		final Color3f color3f = new Color3f(color);
		hashMapColor3f.put(color, color3f);
		return color3f;
	}

	public final static String getHueCircleColor(double rad) {
		// Sixty-degree bands from 0, e.g. π/2 rad is 90 degrees, giving "green". Negative angles
		// give "yellow", and 300 degrees or more, even past 360, give "red", with no wrap-around.
		final double deg = Math.toDegrees(rad);
		if(deg < 60) return "yellow";
		else if(deg <120) return "green";
		else if(deg <180) return "cyan";
		else if(deg <240) return "blue";
		else if(deg <300) return "magenta";
		else return "red";
	}
}
