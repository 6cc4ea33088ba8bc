/*
 * Lists, for one shapefile or for every shapefile found under a folder, the character sets that
 * the loaded attribute table reports for its header and its records, along with the encoding read
 * from the .cpg file, as one CSV row per file. processDialog or processDialogForBatch builds or
 * refreshes the settings dialog, which is kept in a field and later supplies the input path, the
 * file-or-folder choice and the output path. process00 then runs runProcess, runProcessCore and
 * writeCsv in turn. writeCsv opens the output and writes the header row, processFiles picks
 * single-file or folder mode and calls processShpFile for each file, and each call appends its row
 * to the shared stream. The count that processFiles returns decides whether the CSV is reported as
 * saved or deleted.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;

import ixdefen.file.shp.CPGReaderUtil;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 「シェープファイルの文字セット」機能の機能処理を定義するクラス
 */
public class SHPCharacterSet0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /** メニュー名（基本） */
    private static final String MENU_NAME = "シェープファイルの文字セット";

    /** 前回の設定を復元するためのダイアログ */
    private SHPCharacterSet0Dialog shpCharacterSet0Dialog;

    /**
     * コンストラクタ
     * @param isBatch バッチ処理フラグ（true：バッチ）
     * @param appMediator 本アプリ全体のファサードを果たすメディエータクラス
     */
    public SHPCharacterSet0Action(boolean isBatch, AppMediator appMediator) {
        super(MENU_NAME, isBatch, appMediator);
    }

    /**
     * ライセンスの有無を判定する。
     */
    private void processCheckLicense() {

        // This method only ever sets the flag to true and never clears it.
        if (AppOpt.isLicenseOK()) {
            this.hasLicense = true;
        }
    }

    /**
     * Interactive entry point. The first call builds, packs and centres the dialog over the main
     * frame; later calls reuse it, so the previous entries stay in its fields. Because the dialog
     * is modal, setVisible blocks until OK or Cancel disposes it, and the result is the dialog's
     * OK flag.
     */
    @Override
    public boolean processDialog() {

        processCheckLicense();

        String classNameAction = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if (this.shpCharacterSet0Dialog == null) {
            this.shpCharacterSet0Dialog = new SHPCharacterSet0Dialog(menuName, classNameAction, null, appMediator);
            this.shpCharacterSet0Dialog.initialize();
            this.shpCharacterSet0Dialog.pack();
            this.shpCharacterSet0Dialog.setLocationToCenter(landFrame);
        } else {
            // Clears the OK flag left from the last showing, so closing the window without
            // pressing OK counts as a cancel.
            this.shpCharacterSet0Dialog.initialize();
        }
        this.shpCharacterSet0Dialog.setVisible(true);

        if (!this.shpCharacterSet0Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * Batch entry point: it prepares the dialog the same way but never shows it, so every setting
     * comes from batIniFile. On the first call the constructor loads that file; later calls must
     * reload it explicitly.
     */
    public void processDialogForBatch(File batIniFile, Reportable reportable) {

        processCheckLicense();

        String classNameAction = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if (this.shpCharacterSet0Dialog == null) {
            this.shpCharacterSet0Dialog = new SHPCharacterSet0Dialog(MENU_NAME, classNameAction, batIniFile,
                    appMediator);
            this.shpCharacterSet0Dialog.initialize();
            this.shpCharacterSet0Dialog.pack();
            this.shpCharacterSet0Dialog.setLocationToCenter(landFrame);
        } else {
            // The constructor's load ran only once, with whatever file was current then, so the
            // existing widgets are refilled from this run's file.
            this.shpCharacterSet0Dialog.updateIni(true, batIniFile);
            this.shpCharacterSet0Dialog.initialize();
        }
    }

    /**
     * Returns true whether or not any rows were written; failures are only reported through
     * landReport or warning dialogs.
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d mapRect) {

        runProcess(checkInfo, confirmInfo, mapRect);

        return true;
    }

    /**
     * 実際に処理を実行する前に表示すべきメッセージや表示の確認などを実施する。
     * @param checkInfo チェック対象フィルタのセット情報
     * @param confirmInfo チェック対象ファイルのIDセット情報
     * @param mapRect 指定領域
     */
    private void runProcess(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d mapRect) {

        // A missing licence is only reported, and runProcessCore still runs afterwards.
        if (!this.hasLicense) {
            landReport.report(4, this.menuName + " - ライセンスが設定されていません");
        }

        runProcessCore(checkInfo, confirmInfo, mapRect);
    }

    /**
     * メイン処理を実行する。
     * @param checkInfo チェック対象フィルタのセット情報
     * @param confirmInfo チェック対象ファイルのIDセット情報
     * @param mapRect 指定領域
     */
    private void runProcessCore(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d mapRect) {

        writeCsv(checkInfo, confirmInfo);
    }

    /**
     * 一覧CSV（出力ファイル）を作成する。
     * @param checkInfo チェック対象フィルタのセット情報
     * @param confirmInfo チェック対象ファイルのIDセット情報
     */
    private void writeCsv(CheckInfo checkInfo, CheckInfo confirmInfo) {

        // An empty or null path leaves fileSave null, so no stream is opened and processFiles runs
        // with a null stream that skips every row. For example, "C:\work\list" gets ".csv"
        // appended and becomes "C:\work\list.csv".
        String outFile = this.shpCharacterSet0Dialog.getSaveCsv();

        File fileSave = null;
        if (outFile != null && outFile.length() > 0) {
            if (!StringUtil.isSameExtension(outFile, "csv")) {
                outFile += ".csv";
            }
            fileSave = new File(outFile);
        }

        try {
            PrintStream outPrintStream = null;

            //------------------------------
            //一覧CSV出力対象の場合のみ
            if (fileSave != null) {
                // Creating the stream creates or truncates the file. processFiles relies on this
                // in folder mode, where it requires the CSV path to exist.
                FileOutputStream fileOutputStream = new FileOutputStream(fileSave);
                BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream);
                outPrintStream = new PrintStream(outputStream);

                // The column order here must match the row that processShpFile builds: body name,
                // header charset, record charset, .cpg encoding.
                String lineCsv = "ファイル名";
                lineCsv += ",";
                lineCsv += "フィールド名";
                lineCsv += ",";
                lineCsv += "フィールド値";
                lineCsv += ",";
                lineCsv += ".cpg";
                outPrintStream.println(lineCsv);
            }
            //------------------------------

            int count;
            try {
                count = processFiles(outPrintStream, checkInfo, confirmInfo);
            } finally {
                // The stream is closed before the count check so the buffered rows are flushed,
                // and also when reading fails.
                if (outPrintStream != null) {
                    outPrintStream.close();
                }
            }
            // PrintStream does not throw on write failures and only sets an error flag. The flag
            // is still readable after close, so it is turned into an IOException to reach the
            // save-error report.
            if (outPrintStream != null && outPrintStream.checkError()) {
                throw new IOException();
            }

            //------------------------------
            //一覧CSV出力対象の場合のみ
            // Count is -1 when nothing was read, never 0, and in that case the file is deleted.
            if (fileSave != null) {
                if (count > 0) {
                    // Only a count above zero is reported as a save, together with the number of
                    // data rows.
                    landReport.reportSave(fileSave, "データの行数=" + Fmt.insertComma(count));
                } else {
                    // Removes the file, which by now holds only the header row or nothing.
                    fileSave.delete();
                }
            }
            //------------------------------

        } catch (FileNotFoundException ex) {
            // fileSave cannot be null here. The only FileNotFoundException in this block comes
            // from opening the stream, and the IOException below is thrown only when a stream
            // exists; both require fileSave to be set.
            landReport.report(4, fileSave.getAbsolutePath() + "を保存のため開くことができません");
        } catch (IOException ex) {
            landReport.report(4, fileSave.getAbsolutePath() + "保存でエラーが発生しました");
        }
    }

    /**
     * ファイルを処理する。
     * @param outPrintStream 一覧CSVファイルの出力ストリーム
     * @param checkInfo チェック対象フィルタのセット情報
     * @param confirmInfo チェック対象ファイルのIDセット情報
     * @return 処理件数
     */
    private int processFiles(PrintStream outPrintStream, CheckInfo checkInfo, CheckInfo confirmInfo) {

        // File mode: problems are shown as warning dialogs. The method returns 1 when the single
        // file reads, and otherwise falls through to -1.
        if (this.shpCharacterSet0Dialog.isFileOrFolderFile()) {
            String openShp = this.shpCharacterSet0Dialog.getOpenShp();
            if (openShp == null || openShp.length() == 0) {
                this.appMediator.showWarningDialog("入力のファイルが指定されていません");
                return -1;
            }
            File fileOpenShp = new File(openShp);
            if (!fileOpenShp.exists()) {
                this.appMediator.showWarningDialog(openShp + " がありません");
                return -1;
            }
            if (!fileOpenShp.isFile()) {
                this.appMediator.showWarningDialog(openShp + " はファイルではありません");
                return -1;
            }

            // An empty output path ends file mode before anything is read.
            String saveCsv = this.shpCharacterSet0Dialog.getSaveCsv();
            if (saveCsv == null || saveCsv.length() == 0) {
                return -1;
            }
            File fileSaveCsv = new File(saveCsv);

            // Sets the inherited measureString0 to the file being read, before reading starts.
            measureString0 = fileOpenShp.getName();
            boolean isOK = processShpFile(fileOpenShp, outPrintStream, checkInfo, confirmInfo);

            if (isOK) {
                return 1;
            }

        } else {
            // Folder mode: problems are sent to landReport instead of dialogs, and a null result
            // from SHPUtil.listupShpFiles ends the run with -1.
            String openShp = this.shpCharacterSet0Dialog.getOpenShp();
            if (openShp == null || openShp.length() == 0) {
                return -1;
            }
            File fileOpenShp = new File(openShp);
            if (!fileOpenShp.exists()) {
                this.landReport.report(4, fileOpenShp.getAbsolutePath() + "がありません");
                return -1;
            }
            File[] files0 = SHPUtil.listupShpFiles(fileOpenShp, this.landReport);
            if (files0 == null) {
                return -1;
            }
            String saveCsv = this.shpCharacterSet0Dialog.getSaveCsv();
            if (saveCsv == null || saveCsv.length() == 0) {
                return -1;
            }
            // Applies the same ".csv" rule as writeCsv, so this check looks at the same path that
            // writeCsv just opened.
            if (!StringUtil.isSameExtension(saveCsv, "csv")) {
                saveCsv += ".csv";
            }
            File fileSaveCsv = new File(saveCsv);
            if (!fileSaveCsv.exists()) {
                this.landReport.report(4, fileSaveCsv.getAbsolutePath() + "がありません");
                return -1;
            }
            int goodCount = 0;
            for (int i = 0; i < files0.length; i++) {
                // For the third of ten files named "a.shp", this gives "3 / 10 a.shp".
                measureString0 = new StringBuilder().append(i + 1).append(" / ").append(files0.length).append(" ")
                        .append(files0[i].getName()).toString();

                String bodyName = StringUtil.getBodyName(files0[i].getName());
                File destOutFile0 = new File(fileSaveCsv, bodyName + ".csv");
                boolean isOK = processShpFile(files0[i], outPrintStream, checkInfo, confirmInfo);
                if (isOK) {
                    goodCount++;
                }
            }

            // Files that fail to read are not counted. If none succeed, the result is -1, so the
            // caller never sees 0 from this path.
            if (goodCount > 0) {
                return goodCount;
            }
        }

        return -1;
    }

    /**
     * SHP(.shp)ファイルの文字セットを一覧CSVに出力する。
     * @param fileOpenShp SHP(.shp)ファイル
     * @param outPrintStream 一覧CSVファイルの出力ストリーム
     * @param checkInfo チェック対象フィルタのセット情報
     * @param confirmInfo チェック対象ファイルのIDセット情報
     * @return 読み込めた場合、true
     */
    private boolean processShpFile(File fileOpenShp, PrintStream outPrintStream, CheckInfo checkInfo, CheckInfo confirmInfo) {

        // A null result means the file could not be read; it is skipped without a row and counted
        // as a failure.
        SHPData shpData = SHPReadAction.readShpFile(fileOpenShp, appMediator);
        if (shpData == null) {
            return false;
        }

        String name = StringUtil.getBodyName(fileOpenShp.getName());

        DBFData dbfData = shpData.getDbfData();
        Charset charsetHeader = dbfData.getCharsetHeader();
        Charset charsetRecord = dbfData.getCharsetRecord();
        // The .cpg encoding is looked up from the input shapefile's path, separately from what the
        // loaded attribute table reports.
        String cpgEncoding = CPGReaderUtil.getEncodingString(fileOpenShp, landReport, false);

        // A null charset or encoding leaves its column empty without shifting the others. For
        // example, a file "roads" with no header charset, a UTF-8 record charset and no .cpg
        // string gives "roads,,UTF-8,". Charset prints its canonical name.
        if (outPrintStream != null) {
            String lineCsv = name;
            lineCsv += ",";
            if (charsetHeader != null) {
                lineCsv += charsetHeader;
            }
            lineCsv += ",";
            if (charsetRecord != null) {
                lineCsv += charsetRecord;
            }
            lineCsv += ",";
            if (cpgEncoding != null) {
                lineCsv += cpgEncoding;
            }
            outPrintStream.println(lineCsv);
        }

        return true;
    }
}
