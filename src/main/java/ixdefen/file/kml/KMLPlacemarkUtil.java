package ixdefen.file.kml;

import java.util.ArrayList;

/**
 * KMLPlacemark の並びの補助処理
 */
public class KMLPlacemarkUtil {

	/**
	 * 全てのプレイスマークの多角形
	 * @return 多角形、無ければ null
	 */
	public static KMLPolygon[] getPolygon(KMLPlacemark[] kmlPlacemark) {
		ArrayList<KMLPolygon> list = new ArrayList<KMLPolygon>();
		for (KMLPlacemark placemark : kmlPlacemark) {
			for (KMLPolygon polygon : placemark.getPolygon()) {
				list.add(polygon);
			}
		}
		return list.isEmpty() ? null : list.toArray(new KMLPolygon[list.size()]);
	}

	/**
	 * 全てのプレイスマークの線
	 * @return 線、無ければ null
	 */
	public static KMLLineString[] getLineString(KMLPlacemark[] kmlPlacemark) {
		ArrayList<KMLLineString> list = new ArrayList<KMLLineString>();
		for (KMLPlacemark placemark : kmlPlacemark) {
			for (KMLLineString lineString : placemark.getLineString()) {
				list.add(lineString);
			}
		}
		return list.isEmpty() ? null : list.toArray(new KMLLineString[list.size()]);
	}
}
