package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.SimpleReport;

/**
 * ポリゴンとポリゴンの重なりでフィールドを加えるジョブ（平均、最頻値）と、LAS の点から離すようにポリゴンを調整するジョブ
 */
public class SHPPolygonJobsTest {

	/** 参照: x が 0-3 の帯が値 10、3-6 と 6-10 が 20、辺で接するだけの 10-12 が 10 */
	private static File writeRef(File file) {
		SHPData shpData = new SHPData(5, file.getName(), file.getAbsolutePath(), new String[] { "VALUE" },
				new char[] { 'N' }, new int[] { 8 }, new int[] { 1 }, null, null, new SimpleReport());
		double[][] boxes = { { 0, 3, 10 }, { 3, 6, 20 }, { 6, 10, 20 }, { 10, 12, 10 } };
		for (double[] box : boxes) {
			SHPRecord record = shpData.createNewRecord();
			record.setAttributeDouble("VALUE", box[2]);
			Polyline3d ring = new Polyline3d(5);
			ring.add(box[0], 0, -999);
			ring.add(box[0], 10, -999);
			ring.add(box[1], 10, -999);
			ring.add(box[1], 0, -999);
			ring.add(box[0], 0, -999);
			record.addElement(new SHPPolyline(ring, false, true, record));
			shpData.addRecord(record, true);
		}
		assertTrue(SHPWriteUtil.writeShpFile(shpData, file, new SimpleReport(), null, false));
		return file;
	}

	private static File writeTarget(File file) {
		SHPData shpData = new SHPData(5, file.getName(), file.getAbsolutePath(), new String[] { "NAME" },
				new char[] { 'C' }, new int[] { 8 }, new int[] { 0 }, null, null, new SimpleReport());
		SHPRecord record = shpData.createNewRecord();
		record.setAttributeString("NAME", "t");
		record.addElement(new SHPPolyline(SHPTestFiles.square(0.0, 0.0, 10.0, -999.0), false, true, record));
		shpData.addRecord(record, true);
		assertTrue(SHPWriteUtil.writeShpFile(shpData, file, new SimpleReport(), null, false));
		return file;
	}

	@Test
	public void addFieldAverageAndModeOfOverlappingPolygons() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpOverlap");
		File tar = new File(folder, "tar");
		File ref = new File(folder, "ref");
		File out21 = new File(folder, "out21");
		File out22 = new File(folder, "out22");
		assertTrue(tar.mkdir() && ref.mkdir() && out21.mkdir() && out22.mkdir());
		// 対象: (0,0)-(10,10)
		writeTarget(new File(tar, "t.shp"));
		writeRef(new File(ref, "t.shp"));

		File ini = AppFixture.writeIni(new File(folder, "21.ini"), "jTextFieldOpenShpTar", tar.getAbsolutePath(),
				"jTextFieldOpenShpRef", ref.getAbsolutePath(), "jTextFieldFieldNameOpenRef", "VALUE",
				"jTextFieldSaveShpTar", out21.getAbsolutePath());
		SHPAddField21Action average = new SHPAddField21Action(true, appMediator);
		average.processDialogForBatch(ini, appMediator.getLandReport());
		average.processBatch();
		String value21 = SHPTestFiles.read(new File(out21, "t.shp")).getRecordArrayAlive()[0].getAttributeString("VALUE");

		ini = AppFixture.writeIni(new File(folder, "22.ini"), "jTextFieldOpenShpTar", tar.getAbsolutePath(),
				"jTextFieldOpenShpRef", ref.getAbsolutePath(), "jTextFieldFieldNameOpenRef", "VALUE",
				"jTextFieldSaveShpTar", out22.getAbsolutePath());
		SHPAddField22Action mode = new SHPAddField22Action(true, appMediator);
		mode.processDialogForBatch(ini, appMediator.getLandReport());
		mode.processBatch();
		String value22 = SHPTestFiles.read(new File(out22, "t.shp")).getRecordArrayAlive()[0].getAttributeString("VALUE");
		// 重なる 3 つ（10, 20, 20）の平均と最頻値。辺で接するだけのものは数えない
		assertEquals("16.7/20.0", value21 + "/" + value22);
	}

	/** 1点の LAS */
	private static File writeLas(File file, double x, double y, double z) {
		LASPoint[] points = { new LASPoint(x, y, z, 0) };
		assertEquals(1, new LASWriter().saveLasFile1(null, points, null, 0, 0, null, file, true, null));
		return file;
	}

	@Test
	public void polygonGetsVertexAwayFromNearLasPoint() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpAdjustLas");
		File las = new File(folder, "las");
		assertTrue(las.mkdir());
		// 正方形 (0,0)-(10,10) の下の辺の 4mm 内側の点
		writeLas(new File(las, "a.las"), 5.0, 0.004, 1.0);
		File in = SHPTestFiles.writeSquares(new File(folder, "in.shp"), 10.0, new String[] { "a" }, new String[] { "1" });
		File out = new File(folder, "out.shp");
		File inserted = new File(folder, "inserted.shp");
		File vertex = new File(folder, "vertex.shp");
		String[] ini = { "jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldDistanceMilli", "10",
				"jRadioButtonFile", "true", "jTextFieldOpenShp", in.getAbsolutePath(), "jTextFieldSaveShpVertex",
				vertex.getAbsolutePath(), "jTextFieldSaveShpInsert", inserted.getAbsolutePath(),
				"jTextFieldSaveShpOutput", out.getAbsolutePath() };
		SHPAdjustPolygonToLas0Action action = new SHPAdjustPolygonToLas0Action(AppOpt.isLicenseOK(), appMediator);
		assertTrue(SHPDialogRunner.run(action, "シェープのポリゴンを調整(LASの内外判定用)", null, ini));

		// 辺の点から 11mm（距離の 1.1 倍）離れた頂点を辺に挿入する
		SHPPolyline ring = SHPTestFiles.read(out).getRecordArrayAlive()[0].getShpPolylineAlive()[0];
		assertEquals(6, ring.getCount());
		boolean found = false;
		for (int ii = 0; ii < ring.getCount(); ii++) {
			found |= Math.abs(ring.getX()[ii] - 5.0) < 1e-6 && Math.abs(ring.getY()[ii] + 0.007) < 1e-6;
		}
		assertTrue(found);
		assertEquals(1, SHPTestFiles.read(inserted).getRecordCountAlive());
		assertTrue(!vertex.exists());

		// 頂点 (0,0) の近くの点があると、その頂点を書き、調整はしない
		writeLas(new File(las, "b.las"), 0.003, 0.003, 1.0);
		assertTrue(out.delete());
		assertTrue(SHPDialogRunner.run(action, "シェープのポリゴンを調整(LASの内外判定用)", null, ini));
		SHPData vertexData = SHPTestFiles.read(vertex);
		assertEquals(1, vertexData.getRecordCountAlive());
		assertEquals(0.0, vertexData.getPointArray()[0].getCoordX(), 1e-9);
		assertTrue(!out.exists());
	}

	/** フォルダのシェープファイルごとに、頂点に近いLASの点のファイルを別の名前で書く */
	@Test
	public void vertexLasKeptForEachShapefileOfFolder() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("shpAdjustLasFolder");
		File las = new File(folder, "las");
		File shp = new File(folder, "shp");
		File lasOut = new File(folder, "lasout");
		assertTrue(las.mkdir() && shp.mkdir() && lasOut.mkdir());
		writeLas(new File(las, "a.las"), 0.003, 0.003, 1.0);
		for (String name : new String[] { "s1", "s2" }) {
			SHPTestFiles.writeSquares(new File(shp, name + ".shp"), 10.0, new String[] { "a" }, new String[] { "1" });
		}
		SHPAdjustPolygonToLas0Action action = new SHPAdjustPolygonToLas0Action(AppOpt.isLicenseOK(), appMediator);
		assertTrue(SHPDialogRunner.run(action, "シェープのポリゴンを調整(LASの内外判定用)", null,
				"jTextFieldOpenLas", las.getAbsolutePath(), "jTextFieldDistanceMilli", "10",
				"jRadioButtonFile", "false", "jRadioButtonFolder", "true", "jTextFieldOpenShp", shp.getAbsolutePath(),
				"jTextFieldSaveLasVertex", lasOut.getAbsolutePath()));
		assertTrue(new File(lasOut, "s1_a.las").isFile());
		assertTrue(new File(lasOut, "s2_a.las").isFile());
	}
}
