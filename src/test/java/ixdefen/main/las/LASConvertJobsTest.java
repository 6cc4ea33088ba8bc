package ixdefen.main.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASPoint;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.SheetUtil;

/**
 * LASメニュー [変換] のジョブ: TIFF(標高)、画像 (図郭別、ファイル別)。
 */
public class LASConvertJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String[] FILE = LASTestFiles.FILE;

	private File ini(String name, String[] mode, String... keyValues) throws Exception {
		return LASTestFiles.ini(folder.newFile(name), mode, keyValues);
	}

	/** 不透明な画素の数 (点のある画素。背景は透明で、試用版の文字は半透明) */
	private static int countOpaque(BufferedImage image) {
		int count = 0;
		for (int yy = 0; yy < image.getHeight(); yy++) {
			for (int xx = 0; xx < image.getWidth(); xx++) {
				if ((image.getRGB(xx, yy) >>> 24) == 0xFF) count++;
			}
		}
		return count;
	}

	@Test
	public void tiffElevationOfHighestPointInEachCell() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 2m x 2m を 1m の格子に。左下の格子に 5 と 7、右上の格子に 9
		File las = LASTestFiles.write(folder.newFile("t.las"), new double[] {0.5, 0.5, 5}, new double[] {0.6, 0.4, 7},
				new double[] {1.5, 1.5, 9}, new double[] {0.0, 0.0, 6}, new double[] {2.0, 2.0, 8});
		File tif = new File(folder.getRoot(), "t.tif");
		LASConvertToTiffElev0Action action = new LASConvertToTiffElev0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini("t.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
				"jRadioButtonReferPointIsNearest", "false", "jRadioButtonReferPointIsHighest", "true",
				"jRadioButtonReferPointIsLowest", "false", "jRadioButtonReferPointIsMedian", "false", "jRadioButtonReferPointIsMode", "false",
				"jTextFieldGridInterval", "1.0", "jTextFieldSearchRadiusRatio", "0.5", "jTextFieldElevationPitch", "0.1",
				"jComboBoxCoordSystemNumber", "8", "jCheckBoxSaveWorldFile", "true", "jTextFieldSaveTif", tif.getAbsolutePath()),
				appMediator.getLandReport());
		action.processBatch();
		RectGridXY grid = TIFElevReadUtil.createRectGridXy(tif, null, appMediator.getLandReport(), false);
		assertNotNull(grid);
		assertEquals(1.0, grid.getPitchX(), 1e-9);
		javax.vecmath.Point3d cell = new javax.vecmath.Point3d(1.5, 1.5, 0);
		assertTrue(grid.getAltitudeJust(cell));
		assertEquals(9.0, cell.z, 1e-3);
	}

	@Test
	public void imagesOfColourAndIntensityPerFile() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 4m x 2m に 3点 (緑、赤、青)。画素 1m
		File las = LASTestFiles.write(folder.newFile("c.las"), new double[] {0.5, 0.5, 1, 1000, 1, 1, 1, 0, 0, 0, 65535, 0},
				new double[] {3.5, 0.5, 1, 30000, 1, 1, 1, 0, 0, 65535, 0, 0}, new double[] {3.5, 1.5, 1, 60000, 1, 1, 1, 0, 0, 0, 0, 65535});
		File png = new File(folder.getRoot(), "rgb.png");
		LASToImage04Action rgb = new LASToImage04Action(AppOpt.isLicenseOK(), appMediator);
		rgb.processDialogForBatch(ini("c.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldSamplingPitch", "1.0",
				"jComboBoxImageFormat", "0", "jCheckBoxHoldUnder", "false", "jTextFieldSaveImg", png.getAbsolutePath()),
				appMediator.getLandReport());
		rgb.processBatch();
		BufferedImage image = ImageIO.read(png);
		assertNotNull(image);
		assertEquals(3, countOpaque(image));
		assertTrue(new File(folder.getRoot(), "rgb.pgw").exists());

		File gray = new File(folder.getRoot(), "intensity.png");
		LASToImage03Action intensity = new LASToImage03Action(AppOpt.isLicenseOK(), appMediator);
		LASTestFiles.setDialog(intensity, "lasToImage03Dialog", new LASToImage03Dialog("LASからIntensityの白黒画像作成(ファイル別)",
				"LASToImage03Action", ini("i.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
						"jRadioButtonIntensityRange_0_65535", "true", "jRadioButtonIntensityRangeRecord", "false",
						"jRadioButtonIntensityRangeSpecify", "false", "jTextFieldSamplingPitch", "1.0", "jComboBoxImageFormat", "0",
						"jCheckBoxHoldUnder", "false", "jTextFieldSaveImg", gray.getAbsolutePath()), appMediator));
		intensity.processBatch();
		BufferedImage grayImage = ImageIO.read(gray);
		assertNotNull(grayImage);
		assertEquals(4, grayImage.getWidth());
		assertEquals(2, grayImage.getHeight());
	}

	@Test
	public void imageOfColourPutsPointInItsCell() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 4m x 2m、画素 1m。(0.6,0.6) は左下の格子 (列0、行1)
		File las = LASTestFiles.write(folder.newFile("p.las"), new double[] {0.6, 0.6, 1, 0, 1, 1, 1, 0, 0, 65535, 0, 0},
				new double[] {3.4, 1.4, 1, 0, 1, 1, 1, 0, 0, 0, 0, 65535});
		File png = new File(folder.getRoot(), "p.png");
		LASToImage04Action rgb = new LASToImage04Action(AppOpt.isLicenseOK(), appMediator);
		rgb.processDialogForBatch(ini("p.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldSamplingPitch", "1.0",
				"jComboBoxImageFormat", "0", "jCheckBoxHoldUnder", "false", "jTextFieldSaveImg", png.getAbsolutePath()),
				appMediator.getLandReport());
		rgb.processBatch();
		BufferedImage image = ImageIO.read(png);
		assertEquals(0xFF, image.getRGB(0, 1) >>> 24);
		assertEquals(0xFF, image.getRGB(3, 0) >>> 24);
		assertEquals(2, countOpaque(image));
	}

	@Test
	public void imagesOfColourAndIntensityPerSheet() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		Rect2d sheet = SheetUtil.getSheetRectMultiple("09LD3521");
		File las = LASTestFiles.write(folder.newFile("s.las"),
				new double[] {sheet.minX + 100, sheet.minY + 100, 1, 20000, 1, 1, 1, 0, 0, 65535, 0, 0},
				new double[] {sheet.minX + 300, sheet.minY + 200, 1, 40000, 1, 1, 1, 0, 0, 0, 65535, 0});
		File out01 = folder.newFolder("ortho");
		File kml = new File(folder.getRoot(), "sheets.kml");
		LASToImage01Action ortho = new LASToImage01Action(AppOpt.isLicenseOK(), appMediator);
		ortho.processDialogForBatch(ini("o.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
				"jRadioButtonMapLevel00500", "true", "jRadioButtonMapLevel01000", "false", "jRadioButtonMapLevel02500", "false",
				"jRadioButtonMapLevel05000", "false", "jComboBoxImageFormat", "0", "jTextFieldImageSizeX", "40", "jTextFieldImageSizeY", "30",
				"jCheckBoxHoldUnder", "false", "jTextFieldSaveImg", out01.getAbsolutePath(), "jTextFieldSaveKml", kml.getAbsolutePath()),
				appMediator.getLandReport());
		ortho.processBatch();
		File[] images = out01.listFiles((dir, name) -> name.endsWith(".png"));
		assertNotNull(images);
		assertEquals(1, images.length);
		assertTrue(images[0].getName(), images[0].getName().contains("LD3521"));
		BufferedImage image = ImageIO.read(images[0]);
		assertEquals(40, image.getWidth());
		assertEquals(30, image.getHeight());
		assertTrue(kml.exists());

		File out02 = folder.newFolder("intensity");
		LASToImage02Action intensity = new LASToImage02Action(AppOpt.isLicenseOK(), appMediator);
		LASTestFiles.setDialog(intensity, "lasToImage02Dialog", new LASToImage02Dialog("LASからIntensityの白黒画像作成(図郭別)",
				"LASToImage02Action", ini("i.ini", FILE, "jTextFieldOpenLas", las.getAbsolutePath(),
						"jRadioButtonIntensityRange_0_65535", "true", "jRadioButtonIntensityRangeRecord", "false",
						"jRadioButtonIntensityRangeSpecify", "false", "jComboBoxCoordSystemNumber", "8",
						"jRadioButtonMapLevel00500", "true", "jRadioButtonMapLevel01000", "false", "jRadioButtonMapLevel02500", "false",
						"jRadioButtonMapLevel02500Four", "false", "jRadioButtonMapLevel05000", "false", "jTextFieldImageSizeX", "40",
						"jTextFieldImageSizeY", "30", "jComboBoxImageFormat", "0", "jCheckBoxHoldUnder", "false",
						"jTextFieldSaveImg", out02.getAbsolutePath()), appMediator));
		intensity.processBatch();
		File[] grays = out02.listFiles((dir, name) -> name.endsWith(".png"));
		assertNotNull(grays);
		assertEquals(1, grays.length);
		assertEquals(40, ImageIO.read(grays[0]).getWidth());
	}
}
