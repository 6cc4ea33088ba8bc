/*
 * Splits LAS point clouds into one LAS file per third-level mesh: each point's plane coordinates
 * are converted to latitude and longitude, and the point is grouped by the mesh that contains it.
 * After the dialog runs, process00 leads through process01 to process04, which checks the input
 * and output paths and then takes one of two paths. The fast path, process10, reads every file
 * once and holds every point in a map keyed by mesh code. The slow path, process20, goes mesh by
 * mesh and re-reads each file whose header overlaps the mesh. Both paths send points through the
 * processLasPoint callback, which picks its mode by which shared field is non-null, and both end
 * with processSaveLas per mesh and an optional KML of the mesh extents.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.BLMeshCodeUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASから三次メッシュ別LAS
 * 
 */
public class LASToThirdMesh0Action extends WelraTroAction implements LASPointProcessable {

    private static final long serialVersionUID = 1L;

    /**
     * Used as the dialog title, the confirm-dialog title and the label passed to the superclass
     * constructor.
     */
    private static final String MENU_NAME = "LASから三次メッシュ別LAS";

    private LASToThirdMesh0Dialog lasToThirdMesh0Dialog;

    /**
     * Mesh level passed to BLMeshCodeUtil.createBlMeshCode in the slow path.
     */
    private static final int DEGREE_NUMBER_3 = 3;

    /**
     * Plane rectangular coordinate system number read from the dialog in process02; every XY to BL
     * conversion and the transform back for confirm info depend on it, so it must be set before
     * any file is read.
     */
    private int coordSystemNumber;

    /**
     * Mesh code string to DataSet map; non-null only while process10 runs, which tells
     * processLasPoint to use fast-mode grouping.
     */
    private HashMap hashMapDataSet;

    /**
     * The single mesh being filled in slow mode; non-null only inside one iteration of process20,
     * and processLasPoint checks it only when hashMapDataSet is null.
     */
    private DataSet dataSet_private;

    /**
     * Latitude and longitude rectangle of dataSet_private's mesh, tested against each point in
     * slow mode; set and cleared together with dataSet_private.
     */
    private Rect2d rect2d_bl_private;

    /**
     * コンストラクタ
     * 
     * @param v_enabled     有効なら true
     * @param v_appMediator アプリケーションのメディエイター
     */
    public LASToThirdMesh0Action(final boolean v_enabled, final AppMediator v_appMediator) {
        super(MENU_NAME, v_enabled, v_appMediator);
    }

    /**
     * processCheckLicense
     */
    private void processCheckLicense() {

        // Either of two independent checks can set the inherited hasLicense flag; neither one
        // resets it to false here.
        if (OptOpt.option_nais21_co_jp_20241219()) {
            hasLicense = true;
        }

        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /** {@inheritDoc} ダイアログの処理 */
    @Override
    public boolean processDialog() {

        processCheckLicense();

        // Without the flag the user is asked to go on with some output information altered;
        // declining ends the action before the dialog is shown.
        if (hasLicense == false) {
            final String title = MENU_NAME;
            final String message = "ライセンスが設定されていないので、一部の情報を改変します";
            if (appMediator.showConfirmDialog(title, message) == false) {
                return false;
            }
        }

        final String className = Util.getClassName();
        final String title = MENU_NAME;
        final LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once, with no ini file; later runs reuse it
        // and only call initialize again.
        if (lasToThirdMesh0Dialog == null) {
            lasToThirdMesh0Dialog = new LASToThirdMesh0Dialog(title, className, null, appMediator);
            lasToThirdMesh0Dialog.initialize();
            lasToThirdMesh0Dialog.pack();
            lasToThirdMesh0Dialog.setLocationToCenter(landFrame);
        } else {
            lasToThirdMesh0Dialog.initialize();
        }
        lasToThirdMesh0Dialog.setVisible(true);
        if (lasToThirdMesh0Dialog.isOK() == false) {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} ダイアログの処理(バッチ処理) */
    public void processDialogForBatch(final File iniFile, final Reportable reportable) {
        // Batch mode runs the same license check but never prompts and never shows the dialog, so
        // an unlicensed batch run carries on with hasLicense false.
        processCheckLicense();
        final String className = Util.getClassName();
        final String title = MENU_NAME;
        final LandFrame landFrame = appMediator.getLandFrame();
        if (lasToThirdMesh0Dialog == null) {
            lasToThirdMesh0Dialog = new LASToThirdMesh0Dialog(title, className, iniFile, appMediator);
            lasToThirdMesh0Dialog.initialize();
            lasToThirdMesh0Dialog.pack();
            lasToThirdMesh0Dialog.setLocationToCenter(landFrame);
        } else {
            // On reuse the new ini file is loaded with updateIni before initialize, so the
            // settings come from this batch file rather than from the earlier one.
            lasToThirdMesh0Dialog.updateIni(true, iniFile);
            lasToThirdMesh0Dialog.initialize();
        }
    }

    /** {@inheritDoc} 処理 */
    @Override
    public boolean process00(final CheckInfo producedCheckInfo, // 作成情報
            final CheckInfo confirmedCheckInfo, // 確認情報
            final Rect3d rect3dExtent11) {

        // Always returns true, even when a later step stops early after a report; failures surface
        // only through landReport and ErrorLog.
        this.process01(producedCheckInfo, confirmedCheckInfo, rect3dExtent11);
        return true;
    }

    /**
     * @param producedCheckInfo
     * @param confirmedCheckInfo
     * @param rect3d_all
     */
    private void process01(final CheckInfo producedCheckInfo, // 作成情報
            final CheckInfo confirmedCheckInfo, // 確認情報
            final Rect3d rect3d_all) {

        // ライセンスの有無の確認
        if (hasLicense == false) {
            // Reports at level 4 but does not stop; processing goes on and hasLicense is later
            // passed to the writer.
            final String message = menuName + " - ライセンスが設定されていません";
            landReport.report(4, message);
        }

        try {
            this.process02(producedCheckInfo, confirmedCheckInfo, rect3d_all);
        } finally {
            // The shared fields are cleared even if process02 throws, so a later run cannot find a
            // leftover map and send its points down the wrong branch of processLasPoint.
            this.hashMapDataSet = null;
            this.dataSet_private = null;
            this.rect2d_bl_private = null;
        }

    }

    /**
     * process02
     * 
     * @param producedCheckInfo 作成情報
     * @param confirmedCheckInfo 確認情報
     * @param rect3d_all
     */
    private void process02(final CheckInfo producedCheckInfo, // 作成情報
            final CheckInfo confirmedCheckInfo, // 確認情報
            final Rect3d rect3d_all) {

        // 平面直角座標系番号
        this.coordSystemNumber = lasToThirdMesh0Dialog.getCoordSystemNumber();
        landReport.report(3, "平面直角座標系番号 = " + this.coordSystemNumber);

        // 処理方法
        final boolean isProcessFast = lasToThirdMesh0Dialog.isProcessFast();
        // Both flags are read and logged; process04 checks fast first, so fast wins if both are
        // set.
        final boolean isProcessSlow = lasToThirdMesh0Dialog.isProcessSlow();
        landReport.report(3, "高速、メモリ使用量は大 = " + isProcessFast);
        landReport.report(3, "低速、メモリ使用量は小 = " + isProcessSlow);

        // 次の処理
        this.process03(producedCheckInfo, confirmedCheckInfo, rect3d_all);
    }

    /**
     * 入力のLASの確認 (process02からの続き)
     * 
     * @param producedCheckInfo 作成情報
     * @param confirmedCheckInfo 確認情報
     * @param rect3d_all
     */
    private void process03(final CheckInfo producedCheckInfo, // 作成情報
            final CheckInfo confirmedCheckInfo, // 確認情報
            final Rect3d rect3d_all) {

        final String fileOrFolderPath = lasToThirdMesh0Dialog.getOpenLas();
        // A null or empty path stops the run with a report and nothing is read.
        if (fileOrFolderPath == null || fileOrFolderPath.length() == 0) {
            landReport.report(4, "入力のLASが指定されていません");
            return;
        }

        File[] lasFiles = null;

        // ファイルか フォルダか
        final boolean isFile = lasToThirdMesh0Dialog.isFileOrFolderFile();
        // A single file must exist and be a regular file; a folder is expanded by
        // LASFileFilter.listLasFiles, and a null result stops the run.
        if (isFile) {
            // ファイル
            final File fileLasFile = new File(fileOrFolderPath);
            if (fileLasFile.exists() == false) {
                landReport.report(4, fileOrFolderPath + " ファイルがありません");
                return;
            }
            if (fileLasFile.isFile() == false) {
                landReport.report(4, fileOrFolderPath + " ファイルではありません");
                return;
            }
            lasFiles = new File[1];
            lasFiles[0] = fileLasFile;
        } else {
            // フォルダ
            final File folderFile = new File(fileOrFolderPath);
            lasFiles = LASFileFilter.listLasFiles(folderFile, landReport);
            if (lasFiles == null) {
                return;
            }
        }

        // 次の処理
        this.process04(lasFiles, producedCheckInfo, confirmedCheckInfo, rect3d_all);
    }

    /**
     * <p>
     * 出力のメッシュごとのLASのフォルダ確認 (process03からの続き)
     * </p>
     * 
     * @param producedCheckInfo 作成情報
     * @param confirmedCheckInfo 確認情報
     * @param rect3d_all
     */
    private void process04(final File[] lasFiles, final CheckInfo producedCheckInfo, // 作成情報
            final CheckInfo confirmedCheckInfo, // 確認情報
            final Rect3d rect3d_all) {

        // 出力のLAS
        final String savelasFolderPath = lasToThirdMesh0Dialog.getSaveLas();
        if (savelasFolderPath == null || savelasFolderPath.length() == 0) {
            // A missing or empty output folder setting stops the run before any LAS is read.
            landReport.report(4, "LSAの出力フォルダが指定されていません");
            return;
        }

        // 出力のLASフォルダ
        final File lasFolderFile = new File(savelasFolderPath);
        // Only existence is checked; the folder is not created here.
        if (lasFolderFile.exists() == false) {
            landReport.report(4, lasFolderFile.getAbsolutePath() + " LASの出力フォルダがありません");
            return;
        }
        landReport.report(3, "LASの出力フォルダ = " + lasFolderFile.getAbsolutePath());

        // 処理方法
        final boolean isProcessFast = lasToThirdMesh0Dialog.isProcessFast();
        final boolean isProcessSlow = lasToThirdMesh0Dialog.isProcessSlow();
        if (isProcessFast) {
            this.process10(// 高速、メモリ使用量は大
                    lasFiles, lasFolderFile,
                    producedCheckInfo, confirmedCheckInfo, rect3d_all);
        } else if (isProcessSlow) {
            this.process20(// 低速、メモリ使用量は小
                    lasFiles, lasFolderFile,
                    producedCheckInfo, confirmedCheckInfo, rect3d_all);
        } else {
            // Neither mode is set, so the run only writes a log line and produces no output.
            ErrorLog.println("LASToThirdMesh0Action::process04 unknown");
        }
    }

    /**
     * 高速、メモリ使用量は大 (process04からの続き)
     * 
     * @param lasFiles
     * @param saveLasFolderFile
     * @param producedCheckInfo 作成情報
     * @param confirmedCheckInfo 確認情報
     * @param rect3d_all
     */
    private void process10(final File[] lasFiles, final File saveLasFolderFile, final CheckInfo producedCheckInfo, // 作成情報
            final CheckInfo confirmedCheckInfo, // 確認情報
            final Rect3d rect3d_all) {

        // Setting the map switches processLasPoint into fast mode for every point that the readers
        // below deliver.
        this.hashMapDataSet = new HashMap();

        // EB
        this.measureCountAll = lasFiles.length;

        // Each file is fully read before the next; all points from all files stay in memory until
        // every mesh has been saved.
        for (int ii = 0; ii < lasFiles.length; ii++) {

            // EB
            this.measureCountCurrent = ii;
            this.measureString0 = "リード " + (ii + 1) + " / " + lasFiles.length + " " + lasFiles[ii].getName();

            // LAS読み込み
            final LASReader lasReader = new LASReader();
            lasReader.setLasPointProcessable(this);
            final LandFrame landFrame1 = appMediator.getLandFrame();
            // readLasFile pushes each point to processLasPoint on this object; one failed read
            // ends the whole run, and meshes filled so far are not saved.
            final boolean ok = lasReader.readLasFile(lasFiles[ii], null, landReport, false, landFrame1);
            if (ok == false) {
                ErrorLog.println("LASConvertToCsvAttr1Action::process10 fail readLasFile");
                return;
            }

            // The header is read again after the points, only to record this file's extent as
            // produced info, numbered from 1.
            final LASHeader lasHeader = LASReaderUtil.readLasHeader(lasFiles[ii], landReport);
            final Rect3d rect3d_las = lasHeader.getRect3dHeader();
            final Polyline3d polyline3d_las = rect3d_las.createPolyline3dBox1();
            final Point3d point3d_las = rect3d_las.createPoint3d();

            // 作成情報
            final int number = ii + 1;
            final String fileName = lasFiles[ii].getName();
            final Polyline3d polyline3d_extent = polyline3d_las;
            final Point3d point3d_origin = point3d_las;
            final Polyline3d polyline3d_bl = polyline3d_las;
            // The same header box is passed as both the extent and the BL polyline, so both are in
            // the input file's coordinates.
            producedCheckInfo.addInfo(number, fileName, polyline3d_extent, point3d_origin, polyline3d_bl);

            // メモリ
            appMediator.updateMemoryStatus();
        }

        // An empty map means no point could be converted or placed, so nothing is saved and no KML
        // is written.
        if (this.hashMapDataSet.isEmpty()) {
            ErrorLog.println("LASConvertToCsvAttr1Action::process10 this.hashMapDataSet is Empty");
            return;
        }

        // ハッシュマップ->配列
        final Collection collection = this.hashMapDataSet.values();
        final Object[] objects = collection.toArray();
        final DataSet[] dataSets = new DataSet[objects.length];
        // The map values are copied into a typed array so that Arrays.sort can order them with
        // DataSet.compareTo.
        System.arraycopy(objects, 0, dataSets, 0, objects.length);

        // メッシュ順に並び替える
        Arrays.sort(dataSets);

        // Writes each mesh's point count to the check log, in mesh order.
        for (int ii = 0; ii < dataSets.length; ii++) {
            final String string = "LASConvertToCsvAttr1Action::process10 ii=" + ii + " size="
                    + Fmt.insertComma(dataSets[ii].arrayListLasPoint.size());
            Chk.wrt(string);
        }

        // LAS・ヘッダー
        LASReaderUtil.readLasHeader(lasFiles[0], landReport);

        // 出力
        this.measureCountAll = dataSets.length;
        for (int ii = 0; ii < dataSets.length; ii++) {
            final String cadName = dataSets[ii].getMeshCodeStringWithHyphen();

            // EB
            this.measureCountCurrent = ii;
            // Meshes are saved in sorted order; measureString1 carries the 1-based position and
            // the hyphenated mesh code.
            this.measureString1 = (ii + 1) + " / " + dataSets.length + " 保存 " + cadName;

            // LAS
            this.processSaveLas(lasFiles, dataSets[ii], saveLasFolderFile, producedCheckInfo, confirmedCheckInfo);
        }
        // メッシュごとのLAS領域をKMLで表現する
        processSaveKml(dataSets);
    }

    /**
     * 低速、メモリ使用量は小 (process04からの続き)
     * 
     * @param lasFiles
     * @param saveLasFolderFile
     * @param producedCheckInfo 作成情報
     * @param confirmedCheckInfo 確認情報
     * @param rect3d_all
     */
    private void process20(// 低速、メモリ使用量は小
            final File[] lasFiles, final File saveLasFolderFile, final CheckInfo producedCheckInfo, // 作成情報
            final CheckInfo confirmedCheckInfo, // 確認情報
            final Rect3d rect3d_all) {

        // LASの範囲全体 [m]
        Rect3d rect3d_all_las = new Rect3d();
        // Collects the union of all input header boxes in plane coordinates; any file with a
        // missing header or header box ends the run before any mesh is built.
        for (int ii = 0; ii < lasFiles.length; ii++) {
            // LASヘッダー
            final LASHeader las_header = LASReaderUtil.readLasHeader(lasFiles[ii], landReport);
            if (las_header == null) {
                final String string = "LASToThirdMesh0Action::process20 hasHeader is null for "
                        + lasFiles[ii].getAbsolutePath();
                ErrorLog.println(string);
                return;
            }
            // LASの範囲
            final Rect3d rect3dLas = las_header.getRect3dHeader();
            if (rect3dLas == null) {
                final String string = "LASToThirdMesh0Action::process20 rect3dLas is null for "
                        + lasFiles[ii].getAbsolutePath();
                ErrorLog.println(string);
                return;
            }
            rect3d_all_las.expand(rect3dLas);
        }

        // 作成情報
        final int number = 0;
        final String title = "入力のLAS全体を囲む矩形";
        final Polyline3d polyline3d_extent = rect3d_all_las.createPolyline3dBox1();
        final Point3d point3d_origin = rect3d_all_las.createPoint3d();
        final Polyline3d polyline3d_bl = polyline3d_extent;
        // Produced info for this mode is one entry numbered 0 that covers all inputs, unlike the
        // fast path's one entry per file.
        producedCheckInfo.addInfo(number, title, polyline3d_extent, point3d_origin, polyline3d_bl);

        // BL（緯度経度）からの領域
        final int degreeNumber = LASToThirdMesh0Action.DEGREE_NUMBER_3;
        // Builds the meshes that cover the overall plane rectangle, using the coordinate system
        // number to convert it.
        final BLMeshCode[] blMeshCodes = BLMeshCodeUtil.createBlMeshCode(
                rect3d_all_las.minX, rect3d_all_las.minY, rect3d_all_las.maxX, rect3d_all_las.maxY, this.coordSystemNumber,
                degreeNumber, false);

        // 戻り値のリスト
        final ArrayList arrayList_return = new ArrayList(blMeshCodes.length);

        // EB
        this.measureCountAll = blMeshCodes.length;

        // One pass per mesh: each pass re-reads the files that touch that mesh, trading read time
        // for holding only one mesh's points at a time.
        for (int ii = 0; ii < blMeshCodes.length; ii++) {

            // EB
            this.measureCountCurrent = ii;
            final String cadName = blMeshCodes[ii].getMeshCodeStringWithHyphen();
            this.measureString0 = (ii + 1) + " / " + Fmt.insertComma(blMeshCodes.length) + " " + cadName;

            // 持続的に使用する
            try {
                // Setting dataSet_private before process21 reads anything is what makes
                // processLasPoint keep points for this mesh only.
                this.dataSet_private = new DataSet(blMeshCodes[ii]);

                // メッシュのBL矩形
                this.rect2d_bl_private = blMeshCodes[ii].createRect2dBl();

                // 変換して使用する
                this.process21(lasFiles, saveLasFolderFile, producedCheckInfo, confirmedCheckInfo);

                // メモリ対策のため
                dataSet_private.clearArrayListLasPoint();

                // 戻り値のリスト
                if (dataSet_private.getLasPointCount() > 0) {
                    // Only meshes that received points go into the KML list; countLasPoint
                    // survives the clear above, so the test still works.
                    arrayList_return.add(dataSet_private);
                }

                // メモリ対策
                System.gc();

                // メモリ
                appMediator.updateMemoryStatus();

            } finally {
                // Cleared in finally so that a failed mesh cannot leave processLasPoint adding
                // points to it on the next pass.
                dataSet_private = null;
                rect2d_bl_private = null;
            }
        }

        // The KML is skipped when no mesh got points; meshes here stay in the order
        // createBlMeshCode returned them and are not sorted.
        if (arrayList_return.isEmpty() == false) {
            // ArrayList->配列
            final Object[] objects = arrayList_return.toArray();
            final DataSet[] dataSets = new DataSet[objects.length];
            System.arraycopy(objects, 0, dataSets, 0, objects.length);

            // メッシュごとのLAS領域をKMLで表現する
            processSaveKml(dataSets);
        }

    }

    /**
     * 変換して使用する
     * 
     * processLasPoint を介してDataSetに読み込む
     * 
     * @param lasFiles
     * @param lasFolderFile
     * @param producedCheckInfo 作成情報
     * @param confirmedCheckInfo 確認情報
     */
    private void process21(final File[] lasFiles, final File lasFolderFile, final CheckInfo producedCheckInfo, // 作成情報
            final CheckInfo confirmedCheckInfo) { // 確認情報

        // 対象の矩形
        final Rect2d rect2d_xy = dataSet_private.blMeshCode.createRect2dXy(this.coordSystemNumber);

        // Every file's header is read again for every mesh, and a file is read only if its header
        // box overlaps the mesh's plane rectangle.
        for (int ii = 0; ii < lasFiles.length; ii++) {
            // LASヘッダー
            final LASHeader lasHeader = LASReaderUtil.readLasHeader(lasFiles[ii], landReport);
            final Rect3d rect3d_las = lasHeader.getRect3dHeader();
            final boolean isInside = rect3d_las.isIntersect2D(rect2d_xy);
            if (isInside) {
                // LAS読み込み
                final LASReader lasReader = new LASReader();
                lasReader.setLasPointProcessable(this);
                final LandFrame landFrame1 = appMediator.getLandFrame();
                // A failed read returns from this mesh only, without saving it; process20 goes on
                // to the next mesh.
                final boolean ok = lasReader.readLasFile(lasFiles[ii], null, landReport, false, landFrame1);
                if (ok == false) {
                    ErrorLog.println("LASConvertToCsvAttr1Action::process21 fail readLasFile");
                    return;
                }
            }
        }

        // LASを変換
        final LASPoint[] lasPoint = dataSet_private.getLasPoint();
        // A null result means no point fell in this mesh, so no LAS is written and no confirm info
        // is added for it.
        if (lasPoint == null) {
            final String message = dataSet_private.getMeshCodeStringWithHyphen() + " las point is zero";
            Chk.wrt("LASConvertToCsvAttr1Action::process21 meshCode = " + message);
            return;
        }

        // log
        final String message2 = dataSet_private.getMeshCodeStringWithHyphen() + " las point = "
                + Fmt.insertComma(lasPoint.length);
        Chk.wrt("LASConvertToCsvAttr1Action::process21 meshCode = " + message2);

        // The mesh is saved inside process21, before process20 clears its points.
        this.processSaveLas(lasFiles, dataSet_private, lasFolderFile, producedCheckInfo, confirmedCheckInfo);
    }

    /** {@inheritDoc} */
    @Override
    public void processLasPoint(final LASPoint v_lasPoint) {

        // 緯度経度に変換
        // ＬＡＳ座標＝座標系番号による計算
        final double ll_x = v_lasPoint.x;
        final double ll_y = v_lasPoint.y;
        // The converted latitude and longitude are read from BL2XY's static radian fields right
        // after the call; a failed conversion drops the point with a log line.
        final boolean ok = BL2XY.calcBL(ll_x, ll_y, this.coordSystemNumber);
        if (ok == false) {
            ErrorLog.println("LASToThirdMesh0Action::processLasPoint cannot get bl");
            return;
        }
        final double bLdegree = Math.toDegrees(BL2XY.radianB);
        final double lLdegree = Math.toDegrees(BL2XY.radianL);

        // The mode comes from the shared fields: the map in fast mode, or the current mesh in slow
        // mode.
        if (hashMapDataSet != null) {
            // 高速：三次メッシュごとに振り分ける
            final boolean hasExtension = false;
            final String meshString = BLMeshCodeUtil.getThirdMeshCode(bLdegree, lLdegree, hasExtension);
            // A mesh's DataSet is created at its first point, so every DataSet in the map holds at
            // least one point.
            DataSet dataSet_local = (DataSet) hashMapDataSet.get(meshString);
            if (dataSet_local == null) {
                final BLMeshCode blMeshCode = BLMeshCodeUtil.createMesh(meshString);
                dataSet_local = new DataSet(blMeshCode);
                hashMapDataSet.put(meshString, dataSet_local);
            }
            // The point is overwritten in place with x as longitude and y as latitude in degrees,
            // so the saved LAS and each DataSet's rect3dBl are in degrees.
            v_lasPoint.setX(lLdegree);
            v_lasPoint.setY(bLdegree);
            dataSet_local.addLasPoint(v_lasPoint);
        } else if (dataSet_private != null) {
            // In slow mode points outside the current mesh's BL rectangle are ignored; points are
            // converted only after the test passes, so points that are dropped keep their plane
            // coordinates.
            final boolean isInside = rect2d_bl_private.isInsideOnSpecial(lLdegree, bLdegree);
            if (isInside) {
                v_lasPoint.setX(lLdegree);
                v_lasPoint.setY(bLdegree);
                dataSet_private.addLasPoint(v_lasPoint);
            }
        } else {
            // Reached only when a reader calls back with neither mode set up.
            ErrorLog.println("LASConvertToCsvAttr1Action::processLasPoint unknown");
        }

    }

    /**
     * LAS出力
     * 
     * @param dataSet
     * @param outputFolderFile 出力フォルダ
     */
    private void processSaveLas(final File[] lasFiles, final DataSet dataSet, final File outputFolderFile
            , final CheckInfo producedCheckInfo, // 作成情報
            final CheckInfo confirmedCheckInfo) { // 確認情報

        final String saveLasFileStringKind = this.lasToThirdMesh0Dialog.getSaveLasFileStringKind();
        final String saveLasStringYearMonthDay = this.lasToThirdMesh0Dialog.getSaveLasStringYearMonthDay();

        // The name is built as mesh code, then optional kind, then optional date text, each joined
        // by a hyphen; with mesh 5339-45-67, kind org and empty date text the file is
        // 5339-45-67-org.las.
        String fileNameWithOUtExtension = "";

        // メッシュコード
        fileNameWithOUtExtension += dataSet.getMeshCodeStringWithHyphen();

        // ファイル種別
        if (saveLasFileStringKind != null && saveLasFileStringKind.length() > 0) {
            fileNameWithOUtExtension += '-';
            fileNameWithOUtExtension += saveLasFileStringKind;
        }
        // 年月日
        if (saveLasStringYearMonthDay != null && saveLasStringYearMonthDay.length() > 0) {
            fileNameWithOUtExtension += '-';
            fileNameWithOUtExtension += saveLasStringYearMonthDay;
        }
        final String fileNameExtension = "las";
        final String fileName = fileNameWithOUtExtension + "." + fileNameExtension;

        // An existing file with the same name in the output folder is written over by the same
        // path.
        final File saveFile = new File(outputFolderFile, fileName);

        // LAS・ヘッダー
        // 同じ種類のLAS前提
        final LASHeader lasHeader = LASReaderUtil.readLasHeader(lasFiles[0], landReport);

        // LASWriter
        final LASWriter lasWriter = new LASWriter();
        // The first input file's header is the template for every output, so all inputs are taken
        // to share one point format.
        long numberOfVariableLengthRecords = 0;
        final int pointDataFormatID;

        // Generation software bytes and variable-length records are copied from the template only
        // when the dialog options ask for them; otherwise null and 0 are passed.
        byte[] generationSoftware1 = null;
        if (lasToThirdMesh0Dialog.isGenerationSoftwareOpen()) {
            generationSoftware1 = lasHeader.getGenerationSoftware0();
        }
        byte[] variableLengthRecord = null;
        if (lasToThirdMesh0Dialog.isVariableLengthRecords()) {
            numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
            variableLengthRecord = lasHeader.getVariableLengthRecord();
        }
        // The point format ID always comes from the template header, whatever the options.
        pointDataFormatID = lasHeader.getPointDataFormatID1();

        final LASPoint[] lasPoints = dataSet.getLasPoint();
        final String progressDialogTop = null;
        final int count = lasWriter.saveLasFile1(lasHeader, lasPoints, generationSoftware1,
                numberOfVariableLengthRecords, pointDataFormatID, variableLengthRecord, saveFile, hasLicense,
                progressDialogTop);
        // A non-positive count from the writer skips the save report and the confirm info for this
        // mesh.
        if (count <= 0) {
            return;
        }

        landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(lasPoints.length));
        appMediator.showReportLastRow();

        // 確認情報（保存したLASのヘッダーの範囲）
        final Rect3d rect3d_las = LASReaderUtil.readLasHeader(saveFile, landReport).getRect3dHeader();
        // The saved header is read back and transformed with the coordinate system number before
        // its box is recorded as confirm info.
        rect3d_las.transformToXY4(this.coordSystemNumber);
        final Polyline3d polyline3d_extent = rect3d_las.createPolyline3dBox1();
        final Point3d point3d_origin = rect3d_las.createPoint3d();
        final Polyline3d polyline3d_bl = polyline3d_extent;
        // The inherited counter is incremented before use, so confirm entries are numbered one
        // after the previous entry.
        consecutiveConfirm++;
        confirmedCheckInfo.addInfo(consecutiveConfirm, saveFile.getName(), polyline3d_extent, point3d_origin,
                polyline3d_bl);

    }

    /**
     * Writes one KML rectangle per mesh, labelled with the hyphenated mesh code and its point
     * count; an empty KML path setting means no KML is wanted.
     */
    private void processSaveKml(final DataSet[] dataSets) {

        final String saveKmlFilePath = lasToThirdMesh0Dialog.getSaveKml();
        if (saveKmlFilePath == null || saveKmlFilePath.length() == 0) {
            return;
        }

        File kmlFile = new File(saveKmlFilePath);
        // A path ending in neither kml nor kmz gets .kml appended, so out becomes out.kml while
        // out.kmz is kept as is.
        if (!StringUtil.isSameExtension(saveKmlFilePath, "kml") && !StringUtil.isSameExtension(saveKmlFilePath, "kmz")) {
            final String extension = "kml";
            kmlFile = new File(saveKmlFilePath + '.' + extension);
        }
        final String[] keyStrings = new String[dataSets.length];
        final Rect3d[] rect3ds = new Rect3d[dataSets.length];

        // The rectangles are each DataSet's rect3dBl, which are in degrees because points were
        // converted before being added.
        for (int ii = 0; ii < dataSets.length; ii++) {
            keyStrings[ii] = dataSets[ii].getMeshCodeStringWithHyphen() + " 点数="
                    + Fmt.insertComma(dataSets[ii].getLasPointCount());
            rect3ds[ii] = dataSets[ii].getRect3dBl();
        }
        KMLSaveUtil.saveKmlFile(keyStrings, rect3ds, 0, kmlFile, this.landReport);
    }

    /**
     * DataSet
     * 
     */
    private class DataSet implements Comparable {

        /**
         * The mesh this set stands for; it drives the output file name, the KML label and the sort
         * order.
         */
        final BLMeshCode blMeshCode;

        // 可変長配列
        private ArrayList arrayListLasPoint;

        // LASの点数
        private int countLasPoint;

        // ＢＬの領域
        private Rect3d rect3dBl;

        /**
         * コンストラクタ
         * 
         * @param v_blMeshCode
         */
        DataSet(final BLMeshCode v_blMeshCode) {
            // The list, the count and the BL rectangle start empty; rect3dBl grows only through
            // addLasPoint.
            this.arrayListLasPoint = new ArrayList();
            this.countLasPoint = 0;
            this.rect3dBl = new Rect3d();
            this.blMeshCode = v_blMeshCode;
        }

        /**
         * メッシュコード
         * 
         * @return メッシュコード
         */
        String getMeshCodeStringWithHyphen() {
            return this.blMeshCode.getMeshCodeStringWithHyphen();
        }

        /**
         * LASの点数
         * 
         * @return LASの点数
         */
        int getLasPointCount() {
            return this.countLasPoint;
        }

        /**
         * @param v_lasPoint 追加
         */
        void addLasPoint(final LASPoint v_lasPoint) {
            // The count is kept apart from the list so it survives clearArrayListLasPoint.
            // rect3dBl grows in the point's current coordinates, which are degrees by this point.
            this.arrayListLasPoint.add(v_lasPoint);
            this.countLasPoint++;
            rect3dBl.expand(v_lasPoint);
        }

        /**
         * LAS点
         * 
         * @return LAS点
         */
        LASPoint[] getLasPoint() {
            // Returns null rather than an empty array when there are no points, and callers use
            // that null to skip saving.
            if (arrayListLasPoint.isEmpty()) {
                return null;
            } else {
                return LASPointUtil.systemArraycopy(arrayListLasPoint);
            }
        }

        /**
         * LAS点の消去
         */
        void clearArrayListLasPoint() {
            // The list is dropped after clearing, so this must come only after the mesh's points
            // are saved; a later addLasPoint or getLasPoint would hit the null list.
            this.arrayListLasPoint.clear();
            this.arrayListLasPoint = null;
        }

        Rect3d getRect3dBl() {
            return this.rect3dBl;
        }

        /** {@inheritDoc} */
        @Override
        public int compareTo(final Object v_b) {
            final DataSet a = this;
            final DataSet b = (DataSet) v_b;
            // Orders by the mesh code string without hyphens, compared as text, so 53394567 sorts
            // before 53394568; any argument that is not a DataSet throws ClassCastException from
            // the cast.
            return a.blMeshCode.getMeshCodeString().compareTo(b.blMeshCode.getMeshCodeString());
        }
    }

}
