package ixdefen.main.sl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3d;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DataNode;
import ixdefen.main.shp.SHPDialogRunner;
import ixdefen.main.shp.SHPMediator;
import ixdefen.util.AppOpt;

/**
 * SL2 のジョブ: CSV と KML に変換、点群で開く、シェープで開く。
 * SL2 はテストが書く小さなファイル（8バイトの見出しと、読み込みが読む並びの144バイトのレコード）。
 */
public class SL2JobsTest {

	/** 読み込みが使う球の半径 */
	private static final double RADIUS = 6.3567523142E06;

	/**
	 * 経緯度と水深（フィート）のレコードを書く。経緯度はメルカトルの整数、値はリトルエンディアン。
	 * @param records 経度、緯度、水深（フィート）、チャンネル
	 */
	private static File writeSl2(File file, double[]... records) throws Exception {
		ByteBuffer bb = ByteBuffer.allocate(8 + 144 * records.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort((short) 2).putShort((short) 0).putShort((short) 3200).putShort((short) 0);
		for (double[] record : records) {
			int start = bb.position();
			bb.putShort((short) 144);
			bb.position(start + 32);
			bb.putShort((short) record[3]); // チャンネル
			bb.putShort((short) 0); // 後ろの詰め物のバイト数
			bb.position(start + 57);
			bb.put((byte) 2); // 周波数
			bb.position(start + 64);
			bb.putFloat((float) record[2]); // 水深（フィート）
			bb.position(start + 104);
			bb.putFloat(15.5f); // 水温
			bb.putInt((int) Math.round(Math.toRadians(record[0]) * RADIUS));
			bb.putInt((int) Math.round(RADIUS * Math.log(Math.tan(Math.PI / 4.0 + Math.toRadians(record[1]) / 2.0))));
			bb.position(start + 132);
			bb.putShort((short) 0x08); // 位置が有効
			bb.position(start + 144);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bb.array());
		}
		return file;
	}

	/** 第9系の原点、その約 111m 北、水深 0 の点 */
	public static File writeTrack(File folder) throws Exception {
		return writeSl2(new File(folder, "track.sl2"), new double[] { 139.0 + 50.0 / 60.0, 36.0, 10.0, 0 },
				new double[] { 139.0 + 50.0 / 60.0, 36.001, 20.0, 2 }, new double[] { 139.84, 36.0, 0.0, 0 });
	}

	@Test
	public void convertToCsvInPlaneCoordinatesAndKml() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("sl2Csv");
		File sl2 = writeTrack(folder);
		File csv = new File(folder, "track.csv");
		File kml = new File(folder, "track.kml");
		SL2ConvertToCsv0Action action = new SL2ConvertToCsv0Action(AppOpt.isLicenseOK(), appMediator);
		assertTrue(SHPDialogRunner.run(action, "SL2からCSV作成", null, "jRadioButtonFile", "true",
				"jTextFieldOpenSl2", sl2.getAbsolutePath(), "jCheckBoxCoordSystemNumber", "true",
				"jComboBoxCoordSystemNumber", "8", "jTextFieldSaveCsv", csv.getAbsolutePath(), "jTextFieldSaveKml",
				kml.getAbsolutePath()));
		List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		assertEquals(4, lines.size());
		assertEquals("Easting,Northing,WaterDepth,Channel,Time", lines.get(0));
		String[] first = lines.get(1).split(",");
		assertEquals(0.0, Double.parseDouble(first[0]), 2.0);
		assertEquals(0.0, Double.parseDouble(first[1]), 2.0);
		assertEquals("3.048", first[2]);
		String[] second = lines.get(2).split(",");
		assertEquals(111.0, Double.parseDouble(second[1]), 2.0);
		assertEquals("2", second[3]);
		assertTrue(kml.isFile());
	}

	@Test
	public void openAsPointCloudBelowWaterSurface() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("sl2Open");
		File sl2 = writeTrack(folder);
		File ini = AppFixture.writeIni(new File(folder, "open.ini"), "jFileChooser", sl2.getAbsolutePath(),
				"jCheckBoxTransformToXy", "true", "jComboBoxCoordSystemNumber", "8", "jCheckBoxIgnore000", "true",
				"jRadioButtonWaterDepthIsDepth", "true", "jRadioButtonWaterDepthToElevaion", "false",
				"jTextFieldElevationOfWaterSurface", "100", "jTextFieldSamplingPitch", "1",
				"jCheckBoxRectangleRegion", "false", "jTextFieldPointSize", "2", "jRadioButtonPointColorSingle", "true");
		SL2Open0Action action = new SL2Open0Action(SL2Open0Action.MENU_NAME_0, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		AppFixture.waitIdle();

		DefaultMutableTreeNode kind = appMediator.getDataManager().getKindNode("DEM");
		DataNode node = (DataNode) kind.getChildAt(kind.getChildCount() - 1);
		Point3d[] points = ((DEMMediator) node.getMediator()).getDemData().getPoints();
		// 水深 0 の点は除き、水面 100 から水深を引く
		assertEquals(2, points.length);
		assertEquals(100.0 - 3.048, points[0].z, 1e-3);
		assertEquals(100.0 - 6.096, points[1].z, 1e-3);
		assertEquals(111.0, points[1].y, 2.0);
		assertTrue(appMediator.getLandReport().getText().contains("SL2の水深(depth)が0.0で、除外した点数 = 1"));
	}

	@Test
	public void fileWithOnlyZeroDepthsIsReadWithoutPoints() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("sl2Zero");
		File sl2 = writeSl2(new File(folder, "zero.sl2"), new double[] { 139.84, 36.0, 0.0, 0 });
		File ini = AppFixture.writeIni(new File(folder, "open.ini"), "jFileChooser", sl2.getAbsolutePath(),
				"jCheckBoxTransformToXy", "false", "jCheckBoxIgnore000", "true", "jTextFieldSamplingPitch", "1",
				"jCheckBoxRectangleRegion", "false", "jTextFieldPointSize", "2", "jRadioButtonPointColorSingle", "true");
		int start = appMediator.getLandReport().getText().length();
		SL2Open0Action action = new SL2Open0Action(SL2Open0Action.MENU_NAME_0, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		String report = appMediator.getLandReport().getText().substring(start);
		assertTrue(report, report.contains("1個のファイルをリードしました"));
	}

	@Test
	public void openAsShapefileWithAttributes() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("sl2Shp");
		File sl2 = writeTrack(folder);
		File ini = AppFixture.writeIni(new File(folder, "shp.ini"), "jFileChooser", sl2.getAbsolutePath(),
				"jCheckBoxTransformToXy", "true", "jComboBoxCoordSystemNumber", "8",
				"jRadioButtonWaterDepthToElevaion", "true", "jRadioButtonWaterDepthIsDepth", "false",
				"jCheckBoxShowBox", "false");
		SL2OpenToShp0Action action = new SL2OpenToShp0Action(SL2OpenToShp0Action.MENU_NAME_0, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();

		// 開いたシェープはこのフォルダの SL2 から作ったもの (前のテストのシェープが後から一覧に入っても)
		SHPMediator opened = null;
		for (SHPMediator shp : appMediator.getShpMediatorList()) {
			if (shp.getShpData().getFullName().startsWith(folder.getAbsolutePath())) {
				opened = shp;
			}
		}
		SHPData shpData = opened.getShpData();
		SHPRecord[] records = shpData.getRecordArrayAlive();
		assertEquals(3, records.length);
		assertEquals("2 = DSI (Downscan Imaging)", records[1].getAttributeString("Channel_"));
		assertEquals(6.096, records[1].getAttributeDouble("WaterDepth"), 1e-3);
		assertEquals(15.5, records[1].getAttributeDouble("WaterTemp"), 1e-3);
		assertEquals(36.001, records[1].getAttributeDouble("Northing"), 1e-4);
		assertEquals(1, records[1].getAttributeDouble("_position"), 0.0);
		assertEquals(111.0, shpData.getPointArray()[1].getCoordY(), 2.0);
		assertEquals(6.096, shpData.getPointArray()[1].getCoordZ(), 1e-3);
		appMediator.removeShpMediator(opened);
	}
}
