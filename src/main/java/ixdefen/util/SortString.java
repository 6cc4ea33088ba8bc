package ixdefen.util;

/**
 * 並べ替えのキー（文字列）と対象の組。キーの辞書順に並ぶ。
 */
public class SortString implements Comparable<SortString> {

	/** キー */
	private final String key;
	/** 対象 */
	public final Object object;

	/**
	 * コンストラクタ
	 * @param key キー
	 * @param object 対象
	 */
	public SortString(String key, Object object) {
		this.key = key;
		this.object = object;
	}

	@Override
	public int compareTo(SortString other) {
		return key.compareTo(other.key);
	}
}
