/*
 * Splits LAS point-cloud files into one output LAS file per point classification value, writing
 * each into a chosen folder. processDialog or processDialogForBatch prepares the options dialog.
 * process00 then calls process01, which resets the callback fields afterwards, and process01 calls
 * process02, which checks the folders and hands each input file to process03. process03 picks an
 * in-memory path (process10) or a streaming path (process20). The streaming path has LASReader
 * push every point into processLasPoint. That callback counts or collects points depending on
 * which of the three _private fields the caller set before the read.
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
import ixdefen.util.CounterInt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SetIntInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * One object serves both as the menu action and as the point callback given to LASReader and
 * LASWriter, so the _private fields act as the callback's mode switches between reads.
 */
public class LASDivideByClassification0Action extends WelraTroAction implements LASPointProcessable {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASを点のClassificationで分割";
	// 「カウント処理」の点データ受け取り関係
	private CounterInt counterInt_private = null;
	// 「1種類の点を選んで取り出す」の点データ受け取り関係
	private int classification_private = Integer.MIN_VALUE;
	/**
	 * Gets points whose classification equals classification_private during a streaming read; null
	 * means no collecting, and counterInt_private likewise being null means no counting.
	 */
	private ArrayList arrayListLasPoint_private = null;
	// メンバー変数
	private LASDivideByClassification0Dialog lasDivideByClassification0Dialog;

	public LASDivideByClassification0Action(boolean aBatch, AppMediator aAppMediator) {
		super(MENU_NAME, aBatch, aAppMediator);
	}

	/**
	 * Aerotech オプションまたはライセンスがあれば hasLicense を立てます。<br>
	 */
	private void processCheckLicense() {
		// This method only raises hasLicense and never clears it, so once set it stays set for
		// this action object.
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		// ライセンスを確認
		processCheckLicense();

		// Without a license the user may still go on after confirming; declining ends the run
		// before the options dialog opens.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls just reinitialize
		// the same instance.
		if (lasDivideByClassification0Dialog == null) {
			lasDivideByClassification0Dialog = new LASDivideByClassification0Dialog(MENU_NAME, className, null, appMediator);
			lasDivideByClassification0Dialog.initialize();
			lasDivideByClassification0Dialog.pack();
			lasDivideByClassification0Dialog.setLocationToCenter(landFrame);
		} else {
			lasDivideByClassification0Dialog.initialize();
		}

		lasDivideByClassification0Dialog.setVisible(true);
		// Returns true only when the dialog reports OK, so cancelling the dialog runs nothing.
		if (!lasDivideByClassification0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Batch counterpart of processDialog: it loads options from iniFile without showing the dialog
	 * or asking for license confirmation, and the process methods later read those options from
	 * the dialog.
	 */
	public void processDialogForBatch(File iniFile, Reportable aReport) {
		// ライセンスを確認
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasDivideByClassification0Dialog == null) {
			lasDivideByClassification0Dialog = new LASDivideByClassification0Dialog(MENU_NAME, className, iniFile, appMediator);
			lasDivideByClassification0Dialog.initialize();
			lasDivideByClassification0Dialog.pack();
			lasDivideByClassification0Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog is first pointed at the new ini file, so it reflects this batch's
			// settings and not the previous ones.
			lasDivideByClassification0Dialog.updateIni(true, iniFile);
			lasDivideByClassification0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo aCheckInfo, CheckInfo aCheckInfoChild, Rect3d aSmallRect3d) {
		// Failures are only reported through landReport, so this always returns true.
		process01(aCheckInfo, aCheckInfoChild, aSmallRect3d);

		return true;
	}

	public void process01(CheckInfo aCheckInfo, CheckInfo aCheckInfoChild, Rect3d aSmallRect3d) {
		// A missing license is reported but processing still goes on; hasLicense is later handed
		// to LASWriter with each save.
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		// The finally block returns the callback fields to their idle values even if process02
		// throws, so a later read cannot count or collect into leftover state.
		try {
			process02(aCheckInfo, aCheckInfoChild, aSmallRect3d);
		} finally {
			counterInt_private = null;
			classification_private = Integer.MIN_VALUE;
			arrayListLasPoint_private = null;
		}
	}

	public void process02(CheckInfo aCheckInfo, CheckInfo aCheckInfoChild, Rect3d aSmallRect3d) {
		// メモリ使用量、処理時間
		boolean isMemoryLot = lasDivideByClassification0Dialog.isMemoryLot();
		boolean isMemoryFew = lasDivideByClassification0Dialog.isMemoryFew();
		landReport.report(3, "メモリ使用量、処理時間 : 多い、短い = " + isMemoryLot);
		landReport.report(3, "メモリ使用量、処理時間 : 少ない、長い = " + isMemoryFew);

		// 出力ファイル名
		boolean isFileNameNameClassification = lasDivideByClassification0Dialog.isFileNameNameClassification();
		boolean isFileNameClassificationName = lasDivideByClassification0Dialog.isFileNameClassificationName();
		landReport.report(3, "元のファイル名とClassificationの値 = " + isFileNameNameClassification);
		landReport.report(3, "Classificationの値と元のファイル名 = " + isFileNameClassificationName);

		// VLRsのコピー
		boolean isVariableLengthRecords = lasDivideByClassification0Dialog.isVariableLengthRecords();
		landReport.report(3, "Variable Length Records (VLRs) をコピーする = " + isVariableLengthRecords);

		// The output folder must be given, must exist and must be a directory; each failure is
		// reported at level 4 and ends the run with nothing written.
		String saveLas = lasDivideByClassification0Dialog.getSaveLas();
		if ((saveLas == null) || (saveLas.length() == 0)) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}
		File file = new File(saveLas);
		if (!file.exists()) {
			landReport.report(4, "フォルダ[" + saveLas + "]がありません");
			return;
		}
		if (!file.isDirectory()) {
			landReport.report(4, "フォルダ[" + saveLas + "]はフォルダではありません");
			return;
		}

		landReport.report(3, "LAS出力フォルダ " + file.getAbsolutePath());

		// 入力ファイルかフォルダかの判定
		boolean isFileOrFolderFile = lasDivideByClassification0Dialog.isFileOrFolderFile();
		// フォルダの場合
		if (!isFileOrFolderFile) {
			// openLas を使う
			String openLas = lasDivideByClassification0Dialog.getOpenLas();
			if ((openLas == null) || (openLas.length() == 0)) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File fileFolder = new File(openLas);
			if (!fileFolder.exists()) {
				landReport.report(4, "フォルダ[" + fileFolder + "]がありません");
				return;
			}
			if (!fileFolder.isDirectory()) {
				landReport.report(4, "フォルダ[" + fileFolder + "]はフォルダではありません");
				return;
			}
			// Folder input: every .las file listed is split in turn, all into the same output
			// folder.
			File[] filesLas = LASFileUtil.listupLasFiles(fileFolder, landReport);
			if ((filesLas == null) || (filesLas.length == 0)) {
				landReport.report(4, "フォルダ[" + fileFolder + "]に.lasファイルがありません");
				return;
			}

			landReport.report(3, "入力フォルダ " + fileFolder.getAbsolutePath());

			// 各LASファイルを処理します。
			for (int index = 0; index < filesLas.length; index++) {
				// Progress fields are reset for each file; e.g. the second of five files named
				// a.las shows "2 / 5 a.las" with zero counts until process10 or process20 sets
				// them.
				measureString0 = (index + 1) + " / " + filesLas.length + " " + filesLas[index].getName();
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;
				process03((index + 1) + " / " + filesLas.length + " " + filesLas[index].getName() + " ", filesLas[index], file, aCheckInfo);

				// ファイルごとにメモリを解放するため、明示的にGCをコールします
				System.gc();

				// Cancellation is checked here only between files; process10 and process20 check
				// it themselves inside a file.
				if (measureCanceled) {
					return;
				}
			}
			// フォルダを処理したときは、終了します
			return;
		}

		// ファイルの場合

		// openLas を使う
		String openLas = lasDivideByClassification0Dialog.getOpenLas();
		if ((openLas == null) || (openLas.length() == 0)) {
			landReport.report(4, "入力ファイルが指定されていません");
			return;
		}
		// Single-file input is only checked for existence before being split.
		File fileFile = new File(openLas);
		if (!fileFile.exists()) {
			landReport.report(4, fileFile.getAbsolutePath() + "がありません");
			return;
		}
		process03(fileFile.getName() + " ", fileFile, file, aCheckInfo);
		return;
	}

	private void process03(String aString, File aFileLas, File aFileLasFolder, CheckInfo aCheckInfo) {
		// ProgressDialog 用
		measureString0 = aString;

		// メモリ使用量、処理時間
		// 　メモリ使用量多い、処理時間短い場合
		if (lasDivideByClassification0Dialog.isMemoryLot()) {
			// isMemoryLot selects the in-memory path; any other setting goes to the streaming
			// path.
			process10(aFileLas, aFileLasFolder, aCheckInfo);
		}
		// 　メモリ使用量少ない、処理時間長い場合
		else {
			process20(aFileLas, aFileLasFolder, aCheckInfo);
		}
		return;
	}

	// メモリ使用量多い、処理時間短い場合
	private void process10(File aFileSrc, File aFileLasFolder, CheckInfo aCheckInfo) {
		// 全点を一度に読み込みます
		boolean readByRect1 = false;
		// No clipping rectangle is given, so all points of the file are held in memory at once.
		LASData lasData = LASReaderUtil.readLasFile(aFileSrc, null, landReport, readByRect1, appMediator.getLandFrame());
		if (lasData == null) {
			ErrorLog.println("LASDivideByClassification0Action::process03 null lasData");
			return;
		}
		LASPoint[] lasPoint = lasData.getLasPoint();
		if (lasPoint == null) {
			ErrorLog.println("LASDivideByClassification0Action::process03 null lasPoint");
			return;
		}
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();

		// 読み込み中にキャンセルされていたら終了します
		if (measureCanceled) {
			return;
		}

		// カウント処理
		CounterInt counterInt = new CounterInt();
		// A single pass over the points counts them per classification value.
		for (int index = 0; index < lasPoint.length; index++) {
			counterInt.increment(lasPoint[index].getClassification());
		}

		// setIntInt holds one key and count pair per distinct classification, and its order sets
		// the order in which output files are written.
		SetIntInt[] setIntInt = counterInt.getSetIntInt();
		if (setIntInt == null) {
			ErrorLog.println("LASDivideByClassification0Action::process03 null lasPoint");
			return;
		}
		for (int index = 0; index < setIntInt.length; index++) {
			int intKey = setIntInt[index].getIntKey();
			int intValue = setIntInt[index].getIntValue();
			landReport.report(3, " Classification = " + intKey + " 点数 = " + Fmt.insertComma(intValue));
			Chk.wrt("LASDivideByClassification0Action::process10 Classification = " + intKey + " count = " + Fmt.insertComma(intValue));
		}
		appMediator.showReportLastRow();

		// 1種類の点を選んで取り出す
		int countSave = 0;
		// Progress runs over classes, not points; with classes 2 and 6, measureCountAll is 2 and
		// measureCountCurrent goes 0 then 1.
		measureCountAll = setIntInt.length;
		for (int index = 0; index < setIntInt.length; index++) {
			int intKey = setIntInt[index].getIntKey();

			measureCountCurrent = index;
			measureString1 = (index + 1) + " / " + setIntInt.length + " " + "Classification" + " = " + intKey;

			// Each class rescans the whole point array, so time grows with points times classes;
			// the list starts at full size for the case where every point has one class.
			ArrayList arrayList = new ArrayList(lasPoint.length);
			for (int index2 = 0; index2 < lasPoint.length; index2++) {
				if (lasPoint[index2].getClassification() == intKey) {
					arrayList.add(lasPoint[index2]);
				}
			}
			// Since the key came from these same points the list should not be empty; if it is,
			// the class is logged and skipped.
			if (arrayList.isEmpty()) {
				ErrorLog.println("LASDivideByClassification0Action::process03 arrayList is empty for intKey = " + intKey);
				continue;
			}
			LASPoint[] lasPointSave = LASPointUtil.systemArraycopy(arrayList);

			// 出力ファイル名
			boolean isFileNameNameClassification = lasDivideByClassification0Dialog.isFileNameNameClassification();
			boolean isFileNameClassificationName = lasDivideByClassification0Dialog.isFileNameClassificationName();
			String fileNameBody = StringUtil.getBodyName(aFileSrc.getName());
			String classificationName = Fmt.fmtZero(intKey, 3);
			String fileNameBodySave = null;
			// The output name joins the source body name and the formatted class, in the order the
			// dialog selects, then adds .las; with neither option set the class is skipped.
			if (isFileNameNameClassification) {
				fileNameBodySave = fileNameBody + "_" + classificationName;
			} else if (isFileNameClassificationName) {
				fileNameBodySave = classificationName + "_" + fileNameBody;
			} else {
				// unknown
				ErrorLog.println("LASDivideByClassification0Action::process03 unknown fileName");
				continue;
			}
			File fileSave = new File(aFileLasFolder, fileNameBodySave + ".las");

			// The source header and its point data format ID go to every output; generation
			// software and VLRs are passed only when the dialog enables them, otherwise null and
			// 0.
			LASHeader lasHeader = lasData.getLasHeader();
			// Generation Software
			byte[] generationSoftware = null;
			if (lasDivideByClassification0Dialog.isGenerationSoftwareOpen()) {
				generationSoftware = lasHeader.getGenerationSoftware0();
			}

			// Point Data Format ID
			int pointDataFormatID = lasHeader.getPointDataFormatID1();

			// Variable Length Records (VLRs)
			long numberOfVariableLengthRecords = 0L;
			byte[] variableLengthRecord = null;
			if (lasDivideByClassification0Dialog.isVariableLengthRecords()) {
				// Variable Length Records (VLRs) の数
				numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();

				// Variable Length Records (VLRs) そのもの
				variableLengthRecord = lasHeader.getVariableLengthRecord();
			}

			measureString1 = "保存" + " " + fileSave.getAbsolutePath();
			// A result above zero counts as a saved file and is reported; other results are not
			// counted.
			int result = new LASWriter().saveLasFile1(lasHeader, lasPointSave, generationSoftware, numberOfVariableLengthRecords, pointDataFormatID, variableLengthRecord, fileSave, hasLicense, this);
			if (result > 0) {
				landReport.reportSave(fileSave, "点数=" + Fmt.insertComma(lasPointSave.length));
				countSave++;
			}
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();

			// Cancelling between classes keeps the files already written and skips the final
			// saved-count report.
			if (measureCanceled) {
				return;
			}
		}
		landReport.report(3, " 保存したファイル数 = " + Fmt.insertComma(countSave));
	}

	// メモリ使用量少ない、処理時間長い場合
	private void process20(File aFileSrc, File aFileLasFolder, CheckInfo aCheckInfo) {
		// 「カウント処理」
		int[] arrayInt = null;
		// First streaming pass: only counterInt_private is set, so processLasPoint counts each
		// point's class without keeping the point.
		try {
			// 「カウント処理」の点データ受け取り関係
			counterInt_private = new CounterInt();
			LASReader lasReader = new LASReader();
			lasReader.setLasPointProcessable(this);

			LandFrame landFrame = appMediator.getLandFrame();
			boolean readByRect1 = false;
			// A failed read returns at once; the finally still clears the counter.
			if (!lasReader.readLasFile(aFileSrc, null, landReport, readByRect1, landFrame)) {
				ErrorLog.println("LASDivideByClassification0Action::process20 fail readLasFile");
				return;
			}
			if (measureCanceled) {
				return;
			}

			// Classificationだけ取り出して表示
			SetIntInt[] setIntInt = counterInt_private.getSetIntInt();
			// No counts means no classes, so nothing is written for this file.
			if ((setIntInt == null) || (setIntInt.length == 0)) {
				return;
			}
			// Keys are copied out so the counter can be released in finally before the extraction
			// reads begin.
			arrayInt = new int[setIntInt.length];
			for (int index = 0; index < setIntInt.length; index++) {
				arrayInt[index] = setIntInt[index].getIntKey();
				int intValue = setIntInt[index].getIntValue();
				landReport.report(3, " Classification = " + arrayInt[index] + " 点数 = " + Fmt.insertComma(intValue));
				Chk.wrt("LASDivideByClassification0Action::process20 Classification = " + arrayInt[index] + " count = " + Fmt.insertComma(intValue));
			}
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
		} finally {
			// 「カウント処理」の点データ受け取り関係
			counterInt_private = null;
		}
		if (measureCanceled) {
			return;
		}

		// 1種類の点を選んで取り出す
		int countSave = 0;
		measureCountAll = arrayInt.length;
		for (int index = 0; index < arrayInt.length; index++) {
			measureCountCurrent = index;
			measureString1 = (index + 1) + " / " + arrayInt.length + " " + "Classification" + " = " + arrayInt[index];

			try {
				// 1種類の点を選んで取り出す
				classification_private = arrayInt[index];
				// The capacity is only a starting size, and the list grows past it for larger
				// classes.
				arrayListLasPoint_private = new ArrayList(1000000);

				LASReader lasReader = new LASReader();
				lasReader.setLasPointProcessable(this);
				LandFrame landFrame = appMediator.getLandFrame();

				// Classificationごとにファイルを読み直します
				boolean readByRect1 = false;
				// A failed reread stops the whole file, not just this class.
				if (!lasReader.readLasFile(aFileSrc, null, landReport, readByRect1, landFrame)) {
					ErrorLog.println("LASDivideByClassification0Action::process20 fail readLasFile");
					return;
				}

				// A class seen while counting but with nothing collected is logged and skipped;
				// the finally still resets the fields.
				if (arrayListLasPoint_private.isEmpty()) {
					ErrorLog.println("LASDivideByClassification0Action::process20 arrayListLasPoint_private is empty");
					continue;
				}
				if (measureCanceled) {
					return;
				}

				appMediator.updateMemoryStatus();
				appMediator.showReportLastRow();

				LASPoint[] lasPointSave = LASPointUtil.systemArraycopy(arrayListLasPoint_private);

				// The header comes from this pass's reader, so it matches the file as just read.
				LASHeader lasHeader = lasReader.getLasHeader();

				// 出力ファイル名
				int classification = arrayInt[index];
				boolean isFileNameNameClassification = lasDivideByClassification0Dialog.isFileNameNameClassification();
				boolean isFileNameClassificationName = lasDivideByClassification0Dialog.isFileNameClassificationName();
				String fileNameBody = StringUtil.getBodyName(aFileSrc.getName());
				String classificationName = Fmt.fmtZero(classification, 3);
				String fileNameBodySave = null;
				if (isFileNameNameClassification) {
					fileNameBodySave = fileNameBody + "_" + classificationName;
				} else if (isFileNameClassificationName) {
					fileNameBodySave = classificationName + "_" + fileNameBody;
				} else {
					// unknown
					ErrorLog.println("LASDivideByClassification0Action::process03 unknown fileName");
					continue;
				}
				// ファイルを保存
				File fileSave = new File(aFileLasFolder, fileNameBodySave + ".las");

				// Generation Software
				byte[] generationSoftware = null;
				if (lasDivideByClassification0Dialog.isGenerationSoftwareOpen()) {
					generationSoftware = lasHeader.getGenerationSoftware0();
				}

				// Variable Length Records (VLRs)
				long numberOfVariableLengthRecords = 0L;
				byte[] variableLengthRecord = null;
				if (lasDivideByClassification0Dialog.isVariableLengthRecords()) {
					// Variable Length Records (VLRs) の数
					numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();

					// Variable Length Records (VLRs) そのもの
					variableLengthRecord = lasHeader.getVariableLengthRecord();
				}

				// Point Data Format ID
				int pointDataFormatID = lasHeader.getPointDataFormatID1();

				measureString1 = "保存" + " " + fileSave.getAbsolutePath();
				// Same save call as the in-memory path, with this object passed in as the
				// callback.
				int result = new LASWriter().saveLasFile1(lasHeader, lasPointSave, generationSoftware, numberOfVariableLengthRecords, pointDataFormatID, variableLengthRecord, fileSave, hasLicense, this);
				if (result > 0) {
					landReport.reportSave(fileSave, "点数=" + Fmt.insertComma(lasPointSave.length));
					countSave++;
				}
				appMediator.updateMemoryStatus();
				appMediator.showReportLastRow();

				if (measureCanceled) {
					return;
				}
			} finally {
				// 1種類の点を選んで取り出す
				classification_private = Integer.MIN_VALUE;
				// Resetting here, including on continue or return, stops the next read from
				// collecting into this class's list.
				arrayListLasPoint_private = null;
			}
		}
		landReport.report(3, " 保存したファイル数 = " + Fmt.insertComma(countSave));
	}

	////////////////////////////////////////////////////////////////
	// 点データ受け取り用
	////////////////////////////////////////////////////////////////
	@Override
	public void processLasPoint(LASPoint aLasPoint) {
		// The two branches are independent and depend only on which fields the caller set before
		// the read; in the idle state (null counter, Integer.MIN_VALUE) each point is ignored.
		if (counterInt_private != null) {
			// 「カウント処理」
			byte classification = aLasPoint.getClassification();
			counterInt_private.increment(classification);
		}

		// getClassification yields a byte, which widens to -128..127, so Integer.MIN_VALUE can
		// never match a real class and serves as "none selected".
		if (classification_private != Integer.MIN_VALUE) {
			// 「1種類の点を選んで取り出す」
			if (aLasPoint.getClassification() == classification_private) {
				// The list check keeps a selected class with no list from throwing; such points
				// are dropped.
				if (arrayListLasPoint_private != null) {
					arrayListLasPoint_private.add(aLasPoint);
				}
			}
		}
	}
}
