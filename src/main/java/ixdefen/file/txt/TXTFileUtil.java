package ixdefen.file.txt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import ixdefen.swing.MeasurableAction;
import ixdefen.util.EncodingSet;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * テキストファイル(.txt)の列挙と読み込み。
 */
public class TXTFileUtil {

	static final String STRING_TXT = "txt";

	/** TIN(.txt)の1行の列数（3頂点のXYZ） */
	static final int TIN_COLUMN_9 = 9;
	/** TIN(.txt)の1行の列数（3頂点のXYZと第１種認証コード） */
	static final int TIN_COLUMN_10 = 10;

	//---------------------------------------
	// フォルダ内の.txtファイルを名前順に列挙する
	// 見つからないときはレポートしてnullを返す
	//---------------------------------------
	public static File[] listupTxtFiles(File folder, Reportable reportable) {
		if (!folder.exists()) {
			reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
			return null;
		}
		if (!folder.isDirectory()) {
			reportable.report(4, "[" + folder.getAbsolutePath() + "]はフォルダではありません");
			return null;
		}
		File[] files = folder.listFiles();
		if (files == null || files.length == 0) {
			reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]にファイルがありません");
			return null;
		}
		ArrayList<File> list = new ArrayList<File>(files.length);
		for (int ii = 0; ii < files.length; ii++) {
			if (files[ii].isFile() && StringUtil.isSameExtension(files[ii].getName(), STRING_TXT)) {
				list.add(files[ii]);
			}
		}
		if (list.isEmpty()) {
			reportable.report(4, "フォルダ[" + folder.getAbsolutePath() + "]に.txtファイルがありません");
			return null;
		}
		return FileFileUtil.sortFile(list.toArray(new File[list.size()]));
	}

	/**
	 * テキストファイルの全行を読む（Windows-31J）。
	 * @return 行の配列、読めないときはレポートしてnull
	 */
	public static String[] readTxtToStrings(File file, Reportable reportable) {
		return readTxtToStrings(file, null, reportable);
	}

	/**
	 * テキストファイルの全行を読む（Windows-31J）。経過は measurable の measureString1 に書く。
	 * @param measurable 経過表示、nullのときは表示しない
	 * @return 行の配列、読めないときはレポートしてnull
	 */
	public static String[] readTxtToStrings(File file, MeasurableAction measurable, Reportable reportable) {
		if (!file.isFile()) {
			report(reportable, file.getAbsolutePath() + " ファイルがありません");
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		try (BufferedReader reader = openReader(file)) {
			String line;
			while ((line = reader.readLine()) != null) {
				list.add(line);
				if (measurable != null && (list.size() % 10000) == 0) {
					measurable.measureString1 = file.getName() + " " + list.size() + "行";
					if (measurable.measureCanceled) {
						return null;
					}
				}
			}
		} catch (IOException e) {
			report(reportable, file.getAbsolutePath() + " 読み込みでエラーが発生しました " + e.getMessage());
			return null;
		}
		if (reportable != null) {
			reportable.reportOpen(file, "行数=" + list.size());
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 先頭から headerRow 行を読む。行数が足りないときは読めた行まで。
	 * @return 長さ headerRow の配列（足りない行はnull）、読めないときはnull
	 */
	public static String[] readTxtFileHeader(File file, int headerRow, Reportable reportable) {
		String[] result = new String[headerRow];
		try (BufferedReader reader = openReader(file)) {
			for (int ii = 0; ii < headerRow; ii++) {
				result[ii] = reader.readLine();
				if (result[ii] == null) {
					break;
				}
			}
		} catch (IOException e) {
			report(reportable, file.getAbsolutePath() + " 読み込みでエラーが発生しました " + e.getMessage());
			return null;
		}
		return result;
	}

	/**
	 * TIN(.txt)の形式か（最初の空でない行が9列または10列の数値）。
	 */
	public static boolean isTinTxtFile_9_10(File file, Reportable reportable) {
		int count = getTinTxtColumnCount(file, reportable);
		return count == TIN_COLUMN_9 || count == TIN_COLUMN_10;
	}

	/**
	 * 第１種認証コード付きのTIN(.txt)か（最初の空でない行が10列の数値）。
	 */
	public static boolean isTinTxtFile_10(File file, Reportable reportable) {
		return getTinTxtColumnCount(file, reportable) == TIN_COLUMN_10;
	}

	/**
	 * 最初の空でない行の列数。数値でない列があれば0、読めないときは-1。
	 */
	private static int getTinTxtColumnCount(File file, Reportable reportable) {
		try (BufferedReader reader = openReader(file)) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] columns = StringUtil.parseAnyToString(line, ", \t");
				if (columns.length == 0) {
					continue;
				}
				for (int ii = 0; ii < columns.length; ii++) {
					if (!StringUtil.isNumberExponent(columns[ii])) {
						return 0;
					}
				}
				return columns.length;
			}
		} catch (IOException e) {
			report(reportable, file.getAbsolutePath() + " 読み込みでエラーが発生しました " + e.getMessage());
			return -1;
		}
		return 0;
	}

	static BufferedReader openReader(File file) throws IOException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(file), EncodingSet.ENCODING_WINDOWS_31J));
	}

	private static void report(Reportable reportable, String message) {
		if (reportable != null) {
			reportable.report(4, message);
		}
	}
}
