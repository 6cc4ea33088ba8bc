package ixdefen.file.jpgis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * JPGISの地物<br>
 * ローカル名(地物の種類)、識別子、属性と幾何を持つ。
 */
public class JPGISFeature {

	/** 座標の文字列を持つ要素(属性の一覧には入れない) */
	private static final String[] COORDINATE_NAMES = { "pos", "posList", "coordinates", "lowerCorner",
			"upperCorner", "X", "Y", "Z", "coordinate", "DirectPosition.coordinate", "tupleList" };

	private String localName;
	private String type;
	private String id;
	private String uuid;
	private JPGISData jpgisData;

	private ArrayList<JPGISAttribute> attributeList = new ArrayList<JPGISAttribute>();
	private ArrayList<JPGISGeom> geomList = new ArrayList<JPGISGeom>();
	/** 要素の情報(ローカル名=文字列) */
	private ArrayList<String> elementInfoList = new ArrayList<String>();

	/**
	 * @param localName 地物の要素のローカル名
	 * @param type 地物の型(無い場合はnull)
	 * @param id 識別子
	 * @param uuid uuid
	 * @param jpgisData 属するデータ
	 */
	public JPGISFeature(String localName, String type, String id, String uuid, JPGISData jpgisData) {
		this.localName = localName;
		this.type = type;
		this.id = id;
		this.uuid = uuid;
		this.jpgisData = jpgisData;
	}

	public String getLocalName() {
		return localName;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public JPGISData getJpgisData() {
		return jpgisData;
	}

	// ------------------------------
	// 属性
	// ------------------------------

	public void addAttribute(JPGISAttribute jpgisAttribute) {
		attributeList.add(jpgisAttribute);
	}

	/**
	 * 属性の配列、無い場合はnull
	 */
	public JPGISAttribute[] getAttribute() {
		if (attributeList.isEmpty()) return null;
		return attributeList.toArray(new JPGISAttribute[attributeList.size()]);
	}

	/**
	 * ローカル名が一致する最初の属性
	 * @return 無い場合はnull
	 */
	public JPGISAttribute getAttributeByLocalName(String name) {
		for (JPGISAttribute jpgisAttribute : attributeList) {
			if (jpgisAttribute.getLocalName().equals(name)) return jpgisAttribute;
		}
		return null;
	}

	/**
	 * 要素の子のうち文字列だけを持つものを属性にする。idrefを持つ子は参照先のidを文字列にする
	 * @param element 地物の要素
	 * @param jxsData スキーマ(無い場合はnull)、属性の型を引く
	 * @param hashMap idと要素の対応(無い場合はnull)、参照先が文字列だけの要素ならその文字列を使う
	 * @param isNest 子の子もたどる場合true
	 */
	public void setJpgisAttribute0(Element element, JXSData jxsData, HashMap hashMap, boolean isNest) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			Element child = (Element) node;
			String childName = XMLUtil.getLocalName(child);
			if (isCoordinateName(childName)) continue;
			String typeName = (jxsData != null) ? jxsData.getTypeName(childName) : null;
			String idref = child.getAttribute("idref");
			if (idref.length() > 0) {
				String text = idref;
				if (hashMap != null) {
					Object target = hashMap.get(idref);
					if (target instanceof Element && !hasElementChild((Element) target)) {
						text = XMLUtil.getTextString((Element) target);
					}
				}
				addAttribute(new JPGISAttribute(childName, text, typeName));
			} else if (!hasElementChild(child)) {
				addAttribute(new JPGISAttribute(childName, XMLUtil.getTextString(child), typeName));
			} else if (isNest) {
				setJpgisAttribute0(child, jxsData, hashMap, true);
			}
		}
	}

	/**
	 * 要素の情報(子孫の文字列を「ローカル名=文字列」で)を集める。座標の文字列は除く
	 * @param element 地物の要素
	 * @param jxsData スキーマ(無い場合はnull)、型の名前を添える
	 * @param hashMap idと要素の対応(無い場合はnull)、idrefの参照先も書く
	 * @param excludeName 除く子孫のローカル名(無い場合はnull)
	 * @param isWithParent 親のローカル名を付けて「親.子=文字列」にする場合true
	 */
	public void setElementInfo(Element element, JXSData jxsData, HashMap hashMap, String[] excludeName,
			boolean isWithParent) {
		collectElementInfo(element, null, jxsData, hashMap, excludeName, isWithParent);
	}

	private void collectElementInfo(Element element, String parentName, JXSData jxsData, HashMap hashMap,
			String[] excludeName, boolean isWithParent) {
		String name = XMLUtil.getLocalName(element);
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			Element child = (Element) node;
			String childName = XMLUtil.getLocalName(child);
			if (isCoordinateName(childName)) continue;
			if (excludeName != null && Arrays.asList(excludeName).contains(childName)) continue;
			String label = isWithParent ? name + "." + childName : childName;
			if (jxsData != null && jxsData.getTypeName(childName) != null) {
				label += "(" + jxsData.getTypeName(childName) + ")";
			}
			String idref = child.getAttribute("idref");
			if (idref.length() > 0) {
				String text = "idref " + idref;
				if (hashMap != null && hashMap.get(idref) instanceof Element) {
					text += " " + XMLUtil.getLocalName((Element) hashMap.get(idref));
				}
				elementInfoList.add(label + "=" + text);
			} else if (!hasElementChild(child)) {
				elementInfoList.add(label + "=" + XMLUtil.getTextString(child));
			} else {
				collectElementInfo(child, name, jxsData, hashMap, excludeName, isWithParent);
			}
		}
	}

	/**
	 * 要素の情報、無い場合はnull
	 */
	public String[] getElementInfo() {
		if (elementInfoList.isEmpty()) return null;
		return elementInfoList.toArray(new String[elementInfoList.size()]);
	}

	private static boolean isCoordinateName(String name) {
		for (String coordinateName : COORDINATE_NAMES) {
			if (coordinateName.equals(name)) return true;
		}
		return false;
	}

	private static boolean hasElementChild(Element element) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) return true;
		}
		return false;
	}

	// ------------------------------
	// 幾何
	// ------------------------------

	public void addGeom(JPGISGeom jpgisGeom) {
		geomList.add(jpgisGeom);
	}

	/**
	 * 幾何の配列(削除したものも含む)、無い場合はnull
	 */
	public JPGISGeom[] getJpgisGeoms() {
		if (geomList.isEmpty()) return null;
		return geomList.toArray(new JPGISGeom[geomList.size()]);
	}

	/**
	 * 削除していない幾何の配列、無い場合はnull
	 */
	public JPGISGeom[] getJpgisGeomsAlive() {
		ArrayList<JPGISGeom> list = new ArrayList<JPGISGeom>(geomList.size());
		for (JPGISGeom jpgisGeom : geomList) {
			if (jpgisGeom.isAlive()) list.add(jpgisGeom);
		}
		if (list.isEmpty()) return null;
		return list.toArray(new JPGISGeom[list.size()]);
	}

	public boolean hasAliveGeom() {
		for (JPGISGeom jpgisGeom : geomList) {
			if (jpgisGeom.isAlive()) return true;
		}
		return false;
	}

	/**
	 * 幾何をすべて削除する
	 */
	void deleteGeoms() {
		for (JPGISGeom jpgisGeom : geomList) {
			jpgisGeom.delete();
		}
	}

	/**
	 * 閉じた曲線から面を作る。面積の大きい順に、他の面の内側にあるものは穴にする
	 * @return 閉じた曲線が無い場合はnull
	 */
	public PolygonOutside[] createPolygonOutside() {
		ArrayList<Polyline3d> rings = new ArrayList<Polyline3d>();
		for (JPGISGeom jpgisGeom : geomList) {
			if (!jpgisGeom.isAlive() || !(jpgisGeom instanceof JPGISCurve)) continue;
			JPGISCurve jpgisCurve = (JPGISCurve) jpgisGeom;
			if (!jpgisCurve.isClosed()) continue;
			Polyline3d polyline3d = jpgisCurve.createPolyline3d();
			if (polyline3d.size() < 3) continue;
			rings.add(polyline3d);
		}
		if (rings.isEmpty()) return null;
		rings.sort(new Comparator<Polyline3d>() {
			public int compare(Polyline3d a, Polyline3d b) {
				return Double.compare(Math.abs(b.getArea2D()), Math.abs(a.getArea2D()));
			}
		});
		ArrayList<PolygonOutside> outsideList = new ArrayList<PolygonOutside>();
		for (Polyline3d ring : rings) {
			PolygonOutside parent = null;
			// 頂点は外周と共有することがあるので、輪の内側の点で判定する
			javax.vecmath.Point3d inside = new PolygonOutside(ring).getInsidePoint();
			for (PolygonOutside outside : outsideList) {
				if (inside != null && outside.isInsideAngle(inside.x, inside.y, false)) {
					parent = outside;
					break;
				}
			}
			if (parent != null) {
				parent.addInside(ring);
			} else {
				outsideList.add(new PolygonOutside(ring));
			}
		}
		return outsideList.toArray(new PolygonOutside[outsideList.size()]);
	}
}
