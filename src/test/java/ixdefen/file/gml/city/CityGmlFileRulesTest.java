package ixdefen.file.gml.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppFixture;
import ixdefen.main.LandReport;
import ixdefen.main.gml.city.CityGmlSample;

/**
 * CityGML のファイルの決まり: 参照系(EPSG)と座標の値で緯度経度を決める、緯度経度を平面直角座標にする、
 * 空のファイルと XML でないファイルは読まない。
 */
public class CityGmlFileRulesTest {

	private static File write(File folder, String name, String text) throws Exception {
		File file = new File(folder, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void rules() throws Exception {
		LandReport landReport = AppFixture.getAppMediator().getLandReport();
		File folder = AppFixture.createFolder("gmlrule");
		CityGmlFile plane = CityGmlFileUtil.createCityGmlFile(CityGmlSample.write(folder, "p.gml"), 9, landReport);
		assertFalse(plane.isCoordBl());
		CityGmlFile bl = CityGmlFileUtil.createCityGmlFile(CityGmlSample.write(folder, "b.gml", true), 9, landReport);
		assertTrue(bl.isCoordBl());
		// 地形の三角形: 緯度経度の版は 9系の平面直角座標 (原点付近、東 200..230 北 100..130 のメートル)
		TriPoint[] triPoint = bl.getTriPoint(bl.getCityGmlReliefFeature()[0]);
		assertEquals(2, triPoint.length);
		assertEquals(200.0, triPoint[0].apex0.x, 0.5);
		assertEquals(100.0, triPoint[0].apex0.y, 0.5);
		assertEquals(1.0, triPoint[0].apex0.z, 1.0e-9);

		// 参照系が無ければ最初の座標の値で決める
		String noSrs = "<core:CityModel xmlns:core=\"c\" xmlns:gml=\"http://www.opengis.net/gml\"><gml:posList>%s 0</gml:posList></core:CityModel>";
		assertTrue(CityGmlFileUtil.createCityGmlFile(write(folder, "n1.gml", String.format(noSrs, "35.5 139.5")), 0, landReport).isCoordBl());
		assertFalse(CityGmlFileUtil.createCityGmlFile(write(folder, "n2.gml", String.format(noSrs, "-35000.5 -9000.5")), 0, landReport).isCoordBl());
		assertFalse(CityGmlFileUtil.createCityGmlFile(write(folder, "n3.gml", String.format(noSrs, "a b")), 0, landReport).isCoordBl());

		assertNull(CityGmlFileUtil.createCityGmlFile(write(folder, "empty.gml", ""), 0, landReport));
		assertNull(CityGmlFileUtil.createCityGmlFile(write(folder, "text.gml", "not xml"), 0, landReport));
	}

	@Test
	public void posElementsAreLatitudeFirstLikePosList() throws Exception {
		String ring = "<gml:LinearRing xmlns:gml=\"http://www.opengis.net/gml\"><gml:pos>35.5 139.5 1</gml:pos>"
				+ "<gml:pos>35.6 139.5 2</gml:pos><gml:pos>35.6 139.6 3</gml:pos></gml:LinearRing>";
		Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(ring.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		// 緯度経度のままなら X が経度、Y が緯度
		Polyline3s polyline3s = CityGmlDecode.processPosList(element, false, 0);
		assertEquals(3, polyline3s.size());
		assertEquals(139.5, polyline3s.getX()[0], 1.0e-9);
		assertEquals(35.5, polyline3s.getY()[0], 1.0e-9);
		assertEquals(35.6, polyline3s.getY()[2], 1.0e-9);
		assertEquals(3.0, polyline3s.getZ()[2], 1.0e-9);
	}
}
