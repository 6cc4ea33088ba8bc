/*
 * Samples elevations from the first loaded TIN on a regular grid over each map sheet and writes
 * one DEM file and/or one DXF file per sheet, optionally listing every sampled point. Sheets come
 * either from loaded DM data or from a CSV of named rectangles. actionPerformed checks the TIN and
 * collects settings in the dialog, then starts a thread running runWithMonitor, which opens a
 * progress monitor and calls execute, exportAll and, for each sheet, exportSheet. Progress and
 * cancellation pass through the inherited measure fields, which the worker updates and polls
 * between rows and between sheets.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dem.DEMData;
import ixdefen.file.dm.DMData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.StringUtil;

/**
 * DEMファイル保存(図郭別)
 * 
 */
public class DEMMake3Action extends MeasurableAction {

    private static final long serialVersionUID = 1L;

    /**
     * Also the title of warning dialogs and the prefix of report and status bar messages.
     */
    public static final String MENU_NAME = "DEMファイル保存(図郭別)";

    /** 小数点以下の有効桁数 */
    private static final int DIGIT_PLACE = 3;

    /** 出力するレイヤー */
    private static final String LAYER_POINT = "0";

    private static final int COUNT_PER_TILE = 30;

    /**
     * Source of the TIN, DM data, dialogs, report and list panels; every result of this action
     * goes out through it.
     */
    private AppMediator appMediator;

    /** 図郭別DEM作成ダイアログ */
    private DEMMake3Dialog demMake3Dialog;

    /**
     * コンストラクタ
     * @param appMediator AppMediator
     */
    public DEMMake3Action(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * アクション実行
     * @param event ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        // Called before the checks below, so it runs even when the action returns early.
        super.measureInitialize();

        // Only the first TIN tile is used, here and again in exportAll; a null tile and an empty
        // one both stop with the same warning.
        TriPointTile triPointTile = appMediator.getTriPointTile(0);

        if (triPointTile == null) {
            String message = "TINデータがありません";
            appMediator.showWarningDialog(MENU_NAME, message);
            return;
        }

        if (triPointTile.size() == 0) {
            String message = "TINデータがありません";
            appMediator.showWarningDialog(MENU_NAME, message);
            return;
        }

        appMediator.popReportPanel();
        LandFrame landFrame = appMediator.getLandFrame();

        //ダイアログ初期化
        if (demMake3Dialog == null) {
            // The dialog is built, sized and centred once and then kept in a field; later runs
            // only reinitialize it, and the worker thread reads its settings from this same
            // instance.
            demMake3Dialog = new DEMMake3Dialog(MENU_NAME, appMediator);
            demMake3Dialog.initialize();
            demMake3Dialog.pack();
            demMake3Dialog.setLocationToCenter(landFrame);
        }
        else {
            demMake3Dialog.initialize();
        }

        demMake3Dialog.show();

        //キャンセルされた
        if (!demMake3Dialog.isOK()) {
            return;
        }

        appMediator.messageToStatusbar(null);

        //モニタークラスからのスレッド実行用
        Runnable runnable = new Runnable() {

            /** スレッド実行 */
            public void run() {
                runWithMonitor();
            }
        };

        // The export runs on a new thread; it uses the dialog settings accepted above.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * モニタークラスからのスレッド実行
     */
    private void runWithMonitor() {
        LandFrame landFrame = appMediator.getLandFrame();

        // The wait cursor goes on the main frame, and the saved cursor is put back in finally
        // whatever execute does.
        Cursor cursorSave = landFrame.getCursor();
        Cursor cursorNew = new Cursor(Cursor.WAIT_CURSOR);
        landFrame.setCursor(cursorNew);

        try {
            //モニター生成
            new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
            // The monitor is spawned first so that it can follow the measure fields that execute
            // updates.
            execute();
        }
        catch (OutOfMemoryError e) {
            // Out-of-memory is caught so the thread ends with a report entry and a warning; files
            // already saved for earlier sheets are kept.
            System.gc();
            LandReport report = appMediator.getLandReport();
            String message = "メモリ不足のため" + MENU_NAME + "が実行できませんでした";
            report.report(4, message);
            report.report(2, null);

            message = "メモリ不足で処理を中断しました";
            appMediator.showWarningDialog(message);
        }
        finally {
            landFrame.setCursor(cursorSave);
            // Set in finally, so the process is marked done after success, cancellation or
            // out-of-memory alike.
            measureProcessDone = true;
        }
    }

    /**
     * スレッド実行
     */
    private void execute() {
        Performance performance = new Performance();
        LandReport report = appMediator.getLandReport();
        report.report(3, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        //点リスト
        CheckInfo checked1 = new CheckInfo(100000);

        //ファイル保存
        exportAll(checked1);

        performance.report(report);
        report.report(3, MENU_NAME + "終了");
        report.report(2, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // The second check list is cleared and checked1 is installed even when empty; the list
        // panel is popped only if at least one point was recorded, which needs the dialog's
        // check-list option.
        appMediator.setCheckInfoChecked2(null);
        appMediator.setCheckInfoChecked1(checked1, MENU_NAME);

        if (checked1.size() > 0) {
            appMediator.popCoordListPanelChecked1();
        }

        try {
            // The worker waits three seconds before redrawing; an interrupt is only logged and the
            // run continues.
            Thread.sleep(3000);
        }
        catch (InterruptedException e) {
            Chk.wrt("DEMMake3Action::process1 InterruptedException");
        }

        appMediator.updateDraw();
        appMediator.showReportLastRow();
    }

    /**
     * DEM、DXF保存
     * @param checked1 点リスト
     */
    private void exportAll(CheckInfo checked1) {
        LandReport report = appMediator.getLandReport();
        TriPointTile tile = appMediator.getTriPointTile(0);
        // The output folder must already exist; it is not created, and a missing folder stops the
        // whole export before any sheet is written.
        String pathFolder = demMake3Dialog.getFolderDem();
        File folder = new File(pathFolder);

        if (!folder.exists()) {
            String message = MENU_NAME;
            appMediator.showWarningDialog(message, "フォルダ[" + pathFolder + "]がありません");
            return;
        }

        //DM読み込み
        if (demMake3Dialog.isSheetDm()) {
            // In DM mode each DM entry supplies one sheet rectangle and the sheet identification
            // number that names its files.
            DMData[] dm = appMediator.getDmDataArray();

            if (dm == null) {
                String message = MENU_NAME;
                appMediator.showWarningDialog(message, "DMデータがありません");
                return;
            }

            //ファイル書き込み
            for (int i = 0; i < dm.length; i++) {
                Rect2d rect = dm[i].getSheetRect();

                //図郭識別番号
                String sheetNumber = StringUtil.removeFirstSpace(
                        StringUtil.removeLastSpace(dm[i].getSheetNumber()));

                // The number is trimmed at both ends; a blank one is reported and that sheet is
                // skipped, since it would give files named only by their extension.
                if (sheetNumber == null || sheetNumber.length() == 0) {
                    String message = dm[i].getFileName() + "の図郭識別番号が空白です";
                    report.report(4, message);
                    continue;
                }

                //進捗状況
                measureString0 = (i + 1) + "/" + dm.length + " " + sheetNumber;
                // A null File means that format is not written; exportSheet checks each one
                // separately, so a sheet can get a DEM file only, a DXF file only, or both.
                File fileDem = null;
                File fileDxf = null;

                //DEMファイル
                if (demMake3Dialog.isFileDem()) {
                    fileDem = new File(folder, sheetNumber + ".dem");
                }

                //DXFファイル
                if (demMake3Dialog.isFileDxf()) {
                    fileDxf = new File(folder, sheetNumber + ".dxf");
                }

                //ファイル出力
                exportSheet(rect.minX, rect.minY, rect.maxX, rect.maxY,
                        sheetNumber, fileDem, fileDxf, tile, checked1);

                //キャンセルされたか
                if (measureCanceled) {
                    // exportSheet's return value is not used, because it reports its own failures;
                    // after a cancel no further sheet is started.
                    return;
                }
            }
        }

        //CSV読み込み
        else {
            // readCsv has already shown a warning whenever it returns null.
            DataSet[] dataSet = readCsv(demMake3Dialog.getFileCsv());
            if (dataSet == null) {
                return;
            }

            //ファイル書き込み
            for (int i = 0; i < dataSet.length; i++) {
                File fileDem = null;
                File fileDxf = null;

                //DEMファイル
                if (demMake3Dialog.isFileDem()) {
                    fileDem = new File(folder, dataSet[i].name + ".dem");
                }

                //DXFファイル
                if (demMake3Dialog.isFileDxf()) {
                    fileDxf = new File(folder, dataSet[i].name + ".dxf");
                }

                //進捗状況
                measureString0 = (i + 1) + "/" + dataSet.length + " " + dataSet[i].name;

                //ファイル出力
                exportSheet(dataSet[i].minX, dataSet[i].minY, dataSet[i].maxX, dataSet[i].maxY,
                        dataSet[i].name, fileDem, fileDxf, tile, checked1);

                //キャンセルされたか
                if (measureCanceled) {
                    return;
                }
            }
        }
    }

    /**
     * DEM、DXFファイル保存
     * @param minX double
     * @param minY double
     * @param maxX double
     * @param maxY double
     * @param sheetNumber 図郭識別番号
     * @param fileDem DEMファイル
     * @param fileDxf DXFファイル
     * @param tile TriPointTile
     * @param checked1 点リスト
     * @return 標高値を取得して保存処理まで進んだらtrue
     */
    private boolean exportSheet(
            double minX,
            double minY,
            double maxX,
            double maxY,
            String sheetNumber,
            File fileDem,
            File fileDxf,
            TriPointTile tile,
            CheckInfo checked1) {

        LandReport report = appMediator.getLandReport();
        Rect3d rectTIN = new Rect3d();
        tile.getRect3d(rectTIN);

        // A sheet is rejected only when it lies wholly beyond one side of the TIN bounds; with
        // partial overlap the export goes ahead, and grid points off the TIN are dropped later.
        // The messages label the code's y as X and its x as Y.
        if (minY > rectTIN.maxY) {
            report.report(4,
                    sheetNumber + " 左下X=" + minY + "がTIN範囲より上側になっています");
            return false;
        }

        if (minX > rectTIN.maxX) {
            report.report(4,
                    sheetNumber + "左下Y=" + minX + "がTIN範囲より右側になっています");
            return false;
        }

        if (maxY < rectTIN.minY) {
            report.report(4,
                    sheetNumber + " 右上X=" + maxY + "がTIN範囲より下側になっています");
            return false;
        }

        if (maxX < rectTIN.minX) {
            report.report(4,
                    sheetNumber + " 右上Y=" + maxX + "がTIN範囲より左側になっています");
            return false;
        }

        //調査間隔
        double pitchX = demMake3Dialog.getSurveyPitchY();
        // The dialog's Y pitch goes to pitchX and its X pitch to pitchY, matching the labelling in
        // which code x is the Y axis.
        double pitchY = demMake3Dialog.getSurveyPitchX();

        // A zero or negative pitch would keep the counting loops below from ever ending, so it is
        // logged and the sheet is skipped.
        if (pitchX <= 0 || pitchY <= 0) {
            ErrorLog.println("DEMMake3Action::process2 pitchX=" + pitchX + " pitchY=" + pitchY);
            return false;
        }

        // Grid points sit at cell centres, half a pitch in from the lower-left corner. For
        // example, minX=0, maxX=10 and pitchX=2 give x = 1, 3, 5, 7, 9; 11 exceeds maxX, so
        // countX=5.
        double keepX = minX + pitchX / 2; //左端補正
        double keepY = minY + pitchY / 2; //下端補正

        //点数カウント(X方向)
        int countX = 0;

        // The counts use the same start and the same <= test as the sampling loops below, so
        // capacity equals the number of grid points visited; a sheet narrower than half a pitch
        // gets a count of zero.
        for (int indexX = 0; keepX + pitchX * indexX <= maxX; indexX++) {
            countX++;
        }

        //点数カウント(Y方向)
        int countY = 0;

        for (int indexY = 0; keepY + pitchY * indexY <= maxY; indexY++) {
            countY++;
        }

        int capacity = countX * countY;
        // Labelled in survey axes, so countY is reported as the X-axis count.
        report.report(3, sheetNumber + " X軸方向の点数=" + countY);
        report.report(3, sheetNumber + " Y軸方向の点数=" + countX);
        report.report(3, sheetNumber + " 可能な点数=" + capacity);

        DEMData demData = null;
        DXFData dxfData = null;

        double heightSize = 0;
        String layerText = null;
        double offsetX = 0;
        double offsetY = 0;

        if (fileDem != null) {
            // Sized for the full grid, though only points that get an elevation are added.
            demData = new DEMData(countX * countY);
        }

        if (fileDxf != null) {
            // The DXF bounds are a copy of the whole TIN's 3D rectangle, not of the sheet.
            Rect3d rect3d = (Rect3d)tile.getRect3d().clone();
            dxfData = new DXFData(rect3d, fileDxf.getName(), fileDxf.getAbsolutePath());

            heightSize = demMake3Dialog.getTextHeight();
            layerText = demMake3Dialog.getTextLayer();
            int color = demMake3Dialog.getTextColor();
            offsetX = demMake3Dialog.getTextShiftX();
            offsetY = demMake3Dialog.getTextShiftY();
            // Only the text layer is declared here; points go to layer "0".
            dxfData.addLayer(layerText, color, 0);
        }

        boolean isCheckList = demMake3Dialog.isCheckList();
        Point3d targetXyZ = new Point3d();
        int countTotal = 0;
        // measureCountCurrent rises once per grid point visited, whether it gets an elevation or
        // not, so it ends at capacity.
        measureCountAll = capacity;
        measureCountCurrent = 0;

        //X、Y座標設定
        for (int indexY = 0; ; indexY++) {
            // Rows advance in y from keepY and stop at the first row past maxY; columns advance in
            // x in the same way.
            targetXyZ.y = keepY + pitchY * indexY;
            if (targetXyZ.y > maxY) {
                break;
            }

            for (int indexX = 0; ; indexX++) {
                targetXyZ.x = keepX + pitchX * indexX;
                if (targetXyZ.x > maxX) {
                    break;
                }

                measureCountCurrent++;

                //標高値取得
                if (tile.getElevationOnTin(targetXyZ)) {
                    //DEMデータ
                    if (demData != null) {
                        // getElevationOnTin fills targetXyZ.z, and points for which it returns
                        // false are left out of every output and of countTotal.
                        demData.addPoint(targetXyZ.x, targetXyZ.y, targetXyZ.z);
                    }

                    //DXFファイル
                    if (dxfData != null) {
                        // A new Point3d is created for each point because targetXyZ is reused
                        // across the whole grid.
                        dxfData.addPoint(new Point3d(targetXyZ.x, targetXyZ.y, targetXyZ.z), LAYER_POINT);

                        // Elevation labels are written only when the text height is positive; each
                        // shows z to three decimals and sits offset from its point by the dialog
                        // shifts.
                        if (heightSize > 0) {
                            dxfData.addText(
                                    new DXFText(
                                            Fmt.fmt(targetXyZ.z, DIGIT_PLACE),
                                            "STANDARD",
                                            targetXyZ.x + offsetX,
                                            targetXyZ.y + offsetY,
                                            targetXyZ.z,
                                            heightSize,
                                            heightSize,
                                            0,
                                            false,
                                            256),
                                    layerText,
                                    null);
                        }
                    }

                    //点リスト
                    if (isCheckList) {
                        // Each entry is labelled with the sheet, a 1-based (row, column) and its
                        // coordinates, with y printed as X and x as Y.
                        checked1.addInfo(0,
                                sheetNumber
                                        + " (" + (indexY + 1) + ", " + (indexX + 1) + ")"
                                        + " X=" + Fmt.fmt(targetXyZ.y, DIGIT_PLACE)
                                        + " Y=" + Fmt.fmt(targetXyZ.x, DIGIT_PLACE)
                                        + " Z=" + Fmt.fmt(targetXyZ.z, DIGIT_PLACE),
                                null,
                                new Point3d(targetXyZ.x, targetXyZ.y, targetXyZ.z));
                    }

                    countTotal++;
                }
            }

            //キャンセルされたか
            if (measureCanceled) {
                // Cancellation is checked only after a full row, so the current row completes, but
                // no file is written for this sheet.
                report.report(3, "キャンセルされました");
                return false;
            }
        }

        //データが１点も無かった
        if (countTotal == 0) {
            // With no elevations, neither file is written for this sheet.
            String message = MENU_NAME;
            appMediator.showWarningDialog(message, sheetNumber + " 標高値が１点も取得できませんでした");
            return false;
        }

        report.report(3, sheetNumber + " " + countTotal + "個の点の標高値を取得しました");

        //DEMファイル保存
        if (demData != null) {
            boolean isAll = demMake3Dialog.isDemSurvey();
            // A save is reported only when it succeeds; neither save result changes what
            // exportSheet returns.
            if (demData.saveFileDem(fileDem.getAbsolutePath(), isAll, DIGIT_PLACE, report)) {
                report.report(3, fileDem.getAbsolutePath() + "を保存しました");
                appMediator.setDirectory(fileDem, 289, null);
            }
        }

        //DXFファイル保存
        if (dxfData != null) {
            if (dxfData.writeToFile(dxfData.getFullName(), null, false, report)) {
                report.report(3, dxfData.getFullName() + "を保存しました");
            }
        }

        // true means sampling finished with at least one point, even if a save failed.
        return true;
    }

    /**
     * csvファイル読み込み
     * @param pathCsv csvファイルパス
     * @return DataSet[]
     */
    private DataSet[] readCsv(String pathCsv) {
        LandReport report = appMediator.getLandReport();
        File file = new File(pathCsv);

        if (!file.exists()) {
            String message = pathCsv + "ありません";
            appMediator.showWarningDialog(MENU_NAME, message);
            return null;
        }

        // readCsvFile reports its own errors, and false ends the CSV path.
        CSVData csvData = new CSVData();
        if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), report)) {
            return null;
        }

        ArrayList listData = new ArrayList(csvData.getRowCount());

        // Row 0 is skipped as a header; rows with fewer than five columns are dropped without a
        // report.
        for (int i = 1; i < csvData.getRowCount(); i++) {
            if (csvData.getColumnCount(i) < 5) {
                continue;
            }

            // The columns are read in survey axes, so the 2nd and 4th columns feed the code's minY
            // and maxY, and the 3rd and 5th feed minX and maxX.
            String textName = csvData.getString(i, 0);
            String textMinY = csvData.getString(i, 1);
            String textMinX = csvData.getString(i, 2);
            String textMaxY = csvData.getString(i, 3);
            String textMaxX = csvData.getString(i, 4);

            String name = textName;
            // Spaces are stripped from the name before the blank check; a blank name skips the row
            // with a report giving its 1-based row number.
            name = StringUtil.removeSpace(name);
            name = StringUtil.removeLastSpace(name);

            //1列は名前
            if (name == null || name.length() == 0) {
                report.report(4, pathCsv + "の" + (i + 1) + "行1列が空白です");
                continue;
            }

            //2列は数値またはオールマイティ
            if (textMinY == null || textMinY.length() == 0
                    || ((textMinY.compareTo("∞") != 0
                            && !StringUtil.isNumber(textMinY)))) {
                // The 2nd column, like the 5th, also accepts the literal "∞" in place of a number;
                // a blank or any other non-number skips the row. The 3rd and 4th columns must be
                // numbers.
                report.report(4, pathCsv + "の" + (i + 1) + "行2列が数値ではありません");
                continue;
            }

            //3列は数値
            if (textMinX == null || textMinX.length() == 0 || !StringUtil.isNumber(textMinX)) {
                report.report(4, pathCsv + "の" + (i + 1) + "行3列が数値ではありません");
                continue;
            }

            //4列は数値
            if (textMaxY == null || textMaxY.length() == 0 || !StringUtil.isNumber(textMaxY)) {
                report.report(4, pathCsv + "の" + (i + 1) + "行4列が数値ではありません");
                continue;
            }

            //5列は数値またはオールマイティ
            if (textMaxX == null
                    || textMaxX.length() == 0
                    || ((textMaxX.compareTo("∞") != 0
                            && !StringUtil.isNumber(textMaxX)))) {
                report.report(4, pathCsv + "の" + (i + 1) + "行5列が数値ではありません");
                continue;
            }

            // The DataSet constructor takes x before y, so the parsed columns are passed in a
            // different order from the one in which they were read.
            listData.add(new DataSet(
                    name, StringUtil.parseDouble(textMinX), StringUtil.parseDouble(textMinY),
                    StringUtil.parseDouble(textMaxX), StringUtil.parseDouble(textMaxY)));
        }

        int size = listData.size();

        if (size == 0) {
            String message = pathCsv + "に有効なデータはありません";
            appMediator.showWarningDialog(MENU_NAME, message);
            return null;
        }

        DataSet[] dataSet = new DataSet[size];
        // The list is raw, so its Object[] is copied into a DataSet[] array.
        System.arraycopy(listData.toArray(), 0, dataSet, 0, size);
        report.report(3, pathCsv + "をリードしました");

        for (int i = 0; i < dataSet.length; i++) {
            // Each accepted row is echoed to the report in CSV column order.
            report.report(3, "\t" + (i + 1)
                    + "\t" + dataSet[i].name
                    + "\t" + dataSet[i].minY + "\t" + dataSet[i].minX
                    + "\t" + dataSet[i].maxY + "\t" + dataSet[i].maxX);
        }

        return dataSet;
    }

    /** CSVに記載されているレコードを格納 */
    private class DataSet {
        /**
         * Corners are held in code axes: minX and maxX come from CSV columns 3 and 5, minY and
         * maxY from columns 2 and 4.
         */
        String name; //名前
        double minX; //左
        double minY; //下
        double maxX; //右
        double maxY; //上

        DataSet(String name, double minX, double minY, double maxX, double maxY) {
            this.name = name;
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
        }
    }
}
