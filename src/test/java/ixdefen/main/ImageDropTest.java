package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.exif.ExifUpdateUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.util.CheckInfo;

/**
 * 画像の部のファイルのドロップ: TIFF(標高)は DEM の点に、写真は Exif の位置で確認済みの一覧に。
 */
public class ImageDropTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void tiffElevationIsShownAsDemPoints() throws Exception {
		// 1m 間隔で 4 × 3 点
		Point3d[] points = new Point3d[12];
		for (int kk = 0; kk < points.length; kk++) {
			points[kk] = new Point3d(100 + kk % 4, 200 + kk / 4, 10 + kk);
		}
		File tif = new File(folder.getRoot(), "e.tif");
		assertTrue(TIFElevSaveUtil.saveTifElev(9, 1.0, 1.0, points, -3.4028230607370965E38, tif, null, true,
			AppFixture.getAppMediator().getLandReport()));
		AppFixture.drop(tif, ".tif", "開く TIFF(標高)");
		DefaultMutableTreeNode kind = AppFixture.getAppMediator().getDataManager().getKindNode("DEM");
		Point3d[] dem = ((DEMMediator)((DataNode)kind.getLastChild()).getMediator()).getDemData().getPoints();
		assertEquals(12, dem.length);
	}

	@Test
	public void photoIsPlacedAtItsExifPosition() throws Exception {
		File plain = new File(folder.getRoot(), "plain.jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpeg", plain);
		File photo = new File(folder.getRoot(), "photo.jpg");
		assertTrue(ExifUpdateUtil.setExifGPSTag(plain, null, null, null, null, null, 36.0, 139.9, 25.0, null, photo));
		AppFixture.drop(photo, ".jpg", "開く 写真Exif");
		// ファイル選択（落とした写真を選んだ状態）で、第IX系を選んで開く
		JDialog chooserDialog = AppFixture.waitDialog("開く 写真Exif", AppFixture.TIMEOUT);
		assertNotNull(chooserDialog);
		final JFileChooser chooser = AppFixture.find(chooserDialog, JFileChooser.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				@SuppressWarnings("unchecked")
				javax.swing.JComboBox<String> zone = AppFixture.find((java.awt.Container)chooser.getAccessory(), javax.swing.JComboBox.class);
				zone.setSelectedIndex(8);
				chooser.approveSelection();
			}
		});
		CheckInfo checked = null;
		long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
		while (System.currentTimeMillis() < end) {
			checked = AppFixture.getAppMediator().getCheckInfoChecked1();
			if (checked != null && checked.size() == 1 && "photo.jpg".equals(checked.getCheckSet(0).getMessage())) {
				break;
			}
			Thread.sleep(100);
		}
		assertEquals("photo.jpg", checked.getCheckSet(0).getMessage());
		assertTrue(BL2XY.calcXYDegree(139.9, 36.0, 9));
		assertEquals(BL2XY.coordinateX, checked.getCheckSet(0).getPoint3d().x, 1e-3);
		assertEquals(BL2XY.coordinateY, checked.getCheckSet(0).getPoint3d().y, 1e-3);
		assertEquals(25.0, checked.getCheckSet(0).getPoint3d().z, 1e-6);
	}
}
