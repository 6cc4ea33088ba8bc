package ixdefen.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void bitsAreLeastSignificantFirst() {
		// LASの点形式0から5：リターン番号1、リターン数1
		byte b = Util.boolean8ToByte(new boolean[] {true, false, false, true, false, false, false, false});
		assertEquals(9, b);
		assertEquals(1, Util.boolean8ToIntSubstring(Util.byteToBoolean8(b), 0, 3));
		assertEquals(1, Util.boolean8ToIntSubstring(Util.byteToBoolean8(b), 3, 6));
		assertEquals(255, Util.getUnsignedInt((byte) -1));
		assertEquals(512, Util.getLowerPowerTwo(1000));
	}

	@Test
	public void littleEndianReads() throws Exception {
		byte[] bytes = {1, 0, 0, 0, (byte) 0xff, (byte) 0xff, 0, 0, 0, 0, 0, 0, (byte) 0xf0, 0x3f};
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		assertEquals(1, Util.readLittleEndianInt(in));
		assertEquals(65535, Util.readLittleEndianUnsignedShort(in));
		assertEquals(1.0, Util.readLittleEndianDouble(in), 0.0);
	}

	@Test
	public void trialKeepsEightOfTen() {
		assertEquals(8, Util.getCount80(10, true));
		assertEquals(10, Util.getCount80(10, false));
		int kept = 0;
		for (int ii = 0; ii < 10; ii++) {
			if (Util.isLicense80Output(ii, true)) {
				kept++;
			}
		}
		assertEquals(8, kept);
	}

	@Test
	public void copiesAndBackups() throws Exception {
		File src = folder.newFile("Map01.dm");
		Files.write(src.toPath(), new byte[] {1, 2, 3});
		File dest1 = new File(folder.getRoot(), "b.dm");
		File dest2 = new File(folder.getRoot(), "c.dm");
		assertTrue(Util.copyFileStream(src.getPath(), dest1.getPath()));
		assertEquals(0, Util.copyFileCmd(src, dest2));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dest2.toPath()));
		assertEquals(new File(folder.getRoot(), "Tin01.dm").getPath(), Util.getMapTinName(src.getPath(), src.getName()));
		assertTrue(Util.renameToBackup(dest1.getPath(), false, null));
		assertTrue(new File(dest1.getPath() + ".bak").exists() && !dest1.exists());
	}
}
