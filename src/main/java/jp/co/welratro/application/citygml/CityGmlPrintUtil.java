package jp.co.welratro.application.citygml;

import java.io.PrintStream;

import javax.vecmath.Point3d;

import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Coordinate;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 * ＣｉｔｙＧＭＬ出力用のユーティリティクラス。<br>
 */
public class CityGmlPrintUtil
{
	// デフォルトの小数点以下の桁数
	private static final int DECIMAL_PLACE_1 = 1;	
	/**
	 * Plane coordinates X and Y are written with two decimals.
	 */
	private static final int DECIMAL_PLACE_2 = 2;	
	/**
	 * Real elevations are written with three decimals. The 0.0 placeholder uses DECIMAL_PLACE_1.
	 */
	private static final int DECIMAL_PLACE_3 = 3;	

	// 標高がない場合のデフォルトの高さ(0.0)
	private static final double ELEVATION_ZERO = 0.0;

	/**
	 * インデントをつけて印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param string			印字文字列
	 */
	public static void printOneLine(PrintStream stream, int depth, String string)
	{
		// One tab per level. A depth of zero or less prints the string with no indent.
		for (int ii=0; ii<depth; ++ii) {
			stream.print('\t');
		}
		stream.println(string);
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：ｂｏｕｎｄｅｄＢｙ＞を印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param box				矩形
	 * @param coordSystemNumber	座標系の番号
	 */
	public static void printGmlBoundedBy(PrintStream stream, int depth, Rect3d box, int coordSystemNumber)
	{
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:boundedBy>");
		String line = "<gml:Envelope srsName=\"";
		
		line += "http://www.opengis.net/def/crs/EPSG/0/";
		// The srsName is built from the EPSG code mapped from the coordinate system number.
		line += Coordinate.getEpsgFromCoordSystemNumberJgd2011(coordSystemNumber);
		
		// The dimension is always declared as 3. That is why a placeholder elevation is still
		// written when Z is undefined.
		line += "\" srsDimension=\"3\">";
		CityGmlPrintUtil.printOneLine(stream, depth+1, line);
	
		// Y, X, Z の順番で出力する（高さが未定義なら 0.0）
		if (box.minZ > -999.0) {
			String lowerCorner = "<gml:lowerCorner>" +
									box.minY + " " +
									box.minX + " " +
									box.minZ + "</gml:lowerCorner>";
			CityGmlPrintUtil.printOneLine(stream, depth+2, lowerCorner);
			
			String upperCorner = "<gml:upperCorner>" +
									box.maxY + " " +
									box.maxX + " " +
									box.maxZ + "</gml:upperCorner>";
			CityGmlPrintUtil.printOneLine(stream, depth+2, upperCorner);
		} else {
			String lowerCorner = "<gml:lowerCorner>" +
									box.minY + " " +
									box.minX + " " +
									CityGmlPrintUtil.ELEVATION_ZERO + "</gml:lowerCorner>";
			CityGmlPrintUtil.printOneLine(stream, depth+2, lowerCorner);
			
			String upperCorner = "<gml:upperCorner>" +
									box.maxY + " " +
									box.maxX + " " +
									CityGmlPrintUtil.ELEVATION_ZERO + "</gml:upperCorner>";
			CityGmlPrintUtil.printOneLine(stream, depth+2, upperCorner);
		}
		CityGmlPrintUtil.printOneLine(stream, depth+1, "</gml:Envelope>");
		CityGmlPrintUtil.printOneLine(stream, depth, "</gml:boundedBy>");
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：ＭｕｌｔｉＳｕｒｆａｃｅ＞を印字する。<br>
	 *  領域座標からＧＭＬを作成する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param idSet				ＩＤ集合
	 * @param polygon			領域座標
	 * @param info				チェック情報
	 */
	public static void printGmlMultiSurface(PrintStream stream, int depth, CityGmlPrintId idSet, PolygonOutside polygon, CheckInfo info)
	{
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:MultiSurface>");
		CityGmlPrintUtil.printOneLine(stream, depth+1, "<gml:surfaceMember>");
		{
			CityGmlPrintUtil.printGmlPolygon(stream, depth+2, idSet, polygon, info);
		}
		CityGmlPrintUtil.printOneLine(stream, depth+1, "</gml:surfaceMember>");
		CityGmlPrintUtil.printOneLine(stream, depth, "</gml:MultiSurface>");
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：ＭｕｌｔｉＳｕｒｆａｃｅ＞を印字する。<br>
	 *  折れ線からＧＭＬを作成する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param idSet				ＩＤ集合
	 * @param line				折れ線
	 * @param info				チェック情報
	 */
	public static void printGmlMultiSurface(PrintStream stream, int depth, CityGmlPrintId idSet, Polyline3d line, CheckInfo info)
	{
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:MultiSurface>");
		CityGmlPrintUtil.printOneLine(stream, depth+1, "<gml:surfaceMember>");
		{
			CityGmlPrintUtil.printGmlPolygon(stream, depth+2, idSet, line, info);
		}
		CityGmlPrintUtil.printOneLine(stream, depth+1, "</gml:surfaceMember>");
		CityGmlPrintUtil.printOneLine(stream, depth, "</gml:MultiSurface>");
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：Ｐｏｌｙｇｏｎ＞を印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param idSet				ＩＤ集合
	 * @param polygon			領域座標
	 * @param info				チェック情報
	 */
	public static void printGmlPolygon(PrintStream stream, int depth, CityGmlPrintId idSet, PolygonOutside polygon, CheckInfo info)
	{
		String cPol = "";
		if (idSet != null) {
			// The id text from idSet is appended right after the tag name. A null idSet leaves a
			// bare tag.
			cPol = idSet.createSpaceAndString("pol");
		}
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:Polygon" + cPol + ">");
		{
			// The exterior ring comes from createPolyline3d. It goes through the same closure and
			// point-count checks as the interior rings.
			Polyline3d line = polygon.createPolyline3d();
			CityGmlPrintUtil.printOneLine(stream, depth+1, "<gml:exterior>");
			{
				CityGmlPrintUtil.printGmlLinearRing(stream, depth+2, idSet, line, info);
			}
			CityGmlPrintUtil.printOneLine(stream, depth+1, "</gml:exterior>");
			int insideSize = polygon.getInsideSize();
			for (int ii=0; ii<insideSize; ++ii) {
				line = polygon.createInsidePolyline3d(ii);
				// Each interior ring is printed in the reverse of the point order that
				// createInsidePolyline3d returns. The exterior ring keeps the order from
				// createPolyline3d.
				line.reverse();
				CityGmlPrintUtil.printOneLine(stream, depth+1, "<gml:interior>");
				{
					CityGmlPrintUtil.printGmlLinearRing(stream, depth+2, idSet, line, info);
				}
				CityGmlPrintUtil.printOneLine(stream, depth+1, "</gml:interior>");
			}
		}
		CityGmlPrintUtil.printOneLine(stream, depth, "</gml:Polygon>");
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：Ｐｏｌｙｇｏｎ＞を印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param idSet				ＩＤ集合
	 * @param line				折れ線
	 * @param info				チェック情報
	 */
	public static void printGmlPolygon(PrintStream stream, int depth, CityGmlPrintId idSet, Polyline3d line, CheckInfo info)
	{
		String cPol = "";
		if (idSet != null) {
			cPol = idSet.createSpaceAndString("pol");
		}
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:Polygon" + cPol + ">");
		{
			CityGmlPrintUtil.printOneLine(stream, depth+1, "<gml:exterior>");
			{
				CityGmlPrintUtil.printGmlLinearRing(stream, depth+2, idSet, line, info);
			}
			CityGmlPrintUtil.printOneLine(stream, depth+1, "</gml:exterior>");
		}
		CityGmlPrintUtil.printOneLine(stream, depth, "</gml:Polygon>");
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：ＬｉｎｅａｒＲｉｎｇ＞を印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param idSet				ＩＤ集合
	 * @param line				折れ線
	 * @param info				チェック情報
	 */
	public static void printGmlLinearRing(PrintStream stream, int depth, CityGmlPrintId idSet, Polyline3d line, CheckInfo info)
	{
		int n = line.size();
		// Fewer than four points is only logged. The ring is still printed with whatever points it
		// has.
		if (n < 4) {
			ErrorLog.println("CityGmlPrintUtil::printGmlLinearRing few coordN = " + n);
			// 異常ではあるが、、、処理は続ける
		}
		double [] x = line.getX();
		double [] y = line.getY();
		double [] z = line.getZ();
		// Only the first and last points are compared, so a ring with a gap is still written as
		// is. When info is given, the gap is also recorded there, with the last point as its
		// location.
		if (! Geom3d.isSame(x[0], y[0], z[0], x[n-1], y[n-1], z[n-1])) {
			ErrorLog.println("CityGmlPrintUtil::printGmlLinearRing not closed");
			// 異常ではあるが、、、処理は続ける
			if (info != null) {
				// The cloned line is handed to info as the context of the report.
				Polyline3d inLine = (Polyline3d)(line.clone());
				Point3d pp = new Point3d(x[n-1], y[n-1], z[n-1]);
				info.addInfo(0, "CityGmlPrintUtil::printGmlLinearRing not closed", inLine, pp, inLine);
			}
		}
		String cPol = "";
		if (idSet != null) {
			// The ring takes its id with the "line" key. The enclosing Polygon uses "pol".
			cPol = idSet.createSpaceAndString("line");
		}
		
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:LinearRing" + cPol + ">");
		{
			CityGmlPrintUtil.printGmlPosList(stream, depth+1, line, info);
		}
		CityGmlPrintUtil.printOneLine(stream, depth, "</gml:LinearRing>");

		return;
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：ｐｏｓＬｉｓｔ＞を印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param line				折れ線
	 * @param info				チェック情報
	 */
	public static void printGmlPosList(PrintStream stream, int depth, Polyline3d line, CheckInfo info)
	{
		int n = line.size();
		double [] x = line.getX();
		double [] y = line.getY();
		double [] z = line.getZ();
		boolean exist3D = true;
		// The elevation decision is made once for the whole line, not per point. Either every
		// point gets its Z with three decimals, or every point gets the 0.0 placeholder with one
		// decimal.
		if (line.isUndefElevation()) {
			exist3D = false;
		}
		String sList = "";
		for(int ii=0; ii<n; ++ii) {
			// Y is written before X, the same order used for the envelope corners and for gml:pos.
			// Keep all three in step if this changes.
			sList += Fmt.fmt(y[ii], CityGmlPrintUtil.DECIMAL_PLACE_2);		// 小数点以下2桁
			sList += " ";
			sList += Fmt.fmt(x[ii], CityGmlPrintUtil.DECIMAL_PLACE_2);		// 小数点以下2桁
			sList += " ";
			if (exist3D) {
				sList += Fmt.fmt(z[ii], CityGmlPrintUtil.DECIMAL_PLACE_3);
			} else {
				sList += Fmt.fmt(CityGmlPrintUtil.ELEVATION_ZERO, CityGmlPrintUtil.DECIMAL_PLACE_1);
			}
			sList += " ";
		}
		// Removes the single space appended after the last point. The list then ends with that
		// point's elevation.
		sList = sList.substring(0, sList.length()-1);
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:posList>" + sList + "</gml:posList>");
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：Ｐｏｉｎｔ＞を印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param idSet				ＩＤ集合
	 * @param pp				点座標
	 */
	public static void printGmlPoint(PrintStream stream, int depth, CityGmlPrintId idSet, Point3d pp)
	{
		String cPos = "";
		if (idSet != null) {
			cPos = idSet.createSpaceAndString("pos");
		}
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:Point" + cPos + ">");
		String sList = "";
		sList += Fmt.fmt(pp.y, CityGmlPrintUtil.DECIMAL_PLACE_2);	// 小数点以下2桁
		sList += " ";
		sList += Fmt.fmt(pp.x, CityGmlPrintUtil.DECIMAL_PLACE_2);	// 小数点以下2桁
		sList += " ";
		// This uses the same -999.0 threshold as the envelope. A point with no elevation gets 0.0
		// with one decimal instead of three.
		if (pp.z > -999.0) {
			sList += Fmt.fmt(pp.z, CityGmlPrintUtil.DECIMAL_PLACE_3);
		} else {
			sList += Fmt.fmt(CityGmlPrintUtil.ELEVATION_ZERO, CityGmlPrintUtil.DECIMAL_PLACE_1);
		}
		CityGmlPrintUtil.printOneLine(stream, depth+1, "<gml:pos>" + sList + "</gml:pos>");
		CityGmlPrintUtil.printOneLine(stream, depth, "</gml:Point>");
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：ＭｕｌｔｉＰｏｉｎｔ＞を印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param idSet				ＩＤ集合
	 * @param pp				点座標
	 */
	public static void printGmlMultiPoint(PrintStream stream, int depth, CityGmlPrintId idSet, Point3d pp)
	{
		String cPos = "";
		if (idSet != null) {
			cPos = idSet.createSpaceAndString("pos");
		}
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:MultiPoint" + cPos + ">");
		CityGmlPrintUtil.printOneLine(stream, depth+1, "<gml:pointMember>");
		{
			// The same idSet and "pos" key are passed to both the MultiPoint and the inner Point.
			CityGmlPrintUtil.printGmlPoint(stream, depth+2, idSet, pp);
		}
		CityGmlPrintUtil.printOneLine(stream, depth+1, "</gml:pointMember>");
		CityGmlPrintUtil.printOneLine(stream, depth, "</gml:MultiPoint>");
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：ＭｕｌｔｉＣｕｒｖｅ＞を印字する。<br>
	 *  折れ線配列からＧＭＬを作成する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param lines				折れ線配列
	 * @param info				チェック情報
	 */
	public static void printGmlMultiCurve(PrintStream stream, int depth, Polyline3d [] lines, CheckInfo info)
	{
		// A null or empty array writes nothing at all, not an empty MultiCurve. The single-line
		// overload has no such check.
		if (lines == null || lines.length == 0) {
			ErrorLog.println("CityGmlPrintUtil::printGmlMultiCurve polyline3d is null");
			return;
		}
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:MultiCurve>");
		for(int k=0; k<lines.length; ++k) {
			Polyline3d line3d = lines[k];
			CityGmlPrintUtil.printGmlCurveMember(stream, depth+1, line3d, info);
		}
		CityGmlPrintUtil.printOneLine(stream, depth, "</gml:MultiCurve>");
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：ＭｕｌｔｉＣｕｒｖｅ＞を印字する。<br>
	 * 		折れ線からＧＭＬを作成する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param line				折れ線
	 * @param info				チェック情報
	 */
	public static void printGmlMultiCurve(PrintStream stream, int depth, Polyline3d line, CheckInfo info)
	{
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:MultiCurve>");
		{
			CityGmlPrintUtil.printGmlCurveMember(stream, depth+1, line, info);
		}
		CityGmlPrintUtil.printOneLine(stream, depth, "</gml:MultiCurve>");
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：ｃｕｒｖｅＭｅｍｂｅｒ＞を印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param line				折れ線
	 * @param info				チェック情報
	 */
	public static void printGmlCurveMember(PrintStream stream, int depth, Polyline3d line, CheckInfo info)
	{
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:curveMember>");
		{
			CityGmlPrintUtil.printGmlLineString(stream, depth+1, line, info);
		}
		CityGmlPrintUtil.printOneLine(stream, depth, "</gml:curveMember>");
	}

	/**
	 * ＧＭＬタグ　＜ｇｍｌ：ＬｉｎｅＳｔｒｉｎｇ＞を印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param line				折れ線
	 * @param info				チェック情報
	 */
	public static void printGmlLineString(PrintStream stream, int depth, Polyline3d line, CheckInfo info)
	{
		int n = line.size();
		if (n < 2) {
			ErrorLog.println("CityGmlPrintUtil::printGmlLineString few coordN = " + n);
			// 異常ではあるが、、、処理は続ける
		}
		double [] x = line.getX();
		double [] y = line.getY();
		double [] z = line.getZ();
		// Every pair of points is compared, so the cost grows with the square of the point count.
		// Only the pair made of the first and last point may coincide. Any other equal pair is
		// reported to info once per pair. With a null info nothing is reported, and the LineString
		// is printed either way.
		for (int ii=0; ii<n-1; ++ii) {
			for (int jj=ii+1; jj<n; ++jj) {
				if (Geom3d.isSame(x[ii], y[ii], z[ii], x[jj], y[jj], z[jj])) {
					if (ii == 0 && jj == n-1) {
						// 一個目と最後が同じは異常ではない
					} else {
						if (info != null) {
							Polyline3d inLine = (Polyline3d)line.clone();
							Point3d pp = new Point3d(x[jj], y[jj], z[jj]);
							String sinfo = "CityGmlPrintUtil::printGmlLineString coordinate is same for ii = " + ii + " jj = " + jj;
							info.addInfo(0, sinfo, inLine, pp, inLine);
							// 異常ではあるが、、、処理は続ける
						}
					}
				}
			}
		}
		CityGmlPrintUtil.printOneLine(stream, depth, "<gml:LineString>");
		CityGmlPrintUtil.printGmlPosList(stream, depth+1, line, info);
		CityGmlPrintUtil.printOneLine(stream, depth, "</gml:LineString>");

		return;
	}

	/**
	 * ＧＭＬタグを印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param tag				ＧＭＬタグ
	 * @param value				値
	 */
	public static void printTagAndValue(PrintStream stream, int depth, String tag, String value)
	{
		// These checks only write a warning, and printing goes on unchanged. A null value skips
		// the checks, and string concatenation turns it into the text null.
		if (value != null) {
			if (value.length() == 0) {
				Chk.wrt("CityGmlPrintUtil::printTagAndValue string length is zero");
			} else if (value.charAt(0) == ' ') {
				Chk.wrt("CityGmlPrintUtil::printTagAndValue first char is space for value = [" + value + "]");
			}
		}
		String str = "";
		str += "<";
		str += tag;
		str += ">";
		str += value;
		str += "</";
		str += tag;
		str += ">";
		CityGmlPrintUtil.printOneLine(stream, depth, str);
	}

	/**
	 * ＧＭＬタグ属性付きを印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param tag				ＧＭＬタグ
	 * @param value				値
	 * @param attribute			属性
	 */
	public static void printTagAndValue(PrintStream stream, int depth, String tag, String value, String attribute)
	{
		if (value != null) {
			if (value.length() == 0) {
				Chk.wrt("CityGmlPrintUtil::printTagAndValue string length is zero");
			} else if (value.charAt(0) == ' ') {
				Chk.wrt("CityGmlPrintUtil::printTagAndValue first char is space for value = [" + value + "]");
			}
		}
		String str = "";
		str += "<";
		str += tag;
		// A null or empty attribute adds nothing, so the tag stays as <tag> with no trailing
		// space.
		if (attribute != null && attribute.length() > 0) {
			str += " ";
			str += attribute;
		}
		str += ">";
		str += value;
		str += "</";
		str += tag;
		str += ">";
		CityGmlPrintUtil.printOneLine(stream, depth, str);
	}
	
	/**
	 * 角度など実数の値を、四捨五入した整数として書く。
	 * @param stream			出力先
	 * @param depth			インデント
	 * @param tag				タグ
	 * @param value			値
	 */
	public static void printTagAndValue(PrintStream stream, int depth, String tag, double value)
	{
		CityGmlPrintUtil.printTagAndValue(stream, depth, tag, (int) Math.round(value));
	}

	/**
	 * ＧＭＬタグを印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param tag				ＧＭＬタグ
	 * @param value				値
	 */
	public static void printTagAndValue(PrintStream stream, int depth, String tag, int value)
	{
		String str = "";
		str += "<";
		str += tag;
		str += ">";
		str += value;
		str += "</";
		str += tag;
		str += ">";
		CityGmlPrintUtil.printOneLine(stream, depth, str);
	}

	/**
	 * ＧＭＬタグ属性付きを印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param tag				ＧＭＬタグ
	 * @param value				値
	 * @param attribute			属性
	 */
	public static void printTagAndValue(PrintStream stream, int depth, String tag, int value, String attribute)
	{
		String str = "";
		str += "<";
		str += tag;
		// A null or empty attribute adds nothing, so the tag stays as <tag> with no trailing
		// space.
		if (attribute != null && attribute.length() > 0) {
			str += " ";
			str += attribute;
		}
		str += ">";
		str += value;
		str += "</";
		str += tag;
		str += ">";
		CityGmlPrintUtil.printOneLine(stream, depth, str);
	}

	/**
	 * ＧＭＬタグを印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param tag				ＧＭＬタグ
	 * @param value				値
	 * @param decimal			小数点以下の桁数
	 */
	public static void printTagAndValue(PrintStream stream, int depth, String tag, double value, int decimal)
	{
		String str = "";
		str += "<";
		str += tag;
		str += ">";
		// The caller chooses the decimal places. For example, decimal 2 gives two digits after the
		// point, the same as the X and Y coordinates.
		str += Fmt.fmt(value, decimal);
		str += "</";
		str += tag;
		str += ">";
		CityGmlPrintUtil.printOneLine(stream, depth, str);
	}

	/**
	 * ＧＭＬタグを単位（ｍ）付きで印字する。<br>
	 * @param stream			出力ストリーム
	 * @param depth				階層
	 * @param tag				ＧＭＬタグ
	 * @param value				値
	 * @param decimal			小数点以下の桁数
	 */
	public static void printTagAndValue_uom_m(PrintStream stream, int depth, String tag, double value, int decimal)
	{
		String str = "";
		str += "<";
		str += tag;
		// The unit is always metres. The value is formatted with the caller's number of decimals.
		str += " uom=\"m\">";
		str += Fmt.fmt(value, decimal);
		str += "</";
		str += tag;
		str += ">";
		CityGmlPrintUtil.printOneLine(stream, depth, str);
	}



}
