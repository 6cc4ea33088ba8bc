package ixdefen.file.shp;

import java.nio.charset.Charset;

import ixdefen.util.EncodingSet;
import ixdefen.util.Reportable;

/**
 * dBASE形式(.dbf)の属性表の定義（フィールド名、型、長さ、小数部の長さ）。
 * 属性値は SHPData があればそのレコードが持ち、無ければこのデータが表として持つ。
 * <pre>
 * 型 C:文字 N:数値 F:浮動小数点 D:日付(YYYYMMDD) L:論理(T/F)
 * </pre>
 */
public class DBFData {

	/** 文字セットが分からないときの文字セット */
	static final String DEFAULT_ENCODING = EncodingSet.ENCODING_WINDOWS_31J;
	/** フィールド長の最大 */
	static final int FIELD_LENGTH_MAX = 254;

	/** ファイル名 */
	private final String name;
	private String[] fieldName;
	private char[] fieldType;
	private int[] fieldLength;
	private int[] decimalLength;
	private int[] workAreaID;
	private int[] mdxField;
	/** レコードの数（ファイルのヘッダの値） */
	private final int recordCount;
	/** 属性値を持つデータ (null ならば table が持つ) */
	private final SHPData shpData;
	private final Reportable reportable;
	/** SHPData が無いときの属性値 [レコード][フィールド] */
	private String[][] table = null;

	/** ヘッダ（フィールド名）から判別した文字セット */
	private Charset charsetHeader = null;
	/** レコードから判別した文字セット */
	private Charset charsetRecord = null;

	/**
	 * @param name ファイル名
	 * @param fieldName フィールド名 (null ならばフィールド無し)
	 * @param fieldType 型
	 * @param fieldLength 長さ
	 * @param decimalLength 小数部の長さ (null ならば 0)
	 * @param workAreaID 作業領域ID (null ならば 0)
	 * @param mdxField MDXフィールドフラグ (null ならば 0)
	 * @param recordCount レコードの数
	 * @param shpData 属性値を持つデータ (null ならばこのデータが持つ)
	 * @param reportable 報告先
	 */
	DBFData(String name, String[] fieldName, char[] fieldType, int[] fieldLength, int[] decimalLength,
			int[] workAreaID, int[] mdxField, int recordCount, SHPData shpData, Reportable reportable) {
		this.name = name;
		int count = (fieldName == null) ? 0 : fieldName.length;
		this.fieldName = new String[count];
		this.fieldType = new char[count];
		this.fieldLength = new int[count];
		this.decimalLength = new int[count];
		this.workAreaID = new int[count];
		this.mdxField = new int[count];
		for (int ii = 0; ii < count; ii++) {
			this.fieldName[ii] = fieldName[ii];
			this.fieldType[ii] = (fieldType == null) ? 'C' : fieldType[ii];
			this.fieldLength[ii] = (fieldLength == null) ? FIELD_LENGTH_MAX : fieldLength[ii];
			this.decimalLength[ii] = (decimalLength == null) ? 0 : decimalLength[ii];
			this.workAreaID[ii] = (workAreaID == null) ? 0 : workAreaID[ii];
			this.mdxField[ii] = (mdxField == null) ? 0 : mdxField[ii];
		}
		this.recordCount = recordCount;
		this.shpData = shpData;
		this.reportable = reportable;
		if (shpData == null) {
			table = new String[Math.max(recordCount, 0)][count];
		} else {
			shpData.attachDbfData(this);
		}
	}

	public String getName() {
		return name;
	}

	/** フィールドの数 */
	int getFieldCount() {
		return fieldName.length;
	}

	/** レコードの数（ファイルのヘッダの値） */
	int getRecordCount() {
		return recordCount;
	}

	public String[] getFieldNames() {
		return fieldName;
	}

	public char[] getFieldType() {
		return fieldType;
	}

	public int[] getFieldLength() {
		return fieldLength;
	}

	public int[] getDecimalLength() {
		return decimalLength;
	}

	public int[] getWorkAreaID() {
		return workAreaID;
	}

	public int[] getMdxField() {
		return mdxField;
	}

	public char getFieldType(int index) {
		return fieldType[index];
	}

	public int getFieldLength(int index) {
		return fieldLength[index];
	}

	int getDecimalLength(int index) {
		return decimalLength[index];
	}

	/**
	 * フィールドの長さ
	 * @return 長さ、フィールドが無ければ -1
	 */
	public int getFieldLength(String name) {
		int index = getColumnIndex(name);
		return (index < 0) ? -1 : fieldLength[index];
	}

	/**
	 * フィールドの小数部の長さ
	 * @return 長さ、フィールドが無ければ -1
	 */
	public int getDecimalLength(String name) {
		int index = getColumnIndex(name);
		return (index < 0) ? -1 : decimalLength[index];
	}

	/**
	 * フィールドの番号
	 * @param name フィールド名
	 * @return 番号 (0から)、無ければ -1
	 */
	public int getColumnIndex(String name) {
		if (name == null) {
			return -1;
		}
		for (int ii = 0; ii < fieldName.length; ii++) {
			if (name.equals(fieldName[ii])) {
				return ii;
			}
		}
		return -1;
	}

	public boolean hasFieldName(String name) {
		return getColumnIndex(name) >= 0;
	}

	/**
	 * フィールドを末尾に加える
	 */
	void appendField(String name, char type, int length, int decimal) {
		int count = fieldName.length;
		fieldName = java.util.Arrays.copyOf(fieldName, count + 1);
		fieldType = java.util.Arrays.copyOf(fieldType, count + 1);
		fieldLength = java.util.Arrays.copyOf(fieldLength, count + 1);
		decimalLength = java.util.Arrays.copyOf(decimalLength, count + 1);
		workAreaID = java.util.Arrays.copyOf(workAreaID, count + 1);
		mdxField = java.util.Arrays.copyOf(mdxField, count + 1);
		fieldName[count] = name;
		fieldType[count] = type;
		fieldLength[count] = length;
		decimalLength[count] = decimal;
		if (table != null) {
			for (int ii = 0; ii < table.length; ii++) {
				table[ii] = java.util.Arrays.copyOf(table[ii], count + 1);
			}
		}
	}

	/**
	 * 値が入るようにフィールドの長さを広げる（最大254バイト）
	 * @param name フィールド名
	 * @param value 値
	 */
	public void expandFieldLength(String name, String value) {
		int index = getColumnIndex(name);
		if (index < 0 || value == null) {
			return;
		}
		int length = value.getBytes(Charset.forName(DEFAULT_ENCODING)).length;
		if (length > FIELD_LENGTH_MAX) {
			if (reportable != null) {
				reportable.report(4, this.name + " フィールド「" + name + "」の値「" + value + "」のバイト数=" + length
						+ "で、" + FIELD_LENGTH_MAX + "を超えています");
			}
			length = FIELD_LENGTH_MAX;
		}
		if (length > fieldLength[index]) {
			fieldLength[index] = length;
		}
	}

	/**
	 * 読み込んだ属性値を設定する
	 * @param record レコードの番号 (0から)
	 * @param field フィールドの番号 (0から)
	 * @param value 値
	 */
	void setData(int record, int field, String value) {
		if (shpData != null) {
			SHPRecord shpRecord = shpData.getRecordForDbf(record);
			String[] values = shpRecord.getValues();
			if (0 <= field && field < values.length) {
				values[field] = value;
			}
			return;
		}
		if (0 <= record && record < table.length && 0 <= field && field < table[record].length) {
			table[record][field] = value;
		}
	}

	/**
	 * 属性値
	 * @param record レコードの番号 (0から)
	 * @param field フィールドの番号 (0から)
	 * @return 値、無ければ null
	 */
	public String getAttributeString(int record, int field) {
		if (shpData != null) {
			SHPRecord shpRecord = shpData.getRecord(record);
			if (shpRecord == null) {
				return null;
			}
			String[] values = shpRecord.getValues();
			return (0 <= field && field < values.length) ? values[field] : null;
		}
		if (0 <= record && record < table.length && 0 <= field && field < table[record].length) {
			return table[record][field];
		}
		return null;
	}

	public Charset getCharsetHeader() {
		return charsetHeader;
	}

	public void setCharsetHeader(Charset charsetHeader) {
		this.charsetHeader = charsetHeader;
	}

	public Charset getCharsetRecord() {
		return charsetRecord;
	}

	public void setCharsetRecord(Charset charsetRecord) {
		this.charsetRecord = charsetRecord;
	}
}
