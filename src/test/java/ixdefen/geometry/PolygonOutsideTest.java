package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 多角形の内・線上・外、線分の交差、多角形の三角形分割。
 */
public class PolygonOutsideTest {

	/** 10×10 の正方形に 4×4 の穴（右回りで与えても左回りで与えても同じ） */
	private static PolygonOutside createSquareWithHole() {
		PolygonOutside polygon = new PolygonOutside(4, new double[] { 0, 10, 10, 0 }, new double[] { 0, 0, 10, 10 }, null);
		Polyline3d hole = new Polyline3d(5);
		hole.add(3, 3, 0);
		hole.add(7, 3, 0);
		hole.add(7, 7, 0);
		hole.add(3, 7, 0);
		hole.add(3, 3, 0);
		polygon.addInside(hole);
		return polygon;
	}

	@Test
	public void insideOnOutside() {
		PolygonOutside polygon = createSquareWithHole();
		assertTrue(polygon.isInsideAngle(1, 1, false));
		assertFalse(polygon.isInsideAngle(5, 5, true));		// 穴の中
		assertFalse(polygon.isInsideAngle(11, 5, true));	// 外
		assertTrue(polygon.isInsideAngle(10, 5, true));		// 線上は eqCheck
		assertFalse(polygon.isInsideAngle(10, 5, false));
		assertTrue(polygon.isOnPolyline(3, 5, true));		// 穴の線上
		assertEquals(100.0 - 16.0, polygon.getArea2D(), 1.0e-9);
		assertEquals(100.0 - 16.0, polygon.getArea(), 1.0e-9);
		// 標高が変わっても水平な多角形は２次元の面積
		PolygonOutside slope = new PolygonOutside(4, new double[] { 0, 10, 10, 0 }, new double[] { 0, 0, 10, 10 },
				new double[] { 0, 10, 10, 0 });
		assertEquals(100.0, slope.getArea(), 1.0e-9);

		// 角度による判定（閉じていない点列、凹多角形）
		double[] x = { 0, 4, 4, 2, 2, 0 };
		double[] y = { 0, 0, 4, 4, 2, 2 };
		assertTrue(Geom2d.isInsideAngle(1, 1, 6, x, y, false, false));
		assertFalse(Geom2d.isInsideAngle(1, 3, 6, x, y, true, false));
		assertTrue(Geom2d.isInsideAngle(2, 3, 6, x, y, true, false));
		assertTrue(Geom2d.isInsideCross(3, 3, 6, x, y, false));

		// 横切るポリラインの内側・外側の部分
		Polyline3d[] inside = polygon.getInsidePolyline(2, new double[] { -5, 15 }, new double[] { 5, 5 }, new double[] { 0, 20 });
		assertEquals(2, inside.length);
		assertEquals(3.0, inside[0].getLength2D(), 1.0e-9);
		assertEquals(5.0, inside[0].getFirstZ(), 1.0e-9);	// Ｚは補間
		// 外側は左右と穴の中の３つ
		assertEquals(3, polygon.getOutsidePolyline(2, new double[] { -5, 15 }, new double[] { 5, 5 }, null).length);
	}

	@Test
	public void segmentIntersection() {
		assertTrue(Geom2d.getIntersection(0, 0, 10, 10, 0, 10, 10, 0));
		assertEquals(5.0, Geom2d.intersectionX, 1.0e-12);
		assertEquals(5.0, Geom2d.intersectionY, 1.0e-12);
		assertEquals(0.5, Geom2d.parameterS, 1.0e-12);
		// 端点で接する
		assertTrue(Geom2d.getIntersection(0, 0, 10, 0, 10, 0, 10, 5));
		assertEquals(1.0, Geom2d.parameterS, 1.0e-12);
		assertEquals(0.0, Geom2d.parameterT, 1.0e-12);
		// 平行、届かない
		assertFalse(Geom2d.getIntersection(0, 0, 10, 0, 0, 1, 10, 1));
		assertFalse(Geom2d.getIntersection(0, 0, 1, 1, 3, 0, 2, 1.5));
		// 同じ直線上で重なる区間
		assertTrue(Geom2d.getOverlap(0, 0, 10, 0, 4, 0, 20, 0, false));
		assertEquals(0.4, Geom2d.parameterS, 1.0e-12);
		assertEquals(1.0, Geom2d.parameterT, 1.0e-12);
		// 多角形の自己交差で分ける（８の字は２つの三角形）
		Polyline3d eight = new Polyline3d(5);
		eight.add(0, 0, 0);
		eight.add(10, 10, 0);
		eight.add(10, 0, 0);
		eight.add(0, 10, 0);
		eight.add(0, 0, 0);
		Polyline3d[] pieces = Polyline3dUtil.divideAtSelfIntersection1(eight, null);
		assertEquals(2, pieces.length);
		assertEquals(50.0, Math.abs(pieces[0].getArea2D()) + Math.abs(pieces[1].getArea2D()), 1.0e-9);
	}

	@Test
	public void triangulationWithHole() {
		PolygonOutside polygon = createSquareWithHole();
		TriPoint[] triPoint = polygon.createVerticalTriPoint();
		double sum = 0.0;
		for (TriPoint t : triPoint) {
			assertTrue(t.getArea2D() > 0.0);
			sum += t.getArea2D();
		}
		assertEquals(84.0, sum, 1.0e-9);
		// 鉛直な壁（ＸＺ面）も面の中で分け、面積を保つ
		PolygonOutside wall = new PolygonOutside(4, new double[] { 0, 5, 5, 0 }, new double[] { 2, 2, 2, 2 },
				new double[] { 0, 0, 3, 3 }, true);
		assertEquals(0.0, wall.getArea2D(), 1.0e-12);
		assertEquals(15.0, wall.getArea(), 1.0e-9);
		double wallArea = 0.0;
		for (TriPoint t : wall.createVerticalTriPoint()) wallArea += t.getArea3D();
		assertEquals(15.0, wallArea, 1.0e-9);
		assertNull(new PolygonOutside(2, new double[] { 0, 1 }, new double[] { 0, 1 }, null).createVerticalTriPoint());
	}
}
