package ixdefen.geometry;

//=======================================================================
//
//
//     ２次元の線分
//
//
//=======================================================================

public class Segment2d {

	/** 始点Ｘ */
	public double initX;
	/** 始点Ｙ */
	public double initY;
	/** 終点Ｘ */
	public double termX;
	/** 終点Ｙ */
	public double termY;

	public Segment2d(double initX, double initY, double termX, double termY) {
		this.initX = initX;
		this.initY = initY;
		this.termX = termX;
		this.termY = termY;
	}
}
