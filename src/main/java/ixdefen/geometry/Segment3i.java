package ixdefen.geometry;

//=======================================================================
//
//
//     整数値（数えた回数など）付きの３次元線分
//
//
//=======================================================================

public class Segment3i
extends Segment3d {

	/** 値 */
	private int value = 0;

	public Segment3i(double initX, double initY, double initZ, double termX, double termY, double termZ) {
		super(initX, initY, initZ, termX, termY, termZ);
	}

	/** 値に加える */
	public void addValue(int add) {
		value += add;
	}

	/** 値 */
	public int getValue() {
		return value;
	}
}
