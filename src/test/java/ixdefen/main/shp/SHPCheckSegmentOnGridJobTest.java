package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * グリッドに近い線分を検出
 */
public class SHPCheckSegmentOnGridJobTest {

	@Test
	public void gridNodeNearSegmentIsFound() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpOnGrid");
		// 格子点はグリッドの半分ずれた (0.5, 0.5) など。最初の線分は (0.5, 0.5) の 1mm 横を通り、次の線分はどの格子点からも離れている
		File in = SHPTestFiles.writePolyline(new File(folder, "line.shp"), new double[] { 0.501, 0.501, 0.8 },
				new double[] { 0.0, 1.0, 1.2 });
		File out = new File(folder, "found.shp");
		SHPCheckSegmentOnGrid0Action action = new SHPCheckSegmentOnGrid0Action(true, appMediator);
		assertTrue(SHPDialogRunner.run(action, "グリッドに近い線分を検出", null, "jRadioButtonFile", "true",
				"jTextFieldOpenShpTar", in.getAbsolutePath(), "jTextFieldGridSize", "1.0", "jTextFieldDistanceMilli",
				"2", "jTextFieldSaveShp", out.getAbsolutePath()));
		SHPData shpData = SHPTestFiles.read(out);
		SHPRecord[] records = shpData.getRecordArrayAlive();
		assertEquals(1, records.length);
		assertEquals(0.5, records[0].getShpPointAlive()[0].getCoordX(), 1e-9);
		assertEquals(0.5, records[0].getShpPointAlive()[0].getCoordY(), 1e-9);
		assertTrue(records[0].getAttributeString("MEMO"), records[0].getAttributeString("MEMO").startsWith("グリッドからの距離=1.0"));
	}
}
