package ixdefen.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * マウスのドラッグで伸び縮みする図形。
 * 押した点（anchor）とドラッグ中の点（stretch）から図形の範囲を決め、XOR で描く。
 */
public abstract class Rubberband {

	/** 押した点 */
	protected final Point anchor = new Point();
	/** ドラッグ中の点 */
	protected final Point stretched = new Point();
	/** 最後に描いた範囲 */
	private Rectangle last = null;

	/**
	 * 押した点から始める。
	 */
	public void anchor(Point point) {
		anchor.setLocation(point);
		stretched.setLocation(point);
		last = null;
	}

	/**
	 * ドラッグ中の点まで伸ばす。前の図形を消して描き直す。
	 */
	public void stretch(Point point, Graphics g) {
		if (last != null) {
			drawXor(last, g);
		}
		stretched.setLocation(point);
		last = getBounds();
		drawXor(last, g);
	}

	/**
	 * 離した点で終える。描いた図形を消す。
	 */
	public void end(Point point, Graphics g) {
		if (last != null) {
			drawXor(last, g);
		}
		stretched.setLocation(point);
		last = getBounds();
	}

	/**
	 * 今の範囲を返す。
	 */
	public Rectangle getBounds() {
		int x = Math.min(anchor.x, stretched.x);
		int y = Math.min(anchor.y, stretched.y);
		return new Rectangle(x, y, Math.abs(stretched.x - anchor.x), Math.abs(stretched.y - anchor.y));
	}

	/**
	 * 最後の範囲を返す。
	 * @return 範囲. まだ伸ばしていなければ押した点の大きさ0の範囲
	 */
	public Rectangle lastBounds() {
		return (last == null) ? new Rectangle(anchor.x, anchor.y, 0, 0) : new Rectangle(last);
	}

	private void drawXor(Rectangle rectangle, Graphics g) {
		g.setXORMode(Color.WHITE);
		g.setColor(Color.BLACK);
		drawLast(rectangle, g);
		g.setPaintMode();
	}

	/**
	 * 範囲に図形を描く。
	 */
	protected abstract void drawLast(Rectangle rectangle, Graphics g);
}
