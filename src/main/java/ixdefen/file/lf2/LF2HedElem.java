package ixdefen.file.lf2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * 地区別情報。項目ごとの値を持ち、地区別情報ファイル（.hed、1行が「項目名,値」のシフトJIS）に書く。
 */
public class LF2HedElem {
	/** 項目名 */
	public static final String[] ITEM_NAME = {
		"都道府県名", "市区町村名", "市区町村コード", "地区名", "調査年度", "座標系番号", "作業機関" };
	/** 書くときの文字コード */
	private static final String CHARSET = "MS932";

	/** 項目ごとの値 */
	private final String[] value = new String[ITEM_NAME.length];

	public LF2HedElem() {
		for (int ii = 0; ii < value.length; ii++) {
			value[ii] = "";
		}
	}

	/**
	 * @param index 項目の番号 (ITEM_NAME の順)
	 */
	public String getValue(int index) {
		return value[index];
	}

	/**
	 * @param index 項目の番号 (ITEM_NAME の順)
	 * @param value_ 値（null は空にする。カンマと改行は使えないので空白にする）
	 */
	public void setValue(int index, String value_) {
		value[index] = (value_ == null) ? "" : value_.replaceAll("[,\\r\\n]", " ").trim();
	}

	/**
	 * 地区別情報ファイルに書く
	 * @return 書けたとき true
	 */
	public boolean writeHedFile(File file, Reportable reportable) {
		PrintStream wr = null;
		try {
			wr = new PrintStream(new FileOutputStream(file), false, CHARSET);
			for (int ii = 0; ii < ITEM_NAME.length; ii++) {
				wr.print(ITEM_NAME[ii] + "," + value[ii] + "\r\n");
			}
			wr.flush();
			if (wr.checkError()) {
				reportable.report(4, file.getAbsolutePath() + " が書き込めません");
				return false;
			}
			return true;
		} catch (IOException e) {
			ErrorLog.println("LF2HedElem::writeHedFile " + e);
			reportable.report(4, file.getAbsolutePath() + " が書き込めません " + e.getMessage());
			return false;
		} finally {
			if (wr != null) {
				wr.close();
			}
		}
	}
}
