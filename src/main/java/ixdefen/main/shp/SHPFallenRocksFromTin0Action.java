/*
 * Traces rockfall paths over a TIN surface. Each CSV row gives a start point (ID, X, Y), and from
 * it a center, a left and a right polyline are grown downhill one contour level at a time, using
 * contours cut from the TIN triangles at the dialog's spacing. processDialog collects the
 * settings, and process00 leads through process02 (TIN, outline, output folders, one CSV or a
 * folder of them), process03 (per CSV) and process04 (three paths per row built by process05, then
 * DXF and KML output). Contours are cached in one HashMap keyed by elevation; every CSV and side
 * shares it, and it is written as a single contour DXF at the end. A path ends when the next
 * contour is missing, when a step crosses the TIN outline, when processCheckExit finds a long
 * enough gentle stretch, or after 10000 steps.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.contour.ContourCreatorUtil;
import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVDataUtil;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

/**
 * Menu action for the rockfall path and reach tool; the inherited landReport, appMediator,
 * hasLicense, measure* and consecutive* fields are read and written throughout, so the process
 * methods depend on the state the base class and the earlier steps leave behind.
 */
public class SHPFallenRocksFromTin0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "落石経路と到達範囲";

    /**
     * Tolerance for treating the start elevation as lying on a contour level in process04; a start
     * within 0.01 of the rounded level is pushed one more spacing down.
     */
    private static final double ELEVATION_SMALL_1_MILLI_METER = 0.01;

    /**
     * Length of the ray cast from the current point in process05 when a side path searches for the
     * next lower contour; a contour farther away than this in the rotated direction is not found
     * by that try.
     */
    private static final double SEARCH_LENGTH = 100.0;

    /**
     * Step, in degrees, by which process05 narrows the side rotation after each failed try,
     * starting from half the dispersion angle.
     */
    private static final double PITCH_DEGREE_05 = 0.5;

    /**
     * DXF layer names for the three paths; the contour DXF puts every contour on the CENTER layer
     * as well.
     */
    private static final String LAYER_NAME_CENTER = "CENTER";

    private static final String LAYER_NAME_LEFT = "LEFt";

    private static final String LAYER_NAME_RIGHT = "RIGHT";

    /**
     * Selects which path process05 builds: CENTER takes the nearest contour point, while LEFT and
     * RIGHT rotate the search direction by a positive or a negative angle.
     */
    private static final int PROCESS_SIDE_CENTER = 0;

    private static final int PROCESS_SIDE_LEFT = 1;

    private static final int PROCESS_SIDE_RIGHT = 2;

    private static final String FIELD_NAME_ID = "ID";

    /**
     * Width and decimals of the optional numeric SHP fields: 8 and 3 fit a value such as 1234.567,
     * and 6 and 1 (tilt angle only) fit a value such as 45.5.
     */
    private static final int FIELD_LENGTH_8 = 8;

    private static final int DECIMAL_PLACE_3 = 3;

    private static final int FIELD_LENGTH_6 = 6;

    private static final int DECIMAL_PLACE_1 = 1;

    //----------
    // class
    //----------

    private class DataSet {

        /**
         * Cells of the row after StringUtil.removeComma: [0] is the ID, [1] is X and [2] is Y;
         * processOpenCsv only keeps rows with at least three cells.
         */
        final String[] stringCsvRow;

        /**
         * The three paths stay null until setPolyline3d runs, which process04 only reaches for
         * rows on the TIN; processSaveShpPolyline tests polyline3dC for null to decide whether a
         * record gets a shape.
         */
        Polyline3d polyline3dC;

        Polyline3d polyline3dL;

        Polyline3d polyline3dR;

        /**
         * Derived from the center path only; rows off the TIN keep 0.0 here, and the SHP
         * attributes are written from these values.
         */
        double elevationMax;

        double elevationMin;

        double distance2D;

        double tiltAngle;

        DataSet(String[] stringCsvRow) {

            this.stringCsvRow = stringCsvRow;
        }

        /**
         * Stores copies of the three paths, so the later debug and output steps cannot alter what
         * the SHP writer sees. The elevation range and the tilt come from the 3D bounding box of
         * the center path, and the distance from its 2D length.
         */
        void setPolyline3d(Polyline3d polyline3dC, Polyline3d polyline3dL, Polyline3d polyline3dR) {

            this.polyline3dC = (Polyline3d) polyline3dC.clone();
            this.polyline3dL = (Polyline3d) polyline3dL.clone();
            this.polyline3dR = (Polyline3d) polyline3dR.clone();

            Rect3d rect = new Rect3d();
            rect.expand(polyline3dC);
            this.elevationMax = rect.maxZ;
            this.elevationMin = rect.minZ;
            this.distance2D = polyline3dC.getLength2D();
            // Mean slope in degrees: a center path whose box has maxZ 120 and minZ 80 over a 2D
            // length of 200 gives atan2(40, 200), about 11.3 degrees.
            this.tiltAngle = Math.toDegrees(Math.atan2(rect.maxZ - rect.minZ, this.distance2D));
        }

        /**
         * Returns null for an empty row; the check texts in process03 print that null as it
         * stands, whereas file names, records and progress use getIDWithoutNull.
         */
        String getID() {

            if (this.stringCsvRow == null || this.stringCsvRow.length <= 0) {

                return null;
            }

            return this.stringCsvRow[0];
        }

        String getIDWithoutNull() {

            if (this.stringCsvRow == null || this.stringCsvRow.length <= 0) {

                return "";
            }

            return this.stringCsvRow[0];
        }

        /**
         * Parses column 1 with StringUtil.parseDouble; every DataSet built by processOpenCsv has
         * at least three cells, so only the parse path runs for them.
         */
        double getX() {

            if (this.stringCsvRow == null || this.stringCsvRow.length <= 1) {

                ErrorLog.println("SHPFallenRocksFromTin0Action::DataSet::getX stringCsvRow[1] = " + this.stringCsvRow[1]);
                return 0.0;
            }

            return StringUtil.parseDouble(this.stringCsvRow[1]);
        }

        double getY() {

            if (this.stringCsvRow == null || this.stringCsvRow.length <= 2) {

                ErrorLog.println("SHPFallenRocksFromTin0Action::DataSet::getX stringCsvRow[2] = " + this.stringCsvRow[2]);
                return 0.0;
            }

            return StringUtil.parseDouble(this.stringCsvRow[2]);
        }

        double getTiltAngle() {

            return this.tiltAngle;
        }
    }

    //----------
    // instance
    //----------

    private SHPFallenRocksFromTin0Dialog shpFallenRocksFromTin0Dialog;

    //----------
    // method
    //----------

    public SHPFallenRocksFromTin0Action(boolean small, AppMediator appMediator) {

        // Registers the action under MENU_NAME; the dialog itself is created on first use in
        // processDialog.
        super(SHPFallenRocksFromTin0Action.MENU_NAME, small, appMediator);
    }

    /**
     * Sets hasLicense from either the OptOpt option flag or AppOpt.isLicenseOK, shows the dialog
     * and returns false only when the user cancels it. The license state decides later whether the
     * DXF and SHP writers get testKoukaidoku set.
     */
    @Override
    public boolean processDialog() {

        if (OptOpt.option_fukken_co_jp_20161212()) {

            super.hasLicense = true;
        }

        if (AppOpt.isLicenseOK()) {

            super.hasLicense = true;
        }

        // if it doesn't have valid license
        // change data
        if (!super.hasLicense) {

            // Warns the user that some output data will be altered, because hasLicense is still
            // false.
            super.appMediator.showWarningDialog(menuName,
                    "ライセンスがないので、一部のデータが改変されます");
        }

        LandFrame landFrame = super.appMediator.getLandFrame();

        // The dialog is built, packed and centred only once; later runs call initialize again on
        // the same instance before showing it.
        if (this.shpFallenRocksFromTin0Dialog == null) {

            this.shpFallenRocksFromTin0Dialog = new SHPFallenRocksFromTin0Dialog(SHPFallenRocksFromTin0Action.MENU_NAME, super.appMediator);
            this.shpFallenRocksFromTin0Dialog.initialize();
            this.shpFallenRocksFromTin0Dialog.pack();
            this.shpFallenRocksFromTin0Dialog.setLocationToCenter(landFrame);

        } else {

            this.shpFallenRocksFromTin0Dialog.initialize();

        }

        this.shpFallenRocksFromTin0Dialog.setVisible(true);

        if (!this.shpFallenRocksFromTin0Dialog.isOK()) {

            // cancel
            return false;
        }

        return true;
    }

    /**
     * Always reports success; failures inside the process methods are only reported to landReport
     * or the check lists.
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoConfirm, Rect3d rect) {

        this.process01(checkInfo, checkInfoConfirm, rect);

        return true;
    }

    private void process01(CheckInfo checkInfo, CheckInfo checkInfoConfirm, Rect3d rect) {

        this.process02(checkInfo, checkInfoConfirm, rect);
    }

    /**
     * Reads and reports the settings, prepares the TIN in one of two modes, resolves the three
     * optional output folders, then runs process03 for a single CSV or for each CSV in a folder.
     * The contour DXF is written last and is skipped if the run was cancelled.
     */
    private void process02(CheckInfo checkInfo, CheckInfo checkInfoConfirm, Rect3d rect) {

        // isExpandLengthForTin
        boolean isExpandLengthForTin = this.shpFallenRocksFromTin0Dialog.isExpandLengthForTin();

        super.landReport.report(3, "浮石・転石の近くのTINのみの参照 = " + isExpandLengthForTin);

        // In this mode tile and checkSegmentTile stay null here, and process03 builds them per CSV
        // from only the TIN files near that CSV's points.
        if (isExpandLengthForTin) {

            // expandLengthForTin
            double expandLengthForTin = this.shpFallenRocksFromTin0Dialog.getExpandLengthForTin();

            super.landReport.report(3, "浮石・転石の近くのTINのみの参照 距離 = " + expandLengthForTin);
        }

        // openTxtTin
        String openTxtTin = this.shpFallenRocksFromTin0Dialog.getOpenTxtTin();

        // directory
        File directory = new File(openTxtTin);

        // A missing TIN folder or an empty list of .txt files ends the run before any CSV is read.
        if (!directory.exists()) {

            super.landReport.report(
                    4,
                    directory.getAbsolutePath() + "TIN(.txt)のフォルダがありません");

            return;
        }

        // listupTxtFiles
        File[] fileTxtTin = TXTFileUtil.listupTxtFiles(directory, super.landReport);

        if (fileTxtTin == null || fileTxtTin.length == 0) {

            return;
        }

        super.landReport.report(
                3,
                directory.getAbsolutePath() + " .txtファイル数="
                        + Fmt.insertComma(fileTxtTin.length));

        TriPointTile tile = null;

        CheckSegmentTile checkSegmentTile = null;

        // Whole-TIN mode: the tile is read once from every .txt file and shared by all CSVs. Its
        // outline feeds checkSegmentTile, which process05 uses to stop a path at the TIN edge.
        if (!isExpandLengthForTin) {

            // createTriPointTile
            tile = TINTxtReader.createTriPointTile(fileTxtTin, super.landReport);

            if (tile == null) {

                // no report
                return;
            }

            int size = tile.size();

            super.landReport.report(
                    3,
                    directory.getAbsolutePath() + "TIN(.txt)のポリゴン数="
                            + Fmt.insertComma(size));

            // The outline polylines bound the TIN; without them no segment test is possible, so
            // the run stops.
            Polyline3d[] polyline3d = tile.createOutline();

            if (polyline3d == null || polyline3d.length == 0) {

                ErrorLog.println("SHPFallenRocksFromTin0Action::process02 null polyline3d");

                // no report
                return;
            }

            Chk.wrt("SHPFallenRocksFromTin0Action::process02 polyline3d.length = " + Fmt.insertComma(polyline3d.length));

            checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(polyline3d);

            // Each outline goes into the check list as a clone, numbered from 1, so the list holds
            // its own copy.
            for (int ii = 0; ii < polyline3d.length; ii++) {

                // clone
                Polyline3d polyline3dTmp = (Polyline3d) polyline3d[ii].clone();

                // add
                checkInfo.addInfo(
                        ii + 1,
                        "TINの範囲",
                        polyline3dTmp,
                        polyline3dTmp.getFirstPoint(),
                        polyline3dTmp);
            }
        }

        // contourLineSpacing
        double contourLineSpacing = this.shpFallenRocksFromTin0Dialog.getContourLineSpacing();

        // Only reported here; process04 and process05 read the spacing, the exit conditions and
        // the dispersion angle from the dialog again on each call.
        super.landReport.report(3, "TINから作成する等高線の間隔 = " + contourLineSpacing);

        // exitConditionDegree
        double exitConditionDegree = this.shpFallenRocksFromTin0Dialog.getExitConditionDegree();

        // exitConditionLength
        double exitConditionLength = this.shpFallenRocksFromTin0Dialog.getExitConditionLength();

        super.landReport.report(3, "終了条件 角度 = " + exitConditionDegree);
        super.landReport.report(3, "終了条件 距離 = " + exitConditionLength);

        // dispersionAngle
        double dispersionAngle = this.shpFallenRocksFromTin0Dialog.getDispersionAngle();

        super.landReport.report(3, "分散角 = " + dispersionAngle);

        // The optional field names are only reported here; processSaveShpPolyline reads them again
        // and drops any that are empty.
        if (this.shpFallenRocksFromTin0Dialog.isFieldNameElevMax()) {

            // fieldNameElevMax
            String fieldNameElevMax = this.shpFallenRocksFromTin0Dialog.getFieldNameElevMax();

            super.landReport.report(3, "追加のフィールド名 = 「" + fieldNameElevMax + "」");
        }

        if (this.shpFallenRocksFromTin0Dialog.isFieldNameElevMin()) {

            // fieldNameElevMin
            String fieldNameElevMin = this.shpFallenRocksFromTin0Dialog.getFieldNameElevMin();

            super.landReport.report(3, "追加のフィールド名 = 「" + fieldNameElevMin + "」");
        }

        if (this.shpFallenRocksFromTin0Dialog.isFieldNameElevDiff()) {

            // fieldNameElevDiff
            String fieldNameElevDiff = this.shpFallenRocksFromTin0Dialog.getFieldNameElevDiff();

            super.landReport.report(3, "追加のフィールド名 = 「" + fieldNameElevDiff + "」");
        }

        if (this.shpFallenRocksFromTin0Dialog.isFieldNameDistance2D()) {

            // fieldNameDistance2D
            String fieldNameDistance2D = this.shpFallenRocksFromTin0Dialog.getFieldNameDistance2D();

            super.landReport.report(3, "追加のフィールド名 = 「" + fieldNameDistance2D + "」");
        }

        if (this.shpFallenRocksFromTin0Dialog.isFieldNameTiltAngle()) {

            // fieldNameTiltAngle
            String fieldNameTiltAngle = this.shpFallenRocksFromTin0Dialog.getFieldNameTiltAngle();

            super.landReport.report(3, "追加のフィールド名 = 「" + fieldNameTiltAngle + "」");
        }

        // coordSystemNumber
        int coordSystemNumber = this.shpFallenRocksFromTin0Dialog.getCoordSystemNumber();

        super.landReport.report(3, "平面直角座標系 = " + coordSystemNumber);

        // Refreshes the report view so the settings appear before the long tracing starts.
        super.appMediator.showReportLastRow();

        File directoryPolyline = null;

        String saveDxfPolyline = this.shpFallenRocksFromTin0Dialog.getSaveDxfPolyline();

        // An empty path disables that output; a path to a missing folder is reported and also left
        // null, so process03 and process04 then skip that format for every row.
        if (saveDxfPolyline != null && saveDxfPolyline.length() > 0) {

            directoryPolyline = new File(saveDxfPolyline);

            if (!directoryPolyline.exists()) {

                super.landReport.report(
                        4,
                        directoryPolyline.getAbsolutePath() + " フォルダがありません");

                directoryPolyline = null;
            }
        }

        File directoryShpPolyline = null;

        String saveShpPolyline = this.shpFallenRocksFromTin0Dialog.getSaveShpPolyline();

        if (saveShpPolyline != null && saveShpPolyline.length() > 0) {

            directoryShpPolyline = new File(saveShpPolyline);

            if (!directoryShpPolyline.exists()) {

                super.landReport.report(
                        4,
                        directoryShpPolyline.getAbsolutePath() + " フォルダがありません");

                directoryShpPolyline = null;
            }
        }

        File directoryKmlPolyline = null;

        String saveKmlPolyline = this.shpFallenRocksFromTin0Dialog.getSaveKmlPolyline();

        if (saveKmlPolyline != null && saveKmlPolyline.length() > 0) {

            directoryKmlPolyline = new File(saveKmlPolyline);

            if (!directoryKmlPolyline.exists()) {

                super.landReport.report(
                        4,
                        directoryKmlPolyline.getAbsolutePath() + " フォルダがありません");

                directoryKmlPolyline = null;
            }
        }

        // hashMap
        HashMap<String, Polyline3d[]> hashMap = new HashMap<String, Polyline3d[]>();

        // The cache is created once per run, so contours built for one CSV are reused by later
        // CSVs. A false isFileOrFolderFile selects folder mode, where every CSV listed in the
        // folder is processed in turn.
        if (!this.shpFallenRocksFromTin0Dialog.isFileOrFolderFile()) {

            // isFolder

            // openCsv
            String openCsv = this.shpFallenRocksFromTin0Dialog.getOpenCsv();

            // directory
            File directoryCsvFiles = new File(openCsv);

            if (!directoryCsvFiles.exists()) {

                super.landReport.report(
                        4,
                        "フォルダ[" + openCsv + "]がありません");

                return;
            }

            // listupCsvFiles
            File fileCsvFiles[] = CSVFileUtil.listupCsvFiles(directoryCsvFiles, super.landReport);

            if (fileCsvFiles == null) {

                return;
            }

            for (int ii = 0; ii < fileCsvFiles.length; ii++) {

                // Check and confirm numbering restarts at 0 for each CSV; processOpenCsv resets
                // consecutiveChecked once more after reading.
                super.consecutiveChecked = 0;
                super.consecutiveConfirm = 0;

                this.process03(
                        fileCsvFiles[ii],
                        fileTxtTin,
                        tile,
                        hashMap,
                        checkSegmentTile,
                        directoryPolyline,
                        directoryShpPolyline,
                        directoryKmlPolyline,
                        checkInfo,
                        checkInfoConfirm,
                        rect);

                // A cancel during one CSV stops the folder loop and also skips the contour DXF.
                if (super.measureCanceled) {

                    return;
                }
            }

        } else {

            // isFile

            // openCsv
            String openCsv = this.shpFallenRocksFromTin0Dialog.getOpenCsv();

            // file
            File fileCsv = new File(openCsv);

            if (!fileCsv.exists()) {

                super.landReport.report(
                        4,
                        "ファイル[" + openCsv + "]がありません");

                return;
            }

            super.consecutiveChecked = 0;
            super.consecutiveConfirm = 0;

            this.process03(
                    fileCsv,
                    fileTxtTin,
                    tile,
                    hashMap,
                    checkSegmentTile,
                    directoryPolyline,
                    directoryShpPolyline,
                    directoryKmlPolyline,
                    checkInfo,
                    checkInfoConfirm,
                    rect);
        }

        if (super.measureCanceled) {

            return;
        }

        // Writes every contour built during the run, across all CSVs, into one DXF.
        this.processSaveDxfContour(hashMap);
    }

    /**
     * Reads the rows of one CSV, builds the tile and the outline test in expand mode, logs whether
     * each point lies on the TIN, traces the three paths of every row through process04 and
     * finally writes one SHP for the CSV.
     */
    private void process03(
            File fileCsv,
            File[] fileTxtTin,
            TriPointTile tile,
            HashMap<String, Polyline3d[]> hashMap,
            CheckSegmentTile checkSegmentTile,
            File directoryPolyline,
            File directoryShpPolyline,
            File directoryKmlPolyline,
            CheckInfo checkInfo,
            CheckInfo checkInfoConfirm,
            Rect3d rect) {

        // processOpenCsv
        DataSet[] dataSet = this.processOpenCsv(fileCsv, checkInfo);

        if (dataSet == null || dataSet.length == 0) {

            return;
        }

        // Expand mode: the bounding rectangle of all points in this CSV, grown by
        // expandLengthForTin on each side, selects the TIN files to load; the tile and
        // checkSegmentTile passed in are replaced for this CSV only.
        if (this.shpFallenRocksFromTin0Dialog.isExpandLengthForTin()) {

            // expandLengthForTin
            double expandLengthForTin = this.shpFallenRocksFromTin0Dialog.getExpandLengthForTin();

            Rect2d rect2d = new Rect2d();

            for (int ii = 0; ii < dataSet.length; ii++) {

                rect2d.expand(dataSet[ii].getX(), dataSet[ii].getY());
            }

            // For points spanning X 100..300 and Y 50..80 with a distance of 20, the rectangle
            // becomes X 80..320 and Y 30..100.
            rect2d.minX -= expandLengthForTin;
            rect2d.minY -= expandLengthForTin;
            rect2d.maxX += expandLengthForTin;
            rect2d.maxY += expandLengthForTin;

            // createTriPointTileInRectangle
            tile = TINTxtReaderUtil.createTriPointTileInRectangle(fileTxtTin, rect2d, this, super.landReport);

            // No TIN inside the grown rectangle: the rectangle is logged as a check entry and the
            // CSV is skipped.
            if (tile == null) {

                // for debug

                Polyline3d polyline3d2 = rect2d.createPolyline3d();

                Point3d point3d = rect2d.createPoint3d();

                super.consecutiveChecked++;

                checkInfo.addInfo(
                        super.consecutiveChecked,
                        fileCsv.getName() + " から、距離=" + expandLengthForTin + " の範囲にTINがありません",
                        polyline3d2,
                        point3d,
                        polyline3d2);

                return;
            }

            // for debug

            Rect3d rect3d = tile.getRect3d();

            // The box of the loaded tile is logged so the user can see which part of the TIN this
            // CSV was traced on.
            Polyline3d polyline3d0 = rect3d.createPolyline3dBox1();

            Point3d point3d = rect3d.createPoint3d();

            super.consecutiveChecked++;

            checkInfo.addInfo(
                    super.consecutiveChecked,
                    fileCsv.getName() + " から、距離=" + expandLengthForTin + " で参照するTINの範囲",
                    polyline3d0,
                    point3d,
                    polyline3d0);

            super.appMediator.showReportLastRow();

            Polyline3d[] polyline3d = tile.createOutline();

            if (polyline3d == null || polyline3d.length == 0) {

                ErrorLog.println("SHPFallenRocksFromTin0Action::process03 null polyline3d");

                // no report
                return;
            }

            Chk.wrt("SHPFallenRocksFromTin0Action::process03 polyline3d.length = " + Fmt.insertComma(polyline3d.length));

            // Rebuilt from this tile's outline, so the edge test in process05 matches the TIN
            // actually loaded for this CSV.
            checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(polyline3d);
        }

        // for TIN / out of TIN

        for (int ii = 0; ii < dataSet.length; ii++) {

            // The -999.0 is the z the point starts with; process04 reads z after getElevationOnTin
            // as the start elevation, so the call is expected to store the TIN height in the
            // point.
            Point3d point3d = new Point3d(
                    dataSet[ii].getX(),
                    dataSet[ii].getY(),
                    -999.0);

            // getElevationOnTin
            boolean onTin = tile.getElevationOnTin(point3d);

            String name = fileCsv.getName();

            String text = name + " " + FIELD_NAME_ID + "=" + dataSet[ii].getID();

            if (onTin) {

                text += " TIN上";

            } else {

                text += " TINの範囲外";
            }

            // One check entry per row, marked as on the TIN or outside it; the rows outside are
            // later skipped by process04.
            super.consecutiveChecked++;

            checkInfo.addInfo(
                    super.consecutiveChecked,
                    text,
                    point3d,
                    point3d);
        }

        //
        // for each data
        //

        super.measureCountAll = dataSet.length * 3;

        // measureCountCurrent
        super.measureCountCurrent = 0;

        // measureCountAll was set to three steps per row, one per path; process04 advances
        // measureCountCurrent after each path. measureString0 shows progress such as "3 / 10 A01".
        for (int ii = 0; ii < dataSet.length; ii++) {

            // measureString0
            super.measureString0 = "" + (ii + 1) + " / " + dataSet.length + " " + dataSet[ii].getIDWithoutNull();

            this.process04(
                    fileCsv,
                    dataSet[ii],
                    tile,
                    hashMap,
                    checkSegmentTile,
                    directoryPolyline,
                    directoryShpPolyline,
                    directoryKmlPolyline,
                    checkInfo,
                    checkInfoConfirm);

            // Cancel is checked after each row, so the SHP of a cancelled CSV is not written.
            if (super.measureCanceled) {

                return;
            }
        }

        // The SHP is named after the CSV and holds one record per row whose paths were built; a row
        // off the TIN gets a record without a shape, which is not written.
        if (directoryShpPolyline != null) {

            String nameCsv = fileCsv.getName();
            String nameCsvBody = StringUtil.getBodyName(nameCsv);
            String nameShpBody = nameCsvBody + ".shp";
            File fileShp = new File(directoryShpPolyline, nameShpBody);

            this.processSaveShpPolyline(dataSet, fileShp);
        }

        // last report
        super.appMediator.showReportLastRow();
    }

    /**
     * Builds the center, left and right paths of one row from the same start point and the same
     * contour levels, logs each one as a confirm entry, stores them in the DataSet and writes the
     * per-row DXF and KML. Rows off the TIN return at once and keep null paths.
     */
    private void process04(
            File fileCsv,
            DataSet dataSet,
            TriPointTile tile,
            HashMap<String, Polyline3d[]> hashMap,
            CheckSegmentTile checkSegmentTile,
            File directoryPolyline,
            File directoryShpPolyline,
            File directoryKmlPolyline,
            CheckInfo checkInfo,
            CheckInfo checkInfoConfirm) {

        // The off-TIN test is repeated here with a fresh point, which also gives point3d0 the z
        // used as z0 below.
        Point3d point3d0 = new Point3d(
                dataSet.getX(),
                dataSet.getY(),
                -999.0);

        // check out of tin
        if (tile.getElevationOnTin(point3d0) == false) {

            Chk.wrt("SHPFallenRocksFromTin0Action::process1process04 dataSet is out of tin");

            return;
        }

        // The triangle array is read once per row; getPolyline3dContour cuts contours from it on a
        // cache miss.
        TriPoint[] triPoint = tile.getTriPointArray();

        Polyline3d polyline3dC = new Polyline3d(1000);

        Polyline3d polyline3dL = new Polyline3d(1000);

        Polyline3d polyline3dR = new Polyline3d(1000);

        // contourLineSpacing
        double contourLineSpacing = this.shpFallenRocksFromTin0Dialog.getContourLineSpacing();

        // exitConditionDegree
        double exitConditionDegree = this.shpFallenRocksFromTin0Dialog.getExitConditionDegree();

        // exitConditionLength
        double exitConditionLength = this.shpFallenRocksFromTin0Dialog.getExitConditionLength();

        // z0
        double z0 = point3d0.z;

        // roundDecimal
        double z1 = Geom1d.roundDecimal(z0, contourLineSpacing);

        // z2 is the level the descent counts down from; step ii targets z2 - spacing * (ii + 1).
        // With spacing 2, if z1 comes back as 100 for z0 = 100.4, z2 stays 100 and the first
        // target is 98; for z0 = 100.004 the start counts as on a level, so z2 = 98 and the first
        // target is 96.
        double z2 = z1;

        if (Math.abs(z0 - z1) < ELEVATION_SMALL_1_MILLI_METER) {

            // delta
            z2 -= contourLineSpacing;
        }

        Chk.wrt("SHPFallenRocksFromTin0Action::process04 z0 = " + z0);
        Chk.wrt("SHPFallenRocksFromTin0Action::process04 z1 = " + z1);
        Chk.wrt("SHPFallenRocksFromTin0Action::process04 z2 = " + z2);

        // All three paths begin at the same start point, so a path that never finds a next point
        // has one vertex, which the DXF writer skips.
        polyline3dC.add(point3d0);
        polyline3dL.add(point3d0);
        polyline3dR.add(point3d0);

        //
        // center
        //

        double coordX = point3d0.x;
        double coordY = point3d0.y;
        double coordZ = z2;

        // Center path: each step jumps to the nearest point on the next lower contour. The target
        // elevation comes from the step index, not from the last point's z, so the levels stay
        // evenly spaced even if a step lands off its level.
        for (int ii = 0; ii < 10000; ii++) {

            Point3d pointNext = this.process05(
                    PROCESS_SIDE_CENTER,
                    coordX,
                    coordY,
                    coordZ,
                    z2 - contourLineSpacing * (ii + 1),
                    triPoint,
                    hashMap,
                    checkSegmentTile);

            // A missing contour at the target level, or a step that crosses the TIN outline, ends
            // the path.
            if (pointNext == null) {

                break;
            }

            // The point is added before the exit test so processCheckExit measures the path
            // including this last segment.
            polyline3dC.add(pointNext);

            // check exit condition
            if (this.processCheckExit(polyline3dC, exitConditionDegree, exitConditionLength)) {

                break;
            }

            // update
            coordX = pointNext.x;
            coordY = pointNext.y;
            // coordZ is only used by the side paths, where process05 builds the contour one
            // spacing above it to reject steps that climb over higher ground.
            coordZ = pointNext.z;
        }

        Chk.wrt("SHPFallenRocksFromTin0Action::process04 polyline3dC.size = " + polyline3dC.size());

        // for debug
        Polyline3d polyline3dCClone = (Polyline3d) polyline3dC.clone();
        // A clone goes into the confirm list so the entry keeps the path as it is at this moment.
        Point3d point3d = polyline3dCClone.getFirstPoint();
        super.consecutiveConfirm++;
        checkInfoConfirm.addInfo(
                super.consecutiveConfirm,
                dataSet.getIDWithoutNull() + "中央　 頂点数=" + polyline3dCClone.size(),
                polyline3dCClone,
                point3d,
                polyline3dCClone);

        // Cancel is checked after each path, so a cancelled row keeps null paths and gets no DXF
        // or KML.
        if (super.measureCanceled) {

            return;
        }

        super.measureCountCurrent++;

        //
        // left
        //

        coordX = point3d0.x;
        coordY = point3d0.y;
        coordZ = z2;

        // Left path: same descent as the center, but process05 turns each step by up to half the
        // dispersion angle counterclockwise.
        for (int ii = 0; ii < 10000; ii++) {

            Point3d pointNext = this.process05(
                    PROCESS_SIDE_LEFT,
                    coordX,
                    coordY,
                    coordZ,
                    z2 - contourLineSpacing * (ii + 1),
                    triPoint,
                    hashMap,
                    checkSegmentTile);

            if (pointNext == null) {

                break;
            }

            polyline3dL.add(pointNext);

            // check exit condition
            if (this.processCheckExit(polyline3dL, exitConditionDegree, exitConditionLength)) {

                break;
            }

            // update
            coordX = pointNext.x;
            coordY = pointNext.y;
            coordZ = pointNext.z;
        }

        Chk.wrt("SHPFallenRocksFromTin0Action::process04 polyline3dL.size = " + polyline3dL.size());

        // for debug
        Polyline3d polyline3dLClone = (Polyline3d) polyline3dL.clone();
        point3d = polyline3dLClone.getFirstPoint();
        super.consecutiveConfirm++;
        checkInfoConfirm.addInfo(
                super.consecutiveConfirm,
                dataSet.getIDWithoutNull() + "左側　 頂点数=" + polyline3dLClone.size(),
                polyline3dLClone,
                point3d,
                polyline3dLClone);

        if (super.measureCanceled) {

            return;
        }

        super.measureCountCurrent++;

        //
        // right
        //

        coordX = point3d0.x;
        coordY = point3d0.y;
        coordZ = z2;

        // Right path: mirror of the left one, turning clockwise by the same angles.
        for (int ii = 0; ii < 10000; ii++) {

            Point3d pointNext = this.process05(
                    PROCESS_SIDE_RIGHT,
                    coordX,
                    coordY,
                    coordZ,
                    z2 - contourLineSpacing * (ii + 1),
                    triPoint,
                    hashMap,
                    checkSegmentTile);

            if (pointNext == null) {

                break;
            }

            polyline3dR.add(pointNext);

            // check exit condition
            if (this.processCheckExit(polyline3dR, exitConditionDegree, exitConditionLength)) {

                break;
            }

            // update
            coordX = pointNext.x;
            coordY = pointNext.y;
            coordZ = pointNext.z;
        }

        Chk.wrt("SHPFallenRocksFromTin0Action::process04 polyline3dR.size = " + polyline3dR.size());

        // for debug
        Polyline3d polyline3dRClone = (Polyline3d) polyline3dR.clone();
        point3d = polyline3dRClone.getFirstPoint();
        super.consecutiveConfirm++;
        checkInfoConfirm.addInfo(
                super.consecutiveConfirm,
                dataSet.getIDWithoutNull() + "右側　 頂点数=" + polyline3dRClone.size(),
                polyline3dRClone,
                point3d,
                polyline3dRClone);

        if (super.measureCanceled) {

            return;
        }

        super.measureCountCurrent++;

        // setPolyline3d
        dataSet.setPolyline3d(polyline3dC, polyline3dL, polyline3dR);

        // Per-row files are named after the CSV body and the row ID, e.g. rocks.csv with ID A01
        // gives rocks_A01.dxf and rocks_A01.kml.
        String name = fileCsv.getName();
        String nameBody = StringUtil.getBodyName(name);
        String dxfName = nameBody + "_" + dataSet.getIDWithoutNull() + ".dxf";

        if (directoryPolyline != null) {

            File fileDxf = new File(directoryPolyline, dxfName);

            this.processSaveDxfPolyline(dataSet, polyline3dC, polyline3dL, polyline3dR, fileDxf);
        }

        String kmlName = nameBody + "_" + dataSet.getIDWithoutNull() + ".kml";

        if (directoryKmlPolyline != null) {

            File fileKml = new File(directoryKmlPolyline, kmlName);

            this.processSaveKmlPolyline(dataSet, polyline3dC, polyline3dL, polyline3dR, fileKml);
        }

        // report
        super.appMediator.showReportLastRow();
    }

    /**
     * Finds the next vertex of one path on the contour at contourElevation. The center takes the
     * nearest contour point to the current position. The sides rotate the direction to that point
     * by half the dispersion angle, then narrow the angle in 0.5 degree steps until a ray hits the
     * contour without crossing the contour above. Returns null when the contour is missing, when
     * the step to the nearest point crosses the TIN outline, or for an unknown side.
     */
    private Point3d process05(
            int processSide,
            double coordX,
            double coordY,
            double coordZ,
            double contourElevation,
            TriPoint[] triPoint,
            HashMap<String, Polyline3d[]> hashMap,
            CheckSegmentTile checkSegmentTile) {

        // polyline3dContour
        Polyline3d[] polyline3dContour = this.getPolyline3dContour(contourElevation, triPoint, hashMap);

        // A null contour for this level is not cached, so each later request for this level runs
        // the contour builder again.
        if (polyline3dContour == null) {

            Chk.wrt("SHPFallenRocksFromTin0Action::process05 polyline3d is null");

            return null;
        }

        // Debug only: logs contour vertices with negative z and changes nothing.
        for (int ii = 0; ii < polyline3dContour.length; ii++) {

            int size = polyline3dContour[ii].size();

            double[] coordZ0 = polyline3dContour[ii].getZ();

            for (int jj = 0; jj < size; jj++) {

                // check coordZ0
                if (coordZ0[jj] < 0) {

                    Chk.wrt("SHPFallenRocksFromTin0Action::process05 ii=" + ii + " jj=" + jj + " coordZ=" + coordZ0[jj]);
                }
            }
        }

        // getNearestPoint
        Point3d point3d0 = Polyline3dUtil.getNearestPoint(
                coordX,
                coordY,
                polyline3dContour);

        // check
        if (point3d0.z < 0) {

            Chk.wrt("SHPFallenRocksFromTin0Action::process05 point3d0.z = " + point3d0.z);
        }

        // The nearest contour point sets the downhill direction. The segment from the current
        // position to it is tested against the TIN outline, and a crossing ends the path for every
        // side.
        boolean isIntersect = checkSegmentTile.isSegmentIntersect(
                coordX,
                coordY,
                point3d0.x,
                point3d0.y,
                // no report
                false);

        if (isIntersect) {

            // return no point
            return null;
        }

        if (processSide == PROCESS_SIDE_CENTER) {

            // return one point
            return point3d0;
        }

        // contourLineSpacing
        double contourLineSpacing = this.shpFallenRocksFromTin0Dialog.getContourLineSpacing();

        // The contour one spacing above the current position; a side step that crosses it would
        // pass over ground higher than where it started.
        double contourElevationNext = coordZ + contourLineSpacing;

        // polyline3dContour
        Polyline3d[] polyline3dContourNext = this.getPolyline3dContour(contourElevationNext, triPoint, hashMap);

        // dispersionAngle
        double dispersionAngle = this.shpFallenRocksFromTin0Dialog.getDispersionAngle();

        // The sides start at half the dispersion angle, so left and right together span the full
        // angle around the steepest direction.
        double dispersionAngleHalf = dispersionAngle / 2.0;

        // With a dispersion angle of 30 the tries run through 15, 14.5, ... 0.5 degrees (30
        // tries), and the 31st reaches 0 and falls back to the nearest point. An angle of 0 or
        // less falls back at once, so the loop always ends.
        for (int ii = 0;; ii++) {

            double angleDegree = dispersionAngleHalf - PITCH_DEGREE_05 * ii;

            if (angleDegree <= 0.00001) {

                Chk.wrt("SHPFallenRocksFromTin0Action::process05 return most slope for processSide=" + processSide);

                return point3d0;
            }

            double angleRadian = 0;

            // In Java3D vecmath a positive rotZ angle turns counterclockwise seen from above, so
            // LEFT turns counterclockwise and RIGHT clockwise.
            if (processSide == PROCESS_SIDE_LEFT) {

                angleRadian = Math.toRadians(angleDegree);

            } else if (processSide == PROCESS_SIDE_RIGHT) {

                angleRadian = Math.toRadians(-angleDegree);

            } else {

                ErrorLog.println("SHPFallenRocksFromTin0Action::process05 processSide=" + processSide);

                return null;
            }

            // set inputVector
            Vector3d inputVector = new Vector3d(
                    point3d0.x - coordX,
                    point3d0.y - coordY,
                    0);

            // front direction vector
            inputVector.normalize();

            // rotate
            Matrix3d matrix3d = new Matrix3d();
            // rotZ replaces the matrix with a pure Z rotation, so a new matrix per try carries no
            // earlier turn.
            matrix3d.rotZ(angleRadian);
            matrix3d.transform(inputVector);

            // Casts a 100-unit ray from the current position along the turned direction and takes
            // the hit on the target contour that getIntersectionNear returns; if there is no hit
            // within 100, this angle fails.
            Point4d point4dInBound = Polyline3dUtil.getIntersectionNear(
                    polyline3dContour,
                    coordX,
                    coordY,
                    coordX + SEARCH_LENGTH * inputVector.x,
                    coordY + SEARCH_LENGTH * inputVector.y);

            // A hit is accepted when there is no contour above or the step does not cross it;
            // otherwise the loop narrows the angle and tries again.
            if (point4dInBound != null) {

                // the segment must not cross the contour one step above
                if (polyline3dContourNext == null || Polyline3dUtil.getIntersectionNear(
                        polyline3dContourNext,
                        coordX,
                        coordY,
                        point4dInBound.x,
                        point4dInBound.y) == null) {

                    return new Point3d(
                            point4dInBound.x,
                            point4dInBound.y,
                            point4dInBound.z);
                }
            }
        }
    }

    /**
     * Reads the CSV with row 0 treated as a header and keeps every later row with at least three
     * cells as a DataSet. Returns null, after a report, for a missing file or no usable rows, and
     * without a report when the CSV reader returns null.
     */
    private DataSet[] processOpenCsv(File fileCsv, CheckInfo checkInfo) {

        if (!fileCsv.exists()) {

            super.landReport.report(
                    4,
                    fileCsv.getAbsolutePath() + " ファイルがありません");

            return null;
        }

        // CSVData
        CSVData csvData = CSVDataUtil.readCsvFile(fileCsv, 0, null, super.landReport);

        if (csvData == null) {

            // no report
            return null;
        }

        // Check numbering for this CSV starts at 0, so the entries added in process03 count from
        // 1.
        super.consecutiveChecked = 0;

        int rowCount = csvData.getRowCount();

        ArrayList<DataSet> dataSetList = new ArrayList<DataSet>();

        // Starts at 1 to skip the header row; a file with only a header yields no rows.
        for (int ii = 1; ii < rowCount; ii++) {

            String[] stringCsvRow = csvData.getString(ii);

            // Shorter rows are dropped silently, which guarantees the ID, X and Y cells that
            // DataSet reads.
            if (stringCsvRow != null && stringCsvRow.length >= 3) {

                // removeComma
                StringUtil.removeComma(stringCsvRow);

                dataSetList.add(new DataSet(stringCsvRow));
            }
        }

        if (dataSetList.isEmpty()) {

            super.landReport.report(
                    4,
                    fileCsv.getAbsolutePath() + " 有効な行がありません");

            return null;
        }

        // convert to array
        Object[] objDataSet = dataSetList.toArray();

        DataSet[] dataSet = new DataSet[objDataSet.length];

        // array copy
        System.arraycopy(objDataSet, 0, dataSet, 0, objDataSet.length);

        super.landReport.reportOpen(
                fileCsv,
                "座標が定義されている行数=" + dataSet.length);

        return dataSet;
    }

    /**
     * Returns true when the last searchLength of the path, summed as 2D length from the end
     * backwards, has every segment flatter than angleDegree. A single steeper segment within that
     * stretch returns false, as does a path whose total length is shorter.
     */
    private boolean processCheckExit(Polyline3d polyline3d, double angleDegree, double searchLength) {

        int size = polyline3d.size();

        // One point has no segment to measure, so a fresh path never exits here.
        if (size < 2) {

            return false;
        }

        double[] coordX = polyline3d.getX();

        double[] coordY = polyline3d.getY();

        double[] coordZ = polyline3d.getZ();

        double angleLength = 0;

        int ii = 0;

        // walk back segment by segment from the last point
        for (ii = size - 2; ii >= 0; ii--) {

            // The differences run from the later point back to the earlier one, so a downhill
            // segment gives a positive differenceZ.
            double differenceX = coordX[ii] - coordX[ii + 1];
            double differenceY = coordY[ii] - coordY[ii + 1];
            double differenceZ = coordZ[ii] - coordZ[ii + 1];

            double length2D = Math.sqrt(differenceX * differenceX + differenceY * differenceY);
            double differenceMax = differenceZ;

            // Slope of the segment in degrees from its drop over its 2D length; a drop of 2 over 8
            // gives about 14.0.
            double angleRadian = Math.atan2(differenceMax, length2D);
            double angleDegree2 = Math.toDegrees(angleRadian);

            // With angleDegree 30 and searchLength 20, segments from the end of 8 m dropping 2
            // (14.0), 8 m dropping 3 (20.6) and 6 m dropping 1 (9.5) add up to 8, 16 and 22, so
            // the path exits. Had the middle one dropped 5 (32.0), the check would return false
            // there.
            if (angleDegree2 >= angleDegree) {

                return false;
            }

            angleLength += length2D;

            // The segment that crosses searchLength counts in full, so the flat stretch can be
            // longer than searchLength.
            if (angleLength >= searchLength) {

                return true;
            }
        }

        return false;
    }

    /**
     * Writes every cached contour into the DXF file named in the dialog, adding ".dxf" when the
     * name has no such extension. Nothing is written when the cache is empty, when no path is set
     * or when no polyline was added.
     */
    private void processSaveDxfContour(HashMap<?, ?> hashMap) {

        int meshObjectCount = 0;

        if (hashMap.isEmpty()) {

            return;
        }

        // saveDxfContour
        String saveDxfContour = this.shpFallenRocksFromTin0Dialog.getSaveDxfContour();

        if (saveDxfContour == null || saveDxfContour.length() == 0) {

            return;
        }

        if (!StringUtil.isSameExtension(saveDxfContour, "dxf")) {

            saveDxfContour += ".dxf";
        }

        File fileSaveDxf = new File(saveDxfContour);

        DXFData dxfData = new DXFData(null, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());

        dxfData.addLayer("0", 7, 0);

        // Each cache value is one level's array of contour polylines; clones go into the DXF so
        // the cache itself is not handed over.
        Object[] objPolyline3d = hashMap.values().toArray();

        for (int ii = 0; ii < objPolyline3d.length; ii++) {

            Polyline3d[] polyline3d = (Polyline3d[]) objPolyline3d[ii];

            for (int jj = 0; jj < polyline3d.length; jj++) {

                dxfData.addPolyline((Polyline3d) polyline3d[jj].clone(), LAYER_NAME_CENTER);
                meshObjectCount++;
            }
        }

        if (meshObjectCount > 0) {

            dxfData.updateDataRect();

            boolean testKoukaidoku = false;

            // without license the output data is altered
            if (!super.hasLicense) {

                testKoukaidoku = true;
            }

            // testKoukaidoku is passed on to the writer, which alters the data when there is no
            // license.
            boolean isSuccess = dxfData.writeToFile(
                    fileSaveDxf.getAbsolutePath(),
                    null,
                    testKoukaidoku,
                    super.landReport);

            if (isSuccess) {

                // reportSave
                super.landReport.reportSave(
                        fileSaveDxf,
                        "ポリライン数 = " + Fmt.insertComma(meshObjectCount));
            }
        }
    }

    /**
     * Writes one row's three paths into a DXF, one per layer. Paths with fewer than two vertices
     * are left out, and no file is written when all three are left out.
     */
    private void processSaveDxfPolyline(
            DataSet dataSet,
            Polyline3d polyline3dC,
            Polyline3d polyline3dL,
            Polyline3d polyline3dR,
            File fileSaveDxf) {

        DXFData dxfData = new DXFData(null, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());

        dxfData.addLayer("0", 7, 0);
        dxfData.addLayer(LAYER_NAME_CENTER, 7, 0);
        dxfData.addLayer(LAYER_NAME_LEFT, 7, 0);
        dxfData.addLayer(LAYER_NAME_RIGHT, 7, 0);

        int meshObjectCount = 0;

        if (polyline3dC != null && polyline3dC.size() >= 2) {

            dxfData.addPolyline((Polyline3d) polyline3dC.clone(), LAYER_NAME_CENTER);
            meshObjectCount++;
        }

        if (polyline3dL != null && polyline3dL.size() >= 2) {

            dxfData.addPolyline((Polyline3d) polyline3dL.clone(), LAYER_NAME_LEFT);
            meshObjectCount++;
        }

        if (polyline3dR != null && polyline3dR.size() >= 2) {

            dxfData.addPolyline((Polyline3d) polyline3dR.clone(), LAYER_NAME_RIGHT);
            meshObjectCount++;
        }

        if (meshObjectCount > 0) {

            dxfData.updateDataRect();

            boolean testKoukaidoku = false;

            // without license the output data is altered
            if (!super.hasLicense) {

                testKoukaidoku = true;
            }

            boolean isSuccess = dxfData.writeToFile(
                    fileSaveDxf.getAbsolutePath(),
                    null,
                    testKoukaidoku,
                    super.landReport);

            if (isSuccess) {

                // reportSave
                super.landReport.reportSave(
                        fileSaveDxf,
                        "ポリライン数 = " + Fmt.insertComma(meshObjectCount));
            }
        }
    }

    /**
     * Writes one SHP for a CSV with a record per row, using shape type 13, which is PolyLineZ in
     * the shapefile format. The text ID field always exists, and the five numeric fields are added
     * only when the dialog enables them with a non-empty name. A .prj for the chosen coordinate
     * system is written only after the SHP write succeeds.
     */
    private void processSaveShpPolyline(
            DataSet[] dataSet,
            File fileSaveShp) {

        // attributeName
        String[] attributeName = new String[1];
        char[] attributeType = new char[1];
        int[] attributeLength = new int[1];
        int[] attributeDigitDecimal = new int[1];
        int[] attributeFlag = new int[1];
        int[] attributeNativeId = new int[1];
        attributeName[0] = FIELD_NAME_ID;
        attributeType[0] = 'C';
        attributeLength[0] = 254;

        SHPData shpData = new SHPData(
                13,
                fileSaveShp.getName(),
                fileSaveShp.getAbsolutePath(),
                attributeName,
                attributeType,
                attributeLength,
                attributeDigitDecimal,
                attributeFlag,
                attributeNativeId,
                super.landReport);

        shpData.setEditable();

        String fieldNameElevMax = null;
        String fieldNameElevMin = null;
        String fieldNameElevDiff = null;
        String fieldNameDistance2D = null;
        String fieldNameTiltAngle = null;

        if (this.shpFallenRocksFromTin0Dialog.isFieldNameElevMax()) {

            // fieldNameElevMax
            fieldNameElevMax = this.shpFallenRocksFromTin0Dialog.getFieldNameElevMax();

            // An enabled field with an empty name is set back to null, so it is neither appended
            // here nor filled in the record loop.
            if (fieldNameElevMax != null && fieldNameElevMax.length() > 0) {

                shpData.appendAttribute(fieldNameElevMax, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);

            } else {

                fieldNameElevMax = null;
            }
        }

        if (this.shpFallenRocksFromTin0Dialog.isFieldNameElevMin()) {

            // fieldNameElevMin
            fieldNameElevMin = this.shpFallenRocksFromTin0Dialog.getFieldNameElevMin();

            if (fieldNameElevMin != null && fieldNameElevMin.length() > 0) {

                shpData.appendAttribute(fieldNameElevMin, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);

            } else {

                fieldNameElevMin = null;
            }
        }

        if (this.shpFallenRocksFromTin0Dialog.isFieldNameElevDiff()) {

            // fieldNameElevDiff
            fieldNameElevDiff = this.shpFallenRocksFromTin0Dialog.getFieldNameElevDiff();

            if (fieldNameElevDiff != null && fieldNameElevDiff.length() > 0) {

                shpData.appendAttribute(fieldNameElevDiff, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);

            } else {

                fieldNameElevDiff = null;
            }
        }

        if (this.shpFallenRocksFromTin0Dialog.isFieldNameDistance2D()) {

            // fieldNameDistance2D
            fieldNameDistance2D = this.shpFallenRocksFromTin0Dialog.getFieldNameDistance2D();

            if (fieldNameDistance2D != null && fieldNameDistance2D.length() > 0) {

                shpData.appendAttribute(fieldNameDistance2D, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);

            } else {

                fieldNameDistance2D = null;
            }
        }

        if (this.shpFallenRocksFromTin0Dialog.isFieldNameTiltAngle()) {

            // fieldNameTiltAngle
            fieldNameTiltAngle = this.shpFallenRocksFromTin0Dialog.getFieldNameTiltAngle();

            if (fieldNameTiltAngle != null && fieldNameTiltAngle.length() > 0) {

                shpData.appendAttribute(fieldNameTiltAngle, 'N', FIELD_LENGTH_6, DECIMAL_PLACE_1, null);

            } else {

                fieldNameTiltAngle = null;
            }
        }

        int recordCount = 0;

        // Every row gets a record, including rows off the TIN, whose numeric fields hold the 0.0
        // defaults from DataSet.
        for (int ii = 0; ii < dataSet.length; ii++) {

            SHPRecord shpRecord = shpData.createNewRecord();

            shpRecord.setAttributeString(FIELD_NAME_ID, dataSet[ii].getIDWithoutNull());

            if (fieldNameElevMax != null) {

                shpRecord.setAttributeDouble(fieldNameElevMax, dataSet[ii].elevationMax);
            }

            if (fieldNameElevMin != null) {

                shpRecord.setAttributeDouble(fieldNameElevMin, dataSet[ii].elevationMin);
            }

            if (fieldNameElevDiff != null) {

                shpRecord.setAttributeDouble(fieldNameElevDiff, dataSet[ii].elevationMax - dataSet[ii].elevationMin);
            }

            if (fieldNameDistance2D != null) {

                shpRecord.setAttributeDouble(fieldNameDistance2D, dataSet[ii].distance2D);
            }

            if (fieldNameTiltAngle != null) {

                shpRecord.setAttributeDouble(fieldNameTiltAngle, dataSet[ii].getTiltAngle());
            }

            // A point off the TIN has no paths (setPolyline3d sets all three together).
            if (dataSet[ii].polyline3dC != null) {

                // addPolyline3d
                SHPRecordUtil.addPolyline3d(shpRecord, dataSet[ii].polyline3dC);

                // addPolyline3d
                SHPRecordUtil.addPolyline3d(shpRecord, dataSet[ii].polyline3dL);

                // addPolyline3d
                SHPRecordUtil.addPolyline3d(shpRecord, dataSet[ii].polyline3dR);
            }

            shpData.addRecord(shpRecord);

            recordCount++;
        }

        boolean testKoukaidoku = false;

        // without license the output data is altered
        if (!super.hasLicense) {

            testKoukaidoku = true;
        }

        // writeShpFile
        boolean isSuccess = SHPWriteUtil.writeShpFile(
                shpData,
                fileSaveShp,
                super.landReport,
                "レコード数=" + Fmt.insertComma(recordCount),
                testKoukaidoku);

        if (isSuccess) {

            // coordSystemNumber
            int coordSystemNumber = this.shpFallenRocksFromTin0Dialog.getCoordSystemNumber();

            PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, super.landReport);
        }
    }

    /**
     * Saves one row's three paths as 2D polylines in a KML named with the row ID, passing the
     * plane rectangular coordinate system number from the dialog to KMLSaveUtil.
     */
    private void processSaveKmlPolyline(
            DataSet dataSet,
            Polyline3d polyline3dC,
            Polyline3d polyline3dL,
            Polyline3d polyline3dR,
            File fileSaveKml) {

        String id = dataSet.getIDWithoutNull();

        Polyline2d[] polyline2d2d = new Polyline2d[] {
                polyline3dC.createPolyline2d(),
                polyline3dL.createPolyline2d(),
                polyline3dR.createPolyline2d(),
        };

        KMLSaveUtil.saveKmlFile(
                id,
                polyline2d2d,
                this.shpFallenRocksFromTin0Dialog.getCoordSystemNumber(),
                fileSaveKml,
                super.landReport);
    }

    /**
     * Returns the cached contour polylines for this elevation, or cuts them from triPoint and
     * caches them. The key holds only the elevation, so a contour cached from one tile is returned
     * for any later request at that level, even when a later CSV loaded a different tile in expand
     * mode.
     */
    private Polyline3d[] getPolyline3dContour(double contourElevation, TriPoint[] triPoint, HashMap<String, Polyline3d[]> hashMap) {

        String key = this.createKey(contourElevation);

        Polyline3d[] polyline3d = hashMap.get(key);

        if (polyline3d != null) {

            return polyline3d;
        }

        // Null results are not stored, so a level with no contour returns null each time, after a
        // new build attempt.
        polyline3d = ContourCreatorUtil.createContour0(triPoint, contourElevation);

        if (polyline3d == null) {

            Chk.wrt("SHPFallenRocksFromTin0Action::getPolyline3dContour polyline3d is null" + " for elevation = " + contourElevation);

            return null;
        }

        hashMap.put(key, polyline3d);

        return polyline3d;
    }

    /**
     * Formats the elevation with three decimals, so levels computed as z2 - spacing * (ii + 1)
     * that differ only in float noise share one cache entry.
     */
    private String createKey(double z) {

        return Fmt.fmt(z, DECIMAL_PLACE_3);
    }
}
