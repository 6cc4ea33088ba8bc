package ixdefen.swing;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * 矩形のラバーバンド。
 */
public class RubberbandRectangle extends Rubberband {

	@Override
	protected void drawLast(Rectangle rectangle, Graphics g) {
		g.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}
}
