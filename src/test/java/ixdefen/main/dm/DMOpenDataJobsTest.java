package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPoint;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.DMSubtractOverlapAction;
import ixdefen.main.lod.LodFixture;

/**
 * 開いているDMを直したり調べたりするメニュー。試験ごとにDMを1つ開き、終わったら閉じる。
 */
public class DMOpenDataJobsTest {

	private DMMediator opened;
	private String lodName;

	@After
	public void close() {
		AppMediator appMediator = AppFixture.getAppMediator();
		if (opened != null) {
			appMediator.removeDmMediator(opened);
			opened = null;
		}
		if (lodName != null) {
			LodFixture.close(lodName);
			lodName = null;
		}
	}

	/** DMを書いて開く */
	private DMData open(String name, DMData dmData) throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File file = DMTestFiles.write(dmData, new File(AppFixture.createFolder(name), dmData.getSheetNumber() + ".dm"));
		DMReadAction action = new DMReadAction(appMediator);
		action.processDialogForBatch(file, appMediator.getLandReport());
		action.processBatch();
		for (DMMediator dmMediator : appMediator.getDmMediatorList()) {
			if (dmMediator.getOpenFile().equals(file)) {
				opened = dmMediator;
			}
		}
		assertNotNull(opened);
		return opened.getDmData();
	}

	/** 自分でスレッドを作るメニューを動かし、レポートの「終了」まで待つ。その間のレポートを返す */
	private static String perform(Action action, String... keyValues) throws Exception {
		final AppMediator appMediator = AppFixture.getAppMediator();
		final int mark = DMDialogRunner.reportMark(appMediator);
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.perform(action, DMDialogRunner.menuName(action), new DMDialogRunner.Done() {
				@Override
				public boolean isDone() {
					return DMDialogRunner.reportSince(appMediator, mark).contains("終了");
				}
			}, keyValues));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		return DMDialogRunner.reportSince(appMediator, mark);
	}

	/** 建物の範囲の標高12.5mの平らなLODを開く */
	private void openGroundLod() throws Exception {
		File folder = AppFixture.createFolder("lod");
		File pnt = LodFixture.writePnt(new File(folder, "ground.pnt"), -19900, 10100, 3, 3, 50.0, new LodFixture.Surface() {
			@Override
			public double z(double x, double y) {
				return 12.5;
			}
		});
		LodFixture.open(LodFixture.createLod(pnt, folder, "dmground", 100, false));
		lodName = "dmground";
	}

	@Test
	public void shiftElevationOfPoints() throws Exception {
		DMData dmData = open("shift", DMTestFiles.createSample("09LD351"));
		String report = perform(new DMShiftElevAction(AppFixture.getAppMediator()), "jRadioButtonTargetAll", "false",
				"jRadioButtonTargetSelect", "true", "jTextFieldTargetCode", "7312", "jTextFieldShiftValue", "1.5");
		assertTrue(report, report.contains("1個の要素の標高値をシフトしました"));
		assertEquals(47.0, ((DMPoint) dmData.getDmElemArray(7312)[0]).getCoordZ(), 1e-9);
		assertEquals(31.0, dmData.getDmPolylineArray(7102)[0].getFirstZ(), 1e-9);
	}

	@Test
	public void changeSheetRecord() throws Exception {
		DMData dmData = open("sheet", DMTestFiles.createSample("09LD351"));
		perform(new DMSheetChangeAction(AppFixture.getAppMediator()), "jCheckBoxSheetName", "true", "jTextFieldSheetName",
				"新図郭", "jCheckBoxRemark", "true", "jTextFieldRemark", "備考");
		assertEquals("新図郭", dmData.getDmSheetMain().getSheetName());
		assertEquals("備考", dmData.getDmSheetMain().getRemark().trim());
	}

	@Test
	public void annotationsToCsv() throws Exception {
		open("ann", DMTestFiles.createSample("09LD351"));
		File csv = new File(AppFixture.createFolder("annCsv"), "annotation.csv");
		perform(new DMSaveAnnotationAction(AppFixture.getAppMediator()), "jRadioButtonAnnotationAll", "true",
				"jTextFieldCsvFile", csv.getPath());
		assertEquals("４５．５,-19650.0,10650.0,", DMTestFiles.text(csv).trim());
	}

	@Test
	public void annotationsWithSheetToCsv() throws Exception {
		open("ann1", DMTestFiles.createSample("09LD351"));
		File csv = new File(AppFixture.createFolder("ann1Csv"), "annotation.csv");
		perform(new DMSaveAnnotation1Action(AppFixture.getAppMediator()), "jRadioButtonAnnotationAll", "true",
				"jRadioButtonCsvFile", "true", "jRadioButtonCsvFolder", "false", "jTextFieldCsvFile", csv.getPath());
		String[] lines = DMTestFiles.text(csv).split("\r?\n");
		assertEquals("09LD351,8173,４５．５,2.5,0.5,0,0.0,10650.0,-19650.0", lines[1]);
	}

	@Test
	public void nearParallelLines() throws Exception {
		DMData dmData = DMTestFiles.createSample("09LD351");
		dmData.addPolyline(false, 2101, 0, 5, 9, 0, "2401", 2, new double[] { -19600, -19300 },
				new double[] { 10700, 10700 }, new double[] { 0, 0 }, false);
		dmData.addPolyline(false, 2101, 0, 5, 9, 0, "2401", 2, new double[] { -19600, -19300 },
				new double[] { 10702, 10702 }, new double[] { 0, 0 }, false);
		open("parallel", dmData);
		String report = perform(new DMParallelAction(AppFixture.getAppMediator()), "jRadioButtonTargetAll", "false",
				"jRadioButtonTargetSelect", "true", "jTextFieldTargetCode", "2101", "jRadioButtonReferAll", "false",
				"jRadioButtonReferSelect", "true", "jTextFieldReferCode", "2101", "jTextFieldSpaceMax", "5",
				"jRadioButtonSideBoth", "true", "jCheckBoxSkipSame", "true");
		assertTrue(report, report.contains("近接線が2個あります"));
	}

	@Test
	public void overlappingLinesSubtracted() throws Exception {
		DMData dmData = DMTestFiles.createSample("09LD351");
		for (int ii = 0; ii < 2; ii++) {
			dmData.addPolyline(false, 2101, 0, 5, 9, 0, "2401", 2, new double[] { -19600, -19300 },
					new double[] { 10700, 10700 }, new double[] { 0, 0 }, false);
		}
		dmData = open("overlap", dmData);
		String report = perform(new DMSubtractOverlapAction(AppFixture.getAppMediator()), "jRadioButtonSameCode", "true",
				"jRadioButtonDiffCode", "false", "jTextFieldSameTarget", "2101", "jCheckBoxReport", "true");
		assertEquals(report, 1, dmData.getDmPolylineArray(2101).length);
	}

	@Test
	public void extendDmAnnotationAltitude() throws Exception {
		DMData dmData = DMTestFiles.createSample("09LD351");
		// 標高点の注記（数字は半角）
		DMAnnotation annotation = dmData.addAnnotation(false, 7312, 5, 9, "2401", -19610, 10510, 0, 0, 25, 5, 1, 0,
				"45.5", false, false);
		dmData = open("extend", dmData);
		String report = perform(new DMToExtendDmAction(AppFixture.getAppMediator()), "jCheckBoxAnnotationAlti", "true");
		assertTrue(report, report.contains("09LD351.dm 属性数値を変更した注記の数=1"));
		annotation = (DMAnnotation) dmData.getDmElemArray(7312)[1];
		assertEquals("  45500", annotation.getAttributeString());
		assertEquals(45.5, annotation.getCoordZ(), 1e-9);
	}

	@Test
	public void extendDmAnnotationAltitudeKeepsMillimetres() throws Exception {
		DMData dmData = DMTestFiles.createSample("09LD351");
		// 1.005 は2進数では 1.005 より少し小さい
		DMAnnotation annotation = dmData.addAnnotation(false, 7312, 5, 9, "2401", -19610, 10510, 0, 0, 25, 5, 1, 0,
				"1.005", false, false);
		dmData = open("extendmm", dmData);
		perform(new DMToExtendDmAction(AppFixture.getAppMediator()), "jCheckBoxAnnotationAlti", "true");
		annotation = (DMAnnotation) dmData.getDmElemArray(7312)[1];
		assertEquals("   1005", annotation.getAttributeString());
	}

	@Test
	public void contourDividedAtBreakline() throws Exception {
		DMData dmData = DMTestFiles.createSample("09LD351");
		dmData.addPolyline(false, 7521, 0, 5, 9, 0, "2401", 2, new double[] { -19700, -19700 },
				new double[] { 10000, 10800 }, new double[] { 30, 30 }, true);
		dmData = open("divide", dmData);
		AppMediator appMediator = AppFixture.getAppMediator();
		int mark = DMDialogRunner.reportMark(appMediator);
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMDivideAtIntersectionAction(appMediator)));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		assertEquals(DMDialogRunner.reportSince(appMediator, mark), 2, dmData.getDmPolylineArray(7102).length);
	}

	@Test
	public void oddElevationContoursDeleted() throws Exception {
		DMData dmData = DMTestFiles.createSample("09LD351");
		dmData.addPolyline(false, 7102, 0, 5, 9, 0, "2401", 2, new double[] { -19950, -19100 },
				new double[] { 10600, 10650 }, new double[] { 32.0, 32.0 }, true);
		dmData = open("noise", dmData);
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMDeleteNoiseContourAction(AppFixture.getAppMediator()),
					"jCheckBoxDeleteOddNumber", "true", "jCheckBoxDeleteSmallArea", "false", "jCheckBoxListupSmallArea",
					"false"));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		assertEquals(1, dmData.getDmPolylineArray(7102).length);
		assertEquals(32.0, dmData.getDmPolylineArray(7102)[0].getFirstZ(), 1e-9);
		// 最初の欄はこの処理のもの
		JDialog dialog = new DMDeleteNoiseContourDialog("noise", AppFixture.getAppMediator());
		assertEquals("標高値が奇数（整数）の等高線を削除する", AppFixture.find(dialog, javax.swing.JCheckBox.class).getText());
		dialog.dispose();
	}

	@Test
	public void buildingsShownAsTin() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		open("bldTin", DMTestFiles.createSample("09LD351"));
		int mark = DMDialogRunner.reportMark(appMediator);
		try {
			assertTrue(DMDialogRunner.ok(new DMTinFromBuilding0Action(appMediator), "jRadioButtonClassCode3001", "true"));
			String report = DMDialogRunner.reportSince(appMediator, mark);
			assertTrue(report, report.contains("TINの三角形の数 = 2"));
		} finally {
			// 建物のTINを外す
			for (int ii = 0; ii < 3; ii++) {
				for (ixdefen.main.TINMediator tinMediator : new java.util.ArrayList<ixdefen.main.TINMediator>(
						appMediator.getTinMediatorList(ii))) {
					appMediator.deleteTIN(ii, tinMediator.getOpenFile(), tinMediator.getSourceCode());
				}
			}
		}
	}

	@Test
	public void pointElevationAgainstLod() throws Exception {
		DMData dmData = DMTestFiles.createSample("09LD351");
		dmData.addPoint(7312, 0, 5, 9, "2401", -19850, 10150, 13.0, true, null);
		for (int ii = 1; ii <= 4; ii++) {
			dmData.addPoint(7312, 0, 5, 9, "2401", -19850 + ii * 10, 10150, 12.6, true, null);
		}
		open("lodPoint", dmData);
		openGroundLod();
		File csv = new File(AppFixture.createFolder("lodPointCsv"), "diff.csv");
		assertTrue(DMDialogRunner.ok(new DMDiffPoint2LodAction(AppFixture.getAppMediator()), "jTextFieldSaveCsv",
				csv.getPath(), "jTextFieldTolerance", "0.3", "jCheckBoxOnlyOver", "false"));
		String[] lines = DMTestFiles.text(csv, "MS932").split("\r?\n");
		// 6点のうちLODの上は5点。試用版はCSVに8割（4行）
		assertEquals(5, lines.length);
		assertTrue(lines[1], lines[1].endsWith(",13.000,12.500,0.500"));
		assertEquals(1, AppFixture.getAppMediator().getCheckInfoChecked1().size());
	}

	@Test
	public void polylineElevationAgainstLod() throws Exception {
		DMData dmData = DMTestFiles.createSample("09LD351");
		dmData.addPolyline(false, 7521, 0, 5, 9, 0, "2401", 2, new double[] { -19880, -19820 },
				new double[] { 10150, 10150 }, new double[] { 12.5, 14.0 }, true);
		open("lodPoly", dmData);
		openGroundLod();
		File csv = new File(AppFixture.createFolder("lodPolyCsv"), "diff.csv");
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMDiffPoly2LodAction(AppFixture.getAppMediator()), "jTextFieldSaveCsv",
					csv.getPath(), "jTextFieldTolerance", "1.0", "jCheckBoxOnlyOver", "true"));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		String[] lines = DMTestFiles.text(csv, "MS932").split("\r?\n");
		assertEquals(2, lines.length);
		assertTrue(lines[1], lines[1].endsWith(",2,-19820.000,10150.000,14.000,12.500,1.500"));
	}

	@Test
	public void saveAllOverwritesWithBackup() throws Exception {
		DMData dmData = open("save", DMTestFiles.createSample("09LD351"));
		dmData.addPoint(7312, 0, 5, 9, "2401", -19300, 10400, 50.5, true, null);
		// 編集したDMはデータツリーで「＊」が付き、保存すると外れる
		AppMediator appMediator = AppFixture.getAppMediator();
		assertTrue(appMediator.updateDmEditStatus());
		String report = perform(new DMSaveAction(appMediator), "jCheckBoxOnlyChanged", "false", "jCheckBoxMakeBackup",
				"true");
		assertTrue(report, report.contains("1個のDMデータファイルを保存しました"));
		// 保存の後の updateEditStatus が画面のスレッドで「＊」を外す
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals(0, dmData.getEditCount());
		assertEquals(false, appMediator.updateDmEditStatus());
		File file = opened.getOpenFile();
		assertTrue(new File(file.getPath() + ".bak").isFile());
		assertEquals(5, DMReadAction.createDmData(file, AppFixture.getAppMediator()).getElementCount());
	}

	@Test
	public void checkSubjectPickedIn2D() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		open("subject", DMTestFiles.createSample("09LD351"));
		new DMCheckSubjectAction(appMediator).actionPerformed(null);
		int mark = DMDialogRunner.reportMark(appMediator);
		DMCheckSubjectAction.processClick(-19600, 10500, appMediator);
		String report = DMDialogRunner.reportSince(appMediator, mark);
		assertTrue(report, report.contains("X=-19600.000 Y=10500.000 DMPoint 7312"));
		// 座標表に出し、DMを閉じると選択から外す
		assertEquals(45.5, appMediator.getSelectManager().getSelectedPolyline().getZ()[0], 1e-9);
		appMediator.removeDmMediator(opened);
		opened = null;
		assertEquals(null, appMediator.getSelectManager().getSelectedObject());
	}

	@Test
	public void sheetRecordEdited() throws Exception {
		final DMData dmData = open("sheetEdit", DMTestFiles.createSample("09LD351"));
		final DMSheetAction action = new DMSheetAction(dmData, AppFixture.getAppMediator());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				action.actionPerformed(null);
			}
		});
		thread.start();
		JDialog dialog = AppFixture.waitDialog(DMDialogRunner.menuName(action), AppFixture.TIMEOUT);
		assertNotNull(dialog);
		// 図郭名の欄（今の値は「図郭」）を書き換えてOK
		for (final JTextField field : fields(dialog, new ArrayList<JTextField>())) {
			if ("図郭".equals(field.getText())) {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						field.setText("編集した図郭");
					}
				});
			}
		}
		AppFixture.click(dialog, "OK");
		thread.join(AppFixture.TIMEOUT);
		assertEquals("編集した図郭", dmData.getDmSheetMain().getSheetName());
		assertEquals("09LD351", dmData.getSheetNumber());
	}

	private static ArrayList<JTextField> fields(Container container, ArrayList<JTextField> list) {
		for (Component component : container.getComponents()) {
			if (component instanceof JTextField) {
				list.add((JTextField) component);
			} else if (component instanceof Container) {
				fields((Container) component, list);
			}
		}
		return list;
	}
}
