package ixdefen.geometry;

import javax.vecmath.Point3d;

//=======================================================================
//
//
//     色付きの３次元点　（色は 0～255 の RGB）
//
//
//=======================================================================

public class Point3c
extends Point3d {
	private static final long serialVersionUID = 1L;

	/** 赤 0～255 */
	private final int colorR;
	/** 緑 0～255 */
	private final int colorG;
	/** 青 0～255 */
	private final int colorB;

	/**
	 * @param rgb 0xRRGGBB（上位のアルファは使わない）
	 */
	public Point3c(double x, double y, double z, int rgb) {
		this(x, y, z, (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
	}

	/**
	 * 各色 0～255 の範囲に収める。
	 */
	public Point3c(double x, double y, double z, int r, int g, int b) {
		super(x, y, z);
		this.colorR = clamp(r);
		this.colorG = clamp(g);
		this.colorB = clamp(b);
	}

	private static int clamp(int value) {
		if (value < 0) return 0;
		if (value > 255) return 255;
		return value;
	}

	/** 赤 0～255 */
	public int getR() {
		return colorR;
	}

	/** 緑 0～255 */
	public int getG() {
		return colorG;
	}

	/** 青 0～255 */
	public int getB() {
		return colorB;
	}
}
