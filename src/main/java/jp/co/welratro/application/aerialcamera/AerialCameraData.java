package jp.co.welratro.application.aerialcamera;

import ixdefen.geometry.Rect3d;

/**
 * 航空カメラの撮影記録。コース番号順のコースを持つ。
 */
public class AerialCameraData {

	/** コース（コース番号順） */
	private final AerialCameraLine[] aerialCameraLine;

	/** 地形の TIN の外の標高。TIN の外を使わないときは NaN */
	double elevationOutsideTin = Double.NaN;

	/**
	 * @param aerialCameraLine コース（コース番号順）
	 */
	public AerialCameraData(AerialCameraLine[] aerialCameraLine) {
		this.aerialCameraLine = aerialCameraLine;
	}

	/** コース（コース番号順） */
	public AerialCameraLine[] getAerialCameraLine() {
		return aerialCameraLine;
	}

	/** 撮影点の数 */
	public int getCountPoint() {
		int count = 0;
		for (int ii = 0; ii < aerialCameraLine.length; ii++) count += aerialCameraLine[ii].getAerialCameraPoint().length;
		return count;
	}

	/** 撮影位置の範囲 */
	public Rect3d getRect3dCamera() {
		Rect3d rect3d = new Rect3d();
		for (int ii = 0; ii < aerialCameraLine.length; ii++) {
			AerialCameraPoint[] point = aerialCameraLine[ii].getAerialCameraPoint();
			for (int jj = 0; jj < point.length; jj++) rect3d.expand(point[jj].getCoordX(), point[jj].getCoordY(), point[jj].getCoordZ());
		}
		return rect3d;
	}
}
