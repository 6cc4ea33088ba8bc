package ixdefen.main.jpgis;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * テスト用の小さな法務局の地図XML。筆が1つ(地番 12-3、4点の正方形)、筆界点4つ、基準点1つ。
 * X は北、Y は東。
 */
public final class MinjiXml {

	private MinjiXml() {
	}

	public static File write(File folder, String name) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<地図 xmlns=\"http://www.moj.go.jp/MINJI/tizuxml\" xmlns:zmn=\"http://www.moj.go.jp/MINJI/tizuzumen\">\n");
		sb.append("<座標系>公共座標9系</座標系>\n<空間属性>\n");
		double[][] p = { { 100, 200 }, { 100, 210 }, { 110, 210 }, { 110, 200 }, { 90, 190 } };
		for (int ii = 0; ii < p.length; ii++) {
			sb.append("<zmn:GM_Point id=\"P" + (ii + 1) + "\"><zmn:GM_Point.position><zmn:DirectPosition><zmn:X>" + p[ii][0]
					+ "</zmn:X><zmn:Y>" + p[ii][1] + "</zmn:Y></zmn:DirectPosition></zmn:GM_Point.position></zmn:GM_Point>\n");
		}
		sb.append("<zmn:GM_Curve id=\"C1\"><zmn:GM_Curve.segment><zmn:GM_LineString><zmn:GM_LineString.controlPoint><zmn:GM_PointArray>\n");
		for (int k : new int[] { 1, 2, 3, 4, 1 }) {
			sb.append("<zmn:GM_PointArray.column><zmn:GM_Position.indirect><zmn:GM_PointRef.point idref=\"P" + k
					+ "\"/></zmn:GM_Position.indirect></zmn:GM_PointArray.column>\n");
		}
		sb.append("</zmn:GM_PointArray></zmn:GM_LineString.controlPoint></zmn:GM_LineString></zmn:GM_Curve.segment></zmn:GM_Curve>\n");
		sb.append("<zmn:GM_Surface id=\"S1\"><zmn:GM_Surface.patch><zmn:GM_Polygon><zmn:GM_Polygon.boundary><zmn:GM_SurfaceBoundary>"
				+ "<zmn:GM_SurfaceBoundary.exterior><zmn:GM_Ring><zmn:GM_CompositeCurve.generator idref=\"C1\"/></zmn:GM_Ring>"
				+ "</zmn:GM_SurfaceBoundary.exterior></zmn:GM_SurfaceBoundary></zmn:GM_Polygon.boundary></zmn:GM_Polygon>"
				+ "</zmn:GM_Surface.patch></zmn:GM_Surface>\n");
		sb.append("</空間属性>\n<主題属性>\n");
		sb.append("<筆 id=\"H1\"><地番>12-3</地番><形状 idref=\"S1\"/></筆>\n");
		for (int ii = 1; ii <= 4; ii++) {
			sb.append("<筆界点 id=\"B" + ii + "\"><点番号>" + ii + "</点番号><形状 idref=\"P" + ii + "\"/></筆界点>\n");
		}
		sb.append("<基準点 id=\"K1\"><名称>T1</名称><形状 idref=\"P5\"/></基準点>\n");
		sb.append("</主題属性>\n</地図>\n");
		File file = new File(folder, name);
		Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
