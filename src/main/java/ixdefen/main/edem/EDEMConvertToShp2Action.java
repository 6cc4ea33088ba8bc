/*
 * Builds survey-area polygons from a folder of LAS point-cloud files and writes them as one
 * polygon shapefile, plus an optional KML file for each mesh. The dialog is prepared either
 * interactively by processDialog or from a job ini file by processDialogForBatch, and process00
 * then runs the chain process01 to process05. Each step reports and hands on to the next, and
 * process03 stops at the first bad input. process04 creates one SHPData, lets process05 append
 * records for each LAS file, then writes the shp, prj and cpg files. The dialog field is shared
 * state read by every step, so it must exist before process00 runs.
 */
package ixdefen.main.edem;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.edem.EDEMDataUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.shp.CPGWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.BLMeshCodeUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASファイルから整備範囲ポリゴン（SHP、KML）を作成するアクションクラス
 */
public class EDEMConvertToShp2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	// ラベル名
	private static final String MENU_NAME = "LASから整備範囲ポリゴン作成";

	// 点群のある格子に設定する標高
	private static final double ELEVATION_ZERO = 0.0;

	// フィールド名
	private static final String FIELD_NAME_CHIIKI = "CHIIKI";
	/**
	 * processCreateShpData declares this as a numeric field 8 wide, and each record gets the mesh
	 * code string of its LAS file.
	 */
	private static final String FIELD_NAME_MESHNO = "MESHNO";
	/**
	 * Its width is the length of the dialog value, so every record's value fits exactly.
	 */
	private static final String FIELD_NAME_KEISOKU_F = "KEISOKU_F";
	private static final String FIELD_NAME_KEISOKU_T = "KEISOKU_T";

	// ダイアログ
	private EDEMConvertToShp2Dialog edemConvertToShp2Dialog;

	/**
	 * コンストラクタ
	 */
	public EDEMConvertToShp2Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * ライセンスが設定されているかの確認をおこなう
	 */
	private void processCheckLicense() {
		// hasLicense is only ever set to true here and never reset, so once licensed this action
		// object stays licensed for later runs.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログでのパラメータ入力処理
	 * 
	 * @return 入力されたらtrue キャンセルされたらfalse
	 */
	@Override
	public boolean processDialog() {

		// ライセンスが設定されているかの確認をおこなう
		processCheckLicense();

		// Without a license the run still goes on; noLicense is later passed to
		// SHPWriteUtil.writeShpFile, which gets the shapefile written in its altered form.
		if (!hasLicense) {
			appMediator
					.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}

		// 呼び出す側のクラス、すなわち、このクラス
		String callerClass = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and reused, so pack and centering happen only on the first
		// call; later calls only run initialize.
		if (edemConvertToShp2Dialog == null) {
			edemConvertToShp2Dialog = new EDEMConvertToShp2Dialog(MENU_NAME,
					callerClass, null, appMediator);

			// 初期化する
			edemConvertToShp2Dialog.initialize();

			// サイズを設定して、画面中央に表示
			edemConvertToShp2Dialog.pack();
			edemConvertToShp2Dialog.setLocationToCenter(landFrame);
		} else {
			// 初期化する
			edemConvertToShp2Dialog.initialize();
		}

		edemConvertToShp2Dialog.setVisible(true);

		// The caller proceeds only when the user confirmed the dialog.
		if (edemConvertToShp2Dialog.isOK()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ダイアログでのパラメータ入力処理 バッチ処理の場合
	 * 
	 * @param jobIniFile
	 *            ジョブ実行用iniファイル
	 * @param reportable
	 *            Reportable
	 */
	public void processDialogForBatch(File jobIniFile, Reportable reportable) {

		// ライセンスが設定されているかの確認をおこなう
		processCheckLicense();

		// 呼び出す側のクラス、すなわち、このクラス
		String callerClass = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// In batch mode the dialog is never shown; its values come from the job ini file.
		if (edemConvertToShp2Dialog == null) {
			edemConvertToShp2Dialog = new EDEMConvertToShp2Dialog(MENU_NAME,
					callerClass, jobIniFile, appMediator);

			// 初期化する
			edemConvertToShp2Dialog.initialize();

			// サイズを設定して、画面中央に表示
			edemConvertToShp2Dialog.pack();
			edemConvertToShp2Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog must load the new job file before initialize, or it would keep the
			// previous job's values.
			edemConvertToShp2Dialog.updateIni(true, jobIniFile);
			// 初期化する
			edemConvertToShp2Dialog.initialize();
		}
	}

	/**
	 * 処理開始
	 * 
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfoEPSG, CheckInfo checkInfoSOKUCHI, Rect3d rect3d) {

		// Always returns true, even when a later step stops on an error; failures appear only in
		// the report.
		process01(checkInfoEPSG, checkInfoSOKUCHI, rect3d);
		return true;
	}

	/**
	 * 処理開始
	 * 
	 * @param checkInfoEPSG
	 *            CheckInfo
	 * @param checkInfoSOKUCHI
	 *            CheckInfo
	 * @param rect3d
	 *            Rect3d
	 */
	public void process01(CheckInfo checkInfoEPSG,
			CheckInfo checkInfoSOKUCHI, Rect3d rect3d) {
		// Only reported; processing continues without a license.
		if (!hasLicense) {
			// ライセンスが設定されていないことを報告する
			landReport
					.report(4, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfoEPSG, checkInfoSOKUCHI, rect3d);
	}

	/**
	 * パラメータを報告し、処理を開始する
	 * 
	 * @param checkInfoEPSG
	 *            CheckInfo
	 * @param checkInfoSOKUCHI
	 *            CheckInfo
	 * @param rect3d
	 *            Rect3d
	 */
	public void process02(CheckInfo checkInfoEPSG,
			CheckInfo checkInfoSOKUCHI, Rect3d rect3d) {
		// パラメータ入力レポートを行う
		edemConvertToShp2Dialog.reportDialog(landReport);
		appMediator.showReportLastRow();

		process03(checkInfoEPSG, checkInfoSOKUCHI, rect3d);
	}

	/**
	 * 入力フォルダ、出力ファイルを確認し、処理を開始する
	 * 
	 * @param checkInfoEPSG
	 *            CheckInfo
	 * @param checkInfoSOKUCHI
	 *            CheckInfo
	 * @param rect3d
	 *            Rect3d
	 */
	public void process03(CheckInfo checkInfoEPSG,
			CheckInfo checkInfoSOKUCHI, Rect3d rect3d) {
		// Each check below reports a level 4 message and ends the run, so no output is written
		// when any input is invalid.
		String openLas = edemConvertToShp2Dialog.getOpenLas();
		if (openLas == null || openLas.length() == 0) {
			landReport.report(4, "入力フォルダが指定されていません");
			return;
		}

		File folderIn = new File(openLas);

		if (!folderIn.exists()) {
			landReport.report(4, openLas + " 入力フォルダがありません");
			return;
		}

		if (!folderIn.isDirectory()) {
			landReport.report(4, openLas + " フォルダではありません");
			return;
		}

		// フォルダ内のlasファイルを列挙する
		File[] lasFiles = LASFileUtil.listupLasFiles(folderIn, landReport);
		// null means LASFileUtil could not list the folder and has already reported it.
		if (lasFiles == null) {
			// エラーが発生
			return;
		}

		String saveShp = edemConvertToShp2Dialog.getSaveShp();
		if (saveShp == null || saveShp.length() == 0) {
			landReport.report(4, "出力ファイルが指定されていません");
			return;
		}

		// An output path such as "result" becomes "result.shp"; a path that already has the shp
		// extension is kept as is.
		if (!StringUtil.isSameExtension(saveShp, "shp")) {
			saveShp += ".shp";
		}

		File fileOut = new File(saveShp);

		// Stays null when KML output is off or no folder was given, and process05 then writes no
		// KML.
		File saveKmlFolder = null;
		if (edemConvertToShp2Dialog.isSaveKml()) {
			String saveKml = edemConvertToShp2Dialog.getSaveKml();
			if (saveKml != null && saveKml.length() > 0) {
				saveKmlFolder = new File(saveKml);
				if (!saveKmlFolder.exists()) {
					landReport.report(4, saveKmlFolder
							+ " フォルダがありません");
					return;
				}
			}
		}

		process04(lasFiles, fileOut, saveKmlFolder, checkInfoEPSG, checkInfoSOKUCHI, rect3d);
	}

	/**
	 * LASファイルを整備範囲ポリゴンに変換する
	 * 
	 * @param lasFiles
	 *            las形式の複数ファイル
	 * @param fileOut
	 *            出力ファイル
	 * @param saveKmlFolder
	 *            kml保存フォルダ 保存しない場合はnull
	 * @param checkInfoEPSG
	 *            CheckInfo
	 * @param checkInfoSOKUCHI
	 *            CheckInfo
	 * @param rect3d
	 *            Rect3d
	 */
	private void process04(File[] lasFiles, File fileOut, File saveKmlFolder,
			CheckInfo checkInfoEPSG, CheckInfo checkInfoSOKUCHI, Rect3d rect3d) {

		// 保存用
		SHPData shpData = processCreateShpData(fileOut);

		// Every file appends to the same SHPData, so all meshes end up in one shapefile; a file
		// that process05 rejects adds no records.
		for (int i = 0; i < lasFiles.length; i++) {
			process05(lasFiles[i], fileOut, shpData, saveKmlFolder, checkInfoEPSG,
					checkInfoSOKUCHI);
		}

		// The live record count only goes into the report text passed to the writer.
		int recordCount = shpData.getRecordCountAlive();

		boolean noLicense = !hasLicense;

		// The prj and cpg companions are written only when the shp write succeeds, so a failed
		// write leaves no stray sidecars.
		if (SHPWriteUtil.writeShpFile(shpData, fileOut, "UTF-8", landReport,
				"レコード数=" + Fmt.insertComma(recordCount), noLicense)) {
			PRJWriter.writePrjFileJgd2011(fileOut.getAbsolutePath(), landReport);
			CPGWriter.writeCpgFile(fileOut, "UTF-8", landReport);
		}
	}

	/**
	 * LASファイルを整備範囲ポリゴンに変換する
	 * 
	 * @param lasFile
	 *            LASファイル
	 * @param fileOut
	 *            出力ファイル
	 * @param shpData
	 *            SHPData
	 * @param saveKmlFolder
	 *            kml保存フォルダ 保存しない場合はnull
	 * @param checkInfoEPSG
	 *            CheckInfo
	 * @param checkInfoSOKUCHI
	 *            CheckInfo
	 */
	private void process05(File lasFile, File fileOut, SHPData shpData,
			File saveKmlFolder, CheckInfo checkInfoEPSG, CheckInfo checkInfoSOKUCHI) {

		// ファイル名からメッシュコードを取得する
		String bodyName = StringUtil.getBodyName(lasFile.getName());
		// The mesh code is the first 10 characters of the file name without its extension; a
		// 12-character body name uses its first 10, and a shorter one is reported and the file
		// skipped.
		if (bodyName.length() < 10) {
			landReport.report(4,
					lasFile.getAbsolutePath() + " ファイル名に三次メッシュコードがありません");
			return;
		}
		BLMeshCode blMeshCode = BLMeshCodeUtil.createMesh(bodyName.substring(0, 10));

		Chk.wrt("EDEMConvertToShp2Action::process05 blMeshCode.getMeshCodeString() = "
				+ blMeshCode.getMeshCodeString());
		Chk.wrt("EDEMConvertToShp2Action::process05 blMeshCode.getMeshCodeStringWithHyphen() = "
				+ blMeshCode.getMeshCodeStringWithHyphen());

		// 緯度経度を保持する2次元の格子を作る
		RectGridBL rectGridBL = EDEMDataUtil.createRectGridBL(blMeshCode);

		// 点群のある格子に標高を設定する
		LASPoint lasPoints[] = LASReaderUtil.readLasFile(lasFile, null,
				landReport, false, appMediator.getLandFrame()).getLasPoint();
		// Each point's Y picks the grid row and X the column, and the hit cell gets
		// ELEVATION_ZERO; cells with no point keep the value createRectGridBL gave them. Many
		// points in one cell simply set it again.
		for (int i = 0; i < lasPoints.length; i++) {
			double y = lasPoints[i].getY();
			double x = lasPoints[i].getX();
			rectGridBL.setZ(rectGridBL.getIndexB(y), rectGridBL.getIndexL(x),
					ELEVATION_ZERO);
		}

		// The outline is built from the grid; a null result is logged to ErrorLog only, not to the
		// report, and this file adds nothing.
		NetWork netWork = rectGridBL.createNetWorkForPeriphery(
				100000.0, 0.0);

		if (netWork == null) {
			ErrorLog.println("EDEMConvertToShp2Action::process05 null netWork for "
					+ lasFile.getAbsolutePath());
			return;
		}

		// polyline3dを得る
		Polyline3d[] polyline3ds = netWork.createOutlinePolyline3d();

		// No outline means no polygon for this mesh, so the file is skipped.
		if (polyline3ds == null || polyline3ds.length == 0) {
			ErrorLog.println("LASToDensityShpAction::process05 null polyline3d");
			return;
		}

		boolean executeSimplify = true;
		// Outlines are simplified while being turned into polygons.
		PolygonOutside[] polygonOutsides = PolygonCheckerUtil
				.createPolygonOutside(
						polyline3ds,
						executeSimplify, null);

		if (polygonOutsides == null) {
			ErrorLog.println("LASToDensityShpAction::process05 null polygonOutside");
			return;
		}

		// 座標の縮尺を戻す
		double RATIO = 0.00001;

		// Multiplies each polygon's X and Y by 0.00001, so a coordinate of 13950000.0 becomes
		// 139.5.
		for (int i = 0; i < polygonOutsides.length; i++) {
			polygonOutsides[i].scaleXY(RATIO);
		}

		// The dialog values are read once per file, and each polygon becomes its own record
		// carrying the same four attributes.
		if (shpData != null) {
			String meshCodeString = blMeshCode.getMeshCodeString();
			String chiiki = edemConvertToShp2Dialog.getString_CHIIKI();
			String keisoku_F = edemConvertToShp2Dialog.getString_KEISOKU_F();
			String keisoku_T = edemConvertToShp2Dialog.getString_KEISOKU_T();

			for (int i = 0; i < polygonOutsides.length; i++) {
				SHPRecord shpRecord = shpData.createNewRecord();

				shpRecord.setAttributeString(FIELD_NAME_CHIIKI, chiiki);
				shpRecord.setAttributeString(FIELD_NAME_MESHNO, meshCodeString);
				shpRecord.setAttributeString(FIELD_NAME_KEISOKU_F, keisoku_F);
				shpRecord.setAttributeString(FIELD_NAME_KEISOKU_T, keisoku_T);

				SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutsides[i]);
				shpData.addRecord(shpRecord);
			}
		}

		// One KML per LAS file, named by the hyphenated mesh code; LAS files that share a mesh
		// code write to the same KML name, and the later one replaces the earlier.
		if (saveKmlFolder != null) {
			// kmlも作るよ
			String meshCodeStringWithHyphen = blMeshCode.getMeshCodeStringWithHyphen();
			String kmlFileName = meshCodeStringWithHyphen + ".kml";
			File kmlFile = new File(saveKmlFolder, kmlFileName);

			String documentName = meshCodeStringWithHyphen;

			Color lineColor = Color.RED;
			Color polygonColor = Color.CYAN;

			Kml kml = new Kml();

			// 塗りつぶしの不透明度
			float fillOpacity = 0.8f;

			// All polygons of this mesh go into a single folder under one placemark name.
			Folder folderForPolygon = kml.createAndSetFolder();

			KMLSaveUtil.addPlacemarkPolygonToFolder(documentName, polygonOutsides,
					false,
					0,
					false,
					lineColor, polygonColor, fillOpacity, folderForPolygon);

			boolean isKmz = false;

			if (StringUtil.isSameExtension(kmlFile.getName(), "kmz")) {
				isKmz = true;
			}

			// A KML write failure is reported, and the shapefile is still
			// written.
			try {
				if (isKmz) {
					kml.marshalAsKmz(kmlFile.getAbsolutePath());
				} else {
					kml.marshal(kmlFile);
				}

				landReport.reportSave(kmlFile);

			} catch (Exception e) {
				e.printStackTrace();
				landReport.report(4, kmlFile.getAbsolutePath() + " KMLファイルを保存できません");
			}
		}
	}

	/**
	 * SHPデータを作成する
	 * 
	 * @param fileOut
	 *            出力ファイル
	 * @return 作成したデータ
	 */
	private SHPData processCreateShpData(File fileOut) {

		// The field widths are taken from these dialog values, so processCreateShpData must see
		// the same values that process05 later writes into records.
		String nameChiiki = edemConvertToShp2Dialog.getString_CHIIKI();
		String nameKeisoku_F = edemConvertToShp2Dialog.getString_KEISOKU_F();
		String nameKeisoku_T = edemConvertToShp2Dialog.getString_KEISOKU_T();

		int fieldCount = 4;
		String[] fieldsNames = new String[fieldCount];
		char[] fieldsTypes = new char[fieldCount];
		int[] fieldsLengths = new int[fieldCount];
		int[] fieldsDecimals = new int[fieldCount];
		// The date arrays are left at zero for all four fields.
		int[] fieldsDates = new int[fieldCount];
		int[] fieldsKeisuuDates = new int[fieldCount];

		int index = 0;
		fieldsNames[index] = FIELD_NAME_CHIIKI;
		fieldsTypes[index] = 'C';
		// Width in UTF-8 bytes, since the file is written as UTF-8; a value of three kanji needs 9
		// bytes.
		fieldsLengths[index] = nameChiiki.getBytes(StandardCharsets.UTF_8).length;
		fieldsDecimals[index] = 0;
		index++;
		fieldsNames[index] = FIELD_NAME_MESHNO;
		fieldsTypes[index] = 'N';
		fieldsLengths[index] = 8;
		fieldsDecimals[index] = 0;
		index++;
		fieldsNames[index] = FIELD_NAME_KEISOKU_F;
		fieldsTypes[index] = 'N';
		// Width in characters, so a value "12345" gives a field 5 wide.
		fieldsLengths[index] = nameKeisoku_F.length();
		fieldsDecimals[index] = 0;
		index++;
		fieldsNames[index] = FIELD_NAME_KEISOKU_T;
		fieldsTypes[index] = 'N';
		fieldsLengths[index] = nameKeisoku_T.length();
		fieldsDecimals[index] = 0;

		// シェープタイプ 5 = ポリゴン
		return new SHPData(
			5,
			fileOut.getName(),
			fileOut.getAbsolutePath(),
			fieldsNames,
			fieldsTypes,
			fieldsLengths,
			fieldsDecimals,
			fieldsDates,
			fieldsKeisuuDates,
			landReport);
	}
}
