package jp.co.welratro.application.citygml.dm;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.SimpleReport;

/**
 * DM と CityGML の変換。建物(3001)1つのDMを CityGML にし、CityGML の建物を DM にする。
 */
public class CityGmlDmTest {

	/** 図郭 -20000..-19000 × 10000..10800 の DM に建物5つ(標高 12.5) */
	static File writeDm(File folder, String name) {
		return writeDm(folder, name, 3001);
	}

	/** 最初の建物だけ分類コードを firstCode にする */
	static File writeDm(File folder, String name, int firstCode) {
		DMData dmData = new DMData(false, new File(folder, name).getAbsolutePath(), name, "09LD001", "図郭", 1000,
				false, "", new Rect2d(-20000.0, 10000.0, -19000.0, 10800.0), false, false,
				"2401", "2401", 0, "計画機関", "作業機関", 1, 9, 1, "");
		for (int ii = 0; ii < 5; ii++) {
			double x = -19900 + ii * 150;
			dmData.addPolyline(true, ii == 0 ? firstCode : 3001, 0, 5, 9, 0, "2401", 5,
					new double[] { x, x + 100, x + 100, x, x },
					new double[] { 10100, 10100, 10200, 10200, 10100 },
					new double[] { 12.5, 12.5, 12.5, 12.5, 12.5 }, true);
		}
		DMWriter dmWriter = new DMWriter(dmData, dmData.getContourIs3DRecord(), dmData.getPointHasCoordRecord(),
				dmData.getTypicalPointZero(), dmData.getAttributeValueSpace());
		dmWriter.setUp();
		File file = new File(folder, name);
		assertTrue(dmWriter.writeDmFile(file.getAbsolutePath(), 0, new SimpleReport(), false));
		return file;
	}

	@Test
	public void dmToCityGml() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("dmgml");
		File in = new File(folder, "in");
		in.mkdir();
		writeDm(in, "09LD001.dm");
		File csv = new File(folder, "code.csv");
		Files.write(csv.toPath(), "3001,普通建物,bldg:Building\r\n".getBytes(Charset.forName("MS932")));
		File out = new File(folder, "out");
		out.mkdir();
		CityGmlFromDm0Action action = new CityGmlFromDm0Action(false, appMediator);
		File ini = AppFixture.writeIni(new File(folder, "a.ini"), "jTextFieldOpenDm", in.getAbsolutePath(),
				"jTextFieldOpenCsv", csv.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
				"jTextFieldSaveGml", out.getAbsolutePath());
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		File gmlFile = Files.walk(out.toPath()).filter(p -> p.toString().endsWith(".gml")).findFirst().get().toFile();
		String gml = new String(Files.readAllBytes(gmlFile.toPath()), StandardCharsets.UTF_8);
		assertTrue(gml, gml.contains("Building"));
		assertTrue(gml, gml.contains("posList"));
		// 範囲も posList と同じ「北 東 標高」の順
		assertTrue(gml, gml.contains(">10100.0 -19900.0 12.5 10100.0 -19800.0 12.5 "));
		assertTrue(gml, gml.contains("<gml:lowerCorner>10100.0 -19900.0 12.5</gml:lowerCorner>"));
	}

	/** DMの変換で作った .gml を1つ読む */
	private static String readGml(File out) throws Exception {
		File gmlFile = Files.walk(out.toPath()).filter(p -> p.toString().endsWith(".gml")).findFirst().get().toFile();
		return new String(Files.readAllBytes(gmlFile.toPath()), StandardCharsets.UTF_8);
	}

	private static String convert(ixdefen.main.WelraTroAction action, String prefix) throws Exception {
		return convert(action, prefix, "3001,普通建物,bldg:Building\r\n", 3001);
	}

	private static String convert(ixdefen.main.WelraTroAction action, String prefix, String table, int firstCode) throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder(prefix);
		File in = new File(folder, "in");
		in.mkdir();
		writeDm(in, "09LD001.dm", firstCode);
		File csv = new File(folder, "code.csv");
		Files.write(csv.toPath(), table.getBytes(Charset.forName("MS932")));
		File out = new File(folder, "out");
		out.mkdir();
		File ini = AppFixture.writeIni(new File(folder, "a.ini"), "jTextFieldOpenDm", in.getAbsolutePath(),
				"jTextFieldOpenCsv", csv.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
				"jRadioButtonOutputBoth2D3D", "true", "jRadioButtonOutputOnly3D", "false",
				"jTextFieldSaveGml", out.getAbsolutePath());
		action.getClass().getMethod("processDialogForBatch", File.class, ixdefen.util.Reportable.class).invoke(action,
				ini, appMediator.getLandReport());
		action.processBatch();
		return readGml(out);
	}

	@Test
	public void dmToCityGmlConvert1() throws Exception {
		String gml = convert(new CityGmlFromDm1Action(false, AppFixture.getAppMediator()), "dmgml1");
		assertTrue(gml, gml.contains("bldg:Building"));
		assertTrue(gml, gml.contains("gml:posList"));
	}

	/** 分類コード表で uro と cons になる地物が同じ図郭にあっても、後の uro が cons の .gml を上書きしない */
	@Test
	public void dmToCityGmlConvert1UroAndCons() throws Exception {
		String gml = convert(new CityGmlFromDm1Action(false, AppFixture.getAppMediator()), "dmgml1uro",
				"3001,普通建物,cons:OtherConstruction\r\n3002,堅ろう建物,uro:OtherConstruction\r\n", 3002);
		assertTrue(gml, gml.contains("<cons:OtherConstruction"));
		assertTrue(gml, gml.contains("<uro:OtherConstruction"));
	}

	@Test
	public void dmToCityGmlConvert2() throws Exception {
		String gml = convert(new CityGmlFromDm2Action(false, AppFixture.getAppMediator()), "dmgml2",
				"3001,E1,普通建物,bldg:Building,bldg:lod0RoofEdge\r\n", 3001);
		assertTrue(gml, gml.contains("bldg:Building"));
		assertTrue(gml, gml.contains("gml:posList"));
	}

	/** CityGmlFromDm2Action の CityGML(建物ごとに cityObjectMember)を DM に戻す */
	@Test
	public void cityGmlBackToDm() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("gmldm");
		File in = new File(folder, "in");
		in.mkdir();
		writeDm(in, "09LD001.dm");
		File csv = new File(folder, "code.csv");
		Files.write(csv.toPath(), "3001,E1,普通建物,bldg:Building,bldg:lod0RoofEdge\r\n".getBytes(Charset.forName("MS932")));
		File gml = new File(folder, "gml");
		gml.mkdir();
		CityGmlFromDm2Action toGml = new CityGmlFromDm2Action(false, appMediator);
		toGml.processDialogForBatch(AppFixture.writeIni(new File(folder, "a.ini"), "jTextFieldOpenDm", in.getAbsolutePath(),
				"jTextFieldOpenCsv", csv.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
				"jRadioButtonOutputBoth2D3D", "true", "jRadioButtonOutputOnly3D", "false",
				"jTextFieldSaveGml", gml.getAbsolutePath()), appMediator.getLandReport());
		toGml.processBatch();
		File dm = new File(folder, "dm");
		dm.mkdir();
		CityGmlToDm0Action toDm = new CityGmlToDm0Action(false, appMediator);
		toDm.processDialogForBatch(AppFixture.writeIni(new File(folder, "b.ini"), "jTextFieldOpenGml", gml.getAbsolutePath(),
				"jTextFieldSaveDm", dm.getAbsolutePath(), "jTextFieldWorkOrganization", "作業機関",
				"jTextFieldPlanOrganization", "計画機関"), appMediator.getLandReport());
		toDm.processBatch();
		File dmFile = Files.walk(dm.toPath()).filter(p -> p.toString().endsWith(".dm")).findFirst().get().toFile();
		String text = new String(Files.readAllBytes(dmFile.toPath()), Charset.forName("MS932"));
		// 試用版は建物5つのうち4つを保存する
		int count = 0;
		for (String line : text.split("\n")) {
			if (line.startsWith("E1") && line.contains("3001")) count++;
		}
		assertTrue(text, count == 4);
		// 座標は元の DM と同じ (北 10100 東 -19900 標高 12.5)
		assertTrue(text, text.contains("  10100000 -19900000   12500  10100000 -19800000   12500  10200000 -19800000   12500"));
	}
}
