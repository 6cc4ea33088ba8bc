package ixdefen.util;

/**
 * 数を数える（格子の一つ一つに置く）。
 */
public class Counter {

	/** 数 */
	private int count = 0;

	/** 1を足す */
	public void increment() {
		count++;
	}

	/** 数 */
	public int getCount() {
		return count;
	}
}
