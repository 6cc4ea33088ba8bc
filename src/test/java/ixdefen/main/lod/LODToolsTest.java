package ixdefen.main.lod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.ContourCreateSaveAction;
import ixdefen.main.SelectManager;
import ixdefen.tin.TriPointTileUtil;

/**
 * 開いている LOD を使うツールと解析。LOD は東 0..20、北 0..20 の地表で、東 9..11 だけ標高 10 の壁、他は標高 0。
 */
public class LODToolsTest {

	private static final Charset MS932 = Charset.forName("MS932");
	private static File folder;

	@BeforeClass
	public static void openLod() throws Exception {
		folder = AppFixture.createFolder("lodtools");
		File pnt = LodFixture.writePnt(new File(folder, "wall.pnt"), 0.0, 0.0, 21, 21, 1.0, new LodFixture.Surface() {
			@Override
			public double z(double x, double y) {
				return (x >= 9.0 && x <= 11.0) ? 10.0 : 0.0;
			}
		});
		LodFixture.open(LodFixture.createLod(pnt, folder, "wall", 100, false));
	}

	@AfterClass
	public static void closeLod() {
		LodFixture.close("wall");
	}

	/** 選ばれる図形を1つ持つデータ */
	private static SelectManager.Selectable select(final Polyline3d polyline3d) {
		SelectManager.Selectable selectable = new SelectManager.Selectable() {
			@Override
			public Object pick(double x, double y, double aperture, int panelIndex) {
				return polyline3d;
			}

			@Override
			public Object[] selectInRectangle(double minX, double minY, double maxX, double maxY, int panelIndex) {
				return new Object[] { polyline3d };
			}

			@Override
			public Polyline3d getPolyline(Object element) {
				return (element == polyline3d) ? polyline3d : null;
			}

			@Override
			public boolean setCoordinate(Object element, int index, Point3d point) {
				return false;
			}

			@Override
			public String[][] getAttributes(Object element) {
				return null;
			}
		};
		SelectManager selectManager = AppFixture.getAppMediator().getSelectManager();
		selectManager.addSelectable(selectable);
		// この図形は位置によらず選ばれる。他のテストが開いたままのデータが無い所で選ぶ
		selectManager.selectAt(-1.0e7, -1.0e7, 1.0, 0);
		return selectable;
	}

	private static Polyline3d polyline(double... xy) {
		Polyline3d polyline3d = new Polyline3d(xy.length / 2);
		for (int ii = 0; ii < xy.length; ii += 2) {
			polyline3d.add(xy[ii], xy[ii + 1], 0.0);
		}
		return polyline3d;
	}

	private static String report() {
		return AppFixture.getAppMediator().getLandReport().getText();
	}

	/** 参照点の標高と傾斜、ポリラインの断面、ポリゴンの中の点の密度と堆積 */
	@Test
	public void dataNode() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		appMediator.updateRefCoord(new Point3d(10.0, 5.0, 12.0), 0, 0);
		new LODDataNodeAction(LODDataNodeAction.MENU_ALTITUDE, appMediator).processBatch();
		assertTrue(report().contains("LODの標高 = 10.000m"));
		assertTrue(report().contains("標高差(参照点－LOD) = 2.000m"));
		appMediator.updateRefCoord(new Point3d(8.5, 5.0, 0.0), 0, 0);
		new LODDataNodeAction(LODDataNodeAction.MENU_ALTITUDE, appMediator).processBatch();
		// 東 8..9 は1mで10m上がる: 傾斜 atan(10) = 84.29度、下る向きは西(270度)
		assertTrue(report().contains("傾斜 = 84.29度"));
		assertTrue(report().contains("下る向き(北から時計回り) = 270.0度"));

		SelectManager.Selectable selectable = select(polyline(2.0, 5.0, 18.0, 5.0));
		try {
			new LODDataNodeAction(LODDataNodeAction.MENU_SECTION, appMediator).processBatch();
			assertTrue(report().contains("標高 最低 = 0.000m 最高 = 10.000m"));
		} finally {
			appMediator.getSelectManager().removeSelectable(selectable);
		}
		selectable = select(polyline(0.5, 0.5, 4.5, 0.5, 4.5, 4.5, 0.5, 4.5, 0.5, 0.5));
		try {
			new LODDataNodeAction(LODDataNodeAction.MENU_DENSITY_POLYGON, appMediator).processBatch();
			assertTrue(report().contains("ポリゴン 1 点の数=16 面積=16.000m2 密度=1.000000点/m2"));
		} finally {
			appMediator.getSelectManager().removeSelectable(selectable);
		}
		// 壁の上 (標高 10) 東 9..11 北 0..10 は 20m2、堆積 200m3
		selectable = select(polyline(9.0, 0.0, 11.0, 0.0, 11.0, 10.0, 9.0, 10.0, 9.0, 0.0));
		try {
			new LODDataNodeAction(LODDataNodeAction.MENU_DEPOSIT, appMediator).processBatch();
			assertTrue(report(), report().contains("ポリゴン 1 堆積 200.000m3 (20.000m2) 侵食 0.000m3 (0.000m2)"));
		} finally {
			appMediator.getSelectManager().removeSelectable(selectable);
		}
	}

	/** 点の密度(矩形別) の CSV (試用版は約80%の行) */
	@Test
	public void densityRect() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File csv = new File(folder, "density.csv");
		LODDataNodeAction action = new LODDataNodeAction(LODDataNodeAction.MENU_DENSITY_RECT, appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(folder, "d.ini"), "jTextFieldCellSize", "10",
				"jTextFieldSaveCsv", csv.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		List<String> lines = Files.readAllLines(csv.toPath(), MS932);
		// 点 441 は矩形 (0..10) に 100、(10..20) に 110、(20..30) に 11 など 9 つ。試用版は 8 行
		assertEquals(9, lines.size());
		assertEquals("0.000,0.000,10.000,10.000,100,1.000000", lines.get(1));
	}

	/** ポリゴン内の体積: 基準 5m より上と下 */
	@Test
	public void polygonVolume() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		SelectManager.Selectable selectable = select(polyline(7.0, 0.0, 13.0, 0.0, 13.0, 2.0, 7.0, 2.0, 7.0, 0.0));
		try {
			LODPolygonVolume1Action action = new LODPolygonVolume1Action(appMediator);
			action.processDialogForBatch(AppFixture.writeIni(new File(folder, "v.ini"), "jTextFieldBaseElevation", "5",
					"jTextFieldPitch", "0.5"), appMediator.getLandReport());
			action.processBatch();
			// 格子の中心の標高: 東 7..8 と 12..13 は 0、8..9 と 11..12 は斜面、9..11 は 10
			assertTrue(report(), report().contains("ポリゴン 1 基準より上(切土) 25.000m3 下(盛土) 25.000m3"));
		} finally {
			appMediator.getSelectManager().removeSelectable(selectable);
		}
	}

	/** 断面の保存 (メニューと同じライセンスありのアクション) */
	@Test
	public void sectionSave() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		SelectManager.Selectable selectable = select(polyline(8.0, 3.0, 12.0, 3.0, 12.0, 30.0));
		try {
			File csv = new File(folder, "section.csv");
			LODSectionSaveAction action = new LODSectionSaveAction(true, appMediator);
			action.processDialogForBatch(AppFixture.writeIni(new File(folder, "s.ini"), "jTextFieldPitch", "2",
					"jTextFieldSaveCsv", csv.getAbsolutePath()), appMediator.getLandReport());
			action.processBatch();
			List<String> lines = Files.readAllLines(csv.toPath(), MS932);
			assertEquals("距離,東,北,標高", lines.get(0));
			assertEquals("0.000,8.000,3.000,0.000", lines.get(1));
			assertEquals("2.000,10.000,3.000,10.000", lines.get(2));
			assertEquals("4.000,12.000,3.000,0.000", lines.get(3));
			// 北 20 より先は LOD の外で標高が空
			assertEquals("31.000,12.000,30.000,", lines.get(lines.size() - 1));
		} finally {
			appMediator.getSelectManager().removeSelectable(selectable);
		}
	}

	/** 断面の保存: 設定ファイルの間隔が 0 なら頂点だけ (終わらないことはない) */
	@Test(timeout = 60000)
	public void sectionSaveZeroPitch() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		SelectManager.Selectable selectable = select(polyline(8.0, 3.0, 12.0, 3.0, 12.0, 30.0));
		try {
			File csv = new File(folder, "section0.csv");
			LODSectionSaveAction action = new LODSectionSaveAction(true, appMediator);
			action.processDialogForBatch(AppFixture.writeIni(new File(folder, "s0.ini"), "jTextFieldPitch", "0",
					"jTextFieldSaveCsv", csv.getAbsolutePath()), appMediator.getLandReport());
			action.processBatch();
			assertEquals(4, Files.readAllLines(csv.toPath(), MS932).size());
		} finally {
			appMediator.getSelectManager().removeSelectable(selectable);
		}
	}

	/** 見通し: 壁の向こうは見通せない。可視範囲の CSV */
	@Test
	public void visibleCheck() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		appMediator.updateRefCoord(new Point3d(2.0, 10.0, 0.0), 0, 0);
		File target = new File(folder, "target.csv");
		Files.write(target.toPath(), "名前,東,北\nA,5,10\nB,18,10\n".getBytes(MS932));
		File csv = new File(folder, "visible.csv");
		LODVisibleCheckAction action = new LODVisibleCheckAction(true, appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(folder, "c.ini"), "jTextFieldEyeHeight", "1.5",
				"jTextFieldTargetHeight", "0", "jTextFieldOpenCsv", target.getAbsolutePath(),
				"jTextFieldSaveCsv", csv.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		List<String> lines = Files.readAllLines(csv.toPath(), MS932);
		assertEquals("A,5.000,10.000,0.000,可,,,", lines.get(1));
		assertTrue(lines.get(2), lines.get(2).startsWith("B,18.000,10.000,0.000,不可,"));

		File csv2 = new File(folder, "visible2.csv");
		LODVisibleCheck2Action action2 = new LODVisibleCheck2Action(appMediator);
		action2.processDialogForBatch(AppFixture.writeIni(new File(folder, "c2.ini"), "jTextFieldEyeHeight", "1.5",
				"jTextFieldRadius", "20", "jTextFieldPitch", "4", "jTextFieldSaveCsv", csv2.getAbsolutePath()),
				appMediator.getLandReport());
		action2.processBatch();
		String text = new String(Files.readAllBytes(csv2.toPath()), MS932);
		assertTrue(text, text.contains("6.000,10.000,0.000,1"));
		assertTrue(text, text.contains("18.000,10.000,0.000,0"));
	}

	/** SIMA の点と LOD の標高差 */
	@Test
	public void simDifference() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File sim = new File(folder, "p.sim");
		SIMData simData = new SIMData(sim.getName(), sim.getAbsolutePath());
		simData.addPoint(new SIMPoint(1, "P1", "3.000", "4.000", "0.250", 3.0, 4.0, 0.25, simData, 1));
		simData.addPoint(new SIMPoint(2, "P2", "10.000", "4.000", "9.000", 10.0, 4.0, 9.0, simData, 2));
		simData.addPoint(new SIMPoint(3, "P3", "50.000", "4.000", "1.000", 50.0, 4.0, 1.0, simData, 3));
		new SIMWriter().writeSimFile(sim.getAbsolutePath(), simData, appMediator.getLandReport(), false);
		File csv = new File(folder, "simdiff.csv");
		LODSimDifferenceAction action = new LODSimDifferenceAction(appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(folder, "sd.ini"), "jTextFieldOpenSim", sim.getAbsolutePath(),
				"jTextFieldTolerance", "0.5", "jTextFieldSaveCsv", csv.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		List<String> lines = Files.readAllLines(csv.toPath(), MS932);
		assertEquals("1,P1,3.000,4.000,0.250,0.000,0.250", lines.get(1));
		assertEquals("2,P2,10.000,4.000,9.000,10.000,-1.000", lines.get(2));
		assertTrue(report().contains("LODの標高がある点の数 = 2 標高差が指定より大きい点の数 = 1"));
		assertTrue(report().contains("LODの外の点の数 = 1"));
	}

	/** 等高線の DXF: 間隔 2m で 5本ごとに計曲線 */
	@Test
	public void contour() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File dxf = new File(folder, "contour.dxf");
		ContourCreateSaveAction action = new ContourCreateSaveAction(appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(folder, "ct.ini"), "jTextFieldInterval", "2",
				"jTextFieldMainEvery", "5", "jTextFieldSaveDxf", dxf.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		String text = new String(Files.readAllBytes(dxf.toPath()), MS932);
		assertTrue(text.contains("計曲線"));
		assertTrue(text.contains("主曲線"));
		// 標高 2,4,6,8 は主曲線、10 は壁の上の面で等高線にならない
		assertTrue(report(), report().contains("主曲線の数 = "));
	}

	/** 他の TIN (下向きの四角錐) と LOD の交線は閉じる */
	@Test
	public void tinTinBoundary() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		Point3d apex = new Point3d(4.0, 15.0, -2.0);
		Point3d[] base = { new Point3d(2.0, 13.0, 2.0), new Point3d(6.0, 13.0, 2.0), new Point3d(6.0, 17.0, 2.0), new Point3d(2.0, 17.0, 2.0) };
		TriPoint[] pyramid = new TriPoint[4];
		for (int ii = 0; ii < 4; ii++) {
			pyramid[ii] = new TriPoint(apex, base[ii], base[(ii + 1) % 4]);
		}
		Polyline3d[] boundary = appMediator.processTinTinBoundary(TriPointTileUtil.createTriPointTile(pyramid), true, true);
		assertNotNull(boundary);
		assertEquals(1, boundary.length);
		assertTrue(boundary[0].isClosed2D());
		// 標高 0 の地表との交線は 2m 四方の正方形 (辺は地表の三角形の辺に重なる)
		assertEquals(4.0, Math.abs(boundary[0].getArea2D()), 1.0e-6);
	}
}
