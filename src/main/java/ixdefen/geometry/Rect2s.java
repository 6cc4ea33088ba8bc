package ixdefen.geometry;

//=======================================================================
//
//
//     元データ（source）付きの２次元の矩形
//
//
//=======================================================================

public class Rect2s
extends Rect2d {

	/** 元データ */
	private final Object source;

	public Rect2s(double minX, double minY, double maxX, double maxY, Object source) {
		super(minX, minY, maxX, maxY);
		this.source = source;
	}

	/** 元データ */
	public Object getSource() {
		return source;
	}
}
