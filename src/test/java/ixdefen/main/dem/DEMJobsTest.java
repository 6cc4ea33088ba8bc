package ixdefen.main.dem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GridDialogRunner;
import ixdefen.main.DEMMediator;
import ixdefen.main.DataNode;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import javax.swing.JFileChooser;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3d;

public class DEMJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void elevationDifferenceFromTheNearestReferencePoint() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File base = folder.newFile("base.dem");
		Files.write(base.toPath(), Arrays.asList("0.0,0.0,10.0", "10.0,0.0,12.0"));
		File target = folder.newFile("target.dem");
		Files.write(target.toPath(), Arrays.asList("0.2,0.0,11.0", "10.0,0.1,11.5", "50.0,50.0,5.0"));
		File csv = new File(folder.getRoot(), "diff.csv");
		DEMDiffElevFromDemAction action = new DEMDiffElevFromDemAction(appMediator);
		assertTrue(GridDialogRunner.run(action, DEMDiffElevFromDemAction.MENU_NAME, "DEMDiffElevFromDemAction",
				"jTextFieldOpenDemBase", base.getAbsolutePath(), "jTextFieldOpenDemTarget", target.getAbsolutePath(),
				"jTextFieldColumnIndexMathX", "0", "jTextFieldColumnIndexMathY", "1", "jTextFieldColumnIndexMathZ", "2",
				"jTextFieldHeaderRow", "0", "jTextFieldSearchRadius", "1.0", "jTextFieldSaveCsv", csv.getAbsolutePath()));
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals(3, lines.size());
		assertEquals("0.200,0.000,11.000,10.000,1.000", lines.get(1));
		assertEquals("10.000,0.100,11.500,12.000,-0.500", lines.get(2));
	}

	@Test
	public void mediumDemIsShownWithEverySecondPoint() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFile("points.txt");
		Files.write(in.toPath(), Arrays.asList("1.0,2.0,3.0", "4.0,5.0,6.0", "7.0,8.0,9.0"));
		File ini = AppFixture.writeIni(folder.newFile("dem0.ini"), "jRadioButtonCoordMath", "true", "jRadioButtonCoordSurvey", "false",
				"jRadioButtonPointColorSingle", "true", "jRadioButtonPointColorHue0", "false", "jCheckBoxSkipUndefinedElevation", "true",
				"jCheckBoxSamplingCircle", "false", "jCheckBoxShowBoundingBox", "false", "jTextFieldSamplingPitch", "2",
				"jTextFieldHederRow", "0", "jTextFieldPointSize", "2");
		DEM0ReadAction action = new DEM0ReadAction(DEM0ReadAction.MENU_NAME_0, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		java.lang.reflect.Field field = DEM0ReadAction.class.getDeclaredField("jFileChooser");
		field.setAccessible(true);
		((JFileChooser)field.get(action)).setSelectedFiles(new File[] { in });
		action.processBatch();
		AppFixture.waitIdle();
		DefaultMutableTreeNode kind = appMediator.getDataManager().getKindNode("DEM");
		Point3d[] points = ((DEMMediator)((DataNode)kind.getLastChild()).getMediator()).getDemData().getPoints();
		assertEquals(2, points.length);
		assertEquals(9.0, points[1].z, 1e-9);
	}

	@Test
	public void groundPointsGiveTheGridSurfaceAttribute() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File ground = folder.newFolder("ground");
		Files.write(new File(ground, "g.txt").toPath(), Arrays.asList("1,104.0,106.0,5.0"));
		File grid = folder.newFolder("grid");
		Files.write(new File(grid, "grid.txt").toPath(), Arrays.asList("105.0,105.0,12.04", "115.0,105.0,13.0"));
		File out = folder.newFolder("out");
		File ini = AppFixture.writeIni(folder.newFile("g1.ini"), "jRadioButtonOpenTxtGridFormat_id_x_y", "false",
				"jRadioButtonOpenTxtGridFormat_x_y", "true", "jCheckBoxMapLevel2500Four", "false", "jCheckBoxElevationInWaterTo9999", "false",
				"jCheckBoxTxtElev1", "true", "jComboBoxCoordSystemNumber", "8", "jTextFieldMapLevel", "5000", "jTextFieldGridSizeDouble", "10",
				"jTextFieldOpenTxtGround", ground.getAbsolutePath(), "jTextFieldOpenTxtGrid", grid.getAbsolutePath(),
				"jTextFieldSaveTxt", out.getAbsolutePath(), "jTextFieldPostString", "10", "jTextFieldDecimalPlaceXy", "3");
		DEMGroundToGridTxt1Action action = new DEMGroundToGridTxt1Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		// グラウンドの点のある格子は地表面属性 1
		assertEquals(Arrays.asList("1,105.000,105.000,12.0,1", "2,115.000,105.000,13.0,0"),
				Files.readAllLines(new File(out, "09JE90_10g.txt").toPath()));
	}

	@Test
	public void gridSurfaceAttributeWithoutGroundPointIsListed() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File ground = folder.newFolder("ground");
		Files.write(new File(ground, "09JE90_ground.txt").toPath(), Arrays.asList("1,115.2,105.3,5.0"));
		File grid = folder.newFolder("grid");
		Files.write(new File(grid, "09JE90_10g.txt").toPath(), Arrays.asList("1,105.0,105.0,12.0,1", "2,115.0,105.0,13.0,1"));
		File out = folder.newFolder("out");
		File ini = AppFixture.writeIni(folder.newFile("g2.ini"),
				"jTextFieldOpenTxtGrid", grid.getAbsolutePath(), "jTextFieldOpenTxtGround", ground.getAbsolutePath(),
				"jTextFieldSaveShpPoint", out.getAbsolutePath(), "jTextFieldGridSizeDouble", "10");
		DEMGroundToGridTxt2Action action = new DEMGroundToGridTxt2Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		SHPData data = SHPReadUtil.readShapeFile(new File(out, "09JE90.shp"), appMediator.getLandReport(), null);
		assertEquals(1, data.getRecordCountAlive());
		assertEquals(105.0, data.getRecordArrayAlive()[0].getAttributeDouble("X"), 1e-9);
	}

	@Test
	public void twoGroundFilesOfOneSheetKeepBothLists() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File ground = folder.newFolder("ground");
		Files.write(new File(ground, "09JE90_a.txt").toPath(), Arrays.asList("1,115.2,105.3,5.0"));
		Files.write(new File(ground, "09JE90_b.txt").toPath(), Arrays.asList("1,105.2,105.3,5.0"));
		File grid = folder.newFolder("grid");
		Files.write(new File(grid, "09JE90_10g.txt").toPath(), Arrays.asList("1,105.0,105.0,12.0,1", "2,115.0,105.0,13.0,1"));
		File out = folder.newFolder("out");
		File ini = AppFixture.writeIni(folder.newFile("g2.ini"),
				"jTextFieldOpenTxtGrid", grid.getAbsolutePath(), "jTextFieldOpenTxtGround", ground.getAbsolutePath(),
				"jTextFieldSaveShpPoint", out.getAbsolutePath(), "jTextFieldGridSizeDouble", "10");
		DEMGroundToGridTxt2Action action = new DEMGroundToGridTxt2Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		// グラウンドごとの結果が同じ図郭名で上書きされない
		double x0 = SHPReadUtil.readShapeFile(new File(out, "09JE90.shp"), appMediator.getLandReport(), null)
				.getRecordArrayAlive()[0].getAttributeDouble("X");
		double x1 = SHPReadUtil.readShapeFile(new File(out, "09JE90_2.shp"), appMediator.getLandReport(), null)
				.getRecordArrayAlive()[0].getAttributeDouble("X");
		assertEquals(220.0, x0 + x1, 1e-9);
	}
}
