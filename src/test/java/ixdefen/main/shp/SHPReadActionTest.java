package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * [SHP]-[開く シェープファイル]: 読んだシェープファイルがデータツリー、2D・3D表示、図形の選択に出る。
 * 他の部が使う readShpFile も。
 */
public class SHPReadActionTest {

	@Test
	public void openShowsDataAndSelectionGivesAttributes() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpRead");
		File shp = SHPTestFiles.writePoints(new File(folder, "points.shp"), true, new String[] { "A", "B" },
				new String[] { "1.5", "2" }, -7000.0, 3000.0);
		File ini = AppFixture.writeIni(new File(folder, "read.ini"), "jCheckBoxShowBox", "true",
				"jCheckBoxTransformToXy", "false");
		int before = appMediator.getShpMediatorList().size();

		SHPReadAction action = new SHPReadAction(appMediator);
		action.processDialogForBatch(shp, ini);
		action.processBatch();

		assertEquals(before + 1, appMediator.getShpMediatorList().size());
		SHPMediator shpMediator = appMediator.getShpMediatorList().get(before);
		assertEquals(2, shpMediator.getShpData().getRecordCountAlive());
		assertNotNull(shpMediator.getShpScene());
		assertEquals(2, shpMediator.getShpScene().getPointCount());
		assertTrue(appMediator.getTotalDataBox().isValidXY());

		// 2つ目の点を選ぶと、属性表にその属性が出る
		Object picked = appMediator.getSelectManager().selectAt(-6990.0, 3005.0, 0.5, 0);
		assertTrue(picked instanceof SHPElem);
		String[][] attributes = shpMediator.getAttributes(picked);
		assertEquals("NAME", attributes[2][0]);
		assertEquals("B", attributes[2][1]);
		assertEquals("2", attributes[3][1]);

		appMediator.removeShpMediator(shpMediator);
		assertEquals(before, appMediator.getShpMediatorList().size());
	}

	@Test
	public void readShpFileIsEditableAndMissingFileIsNull() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpRead");
		File shp = SHPTestFiles.writeSquares(new File(folder, "squares.shp"), 10.0, new String[] { "x" },
				new String[] { "3" });
		SHPData shpData = SHPReadAction.readShpFile(shp, appMediator);
		assertTrue(shpData.isEditable());
		assertEquals(100.0, shpData.getArea2D(), 1e-9);
		assertSame(null, SHPReadAction.readShpFile(new File(folder, "none.shp"), appMediator));
		assertNull(SHPReadAction.readShpFile(folder, appMediator));
	}
}
