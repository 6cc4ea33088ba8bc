/*
 * Splits one or more LAS point-cloud files into map-sheet tiles and writes one LAS file per sheet.
 * The reused dialog supplies the input path, coordinate system, map level, output folder and
 * options, so processDialog or processDialogForBatch must run before process00. From there control
 * runs process00 → process01 → process02 → process03 → process04 → process05 → processSaveLas.
 * Along the way it lists and reads the LAS files, builds the union of their extents and asks
 * SheetUtil for every sheet covering it. For each sheet it gathers the points from each
 * overlapping file and saves them as sheetName.las. The inherited progress fields are rewritten in
 * each loop, checkInfo gets one entry per file read, and checkInfo1 gets one per sheet saved.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

/**
 * LASを図郭ごとに分割するアクションクラス。
 */
public class LASToSheetLas0Action extends WelraTroAction {

    /** 本クラスのserialVersionUID */
    private static final long serialVersionUID = 1L;

    /** メニューの名前 */
    private static final String MENU_NAME = "LASを図郭別に分割";
    
    /** LAS分割ダイアログ */
    private LASToSheetLas0Dialog lasToSheetLas0Dialog = null;

    /**
     * メニュー、ツールバーから呼び出されるアクションクラスのコンストラクター。
     * @param        flagLarge        true : 大きい表示、false : 小さい表示
     * @param        appMediator        調停クラス
     */
    public LASToSheetLas0Action(boolean flagLarge, AppMediator appMediator) {
        super(MENU_NAME, flagLarge, appMediator);
    }

    /**
     * ライセンスの確認処理を行う。
     */
    private void processCheckLicense() {

        // hasLicense becomes true when either check passes; nothing here resets it to false, so a
        // true value from an earlier call is kept.
        if (OptOpt.option_tgt_co_jp_20170501()) {
            hasLicense = true;
        }

        OptOpt.optionAerotech();

        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }

    }

    /**
     * ダイアログでの処理を行う。
     * アクションの処理時に呼び出される。
     * @return                true : OKボタンの処理を行う、false : OKボタンの処理を行わない（キャンセルボタンの処理を行う）
     */
    @Override
    public boolean processDialog() {

        // Without a license the user must confirm going on, because some data will not be saved;
        // declining cancels the action before any dialog is shown.
        processCheckLicense();

        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
                return false;
            }
        }

        String className = Util.getClassName();

        LandFrame parentFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on the first call; later calls only
        // reinitialize it, so the position the user left it in is kept.
        if (lasToSheetLas0Dialog == null) {
            lasToSheetLas0Dialog = new LASToSheetLas0Dialog(MENU_NAME, className, null, appMediator);
            lasToSheetLas0Dialog.initialize();
            lasToSheetLas0Dialog.pack();
            lasToSheetLas0Dialog.setLocationToCenter(parentFrame);
        } else {
            lasToSheetLas0Dialog.initialize();
        }

        lasToSheetLas0Dialog.setVisible(true);
        // A dialog closed without OK cancels the action, so no processing starts.
        if (!lasToSheetLas0Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * バッチでの処理を行う。
     * バッチファイルから、ダイアログの情報を入力する。
     * @param        batchFile        LANDのバッチファイル、ここから必要な情報を読み込む
     * @param        landReport        メッセージの出力
     */
    public void processDialogForBatch(File batchFile, Reportable landReport) {

        // Unlike processDialog, the batch path never asks for confirmation and never shows the
        // dialog; its values come from the batch file instead.
        processCheckLicense();

        String className = Util.getClassName();

        LandFrame parentFrame = appMediator.getLandFrame();
        if (lasToSheetLas0Dialog == null) {
            lasToSheetLas0Dialog = new LASToSheetLas0Dialog(MENU_NAME, className, batchFile, appMediator);
            lasToSheetLas0Dialog.initialize();
            lasToSheetLas0Dialog.pack();
            lasToSheetLas0Dialog.setLocationToCenter(parentFrame);
        } else {
            // An existing dialog must be pointed at the new batch file before initialize rereads
            // its values; a fresh dialog gets the batch file through its constructor.
            lasToSheetLas0Dialog.updateIni(true, batchFile);
            lasToSheetLas0Dialog.initialize();
        }
    }

    /**
     * 分割の処理を開始する。
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d batchLimitRect3d) {
        // Returns true whatever happens downstream; failures are only written to landReport.
        process01(checkInfo, checkInfo1, batchLimitRect3d);
        return true;
    }

    /**
     * ライセンスが設定されていなければ報告して、処理を続ける。
     * @param         checkInfo                        チェック情報情報
     * @param         checkInfo1                       チェック情報情報
     * @param         batchLimitRect3d                 バッチでのデータのみの範囲
     * @see	LASToSheetLas0Action#process00
     */
    public void process01(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d batchLimitRect3d) {

        // A missing license is reported but does not stop processing; hasLicense is later handed
        // to the LAS writer, which decides what is saved.
        if (!hasLicense) {
            landReport.report(4, menuName + " - ライセンスが設定されていません");
        }

        process02(checkInfo, checkInfo1, batchLimitRect3d);
    }

    /**
     * ダイアログで入力されたファイルが存在するか確認する。
     */
    public void process02(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d batchLimitRect3d) {

        // 入力、LASファイル
        String laspath1 = lasToSheetLas0Dialog.getOpenLas();
        // A null or empty input path, or one that does not exist, ends processing before any file
        // is read.
        if (laspath1 == null || laspath1.length() == 0) {
            landReport.report(4, "入力ファイルが指定されていません");
            return;
        }
        File file1 = new File(laspath1);
        if (!file1.exists()) {
            landReport.report(4, file1.getAbsolutePath() + "がありません");
            return;
        }

        // LASファイルを取得する
        File[] lasFiles = LASFileUtil.listupLasFiles(file1, landReport);
        // A null list means no usable LAS files were found, and processing stops here.
        if (lasFiles == null) {
            return;
        }

        // 座標系を取得する
        int coordSystemNumber = lasToSheetLas0Dialog.getCoordSystemNumber();

        // 地図情報レベルを取得する
        int mapLevel = lasToSheetLas0Dialog.getMapLevel();

        landReport.report(3, "平面直角座標系 = " + coordSystemNumber);
        landReport.report(3, "地図情報レベル = " + mapLevel);

        // 保存LASファイル
        String laspath3 = lasToSheetLas0Dialog.getSaveLas();
        // The output folder must be given and must already exist; it is not created here.
        if (laspath3 == null || laspath3.length() == 0) {
            landReport.report(4, "lasの保存フォルダが指定されていません");
            return;
        }
        File file3 = new File(laspath3);
        if (!file3.exists()) {
            landReport.report(4, "lasの保存フォルダ「" + file3.getAbsolutePath() + "」がありまえん");
            return;
        }

        TriPointTile demTriPointTile = null;

        // The DEM is loaded only when its option is on and a path is given. With the option on but
        // an empty path, demTriPointTile stays null and the split goes ahead without it. A failed
        // load stops everything.
        if (lasToSheetLas0Dialog.isOpenFile()) {
            // 3次元点群のファイルを読み込む
            String dempath2 = lasToSheetLas0Dialog.getOpenFile();
            if (dempath2 != null && dempath2.length() > 0) {
                demTriPointTile = DifferentExtensions.createTriPointTile(2, dempath2, coordSystemNumber, checkInfo, appMediator);
                if (demTriPointTile == null) {
                    return;
                }
            }
        }

        process03(lasFiles, demTriPointTile, file3, checkInfo, checkInfo1, batchLimitRect3d);
    }

    /**
     * LASを分割して保存する。
     * @param        lasFiles                        読み込むLASファイル
     * @param        demTriPointTile                 3次元点群
     * @param        file3                           LASの保存フォルダ
     * @param        checkInfo                       チェック情報
     * @param        checkInfo1                      チェック情報
     * @param        batchLimitRect3d                バッチでのデータのみの範囲
     */
    public void process03(File[] lasFiles, TriPointTile demTriPointTile, File file3, CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d batchLimitRect3d) {

        // Null means no file produced LAS data. The range message is given only when a DEM was
        // used, since then the empty result is put down to the DEM's range.
        DataSet[] dataSet0 = createDataSet0(lasFiles, demTriPointTile, checkInfo, checkInfo1);
        if (dataSet0 == null) {
            if (demTriPointTile != null) {
                landReport.report(4, "指定範囲内にLASのポイントがありません");
            }
            Chk.wrt("LASToSheetLas0Action::process03 dataSet0 is null");
            return;
        }

        process04(dataSet0, demTriPointTile, file3, checkInfo1);
    }

    /**
     * 図郭を計算して、LASを分割して保存する。
     * @param        dataSet0                       LASデータ
     * @param        demTriPointTile                DEM
     * @param        file3                          LASの保存フォルダ
     * @param        checkInfo1                     CheckInfo
     */
    private void process04(DataSet[] dataSet0, TriPointTile demTriPointTile, File file3, CheckInfo checkInfo1) {

        // The sheet search area is the 2D union of each file's extent. For example, files spanning
        // x 0–100 and x 200–300 give 0–300, so sheets over the gap are also listed; process05 then
        // skips them because they hold no points.
        Rect2d rect2d = new Rect2d();
        // LASの範囲を図郭の計算範囲として最大範囲を求める
        for (int ii = 0; ii < dataSet0.length; ii++) {
            Rect3d rect3dLas = dataSet0[ii].rect3dLas;
            rect2d.expand(rect3dLas);
        }

        Chk.wrt("LASToSheetLas0Action:: process04 rect2d " + rect2d.toString());

        // 入力された座標系と地図情報レベルで、LASの範囲にあたるすべての図郭のリストを取得する
        SheetSet[] sheetSet = SheetUtil.calcSheetRect(
                                        lasToSheetLas0Dialog.getCoordSystemNumber(),
                                        lasToSheetLas0Dialog.getMapLevel(),
                                        lasToSheetLas0Dialog.isMapLevel2500Four(),
                                        false,
                                        rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, landReport);
        // A null result ends the split with a hint to check the coordinate system, since sheets
        // could not be derived from the LAS extent.
        if (sheetSet == null) {
            Chk.wrt("LASToSheetLas0Action::process04 null stirng");
            landReport.report(3, "LASの範囲から図郭が計算できません、平面直角座標系の指定を確認してください");
            return;
        }

        Chk.wrt("LASToSheetLas0Action:: process04 sheetSet.length = " + sheetSet.length);

        // The progress counters now count sheets, replacing the per-file counts set while reading.
        measureCountAll = sheetSet.length;

        for (int ii = 0; ii < sheetSet.length; ii++) {

            measureCountCurrent = ii;
            measureString0 = "図郭 " + (ii + 1) + " / " + sheetSet.length + " " + sheetSet[ii].getSheetName();

            process05(dataSet0, demTriPointTile, sheetSet[ii], file3, checkInfo1);

            appMediator.showReportLastRow();
            appMediator.updateMemoryStatus();
        }
    }

    /**
     * 指定された図郭のLASを作成して保存する。
     * @param        dataSet0                                 LASデータ
     * @param        demTriPointTile                          DEM
     * @param        sheetSet                                 計算した図郭
     * @param        file3                                    LASの保存フォルダ
     * @param        checkInfo1                               CheckInfo
     */
    private void process05(DataSet[] dataSet0, TriPointTile demTriPointTile, SheetSet  sheetSet, File file3, CheckInfo checkInfo1) {

        // Each sheet's rectangle is used both to pick overlapping files and to select their
        // points.
        Rect2d rect2d1 = sheetSet.getRect2dSheet();
        String sheetName = sheetSet.getSheetName();

        Chk.wrt("LASToSheetLas0Action::process05 sheetName = " + sheetName);

        // 図郭に含まれているポイントを各LASからすべて集める
        LASHeader lasHeader = null;
        // A fresh list is built for each sheet and presized to ten million points, so the points
        // of all overlapping files can be appended without repeated growth.
        ArrayList<LASPoint> pointListAll = new ArrayList<LASPoint>(10000_000); // 1000万ポイント

        for (int ii = 0; ii < dataSet0.length; ii++) {

            // LASの範囲が図郭と重なるとき
            Rect2d rect2d0 = dataSet0[ii].lasData.getRect2d();

            // The cheap bounding-rectangle test skips files lying wholly outside the sheet before
            // any per-point selection.
            if (rect2d0.isIntersect(rect2d1)) {

                // Points of this file inside the sheet are appended to the shared pointListAll;
                // the returned count is used only to choose the header.
                int sheetPointSize = dataSet0[ii].lasData.getLasPointSheet(rect2d1, pointListAll);

                Chk.wrt("LASToSheetLas0Action::process05 base sheetName = " + sheetName + " ii=" + ii + " " + dataSet0[ii].fileOpenLas.getName()  + " " + sheetPointSize);

                // The header comes from the first file that contributes points; later files'
                // headers are not merged. With files A (0 points in the sheet), B (5) and C (3),
                // B's header is used.
                if (sheetPointSize > 0 && lasHeader == null) {
                    lasHeader = dataSet0[ii].lasData.getLasHeader();
                }
            }
        }

        int pointSize0 = pointListAll.size();
        Chk.wrt("LASToSheetLas0Action::process05 sheetName = " + sheetName + " size0 = " + Fmt.insertComma(pointSize0));

        // A sheet with no points writes no file. This also guarantees lasHeader is non-null
        // whenever processSaveLas is called.
        if (pointSize0 == 0) {
            return;
        }

        // The writer takes an array, so the gathered list is converted before saving.
        LASPoint[] pointsAll = LASPointUtil.systemArraycopy(pointListAll);

        // The output file name is the sheet name plus .las, inside the chosen output folder.
        File  fileSaveLas = new File(file3, sheetName + ".las");
        processSaveLas(pointsAll, lasHeader, fileSaveLas, checkInfo1);
    }

    /** LASファイルのデータ */    private class DataSet {
        /** LASファイル */
        File fileOpenLas;
        /** LASデータ */
        LASData lasData;
        /** LASファイルの範囲(m) */
        Rect3d rect3dLas;

        /**
         * コンストラクタ。
         */
        DataSet(File fileOpenLas, LASData lasData) {
            this.fileOpenLas = fileOpenLas;
            this.lasData = lasData;
            // The extent is cached when the entry is built, and process04 takes its union.
            // process05 instead asks lasData for a fresh 2D rectangle for its overlap test.
            this.rect3dLas = lasData.getRect3d();
        }
    }

    /**
     * LASデータを読み込む。
     * @param          lasFiles                読み込むLASファイル
     * @param          demTriPointTile         3次元点群
     * @param          checkInfo		     チェック情報
     * @param          checkInfo1		     チェック情報
     * @return         LASデータ、配列の長さが0のときnullを返す
     */
    private DataSet[] createDataSet0(File[] lasFiles, TriPointTile demTriPointTile, CheckInfo checkInfo, CheckInfo checkInfo1) {

        // Sized for the case where every file reads successfully.
        ArrayList<DataSet> dataSetList = new ArrayList<DataSet>(lasFiles.length);

        // The progress total is the number of files while reading; process04 resets it to the
        // sheet count.
        measureCountAll = lasFiles.length;

        // LAS の読み込み
        for (int ii = 0; ii < lasFiles.length; ii++) {

            measureCountCurrent = ii;
            measureString0 = "" + (ii + 1) + " / " + lasFiles.length + " " + lasFiles[ii].getAbsolutePath();

            // Each file is read whole into memory, with the DEM tile (possibly null) passed to the
            // reader.
            LASData lasData = LASReaderUtil.readLasFile(lasFiles[ii], demTriPointTile, landReport, false, appMediator.getLandFrame());

            // A file that cannot be read is skipped with only a debug log, and the loop goes on
            // with the next file.
            if (lasData == null) {
                Chk.wrt("LASToSheetLasAction::createDataSet0 null lasData ii=" + ii);
            } else {
                DataSet dataSet1 = createDataSet1(lasFiles[ii], lasData, checkInfo);
                dataSetList.add(dataSet1);

                // チェック情報を追加
                Polyline3d rect3dBox = dataSet1.rect3dLas.createPolyline3dBox1();
                Point3d point3dLas = dataSet1.rect3dLas.createPoint3d();
                // Entries are numbered by file position ii+1, so the numbering has gaps where a
                // file failed to read.
                checkInfo.addInfo(ii + 1, lasFiles[ii].getName() + " 点数=" + Fmt.fmt(dataSet1.lasData.getPointSize()), rect3dBox, point3dLas, rect3dBox);

                appMediator.showReportLastRow();
                appMediator.updateMemoryStatus();
            }

        } // for (int ii...

        // Returns null rather than an empty array; process03 treats null as "nothing to split".
        if (dataSetList.isEmpty()) {
            return null;
        }

        // toArray gives Object[], so the elements are copied into a DataSet[] of the same length.
        Object[] dataSetList0 = dataSetList.toArray();
        DataSet[] dataSet0 = new DataSet[dataSetList0.length];
        System.arraycopy(dataSetList0, 0, dataSet0, 0, dataSetList0.length);

        // LASのポイントの総数を数える
        int pointAllSize = 0;
        // The total is only reported; it does not limit or steer the split.
        for (int ii = 0; ii < dataSet0.length; ii++) {
            pointAllSize += dataSet0[ii].lasData.getPointSize();
        }
        landReport.report(3, "LASのポイントの総数  = " + Fmt.insertComma(pointAllSize));
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();

        return dataSet0;
    }

    /**
     * LASファイルとLASデータから DataSet を作成する。
     * @param         inputLasDir        LASファイル
     * @param         lasData            lasデータ
     * @param         checkInfo          CheckInfo
     * @return        LASファイルのデータ
     */
    private DataSet createDataSet1(File inputLasDir, LASData lasData, CheckInfo checkInfo) {

        // Wraps the file and its data; the extent is taken inside the DataSet constructor.
        return new DataSet(inputLasDir, lasData);
    }

    /**
     * 図郭のLAS点群を保存して、チェック情報を追加する。
     * @param         lasPoints                LAS点群データ
     * @param         lasHeader                LASヘッダー
     * @param         lasFile1                       LAS保存ファイル
     * @param         checkInfo                CheckInfo
     */
    private void processSaveLas(LASPoint[] lasPoints, LASHeader lasHeader, File lasFile1, CheckInfo checkInfo) {

        // LASの保存の処理をする
        byte[] generationSoftWare = null;
        // The source header's generation-software field is carried over only when the dialog asks
        // for it; otherwise null goes to the writer.
        if (lasToSheetLas0Dialog.isGenerationSoftwareOpen()) {
            generationSoftWare = lasHeader.getGenerationSoftware0();
        }
        long numberOfVariableLengthRecords = 0;
        byte[] variableLengthRecords = null;
        // Variable-length records are copied only when that option is on; otherwise the writer
        // gets a count of 0 and null records.
        if (lasToSheetLas0Dialog.isVariableLengthRecords()) {
            numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
            variableLengthRecords = lasHeader.getVariableLengthRecord();
        }
        // The point data format is always taken from the chosen source header.
        int pointDataFormatID1 = lasHeader.getPointDataFormatID1();

        measureString0 = "保存 " + lasFile1.getAbsolutePath();
        LASWriter lasWriter = new LASWriter();
        // The license flag and this action are passed to the writer, which uses them while saving;
        // a positive result counts as a successful save.
        int saveResult = lasWriter.saveLasFile1(lasHeader, lasPoints, generationSoftWare, numberOfVariableLengthRecords, pointDataFormatID1, variableLengthRecords, lasFile1, this.hasLicense, this);

        // Only a successful save is reported with its point count, but the check entry below is
        // added either way.
        if (saveResult > 0) {
            landReport.reportSave(lasFile1,  "点数=" + Fmt.insertComma(lasPoints.length));
        }
        appMediator.showReportLastRow();

        // チェック情報を追加
        Rect3d rect3d1 = new Rect3d();
        rect3d1.expand(lasPoints);
        Polyline3d rect3dBox = rect3d1.createPolyline3dBox1();
        Point3d point3dLas = rect3d1.createPoint3d();

        // consecutiveConfirm is an inherited counter that is advanced once per saved sheet to
        // number the entries in checkInfo1.
        consecutiveConfirm +=1;
        checkInfo.addInfo(consecutiveConfirm, lasFile1.getName() + " 点数=" + Fmt.insertComma(lasPoints.length), rect3dBox, point3dLas, rect3dBox);
    }

}
