package ixdefen.main;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.vecmath.Point3d;

/**
 * スナップショット一覧の1枚。縮小した画像と、撮ったときの参照点。
 */
public class CoordSnapShotPoint {

	/** 一覧に表示する画像の幅 */
	private static final int ICON_WIDTH = 160;

	private final ImageIcon imageIcon;
	private final Point3d point3d;

	/**
	 * @param image 撮った画像
	 * @param point3d 撮ったときの参照点. なければ null
	 */
	public CoordSnapShotPoint(BufferedImage image, Point3d point3d) {
		int height = Math.max(1, image.getHeight() * ICON_WIDTH / Math.max(1, image.getWidth()));
		this.imageIcon = new ImageIcon(image.getScaledInstance(ICON_WIDTH, height, Image.SCALE_SMOOTH));
		this.point3d = (point3d == null) ? null : new Point3d(point3d);
	}

	/** 一覧に表示する画像 */
	public ImageIcon getImageIcon() {
		return imageIcon;
	}

	/** 撮ったときの参照点. なければ null */
	public Point3d getPoint3d() {
		return (point3d == null) ? null : new Point3d(point3d);
	}
}
