/*
 * Rewrites every matching text file in a chosen input folder, line by line, into a same-named file
 * in a chosen output folder. It can optionally renumber the first column and change a
 * fourth-column value of -9999. to -9999.00. processDialog shows the settings dialog. process00
 * then drives the run through process01 to process03, which report the settings, validate both
 * folders and gather files by extension. convertFiles passes each file to convertFile, which opens
 * the output and leaves the per-line work to convertLines and convertLine. processDialog must have
 * run before process00, because the process methods read csvCsvToCsv5Dialog without a null check;
 * replacedCount is the only state the per-line methods share.
 */
package ixdefen.main.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * CSVCsvToCsv5Action
 * 
 * フォルダ内のCSVファイルの列の値を変更して、出力フォルダに保存する。
 */
public class CSVCsvToCsv5Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "CSVからCSV(列の値を変更)";

    /**
     * Number of lines whose fourth column was changed to -9999.00. convertLine increments it,
     * convertLines zeroes it at the start of each file and reports it at the end, and process01
     * zeroes it again after a run.
     */
    private int replacedCount = 0;

    /**
     * Created on the first processDialog call and reused afterwards; every setting the conversion
     * reads comes from this dialog.
     */
    private CSVCsvToCsv5Dialog csvCsvToCsv5Dialog;

    /**
     * コンストラクタ
     * 
     * @param hasLicense : ライセンス有無
     * @param appMediator : アプリケーション・メディエータ
     */
    public CSVCsvToCsv5Action(boolean hasLicense, AppMediator appMediator) {

        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * 変換の実行
     * 
     * <ul>
     *   <li> csvCsvToCsv5Dialog がなければ、一旦、作成する。
     *        DialogのタイトルはmenuName
     *   </li>
     *   <li> Dialog表示</li>
     *   <li> OKボタンがクリックされたかどうか調べる</li>
     * </ul>
     * 
     * @return true:OKボタンがクリックされた false:OKボタンがクリックされなかった。
     */
    @Override
    public boolean processDialog() {

        hasLicense = true;

        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, packs and centres the dialog; later calls skip packing and
        // centring and only call initialize again on the existing one.
        if (csvCsvToCsv5Dialog == null) {
            csvCsvToCsv5Dialog = new CSVCsvToCsv5Dialog(MENU_NAME, appMediator);
            csvCsvToCsv5Dialog.initialize();
            csvCsvToCsv5Dialog.pack();
            csvCsvToCsv5Dialog.setLocationToCenter(landFrame);
        } else {
            csvCsvToCsv5Dialog.initialize();
        }
        csvCsvToCsv5Dialog.setVisible(true);

        // Dialogが閉じられた後、OKボタンが押されたかどうか調べる
        if (!csvCsvToCsv5Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * 変換の実行
     * 
     * @param checkInfo : 処理に渡す情報
     * @param confirmInfo : 処理に渡す情報
     * @param rect3d : 処理に渡す範囲
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo,
            Rect3d rect3d) {

        // The conversion's outcome is not passed back; failures appear only as landReport
        // messages.
        process01(checkInfo, confirmInfo, rect3d);
        return true;
    }

    /**
     * process00から呼ばれる。
     * 最後に変更行数をリセットする。
     * 
     * @param checkInfo : 処理に渡す情報
     * @param confirmInfo : 処理に渡す情報
     * @param rect3d : 処理に渡す範囲
     */
    public void process01(
            CheckInfo checkInfo,
            CheckInfo confirmInfo,
            Rect3d rect3d) {

        // The finally block clears replacedCount even when process02 throws, so a later run never
        // starts from a stale count.
        try {
            process02(checkInfo, confirmInfo, rect3d);
        } finally {
            replacedCount = 0;
        }
    }

    /**
     * process01から呼ばれる。
     * 
     * <ul>
     *   <li> csvCsvToCsv5Dialogから「区切り文字」と変更内容をReport</li>
     * </ul>
     * 
     * @param checkInfo : 処理に渡す情報
     * @param confirmInfo : 処理に渡す情報
     * @param rect3d : 処理に渡す範囲
     */
    public void process02(
            CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

        // These values are read here only for the report; convertLines reads them again from the
        // dialog for each file.
        boolean separatorComma = csvCsvToCsv5Dialog.isSeparatorCamma();
        boolean separatorSpace = csvCsvToCsv5Dialog.isSeparatorSpace();
        boolean separatorTab = csvCsvToCsv5Dialog.isSeparatorTab();
        landReport.report(
                3,
                "区切り文字 カンマ = " + separatorComma);
        landReport.report(
                3,
                "区切り文字 スペース = " + separatorSpace);
        landReport.report(
                3,
                "区切り文字 タブ = " + separatorTab);

        boolean process_row_0_is_serial_number_from_1 =
                csvCsvToCsv5Dialog.isProcess_row_0_is_serial_number_from_1();
        landReport.report(
                3,
                "1列(A列)を 1 からの連番にする = " + process_row_0_is_serial_number_from_1);

        boolean process_row_3_9999_decimal_place_2 =
                csvCsvToCsv5Dialog.isProcess_row_3_9999_decimal_place_2();
        landReport.report(
                3,
                "4列(D列)が「-9999.」の場合、「-9999.00」に変更する = " +
                process_row_3_9999_decimal_place_2);

        process03(checkInfo, confirmInfo, rect3d);
    }

    /**
     * process02から呼ばれる。
     * 入力フォルダと出力フォルダを調べ、対象拡張子のファイルを変換する。
     *
     * @param checkInfo : 処理に渡す情報
     * @param confirmInfo : 処理に渡す情報
     * @param rect3d : 処理に渡す範囲
     */
    public void process03(
            CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

        // The checks run in order and stop at the first failure with a level-4 report: input path
        // set, exists, is a directory, holds files, then output path set, exists, is a directory.
        String openCsv = csvCsvToCsv5Dialog.getOpenCsv();
        if (((openCsv == null)
                || (openCsv.length() == 0))) {
            landReport.report(
                    4,
                    "入力フォルダが指定されていません");
            return;
        }
        File inputFolder = new File(openCsv);
        if (!inputFolder.exists()) {
            landReport.report(
                    4,
                    "フォルダ[" + openCsv + "]がありません");
            return;
        }
        if (!inputFolder.isDirectory()) {
            landReport.report(
                    4,
                    "フォルダ[" + openCsv + "]はフォルダではありません");
            return;
        }
        // listFiles returns null on an I/O error, so null and an empty array are handled alike.
        File[] inputFiles = inputFolder.listFiles();
        if ((inputFiles == null)
                || (inputFiles.length == 0)) {
            landReport.report(
                    4,
                    "フォルダ[" + openCsv + "]にファイルがありません");
            return;
        }
        String saveCsv = csvCsvToCsv5Dialog.getSaveCsv();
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
                    "フォルダ[" + saveCsv + "]がありません");
            return;
        }
        if (!saveFolder.isDirectory()) {
            landReport.report(
                    4,
                    "フォルダ[" + saveCsv + "]はフォルダではありません");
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
        // Later checks override earlier ones, so if several options are set txt beats csv and dat
        // beats both; with none set the default csv is kept.
        if (csvCsvToCsv5Dialog.isExtensionCsv()) {
            extension = "csv";
        }
        if (csvCsvToCsv5Dialog.isExtensionTxt()) {
            extension = "txt";
        }
        if (csvCsvToCsv5Dialog.isExtensionDat()) {
            extension = "dat";
        }
        // Only names with the chosen extension pass, kept in the order listFiles returned them,
        // which is not guaranteed to be sorted.
        List<File> listFiles = new ArrayList<File>(inputFiles.length);
        for (int i = 0; i < inputFiles.length; i++) {
            if (StringUtil.isSameExtension(
                    inputFiles[i].getName(), extension)) {
                listFiles.add(inputFiles[i]);
            }
        }

        if (listFiles.isEmpty()) {
            // Unlike the earlier checks, this case shows a warning dialog instead of writing to
            // the report.
            appMediator.showWarningDialog(
                    "フォルダ[" + openCsv + "]には拡張子" + extension + "のファイルがありません");
            return;
        }
        // Copying through Object[] turns the list into the File[] that convertFiles takes.
        Object[] all = listFiles.toArray();
        File[] targetFiles = new File[all.length];
        System.arraycopy(all, 0, targetFiles, 0, all.length);
        convertFiles(
                targetFiles, saveFolder, checkInfo);
    }

    /**
     * targetFiles3_0を1つずつ、convertFileへ渡す。
     * キャンセルされた場合は中断する。
     * 
     * @param targetFiles3_0 : 入力ファイル
     * @param outFolder : 出力フォルダ
     * @param checkInfo : 処理に渡す情報
     */
    private void convertFiles(
            File[] targetFiles3_0, File outFolder,
            CheckInfo checkInfo) {

        for (int i = 0; i < targetFiles3_0.length; i++) {

            // Progress label; for the second of five files named a.csv it reads "2 / 5 a.csv".
            measureString0 =
                    (i + 1) + " / " + targetFiles3_0.length + " " +
                    targetFiles3_0[i].getName();

            //逐次処理を行う。
            convertFile(targetFiles3_0[i], outFolder, checkInfo);

            // Cancellation is checked after each file, so the current file is finished or cut
            // short inside convertLines first, and the remaining files are not written.
            if (measureCanceled) {
                break;
            }
        }
    }

    /**
     * 1ファイルの変換
     * 出力する行が無い場合は出力ファイルを削除する。
     * 
     * @param targetFile : 入力ファイル
     * @param outFolder : 出力フォルダ
     * @param checkInfo : 処理に渡す情報
     * @return true:成功 false:出力ファイルを開けなかった、または入力の読み込みに失敗した
     */
    private boolean convertFile(
            File targetFile, File outFolder,
            CheckInfo checkInfo) {

        // The output keeps the input's file name; FileOutputStream replaces any existing file of
        // that name in the output folder.
        File outputFile = new File(outFolder, targetFile.getName());

        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(outputFile);
            PrintStream out = new PrintStream(fileOutputStream);

            // The stream is closed before either delete below, and the returned line count decides
            // whether the file is kept.
            int count = convertLines(targetFile, out, checkInfo);

            out.close();

            // count is -1 when the input could not be opened or read; convertLines has already
            // reported it, and the partial output file is removed.
            if (count < 0) {
                outputFile.delete();
                return false;
            }

            // count is 0 for an empty input. The empty output file just created is removed.
            if (count == 0) {
                outputFile.delete();
                landReport.report(
                        6,
                        targetFile.getAbsolutePath() +
                        " コピーする行がありません");
            } else {
                landReport.reportSave(
                        outputFile,
                        "行数=" + Fmt.insertComma(count));
            }
            return true;

        } catch (FileNotFoundException e) {
            // Reached when the output file cannot be created, for example when the path names a
            // directory or is not writable; the input is then not read at all.
            landReport.report(
                    4,
                    "ファイル" + outputFile.getAbsolutePath() +
                    " ファイルを開くことができません");
            return false;

        } catch (IOException e) {
            landReport.report(
                    4,
                    outputFile.getAbsolutePath() +
                    " ファイルの保存で何らかの問題が発生しました");
            return false;
        }
    }

    /**
     * 入力ファイルを1行ずつ読み、変換した行を出力する。
     *
     * @param sourceFile : 入力ファイル
     * @param out : 出力先
     * @param checkInfo : 処理に渡す情報
     * @return 出力した行数、読み込みエラー時は-1
     */
    private int convertLines(
            File sourceFile, PrintStream out,
            CheckInfo checkInfo) {

        // Settings are read from the dialog again for every file.
        boolean separatorComma = csvCsvToCsv5Dialog.isSeparatorCamma();
        boolean separatorSpace = csvCsvToCsv5Dialog.isSeparatorSpace();
        boolean separatorTab = csvCsvToCsv5Dialog.isSeparatorTab();

        boolean process_row_0_is_serial_number_from_1 =
                csvCsvToCsv5Dialog.isProcess_row_0_is_serial_number_from_1();
        boolean process_row_3_9999_decimal_place_2 =
                csvCsvToCsv5Dialog.isProcess_row_3_9999_decimal_place_2();
        // 4列(D列)が「-9999.」の場合、「-9999.00」に変更する。

        String separator;
        // Comma wins over space and space over tab; if none is selected an error is logged and
        // comma is used.
        if (separatorComma) {
            separator = ",";
        }
        else if (separatorSpace) {
            separator = " ";
        }
        else if (separatorTab) {
            separator = "\t";
        }
        else {
            ErrorLog.println(
                    "CSVCsvToCsv5Action::process06 unknown separator");
            separator = ",";
        }
        // 進行情報管理
        measureCountAll = sourceFile.length();
        // Progress restarts at zero for each file and is measured against that file's length, set
        // just before.
        measureCountCurrent = 0;

        String sourceLineString;
        String outputLineString;
        // Line numbers start at 1, so with renumbering on, the first line gets 1 and the third
        // gets 3.
        int number = 1;
        // Cleared per file so the count reported below covers this file only.
        this.replacedCount = 0;
        int countRead = 0;
        int countWritten = 0;
        boolean readFailed = false;
        // try-with-resources closes the reader even when an IOException is thrown; FileReader
        // decodes with the default charset.
        try (BufferedReader sourceBufferedReader = new BufferedReader(new FileReader(sourceFile))) {
            while ((sourceLineString = sourceBufferedReader.readLine())
                    != null) {

                // 進行情報管理
                // 2: 改行文字分
                measureCountCurrent += (sourceLineString.length() + 2);
                // Progress adds the line length plus 2, so a 10-character line advances the
                // counter by 12 against the file length set above.
                countRead++;

                outputLineString = convertLine(
                        separator,
                        number, sourceLineString,
                        process_row_0_is_serial_number_from_1,
                        process_row_3_9999_decimal_place_2);
                number++;

                // readLine has stripped the original line ending, and println ends each output
                // line with the platform line separator instead.
                out.println(outputLineString);
                countWritten++;

                // Cancelling stops after the current line is written, so the output holds the
                // lines converted so far and countWritten counts them.
                if (measureCanceled) {
                    break;
                }
            }
        } catch (IOException ioException) {
            // 読み込みエラー時は報告し、失敗として扱う
            readFailed = true;
            // Lines already written stay in the stream, but the -1 returned below makes
            // convertFile delete the output.
            landReport.report(
                    4,
                    sourceFile.getAbsolutePath() +
                    " ファイルの読み込みで何らかの問題が発生しました");
        }

        // 報告
        landReport.reportOpen(
                sourceFile,
                "行数=" + Fmt.insertComma(countRead));
        // Debug trace of this file's change count.
        Chk.wrt(
                "CSVCsvToCsv5Action::process06 this.count_private_row_3_9999_decimal_place_2 = " +
                Fmt.insertComma(this.replacedCount));

        // The change count is reported only when the -9999. option is on.
        if (process_row_3_9999_decimal_place_2) {
            // 報告
            landReport.report(
                    3,
                    "4列(D列)が「-9999.」の場合、「-9999.00」に変更する、変更した行数 = " +
                    Fmt.insertComma(this.replacedCount));
        }

        if (readFailed) {
            return -1;
        }

        return countWritten;
    }

    /**
     * 1行を列に分割し、指定された変更を行って、区切り文字で連結し直す。
     * 
     * @param separator : 区切り文字
     * @param number : 行番号(1から)
     * @param sourceLineString : 入力行
     * @param process_row_0_is_serial_number_from_1 : 1列(A列)を連番にする
     * @param process_row_3_9999_decimal_place_2 : 4列(D列)の「-9999.」を「-9999.00」にする
     * @return 変換後の行
     */
    private String convertLine(
            String separator,
            int number, String sourceLineString,
            boolean process_row_0_is_serial_number_from_1,
            boolean process_row_3_9999_decimal_place_2) {

        // 区切り文字で列に分割する
        String[] tokens = StringUtil.parseAnyToString(
                sourceLineString, separator);
        // A null result from the parser becomes one empty token, so the output line is empty; the
        // renumbering below can still fill it.
        if (tokens == null) {
            tokens = new String[1];
            tokens[0] = "";
        }

        if (process_row_0_is_serial_number_from_1) {
            if (tokens.length > 0) {
                tokens[0] = Integer.toString(number);
            }
        }

        if (process_row_3_9999_decimal_place_2) {
            if ((tokens.length > 3)
                    && (tokens[3] != null)) {

                // Only an exact match is changed; "-9999.0" or " -9999." stay as they are and are
                // not counted.
                if (tokens[3].compareTo("-9999.") == 0) {
                    tokens[3] = "-9999.00";
                    replacedCount++;
                }
            }
        }

        // tokensから行の文字列をつくる。
        String outputLineString = tokens[0];
        // Every token after the first gets its separator even when null, so the column count is
        // kept: tokens a, null, c with comma give "a,,c".
        for (int i = 1; i < tokens.length; i++) {
            // 区切り文字付与
            outputLineString += separator;

            if (tokens[i] != null) {
                outputLineString += tokens[i];
            }
        }

        return outputLineString;
    }

}// end of class
