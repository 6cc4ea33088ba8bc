/*
 * Copies every regular file of a chosen input folder into a chosen output folder, rewriting the
 * first "_0.5g." in each name to "_05g." or the reverse, as the dialog's radio buttons select.
 * processDialog shows the modal CopyFileToZeroFive0Dialog and reports whether OK was pressed.
 * processDialogForBatch instead loads that dialog's settings from a given file without showing it.
 * process00 then runs the chain process01, process02, process03, process10 and processCopy, and
 * all of them read their choices from the same dialog instance, so the dialog must have been
 * created by one of those two methods before process00 runs.
 */
package ixdefen.main;

import java.io.File;

import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

public class CopyFileToZeroFive0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "ファイルをコピー(_0.5g,_05g)";
    /**
     * Kept between calls, so the same window and its last entered values are reused for each run.
     */
    private CopyFileToZeroFive0Dialog copyFileToZeroFive0Dialog;
    /**
     * Both markers end in a dot, so only a suffix directly before a dot matches: "road_0.5g.dxf"
     * matches, "road_0.5gx.dxf" does not.
     */
    private final String UNDERBAR_ZERO_DOT_FIVE_G_DOT = "_0.5g.";
    private final String UNDERBAR_ZERO_FIVE_G_DOT = "_05g.";

    public CopyFileToZeroFive0Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, appMediator);
        this.hasLicense = hasLicense;
    }

    private void processCheckLicense() {
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        hasLicense = true;
    }

    @Override
    public boolean processDialog() {
        processCheckLicense();
        String className = Util.getClassName();
        LandFrame frame = appMediator.getLandFrame();
        // The first call builds, sizes and centres the dialog. Later calls only reset its OK flag
        // and keep the values already entered.
        if (copyFileToZeroFive0Dialog == null) {
            copyFileToZeroFive0Dialog = new CopyFileToZeroFive0Dialog(MENU_NAME, className,
                                                                      null, appMediator);
            copyFileToZeroFive0Dialog.initialize();
            copyFileToZeroFive0Dialog.pack();
            copyFileToZeroFive0Dialog.setLocationToCenter(frame);
        } else {
            copyFileToZeroFive0Dialog.initialize();
        }
        // The dialog is modal, so this call blocks until OK or Cancel disposes it.
        copyFileToZeroFive0Dialog.setVisible(true);
        if (!copyFileToZeroFive0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    public void processDialogForBatch(File file, Reportable reportable) {
        processCheckLicense();
        String className = Util.getClassName();
        LandFrame frame = appMediator.getLandFrame();
        if (copyFileToZeroFive0Dialog == null) {
            copyFileToZeroFive0Dialog = new CopyFileToZeroFive0Dialog(MENU_NAME, className,
                                                                      file, appMediator);
            copyFileToZeroFive0Dialog.initialize();
            copyFileToZeroFive0Dialog.pack();
            copyFileToZeroFive0Dialog.setLocationToCenter(frame);
        } else {
            // A reused dialog would otherwise keep its earlier values, so the widgets are reloaded
            // from the given settings file. On the first call the constructor reads that file
            // itself.
            copyFileToZeroFive0Dialog.updateIni(true, file);
            copyFileToZeroFive0Dialog.initialize();
        }
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo02, Rect3d rect3d) {
        process01(checkInfo, checkInfo02, rect3d);
        return true;
    }

    public void process01(CheckInfo checkInfo, CheckInfo checkInfo02, Rect3d rect3d) {
        process02(checkInfo, checkInfo02, rect3d);
    }

    public void process02(CheckInfo checkInfo, CheckInfo checkInfo02, Rect3d rect3d) {
        String filename = copyFileToZeroFive0Dialog.getOpenAny();
        // Each failed check reports at level 4 and returns before anything is copied.
        if ((filename == null) || (filename.length() == 0)) {
            landReport.report(4, "入力フォルダが指定されていません");
            return;
        }
        File folder = new File(filename);
        if (!folder.exists()) {
            landReport.report(4, filename + " フォルダがありません");
            return;
        }
        if (!folder.isDirectory()) {
            landReport.report(4, filename + " フォルダではありません");
            return;
        }
        // listFiles returns null when the folder can't be listed, and that case is reported like
        // an empty folder.
        File[] files = folder.listFiles();
        if ((files == null) || files.length == 0) {
            landReport.report(4, filename + " フォルダにはファイルがありません");
            return;
        }
        landReport.report(3, "入力フォルダ " + folder.getAbsolutePath());

        String savefilename = copyFileToZeroFive0Dialog.getSaveAny();
        File saveFolder = new File(savefilename);
        if (!saveFolder.exists()) {
            landReport.report(4, savefilename + " フォルダがありません");
            return;
        }
        if (!saveFolder.isDirectory()) {
            landReport.report(4, savefilename + " フォルダではありません");
            return;
        }
        landReport.report(3, "出力フォルダ " + saveFolder.getAbsolutePath());

        // The options are only logged here; process10 and processCopy read them again from the
        // dialog for each file.
        boolean processZeroDotFiveToZeroFive = copyFileToZeroFive0Dialog.isProcessZeroDotFiveToZeroFive();
        boolean processZeroFiveToDotZeroFive = copyFileToZeroFive0Dialog.isProcessZeroFiveToDotZeroFive();
        landReport.report(3, "_0.5g を _05g に変更 = " + processZeroDotFiveToZeroFive);
        landReport.report(3, "_05g を _0.5g に変更 = " + processZeroFiveToDotZeroFive);

        landReport.report(3, "DOSのCOPYコマンド " + copyFileToZeroFive0Dialog.isCommandDos());
        landReport.report(3, "ファイルをリードし、保存する " + copyFileToZeroFive0Dialog.isCommandStream());
        // These are progress fields updated before each file: the total, the current index and a
        // label such as "3 / 10 a.dxf".
        measureCountAll = files.length;
        for (int i = 0; i < files.length; ++i) {
            measureCountCurrent = i;
            measureString0 = "" + (i + 1) + " / " + files.length + " " + files[i].getName();
            // Subfolders are skipped rather than recursed into. Cancellation is checked only after
            // a regular file has been handled.
            if (files[i].isFile()) {
                process03(files[i], saveFolder);
                if (measureCanceled) {
                    break;
                }
            }
        }
    }

    public void process03(File file, File saveFolder) {
        process10(file, saveFolder);
    }

    public void process10(File file, File saveFolder) {
        boolean processZeroDotFiveToZeroFive = copyFileToZeroFive0Dialog.isProcessZeroDotFiveToZeroFive();
        boolean processZeroFiveToDotZeroFive = copyFileToZeroFive0Dialog.isProcessZeroFiveToDotZeroFive();

        String name0 = file.getName();
        String name = name0;

        // Only the first occurrence is replaced, and a match at index 0 is left alone because the
        // test is index > 0. Example: in "road_0.5g.dxf" the marker is at 4 and is 6 characters
        // long, so the name becomes "road" + "_05g." + substring(10) "dxf" = "road_05g.dxf". A
        // name without the marker is copied unchanged.
        if (processZeroDotFiveToZeroFive) {
            int index = name0.indexOf(UNDERBAR_ZERO_DOT_FIVE_G_DOT);
            if (index > 0) {
                name = name0.substring(0, index) + UNDERBAR_ZERO_FIVE_G_DOT
                       + name0.substring(index + UNDERBAR_ZERO_DOT_FIVE_G_DOT.length());
            }
        } else if (processZeroFiveToDotZeroFive) {
            int index = name0.indexOf(UNDERBAR_ZERO_FIVE_G_DOT);
            if (index > 0) {
                name = name0.substring(0, index) + UNDERBAR_ZERO_DOT_FIVE_G_DOT
                       + name0.substring(index + UNDERBAR_ZERO_FIVE_G_DOT.length());
            }
        } else {
            // Reached only when neither direction button is selected; the file is then not copied.
            ErrorLog.println("CopyFileToZeroFive0Action::process10 unknown process");
            return;
        }
        File destFile = new File(saveFolder, name);

        // The success flag is not used here, so one failed copy does not stop the loop in
        // process02.
        processCopy(file, destFile);
    }

    private boolean processCopy(File file, File destFile) {
        if (copyFileToZeroFive0Dialog.isCommandDos()) {
            // A non-zero return from the command copy counts as failure, while the stream copy
            // signals failure with false. Either failure reports the name and scrolls the report
            // to its last row.
            if (Util.copyFileCmd(file, destFile) != 0) {
                landReport.report(4, destFile.getName() +
                                  "　ファイルのコピーに失敗しました");
                appMediator.showReportLastRow();
                return false;
            }
        } else {
            if (!Util.copyFileStream(file.getAbsolutePath(), destFile.getAbsolutePath())) {
            landReport.report(4, destFile.getName() +
                              "　ファイルのコピーに失敗しました");
            appMediator.showReportLastRow();
            return false;
            }
        }
        // Only successful copies reach this report.
        landReport.reportSave(destFile);
        return true;
    }
}
