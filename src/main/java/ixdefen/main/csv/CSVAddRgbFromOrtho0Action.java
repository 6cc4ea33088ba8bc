/*
 * Adds RGB colours sampled from orthophoto images to point text files and writes x, y, z, R, G, B
 * rows. A dialog, shown interactively or filled from an ini file in batch mode, supplies every
 * setting, and the dialog field is reused across runs. After a dialog step, process00 runs a
 * chain: process01 reports licensing, process02 reports the delimiter, process03 lists the images
 * and opens an optional combined output, and process04 picks a single file or a folder. Then, for
 * each input file, process05 reads points, process06 samples colours and process07 writes rows.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSVにオルソ画像のRGBを付加したCSVファイルを出力するアクション
 */
public class CSVAddRgbFromOrtho0Action extends WelraTroAction {
private static final long serialVersionUID = 1L;
private static final String MENU_NAME = "CSVにオルソ画像のRGBを付加";
private static final int DECIMAL_PLACE_3 = 3; // 少数点以下の桁数

/**
 * Created lazily on the first dialog call and kept afterwards; every process step reads its
 * settings from it, so one of the dialog methods must run before process00.
 */
private CSVAddRgbFromOrtho0Dialog csvAddRgbFromOrtho0Dialog;

/**
 * コンストラクタ
 * @param batch バッチ処理かどうか
 * @param appMediator アプリケーションの動作を規定するメディエーターのオブジェクト
 */
public CSVAddRgbFromOrtho0Action(boolean batch, AppMediator appMediator) {
	super(MENU_NAME, batch, appMediator);
}

/**
 * ライセンス処理
 */
private void processCheckLicense() {
	// Either condition grants the licence; this method only ever sets hasLicense to true, never
	// back to false.
	if (OptOpt.optionAerotech()) {
		hasLicense = true;
	}
	if (AppOpt.isLicenseOK()) {
		hasLicense = true;
	}
}

/**
 * 指定の実行はダイアログ指定なので、ダイアログ表示のオーバーライド
 * @return OKの場合true
 */
@Override
public boolean processDialog() {
	processCheckLicense();
	// Without a licence the user must confirm the warning; declining aborts before any dialog is
	// built.
	if (!hasLicense) {
		boolean result = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		if (!result) {
			return false;
		}
	}
	String id = Util.getClassName();
	LandFrame landFrame = appMediator.getLandFrame();
	// The first call builds, packs and centres the dialog; later calls only re-initialise it, so
	// earlier entries and the window position stay.
	if (csvAddRgbFromOrtho0Dialog == null) {
		csvAddRgbFromOrtho0Dialog = new CSVAddRgbFromOrtho0Dialog(MENU_NAME, id, null /* null=not batch */, appMediator);
		csvAddRgbFromOrtho0Dialog.initialize();
		csvAddRgbFromOrtho0Dialog.pack();
		csvAddRgbFromOrtho0Dialog.setLocationToCenter(landFrame);
	} else {
		csvAddRgbFromOrtho0Dialog.initialize();
	}
	csvAddRgbFromOrtho0Dialog.setVisible(true);
	// Only the OK button lets the action go on; closing or cancelling returns false.
	if (!csvAddRgbFromOrtho0Dialog.isOK()) { // ダイアログでOKボタンが押されなかった場合
		return false;
	}
	return true;
}

/**
 * バッチ処理でダイアログ表示する
 * @param iniFile iniファイル
 * @param landReport レポート出力のためのオブジェクト
 */
public void processDialogForBatch(File iniFile, Reportable landReport) {
	processCheckLicense();
	String id = Util.getClassName();
	LandFrame landFrame = appMediator.getLandFrame();
	// Same lazy construction as processDialog, but the ini file is passed so the dialog loads its
	// settings from it, and the dialog is never made visible.
	if (csvAddRgbFromOrtho0Dialog == null) {
		csvAddRgbFromOrtho0Dialog = new CSVAddRgbFromOrtho0Dialog(MENU_NAME, id, iniFile /* null=not batch */, appMediator);
		csvAddRgbFromOrtho0Dialog.initialize();
		csvAddRgbFromOrtho0Dialog.pack();
		csvAddRgbFromOrtho0Dialog.setLocationToCenter(landFrame);
	} else {
		// A reused dialog is pointed at the new ini file before re-initialising, so each batch run
		// picks up its own settings.
		csvAddRgbFromOrtho0Dialog.updateIni(true, iniFile);
		csvAddRgbFromOrtho0Dialog.initialize();
	}
}

/**
 * アクションのメイン実行処理。
 * @param checkInfoBase 基準点座標チェッククラスのインスタンス
 * @param checkInfoCheck 点検点座標チェッククラスのインスタンス
 * @param checkRect 点検範囲のチェック矩形
 */
@Override
public boolean process00(CheckInfo checkInfoBase, CheckInfo checkInfoCheck, Rect3d checkRect) {
	// Always returns true; failures inside the chain are only reported, never signalled to the
	// caller.
	process01(checkInfoBase, checkInfoCheck, checkRect);
	return true;
}

/**
 * アクションのメイン実行処理振り分け。
 * CSVにオルソ画像のRGBを付加
 * @param checkInfoBase 基準点座標チェッククラスのインスタンス
 * @param checkInfoCheck 点検点座標チェッククラスのインスタンス
 * @param checkRect 点検範囲のチェック矩形
 */
private void process01(CheckInfo checkInfoBase, CheckInfo checkInfoCheck, Rect3d checkRect) {
	if (!hasLicense) {
		// Unlicensed runs are only reported here; processing still goes on.
		landReport.report(4, menuName + " - ライセンスが設定されていません");
	}

	process02(checkInfoBase, checkInfoCheck, checkRect);
}

/**
 * アクションのメイン実行処理振り分け。
 * CSVにオルソ画像のRGBを付加
 * @param checkInfoBase 基準点座標チェッククラスのインスタンス
 * @param checkInfoCheck 点検点座標チェッククラスのインスタンス
 * @param checkRect 点検範囲のチェック矩形
 */
public void process02(CheckInfo checkInfoBase, CheckInfo checkInfoCheck, Rect3d checkRect) {
	char delimiter = csvAddRgbFromOrtho0Dialog.getSaveDelimiter();
	landReport.report(3, "区切り文字 = " + delimiter);
	
	process03(checkInfoBase, checkInfoCheck, checkRect);
}

/**
 * アクションのメイン実行処理振り分け。
 * CSVにオルソ画像のRGBを付加
 * @param checkInfoBase 基準点座標チェッククラスのインスタンス
 * @param checkInfoCheck 点検点座標チェッククラスのインスタンス
 * @param checkRect 点検範囲のチェック矩形
 */
public void process03(CheckInfo checkInfoBase, CheckInfo checkInfoCheck, Rect3d checkRect) {
	// オルソ画像ファイルの一覧取得
	String openTifName = csvAddRgbFromOrtho0Dialog.getOpenTif();
	File openTifFolder = new File(openTifName);
	// A missing image folder stops the whole run before any output file is created.
	if (!openTifFolder.exists()) {
		landReport.report(4, "オルソ画像のフォルダ「" + openTifFolder + "」がありません");
		return;
	}
	File[] orthoImageFiles = ImageFileUtil.listupImageFiles(csvAddRgbFromOrtho0Dialog.getFileOrthoExtension(), openTifFolder, landReport);
	// A null result means no images were listed, and this method reports nothing further.
	if (orthoImageFiles == null) { // オルソ画像ファイルがない
		return;
	}
	landReport.report(3, "オルソ画像...");
	for (int i = 0; i < orthoImageFiles.length; i++) {
		landReport.report(3, "  " + orthoImageFiles[i].getAbsolutePath());
	}

	String saveAnyAll = csvAddRgbFromOrtho0Dialog.getSaveAnyAll(); // null or ""ならば1ファイルずつ保存
	// A non-empty combined-output name sends every point from all inputs into one file as well;
	// otherwise null is passed down and only per-file outputs are written.
	if (saveAnyAll != null && saveAnyAll.length() > 0) {
		// 出力ファイルの拡張子を自動補正する。
		if(!StringUtil.hasExtension(saveAnyAll)) {
			// For example "all" becomes "all.txt", while "all.csv" is left unchanged.
			saveAnyAll = saveAnyAll + ".txt"; // 拡張子がない場合、自動的に.txtを付ける
		}
		File saveFile = new File(saveAnyAll);
		try {
			FileOutputStream fileOutputStreamAll = new FileOutputStream(saveFile);
			BufferedOutputStream bufferedOutputStreamAll = new BufferedOutputStream(fileOutputStreamAll);
			PrintStream writerAll = new PrintStream(bufferedOutputStreamAll);

			int allPointCount = process04(orthoImageFiles, writerAll, checkInfoBase, checkInfoCheck, checkRect);

			writerAll.close();
			// An output with no points is deleted instead of being reported, so no empty combined
			// file remains.
			if (allPointCount > 0) {
				landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(allPointCount));
			} else {
				saveFile.delete();
			}
		} catch (FileNotFoundException e) {
			landReport.report(4, saveFile.getAbsolutePath() + " 保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(4, saveFile.getAbsolutePath() + " 保存でエラーが発生しました");
		}
	} else {
		process04(orthoImageFiles, null /* don't need write */, checkInfoBase, checkInfoCheck, checkRect);
	}
}

/**
 * 入力CSVファイルにオルソ画像のRGBを付加する。
 * @param orthoImageFiles オルソ画像ファイル
 * @param writerAll 一括保存用のPrintStream(nullの場合は出力しない)
 * @param checkInfoBase 基準点座標チェッククラスのインスタンス
 * @param checkInfoCheck 点検点座標チェッククラスのインスタンス
 * @param checkRect 点検範囲のチェック矩形
 * @return 点数
 */
public int process04(File[] orthoImageFiles, PrintStream writerAll, CheckInfo checkInfoBase, CheckInfo checkInfoCheck, Rect3d checkRect) {
	int allPointCount = 0;
	// Folder mode works through every matching file in the input folder; file mode handles exactly
	// one file.
	if (!csvAddRgbFromOrtho0Dialog.isFileOrFolderFile()) { // フォルダ
		String openFolderName = csvAddRgbFromOrtho0Dialog.getOpenAny();
		if (openFolderName == null || openFolderName.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return 0;
		}
		File openFolder = new File(openFolderName);
		if (!openFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openFolderName + "]がありません");
			return 0;
		}
		if (!openFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openFolderName + "]はフォルダではありません");
			return 0;
		}
		File[] inputFiles = openFolder.listFiles();
		if (inputFiles == null || inputFiles.length == 0) { // フォルダにファイルがない
			appMediator.showWarningDialog("フォルダ[" + openFolderName + "]にファイルがありません");
			return 0;
		}
		landReport.report(3, "入力フォルダ " + openFolder.getAbsolutePath());

		// The checks run in order and the last true one wins, so "dat" overrides "txt", which
		// overrides the "csv" default.
		String extension = "csv";
		if (csvAddRgbFromOrtho0Dialog.isFormatCsv()) {
			extension = "csv";
		}
		if (csvAddRgbFromOrtho0Dialog.isFormatTxt()) {
			extension = "txt";
		}
		if (csvAddRgbFromOrtho0Dialog.isFormatDat()) {
			extension = "dat";
		}
		ArrayList<File> fileList = new ArrayList<File>(inputFiles.length);
		// The extension filter keeps only files of the chosen format; other files in the folder
		// are skipped silently.
		for (int i = 0; i < inputFiles.length; i++) { // まず拡張子のフィルター処理
			if (StringUtil.isSameExtension(inputFiles[i].getName(), extension)) {
				fileList.add(inputFiles[i]);
			}
		}
		if (fileList.isEmpty()) { // フォルダに選択した拡張子のファイルがない
			appMediator.showWarningDialog("フォルダ[" + openFolderName + "]には拡張子" + extension + "のファイルがありません");
			return 0;
		}
		// Copies the list into a File array so that each file keeps its index, which process07
		// uses to write the combined header only for index 0.
		Object[] objArray = fileList.toArray();
		File[] editedFiles = new File[objArray.length];
		System.arraycopy(objArray, 0, editedFiles, 0, objArray.length);

		File saveFolder = null;
		String saveFolderName = csvAddRgbFromOrtho0Dialog.getSaveAnyOne();
		// Without an output folder, saveFile stays null and points go only to the combined stream,
		// if one is open.
		if (saveFolderName != null && saveFolderName.length() > 0) {
			saveFolder = new File(csvAddRgbFromOrtho0Dialog.getSaveAnyOne());
			if (!saveFolder.exists()) {
				landReport.report(4, saveFolder.getAbsolutePath() + "出力フォルダがありません");
				return 0;
			}
		}
		for (int i = 0; i < editedFiles.length; i++) {
			// The output keeps the input's name, with the selected extension, inside the output
			// folder.
			String saveFileName = StringUtil.getChangedExtension(editedFiles[i].getName(), extension);
			File saveFile = saveFolder != null ? new File(saveFolder, saveFileName) : null;
			allPointCount += process05(i, editedFiles[i], orthoImageFiles, saveFile, writerAll, checkInfoCheck, checkRect);
			// Requests garbage collection after each file so that memory from the previous point
			// array and images can be reclaimed before the next file; the status display is then
			// refreshed.
			System.gc();
			appMediator.updateMemoryStatus();
		}
	} else { // ファイル
		String openFileName = csvAddRgbFromOrtho0Dialog.getOpenAny();
		if (openFileName == null || openFileName.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return 0;
		}
		File openFile = new File(openFileName);
		if (!openFile.exists()) {
			appMediator.showWarningDialog("ファイル[" + openFileName + "]がありません");
			return 0;
		}
		if (!openFile.isFile()) {
			appMediator.showWarningDialog("ファイル[" + openFileName + "]はファイルではありません");
			return 0;
		}
		landReport.report(3, "入力ファイル " + openFile.getAbsolutePath());

		File saveFile = null;
		String saveFileName = csvAddRgbFromOrtho0Dialog.getSaveAnyOne();
		if (saveFileName != null && saveFileName.length() > 0) {
			// 出力ファイルの拡張子を自動補正する。
			if(!StringUtil.hasExtension(saveFileName)) {
				// For example "out" becomes "out.txt"; a name that already has an extension is
				// kept as it is.
				saveFileName = saveFileName + ".txt"; // 拡張子がない場合、自動的に.txtを付ける
			}
			saveFile = new File(saveFileName);
		}
		// Index 0 is passed, so the combined output receives the header line for this single file.
		allPointCount += process05(0, openFile, orthoImageFiles, saveFile, writerAll, checkInfoCheck, checkRect);
	}
	return allPointCount;
}

/**
 * CSVファイル1つ
 * @param countFiles ファイル番号(0～)
 * @param editCSVFile CSVファイル
 * @param orthoImageFiles オルソ画像ファイル
 * @param saveFile 保存CSVファイル
 * @param writerAll 一括保存用のPrintStream
 * @param checkInfoCheck 点検点座標チェッククラスのインスタンス
 * @param checkRect 点検範囲のチェック矩形
 * @return 点数
 */
private int process05(int countFiles, File editCSVFile, File[] orthoImageFiles, File saveFile, PrintStream writerAll, CheckInfo checkInfoCheck, Rect3d checkRect) {
	// measureString0 holds the progress text shown by showReportLastRow.
	measureString0 = "リード " + editCSVFile.getAbsolutePath();
	int editIndexX = csvAddRgbFromOrtho0Dialog.getColumnIndexMathX();
	int editIndexY = csvAddRgbFromOrtho0Dialog.getColumnIndexMathY();
	int editIndexZ = csvAddRgbFromOrtho0Dialog.getColumnIndexMathZ();
	// fixRSE is passed as true and the GPS time as 0.0 to the shared point reader; only the column
	// indexes and the header row come from the dialog.
	boolean fixRSE = true;
	double gpsTime = 0.0;
	int beginRow = csvAddRgbFromOrtho0Dialog.getHeaderRow();
	Point3s[] editPoints = TXTReadPointUtil.readPointFile0(editCSVFile, editIndexX, editIndexY, editIndexZ, fixRSE, gpsTime, beginRow, this, landReport);
	// A null result from the reader ends this file with a count of 0, so nothing is written for
	// it, not even a header.
	if (editPoints == null) { // 読み取り失敗
		return 0;
	}

	int allPointCount = process06(countFiles, editPoints, orthoImageFiles, saveFile, writerAll, checkInfoCheck);
	appMediator.showReportLastRow();
	return allPointCount;
}

/**
 * CSVファイル1つ RGBをLASPointの色へ変換
 * @param countFiles ファイル番号(0～)
 * @param editPoints 読み取りCSV点列
 * @param orthoImageFiles オルソ画像ファイル
 * @param saveFile 保存CSVファイル
 * @param writerAll 一括保存用のPrintStream
 * @param checkInfoCheck 点検点座標チェッククラスのインスタンス
 * @return 点数
 */
private int process06(int countFiles, Point3s[] editPoints, File[] orthoImageFiles, File saveFile, PrintStream writerAll, CheckInfo checkInfoCheck) {
	measureString0 = "オルソ参照 " + (saveFile != null ? saveFile.getName() : "");
	appMediator.showReportLastRow();
	// Passes a sample size of 2 pixels to setOrthoColor, which returns one coloured LASPoint per
	// input point.
	int samplePixel = 2;
	LASPoint[] lasPoints = LASPointUtil.setOrthoColor(editPoints, samplePixel, orthoImageFiles, this, landReport);

	return process07(countFiles, lasPoints, saveFile, writerAll, checkInfoCheck);
}

/**
 * CSVファイル CSVファイルを保存する。
 * @param countFiles ファイル番号(0～)
 * @param lasPoints RGB付きの点列
 * @param saveFile 保存CSVファイル
 * @param writerAll 一括保存用のPrintStream
 * @param checkInfoCheck 点検点座標チェッククラスのインスタンス
 * @return 点数
 */
private int process07(int countFiles, LASPoint[] lasPoints, File saveFile, PrintStream writerAll, CheckInfo checkInfoCheck) {
	boolean saveColumn_x_y_z_r_g_b = csvAddRgbFromOrtho0Dialog.isSaveColumn_x_y_z_r_g_b();
	boolean saveColumn_y_x_z_r_g_b = csvAddRgbFromOrtho0Dialog.isSaveColumn_y_x_z_r_g_b();
	boolean header1 = csvAddRgbFromOrtho0Dialog.isHeader1();
	char delimiter = csvAddRgbFromOrtho0Dialog.getSaveDelimiter();
	
	int allPointCount = 0;
	try {
		// 保存ファイルを開く
		FileOutputStream fileOutputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		PrintStream writer = null;
		// A null saveFile leaves writer null; every write below checks this, so rows can still
		// reach the combined stream.
		if (saveFile != null) {
			fileOutputStream = new FileOutputStream(saveFile);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			writer = new PrintStream(bufferedOutputStream);
		}

		// 見出しの出力
		if (header1) {
			// The header labels follow the column order: mathematical X/Y when x comes first,
			// otherwise survey X/Y with y written first.
			String header = "";
			if (saveColumn_x_y_z_r_g_b) {
				header += "数学X";
				header += delimiter;
				header += "数学Y";
			} else {
				header += "測量X";
				header += delimiter;
				header += "測量Y";
			}
			header += delimiter;
			header += "Z";
			header += delimiter;
			header += "R";
			header += delimiter;
			header += "G";
			header += delimiter;
			header += "B";
			if (writer != null) {
				writer.println(header);
			}
			// The combined stream gets the header only from file index 0, so later files add rows
			// without repeating it.
			if (writerAll != null && countFiles == 0) {
				writerAll.println(header);
			}
		}

		for (int i = 0; i < lasPoints.length; i++) {
			double x = lasPoints[i].getX();
			double y = lasPoints[i].getY();
			double z = lasPoints[i].getZ();
			// RGB is packed as 0xRRGGBB; for example 0x336699 gives red 0x33 = 51, green 0x66 =
			// 102 and blue 0x99 = 153.
			int rgb = lasPoints[i].getRGB(false /* checkSurface */);
			int red = (rgb >> 16) & 0xFF;
			int green = (rgb >> 8) & 0xFF;
			int blue = (rgb >> 0) & 0xFF;
			String str = "";
			if (saveColumn_x_y_z_r_g_b) {
				str += Fmt.fmt(x, DECIMAL_PLACE_3);
				str += delimiter;
				str += Fmt.fmt(y, DECIMAL_PLACE_3);
			} else {
				// In survey order the y value is written first, matching the "測量X" header label.
				str += Fmt.fmt(y, DECIMAL_PLACE_3);
				str += delimiter;
				str += Fmt.fmt(x, DECIMAL_PLACE_3);
			}
			str += delimiter;
			str += Fmt.fmt(z, DECIMAL_PLACE_3);
			str += delimiter;
			str += red;
			str += delimiter;
			str += green;
			str += delimiter;
			str += blue;
			if (writer != null) {
				writer.println(str);
			}
			if (writerAll != null) {
				writerAll.println(str);
			}

			// Each point is counted whether or not any writer is open, so the count returned up to
			// process03 decides whether the combined file is kept.
			allPointCount++;
		}

		if (writer != null) {
			// Only the per-file writer is closed here; the combined stream stays open for later
			// files and is closed by process03.
			writer.close();
		}
		landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(allPointCount));
	} catch (FileNotFoundException e) {
		landReport.report(4, saveFile.getAbsolutePath() + " 保存のため開くことができません");
	} catch (IOException e) {
		landReport.report(4, saveFile.getAbsolutePath() + " 保存でエラーが発生しました");
	}

	return allPointCount;
}

}
