/*
 * Converts CityGML DEM files into CSV files of x,y,z points. A reusable dialog supplies the input
 * (one .gml file or a folder listed into .gml files), the plane rectangular coordinate system
 * number, an optional folder for per-file CSVs and an optional combined CSV path. process00 passes
 * through the license report, the coordinate system report and input validation into
 * processGmlFiles. That method collects triangles from each DEM file's relief features, writes one
 * CSV per file when a folder is set, and gathers every triangle for a single combined CSV written
 * after the loop. The progress fields and the measureCanceled flag are inherited state the loop
 * updates and polls.
 */
package ixdefen.main.gml.city;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.gml.city.CityGmlReliefFeature;
import ixdefen.geometry.Point3dSort;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class CityGmlToCsvDem0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the superclass as the action name and used as the title of the license
	 * confirmation and of the batch dialog.
	 */
	private static final String MENU_NAME = "CityGMLのDEMをCSVに変換";

	// 座標を小数点以下3桁に丸める
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Created on first use and kept for later runs; every processing step reads its settings, so
	 * processDialog or processDialogForBatch must run before process00.
	 */
	private CityGmlToCsvDem0Dialog cityGmlToCsvDem0Dialog;

	public CityGmlToCsvDem0Action(boolean hasDialog, AppMediator appMediator) {

		super(MENU_NAME, hasDialog, appMediator);
	}

	// ライセンスチェック
	private void processCheckLicense() {
		// Only ever sets hasLicense to true here, so a passed check stays in effect for this
		// instance.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	/** 測定でダイアログを表示する */
	public boolean processDialog() {
		processCheckLicense();
		// ライセンスなければ確認ダイアログを表示（キャンセルならfalse）
		if (!hasLicense) {
			// Without a license the user may still continue; cancelling the confirmation returns
			// false so the conversion does not start.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centers the dialog; later calls only re-run initialize,
		// so the window keeps its position.
		if (cityGmlToCsvDem0Dialog == null) {
			cityGmlToCsvDem0Dialog = new CityGmlToCsvDem0Dialog(menuName, className, null, appMediator);
			cityGmlToCsvDem0Dialog.initialize();
			cityGmlToCsvDem0Dialog.pack();
			cityGmlToCsvDem0Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlToCsvDem0Dialog.initialize();
		}

		cityGmlToCsvDem0Dialog.setVisible(true);
		// The result reflects the dialog's OK state after setVisible returns.
		if (cityGmlToCsvDem0Dialog.isOK()) {

			return true;
		} else {

			return false;
		}
	}

	// 連続測定のため、ダイアログを準備する
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (cityGmlToCsvDem0Dialog == null) {
			cityGmlToCsvDem0Dialog = new CityGmlToCsvDem0Dialog(MENU_NAME, className, iniFile, appMediator);
			cityGmlToCsvDem0Dialog.initialize();
			cityGmlToCsvDem0Dialog.pack();
			cityGmlToCsvDem0Dialog.setLocationToCenter(landFrame);
		} else {
			// In batch mode the given ini file is loaded into the existing dialog before
			// initialize, and the dialog is never shown.
			cityGmlToCsvDem0Dialog.updateIni(true, iniFile);
			cityGmlToCsvDem0Dialog.initialize();
		}
	}

	@Override
	/** 測定処理の本体を呼び出す */
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d zoomRect) {
		// Always returns true; failures are written to landReport rather than signalled through
		// the return value.
		checkLicenseAndReport(checkInfo0, checkInfo1, zoomRect);
		return true;
	}

	/**
	 * ライセンスチェックと報告と座標系設定表示
	 */
	private void checkLicenseAndReport(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d zoomRect) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		reportCoordSystem(checkInfo0, checkInfo1, zoomRect);
	}

	/**
	 * 座標系設定表示
	 */
	private void reportCoordSystem(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d zoomRect) {
		// 平面直角座標系
		int coordSystemNumber = cityGmlToCsvDem0Dialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系番号 = " + coordSystemNumber);

		// Validation and conversion only start after the license and coordinate system lines are
		// reported, so those lines come first in the report.
		processInputs(checkInfo0, checkInfo1, zoomRect);
	}

	/**
	 * 入力と出力フォルダの処理
	 * 
	 * @param zoomRect
	 */
	private void processInputs(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d zoomRect) {

		cityGmlToCsvDem0Dialog.processReport(landReport);

		// 出力先単品保存フォルダのチェック
		File saveCsvFolder = null;
		String s = cityGmlToCsvDem0Dialog.getSaveCsvEach();
		// A null or empty folder setting means no per-file CSVs; a named folder that does not
		// exist stops the whole run before any file is read.
		if ((s != null) && (s.length() > 0)) {
			saveCsvFolder = new File(s);

			if (!saveCsvFolder.exists()) {
				landReport.report(4, saveCsvFolder.getAbsolutePath() + " フォルダがありません");

				return;
			}
		}

		// フォルダかファイルか
		boolean isFile = cityGmlToCsvDem0Dialog.isFileOrFolderFile();

		if (isFile) {
			// ファイル指定の場合
			String filePath = cityGmlToCsvDem0Dialog.getOpenGml();

			if ((filePath == null) || (filePath.length() == 0)) {
				landReport.report(4, "入力のファイルが指定されていません");

				return;
			}

			File fGmlFile = new File(filePath);

			if (!fGmlFile.exists()) {
				landReport.report(4, filePath + " ファイルがありません");
				return;
			}

			if (!fGmlFile.isFile()) {
				landReport.report(4, filePath + " はファイルではありません");
				return;
			}

			// プログレスバーの補充情報
			measureString0 = fGmlFile.getName();

			// 1件だけのファイル配列の作成
			File[] gmlFiles = new File[1];
			// Wrapping the single file in a one-element array lets both branches share
			// processGmlFiles.
			gmlFiles[0] = fGmlFile;
			// .gmlファイル群から読み込み地物の数え上げとCSV保存
			processGmlFiles(gmlFiles, saveCsvFolder, checkInfo0, checkInfo1, zoomRect);
		} else {

			String folderPath = cityGmlToCsvDem0Dialog.getOpenGml();
			// An empty folder path returns without a report line, unlike the file branch.
			if ((folderPath == null) || (folderPath.length() == 0)) {
				return;
			}

			File fGmlFolder = new File(folderPath);
			if (!fGmlFolder.exists()) {
				landReport.report(4, fGmlFolder.getAbsolutePath() + "がありません");
				return;
			}

			// .gmlフォルダ（サブフォルダ解析含む）から.gmlファイル群作成
			File[] gmlFiles = GMLFileUtil.listupGmlFiles(fGmlFolder, landReport);
			// A null listing ends the run with nothing processed.
			if (gmlFiles == null) {
				return;
			}

			// .gmlフォルダから読み込み地物の数え上げとCSV保存
			processGmlFiles(gmlFiles, saveCsvFolder, checkInfo0, checkInfo1, zoomRect);
		}
	}

	/**
	 * .gmlフォルダ（サブフォルダ解析含む）から読み込み地物の数え上げとCSV保存
	 * 
	 * @param gmlFiles
	 * @param zoomRect
	 * @param saveCsvFolder
	 */
	private void processGmlFiles(File[] gmlFiles, File saveCsvFolder, CheckInfo checkInfo0, CheckInfo checkInfo1,
			Rect3d zoomRect) {
		// 平面直角座標系
		int coordSystemNumber = cityGmlToCsvDem0Dialog.getCoordSystemNumber();

		// DEMファイルのみの抽出
		File[] demFiles = CityGmlFileUtil.selectDemGml(gmlFiles);
		// Only files picked out as DEM files go on; if none are picked, an informational line is
		// reported and nothing is written.
		if (demFiles == null) {
			landReport.report(3, "*_dem_*.gml が指定されていません");
			return;
		}

		// CSV一括ファイルと配列
		File csvWholeFile = null;
		ArrayList<TriPoint> csvPoint3dList = null;
		String csvWholeName = cityGmlToCsvDem0Dialog.getSaveCsvWhole();
		// The combined CSV is only built when a name is given; a name such as "all" becomes
		// "all.csv", while a name already ending in csv is kept.
		if ((csvWholeName != null) && (csvWholeName.length() > 0)) {
			// 一括CSVファイル取得と配列作成
			if (!StringUtil.isSameExtension(csvWholeName, "csv")) {
				// 拡張子csvを追加
				csvWholeName += ".csv";
			}

			csvWholeFile = new File(csvWholeName);
			csvPoint3dList = new ArrayList<TriPoint>();
		}

		// The progress total is the DEM file count, and measureCountCurrent is the zero-based
		// index, so with 5 files it reaches 4 at the last one.
		measureCountAll = demFiles.length;

		// すべてのファイルについて処理
		for (int i = 0; i < demFiles.length; i++) {
			// Cancellation is polled before each file, so a file already being processed always
			// finishes.
			if (measureCanceled) {
				// 中止なら戻る
				return;
			}

			// プログレスバーの補充情報
			measureCountCurrent = i;
			measureString0 = "リード " + (i + 1) + " / " + demFiles.length + " " + demFiles[i].getName();

			// gmlファイル開く
			CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(demFiles[i], coordSystemNumber, landReport);
			// A file that cannot be opened yields null and is skipped without stopping the loop.
			if (cityGmlFile != null) {
				// 読み込んだ地形モデルファイルから地形要素地物の配列を取得
				CityGmlReliefFeature[] cityGmlReliefFeatures = cityGmlFile.getCityGmlReliefFeature();
				if (cityGmlReliefFeatures != null) {
					// ３点データ配列を作成
					ArrayList<TriPoint> triPointArrayList = new ArrayList<TriPoint>();
					for (int k = 0; k < cityGmlReliefFeatures.length; k++) {
						// 地形要素地物から三角形の集合として3次元データを読み取り
						TriPoint[] triPoint0 = cityGmlFile.getTriPoint(cityGmlReliefFeatures[k]);
						if (triPoint0 != null) {
							for (int j = 0; j < triPoint0.length; j++) {
								triPointArrayList.add(triPoint0[j]);
							}
						}
					}

					if (triPointArrayList.isEmpty()) {

						// Files that yield no triangles skip to the next file here; the cancel
						// check at the top of the loop still applies to them.
						continue;
					} else {
						// TriPointの配列に変換
						TriPoint[] triPoint0 = TriPointUtil.systemArraycopy(triPointArrayList);
						// The combined list receives the same triangles only when a combined file
						// was requested.
						if ((triPoint0 != null) && (csvPoint3dList != null)) {
							for (int j = 0; j < triPoint0.length; j++) {
								csvPoint3dList.add(triPoint0[j]);
							}
						}

						// レポートの最終行を表示
						appMediator.showReportLastRow();

						// 一件ごとにメモリ状況を更新
						appMediator.updateMemoryStatus();

						// 三角形を作り、DEM用のCSVファイルに保存
						if (saveCsvFolder != null) {
							// The per-file CSV is named from the input's body name plus .csv and
							// placed in the chosen folder.
							String demName = StringUtil.getBodyName(demFiles[i].getName()) + ".csv";
							processSaveCsv0(triPoint0, new File(saveCsvFolder, demName), checkInfo0, checkInfo1);
						}
					}
				}
			}
		}

		// A cancel during the last file also skips the combined write.
		if (measureCanceled) {
			// 中止なら戻る
			return;
		}

		// 一括ファイルが指定されていれば保存
		if (csvWholeFile != null) {
			TriPoint[] triPoint0 = null;
			// An empty combined list is passed on as null, and processSaveCsv0 then returns
			// without creating a file.
			if (!csvPoint3dList.isEmpty()) {
				triPoint0 = TriPointUtil.systemArraycopy(csvPoint3dList);
			}

			processSaveCsv0(triPoint0, csvWholeFile, checkInfo0, checkInfo1);
		}
	}

	/**
	 * 三角形を作り、DEM用のCSVファイルに保存
	 * 
	 * @param triPoint0
	 * @param csvFile
	 */
	private void processSaveCsv0(TriPoint[] triPoint0, File csvFile, CheckInfo checkInfo0, CheckInfo checkInfo1) {
		// 全体枠
		Rect3d zoomRect = new Rect3d();

		// 点数
		int pointCount = 0;
		if (triPoint0 != null) {
			zoomRect.expand(triPoint0);
			pointCount += triPoint0.length;
		}

		// Nothing is written for a null or empty triangle array, so no empty CSV is created.
		if (pointCount == 0) {
			return;
		}

		// 三角形の頂点の点群
		Point3d[] point3d0 = TriPointUtil.getVertexOfTriangle(triPoint0);

		if (point3d0 == null) {
			return;
		} else {
			Chk.wrt("CityGmlToCsvDem0Action::processSaveCsv0 point3d0.length = " + Fmt.insertComma(point3d0.length));
		}

		// 点群成分の丸め
		Point3dUtil.roundXyz(point3d0, DECIMAL_PLACE_3);

		// 北から南へ、西から東へソート
		point3d0 = Point3dSort.sortFromNSWE(point3d0);

		// CSVファイル保存
		writeCsv(point3d0, csvFile);
	}

	/**
	 * CSVファイル保存
	 * 
	 * @param point3d0
	 * @param csvFile
	 */
	private void writeCsv(Point3d[] point3d0, File csvFile) {
		FileOutputStream fos;
		try {
			// Opening the stream creates the file or truncates an existing one; failure to open
			// raises FileNotFoundException, reported below.
			fos = new FileOutputStream(csvFile);

			BufferedOutputStream bufOut = new BufferedOutputStream(fos);
			PrintStream printStream = new PrintStream(bufOut);

			for (int i = 0; i < point3d0.length; i++) {
				// Each point becomes one line "x,y,z" with three decimals; no header row is
				// written.
				String line = Fmt.fmt(point3d0[i].x, DECIMAL_PLACE_3) + ",";
				line += Fmt.fmt(point3d0[i].y, DECIMAL_PLACE_3) + ",";
				line += Fmt.fmt(point3d0[i].z, DECIMAL_PLACE_3);

				printStream.println(line);
			}

			// PrintStream does not throw on write failures, so checkError, which also flushes, is
			// read before close to detect them; only a clean write is reported as saved with its
			// line count.
			boolean writeError = printStream.checkError();
			printStream.close();
			if (writeError) {
				landReport.report(4, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
				return;
			}
			landReport.reportSave(csvFile, "ポイントの行数=" + Fmt.insertComma(point3d0.length));

		} catch (FileNotFoundException e) {
			landReport.report(4, csvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(4, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

}
