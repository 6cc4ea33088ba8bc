/*
 * Converts every .gml file found under a chosen input folder into DM files, one file per map
 * sheet, and writes them to a chosen output folder. The action first shows a settings dialog, or
 * prepares it from an ini file for batch runs. process00 then drives a fixed chain: process02
 * copies dialog defaults into fields, process03 checks both folders and groups the input files by
 * the sheet name before the first underscore of each file name, and process04 builds and writes
 * one DMData per sheet. For each file, process05 to process09 walk the XML, read the DM codes and
 * classification values stored on each object, and add polylines, points, directions or
 * annotations to that sheet's DMData. The precision and date fields set by process02 are shared
 * defaults that process07 and process08 fall back on when an object carries no value of its own.
 */
package jp.co.welratro.application.citygml.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*******************************************************************************
 <p>
 使い方 <br>
 <ul>
 <li> new CityGmlToDm0Action
 </ul>
 *******************************************************************************
 */
public class CityGmlToDm0Action extends WelraTroAction {
	private static final long serialVersionUID = 0x0001L;
	/**
	 * The menu name is also the dialog title, and it is the text shown at the top of the license
	 * warning in processDialog.
	 */
	private static final String MENU_NAME = "CityGMLからDM(変換)";

	// 縮尺分母
	private static final int MAP_LEVEL_2500 = 2500;

	/**
	 * Local name of the top-level members looked up under the document root in process05; a file
	 * with none of these elements is reported and adds nothing to the sheet.
	 */
	private static final String STRING_cityObjectMember = "cityObjectMember";
	/**
	 * Sentinel for "not given in the GML". process08 starts each optional classification at this
	 * value and calls the matching DMElem setter only if parsing replaced it, so a real value
	 * equal to Integer.MAX_VALUE is never passed on.
	 */
	private static final int UNDEFINED_INT = Integer.MAX_VALUE;
	/**
	 * Fallback character height for an E7 annotation, used only when its size element is present
	 * but its text comes back null. The three defaults are static, so every instance shares them.
	 */
	private static int default_textHeight = 1;
	/**
	 * Fallback character spacing for an E7 annotation, used only when the spacing element's text
	 * is null.
	 */
	private static int default_textSpace = 1;
	/**
	 * Fallback line width for an E7 annotation, used only when the linewidth element's text is
	 * null.
	 */
	private static int default_lineSize = 1;

	//--------------------------------------------------------------
	/**
	 * ダイアログ
	 */

	// ダイアログの精度区分上位桁
	private int dialog_preciseKind0;

	// ダイアログの精度区分下位桁
	private int dialog_preciseKind1;

	// ダイアログの年月
	private String dialog_dateGet;

	/**
	 * Created lazily by processDialog or processDialogForBatch and kept for later runs. Every step
	 * from process02 to process08 reads its settings from this dialog, so one of those two methods
	 * must have run before process00.
	 */
	private CityGmlToDm0Dialog cityGmlToDm0Dialog;

	//==============================================================
	/**
	 * コンストラクタ
	 */
	public CityGmlToDm0Action(boolean has_license, AppMediator org) {
		super(MENU_NAME, has_license, org);
	}

	//==============================================================
	/**
	 * メニューバー選択ごとのライセンス
	 */
	private void processCheckLicense() {
		// The flag can only be raised to true here and is never cleared, so once a license is seen
		// it stays in effect for the life of this action.
		if (AppOpt.isLicenseOK()) {
			// いずれかのオプションライセンス有り
			hasLicense = true;
		}
	}

	//==============================================================
	/**
	 * 確認ダイアログ
	 * 
	 * @return false=キャンセル <br>
	 *         true=OK <br>
	 */
	@Override
	public boolean processDialog() {
		// The license is checked before the dialog is built, so a user who declines the warning
		// gets false back without the dialog being created or shown.
		processCheckLicense();
		if (hasLicense != true) {
			//ライセンス無しで警告
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します") != true) {
				return false;
			}
		}
		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog over the main frame. Later calls
		// only run initialize again on the same instance, so its position and size stay as they
		// were.
		if (cityGmlToDm0Dialog == null) {
			//ダイアログを生成
			cityGmlToDm0Dialog = new CityGmlToDm0Dialog(MENU_NAME, className, null, appMediator);
			cityGmlToDm0Dialog.initialize();
			cityGmlToDm0Dialog.pack();
			cityGmlToDm0Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlToDm0Dialog.initialize();
		}

		cityGmlToDm0Dialog.setVisible(true);
		// isOK is read after setVisible(true). Cancel returns false; OK returns true, and the
		// caller then runs process00 with the dialog's current settings.
		if (cityGmlToDm0Dialog.isOK() != true) {
			// キャンセルが選択された
			return false;
		}

		return true;
	}

	//==============================================================
	/**
	 * バッチ処理の確認ダイアログ
	 * 
	 * @param fileBatchIni
	 *            ini ファイル
	 * @param report
	 *            ログ表示インタフェース
	 */
	public void processDialogForBatch(File fileBatchIni, Reportable report) {
		// The setup matches processDialog, but no license warning is shown and the dialog is never
		// made visible. Its settings come from the given ini file instead of from user input.
		processCheckLicense();

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (cityGmlToDm0Dialog == null) {
			//ダイアログを生成
			cityGmlToDm0Dialog = new CityGmlToDm0Dialog(MENU_NAME, className, fileBatchIni, appMediator);
			cityGmlToDm0Dialog.initialize();
			cityGmlToDm0Dialog.pack();
			cityGmlToDm0Dialog.setLocationToCenter(landFrame);
		} else {
			// For a dialog that already exists, updateIni swaps in the new ini file before
			// initialize. A second batch run therefore reads the new file rather than the one
			// given when the dialog was created.
			cityGmlToDm0Dialog.updateIni(true, fileBatchIni);
			cityGmlToDm0Dialog.initialize();
		}

	}

	//----------------------------------------------------------
	/**
	 * 数値データの点検
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo_zero, Rect3d limitRect) {

		// The outcome of the chain is not passed back. true is returned even when a folder is
		// missing or nothing is written, and problems are reported only through landReport.
		process01(checkInfo, checkInfo_zero, limitRect);
		return true;
	}

	/****************************************************************************
	 * 処理 - 開始
	 * 
	 * @param checkInfo
	 *            点検情報
	 * @param checkInfo_zero
	 *            点検情報
	 * @param limitRect
	 *            点検の対象範囲
	 ****************************************************************************
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfo_zero, Rect3d limitRect) {
		// A missing license does not stop the run. It is only reported here, and process04 later
		// asks the writer for reduced output.
		if (hasLicense == false) {
			// ライセンス無しを報告
			landReport.report(4, "" + menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo, checkInfo_zero, limitRect);
		return;
	}

	//--------------------------------------------------------------------------
	/**
	 * 処理 - 02
	 * 
	 * @param checkInfo
	 * @param checkInfo2
	 * @param limitRect
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d limitRect) {

		// These dialog values become the per-object defaults read in process07 and process08, so
		// they must be stored before process03 starts converting.
		dialog_preciseKind0 = cityGmlToDm0Dialog.getPreciseKind0();
		landReport.report(3, "精度区分の上位桁 = " + dialog_preciseKind0);

		dialog_preciseKind1 = cityGmlToDm0Dialog.getPreciseKind1();
		landReport.report(3, "精度区分の下位桁 = " + dialog_preciseKind1);

		dialog_dateGet = cityGmlToDm0Dialog.getDateGet(landReport);
		landReport.report(3, "取得年月 = " + dialog_dateGet);
		// The length is only reported at this point. process08 reads it from the dialog again for
		// each E6 direction it converts.
		double lengthOfDirection = cityGmlToDm0Dialog.getLengthOfDirection();
		landReport.report(3, "方向(E6)の最初の座標と次の座標の距離（メートル） = " + lengthOfDirection);

		process03(checkInfo, checkInfo2);
	}

	//--------------------------------------------------------------------------
	/**
	 * 処理 - 03 <br>
	 * 入力の CityGML  ファイルを取得
	 */
	private void process03(CheckInfo checkInfo, CheckInfo checkInfo_zero) {

		//入力のＣｉｔｙＧＭＬのフォルダ		
		String stringFolderOpenGml = cityGmlToDm0Dialog.getOpenGml();
		// An empty or missing setting ends the run before any file is read.
		if (stringFolderOpenGml == null || stringFolderOpenGml.length() == 0) {
			landReport.report(4, "入力のCityGMLのフォルダが指定されていません");
			return;
		}
		// 指定のフォルダの取得
		File folderOpenGML = new File(stringFolderOpenGml);

		// フォルダが有るか
		if (folderOpenGML.exists() != true) {
			// フォルダが在りません
			landReport.report(4, folderOpenGML.getAbsolutePath() + " フォルダがありません");
			return;
		}
		// フォルダですか?
		if (folderOpenGML.isDirectory() != true) {
			// フォルダでは在りません
			landReport.report(4, folderOpenGML.getAbsolutePath() + " フォルダではありません");
			return;
		}

		//--------------------
		File[] fileOpenGml = GMLFileUtil.listupGmlFilesNest(folderOpenGML, landReport);
		// Only a null result is caught here; an empty array would still stop the run, because
		// createDataSetGml then returns null for its empty map.
		if (fileOpenGml == null) {
			// フォルダに.gmlファイルが有りません
			landReport.report(4, folderOpenGML.getAbsolutePath() + " フォルダに.gmlファイルがはありません");
			return;
		}
		//変換の対象
		landReport.report(3, "変換の対象");
		for (int ii = 0; ii < fileOpenGml.length; ii++) {
			landReport.report(3, " " + fileOpenGml[ii].getAbsolutePath());
		}
		// The full list of input files is reported, and the report view scrolled to its last row,
		// before any conversion starts.
		appMediator.showReportLastRow();

		// CityGMLファイルを処理しやすいデータに変換します
		DataSetGml[] dataSetGml = createDataSetGml(fileOpenGml);
		// Grouping happens before the output folder is checked, so an output-folder problem is
		// reported only after the input has been listed.
		if (dataSetGml == null) {
			return;
		}

		//出力のフォルダ		
		String stringFolderSaveDm = cityGmlToDm0Dialog.getSaveDm();
		// A missing output folder setting stops the run before any DM file is built.
		if (stringFolderSaveDm == null || stringFolderSaveDm.length() == 0) {
			landReport.report(4, "DMの出力フォルダが指定されていません");
			return;
		}
		// 指定のフォルダの取得
		File folderSaveDm = new File(stringFolderSaveDm);

		// フォルダが有るか
		if (folderSaveDm.exists() != true) {
			// フォルダが在りません
			landReport.report(4, folderSaveDm.getAbsolutePath() + " フォルダがありません");
			return;
		}
		// フォルダですか?
		if (folderSaveDm.isDirectory() != true) {
			// フォルダでは在りません
			landReport.report(4, folderSaveDm.getAbsolutePath() + " フォルダではありません");
			return;
		}

		//CityGMLファイルを読み込んでDMに変換 
		for (int ii = 0; ii < dataSetGml.length; ii++) {
			process04(dataSetGml[ii], folderSaveDm, checkInfo, checkInfo_zero);
		}
	}

	/** **************************************************************************
	 * 処理 - 04
	 * <ul>
	 * <li>図郭単位でCityGMLファイルを処理
	 * </ul>
	 * 
	 * @param dataSetGml
	 *            図郭毎の同時に処理するファイル群
	 * @param folderSaveDm
	 *            DMを保存するフォルダ
	 * @param checkInfo
	 *            点検情報
	 * @param checkInfo_zero
	 *            点検情報
	 ****************************************************************************
	 */
	private void process04(DataSetGml dataSetGml, File folderSaveDm, CheckInfo checkInfo, CheckInfo checkInfo_zero) {
		File[] fileOpenGml = dataSetGml.getFileGml();
		// getFileGml returns null for a set with no files, and such a set writes nothing.
		if (fileOpenGml == null) {
			return;
		}

		// 出力するDMファイル
		String sheetName = dataSetGml.getSheetName();
		// The output name is the sheet name plus ".dm"; for example sheet "12AB3456" gives
		// "12AB3456.dm" in the output folder.
		File fileSaveDm = new File(folderSaveDm, sheetName + ".dm");

		DMData dmData;

		Rect2d sheetRect2500 = SheetUtil.getSheetRect2500(sheetName);

		//---------------------------
		//DMデータの生成

		//国土地理院　図名
		String string_chizuMeiKokudo = sheetName;
		// Pads the name on the right with spaces to at least eight characters; for example "AB12"
		// becomes "AB12" followed by four spaces. Names of eight characters or more are kept
		// unchanged.
		while (string_chizuMeiKokudo.length() < 8) {
			// スペースで埋める
			string_chizuMeiKokudo = string_chizuMeiKokudo + " ";
		}

		//全角文字列 
		//※ 図面上に表示する全角文字列の場合は「　」（全角スペース）を２個付加　
		String string_chizuMei = StringUtil.getFullString(string_chizuMeiKokudo, false) + "　　";

		// 座標系は図郭名の先頭2桁。座標値はミリメートル(座標値の単位 1)で書く
		int coordSystem = StringUtil.parseInt(sheetName.substring(0, Math.min(2, sheetName.length())));
		// A new DMData is made for each sheet, so elements from one sheet never end up in another
		// sheet's file.
		dmData = new DMData(//
				false, // 拡張DMではない
				fileSaveDm.getAbsolutePath(), //図データファイルのフルパス
				fileSaveDm.getName(), //図データファイル名称
				string_chizuMeiKokudo, //国土地理院　図名
				string_chizuMei, //全角文字列 ※ 図面上に表示する全角文字列の場合は「　」（全角スペース）を２個付加　８桁必須
				MAP_LEVEL_2500, // 縮尺分母
				false, // 等高線は三次元レコードではない
				"", // 図郭の分割
				sheetRect2500, //図郭の範囲
				false, // 点は座標レコードを持たない
				false, // 代表点を 0 にしない
				cityGmlToDm0Dialog.getDateCreate(landReport), //作成年月
				cityGmlToDm0Dialog.getDateWork(landReport), //作業年月
				0, //修正回数
				cityGmlToDm0Dialog.getPlanOrganization(), //計画機関名
				cityGmlToDm0Dialog.getWorkOrganization(landReport), //作業機関名
				1, // 座標値の単位 ミリメートル
				coordSystem, // 座標系
				0, // DMのバージョン
				cityGmlToDm0Dialog.getRemark() // 備考
		);

		//------------------------------
		// ・ＧＭＬの処理
		//------------------------------
		for (int ii = 0; ii < fileOpenGml.length; ii++) {
			// Every file of the sheet adds to the same DMData, so objects spread over several
			// files land together in one DM file.
			process05(fileOpenGml[ii], dmData, checkInfo, checkInfo_zero);
		}

		//----------------------------------------------
		//エレメントが無ければ空のファイルを出力しない
		//----------------------------------------------
		int elementCount = dmData.getElementCount();
		// A sheet whose files gave no elements produces no .dm file and no check entry.
		if (elementCount <= 0) {
			// 出力しない
			return;
		}

		// Elements are moved into their proper groups first, then sorted by class code and then by
		// group code. The writer receives them in this order.
		dmData.moveToProperGroup();
		dmData.sortByClassCode();
		dmData.sortByGroupCode();

		//出力
		boolean contour3DRecord;
		boolean pointHasCoordRecord;
		boolean typicalPointZero;
		boolean attributeValueSpace;

		// The writer options are read back from dmData instead of being set again here, so they
		// match what the DMData constructor was given.
		contour3DRecord = dmData.getContourIs3DRecord();
		pointHasCoordRecord = dmData.getPointHasCoordRecord();
		typicalPointZero = dmData.getTypicalPointZero();
		attributeValueSpace = dmData.getAttributeValueSpace();

		//DMライターの生成
		DMWriter dmWriter = new DMWriter(//
				dmData, //DMデータ
				contour3DRecord, //等高線が 3D
				pointHasCoordRecord, //標高点に三次元座標記録
				typicalPointZero, //代表点に s00000 を出力
				attributeValueSpace//属性値の欄をスペース文字で埋める
		);
		// setUp is called before writeDmFile on the same writer.
		dmWriter.setUp();
		//DMファイルの出力
		boolean isLicenseReduced = true;
		// isLicenseReduced stays true unless hasLicense is set. It tells the writer to alter part
		// of the output, as the warning in processDialog said it would.
		if (hasLicense == true) {
			// ライセンス有り
			isLicenseReduced = false;
		}
		boolean result = dmWriter.writeDmFile(//
				fileSaveDm.getAbsolutePath(), //出力するDMファイルのパス名
				1, //
				landReport, // ログ表示インタフェース
				isLicenseReduced//変更の対象
		);
		// On failure the method returns before reportSave and before adding a check entry for this
		// sheet.
		if (result == false) {
			// エラー戻り
			return;
		}

		//点検情報
		landReport.reportSave(fileSaveDm, "要素数=" + Fmt.insertComma(elementCount));

		// The check entry uses the sheet rectangle for its outline and for its point, and the
		// element count for its message. consecutiveConfirm is incremented first, so each written
		// sheet gets the next number.
		Rect2d rect2 = dmData.getSheetRect();
		Point3d point3d = rect2.createPoint3d();
		Polyline3d polyline = rect2.createPolyline3d();
		String msg_error = sheetName + " 要素数=" + Fmt.insertComma(elementCount);
		consecutiveConfirm++;
		checkInfo_zero.addInfo(consecutiveConfirm, msg_error, polyline, point3d, polyline);
	}

	//--------------------------------------------------------------------------
	/**
	 * CityGMLファイル単位での処理
	 * 
	 * @param fileOpenGml
	 *            GMLファイル
	 * @param dmData
	 *            DMデータ
	 * @param checkInfo
	 *            点検情報
	 * @param checkInfo_zero
	 *            点検情報
	 */
	private void process05(File fileOpenGml, DMData dmData, CheckInfo checkInfo, CheckInfo checkInfo_zero) {
		Document document = XMLUtil.readXmlFile(fileOpenGml, landReport);
		// A file that cannot be read is skipped with a debug line, and the other files of the same
		// sheet are still processed.
		if (document == null) {
			// 失敗
			Chk.wrt("CityGmlToDm0Action::process05 fail read " + fileOpenGml.getAbsolutePath());
			return;
		}

		// ルートエレメント 
		Element element_root = document.getDocumentElement();
		Element[] elementCityObjectMember = XMLUtil.getElementByLocalName(element_root, STRING_cityObjectMember);
		// A file with no cityObjectMember is reported and contributes nothing.
		if (elementCityObjectMember == null) {
			landReport.report(3, fileOpenGml.getAbsolutePath() + " 要素「" + STRING_cityObjectMember + "」がありません");
			return;
		}

		// cityObjectMember が1個で ReliefFeature を持つ場合は reliefComponent 単位で処理
		int count_reliefComponent = 0;
		// Relief case: only when the file has exactly one member, and that member holds exactly
		// one ReliefFeature, is each reliefComponent passed to process06 as if it were a member of
		// its own.
		if (elementCityObjectMember.length == 1) {
			Element[] element_ReliefFeature = XMLUtil.getElementByLocalName(elementCityObjectMember[0], "ReliefFeature", 1);
			if (element_ReliefFeature != null) {
				if (element_ReliefFeature.length == 1) {
					Chk.wrt("CityGmlToDm0Action::process05 element fileOpenGml = " + fileOpenGml.getAbsolutePath());
					Element[] element_reliefComponent = XMLUtil.getElementByLocalName(element_ReliefFeature[0], "reliefComponent", 1);
					if (element_reliefComponent != null) {
						for (int ii = 0; ii < element_reliefComponent.length; ii++) {
							process06(fileOpenGml, element_reliefComponent[ii], dmData, checkInfo, checkInfo_zero);
							count_reliefComponent++;
						}
					}
				}
			}

			Chk.wrt("CityGmlToDm0Action::process05 count_reliefComponent = " + Fmt.insertComma(count_reliefComponent));
		}

		// The count stays zero when the relief path did not apply or found no components, for
		// example a file with three members or a ReliefFeature without reliefComponent. In that
		// case every member is processed whole.
		if (count_reliefComponent == 0) {
			// ReliefFeature→reliefComponentが無い場合
			for (int ii = 0; ii < elementCityObjectMember.length; ii++) {
				process06(fileOpenGml, elementCityObjectMember[ii], dmData, checkInfo, checkInfo_zero);
			}
			return;
		}

	}

	/** **************************************************************************
	 * dmCode の個数で処理を振り分け
	 * <ul>
	 * <li>dmCode が１個の場合：図形
	 * <li>dmCode が複数の場合：追加入力された属性群
	 * </ul>
	 * 
	 * @param fileOpenGml
	 *            GMLファイル
	 * @param element_cityObjectMember
	 *            CityGMLのcityObjectMember
	 * @param dmData
	 *            DMデータ
	 * @param checkInfo
	 *            点検情報
	 * @param checkInfo_zero
	 *            点検情報
	 ****************************************************************************
	 */
	private void process06(//
			File fileOpenGml, //
			Element element_cityObjectMember, //
			DMData dmData, //
			CheckInfo checkInfo, //
			CheckInfo checkInfo_zero//
	) {

		// エレメントが1個なら図形確定
		// エレメントが複数ならファイルから追加入力された属性群
		Element[] element_dmCode = XMLUtil.getElementByLocalName(element_cityObjectMember, "dmCode");
		// A member with no dmCode is skipped with only a debug line.
		if (element_dmCode == null) {
			Chk.wrt("CityGmlToDm0Action::process06 element_dmCode is null");
			return;
		}
		// Exactly one dmCode means a single figure, which process08 adds straight into dmData with
		// no group. Two or more go to process07, which expects one DmGeometricAttribute per
		// dmCode.
		if (element_dmCode.length == 1) {
			// 図形が記載されています
			process08(fileOpenGml, element_cityObjectMember, dmData, null, checkInfo, checkInfo_zero);
			return;
		}

		// 主として追加入力のファイル
		// エレメントが複数ならファイルから追加入力された属性群
		process07(fileOpenGml, element_cityObjectMember, dmData, checkInfo, checkInfo_zero);
		return;
	}

	//--------------------------------------------------------------------------
	/**
	 * エレメントが複数ならファイルから追加入力された属性群
	 * 
	 * @param fileOpenGml
	 * @param element_cityObjectMember
	 * @param dmData
	 * @param checkInfo
	 * @param checkInfo_zero
	 */
	private void process07(//
			File fileOpenGml, //
			Element element_cityObjectMember, //
			DMData dmData, //
			CheckInfo checkInfo, //
			CheckInfo checkInfo_zero//
	) {

		/*
		dmCode 複数の場合は 追加入力の属性群
		creationDate 複数の場合は dmCode 毎の年月
		precisionType 複数の場合は dmCode 毎の精度区分
		*/
		Element[] element_DmGeometricAttribute = XMLUtil.getElementByLocalName(element_cityObjectMember, "DmGeometricAttribute");
		// Each DmGeometricAttribute describes one figure of the member. If none is found, nothing
		// from this member is added.
		if (element_DmGeometricAttribute == null) {
			ErrorLog.println("CityGmlToDm0Action::process08 element_DmGeometricAttribute is null");
			return;
		}
		Chk.wrt("\"CityGmlToDm0Action::process07 element_DmGeometricAttribute.length = " + element_DmGeometricAttribute.length);
		int sizeGeom = element_DmGeometricAttribute.length;
		// A zero count is only logged here; the dmCode count check below still applies.
		if (sizeGeom <= 0) {
			ErrorLog.println("CityGmlToDm0Action::process07 sizeGeom is zero");
		}

		// dmCode
		Element[] element_dmCode = XMLUtil.getElementByLocalName(element_cityObjectMember, "dmCode");
		if (element_dmCode == null) {
			ErrorLog.println("CityGmlToDm0Action::process07 element_dmCode is null");
			return;
		}

		// The dmCode and DmGeometricAttribute counts must match one to one, or the whole member is
		// dropped.
		if (element_dmCode.length != element_DmGeometricAttribute.length) {
			ErrorLog.println("CityGmlToDm0Action::process08 not same element_dmCode.length = " + element_dmCode.length + " element_DmGeometricAttribute.length = "
					+ element_DmGeometricAttribute.length);
			return;

		}

		// 集約
		int[] dmCode_acyuucho = new int[element_dmCode.length];
		// Every dmCode is parsed in document order. Below, only the first value is used, to give
		// the group its code and to derive its parent's class code.
		for (int ii = 0; ii < element_dmCode.length; ii++) {
			String stringDmCode = XMLUtil.getTextString(element_dmCode[ii]);
			dmCode_acyuucho[ii] = StringUtil.parseInt(stringDmCode);
		}

		// creationDate
		String[] dateGet_gyymm = new String[sizeGeom];
		// Each figure starts with the dialog's date. creationDate entries then override by
		// position, so the third creationDate applies to the third figure.
		for (int ii = 0; ii < sizeGeom; ii++) {
			dateGet_gyymm[ii] = dialog_dateGet;
		}
		Element[] element_creationDate = XMLUtil.getElementByLocalName(element_cityObjectMember, "creationDate");
		if (element_creationDate != null) {
			for (int ii = 0; ii < element_creationDate.length; ii++) {
				// Entries beyond the number of figures are ignored.
				if (ii >= sizeGeom) {
					// 想定外
					break;
				}
				String string_dateGet = XMLUtil.getTextString(element_creationDate[ii]);
				if (string_dateGet == null) {
					continue;
				}
				// The converted text is used only when it is exactly four characters long; any
				// other result is logged and the default date kept for that figure.
				String string_nnnn = DMElemUtil.get_xs_gYearMonth_invers(string_dateGet);
				if (string_nnnn == null) {
					continue;
				}
				if (string_nnnn.length() == 4) {
					dateGet_gyymm[ii] = string_nnnn;
				} else {
					// 変な数字の場合　→ 不適
					ErrorLog.println("CityGmlToDm0Action::process07 string_nnnn = " + string_nnnn);
				}
			}
		}

		// precisionType 
		int[] preciseKind0_precise = new int[sizeGeom];
		int[] preciseKind1_precise = new int[sizeGeom];
		// Precision follows the same positional scheme as the dates: dialog defaults first, then
		// per-index overrides from precisionType.
		for (int ii = 0; ii < sizeGeom; ii++) {
			preciseKind0_precise[ii] = dialog_preciseKind0;
			preciseKind1_precise[ii] = dialog_preciseKind1;
		}
		Element[] element_precisionType = XMLUtil.getElementByLocalName(element_cityObjectMember, "precisionType");
		if (element_precisionType != null) {
			for (int ii = 0; ii < element_precisionType.length; ii++) {
				if (ii >= sizeGeom) {
					// 想定外
					break;
				}
				String string_precisionType = XMLUtil.getTextString(element_precisionType[ii]);
				if (string_precisionType == null) {
					continue;
				}
				int int_precisionType = StringUtil.parseInt(string_precisionType);
				// Accepts two-digit codes from 11 to 99 and splits them into tens and units, so 23
				// gives upper digit 2 and lower digit 3. Values such as 5 or 100 are logged, and
				// the dialog pair stays.
				if (11 <= int_precisionType && int_precisionType <= 99) {
					preciseKind0_precise[ii] = int_precisionType / 10;
					preciseKind1_precise[ii] = int_precisionType % 10;
				} else {
					// 変な数字の場合　→ 不適
					ErrorLog.println("CityGmlToDm0Action::process07 int_precisionType = " + int_precisionType);
				}
			}
		}

		// The group takes the first figure's dmCode, date and lower precision digit, with 2 as its
		// second argument. Its elements come from the process08 calls below.
		DMGroup dmGroup_acyuucho = new DMGroup(//
				dmCode_acyuucho[0], //
				2, //
				dateGet_gyymm[0], //
				preciseKind1_precise[0],//
				dmData //
		);

		// Each figure is passed the group, so process08 puts a layer-3 copy of the element into
		// this group and marks the element added to dmData as deleted.
		for (int ii = 0; ii < element_DmGeometricAttribute.length; ii++) {
			process08(//
					fileOpenGml, //
					element_DmGeometricAttribute[ii], //
					dmData, //
					dmGroup_acyuucho, // 地物属性型追加の用の集団
					checkInfo, //
					checkInfo_zero//
			);
		}

		// The parent class code drops the last two digits, for example 3215 becomes 3200.
		int code_kukaku = (dmCode_acyuucho[0] / 100) * 100;
		boolean haveEnteredAcyuuchoToGroup = false;
		// The search stops at the first group in dmData with that class code, and the new group
		// becomes its child.
		DMGroup[] dmGroups = dmData.getDmGroupArrayShallow();
		if (dmGroups != null) {
			for (int ii = 0; ii < dmGroups.length; ii++) {
				if (dmGroups[ii].getClassCode() == code_kukaku) {
					// 既に作ってある
					dmGroups[ii].addGroup2(dmGroup_acyuucho);
					haveEnteredAcyuuchoToGroup = true;
					break;
				}
			}
		}

		// With no matching group, a parent is built with that class code, 1 as its second
		// argument, and the first figure's date and lower precision digit, and the new group is
		// attached to it.
		if (haveEnteredAcyuuchoToGroup != true) {
			// 未だ無い
			// 集団だけ実態の無い親
			DMGroup groupKukaku = new DMGroup(//
					code_kukaku, //
					1, //
					dateGet_gyymm[0], //
					preciseKind1_precise[0],//
					dmData //
			);
			groupKukaku.addGroup2(dmGroup_acyuucho);
		}

	}

	//--------------------------------------------------------------------------
	/**
	 * 個別の地物属性型パターン
	 * 
	 * @param fileOpenGml
	 *            GMLファイル
	 * @param element_cityObjectMember
	 *            CityGMLのcityObjectMember
	 * @param dmData
	 *            DMデータ
	 * @param dmGroup_acyuucho
	 *            地物属性型追加の用の集団
	 * @param checkInfo
	 *            点検情報
	 * @param checkInfo_zero
	 *            点検情報
	 */
	private void process08(//
			File fileOpenGml, //
			Element element_cityObjectMember, //
			DMData dmData, //
			DMGroup dmGroup_acyuucho, // 地物属性型追加の用の集団
			CheckInfo checkInfo, //
			CheckInfo checkInfo_zero//
	) {

		// gml:id
		XMLUtil.getLocalName(element_cityObjectMember);
		// The plain "id" attribute is tried first, with gml:id read through
		// getFirstAttributeString as a fallback. The id appears only in report and log messages.
		String attribute_id = XMLUtil.getAttributeStringByName(element_cityObjectMember, "id");
		if (attribute_id == null) {
			attribute_id = XMLUtil.getFirstAttributeString(element_cityObjectMember, "gml:id", ",");
		}

		// geometryType
		Element[] element_geometryType = XMLUtil.getElementByLocalName(element_cityObjectMember, "geometryType");
		// geometryType is required, and only its first occurrence is read.
		if (element_geometryType == null) {
			ErrorLog.println("CityGmlToDm0Action::process08 element_geometryType is null");
			return;
		}
		String string_geometryType = XMLUtil.getTextString(element_geometryType[0]);

		// dmCode
		Element[] element_dmCode = XMLUtil.getElementByLocalName(element_cityObjectMember, "dmCode");
		if (element_dmCode == null) {
			ErrorLog.println("CityGmlToDm0Action::process08 element_dmCode is null");
			return;
		}

		// Exactly one dmCode is required. For groups from process07, this means each
		// DmGeometricAttribute must hold its own single dmCode.
		if (element_dmCode.length != 1) {
			ErrorLog.println("CityGmlToDm0Action::process08 element_dmCode.length = " + element_dmCode.length);
			return;
		}
		String stringDmCode = XMLUtil.getTextString(element_dmCode[0]);
		int dmCode = StringUtil.parseInt(stringDmCode);

		// locationType
		int regionClass = UNDEFINED_INT;
		Element[] element_locationType = XMLUtil.getElementByLocalName(element_cityObjectMember, "locationType");
		if (element_locationType != null) {
			if (element_locationType.length == 1) {
				String string_locationType = XMLUtil.getTextString(element_locationType[0]);
				if (StringUtil.isSpaceAll(string_locationType)) {
					// スペース文字だけなら地域区分の指定はしない
				} else {
					// 地域区分
					regionClass = StringUtil.parseInt(string_locationType);
				}
			}
		}

		// infoType
		int infoClass = UNDEFINED_INT;
		Element[] element_infoType = XMLUtil.getElementByLocalName(element_cityObjectMember, "infoType");
		if (element_infoType != null) {
			if (element_infoType.length == 1) {
				String string_infoType = XMLUtil.getTextString(element_infoType[0]);
				if (StringUtil.isSpaceAll(string_infoType)) {
					// スペース文字だけなら情報区分の指定はしない
				} else {
					// 情報区分
					infoClass = StringUtil.parseInt(string_infoType);
				}
			}
		}

		// shapeType
		Element[] elementShapeType = XMLUtil.getElementByLocalName(element_cityObjectMember, "shapeType");
		// shapeType is required exactly once, and its value is passed to every add call.
		if (elementShapeType == null) {
			ErrorLog.println("CityGmlToDm0Action::process08 shapeType is null");
			return;
		}

		if (elementShapeType.length != 1) {
			ErrorLog.println("CityGmlToDm0Action::process08 shapeType.length = " + elementShapeType.length);
			return;
		}
		String string_shapeType = XMLUtil.getTextString(elementShapeType[0]);
		int shapeType = StringUtil.parseInt(string_shapeType);

		// is3d
		boolean is3dRecord = false;
		Element[] element_is3d = XMLUtil.getElementByLocalName(element_cityObjectMember, "is3d");
		if (element_is3d != null) {
			if (element_is3d.length == 1) {
				String string_is3d = XMLUtil.getTextString(element_is3d[0]);
				if (string_is3d != null) {
					if (string_is3d.compareTo("1") == 0) {
						// 1：三次元記録あり
						is3dRecord = true;
					}
				}
			}
		}

		// precisionType 精度区分
		int preciseKind0_precise = this.dialog_preciseKind0;
		int preciseKind1_precise = this.dialog_preciseKind1;
		Element[] element_precisionType = XMLUtil.getElementByLocalName(element_cityObjectMember, "precisionType");
		if (element_precisionType != null) {
			if (element_precisionType.length == 1) {
				String string_precisionType = XMLUtil.getTextString(element_precisionType[0]);
				if (string_precisionType != null) {
					int int_precisionType = StringUtil.parseInt(string_precisionType);
					if (11 <= int_precisionType && int_precisionType <= 99) {
						preciseKind0_precise = int_precisionType / 10;
						preciseKind1_precise = int_precisionType % 10;
					} else {
						// 変な数字の場合　→ 不適
						ErrorLog.println("CityGmlToDm0Action::process08 int_precisionType = " + int_precisionType);
					}
				}
			}
		}

		// annotationType
		int annotationLocationKind = UNDEFINED_INT;
		Element[] element_annotationType = XMLUtil.getElementByLocalName(element_cityObjectMember, "annotationType");
		if (element_annotationType != null) {
			if (element_annotationType.length == 1) {
				String string_annotationType = XMLUtil.getTextString(element_annotationType[0]);
				if (StringUtil.isSpaceAll(string_annotationType)) {
					// スペース文字だけなら位置区分の指定はしない
				} else {
					// 位置区分
					annotationLocationKind = StringUtil.parseInt(string_annotationType);
				}
			}
		}

		// dislocationType
		int displayKind = UNDEFINED_INT;
		Element[] element_dislocationType = XMLUtil.getElementByLocalName(element_cityObjectMember, "dislocationType");
		if (element_dislocationType != null) {
			if (element_dislocationType.length == 1) {
				String string_dislocationType = XMLUtil.getTextString(element_dislocationType[0]);
				if (StringUtil.isSpaceAll(string_dislocationType)) {
					// スペース文字だけなら表示区分の指定はしない
				} else {
					// 表示区分
					displayKind = StringUtil.parseInt(string_dislocationType);
					// A nonzero value is only written to the debug log; it is still applied at the
					// end like any other value.
					if (displayKind != 0) {
						//デバッグ用
						Chk.wrt("CityGmlToDm0Action::process08 int_dislocationType = " + displayKind);
					}
				}
			}
		}

		// breakType
		int lineKind = 0;
		Element[] element_breakType = XMLUtil.getElementByLocalName(element_cityObjectMember, "breakType");
		if (element_breakType != null) {
			if (element_breakType.length == 1) {
				// 線種区分
				String string_breakType = XMLUtil.getTextString(element_breakType[0]);
				if (string_breakType != null) {
					int int_breakType = StringUtil.parseInt(string_breakType);
					if (0 <= int_breakType && int_breakType <= 9) {
						lineKind = int_breakType;
					} else {
						// 変な数字の場合　→ 不適
						ErrorLog.println("CityGmlToDm0Action::process08 int_breakType = " + int_breakType);
					}
				}
			}
		}

		// attributeValue
		Element[] element_attributeValue = XMLUtil.getElementByLocalName(element_cityObjectMember, "attributeValue");
		if (element_attributeValue != null) {
			if (element_attributeValue.length == 1) {
				// 属性値
				String stringAttribute = XMLUtil.getTextString(element_attributeValue[0]);
				if (StringUtil.isSpaceAll(stringAttribute)) {
					// スペース文字だけなら属性値の指定はしない
				} else {
					StringUtil.parseInt(stringAttribute);
				}
			}
		}

		// attributeType
		int attributeClass = UNDEFINED_INT;

		Element[] element_attributeType = XMLUtil.getElementByLocalName(element_cityObjectMember, "attributeType");
		if (element_attributeType != null) {
			if (element_attributeType.length == 1) {
				String string_attributeType = XMLUtil.getTextString(element_attributeType[0]);
				if (StringUtil.isSpaceAll(string_attributeType)) {
					// スペース文字だけなら属性区分の指定はしない
				} else {
					// ＤＭ属性型区分
					attributeClass = StringUtil.parseInt(string_attributeType);
				}
			}
		}

		// attributeValueType
		String attributeDataFormat = null;
		// The data format is kept as text. A blank value becomes null, so the setter is not
		// called.
		Element[] element_attributeValueType = XMLUtil.getElementByLocalName(element_cityObjectMember, "attributeValueType");
		if (element_attributeValueType != null) {
			if (element_attributeValueType.length == 1) {
				attributeDataFormat = XMLUtil.getTextString(element_attributeValueType[0]);
				if (StringUtil.isSpaceAll(attributeDataFormat)) {
					// スペース文字だけならデータ形式の指定はしない
					attributeDataFormat = null;
				}
			}
		}

		// creationDate
		String dateGet_gyymm = this.dialog_dateGet;
		Element[] element_creationDate = XMLUtil.getElementByLocalName(element_cityObjectMember, "creationDate");
		if (element_creationDate != null) {
			if (element_creationDate.length == 1) {
				String string_dateGet = XMLUtil.getTextString(element_creationDate[0]);
				if (string_dateGet != null) {
					//DMから					
					String string_nnnn = DMElemUtil.get_xs_gYearMonth_invers(string_dateGet);
					if (string_nnnn != null) {
						if (string_nnnn.length() == 4) {
							dateGet_gyymm = string_nnnn;
						} else {
							ErrorLog.println("CityGmlToDm0Action::process08 not four string_nnnn = [" + string_nnnn + "]");
						}
					}
				}
			}
		}

		// updateDate
		String dateUpdate_gyymm = null;
		Element[] element_updateDate = XMLUtil.getElementByLocalName(element_cityObjectMember, "updateDate");
		if (element_updateDate != null) {
			if (element_updateDate.length == 1) {
				String string_dateUpdate = XMLUtil.getTextString(element_updateDate[0]);
				if (string_dateUpdate != null) {
					// DMから
					String string_nnnn = DMElemUtil.get_xs_gYearMonth_invers(string_dateUpdate);
					if (string_nnnn != null) {
						if (string_nnnn.length() == 4) {
							dateUpdate_gyymm = string_nnnn;
						} else {
							ErrorLog.println("CityGmlToDm0Action::process08 not four string_nnnn = [" + string_nnnn + "]");
						}
					}
				}
			}
		}

		// terminationDate
		String dateDelete_gyymm = null;
		Element[] element_terminationDate = XMLUtil.getElementByLocalName(element_cityObjectMember, "terminationDate");
		if (element_terminationDate != null) {
			if (element_terminationDate.length == 1) {
				String string_dateDelete = XMLUtil.getTextString(element_terminationDate[0]);
				if (string_dateDelete != null) {
					// DMから
					String string_nnnn = DMElemUtil.get_xs_gYearMonth_invers(string_dateDelete);
					if (string_nnnn != null) {
						if (string_nnnn.length() == 4) {
							dateDelete_gyymm = string_nnnn;
						} else {
							ErrorLog.println("CityGmlToDm0Action::process08 not four string_nnnn = [" + string_nnnn + "]");
						}
					}
				}
			}
		}

		// freeSpace
		String stringFree = null;
		Element[] elementFreeSpace = XMLUtil.getElementByLocalName(element_cityObjectMember, "freeSpace");
		if (elementFreeSpace != null) {
			if (elementFreeSpace.length == 1) {
				// A blank freeSpace becomes null and is not set. Any other text is written to the
				// debug log and later applied unchanged.
				stringFree = XMLUtil.getTextString(elementFreeSpace[0]);
				if (StringUtil.isSpaceAll(stringFree)) {
					// スペース文字だけなら未使用
					stringFree = null;
				} else {
					Chk.wrt("CityGmlToDm0Action::process08 string_freeSpace = [" + stringFree + "]");
				}
			}
		}

		// geometricAttribute
		DMElem dmElem = null;

		// The type is compared ignoring case, so "e1" is handled like "E1".
		if (string_geometryType.compareToIgnoreCase("E1") == 0) {
			// 図形属性データ　ＧＭＬ閉じた経路（ポリゴン）の図形データ

			Element[] element_Polygon = XMLUtil.getElementByLocalName(element_cityObjectMember, "Polygon");
			if (element_Polygon == null) {
				ErrorLog.println("CityGmlToDm0Action::process08 element_Polygon is null");
				return;
			}

			// Only the first Polygon is decoded. The leading argument to addPolyline is true here
			// and false for E2, matching the closed and open paths named in the comments.
			Polyline3d polyline = CityGmlDecode.processPolygon(element_Polygon[0], false, 0).createPolyline3d();
			DMPolyline dmPolyline = dmData.addPolyline(//
					true, //
					dmCode, //
					shapeType, //              
					preciseKind0_precise, //
					preciseKind1_precise, //
					lineKind, //
					dateGet_gyymm, //
					polyline.size(),//
					polyline.getX(),//
					polyline.getY(),//
					polyline.getZ(),//
					is3dRecord//3d
			);
			dmElem = dmPolyline;

			// In a process07 group, the element already added to dmData is cloned. The clone is
			// set to layer level 3 and added to the group, the original is flagged deleted, and
			// later settings go to the clone only.
			if (dmGroup_acyuucho != null) {
				DMPolyline dmPolylineAcyuucho = (DMPolyline) dmPolyline.clone();
				dmPolylineAcyuucho.setLayerLevelInt(3);
				dmGroup_acyuucho.addElement(dmPolylineAcyuucho);
				dmPolyline.setDeleted(true);
				dmElem = dmPolylineAcyuucho;
			}

		} else if (string_geometryType.compareToIgnoreCase("E2") == 0) {
			// 図形属性データ　ＧＭＬ開いた経路（MultiCurve又は線素）の図形データ
			//			要素 MultiCurve があるか
			Element[] element_MultiCurve = XMLUtil.getElementByLocalName(element_cityObjectMember, "MultiCurve");
			if (element_MultiCurve == null) {
				ErrorLog.println("CityGmlToDm0Action::process08 element_MultiCurve is null");
				return;
			}

			// Only the first curve of the first MultiCurve becomes a polyline; any further curves
			// are not converted.
			Polyline3s[] polyline = CityGmlDecode.processMultiCurve(element_MultiCurve[0], false, 0);
			DMPolyline dmPolyline = dmData.addPolyline(//
					false, //
					dmCode, //
					shapeType, //              
					preciseKind0_precise, //
					preciseKind1_precise, //
					lineKind, //
					dateGet_gyymm, //
					polyline[0].size(),//
					polyline[0].getX(),//
					polyline[0].getY(),//
					polyline[0].getZ(),//
					is3dRecord//3d
			);
			dmElem = dmPolyline;

			if (dmGroup_acyuucho != null) {
				DMPolyline dmPolylineAcyuucho = (DMPolyline) dmPolyline.clone();
				dmPolylineAcyuucho.setLayerLevelInt(3);
				dmGroup_acyuucho.addElement(dmPolylineAcyuucho);
				dmPolyline.setDeleted(true);
				dmElem = dmPolylineAcyuucho;
			}

		} else if (string_geometryType.compareToIgnoreCase("E3") == 0) {
			// 図形属性データ　ＧＭＬ円（MultiCurve又は終始同一座標の線素）の図形データ
			landReport.report(6, fileOpenGml.getAbsolutePath() + " 円(E3)への変換は未サポートです");
			ErrorLog.println("\"CityGmlToDm0Action::process08 not yet supprt string_geometryType = " + string_geometryType);

		} else if (string_geometryType.compareToIgnoreCase("E4") == 0) {
			// 図形属性データ　ＧＭＬ円弧セグメント
			landReport.report(6, fileOpenGml.getAbsolutePath() + " 円弧(E4)への変換は未サポートです");
			ErrorLog.println("\"CityGmlToDm0Action::process08 not yet supprt string_geometryType = " + string_geometryType);
			//未サポート

		} else if (string_geometryType.compareToIgnoreCase("E5") == 0) {
			// 図形属性データ　ＧＭＬ点の図形データ
			XMLUtil.getElementByLocalName(element_cityObjectMember, "MultiPoint");
			// Only the first point found by process09 is used. When no point is found, the object
			// is reported and skipped.
			Point3s[] point3ss = process09(element_cityObjectMember);
			if (point3ss == null) {
				// 表示しない
				landReport.report(6, " " + fileOpenGml.getAbsolutePath() + " id = " + //
						attribute_id + " 図形(幾何オブジェクト)が特定できません");
				return;
			}
			DMPoint dmPoint = dmData.addPoint(//
					dmCode, //
					shapeType, //
					preciseKind0_precise, //
					preciseKind1_precise, //
					dateGet_gyymm, //
					point3ss[0].x, //
					point3ss[0].y, //
					point3ss[0].z, //
					is3dRecord, //
					null//
			);
			dmElem = dmPoint;

			if (dmGroup_acyuucho != null) {
				DMPoint dmPointAcyuucho = (DMPoint) dmPoint.clone();
				dmPointAcyuucho.setLayerLevelInt(3);
				dmGroup_acyuucho.addElement(dmPointAcyuucho);
				dmPoint.setDeleted(true);
				dmElem = dmPointAcyuucho;
			}

		} else if (string_geometryType.compareToIgnoreCase("E6") == 0) {
			// 図形属性データ　ＧＭＬ方向の図形データ
			// 起点
			Point3s[] point3ss = process09(element_cityObjectMember);
			if (point3ss == null) {
				ErrorLog.println("CityGmlToDm0Action::process08 E6 point3s is null fileOpenGml = " + fileOpenGml.getAbsolutePath() + //
						" stringID = " + attribute_id);
				landReport.report(6, " " + fileOpenGml.getAbsolutePath() + " id = " + //
						attribute_id + " 図形(幾何オブジェクト)が特定できません");
				return;
			}
			double x = point3ss[0].x;
			double y = point3ss[0].y;
			double z = point3ss[0].z;
			// The direction length is read from the dialog each time, not from the value reported
			// in process02.
			double dist = cityGmlToDm0Dialog.getLengthOfDirection();
			int angle_centigrade = 0;
			Element[] element_angle = XMLUtil.getElementByLocalName(element_cityObjectMember, "angle");
			if (element_angle != null) {
				if (element_angle.length == 1) {
					String string_angle = XMLUtil.getTextString(element_angle[0]);
					if (string_angle != null) {
						angle_centigrade = StringUtil.parseInt(string_angle);
					}
				}
			}
			// 北基準の角度を x 軸基準に変換
			int degreeFromXAxis = (int) (90.0 - angle_centigrade);

			double radianFromXAxis = Math.toRadians(degreeFromXAxis);

			DMDirection dmDirection = dmData.addDirection(//
					dmCode, //
					shapeType, //
					preciseKind0_precise, //
					preciseKind1_precise, //
					lineKind,//
					dateGet_gyymm, //
					x, //X1
					y, //Y1
					z, //Z1
					x + dist * Math.cos(radianFromXAxis), //X2
					y + dist * Math.sin(radianFromXAxis), //Y2
					0, //Z2
					is3dRecord,//3d
					null//
			)//
			;
			dmElem = dmDirection;

			if (dmGroup_acyuucho != null) {
				DMDirection dmDirAcyuucho = (DMDirection) dmDirection.clone();
				dmDirAcyuucho.setLayerLevelInt(3);
				dmGroup_acyuucho.addElement(dmDirAcyuucho);
				dmDirection.setDeleted(true);
				dmElem = dmDirAcyuucho;
			}

		} else if (string_geometryType.compareToIgnoreCase("E7") == 0) {
			// 図形属性データ　ＧＭＬ注記の図形データ
			// 点
			XMLUtil.getElementByLocalName(element_cityObjectMember, "MultiPoint");
			Point3s[] point3ss = process09(element_cityObjectMember);
			if (point3ss == null) {
				ErrorLog.println("CityGmlToDm0Action::process08 E7 point3s is null");
				landReport.report(6, " " + fileOpenGml.getAbsolutePath() + " id = " + //
						attribute_id + " 図形(幾何オブジェクト)が特定できません");
				return;
			}

			double x = point3ss[0].x;
			double y = point3ss[0].y;
			double z = point3ss[0].z;

			// 文字列
			Element[] element_label = XMLUtil.getElementByLocalName(element_cityObjectMember, "label");
			// An E7 annotation needs label, isVertical, orientation, size, spacing and linewidth,
			// the last five exactly once each. If any is missing, the problem is reported and the
			// method returns without adding an annotation.
			if (element_label == null) {
				landReport.report(4, fileOpenGml.getAbsolutePath() + " E7の注記に要素 label が記録されていません"); //
				ErrorLog.println("CityGmlToDm0Action::process08 element_label is null");
				return;
			}
			String string_annotation = XMLUtil.getTextString(element_label[0]);
			// An empty label text also stops the annotation.
			if (string_annotation == null || string_annotation.length() == 0) {
				landReport.report(4, //
						fileOpenGml.getAbsolutePath() + " E7の注記の要素 label の文字列が空白です");
				ErrorLog.println("CityGmlToDm0Action::process08 annotationString is null");
				return;
			}

			// 注記の向き
			boolean annotationIsVertical = false;
			Element[] element_isVertical = XMLUtil.getElementByLocalName(element_cityObjectMember, "isVertical");
			if (element_isVertical == null || element_isVertical.length != 1) {
				landReport.report(4, //
						fileOpenGml.getAbsolutePath() +//
								" E7の注記に要素 isVertical が記録されていません");
				ErrorLog.println("CityGmlToDm0Action::process08 isVertical is null");
				return;
			}
			String string_direction = XMLUtil.getTextString(element_isVertical[0]);
			if (string_direction != null) {
				// Vertical text is chosen only when the text is exactly "1"; any other value keeps
				// horizontal text.
				if (string_direction.compareTo("1") == 0) {
					// 0：真横　1：縦書き
					annotationIsVertical = true;
				}
			}

			// 向き
			int int_orientation = 0;
			Element[] element_orientation = XMLUtil.getElementByLocalName(element_cityObjectMember, "orientation");
			if (element_orientation == null || element_orientation.length != 1) {
				landReport.report(4, fileOpenGml.getAbsolutePath() + " E7の注記に要素 orientation が記録されていません"); //
				ErrorLog.println("CityGmlToDm0Action::process08 orientation is null");
				return;
			}
			String string_orientation = XMLUtil.getTextString(element_orientation[0]);
			if (string_orientation != null) {
				int_orientation = StringUtil.parseInt(string_orientation);
			}
			double orientation = int_orientation;
			int angle;
			// int_orientation is already a whole number, so the 0.1 nudge away from zero followed
			// by truncation returns it unchanged; for example -45 becomes -45.1 and then -45.
			if (orientation >= 0.0) {
				angle = (int) (orientation + 0.1);
			} else {
				angle = (int) (orientation - 0.1);
			}

			// textHeight
			int characterHeight = default_textHeight; //字高
			Element[] element_size = XMLUtil.getElementByLocalName(element_cityObjectMember, "size");
			if (element_size == null || element_size.length != 1) {
				landReport.report(4, fileOpenGml.getAbsolutePath() + " E7の注記に要素 size が記録されていません"); //
				ErrorLog.println("CityGmlToDm0Action::process08 size is null");
				return;
			}
			String string_size = XMLUtil.getTextString(element_size[0]);
			if (string_size != null) {
				// The parsed size replaces the default only when the element's text is not null;
				// the same holds for spacing and linewidth below.
				characterHeight = StringUtil.parseInt(string_size);
			}

			// textSpace
			int characterSpace = default_textSpace; //字間
			Element[] element_spacing = XMLUtil.getElementByLocalName(element_cityObjectMember, "spacing");
			if (element_spacing == null || element_spacing.length != 1) {
				landReport.report(4, fileOpenGml.getAbsolutePath() + " E7の注記に要素 spacing が記録されていません"); //
				ErrorLog.println("CityGmlToDm0Action::process08 spacing is null");
				return;
			}
			String string_spacing = XMLUtil.getTextString(element_spacing[0]);
			if (string_spacing != null) {
				characterSpace = StringUtil.parseInt(string_spacing);
			}

			// lineSize 線幅
			int lineSize = default_lineSize;
			Element[] element_linewidth = XMLUtil.getElementByLocalName(element_cityObjectMember, "linewidth");
			if (element_linewidth == null || element_linewidth.length != 1) {
				landReport.report(4, fileOpenGml.getAbsolutePath() + " E7の注記に要素 linewidth が記録されていません"); //
				ErrorLog.println("CityGmlToDm0Action::process08 linewidth is null");
				return;
			}
			String string_linewidth = XMLUtil.getTextString(element_linewidth[0]);
			if (string_linewidth != null) {
				lineSize = StringUtil.parseInt(string_linewidth);
			}

			// 字高と縮尺から求めるサイズ
			double characterSize = characterHeight * dmData.getMapLevel() / 10000.0;

			DMAnnotation dmAnnotation = dmData.addAnnotation(//
					true, //
					dmCode, //
					preciseKind0_precise, //
					preciseKind1_precise, //
					dateGet_gyymm,//
					x, y, z, //座標
					angle, //
					characterHeight, //
					characterSpace, //
					lineSize, //
					characterSize, //
					string_annotation, //
					annotationIsVertical,//縦書き
					is3dRecord//3d
			);
			dmElem = dmAnnotation;
			if (dmGroup_acyuucho != null) {
				DMAnnotation dmAnnotationAcyuucho = (DMAnnotation) dmAnnotation.clone();
				dmAnnotationAcyuucho.setLayerLevelInt(3);
				dmGroup_acyuucho.addElement(dmAnnotationAcyuucho);
				dmAnnotation.setDeleted(true);
				dmElem = dmAnnotationAcyuucho;
			}

		} else if (string_geometryType.compareToIgnoreCase("E8") == 0) {
			// 図形属性データ　ＧＭＬ属性データ
			//未サポート
			landReport.report(6, fileOpenGml.getAbsolutePath() + " 属性(E8)への変換は未サポートです");
			ErrorLog.println("\"CityGmlToDm0Action::process08 not yet supprt string_geometryType = " + string_geometryType);

		} else {
			// 未サポート地物
			ErrorLog.println("CityGmlToDm0Action::process08 not yet supprt string_geometryType = " + string_geometryType);

		}

		// 指定された区分等を設定
		if (dmElem != null) {

			// Only values actually found in the GML are applied. Each one is applied to the clone
			// when the element belongs to a process07 group.
			if (regionClass != UNDEFINED_INT) {
				// 地域区分
				dmElem.setRegionClass(regionClass);
			}
			if (infoClass != UNDEFINED_INT) {
				// 情報区分
				dmElem.setInfoClass(infoClass);
			}
			if (annotationLocationKind != UNDEFINED_INT) {
				// 位置区分
				dmElem.setAnnotationKind(annotationLocationKind);
			}
			if (displayKind != UNDEFINED_INT) {
				// 表示区分
				dmElem.setShiftKind(displayKind);
			}
			if (attributeClass != UNDEFINED_INT) {
				// 属性区分
				dmElem.setAttributeClassification(attributeClass);
			}
			if (attributeDataFormat != null) {
				// データ形式
				dmElem.setAttributeDataFormat(attributeDataFormat);
			}
			if (dateUpdate_gyymm != null) {
				// 年月(更新)
				dmElem.setDateUpdate(dateUpdate_gyymm);
			}
			if (dateDelete_gyymm != null) {
				// レコード削除年月
				dmElem.setDateDelete(dateDelete_gyymm);
			}
			if (stringFree != null) {
				dmElem.setFreeSpace(stringFree);
			}
		}
	}

	/** **************************************************************************
	 * 要素の子孫のMultiPoint(無ければPoint)を探索して XYZ座標群を取得
	 * 
	 * @param element_cityObjectMember
	 *            探索対象の要素
	 * @return XYZ座標群
	 ****************************************************************************
	 */
	private Point3s[] process09(Element element_cityObjectMember) {

		Point3s[] point3s = null;
		// MultiPoint is preferred, and only its first occurrence is decoded. Without one, the
		// first Point is decoded and wrapped in a one-element array. The result is null when
		// neither exists, or when decoding the Point gives null.
		Element[] element_MultiPoint = XMLUtil.getElementByLocalName(element_cityObjectMember, "MultiPoint");
		if (element_MultiPoint != null) {
			point3s = CityGmlDecode.processMultiPoint(element_MultiPoint[0], false, 0);
		} else {
			Element[] element_Point = XMLUtil.getElementByLocalName(element_cityObjectMember, "Point");
			if (element_Point != null) {
				Point3s point3 = CityGmlDecode.processPoint(element_Point[0], false, 0);
				if (point3 != null) {
					point3s = new Point3s[] { point3 };
				}
			}
		}

		return point3s;
	}

	//--------------------------------------------------------------------------
	/**
	 * CityGMLファイルを処理しやすいデータに変換 <br>
	 * 
	 * @param fileGmls
	 *            対象の全CityGMLファイル
	 * @return 図郭毎のCityGMLファイルを利用しやすいようにセット
	 */
	private DataSetGml[] createDataSetGml(File[] fileGmls) {

		// Files are grouped by the text before the first underscore, so "12AB3456_bldg.gml" and
		// "12AB3456_road.gml" share the set "12AB3456". A name without an underscore is logged and
		// skipped.
		HashMap hashMap = new HashMap(fileGmls.length);
		for (int ii = 0; ii < fileGmls.length; ii++) {
			String name = fileGmls[ii].getName();
			int index = name.indexOf("_");
			if (index < 0) {
				// 変な名称の場合
				ErrorLog.println("CityGmlToDm0Action::createDataSetGml not suport gml name " + fileGmls[ii].getAbsolutePath());
				continue;
			}
			String sheet_name = name.substring(0, index);
			Object object = hashMap.get(sheet_name);
			DataSetGml dataSetGml;
			if (object == null) {
				dataSetGml = new DataSetGml(sheet_name);
				hashMap.put(sheet_name, dataSetGml);
			} else {
				dataSetGml = (DataSetGml) object;
			}
			dataSetGml.addGmlFile(fileGmls[ii]);
		}

		// When no file name had an underscore, null is returned and process03 stops before the
		// output folder is checked.
		if (hashMap.isEmpty()) {
			ErrorLog.println("CityGmlToDm0Action::createDataSetGml hashMap is empty");
			return null;
		}
		// The map values are copied into a typed array and sorted with DataSetGml.compareTo, so
		// sheets are processed in ascending name order whatever the hash order was.
		Object[] objects = hashMap.values().toArray();
		DataSetGml[] dataSetGmls = new DataSetGml[objects.length];
		System.arraycopy(objects, 0, dataSetGmls, 0, objects.length);
		Arrays.sort(dataSetGmls);
		
		return dataSetGmls;
	}

	/***************************************************************************
	 * 図郭単位の同時に処理するファイル群
	 ***************************************************************************
	 */
	private class DataSetGml implements Comparable {
		/**
		 * The sheet name is the grouping key and the only field used for ordering.
		 */
		private final String sheetName;
		/**
		 * Files are kept in the order they were added, which is the order of the list passed to
		 * createDataSetGml.
		 */
		private ArrayList gmlFiles = new ArrayList();

		/**
		 * コンストラクタ
		 * 
		 * @param sheetName_target
		 *            図郭の名称
		 */
		DataSetGml(String sheetName_target) {
			sheetName = sheetName_target;
		}

		// 図郭の名称を取得
		String getSheetName() {
			return sheetName;
		}

		//--------------------------------------------------------------------------
		/**
		 * 個別のGMLファイルを登録
		 * 
		 * @param fileGml
		 *            GMLファイル
		 */
		void addGmlFile(File fileGml) {

			// No duplicate check is made; the same file added twice would be processed twice into
			// the sheet.
			gmlFiles.add(fileGml);
		}

		//--------------------------------------------------------------------------
		/**
		 * compareToの実装
		 * 
		 * @param object
		 *            比較の相手
		 * @return 0=等しい <br>
		 *         <0=比較の相手の方が大きい <br>
		 *         >0=このobjectの方が大きい <br>
		 */
		@Override
		public int compareTo(Object object) {

			// The cast assumes the other object is a DataSetGml, which holds because these sets
			// are only sorted among themselves in createDataSetGml. String.compareTo orders by
			// character, so "10" sorts before "9".
			DataSetGml dataSetGml = (DataSetGml) object;
			return sheetName.compareTo(dataSetGml.sheetName);
		}

		//--------------------------------------------------------------------------
		/**
		 * 図郭毎のCityGMLファイル
		 * 
		 * @return CityGMLファイル群
		 */
		File[] getFileGml() {

			// An empty set gives null rather than an empty array, and process04 returns on null.
			if (gmlFiles.isEmpty()) {
				ErrorLog.println("CityGmlToDm0Action::DataSetGml::getFileGml arrayListFileGml is empty");
				return null;
			}

			// A new array is built on each call, holding the files in the order they were added.
			Object[] objects = gmlFiles.toArray();
			File[] fileArray = new File[objects.length];
			System.arraycopy(objects, 0, fileArray, 0, objects.length);
			return fileArray;
		}

	}

}
