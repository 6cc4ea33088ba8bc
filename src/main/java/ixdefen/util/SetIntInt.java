package ixdefen.util;

/**
 * 整数のキーと整数の値の組。キーの小さい順に並ぶ。
 */
public class SetIntInt implements Comparable<SetIntInt> {

	/** キー */
	private final int intKey;
	/** 値（件数など） */
	private int intValue;

	/**
	 * コンストラクタ
	 * @param intKey キー
	 * @param intValue 値
	 */
	public SetIntInt(int intKey, int intValue) {
		this.intKey = intKey;
		this.intValue = intValue;
	}

	/** キー */
	public int getIntKey() {
		return intKey;
	}

	/** 値 */
	public int getIntValue() {
		return intValue;
	}

	/** 値に1を足す */
	public void incrementValue() {
		intValue++;
	}

	@Override
	public int compareTo(SetIntInt other) {
		return Integer.compare(intKey, other.intKey);
	}
}
