package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * ポリゴンをポリラインで分割
 */
public class SHPDivideJobTest {

	@Test
	public void polygonDividedByCrossingPolyline() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpDivide");
		// 一辺 10 の正方形を x = 4 で縦に横切るポリライン
		File polygon = SHPTestFiles.writeSquares(new File(folder, "polygon.shp"), 10.0, new String[] { "a" },
				new String[] { "1" });
		File polyline = SHPTestFiles.writePolyline(new File(folder, "line.shp"), new double[] { 4.0, 4.0 },
				new double[] { -1.0, 11.0 });
		File out = new File(folder, "out.shp");
		SHPDividePolygonByPolyline0Action action = new SHPDividePolygonByPolyline0Action(true, appMediator);
		assertTrue(SHPDialogRunner.run(action, "ポリゴンをポリラインで分割", "SHPDividePolygonByPolyline0Action",
				"jTextFieldOpenShpPolyline", polyline.getAbsolutePath(), "jTextFieldOpenShpPolygon",
				polygon.getAbsolutePath(), "jTextFieldArea2DThreshold", "0.01", "jTextFieldSaveShpPolygon",
				out.getAbsolutePath()));
		SHPData shpData = SHPTestFiles.read(out);
		SHPRecord[] records = shpData.getRecordArrayAlive();
		double[] areas = new double[records.length];
		for (int ii = 0; ii < records.length; ii++) {
			areas[ii] = Math.abs(records[ii].getShpPolylineAlive()[0].getPolyline3d().getArea2D());
			assertEquals("a", records[ii].getAttributeString("NAME"));
		}
		Arrays.sort(areas);
		assertEquals("[40.0, 60.0]", Arrays.toString(areas));
	}

	/** 下の辺に2か所で重なるポリラインでは分割せず、ポリゴンをそのまま書く */
	@Test
	public void polylineOverlappingEdgeTwiceKeepsPolygon() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpDivideOverlap");
		File polygon = SHPTestFiles.writeSquares(new File(folder, "polygon.shp"), 10.0, new String[] { "a" },
				new String[] { "1" });
		File polyline = SHPTestFiles.writePolyline(new File(folder, "line.shp"),
				new double[] { -1.0, 3.0, 3.0, 6.0, 6.0, 11.0 }, new double[] { 0.0, 0.0, -1.0, -1.0, 0.0, 0.0 });
		File out = new File(folder, "out.shp");
		SHPDividePolygonByPolyline0Action action = new SHPDividePolygonByPolyline0Action(true, appMediator);
		assertTrue(SHPDialogRunner.run(action, "ポリゴンをポリラインで分割", "SHPDividePolygonByPolyline0Action",
				"jTextFieldOpenShpPolyline", polyline.getAbsolutePath(), "jTextFieldOpenShpPolygon",
				polygon.getAbsolutePath(), "jTextFieldArea2DThreshold", "0.01", "jTextFieldSaveShpPolygon",
				out.getAbsolutePath()));
		assertEquals(1, SHPTestFiles.read(out).getRecordCountAlive());
	}
}
