package ixdefen.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.StringTokenizer;

/**
 * 文字列に関する処理（ファイル名と拡張子、数値の判定と変換、区切り文字での分割、全角と半角）。
 */
public class StringUtil {

	/** ファイル名に使えない文字 */
	private static final String CHARS_NOT_FOR_FILE_NAME = "\\/:*?\"<>|";

	//--------------------------------------------------------------------
	// ファイル名と拡張子
	//--------------------------------------------------------------------

	/**
	 * 拡張子の区切りの位置。パスの区切りより後ろの最後の「.」。
	 * @param name ファイル名またはパス
	 * @return 位置、無い場合は-1
	 */
	private static int indexOfExtensionDot(String name) {
		int dot = name.lastIndexOf('.');
		int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if (dot <= separator) {
			return -1;
		}
		return dot;
	}

	/**
	 * 拡張子が同じか。大文字と小文字は区別しない。
	 * @param name ファイル名またはパス
	 * @param extension 拡張子（「.」は付けても付けなくてもよい）
	 * @return 同じ場合true
	 */
	public static boolean isSameExtension(String name, String extension) {
		if (name == null || extension == null) {
			return false;
		}
		String ext0 = getFileExtension(name);
		if (ext0 == null) {
			return false;
		}
		String ext1 = extension.startsWith(".") ? extension.substring(1) : extension;
		return ext0.compareToIgnoreCase(ext1) == 0;
	}

	/**
	 * 拡張子を除いた名前。パスを渡した場合はパスも残る。「aaa.txt」は「aaa」。
	 * @param name ファイル名またはパス
	 * @return 拡張子の無い名前、nullにはnull
	 */
	public static String getBodyName(String name) {
		if (name == null) {
			return null;
		}
		int dot = indexOfExtensionDot(name);
		if (dot < 0) {
			return name;
		}
		return name.substring(0, dot);
	}

	/**
	 * 拡張子を除いた名前の、最初の「_」より前の部分。「ABC_org.las」は「ABC」。
	 * 「_」が無い場合は拡張子を除いた名前そのもの。
	 * @param name ファイル名
	 * @return 名前、nullまたは空の場合はnull
	 */
	public static String getBodyNameBeforeUnderBar(String name) {
		String body = getBodyName(name);
		if (body == null || body.length() == 0) {
			return null;
		}
		int under = body.indexOf('_');
		if (under < 0) {
			return body;
		}
		return body.substring(0, under);
	}

	/**
	 * 拡張子（「.」を含まない）。拡張子が無い場合は空文字列。
	 * @param name ファイル名またはパス
	 * @return 拡張子、nullにはnull
	 */
	public static String getExtension(String name) {
		if (name == null) {
			return null;
		}
		int dot = indexOfExtensionDot(name);
		if (dot < 0) {
			return "";
		}
		return name.substring(dot + 1);
	}

	/**
	 * 拡張子（「.」を含まない）。拡張子が無い場合はnull。
	 * @param name ファイル名またはパス
	 * @return 拡張子、無い場合はnull
	 */
	public static String getFileExtension(String name) {
		if (name == null) {
			return null;
		}
		int dot = indexOfExtensionDot(name);
		if (dot < 0 || dot == name.length() - 1) {
			return null;
		}
		return name.substring(dot + 1);
	}

	/**
	 * 拡張子があるか。パスの場合はファイル名の部分だけを見る。
	 * @param name ファイル名またはパス
	 * @return ある場合true
	 */
	public static boolean hasExtension(String name) {
		return getFileExtension(name) != null;
	}

	/**
	 * 拡張子を替えた名前。拡張子が無い場合は付ける。「C:\a\b.shp」を「ini」にすると「C:\a\b.ini」。
	 * @param name ファイル名またはパス
	 * @param extension 新しい拡張子（「.」は付けても付けなくてもよい）
	 * @return 名前
	 */
	public static String getChangedExtension(String name, String extension) {
		if (name == null) {
			return null;
		}
		String ext = extension.startsWith(".") ? extension.substring(1) : extension;
		return getBodyName(name) + "." + ext;
	}

	/**
	 * 指定の拡張子で終わっていなければ、その拡張子を付ける。「out」は「out.csv」、「out.csv」はそのまま。
	 * @param name ファイル名またはパス
	 * @param extension 拡張子（「.」は付けても付けなくてもよい）
	 * @param isIgnoreCase 今の拡張子との比較で大文字と小文字を区別しない場合true
	 * @return 名前
	 */
	public static String appendExtension(String name, String extension, boolean isIgnoreCase) {
		if (name == null) {
			return null;
		}
		String ext = extension.startsWith(".") ? extension.substring(1) : extension;
		String ext0 = getFileExtension(name);
		if (ext0 != null) {
			if (isIgnoreCase ? ext0.equalsIgnoreCase(ext) : ext0.equals(ext)) {
				return name;
			}
		}
		return name + "." + ext;
	}

	/**
	 * ファイル名に使えない文字（\ / : * ? " < > |）と制御文字を取り除く。
	 * @param string 文字列
	 * @return 文字列、nullにはnull
	 */
	public static String deleteCharForFileName(String string) {
		if (string == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(string.length());
		for (int ii = 0; ii < string.length(); ii++) {
			char c = string.charAt(ii);
			if (c < ' ' || CHARS_NOT_FOR_FILE_NAME.indexOf(c) >= 0) {
				continue;
			}
			builder.append(c);
		}
		return builder.toString();
	}

	//--------------------------------------------------------------------
	// 数値の判定
	//--------------------------------------------------------------------

	/**
	 * 符号付きの数字列か（「12」「-3」「+4」）。空白は含まない。
	 */
	private static boolean isDigits(String string, int start, boolean needDigit) {
		int length = string.length();
		if (start >= length) {
			return !needDigit;
		}
		for (int ii = start; ii < length; ii++) {
			char c = string.charAt(ii);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 数値か。符号、数字、小数点（「12」「-1.5」「.5」「3.」）。指数と空白は数値としない。
	 * @param string 文字列
	 * @return 数値の場合true
	 */
	public static boolean isNumber(String string) {
		if (string == null || string.length() == 0) {
			return false;
		}
		int start = (string.charAt(0) == '-' || string.charAt(0) == '+') ? 1 : 0;
		String body = string.substring(start);
		int dot = body.indexOf('.');
		if (dot < 0) {
			return body.length() > 0 && isDigits(body, 0, true);
		}
		String intPart = body.substring(0, dot);
		String decPart = body.substring(dot + 1);
		if (intPart.length() == 0 && decPart.length() == 0) {
			return false;
		}
		return isDigits(intPart, 0, false) && isDigits(decPart, 0, false);
	}

	/**
	 * 指数表記も含めて数値か（「1.5E-3」「2e5」）。
	 * @param string 文字列
	 * @return 数値の場合true
	 */
	public static boolean isNumberExponent(String string) {
		if (string == null || string.length() == 0) {
			return false;
		}
		int e = Math.max(string.indexOf('e'), string.indexOf('E'));
		if (e < 0) {
			return isNumber(string);
		}
		String exponent = string.substring(e + 1);
		if (exponent.length() > 0 && (exponent.charAt(0) == '-' || exponent.charAt(0) == '+')) {
			exponent = exponent.substring(1);
		}
		return isNumber(string.substring(0, e)) && exponent.length() > 0 && isDigits(exponent, 0, true);
	}

	/**
	 * 整数か（「12」「-3」）。小数点と空白は含まない。
	 * @param string 文字列
	 * @return 整数の場合true
	 */
	public static boolean isIntegerNumber(String string) {
		if (string == null || string.length() == 0) {
			return false;
		}
		int start = (string.charAt(0) == '-' || string.charAt(0) == '+') ? 1 : 0;
		return isDigits(string, start, true);
	}

	/**
	 * 前後の空白を除くと整数か（「  120」）。
	 * @param string 文字列
	 * @return 整数の場合true
	 */
	public static boolean isIntegerNumberWithSpace(String string) {
		if (string == null) {
			return false;
		}
		return isIntegerNumber(string.trim());
	}

	/**
	 * 前後の空白を除くと整数で、intの範囲に収まるか。
	 * @param string 文字列
	 * @return intにできる場合true
	 */
	public static boolean isInsideInteger(String string) {
		if (!isIntegerNumberWithSpace(string)) {
			return false;
		}
		try {
			Integer.parseInt(string.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 小数点の付いた数値か（「12.5」「-0.25」）。整数形式はfalse。
	 * @param string 文字列
	 * @return 小数点付きの数値の場合true
	 */
	public static boolean isFloatNumberWithDot(String string) {
		return isNumber(string) && string.indexOf('.') >= 0;
	}

	/**
	 * 数値の小数点以下の桁数。「12.50」は2、「12」は0。
	 * @param string 文字列
	 * @return 桁数、数値でない場合は-1
	 */
	public static int getNumberDigit(String string) {
		if (!isNumber(string)) {
			return -1;
		}
		int dot = string.indexOf('.');
		if (dot < 0) {
			return 0;
		}
		return string.length() - dot - 1;
	}

	/**
	 * 小数点以下の桁数。指数の部分は数えない。「139.12345」は5、小数点が無い場合は0。
	 * @param string 数値の文字列
	 * @return 桁数
	 */
	public static int getDecimalPlace(String string) {
		if (string == null) {
			return 0;
		}
		int dot = string.indexOf('.');
		if (dot < 0) {
			return 0;
		}
		int count = 0;
		for (int ii = dot + 1; ii < string.length(); ii++) {
			char c = string.charAt(ii);
			if (c < '0' || c > '9') {
				break;
			}
			count++;
		}
		return count;
	}

	//--------------------------------------------------------------------
	// 数値への変換
	//--------------------------------------------------------------------

	/**
	 * 実数に変換する。前後の空白は除く。変換できない場合は0.0（エラーログに残す）。
	 * @param string 文字列
	 * @return 値
	 */
	public static double parseDouble(String string) {
		if (string == null) {
			ErrorLog.println("StringUtil::parseDouble null");
			return 0.0;
		}
		try {
			return Double.parseDouble(trimSpace(string));
		} catch (NumberFormatException e) {
			ErrorLog.println("StringUtil::parseDouble [" + string + "]");
			return 0.0;
		}
	}

	/**
	 * 実数に変換する。前後の空白は除く。変換できない場合は0.0（エラーログに残す）。
	 * @param string 文字列
	 * @return 値
	 */
	public static float parseFloat(String string) {
		return (float) parseDouble(string);
	}

	/**
	 * 整数に変換する。前後の空白は除く。変換できない場合は0（エラーログに残す）。
	 * @param string 文字列
	 * @return 値
	 */
	public static int parseInt(String string) {
		if (string == null) {
			ErrorLog.println("StringUtil::parseInt null");
			return 0;
		}
		try {
			return Integer.parseInt(trimSpace(string));
		} catch (NumberFormatException e) {
			ErrorLog.println("StringUtil::parseInt [" + string + "]");
			return 0;
		}
	}

	//--------------------------------------------------------------------
	// 分割
	//--------------------------------------------------------------------

	/**
	 * 空白（スペース、タブ、改行、全角スペース）で分割する。続く空白は一つの区切り。
	 * 「 1.0  2.0 3.0」は3つ、空白だけなら長さ0。
	 * @param string 文字列
	 * @return 分割した文字列、nullにはnull
	 */
	public static String[] parseSpaceToStrinng(String string) {
		return parseAnyToString(string, " \t\r\n\f\u3000");
	}

	/**
	 * 区切り文字のどれかで分割する。続く区切り文字は一つの区切りで、空の項目は作らない。
	 * 「aa-bb-cc-rest.edem」を「-」で分けると4つ。
	 * @param string 文字列
	 * @param delimiters 区切り文字の並び（「, \t」など）
	 * @return 分割した文字列、nullにはnull
	 */
	public static String[] parseAnyToString(String string, String delimiters) {
		if (string == null) {
			return null;
		}
		StringTokenizer tokenizer = new StringTokenizer(string, delimiters);
		String[] result = new String[tokenizer.countTokens()];
		for (int ii = 0; ii < result.length; ii++) {
			result[ii] = tokenizer.nextToken();
		}
		return result;
	}

	/**
	 * 一つの文字で分割する。空の項目も残す（「a,,b,」は「a」「」「b」「」）。
	 */
	private static String[] parseCharToString(String string, char delimiter) {
		if (string == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		int start = 0;
		while (true) {
			int index = string.indexOf(delimiter, start);
			if (index < 0) {
				list.add(string.substring(start));
				break;
			}
			list.add(string.substring(start, index));
			start = index + 1;
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * カンマで分割する。空の項目も残し、空白はそのまま。「1,,3」は「1」「」「3」。
	 * @param string 文字列
	 * @return 分割した文字列、nullにはnull
	 */
	public static String[] parseCommaToString(String string) {
		return parseCharToString(string, ',');
	}

	/**
	 * コロンで分割する。空の項目も残す。「urn:ogc:def:crs:EPSG::6677」は7つ（6番目が空）。
	 * @param string 文字列
	 * @return 分割した文字列、nullにはnull
	 */
	public static String[] parseColonToString(String string) {
		return parseCharToString(string, ':');
	}

	/**
	 * カンマで分割して、前後の空白を除いた空でない項目のリストにする。「a, b,,c」は「a」「b」「c」。
	 * @param string 文字列
	 * @return 項目のリスト、nullにはnull
	 */
	public static ArrayList<String> parseComma(String string) {
		String[] strings = parseCommaToString(string);
		if (strings == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>(strings.length);
		for (int ii = 0; ii < strings.length; ii++) {
			String item = trimSpace(strings[ii]);
			if (item.length() > 0) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 各項目からカンマを取り除く（配列の中身を書き換える）。「1,234」は「1234」。
	 * @param strings 項目の配列
	 */
	public static void removeComma(String[] strings) {
		if (strings == null) {
			return;
		}
		for (int ii = 0; ii < strings.length; ii++) {
			strings[ii] = removeAny(strings[ii], ',');
		}
	}

	/**
	 * 角括弧の中の文字列を順に取り出す。「A[1:2] B[3:4]」は「1:2」「3:4」。
	 * @param string 文字列
	 * @return 括弧の中の文字列、括弧が無い場合はnull
	 */
	public static String[] getInsideSquareBracket(String string) {
		if (string == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		int start = 0;
		while (true) {
			int open = string.indexOf('[', start);
			if (open < 0) {
				break;
			}
			int close = string.indexOf(']', open + 1);
			if (close < 0) {
				break;
			}
			list.add(string.substring(open + 1, close));
			start = close + 1;
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new String[list.size()]);
	}

	//--------------------------------------------------------------------
	// 空白
	//--------------------------------------------------------------------

	/** 空白の文字か（制御文字、半角スペース、全角スペース） */
	private static boolean isSpaceChar(char c) {
		return c <= ' ' || c == '\u3000';
	}

	/** 前後の空白を除く */
	private static String trimSpace(String string) {
		return removeLastSpace(removeFirstSpace(string));
	}

	/**
	 * 先頭の空白（半角、全角、タブ）を取り除く。
	 * @param string 文字列
	 * @return 文字列、nullにはnull
	 */
	public static String removeFirstSpace(String string) {
		if (string == null) {
			return null;
		}
		int start = 0;
		while (start < string.length() && isSpaceChar(string.charAt(start))) {
			start++;
		}
		return string.substring(start);
	}

	/**
	 * 末尾の空白（半角、全角、タブ）を取り除く。
	 * @param string 文字列
	 * @return 文字列、nullにはnull
	 */
	public static String removeLastSpace(String string) {
		if (string == null) {
			return null;
		}
		int end = string.length();
		while (end > 0 && isSpaceChar(string.charAt(end - 1))) {
			end--;
		}
		return string.substring(0, end);
	}

	/**
	 * 半角スペースをすべて取り除く。「09LD 1234」は「09LD1234」。
	 * @param string 文字列
	 * @return 文字列、nullにはnull
	 */
	public static String removeSpace(String string) {
		return removeAny(string, ' ');
	}

	/**
	 * 指定の文字をすべて取り除く。「5339-45-67」から「-」を除くと「53394567」。
	 * @param string 文字列
	 * @param c 取り除く文字
	 * @return 文字列、nullにはnull
	 */
	public static String removeAny(String string, char c) {
		if (string == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(string.length());
		for (int ii = 0; ii < string.length(); ii++) {
			char c0 = string.charAt(ii);
			if (c0 != c) {
				builder.append(c0);
			}
		}
		return builder.toString();
	}

	/**
	 * 空白（半角、全角、タブ）だけか。nullと空文字列もtrue。
	 * @param string 文字列
	 * @return 空白だけの場合true
	 */
	public static boolean isSpaceAll(String string) {
		if (string == null) {
			return true;
		}
		for (int ii = 0; ii < string.length(); ii++) {
			if (!isSpaceChar(string.charAt(ii))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 空白（半角、全角、タブ）だけか。nullと空文字列もtrue。
	 * @param string 文字列
	 * @return 空白だけの場合true
	 */
	public static boolean isAllSpace(String string) {
		return isSpaceAll(string);
	}

	//--------------------------------------------------------------------
	// 全角と半角、文字コード
	//--------------------------------------------------------------------

	/** 半角文字か（ASCIIと半角カナ） */
	private static boolean isHalfChar(char c) {
		return c <= '\u007e' || ('\uff61' <= c && c <= '\uff9f');
	}

	/**
	 * 全角文字だけの文字列か。
	 * @param string 文字列
	 * @return 1文字以上で、すべて全角の場合true
	 */
	public static boolean isFullString(String string) {
		if (string == null || string.length() == 0) {
			return false;
		}
		for (int ii = 0; ii < string.length(); ii++) {
			if (isHalfChar(string.charAt(ii))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 全角にする。英数字と記号は全角、スペースは全角スペース、半角カナは全角カナ（濁点は前の文字と合わせる）。
	 * 「A-1」は「Ａ－１」。
	 * @param string 文字列
	 * @param isKeepKana 半角カナを変えない場合true
	 * @return 全角の文字列、nullにはnull
	 */
	public static String getFullString(String string, boolean isKeepKana) {
		if (string == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(string.length());
		int ii = 0;
		while (ii < string.length()) {
			char c = string.charAt(ii);
			if (c == ' ') {
				builder.append('\u3000');
			} else if ('!' <= c && c <= '~') {
				builder.append((char) (c - '!' + '\uff01'));
			} else if ('\uff61' <= c && c <= '\uff9f' && !isKeepKana) {
				int end = ii;
				while (end < string.length() && '\uff61' <= string.charAt(end) && string.charAt(end) <= '\uff9f') {
					end++;
				}
				builder.append(Normalizer.normalize(string.substring(ii, end), Normalizer.Form.NFKC));
				ii = end;
				continue;
			} else {
				builder.append(c);
			}
			ii++;
		}
		return builder.toString();
	}

	/**
	 * 全角の英数字と記号を半角に、全角スペースを半角スペースにする。「Ａ－１」は「A-1」。
	 * @param string 文字列
	 * @return 文字列、nullにはnull
	 */
	public static String getHalfString(String string) {
		if (string == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(string.length());
		for (int ii = 0; ii < string.length(); ii++) {
			char c = string.charAt(ii);
			if (c == '\u3000') {
				builder.append(' ');
			} else if ('\uff01' <= c && c <= '\uff5e') {
				builder.append((char) (c - '\uff01' + '!'));
			} else if (c == '\u2212') {
				builder.append('-');
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * 文字列がすべて指定の文字コードで表せるか。
	 * @param string 文字列
	 * @param charsetName 文字コード名（「Shift_JIS」など）
	 * @return 表せる場合true
	 */
	public static boolean isSpecifiedCharacterCode(String string, String charsetName) {
		if (string == null) {
			return false;
		}
		try {
			return Charset.forName(charsetName).newEncoder().canEncode(string);
		} catch (IllegalArgumentException e) {
			ErrorLog.println("StringUtil::isSpcesifiedCharacterCode unknown " + charsetName);
			return false;
		}
	}

	/**
	 * JIS（ISO-2022-JP、エスケープシーケンス付き）のバイト列から文字列を作る。
	 * @param bytes バイト列
	 * @return 文字列
	 * @throws UnsupportedEncodingException JISが使えない場合
	 */
	public static String newFromJisBytes(byte[] bytes) throws UnsupportedEncodingException {
		return new String(bytes, "ISO-2022-JP");
	}

	//--------------------------------------------------------------------
	// 配列
	//--------------------------------------------------------------------

	/**
	 * リストや集合を文字列の配列にする。
	 * @param collection 文字列のリストまたは集合
	 * @return 配列、nullにはnull
	 */
	public static String[] systemArraycopy(Collection<String> collection) {
		if (collection == null) {
			return null;
		}
		return collection.toArray(new String[collection.size()]);
	}

	/**
	 * 二つの文字列のうち、nullでも空でもないものを並べた配列にする。
	 * @param string0 文字列
	 * @param string1 文字列
	 * @return 配列、どちらも空の場合はnull
	 */
	public static String[] systemArraycopy(String string0, String string1) {
		ArrayList<String> list = new ArrayList<String>(2);
		if (string0 != null && string0.length() > 0) {
			list.add(string0);
		}
		if (string1 != null && string1.length() > 0) {
			list.add(string1);
		}
		if (list.isEmpty()) {
			return null;
		}
		return systemArraycopy(list);
	}

	/**
	 * nullを含む文字列の配列を並べ替えた新しい配列。nullは最後に置く。元の配列は変えない。
	 * @param strings 配列
	 * @return 並べ替えた配列、nullにはnull
	 */
	public static String[] sortWithNull(String[] strings) {
		if (strings == null) {
			return null;
		}
		String[] sorted = strings.clone();
		Arrays.sort(sorted, (a, b) -> {
			if (a == null) {
				return b == null ? 0 : 1;
			}
			if (b == null) {
				return -1;
			}
			return a.compareTo(b);
		});
		return sorted;
	}
}
