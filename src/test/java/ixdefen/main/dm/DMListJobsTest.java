package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * DMの情報をCSVなどに書き出すメニュー。入力は図郭2つのフォルダ（要素は面・線・点・方向・注記の5つずつ）。
 */
public class DMListJobsTest {

	private static final String[] SHEETS = { "09LD351", "09LD352" };

	/** 分類コードと名称（と内容）の表 */
	private static File writeCodes(File folder) throws Exception {
		File codes = new File(folder, "codes.csv");
		Files.write(codes.toPath(), ("分類コード,名称,内容\n3001,建物,普通建物\n7102,主曲線,等高線\n7312,標高点,標高点\n"
				+ "8173,注記,標高\n2106,庭園路,庭園路\n").getBytes("MS932"));
		return codes;
	}

	private static String[] lines(File file) throws Exception {
		return DMTestFiles.text(file).split("\r?\n");
	}

	@Test
	public void listupVersion() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("l0", SHEETS);
		File csv = new File(io[1], "l0.csv");
		assertTrue(DMDialogRunner.ok(new DMListupInformation0Action(false, appMediator),
				"jTextFieldOpenDm", io[0].getPath(), "jTextFieldSaveCsv", csv.getPath()));
		String[] lines = lines(csv);
		assertEquals(3, lines.length);
		assertTrue(lines[1], lines[1].endsWith("09LD351.dm,1,,,"));
	}

	@Test
	public void listupGroupLayerLevels() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("l1", SHEETS);
		File csv = new File(io[1], "l1.csv");
		assertTrue(DMDialogRunner.ok(new DMListupInformation1Action(false, appMediator),
				"jTextFieldOpenDm", io[0].getPath(), "jTextFieldSaveCsv0", csv.getPath()));
		// 要素グループヘッダ(H)は階層レベル1、その下の要素(E)は2なので、どの列も数えない
		String text = DMTestFiles.text(csv);
		assertTrue(text, text.contains("09LD351.dm,,,,"));
		assertTrue(text, text.contains("09LD352.dm,,,,"));
	}

	@Test
	public void listupModifyCount() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("l2", SHEETS);
		File csv = new File(io[1], "l2.csv");
		assertTrue(DMDialogRunner.ok(new DMListupInformation2Action(false, appMediator),
				"jTextFieldOpenDm", io[0].getPath(), "jTextFieldSaveCsv0", csv.getPath()));
		// 修正回数0、作成の図郭レコード(M4)は1組
		assertTrue(DMTestFiles.text(csv), DMTestFiles.text(csv).contains("09LD351.dm,0,1,"));
	}

	@Test
	public void listupCharacterCode() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("l3", SHEETS);
		File csv0 = new File(io[1], "l3a.csv");
		File csv1 = new File(io[1], "l3b.csv");
		assertTrue(DMDialogRunner.ok(new DMListupInformation3Action(false, appMediator),
				"jTextFieldOpenDm", io[0].getPath(), "jCheckBoxListupCharacterCode", "true",
				"jCheckBoxSaveCsv0", "true", "jTextFieldSaveCsv0", csv0.getPath(),
				"jCheckBoxSaveCsv1", "true", "jTextFieldSaveCsv1", csv1.getPath()));
		assertTrue(DMTestFiles.text(csv0).contains("09LD352.dm,1,Shift_JIS"));
		assertEquals(3, lines(csv1).length);
	}

	@Test
	public void countElementsByClassCode() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("c2", SHEETS);
		File total = new File(io[2], "total.csv");
		assertTrue(DMDialogRunner.ok(new DMCountElem2Action(appMediator), "jTextFieldOpenDm", io[0].getPath(),
				"jTextFieldOpenCsv", writeCodes(io[2]).getPath(), "jTextFieldSaveCsv0", io[1].getPath(),
				"jTextFieldSaveCsv1", total.getPath()));
		// 試用版は10要素ごとに1つ（先頭の建物）を数えない
		String sheet = DMTestFiles.text(new File(io[1], "09LD351.csv"));
		assertTrue(sheet, sheet.contains("3,主曲線,7102,1,,1,,,,,,,,"));
		assertTrue(sheet, sheet.contains("2,建物,3001,,,,,,,,,,,"));
		String text = DMTestFiles.text(total);
		assertTrue(text, text.contains("1,庭園路,2106,2,,,,,,2,,,,"));
	}

	@Test
	public void countElementsByRealDataKind() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("c3", SHEETS);
		File total = new File(io[2], "total.csv");
		File kinds = new File(io[2], "kinds.csv");
		assertTrue(DMDialogRunner.ok(new DMCountElem3Action(appMediator), "jTextFieldOpenDm", io[0].getPath(),
				"jTextFieldOpenCsv", writeCodes(io[2]).getPath(), "jTextFieldSaveCsv0", io[1].getPath(),
				"jTextFieldSaveCsv1", total.getPath(), "jTextFieldSaveCsv2", kinds.getPath()));
		assertTrue(new File(io[1], "09LD352.csv").isFile());
		String text = DMTestFiles.text(total);
		assertTrue(text, text.contains(",主曲線,7102,2,"));
	}

	@Test
	public void annotationContentsToCsv() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("n0", SHEETS);
		assertTrue(DMDialogRunner.ok(new DMAnnotationToCsv0Action(appMediator), "jTextFieldOpenDm", io[0].getPath(),
				"jCheckBoxTopFileName", "true", "jTextFieldSaveCsv", io[1].getPath()));
		String[] lines = lines(new File(io[1], "09LD351.csv"));
		assertEquals(2, lines.length);
		assertEquals("09LD351,8173,0,4,10650.000,-19650.000,0,0.0,25,5,1,４５．５", lines[1]);
	}

	@Test
	public void annotationsToSharedMapCsv() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("n1", SHEETS);
		File csv = new File(io[1], "n1.csv");
		assertTrue(DMDialogRunner.ok(new DMAnnotationToCsv1Action(appMediator), "jTextFieldOpenDm", io[0].getPath(),
				"jTextFieldOpenCsv", writeCodes(io[2]).getPath(), "jCheckBoxAddCoordinate", "true",
				"jTextFieldSaveCsv0", csv.getPath()));
		String[] lines = lines(csv);
		assertEquals(3, lines.length);
		assertEquals("2,09LD352,注記,8173,標高,４５．５,10650.000,-19650.000", lines[2]);
	}

	@Test
	public void indexFileIsMadeAndChecked() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("ix", SHEETS);
		File dmi = new File(io[1], "index.dmi");
		assertTrue(DMDialogRunner.ok(new DMIndexFile2Action(appMediator), "jTextFieldOpenDm", io[0].getPath(),
				"jTextFieldPlanOrganization", "計画機関", "jTextFieldWestYear", "2024", "jTextFieldWorkRule", "規程",
				"jTextFieldSaveDmi", dmi.getPath()));
		String text = DMTestFiles.text(dmi, "MS932");
		assertTrue(text, text.startsWith("I1 1計画機関"));
		assertTrue(text, text.contains("I209LD351 09LD352"));

		// チェックはライセンスが無いと使えない
		DMIndexFile1Action check = new DMIndexFile1Action(appMediator);
		assertEquals(false, DMDialogRunner.ok(check, "jTextFieldOpenDmi", dmi.getPath(), "jTextFieldOpenKih", io[0].getPath()));
		boolean license = DMDialogRunner.setLicense(true);
		try {
			int mark = DMDialogRunner.reportMark(appMediator);
			assertTrue(DMDialogRunner.ok(check, "jTextFieldOpenDmi", dmi.getPath(), "jTextFieldOpenKih", io[0].getPath(),
					"jCheckBoxCheckRealDataKind", "true", "jCheckBoxListupToCheckedList", "true"));
			String report = DMDialogRunner.reportSince(appMediator, mark);
			assertTrue(report, report.contains("index.dmi 図郭の数=2"));
		} finally {
			DMDialogRunner.setLicense(license);
		}
	}
}
