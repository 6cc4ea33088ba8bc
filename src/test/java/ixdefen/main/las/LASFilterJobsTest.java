package ixdefen.main.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASPoint;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.SheetUtil;

/**
 * LASメニュー [フィルタリング] のジョブ: ノイズ、間引き、表面、同じ点、グラウンド。
 */
public class LASFilterJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String[] FILE = LASTestFiles.FILE;
	private static final String[] FOLDER = LASTestFiles.FOLDER;

	private File ini(String name, String[] mode, String... keyValues) throws Exception {
		return LASTestFiles.ini(folder.newFile(name), mode, keyValues);
	}

	/** 平らな n×n の格子 (間隔1m、標高 z) と、その中央の上空 50m の1点 */
	private static double[][] groundAndNoise(double x0, double y0, int n, double z) {
		double[][] points = LASTestFiles.grid(x0, y0, 1, n, n, 0);
		for (double[] p : points) p[LASTestFiles.Z] = z;
		return LASTestFiles.plus(points, x0 + n / 2, y0 + n / 2, z + 50);
	}

	@Test
	public void removeIsolatedNoiseBySphere() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("n.las"), groundAndNoise(0, 0, 5, 10));
		File out = new File(folder.getRoot(), "clean.las");
		File noise = new File(folder.getRoot(), "noise.las");
		LASFilteringNoise0Action action = new LASFilteringNoise0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("n.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(), "jCheckBoxOpenFile", "false",
				"jCheckBoxTransformBlToXy", "false", "jTextFieldRadiusSphere", "1.5", "jTextFieldCountOfOther", "1",
				"jCheckBoxCheckOver", "false", "jTextFieldSaveLas", out.getAbsolutePath(),
				"jTextFieldSaveLasFiltered", noise.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		LASPoint[] removed = LASTestFiles.read(noise);
		assertEquals(1, removed.length);
		assertEquals(60.0, removed[0].z, 1e-9);
		// 残る25点は試用版で 10点中8点
		assertEquals(21, LASTestFiles.read(out).length);
	}

	@Test
	public void removeNoiseOfSheetFilesWithNeighbours() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		Rect2d sheet = SheetUtil.getSheetRectMultiple("09LD3521");
		File in = folder.newFolder("in");
		LASTestFiles.write(new File(in, "09LD3521.las"), groundAndNoise(sheet.minX + 10, sheet.minY + 10, 4, 10));
		File noise = folder.newFolder("noise");
		File original = folder.newFolder("original");
		LASFilteringNoise4Action action = new LASFilteringNoise4Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("n4.ini", FOLDER, "jTextFieldOpenLasOriginal", in.getAbsolutePath(), "jCheckBoxOpenFile", "false",
				"jTextFieldRadiusSphere", "1.5", "jTextFieldCountOfOther", "1", "jCheckBoxCheckOver", "false",
				"jTextFieldPostfixFiltered", "_noise", "jTextFieldSaveLasFiltered", noise.getAbsolutePath(),
				"jTextFieldSaveLasOriginal", original.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		assertEquals(60.0, LASTestFiles.read(new File(noise, "09LD3521_noise.las"))[0].z, 1e-9);
		assertEquals(14, LASTestFiles.read(new File(original, "09LD3521.las")).length);
	}

	@Test
	public void removeNoiseInsidePolygonWithTooFewPointsInSphere() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("s.las"), groundAndNoise(0, 0, 4, 10));
		File polygon = LASTestFiles.dxfPolygon(folder.newFile("area.dxf"), -1, -1, 10, -1, 10, 10, -1, 10);
		File target = new File(folder.getRoot(), "target.las");
		File others = new File(folder.getRoot(), "others.las");
		LASFilteringNoise5Action action = new LASFilteringNoise5Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("n5.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldOpenAny", polygon.getAbsolutePath(),
				"jRadioButtonTargetInside", "true", "jRadioButtonTargetOutside", "false", "jTextFieldSphereRadius", "1.5",
				"jTextFieldCountNotNoise", "1", "jTextFieldSaveLasTarget", target.getAbsolutePath(),
				"jTextFieldSaveLasOthers", others.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		LASPoint[] noise = LASTestFiles.read(others);
		assertEquals(1, noise.length);
		assertEquals(60.0, noise[0].z, 1e-9);
		assertEquals(14, LASTestFiles.read(target).length);
	}

	@Test
	public void thinToLowestPointPerCellAndByConvexHull() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("t.las"), new double[] {0.1, 0.1, 5}, new double[] {0.2, 0.3, 3},
				new double[] {0.4, 0.4, 8}, new double[] {5.1, 5.1, 1}, new double[] {5.2, 5.2, 2});
		File lowest = new File(folder.getRoot(), "lowest.las");
		File rest = new File(folder.getRoot(), "rest.las");
		LASFilteringNoise2Action action = new LASFilteringNoise2Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("t.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(), "jCheckBoxOpenFile", "false",
				"jTextFieldSamplingSize", "1.0", "jCheckBoxElevationMin", "true", "jCheckBoxElevationMax", "false",
				"jTextFieldSaveLasTarget", lowest.getAbsolutePath(), "jTextFieldSaveLasOthers", rest.getAbsolutePath()),
				appMediator.getLandReport());
		action.processBatch();
		LASPoint[] kept = LASTestFiles.read(lowest);
		assertEquals(2, kept.length);
		assertEquals(4.0, kept[0].z + kept[1].z, 1e-9);
		assertEquals(3, LASTestFiles.read(rest).length);

		// 凸包: 東西の断面 (1m幅) ごとに下側の点を取り出す。12点 (窪み z=7、山 z=15) の断面は窪みの点を含めて取り出し、
		// 10点に満たない断面 (y=5.3 の3点) は扱わずその他にする
		double[][] line = new double[15][];
		for (int ii = 0; ii < 12; ii++) line[ii] = new double[] {ii, 0.3, (ii == 5) ? 7 : ((ii == 8) ? 15 : 10)};
		for (int ii = 12; ii < 15; ii++) line[ii] = new double[] {ii - 12, 5.3, 10};
		File section = LASTestFiles.write(folder.newFile("h.las"), line);
		File lower = new File(folder.getRoot(), "lower.las");
		File others = new File(folder.getRoot(), "others.las");
		LASFilteringNoise3Action hull = new LASFilteringNoise3Action(AppOpt.isLicenseOK(), appMediator);
		hull.processDialogForBatch(ini("h.ini", FILE, "jTextFieldOpenLas", section.getAbsolutePath(),
				"jRadioButtonSectionEastWest", "true", "jRadioButtonSectionSouthNorth", "false", "jCheckBoxElevationMin", "true",
				"jCheckBoxElevationMax", "false", "jTextFieldSamplingSize", "1.0",
				"jTextFieldSaveLasTarget", lower.getAbsolutePath(), "jTextFieldSaveLasOthers", others.getAbsolutePath()),
				appMediator.getLandReport());
		hull.processBatch();
		boolean hasDip = false;
		for (LASPoint p : LASTestFiles.read(lower)) {
			hasDip |= (p.z == 7.0);
			assertEquals(0.3, p.y, 1e-9);
		}
		assertTrue(hasDip);
		LASPoint[] rest2 = LASTestFiles.read(others);
		assertEquals(3, rest2.length);
		assertEquals(5.3, rest2[0].y, 1e-9);
	}

	@Test
	public void convexHullTakesASectionWhosePointsAllLieOnTheHull() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 25点の曲がった断面 (z = (x-12)^2/10): すべての点が凸包の上にある
		double[][] curve = new double[25][];
		for (int ii = 0; ii < 25; ii++) curve[ii] = new double[] {ii, 0.3, (ii - 12) * (ii - 12) / 10.0};
		File las = LASTestFiles.write(folder.newFile("c.las"), curve);
		File lower = new File(folder.getRoot(), "lower.las");
		LASFilteringNoise3Action hull = new LASFilteringNoise3Action(AppOpt.isLicenseOK(), appMediator);
		hull.processDialogForBatch(ini("c.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(), "jCheckBoxElevationMin", "true",
				"jTextFieldSaveLasTarget", lower.getAbsolutePath(), "jTextFieldSaveLasOthers", new File(folder.getRoot(), "o.las").getAbsolutePath()),
				appMediator.getLandReport());
		hull.processBatch();
		// 下側は25点すべて、試用版で 21点
		assertEquals(21, LASTestFiles.read(lower).length);
	}

	@Test
	public void surfaceFromHighestPointsOfCells() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 2m 四方の4つの格子に、地表 (z=10) と樹木の上 (z=20..23) の点
		double[][] points = LASTestFiles.grid(0.25, 0.25, 0.5, 8, 8, 0);
		for (int ii = 0; ii < points.length; ii++) points[ii][LASTestFiles.Z] = 10;
		points[0][LASTestFiles.Z] = 20;
		points[7][LASTestFiles.Z] = 21;
		points[56][LASTestFiles.Z] = 22;
		points[63][LASTestFiles.Z] = 23;
		File las = LASTestFiles.write(folder.newFile("d.las"), points);
		File highest = new File(folder.getRoot(), "highest.las");
		File tin = new File(folder.getRoot(), "dsm.txt");
		LASFilteringToSurface0Action action0 = new LASFilteringToSurface0Action(AppOpt.isLicenseOK(), appMediator);
		action0.processDialogForBatch(ini("d0.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldSamplingPitch", "2.0",
				"jTextFieldCountInTile", "1", "jTextFieldAngleDegreeLas", "90", "jCheckBoxRemoveTriangle", "false",
				"jTextFieldSaveLasHighest", highest.getAbsolutePath(), "jTextFieldSaveTinTxt", tin.getAbsolutePath()),
				appMediator.getLandReport());
		action0.processBatch();
		LASPoint[] top = LASTestFiles.read(highest);
		assertEquals(4, top.length);
		double sum = 0;
		for (LASPoint p : top) sum += p.z;
		assertEquals(86.0, sum, 1e-9);
		assertTrue(tin.length() > 0);

		File highest1 = new File(folder.getRoot(), "highest1.las");
		LASFilteringToSurface1Action action1 = new LASFilteringToSurface1Action(AppOpt.isLicenseOK(), appMediator);
		action1.processDialogForBatch(ini("d1.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldSamplingDiameter", "2.0",
				"jTextFieldNumberOfShift", "1", "jTextFieldTiffElevInterval", "1.0", "jCheckBoxRemoveTriangle", "false",
				"jCheckBoxMaximumEdgeLength", "false", "jCheckBoxSaveDxfCircle", "false",
				"jTextFieldSaveLasHighest", highest1.getAbsolutePath()), appMediator.getLandReport());
		action1.processBatch();
		LASPoint[] top1 = LASTestFiles.read(highest1);
		assertTrue(top1.length >= 1);
		for (LASPoint p : top1) assertTrue(p.z >= 10.0);
	}

	@Test
	public void deletePointsOfSameXyzAsReferenceLasOrCsv() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File target = LASTestFiles.write(folder.newFile("t.las"), new double[] {1, 1, 1}, new double[] {2, 2, 2},
				new double[] {3, 3, 3.2});
		File refer = LASTestFiles.write(folder.newFile("r.las"), new double[] {2, 2, 2}, new double[] {3, 3, 3});
		File kept = folder.newFolder("kept");
		File same = folder.newFolder("same");
		LASDeleteSameXyz0Action action0 = new LASDeleteSameXyz0Action(AppOpt.isLicenseOK(), appMediator);
		action0.processDialogForBatch(ini("s0.ini", FILE, "jTextFieldOpenLasTarget", target.getAbsolutePath(),
				"jTextFieldOpenLasRefer", refer.getAbsolutePath(), "jRadioButtonProcessDeleteSame", "false",
				"jRadioButtonProcessDeleteSphere", "true", "jTextFieldSphereRadius", "0.5",
				"jTextFieldSaveLas0", kept.getAbsolutePath(), "jTextFieldSaveLas1", same.getAbsolutePath()), appMediator.getLandReport());
		action0.processBatch();
		// (2,2,2) は同じ点、(3,3,3.2) は半径 0.5 の球の中
		assertEquals(1.0, LASTestFiles.read(new File(kept, "t.las"))[0].x, 1e-9);
		assertEquals(2, LASTestFiles.read(new File(same, "t.las")).length);

		File csvFolder = folder.newFolder("csv");
		File csv = LASTestFiles.text(new File(csvFolder, "r.csv"), "2.000,2.000,2.000");
		File kept1 = folder.newFolder("kept1");
		LASDeleteSameXyz1Action action1 = new LASDeleteSameXyz1Action(AppOpt.isLicenseOK(), appMediator);
		action1.processDialogForBatch(ini("s1.ini", FILE, "jTextFieldOpenLasTarget", target.getAbsolutePath(),
				"jTextFieldOpenCsvRefer", csv.getAbsolutePath(), "jRadioButtonProcessDeleteSame", "true",
				"jRadioButtonProcessDeleteSphere", "false", "jRadioButtonFormatCsv", "true", "jTextFieldHeaderRow", "0",
				"jTextFieldColumnIndexXYX", "1", "jTextFieldColumnIndexXYY", "0", "jTextFieldColumnIndexXYZ", "2",
				"jTextFieldSaveLas0", kept1.getAbsolutePath()), appMediator.getLandReport());
		action1.processBatch();
		LASPoint[] rest = LASTestFiles.read(new File(kept1, "t.las"));
		assertEquals(2, rest.length);
		assertEquals(3.0, rest[1].x, 1e-9);
	}

	@Test
	public void separateGroundFromOriginalAndReturnPointsNearBreakline() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File original = LASTestFiles.write(folder.newFile("o.las"), new double[] {0, 0, 1}, new double[] {1, 0, 5},
				new double[] {2, 0, 1}, new double[] {5, 5, 1});
		File ground = LASTestFiles.write(folder.newFile("g.las"), new double[] {0, 0, 1}, new double[] {2, 0, 1});
		File other = folder.newFolder("other");
		File groundOut = folder.newFolder("ground");
		LASOriginalGroundOther0Action action0 = new LASOriginalGroundOther0Action(AppOpt.isLicenseOK(), appMediator);
		action0.processDialogForBatch(ini("g0.ini", FILE, "jTextFieldOpenLasOriginal", original.getAbsolutePath(),
				"jTextFieldOpenLasGround", ground.getAbsolutePath(), "jRadioButtonProcessDeleteSame", "true",
				"jRadioButtonProcessDeleteSphere", "false", "jTextFieldSaveLasOther", new File(other, "other.las").getAbsolutePath(),
				"jTextFieldSaveLasGround", new File(groundOut, "ground.las").getAbsolutePath()), appMediator.getLandReport());
		action0.processBatch();
		LASPoint[] others = LASTestFiles.read(new File(other, "other.las"));
		assertEquals(2, others.length);
		assertEquals(5.0, others[0].z, 1e-9);

		// ブレークライン (x=1 の南北の線) から 0.5m 以内のオリジナルの点をグラウンドに戻す
		File breakline = LASTestFiles.dxfPolyline(folder.newFile("b.dxf"), false, 1, -10, 1, 10);
		File ground1 = new File(folder.getRoot(), "ground1.las");
		LASOriginalGroundOther1Action action1 = new LASOriginalGroundOther1Action(AppOpt.isLicenseOK(), appMediator);
		action1.processDialogForBatch(ini("g1.ini", FILE, "jTextFieldOpenLasGround", ground.getAbsolutePath(),
				"jTextFieldOpenLasOriginal", original.getAbsolutePath(), "jTextFieldOpenKml", breakline.getAbsolutePath(),
				"jCheckBoxDimension2D", "true", "jTextFieldSphereRadius", "0.5",
				"jTextFieldSaveLasGround", ground1.getAbsolutePath()), appMediator.getLandReport());
		action1.processBatch();
		LASPoint[] merged = LASTestFiles.read(ground1);
		assertEquals(3, merged.length);
		boolean hasReturned = false;
		for (LASPoint p : merged) hasReturned |= (p.x == 1.0 && p.z == 5.0);
		assertTrue(hasReturned);
		assertFalse(new File(folder.getRoot(), "o.las.las").exists());
	}
}
