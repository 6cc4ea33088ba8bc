package ixdefen.util;

/**
 * エラーの記録。標準エラー出力に1行書く。
 */
public class ErrorLog {

	/**
	 * エラーを1行書く。
	 * @param message メッセージ
	 */
	public static void println(String message) {
		System.err.println("ERROR " + message);
	}
}
