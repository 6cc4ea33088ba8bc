package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GridDialogRunner;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.util.CheckInfo;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.wrl.TINWrlReader2;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.WelraTroAction;
import ixdefen.util.Reportable;
import java.util.Arrays;

public class TINJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 格子を2つの三角形に分けた、count 個の三角形の TIN(.txt) */
	public static File writeTin(File file, int count) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (int ii = 0; ii < count; ii++) {
			double x = ii / 2 * 10.0;
			if (ii % 2 == 0) {
				lines.add(x + ",0," + ii + "," + (x + 10) + ",0," + ii + "," + x + ",10," + ii);
			} else {
				lines.add((x + 10) + ",0," + ii + "," + (x + 10) + ",10," + ii + "," + x + ",10," + ii);
			}
		}
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		return file;
	}

	@Test
	public void txtToDxfKeepsEightOfTenTrianglesInTrial() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		writeTin(new File(in, "tin.txt"), 10);
		File ini = AppFixture.writeIni(folder.newFile("conv.ini"),
				"jTextFieldOpenTin", in.getAbsolutePath(), "jRadioButtonOpenExtensionTxt", "true",
				"jRadioButtonOpenExtensionObj", "false", "jRadioButtonOpenExtensionDxf", "false",
				"jTextFieldSaveTin", out.getAbsolutePath(), "jRadioButtonSaveExtensionDxf", "true",
				"jRadioButtonSaveExtensionTxt", "false", "jRadioButtonSaveExtensionObj", "false");
		TINFormatConversion0Action action = new TINFormatConversion0Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		String dxf = new String(Files.readAllBytes(new File(out, "tin.dxf").toPath()), StandardCharsets.UTF_8);
		assertEquals(8, dxf.split("\n3DFACE").length - 1);
	}

	@Test
	public void openedTinIsShownAndSavedByTinWriteAction() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File file = writeTin(new File(folder.getRoot(), "open.txt"), 4);
		TriPointTile tile = TINTxtReader.createTriPointTile(file, appMediator.getLandFrame(), file.getName(), appMediator.getLandReport());
		assertNotNull(tile);
		int before = appMediator.getTinMediatorList(0).size();
		TINMediator tinMediator = TINOpenUtil.appendToSceneGraph(0, true, true, false, false, -0.1, true, file, tile, appMediator);
		assertNotNull(tinMediator);
		assertEquals(before + 1, appMediator.getTinMediatorList(0).size());
		assertTrue(appMediator.hasMapTin(0));
		assertTrue(appMediator.getTriPointTile(0).size() >= 4);
		// 保存 TIN の書き出し（txt）
		File saved = new File(folder.getRoot(), "saved.txt");
		assertTrue(TINWriteAction.saveOneFile(TINWriteAction.TYPE_TXT, tile, saved.getAbsolutePath(), true, false, false,
				null, null, null, null, false, appMediator));
		assertEquals(4, Files.readAllLines(saved.toPath()).size());
		appMediator.deleteTIN(0, file, 1);
		assertEquals(before, appMediator.getTinMediatorList(0).size());
	}

	private static void runBatch(WelraTroAction action, File ini) throws Exception {
		action.getClass().getMethod("processDialogForBatch", File.class, Reportable.class)
				.invoke(action, ini, AppFixture.getAppMediator().getLandReport());
		action.processBatch();
	}

	private static TriPointTile read(File file) {
		return TINTxtReader.createTriPointTile(file, null, file.getName(), AppFixture.getAppMediator().getLandReport());
	}

	private static File lines(File file, String... lines) throws Exception {
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	@Test
	public void vrmlFacesBecomeTinTxt() throws Exception {
		File wrl = folder.newFolder("wrl");
		lines(new File(wrl, "a.wrl"), "#VRML V2.0 utf8", "Shape { geometry IndexedFaceSet {",
				"coord Coordinate { point [ 0 0 1, 10 0 2, 0 10 3 ] }", "coordIndex [ 0, 1, 2, -1 ] } }");
		File out = folder.newFolder("out");
		runBatch(new TINFormatConversion1Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("c1.ini"),
				"jRadioButtonCoordRotate", "false", "jRadioButtonCoordReverse", "false", "jRadioButtonCoordMath", "true",
				"jCheckBoxRotationCounterClockwize", "true", "jCheckBoxRotationClockwize", "false", "jRadioButtonSaveExtensionTxt", "true",
				"jRadioButtonSaveExtensionObj", "false", "jRadioButtonSaveExtensionDxf", "false",
				"jTextFieldOpenWrl", wrl.getAbsolutePath(), "jTextFieldSaveTxt", out.getAbsolutePath()));
		TriPointTile tile = read(new File(out, "a.txt"));
		assertEquals(1, tile.size());
		assertEquals(1.0, tile.getRect3d().minZ, 1e-9);
		assertEquals(3.0, tile.getRect3d().maxZ, 1e-9);
	}

	@Test
	public void tinTxtBecomesVrml() throws Exception {
		File in = folder.newFolder("in");
		writeTin(new File(in, "t.txt"), 2);
		File out = folder.newFolder("out");
		runBatch(new TINFormatConversion2Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("c2.ini"),
				"jTextFieldOpenTxt", in.getAbsolutePath(), "jRadioButtonOpenTxtExtensionTxt", "true", "jCheckBoxOpenJpg", "false",
				"jTextFieldSaveWrl", out.getAbsolutePath(), "jRadioButtonCoordRotate", "false", "jRadioButtonCoordReverse", "false"));
		File[] wrl = out.listFiles((d, n) -> n.endsWith(".wrl"));
		assertEquals(1, wrl.length);
		TINWrlReader2 reader = new TINWrlReader2();
		reader.readWrlFile(wrl[0].getAbsolutePath(), TINWrlReader2.COORD_MATH, true, AppFixture.getAppMediator().getLandReport());
		assertEquals(2, reader.getCount());
	}

	@Test
	public void trianglesOfAFolderAreDividedIntoFour() throws Exception {
		File in = folder.newFolder("in");
		lines(new File(in, "t.txt"), "0,0,0,10,0,0,0,10,0");
		File out = folder.newFolder("out");
		runBatch(new TINTxtDivideInto0Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("d.ini"),
				"jRadioButtonDivideInto2", "false", "jRadioButtonDivideInto3", "false", "jRadioButtonDivideInto4", "true",
				"jRadioButtonFileOrFolderFile", "false", "jRadioButtonFileOrFolderFolder", "true", "jTextFieldOpenTinTxt", in.getAbsolutePath(),
				"jTextFieldAreaTarget", "0", "jTextFieldOpenFile", "", "jComboBoxCoordSystemNumber", "8", "jTextFieldSaveTinTxt", out.getAbsolutePath()));
		TriPointTile tile = read(new File(out, "t.txt"));
		assertEquals(4, tile.size());
		assertEquals(50.0, tile.getArea2D(), 1e-9);
		// 入力はそのまま
		assertEquals(1, read(new File(in, "t.txt")).size());
	}

	@Test
	public void trianglesAreSplitInsideAndOutsideTheDxfPolygon() throws Exception {
		File dxf = new File(folder.getRoot(), "area.dxf");
		DXFData dxfData = new DXFData(null, dxf.getName(), dxf.getAbsolutePath());
		dxfData.addLayer("area", 7, 0);
		Polyline3d square = new Polyline3d(5);
		square.add(0, 0, 0);
		square.add(10, 0, 0);
		square.add(10, 10, 0);
		square.add(0, 10, 0);
		square.add(0, 0, 0);
		dxfData.addPolyline(square, "area");
		dxfData.updateDataRect();
		assertTrue(dxfData.writeToFile(dxfData.getFullName(), null, false, AppFixture.getAppMediator().getLandReport()));
		File tin = lines(new File(folder.getRoot(), "t.txt"), "1,1,1,4,1,1,1,4,1", "20,20,2,24,20,2,20,24,2");
		File in = new File(folder.getRoot(), "in.txt");
		File out = new File(folder.getRoot(), "out.txt");
		runBatch(new TINTxtInsidePolygon0Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("p.ini"),
				"jCheckBoxFirstClassCode", "false", "jRadioButtonOpenShp", "false", "jRadioButtonOpenDxf", "true",
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false", "jTextFieldOpenTxt", tin.getAbsolutePath(),
				"jTextFieldSaveTxtIn", in.getAbsolutePath(), "jTextFieldSaveTxtOut", out.getAbsolutePath(), "jTextFieldOpenDxf", dxf.getAbsolutePath()));
		assertEquals(1.0, read(in).getRect3d().maxZ, 1e-9);
		assertEquals(2.0, read(out).getRect3d().minZ, 1e-9);
	}

	@Test
	public void tinTxtBecomesVrmlWithNorthSouthReversed() throws Exception {
		File in = folder.newFolder("in");
		lines(new File(in, "t.txt"), "0,0,1,10,0,2,0,10,3");
		File out = folder.newFolder("out");
		runBatch(new TINFormatConversion2Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("c2.ini"),
				"jTextFieldOpenTxt", in.getAbsolutePath(), "jRadioButtonOpenTxtExtensionTxt", "true", "jCheckBoxOpenJpg", "false",
				"jTextFieldSaveWrl", out.getAbsolutePath(), "jRadioButtonCoordRotate", "false", "jRadioButtonCoordReverse", "true"));
		// 南北符号反転で書いたファイルを南北符号反転で読むと元の座標
		TINWrlReader2 reader = new TINWrlReader2();
		assertTrue(reader.readWrlFile(new File(out, "t.wrl").getAbsolutePath(), TINWrlReader2.COORD_REVERSE, true,
				AppFixture.getAppMediator().getLandReport()));
		ixdefen.geometry.Rect3d rect = new ixdefen.geometry.Rect3d();
		rect.expand(reader.getTriPoint());
		assertEquals(10.0, rect.maxY, 1e-9);
		assertEquals(1.0, rect.minZ, 1e-9);
		assertEquals(3.0, rect.maxZ, 1e-9);
	}

	@Test
	public void insideAndOutsideTinsAreJoinedAgain() throws Exception {
		File in = lines(new File(folder.getRoot(), "in.txt"), "1,1,1,4,1,1,1,4,1");
		File out = lines(new File(folder.getRoot(), "out.txt"), "20,20,2,24,20,2,20,24,2");
		File joined = new File(folder.getRoot(), "joined.txt");
		runBatch(new TINTxtInsidePolygon1Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("j.ini"),
				"jCheckBoxFirstClassCode", "false", "jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
				"jTextFieldOpenTxt0", in.getAbsolutePath(), "jTextFieldOpenTxt1", out.getAbsolutePath(), "jTextFieldSaveTxt", joined.getAbsolutePath()));
		assertEquals(2, read(joined).size());
	}

	/** 情報の CSV の最初のデータ行の列 */
	private static String[] firstRow(File csv) throws Exception {
		return Files.readAllLines(csv.toPath(), java.nio.charset.Charset.defaultCharset()).get(1).split(",", -1);
	}

	@Test
	public void verticalTrianglesAreCounted() throws Exception {
		File in = folder.newFolder("in");
		lines(new File(in, "t.txt"), "0,0,0,10,0,0,5,0,10", "0,0,0,10,0,0,0,10,0");
		File csv = new File(folder.getRoot(), "v.csv");
		runBatch(new TINTxtListupInformation0Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("i0.ini"),
				"jTextFieldOpenTxt", in.getAbsolutePath(), "jCheckBoxListupVerticalCount", "true", "jTextFieldSaveCsv0", csv.getAbsolutePath()));
		assertEquals("1", firstRow(csv)[2]);
	}

	@Test
	public void outlinePolygonsAreCounted() throws Exception {
		File in = folder.newFolder("in");
		// 平らな正方形の2つの三角形: 輪郭は閉じた1つ
		lines(new File(in, "t.txt"), "0,0,0,10,0,0,0,10,0", "10,0,0,10,10,0,0,10,0");
		File csv = new File(folder.getRoot(), "o.csv");
		runBatch(new TINTxtListupInformation1Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("i1.ini"),
				"jTextFieldOpenTxt", in.getAbsolutePath(), "jTextFieldSaveDxf0", "", "jTextFieldSaveCsv0", csv.getAbsolutePath()));
		assertEquals("1", firstRow(csv)[2]);
	}

	@Test
	public void overlappingAreaInPlanIsListed() throws Exception {
		File in = folder.newFolder("in");
		lines(new File(in, "t.txt"), "0,0,0,10,0,0,0,10,0", "0,0,1,10,0,1,10,10,1");
		File csv = new File(folder.getRoot(), "a.csv");
		runBatch(new TINTxtListupInformation2Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("i2.ini"),
				"jTextFieldOpenTxt", in.getAbsolutePath(), "jCheckBoxListupArea2D_original", "true", "jCheckBoxListupArea2D_overlap", "true",
				"jTextFieldSaveCsv0", csv.getAbsolutePath(), "jCheckBoxSaveTxt0", "false"));
		String[] row = firstRow(csv);
		assertEquals(100.0, Double.parseDouble(row[2]), 1e-9);
		assertEquals(25.0, Double.parseDouble(row[3]), 1e-9);
	}

	@Test
	public void zeroAreaAndRepeatedTrianglesAreRemoved() throws Exception {
		File in = folder.newFolder("in");
		lines(new File(in, "t.txt"), "0,0,1,10,0,1,0,10,1", "0,0,1,5,0,1,10,0,1", "0,0,1,10,0,1,0,10,1");
		File out = folder.newFolder("out");
		runBatch(new TINTxtToCorrect0Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("c.ini"),
				"jCheckBoxProcessUpDownVertex", "false", "jCheckBoxDeleteZeroArea3D", "true", "jCheckBoxDeleteZeroArea2D", "false",
				"jCheckBoxProcesDeletesSameTriangle", "true", "jCheckBoxProcessFillTriangleHole", "false", "jTextFieldOpenFile", "",
				"jComboBoxCoordSystemNumber", "8", "jTextFieldOpenTxt", in.getAbsolutePath(), "jTextFieldSaveTxtFinal", out.getAbsolutePath()));
		assertEquals(1, read(new File(out, "t.txt")).size());
	}

	@Test
	public void outlyingVertexHeightIsMovedToTheMostCommon() throws Exception {
		File in = folder.newFolder("in");
		// 中心(10,10)を共有する4つの三角形: 3つは標高1、1つだけ2
		lines(new File(in, "t.txt"), "0,0,0,20,0,0,10,10,1", "20,0,0,20,20,0,10,10,1", "20,20,0,0,20,0,10,10,1", "0,20,0,0,0,0,10,10,2");
		File out = folder.newFolder("out");
		runBatch(new TINTxtToCorrect0Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("c.ini"),
				"jCheckBoxProcessUpDownVertex", "true", "jCheckBoxDeleteZeroArea3D", "false", "jCheckBoxDeleteZeroArea2D", "false",
				"jCheckBoxProcesDeletesSameTriangle", "false", "jCheckBoxProcessFillTriangleHole", "false", "jTextFieldOpenFile", "",
				"jComboBoxCoordSystemNumber", "8", "jTextFieldOpenTxt", in.getAbsolutePath(), "jTextFieldSaveTxtFinal", out.getAbsolutePath()));
		assertEquals(1.0, read(new File(out, "t.txt")).getRect3d().maxZ, 1e-9);
	}

	@Test
	public void outlineOfTheWholeTinIsListedForFillingHoles() throws Exception {
		File in = folder.newFolder("in");
		lines(new File(in, "09JE90.txt"), "0,0,1,10,0,1,0,10,1", "10,0,1,10,10,1,0,10,1");
		File out = folder.newFolder("out");
		runBatch(new TINTxtToCorrect0Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("c.ini"),
				"jCheckBoxProcessUpDownVertex", "false", "jCheckBoxDeleteZeroArea3D", "false", "jCheckBoxDeleteZeroArea2D", "false",
				"jCheckBoxProcesDeletesSameTriangle", "false", "jCheckBoxProcessFillTriangleHole", "true", "jTextFieldOpenFile", "",
				"jComboBoxCoordSystemNumber", "8", "jTextFieldOpenTxt", in.getAbsolutePath(), "jTextFieldSaveTxtFinal", out.getAbsolutePath()));
		CheckInfo checkInfo = AppFixture.getAppMediator().getCheckInfoChecked1();
		assertEquals(1, checkInfo.size());
		assertTrue(checkInfo.getCheckSet(0).getMessage().startsWith("TIN全体の輪郭"));
	}

	@Test
	public void tinFilesOfAFolderBecomeOneFile() throws Exception {
		File in = folder.newFolder("in");
		lines(new File(in, "a.txt"), "0,0,1,10,0,1,0,10,1");
		lines(new File(in, "b.txt"), "20,0,2,30,0,2,20,10,2");
		File one = new File(folder.getRoot(), "one.txt");
		runBatch(new TINTxtToOneFile0Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("o.ini"),
				"jTextFieldOpenFile", "", "jComboBoxCoordSystemNumber", "8", "jTextFieldOpenTin", in.getAbsolutePath(),
				"jTextFieldSaveTinTxt", one.getAbsolutePath(), "jTextFieldSaveTinObj", ""));
		TriPointTile tile = read(one);
		assertEquals(2, tile.size());
		assertEquals(2.0, tile.getRect3d().maxZ, 1e-9);
	}

	@Test
	public void tinIsSavedPerSheet() throws Exception {
		File in = folder.newFolder("in");
		lines(new File(in, "a.txt"), "100,100,1,120,100,1,100,120,1", "120,100,1,120,120,1,100,120,1");
		File out = folder.newFolder("out");
		runBatch(new TINTxtToTinTxt2Action(false, AppFixture.getAppMediator()), AppFixture.writeIni(folder.newFile("s.ini"),
				"jTextFieldOpenTxt", in.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8", "jRadioButtonMapLevel02500", "true",
				"jRadioButtonMapLevel05000", "false", "jTextFieldSaveTxt", out.getAbsolutePath(), "jTextFieldSaveKml", ""));
		File[] sheets = out.listFiles((d, n) -> n.endsWith(".txt"));
		assertEquals(1, sheets.length);
		assertEquals(400.0, read(sheets[0]).getArea2D(), 1e-9);
	}

	@Test
	public void steepTrianglesAreRemoved() throws Exception {
		File in = folder.newFolder("in");
		// 平らな三角形と、約 84 度の急な三角形
		lines(new File(in, "t.txt"), "0,0,1,10,0,1,0,10,1", "20,0,0,21,0,0,20,1,10");
		File out = folder.newFolder("out");
		assertTrue(GridDialogRunner.run(new TINTxtToTinTxt0Action(AppFixture.getAppMediator()), "TIN(.txt)からTIN(.txt)", null,
				"jCheckBoxProcessRemoveSteepSlope", "true", "jCheckBoxProcessRemoveSameTriangle", "false", "jTextFieldOpenTxt", in.getAbsolutePath(),
				"jTextFieldSaveTxt", out.getAbsolutePath(), "jTextFieldProcessRemoveSteepSlope", "60"));
		TriPointTile tile = read(new File(out, "t.txt"));
		assertEquals(1, tile.size());
		assertEquals(1.0, tile.getRect3d().maxZ, 1e-9);
	}

	@Test
	public void trianglesAreClippedByTheSheetOfTheFileName() throws Exception {
		File in = folder.newFolder("in");
		// 図郭 09JE90 (0..4000, 0..3000) の東の辺をまたぐ三角形
		lines(new File(in, "09JE90.txt"), "3990,100,1,4010,100,1,3990,120,1");
		File out = folder.newFolder("out");
		assertTrue(GridDialogRunner.run(new TINTxtToTinTxtClipping0Action(false, AppFixture.getAppMediator()),
				"TIN(.txt)からTIN(.txt)(図郭外をクリッピング)", null, "jCheckBoxProcessRemoveSteepSlope", "false",
				"jCheckBoxMapLevel002500Four", "false", "jCheckBoxMapLevelNormal", "true", "jTextFieldOpenTxt", in.getAbsolutePath(),
				"jTextFieldSaveTxt", out.getAbsolutePath()));
		TriPointTile tile = read(new File(out, "09JE90.txt"));
		assertEquals(150.0, tile.getArea2D(), 1e-6);
		assertTrue(tile.getRect3d().maxX <= 4000.0 + 1e-9);
	}

	@Test
	public void tinBecomesLandXmlSurface() throws Exception {
		File tin = lines(new File(folder.getRoot(), "t.txt"), "0,0,1,10,0,2,0,10,3");
		File xml = new File(folder.getRoot(), "t.xml");
		assertTrue(GridDialogRunner.run(new TINTxtToLandXml0Action(false, AppFixture.getAppMediator()), "TIN(.txt)からLandXML(TIN)", null,
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false", "jRadioButtonSchemaVersion12", "true",
				"jRadioButtonSchemaVersion10", "false", "jRadioButtonSchemaVersion11", "false", "jTextFieldOpenTxt", tin.getAbsolutePath(),
				"jTextFieldSaveXml", xml.getAbsolutePath(), "jTextFieldStringDate", "2020-01-01", "jTextFieldStringTime", "00:00:00",
				"jTextFieldSurfaceName", "ground"));
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("surfType=\"TIN\""));
		assertEquals(3, text.split("<P ").length - 1);
		assertEquals(1, text.split("<F").length - 1 - (text.split("<Faces").length - 1));
	}

	@Test
	public void landXmlSurfaceBecomesTinTxt() throws Exception {
		File xml = lines(new File(folder.getRoot(), "s.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<LandXML><Surfaces><Surface name=\"s\"><Definition surfType=\"TIN\"><Pnts>",
				"<P id=\"1\">0 0 1</P><P id=\"2\">0 10 2</P><P id=\"3\">10 0 3</P>",
				"</Pnts><Faces><F>1 2 3</F></Faces></Definition></Surface></Surfaces></LandXML>");
		File tin = new File(folder.getRoot(), "s.txt");
		assertTrue(GridDialogRunner.run(new TINTxtFromLandXml0Action(false, AppFixture.getAppMediator()), "LandXML(TIN)からTIN(.txt)", null,
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false", "jCheckBoxListupPoint", "false",
				"jTextFieldOpenXml", xml.getAbsolutePath(), "jTextFieldSaveTxt", tin.getAbsolutePath()));
		TriPointTile tile = read(tin);
		assertEquals(1, tile.size());
		assertEquals(50.0, tile.getArea2D(), 1e-9);
		assertEquals(3.0, tile.getRect3d().maxZ, 1e-9);
	}

	@Test
	public void sameTrianglesOfTheShownTinAreListed() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File file = lines(new File(folder.getRoot(), "same.txt"), "0,0,1,10,0,1,0,10,1", "0,0,1,10,0,1,0,10,1", "20,0,1,30,0,1,20,10,1");
		TriPointTile tile = TINTxtReader.createTriPointTile(file, appMediator.getLandFrame(), file.getName(), appMediator.getLandReport());
		assertNotNull(TINOpenUtil.appendToSceneGraph(0, true, true, false, false, -0.1, true, file, tile, appMediator));
		try {
			assertTrue(GridDialogRunner.run(new TINCheckAction(appMediator), TINCheckAction.MENU_NAME, null,
					"jRadioButtonListupOutline", "false", "jRadioButtonSameTriangle", "true", "jRadioButtonSameTwo", "false",
					"jRadioButtonListupOverlap", "false", "jRadioButtonListupFlat", "false", "jCheckBoxListupOutlinePolyline", "false",
					"jTextFieldOutlineAngle", "1"));
			CheckInfo checkInfo = appMediator.getCheckInfoChecked1();
			int same = 0;
			for (int ii = 0; ii < checkInfo.size(); ii++) {
				if (checkInfo.getCheckSet(ii).getMessage().startsWith("3点が同じ座標の三角ポリゴン")) same++;
			}
			// 重なる2つの三角形のそれぞれ
			assertEquals(2, same);
		} finally {
			appMediator.deleteTIN(0, file, 1);
		}
	}

	@Test
	public void overlapWithATriangleCrossingAVerticalOneIsListed() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 垂直の三角形、それと平面で交わる三角形、後者にだけ重なる小さい三角形（他の試験が表示したTINと重ならない所）
		File file = lines(new File(folder.getRoot(), "overlap.txt"), "90000,10,0,90020,10,0,90010,10,100",
				"90000,0,1,90020,0,1,90000,20,1", "90002,2,1,90005,2,1,90002,5,1");
		TriPointTile tile = TINTxtReader.createTriPointTile(file, appMediator.getLandFrame(), file.getName(), appMediator.getLandReport());
		assertNotNull(TINOpenUtil.appendToSceneGraph(0, true, true, false, false, -0.1, true, file, tile, appMediator));
		try {
			assertTrue(GridDialogRunner.run(new TINCheckAction(appMediator), TINCheckAction.MENU_NAME, null,
					"jRadioButtonListupOutline", "false", "jRadioButtonSameTriangle", "false", "jRadioButtonSameTwo", "false",
					"jRadioButtonListupOverlap", "true", "jRadioButtonListupFlat", "false", "jCheckBoxListupOutlinePolyline", "false",
					"jTextFieldOutlineAngle", "1"));
			CheckInfo checkInfo = appMediator.getCheckInfoChecked1();
			int overlap = 0;
			for (int ii = 0; ii < checkInfo.size(); ii++) {
				if (checkInfo.getCheckSet(ii).getPoint3d().x >= 90000.0) overlap++;
			}
			assertEquals(1, overlap);
		} finally {
			appMediator.deleteTIN(0, file, 1);
		}
	}

	/** origin から pitch 間隔の count×count の正方形を2つずつの三角形にした TIN(.txt) の行（標高 z） */
	private static List<String> grid(int origin, int pitch, int count, int z) {
		List<String> grid = new ArrayList<String>();
		for (int ix = 0; ix < count; ix++) {
			for (int iy = 0; iy < count; iy++) {
				int x = origin + pitch * ix, y = origin + pitch * iy;
				grid.add(x + "," + y + "," + z + "," + (x + pitch) + "," + y + "," + z + "," + (x + pitch) + "," + (y + pitch) + "," + z);
				grid.add(x + "," + y + "," + z + "," + (x + pitch) + "," + (y + pitch) + "," + z + "," + x + "," + (y + pitch) + "," + z);
			}
		}
		return grid;
	}

	@Test
	public void newTinReplacesTheOldOneInsideThePolygon() throws Exception {
		File dxf = new File(folder.getRoot(), "area.dxf");
		DXFData dxfData = new DXFData(null, dxf.getName(), dxf.getAbsolutePath());
		dxfData.addLayer("area", 7, 0);
		Polyline3d square = new Polyline3d(5);
		square.add(102, 102, 0);
		square.add(108, 102, 0);
		square.add(108, 108, 0);
		square.add(102, 108, 0);
		square.add(102, 102, 0);
		dxfData.addPolyline(square, "area");
		dxfData.updateDataRect();
		assertTrue(dxfData.writeToFile(dxfData.getFullName(), null, false, AppFixture.getAppMediator().getLandReport()));
		// 旧: 90～120 の 10m の格子（Z=1）、新: 100～110 の 1m の格子（Z=5）
		File old = folder.newFolder("old");
		Files.write(new File(old, "09JE90.txt").toPath(), grid(90, 10, 3, 1));
		File young = folder.newFolder("new");
		Files.write(new File(young, "09JE90.txt").toPath(), grid(100, 1, 10, 5));
		File merge = folder.newFolder("merge");
		assertTrue(GridDialogRunner.run(new TINSubtract4Action(false, AppFixture.getAppMediator()), "TINの差分と合併4", null,
				"jCheckBoxReduceMemoryUsage", "false", "jCheckBoxFirstClassCode", "false", "jTextFieldOpenAny", dxf.getAbsolutePath(),
				"jComboBoxCoordSystemNumber", "8", "jTextFieldExpandWidth", "0", "jTextFieldOpenTinOld", old.getAbsolutePath(),
				"jTextFieldOpenTinNew", young.getAbsolutePath(), "jTextFieldSaveTinMerge", merge.getAbsolutePath()));
		TriPointTile tile = read(new File(merge, "09JE90.txt"));
		assertEquals(1.0, tile.getRect3d().minZ, 1e-9);
		assertEquals(5.0, tile.getRect3d().maxZ, 1e-9);
	}

	@Test
	public void oldTinWhollyInsideThePolygonEndsTheJob() throws Exception {
		// 範囲のポリゴン (85～125) が旧TIN (90～120) をすべて含む: 範囲の外の旧TINの三角形がない
		File dxf = lines(new File(folder.getRoot(), "all.dxf"), "0", "SECTION", "2", "ENTITIES", "0", "LWPOLYLINE", "8", "area", "90", "4",
				"70", "1", "10", "85", "20", "85", "10", "125", "20", "85", "10", "125", "20", "125", "10", "85", "20", "125", "0", "ENDSEC", "0", "EOF");
		File old = folder.newFolder("old");
		Files.write(new File(old, "09JE90.txt").toPath(), grid(90, 10, 3, 1));
		File young = folder.newFolder("new");
		Files.write(new File(young, "09JE90.txt").toPath(), grid(100, 1, 10, 5));
		int start = AppFixture.getAppMediator().getLandReport().getText().length();
		assertTrue(GridDialogRunner.run(new TINSubtract4Action(false, AppFixture.getAppMediator()), "TINの差分と合併4", null,
				"jTextFieldOpenAny", dxf.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8", "jTextFieldExpandWidth", "0",
				"jTextFieldOpenTinOld", old.getAbsolutePath(), "jTextFieldOpenTinNew", young.getAbsolutePath()));
		assertTrue(AppFixture.getAppMediator().getLandReport().getText().substring(start).contains("TINの差分と合併4 終了"));
	}

	@Test
	public void tinTxtIsShownWithTheDialogAsItFirstOpens() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File file = writeTin(new File(folder.getRoot(), "first.txt"), 4);
		TINOpenTxt0Action action = new TINOpenTxt0Action(TINOpenTxt0Action.MENU_NAME_0, appMediator);
		action.processDialogForBatch(AppFixture.writeIni(folder.newFile("open.ini"), "jFileChooser", file.getAbsolutePath()),
				appMediator.getLandReport());
		action.processBatch();
		try {
			assertTrue(appMediator.getTinMediatorList(0).stream().anyMatch(t -> file.equals(t.getOpenFile()) && t.isShowWhole()));
		} finally {
			appMediator.deleteTIN(0, file, 1);
		}
	}

	@Test
	public void classCodesOfTheTinBecomePolygons() throws Exception {
		File in = folder.newFolder("in");
		lines(new File(in, "09JE90.txt"), "2101,0,0,1,10,0,1,0,10,1", "3001,10,0,1,10,10,1,0,10,1");
		File shp = folder.newFolder("shp");
		assertTrue(GridDialogRunner.run(new TINLayeredConfirmAction(TINLayeredConfirmAction.MENU_NAME_CODE, AppFixture.getAppMediator()),
				TINLayeredConfirmAction.MENU_NAME_CODE, null, "jCheckBoxMapLevel002500Four", "false", "jCheckBoxMapLevel002500", "true",
				"jRadioButtonDotSize001000", "true", "jRadioButtonDotSize000500", "false", "jTextFieldOpenTxt", in.getAbsolutePath(),
				"jTextFieldSaveShpPolygon", shp.getAbsolutePath()));
		SHPData data = SHPReadUtil.readShapeFile(new File(shp, "09JE90.shp"), AppFixture.getAppMediator().getLandReport(), null);
		assertEquals(2, data.getRecordCountAlive());
	}

	@Test
	public void tinIsShownHalfTransparent() throws Exception {
		final AppMediator appMediator = AppFixture.getAppMediator();
		File file = lines(new File(folder.getRoot(), "glass.txt"), "0,0,1,10,0,1,0,10,1");
		final TINTxtOpen0Action action = new TINTxtOpen0Action(TINTxtOpen0Action.MENU_NAME, appMediator);
		final boolean[] isOK = new boolean[1];
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				isOK[0] = action.processDialog();
			}
		});
		thread.start();
		JDialog dialog = AppFixture.waitDialog(TINTxtOpen0Action.MENU_NAME, AppFixture.TIMEOUT);
		assertNotNull(dialog);
		final JFileChooser chooser = AppFixture.find(dialog, JFileChooser.class);
		final File selected = file;
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				chooser.setSelectedFiles(new File[] { selected });
				chooser.setSelectedFile(selected);
				chooser.approveSelection();
			}
		});
		thread.join(AppFixture.TIMEOUT);
		assertTrue(isOK[0]);
		int before = appMediator.getTinMediatorList(0).size();
		action.processBatch();
		try {
			assertEquals(before + 1, appMediator.getTinMediatorList(0).size());
		} finally {
			// この開き方の TIN にはファイルがない（GridJobsTest が後で標高を取るので消す）
			appMediator.deleteTIN(0, null, 1);
		}
	}

	@Test
	public void sheetsAroundTheReferencePointAreOpened() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		String sheet = ixdefen.util.SheetUtil.calcSheetRectFromPoint(0, 2500, false, false, 100, 100, null, appMediator.getLandReport());
		File dir = folder.newFolder("sheets");
		File near = lines(new File(dir, sheet + ".txt"), "90,90,1,110,90,1,90,110,1");
		lines(new File(dir, "far.txt"), "90,90,1,110,90,1,90,110,1");
		int before = appMediator.getTinMediatorList(0).size();
		GridDialogRunner.runAction(new TINReadSheetAction(TINReadSheetAction.MENU_NAME_0, appMediator), TINReadSheetAction.MENU_NAME_0, null,
				"jCheckBoxScale500", "false", "jCheckBoxScale1000", "false", "jRadioButtonScale2500Whole", "true", "jRadioButtonScale2500Four", "false",
				"jCheckBoxScale5000", "false", "jCheckBoxScale10000", "false", "jTextFieldFolder", dir.getAbsolutePath(), "jTextFieldRectSize", "10",
				"jTextFieldOffsetMeter", "0", "jTextFieldReferencePointX", "100", "jTextFieldReferencePointY", "100", "jTextFieldReferencePointZ", "0");
		long end = System.currentTimeMillis() + AppFixture.TIMEOUT;
		while (appMediator.getTinMediatorList(0).size() == before && System.currentTimeMillis() < end) Thread.sleep(100);
		try {
			// 参照点の周りの図郭のファイルだけ
			assertEquals(before + 1, appMediator.getTinMediatorList(0).size());
		} finally {
			appMediator.deleteTIN(0, near, 1);
		}
	}

	/** 図郭 (minX,0)-(minX+50,10) の要素の無いDMファイルを書いて開く */
	private static ixdefen.main.DMMediator openDm(File folder, String sheetNumber, double minX) throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File file = new File(folder, sheetNumber + ".dm");
		ixdefen.file.dm.DMData dmData = new ixdefen.file.dm.DMData(false, file.getAbsolutePath(), file.getName(), sheetNumber, "図郭", 1000,
				false, "", new ixdefen.geometry.Rect2d(minX, 0.0, minX + 50.0, 10.0), false, false, "2401", "2401", 0, "計画機関", "作業機関", 1, 9, 1, "");
		ixdefen.file.dm.DMWriter dmWriter = new ixdefen.file.dm.DMWriter(dmData, false, false, false, dmData.getAttributeValueSpace());
		dmWriter.setUp();
		assertTrue(dmWriter.writeDmFile(file.getAbsolutePath(), 0, appMediator.getLandReport(), false));
		ixdefen.main.dm.DMReadAction action = new ixdefen.main.dm.DMReadAction(appMediator);
		action.processDialogForBatch(file, appMediator.getLandReport());
		action.processBatch();
		for (ixdefen.main.DMMediator dmMediator : appMediator.getDmMediatorList()) {
			if (file.equals(dmMediator.getOpenFile())) return dmMediator;
		}
		throw new IllegalStateException(file.getAbsolutePath());
	}

	@Test
	public void shownTinIsSavedPerSheetOfTheOpenDms() throws Exception {
		final AppMediator appMediator = AppFixture.getAppMediator();
		ixdefen.main.DMMediator dmA = openDm(folder.newFolder("dmA"), "SA", 70000.0);
		ixdefen.main.DMMediator dmB = openDm(folder.newFolder("dmB"), "SB", 70050.0);
		// x 70000～70100 に並ぶ20の三角形: 図郭ごとに10（他の試験が表示したTINと重ならない所）
		List<String> triangles = new ArrayList<String>();
		for (String line : Files.readAllLines(writeTin(new File(folder.getRoot(), "sheet.txt"), 20).toPath())) {
			String[] v = line.split(",");
			for (int ii = 0; ii < 9; ii += 3) v[ii] = String.valueOf(Double.parseDouble(v[ii]) + 70000.0);
			triangles.add(String.join(",", v));
		}
		File file = new File(folder.getRoot(), "sheet.txt");
		Files.write(file.toPath(), triangles, StandardCharsets.UTF_8);
		TriPointTile tile = read(file);
		assertNotNull(TINOpenUtil.appendToSceneGraph(0, true, true, false, false, -0.1, true, file, tile, appMediator));
		try {
			// [TIN]-[保存 図郭別] はメニューを開いたときの表示しているTINを保存する
			javax.swing.JMenu menuTin = null;
			for (int ii = 0; ii < appMediator.getLandFrame().getJMenuBar().getMenuCount(); ii++) {
				if ("TIN".equals(appMediator.getLandFrame().getJMenuBar().getMenu(ii).getText())) {
					menuTin = appMediator.getLandFrame().getJMenuBar().getMenu(ii);
				}
			}
			final javax.swing.JMenu menu = menuTin;
			SwingUtilities.invokeAndWait(() -> { menu.setSelected(true); menu.setSelected(false); });
			TINWriteSheetAction action = null;
			for (int ii = 0; ii < menu.getItemCount(); ii++) {
				if (menu.getItem(ii) != null && menu.getItem(ii).getAction() instanceof TINWriteSheetAction) {
					assertTrue(menu.getItem(ii).isEnabled());
					action = (TINWriteSheetAction)menu.getItem(ii).getAction();
				}
			}
			File out = folder.newFolder("sheets");
			GridDialogRunner.runMeasurable(action, TINWriteSheetAction.MENU_NAME, null, "jRadioButtonSaveTxt", "true",
					"jRadioButtonSaveDxf", "false", "jCheckBoxTxtCounterclockwize", "true", "jTextFieldOutputFolder", out.getAbsolutePath());
			assertTrue(new File(out, "SA.txt").isFile() && new File(out, "SB.txt").isFile());
			// 試用版なので10のうち8
			TriPointTile a = read(new File(out, "SA.txt"));
			assertEquals(8, a.size());
			assertTrue(a.getRect3d().maxX <= 70050.0);
			TriPointTile b = read(new File(out, "SB.txt"));
			assertEquals(8, b.size());
			assertTrue(b.getRect3d().minX >= 70050.0);
		} finally {
			appMediator.deleteTIN(0, file, 1);
			appMediator.removeDmMediator(dmA);
			appMediator.removeDmMediator(dmB);
		}
	}
}
