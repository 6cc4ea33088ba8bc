package ixdefen.main.jpgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GmlActionRunner;
import ixdefen.swing.DialogInit;

/**
 * [法務局の地図XMLからSIMA共通フォーマット]: 地図XMLのフォルダを SIMA に変換する(試用版は座標を少し変える)。
 */
public class JPGISMinjiXmlToSimActionTest {

	@Test
	public void convertsParcelAndPointsToSima() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = AppFixture.createFolder("minji");
		File out = AppFixture.createFolder("sima");
		MinjiXml.write(in, "a.xml");
		AppFixture.writeIni(DialogInit.getFile("法務局の地図XMLからSIMA共通フォーマット", JPGISMinjiXmlToSimDialog.class.getName()),
				"jTextFieldOpenXml", in.getAbsolutePath(), "jTextFieldSaveSim", out.getAbsolutePath(),
				"jCheckBoxTransformReferencePoint", "true", "jCheckBoxTransformBoundaryPoint", "true",
				"jCheckBoxRemveFeature01", "true", "jCheckBoxRemveFeature02", "true");
		GmlActionRunner.run(new JPGISMinjiXmlToSimAction(false, appMediator), "法務局の地図XMLからSIMA共通フォーマット");

		File sim = new File(out, "a.sim");
		assertTrue(sim.isFile());
		SIMData simData = SIMReadUtil.readSimFile(sim, null, appMediator.getLandReport());
		SIMPoint[] point = simData.getSimPointArray();
		assertEquals("基準点1つと筆界点4つ", 5, point.length);
		assertEquals("T1", point[0].getPointName());
		SIMField[] field = simData.getFieldArray();
		assertNotNull(field);
		assertEquals("12-3", field[0].getPlaceName());
		assertTrue(field[0].isClosed());
		assertEquals(4, field[0].getPointNumber().length);
		// 試用版は座標を回転して保存するので、面積は同じで位置は変わる
		assertEquals(100.0, field[0].getArea(), 0.01);
		assertTrue(Math.abs(point[2].getCoordX() - 210.0) > 1.0 || Math.abs(point[2].getCoordY() - 100.0) > 1.0);
	}
}
