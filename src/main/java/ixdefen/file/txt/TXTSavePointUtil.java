package ixdefen.file.txt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import ixdefen.swing.MeasurableAction;
import ixdefen.util.EncodingSet;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * 行の並びをテキストファイルに保存する（Windows-31J）。
 */
public class TXTSavePointUtil {

	/**
	 * 行を保存する。ライセンスがないときは10行のうち8行だけ保存する。
	 * @param header 先頭に書く行、nullのときは書かない
	 * @param lines 保存する行
	 * @param file 保存先
	 * @param hasLicense ライセンスがあるときtrue
	 * @param measurable 経過表示と中止、nullでもよい
	 * @param reportable 報告先
	 * @return 保存したときtrue
	 */
	public static boolean saveTxtFile(String header, String[] lines, File file, boolean hasLicense,
		MeasurableAction measurable, Reportable reportable) {

		if (lines == null || lines.length == 0) {
			reportable.report(4, file.getAbsolutePath() + " 保存する行がありません");
			return false;
		}
		int count = 0;
		try (PrintStream ps = new PrintStream(file, EncodingSet.ENCODING_WINDOWS_31J)) {
			if (header != null) {
				ps.println(header);
			}
			for (int ii = 0; ii < lines.length; ii++) {
				if (!Util.isLicense80Output(ii, !hasLicense)) {
					continue;
				}
				ps.println(lines[ii]);
				count++;
				if (measurable != null) {
					if (measurable.measureCanceled) {
						break;
					}
				}
			}
			if (ps.checkError()) {
				reportable.report(4, "ファイル" + file.getAbsolutePath() + "に書き込むことができません");
				return false;
			}
		} catch (FileNotFoundException | UnsupportedEncodingException e) {
			reportable.report(4, "ファイル" + file.getAbsolutePath() + "を開くことができません");
			return false;
		}
		String note = "行数=" + Fmt.insertComma(count);
		if (!hasLicense) {
			note += " (ライセンスがないので一部の行だけ保存しました)";
		}
		reportable.reportSave(file, note);
		return true;
	}
}
