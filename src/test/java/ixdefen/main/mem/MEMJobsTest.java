package ixdefen.main.mem;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.main.AppFixture;
import ixdefen.main.GridDialogRunner;

public class MEMJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void memFolderBecomesOneElevationTiff() throws Exception {
		File mem = folder.newFolder("m533945");
		// 南端の行の西から 12.3m、データなし、0.5m。北へ1行目の西端 1000.0m
		Files.write(new File(mem, "533945.mem").toPath(), Arrays.asList("533945 TOKYO", "000  123-9999    5", "00110000"));
		File out = folder.newFolder("tif");
		assertTrue(GridDialogRunner.run(new MEMToTiffElev0Action(false, AppFixture.getAppMediator()), MEMToTiffElev0Action.MENU_NAME, null,
				"jTextFieldOpenMem", mem.getAbsolutePath(), "jTextFieldSaveTif", out.getAbsolutePath(), "jTextFieldSaveKml", ""));
		Point3d[] points = TIFElevReadUtil.createPoint3d(new File(out, "m533945.tif"), 0, null, false);
		assertTrue(points.length > 0);
		for (Point3d point : points) {
			assertTrue(Math.abs(point.z - 12.3) < 1e-4 || Math.abs(point.z - 0.5) < 1e-4 || Math.abs(point.z - 1000.0) < 1e-4);
		}
	}
}
