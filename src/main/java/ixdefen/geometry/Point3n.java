package ixdefen.geometry;

import javax.vecmath.Point3d;

//=======================================================================
//
//
//     番号（反射強度など）付きの３次元点
//
//
//=======================================================================

public class Point3n
extends Point3d {
	private static final long serialVersionUID = 1L;

	/** 番号 */
	private final int number;

	public Point3n(double x, double y, double z, int number) {
		super(x, y, z);
		this.number = number;
	}

	/** 番号 */
	public int getNumber() {
		return number;
	}
}
