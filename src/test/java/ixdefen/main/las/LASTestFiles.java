package ixdefen.main.las;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.main.AppFixture;

/**
 * LASのジョブのテストで使う小さなファイル。LASは仕様 (1.2) のバイト並びで書く。
 */
final class LASTestFiles {

	/** 点の欄の番号: x, y, z, intensity, return number, number of returns, classification, point source ID, GPS time, R, G, B, scan angle rank */
	static final int X = 0, Y = 1, Z = 2, INTENSITY = 3, RETURN = 4, RETURNS = 5, CLASS = 6, SOURCE = 7, GPS = 8, R = 9, G = 10, B = 11, SCAN = 12;

	/** ダイアログの「ファイル」「フォルダ」の選択 */
	static final String[] FILE = {"jRadioButtonFileOrFolderFile", "true", "jRadioButtonFileOrFolderFolder", "false"};
	static final String[] FOLDER = {"jRadioButtonFileOrFolderFile", "false", "jRadioButtonFileOrFolderFolder", "true"};

	private LASTestFiles() {
	}

	/** ファイル・フォルダの選択とほかの値のダイアログの設定(ini)ファイルを書く */
	static File ini(File file, String[] mode, String... keyValues) throws IOException {
		String[] all = new String[mode.length + keyValues.length];
		System.arraycopy(mode, 0, all, 0, mode.length);
		System.arraycopy(keyValues, 0, all, mode.length, keyValues.length);
		return AppFixture.writeIni(file, all);
	}

	/**
	 * LAS 1.2 の点データ形式3 (GPS time と RGB 付き) で書く。足りない欄は 0、return は 1 of 1。
	 * @param file ファイル
	 * @param points 点 (欄は X..B)
	 * @return ファイル
	 */
	static File write(File file, double[]... points) throws IOException {
		return write(file, 0.001, points);
	}

	/**
	 * LAS 1.2 の点データ形式3で、XYZ のスケールを指定して書く。
	 */
	static File write(File file, double scale, double[]... points) throws IOException {
		// 点がなければ範囲は 0
		double[] min = (points.length == 0) ? new double[3] : new double[] {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
		double[] max = (points.length == 0) ? new double[3] : new double[] {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		int[] byReturn = new int[5];
		for (double[] p : points) {
			for (int ii = 0; ii < 3; ii++) {
				min[ii] = Math.min(min[ii], p[ii]);
				max[ii] = Math.max(max[ii], p[ii]);
			}
			byReturn[Math.max(1, Math.min(5, (int) get(p, RETURN, 1))) - 1]++;
		}
		ByteBuffer bb = ByteBuffer.allocate(227 + 34 * points.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.put("LASF".getBytes(StandardCharsets.US_ASCII));
		bb.putShort((short) 0).putShort((short) 0).put(new byte[16]);
		bb.put((byte) 1).put((byte) 2);
		bb.put(Arrays.copyOf("TEST".getBytes(StandardCharsets.US_ASCII), 32));
		bb.put(Arrays.copyOf("TEST WRITER".getBytes(StandardCharsets.US_ASCII), 32));
		bb.putShort((short) 1).putShort((short) 2024).putShort((short) 227).putInt(227).putInt(0);
		bb.put((byte) 3).putShort((short) 34).putInt(points.length);
		for (int ii = 0; ii < 5; ii++) bb.putInt(byReturn[ii]);
		bb.putDouble(scale).putDouble(scale).putDouble(scale);
		bb.putDouble(0.0).putDouble(0.0).putDouble(0.0);
		bb.putDouble(max[0]).putDouble(min[0]).putDouble(max[1]).putDouble(min[1]).putDouble(max[2]).putDouble(min[2]);
		for (double[] p : points) {
			bb.putInt((int) Math.round(p[X] / scale)).putInt((int) Math.round(p[Y] / scale)).putInt((int) Math.round(p[Z] / scale));
			bb.putShort((short) get(p, INTENSITY, 0));
			bb.put((byte) (((int) get(p, RETURN, 1) & 7) | (((int) get(p, RETURNS, 1) & 7) << 3)));
			bb.put((byte) get(p, CLASS, 1));
			bb.put((byte) get(p, SCAN, 0)).put((byte) 0).putShort((short) get(p, SOURCE, 0));
			bb.putDouble(get(p, GPS, 0.0));
			bb.putShort((short) get(p, R, 0)).putShort((short) get(p, G, 0)).putShort((short) get(p, B, 0));
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bb.array());
		}
		return file;
	}

	/**
	 * LAS 1.4 の点データ形式6 で書く (LASWriter、全点)。SCAN の欄は Scan Angle (0.006度単位の整数)。
	 */
	static File write6(File file, double[]... points) {
		ixdefen.file.las.LASPoint[] lasPoints = new ixdefen.file.las.LASPoint[points.length];
		for (int ii = 0; ii < points.length; ii++) {
			double[] p = points[ii];
			byte returns = (byte) (((int) get(p, RETURN, 1) & 0x0F) | (((int) get(p, RETURNS, 1) & 0x0F) << 4));
			lasPoints[ii] = new ixdefen.file.las.LASPoint(null, p[X], p[Y], p[Z], (int) get(p, INTENSITY, 0), returns, (byte) 0,
					(byte) get(p, CLASS, 1), (byte) 0, (byte) 0, (short) get(p, SCAN, 0), (int) get(p, SOURCE, 0), get(p, GPS, 0.0),
					-1, -1, -1, -1, null);
		}
		new ixdefen.file.las.LASWriter().saveLasFile1(null, lasPoints, null, 0, 6, null, file, true, null);
		return file;
	}

	private static double get(double[] p, int index, double value) {
		return (index < p.length) ? p[index] : value;
	}

	/** 格子の点 (nx × ny、間隔 pitch、原点 x0,y0、z は z0 + x方向の番号)、欄は X,Y,Z,INTENSITY(=番号) */
	static double[][] grid(double x0, double y0, double pitch, int nx, int ny, double z0) {
		double[][] points = new double[nx * ny][];
		for (int jj = 0; jj < ny; jj++) {
			for (int ii = 0; ii < nx; ii++) {
				int index = jj * nx + ii;
				points[index] = new double[] {x0 + ii * pitch, y0 + jj * pitch, z0 + ii, index};
			}
		}
		return points;
	}

	/** LAS の全点を読む */
	static LASPoint[] read(File file) {
		LASData lasData = LASReaderUtil.readLasFile(file, null, AppFixture.getAppMediator().getLandReport(), false, null);
		assertNotNull(file.getAbsolutePath(), lasData);
		return lasData.getLasPoint();
	}

	/** テキストのファイルを書く */
	static File text(File file, String... lines) throws IOException {
		try (PrintStream out = new PrintStream(file, "MS932")) {
			for (String line : lines) {
				out.print(line + "\r\n");
			}
		}
		return file;
	}

	/** TIN(.txt): 正方形 (x0,y0)-(x1,y1) を2つの三角形にし、4隅の標高は z (左下、右下、右上、左上) */
	static File tin(File file, double x0, double y0, double x1, double y1, double... z) throws IOException {
		return text(file,
				x0 + "," + y0 + "," + z[0] + "," + x1 + "," + y0 + "," + z[1] + "," + x1 + "," + y1 + "," + z[2],
				x0 + "," + y0 + "," + z[0] + "," + x1 + "," + y1 + "," + z[2] + "," + x0 + "," + y1 + "," + z[3]);
	}

	/** DXF (R12) の閉じた LWPOLYLINE 1つ。xy は x0,y0,x1,y1,... */
	static File dxfPolygon(File file, double... xy) throws IOException {
		return dxfPolyline(file, true, xy);
	}

	/** DXF (R12) の LWPOLYLINE 1つ。xy は x0,y0,x1,y1,... */
	static File dxfPolyline(File file, boolean isClosed, double... xy) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("0\nSECTION\n2\nENTITIES\n0\nLWPOLYLINE\n8\nAREA\n90\n").append(xy.length / 2)
				.append("\n70\n").append(isClosed ? 1 : 0).append("\n");
		for (int ii = 0; ii + 1 < xy.length; ii += 2) {
			sb.append("10\n").append(xy[ii]).append("\n20\n").append(xy[ii + 1]).append("\n");
		}
		sb.append("0\nENDSEC\n0\nEOF\n");
		return text(file, sb.toString().split("\n"));
	}

	/** grid に点を1つ加える */
	static double[][] plus(double[][] points, double... point) {
		double[][] all = Arrays.copyOf(points, points.length + 1);
		all[points.length] = point;
		return all;
	}

	/** processDialogForBatch の無いアクションに、ini から作ったダイアログを渡す */
	static void setDialog(Object action, String fieldName, Object dialog) throws ReflectiveOperationException {
		Field field = action.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(action, dialog);
	}
}
