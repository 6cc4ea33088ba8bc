package ixdefen.geometry;

import javax.vecmath.Matrix3d;

import ixdefen.util.ErrorLog;

//=======================================================================
//
//
//     ３次元の幾何計算　＝　static geometry in 3D
//
//     計算結果の一部は static 変数（intersectionX 等）で返すので、
//     呼び出した直後に読むこと。
//
//=======================================================================

public class Geom3d {

	/** 交点・垂線の足のＸ */
	public static double intersectionX = 0.0;
	/** 交点・垂線の足のＹ */
	public static double intersectionY = 0.0;
	/** 交点・垂線の足のＺ */
	public static double intersectionZ = 0.0;
	/** 線分上のパラメータ（始点0.0、終点1.0） */
	public static double parameterS = 0.0;
	/** getElevationOnPolyline で求めた標高 */
	public static double elevation = 0.0;

	//-----------------------------------------------------------------------
	// 同一判定・丸め
	//-----------------------------------------------------------------------

	/** 高さの地図座標の単位で丸める */
	public static double roundMapPlace(double value) {
		return Geom2d.roundMapPlace(value, Geom2d.getMapPlaceZ());
	}

	/** ２つの高さが高さの地図座標の単位の半分未満の差なら同じとする */
	public static boolean isSameZ(double z0, double z1) {
		return Math.abs(z0 - z1) < Geom2d.getMapPlaceZ() * 0.5;
	}

	/**
	 * ２つの高さが同じか。
	 * @param isRound true なら地図座標の単位で丸めた値が等しいか、false なら単位の半分未満の差か
	 */
	public static boolean isSameZ(double z0, double z1, boolean isRound) {
		if (isRound) return roundMapPlace(z0) == roundMapPlace(z1);
		return isSameZ(z0, z1);
	}

	/** ２点のＸＹＺが同じか */
	public static boolean isSame(double x0, double y0, double z0, double x1, double y1, double z1) {
		return Geom2d.isSame(x0, y0, x1, y1) && isSameZ(z0, z1);
	}

	/**
	 * ２点のＸＹＺが同じか。
	 * @param isRound true なら地図座標の単位で丸めた値で比べる
	 */
	public static boolean isSame(double x0, double y0, double z0, double x1, double y1, double z1, boolean isRound) {
		if (!isRound) return isSame(x0, y0, z0, x1, y1, z1);
		return Geom2d.roundMapPlace(x0) == Geom2d.roundMapPlace(x1)
				&& Geom2d.roundMapPlace(y0) == Geom2d.roundMapPlace(y1)
				&& roundMapPlace(z0) == roundMapPlace(z1);
	}

	/**
	 * 連続する同一点（ＸＹＺ）を除き、残った点数を返す。配列は前詰めにする。
	 */
	public static int removeSamePoint(int count, double[] x, double[] y, double[] z) {
		if (count < 2) return count;
		int nn = 1;
		for (int ii = 1; ii < count; ii++) {
			if (isSame(x[nn - 1], y[nn - 1], z[nn - 1], x[ii], y[ii], z[ii])) continue;
			x[nn] = x[ii];
			y[nn] = y[ii];
			z[nn] = z[ii];
			nn++;
		}
		return nn;
	}

	//-----------------------------------------------------------------------
	// 計算
	//-----------------------------------------------------------------------

	/** 線分上のパラメータ s の高さ（直線補間） */
	public static double calcElevation(double z0, double z1, double parameter) {
		return z0 + (z1 - z0) * parameter;
	}

	/** ２つのベクトルのなす角（ラジアン 0～π）。長さゼロのベクトルなら 0 */
	public static double getAngleRadian(double x0, double y0, double z0, double x1, double y1, double z1) {
		double len0 = Math.sqrt(x0 * x0 + y0 * y0 + z0 * z0);
		double len1 = Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1);
		if (len0 == 0.0 || len1 == 0.0) return 0.0;
		double cos = (x0 * x1 + y0 * y1 + z0 * z1) / (len0 * len1);
		if (cos > 1.0) cos = 1.0;
		if (cos < -1.0) cos = -1.0;
		return Math.acos(cos);
	}

	/**
	 * 平面 ax+by+cz+d=0 の水平面に対する傾き（ラジアン 0～π/2）。
	 */
	public static double getPlaneSlopeAngle(double aa, double bb, double cc) {
		double len = Math.sqrt(aa * aa + bb * bb + cc * cc);
		if (len == 0.0) {
			ErrorLog.println("Geom3d::getPlaneSlopeAngle zero normal");
			return 0.0;
		}
		return Math.acos(Math.min(1.0, Math.abs(cc) / len));
	}

	/**
	 * ３点を通る円（外接円）の半径。３点が一直線上なら Double.POSITIVE_INFINITY。
	 */
	public static double getRadiusCircumscribedCircle(
			double x0, double y0, double z0, double x1, double y1, double z1, double x2, double y2, double z2) {
		double a = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
		double b = Math.sqrt((x0 - x2) * (x0 - x2) + (y0 - y2) * (y0 - y2) + (z0 - z2) * (z0 - z2));
		double c = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1) + (z0 - z1) * (z0 - z1));
		double area2 = getArea3D(x0, y0, z0, x1, y1, z1, x2, y2, z2) * 2.0;
		if (area2 == 0.0) return Double.POSITIVE_INFINITY;
		return a * b * c / (2.0 * area2);
	}

	/**
	 * ポリラインの線分のうち、最初に点(x,y)を（地図座標の単位の半分以内で）通るものの上で
	 * 高さを直線補間して elevation に設定する。
	 * @param useMapPlace false なら 1.0e-9 以内を線分上とする
	 * @return 点を通る線分がなければ false
	 */
	public static boolean getElevationOnPolyline(double x, double y, int count, double[] xs, double[] ys, double[] zs,
			boolean useMapPlace) {
		double tol = useMapPlace ? Geom2d.getMapPlaceXY() * 0.5 : 1.0e-9;
		for (int ii = 1; ii < count; ii++) {
			if (!Geom2d.isOnSegment(x, y, xs[ii - 1], ys[ii - 1], xs[ii], ys[ii], tol)) continue;
			double dx = xs[ii] - xs[ii - 1];
			double dy = ys[ii] - ys[ii - 1];
			double len2 = dx * dx + dy * dy;
			double ss = (len2 == 0.0) ? 0.0 : ((x - xs[ii - 1]) * dx + (y - ys[ii - 1]) * dy) / len2;
			if (ss < 0.0) ss = 0.0;
			if (ss > 1.0) ss = 1.0;
			elevation = calcElevation(zs[ii - 1], zs[ii], ss);
			return true;
		}
		return false;
	}

	/** 三角形（配列の先頭３点）の３次元の面積 */
	public static double getTriangleArea(double[] x, double[] y, double[] z) {
		return getArea3D(x[0], y[0], z[0], x[1], y[1], z[1], x[2], y[2], z[2]);
	}

	/** 三角形の３次元の面積 */
	static double getArea3D(double x0, double y0, double z0, double x1, double y1, double z1, double x2, double y2, double z2) {
		double ax = x1 - x0, ay = y1 - y0, az = z1 - z0;
		double bx = x2 - x0, by = y2 - y0, bz = z2 - z0;
		double cx = ay * bz - az * by;
		double cy = az * bx - ax * bz;
		double cz = ax * by - ay * bx;
		return Math.sqrt(cx * cx + cy * cy + cz * cz) * 0.5;
	}

	/**
	 * 点から３次元の線分（直線）への垂線の足。線分の長さがゼロなら false。
	 * 足が線分の外でも true で、parameterS と intersectionX/Y/Z を設定する。
	 */
	public static boolean getFootSegment(double px, double py, double pz,
			double x0, double y0, double z0, double x1, double y1, double z1) {
		double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
		double len2 = dx * dx + dy * dy + dz * dz;
		if (len2 == 0.0) return false;
		double ss = ((px - x0) * dx + (py - y0) * dy + (pz - z0) * dz) / len2;
		parameterS = ss;
		intersectionX = x0 + dx * ss;
		intersectionY = y0 + dy * ss;
		intersectionZ = z0 + dz * ss;
		return true;
	}

	/**
	 * 線分と平面 nx*x+ny*y+nz*z = distance の交点。線分上（端点を含む）で交われば true で
	 * intersectionX/Y/Z と parameterS を設定する。
	 */
	public static boolean getSegmentPlaneIntersection(
			double x0, double y0, double z0, double x1, double y1, double z1,
			double nx, double ny, double nz, double distance) {
		double d0 = nx * x0 + ny * y0 + nz * z0 - distance;
		double d1 = nx * x1 + ny * y1 + nz * z1 - distance;
		if (d0 == d1) return false;
		double ss = d0 / (d0 - d1);
		if (ss < 0.0 || ss > 1.0) return false;
		parameterS = ss;
		intersectionX = x0 + (x1 - x0) * ss;
		intersectionY = y0 + (y1 - y0) * ss;
		intersectionZ = z0 + (z1 - z0) * ss;
		return true;
	}

	/**
	 * 同じ鉛直面にある２本の３次元線分の交点（断面上の交点）。
	 * 断面は１本目の線分の水平方向。両方の線分上で交われば true で intersectionX/Y/Z を設定する。
	 * @param isOnFirst true なら交点の座標を１本目の線分上で、false なら２本目の線分上で求める
	 */
	public static boolean getIntersection(
			double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2, double x3, double y3, double z3, boolean isOnFirst) {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len == 0.0) return false;
		double ux = dx / len;
		double uy = dy / len;
		// 断面の横軸（１本目の始点からの水平距離）
		double h0 = 0.0;
		double h1 = len;
		double h2 = (x2 - x0) * ux + (y2 - y0) * uy;
		double h3 = (x3 - x0) * ux + (y3 - y0) * uy;
		if (!Geom2d.getIntersection(h0, z0, h1, z1, h2, z2, h3, z3)) return false;
		double ss = Geom2d.parameterS;
		double tt = Geom2d.parameterT;
		parameterS = ss;
		if (isOnFirst) {
			intersectionX = x0 + (x1 - x0) * ss;
			intersectionY = y0 + (y1 - y0) * ss;
			intersectionZ = z0 + (z1 - z0) * ss;
		} else {
			intersectionX = x2 + (x3 - x2) * tt;
			intersectionY = y2 + (y3 - y2) * tt;
			intersectionZ = z2 + (z3 - z2) * tt;
		}
		return true;
	}

	/**
	 * 点(px,py)に水平距離で最も近い、３次元ポリライン上の点を intersectionX/Y/Z に設定する。
	 * 点が２未満なら false。
	 */
	public static boolean getNearestPoint(double px, double py, int count, double[] x, double[] y, double[] z) {
		if (count < 1) return false;
		double best = Double.MAX_VALUE;
		if (count == 1) {
			intersectionX = x[0];
			intersectionY = y[0];
			intersectionZ = z[0];
			return true;
		}
		for (int ii = 1; ii < count; ii++) {
			double dx = x[ii] - x[ii - 1];
			double dy = y[ii] - y[ii - 1];
			double len2 = dx * dx + dy * dy;
			double ss = (len2 == 0.0) ? 0.0 : ((px - x[ii - 1]) * dx + (py - y[ii - 1]) * dy) / len2;
			if (ss < 0.0) ss = 0.0;
			if (ss > 1.0) ss = 1.0;
			double fx = x[ii - 1] + dx * ss;
			double fy = y[ii - 1] + dy * ss;
			double dd = (fx - px) * (fx - px) + (fy - py) * (fy - py);
			if (dd < best) {
				best = dd;
				intersectionX = fx;
				intersectionY = fy;
				intersectionZ = z[ii - 1] + (z[ii] - z[ii - 1]) * ss;
				parameterS = ss;
			}
		}
		return true;
	}

	/**
	 * 三角形(x0..z2)上の(x,y)の高さ（平面の補間）。三角形が鉛直なら Double.NaN。
	 */
	static double getElevationOnPlane(double x, double y,
			double x0, double y0, double z0, double x1, double y1, double z1, double x2, double y2, double z2) {
		double ax = x1 - x0, ay = y1 - y0, az = z1 - z0;
		double bx = x2 - x0, by = y2 - y0, bz = z2 - z0;
		double nx = ay * bz - az * by;
		double ny = az * bx - ax * bz;
		double nz = ax * by - ay * bx;
		if (nz == 0.0) return Double.NaN;
		return z0 - (nx * (x - x0) + ny * (y - y0)) / nz;
	}

	/**
	 * 航空機の姿勢の回転行列。カメラ座標（ｘ：画像の行方向、ｙ：列方向、ｚ：光軸の逆）を
	 * ワールド座標に向ける。M = Rz(omega)・Ry(phi)・Rx(kappa)。
	 * @param kappa 光軸の回り（ロール）（ラジアン）
	 * @param phi 鉛直下向きからの傾き（ラジアン）
	 * @param omega 鉛直軸の回り（方位）（ラジアン）
	 */
	public static Matrix3d getMatrix3dAirplane_kappa_phi_omega(double kappa, double phi, double omega) {
		Matrix3d rx = new Matrix3d();
		rx.rotX(kappa);
		Matrix3d ry = new Matrix3d();
		ry.rotY(phi);
		Matrix3d rz = new Matrix3d();
		rz.rotZ(omega);
		Matrix3d matrix = new Matrix3d(rz);
		matrix.mul(ry);
		matrix.mul(rx);
		return matrix;
	}
}
