package ixdefen.util;

/**
 * 進み具合を {@link Monitor} に示す処理。
 */
public interface Measurable {

	/**
	 * 進み具合を返す。
	 * @return 0 から 100 (100 で終了)
	 */
	public int getProgress();

	/**
	 * 今していることを返す。
	 * @return 表示する文字列. null ならば表示を変えない
	 */
	public String getActivity();

	/**
	 * 処理の中止を求める。
	 */
	public void stopTask();
}
