package ixdefen.swing;

import ixdefen.util.Measurable;

/**
 * アクションでない処理が進み具合を {@link ixdefen.util.Monitor} に示すための計測。
 */
public class MeasurableAdapter implements Measurable {

	private volatile int countAll = 0;
	private volatile int countCurrent = 0;
	private volatile String string0 = "";
	private volatile boolean canceled = false;
	private volatile boolean processDone = false;

	/** 全体の数を設定する */
	public void setCountAll(int countAll) {
		this.countAll = countAll;
	}

	/** 処理した数を1つ増やす */
	public void incrementCountCurrent() {
		countCurrent++;
	}

	/** 表示する文字列を設定する */
	public void setString0(String string0) {
		this.string0 = string0;
	}

	/** 中止を求められたか */
	public boolean isCanceled() {
		return canceled;
	}

	/** 処理を終えた */
	public void setProcessDone() {
		processDone = true;
	}

	@Override
	public int getProgress() {
		if (processDone || canceled) {
			return 100;
		}
		if (countAll <= 0) {
			return 0;
		}
		return (int)Math.min(((long)countCurrent * 100) / countAll, 99);
	}

	@Override
	public String getActivity() {
		if (countAll <= 0) {
			return string0;
		}
		return string0 + " " + countCurrent + " / " + countAll;
	}

	@Override
	public void stopTask() {
		canceled = true;
	}
}
