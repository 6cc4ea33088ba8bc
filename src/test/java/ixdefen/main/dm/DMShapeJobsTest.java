package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import org.junit.Test;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dxf.DXFSaveUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.SimpleReport;

/**
 * DMとシェープファイル・DXF・TIFF(標高)・LAS をやり取りするメニュー。
 * 入力のDMは方向付きの見本（図郭 東 -20000..-19000 北 10000..10800）。
 */
public class DMShapeJobsTest {

	private static final SimpleReport REPORT = new SimpleReport();

	/** 図郭の西の部分（建物を含み、等高線・点・注記・方向を含まない）を囲む閉じた線 */
	private static Polyline3d westPart() {
		return DMTestFiles.polyline(-20000, 10000, 0, -19700, 10000, 0, -19700, 10800, 0, -20000, 10800, 0, -20000,
				10000, 0);
	}

	private static DMData read(File file) {
		DMData dmData = DMReadAction.createDmData(file, AppFixture.getAppMediator());
		assertNotNull(file.getPath(), dmData);
		return dmData;
	}

	private static SHPData readShape(File file) {
		SHPData shpData = SHPReadUtil.readShapeFile(file, REPORT, null);
		assertNotNull(file.getPath(), shpData);
		return shpData;
	}

	@Test
	public void breaklineFromShapeAddedToDm() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("shpAdd", "09LD351");
		File shp = new File(io[2], "breakline.shp");
		// 図郭の東の外まで延びる線は図郭で切る
		assertTrue(SHPWriteUtil.writeShpPolyline(shp,
				new Polyline3d[] { DMTestFiles.polyline(-19990, 10700, 5, -18000, 10700, 6) }, true, 9, REPORT, false));
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMAddElemFromShp0Action(true, appMediator), "jRadioButtonFileDm", "false",
					"jRadioButtonFolderDm", "true", "jTextFieldOpenDm", io[0].getPath(), "jTextFieldSaveDm",
					io[1].getPath(), "jRadioButtonFileShp", "true", "jRadioButtonFolderShp", "false", "jTextFieldOpenShp",
					shp.getPath(), "jTextFieldClassCodeDesignation", "7521", "jTextFieldGetDate", "2402"));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		DMPolyline[] added = read(new File(io[1], "09LD351.dm")).getDmPolylineArray(7521);
		assertEquals(1, added.length);
		assertEquals("2402", added[0].getDateGet());
		assertEquals(-19000.0, added[0].getX()[1], 1e-6);
		assertEquals(5.0, added[0].getZ()[0], 1e-6);
	}

	@Test
	public void gridFromTiffElevationAddedToDm() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("tifAdd", "09LD351");
		ArrayList<Point3d> points = new ArrayList<Point3d>();
		for (double x = -20000; x <= -19000; x += 100) {
			for (double y = 10000; y <= 10800; y += 100) {
				points.add(new Point3d(x, y, 10.0));
			}
		}
		File tif = DMTestFiles.folder(io[2], "tif");
		assertTrue(TIFElevSaveUtil.saveTifElev(9, 100, 100, points.toArray(new Point3d[points.size()]), -9999,
				new File(tif, "elev.tif"), null, true, REPORT));
		int mark = DMDialogRunner.reportMark(appMediator);
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMAddGridFromTiffElev0Action(true, appMediator), "jRadioButtonFileDm",
					"false", "jRadioButtonFolderDm", "true", "jTextFieldOpenDm", io[0].getPath(), "jTextFieldSaveDm",
					io[1].getPath(), "jRadioButtonFileTif", "false", "jRadioButtonFolderTif", "true", "jTextFieldOpenTif",
					tif.getPath(), "jCheckBoxDistanceFromElement", "true", "jTextFieldDistanceFromElement", "20",
					"jCheckBoxOpenTinTxt", "false"));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		String report = DMDialogRunner.reportSince(appMediator, mark);
		// 図郭内の99点のうち要素から20m以内の10点を除く
		assertTrue(report, report.contains("（近くにDMの要素がない） = 89"));
		// グリッドを加えたDMは拡張DMとして書く
		assertTrue(report, report.contains("09LD351.dm グリッド・TINがあるので拡張DMとして保存しました"));
		DMData out = read(new File(io[1], "09LD351.dm"));
		assertTrue(out.isFromExtendDm());
		assertEquals(1, out.getDmGridElemArray().length);
		assertEquals(6, out.getElementCount());
	}

	@Test
	public void errorCsvRowsToShapes() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("errShp", "09LD351");
		File csvFolder = DMTestFiles.folder(io[2], "csv");
		// 5から10列目に図郭・分類コード・要素識別番号を2組（建物1と等高線2）
		Files.write(new File(csvFolder, "err.csv").toPath(),
				("番号,内容,X,Y,図郭1,分類1,番号1,図郭2,分類2,番号2\n1,交差,0,0,09LD351,3001,1,09LD351,7102,2\n"
						+ "2,交差,0,0,09LD351,3001,1,09LD351,7102,99\n").getBytes("MS932"));
		int mark = DMDialogRunner.reportMark(appMediator);
		assertTrue(DMDialogRunner.ok(new DMAndErrorCsvToShp0Action(false, appMediator), "jTextFieldOpenCsv",
				csvFolder.getPath(), "jRadioButtonDmDataStorage", "true", "jRadioButtonDmDataMemory", "false",
				"jTextFieldOpenDm", io[0].getPath(), "jComboBoxCoordSystem", "8", "jTextFieldSaveShp", io[1].getPath()));
		assertTrue(DMDialogRunner.reportSince(appMediator, mark).contains("該当する要素がありません 行番号=3"));
		SHPData polyline = readShape(new File(io[1], "err_polyline.shp"));
		assertEquals(1, polyline.getRecordCountAlive());
		assertTrue(new File(io[1], "err_polyline.prj").isFile());
	}

	@Test
	public void lxtAndBuildingShapes() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("lxt", "09LD351");
		File polygon = new File(io[1], "tatemono.shp");
		assertTrue(DMDialogRunner.ok(new DMToShpLXTtatemono0Action(false, appMediator), "jTextFieldOpenDm",
				io[0].getPath(), "jComboBoxCoordSystem", "8", "jCheckBoxFieldNameClassCode", "true",
				"jTextFieldFieldNameClassCode", "CODE", "jCheckBoxFieldNameLayer", "true", "jTextFieldFieldNameLayer",
				"LAYER", "jCheckBoxFieldNameArea", "true", "jTextFieldFieldNameArea", "AREA", "jTextFieldSaveShpL",
				io[1].getPath(), "jTextFieldSaveShpX", io[1].getPath(), "jTextFieldSaveShpT", io[1].getPath(),
				"jTextFieldSaveShpTatemonoPolygon", polygon.getPath()));
		// 線(L)は面と線、点(X)は点と方向、注記(T)は注記
		assertEquals(2, readShape(new File(io[1], "09LD351_L.shp")).getRecordCountAlive());
		assertEquals(2, readShape(new File(io[1], "09LD351_X.shp")).getRecordCountAlive());
		assertEquals(1, readShape(new File(io[1], "09LD351_T.shp")).getRecordCountAlive());
		SHPData building = readShape(polygon);
		assertEquals(1, building.getRecordCountAlive());
		assertEquals(5, building.getShapeType());
	}

	@Test
	public void plateauBuildingShape() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("plateau", "09LD351");
		File polygon = new File(io[1], "building.shp");
		assertTrue(DMDialogRunner.ok(new DMToShpPlateau0Action(false, appMediator), "jTextFieldOpenDm", io[0].getPath(),
				"jComboBoxCoordSystem", "8", "jCheckBoxFieldNameID", "true", "jTextFieldFieldNameID", "ID",
				"jCheckBoxFieldNameClassCode", "true", "jTextFieldFieldNameClassCode", "CODE", "jCheckBoxFieldNameArea",
				"true", "jTextFieldFieldNameArea", "AREA", "jTextFieldSaveShpPolygon", polygon.getPath()));
		SHPData building = readShape(polygon);
		assertEquals(1, building.getRecordCountAlive());
		assertTrue(new File(io[1], "building.prj").isFile());
	}

	@Test
	public void elementsSplitByPolygonShape() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("split", "09LD351");
		File shp = new File(io[2], "area.shp");
		SHPData area = new SHPData(5, shp.getName(), shp.getAbsolutePath(), new String[] { "ID" }, new char[] { 'N' },
				new int[] { 9 }, new int[] { 0 }, null, null, REPORT);
		area.setEditable();
		SHPRecord record = area.createNewRecord();
		record.setAttributeInt("ID", 1);
		record.addElement(new SHPPolyline(westPart(), false, true, record));
		area.addRecord(record, true);
		assertTrue(SHPWriteUtil.writeShpFile(area, shp, REPORT, "", false));
		File inside = DMTestFiles.folder(io[2], "inside");
		File outside = DMTestFiles.folder(io[2], "outside");
		assertTrue(DMDialogRunner.ok(new DMFromFolderToFolder25Action(false, appMediator), "jTextFieldOpenShp",
				shp.getPath(), "jTextFieldOpenDm", io[0].getPath(), "jTextFieldSaveDmInside", inside.getPath(),
				"jTextFieldSaveDmOn", "", "jTextFieldSaveDmOutside", outside.getPath()));
		// 内側は建物と等高線の西の部分の2要素、外側は4要素。試用版はそれぞれの8割
		assertEquals(1, read(new File(inside, "09LD351.dm")).getElementCount());
		assertEquals(3, read(new File(outside, "09LD351.dm")).getElementCount());
	}

	@Test
	public void elementsInsideDxfPolygon() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("dxfIn", "09LD351");
		File dxf = new File(io[2], "area.dxf");
		assertTrue(DXFSaveUtil.saveDxfFile(westPart(), dxf, REPORT));
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMFromFolderToFolder18Action(true, appMediator), "jTextFieldOpenDxf",
					dxf.getPath(), "jTextFieldOpenDm", io[0].getPath(), "jTextFieldSaveDm", io[1].getPath()));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		DMElem[] elements = read(new File(io[1], "09LD351.dm")).getDmElemArray();
		assertEquals(1, elements.length);
		assertEquals(3001, elements[0].getClassCode());
	}

	@Test
	public void pointsMovedToLasPoints() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("lasMove");
		DMData dmData = DMTestFiles.createSample("09LD351");
		// 点の標高の注記（数字は半角）
		dmData.addAnnotation(false, 7312, 5, 9, "2401", -19640, 10520, 0, 0, 25, 5, 1, 0, "45.5", false, false);
		DMTestFiles.write(dmData, new File(io[0], "09LD351.dm"));
		File las = DMTestFiles.folder(io[2], "las");
		LASSaveUtil.saveLasFile(new Point3d[] { new Point3d(-19601, 10501, 46.0), new Point3d(-19400, 10600, 20.0) },
				new File(las, "points.las"), true, null, REPORT);
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMFromFolderToFolder27Action(true, appMediator), "jTextFieldOpenDm",
					io[0].getPath(), "jTextFieldOpenLas", las.getPath(), "jTextFieldHorizontalDistance", "5",
					"jTextFieldAltitudeDifference", "3", "jCheckBoxUpdateAnnotationString", "true",
					"jCheckBoxUpdateAnnotationCoordinate", "true", "jTextFieldDistanceFromPointToAnntation", "300",
					"jTextFieldSaveDm", io[1].getPath()));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		DMData out = read(new File(io[1], "09LD351.dm"));
		DMPoint point = (DMPoint) out.getDmElemArray(7312)[0];
		assertEquals(-19601.0, point.getCoordX(), 1e-6);
		assertEquals(46.0, point.getCoordZ(), 1e-6);
		// 注記は点と同じだけ動き、文字列は新しい標高
		DMAnnotation annotation = (DMAnnotation) out.getDmElemArray(7312)[1];
		assertEquals("46.0", annotation.getAnnotation());
		assertEquals(-19641.0, annotation.getCoordX(), 1e-6);
		assertEquals(10521.0, annotation.getCoordY(), 1e-6);
	}

	@Test
	public void pointsMovedKeepWriterOption() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File[] io = DMTestFiles.createFolders("lasMoveOption", "09LD351");
		File las = DMTestFiles.folder(io[2], "las");
		LASSaveUtil.saveLasFile(new Point3d[] { new Point3d(-19601, 10501, 46.0) }, new File(las, "points.las"), true,
				null, REPORT);
		boolean license = DMDialogRunner.setLicense(true);
		try {
			assertTrue(DMDialogRunner.ok(new DMFromFolderToFolder27Action(true, appMediator), "jTextFieldOpenDm",
					io[0].getPath(), "jTextFieldOpenLas", las.getPath(), "jTextFieldHorizontalDistance", "5",
					"jTextFieldAltitudeDifference", "3", "jCheckBoxAnnotationAttributeValueIsZero", "true",
					"jTextFieldSaveDm", io[1].getPath()));
		} finally {
			DMDialogRunner.setLicense(license);
		}
		// 注記(E7)の「属性数値」に「0」
		assertEquals("0", read(new File(io[1], "09LD351.dm")).getDmElemArray(8173)[0].getAttributeString().trim());
	}
}
