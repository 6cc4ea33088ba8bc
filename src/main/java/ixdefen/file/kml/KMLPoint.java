package ixdefen.file.kml;

import java.awt.Color;

import javax.vecmath.Point3d;

/**
 * KML のプレイスマークの点（平面直角座標に変換したもの）
 */
public class KMLPoint {

	private final double x;
	private final double y;
	private double z;
	/** 色 (無ければ null) */
	private final Color color;

	/**
	 * @param x X（東西）
	 * @param y Y（南北）
	 * @param z 標高
	 * @param color 色 (無ければ null)
	 */
	public KMLPoint(double x, double y, double z, Color color) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.color = color;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Color getColor() {
		return color;
	}

	/** 標高を設定する */
	public void setElevation(double z) {
		this.z = z;
	}

	public Point3d createPoint3d() {
		return new Point3d(x, y, z);
	}
}
