package ixdefen.main.image;

import java.awt.Graphics2D;

import ixdefen.file.image.ImageData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.Dlg2DPaint;
import ixdefen.swing.ScrollViewToWorld;

/**
 * 読み込んだ画像（オルソなど）１枚の仲介者。2D表示に画像を描く。
 */
public class ImageMediator implements Dlg2DPaint.Paintable {

	/** 画像 */
	private final ImageData imageData;

	/**
	 * @param imageData 読み込んだ画像
	 */
	public ImageMediator(ImageData imageData) {
		this.imageData = imageData;
	}

	/** 画像 */
	public ImageData getImageData() {
		return imageData;
	}

	/**
	 * 画像の範囲。高さは無いので -999。
	 * @return 範囲
	 */
	public Rect3d getBoundingBox() {
		Rect2d rect2d = imageData.getRect2dArea();
		return new Rect3d(rect2d.minX, rect2d.minY, -999.0, rect2d.maxX, rect2d.maxY, -999.0);
	}

	@Override
	public void paint2D(ScrollViewToWorld scrollViewToWorld, Graphics2D g2) {
		imageData.paint(g2, false, scrollViewToWorld, null);
	}
}
