/*
 * Reverses a height-above-TIN LAS conversion: LAS points whose z holds a difference from a TIN get
 * the TIN elevation added back and are written to a new LAS file. processDialog or
 * processDialogForBatch sets up the dialog and license flag, then process00 runs the chain
 * process01 to process05. For each LAS file, process04 reads only the TIN triangles inside the LAS
 * header's XY extent, and process05 streams the points through processLasPoint, which keeps and
 * adjusts only points on the TIN and within the optional bounds. The point3d_private,
 * triPointTile_private and arrayListLasPoint_private fields are shared with that callback, so they
 * must be set before a LAS file is read, and finally blocks clear them afterwards.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * TINからの標高差(LAS)に、TINの標高を加えて絶対標高に戻す逆変換。メインクラス。
 */
public class LASGetDifferenceFromTin1Action extends WelraTroAction implements LASPointProcessable {

	/**
	 * The Constant serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	//メニューの名前
	private static final String MENU_NAME = "TINからの標高差(LAS)逆変換";

	//設定画面
	private LASGetDifferenceFromTin1Dialog lasGetDifferenceFromTin1Dialog;

	//TINからの離れの上限を設定する
	private boolean isFromTinUpper_private;

	//TINからの離れの下限を設定する
	private boolean isFromTinLower_private;

	//TINからの離れの上限
	private double valueFromTinUpper_private = 0.0;

	//TINからの離れの下限
	private double valueFromTinLower_private = 0.0;

	//TINの三角ポリゴンのリスト
	private TriPointTile triPointTile_private = null;

	//TIN上の標高計算用の座標
	private Point3d point3d_private = null;

	//LASのポイントのリスト
	private ArrayList arrayListLasPoint_private;

	/**
	 * コンストラクタ。
	 *
	 * @param isBatch バッチ実行
	 * @param appMediator appMediator
	 */
	public LASGetDifferenceFromTin1Action(boolean isBatch, AppMediator appMediator) {
		super(MENU_NAME, isBatch, appMediator);
	}

	/**
	 * ライセンスがあるか？
	 */
	private void processCheckLicense() {

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログ表示
	 *
	 * @return true, if successful
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();

		if (!hasLicense) {
			// Without a license the user is warned that some data will not be saved, and declining
			// cancels the run; the flag is later passed to saveLasFile1.
			if (!appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、一部のデータが保存されません")) {

				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built once and reused, so later runs only call initialize() again.
		if (lasGetDifferenceFromTin1Dialog == null) {
			lasGetDifferenceFromTin1Dialog =
				new LASGetDifferenceFromTin1Dialog(MENU_NAME, className, null, appMediator);

			lasGetDifferenceFromTin1Dialog.initialize();
			lasGetDifferenceFromTin1Dialog.pack();

			lasGetDifferenceFromTin1Dialog.setLocationToCenter(landFrame);

		} else {
			lasGetDifferenceFromTin1Dialog.initialize();
		}

		lasGetDifferenceFromTin1Dialog.setVisible(true);

		// Returning false here stops the run when the dialog is not confirmed with OK.
		if (!lasGetDifferenceFromTin1Dialog.isOK()) {
			return false;
		}

		// 続行
		return true;
	}

	/**
	 * バッチ実行
	 *
	 * @param iniFile バッチ用設定ファイル
	 * @param landReport レポート
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// A new dialog takes iniFile through its constructor, while an existing one is reloaded
		// with updateIni before initialize(). The dialog is never shown in batch mode.
		if (lasGetDifferenceFromTin1Dialog == null) {
			lasGetDifferenceFromTin1Dialog =
				new LASGetDifferenceFromTin1Dialog(
					MENU_NAME, className, iniFile, appMediator);

			lasGetDifferenceFromTin1Dialog.initialize();
			lasGetDifferenceFromTin1Dialog.pack();

			lasGetDifferenceFromTin1Dialog.setLocationToCenter(landFrame);

		} else {
			lasGetDifferenceFromTin1Dialog.updateIni(true, iniFile);

			lasGetDifferenceFromTin1Dialog.initialize();
		}
	}

	/**
	 * メイン処理
	 *
	 * @param checkPolygon チェック情報
	 * @param tinRectAngle チェック情報
	 * @param rect3d 範囲
	 * @return true, if successful
	 */
	@Override
	public boolean process00(CheckInfo checkPolygon, CheckInfo tinRectAngle, Rect3d rect3d) {
		// Always returns true, even when process02 or later steps stop early with a warning.
		process01(checkPolygon, tinRectAngle, rect3d);

		return true;
	}

	/**
	 * メイン処理
	 *
	 * @param checkPolygon チェック情報
	 * @param tinRectAngle チェック情報
	 * @param rect3d 範囲
	 */
	public void process01(CheckInfo checkPolygon, CheckInfo tinRectAngle, Rect3d rect3d) {
		// The run continues without a license; only a report line is written.
		if (hasLicense == false) {
			landReport.report(
				4,
				menuName + " - ライセンスが設定されていません");
		}

		// One Point3d is reused for every point that processLasPoint handles, and it must exist
		// before any LAS file is read.
		point3d_private = new Point3d();

		try {
			process02(checkPolygon, tinRectAngle, rect3d);

		} finally {
			// These are cleared even on failure, so the TIN and point list are not kept after the
			// run.
			point3d_private = null;
			triPointTile_private = null;
			arrayListLasPoint_private = null;
		}
	}

	/**
	 * メイン処理
	 *
	 * @param checkPolygon チェック情報
	 * @param tinRectAngle チェック情報
	 * @param rect3d 範囲
	 */
	public void process02(CheckInfo checkPolygon, CheckInfo tinRectAngle, Rect3d rect3d) {

		// TIN(.txt)入力フォルダ
		String openTinTxt = lasGetDifferenceFromTin1Dialog.getOpenTinTxt();

		// Each validation failure shows a warning and returns without processing any LAS file.
		if ((openTinTxt == null) || (openTinTxt.length() == 0)) {
			appMediator.showWarningDialog("TIN(.txt)の入力フォルダが指定されていません");

			return;
		}

		File openTinTxtFile = new File(openTinTxt);

		if (!openTinTxtFile.exists()) {
			appMediator.showWarningDialog(
				"TIN(.txt)フォルダ[" + openTinTxt + "]がありません");

			return;
		}

		if (!openTinTxtFile.isDirectory()) {
			appMediator.showWarningDialog(
				"TIN(.txt)フォルダ[" + openTinTxt + "]はフォルダではありません");

			return;
		}

		// The whole TIN folder is passed on, and each LAS file later reads only the triangles
		// inside its own extent.
		File[] tinTxtFiles = TXTFileUtil.listupTxtFiles(openTinTxtFile, landReport);

		if ((tinTxtFiles == null) || (tinTxtFiles.length == 0)) {
			appMediator.showWarningDialog(
				"TIN(.txt)フォルダ[" + openTinTxt + "]に.txtファイルがありません");

			return;
		}

		// TINからの離れの値(上限)
		isFromTinUpper_private = lasGetDifferenceFromTin1Dialog.isFromTinUpper();

		// TINからの離れの値(下限)
		isFromTinLower_private = lasGetDifferenceFromTin1Dialog.isFromTinLower();

		landReport.report(
			3,
			"TINからの離れの上限 = " + isFromTinUpper_private);

		landReport.report(
			3,
			"TINからの離れの下限 = " + isFromTinLower_private);

		// Both values are reset to 0.0, and each is read in processLasPoint only when its flag is
		// true.
		valueFromTinUpper_private = 0.0;
		valueFromTinLower_private = 0.0;

		if (isFromTinUpper_private) {
			valueFromTinUpper_private = lasGetDifferenceFromTin1Dialog.getFromTinUpper();

			landReport.report(
				3,
				"TINからの離れの上限 = " + valueFromTinUpper_private);
		}

		if (isFromTinLower_private) {
			valueFromTinLower_private = lasGetDifferenceFromTin1Dialog.getFromTinLower();

			landReport.report(
				3,
				"TINからの離れの下限 = " + valueFromTinLower_private);
		}

		//　LASフォルダ又はファイル
		process03(openTinTxtFile, checkPolygon, tinRectAngle, rect3d);
	}

	//----------------------------------

	//　LASフォルダ又はファイル
	public void process03(File openTinTxtFile, CheckInfo checkPolygon, CheckInfo tinRectAngle, Rect3d rect3d) {

		String openLas;

		// When isFileOrFolderFile() is false, folder mode is used: every .las file in the input
		// folder is converted into the output folder. Otherwise a single input file is converted.
		if (!lasGetDifferenceFromTin1Dialog.isFileOrFolderFile()) {
			// 　LASの入力フォルダ
			openLas = lasGetDifferenceFromTin1Dialog.getOpenLas();

			if ((openLas == null) || (openLas.length() == 0)) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");

				return;
			}

			File openLasFile = new File(openLas);

			if (!openLasFile.exists()) {
				appMediator.showWarningDialog(
					"フォルダ[" + openLasFile + "]がありません");

				return;
			}

			if (!openLasFile.isDirectory()) {
				appMediator.showWarningDialog(
					"フォルダ[" + openLasFile + "]はフォルダではありません");

				return;
			}

			File[] openLasFiles = LASFileUtil.listupLasFiles(openLasFile, landReport);

			if ((openLasFiles == null) || (openLasFiles.length == 0)) {
				appMediator.showWarningDialog(
					"フォルダ[" + openLasFile + "]に.lasファイルがありません");

				return;
			}

			//入力フォルダ
			landReport.report(
				3,
				"入力フォルダ " + openLasFile.getAbsolutePath());

			String saveLas = lasGetDifferenceFromTin1Dialog.getSaveLas();

			if ((saveLas == null) || (saveLas.length() == 0)) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");

				return;
			}

			File saveLasFile = new File(saveLas);

			if (!saveLasFile.exists()) {
				appMediator.showWarningDialog(
					"フォルダ[" + saveLas + "]がありません");

				return;
			}

			if (!saveLasFile.isDirectory()) {
				appMediator.showWarningDialog(
					"フォルダ[" + saveLas + "]はフォルダではありません");

				return;
			}

			//出力フォルダ
			landReport.report(
				3,
				"出力フォルダ " + saveLasFile.getAbsolutePath());

			// LASのポイント座標に標高値を追加する
			for (int i = 0; i < openLasFiles.length; i++) {
				// Each output keeps the input's file name inside the save folder; for example,
				// in/a.las becomes out/a.las. An existing file of that name is passed on as the
				// target.
				File saveFile = new File(saveLasFile, openLasFiles[i].getName());

				// A file that fails or has no triangles returns from process04 without output, and
				// the loop moves on to the next file.
				process04(openLasFiles[i], openTinTxtFile, saveFile, checkPolygon);
			}

		} else {
			// 　LASの入力ファイル
			openLas = lasGetDifferenceFromTin1Dialog.getOpenLas();

			if ((openLas == null) || (openLas.length() == 0)) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");

				return;
			}

			File openLasFile = new File(openLas);

			if (!openLasFile.exists()) {
				appMediator.showWarningDialog(
					openLasFile.getAbsolutePath() + "がありません");

				return;
			}

			// In single-file mode, only the input file's existence is checked, not the output
			// path.
			String saveLas = lasGetDifferenceFromTin1Dialog.getSaveLas();

			if ((saveLas == null) || (saveLas.length() == 0)) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");

				return;
			}

			File saveLasFile = new File(saveLas);

			// LASのポイント座標に標高値を追加する
			process04(openLasFile, openTinTxtFile, saveLasFile, checkPolygon);
		}
	}

	//------------------------------

	/**
	 * LASのポイント座標に標高値を追加する
	 *
	 * @param openLasFile LAS入力ファイル
	 * @param openTinTxtFile TIN(.txt)フォルダ
	 * @param saveLasFile 　LAS出力ファイル
	 * @param checkPolygon チェック情報
	 */
	private void process04(
		File openLasFile,
		File openTinTxtFile,
		File saveLasFile,
		CheckInfo checkPolygon) {

		LASReader lasReader = new LASReader();

		// Only the header is read here, to get the extent; if it cannot be read, this file is
		// skipped after logging.
		if (!lasReader.readLasHeader(openLasFile, landReport, false)) {
			ErrorLog.println(
				"LASGetDifferenceFromTin1Action::process03 cannot read header " +
					openLasFile.getAbsolutePath());

			return;
		}

		LASHeader lasHeader = lasReader.getLasHeader();
		Rect3d lasRect3d = lasHeader.getRect3dHeader();

		Chk.wrt("LASGetDifferenceFromTin1Action::process04 one x = " + lasRect3d.minX + " " + lasRect3d.maxX);
		Chk.wrt("LASGetDifferenceFromTin1Action::process04 one y = " + lasRect3d.minY + " " + lasRect3d.maxY);
		Chk.wrt("LASGetDifferenceFromTin1Action::process04 one z = " + lasRect3d.minZ + " " + lasRect3d.maxZ);

		//LASの枠の2次元
		Rect2d lasRect2d = new Rect2d(lasRect3d.minX, lasRect3d.minY, lasRect3d.maxX, lasRect3d.maxY);

		//"リード"を表示
		measureString0 = "TIN(.txt)をリード  " +  openTinTxtFile.getAbsolutePath();

		// A null result means no triangles overlap the LAS extent, so the file is reported and
		// skipped with no output.
		TriPointTile triPointTile =
			TriPointTileUtil.readTinTxtInRectangle(
				openTinTxtFile,
				false,
				lasRect2d,
				this,
				appMediator.getLandFrame(),
				landReport);

		if (triPointTile == null) {
			//範囲内にTINの三角ポリゴンが無い,ログ書き込み
			landReport.report(
				4,
				openLasFile.getName() +
				" 範囲に、TINの三角ポリゴンがありません");

			return;
		}

		landReport.report(
			3,
			"範囲内のTINの三角ポリゴン数 = " +
				Fmt.insertComma(triPointTile.size()));

		//画面更新
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		// LASのポイント座標に標高値を追加する
		process05(openLasFile, triPointTile, saveLasFile, checkPolygon);
	}

	//------------------------------

	/**
	 * LASのポイント座標に標高値を追加する
	 *
	 * @param openLasFile LAS入力ファイル
	 * @param tinPolygonTile TIN三角ポリゴンタイル
	 * @param saveLasFile LAS出力ファイル
	 * @param checkPolygon チェック情報
	 */
	private void process05(
		File openLasFile,
		TriPointTile tinPolygonTile,
		File saveLasFile,
		CheckInfo checkPolygon) {

		// The callback reads this field, so it must be set before readLasFile below.
		triPointTile_private = tinPolygonTile;

		// LASのポイントのリスト
		arrayListLasPoint_private = new ArrayList(10000000);

		try {
			// "リード" を表示
			measureString0 = "リード " + openLasFile.getAbsolutePath();

			LASReader lasReader = new LASReader();

			// LAS処理インターフェースを設定する。
			lasReader.setLasPointProcessable(this);

			LandFrame landFrame = appMediator.getLandFrame();

			// readLasFile hands points to processLasPoint through the interface set above, which
			// fills arrayListLasPoint_private. A read failure is logged and no output is written.
			if (!lasReader.readLasFile(
				openLasFile,
				null,
				landReport,
				false,
				landFrame)) {

				ErrorLog.println("LASGetDifferenceFromTin1Action::process05 fail readLasFile");

				return;
			}

			// An empty list means no point was on the TIN and within the bounds, so no output file
			// is written.
			if (arrayListLasPoint_private.isEmpty()) {
				landReport.report(
					3,
					"TINの範囲内にLASのポイントがありません");

				return;
			}

			// The untyped list is copied into a LASPoint[] because that is the form saveLasFile1
			// takes.
			Object[] objArray = arrayListLasPoint_private.toArray();
			LASPoint[] lasPointList = new LASPoint[objArray.length];

			System.arraycopy(objArray, 0, lasPointList, 0, objArray.length);

			landReport.report(
				3,
				"指定された範囲内にポイント数 = " +
					Fmt.insertComma(lasPointList.length));

			//画面更新
			appMediator.showReportLastRow();

			// The header comes from this second reader, so the output keeps the input's point
			// format and variable-length records.
			LASHeader lasHeader = lasReader.getLasHeader();

			int pointDataFormatID1 = lasHeader.getPointDataFormatID1();

			byte[] generationSoftware0 = null;

			// The input's generation-software bytes are copied only when this dialog option is on;
			// otherwise null is passed.
			if (lasGetDifferenceFromTin1Dialog.isGenerationSoftwareOpen()) {
				generationSoftware0 = lasHeader.getGenerationSoftware0();
			}

			long mixedInVrlrs = 0L;

			Object addMixedInDataRecord = null;

			long numberOfVariableLengthRecords =
				lasHeader.getNumberOfVariableLengthRecords();
			byte[] variableLengthRecord = lasHeader.getVariableLengthRecord();

			//"　保存" を表示
			measureString0 = "保存 " + saveLasFile.getAbsolutePath();

			LASWriter lasWriter = new LASWriter();
			int pointCount =
				lasWriter.saveLasFile1(
					lasHeader,
					lasPointList,
					generationSoftware0,
					numberOfVariableLengthRecords,
					pointDataFormatID1,
					variableLengthRecord,
					saveLasFile,
					hasLicense,
					this);

			// The save is reported only when saveLasFile1 returns a positive point count.
			if (pointCount > 0) {

				//出力したLASファイル名
				landReport.reportSave(
					saveLasFile,
					"点数=" + Fmt.insertComma(pointCount));
			}

			//画面更新
			appMediator.showReportLastRow();

		} finally {
			// Cleared in finally so that early returns also release the tile and the point list.
			triPointTile_private = null;
			arrayListLasPoint_private = null;
		}
	}

	//--------------------------------------------

	/**
	 * LASポイントの絶対標高を計算する
	 *
	 * @param lasPoint LASポイント
	 */
	@Override
	public void processLasPoint(LASPoint lasPoint) {
		//平面座標を設定
		point3d_private.x = lasPoint.x;
		// Only XY are set, and getElevationOnTin works on this shared point; after it returns
		// true, point3d_private.z is used as the TIN elevation.
		point3d_private.y = lasPoint.y;

		//標高を算出する
		if (!triPointTile_private.getElevationOnTin(point3d_private)) {

			//TIN範囲外の場合は、処理しない
			return;
		}

		// Here z is still the difference from the TIN, so the bounds filter differences, not
		// absolute heights. For example, with a TIN height of 120.5, z = 1.2 and an upper bound of
		// 2.0, the point is kept and z becomes 121.7. With an upper bound of 1.0 it is dropped and
		// never written. Dropped points and points off the TIN are left out of the output
		// entirely.
		double pointZ = lasPoint.z;

		// TINからの離れの値(上限)
		if (isFromTinUpper_private &&
			(pointZ > valueFromTinUpper_private)) {

			//離れの上限を超える場合は、処理しない
			return;
		}

		// TINからの離れの値(下限)
		if (isFromTinLower_private &&
			(pointZ < valueFromTinLower_private)) {

			//離れの下限未満は、処理しない
			return;
		}

		// LASポイントの絶対標高を計算する
		lasPoint.z += point3d_private.z;

		// LASのポイントのリストに追加する
		arrayListLasPoint_private.add(lasPoint);
	}
}
