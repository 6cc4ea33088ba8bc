package ixdefen.file.kml;

import java.awt.Color;

import ixdefen.geometry.Polyline3d;

/**
 * KML のプレイスマークの線（平面直角座標に変換したもの）
 */
public class KMLLineString {

	private final Polyline3d polyline3d;
	/** 線の色 (無ければ null) */
	private final Color color;

	/**
	 * @param count 点の数
	 * @param x X（東西）
	 * @param y Y（南北）
	 * @param z 標高
	 * @param color 線の色 (無ければ null)
	 */
	public KMLLineString(int count, double[] x, double[] y, double[] z, Color color) {
		this.polyline3d = new Polyline3d(count, x, y, z);
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	/** 点の複製 */
	public Polyline3d createPolyline3d() {
		return (Polyline3d) polyline3d.clone();
	}
}
