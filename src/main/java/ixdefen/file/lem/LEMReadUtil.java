package ixdefen.file.lem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * LEMファイル(.lem)を読んで点や格子にする。
 * <p>標高の文字列は0.1m単位の整数。-9999は水部、-8888は湛水域、それ以外は通常部。
 * 読む種類と、水部・湛水域の点に与える標高を指定する。</p>
 */
public class LEMReadUtil {

	static final int VALUE_WATER = -9999;
	static final int VALUE_FLOOD = -8888;

	/**
	 * 標高の文字列（0.1m単位の整数）をmにする。「12345」は1234.5、「-9999」は-999.9。
	 */
	public static double getElevationFromString(String string) {
		return StringUtil.parseInt(string) / 10.0;
	}

	/**
	 * LEMファイル全体の範囲。XYは各ファイルの図郭（.csv）、Zは通常部の標高の範囲。
	 * @return 範囲、図郭が1つも得られないときはnull
	 */
	public static Rect3d getBoundaryBox(File[] fileLem, Reportable reportable) {
		final Rect3d rect3d = new Rect3d();
		LEMParsable parsable = new LEMParsable() {
			@Override
			public void processPoint(double x, double y, String z) {
				int value = StringUtil.parseInt(z);
				if (value != VALUE_WATER && value != VALUE_FLOOD) {
					rect3d.expand(x, y, value / 10.0);
				}
			}
		};
		for (int ii = 0; ii < fileLem.length; ii++) {
			Rect2d rect2d = LEMFileUtil.getSheetRect(fileLem[ii], reportable);
			if (rect2d == null) {
				continue;
			}
			rect3d.expand(rect2d);
			new LEMParser().readLemFile(fileLem[ii], null, parsable, reportable);
		}
		if (!rect3d.isValidXY()) {
			return null;
		}
		return rect3d;
	}

	/**
	 * 1つのLEMファイルを、図郭のセルの中心を格子点とする格子にする。
	 * @param isNormal 通常部を読む
	 * @param isFlood 湛水域(-8888)を読む
	 * @param isWater 水部(-9999)を読む
	 * @param elevationFlood 湛水域の点の標高
	 * @param elevationWater 水部の点の標高
	 * @return 格子、読めないときはnull
	 */
	public static RectGridXY readLemFileToRectGridXY(File fileLem,
		boolean isNormal, boolean isFlood, boolean isWater,
		double elevationFlood, double elevationWater, Reportable reportable) {

		Rect2d rect2d = LEMFileUtil.getSheetRect(fileLem, reportable);
		if (rect2d == null) {
			return null;
		}
		double gridSize = LEMFileUtil.getGridSize(fileLem);
		double half = gridSize / 2.0;
		final RectGridXY rectGridXY = new RectGridXY(rect2d.minX + half, rect2d.minY + half,
			rect2d.maxX - half, rect2d.maxY - half, gridSize, false);
		ArrayList<Point3s> list = new ArrayList<Point3s>();
		if (!readPoints(fileLem, null, isNormal, isFlood, isWater, elevationFlood, elevationWater, list, reportable)) {
			return null;
		}
		for (int ii = 0; ii < list.size(); ii++) {
			Point3s p = list.get(ii);
			rectGridXY.addPoint(p.x, p.y, p.z, null);
		}
		if (reportable != null) {
			reportable.reportOpen(fileLem, "点数=" + list.size());
		}
		return rectGridXY;
	}

	/**
	 * 複数のLEMファイルの、矩形の中の格子点から格子をつくる（格子の大きさは最初のファイルの大きさ）。
	 * 引数は {@link #readLemFileToRectGridXY(File, boolean, boolean, boolean, double, double, Reportable)} と同じ。
	 * @return 格子、点が1つもないときはnull
	 */
	public static RectGridXY readLemFileToRectGridXY(Rect2d rect2d, File[] fileLem,
		boolean isNormal, boolean isFlood, boolean isWater,
		double elevationFlood, double elevationWater, Reportable reportable) {

		Point3s[] point3s = readLemFileToPoint3d(rect2d, fileLem, isNormal, isFlood, isWater,
			elevationFlood, elevationWater, reportable);
		if (point3s == null) {
			return null;
		}
		return RectGridXY.createRectGridXY(point3s, LEMFileUtil.getGridSize(fileLem[0]));
	}

	/**
	 * 複数のLEMファイルの、矩形の中（境界を含む）の格子点を読む。
	 * @return 点の配列、点が1つもないときはnull
	 */
	public static Point3s[] readLemFileToPoint3d(Rect2d rect2d, File[] fileLem,
		boolean isNormal, boolean isFlood, boolean isWater,
		double elevationFlood, double elevationWater, Reportable reportable) {

		if (fileLem == null || fileLem.length == 0) {
			return null;
		}
		ArrayList<Point3s> list = new ArrayList<Point3s>();
		for (int ii = 0; ii < fileLem.length; ii++) {
			readPoints(fileLem[ii], rect2d, isNormal, isFlood, isWater, elevationFlood, elevationWater, list, reportable);
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new Point3s[list.size()]);
	}

	private static boolean readPoints(File fileLem, Rect2d rect2d,
		final boolean isNormal, final boolean isFlood, final boolean isWater,
		final double elevationFlood, final double elevationWater,
		final ArrayList<Point3s> list, Reportable reportable) {

		LEMParsable parsable = new LEMParsable() {
			@Override
			public void processPoint(double x, double y, String z) {
				int value = StringUtil.parseInt(z);
				if (value == VALUE_WATER) {
					if (isWater) {
						list.add(new Point3s(x, y, elevationWater, null));
					}
				} else if (value == VALUE_FLOOD) {
					if (isFlood) {
						list.add(new Point3s(x, y, elevationFlood, null));
					}
				} else if (isNormal) {
					list.add(new Point3s(x, y, value / 10.0, null));
				}
			}
		};
		return new LEMParser().readLemFile(fileLem, rect2d, parsable, reportable);
	}
}
