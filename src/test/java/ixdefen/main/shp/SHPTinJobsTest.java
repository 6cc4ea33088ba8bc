package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;

/**
 * TIN(.txt) を参照するシェープのジョブ: TINの最高値と最低値のフィールド。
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
}
