package ixdefen.file.shp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.SimpleReport;

public class SHPFormatTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private final SimpleReport report = new SimpleReport(new PrintStream(log, true));

	private static Polyline3d ring(double x0, double y0, double size, double z, boolean clockwise) {
		Polyline3d ring = new Polyline3d(5);
		if (clockwise) {
			ring.add(x0, y0, z);
			ring.add(x0, y0 + size, z);
			ring.add(x0 + size, y0 + size, z);
			ring.add(x0 + size, y0, z);
		} else {
			ring.add(x0, y0, z);
			ring.add(x0 + size, y0, z);
			ring.add(x0 + size, y0 + size, z);
			ring.add(x0, y0 + size, z);
		}
		ring.add(x0, y0, z);
		return ring;
	}

	/** 名前(C)と面積(N 12.3)の PolygonZ */
	private static SHPData createPolygons(File file, int count) {
		SHPData shpData = new SHPData(15, file.getName(), file.getAbsolutePath(),
				new String[] { "名前", "AREA" }, new char[] { 'C', 'N' }, new int[] { 20, 12 }, new int[] { 0, 3 },
				null, null, new SimpleReport());
		shpData.setEditable();
		for (int ii = 0; ii < count; ii++) {
			SHPRecord record = shpData.createNewRecord();
			record.setAttributeString("名前", "区画" + (ii + 1));
			Polyline3d outer = ring(100.0 * ii, 0.0, 10.0, 5.5 + ii, true);
			record.addElement(new SHPPolyline(outer, true, true, record));
			if (ii == 0) {
				record.addElement(new SHPPolyline(ring(2.0, 2.0, 2.0, 5.5, false), true, true, record));
			}
			record.setAttributeDouble("AREA", ii == 0 ? 96.0 : 100.0);
			shpData.addRecord(record, true);
		}
		return shpData;
	}

	private SHPData read(File file) {
		return new SHPReader().readShpFile(file.getAbsolutePath(), file.getName(), null, null, report, false, null);
	}

	@Test
	public void polygonZWithHoleAndJapaneseTextReadsBack() throws Exception {
		File file = new File(folder.getRoot(), "区画.shp");
		assertTrue(SHPWriteUtil.writeShpFile(createPolygons(file, 2), file, report, "レコード数=2", false));
		assertEquals(100 + 8 * 2, new File(folder.getRoot(), "区画.shx").length());

		SHPData back = read(file);
		assertEquals(15, back.getShapeType());
		assertEquals(2, back.getRecordCountAlive());
		SHPRecord[] records = back.getRecordArrayAlive();
		assertEquals("区画1", records[0].getAttributeString("名前"));
		assertEquals("96.000", records[0].getAttributeString("AREA"));
		assertEquals(2, records[0].getShpPolylineAlive().length);
		assertEquals(96.0, back.getArea2D() - 100.0, 1e-9);
		assertEquals(1, records[0].createPolygonOutside().length);
		assertEquals(1, records[0].createPolygonOutside()[0].getInsideSize());
		SHPPolyline outer = records[1].getShpPolylineAlive()[0];
		assertEquals(5, outer.getCount());
		assertEquals(110.0, outer.getX()[2], 0.0);
		assertEquals(6.5, outer.getZ()[0], 0.0);
		assertEquals(6.5, back.getBoundingBox().maxZ, 0.0);
		assertEquals(0.0, back.getFileRect().minX, 0.0);
		assertEquals(110.0, back.getFileRect().maxX, 0.0);

		// 名前は Windows-31J (cpg なし)、数値は右寄せ
		byte[] dbf = Files.readAllBytes(new File(folder.getRoot(), "区画.dbf").toPath());
		assertEquals(2, dbf[4]);
		assertEquals((byte) 0x1a, dbf[dbf.length - 1]);
		String row = new String(dbf, 32 + 32 * 2 + 1, 1 + 20 + 12, "Windows-31J");
		assertEquals(" 区画1               " + "      96.000", row);
	}

	@Test
	public void trialKeepsFifteenOfTwentyAndUtf8CpgIsKept() throws Exception {
		File file = folder.newFile("all.shp");
		SHPData shpData = createPolygons(file, 20);
		assertTrue(SHPWriteUtil.writeShpFile(shpData, file, "UTF-8", report, null, true));
		CPGWriter.writeCpgFile(file, "UTF-8", report);
		SHPData back = read(file);
		assertEquals(15, back.getRecordCountAlive());
		assertEquals("区画1", back.getRecordArrayAlive()[0].getAttributeString("名前"));

		// UTF-8 の cpg の付いたデータを文字セットを指定せずに書くと、cpg も付く
		File copy = new File(folder.getRoot(), "copy.shp");
		assertTrue(SHPWriteUtil.writeShpFile(back, copy, report, null, false));
		assertEquals("UTF-8", new String(Files.readAllBytes(new File(folder.getRoot(), "copy.cpg").toPath()),
				StandardCharsets.UTF_8));
		assertEquals("区画2", read(copy).getRecordArrayAlive()[1].getAttributeString("名前"));
	}

	@Test
	public void malformedOrEmptyInputIsRefused() throws Exception {
		File file = folder.newFile("bad.shp");
		assertTrue(SHPWriteUtil.writeShpFile(createPolygons(file, 2), file, report, null, false));
		// 2番目のレコード（位置は .shx の2番目の値）の内容の長さをファイルより長くする
		long second;
		try (RandomAccessFile shx = new RandomAccessFile(new File(folder.getRoot(), "bad.shx"), "r")) {
			shx.seek(100 + 8);
			second = shx.readInt() * 2L;
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.seek(second + 4);
			raf.writeInt(100000);
		}
		assertNull(read(file));
		assertTrue(log.toString().contains("内容の長さ=200000 が不正です"));

		// シェープファイルでない
		File text = folder.newFile("text.shp");
		Files.write(text.toPath(), new byte[120]);
		assertNull(read(text));
		assertEquals(-1, SHPReader.readShpType(folder.newFile("empty.shp")));

		// 生きているレコードが無いデータは書かない
		SHPData shpData = createPolygons(file, 1);
		shpData.getRecordList().get(0).setDeleted(true);
		assertFalse(SHPWriteUtil.writeShpFile(shpData, new File(folder.getRoot(), "none.shp"), report, null, false));
		assertFalse(new File(folder.getRoot(), "none.shp").exists());
		assertNull(SHPUtil.listupShpFiles(folder.newFolder("nothing"), report));
	}

	@Test
	public void prjHoldsZoneOrigin() throws Exception {
		File file = new File(folder.getRoot(), "p.shp");
		assertTrue(PRJWriter.writePrjFile(file.getAbsolutePath(), 9, report));
		String prj = new String(Files.readAllBytes(new File(folder.getRoot(), "p.prj").toPath()), StandardCharsets.UTF_8);
		assertTrue(prj, prj.contains("PARAMETER[\"Central_Meridian\",139.8333333333]"));
		assertTrue(prj, prj.contains("PARAMETER[\"Latitude_Of_Origin\",36.0]"));
		assertFalse(PRJWriter.writePrjFile(file.getAbsolutePath(), 20, report));
		assertArrayEquals(new String[] { "p.prj" }, folder.getRoot().list());
	}
}
