package ixdefen.file.jpgis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import ixdefen.geometry.Rect2d;

/**
 * JPGISFeatureの配列に関するユーティリティ
 */
public class JPGISFeatureUtil {

	/**
	 * 配列にする
	 * @return 空の場合はnull
	 */
	public static JPGISFeature[] systemArraycopy(ArrayList<JPGISFeature> arrayList) {
		if (arrayList == null || arrayList.isEmpty()) return null;
		return arrayList.toArray(new JPGISFeature[arrayList.size()]);
	}

	/**
	 * 属性の文字列の順に並べた複製。属性の無い地物は最後
	 */
	public static JPGISFeature[] sortByAttribute(JPGISFeature[] jpgisFeature, final String attributeName) {
		JPGISFeature[] result = jpgisFeature.clone();
		Arrays.sort(result, new Comparator<JPGISFeature>() {
			public int compare(JPGISFeature a, JPGISFeature b) {
				String sa = getText(a, attributeName);
				String sb = getText(b, attributeName);
				if (sa == null) return (sb == null) ? 0 : 1;
				if (sb == null) return -1;
				return sa.compareTo(sb);
			}
		});
		return result;
	}

	private static String getText(JPGISFeature jpgisFeature, String attributeName) {
		JPGISAttribute jpgisAttribute = jpgisFeature.getAttributeByLocalName(attributeName);
		return (jpgisAttribute == null) ? null : jpgisAttribute.getTextString();
	}

	/**
	 * 削除していない幾何の平面の範囲
	 */
	public static Rect2d getRect2d(JPGISFeature[] jpgisFeature) {
		Rect2d rect2d = new Rect2d();
		for (JPGISFeature feature : jpgisFeature) {
			JPGISGeom[] jpgisGeom = feature.getJpgisGeomsAlive();
			if (jpgisGeom == null) continue;
			for (JPGISGeom geom : jpgisGeom) geom.expand(rect2d);
		}
		return rect2d;
	}

	/**
	 * 削除していない幾何の頂点の数
	 */
	public static int getVertexCount(JPGISFeature[] jpgisFeature) {
		int count = 0;
		for (JPGISFeature feature : jpgisFeature) {
			JPGISGeom[] jpgisGeom = feature.getJpgisGeomsAlive();
			if (jpgisGeom == null) continue;
			for (JPGISGeom geom : jpgisGeom) count += geom.getVertexCount();
		}
		return count;
	}
}
