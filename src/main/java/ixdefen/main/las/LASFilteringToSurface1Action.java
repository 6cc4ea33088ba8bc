/*
 * Builds a tree-canopy surface from LAS point clouds by keeping, for each square sampling cell,
 * the highest point that falls inside the circle inscribed in that cell, and repeats the sampling
 * on several shifted cell grids. Parameters come from a dialog, or from an ini file in batch mode,
 * and process00 through process04 then run in order: process02 derives the circle radii and the
 * shift table, process03 picks one input file or every .las file in a folder and names the
 * outputs, and process04 reads each file. While a file is read, processLasPoint places every point
 * into one hash map per shift, keyed by cell. The highest points are then merged without
 * duplicates and written as LAS, DXF circles, an elevation TIFF and a TIN text file, each only
 * when that output was chosen. The fields shiftValue and hashMapDataSet hold per-run state and are
 * set to null when a run ends.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * One instance both drives the run as a menu action and serves as the LASPointProcessable target,
 * so the point callback can reach the maps and radii that process02 and process04 set up.
 */
public class LASFilteringToSurface1Action extends WelraTroAction implements LASPointProcessable {

    private static final long serialVersionUID = 1;

    /**
     * Passed to the superclass constructor, and used as the title of the license confirmation and
     * of the dialog.
     */
    private static final String MENU_NAME = "LASからDSM(樹木)1";

    /**
     * Side length of every square sampling cell, which is also the diameter of the circle
     * inscribed in it. Copied from the dialog in process02.
     */
    private double samplingDiameter;

    /**
     * Half the cell size. It is the radius of the sampling circle and of every DXF circle.
     */
    private double samplingRadius1;

    /**
     * Squared radius, so isInsideCircle can compare squared distances without a square root. For
     * example, a diameter of 2.0 gives a radius of 1.0 and a squared radius of 1.0.
     */
    private double samplingRadius2;

    /**
     * Offset table with one row per shifted grid, where [ii][0] and [ii][1] are the x and y
     * offsets given to createRect2dSurround. It is null outside a run.
     */
    private double[][] shiftValue;

    /**
     * One map per shift row, from a cell key string to its DataSet. It is rebuilt for each input
     * file in process04 and set to null afterwards, so processLasPoint and processSaveDxfCircle
     * only work while process04 is running.
     */
    private HashMap[] hashMapDataSet;

    /**
     * Created on first use and then reused. It supplies every parameter and output path that the
     * later steps read.
     */
    private LASFilteringToSurface1Dialog lasFilteringToSurface1Dialog;

    public LASFilteringToSurface1Action(boolean isBatch, AppMediator appMediator) {
        super(MENU_NAME, isBatch, appMediator);

    }

    /**
     * Sets hasLicense to true only when the license check passes. This method never sets it back
     * to false.
     */
    private void processCheckLicense() {
        // ライセンスを確認します。
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }

        return;

    }

    @Override
    public boolean processDialog() {

        processCheckLicense();

        // Without a license, the user must accept that some of the output data will be altered.
        // Declining ends the dialog step with false.
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME,
                "ライセンスが設定されていないので、一部のデータを改変します")) {
                return false;
            }
        }

        String className = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, packs and centers the dialog. Later calls only re-initialize the
        // existing dialog and do not move it.
        if (lasFilteringToSurface1Dialog == null) {
            lasFilteringToSurface1Dialog = new LASFilteringToSurface1Dialog(
                MENU_NAME, className, null, appMediator);
            lasFilteringToSurface1Dialog.initialize();
            lasFilteringToSurface1Dialog.pack();
            lasFilteringToSurface1Dialog.setLocationToCenter(landFrame);
        } else {
            lasFilteringToSurface1Dialog.initialize();
        }

        lasFilteringToSurface1Dialog.setVisible(true);

        // The result reports whether the user confirmed the dialog.
        if (!lasFilteringToSurface1Dialog.isOK()) {
            return false;
        }

        return true;

    }

    /**
     * Batch counterpart of processDialog. It builds or refreshes the dialog from iniFile without
     * showing it and without asking for license confirmation.
     */
    public void processDialogForBatch(File iniFile, Reportable reportable) {

        processCheckLicense();

        String className = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();

        if (lasFilteringToSurface1Dialog == null) {
            lasFilteringToSurface1Dialog = new LASFilteringToSurface1Dialog(
                MENU_NAME, className, iniFile, appMediator);
            lasFilteringToSurface1Dialog.initialize();
            lasFilteringToSurface1Dialog.pack();
            lasFilteringToSurface1Dialog.setLocationToCenter(landFrame);
        } else {
            // updateIni runs before initialize, so a reused dialog works from the new iniFile
            // instead of the previous one.
            lasFilteringToSurface1Dialog.updateIni(true, iniFile);
            lasFilteringToSurface1Dialog.initialize();
        }

    }

    /**
     * Always returns true. Problems are shown through warning dialogs and landReport, not through
     * this return value.
     */
    @Override
    public boolean process00(CheckInfo outPutCheckInfo,
        CheckInfo originCheckInfo, Rect3d noUseRect3d) {

        process01(outPutCheckInfo, originCheckInfo, noUseRect3d);

        return true;

    }

    public void process01(CheckInfo outPutCheckInfo,
        CheckInfo originCheckInfo, Rect3d noUseRect3d) {

        // A missing license is only reported. The run still continues, and the writers receive
        // hasLicense as false.
        if (!hasLicense) {
            landReport.report(4, menuName + " - ライセンスが設定されていません");
        }

        // The finally block drops the maps and shift offsets even if a step throws, so the next
        // run never starts with stale per-run state.
        try {
            process02(outPutCheckInfo, originCheckInfo, noUseRect3d);
        } finally {
            hashMapDataSet = null;
            shiftValue = null;
        }

    }

    public void process02(CheckInfo outPutCheckInfo,
        CheckInfo originCheckInfo, Rect3d noUseRect3d) {

        double samplingDiameter = lasFilteringToSurface1Dialog
            .getSamplingDiameter();
        landReport.report(3, "サンプリングする円の直径（メートル） = " + samplingDiameter);

        int shiftNumber = lasFilteringToSurface1Dialog.getNumberOfShift();
        landReport.report(3, "サンプリングする正方形をずらす回数 = " + shiftNumber);

        double tiffElevInterval = lasFilteringToSurface1Dialog
            .getTiffElevInterval();
        landReport.report(3, "TIFF(標高)のグリッドの間隔（メートル） = "
            + tiffElevInterval);

        boolean isRemoveTriangle = lasFilteringToSurface1Dialog
            .isRemoveTriangle();
        landReport.report(3, "三角ポリゴンを除く = " + isRemoveTriangle);

        // The slope limits are only echoed to the report here. processSaveTinTxt reads them from
        // the dialog again.
        if (isRemoveTriangle) {
            double angleDegreeTin = lasFilteringToSurface1Dialog
                .getAngleDegreeTin();
            landReport.report(3, " 最大角 = " + angleDegreeTin);
            double altitudeDifference = lasFilteringToSurface1Dialog
                .getAltitudeDifference();
            landReport.report(3, " 最大標高差 = " + altitudeDifference);
        }

        // These fields must be set before process03, because processLasPoint and DataSet read them
        // for every point. For example, a diameter of 3.0 gives samplingRadius1 = 1.5 and
        // samplingRadius2 = 2.25.
        this.samplingDiameter = samplingDiameter;
        this.samplingRadius1 = samplingDiameter / 2.0;
        this.samplingRadius2 = samplingRadius1 * samplingRadius1;

        // The grid is shifted in steps of one cell size on both axes.
        double diffixDistX = samplingDiameter;
        double diffixDistY = samplingDiameter;

        // The number of rows in this table fixes how many maps process04 creates and how many
        // shifted grids each point is tested against.
        double[][] dd = Rect2dUtil.calculateShiftValue(diffixDistX, diffixDistY,
            shiftNumber);

        this.shiftValue = dd;

        process03(outPutCheckInfo, originCheckInfo, noUseRect3d);

    }

    public void process03(CheckInfo outPutCheckInfo,
        CheckInfo originCheckInfo, Rect3d noUseRect3d) {

        // Folder mode is handled in this branch: every .las file in a folder is processed, and
        // outputs go to output folders. File mode follows after this branch and handles a single
        // file with output file paths.
        if (!lasFilteringToSurface1Dialog.isFileOrFolderFile()) {

            String openLas = lasFilteringToSurface1Dialog.getOpenLas();
            // Each failed check shows a warning and returns before any file is read.
            if ((openLas == null) || (openLas.length() == 0)) {
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return;
            }

            File inputFileFolder = new File(openLas);
            if (!inputFileFolder.exists()) {
                appMediator.showWarningDialog("フォルダ["
                    + inputFileFolder + "]がありません");
                return;
            }

            if (!inputFileFolder.isDirectory()) {
                appMediator.showWarningDialog("フォルダ["
                    + inputFileFolder + "]はフォルダではありません");
                return;
            }

            File inputFiles[] = LASFileUtil.listupLasFiles(inputFileFolder,
                landReport);
            if ((inputFiles == null) || (inputFiles.length == 0)) {
                appMediator.showWarningDialog("フォルダ["
                    + inputFileFolder + "]に.lasファイルがありません");
                return;
            } else {
                landReport.report(3,
                    "入力フォルダ " + inputFileFolder.getAbsolutePath());
            }

            File saveDxfFileFolder = null;

            String saveDxf = null;
            // The DXF folder is considered only when circle output is turned on. An empty path
            // leaves it null, so no DXF is written.
            if (lasFilteringToSurface1Dialog.isSaveDxfCircle()) {
                saveDxf = lasFilteringToSurface1Dialog.getSaveDxfCircle();
                if ((saveDxf != null) && (saveDxf.length() > 0)) {
                    saveDxfFileFolder = new File(saveDxf);
                    if (!saveDxfFileFolder.exists()) {
                        appMediator.showWarningDialog("フォルダ["
                            + saveDxf + "]がありません");
                        return;
                    }
                    if (!saveDxfFileFolder.isDirectory()) {
                        appMediator.showWarningDialog("フォルダ["
                            + saveDxf + "]はフォルダではありません");
                        return;
                    }
                    landReport.report(3,
                        "シェープファイル出力フォルダ "
                        + saveDxfFileFolder.getAbsolutePath());
                }
            }

            File saveTinTxtFileFolder = null;

            // Every output folder is optional. An empty path skips that output, but a path that is
            // missing or is not a directory stops the whole run.
            String saveTinTxt = lasFilteringToSurface1Dialog.getSaveTinTxt();
            if ((saveTinTxt != null) && (saveTinTxt.length() > 0)) {
                saveTinTxtFileFolder = new File(saveTinTxt);
                if (!saveTinTxtFileFolder.exists()) {
                    appMediator.showWarningDialog("フォルダ["
                        + saveTinTxt + "]がありません");
                    return;
                }
                if (!saveTinTxtFileFolder.isDirectory()) {
                    appMediator.showWarningDialog("フォルダ["
                        + saveTinTxt + "]はフォルダではありません");
                    return;
                }
                landReport
                    .report(3,
                        "シェープファイル出力フォルダ "
                        + saveTinTxtFileFolder.getAbsolutePath());
            }

            File saveLasFileFolder = null;

            String saveLas = lasFilteringToSurface1Dialog.getSaveLasHighest();
            if ((saveLas != null) && (saveLas.length() > 0)) {
                saveLasFileFolder = new File(saveLas);
                if (!saveLasFileFolder.exists()) {
                    appMediator
                        .showWarningDialog("フォルダ[" + saveLas + "]がありません");
                    return;
                }
                if (!saveLasFileFolder.isDirectory()) {
                    appMediator.showWarningDialog("フォルダ["
                        + saveLas + "]はフォルダではありません");
                    return;
                }
                landReport.report(3, "LAS出力フォルダ "
                    + saveLasFileFolder.getAbsolutePath());
            }

            File saveTifElevFileFolder = null;

            String saveTifElev = lasFilteringToSurface1Dialog.getSaveTifElev();
            if ((saveTifElev != null) && (saveTifElev.length() > 0)) {
                saveTifElevFileFolder = new File(saveTifElev);
                if (!saveTifElevFileFolder.exists()) {
                    appMediator.showWarningDialog("フォルダ["
                        + saveTifElev + "]がありません");
                    return;
                }
                if (!saveTifElevFileFolder.isDirectory()) {
                    appMediator.showWarningDialog("フォルダ["
                        + saveTifElev + "]はフォルダではありません");
                    return;
                }
                landReport.report(3, "LAS出力フォルダ "
                    + saveTifElevFileFolder.getAbsolutePath());
            }

            // 一括測定
            for (int ii = 0; ii < inputFiles.length; ii++) {

                // Progress prefix such as "2 / 5 a.las ", passed to process04 for each file.
                String message = new StringBuilder()
                    .append(ii + 1).append(" / ").append(inputFiles.length)
                    .append(" ").append(inputFiles[ii].getName()).append(" ")
                    .toString();

                // Each output file takes the input's body name from StringUtil.getBodyName plus
                // the output's own extension, and is placed in that output's folder.
                String bodyName = StringUtil.getBodyName(inputFiles[ii]
                    .getName());

                // 点群LASファイル
                File outputFileLas = null;
                if (saveLasFileFolder != null) {
                    outputFileLas = new File(saveLasFileFolder,
                        bodyName + ".las");
                }
            	
                // 標高TIFファイル
                File outputFileTif = null;
                if (saveTifElevFileFolder != null) {
                    outputFileTif = new File(saveTifElevFileFolder, bodyName
                        + ".tif");
                }

                // 円のDXFファイル
                File outputFileDxf = null;
                if (saveDxfFileFolder != null) {
                    outputFileDxf = new File(saveDxfFileFolder, bodyName
                        + ".dxf");
                }
                
                // 三角ポリゴンのTXTファイル
                File outputFileTxt = null;
                if (saveTinTxtFileFolder != null) {
                    outputFileTxt = new File(saveTinTxtFileFolder, bodyName
                            + ".txt");
                }

                // Outputs that are null here are skipped inside process04.
                process04(message, inputFiles[ii], outputFileLas,
                    outputFileTif, outputFileDxf, outputFileTxt,
        			outPutCheckInfo, originCheckInfo);

                // ガーベージ・コレクタ
                System.gc();

                // Cancellation is checked after each file has been processed in full. When it is
                // set, the remaining files are skipped.
                if (measureCanceled) {
                    return;
                }

            }

            return;

        }
        
        // In file mode, only the input's existence is checked. Output paths get their extension
        // appended when it is missing, so "out" becomes "out.las". Their folders are not checked
        // here.
        String openLas = lasFilteringToSurface1Dialog.getOpenLas();
        if ((openLas == null) || (openLas.length() == 0)) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
        }
          
        File inputFile = new File(openLas);
        if (!inputFile.exists()) {
            appMediator.showWarningDialog(inputFile.getAbsolutePath()
                + "がありません");
            return;
        }
        
        File outputFileLas = null;
        
        String saveLasHighest = lasFilteringToSurface1Dialog.getSaveLasHighest();
        if ((saveLasHighest != null) &&  (saveLasHighest.length() > 0)) {
            if (!StringUtil.isSameExtension(saveLasHighest, "las")) {
                saveLasHighest += ".las";
            }
            outputFileLas = new File(saveLasHighest);
        }
        
        // 標高TIFファイル
        File outputFileTif = null;
        String saveTifElev = lasFilteringToSurface1Dialog.getSaveTifElev();
        if ((saveTifElev != null) && (saveTifElev.length() > 0)) {
            if (!StringUtil.isSameExtension(saveTifElev, "tif")) {
                saveTifElev += ".tif";
            }
            outputFileTif = new File(saveTifElev);
        }

        // 円のDXFファイル
        File outputFileDxf = null;
        // DXF output needs both the circle option and a non-empty path.
        if (lasFilteringToSurface1Dialog.isSaveDxfCircle()) {
            String saveDxfCircle = lasFilteringToSurface1Dialog.getSaveDxfCircle();
            if ((saveDxfCircle != null) &&  (saveDxfCircle.length() > 0)) {
                if (!StringUtil.isSameExtension(saveDxfCircle, "dxf")) {
                    saveDxfCircle += ".dxf";
                }
                outputFileDxf = new File(saveDxfCircle);
            }
        }
        
        File outputFileTxt = null;
        String saveTinTxt = lasFilteringToSurface1Dialog.getSaveTinTxt();
        if ((saveTinTxt != null) && (saveTinTxt.length() > 0)) {
            if (!StringUtil.isSameExtension(saveTinTxt, "txt")) {
                saveTinTxt += ".txt";
            }
            outputFileTxt = new File(saveTinTxt);
        }
        
        String message = inputFile.getName() + " ";
        
        process04(message, inputFile, outputFileLas,
                outputFileTif, outputFileDxf, outputFileTxt,
    			outPutCheckInfo, originCheckInfo);
        
    }

    /**
     * Handles one input file in four steps: it creates empty per-shift maps, reads every point
     * through processLasPoint, merges the highest points of all cells, and writes the chosen
     * outputs.
     */
    private void process04(String message, File inputFileLas,
    	File outputFileLas, File outputFileTif,
    	File outputFileDxf, File outputFileTxt,
    	CheckInfo outPutCheckInfo, CheckInfo originCheckInfo) {
    	
    	// One empty map is created per shift row. They must exist before readLasFile, because
    	// processLasPoint indexes them for every point.
    	hashMapDataSet = new HashMap[shiftValue.length];
        for (int ii = 0; ii < hashMapDataSet.length; ii++) {
            hashMapDataSet[ii] = new HashMap();
        }

        try {
        	
            LASReader lasReader = new LASReader();
            lasReader.setLasPointProcessable(this);

            LandFrame landFrame = appMediator.getLandFrame();
            
            // On a read failure, the error is logged and nothing is written. The finally block
            // still drops the maps.
            if (!lasReader.readLasFile(inputFileLas, null, landReport, true,
                landFrame)) {
                ErrorLog.println("LASFilteringToSurface1Action::process04 fail readLasFile");
                return;
            }

            for (int ii = 0; ii < hashMapDataSet.length; ii++) {
                int size = hashMapDataSet[ii].size();
                Chk
                    .wrt("LASFilteringToSurface1Action::process04 hashMapDataSet_private ii="
                        + ii + " size=" + Fmt.insertComma(size));
            }

            // 点
            ArrayList arrayList = new ArrayList();
            // A point can be the highest in cells of several shifted grids. The HashSet keeps only
            // the first DataSet found for a point, scanning shifts in index order, so each point
            // is written once. For example, if cell A of shift 1 and cell B of shift 2 both peak
            // at the same point, only A is kept.
            HashSet hashSet = new HashSet();
            for (int ii = 0; ii < hashMapDataSet.length; ii++) {
                Object objectAry[] = hashMapDataSet[ii].values().toArray();
                DataSet dataSet[] = new DataSet[objectAry.length];
                System.arraycopy(objectAry, 0, dataSet, 0, objectAry.length);
                for (int jj = 0; jj < dataSet.length; jj++) {
                    LASPoint lasPointHighest = dataSet[jj]
                        .getLasPointHighest();
                    // Cells whose points all fell outside their circle have no highest point and
                    // are dropped.
                    if (lasPointHighest != null) {
                        if (!hashSet.contains(lasPointHighest)) {
                            arrayList.add(dataSet[jj]);
                            hashSet.add(lasPointHighest);
                        }
                    }
                }
            }
            Object objectAry[] = arrayList.toArray();
            DataSet dataSet[] = new DataSet[objectAry.length];
            System.arraycopy(objectAry, 0, dataSet, 0, objectAry.length);

            // Sorting uses DataSet.compareTo, so the output order follows the cell key strings,
            // not the order of reading.
            Arrays.sort(dataSet);

            LASPoint lasPoint[] = new LASPoint[dataSet.length];
            for (int ii = 0; ii < dataSet.length; ii++) {
                lasPoint[ii] = dataSet[ii].getLasPointHighest();
            }
            
            // The DXF step must run inside this method, before the finally block, because it reads
            // hashMapDataSet directly instead of using the merged array.
            if (outputFileLas != null) {
            	processSaveLas(lasReader, lasPoint, outputFileLas);
            }

            if (outputFileDxf != null) {
                processSaveDxfCircle(outputFileDxf);
            }
            
            if (outputFileTif != null) {
            	processSaveTifElev(lasPoint, outputFileTif);
            }
            
            if (outputFileTxt != null) {
            	processSaveTinTxt(lasPoint, outputFileTxt);
            }

            int shiftNumber = lasFilteringToSurface1Dialog.getNumberOfShift();

            return;
            
        } finally {
            // Cleared after every file, so the next file starts with empty maps and this file's
            // cells can be freed before the System.gc call in process03.
            hashMapDataSet = null;
        }

    }

    /**
     * Writes the merged highest points as a LAS file that reuses the input's header. It copies the
     * header's variable length records and point data format ID, and also its generation software
     * bytes when the dialog option is on.
     */
    private void processSaveLas(LASReader lasReader, LASPoint[] lasPoint, File outputFile) {
    	
        if (outputFile == null) {
            return;
        }
    	
        LASHeader lasHeader = lasReader.getLasHeader();
        
        byte generationSoftware[] = null;
        // Without the option, null is passed in place of the generation software bytes.
        if (lasFilteringToSurface1Dialog.isGenerationSoftwareOpen()) {
            generationSoftware = lasHeader.getGenerationSoftware0();
        }
        
        long numberOfVariableLengthRecords = 0;
        byte[] byteVlr = null;
        
        // The variable length record count and bytes are always taken from the input header.
        numberOfVariableLengthRecords = lasHeader
                .getNumberOfVariableLengthRecords();
            byteVlr = lasHeader.getVariableLengthRecord();
        

        int eightFormat = lasHeader.getPointDataFormatID1();

        measureString0 = "保存 " + outputFile.getAbsolutePath();

        LASWriter lasWriter = new LASWriter();
        // saveLasFile1 returns the number of point records written. The save is reported only when
        // that number is positive.
        int pointRecordsCount = lasWriter
            .saveLasFile1(lasHeader, lasPoint,
                generationSoftware, numberOfVariableLengthRecords,
                eightFormat, byteVlr,
                outputFile, hasLicense, this);
        if (pointRecordsCount > 0) {
            landReport.reportSave(outputFile, "点数="
                + Fmt.insertComma(pointRecordsCount));
        }

        appMediator.showReportLastRow();

    }
    
    /**
     * Draws one DXF layer per shift, named "1", "2" and so on. Each cell that has a highest point
     * gets a circle at the cell center on its shift's layer, with that point's z and radius
     * samplingRadius1. Unlike the other outputs, every such cell is drawn, including cells of
     * different shifts that share a point.
     */
    private void processSaveDxfCircle(File outputFileDxf) {
    	
        if (outputFileDxf == null) {
            return;
        }

        DXFData dxfData = new DXFData(null, outputFileDxf.getName(),
            outputFileDxf.getAbsolutePath());

        for (int ii = 0; ii < hashMapDataSet.length; ii++) {
            String layerName = Integer.toString(ii + 1);
            dxfData.addLayer(layerName, 7, 0);
        }

        int circleCount = 0;
        for (int ii = 0; ii < hashMapDataSet.length; ii++) {
            String layerName = Integer.toString(ii + 1);

            Object objectAry[] = hashMapDataSet[ii].values().toArray();
            DataSet dataSet[] = new DataSet[objectAry.length];
            System.arraycopy(objectAry, 0, dataSet, 0, objectAry.length);

            for (int jj = 0; jj < dataSet.length; jj++) {
                LASPoint lasPoint = dataSet[jj].getLasPointHighest();
                if (lasPoint != null) {
                    dxfData.addCircle(dataSet[jj].getCenterX(), dataSet[jj]
                        .getCenterY(), lasPoint.z, samplingRadius1, layerName,
                        256, null);
                    circleCount++;
                }
            }

        }

        // The file is written only when at least one circle exists. Output is limited when there
        // is no license, and the circle count is reported only after writeToFile succeeds.
        if (circleCount > 0) {
            dxfData.updateDataRect();

            ArrayList arrayListPoint[][] = null;

            boolean isLimited = !hasLicense;
            LandReport landReport = appMediator.getLandReport();
            if (dxfData.writeToFile(outputFileDxf.getAbsolutePath(),
                arrayListPoint, isLimited, landReport)) {
                landReport.reportSave(outputFileDxf, "円の数="
                    + Fmt.insertComma(circleCount));
            }
        }
    	
    }

    /**
     * Resamples the merged points onto a grid with a spacing of tiffElevInterval and saves the
     * grid as an elevation TIFF.
     */
    private void processSaveTifElev(LASPoint[] lasPoint, File outputFileTif) {
    	
        if (outputFileTif == null) {
            return;
        }

        double tiffElevInterval = lasFilteringToSurface1Dialog
        	.getTiffElevInterval();
        // A point counts for a grid node only when it lies within half the interval of that node.
        // With an interval of 1.0, gridRadius2 is 0.25: a point offset by (0.3, 0.3) gives 0.18
        // and is used, while (0.4, 0.4) gives 0.32 and is skipped, so the corners of each cell
        // never contribute.
        double gridRadius = tiffElevInterval / 2.0;
        double gridRadius2 = gridRadius * gridRadius;

        Rect3d rect3d = new Rect3d();
        // The bounds come from all merged points. They are rounded to the grid interval and then
        // widened by half an interval on every side before the grid is built.
        rect3d.expand(lasPoint);

        // 外形を作成します。
        Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX,
            rect3d.maxY);

        // グリッド間隔の大きさに合わせて外形を広げます。
        rect2d.expandRound(tiffElevInterval, tiffElevInterval);

        // グリッドのインスタンスを作成します。
        boolean isCoordinate_ = false;
        double expandMinLength = tiffElevInterval / 2.0;
        RectGridXY rectGridSurface = new RectGridXY(rect2d.minX
            - expandMinLength,
            rect2d.minY - expandMinLength,
            rect2d.maxX + expandMinLength, rect2d.maxY + expandMinLength,
            tiffElevInterval, // 分割間隔
            isCoordinate_);

        // 作業用データ配列を初期化します。
        double temporaryDouble = Double.MAX_VALUE;
        // For each node, the temporary value holds the smallest squared distance seen so far.
        // Starting from Double.MAX_VALUE means the first point within the radius always wins.
        rectGridSurface.initializeTemporaryDouble(temporaryDouble);

        Point3d point3 = new Point3d();

        // 各点を最も近いグリッドに割り当てます。
        for (int ii = 0; ii < lasPoint.length; ii++) {
            double x = lasPoint[ii].x;
            double y = lasPoint[ii].y;
            double z = lasPoint[ii].z;

            // グリッドの内部か判定します。
            int indexX = rectGridSurface.getNearIndexX(x);
            int indexY = rectGridSurface.getNearIndexY(y);

            // A negative index marks a point that lies outside the grid, and that point is
            // skipped.
            if (indexX < 0) {
                Chk
                    .wrt("LASFilteringToSurface1Action::processSaveTifElev indexX="
                        + indexX);
                continue;
            }
            if (indexY < 0) {
                Chk
                    .wrt("LASFilteringToSurface1Action::processSaveTifElev indexY="
                        + indexY);
                continue;
            }

            // グリッドの中心座標を取得します。
            double gridCenterX = rectGridSurface.getCoordX(indexX);
            double gridCenterY = rectGridSurface.getCoordY(indexY);

            // 中心からの距離を算出します。
            double diffX = x - gridCenterX;
            double diffY = y - gridCenterY;

            // 中心との距離の2乗を計算します。
            double currentLineCenterLength2 = (diffX * diffX) + (diffY * diffY);
            if (currentLineCenterLength2 > gridRadius2) {
                continue;
            }

            // 作業用データ配列からZ軸の値を取得します。
            point3.x = gridCenterX;
            point3.y = gridCenterY;
            // Reads the node's stored squared distance into point3.z. If the read fails, the point
            // is skipped.
            if (!rectGridSurface.getTemporaryDouble(point3)) {
                Chk
                    .wrt("LASFilteringToSurface1Action::process22 fail getTemporaryDouble");
                continue;
            }

            // 点間の距離の2乗と比較します。
            if (currentLineCenterLength2 < point3.z) {

                // 作業用データ配列に値を設定します。
                rectGridSurface.setTemporaryDouble(gridCenterX, gridCenterY,
                    currentLineCenterLength2);

                rectGridSurface.addPoint(gridCenterX, gridCenterY, z, null);

            }

        }

        // グリッド座標が点の配列を取得します。
        Point3s[] point3s = rectGridSurface.getPoint3s();
        // When the grid returns no point array, no TIFF is written.
        if (point3s == null) {
            Chk
                .wrt("LASFilteringToSurface1Action::processSaveTifElev null point3s");
            return;
        }
        Chk
            .wrt("LASFilteringToSurface1Action::processSaveTifElev point3s length = "
                + point3s.length);

        int coordSystemNumber = lasFilteringToSurface1Dialog
            .getCoordSystemNumber();

        double noElev = -3.4028230607370965E38;
        // The same interval is used as the cell size in x and y, and the coordinate system number
        // comes from the dialog.
        TIFElevSaveUtil.saveTifElev(coordSystemNumber, tiffElevInterval,
            tiffElevInterval, point3s, noElev, outputFileTif, null, // colorInfo
            hasLicense, landReport);

    }

    /**
     * Triangulates the merged points, optionally drops triangles with long edges and then steep
     * triangles, and saves the rest as TIN text.
     */
    private void processSaveTinTxt(LASPoint[] lasPoint, File outputFileTxt) {
    	
        if (outputFileTxt == null) {
            return;
        }
           
        TriPointTile triPointTile = LASPointUtil.createTriPointTile(lasPoint,
            appMediator.getLandFrame());
        // When no triangulation is produced, no file is written.
        if (triPointTile == null) {
            return;
        }

        TriPoint[] finalTriPointArray = null;
        TriPoint inputTriPointArray[] = triPointTile.getTriPointArray();

        boolean isMaximumEdgeLength = lasFilteringToSurface1Dialog
            .isMaximumEdgeLength();
        finalTriPointArray = inputTriPointArray;
        // When the edge filter removes every triangle, the result is null: a warning is reported
        // and no file is written.
        if (isMaximumEdgeLength) {
            double maximumEdgeLength = lasFilteringToSurface1Dialog
                .getMaximumEdgeLength();
            finalTriPointArray = TriPointUtil.removeLongEdgeTriangle(
                finalTriPointArray, maximumEdgeLength);
            if (finalTriPointArray == null) {
                landReport.report(4, "TINの三角ポリゴンが全て削除されました");
                return;
            }
            landReport.report(3,
                "TINの三角ポリゴンの数（辺長による削除前） = "
                + Fmt.insertComma(inputTriPointArray.length));
            landReport.report(3,
                "TINの三角ポリゴンの数（辺長による削除後） = "
                + Fmt.insertComma(finalTriPointArray.length));
        }

        boolean isRemoveTriangle = lasFilteringToSurface1Dialog
            .isRemoveTriangle();
        // Reassigned so that the "before" count reported by the slope filter is the count left
        // after the edge filter.
        inputTriPointArray = finalTriPointArray;
        if (isRemoveTriangle) {
            double angleDegreeTin = lasFilteringToSurface1Dialog
                .getAngleDegreeTin();
            double altitudeDifference = lasFilteringToSurface1Dialog
                .getAltitudeDifference();

            // The slope filter applies only when the angle is strictly between 0 and 90 degrees.
            // Other values leave the triangles unchanged even when the option is on.
            if ((0.0 < angleDegreeTin) && (angleDegreeTin < 90.0)) {
                finalTriPointArray = TriPointUtil.removeSteepSlope(
                    finalTriPointArray, angleDegreeTin, altitudeDifference);
                if (finalTriPointArray == null) {
                    landReport.report(4, "TINの三角ポリゴンが全て削除されました");
                    return;
                }
                landReport.report(3,
                    "TINの三角ポリゴンの数（傾斜による削除前） = "
                    + Fmt.insertComma(inputTriPointArray.length));
                landReport.report(3,
                    "TINの三角ポリゴンの数（傾斜による削除後） = "
                    + Fmt.insertComma(finalTriPointArray.length));
            }

        }

        TINTxtWriterUtil.saveTinTxt(finalTriPointArray, outputFileTxt,
            hasLicense, landReport);

    }

    /**
     * Called for every point read. For each shift, it finds the square cell that holds the point,
     * creates that cell's DataSet on first use, and offers the point as the cell's highest point
     * when it lies inside the inscribed circle. For example, with a cell of side 2 centered at
     * (11, 21), a point at (11.5, 21.5) is 0.5 from the center squared and is a candidate, while
     * (11.9, 21.9) gives 1.62 and is ignored for this shift, though it may fall inside a circle on
     * another shift.
     */
    @Override
    public void processLasPoint(LASPoint lasPoint) {
        for (int ii = 0; ii < hashMapDataSet.length; ii++) {

            Rect2d rect2dSurround = Rect2dUtil.createRect2dSurround(
                shiftValue[ii][0],
                shiftValue[ii][1],
                samplingDiameter,
                samplingDiameter,
                lasPoint.x, lasPoint.y);

            // The key identifies the cell, so all points of the same cell in the same shift share
            // one DataSet.
            String hashMapKey = rect2dSurround.createHashMapKey();
            DataSet dataSet = (DataSet) hashMapDataSet[ii].get(hashMapKey);
            if (dataSet == null) {
                dataSet = new DataSet(rect2dSurround, hashMapKey);
                hashMapDataSet[ii].put(hashMapKey, dataSet);
            }

            // 点が円の中か判定します。
            if (dataSet.isInsideCircle(lasPoint.x, lasPoint.y)) {
                dataSet.setLasPoint(lasPoint);
            }

        }

        return;

    }

    /**
     * One sampling cell of one shifted grid. It holds the cell's square, its key, its center and
     * the highest point accepted so far.
     */
    private class DataSet implements Comparable {

        Rect2d cell;

        /**
         * Used only for ordering in compareTo.
         */
        String stringKey;

        private double centerX;

        private double centerY;

        private LASPoint lasPointHighest = null;

        private ArrayList arrayListLasPoint = new ArrayList();

        private LASPoint lasPointSorted[] = null;

        int countPoint = 0;

        double minZ = Double.POSITIVE_INFINITY;

        double maxZ = Double.NEGATIVE_INFINITY;

        DataSet(Rect2d cell, String stringKey) {
            this.cell = cell;
            this.stringKey = stringKey;

            // The center is the midpoint of the square, so a cell from (10, 20) to (12, 22) has
            // its center at (11, 21).
            this.centerX = (cell.minX + cell.maxX) / 2.0;
            this.centerY = (cell.minY + cell.maxY) / 2.0;

        }

        /**
         * 与えられた点が円の内側か判定します。
         * 
         * @param x
         *            X座標
         * @param y
         *            Y座標
         * @return true:内部 false:外部
         */
        boolean isInsideCircle(double x, double y) {

            // Points outside the square are rejected before the circle test.
            if (!cell.isInsideOn(x, y)) {
                Chk
                    .wrt("LASFilteringToSurface1Action::DataSet::isInsideCircle out of rectangle");
                return false;
            }

            // 中心からの差分を取得します。
            double diffX = x - centerX;
            double diffY = y - centerY;

            // 中心との距離の2乗を計算します。
            double len2 = (diffX * diffX) + (diffY * diffY);

            // The test is strict, so a point lying exactly on the circle is outside. With radius
            // 1.0, an offset of (0.6, 0.6) gives 0.72 and is inside, while (0.8, 0.8) gives 1.28
            // and is outside.
            if (len2 < samplingRadius2) {
                return true;
            } else {
                return false;
            }

        }

        /**
         * このデータで最も高いLASポイントを設定します。
         * 
         * @param lasPoint
         *            LASポイント
         */
        void setLasPoint(LASPoint lasPoint) {
            // The first point offered becomes the highest. A later point replaces it only with a
            // strictly greater z, so on equal heights the point read first is kept.
            if (this.lasPointHighest == null) {
                this.lasPointHighest = lasPoint;
            } else {
                if (lasPoint.z > this.lasPointHighest.z) {
                    this.lasPointHighest = lasPoint;
                }
            }

        }

        LASPoint getLasPointHighest() {
            return this.lasPointHighest;
        }

        /**
         * このデータのLASポイントを高い順に並べて返します。
         */
        LASPoint[] getLasPointSorted() {

            if (this.lasPointSorted == null) {
                
                if (arrayListLasPoint.isEmpty()) {
                	ErrorLog.println("LASFilteringToSurface1Action::getLasPointSorted arrayListLasPoint is empty");
                	return null;
                }
                
                // ソートを行います。
                this.lasPointSorted = LASPointUtil.systemArraycopy(arrayListLasPoint);
                Arrays.sort(this.lasPointSorted);
                LASPointUtil.reverse(this.lasPointSorted);
                
                // 最も高い点からの仰角で絞り込みます。
                double angleDegreeTin = lasFilteringToSurface1Dialog
                    .getAngleDegreeTin();
                if ((0.0 < angleDegreeTin) && (angleDegreeTin < 90.0)) {
                	
                    ArrayList arrayListTemp = new ArrayList(lasPointSorted.length);
                    arrayListTemp.add(lasPointSorted[0]);
                    for (int ii = 1; ii < lasPointSorted.length; ii++) {
                        double diffX = (lasPointSorted[ii].x - lasPointSorted[0].x);
                        double diffY = (lasPointSorted[ii].y - lasPointSorted[0].y);
                        double horizontalLength = Math.sqrt((diffX * diffX) + (diffY * diffY));
                        double angleDegree1 = Math.atan2(
                            lasPointSorted[ii].z - lasPointSorted[0].z, horizontalLength);
                        double angleDegree1Degree = Math.toDegrees(angleDegree1);
                        if (Math.abs(angleDegree1Degree) <= angleDegreeTin) {
                            arrayListTemp.add(lasPointSorted[ii]);
                        }
                    }
                    lasPointSorted = LASPointUtil.systemArraycopy(arrayListTemp);
                }

            }

            return this.lasPointSorted;

        }

        double getCenterX() {
            return centerX;
        }

        double getCenterY() {
            return centerY;
        }

        /**
         * ソート比較を行います。
         * 
         * @param object
         *            比較対象のオブジェクトです。
         */
        @Override
        public int compareTo(Object object) {

            // キャストを行います。
            DataSet dataSet2 = (DataSet) object;

            // Orders cells lexicographically by key string. The cast means that comparing with
            // anything other than a DataSet throws ClassCastException.
            return stringKey.compareTo(dataSet2.stringKey);

        }

    }

}
