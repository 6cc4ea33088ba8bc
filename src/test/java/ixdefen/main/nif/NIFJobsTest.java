package ixdefen.main.nif;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppFixture;
import ixdefen.util.SimpleReport;

/**
 * NIFメニューのジョブを、メニューと同じに作ったアクションで小さなDXFとDMに対して動かす（試用版）
 */
public class NIFJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final Charset MS932 = Charset.forName("MS932");

	private void runBatch(Object action, String... keyValues) throws Exception {
		File ini = AppFixture.writeIni(folder.newFile(), keyValues);
		action.getClass().getMethod("processDialogForBatch", File.class, ixdefen.util.Reportable.class)
		    .invoke(action, ini, AppFixture.getAppMediator().getLandReport());
		action.getClass().getMethod("processBatch").invoke(action);
	}

	@Test
	public void dxfToNifGivesOneElementPerPolylineWithTheTableCode() throws Exception {
		File in = new File(folder.getRoot(), "nif.dxf");
		DXFData dxfData = new DXFData(null, in.getName(), in.getAbsolutePath());
		Polyline3d polyline3d = new Polyline3d(3);
		polyline3d.add(0, 0, 5);
		polyline3d.add(10, 0, 5);
		polyline3d.add(10, 10, 5);
		dxfData.addPolyline(polyline3d, "road");
		dxfData.addLine(0, 0, 0, 3, 4, 0, "road");
		dxfData.updateDataRect();
		dxfData.writeToFile(in.getAbsolutePath(), null, false, AppFixture.getAppMediator().getLandReport());
		File csv = folder.newFile("table.csv");
		Files.write(csv.toPath(), "DXF,layer,key,type\nroad,12,345,6\n".getBytes(StandardCharsets.US_ASCII));
		File out = new File(folder.getRoot(), "out.dat");
		runBatch(new NIFConvertFromDxf0Action(false, AppFixture.getAppMediator()),
		    "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		    "jCheckBoxOpenCsv", "true", "jTextFieldOpenCsv", csv.getAbsolutePath(), "jTextFieldScale", "500",
		    "jCheckBoxZeroLine", "true", "jCheckBoxZeroPoint", "true", "jTextFieldSaveNif", out.getAbsolutePath());
		List<String> lines = Files.readAllLines(out.toPath(), MS932);
		assertEquals("NIF2,out.dat", lines.get(0));
		assertEquals("SHEET,0.000,0.000,10.000,10.000", lines.get(1));
		assertEquals("SCALE,500,500", lines.get(2));
		// 分類コード = レイヤコード×10^13 + キーコード×10^3 + ラインタイプ
		assertEquals("ELEMENT,1,120000000345006,0,3,3", lines.get(3));
		assertEquals("10.000,10.000,5.000", lines.get(6));
		// Zがすべて0の線は2D
		assertEquals("ELEMENT,2,120000000345006,0,2,2", lines.get(7));
		assertEquals("3.000,4.000", lines.get(9));
		assertEquals("END", lines.get(lines.size() - 1));
	}

	@Test
	public void dmToNifKeepsClassCodeSheetAndScale() throws Exception {
		File dm = new File(folder.getRoot(), "a.dm");
		DMData dmData = new DMData(false, dm.getAbsolutePath(), dm.getName(), "a", "図郭", 1000,
		    false, "", new Rect2d(-20000.0, 10000.0, -19000.0, 10800.0), false, false,
		    "2401", "2401", 0, "計画機関", "作業機関", 1, 9, 1, "");
		dmData.addPolyline(false, 7102, 0, 5, 9, 0, "2401", 3,
		    new double[] { -19950, -19500, -19100 }, new double[] { 10300, 10350, 10400 },
		    new double[] { 31.0, 31.0, 31.0 }, true);
		DMWriter dmWriter = new DMWriter(dmData, dmData.getContourIs3DRecord(), dmData.getPointHasCoordRecord(),
		    dmData.getTypicalPointZero(), dmData.getAttributeValueSpace());
		dmWriter.setUp();
		dmWriter.writeDmFile(dm.getAbsolutePath(), 0, new SimpleReport(), false);
		File out = new File(folder.getRoot(), "dm.dat");
		runBatch(new NIFConvertFromDm0Action(false, AppFixture.getAppMediator()),
		    "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDm", dm.getAbsolutePath(),
		    "jTextFieldSaveNif", out.getAbsolutePath());
		List<String> lines = Files.readAllLines(out.toPath(), MS932);
		assertEquals("SHEET,-20000.000,10000.000,-19000.000,10800.000", lines.get(1));
		assertEquals("SCALE,1000,1000", lines.get(2));
		assertEquals("ELEMENT,1,7102,9,3,3", lines.get(3).replaceFirst("^ELEMENT,\\d+,", "ELEMENT,1,"));
		assertEquals("-19100.000,10400.000,31.000", lines.get(6));
	}

	/** 変換表CSVに有効な行がなければ、レイヤ等を0にしてNIFを書く */
	@Test
	public void dxfToNifWithDefaultCodesWhenTableHasNoValidRow() throws Exception {
		File in = new File(folder.getRoot(), "nif0.dxf");
		DXFData dxfData = new DXFData(null, in.getName(), in.getAbsolutePath());
		dxfData.addLine(0, 0, 0, 3, 4, 0, "road");
		dxfData.updateDataRect();
		dxfData.writeToFile(in.getAbsolutePath(), null, false, AppFixture.getAppMediator().getLandReport());
		File csv = folder.newFile("table0.csv");
		Files.write(csv.toPath(), "DXF,layer,key,type\n".getBytes(StandardCharsets.US_ASCII));
		File out = new File(folder.getRoot(), "out0.dat");
		runBatch(new NIFConvertFromDxf0Action(false, AppFixture.getAppMediator()),
		    "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		    "jCheckBoxOpenCsv", "true", "jTextFieldOpenCsv", csv.getAbsolutePath(), "jTextFieldScale", "500",
		    "jCheckBoxZeroLine", "true", "jCheckBoxZeroPoint", "true", "jTextFieldSaveNif", out.getAbsolutePath());
		List<String> lines = Files.readAllLines(out.toPath(), MS932);
		assertEquals("NIF2,out0.dat", lines.get(0));
		assertEquals("END", lines.get(lines.size() - 1));
	}
}
