/*
 * Wraps one fixed-width point row of an RND file and cuts fields out of it by character position
 * on each call, parsing coordinates through StringUtil.parseDouble.
 */
package ixdefen.file.rnd;

import ixdefen.util.StringUtil;

public class RNDPoint {
	private static final int INDEX_10 = 10;

	private static final int INDEX_26 = 26;

	private static final int INDEX_42 = 42;

	private static final int INDEX_54 = 54;

	private static final int INDEX_57 = 57;

	private static final int INDEX_60 = 60;

	private static final int LENGTH_01 = 1;

	private static final int LENGTH_08 = 8;

	private static final int LENGTH_10 = 10;

	private static final int LENGTH_14 = 14;

	private String stringRow;

	/**
	 * @param stringRow RNDファイルの固定長の行
	 */
	public RNDPoint(final String stringRow) {
		this.stringRow = stringRow;
	}

	public String getPointName() {
		// The point name is the first 8 characters, columns 0–7.
		return stringRow.substring(0, LENGTH_08);
	}

	public String getStringX() {
		// X sits at columns 26–39, after Y at 10–23, so the row order is name, Y, X, Z.
		return stringRow.substring(INDEX_26, INDEX_26 + LENGTH_14);
	}

	public double getCoordX() {
		return StringUtil.parseDouble(getStringX());
	}

	public String getStringY() {
		return stringRow.substring(INDEX_10, INDEX_10 + LENGTH_14);
	}

	public double getCoordY() {
		return StringUtil.parseDouble(getStringY());
	}

	public String getStringZ() {
		// Z is only 10 wide, columns 42–51.
		return stringRow.substring(INDEX_42, INDEX_42 + LENGTH_10);
	}

	public double getCoordZ() {
		return StringUtil.parseDouble(getStringZ());
	}

	public String getUseFlag() {
		// Flags are single characters at columns 54, 57 and 60; a row shorter than 61 characters
		// makes getDrawFlag throw StringIndexOutOfBoundsException.
		return stringRow.substring(INDEX_54, INDEX_54 + LENGTH_01);
	}

	public String getInsideFlag() {
		return stringRow.substring(INDEX_57, INDEX_57 + LENGTH_01);
	}

	public String getDrawFlag() {
		return stringRow.substring(INDEX_60, INDEX_60 + LENGTH_01);
	}
}
