package ixdefen.util;

/**
 * メモリの残り。
 */
public class MemoryUtil {

	/** 残りが最大メモリのこの割合を下回ると足りない */
	private static final double ENOUGH_RATIO = 0.25;

	/**
	 * まだ読み込めるだけのメモリが残っているかを返す。
	 * 最大メモリから使用中のメモリを引いた残りが最大メモリの25%以上あれば足りる。
	 * @return 足りれば true
	 */
	public static boolean hasEnoughMemory() {
		Runtime runtime = Runtime.getRuntime();
		long max = runtime.maxMemory();
		long used = runtime.totalMemory() - runtime.freeMemory();
		return (max - used) >= max * ENOUGH_RATIO;
	}
}
