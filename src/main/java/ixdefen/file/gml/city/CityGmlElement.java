package ixdefen.file.gml.city;

import java.util.ArrayList;

import ixdefen.file.xml.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * CityGMLの地物の要素(Building, Road, LandUse, ReliefFeature など)の親
 */
public class CityGmlElement {

	/** 地物の要素 */
	protected Element element;

	CityGmlElement(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	/**
	 * gml:id、無い場合は空文字列
	 */
	public String getGmlId() {
		return element.getAttribute("gml:id");
	}

	/**
	 * 地物の直下の gml:name の文字列
	 * @return 無い場合はnull
	 */
	public String getGmlName() {
		Element[] name = XMLUtil.getElementByLocalName(element, "name", 1);
		if (name == null) return null;
		return XMLUtil.getTextString(name[0]);
	}

	/**
	 * 子孫で要素名(接頭辞付き、または接頭辞なしならローカル名)が一致する最初の要素の文字列
	 * @return 無い場合はnull
	 */
	public String getElementText(String name) {
		Element found = searchName(element, name);
		if (found == null) return null;
		return XMLUtil.getTextString(found);
	}

	private static Element searchName(Element element, String name) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			Element child = (Element) node;
			if (child.getNodeName().equals(name)
					|| (name.indexOf(':') < 0 && XMLUtil.getLocalName(child).equals(name))) {
				return child;
			}
			Element found = searchName(child, name);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * 汎用属性(gen:stringAttribute などの name と value)と、キーと値の組(uro:key と uro:codeValue)
	 * @return {キー, 値} の並び、無い場合はnull
	 */
	public String[][] getKeyValuePair() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		collectKeyValue(element, list);
		if (list.isEmpty()) return null;
		return list.toArray(new String[list.size()][]);
	}

	private static void collectKeyValue(Element element, ArrayList<String[]> list) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			Element child = (Element) node;
			String localName = XMLUtil.getLocalName(child);
			if (localName.endsWith("Attribute") && child.hasAttribute("name")) {
				Element value = XMLUtil.getFirstElement(child, "value");
				list.add(new String[] { child.getAttribute("name"),
						(value != null) ? XMLUtil.getTextString(value) : XMLUtil.getTextString(child) });
				continue;
			}
			Element key = XMLUtil.getFirstElement(child, "key");
			Element codeValue = XMLUtil.getFirstElement(child, "codeValue");
			if (key != null && codeValue != null) {
				list.add(new String[] { XMLUtil.getTextString(key), XMLUtil.getTextString(codeValue) });
				continue;
			}
			collectKeyValue(child, list);
		}
	}
}
