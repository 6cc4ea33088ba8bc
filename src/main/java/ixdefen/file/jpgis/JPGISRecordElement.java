package ixdefen.file.jpgis;

import java.io.PrintWriter;

import ixdefen.file.shp.SHPRecord;
import ixdefen.file.xml.XMLUtil;
import ixdefen.util.ErrorLog;

/*
 * セルの値を表すレコードである。型の名前と、値の要素名と値を持つ。
 */
class JPGISRecordElement {
	// 出力時のIDの接頭辞である。
	private static final String ID_PREFIX = "rec";

	// 出力時に付けるIDである。setUpForSaveで振る。
	private String idSelf;
	// レコードの型の名前である。
	private String typeName;
	// 値である。
	private String valueValue;
	// 値の要素名である。
	private String valueName;

	JPGISRecordElement(String typeName, String valueValue, String valueName) {
		this.typeName = typeName;
		this.valueValue = valueValue;
		this.valueName = valueName;
	}

	String getIdSelf() {
		return this.idSelf;
	}

	/*
	 * 保存用のIDを振る。カウンターは呼び出し元と共有する。
	 */
	void setUpForSave(int[] idSonomono) {
		this.idSelf = ID_PREFIX + (++idSonomono[0]);
	}

	String getAttributeValue() {
		return this.valueValue;
	}

	/*
	 * 名前空間を付けてXMLファイルに書き込む。
	 */
	boolean writeToXml(String nameSpaceJpgis, String header, int depth, PrintWriter pw) {
		if (this.idSelf == null || this.typeName == null || this.valueName == null) {
			ErrorLog.println("JPGISRecordElement::writeToXml idSelf=" + this.idSelf + " typeName=" + this.typeName);
			return false;
		}
		String value = (this.valueValue == null) ? "" : this.valueValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		XMLUtil.printLineFeed(pw, header, depth + 0, nameSpaceJpgis + ":" + this.typeName + " id=\"" + this.idSelf + "\"");
		XMLUtil.printLineFeed(pw, header, depth + 1, this.valueName + ">" + value + "</" + this.valueName);
		XMLUtil.printLineFeed(pw, header, depth + 0, "/" + nameSpaceJpgis + ":" + this.typeName);
		return true;
	}

	/*
	 * 型の名前と値を、Shapeのレコードの1番目と2番目の属性にする。
	 */
	void writeToShape(SHPRecord record) {
		record.setAttributeString(0, this.typeName);
		record.setAttributeString(1, this.valueValue);
	}
}
