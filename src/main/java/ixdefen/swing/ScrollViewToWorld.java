package ixdefen.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Reportable;

/**
 * スクロールする地図パネルの画面（パネルの画素）と世界座標の変換。
 * <p>
 * 世界の範囲 [areaMinX, areaMaxX] × [areaMinY, areaMaxY] を縮尺 scale（1世界単位の画素数）で
 * パネルに描く。パネルの画素 (px, py) は世界座標
 * x = areaMinX + px / scale, y = areaMaxY - py / scale である（Y は上が正）。
 * 見えている範囲はスクロールのビューポートで決まる。
 */
public class ScrollViewToWorld {

	/** パネルの大きさの上限 画素 */
	private static final double MAX_PANEL_SIZE = 1.0e8;

	private final JComponent panel;
	private JScrollPane jScrollPane;

	private double areaMinX = 0.0;
	private double areaMinY = 0.0;
	private double areaMaxX = 1.0;
	private double areaMaxY = 1.0;
	/** 1世界単位の画素数 */
	private double scale = 1.0;

	/**
	 * @param panel 地図を描くパネル
	 */
	public ScrollViewToWorld(JComponent panel) {
		this.panel = panel;
	}

	/**
	 * スクロールと世界の範囲を設定する。
	 */
	public void initialize(JScrollPane jScrollPane, double minX, double minY, double maxX, double maxY) {
		this.jScrollPane = jScrollPane;
		Dimension size = getViewportSize();
		setArea(size.width, size.height, minX, minY, maxX, maxY);
	}

	/**
	 * 世界の範囲を設定する。縮尺は幅 viewWidth 画素に世界の幅が入る大きさにする。
	 */
	public void setArea(int viewWidth, int viewHeight, double minX, double minY, double maxX, double maxY) {
		areaMinX = minX;
		areaMinY = minY;
		areaMaxX = (maxX > minX) ? maxX : minX + 1.0;
		areaMaxY = (maxY > minY) ? maxY : minY + 1.0;
		setScale(Math.max(1, viewWidth) / (areaMaxX - areaMinX));
	}

	private void setScale(double newScale) {
		double maxScale = MAX_PANEL_SIZE / Math.max(areaMaxX - areaMinX, areaMaxY - areaMinY);
		if (!(newScale > 0.0) || Double.isInfinite(newScale)) {
			return;
		}
		scale = Math.min(newScale, maxScale);
		Dimension size = new Dimension((int)Math.ceil((areaMaxX - areaMinX) * scale),
				(int)Math.ceil((areaMaxY - areaMinY) * scale));
		panel.setPreferredSize(size);
		panel.setSize(size);
		panel.revalidate();
	}

	/** 1世界単位の画素数を返す */
	public double getScale() {
		return scale;
	}

	private JViewport getViewport() {
		return (jScrollPane == null) ? null : jScrollPane.getViewport();
	}

	private Dimension getViewportSize() {
		JViewport viewport = getViewport();
		if (viewport == null || viewport.getWidth() <= 0 || viewport.getHeight() <= 0) {
			Dimension size = panel.getSize();
			if (size.width <= 0 || size.height <= 0) {
				return new Dimension(600, 400);
			}
			return size;
		}
		return viewport.getExtentSize();
	}

	/**
	 * 見えている範囲（パネルの画素）を返す。
	 */
	public Rectangle getViewRect() {
		JViewport viewport = getViewport();
		if (viewport == null) {
			return new Rectangle(0, 0, panel.getWidth(), panel.getHeight());
		}
		return viewport.getViewRect();
	}

	/**
	 * 見えている範囲（世界座標）を返す。
	 */
	public Rect2d getWorldRect() {
		Rectangle view = getViewRect();
		double minX = areaMinX + view.x / scale;
		double maxX = areaMinX + (view.x + view.width) / scale;
		double maxY = areaMaxY - view.y / scale;
		double minY = areaMaxY - (view.y + view.height) / scale;
		return new Rect2d(minX, minY, maxX, maxY);
	}

	/** 世界座標からパネルの画素への行列 */
	public double[][] getMatrix33ToView() {
		return new double[][] {
			{ scale, 0.0, -areaMinX * scale },
			{ 0.0, -scale, areaMaxY * scale },
			{ 0.0, 0.0, 1.0 },
		};
	}

	/** パネルの画素から世界座標への行列 */
	public double[][] getMatrix33ToWorld() {
		return new double[][] {
			{ 1.0 / scale, 0.0, areaMinX },
			{ 0.0, -1.0 / scale, areaMaxY },
			{ 0.0, 0.0, 1.0 },
		};
	}

	/** 世界座標からパネルの画素への変換 */
	public AffineTransform getMatrixToView() {
		return new AffineTransform(scale, 0.0, 0.0, -scale, -areaMinX * scale, areaMaxY * scale);
	}

	/** パネルの画素から世界座標への変換 */
	public AffineTransform getMatrixToWorld() {
		return new AffineTransform(1.0 / scale, 0.0, 0.0, -1.0 / scale, areaMinX, areaMaxY);
	}

	/**
	 * パネルの画素を世界座標にする。
	 * @param px X 画素
	 * @param py Y 画素
	 * @param world 世界座標 [x, y] を入れる
	 */
	public void getWorldCoord(int px, int py, double[] world) {
		world[0] = areaMinX + px / scale;
		world[1] = areaMaxY - py / scale;
	}

	/**
	 * 世界座標の矩形がパネルのどこかを返す。
	 */
	public Rectangle getPanelRect(Rect2d rect2d) {
		int x0 = (int)Math.floor((rect2d.minX - areaMinX) * scale);
		int y0 = (int)Math.floor((areaMaxY - rect2d.maxY) * scale);
		int x1 = (int)Math.ceil((rect2d.maxX - areaMinX) * scale);
		int y1 = (int)Math.ceil((areaMaxY - rect2d.minY) * scale);
		return new Rectangle(x0, y0, x1 - x0, y1 - y0);
	}

	/**
	 * 世界座標の矩形が見えている範囲にかかるかを返す。
	 */
	public boolean isInViewport(Rect2d rect2d) {
		Rect2d world = getWorldRect();
		return rect2d.minX <= world.maxX && world.minX <= rect2d.maxX
				&& rect2d.minY <= world.maxY && world.minY <= rect2d.maxY;
	}

	/**
	 * 画像を世界座標の矩形に合わせて描く。
	 */
	public void drawImage(Image image, Rect2d rect2d, AffineTransform imageToWorld, Graphics g, ImageObserver observer) {
		if (image == null) {
			return;
		}
		if (imageToWorld != null) {
			drawImageRotate(image, rect2d, imageToWorld, g, observer);
			return;
		}
		Rectangle rect = getPanelRect(rect2d);
		g.drawImage(image, rect.x, rect.y, rect.width, rect.height, observer);
	}

	/**
	 * 画像から世界座標への変換で、回転している画像を描く。
	 */
	public void drawImageRotate(Image image, Rect2d rect2d, AffineTransform imageToWorld, Graphics g, ImageObserver observer) {
		if (image == null) {
			return;
		}
		if (imageToWorld == null) {
			drawImage(image, rect2d, null, g, observer);
			return;
		}
		AffineTransform transform = getMatrixToView();
		transform.concatenate(imageToWorld);
		((Graphics2D)g).drawImage(image, transform, observer);
	}

	/**
	 * 世界全体が見えるように縮尺を変え、中央に置く。
	 * @return 変えられれば true
	 */
	public boolean zoomWhole() {
		Dimension view = getViewportSize();
		double scaleX = view.width / (areaMaxX - areaMinX);
		double scaleY = view.height / (areaMaxY - areaMinY);
		setScale(Math.min(scaleX, scaleY));
		scrollToCenter((areaMinX + areaMaxX) / 2.0, (areaMinY + areaMaxY) / 2.0);
		return true;
	}

	/**
	 * 見えている幅が width になる縮尺にし、(cx, cy) を中央にする。
	 * @return 幅が正で変えられれば true
	 */
	public boolean widthZoom(double cx, double cy, double width, Reportable reportable) {
		if (!(width > 0.0)) {
			if (reportable != null) {
				reportable.report(4, "表示の幅が正しくありません " + width);
			}
			return false;
		}
		Dimension view = getViewportSize();
		setScale(view.width / width);
		scrollToCenter(cx, cy);
		return true;
	}

	/**
	 * 中央を保って縮尺を factor 倍にする。
	 */
	public boolean centerZoom(double factor, Reportable reportable) {
		Rect2d world = getWorldRect();
		return widthZoom((world.minX + world.maxX) / 2.0, (world.minY + world.maxY) / 2.0,
				(world.maxX - world.minX) / factor, reportable);
	}

	/**
	 * 世界座標の矩形が見えるように縮尺を変える。
	 */
	public boolean rectZoom(double x1, double y1, double x2, double y2, Reportable reportable) {
		Dimension view = getViewportSize();
		double width = Math.abs(x2 - x1);
		double height = Math.abs(y2 - y1);
		if (!(width > 0.0) && !(height > 0.0)) {
			return false;
		}
		double newScale = Math.min(width > 0.0 ? view.width / width : Double.MAX_VALUE,
				height > 0.0 ? view.height / height : Double.MAX_VALUE);
		return widthZoom((x1 + x2) / 2.0, (y1 + y2) / 2.0, view.width / newScale, reportable);
	}

	/**
	 * パネルの画素の中心 (cx, cy) と幅 width 画素の範囲が見えるように縮尺を変える。
	 */
	public boolean rectZoom(int cx, int cy, int width, Reportable reportable) {
		double[] world = new double[2];
		getWorldCoord(cx, cy, world);
		return widthZoom(world[0], world[1], width / scale, reportable);
	}

	/**
	 * 世界座標 (x, y) を中心に縮尺を factor 倍にする。
	 */
	public boolean scrollToCenter(double x, double y, double factor, Reportable reportable) {
		Rect2d world = getWorldRect();
		return widthZoom(x, y, (world.maxX - world.minX) / factor, reportable);
	}

	/**
	 * 世界座標 (x, y) を中央にする。
	 */
	public void scrollToCenter(double x, double y) {
		scrollToCenter((int)Math.round((x - areaMinX) * scale), (int)Math.round((areaMaxY - y) * scale));
	}

	/**
	 * パネルの画素 (px, py) を中央にする。
	 */
	public void scrollToCenter(int px, int py) {
		JViewport viewport = getViewport();
		if (viewport == null) {
			return;
		}
		Dimension extent = viewport.getExtentSize();
		Dimension size = panel.getPreferredSize();
		int x = Math.max(0, Math.min(px - extent.width / 2, size.width - extent.width));
		int y = Math.max(0, Math.min(py - extent.height / 2, size.height - extent.height));
		viewport.setViewPosition(new Point(x, y));
		panel.repaint();
	}
}
