package ixdefen.main.lod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.swing.ColorSetting2D;
import ixdefen.swing.ScrollViewToWorld;

/**
 * 開く.gc1: 段階ごとの画像(LEVEL-0 は赤、LEVEL-1 は青)を開き、縮尺に合った段階を2Dに描き、距離に合った段階を3Dに置く。
 */
public class LODReadGc1ActionTest {

	private static void image(File file, int width, Color color) throws Exception {
		BufferedImage image = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(color);
		g2.fillRect(0, 0, width, width);
		g2.dispose();
		ImageIO.write(image, "png", file);
	}

	@Test
	public void openAndPaint() throws Exception {
		final AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("gc1");
		final File gc1 = new File(folder, "ortho.gc1");
		Files.write(gc1.toPath(), "GC1\nRECT 5000 6000 0 5100 6100 0\nLEVEL 2\n".getBytes(StandardCharsets.UTF_8));
		File level0 = new File(folder, "LEVEL-0");
		File level1 = new File(folder, "LEVEL-1");
		level0.mkdir();
		level1.mkdir();
		image(new File(level0, "t.png"), 200, Color.RED);
		image(new File(level1, "t.png"), 100, Color.BLUE);
		Files.write(new File(level0, "t.gc2").toPath(), "GC2\nRECT 5000 6000 5100 6100\nIMAGE t.png\n".getBytes(StandardCharsets.UTF_8));

		final LODReadGc1Action action = new LODReadGc1Action(LODReadGc1Action.MENU_NAME_0, appMediator);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				action.actionPerformed(null);
			}
		});
		JDialog chooserDialog = AppFixture.waitDialog(LODReadGc1Action.MENU_NAME_0, AppFixture.TIMEOUT);
		if (chooserDialog == null) {
			chooserDialog = AppFixture.waitDialog("", AppFixture.TIMEOUT);
		}
		final JFileChooser chooser = AppFixture.find(chooserDialog, JFileChooser.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				chooser.setSelectedFile(gc1);
				chooser.approveSelection();
			}
		});
		long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
		while (!appMediator.getLandReport().getText().contains(LODReadGc1Action.MENU_NAME_0 + " 終了") && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		LODMediator1 ortho = null;
		for (LODMediator1 mediator : appMediator.getLodMediator0().getLodMediator1()) {
			if (mediator.getNodeName().equals("ortho")) {
				ortho = mediator;
			}
		}
		assertNotNull(ortho);
		try {
			assertTrue(ortho.hasTexture());
			// 100m を 50画素に描く: 画像の1画素は 2m 以下でよいので粗い段階(青)
			BufferedImage canvas = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
			ScrollViewToWorld coarse = new ScrollViewToWorld(new JPanel());
			coarse.setArea(50, 50, 5000, 6000, 5100, 6100);
			Graphics2D g2 = canvas.createGraphics();
			ortho.processPaint2D(true, false, coarse.getWorldRect(), new ColorSetting2D(), coarse.getMatrix33ToView(), 32.0, g2, coarse, null);
			g2.dispose();
			assertEquals(Color.BLUE.getRGB(), canvas.getRGB(25, 25));
			// 100m を 400画素に描くと詳しい段階(赤)
			canvas = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
			ScrollViewToWorld fine = new ScrollViewToWorld(new JPanel());
			fine.setArea(400, 400, 5000, 6000, 5100, 6100);
			g2 = canvas.createGraphics();
			ortho.processPaint2D(true, false, fine.getWorldRect(), new ColorSetting2D(), fine.getMatrix33ToView(), 32.0, g2, fine, null);
			g2.dispose();
			assertEquals(Color.RED.getRGB(), canvas.getRGB(200, 200));

			// 3D: 近くからは詳しい段階 0、遠くからは段階 1
			ortho.processDisplay(new Point3d(5050, 6050, 10), null, 32.0);
			int[] count = new int[4];
			ortho.getLoadCount(count);
			assertEquals(1, count[0]);
			ortho.processDisplay(new Point3d(5050, 6050, 100000), null, 32.0);
			count = new int[4];
			ortho.getLoadCount(count);
			assertEquals(1, count[1]);
			assertEquals(" ortho.gc1 画像=2/1", ortho.getLodDataGc1().getLoadStatus());
		} finally {
			appMediator.getLodMediator0().deleteLodMediator1("ortho");
		}
	}
}
