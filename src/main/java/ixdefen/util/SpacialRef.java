package ixdefen.util;

/**
 * 空間参照系（GMLのsrsNameなど、座標の参照系の名前）。読み込んだデータが持つ。
 */
public class SpacialRef {

	/** 参照系の名前（不明ならnull） */
	private String name = null;

	/**
	 * 参照系の名前を設定する。
	 * @param name 名前（「JGD2011 / (B, L)」など）
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 参照系の名前。
	 * @return 名前、不明ならnull
	 */
	public String getName() {
		return name;
	}
}
