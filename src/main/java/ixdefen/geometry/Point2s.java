package ixdefen.geometry;

import javax.vecmath.Point2d;

//=======================================================================
//
//
//     元データ（source）付きの２次元点
//
//
//=======================================================================

public class Point2s
extends Point2d {
	private static final long serialVersionUID = 1L;

	/** 元データ（名称、メモなど） */
	private final Object source;

	public Point2s(double x, double y, Object source) {
		super(x, y);
		this.source = source;
	}

	/** 元データ */
	public Object getSource() {
		return source;
	}
}
