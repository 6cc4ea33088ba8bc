package ixdefen.geometry;

import javax.vecmath.Point3d;

//=======================================================================
//
//
//     元データ（source）付きの３次元点
//
//
//=======================================================================

public class Point3s
extends Point3d {
	private static final long serialVersionUID = 1L;

	/** 元データ（属性、ID など） */
	private final Object source;

	public Point3s(double x, double y, double z, Object source) {
		super(x, y, z);
		this.source = source;
	}

	/** 元データ */
	public Object getSource() {
		return source;
	}
}
