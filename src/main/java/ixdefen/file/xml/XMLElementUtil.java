package ixdefen.file.xml;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Elementの配列に関するユーティリティ
 */
public class XMLElementUtil {

	/**
	 * ArrayListの要素(Element)を配列にする
	 * @return 空の場合はnull
	 */
	public static Element[] systemArraycopy(ArrayList arrayList) {
		if (arrayList == null || arrayList.isEmpty()) {
			return null;
		}
		Object[] objects = arrayList.toArray();
		Element[] result = new Element[objects.length];
		System.arraycopy(objects, 0, result, 0, objects.length);
		return result;
	}

	/**
	 * 親をたどり、gml:id 属性を持つ最初の要素を返す
	 * @return 見つからない場合はnull
	 */
	public static Element searchParentWithGmlID(Element element) {
		for (Node node = element.getParentNode(); node != null; node = node.getParentNode()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element parent = (Element) node;
			if (parent.hasAttribute("gml:id")) {
				return parent;
			}
		}
		return null;
	}
}
