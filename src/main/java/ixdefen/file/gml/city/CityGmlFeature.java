package ixdefen.file.gml.city;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;

import org.w3c.dom.Element;

/**
 * CityGMLの地物1つから、指定した要素名(lod0Geometry, lod1MultiSurface など)の下の点・線・面を取り出す
 */
public class CityGmlFeature {

	/** 地物の要素 */
	private Element element;

	public CityGmlFeature(Element element) {
		this.element = element;
	}

	/**
	 * 要素名ごとの要素(地物自身も含む)
	 */
	private ArrayList<Element> getPart(String[] tagNames) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (String tagName : tagNames) {
			Element[] part = XMLUtil.getElementByLocalName(element, tagName);
			if (part == null) continue;
			for (Element e : part) list.add(e);
		}
		return list;
	}

	/**
	 * 点(MultiPoint の点、無ければ Point)
	 * @param isBl 緯度経度を平面直角座標にする場合true
	 * @param jspec 平面直角座標系の番号
	 * @return 無い場合はnull
	 */
	public Point3s[] getPoint3s(String[] tagNames, boolean isBl, int jspec) {
		ArrayList<Point3s> list = new ArrayList<Point3s>();
		for (Element part : getPart(tagNames)) {
			Point3s[] multi = CityGmlDecode.processMultiPoint(part, isBl, jspec);
			if (multi != null) {
				for (Point3s p : multi) list.add(p);
				continue;
			}
			Element[] point = XMLUtil.getElementByLocalName(part, "Point");
			if (point == null) continue;
			for (Element e : point) {
				Point3s p = CityGmlDecode.processPoint(e, isBl, jspec);
				if (p != null) list.add(p);
			}
		}
		if (list.isEmpty()) return null;
		return Point3sUtil.systemArraycopy(list);
	}

	/**
	 * 線(MultiCurve の LineString)
	 * @return 無い場合はnull
	 */
	public Polyline3s[] getPolyline3s(String[] tagNames, boolean isBl, int jspec) {
		ArrayList<Polyline3s> list = new ArrayList<Polyline3s>();
		for (Element part : getPart(tagNames)) {
			Polyline3s[] polyline3s = CityGmlDecode.processMultiCurve(part, isBl, jspec);
			if (polyline3s == null) continue;
			for (Polyline3s p : polyline3s) list.add(p);
		}
		if (list.isEmpty()) return null;
		return Polyline3sUtil.systemArraycopy(list);
	}

	/**
	 * 面(Solid の面、無ければ MultiSurface の面)
	 * @param surfaceType 境界面の種類の gml:id に限る場合のid(nullは全て)
	 * @param idElementHash gml:id と要素の対応(xlink:href の参照先)、nullは参照を解かない
	 * @param arrayListTriPoint 鉛直面の三角形を集める、nullは集めない
	 * @return 無い場合はnull
	 */
	public PolygonOutside[] getPolygonOutside(String[] tagNames, String surfaceType, boolean isBl, int jspec,
			HashMap idElementHash, ArrayList arrayListTriPoint) {
		ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>();
		for (Element part : getPart(tagNames)) {
			PolygonOutside[] polygonOutside;
			if (XMLUtil.getElementByLocalName(part, "Solid") != null) {
				polygonOutside = CityGmlDecode.processSolid(part, surfaceType, isBl, jspec, idElementHash,
						arrayListTriPoint);
			} else {
				polygonOutside = CityGmlDecode.processMultiSurface(part, isBl, jspec, arrayListTriPoint);
			}
			if (polygonOutside == null) continue;
			for (PolygonOutside p : polygonOutside) list.add(p);
		}
		if (list.isEmpty()) return null;
		return PolygonOutsideUtil.systemArraycopy(list);
	}
}
