package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPolyline;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * フォルダのDMを読み、直して別のフォルダに書くメニュー。入力は方向付きの見本（要素5つ）。
 * 試用版は要素の8割を保存する。
 */
public class DMFolderJobsTest {

	private static DMData read(File file) {
		DMData dmData = DMReadAction.createDmData(file, AppFixture.getAppMediator());
		assertNotNull(file.getPath(), dmData);
		return dmData;
	}

	@Test
	public void allCoordinateRecords3D() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("f1", "09LD351");
		DMTestFiles.write(DMTestFiles.createSample("09LD352"), new File(io[0], "09LD352.dm"));
		DMData in = read(new File(io[0], "09LD352.dm"));
		in.getDmPolylineArray(7102)[0].set3D(false);
		DMTestFiles.write(in, new File(io[0], "09LD352.dm"));
		DMFromFolderToFolder1Action action = new DMFromFolderToFolder1Action(appMediator);
		// ライセンスが無いと使えない
		assertFalse(DMDialogRunner.ok(action, "jTextFieldOpenDm", io[0].getPath(), "jTextFieldSaveDm", io[1].getPath()));
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(action, "jTextFieldOpenDm", io[0].getPath(), "jTextFieldSaveDm", io[1].getPath(),
					"jCheckBoxCoordinate3DRecord", "true"));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		DMData out = read(new File(io[1], "09LD352.dm"));
		assertEquals(4, out.getElementCount());
		assertTrue(out.getDmPolylineArray(7102)[0].is3D());
	}

	@Test
	public void sameNamedDmsIntoOneFile() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("f19", "09LD351");
		File ref = DMTestFiles.folder(io[2], "ref");
		DMTestFiles.write(DMTestFiles.createSample("09LD351"), new File(ref, "09LD351.dm"));
		assertTrue(DMDialogRunner.ok(new DMFromFolderToFolder19Action(false, appMediator), "jRadioButtonFile", "false",
				"jRadioButtonFolder", "true", "jTextFieldOpenDmTar", io[0].getPath(), "jTextFieldOpenDmRef0",
				ref.getPath(), "jTextFieldSaveDmTar", io[1].getPath()));
		// 5 + 4 要素の8割
		assertEquals(7, read(new File(io[1], "09LD351.dm")).getElementCount());
	}

	@Test
	public void mergedDmKeepsWriterOption() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("f19o", "09LD351");
		File out = new File(io[1], "09LD351.dm");
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMFromFolderToFolder19Action(false, appMediator), "jRadioButtonFile",
					"true", "jRadioButtonFolder", "false", "jTextFieldOpenDmTar", new File(io[0], "09LD351.dm").getPath(),
					"jTextFieldSaveDmTar", out.getPath(), "jCheckBoxAnnotationAttributeValueIsZero", "true"));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		// 注記(E7)の「属性数値」に「0」
		assertEquals("0", read(out).getDmElemArray(8173)[0].getAttributeString().trim());
	}

	@Test
	public void rotateDirections() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("f20", "09LD351");
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMFromFolderToFolder20Action(appMediator), "jTextFieldOpenDm",
					io[0].getPath(), "jTextFieldClassCodes", "2106", "jTextFieldRotateAngleDegree", "90", "jTextFieldSaveDm",
					io[1].getPath()));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		DMDirection before = (DMDirection) read(new File(io[0], "09LD351.dm")).getDmElemArray(2106)[0];
		DMElem[] after = read(new File(io[1], "09LD351.dm")).getDmElemArray(2106);
		assertNotNull(after);
		// 反時計回り（東向き0度から北向き90度へ）
		assertEquals(0.0, before.getAngleDegree(), 1e-6);
		assertEquals(90.0, ((DMDirection) after[0]).getAngleDegree(), 1e-6);
	}

	@Test
	public void coordinateUnitToCentimetre() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("f21", "09LD351");
		assertTrue(DMDialogRunner.ok(new DMFromFolderToFolder21Action(false, appMediator), "jTextFieldOpenDm",
				io[0].getPath(), "jRadioButtonProcessTo001", "false", "jRadioButtonProcessTo010", "true",
				"jRadioButtonProcessTo999", "false", "jTextFieldSaveDm", io[1].getPath()));
		DMData out = read(new File(io[1], "09LD351.dm"));
		assertEquals(10, out.getCoordUnit());
		assertEquals(31.0, out.getDmPolylineArray(7102)[0].getZ()[0], 1e-9);
	}

	@Test
	public void verticalLinesOfBuildings() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("f22");
		DMData dmData = DMTestFiles.createSample("09LD351");
		// 屋根の線（地面の線と同じ平面位置で高さが違う）
		dmData.addPolyline(true, 3001, 0, 5, 9, 0, "2401", 5, new double[] { -19900, -19800, -19800, -19900, -19900 },
				new double[] { 10100, 10100, 10200, 10200, 10100 }, new double[] { 20, 20, 20, 20, 20 }, true);
		DMTestFiles.write(dmData, new File(io[0], "09LD351.dm"));
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMFromFolderToFolder22Action(true, appMediator), "jTextFieldOpenDm",
					io[0].getPath(), "jTextFieldClassCodeAdd", "3009", "jCheckBoxListupNewElement", "true",
					"jTextFieldSaveDm", io[1].getPath()));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		DMElem[] added = read(new File(io[1], "09LD351.dm")).getDmElemArray(3009);
		assertEquals(4, added.length);
		DMPolyline vertical = (DMPolyline) added[0];
		assertTrue(vertical.isE2());
		assertEquals(2, vertical.getCount());
		assertEquals(vertical.getX()[0], vertical.getX()[1], 1e-9);
		assertEquals(7.5, Math.abs(vertical.getZ()[1] - vertical.getZ()[0]), 1e-9);
	}

	@Test
	public void sheetsOf500MergedBySheetNumber() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("f23", "09LD3511", "09LD3512");
		File kml = new File(io[2], "sheets.kml");
		assertTrue(DMDialogRunner.ok(new DMFromFolderToFolder23Action(false, appMediator), "jTextFieldOpenDm",
				io[0].getPath(), "jRadioButtonProcessFrom00500To02500", "true", "jRadioButtonProcessFrom00500To05000",
				"false", "jComboBoxCoordSystemNumber", "9", "jTextFieldSaveDm", io[1].getPath(), "jTextFieldSaveKml",
				kml.getPath()));
		// 図郭番号から1/2500の図郭 10JD653 にまとめる。10要素の8割
		assertEquals(8, read(new File(io[1], "10JD653.dm")).getElementCount());
		assertTrue(DMTestFiles.text(kml, "UTF-8").contains("coordinates"));
	}

	@Test
	public void cityGmlPreprocessSplitsIntoSheets() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("f26", "09LD351");
		assertTrue(DMDialogRunner.ok(new DMFromFolderToFolder26Action(false, appMediator), "jTextFieldOpenDm",
				io[0].getPath(), "jRadioButtonProcessTo002500", "true", "jRadioButtonProcessTo001000", "false",
				"jComboBoxCoordSystemNumber", "9", "jTextFieldSaveDm", io[1].getPath()));
		assertTrue(new File(io[1], "10JD651.dm").isFile());
		assertEquals(3, read(new File(io[1], "10JD653.dm")).getElementCount());
	}

	@Test
	public void depressionContoursGetDepressionCode() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("f28");
		DMData dmData = DMTestFiles.createEmpty("09LD351");
		// 同じ形の閉じた等高線を向きを変えて2つ。面積が正の向きのものが凹地
		double[] x = { -19500, -19400, -19400, -19500, -19500 };
		double[] y = { 10400, 10400, 10500, 10500, 10400 };
		double[] z = { 30, 30, 30, 30, 30 };
		DMPolyline ring = dmData.addPolyline(false, 7102, 0, 5, 9, 0, "2401", 5, x, y, z, true);
		double[] x2 = new double[5];
		double[] y2 = new double[5];
		for (int ii = 0; ii < 5; ii++) {
			x2[ii] = x[4 - ii] + 300;
			y2[ii] = y[4 - ii];
		}
		dmData.addPolyline(false, 7102, 0, 5, 9, 0, "2401", 5, x2, y2, z, true);
		boolean isFirstDepression = ring.getArea2D() > 0;
		DMTestFiles.write(dmData, new File(io[0], "09LD351.dm"));
		File shp = new File(io[2], "depression.shp");
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMFromFolderToFolder28Action(false, appMediator), "jTextFieldOpenDm",
					io[0].getPath(), "jTextFieldSaveDm", io[1].getPath(), "jTextFieldContourInterval", "1.0",
					"jTextFieldSaveShpDepression", shp.getPath()));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		DMData out = read(new File(io[1], "09LD351.dm"));
		assertEquals(1, out.getDmPolylineArray(7106).length);
		assertEquals(1, out.getDmPolylineArray(7102).length);
		double minX = out.getDmPolylineArray(7106)[0].getX()[0];
		assertEquals(isFirstDepression, minX < -19300);
		assertTrue(shp.isFile());
	}

	@Test
	public void patchJgdSamplingPoints() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("fpj", "09LD351");
		File txt = new File(io[1], "sampling.txt");
		assertTrue(DMDialogRunner.ok(new DMPatchJgdToSampling0Action(false, appMediator), "jTextFieldOpenDm",
				io[0].getPath(), "jTextFieldGridSize", "200", "jComboBoxCoordSystemNumber", "9", "jTextFieldSaveTxt",
				txt.getPath()));
		// 「番号 緯度 経度」。座標系の欄の9番目は第10系（原点 北緯40度 東経140度50分）
		String[] lines = DMTestFiles.text(txt).split("\r?\n");
		assertEquals(90, lines.length);
		assertTrue(lines[0], lines[0].startsWith("1 40.08622"));
	}

	@Test
	public void sheetMadeHorizontal() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("fsh", "09LD351");
		final int mark = DMDialogRunner.reportMark(appMediator);
		final DMSheetToHorizontalAction action = new DMSheetToHorizontalAction(appMediator);
		assertTrue(DMDialogRunner.perform(action, DMDialogRunner.menuName(action), new DMDialogRunner.Done() {
			@Override
			public boolean isDone() {
				return DMDialogRunner.reportSince(appMediator, mark).contains("終了");
			}
		}, "jTextFieldOpenDm", io[0].getPath(), "jTextFieldSaveDm", io[1].getPath()));
		assertEquals(4, read(new File(io[1], "09LD351.dm")).getElementCount());
	}

	@Test
	public void tinFromFolder() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("ftin", "09LD351");
		assertTrue(DMDialogRunner.ok(new DMFromFolderToTin0Action(false, appMediator), "jTextFieldOpenDm",
				io[0].getPath(), "jTextFieldOffsetDistance", "0", "jTextFieldSaveTin", io[1].getPath()));
		String[] lines = DMTestFiles.text(new File(io[1], "Tin09LD351.txt")).split("\r?\n");
		// 三角形9つのうち試用版は8つ。1行に3頂点の X,Y,Z
		assertEquals(8, lines.length);
		assertEquals(9, lines[0].split(",").length);
	}
}
