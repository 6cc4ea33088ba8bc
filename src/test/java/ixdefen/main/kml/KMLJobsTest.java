package ixdefen.main.kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.file.kml.KMLData;
import ixdefen.file.kml.KMLDataUtil;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.kml.KMLPlacemark;
import ixdefen.file.kml.KMLPlacemarkUtil;
import ixdefen.file.kml.KMLPolygon;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.shp.SHPTestFiles;
import ixdefen.util.AppOpt;
import ixdefen.util.SimpleReport;

/**
 * [KML] のジョブ: KMLからKMZ、KMZからKML、KMLを1ファイルに、KMLを開く、KMLを三次元化。KML・KMZ の読み込みの決まり。
 */
public class KMLJobsTest {

	/** 第9系の原点 (経度 139度50分, 緯度 36度) のそばの点と線と穴のある多角形 */
	static String kml(String name) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>" + name + "</name>\n"
				+ "<Folder><Placemark><name>点</name><Point><altitudeMode>absolute</altitudeMode>"
				+ "<coordinates>139.833333333,36.0,12.5</coordinates></Point></Placemark></Folder>\n"
				+ "<Placemark><name>線</name><LineString><coordinates>139.83,36.0,0 139.84,36.001,0</coordinates>"
				+ "</LineString></Placemark>\n"
				+ "<Placemark><name>面</name><Polygon><outerBoundaryIs><LinearRing><coordinates>"
				+ "139.83,36.0,0 139.84,36.0,0 139.84,36.01,0 139.83,36.01,0 139.83,36.0,0</coordinates>"
				+ "</LinearRing></outerBoundaryIs><innerBoundaryIs><LinearRing><coordinates>"
				+ "139.832,36.002,0 139.832,36.004,0 139.834,36.004,0 139.832,36.002,0</coordinates>"
				+ "</LinearRing></innerBoundaryIs></Polygon></Placemark>\n"
				+ "</Document></kml>\n";
	}

	static File writeKml(File file) throws Exception {
		Files.write(file.toPath(), kml(file.getName()).getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void kmlReadsToPlaneCoordinatesAndMalformedOrEmptyIsNull() throws Exception {
		File folder = AppFixture.createFolder("kmlRead");
		File file = writeKml(new File(folder, "a.kml"));
		KMLData[] kmlData = KMLOpenUtil.createKmlDataFromKml(file, 9, -999.0, new SimpleReport());
		KMLPlacemark[] placemark = KMLDataUtil.getPlacemark(kmlData);
		assertEquals(3, placemark.length);
		assertEquals(0.0, placemark[0].getPoint()[0].getX(), 0.01);
		assertEquals(0.0, placemark[0].getPoint()[0].getY(), 0.01);
		assertEquals(12.5, placemark[0].getPoint()[0].getZ(), 0.0);
		// 地表に沿う線は指定の標高
		ixdefen.geometry.Polyline3d line = placemark[1].getLineString()[0].createPolyline3d();
		assertEquals(-999.0, line.getFirstZ(), 0.0);
		// 経度 0.01度 は東へ約 900m、緯度 0.001度 は北へ約 111m
		assertEquals(900.0, line.xpoints[1] - line.xpoints[0], 10.0);
		assertEquals(111.0, line.ypoints[1] - line.ypoints[0], 2.0);
		KMLPolygon[] polygon = KMLPlacemarkUtil.getPolygon(placemark);
		assertEquals(1, polygon[0].getInnerSize());
		assertEquals(900.0 * 1110.0, Math.abs(polygon[0].createPolyline3d().getArea2D()), 900.0 * 1110.0 * 0.01);

		File broken = new File(folder, "broken.kml");
		Files.write(broken.toPath(), "<kml><Document>".getBytes(StandardCharsets.UTF_8));
		assertNull(KMLOpenUtil.createKmlDataFromKml(broken, 9, 0.0, new SimpleReport()));
		File empty = new File(folder, "empty.kml");
		Files.write(empty.toPath(), ("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document/></kml>")
				.getBytes(StandardCharsets.UTF_8));
		assertNull(KMLOpenUtil.createKmlDataFromKml(empty, 9, 0.0, new SimpleReport()));
	}

	@Test
	public void kmlToKmzAndBackAndOneFile() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("kmz");
		File kmlFile = writeKml(new File(folder, "a.kml"));
		writeKml(new File(folder, "b.kml"));

		File kmz = new File(folder, "a.kmz");
		File ini = AppFixture.writeIni(new File(folder, "kmz.ini"), "jRadioButtonFile", "true", "jTextFieldOpenKml",
				kmlFile.getAbsolutePath(), "jRadioButtonMethodMarshal", "true", "jTextFieldSaveKmz0",
				kmz.getAbsolutePath());
		KMLToKmz0Action toKmz = new KMLToKmz0Action(true, appMediator);
		toKmz.processDialogForBatch(ini, appMediator.getLandReport());
		toKmz.processBatch();
		assertTrue(kmz.isFile());
		assertEquals(3, KMLDataUtil.getPlacemark(KMLOpenUtil.createKmlDataFromKml(kmz, 9, 0.0, new SimpleReport())).length);

		File outFolder = new File(folder, "back");
		assertTrue(outFolder.mkdir());
		ini = AppFixture.writeIni(new File(folder, "from.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jTextFieldOpenKmz", kmz.getAbsolutePath(),
				"jRadioButtonMethodUnzip", "true", "jTextFieldSaveKml", outFolder.getAbsolutePath());
		KMLFromKmz0Action fromKmz = new KMLFromKmz0Action(true, appMediator);
		fromKmz.processDialogForBatch(ini, appMediator.getLandReport());
		fromKmz.processBatch();
		File[] back = Files.walk(outFolder.toPath()).filter(p -> p.toString().endsWith(".kml")).map(p -> p.toFile())
				.toArray(File[]::new);
		assertEquals(1, back.length);
		assertTrue(new String(Files.readAllBytes(back[0].toPath()), StandardCharsets.UTF_8)
				.contains("139.833333333,36.0,12.5"));

		File one = new File(folder, "one.kml");
		ini = AppFixture.writeIni(new File(folder, "one.ini"), "jRadioButtonOpenKmlOrKmzKml", "true",
				"jTextFieldOpenKml", folder.getAbsolutePath(), "jRadioButtonSaveKmlOrKmzKml", "true",
				"jTextFieldSaveKml", one.getAbsolutePath());
		KMLToKmlOneFile0Action oneFile = new KMLToKmlOneFile0Action(true, appMediator);
		oneFile.processDialogForBatch(ini, appMediator.getLandReport());
		oneFile.processBatch();
		assertTrue(one.isFile());
		assertEquals(6, KMLDataUtil.getPlacemark(KMLOpenUtil.createKmlDataFromKml(one, 9, 0.0, new SimpleReport())).length);
	}

	@Test
	public void kmzFilesMergeIntoOneKml() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("kmzOne");
		File in = new File(folder, "in");
		assertTrue(in.mkdir());
		// KMLからKMZ(marshal)で2ファイルをまとめたKMZ
		de.micromata.opengis.kml.v_2_2_0.Kml.unmarshal(writeKml(new File(folder, "a.kml"))).marshalAsKmz(
				new File(in, "ab.kmz").getAbsolutePath(),
				de.micromata.opengis.kml.v_2_2_0.Kml.unmarshal(writeKml(new File(folder, "b.kml"))));
		File one = new File(folder, "one.kml");
		File ini = AppFixture.writeIni(new File(folder, "one.ini"), "jRadioButtonOpenKmlOrKmzKml", "false",
				"jRadioButtonOpenKmlOrKmzKmz", "true", "jTextFieldOpenKml", in.getAbsolutePath(),
				"jRadioButtonSaveKmlOrKmzKml", "true", "jTextFieldSaveKml", one.getAbsolutePath());
		KMLToKmlOneFile0Action oneFile = new KMLToKmlOneFile0Action(true, appMediator);
		oneFile.processDialogForBatch(ini, appMediator.getLandReport());
		oneFile.processBatch();
		assertEquals(6, KMLDataUtil.getPlacemark(KMLOpenUtil.createKmlDataFromKml(one, 9, 0.0, new SimpleReport())).length);
	}

	@Test
	public void openKmlShowsItAsDxfData() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("kmlOpen");
		File kmlFile = writeKml(new File(folder, "open.kml"));
		File ini = AppFixture.writeIni(new File(folder, "open.ini"), "jFileChooser", kmlFile.getAbsolutePath(),
				"jComboBoxCoordSystemNumber", "8", "jRadioButtonElevation2D_zero", "true");
		int nodes = appMediator.getDataManager().getDataCount();
		KMLRead0Action action = new KMLRead0Action(KMLRead0Action.MENU_NAME_0, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		AppFixture.waitIdle();
		assertEquals(nodes + 1, appMediator.getDataManager().getDataCount());
		assertNotNull(appMediator.getTotalDataBox());
		assertTrue(appMediator.getLandReport().getText().contains("open.kml 図形の数=3"));
	}

	@Test
	public void kmlPointsTakeElevationFromTiff() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("kml3D");
		File tifFolder = new File(folder, "tif");
		assertTrue(tifFolder.mkdir());
		// 原点のまわり 10m 四方、標高 50 + x + 2y
		SHPTestFiles.writeTif(new File(tifFolder, "dem.tif"), -5.0, -5.0, 11, (x, y) -> 50.0 + x + 2.0 * y);
		// 原点、その 2.2m 北、TIFF の外（東へ 600m）の点
		File kmlFile = new File(folder, "in.kml");
		StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\n");
		for (String coordinates : new String[] { "139.833333333,36.0,0", "139.833333333,36.00002,0", "139.84,36.0,0" }) {
			kml.append("<Placemark><Point><coordinates>").append(coordinates).append("</coordinates></Point></Placemark>\n");
		}
		Files.write(kmlFile.toPath(), kml.append("</Document></kml>\n").toString().getBytes(StandardCharsets.UTF_8));
		File kmlOut = new File(folder, "out.kml");
		File shp = new File(folder, "points.shp");
		File ini = AppFixture.writeIni(new File(folder, "3d.ini"), "jTextFieldOpenTif", tifFolder.getAbsolutePath(),
				"jComboBoxCoordSystemNumber", "8", "jRadioButtonFile", "true", "jTextFieldOpenKml",
				kmlFile.getAbsolutePath(), "jTextFieldSaveKml", kmlOut.getAbsolutePath(), "jTextFieldSaveShpPoint",
				shp.getAbsolutePath());
		KMLToKml3D0Action action = new KMLToKml3D0Action(AppOpt.isLicenseOK(), appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();

		String report = appMediator.getLandReport().getText();
		assertTrue(report.contains("in.kml TIFF(標高)から標高値が取得できたプレイスマークの数 = 2"));
		assertTrue(report.contains("in.kml TIFF(標高)から標高値が取得できなかったプレイスマークの数 = 1"));
		SHPData shpData = SHPTestFiles.read(shp);
		SHPRecord[] records = shpData.getRecordArrayAlive();
		assertEquals(3, records.length);
		assertEquals(50.0, records[0].getAttributeDouble("ELEVATION"), 1e-3);
		assertEquals(50.0, shpData.getPointArray()[0].getCoordZ(), 1e-3);
		assertEquals(50.0 + 2.0 * 2.22, shpData.getPointArray()[1].getCoordZ(), 0.05);
		assertEquals("", records[2].getAttributeString("ELEVATION").trim());
		assertEquals(-999.0, shpData.getPointArray()[2].getCoordZ(), 0.0);
		assertTrue(new String(Files.readAllBytes(kmlOut.toPath()), StandardCharsets.UTF_8).contains("50.000"));

		// KML を出力しないときもシェープファイルは出力する
		File shpOnly = new File(folder, "only.shp");
		ini = AppFixture.writeIni(new File(folder, "3d.ini"), "jTextFieldSaveKml", "", "jTextFieldSaveShpPoint",
				shpOnly.getAbsolutePath());
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals(3, SHPTestFiles.read(shpOnly).getRecordCountAlive());
	}
}
