package ixdefen.main.fgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GridDialogRunner;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;

public class FGDJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 5mメッシュ(標高)の 3×2 セル（北の列 10.0、南の列 20.0）、北緯35.000～35.002 東経139.000～139.003 */
	private File writeDem() throws Exception {
		File dem = folder.newFolder("dem");
		Files.write(new File(dem, "FG-GML-5339-45-25-DEM5A.xml").toPath(), ("<Dataset><DEM><type>5mメッシュ（標高）</type>"
				+ "<gml:lowerCorner>35.0 139.0</gml:lowerCorner><gml:upperCorner>35.002 139.003</gml:upperCorner>"
				+ "<gml:high>2 1</gml:high><gml:tupleList>\n地表面,10.0\n地表面,10.0\n地表面,10.0\n地表面,20.0\n地表面,20.0\n地表面,20.0\n"
				+ "</gml:tupleList></DEM></Dataset>").getBytes(StandardCharsets.UTF_8));
		return dem;
	}

	/** Esri ASCII ラスターの値（NODATA 以外） */
	private static List<Double> ascValues(File asc) throws Exception {
		List<String> lines = Files.readAllLines(asc.toPath());
		String noData = null;
		List<Double> values = new ArrayList<Double>();
		for (String line : lines) {
			String[] token = line.trim().split("\\s+");
			if (token[0].matches("(?i)[a-z_]+")) {
				if (token[0].equalsIgnoreCase("NODATA_value")) noData = token[1];
				continue;
			}
			for (String t : token) {
				if (t.length() > 0 && Double.parseDouble(t) != Double.parseDouble(noData)) values.add(Double.parseDouble(t));
			}
		}
		return values;
	}

	@Test
	public void buildingOutlinesGetElevationsFromTheDem() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File dem = writeDem();
		File blda = folder.newFolder("blda");
		Files.write(new File(blda, "FG-GML-5339-45-25-BldA.xml").toPath(), ("<Dataset><BldA gml:id=\"K1\"><type>普通建物</type>"
				+ "<area><gml:Surface><gml:posList>35.0007 139.0007 35.0007 139.0013 35.0013 139.0013 35.0013 139.0007 35.0007 139.0007"
				+ "</gml:posList></gml:Surface></area></BldA><BldA gml:id=\"K2\"><type>堅ろう建物</type>"
				+ "<gml:posList>36.0 140.0 36.0 140.001 36.001 140.0</gml:posList></BldA></Dataset>").getBytes(StandardCharsets.UTF_8));
		File shp = new File(folder.getRoot(), "building.shp");
		FGDBldADemToShpAction action = new FGDBldADemToShpAction(false, appMediator);
		assertTrue(GridDialogRunner.run(action, FGDBldADemToShpAction.MENU_NAME, "FGDBldADemToShpAction",
				"jTextFieldOpenBldA", blda.getAbsolutePath(), "jTextFieldOpenXml", dem.getAbsolutePath(),
				"jRadioButtonMeshType005", "true", "jRadioButtonMeshType010", "false", "jComboBoxCoordSystemNumber", "8",
				"jTextFieldSaveShp", shp.getAbsolutePath()));
		SHPData shpData = SHPReadUtil.readShapeFile(shp, appMediator.getLandReport(), appMediator.getLandFrame());
		// 2つ目の建築物は数値標高モデルの外
		assertEquals(1, shpData.getRecordCountAlive());
		Polyline3d outline = shpData.getRecordArrayAlive()[0].createPolyline3dAlive()[0];
		assertEquals(5, outline.size());
		// 南の辺 (35.0007) は 北の格子 35.0015(10.0) と 南の格子 35.0005(20.0) の間
		assertEquals(18.0, outline.zpoints[0], 1e-6);
		assertEquals(12.0, outline.zpoints[2], 1e-6);
	}

	@Test
	public void demBecomesLatitudeLongitudeEsriAscii() throws Exception {
		File dem = writeDem();
		File asc = new File(folder.getRoot(), "bl.asc");
		assertTrue(GridDialogRunner.run(new FGDDem2BlEsriAscii0Action(false, AppFixture.getAppMediator()), FGDDem2BlEsriAscii0Action.MENU_NAME, null,
				"jCheckBoxKindSeaLevel", "false", "jCheckBoxKindInsideWater", "false", "jCheckBoxKindNoData", "false", "jCheckBoxGeoidHeight", "false",
				"jTextFieldKindSeaLevel", "0", "jTextFieldKindInsideWater", "0", "jTextFieldKindNoData", "0", "jTextFieldGeoidHeight", "0",
				"jRadioButtonSaveTypeCorner", "true", "jRadioButtonSaveTypeCenter", "false", "jCheckBoxOpenFile", "false",
				"jRadioButtonMeshType001", "false", "jRadioButtonMeshType005", "true", "jComboBoxCoordSystemNumber", "8",
				"jTextFieldOpenXml", dem.getAbsolutePath(), "jTextFieldSaveAny", asc.getAbsolutePath()));
		// 試用版は位置を改変するが、標高値はそのまま
		List<Double> values = ascValues(asc);
		assertTrue(values.contains(10.0) && values.contains(20.0));
		for (double value : values) assertTrue(value == 10.0 || value == 20.0);
	}

	@Test
	public void demBecomesPlaneEsriAsciiOfEachSheet() throws Exception {
		File dem = writeDem();
		File out = folder.newFolder("asc");
		assertTrue(GridDialogRunner.run(new FGDDem2XyEsriAscii0Action(false, AppFixture.getAppMediator()), FGDDem2XyEsriAscii0Action.MENU_NAME, null,
				"jCheckBoxOpenFile", "false", "jRadioButtonMeshType001", "false", "jRadioButtonMeshType005", "true",
				"jComboBoxCoordSystemNumber", "8", "jTextFieldMapLevel", "2500", "jTextFieldSamplingPitch", "20",
				"jTextFieldDecimalPlaceVertical", "1", "jTextFieldOpenXml", dem.getAbsolutePath(), "jTextFieldSaveAsc", out.getAbsolutePath()));
		List<Double> values = new ArrayList<Double>();
		for (File asc : out.listFiles()) values.addAll(ascValues(asc));
		assertTrue(values.size() > 20);
		for (double value : values) assertTrue(value >= 10.0 && value <= 20.0);
	}

	@Test
	public void demBecomesPlaneElevationTiffOfEachSheet() throws Exception {
		File dem = writeDem();
		File out = folder.newFolder("tif");
		assertTrue(GridDialogRunner.run(new FGDDem2XyTiffElev0Action(false, AppFixture.getAppMediator()), FGDDem2XyTiffElev0Action.MENU_NAME, null,
				"jCheckBoxMapLevel2500Four", "false", "jCheckBoxOpenFile", "false", "jRadioButtonMeshType001", "false",
				"jRadioButtonMeshType005", "true", "jComboBoxCoordSystemNumber", "8", "jTextFieldMapLevel", "2500",
				"jTextFieldSamplingPitch", "20", "jTextFieldOpenXml", dem.getAbsolutePath(), "jTextFieldSaveTif", out.getAbsolutePath()));
		int count = 0;
		for (File tif : out.listFiles((d, n) -> n.endsWith(".tif"))) {
			for (Point3d point : TIFElevReadUtil.createPoint3d(tif, 0, null, false)) {
				assertTrue(point.z >= 10.0 && point.z <= 20.0);
				count++;
			}
		}
		assertTrue(count > 20);
	}

	@Test
	public void demBecomesTinOfEachSheet() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File dem = writeDem();
		File out = folder.newFolder("tin");
		File ini = AppFixture.writeIni(folder.newFile("tin.ini"), "jRadioButtonSheetClipTrue", "false", "jRadioButtonSheetClipFalse", "true",
				"jRadioButtonEdgeLength0", "true", "jRadioButtonEdgeLength1", "false", "jCheckBoxTransformToTokyo97", "false",
				"jCheckBoxSection", "false", "jRadioButtonFormatTxt", "true", "jRadioButtonFormatWrl", "false", "jRadioButtonFormatDxf", "false",
				"jRadioButtonFormatObj", "false", "jTextFieldMapLevel", "2500", "jTextFieldEdgeLength", "100", "jTextFieldCoordNumber", "9",
				"jTextFieldSaveTin", out.getAbsolutePath(), "jTextFieldOpenXml", dem.getAbsolutePath(), "jTextFieldElevationWater", "0");
		FGDDem2XyTin2Action action = new FGDDem2XyTin2Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		int count = 0;
		for (File txt : out.listFiles((d, n) -> n.endsWith(".txt"))) {
			TriPointTile tile = TINTxtReader.createTriPointTile(txt, null, txt.getName(), appMediator.getLandReport());
			assertTrue(tile.getRect3d().minZ >= 10.0 && tile.getRect3d().maxZ <= 20.0);
			count += tile.size();
		}
		assertTrue(count > 0);
	}

	@Test
	public void catchmentOfTheFinalPointIsOutlined() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 第IX系の原点から北東の 0.2″ の 4×3 セルのメッシュ2つ。標高 10＋10|行−1|＋|列−1|（南西のセルが行0列0）で、最も急に下るとすべて行1列1へ
		File dem = folder.newFolder("dem");
		for (int mesh = 0; mesh < 2; mesh++) {
			String tuple = "";
			for (int row = 3 * mesh + 2; row >= 3 * mesh; row--) {
				for (int col = 0; col < 4; col++) tuple += "\n地表面," + (10 + 10 * Math.abs(row - 1) + Math.abs(col - 1));
			}
			double b = 36.0 + mesh * 0.6 / 3600, l = 139.0 + 50.0 / 60;
			Files.write(new File(dem, mesh + "-DEM5A.xml").toPath(), ("<Dataset><DEM><type>5mメッシュ（標高）</type><gml:lowerCorner>" + b + " " + l
					+ "</gml:lowerCorner><gml:upperCorner>" + (b + 0.6 / 3600) + " " + (l + 0.8 / 3600) + "</gml:upperCorner><gml:high>3 2</gml:high>"
					+ "<gml:tupleList>" + tuple + "\n</gml:tupleList></DEM></Dataset>").getBytes(StandardCharsets.UTF_8));
		}
		int before = appMediator.getLandReport().getText().length();
		// 最終点 (7.5, 12.0) に最も近い格子点は行1列1 (7.5, 9.2)、次は行2列1 (7.5, 15.4)
		assertTrue(GridDialogRunner.run(new FGDDem2XyFlowingDown0Action(false, appMediator), FGDDem2XyFlowingDown0Action.MENU_NAME, null,
				"jCheckBoxMeshSize05", "true", "jComboBoxCoordSystemNumber", "8", "jTextFieldOpenXml", dem.getAbsolutePath(),
				"jTextFieldFinalCoordX", "7.5", "jTextFieldFinalCoordY", "12.0", "jTextFieldFinalCoordZ", "10"));
		assertTrue(appMediator.getLandReport().getText().substring(before).contains("流域の格子点の数 = 24"));
	}
}
