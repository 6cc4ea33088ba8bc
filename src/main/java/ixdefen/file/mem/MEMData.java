package ixdefen.file.mem;

import javax.vecmath.Point3d;

/**
 * 数値地図50mメッシュ(標高)の1ファイル（2次メッシュ1区画）の標高。
 * 格子は南西端から、緯度方向に1/2400度（1.5秒）、経度方向に1/1600度（2.25秒）間隔。
 */
public class MEMData {

	/** 標高がないことを表す値（0.1m単位の値） */
	public static final int NO_DATA = -9999;

	/** 南西端の緯度・経度（度） */
	private final double minB;
	private final double minL;
	private final double pitchB;
	private final double pitchL;
	/** 標高（m）、[南からの行][西からの列]、ないところは Double.NaN */
	private final double[][] elevation;

	MEMData(double minB, double minL, double pitchB, double pitchL, double[][] elevation) {
		this.minB = minB;
		this.minL = minL;
		this.pitchB = pitchB;
		this.pitchL = pitchL;
		this.elevation = elevation;
	}

	/** 標高がある格子点の数 */
	public int getValidCount() {
		int count = 0;
		for (int row = 0; row < elevation.length; row++) {
			for (int col = 0; col < elevation[row].length; col++) {
				if (!Double.isNaN(elevation[row][col])) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 標高がある格子点（x=経度、y=緯度、z=標高）。
	 * @return 点の配列、1点もないときはnull
	 */
	public Point3d[] getPoint3dBL() {
		int count = getValidCount();
		if (count == 0) {
			return null;
		}
		Point3d[] result = new Point3d[count];
		int index = 0;
		for (int row = 0; row < elevation.length; row++) {
			for (int col = 0; col < elevation[row].length; col++) {
				if (!Double.isNaN(elevation[row][col])) {
					result[index++] = new Point3d(minL + col * pitchL, minB + row * pitchB, elevation[row][col]);
				}
			}
		}
		return result;
	}
}
