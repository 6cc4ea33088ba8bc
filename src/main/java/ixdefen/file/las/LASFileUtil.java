package ixdefen.file.las;

import java.io.File;
import java.nio.charset.StandardCharsets;

import ixdefen.util.Reportable;

/**
 * LASファイルの一覧などの補助処理
 */
public class LASFileUtil {

	/**
	 * フォルダ内の.lasファイルの一覧を取得します
	 * @param folder フォルダ
	 * @param reportable 無いときの報告先
	 * @return .lasファイルの一覧、無いときはnull
	 */
	public static File[] listupLasFiles(File folder, Reportable reportable) {
		return LASFileFilter.listLasFiles(folder, reportable);
	}

	/**
	 * ヘッダの固定長の文字欄 (後ろが0で埋まる) を文字列にします
	 * @param bytes 文字欄
	 * @return 最初の0の手前までの文字列
	 */
	static String toText(byte[] bytes) {
		int length = 0;
		while (length < bytes.length && bytes[length] != 0) {
			length++;
		}
		return new String(bytes, 0, length, StandardCharsets.ISO_8859_1).trim();
	}
}
