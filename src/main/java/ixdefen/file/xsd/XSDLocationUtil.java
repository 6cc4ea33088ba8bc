package ixdefen.file.xsd;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.xml.sax.SAXException;

/**
 * XMLが参照している .xsd の場所を報告するユーティリティ
 */
public class XSDLocationUtil {

	/**
	 * XMLファイルを検証せずに読み、.xsd を含む属性の値(schemaLocation など)が指すファイルがあるかを報告する
	 */
	public static void reportXsdFile(File fileXml, Reportable reportable) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(fileXml, new XSDLocation(fileXml, reportable));
		} catch (SAXException e) {
			reportable.report(4, fileXml.getAbsolutePath() + " はXMLとして読めません " + e.getMessage());
		} catch (IOException e) {
			reportable.report(4, fileXml.getAbsolutePath() + " の読み込みでエラーが発生しました");
		} catch (ParserConfigurationException e) {
			ErrorLog.println("XSDLocationUtil::reportXsdFile ParserConfigurationException " + e.getMessage());
		}
	}
}
