package ixdefen.file.kml;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.tin.TriPointTile;

/**
 * KMLPolygon の並びの補助処理
 */
public class KMLPolygonUtil {

	/**
	 * 多角形（内周を除く）を三角形に分割する
	 * @return 三角形、多角形が無ければ null
	 */
	public static TriPointTile createTriPointTile(KMLPolygon[] kmlPolygon) {
		if (kmlPolygon == null || kmlPolygon.length == 0) {
			return null;
		}
		PolygonOutside[] polygonOutside = new PolygonOutside[kmlPolygon.length];
		for (int ii = 0; ii < kmlPolygon.length; ii++) {
			polygonOutside[ii] = kmlPolygon[ii].createPolygonOutside();
		}
		return PolygonOutsideUtil.createTriPointTile(polygonOutside);
	}
}
