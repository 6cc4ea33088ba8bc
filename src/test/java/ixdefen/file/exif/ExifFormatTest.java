package ixdefen.file.exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.SimpleReport;

/**
 * 写真の EXIF の書き込みと読み出し
 */
public class ExifFormatTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void gpsTagsWrittenAreReadByBothReaders() throws Exception {
		File plain = new File(folder.getRoot(), "p.jpg");
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpeg", plain);
		File tagged = new File(folder.getRoot(), "t.jpg");
		assertTrue(ExifUpdateUtil.setExifGPSTag(plain, 96, "MAKER", "MODEL", 4.5, (short) 24, 35.681, 139.767,
			-12.5, 270.0, tagged));

		ExifInfo exifInfo = new ExifInfo(tagged);
		assertTrue(exifInfo.isValidBL());
		assertEquals(35.681, exifInfo.getDegreeB(), 1e-6);
		assertEquals(139.767, exifInfo.getDegreeL(), 1e-6);
		assertEquals(-12.5, exifInfo.getAltitude(), 1e-6);
		assertEquals(270.0, exifInfo.getDirection(), 1e-6);

		ExifReadInfo exifReadInfo = ExifReadInfoUtil.readJpgFile0(tagged, new SimpleReport());
		assertEquals("MODEL", exifReadInfo.getModel());
		assertEquals(4.5, exifReadInfo.getFocalLength(), 1e-6);
		assertEquals(24, exifReadInfo.getFocalLength35mmFormat());
		assertEquals(35.681, exifReadInfo.getGpsLatitude(), 1e-6);
		// 画素はそのまま
		assertEquals(16, ImageIO.read(tagged).getWidth());
	}

	@Test
	public void southWestPhotoHasNegativeLatitudeAndLongitude() throws Exception {
		File plain = new File(folder.getRoot(), "p.jpg");
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpeg", plain);
		File tagged = new File(folder.getRoot(), "sw.jpg");
		assertTrue(ExifUpdateUtil.setExifGPSTag(plain, null, null, null, null, null, -34.6, -58.4, null, null, tagged));
		// 南緯・西経は負の値
		ExifReadInfo exifReadInfo = ExifReadInfoUtil.readJpgFile0(tagged, new SimpleReport());
		assertEquals(-34.6, exifReadInfo.getGpsLatitude(), 1e-6);
		assertEquals(-58.4, exifReadInfo.getGpsLongitude(), 1e-6);
	}

	@Test
	public void photoWithoutExifOrNotAnImageHasNoPosition() throws Exception {
		File plain = new File(folder.getRoot(), "p.jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpeg", plain);
		assertFalse(new ExifInfo(plain).isValidBL());
		assertFalse(new ExifInfo(plain).isValidDirection());
		assertNull(ExifReadInfoUtil.readJpgFile0(plain, new SimpleReport()));
		File text = folder.newFile("x.jpg");
		assertFalse(new ExifInfo(text).isValidBL());
		// 同じファイルには書かない
		assertFalse(ExifUpdateUtil.setExifGPSTag(plain, null, null, null, null, null, 35.0, 139.0, null, null, plain));
	}
}
