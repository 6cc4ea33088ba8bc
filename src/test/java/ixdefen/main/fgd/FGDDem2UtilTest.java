package ixdefen.main.fgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.AppFixture;
import ixdefen.util.SimpleReport;

public class FGDDem2UtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 3×2 セルの5mメッシュ。北西のセルから始まり（startPoint 1 0）、北の行は データなし, 地表面, 海水面 */
	static String demXml(String type) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Dataset><DEM><type>" + type + "</type><mesh>53394525</mesh>\n"
			+ "<coverage><gml:boundedBy><gml:Envelope><gml:lowerCorner>35.0 139.0</gml:lowerCorner>"
			+ "<gml:upperCorner>35.002 139.003</gml:upperCorner></gml:Envelope></gml:boundedBy>\n"
			+ "<gml:gridDomain><gml:Grid><gml:limits><gml:GridEnvelope><gml:low>0 0</gml:low><gml:high>2 1</gml:high>"
			+ "</gml:GridEnvelope></gml:limits></gml:Grid></gml:gridDomain>\n"
			+ "<gml:rangeSet><gml:DataBlock><gml:tupleList>\n地表面,12.50\n海水面,-9999.\n内水面,3.00\n地表面,14.25\n表層面,15.00\n"
			+ "</gml:tupleList></gml:DataBlock></gml:rangeSet>\n"
			+ "<gml:coverageFunction><gml:GridFunction><gml:sequenceRule order=\"+x-y\">Linear</gml:sequenceRule>"
			+ "<gml:startPoint>1 0</gml:startPoint></gml:GridFunction></gml:coverageFunction></coverage></DEM></Dataset>\n";
	}

	@Test
	public void cellsKindsAndStartPoint() throws Exception {
		File xml = folder.newFile("FG-GML-5339-45-25-DEM5A.xml");
		Files.write(xml.toPath(), demXml("5mメッシュ（標高）").getBytes(StandardCharsets.UTF_8));
		SimpleReport report = new SimpleReport();
		ixdefen.main.LandReport landReport = AppFixture.getAppMediator().getLandReport();
		FGDDem2Util.DemFile demFile = FGDDem2Util.DemFile.read(xml, landReport);
		assertEquals(0.001, demFile.getPitchB(), 1e-12);
		assertEquals(0.001, demFile.getPitchL(), 1e-12);
		ArrayList<Point3d> land = new ArrayList<Point3d>();
		demFile.addPoint(land, false, 0.0, false, 0.0, false, 0.0);
		assertEquals(4, land.size());
		// 北の行の2番目のセルの中心
		assertEquals(139.0015, land.get(0).x, 1e-9);
		assertEquals(35.0015, land.get(0).y, 1e-9);
		assertEquals(12.5, land.get(0).z, 1e-9);
		ArrayList<Point3d> all = new ArrayList<Point3d>();
		demFile.addPoint(all, true, 0.0, true, -1.0, true, -2.0);
		assertEquals(6, all.size());
		assertEquals(-2.0, all.get(0).z, 1e-9);
		assertEquals(0.0, all.get(2).z, 1e-9);
		assertEquals(-1.0, all.get(3).z, 1e-9);
		// 10mメッシュを選ぶと該当なし、数値標高モデルでない XML は読まない
		assertNull(FGDDem2Util.readDemFiles(folder.getRoot(), 2, "test", false, null, landReport));
		File other = folder.newFile("other.xml");
		Files.write(other.toPath(), "<a>1</a>".getBytes(StandardCharsets.UTF_8));
		assertNull(FGDDem2Util.DemFile.read(other, landReport));
		report.showLastRow();
	}
}
