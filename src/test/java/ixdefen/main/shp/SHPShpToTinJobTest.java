package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.SimpleReport;

/**
 * シェープからTINファイル作成1: 三次元の点のシェープから TIN(.txt)
 */
public class SHPShpToTinJobTest {

	@Test
	public void tinFromPointsOfShapefile() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpToTin");
		File in = new File(folder, "in");
		assertTrue(in.mkdir());
		File file = new File(in, "p.shp");
		SHPData shpData = new SHPData(11, file.getName(), file.getAbsolutePath(), new String[] { "NAME" },
				new char[] { 'C' }, new int[] { 10 }, new int[] { 0 }, null, null, new SimpleReport());
		double[][] points = { { 0, 0, 1 }, { 10, 0, 2 }, { 10, 10, 3 }, { 0, 10, 4 } };
		for (double[] p : points) {
			SHPRecord record = shpData.createNewRecord();
			record.setAttributeString("NAME", "p");
			record.addElement(new SHPPoint(p[0], p[1], p[2], true, true, record));
			shpData.addRecord(record, true);
		}
		assertTrue(SHPWriteUtil.writeShpFile(shpData, file, new SimpleReport(), null, false));
		File out = new File(folder, "tin.txt");
		SHPShpToTin1Action action = new SHPShpToTin1Action(true, appMediator);
		assertTrue(SHPDialogRunner.run(action, "シェープからTINファイル作成1", "SHPShpToTin1Action",
				"jTextFieldOpenShp", in.getAbsolutePath(), "jRadioButtonElevIs3D", "true",
				"jCheckBoxSkipPointNearPoly", "false", "jCheckBoxSkipInsidePolygon", "false",
				"jCheckBoxEdgeLength", "false", "jRadioButtonFormatTxt", "true", "jCheckBoxTxtCounter", "false",
				"jTextFieldSaveTin", out.getAbsolutePath()));
		List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.US_ASCII);
		// 4 点の正方形を対角線で分けた 2 つの三角形（点の Z）
		assertEquals("0.000,0.000,1.000,10.000,0.000,2.000,10.000,10.000,3.000|"
				+ "0.000,0.000,1.000,10.000,10.000,3.000,0.000,10.000,4.000", String.join("|", lines));
	}
}
