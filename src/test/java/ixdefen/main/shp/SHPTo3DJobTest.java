package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.lod.LodFixture;
import ixdefen.main.tin.TINOpenUtil;
import ixdefen.swing.DialogInit;
import ixdefen.tin.TriPointTileUtil;

/**
 * 表示しているTINでシェープを三次元にする（TINの外の点は標高なし）、開いているシェープをTINに載せる（ベクトルマッピング）
 */
public class SHPTo3DJobTest {

	@Test
	public void pointsGetElevationOfShownTin() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpTo3D");
		File tinFile = new File(folder, "plane.txt");
		// 標高 z = 0.1 x + 5 の平面（0 から 100 の正方形）
		TriPoint[] plane = {
				new TriPoint(new Point3d(0, 0, 5), new Point3d(100, 0, 15), new Point3d(100, 100, 15)),
				new TriPoint(new Point3d(0, 0, 5), new Point3d(100, 100, 15), new Point3d(0, 100, 5)) };
		assertNotNull(TINOpenUtil.appendToSceneGraph(0, true, false, false, false, 0.0, false, tinFile,
				TriPointTileUtil.createTriPointTile(plane), appMediator));
		try {
			// (80,40), (90,45) は TIN の中、(100,50) は縁、(110,55) は外
			File in = SHPTestFiles.writePoints(new File(folder, "in.shp"), false, new String[] { "a", "b", "c", "d" },
					new String[] { "1", "2", "3", "" }, 80.0, 40.0);
			File out = new File(folder, "in3d.shp");
			SHPTo3DAction action = new SHPTo3DAction(appMediator);
			action.processDialogForBatch(AppFixture.writeIni(new File(folder, "to3d.ini"), "jRadioButtonFile", "true",
					"jTextFieldOpenShp", in.getAbsolutePath(), "jTextFieldSaveShp", out.getAbsolutePath()),
					appMediator.getLandReport());
			action.processBatch();
			SHPData shpData = SHPTestFiles.read(out);
			assertEquals(11, shpData.getShapeType());
			assertEquals(13.0, shpData.getPointArray()[0].getCoordZ(), 1e-9);
			assertEquals(14.0, shpData.getPointArray()[1].getCoordZ(), 1e-9);
			assertEquals(15.0, shpData.getPointArray()[2].getCoordZ(), 1e-9);
			assertEquals(-999.0, shpData.getPointArray()[3].getCoordZ(), 1e-9);
		} finally {
			appMediator.deleteTIN(0, tinFile, 1);
		}
	}

	/** [SHP]-[ベクトルマッピング(shp)] の、開いているシェープファイルの項目 */
	private static JMenuItem vectorMappingItem(AppMediator appMediator, String fileName) throws Exception {
		JMenuBar menuBar = appMediator.getLandFrame().getJMenuBar();
		JMenu shp = null;
		for (int ii = 0; ii < menuBar.getMenuCount(); ii++) {
			if ("SHP".equals(menuBar.getMenu(ii).getText())) {
				shp = menuBar.getMenu(ii);
			}
		}
		JMenu vectorMapping = null;
		for (int ii = 0; ii < shp.getItemCount(); ii++) {
			if (shp.getItem(ii) != null && "ベクトルマッピング(shp)".equals(shp.getItem(ii).getText())) {
				vectorMapping = (JMenu) shp.getItem(ii);
			}
		}
		final JMenu menu = vectorMapping;
		SwingUtilities.invokeAndWait(() -> menu.setSelected(true));
		SwingUtilities.invokeAndWait(() -> menu.setSelected(false));
		for (int ii = 0; ii < menu.getItemCount(); ii++) {
			if ((fileName + "...").equals(menu.getItem(ii).getText())) {
				return menu.getItem(ii);
			}
		}
		return null;
	}

	@Test
	public void openPolylineMappedOnShownTinGetsVertexAtTriangleEdge() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpMapping");
		File tinFile = new File(folder, "plane.txt");
		TriPoint[] plane = {
				new TriPoint(new Point3d(0, 0, 5), new Point3d(100, 0, 15), new Point3d(100, 100, 15)),
				new TriPoint(new Point3d(0, 0, 5), new Point3d(100, 100, 15), new Point3d(0, 100, 5)) };
		assertNotNull(TINOpenUtil.appendToSceneGraph(0, true, false, false, false, 0.0, false, tinFile,
				TriPointTileUtil.createTriPointTile(plane), appMediator));
		int before = appMediator.getShpMediatorList().size();
		try {
			// 三角形の境の対角線 y = x を (50,50) で横切る線
			File in = SHPTestFiles.writePolyline(new File(folder, "road.shp"), new double[] { 10.0, 90.0 },
					new double[] { 50.0, 50.0 });
			SHPReadAction read = new SHPReadAction(appMediator);
			read.processDialogForBatch(in, AppFixture.writeIni(new File(folder, "read.ini")));
			read.processBatch();
			assertEquals(before + 1, appMediator.getShpMediatorList().size());

			final JMenuItem item = vectorMappingItem(appMediator, "road.shp");
			assertNotNull(item);
			SwingUtilities.invokeLater(() -> item.doClick());
			JDialog dialog = AppFixture.waitDialog("ベクトルマッピング(shp)", AppFixture.TIMEOUT);
			assertNotNull(dialog);
			AppFixture.click(dialog, "OK");
			long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
			while (appMediator.getShpMediatorList().size() < before + 2 && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			AppFixture.waitIdle();
			SHPData mapped = appMediator.getShpMediatorList().get(before + 1).getShpData();
			assertEquals("ベクトルマッピング.shp", mapped.getFileName());
			assertEquals(13, mapped.getShapeType());
			assertEquals("line", mapped.getRecordArrayAlive()[0].getAttributeString("NAME"));
			SHPPolyline line = mapped.getRecordArrayAlive()[0].getShpPolylineAlive()[0];
			assertEquals(3, line.getCount());
			assertEquals(10.0, line.getX()[0], 1e-9);
			assertEquals(6.0, line.getZ()[0], 1e-9);
			assertEquals(50.0, line.getX()[1], 1e-9);
			assertEquals(10.0, line.getZ()[1], 1e-9);
			assertEquals(14.0, line.getZ()[2], 1e-9);
		} finally {
			while (appMediator.getShpMediatorList().size() > before) {
				appMediator.removeShpMediator(appMediator.getShpMediatorList().get(before));
			}
			appMediator.deleteTIN(0, tinFile, 1);
		}
	}

	@Test
	public void openPointsMappedOnOpenLod() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpMappingLod");
		// 標高 z = 100 + 0.5 x の LOD（0 から 20 の格子）
		File pnt = LodFixture.writePnt(new File(folder, "g.pnt"), 0.0, 0.0, 21, 21, 1.0, (x, y) -> 100.0 + 0.5 * x);
		LodFixture.open(LodFixture.createLod(pnt, folder, "mapLod", 1000, false));
		File ini = DialogInit.getFile("ベクトルマッピング(shp)", null);
		ini.getParentFile().mkdirs();
		byte[] backup = ini.isFile() ? Files.readAllBytes(ini.toPath()) : null;
		int before = appMediator.getShpMediatorList().size();
		try {
			AppFixture.writeIni(ini, "jCheckBoxReferTin0", "false", "jCheckBoxReferLod0", "true");
			// (5,5) と (15,10)
			File in = SHPTestFiles.writePoints(new File(folder, "pts.shp"), false, new String[] { "a", "b" },
					new String[] { "1", "2" }, 5.0, 5.0);
			SHPReadAction read = new SHPReadAction(appMediator);
			read.processDialogForBatch(in, AppFixture.writeIni(new File(folder, "read.ini")));
			read.processBatch();
			final JMenuItem item = vectorMappingItem(appMediator, "pts.shp");
			SwingUtilities.invokeLater(() -> item.doClick());
			JDialog dialog = AppFixture.waitDialog("ベクトルマッピング(shp)", AppFixture.TIMEOUT);
			assertNotNull(dialog);
			AppFixture.click(dialog, "OK");
			long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
			while (appMediator.getShpMediatorList().size() < before + 2 && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			AppFixture.waitIdle();
			SHPData mapped = appMediator.getShpMediatorList().get(before + 1).getShpData();
			assertEquals(11, mapped.getShapeType());
			assertEquals("b", mapped.getRecordArrayAlive()[1].getAttributeString("NAME"));
			assertEquals(102.5, mapped.getPointArray()[0].getCoordZ(), 1e-9);
			assertEquals(107.5, mapped.getPointArray()[1].getCoordZ(), 1e-9);
		} finally {
			while (appMediator.getShpMediatorList().size() > before) {
				appMediator.removeShpMediator(appMediator.getShpMediatorList().get(before));
			}
			LodFixture.close("mapLod");
			if (backup != null) {
				Files.write(ini.toPath(), backup);
			} else {
				ini.delete();
			}
		}
	}
}
