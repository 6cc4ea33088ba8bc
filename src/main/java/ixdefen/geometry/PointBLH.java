package ixdefen.geometry;

//=======================================================================
//
//
//     緯度・経度
//
//
//=======================================================================

public class PointBLH {

	/** 緯度（度） */
	private double degreeB = 0.0;
	/** 経度（度） */
	private double degreeL = 0.0;

	public PointBLH() {
	}

	void set(double degreeB, double degreeL) {
		this.degreeB = degreeB;
		this.degreeL = degreeL;
	}

	/** 緯度（度） */
	public double getDegreeB() {
		return degreeB;
	}

	/** 経度（度） */
	public double getDegreeL() {
		return degreeL;
	}

	/** 東西＝経度（度） */
	public double getDegreeX() {
		return degreeL;
	}

	/** 南北＝緯度（度） */
	public double getDegreeY() {
		return degreeB;
	}
}
