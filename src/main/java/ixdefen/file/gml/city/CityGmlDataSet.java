package ixdefen.file.gml.city;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.TriPoint;

/**
 * CityGMLの面(PolygonOutside, PolygonInside)に付ける情報<br>
 * 輪(LinearRing)とPolygonの gml:id、テクスチャ座標、鉛直面の三角形を持つ。
 */
public class CityGmlDataSet {

	/** LinearRing の gml:id */
	private String gml_id_LineRing;
	/** Polygon の gml:id */
	private String gml_id_Polygon;
	/** テクスチャ座標(輪の頂点と同じ並び) */
	private Polyline2d polyline2dTexture;
	/** 鉛直面を分割した三角形 */
	private TriPoint[] triPoint;

	public String get_gml_id_LineRing() {
		return gml_id_LineRing;
	}

	public void set_gml_id_LineRing(String gml_id_LineRing) {
		this.gml_id_LineRing = gml_id_LineRing;
	}

	public String get_gml_id_Polygon() {
		return gml_id_Polygon;
	}

	public void set_gml_id_Polygon(String gml_id_Polygon) {
		this.gml_id_Polygon = gml_id_Polygon;
	}

	public Polyline2d getPolyline2dTexture() {
		return polyline2dTexture;
	}

	public void setPolyline2dTexture(Polyline2d polyline2dTexture) {
		this.polyline2dTexture = polyline2dTexture;
	}

	public TriPoint[] getTriPoint() {
		return triPoint;
	}

	public void setTriPoint(TriPoint[] triPoint) {
		this.triPoint = triPoint;
	}
}
