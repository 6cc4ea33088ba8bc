package ixdefen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;

/**
 * 線のネットワーク: 経路、面、三角形群の輪郭。
 */
public class NetWorkTest {

	@Test
	public void pathsPolygonsAndBranch() {
		// 田の字の左半分: 2つの正方形が辺を共有し、右に枝が１本
		NetWork netWork = new NetWork(new Rect2d(0, 0, 30, 10), 16);
		netWork.addLink(7, new double[]{0, 10, 20, 20, 10, 0, 0}, new double[]{0, 0, 0, 10, 10, 10, 0}, 0.0, "outer");
		netWork.addLink(2, new double[]{10, 10}, new double[]{0, 10}, 0.0, "middle");
		netWork.addLink(2, new double[]{20, 30}, new double[]{10, 10}, 0.0, "branch");
		assertEquals(3, netWork.getBranchNode().length);

		NetPath[] netPath = netWork.getNetPath();
		assertEquals(5, netPath.length);
		int closed = 0;
		for (NetPath path : netPath) if (path.isClosed()) closed++;
		assertEquals(0, closed);

		// 枝は面にならない
		netWork.createPolygon(false, null, "");
		NetPolygon[] netPolygon = netWork.getNetPolygon();
		assertEquals(2, netPolygon.length);
		for (NetPolygon polygon : netPolygon) {
			Polyline3d polyline3d = polygon.createPolyline3d();
			assertEquals(100.0, polyline3d.getArea2D(), 1.0e-9);
			polygon.makeTIN();
			ArrayList list = new ArrayList();
			assertEquals(2, polygon.referTriPoint(list));
		}
		assertTrue(netWork.searchNode(30, 10) != null);
		assertNull(netWork.searchNode(30, 0));
	}

	@Test
	public void outlineOfTriangles() {
		NetWork netWork = new NetWork(new Rect2d(0, 0, 2, 1), 8);
		// 左回りの2つの三角形で長方形
		netWork.addTriangle(0, 0, 0, 2, 0, 0, 2, 1, 0);
		netWork.addTriangle(0, 0, 0, 2, 1, 0, 0, 1, 0);
		Polyline3d[] outline = netWork.createOutlinePolyline3d();
		assertEquals(1, outline.length);
		assertEquals(5, outline[0].size());
		// 外周は右回り
		assertEquals(-2.0, outline[0].getArea2D(), 1.0e-12);
		NetLink[] link = netWork.getLinkArray2();
		int both = 0;
		for (NetLink l : link) if (l.isDoneBoth()) both++;
		assertEquals(1, both);
	}
}
