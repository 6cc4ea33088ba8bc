/*
 * Moves LAS point clouds from a source coordinate frame onto a destination frame, using control
 * points read from a paired CSV file. The dialog is created by processDialog or
 * processDialogForBatch, and one of them must run before process00. That dialog chooses
 * single-file or folder mode and supplies the input and output paths; process02 resolves them and
 * hands each LAS/CSV pair to process03. For each pair, processOpenCsv builds a DataSet, and
 * process04 shifts by the difference of the control-point centroids, then rotates in XY about the
 * destination centroid by the mean bearing change. Results go to an optional LAS, a residual
 * polyline SHP, a confirmation CSV and two check-info lists, all of which read the transformed
 * control points kept in the inner DataSet.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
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
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 「LASのA座標をB座標に平行移動と回転する」
 */
public class LASTranslate2Action extends WelraTroAction {
	/**	クラスのバージョンID	*/
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "LASのXYZ座標を平行移動と回転";

	/** REFER フィールド名 */
	private static final String FIELD_NAME_REFER = "REFER";

	/** NAME フィールド名 */
	private static final String FIELD_NAME_NAME = "NAME";

	/** DIFF_X フィールド名 */
	private static final String FIELD_NAME_DIFF_X = "DIFF_X";

	/** DIFF_Y フィールド名 */
	private static final String FIELD_NAME_DIFF_Y = "DIFF_Y";

	/** DIFF_Z フィールド名 */
	private static final String FIELD_NAME_DIFF_Z = "DIFF_Z";

	/** DIFF_2D フィールド名 */
	private static final String FIELD_NAME_DIFF_2D = "DIFF_2D";

	/** @文字 */
	private static final String STRING_AT_MARK = "@";

	/** 小数点以下の桁数 */
	private static final int DECIMAL_PLACE_5 = 5;

	/** ダイアログ */
	private LASTranslate2Dialog lasTranslate2Dialog;

	/**
	 * コンストラクタ
	 */
	public LASTranslate2Action(boolean multiDocument, AppMediator appMediator) {
		super(MENU_NAME, multiDocument, appMediator);
	}

	/**
	 * ライセンスをチェックする。
	 */
	private void processCheckLicense() {
		// Only ever sets hasLicense to true; without a license the inherited flag is left as it
		// is.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/** ダイアログを実行する。
	@return true - 実行OKが押された。 false - 中止が押された
	*/
	@Override
	public boolean processDialog() {
		processCheckLicense();

		if (!hasLicense) {
			// Without a license the user must accept that part of the output will be altered;
			// declining cancels before the dialog is built.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを作成する

		if (lasTranslate2Dialog == null) {

			// 初回に生成する
			lasTranslate2Dialog = new LASTranslate2Dialog(MENU_NAME, className, null, appMediator);
			// The dialog is built once and reused; later calls only re-initialize it, so packing
			// and centering happen on the first call only.
			lasTranslate2Dialog.initialize();
			lasTranslate2Dialog.pack();
			lasTranslate2Dialog.setLocationToCenter(landFrame);
		} else {

			// 既にある場合は、初期化する
			lasTranslate2Dialog.initialize();
		}

		// ダイアログを表示する
		lasTranslate2Dialog.setVisible(true);

		// OKボタンが押されたかを判定する
		boolean result = lasTranslate2Dialog.isOK();
		if (!result) {

			// 中止が押された
			return false;
		}

		// OKが押された
		return true;
	}

	/** バッチ処理のためダイアログを準備する。ダイアログは表示しない。
	@param file この機能のUIクラスが使用するiniファイル。あるいはnull
	@param landReport ログ出力インタフェース
	*/
	public void processDialogForBatch(File file, Reportable landReport) {
		// Same license check as the interactive path, but no confirmation is asked; an unlicensed
		// batch run goes ahead and process01 reports it.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを作成する

		if (lasTranslate2Dialog == null) {

			// 初回に生成する
			lasTranslate2Dialog = new LASTranslate2Dialog(MENU_NAME, className, file, appMediator);
			// A new dialog receives the ini file through its constructor, while an existing one is
			// refreshed from it with updateIni before initialize. Either way, the settings of the
			// given file replace those of an earlier run.
			lasTranslate2Dialog.initialize();
			lasTranslate2Dialog.pack();
			lasTranslate2Dialog.setLocationToCenter(landFrame);
		} else {

			// 既にある場合は、iniファイルで状態を更新する
			lasTranslate2Dialog.updateIni(true, file);

			lasTranslate2Dialog.initialize();
		}
	}

	/**
	 * 処理を実行する。
	@param checkInfoOrg 情報点リスト(移動元)
	@param checkInfo 情報点リスト(移動先)
	@param viewRange3d 3D空間での矩形
	@return true - 何か実行した。false - 何も実行しなかった
	 */
	@Override
	public boolean process00(CheckInfo checkInfoOrg, CheckInfo checkInfo, Rect3d viewRange3d) {
		// Always reports that something ran, even when process02 returns early after reporting an
		// input error.
		process01(checkInfoOrg, checkInfo, viewRange3d);
		return true;
	}

	/**
	 * ライセンスを確認して処理を実行する
	@param checkInfoOrg 情報点リスト(移動元)
	@param checkInfo 情報点リスト(移動先)
	@param viewRange3d 3D空間での矩形
	 */
	public void process01(CheckInfo checkInfoOrg, CheckInfo checkInfo, Rect3d viewRange3d) {
		if (!hasLicense) {
			// A missing license is only reported at level 4; processing continues and the license
			// flag is later passed to the LAS and SHP writers.
			landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfoOrg, checkInfo, viewRange3d);
	}

	/**
	 * 対象となるデータを出力する
	@param checkInfoOrg 情報点リスト(移動元)
	@param checkInfo 情報点リスト(移動先)
	@param viewRange3d 3D空間での矩形
	 */
	public void process02(CheckInfo checkInfoOrg, CheckInfo checkInfo, Rect3d viewRange3d) {

		// 単ファイルか、複数ファイルか
		boolean isFileOrFolderFile = lasTranslate2Dialog.isFileOrFolderFile();

		// In folder mode each .las file in the LAS folder is paired with a .csv of the same base
		// name in the CSV folder; in file mode the two given files are paired directly.
		if (!isFileOrFolderFile) {

			// フォルダ指定の場合

			// 入力LASフォルダを取得する
			String openLas = lasTranslate2Dialog.getOpenLas();

			// 入力LASフォルダが指定されていない場合
			if (openLas == null || openLas.length() == 0) {
				// Any missing or invalid input ends the whole run with a level-4 report before any
				// file is processed.
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}

			// フォルダを読み取る
			File openLasDir = new File(openLas);

			// フォルダがない場合
			if (!openLasDir.exists()) {
				landReport.report(4, "フォルダ[" + openLasDir + "]がありません");
				return;
			}

			// フォルダでない場合
			if (!openLasDir.isDirectory()) {
				landReport.report(4, "フォルダ[" + openLasDir + "]はフォルダではありません");
				return;
			}

			// LASフォルダ内の.lasファイルを調べる
			File[] lasFiles = LASFileUtil.listupLasFiles(openLasDir, landReport);

			// LASファイルがない場合
			if (lasFiles == null || lasFiles.length == 0) {
				landReport.report(4, "フォルダ[" + openLasDir + "]に.lasファイルがありません");
				return;
			}

			// 入力LASフォルダ
			landReport.report(3, "入力フォルダ " + openLasDir.getAbsolutePath());

			// 入力CSVフォルダを取得する
			String openCsv = lasTranslate2Dialog.getOpenCsv();

			// 入力CSVフォルダが指定されていない場合
			if (openCsv == null || openCsv.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}

			// フォルダを読み取る
			File openCsvDir = new File(openCsv);

			// フォルダがない場合
			if (!openCsvDir.exists()) {
				landReport.report(4, "フォルダ[" + openCsvDir + "]がありません");
				return;
			}

			// フォルダでない場合
			if (!openCsvDir.isDirectory()) {
				landReport.report(4, "フォルダ[" + openCsvDir + "]はフォルダではありません");
				return;
			}

			// CSVフォルダ内の.csvファイルを調べる
			File[] csvFiles = CSVFileUtil.listupCsvFiles(openCsvDir, landReport);

			// CSVファイルがない場合
			if (csvFiles == null || csvFiles.length == 0) {
				landReport.report(4, "フォルダ[" + openCsvDir + "]に.csvファイルがありません");
				return;
			}

			// 入力LASフォルダ
			landReport.report(3, "入力フォルダ " + openLasDir.getAbsolutePath());

			// 出力LASフォルダ
			File saveLasDir = null;

			// Each output folder is optional and an empty setting disables that output for every
			// file, but a setting that names no existing folder stops the run before any file is
			// touched.
			String saveLas = lasTranslate2Dialog.getSaveLas();

			// 出力LASフォルダが指定されている場合
			if (saveLas != null && saveLas.length() > 0) {
				saveLasDir = new File(saveLas);

				// フォルダがない場合
				if (!saveLasDir.exists()) {
					landReport.report(4, "フォルダ[" + saveLas + "]がありません");
					return;
				}

				// フォルダでない場合
				if (!saveLasDir.isDirectory()) {
					landReport.report(4, "フォルダ[" + saveLas + "]はフォルダではありません");
					return;
				}

				landReport.report(3, "LAS出力フォルダ " + saveLasDir.getAbsolutePath());
			}

			// 出力ポリラインSHPフォルダ
			File saveShpPolylineDir = null;

			String saveShpPolyline = lasTranslate2Dialog.getSaveShpPolyline();

			// 出力ポリラインSHPフォルダが指定されている場合
			if (saveShpPolyline != null && saveShpPolyline.length() > 0) {
				saveShpPolylineDir = new File(saveShpPolyline);

				// フォルダがない場合
				if (!saveShpPolylineDir.exists()) {
					landReport.report(4, "フォルダ[" + saveShpPolyline + "]がありません");
					return;
				}

				// フォルダでない場合
				if (!saveShpPolylineDir.isDirectory()) {
					landReport.report(4, "フォルダ[" + saveShpPolyline + "]はフォルダではありません");
					return;
				}

				landReport.report(3, "LAS出力フォルダ " + saveShpPolylineDir.getAbsolutePath());

			}

			// 出力確認用CSVフォルダ
			File saveCsvConfirmDir = null;

			String saveCsvConfirm = lasTranslate2Dialog.getSaveCsvConfirm();

			// 出力確認用CSVフォルダが指定されている場合
			if (saveCsvConfirm != null && saveCsvConfirm.length() > 0) {
				saveCsvConfirmDir = new File(saveCsvConfirm);

				// フォルダがない場合
				if (!saveCsvConfirmDir.exists()) {
					landReport.report(4, "フォルダ[" + saveCsvConfirm + "]がありません");
					return;
				}

				// フォルダでない場合
				if (!saveCsvConfirmDir.isDirectory()) {
					landReport.report(4, "フォルダ[" + saveCsvConfirm + "]はフォルダではありません");
					return;
				}

				landReport.report(3, "LAS出力フォルダ " + saveCsvConfirmDir.getAbsolutePath());

			}

			// 全てのLASファイルについて
			for (int ii = 0; ii < lasFiles.length; ++ii) {

				// 処理ファイル数
				measureString0 = (ii + 1) + " / " + lasFiles.length + " " + lasFiles[ii].getName();
				// Progress fields inherited from the action are reset per file; process03 sets
				// measureString1 again while saving.
				measureString1 = null;

				// 測定処理用
				measureCountAll = 0;
				measureCountCurrent = 0;

				String title = (ii + 1) + " / " + lasFiles.length + " " + lasFiles[ii].getName() + " ";

				// LASファイルのbodyNameを取得する
				String body = StringUtil.getBodyName(lasFiles[ii].getName());
				// The CSV is looked up by the body name from StringUtil.getBodyName plus .csv, and
				// every output file reuses that same body with its own extension in its own
				// folder.
				File csvFile = new File(openCsvDir, body + ".csv");

				// A LAS file without a matching CSV is reported at level 6 and skipped; the loop
				// continues with the next file.
				if (!csvFile.exists()) {

					// 同じbody名のCSVがない場合
					landReport.report(6, "LASに対応するCSVファイルがありません " + lasFiles[ii].getName() + " " + openCsvDir.getAbsolutePath());

				} else {

					// 同じbody名のCSVがある場合

					// 出力LAS
					File saveLasFile = null;

					if (saveLasDir != null) {
						saveLasFile = new File(saveLasDir, body + ".las");
					}

					// 出力ポリラインSHPfile
					File saveShpPolylineFile = null;

					if (saveShpPolylineDir != null) {
						saveShpPolylineFile = new File(saveShpPolylineDir, body + ".shp");
					}

					// 出力確認用CSVfile
					File saveCsvConfirmFile = null;

					if (saveCsvConfirmDir != null) {
						saveCsvConfirmFile = new File(saveCsvConfirmDir, body + ".csv");
					}

					// 実行
					process03(title, lasFiles[ii], csvFile, saveLasFile, saveShpPolylineFile, saveCsvConfirmFile, checkInfoOrg, checkInfo);

					// ガベージコレクションを実行する
					System.gc();

					// Cancellation is checked only between files, after process03 has finished the
					// current one.
					if (measureCanceled) {
						// キャンセルされた場合
						return;
					}
				}
			}

		} else {

			// LASファイルを取得する(ファイル)
			String openLas = lasTranslate2Dialog.getOpenLas();

			// LASファイルが指定されていない場合
			if (openLas == null || openLas.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}

			// ファイルを読み取る
			File openLasFile = new File(openLas);

			// ファイルがない場合
			if (!openLasFile.exists()) {
				landReport.report(4, openLasFile.getAbsolutePath() + "がありません");
				return;
			}

			// CSVファイルを取得する(ファイル)
			String openCsv = lasTranslate2Dialog.getOpenCsv();

			// CSVファイルが指定されていない場合
			if (openCsv == null || openCsv.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}

			// ファイルを読み取る
			File openCsvFile = new File(openCsv);

			// ファイルがない場合
			if (!openCsvFile.exists()) {
				landReport.report(4, openCsvFile.getAbsolutePath() + "がありません");
				return;
			}

			// 出力LASファイル
			File saveLasFile = null;

			String saveLas = lasTranslate2Dialog.getSaveLas();

			if (saveLas != null && saveLas.length() > 0) {
				// In file mode the output settings are file paths, not folders; a name without the
				// expected extension gets it appended, so out becomes out.las.
				if (!StringUtil.isSameExtension(saveLas, "las")) {
					saveLas = saveLas + ".las";
				}
				saveLasFile = new File(saveLas);
			}

			// 出力ポリラインSHPfile
			File saveShpPolylineFile = null;

			String saveShpPolyline = lasTranslate2Dialog.getSaveShpPolyline();

			if (saveShpPolyline != null && saveShpPolyline.length() > 0) {
				if (!StringUtil.isSameExtension(saveShpPolyline, "shp")) {
					saveShpPolyline = saveShpPolyline + ".shp";
				}
				saveShpPolylineFile = new File(saveShpPolyline);
			}

			// 出力確認用CSVfile
			File saveCsvConfirmFile = null;

			String saveCsvConfirm = lasTranslate2Dialog.getSaveCsvConfirm();

			if (saveCsvConfirm != null && saveCsvConfirm.length() > 0) {
				if (!StringUtil.isSameExtension(saveCsvConfirm, "csv")) {
					saveCsvConfirm = saveCsvConfirm + ".csv";
				}
				saveCsvConfirmFile = new File(saveCsvConfirm);
			}

			// 単一ファイル
			this.process03(openLasFile.getName() + " ", openLasFile, openCsvFile, saveLasFile, saveShpPolylineFile, saveCsvConfirmFile, checkInfoOrg, checkInfo);
		}
	}

	/**
	@param title 途中報告用プロパティのメッセージ(1)に設定する文字列
	@param lasFile 入力ファイルのLASファイル
	@param csvFile 入力ファイルのCSVファイル
	@param saveLasFile 出力ファイルのLASファイル
	@param savePolylineShpFile 出力ファイルのShpファイル(ポリライン)
	@param saveCsvConfirmFile 出力ファイルのCSVファイル(確認用)
	@param checkInfoOrg 情報点リストへの追加
	@param checkInfo 情報点リストへの追加
	 */
	private void process03(String title, File lasFile, File csvFile, File saveLasFile, File savePolylineShpFile, File saveCsvConfirmFile, CheckInfo checkInfoOrg, CheckInfo checkInfo) {

		// CSVを処理する
		DataSet dataSet = processOpenCsv(csvFile, checkInfoOrg);

		// CSVファイルの書式がおかしい場合
		if (dataSet == null) {
			// A null DataSet means processOpenCsv already reported why; nothing for this pair, not
			// even LAS reading, happens.
			return;
		}

		// LASファイルを変換する
		boolean isTransLas = lasTranslate2Dialog.isProcessTranslateLas();

		// These stay null when LAS translation is off. In that case process04 transforms just the
		// control points, and the SHP, CSV and check-info outputs are still produced.
		LASData lasData = null;
		LASPoint[] lasPoint = null;

		// LASファイルを変換する場合
		if(isTransLas) {
			// LASファイルを読み込む
			boolean pointCutMode = false;
			// A null result ends this pair with only an ErrorLog line and no outputs written.
			lasData = LASReaderUtil.readLasFile(lasFile, null, landReport, pointCutMode, appMediator.getLandFrame());

			// 読み取りエラーの場合
			if (lasData == null) {
				ErrorLog.println("LASTranslate2Action::process03 null lasData");
				return;
			}

			// LASの点を取得する
			lasPoint = lasData.getLasPoint();

			// 点が取得できない場合
			if (lasPoint == null) {
				/* 異常ケース */
				ErrorLog.println("LASTranslate2Action::process03 null lasPoint");
				return;
			}

			// レポート画面にレポート最終行を表示する
			appMediator.showReportLastRow();
		}

		// LASの座標を変換する
		process04(lasFile, lasData, lasPoint, csvFile, dataSet, checkInfoOrg);

		// LASファイルを変換する場合
		if(isTransLas) {

			// LASを保存する場合
			if (saveLasFile != null) {

				// Saving happens only after process04, so the file receives the moved and rotated
				// coordinates; header, point format ID and variable-length records are taken from
				// the input file.
				landReport.report(3, saveLasFile.getAbsolutePath() + " 保存開始...");

				// レポート画面にレポート最終行を表示する
				appMediator.showReportLastRow();

				// ヘッダ部を取得する
				LASHeader header = lasData.getLasHeader();

				boolean isSoftFileSign = false;

				// ソフト署名を残す場合
				if (lasTranslate2Dialog.isGenerationSoftwareOpen()) {
					// The input's generation-software signature is kept only when the dialog asks
					// for it; otherwise null is passed to the writer.
					isSoftFileSign = true;
				}

				// 初期
				byte[] softwareFileSign = null;

				// ソフト署名を残す場合
				if(isSoftFileSign) {

					// ソフトのファイル署名を取り出す
					softwareFileSign = header.getGenerationSoftware0();
				}

				// 可変長データレコード数を取得する
				long unknownNumberOfVariableLengthRecords = header.getNumberOfVariableLengthRecords();

				// 点Idフォーマット
				int pointDataFormatID1 = header.getPointDataFormatID1();

				// 可変長データレコード
				byte[] variableLengthRecord = header.getVariableLengthRecord();

				// 実行
				measureString1 = "保存 " + saveLasFile.getAbsolutePath();
				LASWriter lasWriter = new LASWriter();
				// The license flag and this action are passed to the writer; the save is logged
				// only when the writer returns a positive byte count.
				long bytes = lasWriter.saveLasFile1(
								header,
								lasPoint,
								softwareFileSign,
								unknownNumberOfVariableLengthRecords,
								pointDataFormatID1,
								variableLengthRecord,
								saveLasFile,
								this.hasLicense,
								this);

				// 保存した場合
				if (0 < bytes) {
					landReport.reportSave(saveLasFile, "点数=" + Fmt.insertComma(lasPoint.length));
				}
			}
		}

		// 出力ポリラインSHPファイルを指定されている場合
		if (savePolylineShpFile != null) {
			// Both outputs read point3dTrn, which process04 sets, so they must stay after it.
			this.processSaveShpPolyline(dataSet, savePolylineShpFile);
		}

		// 出力確認用CSVファイルを指定されている場合
		if (saveCsvConfirmFile != null) {
			this.processSaveCsvConfirm(dataSet, saveCsvConfirmFile);
		}

		// CheckInfo情報点リストへの追加
		processCheckInfo(csvFile, dataSet, checkInfoOrg, checkInfo);

		// レポート画面にレポート最終行を表示する
		appMediator.showReportLastRow();
	}

	/**
	ファイルごとのLASのXYZ座標を処理する。
	@param lasFile 入力ファイルのLASファイル
	@param lasData LASデータ
	@param lasPoint LASの点の配列。あるいはnull
	@param csvFile 入力ファイルのCSVファイル
	@param dataSet データセット
	@param checkInfo
	 */
	private void process04(File lasFile, LASData lasData, LASPoint[] lasPoint, File csvFile, DataSet dataSet, CheckInfo checkInfo) {

		// Translation is the difference of the control-point centroids, applied on all three axes;
		// rotation is about Z only, around the destination centroid. For example, a source
		// centroid of (10, 20, 0) and a destination centroid of (110, 220, 5) give a shift of
		// (100, 200, 5).
		Point3d srcCenter = dataSet.getCenterSrc();
		Point3d dstCenter = dataSet.getCenterDst();

		// Copies of the source points go through the same transform as the LAS points, so that
		// residuals against the destination coordinates can be measured afterwards.
		Point3d[] xyz = new Point3d[dataSet.srcX.length];
		for(int ii=0; ii<xyz.length; ++ii){
			xyz[ii] = new Point3d(dataSet.srcX[ii], dataSet.srcY[ii], dataSet.srcZ[ii]);
		}

		double distanceX = dstCenter.x - srcCenter.x;
		double distanceY = dstCenter.y - srcCenter.y;
		double distanceZ = dstCenter.z - srcCenter.z;

		landReport.report(3, csvFile.getName() + " 平行移動 X = " + Fmt.fmt(distanceX, DECIMAL_PLACE_5));
		landReport.report(3, csvFile.getName() + " 平行移動 Y = " + Fmt.fmt(distanceY, DECIMAL_PLACE_5));
		landReport.report(3, csvFile.getName() + " 平行移動 Z = " + Fmt.fmt(distanceZ, DECIMAL_PLACE_5));

		// lasPoint is null when LAS translation is off; otherwise the coordinates are changed in
		// place in the array read from the file.
		if(lasPoint != null){
			for (int ii = 0; ii < lasPoint.length; ++ii) {
				lasPoint[ii].x += distanceX;
				lasPoint[ii].y += distanceY;
				lasPoint[ii].z += distanceZ;
			}
		}

		// X座標を平行移動する
		for (int ii=0; ii<xyz.length; ++ii) {
			xyz[ii].x += distanceX;
		}

		// Y座標を平行移動する
		for (int ii=0; ii<xyz.length; ++ii) {
			xyz[ii].y += distanceY;
		}

		// Z座標を平行移動する
		for (int ii=0; ii<xyz.length; ++ii) {
			xyz[ii].z += distanceZ;
		}

		// Passing null keeps getRotateRadian from writing per-point angles to the report;
		// processCheckInfo calls it again with the CSV file to log them.
		double radian = dataSet.getRotateRadian(null);

		// A zero angle skips rotation entirely, which is always the case for a single data row.
		if (radian != 0) {
			double sinS = Math.sin(radian);
			double cosS = Math.cos(radian);

			if (lasPoint != null) {

				// 移動先の重心を中心に回転する
				for (int ii = 0; ii < lasPoint.length; ++ii) {

					double translateX = lasPoint[ii].x - dstCenter.x;
					double translateY = lasPoint[ii].y - dstCenter.y;

					// Counterclockwise rotation of the offset from the destination centroid, with
					// Z unchanged. For example, at 90° a point 1 m east of the centroid ends up 1
					// m north of it.
					double pX = (translateX * cosS) - (translateY * sinS);
					double pY = (translateX * sinS) + (translateY * cosS);

					pX += dstCenter.x;
					pY += dstCenter.y;

					lasPoint[ii].x = pX;
					lasPoint[ii].y = pY;
				}
			}

			// 移動先の重心を中心に回転する
			for (int ii = 0; ii < xyz.length; ++ii) {

				double translateX = xyz[ii].x - dstCenter.x;
				double translateY = xyz[ii].y - dstCenter.y;

				double pX = (translateX * cosS) - (translateY * sinS);
				double pY = (translateX * sinS) + (translateY * cosS);

				pX += dstCenter.x;
				pY += dstCenter.y;

				xyz[ii].x = pX;
				xyz[ii].y = pY;
			}
		}

		// The transformed control points are stored for the SHP, CSV and check-info outputs, which
		// read them through getPoint3dTrn.
		dataSet.setPoint3dTrn(xyz);
	}

	/**
	CSVを処理する。
	@param csvFile CSVファイル
	 */
	private DataSet processOpenCsv(File csvFile, CheckInfo checkInfoOrg) {

		// Every failure is reported at level 4 and returns null, so the caller only has to check
		// for null.
		if (!csvFile.exists()) {
			landReport.report(4, csvFile.getAbsolutePath() + " がありません");
			return null;
		}

		// CSVファイルを読み取る
		CSVData data = new CSVData();

		if (!data.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(), landReport)) {
			return null;
		}

		final int rowCount = data.getRowCount();

		if (rowCount < 1) {
			landReport.report(4, csvFile.getAbsolutePath() + " 行がありません");
			return null;
		}

		// フィールド数
		final int FIELD_COUNT_9 = 9;

		// 各フィールド
		List<?>[] fields = new List<?>[FIELD_COUNT_9];

		for (int ii = 0; ii < fields.length; ++ii) {
			fields[ii] = new ArrayList<Object>();
		}

		// 各行(先頭行はヘッダとして読み飛ばす)
		for (int jj = 1; jj < rowCount; ++jj) {

			// 各行
			String[] row = data.getString(jj);

			// 列が足りない行は読み飛ばす
			if (row != null && row.length >= fields.length) {

				// 各列
				for (int ii = 0; ii < fields.length; ++ii) {
					@SuppressWarnings("unchecked")
					List<Object> field = (List<Object>)fields[ii];
					// All nine column lists grow together, so index ii of each list refers to the
					// same row. Rows with fewer than nine columns are skipped whole, which keeps
					// the lists aligned.
					field.add(row[ii]);
				}
			}
		}

		// フィールドの行が無い場合
		if (fields[0].isEmpty()) {
			landReport.report(4, csvFile.getAbsolutePath() + " 有効な行がありません");
			return null;
		}

		// The number of kept rows, not the CSV row count, sizes every DataSet array.
		final int ROW_COUNT_SIZE = fields[0].size();

		// 設定行数
		landReport.reportOpen(csvFile, "設定行数=" + ROW_COUNT_SIZE);

		// データセット
		boolean[] isReferPoint = new boolean[ROW_COUNT_SIZE];
		String[] placeName = new String[ROW_COUNT_SIZE];
		double[] srcX = new double[ROW_COUNT_SIZE];
		double[] srcY = new double[ROW_COUNT_SIZE];
		double[] srcZ = new double[ROW_COUNT_SIZE];
		double[] dstX = new double[ROW_COUNT_SIZE];
		double[] dstY = new double[ROW_COUNT_SIZE];
		double[] dstZ = new double[ROW_COUNT_SIZE];

		// 各行で繰り返す
		for (int ii = 0; ii < ROW_COUNT_SIZE; ++ii) {

			// 相互標定点であるかを調べる
			String str = (String)fields[0].get(ii);

			// Column 0 marks a control point by any non-empty text. Rows with an empty marker are
			// still kept and transformed, but they do not define the transform.
			if ((str != null) && (0 < str.length())) {
				isReferPoint[ii] = true;
			} else {
				isReferPoint[ii] = false;
			}

			placeName[ii] = (String)fields[1].get(ii);
			// Columns 3 to 5 are source X, Y, Z and columns 6 to 8 are destination X, Y, Z; column
			// 1 is the place name.
			srcX[ii] = StringUtil.parseDouble((String)fields[3].get(ii));
			srcY[ii] = StringUtil.parseDouble((String)fields[4].get(ii));
			srcZ[ii] = StringUtil.parseDouble((String)fields[5].get(ii));
			dstX[ii] = StringUtil.parseDouble((String)fields[6].get(ii));
			dstY[ii] = StringUtil.parseDouble((String)fields[7].get(ii));
			dstZ[ii] = StringUtil.parseDouble((String)fields[8].get(ii));
		}

		// データセットを作成する
		DataSet dataSet = new DataSet(isReferPoint, placeName, srcX, srcY, srcZ, dstX, dstY, dstZ);

		// 相互標定点が無い場合
		if (dataSet.getReferPointCount() <= 0) {
			// Without at least one control point the centroids would be null, so the pair is
			// rejected here before process04 can use them.
			landReport.report(4, csvFile.getAbsolutePath() + " 変換を定義する行がありません");
			return null;
		}

		return dataSet;
	}

	/**
	SHPファイルに出力する。
	@param shpFile 出力するポリラインSHPファイル
	 */
	private void processSaveShpPolyline(DataSet dataSet, File shpFile) {

		// フィールド数
		final int FIELD_COUNT = 6;

		// Parallel arrays describe the attribute table with a name, type, width and decimal places
		// per column; places stays 0 for the two character columns.
		String[] fieldNames = new String[FIELD_COUNT];
		char[] types = new char[FIELD_COUNT];
		int sizes[] = new int[FIELD_COUNT];
		int places[] = new int[FIELD_COUNT];
		int targetIndex[] = new int[FIELD_COUNT];
		int sourceIndex[] = new int[FIELD_COUNT];

		// 初期
		int ii = 0;

		// フィールド名(REFER)
		fieldNames[ii] = FIELD_NAME_REFER;
		// REFER holds one character, the @ mark for control points, and is left unset for other
		// rows.
		types[ii] = 'C';
		sizes[ii] = 1;
		ii += 1;

		// フィールド名(NAME)
		fieldNames[ii] = FIELD_NAME_NAME;
		types[ii] = 'C';
		sizes[ii] = 254;
		ii += 1;

		// フィールド名(DIFF_X)
		fieldNames[ii] = FIELD_NAME_DIFF_X;
		// Numeric residual columns are 13 wide with 5 decimals, matching the Fmt formatting used
		// for their values.
		types[ii] = 'N';
		sizes[ii] = 13;
		places[ii] = DECIMAL_PLACE_5;
		ii += 1;

		// フィールド名(DIFF_Y)
		fieldNames[ii] = FIELD_NAME_DIFF_Y;
		types[ii] = 'N';
		sizes[ii] = 13;
		places[ii] = DECIMAL_PLACE_5;
		ii += 1;

		// フィールド名(DIFF_Z)
		fieldNames[ii] = FIELD_NAME_DIFF_Z;
		types[ii] = 'N';
		sizes[ii] = 13;
		places[ii] = DECIMAL_PLACE_5;
		ii += 1;

		// フィールド名(DIFF_2D)
		fieldNames[ii] = FIELD_NAME_DIFF_2D;
		types[ii] = 'N';
		sizes[ii] = 13;
		places[ii] = DECIMAL_PLACE_5;


		// シェープファイルを出力する(単ファイル)
		String shpName = shpFile.getName();
		String fileName = shpFile.getAbsolutePath();
		int fileType = 13;

		SHPData outputShpData = new SHPData(fileType, shpName, fileName, fieldNames, types, sizes, places, targetIndex, sourceIndex, landReport);
		outputShpData.setEditable();

		Point3d[] point3dTrn = dataSet.getPoint3dTrn();

		// 各２点線分
		for (int jj = 0; jj < point3dTrn.length; ++jj) {

			// レコードを作成する
			SHPRecord record = outputShpData.createNewRecord();

			// 相互標定点かを調べる
			if (dataSet.isReferPoint(jj)) {
				record.setAttributeString(FIELD_NAME_REFER, STRING_AT_MARK);
			}

			// 場所名がある場合
			String name = dataSet.getPlaceName(jj);

			if (name != null) {
				record.setAttributeString(FIELD_NAME_NAME, name);
			}

			// The attributes are the residuals of the transformed source point against the
			// destination point on each axis, plus their horizontal length.
			record.setAttributeString(FIELD_NAME_DIFF_X, Fmt.fmt(dataSet.getDistanceX(jj), DECIMAL_PLACE_5));
			record.setAttributeString(FIELD_NAME_DIFF_Y, Fmt.fmt(dataSet.getDistanceY(jj), DECIMAL_PLACE_5));
			record.setAttributeString(FIELD_NAME_DIFF_Z, Fmt.fmt(dataSet.getDistanceZ(jj), DECIMAL_PLACE_5));
			record.setAttributeString(FIELD_NAME_DIFF_2D, Fmt.fmt(dataSet.getDistanceDst(jj), DECIMAL_PLACE_5));

			// ポリライン(移動先の座標から変換済の座標へ)
			Polyline3d segmentLine = new Polyline3d(2);
			// Each record is a two-vertex line from the destination point to where the source
			// point landed, so its length shows the residual; an exact fit gives a zero-length
			// line.
			segmentLine.add(dataSet.dstX[jj], dataSet.dstY[jj], dataSet.dstZ[jj]);
			segmentLine.add(point3dTrn[jj].x, point3dTrn[jj].y, point3dTrn[jj].z);
			SHPPolyline gPolyline = new SHPPolyline(segmentLine, true, false, record);

			record.addElement(gPolyline);

			// SHPレコードを追加する
			outputShpData.addRecord(record);
		}

		// ソフトにライセンスがない場合、データを改変する
		boolean isDamage = !this.hasLicense;

		// The count is of data rows, which equals the number of records added above.
		String subName = "ポリライン数=" + dataSet.srcX.length;

		// ポリラインSHPファイルを保存する
		boolean isExport = SHPWriteUtil.writeShpFile(outputShpData, shpFile, landReport, subName, isDamage);

		// The PRJ file is written only after the SHP export succeeds, using the coordinate system
		// chosen in the dialog.
		if(isExport){
			// PRJを出力する
			int coordSystemNumber = lasTranslate2Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(
					outputShpData.getFullName(),
					coordSystemNumber,
					landReport);
		}
	}

	/**
	CSVで出力する。
	@param csvFile 出力するCSVファイル
	 */
	private void processSaveCsvConfirm(DataSet dataSet, File csvFile) {

		// Writes one row per data row holding the marker, name, destination XYZ, transformed XYZ,
		// residual XYZ and horizontal distance, with numbers at five decimals.
		try {
			// プリントストリームに出力する
			FileOutputStream fileOutputStream = new FileOutputStream(csvFile);
			BufferedOutputStream bufferedOutputStream= new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);

			// Csvヘッダの行を出力する
			printStream.println(",name,globalX, globalY,globalZ,transX,transY,transZ,diffX,diffY,diffZ,distance2D");

			final int count = dataSet.srcX.length;

			for (int ii=0; ii<count; ++ii) {
				String rowString = "";

				// 相互標定点か
				if (dataSet.isReferPoint(ii)) {
					rowString += STRING_AT_MARK;
				}

				rowString += ",";
				String name = dataSet.getPlaceName(ii);

				if (name != null) {
					if (0 < name.length()) {
						rowString += name;
					}
				}

				rowString += ",";
				rowString += Fmt.fmt(dataSet.dstX[ii], DECIMAL_PLACE_5);
				rowString += ",";
				rowString += Fmt.fmt(dataSet.dstY[ii], DECIMAL_PLACE_5);
				rowString += ",";
				rowString += Fmt.fmt(dataSet.dstZ[ii], DECIMAL_PLACE_5);

				rowString += ",";
				rowString += Fmt.fmt(dataSet.point3dTrn[ii].x, DECIMAL_PLACE_5);
				rowString += ",";
				rowString += Fmt.fmt(dataSet.point3dTrn[ii].y, DECIMAL_PLACE_5);
				rowString += ",";
				rowString += Fmt.fmt(dataSet.point3dTrn[ii].z, DECIMAL_PLACE_5);

				double distanceX = dataSet.getDistanceX(ii);
				double distanceY = dataSet.getDistanceY(ii);
				double distanceZ = dataSet.getDistanceZ(ii);

				rowString += ",";
				rowString += Fmt.fmt(distanceX, DECIMAL_PLACE_5);
				rowString += ",";
				rowString += Fmt.fmt(distanceY, DECIMAL_PLACE_5);
				rowString += ",";
				rowString += Fmt.fmt(distanceZ, DECIMAL_PLACE_5);

				double distance2d = dataSet.getDistanceDst(ii);

				rowString += ",";
				rowString += Fmt.fmt(distance2d, DECIMAL_PLACE_5);

				// 1行を書く
				printStream.println(rowString);
			}

			// PrintStream does not throw on write errors, so checkError after close is how a
			// failed write is detected and reported.
			printStream.close();

			if (printStream.checkError()) {
				landReport.report(4, csvFile.getAbsolutePath() +"保存でエラーが発生しました");
			}

		} catch(FileNotFoundException ex) {
			// Raised when the file cannot be opened for writing, for example when its folder does
			// not exist.
			landReport.report(4, csvFile.getAbsolutePath() +"を保存のため開くことができません");

		} catch (IOException ioe) {
			landReport.report(4, csvFile.getAbsolutePath() +"保存でエラーが発生しました");
		}
	}

	/**
	情報点リストに追加する。
	@param checkInfo
	 */
	private void processCheckInfo(File csvFile, DataSet dataSet, CheckInfo checkInfoOrg, CheckInfo checkInfo) {

		// Numbering restarts at 1 for each CSV file; consecutiveChecked numbers the entries in
		// checkInfoOrg and consecutiveConfirm those in checkInfo.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		Point3d[] point3dTrn = dataSet.getPoint3dTrn();
		for(int ii=0; ii<point3dTrn.length; ++ii){

			double distance2d = dataSet.getDistanceDst(ii);
			// Each list entry gets its own copy of the transformed point, so later changes to the
			// DataSet array do not reach it.
			Point3d point3d = (Point3d)point3dTrn[ii].clone();

			{
				String title2 = csvFile.getName() + " 移動元の座標(変換済) ";
				title2 += (ii + 1);
				title2 += " ";

				title2 += dataSet.isReferPoint(ii) ? STRING_AT_MARK : " ";
				title2 += " ";
				title2 += dataSet.placeName[ii] != null ? dataSet.placeName[ii] : "";
				// The horizontal residual is shown in metres with three decimals; a residual of
				// (0.03, 0.04) reads 0.050m.
				title2 += " 水平距離=" + Fmt.fmt(distance2d , 3) + "m";

				++consecutiveChecked;
				checkInfoOrg.addInfo(consecutiveChecked, title2, point3d, point3d);
			}
		}

		// データ数分(移動先の座標)
		for (int ii = 0; ii < dataSet.dstX.length; ++ii) {

			Point3d point3d = new Point3d(dataSet.dstX[ii], dataSet.dstY[ii], dataSet.dstZ[ii]);

			{
				String title2 = csvFile.getName() + " 移動先の座標 ";
				title2 += (ii + 1);
				title2 += " ";

				title2 += dataSet.isReferPoint(ii) ? STRING_AT_MARK : " ";
				title2 += " ";
				title2 += dataSet.placeName[ii] != null ? dataSet.placeName[ii] : "";

				++consecutiveConfirm;
				checkInfo.addInfo(consecutiveConfirm, title2, point3d, point3d);
			}
		}

		// 相互標定点セグメント（xy座標）
		{
			String title3 = csvFile.getName() + " 移動先の座標を結んだ線";

			// データ数分(移動先の座標)
			final int size = dataSet.dstX.length;
			// dstX[0] exists because processOpenCsv rejects files with no valid rows; this first
			// destination point is the line entry's reference position.
			Point3d point3d = new Point3d(dataSet.dstX[0], dataSet.dstY[0], dataSet.dstZ[0]);
			Polyline3d segmentLine = new Polyline3d(size);

			// 相互標定点の数(移動先の座標を結んだ線)
			int refersCount = 0;


			// データ数分(相互標定点セグメント)
			for (int ii = 0; ii < dataSet.dstX.length; ++ii) {

				// 相互標定点
				if (dataSet.isReferPoint(ii)){
					segmentLine.add(dataSet.dstX[ii], dataSet.dstY[ii], dataSet.dstZ[ii]);
					++refersCount;
				}
			}

			// The line through the destination control points is added only when it has at least
			// two vertices.
			if (2 <= refersCount) {
				++consecutiveConfirm;
				checkInfo.addInfo(consecutiveConfirm, title3, segmentLine, point3d, segmentLine);
			}
		}

		// 回転角
		{
			// Called with the CSV file, this second computation also reports each control point's
			// angle and the average; it uses the same data as process04, so the angle matches the
			// one applied there.
			double radian = dataSet.getRotateRadian(csvFile);
			double degree = Math.toDegrees(radian);
			// The entry is placed at the destination centroid, which is the pivot of the rotation.
			Point3d srcCenter = (Point3d)dataSet.getCenterDst().clone();

			String title3 = csvFile.getName() + " 移動先の重心位置";
			title3 += " XY平面での回転角=" + Fmt.fmt(degree , 3) + "度";
			++consecutiveConfirm;
			checkInfo.addInfo(consecutiveConfirm, title3, srcCenter, srcCenter);
		}
	}

	/**
	 * データセット
	 */
	private class DataSet {

		/** 相互標定点(データセット) */
		private final boolean[] isReferBool;

		/** 場所名(データセット) */
		private final String[] placeName;

		/** 移動元のX座標(データセット) */
		final double[] srcX;

		/** 移動元のY座標(データセット) */
		final double[] srcY;

		/** 移動元のZ座標(データセット) */
		final double[] srcZ;

		/** 移動先のX座標(データセット) */
		final double[] dstX;

		/** 移動先のY座標(データセット) */
		final double[] dstY;

		/** 移動先のZ座標(データセット) */
		final double[] dstZ;

		/** 3D座標(データセット) */
		private Point3d[] point3dTrn;

		/**
		 * Stores the arrays as given; all eight have one entry per kept CSV row, and point3dTrn
		 * stays null until process04 calls setPoint3dTrn.
		 */
		DataSet(boolean[] isReferBool, String[] placeName, double[] srcX, double[] srcY, double[] srcZ, double[] dstX, double[] dstY, double[] dstZ) {
			this.isReferBool = isReferBool;
			this.placeName = placeName;
			this.srcX = srcX;
			this.srcY = srcY;
			this.srcZ = srcZ;
			this.dstX = dstX;
			this.dstY = dstY;
			this.dstZ = dstZ;
		}

		/**
		 * 相互標定点の数を返す。
		@return 相互標定点の数
		 */
		int getReferPointCount() {
			int count = 0;
			for(int ii=0; ii<this.isReferBool.length; ++ii) {
				if(isReferBool[ii]) {
					++count;
				}
			}

			return count;
		}

		/**
		 * 場所名を返す。
		@return 場所名
		 */
		String getPlaceName(int i) {
			return placeName[i];
		}

		/**
		 * 相互標定点かを返す。
		@return true - 相互標定点
		 */
		boolean isReferPoint(int i) {
			return isReferBool[i];
		}

		// 重心を出す

		/**
		 * 移動元のデータ中心(重心)を返す。
		@return 移動元のデータ中心(重心)
		 */
		final Point3d getCenterSrc(){

			// Averages only the control-point rows, giving other rows no weight. For example,
			// control points (0,0,0) and (2,4,6) give (1,2,3). With no control point it logs and
			// returns null.
			final int LENGTH = this.srcX.length;

			Point3d point3d = new Point3d();
			int count = 0;

			// 相互標定点だけ集計する
			for(int ii=0; ii<LENGTH; ++ii){
				if(this.isReferBool[ii]){
					point3d.x += this.srcX[ii];
					point3d.y += this.srcY[ii];
					point3d.z += this.srcZ[ii];
					++count;
				}
			}

			if(count == 0){
				ErrorLog.println("LASTranslate2Action::DataSet::getCenterSrc count is zero");
				return null;
			}

			point3d.x /= count;
			point3d.y /= count;
			point3d.z /= count;

			return point3d;
		}

		/**
		 * 移動先のデータ中心(重心)を返す。
		@return 移動先のデータ中心(重心)
		 */
		final Point3d getCenterDst(){

			// Same averaging over the destination columns; callers use the result without a null
			// check, relying on processOpenCsv having rejected files without control points.
			final int LENGTH = this.dstX.length;

			Point3d point3d = new Point3d();
			int count = 0;

			// 相互標定点だけ集計する
			for(int ii=0; ii<LENGTH; ++ii){
				if(this.isReferBool[ii]){
					point3d.x += this.dstX[ii];
					point3d.y += this.dstY[ii];
					point3d.z += this.dstZ[ii];
					++count;
				}
			}

			if(count == 0){
				ErrorLog.println("LASTranslate2Action::DataSet::getCenterDst count is zero");
				return null;
			}

			point3d.x /= count;
			point3d.y /= count;
			point3d.z /= count;

			return point3d;
		}

		/**
		 * 回転するラジアンを取得する。
		@param csvFile CSVファイル(ログ用)。nullならログを出さない
		@return 回転するラジアン
		 */
		final double getRotateRadian(File csvFile){

			// 回転角を定義できない場合
			if (this.srcX.length == 1) {
				// One data row gives no direction to compare, so no rotation is applied. With
				// several rows but one control point, both offsets are zero, atan2(0, 0) is 0 and
				// the angle is again 0.
				return 0;
			}

			final int LENGTH = this.dstX.length;

			Point3d centerSrc = getCenterSrc();
			Point3d centerDst = getCenterDst();

			// 集計
			double radianSum = 0;
			int count = 0;

			// 集計する
			for(int ii=0; ii<LENGTH; ++ii){

				// 相互標定点ならば
				if(this.isReferBool[ii]){

					double aSrc = this.srcX[ii] - centerSrc.x;
					double bSrc = this.srcY[ii] - centerSrc.y;

					// atan2 gives the bearing of the point from its centroid in the XY plane, in
					// -π to π; only the change between the source and destination bearings is
					// used.
					double shiftSrc = Math.atan2(bSrc, aSrc);

					double aDst = this.dstX[ii] - centerDst.x;
					double bDst = this.dstY[ii] - centerDst.y;

					double shiftDst = Math.atan2(bDst, aDst);

					// The per-point rotation is the change in bearing from the source centroid to
					// the destination centroid. It is brought into -π to π before summing. For
					// example, a source bearing of 170° and a destination bearing of -170° give
					// -340°, which becomes 20°.
					double diffRadian = shiftDst - shiftSrc;

					// -π - π に収める
					if(diffRadian < -Math.PI){
						diffRadian += Math.PI * 2;
					}else if(Math.PI <= diffRadian){
						// The upper bound is exclusive, so a difference of exactly π becomes -π.
						diffRadian -= Math.PI * 2;
					}

					radianSum += diffRadian;

					//個数
					++count;

					double degree = Math.toDegrees(diffRadian);

					Chk.wrt("LASTranslate2Action::DataSet::getRotateRadian ii=" + ii + " degree = " + degree);

					if(csvFile != null){

						landReport.report(3, " " + csvFile.getName() + " " + (ii + 1) + " 回転角=" + Fmt.fmt(degree, 3) + "度");
					}
				}
			}

			if(count == 0){
				ErrorLog.println("LASTranslate2Action::DataSet::getRotateRadian count is zero");
				return 0;
			}

			// The result is the plain mean of the wrapped per-point differences; for example,
			// differences of 10° and 20° give 15°.
			double radian = radianSum / count;

			double degree = Math.toDegrees(radian);

			Chk.wrt("LASTranslate2Action::DataSet::getRotateRadian degree = " + degree);

			if(csvFile != null){

				landReport.report(3, " " + csvFile.getName() + " 回転角の平均=" + Fmt.fmt(degree, 3) + "度");
			}

			return radian;
		}

		/**
		 * 座標の平行移動と回転を設定する
		@param point3dTrn 座標の平行移動と回転
		 */
		void setPoint3dTrn(Point3d[] point3dTrn){
			this.point3dTrn = point3dTrn;
		}

		/**
		 * 座標の平行移動と回転を取得する
		@return 座標の平行移動と回転
		 */
		Point3d[] getPoint3dTrn(){
			return point3dTrn;
		}

		/**
		 * 三次元の距離(X)を取得する
		@param index 配列インデックス
		@return 三次元の距離(X)
		 */
		double getDistanceX(int index){
			// Residual of the transformed source point against its destination point;
			// setPoint3dTrn must have run first, otherwise point3dTrn is null.
			return this.point3dTrn[index].x - this.dstX[index];
		}

		/**
		 * 三次元の距離(Y)を取得する
		@param index 配列インデックス
		@return 三次元の距離(Y)
		 */
		double getDistanceY(int index){
			return this.point3dTrn[index].y - this.dstY[index];
		}

		/**
		 * 三次元の距離(Z)を取得する
		@param index 配列インデックス
		@return 三次元の距離(Z)
		 */
		double getDistanceZ(int index){
			return this.point3dTrn[index].z - this.dstZ[index];
		}

		/**
		 * 三次元の水平距離(XY)を取得する
		@param index 配列インデックス
		@return 三次元の水平距離(XY)
		 */
		double getDistanceDst(int index){
			double distanceX = getDistanceX(index);
			double distanceY = getDistanceY(index);

			// Horizontal length only, with Z left out; for example, residuals of 3 and 4 give 5.
			return Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
		}
	}
}
