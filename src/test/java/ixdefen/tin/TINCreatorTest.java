package ixdefen.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;

/**
 * 点と線分からの TIN 作成、TIN 上の標高、TIN(.txt)の読み書き。
 */
public class TINCreatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** z = 2x + 3y + 1 の平面上の点 */
	private static double plane(double x, double y) {
		return 2.0 * x + 3.0 * y + 1.0;
	}

	private static TriPointTile create(TINCreator creator, Rect2d rect2d) {
		TriPointTile tile = new TriPointTile(rect2d, creator.getPointCount() * 2);
		assertTrue(creator.createTIN(tile));
		tile.endAdd();
		return tile;
	}

	@Test
	public void heightOnTinFromFewPoints() {
		Rect2d rect2d = new Rect2d(1000.0, 2000.0, 1010.0, 2010.0);
		TINCreateInfo info = new TINCreateInfo(16);
		info.setOption(TINCreateInfo.OPTION_USE_SEGMENT, true);
		TINCreator creator = new TINCreator(rect2d, 8, info);
		double[][] xy = {{1000, 2000}, {1010, 2000}, {1010, 2010}, {1000, 2010}, {1004, 2007}};
		for (double[] p : xy) creator.addPoint(p[0], p[1], plane(p[0], p[1]));
		// 同じXYの点は１つにする
		creator.addPoint(1004, 2007, 0.0);
		assertEquals(5, creator.getPointCount());
		// 対角線でない線分を辺にする
		creator.addSegment(1000, 2000, plane(1000, 2000), 1004, 2007, plane(1004, 2007), "s");
		TriPointTile tile = create(creator, rect2d);

		// 凸包(正方形)が 5点から 4つの三角形で覆われる
		assertEquals(4, tile.size());
		assertEquals(100.0, tile.getArea2D(), 1.0e-9);
		Point3d p = new Point3d(1007.25, 2003.5, 0.0);
		assertTrue(tile.getElevationOnTin(p));
		assertEquals(plane(1007.25, 2003.5), p.z, 1.0e-9);
		// 範囲外は標高を付けない
		Point3d q = new Point3d(1011.0, 2003.0, -1.0);
		assertFalse(tile.getElevationOnTin(q));
		assertEquals(-1.0, q.z, 0.0);
		assertFalse(tile.isInTriangle(999.9, 2005.0));
		// 線分は三角形の辺になる
		assertNotNull(tile.searchSameEdge(1000, 2000, 0, 1004, 2007, 0));
	}

	@Test
	public void crossingSegmentsAndSeedRegion() {
		// 外周の正方形と中の正方形(穴)を線分にし、シード点で外周と穴の間だけを作る
		Rect2d rect2d = new Rect2d(0, 0, 10, 10);
		TINCreateInfo info = new TINCreateInfo(1);
		info.setSeedPoint(new Point3d(0.5, 8, 0));
		TINCreator creator = new TINCreator(rect2d, 16, info);
		double[] z = {5, 5, 5, 5, 5};
		creator.addPolyline0(5, new double[]{0, 10, 10, 0, 0}, new double[]{0, 0, 10, 10, 0}, z, 1, null);
		creator.addPolyline0(5, new double[]{4, 6, 6, 4, 4}, new double[]{4, 4, 6, 6, 4}, z, 1, null);
		// 交差する２本の線分は交点で分けられる
		creator.addPolyline0(2, new double[]{1, 3}, new double[]{1, 3}, new double[]{0, 0}, 1, null);
		creator.addPolyline0(2, new double[]{1, 3}, new double[]{3, 1}, new double[]{0, 2}, 1, null);
		TriPointTile tile = create(creator, rect2d);
		assertEquals(96.0, tile.getArea2D(), 1.0e-9);
		assertFalse(tile.isInTriangle(5, 5));
		assertEquals(13, creator.getPointCount());
		// 交点(2,2)の標高は先に入れた線分上の値
		Point3d p = new Point3d(2, 2, 0);
		assertTrue(tile.getElevationOnTin(p));
		assertEquals(0.0, p.z, 1.0e-9);
		// 輪郭は外周(右回り)と穴(左回り)
		assertEquals(2, tile.createOutline().length);
	}

	@Test
	public void txtRoundTripMalformedLineAndTrial() throws Exception {
		TriPoint[] triPoint = new TriPoint[5];
		for (int ii = 0; ii < 5; ii++) {
			// 右回りの三角形
			triPoint[ii] = new TriPoint(new Point3d(ii, 0, 1.25), new Point3d(ii, 1, 2.5), new Point3d(ii + 1, 0, 3.125));
			triPoint[ii].setLayer(2101 + ii);
		}
		File file = folder.newFile("a.txt");
		assertTrue(TINTxtWriterUtil.saveTinTxt(triPoint, file, true, true, null));
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		assertEquals(5, lines.size());
		// 先頭が分類コードの10列、左回りにそろえる
		assertEquals("2101,0.000,0.000,1.250,1.000,0.000,3.125,0.000,1.000,2.500", lines.get(0));

		// 形式の違う行は読み飛ばす
		lines.add("abc,1,2");
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		TriPoint[] read = TINTxtReaderUtil.createTriPointArray(file, null, false);
		assertEquals(5, read.length);
		assertEquals(2103, read[2].getLayer());
		assertEquals(3.125, read[2].apex1.z, 0.0);

		// ライセンスが無いと５つに１つは保存しない
		File trial = folder.newFile("b.txt");
		assertTrue(TINTxtWriterUtil.saveTinTxt(triPoint, trial, false, null));
		assertEquals(4, Files.readAllLines(trial.toPath(), StandardCharsets.UTF_8).size());
		assertNull(TINTxtReaderUtil.createTriPointArray(folder.newFile("empty.txt"), null, true));
	}
}
