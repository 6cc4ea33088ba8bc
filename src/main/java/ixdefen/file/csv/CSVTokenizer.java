package ixdefen.file.csv;

/**
 * CSVの1行を列に分ける。
 * <ul>
 * <li>カンマで区切る。空の列も1つの列（「a,,b,」は「a」「」「b」「」の4列）。
 * <li>二重引用符で囲まれた列の中のカンマは区切りではない。引用符は外し、「""」は「"」にする。
 * </ul>
 */
public class CSVTokenizer {

	private final String line;
	/** 次の列の先頭位置。全部の列を返したら line.length() + 1 */
	private int position = 0;

	public CSVTokenizer(String line) {
		this.line = (line == null) ? "" : line;
		if (this.line.length() == 0) {
			// 空の行には列がない
			position = 1;
		}
	}

	/** まだ列があるときtrue */
	public boolean hasMoreTokens() {
		return position <= line.length();
	}

	/** 次の列。列がないときは null */
	public String nextToken() {
		if (!hasMoreTokens()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean isQuoted = false;
		int ii = position;
		for (; ii < line.length(); ii++) {
			char c = line.charAt(ii);
			if (isQuoted) {
				if (c == '"') {
					if (ii + 1 < line.length() && line.charAt(ii + 1) == '"') {
						sb.append('"');
						ii++;
					} else {
						isQuoted = false;
					}
				} else {
					sb.append(c);
				}
			} else if (c == '"') {
				isQuoted = true;
			} else if (c == ',') {
				break;
			} else {
				sb.append(c);
			}
		}
		// カンマの次から。行末で終わったときは行の長さ+1になり、列はもうない
		position = ii + 1;
		return sb.toString();
	}
}
