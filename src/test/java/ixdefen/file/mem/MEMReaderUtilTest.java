package ixdefen.file.mem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.SimpleReport;

public class MEMReaderUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void meshOriginValuesAndMalformedRecord() throws Exception {
		File file = folder.newFile("533945.mem");
		// 南端の行 (000) の西から 12.3m、データなし、0.5m。北へ1行目 (001) の西端 1000.0m
		Files.write(file.toPath(), Arrays.asList("533945 TOKYO", "000  123-9999    5", "00110000"));
		MEMData memData = MEMReaderUtil.readMemFile(file, new SimpleReport());
		assertEquals(3, memData.getValidCount());
		Point3d[] points = memData.getPoint3dBL();
		// 2次メッシュ 533945 の南西端は 北緯 35.333..+4*5分、東経 139+5*7.5分
		double minB = 53.0 * 40.0 / 60.0 + 4.0 * 5.0 / 60.0;
		double minL = 139.0 + 5.0 * 7.5 / 60.0;
		assertEquals(minL, points[0].x, 1e-9);
		assertEquals(minB, points[0].y, 1e-9);
		assertEquals(12.3, points[0].z, 1e-9);
		assertEquals(minL + 2.0 / 1600.0, points[1].x, 1e-9);
		assertEquals(0.5, points[1].z, 1e-9);
		assertEquals(minB + 1.0 / 2400.0, points[2].y, 1e-9);
		assertEquals(1000.0, points[2].z, 1e-9);

		File bad = folder.newFile("bad.mem");
		Files.write(bad.toPath(), Arrays.asList("533945", "00x  123"));
		assertNull(MEMReaderUtil.readMemFile(bad, new SimpleReport()));
		File noMesh = folder.newFile("nomesh.mem");
		Files.write(noMesh.toPath(), Arrays.asList("TOKYO"));
		assertNull(MEMReaderUtil.readMemFile(noMesh, new SimpleReport()));
	}
}
