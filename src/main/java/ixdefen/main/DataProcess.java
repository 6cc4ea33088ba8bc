package ixdefen.main;

/**
 * 読み込んだデータについての判定。
 */
public class DataProcess {

	/**
	 * 地図のデータが読み込まれているかを返す。
	 * @param appMediator このアプリケーションの仲介者
	 * @return データの範囲があれば true
	 */
	public static boolean hasMapData(AppMediator appMediator) {
		ixdefen.geometry.Rect3d box = appMediator.getTotalDataBox();
		return box != null && box.isValidXY();
	}
}
