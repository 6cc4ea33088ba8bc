package ixdefen.main.csv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import java.awt.Color;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import javax.vecmath.Point3d;
import javax.swing.JFileChooser;
import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.WelraTroAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.GridDialogRunner;

public class CSVJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static File write(File file, String... lines) throws Exception {
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	@Test
	public void deleteSameXyzKeepsOnlyLinesNotInTheReference() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File target = write(folder.newFile("target.csv"), "1.0,2.0,3.0,a", "4.0,5.0,6.0,b", "7.0,8.0,9.0,c");
		File refer = write(folder.newFile("refer.csv"), "4.0,5.0,6.0", "10.0,11.0,12.0");
		File out = folder.newFolder("out");
		File deleted = folder.newFolder("deleted");
		File ini = AppFixture.writeIni(folder.newFile("delete.ini"),
				"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false",
				"jTextFieldOpenCsvTarget", target.getAbsolutePath(), "jTextFieldOpenCsvRefer", refer.getAbsolutePath(),
				"jRadioButtonProcessDeleteSame", "true", "jRadioButtonProcessDeleteSphere", "false",
				"jTextFieldColumnIndexMathX", "0", "jTextFieldColumnIndexMathY", "1", "jTextFieldColumnIndexMathZ", "2",
				"jTextFieldSaveCsv", out.getAbsolutePath(), "jTextFieldSaveCsvDeleted", deleted.getAbsolutePath());
		CSVDeleteSameXyzAction action = new CSVDeleteSameXyzAction(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		List<String> kept = Files.readAllLines(new File(out, "target.csv").toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("1.0,2.0,3.0,a", "7.0,8.0,9.0,c"), kept);
		List<String> gone = Files.readAllLines(new File(deleted, "target.csv").toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("4.0,5.0,6.0,b"), gone);
	}

	private static List<String> read(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void columnOrderBcdaMovesTheFirstColumnLast() throws Exception {
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		write(new File(in, "a.csv"), "1,10.0,20.0,3.0", "2 11.0 21.0 4.0");
		assertEquals(Boolean.TRUE, GridDialogRunner.run(new CSVCsvToCsv0Action(false, AppFixture.getAppMediator()),
				"CSVからCSV(列の順序を変更)", null, "jTextFieldOpenCsv", in.getAbsolutePath(),
				"jTextFieldSaveCsv", out.getAbsolutePath(), "jRadioButtonExtensionCsv", "true", "jRadioButtonExtensionTxt", "false",
				"jRadioButtonExtensionDat", "false", "jRadioButtonProcess_same_order", "false", "jRadioButtonProcess_12_to_21", "false",
				"jRadioButtonProcess_abcd_bcda", "true", "jCheckBoxSeparatorCamma", "true"));
		assertEquals(Arrays.asList("10.0,20.0,3.0,1", "11.0,21.0,4.0,2"), read(new File(out, "a.csv")));
	}

	@Test
	public void columnOrder21KeepsAOneFieldLineAsItIs() throws Exception {
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		write(new File(in, "a.csv"), "1,10.0,20.0", "5");
		assertEquals(Boolean.TRUE, GridDialogRunner.run(new CSVCsvToCsv0Action(false, AppFixture.getAppMediator()),
				"CSVからCSV(列の順序を変更)", null, "jTextFieldOpenCsv", in.getAbsolutePath(),
				"jTextFieldSaveCsv", out.getAbsolutePath(), "jRadioButtonExtensionCsv", "true", "jRadioButtonExtensionTxt", "false",
				"jRadioButtonExtensionDat", "false", "jRadioButtonProcess_same_order", "false", "jRadioButtonProcess_12_to_21", "true",
				"jRadioButtonProcess_abcd_bcda", "false", "jCheckBoxSeparatorCamma", "true"));
		assertEquals(Arrays.asList("10.0,1,20.0", "5"), read(new File(out, "a.csv")));
	}

	@Test
	public void elevationShiftChangesTheColumnExceptTheHeader() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = write(folder.newFile("in.csv"), "X,Y,Z", "1.0,2.0,3.0", "4.0,5.0,abc");
		File out = new File(folder.getRoot(), "out.csv");
		File ini = AppFixture.writeIni(folder.newFile("shift.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jCheckBoxSeparatorCamma", "true", "jCheckBoxCommentRow", "true",
				"jTextFieldShiftValue", "1.5", "jTextFieldColumnIndex", "2",
				"jTextFieldOpenCsv", in.getAbsolutePath(), "jTextFieldSaveCsv", out.getAbsolutePath());
		CSVCsvToCsv1Action action = new CSVCsvToCsv1Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals(Arrays.asList("X,Y,Z", "1.0,2.0,4.500", "4.0,5.0,abc"), read(out));
	}

	@Test
	public void columnValuesBecomeSerialNumbersAndMinus9999GetsTwoDecimals() throws Exception {
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		write(new File(in, "b.csv"), "a,1.0,2.0,-9999.", "b,3.0,4.0,5.0");
		assertEquals(Boolean.TRUE, GridDialogRunner.run(new CSVCsvToCsv5Action(false, AppFixture.getAppMediator()),
				"CSVからCSV(列の値を変更)", null, "jTextFieldOpenCsv", in.getAbsolutePath(),
				"jTextFieldSaveCsv", out.getAbsolutePath(), "jRadioButtonSeparatorCamma", "true", "jRadioButtonSeparatorSpace", "false",
				"jRadioButtonSeparatorTab", "false", "jRadioButtonProcess_row_0_is_serial_number_from_1", "true",
				"jRadioButtonProcess_row_3_9999_decimal_place_2", "false", "jRadioButtonExtensionCsv", "true"));
		assertEquals(Arrays.asList("1,1.0,2.0,-9999.", "2,3.0,4.0,5.0"), read(new File(out, "b.csv")));
	}

	@Test
	public void rowsAreOrderedFromNorthToSouthThenWestToEast() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = write(folder.newFile("in.csv"), "p1,5.0,0.0", "p2,1.0,9.0", "p3,0.0,0.0");
		File out = new File(folder.getRoot(), "out.csv");
		File ini = AppFixture.writeIni(folder.newFile("order.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jTextFieldColumnCoordX", "1", "jTextFieldColumnCoordY", "2",
				"jTextFieldOpenCsv", in.getAbsolutePath(), "jTextFieldSaveCsv", out.getAbsolutePath());
		CSVCsvToCsvOrder0Action action = new CSVCsvToCsvOrder0Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals(Arrays.asList("p2,1.0,9.0", "p3,0.0,0.0", "p1,5.0,0.0"), read(out));
	}

	@Test
	public void checkListRowsLS0309BecomePointsOfTheDemLine() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File dem = folder.newFolder("dem");
		write(new File(dem, "area1_dem.txt"), "1,10.0,20.0,5.0", "2,11.0,21.0,6.0");
		File list = folder.newFile("area1.csv");
		Files.write(list.toPath(), Arrays.asList("LS0309,a,b,[2行目,e", "XX0000,a,b,[1行目,e"), java.nio.charset.Charset.forName("Windows-31J"));
		File shp = new File(folder.getRoot(), "points.shp");
		File ini = AppFixture.writeIni(folder.newFile("shp.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jTextFieldOpenCsvCheckList", list.getAbsolutePath(),
				"jTextFieldOpenTxtDem", dem.getAbsolutePath(), "jTextFieldSaveShpPoint", shp.getAbsolutePath());
		CSVCsvToPointShp3Action action = new CSVCsvToPointShp3Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		SHPData data = SHPReadUtil.readShapeFile(shp, appMediator.getLandReport(), null);
		assertEquals(1, data.getRecordCountAlive());
		assertEquals("2,11.0,21.0,6.0", data.getRecordArrayAlive()[0].getAttributeString("dem_txt").trim());
	}

	/** 1m 間隔の 10×10 点（Z=12+列番号、西端の列 12）: 10m の格子 (100..110, 100..110) の中 */
	private File writeGrid(String name) throws Exception {
		List<String> lines = new java.util.ArrayList<String>();
		for (int ix = 0; ix < 10; ix++) {
			for (int iy = 0; iy < 10; iy++) {
				lines.add((100.5 + ix) + "," + (100.5 + iy) + "," + (12.0 + ix));
			}
		}
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), lines);
		return file;
	}

	@Test
	public void gridBecomesTenMetreEsriAsciiOfTheSheet() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = writeGrid("grid.csv");
		File out = folder.newFolder("asc10");
		File ini = AppFixture.writeIni(folder.newFile("asc.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jCheckBoxHeader", "false", "jComboBoxCoordSystemNumber", "8",
				"jTextFieldOpenCsv", in.getAbsolutePath(), "jTextFieldGridSize", "1.0", "jTextFieldDecimalPlaceVertical", "1",
				"jTextFieldSaveAsc0010", out.getAbsolutePath(), "jTextFieldColumnIndexMathX", "0",
				"jTextFieldColumnIndexMathY", "1", "jTextFieldColumnIndexMathZ", "2");
		CSVGridToEsriAscii0Action action = new CSVGridToEsriAscii0Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		// 点の図郭だけ（格子点はセルの中心で、東・南の図郭に接しない）
		assertEquals(1, out.listFiles().length);
		int count = 0;
		for (String token : new String(Files.readAllBytes(new File(out, "mean10m_09JE90.asc").toPath())).split("\\s+")) {
			// 100 点の平均（セルの中心の格子点で、半セルずれない）
			if (token.equals("16.5")) count++;
		}
		assertEquals(1, count);
	}

	@Test
	public void gridBecomesElevationTiff() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = writeGrid("grid.csv");
		File tif = new File(folder.getRoot(), "grid.tif");
		File ini = AppFixture.writeIni(folder.newFile("tif.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jCheckBoxHeader", "false", "jComboBoxCoordSystemNumber", "8",
				"jTextFieldOpenCsv", in.getAbsolutePath(), "jTextFieldSaveTif", tif.getAbsolutePath(), "jTextFieldGridSize", "0.5",
				"jTextFieldColumnIndexMathX", "0", "jTextFieldColumnIndexMathY", "1", "jTextFieldColumnIndexMathZ", "2");
		CSVGridToTifElev0Action action = new CSVGridToTifElev0Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		Point3d[] points = TIFElevReadUtil.createPoint3d(tif, 0, null, false);
		assertEquals(80, points.length);
		assertEquals(12.0, points[0].z, 1e-6);
	}

	@Test
	public void orthoColourIsAddedToThePoints() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File ortho = folder.newFolder("ortho");
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		for (int ix = 0; ix < 10; ix++) {
			for (int iy = 0; iy < 10; iy++) {
				image.setRGB(ix, iy, new Color(200, 10, 20).getRGB());
			}
		}
		assertEquals(true, ImageIO.write(image, "tiff", new File(ortho, "o.tif")));
		write(new File(ortho, "o.tfw"), "1.0", "0.0", "0.0", "-1.0", "0.5", "9.5");
		File in = write(folder.newFile("p.csv"), "5.0,5.0,1.0", "50.0,50.0,2.0");
		File out = new File(folder.getRoot(), "rgb.csv");
		File ini = AppFixture.writeIni(folder.newFile("rgb.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jRadioButtonSaveColumn_x_y_z_r_g_b", "true",
				"jRadioButtonSaveColumn_y_x_z_r_g_b", "false", "jCheckBoxHeader1", "false", "jTextFieldSaveAnyOne", out.getAbsolutePath(),
				"jTextFieldOpenAny", in.getAbsolutePath(), "jTextFieldOpenTif", ortho.getAbsolutePath(),
				"jTextFieldFileOrthoExtension", "tif", "jTextFieldColumnIndexMathX", "0", "jTextFieldColumnIndexMathY", "1",
				"jTextFieldColumnIndexMathZ", "2", "jTextFieldHeaderRow", "0", "jComboBoxSaveDelimiter", "0");
		CSVAddRgbFromOrtho0Action action = new CSVAddRgbFromOrtho0Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals("5.000,5.000,1.000,200,10,20", read(out).get(0));
	}

	@Test
	public void orthoColourHeaderNamesTheSurveyColumns() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File ortho = folder.newFolder("ortho");
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		assertEquals(true, ImageIO.write(image, "tiff", new File(ortho, "o.tif")));
		write(new File(ortho, "o.tfw"), "1.0", "0.0", "0.0", "-1.0", "0.5", "9.5");
		File in = write(folder.newFile("p.csv"), "5.0,5.0,1.0");
		File out = new File(folder.getRoot(), "rgb.csv");
		File ini = AppFixture.writeIni(folder.newFile("rgb.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jRadioButtonSaveColumn_x_y_z_r_g_b", "false",
				"jRadioButtonSaveColumn_y_x_z_r_g_b", "true", "jCheckBoxHeader1", "true", "jTextFieldSaveAnyOne", out.getAbsolutePath(),
				"jTextFieldOpenAny", in.getAbsolutePath(), "jTextFieldOpenTif", ortho.getAbsolutePath(),
				"jTextFieldFileOrthoExtension", "tif", "jTextFieldColumnIndexMathX", "0", "jTextFieldColumnIndexMathY", "1",
				"jTextFieldColumnIndexMathZ", "2", "jTextFieldHeaderRow", "0", "jComboBoxSaveDelimiter", "0");
		CSVAddRgbFromOrtho0Action action = new CSVAddRgbFromOrtho0Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals("測量X,測量Y,Z,R,G,B", read(out).get(0));
	}

	@Test
	public void catenaryThroughThreePointsGivesItsParameter() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// a=100 の懸垂曲線: 中点は両端より 100(cosh(0.5)-1)=12.763 低い（測量座標 X(北),Y(東),Z の順）
		File in = write(folder.newFile("span.csv"), "span1,0,0,20.0,0,50,7.237404,0,100,20.0");
		File out = new File(folder.getRoot(), "catenary.csv");
		File ini = AppFixture.writeIni(folder.newFile("cat.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jRadioButtonVertexOrder_XYZ", "true", "jRadioButtonVertexOrder_YXZ", "false",
				"jTextFieldSamplingPitch", "10", "jTextFieldSaveDxfColorNumber", "1", "jTextFieldOpenAny", in.getAbsolutePath(),
				"jTextFieldSaveCsv", out.getAbsolutePath(), "jTextFieldHeaderRow", "0");
		CSVCatenaryToVariousFormats0Action action = new CSVCatenaryToVariousFormats0Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals("span1,0.000,0.000,20.000,100.000,0.000,20.000,100.000", read(out).get(1));
	}

	@Test
	public void clearanceFromPowerLineToFeaturePoints() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File dxf = folder.newFolder("dxf");
		File line = new File(dxf, "line.dxf");
		DXFData dxfData = new DXFData(null, line.getName(), line.getAbsolutePath());
		dxfData.addLayer("line", 7, 0);
		Polyline3d wire = new Polyline3d(2);
		wire.add(0, 0, 30);
		wire.add(100, 0, 30);
		dxfData.addPolyline(wire, "line");
		dxfData.updateDataRect();
		assertEquals(true, dxfData.writeToFile(dxfData.getFullName(), null, false, appMediator.getLandReport()));
		File txt = folder.newFolder("txt");
		write(new File(txt, "tree.txt"), "50.0,3.0,26.0", "50.0,80.0,0.0");
		File out = folder.newFolder("out");
		File ini = AppFixture.writeIni(folder.newFile("sep.ini"), "jTextFieldSearchDistance", "10", "jTextFieldSaveDxfLayerName", "sep",
				"jTextFieldSaveDxfColorNumber", "1", "jTextFieldSaveDxfTextHeight", "1", "jTextFieldOpenDxf", dxf.getAbsolutePath(),
				"jTextFieldOpenTxt", txt.getAbsolutePath(), "jTextFieldSaveCsv", out.getAbsolutePath(),
				"jTextFieldColumnIndexMathX", "0", "jTextFieldColumnIndexMathY", "1", "jTextFieldColumnIndexMathZ", "2", "jTextFieldHeaderRow", "0");
		CSVCatenaryToVariousFormats2Action action = new CSVCatenaryToVariousFormats2Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		// 水平 3m、高低差 4m、離隔 5m。範囲外の点は出ない
		assertEquals(Arrays.asList("数学座標X(m),数学座標Y(m),標高(m),水平距離[HD](m),高低差[VD](m),離隔[SD](m)",
				"50.000,3.000,26.000,3.0,4.0,5.0"), read(new File(out, "離隔リスト_tree.csv")));
	}

	@Test
	public void powerLineSpanTakesTheLowestPointInItsStrip() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 範囲名, 始点 Y(北),X(東),Z, 終点 Y,X,Z, 幅
		File span = write(folder.newFile("span.csv"), "A,0,0,30,0,100,30,2");
		File points = write(folder.newFile("points.csv"), "40,0.5,25", "50,0,22", "60,-0.5,24", "50,5,10");
		File out = folder.newFolder("out");
		File ini = AppFixture.writeIni(folder.newFile("pl.ini"), "jRadioButtonFileOrFolderFile1", "true",
				"jRadioButtonFileOrFolderFolder1", "false", "jRadioButtonFileOrFolderFile2", "true", "jRadioButtonFileOrFolderFolder2", "false",
				"jCheckBoxHeader", "false", "jTextFieldOpenCsv1", span.getAbsolutePath(), "jTextFieldOpenCsv2", points.getAbsolutePath(),
				"jTextFieldSaveCsv0", out.getAbsolutePath(), "jTextFieldColumnIndexMathX", "0", "jTextFieldColumnIndexMathY", "1",
				"jTextFieldColumnIndexMathZ", "2");
		CSVToPowerLineCsv2Action action = new CSVToPowerLineCsv2Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals(Arrays.asList("A,0.000,0.000,30.000,0.000,50.000,22.000,0.000,100.000,30.000"),
				read(new File(out, "span_抽出点.csv")));
	}

	@Test
	public void powerLineStripLongerThanTheSpanKeepsTheEndsOut() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		// 範囲長さ 120m は始点-終点 100m より長く、終点の先の点も範囲に入る
		File span = write(folder.newFile("span.csv"), "A,0,0,30,0,100,30,2,120");
		File points = write(folder.newFile("points.csv"), "50,0,25", "105,0,20");
		File out = folder.newFolder("out");
		File ini = AppFixture.writeIni(folder.newFile("pl.ini"), "jRadioButtonFileOrFolderFile1", "true",
				"jRadioButtonFileOrFolderFolder1", "false", "jRadioButtonFileOrFolderFile2", "true", "jRadioButtonFileOrFolderFolder2", "false",
				"jCheckBoxHeader", "false", "jTextFieldOpenCsv1", span.getAbsolutePath(), "jTextFieldOpenCsv2", points.getAbsolutePath(),
				"jTextFieldSaveCsv0", out.getAbsolutePath(), "jTextFieldColumnIndexMathX", "0", "jTextFieldColumnIndexMathY", "1",
				"jTextFieldColumnIndexMathZ", "2");
		CSVToPowerLineCsv2Action action = new CSVToPowerLineCsv2Action(false, appMediator);
		action.processDialogForBatch(ini, appMediator.getLandReport());
		action.processBatch();
		assertEquals(Arrays.asList("A,0.000,0.000,30.000,0.000,105.000,20.000,0.000,100.000,30.000"),
				read(new File(out, "span_抽出点.csv")));
	}

	/** ファイル選択の開くアクションを ini で準備し、選んだファイルで処理する */
	private static void openBatch(WelraTroAction action, File ini, File file) throws Exception {
		action.getClass().getMethod("processDialogForBatch", File.class, ixdefen.util.Reportable.class)
				.invoke(action, ini, AppFixture.getAppMediator().getLandReport());
		java.lang.reflect.Field field = action.getClass().getDeclaredField("jFileChooser");
		field.setAccessible(true);
		((JFileChooser)field.get(action)).setSelectedFiles(new File[] { file });
		action.processBatch();
	}

	@Test
	public void verticalLinesRiseByTheRelativeHeight() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = write(folder.newFile("poles.csv"), "1.0,2.0,10.0,5.0", "3.0,4.0,11.0,6.0");
		File ini = AppFixture.writeIni(folder.newFile("v.ini"), "jCheckBoxTransformToXy", "false", "jCheckBoxRelativeHeight1", "true",
				"jTextFieldHaderRow", "0", "jTextFieldColumnIndexX0", "0", "jTextFieldColumnIndexY0", "1",
				"jTextFieldColumnIndexZ0", "2", "jTextFieldColumnIndexZ1", "3", "jTextFieldRowCount", "4");
		openBatch(new CSVOpenVerticalLine0Action(CSVOpenVerticalLine0Action.MENU_NAME_0, appMediator), ini, in);
		SHPData[] shp = appMediator.getShpDataArray();
		Polyline3d pole = shp[shp.length - 1].getRecordArrayAlive()[1].createPolyline3dAlive()[0];
		assertEquals(11.0, pole.zpoints[0], 1e-9);
		assertEquals(17.0, pole.zpoints[1], 1e-9);
	}

	@Test
	public void verifiedResultRowsWithCoordinatesAreReported() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File in = write(folder.newFile("result.csv"), "a,LS0511,x:12.5:34.5", "b,LS9999,y");
		File ini = AppFixture.writeIni(folder.newFile("r.ini"), "jRadioButtonToDxf", "false", "jRadioButtonToReport", "true",
				"jCheckBoxToCheckInfo", "false", "jTextFieldElevation", "0", "jCheckBoxToShpPoint", "false");
		openBatch(new CSVOpenVerifiedResult0Action(CSVOpenVerifiedResult0Action.MENU_NAME_0, appMediator), ini, in);
		String report = appMediator.getLandReport().getText();
		org.junit.Assert.assertTrue(report.contains("result.csv 1行 a,LS0511,x:12.5:34.5"));
		org.junit.Assert.assertTrue(report.contains("未対応のエラーコードです LS9999"));
	}
}
