/*
 * Applies a user-chosen classification and/or fixed Z value to LAS points that lie inside or
 * outside a polygon area. It reads that area from a file into a TriPointTile, then processes
 * either one LAS file or every LAS file in a folder. Control runs through process00 to process05,
 * and each step reports its settings and returns early on missing input. The dialog field is
 * shared state that supplies every parameter, so processDialog or processDialogForBatch must run
 * before process00. Each processed file can be written to a new LAS file and always gets a
 * bounding-box summary entry.
 */
package ixdefen.main.las;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class LASChangePointRecord0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASの属性を変更(ポリゴン内)";
	/**
	 * Created on the first dialog call and then reused, so the fields and size set in earlier runs
	 * carry over; it is null until one of the dialog methods has run.
	 */
	private LASChangePointRecord0Dialog lasChangePointRecord0Dialog;

	public LASChangePointRecord0Action(boolean batch, AppMediator app) {
		super(MENU_NAME, batch, app);
	}

	/**
	 * ライセンス判定
	 */
	private void processCheckLicense() {
		// Either check can grant the license; this method never sets hasLicense back to false.
		if (OptOpt.option_kk_atec_jp_20191210()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			// Without a license the user may still continue after confirming; declining returns
			// false and nothing is processed.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}

		String dialogTitle = Util.getClassName();// 現在のｸﾗｽ名
		LandFrame landFrame = appMediator.getLandFrame();
		// pack and centering happen only on creation, so a reused dialog keeps its current size
		// and position.
		if (lasChangePointRecord0Dialog == null) { // 初回はダイアログ作成
			lasChangePointRecord0Dialog = new LASChangePointRecord0Dialog(MENU_NAME, dialogTitle, null, appMediator);
			lasChangePointRecord0Dialog.initialize();
			lasChangePointRecord0Dialog.pack();
			lasChangePointRecord0Dialog.setLocationToCenter(landFrame);
		} else { // 次回はダイアログ再利用
			lasChangePointRecord0Dialog.initialize();
		}

		lasChangePointRecord0Dialog.setVisible(true);
		// Returns false when the dialog was closed without confirming.
		if (!lasChangePointRecord0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * バッチ用のダイアログ表示
	 */
	public void processDialogForBatch(File iniFile, Reportable report) {
		// Unlike processDialog, this never shows the dialog or asks for confirmation, so an
		// unlicensed batch run proceeds with hasLicense false.
		processCheckLicense();
		String dialogTitle = Util.getClassName();// 現在のｸﾗｽ名
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasChangePointRecord0Dialog == null) { // 初回はダイアログ作成
			lasChangePointRecord0Dialog = new LASChangePointRecord0Dialog(MENU_NAME, dialogTitle, iniFile, appMediator);
			lasChangePointRecord0Dialog.initialize();
			lasChangePointRecord0Dialog.pack();
			lasChangePointRecord0Dialog.setLocationToCenter(landFrame);
		} else { // 次回はダイアログ再利用
			// In batch reuse the dialog is re-pointed at the new iniFile before initialize(),
			// since the constructor argument is only applied on first creation.
			lasChangePointRecord0Dialog.updateIni(true, iniFile);
			lasChangePointRecord0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo check, CheckInfo summary, Rect3d clipRect) {
		// Always returns true, even when a later step stops early; such failures are only written
		// to landReport.
		process01(check, summary, clipRect);
		return true;
	}

	private void process01(CheckInfo check, CheckInfo summary, Rect3d clipRect) {
		// A missing license is only reported at level 4; processing still continues.
		if (!hasLicense) {
			landReport.report(4, "" + menuName + " - ライセンスが設定されていません");
		}
		process02(check, summary, clipRect);
	}

	/**
	 * 変更内容の設定をレポートに出力
	 */
	private void process02(CheckInfo check, CheckInfo summary, Rect3d clipRect) {
		// This step only reports the settings; process05 reads the same values again for each
		// file.
		boolean changeclassification = lasChangePointRecord0Dialog.isChangeClassification();
		landReport.report(3, "Classificationを変更する = " + changeclassification);
		if (changeclassification) {
			byte classification = lasChangePointRecord0Dialog.getChangeClassification();
			landReport.report(3, "Classificationを変更する、値 = " + classification);
		}

		boolean changelevation = lasChangePointRecord0Dialog.isChangeElevation();
		landReport.report(3, "Z値を指定した値に変更する = " + changelevation);
		if (changelevation) {
			double elevation = lasChangePointRecord0Dialog.getChangeElevation();
			landReport.report(3, "Z値を指定した値に変更する、値 = " + elevation);
		}
		process03(check, summary, clipRect);
	}

	/**
	 * ★ポリゴン指定ファイル
	 */
	private void process03(CheckInfo checkInfo, CheckInfo summary, Rect3d clipRect) {
		String areaFileName = lasChangePointRecord0Dialog.getOpenFile();// ★ポリゴンが指定されたファイルのファイル名
		if (areaFileName == null || areaFileName.length() == 0) {
			landReport.report(4, "範囲指定のファイルが指定されていません");
			return;
		}
		landReport.report(3, "範囲指定 = " + areaFileName);

		// ★平面直角座標系
		int epsgCoordNumber = lasChangePointRecord0Dialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系 = " + epsgCoordNumber);

		// A null tile ends the run here with no further report from this method.
		TriPointTile triPointTile = DifferentExtensions.createTriPointTile(2, areaFileName, epsgCoordNumber, checkInfo, appMediator);
		if (triPointTile == null) {
			return;
		}

		// ポリゴンの内側処理
		boolean polygonInside = lasChangePointRecord0Dialog.isPolygonInside(); 			// ★ポリゴンの内側処理
		boolean polygonOutside = lasChangePointRecord0Dialog.isPolygonOutside();			// ★ポリゴンの外側処理

		landReport.report(3, "ポリゴンの内側 = " + polygonInside);
		landReport.report(3, "ポリゴンの外側 = " + polygonOutside);

		process04(triPointTile, checkInfo, summary, clipRect);
	}

	private void process04(TriPointTile triPointTile, CheckInfo check, CheckInfo summary, Rect3d clipRect) {

		String openLas =  lasChangePointRecord0Dialog.getOpenLas();// ★入力LAS
		if (openLas == null || openLas.length() == 0) {
			landReport.report(4, "入力のLASが指定されていません");
			return;
		}

		// LASファイルのチェック
		if (!lasChangePointRecord0Dialog.isFileOrFolderFile()) { // ★1つのファイルかフォルダか
			// フォルダファイル
			File openFolder = new File(openLas); // フォルダ
			File[] fileList = LASFileFilter.listLasFiles(openFolder, landReport);
			if (fileList == null) {
				return;
			}
			landReport.report(3, "入力フォルダ = " + openFolder.getAbsolutePath());

			// 保存フォルダ
			File saveFolder = null;
			String saveLasPath = lasChangePointRecord0Dialog.getSaveLas();// ★保存LAS
			// Without a save path, saveFolder stays null, so every file is still changed, counted
			// and summarized in memory but not written.
			if (saveLasPath != null && saveLasPath.length() > 0) {
				saveFolder = new File(saveLasPath);
				if (!saveFolder.exists()) {
					landReport.report(4, "" + saveFolder.getAbsolutePath() + " フォルダがありません");
					return;
				}
				landReport.report(3, "LASの出力フォルダ = " + saveFolder.getAbsolutePath());
			}

			// フォルダの読み込みを全て行う
			measureCountAll = fileList.length; // 計測
			for (int i = 0; i < fileList.length; i++) {
				measureCountCurrent = i; // 計測
				measureString0 = "" + (i + 1) + " / " + fileList.length + " " + fileList[i].getName(); // 計測

				File saveLas = null;
				if (saveFolder != null) {
					// Each output keeps the input file's name, placed under the save folder.
					saveLas = new File(saveFolder, fileList[i].getName());// 保存フォルダの下の入力ファイル名
				}

				process05(fileList[i], triPointTile, saveLas, check, summary, clipRect);
			}

			return;
		}

		// ファイルのみの処理
		File openLasFile = new File(openLas);
		if (!openLasFile.exists()) {
			landReport.report(4, "" + openLas + " ファイルがありません");
			return;
		}
		if (!openLasFile.isFile()) {
			landReport.report(4, "" + openLas + " ファイルではありません");
			return;
		}
		// 保存LASファイル
		File saveLasFile = null;
		String saveLasPath = lasChangePointRecord0Dialog.getSaveLas();// ★保存LAS
		if (saveLasPath != null && saveLasPath.length() > 0) {
			// A path without the las extension gets one appended; for example "out" becomes
			// "out.las", while "out.las" is kept as is.
			String saveLas2 = DialogSave.processSaveIsFolder(openLas, saveLasPath);
			if (!StringUtil.isSameExtension(saveLas2, "las")) { // 拡張子なし
				saveLas2 += ".las";
			}
			saveLasFile = new File(saveLas2);
		}

		process05(openLasFile, triPointTile, saveLasFile, check, summary, clipRect);
	}

	/**
	 * あるlasファイル1つの処理
	 */
	private void process05(File lasFile, TriPointTile triPointTile, File saveLasFile,
			CheckInfo check, CheckInfo summary, Rect3d clipRect) {

		// Settings are re-read for each file, so all files in a folder use the same dialog values.
		boolean polygonInside = lasChangePointRecord0Dialog.isPolygonInside(); 				// ★ポリゴンの内側処理
		boolean polygonOutside = lasChangePointRecord0Dialog.isPolygonOutside();				// ★ポリゴンの外側処理

		// 変更する場合
		boolean changeclassification = lasChangePointRecord0Dialog.isChangeClassification();// ★ポリゴンの内側処理、Classification（分類)を変更する場合
		byte afterchangeclassification = 0;
		if (changeclassification) {
			afterchangeclassification = lasChangePointRecord0Dialog.getChangeClassification();// ★Classification（分類)を変更する場合のbyte型の値
		}

		boolean changelevation = lasChangePointRecord0Dialog.isChangeElevation();// ★ポリゴンの内側処理、Z値を指定の値にする場合
		double afterchangelevation = 0.0;
		if (changelevation) {
			afterchangelevation = lasChangePointRecord0Dialog.getChangeElevation();	// ★Z値を指定の値にする場合のdouble型の値
		}

		boolean readByRect = false;
		LandFrame landFrame = appMediator.getLandFrame();
		LASPoint[] lasPoint = LASReaderUtil.readLasFile(lasFile, null, landReport, readByRect, landFrame).getLasPoint();
		// On a null result the file is skipped with no save, no summary entry, and no change to
		// consecutiveConfirm.
		if (lasPoint == null) {
			ErrorLog.println("LASChangePointRecord0Action::process05 null lasPoint0 for " + lasFile.getAbsolutePath());
			return;
		}

		// ★本処理★

		int nPointCount = 0;
		measureCountAll = lasPoint.length; // 計測
		measureString1 = "処理";

		for (int i = 0; i < lasPoint.length; i++) {

			measureCountCurrent = i; // 計測

			LASPoint point = lasPoint[i];

			// ポリゴンの内部
			if (triPointTile.isInTriangle(point.x, point.y)) {
				if (!polygonInside) {
					continue;// 処理しない
				}
			} else {
				if (!polygonOutside) {
					continue;// 処理しない
				}
			}

			// A point that passes the filter is counted even when both change options are off and
			// nothing is altered, so nPointCount counts filtered points, not changed ones.
			if (changeclassification) {
				point.setClassification(afterchangeclassification);
			}

			if (changelevation) {
				point.setZ(afterchangelevation);
			}

			nPointCount++;
		}

		landReport.report(3, "処理した点数（ポリゴン内の点数） = " + Fmt.insertComma(nPointCount));

		if (saveLasFile != null) { // LASファイルを保存する
			// The header is read again from the input file, and its format ID, VLR count and VLR
			// bytes are handed to the writer along with the modified point array.
			LASHeader header = LASReaderUtil.readLasHeader(lasFile, landReport);
			int pointDataRecordFormat = header.getPointDataFormatID1();
			byte[] globalEncoding = header.getGenerationSoftware0();
			long variableLengthRecord = header.getNumberOfVariableLengthRecords();
			byte[] valiableLengthRecord = header.getVariableLengthRecord();
			measureString0 = "保存 " + saveLasFile.getAbsolutePath(); // 計測

			LASWriter lasWriter = new LASWriter();
			int nSaved = lasWriter.saveLasFile1(header, lasPoint, globalEncoding, variableLengthRecord, pointDataRecordFormat,
					valiableLengthRecord, saveLasFile, hasLicense, this);
			// The save is reported only when the writer returns a positive count, but the message
			// shows the full input point count rather than nSaved.
			if (nSaved > 0) // 1点以上保存した場合
				landReport.reportSave(saveLasFile, "点数 = " + Fmt.insertComma(lasPoint.length));
		}

		// まとめ表示
		Rect3d rect3d = new Rect3d();
		rect3d.expand(lasPoint);
		Polyline3d rectLine = rect3d.createPolyline3dBox1();
		Point3d ptSummary = rect3d.createPoint3d();
		// consecutiveConfirm keeps rising across files and runs; for example, starting from 5, a
		// folder of three files gets entries numbered 6, 7 and 8.
		consecutiveConfirm++;
		// Without a save file, the summary entry is labelled with the input file's name.
		File summaryFile = saveLasFile != null ? saveLasFile : lasFile; // 保存しない場合は入力ファイル名
		summary.addInfo(consecutiveConfirm, summaryFile.getName() + " 点数=" + Fmt.insertComma(lasPoint.length), rectLine, ptSummary, rectLine);
	}

}
