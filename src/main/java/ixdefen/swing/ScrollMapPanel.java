package ixdefen.swing;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayDeque;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Reportable;

/**
 * スクロールペインに入れる地図パネル。世界座標との変換は {@link ScrollViewToWorld} が受け持つ。
 * ラバーバンドの操作、カーソルの積み重ね、印刷を持つ。
 */
public class ScrollMapPanel extends JPanel implements Printable {
	private static final long serialVersionUID = 1L;

	/** 画面と世界座標の変換 */
	protected ScrollViewToWorld scrollViewToWorld = new ScrollViewToWorld(this);

	/** 操作中のラバーバンド */
	private Rubberband rubberband = null;
	/** ラバーバンドの終わりを受け取る */
	private Rubberbandable rubberbandable = null;
	/** 積んだカーソル */
	private final ArrayDeque<Cursor> cursorStack = new ArrayDeque<Cursor>();

	/** 印刷の縮尺 */
	private double printScale = 1.0;
	/** 印刷する範囲 (パネルの画素) */
	private Rectangle printRect = null;

	public ScrollMapPanel() {
		RubberbandMouse mouse = new RubberbandMouse();
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/**
	 * スクロールと世界の範囲を設定する。
	 */
	public void initialize(JScrollPane jScrollPane, double minX, double minY, double maxX, double maxY) {
		scrollViewToWorld.initialize(jScrollPane, minX, minY, maxX, maxY);
	}

	/**
	 * 世界の範囲を設定する。
	 */
	public void setArea(int viewWidth, int viewHeight, double minX, double minY, double maxX, double maxY) {
		scrollViewToWorld.setArea(viewWidth, viewHeight, minX, minY, maxX, maxY);
	}

	/** 見えている範囲（世界座標） */
	public Rect2d getWorldRect() {
		return scrollViewToWorld.getWorldRect();
	}

	/** 見えている範囲（パネルの画素） */
	public Rectangle getDrawRect() {
		return scrollViewToWorld.getViewRect();
	}

	/** パネルの画素を世界座標にする */
	public void getWorldCoord(int px, int py, double[] world) {
		scrollViewToWorld.getWorldCoord(px, py, world);
	}

	/** 中央を保って縮尺を factor 倍にする */
	public boolean centerZoom(double factor, Reportable reportable) {
		boolean status = scrollViewToWorld.centerZoom(factor, reportable);
		repaint();
		return status;
	}

	/** 世界座標の矩形が見えるようにする */
	public boolean rectZoom(double x1, double y1, double x2, double y2, Reportable reportable) {
		boolean status = scrollViewToWorld.rectZoom(x1, y1, x2, y2, reportable);
		repaint();
		return status;
	}

	/** パネルの画素の中心と幅の範囲が見えるようにする */
	public boolean rectZoom(int cx, int cy, int width, Reportable reportable) {
		boolean status = scrollViewToWorld.rectZoom(cx, cy, width, reportable);
		repaint();
		return status;
	}

	/** 世界座標を中央にする */
	public void scrollToCenter(double x, double y) {
		scrollViewToWorld.scrollToCenter(x, y);
	}

	/** 世界座標を中心に縮尺を factor 倍にする */
	public boolean scrollToCenter(double x, double y, double factor, Reportable reportable) {
		boolean status = scrollViewToWorld.scrollToCenter(x, y, factor, reportable);
		repaint();
		return status;
	}

	//==================
	// ラバーバンド
	//==================
	/**
	 * ラバーバンドを設定する。null で外す。
	 */
	public void setRubberband(Rubberband rubberband, Rubberbandable rubberbandable) {
		this.rubberband = rubberband;
		this.rubberbandable = rubberbandable;
	}

	/** ラバーバンドの操作中か */
	public boolean isRubberbandActive() {
		return rubberband != null;
	}

	//==================
	// カーソル
	//==================
	/** 今のカーソルを積み、十字のカーソルにする */
	public void cursorPushCrosshair() {
		cursorStack.push(getCursor());
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	/** 積んだカーソルを全て外し、最初のカーソルに戻す */
	public void cursorPopAll() {
		Cursor first = null;
		while (!cursorStack.isEmpty()) {
			first = cursorStack.pop();
		}
		if (first != null) {
			setCursor(first);
		}
	}

	//==================
	// 印刷
	//==================
	/**
	 * 印刷の縮尺と範囲を設定する。
	 * @param pageScale 印刷の縮尺
	 * @param viewRect 印刷する範囲 (パネルの画素)
	 */
	public void setPrintEnv(double pageScale, Rectangle viewRect) {
		this.printScale = pageScale;
		this.printRect = (viewRect == null) ? null : new Rectangle(viewRect);
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		Rectangle rect = (printRect == null) ? getDrawRect() : printRect;
		Graphics2D g2 = (Graphics2D)graphics.create();
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.scale(printScale, printScale);
		g2.translate(-rect.x, -rect.y);
		g2.clipRect(rect.x, rect.y, rect.width, rect.height);
		paint(g2);
		g2.dispose();
		return PAGE_EXISTS;
	}

	/**
	 * ラバーバンドのマウス操作
	 */
	private class RubberbandMouse extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent event) {
			if (rubberband != null) {
				rubberband.anchor(event.getPoint());
			}
		}

		@Override
		public void mouseDragged(MouseEvent event) {
			if (rubberband != null) {
				Graphics g = getGraphics();
				if (g != null) {
					rubberband.stretch(event.getPoint(), g);
					g.dispose();
				}
			}
		}

		@Override
		public void mouseReleased(MouseEvent event) {
			Rubberband current = rubberband;
			Rubberbandable listener = rubberbandable;
			if (current == null) {
				return;
			}
			Graphics g = getGraphics();
			if (g != null) {
				current.end(event.getPoint(), g);
				g.dispose();
			}
			if (listener != null) {
				listener.rubberbandEnded(current);
			}
			repaint();
		}
	}
}
