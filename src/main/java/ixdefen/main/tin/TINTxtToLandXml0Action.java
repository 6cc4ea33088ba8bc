/*
 * Converts triangle lists read from text files into LandXML surface files, either for one chosen
 * file or for every .txt file in a folder. processDialog first settles the license flag, shows the
 * dialog and checks that the input path exists. process00 then runs processFiles, which calls
 * writeTinFile per input; that reads triangles with TINTxtReader, widens the caller's roiRect and
 * writes XML through writeLandXml, writeSurface, writePointsAndFaces, writePoints and writeFaces
 * in nesting order. The dialog field is null until processDialog has run, so process00 depends on
 * processDialog having been called first. The inherited hasLicense, measureCanceled, landReport
 * and measureString0 carry state between these steps.
 */
package ixdefen.main.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

/**
 * Menu action that turns a TIN text file or folder into LandXML TIN output through the dialog, the
 * file loop and the XML writers below.
 */
public class TINTxtToLandXml0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "TIN(.txt)からLandXML(TIN)";

	/** ダイアログ */
	private TINTxtToLandXml0Dialog tinTxtToLandXml0Dialog;

	/**
	 * Stores the initial license flag; processDialog may later raise it to true but never lowers
	 * it.
	 */
	public TINTxtToLandXml0Action(final boolean hasLicense, final AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	public boolean processDialog() {

		{
			// Each of these OptOpt checks can only set hasLicense to true, so their order does not
			// matter, and because the field is never reset, a true value persists for later runs
			// of this action.
			if ( OptOpt.option_freescale_biz_20200623() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_socken_jp_20180511() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_toa_ct_co_jp_20180922() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_pasco_20201109_1() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_pasco_20201109_2() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_pasco_20201109_3() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_pasco_co_jp_20210917() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_ajiko_co_jp_20200318() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_ajiko_co_jp_20210421() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_kk_grp_jp_20201018() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_c_aas_co_jp_20220211() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_sairs_co_jp_20220519() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_freescale_biz_20240118() ) {
				hasLicense = true;
			}
		}

		{
			if ( OptOpt.option_tac_e_co_jp_20241223() ) {
				hasLicense = true;
			}
		}

		// Without a license the user must confirm that some triangles will be left out (see the
		// skip rule in writeFaces); declining ends the action here.
		if ( hasLicense == false ) {
			if ( appMediator.showConfirmDialog(
				MENU_NAME, "ライセンスが設定されていないので、一部の三角ポリゴンしか保存しません") == false ) {
				return false;
			}
		}

		final LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログの生成
		if ( tinTxtToLandXml0Dialog == null ) {
			// The dialog is built, packed and centered only on the first call; later calls reuse
			// it and just reinitialize its fields.
			tinTxtToLandXml0Dialog =
				new TINTxtToLandXml0Dialog(MENU_NAME, appMediator);
			tinTxtToLandXml0Dialog.initialize();
			tinTxtToLandXml0Dialog.pack();
			tinTxtToLandXml0Dialog.setLocationToCenter(landFrame);
		} else {
			tinTxtToLandXml0Dialog.initialize();
		}

		// モーダルダイアログを開きます。
		tinTxtToLandXml0Dialog.setVisible(true);

		// キャンセルですか？
		if ( tinTxtToLandXml0Dialog.isOK() == false ) {
			return false;
		}

		// Only existence is checked here; whether the path is a file or a folder is checked later
		// in processFiles, depending on the mode chosen in the dialog.
		final String openTxt = tinTxtToLandXml0Dialog.getOpenTxt();
		final File fs = new File(openTxt);
		if ( fs.exists() == false ) {
			appMediator.showWarningDialog(
				"入力ファイルあるいはフォルダ["+openTxt+"]がありません");
			return false;
		}

		return true;
	}

	/**
	 * Returns true even when processFiles stops early on a missing path or a write error, because
	 * those cases are reported through dialogs and the log instead.
	 */
	public boolean process00(
		final CheckInfo ip, final CheckInfo cp, final Rect3d roiRect) {

		// 複数ファイルの処理
		processFiles( ip, cp, roiRect);

		return true;
	}

	private void processFiles(
		final CheckInfo ip, final CheckInfo cp, final Rect3d roiRect) {

		// A false value selects folder mode: every listed text file is converted into its own XML
		// file inside an output folder.
		if ( tinTxtToLandXml0Dialog.isFileOrFolderFile() == false ) {

			final File[] fileTxtArray;
			{
				final File f = new File( tinTxtToLandXml0Dialog.getOpenTxt());
				fileTxtArray = TXTFileUtil.listupTxtFiles(f, landReport);
				// A null list stops folder mode without any further message from this method.
				if ( fileTxtArray == null ) {
					return;
				}
			}

			// 出力フォルダ
			final File fsXml;
			{
				// In folder mode the save path must already exist and be a directory; no folder is
				// created here.
				final String outputPath = tinTxtToLandXml0Dialog.getSaveXml();
				fsXml = new File(outputPath);
				if ( fsXml.exists() == false ) {
					appMediator.showWarningDialog(
						"フォルダ["+outputPath+"]がありません");
					return;
				}
				if ( fsXml.isDirectory() == false ) {
					appMediator.showWarningDialog(
						"フォルダ["+outputPath+"]はフォルダではありません");
					return;
				}
			}

			// 複数ファイルを処理します
			for ( int i = 0; i < fileTxtArray.length; ++i ) {
				// Progress text such as "3 / 12 name.txt" for the third of twelve listed files,
				// counted even for entries that are skipped.
				measureString0 =
					String.valueOf(i+1)+" / "+
					String.valueOf(fileTxtArray.length)+" "+
					fileTxtArray[i].getName();

				// 読み込むファイルは、TIN(.txt)です
				if ( StringUtil.isSameExtension( fileTxtArray[i].getName(), "txt" ) ) {

					// The output keeps the input's body name from StringUtil.getBodyName with .xml
					// added, inside the output folder; FileOutputStream replaces any existing file
					// of that name.
					final File fs = fileTxtArray[i];
					final String body = StringUtil.getBodyName(fs.getName());
					final File fs2 = new File( fsXml, body+".xml" );
					// Cancellation is checked only after each file finishes, so the current file
					// is always written to completion.
					writeTinFile( fs, fs2, ip, cp, roiRect);
				}

				// 途中でキャンセルされましたか？
				if ( measureCanceled ) break;
			}

		} else {

			// Single-file mode checks again that the input exists and is a regular file rather
			// than a folder.
			final File fsTXT = new File( tinTxtToLandXml0Dialog.getOpenTxt());
			if ( fsTXT.exists() == false ) {
				appMediator.showWarningDialog(
					"入力ファイル["+fsTXT.getAbsolutePath()+"]がありません");
				return;
			}
			if ( fsTXT.isFile() == false ) {
				appMediator.showWarningDialog(
					"入力["+fsTXT.getAbsolutePath()+"]はファイルではありません");
				return;
			}

			// 出力
			final File fsXml;
			{
				String outputXml = tinTxtToLandXml0Dialog.getSaveXml();
				// An output name without an xml extension gets ".xml" appended, so a name such as
				// out becomes out.xml.
				if ( StringUtil.isSameExtension( outputXml, "xml" ) == false ) {
					outputXml += ".xml";
				}

				fsXml = new File( outputXml );

				// フォルダが指定されていませんか？
				if ( fsXml.exists() ) {
					// Only an existing directory is rejected; a path that does not exist yet is
					// accepted and created when written.
					if ( fsXml.isDirectory() ) {
						appMediator.showWarningDialog(
							"出力["+fsXml.getAbsolutePath()+"]はフォルダです");
						return;
					}
				}
			}

			writeTinFile( fsTXT, fsXml, ip, cp, roiRect);
		}

		// 途中で処理がキャンセルされましたか？
		if ( measureCanceled ) {
			// Reported at level 3 once the whole loop or the single conversion has stopped.
			landReport.report( 3, "処理が途中でキャンセルされました");
		}
	}

	/**
	 * TIN(.TXT)ファイルを読み込み、TIN(LandXML)ファイルを保存します
	 * @param fsTXT TIN(.txt)ファイル
	 * @param fsXml TIN(LandXML)ファイル
	 * @param ip チェック情報
	 * @param cp チェック情報
	 * @param roiRect ROI矩形
	 */
	private void writeTinFile(
		final File fsTXT,
		final File fsXml,
		final CheckInfo ip,
		final CheckInfo cp,
		final Rect3d roiRect) {

		// TIN頂点配列
		final TriPoint[] triPointArray =
			TINTxtReader.createTriPointArray( fsTXT, landReport, true);
		// A null array from the reader means no output file is opened or created for this input.
		if ( triPointArray == null ) {
			return;
		}

		// pass3 TINの矩形を計算します
		{
			// roiRect belongs to the caller and keeps growing across every file converted in the
			// same run.
			roiRect.expand(triPointArray);
		}

		// pass4 TINファイルを出力します
		try {
			final FileOutputStream fostream = new FileOutputStream(fsXml);
			final BufferedOutputStream bostream = new BufferedOutputStream(fostream);
			// The charset here must match the encoding named in the XML declaration that
			// writeLandXml prints first. An unknown charset would throw
			// UnsupportedEncodingException, which is an IOException and so is caught below.
			final PrintStream printStream = new PrintStream(bostream, false, "Shift_JIS");
			final boolean bResult =
				writeLandXml(
					triPointArray,
					printStream,
					ip, cp);
			// Closing flushes the buffered stream and closes the file stream beneath it; without
			// it the end of the XML could stay unwritten.
			printStream.close();

			// ファイルを保存しました
			if ( bResult ) {
				// A save is reported only when writeLandXml returns true, that is, when the dialog
				// held one of the three known schema versions.
				landReport.reportSave( fsXml);
			}

		} catch (IOException e) {
			appMediator.showWarningDialog(
				"出力ファイル["+fsXml.getAbsolutePath()+"]を保存できません");
		}
	}

	/**
	 * LANDXMLファイル(TIN編)を保存します
	 * @param triPointArray TIN三角ポリゴン配列
	 * @param ps TINファイル出力ストリーム
	 * @param ip チェック情報
	 * @param cp チェック情報
	 * @return 書き込みに成功したなら真
	 */
	private boolean writeLandXml(
		final TriPoint[] triPointArray,
		final PrintStream ps,
		final CheckInfo ip,
		final CheckInfo cp) {
			// XMLヘッダー
			final String xmlHeader = "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>";
			ps.println(xmlHeader);

		// LandXMLタグ
		final String dateStr = tinTxtToLandXml0Dialog.getStringDate();
		final String timeStr = tinTxtToLandXml0Dialog.getStringTime();
		// The three branches differ only in the version number used in the namespace, the
		// schemaLocation and the version attribute. If no version is selected, the error is logged
		// and false is returned, leaving only the XML declaration written.
		if ( tinTxtToLandXml0Dialog.isSchemaVersion10() ) {
			ps.println("<LandXML");
			ps.println("\txmlns=\"http://www.landxml.org/schema/LandXML-1.0\"");
			ps.println("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			ps.println("\txsi:schemaLocation=\""+
				"http://www.landxml.org/schema/LandXML-1.0 http://www.landxml.org/schema/LandXML-1.0/LandXML-1.0.xsd\"");
			ps.println("\tversion=\"1.0\"");
			ps.println("\tdate=\""+dateStr+"\"");
			ps.println("\ttime=\""+timeStr+"\"");
			ps.println("\t>");
		} else
		if ( tinTxtToLandXml0Dialog.isSchemaVersion11() ) {
			ps.println("<LandXML");
			ps.println("\txmlns=\"http://www.landxml.org/schema/LandXML-1.1\"");
			ps.println("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			ps.println("\txsi:schemaLocation=\""+
				"http://www.landxml.org/schema/LandXML-1.1 http://www.landxml.org/schema/LandXML-1.1/LandXML-1.1.xsd\"");
			ps.println("\tversion=\"1.1\"");
			ps.println("\tdate=\""+dateStr+"\"");
			ps.println("\ttime=\""+timeStr+"\"");
			ps.println("\t>");
		} else
		if ( tinTxtToLandXml0Dialog.isSchemaVersion12() ) {
			ps.println("<LandXML");
			ps.println("\txmlns=\"http://www.landxml.org/schema/LandXML-1.2\"");
			ps.println("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			ps.println("\txsi:schemaLocation=\""+
				"http://www.landxml.org/schema/LandXML-1.2 http://www.landxml.org/schema/LandXML-1.2/LandXML-1.2.xsd\"");
			ps.println("\tversion=\"1.2\"");
			ps.println("\tdate=\""+dateStr+"\"");
			ps.println("\ttime=\""+timeStr+"\"");
			ps.println("\t>");
		} else {
			ErrorLog.println( "TINTxtToLandXml0Action::process03 unknown schema version");
			return false;
		}

			// 単位
			ps.println("\t<Units>");

			// The units are fixed metric names and do not depend on the input file or the dialog.
			final String areaUnit = "squareMeter";
			final String linearUnit = "meter";
			final String volumeUnit = "cubicMeter";
			final String temperatureUnit = "celsius";
			final String pressureUnit = "HPA";
				ps.println(
					"\t\t<Metric"+
					" areaUnit=\""+areaUnit+"\""+
					" linearUnit=\""+linearUnit+"\""+
					" volumeUnit=\""+volumeUnit+"\""+
					" temperatureUnit=\""+temperatureUnit+"\""+
					" pressureUnit=\""+pressureUnit+"\"/>");

			ps.println("\t</Units>");
	
		// 地表
		final String surfaceName = tinTxtToLandXml0Dialog.getSurfaceName();
			// 地表
			ps.println("\t<Surfaces>");
			// The surface name comes from the dialog, so it is escaped before being placed inside
			// a double-quoted attribute.
			ps.println("\t\t<Surface name=\""+escapeXmlAttribute(surfaceName)+"\">");

			writeSurface(
				triPointArray,
				ps,
				"\t\t\t",
				ip, cp);

			ps.println("\t\t</Surface>");
			ps.println("\t</Surfaces>");

		// LandXMLタグ
		ps.println( "</LandXML>");

		return true;
	}

	/**
	 * XMLの属性値として使えない文字を実体参照に置き換えます
	 * @param s 文字列
	 * @return 置き換えた文字列
	 */
	private static String escapeXmlAttribute(final String s) {
		if ( s == null ) {
			return s;
		}
		// "&" is replaced first so the entities made by the later replacements are not escaped
		// twice, e.g. a<b becomes a&lt;b, not a&amp;lt;b. A null input is returned as null.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * LANDXMLファイル(TIN編)の地表部分を保存します
	 * @param triPointArray TIN三角ポリゴン配列
	 * @param ps TINファイル出力ストリーム
	 * @param indent 文字列調整
	 * @param ip チェック情報
	 * @param cp チェック情報
	 */
	private void writeSurface(
		final TriPoint[] triPointArray,
		final PrintStream ps,
		final String indent,
		final CheckInfo ip,
		final CheckInfo cp) {

		// 頂点の矩形領域を計算します
		final Rect3d surfaceRect = new Rect3d();
		// A new rectangle separate from roiRect, so elevMin and elevMax reflect this file's
		// vertices only, written with 3 decimals.
		surfaceRect.expand(triPointArray);

			final String elevMinStr = Fmt.fmt(surfaceRect.minZ, 3);
			final String elevMaxStr = Fmt.fmt(surfaceRect.maxZ, 3);
			ps.println(
				indent+"<Definition"+
				" surfType=\"TIN\""+
				" elevMin=\""+elevMinStr+"\""+
				" elevMax=\""+elevMaxStr+"\""+
				">");
			{
				writePointsAndFaces( triPointArray, ps, indent+"\t", ip, cp);
			}
			ps.println( indent+"</Definition>");
	}

	/**
	 * LANDXMLファイル(TIN編)の頂点部分と頂点の接続部分の両者を保存します
	 * @param triPointArray TIN三角ポリゴン配列
	 * @param ps TINファイル出力ストリーム
	 * @param indent 文字列調整
	 * @param ip チェック情報
	 * @param cp チェック情報
	 */
	private void writePointsAndFaces(
		final TriPoint[] triPointArray,
		final PrintStream ps,
		final String indent,
		final CheckInfo ip,
		final CheckInfo cp) {

		// LANDXMLの頂点部分を保存します
		ps.println( indent+"<Pnts>");
		final HashMap<String, String> hashMap;
		{
			// writePoints must run before writeFaces, because the faces look up vertex ids in the
			// map it fills.
			hashMap = writePoints( triPointArray, ps, indent+"\t", ip, cp);
		}
		ps.println( indent+"</Pnts>");

		// LANDXMLタグ：頂点の接続
		ps.println( indent+"<Faces>");
		final int countF;
		{
			countF =
				writeFaces(
					triPointArray,
					ps,
					indent+"\t",
					hashMap,
					ip, cp);
		}
		ps.println( indent+"</Faces>");

		// 処理中のログ
		final int countP = hashMap.size();
		// The P count equals the number of distinct coordinate strings. The F count can be lower
		// than the triangle count because of license skipping or missing ids.
		landReport.report( 3, " 要素「P」の数 = "+countP);
		landReport.report( 3, " 要素「F」の数 = "+countF);
	}

	/**
	 * LANDXMLファイル(TIN編)の頂点部分を保存します
	 * @param triPointArray TIN三角ポリゴン配列
	 * @param ps TINファイル出力ストリーム
	 * @param indent 文字列調整
	 * @param ip チェック情報
	 * @param cp チェック情報
	 * @return 頂点のハッシュマップ
	 */
	private HashMap<String, String> writePoints(
		final TriPoint[] triPointArray,
		final PrintStream ps,
		final String indent,
		final CheckInfo ip,
		final CheckInfo cp) {

		// Keys are formatted coordinate strings and values are 1-based ids, so vertices whose
		// strings match at 3 decimals share one P element.
		final HashMap<String, String> hashMap = new HashMap<>();

		// Apexes are visited in order 0, 1, 2 per triangle, so ids follow the order in which each
		// vertex first appears.
		for ( int i = 0; i < triPointArray.length; ++i ) {

			// LANDXMLタグ：頂点
			writePoint(
				triPointArray[i].apex0,
				ps,
				indent,
				hashMap,
				ip, cp);
			writePoint(
				triPointArray[i].apex1,
				ps,
				indent,
				hashMap,
				ip, cp);
			writePoint(
				triPointArray[i].apex2,
				ps,
				indent,
				hashMap,
				ip, cp);
		}

		return hashMap;
	}	

	/**
	 * LANDXMLファイル(TIN編)の頂点を保存します
	 * @param p0 点
	 * @param ps TINファイル出力ストリーム
	 * @param indent 文字列調整
	 * @param hashMap 頂点のハッシュマップ
	 * @param ip チェック情報
	 * @param cp チェック情報
	 */
	private void writePoint(
		final Point3d p0,
		final PrintStream ps,
		final String indent,
		final HashMap<String, String> hashMap,
		final CheckInfo ip,
		final CheckInfo cp) {

		final String pointStr = createCoordinateString( p0.x, p0.y, p0.z);
		if ( hashMap.containsKey(pointStr) == false ) {
			// The id is taken before the put. For example, two triangles sharing an edge give ids
			// 1, 2, 3 for the first triangle and 4 for the second triangle's new vertex: four P
			// elements in all.
			final String idStr = Integer.toString(hashMap.size()+1);
			ps.println(
				indent+
				"<P id=\""+idStr+"\">"+pointStr+"</P>");
			hashMap.put( pointStr, idStr);
		}
	}

	/**
	 * LANDXMLファイル(TIN編)の頂点の接続を保存します
	 * @param triPointArray TIN三角ポリゴン配列
	 * @param ps TINファイル出力ストリーム
	 * @param indent 文字列調整
	 * @param hashMap 頂点のハッシュマップ
	 * @param ip チェック情報
	 * @param cp チェック情報
	 * @return 保存した三角形の数
	 */
	private int writeFaces(
		final TriPoint[] triPointArray,
		final PrintStream ps,
		final String indent,
		final HashMap<String, String> hashMap,
		final CheckInfo ip,
		final CheckInfo cp) {

		// Without a license, every triangle whose index modulo 10 is 9 is skipped. With 25
		// triangles, indices 9 and 19 are dropped and 23 F elements are written.
		int countF = 0;
		for ( int i = 0; i < triPointArray.length; ++i ) {

			// ライセンスが設定されていないと
			// 10個ごとに1個の三角形を保存しません
			if ( hasLicense || ( ( i % 10 ) != 9 ) ) {

				// 三角形の各頂点
				final Point3d p0 = triPointArray[i].apex0;
				final Point3d p1 = triPointArray[i].apex1;
				final Point3d p2 = triPointArray[i].apex2;

				// The keys are built with the same formatting as in writePoint, so each lookup
				// hits the entry registered for that vertex.
				final String p0Str = createCoordinateString( p0.x, p0.y, p0.z);
				final String p1Str = createCoordinateString( p1.x, p1.y, p1.z);
				final String p2Str = createCoordinateString( p2.x, p2.y, p2.z);

				final String idStr0 = hashMap.get(p0Str);
				final String idStr1 = hashMap.get(p1Str);
				final String idStr2 = hashMap.get(p2Str);
				// A triangle with any missing id is logged and skipped without being counted.
				if ( idStr0 == null ) {
					ErrorLog.println("TINTxtToLandXml0Action::process20 null id0");
					continue;
				}
				if ( idStr1 == null ) {
					ErrorLog.println("TINTxtToLandXml0Action::process20 null id1");
					continue;
				}
				if ( idStr2 == null ) {
					ErrorLog.println("TINTxtToLandXml0Action::process20 null id2");
					continue;
				}
				ps.println(
					indent+
					"<F>"+idStr0+" "+idStr1+" "+idStr2+"</F>");
				++countF;
			}
		}

		// The count covers only F elements actually printed, not skipped or failed triangles.
		return countF;
	}

	/**
	 * 座標の文字列を生成します
	 * @param latitude 北緯
	 * @param longitude 東経
	 * @param altitude 標高
	 * @return 座標の文字列
	 */
	private String createCoordinateString(
		final double latitude,
		final double longitude,
		final double altitude) {

		final int prec = 3;
		// Callers pass x, y and z as latitude, longitude and altitude. The return value puts the
		// second argument first, so each point is written as y x z with 3 decimals.
		final String latitudeStr = Fmt.fmt( latitude, prec);
		final String longitudeStr = Fmt.fmt( longitude, prec);
		final String altitudeStr = Fmt.fmt( altitude, prec);

			// 緯度と経度の順序を入れ換えます
			return longitudeStr+" "+latitudeStr+" "+altitudeStr;
	}
}
