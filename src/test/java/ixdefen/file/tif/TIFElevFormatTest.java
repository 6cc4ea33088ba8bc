package ixdefen.file.tif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.SimpleReport;

/**
 * TIFF(標高)とワールドファイルの読み書きの決まり
 */
public class TIFElevFormatTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final SimpleReport report = new SimpleReport();

	/** 0.5m 間隔、3 × 2 点。(1000.5, 2000) は値なし */
	private Point3d[] grid() {
		return new Point3d[] {
			new Point3d(1000.0, 2000.0, 10.25), new Point3d(1000.5, 2000.0, -3.4028230607370965E38),
			new Point3d(1001.0, 2000.0, 12.5), new Point3d(1000.0, 2000.5, 20.0),
			new Point3d(1000.5, 2000.5, 21.0), new Point3d(1001.0, 2000.5, 22.0) };
	}

	@Test
	public void saveAndReadBackGridZoneAndWorldFile() throws Exception {
		File file = new File(folder.getRoot(), "e.tif");
		TIFElevSaveOption option = new TIFElevSaveOption();
		option.setSaveWorldFileTrue();
		assertTrue(TIFElevSaveUtil.saveTifElev(7, 0.5, 0.5, grid(), -3.4028230607370965E38, file, option, true, report));

		TIFElevReadInfo header = TIFElevReadUtil.readOnlyHeader(file, report);
		assertEquals(7, header.getCoordSystemNumber());
		assertEquals(6, header.getCountPoint());
		assertEquals(new Rect2d(1000.0, 2000.0, 1001.0, 2000.5).toString(), header.getRect2dPoint().toString());

		Point3d[] points = TIFElevReadUtil.createPoint3d(file, 7, report, false);
		assertEquals(5, points.length);
		// 上の行から：(1000, 2000.5) が最初
		assertEquals(new Point3d(1000.0, 2000.5, 20.0), points[0]);
		assertEquals(new Point3d(1001.0, 2000.0, 12.5), points[4]);

		RectGridXY rectGridXY = TIFElevReadUtil.createRectGridXy(file, null, report, false);
		assertEquals(10.25, rectGridXY.getAltitude(0, 0), 1e-6);
		assertEquals(-999.0, rectGridXY.getAltitude(1, 0), 1e-6);

		// ワールドファイルは左上の画素の中心と画素の大きさ
		List<String> lines = Files.readAllLines(new File(folder.getRoot(), "e.tfw").toPath(), StandardCharsets.US_ASCII);
		assertEquals(0.5, Double.parseDouble(lines.get(0)), 1e-12);
		assertEquals(-0.5, Double.parseDouble(lines.get(3)), 1e-12);
		assertEquals(1000.0, Double.parseDouble(lines.get(4)), 1e-9);
		assertEquals(2000.5, Double.parseDouble(lines.get(5)), 1e-9);
	}

	@Test
	public void trialSaveKeepsEightOfTenAndTagsCanBeLeftOut() throws Exception {
		Point3d[] points = new Point3d[20];
		for (int ii = 0; ii < points.length; ii++) {
			points[ii] = new Point3d(ii % 5, ii / 5, 1.0 + ii);
		}
		File file = new File(folder.getRoot(), "t.tif");
		TIFElevSaveOption option = new TIFElevSaveOption();
		option.setAppendTag34735False();
		assertTrue(TIFElevSaveUtil.saveTifElev(9, 1.0, 1.0, points, -9999, file, option, false, report));
		assertEquals(16, TIFElevReadUtil.createPoint3d(file, 0, report, false).length);
		assertEquals(0, TIFElevReadUtil.readOnlyHeader(file, report).getCoordSystemNumber());
		assertFalse(new File(folder.getRoot(), "t.tfw").exists());
	}

	@Test
	public void worldFileAloneGivesThePlacementOfATiff() throws Exception {
		// 位置のタグの無い、浮動小数点でない TIFF とワールドファイル
		BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_USHORT_GRAY);
		image.getRaster().setSample(3, 1, 0, 500);
		File file = new File(folder.getRoot(), "w.tif");
		ImageIO.write(image, "tif", file);
		assertTrue(TFWDataUtil.writeWorldFile(file, new Rect2d(100, 200, 104, 202), 4, 2, report));

		TIFElevReadInfo header = TIFElevReadUtil.readOnlyHeader(file, report);
		assertNotNull(header);
		assertEquals(100.5, header.getRect2dPoint().minX, 1e-9);
		assertEquals(201.5, header.getRect2dPoint().maxY, 1e-9);
		Point3d[] points = TIFElevReadUtil.createPoint3d(file, 0, report, false);
		assertEquals(8, points.length);
		assertEquals(new Point3d(103.5, 200.5, 500.0), points[7]);
		TFWData tfwData = TFWDataUtil.createTfwDataFromTif(file, report);
		assertEquals(new Rect2d(100, 200, 104, 202).toString(), tfwData.getWorldRectangle(4, 2).toString());
	}

	@Test
	public void worldRectangleSheetDropsOnlyTheFractionOfLargeCoordinates() throws Exception {
		// 1000万を超える座標でも小数部だけを切り捨てる
		File world = folder.newFile("s.tfw");
		Files.write(world.toPath(), "1.0\n0\n0\n-1.0\n12345678.75\n20000001.25\n".getBytes(StandardCharsets.US_ASCII));
		TFWData tfwData = new TFWData();
		assertTrue(tfwData.readWorldFile(world.getAbsolutePath(), report));
		assertEquals(new Rect2d(12345678, 19999999, 12345682, 20000001).toString(), tfwData.getWorldRectangleSheet(4, 2).toString());
	}

	@Test
	public void emptyUnplacedAndMalformedInputsAreRefused() throws Exception {
		assertFalse(TIFElevSaveUtil.saveTifElev(9, 1.0, 1.0, new Point3d[0], -9999, new File(folder.getRoot(), "n.tif"),
			null, true, report));
		// 位置の無い TIFF
		File plain = new File(folder.getRoot(), "p.tif");
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_USHORT_GRAY), "tif", plain);
		assertNull(TIFElevReadUtil.readOnlyHeader(plain, report));
		assertNull(TIFElevReadUtil.createRectGridXy(new File[] { plain }, null, report, false));
		// TIFF でないファイル
		File text = folder.newFile("x.tif");
		Files.write(text.toPath(), "not a tiff".getBytes(StandardCharsets.US_ASCII));
		assertNull(TIFElevReadUtil.readOnlyHeader(text, report));
		// 数値でない行のあるワールドファイル
		File world = folder.newFile("p.tfw");
		Files.write(world.toPath(), "1.0\n0\n0\n-1.0\nabc\n5\n".getBytes(StandardCharsets.US_ASCII));
		assertFalse(new TFWData().readWorldFile(world.getAbsolutePath(), report));
		assertNull(TFWDataUtil.createTfwDataFromTif(plain, report));
	}
}
