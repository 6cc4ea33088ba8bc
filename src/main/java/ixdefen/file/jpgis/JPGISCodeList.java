/*
 * Keeps a named code list that maps code strings to code values, and a value may point to a nested
 * code list. A code path can therefore be resolved to a label one level at a time. Values are
 * added with addCodeValue and reported in sorted order under an indented header line.
 */
package ixdefen.file.jpgis;

import java.util.Arrays;
import java.util.HashMap;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/*
 * コードリストを表すクラスである。
 */
class JPGISCodeList {

	// コードリストの名前である。
	private String name;
	// コードリストの説明である。
	private String description;
	// キーがコード値で、値がコード値のインスタンスである。
	private HashMap hashMap;

	/*
	 * 名前と説明を指定してコードリストを作成する。
	 */
	JPGISCodeList(String name, String description) {
		this.hashMap = new HashMap();
		this.name = name;
		this.description = description;
		// An empty or null name is still accepted; it is only passed to ErrorLog.
		if (name == null || name.length() == 0) {
			ErrorLog.println("JPGISCodeList::JPGISCodeList name=[" + name + "]");
		}
	}

	/*
	 * 説明なしでコードリストを作成する。
	 */
	JPGISCodeList(String name) {
		this.hashMap = new HashMap();
		this.name = name;
		this.description = null;
		if (name == null || name.length() == 0) {
			ErrorLog.println("JPGISCodeList::JPGISCodeList name=[" + name + "]");
		}
	}

	/*
	 * コードリストにコード値を追加する。
	 */
	JPGISCodeValue addCodeValue(String code, String label) {
		JPGISCodeValue jpgisCodeValue = new JPGISCodeValue(code, label);
		// A repeated code replaces the earlier value in the map.
		this.hashMap.put(code, jpgisCodeValue);
		return jpgisCodeValue;
	}

	/*
	 * コードリストの名前を返す。
	 */
	final String getName() {
		return this.name;
	}

	/*
	 * コードリストからコード値を探して、ラベルを返す。
	 */
	final String getLabel(String code) {
		JPGISCodeValue jpgisCodeValue = (JPGISCodeValue) this.hashMap.get(code);
		if (jpgisCodeValue != null) {
			return jpgisCodeValue.getLabel();
		}
		return null;
	}

	/*
	 * 階層化されたコードを、indexの位置から下位のコードリストへたどって、ラベルを返す。
	 */
	final String getLabel(String code[], int index) {
		// For codes [A, B] at index 0, A is found here, then B is looked up in A's nested list and
		// its label is returned. Any missing code or missing nested list gives null.
		JPGISCodeValue jpgisCodeValue = (JPGISCodeValue) this.hashMap.get(code[index]);
		if (jpgisCodeValue != null) {
			if (index < code.length - 1) {
				JPGISCodeList that = jpgisCodeValue.getCodeList();
				if (that != null) {
					return that.getLabel(code, index + 1);
				} else {
					Chk.wrt("JPGISCodeList::getLabel null that");
					return null;
				}
			} else {
				return jpgisCodeValue.getLabel();
			}
		}
		return null;
	}

	/*
	 * コードリストとそのコード値をレポートする。
	 */
	void report(Reportable reportable, int level) {
		StringBuffer sb =  new StringBuffer();
		for (int ii = 0; ii < level; ii++) {
			sb.append('\t');
		}
		sb.append(this.name);
		if (this.description != null) {
			sb.append(' ');
			sb.append(this.description);
		}
		reportable.report(3, sb.toString());
		if (!this.hashMap.isEmpty()) {
			Object[] aa = this.hashMap.values().toArray();
			// Sorting relies on the natural ordering of the code values, and each one is reported
			// one tab level deeper.
			Arrays.sort(aa);
			for (int ii = 0; ii < aa.length; ii++) {
				JPGISCodeValue jpgisCodeValue = (JPGISCodeValue) aa[ii];
				jpgisCodeValue.report(reportable, level + 1);
			}
		}
	}

}
