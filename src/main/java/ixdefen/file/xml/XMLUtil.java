package ixdefen.file.xml;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * XMLのDOMを扱うユーティリティ<br>
 * 名前空間を解釈しないで読み込むので、要素名は「gml:Polygon」のように接頭辞付きのまま保持される。
 * ローカル名は接頭辞を除いた部分とする。
 */
public class XMLUtil {

	/**
	 * XMLファイルを読み込む
	 * @return 読めない場合はnull(reportableに報告する)
	 */
	public static Document readXmlFile(File file, Reportable reportable) {
		if (file == null || !file.isFile()) {
			if (reportable != null && file != null) {
				reportable.report(4, "ファイル[" + file.getAbsolutePath() + "]がありません");
			}
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			// 外部DTDは読みに行かない
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 解析エラーは例外で受け取るので標準エラーへの出力は止める
			builder.setErrorHandler(null);
			return builder.parse(file);
		} catch (ParserConfigurationException e) {
			ErrorLog.println("XMLUtil::readXmlFile ParserConfigurationException " + e.getMessage());
		} catch (SAXException e) {
			if (reportable != null) {
				reportable.report(4, "ファイル[" + file.getAbsolutePath() + "]はXMLとして読めません " + e.getMessage());
			}
		} catch (IOException e) {
			if (reportable != null) {
				reportable.report(4, "ファイル[" + file.getAbsolutePath() + "]の読み込みでエラーが発生しました");
			}
		}
		return null;
	}

	/**
	 * 直下に存在する'.xml'ファイルを検索します。サブフォルダーは含みません
	 * @return null:該当ファイルが無い
	 */
	public static File[] listXmlFiles(File folder, Reportable reportable) {
		if (!folder.exists()) {
			reportable.report(4, "フォルダ「" + folder.getAbsolutePath() + "]がありません");
			return null;
		}
		File[] fileArray = folder.listFiles();
		if (fileArray == null) {
			reportable.report(4, "フォルダ「" + folder.getAbsolutePath() + "]にファイルがありません");
			return null;
		}
		ArrayList<File> arrayList = new ArrayList<File>(fileArray.length);
		for (int ii = 0; ii < fileArray.length; ++ii) {
			if (fileArray[ii].isFile() && StringUtil.isSameExtension(fileArray[ii].getName(), "xml")) {
				arrayList.add(fileArray[ii]);
			}
		}
		if (arrayList.isEmpty()) {
			reportable.report(4, "フォルダ「" + folder.getAbsolutePath() + "]に.xmlファイルがありません");
			return null;
		}
		return arrayList.toArray(new File[arrayList.size()]);
	}

	/**
	 * 要素名から接頭辞を除いたローカル名
	 */
	public static String getLocalName(Element element) {
		String name = element.getNodeName();
		int index = name.indexOf(':');
		if (index >= 0) {
			return name.substring(index + 1);
		}
		return name;
	}

	/**
	 * 要素自身とその子孫から、ローカル名が一致する要素を文書順で集める
	 * @return 無い場合はnull
	 */
	public static Element[] getElementByLocalName(Element element, String localName) {
		return getElementByLocalName(element, localName, Integer.MAX_VALUE);
	}

	/**
	 * 深さmaxDepthまで(要素自身が0、子が1)で、ローカル名が一致する要素を集める
	 * @return 無い場合はnull
	 */
	public static Element[] getElementByLocalName(Element element, String localName, int maxDepth) {
		if (element == null) {
			return null;
		}
		ArrayList<Element> arrayList = new ArrayList<Element>();
		collectByLocalName(element, localName, 0, maxDepth, arrayList);
		if (arrayList.isEmpty()) {
			return null;
		}
		return arrayList.toArray(new Element[arrayList.size()]);
	}

	private static void collectByLocalName(Element element, String localName, int depth, int maxDepth,
			ArrayList<Element> arrayList) {
		if (getLocalName(element).equals(localName)) {
			arrayList.add(element);
		}
		if (depth >= maxDepth) {
			return;
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				collectByLocalName((Element) node, localName, depth + 1, maxDepth, arrayList);
			}
		}
	}

	/**
	 * 子孫(要素自身を含む)から、ローカル名が一致する最初の要素を深さ優先で探す
	 * @return 無い場合はnull
	 */
	public static Element searchFirstElementNest(Element element, String localName) {
		if (element == null) {
			return null;
		}
		if (getLocalName(element).equals(localName)) {
			return element;
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element found = searchFirstElementNest((Element) node, localName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * 子要素から、ローカル名が一致する最初の要素を返す
	 * @return 無い場合はnull
	 */
	public static Element getFirstElement(Element element, String localName) {
		if (element == null) {
			return null;
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && getLocalName((Element) node).equals(localName)) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * 祖先から、gml:id(無ければid)がidである要素を探す
	 * @return 無い場合はnull
	 */
	public static Element getElementAncestor(Element element, String id) {
		for (Node node = element.getParentNode(); node != null; node = node.getParentNode()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element ancestor = (Element) node;
			if (id.equals(ancestor.getAttribute("gml:id")) || id.equals(ancestor.getAttribute("id"))) {
				return ancestor;
			}
		}
		return null;
	}

	/**
	 * 要素の文字列(前後の空白は除く)
	 * @return 要素がnullの場合はnull
	 */
	public static String getTextString(Element element) {
		if (element == null) {
			return null;
		}
		String text = element.getTextContent();
		if (text == null) {
			return null;
		}
		return text.trim();
	}

	/**
	 * 要素の文字列を空白で区切った整数の配列
	 * @return 数が無い場合はnull
	 */
	public static int[] parseInt(Element element) {
		String text = getTextString(element);
		String[] token = StringUtil.parseSpaceToStrinng(text);
		if (token == null || token.length == 0) {
			return null;
		}
		int[] result = new int[token.length];
		for (int ii = 0; ii < token.length; ii++) {
			result[ii] = StringUtil.parseInt(token[ii]);
		}
		return result;
	}

	/**
	 * 属性値
	 * @return 属性が無い場合はnull
	 */
	public static String getAttributeStringByName(Element element, String name) {
		if (element == null || !element.hasAttribute(name)) {
			return null;
		}
		return element.getAttribute(name);
	}

	/**
	 * 属性値
	 * @return 属性が無い場合はnull
	 */
	public static String getAttributeValue(Element element, String name) {
		return getAttributeStringByName(element, name);
	}

	/**
	 * 属性値を区切り文字で分けた最初の部分(区切り文字が空ならそのまま)
	 * @return 属性が無い場合はnull
	 */
	public static String getFirstAttributeString(Element element, String name, String separator) {
		String value = getAttributeStringByName(element, name);
		if (value == null) {
			return null;
		}
		if (separator == null || separator.length() == 0) {
			return value;
		}
		int index = value.indexOf(separator);
		if (index >= 0) {
			return value.substring(0, index);
		}
		return value;
	}

	/**
	 * 要素自身と子孫で属性nameを持つものを、属性値をキーにして集める
	 * @return 1つも無い場合はnull
	 */
	public static HashMap<String, Element> createHashMapAttributeElement0(Element element, String name) {
		HashMap<String, Element> hashMap = new HashMap<String, Element>();
		collectAttributeElement(element, name, hashMap);
		if (hashMap.isEmpty()) {
			Chk.wrt("XMLUtil::createHashMapAttributeElement0 no attribute " + name);
			return null;
		}
		return hashMap;
	}

	private static void collectAttributeElement(Element element, String name, HashMap<String, Element> hashMap) {
		if (element.hasAttribute(name)) {
			hashMap.put(element.getAttribute(name), element);
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				collectAttributeElement((Element) node, name, hashMap);
			}
		}
	}

	/**
	 * 1行を出力する。header を depth 回繰り返した字下げの後に「&lt;text&gt;」を書いて改行する
	 */
	public static void printLineFeed(PrintWriter pw, String header, int depth, String text) {
		StringBuilder sb = new StringBuilder();
		if (header != null) {
			for (int ii = 0; ii < depth; ii++) {
				sb.append(header);
			}
		}
		sb.append('<').append(text).append('>');
		pw.println(sb.toString());
	}
}
