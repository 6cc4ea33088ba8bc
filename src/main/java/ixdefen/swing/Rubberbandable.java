package ixdefen.swing;

/**
 * ラバーバンドの操作を受け取る。
 */
public interface Rubberbandable {

	/**
	 * ラバーバンドの操作が終わった。
	 * @param rubberband 終わったラバーバンド
	 */
	public void rubberbandEnded(Rubberband rubberband);
}
