package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.PrintStream;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Decimals;

/**
 * POLYLINE / LWPOLYLINE。
 * 閉じたポリラインも終点に始点と同じ点を置いて持つので、getX() などの並びはそのまま閉じている。
 * 膨らみ（円弧の辺）は持たず、頂点を直線で結ぶ。
 */
public class DXFPolyline extends DXFEntity {
	/** 点の数 */
	private int count;
	private double[] x;
	private double[] y;
	private double[] z;
	/** 閉じたポリライン (グループコード70のビット1) のとき true */
	private boolean closed;

	/**
	 * @param closed_ 閉じたポリラインのとき true。終点が始点と違えば始点を加える
	 */
	public DXFPolyline(int count_, double[] x_, double[] y_, double[] z_, boolean closed_,
	                   int colorNumber_, DXFLayer dxfLayer_) {
		super(colorNumber_, dxfLayer_);
		setCoordinates(count_, x_, y_, z_, closed_);
	}

	private void setCoordinates(int count_, double[] x_, double[] y_, double[] z_, boolean closed_) {
		closed = closed_;
		boolean addFirst = closed_ && count_ > 0
		    && (x_[0] != x_[count_ - 1] || y_[0] != y_[count_ - 1] || z_[0] != z_[count_ - 1]);
		count = addFirst ? count_ + 1 : count_;
		x = new double[count];
		y = new double[count];
		z = new double[count];
		System.arraycopy(x_, 0, x, 0, count_);
		System.arraycopy(y_, 0, y, 0, count_);
		System.arraycopy(z_, 0, z, 0, count_);
		if (addFirst) {
			x[count_] = x_[0];
			y[count_] = y_[0];
			z[count_] = z_[0];
		}
	}

	public Object clone() {
		DXFPolyline dst = (DXFPolyline) super.clone();
		dst.x = x.clone();
		dst.y = y.clone();
		dst.z = z.clone();
		return dst;
	}

	public void restoreState(DXFEntity src) {
		super.restoreState(src);
		DXFPolyline polyline = (DXFPolyline) src;
		count = polyline.count;
		x = polyline.x.clone();
		y = polyline.y.clone();
		z = polyline.z.clone();
		closed = polyline.closed;
	}

	public int getCount() {
		return count;
	}

	/** X座標の並び（コピーしない） */
	public double[] getX() {
		return x;
	}

	/** Y座標の並び（コピーしない） */
	public double[] getY() {
		return y;
	}

	/** Z座標の並び（コピーしない） */
	public double[] getZ() {
		return z;
	}

	/**
	 * 閉じたポリラインか。フラグが立っているか、4点以上で終点が始点と同じとき true
	 */
	public boolean isClosed() {
		if (closed) {
			return true;
		}
		return count >= 4 && x[0] == x[count - 1] && y[0] == y[count - 1] && z[0] == z[count - 1];
	}

	public double getFirstZ() {
		return z[0];
	}

	/** すべての点のZが同じとき true */
	public boolean isSameZ() {
		for (int ii = 1; ii < count; ii++) {
			if (z[ii] != z[0]) {
				return false;
			}
		}
		return true;
	}

	/** すべての点のZを設定する */
	public void setZ(double z_) {
		for (int ii = 0; ii < count; ii++) {
			z[ii] = z_;
		}
	}

	/**
	 * 形を置き換える。閉じているかどうかは元のまま
	 */
	public void setPolyline(Polyline3d polyline3d) {
		setCoordinates(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), closed);
	}

	public Polyline3d createPolyline3d() {
		return new Polyline3d(count, x, y, z);
	}

	public Point3d getFirstPoint() {
		return new Point3d(x[0], y[0], z[0]);
	}

	public Rect2d getRect2d() {
		Rect2d rect = new Rect2d();
		rect.expand(count, x, y);
		return rect;
	}

	public void writeToFile(String layerName_, Decimals decimals_, PrintStream wr_) {
		DXFWriteUtil.writePolyline(count, x, y, z, closed, layerName_, colorNumber, decimals_, wr_);
	}

	void draw2D(Rect2d rect2d_, boolean isDrawOutside_, double[][] myTransform_,
	            DXFDrawInfo0 info0_, DXFDrawInfo1 info1_, Graphics2D g2_) {
		Color previousColor = setColor2D(info0_, g2_);
		Stroke previousStroke = setStroke2D(info1_, g2_);
		DrawUtil.drawPolyline(count, x, y, upShift, myTransform_, g2_);
		restore2D(previousColor, previousStroke, g2_);
	}
}
