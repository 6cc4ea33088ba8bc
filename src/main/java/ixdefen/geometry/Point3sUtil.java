package ixdefen.geometry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.tin.TriPointTile;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class Point3sUtil {

	/** 空なら null */
	public static Point3s[] systemArraycopy(ArrayList list) {
		if (list == null || list.isEmpty()) return null;
		Object[] object = list.toArray();
		Point3s[] point3s = new Point3s[object.length];
		System.arraycopy(object, 0, point3s, 0, object.length);
		return point3s;
	}

	/** 矩形の中（辺を含む）の点。なければ null */
	public static Point3s[] selectInsideRectangle(Point3s[] point3s, Rect2d rect2d) {
		ArrayList<Point3s> list = new ArrayList<Point3s>();
		for (int ii = 0; ii < point3s.length; ii++) {
			if (rect2d.isInsideOn(point3s[ii].x, point3s[ii].y)) list.add(point3s[ii]);
		}
		return systemArraycopy(list);
	}

	/** TIN の三角形の中（上空から見て）の点。なければ null */
	public static Point3s[] selectInsideTin(Point3s[] point3s, TriPointTile triPointTile) {
		ArrayList<Point3s> list = new ArrayList<Point3s>();
		for (int ii = 0; ii < point3s.length; ii++) {
			if (triPointTile.isInTriangle(point3s[ii].x, point3s[ii].y)) list.add(point3s[ii]);
		}
		return systemArraycopy(list);
	}

	/**
	 * 同じＸＹ（地図座標の単位）の点を除いた配列（先のものを残す）。残らなければ null。
	 * @param isConsecutive true なら並んだ隣どうしだけを比べる（線に沿って並んだ点など）
	 */
	public static Point3s[] removeSameXy(Point3s[] point3s, boolean isConsecutive) {
		ArrayList<Point3s> list = new ArrayList<Point3s>(point3s.length);
		HashSet<String> keys = new HashSet<String>();
		for (int ii = 0; ii < point3s.length; ii++) {
			Point3s p = point3s[ii];
			if (isConsecutive) {
				if (!list.isEmpty()) {
					Point3s last = list.get(list.size() - 1);
					if (Geom2d.isSame(last.x, last.y, p.x, p.y)) continue;
				}
			} else if (!keys.add(Geom2d.roundMapPlace(p.x) + "," + Geom2d.roundMapPlace(p.y))) {
				continue;
			}
			list.add(p);
		}
		return systemArraycopy(list);
	}

	/**
	 * ライセンスがないときの改変。全体の中心の回りに 12.3 度回して折り返す（SIMPointUtil と同じ）。
	 */
	public static void processNoLicense(Point3s[] point3s) {
		if (point3s == null || point3s.length == 0) return;
		Rect2d area = new Rect2d();
		area.expand(point3s);
		double x0 = (area.minX + area.maxX) / 2;
		double y0 = (area.minY + area.maxY) / 2;
		double angle = Math.toRadians(12.3);
		double cosTheta = Math.cos(angle);
		double sinTheta = Math.sin(angle);
		for (int ii = 0; ii < point3s.length; ii++) {
			double relX = point3s[ii].x - x0;
			double relY = point3s[ii].y - y0;
			point3s[ii].x = x0 + relX * cosTheta + relY * sinTheta;
			point3s[ii].y = y0 + relX * sinTheta - relY * cosTheta;
		}
	}

	/** ＸＹＺを単位 place（例 0.001）で丸める */
	public static void roundXyz(Point3s[] point3s, double place) {
		for (int ii = 0; ii < point3s.length; ii++) {
			point3s[ii].x = Geom2d.roundMapPlace(point3s[ii].x, place);
			point3s[ii].y = Geom2d.roundMapPlace(point3s[ii].y, place);
			point3s[ii].z = Geom2d.roundMapPlace(point3s[ii].z, place);
		}
	}

	/** 北から（Ｙの大きい順）、同じなら西から並べた新しい配列 */
	public static Point3s[] sortFromNorth(Point3s[] point3s) {
		return Point3sSort.sortFromNSWE(point3s);
	}

	/** 高い順（Ｚの大きい順）に並べた新しい配列 */
	public static Point3s[] sortFromHighest(Point3s[] point3s) {
		if (point3s == null) return null;
		Point3s[] sorted = point3s.clone();
		Arrays.sort(sorted, (a, b) -> Double.compare(b.z, a.z));
		return sorted;
	}

	/** すべての点のＺが同じ（地図座標の単位）か */
	public static boolean isSameZ(Point3s[] point3s) {
		for (int ii = 1; ii < point3s.length; ii++) {
			if (!Geom3d.isSameZ(point3s[0].z, point3s[ii].z)) return false;
		}
		return true;
	}

	/**
	 * 元データ（ID）が負の数の点を除いた配列。ID が数でない点は残す。残らなければ null。
	 */
	public static Point3s[] deleteMinusID(Point3s[] point3s) {
		ArrayList<Point3s> list = new ArrayList<Point3s>(point3s.length);
		for (int ii = 0; ii < point3s.length; ii++) {
			Object source = point3s[ii].getSource();
			if (source != null) {
				try {
					if (Double.parseDouble(source.toString().trim()) < 0.0) continue;
				} catch (NumberFormatException e) {
					// 数でない ID は残す
				}
			}
			list.add(point3s[ii]);
		}
		return systemArraycopy(list);
	}

	/**
	 * 元データ（列の文字列の配列、またはカンマ区切りの行）の列ごとの最大のバイト数（MS932）。
	 */
	public static int[] getMaxColumnByte(Point3s[] point3s) {
		int[] maxByte = new int[0];
		for (int ii = 0; ii < point3s.length; ii++) {
			Object source = point3s[ii].getSource();
			String[] column;
			if (source instanceof String[]) column = (String[]) source;
			else if (source != null) column = source.toString().split(",", -1);
			else continue;
			if (column.length > maxByte.length) maxByte = Arrays.copyOf(maxByte, column.length);
			for (int jj = 0; jj < column.length; jj++) {
				if (column[jj] == null) continue;
				int length;
				try {
					length = column[jj].getBytes("MS932").length;
				} catch (UnsupportedEncodingException e) {
					length = column[jj].length();
				}
				if (length > maxByte[jj]) maxByte[jj] = length;
			}
		}
		return maxByte;
	}

	/**
	 * 経緯度（Ｘ＝経度、Ｙ＝緯度、度）の点を平面直角座標にする。
	 * 変換できない点があればそこで止めて false（それまでの点は変換済み）。
	 */
	public static boolean transformToXY(Point3s[] point3s, int zone) {
		for (int ii = 0; ii < point3s.length; ii++) {
			if (!Point3dUtil.transformToXY(point3s[ii], zone)) return false;
		}
		return true;
	}

	/**
	 * 点を１行に 番号（１から）,x,y,z,元データ（なければ空）でテキストに書く（MS932）。
	 * @param decimalPlaceXy ＸＹの小数の桁数
	 * @param isElevation1 true なら標高を小数１桁、false ならＸＹと同じ桁数で書く
	 * @param reportable 書けなかったときの通知先（null 可）
	 * @return 書けたら true
	 */
	public static boolean saveTxtFile0(Point3s[] point3s, File file, int decimalPlaceXy, boolean isElevation1, Reportable reportable) {
		int decimalPlaceZ = isElevation1 ? 1 : decimalPlaceXy;
		try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "MS932"))) {
			for (int ii = 0; ii < point3s.length; ii++) {
				Object source = point3s[ii].getSource();
				writer.println((ii + 1) + "," + Fmt.fmt(point3s[ii].x, decimalPlaceXy) + "," + Fmt.fmt(point3s[ii].y, decimalPlaceXy) + ","
						+ Fmt.fmt(point3s[ii].z, decimalPlaceZ) + "," + ((source == null) ? "" : source.toString()));
			}
			if (writer.checkError()) throw new IOException("write error");
			return true;
		} catch (IOException e) {
			ErrorLog.println("Point3sUtil::saveTxtFile0 " + e);
			if (reportable != null) reportable.report(4, file.getAbsolutePath() + " を保存できません");
			return false;
		}
	}
}
