package ixdefen.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;

/**
 * 小さな経路網: 標高の補間、交差、足、経路のポリライン。
 */
public class RouteNodeTileTest {

	@Test
	public void routeThroughSmallNetwork() {
		Rect2d rect2d = new Rect2d(0, 0, 30, 10);
		RouteNodeTile nodeTile = new RouteNodeTile(rect2d, 8, 4);
		RouteLinkTile linkTile = new RouteLinkTile(rect2d, 8, 4);
		// A(0,0) 標高10 - B(10,0) - C(20,0) - D(30,0) 標高40、C から E(20,10) へ分岐
		RouteNode a = nodeTile.addNode(0, 0, 10, null);
		RouteNode b = nodeTile.addNode(10, 0, RouteNode.NO_ELEVATION, null);
		RouteNode c = nodeTile.addNode(20, 0, RouteNode.NO_ELEVATION, null);
		RouteNode d = nodeTile.addNode(30, 0, 40, null);
		RouteNode e = nodeTile.addNode(20, 10, RouteNode.NO_ELEVATION, null);
		// 同じXYは同じ節点
		assertSame(b, nodeTile.addNode(10, 0, 99, null));
		linkTile.addLink(a, b, null, null);
		linkTile.addLink(b, c, null, null);
		linkTile.addLink(c, d, null, null);
		linkTile.addLink(c, e, null, null);

		// A から分岐点 C の手前までしか進まないので、標高のある点は見つからない
		Point4d point4d = new Point4d();
		assertFalse(a.searchValidNode(0, point4d));
		// 分岐点を１段越えると D が見つかる(距離 30)
		Point4d found = a.searchValidNode(0, new ArrayList(), 2);
		assertNotNull(found);
		assertEquals(40.0, found.z, 0.0);
		assertEquals(30.0, found.w, 1.0e-12);

		// C に標高を付けると A-C 間の B が距離で比例配分される
		c.setCoordZ(30.0);
		a.interpolateBetween(0, new ArrayList(), new ArrayList());
		assertEquals(20.0, b.z, 1.0e-12);
		// 標高の無い端点 E は C の標高になる
		c.outerpolateTerm(2, new ArrayList(), new ArrayList());
		assertEquals(30.0, e.z, 0.0);

		// 線分と交わるリンク、点から最も近いリンク上の足
		ArrayList links = new ArrayList();
		ArrayList points = new ArrayList();
		assertEquals(1, linkTile.getIntersectedLink(15, -5, 0, 15, 5, 10, links, points));
		assertEquals(5.0, ((Point3d) points.get(0)).z, 1.0e-12);
		Point3d foot = new Point3d();
		assertNotNull(linkTile.getFoot(25, 3, null, foot));
		assertEquals(25.0, foot.x, 1.0e-12);
		assertEquals(35.0, foot.z, 1.0e-12);

		// 経路は分岐点で分かれる: A-B-C, C-D, C-E
		Polyline3d[] polyline3d = nodeTile.getPolyline3d();
		assertEquals(3, polyline3d.length);
		assertTrue(nodeTile.setElevation(30, 0, 41));
		assertNull(nodeTile.searchNode(5, 5));
	}
	@Test
	public void roadCenterLineFromTin() {
		// 幅10、長さ100の道路の縁(10ごとに頂点)から TIN を作り、中心線を取り出す
		Polyline3d edge = new Polyline3d(24);
		for (int ii = 0; ii <= 10; ii++) edge.add(ii * 10, 0, 0);
		for (int ii = 10; ii >= 0; ii--) edge.add(ii * 10 + 5, 10, 0);
		edge.add(0, 0, 0);
		Rect2d rect2d = new Rect2d(0, 0, 105, 10);
		RouteSideNet sideNet = new RouteSideNet(rect2d, 24, 4);
		sideNet.setSkipOpposite();
		sideNet.addPolyline(edge, edge);
		TINCreateInfo info = new TINCreateInfo(49);
		info.setSeedPoint(new Point3d(50, 5, 0));
		info.setRouteSideNet(sideNet);
		TINCreator creator = new TINCreator(rect2d, 24, info);
		creator.addPolyline(edge, 1, edge);
		creator.setUp();
		TriPointTile tile = new TriPointTile(rect2d, 48, 4);
		assertTrue(creator.createTIN(tile));
		assertEquals(1000.0, tile.getArea2D(), 1.0e-9);

		RouteCenterNet centerNet = new RouteCenterNet(rect2d, 24, 4, tile, tile);
		creator.sendLinkToRouteCenterNet(centerNet);
		centerNet.straightBranch();
		Polyline3d[] center = centerNet.getPolyline3d();
		assertEquals(1, center.length);
		// 中心線は y=5 の直線
		double[] y = center[0].getY();
		for (int ii = 0; ii < center[0].size(); ii++) assertEquals(5.0, y[ii], 1.0e-9);
		assertEquals(2, center[0].size());
		assertTrue(center[0].getLength2D() > 80.0);
	}
}
