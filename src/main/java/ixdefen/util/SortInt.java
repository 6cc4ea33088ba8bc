package ixdefen.util;

/**
 * 並べ替えのキー（int）と対象の組。キーの小さい順に並ぶ。
 */
public class SortInt implements Comparable<SortInt> {

	/** キー */
	private final int key;
	/** 対象 */
	private final Object object;

	/**
	 * コンストラクタ
	 * @param key キー
	 * @param object 対象
	 */
	public SortInt(int key, Object object) {
		this.key = key;
		this.object = object;
	}

	/** 対象 */
	public Object getObject() {
		return object;
	}

	@Override
	public int compareTo(SortInt other) {
		return Integer.compare(key, other.key);
	}
}
