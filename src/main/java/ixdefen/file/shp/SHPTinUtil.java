package ixdefen.file.shp;

import java.util.ArrayList;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * シェープファイルのポリゴンから三角形（TIN）を作る
 */
public class SHPTinUtil {

	/**
	 * 生きているポリゴンを三角形に分割する
	 * @param shpData データ
	 * @param reportable 報告先
	 * @return 三角形、ポリゴンでないか多角形が無ければ報告して null
	 */
	public static TriPointTile createPolygonTin(SHPData shpData, Reportable reportable) {
		return createPolygonTin(shpData, null, null, reportable);
	}

	/**
	 * 生きているポリゴンを三角形に分割する。分割できない多角形はチェックの一覧に加える
	 * @param shpData データ
	 * @param memo チェックの一覧の説明
	 * @param checkInfo チェックの一覧 (null ならば加えない)
	 * @param reportable 報告先
	 * @return 三角形、ポリゴンでないか多角形が無ければ報告して null
	 */
	public static TriPointTile createPolygonTin(SHPData shpData, String memo, CheckInfo checkInfo, Reportable reportable) {
		if (!shpData.isPolygon()) {
			reportable.report(4, shpData.getFileName() + "はポリゴンのシェープファイルではありません");
			return null;
		}
		PolygonOutside[] polygonOutside = SHPDataUtil.createPolygonOutside(shpData);
		if (polygonOutside == null) {
			reportable.report(4, shpData.getFileName() + "にはポリゴンがありません");
			return null;
		}
		return createTriPointTile(polygonOutside, memo, checkInfo);
	}

	/**
	 * ポリゴンを三角形に分割する。標高のフィールドがあれば、各レコードのZをその値にしてから分割する
	 * @param shpData データ（ポリゴンのもの）
	 * @param fieldName 標高のフィールド名 (null ならば図形のZ)
	 * @param areaMin この面積以下の多角形は使わない
	 * @param reportable 報告先
	 * @return 三角形、多角形が無ければ報告して null
	 */
	public static TriPointTile createTriPointTile(SHPData[] shpData, String fieldName, double areaMin, Reportable reportable) {
		ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>();
		for (SHPData data : shpData) {
			if (!data.isPolygon()) {
				continue;
			}
			if (fieldName != null) {
				data.setZ(fieldName);
			}
			PolygonOutside[] polygonOutside = SHPDataUtil.selectArea(SHPDataUtil.createPolygonOutside(data), areaMin);
			if (polygonOutside == null) {
				continue;
			}
			for (PolygonOutside polygon : polygonOutside) {
				list.add(polygon);
			}
		}
		if (list.isEmpty()) {
			reportable.report(4, "シェープファイルにポリゴンがありません");
			return null;
		}
		return createTriPointTile(list.toArray(new PolygonOutside[list.size()]), null, null);
	}

	private static TriPointTile createTriPointTile(PolygonOutside[] polygonOutside, String memo, CheckInfo checkInfo) {
		if (checkInfo != null) {
			for (int ii = 0; ii < polygonOutside.length; ii++) {
				if (polygonOutside[ii].createTriPointTile() == null) {
					checkInfo.addInfo(ii + 1, (memo == null ? "" : memo + " ") + "三角形に分割できない多角形",
							polygonOutside[ii].getTemporary(), polygonOutside[ii].getFirstPoint());
				}
			}
		}
		return PolygonOutsideUtil.createTriPointTile(polygonOutside);
	}
}
