package ixdefen.contour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Point3d;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.TriPoint;

/**
 * 小さな TIN を通る等高線。
 */
public class ContourCreatorUtilTest {

	/** 中央(0,0)が高さ10、正方形の四隅が高さ0の四角錐 */
	private static TriPoint[] pyramid() {
		Point3d top = new Point3d(0, 0, 10);
		Point3d[] corner = {new Point3d(-10, -10, 0), new Point3d(10, -10, 0), new Point3d(10, 10, 0), new Point3d(-10, 10, 0)};
		TriPoint[] triPoint = new TriPoint[4];
		for (int ii = 0; ii < 4; ii++) {
			triPoint[ii] = new TriPoint(new Point3d(corner[ii]), new Point3d(corner[(ii + 1) % 4]), new Point3d(top));
		}
		return triPoint;
	}

	@Test
	public void closedContourAroundPeak() {
		Polyline3d[] contour = ContourCreatorUtil.createContour0(pyramid(), 5.0);
		assertEquals(1, contour.length);
		Polyline3d polyline3d = contour[0];
		// 四隅と中央の中間を通る閉じた正方形(始点を繰り返して5点)
		assertEquals(5, polyline3d.size());
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();
		assertEquals(x[0], x[4], 0.0);
		assertEquals(y[0], y[4], 0.0);
		for (int ii = 0; ii < 5; ii++) {
			assertEquals(5.0, z[ii], 0.0);
			assertEquals(5.0, Math.max(Math.abs(x[ii]), Math.abs(y[ii])), 1.0e-12);
		}
		// 右が高いので山頂のまわりを右回り(面積が負)
		assertEquals(-100.0, polyline3d.getArea2D(), 1.0e-9);
	}

	@Test
	public void openContourAndNoContour() {
		// 四角錐の半分(2つの三角形)では開いた等高線になる
		TriPoint[] half = {pyramid()[0], pyramid()[1]};
		Polyline3d[] contour = ContourCreatorUtil.createContour0(half, 2.5);
		assertEquals(1, contour.length);
		assertEquals(3, contour[0].size());
		assertTrue(contour[0].getFirstPoint().distance(contour[0].getLastPoint()) > 1.0);
		// 範囲外の標高には等高線が無い
		assertNull(ContourCreatorUtil.createContour0(pyramid(), 10.0));
		assertNull(ContourCreatorUtil.createContour0(pyramid(), -1.0));
	}

	@Test
	public void contourThroughVerticesIsOneLine() {
		// 平面 z=x+y の 2×2 の格子: 標高 2 の等高線は頂点 (2,0),(1,1),(0,2) を通る1本
		TriPoint[] plane = new TriPoint[8];
		for (int ii = 0; ii < 4; ii++) {
			int x = ii % 2, y = ii / 2;
			plane[ii * 2] = new TriPoint(new Point3d(x, y, x + y), new Point3d(x + 1, y, x + y + 1), new Point3d(x, y + 1, x + y + 1));
			plane[ii * 2 + 1] = new TriPoint(new Point3d(x + 1, y, x + y + 1), new Point3d(x + 1, y + 1, x + y + 2), new Point3d(x, y + 1, x + y + 1));
		}
		Polyline3d[] contour = ContourCreatorUtil.createContour0(plane, 2.0);
		assertEquals(1, contour.length);
		assertEquals(3, contour[0].size());
	}

	@Test
	public void saddleVertexOnContourGivesTwoLines() {
		// 中央(0,0)が標高5の鞍部: 周りの頂点は東西が高く南北が低い
		Point3d center = new Point3d(0, 0, 5);
		Point3d[] around = {new Point3d(10, 0, 10), new Point3d(0, 10, 0), new Point3d(-10, 0, 10), new Point3d(0, -10, 0)};
		TriPoint[] saddle = new TriPoint[4];
		for (int ii = 0; ii < 4; ii++) {
			saddle[ii] = new TriPoint(new Point3d(center), new Point3d(around[ii]), new Point3d(around[(ii + 1) % 4]));
		}
		// 標高5の等高線は東と西の高まりをそれぞれ回り、中央の頂点を通る2本
		Polyline3d[] contour = ContourCreatorUtil.createContour0(saddle, 5.0);
		assertEquals(2, contour.length);
		assertEquals(3, contour[0].size());
		assertEquals(3, contour[1].size());
	}
}
