/*
 * Copies every entry of a chosen input folder into a chosen output folder, adding a suffix from
 * the dialog to each file's base name and writing progress and results to the report.
 * processDialog or processDialogForBatch must run first, because the process methods read the
 * folders, suffix and copy method from the dialog they create. process00 through process04 and
 * process10 form a straight chain: the settings are reported, both folders are checked, then each
 * file is copied in turn while the progress fields are updated and cancellation is checked.
 * processCopy chooses either a command-line copy or a stream copy according to the dialog.
 */
package ixdefen.main;

import java.io.File;

import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ファイルのコピーをするアクションです。
 */
public class CopyFileAppendPostfix0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "ファイルをコピー(接尾辞を付加)";
	/**
	 * Created on first use and reused by later dialog and batch calls.
	 */
	private CopyFileAppendPostfix0Dialog copyFileAppendPostfix0Dialog;

	/**
	 * コンストラクタです。
	 *
	 */
	public CopyFileAppendPostfix0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	private void processCheckLicense() {
		// ライセンスチェック
		if (AppOpt.isLicenseOK()) { hasLicense = true; } else { hasLicense = true; }
	}

	/**
	 * Shows the dialog modally and returns true only when the user confirms with OK.
	 */
	public boolean processDialog() {

		processCheckLicense();

		// ダイアログを作成
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog; later calls only reinitialize it,
		// so it keeps its position.
		if (this.copyFileAppendPostfix0Dialog == null) {
			this.copyFileAppendPostfix0Dialog = new CopyFileAppendPostfix0Dialog(MENU_NAME,
					                                             className, null, appMediator);
			this.copyFileAppendPostfix0Dialog.initialize();
			this.copyFileAppendPostfix0Dialog.pack();
			this.copyFileAppendPostfix0Dialog.setLocationToCenter(landFrame);
		} else {
			this.copyFileAppendPostfix0Dialog.initialize();
		}
		this.copyFileAppendPostfix0Dialog.setVisible(true); // モーダル
		if (!copyFileAppendPostfix0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	//---------------------------------バッチ処理

	public void processDialogForBatch(File batchFile, Reportable batchReport) {

		processCheckLicense();

		// ダイアログを作成
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// In batch mode the dialog is prepared from the batch file but never shown; a reused
		// dialog reloads its settings through updateIni first.
		if (this.copyFileAppendPostfix0Dialog == null) {
			this.copyFileAppendPostfix0Dialog = new CopyFileAppendPostfix0Dialog(MENU_NAME,
					                                   className, batchFile, appMediator);
			this.copyFileAppendPostfix0Dialog.initialize();
			this.copyFileAppendPostfix0Dialog.pack();
			this.copyFileAppendPostfix0Dialog.setLocationToCenter(landFrame);
		} else {
			this.copyFileAppendPostfix0Dialog.updateIni(true, batchFile);
			this.copyFileAppendPostfix0Dialog.initialize();
		}
	}

	//---------------------------------


	/**
	 * 処理を実行します。
     */
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d checkArea) {
		process01(checkInfo0, checkInfo1, checkArea);
		return true;
	}

	public void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d checkArea) {
		process02(checkInfo0, checkInfo1, checkArea);
	}

	/**
	 * 設定をレポートに出力します。
	 */
	public void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d checkArea) {
		boolean bln;
		// Both copy method settings are reported at level 3 before any folder checks.
		bln = copyFileAppendPostfix0Dialog.isCommandDos();
		landReport.report(3, "DOSのCOPYコマンド = " + bln);
		bln = copyFileAppendPostfix0Dialog.isCommandStream();
		landReport.report(3, "ファイルをリードし、保存する = " + bln);
		process03(checkInfo0, checkInfo1, checkArea);
	}

	public void process03(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d checkArea) {
		String openAny = copyFileAppendPostfix0Dialog.getOpenAny();
		// Every input check reports at level 4 and stops before anything is copied.
		if (openAny == null || openAny.length() == 0) {
			landReport.report(4, "入力フォルダが指定されていません");
			return;
		}
		File dirOpen = new File(openAny);
		if (dirOpen.exists() == false) {
			// 指定のフォルダがない場合
			landReport.report(4, openAny + " フォルダがありません");
			return;
		} else if (dirOpen.isDirectory() == false) {
			// 指定のフォルダでない場合
			landReport.report(4, openAny + " フォルダではありません");
			return;
		}
		// listFiles also returns subfolders, and each entry is passed to process10.
		File[] listFile = dirOpen.listFiles();
		if (listFile == null || listFile.length == 0) {
			landReport.report(4, openAny + " フォルダにはファイルがありません");
			return;
		}

		landReport.report(3, "入力フォルダ " + dirOpen.getAbsolutePath());

		// 書き込むフォルダを決める
		String saveAny = copyFileAppendPostfix0Dialog.getSaveAny();
		File dirSave = new File(saveAny);

		// 検査: 保存するフォルダが適切かどうか

		if (dirSave.exists() == false) {
			// 指定のフォルダがない場合
			landReport.report(4, saveAny + " フォルダがありません");
			return;
		}
		if (dirSave.isDirectory() == false) {
			// 指定のフォルダでない場合
			landReport.report(4, saveAny + " フォルダではありません");
			return;
		}

		landReport.report(3, "出力フォルダ " + dirSave.getAbsolutePath());

		// 進捗を設定しながらコピーする
		measureCountAll = listFile.length;

		for (int ii = 0; ii < listFile.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + listFile.length + " " + listFile[ii].getName();
			process04(listFile[ii], dirSave);
			// Cancellation is checked only after a copy finishes, so the current file is always
			// completed.
			if (measureCanceled) {
				break;
			}
		}
	}

	public void process04(File batchFile, File batchDir) {
		process10(batchFile, batchDir);
	}

	//コピーします
	public void process10(File batchFile, File batchDir) {
		String stringPostfix0 = copyFileAppendPostfix0Dialog.getStringPostfix0();

		// バッチファイル名＋接尾辞に決める
		String name = batchFile.getName();
		String nameBody = StringUtil.getBodyName(name);
		String nameExtension = StringUtil.getExtension(name);
		// Example: if getBodyName gives "data", getExtension gives "csv" and the suffix is "_0",
		// the new name is "data_0.csv" in the output folder.
		String nameNew = nameBody + stringPostfix0 + "." + nameExtension;
		File batchFileNew = new File(batchDir, nameNew);
		// コピーする
		processCopy(batchFile, batchFileNew);
	}

	private boolean processCopy(File fileOld, File fileNew) {

		// A nonzero result from the command copy, or false from the stream copy, is reported as a
		// failure, the report view is scrolled to the last row, and false is returned.
		if (copyFileAppendPostfix0Dialog.isCommandDos()) {
			// DOSコマンドの場合
			if (Util.copyFileCmd(fileOld, fileNew) != 0) {
				// コピーに失敗した場合
				// レポートに書く
				landReport.report(4, fileNew.getName() + "　ファイルのコピーに失敗しました");
				appMediator.showReportLastRow();
				return false;
			}
		} else if (Util.copyFileStream(fileOld.getAbsolutePath(),
									   fileNew.getAbsolutePath()) == false) {
			// レポートに書く
			landReport.report(4, fileNew.getName() + "　ファイルのコピーに失敗しました");
			appMediator.showReportLastRow();
			return false;
		}
		// Only a successful copy is recorded as a saved file.
		landReport.reportSave(fileNew);
		return true;
	}

}
