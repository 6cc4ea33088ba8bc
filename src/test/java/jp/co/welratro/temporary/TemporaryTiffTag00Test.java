package jp.co.welratro.temporary;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 引数の TIFF ファイルのタグを表示するプログラム。
 */
public class TemporaryTiffTag00Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void tagsOfTheTiffArePrinted() throws Exception {
		File tif = new File(folder.getRoot(), "a.tif");
		assertTrue(ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "tiff", tif));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream saved = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			TemporaryTiffTag00.main(new String[] { tif.getAbsolutePath() });
		} finally {
			System.setOut(saved);
		}
		String text = out.toString("UTF-8").replace("\r", "");
		assertTrue(text, text.contains("METADATA FOR FORMAT: javax_imageio_tiff_image_1.0"));
		assertTrue(text, text.contains("<TIFFField number=256 name=ImageWidth>\n            <TIFFShorts>\n                <TIFFShort value=3/>"));
		assertTrue(text, text.contains("<TIFFField number=257 name=ImageLength>\n            <TIFFShorts>\n                <TIFFShort value=2/>"));
	}
}
