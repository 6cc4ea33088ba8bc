package ixdefen.util;

/**
 * 文字コード名。
 */
public class EncodingSet {

	/** Windows-31J（Shift_JISのWindows拡張）。シェープの属性とDMの既定 */
	public static final String ENCODING_WINDOWS_31J = "Windows-31J";

	/** UTF-8 */
	public static final String ENCODING_UTF8 = "UTF-8";
}
