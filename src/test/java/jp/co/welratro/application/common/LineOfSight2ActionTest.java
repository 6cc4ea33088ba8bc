package jp.co.welratro.application.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GridDialogRunner;
import ixdefen.main.WelraTroAction;

/**
 * [ツール]-[スクリーンショット(水平方向)]: 今の視点から8方向の画像を保存する。
 */
public class LineOfSight2ActionTest {

	private static final String MENU_NAME = "スクリーンショット(水平方向)";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eightDirectionsAreSavedAtThePanelSize() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		WelraTroAction action = null;
		JMenuBar menuBar = appMediator.getLandFrame().getJMenuBar();
		for (int ii = 0; ii < menuBar.getMenuCount(); ii++) {
			JMenu menu = menuBar.getMenu(ii);
			for (int jj = 0; jj < menu.getItemCount(); jj++) {
				JMenuItem item = menu.getItem(jj);
				if (item != null && item.getText().startsWith(MENU_NAME)) {
					action = (WelraTroAction)item.getAction();
				}
			}
		}
		assertNotNull(action);
		// 表示するデータの範囲と、2D表示で指した参照点
		appMediator.getTrunkScene().addMapRectangle(new Rect3d(100.0, 200.0, 0.0, 300.0, 400.0, 50.0), false);
		appMediator.updateRefCoord(new Point3d(200.0, 300.0, 10.0), 1, -1);
		File tif = folder.newFolder("tif");
		assertTrue(GridDialogRunner.run(action, MENU_NAME, "LineOfSight2Action", "jTextFieldViewingAngleDegree", "45",
				"jRadioButtonImageSizeX1", "true", "jTextFieldSaveTif", tif.getAbsolutePath(), "jTextFieldPrefix", "A",
				"jTextFieldSaveKml", "", "jCheckBoxDisplayConfirm", "false"));
		File[] files = tif.listFiles();
		assertEquals(8, files.length);
		assertTrue(new File(tif, "A_1_北東.tif").isFile());
		assertTrue(new File(tif, "A_8_北.tif").isFile());
		Dimension size = appMediator.getSizePanel3D();
		BufferedImage image = ImageIO.read(new File(tif, "A_3_南東.tif"));
		assertEquals(size.width, image.getWidth());
		assertEquals(size.height, image.getHeight());
	}
}
