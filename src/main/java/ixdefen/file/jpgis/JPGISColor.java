package ixdefen.file.jpgis;

import javax.vecmath.Color3f;

/**
 * JPGISの地物を表示する色
 */
public class JPGISColor {

	/** どれにも当たらない場合の色 */
	private static final Color3f COLOR_DEFAULT = new Color3f(0.8f, 0.8f, 0.8f);

	/** DEM構成点種別ごとの色 */
	private static final String[] DEM_KIND = { "地表面", "表層面", "海水面", "内水面", "データなし", "その他" };
	private static final Color3f[] DEM_COLOR = { new Color3f(0.6f, 0.4f, 0.2f), new Color3f(0.2f, 0.7f, 0.2f),
			new Color3f(0.2f, 0.3f, 0.9f), new Color3f(0.4f, 0.7f, 1.0f), new Color3f(0.4f, 0.4f, 0.4f),
			new Color3f(1.0f, 1.0f, 1.0f) };

	/** 地物のローカル名ごとの色 */
	private static final String[] FEATURE_NAME = { "筆", "筆界点", "基準点", "筆界線", "図郭", "Building", "Road",
			"LandUse", "WaterBody", "ReliefFeature" };
	private static final Color3f[] FEATURE_COLOR = { new Color3f(1.0f, 1.0f, 1.0f), new Color3f(1.0f, 1.0f, 0.0f),
			new Color3f(1.0f, 0.0f, 0.0f), new Color3f(0.9f, 0.9f, 0.9f), new Color3f(0.5f, 0.5f, 0.2f),
			new Color3f(1.0f, 0.6f, 0.2f), new Color3f(0.6f, 0.6f, 0.6f), new Color3f(0.6f, 0.9f, 0.4f),
			new Color3f(0.3f, 0.5f, 1.0f), new Color3f(0.7f, 0.5f, 0.3f) };

	/**
	 * 地物の色。属性(名前と値の組)に色の決まりがあればそれを、無ければ地物のローカル名で決める
	 * @param localName 地物のローカル名
	 * @param attributeName 属性の名前(無い場合はnull)
	 * @param attributeValue 属性の値(attributeName と同じ並び)
	 * @return 色(当たらない場合は既定の色)
	 */
	public static Color3f getColor3f(String localName, String[] attributeName, String[] attributeValue) {
		if (attributeName != null && attributeValue != null) {
			for (int ii = 0; ii < attributeName.length && ii < attributeValue.length; ii++) {
				if ("DEM構成点種別".equals(attributeName[ii])) {
					for (int jj = 0; jj < DEM_KIND.length; jj++) {
						if (DEM_KIND[jj].equals(attributeValue[ii])) return DEM_COLOR[jj];
					}
				}
			}
		}
		for (int ii = 0; ii < FEATURE_NAME.length; ii++) {
			if (FEATURE_NAME[ii].equals(localName)) return FEATURE_COLOR[ii];
		}
		return COLOR_DEFAULT;
	}
}
