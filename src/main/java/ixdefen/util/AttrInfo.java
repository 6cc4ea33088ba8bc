package ixdefen.util;

import java.util.ArrayList;

/**
 * 属性表に並べる属性の行（名前、値、値の意味）。名前も値もnullの行は区切り。
 */
public class AttrInfo {

	/** 属性の行 */
	private final ArrayList<Row> rows;

	/** 属性の一行 */
	private static class Row {
		final String name;
		final String value;
		final String meaning;
		final boolean isDataAttribute;
		final boolean isEditable;

		Row(String name, String value, String meaning, boolean isDataAttribute, boolean isEditable) {
			this.name = name;
			this.value = value;
			this.meaning = meaning;
			this.isDataAttribute = isDataAttribute;
			this.isEditable = isEditable;
		}
	}

	/**
	 * コンストラクタ
	 * @param capacity 行数の見込み
	 */
	public AttrInfo(int capacity) {
		rows = new ArrayList<Row>(Math.max(capacity, 1));
	}

	/**
	 * 行を足す。
	 * @param name 属性名（区切りはnull）
	 * @param value 値
	 * @param meaning 値の意味（「F00」に対する「路線」など、無ければnull）
	 * @param isDataAttribute データの属性ならtrue、ファイル名や行番号など出所の情報ならfalse
	 * @param isEditable 値を編集できる場合true
	 */
	public void addAttribute(String name, String value, String meaning,
		boolean isDataAttribute, boolean isEditable) {
		rows.add(new Row(name, value, meaning, isDataAttribute, isEditable));
	}

	/**
	 * 他の属性の行を後ろに足す。
	 * @param attrInfo 属性（nullは何もしない）
	 */
	public void merge(AttrInfo attrInfo) {
		if (attrInfo != null) {
			rows.addAll(attrInfo.rows);
		}
	}

	/** 行数 */
	public int size() {
		return rows.size();
	}

	/** 属性名 */
	public String getName(int index) {
		return rows.get(index).name;
	}

	/** 値 */
	public String getValue(int index) {
		return rows.get(index).value;
	}

	/** 値の意味 */
	public String getMeaning(int index) {
		return rows.get(index).meaning;
	}

	/** データの属性か */
	public boolean isDataAttribute(int index) {
		return rows.get(index).isDataAttribute;
	}

	/** 値を編集できるか */
	public boolean isEditable(int index) {
		return rows.get(index).isEditable;
	}
}
