package ixdefen.geometry;

import javax.vecmath.Point3d;

import ixdefen.util.CheckInfo;

public class Catenary3dUtil {

	/**
	 * 始点・終点・中間点を通るカテナリー（第０公式）。中間点は始点・終点の間にあって、
	 * 両端を結ぶ直線より低くなければならない。求まらなければ null で、checkInfo（null 可）に加える。
	 */
	public static Catenary3d createCatenary00(double x1, double y1, double z1, double x2, double y2, double z2,
			double x3, double y3, double z3, double samplingPitch, CheckInfo checkInfo) {
		double length = Math.hypot(x2 - x1, y2 - y1);
		double dx = (length == 0.0) ? 0.0 : (x2 - x1) / length;
		double dy = (length == 0.0) ? 0.0 : (y2 - y1) / length;
		double s3 = (x3 - x1) * dx + (y3 - y1) * dy;
		double chord = z1 + (z2 - z1) * ((length == 0.0) ? 0.0 : s3 / length);
		if (length == 0.0 || s3 <= 0.0 || s3 >= length || z3 >= chord) {
			if (checkInfo != null) checkInfo.addInfo("カテナリーが求まらない（中間点が端点の間で弦より低くない）", null, new Point3d(x3, y3, z3));
			return null;
		}
		// a について残差 r(a) = 中間点での高さ − z3 を二分法で０にする（a が大きいほど弛みが小さい）
		double lo = length * 1.0e-2;
		double hi = length * 1.0e6;
		double rLo = residual(lo, length, z1, z2, s3, z3);
		double rHi = residual(hi, length, z1, z2, s3, z3);
		if (Double.isNaN(rLo) || Double.isNaN(rHi) || rLo * rHi > 0.0) {
			if (checkInfo != null) checkInfo.addInfo("カテナリーが求まらない（係数の範囲外）", null, new Point3d(x3, y3, z3));
			return null;
		}
		for (int ii = 0; ii < 200; ii++) {
			double mid = Math.sqrt(lo * hi);
			double rMid = residual(mid, length, z1, z2, s3, z3);
			if (Double.isNaN(rMid)) break;
			if (rMid * rLo > 0.0) {
				lo = mid;
				rLo = rMid;
			} else {
				hi = mid;
			}
			if (hi / lo < 1.0 + 1.0e-14) break;
		}
		double a = Math.sqrt(lo * hi);
		double h = getH(a, length, z1, z2);
		double k = z1 - a * Math.cosh(-h / a);
		return new Catenary3d(x1, y1, x2, y2, a, h, k, samplingPitch);
	}

	/** 始点（s=0, z1）と終点（s=length, z2）を通るときの最下点の水平距離 h */
	private static double getH(double a, double length, double z1, double z2) {
		double sinhHalf = Math.sinh(length / (2.0 * a));
		return length / 2.0 - a * asinh((z2 - z1) / (2.0 * a * sinhHalf));
	}

	private static double residual(double a, double length, double z1, double z2, double s3, double z3) {
		double h = getH(a, length, z1, z2);
		double k = z1 - a * Math.cosh(-h / a);
		return a * Math.cosh((s3 - h) / a) + k - z3;
	}

	private static double asinh(double x) {
		return Math.log(x + Math.sqrt(x * x + 1.0));
	}
}
