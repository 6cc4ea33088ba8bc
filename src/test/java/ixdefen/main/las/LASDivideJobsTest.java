package ixdefen.main.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * LASメニュー [分割・結合] のジョブ。試用版では保存する点が10点中8点になる。
 */
public class LASDivideJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String[] FILE = LASTestFiles.FILE;
	private static final String[] FOLDER = LASTestFiles.FOLDER;

	private File ini(String name, String[] mode, String... keyValues) throws Exception {
		return LASTestFiles.ini(folder.newFile(name), mode, keyValues);
	}

	private static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath(), Charset.defaultCharset());
	}

	/** return number / number of returns の点 (x は番号) */
	private File returns(String name, int[][] returns) throws Exception {
		double[][] points = new double[returns.length][];
		for (int ii = 0; ii < returns.length; ii++) {
			points[ii] = new double[] {ii, 0, 1, 0, returns[ii][0], returns[ii][1]};
		}
		return LASTestFiles.write(folder.newFile(name), points);
	}

	@Test
	public void divideByIntensityIntoUpperCenterLower() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		int[] intensity = {50, 100, 150, 200, 201, 99, 300};
		double[][] points = new double[intensity.length][];
		for (int ii = 0; ii < intensity.length; ii++) points[ii] = new double[] {ii, 0, 1, intensity[ii]};
		File las = LASTestFiles.write(folder.newFile("i.las"), points);
		File upper = new File(folder.getRoot(), "upper.las");
		File center = new File(folder.getRoot(), "center.las");
		File lower = new File(folder.getRoot(), "lower");
		LASDivideByIntensity0Action action = new LASDivideByIntensity0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("i.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jRadioButtonMemoryLot", "true", "jRadioButtonMemoryFew", "false",
				"jTextFieldValueUpper", "200", "jTextFieldValueLower", "100",
				"jTextFieldSaveLasUpper", upper.getAbsolutePath(), "jTextFieldSaveLasCenter", center.getAbsolutePath(),
				"jTextFieldSaveLasLower", lower.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();

		LASPoint[] up = LASTestFiles.read(upper);
		assertEquals(2, up.length);
		assertEquals(201, up[0].getIntensity());
		assertEquals(300, up[1].getIntensity());
		assertEquals(3, LASTestFiles.read(center).length);
		assertEquals(2, LASTestFiles.read(new File(folder.getRoot(), "lower.las")).length);
	}

	@Test
	public void divideByPointSourceIdIntoOneFilePerId() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		LASTestFiles.write(new File(in, "a.las"), new double[] {0, 0, 1, 0, 1, 1, 1, 3},
				new double[] {1, 0, 1, 0, 1, 1, 1, 4}, new double[] {2, 0, 1, 0, 1, 1, 1, 3});
		File out = folder.newFolder("out");
		LASDivideByRecord0Action action = new LASDivideByRecord0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("r.ini", FOLDER, "jTextFieldOpenLas", in.getAbsolutePath(),
				"jRadioButtonProcessPointSourceID", "true", "jRadioButtonProcessClassification", "false",
				"jRadioButtonMemoryLot", "true", "jRadioButtonMemoryFew", "false",
				"jTextFieldSaveLas", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();

		LASPoint[] three = LASTestFiles.read(new File(out, "a_3.las"));
		assertEquals(2, three.length);
		assertEquals(2.0, three[1].x, 1e-9);
		assertEquals(4, LASTestFiles.read(new File(out, "a_4.las"))[0].getPointSourceID());
	}

	@Test
	public void divideByReturnNumberFirstLastOtherWithAndWithoutSingles() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 1/1 (単独), 1/3 (最初), 2/3 (中), 3/3 (最後), 1/2 (最初), 2/2 (最後)
		File las = returns("r.las", new int[][] {{1, 1}, {1, 3}, {2, 3}, {3, 3}, {1, 2}, {2, 2}});
		File first = new File(folder.getRoot(), "first.las");
		File last = new File(folder.getRoot(), "last.las");
		File other = new File(folder.getRoot(), "other.las");
		LASDivideByReturnNumber0Action action0 = new LASDivideByReturnNumber0Action(AppOpt.isLicenseOK(), appMediator);
		action0.processDialogForBatch(ini("r0.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jRadioButtonMemoryLot", "true", "jRadioButtonMemoryFew", "false",
				"jTextFieldSaveLasFirst", first.getAbsolutePath(), "jTextFieldSaveLasLast", last.getAbsolutePath(),
				"jTextFieldSaveLasOther", other.getAbsolutePath()), appMediator.getLandReport());
		action0.processBatch();
		// 単独の反射は最初にも最後にも入る
		assertEquals(3, LASTestFiles.read(first).length);
		assertEquals(3, LASTestFiles.read(last).length);
		assertEquals(2.0, LASTestFiles.read(other)[0].x, 1e-9);

		// 重複なし: 単独の反射は別のファイル
		File single = new File(folder.getRoot(), "single1.las");
		File first1 = new File(folder.getRoot(), "first1.las");
		LASDivideByReturnNumber1Action action1 = new LASDivideByReturnNumber1Action(AppOpt.isLicenseOK(), appMediator);
		action1.processDialogForBatch(ini("r1.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jRadioButtonMemoryLot", "true", "jRadioButtonMemoryFew", "false",
				"jTextFieldSaveLasSingle", single.getAbsolutePath(), "jTextFieldSaveLasFirst", first1.getAbsolutePath()),
				appMediator.getLandReport());
		action1.processBatch();
		assertEquals(1, LASTestFiles.read(single).length);
		assertEquals(2, LASTestFiles.read(first1).length);

		// 抽出: 選んだ種類 (最初と最後) を1ファイルに、フォルダでは名前に接尾辞
		File in = folder.newFolder("in");
		Files.copy(las.toPath(), new File(in, "r.las").toPath());
		File out = folder.newFolder("out");
		LASDivideByReturnNumber2Action action2 = new LASDivideByReturnNumber2Action(AppOpt.isLicenseOK(), appMediator);
		action2.processDialogForBatch(ini("r2.ini", FOLDER, "jTextFieldOpenLas", in.getAbsolutePath(),
				"jRadioButtonMemoryLot", "true", "jRadioButtonMemoryFew", "false",
				"jCheckBoxSaveLasSingle", "false", "jCheckBoxSaveLasFirst", "true", "jCheckBoxSaveLasLast", "true",
				"jCheckBoxSaveLasOther", "false", "jCheckBoxSaveLasZero", "false", "jCheckBoxSaveLasUnknown", "false",
				"jTextFieldAppendPostfix", "_fl", "jTextFieldSaveLas", out.getAbsolutePath()), appMediator.getLandReport());
		action2.processBatch();
		LASPoint[] extracted = LASTestFiles.read(new File(out, "r_fl.las"));
		assertEquals(4, extracted.length);
		assertEquals(1.0, extracted[0].x, 1e-9);
	}

	@Test
	public void divideIntoEqualPartsInRecordOrder() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("e.las"), LASTestFiles.grid(0, 0, 1, 10, 1, 5));
		File out = folder.newFolder("out");
		LASDivideIntoEqualParts0Action action = new LASDivideIntoEqualParts0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("e.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jRadioButtonMemoryLot", "true", "jRadioButtonMemoryFew", "false", "jTextFieldDivisionNumber", "3",
				"jTextFieldSaveLas", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		assertEquals(4, LASTestFiles.read(new File(out, "e_0.las")).length);
		assertEquals(4.0, LASTestFiles.read(new File(out, "e_1.las"))[0].x, 1e-9);
		assertEquals(2, LASTestFiles.read(new File(out, "e_2.las")).length);
		assertFalse(new File(out, "e_3.las").exists());
	}

	/** GPS time の組: 10800 秒 (日本時間 12:00) から4点、10900 秒から3点 */
	private File gpsLas(File file) throws Exception {
		double[] time = {10800.0, 10800.1, 10800.2, 10800.5, 10900.0, 10900.25, 10900.5};
		double[][] points = new double[time.length][];
		for (int ii = 0; ii < time.length; ii++) points[ii] = new double[] {ii, 0, 1, 0, 1, 1, 1, (ii < 4) ? 7 : 8, time[ii]};
		return LASTestFiles.write(file, points);
	}

	@Test
	public void divideByGpsTimeGapAndListCourses() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = gpsLas(folder.newFile("g.las"));
		File out = folder.newFolder("out");
		File csv = new File(folder.getRoot(), "g0.csv");
		LASDivideByGpsTime0Action action0 = new LASDivideByGpsTime0Action(AppOpt.isLicenseOK(), appMediator);
		action0.processDialogForBatch(ini("g0.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jTextFieldGpsTimeGap", "1.0", "jTextFieldSaveLas", out.getAbsolutePath(), "jTextFieldSaveCsv1", csv.getAbsolutePath()),
				appMediator.getLandReport());
		action0.processBatch();
		assertEquals(4, LASTestFiles.read(new File(out, "g_001.las")).length);
		assertEquals(10900.25, LASTestFiles.read(new File(out, "g_002.las"))[1].getGPSTimes(), 1e-9);
		assertTrue(lines(csv).size() > 1);

		// 様式6 (GPS Time): コースの開始・終了時刻
		File csv0 = new File(folder.getRoot(), "course.csv");
		File csv1 = new File(folder.getRoot(), "detail.csv");
		LASDivideByGpsTime1Action action1 = new LASDivideByGpsTime1Action(LASDivideByGpsTime1Action.MENU_NAME_2,
				AppOpt.isLicenseOK(), appMediator);
		action1.processDialogForBatch(ini("g1.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jTextFieldGpsTimeGap", "1.0", "jTextFieldSaveCsv0", csv0.getAbsolutePath(), "jTextFieldSaveCsv1", csv1.getAbsolutePath()),
				appMediator.getLandReport());
		action1.processBatch();
		List<String> course = lines(csv0);
		assertEquals("コース,開始時間,終了時間", course.get(0));
		assertEquals("1,12:00:00,12:00:00", course.get(1));
		assertEquals("2,12:01:40,12:01:40", course.get(2));
		assertEquals("1,4,0秒", lines(csv1).get(1));

		// 様式6 (Point Source ID): コースごとの時刻と点数
		File all = new File(folder.getRoot(), "all.csv");
		LASDivideByGpsTime2Action action2 = new LASDivideByGpsTime2Action(LASDivideByGpsTime2Action.MENU_NAME_2,
				AppOpt.isLicenseOK(), appMediator);
		action2.processDialogForBatch(ini("g2.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jCheckBoxOpenCsvByExcel", "false", "jTextFieldSaveCsvAll", all.getAbsolutePath()), appMediator.getLandReport());
		action2.processBatch();
		List<String> rows = lines(all);
		assertEquals("7,12:00:00,12:00:00,4", rows.get(1));
		assertEquals("8,12:01:40,12:01:40,3", rows.get(2));
	}

	@Test
	public void divideByGpsTimeOfLasWithoutPoints() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("e.las"));
		int start = appMediator.getLandReport().getText().length();
		LASDivideByGpsTime0Action action0 = new LASDivideByGpsTime0Action(AppOpt.isLicenseOK(), appMediator);
		action0.processDialogForBatch(ini("e0.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldGpsTimeGap", "1.0",
				"jTextFieldSaveLas", folder.newFolder("out").getAbsolutePath(), "jTextFieldSaveCsv1", ""), appMediator.getLandReport());
		action0.processBatch();
		assertTrue(appMediator.getLandReport().getText().substring(start).contains("保存したLASファイルの全ポイント数 = 0"));

		File csv0 = new File(folder.getRoot(), "course.csv");
		LASDivideByGpsTime1Action action1 = new LASDivideByGpsTime1Action(LASDivideByGpsTime1Action.MENU_NAME_2,
				AppOpt.isLicenseOK(), appMediator);
		action1.processDialogForBatch(ini("e1.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldGpsTimeGap", "1.0",
				"jTextFieldSaveCsv0", csv0.getAbsolutePath(), "jTextFieldSaveCsv1", ""), appMediator.getLandReport());
		action1.processBatch();
		assertFalse(appMediator.getLandReport().getText().substring(start).contains("エラーで処理を中断しました"));
	}

	@Test
	public void joinLasOfFolderIntoOneFile() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		LASTestFiles.write(new File(in, "a.las"), LASTestFiles.grid(0, 0, 1, 3, 2, 5));
		LASTestFiles.write(new File(in, "b.las"), LASTestFiles.grid(10, 0, 1, 2, 2, 5));
		File out = new File(folder.getRoot(), "one");
		LASToOneFile0Action action = new LASToOneFile0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("o.ini"), "jTextFieldOpenLas", in.getAbsolutePath(),
				"jRadioButtonToOneFile", "true", "jTextFieldSaveLas", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		// 10点を結合し、試用版は8点
		LASPoint[] points = LASTestFiles.read(new File(folder.getRoot(), "one.las"));
		assertEquals(8, points.length);
	}

	@Test
	public void divideIntoThirdMeshesInLatitudeLongitude() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 平面直角座標系 IX の原点 (北緯36度 東経139度50分) の北東 100m と、北へ 1100m (隣の三次メッシュ)
		File las = LASTestFiles.write(folder.newFile("m.las"), new double[] {100, 100, 5}, new double[] {101, 100, 6},
				new double[] {100, 1100, 7});
		File out = folder.newFolder("out");
		LASToThirdMesh0Action action = new LASToThirdMesh0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("m.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jRadioButtonProcessFast", "true", "jRadioButtonProcessSlow", "false", "jComboBoxCoordSystemNumber", "8",
				"jTextFieldSaveLasFileStringKind", "org", "jTextFieldSaveLasStringYearMonthDay", "",
				"jTextFieldSaveLas", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		LASPoint[] south = LASTestFiles.read(new File(out, "5439-06-06-org.las"));
		assertEquals(2, south.length);
		assertEquals(36.0009, south[0].y, 0.0001);
		assertEquals(139.8344, south[0].x, 0.0001);
		assertEquals(1, LASTestFiles.read(new File(out, "5439-06-16-org.las")).length);
	}

	@Test
	public void thirdMeshesSlowKmlHasOnlyMeshesWithPoints() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 三次メッシュ 5439-06-06 と、その北東の 5439-06-17 に1点ずつ。範囲は4つのメッシュにかかる
		File las = LASTestFiles.write(folder.newFile("d.las"), new double[] {100, 100, 5}, new double[] {1200, 1100, 6});
		File out = folder.newFolder("slow");
		File kml = new File(folder.getRoot(), "mesh.kml");
		LASToThirdMesh0Action action = new LASToThirdMesh0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("s.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jRadioButtonProcessFast", "false", "jRadioButtonProcessSlow", "true", "jComboBoxCoordSystemNumber", "8",
				"jTextFieldSaveLasFileStringKind", "org", "jTextFieldSaveLasStringYearMonthDay", "",
				"jTextFieldSaveLas", out.getAbsolutePath(), "jTextFieldSaveKml", kml.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		String text = new String(Files.readAllBytes(kml.toPath()), java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(text, text.contains("点数=1<"));
		assertFalse(text, text.contains("点数=0<"));
	}
}
