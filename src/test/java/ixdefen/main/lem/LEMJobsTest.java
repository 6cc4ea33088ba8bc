package ixdefen.main.lem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GridDialogRunner;

public class LEMJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 4×3 セル（5m）の図郭 09LD351。標高は南西から東へ 10.0, 10.1, ... */
	public static File writeLem(File dir) {
		Rect2d sheet = new Rect2d(1000.0, 2000.0, 1020.0, 2015.0);
		RectGridXY grid = new RectGridXY(1002.5, 2002.5, 1017.5, 2012.5, 5.0, false);
		int n = 0;
		for (int iy = 0; iy < 3; iy++) {
			for (int ix = 0; ix < 4; ix++) {
				grid.setAltitude(ix, iy, 10.0 + 0.1 * n);
				n++;
			}
		}
		assertTrue(LEMSaveUtil.saveLem0("09LD351", sheet, 5.0, "2020", "2021", null, null, null, grid, true, null, null, 0.0, dir, null));
		return new File(dir, "09ld351_5g.lem");
	}

	/** 北西のセルを水部（-9999）にする: 最初の行の、行番号の10桁の後の最初の5桁 */
	public static void setWaterNorthWest(File lem) throws Exception {
		List<String> rows = Files.readAllLines(lem.toPath(), StandardCharsets.ISO_8859_1);
		rows.set(0, rows.get(0).substring(0, 10) + "-9999" + rows.get(0).substring(15));
		Files.write(lem.toPath(), rows, StandardCharsets.ISO_8859_1);
	}

	@Test
	public void upDownAltitudeShiftsEveryCell() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		setWaterNorthWest(writeLem(in));
		LEMUpDownAltitudeAction action = new LEMUpDownAltitudeAction(appMediator);
		GridDialogRunner.runMeasurable(action, "標高値を補正", null,
				"jTextFieldUpDownValue", "1.5", "jTextFieldSurveyDate", "2020", "jTextFieldModifyDate", "2022",
				"jTextFieldOpenLem", in.getAbsolutePath(), "jTextFieldSaveLem", out.getAbsolutePath());
		File saved = new File(out, "09ld351_5g.lem");
		assertTrue(saved.isFile());
		// 水部は -9999 のまま（水部の点の標高を -1.0 として読む）
		Point3s[] land = LEMReadUtil.readLemFileToPoint3d(null, new File[] { saved }, true, false, true, 0.0, -1.0, null);
		assertNotNull(land);
		assertEquals(12, land.length);
		for (Point3s p : land) {
			int ix = (int)Math.round((p.x - 1002.5) / 5.0);
			int iy = (int)Math.round((p.y - 2002.5) / 5.0);
			assertEquals(ix == 0 && iy == 2 ? -1.0 : 10.0 + 0.1 * (iy * 4 + ix) + 1.5, p.z, 1e-9);
		}
	}
}
