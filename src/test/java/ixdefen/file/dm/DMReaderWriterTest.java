package ixdefen.file.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.util.SimpleReport;

public class DMReaderWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 図郭 1000m×800m、地図情報レベル1000、座標値の単位ミリメートル */
	static DMData createDmData(boolean isExtend) {
		DMData dmData = new DMData(isExtend, "/x/09LD351.dm", "09LD351.dm", "09LD351", "テスト図郭", 1000,
				false, "", new Rect2d(-20000.0, 10000.0, -19000.0, 10800.0), false, false,
				"2401", "2401", 0, "計画機関", "作業機関", 1, 9, 1, "");
		dmData.addPolyline(true, 3001, 0, 5, 9, 0, "2401", 5,
				new double[] { -19900, -19800, -19800, -19900, -19900 },
				new double[] { 10100, 10100, 10200, 10200, 10100 },
				new double[] { 12.5, 12.5, 12.5, 12.5, 12.5 }, true);
		dmData.addPolyline(false, 7102, 0, 5, 9, 0, "2401", 3,
				new double[] { -19950, -19500.25, -19100 }, new double[] { 10300, 10350, 10400 },
				new double[] { 31.0, 31.0, 31.0 }, true);
		dmData.addPoint(7312, 0, 5, 9, "2401", -19600.123, 10500.456, 45.678, true, null);
		dmData.addPoint(4101, 0, 5, 9, "2401", -19610, 10510, 0, false, null);
		dmData.addDirection(4201, 0, 5, 9, 0, "2401", -19700, 10600, 0, -19690, 10610, 0, false, null);
		dmData.addAnnotation(true, 8101, 5, 9, "2401", -19650, 10650, 0, 30, 25, 5, 1, 0, "駅前通り", false, false);
		return dmData;
	}

	static File write(DMData dmData, File file, boolean contourIs3D, boolean isLimited) {
		DMWriter dmWriter = new DMWriter(dmData, contourIs3D, dmData.getPointHasCoordRecord(),
				dmData.getTypicalPointZero(), dmData.getAttributeValueSpace());
		dmWriter.setUp();
		assertTrue(dmWriter.writeDmFile(file.getAbsolutePath(), dmData.isFromExtendDm() ? 1 : 0, new SimpleReport(),
				isLimited));
		return file;
	}

	static DMData read(File file) throws Exception {
		return new DMReader().readDmFile0(file.getAbsolutePath(), null, false, null, null, null, null,
				new SimpleReport(), true, true, null);
	}

	@Test
	public void writtenDmReadsBackWithRecordsOf84Bytes() throws Exception {
		File file = write(createDmData(false), folder.newFile("a.dm"), false, false);
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals(0, bytes.length % 86);
		assertEquals('M', bytes[0]);
		assertEquals('1', bytes[67]);

		DMData dmData = read(file);
		assertEquals(6, dmData.getElementCount());
		assertEquals("09LD351", dmData.getSheetNumber());
		assertEquals("テスト図郭", dmData.getDmSheetMain().getSheetName());
		assertEquals(1000, dmData.getMapLevel());
		Rect2d sheet = dmData.getSheetRect();
		assertEquals(-20000.0, sheet.minX, 1e-9);
		assertEquals(10800.0, sheet.maxY, 1e-9);
		assertFalse(dmData.isFromExtendDm());

		DMPolyline[] polyline = dmData.getDmPolylineArray();
		assertTrue(polyline[0].isE1());
		assertTrue(polyline[0].is3D());
		assertEquals(12.5, polyline[0].getZ()[2], 1e-9);
		// 二次元座標レコードの等高線は属性数値（ミリメートル）の標高を持つ
		assertTrue(polyline[1].isContour());
		assertEquals("  31000", polyline[1].getAttributeString());
		assertEquals(31.0, polyline[1].getFirstZ(), 1e-9);
		assertEquals(-19500.25, polyline[1].getX()[1], 1e-9);
		assertFalse(dmData.getContourIs3DRecord());

		DMPoint[] point = dmData.getDmPointArray();
		assertEquals(45.678, point[0].getCoordZ(), 1e-9);
		assertEquals(-19600.123, point[0].getCoordX(), 1e-9);
		assertFalse(point[1].is3D());
		assertEquals(45.0, dmData.getDmDirectionArray()[0].getAngleDegree(), 1e-6);
		DMAnnotation annotation = dmData.getDmAnnotationArray()[0];
		assertEquals("駅前通り", annotation.getAnnotation());
		assertEquals(30.0, annotation.getDirectionDegree(), 1e-9);
		assertEquals(25, annotation.getTextHeight());
		assertEquals(3000, dmData.getDmGroupArrayShallow()[0].getClassCode());
	}

	@Test
	public void contourIn3DRecordsAndTrialKeepsEightTenths() throws Exception {
		DMData dmData = createDmData(true);
		for (int ii = 0; ii < 4; ii++) {
			dmData.addPoint(7312, 0, 5, 9, "2401", -19000 - ii, 10000 + ii, ii, true, null);
		}
		File file = write(dmData, folder.newFile("b.dm"), true, false);
		DMData read = read(file);
		assertTrue(read.isFromExtendDm());
		assertTrue(read.getContourIs3DRecord());
		assertEquals(10, read.getElementCount());

		File limited = write(dmData, folder.newFile("c.dm"), true, true);
		assertEquals(8, read(limited).getElementCount());
	}

	@Test
	public void malformedAndEmptyFilesAreRejected() throws Exception {
		File file = write(createDmData(false), folder.newFile("d.dm"), false, false);
		byte[] bytes = Files.readAllBytes(file.toPath());

		// 1行が83バイト
		byte[] shortLine = new byte[bytes.length - 1];
		System.arraycopy(bytes, 0, shortLine, 0, 83);
		System.arraycopy(bytes, 84, shortLine, 83, bytes.length - 84);
		File broken = folder.newFile("e.dm");
		Files.write(broken.toPath(), shortLine);
		expectFormatError(broken, "バイト");

		// 座標値が数値でない
		String text = new String(bytes, StandardCharsets.ISO_8859_1);
		int index = text.indexOf("E2");
		byte[] badCoord = bytes.clone();
		badCoord[index + 86 + 5] = 'x';
		File coord = folder.newFile("f.dm");
		Files.write(coord.toPath(), badCoord);
		expectFormatError(coord, "整数ではありません");

		// 先頭が図郭レコードでない
		File empty = folder.newFile("g.dm");
		expectFormatError(empty, "レコードがありません");
		File noSheet = folder.newFile("h.dm");
		byte[] noSheetBytes = new byte[bytes.length - 86 * 4];
		System.arraycopy(bytes, 86 * 4, noSheetBytes, 0, noSheetBytes.length);
		Files.write(noSheet.toPath(), noSheetBytes);
		expectFormatError(noSheet, "図郭レコード(1)");
	}

	private static void expectFormatError(File file, String part) throws Exception {
		try {
			read(file);
			fail("no DMFormatException for " + file.getName());
		} catch (DMFormatException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(part));
		}
	}

	@Test
	public void tinElementTakesSecondPrecision() {
		DMTinElem tin = new DMTinElem(3, "2401", createDmData(false));
		tin.setPreciseKind1(5);
		assertEquals(5, tin.getPreciseKind1());
	}

	@Test
	public void indexFileRoundTrip() throws Exception {
		DMIndexRec dmIndexRec = new DMIndexRec();
		dmIndexRec.setMisc(9, "計画機関", "2024", "作業規程");
		dmIndexRec.setUseDataTypeFlag(3001, 1);
		dmIndexRec.setUseDataTypeFlag(7102, 2);
		dmIndexRec.setCoordDimensionKind(7102, 3);
		dmIndexRec.setSheetNumber(new String[] { "09LD351", "09LD352" });
		dmIndexRec.setHasHidden(true);
		File file = folder.newFile("i.dmi");
		assertTrue(DMWriter.writeIndexFile(file.getAbsolutePath(), dmIndexRec, false, false, new SimpleReport()));

		DMIndexRec read = new DMReader().readIndexFile(file.getAbsolutePath(), new SimpleReport());
		assertEquals(9, read.getCoordSystem());
		assertEquals("計画機関", read.getPlanOrganization().trim().replace("　", ""));
		assertTrue(read.hasSheetNumber("09LD352"));
		assertTrue(read.hasUseDataTypeFlag(3001, 1));
		assertFalse(read.hasUseDataTypeFlag(3001, 2));
		assertEquals(3, read.getCoordDimensionKindDmi(7102));
		assertTrue(read.getHasHidden());
		assertFalse(read.getHasShift());
	}
}
