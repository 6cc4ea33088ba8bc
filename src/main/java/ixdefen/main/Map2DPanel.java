package ixdefen.main;

import ixdefen.geometry.Rect2d;

/**
 * メイン画面の2D表示（地図）のパネル。
 */
public interface Map2DPanel {

	/**
	 * 見えている範囲を返す。
	 * @return 範囲 (世界座標)
	 */
	Rect2d getWorldRect();

	/**
	 * データの範囲が設定されているかを返す。
	 * @return 設定されていれば true
	 */
	boolean isMapDataSet();
}
