package ixdefen.file.las;

import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;

/**
 * 読み込んだLASファイルのヘッダと点
 */
public class LASData {

	private final LASHeader lasHeader;
	private final LASPoint[] lasPoint;
	/** 点の範囲 (初めて求めたときに保持) */
	private Rect3d rect3d = null;

	/**
	 * @param lasHeader ヘッダ
	 * @param lasPoint 点
	 */
	public LASData(LASHeader lasHeader, LASPoint[] lasPoint) {
		this.lasHeader = lasHeader;
		this.lasPoint = lasPoint;
	}

	/**
	 * @return ヘッダ
	 */
	public LASHeader getLasHeader() {
		return lasHeader;
	}

	/**
	 * @return 点
	 */
	public LASPoint[] getLasPoint() {
		return lasPoint;
	}

	/**
	 * @return 点数
	 */
	public int getPointSize() {
		return lasPoint == null ? 0 : lasPoint.length;
	}

	/**
	 * @return 点の範囲 (点が無いときは無効な範囲)
	 */
	public Rect3d getRect3d() {
		if (rect3d == null) {
			Rect3d rect = new Rect3d();
			if (lasPoint != null) {
				rect.expand(lasPoint);
			}
			rect3d = rect;
		}
		return (Rect3d) rect3d.clone();
	}

	/**
	 * @return 点の平面の範囲
	 */
	public Rect2d getRect2d() {
		Rect2d rect2d = new Rect2d();
		Rect3d rect = getRect3d();
		if (rect.isValid()) {
			rect2d.expand(rect);
		}
		return rect2d;
	}

	/**
	 * 図郭の中の点 (左・下の辺を含み、右・上の辺を含まない) を加えます
	 * @param rect2dSheet 図郭
	 * @param lasPointSheet 加える先
	 * @return 加えた点数
	 */
	public int getLasPointSheet(Rect2d rect2dSheet, ArrayList<LASPoint> lasPointSheet) {
		if (lasPoint == null) return 0;
		int count = 0;
		for (int ii = 0; ii < lasPoint.length; ii++) {
			if (rect2dSheet.isInsideOnSpecial(lasPoint[ii].x, lasPoint[ii].y)) {
				lasPointSheet.add(lasPoint[ii]);
				count++;
			}
		}
		return count;
	}
}
