package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Point3d;

import org.junit.Test;

/**
 * 矩形の和・積と、格子の番号・補間・有効範囲の多角形。
 */
public class RectGridXYTest {

	@Test
	public void rectangleUnionAndIntersection() {
		Rect2d rect2d = new Rect2d();
		assertFalse(rect2d.isValid());
		rect2d.expand(new Rect2d(0, 0, 10, 5));
		rect2d.expand(new Rect2d(8, -2, 12, 3));
		rect2d.expand(new Rect2d());					// 空は無視
		assertEquals(0.0, rect2d.minX, 0.0);
		assertEquals(-2.0, rect2d.minY, 0.0);
		assertEquals(12.0, rect2d.maxX, 0.0);
		assertEquals(5.0, rect2d.maxY, 0.0);
		Rect2d overlap = new Rect2d(0, 0, 10, 5).getIntersection(new Rect2d(8, -2, 12, 3));
		assertEquals(8.0, overlap.minX, 0.0);
		assertEquals(3.0, overlap.maxY, 0.0);
		assertNull(new Rect2d(0, 0, 1, 1).getIntersection(new Rect2d(2, 2, 3, 3)));
		rect2d.expandRoundXy(5, 5);
		assertEquals(-5.0, rect2d.minY, 0.0);
		assertEquals(15.0, rect2d.maxX, 0.0);

		Rect3d rect3d = new Rect3d();
		rect3d.expand(new Point3d[] { new Point3d(1, 2, -999), new Point3d(3, 4, 10) }, false);
		assertTrue(rect3d.isValid());
		assertEquals(10.0, rect3d.minZ, 0.0);			// -999 は高さの範囲に入れない
		assertEquals(1.0, rect3d.minX, 0.0);
	}

	@Test
	public void gridIndexAndAltitude() {
		// 格子点 (100,200) から 10m 間隔で 4×3
		RectGridXY grid = new RectGridXY(100, 200, 130, 220, 10, false);
		assertEquals(4, grid.getNumberX());
		assertEquals(3, grid.getNumberY());
		assertEquals(1, grid.getNearIndexX(112));
		assertEquals(2, grid.getNearIndexX(116));
		assertEquals(-1, grid.getNearIndexX(94));		// 半ピッチより外
		assertEquals(-1, grid.getIndexY(199));
		for (int ii = 0; ii < 4; ii++) {
			for (int jj = 0; jj < 3; jj++) grid.setAltitude(ii, jj, ii + 10 * jj);
		}
		Point3d point3d = new Point3d(115, 205, 0);
		assertTrue(grid.getAltitude(point3d));
		assertEquals(1.5 + 5.0, point3d.z, 1.0e-12);	// 双一次補間
		assertTrue(grid.getAltitudeJust(point3d));
		assertEquals(2.0 + 10.0, point3d.z, 1.0e-12);	// 最も近い格子点 (120,210)
		assertTrue(grid.getAltitude(new Point3d(130, 205, 0)));	// 最後の列の上
		assertFalse(grid.getAltitude(new Point3d(135, 205, 0)));	// 最後の列より外
		grid.setAltitude(1, 0, -999);
		assertFalse(grid.getAltitude(new Point3d(115, 205, 0)));

		// 有効なセルの範囲：中央のセルだけ未定義にすると、外周１つと穴１つ
		RectGridXY ring = new RectGridXY(0, 0, 20, 20, 10, false);
		for (int ii = 0; ii < 3; ii++) {
			for (int jj = 0; jj < 3; jj++) ring.setAltitude(ii, jj, 1.0);
		}
		ring.setAltitude(1, 1, -999);
		PolygonOutside[] range = ring.createPolygonOutsideForCheckRange();
		assertEquals(1, range.length);
		assertEquals(1, range[0].getInsideSize());
		assertEquals(900.0 - 100.0, range[0].getArea2D(), 1.0e-9);
	}
}
