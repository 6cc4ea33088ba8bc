package ixdefen.util;

/**
 * 処理時間とメモリの計測。作ったときから計る。
 */
public class Performance {

	/** 1メガバイト */
	private static final double MEGA = 1024.0 * 1024.0;

	/** 開始時刻 ミリ秒 */
	private final long startTime;

	public Performance() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * 開始からの経過時間を返す。
	 * @return 経過時間 ミリ秒
	 */
	public long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * 経過時間を報告する。
	 * @param reportable 報告先
	 */
	public void report(Reportable reportable) {
		long elapsed = getElapsedTime();
		long second = elapsed / 1000;
		String string = "処理時間 " + (second / 3600) + "時間 " + ((second / 60) % 60) + "分 "
				+ (second % 60) + "." + Fmt.fmtZero((int)(elapsed % 1000), 3) + "秒";
		reportable.report(3, string);
	}

	/**
	 * メモリの使用状況を返す。
	 * @param isEnd 処理の終わりなら true (見出しが変わる)
	 * @return 例 "開始時 メモリ 使用 120.5MB / 確保 256.0MB / 最大 4096.0MB"
	 */
	public String getMemoryInformation(boolean isEnd) {
		Runtime runtime = Runtime.getRuntime();
		long total = runtime.totalMemory();
		long used = total - runtime.freeMemory();
		long max = runtime.maxMemory();
		String head = isEnd ? "終了時" : "開始時";
		return head + " メモリ 使用 " + Fmt.fmt(used / MEGA, 1) + "MB / 確保 " + Fmt.fmt(total / MEGA, 1)
				+ "MB / 最大 " + Fmt.fmt(max / MEGA, 1) + "MB";
	}
}
