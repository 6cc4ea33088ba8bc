package ixdefen.file.helmert;

import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * ヘルマート変換の1組の点（移動元と移動先）と、変換後の残差。
 * 座標は読んだままの文字列でも持つ。
 */
public class HelmertPair {

	private final String dstName;
	private final String dstX;
	private final String dstY;
	private final String srcName;
	private final String srcX;
	private final String srcY;

	/** 残差（移動元を変換した座標 - 移動先の座標） */
	private double diffX = 0.0;
	private double diffY = 0.0;

	public HelmertPair(String dstName, String dstX, String dstY, String srcName, String srcX, String srcY) {
		this.dstName = dstName;
		this.dstX = dstX;
		this.dstY = dstY;
		this.srcName = srcName;
		this.srcX = srcX;
		this.srcY = srcY;
	}

	public String getDstName() {
		return dstName;
	}

	public String getDstX() {
		return dstX;
	}

	public String getDstY() {
		return dstY;
	}

	public String getSrcName() {
		return srcName;
	}

	public String getSrcX() {
		return srcX;
	}

	public String getSrcY() {
		return srcY;
	}

	double dstX() {
		return StringUtil.parseDouble(dstX);
	}

	double dstY() {
		return StringUtil.parseDouble(dstY);
	}

	double srcX() {
		return StringUtil.parseDouble(srcX);
	}

	double srcY() {
		return StringUtil.parseDouble(srcY);
	}

	void setDiff(double diffX, double diffY) {
		this.diffX = diffX;
		this.diffY = diffY;
	}

	/** X の残差 */
	public String getDiffX(int decimalPlace) {
		return Fmt.fmt(diffX, decimalPlace);
	}

	/** Y の残差 */
	public String getDiffY(int decimalPlace) {
		return Fmt.fmt(diffY, decimalPlace);
	}

	/** 残差の長さ */
	public String getDiffL(int decimalPlace) {
		return Fmt.fmt(Math.hypot(diffX, diffY), decimalPlace);
	}
}
