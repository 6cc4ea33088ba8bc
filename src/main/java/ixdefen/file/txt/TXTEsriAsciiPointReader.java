package ixdefen.file.txt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import ixdefen.geometry.PointProcessor;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/** <b>TXT入力（ESRI ASCII Rasterファイル形式）</b><br>
 * ヘッダ（NCOLS, NROWS, XLLCORNER か XLLCENTER, YLLCORNER か YLLCENTER, CELLSIZE, NODATA_VALUE）の後に、
 * 上の行から下の行へ、各行は西から東へ値が並ぶ。格子点はセルの中心。
 */
public class TXTEsriAsciiPointReader {

	private int ncols = 0;
	private int nrows = 0;
	/** 左下のセルの中心 */
	private double xllCenter = 0.0;
	private double yllCenter = 0.0;
	private double cellSize = 0.0;
	private double noDataValue = -9999.0;

	/** セルの大きさ（readWholeの後） */
	public double getCellSize() {
		return cellSize;
	}

	/**
	 * ファイル全体を読み、NODATA_VALUE でないセルの中心を processor に渡す。
	 * @param file .ascファイル
	 * @param processor 点の受け取り先
	 * @param measurable 経過表示と中止、nullでもよい
	 * @param reportable 報告先
	 * @return 読めたときtrue
	 */
	public boolean readWhole(File file, PointProcessor processor, MeasurableAction measurable, Reportable reportable) {
		int count = 0;
		try (BufferedReader reader = TXTFileUtil.openReader(file)) {
			String firstData = readHeader(reader);
			if (ncols <= 0 || nrows <= 0 || cellSize <= 0.0) {
				reportable.report(4, file.getAbsolutePath() + " ESRI ASCII Rasterのヘッダが正しくありません");
				return false;
			}
			int index = 0;
			int total = ncols * nrows;
			String line = firstData;
			while (line != null && index < total) {
				StringTokenizer tokenizer = new StringTokenizer(line, " \t,");
				while (tokenizer.hasMoreTokens() && index < total) {
					String token = tokenizer.nextToken();
					int row = index / ncols;
					int col = index % ncols;
					index++;
					if (!StringUtil.isNumberExponent(token)) {
						reportable.report(4, file.getAbsolutePath() + " 数値ではない値 [" + token + "] 行=" + (row + 1) + " 列=" + (col + 1));
						return false;
					}
					double z = Double.parseDouble(token);
					if (z == noDataValue) {
						continue;
					}
					double x = xllCenter + col * cellSize;
					double y = yllCenter + (nrows - 1 - row) * cellSize;
					processor.processXyz(x, y, z);
					count++;
				}
				if (measurable != null) {
					if (measurable.measureCanceled) {
						return false;
					}
				}
				line = reader.readLine();
			}
			if (index < total) {
				reportable.report(4, file.getAbsolutePath() + " 値の数が足りません " + Fmt.insertComma(index) + " / " + Fmt.insertComma(total));
				return false;
			}
		} catch (IOException e) {
			reportable.report(4, file.getAbsolutePath() + " 読み込みでエラーが発生しました " + e.getMessage());
			return false;
		}
		reportable.reportOpen(file, "NCOLS=" + ncols + " NROWS=" + nrows + " CELLSIZE=" + cellSize
			+ " 値が有効な点数=" + Fmt.insertComma(count));
		return true;
	}

	/**
	 * ヘッダを読む。キーワードで始まらない最初の行（値の行）を返す。
	 */
	private String readHeader(BufferedReader reader) throws IOException {
		boolean isCornerX = false;
		boolean isCornerY = false;
		double xll = 0.0;
		double yll = 0.0;
		String line;
		while ((line = reader.readLine()) != null) {
			String[] item = StringUtil.parseSpaceToStrinng(line);
			if (item.length == 0) {
				continue;
			}
			String key = item[0].toUpperCase();
			if (item.length < 2 || !Character.isLetter(key.charAt(0))) {
				break;
			}
			double value = StringUtil.parseDouble(item[1]);
			if (key.equals("NCOLS")) {
				ncols = (int) value;
			} else if (key.equals("NROWS")) {
				nrows = (int) value;
			} else if (key.equals("XLLCORNER")) {
				xll = value;
				isCornerX = true;
			} else if (key.equals("XLLCENTER")) {
				xll = value;
			} else if (key.equals("YLLCORNER")) {
				yll = value;
				isCornerY = true;
			} else if (key.equals("YLLCENTER")) {
				yll = value;
			} else if (key.equals("CELLSIZE")) {
				cellSize = value;
			} else if (key.equals("NODATA_VALUE")) {
				noDataValue = value;
			} else {
				break;
			}
		}
		xllCenter = isCornerX ? xll + cellSize / 2.0 : xll;
		yllCenter = isCornerY ? yll + cellSize / 2.0 : yll;
		return line;
	}
}
