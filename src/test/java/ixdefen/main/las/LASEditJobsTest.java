package ixdefen.main.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASWriter;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;

/**
 * LASメニュー [編集] のジョブ: 点の属性・座標・色を変えて保存する。
 */
public class LASEditJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String[] FILE = LASTestFiles.FILE;
	private static final String[] FOLDER = LASTestFiles.FOLDER;

	private File ini(String name, String[] mode, String... keyValues) throws Exception {
		return LASTestFiles.ini(folder.newFile(name), mode, keyValues);
	}

	@Test
	public void separatePointsJustUnderByScanAngle() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		int[] angle = {-20, -3, 0, 2, 15};
		double[][] points = new double[angle.length][];
		for (int ii = 0; ii < angle.length; ii++) points[ii] = new double[] {ii, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, angle[ii]};
		File las = LASTestFiles.write(folder.newFile("s.las"), points);
		File under = new File(folder.getRoot(), "under.las");
		File other = new File(folder.getRoot(), "other.las");
		LASGetJustUnder1Action action = new LASGetJustUnder1Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("u.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldScanAngleMin", "-5",
				"jTextFieldScanAngleMax", "5", "jTextFieldSaveLasUnder", under.getAbsolutePath(),
				"jTextFieldSaveLasOther", other.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		LASPoint[] near = LASTestFiles.read(under);
		assertEquals(3, near.length);
		assertEquals(-3, near[0].getScanAngleRank());
		assertEquals(2, LASTestFiles.read(other).length);
	}

	@Test
	public void setClassificationOfPointsInReferenceCsv() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("c.las"), new double[] {10, 20, 1, 0, 1, 1, 5}, new double[] {11, 20, 1, 0, 1, 1, 5},
				new double[] {12, 20, 1, 0, 1, 1, 5});
		// 参照のCSV (見出し1行、列は 測量X(=Y), 測量Y(=X), Z)。2点目だけ同じXYZ
		File refer = folder.newFolder("refer");
		LASTestFiles.text(new File(refer, "p.csv"), "X,Y,Z", "20.000,11.000,1.000");
		File out = new File(folder.getRoot(), "out.las");
		LASSetClassification0Action action = new LASSetClassification0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("c.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jTextFieldOpenCsv0", refer.getAbsolutePath(), "jTextFieldOpenIndex0", "6",
				"jRadioButtonProcessDeleteSame", "true", "jRadioButtonProcessDeleteSphere", "false",
				"jRadioButtonFormatCsv", "true", "jRadioButtonFormatTxt", "false", "jRadioButtonFormatDat", "false",
				"jCheckBoxResetClassificationToOne", "true", "jTextFieldHeaderRow", "1",
				"jTextFieldColumnIndexXYX", "0", "jTextFieldColumnIndexXYY", "1", "jTextFieldColumnIndexXYZ", "2",
				"jTextFieldSaveLas", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		LASPoint[] points = LASTestFiles.read(out);
		assertEquals(1, points[0].getClassification());
		assertEquals(6, points[1].getClassification());
		assertEquals(1, points[2].getClassification());
	}

	@Test
	public void setColorFromOrthoImageWithWorldFile() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 2x2 画素 (1画素 1m) の画像を (100,200)-(102,202) に置く。左上は赤、右下は青
		File ortho = folder.newFolder("ortho");
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xFF0000);
		image.setRGB(1, 0, 0x00FF00);
		image.setRGB(0, 1, 0x808080);
		image.setRGB(1, 1, 0x0000FF);
		ImageIO.write(image, "png", new File(ortho, "o.png"));
		LASTestFiles.text(new File(ortho, "o.pgw"), "1.0", "0.0", "0.0", "-1.0", "100.5", "201.5");
		File las = LASTestFiles.write(folder.newFile("o.las"), new double[] {100.4, 201.6, 1}, new double[] {101.7, 200.2, 1},
				new double[] {150, 150, 1});
		File out = new File(folder.getRoot(), "colored.las");
		LASSetColorFromOrtho0Action action = new LASSetColorFromOrtho0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("o.ini", FILE, "jTextFieldOpenImage", ortho.getAbsolutePath(),
				"jTextFieldOpenImageExtension", "png", "jTextFieldOpenLas", las.getAbsolutePath(),
				"jTextFieldSaveLas", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		LASPoint[] points = LASTestFiles.read(out);
		assertEquals(255 * 256, points[0].getR());
		assertEquals(0, points[0].getB());
		assertEquals(255 * 256, points[1].getB());
		assertEquals(0, points[1].getR());
		// 画像の外の点は白
		assertEquals(255 * 256, points[2].getR());
		assertEquals(255 * 256, points[2].getG());
	}

	@Test
	public void setColorFromOrthoKeepsGpsTimeOfFormat1() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File ortho = folder.newFolder("ortho1");
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xFF0000);
		ImageIO.write(image, "png", new File(ortho, "o.png"));
		LASTestFiles.text(new File(ortho, "o.pgw"), "1.0", "0.0", "0.0", "-1.0", "100.5", "201.5");
		// 点データ形式1 (GPS time 付き、色なし)
		File las = folder.newFile("g.las");
		LASPoint[] lasPoints = { new LASPoint(null, 100.4, 201.6, 1.0, 0, (byte) 0x09, (byte) 0, (byte) 1, (byte) 0, (byte) 0,
				(short) 0, 0, 12345.5, -1, -1, -1, -1, null) };
		assertEquals(1, new LASWriter().saveLasFile1(null, lasPoints, null, 0, 1, null, las, true, null));
		File out = new File(folder.getRoot(), "colored1.las");
		LASSetColorFromOrtho0Action action = new LASSetColorFromOrtho0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("o1.ini", FILE, "jTextFieldOpenImage", ortho.getAbsolutePath(),
				"jTextFieldOpenImageExtension", "png", "jTextFieldOpenLas", las.getAbsolutePath(),
				"jTextFieldSaveLas", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		LASPoint[] points = LASTestFiles.read(out);
		assertEquals(255 * 256, points[0].getR());
		assertEquals(12345.5, points[0].getGPSTimes(), 1e-9);
	}

	@Test
	public void roundCoordinatesToMillimetres() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("r.las"), 0.0001, new double[] {10.1236, 20.4564, 3.0005},
				new double[] {11.0001, 21.9999, 4.1234});
		File out = new File(folder.getRoot(), "rounded.las");
		LASRoundCoordinate0Action action = new LASRoundCoordinate0Action(AppOpt.isLicenseOK(), appMediator);
		LASTestFiles.setDialog(action, "lasRoundCoordinate0Dialog", new LASRoundCoordinate0Dialog("LASの座標値を丸める",
				"LASRoundCoordinate0Action", ini("r.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
						"jRadioButtonProcessCheckXyz", "false", "jRadioButtonProcessRoundXyz03", "true",
						"jTextFieldSaveLas", out.getAbsolutePath()), appMediator));
		action.processBatch();
		LASPoint[] points = LASTestFiles.read(out);
		assertEquals(10.124, points[0].x, 1e-9);
		assertEquals(20.456, points[0].y, 1e-9);
		assertEquals(22.0, points[1].y, 1e-9);
		assertEquals(4.123, points[1].z, 1e-9);
	}

	@Test
	public void translateByCsvPerFileAndByReferPointsWithRotation() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		LASTestFiles.write(new File(in, "A01.las"), new double[] {1, 2, 3});
		LASTestFiles.write(new File(in, "B02.las"), new double[] {1, 2, 3});
		File csv = folder.newFolder("csv");
		LASTestFiles.text(new File(csv, "shift.csv"), "A01,10.5,-2,0.25,A01_moved");
		File out = folder.newFolder("out");
		LASTranslate1Action action1 = new LASTranslate1Action(AppOpt.isLicenseOK(), appMediator);
		action1.processDialogForBatch(ini("t1.ini", FOLDER, "jTextFieldOpenLas", in.getAbsolutePath(),
				"jTextFieldOpenCsv", csv.getAbsolutePath(), "jTextFieldSaveLas", out.getAbsolutePath()), appMediator.getLandReport());
		action1.processBatch();
		LASPoint[] moved = LASTestFiles.read(new File(out, "A01_moved.las"));
		assertEquals(11.5, moved[0].x, 1e-9);
		assertEquals(0.0, moved[0].y, 1e-9);
		assertEquals(3.25, moved[0].z, 1e-9);
		// CSV に無いファイルは移動しない
		assertFalse(new File(out, "B02.las").exists());

		// 相互標定点 (0,0)→(100,200)、(10,0)→(100,210): 90度回転と平行移動
		File las = LASTestFiles.write(folder.newFile("r.las"), new double[] {5, 0, 1}, new double[] {10, 5, 2});
		File refer = LASTestFiles.text(folder.newFile("refer.csv"), "REFER,NAME,-,X0,Y0,Z0,X1,Y1,Z1",
				"1,P1,,0,0,0,100,200,1", "1,P2,,10,0,0,100,210,1");
		File rotated = new File(folder.getRoot(), "rotated.las");
		LASTranslate2Action action2 = new LASTranslate2Action(AppOpt.isLicenseOK(), appMediator);
		action2.processDialogForBatch(ini("t2.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jTextFieldOpenCsv", refer.getAbsolutePath(), "jCheckBoxProcessTranslateLas", "true",
				"jTextFieldSaveLas", rotated.getAbsolutePath()), appMediator.getLandReport());
		action2.processBatch();
		LASPoint[] points = LASTestFiles.read(rotated);
		assertEquals(100.0, points[0].x, 1e-6);
		assertEquals(205.0, points[0].y, 1e-6);
		assertEquals(2.0, points[0].z, 1e-6);
		assertEquals(95.0, points[1].x, 1e-6);
		assertEquals(210.0, points[1].y, 1e-6);
	}

	@Test
	public void translateByReferPointsWithRotationNoiseAroundZero() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 平行移動 (100,200,0)。測定の誤差で回転角は +0.03度、0度、-0.03度
		File las = LASTestFiles.write(folder.newFile("n.las"), new double[] {5, 5, 1});
		File refer = LASTestFiles.text(folder.newFile("noise.csv"), "REFER,NAME,-,X0,Y0,Z0,X1,Y1,Z1",
				"1,P1,,0,0,0,100,200,0", "1,P2,,10,0,0,110,200.01,0", "1,P3,,0,10,0,100.01,210,0");
		File moved = new File(folder.getRoot(), "noise.las");
		LASTranslate2Action action = new LASTranslate2Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("n.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jTextFieldOpenCsv", refer.getAbsolutePath(), "jCheckBoxProcessTranslateLas", "true",
				"jTextFieldSaveLas", moved.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		LASPoint[] points = LASTestFiles.read(moved);
		assertEquals(105.0, points[0].x, 0.01);
		assertEquals(205.0, points[0].y, 0.01);
	}

	@Test
	public void transformPlaneToUtmAndBack() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("x.las"), new double[] {100, 200, 5});
		File utm = new File(folder.getRoot(), "utm.las");
		LASTransformXyUtm0Action toUtm = new LASTransformXyUtm0Action(AppOpt.isLicenseOK(), appMediator);
		LASTestFiles.setDialog(toUtm, "lasTransformXyUtm0Dialog", new LASTransformXyUtm0Dialog("LAS UTM-XY,XY-UTM変換",
				"LASTransformXyUtm0Action", ini("u.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
						"jRadioButtonTransformToUtm", "true", "jRadioButtonTransformToXy", "false", "jTextFieldZoneNumber", "54",
						"jComboBoxCoordSystemNumber", "8", "jTextFieldSaveLas", utm.getAbsolutePath()), appMediator));
		toUtm.processBatch();
		LASPoint utmPoint = LASTestFiles.read(utm)[0];
		// 北緯36度 東経139度50分 付近は UTM 54帯で 東 約39.5万m、北 約398.5万m
		assertEquals(395000, utmPoint.x, 2000);
		assertEquals(3985000, utmPoint.y, 2000);
		assertEquals(5.0, utmPoint.z, 1e-9);

		File back = new File(folder.getRoot(), "back.las");
		LASTransformXyUtm0Action toXy = new LASTransformXyUtm0Action(AppOpt.isLicenseOK(), appMediator);
		LASTestFiles.setDialog(toXy, "lasTransformXyUtm0Dialog", new LASTransformXyUtm0Dialog("LAS UTM-XY,XY-UTM変換",
				"LASTransformXyUtm0Action", ini("x.ini", FILE, "jTextFieldOpenLas", utm.getAbsolutePath(),
						"jRadioButtonTransformToUtm", "false", "jRadioButtonTransformToXy", "true", "jTextFieldZoneNumber", "54",
						"jComboBoxCoordSystemNumber", "8", "jTextFieldSaveLas", back.getAbsolutePath()), appMediator));
		toXy.processBatch();
		LASPoint xy = LASTestFiles.read(back)[0];
		assertEquals(100.0, xy.x, 0.002);
		assertEquals(200.0, xy.y, 0.002);
	}

	@Test
	public void changeElevationOnTinAndRecordsInsidePolygon() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// TIN: (0,0)-(10,10) の平面 z = 100 + x
		File tinFolder = folder.newFolder("tin");
		LASTestFiles.tin(new File(tinFolder, "t.txt"), 0, 0, 10, 10, 100, 110, 110, 100);
		File las = LASTestFiles.write(folder.newFile("e.las"), new double[] {2, 3, 1, 0, 1, 1, 2}, new double[] {7, 5, 1, 0, 1, 1, 2},
				new double[] {20, 20, 1, 0, 1, 1, 2});
		File onTin = new File(folder.getRoot(), "onTin.las");
		LASChangeElevationOnTin0Action elevation = new LASChangeElevationOnTin0Action(AppOpt.isLicenseOK(), appMediator);
		elevation.processDialogForBatch(ini("e.ini", FILE, "jTextFieldOpenTinTxt", tinFolder.getAbsolutePath(),
				"jTextFieldOpenLas", las.getAbsolutePath(), "jCheckBoxFileNameIncludeSheetName", "false",
				"jTextFieldSaveLas", onTin.getAbsolutePath()), appMediator.getLandReport());
		elevation.processBatch();
		LASPoint[] points = LASTestFiles.read(onTin);
		assertEquals(102.0, points[0].z, 1e-6);
		assertEquals(107.0, points[1].z, 1e-6);

		// ポリゴン (0,0)-(10,10) の内側の点の分類と標高を変える
		File polygon = LASTestFiles.dxfPolygon(folder.newFile("area.dxf"), 0, 0, 10, 0, 10, 10, 0, 10);
		File changed = new File(folder.getRoot(), "changed.las");
		LASChangePointRecord0Action record = new LASChangePointRecord0Action(AppOpt.isLicenseOK(), appMediator);
		record.processDialogForBatch(ini("p.ini", FILE, "jTextFieldOpenFile", polygon.getAbsolutePath(),
				"jTextFieldOpenLas", las.getAbsolutePath(), "jRadioButtonPolygonInside", "true", "jRadioButtonPolygonOutside", "false",
				"jCheckBoxChangeClassification", "true", "jTextFieldChangeClassification", "7",
				"jCheckBoxChangeElevation", "true", "jTextFieldChangeElevation", "-5.5",
				"jTextFieldSaveLas", changed.getAbsolutePath()), appMediator.getLandReport());
		record.processBatch();
		points = LASTestFiles.read(changed);
		assertEquals(7, points[1].getClassification());
		assertEquals(-5.5, points[1].z, 1e-9);
		assertEquals(2, points[2].getClassification());
		assertTrue(points[2].z > 0);
	}
}
