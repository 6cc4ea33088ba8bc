package ixdefen.main.shp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import ixdefen.file.shp.CPGWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.SimpleReport;

/**
 * [SHP] のフィールドとレコードのジョブ: 四捨五入したフィールドを加える、値を変える、レコードを削除・残す、
 * フィールド値別に分割、フィールド値で三次元化、文字セットの一覧、PLATEAU の建物のフィールド。
 * 試用版ではレコードを間引いて保存する。
 */
public class SHPFieldJobsTest {

	private static final String[] NAMES = { "a", "b", "c", "b" };
	private static final String[] VALUES = { "1.24", "2.55", "", "***" };

	private static String[] values(SHPData shpData, String fieldName) {
		SHPRecord[] records = shpData.getRecordArrayAlive();
		String[] values = new String[records.length];
		for (int ii = 0; ii < records.length; ii++) {
			values[ii] = records[ii].getAttributeString(fieldName);
		}
		return values;
	}

	@Test
	public void addFieldRoundedAndChangeValue() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpField");
		File in = SHPTestFiles.writePoints(new File(folder, "in.shp"), false, new String[] { "a", "b" },
				new String[] { "1.24", "2.56" });

		// 四捨五入 (小数1桁) のフィールド ROUND を加える
		File out = new File(folder, "round.shp");
		File ini = AppFixture.writeIni(new File(folder, "19.ini"), "jRadioButtonFile", "true", "jTextFieldOpenShp",
				in.getAbsolutePath(), "jTextFieldFieldNameSrc", "VALUE", "jTextFieldDecimalPlace", "1",
				"jTextFieldFieldNameDst", "ROUND", "jTextFieldSaveShp", out.getAbsolutePath());
		SHPAddField19Action add19 = new SHPAddField19Action(true, appMediator);
		add19.processDialogForBatch(ini, appMediator.getLandReport());
		add19.processBatch();
		assertArrayEquals(new String[] { "1.2", "2.6" }, values(SHPTestFiles.read(out), "ROUND"));

		// 値が 2.0 以下のレコードの VALUE を 0 にする
		File changed = new File(folder, "changed.shp");
		ini = AppFixture.writeIni(new File(folder, "c1.ini"), "jRadioButtonFile", "true", "jTextFieldOpenShp",
				out.getAbsolutePath(), "jCheckBoxProcess01", "true", "jTextFieldProcess01A", "VALUE",
				"jTextFieldProcess01B", "2.0", "jTextFieldProcess01C", "0", "jTextFieldSaveShp",
				changed.getAbsolutePath());
		SHPChangeFieldValue1Action change = new SHPChangeFieldValue1Action(true, appMediator);
		change.processDialogForBatch(ini, appMediator.getLandReport());
		change.processBatch();
		assertArrayEquals(new String[] { "0", "2.56" }, values(SHPTestFiles.read(changed), "VALUE"));
	}

	@Test
	public void deleteAndKeepRecords() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpDelete");
		File in = SHPTestFiles.writePoints(new File(folder, "in.shp"), true, NAMES, VALUES);

		// 空白と全てアスタリスクのレコードを削除
		File out1 = new File(folder, "deleted.shp");
		File ini = AppFixture.writeIni(new File(folder, "d1.ini"), "jRadioButtonFile", "true", "jTextFieldOpenShp",
				in.getAbsolutePath(), "jTextFieldFieldName", "VALUE", "jCheckBoxBlankSpace", "true",
				"jCheckBoxHalfAsterisk", "true", "jTextFieldSaveShp", out1.getAbsolutePath());
		SHPDeleteRecord1Action delete = new SHPDeleteRecord1Action(true, appMediator);
		delete.processDialogForBatch(ini, appMediator.getLandReport());
		delete.processBatch();
		assertArrayEquals(new String[] { "a", "b" }, values(SHPTestFiles.read(out1), "NAME"));

		// NAME が「B」（大文字小文字は問わない）のレコードを残す
		File out2 = new File(folder, "kept.shp");
		ini = AppFixture.writeIni(new File(folder, "d2.ini"), "jRadioButtonFile", "true", "jTextFieldOpenShp",
				in.getAbsolutePath(), "jTextFieldFieldName", "NAME", "jCheckBoxSameString", "true",
				"jTextFieldSameString", "B", "jTextFieldSaveShp", out2.getAbsolutePath());
		SHPDeleteRecord2Action keep = new SHPDeleteRecord2Action(true, appMediator);
		keep.processDialogForBatch(ini, appMediator.getLandReport());
		keep.processBatch();
		SHPData kept = SHPTestFiles.read(out2);
		assertArrayEquals(new String[] { "b", "b" }, values(kept, "NAME"));
		assertEquals(11, kept.getShapeType());
	}

	@Test
	public void separateByValueTo3DAndCharacterSet() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpSeparate");
		File in = SHPTestFiles.writeSquares(new File(folder, "in.shp"), 10.0, NAMES, new String[] { "1", "2", "3", "4" });

		// NAME の値ごとのファイル
		File outFolder = new File(folder, "out");
		assertTrue(outFolder.mkdir());
		File ini = AppFixture.writeIni(new File(folder, "s.ini"), "jRadioButtonFile", "true", "jTextFieldOpenShp",
				in.getAbsolutePath(), "jTextFieldFieldName", "NAME", "jTextFieldSaveShp", outFolder.getAbsolutePath());
		SHPSeparateByRecordValue0Action separate = new SHPSeparateByRecordValue0Action(true, appMediator);
		separate.processDialogForBatch(ini, appMediator.getLandReport());
		separate.processBatch();
		String[] shpFiles = outFolder.list((dir, name) -> name.endsWith(".shp"));
		Arrays.sort(shpFiles);
		assertEquals(3, shpFiles.length);
		File fileB = new File(outFolder, shpFiles[1]);
		assertArrayEquals(new String[] { "2", "4" }, values(SHPTestFiles.read(fileB), "VALUE"));

		// VALUE を Z にした PolygonZ
		File out3d = new File(folder, "3d.shp");
		ini = AppFixture.writeIni(new File(folder, "3d.ini"), "jRadioButtonFile", "true", "jTextFieldOpenShp",
				in.getAbsolutePath(), "jTextFieldFieldName", "VALUE", "jRadioButtonToSameElevationNot", "true",
				"jTextFieldSaveShp", out3d.getAbsolutePath());
		SHPTo3DFile1Action to3D = new SHPTo3DFile1Action(true, appMediator);
		to3D.processDialogForBatch(ini, appMediator.getLandReport());
		to3D.processBatch();
		SHPData data3D = SHPTestFiles.read(out3d);
		assertEquals(15, data3D.getShapeType());
		assertEquals(3.0, data3D.getRecordArrayAlive()[2].getShpPolylineAlive()[0].getZ()[0], 0.0);

		// 文字セットの一覧: cpg の UTF-8 が出る
		CPGWriter.writeCpgFile(out3d, "UTF-8", new SimpleReport());
		File csv = new File(folder, "charset.csv");
		ini = AppFixture.writeIni(new File(folder, "cs.ini"), "jRadioButtonFileOrFolderFolder", "true",
				"jRadioButtonFileOrFolderFile", "false", "jTextFieldOpenShp", folder.getAbsolutePath(),
				"jTextFieldSaveCsv", csv.getAbsolutePath());
		SHPCharacterSet0Action charset = new SHPCharacterSet0Action(false, appMediator);
		charset.processDialogForBatch(ini, appMediator.getLandReport());
		charset.processBatch();
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("3d,") && text.contains(",UTF-8"));
	}

	@Test
	public void trialSaveThinsRecords() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpTrial");
		String[] names = new String[20];
		String[] values = new String[20];
		for (int ii = 0; ii < 20; ii++) {
			names[ii] = "n" + ii;
			values[ii] = Integer.toString(ii);
		}
		File in = SHPTestFiles.writePoints(new File(folder, "in.shp"), false, names, values);
		File out = new File(folder, "out.shp");
		File ini = AppFixture.writeIni(new File(folder, "19.ini"), "jRadioButtonFile", "true", "jTextFieldOpenShp",
				in.getAbsolutePath(), "jTextFieldFieldNameSrc", "VALUE", "jTextFieldDecimalPlace", "0",
				"jTextFieldFieldNameDst", "ROUND", "jTextFieldSaveShp", out.getAbsolutePath());
		SHPAddField19Action action = new SHPAddField19Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals(15, SHPTestFiles.read(out).getRecordCountAlive());
		assertFalse(new File(folder, "out.cpg").exists());
	}

	@Test
	public void plateauFieldsFromGroundAndSurfaceTiff() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpPlateau");
		File dem = new File(folder, "dem");
		File dsm = new File(folder, "dsm");
		assertTrue(dem.mkdir() && dsm.mkdir());
		// 地盤は 10 + 0.1x、表層は建物 (0,0)-(10,10) の上で 25
		SHPTestFiles.writeTif(new File(dem, "dem.tif"), -5.0, -5.0, 21, (x, y) -> 10.0 + 0.1 * x);
		SHPTestFiles.writeTif(new File(dsm, "dsm.tif"), -5.0, -5.0, 21,
				(x, y) -> (x >= -1 && x <= 11 && y >= -1 && y <= 11) ? 25.0 : 10.0 + 0.1 * x);
		File in = SHPTestFiles.writeSquares(new File(folder, "bldg.shp"), 10.0, new String[] { "a" }, new String[] { "1" });
		File out = new File(folder, "out.shp");
		File ini = AppFixture.writeIni(new File(folder, "plateau.ini"), "jTextFieldOpenShp", in.getAbsolutePath(),
				"jTextFieldOpenTifDem", dem.getAbsolutePath(), "jTextFieldOpenTifDsm", dsm.getAbsolutePath(),
				"jTextFieldCityCode", "13101", "jComboBoxCoordSystemNumber", "8", "jTextFieldSaveShp",
				out.getAbsolutePath());
		SHPAddFieldPlateau0Action action = new SHPAddFieldPlateau0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();

		SHPRecord record = SHPTestFiles.read(out).getRecordArrayAlive()[0];
		assertEquals("a", record.getAttributeString("NAME"));
		assertEquals("13101-bldg-1", record.getAttributeString("bldg_id"));
		assertEquals(0, record.getAttributeDouble("branch_id"), 0.0);
		// gl は建物の中の最低の地盤
		assertEquals(10.0, record.getAttributeDouble("gl"), 0.1 + 1e-9);
		assertEquals(25.0, record.getAttributeDouble("dsm"), 1e-9);
		assertEquals(25.0 - record.getAttributeDouble("gl"), record.getAttributeDouble("height"), 1e-9);
		// 第9系の原点 (北緯36度, 東経139度50分) の北東の三次メッシュ
		assertEquals("54390606", record.getAttributeString("meshcode").trim());
	}

	/** フォルダの文字セットの一覧は、拡張子のない名前でも .csv を付けて書く */
	@Test
	public void characterSetListNamedWithoutExtension() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpCharset");
		SHPTestFiles.writePoints(new File(folder, "in.shp"), false, new String[] { "a" }, new String[] { "1" });
		File ini = AppFixture.writeIni(new File(folder, "cs.ini"), "jRadioButtonFileOrFolderFolder", "true",
				"jRadioButtonFileOrFolderFile", "false", "jTextFieldOpenShp", folder.getAbsolutePath(),
				"jTextFieldSaveCsv", new File(folder, "charset").getAbsolutePath());
		SHPCharacterSet0Action charset = new SHPCharacterSet0Action(false, appMediator);
		charset.processDialogForBatch(ini, appMediator.getLandReport());
		charset.processBatch();
		String text = new String(Files.readAllBytes(new File(folder, "charset.csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("in,"));
	}
}
