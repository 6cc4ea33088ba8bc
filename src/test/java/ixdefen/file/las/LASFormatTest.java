package ixdefen.file.las;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.Reportable;

/**
 * LASの読み書き: 仕様のバイト並びで手書きしたファイルを読む、LASWriterが書いたものを読み戻す、不正なヘッダ
 */
public class LASFormatTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 報告を文字列にためる */
	static class Report implements Reportable {
		final StringBuilder text = new StringBuilder();
		public void report(String message) { text.append(message).append('\n'); }
		public void report(int category, String message) { text.append(message).append('\n'); }
		public void report(int category, int resultCategory, String message) { text.append(message).append('\n'); }
		public void reportOpen(File reportFile, String charset) { text.append("open ").append(reportFile).append('\n'); }
		public void reportOpen(URL reportUrl, String charset) { }
		public void reportSave(File reportFile, String charset) { text.append("save ").append(reportFile).append('\n'); }
		public void showLastRow() { }
	}

	/** ASPRS LAS の公開ヘッダを仕様どおりに書く (1.2は227バイト、1.4は375バイト) */
	private static ByteBuffer header(int minor, int format, int recordLength, long count, byte[] vlr, int numVlr) {
		int size = minor >= 4 ? 375 : 227;
		ByteBuffer bb = ByteBuffer.allocate(size + vlr.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.put("LASF".getBytes(StandardCharsets.US_ASCII));
		bb.putShort((short) 7).putShort((short) 1);		// File Source ID, Global Encoding (adjusted GPS time)
		bb.put(new byte[16]);							// GUID
		bb.put((byte) 1).put((byte) minor);
		bb.put(Arrays.copyOf("TEST SYSTEM".getBytes(StandardCharsets.US_ASCII), 32));
		bb.put(Arrays.copyOf("HAND WRITTEN".getBytes(StandardCharsets.US_ASCII), 32));
		bb.putShort((short) 100).putShort((short) 2020);
		bb.putShort((short) size);
		bb.putInt(size + vlr.length);
		bb.putInt(numVlr);
		bb.put((byte) format);
		bb.putShort((short) recordLength);
		bb.putInt(minor >= 4 ? 0 : (int) count);
		for (int ii = 0; ii < 5; ii++) bb.putInt(0);
		bb.putDouble(0.01).putDouble(0.01).putDouble(0.001);
		bb.putDouble(1000.0).putDouble(2000.0).putDouble(0.0);
		bb.putDouble(1003.0).putDouble(1001.0).putDouble(2003.0).putDouble(2001.0).putDouble(13.0).putDouble(11.0);
		if (minor >= 4) {
			bb.putLong(0).putLong(0).putInt(0).putLong(count);
			for (int ii = 0; ii < 15; ii++) bb.putLong(0);
		}
		bb.put(vlr);
		return bb;
	}

	private File write(String name, byte[]... parts) throws IOException {
		File file = new File(folder.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (byte[] part : parts) out.write(part);
		}
		return file;
	}

	private static LASPoint[] read(File file, Report report) {
		LASReader reader = new LASReader();
		assertTrue(report.text.toString(), reader.readLasFile(file, null, report, false, null));
		return reader.getLasPoint();
	}

	@Test
	public void readsHandWrittenFilesOfVersion12And14() throws IOException {
		// VLR: reserved, user ID, record ID, length after header, description, 4 bytes of data
		ByteBuffer vlr = ByteBuffer.allocate(54 + 4).order(ByteOrder.LITTLE_ENDIAN);
		vlr.putShort((short) 0).put(Arrays.copyOf("TESTUSER".getBytes(StandardCharsets.US_ASCII), 16)).putShort((short) 1)
			.putShort((short) 4).put(new byte[32]).put(new byte[] {1, 2, 3, 4});

		// 1.2 形式3: XYZ, intensity, flags(return 2 of 3), class byte (class 2 + withheld), rank, user, source, GPS, RGB
		ByteBuffer p3 = ByteBuffer.allocate(34).order(ByteOrder.LITTLE_ENDIAN);
		p3.putInt(150).putInt(250).putInt(12345).putShort((short) 500).put((byte) (2 | (3 << 3)))
			.put((byte) (2 | 0x80)).put((byte) -15).put((byte) 9).putShort((short) 77).putDouble(1234.5)
			.putShort((short) 65535).putShort((short) 256).putShort((short) 0);
		File las12 = write("v12.las", header(2, 3, 34, 1, vlr.array(), 1).array(), p3.array());
		Report report = new Report();
		LASPoint[] points = read(las12, report);
		assertEquals(1, points.length);
		LASPoint p = points[0];
		assertEquals(1001.5, p.x, 1e-9);
		assertEquals(2002.5, p.y, 1e-9);
		assertEquals(12.345, p.z, 1e-9);
		assertEquals(500, p.getIntensity());
		assertEquals(2, p.getReturnNumber());
		assertEquals(3, p.getNumberOfReturns());
		assertEquals(2, p.getClassification());
		assertEquals(-15, p.getScanAngleRank());
		assertEquals(9, p.getUserData());
		assertEquals(77, p.getPointSourceID());
		assertEquals(1234.5, p.getGPSTimes(), 0.0);
		assertEquals(65535, p.getR());
		assertEquals(256, p.getG());
		LASHeader h = p.getLasHeader();
		assertEquals(1, h.getNumberOfVariableLengthRecords());
		assertArrayEquals(vlr.array(), h.getVariableLengthRecord());
		assertTrue(h.hasRGB());
		assertFalse(h.isGpsTimeWeek());
		assertEquals("HAND WRITTEN", h.getGenerationSoftware());

		// 1.4 形式6: return 5 of 7 (4bit each), flags, class 40, user, scan angle 0.006度単位, source, GPS
		ByteBuffer p6 = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
		p6.putInt(-100).putInt(0).putInt(-2000).putShort((short) 7).put((byte) (5 | (7 << 4))).put((byte) 0x40)
			.put((byte) 40).put((byte) 3).putShort((short) 5000).putShort((short) 65000).putDouble(-2.25);
		File las14 = write("v14.las", header(4, 6, 30, 1, new byte[0], 0).array(), p6.array());
		LASPoint q = read(las14, new Report())[0];
		assertEquals(999.0, q.x, 1e-9);
		assertEquals(-2.0, q.z, 1e-9);
		assertEquals(5, q.getReturnNumber());
		assertEquals(7, q.getNumberOfReturns());
		assertEquals(40, q.getClassification());
		assertEquals(5000, q.getScanAngleShort());
		assertEquals(30, q.getScanAngleRank());
		assertEquals(65000, q.getPointSourceID());
		assertEquals(-2.25, q.getGPSTimes(), 0.0);
		assertEquals(1, q.getLasHeader().getNumberOfPointRecords());
		assertFalse(q.hasColor());
	}

	@Test
	public void roundTripsWhatLasWriterWrote() throws IOException {
		File las12 = write("v12.las", header(2, 1, 28, 3, new byte[0], 0).array(),
			point1(100, 100, 100, 10, (byte) (1 | 1 << 3), (byte) 2, 1.0),
			point1(200, 300, 400, 20, (byte) (1 | 2 << 3), (byte) 5, 2.0),
			point1(300, 100, 50, 30, (byte) (2 | 2 << 3), (byte) 5, 3.0));
		LASReader reader = new LASReader();
		Report report = new Report();
		assertTrue(reader.readLasFile(las12, null, report, false, null));
		LASPoint[] original = reader.getLasPoint();
		LASHeader header = reader.getLasHeader();

		// 同じ形式、形式6 (1.4)、形式2 (色) に書いて読み戻す
		for (int format : new int[] {1, 6, 2}) {
			File out = new File(folder.getRoot(), "out" + format + ".las");
			int count = new LASWriter().saveLasFile1(header, original, header.getGenerationSoftware0(), 0, format, null, out, true, "test");
			assertEquals(3, count);
			LASReader back = new LASReader();
			assertTrue(back.readLasFile(out, null, report, true, null));
			LASPoint[] points = back.getLasPoint();
			LASHeader h = back.getLasHeader();
			assertEquals(format, h.getPointDataFormatID1());
			assertEquals(format >= 6 ? 4 : 2, h.getVersionMinor0());
			assertEquals(3, h.getNumberOfPointRecords());
			assertEquals(2, h.getNumberOfPointsByReturn()[0]);
			assertEquals(1, h.getNumberOfPointsByReturn()[1]);
			assertEquals(1001.0, h.getRect3dHeader().minX, 1e-9);
			assertEquals(2003.0, h.getRect3dHeader().maxY, 1e-9);
			for (int ii = 0; ii < 3; ii++) {
				assertEquals(original[ii].x, points[ii].x, 1e-9);
				assertEquals(original[ii].y, points[ii].y, 1e-9);
				assertEquals(original[ii].z, points[ii].z, 1e-9);
				assertEquals(original[ii].getIntensity(), points[ii].getIntensity());
				assertEquals(original[ii].getReturnNumber(), points[ii].getReturnNumber());
				assertEquals(original[ii].getNumberOfReturns(), points[ii].getNumberOfReturns());
				assertEquals(original[ii].getClassification(), points[ii].getClassification());
				assertEquals(format == 2 ? 0.0 : original[ii].getGPSTimes(), points[ii].getGPSTimes(), 0.0);
			}
			assertEquals("HAND WRITTEN", h.getGenerationSoftware());
		}

		// ライセンスが無いときは10点中8点: 10点を書くと8点
		LASPoint[] ten = new LASPoint[10];
		for (int ii = 0; ii < 10; ii++) ten[ii] = original[ii % 3];
		File trial = new File(folder.getRoot(), "trial.las");
		assertEquals(8, new LASWriter().saveLasFile1(header, ten, null, 0, 1, null, trial, false, null));
		assertEquals(8, LASReaderUtil.readLasFile(trial, null, report, false, null).getPointSize());
	}

	private static byte[] point1(int x, int y, int z, int intensity, byte flags, byte classification, double gps) {
		ByteBuffer bb = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(x).putInt(y).putInt(z).putShort((short) intensity).put(flags).put(classification)
			.put((byte) 0).put((byte) 0).putShort((short) 1).putDouble(gps);
		return bb.array();
	}

	@Test
	public void rejectsMalformedHeadersAndReadsOnlyWholeRecords() throws IOException {
		byte[] good = header(2, 0, 20, 2, new byte[0], 0).array();
		Report report = new Report();

		byte[] badSignature = good.clone();
		badSignature[0] = 'X';
		assertFalse(new LASReader().readLasFile(write("sig.las", badSignature), null, report, false, null));
		assertTrue(report.text.toString().contains("LASF"));

		byte[] badVersion = good.clone();
		badVersion[24] = 2;
		assertFalse(new LASReader().readLasHeader(write("ver.las", badVersion), report, false));

		byte[] shortRecord = good.clone();
		ByteBuffer.wrap(shortRecord).order(ByteOrder.LITTLE_ENDIAN).putShort(105, (short) 10);
		assertFalse(new LASReader().readLasFile(write("len.las", shortRecord), null, report, false, null));

		assertFalse(new LASReader().readLasFile(write("empty.las"), null, report, false, null));
		assertNull(LASReaderUtil.readLasHeader(write("tiny.las", new byte[] {'L', 'A', 'S', 'F'}), report));

		// 2点と書いてあるのに1点と半分しか無い: 1点だけ読む
		byte[] point = new byte[20];
		File truncated = write("cut.las", good, point, new byte[10]);
		LASReader reader = new LASReader();
		assertTrue(reader.readLasFile(truncated, null, report, false, null));
		assertEquals(1, reader.getLasPoint().length);

		// readByRect: ヘッダの範囲の外の点は読み飛ばす (0,0,0 は 1001～1003 の外)
		File outside = write("out.las", good, point, point);
		assertEquals(0, LASReaderUtil.readLasFile(outside, null, report, true, null).getPointSize());

		// 点を配列にためずに受け取る
		ArrayList<LASPoint> streamed = new ArrayList<LASPoint>();
		LASReader streaming = new LASReader();
		streaming.setLasPointProcessable(streamed::add);
		assertTrue(streaming.readLasFile(outside, null, report, false, null));
		assertEquals(2, streamed.size());
		assertNull(streaming.getLasPoint());
	}
}
