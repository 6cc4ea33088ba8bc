package ixdefen.file.ply;

import ixdefen.util.ErrorLog;

/**
 * PLYヘッダの「property 型 名前」の1行
 */
public class PLYProperty {

	private final String type;
	private final String name;

	/**
	 * @param type 型 (char, uchar, short, ushort, int, uint, float, double, int8 ... float64)
	 * @param name 名前
	 */
	PLYProperty(String type, String name) {
		this.type = type;
		this.name = name;
	}

	/**
	 * @return 型
	 */
	String getType() {
		return type;
	}

	/**
	 * @return 名前
	 */
	String getName() {
		return name;
	}

	/**
	 * @return 反射強度か
	 */
	public boolean isIntensity() {
		return name.equalsIgnoreCase("intensity");
	}

	/**
	 * @return 時刻か
	 */
	public boolean isTime() {
		return name.equalsIgnoreCase("time");
	}

	/**
	 * @return RGBの赤か
	 */
	public boolean isRgbRed() {
		return name.equalsIgnoreCase("red") || name.equalsIgnoreCase("diffuse_red");
	}

	/**
	 * @return RGBの緑か
	 */
	public boolean isRgbGreen() {
		return name.equalsIgnoreCase("green") || name.equalsIgnoreCase("diffuse_green");
	}

	/**
	 * @return RGBの青か
	 */
	public boolean isRgbBlue() {
		return name.equalsIgnoreCase("blue") || name.equalsIgnoreCase("diffuse_blue");
	}

	/**
	 * @return 型のバイト数、未対応の型は0
	 */
	public int getByteCount() {
		String t = type.toLowerCase();
		if (t.equals("char") || t.equals("uchar") || t.equals("int8") || t.equals("uint8")) return 1;
		if (t.equals("short") || t.equals("ushort") || t.equals("int16") || t.equals("uint16")) return 2;
		if (t.equals("int") || t.equals("uint") || t.equals("float") || t.equals("int32") || t.equals("uint32") || t.equals("float32")) return 4;
		if (t.equals("double") || t.equals("float64")) return 8;
		ErrorLog.println("PLYProperty::getByteCount not yet support type = " + type + " name = " + name);
		return 0;
	}
}
