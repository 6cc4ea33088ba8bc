package ixdefen.file.shp;

import ixdefen.check.PolylineChecker;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Reportable;

/**
 * SHPPolyline の並びから判定用の構造を作る
 */
public class SHPPolylineUtil {

	/**
	 * ポリラインの PolylineChecker を作る。各ポリラインの作成元はその SHPPolyline
	 * @param shpPolyline ポリライン
	 * @param reportable 報告先
	 * @return PolylineChecker、ポリラインが無ければ報告して null
	 */
	public static PolylineChecker createPolylineChecker(SHPPolyline[] shpPolyline, Reportable reportable) {
		if (shpPolyline == null || shpPolyline.length == 0) {
			reportable.report(4, "ポリラインがありません");
			return null;
		}
		Rect2d rect2d = new Rect2d();
		for (SHPPolyline polyline : shpPolyline) {
			polyline.expandRect(rect2d);
		}
		PolylineChecker polylineChecker = new PolylineChecker(rect2d, shpPolyline.length);
		for (SHPPolyline polyline : shpPolyline) {
			polylineChecker.addPolyline(polyline.getPolyline3d(), polyline);
		}
		return polylineChecker;
	}
}
