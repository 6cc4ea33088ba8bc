package ixdefen.main.jpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffDirectoryType;
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfoSRational;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.exif.ExifUpdateUtil;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.util.SheetUtil;
import ixdefen.main.bmp.BMPPhotoClipping0Action;
import ixdefen.util.AppOpt;

/**
 * JPEG の EXIF のジョブを、メニューと同じに作ったアクションで小さな写真に対して動かす（試用版）
 */
public class JPGJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 撮影位置、高度 300m、東向き、焦点距離 4.5mm、画像の幅と高さ、カメラの仰角 -30.5 度の EXIF を持つ写真を count 枚 */
	private File photos(int count) throws Exception {
		File tmp = folder.newFolder("tmp");
		File dir = folder.newFolder("jpg");
		for (int ii = 0; ii < count; ii++) {
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(Color.orange);
			g.fillRect(0, 0, 64, 48);
			File plain = new File(tmp, "p" + ii + ".jpg");
			ImageIO.write(image, "jpeg", plain);
			File gps = new File(tmp, "g" + ii + ".jpg");
			assertTrue(ExifUpdateUtil.setExifGPSTag(plain, 72, "MK", "MD", 4.5, (short) 24, 35.68 + ii * 0.001,
				139.76, 300.0, 90.0, gps));
			TiffOutputSet outputSet = ((JpegImageMetadata) Imaging.getMetadata(gps)).getExif().getOutputSet();
			TiffOutputDirectory exif = outputSet.getOrCreateExifDirectory();
			exif.add(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH, (short) 64);
			exif.add(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH, (short) 48);
			exif.add(new TagInfoSRational("CameraElevationAngle", 0x9405, TiffDirectoryType.EXIF_DIRECTORY_EXIF_IFD), new RationalNumber(-61, 2));
			try (OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(dir, "p" + ii + ".jpg")))) {
				new ExifRewriter().updateExifMetadataLossless(gps, os, outputSet);
			}
		}
		return dir;
	}

	@Test
	public void listupWritesTheExifOfEachPhotoToCsv() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File jpg = photos(2);
		File csv = new File(folder.getRoot(), "exif.csv");
		File kml = folder.newFolder("kml");
		JPGExifListupInformation0Action action = new JPGExifListupInformation0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("l.ini"), "jTextFieldOpenJpg", jpg.getAbsolutePath(),
			"jTextFieldSaveKml", kml.getAbsolutePath(), "jTextFieldSaveCsv", csv.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		// 幅,高さ,（EXIFの）幅,高さ,緯度,経度,標高,方位の基準,方位,焦点距離,35mm判換算焦点距離
		assertTrue(text, text.contains("p0.jpg,64,48,,64,48,35.680000,139.760000,300.000,T,90.000,4.5,24,"));
		assertTrue(text, text.contains("p1.jpg,64,48,,64,48,35.681000,"));
	}

	@Test
	public void pyramidAndTagJobsWriteOneFilePerPhoto() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File jpg = photos(2);
		File kml = folder.newFolder("kml");
		JPGExifToKml0Action pyramid = new JPGExifToKml0Action(AppOpt.isLicenseOK(), appMediator);
		pyramid.processDialogForBatch(AppFixture.writeIni(folder.newFile("k.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenJpg", jpg.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8", "jTextFieldFocalLength", "4.5", "jTextFieldSensorWidth", "6.17",
			"jTextFieldSensorHeight", "4.55", "jCheckBoxSaveKmlPyramid", "true", "jTextFieldSaveKmlPyramid", kml.getAbsolutePath()),
			appMediator.getLandReport());
		pyramid.processBatch();
		String text = new String(Files.readAllBytes(new File(kml, "p1_4.5_6.17_4.55.kml").toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("139.76"));
		// 東向きの写真の底は、画像の高さ（4.55mm、300 × 4.55 / 4.5 ≒ 303m）が東西、幅（6.17mm ≒ 411m）が南北
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(139\\.\\d+),(35\\.\\d+)").matcher(text);
		while (matcher.find()) {
			assertTrue(BL2XY.calcXYDegree(Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)), 9));
			minX = Math.min(minX, BL2XY.coordinateX);
			maxX = Math.max(maxX, BL2XY.coordinateX);
			minY = Math.min(minY, BL2XY.coordinateY);
			maxY = Math.max(maxY, BL2XY.coordinateY);
		}
		assertEquals(300 * 4.55 / 4.5, maxX - minX, 1.0);
		assertEquals(300 * 6.17 / 4.5, maxY - minY, 1.0);

		File tags = folder.newFolder("tags");
		JPGToTagXml0Action toXml = new JPGToTagXml0Action(AppOpt.isLicenseOK(), appMediator);
		toXml.processDialogForBatch(AppFixture.writeIni(folder.newFile("t.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenJpg", jpg.getAbsolutePath(),
			"jCheckBoxSaveXml", "true", "jTextFieldSaveXml", tags.getAbsolutePath(),
			"jCheckBoxSaveCsv", "true", "jTextFieldSaveCsv", tags.getAbsolutePath()), appMediator.getLandReport());
		toXml.processBatch();
		assertTrue(new File(tags, "p0.xml").isFile());
		String csv = new String(Files.readAllBytes(new File(tags, "p1.csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("GPSLatitude"));
	}

	@Test
	public void pyramidKeepsTheFractionOfGpsMinutes() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File photo = new File(photos(1), "p0.jpg");
		// 緯度を 35度 40.8分 0秒 (35.68度) と、分に端数のある書き方にする
		TiffOutputSet outputSet = ((JpegImageMetadata) Imaging.getMetadata(photo)).getExif().getOutputSet();
		TiffOutputDirectory gps = outputSet.getOrCreateGPSDirectory();
		gps.removeField(GpsTagConstants.GPS_TAG_GPS_LATITUDE);
		gps.add(GpsTagConstants.GPS_TAG_GPS_LATITUDE, RationalNumber.valueOf(35), new RationalNumber(408, 10), RationalNumber.valueOf(0));
		File jpg = folder.newFolder("minutes");
		try (OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(jpg, "p0.jpg")))) {
			new ExifRewriter().updateExifMetadataLossless(photo, os, outputSet);
		}
		File kml = folder.newFolder("kml");
		JPGExifToKml0Action pyramid = new JPGExifToKml0Action(AppOpt.isLicenseOK(), appMediator);
		pyramid.processDialogForBatch(AppFixture.writeIni(folder.newFile("k.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenJpg", jpg.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8", "jTextFieldFocalLength", "4.5", "jTextFieldSensorWidth", "6.17",
			"jTextFieldSensorHeight", "4.55", "jCheckBoxSaveKmlPyramid", "true", "jTextFieldSaveKmlPyramid", kml.getAbsolutePath()),
			appMediator.getLandReport());
		pyramid.processBatch();
		String text = new String(Files.readAllBytes(new File(kml, "p0_4.5_6.17_4.55.kml").toPath()), StandardCharsets.UTF_8);
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("139\\.\\d+,(35\\.\\d+)").matcher(text);
		int count = 0;
		for (; matcher.find(); count++) {
			// 底の四隅は撮影位置から 300m 以内
			assertEquals(35.68, Double.parseDouble(matcher.group(1)), 0.003);
		}
		assertTrue(count > 0);
	}

	@Test
	public void clippingCutsFullHdToFourByThree() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		ImageIO.write(new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB), "jpeg", new File(in, "hd.jpg"));
		JPGPhotoClipping0Action action = new JPGPhotoClipping0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("c.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenJpg", in.getAbsolutePath(),
			"jRadioButton_from_1920_1080_to_1440_1080", "true", "jRadioButton_from_1920_1080_to_1620_1080", "false",
			"jTextFieldSaveJpg", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		BufferedImage clipped = ImageIO.read(new File(out, "hd.jpg"));
		assertEquals(1440, clipped.getWidth());
		assertEquals(1080, clipped.getHeight());
	}

	@Test
	public void bmpClippingShrinksIntoTheMiddle() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.blue);
		g.fillRect(0, 0, 40, 40);
		File in = new File(folder.getRoot(), "a.bmp");
		ImageIO.write(image, "bmp", in);
		File out = new File(folder.getRoot(), "b.bmp");
		BMPPhotoClipping0Action action = new BMPPhotoClipping0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("b.ini"),
			"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
			"jTextFieldOpenBmp", in.getAbsolutePath(), "jTextFieldSaveBmp", out.getAbsolutePath(),
			"jCheckBoxProcessShrink0", "true", "jTextFieldProcessShrink0", "0.5"), appMediator.getLandReport());
		action.processBatch();
		BufferedImage result = ImageIO.read(out);
		assertEquals(40, result.getWidth());
		assertEquals(Color.blue.getRGB(), result.getRGB(20, 20));
		assertTrue(result.getRGB(2, 2) != Color.blue.getRGB());
	}

	@Test
	public void bmpClippingSavesAnImageShrunkByOnePixel() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.blue);
		g.fillRect(0, 0, 40, 40);
		File in = new File(folder.getRoot(), "a99.bmp");
		ImageIO.write(image, "bmp", in);
		File out = new File(folder.getRoot(), "b99.bmp");
		BMPPhotoClipping0Action action = new BMPPhotoClipping0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("b99.ini"),
			"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
			"jTextFieldOpenBmp", in.getAbsolutePath(), "jTextFieldSaveBmp", out.getAbsolutePath(),
			"jCheckBoxProcessShrink0", "true", "jTextFieldProcessShrink0", "0.99"), appMediator.getLandReport());
		action.processBatch();
		// 40 x 0.99 = 39 画素、左上に寄せる
		BufferedImage result = ImageIO.read(out);
		assertEquals(40, result.getWidth());
		assertEquals(Color.blue.getRGB(), result.getRGB(0, 0));
		assertTrue(result.getRGB(39, 39) != Color.blue.getRGB());
	}

	@Test
	public void obliquePhotosToCameraLinesAndSimpleOrthos() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File jpg = photos(2);
		File kml = folder.newFolder("kml");
		File csv = new File(folder.getRoot(), "camera.csv");
		JPGExifToKml1Action lines = new JPGExifToKml1Action(AppOpt.isLicenseOK(), appMediator);
		lines.processDialogForBatch(AppFixture.writeIni(folder.newFile("k.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenJpg", jpg.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8", "jTextFieldSegmentLength", "100", "jTextFieldSaveKmlPoint", kml.getAbsolutePath(),
			"jCheckBoxSaveKml", "true", "jTextFieldSaveKml", kml.getAbsolutePath(),
			"jCheckBoxSaveCsv", "true", "jTextFieldSaveCsv", csv.getAbsolutePath(), "jCheckBoxSaveCsvForEdit", "true",
			"jTextFieldSaveCsvForEdit", new File(kml, "edit.csv").getAbsolutePath()), appMediator.getLandReport());
		lines.processBatch();
		assertTrue(new File(kml, "p1.kml").isFile());
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("p1.jpg,64,48,,64,48,35.681000,139.760000,300.000,T,90.000,"));
		// 編集用CSVのカメラの仰角（EXIF 0x9405 の SRATIONAL -61/2）
		text = new String(Files.readAllBytes(new File(kml, "edit.csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains(",,p1.jpg,35.681000,139.760000,300.000,90.000,,-30.5,"));

		File ortho = folder.newFolder("ortho");
		JPGExifToJpg0Action toOrtho = new JPGExifToJpg0Action(AppOpt.isLicenseOK(), appMediator);
		toOrtho.processDialogForBatch(AppFixture.writeIni(folder.newFile("o.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenJpg", jpg.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8", "jTextFieldSearchDistance", "500", "jTextFieldSamplingPitch", "4",
			"jTextFieldAngleOfDepressionMin", "30", "jTextFieldAngleOfDepressionMax", "30", "jTextFieldTerrainElevation", "0",
			"jTextFieldGridSize", "5", "jTextFieldSavePng", ortho.getAbsolutePath()), appMediator.getLandReport());
		toOrtho.processBatch();
		// 東向き(方位 90)、俯角 30 度の簡易オルソとワールドファイル
		assertTrue(new File(ortho, "p0_090.0_30.0.png").isFile());
		assertTrue(new File(ortho, "p0_090.0_30.0.pgw").isFile());
	}

	@Test
	public void oneObliquePhotoToCameraKmlOnly() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File jpg = photos(1);
		File point = folder.newFolder("point");
		JPGExifToKml1Action lines = new JPGExifToKml1Action(AppOpt.isLicenseOK(), appMediator);
		lines.processDialogForBatch(AppFixture.writeIni(folder.newFile("k1.ini"),
			"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
			"jTextFieldOpenJpg", new File(jpg, "p0.jpg").getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
			"jTextFieldSegmentLength", "100", "jTextFieldSaveKmlPoint", point.getAbsolutePath(),
			"jCheckBoxSaveKml", "false", "jCheckBoxSavePng", "false", "jCheckBoxSaveCsv", "false",
			"jCheckBoxSaveCsvForEdit", "false"), appMediator.getLandReport());
		lines.processBatch();
		assertTrue(new File(point, "p0.kml").isFile());
	}

	@Test
	public void obliquePhotoToLasOnTheTerrain() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File jpg = photos(1);
		// 撮影位置 (第IX系) の東に 900m × 600m の平らな地形 (Z=0、50m 格子) を、撮影位置の図郭名の TIN(.txt) に書く
		assertTrue(BL2XY.calcXYDegree(139.76, 35.68, 9));
		double x = BL2XY.coordinateX, y = BL2XY.coordinateY;
		String sheet = SheetUtil.calcSheetRectFromPoint(9, 2500, false, false, x, y, null, appMediator.getLandReport());
		File tin = folder.newFolder("tin");
		StringBuilder text = new StringBuilder();
		for (int ii = 0; ii < 18; ii++) {
			for (int jj = 0; jj < 12; jj++) {
				double x0 = x + ii * 50, y0 = y - 300 + jj * 50, x1 = x0 + 50, y1 = y0 + 50;
				text.append(x0 + "," + y0 + ",0," + x1 + "," + y0 + ",0," + x1 + "," + y1 + ",0\n");
				text.append(x0 + "," + y0 + ",0," + x1 + "," + y1 + ",0," + x0 + "," + y1 + ",0\n");
			}
		}
		Files.write(new File(tin, sheet + ".txt").toPath(), text.toString().getBytes(StandardCharsets.US_ASCII));
		File las = folder.newFolder("las");
		JPGExifToLas0Action action = new JPGExifToLas0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("l.ini"),
			"jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenJpg", jpg.getAbsolutePath(),
			"jTextFieldOpenTinTxt", tin.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
			"jTextFieldSearchDistance", "800", "jTextFieldSamplingPitch", "4",
			"jTextFieldAngleOfDepressionMin", "30", "jTextFieldAngleOfDepressionMax", "30",
			"jCheckBoxSaveLas", "true", "jTextFieldSaveLas", las.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		// 東向き、俯角 30 度の写真の画素が、高度 300m から見下ろした地表 (Z=0) の点になる
		LASData lasData = LASReaderUtil.readLasFile(new File(las, "p0_090.0_30.0.las"), null, appMediator.getLandReport(), false, null);
		assertTrue(lasData.getLasPoint().length > 50);
		for (Point3d point : lasData.getLasPoint()) {
			assertEquals(0.0, point.z, 0.01);
			assertTrue(point.toString(), point.x - x > 150 && point.x - x < 800);
		}
	}
}
