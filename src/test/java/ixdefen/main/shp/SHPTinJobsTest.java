package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.SimpleReport;

/**
 * TIN(.txt) を参照するシェープのジョブ: TINの最高値と最低値のフィールド、任意勾配地点、
 * 急傾斜地の警戒区域、落石経路。
 */
public class SHPTinJobsTest {

	/** 標高 z = 0.1 x + 5 の平面の TIN（0 から 100 の正方形の2つの三角形） */
	static File writeTin(File folder) throws Exception {
		File tin = new File(folder, "plane.txt");
		Files.write(tin.toPath(), Arrays.asList(
				"0 0 5 100 0 15 100 100 15",
				"0 0 5 100 100 15 0 100 5"), StandardCharsets.US_ASCII);
		return tin;
	}

	@Test
	public void addFieldElevationMaxMinFromTin() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpTin");
		File tinFolder = new File(folder, "tin");
		assertTrue(tinFolder.mkdir());
		writeTin(tinFolder);
		// 一辺 10 の正方形 (0,0)-(10,10) と (100,0)-(110,10)（TIN の外に半分出る）
		File in = SHPTestFiles.writeSquares(new File(folder, "in.shp"), 10.0, new String[] { "a", "b" },
				new String[] { "1", "2" });
		File out = new File(folder, "out.shp");
		SHPAddField17Action action = new SHPAddField17Action(true, appMediator);
		assertTrue(SHPDialogRunner.run(action, "シェープにフィールドを追加(TINの最高値と最低値)", null,
				"jTextFieldOpenTxt", tinFolder.getAbsolutePath(), "jRadioButtonFile", "true",
				"jTextFieldOpenShp", in.getAbsolutePath(), "jCheckBoxFieldNameElevMax", "true",
				"jTextFieldFieldNameElevMax", "EMAX", "jCheckBoxFieldNameElevMin", "true",
				"jTextFieldFieldNameElevMin", "EMIN", "jCheckBoxFieldNameElevDiff", "true",
				"jTextFieldFieldNameElevDiff", "EDIFF", "jCheckBoxFieldNameTiltAngleAverage", "false",
				"jCheckBoxFieldNameTiltAngle200", "false", "jRadioButtonSequenceOfPointKeep", "true",
				"jTextFieldSaveShp", out.getAbsolutePath()));
		SHPData shpData = SHPTestFiles.read(out);
		assertEquals(15, shpData.getShapeType());
		SHPRecord[] records = shpData.getRecordArrayAlive();
		assertEquals(6.0, records[0].getAttributeDouble("EMAX"), 1e-9);
		assertEquals(5.0, records[0].getAttributeDouble("EMIN"), 1e-9);
		assertEquals(1.0, records[0].getAttributeDouble("EDIFF"), 1e-9);
		assertEquals(15.0, records[1].getAttributeDouble("EMAX"), 1e-9);
		assertEquals(6.0, records[0].getShpPolylineAlive()[0].getZ()[2], 1e-9);
		assertEquals(5.0, records[0].getShpPolylineAlive()[0].getZ()[1], 1e-9);
	}

	/** 勾配 5 度から 6 度の地点を 10 ごとに探すジョブ（抽出と抽出2）を動かす */
	private static SHPData runSlope(WelraTroAction action, String menuName, String folderName) throws Exception {
		File folder = AppFixture.createFolder(folderName);
		File tinFolder = new File(folder, "tin");
		assertTrue(tinFolder.mkdir());
		writeTin(tinFolder);
		File in = SHPTestFiles.writePolyline(new File(folder, "line.shp"), new double[] { 10.0, 60.0 },
				new double[] { 50.0, 50.0 });
		File out = new File(folder, "points.shp");
		assertTrue(SHPDialogRunner.run(action, menuName, null,
				"jRadioButtonOpenTxt", "true", "jTextFieldOpenTxt", tinFolder.getAbsolutePath(),
				"jRadioButtonFile", "true", "jTextFieldOpenShp", in.getAbsolutePath(),
				"jTextFieldSamplingPitch", "10", "jTextFieldDistanceFromSaplingPoint", "10",
				"jTextFieldSlopeAngleMin", "5", "jTextFieldSlopeAngleMax", "6",
				"jCheckBoxFieldNameSlopeAngle", "true", "jTextFieldFieldNameSlopeAngle", "SLOPE",
				"jTextFieldSaveShpPoint", out.getAbsolutePath()));
		return SHPTestFiles.read(out);
	}

	@Test
	public void slopePointsAlongPolylineOnTin() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		SHPData[] results = { runSlope(new SHPSlopePointFromTin0Action(true, appMediator), "TINとポリラインから任意勾配地点を抽出", "shpSlope"),
				runSlope(new SHPSlopePointFromTin2Action(true, appMediator), "TINとポリラインから任意勾配地点を抽出2", "shpSlope2") };
		for (SHPData shpData : results) {
			SHPRecord[] records = shpData.getRecordArrayAlive();
			assertTrue(records.length > 0);
			// 勾配は atan(0.1) = 5.71 度
			assertEquals(5.7, records[0].getAttributeDouble("SLOPE"), 0.05);
			assertEquals(50.0, shpData.getPointArray()[0].getCoordY(), 1e-6);
		}
	}

	/** 上端 x = 60 と下端 x = 40 の2本の線（y は 20 から 80）を1レコードに持つポリラインのシェープファイル */
	private static File writeSlopeEdges(File file) {
		SHPData shpData = new SHPData(3, file.getName(), file.getAbsolutePath(), new String[] { "NAME" },
				new char[] { 'C' }, new int[] { 10 }, new int[] { 0 }, null, null, new SimpleReport());
		SHPRecord record = shpData.createNewRecord();
		record.setAttributeString("NAME", "slope");
		for (double x : new double[] { 60.0, 40.0 }) {
			Polyline3d line = new Polyline3d(2);
			line.add(x, 20.0, -999.0);
			line.add(x, 80.0, -999.0);
			record.addElement(new SHPPolyline(line, false, true, record));
		}
		shpData.addRecord(record, true);
		assertTrue(SHPWriteUtil.writeShpFile(shpData, file, new SimpleReport(), null, false));
		return file;
	}

	@Test
	public void steepSlopeAreaBetweenUpperAndLowerEdges() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpSteep");
		File tinFolder = new File(folder, "tin");
		assertTrue(tinFolder.mkdir());
		writeTin(tinFolder);
		File in = writeSlopeEdges(new File(folder, "edges.shp"));
		File out = new File(folder, "area.shp");
		File kml = new File(folder, "area.kml");
		SHPSteepSlopeFromTin0Action action = new SHPSteepSlopeFromTin0Action(AppOpt.isLicenseOK(), appMediator);
		assertTrue(SHPDialogRunner.run(action, "急傾斜地の警戒区域ポリゴン作成", null,
				"jTextFieldOpenTxt", tinFolder.getAbsolutePath(), "jRadioButtonFile", "true",
				"jTextFieldOpenShp", in.getAbsolutePath(), "jTextFieldOffsetDistanceUpper", "10",
				"jTextFieldOffsetDistanceLower", "50", "jComboBoxCoordSystemNumber", "8",
				"jTextFieldSaveShp", out.getAbsolutePath(), "jTextFieldSaveKml", kml.getAbsolutePath()));
		SHPData shpData = SHPTestFiles.read(out);
		assertEquals(15, shpData.getShapeType());
		SHPRecord record = shpData.getRecordArrayAlive()[0];
		assertEquals("slope", record.getAttributeString("NAME"));
		// 上端の平均標高 11、下端 9。下端側の幅は比高の2倍の 4 まで
		assertEquals(11.0, record.getAttributeDouble("ELEV_MAX"), 1e-6);
		assertEquals(9.0, record.getAttributeDouble("ELEV_MIN"), 1e-6);
		assertEquals(2.0, record.getAttributeDouble("ELEV_DIFF"), 1e-6);
		assertEquals(4.0, record.getAttributeDouble("DIST_LOW"), 1e-6);
		// 区域は下端から 4 下 (x = 36) から上端の 10 上 (x = 70) まで
		Rect3d box = new Rect3d();
		box.expand(record.getShpPolylineAlive()[0].createPolyline3d());
		assertEquals(36.0, box.minX, 1e-6);
		assertEquals(70.0, box.maxX, 1e-6);
		assertEquals(8.6, box.minZ, 1e-6);
		assertEquals(12.0, box.maxZ, 1e-6);
		assertTrue(kml.isFile());
	}

	@Test
	public void fallenRockPathsRunDownTheSlope() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpRocks");
		File tinFolder = new File(folder, "tin");
		assertTrue(tinFolder.mkdir());
		writeTin(tinFolder);
		File csv = new File(folder, "rocks.csv");
		Files.write(csv.toPath(), Arrays.asList("ID,X,Y", "R1,80.5,50", "R2,9999,9999"), StandardCharsets.US_ASCII);
		File outFolder = new File(folder, "out");
		assertTrue(outFolder.mkdir());
		SHPFallenRocksFromTin0Action action = new SHPFallenRocksFromTin0Action(AppOpt.isLicenseOK(), appMediator);
		assertTrue(SHPDialogRunner.run(action, "落石経路と到達範囲", null,
				"jTextFieldOpenTxtTin", tinFolder.getAbsolutePath(), "jCheckBoxExpandLengthForTin", "false",
				"jRadioButtonFile", "true", "jTextFieldOpenCsv", csv.getAbsolutePath(),
				"jTextFieldContourLineSpacing", "1", "jTextFieldDispersionAngle", "30",
				"jTextFieldExitConditionDegree", "3", "jTextFieldExitConditionLength", "1000",
				"jTextFieldSaveShpPolyline", outFolder.getAbsolutePath()));
		SHPData shpData = SHPTestFiles.read(new File(outFolder, "rocks.shp"));
		assertEquals(13, shpData.getShapeType());
		SHPRecord[] records = shpData.getRecordArrayAlive();
		// TIN の外の R2 は経路がなく、形のないレコードは書かない
		assertEquals(1, records.length);
		// R1 (標高 13.05) は等高線ごとに -x の方へ下り、中央の経路は y = 50 のまま
		assertEquals("R1", records[0].getAttributeString("ID"));
		assertEquals(13.05, records[0].getAttributeDouble("ELEV_MAX"), 1e-6);
		SHPPolyline center = records[0].getShpPolylineAlive()[0];
		assertTrue(center.getCount() > 5);
		assertEquals(70.0, center.getX()[1], 1e-6);
		assertEquals(50.0, center.getY()[1], 1e-6);
		assertEquals(12.0, center.getZ()[1], 1e-6);
		assertEquals(5.7, records[0].getAttributeDouble("TILT"), 0.05);
		assertEquals(3, records[0].getShpPolylineAlive().length);
	}

	/** フォルダを選ぶと、その中の CSV ごとに経路を書く */
	@Test
	public void fallenRockPathsForFolderOfCsv() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpRocksFolder");
		File tinFolder = new File(folder, "tin");
		assertTrue(tinFolder.mkdir());
		writeTin(tinFolder);
		File csvFolder = new File(folder, "csv");
		assertTrue(csvFolder.mkdir());
		Files.write(new File(csvFolder, "rocks.csv").toPath(), Arrays.asList("ID,X,Y", "R1,80.5,50"),
				StandardCharsets.US_ASCII);
		File outFolder = new File(folder, "out");
		assertTrue(outFolder.mkdir());
		SHPFallenRocksFromTin0Action action = new SHPFallenRocksFromTin0Action(AppOpt.isLicenseOK(), appMediator);
		assertTrue(SHPDialogRunner.run(action, "落石経路と到達範囲", null,
				"jTextFieldOpenTxtTin", tinFolder.getAbsolutePath(), "jCheckBoxExpandLengthForTin", "false",
				"jRadioButtonFile", "false", "jRadioButtonFolder", "true", "jTextFieldOpenCsv", csvFolder.getAbsolutePath(),
				"jTextFieldContourLineSpacing", "1", "jTextFieldDispersionAngle", "30",
				"jTextFieldExitConditionDegree", "3", "jTextFieldExitConditionLength", "1000",
				"jTextFieldSaveShpPolyline", outFolder.getAbsolutePath()));
		assertEquals("R1", SHPTestFiles.read(new File(outFolder, "rocks.shp")).getRecordArrayAlive()[0].getAttributeString("ID"));
	}

	/** TIN の外に出る頂点があるポリラインには平均傾斜角(200m)をセットしない */
	@Test
	public void tiltAngle200NotSetForPolylineLeavingTin() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpTilt200");
		File tinFolder = new File(folder, "tin");
		assertTrue(tinFolder.mkdir());
		writeTin(tinFolder);
		File in = SHPTestFiles.writePolyline(new File(folder, "line.shp"), new double[] { 50.0, 150.0 },
				new double[] { 50.0, 50.0 });
		File out = new File(folder, "out.shp");
		SHPAddField17Action action = new SHPAddField17Action(true, appMediator);
		assertTrue(SHPDialogRunner.run(action, "シェープにフィールドを追加(TINの最高値と最低値)", null,
				"jTextFieldOpenTxt", tinFolder.getAbsolutePath(), "jRadioButtonFile", "true",
				"jTextFieldOpenShp", in.getAbsolutePath(), "jCheckBoxFieldNameElevMax", "false",
				"jCheckBoxFieldNameElevMin", "false", "jCheckBoxFieldNameElevDiff", "false",
				"jCheckBoxFieldNameTiltAngleAverage", "false", "jCheckBoxFieldNameTiltAngle200", "true",
				"jTextFieldFieldNameTiltAngle200", "TILT", "jRadioButtonSequenceOfPointKeep", "true",
				"jTextFieldSaveShp", out.getAbsolutePath()));
		String tilt = SHPTestFiles.read(out).getRecordArrayAlive()[0].getAttributeString("TILT");
		assertTrue(tilt, tilt == null || tilt.trim().length() == 0);
	}
}
