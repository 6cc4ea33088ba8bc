package ixdefen.util;

/**
 * 読み込んだバイト数で進み具合を示すファイル読み込み。
 * 派生クラスは読むたびに measureByteCount を増やし、読み終えたら measureIsReadDone を立てる。
 */
public abstract class MeasurableReader implements Measurable {

	/** ファイルの大きさ バイト */
	protected long measureFileSize = 0;
	/** 読み込んだバイト数 */
	protected long measureByteCount = 0;
	/** 読み込みを終えたか */
	protected boolean measureIsReadDone = false;
	/** 中止を求められたか */
	protected boolean measureIsCanceled = false;

	/**
	 * 計測を初めに戻す。
	 */
	protected void resetMeasure() {
		measureFileSize = 0;
		measureByteCount = 0;
		measureIsReadDone = false;
		measureIsCanceled = false;
	}

	@Override
	public int getProgress() {
		if (measureIsReadDone || measureIsCanceled) {
			return 100;
		}
		if (measureFileSize <= 0) {
			return 0;
		}
		long progress = (measureByteCount * 100) / measureFileSize;
		// 100% は読み終えたときにだけ返す
		return (int)Math.min(progress, 99);
	}

	@Override
	public String getActivity() {
		if (measureFileSize <= 0) {
			return null;
		}
		return getProgress() + "% " + measureByteCount + " / " + measureFileSize + " byte";
	}

	@Override
	public void stopTask() {
		measureIsCanceled = true;
	}
}
