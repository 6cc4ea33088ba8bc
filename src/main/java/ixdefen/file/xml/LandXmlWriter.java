/*
 * Writes a LandXML document to a UTF-8 file from control points, a grid or TIN surface, sets of
 * contours, and parcels. The public entry passes its arguments to writeFile, which fills in a
 * missing date or time, opens the stream chain, calls writeDocument and reports the save only when
 * no stream error occurred. writeDocument writes the root element for one of three schema
 * versions, then Units, CgPoints, Surfaces (grid, TIN, contours) and Parcels in that fixed order.
 * Every coordinate text puts the y value before the x value. Grid node attributes and the TIN
 * point map carry point ids from the point pass to the face pass, so points must be written before
 * faces.
 */
package ixdefen.file.xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/*** LandXml出力を行うクラス。 ***/
public class LandXmlWriter
{
	/**
	 * Used for the PrintStream; it must match the encoding named in the XML declaration that
	 * writeDocument writes first.
	 */
	private static final String ENCODING_UTF8 = "UTF-8";
	
	/**
	 * writeDocument accepts only these three values; any other value returns false after the XML
	 * declaration has already been written.
	 */
	public static final int SCHEMA_VERSION_1_0 = 0;
	public static final int SCHEMA_VERSION_1_1 = 1;
	public static final int SCHEMA_VERSION_1_2 = 2;
	
	/**
	 * Surface name used when a contour set's first polyline has no String source.
	 */
	private static final String SURFACE_NAME_0 = "0";
	/**
	 * One decimal place is used only for contour elevations; coordinates, areas, centers and
	 * elevation bounds use three.
	 */
	private static final int DECIMAL_PLACE_1 = 1;
	private static final int DECIMAL_PLACE_3 = 3;

/*------*
 | 公開 |
 *------*/

	/*********************
	* LandXMLファイルを出力する。
	* @param  cgPoints       基準点 null可
	* @param  gridXy         TINではなくグリッドで出力する場合のデータ。TIN時はnull
	* @param  contours       等高線 null可
	* @param  tinPoints      TINで出力する場合のデータ。
	*                        グリッドで出力時はnull
	* @param  parcels        筆 null可
	* @param  schemaVersion  スキーマのバージョン SCHEMA_VERSION_xxx
	* @param  date           作成日 yyyy-mm-dd
	* @param  time           作成(定義)時刻 hh:mm:ss
	* @param  surfaceName    サーフェスの名前 grid時のみ意味をもつ
	* @param  fg10thData     false:10分の1を間引きして吐き出す
	* @param  file           ファイル
	* @param  repo           ファイル保存の報告先
	* @return 出力に成功した場合、true。
	*********************
	*/
	public static boolean
	writeLandXml(
		Point3s[]      cgPoints,
		RectGridXY     gridXy,
		Polyline3s[][] contours,
		TriPoint[]     tinPoints,
		Polyline3s[]   parcels,
		int            schemaVersion,
		String         date,
		String         time,
		String         surfaceName,
		boolean        fg10thData,
		File           file,
		Reportable     repo)
	{
		// Arguments are passed on unchanged.
		return writeFile(cgPoints, gridXy, contours, tinPoints,
						 parcels, schemaVersion, date, time,
						 surfaceName, fg10thData, file, repo);
	}

/*------*
 | 内部 |
 *------*/

	/*************
	* XMLファイルへ出力する。
	*************/
	private static boolean
	writeFile(
		Point3s[]      cgPoints,
		RectGridXY     gridXy,
		Polyline3s[][] contours,
		TriPoint[]     tinPoints,
		Polyline3s[]   parcels,
		int            schemaVersion,
		String         date,
		String         time,
		String         surfaceName,
		boolean        fg10thData,
		File           file,
		Reportable     repo)
	{
		// A null or empty date or time is replaced by the current one from Util; both go into the
		// root attributes without escaping.
		if (date == null || date.length() == 0)
			date = Util.getYearMonthDayString();
	
		if (time == null || time.length() == 0)
			time = Util.getHourSecondMinuteString();
	
		try
		{
			// Opening the stream creates or truncates the file before the schema version is
			// checked, so an unknown version leaves a file holding only the XML declaration.
			final FileOutputStream fileOutputStream = new FileOutputStream(file);
			final BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
			// PrintStream does not throw on write errors and only records them for checkError; the
			// constructor can throw UnsupportedEncodingException, an IOException, which is handled
			// below.
			final PrintStream ps = new PrintStream(bos, true, ENCODING_UTF8);
			final boolean fgSuccess = writeDocument(cgPoints, gridXy, contours, tinPoints,
													parcels, schemaVersion, date, time,
													surfaceName, fg10thData, ps, repo);
			// Closing the PrintStream also flushes and closes the buffered and file streams; a
			// write or flush error stays in checkError after the close.
			ps.close();
			// The file counts as saved only if writeDocument accepted the input and the stream
			// recorded no error; only then is repo told.
			final boolean fgSaved = fgSuccess && ps.checkError() == false;
	
			// 保存の報告
			if (fgSaved == true)
				repo.reportSave(file, "");
	
			return fgSaved;
		}
		catch (IOException ioException)
		{
			// An IOException thrown while opening the file ends up here; repo gets no report in
			// this case.
			ErrorLog.println("LandXmlWriter::process00 ioException " + ioException.toString());
			return false;
		}
	}
	
	/*************
	* XML文書を出力する。
	* @param  points      基準点 null可
	* @param  gridXy      TINではなくグリッドで出力する場合のデータ。TIN時はnull
	* @param  contours    等高線 null可
	* @param  tinPoints   TINで出力する場合のデータ。グリッドで出力時はnull
	* @param  parcels     筆 null可
	* @param  schemaVers  スキーマのバージョン SCHEMA_VERSION_xxx
	* @param  date        作成日 yyyy-mm-dd
	* @param  time        作成(定義)時刻 hh:mm:ss
	* @param  surfaceName サーフェスの名前 grid時のみ意味をもつ
	* @param  fg10th      false:10分の1を間引きして吐き出す
	* @param  out         出力ストリーム
	* @param  repo        要素数の報告先
	* @return 出力に成功した場合、true。
	*************/
	private static boolean
	writeDocument(
		Point3s[]      points,
		RectGridXY     gridXy,
		Polyline3s[][] contours,
		TriPoint[]     tinPoints,
		Polyline3s[]   parcels,
		int            schemaVers,
		String         date,
		String         time,
		String         surfaceName,
		boolean        fg10th,
		PrintStream    out,
		Reportable     repo)
	{
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		// The three branches differ only in namespace, schema location and version attribute.
		if (schemaVers == SCHEMA_VERSION_1_0)
		{
			out.println("<LandXML");
			out.println("\txmlns=\"http://www.landxml.org/schema/LandXML-1.0\"");
			out.println("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			out.println("\txsi:schemaLocation=\"http://www.landxml.org/schema/LandXML-1.0 http://www.landxml.org/schema/LandXML-1.0/LandXML-1.0.xsd\"");
			out.println("\tversion=\"1.0\"");
			out.println("\tdate=\"" + date + "\"");
			out.println("\ttime=\"" + time + "\"");
			out.println("\t>");
		}
		else if (schemaVers == SCHEMA_VERSION_1_1)
		{
			out.println("<LandXML");
			out.println("\txmlns=\"http://www.landxml.org/schema/LandXML-1.1\"");
			out.println("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			out.println("\txsi:schemaLocation=\"http://www.landxml.org/schema/LandXML-1.1 http://www.landxml.org/schema/LandXML-1.1/LandXML-1.1.xsd\"");
			out.println("\tversion=\"1.1\"");
			out.println("\tdate=\"" + date + "\"");
			out.println("\ttime=\"" + time + "\"");
			out.println("\t>");
		}
		else if (schemaVers == SCHEMA_VERSION_1_2)
		{
			out.println("<LandXML");
			out.println("\txmlns=\"http://www.landxml.org/schema/LandXML-1.2\"");
			out.println("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			out.println("\txsi:schemaLocation=\"http://www.landxml.org/schema/LandXML-1.2 http://www.landxml.org/schema/LandXML-1.2/LandXML-1.2.xsd\"");
			out.println("\tversion=\"1.2\"");
			out.println("\tdate=\"" + date + "\"");
			out.println("\ttime=\"" + time + "\"");
			out.println("\t>");
		}
		else
		{
			ErrorLog.println("LandXmlWriter::process01 unknown schema version");
			return false;
		}
	
		// The units are always metric, so coordinates, areas and elevations are read as meters.
		out.println("\t<Units>");
		out.println("\t\t<Metric areaUnit=\"squareMeter\" linearUnit=\"meter\" volumeUnit=\"cubicMeter\" temperatureUnit=\"celsius\" pressureUnit=\"HPA\"/>");
		out.println("\t</Units>");
		
		// Top-level children sit one tab deep; surfaces use two tabs because they are nested
		// inside Surfaces.
		final String indentStr = "\t";
	
		if (points != null)
			writeCgPoints(points, fg10th, indentStr, out, repo);
	
		// Any of the three surface inputs opens the Surfaces wrapper. A non-null but empty
		// tinPoints array with the other two null produces an empty Surfaces element.
		if (gridXy != null || tinPoints != null || contours != null)
		{
			out.println("\t<Surfaces>");
	
			if (gridXy != null)
			{
				// A missing name is only logged; escapeAttr returns null, and string concatenation
				// then writes the text null into the attribute.
				if (surfaceName == null || surfaceName.length() == 0)
					ErrorLog.println("LandXmlWriter::process01 surfaceName is null");
	
				out.println("\t\t<Surface name=\"" + escapeAttr(surfaceName) + "\">");
				writeGridSurface(gridXy, fg10th, "\t\t\t", out, repo);
				out.println("\t\t</Surface>");
			}
	
			// A TIN array with no triangles adds no Surface element.
			if (tinPoints != null && tinPoints.length > 0)
				writeTinSurface(tinPoints, fg10th, "\t\t", out, repo);
	
			if (contours != null)
				writeContours(contours, fg10th, "\t\t", out, repo);
	
			out.println("\t</Surfaces>");
		}
	
		if (parcels != null)
			writeParcels(parcels, fg10th, indentStr, out, repo);
	
		out.println("</LandXML>");
	
		// Errors logged inside the sections do not change this result; stream errors are checked
		// by writeFile.
		return true;
	}

	/*************
	* 属性値に使えない文字を実体参照に置き換える。
	*************/
	private static String
	escapeAttr(
		String str)
	{
		// Null is passed through unchanged.
		if (str == null)
			return str;

		// The ampersand must be replaced first, or the entities added by the later replacements
		// would be escaped again; for example a<b becomes a&lt;b, not a&amp;lt;b.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/*************
	* グリッド要素を出力する。
	*************/
	private static void
	writeGridSurface(
		RectGridXY gridXy,
		boolean    fg10th,
		String     indentStr,
		PrintStream out,
		Reportable  repo)
	{
		// elevMin and elevMax come from the grid's own 3D bounds, not from the points that are
		// written.
		final Rect3d rect3d = gridXy.getRect3d();
		final String minZstr = Fmt.fmt(rect3d.minZ, DECIMAL_PLACE_3);
		final String maxZstr = Fmt.fmt(rect3d.maxZ, DECIMAL_PLACE_3);

		out.println(indentStr + "<Definition surfType=\"grid\" elevMin=\"" + minZstr + "\" elevMax=\"" + maxZstr + "\">");
		writeGridContent(gridXy, fg10th, indentStr + "\t", out, repo);
		out.println(indentStr + "</Definition>");
	}

	/*************
	* グリッド要素の詳細(Pnts Faces)を出力する。
	*************/
	private static void
	writeGridContent(
		RectGridXY gridXy,
		boolean    fg10th,
		String     indentStr,
		PrintStream out,
		Reportable  repo)
	{
		out.println(indentStr + "<Pnts>");
		// The result is -1 when the grid has no attribute storage and 0 when no node has an
		// elevation; both cases are only logged, and the faces are still written afterwards.
		final int countP = writeGridPoints(gridXy, fg10th, indentStr + "\t", out);

		if (countP <= 0)
			ErrorLog.println("LandXmlWriter::process03 countP=" + countP);
			
		out.println(indentStr + "</Pnts>");


		out.println(indentStr + "<Faces>");
		// Faces use the ids stored in the node attributes by the point pass, so this call has to
		// come after writeGridPoints.
		final int countF = writeGridFaces(gridXy, indentStr + "\t", out);
		out.println(indentStr + "</Faces>");

		// Level-3 reports; a countP of -1 is reported as it stands.
		repo.report(3, " 要素「P」の数 = " + Fmt.insertComma(countP));
		repo.report(3, " 要素「F」の数 = " + Fmt.insertComma(countF));
	}

	/*************
	* グリッド要素の点要素を出力する。
	* @return 要素の個数。ただし標高のない格子点はスキップされるため、
	*         グリッド格子点の全数とは異なる。属性が使えない場合は-1
	*************/
	private static int
	writeGridPoints(
		RectGridXY gridXy,
		boolean    fg10th,
		String     indentStr,
		PrintStream out)
	{
		// 格子点が属性を持っているかをチェックする
		if (gridXy.hasAttribute() == false)
		{
			// The node attributes serve as the id store, so a grid without them cannot be written.
			ErrorLog.println("LandXmlWriter::processGridPoint0 no attribute for rectGridXy");
			return -1;
		}

		// The node attributes are cleared before ids are assigned, because writeGridPoint skips
		// any node whose attribute is already set.
		gridXy.clearAttribute();

		// countP holds the next id, starting at 1, so countP-1 is the number written; a 3x2 grid
		// with one node at -999 gets ids 1 to 5 and returns 5.
		int countP = 1;

		final int numberX = gridXy.getNumberX();
		final int numberY = gridXy.getNumberY();

		// Row-major order: within each row ids rise along x, and then move on to the next y.
		for  (int gridY=0; gridY<numberY; gridY++)
		{
			for  (int gridX=0; gridX<numberX; gridX++)
			{
				final double altitude = gridXy.getAltitude(gridX, gridY);
				// Values of -999.0 or less mean no elevation. Such nodes get no id and no P
				// element, and every cell that touches them is left out of Faces.
				if (altitude > -999.0)
					countP = writeGridPoint(gridXy, indentStr, countP, gridX, gridY, altitude, out);
			}
		}

		return countP-1;
	}

	/*************
	* 点要素を出力する。
	* @param  gridXy  グリッド
	* @param  indentStr インデント
	* @param  countP  ポイント番号
	* @param  gridX   格子点番号X
	* @param  gridY   格子点番号Y
	* @param  value   標高
	* @param  out     出力ストリーム
	* @return 次のポイント番号
	*************/
	private static int
	writeGridPoint(
		RectGridXY gridXy,
		String indentStr,
		int countP,
		int gridX, int gridY,
		double value,
		PrintStream  out)
	{
		// A node that already has an id keeps it, and countP is returned unchanged so no id is
		// used up.
		final String attr = gridXy.getAttribute(gridX, gridY);

		if (attr != null)
			return countP;

		final String idStr = Integer.toString(countP);
		// The id string stored here is what writeGridFaces later writes into the F elements.
		gridXy.setAttribute(gridX, gridY, idStr);

		final double coordX = gridXy.getCoordX(gridX);
		final double coordY = gridXy.getCoordY(gridY);

		final String coordStr = createCoordinateString(coordX, coordY, value);

		out.println(indentStr + "<P id=\"" + idStr + "\">" + coordStr + "</P>");

		return ++countP;
	}

	/*************
	* グリッド要素の面要素を出力する。
	* @return 要素の個数
	*************/
	private static int
	writeGridFaces(
		RectGridXY gridXy,
		String indentStr,
		PrintStream out)
	{
		// Each cell has its lower-left corner at (gridX1, gridY1) and its upper-right corner at
		// (gridX2, gridY2), with gridX1 = gridX2-1 and gridY1 = gridY2-1.
		int countF = 0;

		final int numberX = gridXy.getNumberX();
		final int numberY = gridXy.getNumberY();

		int gridY1 = 0;
		for  (int gridY2=1; gridY2<numberY; gridY2++)
		{
			int gridX1 = 0;
			// gridX1 has to move on at every continue as well, or it would fall out of step with
			// gridX2. With numberX = 3, gridX2 takes 1 and 2 while gridX1 takes 0 and 1, which
			// gives two cells per row.
			for  (int gridX2=1; gridX2<numberX; gridX2++)
			{
				final String attr1 = gridXy.getAttribute(gridX1, gridY1);	// 左下
				// A cell is written only if all four of its corners have an id.
				if (attr1 == null)
				{
					gridX1++;
					continue;
				}

				final String attr2 = gridXy.getAttribute(gridX2, gridY1);	// 右下
				if (attr2 == null)
				{
					gridX1++;
					continue;
				}

				final String attr3 = gridXy.getAttribute(gridX2, gridY2);	// 右上
				if (attr3 == null)
				{
					gridX1++;
					continue;
				}

				final String attr4 = gridXy.getAttribute(gridX1, gridY2);	// 左上
				if (attr4 == null)
				{
					gridX1++;
					continue;
				}

				// 反時計回りで出力すること
				out.println(indentStr + "<F>" + attr1 + " " + attr2 + " " + attr3 + " " + attr4 + "</F>");
				countF++;
				gridX1++;
			}

			// Keeps gridY1 one row below gridY2.
			gridY1++;
		}

		return countF;
	}

	/*************
	* 二次元座標の文字列を作成する。
	*************/
	private static String
	createCoordinateString(
		double coordX,
		double coordY)
	{
		// With x=10 and y=20, the text for 20 comes first and then the text for 10.
		final String coordXstr = Fmt.fmt(coordY, DECIMAL_PLACE_3);	// 入れ替え
		final String coordYstr = Fmt.fmt(coordX, DECIMAL_PLACE_3);	// 入れ替え

		return coordXstr + " " + coordYstr;
	}

	/*************
	* 三次元座標の文字列を作成する。
	*************/
	private static String
	createCoordinateString(
		double coordX,
		double coordY,
		double coordZ)
	{
		// Same y-then-x order with z last; the TIN point map is keyed by this exact text, so the
		// format must stay the same everywhere it is built.
		final String coordXstr = Fmt.fmt(coordY, DECIMAL_PLACE_3);	// 入れ替え
		final String coordYstr = Fmt.fmt(coordX, DECIMAL_PLACE_3);	// 入れ替え
		final String coordZstr = Fmt.fmt(coordZ, DECIMAL_PLACE_3);

		return coordXstr + " " + coordYstr + " " + coordZstr;
	}

	/*************
	* 基準点情報を出力する。
	*************/
	private static void
	writeCgPoints(
		Point3s[]   points,
		boolean     fg10th,
		String      indentStr,
		PrintStream out,
		Reportable  repo)
	{
		out.println(indentStr + "<CgPoints>");

		int countCgp = 0;
		final String indentStr2 = indentStr + "\t";

		for  (int pIdx=0; pIdx<points.length; pIdx++)
		{
			// With thinning on, indices 9, 19, 29 and so on are skipped: of 25 points, 23 are
			// written and countCgp is 23.
			if (fg10th == false && pIdx % 10 == 9)
				continue;

			String coordStr;
			// Points with z above -999.0 get three values and the others get two, so one CgPoints
			// list can contain both forms.
			if (points[pIdx].z > -999.0)
				coordStr = createCoordinateString(points[pIdx].x, points[pIdx].y, points[pIdx].z);
			else
				coordStr = createCoordinateString(points[pIdx].x, points[pIdx].y);

			out.println(indentStr2 + "<CgPoint>" + coordStr + "</CgPoint>");
			countCgp++;
		}

		out.println(indentStr + "</CgPoints>");
		
		repo.report(3, " 要素「CgPoint」の数 = " + Fmt.insertComma(countCgp));
	}

	/*************
	* 等高線情報を出力する。
	*************/
	private static void
	writeContours(
		Polyline3s[][] contours,
		boolean        fg10th,
		String         indentStr,
		PrintStream    out,
		Reportable     repo)
	{
		// 等高線を出力する
		for (int cntIdx=0; cntIdx<contours.length; cntIdx++)
			writeContourSurface(contours[cntIdx], fg10th, indentStr, out, repo);
	}

	/*************
	* サーフェス要素(等高線)を出力する。
	*************/
	private static void
	writeContourSurface(
		Polyline3s[] contours,
		boolean      fg10th,
		String       indentStr,
		PrintStream  out,
		Reportable   repo)
	{
		// サーフェスの名前を取得する
		String srcName = null;
		// Each contour set needs at least one polyline, because its first polyline's source gives
		// the surface name.
		final Object oSrcName = contours[0].getSource();
		// instanceof already yields false for null, so a null source also falls back to
		// SURFACE_NAME_0.
		if (oSrcName != null && oSrcName instanceof String)
			srcName = (String)oSrcName;
		else
			srcName = SURFACE_NAME_0;

		// Each contour set becomes its own Surface inside the shared Surfaces wrapper, with its
		// lines under SourceData.
		out.println(indentStr + "<Surface name=\"" + escapeAttr(srcName) + "\">");

		final String indentStr2 = indentStr + "\t";
		out.println(indentStr2 + "<SourceData>");

		final String indentStr3 = indentStr2 + "\t";
		out.println(indentStr3 + "<Contours>");

		for (int cntIdx=0; cntIdx<contours.length; cntIdx++)
		{
			// Thinning counts per set, so the 10th, 20th and following polylines of each set are
			// skipped.
			if (fg10th == false && cntIdx % 10 == 9)
				continue;
			else
				writeContour(contours[cntIdx], indentStr3 + "\t", out, repo);
		}

		out.println(indentStr3 + "</Contours>");
		out.println(indentStr2 + "</SourceData>");
		out.println(indentStr  + "</Surface>");

		// The reported count is the full length of the set, which includes thinned polylines and
		// ones that were too short to write.
		repo.report(3,
		            " name = 「" + srcName + "」\u3000要素「Contour」の数 = " + Fmt.insertComma(contours.length));
	}

	/*************
	* 等高線要素を出力する。
	*************/
	private static void
	writeContour(
		Polyline3s polyline3s,
		String     indentStr,
		PrintStream out,
		Reportable  repo)
	{
		// The elevation is taken from the first vertex only and rounded to one decimal place.
		final String elevStr = Fmt.fmt(polyline3s.getFirstZ(), DECIMAL_PLACE_1);

		final int coordN = polyline3s.size();
		// A polyline with fewer than two vertices is logged and writes nothing, not even an empty
		// Contour.
		if (coordN < 2)
		{
			ErrorLog.println("LandXmlWriter::processContour2 coordN=" + coordN);
			return;
		}

		final double[] coordX = polyline3s.getX();
		final double[] coordY = polyline3s.getY();

		// Builds y x pairs separated by spaces; vertices (1,2) and (3,4) give the 2 and the 1,
		// then the 4 and the 3, each with three decimal places. Z is not written, which matches
		// PntList2D.
		final StringBuffer strBul = new StringBuffer();
		for (int cIdx=0; cIdx<coordN; cIdx++)
		{
			if (cIdx > 0)
				strBul.append(" ");
			strBul.append(Fmt.fmt(coordY[cIdx], DECIMAL_PLACE_3));	// 入れ替え
			strBul.append(" ");
			strBul.append(Fmt.fmt(coordX[cIdx], DECIMAL_PLACE_3));	// 入れ替え
		}

		final String coordListStr = strBul.toString();

		out.println(indentStr + "<Contour elev=\"" + elevStr + "\">");
		final String indentStr2 = indentStr + "\t";
		out.println(indentStr2 + "<PntList2D>" + coordListStr + "</PntList2D>");
		out.println(indentStr + "</Contour>");
	}

	/*************
	* サーフェス要素(TIN)を出力する。
	*************/
	private static void
	writeTinSurface(
		TriPoint[]  triPoints,
		boolean     fg10th,
		String      indentStr,
		PrintStream out,
		Reportable  repo)
	{
		// TIN surfaces are always named TIN; surfaceName applies only to the grid.
		out.println(indentStr + "<Surface name=\"TIN\">");
		writeTinDefinition(triPoints, fg10th, indentStr + "\t", out, repo);
		out.println(indentStr + "</Surface>");
	}

	/*************
	* TINコンテントを出力する。
	*************/
	private static void 
	writeTinDefinition(
		TriPoint[]  triPoints,
		boolean     fg10th,
		String      indentStr,
		PrintStream out,
		Reportable  repo)
	{
		// The bounds cover every triangle, including those that thinning later drops from Faces.
		final Rect3d rect3d = new Rect3d();
		rect3d.expand(triPoints);

		final String minZstr = Fmt.fmt(rect3d.minZ, DECIMAL_PLACE_3);
		final String maxZstr = Fmt.fmt(rect3d.maxZ, DECIMAL_PLACE_3);

		out.println(indentStr + "<Definition surfType=\"TIN\" elevMin=\"" + minZstr + "\" elevMax=\"" + maxZstr + "\">");

		final String indentStr2 = indentStr + "\t";
		writeTinContent(triPoints, fg10th, indentStr2, out, repo);

		out.println(indentStr + "</Definition>");
	}

	/*************
	* TINコンテントの詳細(Pnts Faces)を出力する。
	*************/
	private static void 
	writeTinContent(
		TriPoint[]  triPoints,
		boolean     fg10th,
		String      indentStr,
		PrintStream out,
		Reportable  repo)
	{
		out.println(indentStr + "<Pnts>");
		// The map returned from the point pass links each coordinate text to its id, and the face
		// pass looks ids up in it.
		final HashMap pointMap = collectTinPoints(triPoints, indentStr + "\t", out);
		out.println(indentStr + "</Pnts>");

		out.println(indentStr + "<Faces>");
		final int countF = writeTinFaces(triPoints, fg10th, indentStr + "\t", pointMap, out);
		out.println(indentStr + "</Faces>");
		
		// countP is the number of distinct coordinate texts, which equals the number of P elements
		// written.
		final int countP = pointMap.size();
		
		repo.report(3, " TINの要素「P」の数 = " + Fmt.insertComma(countP));
		repo.report(3, " TINの要素「F」の数 = " + Fmt.insertComma(countF));
	}

	/*************
	* TINの点要素を出力する。
	* @return 座標文字列からポイントIDへの連想配列
	*************/
	private static HashMap 
	collectTinPoints(
		TriPoint[]  triPoints,
		String indentStr,
		PrintStream out)
	{
		final HashMap pointMap = new HashMap();

		for (int tIdx=0; tIdx<triPoints.length; tIdx++)
		{
			// Every triangle's vertices are written whatever fg10th is, so thinning removes faces
			// only, and the points of skipped faces stay in Pnts.
			writeTinPoint(triPoints[tIdx].apex0, indentStr, out, pointMap);
			writeTinPoint(triPoints[tIdx].apex1, indentStr, out, pointMap);
			writeTinPoint(triPoints[tIdx].apex2, indentStr, out, pointMap);
		}

		return pointMap;
	}

	/*************
	* 点要素を出力する。
	*************/
	private static void
	writeTinPoint(
		Point3d   point3d,
		String    indentStr,
		PrintStream out,
		HashMap pointMap)
	{
		// Duplicates are found by the formatted text, so vertices that differ only past the third
		// decimal share one id.
		final String coordStr = createCoordinateString(point3d.x, point3d.y, point3d.z);

		if (pointMap.containsKey(coordStr) == true)
			return;

		// Ids run from 1 in the order the points are first seen, because the map size is read
		// before the put.
		final String idStr = Integer.toString(pointMap.size()+1);
		out.println(indentStr + "<P id=\"" + idStr + "\">" + coordStr + "</P>");

		pointMap.put(coordStr, idStr);
	}

	/*************
	* TINの面要素を出力する。
	* @return 面要素の個数
	*************/
	private static int 
	writeTinFaces(
		TriPoint[]  triPoints,
		boolean fg10th,
		String indentStr,
		HashMap pointMap,
		PrintStream out)
	{
		int countF = 0;
		for (int tIdx=0; tIdx<triPoints.length; tIdx++)
		{
			if (fg10th == false && tIdx % 10 == 9)
				continue;
				
			final Point3d apex0 = triPoints[tIdx].apex0;
			final Point3d apex1 = triPoints[tIdx].apex1;
			final Point3d apex2 = triPoints[tIdx].apex2;

			// The same texts are built again for the lookup; because collectTinPoints stored every
			// apex of the same array, the lookups are expected to succeed.
			final String coord0str = createCoordinateString(apex0.x, apex0.y, apex0.z);
			final String coord1str = createCoordinateString(apex1.x, apex1.y, apex1.z);
			final String coord2str = createCoordinateString(apex2.x, apex2.y, apex2.z);

			final String id0 = (String)pointMap.get(coord0str);
			final String id1 = (String)pointMap.get(coord1str);
			final String id2 = (String)pointMap.get(coord2str);

			// A triangle with any vertex missing from the map is logged and skipped, and is not
			// counted.
			if (id0 == null)
			{
				ErrorLog.println("LandXmlWriter::processTin20 null id0");
				continue;
			}

			if (id1 == null)
			{
				ErrorLog.println("LandXmlWriter::processTin20 null id1");
				continue;
			}

			if (id2 == null)
			{
				ErrorLog.println("LandXmlWriter::processTin20 null id2");
				continue;
			}

			// 反時計回りで出力すること
			out.println(indentStr + "<F>" + id0 + " " + id1 + " " + id2 + "</F>");
			countF++;
		}

		return countF;
	}

	/*************
	* 筆の要素を出力する。
	*************/
	private static void
	writeParcels(
		Polyline3s[]tinParcels,
		boolean     fg10th,
		String      indentStr,
		PrintStream out,
		Reportable  repo)
	{
		out.println(indentStr + "<Parcels>");

		final String indentStr2 = indentStr + "\t";
		// The index is passed in for the fallback name, so the first parcel without a String
		// source is named 1.
		for (int pclIdx=0; pclIdx<tinParcels.length; pclIdx++)
			writeParcel(pclIdx, tinParcels[pclIdx], fg10th, indentStr2, out, repo);

		out.println(indentStr + "</Parcels>");
	}

	/*************
	* 筆を出力する。
	*************/
	private static void 
	writeParcel(
		int    pidx,
		Polyline3s polyline3s,
		boolean     fg10th,
		String      indentStr,
		PrintStream out,
		Reportable  repo)
	{
		String parcelName = null;
		final Object oPclName = polyline3s.getSource();
		if (oPclName != null && oPclName instanceof String)
			parcelName = (String)oPclName;
		else
			parcelName = Integer.toString(pidx+1);

		// The area is the planar 2D area of the polyline, with elevation ignored.
		final String area2dStr = Fmt.fmt(polyline3s.getArea2D(), DECIMAL_PLACE_3);

		out.println(indentStr + "<Parcel name=\"" + escapeAttr(parcelName) + "\" area=\"" + area2dStr + "\">");

		// Decides whether Center, Start and End get two values or three.
		boolean is2dPoint = polyline3s.isUndefElevation();

		// 筆の中心を出力する
		final Rect3d rect3d = new Rect3d();
		rect3d.expand(polyline3s);

		// The center is the midpoint of the bounding box, not the area centroid; minX 0 and maxX
		// 10 give 5.
		final double gx = (rect3d.minX + rect3d.maxX)*0.5;
		final double gy = (rect3d.minY + rect3d.maxY)*0.5;

		final String gxstr = Fmt.fmt(gx, DECIMAL_PLACE_3);
		final String gystr = Fmt.fmt(gy, DECIMAL_PLACE_3);

		final String indentStr2 = indentStr + "\t";

		if (is2dPoint == true)
		{
			// The y value is written before the x value, like every other coordinate text.
			out.println(indentStr2 + "<Center>" + gystr + " " + gxstr + "</Center>");
		}
		else
		{
			final double gz = (rect3d.minZ + rect3d.maxZ)*0.5;
			final String gzstr = Fmt.fmt(gz, DECIMAL_PLACE_3);
			out.println(indentStr2 + "<Center>" + gystr + " " + gxstr + " " + gzstr + "</Center>");
		}

		out.println(indentStr2 + "<CoordGeom>");
		writeParcelLines(polyline3s, indentStr2 + "\t", out, repo);
		out.println(indentStr2 + "</CoordGeom>");

		out.println(indentStr  + "</Parcel>");

		// The line count is size-1, one Line per pair of neighboring vertices; it is reported even
		// when writeParcelLines wrote nothing.
		repo.report(3,
		            " Parcel name = 「" + parcelName + "」\u3000要素「Line」の数 = " + Fmt.insertComma(polyline3s.size()-1));
	}

	/*************
	* 筆の線分を出力する。
	*************/
	private static void
	writeParcelLines(
		Polyline3s polyline3s,
		String     indentStr,
		PrintStream out,
		Reportable  repo)
	{
		final int coordN = polyline3s.size();
		// A polyline with fewer than two vertices is logged, and its CoordGeom stays empty.
		if (coordN < 2)
		{
			ErrorLog.println("LandXmlWriter::processParcel2 coordN=" + coordN);
			return;
		}

		final boolean is2dPoint = polyline3s.isUndefElevation();

		final double[] coordX = polyline3s.getX();
		final double[] coordY = polyline3s.getY();
		final double[] coordZ = polyline3s.getZ();

		final String indentStr2 = indentStr + "\t";

		// Each neighboring pair of vertices becomes one Line; no segment from the last vertex back
		// to the first is added here.
		for (int sIdx=0, eIdx=1; eIdx<coordN; sIdx++,eIdx++)
		{
			final String gxs = Fmt.fmt(coordX[sIdx], DECIMAL_PLACE_3);
			final String gys = Fmt.fmt(coordY[sIdx], DECIMAL_PLACE_3);
			final String gxe = Fmt.fmt(coordX[eIdx], DECIMAL_PLACE_3);
			final String gye = Fmt.fmt(coordY[eIdx], DECIMAL_PLACE_3);

			out.println(indentStr + "<Line>");

			if (is2dPoint == true)
			{
				out.println(indentStr2 + "<Start>" + gys + " " + gxs + "</Start>");
				out.println(indentStr2 + "<End>"   + gye + " " + gxe + "</End>");
			}
			else
			{
				final String gzs = Fmt.fmt(coordZ[sIdx], DECIMAL_PLACE_3);
				final String gze = Fmt.fmt(coordZ[eIdx], DECIMAL_PLACE_3);
				
				out.println(indentStr2 + "<Start>" + gys + " " + gxs + " " + gzs + "</Start>");
				out.println(indentStr2 + "<End>"   + gye + " " + gxe + " " + gze + "</End>");
			}

			out.println(indentStr + "</Line>");
		}
	}

}
