package ixdefen.file.dlg;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * 座標の基準の組。地図（2D表示）で指した点の座標と、その点の緯度・経度を組にして持つ。
 * 点を指してから（{@link #setPickPoint}）緯度・経度を与える（{@link #setBlFromMap}）と組が1つ増える。
 */
public class DLGData {

	/** 組 {X, Y, 緯度(度), 経度(度)} */
	private final ArrayList<double[]> pairList = new ArrayList<double[]>();
	/** 指した点 {X, Y}. まだなければ null */
	private double[] pickPoint = null;

	/**
	 * 地図で指した点を設定する。
	 * @param x 世界座標 X
	 * @param y 世界座標 Y
	 */
	public synchronized void setPickPoint(double x, double y) {
		pickPoint = new double[] { x, y };
	}

	/**
	 * 指した点の緯度・経度を与え、組を加える。
	 * @param degreeB 緯度 (度)
	 * @param degreeL 経度 (度)
	 * @return 組を加えたら true. 点を指していなければ false
	 */
	public synchronized boolean setBlFromMap(double degreeB, double degreeL) {
		if (pickPoint == null) {
			ErrorLog.println("DLGData::setBlFromMap no pick point");
			return false;
		}
		pairList.add(new double[] { pickPoint[0], pickPoint[1], degreeB, degreeL });
		Chk.wrt("DLGData::setBlFromMap X=" + pickPoint[0] + " Y=" + pickPoint[1] + " B=" + degreeB + " L=" + degreeL);
		pickPoint = null;
		return true;
	}

	/** 組の数 */
	public synchronized int size() {
		return pairList.size();
	}

	/**
	 * 組を返す。
	 * @param index 番号
	 * @return {X, Y, 緯度(度), 経度(度)}
	 */
	public synchronized double[] get(int index) {
		return pairList.get(index).clone();
	}

	/**
	 * 組の点（青）と指した点（赤）を描く。
	 * @param matrix 世界座標から画面への行列
	 * @param g2 グラフィックス
	 */
	public synchronized void paint(double[][] matrix, Graphics2D g2) {
		g2.setColor(Color.blue);
		for (int ii = 0; ii < pairList.size(); ii++) {
			double[] pair = pairList.get(ii);
			drawMark(pair[0], pair[1], matrix, g2);
			g2.drawString(Integer.toString(ii + 1), toX(pair[0], pair[1], matrix) + 6, toY(pair[0], pair[1], matrix) - 6);
		}
		if (pickPoint != null) {
			g2.setColor(Color.red);
			drawMark(pickPoint[0], pickPoint[1], matrix, g2);
		}
	}

	private static void drawMark(double x, double y, double[][] m, Graphics2D g2) {
		int sx = toX(x, y, m);
		int sy = toY(x, y, m);
		g2.drawOval(sx - 4, sy - 4, 8, 8);
		g2.drawLine(sx - 6, sy, sx + 6, sy);
		g2.drawLine(sx, sy - 6, sx, sy + 6);
	}

	private static int toX(double x, double y, double[][] m) {
		return (int)Math.round(m[0][0] * x + m[0][1] * y + m[0][2]);
	}

	private static int toY(double x, double y, double[][] m) {
		return (int)Math.round(m[1][0] * x + m[1][1] * y + m[1][2]);
	}
}
