package ixdefen.file.dxf;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect2d;

/**
 * 1点の位置を持つエンティティ（点、文字、円、ブロックの挿入など）。
 */
public abstract class DXFTuple extends DXFEntity {
	protected double x;
	protected double y;
	protected double z;

	protected DXFTuple(double x_, double y_, double z_, int colorNumber_, DXFLayer dxfLayer_) {
		super(colorNumber_, dxfLayer_);
		x = x_;
		y = y_;
		z = z_;
	}

	public void restoreState(DXFEntity src) {
		super.restoreState(src);
		DXFTuple tuple = (DXFTuple) src;
		x = tuple.x;
		y = tuple.y;
		z = tuple.z;
	}

	public final double getCoordX() {
		return x;
	}

	public final double getCoordY() {
		return y;
	}

	public final double getCoordZ() {
		return z;
	}

	public final Point3d createPoint3d() {
		return new Point3d(x, y, z);
	}

	public Rect2d getRect2d() {
		Rect2d rect = new Rect2d();
		rect.expand(x, y);
		return rect;
	}
}
