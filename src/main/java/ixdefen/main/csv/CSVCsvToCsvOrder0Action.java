/*
 * Reorders the lines of delimited text files by the X and Y coordinates in chosen columns and
 * writes each line's original text in the new order. It works either on every matching file of an
 * input folder, writing same-named files to an output folder, or on one input file written to a
 * named output file. The settings dialog is built interactively by processDialog, or without being
 * shown by processDialogForBatch from a settings file. process00 then runs process01 to process03,
 * which validate the paths, and convertFile does the read, sort and save. The dialog field holds
 * all settings and must exist before process00 runs; hasLicense is only ever switched on here and
 * is passed into the save.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sSort;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSVCsvToCsvOrder0Action
 * 
 * CSVファイルの行を座標で並び替えて出力する。
 */
public class CSVCsvToCsvOrder0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "CSVからCSV(行を並び替える)";

    private CSVCsvToCsvOrder0Dialog csvCsvToCsvOrder0Dialog;

    /**
     * コンストラクタ
     * 
     * @param hasLicense : ライセンス有無
     * @param appMediator : アプリケーション・メディエータ
     */
    public CSVCsvToCsvOrder0Action(boolean hasLicense, AppMediator appMediator) {

        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * Only ever sets hasLicense to true; a value that is already true is never cleared here.
     */
    private void processCheckLicense() {

        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * 変換メニューの実行
     * 
     * <ul>
     *   <li> CSVCsvToCsvOrder0Dialogがなければ、一旦、作成する。</li>
     *   <li> Dialog表示</li>
     *   <li> OKボタンがクリックされたかどうか調べる</li>
     * </ul>
     *
     * @return true:OKボタンがクリックされた false:OKボタンがクリックされなかった。
     */
    @Override
    public boolean processDialog() {

        processCheckLicense();

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // The class name and a null settings file go to a new dialog; the batch path below passes
        // a settings file instead.
        if (csvCsvToCsvOrder0Dialog == null) {
            csvCsvToCsvOrder0Dialog =
                    new CSVCsvToCsvOrder0Dialog(
                            MENU_NAME, className, null, appMediator);
            csvCsvToCsvOrder0Dialog.initialize();
            csvCsvToCsvOrder0Dialog.pack();
            csvCsvToCsvOrder0Dialog.setLocationToCenter(landFrame);

        } else {
            csvCsvToCsvOrder0Dialog.initialize();
        }
        csvCsvToCsvOrder0Dialog.setVisible(true);

        // Dialogが閉じられた後、OKボタンが押されたかどうか調べる
        if (!csvCsvToCsvOrder0Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * 変換メニューの準備（バッチ用）
     * 
     * <ul>
     *   <li> CSVCsvToCsvOrder0Dialogがなければ、設定ファイルを指定して作成する。</li>
     *   <li> あれば、設定ファイルで更新する。</li>
     *   <li> Dialogは表示しない。</li>
     * </ul>
     *
     * @param iniFile : 設定ファイル
     * @param reportable : 報告インターフェース
     */
    public void processDialogForBatch(File iniFile, Reportable reportable) {

        processCheckLicense();

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built but never shown and no OK check is made; an existing dialog is first
        // updated from iniFile and then initialized again.
        if (csvCsvToCsvOrder0Dialog == null) {
            csvCsvToCsvOrder0Dialog =
                    new CSVCsvToCsvOrder0Dialog(
                            MENU_NAME, className, iniFile, appMediator);
            csvCsvToCsvOrder0Dialog.initialize();
            csvCsvToCsvOrder0Dialog.pack();
            csvCsvToCsvOrder0Dialog.setLocationToCenter(landFrame);

        } else {
            csvCsvToCsvOrder0Dialog.updateIni(true, iniFile);
            csvCsvToCsvOrder0Dialog.initialize();
        }
    }

    /**
     * process01を呼ぶ。
     * 
     * @param checkInfo : 処理に渡す情報
     * @param confirmInfo : 処理に渡す情報
     * @param rect3d : 処理に渡す範囲
     * @return 常にtrue
     */
    @Override
    public boolean process00(
            CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

        // The outcome is not returned; problems appear only as landReport messages.
        process01(checkInfo, confirmInfo, rect3d);
        return true;
    }

    /**
     * process00から呼ばれる。
     * ライセンスが無い場合は報告し、そのまま処理を続ける。
     * 
     * @param checkInfo : 処理に渡す情報
     * @param confirmInfo : 処理に渡す情報
     * @param rect3d : 処理に渡す範囲
     */
    public void process01(
            CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

        // A missing license does not stop the run; the flag is later passed to the save step.
        if (!hasLicense) {
            landReport.report(
                    4,
                    menuName + " - ライセンスが設定されていません");
        }

        process02(checkInfo, confirmInfo, rect3d);
    }

    /**
     * process01から呼ばれる。
     * 
     * @param checkInfo : 処理に渡す情報
     * @param confirmInfo : 処理に渡す情報
     * @param rect3d : 処理に渡す範囲
     */
    public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

        process03(checkInfo, confirmInfo, rect3d);
    }

    /**
     * process02から呼ばれる。
     * 
     * <ul>
     *   <li>フォルダ指定の場合：入力フォルダの対象拡張子のファイルを、出力フォルダに同名で保存する。</li>
     *   <li>ファイル指定の場合：入力ファイルを出力ファイルに保存する。</li>
     * </ul>
     * @param checkInfo : 処理に渡す情報
     * @param confirmInfo : 処理に渡す情報
     * @param rect3d : 処理に渡す範囲
     */
    public void process03(
            CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

        // The folder branch runs unless the dialog's file option is set.
        if (!csvCsvToCsvOrder0Dialog.isFileOrFolderFile()) {

            String openCsv = csvCsvToCsvOrder0Dialog.getOpenCsv();

            // Checks stop at the first failure with a level-4 report: input path set, exists, is a
            // directory, holds files, then output path set, exists, is a directory.
            if (((openCsv == null) || (openCsv.length() == 0))) {
                landReport.report(
                        4,
                        "入力フォルダが指定されていません");
                return;
            }
            File inputFolder = new File(openCsv);
            if (!inputFolder.exists()) {
                landReport.report(
                        4,
                        openCsv + " フォルダがありません");
                return;
            }
            if (!inputFolder.isDirectory()) {
                landReport.report(
                        4,
                        openCsv + " フォルダではありません");
                return;
            }
            // listFiles returns null on an I/O error, so null and an empty array are handled
            // alike.
            File[] inputFiles = inputFolder.listFiles();
            if ((inputFiles == null)
                    || (inputFiles.length == 0)) {
                landReport.report(
                        4,
                        openCsv + " フォルダにファイルがありません");
                return;
            }
            String saveCsv = csvCsvToCsvOrder0Dialog.getSaveCsv();
            if ((saveCsv == null)
                    || (saveCsv.length() == 0)) {
                landReport.report(
                        4,
                        "出力フォルダが指定されていません");
                return;
            }
            File saveFolder = new File(saveCsv);
            if (!saveFolder.exists()) {
                landReport.report(
                        4,
                        saveCsv + " フォルダがありません");
                return;
            }
            if (!saveFolder.isDirectory()) {
                landReport.report(
                        4,
                        saveCsv + " フォルダではありません");
                return;
            }
            landReport.report(
                    3,
                    "入力フォルダ " + inputFolder.getAbsolutePath());
            landReport.report(
                    3,
                    "出力フォルダ " + saveFolder.getAbsolutePath());

            // 対象ファイルリスト
            String extension = "csv"; // "csv" "txt" "dat"
            // Later checks override earlier ones, so dat beats txt and txt beats csv; with none
            // set csv is kept.
            if (csvCsvToCsvOrder0Dialog.isExtensionCsv()) {
                extension = "csv";
            }
            if (csvCsvToCsvOrder0Dialog.isExtensionTxt()) {
                extension = "txt";
            }
            if (csvCsvToCsvOrder0Dialog.isExtensionDat()) {
                extension = "dat";
            }
            List<File> listFiles = new ArrayList<File>(inputFiles.length);
            for (int i = 0; i < inputFiles.length; i++) {
                if (StringUtil.isSameExtension(
                        inputFiles[i].getName(), extension)) {
                    listFiles.add(inputFiles[i]);
                }
            }

            // In this action the empty case is written to the report rather than shown as a
            // dialog.
            if (listFiles.isEmpty()) {
                landReport.report(
                        4,
                        openCsv + " フォルダには拡張子" + extension + "のファイルがありません");
                return;
            }
            Object[] all = listFiles.toArray();
            File[] targetFiles = new File[all.length];
            System.arraycopy(all, 0, targetFiles, 0, all.length);
            File outFile;
            for (int i = 0; i < targetFiles.length; i++) {

                // Holds the full input file name, extension included, so each output has the same
                // name as its input and replaces any file of that name in the output folder.
                String outputFileNameWithoutExt =
                        targetFiles[i].getName();

                outFile =
                        new File(
                                saveFolder, outputFileNameWithoutExt);

                // Files are converted in turn; a file whose points cannot be read ends only its
                // own conversion and the loop goes on.
                convertFile(
                        targetFiles[i], outFile, checkInfo);
            }
        }
        else { // isOrderFile

            // In file mode the input must be an existing regular file, while the output path is
            // only checked for being set.
            String openCsv = csvCsvToCsvOrder0Dialog.getOpenCsv();
            if ((openCsv == null) || (openCsv.length() == 0)) {
                landReport.report(
                        4,
                        "入力ファイルが指定されていません");
                return;
            }
            File inputFile = new File(openCsv);
            if (!inputFile.exists()) {
                landReport.report(
                        4,
                        openCsv + " ファイルがありません");
                return;
            }
            if (!inputFile.isFile()) {
                landReport.report(
                        4,
                        openCsv + " はファイルではありません");
                return;
            }
            String saveCsv = csvCsvToCsvOrder0Dialog.getSaveCsv();
            if ((saveCsv == null) || (saveCsv.length() == 0)) {
                landReport.report(
                        4,
                        "出力ファイルが指定されていません");
                return;
            }
            File outputFile = new File(saveCsv);

            convertFile(inputFile, outputFile, checkInfo);
        }
    }

    /**
     * 変換
     * 入力ファイルの点を読み込み、北南西東の順にソートし、
     * 元の行の文字列を出力ファイルに保存する。
     * 
     * @param inputFile : 入力ファイル
     * @param outputFile : 出力ファイル
     * @param checkInfo : 処理に渡す情報
     */
    private void convertFile(
            File inputFile, File outputFile, CheckInfo checkInfo) {

        // The dialog supplies the X and Y column settings; the other arguments are fixed, and this
        // action is passed along with landReport.
        Point3s[] points =
                TXTReadPointUtil.readPointFile0(
                        inputFile,
                        csvCsvToCsvOrder0Dialog.getColumnCoordX(),
                        csvCsvToCsvOrder0Dialog.getColumnCoordY(),
                        -1,
                        true,
                        0d,
                        0,
                        this,
                        landReport);

        // A null result ends this file: it is logged and no output file is written.
        if (points == null) {
            ErrorLog.println(
                    "CSVCsvToCsvOrder0Action::process04 point3s is null");
            return;
        }

        // The sorted array, not the read order, decides the order of the output lines.
        Point3s[] sorted = Point3sSort.sortFromNSWE(points);

        // 各点の元の行の文字列
        String[] strings = new String[sorted.length];
        for (int i = 0; i < sorted.length; i++) {
            // The cast requires each point's source to be a String; any other type would throw
            // ClassCastException here.
            strings[i] = (String) sorted[i].getSource();
        }

        // The original lines are saved in sorted order; the first argument is null and the license
        // flag is passed through.
        TXTSavePointUtil.saveTxtFile(
                null,
                strings,
                outputFile,
                hasLicense,
                this, landReport);
    }

}// end of class
