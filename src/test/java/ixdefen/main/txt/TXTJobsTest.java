package ixdefen.main.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GridDialogRunner;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.shp.SHPRecord;

public class TXTJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static File write(File file, String... lines) throws Exception {
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	@Test
	public void qualityControlTableGivesOverlapSidelapAndCourseHighLow() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 高度1000m、焦点距離100mm、画像100mm×100mm: 地表(Z=0)で1000m四方。コース内は400m間隔、コース間は700m
		File track = write(folder.newFile("track.txt"), "コース,写真,X,Y,Z",
				"1,101,0,0,1000", "1,102,0,400,1000", "1,103,0,800,1000",
				"2,201,700,0,1000", "2,202,700,400,1000", "2,203,700,800,1000");
		File tin = folder.newFolder("tin");
		// 平らな地表、中央に頂点 (350,400,0)
		String c = "350,400,0";
		write(new File(tin, "ground.txt"), "-1000,-1000,0,1700,-1000,0," + c, "1700,-1000,0,1700,1800,0," + c,
				"1700,1800,0,-1000,1800,0," + c, "-1000,1800,0,-1000,-1000,0," + c);
		File course = new File(folder.getRoot(), "course.csv");
		File overlapCourse = folder.newFolder("overlapCourse");
		File sidelap = folder.newFolder("sidelap");
		File overlapCsv = new File(folder.getRoot(), "overlap.csv");
		File ini = AppFixture.writeIni(folder.newFile("qc.ini"), "jTextFieldOpenTxt", track.getAbsolutePath(),
				"jTextFieldFocalLength", "100", "jTextFieldFileW", "100", "jTextFieldFileH", "100",
				"jTextFieldReferencePlaneHeight", "0", "jComboBoxCoordSystemNumber", "8",
				"jTextFieldOpenTinTxt", tin.getAbsolutePath(), "jCheckBoxExpandTin", "false",
				"jTextFieldSaveCsvCourse", course.getAbsolutePath(), "jTextFieldSaveCsvOverlap", overlapCsv.getAbsolutePath(),
				"jTextFieldSaveShpOverlapPolyline2", overlapCourse.getAbsolutePath(),
				"jTextFieldSaveShpSidelapPolyline0", sidelap.getAbsolutePath());
		TXTQualityControlTable05Action action = new TXTQualityControlTable05Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		List<String> lines = Files.readAllLines(course.toPath(), Charset.defaultCharset());
		assertEquals(Arrays.asList("コース", "1", ",低いポイント,数学X,数学Y,標高Z,写真番号,直定Z", ",,350.000,400.000,0.000,102,1000.000",
				",高いポイント,数学X,数学Y,標高Z,写真番号,直定Z", ",,350.000,400.000,0.000,102,1000.000",
				"2", ",低いポイント,数学X,数学Y,標高Z,写真番号,直定Z", ",,350.000,400.000,0.000,202,1000.000",
				",高いポイント,数学X,数学Y,標高Z,写真番号,直定Z", ",,350.000,400.000,0.000,202,1000.000"), lines);
		// コース内の写真の組ごとの最小のオーバーラップ: (1000-400)/1000
		SHPData overlap = SHPReadUtil.readShapeFile(new File(overlapCourse, "001.shp"), appMediator.getLandReport(), null);
		assertEquals(2, overlap.getRecordCountAlive());
		assertEquals(60.0, overlap.getRecordArrayAlive()[0].getAttributeDouble("OVERLAP"), 0.01);
		// コース間のサイドラップ: (1000-700)/1000
		SHPData side = SHPReadUtil.readShapeFile(new File(sidelap, "001_002.shp"), appMediator.getLandReport(), null);
		assertEquals(30.0, side.getRecordArrayAlive()[0].getAttributeDouble("SIDELAP"), 0.01);
		// 試用版ではラップ率のCSVは保存しない
		assertFalse(overlapCsv.exists());
	}

	@Test
	public void everyThreeLinesBecomeOneCsvRow() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = write(folder.newFile("in.txt"), "1.0", "2.0", "3.0", "4.0", "5.0");
		File out = new File(folder.getRoot(), "out.csv");
		File ini = AppFixture.writeIni(folder.newFile("csv.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jRadioButtonProcess00", "true",
				"jTextFieldOpenTxt", in.getAbsolutePath(), "jTextFieldSaveCsv", out.getAbsolutePath());
		TXTToCsv00Action action = new TXTToCsv00Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals(Arrays.asList("1.0,2.0,3.0", "4.0,5.0"), Files.readAllLines(out.toPath()));
	}

	@Test
	public void rasterChangeIsCurrentMinusPastPerCell() throws Exception {
		File current = folder.newFolder("current");
		File past = folder.newFolder("past");
		String header = "ncols 2\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 1\nNODATA_value -9999\n";
		Files.write(new File(current, "a.asc").toPath(), (header + "12 13\n10 11\n").getBytes(StandardCharsets.US_ASCII));
		Files.write(new File(past, "a.asc").toPath(), (header + "10 10\n10 10\n").getBytes(StandardCharsets.US_ASCII));
		File shp = folder.newFolder("shp");
		assertEquals(Boolean.TRUE, GridDialogRunner.run(new TXTEsriAsciiRasterToShp1Action(false, AppFixture.getAppMediator()),
				"EsriASCIIラスター(RTHM)の変化量", null, "jCheckBoxAddID", "false", "jComboBoxCoordSystemNumber", "8",
				"jTextFieldOpenAscCurrent", current.getAbsolutePath(), "jTextFieldOpenAscPast", past.getAbsolutePath(),
				"jTextFieldSaveShpPoint", shp.getAbsolutePath()));
		SHPData data = SHPReadUtil.readShapeFile(new File(shp, "a.shp"), AppFixture.getAppMediator().getLandReport(), null);
		assertEquals(4, data.getRecordCountAlive());
		double sum = 0;
		for (SHPRecord record : data.getRecordArrayAlive()) {
			sum += record.getAttributeDouble("Z_diff");
		}
		assertEquals(2.0 + 3.0 + 0.0 + 1.0, sum, 1e-9);
	}

	@Test
	public void litchiWaypointsBecomePlanAtTakeOffPlusAltitude() throws Exception {
		// 第IX系の原点付近の2点（離陸位置の標高 100m + 高度）
		File csv = write(folder.newFile("litchi.csv"), "latitude,longitude,altitude(m)", "36.0,139.8333333,50", "36.001,139.8333333,60");
		File plan = new File(folder.getRoot(), "plan.dxf");
		assertEquals(Boolean.TRUE, GridDialogRunner.run(new TXTEsriAsciiRasterToSection0Action(false, AppFixture.getAppMediator()),
				"LitchiのCSVとASCから縦断", null, "jCheckBoxTakeOffElevationAsc", "false", "jTextFieldTakeOffElevation", "100",
				"jComboBoxCoordSystemNumber", "8", "jTextFieldOpenCsv", csv.getAbsolutePath(), "jTextFieldSaveDxfHeimen", plan.getAbsolutePath(),
				"jTextFieldOpenAny", "", "jTextFieldAddParallelPolyline", "0", "jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false"));
		DXFData dxf = DXFReaderUtil.readDxfFile(plan, AppFixture.getAppMediator().getLandReport());
		DXFPolyline[] route = dxf.getPolylineArray(new String[] { "CSV" });
		assertEquals(1, route.length);
		assertEquals(150.0, route[0].getZ()[0], 1e-6);
		assertEquals(160.0, route[0].getZ()[route[0].getCount() - 1], 1e-6);
		// 北へ約111m
		assertEquals(110.9, route[0].getY()[route[0].getCount() - 1] - route[0].getY()[0], 0.1);
	}
}
