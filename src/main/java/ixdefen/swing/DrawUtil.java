package ixdefen.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * 世界座標の図形を画面に描く。
 * <p>
 * 変換行列 matrix は 3×3 で、画面の座標は
 * x' = m[0][0]x + m[0][1]y + m[0][2], y' = m[1][0]x + m[1][1]y + m[1][2] である。
 * upShift は変換後に画面で上へずらす画素数である。
 */
public class DrawUtil {

	private static int toX(double x, double y, double[][] m) {
		return (int)Math.round(m[0][0] * x + m[0][1] * y + m[0][2]);
	}

	private static int toY(double x, double y, double upShift, double[][] m) {
		return (int)Math.round(m[1][0] * x + m[1][1] * y + m[1][2] - upShift);
	}

	/** 線分を描く */
	public static void drawLine(double x0, double y0, double x1, double y1, double[][] matrix, Graphics g) {
		drawLine(x0, y0, x1, y1, 0.0, matrix, g);
	}

	/** 線分を上へずらして描く */
	public static void drawLine(double x0, double y0, double x1, double y1, double upShift,
			double[][] matrix, Graphics g) {
		g.drawLine(toX(x0, y0, matrix), toY(x0, y0, upShift, matrix),
				toX(x1, y1, matrix), toY(x1, y1, upShift, matrix));
	}

	/** 折れ線を描く */
	public static void drawPolyline(int count, double[] x, double[] y, double[][] matrix, Graphics g) {
		drawPolyline(count, x, y, 0.0, matrix, g);
	}

	/** 折れ線を上へずらして描く */
	public static void drawPolyline(int count, double[] x, double[] y, double upShift,
			double[][] matrix, Graphics g) {
		int[][] xy = toScreen(count, x, y, upShift, matrix);
		g.drawPolyline(xy[0], xy[1], count);
	}

	/** 多角形を塗る */
	public static void fillPolygon(int count, double[] x, double[] y, double upShift,
			double[][] matrix, Graphics g) {
		int[][] xy = toScreen(count, x, y, upShift, matrix);
		g.fillPolygon(xy[0], xy[1], count);
	}

	/** 三角形を塗る */
	public static void fillTriangle(double x0, double y0, double x1, double y1, double x2, double y2,
			double upShift, double[][] matrix, Graphics2D g) {
		fillPolygon(3, new double[] { x0, x1, x2 }, new double[] { y0, y1, y2 }, upShift, matrix, g);
	}

	/** 矩形を描く (対角の2点) */
	public static void drawRect(double minX, double minY, double maxX, double maxY, int upShift,
			double[][] matrix, Graphics2D g) {
		drawPolyline(5, new double[] { minX, maxX, maxX, minX, minX },
				new double[] { minY, minY, maxY, maxY, minY }, upShift, matrix, g);
	}

	/** 点を中心 radius 画素の円で描く */
	public static void drawPoint(double x, double y, int upShift, int radius, double[][] matrix, Graphics g) {
		int sx = toX(x, y, matrix);
		int sy = toY(x, y, upShift, matrix);
		g.fillOval(sx - radius, sy - radius, radius * 2 + 1, radius * 2 + 1);
	}

	/** 文字列を描く (左下の位置) */
	public static void drawString(String string, double x, double y, double[][] matrix, Graphics g) {
		drawString(string, x, y, 0, matrix, g);
	}

	/** 文字列を上へずらして描く (左下の位置) */
	public static void drawString(String string, double x, double y, int upShift, double[][] matrix, Graphics g) {
		g.drawString(string, toX(x, y, matrix), toY(x, y, upShift, matrix));
	}

	private static int[][] toScreen(int count, double[] x, double[] y, double upShift, double[][] m) {
		int[][] xy = new int[2][count];
		for (int ii = 0; ii < count; ii++) {
			xy[0][ii] = toX(x[ii], y[ii], m);
			xy[1][ii] = toY(x[ii], y[ii], upShift, m);
		}
		return xy;
	}
}
