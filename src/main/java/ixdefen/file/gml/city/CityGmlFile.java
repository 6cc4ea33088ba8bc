package ixdefen.file.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 読み込んだCityGMLファイル1つ<br>
 * 地物(建築物、道路、土地利用、地形、テクスチャ)を取り出し、面や三角形を CityGmlDecode で作る。
 * 座標が緯度経度で、座標系の番号が与えられていれば平面直角座標に変換する。
 */
public class CityGmlFile {

	/** 緯度経度の参照系の EPSG コード */
	private static final String[] EPSG_BL = { "6697", "6668", "6667", "4612", "4326", "4979", "4019", "4301" };

	private File file;
	private Element root;
	/** 座標が緯度経度か */
	private boolean isCoordBl;
	/** 平面直角座標に変換する系の番号(0は変換しない) */
	private int coordSystemNumber;
	/** gml:id と要素の対応(xlink:href の参照先) */
	private HashMap idElementHash;

	CityGmlFile(File file, Document document, int coordSystemNumber) {
		this.file = file;
		this.root = document.getDocumentElement();
		this.coordSystemNumber = coordSystemNumber;
		this.isCoordBl = decideCoordBl(root);
		this.idElementHash = XMLUtil.createHashMapAttributeElement0(root, "gml:id");
		if (this.idElementHash == null) {
			this.idElementHash = new HashMap();
		}
	}

	/**
	 * 参照系(srsName)の EPSG コード、無ければ最初の座標の値の範囲で緯度経度かを決める
	 */
	private static boolean decideCoordBl(Element root) {
		Element[] envelope = XMLUtil.getElementByLocalName(root, "Envelope");
		String srsName = null;
		if (envelope != null) {
			srsName = XMLUtil.getAttributeStringByName(envelope[0], "srsName");
		}
		if (srsName != null && srsName.length() > 0) {
			for (String code : EPSG_BL) {
				if (srsName.endsWith("/" + code) || srsName.endsWith(":" + code)) return true;
			}
			return false;
		}
		Element pos = XMLUtil.searchFirstElementNest(root, "posList");
		if (pos == null) pos = XMLUtil.searchFirstElementNest(root, "pos");
		if (pos == null) return false;
		String[] token = StringUtil.parseSpaceToStrinng(XMLUtil.getTextString(pos));
		if (token == null || token.length < 2 || !StringUtil.isNumber(token[0]) || !StringUtil.isNumber(token[1])) {
			return false;
		}
		double b = StringUtil.parseDouble(token[0]);
		double l = StringUtil.parseDouble(token[1]);
		return Math.abs(b) <= 90.0 && Math.abs(l) <= 180.0;
	}

	public File getFile() {
		return file;
	}

	/**
	 * 座標が十進緯度経度か
	 */
	public boolean isCoordBl() {
		return isCoordBl;
	}

	/** 緯度経度を平面直角座標に変換するか */
	private boolean isTransform() {
		return isCoordBl && coordSystemNumber > 0;
	}

	public Element[] getElementByLocalName(String localName) {
		return XMLUtil.getElementByLocalName(root, localName);
	}

	public Element[] getElementByLocalName(String localName, int maxDepth) {
		return XMLUtil.getElementByLocalName(root, localName, maxDepth);
	}

	// ------------------------------
	// 地物
	// ------------------------------

	/**
	 * 建築物(Building、BuildingPart は含まない)、無い場合はnull
	 */
	public CityGmlBuilding[] getCityGmlBuilding() {
		Element[] element = getElementByLocalName("Building");
		if (element == null) return null;
		CityGmlBuilding[] result = new CityGmlBuilding[element.length];
		for (int ii = 0; ii < element.length; ii++) result[ii] = new CityGmlBuilding(element[ii]);
		return result;
	}

	/**
	 * 道路、無い場合はnull
	 */
	public CityGmlRoad[] getCityGmlRoad() {
		Element[] element = getElementByLocalName("Road");
		if (element == null) return null;
		CityGmlRoad[] result = new CityGmlRoad[element.length];
		for (int ii = 0; ii < element.length; ii++) result[ii] = new CityGmlRoad(element[ii]);
		return result;
	}

	/**
	 * 土地利用、無い場合はnull
	 */
	public CityGmlLandUse[] getCityGmlLandUse() {
		Element[] element = getElementByLocalName("LandUse");
		if (element == null) return null;
		CityGmlLandUse[] result = new CityGmlLandUse[element.length];
		for (int ii = 0; ii < element.length; ii++) result[ii] = new CityGmlLandUse(element[ii]);
		return result;
	}

	/**
	 * 地形、無い場合はnull
	 */
	public CityGmlReliefFeature[] getCityGmlReliefFeature() {
		Element[] element = getElementByLocalName("ReliefFeature");
		if (element == null) return null;
		CityGmlReliefFeature[] result = new CityGmlReliefFeature[element.length];
		for (int ii = 0; ii < element.length; ii++) result[ii] = new CityGmlReliefFeature(element[ii]);
		return result;
	}

	/**
	 * テクスチャ、無い場合はnull
	 */
	public CityGmlParameterizedTexture[] getCityGmlParameterizedTexture() {
		Element[] element = getElementByLocalName("ParameterizedTexture");
		if (element == null) return null;
		CityGmlParameterizedTexture[] result = new CityGmlParameterizedTexture[element.length];
		for (int ii = 0; ii < element.length; ii++) {
			result[ii] = new CityGmlParameterizedTexture(element[ii], file.getAbsoluteFile().getParentFile());
		}
		return result;
	}

	// ------------------------------
	// 面
	// ------------------------------

	/**
	 * 全ての建築物の面
	 * @param lodName 要素名(lod0FootPrint, lod1Solid, lod2Solid など)
	 * @param surfaceType 境界面の種類(GroundSurface, RoofSurface など)、nullは全体
	 * @param arrayListTriPoint 鉛直面の三角形を集める、nullは集めない
	 * @return 無い場合はnull
	 */
	public PolygonOutside[] getPolygonOutsideBuilding(String lodName, String surfaceType, ArrayList arrayListTriPoint) {
		CityGmlBuilding[] building = getCityGmlBuilding();
		if (building == null) return null;
		ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>();
		for (CityGmlBuilding cityGmlBuilding : building) {
			PolygonOutside[] polygonOutside = getPolygonOutsideBuilding(cityGmlBuilding, new String[] { lodName },
					surfaceType, null, arrayListTriPoint);
			if (polygonOutside != null) {
				for (PolygonOutside p : polygonOutside) list.add(p);
			}
		}
		if (list.isEmpty()) return null;
		return PolygonOutsideUtil.systemArraycopy(list);
	}

	/**
	 * 建築物1つの面
	 * @param partName 要素名の並び(lod0FootPrint, lod1Solid, lod2Solid など)
	 * @param surfaceType 境界面の種類(GroundSurface, RoofSurface など)、nullは全体
	 * @param usage 用途(usage の文字列)がこれの建築物だけ、nullは全て
	 * @return 無い場合はnull
	 */
	public PolygonOutside[] getPolygonOutsideBuilding(CityGmlBuilding cityGmlBuilding, String[] partName,
			String surfaceType, String usage) {
		return getPolygonOutsideBuilding(cityGmlBuilding, partName, surfaceType, usage, null);
	}

	private PolygonOutside[] getPolygonOutsideBuilding(CityGmlBuilding cityGmlBuilding, String[] partName,
			String surfaceType, String usage, ArrayList arrayListTriPoint) {
		if (usage != null && !usage.equals(cityGmlBuilding.getElementText("usage"))) {
			return null;
		}
		Element building = cityGmlBuilding.getElement();
		ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>();
		for (String name : partName) {
			Element[] part = XMLUtil.getElementByLocalName(building, name);
			if (part == null) continue;
			for (Element element : part) {
				if (surfaceType == null) {
					add(list, decode(element, null, arrayListTriPoint));
				} else {
					addSurface(list, building, element, name, surfaceType, arrayListTriPoint);
				}
			}
		}
		if (list.isEmpty()) {
			Chk.wrt("CityGmlFile::getPolygonOutsideBuilding no polygon " + cityGmlBuilding.getGmlId());
			return null;
		}
		return PolygonOutsideUtil.systemArraycopy(list);
	}

	/**
	 * 境界面(surfaceType)に属する面。立体が境界面の面を参照していればそれを、無ければ境界面の同じLODの面を使う
	 */
	private void addSurface(ArrayList<PolygonOutside> list, Element building, Element part, String partName,
			String surfaceType, ArrayList arrayListTriPoint) {
		Element[] surface = XMLUtil.getElementByLocalName(building, surfaceType);
		if (surface == null) return;
		String lod = partName.length() >= 4 ? partName.substring(0, 4) : partName;
		for (Element elementSurface : surface) {
			String id = elementSurface.getAttribute("gml:id");
			PolygonOutside[] polygonOutside = null;
			if (id.length() > 0 && XMLUtil.getElementByLocalName(part, "Solid") != null) {
				polygonOutside = CityGmlDecode.processSolid(part, id, isTransform(), coordSystemNumber, idElementHash,
						arrayListTriPoint);
			}
			if (polygonOutside == null) {
				Element[] multiSurface = XMLUtil.getElementByLocalName(elementSurface, lod + "MultiSurface");
				if (multiSurface != null) {
					for (Element e : multiSurface) {
						add(list, CityGmlDecode.processMultiSurface(e, isTransform(), coordSystemNumber, arrayListTriPoint));
					}
				}
				continue;
			}
			add(list, polygonOutside);
		}
	}

	/**
	 * 要素の中の立体(Solid)、なければ面の集まり(MultiSurface)
	 */
	private PolygonOutside[] decode(Element element, String targetId, ArrayList arrayListTriPoint) {
		if (XMLUtil.getElementByLocalName(element, "Solid") != null) {
			return CityGmlDecode.processSolid(element, targetId, isTransform(), coordSystemNumber, idElementHash,
					arrayListTriPoint);
		}
		return CityGmlDecode.processMultiSurface(element, isTransform(), coordSystemNumber, arrayListTriPoint);
	}

	private static void add(ArrayList<PolygonOutside> list, PolygonOutside[] polygonOutside) {
		if (polygonOutside == null) return;
		for (PolygonOutside p : polygonOutside) list.add(p);
	}

	/**
	 * 道路の面。lod1MultiSurface があればそれ、無ければ全ての MultiSurface
	 * @return 無い場合はnull
	 */
	public PolygonOutside[] getPolygonOutsideRoad(CityGmlRoad cityGmlRoad, ArrayList arrayListTriPoint) {
		return getPolygonOutsideLod1(cityGmlRoad.getElement(), arrayListTriPoint);
	}

	/**
	 * 土地利用の面。lod1MultiSurface があればそれ、無ければ全ての MultiSurface
	 * @return 無い場合はnull
	 */
	public PolygonOutside[] getPolygonOutsideLandUse(CityGmlLandUse cityGmlLandUse, ArrayList arrayListTriPoint) {
		return getPolygonOutsideLod1(cityGmlLandUse.getElement(), arrayListTriPoint);
	}

	private PolygonOutside[] getPolygonOutsideLod1(Element element, ArrayList arrayListTriPoint) {
		Element[] lod1 = XMLUtil.getElementByLocalName(element, "lod1MultiSurface");
		if (lod1 == null) {
			return CityGmlDecode.processMultiSurface(element, isTransform(), coordSystemNumber, arrayListTriPoint);
		}
		ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>();
		for (Element e : lod1) {
			add(list, CityGmlDecode.processMultiSurface(e, isTransform(), coordSystemNumber, arrayListTriPoint));
		}
		if (list.isEmpty()) return null;
		return PolygonOutsideUtil.systemArraycopy(list);
	}

	// ------------------------------
	// 地形の三角形
	// ------------------------------

	/**
	 * 地形の三角形(Triangle)
	 * @return 無い場合はnull
	 */
	public TriPoint[] getTriPoint(CityGmlReliefFeature cityGmlReliefFeature) {
		return CityGmlDecode.processTriangulatedSurfaceTri(cityGmlReliefFeature.getElement(), isTransform(),
				coordSystemNumber);
	}

	/**
	 * 地形の三角形の輪郭(閉じた4点)
	 * @return 無い場合はnull
	 */
	public Polyline3d[] getTrianglePolyline(CityGmlReliefFeature cityGmlReliefFeature) {
		return CityGmlDecode.processTriangulatedSurfacePoly(cityGmlReliefFeature.getElement(), isTransform(),
				coordSystemNumber);
	}
}
