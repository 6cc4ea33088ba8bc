package ixdefen.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import org.junit.Test;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;

/**
 * 線分と点のタイル: 交差の有無、最も近い線分・点、同じ点。
 */
public class CheckSegmentTileTest {

	private static CheckSegmentTile createTile() {
		// (0,0)-(10,0)-(10,10) の折れ線(標高 0 から 20)
		Polyline3d polyline3d = new Polyline3d(3);
		polyline3d.add(0, 0, 0);
		polyline3d.add(10, 0, 10);
		polyline3d.add(10, 10, 20);
		return CheckSegmentTileUtil.createCheckSegmentTile(new Polyline3d[]{polyline3d});
	}

	@Test
	public void segmentIntersectFoundOrNot() {
		CheckSegmentTile tile = createTile();
		assertEquals(2, tile.size());
		// 横切る線分は交差する
		assertTrue(tile.isSegmentIntersect(5, -5, 5, 5, false));
		// 離れた線分、端点で接するだけの線分は交差しない
		assertFalse(tile.isSegmentIntersect(0, 1, 9, 9, false));
		assertFalse(tile.isSegmentIntersect(10, 10, 20, 20, false));
		// 交点の標高は登録した線分上で補間する
		ArrayList list = new ArrayList();
		assertEquals(2, tile.getAllIntersection1(5, -5, 15, 5, null, list));
		Point3s first = (Point3s) list.get(0);
		assertEquals(10.0, first.x, 1.0e-12);
		assertEquals(0.0, first.y, 1.0e-12);
		assertEquals(10.0, first.z, 1.0e-12);
		assertTrue(tile.isOnSegment(10, 5));
		assertFalse(tile.isOnSegment(9, 5));
		assertTrue(tile.hasSameSegment(10, 0, 0, 0, false));
		assertFalse(tile.hasSameSegment(10, 0, 0, 0, true));
	}

	@Test
	public void nearestSegmentAndPoint() {
		CheckSegmentTile tile = createTile();
		Point3d foot = new Point3d();
		Segment3p segment3p = tile.pickNearestByCircle(4, 2, 3.0, foot);
		assertNotNull(segment3p);
		assertEquals(4.0, foot.x, 1.0e-12);
		assertEquals(0.0, foot.y, 1.0e-12);
		assertEquals(4.0, foot.z, 1.0e-12);
		// 半径の外には無い
		assertNull(tile.pickNearestByCircle(4, 5, 3.0, foot));

		PointChecker checker = new PointChecker(new Rect2d(0, 0, 10, 10), 4);
		Object source = "p";
		assertTrue(checker.addPoint(1, 1, 1, source, true));
		assertTrue(checker.addPoint(5, 5, 2, null, true));
		assertTrue(checker.addPoint(9, 9, 3, null, true));
		// 同じXYZも作成元ごとに登録する(false は同じ点があったこと)
		assertFalse(checker.addPoint(1, 1, 1, "q", true));
		assertEquals(4, checker.getPointCount());
		assertEquals(2, checker.pickSourceArray(1, 1, 1).length);
		assertSame(source, checker.searchPoint(1, 1, 1).getSource());
		assertNull(checker.searchPoint(1, 1, 1.5));
		Point3s[] near = checker.listInCircleSort(6, 6, 5.0);
		assertEquals(2, near.length);
		assertArrayEquals(new double[]{5, 9}, new double[]{near[0].x, near[1].x}, 0.0);
		assertFalse(checker.isInSphere(5, 5, 5, 2.9, true));
		assertTrue(checker.isInSphere(5, 5, 5, 3.0, true));
		assertNull(checker.listInCircle(0, 9, 1.0));
	}
}
