package ixdefen.geometry;

//=======================================================================
//
//
//     日本測地系（Tokyo97） ⇔ 世界測地系（ITRF94、JGD2000）の経緯度の変換
//
//     楕円体高 0m として地心直交座標に直し、３パラメータの平行移動
//     （Tokyo97→ITRF94：ΔX=-146.414m、ΔY=+507.337m、ΔZ=+680.507m）で変換する。
//     パラメータファイル（Tky2JgdPar）が使えない区域で使う。
//
//=======================================================================

public class TKY2JGD {

	private static final double DX = -146.414;
	private static final double DY = 507.337;
	private static final double DZ = 680.507;

	/**
	 * 日本測地系から世界測地系へ。
	 * @param degreeB 緯度（度）
	 * @param degreeL 経度（度）
	 * @param result 結果（世界測地系）
	 * @return 計算できなければ false
	 */
	public static boolean Tokyo97toITRF94(double degreeB, double degreeL, PointBLH result) {
		return transform(degreeB, degreeL, BL2XYTokyoDatum.A_BESSEL, BL2XYTokyoDatum.F_BESSEL,
				BL2XY.A_GRS80, BL2XY.F_GRS80, DX, DY, DZ, result);
	}

	/**
	 * 世界測地系から日本測地系へ。
	 * @param degreeB 緯度（度）
	 * @param degreeL 経度（度）
	 * @param result 結果（日本測地系）
	 * @return 計算できなければ false
	 */
	public static boolean ITRF94toTokyo97(double degreeB, double degreeL, PointBLH result) {
		return transform(degreeB, degreeL, BL2XY.A_GRS80, BL2XY.F_GRS80,
				BL2XYTokyoDatum.A_BESSEL, BL2XYTokyoDatum.F_BESSEL, -DX, -DY, -DZ, result);
	}

	private static boolean transform(double degreeB, double degreeL,
			double a0, double inverseF0, double a1, double inverseF1,
			double dx, double dy, double dz, PointBLH result) {
		if (result == null || Double.isNaN(degreeB) || Double.isNaN(degreeL) || Math.abs(degreeB) > 90.0) return false;
		double b = Math.toRadians(degreeB);
		double l = Math.toRadians(degreeL);
		// 楕円体高 0 の地心直交座標
		double f0 = 1.0 / inverseF0;
		double e20 = f0 * (2.0 - f0);
		double sinB = Math.sin(b);
		double nn = a0 / Math.sqrt(1.0 - e20 * sinB * sinB);
		double xx = nn * Math.cos(b) * Math.cos(l) + dx;
		double yy = nn * Math.cos(b) * Math.sin(l) + dy;
		double zz = nn * (1.0 - e20) * sinB + dz;
		// 変換先の楕円体の緯度・経度（反復）
		double f1 = 1.0 / inverseF1;
		double e21 = f1 * (2.0 - f1);
		double pp = Math.sqrt(xx * xx + yy * yy);
		double lat = Math.atan2(zz, pp * (1.0 - e21));
		for (int ii = 0; ii < 10; ii++) {
			double sinLat = Math.sin(lat);
			double n1 = a1 / Math.sqrt(1.0 - e21 * sinLat * sinLat);
			double next = Math.atan2(zz + e21 * n1 * sinLat, pp);
			if (Math.abs(next - lat) < 1.0e-14) {
				lat = next;
				break;
			}
			lat = next;
		}
		double lon = Math.atan2(yy, xx);
		if (Double.isNaN(lat) || Double.isNaN(lon)) return false;
		result.set(Math.toDegrees(lat), Math.toDegrees(lon));
		return true;
	}
}
