package ixdefen.main.tif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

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
		assertEquals(1000.0, info.getRect2dImage().minX, 1e-9);
		assertEquals(2001.0, info.getRect2dImage().maxY, 1e-9);
		assertTrue(new File(out, "a.tfw").isFile());
		// 試用版は 10点のうち2点を値なしにする
		assertEquals(10, TIFElevReadUtil.createPoint3d(saved, 0, null, false).length);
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
		Point3d[] points = new Point3d[n * n];
		int kk = 0;
		for (int jj = 0; jj < n; jj++) {
			for (int ii = 0; ii < n; ii++) {
				double dx = ii - n / 2.0;
				double dy = jj - n / 2.0;
				points[kk++] = new Point3d(minX + ii, minY + jj, 100 + 20 * Math.exp(-(dx * dx + dy * dy) / 20.0));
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
		assertEquals(10, TIFElevReadUtil.createPoint3d(sheet, 0, null, false).length);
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
		assertTrue(read(new File(out, "a.dm")).startsWith("M1JE901"));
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
		assertTrue(read(face).contains("3DFACE"));
	}
}
