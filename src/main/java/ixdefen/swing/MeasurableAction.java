package ixdefen.swing;

import javax.swing.AbstractAction;

import ixdefen.util.Measurable;

/**
 * 進み具合を {@link MonitorMulti} に示すアクション。
 * 処理は measureCountAll（全体の数）と measureCountCurrent（処理中の番号）、
 * measureString0 と measureString1（表示する2行）を更新し、終わると measureProcessDone を立てる。
 * 中止を求められると measureCanceled が立つ。
 */
public abstract class MeasurableAction extends AbstractAction implements Measurable {
	private static final long serialVersionUID = 1L;

	/** 全体の数 */
	public volatile long measureCountAll;
	/** 処理中の番号 (0から) */
	public volatile long measureCountCurrent;
	/** 表示する文字列 1行目 */
	public volatile String measureString0;
	/** 表示する文字列 2行目 */
	public volatile String measureString1;
	/** 中止を求められたか */
	public volatile boolean measureCanceled;
	/** 処理を終えたか */
	public volatile boolean measureProcessDone;

	/**
	 * @param name メニューに付ける名前
	 */
	public MeasurableAction(String name) {
		super(name);
		measureInitialize();
	}

	/**
	 * 計測を初めに戻す。処理を始める前に呼ぶ。
	 */
	public void measureInitialize() {
		measureCanceled = false;
		measureProcessDone = false;
		measureResetStringAndCount();
	}

	/**
	 * 表示する文字列と数だけを初めに戻す。処理の段階が変わるときに呼ぶ。
	 */
	public void measureResetStringAndCount() {
		measureCountAll = 0;
		measureCountCurrent = 0;
		measureString0 = "";
		measureString1 = "";
	}

	@Override
	public int getProgress() {
		if (measureProcessDone) {
			return 100;
		}
		long all = measureCountAll;
		if (all <= 0) {
			return 0;
		}
		long progress = (measureCountCurrent * 100) / all;
		// 100% は処理を終えたときにだけ返す
		return (int)Math.max(0, Math.min(progress, 99));
	}

	@Override
	public String getActivity() {
		String string0 = measureString0;
		String string1 = measureString1;
		StringBuilder sb = new StringBuilder();
		if (string0 != null && string0.length() > 0) {
			sb.append(string0);
		}
		if (string1 != null && string1.length() > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(string1);
		}
		return sb.toString();
	}

	@Override
	public void stopTask() {
		measureCanceled = true;
	}
}
