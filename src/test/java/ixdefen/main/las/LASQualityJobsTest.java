package ixdefen.main.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;

/**
 * LASメニュー [精度管理表] のジョブ: 調整点の水平位置、コース間の標高差、点検測量の格子ごとの標高差。
 */
public class LASQualityJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath(), Charset.defaultCharset());
	}

	/** 基準点 P1 (X=北 20.000、Y=東 10.000、H=5.000) の SIMA */
	private File sim() throws Exception {
		return LASTestFiles.text(folder.newFile("p.sim"), "G00,01,test,", "Z00,座標データ,", "A00,", "A01,1,P1,20.000,10.000,5.000,",
				"A99,", "Z99,");
	}

	@Test
	public void horizontalDifferenceOfAdjustmentPoint() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("h.las"), new double[] {10.05, 20.0, 5, 900}, new double[] {10.15, 20.1, 5, 900},
				new double[] {10.1, 20.05, 5, 100}, new double[] {12, 22, 5, 900});
		File csv = new File(folder.getRoot(), "horizontal.csv");
		LASGetHorizontalDifference0Action action = new LASGetHorizontalDifference0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("h.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldOpenSim", sim().getAbsolutePath(),
				"jRadioButtonSearchCircle", "true", "jRadioButtonSearchCylinder", "false", "jCheckBoxIntensityMin", "true",
				"jTextFieldIntensityMin", "500", "jCheckBoxIntensityMax", "false", "jTextFieldRadius01", "0.5",
				"jTextFieldRadiusPlus", "0", "jCheckBoxOpenCsvByExcel", "false", "jTextFieldSaveCsvHorizontal", csv.getAbsolutePath()),
				appMediator.getLandReport());
		action.processBatch();
		// 反射強度 500 未満と 0.5m より遠い点を除く2点の平均 (10.1, 20.05) と基準点の差
		List<String> rows = lines(csv);
		assertEquals("1,P1,20.000,10.000,20.050,10.100,0.050,0.100,0.112", rows.get(2));
	}

	@Test
	public void horizontalDifferenceLeavesOutPointWithoutLas() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("h.las"), new double[] {10.1, 20.05, 5, 900});
		// P2 は LAS の範囲の外
		File sim = LASTestFiles.text(folder.newFile("p2.sim"), "G00,01,test,", "Z00,座標データ,", "A00,", "A01,1,P1,20.000,10.000,5.000,",
				"A01,2,P2,90.000,80.000,5.000,", "A99,", "Z99,");
		File csv = new File(folder.getRoot(), "horizontal.csv");
		LASGetHorizontalDifference0Action action = new LASGetHorizontalDifference0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("h.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldOpenSim", sim.getAbsolutePath(),
				"jRadioButtonSearchCircle", "true", "jRadioButtonSearchCylinder", "false", "jCheckBoxIntensityMin", "false",
				"jCheckBoxIntensityMax", "false", "jTextFieldRadius01", "0.5", "jTextFieldRadiusPlus", "0", "jCheckBoxOpenCsvByExcel", "false",
				"jTextFieldSaveCsvHorizontal", csv.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		// P2 の行はなく、集計は P1 の1点だけ
		List<String> rows = lines(csv);
		assertEquals("1,P1,20.000,10.000,20.050,10.100,0.050,0.100,0.112", rows.get(2));
		assertEquals("", rows.get(3));
		assertTrue(rows.get(5), rows.get(5).startsWith(",1,0.050,0.050,0.050,0.000,"));
	}

	@Test
	public void elevationDifferenceBetweenCourses() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		LASTestFiles.write(new File(in, "c1.las"), new double[] {10.0, 20.0, 5.00}, new double[] {10.1, 20.0, 5.02},
				new double[] {10.0, 20.1, 5.04});
		LASTestFiles.write(new File(in, "c2.las"), new double[] {10.05, 20.0, 5.10}, new double[] {10.0, 20.05, 5.12},
				new double[] {30.0, 40.0, 9.00});
		File perPair = folder.newFolder("pair");
		File combination = new File(folder.getRoot(), "combination.csv");
		LASGetAltitudeDifference2Action action = new LASGetAltitudeDifference2Action(LASGetAltitudeDifference2Action.MENU_NAME_1,
				AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("a.ini"), "jRadioButtonFileOrFolderFile", "false",
				"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenLas", in.getAbsolutePath(), "jTextFieldOpenSim", sim().getAbsolutePath(),
				"jRadioButtonSearchCircle", "true", "jRadioButtonSearchCylinder", "false", "jTextFieldLasPointCount", "1",
				"jCheckBoxAppendPointCountRow", "false", "jTextFieldRadius01", "0.5", "jCheckBoxOpenCsvByExcel", "false",
				"jTextFieldSaveCsv0", perPair.getAbsolutePath(), "jTextFieldSaveCsv2", combination.getAbsolutePath()),
				appMediator.getLandReport());
		action.processBatch();
		// コースの組はフォルダの一覧の順
		List<String> rows = lines(combination);
		boolean isC1First = rows.get(1).equals("c1,c2");
		assertEquals(isC1First ? "c1,c2" : "c2,c1", rows.get(1));
		assertEquals(isC1First ? ",,P1,3,2" : ",,P1,2,3", rows.get(2));
		// 平均標高 5.020 と 5.110 の較差
		String pair = new String(Files.readAllBytes(new File(perPair, isC1First ? "c1_c2.csv" : "c2_c1.csv").toPath()),
				Charset.defaultCharset());
		assertTrue(pair, pair.contains("P1,"));
		assertTrue(pair, pair.contains("0.090") || pair.contains("-0.090"));
	}

	@Test
	public void gridElevationDifferenceOfInspection() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 範囲 (0,0)-(2,2) を1mの格子4つに分け、各格子にオリジナル (z=10.00) と点検 (z=10.02、右上の格子だけ 10.30)
		double[][] original = LASTestFiles.grid(0.25, 0.25, 0.5, 4, 4, 0);
		double[][] inspection = LASTestFiles.grid(0.25, 0.25, 0.5, 4, 4, 0);
		for (int ii = 0; ii < original.length; ii++) {
			original[ii][LASTestFiles.Z] = 10.0;
			boolean isUpperRight = original[ii][LASTestFiles.X] > 1 && original[ii][LASTestFiles.Y] > 1;
			inspection[ii][LASTestFiles.Z] = isUpperRight ? 10.3 : 10.02;
		}
		File las0 = LASTestFiles.write(folder.newFile("org.las"), original);
		File las1 = LASTestFiles.write(folder.newFile("insp.las"), inspection);
		File area = LASTestFiles.dxfPolygon(folder.newFile("area.dxf"), 0, 0, 2, 0, 2, 2, 0, 2);
		File summary = new File(folder.getRoot(), "summary.csv");
		LASToDensityShp2Action action = new LASToDensityShp2Action(LASToDensityShp2Action.MENU_NAME_2, AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("d.ini"), "jRadioButtonFileOrFolder0File", "true",
				"jRadioButtonFileOrFolder0Folder", "false", "jRadioButtonFileOrFolder1File", "true", "jRadioButtonFileOrFolder1Folder", "false",
				"jTextFieldOpenFile", area.getAbsolutePath(), "jTextFieldOpenLas0", las0.getAbsolutePath(),
				"jTextFieldOpenLas1", las1.getAbsolutePath(), "jRadioButtonIntersectionSquare", "true",
				"jRadioButtonIntersectionCenter", "false", "jTextFieldSamplingPitch", "1.0", "jTextFieldThresholdCount", "1",
				"jTextFieldThresholdDifference", "0.05", "jTextFieldDecimaPlace", "3", "jCheckBoxOpenCsvByExcel", "false",
				"jTextFieldSaveCsv0", summary.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		List<String> rows = lines(summary);
		assertTrue(rows.toString(), rows.contains("全格子数（標高差が計算できた格子の数）,4"));
		assertTrue(rows.toString(), rows.contains("標高差がOKの格子の数,3"));
		assertTrue(rows.toString(), rows.contains("標高差がNGの子の数,1"));
	}

	@Test
	public void gridElevationDifferenceAtNegativeCoordinates() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 格子 (-1,-1)-(0,0) にオリジナル (-0.5,-0.5) と、格子の左下の角に点検 (-1,-1)
		File las0 = LASTestFiles.write(folder.newFile("org.las"), new double[] {-0.5, -0.5, 10});
		File las1 = LASTestFiles.write(folder.newFile("insp.las"), new double[] {-1, -1, 10.02});
		File area = LASTestFiles.dxfPolygon(folder.newFile("area.dxf"), -3, -3, 1, -3, 1, 1, -3, 1);
		File summary = new File(folder.getRoot(), "summary.csv");
		LASToDensityShp2Action action = new LASToDensityShp2Action(LASToDensityShp2Action.MENU_NAME_2, AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("d.ini"), "jRadioButtonFileOrFolder0File", "true",
				"jRadioButtonFileOrFolder0Folder", "false", "jRadioButtonFileOrFolder1File", "true", "jRadioButtonFileOrFolder1Folder", "false",
				"jTextFieldOpenFile", area.getAbsolutePath(), "jTextFieldOpenLas0", las0.getAbsolutePath(),
				"jTextFieldOpenLas1", las1.getAbsolutePath(), "jRadioButtonIntersectionSquare", "true",
				"jRadioButtonIntersectionCenter", "false", "jTextFieldSamplingPitch", "1.0", "jTextFieldThresholdCount", "1",
				"jTextFieldThresholdDifference", "0.05", "jTextFieldDecimaPlace", "3", "jCheckBoxOpenCsvByExcel", "false",
				"jTextFieldSaveCsv0", summary.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		List<String> rows = lines(summary);
		assertTrue(rows.toString(), rows.contains("全格子数（標高差が計算できた格子の数）,1"));
	}
}
