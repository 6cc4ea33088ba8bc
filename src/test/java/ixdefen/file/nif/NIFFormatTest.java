package ixdefen.file.nif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * NIF2（.dat）の書き込みと読み込み：往復で同じ内容、書式の誤りは読まない
 */
public class NIFFormatTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final Charset MS932 = Charset.forName("MS932");

	@Test
	public void writtenFileIsReadBackAsTheSameElements() throws Exception {
		NIFData nifData = new NIFData(null, "a.dat");
		nifData.setSheetRect(new Rect2d(-100.0, 200.0, 300.0, 500.0));
		nifData.setScale(500, 500);
		nifData.addPolyline(1, 7102L, 9, 0, 0, 5, 10, 0, 5, true);
		nifData.addPolyline(1, 7102L, 9, 10, 0, 5, 10, 10, 6, true);
		// 同じ要素番号でも続かない線分は別の要素
		nifData.addPolyline(1, 7102L, 9, 50, 50, 0, 60, 60, 0, false);
		File first = new File(folder.newFolder(), "a.dat");
		assertTrue(new NIFWriter().writeNifFile(first.getAbsolutePath(), nifData, new SimpleReport(), false));

		NIFData read = NIFReader.readNifFile(first, new SimpleReport());
		assertNotNull(read);
		File second = new File(folder.newFolder(), "a.dat");
		assertTrue(new NIFWriter().writeNifFile(second.getAbsolutePath(), read, new SimpleReport(), false));
		assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(second.toPath()));

		CheckInfo checkInfo = new CheckInfo(10);
		assertEquals(2, read.addToCheckInfo(checkInfo));
		assertEquals(3, checkInfo.size());
		assertEquals(3, checkInfo.getCheckSet(1).getPolyline3d().size());
	}

	@Test
	public void malformedFilesAreNotRead() throws Exception {
		String[] bad = {
			"NIF2,b.dat\r\nSCALE,500,500\r\nELEMENT,1,7102,9,2,2\r\n0.0,0.0\r\n1.0,x\r\nEND\r\n",
			"NIF2,b.dat\r\nELEMENT,1,7102,9,3,2\r\n0.0,0.0\r\n1.0,1.0\r\nEND\r\n",
			"NIF2,b.dat\r\nELEMENT,1,7102,9,2,3\r\n0.0,0.0\r\n1.0,1.0\r\n",
			"NIF2,b.dat\r\nSCALE,500,500\r\n",
			"DXF\r\nEND\r\n",
		};
		for (String text : bad) {
			File file = folder.newFile();
			Files.write(file.toPath(), text.getBytes(MS932));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			assertNull(text, NIFReader.readNifFile(file, new SimpleReport(new PrintStream(out, true, "UTF-8"))));
			assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("行目"));
		}
	}
}
