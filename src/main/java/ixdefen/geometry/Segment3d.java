package ixdefen.geometry;

import javax.vecmath.Vector3d;

//=======================================================================
//
//
//     ３次元の線分
//
//
//=======================================================================

public class Segment3d {

	/** 始点Ｘ */
	public double initX;
	/** 始点Ｙ */
	public double initY;
	/** 始点Ｚ */
	public double initZ;
	/** 終点Ｘ */
	public double termX;
	/** 終点Ｙ */
	public double termY;
	/** 終点Ｚ */
	public double termZ;

	public Segment3d(double initX, double initY, double initZ, double termX, double termY, double termZ) {
		this.initX = initX;
		this.initY = initY;
		this.initZ = initZ;
		this.termX = termX;
		this.termY = termY;
		this.termZ = termZ;
	}

	/** 始点から終点へのポリライン（２点） */
	public Polyline3d createPolyline3d() {
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(initX, initY, initZ);
		polyline3d.add(termX, termY, termZ);
		return polyline3d;
	}

	/** 始点から終点へのベクトル */
	public Vector3d createVector3d() {
		return new Vector3d(termX - initX, termY - initY, termZ - initZ);
	}

	/** 水平の長さ */
	public double getLength2D() {
		double dx = termX - initX;
		double dy = termY - initY;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** ３次元の長さ */
	public double getLength3D() {
		double dx = termX - initX;
		double dy = termY - initY;
		double dz = termZ - initZ;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
