/*
 * Joins every .las file found in one input folder into a single output LAS file, using settings
 * taken from a modal dialog. processDialog (interactive) or processDialogForBatch (from a settings
 * file) prepares the one dialog instance kept in a field. process00 then chains process01 through
 * process04, which read the folder, output path and options back from that same dialog, so one of
 * the dialog methods must run first. process04 reads the files in turn, appends all their points
 * to one list in file order, and writes them under the first file's header, optionally with its
 * generation software bytes and variable length records.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 複数のLASファイルを1ファイルに結合
 */
public class LASToOneFile0Action extends WelraTroAction {

	private static final long serialVersionUID =  1L;
	private static final String MENU_NAME = "LASを1ファイルに結合"; //$NON-NLS-1$
	/**
	 * Created on first use by processDialog or processDialogForBatch and reused on later calls;
	 * process02 to process04 read their settings from it, so they need one of those calls to have
	 * run first.
	 */
	private LASToOneFile0Dialog lasToOneFile0Dialog;	// 複数のLASファイルを1ファイルに結合

	//--------------------------------------------------
	// コンストラクタ
	//--------------------------------------------------
	
	/** コンストラクタ */
	public LASToOneFile0Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
	}

	//--------------------------------------------------
	// ライセンスチェック
	//--------------------------------------------------
	
	/** ライセンスチェック */
	private void processCheckLicense() {
		// Each check can only set hasLicense to true and neither clears it, so a value already
		// true from the constructor stays true.
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true; // ライセンス有り
		}
	}

	//--------------------------------------------------
	// ダイアログ表示 - アクション処理
	//--------------------------------------------------
	
	/** ダイアログ表示 */
	@Override
	public boolean processDialog() {

		// ライセンスチェック
		processCheckLicense();

		// Without a license the user may still go on after confirming that some data will not be
		// saved; declining ends the action with false before any dialog is built.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}

		boolean bRet = true;
		String 	className = Util.getClassName(); // このクラスのクラス名を取得

		LandFrame landFrame = appMediator.getLandFrame();

		// 複数のLASファイルを1ファイルに結合
		if (lasToOneFile0Dialog == null) {
			// The first call passes a null settings file, so the dialog loads its default
			// settings; packing and centering happen only on this first call, and later calls just
			// reset the OK flag through initialize.
			lasToOneFile0Dialog = new LASToOneFile0Dialog(MENU_NAME, className, null, appMediator);
			lasToOneFile0Dialog.initialize();
			lasToOneFile0Dialog.pack();
			lasToOneFile0Dialog.setLocationToCenter(landFrame);
		} else {
			lasToOneFile0Dialog.initialize();
		}
		lasToOneFile0Dialog.setVisible(true);

		// The dialog is modal, so setVisible above blocks until OK or Cancel disposes it, and isOK
		// is read only after the user has closed the window.
		if (!lasToOneFile0Dialog.isOK()) {
			bRet = false;
		}

		return bRet;
	}

	//--------------------------------------------------
	// ダイアログ表示 - バッチ処理
	//--------------------------------------------------
	
	/** ダイアログ表示 */
	public void processDialogForBatch(File file, Reportable report) {

		// ライセンスチェック
		processCheckLicense();

		String className = Util.getClassName(); // このクラスのクラス名を取得

		LandFrame landFrame = appMediator.getLandFrame();

		// 複数のLASファイルを1ファイルに結合
		if (lasToOneFile0Dialog == null) {
			// Batch mode never shows the dialog: the given file's settings are loaded by the
			// constructor on first use, or by updateIni(true, file) on later calls, before
			// initialize clears the OK flag.
			lasToOneFile0Dialog = new LASToOneFile0Dialog(MENU_NAME, className, file, appMediator);
			lasToOneFile0Dialog.initialize();
			lasToOneFile0Dialog.pack();
			lasToOneFile0Dialog.setLocationToCenter(landFrame);
		} else {
			lasToOneFile0Dialog.updateIni(true, file);
			lasToOneFile0Dialog.initialize();
		}
	}

	//--------------------------------------------------
	// LASを1ファイルに結合
	//--------------------------------------------------

	// 処理00
	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d areaRect) {
		// Always returns true, even when a later step stops early on bad input or a failed read;
		// such problems are only reported or logged.
		process01(checkInfo1, checkInfo2, areaRect);
		return true;
	}

	// 処理01
	public void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d areaRect) {

		// A missing license is only reported here; the run still continues, and hasLicense is
		// later passed to the writer.
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo1, checkInfo2, areaRect);
	}

	// 処理02
	public void process02(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d areaRect) {

		boolean toOneFile = lasToOneFile0Dialog.isToOneFile(); // LASを1ファイルに結合
		// The selection is only written to the report; processing continues the same way whether
		// or not it is set.
		landReport.report(3, "LASのXY座標を交換する = " + toOneFile);

		process03(checkInfo1, checkInfo2, areaRect);
	}

	// 処理03
	public void process03(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d areaRect) {

		// Each check below reports and returns, so nothing is read or written unless the input is
		// an existing folder holding at least one .las file and an output path is set.
		String openLas = lasToOneFile0Dialog.getOpenLas();
		if (openLas == null || openLas.length() == 0) {
			landReport.report(4, "入力フォルダが指定されていません");
			return;
		}

		File openLasFolder = new File(openLas);
		if (!openLasFolder.exists()) {
			landReport.report(4, openLasFolder + " フォルダがありません");
			return;
		}

		if (!openLasFolder.isDirectory()) {
			landReport.report(4, openLasFolder + " フォルダではありません");
			return;
		}

		File[] lasFiles = LASFileUtil.listupLasFiles(openLasFolder, landReport);
		if (lasFiles == null || lasFiles.length == 0) {
			landReport.report(4, openLasFolder + " フォルダに.lasファイルがありません");
			return;
		}
		landReport.report(3, "入力フォルダ " + openLasFolder.getAbsolutePath());

		//--------------------------------------------------
		// 出力ファイル
		//--------------------------------------------------
		String outputLas = lasToOneFile0Dialog.getSaveLas();
		if (outputLas == null || outputLas.length() == 0) {
			landReport.report(4, "出力ファイルが指定されていません");
			return;
		}

		// If the path is not judged to have a las extension one is appended, e.g. merged becomes
		// merged.las.
		if (!StringUtil.isSameExtension(outputLas, "las")) {
			outputLas = outputLas + ".las"; // 拡張子を付加
		}

		File outputLasFile = new File(outputLas);
		landReport.report(3, "LAS出力ファイル " + outputLasFile.getAbsolutePath());

		//-----------------------------------------------------------------
		// 結合処理
		//-----------------------------------------------------------------
		process04(lasFiles, outputLasFile, checkInfo1, checkInfo2);
	}

	// 処理04
	private void process04(File[] lasFiles, File outputLasFile, CheckInfo checkInfo1, CheckInfo checkInfo2) {

		LASHeader   lasHeaderOpen = null;    // 1ファイル目のヘッダー
		// Room for ten million points is reserved up front; the list still grows past that if the
		// files hold more.
		ArrayList<LASPoint>  linkedLasPoint = new ArrayList<LASPoint>(10000000);

		//--------------------------------------------------
		// LASデータを読み込み
		//--------------------------------------------------

		// 抽出した点レコードを連結
		for (int i = 0; i < lasFiles.length; ++i) {

			// LAS読み込み
			LASData lasData = LASReaderUtil.readLasFile(lasFiles[i], null, landReport, false, appMediator.getLandFrame());

			// A failed read of any file ends the whole join with one error log line, so nothing is
			// written even when earlier files were read.
			if (lasData == null) {
				ErrorLog.println("LASToOneFile0Action::process04 null lasData");
				return;
	    	}

			// LASデータからLAS点を取得
			LASPoint[] lasPoint = lasData.getLasPoint();
			if (lasPoint == null) {
				ErrorLog.println("LASToOneFile0Action::process04 null lasPoint for " + lasFiles[i].getAbsolutePath());
				return;
		    }

			landReport.report(3, "ポイント数=" + Fmt.insertComma(lasPoint.length));

			// LASヘッダーも取得(そのまま)
			if (lasHeaderOpen == null) {
				// Only the first file's header is kept; headers of later files are neither merged
				// nor compared with it.
				lasHeaderOpen = lasData.getLasHeader();
			}

			// LASデータに連結
			for (int j = 0; j < lasPoint.length; ++j) {
				// Points are appended in the order listupLasFiles returned the files, so the
				// output keeps that order.
				linkedLasPoint.add(lasPoint[j]);
			}

			// メモリ状況を更新
			appMediator.updateMemoryStatus();

			// 最後のページを表示
			appMediator.showReportLastRow();
		}

		//--------------------------------------------------
		// 保存
		//--------------------------------------------------

		// ArrayListを配列に変換
		LASPoint[] lasPoint2 = LASPointUtil.systemArraycopy(linkedLasPoint);

		if (lasPoint2 == null) {
			ErrorLog.println("LASToOneFile0Action::process04 null lasPoint");
			return;
		}

		// Guards a null header returned by the first file; the output needs it for its header and
		// format ID.
		if (lasHeaderOpen == null) {
			ErrorLog.println("LASToOneFile0Action::process04 lasHeaderOpen is null");
			return;
		}

		//--------------------------------------------------
		// ヘッダーを1ファイル目のまま保存
		//--------------------------------------------------
		if (outputLasFile != null) {

			//--------------------------------------------------
			// 保存前準備
			//--------------------------------------------------

			// Generation Software
			byte[] generationSoftware = null;
			if (lasToOneFile0Dialog.isGenerationSoftwareOpen()) {
				// When the other radio button is chosen this stays null, and null is what the
				// writer receives.
				generationSoftware = lasHeaderOpen.getGenerationSoftware0();
			}

			// VLR(Variable Length Records)
			long   variableLengthRecords      = 0;
			byte[] variableLengthRecordsArray = null;
			// With the checkbox cleared the writer gets a record count of 0 and a null record
			// array.
			if (lasToOneFile0Dialog.isVariableLengthRecords()) {
				variableLengthRecords = lasHeaderOpen.getNumberOfVariableLengthRecords();
				variableLengthRecordsArray = lasHeaderOpen.getVariableLengthRecord();
			}

			// Point Data Format ID
			int pointDataFormatID2 = lasHeaderOpen.getPointDataFormatID1();

			measureString1 = "保存 " + outputLasFile.getAbsolutePath();

			LASWriter lasWriter = new LASWriter();

			// LASファイルを保存
			int saveCount = lasWriter.saveLasFile1(
										lasHeaderOpen,
										lasPoint2,             // 結合済LASデータ
										generationSoftware,
										variableLengthRecords,
										pointDataFormatID2,
										variableLengthRecordsArray,
										outputLasFile,
										hasLicense,
										this);

			// レポート
			if (saveCount > 0) {
				// The save is reported only when saveCount is positive, and the count shown is the
				// merged array length rather than saveCount.
				landReport.reportSave(outputLasFile, "ポイント数=" + Fmt.insertComma(lasPoint2.length));
			}
		}
	}
}
