package ixdefen.geometry;

//=======================================================================
//
//
//     経緯度 ⇔ 平面直角座標（第1系～第19系）　日本測地系（ベッセル楕円体）
//
//     座標の向き・結果の返し方は BL2XY と同じ。
//
//=======================================================================

public class BL2XYTokyoDatum {

	/** 東西（測量のＹ）（m） */
	public static double coordinateX = 0.0;
	/** 南北（測量のＸ）（m） */
	public static double coordinateY = 0.0;
	/** 緯度（ラジアン） */
	public static double radianB = 0.0;
	/** 経度（ラジアン） */
	public static double radianL = 0.0;

	/** ベッセル楕円体の長半径 */
	static final double A_BESSEL = 6377397.155;
	/** ベッセル楕円体の逆扁平率 */
	static final double F_BESSEL = 299.152813;

	private static final BL2XY.Projection PROJECTION = new BL2XY.Projection(A_BESSEL, F_BESSEL);

	/**
	 * 経緯度（度）から平面直角座標へ。
	 * @param degreeL 経度（度）
	 * @param degreeB 緯度（度）
	 */
	public static boolean calcXYDegree(double degreeL, double degreeB, int zone) {
		if (zone < 1 || zone > BL2XY.ZONE_COUNT) return false;
		double[] ne = PROJECTION.toPlane(Math.toRadians(degreeB), Math.toRadians(degreeL),
				BL2XY.getOriginB(zone), BL2XY.getOriginL(zone), BL2XY.M0_XY);
		if (ne == null) return false;
		coordinateY = ne[0];
		coordinateX = ne[1];
		return true;
	}

	/**
	 * 平面直角座標から経緯度へ。
	 * @param x 東西
	 * @param y 南北
	 */
	public static boolean calcBL(double x, double y, int zone) {
		if (zone < 1 || zone > BL2XY.ZONE_COUNT) return false;
		double[] bl = PROJECTION.toBL(y, x, BL2XY.getOriginB(zone), BL2XY.getOriginL(zone), BL2XY.M0_XY);
		if (bl == null) return false;
		radianB = bl[0];
		radianL = bl[1];
		return true;
	}
}
