/*
 * Lets the user pick a CSV checklist, parses it on a background thread into a CheckInfo, and hands
 * the result to the mediator for display. Control runs from actionPerformed (file dialog) to spawn
 * (new thread), then process0 (status bar, wait cursor, error and memory reporting), then process1
 * (chooses the target slot). process2 does the parsing and is shared with the static
 * appendStatusOK, which instead copies OK marks from one CSV file, or from every CSV file in a
 * directory, onto an existing CheckInfo. The fileSource flag passed to process2 decides whether
 * format problems are written to the report.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * [チェックリスト参照(CSV)]アクション
 */
public class CheckedReadAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    // メニュー名
    private final static String MENU_NAME = "チェックリスト参照(CSV)";

    private AppMediator appMediator;
    /**
     * Created on the first action and then reused, so later dialogs reopen with the same filter
     * and last-used directory.
     */
    private JFileChooser fileChooser;

    /**
     * コンストラクタ
     * @param appMediator MDIアプリケーションのロジッククラス
     */
    public CheckedReadAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * アクション実行
     * @param event
     */
    public void actionPerformed(ActionEvent event) {
        // The setup below runs only once, when the chooser is first built.
        if (this.fileChooser == null) {
            this.fileChooser = new JFileChooser();

            // ファイルチューザの高さをかさ上げ
            SwingUtil.increaseFileChooserHeight(this.fileChooser);

            // カレントディレクトリを設定
            this.appMediator.updateCurrentDirectory(this.fileChooser, 36);

            // CSVファイルのみに
            this.fileChooser.setFileFilter(new CSVFileFilter());
        }

        // ダイアログを開く
        LandFrame landFrame = this.appMediator.getLandFrame();
        // Cancel or closing the dialog gives a result other than APPROVE_OPTION, and then nothing
        // is read.
        int dialogResult = this.fileChooser.showOpenDialog(landFrame);
        if (dialogResult != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // 選択したファイル／ディレクトリ
        final File selectedFile = this.fileChooser.getSelectedFile();
        if (selectedFile == null) {
            return;
        }

        // カレントディレクトリを保存
        appMediator.setDirectory(selectedFile, 36, "csv");

        // The directory is stored before the worker starts, so it is kept even if parsing later
        // fails.
        spawn(selectedFile);
    }

    /**
     * 別スレッドを開始して、処理を実行する。
     * @param selectedFile 選択したCSVファイルです。
     */
    private void spawn(final File selectedFile) {
        // Parsing runs on a new thread, so actionPerformed returns at once; that worker thread
        // then sets the frame cursor and the status bar itself.
        Runnable runner = new Runnable() {
            public void run() {
                process0(selectedFile);
            }
        };

        // スレッドを開始
        Thread thread = new Thread(runner);
        thread.start();
    }

    /**
     * 処理のメインルーチンです。
     * @param selectedFile 選択したCSVファイルです。
     */
    private void process0(File selectedFile) {
        // Created before any work so that the memory figures it reports cover the whole load.
        Performance performance = new Performance();

        LandReport landReport = this.appMediator.getLandReport();
        landReport.report(2,
            performance.getMemoryInformation(false));

        // ステータスバーに処理中メッセージ
        LandStatusBar landStatusBar = this.appMediator.getLandStatusBar();
        String popString =
            "参照 " + selectedFile.getName() + "...";
        landStatusBar.message(popString);

        // カーソル→待ち
        LandFrame landFrame = this.appMediator.getLandFrame();
        Cursor saveCursor = landFrame.getCursor();
        // If the frame already shows the wait cursor, for example while an earlier load is still
        // running, the default cursor is kept to restore instead, so the frame does not stay in
        // the wait state afterwards.
        if (saveCursor.getType() == Cursor.WAIT_CURSOR) {
            saveCursor = Cursor.getDefaultCursor();
        }
        Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
        landFrame.setCursor(waitCursor);

        // 処理
        try {
            // 処理
            process1(selectedFile);
        } catch (OutOfMemoryError e) {
            // ごみ集め
            System.gc();

            // REVIEW 念のため
            // メモリ不足を通知
            landReport.report(4,
                "メモリ不足でファイル読み込み処理を中断しました");
            // Returning from either catch block still runs the finally block, so the cursor and
            // the end message are restored on success and on failure alike.
            landReport.report(2, null);
            return;
        } catch (Exception e) {
            // REVIEW 念のため
            e.printStackTrace();
            // エラーを通知
            landReport.report(4,
                "ファイル読み込み処理でエラーが発生しました: " + e);
            return;
        } finally {
            // The cursor is restored first, so the wait cursor is cleared even if building the
            // message below throws.
            landFrame.setCursor(saveCursor);

            // ステータスバーに終了メッセージ
            StringBuilder ts = new StringBuilder();
            // The menu name and file name are joined with no separator, for example
            // "チェックリスト参照(CSV)list.csv 終了 (" followed by the memory information and ")".
            ts.append(MENU_NAME);
            ts.append(selectedFile.getName());
            ts.append(" 終了");
            ts.append(" (");
            ts.append(performance.getMemoryInformation(true));
            ts.append(")");
            String pushString = ts.toString();

            landStatusBar.message(pushString);
            landReport.report(2, null);
            performance.report(landReport);

            // REVIEW メモリ情報を削除しないほうが良いか？
            // メモリ情報を残す
            landReport.report(2,
                performance.getMemoryInformation(true));
            // Scrolls the report to its last row, so the memory line just written is visible.
            this.appMediator.showReportLastRow();
        }
    }

    /**
     * 処理のサブルーチンです。
     * @param file 選択したCSVファイルです。
     */
    private void process1(File file) {
        // レポートパネルを取得
        LandReport landReport = this.appMediator.getLandReport();
        // デフォルトは、レポートパネル表示
        this.appMediator.popReportPanel();

        // 処理した旨をレポートパネルに書き込みます
        Util.reportFileInfo(file, landReport);

        // CSVファイルからチェックリストを読み込みます
        CheckInfo newCheckInfo = process2(file, true, this.appMediator);

        // チェックパネルがあるか？
        if (this.appMediator.hasCheckedPanel()) {
            // 参照したチェックリストはチェック1にセットします
            String source = MENU_NAME;
            // When a checked panel exists, the result goes to slot 1 along with the menu name as
            // its source; otherwise it goes to slot 2. A null result from an unreadable file is
            // still passed to the setter, but a list panel is raised only when there is at least
            // one entry.
            this.appMediator.setCheckInfoChecked1(newCheckInfo, source);

            if ((newCheckInfo != null) && (newCheckInfo.size() > 0)) {
                // チェックパネルを表示します
                this.appMediator.popCoordListPanelChecked1();
            }
        } else {
            // 参照したチェックリストはチェック2にセットします
            this.appMediator.setCheckInfoChecked2(newCheckInfo);

            if ((newCheckInfo != null) && (newCheckInfo.size() > 0)) {
                // チェックパネルを表示します
                this.appMediator.popCoordListPanelChecked2();
            }
        }
    }


    /**
     * 処理の各ファイルに対する処理です。チェックリストを解析して、
     * チェック情報を作成します。
     * @param file 選択したCSVファイルです。
     * @param fileSource 選択したファイル自身の処理か？　falseのときは、
     * エラーレポートを省略します。
     * @param app MDIアプリケーションのロジッククラスです。
     * @return チェック情報です。
     */
    private static CheckInfo process2(File file, boolean fileSource,
        AppMediator app) {
        // 処理した旨をレポートします
        LandReport landReport = app.getLandReport();
        // The absolute path is used for reading and in messages, and the bare name is passed as
        // the display name.
        String fileName = file.getAbsolutePath();

        CSVData csvData = new CSVData();
        // If readCsvFile returns false, this method returns null.
        if (csvData.readCsvFile(fileName, file.getName(), landReport) == false) {
            // 読み込めないCSVファイルの場合
            return null;
        }

        // データ行
        int rowSize = csvData.getRowCount();

        // データなし
        if (rowSize <= 0) {
            // 判定しない
            return null;
        }

        // 列数チェック
        // サイズ4以上のみ対応
        int swapXY = 1;
        // Both flags start at 1 and are cleared only by header words. With swapXY at 1, column 0
        // becomes y and column 1 becomes x. With keepZeroZ at 0, a z of exactly 0.0 is replaced by
        // -999.0.
        int keepZeroZ = 1;
        int size = csvData.getColumnCount(0);
        // Only the header row's cell count is checked. Fewer than 4 cells rejects the file, and
        // the reason is reported only when fileSource is true.
        if (size < 4) {
            if (fileSource) {
                landReport.report(
                    3,
                    fileName + "の１行目の列数が" + size
                        + "で、[チェックリスト保存(CSV)]で作成したファイルでは"
                        + "ありません");
            }
            return null;
        }

        // CSV ファイルデータ
        String wordChecklist;

        //行ループ外
        int headerColumns = 5;
        // The cell at row 0, column 3 must equal "CHECKLIST 0" or "CHECKLIST0" exactly; compareTo
        // is case-sensitive and allows no surrounding spaces.
        wordChecklist = csvData.getString(0, 3);
        if ((wordChecklist != null)
            && (wordChecklist.compareTo("CHECKLIST 0") == 0)) {
            // 判読は、「 CHECKLIST 0」と半角のスペースが含まれる
        } else if ((wordChecklist != null)
            && (wordChecklist.compareTo("CHECKLIST0") == 0)) {
            // 判読は、「CHECKLIST0」と半角のスペースなし
        } else {
            // 異なる場合は終了
            if (fileSource) {
                landReport.report(
                    3,
                    fileName + "は１行３列のヘッダ部分が異なり、"
                        + "[チェックリスト保存(CSV)]で作成したファイルでは"
                        + "ありません");
            }
            return null;
        }

        //行ループ外
        int wordSize = size;
        // Column 4 is read only when the header has more than 4 cells. For example, the header
        // "C,X,Y,CHECKLIST 0,MATH,ZERO" has 6 cells: MATH at column 4 clears swapXY, and ZERO at
        // column 5 clears keepZeroZ.
        if (wordSize > headerColumns - 1) {
            String mathString = csvData.getString(0, headerColumns - 1);
            if (mathString != null) {
                if (mathString.compareTo("MATH") == 0) {
                    swapXY = 0;
                }
            }
        }

        //行ループ外
        if (wordSize > headerColumns) {
            String zeroString = csvData.getString(0, headerColumns);
            if (zeroString != null) {
                if (zeroString.compareTo("ZERO") == 0) {
                    keepZeroZ = 0;
                }
            }
        }

        // ヘッダー行のCとXとY文字
        String cString = csvData.getString(0, 0);
        String xString = csvData.getString(0, 1);
        String yString = csvData.getString(0, 2);
        // When the header starts with exactly C, X, Y, data rows are read as comment, coordinate,
        // coordinate. Otherwise the first three columns are coordinates, and column 3 is the
        // comment.
        boolean isHead = false;
        if ((cString != null) && (cString.compareTo("C") == 0)
            && (xString != null) && (xString.compareTo("X") == 0)
            && (yString != null) && (yString.compareTo("Y") == 0)) {
            isHead = true;
        }

        // 新規にチェック情報オブジェクトを作成
        CheckInfo newCheckInfo = new CheckInfo(rowSize - 1);

        // 各行のデータについてループ
        int rowIndex = 1;
        // Row 0 is the header, so data starts at row 1.
        while (rowIndex < rowSize) {
            // 属性値をすべて文字型で取得
            int columnSize = csvData.getColumnCount(rowIndex);
            // Rows with fewer than 3 cells add no entry at all.
            if (columnSize < 3) {
                // とばす, 少なくとも３列必要
                ;
            } else {
                // 1列目
                wordChecklist = csvData.getString(rowIndex, 0);

                // 2列目と3列目
                String column1String = csvData.getString(rowIndex, 1);
                String column2String = csvData.getString(rowIndex, 2);
                String commentString = "";
                if (columnSize > 3) {
                    commentString = csvData.getString(rowIndex, 3);
                }

                // データ生成
                String commentFinal = commentString;
                // pointFinal stays null when either coordinate cell is null or empty; the row is
                // still added, but with no point.
                Point3d pointFinal = null;
                if (isHead == false) {
                    // 1列目から3列目は座標
                    String firstCoordString = wordChecklist;
                    if ((firstCoordString == null)
                        || (column1String == null)
                        || (firstCoordString.length() <= 0)
                        || (column1String.length() <= 0)) {
                        // あるデータは破棄する
                    } else {
                        double firstCoord = StringUtil.parseDouble(firstCoordString);
                        double secondCoord = StringUtil.parseDouble(column1String);
                        // Example with swapXY at 1: the row "10,20,5" gives x=20, y=10, z=5. A
                        // blank third cell gives z=-999.0, and so does 0 when the header contains
                        // ZERO.
                        if (swapXY != 0) {
                            double xx = secondCoord;
                            double yy = firstCoord;
                            if ((column2String == null) || (column2String.length() <= 0)) {
                                pointFinal = new Point3d(xx, yy, -999.0);
                            } else {
                                double zz = StringUtil.parseDouble(column2String);
                                if ((keepZeroZ == 0) && (zz == 0.0)) {
                                    pointFinal = new Point3d(xx, yy, -999.0);
                                } else {
                                    // そのまま
                                    pointFinal = new Point3d(xx, yy, zz);
                                }
                            }
                        } else {
                            double xx = firstCoord;
                            double yy = secondCoord;
                            if ((column2String == null) || (column2String.length() <= 0)) {
                                pointFinal = new Point3d(xx, yy, -999.0);
                            } else {
                                double zz = StringUtil.parseDouble(column2String);
                                if ((keepZeroZ == 0) && (zz == 0.0)) {
                                    pointFinal = new Point3d(xx, yy, -999.0);
                                } else {
                                    // そのまま
                                    pointFinal = new Point3d(xx, yy, zz);
                                }
                            }
                        }
                    }
                } else {
                    // 1列目はコメント、2列目と3列目が座標
                    commentFinal = wordChecklist;
                    // In this layout no z column is read, so z is always -999.0, whatever the
                    // header says.
                    String firstCoordString = column1String;
                    String secondCoordString = column2String;
                    if ((firstCoordString == null)
                        || (secondCoordString == null)
                        || (firstCoordString.length() <= 0)
                        || (secondCoordString.length() <= 0)) {
                        // あるデータは破棄する
                    } else {
                        double firstCoord = StringUtil.parseDouble(firstCoordString);
                        double secondCoord = StringUtil.parseDouble(secondCoordString);
                        if (swapXY != 0) {
                            double xx = secondCoord;
                            double yy = firstCoord;
                            // 固定値を入れる
                            pointFinal = new Point3d(xx, yy, -999.0);
                        } else {
                            double xx = firstCoord;
                            double yy = secondCoord;
                            // 固定値を入れる
                            pointFinal = new Point3d(xx, yy, -999.0);
                        }
                    }
                }

                // The rule index comes from column 4 only if that cell is an integer; otherwise it
                // defaults to 0.
                int ruleIdx = 0;
                if (columnSize > 4) {
                    String ruleIdxString = csvData.getString(rowIndex, 4);
                    if (ruleIdxString != null) {
                        if (StringUtil.isIntegerNumber(ruleIdxString)) {
                            ruleIdx = StringUtil.parseInt(ruleIdxString);
                        }
                    }
                }

                String nameFinal = null;

                // 作成
                CheckSet newCheckSet =
                    newCheckInfo.addInfo(ruleIdx, commentFinal,
                        nameFinal, pointFinal);

                // Only a column-5 value of exactly "OK" marks the set; any other value leaves its
                // default judgement.
                if (columnSize > 5) {
                    String judgeString = csvData.getString(rowIndex, 5);
                    if (judgeString != null) {
                        if (judgeString.compareTo("OK") == 0) {
                            // 判定をOKにセットする
                            newCheckSet.setOK(true);
                        }
                    }
                }
            }

            rowIndex++;
        }

        // A CheckInfo is returned even if every row was skipped, which is why callers also test
        // size().
        return newCheckInfo;
    }

    /**
     * CSVファイル（またはディレクトリ内のCSVファイル）のチェックリストを読み込み、
     * OKの状態をチェック情報に反映する。
     * @param checkInfo 状態を反映するチェック情報です。
     * @param file CSVファイルまたはディレクトリへのパスです。
     * @param checkedInfo ファイル指定のときに、反映結果をマージするチェック情報です。
     * @param app MDIアプリケーションクラスです。
     */
    public static void appendStatusOK(CheckInfo checkInfo,
        String file, CheckInfo checkedInfo, AppMediator app) {
        // A null or empty path does nothing, and so does a path that does not exist.
        if ((file == null) || file.length() == 0) {
            // 何もしない
            return;
        }

        // ファイルを開く
        File inputFile = new File(file);
        if (!inputFile.exists()) {
            return;
        }

        // レポートパネルを取得
        LandReport landReport = app.getLandReport();

        // 処理
        boolean fileSource = false;
        CheckInfo newCheckInfo = null;
        // For a single file, fileSource is true, so format errors are reported. For a directory it
        // stays false, so CSV files that are not checklists are skipped without a message.
        if (inputFile.isFile()) {
            // ファイルのみ指定

            // CSVファイルからチェック情報を作成
            fileSource = true;
            newCheckInfo = process2(inputFile, fileSource, app);
            if (newCheckInfo != null) {
                landReport.reportOpen(inputFile,
                    "項目数=" + Fmt.insertComma(newCheckInfo.size()));
            }
        } else if (inputFile.isDirectory()) {
            // ディレクトリ指定

            // ファイルリストを取得
            File[] files = inputFile.listFiles();
            // listFiles returns null when the directory cannot be listed.
            if (files == null) {
                return;
            }

            // Files are visited in listFiles order, which is not specified. The first readable
            // checklist becomes the accumulator, and later ones are merged into it. The count
            // reported after each file is that of the accumulated CheckInfo, not of that file
            // alone.
            for (int idx = 0; idx < files.length; idx++) {
                if (StringUtil.isSameExtension(files[idx].getName(),
                    ".csv")) {
                    // CSVファイルからチェック情報を作成
                    CheckInfo appendCheckInfo =
                        process2(files[idx], fileSource, app);
                    if (appendCheckInfo != null) {
                        if (newCheckInfo == null) {
                            newCheckInfo = appendCheckInfo;
                        } else {
                            newCheckInfo.merge(appendCheckInfo);
                        }
                        landReport.reportOpen(files[idx],
                            "項目数=" + Fmt.insertComma(newCheckInfo.size()));
                    }
                }
            }
        }

        // 対応無し
        if (newCheckInfo == null) {
            return;
        }

        // 対応リスト無し
        if (newCheckInfo.size() <= 0) {
            return;
        }

        // 反映先のチェック情報が無い
        if (checkInfo == null) {
            // With no target, the loaded checklist is discarded after its open has been reported.
            return;
        }

        // 属性の追加
        int size1 = checkInfo.size();
        // The OK states are applied to the target, and the returned CheckInfo is what gets merged
        // below.
        CheckInfo appendOK =
            checkInfo.appendStatusOK(newCheckInfo);

        // ファイルの場合は、反映に成功した情報をセット
        if (inputFile.isFile()) {
            // That result is merged into checkedInfo only when a single file was given, not a
            // directory.
            if ((checkedInfo != null) && (appendOK != null)) {
                // チェックセットのマージ
                checkedInfo.merge(appendOK);
            }
        }
    }
}
