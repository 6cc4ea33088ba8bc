package ixdefen.main.tif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GridDialogRunner;
import ixdefen.main.shp.SHPTestFiles;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.swing.DialogInit;
import ixdefen.util.AppOpt;

/**
 * TIFFメニューのジョブを、メニューと同じに作ったアクションで小さなTIFF(標高)に対して動かす（試用版）
 */
public class TIFFJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 0.5m 間隔で 4 × 3 点（標高 10 + 列 + 10 × 行）の TIFF(標高) を書く */
	private File writeTif(File dir, String name, double minX, double minY) {
		Point3d[] points = new Point3d[12];
		int kk = 0;
		for (int jj = 0; jj < 3; jj++) {
			for (int ii = 0; ii < 4; ii++) {
				points[kk++] = new Point3d(minX + ii * 0.5, minY + jj * 0.5, 10 + ii + jj * 10);
			}
		}
		File file = new File(dir, name);
		assertTrue(TIFElevSaveUtil.saveTifElev(9, 0.5, 0.5, points, -3.4028230607370965E38, file, null, true,
			AppFixture.getAppMediator().getLandReport()));
		return file;
	}

	@Test
	public void retagWritesZoneAndWorldFileKeepingEightOfTen() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		writeTif(in, "a.tif", 1000.0, 2000.0);
		File ini = AppFixture.writeIni(folder.newFile("t.ini"),
			"jTextFieldOpenTif", in.getAbsolutePath(), "jTextFieldSaveTif", out.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "5", "jCheckBoxAppendTag34735", "true", "jCheckBoxSaveWorldFile", "true");
		TIFFElevToTiffElev0Action action = new TIFFElevToTiffElev0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();

		File saved = new File(out, "a.tif");
		TIFElevReadInfo info = TIFElevReadUtil.readOnlyHeader(saved, null);
		assertNotNull(info);
		assertEquals(6, info.getCoordSystemNumber());
		assertEquals(0.5, info.getPitchX(), 1e-9);
		assertEquals(1000.0, info.getRect2dPoint().minX, 1e-9);
		assertEquals(2001.0, info.getRect2dPoint().maxY, 1e-9);
		assertTrue(new File(out, "a.tfw").isFile());
		// 試用版は 10点のうち2点を値なしにする
		assertEquals(10, TIFElevReadUtil.createPoint3d(saved, 0, null, false).length);
	}

	@Test
	public void retagKeepsTheNorthSouthPitch() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		// 東西 0.5m、南北 1m 間隔で 4 × 3 点
		Point3d[] points = new Point3d[12];
		for (int kk = 0; kk < 12; kk++) {
			points[kk] = new Point3d(1000.0 + kk % 4 * 0.5, 2000.0 + kk / 4, 10 + kk);
		}
		assertTrue(TIFElevSaveUtil.saveTifElev(9, 0.5, 1.0, points, -3.4028230607370965E38, new File(in, "a.tif"), null, true,
			appMediator.getLandReport()));
		TIFFElevToTiffElev0Action action = new TIFFElevToTiffElev0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("t.ini"),
			"jTextFieldOpenTif", in.getAbsolutePath(), "jTextFieldSaveTif", out.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8"), appMediator.getLandReport());
		action.processBatch();
		TIFElevReadInfo info = TIFElevReadUtil.readOnlyHeader(new File(out, "a.tif"), null);
		assertEquals(1.0, info.getPitchY(), 1e-9);
		assertEquals(2002.0, info.getRect2dPoint().maxY, 1e-9);
	}

	@Test
	public void toLasWritesEveryGridPoint() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = writeTif(folder.getRoot(), "b.tif", 500.0, 600.0);
		File out = new File(folder.getRoot(), "b.las");
		File ini = AppFixture.writeIni(folder.newFile("t.ini"),
			"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
			"jTextFieldOpenTif", in.getAbsolutePath(), "jTextFieldSaveLas", out.getAbsolutePath());
		TIFFElevToLas0Action action = new TIFFElevToLas0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();

		LASData lasData = LASReaderUtil.readLasFile(out, null, appMediator.getLandReport(), false, null);
		assertNotNull(lasData);
		assertTrue(lasData.getLasPoint().length > 0);
		assertEquals(500.0, lasData.getLasPoint()[0].x, 1.5);
	}

	/** 1m 間隔で n × n 点、中央が 20m 高い山の TIFF(標高) を書く */
	private File writeHill(File dir, String name, double minX, double minY, int n) {
		return writeHill(dir, name, minX, minY, n, 0.0);
	}

	/** 山を offset だけ高くした TIFF(標高) */
	private File writeHill(File dir, String name, double minX, double minY, int n, double offset) {
		Point3d[] points = new Point3d[n * n];
		int kk = 0;
		for (int jj = 0; jj < n; jj++) {
			for (int ii = 0; ii < n; ii++) {
				double dx = ii - n / 2.0;
				double dy = jj - n / 2.0;
				points[kk++] = new Point3d(minX + ii, minY + jj, 100 + offset + 20 * Math.exp(-(dx * dx + dy * dy) / 20.0));
			}
		}
		File file = new File(dir, name);
		assertTrue(TIFElevSaveUtil.saveTifElev(9, 1.0, 1.0, points, -3.4028230607370965E38, file, null, true,
			AppFixture.getAppMediator().getLandReport()));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void integrateToSheetWritesOneTiffPerSheetAndCounts() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		writeTif(in, "a.tif", 1000.0, 2000.0);
		File csv = new File(out, "count.csv");
		TIFFElevIntegrateToSheet0Action action = new TIFFElevIntegrateToSheet0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("t.ini"),
			"jTextFieldOpenTif0", in.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
			"jRadioButtonMapLevel02500", "true", "jTextFieldGridSize", "0.5",
			"jTextFieldSaveTif", out.getAbsolutePath(), "jTextFieldSaveCsv", csv.getAbsolutePath()),
			appMediator.getLandReport());
		action.processBatch();
		File sheet = new File(out, "09JE901.tif");
		assertEquals(6, TIFElevReadUtil.createPoint3d(sheet, 0, null, false).length);
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals("," + in.getAbsolutePath(), lines.get(0));
		assertTrue(lines.get(1), lines.get(1).startsWith("09JE901,"));
	}

	@Test
	public void toDmGridNamesTheSheet() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		writeTif(in, "a.tif", 1000.0, 2000.0);
		String menuName = "TIFF(標高)からDM(グリッド)1";
		// このダイアログは設定ファイルを選べないので、標準の設定ファイルに書く
		AppFixture.writeIni(DialogInit.getFile(menuName, null), "jTextFieldOpenTif", in.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8", "jComboBoxMapLevel", "2", "jTextFieldSaveDm", out.getAbsolutePath());
		TIFFElevToDmGrid1Action action = new TIFFElevToDmGrid1Action(AppOpt.isLicenseOK(), appMediator);
		Field field = TIFFElevToDmGrid1Action.class.getDeclaredField("tiffElevToDmGrid1Dialog");
		field.setAccessible(true);
		field.set(action, new TIFFElevToDmGrid1Dialog(menuName, appMediator));
		action.processBatch();
		// 図郭名は DM の M1 レコード（系番号を除く）
		String dm = read(new File(out, "a.dm"));
		assertTrue(dm.startsWith("M1JE901"));
		// 試用版でも格子（G 7501）の標高（7桁、mm単位、南の行から）があり、12点のうち2点は未定義
		assertTrue(dm, dm.contains("G 7501"));
		String values = dm.substring(dm.indexOf("G 7501")).split("\r\n")[1];
		assertEquals("10000  11000  12000  13000  20000  21000  22000  23000-999000-999000  32000  33000", values.trim());
	}

	@Test
	public void rangeContourAndDebrisFlowOfAHill() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File hill = writeHill(folder.getRoot(), "h.tif", 1000, 2000, 20);
		File shp = new File(folder.getRoot(), "range.shp");
		TIFFElevCheckRange0Action range = new TIFFElevCheckRange0Action(AppOpt.isLicenseOK(), appMediator);
		range.processDialogForBatch(AppFixture.writeIni(folder.newFile("r.ini"),
			"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
			"jTextFieldOpenTif", hill.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
			"jTextFieldSaveShpOne", shp.getAbsolutePath()), appMediator.getLandReport());
		range.processBatch();
		assertTrue(shp.length() > 100);
		assertTrue(new File(folder.getRoot(), "range.prj").isFile());
		// 20 × 20 画素すべてに標高: 外周の面積 400 は画像の範囲（画素の外側の辺まで）の 100%
		String dbf = read(new File(folder.getRoot(), "range.dbf"));
		assertTrue(dbf, dbf.contains("400.000") && dbf.contains("100.000"));

		File contour = folder.newFolder("contour");
		TIFFElevToContour0Action toContour = new TIFFElevToContour0Action(AppOpt.isLicenseOK(), appMediator);
		toContour.processDialogForBatch(AppFixture.writeIni(folder.newFile("c.ini"),
			"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
			"jTextFieldOpenTif", hill.getAbsolutePath(), "jTextFieldContourStepMeter", "5",
			"jTextFieldSaveDxf", contour.getAbsolutePath(), "jTextFieldLayerName7101", "L7101",
			"jTextFieldLayerName7102", "L7102"), appMediator.getLandReport());
		toContour.processBatch();
		String dxf = read(new File(contour, "h.dxf"));
		assertTrue(dxf.contains("L7101"));

		File flow = writeHill(folder.newFolder("flow"), "f.tif", 1005, 2005, 5);
		File face = new File(folder.getRoot(), "flow.dxf");
		TIFFElevToDebrisFlow0Action debris = new TIFFElevToDebrisFlow0Action(AppOpt.isLicenseOK(), appMediator);
		debris.processDialogForBatch(AppFixture.writeIni(folder.newFile("d.ini"),
			"jRadioButtonBaseTiffElev", "false", "jRadioButtonBaseHorizontalPlance", "true",
			"jTextFieldElevationOfHorizontalPlane", "90", "jRadioButtonFileOrFolderFile", "true",
			"jRadioButtonFileOrFolderFolder", "false", "jTextFieldOpenTifFlow", flow.getAbsolutePath(),
			"jTextFieldSaveDxf3DFace", face.getAbsolutePath(), "jRadioButtonLayerTypeZero", "true"),
			appMediator.getLandReport());
		debris.processBatch();
		// 5 × 5 点: 上面 32、外周 16 辺の側面 32、底面 32 の三角形。試用版は 10 のうち 8 を書く
		String faces = read(face).replace("\r", "");
		assertEquals(78, faces.split("\n3DFACE\n", -1).length - 1);
		// 底面と側面の下端は水平な面の標高 90
		assertTrue(faces.contains("\n90.000\n"));
	}

	@Test
	public void pointsGetTheirHeightFromTheTiff() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File tif = folder.newFolder("tif");
		writeHill(tif, "h.tif", 1000, 2000, 30);
		File shp = folder.newFolder("shp");
		SHPTestFiles.writePoints(new File(shp, "p.shp"), false, new String[] { "a", "b" }, new String[] { "1", "2" }, 1005, 2005);
		File out = folder.newFolder("out");
		TIFFElevFromShpToCsv0Action action = new TIFFElevFromShpToCsv0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("p.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenTif", tif.getAbsolutePath(),
			"jTextFieldOpenShp", shp.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
			"jTextFieldSaveShpPoint", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		SHPData shpData = SHPTestFiles.read(new File(out, "p.shp"));
		SHPPoint point = shpData.getRecordArrayAlive()[0].getShpPointAlive()[0];
		// (1005, 2005) は山の中心 (1015, 2015) から 10m 離れている
		assertEquals(100 + 20 * Math.exp(-200 / 20.0), point.getCoordZ(), 1e-3);
	}

	@Test
	public void sectionsAlongALineOverTheHill() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File tif = folder.newFolder("tif");
		writeHill(tif, "h.tif", 1000, 2000, 30);
		File shp = folder.newFolder("shp");
		SHPTestFiles.writePolyline(new File(shp, "l.shp"), new double[] { 1003, 1027 }, new double[] { 2015, 2015 });
		File section = folder.newFolder("section");
		TIFFElevToSection2Action section2 = new TIFFElevToSection2Action(AppOpt.isLicenseOK(), appMediator);
		section2.processDialogForBatch(AppFixture.writeIni(folder.newFile("2.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenTif", tif.getAbsolutePath(),
			"jTextFieldOpenShp", shp.getAbsolutePath(), "jTextFieldFieldNameOpen", "NAME", "jComboBoxCoordSystemNumber", "8",
			"jRadioButtonPolylineOrderDefault", "true", "jTextFieldSaveCsv", section.getAbsolutePath()),
			appMediator.getLandReport());
		section2.processBatch();
		List<String> lines = Files.readAllLines(new File(section, "l_line.csv").toPath(), StandardCharsets.UTF_8);
		assertEquals("距離,標高,東西,南北", lines.get(0));
		// 山の頂上 (1015, 2015) は距離 12
		assertTrue(lines.get(13), lines.get(13).startsWith("12.000,120.000,1015.000,2015.000"));

		File range = folder.newFolder("range");
		TIFFElevToSection3Action section3 = new TIFFElevToSection3Action(AppOpt.isLicenseOK(), appMediator);
		section3.processDialogForBatch(AppFixture.writeIni(folder.newFile("3.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenTif", tif.getAbsolutePath(),
			"jTextFieldOpenShp", shp.getAbsolutePath(), "jTextFieldFieldNameOpen", "NAME", "jComboBoxCoordSystemNumber", "8",
			"jRadioButtonPolylineOrderDefault", "true", "jTextFieldCrossSectionPitch", "5", "jTextFieldCrossSectionWidth", "8",
			"jTextFieldRelativeElevation", "5", "jTextFieldSaveShpPolygon", range.getAbsolutePath(),
			"jTextFieldSaveDxf3D", range.getAbsolutePath()), appMediator.getLandReport());
		section3.processBatch();
		assertTrue(SHPTestFiles.read(new File(range, "l_line.shp")).getRecordCountAlive() > 0);
		assertTrue(read(new File(range, "l_line.dxf")).contains("ENTITIES"));
	}

	@Test
	public void sectionsKeepTheTwoDimensionalDxfInTheSameFolder() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File tif = folder.newFolder("tif");
		writeHill(tif, "h.tif", 1000, 2000, 30);
		File shp = folder.newFolder("shp");
		SHPTestFiles.writePolyline(new File(shp, "l.shp"), new double[] { 1003, 1027 }, new double[] { 2015, 2015 });
		File dxf = folder.newFolder("dxf");
		TIFFElevToSection2Action section2 = new TIFFElevToSection2Action(AppOpt.isLicenseOK(), appMediator);
		section2.processDialogForBatch(AppFixture.writeIni(folder.newFile("2.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenTif", tif.getAbsolutePath(),
			"jTextFieldOpenShp", shp.getAbsolutePath(), "jTextFieldFieldNameOpen", "NAME", "jComboBoxCoordSystemNumber", "8",
			"jTextFieldSaveDxf2D", dxf.getAbsolutePath(), "jTextFieldSaveDxf3D", dxf.getAbsolutePath()),
			appMediator.getLandReport());
		section2.processBatch();
		assertTrue(read(new File(dxf, "l_line.dxf")).contains("ENTITIES"));
		assertTrue(read(new File(dxf, "l_line_3D.dxf")).contains("ENTITIES"));
	}

	@Test
	public void sectionsWithTheDeepestBedOfACsv() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File tif = folder.newFolder("tif");
		writeHill(tif, "h.tif", 1000, 2000, 30);
		File shp = folder.newFolder("shp");
		SHPTestFiles.writePolyline(new File(shp, "l.shp"), new double[] { 1003, 1027 }, new double[] { 2015, 2015 });
		// 最深河床の CSV（ID、縦断距離、横断距離、X、Y、Z、最深）: 縦断 5m ごとに線上で Z = 100
		File csv = folder.newFolder("csv");
		StringBuilder rows = new StringBuilder("ID,距離(縦断),距離(横断),数学X,数学Y,標高,最深判定\n");
		for (int dd = 0; dd <= 20; dd += 5) {
			rows.append("l_line," + dd + ",0," + (1003 + dd) + ",2015,100,1\n");
		}
		Files.write(new File(csv, "bed.csv").toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
		File out = folder.newFolder("out");
		TIFFElevToSection5Action section5 = new TIFFElevToSection5Action(AppOpt.isLicenseOK(), appMediator);
		section5.processDialogForBatch(AppFixture.writeIni(folder.newFile("5.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenTif", tif.getAbsolutePath(),
			"jTextFieldOpenShp", shp.getAbsolutePath(), "jTextFieldFieldNameOpen", "NAME", "jComboBoxCoordSystemNumber", "8",
			"jRadioButtonPolylineOrderDefault", "false", "jRadioButtonPolylineOrderUpward", "true", "jTextFieldOpenCsv", csv.getAbsolutePath(),
			"jRadioButtonCrossSectionCenter1", "true", "jTextFieldCrossSectionPitch", "5", "jTextFieldCrossSectionWidth", "8",
			"jTextFieldRelativeElevation", "5", "jTextFieldSaveShpPolygon", out.getAbsolutePath()), appMediator.getLandReport());
		section5.processBatch();
		// 横断 5 本（幅 ±8m）の比高 5m の範囲: 山の中腹（Z > 105）で幅が狭まる
		ixdefen.geometry.Polyline2d ring = SHPTestFiles.read(new File(out, "l_line.shp")).getRecordArrayAlive()[0].createPolyline2dAlive()[0];
		double area = Math.abs(ixdefen.geometry.Geom2d.getArea(ring.size(), ring.getX(), ring.getY()));
		assertTrue(String.valueOf(area), area > 200 && area < 20 * 16 - 40);
	}

	@Test
	public void deepestLineAndFallingWaterLineDownTheHill() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File tif = folder.newFolder("tif");
		writeHill(tif, "h.tif", 1000, 2000, 30);
		File shp = folder.newFolder("shp");
		SHPTestFiles.writePolyline(new File(shp, "l.shp"), new double[] { 1016, 1028 }, new double[] { 2016, 2016 });
		File out = folder.newFolder("out");
		TIFFElevToSection4Action section4 = new TIFFElevToSection4Action(AppOpt.isLicenseOK(), appMediator);
		section4.processDialogForBatch(AppFixture.writeIni(folder.newFile("4.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenTif", tif.getAbsolutePath(),
			"jTextFieldOpenShp", shp.getAbsolutePath(), "jTextFieldFieldNameOpen", "NAME", "jComboBoxCoordSystemNumber", "8",
			"jRadioButtonPolylineOrderDefault", "true", "jTextFieldSectionAcquisitionInterval", "4",
			"jTextFieldWidthOfTransverseLine", "6", "jTextFieldSaveCsv0", out.getAbsolutePath()), appMediator.getLandReport());
		section4.processBatch();
		assertTrue(out.list().length > 0);

		File water = folder.newFolder("water");
		String menuName = "TIFF(標高)の勾配で落水線を分割";
		AppFixture.writeIni(DialogInit.getFile(menuName, null), "jRadioButtonFileOrFolderFolder", "true",
			"jTextFieldOpenTif", tif.getAbsolutePath(), "jTextFieldOpenShp", shp.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8", "jTextFieldSamplingPitch", "4", "jTextFieldDistanceFromSaplingPoint", "4",
			"jTextFieldSlopeAngleMin", "1", "jTextFieldSlopeAngleMax", "60", "jTextFieldSaveShpPoint", water.getAbsolutePath());
		TIFFElevFallingWaterLine0Action falling = new TIFFElevFallingWaterLine0Action(AppOpt.isLicenseOK(), appMediator);
		Field field = TIFFElevFallingWaterLine0Action.class.getDeclaredField("tiffElevFallingWaterLine0Dialog");
		field.setAccessible(true);
		field.set(falling, new TIFFElevFallingWaterLine0Dialog(menuName, appMediator));
		falling.processBatch();
		// 低い東の端 (1028) から 4m ごとのサンプリング点。標高は格子点の値
		SHPData points = SHPTestFiles.read(new File(water, "l.shp"));
		assertTrue(points.getRecordCountAlive() > 0);
		for (ixdefen.file.shp.SHPRecord record : points.getRecordArrayAlive()) {
			Point3d point = record.getShpPointAlive()[0].createPoint3d();
			assertEquals(0.0, (1028 - point.x) % 4, 1e-9);
			assertEquals(100 + 20 * Math.exp(-((point.x - 1015) * (point.x - 1015) + 1) / 20.0), point.z, 1e-4);
		}
	}

	@Test
	public void tiltAnglePerSheet() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File tif = folder.newFolder("tif");
		writeHill(tif, "h.tif", 1000, 2000, 30);
		File out = folder.newFolder("out");
		TIFFElevToTiltAngle0Action action = new TIFFElevToTiltAngle0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("t.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenTif", tif.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8", "jRadioButtonMapLevel02500", "true", "jRadioButtonAngleTypeMost", "true",
			"jTextFieldSaveTifMaximumTiltAngle", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		Point3d[] angles = TIFElevReadUtil.createPoint3d(new File(out, "09JE901.tif"), 0, null, false);
		assertNotNull(angles);
		double max = 0;
		for (Point3d angle : angles) {
			assertTrue(angle.toString(), angle.z >= 0 && angle.z < 90);
			max = Math.max(max, angle.z);
		}
		// 山（半径 3m で勾配が最大 20 × 0.32 × e^-0.5 = 3.8、約 75 度）
		assertTrue(String.valueOf(max), max > 60 && max < 80);
	}

	@Test
	public void fallenRocksPerSheet() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File tif = folder.newFolder("tif");
		writeHill(tif, "h.tif", 1000, 2000, 30);
		File hat = folder.newFolder("hat");
		File tilt = folder.newFolder("tilt");
		TIFFElevFallenRocks1Action rocks = new TIFFElevFallenRocks1Action(AppOpt.isLicenseOK(), appMediator);
		rocks.processDialogForBatch(AppFixture.writeIni(folder.newFile("r.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenTif", tif.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
			"jCheckBoxOpenFile", "false", "jRadioButtonMapLevel02500", "true", "jTextFieldScalingValue", "1.0",
			"jComboBoxMexicanHatExpand", "0", "jTextFieldPsiTintsMin", "-1", "jTextFieldPsiTintsMax", "1",
			"jRadioButtonTintsColorHue", "true", "jTextFieldContourStep", "0.1", "jComboBoxImageFileExtension", "0",
			"jTextFieldSaveTifMexicanHat", hat.getAbsolutePath(), "jTextFieldSaveTifMaximumTiltAngle", tilt.getAbsolutePath()),
			appMediator.getLandReport());
		rocks.processBatch();
		// 図郭 09JE901 ごとのメキシカンハットと傾斜角（上下左右の格子点の勾配、山の中腹で約 72 度）
		Point3d[] hats = TIFElevReadUtil.createPoint3d(new File(hat, "09JE901.tif"), 0, null, false);
		assertTrue(hats.length > 100);
		// 山から離れた平らな所（標高 100）のメキシカンハットは 0
		for (Point3d point : hats) {
			if (Math.hypot(point.x - 1015, point.y - 2015) > 15) assertEquals(point.toString(), 0.0, point.z, 1e-2);
		}
		double max = 0;
		for (Point3d angle : TIFElevReadUtil.createPoint3d(new File(tilt, "09JE901.tif"), 0, null, false)) {
			assertTrue(angle.toString(), angle.z >= 0 && angle.z < 90);
			max = Math.max(max, angle.z);
		}
		assertTrue(String.valueOf(max), max > 60 && max < 80);
	}

	@Test
	public void fallenRocksTiltOfEachSheetStaysInTheSheet() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File tif = folder.newFolder("tif");
		// 図郭の境 X = 2000 をまたぐ山
		writeHill(tif, "h.tif", 1985.5, 2000, 30);
		File tilt = folder.newFolder("tilt");
		TIFFElevFallenRocks1Action rocks = new TIFFElevFallenRocks1Action(AppOpt.isLicenseOK(), appMediator);
		rocks.processDialogForBatch(AppFixture.writeIni(folder.newFile("r.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenTif", tif.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
			"jCheckBoxOpenFile", "false", "jRadioButtonMapLevel02500", "true", "jTextFieldScalingValue", "1.0",
			"jComboBoxMexicanHatExpand", "0", "jTextFieldSaveTifMaximumTiltAngle", tilt.getAbsolutePath()),
			appMediator.getLandReport());
		rocks.processBatch();
		// 隣の図郭の傾斜角のTIFFと同じ点を持たない
		File[] files = tilt.listFiles((dir, name) -> name.endsWith(".tif"));
		assertEquals(2, files.length);
		java.util.Set<String> points = new java.util.HashSet<String>();
		for (File file : files) {
			for (Point3d point : TIFElevReadUtil.createPoint3d(file, 0, null, false)) {
				assertTrue(file.getName() + point, points.add(point.x + " " + point.y));
			}
		}
	}

	@Test
	public void altitudeDifferencesOfTwoSurveys() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File base = writeHill(folder.newFolder("base"), "h.tif", 1000, 2000, 10);
		File ref = writeHill(folder.newFolder("ref"), "h.tif", 1000, 2000, 10, 2.5);
		File csv = new File(folder.getRoot(), "d.csv");
		File dif = new File(folder.getRoot(), "d.tif");
		TIFFElevAltitudeDifference0Action difference = new TIFFElevAltitudeDifference0Action(AppOpt.isLicenseOK(), appMediator);
		difference.processDialogForBatch(AppFixture.writeIni(folder.newFile("0.ini"),
			"jRadioButtonFileOrFolderFileBas", "true", "jTextFieldOpenTifBas", base.getAbsolutePath(),
			"jRadioButtonFileOrFolderFileRef", "true", "jTextFieldOpenTifRef", ref.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8", "jRadioButtonFileOrFolderFileSave", "true",
			"jTextFieldSaveTifDif", dif.getAbsolutePath(), "jTextFieldSaveCsvDif", csv.getAbsolutePath(),
			"jTextFieldFieldNameX0", "X", "jTextFieldFieldNameY0", "Y", "jTextFieldFieldNameZ0", "Z0",
			"jTextFieldFieldNameZ1", "Z1", "jTextFieldFieldNameZ2", "DZ"), appMediator.getLandReport());
		difference.processBatch();
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals("X,Y,Z0,Z1,DZ", lines.get(0));
		assertTrue(lines.get(1), lines.get(1).endsWith(",2.500"));
		Point3d[] points = TIFElevReadUtil.createPoint3d(dif, 0, null, false);
		assertEquals(2.5, Math.abs(points[0].z), 1e-4);

		File dif1 = new File(folder.getRoot(), "d1.tif");
		TIFFElevAltitudeDifference1Action dtmDsm = new TIFFElevAltitudeDifference1Action(AppOpt.isLicenseOK(), appMediator);
		dtmDsm.processDialogForBatch(AppFixture.writeIni(folder.newFile("1.ini"),
			"jRadioButtonFileOrFolderFileDtm", "true", "jTextFieldOpenTifDtm", base.getAbsolutePath(),
			"jRadioButtonFileOrFolderFileDsm", "true", "jTextFieldOpenTifDsm", ref.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8", "jRadioButtonFileOrFolderFileSave", "true", "jCheckBosSaveTifDif", "true",
			"jTextFieldSaveTifDif", dif1.getAbsolutePath(), "jTextFieldDifferenceThreshold", "5"), appMediator.getLandReport());
		dtmDsm.processBatch();
		assertEquals(2.5, Math.abs(TIFElevReadUtil.createPoint3d(dif1, 0, null, false)[0].z), 1e-4);
	}

	@Test
	public void altitudeDifferencesOfSurveysWhoseHeightsDoNotOverlap() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 標高 100～120 と 150～170: 平面では重なり、標高の範囲は重ならない
		File base = writeHill(folder.newFolder("base"), "h.tif", 1000, 2000, 10);
		File ref = writeHill(folder.newFolder("ref"), "h.tif", 1000, 2000, 10, 50.0);
		File dif = new File(folder.getRoot(), "d.tif");
		TIFFElevAltitudeDifference0Action difference = new TIFFElevAltitudeDifference0Action(AppOpt.isLicenseOK(), appMediator);
		difference.processDialogForBatch(AppFixture.writeIni(folder.newFile("0.ini"),
			"jRadioButtonFileOrFolderFileBas", "true", "jTextFieldOpenTifBas", base.getAbsolutePath(),
			"jRadioButtonFileOrFolderFileRef", "true", "jTextFieldOpenTifRef", ref.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8", "jRadioButtonFileOrFolderFileSave", "true",
			"jTextFieldSaveTifDif", dif.getAbsolutePath()), appMediator.getLandReport());
		difference.processBatch();
		assertEquals(50.0, Math.abs(TIFElevReadUtil.createPoint3d(dif, 0, null, false)[0].z), 1e-4);

		File dif1 = new File(folder.getRoot(), "d1.tif");
		TIFFElevAltitudeDifference1Action dtmDsm = new TIFFElevAltitudeDifference1Action(AppOpt.isLicenseOK(), appMediator);
		dtmDsm.processDialogForBatch(AppFixture.writeIni(folder.newFile("1.ini"),
			"jRadioButtonFileOrFolderFileDtm", "true", "jTextFieldOpenTifDtm", base.getAbsolutePath(),
			"jRadioButtonFileOrFolderFileDsm", "true", "jTextFieldOpenTifDsm", ref.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8", "jRadioButtonFileOrFolderFileSave", "true", "jCheckBosSaveTifDif", "true",
			"jTextFieldSaveTifDif", dif1.getAbsolutePath(), "jTextFieldDifferenceThreshold", "5"), appMediator.getLandReport());
		dtmDsm.processBatch();
		assertEquals(50.0, Math.abs(TIFElevReadUtil.createPoint3d(dif1, 0, null, false)[0].z), 1e-4);
	}

	@Test
	public void fallenRocksImageHasAPixelForEveryGridPoint() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File hill = writeHill(folder.getRoot(), "h.tif", 1000, 2000, 30);
		File png = new File(folder.getRoot(), "a.png");
		TIFFElevFallenRocks0Action rocks = new TIFFElevFallenRocks0Action(AppOpt.isLicenseOK(), appMediator);
		rocks.processDialogForBatch(AppFixture.writeIni(folder.newFile("r.ini"),
			"jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenTif", hill.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
			"jComboBoxMexicanHatExpand", "0", "jComboBoxImageFileExtension", "0", "jTextFieldSavePngHatAngle", png.getAbsolutePath()),
			appMediator.getLandReport());
		rocks.processBatch();
		// 傾斜角は X 1001 から 1028 の 28 点、画素の中心が点の位置
		assertEquals(28, ImageIO.read(png).getWidth());
		List<String> lines = Files.readAllLines(new File(folder.getRoot(), "a.pgw").toPath());
		assertEquals(1.0, Double.parseDouble(lines.get(0)), 1e-9);
		assertEquals(1001.0, Double.parseDouble(lines.get(4)), 1e-9);
	}

	@Test
	public void mexicanHatOfAHillAndEmbankmentOfARaisedSurvey() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File hill = writeHill(folder.getRoot(), "h.tif", 1000, 2000, 30);
		File hat = new File(folder.getRoot(), "m.tif");
		File csv = new File(folder.getRoot(), "m.csv");
		TIFFElevFallenRocks0Action rocks = new TIFFElevFallenRocks0Action(AppOpt.isLicenseOK(), appMediator);
		rocks.processDialogForBatch(AppFixture.writeIni(folder.newFile("r.ini"),
			"jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenTif", hill.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
			"jComboBoxMexicanHatExpand", "0", "jTextFieldPsiTintsMin", "-1", "jTextFieldPsiTintsMax", "1",
			"jRadioButtonTintsColorHue", "true", "jTextFieldContourStep", "0.1", "jComboBoxImageFileExtension", "0",
			"jTextFieldSaveTifMexicanHat", hat.getAbsolutePath(), "jTextFieldSaveCsvMexicanHat", csv.getAbsolutePath()),
			appMediator.getLandReport());
		rocks.processBatch();
		assertTrue(TIFElevReadUtil.createPoint3d(hat, 0, null, false).length > 100);
		assertTrue(Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8).size() > 2);

		File raised = writeHill(folder.newFolder("raised"), "h.tif", 1000, 2000, 30, 3.0);
		File square = new File(folder.getRoot(), "s.shp");
		TIFFElevToEmbankment0Action embankment = new TIFFElevToEmbankment0Action(AppOpt.isLicenseOK(), appMediator);
		embankment.processDialogForBatch(AppFixture.writeIni(folder.newFile("e.ini"),
			"jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenTifPast", hill.getAbsolutePath(),
			"jTextFieldOpenTifPresent", raised.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
			"jTextFieldGridSize", "1", "jTextFieldDecimalPlace", "2", "jTextFieldEmbankmentHeight", "1",
			"jTextFieldSaveShpEmbankmentSquare", square.getAbsolutePath()), appMediator.getLandReport());
		embankment.processBatch();
		assertTrue(SHPTestFiles.read(square).getRecordCountAlive() > 100);
	}

	@Test
	public void visibleRangeStopsBehindTheHill() throws Exception {
		File tif = folder.newFolder("tif");
		writeHill(tif, "h.tif", 1000, 2000, 30);
		File dxf = new File(folder.getRoot(), "v.dxf");
		// 山の西の麓 (1002, 2015) から目の高さ 1.5m で見る
		assertTrue(GridDialogRunner.run(new TIFFElevToVisibleRange1Action(AppOpt.isLicenseOK(), AppFixture.getAppMediator()),
			"TIFF(標高)から可視範囲1", null, "jTextFieldOpenTif", tif.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
			"jTextFieldSamplingPitch", "1", "jTextFieldEyePointX", "1002", "jTextFieldEyePointY", "2015",
			"jTextFieldEyePointZ", "100", "jTextFieldEyePointOffsetZ", "1.5", "jCheckBoxRadiusCircle2D", "false",
			"jTextFieldRadiusCercle2D", "100", "jTextFieldSaveDxf", dxf.getAbsolutePath(), "jTextFieldDxfColorNumber", "1"));
		// 輪郭の頂点のX: 西の端から見え、山の頂上 (1015) の東の裏側は見えない
		String[] lines = read(dxf).split("\r?\n");
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		boolean isVertex = false;
		for (int i = 0; i + 1 < lines.length; i++) {
			String code = lines[i].trim();
			if (code.equals("VERTEX")) {
				isVertex = true;
			} else if (isVertex && code.equals("10")) {
				double x = Double.parseDouble(lines[i + 1].trim());
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				isVertex = false;
			}
		}
		assertEquals(1000.0, minX, 1e-9);
		assertTrue(String.valueOf(maxX), maxX > 1015 && maxX < 1025);
	}
}
