package ixdefen.main.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASPoint;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;

/**
 * LASメニュー [点の抽出・計測] のジョブ: 直下、直線、TINとの差、球・円柱の中心、送電線の離隔、可視範囲。
 */
public class LASMeasureJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File ini(String name, String... keyValues) throws Exception {
		return LASTestFiles.ini(folder.newFile(name), LASTestFiles.FILE, keyValues);
	}

	private static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
	}

	@Test
	public void pointsJustUnderTheScannerAndOnStraightLines() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 形式6: Scan Angle 0 の点 (直下) が2点
		File las = LASTestFiles.write6(folder.newFile("u.las"), new double[] {0, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0},
				new double[] {1, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 2500}, new double[] {2, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0});
		File under = new File(folder.getRoot(), "under.las");
		File line = new File(folder.getRoot(), "under.dxf");
		LASGetJustUnder0Action action = new LASGetJustUnder0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("u.ini", "jTextFieldOpenLas", las.getAbsolutePath(),
				"jRadioButtonDxfEntityPolylineApproximate", "false", "jRadioButtonDxfEntityPolylineWhole", "false",
				"jRadioButtonDxfEntityLine", "true", "jTextFieldSaveLas", under.getAbsolutePath(),
				"jTextFieldSaveDxf", line.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		LASPoint[] points = LASTestFiles.read(under);
		assertEquals(2, points.length);
		assertEquals(2.0, points[1].x, 1e-9);
		assertTrue(text(line).contains("LINE"));

		// 直線部分: 6点が一直線に並び、その後の3点は散らばる
		File segments = LASTestFiles.write(folder.newFile("s.las"), new double[] {0, 0, 0}, new double[] {1, 0.01, 0},
				new double[] {2, 0, 0}, new double[] {3, -0.01, 0}, new double[] {4, 0, 0}, new double[] {5, 0, 0},
				new double[] {5.5, 3, 2}, new double[] {3, 6, 1}, new double[] {9, 9, 9});
		File straight = new File(folder.getRoot(), "straight.las");
		File straightDxf = new File(folder.getRoot(), "straight.dxf");
		LASGetPointOnSegment0Action onSegment = new LASGetPointOnSegment0Action(AppOpt.isLicenseOK(), appMediator);
		onSegment.processDialogForBatch(ini("s.ini", "jTextFieldOpenLas", segments.getAbsolutePath(), "jCheckBoxTransformBlToXy", "false",
				"jTextFieldDistanceFromSegment", "0.05", "jTextFieldDistanseFromPointToPoint", "1.5", "jTextFieldPointCountMin", "4",
				"jTextFieldSaveLas", straight.getAbsolutePath(), "jTextFieldSaveDxf", straightDxf.getAbsolutePath()),
				appMediator.getLandReport());
		onSegment.processBatch();
		LASPoint[] onLine = LASTestFiles.read(straight);
		assertEquals(6, onLine.length);
		assertEquals(5.0, onLine[5].x, 1e-9);
		assertTrue(straightDxf.length() > 0);
	}

	@Test
	public void differenceFromTinAndBackAndPointsOverTin() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File tinFolder = folder.newFolder("tin");
		LASTestFiles.tin(new File(tinFolder, "t.txt"), 0, 0, 10, 10, 100, 100, 100, 100);
		File las = LASTestFiles.write(folder.newFile("d.las"), new double[] {1, 1, 101.5}, new double[] {8, 8, 99.0},
				new double[] {3, 3, 108.0}, new double[] {50, 50, 100});
		File diff = new File(folder.getRoot(), "diff.las");
		LASGetDifferenceFromTin0Action toDiff = new LASGetDifferenceFromTin0Action(AppOpt.isLicenseOK(), appMediator);
		toDiff.processDialogForBatch(ini("d0.ini", "jTextFieldOpenTinTxt", tinFolder.getAbsolutePath(), "jTextFieldOpenLas", las.getAbsolutePath(),
				"jCheckBoxFromTinUpper", "true", "jTextFieldFromTinUpper", "5", "jCheckBoxFromTinLower", "false",
				"jTextFieldSaveLas", diff.getAbsolutePath()), appMediator.getLandReport());
		toDiff.processBatch();
		// TIN の外 (50,50) と差が5mを超える点は残らず、Z は TIN からの差
		LASPoint[] relative = LASTestFiles.read(diff);
		assertEquals(2, relative.length);
		assertEquals(1.5, relative[0].z, 1e-9);
		assertEquals(-1.0, relative[1].z, 1e-9);

		File back = new File(folder.getRoot(), "back.las");
		LASGetDifferenceFromTin1Action toAbsolute = new LASGetDifferenceFromTin1Action(AppOpt.isLicenseOK(), appMediator);
		toAbsolute.processDialogForBatch(ini("d1.ini", "jTextFieldOpenTinTxt", tinFolder.getAbsolutePath(), "jTextFieldOpenLas", diff.getAbsolutePath(),
				"jCheckBoxFromTinUpper", "false", "jCheckBoxFromTinLower", "false", "jTextFieldSaveLas", back.getAbsolutePath()),
				appMediator.getLandReport());
		toAbsolute.processBatch();
		assertEquals(101.5, LASTestFiles.read(back)[0].z, 1e-9);

		// 段彩: 差 -1..2 を色にし、範囲の上は明るい灰色
		File tinted = new File(folder.getRoot(), "tinted.las");
		LASGetDifferenceFromTin2Action tint = new LASGetDifferenceFromTin2Action(AppOpt.isLicenseOK(), appMediator);
		tint.processDialogForBatch(ini("d2.ini", "jTextFieldOpenTinTxt", tinFolder.getAbsolutePath(), "jTextFieldOpenLas", las.getAbsolutePath(),
				"jTextFieldFromTinUpper", "2", "jTextFieldFromTinLower", "-1", "jTextFieldSaveLas", tinted.getAbsolutePath()),
				appMediator.getLandReport());
		tint.processBatch();
		LASPoint[] colored = LASTestFiles.read(tinted);
		assertEquals(192 * 256, colored[2].getR());
		assertTrue(colored[0].getR() != colored[1].getR() || colored[0].getB() != colored[1].getB());

		// TIN から 0..2m の上の点だけ (Z はそのまま)
		File over = new File(folder.getRoot(), "over.las");
		LASGetPointOverTin0Action overTin = new LASGetPointOverTin0Action(AppOpt.isLicenseOK(), appMediator);
		overTin.processDialogForBatch(ini("o.ini", "jTextFieldOpenTinTxt", tinFolder.getAbsolutePath(), "jTextFieldOpenLas", las.getAbsolutePath(),
				"jCheckBoxFromTinUpper", "true", "jTextFieldFromTinUpper", "2", "jCheckBoxFromTinLower", "true",
				"jTextFieldFromTinLower", "0", "jTextFieldSaveLas", over.getAbsolutePath()), appMediator.getLandReport());
		overTin.processBatch();
		LASPoint[] above = LASTestFiles.read(over);
		assertEquals(1, above.length);
		assertEquals(101.5, above[0].z, 1e-9);
	}

	@Test
	public void centresOfSphereAndCylinderFromTargetPoints() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 中心 (10,20,5)、半径 0.1 の球の上半分の点
		double[][] sphere = new double[13][];
		int n = 0;
		sphere[n++] = new double[] {10, 20, 5.1};
		for (int ring = 1; ring <= 2; ring++) {
			double elevation = Math.toRadians(ring * 30);
			for (int k = 0; k < 6; k++) {
				double azimuth = Math.toRadians(k * 60 + ring * 15);
				sphere[n++] = new double[] {10 + 0.1 * Math.sin(elevation) * Math.cos(azimuth),
						20 + 0.1 * Math.sin(elevation) * Math.sin(azimuth), 5 + 0.1 * Math.cos(elevation)};
			}
		}
		File las = LASTestFiles.write(folder.newFile("s.las"), 0.0001, sphere);
		File csv = LASTestFiles.text(folder.newFile("spheres.csv"), "スフィア,スフィア径(mm),X座標,Y座標,Z座標",
				"S1,200,10.0,20.0,5.1");
		File result = new File(folder.getRoot(), "centres.csv");
		LASGetSphereCenter0Action action = new LASGetSphereCenter0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("c.ini", "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldOpenCsv", csv.getAbsolutePath(),
				"jCheckBoxRgbMin", "false", "jTextFieldGapHorizontal", "0.05", "jTextFieldGapVerical", "0.02",
				"jTextFieldSaveCsv", result.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		List<String> rows = Files.readAllLines(result.toPath(), Charset.defaultCharset());
		assertTrue(rows.get(1), rows.get(1).startsWith("S1,s.las,10.000,20.000,5.000,200.0,100.0,13,"));

		// 中心 (30,40)、半径 0.2 の円柱の側面の点 (高さ 1..2)
		double[][] cylinder = new double[16][];
		for (int k = 0; k < 16; k++) {
			double azimuth = Math.toRadians(k * 22.5);
			cylinder[k] = new double[] {30 + 0.2 * Math.cos(azimuth), 40 + 0.2 * Math.sin(azimuth), 1 + (k % 4) * 0.25};
		}
		File pole = LASTestFiles.write(folder.newFile("p.las"), 0.0001, cylinder);
		File poles = LASTestFiles.text(folder.newFile("poles.csv"), "ID,名称,直径,X,Y,Z,高さ", "1,P1,0.4,30.1,40.0,1.5,2.0");
		File poleResult = new File(folder.getRoot(), "poles_out.csv");
		LASGetCylinderCenter0Action cylinderAction = new LASGetCylinderCenter0Action(AppOpt.isLicenseOK(), appMediator);
		cylinderAction.processDialogForBatch(ini("p.ini", "jTextFieldOpenLas", pole.getAbsolutePath(), "jTextFieldOpenCsv", poles.getAbsolutePath(),
				"jCheckBoxRgbMin", "false", "jTextFieldGapHorizontal", "0.1", "jTextFieldSaveCsv", poleResult.getAbsolutePath()),
				appMediator.getLandReport());
		cylinderAction.processBatch();
		String row = Files.readAllLines(poleResult.toPath(), Charset.defaultCharset()).get(1);
		assertTrue(row, row.startsWith("P1,p.las,30.000,40.000,"));
		assertTrue(row, row.contains(",400.0,200.0,16,"));
	}

	@Test
	public void clearanceSurfaceUnderPowerLine() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("w.las"), new double[] {5, 5, 20}, new double[] {5, 7, 20},
				new double[] {7, 5, 20});
		File surface = new File(folder.getRoot(), "surface.las");
		File tin = new File(folder.getRoot(), "surface.txt");
		LASIsolationFromPowerLine4Action action = new LASIsolationFromPowerLine4Action(AppOpt.isLicenseOK(), appMediator);
		LASTestFiles.setDialog(action, "lasIsolationFromPowerLine4Dialog", new LASIsolationFromPowerLine4Dialog(
				"送電線からの離隔(点からの距離)", "LASIsolationFromPowerLine4Action", ini("w.ini", "jTextFieldOpenLas", las.getAbsolutePath(),
						"jTextFieldRadiusSphere", "3", "jTextFieldSamplingPitch", "1", "jTextFieldSaveLas", surface.getAbsolutePath(),
						"jTextFieldSaveTinTxt", tin.getAbsolutePath()), appMediator));
		action.processBatch();
		// 電線の点の真下は 20 - 3 = 17、2点の間の (5,6) は 1m 離れて 20 - √8
		boolean hasUnder = false;
		boolean hasSide = false;
		for (LASPoint p : LASTestFiles.read(surface)) {
			hasUnder |= (p.x == 5.0 && p.y == 5.0 && Math.abs(p.z - 17.0) < 1e-3);
			hasSide |= (p.x == 5.0 && p.y == 6.0 && Math.abs(p.z - (20 - Math.sqrt(8))) < 1e-3);
			assertTrue(p.z >= 17.0 - 1e-3);
		}
		assertTrue(hasUnder);
		assertTrue(hasSide);
		assertTrue(tin.length() > 0);
	}

	@Test
	public void visibleRangeKeepsNearestPointInEachDirection() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// カメラ (0,0,0)。東の (5,0,0) の陰の (8,0,0) は見えない。北の (0,5,0) は見える
		File las = LASTestFiles.write(folder.newFile("v.las"), new double[] {5, 0, 0}, new double[] {8, 0, 0},
				new double[] {0, 5, 0}, new double[] {0.5, 0, 0});
		File cameras = LASTestFiles.text(folder.newFile("cctv.csv"), "ID,名称,X,Y,Z", "1,CAM1,0,0,0");
		String[] common = {"jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldOpenCsv", cameras.getAbsolutePath(),
				"jTextFieldSearchRangeNear", "1", "jTextFieldSearchRangeFar", "20", "jTextFieldNumberOfCircleDivisions", "36",
				"jCheckBoxInserHorizontalLine", "false", "jTextFieldNumberOfDegreeDivisions", "1"};

		File out0 = folder.newFolder("out0");
		LASToVisibleRange0Action action0 = new LASToVisibleRange0Action(AppOpt.isLicenseOK(), appMediator);
		action0.processDialogForBatch(ini("v0.ini", concat(common, "jTextFieldSaveLas", out0.getAbsolutePath())), appMediator.getLandReport());
		action0.processBatch();
		assertVisible(LASTestFiles.read(new File(out0, "v_CAM1.las")));

		File out1 = folder.newFolder("out1");
		LASToVisibleRange1Action action1 = new LASToVisibleRange1Action(AppOpt.isLicenseOK(), appMediator);
		action1.processDialogForBatch(ini("v1.ini", concat(common, "jTextFieldSaveLas", out1.getAbsolutePath())), appMediator.getLandReport());
		action1.processBatch();
		assertVisible(LASTestFiles.read(new File(out1, "CAM1.las")));

		File out2 = folder.newFolder("out2");
		LASToVisibleRange2Action action2 = new LASToVisibleRange2Action(AppOpt.isLicenseOK(), appMediator);
		action2.processDialogForBatch(ini("v2.ini", concat(common, "jTextFieldSaveLasVisibleAll", out2.getAbsolutePath())),
				appMediator.getLandReport());
		action2.processBatch();
		File[] saved = out2.listFiles();
		assertNotNull(saved);
		assertEquals(1, saved.length);
		assertVisible(LASTestFiles.read(saved[0]));
	}

	@Test
	public void visibleRangePolygonAtCameraHeight() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// カメラ (0,0,0) と同じ高さの4方向に点
		File las = LASTestFiles.write(folder.newFile("h.las"), new double[] {5, 0, 0}, new double[] {0, 5, 0},
				new double[] {-5, 0, 0}, new double[] {0, -5, 0});
		File cameras = LASTestFiles.text(folder.newFile("cam.csv"), "ID,名称,X,Y,Z", "1,CAM1,0,0,0");
		File shp = folder.newFolder("shp");
		LASToVisibleRange1Action action = new LASToVisibleRange1Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("h.ini", "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldOpenCsv", cameras.getAbsolutePath(),
				"jTextFieldSearchRangeNear", "1", "jTextFieldSearchRangeFar", "20", "jTextFieldNumberOfCircleDivisions", "36",
				"jCheckBoxInserHorizontalLine", "false", "jTextFieldNumberOfDegreeDivisions", "1",
				"jTextFieldSaveShpPolygon", shp.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		assertTrue(new File(shp, "CAM1.shp").exists());
	}

	private static void assertVisible(LASPoint[] points) {
		assertEquals(2, points.length);
		for (LASPoint p : points) {
			assertFalse(p.x == 8.0);
			assertFalse(p.x == 0.5);
		}
	}

	private static String[] concat(String[] a, String... b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
