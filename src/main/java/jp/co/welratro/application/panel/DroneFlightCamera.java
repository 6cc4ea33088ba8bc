package jp.co.welratro.application.panel;

import javax.vecmath.Matrix3d;

/**
 * ドローンのカメラの位置と向き。
 * <p>
 * カメラ座標は画像の上が +X、右が −Y、光軸が −Z（{@link ixdefen.geometry.FourSidePyramid}）。向きはローリング(光軸の周り)、
 * ピッチング(光軸の仰角、−90 が真下)、方位角(+X 軸(東)から反時計回り、進む向き)で、真下を見て画像の上が進む向きのときを基準とする。
 * 方位角 0(東へ進む)、ピッチング −90、ローリング 0 ではカメラ座標と実座標の軸が同じになる。
 */
class DroneFlightCamera {

	/** 位置 東 */
	final double coordX;
	/** 位置 北 */
	final double coordY;
	/** 位置 標高 */
	final double coordZ;
	/** カメラ座標から実座標への回転 (視野の四角錐を実座標に置く) */
	final Matrix3d matrix3dRealToPlatform;

	/**
	 * @param coordX 東
	 * @param coordY 北
	 * @param coordZ 標高
	 * @param degreeRolling ローリング(度) 光軸の周りの回転
	 * @param degreePitching ピッチング(度) 光軸の仰角。−90 が真下、−80 は進む向きに 10度傾く
	 * @param degreeAzimuth 方位角(度) +X 軸から反時計回り
	 */
	DroneFlightCamera(double coordX, double coordY, double coordZ, double degreeRolling, double degreePitching,
			double degreeAzimuth) {
		this.coordX = coordX;
		this.coordY = coordY;
		this.coordZ = coordZ;
		Matrix3d azimuth = new Matrix3d();
		azimuth.rotZ(Math.toRadians(degreeAzimuth));
		Matrix3d pitching = new Matrix3d();
		pitching.rotY(-Math.toRadians(degreePitching + 90.0));
		Matrix3d rolling = new Matrix3d();
		rolling.rotZ(Math.toRadians(degreeRolling));
		matrix3dRealToPlatform = new Matrix3d();
		matrix3dRealToPlatform.mul(azimuth, pitching);
		matrix3dRealToPlatform.mul(rolling);
	}
}
