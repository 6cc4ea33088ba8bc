package ixdefen.file.jpgis;

import java.util.HashMap;

import ixdefen.util.Reportable;

/**
 * コードリストの表(名前からコードリストを引く)
 */
public class JPGISCodeTable {

	/** キーがコードリストの名前 */
	private HashMap<String, JPGISCodeList> hashMap = new HashMap<String, JPGISCodeList>();

	/**
	 * コード値を追加する。コードリストが無ければ作る
	 */
	public void addCodeValue(String codeListName, String code, String label) {
		JPGISCodeList jpgisCodeList = hashMap.get(codeListName);
		if (jpgisCodeList == null) {
			jpgisCodeList = new JPGISCodeList(codeListName);
			hashMap.put(codeListName, jpgisCodeList);
		}
		jpgisCodeList.addCodeValue(code, label);
	}

	/**
	 * コードのラベル
	 * @return コードリストかコードが無い場合はnull
	 */
	public String getLabel(String codeListName, String code) {
		JPGISCodeList jpgisCodeList = hashMap.get(codeListName);
		if (jpgisCodeList == null) return null;
		return jpgisCodeList.getLabel(code);
	}

	public boolean isEmpty() {
		return hashMap.isEmpty();
	}

	/**
	 * すべてのコードリストをレポートする
	 */
	public void report(Reportable reportable) {
		for (JPGISCodeList jpgisCodeList : hashMap.values()) {
			jpgisCodeList.report(reportable, 0);
		}
	}
}
