package ixdefen.util;

/**
 * 緯度と経度の表示。
 */
public class BLBase {

	/**
	 * 緯度の表示「N35゜40′12.3″」（南緯はS）。形式はDegreeの表示形式に従う。
	 * @param degreeB 緯度（度、南緯は負）
	 * @return 文字列
	 */
	public static String getFormatStringB(double degreeB) {
		return ((degreeB < 0.0) ? "S" : "N") + new Degree(Math.abs(degreeB) * 3600.0).getFormatString();
	}

	/**
	 * 経度の表示「E139゜45′30.0″」（西経はW）。形式はDegreeの表示形式に従う。
	 * @param degreeL 経度（度、西経は負）
	 * @return 文字列
	 */
	public static String getFormatStringL(double degreeL) {
		return ((degreeL < 0.0) ? "W" : "E") + new Degree(Math.abs(degreeL) * 3600.0).getFormatString();
	}
}
