package ixdefen.util;

/**
 * 表示言語。日本語が標準で、起動引数「-E」で英語になる。
 */
public class Lang {

	/** 日本語で表示するか */
	private static boolean isJapanese = true;

	/** 英語で表示する */
	public static void setEnglish() {
		isJapanese = false;
	}

	/**
	 * 日本語で表示するかを返す。
	 * @return 日本語なら true
	 */
	public static boolean isJapanese() {
		return isJapanese;
	}

	/**
	 * 表示言語の文字列を選ぶ。
	 * @param japanese 日本語の文字列
	 * @param english 英語の文字列
	 * @return 表示言語の文字列
	 */
	public static String select(String japanese, String english) {
		return isJapanese ? japanese : english;
	}
}
