package ixdefen.geometry;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

//=======================================================================
//
//
//     カメラの視野の四角錐
//
//
//=======================================================================

public class FourSidePyramid {

	/**
	 * カメラ（x,y,z）を頂点とし、光軸（カメラ座標の −Ｚ）に沿って depth 離れた面を底とする四角錐の
	 * ４つの側面の三角形。底の幅・高さはセンサーの大きさ／焦点距離×depth。カメラ座標は画像の上が +X、
	 * 右が −Y（回転なしで東を向く）。底の隅は rotation で回してからカメラの位置に移す。
	 * @param focalLength 焦点距離
	 * @param sensorWidth センサーの幅（焦点距離と同じ単位）
	 * @param sensorHeight センサーの高さ
	 * @param depth 頂点から底までの長さ
	 * @param rotation カメラ座標からワールド座標への回転
	 */
	public static TriPoint[] getFourSidePyramid0(double focalLength, double sensorWidth, double sensorHeight, double depth,
			Matrix3d rotation, double x, double y, double z) {
		double halfW = sensorWidth / 2.0 / focalLength * depth;
		double halfH = sensorHeight / 2.0 / focalLength * depth;
		double[][] corner = { { -halfW, -halfH }, { halfW, -halfH }, { halfW, halfH }, { -halfW, halfH } };
		Point3d[] base = new Point3d[4];
		for (int ii = 0; ii < 4; ii++) {
			Vector3d vector = new Vector3d(corner[ii][1], -corner[ii][0], -depth);
			rotation.transform(vector);
			base[ii] = new Point3d(x + vector.x, y + vector.y, z + vector.z);
		}
		TriPoint[] triPoint = new TriPoint[4];
		for (int ii = 0; ii < 4; ii++) {
			triPoint[ii] = new TriPoint(new Point3d(x, y, z), new Point3d(base[ii]), new Point3d(base[(ii + 1) % 4]));
		}
		return triPoint;
	}
}
