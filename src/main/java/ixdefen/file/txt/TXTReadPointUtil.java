package ixdefen.file.txt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 点のテキストファイル(.txt, .csv, .xyz, .dat)を読む。
 * <p>1行が1点。カンマがある行はカンマで（空の列も数える）、ない行は空白・タブで列に分ける。
 * 列番号は0から。X, Y, Z の列が数値でない行は読み飛ばす。</p>
 * <p>点の元データ（{@link Point3s#getSource()}、{@link PointProcessable#addPoint} の source）は
 * 読んだ行の文字列そのもの。</p>
 */
public class TXTReadPointUtil {

	/** 標高がこれ以下なら未定義 */
	static final double UNDEF_ELEVATION = -999.0;

	/**
	 * 点のファイルを読んで点の配列にする。
	 * @param file 点のファイル
	 * @param indexX X の列番号（0から）
	 * @param indexY Y の列番号
	 * @param indexZ Z の列番号（負のときは Z の列は無く、Z は0）
	 * @param isSkipUndefinedElevation trueのとき標高が未定義（-999以下）の点を読まない
	 * @param gridSize 0より大きいとき、XYをこの間隔の半分の格子にまるめる（格子の角の点もセルの中心の点も、その位置に残る）
	 * @param headerRow 先頭の読み飛ばす行数
	 * @param measurable 経過表示と中止、nullでもよい
	 * @param reportable 報告先
	 * @return 点の配列、点が1つもないとき（中止を含む）はnull
	 */
	public static Point3s[] readPointFile0(File file, int indexX, int indexY, int indexZ,
		boolean isSkipUndefinedElevation, double gridSize, int headerRow,
		MeasurableAction measurable, Reportable reportable) {

		final ArrayList<Point3s> list = new ArrayList<Point3s>();
		PointProcessable processable = new PointProcessable() {
			@Override
			public void addPoint(Point3d point3d, Object source) {
				list.add(new Point3s(point3d.x, point3d.y, point3d.z, source));
			}
		};
		int count = readPointFileToPointProcessable(file, indexX, indexY, indexZ,
			isSkipUndefinedElevation, gridSize, headerRow, measurable, processable, reportable);
		if (count <= 0 || (measurable != null && measurable.measureCanceled)) {
			return null;
		}
		return list.toArray(new Point3s[list.size()]);
	}

	/**
	 * 複数の点のファイルを順に読んで1つの点の配列にする。ファイルごとにレポートの最後の行を表示する。
	 * 引数はファイルが配列であるほかは {@link #readPointFile0(File, int, int, int, boolean, double, int, MeasurableAction, Reportable)} と同じ。
	 * @return 点の配列、点が1つもないとき（中止を含む）はnull
	 */
	public static Point3s[] readPointFile0(File[] files, int indexX, int indexY, int indexZ,
		boolean isSkipUndefinedElevation, double gridSize, int headerRow,
		MeasurableAction measurable, AppMediator appMediator, Reportable reportable) {

		if (files == null || files.length == 0) {
			return null;
		}
		ArrayList<Point3s> list = new ArrayList<Point3s>();
		for (int ii = 0; ii < files.length; ii++) {
			Point3s[] point3s = readPointFile0(files[ii], indexX, indexY, indexZ,
				isSkipUndefinedElevation, gridSize, headerRow, measurable, reportable);
			if (measurable != null && measurable.measureCanceled) {
				return null;
			}
			if (point3s != null) {
				list.addAll(Arrays.asList(point3s));
			}
			appMediator.showReportLastRow();
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new Point3s[list.size()]);
	}

	/**
	 * 複数の点のファイルから、矩形の中（境界を含む）の点を格子にする。格子は矩形と同じ範囲で、間隔は pitch。
	 * @param rect2d 格子の範囲
	 * @param rect3dMothers 読んだ点の範囲を広げる矩形、nullのときは使わない
	 * @return 格子、矩形の中に点が1つもないときはnull
	 */
	public static RectGridXY readTxtFileToRectGridXY(File[] files, int indexX, int indexY, int indexZ,
		double pitch, int headerRow, final Rect2d rect2d, final Rect3d rect3dMothers,
		AppMediator appMediator, Reportable reportable) {

		final RectGridXY rectGridXY = new RectGridXY(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, pitch, false);
		final int[] count = new int[1];
		PointProcessable processable = new PointProcessable() {
			@Override
			public void addPoint(Point3d point3d, Object source) {
				if (point3d.x < rect2d.minX || point3d.x > rect2d.maxX || point3d.y < rect2d.minY || point3d.y > rect2d.maxY) {
					return;
				}
				if (rect3dMothers != null) {
					rect3dMothers.expand(point3d);
				}
				rectGridXY.addPoint(point3d.x, point3d.y, point3d.z, null);
				count[0]++;
			}
		};
		for (int ii = 0; ii < files.length; ii++) {
			readPointFileToPointProcessable(files[ii], indexX, indexY, indexZ, true, 0.0, headerRow,
				null, processable, reportable);
			appMediator.showReportLastRow();
		}
		if (count[0] == 0) {
			return null;
		}
		return rectGridXY;
	}

	/**
	 * 点のファイルを読んで1点ずつ processable に渡す。
	 * 引数は {@link #readPointFile0(File, int, int, int, boolean, double, int, MeasurableAction, Reportable)} と同じ。
	 * @return 渡した点数、読めないときは-1
	 */
	public static int readPointFileToPointProcessable(File file, int indexX, int indexY, int indexZ,
		boolean isSkipUndefinedElevation, double gridSize, int headerRow,
		MeasurableAction measurable, PointProcessable processable, Reportable reportable) {

		if (!file.isFile()) {
			if (reportable != null) {
				reportable.report(4, file.getAbsolutePath() + " ファイルがありません");
			}
			return -1;
		}
		int maxIndex = Math.max(indexX, Math.max(indexY, indexZ));
		int countPoint = 0;
		int countSkip = 0;
		int countUndef = 0;
		int row = 0;
		Point3d point3d = new Point3d();
		try (BufferedReader reader = TXTFileUtil.openReader(file)) {
			String line;
			while ((line = reader.readLine()) != null) {
				row++;
				if (row <= headerRow) {
					continue;
				}
				if (measurable != null && (row % 10000) == 0) {
					measurable.measureString1 = file.getName() + " " + Fmt.insertComma(row) + "行";
					if (measurable.measureCanceled) {
						return countPoint;
					}
				}
				String[] columns = splitColumns(line);
				if (columns.length <= maxIndex) {
					if (columns.length > 0) {
						countSkip++;
					}
					continue;
				}
				if (!StringUtil.isNumberExponent(columns[indexX])
					|| !StringUtil.isNumberExponent(columns[indexY])
					|| (indexZ >= 0 && !StringUtil.isNumberExponent(columns[indexZ]))) {
					countSkip++;
					continue;
				}
				double x = Double.parseDouble(columns[indexX]);
				double y = Double.parseDouble(columns[indexY]);
				double z = (indexZ >= 0) ? Double.parseDouble(columns[indexZ]) : 0.0;
				if (isSkipUndefinedElevation && z <= UNDEF_ELEVATION) {
					countUndef++;
					continue;
				}
				if (gridSize > 0.0) {
					double half = gridSize / 2.0;
					x = Math.rint(x / half) * half;
					y = Math.rint(y / half) * half;
				}
				point3d.set(x, y, z);
				processable.addPoint(point3d, line);
				countPoint++;
			}
		} catch (IOException e) {
			if (reportable != null) {
				reportable.report(4, file.getAbsolutePath() + " 読み込みでエラーが発生しました " + e.getMessage());
			}
			return -1;
		}
		if (reportable != null) {
			String note = "点数=" + Fmt.insertComma(countPoint);
			if (countSkip > 0) {
				note += " 読み飛ばした行数=" + Fmt.insertComma(countSkip);
			}
			if (countUndef > 0) {
				note += " 標高が未定義の点数=" + Fmt.insertComma(countUndef);
			}
			reportable.reportOpen(file, note);
			if (countPoint == 0) {
				reportable.report(4, file.getAbsolutePath() + " 点がありません");
			}
		}
		return countPoint;
	}

	/**
	 * 1行を列に分ける。カンマがあればカンマで（空の列も残し前後の空白は除く）、
	 * なければ空白・タブで分ける。
	 */
	static String[] splitColumns(String line) {
		if (line.indexOf(',') >= 0) {
			String[] columns = StringUtil.parseCommaToString(line);
			for (int ii = 0; ii < columns.length; ii++) {
				columns[ii] = columns[ii].trim();
			}
			return columns;
		}
		return StringUtil.parseAnyToString(line, " \t");
	}
}
