/*
 * Runs a menu action that reads LAS point clouds, keeps only the points whose short scan angle is
 * 0, and writes them to a new LAS file and/or to a DXF polyline or line. The dialog must be set up
 * first, by processDialog for interactive runs or by processDialogForBatch for batch runs, because
 * every later step reads its options from it. process00 then passes through processWithReport,
 * reportSettings and processInput to processFile, once for a single file or once for each file of
 * a folder. processFile hands this object to LASReader, whose per-point callback processLasPoint
 * fills the shared lasPoints list, then passes the kept points to LASWriter and processSaveDxf
 * before the list is cleared.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFSaveUtil;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASから直下のポイントを取得
 */
public class LASGetJustUnder0Action extends WelraTroAction implements LASPointProcessable {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "LASから直下のポイント";

    /**
     * Points kept by processLasPoint for the file being read; processFile creates it before
     * reading and sets it back to null in its finally block, so it is non-null only while one file
     * is processed.
     */
    private ArrayList lasPoints = null;

    /**
     * Created on the first dialog call and reused afterwards; reportSettings, processInput and
     * processSaveDxf read options from it without a null check, so a dialog method must run before
     * process00.
     */
    private LASGetJustUnder0Dialog lasGetJustUnder0Dialog;

    public LASGetJustUnder0Action(boolean isVisibleMenu, AppMediator appMediator) {
        super(MENU_NAME, isVisibleMenu, appMediator);
    }

    /**
     * ライセンス判定
     */
    private void processCheckLicense() {
        // Only ever sets hasLicense to true; when the check fails, the flag keeps whatever value
        // it already had.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // 対話
    // /////////////////////////////////////////////////////////////////////////

    /**
     * アクション実行 ダイアログのみの処理
     */
    @Override
    public boolean processDialog() {
        processCheckLicense();

        // Without a license the user must agree to continue with partly altered output; declining
        // ends the action before the dialog is built.
        if (!hasLicense) {
            boolean hasMessageBox = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
            if (!hasMessageBox) {
                return false;
            }
        }

        String checkPrefName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, sized and centred on the main frame only once; later runs just call
        // initialize on the same instance to refresh its contents.
        if (lasGetJustUnder0Dialog == null) {
            lasGetJustUnder0Dialog = new LASGetJustUnder0Dialog(MENU_NAME, checkPrefName, null, appMediator);
            lasGetJustUnder0Dialog.initialize();
            lasGetJustUnder0Dialog.pack();
            lasGetJustUnder0Dialog.setLocationToCenter(landFrame);
        } else {
            lasGetJustUnder0Dialog.initialize();
        }

        // ダイアログを表示しボタンが押されるまで待つ
        lasGetJustUnder0Dialog.setVisible(true);
        // The run continues only when the dialog closed with OK; any other close returns false, so
        // process00 is not reached.
        if (!lasGetJustUnder0Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * アクション実行 バッチ時 ダイアログの値を取得する
     */
    public void processDialogForBatch(File file, Reportable reportable) {
        // Batch mode checks the license but, unlike processDialog, asks for no confirmation and
        // never shows the dialog, so the options come from the dialog's settings for the given
        // file.
        processCheckLicense();

        String checkPrefName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if (lasGetJustUnder0Dialog == null) {
            lasGetJustUnder0Dialog = new LASGetJustUnder0Dialog(MENU_NAME, checkPrefName, file, appMediator);
            lasGetJustUnder0Dialog.initialize();
            lasGetJustUnder0Dialog.pack();
            lasGetJustUnder0Dialog.setLocationToCenter(landFrame);
        } else {
            // A reused dialog is pointed at the new batch file through updateIni before
            // initialize, so its settings follow the current file rather than the previous run.
            lasGetJustUnder0Dialog.updateIni(true, file); // ini変更対応
            lasGetJustUnder0Dialog.initialize();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // check
    // /////////////////////////////////////////////////////////////////////////

    /**
     * アクション実行
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo sub1CheckInfo, Rect3d rect3d) {
        // Always reports success; problems found during processing appear only as report lines.
        processWithReport(checkInfo, sub1CheckInfo, rect3d);
        return true;
    }

    // /////////////////////////////////////////////////////////////////////////
    // process
    // /////////////////////////////////////////////////////////////////////////

    private void processWithReport(CheckInfo checkInfo, CheckInfo sub1CheckInfo, Rect3d tolerance) {

        // ***********************************
        // ライセンス
        // ***********************************
        if (!hasLicense) {
            // A missing license is reported but does not stop processing; hasLicense is later
            // passed to the LAS writer.
            landReport.report(4, menuName + " - ライセンスが設定されていません");
        }

        try {
            reportSettings(checkInfo, sub1CheckInfo, tolerance);

        } finally {
            // Clearing here releases the point list even when an exception leaves processFile
            // early.
            lasPoints = null;
        }
    }

    /**
     * ダイアログのチェック状態などを報告
     */
    private void reportSettings(CheckInfo checkInfo, CheckInfo sub1CheckInfo, Rect3d tolerance) {

        // -----------------------------------
        // ダイアログ入力
        // -----------------------------------
        boolean isDxfEntityPolylineApproximate = lasGetJustUnder0Dialog.isDxfEntityPolylineApproximate();
        boolean isDxfEntityPolylineWhole = lasGetJustUnder0Dialog.isDxfEntityPolylineWhole();
        boolean isDxfEntityLine = lasGetJustUnder0Dialog.isDxfEntityLine();
        // ポリライン(折れ線近似)
        landReport.report(3, "ポリライン（折れ線近似） = " + isDxfEntityPolylineApproximate);
        // The approximation distance is reported only when the approximate polyline is chosen,
        // because it is not used otherwise.
        if (isDxfEntityPolylineApproximate) {
            double approximateDistance = lasGetJustUnder0Dialog.getApproximateDistance();
            landReport.report(3, "折れ線近似の許容距離（メートル）水平距離 = " + approximateDistance);
        }
        // ポリライン(全点を結ぶ)
        landReport.report(3, "ポリライン（全点を結ぶ） = " + isDxfEntityPolylineWhole);
        // ライン(最初と最後の点を結ぶ)
        landReport.report(3, "ライン（最初と最後の点を結ぶ） = " + isDxfEntityLine);

        processInput(checkInfo, sub1CheckInfo, tolerance);
    }

    /**
     * 入力
     */
    private void processInput(CheckInfo checkInfo, CheckInfo sub1CheckInfo, Rect3d tolerance) {

        String openLas = lasGetJustUnder0Dialog.getOpenLas();
        // A null or empty input path stops the run with a level 4 message, the level used here for
        // every problem line.
        if (openLas == null || openLas.length() == 0) {
            landReport.report(4, "入力のLASが指定されていません");
            return;
        }

        if (lasGetJustUnder0Dialog.isFileOrFolderFile()) {
            // 入力単独ファイル
            File inputFile = new File(openLas);
            if (!inputFile.exists()) {
                landReport.report(4, openLas + " ファイルがありません");
                return;
            }
            if (!inputFile.isFile()) {
                landReport.report(4, openLas + " ファイルではありません");
                return;
            }

            // LAS出力ファイル
            File outputLasFile = null;
            String saveLas = lasGetJustUnder0Dialog.getSaveLas();
            if (saveLas != null && saveLas.length() > 0) {
                // The save path goes through DialogSave.processSaveIsFolder together with the
                // input path, then gets ".las" appended when its extension differs, so "result"
                // becomes "result.las"; an empty save path leaves the output null and the LAS
                // write is skipped.
                saveLas = DialogSave.processSaveIsFolder(openLas, saveLas);
                if (!StringUtil.isSameExtension(saveLas, "las")) {
                    saveLas += ".las";
                }
                outputLasFile = new File(saveLas); // 入力未指定の場合 null
            }

            // DXF出力ファイル
            File outputDxfFile = null;
            String saveDxf = lasGetJustUnder0Dialog.getSaveDxf();
            if (saveDxf != null && saveDxf.length() > 0) {
                // Same rules as the LAS output, so "line" becomes "line.dxf", and an empty path
                // skips the DXF.
                saveDxf = DialogSave.processSaveIsFolder(openLas, saveDxf);
                if (!StringUtil.isSameExtension(saveDxf, "dxf")) {
                    saveDxf += ".dxf";
                }
                outputDxfFile = new File(saveDxf); // 入力未指定の場合 null
            }

            processFile(inputFile, outputLasFile, outputDxfFile, checkInfo, sub1CheckInfo, tolerance);

        } else {
            File inputFolder = new File(openLas);

            File[] files = LASFileFilter.listLasFiles(inputFolder, landReport);
            if (files == null) {
                return;
            }
            landReport.report(3, "入力フォルダ = " + inputFolder.getAbsolutePath());

            // LAS出力フォルダ
            File saveLasFolder = null;
            {
                String saveLasDirPath = lasGetJustUnder0Dialog.getSaveLas();
                if (saveLasDirPath != null && saveLasDirPath.length() > 0) {
                    saveLasFolder = new File(saveLasDirPath);
                    // Each chosen output folder must already exist; a missing one stops the run
                    // before any file is read, so a folder run never writes only some of its
                    // outputs.
                    if (saveLasFolder.exists()) {
                        landReport.report(3, "LASの出力フォルダ = " + saveLasFolder.getAbsolutePath());
                    } else {
                        landReport.report(4, saveLasFolder.getAbsolutePath() + " フォルダがありません");
                        // 出力先が無い場合は中途半端な処理を実行しない
                        return;
                    }
                }
            }

            // DXF出力フォルダ
            File saveDxfFolder = null;
            {
                String saveDxfDirPath = lasGetJustUnder0Dialog.getSaveDxf();
                if (saveDxfDirPath != null && saveDxfDirPath.length() > 0) {
                    saveDxfFolder = new File(saveDxfDirPath);
                    if (saveDxfFolder.exists()) {
                        landReport.report(3, "DXFの出力フォルダ = " + saveDxfFolder.getAbsolutePath());
                    } else {
                        landReport.report(4, saveDxfFolder.getAbsolutePath() + " フォルダがありません");
                        // 出力先が無い場合は中途半端な処理を実行しない
                        return;
                    }
                }
            }

            // Progress fields: with 10 files, the third pass sets measureCountCurrent to 2 and
            // measureString0 to "3 / 10 " followed by the file name.
            measureCountAll = files.length;
            for (int i = 0; i < files.length; i++) {
                measureCountCurrent = i;
                measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();

                File newLasFile = null;
                File newDxfFile = null;
                {
                    // Output names reuse StringUtil.getBodyName of the input name with the new
                    // extension, inside the chosen folder; an output folder left empty keeps that
                    // file null, so that output is skipped.
                    String updateFileName = StringUtil.getBodyName(files[i].getName());
                    if (saveLasFolder != null) {
                        newLasFile = new File(saveLasFolder, updateFileName + ".las");
                    }
                    if (saveDxfFolder != null) {
                        newDxfFile = new File(saveDxfFolder, updateFileName + ".dxf");
                    }
                }
                processFile(files[i], newLasFile, newDxfFile, checkInfo, sub1CheckInfo, tolerance);

                // Cancellation is checked after each file, so no further file is started once the
                // user cancels.
                if (measureCanceled) {
                    return;
                }
            }
        }
    }

    /**
     * 1ファイルの処理
     * @param inputFile 入力
     * @param outputLasFile 出力LAS 指定しない場合 null
     * @param outputDxfFile 出力DXF 指定しない場合 null
     */
    private void processFile(File inputFile, File outputLasFile, File outputDxfFile, CheckInfo checkInfo, CheckInfo sub1CheckInfo,
            Rect3d tolerance) {

        LASHeader lasHeader = LASReaderUtil.readLasHeader(inputFile, landReport);

        // ";* Point Data Format ID "
        //   0～5 は Scan Angle 非対応
        //   6,7,8 は対応
        int pointDataFormatID1 = lasHeader.getPointDataFormatID1();
        // Only point data formats 6, 7 and 8 go on; 0 to 5 are reported as having no supported
        // scan angle, and any other value is written only to the error log and skipped.
        switch (pointDataFormatID1) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            landReport.report(4, inputFile.getAbsolutePath() + " Point Data Format ID = " + pointDataFormatID1
                    + " で、Scan Angle がサポートされていません");
            return;

        case 6:
        case 7:
        case 8:
            break;

        default:
            ErrorLog.println("LASGetJustUnder0Action::process04 not yet support pointDataFormatID1 = " + pointDataFormatID1);
            return;
        }

        // The header's point count is kept for comparison with how many points survive the filter.
        long npoint = lasHeader.getNumberOfPointRecords(); // 点数
        lasPoints = new ArrayList(100000);

        try {
            LASReader lasReader = new LASReader();
            // Registering this object makes the reader call processLasPoint for each point it
            // reads, which fills lasPoints.
            lasReader.setLasPointProcessable(this);
            LandFrame landFrame = appMediator.getLandFrame();
            boolean readPolyline = false;
            boolean read = lasReader.readLasFile(inputFile, null, landReport, readPolyline, landFrame);
            // A failed read is logged to the error log only; the finally block still clears
            // lasPoints.
            if (!read) {
                ErrorLog.println("LASConvertToCsvAttr1Action::process04 fail readLasFile");
                return;
            }

            // After a cancel during reading, no output is written for this file.
            if (measureCanceled) {
                return;
            }

            // If every point in the header count was kept, e.g. 5000 of 5000, the filter removed
            // nothing, so the file is reported and no output is written; any smaller count,
            // including zero, goes on to output.
            if (lasPoints.size() >= npoint) {
                landReport.report(4, inputFile.getAbsolutePath() + " Scan Angle　の値が全て 0 です");
                return;
            }

            // OK このLASを出力する
            LASPoint[] newPointDatas = LASPointUtil.systemArraycopy(lasPoints);

            if (outputLasFile != null) {
                measureString0 = "保存 " + outputLasFile.getAbsolutePath();
                // Format ID, generation software and variable length records are read from the
                // input header and handed to the writer together with hasLicense and this action.
                int pointDataFormatID = lasHeader.getPointDataFormatID1();
                byte[] generationSoftware = lasHeader.getGenerationSoftware0();
                long nvlr = lasHeader.getNumberOfVariableLengthRecords(); // 可変長のデータ量
                byte[] applicationLas = lasHeader.getVariableLengthRecord(); // 可変長のデータ
                LASWriter lasWriter = new LASWriter();
                long writeLen = lasWriter.saveLasFile1(lasHeader, newPointDatas, generationSoftware, nvlr, pointDataFormatID,
                        applicationLas, outputLasFile, hasLicense, this);
                // The save is reported with the point count only when the writer returns a
                // positive written length.
                if (writeLen > 0) {
                    landReport.reportSave(outputLasFile, "点数=" + Fmt.insertComma(newPointDatas.length));
                }
            }

            if (outputDxfFile != null) {
                processSaveDxf(newPointDatas, outputDxfFile);
            }

            appMediator.showReportLastRow();

        } finally {
            lasPoints = null;
        }
    }

    /**
     * DXFにポリラインやラインを保存
     * @param lasPoints1 保存する点
     * @param newDxfFile 指定しない場合 null
     */
    private void processSaveDxf(LASPoint[] lasPoints1, File newDxfFile) {
        if (newDxfFile == null) {
            return;
        }
        // No points means nothing to draw, so it returns silently; a single point cannot form a
        // polyline or line, so that case is reported instead.
        if (lasPoints1 == null || lasPoints1.length == 0) {
            return; // 該当無し
        }
        if (lasPoints1.length == 1) {
            landReport.report(4, newDxfFile.getAbsolutePath() + " 該当するLASのポイントが１点なので、ポリラインを保存できません");
            return;
        }

        boolean isDxfEntityPolylineApproximate = lasGetJustUnder0Dialog.isDxfEntityPolylineApproximate();
        boolean isDxfEntityPolylineWhole = lasGetJustUnder0Dialog.isDxfEntityPolylineWhole();
        boolean isDxfEntityLine = lasGetJustUnder0Dialog.isDxfEntityLine();

        // A polyline choice wins over the line choice; the line is written only when neither
        // polyline option is set.
        if (isDxfEntityPolylineApproximate || isDxfEntityPolylineWhole) {
            // One vertex per kept point, in the order the reader delivered them.
            Polyline3d polyline3d = new Polyline3d(lasPoints1.length);
            for (int i = 0; i < lasPoints1.length; i++) {
                polyline3d.add(lasPoints1[i].x, lasPoints1[i].y, lasPoints1[i].z);
            }

            // Approximation is applied to polyline3d2, while polyline3d supplies the vertex count
            // before approximation, e.g. 1,200 before and 85 after.
            Polyline3d polyline3d2 = (Polyline3d) polyline3d.clone();
            if (isDxfEntityPolylineApproximate) {
                double approximateDistance = lasGetJustUnder0Dialog.getApproximateDistance();
                // A distance of zero or less skips approximation and reports only the vertex
                // count; with just the whole-polyline option, the full polyline is saved with no
                // vertex count report.
                if (approximateDistance > 0) {
                    polyline3d2.approximate2D(approximateDistance);
                    landReport.report(3, newDxfFile.getName() + " 近似前の頂点数 = " + Fmt.insertComma(polyline3d.size()));
                    landReport.report(3, newDxfFile.getName() + " 近似後の頂点数 = " + Fmt.insertComma(polyline3d2.size()));
                } else {
                    landReport.report(3, newDxfFile.getName() + " 頂点数 = " + Fmt.insertComma(polyline3d2.size()));
                }
            }
            DXFSaveUtil.saveDxfFile(polyline3d2, newDxfFile, landReport);

        } else if (isDxfEntityLine) {

            // The line joins the first and last kept points in reader order, ignoring all points
            // between them.
            LASPoint firstPoint = lasPoints1[0];
            LASPoint lastPoint = lasPoints1[lasPoints1.length - 1];
            DXFSaveUtil.saveDxfFile(firstPoint.x, firstPoint.y, firstPoint.z, lastPoint.x, lastPoint.y, lastPoint.z, newDxfFile, landReport);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // LASPointProcessable
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void processLasPoint(LASPoint lasPoint) {
        // Scan Angle が 0 (直下) の点のみ残す
        if (lasPoint.getScanAngleShort() == 0) {
            // Keeps only points whose short scan angle is exactly 0; lasPoints must already have
            // been created by processFile before the reader starts calling this.
            lasPoints.add(lasPoint);
        }
    }

}
