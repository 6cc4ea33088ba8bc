package ixdefen.util;

/**
 * 文字列と件数の組。並べ方は全体で一つ：文字列の順か、件数の多い順（同数は文字列の順）。
 */
public class SetStringInt implements Comparable<SetStringInt> {

	/** 文字列の順に並べる場合true、件数の多い順ならfalse */
	private static boolean sortByString = true;

	/** 文字列（nullもある） */
	private final String string;
	/** 件数 */
	private int count;

	/**
	 * コンストラクタ
	 * @param string 文字列
	 * @param count 件数
	 */
	public SetStringInt(String string, int count) {
		this.string = string;
		this.count = count;
	}

	/**
	 * 並べ方を決める（このクラスのすべての並べ替えに効く）。
	 * @param isSortByString 文字列の順ならtrue、件数の多い順ならfalse
	 */
	public static void setSortByString(boolean isSortByString) {
		sortByString = isSortByString;
	}

	/** 文字列 */
	public String getString() {
		return string;
	}

	/** 件数 */
	public int getInt() {
		return count;
	}

	/** 件数に1を足す */
	public void increment() {
		count++;
	}

	@Override
	public int compareTo(SetStringInt other) {
		if (!sortByString && count != other.count) {
			return (count > other.count) ? -1 : 1;
		}
		// nullは先
		if (string == null) {
			return (other.string == null) ? 0 : -1;
		}
		if (other.string == null) {
			return 1;
		}
		return string.compareTo(other.string);
	}
}
