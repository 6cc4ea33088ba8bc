package ixdefen.main.edem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.geometry.Point3c;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DataNode;
import ixdefen.main.WelraTroAction;
import ixdefen.main.lem.LEMJobsTest;
import ixdefen.util.Reportable;

public class EDEMJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 3次メッシュ 5339-45-00 の 2×2 点の E-DEM（行,列,経度,緯度,標高,属性,補完,付加） */
	private File writeEdem() throws Exception {
		File dir = folder.newFolder("edem");
		Files.write(new File(dir, "5339-45-00-DEM5A-20200101.edem").toPath(), Arrays.asList(
				"1,1,1393730.10,354000.30,12.50,0,1,a", "1,2,1393730.30,354000.30,13.00,0,1,a",
				"2,1,1393730.10,354000.10,11.00,0,1,a", "2,2,1393730.30,354000.10,11.50,0,1,a"));
		return dir;
	}

	private static void runBatch(WelraTroAction action, File ini) throws Exception {
		action.getClass().getMethod("processDialogForBatch", File.class, Reportable.class)
				.invoke(action, ini, AppFixture.getAppMediator().getLandReport());
		action.processBatch();
	}

	/** 出力フォルダの E-DEM の行（標高のあるもの） */
	private static List<String[]> edemRowsWithElevation(File dir) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		for (File file : dir.listFiles((d, n) -> n.endsWith(".edem"))) {
			for (String line : Files.readAllLines(file.toPath(), java.nio.charset.Charset.forName("Windows-31J"))) {
				String[] row = line.split(",");
				if (Double.parseDouble(row[4]) > -999) rows.add(row);
			}
		}
		return rows;
	}

	@Test
	public void textPointsBecomeEdemOfTheirMesh() throws Exception {
		File txt = folder.newFolder("txt");
		// 第IX系 (-35000, -5000) 付近、5m 間隔の 3×3 点
		List<String> lines = new ArrayList<String>();
		for (int ix = 0; ix < 3; ix++) {
			for (int iy = 0; iy < 3; iy++) {
				lines.add((ix * 3 + iy) + "," + (-35000.0 + 5 * ix) + "," + (-5000.0 + 5 * iy) + ",12.0,1");
			}
		}
		Files.write(new File(txt, "p.txt").toPath(), lines);
		File out = folder.newFolder("out");
		runBatch(new EDEMConvertFromTxt0Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("t.ini"),
				"jRadioButtonSamplingPitch002000", "true", "jRadioButtonSamplingPitch000400", "false", "jCheckBoxOpenShpSeaLevel", "false",
				"jCheckBoxOpenShpInlandWaterSurface", "false", "jCheckBoxOpenLas", "false", "jCheckBoxDateStartAndEnd", "false",
				"jTextFieldOpenTxt", txt.getAbsolutePath(), "jTextFieldSaveEdem", out.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
				"jTextFieldGridSize", "5", "jTextFieldDateString", "20200101", "jTextFieldMetaDataString", "m"));
		List<String[]> rows = edemRowsWithElevation(out);
		assertTrue(rows.size() > 0);
		for (String[] row : rows) assertEquals(12.0, Double.parseDouble(row[4]), 1e-9);
	}

	@Test
	public void lemCellsBecomeEdemOfTheirMesh() throws Exception {
		File lem = folder.newFolder("lem");
		LEMJobsTest.writeLem(lem);
		File out = folder.newFolder("out");
		runBatch(new EDEMConvertFromLem0Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("l.ini"),
				"jTextFieldOpenLem", lem.getAbsolutePath(), "jCheckBoxOpenShpSeaLevel", "false", "jCheckBoxOpenShpInlandWaterSurface", "false",
				"jCheckBoxOpenLas", "false", "jTextFieldMetaDataString", "m", "jCheckBoxDateStartAndEnd", "false", "jTextFieldDateString", "20200101",
				"jRadioButtonSamplingPitch002000", "true", "jRadioButtonSamplingPitch000400", "false", "jTextFieldSaveEdem", out.getAbsolutePath()));
		List<String[]> rows = edemRowsWithElevation(out);
		assertTrue(rows.size() > 0);
		for (String[] row : rows) {
			double z = Double.parseDouble(row[4]);
			assertTrue(z >= 10.0 && z <= 11.1 + 1e-9);
		}
	}

	@Test
	public void edemBecomesPointShape() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File edem = writeEdem();
		File out = folder.newFolder("shp");
		runBatch(new EDEMConvertToShp0Action(false, appMediator), AppFixture.writeIni(folder.newFile("s0.ini"),
				"jTextFieldOpenEdem", edem.getAbsolutePath(), "jTextFieldStringDate", "2020-01-01", "jTextFieldSaveShp", out.getAbsolutePath(),
				"jCheckBoxSaveKml", "false"));
		SHPData data = SHPReadUtil.readShapeFile(new File(out, "FG-GML-5339-45-00-DEM5A-20200101.shp"), appMediator.getLandReport(), null);
		assertEquals(4, data.getRecordCountAlive());
	}

	@Test
	public void edemWithoutDecimalsBecomesPointShape() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File edem = folder.newFolder("edem7");
		Files.write(new File(edem, "5339-45-00-DEM5A-20200101.edem").toPath(), Arrays.asList("1,1,1393730,354000,12.50,0,1,a"));
		File out = folder.newFolder("shp7");
		runBatch(new EDEMConvertToShp0Action(false, appMediator), AppFixture.writeIni(folder.newFile("s7.ini"),
				"jTextFieldOpenEdem", edem.getAbsolutePath(), "jTextFieldStringDate", "2020-01-01", "jTextFieldSaveShp", out.getAbsolutePath(),
				"jCheckBoxSaveKml", "false"));
		SHPData data = SHPReadUtil.readShapeFile(new File(out, "FG-GML-5339-45-00-DEM5A-20200101.shp"), appMediator.getLandReport(), null);
		// 139度37分30秒 は 139.625度
		assertEquals(139.625, data.getRecordArrayAlive()[0].getBoundingBox().minX, 1e-9);
	}

	@Test
	public void edemBecomesCoveragePolygon() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File edem = writeEdem();
		File shp = new File(folder.getRoot(), "range.shp");
		runBatch(new EDEMConvertToShp1Action(false, appMediator), AppFixture.writeIni(folder.newFile("s1.ini"),
				"jCheckBoxSaveKml", "false", "jTextFieldString_CHIIKI", "area", "jTextFieldString_KEISOKU_F", "2020",
				"jTextFieldString_KEISOKU_T", "2021", "jTextFieldOpenEdem", edem.getAbsolutePath(), "jTextFieldSaveShp", shp.getAbsolutePath()));
		SHPData data = SHPReadUtil.readShapeFile(shp, appMediator.getLandReport(), null);
		assertEquals(1, data.getRecordCountAlive());
	}

	@Test
	public void lasPointsOfAMeshBecomeCoveragePolygon() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = folder.newFolder("las");
		// 3次メッシュ 5439-06-06（北緯36.0 東経139.825 から）の点（経度, 緯度）、0.2″ の格子のセル 151.2, 5.4 の左下の半分
		Point3c[] points = new Point3c[] { new Point3c(139.8334, 36.0003, 1.0, 0, 0, 0) };
		LASSaveUtil.saveLasFilePoint3c(points, new File(las, "5439-06-06.las"), true, null, appMediator.getLandReport());
		File shp = new File(folder.getRoot(), "las.shp");
		runBatch(new EDEMConvertToShp2Action(false, appMediator), AppFixture.writeIni(folder.newFile("s2.ini"),
				"jCheckBoxSaveKml", "false", "jTextFieldString_CHIIKI", "area", "jTextFieldString_KEISOKU_F", "2020",
				"jTextFieldString_KEISOKU_T", "2021", "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldSaveShp", shp.getAbsolutePath()));
		SHPData data = SHPReadUtil.readShapeFile(shp, appMediator.getLandReport(), null);
		assertEquals("54390606", data.getRecordArrayAlive()[0].getAttributeString("MESHNO").trim());
		// 点を含むセルの範囲
		assertTrue(data.getRecordArrayAlive()[0].getBoundingBox().isInside(139.8334, 36.0003));
	}

	@Test
	public void coveragePolygonKeepsJapaneseAreaName() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = folder.newFolder("las");
		Point3c[] points = new Point3c[] { new Point3c(139.8334, 36.0003, 1.0, 0, 0, 0) };
		LASSaveUtil.saveLasFilePoint3c(points, new File(las, "5439-06-06.las"), true, null, appMediator.getLandReport());
		File shp = new File(folder.getRoot(), "las.shp");
		runBatch(new EDEMConvertToShp2Action(false, appMediator), AppFixture.writeIni(folder.newFile("s2.ini"),
				"jCheckBoxSaveKml", "false", "jTextFieldString_CHIIKI", "茨城県", "jTextFieldString_KEISOKU_F", "2020",
				"jTextFieldString_KEISOKU_T", "2021", "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldSaveShp", shp.getAbsolutePath()));
		SHPData data = SHPReadUtil.readShapeFile(shp, appMediator.getLandReport(), null);
		// UTF-8 で書くので3文字は9バイト
		assertEquals("茨城県", data.getRecordArrayAlive()[0].getAttributeString("CHIIKI").trim());
	}

	@Test
	public void edemBecomesJpgisXml() throws Exception {
		File edem = writeEdem();
		File out = folder.newFolder("xml");
		runBatch(new EDEMConvertToXml0Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("x.ini"),
				"jCheckBoxSaveKml", "false", "jTextFieldOpenEdem", edem.getAbsolutePath(), "jTextFieldSaveXml", out.getAbsolutePath(),
				"jTextFieldString_metaDataID_fmdid", "id", "jTextFieldString_fid_fgoid", "fid", "jTextFieldString_lfSpanFr", "2020-01-01",
				"jTextFielddString_devDate", "2020-01-01", "jTextFieldString_orgMDId", "org", "jTextFieldString_createdDate", "2020-01-01"));
		File[] xml = out.listFiles((d, n) -> n.endsWith(".xml"));
		assertEquals(1, xml.length);
		String text = new String(Files.readAllBytes(xml[0].toPath()), "UTF-8");
		assertTrue(text.contains("tupleList"));
		assertTrue(text.contains("12.5"));
	}

	private static void openBatch(WelraTroAction action, File ini, File file) throws Exception {
		action.getClass().getMethod("processDialogForBatch", File.class, Reportable.class)
				.invoke(action, ini, AppFixture.getAppMediator().getLandReport());
		Field field = action.getClass().getDeclaredField("jFileChooser");
		field.setAccessible(true);
		((JFileChooser)field.get(action)).setSelectedFiles(new File[] { file });
		action.processBatch();
		AppFixture.waitIdle();
	}

	@Test
	public void edemIsShownAsDemPoints() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File edem = writeEdem().listFiles()[0];
		openBatch(new EDEMOpenToDem0Action(EDEMOpenToDem0Action.MENU_NAME_0, appMediator), AppFixture.writeIni(folder.newFile("d.ini"),
				"jRadioButtonPointColorAttribute0", "false", "jRadioButtonPointColorSingle", "true", "jRadioButtonPointColorHue0", "false",
				"jRadioButtonPointColorHue1", "false", "jCheckBoxTransformToXy", "true", "jCheckBoxShowBoxToCheckInfo", "false",
				"jCheckBoxRectangleRegion", "false", "jTextFieldSamplingPitch", "1", "jComboBoxCoordSystemNumber", "8", "jTextFieldPointSize", "2"), edem);
		DefaultMutableTreeNode kind = appMediator.getDataManager().getKindNode("DEM");
		Point3d[] points = ((DEMMediator)((DataNode)kind.getLastChild()).getMediator()).getDemData().getPoints();
		assertEquals(4, points.length);
	}

	@Test
	public void edemIsShownAsPointShape() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File edem = writeEdem().listFiles()[0];
		int before = appMediator.getShpMediatorList().size();
		openBatch(new EDEMOpenToShp0Action(EDEMOpenToShp0Action.MENU_NAME_0, appMediator), AppFixture.writeIni(folder.newFile("s.ini"),
				"jCheckBoxTransformToXy", "true", "jCheckBoxShowBox", "false", "jComboBoxCoordSystemNumber", "8", "jTextFieldPointSize", "2"), edem);
		assertEquals(before + 1, appMediator.getShpMediatorList().size());
		SHPData[] shp = appMediator.getShpDataArray();
		assertEquals(4, shp[shp.length - 1].getRecordCountAlive());
	}
}
