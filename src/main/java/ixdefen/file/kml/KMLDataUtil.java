package ixdefen.file.kml;

import java.util.ArrayList;

/**
 * KMLData の並びの補助処理
 */
public class KMLDataUtil {

	/**
	 * 全ての文書のプレイスマーク
	 * @return プレイスマーク、無ければ null
	 */
	public static KMLPlacemark[] getPlacemark(KMLData[] kmlData) {
		ArrayList<KMLPlacemark> list = new ArrayList<KMLPlacemark>();
		if (kmlData != null) {
			for (KMLData data : kmlData) {
				KMLPlacemark[] placemark = data.getPlacemark();
				if (placemark != null) {
					for (KMLPlacemark kmlPlacemark : placemark) {
						list.add(kmlPlacemark);
					}
				}
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new KMLPlacemark[list.size()]);
	}
}
