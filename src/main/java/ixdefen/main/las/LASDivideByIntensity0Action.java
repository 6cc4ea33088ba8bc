/*
 * Splits LAS point clouds into up to three output files by each point's intensity: points above
 * the upper limit, points from the lower to the upper limit inclusive, and points below the lower
 * limit. processDialog or processDialogForBatch prepares the settings dialog. process00 then reads
 * limits, paths and options from it and runs either one input file or every .las file listed in a
 * folder, handing each file to process03. process03 resets the intensity range and picks a method.
 * process10 loads all points at once and sorts them into three lists. process20 rereads the file
 * through the processLasPoint callback, first counting and then collecting one band per pass, so
 * mode, lasPointList, the counters and the range are shared state that must be set before each
 * read starts.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Acts as its own LASPointProcessable, registered with each LASReader in process20, and is reused
 * across runs, keeping its dialog between them.
 */
public class LASDivideByIntensity0Action extends WelraTroAction implements LASPointProcessable {
    private static final long serialVersionUID = 1L;

    /**
     * Passed to the superclass constructor and used as the title of the license confirmation and
     * of the settings dialog.
     */
    private static final String  MENU_NAME = "LASを点のIntensityで分割";

    /**
     * Band selectors for a collection pass in process20; their values 0, 1 and 2 match the loop
     * index there, so each loop turn handles one band.
     */
    private static final int MODE_0_UPPER  = 0;
    private static final int MODE_1_CENTER = 1;
    private static final int MODE_2_LOWER  = 2;

    /**
     * Selects which band processLasPoint collects; it is only read while lasPointList is non-null.
     */
    private int mode;

    /**
     * Limits read from the dialog at the start of process02. Both bounds belong to the center
     * band, so with upper 200 and lower 50 an intensity of 200 or 50 is center, 201 is upper and
     * 49 is lower.
     */
    private int intensityUpper;
    private int intensityLower;

    /**
     * Band sizes found by the counting pass of process20; each collection pass uses the count to
     * presize its list and to skip a band with no points.
     */
    private int countUpper = 0;
    private int countCenter = 0;
    private int countLower = 0;

    /**
     * Running intensity range of the current file, reset by process03 to the opposite extremes so
     * the first point replaces both; for a file with no points they are reported as
     * Integer.MAX_VALUE and Integer.MIN_VALUE.
     */
    private int intensityMin;
    private int intensityMax;

    // 省メモリ処理で保存対象の点を集めるリスト（null の間は点数を数えるだけ）
    private ArrayList lasPointList = null;

    /**
     * Created on first use and kept afterwards, so later runs only reinitialize it; process02 and
     * the process methods read every setting from it.
     */
    private LASDivideByIntensity0Dialog lasDivideByIntensity0Dialog;

    public LASDivideByIntensity0Action(boolean f1, AppMediator appMediator0) {
        super(MENU_NAME, f1, appMediator0);

    }

    /**
     * Only ever sets hasLicense to true; when the check fails, the field keeps whatever value it
     * already had.
     */
    private void processCheckLicense() {
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;

        }

    }

    /**
     * Without a license the user must confirm continuing, since hasLicense is later passed to the
     * writer. Returns false when that confirmation or the settings dialog is declined, and true
     * when the dialog closes with OK.
     */
    @Override
    public boolean processDialog() {
        processCheckLicense();
        if (!hasLicense) {
            boolean f0 = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません");
            if (!f0) {
                return false;

            }

        }

        String packageName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, packs and centers the dialog over the main frame; later calls
        // only reinitialize the existing one.
        if (lasDivideByIntensity0Dialog == null) {
            lasDivideByIntensity0Dialog = new LASDivideByIntensity0Dialog(MENU_NAME, packageName, null, appMediator);
            lasDivideByIntensity0Dialog.initialize();
            lasDivideByIntensity0Dialog.pack();
            lasDivideByIntensity0Dialog.setLocationToCenter(landFrame);

        } else {
            lasDivideByIntensity0Dialog.initialize();

        }

        lasDivideByIntensity0Dialog.setVisible(true);

        if (!lasDivideByIntensity0Dialog.isOK()) {
            return false;

        }

        return true;
    }

    /**
     * Batch counterpart of processDialog: no confirmation is asked. A new dialog receives iniFile
     * through its constructor, while an existing one gets it through updateIni before initialize
     * is called again.
     */
    public void processDialogForBatch(File iniFile, Reportable reportable) {
        processCheckLicense();

        String packageName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        if (lasDivideByIntensity0Dialog == null) {
            lasDivideByIntensity0Dialog = new LASDivideByIntensity0Dialog(MENU_NAME, packageName, iniFile, appMediator);
            lasDivideByIntensity0Dialog.initialize();
            lasDivideByIntensity0Dialog.pack();
            lasDivideByIntensity0Dialog.setLocationToCenter(landFrame);

        } else {
            lasDivideByIntensity0Dialog.updateIni(true, iniFile);
            lasDivideByIntensity0Dialog.initialize();

        }

    }

    /**
     * Always returns true; problems are written to the report by the called methods rather than
     * returned.
     */
    @Override
    public boolean process00(CheckInfo selectedCheckInfo, CheckInfo errorCheckInfo, Rect3d rect3d) {
        process01(selectedCheckInfo, errorCheckInfo, rect3d);

        return true;
    }

    /**
     * Warns when unlicensed but still continues. The finally block drops any collected points even
     * when process02 returns early or throws, so the next run starts in counting state.
     */
    public void process01(CheckInfo selectedCheckInfo, CheckInfo errorCheckInfo, Rect3d displayRect) {
        if (!hasLicense) {
            landReport.report(4, menuName + " - ライセンスが設定されていません");

        }

        try {
            process02(selectedCheckInfo, errorCheckInfo, displayRect);

        } finally {
            lasPointList = null;

        }

    }

    /**
     * Reads every setting from the dialog, logs it, validates the input and output paths, and
     * calls process03 once per input file. An invalid path stops the whole run before any file is
     * processed.
     */
    public void process02(CheckInfo selectedCheckInfo, CheckInfo errorCheckInfo, Rect3d displayRect) {
        intensityUpper = lasDivideByIntensity0Dialog.getValueUpper();
        intensityLower = lasDivideByIntensity0Dialog.getValueLower();
        landReport.report(3, "Intensityの上限値 = " + intensityUpper);
        landReport.report(3, "Intensityの下限値 = " + intensityLower);

        // Only logged here; process03 reads isMemoryLot again per file to pick the method, and the
        // Few flag takes no part in that choice.
        boolean memoryLot = lasDivideByIntensity0Dialog.isMemoryLot();
        boolean memoryFew = lasDivideByIntensity0Dialog.isMemoryFew();
        landReport.report(3, "メモリ使用量、処理時間 : 多い、短い = " + memoryLot);
        landReport.report(3, "メモリ使用量、処理時間 : 少ない、長い = " + memoryFew);

        boolean isVariableLengthRecords = lasDivideByIntensity0Dialog.isVariableLengthRecords();
        landReport.report(3, "Variable Length Records (VLRs) をコピーする = " + isVariableLengthRecords);

        // 入力

        File lasFolder = null;
        File gloLas    = null;

        // Folder mode processes every listed .las file; file mode processes one file.
        if (!lasDivideByIntensity0Dialog.isFileOrFolderFile()) {
            // フォルダ

            String folderName = lasDivideByIntensity0Dialog.getOpenLas();
            // An empty name is treated the same as no name.
            if (folderName == null || folderName.length() == 0) {
                landReport.report(4, "入力フォルダが指定されていません");
                return;

            }

            lasFolder = new File(folderName);
            if (!lasFolder.exists()) {
                landReport.report(4, "フォルダ[" + lasFolder + "]がありません");
                return;

            }

            if (!lasFolder.isDirectory()) {
                landReport.report(4, "フォルダ[" + lasFolder + "]はフォルダではありません");
                return;

            }

            // *.lasのリスト

            File[] lasFiles = LASFileUtil.listupLasFiles(lasFolder, landReport);
            // A null or empty listing ends the run with a report.
            if (lasFiles == null || lasFiles.length == 0) {
                landReport.report(4, "フォルダ[" + lasFolder + "]に.lasファイルがありません");
                return;

            }
            landReport.report(3, "入力フォルダ " + lasFolder.getAbsolutePath());

            // 出力

            File folderUpper = null;
            File folderCenter = null;
            File folderLower = null;
            {
                // Each output folder is optional: a null or empty name leaves that folder null,
                // and the matching band is then not written for any file. A name that is given
                // must be an existing directory.
                String folderNameUpper = lasDivideByIntensity0Dialog.getSaveLasUpper();
                if (folderNameUpper != null && folderNameUpper.length() > 0) {
                    folderUpper = new File(folderNameUpper);
                    if (!folderUpper.exists()) {
                        landReport.report(4, folderUpper.getAbsolutePath() + " がありません");
                        return;

                    }
                    if (!folderUpper.isDirectory()) {
                        landReport.report(4, folderUpper.getAbsolutePath() + " はフォルダではありません");
                        return;

                    }
                    landReport.report(3, "出力フォルダ " + folderUpper.getAbsolutePath());

                }

                String folderNameCenter = lasDivideByIntensity0Dialog.getSaveLasCenter();
                if (folderNameCenter != null && folderNameCenter.length() > 0) {
                    folderCenter = new File(folderNameCenter);
                    if (!folderCenter.exists()) {
                        landReport.report(4, folderCenter.getAbsolutePath() + " がありません");
                        return;

                    }
                    if (!folderCenter.isDirectory()) {
                        landReport.report(4, folderCenter.getAbsolutePath() + " はフォルダではありません");
                        return;

                    }
                    landReport.report(3, "出力フォルダ " + folderCenter.getAbsolutePath());

                }

                String folderNameLower = lasDivideByIntensity0Dialog.getSaveLasLower();
                if (folderNameLower != null && folderNameLower.length() > 0) {
                    folderLower = new File(folderNameLower);
                    if (!folderLower.exists()) {
                        landReport.report(4, folderLower.getAbsolutePath() + " がありません");
                        return;

                    }
                    if (!folderLower.isDirectory()) {
                        landReport.report(4, folderLower.getAbsolutePath() + " はフォルダではありません");
                        return;

                    }
                    landReport.report(3, "出力フォルダ " + folderLower.getAbsolutePath());

                }

            }

            // The progress fields are reset before each file, so the displayed counts start from
            // zero.
            for (int ii = 0; ii < lasFiles.length; ii++) {
                // マップ名表示

                measureString0 = "" + (ii + 1) + " / " + lasFiles.length + " " + lasFiles[ii].getName();
                measureString1 = null;
                measureCountAll = 0;
                measureCountCurrent = 0;

                String measureString = "" + (ii + 1) + " / " + lasFiles.length + " " + lasFiles[ii].getName() + " ";

                // 処理

                String lasFileName = lasFiles[ii].getName();

                gloLas = lasFiles[ii];

                // Each band output keeps the input file name inside its own folder, e.g. a.las
                // goes to folderUpper/a.las, folderCenter/a.las and folderLower/a.las.
                File gloLasSaveUpper = null;
                if (folderUpper != null) {
                    gloLasSaveUpper = new File(folderUpper, lasFileName);

                }
                File gloLasSaveCenter = null;
                if (folderCenter != null) {
                    gloLasSaveCenter = new File(folderCenter, lasFileName);

                }
                File gloLasSaveLower = null;
                if (folderLower != null) {
                    gloLasSaveLower = new File(folderLower, lasFileName);

                }

                process03(measureString, gloLas, gloLasSaveUpper, gloLasSaveCenter, gloLasSaveLower, selectedCheckInfo);

                // A collection is requested between files so the memory shown by
                // updateMemoryStatus reflects the release of the previous file's points.
                System.gc();
                appMediator.updateMemoryStatus();

                // Cancellation is checked only between files, so the current file finishes and the
                // remaining ones are skipped.
                if (measureCanceled) {
                    return;

                }

            }

        } else {
            // マップ名
            String gloLasName = lasDivideByIntensity0Dialog.getOpenLas();
            if (gloLasName == null || gloLasName.length() == 0) {
                landReport.report(4, "入力ファイルが指定されていません");
                return;

            }
            gloLas = new File(gloLasName);
            if (!gloLas.exists()) {
                landReport.report(4, gloLas.getAbsolutePath() + "がありません");
                return;

            }

            // A second existence check through FileFileUtil, given landReport; a false result ends
            // the run.
            if (!FileFileUtil.isExistFile(gloLas, landReport)) {
                return;
            }

            // 保存名

            File gloLasSaveUpper = null;
            {
                String gloLasSaveName = lasDivideByIntensity0Dialog.getSaveLasUpper();
                if (gloLasSaveName != null && gloLasSaveName.length() > 0) {
                    // A name that isSameExtension does not accept as .las gets the extension
                    // appended, so "result" is saved as "result.las".
                    if (!StringUtil.isSameExtension(gloLasSaveName, ".las")) {
                        gloLasSaveName = gloLasSaveName + ".las";

                    }
                    gloLasSaveUpper = new File(gloLasSaveName);

                }

            }

            File gloLasSaveCenter = null;
            {
                String gloLasSaveName = lasDivideByIntensity0Dialog.getSaveLasCenter();
                if (gloLasSaveName != null && gloLasSaveName.length() > 0) {
                    if (!StringUtil.isSameExtension(gloLasSaveName, ".las")) {
                        gloLasSaveName = gloLasSaveName + ".las";

                    }
                    gloLasSaveCenter = new File(gloLasSaveName);

                }

            }

            File gloLasSaveLower = null;
            {
                String gloLasSaveName = lasDivideByIntensity0Dialog.getSaveLasLower();
                if (gloLasSaveName != null && gloLasSaveName.length() > 0) {
                    if (!StringUtil.isSameExtension(gloLasSaveName, ".las")) {
                        gloLasSaveName = gloLasSaveName + ".las";

                    }
                    gloLasSaveLower = new File(gloLasSaveName);

                }

            }

            // The file name plus a space becomes the progress prefix; folder mode also prepends
            // the position, as in "2 / 5 a.las ".
            String measureString = gloLas.getName() + " ";

            process03(measureString, gloLas, gloLasSaveUpper, gloLasSaveCenter, gloLasSaveLower, selectedCheckInfo);
        }

    }

    /**
     * Resetting the range here, rather than in process10 or process20, keeps the minimum and
     * maximum per file in folder mode.
     */
    private void process03(String measureString, File gloLas, File gloLasSaveUpper, File gloLasSaveCenter, File gloLasSaveLower,
            CheckInfo selectedCheckInfo) {
        this.intensityMin = Integer.MAX_VALUE;
        this.intensityMax = Integer.MIN_VALUE;

        this.measureString0 = measureString;

        boolean memoryLot = lasDivideByIntensity0Dialog.isMemoryLot();
        if (memoryLot) {
            // メモリ使用量多い、短い

            process10(gloLas, gloLasSaveUpper, gloLasSaveCenter, gloLasSaveLower, selectedCheckInfo);

        } else {
            // メモリ使用量少ない、長い

            process20(gloLas, gloLasSaveUpper, gloLasSaveCenter, gloLasSaveLower, selectedCheckInfo);

        }

    }

    /**
     * Loads the whole file once, sorts every point into one of three lists in a single pass, then
     * writes each band that has an output path and points. Uses the most memory: all points are
     * held, plus up to three lists referencing them, each presized to the total point count.
     */
    private void process10(File gloLasLoad, File gloLasSaveUpper, File gloLasSaveCenter, File gloLasSaveLower,
            CheckInfo selectedCheckInfo) {
        boolean isVariableLengthRecords = lasDivideByIntensity0Dialog.isVariableLengthRecords();

        // A read failure is only logged to ErrorLog, not to the report, and the file yields no
        // output.
        LASData lasData = LASReaderUtil.readLasFile(gloLasLoad, null, landReport, false, appMediator.getLandFrame());
        if (lasData == null) {
            ErrorLog.println("LASDivideByIntensity0Action::process03 null lasData");
            return;

        }

        LASPoint[] ppLasPoint = lasData.getLasPoint();
        if (ppLasPoint == null) {
            ErrorLog.println("LASDivideByIntensity0Action::process03 null lasPoint");
            return;
        }

        appMediator.showReportLastRow();

        ArrayList lasPointListUpper_private = new ArrayList(ppLasPoint.length);
        ArrayList lasPointListCenter_private = new ArrayList(ppLasPoint.length);
        ArrayList lasPointListLower_private = new ArrayList(ppLasPoint.length);

        for (int ii = 0; ii < ppLasPoint.length; ii++) {
            int intensity = ppLasPoint[ii].getIntensity();

            // The tests run in order, so the center test only needs the lower bound: any point
            // reaching it is already at most intensityUpper. With lower above upper, no point can
            // land in the center band.
            if (intensity > intensityUpper) {
                lasPointListUpper_private.add(ppLasPoint[ii]);

            } else if (intensity >= intensityLower) {
                lasPointListCenter_private.add(ppLasPoint[ii]);

            } else {
                lasPointListLower_private.add(ppLasPoint[ii]);

            }

            if (intensity < intensityMin) {
                intensityMin = intensity;

            }
            if (intensity > intensityMax) {
                intensityMax = intensity;

            }

        }

        landReport.report(3, " Intensityの最小値 = " + intensityMin);
        landReport.report(3, " Intensityの最大値 = " + intensityMax);
        landReport.report(3, " 上限値より大きい値の点数 = " + Fmt.insertComma(lasPointListUpper_private.size()));
        landReport.report(3, " 下限値上限値の間の点数 = " + Fmt.insertComma(lasPointListCenter_private.size()));
        landReport.report(3, " 下限値より小さい値の点数 = " + Fmt.insertComma(lasPointListLower_private.size()));
        appMediator.showReportLastRow();

        // Turns 0, 1 and 2 handle the upper, center and lower bands. A band without an output path
        // or without points leaves gloLasSave null and is skipped, so no empty file is written.
        for (int ii = 0; ii < 3; ii++) {
            File gloLasSave = null;
            ArrayList lasPointListSave_private = null;

            if (ii == 0) {
                if (gloLasSaveUpper != null && !lasPointListUpper_private.isEmpty()) {
                    gloLasSave = gloLasSaveUpper;
                    lasPointListSave_private = lasPointListUpper_private;

                }

            } else if (ii == 1) {
                if (gloLasSaveCenter != null && !lasPointListCenter_private.isEmpty()) {
                    gloLasSave = gloLasSaveCenter;
                    lasPointListSave_private = lasPointListCenter_private;

                }

            } else if (ii == 2) {
                if (gloLasSaveLower != null && !lasPointListLower_private.isEmpty()) {
                    gloLasSave = gloLasSaveLower;
                    lasPointListSave_private = lasPointListLower_private;

                }

            } else {
                ErrorLog.println("LASDivideByIntensity0Action::process10 mode ii=" + ii);

            }

            if (gloLasSave != null) {
                // The list is copied into an array for the writer, and the source file's header is
                // reused for every band.
                LASPoint[] lasPointSave_private = LASPointUtil.systemArraycopy(lasPointListSave_private);

                LASHeader lasHeader = lasData.getLasHeader();

                // The generation-software field is passed only when the dialog asks for it;
                // otherwise null is passed.
                byte[] generationSoftware = null;
                boolean copyGenerationSoftware = lasDivideByIntensity0Dialog.isGenerationSoftwareOpen();
                if (copyGenerationSoftware) {
                    generationSoftware = lasHeader.getGenerationSoftware0();

                }

                // The source point format is kept for each output file.
                int pointDataFormatID = lasHeader.getPointDataFormatID1();

                // With VLR copying off, a count of zero and a null record are passed.
                long numberOfVariableLengthRecords = 0;
                byte[] variableLengthRecord = null;
                if (isVariableLengthRecords) {
                    // Variable Length Records (VLRs) をコピーする場合

                    numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
                    variableLengthRecord = lasHeader.getVariableLengthRecord();

                }

                // Shown as the second progress line while this band is saved.
                measureString1 = "保存 " + gloLasSave.getAbsolutePath();

                // hasLicense and this are passed to the writer; the save is reported with the
                // band's point count only when the writer returns a positive count.
                int countWritten = (new LASWriter()).saveLasFile1(lasHeader, lasPointSave_private, generationSoftware, numberOfVariableLengthRecords, pointDataFormatID, variableLengthRecord, gloLasSave, hasLicense, this);
                if (countWritten > 0) {
                    landReport.reportSave(gloLasSave, "点数=" + Fmt.insertComma(lasPointSave_private.length));
                }

                appMediator.showReportLastRow();

            }

        }

    }

    /**
     * Memory-saving path: the file is read once to count the bands and the range, then once more
     * for each band that has an output path and at least one point, keeping only that band's
     * points. A file with points in all three configured bands is therefore read four times.
     */
    private void process20(File gloLasLoad, File gloLasSaveUpper, File gloLasSaveCenter, File gloLasSaveLower,
            CheckInfo selectedCheckInfo) {
        // Intensityの下限値、上限値と比較する点数を数える

        countUpper = 0;
        countCenter = 0;
        countLower = 0;

        // A null list puts processLasPoint into counting mode for this first read.
        lasPointList = null;

        LASReader lasReader = new LASReader();
        lasReader.setLasPointProcessable(this);

        LandFrame frame = appMediator.getLandFrame();
        // A failed counting read stops this file, and nothing is written.
        boolean readLasFile = lasReader.readLasFile(gloLasLoad, null, landReport, false, frame);
        if (!readLasFile) {
            ErrorLog.println("LASDivideByIntensity0Action::process20 fail readLasFile");
            return;

        }

        landReport.report(3, " Intensityの最小値 = " + intensityMin);
        landReport.report(3, " Intensityの最大値 = " + intensityMax);
        landReport.report(3, " 上限値より大きい値の点数 = " + Fmt.insertComma(countUpper));
        landReport.report(3, " 下限値上限値の間の点数 = " + Fmt.insertComma(countCenter));
        landReport.report(3, " 下限値より小さい値の点数 = " + Fmt.insertComma(countLower));
        appMediator.showReportLastRow();

        appMediator.updateMemoryStatus();

        // The finally block clears the list after every turn, including on continue and return, so
        // a previous band's list is never carried into the next turn or the next file.
        for (int ii = 0; ii < 3; ii++) {
            try {
                // Intensityの下限値、上限値と比較する

                File gloLasSave = null;
                lasPointList = null;

                if (ii == MODE_0_UPPER) {
                    if (gloLasSaveUpper != null && countUpper > 0) {
                        gloLasSave = gloLasSaveUpper;

                        // Both mode and the presized list are set before the read below starts;
                        // the non-null list is what switches processLasPoint from counting to
                        // collecting.
                        mode = MODE_0_UPPER;
                        lasPointList = new ArrayList(countUpper);

                    }

                } else if (ii == MODE_1_CENTER) {
                    if (gloLasSaveCenter != null && countCenter > 0) {
                        gloLasSave = gloLasSaveCenter;

                        mode = MODE_1_CENTER;
                        lasPointList = new ArrayList(countCenter);

                    }

                } else if (ii == MODE_2_LOWER) {
                    if (gloLasSaveLower != null && countLower > 0) {
                        gloLasSave = gloLasSaveLower;

                        mode = MODE_2_LOWER;
                        lasPointList = new ArrayList(countLower);

                    }

                } else {
                    ErrorLog.println("LASDivideByIntensity0Action::process20 mode ii=" + ii);

                }

                // Skipped bands cost no extra read.
                if (gloLasSave == null) {
                    continue;
                }

                // A fresh reader is used for each pass, and the output header is taken from it
                // after the read.
                lasReader = new LASReader();
                lasReader.setLasPointProcessable(this);

                frame = appMediator.getLandFrame();
                readLasFile = lasReader.readLasFile(gloLasLoad, null, landReport, false, frame);
                if (!readLasFile) {
                    ErrorLog.println("LASDivideByIntensity0Action::process20 fail readLasFile");
                    return;

                }

                // The counting pass found points for this band, so an empty list here means this
                // read collected none; the band is then logged and skipped without writing.
                if (lasPointList.isEmpty()) {
                    ErrorLog.println("LASDivideByIntensity0Action::process20 arrayListLasPoint_private is empty");
                    continue;
                }

                // The same writing steps as process10, except that the header comes from this
                // pass's reader.
                LASPoint[] ppLasPoint = LASPointUtil.systemArraycopy(lasPointList);
                LASHeader lasHeader = lasReader.getLasHeader();

                byte[] generationSoftware = null;
                boolean copyGenerationSoftware = lasDivideByIntensity0Dialog.isGenerationSoftwareOpen();
                if (copyGenerationSoftware) {
                    generationSoftware = lasHeader.getGenerationSoftware0();

                }

                long numberOfVariableLengthRecords = 0;
                byte[] variableLengthRecord = null;
                boolean isVariableLengthRecords = lasDivideByIntensity0Dialog.isVariableLengthRecords();
                if (isVariableLengthRecords) {
                    // Variable Length Records (VLRs) をコピーする場合

                    numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
                    variableLengthRecord = lasHeader.getVariableLengthRecord();

                }

                int pointDataFormatID = lasHeader.getPointDataFormatID1();

                measureString1 = "保存 " + gloLasSave.getAbsolutePath();

                int countWritten = (new LASWriter()).saveLasFile1(lasHeader, ppLasPoint, generationSoftware, numberOfVariableLengthRecords, pointDataFormatID, variableLengthRecord, gloLasSave, hasLicense, this);
                if (countWritten > 0) {
                    landReport.reportSave(gloLasSave, "点数=" + Fmt.insertComma(ppLasPoint.length));
                }

                appMediator.showReportLastRow();

            } finally {
                lasPointList = null;

            }

        }

    }

    /**
     * In counting mode it updates the three counters and the range with the same ordered tests as
     * process10. In collecting mode it keeps only points of the current band, using tests that
     * match the counting ones, so a pass collects the points counted for that band.
     */
    @Override
    public void processLasPoint(LASPoint lasPoint) {
        int intensity = lasPoint.getIntensity();

        // This branch also keeps the range, which process20 reports after the first read.
        if (lasPointList == null) {
            // 比較無し

            if (intensity > intensityUpper) {
                countUpper++;

            } else if (intensity >= intensityLower) {
                countCenter++;

            } else {
                countLower++;

            }

            if (intensity < intensityMin) {
                intensityMin = intensity;

            }

            if (intensity > intensityMax) {
                intensityMax = intensity;

            }

        } else {
            // 比較あり

            if (mode == MODE_0_UPPER) {
                if (intensity > intensityUpper) {
                    lasPointList.add(lasPoint);

                }

            } else if (mode == MODE_1_CENTER) {
                // Written as an explicit range because, unlike the counting branch, no earlier
                // test excludes points above the upper limit.
                if (intensityLower <= intensity && intensity <= intensityUpper) {
                    lasPointList.add(lasPoint);

                }

            } else if (mode == MODE_2_LOWER) {
                if (intensity < intensityLower) {
                    lasPointList.add(lasPoint);

                }

            } else {
                ErrorLog.println("LASDivideByIntensity0Action::processLasPoint unknown");

            }

        }

    }

}
