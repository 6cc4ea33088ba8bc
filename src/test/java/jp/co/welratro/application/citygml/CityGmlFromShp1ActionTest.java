package jp.co.welratro.application.citygml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * SHPからCityGML: 建物の多角形(9系)を緯度経度の LOD1 の立体にする。高さは「HEIGHT」フィールド。
 */
public class CityGmlFromShp1ActionTest {

	@Test
	public void buildingsToCityGml() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpgml");
		File shp = new File(folder, "bldg.shp");
		SHPData shpData = new SHPData(5, shp.getName(), shp.getAbsolutePath(), new String[] { "ID", "HEIGHT" },
				new char[] { 'N', 'N' }, new int[] { 10, 10 }, new int[] { 0, 2 }, null, null, appMediator.getLandReport());
		shpData.setEditable();
		for (int ii = 0; ii < 2; ii++) {
			double x = 100.0 + ii * 30.0;
			Polyline3d square = new Polyline3d(5);
			square.add(x, 200.0, 0.0);
			square.add(x, 210.0, 0.0);
			square.add(x + 10.0, 210.0, 0.0);
			square.add(x + 10.0, 200.0, 0.0);
			square.add(x, 200.0, 0.0);
			SHPRecord record = shpData.createNewRecord();
			record.setAttributeInt("ID", ii + 1);
			record.setAttributeDouble("HEIGHT", 12.5);
			record.addElement(new SHPPolyline(square, false, true, record));
			shpData.addRecord(record, true);
		}
		SHPWriteUtil.writeShpFile(shpData, shp, appMediator.getLandReport(), "建物", false);
		File gml = new File(folder, "bldg.gml");
		CityGmlFromShp1Action action = new CityGmlFromShp1Action(false, appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(folder, "a.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jTextFieldOpenShp", shp.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
				"jRadioButtonLodNumber0", "false", "jRadioButtonLodNumber1", "true", "jCheckBoxElevationUpperField", "true",
				"jTextFieldElevationUpperField", "HEIGHT", "jCheckBoxElevationLowerValue", "true", "jTextFieldElevationLowerValue", "0",
				"jTextFieldSaveGml", gml.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		String text = new String(Files.readAllBytes(gml.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Building"));
		assertTrue(text, text.contains("lod1Solid"));
		// 9系の原点付近の緯度経度、高さ 12.5
		assertTrue(text, text.contains(" 139.83") && text.contains("36.00") && text.contains(" 12.5"));
		// 範囲は建物2つを含む (東 100 から、北 200 から)
		String lower = text.substring(text.indexOf("<gml:lowerCorner>"), text.indexOf("</gml:lowerCorner>"));
		assertTrue(lower, lower.contains(" 139.834442"));
		assertTrue(appMediator.getLandReport().getText().contains("建物の数="));
	}

	@Test
	public void everyOutlineOfAMultiPartBuildingIsKept() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpgmlparts");
		File shp = new File(folder, "bldg.shp");
		SHPData shpData = new SHPData(5, shp.getName(), shp.getAbsolutePath(), new String[] { "ID", "HEIGHT" },
				new char[] { 'N', 'N' }, new int[] { 10, 10 }, new int[] { 0, 2 }, null, null, appMediator.getLandReport());
		shpData.setEditable();
		SHPRecord record = shpData.createNewRecord();
		record.setAttributeInt("ID", 1);
		record.setAttributeDouble("HEIGHT", 12.5);
		// 一つのレコードに離れた正方形の外周が2つ
		for (int ii = 0; ii < 2; ii++) {
			double x = 100.0 + ii * 30.0;
			Polyline3d square = new Polyline3d(5);
			square.add(x, 200.0, 0.0);
			square.add(x, 210.0, 0.0);
			square.add(x + 10.0, 210.0, 0.0);
			square.add(x + 10.0, 200.0, 0.0);
			square.add(x, 200.0, 0.0);
			record.addElement(new SHPPolyline(square, false, true, record));
		}
		shpData.addRecord(record, true);
		SHPWriteUtil.writeShpFile(shpData, shp, appMediator.getLandReport(), "建物", false);
		// LOD0 は外周ごとに屋根の面、LOD1 は外周ごとに上面・側面4つ・底面
		String[] lods = { "jRadioButtonLodNumber0", "jRadioButtonLodNumber1" };
		int[] polygons = { 2, 12 };
		for (int ii = 0; ii < 2; ii++) {
			File gml = new File(folder, "bldg" + ii + ".gml");
			CityGmlFromShp1Action action = new CityGmlFromShp1Action(false, appMediator);
			action.processDialogForBatch(AppFixture.writeIni(new File(folder, "a" + ii + ".ini"), "jRadioButtonFileOrFolderFile", "true",
					"jTextFieldOpenShp", shp.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8", lods[ii], "true",
					lods[1 - ii], "false", "jCheckBoxElevationUpperField", "true", "jTextFieldElevationUpperField", "HEIGHT",
					"jTextFieldSaveGml", gml.getAbsolutePath()), appMediator.getLandReport());
			action.processBatch();
			String text = new String(Files.readAllBytes(gml.toPath()), StandardCharsets.UTF_8);
			assertEquals(text, polygons[ii], text.split("<gml:Polygon").length - 1);
		}
	}
}
