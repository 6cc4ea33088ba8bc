/*
 * Fits text to attribute limits measured in bytes of the platform default charset: field names to
 * 10 bytes and field values to DBFData.FIELD_LENGTH_MAX bytes, reporting each oversize input. It
 * also gives the character count of a number's integer part.
 */
package ixdefen.file.shp;

import ixdefen.util.Chk;
import ixdefen.util.Reportable;

public class DBFDataUtil {

	/**
	 * フィールド名文字列を検査して、10バイト以下なら同じ文字列を、超えたら切り取った文字列を返す
	 * @param fieldName0 フィールド名文字列
	 * @param reportable 報告先
	 * @return 10バイト以下である文字列(null:入力がnullか長さ0)
	 */
	public static String checkFieldName(final String fieldName0, final Reportable reportable) {
		if ((fieldName0 == null) || (fieldName0.length() == 0)) {
			return null;
		}
		// getBytes uses the platform default charset, so the byte count, and where cutting stops,
		// depend on that charset.
		final byte[] bytes0 = fieldName0.getBytes();
		if (bytes0.length <= 10) {
			/* 問題なし */
			return fieldName0;
		}
		if (reportable != null) {
			reportable.report(4, "シェープファイルのフィールド名「" + fieldName0 + "」のバイト数=" + bytes0.length + "で、" + 10 + "を超えています");
		}
		// At most the first 10 bytes are kept, cut on a character boundary.
		String cutName = fieldName0;
		// Drops one code point from the end per pass until the encoding fits, so a surrogate pair
		// is never split; for example, with 2 bytes per character a 6-character name of 12 bytes
		// loses one character and reaches 10 bytes.
		while (cutName.getBytes().length > 10) {
			cutName = cutName.substring(0, cutName.offsetByCodePoints(cutName.length(), -1));
		}
		final String fieldName1;
		fieldName1 = cutName;
		Chk.wrt("DBFDataUtil::checkFieldName fieldName0=[" + fieldName0 + "] fieldName1=[" + fieldName1 + "]");

		return fieldName1;
	}

	/**
	 * 文字列フィールドは254バイトに切り捨てる
	 * @param fieldValue0 フィールド値文字列
	 * @param reportable 報告先
	 * @return 254バイト以下である文字列(null:入力がnullか長さ0)
	 */
	public static String clipFieldValueString(final String fieldValue0, final Reportable reportable) {
		if ((fieldValue0 == null) || (fieldValue0.length() == 0)) {
			return null;
		}

		final byte[] bytes0 = fieldValue0.getBytes();
		if (bytes0.length <= DBFData.FIELD_LENGTH_MAX) {
			/* バイト数が範囲内なら */
			return fieldValue0;
		}
		/* バイト数が範囲外なら */
		reportable.report(4, "シェープファイルのフィールド値「" + fieldValue0 + "」のバイト数=" + bytes0.length + "で、" + DBFData.FIELD_LENGTH_MAX + "を超えています");

		// Copies the first FIELD_LENGTH_MAX bytes and decodes them again with the default charset.
		final byte[] bytes1 = new byte[DBFData.FIELD_LENGTH_MAX];
		for (int i = 0; i < bytes1.length; i++) {
			bytes1[i] = bytes0[i];
		}
		final String fieldValue1 = new String(bytes1);
		Chk.wrt("DBFDataUtil::clipFieldValueString fieldValue0=[" + fieldValue0 + "] fieldValue1=[" + fieldValue1 + "]");
		return fieldValue1;
	}
	public static int getIntegerPartLength(final double doubleValue) {
		// The cast truncates toward zero, so 123.9 gives "123" (3) and -5.2 gives "-5" (2, sign
		// included); values beyond int range saturate, so 1e12 becomes 2147483647 and gives 10.
		return Integer.toString((int) doubleValue).length();
	}
}
