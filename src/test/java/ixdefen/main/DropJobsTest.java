package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.main.gml.city.CityGmlSample;
import ixdefen.main.tin.TINJobsTest;

/**
 * メイン画面に落とした .csv .edem .dem .txt .dxf .gml: 開き方のダイアログで選んだアクションが、
 * ファイル選択（落としたファイルを選んである）を経て、または直に開いて表示する。
 */
public class DropJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String... lines) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	/** ファイルを落として choice を選び、ファイル選択で落としたファイルを開く */
	private static void dropAndOpen(File file, String title, String choice) throws Exception {
		AppFixture.drop(file, "ドラッグ・アンド・ドロップ " + title, choice);
		assertEquals(file, AppFixture.approveFileChooser().getSelectedFile());
	}

	/** DEM の数が count になるのを待ち、最後の DEM の点を返す */
	private static Point3d[] waitDemPoints(int count) {
		final DefaultMutableTreeNode kind = AppFixture.getAppMediator().getDataManager().getKindNode("DEM");
		assertEquals(count, AppFixture.waitCount(() -> kind.getChildCount(), count));
		return ((DEMMediator)((DataNode)kind.getLastChild()).getMediator()).getDemData().getPoints();
	}

	/** 開いたファイル file の TIN の三角形の数 (TIN がなければ 0) */
	private static int countTriangles(File file) {
		for (TINMediator tinMediator : AppFixture.getAppMediator().getTinMediatorList(0)) {
			if (file.equals(tinMediator.getOpenFile())) {
				return tinMediator.getTriPointTile().size();
			}
		}
		return 0;
	}

	@Test
	public void pointFilesBecomeVerticalLinesDemPointsAndTin() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// .csv [開く CSV(複数のZ]: 1行が1本の縦線の shp
		int shp = appMediator.getShpMediatorList().size();
		dropAndOpen(write("poles.csv", "1.0,2.0,10.0,5.0", "3.0,4.0,11.0,6.0"), ".csv", "開く CSV(複数のZ");
		assertEquals(shp + 1, AppFixture.waitCount(() -> appMediator.getShpMediatorList().size(), shp + 1));
		SHPData[] shpData = appMediator.getShpDataArray();
		assertEquals(2, shpData[shpData.length - 1].getRecordCountAlive());

		// .edem [開く EDEM(.edem)dem]: 3次メッシュの 2 × 2 点
		int dem = appMediator.getDataManager().getKindNode("DEM").getChildCount();
		dropAndOpen(write("5339-45-00-DEM5A-20200101.edem", "1,1,1393730.10,354000.30,12.50,0,1,a", "1,2,1393730.30,354000.30,13.00,0,1,a",
				"2,1,1393730.10,354000.10,11.00,0,1,a", "2,2,1393730.30,354000.10,11.50,0,1,a"), ".edem", "開く EDEM(.edem)dem");
		assertEquals(4, waitDemPoints(dem + 1).length);

		// .dem [開く DEM(中規模データ)]: 測量座標「X(北),Y(東),Z」の点
		dropAndOpen(write("points.dem", "100.0,200.0,5.0", "110.0,200.0,6.0", "100.0,210.0,7.0"), ".dem", "開く DEM(中規模データ)");
		Point3d[] points = waitDemPoints(dem + 2);
		assertEquals(3, points.length);
		assertEquals(new Point3d(210.0, 100.0, 7.0), points[2]);

		// .txt [開く TIN(.txt)]: 1行1三角形
		File tin = TINJobsTest.writeTin(new File(folder.getRoot(), "tin.txt"), 3);
		dropAndOpen(tin, ".txt", "開く TIN(.txt)");
		assertEquals(3, AppFixture.waitCount(() -> countTriangles(tin), 3));
	}

	@Test
	public void dxfFacesBecomeOneTinPerLayerAndCityGmlIsShown() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// .dxf [開く TIN(.dxf) レイヤ別表示]: 3DFACE のあるレイヤごとの TIN「{名前}_{レイヤ}.dxf」
		File dxf = write("faces.dxf", "  0", "SECTION", "  2", "ENTITIES",
				"  0", "3DFACE", "  8", "A", " 10", "0", " 20", "0", " 30", "1", " 11", "1", " 21", "0", " 31", "2",
				" 12", "0", " 22", "1", " 32", "3", " 13", "0", " 23", "1", " 33", "3",
				"  0", "3DFACE", "  8", "B", " 10", "1", " 20", "0", " 30", "2", " 11", "1", " 21", "1", " 31", "2",
				" 12", "0", " 22", "1", " 32", "3", " 13", "0", " 23", "1", " 33", "3",
				"  0", "LINE", "  8", "C", " 10", "0", " 20", "0", " 30", "0", " 11", "5", " 21", "5", " 31", "0",
				"  0", "ENDSEC", "  0", "EOF");
		AppFixture.drop(dxf, "ドラッグ・アンド・ドロップ .dxf", "開く TIN(.dxf) レイヤ別表示");
		assertEquals(1, countTriangles(new File(folder.getRoot(), "faces_A.dxf")));
		assertEquals(1, countTriangles(new File(folder.getRoot(), "faces_B.dxf")));
		assertEquals(0, countTriangles(new File(folder.getRoot(), "faces_C.dxf")));

		// .gml [開く CityGML(.gml)]: 建物の面を DXF のデータとして表示
		int dxfCount = appMediator.getDxfMediatorList().size();
		String before = appMediator.getLandReport().getText();
		dropAndOpen(CityGmlSample.write(folder.getRoot(), "city.gml"), ".gml", "開く CityGML(.gml)");
		AppFixture.waitCount(() -> appMediator.getLandReport().getText().indexOf("開く CityGML(.gml) 終了", before.length()) + 1, 1);
		String report = appMediator.getLandReport().getText().substring(before.length());
		assertTrue(report, report.contains(" lod1Solid 面数=12"));
		assertEquals(dxfCount + 1, appMediator.getDxfMediatorList().size());
		assertEquals("city.gml", appMediator.getDxfMediatorList().get(dxfCount).getDxfData().getFileName());
		assertNotNull(appMediator.getDxfMediatorList().get(dxfCount).getDxfScene());
	}
}
