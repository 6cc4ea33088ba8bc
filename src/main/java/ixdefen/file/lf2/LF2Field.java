package ixdefen.file.lf2;

import ixdefen.check.TextPlacing;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;

/**
 * 筆（地番の区画）。地番（所在の名前）と大字・字の名前、外周の閉じたポリラインを持ち、
 * 地番の文字を区画の中に置く。
 */
public class LF2Field {
	/** 地番 */
	private final String placeName;
	/** 大字名 */
	private final String bigName;
	/** 字名 */
	private final String smallName;
	/** 外周 */
	private final Polyline3d polyline3d;
	/** 削除されたとき true */
	private boolean deleted = false;
	/** 地番の文字の位置（置いていなければ null） */
	private double[] textPosition = null;

	/**
	 * @param placeName 地番
	 * @param bigName 大字名
	 * @param smallName 字名
	 * @param polyline3d 外周（null 可）
	 */
	public LF2Field(String placeName, String bigName, String smallName, Polyline3d polyline3d) {
		this.placeName = placeName;
		this.bigName = bigName;
		this.smallName = smallName;
		this.polyline3d = polyline3d;
	}

	public String getPlaceName() {
		return placeName;
	}

	public String getBigName() {
		return bigName;
	}

	public String getSmallName() {
		return smallName;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/** 地番の文字を置けるとき true（外周が閉じていて地番がある） */
	public boolean canPlacing() {
		if (polyline3d == null || !polyline3d.isClosed()) {
			return false;
		}
		return placeName != null && placeName.length() > 0;
	}

	/**
	 * 地番の文字を区画の中に置く
	 * @param ckHeight 文字の高さ
	 * @param ckWidth 文字の幅
	 * @return 置けたとき true
	 */
	public boolean placingText(double ckHeight, double ckWidth) {
		if (!canPlacing()) {
			ErrorLog.println("LF2Field::placingText cannot place " + placeName);
			return false;
		}
		TextPlacing textPlacing = new TextPlacing(placeName, ckHeight, ckWidth, polyline3d.size(),
		    polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), false);
		if (!textPlacing.processPlacing()) {
			return false;
		}
		textPosition = new double[] { textPlacing.getResultX(), textPlacing.getResultY() };
		return true;
	}

	/** 地番の文字の位置 X, Y（置いていなければ null） */
	public double[] getTextPosition() {
		return textPosition;
	}
}
