package jp.co.welratro.application.geojson;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * 開く GeoJSON(.geojson): 多角形2つのファイルを開き、属性を地物リストに出す。壊れたファイルからはデータができない。
 */
public class GeoJsonRead0ActionTest {

	private static final String POLYGON = "{\"type\":\"FeatureCollection\",\"features\":["
			+ "{\"type\":\"Feature\",\"properties\":{\"name\":\"A\"},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":"
			+ "[[[100.0,200.0,5.0],[110.0,200.0,5.0],[110.0,210.0,5.0],[100.0,200.0,5.0]]]}},"
			+ "{\"type\":\"Feature\",\"properties\":{\"name\":\"B\"},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":"
			+ "[[[120.0,200.0,6.0],[130.0,200.0,6.0],[130.0,210.0,6.0],[120.0,200.0,6.0]]]}}]}";

	private static String read(File file, String name) throws Exception {
		return read(file, name, "false");
	}

	private static String read(File file, String name, String transformToXy) throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		GeoJsonRead0Action action = new GeoJsonRead0Action(GeoJsonRead0Action.MENU_NAME_0, appMediator);
		File ini = AppFixture.writeIni(new File(file.getParentFile(), name + ".ini"), "jFileChooser", file.getAbsolutePath(),
				"jCheckBoxShowData", "true", "jCheckBoxListAttribute", "true", "jTextFieldListCount", "10",
				"jCheckBoxTransformToXy", transformToXy, "jComboBoxCoordSystemNumber", "8", "jRadioButtonJGD20xx", "true",
				"jRadioButtonTokyo", "false");
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		return appMediator.getLandReport().getText();
	}

	@Test
	public void readAndMalformed() throws Exception {
		File folder = AppFixture.createFolder("geojson");
		File file = new File(folder, "area.geojson");
		Files.write(file.toPath(), POLYGON.getBytes(StandardCharsets.UTF_8));
		String report = read(file, "a");
		assertTrue(report, report.contains("記録されている地物の数=2"));
		assertTrue(report, report.contains("1個のGeoJSONファイルをリードしました"));
		assertTrue(report, report.contains(" -> area"));

		File bad = new File(folder, "bad.geojson");
		Files.write(bad.toPath(), "{\"type\":\"FeatureCollection\",\"features\":[".getBytes(StandardCharsets.UTF_8));
		report = read(bad, "b");
		assertTrue(report, !report.contains(" -> bad"));
	}

	/** 緯度経度は選んだ系(9系)の平面直角座標にする: 東 約601m、北 約1109.5m */
	@Test
	public void latLonToPlane() throws Exception {
		File file = new File(AppFixture.createFolder("geojsonbl"), "bl.geojson");
		Files.write(file.toPath(), ("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{},"
				+ "\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[139.84,36.01,5.0],[139.85,36.01,5.0],[139.85,36.02,5.0],"
				+ "[139.84,36.01,5.0]]]}}]}").getBytes(StandardCharsets.UTF_8));
		String report = read(file, "bl", "true");
		assertTrue(report, report.contains("bl_Polygon.shp 平面直角座標系 9 に変換"));
		assertTrue(report, report.contains(" 東西　600.955 ～ ") && report.contains(" 南北　1109.501 ～ "));
	}

	/** crs に名前がなく href だけ (リンク) でも読める */
	@Test
	public void linkedCrs() throws Exception {
		File file = new File(AppFixture.createFolder("geojsonlink"), "link.geojson");
		Files.write(file.toPath(), POLYGON.replace("\"FeatureCollection\",", "\"FeatureCollection\",\"crs\":{\"type\":\"link\","
				+ "\"properties\":{\"href\":\"http://example.com/crs.proj4\",\"type\":\"proj4\"}},").getBytes(StandardCharsets.UTF_8));
		String report = read(file, "link");
		assertTrue(report, report.contains(" -> link"));
	}
}
