package ixdefen.file.jpgis;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.util.Reportable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * JPGISの応用スキーマ(.xsd)から読んだ、要素名と型の名前の対応
 */
public class JXSData {

	/** キーが要素名、値が型の名前(接頭辞は除く) */
	private HashMap<String, String> hashMap = new HashMap<String, String>();

	/**
	 * スキーマのファイルを読む
	 * @return 読めない場合はnull
	 */
	public static JXSData readXsdFile(File file, Reportable reportable) {
		Document document = XMLUtil.readXmlFile(file, reportable);
		if (document == null) return null;
		JXSData jxsData = new JXSData();
		Element[] element = XMLUtil.getElementByLocalName(document.getDocumentElement(), "element");
		if (element != null) {
			for (Element e : element) {
				String name = XMLUtil.getAttributeStringByName(e, "name");
				String type = XMLUtil.getAttributeStringByName(e, "type");
				if (name == null || type == null) continue;
				int index = type.indexOf(':');
				jxsData.hashMap.put(name, (index >= 0) ? type.substring(index + 1) : type);
			}
		}
		return jxsData;
	}

	/**
	 * 要素の型の名前
	 * @return スキーマに無い場合はnull
	 */
	public String getTypeName(String elementName) {
		return hashMap.get(elementName);
	}

	public int size() {
		return hashMap.size();
	}
}
