package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 経緯度 ⇔ 平面直角座標の変換。第9系（原点 36°N 139°50′E、GRS80、m0=0.9999）で確かめる。
 */
public class BL2XYTest {

	/** GRS80 の子午線弧長（緯度 b0 から b1 まで）を数値積分（シンプソン則）で求める */
	private static double meridianArc(double degree0, double degree1) {
		double a = 6378137.0;
		double f = 1.0 / 298.257222101;
		double e2 = f * (2.0 - f);
		int n = 2000;
		double b0 = Math.toRadians(degree0);
		double h = (Math.toRadians(degree1) - b0) / n;
		double sum = 0.0;
		for (int ii = 0; ii <= n; ii++) {
			double b = b0 + h * ii;
			double s = Math.sin(b);
			double m = a * (1.0 - e2) / Math.pow(1.0 - e2 * s * s, 1.5);
			sum += m * ((ii == 0 || ii == n) ? 1 : (ii % 2 == 1 ? 4 : 2));
		}
		return sum * h / 3.0;
	}

	@Test
	public void zone9OriginMeridianAndRoundTrip() {
		// 原点は (0, 0)
		assertTrue(BL2XY.calcXYDegree(139.0 + 50.0 / 60.0, 36.0, 9));
		assertEquals(0.0, BL2XY.coordinateX, 1.0e-6);
		assertEquals(0.0, BL2XY.coordinateY, 1.0e-6);

		// 中央子午線上の北緯37度：南北は子午線弧長×0.9999、東西は 0
		assertTrue(BL2XY.calcXYDegree(139.0 + 50.0 / 60.0, 37.0, 9));
		assertEquals(0.0, BL2XY.coordinateX, 1.0e-6);
		assertEquals(0.9999 * meridianArc(36.0, 37.0), BL2XY.coordinateY, 1.0e-3);

		// 東京タワー付近（原点の南西）。値は横メルカトルの別の級数（Snyder 1987 の式）で求めたもの。
		// 逆変換で元に戻る
		double lon = 139.745433;
		double lat = 35.658581;
		assertTrue(BL2XY.calcXYDegree(lon, lat, 9));
		double x = BL2XY.coordinateX;
		double y = BL2XY.coordinateY;
		assertEquals(-7958.6435, x, 1.0e-3);
		assertEquals(-37875.0850, y, 1.0e-3);
		assertTrue(BL2XY.calcBL(x, y, 9));
		assertEquals(lon, Math.toDegrees(BL2XY.radianL), 1.0e-9);
		assertEquals(lat, Math.toDegrees(BL2XY.radianB), 1.0e-9);

		// 系番号の誤り
		assertFalse(BL2XY.calcXYDegree(lon, lat, 0));
		assertFalse(BL2XY.calcBL(x, y, 20));
	}

	@Test
	public void utmAndTokyoDatumRoundTrip() {
		// UTM 54帯（中央子午線 141°E）の中央子午線上は東 500000m
		assertTrue(BL2UTM.bl2UtmRadian(Math.toRadians(36.0), Math.toRadians(141.0), 54));
		assertEquals(500000.0, BL2UTM.coordinateE, 1.0e-6);
		assertEquals(0.9996 * meridianArc(0.0, 36.0), BL2UTM.coordinateN, 1.0e-2);
		assertTrue(BL2UTM.utm2BlRadian(BL2UTM.coordinateE + 1234.5, BL2UTM.coordinateN, 54));
		assertTrue(BL2UTM.bl2UtmRadian(BL2UTM.radianB, BL2UTM.radianL, 54));
		assertEquals(501234.5, BL2UTM.coordinateE, 1.0e-6);

		// 日本測地系→世界測地系は東京付近で北西に約 450m ずれる（緯度 +11.6″、経度 -11.6″ 前後）
		PointBLH jgd = new PointBLH();
		assertTrue(TKY2JGD.Tokyo97toITRF94(35.6586, 139.7454, jgd));
		assertEquals(11.6, (jgd.getDegreeB() - 35.6586) * 3600.0, 0.5);
		assertEquals(-11.6, (jgd.getDegreeL() - 139.7454) * 3600.0, 0.5);
		PointBLH tokyo = new PointBLH();
		assertTrue(TKY2JGD.ITRF94toTokyo97(jgd.getDegreeB(), jgd.getDegreeL(), tokyo));
		assertEquals(35.6586, tokyo.getDegreeB(), 1.0e-6);
		assertEquals(139.7454, tokyo.getDegreeL(), 1.0e-6);
	}
}
