package ixdefen.main.fgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GridDialogRunner;

public class FGDJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void buildingOutlinesGetElevationsFromTheDem() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File dem = folder.newFolder("dem");
		Files.write(new File(dem, "FG-GML-5339-45-25-DEM5A.xml").toPath(), ("<Dataset><DEM><type>5mメッシュ（標高）</type>"
				+ "<gml:lowerCorner>35.0 139.0</gml:lowerCorner><gml:upperCorner>35.002 139.003</gml:upperCorner>"
				+ "<gml:high>2 1</gml:high><gml:tupleList>\n地表面,10.0\n地表面,10.0\n地表面,10.0\n地表面,20.0\n地表面,20.0\n地表面,20.0\n"
				+ "</gml:tupleList></DEM></Dataset>").getBytes(StandardCharsets.UTF_8));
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
}
