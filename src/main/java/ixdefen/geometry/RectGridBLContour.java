package ixdefen.geometry;

import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;

//=======================================================================
//
//
//     経緯度の格子から等高線を作成（RectGridXYContour で経度をＸ、緯度をＹとして作る）
//
//
//=======================================================================

public class RectGridBLContour {

	private final RectGridBL rectGridBL;
	private final double contourInterval;

	public RectGridBLContour(RectGridBL rectGridBL, double contourInterval) {
		this.rectGridBL = rectGridBL;
		this.contourInterval = contourInterval;
	}

	/**
	 * 等高線を作る（RectGridXYContour#process00 と同じ）。
	 * @param clipRegion 切り取る矩形（Ｘ＝経度、Ｙ＝緯度、null なら全体）
	 * @param zone 0 なら経緯度（度）のまま、1～19 ならその系の平面直角座標にする
	 * @return 等高線。なければ null
	 */
	public Polyline3d[] process00(Rect2d clipRegion, int zone, CheckInfo checkInfo, CheckInfo checkInfoConfirm,
			MeasurableAction measurableAction) {
		RectGridXYContour contour = new RectGridXYContour(rectGridBL.getRectGridXY(), contourInterval);
		Polyline3d[] polyline3d = contour.process00(clipRegion, checkInfo, checkInfoConfirm, measurableAction);
		if (polyline3d == null || zone == 0) return polyline3d;
		for (int ii = 0; ii < polyline3d.length; ii++) {
			for (int jj = 0; jj < polyline3d[ii].npoints; jj++) {
				if (!BL2XY.calcXYDegree(polyline3d[ii].xpoints[jj], polyline3d[ii].ypoints[jj], zone)) {
					ErrorLog.println("RectGridBLContour::process00 fail zone = " + zone);
					return null;
				}
				polyline3d[ii].xpoints[jj] = BL2XY.coordinateX;
				polyline3d[ii].ypoints[jj] = BL2XY.coordinateY;
			}
		}
		return polyline3d;
	}
}
