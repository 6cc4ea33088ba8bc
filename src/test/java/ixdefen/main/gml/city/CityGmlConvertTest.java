package ixdefen.main.gml.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * CityGML の変換: 建物をシェープ・OBJ に、地形を OBJ・CSV に。
 */
public class CityGmlConvertTest {

	private static String read(File file, Charset charset) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), charset);
	}

	private static int count(String text, String prefix) {
		int n = 0;
		for (String line : text.split("\n")) {
			if (line.startsWith(prefix)) n++;
		}
		return n;
	}

	@Test
	public void buildingToShp() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("gmlshp");
		File gml = CityGmlSample.write(folder, "a.gml");
		File csv = new File(folder, "field.csv");
		Files.write(csv.toPath(), "要素,タグ,フィールド,型,長さ,小数\r\n1,bldg:measuredHeight,HEIGHT,N,10,2\r\n".getBytes(Charset.forName("MS932")));
		File out = new File(folder, "out");
		out.mkdir();
		CityGmlToShpBuilding0Action action = new CityGmlToShpBuilding0Action(false, appMediator);
		File ini = AppFixture.writeIni(new File(folder, "a.ini"), "jTextFieldOpenGml", gml.getAbsolutePath(),
				"jRadioButtonTargetLod1Whole", "true", "jRadioButtonTargetLod0Whole", "false",
				"jTextFieldOpenCsv", csv.getAbsolutePath(), "jTextFieldSaveShp", out.getAbsolutePath(),
				"jRadioButtonSaveTypePolygonNormal", "true");
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		File dbf = new File(out, "a.dbf");
		assertTrue(new File(out, "a.shp").isFile());
		String text = read(dbf, Charset.forName("MS932"));
		assertTrue(text, text.contains("bldg1"));
		assertTrue(text, text.contains("HEIGHT"));
		assertTrue(text, text.contains("5.00"));
	}

	@Test
	public void buildingToObj() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("gmlobj");
		File gml = CityGmlSample.write(folder, "b.gml");
		File whole = new File(folder, "whole.obj");
		CityGmlToObjBuilding0Action action = new CityGmlToObjBuilding0Action(false, appMediator);
		File ini = AppFixture.writeIni(new File(folder, "b.ini"), "jTextFieldOpenGml", gml.getAbsolutePath(),
				"jRadioButtonTargetLod1Whole", "true", "jRadioButtonTargetLod0Whole", "false",
				"jTextFieldSaveObjWhole", whole.getAbsolutePath());
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		String obj = read(whole, StandardCharsets.UTF_8);
		assertTrue(obj, obj.contains("g group_bldg1"));
		assertTrue(obj, obj.contains("usemtl mtl_bldg2"));
		// 箱2つの三角形24個のうち、試用版は10個ごとに8個
		assertEquals(20, count(obj, "f "));
		assertTrue(obj, obj.contains("v 200.000 110.000 5.000"));
		assertTrue(new File(folder, "whole.mtl").isFile());
	}

	@Test
	public void reliefToObjAndCsv() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("gmldem");
		File gml = CityGmlSample.write(folder, "c_dem_6677.gml");
		File obj = new File(folder, "dem.obj");
		CityGmlToObjDem0Action toObj = new CityGmlToObjDem0Action(false, appMediator);
		File ini = AppFixture.writeIni(new File(folder, "c.ini"), "jTextFieldOpenGml", gml.getAbsolutePath(),
				"jTextFieldSaveObjWhole", obj.getAbsolutePath());
		toObj.processDialogForBatch(ini, appMediator.getLandReport());
		toObj.processBatch();
		String text = read(obj, StandardCharsets.UTF_8);
		assertEquals("三角形2つ、頂点4つ", 2, count(text, "f "));
		assertEquals(4, count(text, "v "));

		File csv = new File(folder, "dem.csv");
		CityGmlToCsvDem0Action toCsv = new CityGmlToCsvDem0Action(false, appMediator);
		File ini2 = AppFixture.writeIni(new File(folder, "d.ini"), "jTextFieldOpenGml", gml.getAbsolutePath(),
				"jTextFieldSaveCsvWhole", csv.getAbsolutePath());
		toCsv.processDialogForBatch(ini2, appMediator.getLandReport());
		toCsv.processBatch();
		String points = read(csv, Charset.defaultCharset());
		assertTrue(points, points.contains("230") && points.contains("130"));
	}
}
