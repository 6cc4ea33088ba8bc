package ixdefen.geometry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayDeque;

import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

//=======================================================================
//
//
//     経緯度の格子の流下（各格子点から、周り８つのうち最も急に下る格子点へ流れる）と流域
//
//
//=======================================================================

public class RectGridBLFlowingDown
extends RectGridBL {

	/** 流れる先の格子点の番号（iB×numberL＋iL）。流れる先がなければ -1 */
	private int[] downstream = null;
	/** 流域（最終点へ流れ込む格子点） */
	private boolean[][] catchment = null;

	public RectGridBLFlowingDown(double minB, double minL, double maxB, double maxL, double pitchB, double pitchL) {
		super(minB, minL, maxB, maxL, pitchB, pitchL);
	}

	/** 格子の大きさを報告する */
	public void processReport(String indent, LandReport landReport) {
		landReport.report(3, indent + "緯度の格子点の数 = " + Fmt.insertComma(getNumberB())
				+ " 経度の格子点の数 = " + Fmt.insertComma(getNumberL()));
		landReport.report(3, indent + "緯度の間隔（秒） = " + Fmt.fmt(getPitchB() * 3600.0, 3)
				+ " 経度の間隔（秒） = " + Fmt.fmt(getPitchL() * 3600.0, 3));
		landReport.report(3, indent + "標高値が有効なポイント数 = " + Fmt.insertComma(getPointSize()));
	}

	/** 格子点の間の水平距離（m、格子の緯度で求めた近似） */
	private double[] getStepLength() {
		double b = getCoordB(getNumberB() / 2);
		double a = BL2XY.A_GRS80;
		double meterB = Math.toRadians(getPitchB()) * a;
		double meterL = Math.toRadians(getPitchL()) * a * Math.cos(Math.toRadians(b));
		return new double[] { meterB, meterL };
	}

	/** 各格子点の流れる先（最も急に下る隣の格子点）を求める */
	private boolean computeDownstream(MeasurableAction measurableAction) {
		int nb = getNumberB(), nl = getNumberL();
		double[] step = getStepLength();
		downstream = new int[nb * nl];
		if (measurableAction != null) measurableAction.measureCountAll = nb;
		for (int iB = 0; iB < nb; iB++) {
			if (measurableAction != null) {
				if (measurableAction.measureCanceled) return false;
				measurableAction.measureCountCurrent = iB;
			}
			for (int iL = 0; iL < nl; iL++) {
				downstream[iB * nl + iL] = -1;
				double z = getAltitude(iB, iL);
				if (z <= RectGridXY.UNDEF) continue;
				double bestSlope = 0.0;
				for (int db = -1; db <= 1; db++) {
					for (int dl = -1; dl <= 1; dl++) {
						if (db == 0 && dl == 0) continue;
						double zn = getAltitude(iB + db, iL + dl);
						if (zn <= RectGridXY.UNDEF) continue;
						double slope = (z - zn) / Math.hypot(db * step[0], dl * step[1]);
						if (slope > bestSlope) {
							bestSlope = slope;
							downstream[iB * nl + iL] = (iB + db) * nl + (iL + dl);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * 緯度 b、経度 l（度）に最も近い格子点を最終点として流下を計算する。
	 * @param addFlowPath true なら最終点から下流へ流れる道筋を checkInfo に加える
	 * @param computeCatchment true なら最終点へ流れ込む格子点（流域）を求める
	 * @param pathFile null でなければ下流への道筋の点（平面直角座標 x,y,z）を書く
	 * @param zone 平面直角座標系の系番号
	 * @return 最終点が格子の外、または中止されたら false
	 */
	public boolean processFlowingDown0(boolean addFlowPath, boolean computeCatchment, double b, double l, File pathFile,
			int zone, CheckInfo checkInfo, MeasurableAction measurableAction) {
		int iB0 = getNearIndexB(b);
		int iL0 = getNearIndexL(l);
		if (iB0 < 0 || iL0 < 0 || getAltitude(iB0, iL0) <= RectGridXY.UNDEF) {
			ErrorLog.println("RectGridBLFlowingDown::processFlowingDown0 final point out of grid b=" + b + " l=" + l);
			return false;
		}
		if (!computeDownstream(measurableAction)) return false;
		int nl = getNumberL();
		int start = iB0 * nl + iL0;
		if (addFlowPath || pathFile != null) {
			Polyline3d path = new Polyline3d(16);
			boolean[] visited = new boolean[downstream.length];
			for (int node = start; node >= 0 && !visited[node]; node = downstream[node]) {
				visited[node] = true;
				int iB = node / nl, iL = node % nl;
				if (!BL2XY.calcXYDegree(getCoordL(iL), getCoordB(iB), zone)) return false;
				path.add(BL2XY.coordinateX, BL2XY.coordinateY, getAltitude(iB, iL));
			}
			if (addFlowPath && checkInfo != null && path.size() >= 2) {
				checkInfo.addInfo(0, "最終点から下流への流れ", path, path.getFirstPoint(), path);
			}
			if (pathFile != null && !writePath(path, pathFile)) return false;
		}
		if (computeCatchment) {
			// 流れる先を逆にたどって、最終点へ流れ込む格子点を集める
			int[] upstreamHead = new int[downstream.length];
			int[] upstreamNext = new int[downstream.length];
			java.util.Arrays.fill(upstreamHead, -1);
			for (int node = 0; node < downstream.length; node++) {
				int down = downstream[node];
				if (down < 0) continue;
				upstreamNext[node] = upstreamHead[down];
				upstreamHead[down] = node;
			}
			catchment = new boolean[getNumberB()][nl];
			ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
			queue.add(start);
			catchment[iB0][iL0] = true;
			while (!queue.isEmpty()) {
				int node = queue.poll();
				for (int up = upstreamHead[node]; up >= 0; up = upstreamNext[up]) {
					if (catchment[up / nl][up % nl]) continue;
					catchment[up / nl][up % nl] = true;
					queue.add(up);
				}
			}
		}
		return true;
	}

	private static boolean writePath(Polyline3d path, File pathFile) {
		try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pathFile), "MS932"))) {
			for (int ii = 0; ii < path.npoints; ii++) {
				writer.println(Fmt.fmt(path.xpoints[ii], 3) + "," + Fmt.fmt(path.ypoints[ii], 3) + "," + Fmt.fmt(path.zpoints[ii], 3));
			}
			return !writer.checkError();
		} catch (IOException e) {
			ErrorLog.println("RectGridBLFlowingDown::writePath " + e);
			return false;
		}
	}

	/**
	 * 流域（processFlowingDown0 で求めたもの）のセルを合わせた範囲の多角形（平面直角座標）。
	 * 流域がない、または変換できなければ null。
	 */
	public PolygonOutside[] getCatchmentAreaPolygon(int zone, LandReport landReport) {
		if (catchment == null) {
			if (landReport != null) landReport.report(4, "流域が求められていません");
			return null;
		}
		PolygonOutside[] polygon = RectGridXY.createPolygonOutside(transpose(catchment),
				getCoordL(0) - getPitchL() / 2.0, getCoordB(0) - getPitchB() / 2.0, getPitchL(), getPitchB());
		if (polygon == null) return null;
		for (int ii = 0; ii < polygon.length; ii++) {
			if (!polygon[ii].transformBL2XY(zone, landReport)) return null;
		}
		if (landReport != null) {
			int count = 0;
			for (boolean[] row : catchment) for (boolean cell : row) if (cell) count++;
			landReport.report(3, "流域の格子点の数 = " + Fmt.insertComma(count));
		}
		return polygon;
	}

	/** [iB][iL] を [iL][iB]（ＸＹの順）にする */
	private static boolean[][] transpose(boolean[][] array) {
		int nb = array.length;
		int nl = (nb == 0) ? 0 : array[0].length;
		boolean[][] result = new boolean[nl][nb];
		for (int iB = 0; iB < nb; iB++) {
			for (int iL = 0; iL < nl; iL++) result[iL][iB] = array[iB][iL];
		}
		return result;
	}
}
