package ixdefen.file.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

import ixdefen.util.EncodingSet;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * CSVファイルの内容。1行を列の文字列の配列で持つ。
 * 列は {@link CSVTokenizer} で分ける（空の列も数え、二重引用符は外す）。
 * 文字コードの既定は Windows-31J。
 */
public class CSVData {

	/** 各行の列 */
	private final ArrayList<String[]> rows = new ArrayList<String[]>();
	/** 各行の読んだままの文字列 */
	private final ArrayList<String> lines = new ArrayList<String>();
	/** 読んだファイルのパス */
	protected String fullName = null;
	/** 読んだ各行の列（読んだときの写し） */
	protected String[][] content = null;

	public CSVData() {
	}

	//--------------------------------------------------------------------
	// 読み込み
	//--------------------------------------------------------------------

	/**
	 * CSVファイルを読む（Windows-31J）。
	 * @return 読んだ内容、読めないときはレポートしてnull
	 */
	public static CSVData readCsvFile(File file, Reportable reportable) {
		return readCsvFile(file, EncodingSet.ENCODING_WINDOWS_31J, reportable);
	}

	/**
	 * CSVファイルを文字コードを指定して読む。
	 * @return 読んだ内容、読めないときはレポートしてnull
	 */
	public static CSVData readCsvFile(File file, String encoding, Reportable reportable) {
		CSVData csvData = new CSVData();
		if (!csvData.read(file, 0, encoding, reportable)) {
			return null;
		}
		return csvData;
	}

	/**
	 * CSVファイルを読んでこのオブジェクトに入れる（Windows-31J）。
	 * @param fullName ファイルのパス
	 * @param name 報告に使う名前
	 * @return 読めたときtrue
	 */
	public boolean readCsvFile(String fullName, String name, Reportable reportable) {
		File file = new File(fullName);
		if (!file.isFile()) {
			if (reportable != null) {
				reportable.report(4, name + " ファイルがありません");
			}
			return false;
		}
		return read(file, 0, EncodingSet.ENCODING_WINDOWS_31J, reportable);
	}

	/**
	 * 行ごとに列の Vector を持つ Vector として読む。
	 * @return 行の Vector（各要素は列の文字列の Vector）、読めないときはnull
	 */
	public static Vector read(String path, Reportable reportable) {
		return read(new File(path), reportable);
	}

	/**
	 * 行ごとに列の Vector を持つ Vector として読む。
	 * @return 行の Vector（各要素は列の文字列の Vector）、読めないときはnull
	 */
	public static Vector read(File file, Reportable reportable) {
		CSVData csvData = readCsvFile(file, reportable);
		if (csvData == null) {
			return null;
		}
		Vector<Vector<String>> result = new Vector<Vector<String>>(csvData.getRowCount());
		for (int row = 0; row < csvData.getRowCount(); row++) {
			String[] columns = csvData.getString(row);
			Vector<String> vector = new Vector<String>(columns.length);
			for (int col = 0; col < columns.length; col++) {
				vector.add(columns[col]);
			}
			result.add(vector);
		}
		return result;
	}

	/**
	 * 先頭の skipRow 行を読み飛ばしてファイルを読む。
	 * @param encoding 文字コード、nullのときは Windows-31J
	 */
	boolean read(File file, int skipRow, String encoding, Reportable reportable) {
		rows.clear();
		lines.clear();
		if (!file.isFile()) {
			if (reportable != null) {
				reportable.report(4, file.getAbsolutePath() + " ファイルがありません");
			}
			return false;
		}
		String charset = (encoding == null) ? EncodingSet.ENCODING_WINDOWS_31J : encoding;
		int row = 0;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
			String line;
			while ((line = reader.readLine()) != null) {
				row++;
				if (row <= skipRow) {
					continue;
				}
				addLine(line);
			}
		} catch (UnsupportedEncodingException e) {
			if (reportable != null) {
				reportable.report(4, file.getAbsolutePath() + " 文字コード[" + charset + "]に対応していません");
			}
			return false;
		} catch (IOException e) {
			if (reportable != null) {
				reportable.report(4, file.getAbsolutePath() + " 読み込みでエラーが発生しました " + e.getMessage());
			}
			return false;
		}
		fullName = file.getAbsolutePath();
		content = rows.toArray(new String[rows.size()][]);
		if (reportable != null) {
			reportable.reportOpen(file, "行数=" + Fmt.insertComma(rows.size()));
		}
		return true;
	}

	/** 1行を列に分けて足す */
	void addLine(String line) {
		ArrayList<String> list = new ArrayList<String>();
		CSVTokenizer tokenizer = new CSVTokenizer(line);
		while (tokenizer.hasMoreTokens()) {
			list.add(tokenizer.nextToken());
		}
		rows.add(list.toArray(new String[list.size()]));
		lines.add(line);
	}

	//--------------------------------------------------------------------
	// 取得
	//--------------------------------------------------------------------

	/** 行数 */
	public int getRowCount() {
		return rows.size();
	}

	/** 行の列数。行がないときは0 */
	public int getColumnCount(int row) {
		if (row < 0 || row >= rows.size()) {
			return 0;
		}
		return rows.get(row).length;
	}

	/** 行の列の文字列。行か列がないときはnull */
	public String getString(int row, int column) {
		if (row < 0 || row >= rows.size()) {
			return null;
		}
		String[] columns = rows.get(row);
		if (column < 0 || column >= columns.length) {
			return null;
		}
		return columns[column];
	}

	/** 行の列の配列。行がないときはnull */
	public String[] getString(int row) {
		if (row < 0 || row >= rows.size()) {
			return null;
		}
		return rows.get(row);
	}

	/** 行の読んだままの文字列（カンマ区切り）。行がないときはnull */
	public String getStringWithComma(int row) {
		if (row < 0 || row >= lines.size()) {
			return null;
		}
		return lines.get(row);
	}
}
