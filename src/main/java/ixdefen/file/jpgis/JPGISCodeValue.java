package ixdefen.file.jpgis;

import ixdefen.util.Reportable;

/*
 * コードリストのコード値である。下位のコードリストを持つことがある。
 */
class JPGISCodeValue implements Comparable<JPGISCodeValue> {

	// コードである。
	private String code;
	// ラベルである。
	private String label;
	// 階層化されたコードの下位のコードリストである。無い場合はnull。
	private JPGISCodeList jpgisCodeList;

	JPGISCodeValue(String code, String label) {
		this.code = code;
		this.label = label;
	}

	final String getCode() {
		return this.code;
	}

	final String getLabel() {
		return this.label;
	}

	/*
	 * 下位のコードリストを返す。無い場合はnull。
	 */
	final JPGISCodeList getCodeList() {
		return this.jpgisCodeList;
	}

	final void setCodeList(JPGISCodeList jpgisCodeList) {
		this.jpgisCodeList = jpgisCodeList;
	}

	/*
	 * コードの順に並べる。
	 */
	public int compareTo(JPGISCodeValue that) {
		return this.code.compareTo(that.code);
	}

	/*
	 * コード値と下位のコードリストをレポートする。
	 */
	void report(Reportable reportable, int level) {
		StringBuffer sb = new StringBuffer();
		for (int ii = 0; ii < level; ii++) {
			sb.append('\t');
		}
		sb.append(this.code);
		sb.append(' ');
		sb.append(this.label);
		reportable.report(3, sb.toString());
		if (this.jpgisCodeList != null) {
			this.jpgisCodeList.report(reportable, level + 1);
		}
	}
}
