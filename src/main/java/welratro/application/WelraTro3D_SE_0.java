/*
 * Starts the desktop application and builds its main window. main routes standard error into
 * standard output and sets up, in order, the runtime environment, the native layer, the option key
 * type, the license, the system look and feel, develop and systems mode, and the 2D map tolerance.
 * It then runs the constructor, which creates and shows a LandFrame and runs the license setup
 * again with the frame's LandReport. The constructor then checks a long run of OptOpt flags in a
 * fixed order; each enabled option adds a segment to the window title and writes a heading and
 * feature lines to that report. At the end it sets the finished title and reports any update
 * messages from VersionInfo.
 */
package welratro.application;

import java.util.ArrayList;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.OptOpt;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.VersionInfo;

/**
 * The class has no instance fields, so the constructor's work is in what it leaves behind: a
 * visible LandFrame with its title set and text written to the frame's LandReport. Every other
 * member is static.
 */
public class WelraTro3D_SE_0
{
	/**
	 * Used twice: as the first word of the window title and as the name handed to
	 * RunEnvironment.initialize in main.
	 */
	private static final String APP_NAME = "WelraTroSE";
	/**
	 * Follows APP_NAME after one space in the title, and is also passed to
	 * RunEnvironment.initialize.
	 */
	private static final String APP_VERSION="8.2.31L";
	/**
	 * Passed unchanged to both AppLic.initialize calls and to VersionInfo.getUpdateMessage, each
	 * time next to the same integer 44. If one of those calls changes its value, the others should
	 * change with it to keep the three calls in step.
	 */
	private static final int RELEASE_DATE = 20250716;
	private static final boolean PACK_FRAME = false;

	/**
	 * Both flags come straight from main and are passed only to the LandFrame constructor.
	 * Everything else is fixed here: the local isLf2Tab, and the title built from the license
	 * state and the option flags.
	 */
	public WelraTro3D_SE_0( boolean isDevelop, boolean isSystems )
	{
		// The same false value goes to the LandFrame constructor and, after all option blocks, to
		// setEnableLf2Tab, so the frame is told the same thing twice.
		boolean isLf2Tab = false;
		LandFrame frame = new LandFrame( isDevelop, isSystems, isLf2Tab );
		String title = APP_NAME+" "+APP_VERSION;
		// This first title holds only the name and version. It is replaced at the end of the
		// constructor by the full title, which adds the edition word and any option segments.
		frame.setTitle( title );
		// validate lays out the frame's components before setVisible shows it, so the window
		// appears with a finished layout and not an empty one.
		frame.validate();
		frame.setVisible(true);
		// appmediator and landReport are taken once and reused by every block below. All report
		// text in this constructor goes to this one LandReport.
		AppMediator appmediator = frame.getAppmediator();
		LandReport landReport = appmediator.getLandReport();
		// The license setup already ran in main with a SimpleReport. This second run passes the
		// frame's LandReport, and it comes before the isLicenseOK check that picks the edition
		// word.
		AppLic.initialize( 44, RELEASE_DATE, landReport );
		// The edition word follows the version after " (". For example, when the license is OK and
		// no option flag is set, the final title reads APP_NAME, a space, APP_VERSION, " (製品版",
		// then the closing text added at the end.
		if( AppOpt.isLicenseOK() ) title+=" (製品版";
		else title+=" (ビューア";
		// Most option blocks from here on have one shape. When the flag is true, the block appends
		// " + " and optionTitle to title, calls popReportPanel, writes a heading with report code
		// 3, may write feature lines with code 3, and ends with report(2, ""). The blocks do not
		// depend on each other, so any number can be on at once. With two flags true, the title
		// gains " + T1 + T2" in the order the blocks are checked, and the report gets two separate
		// blocks.
		if( OptOpt.optionNikkoct() )
		{
			String optionTitle = "XMLからシェープファイルへ変換[株式会社サンプル01]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		// Same shape as the first block: the heading written to the report is optionTitle itself,
		// and nothing but the closing report(2, "") follows it.
		if( OptOpt.option_iwate_nss_kk() )
		{
			String optionTitle = "XMLからシェープファイルへ変換[サンプル02株式会社第一事務所]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		// From this block on, the same kind of title text is reused. Only the bracketed part of
		// optionTitle differs from block to block, so a title with several of these flags on
		// repeats the shared leading words once per flag.
		if( OptOpt.option_aozora_chousashi() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[サンプル03土地家屋調査士法人]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_techno_tohoku_co_jp() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[株式会社サンプル04]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_ai_line_co_jp() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[有限会社サンプル05]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_nss_kk_fukushima() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[サンプル02株式会社第二支店]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.optionSurveyCoJp() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[サンプル06株式会社]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_shinrin_pref_shimane_lg_jp() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[サンプル07県森林課]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		// optionTitle here carries an extra division label inside the brackets. The block still
		// writes only that title and the closing line.
		if( OptOpt.option_pasco_20140627() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[株式会社サンプル08 第一部 専用オプション]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_kk_grp_20140821() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[サンプル09株式会社 第一部 専用オプション]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_sanyu_con_20140901() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[株式会社サンプル10 専用オプション]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_hiroki_hatsuo_20140916() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[土地家屋調査士 サンプル一郎様 専用オプション]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_kochi_prefecture_20150306() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[サンプル11県森林課 専用オプション]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_hiroshima_prefecture_20150525() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[サンプル12県林業課 専用オプション]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_hokkaido_prefecture_20150828() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換[サンプル13県森林計画課 専用オプション]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_dokairen_okinawa_20150919() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換（サンプル14連合会専用オプション）";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_asahi_con_20160114() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換（株式会社サンプル15専用オプション）";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_nagano_prefecture_20151013() )
		{
			String optionTitle = "法務局の地図XMLをシェープファイルに変換（サンプル16県森林計画係専用オプション）";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		// Same shape as the blocks before it, but optionTitle describes a different feature from
		// the conversion option the earlier blocks repeat.
		if( OptOpt.optionAerotech() )
		{
			String optionTitle = "航空レーザからのデータ処理(差分)[有限会社サンプル17専用オプション]";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		// The first block to list features: after the heading it writes each feature with its help
		// link, one report call per line, all with code 3. The "-----" lines are plain text that
		// splits the list into groups. Only the final call uses code 2.
		if( OptOpt.option_fukken_co_jp_20160723() )
		{
			String optionTitle = "サンプル18株式会社　第一部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 3, "　DXFの等高線を間引く http://www.vendor.example/help/DXFCullContour0Dialog.pdf" );
			landReport.report( 3, "　-----" );
			landReport.report( 3, "　CSVからTIN作成 http://www.vendor.example/help/CSVToTinTxt0Dialog.pdf" );
			landReport.report( 3, "　簡易フィルタリング(TIN参照) http://www.vendor.example/help/CSVToFilteringCsv1Dialog.pdf" );
			landReport.report( 3, "　LASをCSVに変換(RGB等も) http://www.vendor.example/help/LASConvertToCsvAttr0Dialog.pdf" );
			landReport.report( 3, "　-----" );
			landReport.report( 3, "　TIN(.txt)からTIFF(標高)　http://www.vendor.example/help/TINTxtToTifElev0Dialog.pdf" );
			landReport.report( 3, "　グリッドからTIFF(標高)へ変換　http://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf" );
			landReport.report( 3, "　TIFF(標高)から盛土の範囲と高さ http://www.vendor.example/help/TIFFElevToEmbankment0Dialog.pdf" );
			landReport.report( 3, "　-----" );
			landReport.report( 3, "　DXFの等高線を三次元化(標高点を参照)　https://www.vendor.example/help/DXFTo3DContour0Dialog.pdf" );
			landReport.report( 3, "　DXFの等高線をレイヤ分け　https://www.vendor.example/help/DXFLayeringContour0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// The heading is written as a literal equal to optionTitle, not through the variable.
		// Changing one does not change the other, so they must be kept the same by hand.
		if( OptOpt.option_fukken_co_jp_20161212() )
		{
			String optionTitle = "サンプル18株式会社　第二部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル18株式会社　第二部　専用オプション" );
			landReport.report( 3, "　TIN(.txt)から等高線作成　http://www.vendor.example/help/LaserTinToContourDialog.pdf" );
			landReport.report( 3, "　TIN(.txt)から傾斜別輪郭線作成　http://www.vendor.example/help/TINTxtToShp2Dialog.pdf" );
			landReport.report( 3, "　DXFからTIN作成(レイヤ指定)　http://www.vendor.example/help/DXFCreateTinLayerDialog.pdf" );
			landReport.report( 3, "　CSVとCSVをマージ　http://www.vendor.example/help/CSVCsvToCsv2Dialog.pdf" );
			landReport.report( 3, "　CSVから図郭別TIN作成　http://www.vendor.example/help/CSVToSheetTin0Dialog.pdf" );
			landReport.report( 3, "　数値標高モデルからTIN作成　http://www.vendor.example/help/FGDDem2XyTinDialog.pdf" );
			landReport.report( 2, "" );
		}
		// Feature lines from here on start with "〇" and two spaces. The last line writes a literal
		// "..." after that marker, with no feature name.
		if( OptOpt.option_fukken_co_jp_20190201() )
		{
			String optionTitle = "サンプル18株式会社　第四部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 3, "〇  シェープにフィールドを追加(表層地盤)　http://www.vendor.example/help/SHPAddField00Dialog.pdf" );
			landReport.report( 3, "〇  シェープのポリゴンとポリゴンの重なり2　http://www.vendor.example/help/SHPBoolIntersection2Dialog.pdf" );
			landReport.report( 3, "〇  CSVをポイントのシェープに変換(浸水)　http://www.vendor.example/help/CSVCsvToPointShp2Dialog.pdf" );
			landReport.report( 3, "〇  ..." );
			landReport.report( 2, "" );
		}
		// The title gets the full optionTitle, but the report heading is a shorter literal naming
		// only the group. It is followed by two feature lines without links, so the title and the
		// report panel show different text for this option.
		if( OptOpt.option_ibaraki_prefecture_20151013() )
		{
			String optionTitle = "NIF2(.dat)をシェープに変換（サンプル19県計画グループ専用オプション）";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル19県計画グループ専用オプション" );
			landReport.report( 3, "〇  法務局の地図XMLをシェープファイルに変換" );
			landReport.report( 3, "〇  NIF2(.dat)をシェープに変換" );
			landReport.report( 2, "" );
		}
		// Short form: heading and closing only, with the heading taken from optionTitle.
		if( OptOpt.option_kanko_cityis_co_jp_20161026() )
		{
			String optionTitle = "地形のLandXML作成（株式会社サンプル20　評価用ライセンス）";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 2, "" );
		}
		// The heading comes from optionTitle, followed by four linked feature lines; several of
		// them also appear in other blocks' lists.
		if( OptOpt.option_nakano_gijyutsu_co_jp_20161116() )
		{
			String optionTitle = "株式会社サンプル21　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 3, "〇  TIN(.txt)からグリッド(.txt)　http://www.vendor.example/help/TINTxtToGridTxt0Dialog.pdf" );
			landReport.report( 3, "〇  CSVから図郭別TIN作成　http://www.vendor.example/help/CSVToSheetTin0Dialog.pdf" );
			landReport.report( 3, "〇  TIN(.txt)から等高線作成　http://www.vendor.example/help/LaserTinToContourDialog.pdf" );
			landReport.report( 3, "〇  グリッドからTIFF(標高)へ変換　http://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// A single feature line follows the heading; it is indented with a full-width space and
		// has no "〇" marker.
		if( OptOpt.optionAym() )
		{
			String optionTitle = "株式会社サンプル22　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 3, "　重複したエンティティを削除　http://www.vendor.example/help/DXFDeleteOverlapEntityDialog.pdf" );
			landReport.report( 2, "" );
		}

		// This block and the next three write the same two feature lines and differ only in the
		// heading. With all four flags on, the same two lines appear four times, once under each
		// heading.
		if( OptOpt.option_saitama_pref_20170208a() )
		{
			String optionTitle = "サンプル23県第一課　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 3, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLから筆界未定構成筆CSV　http://www.vendor.example/help/JPGISMinjiXmlToCsvDialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_saitama_pref_20170208b() )
		{
			String optionTitle = "サンプル23県第二課　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 3, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLから筆界未定構成筆CSV　http://www.vendor.example/help/JPGISMinjiXmlToCsvDialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_saitama_pref_20170208c() )
		{
			String optionTitle = "サンプル23県第三課　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 3, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLから筆界未定構成筆CSV　http://www.vendor.example/help/JPGISMinjiXmlToCsvDialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_saitama_pref_20170208d() )
		{
			String optionTitle = "サンプル23県第四課　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 3, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLから筆界未定構成筆CSV　http://www.vendor.example/help/JPGISMinjiXmlToCsvDialog.pdf" );
			landReport.report( 2, "" );
		}
		// One feature line follows the heading taken from optionTitle.
		if( OptOpt.option_visual_systems_20170209() )
		{
			String optionTitle = "株式会社サンプル24　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 3, "〇  グラウンドからグリッド作成　http://www.vendor.example/help/DEMGroundToGridDialog.pdf" );
			landReport.report( 2, "" );
		}
		// Two feature lines follow; their names and help links differ only by a trailing digit.
		if( OptOpt.option_akiyama_20170222() )
		{
			String optionTitle = "有限会社サンプル25　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, optionTitle );
			landReport.report( 3, "〇  TIN(.txt)から表層崩壊予測用のCSV作成　http://www.vendor.example/help/TINTxtToSurfaceFailureCsvDialog.pdf" );
			landReport.report( 3, "〇  TIN(.txt)から表層崩壊予測用のCSV参照　http://www.vendor.example/help/TINTxtToSurfaceFailureCsv2Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// optionTitle starts with a space, so the title gets two spaces after "+". The report
		// heading is a literal without that space.
		if( OptOpt.option_kk_grp_jp_20170228() )
		{
			String optionTitle = " サンプル09株式会社　第二部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル09株式会社　第二部　専用オプション" );
			landReport.report( 3, "〇  DLD-DEM-XML作成　http://www.vendor.example/help/FGDDem2DldXmlDialog.pdf" );
			landReport.report( 2, "" );
		}
		// The heading is an unspaced literal while optionTitle starts with a space. Each of the
		// six feature lines has extra text between the "〇" marker and the feature name.
		if( OptOpt.option_tgt_co_jp_20170501() )
		{
			String optionTitle = " サンプル26株式会社　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル26株式会社　専用オプション" );
			landReport.report( 3, "〇  2017/05/01 LASをCSVに変換　http://www.vendor.example/help/LASConvertToCsvDialog.pdf" );
			landReport.report( 3, "〇  2017/05/01 グリッドからTIN作成　http://www.vendor.example/help/CSVGridToTinTxt0Dialog.pdf" );
			landReport.report( 3, "〇  2017/05/01 TIN(.txt)から貯水量　http://www.vendor.example/help/TINTxtToWaterVolume0Dialog.pdf" );
			landReport.report( 3, "〇  2017/06/06 TIN(.txt)から等高線作成(標高値指定)　http://www.vendor.example/help/TINTxtToContour1Dialog.pdf" );
			landReport.report( 3, "〇  2023/03/15 LASからポリゴン内の点を取り出す http://www.vendor.example/help/LASInsidePolygon0Dialog.pdf" );
			landReport.report( 3, "〇  2023/03/15 LASを図郭別に分割 http://www.vendor.example/help/LASToSheetLas0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// The same two conversion lines used by the four blocks above follow this block's own
		// heading.
		if( OptOpt.option_kanal_co_jp_20170510() )
		{
			String optionTitle = "株式会社サンプル27　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル27　専用オプション" );
			landReport.report( 3, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLから筆界未定構成筆CSV　http://www.vendor.example/help/JPGISMinjiXmlToCsvDialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_ace_1_jp_20170723() )
		{
			String optionTitle = "株式会社サンプル28　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル28　専用オプション" );
			landReport.report( 3, "〇  CSVのXY座標をBLへ変換　http://www.vendor.example/help/CSVTransformToBl0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_c_survey_co_jp_20170809() )
		{
			String optionTitle = "サンプル29株式会社　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル29株式会社　専用オプション" );
			landReport.report( 3, "〇  等高線３次元化　http://www.vendor.example/help/DMContourTo3DDialog.pdf" );
			landReport.report( 2, "" );
		}
		// The longest plain list in the constructor: thirteen linked feature lines under one
		// heading, each written by its own report call in the order shown.
		if( OptOpt.option_geo_labo_jp_20170831() )
		{
			String optionTitle = "サンプル30研究　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル30研究　専用オプション" );
			landReport.report( 3, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLから筆界未定構成筆CSV　http://www.vendor.example/help/JPGISMinjiXmlToCsvDialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLへ筆のシェープから変換　http://www.vendor.example/help/JPGISMinjiXmlFromShp0Dialog.pdf" );
			landReport.report( 3, "〇  XML妥当性検査　http://www.vendor.example/help/JPGISCheckValidity0Dialog.pdf" );
			landReport.report( 3, "〇  テキストファイルを比較　http://www.vendor.example/help/TXTCompareToTxtDialog.pdf" );
			landReport.report( 3, "〇  LASからポリゴン内の点を取り出す　http://www.vendor.example/help/LASInsidePolygon0Dialog.pdf" );
			landReport.report( 3, "〇  LASをDXFに変換　http://www.vendor.example/help/LASConvertToDxf0Dialog.pdf" );
			landReport.report( 3, "〇  シェープからTINファイル作成　http://www.vendor.example/help/SHPShpToTinDialog.pdf" );
			landReport.report( 3, "〇  シェープからTINファイル作成1　http://www.vendor.example/help/SHPShpToTin1Dialog.pdf" );
			landReport.report( 3, "〇  TIN(.txt)の三角形を分割　http://www.vendor.example/help/TINTxtDivideInto0Dialog.pdf" );
			landReport.report( 3, "〇  TINをフォーマット変換　http://www.vendor.example/help/TINFormatConversion0Dialog.pdf" );
			landReport.report( 3, "〇  CityGMLのBuildingをOBJに変換　http://www.vendor.example/help/CityGmlToObjBuilding0Dialog.pdf" );
			landReport.report( 3, "〇  CityGMLのBuildingをOBJに変換(テクスチャ)　http://www.vendor.example/help/CityGmlToObjBuilding1Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// A single linked feature line follows the heading.
		if( OptOpt.option_ogura_20171119() )
		{
			String optionTitle = "サンプル二郎様　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル二郎様　専用オプション" );
			landReport.report( 3, "〇  複数のDXFを1ファイルへ　http://www.vendor.example/help/DXFUnifyOneFile0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// This flag and the next share the same heading stem but name different parts. Either or
		// both may be on, and each adds its own title segment and report block.
		if( OptOpt.option_teikoku_eng_co_jp_20180219() )
		{
			String optionTitle = "株式会社サンプル31　第一部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル31　第一部　専用オプション" );
			landReport.report( 3, "〇  差分DMファイル作成　http://www.vendor.example/help/DMDifference0Dialog.pdf" );
			landReport.report( 3, "〇  TIN(.txt)からグリッド(.txt)　http://www.vendor.example/help/TINTxtToGridTxt0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_teikoku_eng_co_jp_20250516() )
		{
			String optionTitle = "株式会社サンプル31 第二部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル31 第二部　専用オプション" );
			landReport.report( 3, "〇  CSVから図郭別TIN作成　https://www.vendor.example/help/CSVToSheetTin0Dialog.pdf" );
			landReport.report( 3, "〇  TIN(.txt)から等高線作成　https://www.vendor.example/help/LaserTinToContourDialog.pdf" );
			landReport.report( 3, "〇  グリッドからTIFF(標高)へ変換　https://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf" );
			landReport.report( 2, "" );
		}

		// Like the other leading-space titles, optionTitle adds two spaces after "+" in the window
		// title, while the report heading has none.
		if( OptOpt.option_socken_jp_20180511() )
		{
			String optionTitle = " 株式会社サンプル32　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル32　専用オプション" );
			landReport.report( 3, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf" );
			landReport.report( 2, "" );
		}

		// optionTitle ends in "専用ライセンス" but the report heading ends in "専用オプション", so the window
		// title and the report panel word this option differently.
		if( OptOpt.option_aratani_co_jp_20180520() )
		{
			String optionTitle = " 株式会社サンプル33　第一部　専用ライセンス";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル33　第一部　専用オプション" );
			landReport.report( 3, "〇  PLYのXYZ座標を補正 http://www.vendor.example/help/PLYCorrectCoord0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// optionTitle starts with two spaces, so the title shows three spaces after "+"; the
		// heading literal has no leading space.
		if( OptOpt.option_aratani_co_jp_20230601() )
		{
			String optionTitle = "  株式会社サンプル33　第二部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル33　第二部　専用オプション" );
			landReport.report( 3, "〇  DLD-DEM-XML作成 http://www.vendor.example/help/FGDDem2DldXmlDialog.pdf" );
			landReport.report( 3, "〇  LEMとLASからE-DEM作成 http://www.vendor.example/help/EDEMConvertFromLem0Dialog.pdf" );
			landReport.report( 3, "〇  E-DEMをJPGIS(GML)へ変換 http://www.vendor.example/help/EDEMConvertToXml0Dialog.pdf" );
			landReport.report( 3, "〇  グラウンドからグリッド作成 http://www.vendor.example/help/DEMGroundToGridDialog.pdf" );
			landReport.report( 3, "〇  グラウンドからグリッド(.txt)1 http://www.vendor.example/help/DEMGroundToGridTxt1Dialog.pdf" );
			landReport.report( 3, "〇  グリッドから等高線作成(図郭別) http://www.vendor.example/help/CSVGridToContour1Dialog.pdf" );
			landReport.report( 2, "" );
		}

		// Eleven feature lines follow the heading, each written on its own, and the help link is
		// not unique to each line: the last three lines share one.
		if( OptOpt.option_aratani_co_jp_20231106() )
		{
			String optionTitle = "  株式会社サンプル33　第三部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル33　第三部　専用オプション" );
			landReport.report( 3, "〇  グリッドからTIFF(標高)へ変換 http://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf" );
			landReport.report( 3, "〇  TIFF(標高)を図郭別に統合 http://www.vendor.example/help/TIFFElevIntegrateToSheet0Dialog.pdf" );
			landReport.report( 3, "〇  ファイルをコピー(図郭名参照)2 http://www.vendor.example/help/CopyFileSheet2Dialog.pdf" );
			landReport.report( 3, "〇  TIFF(標高)から盛土の範囲と高さ http://www.vendor.example/help/TIFFElevToEmbankment0Dialog.pdf" );
			landReport.report( 3, "〇  LASを点のReturnNumberで分割(重複なし) http://www.vendor.example/help/LASDivideByReturnNumber1Dialog.pdf" );
			landReport.report( 3, "〇  TIFF(画像)からポリゴン作成(ALOS)2 http://www.vendor.example/help/ImageGeoTiffToPolygon2Dialog.pdf" );
			landReport.report( 3, "〇  TIFF(標高)とTIFF(標高)の標高差(DTMとDSM) http://www.vendor.example/help/TIFFElevAltitudeDifference1Dialog.pdf" );
			landReport.report( 3, "〇  TIFF(標高)から横断と比高5m範囲 http://www.vendor.example/help/TIFFElevToSection3Dialog.pdf" );
			landReport.report( 3, "〇  TTINとポリラインから任意勾配地点を抽出2 https://www.vendor.example/help/SHPSlopePointFromTin2Dialog.pdf" );
			landReport.report( 3, "〇  TIFF(標高)から最深河床(shp指定) https://www.vendor.example/help/SHPSlopePointFromTin2Dialog.pdf" );
			landReport.report( 3, "〇  TIFF(標高)から横断と比高5m範囲2 https://www.vendor.example/help/SHPSlopePointFromTin2Dialog.pdf" );
			landReport.report( 2, "" );
		}

		// One linked feature line follows a heading literal that matches optionTitle.
		if( OptOpt.option_janus_co_jp_20180529() )
		{
			String optionTitle = "サンプル34株式会社　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル34株式会社　専用オプション" );
			landReport.report( 3, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf" );
			landReport.report( 2, "" );
		}
		// This block and the next write the same single feature line under headings for different
		// parts. Enabling both adds two title segments and two report blocks.
		if( OptOpt.option_kkc_co_jp_20180723() )
		{
			String optionTitle = " サンプル09株式会社　第三部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル09株式会社　第三部　専用オプション" );
			landReport.report( 3, "〇  DLD-DEM-XML作成　http://www.vendor.example/help/FGDDem2DldXmlDialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_kk_grp_jp_20230127() )
		{
			String optionTitle = " サンプル09株式会社　第四部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル09株式会社　第四部　専用オプション" );
			landReport.report( 3, "〇  DLD-DEM-XML作成　http://www.vendor.example/help/FGDDem2DldXmlDialog.pdf" );
			landReport.report( 2, "" );
		}
		// The two feature lines carry extra text between the marker and the feature name, as in
		// other blocks that do so.
		if( OptOpt.option_toa_ct_co_jp_20180922() )
		{
			String optionTitle = " サンプル35株式会社　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル35株式会社　専用オプション" );
			landReport.report( 3, "〇  2020/02/07 LASからTIFF(標高)(ファイル別) http://www.vendor.example/help/LASConvertToTiffElev0Dialog.pdf" );
			landReport.report( 3, "〇  2020/02/07 TIN(.txt)からLandXML(TIN) http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_toa_ct_co_jp_20220215() )
		{
			String optionTitle = " サンプル35株式会社 第一部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル35株式会社 第一部　専用オプション" );
			landReport.report( 3, "〇  2022/02/15 DLD-DEM-XML 作成 http://www.vendor.example/help/FGDDem2DldXmlDialog.pdf" );
			landReport.report( 3, "〇  2022/10/17 TIFF(標高)の勾配で落水線を分割 http://www.vendor.example/help/TIFFElevFallingWaterLine0Dialog.pdf" );
			landReport.report( 3, "〇  2023/03/03 グリッドからTIFF(標高)へ変換 http://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// The feature lines in this block have no help link; only the names are written.
		if( OptOpt.option_wakuni_com_20181111() )
		{
			String optionTitle = " 株式会社サンプル36　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル36　専用オプション" );
			landReport.report( 3, "〇  CSVから図郭別TIN作成" );
			landReport.report( 3, "〇  TIN(.txt)の輪郭線作成" );
			landReport.report( 3, "〇  グラウンドからグリッド作成" );
			landReport.report( 3, "〇  TINをフォーマット変換(wrlへ)" );
			landReport.report( 2, "" );
		}
		// Ten feature lines without links, written one report call each in the order listed.
		if( OptOpt.option_hokkai_jp_20181222() )
		{
			String optionTitle = " サンプル37株式会社　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル37株式会社　専用オプション" );
			landReport.report( 3, "〇  レーザ欠測率算出" );
			landReport.report( 3, "〇  グラウンドからグリッド作成" );
			landReport.report( 3, "〇  LEMから標高傾斜図作成" );
			landReport.report( 3, "〇  DLD-DEM-XML作成" );
			landReport.report( 3, "〇  CSVから図郭別TIN作成" );
			landReport.report( 3, "〇  TIN(.txt)からTIN(.txt)(図郭別)" );
			landReport.report( 3, "〇  画像ファイルを平面直角座標系から緯度経度へ" );
			landReport.report( 3, "〇  グラウンドからグリッド(.txt)1" );
			landReport.report( 3, "〇  グリッドのTXTからLEM作成" );
			landReport.report( 3, "〇  シェープを図郭別に分割" );
			landReport.report( 2, "" );
		}
		// Three unlinked feature lines. The next flag shares this heading stem for another part
		// and lists linked features instead.
		if( OptOpt.option_wesco_co_jp_20190520() )
		{
			String optionTitle = " 株式会社サンプル38　第一部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル38　第一部　専用オプション" );
			landReport.report( 3, "〇  数値標高モデルからTIN作成" );
			landReport.report( 3, "〇  TIN(.txt)の輪郭線作成" );
			landReport.report( 3, "〇  デジタル航空カメラ撮影コース別精度管理表" );
			landReport.report( 2, "" );
		}
		// Five linked feature lines; the last three also appear, worded the same, in other blocks.
		if( OptOpt.option_wesco_co_jp_20230721() )
		{
			String optionTitle = " 株式会社サンプル38　第二部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル38　第二部　専用オプション" );
			landReport.report( 3, "〇  DMからシェープファイルへ変換(PLATEAU) http://www.vendor.example/help/DMToShpPlateau0Dialog.pdf" );
			landReport.report( 3, "〇  シェープにフィールドを追加(PLATEAU) http://www.vendor.example/help/SHPAddFieldPlateau0Dialog.pdf" );
			landReport.report( 3, "〇  DLD-DEM-XML作成 http://www.vendor.example/help/FGDDem2DldXmlDialog.pdf" );
			landReport.report( 3, "〇  LEMとLASからE-DEM作成 http://www.vendor.example/help/EDEMConvertFromLem0Dialog.pdf" );
			landReport.report( 3, "〇  E-DEMをJPGIS(GML)へ変換 http://www.vendor.example/help/EDEMConvertToXml0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// Six unlinked feature lines follow the heading.
		if( OptOpt.option_tamaas_20190710() )
		{
			String optionTitle = " 株式会社サンプル39　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル39　専用オプション" );
			landReport.report( 3, "〇  CSVから図郭別TIN作成" );
			landReport.report( 3, "〇  TIN(.txt)からDXF(傾斜区分)" );
			landReport.report( 3, "〇  TIN(.txt)から等高線作成" );
			landReport.report( 3, "〇  グリッドから等高線作成(図郭別)" );
			landReport.report( 3, "〇  CSVからポリゴン内の点を取り出す" );
			landReport.report( 3, "〇  CSVをDXFに変換" );
			landReport.report( 2, "" );
		}
		// This block and the next each write one unlinked feature line.
		if( OptOpt.option_kamiinashinrin_or_jp_20191017() )
		{
			String optionTitle = " サンプル40森林組合　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル40森林組合　専用オプション" );
			landReport.report( 3, "〇  LEMからTIFF(標高)へ変換" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_hfcnet_co_jp_20191125() )
		{
			String optionTitle = " 株式会社サンプル41　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル41　専用オプション" );
			landReport.report( 3, "〇  数値標高モデルをTIFF(標高)へ変換" );
			landReport.report( 2, "" );
		}
		// Seven feature lines, each with its own help link.
		if( OptOpt.option_kk_atec_jp_20191210() )
		{
			String optionTitle = " 株式会社サンプル42　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル42　専用オプション" );
			landReport.report( 3, "〇  レーザ欠測率算出　https://www.vendor.example/help/DEMCalcLackDialog.pdf" );
			landReport.report( 3, "〇  グラウンドからグリッド作成　http://www.vendor.example/help/DEMGroundToGridDialog.pdf" );
			landReport.report( 3, "〇  TIN(.txt)のXY座標を補正　https://www.vendor.example/help/DMCorrectTinVertex0Dialog.pdf" );
			landReport.report( 3, "〇  LASの範囲と密度　https://www.vendor.example/help/LASToDensityShpDialog.pdf" );
			landReport.report( 3, "〇  LASの属性を変更(ポリゴン内)　https://www.vendor.example/help/LASChangePointRecord0Dialog.pdf" );
			landReport.report( 3, "〇  DMからシェープファイルへ変換1　https://www.vendor.example/help/DMToShp1Dialog.pdf" );
			landReport.report( 3, "〇  オルソ画像を塗る(ポリゴン内外)　https://www.vendor.example/help/ImageOrthoAndPolygon0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// One linked conversion line, the same one used by several earlier blocks.
		if( OptOpt.option_kantey_com_20200205() )
		{
			String optionTitle = "サンプル43株式会社　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル43株式会社　専用オプション" );
			landReport.report( 3, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf" );
			landReport.report( 2, "" );
		}
		// This flag and the next share a heading stem and name different parts; each lists its own
		// two linked features.
		if( OptOpt.option_nais21_co_jp_20200206() )
		{
			String optionTitle = "株式会社サンプル44　第一部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル44　第一部　専用オプション" );
			landReport.report( 3, "〇  DMからシェープファイルへ変換(レイヤとタイプ別)　http://www.vendor.example/help/DMToShp5Dialog.pdf" );
			landReport.report( 3, "〇  グリッドから粗いグリッド作成　http://www.vendor.example/help/CSVCsvToRoughCsv0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_nais21_co_jp_20241219() )
		{
			String optionTitle = "株式会社サンプル44　第二部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル44　第二部　専用オプション" );
			landReport.report( 3, "〇  LASから三次メッシュ別LAS　https://www.vendor.example/help/LASToThirdMesh0Dialog.pdf" );
			landReport.report( 3, "〇  TXT(ID,X,Y,Z,A)とLASからE-DEM作成　https://www.vendor.example/help/EDEMConvertFromTxt0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// Here the heading literal keeps the leading space that optionTitle has, so the report
		// line starts with a space. The next block does the same and lists the same two features
		// in reverse order.
		if( OptOpt.option_ajiko_co_jp_20200318() )
		{
			String optionTitle = " サンプル45株式会社　第一部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, " サンプル45株式会社　第一部　専用オプション" );
			landReport.report( 3, "〇  DXFからLandXML(Contour)　http://www.vendor.example/help/LandXmlContourFromDxf0Dialog.pdf" );
			landReport.report( 3, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_ajiko_co_jp_20210421() )
		{
			String optionTitle = " サンプル45株式会社　第二部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, " サンプル45株式会社　第二部　専用オプション" );
			landReport.report( 3, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf" );
			landReport.report( 3, "〇  DXFからLandXML(Contour)　http://www.vendor.example/help/LandXmlContourFromDxf0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// As in the two blocks above, the heading literal keeps its leading space.
		if( OptOpt.option_takasaki_co_jp_20200430() )
		{
			String optionTitle = " 株式会社サンプル46　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, " 株式会社サンプル46　専用オプション" );
			landReport.report( 3, "〇  SIMAの横断から水位別断面積CSV　http://www.vendor.example/help/CSVFromSimCross0Dialog.pdf" );
			landReport.report( 3, "〇  SIMA共通フォーマットからTIN作成　http://www.vendor.example/help/SIMToTin0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// This flag and the next use the same optionTitle and heading text. With both on, the
		// title gains two identical " + " segments and the report gets two blocks with the same
		// heading and different feature lines.
		if( OptOpt.option_freescale_biz_20200623() )
		{
			String optionTitle = "有限会社サンプル47　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "有限会社サンプル47　専用オプション" );
			landReport.report( 3, "〇  送電線からの離隔(点と点の距離)　http://www.vendor.example/help/LASIsolationFromPowerLine3Dialog.pdf" );
			landReport.report( 3, "〇  送電線からの離隔(点からの距離)　http://www.vendor.example/help/LASIsolationFromPowerLine4Dialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_freescale_biz_20240118() )
		{
			String optionTitle = "有限会社サンプル47　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "有限会社サンプル47　専用オプション" );
			landReport.report( 3, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// One linked feature line follows the heading; the next block has the same shape with a
		// different feature.
		if( OptOpt.option_angelsv_20200713() )
		{
			String optionTitle = " 株式会サンプル48　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会サンプル48　専用オプション" );
			landReport.report( 3, "〇  数値標高モデルをTIFF(標高)へ変換 http://www.vendor.example/help/FGDDem2BlTiffElevDialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_shinei2170_co_jp_20200828() )
		{
			String optionTitle = " サンプル49株式会社　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル49株式会社　専用オプション" );
			landReport.report( 3, "〇  DMからTIN作成(道路編) http://www.vendor.example/help/DMFromFolderToTin1Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// Neither optionTitle nor the heading has a leading space, and both end in "専用ライセンス".
		if( OptOpt.option_kk_grp_jp_20201018() )
		{
			String optionTitle = "サンプル09株式会社　第五部　専用ライセンス";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル09株式会社　第五部　専用ライセンス" );
			landReport.report( 3, "〇  XML妥当性検査1 http://www.vendor.example/help/JPGISCheckValidity1Dialog.pdf" );
			landReport.report( 3, "〇  CityGMLの空間範囲チェック  http://www.vendor.example/help/CityGmlCheckBoundedBy0Dialog.pdf" );
			landReport.report( 3, "〇  CityGMLのBuildingチェック(2D) http://www.vendor.example/help/CityGmlCheckBuilding0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// This block and the five after it share a heading stem and differ in the part label. Four
		// of them list the same single feature line, so enabling several repeats that line under
		// each heading.
		if( OptOpt.option_pasco_20201109_1() )
		{
			String optionTitle = " 株式会社サンプル08　第二部　専用ライセンス";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル08　第二部　専用ライセンス" );
			landReport.report( 3, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_pasco_20201109_2() )
		{
			String optionTitle = " 株式会社サンプル08　第三部　専用ライセンス";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル08　第三部　専用ライセンス" );
			landReport.report( 3, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_pasco_20201109_3() )
		{
			String optionTitle = " 株式会社サンプル08　第四部　専用ライセンス";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル08　第四部　専用ライセンス" );
			landReport.report( 3, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// Unlike its neighbours in this group, this part lists three features, each with its own
		// link.
		if( OptOpt.option_pasco_20240813() )
		{
			String optionTitle = " 株式会社サンプル08　第五部　専用ライセンス";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル08　第五部　専用ライセンス" );
			landReport.report( 3, "〇  TIN(.txt)からグリッド(.txt)　https://www.vendor.example/help/TINTxtToGridTxt0Dialog.pdf" );
			landReport.report( 3, "〇  グリッドからTIFF(標高)へ変換　https://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf" );
			landReport.report( 3, "〇  グリッドから等高線作成(図郭別)　https://www.vendor.example/help/CSVGridToContour1Dialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_pasco_co_jp_20210917() )
		{
			String optionTitle = " 株式会社サンプル08　第六部　専用ライセンス";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル08　第六部　専用ライセンス" );
			landReport.report( 3, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// One linked feature line follows the heading.
		if( OptOpt.option_nansei_kankyo_co_jp_20211116() )
		{
			String optionTitle = " 株式会社サンプル50　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル50　専用オプション" );
			landReport.report( 3, "〇  数値標高モデルをTIFF(標高)へ変換 http://www.vendor.example/help/FGDDem2BlTiffElevDialog.pdf" );
			landReport.report( 2, "" );
		}
		// Two linked feature lines follow the heading.
		if( OptOpt.option_c_aas_co_jp_20220211() )
		{
			String optionTitle = " 株式会社サンプル51　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル51　専用オプション" );
			landReport.report( 3, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf" );
			landReport.report( 3, "〇  DMからシェープファイルへ変換(LXTtatemono))　http://www.vendor.example/help/DMToShpLXTtatemono0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// A single linked feature line follows.
		if( OptOpt.option_nobelsgroup_com_20220324() )
		{
			String optionTitle = " 株式会社サンプル52　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル52　専用オプション" );
			landReport.report( 3, "〇  LASをCSVに変換(RGB等も)　http://www.vendor.example/help/LASConvertToCsvAttr0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// This flag and the next share a heading stem for different parts.
		if( OptOpt.option_sairs_co_jp_20220519() )
		{
			String optionTitle = " 株式会社サンプル53　第一部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル53　第一部　専用オプション" );
			landReport.report( 3, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// The heading literal is shorter than optionTitle: it drops the part's closing words, so
		// the title and the report heading differ.
		if( OptOpt.option_sairs_co_jp_20250709() )
		{
			String optionTitle = " 株式会社サンプル53　第二部　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル53　第二部" );
			landReport.report( 3, "〇  凹地の分類コードに変更　http://www.vendor.example/help/DMFromFolderToFolder28Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// Five feature lines on LAS and CSV conversion, each with a help link; one line's text
		// ends with a trailing space after the link.
		if( OptOpt.option_nikken_gcon_co_jp_20221122() )
		{
			String optionTitle = " 株式会社サンプル54　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル54　専用オプション" );
			landReport.report( 3, "〇  CSVをLASに変換　http://www.vendor.example/help/LASConvertFromCsv0Dialog.pdf" );
			landReport.report( 3, "〇  CSVをLASに変換(XYZRGB) http://www.vendor.example/help/LASConvertFromCsv1Dialog.pdf" );
			landReport.report( 3, "〇  LASをCSVに変換 http://www.vendor.example/help/LASConvertToCsvDialog.pdf " );
			landReport.report( 3, "〇  LASをCSVに変換(RGB等も)1 http://www.vendor.example/help/LASConvertToCsvAttr1Dialog.pdf" );
			landReport.report( 3, "〇  LASをTXTに変換(ID,X,Y,Z,パルス番号) http://www.vendor.example/help/LASConvertToTxtIdXyzPlus0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// This block and the five after it all write the same two feature lines and differ only in
		// title and heading. Each enabled flag repeats the pair under its own heading.
		if( OptOpt.option_survey_5gru_20230216() )
		{
			String optionTitle = " 土地家屋調査士法人サンプル55　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "土地家屋調査士法人サンプル55　専用オプション" );
			landReport.report( 3, "〇  地図XMLの筆からSIMA共通フォーマット(選択)　http://www.vendor.example/help/SIMFromMinjiXml0Dialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLからSIMA共通フォーマット http://www.vendor.example/help/JPGISMinjiXmlToSimDialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_ituro_sa_email_ne_jp_20230226() )
		{
			String optionTitle = " 土地家屋調査士　行政書士　サンプル三郎事務所　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "土地家屋調査士　行政書士　サンプル三郎事務所　専用オプション" );
			landReport.report( 3, "〇  地図XMLの筆からSIMA共通フォーマット(選択)　http://www.vendor.example/help/SIMFromMinjiXml0Dialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLからSIMA共通フォーマット http://www.vendor.example/help/JPGISMinjiXmlToSimDialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_oki_k_yoronchosashi_com_20230301() )
		{
			String optionTitle = " 土地家屋調査士　サンプル四郎事務所　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "土地家屋調査士　サンプル四郎事務所　専用オプション" );
			landReport.report( 3, "〇  地図XMLの筆からSIMA共通フォーマット(選択)　http://www.vendor.example/help/SIMFromMinjiXml0Dialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLからSIMA共通フォーマット http://www.vendor.example/help/JPGISMinjiXmlToSimDialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_hamada_chosashi_com_20230308() )
		{
			String optionTitle = " 有限会社サンプル56　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "有限会社サンプル56　専用オプション" );
			landReport.report( 3, "〇  地図XMLの筆からSIMA共通フォーマット(選択)　http://www.vendor.example/help/SIMFromMinjiXml0Dialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLからSIMA共通フォーマット http://www.vendor.example/help/JPGISMinjiXmlToSimDialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320() )
		{
			String optionTitle = " 土地家屋調査士　サンプル五郎様　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "土地家屋調査士　サンプル五郎様　専用オプション" );
			landReport.report( 3, "〇  地図XMLの筆からSIMA共通フォーマット(選択)　http://www.vendor.example/help/SIMFromMinjiXml0Dialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLからSIMA共通フォーマット http://www.vendor.example/help/JPGISMinjiXmlToSimDialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331() )
		{
			String optionTitle = " 合同会社サンプル57　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "合同会社サンプル57　専用オプション" );
			landReport.report( 3, "〇  地図XMLの筆からSIMA共通フォーマット(選択)　http://www.vendor.example/help/SIMFromMinjiXml0Dialog.pdf" );
			landReport.report( 3, "〇  法務局の地図XMLからSIMA共通フォーマット http://www.vendor.example/help/JPGISMinjiXmlToSimDialog.pdf" );
			landReport.report( 2, "" );
		}
		// Two linked feature lines follow the heading.
		if( OptOpt.option_daifuku_consultant_co_jp_20230612() )
		{
			String optionTitle = " サンプル58株式会社　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル58株式会社　専用オプション" );
			landReport.report( 3, "〇  LASを点の属性値で分割　http://www.vendor.example/help/LASDivideByRecord0Dialog.pdf" );
			landReport.report( 3, "〇  様式8 コース間検証制度管理票 http://www.vendor.example/help/LASGetAltitudeDifference2Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// This block and the next both list the first feature; this one adds a second variant.
		if( OptOpt.option_aec_inc_jp_20231006() )
		{
			String optionTitle = " 株式会社サンプル59　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル59　専用オプション" );
			landReport.report( 3, "〇  数値標高モデルからTIN作成　http://www.vendor.example/help/FGDDem2XyTinDialog.pdf" );
			landReport.report( 3, "〇  数値標高モデルからTIN作成2 http://www.vendor.example/help/FGDDem2XyTin2Dialog.pdf" );
			landReport.report( 2, "" );
		}
		if( OptOpt.option_kikuchi_con_co_jp_20231222() )
		{
			String optionTitle = " 株式会社サンプル60　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル60　専用オプション" );
			landReport.report( 3, "〇  数値標高モデルからTIN作成　http://www.vendor.example/help/FGDDem2XyTinDialog.pdf" );
			landReport.report( 2, "" );
		}
		// Two linked feature lines follow the heading.
		if( OptOpt.option_stellargreen_co_jp_20240528() )
		{
			String optionTitle = " 株式会社サンプル61 専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル61 専用オプション" );
			landReport.report( 3, "〇  LEMからTIFF(標高)へ変換 https://www.vendor.example/help/LEMConvertToTifElev0Dialog.pdf" );
			landReport.report( 3, "〇  TIFF(標高)からLASへ変換 https://www.vendor.example/help/TIFFElevToLas0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// One feature line without a help link follows the heading.
		if( OptOpt.option_t_upc_com_20240604() )
		{
			String optionTitle = " 株式会社サンプル62　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル62　専用オプション" );
			landReport.report( 3, "〇  筆・長狭物図形情報ファイル等作成(SIMA共通フォーマットから)" );
			landReport.report( 2, "" );
		}
		// Three linked feature lines follow the heading.
		if( OptOpt.option_dme_co_jp_20240718() )
		{
			String optionTitle = " 株式会社サンプル63　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル63　専用オプション" );
			landReport.report( 3, "〇  LASから図郭別TIN作成 https://www.vendor.example/help/LASToSheetTin0Dialog.pdf" );
			landReport.report( 3, "〇  CSVから図郭別TIN作成 https://www.vendor.example/help/CSVToSheetTin0Dialog.pdf" );
			landReport.report( 3, "〇  グリッドからTIFF(標高)へ変換 http://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// Four linked feature lines follow the heading.
		if( OptOpt.option_tac_e_co_jp_20241223() )
		{
			String optionTitle = " 株式会社サンプル64　専用オプション";
			title+=" + "+optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル64　専用オプション" );
			landReport.report( 3, "〇  SIMA共通フォーマットからTIN作成 https://www.vendor.example/help/SIMToTin0Dialog.pdf" );
			landReport.report( 3, "〇  DXFを三次元化(TIN参照) https://www.vendor.example/help/DXFTo3DFile0Dialog.pdff" );
			landReport.report( 3, "〇  DXFからTIN作成(レイヤ指 https://www.vendor.example/help/DXFCreateTinLayerDialog.pdff" );
			landReport.report( 3, "〇  TIN(.txt)からLandXML(TIN) https://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// Written with spaces around "+=", but the title grows exactly as in the other blocks.
		if( OptOpt.option_deepforest_tech_co_jp_20250129() )
		{
			String optionTitle = " サンプル65 株式会社 専用オプション";
			title += " + " + optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "サンプル65 株式会社 専用オプション" );
			landReport.report( 3, "〇  グリッドのTXTからLEM作成 https://www.vendor.example/help/LEMGridTxtToLem2Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// The last option block; after it the title is closed and the update messages are checked.
		if( OptOpt.option_insiek_co_jp_20250228() )
		{
			String optionTitle = " 株式会社サンプル66 専用オプション";
			title += " + " + optionTitle;
			appmediator.popReportPanel();
			landReport.report( 3, "株式会社サンプル66 専用オプション" );
			landReport.report( 3, "〇  CSVから図郭別TIN作成 https://www.vendor.example/help/CSVToSheetTin0Dialog.pdf" );
			landReport.report( 2, "" );
		}
		// The closing text "）" and a trailing space are appended only here, after every option
		// block has run. Until this call the frame still shows the short title set right after
		// construction.
		frame.setTitle( title+"） " );
		// Passes the same false value that went to the LandFrame constructor.
		frame.setEnableLf2Tab( isLf2Tab );

		// Uses the same integer and RELEASE_DATE as the license setup. A null or empty list skips
		// the whole block, so nothing is popped or written.
		ArrayList<String> msgList = VersionInfo.getUpdateMessage( 44, RELEASE_DATE );
		if( msgList != null && msgList.size() > 0 )
		{
			// The messages get their own popReportPanel call and are framed by report(2, "") calls
			// before and after, like the option blocks.
			appmediator.popReportPanel();
			landReport.report( 2, "" );
			// Messages are written in list order, one report call each with code 3, with no change
			// to their text.
			for( int ii=0; ii<msgList.size(); ii++ )
			{
				String onemsg = msgList.get(ii);
				landReport.report( 3, onemsg );
			}
			landReport.report( 2, "" );
		}

	}

	/**
	 * Setup order matters here. The runtime environment, native layer, option key type, license
	 * and look and feel are all set before any Swing component is made. The mode flags and map
	 * tolerance are settled just before the constructor call builds the frame.
	 */
	public static void main(String[] args)
	{
		// From here on, anything written to standard error goes to standard output, including the
		// printStackTrace calls in the catch blocks below.
		System.setErr(System.out);

		// Gets the full argument array, before the "-dev" check below looks at it.
		RunEnvironment.initialize( APP_NAME, APP_VERSION, args );

		Native.initialize();

		// Only an Error is caught here; it is printed and startup goes on. A RuntimeException
		// thrown by setOptKeyType is not caught and would end main before the frame is built.
		try
		{
			AppOpt.setOptKeyType( 44 );
		}
		catch( Error er )
		{
			er.printStackTrace();
		}

		// The first of two license setups. A SimpleReport is used because the frame and its
		// LandReport do not exist yet; the constructor repeats the call with the frame's report.
		AppLic.initialize( 44, RELEASE_DATE, new SimpleReport() );

		try
		{
			// Swing components pick up the look and feel that is active when they are created.
			// Setting it before the frame is built means the frame uses the system look and feel
			// from the start.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch( Exception e )
		{
			// If the system look and feel cannot be set, the trace is printed and Swing keeps its
			// current look and feel.
			e.printStackTrace();
		}

		// Both modes start off. Only a "-dev" argument sets develop mode, and only the environment
		// variable checked below sets systems mode.
		boolean isDevelop = false;
		boolean isSystems = false;
		for( int ii=0; ii<args.length; ii++ )
		{
			// Only an exact, case-sensitive "-dev" turns on develop mode. Every other argument is
			// ignored here, and repeating "-dev" has no extra effect. The full argument array was
			// already handed to RunEnvironment.initialize.
			if( args[ii].compareTo("-dev")==0 )
			{
				// This message is written before Chk.setDestination runs below, so it goes
				// wherever Chk writes by default.
				Chk.wrt( "WelraTro3D_SE_0::main isDevelop set true" );
				isDevelop = true;
			}
		}
		if( isSystems == false )
		{
			// Only a value equal to "true" ignoring case, such as "TRUE" or "True", turns on
			// systems mode. An unset variable (null), an empty value or any other text leaves it
			// off.
			String envStr = System.getenv("GEOCOACHSYSTEMS20041022");
			if( envStr != null && envStr.length() > 0 )
			{
				if( envStr.compareToIgnoreCase("true") == 0 )
				{
					isSystems = true;
				}
			}
		}
		// Only in develop mode is Chk output sent to System.out. Otherwise the destination is left
		// as Chk sets it.
		if( isDevelop )
		{
			Chk.setDestination(System.out);
		}

		Chk.wrt("WelraTro3D_SE_0::main set map tolerance 0.001");
		// Both tolerance values are set before the constructor runs below, so the map tolerance is
		// already in place when the frame is built.
		Geom2d.setMapTolerance( 0.001, 0.001 );

		// Exceptions from the constructor are printed to standard output, and main then returns.
		// Errors are not caught here.
		try
		{
			// The reference is kept only in this local variable; the visible frame and the report
			// text are what the call leaves behind.
			WelraTro3D_SE_0 welraTro3D_SE_0 = new WelraTro3D_SE_0( isDevelop, isSystems );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes six lines through Chk, one for each entry in valArray. Each line shows the index, the
	 * double value and the value cast to int. It takes no input and changes no state.
	 */
	private static void process0()
	{
		double[] valArray = { -2.5, -1.5, -0.5, 0.5, 1.5, 2.5 };
		for( int ii=0; ii<valArray.length; ii++ )
		{
			// A double-to-int cast in Java truncates toward zero: -2.5 gives -2, -1.5 gives -1,
			// -0.5 and 0.5 both give 0, 1.5 gives 1 and 2.5 gives 2. No rounding takes place.
			int valI = (int)valArray[ii];
			Chk.wrt( "WelraTro3D_SE_0::process0 ii="+ii+" valD="+valArray[ii]+" valI="+valI );
		}
	}

}
