/*
 * Lists the modification count of each DM file under a chosen folder and writes one CSV row per
 * file. processDialog shows the shared modal dialog and processDialogForBatch loads it from an ini
 * file without showing it; process00 then reads the dialog's fields. process03 walks the folder
 * tree twice through process04: a counting pass that sets the progress total and a processing pass
 * that reads each .dm or .kih file, stores its counts in a DataSet and collects it in a list.
 * process10ModifyCount flags a file as consistent when its modification count is one less than its
 * sheet count, and processSaveCsv writes the list, also after an out-of-memory stop.
 */
package ixdefen.main.dm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * DMの情報を調べる(修正回数)のアクション
 */
public class DMListupInformation2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	// メニュー名
	private static final String MENU_NAME = "DMの情報を調べる(修正回数)";

	// GUI
	// dmListupInformation2Dialog用
	private int countDmFile_private;
	/**
	 * Created once and reused, so field values from an earlier run remain on the next opening.
	 */
	private DMListupInformation2Dialog dmListupInformation2Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param hasLicense
	 *            true:ライセンス認証している
	 * @param appMediator
	 *            メイン
	 */
	public DMListupInformation2Action(boolean hasLicense,
			AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * 実行前にライセンス認証の処理(DMの情報を調べる(修正回数))
	 */
	private void processCheckLicense() {
		// hasLicense ends up true on every call, whatever isLicenseOK returns.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		// ライセンス認証に関係なく操作できるようにしている。
		hasLicense = true;
	}

	/**
	 * ダイアログを開く
	 */
	public boolean processDialog() {

		processCheckLicense();

		// クラス名
		String classNameAction = Util.getClassName();
		// メイン画面
		LandFrame frame = appMediator.getLandFrame();

		// The first call builds, sizes and centres the dialog; later calls only reset the OK flag.
		if (dmListupInformation2Dialog == null) {

			// DMの情報を調べる(修正回数)のダイアログ作成
			dmListupInformation2Dialog = new DMListupInformation2Dialog(
					MENU_NAME, classNameAction, null, appMediator);

			// キャンセルボタン時の処理のための初期化
			dmListupInformation2Dialog.initialize();

			// DMの情報を調べる(修正回数)の大きさを適正化
			dmListupInformation2Dialog.pack();

			// DMの情報を調べる(修正回数)の位置をメイン画面の中央に設定
			dmListupInformation2Dialog.setLocationToCenter(frame);

		} else {
			dmListupInformation2Dialog.initialize();
		}

		// ダイアログを開く //////////////////////////////
		dmListupInformation2Dialog.setVisible(true);
		// ダイアログを開く //////////////////////////////
		// ここで処理が止まる

		// キャンセルボタン時、処理中止
		if (!dmListupInformation2Dialog.isOK()) {
			// False when the dialog closed without OK, so the caller skips processing.
			return false;
		}

		return true;
	}

	/**
	 * DMの情報を調べる(修正回数)のダイアログを開く(バッチ処理(全てのDMの情報を調べる))
	 * 
	 * @param file
	 *            iniファイル
	 * @param measureReportable
	 *            ログ
	 */
	public void processDialogForBatch(File file, Reportable measureReportable) {

		processCheckLicense();

		// クラス名
		String classNameAction = Util.getClassName();
		// メイン画面
		LandFrame frame = appMediator.getLandFrame();

		// The dialog is never shown here; its fields are filled from the given ini file.
		if (dmListupInformation2Dialog == null) {

			// DMの情報を調べる(修正回数)
			dmListupInformation2Dialog = new DMListupInformation2Dialog(
					MENU_NAME, classNameAction, file, appMediator);

			// キャンセルボタン時の処理のための初期化
			dmListupInformation2Dialog.initialize();

			// DMの情報を調べる(修正回数)の大きさを適正化
			dmListupInformation2Dialog.pack();

			// DMの情報を調べる(修正回数)の位置をメイン画面の中央に設定
			dmListupInformation2Dialog.setLocationToCenter(frame);

		} else {
			// The constructor reads the ini only once, so a reused dialog reloads it explicitly.
			dmListupInformation2Dialog.updateIni(true, file);
			dmListupInformation2Dialog.initialize();
		}
	}

	/**
	 * コマンドメニュー実行(DMの情報を調べる(修正回数))
	 * 
	 * @param checkInfo
	 *            チェック情報
	 * @param checkInfo2
	 *            チェック情報
	 * @param rect
	 *            範囲情報
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2,
			Rect3d rect) {
		// Always returns true, even when process03 stops early on a missing folder.
		process01(checkInfo, checkInfo2, rect);
		return true;
	}

	/**
	 * コマンドメニュー実行(DMの情報を調べる(修正回数))
	 * 
	 * @param checkInfo
	 *            チェック情報
	 * @param checkInfo2
	 *            チェック情報
	 * @param rect
	 *            範囲情報
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect) {

		if (!hasLicense) {
			// ライセンス認証が設定されていない場合
			landReport.report(4, menuName
					+ " - ライセンスが設定されていません");
		}

		try {
			// コマンドメニュー実行(DMの情報を調べる(修正回数))
			process02(checkInfo, checkInfo2, rect);
		} finally {
			// Reset in finally so the count is cleared even when processing throws, e.g. the
			// OutOfMemoryError rethrown by process03.
			countDmFile_private = 0;
		}
	}

	/**
	 * コマンドメニュー実行(DMの情報を調べる(修正回数))
	 * 
	 * @param checkInfo
	 *            チェック情報
	 * @param checkInfo2
	 *            チェック情報
	 * @param rect
	 *            範囲情報
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect) {

		process03(checkInfo, checkInfo2, rect);
	}

	/**
	 * コマンドメニュー実行(DMの情報を調べる(修正回数))
	 * 
	 * @param checkInfo
	 *            チェック情報
	 * @param checkInfo2
	 *            チェック情報
	 * @param rect
	 *            範囲情報
	 */
	private void process03(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect) {
		// 入力情報

		String inputDm = dmListupInformation2Dialog.getOpenDm();

		// A missing folder path is reported at level 4 and nothing is written.
		if (inputDm == null || inputDm.length() == 0) {
			// 入力フォルダが設定されていない場合

			landReport.report(4, "DMのフォルダが指定されていません");
			return;
		}

		File folderDm = new File(inputDm);
		if (!folderDm.exists()) {
			// 存在しないフォルダの場合

			landReport.report(4, folderDm.getAbsolutePath()
					+ " DMのフォルダありません");
			return;
		}

		landReport.report(3, "フォルダ... "
				+ folderDm.getAbsolutePath());

		// Reset before the counting pass so totals do not carry over from an earlier run.
		countDmFile_private = 0;

		// ファイル件数を調べる
		process04(folderDm, true, null);

		landReport.report(3, "DMファイルの総数 = "
				+ ixdefen.util.Fmt.insertComma(countDmFile_private));
		appMediator.showReportLastRow();

		// 処理カウント(計測)モードの場合
		measureCountAll = countDmFile_private;
		// The total comes from the counting pass; the processing pass advances measureCountCurrent
		// once per matching file.
		measureCountCurrent = 0;

		// The initial capacity comes from the inherited consecutiveChecked.
		ArrayList arrayList = new ArrayList(consecutiveChecked);

		// 処理
		try {
			process04(folderDm, false, arrayList);

		} catch (OutOfMemoryError e) {

			ixdefen.util.Chk
					.wrt("DMListupInformation2Action::process03 OutOfMemoryError");

			if (!arrayList.isEmpty()) {

				// Requests collection before copying the partial results, so the CSV write has
				// memory to work with.
				System.gc();

				DataSet[] referenced = new DataSet[arrayList.toArray().length];
				System.arraycopy(arrayList.toArray(), 0, referenced, 0,
						arrayList.toArray().length);

				processSaveCsv(referenced, e);
			}

			// Rethrown after the partial CSV is written, so the caller still sees the failure.
			throw e;
		}

		// An empty list, e.g. a folder with no .dm or .kih files, writes no CSV.
		if (!arrayList.isEmpty()) {

			ixdefen.util.Chk
					.wrt("DMListupInformation2Action::process03 arrayList.size = "
							+ arrayList.size());

			DataSet[] referenced = new DataSet[arrayList.toArray().length];
			System.arraycopy(arrayList.toArray(), 0, referenced, 0,
					arrayList.toArray().length);

			// CSVファイルに保存
			processSaveCsv(referenced, null);
		}
	}

	/**
	 * コマンドメニュー実行(DMの情報を調べる(修正回数))
	 * 
	 * @param folder
	 *            フォルダ
	 * @param isCalcCount
	 *            件数を計算する場合はtrue
	 * @param arrayList
	 *            計算
	 */
	private void process04(File folder, boolean isCalcCount, ArrayList arrayList) {
		// listFiles returns null for a non-directory or an I/O error, which ends this branch
		// silently.
		File[] list = folder.listFiles();
		if (list == null) {
			return;
		}

		for (int i = 0; i < list.length; i++) {
			if (list[i].isFile()) {
				if (StringUtil.isSameExtension(list[i].getName(), "dm")
						|| StringUtil.isSameExtension(list[i].getName(), "kih")) {
					// The first pass passes a null list; it only counts and never reaches
					// process05.
					if (isCalcCount) {
						// 件数計算
						countDmFile_private++;
					} else {
						// 処理
						measureString0 = (measureCountCurrent + 1) + " / "
								+ measureCountAll + " "
								+ list[i].getAbsolutePath();

						// Progress text first, e.g. "3 / 10 path" for the third of ten files.
						process05(list[i], arrayList);

						// Counted even when process05 skipped an unreadable file, so progress
						// still reaches the total.
						measureCountCurrent++;

						// ガベージコレクション
						System.gc();
						appMediator.updateMemoryStatus();

						appMediator.showReportLastRow();
					}
				}
			} else if (list[i].isDirectory()) {
				// Recursion uses the same mode and list, so subfolders are counted and processed
				// alike.
				process04(list[i], isCalcCount, arrayList);
			}

			// Checked after each entry; after a nested break, each enclosing loop also sees the
			// flag and stops.
			if (measureCanceled) {
				// キャンセル処理
				break;
			}

		}
	}

	/**
	 * コマンドメニュー実行, ファイル
	 * 
	 * @param fileOpenDm
	 *            入力ファイル
	 * @param arrayList
	 *            計算
	 */
	private void process05(File fileOpenDm, ArrayList arrayList) {

		// コンソール
		landReport.reportOpen(fileOpenDm, "...");
		ixdefen.util.Chk.wrt("DMListupInformation2Action::process05 "
				+ "fileOpenDm = " + fileOpenDm.getAbsolutePath());

		// 入力ファイル
		DMData dmData = DMReadAction.createDmData(fileOpenDm, appMediator);
		// An unreadable file adds no row to the CSV.
		if (dmData == null) {
			return;
		}

		appMediator.updateMemoryStatus();

		DataSet data = new DataSet(fileOpenDm);

		// 修正回数
		process10ModifyCount(fileOpenDm, dmData, data);

		arrayList.add(data);
	}

	/**
	 * One CSV row: the file, its modification count, its sheet count and whether they match.
	 */
	private class DataSet {
		/**
		 * DMファイル
		 */
		final File fileOpenDm;
		/**
		 * 修正回数
		 */
		int modifyCount;
		/**
		 * (d)(e)(f)の組数
		 */
		int sizeDEF;
		/**
		 * 判定
		 */
		boolean status;

		/**
		 * コンストラクタ
		 * 
		 * @param fileOpenDm
		 *            入力ファイル
		 */
		DataSet(File fileOpenDm) {
			this.fileOpenDm = fileOpenDm;
		}
	}

	/**
	 * コマンドメニュー実行, ファイル, 修正回数
	 * 
	 * @param fileOpenDm
	 *            入力ファイル
	 * @param dmData
	 *            DMデータ
	 * @param data
	 *            情報
	 */
	private void process10ModifyCount(File fileOpenDm, DMData dmData,
			DataSet data) {
		DMSheetMain dmMain = dmData.getDmSheetMain();
		int modifyCount = dmMain.getModifyCount();

		ixdefen.util.Chk
				.wrt("DMListupInformation2Action::process10ModifyCount modifyCount = "
						+ modifyCount + " " + fileOpenDm.getAbsolutePath());

		int size = dmMain.getDmSheetSubSize();

		boolean status = false;
		// E.g. 3 sub-sheets with modifyCount 2 is consistent; modifyCount 1 is not and gets the
		// mismatch mark in the CSV.
		if (modifyCount == size - 1) {
			status = true;
		}

		data.modifyCount = modifyCount;
		data.sizeDEF = size;
		data.status = status;
	}

	/**
	 * コマンドメニュー実行, CSVファイルに保存
	 * 
	 * @param referenced
	 *            ファイル
	 * @param e
	 *            エラー
	 */
	private void processSaveCsv(DataSet[] referenced, OutOfMemoryError e) {

		// CSVダイアログの入力値を取得
		String saveCsv0 = dmListupInformation2Dialog.getSaveCsv0();
		// No output path means results are discarded without a report.
		if (saveCsv0 == null || saveCsv0.length() == 0) {
			return;// 何もしない
		}
		// A path such as "out" becomes "out.csv".
		if (!StringUtil.isSameExtension(saveCsv0, "csv")) {
			saveCsv0 += ".csv";
		}

		File fileSaveCsv = new File(saveCsv0);

		PrintStream writerCsv = null;
		try {
			// 出力ファイル
			FileOutputStream fileOutputStreamCsv = new FileOutputStream(
					fileSaveCsv);

			writerCsv = new PrintStream(fileOutputStreamCsv);

			// ヘッダ
			writerCsv.println("ファイル,修正回数,(d)(e)(f)の組数,判定");

			// Rows follow the order files were found, e.g. "C:\dm\a.dm,2,3," for a consistent
			// file.
			for (int i = 0; i < referenced.length; i++) {

				// A(DMファイル)
				String allString = referenced[i].fileOpenDm.getAbsolutePath();

				// B(修正回数)
				allString += "," + referenced[i].modifyCount;

				// C((d)(e)(f)の組数)
				allString += "," + referenced[i].sizeDEF;

				// D(判定)
				if (referenced[i].status) {
					// Consistent files leave the judgement column empty; only mismatches are
					// marked.
					allString += "," + "";
				} else {
					allString += "," + "不整合";
				}

				writerCsv.println(allString);
			}

			// Trailer lines tell the reader that the list is incomplete.
			if (e != null) {
				writerCsv.println("メモリ不足で、中断しました");
			}
			if (measureCanceled) {
				writerCsv.println("キャンセルボタンで、中断しました");
			}

			landReport.reportSave(fileSaveCsv, "データの行数="
					+ ixdefen.util.Fmt.insertComma(referenced.length));

		} catch (FileNotFoundException e0) {
			// An output file that cannot be opened is reported at level 4 and no rows are written.
			landReport.report(4,
					fileSaveCsv.getAbsolutePath() + " 保存のため開くことができません");

			return;
		} finally {
			// Closed in finally on both success and failure.
			if (writerCsv != null) {
				writerCsv.close();
			}
		}
	}

}
