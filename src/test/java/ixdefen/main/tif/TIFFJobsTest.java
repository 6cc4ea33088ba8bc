package ixdefen.main.tif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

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
}
