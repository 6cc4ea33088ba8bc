package ixdefen.main.gml.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * CityGML のチェック(緯度経度のファイル、9系): 各メニューを設定ファイルで動かし、確認済み・要確認の一覧を見る。
 */
public class CityGmlChecksTest {

	private static AppMediator appMediator;
	private static File out;

	/** 設定ファイルを書いてアクションを動かし、{確認済み, 要確認} を返す */
	private static CheckInfo[] run(WelraTroAction action, String... keyValues) throws Exception {
		appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("gmlchk");
		File gml = CityGmlSample.write(folder, "a.gml", true);
		out = new File(folder, "out");
		out.mkdir();
		String[] all = new String[keyValues.length + 6];
		System.arraycopy(new String[] { "jTextFieldOpenGml", gml.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
				"jTextFieldSaveShp", out.getAbsolutePath() }, 0, all, 0, 6);
		System.arraycopy(keyValues, 0, all, 6, keyValues.length);
		File ini = AppFixture.writeIni(new File(folder, "a.ini"), all);
		action.getClass().getMethod("processDialogForBatch", File.class, Reportable.class).invoke(action, ini,
				appMediator.getLandReport());
		action.processBatch();
		return new CheckInfo[] { appMediator.getCheckInfoChecked1(), appMediator.getCheckInfoConfirm() };
	}

	private static boolean has(CheckInfo checkInfo, String text) {
		for (int ii = 0; ii < checkInfo.size(); ii++) {
			if (checkInfo.getCheckSet(ii).getMessage().contains(text)) return true;
		}
		return false;
	}

	@Test
	public void boundedBy() throws Exception {
		CheckInfo[] result = run(new CityGmlCheckBoundedBy0Action(false, AppFixture.getAppMediator()));
		assertTrue(has(result[0], "空間範囲外の座標数 = 0"));
		assertEquals(0, result[1].size());
	}

	@Test
	public void building2D() throws Exception {
		CheckInfo[] result = run(new CityGmlCheckBuilding0Action(false, AppFixture.getAppMediator()),
				"jRadioButtonTargetLod1Whole", "true", "jRadioButtonTargetLod0Whole", "false", "jTextFieldListupArea2D", "2.0");
		assertTrue(has(result[0], "参照したBuilding全体の範囲"));
	}

	@Test
	public void buildingSolid() throws Exception {
		CheckInfo[] result = run(new CityGmlCheckBuilding1Action(false, AppFixture.getAppMediator()));
		assertEquals("側面が上下の面と同じ向きの線分を持つ", 8, result[1].size());
		assertTrue(has(result[1], "始点・終点座標と向きが同じ線分"));
	}

	@Test
	public void buildingSolidIntersection() throws Exception {
		CheckInfo[] result = run(new CityGmlCheckBuilding2Action(false, AppFixture.getAppMediator()),
				"jTextFieldSaveShp", new File(AppFixture.createFolder("b2"), "cross.shp").getAbsolutePath());
		assertTrue(has(result[0], "参照したBuilding全体の範囲"));
		assertEquals("離れた建物は交差しない", 0, result[1].size());
	}

	@Test
	public void buildingSolidIntersectionDefaultAngle() throws Exception {
		File gml = CityGmlSample.writeCrossing(AppFixture.createFolder("b2x"), "cross.gml");
		CheckInfo[] result = run(new CityGmlCheckBuilding2Action(false, AppFixture.getAppMediator()), "jTextFieldOpenGml",
				gml.getAbsolutePath());
		assertEquals("角度は既定のまま、壁の交差2つ", 2, result[1].size());
	}

	@Test
	public void buildingHeight() throws Exception {
		CheckInfo[] result = run(new CityGmlCheckBuilding3Action(false, AppFixture.getAppMediator()),
				"jTextFieldElevationDifference", "0.5");
		assertEquals("measuredHeight と立体の高さは同じ", 0, result[1].size());
		assertTrue(appMediator.getLandReport().getText().contains("比較したBuildingの数 = 2"));
	}

	@Test
	public void buildingHeightShp() throws Exception {
		File gml = CityGmlSample.writeCrossing(AppFixture.createFolder("b3x"), "cross.gml");
		run(new CityGmlCheckBuilding3Action(false, AppFixture.getAppMediator()), "jTextFieldOpenGml", gml.getAbsolutePath());
		assertEquals(2, ixdefen.main.shp.SHPTestFiles.read(new File(out, "cross.shp")).getRecordArrayAlive().length);
	}

	@Test
	public void polygonPlane() throws Exception {
		CheckInfo[] result = run(new CityGmlCheckPolygon0Action(false, AppFixture.getAppMediator()),
				"jTextFieldDifferenceDistance", "0.01");
		// 平らな面は出ず、1つの角だけ 3m 高い 10m 四方の面は最小二乗の平面から 0.84m 離れる
		assertEquals(1, result[1].size());
		assertTrue(result[1].getCheckSet(0).getMessage(), has(result[1], "平均平面からの離れの最大値=0.84"));
	}

	@Test
	public void polygonPlaneOfSlantingWall() throws Exception {
		// 斜めの壁(北へ約11m・東へ約9m、高さ3m)で、上の角の1つだけ壁から約0.5m 外れた面は、最小二乗の平面から 0.14m 離れる
		File gml = new File(AppFixture.createFolder("gmlwall"), "w.gml");
		Files.write(gml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<core:CityModel xmlns:core=\"http://www.opengis.net/citygml/2.0\" "
				+ "xmlns:gml=\"http://www.opengis.net/gml\"><gml:Polygon gml:id=\"wall\"><gml:exterior><gml:LinearRing><gml:posList>"
				+ "36.0009 139.8355 0 36.0010 139.8356 0 36.001003 139.835596 3 36.0009 139.8355 3 36.0009 139.8355 0</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></core:CityModel>\n")
				.getBytes(StandardCharsets.UTF_8));
		CityGmlCheckPolygon0Action action = new CityGmlCheckPolygon0Action(false, AppFixture.getAppMediator());
		action.processDialogForBatch(AppFixture.writeIni(new File(gml.getParentFile(), "w.ini"), "jTextFieldOpenGml", gml.getAbsolutePath(),
				"jComboBoxCoordSystemNumber", "8", "jTextFieldDifferenceDistance", "0.01"), AppFixture.getAppMediator().getLandReport());
		action.processBatch();
		CheckInfo confirm = AppFixture.getAppMediator().getCheckInfoConfirm();
		assertEquals(1, confirm.size());
		assertTrue(confirm.getCheckSet(0).getMessage(), has(confirm, "平均平面からの離れの最大値=0.14"));
	}

	@Test
	public void polygonSmallArea() throws Exception {
		CheckInfo[] result = run(new CityGmlCheckPolygon1Action(false, AppFixture.getAppMediator()),
				"jTextFieldArea3D", "2.0");
		assertEquals("細い三角形と 1m×1m の面3つ", 4, result[1].size());
		assertTrue(has(result[1], "3D面積(平方メートル)=0.05"));
	}

	@Test
	public void polygonSharpAngle() throws Exception {
		CheckInfo[] result = run(new CityGmlCheckPolygon2Action(false, AppFixture.getAppMediator()),
				"jTextFieldAngle3D", "1.0");
		assertEquals("細い三角形の鋭角2つ", 2, result[1].size());
	}

	@Test
	public void polygonShortEdge() throws Exception {
		CheckInfo[] result = run(new CityGmlCheckPolygon3Action(false, AppFixture.getAppMediator()),
				"jTextFieldLength3D", "1.5");
		assertTrue(result[1].size() > 0);
		assertTrue(has(result[1], "頂点間の距離=0.99"));
	}

	@Test
	public void polygonSelfIntersection() throws Exception {
		CheckInfo[] result = run(new CityGmlCheckPolygon4Action(false, AppFixture.getAppMediator()));
		assertTrue(has(result[1], "自己交差"));
	}

	@Test
	public void triangles() throws Exception {
		CheckInfo[] result = run(new CityGmlCheckTriangle0Action(false, AppFixture.getAppMediator()));
		assertTrue(has(result[0], "Triangleの数=2"));
		assertTrue(new File(out, "a.shp").isFile());
	}
}
