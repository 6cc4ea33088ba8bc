package ixdefen.geometry;

//=======================================================================
//
//
//     経緯度 ⇔ UTM（ユニバーサル横メルカトル）　GRS80
//
//     縮尺係数 0.9996、東の偽原点 500000m、北半球の北の偽原点 0m。
//     帯番号 1～60（中央子午線 = 帯番号×6－183 度）。
//     結果は static 変数で返すので、呼び出した直後に読むこと。
//
//=======================================================================

public class BL2UTM {

	/** 東（m） */
	public static double coordinateE = 0.0;
	/** 北（m） */
	public static double coordinateN = 0.0;
	/** 緯度（ラジアン） */
	public static double radianB = 0.0;
	/** 経度（ラジアン） */
	public static double radianL = 0.0;

	private static final double M0_UTM = 0.9996;
	private static final double FALSE_EASTING = 500000.0;

	private static final BL2XY.Projection PROJECTION = new BL2XY.Projection(BL2XY.A_GRS80, BL2XY.F_GRS80);

	private static double getCentralMeridian(int zone) {
		return Math.toRadians(zone * 6.0 - 183.0);
	}

	/**
	 * 経緯度（ラジアン、緯度が先）から UTM へ。結果は coordinateE、coordinateN。
	 * @return 帯番号が 1～60 の外、または計算できなければ false
	 */
	public static boolean bl2UtmRadian(double radianB0, double radianL0, int zone) {
		if (zone < 1 || zone > 60) return false;
		double[] ne = PROJECTION.toPlane(radianB0, radianL0, 0.0, getCentralMeridian(zone), M0_UTM);
		if (ne == null) return false;
		coordinateN = ne[0];
		coordinateE = ne[1] + FALSE_EASTING;
		return true;
	}

	/**
	 * UTM から経緯度（ラジアン）へ。結果は radianB、radianL。
	 * @return 帯番号が 1～60 の外、または計算できなければ false
	 */
	public static boolean utm2BlRadian(double east, double north, int zone) {
		if (zone < 1 || zone > 60) return false;
		double[] bl = PROJECTION.toBL(north, east - FALSE_EASTING, 0.0, getCentralMeridian(zone), M0_UTM);
		if (bl == null) return false;
		radianB = bl[0];
		radianL = bl[1];
		return true;
	}
}
