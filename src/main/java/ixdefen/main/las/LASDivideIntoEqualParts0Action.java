/*
 * Splits each chosen LAS file into a user-set number of output files, each holding one run of
 * consecutive point records in their stored order. The dialog supplies the division count, input
 * file or folder, output folder, memory mode and header-copy options; process02 checks these and
 * calls process03 once per file. In the high-memory mode process10 loads all points once and
 * slices the array. In the low-memory mode process20 reads the header for the point count, then
 * rereads the whole file once per part, with processLasPoint keeping only the points whose record
 * index falls in that part's range.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 *  LASを点の記録順に等分割
 */
public class LASDivideIntoEqualParts0Action extends WelraTroAction implements LASPointProcessable {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASを点の記録順に等分割";
	/**
	 * These three indexes are shared state between process20 and the processLasPoint callback;
	 * process20 resets them before each part and the reader advances indexCurrent_private once per
	 * point.
	 */
	private long indexCurrent_private;			// 現在のインデックス（0は最初の点を示す）
	private long indexMin_private;				// 取得する点のインデックスの最小値
	private long indexMax_private;				// 取得する点のインデックスの最大値
	/**
	 * Non-null only while one part is being collected in process20; process20 and process01 both
	 * reset it to null in finally blocks so collected points are not held between parts.
	 */
	private ArrayList arrayListLasPoint_private = null;		// processLasPoint でセットされる
	private LASDivideIntoEqualParts0Dialog lasDivideIntoEqualParts0Dialog;		// 最初の表示まではnull

	/**
	 *  コンストラクタ
	 *  @param  batchFlag_  一括処理用フラグ
	 *  @param  appMediator_  上位のオブジェクト
	 */
	public LASDivideIntoEqualParts0Action(boolean batchFlag_, AppMediator appMediator_) {
		super(MENU_NAME, batchFlag_, appMediator_);
	}

	/**
	 *  ライセンスがあるかチェック
	 */
	private void processCheckLicense() {
		// Only sets the flag to true here; process01 reads it to warn, and both save paths pass it
		// to LASWriter.saveLasFile1.
		if(AppOpt.isLicenseOK() == true) {
			hasLicense = true;
		}
	}

	/**
	 *  処理実行
	 */
	public boolean processDialog() {
		processCheckLicense();							// ライセンスがあるかチェック
		if(hasLicense == false) {
			// Without a license the user must confirm before going on, because the message warns
			// that some data will not be saved; declining aborts with false.
			if(appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません") != true) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls just reinitialize
		// it, so it reopens where it was left.
		if(lasDivideIntoEqualParts0Dialog == null) {
			lasDivideIntoEqualParts0Dialog = new LASDivideIntoEqualParts0Dialog(MENU_NAME, className, null, appMediator);
			lasDivideIntoEqualParts0Dialog.initialize();
			lasDivideIntoEqualParts0Dialog.pack();
			lasDivideIntoEqualParts0Dialog.setLocationToCenter(landFrame);
		}
		else {
			lasDivideIntoEqualParts0Dialog.initialize();
		}

		lasDivideIntoEqualParts0Dialog.setVisible(true);		// ダイアログを表示
		// The return value tells the caller whether the user confirmed the dialog, so processing
		// runs only after OK.
		if(lasDivideIntoEqualParts0Dialog.isOK() != true) {
			return false;
		}
		return true;
	}

	/**
	 *  一括処理のためのダイアログ準備（表示はしない）
	 */
	public void processDialogForBatch(File batchFile, Reportable reportable) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(lasDivideIntoEqualParts0Dialog == null) {
			lasDivideIntoEqualParts0Dialog = new LASDivideIntoEqualParts0Dialog(MENU_NAME, className, batchFile, appMediator);
			lasDivideIntoEqualParts0Dialog.initialize();
			lasDivideIntoEqualParts0Dialog.pack();
			lasDivideIntoEqualParts0Dialog.setLocationToCenter(landFrame);
		}
		else {
			// An existing dialog is first pointed at the new batch file with updateIni and then
			// reinitialized, because the constructor path that takes batchFile runs only once.
			lasDivideIntoEqualParts0Dialog.updateIni(true, batchFile);
			lasDivideIntoEqualParts0Dialog.initialize();
		}
	}

	/**
	 *  処理実行（常に true を返す）
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3d_selected) {
		// The boolean result is fixed; failures appear only as report messages from the methods
		// below.
		process01(checkInfo, checkInfo1, rect3d_selected);
		return true;
	}

	/**
	 *  処理実行
	 */
	public void process01(CheckInfo checkInfo_, CheckInfo checkInfo1, Rect3d rect3d_selected) {
		// An unlicensed run is still processed; this only adds a level-4 report, and the license
		// flag is handed to the writer later.
		if(hasLicense != true) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		try {
			process02(checkInfo_, checkInfo1, rect3d_selected);
		}
		finally {
			// Clearing in finally drops any collected points even when process02 throws.
			arrayListLasPoint_private = null;
		}
	}

	/**
	 *  処理実行
	 */
	public void process02(CheckInfo checkInfo_, CheckInfo checkInfo1, Rect3d rect3d_selected) {
		int divisionNumber = lasDivideIntoEqualParts0Dialog.getDivisionNumber();		// 分割数
		landReport.report(3, "分割数  = " + divisionNumber);

		// Only isMemoryLot decides the path in process03; the "few" flag is reported here but
		// never used to choose.
		boolean memoryLotFlag = lasDivideIntoEqualParts0Dialog.isMemoryLot();			// メモリ使用量、処理時間 : 多い、短い
		boolean memoryFewFlag = lasDivideIntoEqualParts0Dialog.isMemoryFew();			// メモリ使用量、処理時間 : 少ない、長い
		landReport.report(3, "メモリ使用量、処理時間 : 多い、短い = " + memoryLotFlag);
		landReport.report(3, "メモリ使用量、処理時間 : 少ない、長い = " + memoryFewFlag);

		boolean variableLengthRecordFlag = lasDivideIntoEqualParts0Dialog.isVariableLengthRecords();	// Variable Length Records のコピーを行うか否かの判定用
		landReport.report(3, "Variable Length Records (VLRs) をコピーする = " + variableLengthRecordFlag);

		String saveLas = lasDivideIntoEqualParts0Dialog.getSaveLas();					// 出力フォルダ
		// Each check below reports and returns before any file is read, so a bad output or input
		// setting writes nothing.
		if(saveLas == null || saveLas.length() == 0) {
			landReport.report(4, "出力先のフォルダが指定されていません");
			return;
		}
		File saveFolder = new File(saveLas);									// 出力フォルダ
		if(saveFolder.exists() != true) {
			landReport.report(4, saveFolder.getAbsolutePath() + " がありません");
			return;
		}
		if(saveFolder.isDirectory() != true) {
			landReport.report(4, saveFolder.getAbsolutePath() + " はフォルダではありません");
			return;
		}
		landReport.report(3, "出力フォルダ " + saveFolder.getAbsolutePath());

		// A false result means folder mode: every .las file listed in the input folder is split in
		// turn.
		if(lasDivideIntoEqualParts0Dialog.isFileOrFolderFile() != true) {
			String openLas = lasDivideIntoEqualParts0Dialog.getOpenLas();				// 入力フォルダ
			if(openLas == null || openLas.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File folder = new File(openLas);
			if(folder.exists() != true) {
				landReport.report(4, folder + " フォルダがありません");
				return;
			}
			if(folder.isDirectory() != true) {
				landReport.report(4, folder + " フォルダではありません");
				return;
			}
			File[] lasFiles = LASFileUtil.listupLasFiles(folder, landReport);
			if(lasFiles == null || lasFiles.length == 0) {
				landReport.report(4, folder + " フォルダに.lasファイルがありません");
				return;
			}
			landReport.report(3, "入力フォルダ " + folder.getAbsolutePath());
			for(int ii=0; ii<lasFiles.length; ii++) {							// 各ファイルを処理
				// The inherited measure fields are reset per file so the text and counts start
				// fresh for each file.
				measureString0 = (ii+1) + " / " + lasFiles.length + " " + lasFiles[ii].getName();
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;
				String headerString = (ii+1) + " / " + lasFiles.length + " " + lasFiles[ii].getName() + " ";
				process03(headerString, lasFiles[ii], saveFolder, checkInfo_);		// 各ファイルを処理
				// Requesting garbage collection between files frees the previous file's points
				// before the next one is loaded, then the memory display is refreshed.
				System.gc();
				appMediator.updateMemoryStatus();
				// A cancel stops the loop, so the remaining files are skipped.
				if(measureCanceled == true) { break; }
			}
		}
		else {
			String openLas = lasDivideIntoEqualParts0Dialog.getOpenLas();				// 入力ファイル
			if(openLas == null || openLas.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File lasFile = new File(openLas);
			if(lasFile.exists() != true) {
				landReport.report(4, lasFile.getAbsolutePath() + "がありません");
				return;
			}
			// In file mode the single file is split only when FileFileUtil.isExistFile accepts it.
			if(FileFileUtil.isExistFile(lasFile, landReport) == true) {
				String headerString = lasFile.getName() + " ";
				process03(headerString, lasFile, saveFolder, checkInfo_);		// ファイルを選択された場合ファイルを処理
			}
		}
	}

	/**
	 *  処理実行
	 */
	private void process03(String headerString, File lasFile, File saveFolder, CheckInfo checkInfo_) {
		measureString0 = headerString;
		boolean memoryLotFlag = lasDivideIntoEqualParts0Dialog.isMemoryLot();			// メモリ使用量、処理時間 : 多い、短い
		// The high-memory path reads the file once; the other rereads it once per part.
		if(memoryLotFlag == true) {
			process10(lasFile, saveFolder, checkInfo_);										// メモリ使用量多い
		}
		else {
			process20(lasFile, saveFolder, checkInfo_);										// メモリ使用量少ない
		}
	}

	/**
	 *  処理実行
	 */
	private void process10(File lasFile, File saveFolder, CheckInfo checkInfo_) {
		// The whole file, including all points, is held in memory for the slicing below.
		LASData lasData = LASReaderUtil.readLasFile(lasFile, null, landReport, false, appMediator.getLandFrame());
		if(lasData == null) {
			ErrorLog.println("LASDivideIntoEqualParts0Action::process03 null lasData");
			return;
		}
		LASPoint[] lasPoint = lasData.getLasPoint();
		if(lasPoint == null) {
			ErrorLog.println("LASDivideIntoEqualParts0Action::process03 null lasPoint");
			return;
		}
		String lasName = StringUtil.getBodyName(lasFile.getName());						// ファイル名（拡張子抜き）

		appMediator.showReportLastRow();

		int divisionNumber = lasDivideIntoEqualParts0Dialog.getDivisionNumber();		// 分割数
		// Part size is the point count divided by the division count, rounded up, so that all
		// points fit. For example, 10 points in 3 parts gives 10 % 3 = 1, so length = 3 + 1 = 4
		// and the parts get 4, 4 and 2 points. The divisor must be positive; zero would throw
		// ArithmeticException.
		int length = 0;
		if(lasPoint.length % divisionNumber == 0) {
			length = lasPoint.length / divisionNumber;
		}
		else {
			length = (lasPoint.length / divisionNumber) + 1;
		}
		int point_index = 0;
		// point_index carries across parts, so each part continues where the previous one stopped
		// and every point lands in exactly one part.
		for(int ii_pacel=0; ii_pacel<divisionNumber; ii_pacel++) {
			ArrayList arrayList = new ArrayList(length + divisionNumber);
			for(int ii=0; ii<length; ii++) {
				if(point_index >= lasPoint.length) {
					break;
				}
				arrayList.add(lasPoint[point_index]);
				point_index = point_index + 1;
				if(point_index >= lasPoint.length) {
					break;
				}
			}
			LASPoint[] lasPoint10 = LASPointUtil.systemArraycopy(arrayList);
			// Rounding up can leave trailing parts with no points. For example, 9 points in 4
			// parts gives length 3, so part 3 is empty and is skipped with no file written.
			if(lasPoint10 == null || lasPoint10.length == 0) { continue; }

			// Output names are the source base name plus a zero-based part number, for example
			// name_0.las, in the chosen folder.
			File savePielLas = new File(saveFolder, lasName + "_" + ii_pacel + ".las");	// 分割後の出力ファイル
			// Every part reuses the source file's header; the part's own points, and optionally
			// the Generation Software and VLRs, are passed to the writer separately.
			LASHeader lasHeader10 = lasData.getLasHeader();
			byte[] generationSoftware0_ID = null;										// 元ファイルの Generation Software
			if(lasDivideIntoEqualParts0Dialog.isGenerationSoftwareOpen() == true) {
				generationSoftware0_ID = lasHeader10.getGenerationSoftware0();
			}
			int pointDataFormatID1 = lasHeader10.getPointDataFormatID1();

			long numberOfVariableLengthRecords = 0;
			byte[] variableLengthRecords = null;
			if(lasDivideIntoEqualParts0Dialog.isVariableLengthRecords() == true) {
				numberOfVariableLengthRecords = lasHeader10.getNumberOfVariableLengthRecords();
				variableLengthRecords = lasHeader10.getVariableLengthRecord();				// Valiable Length Records (VLRs)
			}
			measureString1 = "保存 " + savePielLas.getAbsolutePath();                            // 処理の内容
			LASWriter lasWriter = new LASWriter();
			// Passing this gives the writer access to the action, and the license flag goes with
			// it; only a positive result is reported as a save with the part's point count.
			int saveState = lasWriter.saveLasFile1(lasHeader10, lasPoint10, generationSoftware0_ID, numberOfVariableLengthRecords, pointDataFormatID1, variableLengthRecords, savePielLas, hasLicense, this);
			if(saveState > 0) {
				landReport.reportSave(savePielLas, "点数=" + Fmt.insertComma(lasPoint10.length));
			}
			appMediator.showReportLastRow();

			// A cancel stops writing further parts of this file.
			if(measureCanceled == true) { break; }
		}
	}

	/**
	 *  処理実行
	 */
	private void process20(File lasFile, File saveFolder, CheckInfo checkInfo_) {
		// まずヘッダ情報のみ読み込む
		arrayListLasPoint_private = null;
		// A first reader loads only the header, so the point count is known without holding any
		// points.
		LASReader lasReader = new LASReader();
		boolean progressPointFlag = false;
		if(lasReader.readLasHeader(lasFile, landReport, progressPointFlag) != true) {
			ErrorLog.println("LASDivideIntoEqualParts0Action::process20 cannot read header " + lasFile.getAbsolutePath());
			return;
		}
		LASHeader lasHeader = lasReader.getLasHeader();

		// The count comes from the header; the rounding-up split below matches process10, but in
		// long arithmetic.
		long numberOfPointRecords = lasHeader.getNumberOfPointRecords();				// 点数

		int divisionNumber = lasDivideIntoEqualParts0Dialog.getDivisionNumber();		// 分割数
		long length = 0;
		if(numberOfPointRecords % divisionNumber == 0) {								// 1パセルにおける点数
			length = numberOfPointRecords / divisionNumber;
		}
		else {
			length = (numberOfPointRecords / divisionNumber) + 1;
		}
		String lasName = StringUtil.getBodyName(lasFile.getName());						// ファイル名（拡張子抜き）

		// Each part rereads the entire file, so a file is read divisionNumber times plus once for
		// the header, trading time for memory.
		for(int ii_pacel=0; ii_pacel<divisionNumber; ii_pacel++) {
			indexCurrent_private = 0;
			// The range is inclusive. For example, with length 4, part 1 covers indexes 4 to 7,
			// and the last part's max may run past the final point, which is harmless.
			indexMin_private = length * ii_pacel;
			indexMax_private = (length * (ii_pacel + 1)) - 1;
			// The capacity is length cast to int; it only presizes the list.
			arrayListLasPoint_private = new ArrayList((int)length);
			try {
				LASReader lasReader10 = new LASReader();
				// Registering this makes the reader call processLasPoint for each point it
				// decodes, which fills arrayListLasPoint_private.
				lasReader10.setLasPointProcessable(this);
				LandFrame landFrame = appMediator.getLandFrame();
				if(lasReader10.readLasFile(lasFile, null, landReport, progressPointFlag, landFrame) != true) {
					ErrorLog.println("LASDivideIntoEqualParts0Action::process20 fail readLasFile");
					// A failed read returns at once, abandoning this part and every later part of
					// the file.
					return;
				}

				if(arrayListLasPoint_private.isEmpty() == true) {
					ErrorLog.println("LASDivideIntoEqualParts0Action::process20 arrayListLasPoint_private is empty");
					// A part with no points in range, as with rounding-up leftovers, is logged and
					// skipped without writing a file.
					continue;
				}

				LASPoint[] lasPoint11 = LASPointUtil.systemArraycopy(arrayListLasPoint_private);
				LASHeader lasHeader11 = lasReader10.getLasHeader();

				File savePielLas = new File(saveFolder, lasName + "_" + ii_pacel + ".las");	// 分割後の出力ファイル
				byte[] generationSoftware0_ID = null;									// 元ファイルの Generation Software
				if(lasDivideIntoEqualParts0Dialog.isGenerationSoftwareOpen() == true) {
					generationSoftware0_ID = lasHeader11.getGenerationSoftware0();
				}
				long numberOfVariableLengthRecords = 0;
				byte[] variableLengthRecords = null;
				if(lasDivideIntoEqualParts0Dialog.isVariableLengthRecords() == true) {
					numberOfVariableLengthRecords = lasHeader11.getNumberOfVariableLengthRecords();
					variableLengthRecords = lasHeader11.getVariableLengthRecord();		// Valiable Length Records (VLRs)
				}
				int pointDataFormatID1 = lasHeader11.getPointDataFormatID1();
				measureString1 = "保存 " + savePielLas.getAbsolutePath();               // 処理の内容
				LASWriter lasWriter = new LASWriter();
				int saveState = lasWriter.saveLasFile1(lasHeader11, lasPoint11, generationSoftware0_ID, numberOfVariableLengthRecords, pointDataFormatID1, variableLengthRecords, savePielLas, hasLicense, this);
				if(saveState > 0) {
					landReport.reportSave(savePielLas, "点数=" + Fmt.insertComma(lasPoint11.length));
				}
				appMediator.showReportLastRow();
			}
			finally {
				// Releasing the list here, even after an exception, means at most one part's
				// points are held at a time.
				arrayListLasPoint_private = null;
			}
			if(measureCanceled == true) { break; }
		}
	}

	/**
	 *  読み込まれた点のうち、インデックスが範囲内のものを保持する
	 */
	public void processLasPoint(LASPoint lasPoint) {
		// Both bounds are inclusive, so exactly the points with min ≤ index ≤ max are kept.
		if(indexMin_private <= indexCurrent_private && indexCurrent_private <= indexMax_private) {
			arrayListLasPoint_private.add(lasPoint);
		}
		// The index advances for every point, kept or not, so it always equals the record position
		// in the file.
		indexCurrent_private++;
	}
}
