package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import javax.vecmath.Point3d;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.tin.TINOpenUtil;
import ixdefen.tin.TriPointTileUtil;

/**
 * 表示しているTINでシェープを三次元にする（TINの外の点は標高なし）
 */
public class SHPTo3DJobTest {

	@Test
	public void pointsGetElevationOfShownTin() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpTo3D");
		File tinFile = new File(folder, "plane.txt");
		// 標高 z = 0.1 x + 5 の平面（0 から 100 の正方形）
		TriPoint[] plane = {
				new TriPoint(new Point3d(0, 0, 5), new Point3d(100, 0, 15), new Point3d(100, 100, 15)),
				new TriPoint(new Point3d(0, 0, 5), new Point3d(100, 100, 15), new Point3d(0, 100, 5)) };
		assertNotNull(TINOpenUtil.appendToSceneGraph(0, true, false, false, false, 0.0, false, tinFile,
				TriPointTileUtil.createTriPointTile(plane), appMediator));
		try {
			// (80,40), (90,45) は TIN の中、(100,50) は縁、(110,55) は外
			File in = SHPTestFiles.writePoints(new File(folder, "in.shp"), false, new String[] { "a", "b", "c", "d" },
					new String[] { "1", "2", "3", "" }, 80.0, 40.0);
			File out = new File(folder, "in3d.shp");
			SHPTo3DAction action = new SHPTo3DAction(appMediator);
			action.processDialogForBatch(AppFixture.writeIni(new File(folder, "to3d.ini"), "jRadioButtonFile", "true",
					"jTextFieldOpenShp", in.getAbsolutePath(), "jTextFieldSaveShp", out.getAbsolutePath()),
					appMediator.getLandReport());
			action.processBatch();
			SHPData shpData = SHPTestFiles.read(out);
			assertEquals(11, shpData.getShapeType());
			assertEquals(13.0, shpData.getPointArray()[0].getCoordZ(), 1e-9);
			assertEquals(14.0, shpData.getPointArray()[1].getCoordZ(), 1e-9);
			assertEquals(15.0, shpData.getPointArray()[2].getCoordZ(), 1e-9);
			assertEquals(-999.0, shpData.getPointArray()[3].getCoordZ(), 1e-9);
		} finally {
			appMediator.deleteTIN(0, tinFile, 1);
		}
	}
}
