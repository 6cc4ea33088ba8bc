package ixdefen.util;

import ixdefen.geometry.Rect2d;

/**
 * 図郭の名前と範囲の組。
 */
public class SheetSet {

	/** 図郭名 */
	private final String sheetName;
	/** 図郭の範囲 */
	private final Rect2d rect2dSheet;

	/**
	 * コンストラクタ
	 * @param sheetName 図郭名
	 * @param rect2dSheet 図郭の範囲
	 */
	public SheetSet(String sheetName, Rect2d rect2dSheet) {
		this.sheetName = sheetName;
		this.rect2dSheet = rect2dSheet;
	}

	/** 図郭名 */
	public String getSheetName() {
		return sheetName;
	}

	/** 図郭の範囲 */
	public Rect2d getRect2dSheet() {
		return rect2dSheet;
	}
}
