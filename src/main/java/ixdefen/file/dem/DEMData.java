package ixdefen.file.dem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.util.EncodingSet;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * DEM（標高点）のデータ。
 * <p>DEMファイル(.dem)は1行1点のテキスト。算数座標では「x,y,z」、
 * 測量座標では「X(北),Y(東),Z」（算数座標の y,x,z の順）。</p>
 */
public class DEMData {

	/** ファイル名（表示用） */
	private String name;
	/** 点 */
	private final ArrayList<Point3d> points;

	/** 空のデータ */
	public DEMData() {
		this(1000);
	}

	/**
	 * 空のデータ
	 * @param capacity 点数の見込み
	 */
	public DEMData(int capacity) {
		this.name = null;
		this.points = new ArrayList<Point3d>(Math.max(capacity, 1));
	}

	/**
	 * 点の配列からデータをつくる（配列の点をそのまま持つ）。
	 * @param name ファイル名
	 * @param point3d 点の配列（Point3c も可）
	 */
	public DEMData(String name, Point3d[] point3d) {
		this.name = name;
		this.points = new ArrayList<Point3d>((point3d == null) ? 1 : point3d.length);
		if (point3d != null) {
			this.points.addAll(Arrays.asList(point3d));
		}
	}

	public String getName() {
		return name;
	}

	/** 点を足す */
	public void addPoint(double x, double y, double z) {
		points.add(new Point3d(x, y, z));
	}

	/** 点の配列。点がないときはnull */
	public Point3d[] getPoints() {
		if (points.isEmpty()) {
			return null;
		}
		return points.toArray(new Point3d[points.size()]);
	}

	/**
	 * DEMファイルに保存する（Windows-31J、1行1点、カンマ区切り）。
	 * @param fullName 保存先のパス
	 * @param isSurvey trueのとき測量座標の順（X(北),Y(東),Z）、falseのとき算数座標の順（x,y,z）
	 * @param decimalPlace 小数点以下の桁数
	 * @param reportable 報告先
	 * @return 保存したときtrue
	 */
	public boolean saveFileDem(String fullName, boolean isSurvey, int decimalPlace, Reportable reportable) {
		File file = new File(fullName);
		if (points.isEmpty()) {
			reportable.report(4, file.getAbsolutePath() + " 保存する点がありません");
			return false;
		}
		try (PrintStream ps = new PrintStream(file, EncodingSet.ENCODING_WINDOWS_31J)) {
			for (int ii = 0; ii < points.size(); ii++) {
				Point3d p = points.get(ii);
				double first = isSurvey ? p.y : p.x;
				double second = isSurvey ? p.x : p.y;
				ps.println(Fmt.fmt(first, decimalPlace) + "," + Fmt.fmt(second, decimalPlace) + "," + Fmt.fmt(p.z, decimalPlace));
			}
			if (ps.checkError()) {
				reportable.report(4, "ファイル" + file.getAbsolutePath() + "に書き込むことができません");
				return false;
			}
		} catch (FileNotFoundException | UnsupportedEncodingException e) {
			reportable.report(4, "ファイル" + file.getAbsolutePath() + "を開くことができません");
			return false;
		}
		reportable.reportSave(file, "点数=" + Fmt.insertComma(points.size()));
		return true;
	}

	/** 点を捨てる */
	public void delete() {
		points.clear();
		name = null;
	}
}
