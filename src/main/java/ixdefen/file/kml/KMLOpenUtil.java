package ixdefen.file.kml;

import java.io.File;
import java.io.IOException;
import java.util.List;

import de.micromata.opengis.kml.v_2_2_0.AltitudeMode;
import de.micromata.opengis.kml.v_2_2_0.Boundary;
import de.micromata.opengis.kml.v_2_2_0.Coordinate;
import de.micromata.opengis.kml.v_2_2_0.Document;
import de.micromata.opengis.kml.v_2_2_0.Feature;
import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Geometry;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.LineString;
import de.micromata.opengis.kml.v_2_2_0.LinearRing;
import de.micromata.opengis.kml.v_2_2_0.MultiGeometry;
import de.micromata.opengis.kml.v_2_2_0.Placemark;
import de.micromata.opengis.kml.v_2_2_0.Point;
import de.micromata.opengis.kml.v_2_2_0.Polygon;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * KML(.kml)・KMZ(.kmz) を読み、経緯度を平面直角座標に変換したデータにする。
 * 地表に沿う図形（高度の基準が clampToGround）の標高は指定の値にする。
 */
public class KMLOpenUtil {

	/** DXF のレイヤ名 (プレイスマークに名前が無いとき) */
	private static final String LAYER_NAME_DEFAULT = "KML";

	/**
	 * KML・KMZ を読む
	 * @param file .kml か .kmz のファイル
	 * @param coordSystemNumber 平面直角座標系の系番号
	 * @param elevation 地表に沿う図形の標高
	 * @param reportable 報告先
	 * @return 文書ごとのデータ（KMZ の中の KML ごと）、読めないかプレイスマークが無ければ null
	 */
	public static KMLData[] createKmlDataFromKml(File file, int coordSystemNumber, double elevation,
			Reportable reportable) {
		if (!file.isFile()) {
			reportable.report(4, file.getAbsolutePath() + " ファイルがありません");
			return null;
		}
		Kml[] kmls;
		try {
			if (StringUtil.isSameExtension(file.getName(), "kmz")) {
				kmls = Kml.unmarshalFromKmz(file);
			} else {
				Kml kml = Kml.unmarshal(file);
				kmls = (kml == null) ? null : new Kml[] { kml };
			}
		} catch (IOException | RuntimeException e) {
			Chk.wrt("KMLOpenUtil::createKmlDataFromKml " + e);
			kmls = null;
		}
		if (kmls == null || kmls.length == 0) {
			reportable.report(4, file.getAbsolutePath() + " KMLとして読めません");
			return null;
		}
		java.util.ArrayList<KMLData> list = new java.util.ArrayList<KMLData>();
		for (Kml kml : kmls) {
			if (kml == null || kml.getFeature() == null) {
				continue;
			}
			KMLData kmlData = new KMLData(file);
			addFeature(kml.getFeature(), kmlData, coordSystemNumber, elevation);
			if (kmlData.hasPlacemark()) {
				list.add(kmlData);
			}
		}
		if (list.isEmpty()) {
			reportable.report(4, file.getAbsolutePath() + " 図形のあるプレイスマークがありません");
			return null;
		}
		return list.toArray(new KMLData[list.size()]);
	}

	/** 文書・フォルダの中をたどり、プレイスマークを加える */
	private static void addFeature(Feature feature, KMLData kmlData, int zone, double elevation) {
		if (feature instanceof Document) {
			for (Feature child : ((Document) feature).getFeature()) {
				addFeature(child, kmlData, zone, elevation);
			}
		} else if (feature instanceof Folder) {
			for (Feature child : ((Folder) feature).getFeature()) {
				addFeature(child, kmlData, zone, elevation);
			}
		} else if (feature instanceof Placemark) {
			KMLPlacemark kmlPlacemark = new KMLPlacemark(feature.getName());
			addGeometry(((Placemark) feature).getGeometry(), kmlPlacemark, zone, elevation);
			if (kmlPlacemark.hasGeometry()) {
				kmlData.addPlacemark(kmlPlacemark);
			}
		}
	}

	/** 図形をプレイスマークに加える */
	private static void addGeometry(Geometry geometry, KMLPlacemark kmlPlacemark, int zone, double elevation) {
		if (geometry instanceof Point) {
			Point point = (Point) geometry;
			Polyline3d polyline3d = toPolyline3d(point.getCoordinates(), point.getAltitudeMode(), zone, elevation);
			if (polyline3d != null) {
				kmlPlacemark.addPoint(new KMLPoint(polyline3d.xpoints[0], polyline3d.ypoints[0],
						polyline3d.zpoints[0], null));
			}
		} else if (geometry instanceof LineString) {
			LineString lineString = (LineString) geometry;
			Polyline3d polyline3d = toPolyline3d(lineString.getCoordinates(), lineString.getAltitudeMode(), zone,
					elevation);
			if (polyline3d != null && polyline3d.size() >= 2) {
				kmlPlacemark.addLineString(new KMLLineString(polyline3d.size(), polyline3d.getX(),
						polyline3d.getY(), polyline3d.getZ(), null));
			}
		} else if (geometry instanceof LinearRing) {
			LinearRing linearRing = (LinearRing) geometry;
			Polyline3d polyline3d = toPolyline3d(linearRing.getCoordinates(), linearRing.getAltitudeMode(), zone,
					elevation);
			if (polyline3d != null && polyline3d.size() >= 3) {
				kmlPlacemark.addPolygon(new KMLPolygon(polyline3d));
			}
		} else if (geometry instanceof Polygon) {
			Polygon polygon = (Polygon) geometry;
			Polyline3d outer = toRing(polygon.getOuterBoundaryIs(), polygon.getAltitudeMode(), zone, elevation);
			if (outer == null) {
				return;
			}
			KMLPolygon kmlPolygon = new KMLPolygon(outer);
			for (Boundary boundary : polygon.getInnerBoundaryIs()) {
				Polyline3d inner = toRing(boundary, polygon.getAltitudeMode(), zone, elevation);
				if (inner != null) {
					kmlPolygon.addInner(inner);
				}
			}
			kmlPlacemark.addPolygon(kmlPolygon);
		} else if (geometry instanceof MultiGeometry) {
			for (Geometry child : ((MultiGeometry) geometry).getGeometry()) {
				addGeometry(child, kmlPlacemark, zone, elevation);
			}
		}
	}

	private static Polyline3d toRing(Boundary boundary, AltitudeMode altitudeMode, int zone, double elevation) {
		if (boundary == null || boundary.getLinearRing() == null) {
			return null;
		}
		Polyline3d ring = toPolyline3d(boundary.getLinearRing().getCoordinates(), altitudeMode, zone, elevation);
		return (ring == null || ring.size() < 3) ? null : ring;
	}

	/**
	 * 経緯度の並びを平面直角座標にする。変換できない点は除く
	 * @return 点、無ければ null
	 */
	private static Polyline3d toPolyline3d(List<Coordinate> coordinates, AltitudeMode altitudeMode, int zone,
			double elevation) {
		if (coordinates == null || coordinates.isEmpty()) {
			return null;
		}
		boolean isClamp = (altitudeMode == null) || (altitudeMode == AltitudeMode.CLAMP_TO_GROUND);
		Polyline3d polyline3d = new Polyline3d(coordinates.size());
		for (Coordinate coordinate : coordinates) {
			if (!BL2XY.calcXYDegree(coordinate.getLongitude(), coordinate.getLatitude(), zone)) {
				Chk.wrt("KMLOpenUtil::toPolyline3d fail " + coordinate);
				continue;
			}
			polyline3d.add(BL2XY.coordinateX, BL2XY.coordinateY, isClamp ? elevation : coordinate.getAltitude());
		}
		return (polyline3d.size() == 0) ? null : polyline3d;
	}

	/**
	 * KML・KMZ を読み、プレイスマークの名前をレイヤ名とする DXF のデータにする
	 * （点は点、線はポリライン、多角形は閉じたポリライン）
	 * @param file .kml か .kmz のファイル
	 * @param coordSystemNumber 平面直角座標系の系番号
	 * @param elevation2D 地表に沿う図形の標高
	 * @param reportable 報告先
	 * @return DXF のデータ（名前は拡張子を dxf にしたもの）、読めなければ null
	 */
	public static DXFData createDxfFromKml0(File file, int coordSystemNumber, double elevation2D, Reportable reportable) {
		KMLData[] kmlData = createKmlDataFromKml(file, coordSystemNumber, elevation2D, reportable);
		if (kmlData == null) {
			return null;
		}
		String fullName = StringUtil.getChangedExtension(file.getAbsolutePath(), "dxf");
		DXFData dxfData = new DXFData(null, new File(fullName).getName(), fullName);
		int count = 0;
		for (KMLPlacemark placemark : KMLDataUtil.getPlacemark(kmlData)) {
			String layerName = (placemark.getName() == null || placemark.getName().length() == 0)
					? LAYER_NAME_DEFAULT : placemark.getName();
			for (KMLPoint point : placemark.getPoint()) {
				dxfData.addPoint(point.getX(), point.getY(), point.getZ(), layerName);
				count++;
			}
			for (KMLLineString lineString : placemark.getLineString()) {
				dxfData.addPolyline(lineString.createPolyline3d(), layerName);
				count++;
			}
			for (KMLPolygon polygon : placemark.getPolygon()) {
				dxfData.addPolygon(new ixdefen.geometry.PolygonOutside[] { polygon.createPolygonOutside() }, layerName);
				count++;
			}
		}
		dxfData.updateDataRect();
		reportable.report(3, file.getName() + " 図形の数=" + Fmt.insertComma(count));
		return dxfData;
	}
}
