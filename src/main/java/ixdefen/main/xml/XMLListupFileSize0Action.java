/*
 * Lists every regular file under a chosen folder tree with its byte size and writes the list to a
 * CSV file. processDialog, or processDialogForBatch (which never shows the window), builds or
 * reuses the dialog that holds the input folder and the output path; process00 then runs the work.
 * The walk is done twice: first to count files so progress can show "n / total", then to collect
 * one DataSet of path and length per file. processSaveCsv writes the collected rows, also after an
 * OutOfMemoryError or a cancel, and adds a closing line saying why the run stopped. countXmlFile
 * is shared by both passes and reset when a run ends.
 */
package ixdefen.main.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class XMLListupFileSize0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ファイルのサイズを調べる";

	/**
	 * Threshold used for each CSV row: 50 × 1024 × 1024 = 52,428,800 bytes; a file of exactly this
	 * size still counts as within the limit, since the test is <=.
	 */
	private static final int LENGTH_50_MEGA_BYTE = 50 * 1024 * 1024;

	/**
	 * Digits after the point for the KB and MB columns, passed to Fmt.fmt.
	 */
	private static final int DECIMAL_PLACE_1 = 1;

	/***************************************/

	private int countXmlFile;
	/**
	 * Created on the first dialog call and then kept, so later runs reuse it and its field values;
	 * processFolder and processSaveCsv read their paths from it, so a dialog method must have run
	 * before process00.
	 */
	private XMLListupFileSize0Dialog xmlListupFileSize0Dialog;

	/****************************************************************/
	/*                        コンストラクタ    	                        */
	/****************************************************************/

	public XMLListupFileSize0Action(boolean isDebug, AppMediator appMediator) {
		// メニュー名を渡す
		super(MENU_NAME, isDebug, appMediator);
	}

	/****************************************************************/
	/*                         ライセンス         	                        */
	/****************************************************************/

	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (true) {
			hasLicense = true;
		}
	}

	/****************************************************************/
	/*                         ダイアログ         	                        */
	/****************************************************************/

	@Override
	public boolean processDialog() {
		processCheckLicense();
		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, sizes and centers the dialog; later calls only reset its OK flag,
		// so the window keeps its last position and entries.
		if (xmlListupFileSize0Dialog == null) {
			xmlListupFileSize0Dialog = new XMLListupFileSize0Dialog(
					MENU_NAME, className, // ini ファイルの識別のため
					null, // バッチ処理用ファイルを指定しない
					appMediator);
			xmlListupFileSize0Dialog.initialize();
			xmlListupFileSize0Dialog.pack();
			xmlListupFileSize0Dialog.setLocationToCenter(landFrame);
		} else {
			xmlListupFileSize0Dialog.initialize();
		}

		// The dialog is modal, so setVisible blocks until OK or Cancel disposes it, and isOK then
		// tells which one was pressed.
		xmlListupFileSize0Dialog.setVisible(true);
		if (!xmlListupFileSize0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	// ダイアログを出さない
	public void processDialogForBatch(
			File fileOpen, // バッチ処理用ファイル
			Reportable reportable) {

		processCheckLicense();
		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// No window is shown here: on first use the constructor reads the settings from fileOpen;
		// on later calls updateIni(true, fileOpen) reloads the fields from that file, so the batch
		// settings replace whatever the last run left in them.
		if (xmlListupFileSize0Dialog == null) {
			xmlListupFileSize0Dialog = new XMLListupFileSize0Dialog(
					MENU_NAME, className, // ini ファイルの識別のため
					fileOpen, // バッチ処理用ファイル
					appMediator);
			xmlListupFileSize0Dialog.initialize();
			xmlListupFileSize0Dialog.pack();
			xmlListupFileSize0Dialog.setLocationToCenter(landFrame);
		} else {
			xmlListupFileSize0Dialog.updateIni(true, fileOpen); // バッチ処理用ファイル
			xmlListupFileSize0Dialog.initialize();
		}
	}

	/****************************************************************/
	/*                        process00()                    */
	/****************************************************************/

	@Override
	public boolean process00(
			CheckInfo checkInfo,
			CheckInfo confirmInfo,
			Rect3d baseRect) {
		// Always returns true; problems are only written to landReport.
		runProcess(checkInfo, confirmInfo, baseRect);
		return true;
	}

	/****************************************************************/
	/*                        ライセンス     呼び出すメソッド             */
	/****************************************************************/

	private void runProcess(
			CheckInfo checkInfo,
			CheckInfo confirmInfo,
			Rect3d baseRect) {

		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		/*******************/

		try {
			// The finally resets the counter even when doProcess throws, for example the
			// OutOfMemoryError that processFolder rethrows.
			doProcess(checkInfo, confirmInfo, baseRect);
		} finally {
			countXmlFile = 0;
		}

	}

	/****************************************************************/
	/*                  ライセンスあり 呼び出すメソッド             */
	/****************************************************************/

	private void doProcess(
			CheckInfo checkInfo,
			CheckInfo confirmInfo,
			Rect3d baseRect) {

		/*******************/

		processFolder(checkInfo, confirmInfo, baseRect);

	}

	/****************************************************************/
	/*                      フォルダ                        */
	/****************************************************************/

	private void processFolder(
			CheckInfo checkInfo,
			CheckInfo confirmInfo,
			Rect3d baseRect) {

		String s = xmlListupFileSize0Dialog.getOpenXml();
		// An empty folder field stops the run with a level-4 report and no output; a path that
		// does not exist stops it the same way.
		if (s == null || s.length() == 0) {
			landReport.report(4, "参照するフォルダが指定されていません");
			return;
		}

		File folder = new File(s);
		if (!folder.exists()) {
			landReport.report(4, folder.getAbsolutePath() + " 参照するフォルダありません");
			return;
		}

		landReport.report(3, "フォルダ... " + folder.getAbsolutePath());

		/*******************/

		countXmlFile = 0; // ファイルの総数
		// The first pass only counts files so the second pass can show progress; with true the
		// list is never touched, so null is passed.
		scanFolder(
				folder,
				true, // isP1
				null); // ArrayList

		landReport.report(3,
				"ファイルの総数 = " + Fmt.insertComma(countXmlFile));
		appMediator.showReportLastRow();

		// Example: 3 files give measureCountAll 3, and progress strings run from "1 / 3 path" to
		// "3 / 3 path".
		measureCountAll = countXmlFile;
		measureCountCurrent = 0;

		// consecutiveChecked only sets the list's initial capacity; the list grows as the second
		// pass adds one DataSet per file.
		ArrayList arrayList = new ArrayList(consecutiveChecked);

		try {
			scanFolder(
					folder,
					false, // isP1,
					arrayList);
		} catch (OutOfMemoryError e) {
			// If memory runs out mid-scan, the rows gathered so far are still saved, with a note
			// in the CSV, and the error is then rethrown to the caller; System.gc is requested
			// first to make room for the array copy.
			Chk.wrt("XMLListupFileSize0Action::process03 OutOfMemoryError");
			// save, throw e;
			if (!arrayList.isEmpty()) {
				System.gc();
				Object[] objectArray = arrayList.toArray();
				// toArray returns Object[], so the elements are copied into a typed DataSet array
				// for processSaveCsv.
				DataSet[] copy = new DataSet[objectArray.length];
				System.arraycopy(objectArray, 0, copy, 0, objectArray.length);
				processSaveCsv(copy, e);
			}
			throw e;
		}

		// When no file was reached, for example an empty folder or a cancel before the first file,
		// no CSV is written.
		if (!arrayList.isEmpty()) {
			Chk.wrt("XMLListupFileSize0Action::process03 arrayList.size = "
					+ arrayList.size());
			Object[] objectArray = arrayList.toArray();
			DataSet[] copy = new DataSet[objectArray.length];
			System.arraycopy(objectArray, 0, copy, 0, objectArray.length);
			processSaveCsv(copy, null);
		}
	}

	/****************************************************************/
	/*                      フォルダ スキャン                 */
	/****************************************************************/

	private void scanFolder(
			File parent,
			boolean isP1,
			ArrayList arrayList) {

		// listFiles returns null when parent is not a directory or cannot be read, so such a
		// folder is skipped without a report.
		File[] children = parent.listFiles();
		if (children == null) {
			return;
		}

		for (int i = 0; i < children.length; i++) {
			if (children[i].isFile()) {
				if (isP1) {
					countXmlFile++;
				} else {
					// Set before each file is handled, so the progress text shows the 1-based
					// index of the file in work.
					measureString0 = (measureCountCurrent + 1) + " / "
							+ measureCountAll + " " + children[i].getAbsolutePath();
					// 容量
					addDataSet(children[i], arrayList);
					measureCountCurrent++;
					// Garbage collection, the memory status and the report refresh run after every
					// file in the second pass.
					System.gc();
					appMediator.updateMemoryStatus();
					appMediator.showReportLastRow();
				}
			} else if (children[i].isDirectory()) {
				// 再帰的処理
				scanFolder(children[i], isP1, arrayList);
			}

			// Checked after each entry, including after a recursive call returns, so a cancel ends
			// this level and then each enclosing level in turn.
			if (measureCanceled) {
				break; // File の for 文から出る
			}
		}
	}

	/**
	 * One CSV row: the file and the byte length read during the scan, so the output reflects sizes
	 * at scan time.
	 */
	private class DataSet {
		final File fileOpenXml;
		final long length;

		DataSet(File openXml, long length) {
			this.fileOpenXml = openXml;
			this.length = length;
		}
	}

	// 容量
	private void addDataSet(File openXml, ArrayList arrayList) {
		// File.length returns 0 for a file that is missing or unreadable, so such an entry shows 0
		// bytes instead of failing.
		long length = openXml.length(); // バイト単位
		arrayList.add(new DataSet(openXml, length));
	}

	/****************************************************************/
	/*                        ファイル出力                   */
	/****************************************************************/

	private void processSaveCsv(DataSet[] datasetArray, OutOfMemoryError e) {
		// An empty output path means the scan still runs but nothing is saved.
		String s = xmlListupFileSize0Dialog.getSaveCsv0(); // 情報の一覧のCSVファイル
		if (s == null || s.length() == 0) {
			return;
		}

		// Example: "out" becomes "out.csv"; a path that StringUtil already sees as having the csv
		// extension is left as is.
		if (!StringUtil.isSameExtension(s, "csv")) {
			s += ".csv";
		}

		PrintStream ps = null;
		File file = new File(s);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			ps = new PrintStream(fos);

			// 見出し ヘッダ
			ps.println("ファイル,バイト,KB,MB");

			for (int i = 0; i < datasetArray.length; i++) {
				File xml = datasetArray[i].fileOpenXml;
				long length = datasetArray[i].length; // バイト単位

				// Example: 1,572,864 bytes gives 1536.0 KB and 1.5 MB.
				double valueKB = (double) length / 1024.0;
				double valueMB = valueKB / 1024.0;

				String p0 = xml.getAbsolutePath();
				// A path containing a comma or a double quote is wrapped in quotes with each inner
				// quote doubled, e.g. a,b.xml becomes "a,b.xml", so the path stays one field.
				String s0 = (p0.indexOf(',') >= 0 || p0.indexOf('"') >= 0)
						? "\"" + p0.replace("\"", "\"\"") + "\"" : p0;
				String s1 = s0 + "," + length;
				String s2 = s1 + "," + Fmt.fmt(valueKB, DECIMAL_PLACE_1);
				String s3 = s2 + "," + Fmt.fmt(valueMB, DECIMAL_PLACE_1);
				// Each row gets a trailing extra field, empty at or under 50 MB and a marker text
				// above it.
				if (length <= LENGTH_50_MEGA_BYTE) {
					s3 += ",";
				} else {
					s3 += ",50MBを越える";
				}
				ps.println(s3);
			}

			if (e != null) {
				ps.println("メモリ不足で、中断しました");
			}

			if (measureCanceled) {
				ps.println("キャンセルボタンで、中断しました");
			}

			// PrintStream does not throw on write errors, so checkError is how a failed write is
			// caught; in that case no save report is made.
			if (ps.checkError()) {
				landReport.report(4, file.getAbsolutePath() + " 保存に失敗しました");
				return;
			}
			landReport.reportSave(file,
					"データの行数=" + Fmt.insertComma(datasetArray.length));

		} catch (FileNotFoundException ex) {
			landReport.report(4, file.getAbsolutePath()
					+ " 保存のため開くことができません");

		} finally {
			// Closing in finally releases the file even when a write fails; ps stays null if the
			// file could not be opened.
			if (ps != null) {
				ps.close();
			}
		}

	}

}
