package ixdefen.main.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;

/**
 * 画像メニューのジョブを、メニューと同じに作ったアクションで小さな画像に対して動かす（試用版）
 */
public class ImageJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 左半分が color、右半分が白の画像 */
	private File image(File dir, String name, int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(color);
		g.fillRect(0, 0, width / 2, height);
		File file = new File(dir, name);
		ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
		return file;
	}

	/** 行 y の、試用版の文字の無い（灰色の）画素の濃淡 */
	private static int rowGray(BufferedImage image, int y, int fromX, int toX) {
		for (int xx = fromX; xx < toX; xx++) {
			int rgb = image.getRGB(xx, y);
			if (((rgb >> 16) & 0xff) == (rgb & 0xff) && ((rgb >> 8) & 0xff) == (rgb & 0xff)) {
				return rgb & 0xff;
			}
		}
		throw new AssertionError("row " + y + " has no gray pixel");
	}

	@Test
	public void rotateFileTurnsQuarterAndSlightKeepsSize() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		File outSlight = folder.newFolder("slight");
		image(in, "a.png", 60, 40, Color.black);
		ImageRotateFileAction rotate = new ImageRotateFileAction(appMediator);
		rotate.processDialogForBatch(AppFixture.writeIni(folder.newFile("r.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "2",
			"jRadioButtonRotate090", "true", "jTextFieldSaveImage", out.getAbsolutePath()), appMediator.getLandReport());
		rotate.processBatch();
		BufferedImage turned = ImageIO.read(new File(out, "a.png"));
		assertEquals(40, turned.getWidth());
		assertEquals(60, turned.getHeight());
		// 時計回りに 90 度: 元の左（黒）が上になる
		assertEquals(0, rowGray(turned, 5, 0, 40));
		assertEquals(255, rowGray(turned, 55, 0, 40));
		// 270 度: 元の左（黒）が下になる
		rotate.processDialogForBatch(AppFixture.writeIni(folder.newFile("r270.ini"), "jRadioButtonRotate090", "false",
			"jRadioButtonRotate270", "true"), appMediator.getLandReport());
		rotate.processBatch();
		turned = ImageIO.read(new File(out, "a.png"));
		assertEquals(255, rowGray(turned, 5, 0, 40));
		assertEquals(0, rowGray(turned, 55, 0, 40));

		ImageRotateSlightAction slight = new ImageRotateSlightAction(appMediator);
		slight.processDialogForBatch(AppFixture.writeIni(folder.newFile("s.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "2",
			"jTextFieldRotateAngle", "2.0", "jTextFieldSaveImage", outSlight.getAbsolutePath()), appMediator.getLandReport());
		slight.processBatch();
		BufferedImage small = ImageIO.read(new File(outSlight, "a.png"));
		assertEquals(60, small.getWidth());
		assertEquals(40, small.getHeight());
	}

	@Test
	public void laplacianEdgeAndAffineWorkOnEveryImage() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		image(in, "a.png", 60, 60, Color.black);
		File outL = folder.newFolder("lap");
		ImageProcessLaplacianAction laplacian = new ImageProcessLaplacianAction(appMediator);
		laplacian.processDialogForBatch(AppFixture.writeIni(folder.newFile("l.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "2",
			"jTextFieldSaveImage", outL.getAbsolutePath()), appMediator.getLandReport());
		laplacian.processBatch();
		BufferedImage lap = ImageIO.read(new File(outL, "a.png"));
		// 黒と白の境（列 29, 30）だけが 255、平らなところは 0
		assertEquals(255, lap.getRGB(29, 50) & 0xff);
		assertEquals(0, rowGray(lap, 50, 5, 20));

		File outE = folder.newFolder("edge");
		ImageDetectEdgeAction edge = new ImageDetectEdgeAction(appMediator);
		edge.processDialogForBatch(AppFixture.writeIni(folder.newFile("e.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "2",
			"jTextFieldThreshold", "500", "jTextFieldSaveImage", outE.getAbsolutePath()), appMediator.getLandReport());
		edge.processBatch();
		BufferedImage edges = ImageIO.read(new File(outE, "a.png"));
		assertEquals(0xffffff, edges.getRGB(30, 50) & 0xffffff);
		assertEquals(0, rowGray(edges, 50, 40, 58));

		File outA = folder.newFolder("affine");
		ImageAffineTransformAction affine = new ImageAffineTransformAction(appMediator);
		affine.processDialogForBatch(AppFixture.writeIni(folder.newFile("a.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "2",
			"jTextFieldParameterA", "1", "jTextFieldParameterB", "0", "jTextFieldParameterC", "20",
			"jTextFieldParameterD", "0", "jTextFieldParameterE", "1", "jTextFieldParameterF", "0",
			"jTextFieldSaveImage", outA.getAbsolutePath()), appMediator.getLandReport());
		affine.processBatch();
		BufferedImage moved = ImageIO.read(new File(outA, "a.png"));
		// 右へ 20 画素: 列 0～19 は空き（黒）、黒と白の境は列 50
		assertEquals(0, rowGray(moved, 50, 45, 49));
		assertEquals(255, rowGray(moved, 50, 51, 59));
	}

	@Test
	public void overlapMoveAndJoinTestOfTwoImages() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		BufferedImage upper = new BufferedImage(64, 30, BufferedImage.TYPE_INT_RGB);
		BufferedImage lower = new BufferedImage(64, 30, BufferedImage.TYPE_INT_RGB);
		for (int yy = 0; yy < 30; yy++) {
			for (int xx = 0; xx < 64; xx++) {
				upper.setRGB(xx, yy, ((yy * 11 + xx * 3) % 256) * 0x010101);
				lower.setRGB(xx, yy, (((yy + 22) * 11 + xx * 3) % 256) * 0x010101);
			}
		}
		File fileUpper = new File(folder.getRoot(), "u.png");
		File fileLower = new File(folder.getRoot(), "l.png");
		ImageIO.write(upper, "png", fileUpper);
		ImageIO.write(lower, "png", fileLower);
		File csv = new File(folder.getRoot(), "overlap.csv");
		ImageCalcOverlapDotAction overlap = new ImageCalcOverlapDotAction(appMediator);
		overlap.processDialogForBatch(AppFixture.writeIni(folder.newFile("o.ini"),
			"jTextFieldOpenImage0", fileUpper.getAbsolutePath(), "jTextFieldOpenImage1", fileLower.getAbsolutePath(),
			"jTextFieldMinOverlap", "1", "jTextFieldMaxOverlap", "20", "jTextFieldSaveCsv", csv.getAbsolutePath()),
			appMediator.getLandReport());
		overlap.processBatch();
		List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		// 下の画像は上の画像の行 22 から: 重なりは 8 行で差は 0
		assertTrue(lines.toString(), lines.contains("8,0.000,*"));

		File test = new File(folder.getRoot(), "test.png");
		ImageProcess0Action process0 = new ImageProcess0Action(appMediator);
		process0.processDialogForBatch(AppFixture.writeIni(folder.newFile("p.ini"),
			"jTextFieldOpenImage0", fileUpper.getAbsolutePath(), "jTextFieldOpenImage1", fileLower.getAbsolutePath(),
			"jTextFieldMinOverlap", "1", "jTextFieldMaxOverlap", "20", "jTextFieldSaveImage", test.getAbsolutePath()),
			appMediator.getLandReport());
		process0.processBatch();
		BufferedImage joined = ImageIO.read(test);
		assertEquals(52, joined.getHeight());

		File in = folder.newFolder("frames");
		ImageIO.write(upper, "png", new File(in, "f1.png"));
		BufferedImage shifted = new BufferedImage(64, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = shifted.getGraphics();
		g.drawImage(upper, 3, -2, null);
		g.dispose();
		ImageIO.write(shifted, "png", new File(in, "f2.png"));
		// 読めない画像で終わる
		Files.write(new File(in, "f3.png").toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 0 });
		File moveCsv = new File(folder.getRoot(), "move.csv");
		ImageCalcMoveDotAction move = new ImageCalcMoveDotAction(appMediator);
		move.processDialogForBatch(AppFixture.writeIni(folder.newFile("m.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "2",
			"jTextFieldPointX", "30", "jTextFieldPointY", "15", "jTextFieldTemplateHalf", "5", "jTextFieldSearchRange", "5",
			"jTextFieldSaveCsv", moveCsv.getAbsolutePath()), appMediator.getLandReport());
		move.processBatch();
		List<String> moves = Files.readAllLines(moveCsv.toPath(), StandardCharsets.UTF_8);
		assertEquals("f1.png,f2.png,30,15,3,-2,0.000", moves.get(1));
		assertEquals(2, moves.size());
		assertTrue(appMediator.getLandReport().getText().contains(new File(in, "f3.png").getAbsolutePath() + " が読めません"));
	}

	@Test
	public void toOneFileJoinsPlacedImagesWithWorldFile() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File left = image(in, "a.png", 40, 30, Color.red);
		TFWDataUtil.writeWorldFile(left, new Rect2d(1000, 2000, 1040, 2030), 40, 30, appMediator.getLandReport());
		File right = image(in, "b.png", 40, 30, Color.blue);
		TFWDataUtil.writeWorldFile(right, new Rect2d(1040, 2000, 1080, 2030), 40, 30, appMediator.getLandReport());
		File out = new File(folder.getRoot(), "one.png");
		ImageToOneFile0Action action = new ImageToOneFile0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("o.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "0",
			"jRadioButtonAreaWhole", "true", "jTextFieldSaveImage", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		BufferedImage one = ImageIO.read(out);
		assertEquals(80, one.getWidth());
		assertEquals(30, one.getHeight());
		TFWData tfwData = new TFWData();
		assertTrue(tfwData.readWorldFile(new File(folder.getRoot(), "one.pgw").getAbsolutePath(), appMediator.getLandReport()));
		Rect2d rect2d = tfwData.getWorldRectangle(80, 30);
		assertEquals(1000.0, rect2d.minX, 1e-6);
		assertEquals(2030.0, rect2d.maxY, 1e-6);
	}

	@Test
	public void toOneFilePlacesImagesOfAnotherResolution() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		// 1m/画素 と 0.5m/画素 の画像を並べる（最初の画像の画素の大きさで保存する）
		File left = image(in, "a.png", 40, 30, Color.red);
		TFWDataUtil.writeWorldFile(left, new Rect2d(1000, 2000, 1040, 2030), 40, 30, appMediator.getLandReport());
		File right = image(in, "b.png", 80, 60, Color.blue);
		TFWDataUtil.writeWorldFile(right, new Rect2d(1040, 2000, 1080, 2030), 80, 60, appMediator.getLandReport());
		File out = new File(folder.getRoot(), "one.png");
		ImageToOneFile0Action action = new ImageToOneFile0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("o.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "0",
			"jRadioButtonAreaWhole", "true", "jTextFieldSaveImage", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		BufferedImage one = ImageIO.read(out);
		double unit = 80.0 / one.getWidth();
		// (1010.75, 2014.25) は赤、(1050.75, 2014.25) は青の所
		assertEquals(Color.red.getRGB(), one.getRGB((int) (10.75 / unit), (int) (15.75 / unit)));
		assertEquals(Color.blue.getRGB(), one.getRGB((int) (50.75 / unit), (int) (15.75 / unit)));
	}

	@Test
	public void readPictureListPutsPhotosOnTheCheckList() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		image(folder.getRoot(), "p1.jpg", 8, 8, Color.red);
		File list = folder.newFile("photo.csv");
		Files.write(list.toPath(), "写真,X,Y,Z\np1.jpg,100.5,200.5,10\np2.jpg,101,201,11\n".getBytes("MS932"));
		ImageReadPictureTxtAction action = new ImageReadPictureTxtAction(list, "開く 写真 test", appMediator);
		action.processBatch();
		CheckInfo checked = appMediator.getCheckInfoChecked1();
		assertEquals(1, checked.size());
		assertEquals("p1.jpg", checked.getCheckSet(0).getMessage());
		assertEquals(200.5, checked.getCheckSet(0).getPoint3d().y, 1e-9);
		assertNotNull(appMediator.getCheckInfoConfirm());
		assertEquals(1, appMediator.getCheckInfoConfirm().size());
	}

	@Test
	public void latitudeLongitudeImageToSheetsAndBack() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("bl");
		File xy = folder.newFolder("xy");
		File bl = folder.newFolder("bl30");
		File kml = folder.newFolder("kml");
		File photo = image(in, "c.png", 60, 60, Color.green);
		TFWDataUtil.writeWorldFile(photo, new Rect2d(139.74, 35.65, 139.75, 35.66), 60, 60, appMediator.getLandReport());
		ImageTransformBlToXy0Action toXy = new ImageTransformBlToXy0Action(AppOpt.isLicenseOK(), appMediator);
		toXy.processDialogForBatch(AppFixture.writeIni(folder.newFile("x.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "0", "jComboBoxCoordSystemNumber", "8",
			"jComboBoxMapLevel", "3", "jTextFieldSaveImage", xy.getAbsolutePath()), appMediator.getLandReport());
		toXy.processBatch();
		// 9系の地図情報レベル5000の図郭 LD27, LD28 にかかる
		File sheet = new File(xy, "09LD27.png");
		assertTrue(sheet.isFile());
		TFWData tfwData = new TFWData();
		assertTrue(tfwData.readWorldFile(new File(xy, "09LD27.pgw").getAbsolutePath(), appMediator.getLandReport()));
		BufferedImage sheetImage = ImageIO.read(sheet);
		Rect2d rect2d = tfwData.getWorldRectangle(sheetImage.getWidth(), sheetImage.getHeight());
		assertEquals(4000.0, rect2d.maxX - rect2d.minX, 1.0);

		ImageTransformXyToBl0Action toBl = new ImageTransformXyToBl0Action(AppOpt.isLicenseOK(), appMediator);
		toBl.processDialogForBatch(AppFixture.writeIni(folder.newFile("b.ini"),
			"jTextFieldOpenImage", xy.getAbsolutePath(), "jComboBoxFileExtension", "0", "jComboBoxCoordSystemNumber", "8",
			"jRadioButtonProcessOneToOne", "true", "jTextFieldSaveImageSizeX", "50", "jTextFieldSaveImageSizeY", "50",
			"jTextFieldSaveImage", bl.getAbsolutePath(), "jTextFieldSaveKml", kml.getAbsolutePath()), appMediator.getLandReport());
		toBl.processBatch();
		// 緯度経度 30秒ごとの画像（名前は北西の隅の緯度経度。図郭の画像がかかる 35度39分00秒、139度44分30秒 の画像を含む）
		assertTrue(new File(bl, "353900_1394430.png").isFile());
		assertTrue(kml.listFiles().length > 0);
	}

	@Test
	public void imagesToVideoAndFramesBackOutOfIt() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		image(in, "a.png", 64, 48, Color.red);
		image(in, "b.png", 64, 48, Color.blue);
		// MPEG-1 (.mpg) と MPEG-TS (.mts)
		for (String name : new String[] {"v.mpg", "v.mts"}) {
			File video = new File(folder.getRoot(), name);
			ImageToVideo0Action toVideo = new ImageToVideo0Action(AppOpt.isLicenseOK(), appMediator);
			toVideo.processDialogForBatch(AppFixture.writeIni(folder.newFile(name + ".ini"),
				"jTextFieldOpenImage", in.getAbsolutePath(), "jRadioButtonExtensionOpenPng", "true",
				"jRadioButtonExtensionOpenTif", "false", "jRadioButtonVideoSizeSameToImage", "true",
				"jRadioButtonVideoSize0720x0480", "false", "jTextFieldSaveVideo", video.getAbsolutePath()),
				appMediator.getLandReport());
			toVideo.processBatch();
			assertTrue(video.length() > 0);

			File frames = folder.newFolder(name + ".frames");
			ImageFromMp4Action fromMp4 = new ImageFromMp4Action(AppOpt.isLicenseOK(), appMediator);
			fromMp4.processDialogForBatch(AppFixture.writeIni(folder.newFile(name + ".f.ini"),
				"jTextFieldOpenMp4", video.getAbsolutePath(), "jTextFieldSamplingPitch", "24",
				"jTextFieldSavePng", frames.getAbsolutePath()), appMediator.getLandReport());
			fromMp4.processBatch();
			// 最初の画像 24 フレーム、切り替え 24、次の画像 24 の 72 フレームから 24 ごとに 3 枚
			assertEquals(name, 3, frames.listFiles().length);
			BufferedImage first = ImageIO.read(new File(frames, "000001.png"));
			assertEquals(64, first.getWidth());
			// 最初の画像の左半分は赤（符号化で少し変わる）
			int rgb = first.getRGB(5, 40);
			assertTrue(Integer.toHexString(rgb), ((rgb >> 16) & 0xff) > 200 && (rgb & 0xff) < 60);
			int last = ImageIO.read(new File(frames, "000003.png")).getRGB(5, 40);
			assertTrue(Integer.toHexString(last), (last & 0xff) > 200 && ((last >> 16) & 0xff) < 60);
		}
	}

	@Test
	public void photoPositionsFromALogAndFromTheExif() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		image(in, "p0.jpg", 16, 12, Color.red);
		image(in, "p1.jpg", 16, 12, Color.blue);
		File log = folder.newFile("log.csv");
		Files.write(log.toPath(), "p0.jpg,35.70,139.70,50,0,0,45\np1.jpg,35.71,139.71,55,0,0,90\n".getBytes(StandardCharsets.US_ASCII));
		File jpg = folder.newFolder("jpg");
		File kml = folder.newFolder("kml");
		ImageExifAddBl0Action addBl = new ImageExifAddBl0Action(AppOpt.isLicenseOK(), appMediator);
		addBl.processDialogForBatch(AppFixture.writeIni(folder.newFile("a.ini"), "jTextFieldOpenJpg", in.getAbsolutePath(),
			"jTextFieldOpenTxt", log.getAbsolutePath(), "jTextFieldSaveJpg", jpg.getAbsolutePath(),
			"jTextFieldSaveKml", kml.getAbsolutePath()), appMediator.getLandReport());
		addBl.processBatch();
		ixdefen.file.exif.ExifInfo exifInfo = new ixdefen.file.exif.ExifInfo(new File(jpg, "p1.jpg"));
		assertEquals(35.71, exifInfo.getDegreeB(), 1e-6);
		assertEquals(55.0, exifInfo.getAltitude(), 1e-6);
		assertEquals(90.0, exifInfo.getDirection(), 1e-6);
		assertTrue(new File(kml, "p0.kml").isFile());

		String menuName = "写真Exifから変換";
		File csv = new File(folder.getRoot(), "photo.csv");
		AppFixture.writeIni(ixdefen.swing.DialogInit.getFile(menuName, null), "jTextFieldFolderOpenJpg", jpg.getAbsolutePath(),
			"jComboBoxCoordSystemNumber", "8", "jTextFieldSaveCsv", csv.getAbsolutePath());
		ImageExifToShp1Action toShp = new ImageExifToShp1Action(AppOpt.isLicenseOK(), appMediator);
		java.lang.reflect.Field field = ImageExifToShp1Action.class.getDeclaredField("imageExifToShp1Dialog");
		field.setAccessible(true);
		field.set(toShp, new ImageExifToShp1Dialog(menuName, appMediator));
		toShp.processBatch();
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("p1.jpg,,35.71,139.7"));
		assertTrue(text, text.contains(",90.00"));
	}

	/** UAV のログの 1 行（27 列: 0 ミリ秒、2 緯度、3 経度、7 高度 ft、22 方位、26 撮影中） */
	private static String uavRow(int milli, double b, double l, double feet, double azimuth, int visible) {
		String[] column = new String[27];
		java.util.Arrays.fill(column, "0");
		column[0] = String.valueOf(milli);
		column[2] = String.valueOf(b);
		column[3] = String.valueOf(l);
		column[7] = String.valueOf(feet);
		column[22] = String.valueOf(azimuth);
		column[26] = String.valueOf(visible);
		return String.join(",", column);
	}

	@Test
	public void uavFramesTakeTheLogPositionAtTheirTime() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		image(in, "f0.jpg", 16, 12, Color.red);
		image(in, "f1.jpg", 16, 12, Color.blue);
		// 撮影は 1000 ミリ秒から、10 フレーム/秒: f1 は 1100 ミリ秒（1000 と 1200 の行の中間）
		File log = folder.newFile("log.csv");
		Files.write(log.toPath(), java.util.Arrays.asList("header", uavRow(900, 35.0, 139.0, 100, 0, 0),
			uavRow(1000, 35.0, 139.0, 100, 350, 1), uavRow(1200, 35.002, 139.002, 200, 10, 1)), StandardCharsets.US_ASCII);
		File jpg = folder.newFolder("jpg");
		File route = new File(folder.getRoot(), "route.kml");
		ImageExifAddBl1Action action = new ImageExifAddBl1Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("u.ini"), "jTextFieldOpenJpg", in.getAbsolutePath(),
			"jTextFieldOpenCsv", log.getAbsolutePath(), "jTextFieldFrameRate", "10", "jCheckBoxCompasHeadingDegree", "true",
			"jTextFieldSaveJpg", jpg.getAbsolutePath(), "jTextFieldSaveKmlPolylineWhole", route.getAbsolutePath()),
			appMediator.getLandReport());
		action.processBatch();
		ixdefen.file.exif.ExifInfo exifInfo = new ixdefen.file.exif.ExifInfo(new File(jpg, "f1.jpg"));
		assertEquals(35.001, exifInfo.getDegreeB(), 1e-6);
		assertEquals(150 * 0.3048, exifInfo.getAltitude(), 1e-3);
		// 350 度と 10 度の中間は北
		assertEquals(0.0, exifInfo.getDirection() % 360.0, 1e-6);
		// ログの全行の折れ線
		assertTrue(new String(Files.readAllBytes(route.toPath()), StandardCharsets.UTF_8).contains("139.002,35.002"));
	}

	@Test
	public void orthoOpensOnTheTwoDimensionalView() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File ortho = image(folder.getRoot(), "o.png", 40, 20, Color.green);
		TFWDataUtil.writeWorldFile(ortho, new Rect2d(500, 600, 540, 620), 40, 20, appMediator.getLandReport());
		ImageReadTiffAction action = new ImageReadTiffAction(ImageReadTiffAction.MENU_NAME_OPEN_ORTHO_0, appMediator);
		// ファイル選択と付ける部品を、画面で選んだのと同じにする
		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		chooser.setSelectedFiles(new File[] { ortho });
		ImageReadTiffPanel panel = new ImageReadTiffPanel(ImageReadTiffAction.MENU_NAME_OPEN_ORTHO_0, chooser);
		for (String name : new String[] { "jFileChooser", "imageReadTiffPanel" }) {
			java.lang.reflect.Field field = ImageReadTiffAction.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(action, name.equals("jFileChooser") ? chooser : panel);
		}
		action.processBatch();
		ImageMediator imageMediator = null;
		for (ImageMediator each : appMediator.getImageMediatorList(0)) {
			if (each.getImageData().getFileName().equals("o.png")) {
				imageMediator = each;
			}
		}
		assertNotNull(imageMediator);
		assertEquals(500.0, imageMediator.getBoundingBox().minX, 1e-9);
		assertEquals(620.0, imageMediator.getBoundingBox().maxY, 1e-9);
		assertEquals(40, imageMediator.getImageData().getWidth());
	}

	/** GeoTIFF のタグ（ModelPixelScale, ModelTiepoint）で緯度経度に置いた RGB の TIFF */
	private static File writeGeoTiff(File file, BufferedImage image, double minL, double maxB, double pitch) throws Exception {
		javax.imageio.ImageWriter writer = ImageIO.getImageWritersByFormatName("tif").next();
		javax.imageio.ImageWriteParam param = writer.getDefaultWriteParam();
		javax.imageio.plugins.tiff.TIFFDirectory directory = javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(
			writer.getDefaultImageMetadata(new javax.imageio.ImageTypeSpecifier(image), param));
		directory.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(
			new javax.imageio.plugins.tiff.TIFFTag("ModelPixelScale", 33550, 1 << javax.imageio.plugins.tiff.TIFFTag.TIFF_DOUBLE),
			javax.imageio.plugins.tiff.TIFFTag.TIFF_DOUBLE, 3, new double[] { pitch, pitch, 0 }));
		directory.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(
			new javax.imageio.plugins.tiff.TIFFTag("ModelTiepoint", 33922, 1 << javax.imageio.plugins.tiff.TIFFTag.TIFF_DOUBLE),
			javax.imageio.plugins.tiff.TIFFTag.TIFF_DOUBLE, 6, new double[] { 0, 0, 0, minL, maxB, 0 }));
		try (javax.imageio.stream.ImageOutputStream output = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(output);
			writer.write(null, new javax.imageio.IIOImage(image, null, directory.getAsMetadata()), param);
		}
		writer.dispose();
		return file;
	}

	@Test
	public void forestPixelsOfALandCoverGeoTiffBecomePolygons() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("alos");
		// 左の 3 列が落葉広葉樹（0xFF80FF00）、残りが水田
		BufferedImage cover = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
		for (int yy = 0; yy < 4; yy++) {
			for (int xx = 0; xx < 8; xx++) {
				cover.setRGB(xx, yy, xx < 3 ? 0xFF80FF00 : 0xFF0080FF);
			}
		}
		writeGeoTiff(new File(in, "c.tif"), cover, 139.7, 35.7, 0.0001);
		File png = folder.newFolder("png");
		File shp = folder.newFolder("shp");
		String menuName = "TIFF(画像)からポリゴン作成(ALOS)";
		AppFixture.writeIni(ixdefen.swing.DialogInit.getFile(menuName, null), "jTextFieldOpenTif", in.getAbsolutePath(),
			"jCheckBoxTargetGroup00", "true", "jCheckBoxTargetGroup01", "false",
			"jTextFieldSavePng", png.getAbsolutePath(), "jTextFieldSaveShp", shp.getAbsolutePath());
		ImageGeoTiffToPolygon0Action action = new ImageGeoTiffToPolygon0Action(AppOpt.isLicenseOK(), appMediator);
		java.lang.reflect.Field field = ImageGeoTiffToPolygon0Action.class.getDeclaredField("imageGeoTiffToPolygon0Dialog");
		field.setAccessible(true);
		field.set(action, new ImageGeoTiffToPolygon0Dialog(menuName, appMediator));
		action.processBatch();
		BufferedImage result = ImageIO.read(new File(png, "c.png"));
		// 森林の画素だけが残り、他は透明
		assertEquals(0xFF80FF00, result.getRGB(1, 1));
		assertEquals(0, result.getRGB(5, 1) >>> 24);
		// 試用版はポリゴン 12 (3 列 × 4 行) のうち 10 を保存する
		assertEquals(10, ixdefen.main.shp.SHPTestFiles.read(new File(shp, "c.shp")).getRecordCountAlive());
	}

	@Test
	public void forestLostBetweenTwoYearsBecomesPolygons() throws Exception {
		File past = folder.newFolder("past");
		File present = folder.newFolder("present");
		// 過去は全部が落葉広葉樹、現在は左の 3 列が水田
		BufferedImage forest = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
		BufferedImage changed = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
		for (int yy = 0; yy < 4; yy++) {
			for (int xx = 0; xx < 8; xx++) {
				forest.setRGB(xx, yy, 0xFF80FF00);
				changed.setRGB(xx, yy, xx < 3 ? 0xFF0080FF : 0xFF80FF00);
			}
		}
		writeGeoTiff(new File(past, "c.tif"), forest, 139.7, 35.7, 0.0001);
		writeGeoTiff(new File(present, "c.tif"), changed, 139.7, 35.7, 0.0001);
		File png = folder.newFolder("png");
		File shp = folder.newFolder("shp");
		assertTrue(ixdefen.main.GridDialogRunner.run(new ImageGeoTiffToPolygon2Action(AppOpt.isLicenseOK(), AppFixture.getAppMediator()),
			"TIFF(画像)からポリゴン作成(ALOS)2", null, "jTextFieldOpenTifPast", past.getAbsolutePath(),
			"jTextFieldOpenTifPresent", present.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8", "jCheckBoxRemoveAlone", "false",
			"jTextFieldSavePngPresent", png.getAbsolutePath(), "jTextFieldSaveShp", shp.getAbsolutePath()));
		// 変わった画素だけが現在の色で残る
		BufferedImage result = ImageIO.read(new File(png, "c.png"));
		assertEquals(0xFF0080FF, result.getRGB(1, 1));
		assertEquals(0, result.getRGB(5, 1) >>> 24);
		ixdefen.file.shp.SHPData data = ixdefen.main.shp.SHPTestFiles.read(new File(shp, "c.shp"));
		// 3 × 4 画素（東西 0.0001 度 ≒ 9.0m、南北 ≒ 11.1m）の 1 つのポリゴン
		assertEquals(1, data.getRecordCountAlive());
		assertEquals(3 * 9.03 * 4 * 11.09, data.getRecordArrayAlive()[0].getAttributeDouble("AREA"), 10);
	}

	@Test
	public void powerLineSpanImagesCutFromOrthos() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("ortho");
		File ortho = image(in, "o.png", 100, 100, Color.gray);
		TFWDataUtil.writeWorldFile(ortho, new Rect2d(0, 0, 100, 100), 100, 100, appMediator.getLandReport());
		// 名前, 始点Y, 始点X, 終点Y, 終点X, 延長, 幅, 画像の高さ
		File spans = folder.newFile("span.csv");
		Files.write(spans.toPath(), "span1,50,20,50,80,5,20,40\n".getBytes(StandardCharsets.US_ASCII));
		for (int variant = 0; variant < 2; variant++) {
			File out = folder.newFolder("out" + variant);
			File ini = AppFixture.writeIni(folder.newFile("p" + variant + ".ini"),
				"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtensionOpen", "0",
				"jTextFieldOpenCsv", spans.getAbsolutePath(), "jTextFieldSaveImage", out.getAbsolutePath(),
				"jComboBoxFileExtensionSave", "0");
			if (variant == 0) {
				ImageToPowerLineImageAction action = new ImageToPowerLineImageAction(AppOpt.isLicenseOK(), appMediator);
				action.processDialogForBatch(ini, appMediator.getLandReport());
				action.processBatch();
			} else {
				ImageToPowerLineImage0Action action = new ImageToPowerLineImage0Action(AppOpt.isLicenseOK(), appMediator);
				action.processDialogForBatch(ini, appMediator.getLandReport());
				action.processBatch();
			}
			File saved = new File(out, "span1.png");
			assertTrue(java.util.Arrays.toString(out.list()), saved.isFile());
			assertTrue(ImageIO.read(saved).getWidth() > 0);
		}
	}

	@Test
	public void powerLineSpanCountsOverlappingOrthosOnce() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("ortho");
		// 同じ範囲の 2 枚のオルソ（左半分が灰色）
		for (String name : new String[] { "o1.png", "o2.png" }) {
			File ortho = image(in, name, 100, 100, Color.gray);
			TFWDataUtil.writeWorldFile(ortho, new Rect2d(0, 0, 100, 100), 100, 100, appMediator.getLandReport());
		}
		File spans = folder.newFile("span.csv");
		Files.write(spans.toPath(), "span1,50,20,50,80,5,20,40\n".getBytes(StandardCharsets.US_ASCII));
		for (int variant = 0; variant < 2; variant++) {
			File out = folder.newFolder("out" + variant);
			File csv = new File(folder.getRoot(), "count" + variant + ".csv");
			File ini = AppFixture.writeIni(folder.newFile("p" + variant + ".ini"),
				"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtensionOpen", "0",
				"jTextFieldOpenCsv", spans.getAbsolutePath(), "jTextFieldSaveImage", out.getAbsolutePath(),
				"jComboBoxFileExtensionSave", "0", "jTextFieldSaveCsv", csv.getAbsolutePath());
			if (variant == 0) {
				ImageToPowerLineImageAction action = new ImageToPowerLineImageAction(AppOpt.isLicenseOK(), appMediator);
				action.processDialogForBatch(ini, appMediator.getLandReport());
				action.processBatch();
			} else {
				ImageToPowerLineImage0Action action = new ImageToPowerLineImage0Action(AppOpt.isLicenseOK(), appMediator);
				action.processDialogForBatch(ini, appMediator.getLandReport());
				action.processBatch();
			}
			// 140 × 40 画素の左半分が灰色
			List<String> lines = Files.readAllLines(csv.toPath(), Charset.defaultCharset());
			assertEquals("variant " + variant, "span1,2800,5600,50.0", lines.get(1));
		}
	}
}
