/*
 * Splits LAS point cloud files by return-number class and writes a new LAS file holding only the
 * classes ticked in the dialog, while counting the points of each class. processDialog or
 * processDialogForBatch builds or refreshes the dialog. Then process00 runs a chain: process02
 * copies the options into fields, process03 resolves one file or a folder of files, and process04
 * resets the counters for each file. process04 then takes one of two paths: process10 reads every
 * point into memory and filters it in a loop; process20 streams the file, and the reader hands
 * each point to processLasPoint. The six flags, six counters and the private point list are the
 * state these methods share.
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
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class LASDivideByReturnNumber2Action extends WelraTroAction implements LASPointProcessable {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LASを点のReturnNumberで抽出";

	/**
	 * Each flag decides whether points of one return-number class go into the output; they are
	 * copied from the dialog in process02, so that method must run before any point is classified.
	 */
	private boolean isSaveLasSingle, isSaveLasFirst, isSaveLasLast,
			isSaveLasOther, isSaveLasZero, isSaveLasUnknown;

	/**
	 * Per-file counts of each class, reset in process04 and raised either by the loop in process10
	 * or by processLasPoint; each point is counted whether or not its class is saved.
	 */
	private int countSingle = 0, countFirst = 0, countLast = 0, 
			countOther = 0, countZero = 0, countUnknown = 0;
	
	/**
	 * Collects the points to save on the streaming path; it is non-null only while process20 runs,
	 * since processLasPoint adds to it without a null check.
	 */
	private ArrayList arrayListLasPoint_private = null;

	/**
	 * Created lazily and reused; every process method queries it, so it must already exist from
	 * processDialog or processDialogForBatch.
	 */
	private LASDivideByReturnNumber2Dialog lasDivideByReturnNumber2Dialog;

	public LASDivideByReturnNumber2Action(boolean isFrameAction, AppMediator appMediator) {
		super(MENU_NAME, isFrameAction, appMediator);
	}

	/**
	 * Either check can set the license flag; neither one sets it to false, so otherwise the flag
	 * keeps whatever value it already had.
	 */
	private void processCheckLicense() {
		if (OptOpt.optionAerotech()) {
			super.hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			super.hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user may still go on; declining the confirmation returns false and
		// stops the action.
		if (!super.hasLicense) {
			// ライセンスがない.
			if (!appMediator
					.showConfirmDialog(MENU_NAME,
							"ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}

		String title = Util.getClassName();
		LandFrame parentComponent = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-run initialize,
		// so the window keeps its position.
		if (lasDivideByReturnNumber2Dialog == null) {
			lasDivideByReturnNumber2Dialog = new LASDivideByReturnNumber2Dialog(
					MENU_NAME, title, null, appMediator);
			lasDivideByReturnNumber2Dialog.initialize();
			lasDivideByReturnNumber2Dialog.pack();
			lasDivideByReturnNumber2Dialog.setLocationToCenter(parentComponent);
		} else {
			lasDivideByReturnNumber2Dialog.initialize();
		}
		lasDivideByReturnNumber2Dialog.setVisible(true);
		if (!lasDivideByReturnNumber2Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Batch variant: it shows no confirmation and no dialog, and takes the settings from iniFile;
	 * when the dialog is reused, updateIni loads the new file before initialize.
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		String title = Util.getClassName();
		LandFrame parentComponent = appMediator.getLandFrame();
		if (lasDivideByReturnNumber2Dialog == null) {
			lasDivideByReturnNumber2Dialog = new LASDivideByReturnNumber2Dialog(
					MENU_NAME, title, iniFile, appMediator);
			lasDivideByReturnNumber2Dialog.initialize();
			lasDivideByReturnNumber2Dialog.pack();
			lasDivideByReturnNumber2Dialog.setLocationToCenter(parentComponent);
		} else {
			lasDivideByReturnNumber2Dialog.updateIni(true, iniFile);
			lasDivideByReturnNumber2Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo cI, CheckInfo cI2, Rect3d rect3dLimit) {
		// Returns true whatever happens; problems are reported only through landReport.
		process01(cI, cI2, rect3dLimit);
		return true;
	}

	public void process01(CheckInfo cI, CheckInfo cI2, Rect3d rect3dLimit) {
		// A missing license is reported but does not stop processing; the flag is later passed to
		// the writer.
		if (!super.hasLicense) {
			// ライセンスがない.
			super.landReport.report(4, super.menuName
					+ " - ライセンスが設定されていません");
		}
		try {
			process02(cI, cI2, rect3dLimit);
		} finally {
			arrayListLasPoint_private = null;
		}
	}

	public void process02(CheckInfo cI, CheckInfo cI2, Rect3d rect3dLimit) {
		// The memory options are only logged here; process04 asks the dialog again to choose the
		// read path.
		boolean isMemoryLot = lasDivideByReturnNumber2Dialog.isMemoryLot();
		boolean isMemoryFew = lasDivideByReturnNumber2Dialog.isMemoryFew();
		super.landReport
				.report(3, "メモリ使用量、処理時間 : 多い、短い = " + isMemoryLot);
		super.landReport.report(3, "メモリ使用量、処理時間 : 少ない、長い = "
				+ isMemoryFew);

		// The flags are copied once, so the per-point code reads fields rather than calling the
		// dialog for every point.
		isSaveLasSingle = lasDivideByReturnNumber2Dialog.isSaveLasSingle();
		isSaveLasFirst = lasDivideByReturnNumber2Dialog.isSaveLasFirst();
		isSaveLasLast = lasDivideByReturnNumber2Dialog.isSaveLasLast();
		isSaveLasOther = lasDivideByReturnNumber2Dialog.isSaveLasOther();
		isSaveLasZero = lasDivideByReturnNumber2Dialog.isSaveLasZero();
		isSaveLasUnknown = lasDivideByReturnNumber2Dialog.isSaveLasUnknown();
		super.landReport
				.report(3, "LAS(.las)ファイル出力　１／１　（return number = 1　、　number of return = 1） = "
						+ isSaveLasSingle);
		super.landReport
				.report(3, "LAS(.las)ファイル出力　ファーストパルス　１／１以外　1/2,1/3,1/4,... = "
						+ isSaveLasFirst);
		super.landReport
				.report(3, "LAS(.las)ファイル出力　ラストパルス　１／１以外　2/2,3/3,4/4,... = "
						+ isSaveLasLast);
		super.landReport
				.report(3, "LAS(.las)ファイル出力　アザーパルス　2/3,2/4,3/4,... = "
						+ isSaveLasOther);
		super.landReport
				.report(3, "LAS(.las)ファイル出力　記録なし （ return number = 0 , number of return = 0 ） = "
						+ isSaveLasZero);
		super.landReport.report(3, "LAS(.las)ファイル出力　その他 = "
				+ isSaveLasUnknown);

		// Logged only; process10 and process20 query the dialog again when they build the output
		// header data.
		boolean isVariableLengthRecords = lasDivideByReturnNumber2Dialog
				.isVariableLengthRecords();
		super.landReport.report(3, "Variable Length Records (VLRs) をコピーする = "
				+ isVariableLengthRecords);

		process03(cI, cI2, rect3dLimit);
	}

	public void process03(CheckInfo cI, CheckInfo cI2, Rect3d rect3dLimit) {
		boolean isFileOrFolder = lasDivideByReturnNumber2Dialog
				.isFileOrFolderFile();
		// In file mode the input field holds a LAS file path; in folder mode the same field holds
		// a folder.
		if (isFileOrFolder) {
			// ファイルモード.
			String openLasFileField = lasDivideByReturnNumber2Dialog
					.getOpenLas();
			if (openLasFileField == null || openLasFileField.length() == 0) {
				super.landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File openLasFile = new File(openLasFileField);
			if (!openLasFile.exists()) {
				super.landReport.report(4, openLasFile.getAbsolutePath() + "がありません");
				return;
			}
			// After the plain existence test, FileFileUtil runs its own check and does its own
			// reporting.
			if (!FileFileUtil.isExistFile(openLasFile, super.landReport)) {
				return;
			}
			File saveLasFile = null;
			String saveLasFileField = lasDivideByReturnNumber2Dialog
					.getSaveLas();
			// Output is optional: with an empty field, saveLasFile stays null and the file is
			// classified and counted but nothing is written. A name such as "out" becomes
			// "out.las" when the extension is not the same as ".las".
			if (saveLasFileField != null && saveLasFileField.length() > 0) {
				if (!StringUtil.isSameExtension(saveLasFileField, ".las")) {
					saveLasFileField = saveLasFileField + ".las";
				}
				saveLasFile = new File(saveLasFileField);
			}

			// The trailing space separates the file name from later progress text.
			String measureString0Local = openLasFile.getName() + " ";
			process04(measureString0Local, openLasFile, saveLasFile, cI);
		} else {
			// フォルダモード.
			String openFolderFileField = lasDivideByReturnNumber2Dialog
					.getOpenLas();
			if (openFolderFileField == null || openFolderFileField.length() == 0) {
				super.landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File openLasFolder = new File(openFolderFileField);
			if (!openLasFolder.exists()) {
				super.landReport.report(4, openLasFolder + " フォルダがありません");
				return;
			}
			if (!openLasFolder.isDirectory()) {
				super.landReport.report(4, openLasFolder + " フォルダではありません");
				return;
			}
			// An empty or null listing stops the run before any output folder is checked.
			File f1[] = LASFileUtil.listupLasFiles(openLasFolder,
					super.landReport);
			if (f1 == null || f1.length == 0) {
				super.landReport.report(4, openLasFolder
						+ " フォルダに.lasファイルがありません");
				return;
			}

			super.landReport.report(3, "入力フォルダ "
					+ openLasFolder.getAbsolutePath());

			File saveLasFolder = null;
			String saveLasFolderField = lasDivideByReturnNumber2Dialog
					.getSaveLas();
			// The output folder must already exist and be a directory; it is never created here.
			if (saveLasFolderField != null && saveLasFolderField.length() > 0) {
				// 出力フォルダが指定されている.
				saveLasFolder = new File(saveLasFolderField);
				if (!saveLasFolder.exists()) {
					super.landReport.report(4, saveLasFolder.getAbsolutePath()
							+ " がありません");
					return;
				} else {
					if (!saveLasFolder.isDirectory()) {
						// ファイルの可能性がある.
						super.landReport.report(4, saveLasFolder
								.getAbsolutePath() + " はフォルダではありません");
						return;
					}
					super.landReport.report(3, "出力フォルダ "
							+ saveLasFolder.getAbsolutePath());
				}
			}
			String appendPostfix = lasDivideByReturnNumber2Dialog.getAppendPostfix();
			// The progress fields are reset for each file, so the display shows "i / n name", for
			// example "2 / 5 b.las".
			for (int i = 0; i < f1.length; i++) {
				super.measureString0 = (i + 1) + " / " + f1.length + " "
						+ f1[i].getName();
				super.measureString1 = null;
				super.measureCountAll = 0;
				super.measureCountCurrent = 0;

				String measureString0Local = (i + 1) + " / " + f1.length + " "
						+ f1[i].getName() + " ";
				// Output name is the body name plus the dialog postfix plus ".las"; body "a" with
				// postfix "_1st" gives "a_1st.las".
				String bodyNameString = StringUtil.getBodyName(f1[i].getName());
				String saveFilePathExtension = appendPostfix;
				String saveLasFilename = bodyNameString + saveFilePathExtension
						+ ".las";
				File saveLasFile = null;
				if (saveLasFolder != null) {
					saveLasFile = new File(saveLasFolder, saveLasFilename);
				}
				process04(measureString0Local, f1[i], saveLasFile, cI);
				// Collects garbage between files so the previous file's points can be freed.
				// Cancel is checked only after a file finishes, so the current file always
				// completes.
				System.gc();
				appMediator.updateMemoryStatus();
				if (super.measureCanceled) {
					break;
				}
			}
		}
	}

	private void process04(String measureString0Local, File openLasFile1,
			File saveLasFile1, CheckInfo cI2) {
		// Reset for each file so the reports show per-file counts, not running totals.
		countSingle = 0;
		countFirst = 0;
		countLast = 0;
		countOther = 0;
		countZero = 0;
		countUnknown = 0;

		super.measureString0 = measureString0Local;

		// Only isMemoryLot is consulted: when it is false the streaming path runs, whatever
		// isMemoryFew says.
		if (lasDivideByReturnNumber2Dialog.isMemoryLot()) {
			process10(openLasFile1, saveLasFile1, cI2);
		} else {
			process20(openLasFile1, saveLasFile1, cI2);
		}
		appMediator.updateMemoryStatus();
	}

	// 全点を配列に読み込む。メモリを多く使い、処理時間は短い.
	private void process10(File openLasFile1, File saveLasFile1, CheckInfo cI2) {
		// The whole file is loaded; a null result or null point array is logged to ErrorLog only,
		// with no user report.
		LASData lasData = LASReaderUtil.readLasFile(openLasFile1, null,
				super.landReport, false, appMediator.getLandFrame());
		if (lasData == null) {
			ErrorLog.println("LASDivideByReturnNumber2Action::process04 null lasData");
			return;
		}
		LASPoint[] lasPointSource = lasData.getLasPoint();
		if (lasPointSource == null) {
			ErrorLog.println("LASDivideByReturnNumber2Action::process04 null lasPoint");
			return;
		}
		appMediator.showReportLastRow();
		// Capacity equals the total point count, so the list never has to grow.
		ArrayList lasPointArrayList = new ArrayList(
				lasPointSource.length);
		for (int i = 0; i < lasPointSource.length; i++) {
			int returnNumberClass = lasPointSource[i].getReturnNumberClass();
			// Counting and selection are separate: a class-2 point with isSaveLasFirst false still
			// raises countFirst but is not kept. Values outside 0 to 5 are logged and are neither
			// counted nor kept.
			switch (returnNumberClass) {
			case 1: // Single
				if (isSaveLasSingle) {
					lasPointArrayList.add(lasPointSource[i]);
				}
				countSingle++;
				break;
			case 2: // First
				if (isSaveLasFirst) {
					lasPointArrayList.add(lasPointSource[i]);
				}
				countFirst++;
				break;
			case 3: // Last
				if (isSaveLasLast) {
					lasPointArrayList.add(lasPointSource[i]);
				}
				countLast++;
				break;
			case 4: // Other
				if (isSaveLasOther) {
					lasPointArrayList.add(lasPointSource[i]);
				}
				countOther++;
				break;
			case 5: // Zero
				if (isSaveLasZero) {
					lasPointArrayList.add(lasPointSource[i]);
				}
				countZero++;
				break;
			case 0: // Unknown
				if (isSaveLasUnknown) {
					lasPointArrayList.add(lasPointSource[i]);
				}
				countUnknown++;
				break;
			default:
				ErrorLog.println("LASDivideByReturnNumber2Action::process10 returnNumberClass = " + returnNumberClass);
				break;
			}
		}

		super.landReport.report(3, " １／１の点数 = " + Fmt.insertComma(countSingle));
		super.landReport.report(3, " ファーストパルスの点数 = "
				+ Fmt.insertComma(countFirst));
		super.landReport.report(3, " ラストパルスの点数 = "
				+ Fmt.insertComma(countLast));
		super.landReport.report(3, " アザーパルスの点数 = "
				+ Fmt.insertComma(countOther));
		super.landReport
				.report(3, " 記録なしの点数 = " + Fmt.insertComma(countZero));
		super.landReport.report(3, " その他の点数 = " + Fmt.insertComma(countUnknown));
		appMediator.showReportLastRow();

		// With no matching points, a warning is reported and no file is written, even when an
		// output path is set.
		if (lasPointArrayList.isEmpty()) {
			super.landReport.report(4, openLasFile1.getAbsolutePath()
					+ " 該当するポイントがありません");
			return;
		}

		LASPoint[] lasPointArray = LASPointUtil
				.systemArraycopy(lasPointArrayList);
		LASHeader lasHeader = lasData.getLasHeader();

		// The generation-software bytes are passed only when the dialog option is set; otherwise
		// null goes to the writer.
		byte[] bytesGenerationSoftware = null;
		if (lasDivideByReturnNumber2Dialog.isGenerationSoftwareOpen()) {
			bytesGenerationSoftware = lasHeader.getGenerationSoftware0();
		}

		int pointDataFormatID = lasHeader.getPointDataFormatID1();

		// The VLR count and bytes are copied from the source header only when requested; otherwise
		// 0 and null are passed.
		long numberOfVariableLengthRecords = 0;
		byte[] variableLengthRecord = null;
		if (lasDivideByReturnNumber2Dialog.isVariableLengthRecords()) {
			numberOfVariableLengthRecords = lasHeader
					.getNumberOfVariableLengthRecords();
			variableLengthRecord = lasHeader.getVariableLengthRecord();
		}

		if (saveLasFile1 != null) {
			super.measureString1 = "保存 " + saveLasFile1.getAbsolutePath();
			LASWriter lasWriter = new LASWriter();
			int saveLasFileReturn1 = lasWriter
					.saveLasFile1(lasHeader, lasPointArray,
							bytesGenerationSoftware,
							numberOfVariableLengthRecords, pointDataFormatID,
							variableLengthRecord, saveLasFile1, super.hasLicense, this);
			// The save is reported only when the writer returns a positive value.
			if (saveLasFileReturn1 > 0) {
				super.landReport.reportSave(saveLasFile1, "点数="
						+ Fmt.insertComma(lasPointArray.length));
			}
			appMediator.showReportLastRow();
		}
	}

	// 点を1つずつ読み込み、抽出する点だけを保持する。メモリを節約し、処理時間は長い.
	private void process20(File openLasFile1, File saveLasFile1, CheckInfo cI2) {
		try {
			// Must exist before readLasFile starts, because the callback adds points to it while
			// the file is read; the starting capacity is one million.
			arrayListLasPoint_private = new ArrayList(1000000);
			LASReader lasReader = new LASReader();
			// Registers this object as the reader's point processor so that points reach
			// processLasPoint.
			lasReader.setLasPointProcessable(this);
			LandFrame parentComponent = appMediator.getLandFrame();
			boolean result = lasReader.readLasFile(openLasFile1, null,
					super.landReport, false, parentComponent);
			// A failed read is logged only; the counts are not reported.
			if (!result) {
				ErrorLog.println("LASDivideByReturnNumber2Action::process20 fail readLasFile");
				return;
			}

			super.landReport.report(3, " １／１の点数 = " + Fmt.insertComma(countSingle));
			super.landReport.report(3, " ファーストパルスの点数 = "
					+ Fmt.insertComma(countFirst));
			super.landReport.report(3, " ラストパルスの点数 = "
					+ Fmt.insertComma(countLast));
			super.landReport.report(3, " アザーパルスの点数 = "
					+ Fmt.insertComma(countOther));
			super.landReport.report(3, " 記録なしの点数 = "
					+ Fmt.insertComma(countZero));
			super.landReport.report(3, " その他の点数 = "
					+ Fmt.insertComma(countUnknown));

			if (arrayListLasPoint_private.isEmpty()) {
				Chk.wrt("LASDivideByReturnNumber2Action::process20 arrayListLasPoint_private is empty");
				super.landReport.report(4, openLasFile1.getAbsolutePath()
						+ " 該当するポイントがありません");
				return;
			}

			LASPoint[] lasPointArray = LASPointUtil
					.systemArraycopy(arrayListLasPoint_private);
			// The header comes from the reader after the read, since this path has no LASData
			// object.
			LASHeader lasHeader = lasReader.getLasHeader();

			byte[] bytesGenerationSoftware = null;
			if (lasDivideByReturnNumber2Dialog.isGenerationSoftwareOpen()) {
				bytesGenerationSoftware = lasHeader.getGenerationSoftware0();
			}

			long bytesVariableLengthRecords = 0;
			byte[] variableLengthRecord = null;
			if (lasDivideByReturnNumber2Dialog.isVariableLengthRecords()) {
				bytesVariableLengthRecords = lasHeader
						.getNumberOfVariableLengthRecords();
				variableLengthRecord = lasHeader.getVariableLengthRecord();
			}

			int pointDataFormatID = lasHeader.getPointDataFormatID1();
			if (saveLasFile1 != null) {
				super.measureString1 = "保存 " + saveLasFile1.getAbsolutePath();
				LASWriter lasWriter = new LASWriter();
				int saveLasFileReturn1 = lasWriter
						.saveLasFile1(lasHeader, lasPointArray,
								bytesGenerationSoftware,
								bytesVariableLengthRecords, pointDataFormatID,
								variableLengthRecord, saveLasFile1, super.hasLicense, this);
				if (saveLasFileReturn1 > 0) {
					super.landReport.reportSave(saveLasFile1, "点数="
							+ Fmt.insertComma(lasPointArray.length));
				}
				appMediator.showReportLastRow();
			}
		} finally {
			arrayListLasPoint_private = null;
		}
	}

	@Override
	public void processLasPoint(LASPoint lasPoint) {
		// The first switch counts every point in classes 0 to 5; the second decides whether to
		// keep it, so an out-of-range value is logged twice.
		int returnNumberClass = lasPoint.getReturnNumberClass();
		switch (returnNumberClass) {
		case 1: // Single
			countSingle++;
			break;
		case 2: // First
			countFirst++;
			break;
		case 3: // Last
			countLast++;
			break;
		case 4: // Other
			countOther++;
			break;
		case 5: // Zero
			countZero++;
			break;
		case 0: // Unknown
			countUnknown++;
			break;
		default:
			ErrorLog.println("LASDivideByReturnNumber2Action::processLasPoint returnNumberClass = " + returnNumberClass);
			break;
		}

		// Selection depends on the flags snapshotted in process02, and the list must be non-null,
		// which holds only while process20 is running.
		switch (returnNumberClass) {
		case 1: // Single
			if (isSaveLasSingle) {
				arrayListLasPoint_private.add(lasPoint);
			}
			break;
		case 2: // First
			if (isSaveLasFirst) {
				arrayListLasPoint_private.add(lasPoint);
			}
			break;
		case 3: // Last
			if (isSaveLasLast) {
				arrayListLasPoint_private.add(lasPoint);
			}
			break;
		case 4: // Other
			if (isSaveLasOther) {
				arrayListLasPoint_private.add(lasPoint);
			}
			break;
		case 5: // Zero
			if (isSaveLasZero) {
				arrayListLasPoint_private.add(lasPoint);
			}
			break;
		case 0: // Unknown
			if (isSaveLasUnknown) {
				arrayListLasPoint_private.add(lasPoint);
			}
			break;
		default:
			ErrorLog.println("LASDivideByReturnNumber2Action::processLasPoint returnNumberClass = " + returnNumberClass);
			break;
		}
	}
}
