package ixdefen.file.xsd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * フォルダの下位のxmlのxsdを参照している場所を調べる。
 *
 */
public class XSDLocation extends DefaultHandler {
	/**
	 * Relative references and URL fallbacks are looked up in this file's folder.
	 */
	private File fileOpenXml;

	private Reportable reportable;

	/**
	 * Set once anything is reported. Later elements are then skipped, so only the first element
	 * with a ".xsd" attribute gets checked.
	 */
	private boolean doneReport = false;

	XSDLocation(File file1, Reportable reportable) {
		this.fileOpenXml = file1;
		this.reportable = reportable;

	}

	/*----
	 startElement
	 *最初にルートの<1>でコールされ、次に<2>でコールされる。
	 
	 <1>
	 <2 hoe=1 fuga=2 > 
	 </2>
	 </1>
	 
	 
	 DefaultHandler.startElement:
	 public void
	 startElement (String uri,
	 String localName,
	 String qName,
	 Attributes attributes)
	 
	 Parameter	値
	 uri :							このエレメント名の名前空間。パースモードが、名前空間モード以外の場合やエレメント名が名前空間に属さない場合は空文字列。
	 localName:						名前空間を処理しない場合は空文字列。
	 qName:							修飾名。パースモードが名前空間プリフィックスモード以外の場合は空文字列。	
	 attributes: 					エレメントのアトリビュート。 アトリビュートがない場合は、長さが0のAttributes オブジェクト。 
	
	 
	 X	<?xml version="1.0" encoding="UTF-8"?>
	 X	<CityGML
	 X		xmlns="http://www.opengis.net/citygml/1.0"
	 X		xmlns:base="http://www.citygml.org/citygml/profiles/base/1.0"
	 X		xmlns:core="http://www.opengis.net/citygml/1.0"
	 X		xmlns:app="http://www.opengis.net/citygml/appearance/1.0"
	 X		xmlns:bldg="http://www.opengis.net/citygml/building/1.0"
	 *		xmlns:dem="http://www.opengis.net/citygml/relief/1.0"
	 X		xmlns:gen="http://www.opengis.net/citygml/generics/1.0"
	 *		xmlns:grp="http://www.opengis.net/citygml/cityobjectgroup/1.0"
	 *		xmlns:tun="http://www.opengis.net/citygml/tunnel/1.0"
	 *		xmlns:br="http://www.opengis.net/citygml/bridge/1.0"
	 *		xsi:schemaLocation="http://www.opengis.net/citygml/1.0
	 *		http://schemas.opengis.net/citygml/1.0.0/cityGMLBase.xsd
	 *		http://www.citygml.org/ade/XXXXXXXX/XXX
	 *		http://schemas.opengis.net/citygml/ade/XXXXXXXX.xsd
	 *		http://www.opengis.net/citygml/cityobjectgroup/1.0
	 *		http://schemas.opengis.net/citygml/cityobjectgroup/1.0.0/cityObjectGroup.xsd"
	 *	>
	 *		<gml:name>Example model</gml:name>
	
	 *1	 <element name="CityGML" type="core:CityGMLType"           substitutionGroup="gml:_Feature"/>
	 *2	 <element name="creationDate" type="date"                  minOccurs="0"/>
	 *3	 <element name="_genericApplicationPropertyOfCityModel" type="gml:_Feature" minOccurs="0"                   maxOccurs="unbounded"/>
	 *4	 <element name="_cityObjectMember"         type="gml:AbstractFeatureMemberType" minOccurs="0"            maxOccurs="unbounded"/>
	 *5	 <element name="Building"               type="bldg:BuildingType"   substitutionGroup="bldg:_AbstractBuilding"/>
	 *6	 <element name="AbstractBuilding"       type="bldg:AbstractBuildingType"          substitutionGroup="bldg:_AbstractBuilding"                 abstract="true"/>
	 *7	 <element name="_AbstractBuilding"      type="bldg:AbstractBuildingType"          substitutionGroup="core:_CityObject"/>
	 *8	 <element name="Door"                   type="bldg:DoorType"       substitutionGroup="bldg:_Door"/>
	 *9	 <element name="_Door"                  type="bldg:AbstractOpeningType"           substitutionGroup="gml:_FeatureProperty"/>
	 *10	 <complexType name="OpeningType" abstract="true">
	 *11	 <sequence>
	 *12	 <element name="tranceType"           type="gml:DoorType"       minOccurs="0"/>
	 *13	 <element ref="gml:MultiSurface"            minOccurs="0"/>
	 *14	<element name="adjacetTo"                               type="gml:ReferenceType"           minOccurs="0"                              maxOccurs="unbounded"/>
	 *15	 <element name="_address"              type="gml:AbstractDoorType"       minOccurs="0"            maxOccurs="unbounded"/>
	 *16	 <element ref="core:_GenericApplicationPropertyOfDoor" minOccurs="0"            maxOccurs="unbounded"/>
	 *17	 <element name="lodOpeningGeometry1"   type="gml:MultiSurfacePropertyType"       minOccurs="o" maxOccurs="unbounded"/>
	 *18	 <element name="lodOpeningGeometry2"   type="gml:MultiSurfacePropertyType"       minOccurs="o" maxOccurs="unbounded"/>
	 *19	 </sequence>
	 *20	 <attrubute name="id" type="ID" use="qptional"/>
	 *21	 </complexType>
	 
	 ----*/
	public void startElement(java.lang.String uri, java.lang.String localname,
			java.lang.String qName, org.xml.sax.Attributes attributes)
			throws SAXException {

		// The flag is checked once per element, not per attribute, so several attributes of that
		// same element can all be reported.
		if (this.doneReport)
			return;

		if (attributes == null)
			return;

		int count = attributes.getLength();
		for (int i = 0; i < count; i++) {
			attributes.getLocalName(i);
			String value = attributes.getValue(i);

			if (value == null) {
				//欠落データ
			} else {
				if (value.length() == 0) {
					//欠落データ
				} else {
					// Any attribute qualifies, not only schemaLocation. A value with ".xsd" at
					// index 0 is not passed on.
					int io1 = value.indexOf(".xsd");
					if (io1 > 0) {
						reportXsdFile(value);
					}
				}
			}

		}

	}

	/**
	   * .xsd へのリンクを報告する
	   * @param string1 
	   */
	private void reportXsdFile(String string1) {
		// Each space-separated token is handled alone. In a schemaLocation pair the namespace URI
		// lacks ".xsd" and is skipped, while the location is checked.
		String[] values = StringUtil.parseSpaceToStrinng(string1);
		for (int ii = 0; ii < values.length; ii++) {
			if (values[ii].indexOf(".xsd") >= 0) {
				// This also matches "https". Tokens not starting with "http" are taken as paths
				// relative to the XML file.
				if (values[ii].indexOf("http") == 0) {
					URL url;
					try {
						url = new URL(values[ii]);
					} catch (MalformedURLException e1) {
						Chk.wrt("XSDLocation::reportXsdFile ii="+ii+" string1="+values[ii]+" new url fail");
						continue;
					}

					File file = null;
					BufferedReader reader = null;
					// Only the last URL path segment is kept for the local fallback. A URL ending
					// "/1.0.0/base.xsd" is looked for as base.xsd beside the XML file.
					String filename1 = (new File(url.getFile())).getName();
					file = new File(this.fileOpenXml.getParent(), filename1);

					try {
						// Opening the stream is the existence test, and nothing is read before
						// closing. Any IOException, including no network, falls back to the local
						// file.
						InputStream is = url.openStream();
						InputStreamReader isReader = new InputStreamReader(is);
						reader = new BufferedReader(isReader);
						reader.close();
						// reportable is used without a null check, so it must be non-null once any
						// value contains ".xsd".
						reportable.report(5, " " + values[ii]+ " 存在します");
						doneReport = true;
					} catch (java.io.IOException e) {
						// URLを開けない場合はxmlと同じフォルダのファイルを調べる
						if (file != null) {
							if (file.exists()) {
								reportable.report(5, " "
										+ file.getAbsolutePath() + " 存在します");
								doneReport = true;
							} else {
								reportable.report(6, " " + values[ii]
										+ " , "
										+ file
										+ " 存在しません");
								doneReport = true;
							}
						}
					}
				} else {
					Chk.wrt("XSDLocation::reportXsdFile ii="+ii+" string1="+values[ii]);
					// getParentFile() is null for a bare file name, and the token then resolves
					// against the working directory.
					File f = new File(this.fileOpenXml.getParentFile(),values[ii]);
					if (f.exists()) {
						reportable.report(5, " "
								+ f.getAbsolutePath() + " 存在します");
						doneReport = true;
					} else {
						reportable.report(6, " "
								+ f.getAbsolutePath() + " 存在しません");
						doneReport = true;
					}
				}
			}

		}
	}
}
