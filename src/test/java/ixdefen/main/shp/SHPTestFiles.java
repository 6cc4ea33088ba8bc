package ixdefen.main.shp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.SimpleReport;

/**
 * テストの小さなシェープファイル
 */
public final class SHPTestFiles {

	private SHPTestFiles() {
	}

	/** 右回りの正方形 */
	public static Polyline3d square(double x0, double y0, double size, double z) {
		Polyline3d ring = new Polyline3d(5);
		ring.add(x0, y0, z);
		ring.add(x0, y0 + size, z);
		ring.add(x0 + size, y0 + size, z);
		ring.add(x0 + size, y0, z);
		ring.add(x0, y0, z);
		return ring;
	}

	/**
	 * 名前(C 10)と値(N 10.2)の点のシェープファイル
	 * @param names 名前
	 * @param values 値の文字列（空は空白）
	 */
	public static File writePoints(File file, boolean is3D, String[] names, String[] values) {
		return writePoints(file, is3D, names, values, 100.0, 200.0);
	}

	/**
	 * 名前(C 10)と値(N 10.2)の点のシェープファイル。i番目の点は (x0 + 10i, y0 + 5i)
	 */
	public static File writePoints(File file, boolean is3D, String[] names, String[] values, double x0, double y0) {
		SHPData shpData = new SHPData(is3D ? 11 : 1, file.getName(), file.getAbsolutePath(),
				new String[] { "NAME", "VALUE" }, new char[] { 'C', 'N' }, new int[] { 10, 10 }, new int[] { 0, 2 },
				null, null, new SimpleReport());
		for (int ii = 0; ii < names.length; ii++) {
			SHPRecord record = shpData.createNewRecord();
			record.setAttributeString("NAME", names[ii]);
			record.setAttributeString("VALUE", values[ii]);
			record.addElement(new SHPPoint(x0 + 10.0 * ii, y0 + 5.0 * ii, is3D ? 10.0 + ii : -999.0, is3D, true,
					record));
			shpData.addRecord(record, true);
		}
		assertTrue(SHPWriteUtil.writeShpFile(shpData, file, new SimpleReport(), null, false));
		return file;
	}

	/**
	 * 名前(C 10)と値(N 10.2)の正方形のポリゴン（2D）のシェープファイル。i番目は (100i, 0) から一辺 size
	 */
	public static File writeSquares(File file, double size, String[] names, String[] values) {
		SHPData shpData = new SHPData(5, file.getName(), file.getAbsolutePath(),
				new String[] { "NAME", "VALUE" }, new char[] { 'C', 'N' }, new int[] { 10, 10 }, new int[] { 0, 2 },
				null, null, new SimpleReport());
		for (int ii = 0; ii < names.length; ii++) {
			SHPRecord record = shpData.createNewRecord();
			record.setAttributeString("NAME", names[ii]);
			record.setAttributeString("VALUE", values[ii]);
			record.addElement(new SHPPolyline(square(100.0 * ii, 0.0, size, -999.0), false, true, record));
			shpData.addRecord(record, true);
		}
		assertTrue(SHPWriteUtil.writeShpFile(shpData, file, new SimpleReport(), null, false));
		return file;
	}

	/** 1本の2Dのポリラインのシェープファイル */
	public static File writePolyline(File file, double[] x, double[] y) {
		SHPData shpData = new SHPData(3, file.getName(), file.getAbsolutePath(), new String[] { "NAME" },
				new char[] { 'C' }, new int[] { 10 }, new int[] { 0 }, null, null, new SimpleReport());
		SHPRecord record = shpData.createNewRecord();
		record.setAttributeString("NAME", "line");
		Polyline3d polyline3d = new Polyline3d(x.length);
		for (int ii = 0; ii < x.length; ii++) {
			polyline3d.add(x[ii], y[ii], -999.0);
		}
		record.addElement(new SHPPolyline(polyline3d, false, true, record));
		shpData.addRecord(record, true);
		assertTrue(SHPWriteUtil.writeShpFile(shpData, file, new SimpleReport(), null, false));
		return file;
	}

	/** 読む */
	public static SHPData read(File file) {
		SHPData shpData = new SHPReader().readShpFile(file.getAbsolutePath(), file.getName(), null, null,
				new SimpleReport(), false, null);
		assertNotNull(file.getAbsolutePath(), shpData);
		return shpData;
	}

	/** 標高を返す式 */
	public interface Elevation {
		double z(double x, double y);
	}

	/**
	 * 第9系の TIFF(標高)。(x0, y0) から 1m 間隔で n × n 点
	 */
	public static File writeTif(File file, double x0, double y0, int n, Elevation elevation) {
		Point3d[] points = new Point3d[n * n];
		for (int jj = 0; jj < n; jj++) {
			for (int ii = 0; ii < n; ii++) {
				double x = x0 + ii;
				double y = y0 + jj;
				points[jj * n + ii] = new Point3d(x, y, elevation.z(x, y));
			}
		}
		assertTrue(TIFElevSaveUtil.saveTifElev(9, 1.0, 1.0, points, -3.4028230607370965E38, file, null, true,
				new SimpleReport()));
		return file;
	}
}
