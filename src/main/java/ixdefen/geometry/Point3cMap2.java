package ixdefen.geometry;

import java.awt.Color;
import java.util.ArrayList;

//=======================================================================
//
//
//     色付きの点を 32768 色（赤・緑・青を各 5 ビット）に分ける
//
//
//=======================================================================

public class Point3cMap2 {

	/** 色の数 */
	private static final int COLOR_COUNT = 32768;

	/** 32768 色。番号は 赤５ビット・緑５ビット・青５ビット、色はその範囲の中央 */
	public Color[] getColor() {
		Color[] color = new Color[COLOR_COUNT];
		for (int ii = 0; ii < COLOR_COUNT; ii++) {
			int r = ((ii >> 10) & 0x1f) * 8 + 4;
			int g = ((ii >> 5) & 0x1f) * 8 + 4;
			int b = (ii & 0x1f) * 8 + 4;
			color[ii] = new Color(r, g, b);
		}
		return color;
	}

	/** 点を色の番号ごとに分ける。点のない番号は null */
	public Point3c[][] classifyPoint3c(Point3c[] point3c) {
		ArrayList<ArrayList<Point3c>> lists = new ArrayList<ArrayList<Point3c>>(COLOR_COUNT);
		for (int ii = 0; ii < COLOR_COUNT; ii++) lists.add(null);
		for (int ii = 0; ii < point3c.length; ii++) {
			int index = ((point3c[ii].getR() >> 3) << 10) | ((point3c[ii].getG() >> 3) << 5) | (point3c[ii].getB() >> 3);
			ArrayList<Point3c> list = lists.get(index);
			if (list == null) {
				list = new ArrayList<Point3c>();
				lists.set(index, list);
			}
			list.add(point3c[ii]);
		}
		Point3c[][] result = new Point3c[COLOR_COUNT][];
		for (int ii = 0; ii < COLOR_COUNT; ii++) {
			ArrayList<Point3c> list = lists.get(ii);
			if (list != null) result[ii] = list.toArray(new Point3c[list.size()]);
		}
		return result;
	}
}
