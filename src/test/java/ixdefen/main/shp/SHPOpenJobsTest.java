package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.nmea0183.NMEA0183OpenToShp0Action;
import ixdefen.main.rnd.RNDOpenToDem0Action;
import ixdefen.main.rnd.RNDOpenToShp0Action;
import ixdefen.swing.DialogInit;
import ixdefen.util.CheckInfo;

/**
 * 点のファイルを開くジョブ（NMEA0183 の GGA、RND を点群・シェープで）、ポリゴンのシェープファイルを開くジョブと、
 * 開いているシェープファイルの地物リストアップ・ラベル表示。
 */
public class SHPOpenJobsTest {

	/** チェックサムを付けた文 */
	private static String sentence(String body) {
		int sum = 0;
		for (char c : body.toCharArray()) {
			sum ^= c;
		}
		return "$" + body + "*" + String.format("%02X", sum);
	}

	/** RND の点の行（固定長） */
	private static String rndRow(String name, double x, double y, double z) {
		return String.format("%-8s  %14.3f  %14.3f  %10.3f  1  1  1", name, y, x, z);
	}

	@Test
	public void nmeaGgaOpensAsPointsInPlaneCoordinates() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("nmea");
		File nmea = new File(folder, "track.nmea");
		Files.write(nmea.toPath(), Arrays.asList(
				sentence("GPGGA,010000.00,3600.0000,N,13950.0000,E,1,08,0.9,12.3,M,39.5,M,,"),
				sentence("GPRMC,010000.00,A,3600.0000,N,13950.0000,E,0.0,0.0,010120,,,A"),
				sentence("GPGGA,010001.00,3600.0600,N,13950.0000,E,1,08,0.9,12.5,M,39.5,M,,"),
				sentence("GPGGA,010002.00,3600.1200,N,13950.0000,E,0,00,0.0,0.0,M,39.5,M,,")),
				StandardCharsets.US_ASCII);
		// 第9系の原点 (36, 139 50) のそば
		File ini = AppFixture.writeIni(new File(folder, "nmea.ini"), "jFileChooser", nmea.getAbsolutePath(),
				"jCheckBoxTransformToXy", "true", "jComboBoxCoordSystemNumber", "8", "jCheckBoxShowBox", "false");
		int before = appMediator.getShpMediatorList().size();
		NMEA0183OpenToShp0Action action = new NMEA0183OpenToShp0Action(NMEA0183OpenToShp0Action.MENU_NAME_0,
				appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();

		assertEquals(before + 1, appMediator.getShpMediatorList().size());
		SHPData shpData = appMediator.getShpMediatorList().get(before).getShpData();
		SHPPoint[] points = shpData.getPointArray();
		assertEquals(2, points.length);
		assertEquals(0.0, points[0].getCoordX(), 0.01);
		assertEquals(0.0, points[0].getCoordY(), 0.01);
		assertEquals(111.0, points[1].getCoordY(), 1.0);
		assertEquals(12.5, points[1].getCoordZ(), 0.0);
		assertEquals("010001.00", shpData.getRecordArrayAlive()[1].getAttributeString("TIME"));
	}

	@Test
	public void rndOpensAsPointCloudAndAsShapefile() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("rnd");
		File rnd = new File(folder, "land.rnd");
		Files.write(rnd.toPath(), Arrays.asList("H1", "H2", "H3", "H4", "H5",
				rndRow("P1", -1000.0, 2000.0, 10.5), rndRow("P2", -990.0, 2005.0, 11.0),
				rndRow("P3", -985.0, 1995.0, 12.25)), StandardCharsets.US_ASCII);

		File ini = AppFixture.writeIni(new File(folder, "dem.ini"), "jFileChooser", rnd.getAbsolutePath(),
				"jTextFieldSamplingPitch", "1", "jTextFieldPointSize", "2", "jRadioButtonPointColorSingle", "true");
		int nodes = appMediator.getDataManager().getDataCount();
		RNDOpenToDem0Action dem = new RNDOpenToDem0Action(RNDOpenToDem0Action.MENU_NAME_0, appMediator);
		dem.processDialogForBatch(ini, appMediator.getLandReport());
		dem.processBatch();
		AppFixture.waitIdle();
		assertEquals(nodes + 1, appMediator.getDataManager().getDataCount());

		ini = AppFixture.writeIni(new File(folder, "shp.ini"), "jFileChooser", rnd.getAbsolutePath());
		int before = appMediator.getShpMediatorList().size();
		RNDOpenToShp0Action shp = new RNDOpenToShp0Action(RNDOpenToShp0Action.MENU_NAME_0, appMediator);
		shp.processDialogForBatch(ini, appMediator.getLandReport());
		shp.processBatch();
		SHPData shpData = appMediator.getShpMediatorList().get(before).getShpData();
		assertEquals(3, shpData.getRecordCountAlive());
		assertEquals("P3", shpData.getRecordArrayAlive()[2].getAttributeString("NAME"));
		assertEquals(-985.0, shpData.getPointArray()[2].getCoordX(), 0.0);
		assertEquals(1995.0, shpData.getPointArray()[2].getCoordY(), 0.0);
	}

	@Test
	public void queryValueListsAndBillboardLabelsOpenData() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpQuery");
		File shp = SHPTestFiles.writePoints(new File(folder, "q.shp"), true, new String[] { "川", "山", "川下" },
				new String[] { "1", "2", "3" });
		int before = appMediator.getShpMediatorList().size();
		SHPReadAction read = new SHPReadAction(appMediator);
		read.processDialogForBatch(shp, AppFixture.writeIni(new File(folder, "read.ini")));
		read.processBatch();

		File ini = AppFixture.writeIni(new File(folder, "query.ini"), "jTextFieldFieldName", "NAME", "jTextFieldValue",
				"川", "jRadioButtonMatchContain", "true", "jRadioButtonMatchSame", "false");
		SHPQueryValueAction query = new SHPQueryValueAction("シェープ 地物リストアップ", appMediator);
		query.processDialogForBatch(ini, appMediator.getLandReport());
		query.processBatch();
		CheckInfo checked = appMediator.getCheckInfoChecked1();
		assertEquals(2, checked.size());
		assertTrue(checked.getCheckSet(1).getMessage(), checked.getCheckSet(1).getMessage().contains("NAME=川下"));

		ini = AppFixture.writeIni(new File(folder, "label.ini"), "jTextFieldFieldName", "NAME", "jTextFieldTextHeight",
				"2.0", "jTextFieldUpShift", "1.0");
		SHPBillboardAction label = new SHPBillboardAction(false, "シェープ ラベル表示", appMediator);
		label.processDialogForBatch(ini, appMediator.getLandReport());
		label.processBatch();
		String report = appMediator.getLandReport().getText();
		assertTrue(report.contains("q.shp ラベルの数 = 3"));
		assertTrue(report.contains("ラベルに「試用版」を付けます"));
		// 開いた点は他のテストの選択に掛からないよう閉じる
		appMediator.removeShpMediator(appMediator.getShpMediatorList().get(before));
	}

	/** ファイル選択のダイアログが出るのを待ち、ファイルを選んで「開く」を押す */
	static void choose(final File... files) throws Exception {
		JFileChooser found = null;
		long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
		while (found == null && System.currentTimeMillis() < end) {
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					found = AppFixture.find((JDialog) window, JFileChooser.class);
				}
			}
			Thread.sleep(100);
		}
		final JFileChooser chooser = found;
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				chooser.setSelectedFiles(files);
				chooser.approveSelection();
			}
		});
	}

	@Test
	public void polygonFolderOpensPolygonsWithElevationFromField() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpPolygon");
		SHPTestFiles.writeSquares(new File(folder, "area.shp"), 10.0, new String[] { "a", "b" }, new String[] { "", "7.5" });
		SHPTestFiles.writePoints(new File(folder, "points.shp"), false, new String[] { "p" }, new String[] { "1" });
		// 開くときのパネルの設定: 標高はフィールド NAME（数値でない）か VALUE の最初に値のあるもの
		File ini = DialogInit.getFile(SHPReadPolygonAction.MENU_NAME_OPEN_0, null);
		ini.getParentFile().mkdirs();
		AppFixture.writeIni(ini, "jCheckBoxElevationAttribute", "true", "jTextFieldElevationName", "NAME,VALUE");
		int before = appMediator.getShpMediatorList().size();
		final SHPReadPolygonAction action = new SHPReadPolygonAction(SHPReadPolygonAction.MENU_NAME_OPEN_0, appMediator);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<Boolean> ok = executor.submit(() -> action.processDialog());
			choose(folder);
			assertTrue(ok.get(AppFixture.TIMEOUT, TimeUnit.MILLISECONDS));
		} finally {
			executor.shutdownNow();
		}
		action.processBatch();

		// フォルダのうち点のファイルは読まない
		assertEquals(before + 1, appMediator.getShpMediatorList().size());
		SHPData shpData = appMediator.getShpMediatorList().get(before).getShpData();
		assertEquals("area.shp", shpData.getFileName());
		assertEquals(-999.0, shpData.getRecordArrayAlive()[0].getShpPolylineAlive()[0].getZ()[0], 0.0);
		assertEquals(7.5, shpData.getRecordArrayAlive()[1].getShpPolylineAlive()[0].getZ()[0], 0.0);
		String report = appMediator.getLandReport().getText();
		assertTrue(report.contains("points.shpは「Polygon」「PolygonZ」ではありません"));
		assertTrue(report.contains("1組のポリゴンのシェープファイルをリードしました"));
		appMediator.removeShpMediator(appMediator.getShpMediatorList().get(before));
	}
}
