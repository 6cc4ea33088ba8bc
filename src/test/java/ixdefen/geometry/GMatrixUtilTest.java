package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * 点の集まりに当てはめる平面。
 */
public class GMatrixUtilTest {

	@Test
	public void planeThroughPointsIsReturned() {
		// z = 1 + 2x + 3y の上の4点
		double[] x = { 0, 1, 0, 1 };
		double[] y = { 0, 0, 1, 1 };
		double[] z = { 1, 3, 4, 6 };
		double[] parameter = GMatrixUtil.getPlaneParameter(4, x, y, z);
		assertNotNull(parameter);
		assertEquals(1.0, parameter[0], 1.0e-9);
		assertEquals(2.0, parameter[1], 1.0e-9);
		assertEquals(3.0, parameter[2], 1.0e-9);
	}
}
