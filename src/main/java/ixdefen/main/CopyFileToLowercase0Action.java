/*
 * Copies each regular file found directly in a chosen input folder into an output folder, renaming
 * each copy to lowercase or to uppercase with the extension left alone. processDialog shows the
 * settings dialog, and processDialogForBatch only creates it or reloads it from a given ini file.
 * Either one must run before process00, because every later step reads folders and options from
 * that same dialog field. process00 passes control through process01 and process02, which checks
 * the folders and loops over files, then process03 and process10, which build the new name, and
 * finally processCopy. Progress goes out through the measure fields, and results and errors go to
 * landReport.
 */
package ixdefen.main;

import java.io.File;

import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ファイルをコピー(ファイル名を小文字)
 *
 */
public class CopyFileToLowercase0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "ファイルをコピー(ファイル名を小文字)";

	public CopyFileToLowercase0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}	
	private void processCheckLicense() {
		if ( AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}
		hasLicense = true;
	}
	
	/**
	 * Created on first use and then reused, so settings stay in the controls between runs; a later
	 * call only re-initializes the dialog.
	 */
	private CopyFileToLowercase0Dialog copyFileToLowercase0Dialog = null;
	@Override
	public boolean processDialog() {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (copyFileToLowercase0Dialog == null) {
			// A null ini file makes the dialog load its default settings file.
			copyFileToLowercase0Dialog= new CopyFileToLowercase0Dialog(MENU_NAME, classNameAction, null, appMediator);
			copyFileToLowercase0Dialog.initialize();
			copyFileToLowercase0Dialog.pack();
			copyFileToLowercase0Dialog.setLocationToCenter(landFrame);
		} else {
			copyFileToLowercase0Dialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK or Cancel disposes it.
		copyFileToLowercase0Dialog.setVisible(true);
		if (!copyFileToLowercase0Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/**
	 * ダイアログ
	 */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (copyFileToLowercase0Dialog == null) {
			copyFileToLowercase0Dialog= new CopyFileToLowercase0Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
			copyFileToLowercase0Dialog.initialize();
			copyFileToLowercase0Dialog.pack();
			copyFileToLowercase0Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse the batch ini file is read again, so each batch step gets its own settings
			// rather than the previous run's.
			copyFileToLowercase0Dialog.updateIni(true, fileIni); // read
			copyFileToLowercase0Dialog.initialize();
		}
	}
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoOriginal, Rect3d rect3d) {
		process01(checkInfo, checkInfoOriginal, rect3d);
		return true;
	}
	public void process01(CheckInfo checkInfo, CheckInfo checkInfoOriginal, Rect3d rect3d) {
		process02(checkInfo, checkInfoOriginal, rect3d);
	}
	/**
	 * フォルダの処理
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfoOriginal, Rect3d rect3d) {
		String openAny = copyFileToLowercase0Dialog.getOpenAny(); // 入力フォルダ
		if (openAny == null || openAny.length() == 0) {
			landReport.report(4, "入力フォルダが指定されていません");		
			return;
		}
		
		// 入力フォルダ
		File openAnyFile = new File(openAny);
		if (!openAnyFile.exists()) {
			landReport.report(4, openAny + " フォルダがありません");		
			return;
		}
		if (!openAnyFile.isDirectory()) {
			landReport.report(4, openAny + " フォルダではありません");		
			return;
		}
		// Only the top level is listed; directories in it are skipped below, so copying does not
		// recurse.
		File files[] = openAnyFile.listFiles();
		if (files == null || files.length == 0) {
			landReport.report(4, openAny + " フォルダにはファイルがありません");		
			return;
		}
		landReport.report(3, "入力フォルダ " + openAnyFile.getAbsolutePath());		
		
		// 出力フォルダ
		String saveAny = copyFileToLowercase0Dialog.getSaveAny(); // 出力フォルダ
		// The output path is not checked for emptiness here; the dialog's OK check requires it.
		File saveAnyFile = new File(saveAny);
		if (!saveAnyFile.exists()) {
			landReport.report(4, saveAny + " フォルダがありません");		
			return;
		}
		if (!saveAnyFile.isDirectory()) {
			landReport.report(4, saveAny + " フォルダではありません");		
			return;
		}
		landReport.report(3, "出力フォルダ " + saveAnyFile.getAbsolutePath());		
		
		boolean processToLowercase0 = copyFileToLowercase0Dialog.isProcessToLowercase0();
		boolean processToUppercase0 = copyFileToLowercase0Dialog.isProcessToUppercase0();
		landReport.report(3, "ファイル名の英字を小文字にする = " + processToLowercase0);		
		landReport.report(3, "ファイル名の英字を大文字にする（拡張子以外） = " + processToUppercase0);		
		landReport.report(3, "DOSのCOPYコマンド " + copyFileToLowercase0Dialog.isCommandDos());		
		landReport.report(3, "ファイルをリードし、保存する " + copyFileToLowercase0Dialog.isCommandStream());		
		
		measureCountAll = files.length;
		for (int iFile = 0; iFile < files.length; iFile++) {
			measureCountCurrent = iFile;

			File file = files[iFile];
			// Progress label, e.g. "3 / 10 Foo.TXT" for the third of ten entries.
			measureString0 = (iFile+1) + " / " + files.length + " " + file.getName();
			
			// ファイルの処理
			if (file.isFile()) {
				process03(file, saveAnyFile);
				// Cancellation is checked only after a file finishes, so the file in progress is
				// always completed.
				if (measureCanceled) {
					break;
				}
			}
		}
	}
	/**
	 * ファイルの処理
	 * @param file       ファイル. 入力ファイル
	 * @param saveAnyFile 出力フォルダ
	 */
	public void process03(File file, File saveAnyFile) {
		process10(file, saveAnyFile);
	}
	/**
     * ファイルの処理
	 * @param orgFile 入力ファイル
	 * @param saveAnyFile 出力フォルダ
	 */
	public void process10(File orgFile, File saveAnyFile) {
		boolean processToLowercase0 = copyFileToLowercase0Dialog.isProcessToLowercase0();
		boolean processToUppercase0 = copyFileToLowercase0Dialog.isProcessToUppercase0();
		
		String srcName = orgFile.getName();
		String destName = null;
		// The two options come from one radio group, so at most one is true; if neither is set,
		// the file is logged and not copied.
		if (processToLowercase0) {
			// アルファベットを小文字にする
			destName = srcName.toLowerCase();
		} else if (processToUppercase0) {
			// アルファベットを大文字にする(拡張子以外)
			String name =  StringUtil.getBodyName(srcName);
			String ext = StringUtil.getExtension(srcName);
			destName = name.toUpperCase() + "." + ext;
			// A name with no dot is uppercased whole, e.g. "readme" becomes "README", replacing
			// the body/extension result built just above.
			if (srcName.lastIndexOf('.') < 0) {
				destName = srcName.toUpperCase();
			}
		} else {
			ErrorLog.println("CopyFileToLowercase0Action::process10 unknown process");
			return;
		}
		// An existing file with the same name in the output folder is the copy target, so what
		// happens to it depends on the copy method.
		File saveFile = new File(saveAnyFile, destName);
		processCopy(orgFile, saveFile);
	}
	/**
	 * ファイルをコピー
	 */
	private boolean processCopy(File srcFile, File destFile) {
		// コピー
		if (copyFileToLowercase0Dialog.isCommandDos()) {
			//   DOSのCOPYコマンド
			int code = Util.copyFileCmd(srcFile, destFile);
			// A nonzero exit code from the command counts as failure; only the file name is
			// reported, and the loop goes on to the next file.
			if (code != 0) {
				landReport.report(4, destFile.getName() + "　ファイルのコピーに失敗しました");
				appMediator.showReportLastRow();
				return false;
			}
		} else {
			//   ファイルをリードし、保存する
			if (!Util.copyFileStream(srcFile.getAbsolutePath(), destFile.getAbsolutePath())) {
				landReport.report(4, destFile.getName() + "　ファイルのコピーに失敗しました");
				appMediator.showReportLastRow();
				return false;
			}
		}		
		// Only a successful copy is recorded as saved.
		landReport.reportSave(destFile);
		return true;
	}
}
