package ixdefen.geometry;

//=======================================================================
//
//
//     経緯度 ⇔ 平面直角座標（第1系～第19系）　世界測地系（GRS80）
//
//     ガウス・クリューゲル投影（縮尺係数 0.9999）を、n の５次までの
//     クリューゲル級数で計算する。
//     ・本プログラムの座標は Ｘ＝東西（測量のＹ）、Ｙ＝南北（測量のＸ）
//     ・結果は static 変数（coordinateX 等）で返すので、呼び出した直後に読むこと
//
//=======================================================================

public class BL2XY {

	/** 東西（測量のＹ）（m） */
	public static double coordinateX = 0.0;
	/** 南北（測量のＸ）（m） */
	public static double coordinateY = 0.0;
	/** 緯度（ラジアン） */
	public static double radianB = 0.0;
	/** 経度（ラジアン） */
	public static double radianL = 0.0;

	/** GRS80 の長半径 */
	static final double A_GRS80 = 6378137.0;
	/** GRS80 の逆扁平率 */
	static final double F_GRS80 = 298.257222101;
	/** 平面直角座標系の縮尺係数 */
	static final double M0_XY = 0.9999;

	/** 各系の原点の緯度（度、分） */
	private static final double[][] ORIGIN_B = {
		{ 33, 0 }, { 33, 0 }, { 36, 0 }, { 33, 0 }, { 36, 0 }, { 36, 0 }, { 36, 0 }, { 36, 0 }, { 36, 0 },
		{ 40, 0 }, { 44, 0 }, { 44, 0 }, { 44, 0 }, { 26, 0 }, { 26, 0 }, { 26, 0 }, { 26, 0 }, { 20, 0 }, { 26, 0 } };
	/** 各系の原点の経度（度、分） */
	private static final double[][] ORIGIN_L = {
		{ 129, 30 }, { 131, 0 }, { 132, 10 }, { 133, 30 }, { 134, 20 }, { 136, 0 }, { 137, 10 }, { 138, 30 }, { 139, 50 },
		{ 140, 50 }, { 140, 15 }, { 142, 15 }, { 144, 15 }, { 142, 0 }, { 127, 30 }, { 124, 0 }, { 131, 0 }, { 136, 0 }, { 154, 0 } };

	/** GRS80 の投影 */
	private static final Projection PROJECTION = new Projection(A_GRS80, F_GRS80);

	/** 系の数 */
	static final int ZONE_COUNT = 19;

	/** 系の原点の緯度（ラジアン）。系番号が範囲外なら NaN */
	static double getOriginB(int zone) {
		if (zone < 1 || zone > ZONE_COUNT) return Double.NaN;
		return Math.toRadians(ORIGIN_B[zone - 1][0] + ORIGIN_B[zone - 1][1] / 60.0);
	}

	/** 系の原点の経度（ラジアン）。系番号が範囲外なら NaN */
	static double getOriginL(int zone) {
		if (zone < 1 || zone > ZONE_COUNT) return Double.NaN;
		return Math.toRadians(ORIGIN_L[zone - 1][0] + ORIGIN_L[zone - 1][1] / 60.0);
	}

	/**
	 * 経緯度（度）から平面直角座標へ。結果は coordinateX（東西）、coordinateY（南北）。
	 * @param degreeL 経度（度）
	 * @param degreeB 緯度（度）
	 * @param zone 系番号 1～19
	 * @return 系番号・経緯度が範囲外なら false
	 */
	public static boolean calcXYDegree(double degreeL, double degreeB, int zone) {
		return calcXYRadian(Math.toRadians(degreeB), Math.toRadians(degreeL), zone);
	}

	/**
	 * 経緯度（ラジアン）から平面直角座標へ（緯度が先）。結果は coordinateX（東西）、coordinateY（南北）。
	 * @return 系番号・経緯度が範囲外なら false
	 */
	public static boolean calcXYRadian(double radianB0, double radianL0, int zone) {
		if (zone < 1 || zone > ZONE_COUNT) return false;
		double[] ne = PROJECTION.toPlane(radianB0, radianL0, getOriginB(zone), getOriginL(zone), M0_XY);
		if (ne == null) return false;
		coordinateY = ne[0];
		coordinateX = ne[1];
		return true;
	}

	/**
	 * 平面直角座標から経緯度へ。結果は radianB（緯度）、radianL（経度）。
	 * @param x 東西（測量のＹ）
	 * @param y 南北（測量のＸ）
	 * @return 系番号・座標が範囲外なら false
	 */
	public static boolean calcBL(double x, double y, int zone) {
		if (zone < 1 || zone > ZONE_COUNT) return false;
		double[] bl = PROJECTION.toBL(y, x, getOriginB(zone), getOriginL(zone), M0_XY);
		if (bl == null) return false;
		radianB = bl[0];
		radianL = bl[1];
		return true;
	}

	//=======================================================================
	//   ガウス・クリューゲル投影（楕円体ごと）
	//=======================================================================

	static final class Projection {
		private final double a;
		private final double n;
		private final double[] coefA = new double[6];
		private final double[] alpha = new double[6];
		private final double[] beta = new double[6];
		private final double[] delta = new double[7];
		private final double e2n;	// 2√n/(1+n)　＝　第一離心率

		Projection(double a, double inverseF) {
			this.a = a;
			double nn = 1.0 / (2.0 * inverseF - 1.0);
			this.n = nn;
			double n2 = nn * nn, n3 = n2 * nn, n4 = n3 * nn, n5 = n4 * nn, n6 = n5 * nn;
			coefA[0] = 1.0 + n2 / 4.0 + n4 / 64.0;
			coefA[1] = -3.0 / 2.0 * (nn - n3 / 8.0 - n5 / 64.0);
			coefA[2] = 15.0 / 16.0 * (n2 - n4 / 4.0);
			coefA[3] = -35.0 / 48.0 * (n3 - 5.0 / 16.0 * n5);
			coefA[4] = 315.0 / 512.0 * n4;
			coefA[5] = -693.0 / 1280.0 * n5;
			alpha[1] = nn / 2.0 - 2.0 / 3.0 * n2 + 5.0 / 16.0 * n3 + 41.0 / 180.0 * n4 - 127.0 / 288.0 * n5;
			alpha[2] = 13.0 / 48.0 * n2 - 3.0 / 5.0 * n3 + 557.0 / 1440.0 * n4 + 281.0 / 630.0 * n5;
			alpha[3] = 61.0 / 240.0 * n3 - 103.0 / 140.0 * n4 + 15061.0 / 26880.0 * n5;
			alpha[4] = 49561.0 / 161280.0 * n4 - 179.0 / 168.0 * n5;
			alpha[5] = 34729.0 / 80640.0 * n5;
			beta[1] = nn / 2.0 - 2.0 / 3.0 * n2 + 37.0 / 96.0 * n3 - 1.0 / 360.0 * n4 - 81.0 / 512.0 * n5;
			beta[2] = 1.0 / 48.0 * n2 + 1.0 / 15.0 * n3 - 437.0 / 1440.0 * n4 + 46.0 / 105.0 * n5;
			beta[3] = 17.0 / 480.0 * n3 - 37.0 / 840.0 * n4 - 209.0 / 4480.0 * n5;
			beta[4] = 4397.0 / 161280.0 * n4 - 11.0 / 504.0 * n5;
			beta[5] = 4583.0 / 161280.0 * n5;
			delta[1] = 2.0 * nn - 2.0 / 3.0 * n2 - 2.0 * n3 + 116.0 / 45.0 * n4 + 26.0 / 45.0 * n5 - 2854.0 / 675.0 * n6;
			delta[2] = 7.0 / 3.0 * n2 - 8.0 / 5.0 * n3 - 227.0 / 45.0 * n4 + 2704.0 / 315.0 * n5 + 2323.0 / 945.0 * n6;
			delta[3] = 56.0 / 15.0 * n3 - 136.0 / 35.0 * n4 - 1262.0 / 105.0 * n5 + 73814.0 / 2835.0 * n6;
			delta[4] = 4279.0 / 630.0 * n4 - 332.0 / 35.0 * n5 - 399572.0 / 14175.0 * n6;
			delta[5] = 4174.0 / 315.0 * n5 - 144838.0 / 6237.0 * n6;
			delta[6] = 601676.0 / 22275.0 * n6;
			e2n = 2.0 * Math.sqrt(nn) / (1.0 + nn);
		}

		/** 赤道から緯度 b までの子午線弧長に m0 を掛けたもの */
		private double meridian(double b, double m0) {
			double sum = coefA[0] * b;
			for (int jj = 1; jj <= 5; jj++) sum += coefA[jj] * Math.sin(2.0 * jj * b);
			return m0 * a / (1.0 + n) * sum;
		}

		/**
		 * 経緯度（ラジアン）から投影面の {北, 東}（原点からの m）。範囲外・NaN なら null。
		 */
		double[] toPlane(double b, double l, double b0, double l0, double m0) {
			if (Double.isNaN(b) || Double.isNaN(l) || Math.abs(b) >= Math.PI / 2.0 || Math.abs(l) > Math.PI * 2.0) return null;
			double dl = l - l0;
			double cosDl = Math.cos(dl);
			if (cosDl <= 0.0) return null;	// 中央子午線から90度以上離れている
			double sinB = Math.sin(b);
			double t = Math.sinh(atanh(sinB) - e2n * atanh(e2n * sinB));
			double tBar = Math.sqrt(1.0 + t * t);
			double xi = Math.atan2(t, cosDl);
			double eta = atanh(Math.sin(dl) / tBar);
			double aBar = m0 * a / (1.0 + n) * coefA[0];
			double north = xi;
			double east = eta;
			for (int jj = 1; jj <= 5; jj++) {
				north += alpha[jj] * Math.sin(2.0 * jj * xi) * Math.cosh(2.0 * jj * eta);
				east += alpha[jj] * Math.cos(2.0 * jj * xi) * Math.sinh(2.0 * jj * eta);
			}
			north = aBar * north - meridian(b0, m0);
			east = aBar * east;
			if (Double.isNaN(north) || Double.isNaN(east) || Double.isInfinite(north) || Double.isInfinite(east)) return null;
			return new double[] { north, east };
		}

		/**
		 * 投影面の北・東（原点からの m）から {緯度, 経度}（ラジアン）。NaN なら null。
		 */
		double[] toBL(double north, double east, double b0, double l0, double m0) {
			if (Double.isNaN(north) || Double.isNaN(east) || Double.isInfinite(north) || Double.isInfinite(east)) return null;
			double aBar = m0 * a / (1.0 + n) * coefA[0];
			double xi = (north + meridian(b0, m0)) / aBar;
			double eta = east / aBar;
			double xi2 = xi;
			double eta2 = eta;
			for (int jj = 1; jj <= 5; jj++) {
				xi2 -= beta[jj] * Math.sin(2.0 * jj * xi) * Math.cosh(2.0 * jj * eta);
				eta2 -= beta[jj] * Math.cos(2.0 * jj * xi) * Math.sinh(2.0 * jj * eta);
			}
			double chi = Math.asin(Math.sin(xi2) / Math.cosh(eta2));
			double b = chi;
			for (int jj = 1; jj <= 6; jj++) b += delta[jj] * Math.sin(2.0 * jj * chi);
			double l = l0 + Math.atan2(Math.sinh(eta2), Math.cos(xi2));
			if (Double.isNaN(b) || Double.isNaN(l) || Math.abs(b) > Math.PI / 2.0) return null;
			return new double[] { b, l };
		}

		private static double atanh(double x) {
			return 0.5 * Math.log((1.0 + x) / (1.0 - x));
		}
	}
}
