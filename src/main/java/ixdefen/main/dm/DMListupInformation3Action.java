/*
 * Scans a folder tree for files ending in .dm or .kih and reads each one as fixed 86-byte records
 * that end in CR LF. For each file it records the version byte, the character sets detected, and
 * how many records look like Shift_JIS or UTF-8. processDialog shows the dialog, or
 * processDialogForBatch configures it from an INI file; then process00 makes two passes over the
 * folder. The first pass only counts files for the progress display, and the second reads each
 * file into a DataSet. The DataSets go to up to two CSV reports, and partial results are saved
 * before an OutOfMemoryError is rethrown.
 */
package ixdefen.main.dm;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.shp.DBFReaderUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.ByteUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * DMの情報を調べるアクション
 * 
 */
public class DMListupInformation3Action extends WelraTroAction {
	private static final long serialVersionUID = 1;

	/**
	 * The same label is passed as the dialog title in both processDialog and
	 * processDialogForBatch.
	 */
	private static final String MENU_NAME = "DMの情報を調べる(文字コード)";

	/** ダイアログ */
	private DMListupInformation3Dialog dmListupInformation3Dialog;

	/** バイト数 84 */
	private static final int BYTE_LENGTH_84 = 84;

	/** バイト数 86 */
	private static final int BYTE_LENGTH_86 = 86;

	/** DMFileの総数 */
	private int countDmFile_private;

	/**
	 * コンストラクタ
	 * 
	 * @param enabled
	 *            実行可能状態ならtrue
	 * @param appMediator
	 *            アプリケーションメディエータ
	 */
	public DMListupInformation3Action(boolean enabled, AppMediator appMediator) {
		// Only stores the enabled state and mediator through the superclass; the dialog is created
		// lazily on the first processDialog or processDialogForBatch call.
		super(MENU_NAME/* DMの情報を調べる(文字コード) */, enabled, appMediator);
	}

	/**
	 * ライセンスを取得する
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		hasLicense = true;// 常に有効にする
	}

	/**
	 * ダイアログを実行する
	 * 
	 * @return true:続ける<br>
	 *         false:キャンセル
	 */
	@Override
	public boolean processDialog() {
		// ライセンスを取得する
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls reuse it and only re-run
		// initialize, so its size and position are kept.
		if (dmListupInformation3Dialog == null) {
			// 新規設置の場合
			dmListupInformation3Dialog = new DMListupInformation3Dialog(//
					MENU_NAME/* DMの情報を調べる(文字コード) */, className, null, appMediator);
			dmListupInformation3Dialog.initialize();
			dmListupInformation3Dialog.pack();
			dmListupInformation3Dialog.setLocationToCenter(landFrame);
		} else {
			dmListupInformation3Dialog.initialize();
		}

		dmListupInformation3Dialog.setVisible(true);

		// isOK is read after setVisible returns; false tells the caller the user cancelled.
		if (!dmListupInformation3Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * ダイアログ(Batch用)を実行する
	 * 
	 * @param iniFile
	 *            INIファイル
	 * @param landReport
	 *            出力先の報告インターフェイス
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {
		// ライセンスを取得する
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmListupInformation3Dialog == null) {
			// 新規設置の場合
			dmListupInformation3Dialog = new DMListupInformation3Dialog(//
					MENU_NAME/* DMの情報を調べる(文字コード) */, className, iniFile, appMediator);
			dmListupInformation3Dialog.initialize();
			dmListupInformation3Dialog.pack();
			dmListupInformation3Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog is pointed at the new INI file before initialize; a new one gets the
			// file through its constructor instead. The dialog is never made visible on this path.
			dmListupInformation3Dialog.updateIni(true/* forBatch */, iniFile);
			dmListupInformation3Dialog.initialize();
		}
	}

	/**
	 * 処理を実行する
	 * 
	 * @param checkInfoIn1
	 *            主となる地図情報
	 * @param checkInfoIn2
	 *            副となる地図情報
	 * @param coordinateSystemRect3d
	 *            編集用矩形
	 * @return true:続ける
	 */
	@Override
	public boolean process00(CheckInfo checkInfoIn1, CheckInfo checkInfoIn2,
			Rect3d coordinateSystemRect3d) {
		// Returns true even when listing stops early on a missing folder, so the caller carries on
		// either way.
		runWithReport(checkInfoIn1, checkInfoIn2, coordinateSystemRect3d);
		return true;
	}

	/**
	 * レポートとともに実行する
	 * 
	 * @param checkInfoIn1
	 *            主となる地図情報
	 * @param checkInfoIn2
	 *            副となる地図情報
	 * @param coordinateSystemRect3d
	 *            編集用矩形
	 */
	private void runWithReport(CheckInfo checkInfoIn1, CheckInfo checkInfoIn2,
			Rect3d coordinateSystemRect3d) {
		if (!hasLicense) {
			String message = menuName + " - " + "ライセンスが設定されていません";
			// Level 4 is used for every warning and error in this class and level 3 for progress
			// lines; execution continues after the message.
			landReport.report(4, message);
			// 返事を待たずに、処理を継続する
		}

		// 実行する
		try {
			listup(checkInfoIn1, checkInfoIn2, coordinateSystemRect3d);
		} finally {
			// Reset in finally so the file count never carries into the next run, even when listup
			// ends with the rethrown OutOfMemoryError.
			countDmFile_private = 0;
		}
	}

	private void listup(CheckInfo checkInfoIn1, CheckInfo checkInfoIn2,
			Rect3d coordinateSystemRect3d) {
		// Only delegates; all the work and reporting happens in listupDmFolder.
		listupDmFolder(checkInfoIn1, checkInfoIn2, coordinateSystemRect3d);
	}


	/**
	 * DMのフォルダ内部を調べ、定型帳票にする
	 * 
	 * @param checkInfoIn1
	 *            主となる地図情報
	 * @param checkInfoIn2
	 *            副となる地図情報
	 * @param coordinateSystemRect3d
	 *            編集用矩形
	 */
	private void listupDmFolder(CheckInfo checkInfoIn1, CheckInfo checkInfoIn2, Rect3d coordinateSystemRect3d) {
		// 開くDMのフォルダ
		String fileNameOpenDmFolder = dmListupInformation3Dialog.getOpenDm();
		// A null or empty folder setting ends the run with a warning, and no CSV file is written.
		if (fileNameOpenDmFolder == null || fileNameOpenDmFolder.length() == 0) {
			landReport.report(4, "DMのフォルダが指定されていません");
			return;
		}

		File fileOpenDmFolder = new File(fileNameOpenDmFolder);
		if (!fileOpenDmFolder.exists()) {
			// ファイルがなければ、処理しない
			landReport.report(4, fileOpenDmFolder.getAbsolutePath() + " DMのフォルダありません");
			return;
		}

		landReport.report(3, "フォルダ... " + fileOpenDmFolder.getAbsolutePath());

		boolean isContFile = true;
		// 主ループ
		{
			// DMファイル数を調べる
			countDmFile_private = 0;
			// First pass: with isContFile true, scanFolder only increments countDmFile_private and
			// never touches the null list. For example, a tree with 3 .dm and 2 .kih files gives a
			// total of 5.
			scanFolder(fileOpenDmFolder, isContFile, null/* arrayList */);

			landReport.report(3, "DMファイルの総数 = " + Fmt.insertComma(countDmFile_private));
			appMediator.showReportLastRow();

			// These inherited counters drive the progress text built in scanFolder, such as "1 / 5
			// path".
			measureCountAll = countDmFile_private;
			measureCountCurrent = 0;

			ArrayList arrayList = new ArrayList(consecutiveChecked);
			try {
				// Second pass: each matching file is read and one DataSet per file is appended to
				// arrayList.
				scanFolder(fileOpenDmFolder, !isContFile, arrayList);
			} catch (OutOfMemoryError e) {
				Chk.wrt("DMListupInformation3Action::process03 OutOfMemoryError");

				if (!arrayList.isEmpty()) {
					// Memory is requested back before the list is copied into an array and written
					// out, since both steps allocate.
					System.gc();
					Object[] objects = arrayList.toArray();
					DataSet[] objectsAdd = new DataSet[objects.length];
					System.arraycopy(objects, 0, objectsAdd, 0, objects.length);

					// 帳票に出力する0
					processSaveCsv0(objectsAdd, e);

					// 帳票に出力する1
					processSaveCsv1(objectsAdd, e);
				}
				// Rethrown after the partial reports are saved, so the caller still sees the
				// failure.
				throw e;// そのまま投げる
			}

			// When no file was read, for example when there is no match or cancel came before the
			// first file, no CSV is written, not even a header.
			if (!arrayList.isEmpty()) {
				Chk.wrt("DMListupInformation3Action::process03 arrayList.size = " + arrayList.size());
				Object[] objects = arrayList.toArray();
				DataSet[] dataSet = new DataSet[objects.length];
				System.arraycopy(objects, 0, dataSet, 0, objects.length);

				// 帳票に出力する0
				processSaveCsv0(dataSet, null/* e */);

				// 帳票に出力する1
				processSaveCsv1(dataSet, null/* e */);
			}
		}
	}

	/**
	 * フォルダ配下のDMファイルを再帰的に調べる
	 * 
	 * @param fileFolder
	 *            対象のフォルダ
	 * @param isContFile
	 *            true:ファイル数を調べる
	 *            false:調べ終わったものから処理する
	 * @param arrayList
	 */
	private void scanFolder(File fileFolder, boolean isContFile, ArrayList arrayList) {
		// listFiles gives null for a path that is not a readable directory; such a folder is
		// skipped without a message.
		File[] f = fileFolder.listFiles();
		if (f == null) {
			return;
		}
		for (int ii = 0; ii < f.length; ii++) {
			// Only regular files whose extension matches dm or kih are handled; subdirectories are
			// searched recursively in both passes.
			if (f[ii].isFile()) {
				if (StringUtil.isSameExtension(f[ii].getName(), "dm") || //
						StringUtil.isSameExtension(f[ii].getName(), "kih")) {
					if (isContFile) {
						countDmFile_private++;
					} else {
						// Progress position is 1-based, so the first file shows "1 / total".
						measureString0 = (measureCountCurrent + 1) + " / " + measureCountAll + " " + f[ii].getAbsolutePath();

						// DMファイルを読み込む
						readDmFile(f[ii], arrayList);

						measureCountCurrent++;
						// A collection and memory-status refresh run after every file, so memory
						// use is visible while a long scan runs.
						System.gc();
						appMediator.updateMemoryStatus();
						appMediator.showReportLastRow();
					}
				}
			} else if (f[ii].isDirectory()) {
				scanFolder(f[ii], isContFile, arrayList);
			}

			// The cancel flag is checked after every entry, including after a subfolder returns,
			// so each enclosing loop also breaks and the scan unwinds quickly.
			if (measureCanceled) {
				break;
			}
		}
	}

	/**
	 * 対象のフォルダ内DMファイルだけを処理
	 * 
	 * @param fileOpenDm
	 *            DMファイル
	 * @param arrayList
	 */
	private void readDmFile(File fileOpenDm, ArrayList arrayList) {
		landReport.reportOpen(fileOpenDm, "...");

		Chk.wrt("DMListupInformation3Action::process05 fileOpenDm = " + fileOpenDm.getAbsolutePath());

		// The DataSet is added even when opening or reading fails, so every scanned file gets a
		// row in each report.
		DataSet dataSet = new DataSet(fileOpenDm);

		try (FileInputStream fis = new FileInputStream(fileOpenDm)) {
			// Only fis is managed by try-with-resources; the wrappers add no resources of their
			// own.
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream in = new DataInputStream(bis);

			// DMファイルの1行分 バイト数
			byte[] bytes86 = new byte[BYTE_LENGTH_86];

			byte[] bytes84 = new byte[BYTE_LENGTH_84];

			// ii is the 0-based record index; messages report ii + 1 as the line number.
			for (int ii = 0;; ii++) {
				int readCount = in.read(bytes86);
				// A short final read of fewer than 86 bytes ends the file without a warning.
				if (readCount < 0) {
					// ファイルの終端なら終了
					break;
				} else if (readCount < bytes86.length) {
					// 1行 - 86 バイトすべて読み込めなければ
					break;
				}

				// Offset 84, the 85th byte, must be CR and offset 85 must be LF. The first bad
				// record is reported and reading stops, and the counts gathered so far are kept.
				if (bytes86[BYTE_LENGTH_84] != '\r') {
					landReport.report(4, fileOpenDm.getAbsolutePath() + " " + (ii + 1) + "行の85バイトがCRではありません");
					break;
				} else if (bytes86[BYTE_LENGTH_86 - 1] != '\n') {
					landReport.report(4, fileOpenDm.getAbsolutePath() + " " + (ii + 1) + "行の86バイトがLFではありません");
					break;
				}

				// The version comes from offset 67, the 68th byte, of the first record only.
				if (ii == 0) {
					// DM換１版設定
					dataSet.byteVersion = bytes86[67];
				}

				// 文字コードを特定する
				Charset charset = DBFReaderUtil.getCharsetName(bytes86, BYTE_LENGTH_84);
				// getCharsetName looks at the first 84 bytes; a null result means the record adds
				// nothing to the charset set or to counter.
				if (charset != null) {
					// 文字コード byte
					if (dataSet.charset == null) {
						// charset keeps the first charset found, while hashSetCharset collects
						// each distinct one once.
						dataSet.charset = charset;
					}

					// 文字コードを登録する hashSet
					if (!dataSet.hashSetCharset.contains(charset)) {
						dataSet.hashSetCharset.add(charset);
					}

					// 件数
					dataSet.counter++;
				}

				// 1行の84バイト分だけを見る
				for (int ji = 0; ji < bytes84.length; ji++) {
					// The copy drops the trailing CR LF so the encoding checks see only the 84
					// data bytes.
					bytes84[ji] = bytes86[ji];
				}

				boolean isByteSJIS = ByteUtil.isByteSJIS(bytes84);
				boolean isByteUTF8 = ByteUtil.isByteUTF8(bytes84);

				// A record that passes both checks is counted in neither field, so countSJIS plus
				// countUTF8 can be less than the number of records read.
				if (isByteSJIS && isByteUTF8) {
					// SJISとUTF8の両方に一致する行は数えない
				} else {
					if (isByteSJIS) {
						dataSet.countSJIS++;
					} else if (isByteUTF8) {
						dataSet.countUTF8++;
					} else {
						// A record that matches neither encoding is only logged and not counted.
						Chk.wrt("DMListupInformation3Action::process05 not SJIS not UTF8 ii = " + ii);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			landReport.report(4, fileOpenDm.getAbsolutePath() + " 開くことができません");
		} catch (IOException e) {
			e.printStackTrace();
			landReport.report(4, fileOpenDm.getAbsolutePath() + " 読み込みに失敗しました");
		}

		Chk.wrt("DMListupInformation3Action::process05 dataSet.countSJIS = " + dataSet.countSJIS);
		Chk.wrt("DMListupInformation3Action::process05 dataSet.countUTF8 = " + dataSet.countUTF8);

		// arrayList must be non-null here, which holds because readDmFile is called only in the
		// second pass.
		arrayList.add(dataSet);
	}

	/**
	 * 帳票に出力する
	 * 
	 * @param dataSet
	 * @param e
	 */
	private void processSaveCsv0(DataSet[] dataSet, OutOfMemoryError e) {
		// 調べる項目０帳票
		String fileNameSaveCsv0 = dmListupInformation3Dialog.getSaveCsv0();
		// An empty path skips only this report; processSaveCsv1 still runs on its own setting.
		if (fileNameSaveCsv0 == null || fileNameSaveCsv0.length() == 0) {
			return;
		}

		// A missing extension is appended, so "out" becomes "out.csv".
		if (!StringUtil.isSameExtension(fileNameSaveCsv0, "csv")) {
			fileNameSaveCsv0 += ".csv";
		}

		File fileSaveCsv0 = new File(fileNameSaveCsv0);
		PrintStream printStream = null;
		try {
			// FileOutputStream replaces any existing file, and PrintStream writes with the
			// platform default charset.
			FileOutputStream fos = new FileOutputStream(fileSaveCsv0);
			printStream = new PrintStream(fos);

			String title = "";
			title += "ファイル";
			title += ",バージョン";
			title += ",文字コード";
			printStream.println(title);

			for (int ii = 0; ii < dataSet.length; ii++) {
				File fileOpenDm = dataSet[ii].fileOpenDm;
				String fileName = fileOpenDm.getAbsolutePath();

				String version = "";
				// The digits 0, 1, 2 and a space are written as they are; any other byte is
				// reported, '!' gets an extra note, and everything else is written as "?".
				switch (dataSet[ii].byteVersion) {
				case '0':
					version = "0";
					break;
				case '1':
					version = "1";
					break;
				case '2':
					version = "2";
					break;
				case ' ':
					version = " ";
					break;
				default:
					Chk.wrt("DMListupInformation3Action::processSaveCsv0 dataSet[ii].byteVersion = " + dataSet[ii].byteVersion);

					landReport.report(4, fileOpenDm.getAbsolutePath() + " バージョンが特定できません");
					// 68バイト目が、!の場合
					switch (dataSet[ii].byteVersion) {
					case '!':
						version = "!";

						landReport.report(4, "  68バイト目が「!」です");

						break;
					default:
						version = "?";
						break;
					}
					break;
				}

				String data = "";
				data += fileName;
				data += "," + version;
				// Each distinct charset adds one column, so rows can differ in width; HashSet
				// iteration order is unspecified, so the column order can vary.
				if (!dataSet[ii].hashSetCharset.isEmpty()) {
					Object[] objects = dataSet[ii].hashSetCharset.toArray();

					for (int iii = 0; iii < objects.length; iii++) {
						String charset = ((Charset) objects[iii]).toString();
						data += "," + charset;
					}
				}
				printStream.println(data);
			}

			// These footer lines mark a report that holds only part of the folder.
			if (e != null) {
				printStream.println("メモリ不足で、中断しました");
			}
			if (measureCanceled) {
				printStream.println("キャンセルボタンで、中断しました");
			}

			// The reported row count is the number of DataSets and excludes the header and
			// footers.
			landReport.reportSave(fileSaveCsv0, "データの行数=" + Fmt.insertComma(dataSet.length));
		} catch (FileNotFoundException e1) {
			landReport.report(4, fileSaveCsv0.getAbsolutePath() + " 保存のため開くことができません");
			// The report is not written; the finally block still runs, and the caller goes on to
			// the second report.
			return;
		} finally {
			if (printStream != null) {
				printStream.close();
			}
		}
	}

	/**
	 * 帳票に出力する
	 * 
	 * @param dataSet
	 * @param e
	 */
	private void processSaveCsv1(DataSet[] dataSet, OutOfMemoryError e) {
		// 調べる項目１帳票
		String fileNameSaveCsv1 = dmListupInformation3Dialog.getSaveCsv1();
		// Same path handling as processSaveCsv0, but with its own dialog setting.
		if (fileNameSaveCsv1 == null || fileNameSaveCsv1.length() == 0) {
			return;
		}

		if (!StringUtil.isSameExtension(fileNameSaveCsv1, "csv")) {
			fileNameSaveCsv1 += ".csv";
		}

		File fileSaveCsv1 = new File(fileNameSaveCsv1);
		PrintStream printStream = null;
		try {
			FileOutputStream fos = new FileOutputStream(fileSaveCsv1);
			printStream = new PrintStream(fos);

			String title = "";
			title += "ファイル";
			title += ",バージョン";
			title += ",ShiftJISの行数";
			title += ",UTF8の行数";
			printStream.println(title);

			for (int ii = 0; ii < dataSet.length; ii++) {
				File fileOpenDm = dataSet[ii].fileOpenDm;
				String fileName = fileOpenDm.getAbsolutePath();

				String version = "";
				switch (dataSet[ii].byteVersion) {
				// Same version mapping and warnings as processSaveCsv0, so a bad version byte is
				// reported once for each report written.
				case '0':
					version = "0";
					break;
				case '1':
					version = "1";
					break;
				case '2':
					version = "2";
					break;
				case ' ':
					version = " ";
					break;
				default:
					Chk.wrt("DMListupInformation3Action::processSaveCsv1 dataSet[ii].byteVersion = " + dataSet[ii].byteVersion);

					landReport.report(4, fileOpenDm.getAbsolutePath() + " バージョンが特定できません");
					// 68バイト目が、!の場合
					switch (dataSet[ii].byteVersion) {
					case '!':
						version = "!";

						landReport.report(4, "  68バイト目が「!」です");

						break;
					default:
						version = "?";
						break;
					}
					break;
				}

				String data = "";
				data += fileName;
				data += "," + version;
				data += ",";
				// A zero count leaves its cell empty, so countSJIS 0 and countUTF8 12 with version
				// 1 gives "path,1,,12".
				if (dataSet[ii].countSJIS > 0) {
					data += Integer.toString(dataSet[ii].countSJIS);
				}
				data += ",";
				if (dataSet[ii].countUTF8 > 0) {
					data += Integer.toString(dataSet[ii].countUTF8);
				}

				printStream.println(data);
			}

			if (e != null) {
				printStream.println("メモリ不足で、中断しました");
			}
			if (measureCanceled) {
				printStream.println("キャンセルボタンで、中断しました");
			}

			// The row count again equals the number of DataSets read, with the header and footers
			// excluded.
			landReport.reportSave(fileSaveCsv1, "データの行数=" + Fmt.insertComma(dataSet.length));
		} catch (FileNotFoundException e1) {
			landReport.report(4, fileSaveCsv1.getAbsolutePath() + " 保存のため開くことができません");
		} finally {
			if (printStream != null) {
				printStream.close();
			}
		}
	}

	/**
	 * データセット
	 */
	private class DataSet {
		/** 開くDM(DMファイル) */
		final File fileOpenDm;

		/** DM換１版設定 */
		byte byteVersion;

		/** 文字コード */
		Charset charset = null;

		/** 文字コードを登録する hashSet */
		HashSet hashSetCharset = new HashSet();

		/** 件数 */
		int counter = 0;

		/** ShiftJISのデータがある件数 */
		int countSJIS = 0;

		/** UTF8のデータがある件数 */
		int countUTF8 = 0;

		/**
		 * コンストラクタ
		 * 
		 * @param fileOpenDm
		 *            DMファイル
		 */
		DataSet(File fileOpenDm) {
			// Only the file is fixed at construction; the other fields start at defaults and are
			// filled in by readDmFile.
			this.fileOpenDm = fileOpenDm;
		}
	}
}
