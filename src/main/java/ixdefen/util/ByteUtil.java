package ixdefen.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * バイト列の文字コードの判定。
 */
public class ByteUtil {

	/**
	 * バイト列が、欠けも誤りもなく文字コードで読めるか。
	 */
	private static boolean canDecode(byte[] bytes, String charsetName) {
		try {
			Charset.forName(charsetName).newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT)
				.decode(ByteBuffer.wrap(bytes));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}

	/**
	 * Shift_JIS（Windows-31J）として正しいバイト列か。ASCIIだけの場合もtrue。
	 * @param bytes バイト列
	 * @return 正しい場合true
	 */
	public static boolean isByteSJIS(byte[] bytes) {
		return canDecode(bytes, EncodingSet.ENCODING_WINDOWS_31J);
	}

	/**
	 * UTF-8として正しいバイト列か。ASCIIだけの場合もtrue。
	 * @param bytes バイト列
	 * @return 正しい場合true
	 */
	public static boolean isByteUTF8(byte[] bytes) {
		return canDecode(bytes, EncodingSet.ENCODING_UTF8);
	}
}
