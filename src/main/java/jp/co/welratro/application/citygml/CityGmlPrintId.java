package jp.co.welratro.application.citygml;

import java.util.HashMap;

/**
 * CityGMLに書き出す要素の gml:id を作る<br>
 * 接頭辞ごとに1からの番号を振り、「接頭辞_番号」とする。1回の変換で1つを使うので、同じ id は出ない。
 */
public class CityGmlPrintId {

	/** 接頭辞ごとの最後の番号 */
	private HashMap<String, Integer> hashMap = new HashMap<String, Integer>();

	/**
	 * 次の id を、タグ名の後ろにそのまま付ける形「 gml:id="接頭辞_番号"」で返す
	 * @param prefix 接頭辞(地物名、pol, line, pos など)
	 */
	public String createSpaceAndString(String prefix) {
		Integer last = hashMap.get(prefix);
		int number = (last == null) ? 1 : last.intValue() + 1;
		hashMap.put(prefix, Integer.valueOf(number));
		return " gml:id=\"" + prefix + "_" + number + "\"";
	}
}
