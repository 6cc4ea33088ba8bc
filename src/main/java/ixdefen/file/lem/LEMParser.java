package ixdefen.file.lem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import ixdefen.geometry.Rect2d;
import ixdefen.util.EncodingSet;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * LEMファイル(.lem)を読む。
 * <ul>
 * <li>範囲は同じ名前の.csv（{@link LEMCsvReader}）、格子の大きさはファイル名の接尾辞（_5g.lem など）から。
 * <li>1行が格子の1行で、北から南へ。先頭10桁が行番号（1から）、続いて西から東へ標高が5桁ずつ。
 * <li>標高は0.1m単位の整数。-1111（データなし）の格子点は渡さない。
 * </ul>
 */
public class LEMParser {

	static final int WIDTH_ROW_NUMBER = 10;
	static final int WIDTH_VALUE = 5;

	/**
	 * LEMファイルを読み、格子点を parsable に渡す。
	 * @param fileLem LEMファイル
	 * @param rect2dFilter この矩形の中（境界を含む）の格子点だけ渡す、nullのときは全部
	 * @param parsable 格子点の受け取り先
	 * @param reportable 報告先、nullのときは報告しない
	 * @return 読めたときtrue
	 */
	public boolean readLemFile(File fileLem, Rect2d rect2dFilter, LEMParsable parsable, Reportable reportable) {
		Rect2d rect2d = LEMFileUtil.getSheetRect(fileLem, reportable);
		if (rect2d == null) {
			return false;
		}
		double gridSize = LEMFileUtil.getGridSize(fileLem);
		double half = gridSize / 2.0;
		int lineNumber = 0;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileLem), EncodingSet.ENCODING_WINDOWS_31J))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				if (line.trim().length() == 0) {
					continue;
				}
				String rowString = line.substring(0, Math.min(WIDTH_ROW_NUMBER, line.length())).trim();
				if (!StringUtil.isIntegerNumber(rowString)) {
					report(reportable, fileLem.getAbsolutePath() + " " + lineNumber + "行目の行番号[" + rowString + "]が数値ではありません");
					return false;
				}
				int row = Integer.parseInt(rowString) - 1;
				double y = rect2d.maxY - half - gridSize * row;
				for (int col = 0; ; col++) {
					int start = WIDTH_ROW_NUMBER + col * WIDTH_VALUE;
					if (start + WIDTH_VALUE > line.length()) {
						break;
					}
					String value = line.substring(start, start + WIDTH_VALUE).trim();
					if (!StringUtil.isIntegerNumber(value)) {
						report(reportable, fileLem.getAbsolutePath() + " " + lineNumber + "行目の" + (col + 1) + "番目の標高[" + value + "]が数値ではありません");
						return false;
					}
					if (LEMFileUtil.ALTITUDE_NO_DATA_INT == Integer.parseInt(value)) {
						continue;
					}
					double x = rect2d.minX + half + gridSize * col;
					if (rect2dFilter != null && (x < rect2dFilter.minX || x > rect2dFilter.maxX || y < rect2dFilter.minY || y > rect2dFilter.maxY)) {
						continue;
					}
					parsable.processPoint(x, y, value);
				}
			}
		} catch (IOException e) {
			report(reportable, fileLem.getAbsolutePath() + " 読み込みでエラーが発生しました " + e.getMessage());
			return false;
		}
		return true;
	}

	private static void report(Reportable reportable, String message) {
		if (reportable != null) {
			reportable.report(4, message);
		}
	}
}
