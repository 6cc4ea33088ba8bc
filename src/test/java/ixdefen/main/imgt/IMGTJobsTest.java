package ixdefen.main.imgt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * トンネル画像処理のジョブを、IMGTUtil のメニューと同じに作ったアクションで小さな画像に対して動かす（試用版）
 */
public class IMGTJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 行ごとに濃淡が変わる画像（行 y の濃淡は (offset + y) * 7 mod 256） */
	private static BufferedImage stripes(int width, int height, int offset) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int yy = 0; yy < height; yy++) {
			int gray = ((offset + yy) * 7) % 256;
			for (int xx = 0; xx < width; xx++) {
				image.setRGB(xx, yy, (gray << 16) | (gray << 8) | gray);
			}
		}
		return image;
	}

	private File write(File dir, String name, BufferedImage image) throws IOException {
		File file = new File(dir, name);
		ImageIO.write(image, "bmp", file);
		return file;
	}

	private static int gray(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) & 0xff;
	}

	/** 行と列を入れ替えた画像 */
	private static BufferedImage transpose(BufferedImage image) {
		BufferedImage result = new BufferedImage(image.getHeight(), image.getWidth(), BufferedImage.TYPE_INT_RGB);
		for (int yy = 0; yy < image.getHeight(); yy++) {
			for (int xx = 0; xx < image.getWidth(); xx++) {
				result.setRGB(yy, xx, image.getRGB(xx, yy));
			}
		}
		return result;
	}

	/** 行 y の、試用版の文字の無い（灰色の）画素の濃淡 */
	private static int rowGray(BufferedImage image, int y) {
		for (int xx = 0; xx < image.getWidth(); xx++) {
			int rgb = image.getRGB(xx, y);
			if (((rgb >> 16) & 0xff) == (rgb & 0xff) && ((rgb >> 8) & 0xff) == (rgb & 0xff)) {
				return rgb & 0xff;
			}
		}
		throw new AssertionError("row " + y + " has no gray pixel");
	}

	@Test
	public void updateClippingThenReviseCutsAroundTheCenter() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		for (int ii = 1; ii <= 2; ii++) {
			write(in, "f00" + ii + ".bmp", stripes(40, 40, 0));
		}
		IMGTUpdateClippingFileAction update = new IMGTUpdateClippingFileAction(appMediator);
		update.processDialogForBatch(AppFixture.writeIni(folder.newFile("u.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "0",
			"jTextFieldCenterX", "20", "jTextFieldCenterY", "30", "jTextFieldScale", "1.0", "jTextFieldRotateAngle", "0.0"),
			appMediator.getLandReport());
		update.processBatch();
		List<String> lines = Files.readAllLines(new File(in, "f001.csv").toPath(), StandardCharsets.UTF_8);
		assertEquals("20,30,1.000,0.0", lines.get(1));

		IMGTRiviseAction revise = new IMGTRiviseAction(appMediator);
		revise.processDialogForBatch(AppFixture.writeIni(folder.newFile("r.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "0",
			"jTextFieldClipWidth", "40", "jTextFieldClipHeight", "8", "jTextFieldOutsideHeight", "2",
			"jTextFieldSaveImage", out.getAbsolutePath()), appMediator.getLandReport());
		revise.processBatch();
		BufferedImage revised = ImageIO.read(new File(out, "f001.bmp"));
		assertEquals(40, revised.getWidth());
		assertEquals(10, revised.getHeight());
		// 出力の行 0 は元の行 30 - 8 = 22、行 9 は元の行 31
		assertEquals(gray(stripes(1, 40, 0), 0, 22), rowGray(revised, 0));
		assertEquals(gray(stripes(1, 40, 0), 0, 31), rowGray(revised, 9));

		// 時計回りに 90 度回った画像は戻される: 出力の右は元の下（列 x は元の行 26 + x）
		IMGTUtil.saveClippingCsv(new File(in, "f001.csv"), 20, 30, 1.0, 90.0, appMediator.getLandReport());
		revise.processDialogForBatch(AppFixture.writeIni(folder.newFile("r90.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "0",
			"jTextFieldClipWidth", "8", "jTextFieldClipHeight", "4", "jTextFieldOutsideHeight", "0",
			"jTextFieldSaveImage", out.getAbsolutePath()), appMediator.getLandReport());
		revise.processBatch();
		BufferedImage turned = ImageIO.read(new File(out, "f001.bmp"));
		assertEquals(gray(stripes(1, 40, 0), 0, 26), rowGray(transpose(turned), 0));
		assertEquals(gray(stripes(1, 40, 0), 0, 33), rowGray(transpose(turned), 7));
	}

	@Test
	public void reviseSkipsFrameWithoutClippingFile() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		write(in, "f001.bmp", stripes(20, 20, 0));
		IMGTRiviseAction revise = new IMGTRiviseAction(appMediator);
		revise.processDialogForBatch(AppFixture.writeIni(folder.newFile("r.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "0",
			"jTextFieldClipWidth", "10", "jTextFieldClipHeight", "8", "jTextFieldOutsideHeight", "0",
			"jTextFieldSaveImage", out.getAbsolutePath()), appMediator.getLandReport());
		revise.processBatch();
		assertFalse(new File(out, "f001.bmp").exists());
	}

	@Test
	public void filteringSmoothsEachFrame() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		// 列 30 だけが明るい画像
		BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
		for (int yy = 0; yy < 60; yy++) {
			image.setRGB(30, yy, 0x909090);
		}
		write(in, "a1.bmp", image);
		IMGTFilteringAction action = new IMGTFilteringAction(appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("f.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "0",
			"jTextFieldFilterSize", "3", "jTextFieldSaveImage", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		BufferedImage result = ImageIO.read(new File(out, "a1.bmp"));
		int checked = 0;
		for (int yy = 1; yy < 59; yy++) {
			int rgb = result.getRGB(29, yy);
			if ((rgb & 0xff) == ((rgb >> 16) & 0xff)) {
				// 3 × 3 の平均は 0x90 × 3 / 9
				assertEquals(0x90 * 3 / 9, rgb & 0xff);
				checked++;
			}
		}
		assertTrue(checked > 10);
	}

	@Test
	public void joinAndBatchStackFramesInNumberOrder() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		write(in, "f10.bmp", stripes(64, 6, 6));
		write(in, "f9.bmp", stripes(64, 6, 0));
		File joined = new File(folder.getRoot(), "join.bmp");
		IMGTJoinAction action = new IMGTJoinAction(appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("j.ini"),
			"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "0",
			"jTextFieldOverlap", "0", "jTextFieldSaveImage", joined.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		BufferedImage result = ImageIO.read(joined);
		assertEquals(12, result.getHeight());
		// f9 が上、f10 が下で、行の濃淡がつながる
		assertEquals(gray(stripes(1, 12, 0), 0, 11), rowGray(result, 11));
	}

	@Test
	public void twoImageJoinsCutBlendOrFindTheOverlap() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File upper = write(folder.getRoot(), "u.bmp", stripes(64, 20, 0));
		File lower = write(folder.getRoot(), "l.bmp", stripes(64, 20, 15));
		File single3 = new File(folder.getRoot(), "s3.bmp");
		IMGT2JointSingle3Action computed = new IMGT2JointSingle3Action(appMediator);
		computed.processDialogForBatch(AppFixture.writeIni(folder.newFile("3.ini"),
			"jTextFieldOpenImage0", upper.getAbsolutePath(), "jTextFieldOpenImage1", lower.getAbsolutePath(),
			"jTextFieldMinOverlap", "1", "jTextFieldMaxOverlap", "12", "jTextFieldSaveImage", single3.getAbsolutePath()),
			appMediator.getLandReport());
		computed.processBatch();
		// 下の画像は上の画像の行 15 から始まるので、重なりは 5 行
		assertEquals(35, ImageIO.read(single3).getHeight());

		File single = new File(folder.getRoot(), "s.bmp");
		IMGT2JointSingleAction fixed = new IMGT2JointSingleAction(appMediator);
		fixed.processDialogForBatch(AppFixture.writeIni(folder.newFile("1.ini"),
			"jTextFieldOpenImage0", upper.getAbsolutePath(), "jTextFieldOpenImage1", lower.getAbsolutePath(),
			"jTextFieldOverlap", "3", "jTextFieldSaveImage", single.getAbsolutePath()), appMediator.getLandReport());
		fixed.processBatch();
		BufferedImage cut = ImageIO.read(single);
		assertEquals(37, cut.getHeight());
		assertEquals(gray(stripes(1, 20, 15), 0, 0), rowGray(cut, 17));

		File single2 = new File(folder.getRoot(), "s2.bmp");
		IMGT2JointSingle2Action blended = new IMGT2JointSingle2Action(appMediator);
		blended.processDialogForBatch(AppFixture.writeIni(folder.newFile("2.ini"),
			"jTextFieldOpenImage0", upper.getAbsolutePath(), "jTextFieldOpenImage1", lower.getAbsolutePath(),
			"jTextFieldOverlap", "1", "jTextFieldSaveImage", single2.getAbsolutePath()), appMediator.getLandReport());
		blended.processBatch();
		// 重なり 1 行は上と下の半分ずつ
		BufferedImage mixed = ImageIO.read(single2);
		assertEquals((gray(stripes(1, 20, 0), 0, 19) + gray(stripes(1, 20, 15), 0, 0)) / 2.0, rowGray(mixed, 19), 1);
	}

	@Test
	public void wholeJoinsWriteOverlapsOfEachPair() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		write(in, "f1.bmp", stripes(8, 20, 0));
		write(in, "f2.bmp", stripes(8, 20, 16));
		write(in, "f3.bmp", stripes(8, 20, 30));
		for (int method = 0; method < 2; method++) {
			File joined = new File(folder.getRoot(), "w" + method + ".bmp");
			File csv = new File(folder.getRoot(), "w" + method + ".csv");
			File ini = AppFixture.writeIni(folder.newFile("w" + method + ".ini"),
				"jTextFieldOpenImage", in.getAbsolutePath(), "jComboBoxFileExtension", "0",
				"jTextFieldMinOverlap", "1", "jTextFieldMaxOverlap", "10",
				"jTextFieldSaveImage", joined.getAbsolutePath(), "jTextFieldSaveCsv", csv.getAbsolutePath());
			if (method == 0) {
				IMGT2JointWhole0Action action = new IMGT2JointWhole0Action(appMediator);
				action.processDialogForBatch(ini, appMediator.getLandReport());
				action.processBatch();
			} else {
				IMGT2JointWhole1Action action = new IMGT2JointWhole1Action(appMediator);
				action.processDialogForBatch(ini, appMediator.getLandReport());
				action.processBatch();
			}
			assertEquals(50, ImageIO.read(joined).getHeight());
			List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
			assertEquals("f1.bmp,f2.bmp,4", lines.get(1));
			assertEquals("f2.bmp,f3.bmp,6", lines.get(2));
		}
	}

	@Test
	public void shiftFileNumberKeepsDigitsAndBatchReviseJoins() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		write(in, "img0099.bmp", stripes(20, 20, 0));
		write(in, "img0100.bmp", stripes(20, 20, 5));
		IMGTShiftFileNumberAction shift = new IMGTShiftFileNumberAction(appMediator);
		shift.processDialogForBatch(AppFixture.writeIni(folder.newFile("s.ini"),
			"jTextFieldOpenAny", in.getAbsolutePath(), "jTextFieldFileExtension", "bmp",
			"jTextFieldShiftNumber", "2", "jTextFieldSaveAny", out.getAbsolutePath()), appMediator.getLandReport());
		shift.processBatch();
		assertTrue(new File(out, "img0101.bmp").isFile());
		assertTrue(new File(out, "img0102.bmp").isFile());

		for (File frame : out.listFiles()) {
			IMGTUtil.saveClippingCsv(new File(frame.getAbsolutePath().replace(".bmp", ".csv")), 10, 15, 1.0, 0.0,
				appMediator.getLandReport());
		}
		File revised = folder.newFolder("revised");
		File joined = new File(folder.getRoot(), "all.bmp");
		IMGTBeginAction begin = new IMGTBeginAction(appMediator);
		begin.processDialogForBatch(AppFixture.writeIni(folder.newFile("b.ini"),
			"jTextFieldOpenImage", out.getAbsolutePath(), "jComboBoxFileExtension", "0",
			"jTextFieldClipWidth", "6", "jTextFieldClipHeight", "5", "jTextFieldOutsideHeight", "0",
			"jTextFieldFilterSize", "1", "jTextFieldSaveImage", revised.getAbsolutePath(),
			"jTextFieldSaveJoin", joined.getAbsolutePath()), appMediator.getLandReport());
		begin.processBatch();
		assertTrue(new File(revised, "img0101.bmp").isFile());
		BufferedImage all = ImageIO.read(joined);
		assertNotNull(all);
		assertEquals(10, all.getHeight());
		assertEquals(6, all.getWidth());
	}

	@Test
	public void shiftFileNumberIntoTheSameFolderKeepsEachContent() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("same");
		byte[] first = Files.readAllBytes(write(in, "img1.bmp", stripes(20, 20, 0)).toPath());
		byte[] second = Files.readAllBytes(write(in, "img2.bmp", stripes(20, 20, 5)).toPath());
		IMGTShiftFileNumberAction shift = new IMGTShiftFileNumberAction(appMediator);
		shift.processDialogForBatch(AppFixture.writeIni(folder.newFile("s.ini"),
			"jTextFieldOpenAny", in.getAbsolutePath(), "jTextFieldFileExtension", "bmp",
			"jTextFieldShiftNumber", "1", "jTextFieldSaveAny", in.getAbsolutePath()), appMediator.getLandReport());
		shift.processBatch();
		assertArrayEquals(first, Files.readAllBytes(new File(in, "img2.bmp").toPath()));
		assertArrayEquals(second, Files.readAllBytes(new File(in, "img3.bmp").toPath()));
	}
}
