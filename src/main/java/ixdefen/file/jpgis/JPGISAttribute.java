package ixdefen.file.jpgis;

/**
 * JPGISの地物の属性(子要素のローカル名と文字列)
 */
public class JPGISAttribute {

	/** ローカル名 */
	private String localName;
	/** 文字列 */
	private String textString;
	/** 型の名前(スキーマから分かる場合、無い場合はnull) */
	private String typeName;

	public JPGISAttribute(String localName, String textString, String typeName) {
		this.localName = localName;
		this.textString = textString;
		this.typeName = typeName;
	}

	public String getLocalName() {
		return localName;
	}

	public String getTextString() {
		return textString;
	}

	public String getTypeName() {
		return typeName;
	}
}
