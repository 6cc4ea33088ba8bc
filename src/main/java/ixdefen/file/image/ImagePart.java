package ixdefen.file.image;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import ixdefen.geometry.Rect2d;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;

/**
 * 大きな画像を分けた一片。ワールドの矩形と、あれば画素からワールドへのアフィン変換を持つ。
 */
class ImagePart {

	/** 一片の画像 */
	private final BufferedImage image;
	/** ワールドの矩形 */
	private final Rect2d rect2d;
	/** 画素からワールドへの変換（回転の無い画像は null） */
	private final AffineTransform affineTransform;

	ImagePart(BufferedImage image, Rect2d rect2d, AffineTransform affineTransform) {
		this.image = image;
		this.rect2d = rect2d;
		this.affineTransform = affineTransform;
	}

	/**
	 * 画面に入っていれば描く。drawName なら画像の代わりに枠だけを描く。
	 */
	void paint(Graphics g, boolean drawName, ScrollViewToWorld coordinateData, ImageObserver iob) {
		if (!coordinateData.isInViewport(rect2d)) {
			return;
		}
		if (drawName) {
			Rectangle rect = coordinateData.getPanelRect(rect2d);
			g.setColor(Color.black);
			g.drawRect(rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2);
			return;
		}
		coordinateData.drawImage(image, rect2d, affineTransform, g, iob);
	}

	/**
	 * 色相が minHue～maxHue（度）の画素を、もう一枚の一片の同じ位置の画素に置き換える。
	 * 二枚の大きさが違う場合は、位置の割合で対応させる。
	 * @param imagePartReplace 置き換える画素の一片
	 * @param minHue 色相の下限（度）
	 * @param maxHue 色相の上限（度）
	 * @param pathNo 何回目の置き換えか（記録用）
	 */
	void processReplaceByHue(ImagePart imagePartReplace, double minHue, double maxHue, int pathNo) {
		int width = image.getWidth();
		int height = image.getHeight();
		int widthReplace = imagePartReplace.image.getWidth();
		int heightReplace = imagePartReplace.image.getHeight();
		int count = 0;
		for (int yy = 0; yy < height; yy++) {
			for (int xx = 0; xx < width; xx++) {
				int rgb = image.getRGB(xx, yy);
				double[] hsv = ColorUtil.rgb2hsv(rgb);
				// 無彩色（null）は色相が無いので置き換えない
				if (hsv == null || hsv[0] < minHue || maxHue < hsv[0]) {
					continue;
				}
				int xr = (int) ((long) xx * widthReplace / width);
				int yr = (int) ((long) yy * heightReplace / height);
				image.setRGB(xx, yy, imagePartReplace.image.getRGB(xr, yr));
				count++;
			}
		}
		Chk.wrt("ImagePart::processReplaceByHue pathNo=" + pathNo + " replaced=" + count);
	}
}
