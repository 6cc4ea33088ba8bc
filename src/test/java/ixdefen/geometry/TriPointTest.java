package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Point3d;

import org.junit.Test;

/**
 * 三角形の上の高さ、三角形の集まりの輪郭と重なり。
 */
public class TriPointTest {

	@Test
	public void heightOnTriangleAndOutline() {
		// z = x + 2y の平面の三角形２つ（正方形 0..10）
		TriPoint t0 = new TriPoint(new Point3d(0, 0, 0), new Point3d(10, 0, 10), new Point3d(10, 10, 30));
		TriPoint t1 = new TriPoint(new Point3d(0, 0, 0), new Point3d(10, 10, 30), new Point3d(0, 10, 20));
		Point3d p = new Point3d(6, 2, 0);
		assertTrue(t0.getElevation(p, true, true));
		assertEquals(10.0, p.z, 1.0e-12);
		assertFalse(t1.getElevation(new Point3d(6, 2, 0), true, true));	// 外
		assertTrue(t1.getElevation(new Point3d(5, 5, 0), true, true));		// 辺の上
		assertFalse(t1.getElevation(new Point3d(5, 5, 0), true, false));

		Polyline3d[] outline = TriPointUtil.createOutline(new TriPoint[] { t0, t1 });
		assertEquals(1, outline.length);
		assertEquals(5, outline[0].size());				// ４隅と閉じる点
		assertEquals(100.0, outline[0].getArea2D(), 1.0e-9);

		// 重なり：t0 と、その右下を覆う三角形（重なりは (5,0)(10,0)(10,5)）
		TriPoint t2 = new TriPoint(new Point3d(5, 0, 0), new Point3d(15, 0, 0), new Point3d(15, 10, 0));
		assertEquals(12.5, TriPointUtil.getIntersectionArea2D(t0, t2), 1.0e-9);
		assertEquals(0.0, TriPointUtil.getIntersectionArea2D(t1, t2), 1.0e-9);
		TriPoint[] kept = TriPointUtil.removeOverlapTriangleSimple(new TriPoint[] { t0, t1, t2 }, null);
		assertEquals(2, kept.length);
		assertNull(TriPointUtil.removeLongEdgeTriangle(new TriPoint[] { t0 }, 5.0));
	}
}
