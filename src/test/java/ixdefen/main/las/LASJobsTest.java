package ixdefen.main.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.geometry.Point3c;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.ply.PLYConvertToLas0Action;

/**
 * LASメニューのジョブを、メニューと同じに作ったアクションで小さなLASに対して動かす
 */
public class LASJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 色付きの点 (点データ形式2) を書く */
	private File writeLas(String name, double[][] xyz) {
		Point3c[] points = new Point3c[xyz.length];
		for (int ii = 0; ii < xyz.length; ii++) {
			points[ii] = new Point3c(xyz[ii][0], xyz[ii][1], xyz[ii][2], 10 * ii, 20, 30);
		}
		File file = new File(folder.getRoot(), name);
		LASSaveUtil.saveLasFilePoint3c(points, file, true, null, AppFixture.getAppMediator().getLandReport());
		return file;
	}

	private static LASPoint[] read(File file) {
		LASData lasData = LASReaderUtil.readLasFile(file, null, AppFixture.getAppMediator().getLandReport(), false, null);
		assertNotNull(file.getAbsolutePath(), lasData);
		return lasData.getLasPoint();
	}

	@Test
	public void translateMovesEveryPoint() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = writeLas("a.las", new double[][] {{1000.0, 2000.0, 10.0}, {1001.5, 2002.25, 11.0}, {1003.0, 2001.0, 12.5}});
		File out = new File(folder.getRoot(), "moved.las");
		File ini = AppFixture.writeIni(folder.newFile("t.ini"),
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
				"jTextFieldOpenLas", in.getAbsolutePath(), "jTextFieldSaveLas", out.getAbsolutePath(),
				"jTextFieldTranslateX", "-1000", "jTextFieldTranslateY", "-2000.5", "jTextFieldTranslateZ", "0.25");
		LASTranslate0Action action = new LASTranslate0Action(ixdefen.util.AppOpt.isLicenseOK(), appMediator);
		// このアクションは画面で入力するので、ダイアログを ini から作って渡す
		Field field = LASTranslate0Action.class.getDeclaredField("lasTranslate0Dialog");
		field.setAccessible(true);
		field.set(action, new LASTranslate0Dialog("LASのXYZ座標を平行移動", "LASTranslate0Action", ini, appMediator));
		action.processBatch();

		LASPoint[] points = read(out);
		assertEquals(3, points.length);
		assertEquals(0.0, points[0].x, 1e-6);
		assertEquals(-0.5, points[0].y, 1e-6);
		assertEquals(10.25, points[0].z, 1e-6);
		assertEquals(1.5, points[1].x, 1e-6);
		assertEquals(1.75, points[1].y, 1e-6);
		assertEquals(12.75, points[2].z, 1e-6);
		assertEquals(10 * 256, points[1].getR());
	}

	@Test
	public void divideByClassificationWritesOneFilePerClass() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		double[][] xyz = new double[12][];
		for (int ii = 0; ii < 12; ii++) xyz[ii] = new double[] {100.0 + ii, 200.0, 5.0};
		File in = writeLas("b.las", xyz);
		// 分類: 最初の10点を2 (地表)、残り2点を6 (建物) に書き換えて保存し直す
		LASData data = LASReaderUtil.readLasFile(in, null, appMediator.getLandReport(), false, null);
		for (int ii = 0; ii < 12; ii++) data.getLasPoint()[ii].setClassification((byte) (ii < 10 ? 2 : 6));
		new ixdefen.file.las.LASWriter().saveLasFile1(data.getLasHeader(), data.getLasPoint(), null, 0, 2, null, in, true, null);

		File outFolder = folder.newFolder("out");
		File ini = AppFixture.writeIni(folder.newFile("c.ini"),
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
				"jTextFieldOpenLas", in.getAbsolutePath(), "jTextFieldSaveLas", outFolder.getAbsolutePath(),
				"jRadioButtonMemoryLot", "true", "jRadioButtonMemoryFew", "false",
				"jRadioButtonFileNameNameClassification", "true", "jRadioButtonFileNameClassificationName", "false");
		LASDivideByClassification0Action action = new LASDivideByClassification0Action(ixdefen.util.AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();

		LASPoint[] ground = read(new File(outFolder, "b_002.las"));
		LASPoint[] building = read(new File(outFolder, "b_006.las"));
		// 試用版は10点中8点を保存する
		assertEquals(8, ground.length);
		assertEquals(2, building.length);
		assertEquals(2, ground[0].getClassification());
		assertEquals(111.0, building[1].x, 1e-6);
		assertFalse(new File(outFolder, "b_001.las").exists());
	}

	@Test
	public void plyConvertsToLasWithIntensity() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File ply = folder.newFile("p.ply");
		try (PrintStream out = new PrintStream(ply, "US-ASCII")) {
			out.print("ply\nformat ascii 1.0\nelement vertex 3\nproperty float x\nproperty float y\nproperty float z\n"
					+ "property float intensity\nend_header\n1.5 2.5 3.5 100\n4 5 6 200\n7 8 9 300\n");
		}
		File las = new File(folder.getRoot(), "p.las");
		File ini = AppFixture.writeIni(folder.newFile("p.ini"),
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
				"jTextFieldOpenPly", ply.getAbsolutePath(), "jTextFieldSaveLas", las.getAbsolutePath(),
				"jRadioButtonCoordinateXyzYxMinusZ", "true", "jRadioButtonCoordinateXyzXyz", "false");
		PLYConvertToLas0Action action = new PLYConvertToLas0Action(ixdefen.util.AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();

		LASPoint[] points = read(las);
		assertEquals(3, points.length);
		// X,Y 入れ替え、Z 反転
		assertEquals(2.5, points[0].x, 1e-6);
		assertEquals(1.5, points[0].y, 1e-6);
		assertEquals(-3.5, points[0].z, 1e-6);
		assertEquals(300, points[2].getIntensity());
		assertTrue(points[1].getLasHeader().getPointDataFormatID1() == 0);
	}

	@Test
	public void plyBinaryReadsTwoByteIntensity() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File ply = folder.newFile("s.ply");
		String header = "ply\nformat binary_little_endian 1.0\nelement vertex 2\nproperty float x\nproperty float y\n"
				+ "property float z\nproperty ushort intensity\nproperty float time\nend_header\n";
		java.nio.ByteBuffer data = java.nio.ByteBuffer.allocate(2 * 18).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		data.putFloat(1.5f).putFloat(2.5f).putFloat(3.5f).putShort((short) 40000).putFloat(0.5f);
		data.putFloat(4f).putFloat(5f).putFloat(6f).putShort((short) 200).putFloat(0.75f);
		java.nio.file.Files.write(ply.toPath(), (header + new String(data.array(), "ISO-8859-1")).getBytes("ISO-8859-1"));
		File las = new File(folder.getRoot(), "s.las");
		File ini = AppFixture.writeIni(folder.newFile("s.ini"),
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
				"jTextFieldOpenPly", ply.getAbsolutePath(), "jTextFieldSaveLas", las.getAbsolutePath(),
				"jRadioButtonCoordinateXyzYxMinusZ", "false", "jRadioButtonCoordinateXyzXyz", "true");
		PLYConvertToLas0Action action = new PLYConvertToLas0Action(ixdefen.util.AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();

		LASPoint[] points = read(las);
		assertEquals(2, points.length);
		assertEquals(40000, points[0].getIntensity());
		assertEquals(4.0, points[1].x, 1e-6);
		assertEquals(6.0, points[1].z, 1e-6);
		assertEquals(200, points[1].getIntensity());
		assertEquals(0.75, points[1].getGPSTimes(), 1e-6);
	}
}
