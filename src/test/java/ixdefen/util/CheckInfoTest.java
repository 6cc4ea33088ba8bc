package ixdefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Point3d;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;

public class CheckInfoTest {

	@Test
	public void extentCoversPointsAndShapesButNotUndefinedElevation() {
		CheckInfo checkInfo = new CheckInfo(10);
		assertNull(checkInfo.getRect3d());
		checkInfo.addInfo(1, "a", null, new Point3d(10, 0, -999.0));
		Polyline3d polyline3d = new Polyline3d(2, new double[] {20, 30}, new double[] {5, 8}, new double[] {-999.0, 12.0});
		checkInfo.addInfo(2, "b", polyline3d, new Point3d(20, 5, 3.0), polyline3d);
		Rect3d rect3d = checkInfo.getRect3d();
		assertEquals(10.0, rect3d.minX, 0.0);
		assertEquals(30.0, rect3d.maxX, 0.0);
		assertEquals(8.0, rect3d.maxY, 0.0);
		assertEquals(3.0, rect3d.minZ, 0.0);
		assertEquals(12.0, rect3d.maxZ, 0.0);
	}

	@Test
	public void trialHidesTwoOfTenPlacesButKeepsMessages() {
		CheckInfo checkInfo = new CheckInfo(10);
		for (int ii = 0; ii < 10; ii++) {
			checkInfo.addInfo(ii + 1, "m" + ii, null, new Point3d(ii, ii, 0), false);
		}
		int hidden = 0;
		for (int ii = 0; ii < checkInfo.size(); ii++) {
			if (checkInfo.getCheckSet(ii).getPoint3d() == null) {
				hidden++;
			}
		}
		assertEquals(2, hidden);
		assertEquals("m9", checkInfo.getCheckSet(9).getMessage());
	}

	@Test
	public void checklistMarksSameMessageAndPlaceOK() {
		CheckInfo checkInfo = new CheckInfo(10);
		checkInfo.addInfo(1, "near", null, new Point3d(100.0, 200.0, 0));
		checkInfo.addInfo(2, "far", null, new Point3d(300.0, 400.0, 0));
		CheckInfo read = new CheckInfo(10);
		read.addInfo(1, "near", null, new Point3d(100.004, 199.996, -999.0)).setOK(true);
		read.addInfo(2, "far", null, new Point3d(300.5, 400.0, 0)).setOK(true);
		CheckInfo ok = checkInfo.appendStatusOK(read);
		assertEquals(1, ok.size());
		assertTrue(checkInfo.getCheckSet(0).isOK());
		assertEquals(false, checkInfo.getCheckSet(1).isOK());
		CheckInfo merged = new CheckInfo(1);
		merged.merge(checkInfo);
		merged.merge(read);
		assertEquals(4, merged.size());
	}
}
