/*
 * Counts the elements of every DM file in a chosen folder by classification code and by real data
 * kind, using a CSV table of codes and names to decide which codes get rows. processDialog shows
 * the dialog and must succeed first, because the main pass reads every path from that dialog. The
 * main pass loads the code table, then reads each DM file, writes a CSV for that file and adds its
 * counts into a running total over all files. At the end it optionally writes the total per code
 * and a seven-row summary per real data kind. Codes are array indices 0 to 9999 and kinds 0 to 6.
 */
package ixdefen.main.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * DM要素ファイル内<br>
 * の要素を、<br>
 * 分類コードと実データ区分ごとに数える<br>
 * <br>
 * CSVで定義された分類コードごとに要素数を出力<br>
 */

public class DMCountElem3Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    /**
     * Also used as the title of the dialog, the confirm box and reports.
     */
    private static final String menuName = "要素数CSV保存(実データ区分)";

    private DMCountElem3Dialog dmCountElem3Dialog;

   /**
    * このクラスのインスタンスを生成<br>
    */
    public DMCountElem3Action(AppMediator appMediator) {
        super(menuName, appMediator);
    }

    /**
     * 動作条件・パラメータ検査
     * @return 続行するならtrue
     */
    @Override
    public boolean processDialog() {
        // 動作条件のチェック
        if (AppOpt.isLicenseOK()) {
            // The flag is only ever set to true here, never cleared in this method.
            hasLicense = true;
        }
        if (hasLicense) {
        } else {
            // Declining stops the action; accepting continues with hasLicense false, which makes
            // process03 skip some elements.
            if (appMediator.showConfirmDialog(menuName,
                    "ライセンスが設定されていないので、一部の情報を改変します") == false) {
                return false;
            }
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built once and reused, so later runs only call initialize and keep the
        // size and position set on the first run.
        if (dmCountElem3Dialog == null) {
            // pack()は一度でよい
            dmCountElem3Dialog = new DMCountElem3Dialog(menuName, appMediator);
            dmCountElem3Dialog.initialize();
            dmCountElem3Dialog.pack();
            dmCountElem3Dialog.setLocationToCenter(landFrame);
        } else {
            dmCountElem3Dialog.initialize();
        }
        dmCountElem3Dialog.setVisible(true);
        // A cancelled dialog returns false, meaning the action does not continue.
        if (dmCountElem3Dialog.isOK() == false) {
            return false;
        }
        return true;
    }

   /**
    * Overrideメソッド
    */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo otherCheckInfo,
            Rect3d rect) {
        // Always returns true, even when process02 stopped early on a missing folder or table;
        // such failures show only through landReport.
        process01(checkInfo, otherCheckInfo, rect);
        return true;
    }

   /**
    * 主処理へ委譲
    */
    private void process01(CheckInfo checkInfo, CheckInfo otherCheckInfo,
            Rect3d rect) {
        process02(checkInfo, otherCheckInfo, rect);
    }

   /**
    * 主処理
    */
    private void process02(CheckInfo checkInfo, CheckInfo otherCheckInfo,
            Rect3d rect) {
        
        // DM要素ファイル入力フォルダ
        File inputFolder = new File(dmCountElem3Dialog.getOpenDm());
        // A missing input folder ends the run before anything is read.
        if (inputFolder.exists() == false) {
            landReport.report(4, "DMファイルのフォルダ"
                     + inputFolder.getAbsolutePath() + "がありません");
            return;
        }
        // DMファイル
        File inputDmFiles[] = DMFileUtil
                .listupDmFiles(inputFolder, landReport);
        // A null list ends the run here without a further message from this method.
        if (inputDmFiles == null) {
            return;
        }

        // CSVで定義された分類コード
        // 分類コード表にあるかどうかを示す
        boolean[] codeExist = new boolean[10000];
        // 分類コードの名称
        String[] cdName = new String[10000];
        // The table must be loaded before any DM file is counted, since process03 flags codes
        // absent from codeExist; a false result ends the run.
        if (processOpenCsv(codeExist, cdName) == false) {
            return;
        }

        // ファイルごとのCSV出力フォルダ
        File saveFolder = null;
        String appendSaveFolder = dmCountElem3Dialog.getSaveCsv0();
        // The per-file folder is optional; when empty, saveFolder stays null and process03 still
        // writes each per-file CSV, which with a null parent resolves to the bare file name.
        if (appendSaveFolder != null && appendSaveFolder.length() > 0) {
            saveFolder = new File(appendSaveFolder);
            if (saveFolder.exists() == false) {
                landReport.report(4, "CSVファイル出力フォルダ"
                         + saveFolder.getAbsolutePath() + "がありません");
                return;
            }
        }

        // 全ファイルの集計
        DataSet[] dataSet3 = new DataSet[10000];
        // Every slot holds a DataSet so sumCount and processSaveCsv can index any code without
        // null checks.
        for (int i3 = 0; i3 < dataSet3.length; i3++) {
            dataSet3[i3] = new DataSet();
        }
        // 実データ区分ごとの要素数
        int[] countDmElemKind3 = new int[7];

        // Progress state: the total file count, the current index and a label such as "2/5 "
        // followed by the path.
        measureCountAll = inputDmFiles.length;
        for (int i = 0; i < inputDmFiles.length; i++) {
            measureCountCurrent = i;
            measureString0 = String.valueOf((i + 1)) + "/"
                    + inputDmFiles.length + " " + inputDmFiles[i].getAbsolutePath();
            // DM要素ファイル
            process03(inputDmFiles[i], codeExist, cdName,
                        saveFolder, dataSet3, countDmElemKind3, checkInfo);
        }

        // 集計CSV保存
        String saveCsv = dmCountElem3Dialog.getSaveCsv1();
        // The total CSV is written only when a path is given, with the csv extension added by
        // appendExtension.
        if (saveCsv != null && saveCsv.length() > 0) {
            String appendFilename = StringUtil.appendExtension(saveCsv, "csv",
                    true);
            File saveCsvFile = new File(appendFilename);
            processSaveCsv(codeExist, cdName, dataSet3, saveCsvFile);
        }

        // 実データ区分ごとのCSV保存
        saveCsv = dmCountElem3Dialog.getSaveCsv2();
        if (saveCsv != null && saveCsv.length() > 0) {
            String appendFilename = StringUtil.appendExtension(saveCsv, "csv",
                    true);
            File saveCsvFile = new File(appendFilename);
            // countDmElemKind3 was incremented in process03 alongside the per-code counts, so its
            // sum equals the sum of all per-code totals.
            processSaveCsv7(countDmElemKind3, saveCsvFile);
        }
    }

   /**
    * DMファイル1つを集計
    * @param dmSikuFile DMファイル
    * @param codeExist 分類コード表にあるかどうか
    * @param cdName 分類コードの名称
    * @param saveFolder CSV保存フォルダ
    * @param dataSet3 全ファイルの集計
    * @param countDmElemKind3 実データ区分ごとの要素数
    * @param checkInfo 検査情報
    */
    private void process03(File dmSikuFile, // DMファイル
            boolean[] codeExist, String[] cdName, // 分類コード表にあるかどうか、名称
            File saveFolder, // CSV保存フォルダ
            DataSet[] dataSet3, int[] countDmElemKind3, CheckInfo checkInfo) {

        // ファイル読み込み
        DMData dmData = DMReadAction.createDmData(dmSikuFile, appMediator);
        // A file that cannot be read or has no element array is reported and skipped: no per-file
        // CSV and nothing added to the totals.
        if (dmData == null) {
            landReport.report(4, dmSikuFile.getAbsolutePath() + "がリードできません");
            return;
        }
        DMElem[] dmElemArray = dmData.getDmElemArray();
        if (dmElemArray == null) {
            landReport.report(4, dmSikuFile.getAbsolutePath() + "には要素がありません");
            return;
        }
        // 入力ファイル
        landReport.reportOpen(dmSikuFile, "要素数=" + Fmt.insertComma(dmElemArray.length));

        // A fresh tally per file, so the per-file CSV shows this file alone before it is merged.
        DataSet[] dataSet3a = new DataSet[10000];
        for (int i3 = 0; i3 < dataSet3a.length; i3++) {
            dataSet3a[i3] = new DataSet();
        }
        
        // 先頭要素から要素コードを調べる
        for (int i = 0; i < dmElemArray.length; i++) {
            // ライセンスが無い場合は10要素ごとに1つ飛ばす
            if (hasLicense == false && (i % 10 == 0)) {
                // Without a license, indices 0, 10, 20 and so on are skipped, so a file of 25
                // elements counts 22.
                continue;
            }
            // 分類コードを取り出す
            int zenrinKyoCode= dmElemArray[i].getClassCode();
            // Codes outside 0 to 9999 are neither counted nor reported.
            if ( zenrinKyoCode >= 0 && dataSet3a.length > zenrinKyoCode) {
                // 分類コード表にない
                if (codeExist[zenrinKyoCode] == false) {
                    // The flag is set before the kind check, so the code gets a row even if all
                    // its elements had an invalid kind.
                    dataSet3a[zenrinKyoCode].noDefInTable = true;
                }
                int realDataKindInt = dmElemArray[i].getRealDataKindInt();
                // Kinds 0 to 6 are counted both per code and in the overall kind totals; any other
                // kind is reported with its raw character and not counted.
                if (realDataKindInt >= 0 && realDataKindInt < 7) {
                    dataSet3a[zenrinKyoCode].countElem[realDataKindInt]++;
                    countDmElemKind3[realDataKindInt]++;
                } else {
                    char realDataKind = dmElemArray[i].getRealDataKindChar();
                    landReport.report(4, "実データ区分=[" + realDataKind + "] "
                            + dmSikuFile.getName() + " 分類コード=" + dmElemArray[i].getClassCode());
                }
            }
        }

        // The output file is named after the DM file's body name with a csv extension.
        File folderSave = new File(saveFolder, StringUtil.getBodyName(dmSikuFile.getName()) + ".csv");
        processSaveCsv(codeExist, cdName, dataSet3a, folderSave);

        // Each code missing from the table is reported once per file.
        for (int i3 = 0; i3 < dataSet3a.length; i3++) {
            if (dataSet3a[i3].noDefInTable) {
                landReport.report(4, dmSikuFile.getName() + "の分類コード=" + i3
                        + "は「分類コードと名称」表で指定されていません");
            }
        }

        // Merging after the per-file CSV keeps that file's output separate; sumCount also carries
        // the missing-code flag into the overall total.
        for (int i3 = 0; i3 < dataSet3a.length; i3++) {
            dataSet3[i3].sumCount(dataSet3a[i3]);
        }
    }

    /**
     * 要素数CSV
     * 
     * @param codeExist 分類コード表にあるかどうか
     * @param cdName 分類コードの名称
     * @param dataSet3a 集計要素
     * @param saveFile 出力CSVファイル
     */
    private void processSaveCsv(boolean[] codeExist, String[] cdName, DataSet[] dataSet3a, File saveFile) {
        // Header is NO, name, code, total, then one column per kind 0 to 6.
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(saveFile);
            BufferedOutputStream buffered = new BufferedOutputStream(stream);
            PrintStream out = new PrintStream(buffered);
            // ヘッダ
            out.print("NO,名称,分類コード,要素数");
            for (int i = 0; i < 7; i++) {
                out.print("," + i);
            }
            out.println();
            int dataRowCount = 0;
            
            for (int cd = 0; cd < 10000; cd++) {
                // Rows appear only for codes in the table or flagged as missing from it; a table
                // code with no elements still gets a row with empty counts.
                if (codeExist[cd] || dataSet3a[cd].noDefInTable) {
                    String name = cdName[cd];
                    // Flagged codes have no name from the table, so they always fall back to the
                    // number.
                    if (name == null || name.length() == 0) {
                        // 名称が無ければ分類コードをそのまま
                        name = Integer.toString(cd);
                    }
                    dataRowCount++;
                    // NO is a running 1-based row number, not the code.
                    out.print(dataRowCount + "," + name + "," + cd + ",");
                    // Zero totals and counts are left as empty cells; counts {0,3,0,0,0,0,1} print
                    // as "1,name,cd,4,,3,,,,,1".
                    if (dataSet3a[cd].getTotalCount() > 0) {
                        out.print(dataSet3a[cd].getTotalCount());
                    }
                    for (int i3 = 0; i3 < dataSet3a[cd].countElem.length; i3++) {
                        out.print(",");
                        if (dataSet3a[cd].countElem[i3] > 0) {
                            out.print(dataSet3a[cd].countElem[i3]);
                        }
                    }
                    out.println();
                }
            }
            // Closing flushes the buffered stream; output before it may still be only in memory.
            out.close();
            landReport.reportSave(saveFile, "データの行数=" + Fmt.insertComma(dataRowCount));
        } catch (FileNotFoundException e) {
            // An open failure is reported and the method still goes on to show the last report
            // row.
            landReport.report(4, saveFile.getAbsolutePath()
                       + "を開くことができませんでした。他のアプリケーションで開かれているかもしれません");
        }
        // Runs after both success and failure.
        appMediator.showReportLastRow();
    }

    /**
     * 要素数CSV7区分
     * 
     * @param countDM7 実データ区分ごとの要素数
     * @param saveFile 出力CSVファイル
     */
    private void processSaveCsv7(int[] countDM7, File saveFile) {
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(saveFile);
            BufferedOutputStream buffered = new BufferedOutputStream(stream);
            PrintStream out = new PrintStream(buffered);
            // ヘッダ
            out.println("実データ区分,要素数,内容");
            // One row per kind; unlike processSaveCsv, zero counts print as 0, and the label comes
            // from DMElem.getRealDataKindName.
            for (int i = 0; i < countDM7.length; i++) {
                out.print(i);
                out.print(",");
                out.print(countDM7[i]);
                out.print(",");
                out.print(DMElem.getRealDataKindName(i));
                out.println();
            }
            out.close();
            landReport.reportSave(saveFile);
        } catch (FileNotFoundException e) {
            landReport.report(4, saveFile.getAbsolutePath()
                      + "を開くことができませんでした。他のアプリケーションで開かれているかもしれません");
        }
        appMediator.showReportLastRow();
    }

    /**
     * 入力CSVファイルを調べる<br>
     * codeExist 定義されている分類コード<br>
     * 
     * @param codeExist 定義されているかどうか
     * @param cdName 分類コードの名称
     * @return boolean 成否
     */
    private boolean processOpenCsv(boolean[] codeExist, String[] cdName) {
        String openPath = dmCountElem3Dialog.getOpenCsv();
        // An empty path or missing file is reported and returns false, which ends the run.
        if (openPath == null || openPath.length() == 0) {
            landReport.report(4, "入力CSVファイルが空白です");
            return false;
        }
        File file = new File(openPath);
        if (file.exists() == false) {
            landReport.report(4, "入力CSVファイル「" + file.getAbsolutePath()
                      + "」がありません");
            return false;
        }
        CSVData csv = new CSVData();
        if (csv.readCsvFile(file.getAbsolutePath(), file.getName(), landReport) == false) {
            return false;
        }
        int rowCount = csv.getRowCount();
        // A file with only its header row holds no definitions and returns false without a
        // message.
        if (rowCount <= 1) {
            return false;
        }
        landReport.reportOpen(file, "行数=" + Fmt.insertComma(rowCount));
        landReport.report(3, "分類コード,名称");
        int lineCount = 0;
        // 行ごとに
        for (int row = 1; row < rowCount; row++) {
            if (csv.getColumnCount(row) >= 2) {
                String field0 = csv.getString(row, 0);
                String field1 = csv.getString(row, 1);
                // Fully blank rows are skipped silently; other bad rows are reported with a
                // 1-based row number (row + 1).
                if ((field0 == null || field0.length() == 0) && (field1 == null || field1.length() == 0)) {
                    continue;
                }
                if (field0 == null || field0.length() == 0) {
                    landReport.report(4,
                             file.getAbsolutePath() + "の" + (row + 1) + "行1列が空白です");
                    continue;
                }
                if (StringUtil.isIntegerNumber(field0) == false) {
                    landReport.report(4,
                             file.getAbsolutePath() + "の" + (row + 1) + "行1列が「" + field0 + "」で、数字ではありません");
                    continue;
                }
                int code = StringUtil.parseInt(field0);
                // 有効な分類コードではない
                if (code < 0 || 10000 <= code) {
                    landReport.report(4,
                             file.getAbsolutePath() + "の" + (row + 1) + "行1列の" + code + "は分類コードでありません");
                    continue;
                }
                // 名称が空白
                if (field1 == null || field1.length() == 0) {
                    landReport.report(4,
                            file.getAbsolutePath() + "の" + (row + 1) + "行2列が空白です");
                    continue;
                }
                // 定義されている
                codeExist[code] = true;
                cdName[code] = field1;
                // 表示
                landReport.report(3, code + "," + field1);
                lineCount++;
            }
        }
        landReport.report(3, "定義されている行数=" + Fmt.insertComma(lineCount));
        // No valid row means no codes to list, so the run is stopped.
        if (lineCount == 0) {
            return false;
        }
        return true;
    }

    /**
     * Tally for one code: countElem is indexed by kind 0 to 6, and noDefInTable marks a code seen
     * in DM data but absent from the table.
     */
    private class DataSet {
        /** 実データ区分ごとの要素数 */
        int[] countElem;
        // 分類コードが定義されていない
        boolean noDefInTable;

        DataSet() {
            countElem = new int[7];
            noDefInTable = false;
        }
        /**
         * Sum across the seven kinds, printed in the total column.
         */
        int getTotalCount() {
            int sum = 0;
            for (int i3 = 0; i3 < countElem.length; i3++) {
                sum += countElem[i3];
            }
            return sum;
        }
        /**
         * Adds counts kind by kind; the missing-code flag is only ever set, never cleared, so a
         * code flagged in any file stays flagged in the total.
         */
        void sumCount(DataSet dataSet) {
            for (int i3 = 0; i3 < countElem.length; i3++) {
                countElem[i3] += dataSet.countElem[i3];
            }
            // trueも引き継ぐ
            if (dataSet.noDefInTable) {
                noDefInTable = true;
            }
        }
    }

}
