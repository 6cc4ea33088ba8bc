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

import ixdefen.file.las.LASPoint;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;

/**
 * LASメニュー [情報] と CSV/TXT への変換のジョブ。アクションはメニューと同じに (試用版のライセンスで) 作る。
 */
public class LASInformationJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath(), Charset.defaultCharset());
	}

	@Test
	public void listupHeadersOfEveryLasInFolderAndSubfolders() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File a = LASTestFiles.write(new File(in, "a.las"), new double[] {1, 2, 3}, new double[] {4, 5, 6});
		File sub = new File(in, "sub");
		sub.mkdir();
		LASTestFiles.write(new File(sub, "b.las"), new double[] {1, 2, 3});
		new File(in, "note.txt").createNewFile();
		File csv = new File(folder.getRoot(), "header");
		LASListupInformation0Action action = new LASListupInformation0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("h.ini"),
				"jTextFieldOpenLas", in.getAbsolutePath(), "jTextFieldSaveCsv", csv.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();

		List<String> rows = lines(new File(folder.getRoot(), "header.csv"));
		assertEquals(3, rows.size());
		assertTrue(rows.get(0).startsWith("File,Global Encoding,Version Major"));
		assertTrue(rows.contains(a.getAbsolutePath() + ",0,1,2,0,3,2"));
		assertTrue(rows.contains(new File(sub, "b.las").getAbsolutePath() + ",0,1,2,0,3,1"));
	}

	@Test
	public void listupPointAttributesAndIntensityCounts() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		double[][] points = new double[10][];
		for (int ii = 0; ii < 10; ii++) {
			// intensity 5 か 7、return 1,2 of 2、分類 2 か 6、source 3、GPS 100..109
			points[ii] = new double[] {ii, 0, 1, (ii < 6) ? 5 : 7, 1 + ii % 2, 2, (ii < 8) ? 2 : 6, 3, 100 + ii};
		}
		File las = LASTestFiles.write(new File(in, "p.las"), points);

		File csv1 = new File(folder.getRoot(), "points.csv");
		LASListupInformation1Action action1 = new LASListupInformation1Action(AppOpt.isLicenseOK(), appMediator);
		action1.processDialogForBatch(AppFixture.writeIni(folder.newFile("p.ini"),
				"jTextFieldOpenLas", in.getAbsolutePath(), "jTextFieldSaveCsv", csv1.getAbsolutePath()), appMediator.getLandReport());
		action1.processBatch();
		assertEquals(las.getAbsolutePath() + ",5~7,1&2,2&6,0,3,100.0~109.0", lines(csv1).get(1));

		// Intensity ごとの点数と、Intensity の段彩を色にした LAS (このアクションはライセンスなしでも全点)
		File csv2 = new File(folder.getRoot(), "intensity.csv");
		File colored = new File(folder.getRoot(), "colored.las");
		LASListupInformation2Action action2 = new LASListupInformation2Action(AppOpt.isLicenseOK(), appMediator);
		action2.processDialogForBatch(AppFixture.writeIni(folder.newFile("i.ini"),
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
				"jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldNnumberOfAltitudeTints", "1",
				"jTextFieldSaveLas", colored.getAbsolutePath(), "jTextFieldSaveCsv", csv2.getAbsolutePath()), appMediator.getLandReport());
		action2.processBatch();
		List<String> rows = lines(csv2);
		assertEquals("Intensity,p.las", rows.get(0));
		assertEquals(65537, rows.size());
		assertEquals("5,6", rows.get(6));
		assertEquals("7,4", rows.get(8));
		LASPoint[] saved = LASTestFiles.read(colored);
		assertEquals(10, saved.length);
		assertTrue(saved[0].hasColor());
	}

	@Test
	public void convertToCsvWithAttributesAndToIdTxtWithGroundNumbers() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File las = LASTestFiles.write(folder.newFile("o.las"),
				new double[] {10.25, 20.5, 3.125, 300, 1, 2, 2, 4, 55.5, 512, 1024, 65535},
				new double[] {11.0, 21.0, 4.0, 301, 2, 2, 1, 4, 56.0, 0, 0, 0});
		File csv = new File(folder.getRoot(), "o.csv");
		LASConvertToCsvAttr1Action action = new LASConvertToCsvAttr1Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("c.ini"),
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
				"jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldSaveCsv", csv.getAbsolutePath(),
				"jRadioButtonOrderXyz", "false", "jRadioButtonOrderYxz", "true", "jCheckBoxTransformBlToXy", "false",
				"jTextFieldDecimalPlaceX", "2", "jTextFieldDecimalPlaceZ", "1", "jCheckBoxReturnNumber", "true",
				"jCheckBoxIntensity", "true", "jCheckBoxPointSourceID", "true", "jCheckBoxGPSTime", "true",
				"jCheckBoxRGB", "true", "jCheckBoxRgbDivide256", "true", "jCheckBoxAddHeader", "true"), appMediator.getLandReport());
		action.processBatch();
		List<String> rows = lines(csv);
		assertEquals("測量X(南北),測量Y東西(),標高,Intensity,Return Number,Number of Returns,Point Source ID,GPS Time,R,G,B", rows.get(0));
		assertEquals("20.50,10.25,3.1,300,1,2,4,55.5,2,4,255", rows.get(1));
		assertEquals(3, rows.size());

		// ID,X,Y,Z,パルス番号 と、同じXYZのオリジナルの番号を付けたグラウンド (試用版は10点ごとにZを0)
		File ground = LASTestFiles.write(folder.newFile("g.las"), new double[] {11.0, 21.0, 4.0});
		File txtOriginal = new File(folder.getRoot(), "org.txt");
		File txtGround = new File(folder.getRoot(), "grd.txt");
		LASConvertToTxtIdXyzPlus0Action toTxt = new LASConvertToTxtIdXyzPlus0Action(AppOpt.isLicenseOK(), appMediator);
		toTxt.processDialogForBatch(AppFixture.writeIni(folder.newFile("t.ini"),
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
				"jTextFieldOpenLasOriginal", las.getAbsolutePath(), "jTextFieldOpenLasGround", ground.getAbsolutePath(),
				"jTextFieldDecimalPlace", "2", "jTextFieldSaveTxtOriginal", txtOriginal.getAbsolutePath(),
				"jTextFieldSaveTxtGround", txtGround.getAbsolutePath()), appMediator.getLandReport());
		toTxt.processBatch();
		List<String> original = lines(txtOriginal);
		assertEquals("1,10.25,20.50,0.00,1", original.get(0));
		assertEquals("2,11.00,21.00,4.00,2", original.get(1));
		assertEquals("2,11.00,21.00,0.00", lines(txtGround).get(0));
	}
}
