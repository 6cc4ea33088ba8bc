package ixdefen.file.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.swing.ScrollViewToWorld;

/**
 * 画像の読み込みと表示。
 */
public class ImageDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void lowResolutionImageWithTransformPaintsOverItsArea() throws Exception {
		// 4x4 画素の赤い画像を世界の 0..4 に置く
		BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		Graphics gr = red.getGraphics();
		gr.setColor(Color.red);
		gr.fillRect(0, 0, 4, 4);
		gr.dispose();
		File file = folder.newFile("a.png");
		ImageIO.write(red, "png", file);
		ImageData imageData = new ImageData(file.getAbsolutePath(), file.getName(), new Rect2d(0, 0, 4, 4),
				new AffineTransform(1, 0, 0, -1, 0, 4), false, 0);
		assertTrue(imageData.loadImage());

		ScrollViewToWorld view = new ScrollViewToWorld(new JPanel());
		view.setArea(100, 100, 0, 0, 4, 4);
		BufferedImage panel = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = panel.getGraphics();
		imageData.paint(g, false, view, null);
		g.dispose();
		assertEquals(Color.red.getRGB(), panel.getRGB(50, 50));
		assertEquals(Color.red.getRGB(), panel.getRGB(90, 90));
	}
}
