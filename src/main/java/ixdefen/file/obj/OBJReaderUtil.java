package ixdefen.file.obj;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.TriPoint;
import ixdefen.main.LandReport;
import ixdefen.util.StringUtil;

/**
 * Wavefront OBJ を読み、面を三角形にする
 */
public class OBJReaderUtil {

	/**
	 * 頂点(v)と面(f)から三角形を作る。面の頂点番号は「番号/テクスチャ/法線」の最初の番号を使い、負の番号は末尾から数える
	 * @param acceptPolygon 4頂点以上の面を扇形に分けて使う場合true、false なら三角形の面だけ
	 * @return 三角形が無い場合、読めない場合はnull
	 */
	public static TriPoint[] createTriPoint(File file, LandReport landReport, boolean acceptPolygon) {
		ArrayList<Point3d> vertex = new ArrayList<Point3d>();
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		int skipped = 0;
		int lineNumber = 0;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				String[] token = StringUtil.parseSpaceToStrinng(line);
				if (token.length == 0) continue;
				if (token[0].equals("v")) {
					if (token.length < 4 || !StringUtil.isNumberExponent(token[1]) || !StringUtil.isNumberExponent(token[2])
							|| !StringUtil.isNumberExponent(token[3])) {
						landReport.report(4, file.getAbsolutePath() + " " + lineNumber + "行目 頂点が読めません");
						return null;
					}
					vertex.add(new Point3d(Double.parseDouble(token[1]), Double.parseDouble(token[2]),
							Double.parseDouble(token[3])));
				} else if (token[0].equals("f")) {
					int n = token.length - 1;
					if (n < 3 || (n > 3 && !acceptPolygon)) {
						skipped++;
						continue;
					}
					Point3d[] apex = new Point3d[n];
					for (int ii = 0; ii < n; ii++) {
						apex[ii] = getVertex(token[ii + 1], vertex);
						if (apex[ii] == null) {
							landReport.report(4, file.getAbsolutePath() + " " + lineNumber + "行目 頂点番号が読めません");
							return null;
						}
					}
					for (int ii = 1; ii < n - 1; ii++) {
						list.add(new TriPoint(new Point3d(apex[0]), new Point3d(apex[ii]), new Point3d(apex[ii + 1])));
					}
				}
			}
		} catch (IOException e) {
			landReport.report(4, file.getAbsolutePath() + " の読み込みでエラーが発生しました");
			return null;
		}
		if (skipped > 0) {
			landReport.report(4, file.getAbsolutePath() + " 三角形でない面 " + skipped + " 個は使いません");
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new TriPoint[list.size()]);
	}

	private static Point3d getVertex(String token, ArrayList<Point3d> vertex) {
		int slash = token.indexOf('/');
		String number = (slash >= 0) ? token.substring(0, slash) : token;
		if (!StringUtil.isIntegerNumber(number)) return null;
		int index = Integer.parseInt(number);
		index = (index < 0) ? vertex.size() + index : index - 1;
		if (index < 0 || index >= vertex.size()) return null;
		return vertex.get(index);
	}
}
