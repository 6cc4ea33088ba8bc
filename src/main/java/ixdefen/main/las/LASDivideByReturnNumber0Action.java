/*
 * Splits LAS point data into up to five output LAS files, grouped by each point's return number
 * class. The groups are first pulse, last pulse, other pulse, no record and unknown, and a class 1
 * point goes into both the first and the last group. process02 checks the dialog settings and then
 * calls process03 for each input file, either one file or every .las file in a folder. process03
 * picks process10, which loads the whole file once and sorts its points into lists, or process20,
 * which streams the file through processLasPoint: one counting pass, then one collecting pass for
 * each group that has an output. The streaming path uses the shared fields mode, selectedPoints
 * and the five counters, and selectedPoints must be null for counting and non-null for collecting.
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
 * LASを点のReturnNumberで分割
 */
public class LASDivideByReturnNumber0Action extends WelraTroAction implements LASPointProcessable {

	/**
	 * シリアルバージョンID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "LASを点のReturnNumberで分割";

	/**
	 * ファーストパルス
	 */
	private static final int MODE_0_FIRST = 0;

	/**
	 * ラストパルス
	 */
	private static final int MODE_1_LAST = 1;

	/**
	 * アザーパルス
	 */
	private static final int MODE_2_OTHER = 2;

	/**
	 * 記録なし
	 */
	private static final int MODE_3_ZERO = 3;

	/**
	 * その他
	 */
	private static final int MODE_4_UNKNOWN = 4;

	/**
	 * モード種類数
	 */
	private static final int MODE_LENGTH_5 = 5;

	// 2回目以降の読み込みで集める点の種類
	private int mode;

	/**
	 * Points in the first pulse group found by the counting pass of process20, meaning points of
	 * class 1 or 2; it also sets the capacity of the first pulse collecting list.
	 */
	private int countFirst = 0;

	/**
	 * Points in the last pulse group found by the counting pass, meaning points of class 1 or 3,
	 * so a class 1 point is counted both here and in countFirst.
	 */
	private int countLast = 0;

	/**
	 * Points of class 4 found by the counting pass.
	 */
	private int countOther = 0;

	/**
	 * Points of class 5 found by the counting pass.
	 */
	private int countZero = 0;

	/**
	 * Points of class 0 found by the counting pass; values outside 0 to 5 are not counted in any
	 * of the five counters.
	 */
	private int countUnknown = 0;

	// null のときは点数のカウント、null でないときは mode の点を集める
	private ArrayList selectedPoints = null;

	/**
	 * Built on the first call to processDialog or processDialogForBatch and reused after that;
	 * every option read by process02, process03, process10 and process20 comes from this dialog,
	 * so one of those two methods must run before process00.
	 */
	private LASDivideByReturnNumber0Dialog lasDivideByReturnNumber0Dialog;

	/**
	 * Passes the menu name, batch flag and mediator to the superclass, which supplies appMediator,
	 * landReport and the measure fields used below.
	 */
	public LASDivideByReturnNumber0Action(boolean batch, AppMediator am) {
		super(MENU_NAME, batch, am);
	}
	
	/**
	 * ライセンスチェックのprocess
	 */
	private void processCheckLicense() {

		// In this class hasLicense is only ever set to true here; nothing in the shown code sets
		// it back to false.
		if (AppOpt.isLicenseOK()) {
		
			hasLicense = true;
		}
	}
	
	@Override
	public boolean processDialog() {
		processCheckLicense();

		// Without a license the user may still go on after confirming; declining returns false so
		// that no processing starts.
		if (false == hasLicense) {
			
			if (false == appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません")) {
				
				return false;
			}
		}
		String menuName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog; later calls only run initialize
		// again, so the dialog keeps its size and position.
		if (lasDivideByReturnNumber0Dialog == null) {

			lasDivideByReturnNumber0Dialog = new LASDivideByReturnNumber0Dialog(MENU_NAME, menuName, null, appMediator);
			lasDivideByReturnNumber0Dialog.initialize();
			lasDivideByReturnNumber0Dialog.pack();
			lasDivideByReturnNumber0Dialog.setLocationToCenter(landFrame);
		
		} else {

			lasDivideByReturnNumber0Dialog.initialize();
		}
		lasDivideByReturnNumber0Dialog.setVisible(true);
		
		// The result reflects only whether the user confirmed the dialog, and a cancelled dialog
		// stops the action.
		if (false == lasDivideByReturnNumber0Dialog.isOK()) {

			return false;
		}
		return true;
	}

	/**
	 * This prepares the dialog from iniFile without showing it. A reused dialog reloads its
	 * settings through updateIni before initialize.
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		// The batch path never calls processDialog, so the license check is repeated here to set
		// hasLicense before processing.
		processCheckLicense();
		String menuName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (lasDivideByReturnNumber0Dialog == null) {

			lasDivideByReturnNumber0Dialog = new LASDivideByReturnNumber0Dialog(MENU_NAME, menuName, iniFile, appMediator);
			lasDivideByReturnNumber0Dialog.initialize();
			lasDivideByReturnNumber0Dialog.pack();
			lasDivideByReturnNumber0Dialog.setLocationToCenter(landFrame);
		
		} else {
			
			lasDivideByReturnNumber0Dialog.updateIni(true, iniFile);
			lasDivideByReturnNumber0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

		// Returns true even when process02 stopped early because of a bad input or output path;
		// those problems appear only in the report.
		process01(checkInfo, confirmInfo, rect3d);
		return true;
	}

	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

		// ライセンスが設定されているか判定
		if (false == hasLicense) {
			
			// A missing license is only reported and the run continues; hasLicense is later passed
			// to every saveLasFile1 call.
			landReport.report(
					4,
					menuName + " - ライセンスが設定されていません");
		}
		// The finally block clears selectedPoints even when process02 throws, so processLasPoint
		// starts the next run in counting mode.
		try {

			process02(checkInfo, confirmInfo, rect3d);
		} finally {

			selectedPoints = null;
		}
	}

	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

		// memoryFew is only reported; the branch taken in process03 depends only on isMemoryLot.
		boolean memoryLot = lasDivideByReturnNumber0Dialog.isMemoryLot();
		boolean memoryFew = lasDivideByReturnNumber0Dialog.isMemoryFew();
 		landReport.report(
				3,
				"メモリ使用量、処理時間 : 多い、短い = " + memoryLot);
		landReport.report(
				3,
				"メモリ使用量、処理時間 : 少ない、長い = " + memoryFew);

		boolean variableLengthRecords = lasDivideByReturnNumber0Dialog.isVariableLengthRecords();
		landReport.report(
				3,
				"Variable Length Records (VLRs) をコピーする = " + variableLengthRecords);

		boolean isFileOrFolderFile = lasDivideByReturnNumber0Dialog.isFileOrFolderFile();

		// In folder mode each output setting names a folder, and every input file is written under
		// its own name into each chosen output folder.
		if (false == isFileOrFolderFile) {
			// isFileOrFolderFile
			// false フォルダ指定

			String inputLasFolderStr = lasDivideByReturnNumber0Dialog.getOpenLas();

			// A null or empty input path ends the run before anything is read.
			if (inputLasFolderStr == null || inputLasFolderStr.length() == 0) {
				
				landReport.report(
						4,
						"入力フォルダが指定されていません");
				return;
			}
			File inputLasFolder = new File(inputLasFolderStr);

			if (false == inputLasFolder.exists()) {
				
				landReport.report(
						4,
						inputLasFolder + " フォルダがありません");
				return;
			}

			if (false == inputLasFolder.isDirectory()) {
				
				landReport.report(
						4,
						inputLasFolder + " フォルダではありません");
				return;
			}
			// Stops with a report when the listing is null or empty, so the loop below always has
			// at least one file.
			File[] listLasFile = LASFileUtil.listupLasFiles(
					inputLasFolder,
					landReport);

			if (listLasFile == null || listLasFile.length == 0) {
				
				landReport.report(
						4,
						inputLasFolder + " フォルダに.lasファイルがありません");
				return;
			}

			landReport.report(
					3,
					"入力フォルダ " + inputLasFolder.getAbsolutePath());

			// フォルダ
			File outLasFirstFolder = null;
			// An empty output setting only leaves that group unwritten, but a path that is missing
			// or is not a folder aborts the whole run before any file is processed.
			String saveLasFirstFolderStr = lasDivideByReturnNumber0Dialog.getSaveLasFirst();

			if (saveLasFirstFolderStr != null && saveLasFirstFolderStr.length() > 0) {
				
				outLasFirstFolder = new File(saveLasFirstFolderStr);

				if (false == outLasFirstFolder.exists()) {
					
					landReport.report(
							4,
							outLasFirstFolder.getAbsolutePath() + " がありません");
					return;
				}

				if (false == outLasFirstFolder.isDirectory()) {
					
					landReport.report(
							4,
							outLasFirstFolder.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(
						3,
						"出力フォルダ " + outLasFirstFolder.getAbsolutePath());
			}

			File outLasLastFolder = null;
			String saveLasLastFolderStr = lasDivideByReturnNumber0Dialog.getSaveLasLast();

			if (saveLasLastFolderStr != null && saveLasLastFolderStr.length() > 0) {
				
				outLasLastFolder = new File(saveLasLastFolderStr);

				if (false == outLasLastFolder.exists()) {
					
					landReport.report(
							4,
							outLasLastFolder.getAbsolutePath() + " がありません");
					return;
				}

				if (false == outLasLastFolder.isDirectory()) {
					
					landReport.report(
							4,
							outLasLastFolder.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(
						3,
						"出力フォルダ " + outLasLastFolder.getAbsolutePath());
			}

			File outLasOtherFolder = null;
			String saveLasOtherFolderStr = lasDivideByReturnNumber0Dialog.getSaveLasOther();

			if (saveLasOtherFolderStr != null && saveLasOtherFolderStr.length() > 0) {
				
				outLasOtherFolder = new File(saveLasOtherFolderStr);

				if (false == outLasOtherFolder.exists()) {
					
					landReport.report(
							4,
							outLasOtherFolder.getAbsolutePath() + " がありません");
					return;
				}

				if (false == outLasOtherFolder.isDirectory()) {
					
					landReport.report(
							4,
							outLasOtherFolder.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(
						3,
						"出力フォルダ " + outLasOtherFolder.getAbsolutePath());
			}

			File outLasZeroFolder = null;
			String saveLasZeroFolderStr = lasDivideByReturnNumber0Dialog.getSaveLasZero();

			if (saveLasZeroFolderStr != null && saveLasZeroFolderStr.length() > 0) {
				
				outLasZeroFolder = new File(saveLasZeroFolderStr);

				if (false == outLasZeroFolder.exists()) {
					
					landReport.report(
							4,
							outLasZeroFolder.getAbsolutePath() + " がありません");
					return;
				}

				if (false == outLasZeroFolder.isDirectory()) {
					
					landReport.report(
							4,
							outLasZeroFolder.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(
						3,
						"出力フォルダ " + outLasZeroFolder.getAbsolutePath());
			}

			File outLasUnknownFolder = null;
			String saveLasUnknownFolderStr = lasDivideByReturnNumber0Dialog.getSaveLasUnknown();

			if (saveLasUnknownFolderStr != null && saveLasUnknownFolderStr.length() > 0) {
				
				outLasUnknownFolder = new File(saveLasUnknownFolderStr);

				if (false == outLasUnknownFolder.exists()) {
					
					landReport.report(
							4,
							outLasUnknownFolder.getAbsolutePath() + " がありません");
					return;
				}

				if (false == outLasUnknownFolder.isDirectory()) {
					
					landReport.report(
							4,
							outLasUnknownFolder.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(
						3,
						"出力フォルダ " + outLasUnknownFolder.getAbsolutePath());
			}

			// The progress fields are reset for each file, and measureString0 is overwritten with
			// the same text again in process03.
			for (int ii = 0; ii < listLasFile.length; ii++) {
				
				measureString0 = (ii + 1) + " / " + listLasFile.length + " " + listLasFile[ii].getName();
				measureString1 = null;
				measureCountAll = 0L;
				measureCountCurrent = 0L;
				
				// For example, the third of ten files named a.las gives "3 / 10 a.las ".
				String progressText =
						(ii + 1) + " / " + listLasFile.length
						+ " " + listLasFile[ii].getName() + " ";
				String inputFileNameStr = listLasFile[ii].getName();

				File outFileFirst = null;
				
				if (outLasFirstFolder != null) {

					outFileFirst = new File(outLasFirstFolder, inputFileNameStr);
				}

				File outFileLast = null;
				
				if (outLasLastFolder != null) {

					outFileLast = new File(outLasLastFolder, inputFileNameStr);
				}

				File outFileOther = null;
				
				if (outLasOtherFolder != null) {

					outFileOther = new File(outLasOtherFolder, inputFileNameStr);
				}

				File outFileZero = null;
				
				if (outLasZeroFolder != null) {

					outFileZero = new File(outLasZeroFolder, inputFileNameStr);
				}

				File outFileUnknown = null;
				
				if (outLasUnknownFolder != null) {

					outFileUnknown = new File(outLasUnknownFolder, inputFileNameStr);
				}

				// ファイル単位の分割
				process03(
						progressText,
						listLasFile[ii],
						outFileFirst,
						outFileLast,
						outFileOther,
						outFileZero,
						outFileUnknown,
						checkInfo);
				
				// Asks the JVM to reclaim the previous file's points before the next file is
				// loaded, then refreshes the memory display.
				System.gc();
				appMediator.updateMemoryStatus();

				// Cancellation is checked only after a file is fully split, so the current file
				// always finishes before the loop stops.
				if (measureCanceled) {
					
					// 計測をキャンセルしたとき
					return;
				}
			}
		} else {
			// isFileOrFolderFile
			// true ファイル指定

			String inputLasFileStr = lasDivideByReturnNumber0Dialog.getOpenLas();

			// File mode checks only the input path; output paths are not checked for existence,
			// unlike folder mode.
			if (inputLasFileStr == null || inputLasFileStr.length() == 0) {
				
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File inputLasFile = new File(inputLasFileStr);

			if (false == inputLasFile.exists()) {
				
				landReport.report(4, inputLasFile.getAbsolutePath() + "がありません");
				return;
			}

			// This second check reports its own problem, so nothing more is reported here.
			if (false == FileFileUtil.isExistFile(inputLasFile, landReport)) {

				return;
			}

			File outLasFileFirst = null;
			
			String saveLasFileFirstStr = lasDivideByReturnNumber0Dialog.getSaveLasFirst();

			// An output without the .las extension gets one added, so "first" becomes "first.las";
			// an empty setting leaves that group unwritten.
			if (saveLasFileFirstStr != null && saveLasFileFirstStr.length() > 0) {
				
				// 拡張子が付いていなければ、付ける
				if (false == StringUtil.isSameExtension(saveLasFileFirstStr, ".las")) {
					
					saveLasFileFirstStr += ".las";
				}
				outLasFileFirst = new File(saveLasFileFirstStr);
			}

			File outLasFileLast = null;
			
			String saveLasFileLastStr = lasDivideByReturnNumber0Dialog.getSaveLasLast();

			if (saveLasFileLastStr != null && saveLasFileLastStr.length() > 0) {
				
				// 拡張子が付いていなければ、付ける
				if (false == StringUtil.isSameExtension(saveLasFileLastStr, ".las")) {
					
					saveLasFileLastStr += ".las";
				}
				outLasFileLast = new File(saveLasFileLastStr);
			}

			File outLasFileOther = null;
			
			String saveLasFileOtherStr = lasDivideByReturnNumber0Dialog.getSaveLasOther();

			if (saveLasFileOtherStr != null && saveLasFileOtherStr.length() > 0) {
				
				// 拡張子が付いていなければ、付ける
				if (false == StringUtil.isSameExtension(saveLasFileOtherStr, ".las")) {
					
					saveLasFileOtherStr += ".las";
				}
				outLasFileOther = new File(saveLasFileOtherStr);
			}

			File outLasFileZero = null;
			
			String saveLasFileZeroStr = lasDivideByReturnNumber0Dialog.getSaveLasZero();

			if (saveLasFileZeroStr != null && saveLasFileZeroStr.length() > 0) {
				
				// 拡張子が付いていなければ、付ける
				if (false == StringUtil.isSameExtension(saveLasFileZeroStr, ".las")) {
					
					saveLasFileZeroStr += ".las";
				}
				outLasFileZero = new File(saveLasFileZeroStr);
			}

			File outLasFileUnknown = null;
			
			String saveLasFileUnknownStr = lasDivideByReturnNumber0Dialog.getSaveLasUnknown();

			if (saveLasFileUnknownStr != null && saveLasFileUnknownStr.length() > 0) {
				
				// 拡張子が付いていなければ、付ける
				if (false == StringUtil.isSameExtension(saveLasFileUnknownStr, ".las")) {
					
					saveLasFileUnknownStr += ".las";
				}
				outLasFileUnknown = new File(saveLasFileUnknownStr);
			}

			// ファイル単位の分割
			process03(
					inputLasFile.getName() + " ",
					inputLasFile,
					outLasFileFirst,
					outLasFileLast,
					outLasFileOther,
					outLasFileZero,
					outLasFileUnknown,
					checkInfo);
		}
	}

	/**
	 * LASをモード分割
	 */
	private void process03(
			String progressText,
			File lasFile,
			File outLasFileFirst,
			File outLasFileLast,
			File outLasFileOther,
			File outLasFileZero,
			File outLasFileUnknown,
			CheckInfo checkInfo) {
		
		this.measureString0 = progressText;
		boolean memoryLot = lasDivideByReturnNumber0Dialog.isMemoryLot();

		// The memoryLot branch reads the file once but holds all points plus five lists; the other
		// branch holds only one group at a time but reads the file up to six times.
		if (memoryLot) {

			process10(
					lasFile,
					outLasFileFirst,
					outLasFileLast,
					outLasFileOther,
					outLasFileZero,
					outLasFileUnknown,
					checkInfo);
		} else {
			// メモリを少なく処理時間を長くする
			process20(
					lasFile,
					outLasFileFirst,
					outLasFileLast,
					outLasFileOther,
					outLasFileZero,
					outLasFileUnknown,
					checkInfo);
		}
	}

	/**
	 * メモリを多く処理時間を短く
	 */
	private void process10(
			File lasFile,
			File outLasFileFirst,
			File outLasFileLast,
			File outLasFileOther,
			File outLasFileZero,
			File outLasFileUnknown,
			CheckInfo checkInfo) {
		
		// LAS読み込み
		LASData lasData =
				LASReaderUtil.readLasFile(
						lasFile,
						null,
						landReport,
						false,
						appMediator.getLandFrame());

		// A failed read is logged and this file is skipped; in folder mode the caller goes on with
		// the next file.
		if (lasData == null) {

			ErrorLog.println("LASDivideByReturnNumber0Action::process03 null lasData");
			return;
		}
		LASPoint[] lasPoint = lasData.getLasPoint();

		if (lasPoint == null) {

			ErrorLog.println("LASDivideByReturnNumber0Action::process03 null lasPoint");
			return;
		}

		appMediator.showReportLastRow();
		// Each list is given the full point count as capacity so that no list grows while filling,
		// at the cost of five arrays the size of the file.
		ArrayList arrayListLasPointFirst = new  ArrayList(lasPoint.length);
		ArrayList arrayListLasPointLast = new ArrayList(lasPoint.length);
		ArrayList arrayListLasPointOther = new ArrayList(lasPoint.length);
		ArrayList arrayListLasPointZero = new ArrayList(lasPoint.length);
		ArrayList arrayListLasPointUnknown = new ArrayList(lasPoint.length);

		// Class 0 goes to unknown, 1 to both first and last, 2 to first, 3 to last, 4 to other and
		// 5 to no record; any other value is logged and the point is dropped from every output.
		for (int ii = 0; ii < lasPoint.length; ii++) {

			int returnNumberClass = lasPoint[ii].getReturnNumberClass();

			switch(returnNumberClass) {
			case 0:
				arrayListLasPointUnknown.add(lasPoint[ii]);
				break;
			case 1:
				arrayListLasPointFirst.add(lasPoint[ii]);
				arrayListLasPointLast.add(lasPoint[ii]);
				break;
			case 2:
				arrayListLasPointFirst.add(lasPoint[ii]);
				break;
			case 3:
				arrayListLasPointLast.add(lasPoint[ii]);
				break;
			case 4:
				arrayListLasPointOther.add(lasPoint[ii]);
				break;
			case 5:
				arrayListLasPointZero.add(lasPoint[ii]);
				break;
			default:
				ErrorLog.println("LASDivideByReturnNumber0Action::process10 returnNumberClass = " + returnNumberClass);
			}
		}

		landReport.report(
				3,
				" ファーストパルスの点数 = "
				+ Fmt.insertComma(arrayListLasPointFirst.size()));
		landReport.report(
				3,
				" ラストパルスの点数 = "
				+ Fmt.insertComma(arrayListLasPointLast.size()));
		landReport.report(
				3,
				" アザーパルスの点数 = "
				+ Fmt.insertComma(arrayListLasPointOther.size()));
		landReport.report(
				3,
				" 記録なしの点数 = "
				+ Fmt.insertComma(arrayListLasPointZero.size()));
		landReport.report(
				3,
				" その他の点数 = "
				+ Fmt.insertComma(arrayListLasPointUnknown.size()));
		// The total adds the list sizes, so class 1 points are counted twice; 100 points that are
		// all class 1 give a total of 200.
		landReport.report(
				3,
				" 合計 = " + Fmt.insertComma(
						arrayListLasPointFirst.size()
						+ arrayListLasPointLast.size()
						+ arrayListLasPointOther.size()
						+ arrayListLasPointZero.size()
						+ arrayListLasPointUnknown.size()));
		appMediator.showReportLastRow();

		// Each group is written only when an output file was given and its list is not empty, so
		// no empty LAS file is ever created.
		for (int ii = 0; ii < MODE_LENGTH_5; ii++) {

			File outLasFileModeObj = null;
			ArrayList arrayListLasPointModeObj = null;

			if (ii == MODE_0_FIRST) {

				if (outLasFileFirst != null
						&& false == arrayListLasPointFirst.isEmpty()) {
					outLasFileModeObj = outLasFileFirst;
					arrayListLasPointModeObj = arrayListLasPointFirst;
				}
			} else if (ii == MODE_1_LAST) {

				if (outLasFileLast != null
						&& false == arrayListLasPointLast.isEmpty()) {
					outLasFileModeObj = outLasFileLast;
					arrayListLasPointModeObj = arrayListLasPointLast;
				}
			} else if (ii == MODE_2_OTHER) {

				if (outLasFileOther != null
						&& false == arrayListLasPointOther.isEmpty()) {
					outLasFileModeObj = outLasFileOther;
					arrayListLasPointModeObj = arrayListLasPointOther;
				}
			} else if (ii == MODE_3_ZERO) {

				if (outLasFileZero != null
						&& false == arrayListLasPointZero.isEmpty()) {
					outLasFileModeObj = outLasFileZero;
					arrayListLasPointModeObj = arrayListLasPointZero;
				}
			} else if (ii == MODE_4_UNKNOWN) {

				if (outLasFileUnknown != null
						&& false == arrayListLasPointUnknown.isEmpty()) {
					outLasFileModeObj = outLasFileUnknown;
					arrayListLasPointModeObj = arrayListLasPointUnknown;
				}
			} else {
				// Unreachable while MODE_LENGTH_5 matches the five mode constants; it only logs
				// and moves on.
				ErrorLog.println("LASDivideByReturnNumber0Action::process10 mode ii=" + ii);
				continue;
			}

			if (outLasFileModeObj != null) {
				// Converts the list into the array form that saveLasFile1 takes.
				LASPoint[] selectedLasPoint = LASPointUtil.systemArraycopy(arrayListLasPointModeObj);

				// Every output file reuses the source file's header, and the writer receives it
				// together with the selected points.
				LASHeader lasHeader = lasData.getLasHeader();

				byte[] generationSoftware = null;
				// The generation software bytes from the source header are passed on only when
				// that option is set; otherwise null is passed.
				boolean isGenerationSoftwareOpen = lasDivideByReturnNumber0Dialog.isGenerationSoftwareOpen();

				if (isGenerationSoftwareOpen) {
					
					generationSoftware = lasHeader.getGenerationSoftware0();
				}
				
				// scanCount holds getPointDataFormatID1 of the source header and is passed to the
				// writer as it stands.
				int scanCount = lasHeader.getPointDataFormatID1();
				long variableLengthRecord = 0;
				byte[] vlr = null;
				boolean isVariableLengthRecords = lasDivideByReturnNumber0Dialog.isVariableLengthRecords();

				// VLRs are copied only when the option is set; otherwise a count of 0 and a null
				// record array are passed.
				if (isVariableLengthRecords) {
					
					variableLengthRecord = lasHeader.getNumberOfVariableLengthRecords();
					vlr = lasHeader.getVariableLengthRecord();
				}

				// Shows the output path in the progress display while saving.
				measureString1 = "保存 " + outLasFileModeObj.getAbsolutePath();
				// LAS 保存
				LASWriter lasWriter = new LASWriter();
				int pointCount = lasWriter.saveLasFile1(
						lasHeader,
						selectedLasPoint,
						generationSoftware,
						variableLengthRecord,
						scanCount,
						vlr,
						outLasFileModeObj,
						hasLicense,
						this);

				// The save is reported only when the writer returns a positive count, and the
				// count reported is the array length, not the writer's return value.
				if (pointCount > 0) {
					
					landReport.reportSave(
							outLasFileModeObj,
							"点数=" + Fmt.insertComma(selectedLasPoint.length));
				}
				appMediator.showReportLastRow();
			}
		}
	}

	/**
	 * メモリを少なく、処理時間を長く
	 */
	private void process20(
			File lasFile,
			File outLasFileFirst,
			File outLasFileLast,
			File outLasFileOther,
			File outLasFileZero,
			File outLasFileUnknown,
			CheckInfo checkInfo) {
		
		// 点数をカウント
		countFirst = 0;
		countLast = 0;
		countOther = 0;
		countZero = 0;
		countUnknown = 0;
		// A null selectedPoints puts processLasPoint into counting mode for the first pass.
		selectedPoints = null;

		// This first pass reads the whole file only to fill the five counters through
		// processLasPoint; no points are kept.
		LASReader lasReader = new LASReader();
		lasReader.setLasPointProcessable(this);

		LandFrame landFrame = appMediator.getLandFrame();

		boolean readLasFile = lasReader.readLasFile(lasFile, null, landReport, false, landFrame);

		// If the counting pass fails, the file is skipped and no output is written for it.
		if (false == readLasFile) {

			ErrorLog.println("LASDivideByReturnNumber0Action::process20 fail readLasFile");
			return;
		}
		landReport.report(
				3,
				" ファーストパルスの点数 = "
				+ Fmt.insertComma(countFirst));
		landReport.report(
				3,
				" ラストパルスの点数 = "
				+ Fmt.insertComma(countLast));
		landReport.report(
				3,
				" アザーパルスの点数 = "
				+ Fmt.insertComma(countOther));
		landReport.report(
				3,
				" 記録なしの点数 = "
				+ Fmt.insertComma(countZero));
		landReport.report(
				3,
				" その他の点数 = "
				+ Fmt.insertComma(countUnknown));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		// Each group that has an output and a non-zero count causes one more full read of the
		// file, which keeps only that group's points.
		for (int ii = 0; ii < MODE_LENGTH_5; ii++) {

			try {
				File outLasFileIni = null;
				// Cleared at the start of each pass so that a skipped group leaves processLasPoint
				// in counting mode.
				selectedPoints = null;

				if (ii == MODE_0_FIRST) {

					// mode must be set and selectedPoints made non-null before the re-read,
					// because processLasPoint uses both to decide what to keep.
					if (outLasFileFirst != null && countFirst > 0) {
						outLasFileIni = outLasFileFirst;
						mode = MODE_0_FIRST;
						// The capacity comes from the counting pass; for example, countFirst = 120
						// gives an ArrayList of capacity 120.
						selectedPoints = new ArrayList(countFirst);
					}
				} else if (ii == MODE_1_LAST) {

					if (outLasFileLast != null && countLast > 0) {
						outLasFileIni = outLasFileLast;
						mode = MODE_1_LAST;
						selectedPoints = new ArrayList(countLast);
					}
				} else if (ii == MODE_2_OTHER) {

					if (outLasFileOther != null && countOther > 0) {
						outLasFileIni = outLasFileOther;
						mode = MODE_2_OTHER;
						selectedPoints = new ArrayList(countOther);
					}
				} else if (ii == MODE_3_ZERO) {

					if (outLasFileZero != null && countZero > 0) {
						outLasFileIni = outLasFileZero;
						mode = MODE_3_ZERO;
						selectedPoints = new ArrayList(countZero);
					}
				} else if (ii == MODE_4_UNKNOWN) {

					if (outLasFileUnknown != null && countUnknown > 0) {
						outLasFileIni = outLasFileUnknown;
						mode = MODE_4_UNKNOWN;
						selectedPoints = new ArrayList(countUnknown);
					}
				} else {
					ErrorLog.println("LASDivideByReturnNumber0Action::process20 mode ii=" + ii);
					continue;
				}

				// No output file or a zero count means this group needs no second read.
				if (outLasFileIni == null) {

					continue;
				}

				// A fresh reader is used for each pass, with this object again as the point
				// callback.
				LASReader lasReader0 = new LASReader();
				lasReader0.setLasPointProcessable(this);

				LandFrame landFrame0 = appMediator.getLandFrame();
				boolean readLasFile0 = lasReader0.readLasFile(lasFile, null, landReport, false, landFrame0);

				// A failed re-read returns at once, so the groups after this one are not written
				// for this file either.
				if (false == readLasFile0) {

					ErrorLog.println("LASDivideByReturnNumber0Action::process20 fail readLasFile");
					return;
				}

				// An empty collection is logged and this group is skipped, so no empty file is
				// written.
				if (selectedPoints.isEmpty()) {
					
					ErrorLog.println("LASDivideByReturnNumber0Action::process20 arrayListLasPoint_private is empty");
					continue;
				}
				LASPoint[] selectedLasPoint = LASPointUtil.systemArraycopy(selectedPoints);
				// The header is taken from this pass's reader and reused unchanged for the output.
				LASHeader lasHeader = lasReader0.getLasHeader();
				byte[] generationSoftware = null;
				boolean isGenerationSoftwareOpen = lasDivideByReturnNumber0Dialog.isGenerationSoftwareOpen();

				if (isGenerationSoftwareOpen) {
					
					generationSoftware = lasHeader.getGenerationSoftware0();
				}

				long variableLengthRecord = 0;
				byte[] vlr = null;
				boolean isVariableLengthRecords = lasDivideByReturnNumber0Dialog.isVariableLengthRecords();

				if (isVariableLengthRecords) {
					
					variableLengthRecord = lasHeader.getNumberOfVariableLengthRecords();
					vlr = lasHeader.getVariableLengthRecord();
				}
				
				int scanCount = lasHeader.getPointDataFormatID1();

				measureString1 = "保存 " + outLasFileIni.getAbsolutePath();
				// LAS 保存
				LASWriter lasWriter = new LASWriter();
				int pointCount = lasWriter.saveLasFile1(
						lasHeader,
						selectedLasPoint,
						generationSoftware,
						variableLengthRecord,
						scanCount,
						vlr,
						outLasFileIni,
						hasLicense,
						this);

				// As in process10, only a positive writer count produces a save report, and the
				// number shown is the array length.
				if (pointCount > 0) {
					
					landReport.reportSave(
							outLasFileIni,
							"点数=" + Fmt.insertComma(selectedLasPoint.length));
				}
				appMediator.showReportLastRow();
			} finally {

				// Always cleared, even after an exception or a continue, so the collected points
				// can be freed and the next pass starts in counting mode.
				selectedPoints = null;
			}
		}
	}

	@Override
	public void processLasPoint(LASPoint lasPoint) {

		// Called by LASReader for each point read; whether selectedPoints is null decides between
		// counting and collecting.
		int returnNumberClass = lasPoint.getReturnNumberClass();

		if (selectedPoints == null) {

			// The counting mapping matches process10, so class 1 adds to both countFirst and
			// countLast, and any other value is only logged.
			switch(returnNumberClass) {
			case 0:
				countUnknown++;
				break;
			case 1:
				countFirst++;
				countLast++;
				break;
			case 2:
				countFirst++;
				break;
			case 3:
				countLast++;
				break;
			case 4:
				countOther++;
				break;
			case 5:
				countZero++;
				break;
			default:
				ErrorLog.println("LASDivideByReturnNumber0Action::processLasPoint returnNumberClass = " + returnNumberClass);
			}
		} else {

			// In collecting mode only points whose class belongs to the current mode are kept;
			// class 1 is kept in both the first and the last pass, but only once in each, because
			// mode holds one value.
			switch(returnNumberClass) {
			case 0:
				if (mode == MODE_4_UNKNOWN) {
					selectedPoints.add(lasPoint);
				}
				break;
			case 1:
				if (mode == MODE_0_FIRST) {
					selectedPoints.add(lasPoint);
				}
				if (mode == MODE_1_LAST) {
					selectedPoints.add(lasPoint);
				}
				break;
			case 2:
				if (mode == MODE_0_FIRST) {
					selectedPoints.add(lasPoint);
				}
				break;
			case 3:
				if (mode == MODE_1_LAST) {
					selectedPoints.add(lasPoint);
				}
				break;
			case 4:
				if (mode == MODE_2_OTHER) {
					selectedPoints.add(lasPoint);
				}
				break;
			case 5:
				if (mode == MODE_3_ZERO) {
					selectedPoints.add(lasPoint);
				}
				break;
			default:
				ErrorLog.println("LASDivideByReturnNumber0Action::processLasPoint returnNumberClass = " + returnNumberClass);
			}
		}
	}
}
