/*
 * Thins LAS point clouds by keeping one point per square grid cell of the chosen sampling size,
 * either the lowest or the highest Z, and writes the kept points and, optionally, the displaced
 * ones to separate LAS files. A menu action first shows the settings dialog; process00 then runs
 * process01 to process04 in order, each layer copying more dialog settings into fields and
 * clearing them again in finally blocks. The LAS reader hands each point to processLasPoint, which
 * fills the shared cell map and lists, so process04 must allocate those fields before reading
 * starts. An optional polygon file limits filtering to the inside or outside of the polygon, and
 * points in the other region pass unfiltered into the kept output.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class LASFilteringNoise2Action extends WelraTroAction implements LASPointProcessable {
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "LASを簡易フィルタリング";

    /**
     * Edge length in meters of the grid cells that bucket points, copied from the dialog in
     * process02.
     */
    private double samplingSize;
    /**
     * When true the lowest Z per cell is kept; when false the highest is kept, so isElevationMax
     * is only reported.
     */
    private boolean isElevationMin;
    private boolean isElevationMax;

    /**
     * Holds exactly one kept point per cell, keyed "xn/yn"; it lives only while one file is read
     * and written.
     */
    private HashMap<String, LASPoint> hashMap_target = null;
    /**
     * Points displaced from a cell; allocated only when an others output file is set, so null
     * means do not collect.
     */
    private ArrayList arrayList_others = null;

    /**
     * Polygon state set in process02 and reset in its finally block, shared by every file of a
     * folder run.
     */
    private boolean isOpenFile_private = false;
    private TriPointTile triPointTile_private = null;
    private boolean isPolygonInside_private = false;
    private boolean isPolygonOutside_private = false;
    /**
     * Points in the region not selected for filtering; they are written unchanged together with
     * the kept points.
     */
    private ArrayList arrayList_out_of_range = null;

    /**
     * Created on first use and then reused, so the dialog keeps its settings and position between
     * runs.
     */
    private LASFilteringNoise2Dialog lasFilteringNoise2Dialog = null;

    public LASFilteringNoise2Action(boolean hasLicense0, AppMediator appMediator0) {
        super(MENU_NAME, hasLicense0, appMediator0);
    }

    // 有料・無料判定
    private void processCheckLicense() {
        // Only ever raises the flag; a false value stays unless the license check passes.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    // メニューで選択されたとき　画面表示する時
    @Override
    public boolean processDialog() {
        processCheckLicense();
        if (hasLicense == false) {
            // Without a license the user must agree to continue; declining cancels before the
            // dialog appears.
            boolean isOk = appMediator.showConfirmDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部の情報を改変します");

            if (isOk == false) {
                return (false);
            }
        }

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centers the dialog; later calls only re-initialize it.
        if (lasFilteringNoise2Dialog == null) {
            lasFilteringNoise2Dialog = new LASFilteringNoise2Dialog(MENU_NAME, className, null, appMediator);
            lasFilteringNoise2Dialog.initialize();
            lasFilteringNoise2Dialog.pack();
            lasFilteringNoise2Dialog.setLocationToCenter(landFrame);
        } else {
            lasFilteringNoise2Dialog.initialize();
        }
        lasFilteringNoise2Dialog.setVisible(true);
        // A cancelled dialog yields false.
        if (lasFilteringNoise2Dialog.isOK() == false) {
            return (false);
        }
        return (true);
    }

    /**
     * Prepares the dialog from the given settings file without making it visible, so later reads
     * of its values come from that file.
     */
    public void processDialogForBatch(File file, Reportable reportable) {
        processCheckLicense();

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if (lasFilteringNoise2Dialog == null) {
            lasFilteringNoise2Dialog = new LASFilteringNoise2Dialog(MENU_NAME, className, file, appMediator);
            lasFilteringNoise2Dialog.initialize();
            lasFilteringNoise2Dialog.pack();
            lasFilteringNoise2Dialog.setLocationToCenter(landFrame);
        } else {
            // An existing dialog reloads its settings from the file before initialize; a new one
            // receives the file through its constructor.
            lasFilteringNoise2Dialog.updateIni(true, file);
            lasFilteringNoise2Dialog.initialize();
        }
    }

    @Override
    public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d cutBound) {
        // Returns true even when a later step stopped early after reporting an error.
        process01(checkInfo0, checkInfo1, cutBound);
        return (true);
    }

    private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d cutBound) {
        // Processing still runs without a license; only a warning is reported.
        if (hasLicense == false) {
            landReport.report(4, menuName + " - ライセンスが設定されていません");
        }

        try {
            process02(checkInfo0, checkInfo1, cutBound);
        } finally {
            // Clears the per-file collections even when an exception escapes, so the large buffers
            // can be freed.
            hashMap_target = null;
            arrayList_others = null;
        }
    }

    // LASフィルタリングの処理
    private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d cutBound) {
        // Settings are copied into fields before reading because processLasPoint runs as a reader
        // callback and can only see fields.
        samplingSize = lasFilteringNoise2Dialog.getSamplingSize();
        isElevationMin = lasFilteringNoise2Dialog.isElevationMin();
        isElevationMax = lasFilteringNoise2Dialog.isElevationMax();

        landReport.report(3, "サンプリングの矩形サイズ(メートル) = " + samplingSize);
        landReport.report(3, "最も低いZ値 = " + isElevationMin);
        landReport.report(3, "最も高いZ値 = " + isElevationMax);

        try {
            isOpenFile_private = lasFilteringNoise2Dialog.isOpenFile();
            landReport.report(3, "範囲指定 = " + isOpenFile_private);

            // Reset each run so a tile from an earlier run is never reused.
            triPointTile_private = null;

            if (isOpenFile_private == true) {
                String openFileFull = lasFilteringNoise2Dialog.getOpenFile();
                // With the option on but no file given, no tile is built and every point goes
                // through the grid filter.
                if (openFileFull != null && openFileFull.length() > 0) {
                    landReport.report(3, "範囲指定 = " + openFileFull);

                    int coordSystemNumber = lasFilteringNoise2Dialog.getCoordSystemNumber();
                    landReport.report(3, "平面直角座標系 = " + coordSystemNumber);

                    // A null tile stops the run before any LAS file is read.
                    triPointTile_private = DifferentExtensions.createTriPointTile(
                            2,
                            openFileFull,
                            coordSystemNumber,
                            checkInfo0,
                            appMediator);
                    if (triPointTile_private == null) {
                        return;
                    }

                    // The flags pick the regions to filter; for example inside true and outside
                    // false filters only points within the polygon and passes the rest through.
                    isPolygonInside_private = lasFilteringNoise2Dialog.isPolygonInside();
                    isPolygonOutside_private = lasFilteringNoise2Dialog.isPolygonOutside();

                    landReport.report(3, "ポリゴンの内側 = " + isPolygonInside_private);
                    landReport.report(3, "ポリゴンの外側 = " + isPolygonOutside_private);
                }
            }

            // Called inside the try so the polygon state is cleared after all files are done.
            process03(checkInfo0, checkInfo1, cutBound);
        } finally {
            isOpenFile_private = false;
            triPointTile_private = null;
            isPolygonInside_private = false;
            isPolygonOutside_private = false;
        }
    }

    // LASフィルタリングの処理
    private void process03(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d cutBound) {
        String openLasFull = lasFilteringNoise2Dialog.getOpenLas();
        // A null or empty input path is reported and nothing is processed.
        if (openLasFull == null || openLasFull.length() == 0) {
            String message = "入力のLASが指定されていません";
            landReport.report(4, message);
            return;
        }

        // False means the input path names a folder of LAS files.
        boolean isFileOrFolderFile = lasFilteringNoise2Dialog.isFileOrFolderFile();

        // 入力LASフォルダを選択したとき
        if (isFileOrFolderFile == false) {
            File folder = new File(openLasFull);
            // A null file list means there is nothing to process.
            File[] files = LASFileFilter.listLasFiles(folder, landReport);
            if (files == null) {
                return;
            }

            landReport.report(3, "入力フォルダ = " + folder.getAbsolutePath());

            File resultFolder = null;
            String saveLasTarget = lasFilteringNoise2Dialog.getSaveLasTarget();
            // An empty target entry means kept points are not written; a missing folder aborts
            // before any file is processed.
            if (saveLasTarget != null && saveLasTarget.length() > 0) {
                resultFolder = new File(saveLasTarget);
                if (resultFolder.exists() == false) {
                    String message = resultFolder.getAbsolutePath() + " フォルダがありません";
                    landReport.report(4, message);
                    return;
                }

                landReport.report(3, "LASの出力フォルダ = " + resultFolder.getAbsolutePath());
            }

            File resultFolderOthers = null;
            String saveLasOthers = lasFilteringNoise2Dialog.getSaveLasOthers();
            if (saveLasOthers != null && saveLasOthers.length() > 0) {
                resultFolderOthers = new File(saveLasOthers);
                if (resultFolderOthers.exists() == false) {
                    String message = resultFolderOthers.getAbsolutePath() + " フォルダがありません";
                    landReport.report(4, message);
                    return;
                }

                landReport.report(3, "LASの出力フォルダ = " + resultFolderOthers.getAbsolutePath());
            }

            // Progress values are updated per file; for the second of ten files
            // measureCountCurrent is 1 and the label starts "2 / 10".
            measureCountAll = files.length;
            for (int ii = 0; ii < files.length; ii++) {
                int currentNumber = ii + 1;
                measureCountCurrent = ii;
                measureString0 = currentNumber + " / " + files.length + " " + files[ii].getName();

                File resultFile = null;
                if (resultFolder != null) {
                    // Each output keeps the input file's name inside its output folder.
                    resultFile = new File(resultFolder, files[ii].getName());
                }

                File resultFileOthers = null;
                if (resultFolderOthers != null) {
                    resultFileOthers = new File(resultFolderOthers, files[ii].getName());
                }

                process04(files[ii], resultFile, resultFileOthers, checkInfo0, checkInfo1, cutBound);
            }
        }
        // 入力LASファイルを選択したとき
        else {
            File file = new File(openLasFull);
            // A missing path or a directory is reported and stops the run.
            if (file.exists() == false) {
                String message = openLasFull + " ファイルがありません";
                landReport.report(4, message);
                return;
            }
            if (file.isFile() == false) {
                String message = openLasFull + " ファイルではありません";
                landReport.report(4, message);
                return;
            }

            File resultFile = null;
            String saveLasTarget = lasFilteringNoise2Dialog.getSaveLasTarget();
            if (saveLasTarget != null && saveLasTarget.length() > 0) {
                // The save entry is resolved against the input path, then the .las extension is
                // ensured, so "result" becomes "result.las" while "result.las" stays as is.
                String fileString = DialogSave.processSaveIsFolder(openLasFull, saveLasTarget);

                boolean isCsv = StringUtil.isSameExtension(fileString, "las");
                if (isCsv == false) {
                    fileString = fileString + ".las";
                }

                resultFile = new File(fileString);
            }

            File resultOthersFile = null;
            String saveLasOthers = lasFilteringNoise2Dialog.getSaveLasOthers();
            if (saveLasOthers != null && saveLasOthers.length() > 0) {
                // The others output is resolved the same way as the target output.
                String fileString = DialogSave.processSaveIsFolder(openLasFull, saveLasOthers);

                boolean isCsv = StringUtil.isSameExtension(fileString, "las");
                if (isCsv == false) {
                    fileString = fileString + ".las";
                }

                resultOthersFile = new File(fileString);
            }

            process04(file, resultFile, resultOthersFile, checkInfo0, checkInfo1, cutBound);
        }
    }

    // LASを読み込んでフィルタリングし、保存する
    private void process04(File lasFile, File resultFile, File resultOthersFile, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d cutBound) {
        // Fresh collections per file keep cells of different files apart; the capacity of
        // 10,000,000 presizes them for large clouds, avoiding repeated growth at the cost of
        // allocating memory up front.
        hashMap_target = new HashMap<String, LASPoint>(10000000);
        // The others list exists only when that output is requested; its null tells
        // processLasPoint not to collect displaced points.
        if (resultOthersFile != null) {
            arrayList_others = new ArrayList(10000000);
        }

        // The passthrough list exists only when a polygon tile was built.
        if (triPointTile_private != null) {
            arrayList_out_of_range = new ArrayList(10000000);
        }

        try {
            LASReader lasReader = new LASReader();
            // Registers this object so the reader passes each point to processLasPoint, filling
            // the collections during readLasFile.
            lasReader.setLasPointProcessable(this);

            LandFrame landFrame = appMediator.getLandFrame();
            boolean isOk = lasReader.readLasFile(lasFile, null, landReport, false, landFrame);
            // A failed read is logged and neither output is written.
            if (isOk == false) {
                ErrorLog.println("LASConvertToCsvAttr1Action::process04 fail readLasFile");
                return;
            }

            Chk.wrt("LASFilteringNoise2Action::process04 hashMap_target = " + Fmt.insertComma(hashMap_target.size()));
            if (arrayList_others != null) {
                Chk.wrt("LASFilteringNoise2Action::process04 arrayList_others = " + Fmt.insertComma(arrayList_others.size()));
            }
            if (arrayList_out_of_range != null) {
                Chk.wrt("LASFilteringNoise2Action::process04 arrayList_out_of_range = " + Fmt.insertComma(arrayList_out_of_range.size()));
            }

            LASPoint[] lasPoint0 = null;
            // HashMap values come back in no defined order, so kept points are not written in
            // input order.
            if (hashMap_target.isEmpty() == false) {
                lasPoint0 = LASPointUtil.systemArraycopy(hashMap_target.values().toArray());
            }
            // Passthrough points are appended after the kept points so the target output holds
            // both.
            if (isOpenFile_private == true && arrayList_out_of_range != null && arrayList_out_of_range.isEmpty() == false) {
                lasPoint0 = LASPointUtil.systemArraycopy(lasPoint0, LASPointUtil.systemArraycopy(arrayList_out_of_range));
            }

            // Null means no point was collected, so nothing is written.
            if (lasPoint0 == null) {
                ErrorLog.println("LASFilteringNoise2Action::process04 lasPoint0 is null");
                return;
            }

            // The header is read again to copy the point format, generating software bytes and
            // variable length records into both outputs so they match the input.
            LASHeader las_header = LASReaderUtil.readLasHeader(lasFile, landReport);

            int pointDataFormatID1 = las_header.getPointDataFormatID1();
            byte[] generationSoftware0 = las_header.getGenerationSoftware0();
            long numberOfVariableLengthRecords = las_header.getNumberOfVariableLengthRecords();
            byte[] variableLengthRecord = las_header.getVariableLengthRecord();

            if (resultFile != null) {
                measureString0 = "保存 " + resultFile.getAbsolutePath();

                LASWriter lasWriter = new LASWriter();
                long writeCount = lasWriter.saveLasFile1(
                        las_header,
                        lasPoint0,
                        generationSoftware0,
                        numberOfVariableLengthRecords,
                        pointDataFormatID1,
                        variableLengthRecord,
                        resultFile,
                        hasLicense,
                        this);
                // A save is reported only when the writer returns a positive count; the count
                // shown is the array length.
                if (writeCount > 0) {
                    landReport.reportSave(resultFile, "点数=" + Fmt.insertComma(lasPoint0.length));
                }
            }

            // The others file is written only when requested and non-empty, so no empty file is
            // produced.
            if (resultOthersFile != null && arrayList_others != null && arrayList_others.isEmpty() == false) {
                LASPoint[] lasPointOthers0 = LASPointUtil.systemArraycopy(arrayList_others);

                measureString0 = "保存 " + resultOthersFile.getAbsolutePath();

                LASWriter lasWriter = new LASWriter();
                long writeCount = lasWriter.saveLasFile1(
                        las_header,
                        lasPointOthers0,
                        generationSoftware0,
                        numberOfVariableLengthRecords,
                        pointDataFormatID1,
                        variableLengthRecord,
                        resultOthersFile,
                        hasLicense,
                        this);
                if (writeCount > 0) {
                    landReport.reportSave(resultOthersFile, "点数=" + Fmt.insertComma(lasPointOthers0.length));
                }
            }

            appMediator.showReportLastRow();
        } finally {
            // Cleared in finally so one file's buffers can be freed before the next file is read.
            hashMap_target = null;
            arrayList_others = null;
            arrayList_out_of_range = null;
        }
    }

    @Override
    public void processLasPoint(LASPoint lasPoint) {
        // The polygon test runs only when a tile and its list exist; a point in a region not
        // selected for filtering goes to the passthrough list and skips the grid.
        if (isOpenFile_private == true && triPointTile_private != null && arrayList_out_of_range != null) {
            if (triPointTile_private.isInTriangle(lasPoint.x, lasPoint.y) == true) {
                if (isPolygonInside_private == false) {
                    arrayList_out_of_range.add(lasPoint);
                    return;
                }
            }
            else {
                if (isPolygonOutside_private == false) {
                    arrayList_out_of_range.add(lasPoint);
                    return;
                }
            }
        }

        // Cell indices come from x and y with samplingSize; z is not part of the key, so each cell
        // is a vertical column.
        int xn = Geom1d.getIntFromCoordinate(lasPoint.x, samplingSize);
        int yn = Geom1d.getIntFromCoordinate(lasPoint.y, samplingSize);

        // The slash keeps index pairs apart, e.g. (1,23) gives "1/23" while (12,3) gives "12/3".
        String hash_key = xn + "/" + yn;
        if (hashMap_target.containsKey(hash_key) == true) {
            LASPoint stored = hashMap_target.get(hash_key);

            // Strict comparisons let the first point read win ties; with stored z 5.0 and new z
            // 4.2 the new point is kept and 5.0 moves to others, but a new 5.0 goes to others.
            if (isElevationMin == true) {
                // 最も低いZ値
                if (lasPoint.z < stored.z) {
                    hashMap_target.remove(stored);
                    // Putting under the same key replaces the stored point, so the cell still
                    // holds one point.
                    hashMap_target.put(hash_key, lasPoint);

                    // The displaced point is kept for the others output only when that list is
                    // collecting.
                    if (arrayList_others != null) {
                        arrayList_others.add(stored);
                    }
                }
                else {
                    // A point that loses the comparison never enters the map.
                    if (arrayList_others != null) {
                        arrayList_others.add(lasPoint);
                    }
                }
            }
            else {
                // 最も高いZ値
                if (lasPoint.z > stored.z) {
                    // This branch runs whenever isElevationMin is false, whatever isElevationMax
                    // says; e.g. stored z 5.0 and new z 6.1 keeps 6.1 and moves 5.0 to others.
                    hashMap_target.remove(stored);
                    hashMap_target.put(hash_key, lasPoint);

                    if (arrayList_others != null) {
                        arrayList_others.add(stored);
                    }
                }
                else {
                    // Lower or equal points go to the others output.
                    if (arrayList_others != null) {
                        arrayList_others.add(lasPoint);
                    }
                }
            }
        }
        else {
            // The first point seen in a cell becomes its kept point until a better one replaces
            // it.
            hashMap_target.put(hash_key, lasPoint);
        }
    }
}
