package ixdefen.util;

/**
 * 並べ替えのキー（double）と対象の組。キーの小さい順に並ぶ。
 */
public class SortDouble implements Comparable<SortDouble> {

	/** キー */
	private final double key;
	/** 対象 */
	private final Object object;

	/**
	 * コンストラクタ
	 * @param key キー
	 * @param object 対象
	 */
	public SortDouble(double key, Object object) {
		this.key = key;
		this.object = object;
	}

	/** 対象 */
	public Object getObject() {
		return object;
	}

	@Override
	public int compareTo(SortDouble other) {
		return Double.compare(key, other.key);
	}
}
