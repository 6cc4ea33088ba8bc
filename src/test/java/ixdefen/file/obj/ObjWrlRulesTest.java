package ixdefen.file.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import org.junit.Test;

import ixdefen.file.wrl.TINWrlReader2;
import ixdefen.file.wrl.TINWrlWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppFixture;
import ixdefen.main.LandReport;

/**
 * OBJ と VRML(.wrl) の TIN の決まり: 書いて読むと同じ三角形、頂点の行が壊れたファイル、四角形の面、VRML でないファイル。
 */
public class ObjWrlRulesTest {

	private static TriPoint tri(double x0, double y0, double z0, double x1, double y1, double z1, double x2, double y2, double z2) {
		return new TriPoint(new Point3d(x0, y0, z0), new Point3d(x1, y1, z1), new Point3d(x2, y2, z2));
	}

	@Test
	public void objRules() throws Exception {
		LandReport landReport = AppFixture.getAppMediator().getLandReport();
		File folder = AppFixture.createFolder("objrule");
		OBJWriter writer = new OBJWriter(new Rect2d(0, 0, 10, 10), 2);
		writer.addTriPoint(tri(0, 0, 1, 10, 0, 2, 10, 10, 3.25));
		writer.addTriPoint(tri(0, 0, 1, 10, 10, 3.25, 0, 10, 4));
		File obj = new File(folder, "a.obj");
		assertTrue(writer.writeObjFile(obj.getAbsolutePath(), landReport, "test", false));
		TriPoint[] read = OBJReaderUtil.createTriPoint(obj, landReport, false);
		assertEquals(2, read.length);
		assertEquals(3.25, read[0].apex2.z, 1.0e-9);
		// 2つの三角形が頂点を分け合う: 頂点の行は4つ
		long vertexLines = Files.readAllLines(obj.toPath()).stream().filter(l -> l.startsWith("v ")).count();
		assertEquals(4, vertexLines);

		File quad = new File(folder, "q.obj");
		Files.write(quad.toPath(), "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nf 1 2 3 4\nf -4 -3 -2\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(1, OBJReaderUtil.createTriPoint(quad, landReport, false).length);
		assertEquals(3, OBJReaderUtil.createTriPoint(quad, landReport, true).length);

		File bad = new File(folder, "b.obj");
		Files.write(bad.toPath(), "v 0 0 0\nv 1 x 0\nf 1 2 1\n".getBytes(StandardCharsets.UTF_8));
		assertNull(OBJReaderUtil.createTriPoint(bad, landReport, true));
		assertTrue(landReport.getText().contains(bad.getAbsolutePath() + " 2行目 頂点が読めません"));
		File empty = new File(folder, "e.obj");
		Files.write(empty.toPath(), new byte[0]);
		assertNull(OBJReaderUtil.createTriPoint(empty, landReport, true));
	}

	@Test
	public void wrlRules() throws Exception {
		LandReport landReport = AppFixture.getAppMediator().getLandReport();
		File folder = AppFixture.createFolder("wrlrule");
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		list.add(tri(0, 0, 1, 10, 0, 2, 10, 10, 3));
		TINWrlWriter writer = new TINWrlWriter(list, 0, 0, 10, 10);
		File wrl = new File(folder, "a.wrl");
		assertTrue(writer.writeWrlFile(wrl.getAbsolutePath(), null, null, true, false, landReport, false));
		TINWrlReader2 reader = new TINWrlReader2();
		assertTrue(reader.readWrlFile(wrl.getAbsolutePath(), TINWrlReader2.COORD_ROTATE, true, landReport));
		TriPoint[] read = reader.getTriPoint();
		assertEquals(1, read.length);
		assertEquals(10.0, read[0].apex2.y, 1.0e-9);
		assertEquals(3.0, read[0].apex2.z, 1.0e-9);

		// 画像を貼ったファイル(coordIndex の後に TextureCoordinate)も読める
		File textured = new File(folder, "t.wrl");
		assertTrue(writer.writeWrlFile(textured.getAbsolutePath(), "a.png", new Rect2d(0, 0, 10, 10), true, false, landReport, false));
		TINWrlReader2 texturedReader = new TINWrlReader2();
		assertTrue(texturedReader.readWrlFile(textured.getAbsolutePath(), TINWrlReader2.COORD_ROTATE, true, landReport));
		assertEquals(1, texturedReader.getCount());

		File notVrml = new File(folder, "b.wrl");
		Files.write(notVrml.toPath(), "Shape { }".getBytes(StandardCharsets.UTF_8));
		assertFalse(new TINWrlReader2().readWrlFile(notVrml.getAbsolutePath(), TINWrlReader2.COORD_ROTATE, true, landReport));
		assertTrue(landReport.getText().contains(notVrml.getAbsolutePath() + " はVRMLファイルではありません"));
	}
}
