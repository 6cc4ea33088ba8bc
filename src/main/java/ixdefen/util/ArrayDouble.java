package ixdefen.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 実数を溜めて、中央値と最頻値を求める。
 */
public class ArrayDouble {

	/** 値が無いときの値 */
	private static final double UNDEFINED = -999.0;

	/** 値 */
	private double[] values = new double[8];
	/** 値の数 */
	private int count = 0;

	/**
	 * 値を足す。
	 * @param value 値
	 */
	public void addValue(double value) {
		if (count == values.length) {
			values = Arrays.copyOf(values, count * 2);
		}
		values[count++] = value;
	}

	/**
	 * 中央値。数が偶数なら中央の二つの平均。1, 5, 2 は2、1, 2, 3, 10 は2.5。
	 * @return 中央値、値が無い場合は-999.0
	 */
	public double getMedian() {
		if (count == 0) {
			return UNDEFINED;
		}
		double[] sorted = Arrays.copyOf(values, count);
		Arrays.sort(sorted);
		int half = count / 2;
		if (count % 2 == 1) {
			return sorted[half];
		}
		return (sorted[half - 1] + sorted[half]) / 2.0;
	}

	/**
	 * 最頻値。値をピッチの倍数に丸めて（四捨五入）数え、最も多い倍数を返す。同数なら小さい方。
	 * ピッチ1.0で 10.2, 10.4, 12.0 は10.0（2回）。
	 * @param pitch ピッチ（正）
	 * @return 最頻値と回数、値が無いかピッチが正でない場合はnull
	 */
	public ModeValue getMode(double pitch) {
		if (count == 0 || !(pitch > 0.0)) {
			return null;
		}
		HashMap<Long, Integer> hashMap = new HashMap<Long, Integer>();
		for (int ii = 0; ii < count; ii++) {
			Long step = Long.valueOf(Math.round(values[ii] / pitch));
			Integer number = hashMap.get(step);
			hashMap.put(step, (number == null) ? 1 : number + 1);
		}
		long modeStep = 0;
		int modeCount = 0;
		for (Map.Entry<Long, Integer> entry : hashMap.entrySet()) {
			long step = entry.getKey();
			int number = entry.getValue();
			if (number > modeCount || (number == modeCount && step < modeStep)) {
				modeStep = step;
				modeCount = number;
			}
		}
		ModeValue modeValue = new ModeValue(modeStep, modeCount);
		modeValue.multiplyPitch(pitch);
		return modeValue;
	}
}
