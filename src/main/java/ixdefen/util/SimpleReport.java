package ixdefen.util;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;

/**
 * 画面を持たない報告。標準出力に1行ずつ書く。
 * 区切り(2)は線、警告(4)は「警告 」を前に付ける。
 */
public class SimpleReport implements Reportable {

	/** 区切り線 */
	private static final String DIVIDER_LINE = "------------------------------------------------";

	private final PrintStream out;

	public SimpleReport() {
		this(System.out);
	}

	public SimpleReport(PrintStream out) {
		this.out = out;
	}

	@Override
	public void report(String message) {
		report(REPORT, 0, message);
	}

	@Override
	public void report(int category, String message) {
		report(category, 0, message);
	}

	@Override
	public void report(int category, int indentLevel, String message) {
		String string = message;
		switch (category) {
		case NONE:
		case DEBUG:
			return;
		case SEPARATOR:
			string = (message == null) ? DIVIDER_LINE : DIVIDER_LINE + message;
			break;
		case WARNING:
			string = "警告 " + message;
			break;
		default:
			break;
		}
		if (string == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int ii = 0; ii < indentLevel; ii++) {
			sb.append("    ");
		}
		sb.append(string);
		out.println(sb.toString());
	}

	@Override
	public void reportOpen(File reportFile, String charset) {
		report(REPORT, "リード " + reportFile.getAbsolutePath() + (charset == null ? "" : " " + charset));
	}

	@Override
	public void reportOpen(URL reportUrl, String charset) {
		report(REPORT, "リード " + reportUrl + (charset == null ? "" : " " + charset));
	}

	@Override
	public void reportSave(File reportFile, String charset) {
		report(GOODNEWS, "保存 " + reportFile.getAbsolutePath() + (charset == null ? "" : " " + charset));
	}

	@Override
	public void showLastRow() {
		out.flush();
	}
}
