/*
 * Converts the X/Y of every point in LAS files between a plane rectangular coordinate system and a
 * UTM zone, in the direction chosen in a dialog, by going through latitude/longitude for each
 * point. It can then write the points to a new LAS file and write a KML file covering the lat/long
 * extent of the points. processDialog must run first, because it creates the dialog field that
 * every later step reads its settings from. The call chain is process00, then process01 (logs the
 * settings), then process02 (turns a single file or a folder into input and output File objects),
 * then process03 (reads, converts and saves each file). Inherited progress fields
 * (measureString0/1, measureCountAll/Current) are updated per file and per point, and
 * measureCanceled is checked between files.
 */
package ixdefen.main.las;

import java.io.File;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.BL2UTM;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * LASファイルのUTM-XY,XY-UTM変換
 */
public class LASTransformXyUtm0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "LAS UTM-XY,XY-UTM変換";

	// ダイアログ
	private LASTransformXyUtm0Dialog lasTransformXyUtm0Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param isEnabled 設定可能な場合true
	 * @param appMediator アプリケーションクラス
	 */
	public LASTransformXyUtm0Action(boolean isEnabled, AppMediator appMediator) {

		super(MENU_NAME, isEnabled, appMediator);

	}

	/**
	 * ダイアログを表示する。
	 *
	 * @return OKの場合true、それ以外false
	 */
	@Override
	public boolean processDialog() {

		// ライセンスをチェック
		if (AppOpt.isLicenseOK()) hasLicense = true;

		// Without a license the user must confirm before going on, and declining returns before
		// the dialog is shown. The hasLicense value is later passed to LASWriter when saving.
		if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) return false;

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on the first call. Later calls only
		// re-initialize it, so it keeps its size and position.
		if (lasTransformXyUtm0Dialog == null) {

			lasTransformXyUtm0Dialog = new LASTransformXyUtm0Dialog(MENU_NAME, appMediator);

			lasTransformXyUtm0Dialog.initialize();

			lasTransformXyUtm0Dialog.pack();

			lasTransformXyUtm0Dialog.setLocationToCenter(landFrame);

		} else {

			lasTransformXyUtm0Dialog.initialize();

		}

		// ユーザーインターフェイスを表示
		lasTransformXyUtm0Dialog.setVisible(true);

		// OKでないとき
		if (!lasTransformXyUtm0Dialog.isOK()) return false;

		return true;

	}

	/**
	 * 1つのファイルをダイアログの設定に従って処理する。
	 *
	 * @param checkInfo 設定情報
	 * @param checkInfo0 設定情報
	 * @param rect3d 座標値の範囲
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo0, Rect3d rect3d) {

		// Returns true whatever happens in processing, because failures are reported only through
		// landReport and ErrorLog.
		process01(checkInfo, checkInfo0, rect3d);

		return true;

	}

	/**
	 * 設定を表示して処理する。
	 *
	 * @param checkInfo 設定情報
	 * @param checkInfo0 設定情報
	 * @param rect3d 座標値の範囲
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfo0, Rect3d rect3d) {

		// 表示用
		int coordSystemNumber;
		{
			// 平面直角座標系からUTMへの変換フラグ
			boolean isTransformToUtm = lasTransformXyUtm0Dialog.isTransformToUtm();

			// UTMから平面直角座標系への変換フラグ
			boolean isTransformToXy = lasTransformXyUtm0Dialog.isTransformToXy();

			// UTMゾーン番号
			int zoneNumber = lasTransformXyUtm0Dialog.getZoneNumber();

			// 平面直角座標系番号
			coordSystemNumber = lasTransformXyUtm0Dialog.getCoordSystemNumber();

			// Level 3 is used here and elsewhere for settings and paths, and level 4 for
			// conditions that stop processing.
			landReport.report(3, "UTMから平面直角座標系へ = " + isTransformToXy);
			landReport.report(3, "平面直角座標系からUTMへ = " + isTransformToUtm);
			landReport.report(3, "経度帯番号、UTMゾーン番号 = " + zoneNumber);
			landReport.report(3, "平面直角座標系番号 = " + coordSystemNumber);

		}

		// The settings are logged once per run, before any file is read.
		process02(checkInfo, checkInfo0, rect3d);

	}

	/**
	 * ファイルまたはフォルダをダイアログの設定に従って処理する。
	 *
	 * @param checkInfo 設定情報
	 * @param checkInfo0 設定情報
	 * @param rect3d 座標値の範囲
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfo0, Rect3d rect3d) {

		// ファイルの場合
		if (lasTransformXyUtm0Dialog.isFileOrFolderFile()) {

			// 入力ファイル
			String open = lasTransformXyUtm0Dialog.getOpenLas();

			// 入力がないとき
			if (open == null || open.length() == 0) {

				// An empty or missing input path ends the run without touching any file.
				landReport.report(4, "入力ファイルが指定されていません");
				return;

			}

			// 入力ファイル
			File openFile = new File(open);

			// 存在しないとき
			if (!openFile.exists()) {

				landReport.report(4, openFile.getAbsolutePath() + "がありません");
				return;

			}

			// 出力ファイル
			File lasOutFile = null;
			{
				String save = lasTransformXyUtm0Dialog.getSaveLas();

				if (save != null && save.length() > 0) {

					save = DialogSave.processSaveIsFolder(open, save);

					// Appends the extension only when the name lacks it, so "out" becomes
					// "out.las". The same rule is applied to the KML name below.
					if (!StringUtil.isSameExtension(save, "las")) save += ".las";

					lasOutFile = new File(save);

				}

			}

			// 出力kmlファイル
			File kmlOutFile = null;
			{
				String save = lasTransformXyUtm0Dialog.getSaveKml();

				if (save != null && save.length() > 0) {

					save = DialogSave.processSaveIsFolder(open, save);

					if (!StringUtil.isSameExtension(save, "kml")) save += ".kml";

					kmlOutFile = new File(save);

				}

			}

			// ファイル処理
			process03(openFile.getName() + " ", openFile, lasOutFile, kmlOutFile, checkInfo);

		}

		// フォルダの場合
		else {

			// 入力フォルダ
			String openFolder = lasTransformXyUtm0Dialog.getOpenLas();

			// 入力がないとき
			if (openFolder == null || openFolder.length() == 0) {

				landReport.report(4, "入力フォルダが指定されていません");
				return;

			}

			// 入力フォルダ
			File openFolderFile = new File(openFolder);

			// 存在しないとき
			if (!openFolderFile.exists()) {

				landReport.report(4, "フォルダ[" + openFolderFile + "]がありません");
				return;

			}

			// フォルダでないとき
			if (!openFolderFile.isDirectory()) {

				landReport.report(4, "フォルダ[" + openFolderFile + "]はフォルダではありません");
				return;

			}

			// フォルダ内自動取り込み順のファイルリスト作成
			File[] lasFileArray = LASFileUtil.listupLasFiles(openFolderFile, landReport);

			// 指定フォルダにlasファイルがないとき
			if (lasFileArray == null || lasFileArray.length == 0) {

				landReport.report(4, "フォルダ[" + openFolderFile + "]に.lasファイルがありません");
				return;

			}

			landReport.report(3, "入力フォルダ " + openFolderFile.getAbsolutePath());

			File lasOutFolderFile = null;
			{
				String saveFolder = lasTransformXyUtm0Dialog.getSaveLas();

				// 出力フォルダ
				if (saveFolder != null && saveFolder.length() > 0) {

					// 出力フォルダ
					lasOutFolderFile = new File(saveFolder);

					// 存在しないとき
					if (!lasOutFolderFile.exists()) {

						// A bad output folder aborts the whole run before any file is converted,
						// so no partial output is written.
						landReport.report(4, "フォルダ[" + saveFolder + "]がありません");
						return;

					}

					// フォルダでないとき
					if (!lasOutFolderFile.isDirectory()) {

						landReport.report(4, "フォルダ[" + saveFolder + "]はフォルダではありません");
						return;

					}

					landReport.report(3, "LAS出力フォルダ " + lasOutFolderFile.getAbsolutePath());

				}

			}

			// 出力kmlフォルダ
			File kmlOutFolderFile = null;
			{
				String saveFolder = lasTransformXyUtm0Dialog.getSaveKml();

				// 出力フォルダ
				if (saveFolder != null && saveFolder.length() > 0) {

					// 出力フォルダ
					kmlOutFolderFile = new File(saveFolder);

					// 存在しないとき
					if (!kmlOutFolderFile.exists()) {

						landReport.report(4, "フォルダ[" + saveFolder + "]がありません");
						return;

					}

					// フォルダでないとき
					if (!kmlOutFolderFile.isDirectory()) {

						landReport.report(4, "フォルダ[" + saveFolder + "]はフォルダではありません");
						return;

					}

					landReport.report(3, "LAS出力フォルダ " + kmlOutFolderFile.getAbsolutePath());

				}

			}

			// フォルダ内のすべてのlasファイルを変換する
			for (int ii = 0; ii < lasFileArray.length; ii++) {

				// Progress is reset for each file, and measureCountAll is filled in later, once
				// process03 knows the point count.
				measureString0 = (ii + 1) + " / " + lasFileArray.length + " " + lasFileArray[ii].getName();
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;

				String title = (ii + 1) + " / " + lasFileArray.length + " " + lasFileArray[ii].getName() + " ";

				File lasOutFile = null;
				if (lasOutFolderFile != null) {

					String body = StringUtil.getBodyName(lasFileArray[ii].getName());

					// Each output is named after the input's body name with a .las extension,
					// inside the chosen output folder.
					lasOutFile = new File(lasOutFolderFile, body + ".las");

				}

				// kml
				File kmlOutFile = null;
				if (kmlOutFolderFile != null) {

					String body = StringUtil.getBodyName(lasFileArray[ii].getName());

					kmlOutFile = new File(kmlOutFolderFile, body + ".kml");

				}

				// lasファイル1つの変換
				// 処理
				process03(title, lasFileArray[ii], lasOutFile, kmlOutFile, checkInfo);

				// ガーベージコレクション
				System.gc();

				// キャンセルされた場合
				if (measureCanceled) break;

			}

		}

	}

	/**
	 * ファイル処理。
	 *
	 * @param title 表示用タイトル
	 * @param inFile 入力ファイル
	 * @param lasOutFile 出力LASファイル
	 * @param kmlOutFile 出力KMLファイル
	 * @param checkInfo 設定情報
	 */
	private void process03(String title, File inFile, File lasOutFile, File kmlOutFile, CheckInfo checkInfo) {

		// LASファイルをバイナリ読み込み
		LASData lasData = LASReaderUtil.readLasFile(inFile, null, landReport, false, appMediator.getLandFrame());

		// 処理終了
		if (lasData == null) {

			ErrorLog.println("LASTransformXyUtm0Action::process03 null lasData");
			return;

		}

		// LASポイントデータ
		LASPoint[] lasPointArray = lasData.getLasPoint();

		// 処理終了
		if (lasPointArray == null) {

			ErrorLog.println("LASTransformXyUtm0Action::process03 null lasPoint");
			return;

		}

		// メモリ状態表示
		appMediator.updateMemoryStatus();

		appMediator.showReportLastRow();

		// KMLファイルの範囲
		Rect2d rect2d = new Rect2d();

		// UTMからXYへの変換フラグ
		boolean isTransformToXy = lasTransformXyUtm0Dialog.isTransformToXy();

		// XYからUTMへの変換フラグ
		boolean isTransformToUtm = lasTransformXyUtm0Dialog.isTransformToUtm();

		// UTMゾーン番号
		int zoneNumber = lasTransformXyUtm0Dialog.getZoneNumber();

		// 平面直角座標系番号
		int coordSystemNumber = lasTransformXyUtm0Dialog.getCoordSystemNumber();

		measureCountAll = lasPointArray.length;

		// UTMからXYへの変換フラグ
		if (!isTransformToXy) {

			// XYからUTMへの変換フラグ
			if (!isTransformToUtm) {

				ErrorLog.println("LASTransformXyUtm0Action::process03 unknown process");
				return;

			}

			// XY -> UTM
			for (int ii = 0; ii < lasPointArray.length; ii++) {

				// 個数
				measureCountCurrent = ii;

				measureString1 = "変換 " + inFile.getName() + " " + Fmt.insertComma(ii) + " / " + Fmt.insertComma(lasPointArray.length);

				// 平面直角座標系からBLへの変換
				if (!BL2XY.calcBL(lasPointArray[ii].x, lasPointArray[ii].y, coordSystemNumber)) {

					landReport.report(4, "XYからBLに変換できません");
					ErrorLog.println("LASTransformXyUtm0Action::process03 cannot get BL");
					// Returning here leaves the points before index ii already overwritten in
					// memory, and neither the LAS nor the KML file is written.
					return;

				}

				// 緯度、経度
				double L = BL2XY.radianL;
				double B = BL2XY.radianB;

				// KMLファイルの範囲
				rect2d.expand(Math.toDegrees(L), Math.toDegrees(B));

				// BLからUTMへの変換
				if (!BL2UTM.bl2UtmRadian(B, L, zoneNumber)) {

					ErrorLog.println("LASTransformXyUtm0Action::process03 cannot get BL");
					landReport.report(4, "BLからUTMに変換できません");
					return;

				}

				// 変換後の座標値
				lasPointArray[ii].x = BL2UTM.coordinateE;
				lasPointArray[ii].y = BL2UTM.coordinateN;

			}

		}

		// UTMから平面直角座標系への変換
		else {

			// UTM -> XY
			for (int ii = 0; ii < lasPointArray.length; ii++) {

				// 個数
				measureCountCurrent = ii;

				measureString1 = "変換 " + inFile.getName() + " " + Fmt.insertComma(ii) + " / " + Fmt.insertComma(lasPointArray.length);

				// UTMからBLへの変換
				if (!BL2UTM.utm2BlRadian(lasPointArray[ii].x, lasPointArray[ii].y, zoneNumber)) {

					ErrorLog.println("LASTransformXyUtm0Action::process03 cannot get BL");
					landReport.report(4, "UTMからBLに変換できません");
					return;

				}

				// 緯度、経度
				double L = BL2UTM.radianL;
				double B = BL2UTM.radianB;

				// KMLファイルの範囲
				rect2d.expand(Math.toDegrees(L), Math.toDegrees(B));

				// BLから平面直角座標系への変換
				if (!BL2XY.calcXYRadian(B, L, coordSystemNumber)) {

					landReport.report(4, "BLからXYに変換できません");
					ErrorLog.println("LASTransformXyUtm0Action::process03 cannot get BL");
					return;

				}

				// 変換後の座標値
				lasPointArray[ii].x = BL2XY.coordinateX;
				lasPointArray[ii].y = BL2XY.coordinateY;

			}

		}

		// LASファイル保存
		if (lasOutFile != null) {

			// The source file's header is reused for the output, together with the converted
			// points.
			LASHeader lasHeader = lasData.getLasHeader();

			// GenerationSoftware
			byte[] softwareByteArray = null;
			// The generator text is copied only when the dialog option is set; otherwise null is
			// passed.
			if (lasTransformXyUtm0Dialog.isGenerationSoftwareOpen()) softwareByteArray = lasHeader.getGenerationSoftware0();

			// VariableLengthRecord
			long numberOfVariableLengthRecords = 0;
			byte[] variableLengthRecord = null;
			if (lasTransformXyUtm0Dialog.isVariableLengthRecords()) {

				numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();

				variableLengthRecord = lasHeader.getVariableLengthRecord();

			}

			// Point Data Format ID
			int pointDataFormatID = lasHeader.getPointDataFormatID1();

			measureString1 = "保存 " + lasOutFile.getAbsolutePath();

			LASWriter lasWriter = new LASWriter();

			// LAS保存
			if (lasWriter.saveLasFile1(lasHeader, lasPointArray, softwareByteArray, numberOfVariableLengthRecords, pointDataFormatID, variableLengthRecord, lasOutFile, hasLicense, LASTransformXyUtm0Action.this) > 0) {

				landReport.reportSave(lasOutFile, "点数=" + Fmt.insertComma(lasPointArray.length));

			}

		}

		// KMLファイル保存
		if (kmlOutFile != null && rect2d.isValid()) {

			// KMLファイル保存
			KMLSaveUtil.saveKmlFile(inFile.getName(), rect2d, 0, kmlOutFile, landReport);

		}

		// Scrolls the report to its latest entry and refreshes memory use once the file's work is
		// finished.
		appMediator.showReportLastRow();

		// メモリ状態表示
		appMediator.updateMemoryStatus();

	}

}
