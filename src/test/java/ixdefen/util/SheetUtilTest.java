package ixdefen.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

import ixdefen.geometry.Rect2d;

public class SheetUtilTest {

	/** レポートを捨てる */
	private static final Reportable NO_REPORT = (Reportable) java.lang.reflect.Proxy.newProxyInstance(
		Reportable.class.getClassLoader(), new Class<?>[] {Reportable.class}, (proxy, method, args) -> null);

	private static void assertRect(double minX, double minY, double maxX, double maxY, Rect2d rect2d) {
		assertArrayEquals(new double[] {minX, minY, maxX, maxY},
			new double[] {rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY}, 1e-6);
	}

	@Test
	public void sheetNameGivesRectangle() {
		// 09LD：北から12行目（Lは北端から330kmから360km）、西から4列目の縦30km横40km
		assertRect(-40000, -60000, 0, -30000, SheetUtil.getSheetRectMultiple("09LD"));
		assertRect(-20000, -42000, -16000, -39000, SheetUtil.getSheetRectMultiple("09LD35"));
		assertRect(-20000, -40500, -18000, -39000, SheetUtil.getSheetRectMultiple("09ld351"));
		assertRect(-18000, -42000, -16000, -40500, SheetUtil.getSheetRectMultiple("LD354"));
		assertRect(-19200, -40800, -18400, -40200, SheetUtil.getSheetRectMultiple("09LD352B"));
		assertRect(-19200, -39600, -18800, -39300, SheetUtil.getSheetRectMultiple("09-LD35-12"));
		assertRect(-32000, -48000, -24000, -42000, SheetUtil.getSheetRectMultiple("09LD2B"));
		assertRect(-19000, -40500, -18000, -39750, SheetUtil.getSheetRect2500Four("09LD3514", true));
		assertRect(-19000, -40500, -18000, -39750, SheetUtil.getSheetRect2500Four("LD3514", false));
		assertRect(-20000, -40500, -18000, -39000, SheetUtil.getSheetRect2500("09LD351.dxf"));
		assertNull(SheetUtil.getSheetRect2500Four("09LD3515", true));
		assertNull(SheetUtil.getSheetRectMultiple("53394611"));
		assertNull(SheetUtil.getSheetRectMultiple("09UD35"));
		assertEquals(2000.0, SheetUtil.getWidth(2500), 0.0);
		assertEquals(1500.0, SheetUtil.getHeight(2500), 0.0);
	}

	@Test
	public void pointGivesSheetNameAndBoundaryGoesEastAndSouth() {
		Rect2d rect2d = new Rect2d();
		assertEquals("09LD351", SheetUtil.calcSheetRectFromPoint(9, 2500, false, false, -18500, -39500, rect2d, NO_REPORT));
		assertRect(-20000, -40500, -18000, -39000, rect2d);
		assertEquals("09-LD35-1", SheetUtil.calcSheetRectFromPoint(9, 2500, false, true, -18500, -39500, null, NO_REPORT));
		assertEquals("LD354", SheetUtil.calcSheetRectFromPoint(0, 2500, false, false, -18000, -40500, null, NO_REPORT));
		assertEquals("09LD3514", SheetSetUtil.createSheetSet(9, 2500, true, false, -18500, -40000, NO_REPORT).getSheetName());
		assertNull(SheetUtil.calcSheetRectFromPoint(9, 2500, false, false, 170000, 0, null, NO_REPORT));
	}

	@Test
	public void rangeGivesSheetsNorthToSouthWestToEast() {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Rect2d> rects = new ArrayList<Rect2d>();
		int count = SheetUtil.calcSheetRect(9, 2500, false, false, -19999, -41999, -16001, -39001, names, rects, NO_REPORT);
		assertEquals(4, count);
		assertEquals("[09LD351, 09LD352, 09LD353, 09LD354]", names.toString());
		for (int ii = 0; ii < count; ii++) {
			assertEquals(rects.get(ii).minX, SheetUtil.getSheetRectMultiple(names.get(ii)).minX, 0.0);
		}
		SheetSet[] sheetSet = SheetUtil.calcSheetRect(9, 5000, false, false, -20000, -42000, -16000, -39000, NO_REPORT);
		assertEquals(4, sheetSet.length);
		assertNull(SheetUtil.calcSheetRect(9, 5000, false, false, 200000, 0, 210000, 10, NO_REPORT));
	}
}
