package ixdefen.main.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASPoint;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DataNode;
import ixdefen.util.AppOpt;
import ixdefen.util.SheetUtil;

/**
 * LASを開く、図郭別のLAS・TIN、送電線の径間のクリップ、トンネルの展開図。
 */
public class LASSheetJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void openLasIntoViewColouredByReturnNumber() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("open.las"), new double[] {0, 0, 1, 0, 1, 2}, new double[] {1, 0, 2, 0, 2, 2},
				new double[] {2, 0, 3, 0, 1, 2}, new double[] {3, 0, 4, 0, 2, 2});
		LASOpenPart0Action action = new LASOpenPart0Action(LASOpenPart0Action.MENU_NAME_0, appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("o.ini"), "jFileChooser", las.getAbsolutePath(),
				"jCheckBoxTransformBlToXy", "false", "jRadioButtonSampling002", "true", "jRadioButtonSampling001", "false",
				"jCheckBoxRectangRegion", "false", "jRadioButtonColorReturnNumber", "true", "jRadioButtonPointColorOriginal", "false",
				"jComboBoxPointSize", "2", "jCheckBoxShowBoundingBox", "true"), appMediator.getLandReport());
		action.processBatch();
		AppFixture.waitIdle();

		// データツリーの DEM の最後の節が開いた点 (1/2 のサンプリングで 0 番目と 2 番目、最初の反射は緑)
		DefaultMutableTreeNode dem = appMediator.getDataManager().getKindNode("DEM");
		DataNode node = (DataNode) dem.getChildAt(dem.getChildCount() - 1);
		assertTrue(node.toString(), node.toString().contains("open.las (点のサイズ 3)"));
		javax.vecmath.Point3d[] points = ((DEMMediator) node.getMediator()).getDemData().getPoints();
		assertEquals(2, points.length);
		assertEquals(2.0, points[1].x, 1e-9);
		assertEquals(255, ((Point3c) points[0]).getG());
		assertEquals(0, ((Point3c) points[0]).getR());
		assertTrue(appMediator.getCheckInfoChecked1().getCheckSet(0).getMessage().contains("open.las 点数=2"));
	}

	@Test
	public void openLasIntoViewColouredByClassification() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 分類 2 (地面), 6 (建物), 9 (水部)
		File las = LASTestFiles.write(folder.newFile("class.las"), new double[] {0, 0, 1, 0, 1, 1, 2}, new double[] {1, 0, 2, 0, 1, 1, 6},
				new double[] {2, 0, 3, 0, 1, 1, 9});
		LASOpenPart0Action action = new LASOpenPart0Action(LASOpenPart0Action.MENU_NAME_0, appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("c.ini"), "jFileChooser", las.getAbsolutePath(),
				"jCheckBoxTransformBlToXy", "false", "jRadioButtonSampling001", "true", "jRadioButtonSampling002", "false",
				"jCheckBoxRectangRegion", "false", "jRadioButtonColorClassification", "true", "jRadioButtonColorReturnNumber", "false",
				"jRadioButtonPointColorOriginal", "false", "jComboBoxPointSize", "2", "jCheckBoxShowBoundingBox", "true"),
				appMediator.getLandReport());
		action.processBatch();
		AppFixture.waitIdle();

		// def/LASClassificationColorTable.csv の3Dの色
		DefaultMutableTreeNode dem = appMediator.getDataManager().getKindNode("DEM");
		DataNode node = (DataNode) dem.getChildAt(dem.getChildCount() - 1);
		assertTrue(node.toString(), node.toString().contains("class.las"));
		javax.vecmath.Point3d[] points = ((DEMMediator) node.getMediator()).getDemData().getPoints();
		assertEquals(3, points.length);
		int[][] rgb = {{0xCD, 0x85, 0x3F}, {0xFF, 0, 0}, {0x1E, 0x90, 0xFF}};
		for (javax.vecmath.Point3d point : points) {
			int[] expected = rgb[(int) Math.round(point.x)];
			Point3c point3c = (Point3c) point;
			assertEquals(expected[0], point3c.getR());
			assertEquals(expected[1], point3c.getG());
			assertEquals(expected[2], point3c.getB());
		}
	}

	@Test
	public void divideLasIntoSheetsAndMakeSheetTin() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		Rect2d sheet = SheetUtil.getSheetRectMultiple("09LD3521");
		double width = sheet.maxX - sheet.minX;
		File in = folder.newFolder("in");
		// 09LD3521 に3点、東隣の図郭に1点
		LASTestFiles.write(new File(in, "a.las"), new double[] {sheet.minX + 10, sheet.minY + 10, 1},
				new double[] {sheet.minX + 20, sheet.minY + 10, 2}, new double[] {sheet.minX + 10, sheet.minY + 20, 3},
				new double[] {sheet.maxX + 10, sheet.minY + 10, 4});
		File out = folder.newFolder("sheets");
		LASToSheetLas0Action action = new LASToSheetLas0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("s.ini"), "jTextFieldOpenLas", in.getAbsolutePath(),
				"jComboBoxCoordSystemNumber", "8", "jRadioButtonMapLevel00500", "true", "jRadioButtonMapLevel01000", "false",
				"jRadioButtonMapLevel02500", "false", "jRadioButtonMapLevel02500Four", "false", "jRadioButtonMapLevel05000", "false",
				"jCheckBoxOpenFile", "false", "jTextFieldSaveLas", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		File[] sheets = out.listFiles((dir, name) -> name.endsWith(".las"));
		assertNotNull(sheets);
		assertEquals(2, sheets.length);
		int total = 0;
		for (File file : sheets) {
			LASPoint[] points = LASTestFiles.read(file);
			total += points.length;
			if (file.getName().contains("LD3521")) assertEquals(3, points.length);
		}
		assertEquals(4, total);
		assertTrue(width > 0);

		// 図郭別 TIN: 09LD3521 の3点の三角形1つ
		File tinFolder = folder.newFolder("tin");
		LASToSheetTin1Action tin = new LASToSheetTin1Action(AppOpt.isLicenseOK(), appMediator);
		tin.processDialogForBatch(AppFixture.writeIni(folder.newFile("t.ini"), "jRadioButtonFileOrFolderFile", "false",
				"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenLas", in.getAbsolutePath(), "jRadioButtonSheetClipTrue", "false",
				"jRadioButtonSheetClipFalse", "true", "jRadioButtonPointInterval00010", "true", "jRadioButtonPointInterval00100", "false",
				"jRadioButtonMapLevel00500", "true", "jRadioButtonMapLevel01000", "false", "jRadioButtonMapLevel02500", "false",
				"jRadioButtonMapLevel05000", "false", "jTextFieldOffsetDistance", "0", "jCheckBoxMaxSideLength", "false",
				"jCheckBoxSpecifySheetName", "false", "jComboBoxCoordSystemNumber", "8", "jTextFieldSaveTxt", tinFolder.getAbsolutePath()),
				appMediator.getLandReport());
		tin.processBatch();
		File[] tins = tinFolder.listFiles((dir, name) -> name.contains("LD3521") && name.endsWith(".txt"));
		assertNotNull(tins);
		assertEquals(1, tins.length);
		List<String> triangles = Files.readAllLines(tins[0].toPath(), Charset.defaultCharset());
		assertEquals(1, triangles.size());
		assertEquals(9, triangles.get(0).split(",").length);
	}

	@Test
	public void clipLasAlongPowerLineSpan() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		LASTestFiles.write(new File(in, "w.las"), new double[] {5, 0.5, 1}, new double[] {5, 3, 1}, new double[] {-0.5, 0, 1},
				new double[] {12, 0, 1});
		// 径間: 名前, 始点 Y(北), X(東), 終点 Y, X, 延長, 幅, 画像の高さ
		File csv = LASTestFiles.text(folder.newFile("span.csv"), "S1,0,0,0,10,1,2,100");
		File out = folder.newFolder("out");
		LASToPowerLineLas0Action action = new LASToPowerLineLas0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("p.ini"), "jTextFieldOpenLas", in.getAbsolutePath(),
				"jTextFieldOpenCsv", csv.getAbsolutePath(), "jTextFieldSaveLas", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		LASPoint[] clipped = LASTestFiles.read(new File(out, "S1.las"));
		assertEquals(2, clipped.length);
		for (LASPoint p : clipped) assertTrue(p.y < 1.0 && p.x < 11.0);
	}

	@Test
	public void developmentOfTunnelFromRingsOfPoints() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 中心線 (0,0,0)-(10,0,0) のまわり半径 2m の輪 (1m ごとに 8点)
		double[][] rings = new double[11 * 8][];
		for (int ii = 0; ii <= 10; ii++) {
			for (int k = 0; k < 8; k++) {
				double angle = Math.toRadians(k * 45);
				rings[ii * 8 + k] = new double[] {ii, 2 * Math.cos(angle), 2 * Math.sin(angle), 100 * k};
			}
		}
		File las = LASTestFiles.write(folder.newFile("tunnel.las"), rings);
		File csv = LASTestFiles.text(folder.newFile("line.csv"), "ID,名称,X0,Y0,Z0,X1,Y1,Z1", "1,L1,0,0,0,10,0,0");
		File lasOut = folder.newFolder("las");
		File pngOut = folder.newFolder("png");
		LASToGeometryNet0Action action = new LASToGeometryNet0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("g.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldOpenCsv", csv.getAbsolutePath(),
				"jRadioButtonImageCenterUpper", "true", "jRadioButtonImageCenterLower", "false", "jTextFieldSamplingPitch", "1.0",
				"jTextFieldNumberOfCircleDivisions", "8", "jTextFieldElevationOffset", "0", "jTextFieldSearchRange", "2.5",
				"jTextFieldSaveLas", lasOut.getAbsolutePath(), "jTextFieldSavePng", pngOut.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		LASPoint[] nearest = LASTestFiles.read(new File(lasOut, "tunnel_L1.las"));
		assertTrue(nearest.length > 0);
		for (LASPoint p : nearest) assertEquals(2.0, Math.hypot(p.y, p.z), 1e-3);
		assertTrue(new File(pngOut, "tunnel_L1_L.png").exists());
		assertTrue(new File(pngOut, "tunnel_L1_I.png").exists());
	}
}
