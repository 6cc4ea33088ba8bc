/*
 * Splits the polyline and text entities of every DXF file in a target folder into those inside and
 * those outside a set of area polygons, which are read from each DXF or SHP file in a reference
 * folder. processDialog or processDialogForBatch prepares the dialog that holds all settings.
 * process00 then runs the chain process01 to process03, which checks the folders and calls
 * process04 once per reference file. process04 merges that file's polygons into a PolygonChecker
 * and passes every target DXF through process05, which sorts each entity via processPolyline or
 * processTuple into an inside and an outside DXFData; process04 then writes each output that is
 * not empty. The dialog must exist before process00 runs, since every later step reads its
 * settings from it.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFEntity;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.dxf.DXFTuple;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class DXFInsidePolygon0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the title of the confirmation dialog and of the settings dialog, and passed to the
	 * superclass constructor.
	 */
	private static final String MENU_NAME = "DXFのエンティティをポリゴン内外に分ける";

	// ダイアログ
	private DXFInsidePolygon0Dialog dxfInsidePolygon0Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param exe
	 *            true = 実行する
	 * @param appMediator
	 *            アプリメディエータ
	 */
	public DXFInsidePolygon0Action(boolean exe, AppMediator appMediator) {
		super(MENU_NAME, exe, appMediator);
	}

	/**
	 * ライセンス判定
	 */
	private void processCheckLicense() {
		// Aerotec判定
		if (OptOpt.optionAerotech()) {
			// processCheckLicense only ever sets hasLicense to true and never clears it, so once a
			// licence is found it stays set for later runs of this action.
			hasLicense = true;
		}
		// 正ライセンスがある場合
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログ
	 *
	 * @return true = 処理を実行する、false = 処理しない
	 */
	@Override
	public boolean processDialog() {
		// ライセンス判定
		processCheckLicense();
		// Without a licence the user may still go on after confirming; declining returns false and
		// cancels the whole run, while the later steps only report the missing licence and pass it
		// on as the pn3 flag when writing.
		if (hasLicense==false) {
			if (appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません")==false) {
				return false;
			}
		}
		//////////////////////////////////////////////////////////////////////
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls reuse it and only
		// call initialize() again, so it keeps its size and position between runs.
		if (dxfInsidePolygon0Dialog == null) {
			dxfInsidePolygon0Dialog = new DXFInsidePolygon0Dialog(MENU_NAME, className,
					null, appMediator);
			dxfInsidePolygon0Dialog.initialize();
			dxfInsidePolygon0Dialog.pack();
			dxfInsidePolygon0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfInsidePolygon0Dialog.initialize();
		}
		// ダイアログを表示
		dxfInsidePolygon0Dialog.setVisible(true);
		//////////////////////////////////////////////////////////////////////
		if (dxfInsidePolygon0Dialog.isOK()==false) {
			return false;
		}
		//////////////////////////////////////////////////////////////////////
		return true;
	}

	/**
	 * バッチ処理用ダイアログ
	 *
	 * @param processFile
	 *            バッチ処理するファイル
	 * @param landReport
	 *            レポート管理
	 */
	public void processDialogForBatch(File processFile, Reportable landReport) {
		// ライセンス判定
		processCheckLicense();
		//////////////////////////////////////////////////////////////////////
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Unlike processDialog, the dialog is never shown here and no licence confirmation is
		// asked; the batch file goes to the constructor on first use, or to updateIni before
		// initialize() on reuse, so a reused dialog reflects that file.
		if (dxfInsidePolygon0Dialog == null) {
			dxfInsidePolygon0Dialog = new DXFInsidePolygon0Dialog(MENU_NAME, className,
					processFile, appMediator);
			dxfInsidePolygon0Dialog.initialize();
			dxfInsidePolygon0Dialog.pack();
			dxfInsidePolygon0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfInsidePolygon0Dialog.updateIni(true, processFile);
			dxfInsidePolygon0Dialog.initialize();
		}
	}

	/**
	 * 処理00
	 *
	 * @param checkInfoDiff1
	 *            セットバックの変位
	 * @param checkInfoDiff2
	 *            広さの変位
	 * @param rect3d
	 *            メッシュ
	 * @return 常に true
	 */
	@Override
	public boolean process00(CheckInfo checkInfoDiff1,
			CheckInfo checkInfoDiff2, Rect3d rect3d) {
		// 処理01
		process01(checkInfoDiff1, checkInfoDiff2, rect3d);
		// The outcome of the chain is not inspected, so this returns true even when process03
		// stops early after reporting a folder problem.
		return true;
	}

	/**
	 * 処理01
	 * 
	 * @param checkInfoDiff1
	 *            セットバックの変位
	 * @param checkInfoDiff2
	 *            広さの変位
	 * @param rect3d
	 *            メッシュ
	 */
	private void process01(CheckInfo checkInfoDiff1, CheckInfo checkInfoDiff2,
			Rect3d rect3d) {
		// A missing licence is only reported at level 4; processing still continues into
		// process02.
		if (hasLicense==false) {
			landReport.report(4, menuName
					+ " - ライセンスが設定されていません");
		}
		// 処理02
		process02(checkInfoDiff1, checkInfoDiff2, rect3d);
	}

	/**
	 * 処理02
	 * 
	 * @param checkInfoDiff1
	 *            セットバックの変位
	 * @param checkInfoDiff2
	 *            広さの変位
	 * @param rect3d
	 *            メッシュ
	 */
	private void process02(CheckInfo checkInfoDiff1, CheckInfo checkInfoDiff2,
			Rect3d rect3d) {
		// process02 only reports these settings; process04 and processPolyline read the same
		// values from the dialog again when they need them.
		boolean isProcessInsideDivide = dxfInsidePolygon0Dialog
				.isProcessInsideDivide();
		boolean isProcessInsideCaseWhole = dxfInsidePolygon0Dialog
				.isProcessInsideCaseWhole();
		boolean isProcessInsideCasePart = dxfInsidePolygon0Dialog
				.isProcessInsideCasePart();
		landReport.report(3,
				"範囲指定のポリゴンの線で分割する = " + isProcessInsideDivide);
		landReport.report(3,
				"範囲指定のポリゴンの中に完全に入っている場合のみ、内側とする = "
						+ isProcessInsideCaseWhole);
		landReport.report(3,
				"範囲指定のポリゴンの中に一部に入っている場合、内側とする = "
						+ isProcessInsideCasePart);
		int decimalPlace = dxfInsidePolygon0Dialog.getDecimalPlace();
		landReport.report(3,
				"保存するDXFの座標の小数点以下桁数 = " + decimalPlace);
		// 処理03
		process03(checkInfoDiff1, checkInfoDiff2, rect3d);
	}

	/**
	 * 処理03
	 *
	 * @param checkInfoDiff1
	 *            セットバックの変位
	 * @param checkInfoDiff2
	 *            広さの変位
	 * @param rect3d
	 *            メッシュ
	 */
	public void process03(CheckInfo checkInfoDiff1, CheckInfo checkInfoDiff2,
			Rect3d rect3d) {
		String fileOpenDxf = dxfInsidePolygon0Dialog.getOpenDxf();
		// Each check from here on reports at level 4 and returns before any entity is read, so a
		// bad folder setting produces no output files at all.
		if (fileOpenDxf==null || fileOpenDxf.length()==0) {
			landReport.report(4,
					"対象の入力フォルダが指定されていません");
			return;
		}
		File folderOpenDxf = new File(fileOpenDxf);
		if (folderOpenDxf.exists()==false) {
			landReport.report(4,
					fileOpenDxf + " 対象の入力フォルダがありません");
			return;
		}
		if (folderOpenDxf.isDirectory()==false) {
			landReport.report(4,
					fileOpenDxf + "　はフォルダではありません");
			return;
		}
		File fileOpenDxf0[] = DXFFileUtil.listupDxfFiles(folderOpenDxf,
				landReport);
		if (fileOpenDxf0==null || fileOpenDxf0.length==0) {
			landReport.report(4,
					fileOpenDxf + "　フォルダにDXFファイルがありません");
			return;
		}
		//
		landReport.report(3,
				"対象の入力フォルダ " + folderOpenDxf.getAbsolutePath());
		//////////////////////////////////////////////////////////////////////
		String fileOpenAny = dxfInsidePolygon0Dialog.getOpenAny();
		if (fileOpenAny==null || fileOpenAny.length()==0) {
			landReport.report(4,
				"参照の入力入力フォルダが指定されていません");
			return;
		}
		File folderOpenAny = new File(fileOpenAny);
		if (folderOpenAny.exists()==false) {
			landReport.report(4,
				fileOpenAny + " 範囲指定の入力フォルダがありません");
			return;
		}
		if (folderOpenAny.isDirectory()==false) {
			landReport.report(4,
				fileOpenAny + "　はフォルダではありません");
			return;
		}
		File fileOpenAny0[] = null;
		// The reference folder is scanned for DXF files or for SHP files depending on the dialog
		// choice; with neither chosen the run stops with only an error-log entry.
		if (dxfInsidePolygon0Dialog.isOpenAnyDxf() == true) {
			// DXFファイルのリスト作成
			fileOpenAny0 = DXFFileUtil.listupDxfFiles(folderOpenAny, landReport);
			if (fileOpenAny0 == null || fileOpenAny0.length == 0) {
				landReport.report(4,
						fileOpenAny + "　フォルダにDXFファイルがありません");
				return;
			}
		} else if (dxfInsidePolygon0Dialog.isOpenAnyShp() == true) {
			// SHPファイルのリスト作成
			fileOpenAny0 = SHPUtil.listupShpFiles(folderOpenAny, landReport);
			if (fileOpenAny0 == null || fileOpenAny0.length == 0) {
				landReport.report(4,
						fileOpenAny + "　フォルダにDXFファイルがありません");
				return;
			}
		} else {
			ErrorLog.println("DXFInsidePolygon0Action::process03 unknown fileOpenAny");
			return;
		}
		//
		landReport.report(3,
				"範囲指定の入力フォルダ " + folderOpenAny.getAbsolutePath());
		//////////////////////////////////////////////////////////////////////
		// 保存先フォルダ
		String fileSaveDxf = dxfInsidePolygon0Dialog.getSaveDxf();
		File folderSaveDxf = new File(fileSaveDxf);
		if (folderSaveDxf.exists() == false) {
			landReport.report(4,
					folderSaveDxf.getAbsolutePath() + " DXF出力フォルダがありません");
			return;
		}
		//////////////////////////////////////////////////////////////////////
		// 処理04
		for (int i = 0; i < fileOpenAny0.length; i++) {
			process04(i, fileOpenDxf0, fileOpenAny0[i], folderSaveDxf, checkInfoDiff1, checkInfoDiff2);
		}
	}

	/**
	 * 処理04
	 *
	 * @param index
	 *            ファイルのインデックス
	 * @param dxfFileOpenDxf0
	 *            入力のDXFファイルの配列
	 * @param fileOpenAny
	 *            範囲設定のファイル
	 * @param dxfFolderSaveDxf
	 *            保存先のフォルダ
	 * @param checkInfoDiff1
	 *            セットバックの変位
	 * @param checkInfoDiff2
	 *            広さの変位
	 */
	private void process04(int index, File[] dxfFileOpenDxf0,
			File fileOpenAny, File dxfFolderSaveDxf, CheckInfo checkInfoDiff1,
			CheckInfo checkInfoDiff2) {
		Chk.wrt("DXFInsidePolygon0Action::process04 fileOpenAny　= "
				+ fileOpenAny.getAbsolutePath());
		//////////////////////////////////////////////////////////////////////
		LandFrame landFrame = appMediator.getLandFrame();
		PolygonOutside polygonOutside0[] = DifferentExtensions
				.createPolygonOutside(fileOpenAny, 0, checkInfoDiff1,
						landReport, landFrame);
		// A null polygon array ends this reference file with a report and writes no output files
		// for it.
		if (polygonOutside0 == null) {
			landReport.report(4, fileOpenAny.getAbsolutePath()
					+ " 範囲指定のポリゴンがありません");
			return;
		}
		Chk.wrt("DXFInsidePolygon0Action::process04 polygonOutside0.length = "
				+ polygonOutside0.length);
		//////////////////////////////////////////////////////////////////////
		landReport.report(3,
				"範囲指定のポリゴンの数（結合前） = " + polygonOutside0.length);
		Polyline3d[] polyline3dAll = PolygonOutsideUtil
				.getPolyline3dAll(polygonOutside0);
		// The outlines of all polygons are combined by Area2Util.getAdd; the counts before and
		// after combining are reported, and only the combined outlines are used for the inside
		// test.
		Polyline3d[] polyline3d1 = Area2Util.getAdd(polyline3dAll);
		Chk.wrt("DXFInsidePolygon0Action::process04 polyline3d1.length = "
				+ polyline3d1.length);
		for (int i = 0; i < polyline3d1.length; i++) {
			// 結合後の範囲指定のポリゴン
			Polyline3d polyline3d = (Polyline3d) polyline3d1[i].clone();
			Point3d point3dLabel = polyline3d.getFirstPoint();
			checkInfoDiff2.addInfo(i + 1,
					"範囲指定のポリゴン（結合後） " + fileOpenAny.getName(),
					polyline3d, point3dLabel, polyline3d);
		}
		//////////////////////////////////////////////////////////////////////
		boolean sorted = false;
		boolean detailLog = true;
		// The checker is built from the combined outlines, unsorted and with detail logging on; a
		// size of zero or less means there is nothing to test against, so this reference file is
		// abandoned.
		PolygonChecker polygonChecker = PolygonCheckerUtil
				.createPolygonChecker(polyline3d1, sorted, detailLog, null);
		int size = polygonChecker.size();
		Chk.wrt("DXFInsidePolygon0Action::process04 size = " + size);
		if (size <= 0) {
			landReport.report(4, fileOpenAny.getAbsolutePath()
					+ " 範囲指定のポリゴンがありません");
			return;
		}
		landReport
				.report(3, "範囲指定のポリゴンの数（結合後） = " + size);
		//////////////////////////////////////////////////////////////////////
		String body1 = StringUtil.getBodyName(fileOpenAny.getName());
		Rect3d rect3d = null;
		// ポリゴンの内側
		File dxfFileSaveDxf1 = new File(dxfFolderSaveDxf, "抽出データ_" + body1
				+ ".dxf");
		// Both outputs start with a null rectangle; their extent is only set by updateDataRect
		// just before writing.
		DXFData dxfDataSaveDxf1 = new DXFData(rect3d, dxfFileSaveDxf1.getName(),
				dxfFileSaveDxf1.getAbsolutePath());
		// ポリゴンの外側
		File dxfFileSaveDxf2 = new File(dxfFolderSaveDxf, "抽出残データ_" + body1
				+ ".dxf");
		DXFData dxfDataSaveDxf2 = new DXFData(rect3d, dxfFileSaveDxf2.getName(),
				dxfFileSaveDxf2.getAbsolutePath());
		//////////////////////////////////////////////////////////////////////
		int decimalPlace = dxfInsidePolygon0Dialog.getDecimalPlace();
		// The same number of decimal places from the dialog applies to x, y and z of both outputs.
		dxfDataSaveDxf1.setDecimals(decimalPlace, decimalPlace, decimalPlace);
		dxfDataSaveDxf2.setDecimals(decimalPlace, decimalPlace, decimalPlace);
		//////////////////////////////////////////////////////////////////////
		// 処理05
		for (int i = 0; i < dxfFileOpenDxf0.length; i++) {
			// index is the reference file's position; process05 uses it to record each target
			// file's bounding box only while the first reference file runs.
			process05(index, dxfFileOpenDxf0[i], polygonChecker,
					dxfDataSaveDxf1, dxfDataSaveDxf2, checkInfoDiff1,
					checkInfoDiff2);
		}
		//////////////////////////////////////////////////////////////////////
		if (dxfDataSaveDxf1.hasEntity()) {
			dxfDataSaveDxf1.updateDataRect();
			ArrayList layerEntityList[][] = null;
			boolean pn3 = (hasLicense == false);
			boolean write = dxfDataSaveDxf1.writeToFile(
					dxfFileSaveDxf1.getAbsolutePath(), layerEntityList, pn3,
					landReport);
			if (write == true) {
				// エンティティ数を数える
				int entityCount = dxfDataSaveDxf1.countEntity(pn3);
				landReport.reportSave(dxfFileSaveDxf1, "エンティティ数="
						+ Fmt.insertComma(entityCount));
				appMediator.showReportLastRow();
			}
		}
		if (dxfDataSaveDxf2.hasEntity()) {
			dxfDataSaveDxf2.updateDataRect();
			ArrayList layerEntityList[][] = null;
			boolean pn3 = (hasLicense==false);
			boolean write = dxfDataSaveDxf2.writeToFile(
					dxfFileSaveDxf2.getAbsolutePath(), layerEntityList, pn3,
					landReport);
			if (write == true) {
				// エンティティ数を数える
				int entityCount = dxfDataSaveDxf2.countEntity(pn3);
				landReport.reportSave(dxfFileSaveDxf2, "エンティティ数="
						+ Fmt.insertComma(entityCount));
				appMediator.showReportLastRow();
			}
		}
	}

	/**
	 * 処理05
	 * 
	 * @param index
	 *            ファイルのインデックス
	 * @param fileOpenDxf
	 *            入力DXFファイル
	 * @param polygonChecker
	 *            ポリゴンの検索ツール
	 * @param dxfDataSaveDxf1
	 *            抽出DXFデータ
	 * @param dxfDataSaveDxf2
	 *            抽出残DXFデータ
	 * @param checkInfoDiff1
	 *            セットバックの変位
	 * @param checkInfoDiff2
	 *            広さの変位
	 */
	private void process05(int index, File fileOpenDxf,
			PolygonChecker polygonChecker, DXFData dxfDataSaveDxf1,
			DXFData dxfDataSaveDxf2, CheckInfo checkInfoDiff1,
			CheckInfo checkInfoDiff2) {
		Chk.wrt("DXFInsidePolygon0Action::process05 fileOpenDxf　= "
				+ fileOpenDxf.getAbsolutePath());
		//////////////////////////////////////////////////////////////////////
		// 画面表示が不要なDXFファイルの読み込み
		boolean log = true;
		DXFData dxfDataOpenDxf = DXFReadUtil.readDxfFileWithoutDisplay(
				fileOpenDxf, log, appMediator);
		// A target file that fails to read is skipped without a report here, and the remaining
		// target files still run.
		if (dxfDataOpenDxf == null) {
			return;
		}
		landReport.reportOpen(fileOpenDxf);
		// Every later reference file rereads the same targets, so bounding boxes are added to
		// checkInfoDiff1 only for index 0. consecutiveChecked is pre-incremented, so entries are
		// numbered from its current value plus one.
		if (index == 0) {
			// DXFファイルの矩形範囲
			Rect3d rect3d00 = dxfDataOpenDxf.getBoundingBox();
			Polyline3d polyline3d = rect3d00.createPolyline3dBox1();
			// 矩形範囲の点
			Point3d point3d = rect3d00.createPoint3d();
			checkInfoDiff1.addInfo(++consecutiveChecked, dxfDataOpenDxf
					.getFileName() + " 矩形範囲", polyline3d, point3d, polyline3d);
		}
		//////////////////////////////////////////////////////////////////////
		// ポリゴン
		if (dxfInsidePolygon0Dialog.isEntityPolyline() == true) {
			DXFPolyline dxfPolyline0[] = dxfDataOpenDxf.getPolylineArray();
			if (dxfPolyline0 != null) {
				Chk.wrt("DXFInsidePolygon0Action::process05 dxfPolyline0.length = "
						+ dxfPolyline0.length);
				for (int i = 0; i < dxfPolyline0.length; i++) {
					DXFPolyline dxfPolyline = dxfPolyline0[i];
					// レイヤの追加
					processAddLayer(dxfPolyline, dxfDataSaveDxf1);
					processAddLayer(dxfPolyline, dxfDataSaveDxf2);
					// 処理ポリゴン
					processPolyline(dxfPolyline, polygonChecker, dxfDataSaveDxf1,
							dxfDataSaveDxf2);
				}
			}
		}
		//////////////////////////////////////////////////////////////////////
		// テキスト
		if (dxfInsidePolygon0Dialog.isEntityText() == true) {
			DXFText dxfText0[] = dxfDataOpenDxf.getTextArray();
			if (dxfText0 != null) {
				Chk.wrt("DXFInsidePolygon0Action::process05 dxfText0.length = "
						+ dxfText0.length);
				for (int i = 0; i < dxfText0.length; i++) {
					DXFText dxfText = dxfText0[i];
					// レイヤの追加
					processAddLayer(dxfText, dxfDataSaveDxf1);
					processAddLayer(dxfText, dxfDataSaveDxf2);
					// 処理テキスト
					processTuple(dxfText, polygonChecker, dxfDataSaveDxf1,
							dxfDataSaveDxf2);
				}
			}
		}
	}

	/**
	 * ポリゴン処理
	 * 
	 * @param dxfPolyline
	 *            処理するポリライン
	 * @param polygonChecker
	 *            ポリゴンの検索ツール
	 * @param dxfDataSaveDxf1
	 *            抽出DXFデータ
	 * @param dxfDataSaveDxf2
	 *            抽出残DXFデータ
	 */
	private void processPolyline(DXFPolyline dxfPolyline,
			PolygonChecker polygonChecker, DXFData dxfDataSaveDxf1,
			DXFData dxfDataSaveDxf2) {
		// The vertices' bounding rectangle narrows the search: getPolygonByRectangle yields
		// candidate polygons, and null means no candidate, so the whole polyline is cloned into
		// the outside data.
		int count = dxfPolyline.getCount();
		double xx[] = dxfPolyline.getX(); // コピーしない
		double yy[] = dxfPolyline.getY(); // コピーしない
		double zz[] = dxfPolyline.getZ(); // コピーしない
		Rect2d rect2d = new Rect2d();
		rect2d.expand(count, xx, yy);
		// ポリゴンの検索
		PolygonOutside polygonOutside[] = polygonChecker
				.getPolygonByRectangle(rect2d);
		if (polygonOutside == null) {
			// クローンの追加
			dxfDataSaveDxf2.addPolyline((DXFPolyline) dxfPolyline.clone(),
					dxfPolyline.getLayerName());
			return;
		}
		Chk.wrt("DXFInsidePolygon0Action::processPolyline polygonOutsise length = "
				+ polygonOutside.length);
		//////////////////////////////////////////////////////////////////////
		// ポリゴン内側
		Polyline3d polyline3dInside0[] = PolygonOutsideUtil.getInsidePolyline(
				polygonOutside, count, xx, yy, zz);
		// ポリゴン外側
		Polyline3d polyline3dOutside0[] = PolygonOutsideUtil.getOutsidePolyline(
				polygonOutside, count, xx, yy, zz);
		//////////////////////////////////////////////////////////////////////
		if (polyline3dInside0 == null && polyline3dOutside0 == null) {
			ErrorLog.println("DXFInsidePolygon0Action::processPolyline inside and outside is null");
		} else if (polyline3dInside0 != null && polyline3dOutside0 == null) {
			dxfDataSaveDxf1.addPolyline((DXFPolyline) dxfPolyline.clone(),
					dxfPolyline.getLayerName());
		} else if (polyline3dInside0 == null && polyline3dOutside0 != null) {
			dxfDataSaveDxf2.addPolyline((DXFPolyline) dxfPolyline.clone(),
					dxfPolyline.getLayerName());
		} else {
			// Having both inside and outside pieces means the polyline crosses a boundary. With
			// dividing on, each piece becomes a new polyline on the original layer with the
			// original colour number. Otherwise whole-only mode sends the entire polyline outside
			// and partial mode sends it inside; a line running half into the area goes to 抽出残データ_
			// under whole-only and to 抽出データ_ under partial.
			boolean isProcessInsideDivide = dxfInsidePolygon0Dialog
					.isProcessInsideDivide();
			boolean isProcessInsideCaseWhole = dxfInsidePolygon0Dialog
					.isProcessInsideCaseWhole();
			boolean isProcessInsideCasePart = dxfInsidePolygon0Dialog
					.isProcessInsideCasePart();
			// 線で分割する
			if (isProcessInsideDivide == true) {
				for (int i = 0; i < polyline3dInside0.length; i++) {
					// 色番号
					int colorIndex = dxfPolyline.getColorNumber();
					// ポリライン
					dxfDataSaveDxf1.addPolyline(polyline3dInside0[i],
							dxfPolyline.getLayerName(), colorIndex);
				}
				for (int i = 0; i < polyline3dOutside0.length; i++) {
					// 色番号
					int colorIndex = dxfPolyline.getColorNumber();
					// ポリライン
					dxfDataSaveDxf2.addPolyline(polyline3dOutside0[i],
							dxfPolyline.getLayerName(), colorIndex);
				}
				// Returning here skips the whole/part choice below, so those two options have no
				// effect while dividing is on.
				return;
			}
			if (isProcessInsideCaseWhole == true) {
				// 完全にポリゴンの中にある条件なので外側とする
				// クローンの追加
				dxfDataSaveDxf2.addPolyline((DXFPolyline) dxfPolyline.clone(),
						dxfPolyline.getLayerName());
			} else if (isProcessInsideCasePart == true) {
				// 一部ポリゴンの中に入っている条件なので内側とする
				// クローンの追加
				dxfDataSaveDxf1.addPolyline((DXFPolyline) dxfPolyline.clone(),
						dxfPolyline.getLayerName());
			} else {
				// With neither the whole-only nor the partial option set, a crossing polyline is
				// added to neither output.
				ErrorLog.println("DXFInsidePolygon0Action::processPolyline unkown process");
			}
		}
	}

	/**
	 * テキスト処理
	 * 
	 * @param dxfText
	 *            テキスト
	 * @param polygonChecker
	 *            ポリゴンの検索ツール
	 * @param dxfDataSaveDxf1
	 *            抽出DXFデータ
	 * @param dxfDataSaveDxf2
	 *            抽出残DXFデータ
	 */
	private void processTuple(DXFTuple dxfText, PolygonChecker polygonChecker,
			DXFData dxfDataSaveDxf1, DXFData dxfDataSaveDxf2) {
		// A text is classified by its single coordinate only and is never split; a non-null
		// polygon from getPolygonByPoint places it in the inside data, otherwise it goes to the
		// outside data.
		double x = dxfText.getCoordX();
		double y = dxfText.getCoordY();
		// ポリゴンの検索
		PolygonOutside polygonOutside = polygonChecker.getPolygonByPoint(x, y,
				true);
		if (polygonOutside != null) {
			dxfDataSaveDxf1.addTuple(dxfText);
		} else {
			dxfDataSaveDxf2.addTuple(dxfText);
		}
	}

	/**
	 * レイヤーの追加
	 * 
	 * @param dxfEntity
	 *            DXFエンティティ
	 * @param dxfData
	 *            DXFデータ
	 */
	private void processAddLayer(DXFEntity dxfEntity, DXFData dxfData) {
		// A layer is added only the first time its name is met in a given output. Later entities
		// with the same name reuse it, so the colour number and flag 70 come from the first such
		// entity's layer, across all target files merged into that output.
		String layerName = dxfEntity.getLayerName();
		if (dxfData.hasDxfLayer(layerName) == false) {
			DXFLayer dxfLayer = dxfEntity.getDxfLayer();
			dxfData.addLayer(layerName, dxfLayer.getColorNumber(),
					dxfLayer.getStandardFlag70());
		}
	}
}
