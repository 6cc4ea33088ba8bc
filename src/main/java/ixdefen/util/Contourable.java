package ixdefen.util;

/** 等高線に関連する情報を扱う */
public interface Contourable {
	/**
	 * 等高線かどうか
	 * @return 等高線 ->true
	 */
	public abstract boolean isContour(
		);
}
