package ixdefen.file.jpgis;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SpacialRef;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * JPGIS(XML)を読み込んで JPGISData を作る<br>
 * 地物は id 属性を持ち、幾何(GM_*, JP_*)ではない要素で、属性は子要素の文字列、幾何は idref で
 * 参照するか子孫に持つ GM_Point, GM_Curve, GM_CompositeCurve, GM_Surface(GM_Polygon) から作る。
 * 直接位置は X(北),Y(東)[,Z] の子要素か、空白区切りの座標の文字列(北 東 [標高])。
 * 座標系番号を与えると、座標の文字列を緯度 経度(度)として平面直角座標に変換する。
 */
public class JPGISReader {

	/** 標高が無い場合の値 */
	private static final double UNDEF_Z = -999.0;

	/** 注記の文字列を持つ属性の名前 */
	private static final String[] ANNOTATION_NAMES = { "注記", "文字列", "表記", "knj", "label" };
	/** 注記の角度(度)を持つ属性の名前 */
	private static final String[] ANGLE_NAMES = { "角度", "arrng", "angle" };

	private Reportable reportable;

	// 読み込み中の内容
	private HashMap idMap;
	private int coordSystemNumber;
	private boolean isPoint2D;
	/** 曲線の頂点として参照された点のid */
	private HashSet<String> vertexPointId = new HashSet<String>();

	public JPGISReader(Reportable reportable) {
		this.reportable = reportable;
	}

	/**
	 * 読み込む
	 * @param file ファイル
	 * @param selectZoneCode 座標系の文字列(「座標系」要素か srsName)にこれを含むファイルだけ読む。nullは全て
	 * @param elevationFeatureName 属性の標高値を使う地物のローカル名。nullは全ての地物
	 * @param isPoint2D 点を2次元とする場合true
	 * @param coordSystemNumber 0以外なら座標の文字列を緯度経度としてこの系の平面直角座標にする
	 * @param usedAttributeName 標高値を持つ属性の名前
	 * @param isPointUsingAttribute 点の標高を属性から取る場合true
	 * @param isPointVertexAway 曲線の頂点として参照される点を、点としては作らない場合true
	 * @return 読めない場合はnull
	 */
	public JPGISData read(File file, String selectZoneCode, String elevationFeatureName, boolean isPoint2D,
			int coordSystemNumber, String[] usedAttributeName, boolean isPointUsingAttribute,
			boolean isPointVertexAway) {
		Document document = XMLUtil.readXmlFile(file, reportable);
		if (document == null) {
			return null;
		}
		this.coordSystemNumber = coordSystemNumber;
		this.isPoint2D = isPoint2D;
		this.vertexPointId.clear();
		Element root = document.getDocumentElement();
		HashMap hashMap = XMLUtil.createHashMapAttributeElement0(root, "id");
		this.idMap = (hashMap != null) ? hashMap : new HashMap();

		// 座標系
		SpacialRef spacialRef = new SpacialRef();
		String zone = null;
		Element elementZone = XMLUtil.searchFirstElementNest(root, "座標系");
		if (elementZone != null) {
			zone = XMLUtil.getTextString(elementZone);
		} else {
			Element elementSrs = searchAttribute(root, "srsName");
			if (elementSrs != null) zone = elementSrs.getAttribute("srsName");
		}
		if (zone != null) spacialRef.setName(zone);
		if (selectZoneCode != null && (zone == null || zone.indexOf(selectZoneCode) < 0)) {
			reportable.report(4, file.getAbsolutePath() + " 座標系[" + zone + "]は[" + selectZoneCode + "]ではありません");
			return null;
		}

		JPGISData jpgisData = new JPGISData(file.getAbsolutePath(), file.getName(), null, new JPGISCodeTable(),
				idMap, spacialRef);

		// 曲線の頂点の点を先に集める
		collectVertexPoint(root);

		ArrayList<Element> featureElement = new ArrayList<Element>();
		collectFeature(root, featureElement);
		for (Element element : featureElement) {
			JPGISFeature jpgisFeature = createFeature(element, jpgisData, isPointVertexAway);
			if (isPointUsingAttribute && usedAttributeName != null
					&& (elevationFeatureName == null || elevationFeatureName.equals(jpgisFeature.getLocalName()))) {
				setElevation(jpgisFeature, usedAttributeName);
			}
			if (jpgisFeature.getJpgisGeoms() != null) {
				jpgisData.addFeature(jpgisFeature);
			} else {
				Chk.wrt("JPGISReader::read no geometry " + jpgisFeature.getLocalName() + " " + jpgisFeature.getId());
			}
		}

		Element boundedBy = XMLUtil.searchFirstElementNest(root, "Envelope");
		if (boundedBy != null) {
			double[] lower = parseCoordinate(XMLUtil.searchFirstElementNest(boundedBy, "lowerCorner"));
			double[] upper = parseCoordinate(XMLUtil.searchFirstElementNest(boundedBy, "upperCorner"));
			if (lower != null && upper != null) {
				jpgisData.setFileRect(new Rect2d(Math.min(lower[0], upper[0]), Math.min(lower[1], upper[1]),
						Math.max(lower[0], upper[0]), Math.max(lower[1], upper[1])));
			}
		}

		if (jpgisData.getFeatureSize() == 0) {
			reportable.report(4, file.getAbsolutePath() + " 図形を持つ地物がありません");
		}
		return jpgisData;
	}

	private static Element searchAttribute(Element element, String name) {
		if (element.hasAttribute(name)) return element;
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			Element found = searchAttribute((Element) node, name);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * 幾何の要素か(GM_ または JP_ で始まるローカル名)
	 */
	private static boolean isGeometry(Element element) {
		String name = XMLUtil.getLocalName(element);
		return name.startsWith("GM_") || name.startsWith("JP_");
	}

	/**
	 * 地物の要素を文書順に集める。地物の中の地物は集めない
	 */
	private void collectFeature(Element element, ArrayList<Element> list) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			Element child = (Element) node;
			if (isGeometry(child)) continue;
			if (child.getAttribute("id").length() > 0) {
				list.add(child);
			} else {
				collectFeature(child, list);
			}
		}
	}

	/**
	 * 曲線の制御点として参照される点のidを集める
	 */
	private void collectVertexPoint(Element root) {
		Element[] pointRef = XMLUtil.getElementByLocalName(root, "GM_PointRef.point");
		if (pointRef == null) return;
		for (Element element : pointRef) {
			String idref = element.getAttribute("idref");
			if (idref.length() > 0) vertexPointId.add(idref);
		}
	}

	private JPGISFeature createFeature(Element element, JPGISData jpgisData, boolean isPointVertexAway) {
		String localName = XMLUtil.getLocalName(element);
		String type = element.hasAttribute("type") ? element.getAttribute("type") : null;
		JPGISFeature jpgisFeature = new JPGISFeature(localName, type, element.getAttribute("id"),
				element.getAttribute("uuid"), jpgisData);
		jpgisFeature.setJpgisAttribute0(element, null, idMap, false);
		jpgisFeature.setElementInfo(element, null, idMap, null, false);

		ArrayList<JPGISGeom> geomList = new ArrayList<JPGISGeom>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			Element child = (Element) node;
			String idref = child.getAttribute("idref");
			if (idref.length() > 0) {
				Object target = idMap.get(idref);
				if (target instanceof Element && isGeometry((Element) target)) {
					if (isPointVertexAway && vertexPointId.contains(idref)
							&& XMLUtil.getLocalName((Element) target).equals("GM_Point")) {
						continue;
					}
					createGeom((Element) target, jpgisFeature, geomList);
				}
			} else {
				Element[] inner = getGeometryChild(child);
				for (Element e : inner) createGeom(e, jpgisFeature, geomList);
			}
		}
		// DEM(格子点の標高の並び)
		Element tupleList = XMLUtil.searchFirstElementNest(element, "tupleList");
		if (tupleList != null) {
			JPGISDem jpgisDem = createDem(element, tupleList, jpgisFeature);
			if (jpgisDem != null) geomList.add(jpgisDem);
		}
		// 注記
		String annotation = getAttributeText(jpgisFeature, ANNOTATION_NAMES);
		for (JPGISGeom jpgisGeom : geomList) {
			if (annotation != null && jpgisGeom instanceof JPGISPoint) {
				JPGISPoint point = (JPGISPoint) jpgisGeom;
				String angle = getAttributeText(jpgisFeature, ANGLE_NAMES);
				double angleDegree = (angle != null && StringUtil.isNumber(angle)) ? StringUtil.parseDouble(angle) : 0.0;
				jpgisFeature.addGeom(new JPGISAnnotation(point.getCoordX(), point.getCoordY(), point.getCoordZ(),
						angleDegree, annotation, localName, null, point.is3D(), false, jpgisFeature));
			} else {
				jpgisFeature.addGeom(jpgisGeom);
			}
		}
		return jpgisFeature;
	}

	/**
	 * 子要素自身、またはその子孫にある最も外側の幾何の要素
	 */
	private static Element[] getGeometryChild(Element element) {
		ArrayList<Element> list = new ArrayList<Element>();
		collectGeometry(element, list);
		return list.toArray(new Element[list.size()]);
	}

	private static void collectGeometry(Element element, ArrayList<Element> list) {
		if (isGeometry(element)) {
			list.add(element);
			return;
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) collectGeometry((Element) node, list);
		}
	}

	private static String getAttributeText(JPGISFeature jpgisFeature, String[] names) {
		for (String name : names) {
			JPGISAttribute jpgisAttribute = jpgisFeature.getAttributeByLocalName(name);
			if (jpgisAttribute != null && jpgisAttribute.getTextString() != null
					&& jpgisAttribute.getTextString().length() > 0) {
				return jpgisAttribute.getTextString();
			}
		}
		return null;
	}

	/**
	 * 属性の標高値を地物の点に与える
	 */
	private static void setElevation(JPGISFeature jpgisFeature, String[] usedAttributeName) {
		String text = getAttributeText(jpgisFeature, usedAttributeName);
		if (text == null || !StringUtil.isNumber(text)) return;
		double z = StringUtil.parseDouble(text);
		JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
		if (jpgisGeom == null) return;
		for (JPGISGeom geom : jpgisGeom) {
			if (geom instanceof JPGISPoint) ((JPGISPoint) geom).setCoordZ(z);
		}
	}

	// ------------------------------
	// 幾何
	// ------------------------------

	private void createGeom(Element element, JPGISFeature jpgisFeature, ArrayList<JPGISGeom> geomList) {
		String name = XMLUtil.getLocalName(element);
		if (name.equals("GM_Point")) {
			double[] xyz = getPointPosition(element);
			if (xyz == null) {
				ErrorLog.println("JPGISReader::createGeom no position " + element.getAttribute("id"));
				return;
			}
			boolean is3D = !isPoint2D && xyz[2] > UNDEF_Z;
			geomList.add(new JPGISPoint(xyz[0], xyz[1], xyz[2], is3D, false, jpgisFeature));
		} else if (name.equals("GM_Curve") || name.equals("GM_CompositeCurve") || name.equals("GM_OrientableCurve")) {
			Polyline3d polyline3d = createCurve(element);
			if (polyline3d != null && polyline3d.size() >= 2) {
				geomList.add(new JPGISCurve(true, new Polyline3d[] { polyline3d }, isZ(polyline3d), false, jpgisFeature));
			}
		} else if (name.equals("GM_Surface") || name.equals("GM_Polygon") || name.equals("GM_CompositeSurface")) {
			Element[] ring = XMLUtil.getElementByLocalName(element, "GM_Ring");
			if (ring == null) {
				ring = new Element[] { element };
			}
			for (Element e : ring) {
				Polyline3d polyline3d = createRing(e);
				if (polyline3d != null && polyline3d.size() >= 3) {
					geomList.add(new JPGISCurve(false, new Polyline3d[] { polyline3d }, isZ(polyline3d), false,
							jpgisFeature));
				}
			}
		} else if (name.indexOf("RectifiedGrid") >= 0) {
			JPGISRectifiedGrid jpgisRectifiedGrid = createRectifiedGrid(element, jpgisFeature);
			if (jpgisRectifiedGrid != null) geomList.add(jpgisRectifiedGrid);
		} else {
			// 集成(GM_MultiPoint など)は中の幾何を読む
			for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() != Node.ELEMENT_NODE) continue;
				Element child = (Element) node;
				String idref = child.getAttribute("idref");
				if (idref.length() > 0 && idMap.get(idref) instanceof Element) {
					createGeom((Element) idMap.get(idref), jpgisFeature, geomList);
				} else {
					for (Element e : getGeometryChild(child)) createGeom(e, jpgisFeature, geomList);
				}
			}
		}
	}

	private static boolean isZ(Polyline3d polyline3d) {
		for (int ii = 0; ii < polyline3d.size(); ii++) {
			if (polyline3d.zpoints[ii] > UNDEF_Z) return true;
		}
		return false;
	}

	/**
	 * 曲線の折れ線。GM_LineString などのセグメントの制御点をつなぐ。
	 * 複合曲線は generator の曲線をつなぐ
	 */
	private Polyline3d createCurve(Element element) {
		String name = XMLUtil.getLocalName(element);
		Polyline3d polyline3d = new Polyline3d(16);
		if (name.equals("GM_CompositeCurve") || name.equals("GM_OrientableCurve")) {
			Element[] generator = XMLUtil.getElementByLocalName(element, "GM_CompositeCurve.generator");
			if (generator == null) generator = XMLUtil.getElementByLocalName(element, "GM_OrientableCurve.primitive");
			if (generator == null) return null;
			for (Element e : generator) {
				Element curve = resolve(e);
				if (curve == null || curve == element) continue;
				Polyline3d part = createCurve(curve);
				if (part == null) continue;
				if ("-".equals(e.getAttribute("orientation"))) part.reverse();
				append(polyline3d, part);
			}
			return polyline3d;
		}
		Element[] column = XMLUtil.getElementByLocalName(element, "column");
		if (column == null) column = XMLUtil.getElementByLocalName(element, "GM_PointArray.column");
		if (column != null) {
			for (Element e : column) {
				double[] xyz = getColumnPosition(e);
				if (xyz != null) polyline3d.add(xyz[0], xyz[1], xyz[2]);
			}
			return polyline3d;
		}
		// 座標の文字列の並び
		Element[] position = XMLUtil.getElementByLocalName(element, "DirectPosition");
		if (position != null) {
			for (Element e : position) {
				double[] xyz = getDirectPosition(e);
				if (xyz != null) polyline3d.add(xyz[0], xyz[1], xyz[2]);
			}
		}
		return polyline3d;
	}

	/**
	 * 輪の折れ線(閉じる)。輪を構成する曲線の参照か、中の曲線をつなぐ
	 */
	private Polyline3d createRing(Element element) {
		Polyline3d polyline3d = new Polyline3d(16);
		Element[] generator = XMLUtil.getElementByLocalName(element, "GM_CompositeCurve.generator");
		if (generator != null) {
			for (Element e : generator) {
				Element curve = resolve(e);
				if (curve == null) continue;
				Polyline3d part = createCurve(curve);
				if (part == null) continue;
				if ("-".equals(e.getAttribute("orientation"))) part.reverse();
				append(polyline3d, part);
			}
		} else {
			Polyline3d part = createCurve(element);
			if (part != null) append(polyline3d, part);
		}
		int size = polyline3d.size();
		if (size >= 2 && (polyline3d.xpoints[0] != polyline3d.xpoints[size - 1]
				|| polyline3d.ypoints[0] != polyline3d.ypoints[size - 1])) {
			polyline3d.add(polyline3d.xpoints[0], polyline3d.ypoints[0], polyline3d.zpoints[0]);
		}
		return polyline3d;
	}

	private static void append(Polyline3d polyline3d, Polyline3d part) {
		for (int ii = 0; ii < part.size(); ii++) {
			int last = polyline3d.size() - 1;
			if (ii == 0 && last >= 0 && polyline3d.xpoints[last] == part.xpoints[0]
					&& polyline3d.ypoints[last] == part.ypoints[0]) {
				continue;
			}
			polyline3d.add(part.xpoints[ii], part.ypoints[ii], part.zpoints[ii]);
		}
	}

	/**
	 * idref があれば参照先、無ければ中の幾何
	 */
	private Element resolve(Element element) {
		String idref = element.getAttribute("idref");
		if (idref.length() > 0) {
			Object target = idMap.get(idref);
			return (target instanceof Element) ? (Element) target : null;
		}
		Element[] inner = getGeometryChild(element);
		for (Element e : inner) {
			if (e != element) return e;
		}
		return null;
	}

	/**
	 * 制御点の位置。間接位置(点の参照)か直接位置
	 */
	private double[] getColumnPosition(Element column) {
		Element[] withRef = XMLUtil.getElementByLocalName(column, "GM_PointRef.point");
		if (withRef != null) {
			Object target = idMap.get(withRef[0].getAttribute("idref"));
			if (target instanceof Element) return getPointPosition((Element) target);
			ErrorLog.println("JPGISReader::getColumnPosition no point " + withRef[0].getAttribute("idref"));
			return null;
		}
		Element direct = XMLUtil.searchFirstElementNest(column, "DirectPosition");
		if (direct == null) direct = column;
		return getDirectPosition(direct);
	}

	private double[] getPointPosition(Element point) {
		Element direct = XMLUtil.searchFirstElementNest(point, "DirectPosition");
		if (direct == null) direct = point;
		return getDirectPosition(direct);
	}

	/**
	 * 直接位置。{東, 北, 標高} の順で返す
	 */
	private double[] getDirectPosition(Element element) {
		Element elementX = XMLUtil.searchFirstElementNest(element, "X");
		Element elementY = XMLUtil.searchFirstElementNest(element, "Y");
		if (elementX != null && elementY != null) {
			String x = XMLUtil.getTextString(elementX);
			String y = XMLUtil.getTextString(elementY);
			if (!StringUtil.isNumber(x) || !StringUtil.isNumber(y)) return null;
			Element elementZ = XMLUtil.searchFirstElementNest(element, "Z");
			double z = UNDEF_Z;
			if (elementZ != null && StringUtil.isNumber(XMLUtil.getTextString(elementZ))) {
				z = StringUtil.parseDouble(XMLUtil.getTextString(elementZ));
			}
			return new double[] { StringUtil.parseDouble(y), StringUtil.parseDouble(x), z };
		}
		Element coordinate = XMLUtil.searchFirstElementNest(element, "DirectPosition.coordinate");
		if (coordinate == null) coordinate = XMLUtil.searchFirstElementNest(element, "pos");
		if (coordinate == null) coordinate = XMLUtil.searchFirstElementNest(element, "coordinate");
		if (coordinate == null) return null;
		return parseCoordinate(coordinate);
	}

	/**
	 * 座標の文字列「北 東 [標高]」(座標系番号がある場合は「緯度 経度 [標高]」)を {東, 北, 標高} にする
	 */
	private double[] parseCoordinate(Element element) {
		if (element == null) return null;
		String[] token = StringUtil.parseSpaceToStrinng(XMLUtil.getTextString(element));
		if (token == null || token.length < 2 || !StringUtil.isNumber(token[0]) || !StringUtil.isNumber(token[1])) {
			return null;
		}
		double north = StringUtil.parseDouble(token[0]);
		double east = StringUtil.parseDouble(token[1]);
		double z = (token.length >= 3 && StringUtil.isNumber(token[2])) ? StringUtil.parseDouble(token[2]) : UNDEF_Z;
		if (coordSystemNumber != 0) {
			if (!BL2XY.calcXYDegree(east, north, coordSystemNumber)) {
				ErrorLog.println("JPGISReader::parseCoordinate fail BL2XY " + north + " " + east);
				return null;
			}
			return new double[] { BL2XY.coordinateX, BL2XY.coordinateY, z };
		}
		return new double[] { east, north, z };
	}

	/**
	 * 格子(原点、2つのオフセットベクトル、GridEnvelope の low と high)のセル
	 */
	private JPGISRectifiedGrid createRectifiedGrid(Element element, JPGISFeature jpgisFeature) {
		Element origin = XMLUtil.searchFirstElementNest(element, "origin");
		Element[] offset = XMLUtil.getElementByLocalName(element, "offsetVector");
		int[] low = XMLUtil.parseInt(XMLUtil.searchFirstElementNest(element, "low"));
		int[] high = XMLUtil.parseInt(XMLUtil.searchFirstElementNest(element, "high"));
		if (origin == null || offset == null || offset.length < 2 || low == null || high == null
				|| low.length < 2 || high.length < 2) {
			ErrorLog.println("JPGISReader::createRectifiedGrid incomplete grid");
			return null;
		}
		double[] xyz = getPointPosition(origin);
		double[] v0 = parseOffsetVector(origin, offset[0], xyz);
		double[] v1 = parseOffsetVector(origin, offset[1], xyz);
		if (xyz == null || v0 == null || v1 == null) return null;
		ArrayList<Rect2d> cells = new ArrayList<Rect2d>();
		for (int jj = low[1]; jj <= high[1]; jj++) {
			for (int ii = low[0]; ii <= high[0]; ii++) {
				double x0 = xyz[0] + ii * v0[0] + jj * v1[0];
				double y0 = xyz[1] + ii * v0[1] + jj * v1[1];
				double x1 = x0 + v0[0] + v1[0];
				double y1 = y0 + v0[1] + v1[1];
				cells.add(new Rect2d(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1)));
			}
		}
		return new JPGISRectifiedGrid(cells.toArray(new Rect2d[cells.size()]), jpgisFeature);
	}

	/**
	 * オフセットベクトル {東, 北, 標高}。座標系番号がある場合は原点からの変位を平面直角座標にする
	 */
	private double[] parseOffsetVector(Element origin, Element offset, double[] xyz) {
		int number = coordSystemNumber;
		coordSystemNumber = 0;
		double[] raw = getPointPosition(origin);
		double[] vector = parseCoordinate(offset);
		coordSystemNumber = number;
		if (number == 0 || raw == null || vector == null || xyz == null) return vector;
		if (!BL2XY.calcXYDegree(raw[0] + vector[0], raw[1] + vector[1], number)) return null;
		return new double[] { BL2XY.coordinateX - xyz[0], BL2XY.coordinateY - xyz[1], vector[2] };
	}

	/**
	 * DEM。範囲(lowerCorner, upperCorner)と格子の数(low, high)から格子点を並べ、
	 * tupleList の「種別,標高」を北西の角から東へ、次に南へ順に割り当てる
	 */
	private JPGISDem createDem(Element element, Element tupleList, JPGISFeature jpgisFeature) {
		double[] lower = parseCoordinate(XMLUtil.searchFirstElementNest(element, "lowerCorner"));
		double[] upper = parseCoordinate(XMLUtil.searchFirstElementNest(element, "upperCorner"));
		int[] low = XMLUtil.parseInt(XMLUtil.searchFirstElementNest(element, "low"));
		int[] high = XMLUtil.parseInt(XMLUtil.searchFirstElementNest(element, "high"));
		if (lower == null || upper == null || low == null || high == null || low.length < 2 || high.length < 2) {
			ErrorLog.println("JPGISReader::createDem incomplete grid");
			return null;
		}
		int countX = high[0] - low[0] + 1;
		int countY = high[1] - low[1] + 1;
		double pitchX = (upper[0] - lower[0]) / countX;
		double pitchY = (upper[1] - lower[1]) / countY;
		String[] line = StringUtil.parseSpaceToStrinng(XMLUtil.getTextString(tupleList));
		Point3s[] point = new Point3s[countX * countY];
		for (int kk = 0; kk < line.length && kk < point.length; kk++) {
			String[] pair = StringUtil.parseCommaToString(line[kk]);
			if (pair.length < 2 || !StringUtil.isNumber(pair[1])) continue;
			double z = StringUtil.parseDouble(pair[1]);
			if (z <= -9999.0) continue;
			int ix = kk % countX;
			int iy = kk / countX;
			double x = lower[0] + (ix + 0.5) * pitchX;
			double y = upper[1] - (iy + 0.5) * pitchY;
			point[kk] = new Point3s(x, y, z, pair[0]);
		}
		return new JPGISDem(point, jpgisFeature);
	}
}
