package ixdefen.main.lod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * LODデータ作成メニューの変換と、LOD・.gc1 の形式の決まり。
 */
public class LODConvertTest {

	private static final LodFixture.Surface PLANE = new LodFixture.Surface() {
		@Override
		public double z(double x, double y) {
			return 10.0 + 0.5 * x + 0.25 * y;
		}
	};

	private static double altitude(double x, double y) {
		Point3d point3d = new Point3d(x, y, 0.0);
		assertTrue(AppFixture.getAppMediator().getLodMediator0().getAltitude(point3d, false));
		return point3d.z;
	}

	/** 点が上限より多いと子の節ができ、最も詳しい TIN で標高が求まる */
	@Test
	public void pnt2LodFolder() throws Exception {
		File folder = AppFixture.createFolder("lodpnt");
		File pnt = LodFixture.writePnt(new File(folder, "a.pnt"), 1000.0, 2000.0, 21, 21, 1.0, PLANE);
		File open = LodFixture.createLod(pnt, folder, "plane", 100, false);
		assertTrue(open.isFile());
		assertTrue(new File(folder, "plane/lod.lod").isFile());
		assertTrue(new File(folder, "plane/0/tin.dat").isFile());
		LODDataNode root = LodFixture.open(open);
		try {
			assertEquals(LODDataNode.LOD_DATA_NODE_TYPE_TIN, root.getNodeType());
			assertTrue(root.getCountChild() > 0);
			assertEquals(PLANE.z(1007.3, 2012.6), altitude(1007.3, 2012.6), 1.0e-6);
			assertEquals(PLANE.z(1019.9, 2000.2), altitude(1019.9, 2000.2), 1.0e-6);
			// LOD の外の点は (SHP の三次元化でも) 標高を得ない
			for (LODMediator1 lodMediator1 : AppFixture.getAppMediator().getLodMediator0().getLodMediator1()) {
				assertFalse(lodMediator1.getAltitude(new Point3d(990.0, 2010.0, 0.0), true));
			}
		} finally {
			LodFixture.close("plane");
		}
	}

	/** 点のファイルが複数ならタイルの節の LOD、zip にもできる */
	@Test
	public void pnt2LodZipTiles() throws Exception {
		File folder = AppFixture.createFolder("lodzip");
		File in = new File(folder, "in");
		in.mkdir();
		LodFixture.writePnt(new File(in, "t1.pnt"), 0.0, 0.0, 11, 11, 1.0, PLANE);
		LodFixture.writePnt(new File(in, "t2.pnt"), 10.0, 0.0, 11, 11, 1.0, PLANE);
		File open = LodFixture.createLod(in, folder, "tiles", 50, true);
		assertTrue(open.isFile());
		LODDataNode root = LodFixture.open(open);
		try {
			assertEquals(LODDataNode.LOD_DATA_NODE_TYPE_TILE, root.getNodeType());
			assertEquals(2, root.getCountChild());
			assertEquals(20.0, root.getRect3dPoint().maxX, 1.0e-9);
			assertEquals(PLANE.z(3.5, 4.5), altitude(3.5, 4.5), 1.0e-6);
			assertEquals(PLANE.z(16.5, 7.25), altitude(16.5, 7.25), 1.0e-6);
		} finally {
			LodFixture.close("tiles");
		}
	}

	/** 形式の決まり: 読めない節、点の無いファイル、見出しや点名のある行、開くファイルと LOD のフォルダ */
	@Test
	public void formatRules() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("lodbad");
		File top = new File(folder, "bad");
		top.mkdir();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(top, "lod.lod")))) {
			out.writeInt(7);
		}
		File open = new File(folder, "bad.0000.lod");
		Files.copy(new File(top, "lod.lod").toPath(), open.toPath());
		assertNull(new LODReadLodAction(LODReadLodAction.MENU_NAME_0, appMediator).process2(open, false));
		assertTrue(appMediator.getLandReport().getText().contains("LODの節の種類が読めません (7)"));

		File empty = new File(folder, "empty.pnt");
		Files.write(empty.toPath(), "東 北 標高\n".getBytes(StandardCharsets.UTF_8));
		LodFixture.createLod(empty, folder, "empty", 100, false);
		assertTrue(appMediator.getLandReport().getText().contains(empty.getAbsolutePath() + " 点がありません"));
		assertFalse(new File(folder, "empty.0000.lod").exists());

		File named = new File(folder, "named.csv");
		Files.write(named.toPath(), "名前,東,北,標高\nA,1.5,2.5,3.5\nB,4,5,6e-1\n".getBytes(StandardCharsets.UTF_8));
		Point3d[] point3d = LODConvertPnt2LodAction.readPoint(named, appMediator.getLandReport());
		assertEquals(2, point3d.length);
		assertEquals(0.6, point3d[1].z, 1.0e-12);
		assertTrue(appMediator.getLandReport().getText().contains(named.getAbsolutePath() + " 点でない行の数=1"));

		assertEquals(new File(folder, "x"), LODConvertPnt2LodAction.getTopFolder(new File(folder, "x.0000.lod").getPath()));
		assertEquals(new File(folder, "y"), LODConvertPnt2LodAction.getTopFolder(new File(folder, "y.lod").getPath()));
	}

	/** 点を図郭ごとの点(.pnt)に分ける */
	@Test
	public void sheet2Pnt() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("lodsheet");
		File in = new File(folder, "p.txt");
		// 地図情報レベル2500の図郭は東西2000m 南北1500m: 2つの図郭に2点と1点
		Files.write(in.toPath(), "100,100,1\n200,300,2\n2100,100,3\n".getBytes(StandardCharsets.UTF_8));
		File out = new File(folder, "out");
		out.mkdir();
		LODConvertSheet2PntAction action = new LODConvertSheet2PntAction(true, appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(folder, "a.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jTextFieldOpenTxt", in.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
				"jRadioButtonMapLevel2500", "true", "jTextFieldSavePnt", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		File[] pnt = out.listFiles();
		assertEquals(2, pnt.length);
		int lines = 0;
		for (File file : pnt) {
			assertTrue(file.getName(), file.getName().startsWith("09") && file.getName().endsWith(".pnt"));
			lines += Files.readAllLines(file.toPath()).size();
		}
		assertEquals(3, lines);
	}

	/** 点から SIMA の座標データ */
	@Test
	public void point2Sim() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("lodsim");
		File in = new File(folder, "p.pnt");
		Files.write(in.toPath(), "100.5 200.25 3.125\n101 201 4\n".getBytes(StandardCharsets.UTF_8));
		LODConvertPoint2SimAction action = new LODConvertPoint2SimAction(true, appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(folder, "a.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jTextFieldOpenTxt", in.getAbsolutePath(), "jTextFieldPointNamePrefix", "K",
				"jTextFieldSaveSim", folder.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		List<String> sim = Files.readAllLines(new File(folder, "p.sim").toPath(), Charset.forName("MS932"));
		// A01,点番号,点名,X(北),Y(東),標高
		assertTrue(sim.toString(), sim.contains("A01,1,K1,200.250,100.500,3.125,"));
		assertTrue(sim.toString(), sim.contains("A01,2,K2,201.000,101.000,4.000,"));
	}

	/** 2つの LOD の標高差の点。試用版は約80% */
	@Test
	public void lod2Diff() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("loddiff");
		File before = LodFixture.createLod(LodFixture.writePnt(new File(folder, "b.pnt"), 0.0, 0.0, 11, 11, 1.0, PLANE), folder, "before", 1000, false);
		File after = LodFixture.createLod(LodFixture.writePnt(new File(folder, "a.pnt"), 0.0, 0.0, 11, 11, 1.0, new LodFixture.Surface() {
			@Override
			public double z(double x, double y) {
				return PLANE.z(x, y) + 1.5;
			}
		}), folder, "after", 1000, false);
		File diff = new File(folder, "diff.pnt");
		LODConvertLod2DiffAction action = new LODConvertLod2DiffAction(appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(folder, "d.ini"), "jTextFieldOpenLodBefore", before.getAbsolutePath(),
				"jTextFieldOpenLodAfter", after.getAbsolutePath(), "jTextFieldPitch", "2.0", "jTextFieldSavePnt", diff.getAbsolutePath()),
				appMediator.getLandReport());
		action.processBatch();
		List<String> lines = Files.readAllLines(diff.toPath());
		// 格子点 6×6=36、試用版は 10点ごとに8点で 30
		assertEquals(30, lines.size());
		for (String line : lines) {
			assertTrue(line, line.endsWith(" 1.500"));
		}
	}

	/** .gc1 と .gc2: 段階の画像、形式の違うファイル */
	@Test
	public void gc1Rules() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("lodgc1");
		File gc1 = new File(folder, "photo.gc1");
		Files.write(gc1.toPath(), "GC1\nRECT 0 0 5 100 50 5\nLEVEL 2\n".getBytes(StandardCharsets.UTF_8));
		File[] level = { new File(folder, "LEVEL-0"), new File(folder, "LEVEL-1") };
		level[0].mkdir();
		level[1].mkdir();
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", new File(level[0], "a.png"));
		ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png", new File(level[1], "a.png"));
		File gc2 = new File(level[0], "a.gc2");
		Files.write(gc2.toPath(), "GC2\nRECT 0 0 100 50\nIMAGE a.png\n".getBytes(StandardCharsets.UTF_8));
		LODDataGc1 lodDataGc1 = LODDataGc1.createLodDataGc1(gc1, appMediator);
		assertNotNull(lodDataGc1);
		assertEquals(2, lodDataGc1.getLevelCount());
		LODDataGc2 lodDataGc2 = LODDataGc2.createLodDataGc2(gc2, level, appMediator);
		assertNotNull(lodDataGc2);
		assertEquals(32, lodDataGc2.getImage(1).getWidth());
		assertEquals(64, lodDataGc2.getImage(0).getWidth());
		lodDataGc1.setLODDataGc2(new LODDataGc2[] { lodDataGc2, null });
		assertEquals(" photo.gc1 画像=2/1", lodDataGc1.getLoadStatus());

		File bad = new File(level[0], "b.gc2");
		Files.write(bad.toPath(), "GC2\nRECT 0 0 x 50\nIMAGE b.png\n".getBytes(StandardCharsets.UTF_8));
		assertNull(LODDataGc2.createLodDataGc2(bad, level, appMediator));
		assertTrue(appMediator.getLandReport().getText().contains(bad.getAbsolutePath() + " は .gc2 の形式ではありません"));
	}
}
