package ixdefen.file.lem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.SimpleReport;

public class LEMReadUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void saveAndReadBackWithWaterFloodAndNoData() throws Exception {
		File dir = folder.getRoot();
		RectGridXY grid = new RectGridXY(1002.5, 2002.5, 1007.5, 2007.5, 5.0, false);
		grid.setAltitude(0, 0, 12.34);
		grid.setAltitude(1, 0, -5.0);
		grid.setAltitude(0, 1, 100.0);
		// (1,1) は未定義なので -1111
		assertTrue(LEMSaveUtil.saveLem0("09LD352", new Rect2d(1000.0, 2000.0, 1010.0, 2010.0), 5.0, "2020", "2021",
				null, null, null, grid, true, null, null, 0.0, dir, new SimpleReport()));
		File lem = new File(dir, "09ld352_5g.lem");
		// 北の行の東のセルを水部、南の行の西のセルを湛水域に書き換える
		List<String> lines = Files.readAllLines(lem.toPath());
		lines.set(0, lines.get(0).substring(0, 15) + "-9999");
		lines.set(1, lines.get(1).substring(0, 10) + "-8888" + lines.get(1).substring(15));
		Files.write(lem.toPath(), lines);

		RectGridXY read = LEMReadUtil.readLemFileToRectGridXY(lem, true, true, true, -888.8, -999.9, new SimpleReport());
		assertNotNull(read);
		assertEquals(-888.8, read.getAltitude(0, 0), 1e-9);
		assertEquals(-5.0, read.getAltitude(1, 0), 1e-9);
		assertEquals(100.0, read.getAltitude(0, 1), 1e-9);
		Rect3d box = LEMReadUtil.getBoundaryBox(new File[] { lem }, new SimpleReport());
		assertEquals(1000.0, box.minX, 1e-9);
		assertEquals(2010.0, box.maxY, 1e-9);
		assertEquals(-5.0, box.minZ, 1e-9);
		assertEquals(100.0, box.maxZ, 1e-9);
		assertEquals(-999.9, LEMReadUtil.getElevationFromString("-9999"), 1e-9);

		// 数値でない標高の行は読めない
		lines.set(1, lines.get(1).substring(0, 10) + " abc " + lines.get(1).substring(15));
		Files.write(lem.toPath(), lines);
		assertFalse(new LEMParser().readLemFile(lem, null, new LEMParsable() {
			@Override
			public void processPoint(double x, double y, String z) {
			}
		}, new SimpleReport()));
		// 対応する .csv が無い
		assertNull(LEMReadUtil.readLemFileToRectGridXY(new File(dir, "09ld353_5g.lem"), true, true, true, 0.0, 0.0, null));
	}
}
