package ixdefen.file.lem;

/**
 * {@link LEMParser} が読んだ格子点を1点ずつ受け取る。
 */
public interface LEMParsable {

	/**
	 * @param x 格子点（セルの中心）のX（東）
	 * @param y 格子点のY（北）
	 * @param z 標高の文字列（0.1m単位の整数、-9999は水部、-8888は湛水域）
	 */
	void processPoint(double x, double y, String z);
}
