package ixdefen.swing;

import java.awt.Rectangle;

/**
 * 縦横比を保つ矩形のラバーバンド。高さは幅 × 縦横比である。
 */
public class RubberbandAspectRectangle extends RubberbandRectangle {

	/** 縦横比 (高さ / 幅) */
	private final double aspect;
	/** 終えたときの範囲 */
	private Rectangle endRectangle = null;

	/**
	 * @param aspect 縦横比 (高さ / 幅)
	 */
	public RubberbandAspectRectangle(double aspect) {
		this.aspect = aspect;
	}

	@Override
	public Rectangle getBounds() {
		int width = Math.abs(stretched.x - anchor.x);
		int height = (int)Math.round(width * aspect);
		int x = Math.min(anchor.x, stretched.x);
		int y = (stretched.y >= anchor.y) ? anchor.y : anchor.y - height;
		return new Rectangle(x, y, width, height);
	}

	@Override
	public void end(java.awt.Point point, java.awt.Graphics g) {
		super.end(point, g);
		endRectangle = lastBounds();
	}

	/**
	 * 終えたときの範囲を返す。
	 * @return 範囲. 終えていなければ null
	 */
	public Rectangle getEndRectangle() {
		return endRectangle;
	}
}
