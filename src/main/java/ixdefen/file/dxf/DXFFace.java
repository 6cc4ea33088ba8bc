package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.PrintStream;

import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Decimals;

/**
 * 3DFACE または SOLID（塗りつぶす面）。4つの頂点を持ち、三角形は4つ目が3つ目と同じ。
 * SOLID の頂点の順は DXF のまま（3つ目と4つ目が入れ替わった順）で持つ。
 */
public class DXFFace extends DXFEntity {
	/** 頂点 4つ */
	private double[] x = new double[4];
	private double[] y = new double[4];
	private double[] z = new double[4];
	/** SOLID のとき true */
	private boolean solid;

	public DXFFace(double[] x_, double[] y_, double[] z_, boolean solid_,
	               int colorNumber_, DXFLayer dxfLayer_) {
		super(colorNumber_, dxfLayer_);
		System.arraycopy(x_, 0, x, 0, 4);
		System.arraycopy(y_, 0, y, 0, 4);
		System.arraycopy(z_, 0, z, 0, 4);
		solid = solid_;
	}

	public Object clone() {
		DXFFace dst = (DXFFace) super.clone();
		dst.x = x.clone();
		dst.y = y.clone();
		dst.z = z.clone();
		return dst;
	}

	public void restoreState(DXFEntity src) {
		super.restoreState(src);
		DXFFace face = (DXFFace) src;
		System.arraycopy(face.x, 0, x, 0, 4);
		System.arraycopy(face.y, 0, y, 0, 4);
		System.arraycopy(face.z, 0, z, 0, 4);
		solid = face.solid;
	}

	public boolean isSolid() {
		return solid;
	}

	/** 三角形のとき true（4つ目が3つ目と同じ） */
	public boolean isTriangle() {
		return x[3] == x[2] && y[3] == y[2] && z[3] == z[2];
	}

	public double getX(int index) {
		return x[index];
	}

	public double getY(int index) {
		return y[index];
	}

	public double getZ(int index) {
		return z[index];
	}

	/** 描く順の頂点 (SOLID は 0,1,3,2 の順) */
	private int[] getOutlineOrder() {
		if (solid) {
			return new int[] { 0, 1, 3, 2 };
		}
		return new int[] { 0, 1, 2, 3 };
	}

	public Rect2d getRect2d() {
		Rect2d rect = new Rect2d();
		rect.expand(4, x, y);
		return rect;
	}

	public void writeToFile(String layerName_, Decimals decimals_, PrintStream wr_) {
		DXFWriteUtil.writeFace(solid ? "SOLID" : "3DFACE", x, y, z, layerName_, colorNumber, decimals_, wr_);
	}

	void draw2D(Rect2d rect2d_, boolean isDrawOutside_, double[][] myTransform_,
	            DXFDrawInfo0 info0_, DXFDrawInfo1 info1_, Graphics2D g2_) {
		Color previousColor = setColor2D(info0_, g2_);
		Stroke previousStroke = setStroke2D(info1_, g2_);
		int[] order = getOutlineOrder();
		double[] xx = new double[5];
		double[] yy = new double[5];
		for (int ii = 0; ii < 5; ii++) {
			xx[ii] = x[order[ii % 4]];
			yy[ii] = y[order[ii % 4]];
		}
		DrawUtil.drawPolyline(5, xx, yy, upShift, myTransform_, g2_);
		restore2D(previousColor, previousStroke, g2_);
	}

	/**
	 * 面を塗る
	 */
	void fill2D(double[][] myTransform_, DXFDrawInfo0 info0_, Graphics2D g2_) {
		Color previousColor = setColor2D(info0_, g2_);
		int[] order = getOutlineOrder();
		double[] xx = new double[4];
		double[] yy = new double[4];
		for (int ii = 0; ii < 4; ii++) {
			xx[ii] = x[order[ii]];
			yy[ii] = y[order[ii]];
		}
		DrawUtil.fillPolygon(4, xx, yy, upShift, myTransform_, g2_);
		restore2D(previousColor, null, g2_);
	}
}
