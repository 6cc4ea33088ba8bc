package ixdefen.file.dxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Reportable;

/**
 * アスキーDXFの読み書きの決まり
 */
public class DXFFormatTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 報告を覚える */
	private static class Messages implements Reportable {
		final List<String> list = new ArrayList<String>();
		public void report(String message) { list.add(message); }
		public void report(int category, String message) { list.add(category + " " + message); }
		public void report(int category, int resultCategory, String message) { list.add(category + " " + message); }
		public void reportOpen(File file, String note) { list.add("open " + file.getName()); }
		public void reportOpen(java.net.URL url, String note) { list.add("open " + url); }
		public void reportSave(File file, String note) { list.add("save " + file.getName()); }
		public void showLastRow() { }
		boolean contains(String part) {
			for (String message : list) {
				if (message.contains(part)) {
					return true;
				}
			}
			return false;
		}
	}

	private File text(String name, String... lines) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), String.join("\r\n", lines).getBytes(Charset.forName("MS932")));
		return file;
	}

	@Test
	public void writtenEntitiesReadBackTheSame() throws Exception {
		File file = new File(folder.getRoot(), "all.dxf");
		DXFData dxfData = new DXFData(null, file.getName(), file.getAbsolutePath());
		dxfData.addLayer("等高線", 3, 0).setLineKind("DASHED");
		Polyline3d open = new Polyline3d(3);
		open.add(0, 0, 10);
		open.add(5, 0, 11);
		open.add(5, 5, 12);
		dxfData.addPolyline(open, "等高線", 1);
		Polyline3d ring = new Polyline3d(3);
		ring.add(0, 0, 2);
		ring.add(4, 0, 2);
		ring.add(4, 4, 2);
		dxfData.addPolygon(ring, "面");
		dxfData.addText("標高点", "STANDARD", 1.5, 2.5, 3.5, 1.0, 2.0, 30.0, false, "文字", 256);
		dxfData.addCylinder(10, 10, 0, 5, 2, "円", 256, null);
		dxfData.setDecimals(3, 3, 3);
		dxfData.updateDataRect();
		Messages messages = new Messages();
		assertTrue(dxfData.writeToFile(file.getAbsolutePath(), null, false, messages));

		DXFData read = DXFReaderUtil.readDxfFile(file, messages);
		assertNotNull(messages.list.toString(), read);
		assertEquals(3, read.getDxfLayer("等高線").getColorNumber());
		assertEquals("DASHED", read.getDxfLayer("等高線").getLineKind());
		DXFPolyline polyline = read.getDxfLayer("等高線").getPolylineArray()[0];
		assertEquals(1, polyline.getColorNumber());
		assertEquals(3, polyline.getCount());
		assertEquals(12.0, polyline.getZ()[2], 1e-9);
		assertTrue(!polyline.isClosed());
		DXFPolyline polygon = read.getDxfLayer("面").getPolygonArray()[0];
		// 閉じたポリラインは終点に始点を置いて持つ
		assertEquals(4, polygon.getCount());
		assertEquals(2.0, polygon.getFirstZ(), 1e-9);
		DXFText text = read.getTextArray()[0];
		assertEquals("標高点", text.getString());
		assertEquals(30.0, text.getAngleDegree(), 1e-6);
		assertEquals(1.0, text.getWidth(), 1e-6);
		DXFCircle circle = read.getCircleArray()[0];
		assertEquals(5.0, circle.getThickness(), 1e-9);
		assertEquals(2.0, circle.getRadius(), 1e-9);
		assertEquals(0.0, read.getBoundingBox().minZ, 1e-9);
		assertEquals(12.0, read.getBoundingBox().maxZ, 1e-9);
	}

	@Test
	public void lwpolylineAndFacesOfOtherWritersAreRead() throws Exception {
		File file = text("other.dxf",
		    "  0", "SECTION", "  2", "TABLES", "  0", "TABLE", "  2", "LAYER",
		    "  0", "LAYER", "  2", "A", " 70", "0", " 62", "5", "  0", "ENDTAB", "  0", "ENDSEC",
		    "  0", "SECTION", "  2", "ENTITIES",
		    "  0", "LWPOLYLINE", "  8", "A", " 90", "3", " 70", "1", " 38", "7.5",
		    " 10", "0", " 20", "0", " 10", "10", " 20", "0", " 10", "10", " 20", "10",
		    "  0", "3DFACE", "  8", "B", " 10", "0", " 20", "0", " 30", "1", " 11", "1", " 21", "0", " 31", "2",
		    " 12", "0", " 22", "1", " 32", "3",
		    "  0", "HATCH", "  8", "B",
		    "  0", "ENDSEC", "  0", "EOF");
		Messages messages = new Messages();
		DXFData dxfData = DXFReaderUtil.readDxfFile(file, messages);
		assertNotNull(messages.list.toString(), dxfData);
		DXFPolyline polygon = dxfData.getDxfLayer("A").getPolygonArray()[0];
		assertEquals(4, polygon.getCount());
		assertEquals(7.5, polygon.getZ()[1], 1e-9);
		assertEquals(5, dxfData.getDxfLayer("A").getColorNumber());
		// 3DFACE と 3点の閉じたポリラインは TIN の三角形になる
		assertEquals(2, TINDxfReader.createTriPoint(dxfData, true).length);
		assertTrue(messages.list.toString(), messages.contains("HATCH=1"));
	}

	@Test
	public void brokenOrEmptyFilesAreNotRead() throws Exception {
		Messages messages = new Messages();
		File badCode = text("bad.dxf", "  0", "SECTION", "  2", "ENTITIES", "xx", "LINE", "  0", "ENDSEC");
		assertNull(DXFReaderUtil.readDxfFile(badCode, messages));
		assertTrue(messages.list.toString(), messages.contains("5行目 グループコード[xx]が数字ではありません"));
		File badValue = text("value.dxf", "  0", "SECTION", "  2", "ENTITIES", "  0", "LINE", " 10", "abc", "  0", "ENDSEC");
		assertNull(DXFReaderUtil.readDxfFile(badValue, messages));
		assertTrue(messages.list.toString(), messages.contains("LINE のグループコード10の値[abc]が数値ではありません"));
		File cut = text("cut.dxf", "  0", "SECTION", "  2", "ENTITIES", "  0", "POINT", "  8");
		assertNull(DXFReaderUtil.readDxfFile(cut, messages));
		File empty = new File(folder.getRoot(), "empty.dxf");
		Files.write(empty.toPath(), new byte[0]);
		assertNull(DXFReaderUtil.readDxfFile(empty, messages));
		assertTrue(messages.contains("empty.dxf は空です"));
		assertNull(TINDxfReaderUtil.createTriPoint(empty, messages, false));
	}

	@Test
	public void trialSaveKeepsEightOfTenEntitiesAndColoursMatchTheTable() throws Exception {
		File file = new File(folder.getRoot(), "trial.dxf");
		DXFData dxfData = new DXFData(null, file.getName(), file.getAbsolutePath());
		for (int ii = 0; ii < 10; ii++) {
			dxfData.addPoint(ii, 0, 0, "P");
		}
		Messages messages = new Messages();
		assertTrue(dxfData.writeToFile(file.getAbsolutePath(), null, true, messages));
		assertEquals(8, dxfData.countEntity(true));
		assertEquals(8, DXFReaderUtil.readDxfFile(file, messages).getPointArray().length);
		String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
		assertTrue(written.startsWith("  0\r\nSECTION\r\n  2\r\nHEADER\r\n"));

		assertEquals(0xff0000, DXFColor.getColor(1).getRGB() & 0xffffff);
		assertEquals(0xff7f7f, DXFColor.getColor(11).getRGB() & 0xffffff);
		assertEquals(0xa50000, DXFColor.getColor(12).getRGB() & 0xffffff);
		assertEquals(0xff3f00, DXFColor.getColor(20).getRGB() & 0xffffff);
		assertEquals(0x333333, DXFColor.getColor(250).getRGB() & 0xffffff);
		assertEquals(5, DXFColor.getColorNumberRgb(0x0000fe));
		// 他の表の色番号はRGBのもっとも近い標準の色番号にする
		DXFColorTable table = new DXFColorTable();
		assertEquals(table.getRgb(30), DXFColor.getColor(30).getRGB() & 0xffffff);
	}
}
