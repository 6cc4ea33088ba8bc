package ixdefen.util;

import java.io.PrintStream;

/**
 * 開発用のトレース出力。出力先が設定されるまでは何も書かない。
 */
public class Chk {

	/** 出力先 (null なら出力しない) */
	private static PrintStream destination = null;

	/**
	 * 出力先を設定する。
	 * @param printStream 出力先
	 */
	public static void setDestination(PrintStream printStream) {
		destination = printStream;
	}

	/**
	 * トレースを1行書く。
	 * @param message メッセージ
	 */
	public static void wrt(String message) {
		PrintStream out = destination;
		if (out != null) {
			out.println(message);
		}
	}
}
