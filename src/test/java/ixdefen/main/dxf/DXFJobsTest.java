package ixdefen.main.dxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.SheetUtil;

/**
 * DXFメニューのジョブを、メニューと同じに作ったアクションで小さなDXFに対して動かす（試用版）
 */
public class DXFJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Polyline3d polyline(double z, double... xy) {
		Polyline3d polyline3d = new Polyline3d(xy.length / 2);
		for (int ii = 0; ii + 1 < xy.length; ii += 2) {
			polyline3d.add(xy[ii], xy[ii + 1], z);
		}
		return polyline3d;
	}

	private static File write(DXFData dxfData) {
		dxfData.updateDataRect();
		assertTrue(dxfData.writeToFile(dxfData.getFullName(), null, false, AppFixture.getAppMediator().getLandReport()));
		return new File(dxfData.getFullName());
	}

	private DXFData newData(String name) {
		File file = new File(folder.getRoot(), name);
		return new DXFData(null, file.getName(), file.getAbsolutePath());
	}

	private static DXFData read(File file) {
		DXFData dxfData = DXFReaderUtil.readDxfFile(file, AppFixture.getAppMediator().getLandReport());
		assertNotNull(file.getAbsolutePath(), dxfData);
		return dxfData;
	}

	/** ダイアログの設定(ini)を読ませて処理する */
	private void runBatch(WelraTroAction action, String... keyValues) throws Exception {
		File ini = AppFixture.writeIni(folder.newFile(), keyValues);
		action.getClass().getMethod("processDialogForBatch", File.class, ixdefen.util.Reportable.class)
		    .invoke(action, ini, AppFixture.getAppMediator().getLandReport());
		action.processBatch();
	}

	/** 画面で入力するだけのアクションは、ini から作ったダイアログを渡して処理する */
	private void runWithDialog(WelraTroAction action, String fieldName, Object dialog) throws Exception {
		Field field = action.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(action, dialog);
		action.processBatch();
	}

	@Test
	public void layeringContourMovesPolylinesByElevation() throws Exception {
		DXFData dxfData = newData("contour.dxf");
		dxfData.addLayer("7102", 7, 0);
		dxfData.addPolyline(polyline(10.0, 0, 0, 10, 0, 10, 10), "7102");
		dxfData.addPolyline(polyline(12.0, 0, 1, 10, 1), "7102");
		dxfData.addPolyline(polyline(13.0, 0, 2, 10, 2), "7102");
		File in = write(dxfData);
		File out = new File(folder.getRoot(), "layered.dxf");
		runBatch(new DXFLayeringContour0Action(false, AppFixture.getAppMediator()),
		    "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		    "jTextFieldLayerNameSrc", "7102", "jTextFieldLayerNameDst7101", "HICN", "jTextFieldLayerNameDst7102", "LWCN",
		    "jRadioButtonContourSpacing001000", "false", "jRadioButtonContourSpacing002000", "true",
		    "jTextFieldSaveDxf", out.getAbsolutePath());
		DXFData result = read(out);
		assertEquals(1, result.getDxfLayer("HICN").getPolylineArray().length);
		assertEquals(10.0, result.getDxfLayer("HICN").getPolylineArray()[0].getFirstZ(), 1e-9);
		assertEquals(1, result.getDxfLayer("LWCN").getPolylineArray().length);
		assertEquals(12.0, result.getDxfLayer("LWCN").getPolylineArray()[0].getFirstZ(), 1e-9);
		// 13 m は 2m の間隔に合わないので元のレイヤのまま
		assertEquals(1, result.getDxfLayer("7102").getPolylineArray().length);
		assertEquals(13.0, result.getDxfLayer("7102").getPolylineArray()[0].getFirstZ(), 1e-9);
	}

	@Test
	public void approximatePolylineDropsNearlyStraightVertices() throws Exception {
		DXFData dxfData = newData("rough.dxf");
		dxfData.addPolyline(polyline(20.0, 0, 0, 5, 0.01, 10, 0, 10, 10), "7102");
		dxfData.addPolyline(polyline(21.0, 0, 0, 5, 0.01, 10, 0), "other");
		File in = write(dxfData);
		File out = new File(folder.getRoot(), "approx.dxf");
		runBatch(new DXFApproximatePolyline2Action(false, AppFixture.getAppMediator()),
		    "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		    "jTextFieldLayerName7101", "7101", "jTextFieldLayerName7102", "7102",
		    "jTextFieldApproximateDistance", "0.1", "jTextFieldSaveDxf", out.getAbsolutePath());
		DXFData result = read(out);
		assertEquals(3, result.getDxfLayer("7102").getPolylineArray()[0].getCount());
		assertEquals(3, result.getDxfLayer("other").getPolylineArray()[0].getCount());
	}

	@Test
	public void shortLinesAreExtendedTo1200m() throws Exception {
		DXFData dxfData = newData("lines.dxf");
		dxfData.addLine(100, 100, 0, 200, 100, 0, "L");
		dxfData.addLine(0, 0, 0, 0, 1500, 0, "L");
		File in = write(dxfData);
		File out = new File(folder.getRoot(), "long.dxf");
		runBatch(new DXFFromFolderToFolder04Action(false, AppFixture.getAppMediator()),
		    "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		    "jCheckBoxSetLength001200meter", "true", "jTextFieldSaveDxf", out.getAbsolutePath());
		DXFLine[] line = read(out).getLineArray();
		assertEquals(2, line.length);
		assertEquals(1200.0, Math.abs(line[0].getTermX() - line[0].getInitX()), 1e-6);
		assertEquals(150.0, (line[0].getTermX() + line[0].getInitX()) / 2.0, 1e-6);
		assertEquals(1500.0, line[1].getTermY() - line[1].getInitY(), 1e-6);
	}

	@Test
	public void extendedLineKeepsItsDirection() throws Exception {
		DXFData dxfData = newData("short.dxf");
		dxfData.addLine(0, 0, 0, 600, 0, 0, "L");
		File in = write(dxfData);
		File out = new File(folder.getRoot(), "short1200.dxf");
		runBatch(new DXFFromFolderToFolder04Action(false, AppFixture.getAppMediator()),
		    "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		    "jCheckBoxSetLength001200meter", "true", "jTextFieldSaveDxf", out.getAbsolutePath());
		DXFLine line = read(out).getLineArray()[0];
		// 始点は元の始点の側に残る
		assertEquals(-300.0, line.getInitX(), 1e-6);
		assertEquals(900.0, line.getTermX(), 1e-6);
	}

	@Test
	public void overlappingClosedPolylinesAreUnited() throws Exception {
		DXFData dxfData = newData("blocks.dxf");
		dxfData.addPolygon(polyline(0.0, 0, 0, 10, 0, 10, 10, 0, 10), "A");
		dxfData.addPolygon(polyline(0.0, 5, 5, 15, 5, 15, 15, 5, 15), "A");
		dxfData.addPolygon(polyline(0.0, 100, 100, 110, 100, 110, 110, 100, 110), "B");
		File in = write(dxfData);
		File out = new File(folder.getRoot(), "united.dxf");
		runBatch(new DXFPolygonUnion0Action(false, AppFixture.getAppMediator()),
		    "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		    "jCheckBoxProcessBooleanUnion", "true", "jTextFieldDecimalPlace", "3", "jTextFieldSaveDxf", out.getAbsolutePath());
		DXFData result = read(out);
		DXFPolyline[] united = result.getDxfLayer("A").getPolygonArray();
		assertEquals(1, united.length);
		assertEquals(175.0, Math.abs(united[0].createPolyline3d().getArea2D()), 1e-6);
		assertEquals(1, result.getDxfLayer("B").getPolygonArray().length);
	}

	@Test
	public void litchiCsvHasOneRowPerVertex() throws Exception {
		DXFData dxfData = newData("route.dxf");
		dxfData.addPolyline(polyline(0.0, 0, 0, 100, 0, 100, 100), "flight");
		File in = write(dxfData);
		File csvFolder = folder.newFolder("csv");
		DXFToLitchiCsv0Dialog dialog = new DXFToLitchiCsv0Dialog("DXFからLitchiのCSV", "DXFToLitchiCsv0Action",
		    AppFixture.writeIni(folder.newFile(), "jRadioButtonFileOrFolderFile", "true",
		        "jTextFieldOpenDxf", in.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
		        "jTextFieldValueAltitude", "45", "jTextFieldValueSpeed", "3", "jTextFieldSaveCsv", csvFolder.getAbsolutePath()),
		    AppFixture.getAppMediator());
		runWithDialog(new DXFToLitchiCsv0Action(false, AppFixture.getAppMediator()), "dxfToLitchiCsv0Dialog", dialog);
		List<String> rows = Files.readAllLines(new File(csvFolder, "route_flight.csv").toPath(), StandardCharsets.UTF_8);
		assertEquals(4, rows.size());
		String[] first = rows.get(1).split(",");
		// 9系の原点は 北緯36度 東経139度50分
		assertEquals(36.0, Double.parseDouble(first[0]), 1e-6);
		assertEquals(139.0 + 50.0 / 60.0, Double.parseDouble(first[1]), 1e-6);
		assertEquals(45.0, Double.parseDouble(first[2]), 1e-9);
		// 2つ目の頂点は原点の東 100m: 経度だけが増える。速さは40番目の欄
		String[] second = rows.get(2).split(",", -1);
		assertEquals(36.0, Double.parseDouble(second[0]), 1e-5);
		assertEquals(100.0 / (111320.0 * Math.cos(Math.toRadians(36.0))), Double.parseDouble(second[1]) - (139.0 + 50.0 / 60.0), 1e-5);
		assertEquals(3.0, Double.parseDouble(second[39]), 1e-9);
	}

	@Test
	public void imageOfSheetIsDrawnFromDxf() throws Exception {
		Rect2d sheet = SheetUtil.getSheetRect2500("09LD351");
		assertNotNull(sheet);
		File dxfFolder = folder.newFolder("sheets");
		DXFData dxfData = new DXFData(null, "09LD351.dxf", new File(dxfFolder, "09LD351.dxf").getAbsolutePath());
		dxfData.addLayer("red", 1, 0);
		dxfData.addLine(sheet.minX, sheet.minY, 0, sheet.maxX, sheet.maxY, 0, "red");
		write(dxfData);
		File pngFolder = folder.newFolder("png");
		runBatch(new DXFToImage0Action(false, AppFixture.getAppMediator()),
		    "jTextFieldOpenDxf", dxfFolder.getAbsolutePath(), "jTextFieldSavePng", pngFolder.getAbsolutePath());
		BufferedImage image = ImageIO.read(new File(pngFolder, "09LD351.png"));
		assertNotNull(image);
		int w = image.getWidth();
		int h = image.getHeight();
		// 対角線は赤、隅は白
		assertEquals(0xff0000, image.getRGB(w / 2, h / 2) & 0xffffff);
		assertEquals(0xffffff, image.getRGB(1, 1) & 0xffffff);
		assertTrue(new File(pngFolder, "09LD351.pgw").exists() || new File(pngFolder, "09LD351.pngw").exists());
	}

	@Test
	public void readActionShowsDxfInTheViews() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		DXFData dxfData = newData("open.dxf");
		dxfData.addLine(0, 0, 0, 10, 10, 5, "L");
		File in = write(dxfData);
		int before = appMediator.getDxfMediatorList().size();
		DXFReadAction action = new DXFReadAction(appMediator);
		action.processDialogForBatch(in, appMediator.getLandReport());
		action.processBatch();
		assertEquals(before + 1, appMediator.getDxfMediatorList().size());
		DXFMediator dxfMediator = appMediator.getDxfMediatorList().get(before);
		assertEquals("open.dxf", dxfMediator.getDxfData().getFileName());
		assertNotNull(dxfMediator.getDxfScene());
		assertFalse(dxfMediator.getDxfScene().getSceneGroup().numChildren() == 0);
	}

	@Test
	public void readDxfIsJoinedToThe2DViewAndTheReferencePoint() throws Exception {
		DXFData dxfData = newData("first.dxf");
		dxfData.addLine(-20000, -30000, 5, -19900, -29950, 8, "L");
		File in = write(dxfData);
		// データを開いていない画面で開く
		final ixdefen.main.LandFrame frame = AppFixture.startProgram("welratro.application.WelraTro3D_DM_P", new String[0]);
		try {
			AppMediator appMediator = frame.getAppmediator();
			DXFReadAction action = new DXFReadAction(appMediator);
			action.processDialogForBatch(in, appMediator.getLandReport());
			action.processBatch();
			assertTrue(appMediator.getMap2DPanel(0).isMapDataSet());
			assertEquals(-29975.0, appMediator.getReferencePoint(0).y, 1e-6);
		} finally {
			javax.swing.SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	@Test
	public void hachuresAreAddedAcrossTheContour() throws Exception {
		DXFData dxfData = newData("slope.dxf");
		dxfData.addPolyline(polyline(0.0, 0, 0, 10, 0), "7102");
		File in = write(dxfData);
		// 北ほど高い斜面 (z = y)
		File tinFolder = folder.newFolder("tin");
		Files.write(new File(tinFolder, "slope.txt").toPath(), ("-5 -5 -5 15 -5 -5 15 5 5\n"
		    + "-5 -5 -5 15 5 5 -5 5 5\n").getBytes(StandardCharsets.US_ASCII));
		File out = new File(folder.getRoot(), "hachure.dxf");
		runBatch(new DXFAddHachure0Action(false, AppFixture.getAppMediator()),
		    "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		    "jTextFieldLayerName", "7102", "jTextFieldOpenTinTxt", tinFolder.getAbsolutePath(),
		    "jRadioButtonTotalTriangleFew", "true", "jTextFieldHachureInterval", "5", "jTextFieldHachureLength", "1",
		    "jRadioButtonHachureDirectionOrthogonal", "true", "jTextFieldSaveDxf", out.getAbsolutePath());
		DXFPolyline[] polyline = read(out).getPolylineArray();
		assertEquals(3, polyline.length);
		// 等高線は右が高い向きに直し、ケバは長さ1、等高線の高さ
		assertEquals(10.0, polyline[0].getX()[0], 1e-9);
		assertEquals(2, polyline[1].getCount());
		assertEquals(1.0, polyline[1].createPolyline3d().getLength2D(), 1e-6);
		assertEquals(0.0, polyline[1].getZ()[1], 1e-9);
		// ケバは低い側（南）へ出る
		assertEquals(-1.0, polyline[1].getY()[1], 1e-9);
	}

	@Test
	public void contourAroundElevationPointGetsItsHeight() throws Exception {
		DXFData dxfData = newData("points.dxf");
		dxfData.addPoint(50, 50, 12.3, "0");
		dxfData.addPolygon(polyline(0.0, 40, 40, 60, 40, 60, 60, 40, 60), "7102");
		File in = write(dxfData);
		File out = new File(folder.getRoot(), "contour3d.dxf");
		runBatch(new DXFTo3DContour1Action(false, AppFixture.getAppMediator()),
		    "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		    "jTextFieldLayerNameSrc", "0", "jTextFieldLayerNameDst7101", "7101", "jTextFieldLayerNameDst7102", "7102",
		    "jRadioButtonContourSpacing001000", "true",
		    "jTextFieldSaveDxfWhole", new File(folder.getRoot(), "whole.dxf").getAbsolutePath(),
		    "jTextFieldSaveDxfContour", out.getAbsolutePath());
		DXFData result = read(out);
		assertEquals(1, result.getPointArray().length);
		DXFPolyline[] contour = result.getPolygonArray();
		assertEquals(1, contour.length);
		assertEquals(12.0, contour[0].getFirstZ(), 1e-9);
		assertTrue(contour[0].isSameZ());
	}

	@Test
	public void wholeDxfGetsContourHeights() throws Exception {
		DXFData dxfData = newData("points.dxf");
		dxfData.addPoint(50, 50, 12.3, "0");
		dxfData.addPolygon(polyline(0.0, 40, 40, 60, 40, 60, 60, 40, 60), "7102");
		File in = write(dxfData);
		File whole = new File(folder.getRoot(), "whole.dxf");
		runBatch(new DXFTo3DContour1Action(false, AppFixture.getAppMediator()),
		    "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		    "jTextFieldLayerNameSrc", "0", "jTextFieldLayerNameDst7101", "7101", "jTextFieldLayerNameDst7102", "7102",
		    "jRadioButtonContourSpacing001000", "true", "jTextFieldSaveDxfWhole", whole.getAbsolutePath(),
		    "jTextFieldSaveDxfContour", "");
		DXFPolyline[] contour = read(whole).getPolygonArray();
		assertEquals(1, contour.length);
		assertEquals(12.0, contour[0].getFirstZ(), 1e-9);
	}

	@Test
	public void shapefilesHoldPointsPolylinesAndPolygons() throws Exception {
		DXFData dxfData = newData("map.dxf");
		dxfData.addPoint(1, 2, 3, "P");
		dxfData.addText("名前", "STANDARD", 4, 5, 6, 1, 1, 0, false, "T", 256);
		dxfData.addPolyline(polyline(7.0, 0, 0, 10, 0, 10, 5), "L");
		dxfData.addLine(0, 0, 0, 1, 1, 0, "L");
		dxfData.addPolygon(polyline(0.0, 0, 0, 4, 0, 4, 4), "G");
		File in = write(dxfData);
		File pointShp = new File(folder.getRoot(), "point.shp");
		File lineShp = new File(folder.getRoot(), "line.shp");
		File polygonShp = new File(folder.getRoot(), "polygon.shp");
		DXFToShp0Dialog dialog = new DXFToShp0Dialog("DXFからシェープファイル", "DXFToShp0Action",
		    AppFixture.writeIni(folder.newFile(), "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		        "jRadioButtonDimension3D", "true", "jCheckBoxToPolylineFromArc", "false", "jCheckBoxToPolygonFromCircle", "false",
		        "jTextFieldSaveShpPoint", pointShp.getAbsolutePath(), "jTextFieldSaveShpPolyline", lineShp.getAbsolutePath(),
		        "jTextFieldSaveShpPolygon", polygonShp.getAbsolutePath()),
		    AppFixture.getAppMediator());
		runWithDialog(new DXFToShp0Action(false, AppFixture.getAppMediator()), "dxfToShp0Dialog", dialog);
		assertEquals(2, ixdefen.main.shp.SHPReadAction.readShpFile(pointShp, AppFixture.getAppMediator()).getRecordCountAlive());
		// 閉じたポリラインもポリライン
		assertEquals(3, ixdefen.main.shp.SHPReadAction.readShpFile(lineShp, AppFixture.getAppMediator()).getRecordCountAlive());
		assertEquals(1, ixdefen.main.shp.SHPReadAction.readShpFile(polygonShp, AppFixture.getAppMediator()).getRecordCountAlive());
	}

	@Test
	public void entitiesAreSplitInsideAndOutsideThePolygon() throws Exception {
		File targetFolder = folder.newFolder("target");
		DXFData target = new DXFData(null, "t.dxf", new File(targetFolder, "t.dxf").getAbsolutePath());
		target.addPolyline(polyline(1.0, -5, 5, 5, 5), "road");
		target.addText("中", "STANDARD", 2, 2, 0, 1, 1, 0, false, "note", 256);
		target.addText("外", "STANDARD", 20, 20, 0, 1, 1, 0, false, "note", 256);
		write(target);
		File areaFolder = folder.newFolder("area");
		DXFData area = new DXFData(null, "area.dxf", new File(areaFolder, "area.dxf").getAbsolutePath());
		area.addPolygon(polyline(0.0, 0, 0, 10, 0, 10, 10, 0, 10), "area");
		write(area);
		File outFolder = folder.newFolder("out");
		runBatch(new DXFInsidePolygon0Action(false, AppFixture.getAppMediator()),
		    "jTextFieldOpenDxf", targetFolder.getAbsolutePath(), "jCheckBoxEntityPolyline", "true", "jCheckBoxEntityText", "true",
		    "jRadioButtonOpenAnyDxf", "true", "jTextFieldOpenAny", areaFolder.getAbsolutePath(),
		    "jRadioButtonProcessInsideDivide", "true", "jTextFieldDecimalPlace", "3", "jTextFieldSaveDxf", outFolder.getAbsolutePath());
		DXFData inside = read(new File(outFolder, "抽出データ_area.dxf"));
		DXFData outside = read(new File(outFolder, "抽出残データ_area.dxf"));
		// 道路は枠で分けられ、内側は x=0..5
		DXFPolyline[] in = inside.getPolylineArray();
		assertEquals(1, in.length);
		assertEquals(0.0, Math.min(in[0].getX()[0], in[0].getX()[1]), 1e-6);
		assertEquals(1, outside.getPolylineArray().length);
		assertEquals("中", inside.getTextArray()[0].getString());
		assertEquals("外", outside.getTextArray()[0].getString());
	}

	@Test
	public void contoursOfTheWholeFileTakeTheHeightOfTheirElevationPoints() throws Exception {
		DXFData dxfData = newData("whole.dxf");
		dxfData.addPoint(50, 50, 12.3, "7311");
		dxfData.addPolygon(polyline(0.0, 40, 40, 60, 40, 60, 60, 40, 60), "7102");
		dxfData.addLine(0, 0, 0, 1, 1, 0, "road");
		File in = write(dxfData);
		File out = new File(folder.getRoot(), "whole3d.dxf");
		runBatch(new DXFTo3DContour0Action(false, AppFixture.getAppMediator()),
		    "jRadioButtonFileOrFolderFile", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		    "jTextFieldLayerNameElevationPoint", "7311", "jTextFieldLayerNameDst7101", "7101", "jTextFieldLayerNameDst7102", "7102",
		    "jRadioButtonContourSpacing001000", "true", "jTextFieldSaveDxfWhole", out.getAbsolutePath());
		DXFData result = read(out);
		DXFPolyline[] contour = result.getDxfLayer("7102").getPolylineArray();
		assertEquals(1, contour.length);
		assertEquals(12.0, contour[0].getFirstZ(), 1e-9);
		// 等高線でないものはそのまま
		assertEquals(1, result.getLineArray().length);
		assertEquals(1, result.getPointArray().length);
	}

	/** 画像の列 x で色 rgb の画素の数 */
	private static int countInColumn(BufferedImage image, int x, int rgb) {
		int count = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			if ((image.getRGB(x, y) & 0xffffff) == rgb) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void imageLinesTakeTheWidthOfTheirLayer() throws Exception {
		Rect2d sheet = SheetUtil.getSheetRect2500("09LD351");
		File dxfFolder = folder.newFolder("sheets1");
		DXFData dxfData = new DXFData(null, "09LD351.dxf", new File(dxfFolder, "09LD351.dxf").getAbsolutePath());
		dxfData.addLayer("thick", 1, 0);
		dxfData.addLayer("thin", 7, 0);
		double y0 = sheet.minY + (sheet.maxY - sheet.minY) * 0.25;
		double y1 = sheet.minY + (sheet.maxY - sheet.minY) * 0.75;
		dxfData.addLine(sheet.minX, y0, 0, sheet.maxX, y0, 0, "thick");
		dxfData.addLine(sheet.minX, y1, 0, sheet.maxX, y1, 0, "thin");
		write(dxfData);
		File tifFolder = folder.newFolder("tif1");
		runBatch(new DXFToImage1Action(false, AppFixture.getAppMediator()),
		    "jTextFieldOpenDxf", dxfFolder.getAbsolutePath(), "jComboBoxMapLevel", "1",
		    "jRadioButtonOpenImageFileFormatNon", "true", "jTextFieldImageSizeX", "400", "jTextFieldImageSizeY", "300",
		    "jCheckBoxColorSevenToBlack", "true", "jCheckBoxLineWidth01", "true", "jTextFieldLayerName01", "thick",
		    "jTextFieldLineWidth01", "5", "jTextFieldSaveTifFromDxf", tifFolder.getAbsolutePath());
		BufferedImage image = ImageIO.read(new File(tifFolder, "09LD351.tif"));
		assertEquals(400, image.getWidth());
		int thick = countInColumn(image, 200, 0xff0000);
		assertTrue("thick=" + thick, thick >= 4 && thick <= 6);
		// 色番号7は黒、線幅は変えない
		assertEquals(1, countInColumn(image, 200, 0x000000));
	}

	@Test
	public void foldersAreDrawnInTheirOwnColoursOnEachSheet() throws Exception {
		Rect2d sheet = SheetUtil.getSheetRect2500("09LD351");
		File folder1 = folder.newFolder("f1");
		File folder2 = folder.newFolder("f2");
		double cx = (sheet.minX + sheet.maxX) / 2.0;
		double cy = (sheet.minY + sheet.maxY) / 2.0;
		DXFData data1 = new DXFData(null, "a.dxf", new File(folder1, "a.dxf").getAbsolutePath());
		data1.addLine(sheet.minX + 10, cy, 0, cx - 10, cy, 0, "0");
		write(data1);
		DXFData data2 = new DXFData(null, "b.dxf", new File(folder2, "b.dxf").getAbsolutePath());
		data2.addLine(cx + 10, cy, 0, sheet.maxX - 10, cy, 0, "0");
		write(data2);
		File pngFolder = folder.newFolder("png2");
		DXFToImage2Dialog dialog = new DXFToImage2Dialog("DXFから画像作成(フォルダで色分け)", "DXFToImage2Action",
		    AppFixture.writeIni(folder.newFile(), "jTextFieldOpenDxf1", folder1.getAbsolutePath(),
		        "jTextFieldOpenDxf2", folder2.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8", "jComboBoxMapLevel", "2",
		        "jTextFieldImageSizeX", "400", "jTextFieldImageSizeY", "300", "jTextFieldSavePng", pngFolder.getAbsolutePath()),
		    AppFixture.getAppMediator());
		runWithDialog(new DXFToImage2Action(false, AppFixture.getAppMediator()), "dxfToImage2Dialog", dialog);
		File[] png = pngFolder.listFiles((dir, name) -> name.endsWith(".png"));
		assertEquals(1, png.length);
		BufferedImage image = ImageIO.read(png[0]);
		int left = image.getRGB(100, 150) & 0xffffff;
		int right = image.getRGB(300, 150) & 0xffffff;
		// 1つ目のフォルダは青、2つ目はシアン寄り
		assertEquals(ixdefen.file.dxf.DXFColor.getColor(5).getRGB() & 0xffffff, left);
		assertTrue(Integer.toHexString(right), right != left && (right & 0xff) > 0 && ((right >> 8) & 0xff) > 0);
	}

	@Test
	public void sectionOfLasAlongTheDxfLineIsDrawn() throws Exception {
		DXFData line = newData("line.dxf");
		line.addPolyline(polyline(0.0, 0, 0, 10, 0), "line1");
		File in = write(line);
		ixdefen.geometry.Point3c[] points = new ixdefen.geometry.Point3c[5];
		for (int ii = 0; ii < points.length; ii++) {
			points[ii] = new ixdefen.geometry.Point3c(1.0 + 2.0 * ii, 0.1, 20.0 + ii, 0, 0, 0);
		}
		File las = new File(folder.getRoot(), "ground.las");
		ixdefen.file.las.LASSaveUtil.saveLasFilePoint3c(points, las, true, null, AppFixture.getAppMediator().getLandReport());
		File judan = folder.newFolder("judan");
		runBatch(new DXFSectionFromLas1Action(DXFSectionFromLas1Action.MENU_NAME_2, false, AppFixture.getAppMediator()),
		    "jRadioButtonAcquisitionLineDxf", "true", "jTextFieldOpenDxf", in.getAbsolutePath(),
		    "jTextFieldSamplingRadius", "0.5", "jRadioButtonFileOrFolderFile0", "true", "jTextFieldOpenLas0", las.getAbsolutePath(),
		    "jRadioButtonFileOrFolderFile1", "true", "jTextFieldOpenLas1", las.getAbsolutePath(),
		    "jTextFieldSaveDxfJudan", judan.getAbsolutePath());
		File[] dxf = judan.listFiles((dir, name) -> name.endsWith(".dxf"));
		assertEquals(1, dxf.length);
		DXFData section = read(dxf[0]);
		assertTrue(section.hasEntity());
		// 縦断図は横に始点からの距離、縦に標高
		ixdefen.file.dxf.DXFPoint[] inspection = section.getPointArray("INSPECTION");
		assertEquals(5, inspection.length);
		assertEquals(7.0, inspection[3].getCoordX(), 1e-6);
		assertEquals(23.0, inspection[3].getCoordY(), 1e-6);
		// 試用版は書くエンティティの10のうち8つ（枠と文字が5つ、LAS 0 の点が5つのうち3つ）
		assertEquals(3, section.getPointArray("ORIGINAL").length);
	}
}
