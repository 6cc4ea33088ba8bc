package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.ErrorLog;

public class RectGridXYUtil {

	/**
	 * 格子点の傾斜角（度）。0：周り８つの格子点への最大の傾斜角、1：上下左右の格子点（中央差分）による
	 * 勾配の傾斜角、2：周り８つの格子点（重み付きの差分）による勾配の傾斜角。
	 * 勾配があれば、下る向き（斜面の向き）も持つ。
	 */
	public static class TiltAngle {
		private final double[] degree;
		/** 下る向きの X, Y 成分（勾配が無ければ 0, 0） */
		private final double directionX;
		private final double directionY;

		TiltAngle(double maximumDegree, double gradientDegree4, double gradientDegree8, double gradientX, double gradientY) {
			degree = new double[] { maximumDegree, gradientDegree4, gradientDegree8 };
			directionX = -gradientX;
			directionY = -gradientY;
		}

		/**
		 * @param type 0：最大の傾斜角、1：中央差分の勾配の傾斜角、2：８つの格子点の勾配の傾斜角
		 */
		public double getDegree(int type) {
			return degree[type];
		}

		/** 下る向きがあるか（平らでないか） */
		public boolean isValidDegreeSlopeDirection() {
			return directionX != 0.0 || directionY != 0.0;
		}

		/**
		 * 下る向き（度）。
		 * @param isAzimuth true なら北から時計回り（0～360）、false なら東から反時計回り（-180～180）
		 */
		public double getDegreeSlopeDirection(boolean isAzimuth) {
			if (isAzimuth) {
				double azimuth = Math.toDegrees(Math.atan2(directionX, directionY));
				return (azimuth < 0.0) ? azimuth + 360.0 : azimuth;
			}
			return Math.toDegrees(Math.atan2(directionY, directionX));
		}
	}

	/**
	 * 格子状に並んだ点から格子を作る。範囲は点の外接矩形。Point3s の元データは属性にする。
	 * 点がなければ null。
	 */
	public static RectGridXY createRectGridXy(Point3d[] point3d, double pitchX, double pitchY) {
		if (point3d == null || point3d.length == 0 || pitchX <= 0.0 || pitchY <= 0.0) {
			ErrorLog.println("RectGridXYUtil::createRectGridXy no point or pitch = " + pitchX + "," + pitchY);
			return null;
		}
		Rect2d rect2d = new Rect2d();
		rect2d.expand(point3d);
		RectGridXY rectGridXY = new RectGridXY(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, pitchX, pitchY, false);
		for (int ii = 0; ii < point3d.length; ii++) {
			String attribute = null;
			if (point3d[ii] instanceof Point3s) {
				Object source = ((Point3s) point3d[ii]).getSource();
				if (source != null) attribute = source.toString();
			}
			rectGridXY.addPoint(point3d[ii].x, point3d[ii].y, point3d[ii].z, attribute);
		}
		return rectGridXY;
	}

	/**
	 * 格子のうち矩形の中の格子点だけの格子（間隔は同じ）。なければ null。
	 * @param pointOnLine true なら矩形の辺の上の格子点も入れる
	 */
	public static RectGridXY createRectGridXyPart(RectGridXY rectGridXY, Rect2d rect2d, boolean pointOnLine) {
		Point3s[] point3s = rectGridXY.getPoint3s();
		if (point3s == null) return null;
		ArrayList<Point3s> list = new ArrayList<Point3s>();
		for (int ii = 0; ii < point3s.length; ii++) {
			boolean inside = pointOnLine ? rect2d.isInsideOn(point3s[ii].x, point3s[ii].y) : rect2d.isInside(point3s[ii].x, point3s[ii].y);
			if (inside) list.add(point3s[ii]);
		}
		if (list.isEmpty()) return null;
		return createRectGridXy(list.toArray(new Point3s[list.size()]), rectGridXY.getPitchX(), rectGridXY.getPitchY());
	}

	/** 格子の TIN（４隅が定義されたセルを２つの三角形にする）。三角形がなければ null */
	public static TriPointTile createTriPointTile(RectGridXY rectGridXY) {
		TriPoint[] triPoint = rectGridXY.createTriPoint();
		if (triPoint == null) return null;
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);
		TriPointTile triPointTile = new TriPointTile(rect2d, triPoint.length);
		for (int ii = 0; ii < triPoint.length; ii++) triPointTile.addTriPoint(triPoint[ii]);
		return triPointTile;
	}

	/**
	 * 格子点ごとの傾斜角（TiltAngle を一時的なオブジェクトに持ち、標高は元のまま）の格子。
	 * 周りの格子点がすべて定義された格子点だけに TiltAngle を持たせる。中止されたら null。
	 */
	public static RectGridXY createRectGridXyMaximumTiltAngle0(RectGridXY rectGridXY, MeasurableAction measurableAction) {
		int nx = rectGridXY.getNumberX();
		int ny = rectGridXY.getNumberY();
		double px = rectGridXY.getPitchX();
		double py = rectGridXY.getPitchY();
		Rect2d rect2d = rectGridXY.getRect2d();
		RectGridXY result = new RectGridXY(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, px, py, false);
		result.initializeTemporaryObject();
		if (measurableAction != null) measurableAction.measureCountAll = nx;
		for (int ii = 0; ii < nx; ii++) {
			if (measurableAction != null) {
				if (measurableAction.measureCanceled) return null;
				measurableAction.measureCountCurrent = ii;
			}
			for (int jj = 0; jj < ny; jj++) {
				double z = rectGridXY.getAltitude(ii, jj);
				result.setAltitude(ii, jj, z);
				if (z <= RectGridXY.UNDEF) continue;
				double maxTan = 0.0;
				boolean complete = true;
				for (int di = -1; di <= 1 && complete; di++) {
					for (int dj = -1; dj <= 1; dj++) {
						if (di == 0 && dj == 0) continue;
						double zn = rectGridXY.getAltitude(ii + di, jj + dj);
						if (zn <= RectGridXY.UNDEF) {
							complete = false;
							break;
						}
						double tan = Math.abs(zn - z) / Math.hypot(di * px, dj * py);
						if (tan > maxTan) maxTan = tan;
					}
				}
				if (!complete) continue;
				double gx = (rectGridXY.getAltitude(ii + 1, jj) - rectGridXY.getAltitude(ii - 1, jj)) / (2.0 * px);
				double gy = (rectGridXY.getAltitude(ii, jj + 1) - rectGridXY.getAltitude(ii, jj - 1)) / (2.0 * py);
				// ８つの格子点の勾配（上下左右に重み 2、斜めに重み 1）
				double gx8 = (rectGridXY.getAltitude(ii + 1, jj + 1) + 2.0 * rectGridXY.getAltitude(ii + 1, jj)
					+ rectGridXY.getAltitude(ii + 1, jj - 1) - rectGridXY.getAltitude(ii - 1, jj + 1)
					- 2.0 * rectGridXY.getAltitude(ii - 1, jj) - rectGridXY.getAltitude(ii - 1, jj - 1)) / (8.0 * px);
				double gy8 = (rectGridXY.getAltitude(ii + 1, jj + 1) + 2.0 * rectGridXY.getAltitude(ii, jj + 1)
					+ rectGridXY.getAltitude(ii - 1, jj + 1) - rectGridXY.getAltitude(ii + 1, jj - 1)
					- 2.0 * rectGridXY.getAltitude(ii, jj - 1) - rectGridXY.getAltitude(ii - 1, jj - 1)) / (8.0 * py);
				result.setTemporaryObject(ii, jj, new TiltAngle(Math.toDegrees(Math.atan(maxTan)),
					Math.toDegrees(Math.atan(Math.hypot(gx, gy))), Math.toDegrees(Math.atan(Math.hypot(gx8, gy8))), gx, gy));
			}
		}
		return result;
	}

	/**
	 * メキシカンハット（ウェーブレット）の値の格子。格子点を中心とする (2×expand＋1) 四方の格子点の標高に
	 * ψ(r) = (1 − r²/(2σ²))・exp(−r²/(2σ²)) / (πσ⁴)（σ ＝ expand×ピッチ／3）から窓の平均を引いた重み（和が 0）を
	 * 掛けて足し、セルの面積と scale を掛けたもの。窓の中に未定義の格子点がある格子点は未定義。中止されたら null。
	 */
	public static RectGridXY createRectGridXyMexicanHat0(double scale, RectGridXY rectGridXY, int expand,
			MeasurableAction measurableAction) {
		if (expand < 1) {
			ErrorLog.println("RectGridXYUtil::createRectGridXyMexicanHat0 expand = " + expand);
			return null;
		}
		int nx = rectGridXY.getNumberX();
		int ny = rectGridXY.getNumberY();
		double px = rectGridXY.getPitchX();
		double py = rectGridXY.getPitchY();
		double sigma = expand * Math.min(px, py) / 3.0;
		double sigma2 = sigma * sigma;
		double[][] kernel = new double[2 * expand + 1][2 * expand + 1];
		double sumKernel = 0.0;
		for (int di = -expand; di <= expand; di++) {
			for (int dj = -expand; dj <= expand; dj++) {
				double r2 = (di * px) * (di * px) + (dj * py) * (dj * py);
				kernel[di + expand][dj + expand] = (1.0 - r2 / (2.0 * sigma2)) * Math.exp(-r2 / (2.0 * sigma2))
						/ (Math.PI * sigma2 * sigma2) * px * py;
				sumKernel += kernel[di + expand][dj + expand];
			}
		}
		// 窓で切った重みの和を 0 にする（平らな面・一様な斜面は標高によらず 0）
		double meanKernel = sumKernel / ((2 * expand + 1) * (2 * expand + 1));
		for (int di = 0; di <= 2 * expand; di++) {
			for (int dj = 0; dj <= 2 * expand; dj++) kernel[di][dj] -= meanKernel;
		}
		Rect2d rect2d = rectGridXY.getRect2d();
		RectGridXY result = new RectGridXY(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, px, py, false);
		if (measurableAction != null) measurableAction.measureCountAll = nx;
		for (int ii = 0; ii < nx; ii++) {
			if (measurableAction != null) {
				if (measurableAction.measureCanceled) return null;
				measurableAction.measureCountCurrent = ii;
			}
			for (int jj = 0; jj < ny; jj++) {
				double sum = 0.0;
				boolean complete = true;
				for (int di = -expand; di <= expand && complete; di++) {
					for (int dj = -expand; dj <= expand; dj++) {
						double z = rectGridXY.getAltitude(ii + di, jj + dj);
						if (z <= RectGridXY.UNDEF) {
							complete = false;
							break;
						}
						sum += kernel[di + expand][dj + expand] * z;
					}
				}
				if (complete) result.setAltitude(ii, jj, sum * scale);
			}
		}
		return result;
	}
}
