package ixdefen.main.jpgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.vecmath.Vector3d;

import org.junit.Test;

import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISRectifiedGrid;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.JPGISLoader;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * [開く JPGIS-XML]: 地図XMLを読み、筆の面・筆界点・基準点を作って表示に加える。
 * 座標系の違うファイル、XMLでないファイルは読まない。
 */
public class JPGISReadActionTest {

	@Test
	public void readsParcelAndShowsIt() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("jpgis");
		File file = MinjiXml.write(folder, "b.xml");
		JPGISData jpgisData = JPGISReadAction.process4(file, null, null, false, 0, new String[] { "標高値" }, false,
				true, true, appMediator);
		assertNotNull(jpgisData);
		JPGISFeature[] parcel = jpgisData.getFeatureArrayAlive("筆");
		assertEquals(1, parcel.length);
		JPGISCurve curve = (JPGISCurve)parcel[0].getJpgisGeoms()[0];
		assertTrue(curve.isClosed());
		assertEquals(5, curve.getPolyline3d().size());
		// X は北、Y は東
		assertEquals(200.0, curve.getPolyline3d().getFirstX(), 0.0);
		assertEquals(100.0, curve.getPolyline3d().getFirstY(), 0.0);
		PolygonOutside[] polygon = parcel[0].createPolygonOutside();
		assertEquals(100.0, Math.abs(polygon[0].getArea2D()), 1.0e-9);
		// 曲線の頂点の筆界点は点にしない。基準点だけが点になる
		assertEquals(1, jpgisData.getPointArray().length);

		JPGISReadAction.process5(jpgisData, true, true, appMediator);
		JPGISData[] opened = appMediator.getJpgisDataArray();
		assertTrue(opened[opened.length - 1] == jpgisData);

		// 座標系が違えば読まない。XMLでなければ読まない
		assertNull(JPGISReadAction.process4(file, "公共座標2系", null, false, 0, null, false, false, false, appMediator));
		File broken = new File(folder, "c.xml");
		Files.write(broken.toPath(), "<地図><筆 id=\"H1\">".getBytes(StandardCharsets.UTF_8));
		assertNull(JPGISReadAction.process4(broken, null, null, false, 0, null, false, false, false, appMediator));
	}

	@Test
	public void loaderReadsNamedFile() throws Exception {
		File folder = AppFixture.createFolder("jpgis");
		MinjiXml.write(folder, "b.xml");
		JPGISLoader jpgisLoader = new JPGISLoader();
		assertNotNull(jpgisLoader.load("b.xml", folder.getAbsolutePath(), new Vector3d(), 0.0));
		assertEquals(1, jpgisLoader.getJpgisData().getFeatureArrayAlive("筆").length);
	}

	@Test
	public void readsGridInLatLonAsPlaneCells() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("jpgis");
		File file = new File(folder, "grid.xml");
		// 8系の原点(北緯36度、東経138.5度)から、0.001度ずつの格子が2x2
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<地図><格子 id=\"G1\"><形状><JP_RectifiedGrid>"
				+ "<origin><pos>36.0 138.5</pos></origin><offsetVector>0.001 0</offsetVector><offsetVector>0 0.001</offsetVector>"
				+ "<limits><GridEnvelope><low>0 0</low><high>1 1</high></GridEnvelope></limits>"
				+ "</JP_RectifiedGrid></形状></格子></地図>\n").getBytes(StandardCharsets.UTF_8));
		JPGISData jpgisData = JPGISReadAction.process4(file, null, null, false, 8, null, false, false, false, appMediator);
		assertNotNull(jpgisData);
		JPGISFeature[] grid = jpgisData.getFeatureArrayAlive("格子");
		assertNotNull(grid);
		Rect2d[] cell = ((JPGISRectifiedGrid) grid[0].getJpgisGeoms()[0]).getRect2dCell();
		assertEquals(4, cell.length);
		// 経度0.001度は東西に約90m、緯度0.001度は南北に約111m
		assertEquals(0.0, cell[0].minX, 0.01);
		assertEquals(0.0, cell[0].minY, 0.01);
		assertEquals(90.2, cell[0].maxX - cell[0].minX, 0.5);
		assertEquals(110.9, cell[0].maxY - cell[0].minY, 0.5);
	}
}
