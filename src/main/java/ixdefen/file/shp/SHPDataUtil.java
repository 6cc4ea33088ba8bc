package ixdefen.file.shp;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * SHPData から別のデータや判定用の構造を作る
 */
public class SHPDataUtil {

	/**
	 * 同じ形状タイプとフィールドの定義で、レコードの無い（編集できる）データを作る
	 * @param shpDataSrc 元のデータ
	 * @param file 新しいデータのファイル
	 * @param reportable 報告先
	 * @return 新しいデータ
	 */
	public static SHPData createShpData(SHPData shpDataSrc, File file, Reportable reportable) {
		SHPData shpData = new SHPData(shpDataSrc, file.getName(), file.getAbsolutePath(), reportable);
		shpData.setEditable();
		return shpData;
	}

	/**
	 * リストを配列にする
	 * @return 配列、空ならば null
	 */
	@SuppressWarnings("rawtypes")
	public static SHPData[] systemArraycopy(ArrayList arrayList) {
		if (arrayList == null || arrayList.isEmpty()) {
			return null;
		}
		SHPData[] shpData = new SHPData[arrayList.size()];
		for (int ii = 0; ii < shpData.length; ii++) {
			shpData[ii] = (SHPData) arrayList.get(ii);
		}
		return shpData;
	}

	/**
	 * 生きているポリライン・ポリゴンの線分の CheckSegmentTile を作る
	 * @return 線分が無ければ報告して null
	 */
	public static CheckSegmentTile createCheckSegmentTile(SHPData shpData, Reportable reportable) {
		return createCheckSegmentTile(new SHPData[] { shpData }, reportable);
	}

	/**
	 * 生きているポリライン・ポリゴンの線分の CheckSegmentTile を作る
	 * @return 線分が無ければ報告して null
	 */
	public static CheckSegmentTile createCheckSegmentTile(SHPData[] shpData, Reportable reportable) {
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		for (SHPData data : shpData) {
			Polyline3d[] polyline3d = data.createPolyline3dAlive();
			if (polyline3d != null) {
				for (Polyline3d polyline : polyline3d) {
					list.add(polyline);
				}
			}
		}
		if (list.isEmpty()) {
			reportable.report(4, "シェープファイルにポリライン・ポリゴンがありません");
			return null;
		}
		return CheckSegmentTileUtil.createCheckSegmentTile(list.toArray(new Polyline3d[list.size()]));
	}

	/**
	 * 生きているポリライン・ポリゴンの頂点の PointChecker を作る
	 * @return 頂点が無ければ null
	 */
	public static PointChecker createPointCheckerPoly(SHPData shpData) {
		SHPPolyline[] shpPolyline = shpData.getPolylineArray();
		if (shpPolyline == null) {
			ErrorLog.println("SHPDataUtil::createPointCheckerPoly no polyline " + shpData.getFileName());
			return null;
		}
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		for (SHPPolyline polyline : shpPolyline) {
			for (int ii = 0; ii < polyline.getCount(); ii++) {
				list.add(new Point3d(polyline.getX()[ii], polyline.getY()[ii], polyline.getZ()[ii]));
			}
		}
		return PointCheckerUtil.createPointChecker(list.toArray(new Point3d[list.size()]));
	}

	/**
	 * 生きている点の PointChecker を作る
	 * @return 点が無ければ null
	 */
	public static PointChecker createPointCheckerPoint(SHPData shpData) {
		SHPPoint[] shpPoint = shpData.getPointArray();
		if (shpPoint == null) {
			ErrorLog.println("SHPDataUtil::createPointCheckerPoint no point " + shpData.getFileName());
			return null;
		}
		Point3d[] point3d = new Point3d[shpPoint.length];
		for (int ii = 0; ii < shpPoint.length; ii++) {
			point3d[ii] = shpPoint[ii].createPoint3d();
		}
		return PointCheckerUtil.createPointChecker(point3d);
	}

	/**
	 * 生きているレコードの多角形。各多角形の一時オブジェクトはそのレコード
	 * @return 多角形、無ければ null
	 */
	public static PolygonOutside[] createPolygonOutside(SHPData shpData) {
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null) {
			return null;
		}
		ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>();
		for (SHPRecord record : records) {
			PolygonOutside[] polygonOutside = record.createPolygonOutside();
			if (polygonOutside == null) {
				continue;
			}
			for (PolygonOutside polygon : polygonOutside) {
				polygon.setTemporary(record);
				list.add(polygon);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new PolygonOutside[list.size()]);
	}

	/**
	 * 面積が areaMin より大きい多角形の PolygonChecker を作る
	 * @return 多角形が無ければ null
	 */
	public static PolygonChecker createPolygonChecker(SHPData shpData, double areaMin) {
		PolygonOutside[] polygonOutside = selectArea(createPolygonOutside(shpData), areaMin);
		return PolygonCheckerUtil.createPolygonChecker(polygonOutside);
	}

	/**
	 * 面積が areaMin より大きい多角形
	 * @return 多角形、無ければ null
	 */
	static PolygonOutside[] selectArea(PolygonOutside[] polygonOutside, double areaMin) {
		if (polygonOutside == null) {
			return null;
		}
		ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>();
		for (PolygonOutside polygon : polygonOutside) {
			if (polygon.getArea2D() > areaMin) {
				list.add(polygon);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new PolygonOutside[list.size()]);
	}
}
