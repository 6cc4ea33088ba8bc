package ixdefen.file.dxf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.TriPoint;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * TIN（三角形）を DXF ファイルに書く。
 * <p>ENTITIES セクションだけの DXF で、三角形ごとに 3DFACE（3点目を4点目にも書く）、
 * または三角形の辺を閉じた3Dポリラインにする。画層は「TIN」。座標は小数3桁。</p>
 */
public class TINDxfWriter {

	/** 画層名 */
	static final String LAYER_TIN = "TIN";
	/** 座標の小数の桁数 */
	static final int DECIMAL_PLACE = 3;

	private final ArrayList<TriPoint> triPointList;

	/**
	 * @param capacity 書く三角形の数の見込み
	 */
	public TINDxfWriter(int capacity) {
		triPointList = new ArrayList<TriPoint>(Math.max(capacity, 1));
	}

	/** 三角形を加える */
	public void addTriPoint(TriPoint[] triPoint) {
		for (int ii = 0; ii < triPoint.length; ii++) {
			triPointList.add(triPoint[ii]);
		}
	}

	/** 三角形(TriPoint)のリストを加える */
	public void addTriPoint(ArrayList triPoint) {
		for (int ii = 0; ii < triPoint.size(); ii++) {
			triPointList.add((TriPoint)triPoint.get(ii));
		}
	}

	/**
	 * DXF ファイルに書く。保存の報告は呼び出し側がする。
	 * @param fullName 保存先
	 * @param colorNumber 色番号 (AutoCAD の色番号、1は赤、4はシアン)
	 * @param is3dPolyline true ならば三角形の辺を閉じた3Dポリラインで、false ならば 3DFACE で書く
	 * @param sourceName 元のデータの名前. null でなければコメントに書く
	 * @param reportable 報告先
	 * @param isLimited ライセンスがないとき true（10個のうち8個だけ書く）
	 * @return 書けたとき true
	 */
	public boolean writeDxfFile(String fullName, int colorNumber, boolean is3dPolyline, String sourceName,
		Reportable reportable, boolean isLimited) {

		File file = new File(fullName);
		try (PrintStream ps = new PrintStream(file)) {
			if (sourceName != null) {
				pair(ps, 999, sourceName);
			}
			pair(ps, 0, "SECTION");
			pair(ps, 2, "ENTITIES");
			for (int ii = 0; ii < triPointList.size(); ii++) {
				if (!Util.isLicense80Output(ii, isLimited)) {
					continue;
				}
				TriPoint triPoint = triPointList.get(ii);
				Point3d[] apex = { triPoint.apex0, triPoint.apex1, triPoint.apex2 };
				if (is3dPolyline) {
					pair(ps, 0, "POLYLINE");
					pair(ps, 8, LAYER_TIN);
					pair(ps, 62, Integer.toString(colorNumber));
					pair(ps, 66, "1");
					pair(ps, 70, "9");
					for (int kk = 0; kk < 3; kk++) {
						pair(ps, 0, "VERTEX");
						pair(ps, 8, LAYER_TIN);
						point(ps, 0, apex[kk]);
						pair(ps, 70, "32");
					}
					pair(ps, 0, "SEQEND");
					pair(ps, 8, LAYER_TIN);
				} else {
					pair(ps, 0, "3DFACE");
					pair(ps, 8, LAYER_TIN);
					pair(ps, 62, Integer.toString(colorNumber));
					for (int kk = 0; kk < 4; kk++) {
						point(ps, kk, apex[Math.min(kk, 2)]);
					}
				}
			}
			pair(ps, 0, "ENDSEC");
			pair(ps, 0, "EOF");
		} catch (FileNotFoundException e) {
			reportable.report(4, "ファイル" + file.getAbsolutePath() + "を開くことができません");
			return false;
		}
		if (isLimited) {
			reportable.report(4, file.getAbsolutePath() + " ライセンスが設定されていないので、一部の三角形しか保存していません");
		}
		return true;
	}

	private static void pair(PrintStream ps, int code, String value) {
		ps.println(code);
		ps.println(value);
	}

	private static void point(PrintStream ps, int index, Point3d point) {
		pair(ps, 10 + index, Fmt.fmt(point.x, DECIMAL_PLACE));
		pair(ps, 20 + index, Fmt.fmt(point.y, DECIMAL_PLACE));
		pair(ps, 30 + index, Fmt.fmt(point.z, DECIMAL_PLACE));
	}
}
