package ixdefen.file.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.SimpleReport;

public class TXTPointFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String... lines) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	@Test
	public void pointLinesHeaderMalformedAndUndefined() throws Exception {
		File file = write("grid.txt",
				"ID,X,Y,Z",
				"1,100.02,200.0,10.5",
				"2,abc,200.0,11.0",
				"3,101.0,,12.0",
				"4,102.0,201.0,-9999",
				"5 103.0 202.0 13.5");
		Point3s[] points = TXTReadPointUtil.readPointFile0(file, 1, 2, 3, true, 0.0, 1, null, new SimpleReport());
		assertEquals(2, points.length);
		assertEquals(100.02, points[0].x, 1e-9);
		assertEquals("1,100.02,200.0,10.5", points[0].getSource());
		assertEquals(13.5, points[1].z, 1e-9);
		// 未定義の標高も読むとき、格子にまるめるとき
		Point3s[] all = TXTReadPointUtil.readPointFile0(file, 1, 2, 3, false, 0.5, 1, null, new SimpleReport());
		assertEquals(3, all.length);
		assertEquals(100.0, all[0].x, 1e-9);
		assertEquals(-9999.0, all[1].z, 1e-9);
		// 点のないファイル
		assertNull(TXTReadPointUtil.readPointFile0(write("empty.txt"), 0, 1, 2, true, 0.0, 0, null, new SimpleReport()));
	}

	@Test
	public void esriAsciiRasterRoundTripAndShortData() throws Exception {
		RectGridXY grid = new RectGridXY(1000.0, 2000.0, 1002.0, 2001.0, 1.0, false);
		grid.setAltitude(0, 0, 1.5);
		grid.setAltitude(2, 0, 2.5);
		grid.setAltitude(1, 1, 3.25);
		File asc = new File(folder.getRoot(), "grid.asc");
		assertTrue(new TXTEsriAsciiPointWriter().processSaveXy1(grid, false, 3, 3, asc, new SimpleReport()));
		final ArrayList<double[]> read = new ArrayList<double[]>();
		TXTEsriAsciiPointReader reader = new TXTEsriAsciiPointReader();
		assertTrue(reader.readWhole(asc, new PointProcessor() {
			@Override
			public void processXyz(double x, double y, double z) {
				read.add(new double[] { x, y, z });
			}
		}, null, new SimpleReport()));
		assertEquals(1.0, reader.getCellSize(), 1e-12);
		assertEquals(3, read.size());
		// 上の行から: (1001, 2001, 3.25)、下の行: (1000, 2000, 1.5), (1002, 2000, 2.5)
		assertEquals(1001.0, read.get(0)[0], 1e-9);
		assertEquals(2001.0, read.get(0)[1], 1e-9);
		assertEquals(3.25, read.get(0)[2], 1e-9);
		assertEquals(2.5, read.get(2)[2], 1e-9);
		// 値が足りないファイル
		File shortFile = write("short.asc", "NCOLS 3", "NROWS 2", "XLLCENTER 0", "YLLCENTER 0", "CELLSIZE 1", "NODATA_VALUE -9999", "1 2 3", "4");
		assertFalse(new TXTEsriAsciiPointReader().readWhole(shortFile, new PointProcessor() {
			@Override
			public void processXyz(double x, double y, double z) {
			}
		}, null, new SimpleReport()));
	}

	@Test
	public void tinTxtColumns() throws Exception {
		File tin9 = write("tin9.txt", "0,0,1,1,0,2,0,1,3");
		File tin10 = write("tin10.txt", "", "5,0,0,1,1,0,2,0,1,3");
		File other = write("other.txt", "a,b,c");
		SimpleReport report = new SimpleReport();
		assertTrue(TXTFileUtil.isTinTxtFile_9_10(tin9, report));
		assertFalse(TXTFileUtil.isTinTxtFile_10(tin9, report));
		assertTrue(TXTFileUtil.isTinTxtFile_10(tin10, report));
		assertFalse(TXTFileUtil.isTinTxtFile_9_10(other, report));
		File[] listed = TXTFileUtil.listupTxtFiles(folder.getRoot(), report);
		assertEquals("other.txt", listed[0].getName());
		assertEquals(3, listed.length);
	}
}
