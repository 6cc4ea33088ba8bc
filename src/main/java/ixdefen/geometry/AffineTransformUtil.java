package ixdefen.geometry;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class AffineTransformUtil {

	/**
	 * 画像の四隅（0,0）～（幅,高さ）を変換した点の外接矩形。画像が null なら null。
	 */
	public static Rect2d getRect2dTransformed(BufferedImage image, AffineTransform affineTransform) {
		if (image == null || affineTransform == null) return null;
		double w = image.getWidth();
		double h = image.getHeight();
		double[][] corner = { { 0, 0 }, { w, 0 }, { w, h }, { 0, h } };
		Rect2d rect2d = new Rect2d();
		Point2D.Double dst = new Point2D.Double();
		for (int ii = 0; ii < 4; ii++) {
			affineTransform.transform(new Point2D.Double(corner[ii][0], corner[ii][1]), dst);
			rect2d.expand(dst.x, dst.y);
		}
		return rect2d;
	}
}
