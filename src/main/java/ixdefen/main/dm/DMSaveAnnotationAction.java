/*
 * Saves DM annotation text and coordinates to a CSV file for the class codes the user picks.
 * actionPerformed checks that DM data exists and gathers per-class-code counts from every DM
 * mediator into 10000-slot arrays. It then shows a reusable selection dialog and turns the choice
 * into one boolean flag per class code. spawn passes those flags to a new thread, where runProcess
 * wraps saveAnnotations with a wait cursor, report lines and status-bar messages. saveAnnotations
 * opens the chosen file, and writeAnnotations and writeDataAnnotations write one line per matching
 * non-empty annotation, counting lines in the shared consecutive field.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.Performance;

/**
 * <p>
 * タイトル：DMSaveAnnotationAction
 * </p>
 * <p>
 * 説明：DM注記保存アクション
 * </p>
 */

public class DMSaveAnnotationAction extends MeasurableAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "注記CSV保存";

    private AppMediator appMediator;
    /**
     * Number of CSV lines written by the current save; saveAnnotations resets it to 0 before
     * writing and writeDataAnnotations adds one per line, so the final report reflects only this
     * run.
     */
    private int consecutive;
    /**
     * Built on first use and reused afterwards; besides the code selection it also supplies the
     * CSV file name, which saveAnnotations reads later on the worker thread.
     */
    private DMSaveAnnotationDialog dmSaveAnnotationDialog;

    /**
     * コンストラクタ
     * @param appMediator アプリケーションメディエータ
     */
    public DMSaveAnnotationAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * ActionListenerのactionPerformedメソッド<b>
     * 注記保存ダイアログを表示し、起動 </b>
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Paired with setting measureProcessDone at the end of runProcess; the early returns below
        // never reach that point.
        super.measureInitialize();

        LandReport landReport = appMediator.getLandReport();
        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        int n = dmMediatorList.size();
        // With no DM data the user is told so, and the method stops before any dialog or thread is
        // created.
        if (dmMediatorList == null || dmMediatorList.size() <= 0) {
            OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMSaveAnnotationDialog", appMediator
                    .getLandFrame());
            return;
        }

        appMediator.popReportPanel();

        /*
         * 注記の総数および分類コードごとの数を求める
         */
        int countAnnotation[] = new int[10000];
        // Both arrays are indexed by class code, so codes 0 through 9999 fit; the same pair is
        // passed to each DMData in turn, so the dialog receives a single table covering all loaded
        // data.
        int countCode[] = new int[10000];
        for (int i = 0; i < n; i++) {
            DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
            DMData dmData = dmMediator.getDmData();
            dmData.getClassCodeCountAnnotation(countCode, countAnnotation);
        }

        LandFrame landFrame = appMediator.getLandFrame();
        boolean extendDm = appMediator.isExtendDm();
        // The dialog is built, packed and centered only once; later calls just reinitialize it
        // with the fresh counts and the current extended-DM flag.
        if (dmSaveAnnotationDialog == null) {
            dmSaveAnnotationDialog = new DMSaveAnnotationDialog(MENU_NAME, countCode,
                    countAnnotation, extendDm, landFrame, landReport, appMediator);
            dmSaveAnnotationDialog.initialize(countCode, countAnnotation, extendDm);
            dmSaveAnnotationDialog.pack();
            dmSaveAnnotationDialog.setLocationToCenter(landFrame);
        } else {
            dmSaveAnnotationDialog.initialize(countCode, countAnnotation, extendDm);
        }
        dmSaveAnnotationDialog.setVisible(true);
        // On cancel the method returns without touching the file or the status bar.
        if (!dmSaveAnnotationDialog.isOK()) return;

        /*
         * ダイアログから得られた分類コード選択フラグで分類コードチェックフィールドを配置する
         */
        boolean codeAnnotation[] = new boolean[10000];
        // With "all" chosen, a code is flagged if either count is positive; for example,
        // countCode[2110]=3 with countAnnotation[2110]=0 still selects 2110.
        if (dmSaveAnnotationDialog.isAnnotationAll()) {
            // 注記を持つ分類コードをすべて選択
            for (int i = 0; i < 10000; i++)
                if (countCode[i] > 0 || countAnnotation[i] > 0) codeAnnotation[i] = true;
        } else {
            // 選択された分類コードをフラグ配列に設定
            dmSaveAnnotationDialog.getSelectedCodeAnnotation(codeAnnotation);
        }

        appMediator.messageToStatusbar(null);
        // The file work runs on another thread, so this method returns as soon as that thread has
        // started.
        spawn(codeAnnotation);
    }

    /**
     * 分類コードと注記設定フラグを引数として注記クラスコード保存プロセス起動
     * @param codeAnnotation 分類コードと注記設定フラグ
     */
    private void spawn(final boolean[] codeAnnotation) {
        // The flag array is captured by reference and read by runProcess on the new thread started
        // below.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                runProcess(codeAnnotation);
            }
        };
        Thread processThread = new Thread(runnable);
        processThread.start();
    }

    /**
     * 注記クラスコード保存プロセス
     * @param codeAnnotation 分類コードと注記設定フラグ
     */
    private void runProcess(boolean[] codeAnnotation) {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(2, performance.getMemoryInformation(false));
        landReport.report(3, MENU_NAME + "開始...");

        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message(MENU_NAME + "開始...");

        LandFrame landFrame = appMediator.getLandFrame();
        Cursor currentCursor = landFrame.getCursor();

        // The previous cursor saved above is put back in the finally block on every outcome,
        // including the returns inside the catch blocks.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            /*
             * 注記リストを走査してCSVに出力
             */
            saveAnnotations(codeAnnotation);

        } catch (OutOfMemoryError er) {
            // After an out-of-memory error a garbage collection is requested and the user is
            // warned; the return still runs finally, so the end report and completion flag are
            // issued on this path too.
            System.gc();
            landReport.report(4, "メモリ不足で処理を中断しました");
            landReport.report(2, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;

        } catch (Exception ex) {
            ex.printStackTrace();
            landReport.report(4, MENU_NAME + "で処理を中断しました");
            appMediator.showWarningDialog(MENU_NAME, MENU_NAME + "で処理を中断しました");
            return;

        } finally {
            landFrame.setCursor(currentCursor);

            performance.report(landReport);
            landReport.report(3, MENU_NAME + "終了");
            landReport.report(2, performance.getMemoryInformation(true));
            landStatusBar.message(MENU_NAME + "終了");

            appMediator.showReportLastRow(); // レポートパネルを表示し、最終行表示
            // Set on success and on failure alike, since it sits in finally.
            measureProcessDone = true; // 処理完了に設定
        }
    }

    /**
     * 注記チェックフィールドと注記CSVファイル名で注記の保存を行う
     * @param codeAnnotation 分類コードと注記設定フラグ
     */
    private synchronized void saveAnnotations(boolean[] codeAnnotation) {
        // Synchronized on this action, so two overlapping saves cannot interleave their updates to
        // consecutive or read each other's count into the report.
        LandReport landReport = appMediator.getLandReport();
        boolean extendDm = appMediator.isExtendDm();

        /*
         * 検出する注記のクラスコードを表示
         */
        landReport.report(3, "注記の分類コード...");
        // Lists each flagged code with its name before writing, e.g. a set flag at 2110 yields the
        // line " 2110 " followed by the code's name.
        for (int i = 0; i < codeAnnotation.length; i++) {
            if (codeAnnotation[i]) {
                landReport.report(3, " " + i + " " + 
                		DMInfo.getCodeName(i, true, extendDm));
            }
        }

        /*
         * 選択された分類コードの注記をCSVファイルに保存する
         */
        String fileName = dmSaveAnnotationDialog.getCsvFile();
        // Cleared before the file is opened, so an open failure reports 0.
        consecutive = 0;
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream ps = new PrintStream(bos);

            try {
                writeAnnotations(codeAnnotation, ps);
            } finally {
                // Closing flushes the buffered stream, and doing it in finally releases the file
                // even if writing throws.
                ps.close();
            }
            // PrintStream does not throw on write errors, so checkError after close is where a
            // failed write or flush shows up; it is turned into an IOException to reach the
            // handler below.
            if (ps.checkError()) throw new IOException();

        } catch (FileNotFoundException fnfEx) {
            // The file could not be opened, so nothing was written and consecutive is still 0.
            appMediator.showWarningDialog(MENU_NAME, fileName
                    + "が保存できません");

        } catch (IOException ioEx) {
            // Lines may have been counted before the failure; zeroing keeps the report from
            // claiming a partial file as saved.
            consecutive = 0;
            appMediator.showWarningDialog(MENU_NAME, fileName
                    + "が保存できません");
        }

        // Reported on every path; if the file could not be opened or written, the count is 0.
        landReport.report(3, fileName
                + "に" + consecutive + "個の注記を保存しました");
    }

    /**
     * Walks every DMData from getDmDataArray in array order; a null array writes nothing and
     * leaves the file empty.
     */
    private void writeAnnotations(boolean[] codeAnnotation, PrintStream ps) {
        DMData dmDataList[] = appMediator.getDmDataArray();
        if (dmDataList == null) return;

        for (int j = 0; j < dmDataList.length; j++)
            writeDataAnnotations(codeAnnotation, dmDataList[j], ps);
    }

    /**
     * Writes one DMData's annotations; entries whose class code is not flagged, or whose text is
     * null or empty, are skipped and not counted.
     */
    private void writeDataAnnotations(boolean[] codeAnnotation, DMData dmData, PrintStream ps) {
        Object[] annotations = dmData.getAnnotationArray();
        if (annotations == null) return;

        for (int i = 0; i < annotations.length; i++) {
            DMAnnotation dmat = (DMAnnotation)annotations[i];
            int classCode = dmat.getClassCode();
            // The class code indexes the 10000-entry flag array directly.
            if (!codeAnnotation[classCode]) continue;

            String annotationString = dmat.getAnnotation();
            if (annotationString == null || annotationString.length() == 0) continue;

            // Each line holds text, X, Y, Z, with the text formatted by
            // DMSaveAnnotation1Action.csvField; for a non-3D annotation the Z column is empty, so
            // X 10.5 and Y 20.0 end the line with "10.5,20.0," and its trailing comma.
            ps.println(DMSaveAnnotation1Action.csvField(annotationString)
                    + ","
                    + dmat.getCoordX()
                    + ","
                    + dmat.getCoordY()
                    + ","
                    + (dmat.is3D() ? String.valueOf(dmat.getCoordZ())
                            : ""));
            // Counted only after the line has been handed to the stream.
            ++consecutive;
        }
    }
}
