package ixdefen.file.tif;

import ixdefen.geometry.Rect2d;

/**
 * TIFF(標高)を読んだ結果。画像の範囲（画素の外側の辺まで）と格子点の範囲（画素の中心）、間隔、点の数、平面直角座標系番号。
 */
public class TIFElevReadInfo {

	/** 格子点の範囲（画素の中心） */
	private final Rect2d rect2dImage;
	/** 格子の間隔 X */
	private final double pitchX;
	/** 格子の間隔 Y */
	private final double pitchY;
	/** 点の数（ヘッダだけなら全画素の数、標高を読めば標高のある点の数） */
	private final int countPoint;
	/** GeoKeyDirectory に記録された平面直角座標系番号、無ければ 0 */
	private final int coordSystemNumber;

	TIFElevReadInfo(Rect2d rect2dImage, double pitchX, double pitchY, int countPoint, int coordSystemNumber) {
		this.rect2dImage = rect2dImage;
		this.pitchX = pitchX;
		this.pitchY = pitchY;
		this.countPoint = countPoint;
		this.coordSystemNumber = coordSystemNumber;
	}

	/** 画像の範囲（画素の外側の辺まで） */
	public Rect2d getRect2dImage() {
		return new Rect2d(rect2dImage.minX - pitchX / 2, rect2dImage.minY - pitchY / 2,
			rect2dImage.maxX + pitchX / 2, rect2dImage.maxY + pitchY / 2);
	}

	/** 格子点の範囲（画素の中心） */
	public Rect2d getRect2dPoint() {
		return rect2dImage;
	}

	public double getPitchX() {
		return pitchX;
	}

	public double getPitchY() {
		return pitchY;
	}

	public int getCountPoint() {
		return countPoint;
	}

	public int getCoordSystemNumber() {
		return coordSystemNumber;
	}
}
