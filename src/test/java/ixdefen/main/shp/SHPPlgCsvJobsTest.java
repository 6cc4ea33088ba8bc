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
 * 水部のポリゴンを図郭ごとの plg.txt にして、plg.txt からポリゴンのシェープに戻す
 */
public class SHPPlgCsvJobsTest {

	@Test
	public void waterPolygonToPlgTxtAndBack() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpPlg");
		File polygon = SHPTestFiles.writeSquares(new File(folder, "water.shp"), 10.0, new String[] { "a" },
				new String[] { "1" });
		File txt = new File(folder, "txt");
		assertTrue(txt.mkdir());
		File shp = new File(folder, "shp");
		assertTrue(shp.mkdir());
		SHPPolygonToPlgCsvAction to = new SHPPolygonToPlgCsvAction(false, appMediator);
		assertTrue(SHPDialogRunner.run(to, "シェープファイルを水部のplg.txtに変換", null, "jTextFieldShpWater9999",
				polygon.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8", "jTextFieldMapLevel", "2500",
				"jCheckBoxMapLevel2500Four", "false", "jTextFieldFolderOutputWaterTxt9", txt.getAbsolutePath(),
				"jTextFieldFolderOutputWaterShp9", shp.getAbsolutePath()));
		String[] names = txt.list();
		assertEquals(1, names.length);
		assertTrue(names[0], names[0].endsWith("_plg.txt"));
		// 図郭ごとのシェープファイルは元のレコードの属性を持つ
		assertEquals("a", SHPTestFiles.read(new File(shp, names[0].replace(".txt", ".shp"))).getRecordArrayAlive()[0]
				.getAttributeString("NAME"));

		File out = new File(folder, "back.shp");
		SHPPolygonFromPlgCsvAction from = new SHPPolygonFromPlgCsvAction(true, appMediator);
		assertTrue(SHPDialogRunner.run(from, "水部のplg.txtをシェープファイルに変換", null, "jTextFieldOpenTxt",
				txt.getAbsolutePath(), "jTextFieldSaveShp", out.getAbsolutePath()));
		SHPData shpData = SHPTestFiles.read(out);
		SHPRecord[] records = shpData.getRecordArrayAlive();
		assertEquals(1, records.length);
		assertEquals(100.0, Math.abs(records[0].getShpPolylineAlive()[0].getPolyline3d().getArea2D()), 1e-6);
	}
}
