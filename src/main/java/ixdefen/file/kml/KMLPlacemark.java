package ixdefen.file.kml;

import java.util.ArrayList;

/**
 * KML のプレイスマーク（名前と、点・線・多角形）
 */
public class KMLPlacemark {

	private final String name;
	private final ArrayList<KMLPoint> pointList = new ArrayList<KMLPoint>();
	private final ArrayList<KMLLineString> lineStringList = new ArrayList<KMLLineString>();
	private final ArrayList<KMLPolygon> polygonList = new ArrayList<KMLPolygon>();

	/**
	 * @param name 名前 (無ければ null)
	 */
	public KMLPlacemark(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addPoint(KMLPoint kmlPoint) {
		pointList.add(kmlPoint);
	}

	public void addLineString(KMLLineString kmlLineString) {
		lineStringList.add(kmlLineString);
	}

	public void addPolygon(KMLPolygon kmlPolygon) {
		polygonList.add(kmlPolygon);
	}

	/** 点・線・多角形のどれかがあるか */
	public boolean hasGeometry() {
		return !pointList.isEmpty() || !lineStringList.isEmpty() || !polygonList.isEmpty();
	}

	/** 点 (無ければ長さ0) */
	public KMLPoint[] getPoint() {
		return pointList.toArray(new KMLPoint[pointList.size()]);
	}

	/** 線 (無ければ長さ0) */
	public KMLLineString[] getLineString() {
		return lineStringList.toArray(new KMLLineString[lineStringList.size()]);
	}

	/** 多角形 (無ければ長さ0) */
	public KMLPolygon[] getPolygon() {
		return polygonList.toArray(new KMLPolygon[polygonList.size()]);
	}
}
