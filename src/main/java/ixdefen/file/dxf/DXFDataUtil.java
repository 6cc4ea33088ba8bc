package ixdefen.file.dxf;

import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;

/**
 * DXFデータの閉じたポリラインから多角形やTINを作る。
 */
public class DXFDataUtil {

	/**
	 * 閉じたポリラインの Polyline3d
	 * @return 無いときは null
	 */
	private static Polyline3d[] getPolyline3dClosed(DXFData dxfData) {
		DXFPolyline[] polygon = dxfData.getPolygonArray();
		if (polygon == null) {
			return null;
		}
		Polyline3d[] polyline3d = new Polyline3d[polygon.length];
		for (int ii = 0; ii < polygon.length; ii++) {
			polyline3d[ii] = polygon[ii].createPolyline3d();
		}
		return polyline3d;
	}

	/**
	 * 閉じたポリラインを入れ子で外周と内周に分けた多角形
	 * @param checkInfo 多角形の外周と内周を加える（null 可）
	 * @return 無いときは null
	 */
	public static PolygonOutside[] createPolygonOutside(DXFData dxfData, CheckInfo checkInfo) {
		Polyline3d[] polyline3d = getPolyline3dClosed(dxfData);
		if (polyline3d == null) {
			return null;
		}
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolygonOutside(polyline3d);
		if (polygonOutside == null || polygonOutside.length == 0) {
			return null;
		}
		if (checkInfo != null) {
			addCheckInfo(polygonOutside, dxfData.getFileName(), checkInfo);
		}
		return polygonOutside;
	}

	/**
	 * 閉じたポリラインの内側のTIN
	 * @param memo チェックの情報に書く説明（null ならファイル名）
	 * @param checkInfo 多角形の外周と内周を加える（null 可）
	 * @return 閉じたポリラインが無いときは null
	 */
	public static TriPointTile createTriPointTile(DXFData dxfData, String memo, CheckInfo checkInfo) {
		Polyline3d[] polyline3d = getPolyline3dClosed(dxfData);
		if (polyline3d == null) {
			return null;
		}
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolygonOutside(polyline3d);
		if (polygonOutside == null || polygonOutside.length == 0) {
			return null;
		}
		if (checkInfo != null) {
			addCheckInfo(polygonOutside,
			    (memo == null) ? dxfData.getFileName() : dxfData.getFileName() + " " + memo, checkInfo);
		}
		TriPointTile[] triPointTile = new TriPointTile[polygonOutside.length];
		for (int ii = 0; ii < polygonOutside.length; ii++) {
			triPointTile[ii] = polygonOutside[ii].createTriPointTile();
		}
		return TriPointTile.createMerged(triPointTile);
	}

	/**
	 * 多角形の外周と内周をチェックの情報に加える。番号は多角形の番号（1から）
	 */
	private static void addCheckInfo(PolygonOutside[] polygonOutside, String memo, CheckInfo checkInfo) {
		for (int ii = 0; ii < polygonOutside.length; ii++) {
			Polyline3d[] rings = polygonOutside[ii].getPolyline3dAllWithoutRotate();
			for (int jj = 0; jj < rings.length; jj++) {
				String kind = (jj == 0) ? " 外周" : " 内周";
				checkInfo.addInfo(ii + 1, memo + kind + " 点数=" + rings[jj].size(), rings[jj],
				    rings[jj].createPoint3dSouthWest(), rings[jj]);
			}
		}
	}

	/**
	 * 閉じたポリラインの多角形の PolygonChecker
	 * @param monitor 進み具合の表示（使わない）
	 * @return 閉じたポリラインが無いときは null
	 */
	public static PolygonChecker createPolygonChecker(DXFData dxfData, MonitorMulti monitor) {
		Polyline3d[] polyline3d = getPolyline3dClosed(dxfData);
		if (polyline3d == null) {
			return null;
		}
		return PolygonCheckerUtil.createPolygonChecker(polyline3d, false, false, null);
	}

	/**
	 * ポリラインとラインの Polyline3d
	 * @return 無いときは null
	 */
	public static Polyline3d[] getPolylineAndLine(DXFData dxfData) {
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		DXFPolyline[] polyline = dxfData.getPolylineArray();
		if (polyline != null) {
			for (int ii = 0; ii < polyline.length; ii++) {
				list.add(polyline[ii].createPolyline3d());
			}
		}
		DXFLine[] line = dxfData.getLineArray();
		if (line != null) {
			for (int ii = 0; ii < line.length; ii++) {
				list.add(line[ii].createPolyline3d());
			}
		}
		return list.isEmpty() ? null : list.toArray(new Polyline3d[list.size()]);
	}

	/**
	 * 閉じたポリライン
	 * @param checkInfo それぞれを加える（null 可）
	 * @return 無いときは null
	 */
	public static DXFPolyline[] getPolylineClosed(DXFData dxfData, CheckInfo checkInfo) {
		DXFPolyline[] polygon = dxfData.getPolygonArray();
		if (polygon == null) {
			return null;
		}
		if (checkInfo != null) {
			for (int ii = 0; ii < polygon.length; ii++) {
				Polyline3d polyline3d = polygon[ii].createPolyline3d();
				checkInfo.addInfo(ii + 1, dxfData.getFileName() + " 閉じたポリライン レイヤ=" + polygon[ii].getLayerName()
				    + " 点数=" + polygon[ii].getCount(), polygon[ii], polygon[ii].getFirstPoint(), polyline3d);
			}
		}
		return polygon;
	}

	/**
	 * ポリライン1本のDXFデータ（レイヤ名をデータの名前にする）
	 */
	public static DXFData createDxfData(String layerName, Polyline3d polyline3d) {
		DXFData dxfData = new DXFData(null, layerName, layerName);
		dxfData.addLayer(layerName, 7, 0);
		dxfData.addPolyline(polyline3d, layerName);
		dxfData.updateDataRect();
		return dxfData;
	}
}
