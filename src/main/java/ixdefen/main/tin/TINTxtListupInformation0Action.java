/*
 * Scans a chosen folder tree for TIN text files and, for each file, counts the triangles flagged
 * as vertical and those whose plane slope angle is at least 89.99 degrees, then writes one CSV row
 * per file. processDialog (interactive) or processDialogForBatch (settings file) prepares the
 * shared dialog, and process00 then runs the chain down to process03. process03 walks the tree
 * twice through process04: the first pass only counts qualifying files to set the progress total,
 * and the second calls process05, which appends one DataSet per file to a list. processSaveCsv
 * writes that list, including when memory runs out part way, after which the error is rethrown.
 */
package ixdefen.main.tin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Vector3d;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 垂直な三角形（斜度が90度）でないかどうかチェックする。
 */
public class TINTxtListupInformation0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * Passed to the superclass, to the dialog and, through the dialog, to DialogInit together with
     * the class name.
     */
    private static final String MENU_NAME = "TIN(.txt)の情報を調べる(垂直な三角形)";

    public TINTxtListupInformation0Action(boolean isInteractive, AppMediator maediator)
    {
        super(MENU_NAME, isInteractive, maediator);
    }

    /**
     * Created on the first dialog call and reused afterwards; process03 and processSaveCsv read
     * their paths from it, so one of the two dialog methods must run before process00.
     */
    private TINTxtListupInformation0Dialog tinTxtListupInformation0Dialog;

    private void processCheckLicense()
    {
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        hasLicense = true;
    }


    /**
     * Inclusive bound, compared with >=, so a slope of exactly 89.99 degrees is counted.
     */
    private static final double DEGREE_89_99 = 89.99;

    // ================================
    // ダイアログ
    // ================================
    /**
     * ダイアログを表示する。
     * @return OKの場合true、キャンセルの場合false。
     */
    @Override
    public boolean processDialog()
    {
        processCheckLicense();

        String classNameAction = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // Only the first call builds, packs and centres the dialog; later calls just reset its OK
        // flag, so fields keep the values from the previous run.
        if (tinTxtListupInformation0Dialog == null) {
            tinTxtListupInformation0Dialog = new TINTxtListupInformation0Dialog(MENU_NAME, classNameAction, null, appMediator);
            tinTxtListupInformation0Dialog.initialize();
            tinTxtListupInformation0Dialog.pack();
            tinTxtListupInformation0Dialog.setLocationToCenter(landFrame);
        }
        else {
            tinTxtListupInformation0Dialog.initialize();
        }
        // The dialog is modal, so this call blocks until OK or Cancel disposes it.
        tinTxtListupInformation0Dialog.setVisible(true);
        // ダイアログがキャンセルされた場合はfalse。
        if (!tinTxtListupInformation0Dialog.isOK()) {
            // OKでない(キャンセル)の場合。
            return false;
        }
        return true;
    }

    /**
     * Batch variant: the dialog is never shown, and its fields come from fileIni instead of user
     * input.
     */
    public void processDialogForBatch(File fileIni, Reportable outerReport)
    {
        processCheckLicense();

        String classNameAction = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        if (tinTxtListupInformation0Dialog == null) {
            tinTxtListupInformation0Dialog = new TINTxtListupInformation0Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
            tinTxtListupInformation0Dialog.initialize();
            tinTxtListupInformation0Dialog.pack();
            tinTxtListupInformation0Dialog.setLocationToCenter(landFrame);
        }
        else {
            // The constructor reads settings only once, so a reused dialog must reload fileIni
            // explicitly.
            tinTxtListupInformation0Dialog.updateIni(true, fileIni);
            tinTxtListupInformation0Dialog.initialize();
        }
    }

    // ================================
    // 処理
    // ================================
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoLog, Rect3d envelopeRect3d)
    {
        // Returns true even when process03 stops early on a missing folder.
        process01(checkInfo, checkInfoLog, envelopeRect3d);
        return true;
    }

    private void process01(CheckInfo checkInfo, CheckInfo checkInfoLog, Rect3d envelopeRect3d)
    {
        // A missing license is only reported; the scan still runs.
        if (!hasLicense) {
            landReport.report(4, menuName + " - ライセンスが設定されていません");
        }

        try {
            process02(checkInfo, checkInfoLog, envelopeRect3d);
        }
        finally {
            // The counter is cleared even when process02 ends with a rethrown OutOfMemoryError.
            countTxtFile_private = 0;
        }
    }

    /**
     *
     * @param checkInfo CheckInfo
     * @param checkInfoLog CheckInfo
     * @param envelopeRect3d Rect3d
     */
    private void process02(CheckInfo checkInfo, CheckInfo checkInfoLog, Rect3d envelopeRect3d)
    {
        process03(checkInfo, checkInfoLog, envelopeRect3d);
    }

    /**
     * Files accepted by the counting pass of process04; it becomes the progress total.
     */
    private int countTxtFile_private;

    /**
     *
     * @param checkInfo CheckInfo
     * @param checkInfoLog CheckInfo
     * @param envelopeRect3d Rect3d
     * @throws OutOfMemoryError
     */
    private void process03(CheckInfo checkInfo, CheckInfo checkInfoLog, Rect3d envelopeRect3d)
    {
        String openTxt = tinTxtListupInformation0Dialog.getOpenTxt();
        if (openTxt == null || openTxt.length() == 0) {
            // An empty folder path stops the run before any file is read or any CSV is written.
            landReport.report(4, "TIN(.txt)のフォルダが指定されていません");
            return;
        }
        File fileOpenTxt = new File(openTxt);
        if (!fileOpenTxt.exists()) {
            landReport.report(4, fileOpenTxt.getAbsolutePath() + " TIN(.txt)のフォルダありません");
            return;
        }
        landReport.report(3, "フォルダ... " + fileOpenTxt.getAbsolutePath() );

        // Counting pass: the list may be null because process05 is not called when countOnly is
        // true.
        countTxtFile_private = 0;
        process04(fileOpenTxt, true, null);
        landReport.report(3, "TIN(.txt)ファイルの総数 = " + Fmt.insertComma(countTxtFile_private));
        appMediator.showReportLastRow();


        // Progress values shown by process04 as "current+1 / total path".
        measureCountAll = countTxtFile_private;
        measureCountCurrent = 0L;
        ArrayList arrayList = new ArrayList(consecutiveChecked);
        try {
            process04(fileOpenTxt, false, arrayList);
        }
        catch (OutOfMemoryError err) {
            Chk.wrt("TINTxtListupInformation0Action::process03 OutOfMemoryError");
            if (!arrayList.isEmpty()) {
                System.gc();
                // The raw ArrayList holds Objects, so they are copied into a typed DataSet array.
                Object[] object = arrayList.toArray();
                DataSet[] dataSets = new DataSet[object.length];
                System.arraycopy(object, 0, dataSets, 0, object.length);
                processSaveCsv(dataSets, err);
            }
            throw err;
        }
        // With no processed files nothing is saved, not even the header row.
        if (!arrayList.isEmpty()) {
            Chk.wrt("TINTxtListupInformation0Action::process03 arrayList.size = " + arrayList.size());
            Object[] object = arrayList.toArray();
            DataSet[] dataSets = new DataSet[object.length];
            System.arraycopy(object, 0, dataSets, 0, object.length);
            processSaveCsv(dataSets, null);
        }
    }

    /**
     *
     * @param fileOpenTxt File
     * @param countOnly boolean 数えるだけの場合true。
     * @param arrayList データセットの追加先。
     * @throws OutOfMemoryError
     */
    private void process04(File fileOpenTxt, boolean countOnly, ArrayList arrayList)
    {
        // listFiles returns null for a path that is not a directory or cannot be read; that branch
        // then yields no files.
        File[] files = fileOpenTxt.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            // ディレクトリでないことのチェック。
            if (files[i].isFile()) {
                // 拡張子txtかどうかのチェック。
                if (StringUtil.isSameExtension(files[i].getName(), "txt")) {
                    // TINの.txtかどうかのチェック。
                    if (TXTFileUtil.isTinTxtFile_9_10(files[i], landReport)) {
                        // OK

                        if (countOnly) {
                            ++countTxtFile_private;
                        }
                        else {
                            // For the third of ten files this reads "3 / 10 " followed by the
                            // absolute path.
                            measureString0 = (measureCountCurrent+1) + " / " + measureCountAll + " " + files[i].getAbsolutePath();
                            process05(files[i], arrayList);

                            ++measureCountCurrent;
                            System.gc();
                            appMediator.updateMemoryStatus();
                            appMediator.showReportLastRow();
                        }
                    }
                }
            }
            else if (files[i].isDirectory()) {
                // サブフォルダ再帰。
                process04(files[i], countOnly, arrayList);
            }
            // Checked after each entry; since every recursion level checks again after its child
            // returns, a cancel unwinds the whole tree walk.
            if (measureCanceled) {
                break;
            }
        }
    }

    /**
     *
     * @param fileOpenTxt File
     * @param arrayList データセットの追加先。
     * @throws OutOfMemoryError
     */
    private void process05(File fileOpenTxt, ArrayList arrayList)
    {
        // 1ファイルにつき1データセット。
        DataSet dataSet = new DataSet(fileOpenTxt);
        // A null result means the file could not be read as triangles; no DataSet is added, so the
        // file has no CSV row.
        TriPoint[] triPoints = TINTxtReaderUtil.createTriPointArray(
                fileOpenTxt, landReport, false);
        if (triPoints == null) {
            return;
        }

        //----------------------
        //  数をカウント。
        //----------------------
        new Vector3d();
        int countVertical = 0;
        int countOver8999 = 0;

        for (int i = 0; i < triPoints.length; i++) {
            // The two tallies are independent, so a single triangle can be counted in both.
            if (triPoints[i].isVerticalFromCoord()) {
                ++countVertical;
            }

            double degree = triPoints[i].getPlaneSlopeAngleDegree();
            // For example 89.995 is counted and 89.98 is not.
            if (degree >= DEGREE_89_99) {
                Chk.wrt("TINTxtListupInformation0Action::process05 degree = " + degree);
                ++countOver8999;
            }
        }


        //----------------------
        //  保存。
        //----------------------
        dataSet.stringDateTime = Util.getFileInfoString0(fileOpenTxt);
        dataSet.countVertical = countVertical;
        dataSet.countOver8999 = countOver8999;

        // Added only after the whole file is counted, so an OutOfMemoryError inside this method
        // leaves that file out.
        arrayList.add(dataSet);
    }

    /**
     * 情報の一覧をCSVファイルに保存する。
     * @param dataSets DataSetの配列。
     * @param err メモリ不足で中断した場合のエラー。なければnull。
     */
    private void processSaveCsv(DataSet[] dataSets, OutOfMemoryError err)
    {
        String saveCsvPath = tinTxtListupInformation0Dialog.getSaveCsv0();
        // An empty output path skips saving, and the collected results are dropped without a
        // message.
        if (saveCsvPath == null || saveCsvPath.length() == 0) {
            return;
        }
        if (!StringUtil.isSameExtension(saveCsvPath, "csv")) {
            // For example "result" becomes "result.csv".
            saveCsvPath += ".csv";
        }
        File fileSaveCsv = new File(saveCsvPath);
        PrintStream out = null;
        try {
            // FileOutputStream replaces any existing file of that name.
            out = new PrintStream(new FileOutputStream(fileSaveCsv));
            //
            // タイトル行(1行目)。
            //
            out.println("ファイル,日時,垂直な三角形の数,89.99度以上の数");

            for (int i = 0; i < dataSets.length; i++) {
                String tempLineString;

                //
                // 2列目まで
                //
                tempLineString = dataSets[i].fileOpenTxt.getAbsolutePath();
                // A missing date still writes an empty cell so every row keeps four columns.
                if (dataSets[i].stringDateTime != null) {
                    tempLineString += "," + dataSets[i].stringDateTime;
                }
                else {
                    tempLineString += ",";
                }

                //
                // 後ろの列
                //
                if (dataSets[i].countVertical > 0) {
                    tempLineString += "," + dataSets[i].countVertical;
                }
                else {
                    tempLineString += ",";
                }

                if (dataSets[i].countOver8999 > 0) {
                    tempLineString += "," + dataSets[i].countOver8999;
                }
                else {
                    tempLineString += ",";
                }

                out.println(tempLineString);
            }
            // Notes are appended after the data rows as single-column lines; both may appear.
            if (err != null) {
                out.println("メモリ不足で、中断しました");
            }
            if (measureCanceled) {
                out.println("キャンセルボタンで、中断しました");
            }

            // The row count excludes the header and any trailing notes.
            landReport.reportSave(fileSaveCsv, "データの行数=" + Fmt.insertComma(dataSets.length));
        }
        catch (FileNotFoundException ex) {
            // Raised when the file cannot be opened, for example when the path names a directory.
            landReport.report(4, fileSaveCsv.getAbsolutePath() + " " + "保存のため開くことができません");
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * One record per TIN file; both counts stay 0 when no triangle matches.
     */
    private class DataSet {
        final File fileOpenTxt;
        String stringDateTime;

        int countVertical = 0;
        int countOver8999 = 0;


        DataSet(File fileOpenTxt)
        {
            this.fileOpenTxt = fileOpenTxt;
        }
    }

}
