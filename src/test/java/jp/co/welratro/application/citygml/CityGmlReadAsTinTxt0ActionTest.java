package jp.co.welratro.application.citygml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GmlActionRunner;
import ixdefen.main.TINMediator;
import ixdefen.main.gml.city.CityGmlSample;
import ixdefen.swing.DialogInit;

/**
 * 開く TIN(.gml) CityGML: 建物の足形と立体の面を TIN にする。緯度経度のファイルは平面直角座標に変換する。
 */
public class CityGmlReadAsTinTxt0ActionTest {

	/** 開いたTIN(後のテストの表示しているTINにならないよう外す) */
	private final ArrayList<TINMediator> opened = new ArrayList<TINMediator>();

	@After
	public void close() {
		for (TINMediator tinMediator : opened) {
			AppFixture.getAppMediator().deleteTIN(0, tinMediator.getOpenFile(), tinMediator.getSourceCode());
		}
	}

	private TINMediator open(File file) throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		GmlActionRunner.run(new CityGmlReadAsTinTxt0Action(appMediator), "CityGML", file);
		for (TINMediator tinMediator : appMediator.getTinMediatorList(0)) {
			if (file.equals(tinMediator.getOpenFile())) {
				opened.add(tinMediator);
				return tinMediator;
			}
		}
		return null;
	}

	@Test
	public void planeAndBl() throws Exception {
		File folder = AppFixture.createFolder("gmltin");
		// パネルの標準の設定: 9系
		File ini = DialogInit.getFile("開く TIN(.gml) CityGML", "CityGmlReadAsTinTxt0Action");
		ini.getParentFile().mkdirs();
		AppFixture.writeIni(ini, "jComboBoxCoordSystemNumber", "8");
		TINMediator plane = open(CityGmlSample.write(folder, "plane.gml"));
		assertNotNull(plane);
		// 足形と立体の面は1度ずつ三角形にする: 建物2つ × 7面 × 2
		assertEquals(28, plane.getTriPointTile().size());
		assertTrue(AppFixture.getAppMediator().getLandReport().getText().contains("plane.gml BUILDINGの数=3"));
		Rect3d rect = plane.getTriPointTile().getRect3d();
		// 東 200..221、北 100..121 (建物1、建物2)
		assertEquals(200.0, rect.minX, 1.0e-6);
		assertEquals(221.0, rect.maxX, 1.0e-6);
		assertEquals(121.0, rect.maxY, 1.0e-6);

		TINMediator bl = open(CityGmlSample.write(folder, "bl.gml", true));
		assertNotNull(bl);
		Rect3d rectBl = bl.getTriPointTile().getRect3d();
		// 9系の原点付近: 東西の幅は約 21m
		assertEquals(21.0, rectBl.maxX - rectBl.minX, 0.5);
		// X は東、Y は北 (北・東の 100m・200m)
		assertEquals(200.0, rectBl.minX, 1.0);
		assertEquals(100.0, rectBl.minY, 1.0);
	}

	/** 建物部分の面が LOD3 だけでもファイル全体は読める */
	@Test
	public void partWithLod3Only() throws Exception {
		File file = new File(AppFixture.createFolder("gmltin2"), "part.gml");
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<core:CityModel"
				+ " xmlns:core=\"http://www.opengis.net/citygml/2.0\" xmlns:gml=\"http://www.opengis.net/gml\""
				+ " xmlns:bldg=\"http://www.opengis.net/citygml/building/2.0\"><core:cityObjectMember><bldg:Building gml:id=\"b1\">"
				+ "<bldg:consistsOfBuildingPart><bldg:BuildingPart gml:id=\"p1\"><bldg:boundedBy><bldg:RoofSurface gml:id=\"r1\">"
				+ "<bldg:lod3MultiSurface><gml:MultiSurface><gml:surfaceMember><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>"
				+ "0 0 5 0 10 5 10 10 5 0 0 5</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></gml:surfaceMember>"
				+ "</gml:MultiSurface></bldg:lod3MultiSurface></bldg:RoofSurface></bldg:boundedBy></bldg:BuildingPart>"
				+ "</bldg:consistsOfBuildingPart></bldg:Building></core:cityObjectMember></core:CityModel>\n")
				.getBytes(StandardCharsets.UTF_8));
		open(file);
		assertTrue(AppFixture.getAppMediator().getLandReport().getText().contains("part.gml BUILDINGの数=1"));
	}
}
