/*
 * Turns CityGML geometry elements from a DOM tree into the program's geometry types: MultiPoint
 * and Point into Point3s, MultiCurve and LineString into Polyline3s, MultiSurface,
 * Solid/CompositeSurface and Polygon into PolygonOutside with inner rings, and Triangle elements
 * into TriPoint, Polyline3d or raw arrays. Every coordinate path reads space-separated text whose
 * first value goes to b and second to l. When hantei_bl is set, each pair passes through
 * BL2XY.calcXYDegree with jspec, and the result is read from BL2XY's static coordinateX and
 * coordinateY fields, so that call and those reads must stay adjacent. Ring and polygon gml:id
 * values are kept in a CityGmlDataSet attached with setTemporary. When a caller passes a list,
 * triangles that PolygonOutsideUtil.createVerticalTriPoint makes for each polygon are appended to
 * it and also stored in that data set.
 */
package ixdefen.file.gml.city;

import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.PolygonInside;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.w3c.dom.Element;

/**
 * CityGMLを分解するクラス
 *
 */
public class CityGmlDecode {

	
	/**
	 * Gathers each Point under each MultiPoint found below e, dropping points that processPoint
	 * rejects; returns null when no MultiPoint exists or none of its points decoded.
	 */
	public static Point3s[] processMultiPoint(Element e, boolean hantei_bl, int jspec){

		// まず、MultiPointをみる。
		Element[] elementMultiPoint = XMLUtil.getElementByLocalName(e, "MultiPoint");
		if (elementMultiPoint == null) {
			return null;
		}
		ArrayList<Point3s> arrayList = new ArrayList<Point3s>();
		for (int i = 0; i < elementMultiPoint.length; i++) {
			// 今度はPointをみる。1個は必ずあるべき。
			Element[] elementPoint = XMLUtil.getElementByLocalName(
					elementMultiPoint[i], "Point");
			if (elementPoint != null) {
				for (int k = 0; k < elementPoint.length; k++) {
					Point3s point = processPoint(elementPoint[k],hantei_bl,jspec);
					if (point != null) {
						arrayList.add(point);
					}
				}
			}
		}
		// An empty result is reported as null rather than a zero-length array, so callers must
		// null-check.
		if (arrayList.isEmpty()) {
			return null;
		}

		return Point3sUtil.systemArraycopy(arrayList);
	}
	
	/**
	 * Decodes one Point from its first pos child. With values "35.7 139.3 12.0" and no
	 * srsDimension, b=35.7, l=139.3 and z=12.0, and without conversion the result is
	 * Point3s(139.3, 35.7, 12.0, id), so the second value becomes x and the first becomes y.
	 */
	public static Point3s processPoint(Element e, boolean hantei_bl, int jspec) {
		
		// $TN ID : 	  <Point gml:id="gml_b1b15182-c504-4668-ba5a-f0373cfd5c91">
		String gml_id = e.getAttribute("gml:id");
		// DOM getAttribute yields an empty string for a missing attribute, so an empty id is
		// turned into null and absence can be tested with a null check.
		if ( gml_id != null && gml_id.length() == 0 ) {
			gml_id = null;
		}
		
		Element[] elementPos = XMLUtil.getElementByLocalName( e, "pos");
		if (elementPos != null) {
			// Extra pos children are only logged; only the first one is read.
			if (elementPos.length != 1) {
				// 今のところ何もしない
				ErrorLog.println("CityGmlDecode::processPoint elementPos.length = " + elementPos.length);
			}
			String string1 = XMLUtil.getTextString(elementPos[0]);
			String[] string1B = StringUtil.parseSpaceToStrinng(string1);
			if (string1B == null) {
				ErrorLog.println("CityGmlDecode::processPoint string1 is null");
				return null;
			}
			// 例
			//    <gml:pos srsDimension="2">139.0715821286714 36.0985869478273</gml:pos>
			// 正しいのは lat long alt
			int dimension = 3;
			// Dimension defaults to 3 when srsDimension is absent; any value other than 2 or 3 is
			// logged and also treated as 3, so a third token is then required.
			String stringb = XMLUtil.getAttributeStringByName(elementPos[0], "srsDimension");
			if (stringb != null) {
				int srsDimension = StringUtil.parseInt(stringb);
				switch (srsDimension) {
				case 2:
					dimension = 2;
					break;
				case 3:
					dimension = 3;
					break;
				default:
					ErrorLog.println("CityGmlDecode::processPoint dimension = " + srsDimension);
					dimension = 3;
				}
			}
			double b = StringUtil.parseDouble(string1B[0]);
			double l = StringUtil.parseDouble(string1B[1]);
			double z;
			if (dimension == 3) {
				z = StringUtil.parseDouble(string1B[2]);
			} else {
				// With two values there is no height, so z is set to -999.0.
				z = -999.0;
			}
			
			if ( hantei_bl) {
				// calcXYDegree takes l before b and publishes its result through static fields,
				// which are read right after it returns true; a failed conversion rejects the
				// whole point.
				boolean isBLok = BL2XY.calcXYDegree(l,b,jspec);
				if (isBLok) {
					return new Point3s(BL2XY.coordinateX, BL2XY.coordinateY, z, gml_id);
				} else {
					ErrorLog.println("CityGmlDecode::processPoint fail get XY");
					return null;
				}
			}

			return new Point3s(l,b,z,gml_id);
		}
		return null;
	}
	
	/**
	 * Same pattern as processMultiPoint, but for the LineString children of each MultiCurve, each
	 * decoded by processLineString into a Polyline3s.
	 */
	public static Polyline3s[] processMultiCurve(Element e, boolean hantei_bl, int jspec){

		// まず、MultiCurveをみる。
		Element[] elementMultiCurve = XMLUtil.getElementByLocalName(e, "MultiCurve");
		if (elementMultiCurve == null) {
			return null;
		}
		ArrayList<Polyline3s> arrayList = new ArrayList<Polyline3s>();
		for (int i = 0; i < elementMultiCurve.length; i++) {
			// 今度はLineStringをみる。1個は必ずあるべき。
			Element[] elementLineString = XMLUtil.getElementByLocalName(
					elementMultiCurve[i], "LineString");
			if (elementLineString != null) {
				for (int k = 0; k < elementLineString.length; k++) {
					Polyline3s polyline3s = processLineString(elementLineString[k],hantei_bl,jspec);
					if (polyline3s != null) {
						arrayList.add(polyline3s);
					}
				}
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}

		return Polyline3sUtil.systemArraycopy(arrayList);
	}

	/**
	 * Looks up a LineString below e and hands the first match to processPosList; extra matches are
	 * logged but ignored.
	 */
	static Polyline3s processLineString(Element e, boolean hantei_bl, int jspec) {

		Element[] elementLineString = XMLUtil.getElementByLocalName( e, "LineString");
		if (elementLineString == null) {
			  ErrorLog.println("CityGmlDecode::processLineString null elementLineString");
			  return null;
		}
		if (elementLineString.length != 1) {
			// 今のところ何もしない
			ErrorLog.println("CityGmlDecode::elementLineString elementLinearRing.length = " + elementLineString.length);
		}
		return processPosList(elementLineString[0],
				hantei_bl, jspec);
	}
	
	/**
	 * For each Polygon in each MultiSurface, builds one PolygonOutside from its exterior ring and
	 * attaches interior rings as holes. When processTriPointEnable is non-null, vertical triangles
	 * of each kept polygon are appended to it. Unlike processPolygon, this method does not record
	 * the Polygon's own gml:id.
	 */
	public static PolygonOutside[] processMultiSurface(Element e, boolean hantei_bl, int jspec, ArrayList processTriPointEnable) {

		// まず、MultiSurfaceをみる。
		Element[] elementMultiSurface = XMLUtil.getElementByLocalName(e, "MultiSurface");
		if (elementMultiSurface == null) {
			return null;
		}
		ArrayList<PolygonOutside> arrayList = new ArrayList<PolygonOutside>();
		for (int i = 0; i < elementMultiSurface.length; i++) {
			// 今度はPolygonをみる。1個は必ずあるべき。
			Element[] elementPolygon = XMLUtil.getElementByLocalName(
					elementMultiSurface[i], "Polygon");
			if (elementPolygon != null) {
				for (int k = 0; k < elementPolygon.length; k++) {
					// 全体の外輪郭ポリゴン
					PolygonOutside polygonOutside0 = null;

					// 外輪郭ポリゴン
					Element[] elementExterior = XMLUtil.getElementByLocalName(
							elementPolygon[k], "exterior");
					if (elementExterior != null) {
						// Only the first exterior ring that decodes becomes the outline; any later
						// decodable exterior is logged and discarded. Rings that fail to decode
						// are skipped without a log here.
						for (int m = 0; m < elementExterior.length; m++) {
							Polyline3s polyline = processLinearRing(
									elementExterior[m],hantei_bl,jspec);
							if (polyline == null) {
								continue;
							}

							// 外輪郭
							PolygonOutside polygonOutside1 = new PolygonOutside(
									polyline.size(), polyline.getX(),
									polyline.getY(), polyline.getZ(), true);
							if (polygonOutside1 != null) {
								// The ring's gml:id travels as the polyline's source and is stored
								// in a new CityGmlDataSet on the outline, so later steps can find
								// the ring id.
								String source = (String)polyline.getSource();
								if(  source != null ) {
									CityGmlDataSet data = new CityGmlDataSet();
									data.set_gml_id_LineRing(source);
									polygonOutside1.setTemporary(data);
								}
								
								if (polygonOutside0 == null) {
									polygonOutside0 = polygonOutside1;
								} else {
									// 同じものが存在 おかしい
									ErrorLog.println("CityGmlDecode::processMultiSurface already polygonOutside0 exist");
								}
							}
						}
					}

					// 内輪郭ポリゴン
					Element[] elementInterior = XMLUtil.getElementByLocalName(
							elementPolygon[k], "interior");
					if (elementInterior != null) {
						for (int m = 0; m < elementInterior.length; m++) {
							Polyline3s polyline = processLinearRing(
									elementInterior[m],hantei_bl,jspec);
							if (polyline != null) {
								// 内輪郭
								if (polygonOutside0 != null) {
									PolygonInside polygonInside = polygonOutside0
											.addInside(polyline.size(), polyline
													.getX(), polyline.getY(),
													polyline.getZ(), true);
									String source = (String)polyline.getSource();
									if(  source != null ) {
										CityGmlDataSet data = new CityGmlDataSet();
										data.set_gml_id_LineRing(source);
										polygonInside.setTemporary(data);
									}

								} else {
									ErrorLog.println("CityGmlDecode::processMultiSurface no exterior for interior");
								}
							}
						}
					}
					// Polygons without a decodable exterior are left out of the result entirely
					// and produce no triangles.
					if (polygonOutside0 != null) {
						arrayList.add(polygonOutside0);
						if (processTriPointEnable != null) {
							processVerticalTriPoint(polygonOutside0, processTriPointEnable);
						}
					}
				}
			}
		}

		if (arrayList.isEmpty()) {
			Chk.wrt("CityGmlDecode::processMultiSurface return null");
			return null;
		}

		return PolygonOutsideUtil.systemArraycopy(arrayList);
	}


	/**
	 * Finds the LinearRing under an exterior or interior element and decodes the first match
	 * through processPosList; returns null when there is none.
	 */
	static Polyline3s processLinearRing(Element e,boolean hantei_bl, int jspec) {
		
		// LinearRingをみる。1個は必ずあるべき。
		Element[] elementLinearRing = XMLUtil.getElementByLocalName(e, "LinearRing");
		if (elementLinearRing == null) {
			ErrorLog.println("CityGmlDecode::processLinearRing null elementLinearRing");
			return null;
		}
		if (elementLinearRing.length != 1) {
			// 今のところ何もしない
			ErrorLog.println("CityGmlDecode::processLinearRing elementLinearRing.length = "+elementLinearRing.length);
		}
		// 外輪郭ポリゴン
		return processPosList(elementLinearRing[0],
				hantei_bl,jspec);
	}


	/**
	 * Reads the coordinates of a ring or line, preferring a posList and otherwise falling back to
	 * one pos element per point. The element's gml:id, with an empty value mapped to null, becomes
	 * the source of the returned Polyline3s.
	 */
	static Polyline3s processPosList(Element e, boolean hantei_bl, int jspec) {
		
		// $TN ID : 	  <LinearRing gml:id="gml_b1b15182-c504-4668-ba5a-f0373cfd5c91">
		String gml_id = e.getAttribute("gml:id");
		if ( gml_id != null && gml_id.length() == 0 ) {
			gml_id = null;
		}

		int dimension = 3;
		// まずposListで愛的に持っているかもしれない。
		String string1 = null;// Space連結文字列
		Element[] elementPosList = XMLUtil.getElementByLocalName(e, "posList");
		if (elementPosList != null) {
			if (elementPosList.length != 1) {
				// 今のところ何もしない
				ErrorLog.println("CityGmlDecode::processPosList elementPosList.length = " + elementPosList.length);
			}
			string1 = XMLUtil.getTextString(elementPosList[0]);

			String[] string1B = StringUtil.parseSpaceToStrinng(string1);
			if (string1B == null) {
				ErrorLog.println("CityGmlDecode::processPosList string1 is null");
				return null;
			}
			String stringb = XMLUtil.getAttributeStringByName(elementPosList[0], "srsDimension");
			if (stringb != null) {
				int srsDimension = StringUtil.parseInt(stringb);
				switch (srsDimension) {
				case 2:
					dimension = 2;
					break;
				case 3:
					dimension = 3;
					break;
				default:
					ErrorLog.println("CityGmlDecode::processPosList dimension = " + srsDimension);
					dimension = 3;
				}
			}

			// Integer division drops trailing tokens that do not fill a whole point: 10 tokens at
			// dimension 3 give 3 points and the last token is ignored; fewer tokens than one point
			// give 0, which returns null.
			int number = string1B.length / dimension;
			if (number < 1) {
				ErrorLog.println("CityGmlDecode::processPosList coordN=" + number + " for string1.lenght=" + string1B.length);
				return null;
			}
			double[] bML = new double[number];
			double[] lML = new double[number];
			double[] zML = new double[number];
			int logicalLineIndex = 0;
			int k = 0;
			// k walks the token array while logicalLineIndex counts points, reading b, then l,
			// then z when the dimension is 3.
			while (logicalLineIndex < number) {
				bML[logicalLineIndex] = StringUtil.parseDouble(string1B[k++]);
				lML[logicalLineIndex] = StringUtil.parseDouble(string1B[k++]);
				if (dimension == 3) {
					zML[logicalLineIndex] = StringUtil.parseDouble(string1B[k++]);
				} else {
					zML[logicalLineIndex] = -999.0;
				}
				++logicalLineIndex;
			}
			if (hantei_bl) {
				double[] x = new double[number];
				double[] y = new double[number];

				// A single failed conversion discards the whole line, not just that vertex.
				for (int i = 0; i < number; i++) {
					boolean isBLok = BL2XY.calcXYDegree(lML[i],bML[i],jspec);
					if (isBLok) {
						x[i] = BL2XY.coordinateX;
						y[i] = BL2XY.coordinateY;
					} else {
						ErrorLog.println("CityGmlDecode::processPosList fail get XY");
						return null;
					}
				}
				// The converted polyline keeps the unconverted z values.
				return new Polyline3s(number, x, y, zML,gml_id);
			} else {
				// これは経度緯度がそのまま入る 形式なぜかLBZのままだが良しとする
				return new Polyline3s(number, lML, bML, zML,gml_id);
			}
		}
		
		// まずposListでなければPos <gml:pos srsDimension="3">と紐づいていると思われる
		// dimension="3"とかは書かれるともいえる
		Element[] elementPos = XMLUtil.getElementByLocalName(e, "pos");
		if (elementPos == null) {
			ErrorLog.println("CityGmlDecode::processPosList elementPos is null");
			return null;
		}
		// In this branch the point count equals the number of pos elements, and each one must
		// supply at least three tokens.
		int number = elementPos.length;
		double[] bML = new double[number];
		double[] lML = new double[number];
		double[] zML = new double[number];
		for (int i = 0; i < number; i++) {
			String txtstring = XMLUtil.getTextString(elementPos[i]);
			String[] string1B = StringUtil.parseSpaceToStrinng(txtstring);
			// FIXME dimensionが2で違う場合も想定されるが。srsDimentionも見る必要がある
			//例<gml:pos srsDimension="2">35.78285319746841 139.343245863323</gml:pos>
			// ここではすべてdimension=3前提だが、そうとは限らない
			bML[i] = StringUtil.parseDouble(string1B[0]);
			lML[i] = StringUtil.parseDouble(string1B[1]);
			zML[i] = StringUtil.parseDouble(string1B[2]);
		}
		if (hantei_bl) {
			double[] x = new double[number];
			double[] y = new double[number];

			// Same conversion as the posList branch: any failing vertex makes the method return
			// null.
			for (int i = 0; i < number; i++) {
				boolean isBLok = BL2XY.calcXYDegree(lML[i],bML[i],jspec);
				if (isBLok) {
					x[i] = BL2XY.coordinateX;
					y[i] = BL2XY.coordinateY;
				} else {
					ErrorLog.println("CityGmlDecode::processPosList fail get XY");
					return null;
				}

			}
			return new Polyline3s(number, x, y, zML, gml_id);
		} else {
			// これは経度緯度がそのまま入る 形式なぜかLBZのままだが良しとする
			return new Polyline3s(number, lML, bML, zML, gml_id);
		}
	}
	
	/**
	 * Solid内のCompositeSurfaceからPolygonOutsideを集めて返す
	 */
	  static PolygonOutside[] processSolid(Element element,
			String targetId, boolean hantei_bl, int jspec, HashMap idElementHash, ArrayList processTriPointEnable){

		// まず、Solidをみる。
		Element[] elementSolid = XMLUtil.getElementByLocalName(element, "Solid");
		// Returns null when no Solid is present. Otherwise the polygons from each CompositeSurface
		// in each Solid are concatenated in document order, with targetId, idElementHash and
		// processTriPointEnable passed through unchanged.
		if (elementSolid == null) {
			return null;
		}

		ArrayList<PolygonOutside> arrayList = new ArrayList<PolygonOutside>();
		for (int i = 0; i < elementSolid.length; i++) {
			// 今度はCompositeSurfaceをみる。1個は必ずあるべき。
			Element[] elementCompositeSurface = XMLUtil.getElementByLocalName(
					elementSolid[i], "CompositeSurface");
			if (elementCompositeSurface != null) {
				for (int k = 0; k < elementCompositeSurface.length; k++) {
					PolygonOutside[] polygonOutside = processCompositeSurface(
							elementCompositeSurface[k], targetId, hantei_bl,jspec, idElementHash, processTriPointEnable );
					if (polygonOutside != null) {
						for (int m = 0; m < polygonOutside.length; m++) {
							arrayList.add(polygonOutside[m]);
						}
					}
				}
			}
		}

		if (arrayList.isEmpty()) {
			Chk.wrt("CityGmlDecode::processSolid return null");
			return null;
		}

		return PolygonOutsideUtil.systemArraycopy(arrayList);
	}
	  
    /**
     * Collects polygons from a CompositeSurface in two passes: first the Polygon elements found
     * directly below it, then the Polygon elements that surfaceMember xlink:href attributes
     * reference through idElementHash.
     */
    private static PolygonOutside[] processCompositeSurface(Element element,
			String targetId, boolean hantei_bl, int jspec, HashMap idElementHash, ArrayList processTriPointEnable ) {
    	ArrayList<PolygonOutside> arrayList = new ArrayList<PolygonOutside>();
		{
			Element[] elementPolygon = XMLUtil.getElementByLocalName(element, "Polygon");
			if (elementPolygon != null) {
				for (int i = 0; i < elementPolygon.length; i++) {
					PolygonOutside polygonOutside = processPolygon(elementPolygon[i], hantei_bl, jspec);
					if (polygonOutside != null) {
						arrayList.add(polygonOutside);
						if (processTriPointEnable != null) {
							processVerticalTriPoint(polygonOutside, processTriPointEnable);
						}
					}
				}
			}
		}
		{
			// xlink:hrefで参照されるPolygonを処理する
			Element[] elementsurfaceMember = XMLUtil.getElementByLocalName(element, "surfaceMember");
			if (elementsurfaceMember != null) {
				for (int i = 0; i < elementsurfaceMember.length; i++) {
					String xlink_href = elementsurfaceMember[i].getAttribute("xlink:href");
					if ( xlink_href != null && xlink_href.length() > 0) {
						// The first character is dropped, so "#poly1" becomes the key "poly1" for
						// idElementHash.
						xlink_href = xlink_href.substring(1,xlink_href.length());// #を削除
					} else {
						continue;
					}
					Element refElement = null;
					if ( idElementHash!= null) {
						Object o = idElementHash.get(xlink_href);
						// References that are missing from the map or whose entry is not a DOM
						// Element are skipped silently.
						if ( o != null && o instanceof Element) {
							refElement = (Element) o;
						}
					}
					if ( refElement == null ) {
						continue;
					}
					// The node name must be exactly "gml:Polygon", so a Polygon written with a
					// different namespace prefix is skipped.
					if (refElement.getNodeName().compareTo("gml:Polygon") != 0) {
						continue;
					}
					// When targetId is given, a referenced polygon is kept only if
					// XMLUtil.getElementAncestor finds a match for targetId starting from it.
					if ( targetId != null ) {
						Element targetElement = XMLUtil.getElementAncestor( refElement, targetId);
						if ( targetElement == null ) {
							continue;
						}
					}
					PolygonOutside polygonOutside = processPolygon( refElement, hantei_bl,jspec);
					if (polygonOutside != null) {
						arrayList.add(polygonOutside);
						if (processTriPointEnable != null) {
							processVerticalTriPoint(polygonOutside, processTriPointEnable);
						}
					}
				}
			}
		}
		if ( arrayList.isEmpty()) {
			Chk.wrt("CityGmlDecode::processCompositSurface return null");
			return null;
		}
		return PolygonOutsideUtil.systemArraycopy(arrayList);
	}

	/**
	 * Builds one PolygonOutside from an element's exterior and interior rings the same way
	 * processMultiSurface does, then also records the Polygon element's own gml:id. Returns null
	 * when no exterior ring decodes.
	 */
	public static PolygonOutside processPolygon(Element element,
			boolean hantei_bl, int jspec) {
		PolygonOutside polygonOutside0 = null;
		{
			// 外輪郭ポリゴン
			Element[] elementExterior = XMLUtil.getElementByLocalName(
					element, "exterior");
			if (elementExterior != null) {
				for (int m = 0; m < elementExterior.length; m++) {
					Polyline3s polyline = processLinearRing(
							elementExterior[m], hantei_bl, jspec);
					if (polyline == null) {
						continue;
					}

					// 外輪郭
					PolygonOutside polygonOutside1 = new PolygonOutside(
							polyline.size(), polyline.getX(),
							polyline.getY(), polyline.getZ(), true);
					if (polygonOutside1 != null) {
						String source = (String) polyline.getSource();
						if (source != null) {
							CityGmlDataSet data = new CityGmlDataSet();
							data.set_gml_id_LineRing(source);
							polygonOutside1.setTemporary(data);
						}
						if (polygonOutside0 == null) {
							polygonOutside0 = polygonOutside1;
						} else {
							// 同じものが存在 おかしい
							ErrorLog.println("CityGmlDecode::processPolygon already polygonOutside0 exist");
						}
					}
				}
			}
		}
		{
			// 内輪郭ポリゴン
			Element[] elementInterior = XMLUtil.getElementByLocalName(
					element, "interior");
			if (elementInterior != null) {
				for (int m = 0; m < elementInterior.length; m++) {
					Polyline3s polyline = processLinearRing(
							elementInterior[m], hantei_bl,jspec);
					if (polyline != null) {
						// 内輪郭
						if (polygonOutside0 != null) {
							PolygonInside polygonInside = polygonOutside0
									.addInside(polyline.size(), polyline
											.getX(), polyline.getY(),
											polyline.getZ(), true);
							String source = (String)polyline.getSource();
							if(  source != null ) {
								CityGmlDataSet data = new CityGmlDataSet();
								data.set_gml_id_LineRing(source);
								polygonInside.setTemporary(data);
							}
						} else {
							ErrorLog.println("CityGmlDecode::processPolygon no exterior for interior");
						}
					}
				}
			}
		}
		if (polygonOutside0 != null) {
			String gml_id_Polygon = element.getAttribute("gml:id");
			if (gml_id_Polygon != null && gml_id_Polygon.length() > 0) {
				// A data set may already exist from the exterior ring's id. It is reused so that
				// both ids end up in the same CityGmlDataSet; otherwise a new one is created just
				// for the polygon id.
				Object temporary  = polygonOutside0.getTemporary();
				CityGmlDataSet data = null;
				if ( temporary == null ) {
					data = new CityGmlDataSet();
					polygonOutside0.setTemporary(data);
				} else {
					data = (CityGmlDataSet)temporary;
				}
				data.set_gml_id_Polygon( gml_id_Polygon );
			}
		}
		return polygonOutside0;
	}

    /**
     * 三角ポリゴンを求める。
     */
	static TriPoint[] processTriangulatedSurfaceTri(Element element, boolean hantei_bl, int jspec){

		// まず、Triangleをみる。
		Element[] elementTriangle = XMLUtil.getElementByLocalName(element, "Triangle");
		// Converts each Triangle's posList into a TriPoint; returns null when no Triangle exists
		// or none decoded.
		if (elementTriangle == null) {
			return null;
		}
		Chk.wrt("CityGmlDecode::processTriangulatedSurfaceTri elementTriangle.length = " + Fmt.insertComma(elementTriangle.length));
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>( elementTriangle.length);
		for (int i = 0; i < elementTriangle.length; i++) {
			// 今度はPositionListをみる。
			Element element2 = XMLUtil.searchFirstElementNest(elementTriangle[i], "posList");
			if (element2 != null) {
				String string1 = XMLUtil.getTextString(element2);
				String[] string1B = StringUtil.parseSpaceToStrinng(string1);
				// Exactly 12 tokens are required: four points of three values each, where the
				// fourth closes the ring. Any other length is skipped without logging.
				if (string1B.length != 12) {
					continue; // L\B\Zの3種類が4点につき存在しないもの
				}
				// The closure and duplicate-vertex check only writes log lines and never rejects a
				// triangle.
				processTriangulatedSurfaceCheck( string1B );
				Point3d[] point3d = new Point3d[3];
				{
					int k = 0;
					// Only the first three points are used; the fourth, closing point is not read.
					for (int j = 0; j < 3; j++) {

						double b = StringUtil.parseDouble(string1B[k++]);
						double l = StringUtil.parseDouble(string1B[k++]);
						double z = StringUtil.parseDouble(string1B[k++]);

						if ( hantei_bl ) {

							boolean isBLok = BL2XY.calcXYDegree(l,b,jspec);
							if (isBLok) {
								point3d[j] = new Point3d(BL2XY.coordinateX, BL2XY.coordinateY,z);
							} else {
								ErrorLog.println("CityGmlDecode::processTriangulatedSurfaceTri fail get XY");
								// A conversion failure on any vertex abandons the whole call and
								// returns null, discarding triangles already collected.
								return null;
							}
						} else {
							point3d[j] = new Point3d(l,b,z);
						}
					}
				}
				TriPoint tri = new TriPoint(point3d[0], point3d[1], point3d[2]);
				arrayList.add(tri);
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}

		TriPoint[] result = TriPointUtil.systemArraycopy(arrayList);
		Chk.wrt("CityGmlDecode::processTriangulatedSurfaceTri triPoint.length = " + Fmt.insertComma(result.length));
		return result;
	}
	
	/**
	 * Like processTriangulatedSurfaceTri, but keeps every posList point, closing point included,
	 * as a Polyline3d, so rings of other sizes are also accepted.
	 */
	static Polyline3d[] processTriangulatedSurfacePoly(Element element, boolean hantei_bl, int jspec){

		// まず、Triangleをみる。
		Element[] elementTriangle = XMLUtil.getElementByLocalName(element, "Triangle");
		if (elementTriangle == null) {
			return null;
		}
		Chk.wrt("CityGmlDecode::processTriangulatedSurfacePoly elementTriangle.length = " + Fmt.insertComma(elementTriangle.length));
		ArrayList<Polyline3d> arrayList = new ArrayList<Polyline3d>( elementTriangle.length);
		for (int i = 0; i < elementTriangle.length; i++) {
			// 今度はPositionListをみる。
			Element element2 = XMLUtil.searchFirstElementNest(elementTriangle[i], "posList");
			if (element2 != null) {
				String string1 = XMLUtil.getTextString(element2);
				String[] string1B = StringUtil.parseSpaceToStrinng(string1);
				// A token count that is not a multiple of three cannot be split into b, l, z
				// triples and is skipped; a point count other than four is only logged.
				if (string1B.length%3 != 0) {
    				Chk.wrt("CityGmlDecode::processTriangulatedSurfacePoly string1.length = " + Fmt.insertComma(string1B.length));
					continue;
				}
				int coordN = string1B.length / 3;
				if ( coordN != 4) {
    				Chk.wrt("CityGmlDecode::processTriangulatedSurfacePoly coordN = "+ Fmt.insertComma(coordN));
				}
				double[] x = new double[coordN];	
				double[] y = new double[coordN];
				double[] z = new double[coordN];

				int k = 0;
				for (int j = 0; j < coordN; j++) {

					double b = StringUtil.parseDouble(string1B[k++]);
					double l = StringUtil.parseDouble(string1B[k++]);
					z[j] = StringUtil.parseDouble(string1B[k++]);

					if ( hantei_bl ) {

						boolean isBLok = BL2XY.calcXYDegree(l,b,jspec);
						if (isBLok) {
							x[j] = BL2XY.coordinateX;
							y[j] = BL2XY.coordinateY;
						} else {
							ErrorLog.println("CityGmlDecode::processTriangulatedSurfacePoly fail get XY");
							return null;
						}
					} else {
						// Without conversion, x takes the second value and y the first, in the
						// same order as processPosList.
						x[j] = l;
						y[j] = b;
					}
				}

				Polyline3d polyline = new Polyline3d( coordN, x, y, z);
				arrayList.add(polyline);
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		Polyline3d[] result = Polyline3dUtil.systemArraycopy(arrayList);
		Chk.wrt("CityGmlDecode::processTriangulatedSurfacePoly polyline3d.length = " + Fmt.insertComma(result.length));
		return result;
	}
    /**
     * 三角ポリゴンの4点の座標を数値配列で返す
     */
	static double[][] processTriangleToDouble(Element element){
		// まず、広く検索
		Element element2 = XMLUtil.searchFirstElementNest(element, "posList");
		// Searches for the first posList anywhere below the element; returns null when there is
		// none or when it does not hold exactly 12 values.
		if (element2 == null) {
			return null;
		}
		// 今度はPositionListをみる。
		String string1 = XMLUtil.getTextString(element2);
		String[] string1B = StringUtil.parseSpaceToStrinng(string1);
		if (string1B.length != 12) {
			Chk.wrt("CityGmlDecode::processTriangleToDouble not closed L");
			return null;
		}
		// The result is four rows of three: for 12 tokens t0..t11, row j holds t[3j], t[3j+1] and
		// t[3j+2].
		double[][] result = new double[4][];
		int k = 0;
		for (int j = 0; j < 4; j++) {
			result[j] = new double[3];
			for (int i=0; i<3; i++) {
				// Values are copied in text order with no axis swap or projection, so each row
				// holds the three values of one point as written.
				result[j][i] = StringUtil.parseDouble(string1B[k++]);
			}
		}
    	return result;
	}
	
	/**
	 * Logs, without changing anything, when the fourth point differs from the first or when two
	 * neighbouring vertices among the first three are equal. The comparison is on the raw strings,
	 * so "1.0" and "1.00" count as different.
	 */
	private static void processTriangulatedSurfaceCheck(String[] string1B) {
		// ここでStringのまま計算し、逆転などが無いことを確認予定
		// B
		if (string1B[0].compareTo(string1B[9]) != 0) {
			Chk.wrt("CityGmlDecode::processTriangulatedSurfaceCheck not closed B");
		}
		// L 
		if (string1B[1].compareTo(string1B[10]) != 0) {
			Chk.wrt("CityGmlDecode::processTriangulatedSurfaceCheck not closed L");
		}
		// Z
		if (string1B[2].compareTo(string1B[11]) != 0) {
			Chk.wrt("CityGmlDecode::processTriangulatedSurfaceCheck not closed Z");
		}
		// 隣り合う頂点が同じものを検出する。
		{
			int ii = 0;
			int jj = 1;
			// jj wraps to 0 after 2, so the pairs checked are (0,1), (1,2) and (2,0), covering
			// each edge of the triangle once.
			while (ii < 3) {
				if (jj > 2) {
					jj = 0;
				}
				int bi = ii * 3;
				int bj = jj * 3;
				if (string1B[bi + 0].compareTo(string1B[bj + 0]) == 0 && string1B[bi + 1].compareTo(string1B[bj + 1]) == 0
						&& string1B[bi + 2].compareTo(string1B[bj + 2]) == 0) {
					Chk.wrt("CityGmlDecode::processTriangulatedSurfaceCheck same vertex ii=" + ii + " jj=" + jj);
				}
				++ii;
				++jj;
			}
		}

	}

	/**
	 * Asks PolygonOutsideUtil.createVerticalTriPoint for the polygon's triangles, appends each one
	 * to the caller's list, and stores them on the polygon's CityGmlDataSet when one is attached.
	 */
	private static void processVerticalTriPoint(PolygonOutside polygonOutside0, ArrayList processTriPointEnable) {
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>();
		PolygonOutsideUtil.createVerticalTriPoint(polygonOutside0, arrayList );
		if (! arrayList.isEmpty()) {
			TriPoint[] triPoint = TriPointUtil.systemArraycopy( arrayList );
			// processTriPointEnableに追加
			for(int k=0;k<triPoint.length;k++) {
				processTriPointEnable.add(triPoint[k]);
			}
			
			Object temporary  = polygonOutside0.getTemporary();
			// A polygon with no attached data set has its triangles only in the caller's list.
			if ( temporary != null ) {
				CityGmlDataSet temporary_data = (CityGmlDataSet)temporary;
				temporary_data.setTriPoint(triPoint);
			}
		}
	}


}
