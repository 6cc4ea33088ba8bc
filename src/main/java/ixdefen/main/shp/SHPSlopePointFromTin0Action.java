/*
 * Finds points along terrain polylines where the slope falls inside a chosen angle range.
 * Elevations come from either a TIN built from .txt files or an elevation grid read from TIFF
 * files. After the dialog collects the settings, the run reports them, loads one terrain source
 * and passes each input polyline shapefile (one file, or every .shp in a folder) through loops
 * over records, polylines and sampling points. Each polyline is draped onto the terrain, turned so
 * it runs from its low end to its high end, and sampled at a fixed pitch; at each sample the slope
 * is measured over a fixed horizontal distance ahead. Matches are stored as DataSet lists in each
 * record's temporary slot. The save steps read those lists to write a PointZ shapefile, a
 * PolyLineZ shapefile of the measured segments and a KML of the points, each only when its
 * destination is set.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * ＴＩＮとポリラインから勾配地点を抽出します。
 */
public class SHPSlopePointFromTin0Action extends WelraTroAction {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 処理の名前 */
	private static final String MENU_NAME = 
			"TINとポリラインから任意勾配地点を抽出";

	/** ダイアログ */
	private SHPSlopePointFromTin0Dialog shpSlopePointFromTin0Dialog;

	/** フィールドの桁数 */
	private static final int FIELD_LENGTH_8 = 8;

	/** 小数点以下の桁数 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * コンストラクタ
	 * @param isEnable 有効ならtrue, 無効ならfalse
	 * @param appMediator アプリ全体の中心となるメソッドを格納する
	 */
	public SHPSlopePointFromTin0Action(
			boolean isEnable, AppMediator appMediator) {
		// The menu name doubles as the action's title, and the dialog later receives the same name
		// for its caption.
		super(MENU_NAME, isEnable, appMediator);
	}

	/**
	 * ＧＵＩの作成と表示
	 *
	 * @return boolean OKならtrue、キャンセルならfalse
	 */
	@Override
	public boolean processDialog() {

		// hasLicense is only ever set to true here, never reset, so once a license check passes it
		// stays true for this action instance. It later decides the flag passed to the shapefile
		// writer.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			appMediator.showWarningDialog(menuName,
					"ライセンスがないので、一部のデータが改変されます");
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on first use. Later runs reuse the same
		// instance and only call initialize again, so its size and position stay as they were
		// left.
		if (shpSlopePointFromTin0Dialog == null) {
			/** オプションダイアログ */
			shpSlopePointFromTin0Dialog = new SHPSlopePointFromTin0Dialog(
					MENU_NAME, appMediator);
			shpSlopePointFromTin0Dialog.initialize();
			shpSlopePointFromTin0Dialog.pack();
			shpSlopePointFromTin0Dialog.setLocationToCenter(landFrame);
		} else {
			shpSlopePointFromTin0Dialog.initialize();
		}
		shpSlopePointFromTin0Dialog.setVisible(true);

		// Cancelling the dialog returns false; the processing methods read every setting from this
		// dialog, so they depend on it having been shown and accepted first.
		if (!shpSlopePointFromTin0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 本処理の開始
	 *
	 * @param checkInfo シェープポリライン
	 * @param confirmInfo インポートファイルの情報
	 * @param clipRect3d 無効
	 * @return boolean 正常に処理が終わったらtrue
	 */
	@Override
	public boolean process00(
			CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d clipRect3d) {
		// The result is true whatever happens inside, because each failure is only reported to
		// landReport or ErrorLog and the run simply stops.
		runProcess(checkInfo, confirmInfo, clipRect3d);
		return true;
	}

	/**
	 * 本処理の開始
	 */
	private void runProcess(
			CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d clipRect3d) {
		// Kept as a single entry point so that settings are always reported before any input is
		// read.
		reportSettingsAndProcess(checkInfo, confirmInfo, clipRect3d);
	}

	/**
	 * 設定をレポートに出力して処理を開始
	 */
	private void reportSettingsAndProcess(
			CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d clipRect3d) {

		boolean isOpenTxt = shpSlopePointFromTin0Dialog.isOpenTxt();
		boolean isOpenTif = shpSlopePointFromTin0Dialog.isOpenTif();

		landReport.report(3, "地形 TIN(.txt) = " + isOpenTxt);
		landReport.report(3, "地形 TIFF(標高) = " + isOpenTif);

		double samplingPitch = shpSlopePointFromTin0Dialog.getSamplingPitch();
		double distanceFromSaplingPoint =
				shpSlopePointFromTin0Dialog.getDistanceFromSaplingPoint();
		double slopeAngleMin = shpSlopePointFromTin0Dialog.getSlopeAngleMin();
		double slopeAngleMax = shpSlopePointFromTin0Dialog.getSlopeAngleMax();

		landReport.report(3, 
				"サンプリングピッチメートル） = " + samplingPitch);
		landReport.report(3, 
				"サンプリング点から上流への距離（メートル） = " + 
				distanceFromSaplingPoint);
		landReport.report(3, 
				"勾配の範囲（最低の角度） = " + slopeAngleMin);
		landReport.report(3, 
				"勾配の範囲（最高の角度） = " + slopeAngleMax);

		// The angle range is turned into elevation differences over the measuring distance only
		// for the report; the sampling loop compares angles directly. For example, 50 m at 5
		// degrees gives 50 × tan(5°) ≈ 4.37, reported as 4.4.
		double slopeRadMin = Math.toRadians(slopeAngleMin);
		double slopeRadMax = Math.toRadians(slopeAngleMax);

		double differenceOfElevationMin =
				distanceFromSaplingPoint * Math.tan(slopeRadMin);
		double differenceOfElevationMax =
				distanceFromSaplingPoint * Math.tan(slopeRadMax);

		landReport.report(3, 
				" 距離" + distanceFromSaplingPoint + "mでの最低標高差 = " + 
				Fmt.fmt(differenceOfElevationMin, 1));
		landReport.report(3, 
				" 距離" + distanceFromSaplingPoint + "mでの最高標高差 = " + 
				Fmt.fmt(differenceOfElevationMax, 1));

		// Each optional output attribute is reported only when its checkbox is on. An empty name
		// is still reported here, although the save step drops it.
		if (shpSlopePointFromTin0Dialog.isFieldNameRecordNumber()) {
			String fieldName =
					shpSlopePointFromTin0Dialog.getFieldNameRecordNumber();
			landReport.report(3, 
					"追加のフィールド名 = " + "「" + fieldName + "」");
		}
		if (shpSlopePointFromTin0Dialog.isFieldNameSamplingNumber()) {
			String fieldName =
					shpSlopePointFromTin0Dialog.getFieldNameSamplingNumber();
			landReport.report(3, 
					"追加のフィールド名 = " + "「" + fieldName + "」");
		}
		if (shpSlopePointFromTin0Dialog.isFieldNameSlopeAngle()) {
			String fieldName =
					shpSlopePointFromTin0Dialog.getFieldNameSlopeAngle();
			landReport.report(3, 
					"追加のフィールド名 = " + "「" + fieldName + "」");
		}
		if (shpSlopePointFromTin0Dialog.isFieldNameLength2D()) {
			String fieldName =
					shpSlopePointFromTin0Dialog.getFieldNameLength2D();
			landReport.report(3, 
					"追加のフィールド名 = " + "「" + fieldName + "」");
		}
		if (shpSlopePointFromTin0Dialog.isFieldNameDifferenceInElevation()) {
			String fieldName =
					shpSlopePointFromTin0Dialog.getFieldNameDifferenceInElevation();
			landReport.report(3, 
					"追加のフィールド名 = " + "「" + fieldName + "」");
		}

		// Scrolls the report so the settings just written are visible before the long-running
		// loading begins.
		appMediator.showReportLastRow();

		// The clip rectangle is passed through unchanged; nothing in this class reads it.
		processInputs(checkInfo, confirmInfo, clipRect3d);

	}

	/**
	 * TINファイルまたは標高TIFFファイルから、
	 * 三次元構造または矩形格子を作成してシェープファイルを処理する
	 *
	 */
	private void processInputs(
			CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d clipRect3d) {

		/** TINのtxtファイルか? */
		boolean isOpenTxt = shpSlopePointFromTin0Dialog.isOpenTxt();
		/** TIFFファイルか? */
		boolean isOpenTif = shpSlopePointFromTin0Dialog.isOpenTif();

		TriPointTile triPointTile = null;
		RectGridXY rectGridXy = null;

		// TIN and TIFF are exclusive: the .txt branch wins when both flags are set. Only one of
		// triPointTile and rectGridXy ends up non-null, and processPolyline tests them in the same
		// order.
		if (isOpenTxt) {
			// TIN(.txt)
			String openFolder = shpSlopePointFromTin0Dialog.getOpenTxt();
			File inputFolder = new File(openFolder);
			if (!inputFolder.exists()) {
				landReport.report(4,
						inputFolder.getAbsolutePath() + 
						"TIN(.txt)のフォルダがありません");
				return;
			}
			File[] files = TXTFileUtil.listupTxtFiles(inputFolder, landReport);
			// A null or empty file list ends the run without a further message here.
			if (files == null || files.length == 0) {
				return;
			}
			landReport.report(3, 
					inputFolder.getAbsolutePath() + 
					" .txtファイル数=" + Fmt.insertComma(files.length));

			/** 進捗バーの左側のメッセージ */
			measureString0 = "リード TIN(.txt)";
			
			triPointTile = TINTxtReader.createTriPointTile(files, this, landReport);
			if (triPointTile == null) {
				return;
			}
			measureString0 = null;
			int sizeMakeHeap = triPointTile.size();
			landReport.report(3, 
					inputFolder.getAbsolutePath() + " TIN(.txt)のポリゴン数=" +
					Fmt.insertComma(sizeMakeHeap));
		} else 	if (isOpenTif) {
			// TIFFファイル
			String openFolder = shpSlopePointFromTin0Dialog.getOpenTif();
			if (openFolder == null || openFolder.length() == 0) {
				landReport.report(4,
						"TIFF(標高)ファイルのフォルダが指定されていません");
				return;
			}
			File inputFolder = new File(openFolder);
			if (!inputFolder.exists()) {
				landReport.report(4,
						openFolder + " フォルダがありません");
				return;
			}
			File[] tifFiles = TIFFileUtil.listupTifFiles(inputFolder, landReport);
			// Unlike the TIN branch, only a null list stops the run here; an empty array is passed
			// on to the grid reader.
			if (tifFiles == null) {
				return;
			}
			rectGridXy =
					TIFElevReadUtil.createRectGridXy(tifFiles, checkInfo, landReport, false);
			if (rectGridXy == null) {
				ErrorLog.println("SHPSlopePointFromTin0Action::process03 null rectGridXyBas");
				return;
			}
		} else {
			ErrorLog.println(
					"SHPSlopePointFromTin0Action::process03 txt and tif both not");
			return;
		}

		/** レポートの最終行を表示 */
		appMediator.showReportLastRow();
		/** メモリーの状態を表示 */
		appMediator.updateMemoryStatus();

		// When this flag is false the shp path names a folder and every .shp inside is processed;
		// otherwise it names one file.
		if (!shpSlopePointFromTin0Dialog.isFileOrFolderFile()) {
			/** 入力するポリラインのフォルダ */
			String openFolder = shpSlopePointFromTin0Dialog.getOpenShp();
			File inputFolder = new File(openFolder);
			if (!inputFolder.exists()) {
				landReport.report(4,
						"フォルダ[" + openFolder + "]がありません");
				return;
			}

			/** フォルダ内の.shpファイルを取得 */
			File[] shpFiles = SHPUtil.listupShpFiles(inputFolder, landReport);
			if (shpFiles == null) {
				return;
			}

			/** 保存する勾配地点のシェープポイントファイルのフォルダ */
			File folderSavePoint = null;
			String saveFolderShpPoint =
					shpSlopePointFromTin0Dialog.getSaveShpPoint();
			// An empty setting disables this output. A folder that does not exist also disables it
			// after a warning, instead of ending the run, so the other outputs can still be
			// written.
			if (saveFolderShpPoint != null && saveFolderShpPoint.length() > 0) {
				folderSavePoint = new File(saveFolderShpPoint);
				if (!folderSavePoint.exists()) {
					landReport.report(4, 
							"保存するシェープファイルのフォルダ " + 
							folderSavePoint.getAbsolutePath() + "　がありません");
					folderSavePoint = null;
				}
			}

			/** 保存する勾配地点の取り付く線シェープポリラインファイルのフォルダ */
			File folderSavePolyline = null;
			String saveFolderShpPolyline =
					shpSlopePointFromTin0Dialog.getSaveShpPolyline();
			if (saveFolderShpPolyline != null &&
					saveFolderShpPolyline.length() > 0) {
				folderSavePolyline = new File(saveFolderShpPolyline);
				if (!folderSavePolyline.exists()) {
					landReport.report(4, 
							"保存するシェープファイルのフォルダ " + 
							folderSavePolyline.getAbsolutePath() + "　がありません");
					folderSavePolyline = null;
				}
			}

			/** 保存する勾配地点のKMLファイルのフォルダ */
			File folderSaveKml = null;
			String saveFolderKml = shpSlopePointFromTin0Dialog.getSaveKml();
			if (saveFolderKml != null && saveFolderKml.length() > 0) {
				folderSaveKml = new File(saveFolderKml);
				if (!folderSaveKml.exists()) {
					landReport.report(4, 
							folderSaveKml.getAbsolutePath() + " フォルダがありません");
					folderSaveKml = null;
				}
			}

			// In folder mode each output is named after the input's base name inside its output
			// folder. For example, river.shp gives river.shp in both shapefile folders and
			// river.kml in the KML folder.
			for (int i = 0; i < shpFiles.length; i++) {
				String bodyName = StringUtil.getBodyName(shpFiles[i].getName());
				File fileSavePoint = null;
				if (folderSavePoint != null) {
					fileSavePoint = new File(folderSavePoint, bodyName + ".shp");
				}
				File fileSavePolyline = null;
				if (folderSavePolyline != null) {
					fileSavePolyline = new File(folderSavePolyline, bodyName + ".shp");
				}
				File fileSaveKml = null;
				if (folderSaveKml != null) {
					fileSaveKml = new File(folderSaveKml, bodyName + ".kml");
				}
				// The check and confirm counters restart for each input file, so the numbering of
				// entries in checkInfo and confirmInfo starts again at 1 per file.
				consecutiveChecked = 0;
				consecutiveConfirm = 0;

				processShpFile(shpFiles[i], triPointTile, rectGridXy, fileSavePoint,
						fileSavePolyline, fileSaveKml, checkInfo, confirmInfo, clipRect3d);
				// Cancellation is checked only between files, so a cancel takes effect once the
				// current file has been processed and saved.
				if (measureCanceled) {
					return;
				}
			}
		} else {
			/** 入力するポリラインのファイル */
			String fileOpenShp = shpSlopePointFromTin0Dialog.getOpenShp();
			File fileShp = new File(fileOpenShp);
			if (!fileShp.exists()) {
				landReport.report(4, 
						"ファイル[" + fileOpenShp + "]がありません");
				return;
			}

			/** 保存する勾配地点のシェープポイントファイル */
			File folderSavePoint = null;
			String saveFolderShpPoint =
					shpSlopePointFromTin0Dialog.getSaveShpPoint();
			// In single-file mode the settings are output file paths, not folders. A missing .shp
			// extension is appended, so "out" becomes "out.shp". Nothing checks that the parent
			// folder exists here.
			if (saveFolderShpPoint != null && saveFolderShpPoint.length() > 0) {
				if (!StringUtil.isSameExtension(saveFolderShpPoint, "shp")) {
					saveFolderShpPoint += ".shp";
				}
				folderSavePoint = new File(saveFolderShpPoint);
			}

			/** 保存する勾配地点の取り付く線書き出しファイル */
			File folderSavePolyline = null;
			String saveFolderShpPolyline =
					shpSlopePointFromTin0Dialog.getSaveShpPolyline();
			if (saveFolderShpPolyline != null &&
					saveFolderShpPolyline.length() > 0) {
				if (!StringUtil.isSameExtension(saveFolderShpPolyline, "shp")) {
					saveFolderShpPolyline += ".shp";
				}
				folderSavePolyline = new File(saveFolderShpPolyline);
			}

			/** 保存する勾配地点のKMLファイル */
			File fileSaveKml = null;
			String saveFileKml = shpSlopePointFromTin0Dialog.getSaveKml();
			if (saveFileKml != null && saveFileKml.length() > 0) {
				// Either .kml or .kmz is accepted as given; any other name gets .kml appended, so
				// "pts.txt" becomes "pts.txt.kml".
				if (!StringUtil.isSameExtension(saveFileKml, "kml") &&
						!StringUtil.isSameExtension(saveFileKml, "kmz")) {
					saveFileKml += ".kml";
				}
				fileSaveKml = new File(saveFileKml);
			}

			consecutiveChecked = 0;
			consecutiveConfirm = 0;

			processShpFile(fileShp, triPointTile, rectGridXy, folderSavePoint,
					folderSavePolyline, fileSaveKml, checkInfo, confirmInfo, clipRect3d);
		}
	}

	/**
	 * ポリラインのシェープファイルを読み込んで勾配地点を抽出
	 *
	 * @param fileShp ポリラインの入力シェープファイルのパス名
	 * @param triPointTile 三次元構造
	 * @param rectGridXy 矩形格子
	 * @param folderSavePoint 保存する勾配地点のシェープポイントファイル
	 * @param folderSavePolyline 保存する勾配地点の取り付く線書き出しファイル
	 * @param folderSaveKml 保存する勾配地点のKMLファイル
	 * @param checkInfo インポートフォルダの情報
	 * @param confirmInfo
	 * @param clipRect3d
	 */
	private void processShpFile(
			File fileShp, TriPointTile triPointTile, RectGridXY rectGridXy,
			File folderSavePoint, File folderSavePolyline, File folderSaveKml,
			CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d clipRect3d) {

		measureString0 = fileShp.getName();

		// Reading failures return null and end work on this file only; in folder mode the loop
		// moves on to the next file.
		SHPData shpData = SHPReadAction.readShpFile(fileShp, appMediator);
		if (shpData == null) {
			return;
		}
		if (!shpData.isPolyline()) {
			landReport.report(4, 
					fileShp.getAbsolutePath() + " ポリラインのシェープファイルではありません");
			return;
		}

		// Only records still marked alive are processed. Their index in this array, plus one, is
		// the record number used in reports, titles and the record-number attribute.
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null) {
			return;
		}
		landReport.report(3, 
				fileShp.getName() + " レコード数=" + Fmt.insertComma(records.length));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		/** ステータスバーのメッセージ数 総数 */
		measureCountAll = records.length;
		for (int id = 0; id < records.length; id++) {
			/** ステータスバーのメッセージ数 現在の数 */
			measureCountCurrent = id;

			/** 進捗バー */
			measureString0 = "処理 " + (id + 1) + " / " + records.length;

			processRecord(fileShp, id + 1, records[id], triPointTile, rectGridXy,
					checkInfo, confirmInfo);
		}

		appMediator.updateMemoryStatus();

		// Results live in each record's temporary slot, so a non-null slot on any record means at
		// least one sample matched. If none did, no output file is created at all.
		boolean hasRecode = false;
		for (int i = 0; i < records.length; i++) {
			if (records[i].getTemporary() != null) {
				hasRecode = true;
				break;
			}
		}
		if (!hasRecode) {
			return;
		}

		// The point and polyline shapefiles come from the same DataSet lists; only the shape type
		// and the geometry written per record differ.
		if (folderSavePoint != null) {
			processSaveShp(shpData, records, true, folderSavePoint);
		}
		if (folderSavePolyline != null) {
			processSaveShp(shpData, records, false, folderSavePolyline);
		}
		if (folderSaveKml != null) {
			processSaveKml(shpData, records, folderSaveKml);
		}
	}

	/**
	 * レコードの各ポリラインから勾配地点を抽出
	 *
	 * @param fileShp ポリラインの入力シェープファイルのパス名
	 * @param idRecord レコード番号
	 * @param record ポリラインのレコード
	 * @param triPointTile 三次元構造
	 * @param rectGridXy 矩形格子
	 * @param checkInfo インポートフォルダの情報
	 * @param confirmInfo
	 */
	private void processRecord(
			File fileShp, int idRecord, SHPRecord record,
			TriPointTile triPointTile, RectGridXY rectGridXy,
			CheckInfo checkInfo, CheckInfo confirmInfo) {

		// Every alive part of a multi-part record is processed, and all parts add their matches to
		// the same DataSet list on the record.
		SHPPolyline[] polylines = record.getShpPolylineAlive();
		if (polylines == null || polylines.length == 0) {
			landReport.report(4, 
					fileShp.getName() + " レコード番号=" + idRecord + " ポリラインがありません");
			return;
		}

		for (int h = 0; h < polylines.length; h++) {
			processPolyline(fileShp, idRecord, record, polylines[h], triPointTile,
					rectGridXy, checkInfo, confirmInfo);
		}
	}

	/**
	 * ポリラインを三次元化し、一定間隔のサンプリング点で勾配を計算して抽出
	 *
	 * @param fileShp ポリラインの入力シェープファイルのパス名
	 * @param idRecord レコード番号
	 * @param record ポリラインのレコード
	 * @param polyline シェープポリライン
	 * @param triPointTile 三次元構造
	 * @param rectGridXy 矩形格子
	 * @param checkInfo インポートフォルダの情報
	 * @param confirmInfo
	 */
	private void processPolyline(
			File fileShp, int idRecord, SHPRecord record,
			SHPPolyline polyline, TriPointTile triPointTile,
			RectGridXY rectGridXy, CheckInfo checkInfo, CheckInfo confirmInfo) {

		Polyline3d polyline3d = polyline.createPolyline3d();
		Polyline3d polylineInterpolated0;

		// Both drape methods turn the 2D vertex list into a 3D profile, but the result may hold
		// different points from the input; later sampling measures along this draped profile.
		if (triPointTile != null) {
			polylineInterpolated0 =
					triPointTile.processTo3DSingle(polyline3d.size(),
							polyline3d.getX(), polyline3d.getY(), null, true);
		} else if (rectGridXy != null) {
			polylineInterpolated0 = 
					RectGridXYProfile.getProfile0(rectGridXy, polyline3d.createPolyline2d());
		} else {
			ErrorLog.println("SHPSlopePointFromTin0Action::process06 " +
					"triPointTile and rectGridXy both null");
			return;
		}

		// At least two points are needed to have a length and two ends to compare.
		if (polylineInterpolated0 == null || polylineInterpolated0.size() < 2) {
			landReport.report(4, 
					fileShp.getName() + " レコード番号=" + idRecord + 
					" のポリラインが三次元化できません");
			return;
		}

		boolean reverse = false;
		// Orienting the line so its first point is the lower end makes each measuring window look
		// toward higher ground. polyline3d is reversed along with it, which leaves its 2D length
		// unchanged.
		if (polylineInterpolated0.getFirstZ() > polylineInterpolated0.getLastZ()) {
			/** 点列の順序を反転 */
			polyline3d.reverse();
			polylineInterpolated0.reverse();
			reverse = true;
		}

		/** ポリラインの２次元での長さ */
		double length = polyline3d.getLength2D();

		Polyline3d polyline3dInterpolated = (Polyline3d) polylineInterpolated0.clone();
		Point3d firstPoint = polyline3dInterpolated.getFirstPoint();

		String title = "レコード番号=" + idRecord;
		title += " 長さ(2D)=" + Fmt.fmt(length, DECIMAL_PLACE_3);
		if (reverse) {
			title += " 点列の順序を反転";
		}
		// Every draped polyline is added to checkInfo, whether or not any sample matches, with a
		// label at its first (lowest) point.
		consecutiveChecked++;
		checkInfo.addInfo(
				consecutiveChecked, title,
				polyline3dInterpolated, firstPoint, polyline3dInterpolated);

		double samplingPitch = shpSlopePointFromTin0Dialog.getSamplingPitch();
		double angleMin = shpSlopePointFromTin0Dialog.getSlopeAngleMin();
		double angleMax = shpSlopePointFromTin0Dialog.getSlopeAngleMax();
		/** サンプリング点から上流への距離（メートル） */
		double distanceFromSaplingPoint =
				shpSlopePointFromTin0Dialog.getDistanceFromSaplingPoint();

		// The upper bound only caps the loop; the real stop is distance01 reaching the length. For
		// example, with pitch 10 and length 120 the samples fall at 0, 10, …, 110.
		for (int t = 0; t < 1000000; t++) {
			double distance01 = samplingPitch * t;
			if (distance01 >= length) {
				break;
			}
			Point3d point3d01 = polylineInterpolated0.getPointDistance2D(distance01);
			if (point3d01 == null) {
				break;
			}

			/** サンプリングした点での標高差 */
			double differenceOfElevation = 0;
			/** サンプリングした点での勾配角度 */
			double slopeDegree = 0;
			/** ポリライン一部分 */
			Polyline3d polyline3dPart = null;
			/** ポリライン一部分 図化情報 */
			DataSet dataSet = null;

			// distance02 is the end of the measuring window. With a window of 50 and a length of
			// 120, samples at 0 to 60 get a full window and samples at 70 to 110 fall into the
			// tail branch.
			double distance02 = distance01 + distanceFromSaplingPoint;

			if (distance02 < length) {
				Point3d point3d02 = polylineInterpolated0.getPointDistance2D(distance02);
				if (point3d02 == null) {
					// This return ends the whole polyline, not just this sample, but DataSets
					// already added to the record are kept.
					return;
				}
				// The absolute difference is used, so a local downhill stretch on the reoriented
				// line counts the same as an uphill one. For example, a rise of 5 over 50 gives
				// atan(0.1) ≈ 5.71 degrees.
				differenceOfElevation = Math.abs(point3d02.z - point3d01.z);
				slopeDegree =
						Math.toDegrees(Math.atan2(differenceOfElevation,
								distanceFromSaplingPoint));
				// Both bounds are inclusive, so an angle exactly equal to the minimum or maximum
				// is kept.
				if (angleMin <= slopeDegree && slopeDegree <= angleMax) {
					Polyline3d polylineLatter;
					// At the first sample the remainder from distance zero is the whole profile,
					// so it is cloned instead of cut.
					if (t == 0) {
						polylineLatter = (Polyline3d) polylineInterpolated0.clone();
					} else {
						polylineLatter =
								Polyline3dUtil.getPartPolylineLatter(
										polylineInterpolated0, distance01);
					}
					// The stored segment is the window itself: the profile from the sample point
					// onward, cut to the measuring distance.
					polyline3dPart = Polyline3dUtil.getPartPolylineFirst(
							polylineLatter, distanceFromSaplingPoint);

					// The matched point's clone is stored as the DataSet start point and also used
					// as the confirm label, which is numbered per file.
					dataSet = new DataSet(polyline3dPart, differenceOfElevation);

					dataSet.point3dInit = (Point3d) point3d01.clone();
					dataSet.samplingID = t;
					dataSet.length2D = distanceFromSaplingPoint;
					dataSet.slopeDegree = slopeDegree;

					Point3d labelPoint = (Point3d) point3d01.clone();

					String title0 = "レコード番号=" + idRecord;
					title0 += " サンプリング番号=" + (t + 1);
					title0 += " 勾配=" + Fmt.fmt(slopeDegree, DECIMAL_PLACE_3);
					consecutiveConfirm++;
					confirmInfo.addInfo(consecutiveConfirm,
							title0,	labelPoint,	labelPoint);
				}
			} else {
				// Near the end the window shrinks to whatever length remains, and the slope is
				// measured to the last point. For example, a sample at 110 on a 120 line uses a 10
				// horizontal run.
				Point3d point3dLast = polylineInterpolated0.getLastPoint();
				double length02 = length - distance01;
				if (length02 <= 0) {
					ErrorLog.println(
							"SHPSlopePointFromTin0Action::process06 length02 = " + length02);
					break;
				}
				// Reaching this branch means distance02 is at least the length, so length02 is at
				// most the window distance; both checks only guard the atan2 divisor and the
				// window size.
				if (length02 > distanceFromSaplingPoint) {
					ErrorLog.println(
							"SHPSlopePointFromTin0Action::process06 length02 = " + length02);
					break;
				}

				differenceOfElevation = Math.abs(point3dLast.z - point3d01.z);
				slopeDegree = Math.toDegrees(Math.atan2(differenceOfElevation, length02));
				if (angleMin <= slopeDegree && slopeDegree <= angleMax) {
					Polyline3d polylineLatter;
					if (t == 0) {
						polylineLatter = (Polyline3d) polylineInterpolated0.clone();
					} else {
						polylineLatter = Polyline3dUtil.getPartPolylineLatter(
								polylineInterpolated0, distance01);
					}
					// With a shortened window the whole remainder after the sample point is the
					// stored segment, so no further cut is needed.
					polyline3dPart = polylineLatter;

					dataSet = new DataSet(polyline3dPart, differenceOfElevation);

					dataSet.point3dInit = (Point3d) point3d01.clone();
					dataSet.samplingID = t;
					// length2D records the run actually used, so tail samples save the shortened
					// distance rather than the configured one.
					dataSet.length2D = length02;
					dataSet.slopeDegree = slopeDegree;

					Point3d labelPoint = (Point3d) point3d01.clone();

					String title0 = "レコード番号=" + idRecord;
					title0 += " サンプリング番号=" + (t + 1);
					title0 += " 勾配=" + Fmt.fmt(slopeDegree, DECIMAL_PLACE_3);
					title0 += " 距離=" + Fmt.fmt(length02);
					consecutiveConfirm++;
					confirmInfo.addInfo(consecutiveConfirm,
							title0,	labelPoint,	labelPoint);
				}
			}

			// The record's temporary slot is created lazily on the first match and holds DataSets
			// in sampling order, grouped by part when a record has several parts.
			if (dataSet != null) {
				@SuppressWarnings("unchecked")
				ArrayList<DataSet> dataSetList =
						(ArrayList<DataSet>) record.getTemporary();
				if (dataSetList == null) {
					dataSetList = new ArrayList<DataSet>();
					record.setTemporary(dataSetList);
				}
				dataSetList.add(dataSet);
			}
		}
	}

	/**
	 * 抽出結果をシェープファイルに保存
	 *
	 * @param oldShapeData 読み込んだシェープファイルの全データ
	 * @param records レコードの配列
	 * @param isPoint シェープポイントファイルとポリラインファイルの区別
	 * @param folderSave 保存先
	 */
	private void processSaveShp(
			SHPData oldShapeData, SHPRecord[] records, boolean isPoint,
			File folderSave) {

		// The new data takes its starting attributes and header from the input shapefile and gets
		// the destination path, so each output record can copy its source record's attribute
		// values.
		SHPData newShpData =
				SHPDataUtil.createShpData(oldShapeData, folderSave, landReport);
		if (isPoint) {
			// PointZ
			newShpData.setShapeType(11);
		} else {
			// PolyLineZ
			newShpData.setShapeType(13);
		}

		String fieldNameRecordNumber = null;
		String fieldNameSamplingNumber = null;
		String fieldNameSlopeAngle = null;
		String fieldNameLength2D = null;
		String fieldNameDifferenceInElevation = null;

		// Each extra field is added only when enabled and given a non-empty name. The name is
		// otherwise set back to null, which is what the per-record loop tests to skip writing it.
		if (shpSlopePointFromTin0Dialog.isFieldNameRecordNumber()) {
			fieldNameRecordNumber =
					shpSlopePointFromTin0Dialog.getFieldNameRecordNumber();
			if (fieldNameRecordNumber != null &&
					fieldNameRecordNumber.length() > 0) {
				// Record and sampling numbers are integer fields nine digits wide; the angle,
				// length and elevation fields are eight wide with three decimals.
				newShpData.appendAttribute(fieldNameRecordNumber,
						'N', 9, 0, null);
			} else {
				fieldNameRecordNumber = null;
			}
		}
		if (shpSlopePointFromTin0Dialog.isFieldNameSamplingNumber()) {
			fieldNameSamplingNumber =
					shpSlopePointFromTin0Dialog.getFieldNameSamplingNumber();
			if (fieldNameSamplingNumber != null &&
					fieldNameSamplingNumber.length() > 0) {
				newShpData.appendAttribute(fieldNameSamplingNumber,
						'N', 9, 0, null);
			} else {
				fieldNameSamplingNumber = null;
			}
		}
		if (shpSlopePointFromTin0Dialog.isFieldNameSlopeAngle()) {
			fieldNameSlopeAngle =
					shpSlopePointFromTin0Dialog.getFieldNameSlopeAngle();
			if (fieldNameSlopeAngle != null &&
					fieldNameSlopeAngle.length() > 0) {
				newShpData.appendAttribute(fieldNameSlopeAngle,
						'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			} else {
				fieldNameSlopeAngle = null;
			}
		}
		if (shpSlopePointFromTin0Dialog.isFieldNameLength2D()) {
			fieldNameLength2D =
					shpSlopePointFromTin0Dialog.getFieldNameLength2D();
			if (fieldNameLength2D != null &&
					fieldNameLength2D.length() > 0) {
				newShpData.appendAttribute(fieldNameLength2D,
						'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			} else {
				fieldNameLength2D = null;
			}
		}
		if (shpSlopePointFromTin0Dialog.isFieldNameDifferenceInElevation()) {
			fieldNameDifferenceInElevation =
					shpSlopePointFromTin0Dialog.getFieldNameDifferenceInElevation();
			if (fieldNameDifferenceInElevation != null &&
					fieldNameDifferenceInElevation.length() > 0) {
				newShpData.appendAttribute(fieldNameDifferenceInElevation,
						'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			} else {
				fieldNameDifferenceInElevation = null;
			}
		}

		int countRecordSum = 0;

		// One output record is written per DataSet, so a source record with three matches appears
		// three times, each copy carrying the source attributes plus the extra fields.
		for (int idRecord = 0; idRecord < records.length; idRecord++) {

			@SuppressWarnings("unchecked")
			ArrayList<DataSet> dataSetList =
						(ArrayList<DataSet>) records[idRecord].getTemporary();
			if (dataSetList != null) {

				Object[] objects = dataSetList.toArray();
				DataSet[] dataSets = new DataSet[objects.length];
				System.arraycopy(objects, 0, dataSets, 0, objects.length);

				for (int i = 0; i < dataSets.length; i++) {
					SHPRecord newRecord = newShpData.createNewRecord();
					SHPRecordUtil.copyAttribute(records[idRecord], newRecord);
					if (fieldNameRecordNumber != null) {
						// The stored record number is the one-based position in the alive-record
						// array, matching the numbers shown in check and confirm titles.
						newRecord.setAttributeInt(
								fieldNameRecordNumber, idRecord + 1);
					}
					if (fieldNameSamplingNumber != null) {
						newRecord.setAttributeInt(fieldNameSamplingNumber,
								dataSets[i].getSamplingNumber());
					}
					if (fieldNameSlopeAngle != null) {
						newRecord.setAttributeDouble(
								fieldNameSlopeAngle, dataSets[i].slopeDegree);
					}
					if (fieldNameLength2D != null) {
						newRecord.setAttributeDouble(
								fieldNameLength2D, dataSets[i].length2D);
					}
					if (fieldNameDifferenceInElevation != null) {
						newRecord.setAttributeDouble(fieldNameDifferenceInElevation,
								dataSets[i].getDifferenceOfElevation());
					}
					// Point output uses the sample's start point; polyline output uses the
					// measured window segment, which is null-checked only by the DataSet
					// constructor's log message.
					if (isPoint) {
						SHPRecordUtil.addPoint3d(
								newRecord, dataSets[i].point3dInit);
					} else {
						SHPRecordUtil.addPolyline3d(
								newRecord, dataSets[i].polyline3dPart);
					}
					newShpData.addRecord(newRecord);
					countRecordSum++;
				}
			}
		}

		// Without a license the writer receives true for its final flag; the warning in
		// processDialog says some data will then be altered.
		boolean isTestStr = !hasLicense;
		if (SHPWriteUtil.writeShpFile(newShpData, folderSave, landReport,
				"レコード数=" + Fmt.insertComma(countRecordSum), isTestStr)) {
			// The .prj file is written next to the saved shapefile only when writing succeeded,
			// using the coordinate system chosen in the dialog.
			int coordinateSystemNumber =
					shpSlopePointFromTin0Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(newShpData.getFullName(), coordinateSystemNumber, landReport);
		}
	}

	/**
	 * 勾配地点をKML書き出し
	 *
	 * @param shpData ポリラインの入力シェープファイルのデータ
	 * @param records ポリラインのレコード
	 * @param folderSave 保存先
	 */
	private void processSaveKml(
			SHPData shpData, SHPRecord[] records, File folderSave) {

		ArrayList<String> titleArray = new ArrayList<String>();
		ArrayList<Point2d> pointArray = new ArrayList<Point2d>();

		// KML output holds only 2D positions: each sample's Z is dropped.
		for (int idRecord = 0; idRecord < records.length; idRecord++) {

			@SuppressWarnings("unchecked")
			ArrayList<DataSet> dataSetList =
						(ArrayList<DataSet>) records[idRecord].getTemporary();
			if (dataSetList != null) {

				Object[] objects = dataSetList.toArray();
				DataSet[] dataSets = new DataSet[objects.length];
				System.arraycopy(objects, 0, dataSets, 0, objects.length);

				for (int i = 0; i < dataSets.length; i++) {
					Point3d point = dataSets[i].point3dInit;
					Point2d point2d = new Point2d(point.x, point.y);

					// Titles join the one-based record number and the one-based position in that
					// record's list, so "3-2" is the second match of the third alive record,
					// counted across all its parts.
					String title = "" + (idRecord + 1) + "-" + (i + 1);
					titleArray.add(title);
					pointArray.add(point2d);
				}
			}
		}

		// Nothing is saved when no record has a match, although processShpFile has already
		// returned in that case.
		if (pointArray.isEmpty()) {
			return;
		}

		// The lists are turned into arrays and handed over with the dialog's coordinate system,
		// which is also used for the .prj files.
		KMLSaveUtil.saveKmlFile(StringUtil.systemArraycopy(titleArray), 
				Point2dUtil.systemArraycopy(pointArray), 
				shpSlopePointFromTin0Dialog.getCoordSystemNumber(), 
				folderSave, landReport);
	}

	/**
	 * サンプリング点ごとの抽出結果
	 */
	private class DataSet {

		/** サンプリングした点 */
		Point3d point3dInit;
		
		/** ポリラインの一部  */
		final Polyline3d polyline3dPart;

		/** サンプリング点 先頭を0とする */
		int samplingID;

		/** サンプリングした点での勾配角度 */
		double slopeDegree;
		
		/** 距離 */
		double length2D;
		
		/** 標高の差 */
		final double differenceOfElevation;
		
		/**
		 * @param polyline3d ポリラインの一部
		 * @param differenceOfElevation 標高の差
		 */
		DataSet(Polyline3d polyline3d, double differenceOfElevation) {
			// Only the segment and elevation difference are final; the point, sampling index,
			// angle and length are assigned by processPolyline right after construction.
			super();
			this.polyline3dPart = polyline3d;
			this.differenceOfElevation = differenceOfElevation;
			// A null segment is logged but still accepted, so point output still works while the
			// polyline output would receive null.
			if (polyline3d == null) {
				ErrorLog.println("SHPSlopePointFromTin0Action::DataSet::DataSet " +
						"polyline3dPart is null");
			}
		}
		
		/**
		 * サンプリング番号を取得
		 *
		 * @return int サンプリング番号
		 */
		int getSamplingNumber() {
			// samplingID is the zero-based loop index t, so this returns the same number shown as
			// the sampling number in the confirm titles.
			return samplingID + 1;
		}
		
		/**
		 * 標高の差を取得
		 *
		 * @return double 標高の差
		 */
		double getDifferenceOfElevation() {
			// Always the absolute difference between the window's end and start elevations, so it
			// is never negative.
			return differenceOfElevation;
		}
	}
}
