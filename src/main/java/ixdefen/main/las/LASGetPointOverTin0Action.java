/*
 * Filters LAS point clouds by vertical distance from a TIN surface read from a folder of .txt
 * files, writing the kept points to new LAS files. The dialog collects the folder and file paths
 * and the optional distance limits. process00 then runs process01 through process05: the paths are
 * validated, each LAS header's XY extent picks the TIN triangles to load, and the full LAS file is
 * read. The reader calls processLasPoint for each point, and that method works only through fields
 * that process02 and process05 set beforehand and that finally blocks clear. With neither limit
 * enabled, every point whose XY falls on the TIN is kept, including points below it.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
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
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

// LASからTINの上側の点を取り出す

public class LASGetPointOverTin0Action extends WelraTroAction
  implements LASContainer {

	////////////////////////////////////////////////////////////
	// フィールド群
	////////////////////////////////////////////////////////////

    // serialVersionUID
	private static final long serialVersionUID = 1L;

	// メニュー名
	private static final String
		MENU_NAME = "LASからTINの上側の点を取り出す";

	//////////////
	// ダイアログ
	//////////////

	// LASからTINの上側の点を取り出すダイアログ
	private LASGetPointOverTin0Dialog
		lasGetPointOverTin0Dialog;

	// TINから離れの上限あり
	private boolean
		isFromTinUpper_private;

	// TINから離れの下限あり
	private boolean
		isFromTinLower_private;

	// TINから離れの上限値
	private double
		valueFromTinUpper_private = 0;

	// TINから離れの下限値
	private double
		valueFromTinLower_private = 0;

	// TIN（三角ポリゴン）
	private TriPointTile
		triPointTile_private = null;

	// 位置座標求める
	private Point3d
		point3d_private = null;

	// LASのArrayList
	private java.util.ArrayList
		arrayListLasPoint_private;

	////////////////////////////////////////////////////////////
	// コンストラクタ群
	////////////////////////////////////////////////////////////

	// コンストラクタ
	public LASGetPointOverTin0Action(final boolean select,
								final AppMediator appMediator) {
    	super(MENU_NAME, select, appMediator);
	}

	////////////////////////////////////////////////////////////
	// メソッド群
	////////////////////////////////////////////////////////////

	///////////
	// ライセンス確認
	///////////

	private void processCheckLicense() {

		// エアロテック版の検査
		if (OptOpt.optionAerotech()) {
			// hasLicense is only ever set to true here, never reset, so once granted it stays
			// granted for the life of this action instance.
			hasLicense = true;
		}

		// ライセンスが有効である
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {

		// ライセンスありなし
		processCheckLicense();

		// ライセンスがない場合
		if (!hasLicense) {
			// Without a license the user may still continue; hasLicense is later handed to
			// LASWriter.saveLasFile1, and process01 logs a level-4 report.
			boolean r =
				appMediator.showConfirmDialog(MENU_NAME,
						"ライセンスが設定されていないので、一部のデータが保存されません");
			if (!r) return false;
		}

		// 実行メニュー名
		String currentMenuName = Util.getClassName();

		// 親のフレームを獲得
		LandFrame parentFrame = appMediator.getLandFrame();

		// The dialog is built once and reused, so later calls only re-run initialize on the
		// existing instance and skip pack and centering.
		if (lasGetPointOverTin0Dialog == null) {

			// ダイアログがない場合
			lasGetPointOverTin0Dialog =
				new LASGetPointOverTin0Dialog(MENU_NAME, currentMenuName,
										null, appMediator);
			// 初期化
			lasGetPointOverTin0Dialog.initialize();
			// 位置調整
			lasGetPointOverTin0Dialog.pack();
			lasGetPointOverTin0Dialog.setLocationToCenter(parentFrame);

		} else {

			//// ダイアログがすでにある場合

			// 初期化
			lasGetPointOverTin0Dialog.initialize();
		}

		// ダイアログを表示
		lasGetPointOverTin0Dialog.setVisible(true);

		// キャンセルの場合
		if (!lasGetPointOverTin0Dialog.isOK()) return false;

		// True only when the dialog was closed with OK; any other close cancels the run.
		return true;

	}

    // バッチからのダイアログ処理
    public void processDialogForBatch(File iniFile, Reportable reportable) {

		// ライセンスありなし
		processCheckLicense();

		// 実行メニュー名
		String currentMenuName = Util.getClassName();

		// 親のフレームを獲得
		LandFrame parentFrame = appMediator.getLandFrame();

		// Batch mode never shows the dialog and never asks about the license. The ini file goes to
		// the constructor on first creation, and on reuse it is loaded through updateIni before
		// initialize.
		if (lasGetPointOverTin0Dialog == null) {

			// ダイアログがない場合
			lasGetPointOverTin0Dialog =
				new LASGetPointOverTin0Dialog(MENU_NAME, currentMenuName,
										iniFile, appMediator);
			// 初期化
			lasGetPointOverTin0Dialog.initialize();
			// 位置調整
			lasGetPointOverTin0Dialog.pack();
			lasGetPointOverTin0Dialog.setLocationToCenter(parentFrame);

		} else {

			//// ダイアログがすでにある場合

			// 設定を読み込み
			lasGetPointOverTin0Dialog.updateIni(true, iniFile);

			// 初期化
			lasGetPointOverTin0Dialog.initialize();
		}

    }

	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d fileRange) {

		// Always returns true, even when process02 or process03 stop early; those failures surface
		// only as warning dialogs or report lines.
		process01(checkInfo1, checkInfo2, fileRange);

	    return true;
	}

	public void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d fileRange) {

		// ライセンス確認
		if (!hasLicense) {
			landReport.report(4,
					menuName + " - ライセンスが設定されていません");
		}

		// point3d_private is a single scratch point reused for every TIN lookup in
		// processLasPoint, so it must exist before any LAS file is read. The finally block clears
		// all three shared fields so the TIN and the point list can be freed even if processing
		// throws.
		point3d_private = new Point3d();

		try {

			//////////////////////////////////////////////////////
			// TIN点群読み込み以降の処理
			//////////////////////////////////////////////////////

			process02(checkInfo1, checkInfo2, fileRange);

		} finally {

			point3d_private = null;			// 位置座標
			triPointTile_private = null;	// TIN
			arrayListLasPoint_private = null;	// LAS
		}

		return;
	}



    // TIN点群読み込み
	public void process02(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d fileRange) {

		// 読み込みファイルを獲得
		// 入力フォルダ（TIN.txt）
		String openTinTxt = lasGetPointOverTin0Dialog.getOpenTinTxt();

		///////////////////////
		// TIN点群読み込み
		///////////////////////

		if (openTinTxt == null ||
			openTinTxt.length() == 0) {

			// Each early return here ends the whole run before any LAS file is touched.
			appMediator.showWarningDialog("TIN(.txt)の入力フォルダが指定されていません");
			return;
		}

		// TINファイル(.txt)のフォルダ
		File dir = new File(openTinTxt);
		if (!dir.exists()) {
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + openTinTxt + "]がありません");
			return;
		}

		// 確認
		if (!dir.isDirectory()) {
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + openTinTxt + "]はフォルダではありません");
			return;
		}

		// TINファイル(.txt)のリストを生成
		File[] txtFiles = TXTFileUtil.listupTxtFiles(dir, landReport);

		// ファイル数チェック
		if (txtFiles == null || txtFiles.length == 0) {
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + openTinTxt + "]に.txtファイルがありません");
			return;
		}

		// TINから離れの上限あり
		isFromTinUpper_private =
				lasGetPointOverTin0Dialog.isFromTinUpper();
		// TINから離れの下限あり
		isFromTinLower_private =
				lasGetPointOverTin0Dialog.isFromTinLower();
		landReport.report(3,
						"TINからの離れの上限 = " +
						isFromTinUpper_private);
		landReport.report(3,
						"TINからの離れの下限 = " +
						isFromTinLower_private);

		// TINの上下限
		valueFromTinUpper_private = 0;
		valueFromTinLower_private = 0;

		// TINから離れの上限あり
		if (isFromTinUpper_private) {
			valueFromTinUpper_private = lasGetPointOverTin0Dialog.getFromTinUpper();
			landReport.report(3,
							"TINからの離れの上限 = " +
							valueFromTinUpper_private);
		}
		// TINから離れの下限あり
		if (isFromTinLower_private) {
			valueFromTinLower_private = lasGetPointOverTin0Dialog.getFromTinLower();
			landReport.report(3,
							"TINからの離れの下限 = " +
							valueFromTinLower_private);
		}

		// LAS点群の読み込み
		process03(dir, checkInfo1, checkInfo2, fileRange);

		return;
	}

	// LAS点群の読み込み
	public void process03(File dirTin, CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d fileRange) {

		///////////
		// LAS
		///////////

		if (!lasGetPointOverTin0Dialog.isFileOrFolderFile()) {

			// フォルダの場合

			// 入力フォルダ
			String inLasFiles = lasGetPointOverTin0Dialog.getOpenLas();
			// 確認
			if (inLasFiles == null || inLasFiles.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			// Folder mode: every .las file listed in the input folder is processed.
			File dir = new File(inLasFiles);
			if (!dir.exists()) {
				appMediator.showWarningDialog("フォルダ[" + dir + "]がありません");
				return;
			}
			// 確認
			if (!dir.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + dir + "]はフォルダではありません");
				return;
			}
			// .lasファイルのリストを生成
			File[] lasFiles = LASFileUtil.listupLasFiles(dir, landReport);

			// ファイル数チェック
			if (lasFiles == null || lasFiles.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + dir + "]に.lasファイルがありません");
				return;
			}
			landReport.report(3, "入力フォルダ " + dir.getAbsolutePath());

			//////////
			// 保存
			//////////

			// 出力フォルダ
			String outLasFiles = lasGetPointOverTin0Dialog.getSaveLas();
			if (outLasFiles == null || outLasFiles.length() == 0) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}
			File outDir = new File(outLasFiles);
			if (!outDir.exists()) {
				appMediator.showWarningDialog("フォルダ[" + outLasFiles + "]がありません");
				return;
			}
			// 確認
			if (!outDir.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + outLasFiles + "]はフォルダではありません");
				return;
			}
			// Each output file is written into outDir under its input file's name, and every file
			// gets its own process04 call, which reads its own TIN subset.
			landReport.report(3, "出力フォルダ " + outDir.getAbsolutePath());

			// ファイル繰り返し
			for (int i = 0; i < lasFiles.length; i++) {

				// 入力LASファイル
				File inLasFile = lasFiles[i];

				// 保存ファイル
				File outLasFile = new File(outDir, lasFiles[i].getName());

				// 処理
				process04(inLasFile, dirTin, outLasFile, checkInfo1);
			}

		} else {

			//// ファイルの場合

			// 入力ファイル
			String inLasFile = lasGetPointOverTin0Dialog.getOpenLas();
			// 確認
			if (inLasFile == null || inLasFile.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			// File mode checks only that the input path exists; the save path is used as given.
			File lasFile = new File(inLasFile);
			if (!lasFile.exists()) {
				appMediator.showWarningDialog(lasFile.getAbsolutePath() + "がありません");
				return;
			}

			//////////
			// 保存
			//////////

			// 出力ファイル
			String outLasFile = lasGetPointOverTin0Dialog.getSaveLas();
			if (outLasFile == null || outLasFile.length() == 0) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}
			File saveLasFile = new File(outLasFile);

			// 処理
			process04(lasFile, dirTin, saveLasFile, checkInfo1);
		}

		return;
	}

	///////////
	// 切り取り
	///////////

	private void process04(File inLasFile, File inTinTxtDir, File outLasFile, CheckInfo checkInfo1) {

		// ヘッダの最大最小を取得
		LASReader lasReader = new LASReader();
		// Only the header is read here, to get the point extent. This lets the TIN read below be
		// limited to the LAS file's XY rectangle instead of the whole TIN folder.
		boolean isReadOK = lasReader.readLasHeader(inLasFile, landReport, false);
		if (!isReadOK) {
			ErrorLog.println("LASGetPointOverTin0Action::process03 cannot read header " + inLasFile.getAbsolutePath());
			return;
		}
		// ヘッダ
		LASHeader lasHeader = lasReader.getLasHeader();
		// 範囲
		Rect3d rect3d = lasHeader.getRect3dHeader();
		// Debug output of the header's X, Y and Z ranges.
		Chk.wrt("LASGetPointOverTin0Action::process04 one x = " + rect3d.minX + " " + rect3d.maxX);
		Chk.wrt("LASGetPointOverTin0Action::process04 one y = " + rect3d.minY + " " + rect3d.maxY);
		Chk.wrt("LASGetPointOverTin0Action::process04 one z = " + rect3d.minZ + " " + rect3d.maxZ);

		// LASの最大最小矩形
		Rect2d rect = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		// 進捗メッセージ
		measureString0 = "TIN(.txt)をリード  " + inTinTxtDir.getAbsolutePath();

		//////////////
		// TINをリード
		//////////////

		TriPointTile tinTxt =
				TriPointTileUtil.readTinTxtInRectangle(inTinTxtDir, false,
													rect, this, appMediator.getLandFrame(),
													landReport);
		// 確認
		if (tinTxt == null) {
			// No TIN for this extent means this file is skipped with a report; in folder mode the
			// loop moves on to the next file.
			landReport.report(4,
					inLasFile.getName() +
					" 範囲に、TINの三角ポリゴンがありません");
			return;
		}
		landReport.report(3,
						"範囲内のTINの三角ポリゴン数 = " +
						Fmt.insertComma(tinTxt.size()));

		// レポート表示とメモリ表示をアップデート
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		//////////////////////
		// LASをリード
		//////////////////////

		// TIN上の点を切り取り
		process05(inLasFile, tinTxt, outLasFile, checkInfo1);

		return;
	}

	//////////////////////////////
	// TIN上のLAS点群をリード
	//////////////////////////////
	private void process05(File inLasFile, TriPointTile tinTxt, File outLasFile, CheckInfo checkInfo1) {

		// TINを設定
		this.triPointTile_private = tinTxt;

		////////////////////////////////////////////
		// LASの点Listを取り出し、保存
		////////////////////////////////////////////

		// LASの領域を再確保
		arrayListLasPoint_private = new java.util.ArrayList(10000000);

		// The point list is created with an initial capacity of 10,000,000 and the TIN is stored
		// in a field before reading, because readLasFile calls back into processLasPoint, which
		// needs both.
		try {
			// LASファイルをリストにリード
			measureString0 = "リード " + inLasFile.getAbsolutePath();

			LASReader lasReader = new LASReader();
			LandFrame landFrame = appMediator.getLandFrame();
			// Passing this as the LASContainer makes the reader call processLasPoint for each
			// point, so after this call the list holds only points that passed the TIN and
			// distance tests.
			lasReader.readLasFile(inLasFile, this, landReport, false, landFrame);
			// 確認
			if (arrayListLasPoint_private.isEmpty()) {
				// An empty list means no point in the file lay on the TIN within the limits, so
				// nothing is written.
				landReport.report(4,
						inLasFile.getAbsolutePath() + " 指定された範囲内にポイントがありません");
				return;
			}

			////////////////////////////////
			// 配列を作る
			////////////////////////////////

			// 確認
			if (arrayListLasPoint_private.isEmpty()) {
					landReport.report(3,
						"TINの範囲内にLASのポイントがありません");
				return;
			}

			// 配列を作る
			// リストを配列に変換
			Object[] object = arrayListLasPoint_private.toArray();
			// 格納配列
			LASPoint[] lasPointAll = new LASPoint[object.length];
			// コピー
			System.arraycopy(object, 0, lasPointAll, 0, object.length);

			// The list is copied into a typed LASPoint array because saveLasFile1 takes LASPoint[]
			// rather than the raw list.
			landReport.report(3,
							"指定された範囲内にポイント数 = " +
							Fmt.insertComma(lasPointAll.length));

			// レポート表示をアップデート
			appMediator.showReportLastRow();

			////////////////////////////////
			// LASヘッダ等を獲得
			////////////////////////////////

			LASHeader lasHeader = lasReader.getLasHeader();

			// The output keeps the source file's point data format ID.
			int pointDataFormatID;
			pointDataFormatID = lasHeader.getPointDataFormatID1();

			// generationSoftware
			byte[] generationSoftware0 = null;

			// 出力する場合
			if (lasGetPointOverTin0Dialog.isGenerationSoftwareOpen()) {
				// The generation software bytes are copied from the source header only when the
				// dialog option is on; otherwise null is passed.
				generationSoftware0 = lasHeader.getGenerationSoftware0();
			}

			// VR
			long numberOfVariableLengthRecords = 0;
			// Variable length records are copied only when the dialog option is on; otherwise a
			// count of 0 and null bytes are passed to the writer.
			byte[] variableLengthRecord = null;

			// 出力する場合
			if (lasGetPointOverTin0Dialog.isVariableLengthRecords()) {
				numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
				variableLengthRecord = lasHeader.getVariableLengthRecord();
			}

			// LASを保存
			measureString0 = "保存 " + outLasFile.getAbsolutePath();
			LASWriter lasWriter = new LASWriter();
			// saveLasFile1 returns the number of points written, and the save is reported only
			// when that number is above zero.
			int pointNumber = lasWriter.saveLasFile1(lasHeader, lasPointAll,
											generationSoftware0,
											numberOfVariableLengthRecords,
											pointDataFormatID,
											variableLengthRecord,
											outLasFile, hasLicense, this);

			// レポート
			if (pointNumber > 0) {
				// レポート
				landReport.reportSave(outLasFile, "点数=" +
						Fmt.insertComma(pointNumber));
			}

			// レポート表示をアップデート
			appMediator.showReportLastRow();

		} finally {

			// TINとLASの領域を解放
			this.triPointTile_private = null;
			// Releasing these fields lets the large TIN and point list be collected before the
			// next file in folder mode.
			arrayListLasPoint_private = null;
		}

		return;
	}

	// LAS点群からTINの上側だけをリスト
	// TIN上の点のみを取り出し
	@Override
	public void processLasPoint(LASHeader header,
			double x, double y, double z,
			int intensity, byte returnNumber,
			byte numberOfReturns, byte classScanDirection,
			byte edgeOfFlightLine, byte classificationNumber,
			short scanAngleRank, int userData, double gpsTime,
			int red16bit, int green16bit, int blue16bit,
			int nir16bit, byte[] extraBytes) {

		//// LAS点群からTIN上のみを選択

		// ３次元位置座標
		point3d_private.x = x;
		// Only x and y are set. getElevationOnTin then supplies the z that is read back below as
		// the TIN height at that position.
		point3d_private.y = y;

		// TIN上の標高を獲得
		boolean onTin = triPointTile_private.getElevationOnTin(point3d_private);
		// TINの外
		if (!onTin) {
			// Points whose XY falls outside every loaded triangle are dropped.
			return;
		}

		// TINとの離れ
		double distanceFromTin = z - point3d_private.z;

		// TINから離れの上限あり
		if (isFromTinUpper_private) {

			// 範囲外
			if (distanceFromTin > valueFromTinUpper_private) {
				return;
			}
		}

		// TINから離れの下限あり
		if (isFromTinLower_private) {

			// 範囲外
			if (distanceFromTin < valueFromTinLower_private) {
				// Both tests are strict, so a distance exactly equal to either limit is kept.
				return;
			}
		}

		///////////////////////////////
		// LAS点をリストに追加
		///////////////////////////////

		// LAS点を生成
		LASPoint lasPoint =
			new LASPoint(header,
					x, y, z,
					intensity, returnNumber, numberOfReturns, classScanDirection,
					edgeOfFlightLine, classificationNumber, scanAngleRank,
					userData, gpsTime,
					red16bit, green16bit, blue16bit, nir16bit,
					extraBytes
					);

		// LAS点群をアペンド
		arrayListLasPoint_private.add(lasPoint);

		// Each kept point becomes a new LASPoint carrying every attribute the reader passed,
		// including the source header, so the writer can reproduce it unchanged.
		return;
	}

}
