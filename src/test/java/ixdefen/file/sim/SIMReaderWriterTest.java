package ixdefen.file.sim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppFixture;
import ixdefen.main.LandReport;

/**
 * SIMA共通フォーマットの読み書き: 座標・画地・縦断の往復、縦断の3次元化、読めないレコード、空のファイル、
 * 試用版の約80%。
 */
public class SIMReaderWriterTest {

	private static SIMData createData() {
		SIMData simData = new SIMData("a.sim", "a.sim");
		for (int ii = 1; ii <= 10; ii++) {
			double x = 10.0 * ii;
			simData.addPoint(new SIMPoint(ii, Integer.toString(ii), Double.toString(x), "5.0", "1.5", x, 5.0, 1.5, simData, 0));
		}
		Polyline3d ring = new Polyline3d(5);
		ring.add(10, 5, 1.5);
		ring.add(20, 5, 1.5);
		ring.add(30, 5, 1.5);
		ring.add(10, 5, 1.5);
		simData.addField(new SIMField(1, "12-3", true, new int[] { 1, 2, 3 }, ring, simData, 0));
		Polyline2d section = new Polyline2d(3);
		section.add(0.0, 1.0);
		section.add(10.0, 2.0);
		section.add(20.0, 3.0);
		simData.addVertical(new SIMVertical("1", "本線", section, section.createPolyline3d(0.0), null, new int[] { 2, 2, 2 }, simData, 0));
		return simData;
	}

	@Test
	public void roundTripAndRules() throws Exception {
		LandReport landReport = new LandReport();
		File folder = AppFixture.createFolder("sim");
		File file = new File(folder, "a.sim");
		assertTrue(new SIMWriter().writeSimFile(file.getAbsolutePath(), createData(), landReport, false));
		SIMData read = SIMReadUtil.readSimFile(file, null, landReport);
		assertEquals(10, read.getSimPointArray().length);
		assertEquals("5.0", read.getSimPointArray()[0].getStrY());
		assertEquals(1.5, read.getSimPointArray()[0].getCoordZ(), 0.0);
		SIMField field = read.getFieldArray()[0];
		assertEquals("12-3", field.getPlaceName());
		assertArrayEquals(new int[] { 1, 2, 3 }, field.getPointNumber());
		assertEquals("閉じた画地は始点を繰り返す", 4, field.getPolyline3d().size());
		// 縦断は点名称 1..3 の座標と対応付けられて world 座標になる
		SIMVertical vertical = read.getSimVertical()[0];
		assertTrue(vertical.isWorld());
		assertEquals(30.0, vertical.getPolyline3d().xpoints[2], 0.0);
		assertEquals(3.0, vertical.getPolyline3d().zpoints[2], 0.0);

		// 試用版は10点のうち8点
		File limited = new File(folder, "b.sim");
		new SIMWriter().writeSimFile(limited.getAbsolutePath(), createData(), landReport, true);
		assertEquals(8, SIMReadUtil.readSimFile(limited, null, landReport).getSimPointArray().length);

		// 読めないレコードは飛ばし、他は読む
		File broken = new File(folder, "c.sim");
		Files.write(broken.toPath(), "A01,1,P1,abc,5.0,,\r\nA01,2,P2,1.0,2.0,,\r\n".getBytes(Charset.forName("MS932")));
		SIMData data = SIMReadUtil.readSimFile(broken, null, landReport);
		assertEquals(1, data.getSimPointArray().length);
		assertFalse(data.getSimPointArray()[0].is3D());

		// 縦断の種別が読めないレコードは飛ばし、縦断の他の点は読む
		File badType = new File(folder, "e.sim");
		Files.write(badType.toPath(), "K00,1,本線,\r\nK01,No.0,0.0,1.0,x,\r\nK01,No.1,20.0,3.0,2,\r\nK99,\r\n".getBytes(Charset.forName("MS932")));
		SIMVertical readVertical = SIMReadUtil.readSimFile(badType, null, landReport).getSimVertical()[0];
		assertArrayEquals(new String[] { "No.1" }, readVertical.getStationName());
		assertArrayEquals(new int[] { 2 }, readVertical.getType());

		// 空のファイルは要素なし
		File empty = new File(folder, "d.sim");
		Files.write(empty.toPath(), new byte[0]);
		SIMData none = SIMReadUtil.readSimFile(empty, null, landReport);
		assertNull(none.getSimPointArray());
		assertNull(none.getFieldArray());
	}
}
