package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.image.ImageMediator;
import ixdefen.main.lem.LEMJobsTest;

/**
 * グリッドの部のファイルのドロップ: 開き方を選ぶダイアログで選んだ読み込みと表示。
 */
public class GridDropTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** データツリーの最後の DEM */
	private static Point3d[] lastDemPoints() {
		DefaultMutableTreeNode kind = AppFixture.getAppMediator().getDataManager().getKindNode("DEM");
		return ((DEMMediator)((DataNode)kind.getLastChild()).getMediator()).getDemData().getPoints();
	}

	@Test
	public void demFileIsReadAndShownAsDemPoints() throws Exception {
		File dem = new File(folder.getRoot(), "points.dem");
		Files.write(dem.toPath(), Arrays.asList("1,100.0,200.0,5.0", "2,110.0,200.0,6.0", "3,100.0,210.0,7.0"), StandardCharsets.UTF_8);
		AppFixture.drop(dem, ".dem", "開く DEM（.dem)");
		Point3d[] points = lastDemPoints();
		assertEquals(3, points.length);
		assertEquals(new Point3d(100.0, 210.0, 7.0), points[2]);
	}

	@Test
	public void lemIsShownAsClassImageOrAsNormalCellPoints() throws Exception {
		File lem = LEMJobsTest.writeLem(folder.getRoot());
		LEMJobsTest.setWaterNorthWest(lem);
		AppFixture.drop(lem, ".lem", "開く LEM(画像表示)");
		ArrayList<ImageMediator> images = AppFixture.getAppMediator().getImageMediatorList(0);
		BufferedImage image = images.get(images.size() - 1).getImageData().getBufferedImage();
		assertEquals(4, image.getWidth());
		assertEquals(3, image.getHeight());
		assertEquals(Color.BLUE.getRGB(), image.getRGB(0, 0));
		assertEquals(Color.GRAY.getRGB(), image.getRGB(1, 0));
		// 点は通常部だけ
		AppFixture.drop(lem, ".lem", "開く LEM");
		assertEquals(11, lastDemPoints().length);
	}
}
