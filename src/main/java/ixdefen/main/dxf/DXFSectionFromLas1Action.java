package ixdefen.main.dxf;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMVertical;
import ixdefen.file.sim.SIMWriter;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Serves both as the menu action and as the LASPointProcessable callback target. The *_private
 * fields carry the state of the current LAS read into processLasPoint, so reads on one instance
 * must not overlap.
 */
public class DXFSectionFromLas1Action extends WelraTroAction implements LASPointProcessable {

    /** serialVersionUID */
    private static final long  serialVersionUID    = 1L;

    public static final String MENU_NAME_2         = "様式13 点検測量結果精度管理表(点検断面図)";

    /** ダイアログ */
    private DXFSectionFromLas1Dialog dxfSectionFromLas1Dialog;

    /** ファイル保存　ファイル名連結文字 */
    private static final String SAVE_FILE_NAME_SEPARATOR        = "_";
    /** 縦断図 縦軸・横軸範囲の丸め値 10の倍数 */
    private static final double PROFILE_ROUND_VALUE             = 10d;
    /** テキスト 文字高さ縦断図 */
    private static final double TEXT_HEIGHT_VERT                = 1d;

    /** DXFレイヤ名 オリジナル */
    private static final String LAYER_NAME_LAS_0                = "ORIGINAL";
    /** DXFレイヤ名 点検測量成果 */
    private static final String LAYER_NAME_LAS_1                = "INSPECTION";
    /** フィールド名 データ種類 */
    private static final String FIELD_NAME_TYPE                 = "Type";
    /** フィールド名 LAS ファイル名 */
    private static final String FIELD_NAME_FILE_NAME            = "FileName";
    /** フィールド名 点群データ中のファイル番号 */
    private static final String FIELD_NAME_POINT_SOURCE_ID      = "PointSrcID";
    /** フィールド名 点群データ中 何回目のパルス反射か(1...) */
    private static final String FIELD_NAME_RETURN_NUMBER        = "ReturnNo";
    /** フィールド名 点群データ中 全反射回数 */
    private static final String FIELD_NAME_NUMBER_OF_RETURN     = "NumberOfRt";
    /** フィールド名 色 */
    private static final String FIELD_NAME_COLOR                = "Color";
    /** ポリライン終点の延長量 */
    private static final double EXTENSION_LENGTH                = 0.0001d;

    /** 標高 ZERO */
    private static final double    ELEVATION_ZERO               = 0d;
    /** 小数点以下桁数 3 */
    private static final int     DECIMAL_PLACE_3            = 3;

    /** 断面取得線がファイル(フォルダ以外)から入力されたか */
    private boolean            isAcquisitionLineFileOrFolderFile = true;

    /** グローバル サンプリング半径 */
    private double             samplingRadius1;
    /** グローバル サンプリング半径 ^2 */
    private double             samplingRadius2;

    /** コンストラクタ
     * @param menuName メニュー名
     * @param hasLicense ライセンスがあるか
     * @param appMediator LandMain
     */
    public DXFSectionFromLas1Action(String menuName, boolean hasLicense, AppMediator appMediator) {
        super(menuName, hasLicense, appMediator);
    }

    /**
     * ライセンスの確認
     */
    private void processCheckLicense() {
        // ライセンス
        if (AppOpt.isLicenseOK()) {
            // Only ever raises the flag. A license granted at construction is kept, and a missing
            // one is picked up whenever AppOpt reports it at the next dialog or batch call.
            hasLicense = true;
        }
    }

    /**
     * ダイアログ表示
     * @return 実行するか
     */
    @Override
    public boolean processDialog() {
        // ライセンス
        processCheckLicense();

        // ライセンスのチェック
        if (!hasLicense) {
            // An unlicensed run can still go ahead once the user confirms. Every writer is then
            // passed dataEditor = true, the value of !hasLicense.
            String message = "ライセンスが設定されていないので、一部の出力データを改変します";
            if (!appMediator.showConfirmDialog(menuName, message)) {
                // Declining the confirmation cancels the action before the dialog is built or
                // shown.
                return false;
            }
        }

        // GeoCoachクラス名称
        String className = Util.getClassName();

        // LandFrame
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is created once and reused. A new one is initialized, packed and centred on
        // the main frame; a reused one only needs initialize() to refresh its fields.
        if (dxfSectionFromLas1Dialog == null) {
            dxfSectionFromLas1Dialog = new DXFSectionFromLas1Dialog(this.menuName, className, null, appMediator);
            // 初期化
            dxfSectionFromLas1Dialog.initialize();
            // サイズ調整
            dxfSectionFromLas1Dialog.pack();
            // 中心に配置
            dxfSectionFromLas1Dialog.setLocationToCenter(landFrame);
        } else {
            // 初期化
            dxfSectionFromLas1Dialog.initialize();
        }
        // ダイアログを表示
        dxfSectionFromLas1Dialog.setVisible(true);
        // キャンセルされたか
        if (!dxfSectionFromLas1Dialog.isOK()) {
            // Returning false tells the caller that the user cancelled.
            return false;
        }

        return true;
    }

    /**
     * 一括処理用 ダイアログ情報
     * @param rootPath 作業フォルダ名
     * @param staticMessageReportable 報告先
     */
    public void processDialogForBatch(File rootPath, Reportable staticMessageReportable) {
        // ライセンス
        processCheckLicense();

        // GeoCoachクラス名称
        String className = Util.getClassName();

        // LandFrame
        LandFrame landFrame = appMediator.getLandFrame();

        // The batch path builds or refreshes the dialog without showing it and without the license
        // confirmation. A new dialog takes rootPath in its constructor, while an existing one is
        // pointed at rootPath through updateIni before initialize, so its getters return the batch
        // settings.
        if (dxfSectionFromLas1Dialog == null) {
            dxfSectionFromLas1Dialog = new DXFSectionFromLas1Dialog(this.menuName, className, rootPath, appMediator);
            // 初期化
            dxfSectionFromLas1Dialog.initialize();
            // サイズ調整
            dxfSectionFromLas1Dialog.pack();
            // 中心に配置
            dxfSectionFromLas1Dialog.setLocationToCenter(landFrame);
        } else {
            // ダイアログデータを設定する
            dxfSectionFromLas1Dialog.updateIni(true, rootPath);
            // 初期化
            dxfSectionFromLas1Dialog.initialize();
        }
    }

    /**
     * 処理
     * @return 常に true
     */
    @Override
    public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d checkedRect3d) {

        // Returns true whatever process01 managed to read or write. Failures only surface through
        // landReport and the error log.
        process01(checkInfo0, checkInfo1, checkedRect3d);

        return true;
    }

    /**
     * @param checkInfo0
     * @param checkInfo1
     * @param checkedRect3d
     */
    public void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d checkedRect3d) {

        // A missing license is reported at level 4 but does not stop the run.
        if (!hasLicense) {
            String message = this.menuName + " - ライセンスが設定されていません";
            landReport.report(4, message);
        }

        // グローバル サンプリング半径
        samplingRadius1 = dxfSectionFromLas1Dialog.getSamplingRadius();
        // The squared radius lets process22 compare squared distances without a square root. For
        // example, a radius of 0.5 gives 0.25, so a point 0.4 off the line (0.16) is kept and one
        // 0.6 off (0.36) is dropped. Both values must be set here, before process10, because the
        // DataSet constructor pads its box with samplingRadius1.
        samplingRadius2 = samplingRadius1 * samplingRadius1;

        // The finally block clears the fields the reader callback uses, even if a step throws.
        // This action therefore holds no reference to the collected point lists after the run.
        try {
            process02(checkInfo0, checkInfo1, checkedRect3d);
        } finally {
            // 使用メモリの解放
            dataSet_private = null;
            lasFileName_private = null;
        }

        return;
    }

    /**
     * @param checkInfo0
     * @param checkInfo1
     * @param checkedRect3d
     */
    public void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d checkedRect3d) {

        // ラストパルスのみ
        final boolean isLast = dxfSectionFromLas1Dialog.isOnlyLastPalse();
        String message = "ラストパルスのみ = " + isLast;
        // Logs the last-pulse option at level 3. Each writer reads the option again from the
        // dialog.
        landReport.report(3, message);

        // 断面取得線入力
        DataSet[] dataSet = process10(checkInfo0, checkInfo1, checkedRect3d);
        // With no usable acquisition line, no LAS file is opened at all.
        if (dataSet == null) {
            return;
        }

        // Order matters here: process20 fills the point lists of these same DataSet objects in
        // place, and process30 only reads them afterwards.
        Chk.wrt("DXFSectionFromLas1Action::process02 dataSet.length = " + dataSet.length);

        // LASファイル読み込み
        process20(dataSet, checkInfo0, checkInfo1);

        // 縦断・平面 保存
        process30(dataSet, checkInfo0, checkInfo1);

        return;
    }

    /**
     * 断面取得線入力
     * @param checkInfo0
     * @param checkInfo1
     * @param checkedRect3d
     * @return 断面取得線のデータセット 無ければ null
     */
    public DataSet[] process10(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d checkedRect3d) {

        // DXFファイル入力
        DXFData[] dxfData = process11();
        // process11 returns null when the input is missing or cannot be read. It has already
        // reported or warned about the reason.
        if (dxfData == null) {
            return null;
        }

        // リスト
        ArrayList list = new ArrayList();

        // Folder input can leave null slots for files that failed to read, so each entry is
        // checked.
        for (int ii = 0; ii < dxfData.length; ii++) {

            // 読み込めなかったDXFファイルは飛ばす
            if (dxfData[ii] == null) {
                continue;
            }

            // DXFレイヤー取得
            DXFLayer[] dxfLayer = dxfData[ii].getDxfLayer();

            // 各DXFデータに対する処理
            for (int jj = 0; jj < dxfLayer.length; jj++) {

                // レイヤ名称
                String layerName = dxfLayer[jj].getLayerName();

                // ポリライン配列取得
                Polyline3d[] polylineT = DXFLayerUtil.createPolyline3d(dxfLayer[jj]);

                // ポリライン存在の確認
                if (polylineT == null) {
                    // A layer with no line or polyline produces no DataSet.
                    continue;
                }

                // レイヤ内のポリラインは1本のみ
                if (polylineT.length != 1) {
                    // Any count other than exactly one is reported and the layer is skipped. Each
                    // DataSet therefore stands for one layer of one input file.
                    String message = dxfLayer[jj].getDxfData().getFileName() + "のレイヤ「" + layerName + "」には複数のライン・ポリラインがあります 本数=" + polylineT.length;
                    landReport.report(3, message);
                    continue;
                } else {

                    // ポリライン2d取得
                    Polyline2d polyline2d0 = polylineT[0].createPolyline2d();

                    // 標高0のポリライン3dに変換
                    Polyline3d polyline3d1 = polyline2d0.createPolyline3d(ELEVATION_ZERO);
                    // Flattening to 2D and back to 3D at elevation 0 drops any Z of the input
                    // line, so only its plan position matters from here on.
                    Polyline3d polyline3d2 = null;

                    // 断面取得範囲の始点・終点距離 0以下は指定なし
                    double distanceInit = dxfSectionFromLas1Dialog.getDistanceInit();
                    // Both values are distances along the line in its own units. A value of zero
                    // or less leaves that end unlimited.
                    double distanceTerm = dxfSectionFromLas1Dialog.getDistanceTerm();

                    // 開始・終点 両方とも使用しない
                    if (distanceInit <= 0d && distanceTerm <= 0d) {
                        // ポリラインを延長する
                        polyline3d1.extendLast(EXTENSION_LENGTH);
                        // With no limits the whole line is used, and its last segment is
                        // lengthened by EXTENSION_LENGTH (0.0001).
                        polyline3d2 = polyline3d1;
                    } else {

                        // ポリライン3d1から部分ポリラインを取得する
                        if (distanceTerm > 0d) {
                            // 終点指定がある場合 終点を延長する
                            distanceTerm += EXTENSION_LENGTH;
                        }
                        // Keeps the middle part of the line between the two distances. For
                        // example, init 10 and term 50 become a cut from 10 to 50.0001 along the
                        // line. When only one value is positive, the other is passed unchanged
                        // (zero or less).
                        polyline3d2 = Polyline3dUtil.getPartPolylineMiddle(polyline3d1, distanceInit, distanceTerm);
                        // A null part is logged, reported at level 3, and the layer is skipped.
                        if (polyline3d2 == null) {
                            ErrorLog.println("DXFSectionFromLas1Action::process10　polyline3d1 is null");
                            String message2 = dxfData[ii].getFileName() + "のレイヤ「" + layerName + "」のポリラインの一部が取得できません";
                            landReport.report(3, message2);
                            continue;
                        }
                    }

                    // ポリライン2dに変換
                    polyline2d0 = polyline3d2.createPolyline2d();

                    // リストに追加
                    list.add(new DataSet(dxfData[ii], layerName, polyline2d0));
                }
            }
        }

        // A null result here makes process02 stop before any LAS reading.
        if (list.isEmpty()) {
            return null;
        }

        // 配列に変換
        Object[] objectT = list.toArray();
        DataSet[] dataSet = new DataSet[objectT.length];
        // Copies into a typed array, because the list holding the DataSets is untyped.
        System.arraycopy(objectT, 0, dataSet, 0, objectT.length);

        consecutiveChecked = 0;

        // チェック情報に断面取得線を登録
        for (int ii = 0; ii < dataSet.length; ii++) {

            // 断面取得線
            Polyline3d polyline3dT = dataSet[ii].polyline2dC.createPolyline3d(ELEVATION_ZERO);
            // Each line is registered in checkInfo0 under its layer name. The line's first point
            // and the line flattened at elevation 0 are passed as the position and geometry
            // arguments; checkInfo1 receives nothing here.
            Point3d point3dT = polyline3dT.getFirstPoint();

            consecutiveChecked++;
            checkInfo0.addInfo(consecutiveChecked, "断面取得線" + " " + dataSet[ii].layerName, polyline3dT, point3dT, polyline3dT);
        }

        return dataSet;
    }

    /**
     * 断面取得線 入力
     * @return DXFData 入力したDXFファイル
     */
    private DXFData[] process11() {

        // 断面取得線のDXFフォルダ
        if (dxfSectionFromLas1Dialog.isAcquisitionLineFolderDxf()) {

            // 断面取得線のDXFフォルダ
            String acquisitionLineFolderDxfPath = dxfSectionFromLas1Dialog.getOpenDxf();
            // All four modes take their path from getOpenDxf. The dialog flags are tested in this
            // order: folder, DXF file, KML/KMZ, then selected polyline, and the first flag set
            // decides the mode.
            if ((acquisitionLineFolderDxfPath == null)
                    || (acquisitionLineFolderDxfPath.length() == 0)) {
                String message = "断面取得線のDXFフォルダが指定されていません";
                landReport.report(4, message);
                return null;
            }

            // DXF選択フォルダ
            File fileDxf = new File(acquisitionLineFolderDxfPath);
            // Folder mode reports its problems to landReport at level 4. The single-file modes
            // below show a warning dialog when the file is missing.
            if (!fileDxf.exists()) {
                String message = fileDxf + " 断面取得線のDXFフォルダがありません";
                landReport.report(4, message);
                return null;
            }

            // フォルダ内DXFファイル取得
            File[] dxfFiles = DXFFileUtil.listupDxfFiles(fileDxf, landReport);
            // A null list means the folder holds no DXF file to read.
            if (dxfFiles == null) {
                String message = fileDxf + " 断面取得線のDXFファイルがありません";
                landReport.report(4, message);
                return null;
            }

            // DXFFileData読み込み
            DXFData[] dxfData = new DXFData[dxfFiles.length];
            for (int ii = 0; ii < dxfFiles.length; ii++) {
                // Files that fail to read stay null in the array, and process10 skips them. Only
                // files that were read are reported as opened, with their layer count.
                dxfData[ii] = DXFReadUtil.readDxfFileWithoutDisplay(dxfFiles[ii], appMediator);
                if (dxfData[ii] == null) {
                    continue;
                }

                String message = "レイヤ数=" + dxfData[ii].getDxfLayerSize();
                landReport.reportOpen(dxfFiles[ii], message);
            }

            // Only folder mode clears this flag. Each writer then inserts the base name of the
            // line's DXF file into the output file name, so outputs from files with the same layer
            // name stay apart.
            isAcquisitionLineFileOrFolderFile = false;
            
            return dxfData;
        }

        // DXFファイル 入力
        else if (dxfSectionFromLas1Dialog.isAcquisitionLineDxf()) {

            // 断面取得線のDXFファイル
            String acquisitionLineDxfPath = dxfSectionFromLas1Dialog.getOpenDxf();
            if ((acquisitionLineDxfPath == null) || (acquisitionLineDxfPath.length() == 0)) {
                String message = "断面取得線のDXFファイルが指定されていません";
                landReport.report(4, message);
                return null;
            }

            // DXF選択ファイル
            File fileDxf = new File(acquisitionLineDxfPath);
            if (!fileDxf.exists()) {
                String message = fileDxf.getAbsolutePath() + " 断面取得線のDXFファイルがありません";
                appMediator.showWarningDialog(message);
                return null;
            }

            // DXFFileData読み込み
            DXFData dxfData1 = DXFReadUtil.readDxfFileWithoutDisplay(fileDxf, appMediator);
            // A single file that cannot be read ends the run without a report line from this
            // method.
            if (dxfData1 == null) {
                return null;
            }

            String message = "レイヤ数=" + dxfData1.getDxfLayerSize();
            landReport.reportOpen(fileDxf, message);

            DXFData[] dxfData = new DXFData[1];
            dxfData[0] = dxfData1;

            // 断面取得線がファイルから入力された
            isAcquisitionLineFileOrFolderFile = true;
            
            return dxfData;
        }
        // KML・KMZファイル入力
        else if (dxfSectionFromLas1Dialog.isAcquisitionLineKml()) {

            // 断面取得線のKML・KMZファイル
            String acquisitionLineKmlPath = dxfSectionFromLas1Dialog.getOpenDxf();
            if ((acquisitionLineKmlPath == null) || (acquisitionLineKmlPath.length() == 0)) {
                String message = "断面取得線のKML・KMZファイルが指定されていません";
                landReport.report(4, message);
                return null;
            }

            // KML・KMZ選択ファイル
            File fileKml = new File(acquisitionLineKmlPath);
            if (!fileKml.exists()) {
                String message = fileKml.getAbsolutePath() + " 断面取得線のKML・KMZファイルがありません";
                appMediator.showWarningDialog(message);
                return null;
            }

            // DXFData
            DXFData dxfData0 = KMLOpenUtil.createDxfFromKml0(fileKml, dxfSectionFromLas1Dialog.getCoordSystemNumber(), ELEVATION_ZERO, landReport);

            // 開いた旨報告
            landReport.reportOpen(fileKml);

            // The KML/KMZ was converted to DXFData using the dialog's coordinate system number and
            // elevation 0. The result is stored as returned; process10 would skip it if it were
            // null.
            DXFData[] dxfData = new DXFData[1];
            dxfData[0] = dxfData0;

            // 断面取得線がファイルから入力された
            isAcquisitionLineFileOrFolderFile = true;
            
            return dxfData;
        }
        // 画面に選択されているポリライン
        else if (dxfSectionFromLas1Dialog.isAcquisitionLineTmp()) {

            // 選択ポリライン
            Polyline3d selectedPolyline = appMediator.getSelectManager().getSelectedPolyline();
            // Uses the selection in the main view. Without a selection the user is warned and
            // nothing runs.
            if (selectedPolyline == null) {
                String message = "選択されているポリラインんがありません";
                appMediator.showWarningDialog(message);
                return null;
            }

            // DXFfileName
            String dxfFileName = dxfSectionFromLas1Dialog.getOpenDxf();
            // In this mode the getOpenDxf path is never opened. It only supplies a layer name for
            // the in-memory DXFData that wraps the selected polyline.
            String layerName = DXFLayerUtil.getLayerNameFromPath(dxfFileName);

            // 新規DXFデータを作成する
            DXFData dxfData0 = DXFDataUtil.createDxfData(layerName, selectedPolyline);
            DXFData[] dxfData = new DXFData[1];
            dxfData[0] = dxfData0;

            // 断面取得線がファイルから入力された扱い
            isAcquisitionLineFileOrFolderFile = true;
            
            return dxfData;
        }
        // エラー
        else {
            // Reached when none of the four mode flags is set. The flag returns to its default and
            // the run ends through the null result.
            ErrorLog.println("DXFSectionFromLas1Action::process11 unknown");

            isAcquisitionLineFileOrFolderFile = true;

            return null;
        }
    }

    /** LAS読み込み中の断面取得線データ */
    private DataSet[] dataSet_private;
    /** オリジナルLASを読み込み中か */
    private boolean             isOriginal_private;
    /** 読み込み中のLASファイル名 */
    private String              lasFileName_private;
    /** LASファイル名の最大長さ */
    private int                 maxLengthFileName_private;

    /**
     * LASファイル読み込み
     * @param dataSet 断面取得線
     * @param checkInfo0
     * @param checkInfo1
     */
    public void process20(DataSet[] dataSet, CheckInfo checkInfo0, CheckInfo checkInfo1) {

        Chk.wrt("DXFSectionFromLas1Action::process20 stat");

        // オリジナル・点検測量成果 LASファイル
        File[] fileOpenLas0 = null;
        File[] fileOpenLas1 = null;

        // オリジナルLASファイル取得
        String fileName0 = dxfSectionFromLas1Dialog.getOpenLas0();
        // The single-file option wraps the path in a one-element array. Otherwise the path is
        // treated as a folder and its LAS files are listed, which may return null.
        if (dxfSectionFromLas1Dialog.isFileOrFolderFile0()) {

            fileOpenLas0 = new File[1];
            fileOpenLas0[0] = new File(fileName0);

        } else {

            fileOpenLas0 = LASFileUtil.listupLasFiles(new File(fileName0), landReport);
        }

        // 点検測量成果LASファイル取得
        String fileName1 = dxfSectionFromLas1Dialog.getOpenLas1();
        if (dxfSectionFromLas1Dialog.isFileOrFolderFile1()) {

            fileOpenLas1 = new File[1];
            fileOpenLas1[0] = new File(fileName1);

        } else {

            fileOpenLas1 = LASFileUtil.listupLasFiles(new File(fileName1), landReport);
        }

        // 両方とも存在しない
        if ((fileOpenLas0 == null) && (fileOpenLas1 == null)) {
            // The step stops only when both groups are missing. With just one group missing, the
            // other is read and the lists of the missing group stay empty.
            String message = "両方の入力のLASファイルがありません";
            landReport.report(4, message);
            return;
        }

        // オリジナルLASファイル表示
        if (fileOpenLas0 != null) {
            for (int ii = 0; ii < fileOpenLas0.length; ii++) {
                Chk.wrt("DXFSectionFromLas1Action::process20 fileOpenLas 0 ii=" + ii + " " + fileOpenLas0[ii].getAbsolutePath());
            }
        }

        // 点検測量成果LASファイル表示
        if (fileOpenLas1 != null) {
            for (int ii = 0; ii < fileOpenLas1.length; ii++) {
                Chk.wrt("DXFSectionFromLas1Action::process20 fileOpenLas 1 ii=" + ii + " " + fileOpenLas1[ii].getAbsolutePath());
            }
        }

        // 処理データ 各データセット LAS（POINT）点データ
        dataSet_private = dataSet;

        // ファイル名最大文字数 1で初期化
        maxLengthFileName_private = 1;

        // dataSet_private, isOriginal_private and lasFileName_private must be set before each
        // readLasFile, because processLasPoint receives only the point and reads everything else
        // from these fields. maxLengthFileName_private starts at 1 and grows to the longest LAS
        // file name across both groups; it later sets the width of the shapefile FileName field.
        try {
            // オリジナルLAS
            if (fileOpenLas0 != null) {

                // All original files are read before any inspection file, so this flag changes
                // only once per run.
                isOriginal_private = true;

                // These progress fields hold the file count of this group, the zero-based index of
                // the current file, and a label made of the group name, the one-based position
                // over the total, and the file name.
                measureCountAll = fileOpenLas0.length;
                for (int ii = 0; ii < fileOpenLas0.length; ii++) {

                    Chk.wrt("DXFSectionFromLas1Action::process20 fileOpenLas0 read ii=" + ii);

                    // 進捗報告用 現在の番号
                    measureCountCurrent = ii;
                    measureString0 = "オリジナル" + " " + (ii + 1) + " / " + fileOpenLas0.length + " " + fileOpenLas0[ii].getName();

                    // LASファイル名
                    lasFileName_private = fileOpenLas0[ii].getName();

                    // LASファイル名の最大長さ取得
                    int length = fileOpenLas0[ii].getName().length();
                    if (length > maxLengthFileName_private) {
                        maxLengthFileName_private = length;
                    }

                    // データ読み込み 各点は processLasPoint で処理する
                    LASReader lasReader = new LASReader();

                    // Each file gets a fresh reader wired back to this object, so every point it
                    // decodes arrives in processLasPoint.
                    lasReader.setLasPointProcessable(this);

                    LandFrame landFrame = appMediator.getLandFrame();

                    boolean isOk = lasReader.readLasFile(fileOpenLas0[ii], null, landReport, false, landFrame);
                    // A failed read ends the whole LAS step and skips the remaining files of both
                    // groups. Points collected up to then stay in the DataSets, and process02
                    // still passes them to process30.
                    if (!isOk) {
                        ErrorLog.println("DXFSectionFromLas1Action::process20 fail readLasFile");
                        return;
                    }

                    // 報告毎改行
                    appMediator.showReportLastRow();
                }
            }

            // 点検測量成果LAS
            if (fileOpenLas1 != null) {

                // From here on, processLasPoint files points into the inspection lists.
                isOriginal_private = false;

                measureCountAll = fileOpenLas1.length;
                for (int ii = 0; ii < fileOpenLas1.length; ii++) {

                    Chk.wrt("DXFSectionFromLas1Action::process20 fileOpenLas1 read ii=" + ii);

                    // 進捗報告用 現在の番号
                    measureCountCurrent = ii;
                    measureString0 = "点検測量成果" + " " + (ii + 1) + " / " + fileOpenLas1.length + " " + fileOpenLas1[ii].getName();

                    // LASファイル名
                    lasFileName_private = fileOpenLas1[ii].getName();

                    // LASファイル名の最大長さ取得
                    int length = fileOpenLas1[ii].getName().length();
                    if (length > maxLengthFileName_private) {
                        maxLengthFileName_private = length;
                    }

                    // データ読み込み 各点は processLasPoint で処理する
                    LASReader lasReader = new LASReader();

                    lasReader.setLasPointProcessable(this);

                    LandFrame landFrame = appMediator.getLandFrame();

                    boolean isOk = lasReader.readLasFile(fileOpenLas1[ii], null, landReport, false, landFrame);
                    if (!isOk) {
                        ErrorLog.println("DXFSectionFromLas1Action::process20 fail readLasFile");
                        return;
                    }

                    // 報告毎改行
                    appMediator.showReportLastRow();
                }
            }

        } finally {
            // 使用メモリの解放
            dataSet_private = null;
            // Clearing here as well as in process01 ends the callback state as soon as reading
            // ends, whether reading finished or returned early.
            lasFileName_private = null;
        }

        // 確認
        for (int ii = 0; ii < dataSet.length; ii++) {

            // Debug-only output of the number of points collected per line for each group.
            Chk.wrt("DXFSectionFromLas1Action::process20 ii=" + ii//
                    + " arrayListLasPointC0.size = " + Fmt.insertComma(dataSet[ii].arrayListLasPointC0.size()));

            Chk.wrt("DXFSectionFromLas1Action::process20 ii=" + ii//
                    + " arrayListLasPointC1.size = " + Fmt.insertComma(dataSet[ii].arrayListLasPointC1.size()));
        }

        return;
    }

    /** LAS読み込み中の各点の処理 */
    @Override
    public void processLasPoint(LASPoint lasPoint) {

        // LASReader calls this for every decoded point. The point is forwarded together with the
        // DataSet array stored by process20.
        process21(lasPoint, dataSet_private);

        return;
    }

    /**
     * LAS点を各断面取得線で処理
     * @param lasPoint point
     * @param dataSet 各データセット LAS（POINT）点データ
     */
    public void process21(LASPoint lasPoint, DataSet[] dataSet) {

        // Each point is tested against every DataSet. A point near two lines, for example where
        // lines cross, is stored in each of them.
        for (int ii = 0; ii < dataSet.length; ii++) {

            // 各断面取得線
            process22(dataSet[ii], lasPoint);
        }
    }

    /**
     * 各断面取得線
     * @param dataSet 各データセット LAS（POINT）点データ
     * @param lasPoint 点群の一点
     */
    public void process22(DataSet dataSet, LASPoint lasPoint) {

        // X・Y値
        double x0 = lasPoint.x;
        double y0 = lasPoint.y;

        // 矩形範囲のチェック
        if (!dataSet.rect2dExpand.isInside(x0, y0)) {
            // A cheap rejection using the box padded by the sampling radius. For example, a line
            // spanning x 100 to 200 with radius 0.5 lets x from 99.5 to 200.5 through to the exact
            // test.
            return;
        }

        // 断面取得線上の最近点を求める
        if (!Geom2d.getNearestPoint(x0, y0, dataSet.polyline2dC.npoints, dataSet.polyline2dC.xpoints, dataSet.polyline2dC.ypoints)) {
            Chk.wrt("DXFSectionFromLas1Action::process31 cannot get foot for center");
            return;
        }

        // 垂線の足の点
        double xFoot = Geom2d.intersectionX;
        double yFoot = Geom2d.intersectionY;

        // 垂線の足までの距離の2乗
        double distanceFoot = (xFoot - x0) * (xFoot - x0) + (yFoot - y0) * (yFoot - y0);

        // サンプリング半径外
        if (distanceFoot > samplingRadius2) {
            // The point is rejected only when its squared distance is greater than the squared
            // radius, so a point exactly at the radius is kept.
            return;
        }

        // ファイル名設定
        lasPoint.setTemporary(lasFileName_private);

        // オリジナルLASか
        if (isOriginal_private) {

            // Just before filing, the point was tagged with lasFileName_private. The shapefile
            // writer reads that tag back through getTemporary to fill the FileName field.
            dataSet.arrayListLasPointC0.add(lasPoint);

        } else {

            dataSet.arrayListLasPointC1.add(lasPoint);

        }

        return;
    }

    /**
     * DXF・SIMA・SHP・CSV 保存
     * @param dataSet 断面取得線
     * @param checkInfo0
     * @param checkInfo1
     */
    public void process30(DataSet[] dataSet, CheckInfo checkInfo0, CheckInfo checkInfo1) {

        // DXF縦断
        File fileDxfJudan = null;

        // SIMA共通フォーマット
        File fileSimJudan = null;

        // DXF 平面
        File fileDxfHeimen = null;

        // シェープ 平面
        File fileShpHeimen = null;

        // CSV 平面
        File fileCsvHeimen = null;

        // DXF縦断
        String fileSaveDxfJudan = dxfSectionFromLas1Dialog.getSaveDxfJudan();
        // Each output is optional. An empty path disables it, and a folder that does not exist is
        // reported at level 4 and disabled while the other outputs still run.
        if (fileSaveDxfJudan != null && fileSaveDxfJudan.length() > 0) {
            fileDxfJudan = new File(fileSaveDxfJudan);
            // 保存フォルダが存在しない
            if (!fileDxfJudan.exists()) {
                String message = "DXFファイル保存のフォルダ「" + fileDxfJudan.getAbsolutePath() + "」がありません";
                landReport.report(4, message);
                fileDxfJudan = null;
            }
        }

        // SIMA共通フォーマット
        String fileSaveSimJudan = dxfSectionFromLas1Dialog.getSaveSimJudan();
        if (fileSaveSimJudan != null && fileSaveSimJudan.length() > 0) {
            fileSimJudan = new File(fileSaveSimJudan);
            // 保存フォルダが存在しない
            if (!fileSimJudan.exists()) {
                String message = "SIMA共通フォーマットファイル保存のフォルダ「" + fileSimJudan.getAbsolutePath() + "」がありません";
                landReport.report(4, message);
                fileSimJudan = null;
            }
        }

        // DXF 平面
        String fileSaveDxfHeimen = dxfSectionFromLas1Dialog.getSaveDxfHeimen();
        if (fileSaveDxfHeimen != null && fileSaveDxfHeimen.length() > 0) {
            fileDxfHeimen = new File(fileSaveDxfHeimen);
            // 保存フォルダが存在しない
            if (!fileDxfHeimen.exists()) {
                String message = "DXFファイル保存のフォルダ「" + fileDxfHeimen.getAbsolutePath() + "」がありません";
                landReport.report(4, message);
                fileDxfHeimen = null;
            }
        }

        // シェープ 平面
        String fileSaveShpHeimen = dxfSectionFromLas1Dialog.getSaveShpHeimen();
        if (fileSaveShpHeimen != null && fileSaveShpHeimen.length() > 0) {
            fileShpHeimen = new File(fileSaveShpHeimen);
            // 保存フォルダが存在しない
            if (!fileShpHeimen.exists()) {
                String message = "シェープファイル保存のフォルダ「" + fileShpHeimen.getAbsolutePath() + "」がありません";
                landReport.report(4, message);
                fileShpHeimen = null;
            }
        }

        // CSV 平面
        String fileSaveCsvHeimen = dxfSectionFromLas1Dialog.getSaveCsvHeimen();
        if (fileSaveCsvHeimen != null && fileSaveCsvHeimen.length() > 0) {
            fileCsvHeimen = new File(fileSaveCsvHeimen);
            // 保存フォルダが存在しない
            if (!fileCsvHeimen.exists()) {
                String message = "CSVファイル保存のフォルダ「" + fileCsvHeimen.getAbsolutePath() + "」がありません";
                landReport.report(4, message);
                fileCsvHeimen = null;
            }
        }

        // Outputs are written line by line: for each line, one file per enabled format, except
        // CSV, which writes up to two files.
        for (int ii = 0; ii < dataSet.length; ii++) {
            // 断面取得線
            process31(dataSet[ii], fileDxfJudan, fileSimJudan, fileDxfHeimen, fileShpHeimen, fileCsvHeimen, checkInfo0, checkInfo1);
        }
    }

    /**
     * 断面取得線
     * @param dataSet 断面取得線
     * @param fileDxfJudan DXF縦断フォルダ
     * @param fileSimJudan　SIMA共通フォーマットフォルダ
     * @param fileDxfHeimen DXF 平面フォルダ
     * @param fileShpHeimen シェープ 平面フォルダ
     * @param fileCsvHeimen CSV 平面フォルダ
     * @param checkInfo0
     * @param checkInfo1
     */
    public void process31(DataSet dataSet, //
            File fileDxfJudan, //
            File fileSimJudan, //
            File fileDxfHeimen, //
            File fileShpHeimen, //
            File fileCsvHeimen, //
            CheckInfo checkInfo0, //
            CheckInfo checkInfo1) {

        Chk.wrt("DXFSectionFromLas1Action::process31 stat");

        // オリジナル・点検測量成果共に点が無ければ保存しない
        if ((dataSet.arrayListLasPointC0.isEmpty()) && (dataSet.arrayListLasPointC1.isEmpty())) {
            // A line with no points in either group produces no file in any format.
            return;
        }

        // DXF縦断
        if (fileDxfJudan != null) {

            processSaveDxfJudan(dataSet, fileDxfJudan, checkInfo0, checkInfo1);
        }

        // SIMA共通フォーマット
        if (fileSimJudan != null) {

            processSaveSimJudan0(dataSet, fileSimJudan, checkInfo0, checkInfo1);
        }

        // DXF 平面
        if (fileDxfHeimen != null) {

            processSaveDxfHeimen(dataSet, fileDxfHeimen);
        }

        // シェープ 平面
        if (fileShpHeimen != null) {

            processSaveShpHeimen(dataSet, fileShpHeimen);
        }

        // CSV 平面
        if (fileCsvHeimen != null) {

            processSaveCsvHeimen0(dataSet, fileCsvHeimen);
        }
    }

    /**
     * DXF 平面
     * @param dataSet 断面取得線
     * @param fileHeimen DXF 平面フォルダ
     */
    private void processSaveDxfHeimen(DataSet dataSet, File fileHeimen) {

        // オリジナル lasPointC0 点検測量成果 lasPointC1
        LASPoint[] lasPointC0 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC0);
        LASPoint[] lasPointC1 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC1);
        // The code treats a null array as an empty group. With both groups empty there is nothing
        // to write.
        if ((lasPointC0 == null) && (lasPointC1 == null)) {
            return;
        }

        // ポイントチェッカー作成
        PointChecker checkerCsv0 = null;
        if (lasPointC0 != null) {
            checkerCsv0 = LASPointUtil.createPointChecker(lasPointC0);
        }
        // ポイントチェッカー作成
        PointChecker checkerCsv1 = null;
        if (lasPointC1 != null) {
            checkerCsv1 = LASPointUtil.createPointChecker(lasPointC1);
        }

        // 保存ファイル名
        String dxfFileName = "";

        // ファイル保存　ファイル名接頭辞
        String filePrefixName = dxfSectionFromLas1Dialog.getFileNamePrefix();
        // File names follow this pattern: an optional prefix and underscore, then, in folder mode
        // only, the base name of the line's file and an underscore, then the layer name. For
        // example, prefix A, file lines.dxf and layer L1 give A_lines_L1.dxf in folder mode and
        // A_L1.dxf otherwise.
        if (filePrefixName != null && filePrefixName.length() > 0) {
            dxfFileName += filePrefixName + SAVE_FILE_NAME_SEPARATOR;
        }
        
        // フォルダ入力の場合 断面取得線のファイル名で区別する
        if (!isAcquisitionLineFileOrFolderFile) {
            dxfFileName += dataSet.getBodyName() + SAVE_FILE_NAME_SEPARATOR;
        }

        // レイヤ名.dxf
        dxfFileName += dataSet.layerName + ".dxf";

        // DXFファイル
        File fileDxf = new File(fileHeimen, dxfFileName);

        // DXFData新規作成
        DXFData dxfDataT = new DXFData(null, fileDxf.getName(), fileDxf.getAbsolutePath());

        // オリジナル・点検測量成果 色
        Color color0 = dxfSectionFromLas1Dialog.getColor0();
        Color color1 = dxfSectionFromLas1Dialog.getColor1();
        // Dialog colours are mapped to DXF colour numbers. Layer 0 gets colour 7, and the original
        // and inspection point layers get these two numbers.
        int intColor0 = DXFColor.getColorNumberRgb(color0.getRGB());
        int intColor1 = DXFColor.getColorNumberRgb(color1.getRGB());

        // レイヤ追加 白
        dxfDataT.addLayer("0", 7, 0);

        // レイヤ追加 オリジナル
        dxfDataT.addLayer(LAYER_NAME_LAS_0, intColor0, 0);

        // レイヤ追加 点検測量成果
        dxfDataT.addLayer(LAYER_NAME_LAS_1, intColor1, 0);

        // ラストパルスのみ
        final boolean isLast = dxfSectionFromLas1Dialog.isOnlyLastPalse();

        int intPointT0 = 0;
        // With the last-pulse option, points that are not last returns are left out of the plan,
        // although they were collected and stay in the lists. The counters count only the points
        // that are written.
        if (lasPointC0 != null) {
            for (int ii = 0; ii < lasPointC0.length; ii++) {

                // ラストパルス
                if (isLast) {

                    // ラスト
                    if (lasPointC0[ii].isLastPalse()) {
                        // DXFポイントデータ追加
                        dxfDataT.addPoint(lasPointC0[ii].x, lasPointC0[ii].y, lasPointC0[ii].z, LAYER_NAME_LAS_0);
                        intPointT0++;
                    }
                } else {

                    dxfDataT.addPoint(lasPointC0[ii].x, lasPointC0[ii].y, lasPointC0[ii].z, LAYER_NAME_LAS_0);
                    intPointT0++;
                }
            }
        }

        int intPointT1 = 0;
        if (lasPointC1 != null) {
            for (int ii = 0; ii < lasPointC1.length; ii++) {

                // ラストパルス
                if (isLast) {

                    // ラスト
                    if (lasPointC1[ii].isLastPalse()) {
                        // DXFポイントデータ追加
                        dxfDataT.addPoint(lasPointC1[ii].x, lasPointC1[ii].y, lasPointC1[ii].z, LAYER_NAME_LAS_1);
                        intPointT1++;
                    }
                } else {
                    dxfDataT.addPoint(lasPointC1[ii].x, lasPointC1[ii].y, lasPointC1[ii].z, LAYER_NAME_LAS_1);
                    intPointT1++;
                }
            }
        }

        // ポリライン3d
        Polyline3d polyline3d = dataSet.polyline2dC.createPolyline3d(ELEVATION_ZERO);

        // ポリライン追加
        dxfDataT.addPolyline(polyline3d, dataSet.layerName);

        // データ範囲再計算
        dxfDataT.updateDataRect();

        // 属性データなし
        ArrayList[][] layerEntityList = null;

        // The plan also carries the acquisition line at elevation 0, on a layer named after its
        // source layer. dataEditor is true when there is no license and is handed to the writer.
        boolean dataEditor = !hasLicense;

        // 保存
        if (dxfDataT.writeToFile(fileDxf.getAbsolutePath(), layerEntityList, dataEditor, landReport)) {

            // 保存報告
            String message = "ポイント数 = " + Fmt.insertComma(intPointT0) + " , " + Fmt.insertComma(intPointT1);
            // The report gives the original count, then the inspection count, both after the
            // last-pulse filter.
            landReport.reportSave(fileDxf, message);
        }
    }

    /**
     * DXF縦断保存
     * @param dataSet 断面取得線
     * @param fileDxfJudan DXF縦断フォルダ
     * @param checkInfo0
     * @param checkInfo1
     */
    public void processSaveDxfJudan(DataSet dataSet, File fileDxfJudan, CheckInfo checkInfo0, CheckInfo checkInfo1) {

        Chk.wrt("DXFSectionFromLas1Action::processSaveDxfJudan stat");

        // オリジナル lasPointC0 点検測量成果 lasPointC1
        LASPoint[] lasPointC0 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC0);
        LASPoint[] lasPointC1 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC1);

        // Z値平均 Chkのみ
        if (lasPointC0 != null) {
            // The mean elevation of each group goes only to the debug log and has no effect on the
            // output.
            double zSum = 0d;
            for (int ii = 0; ii < lasPointC0.length; ii++) {
                zSum += lasPointC0[ii].getZ();
            }

            Chk.wrt("DXFSectionFromLas1Action::processSaveDxfJudan lasPoint0 averate z = " + (zSum / (double) lasPointC0.length));
        }

        // Z値平均 Chkのみ
        if (lasPointC1 != null) {
            double zSum = 0d;
            for (int ii = 0; ii < lasPointC1.length; ii++) {
                zSum += lasPointC1[ii].getZ();
            }

            Chk.wrt("DXFSectionFromLas1Action::processSaveDxfJudan lasPoint1 averate z = " + (zSum / (double) lasPointC1.length));
        }

        // 保存ファイル名
        String dxfFileName = "";

        // ファイル保存　ファイル名接頭辞
        String filePrefixName = dxfSectionFromLas1Dialog.getFileNamePrefix();
        // This is the same naming rule as the plan DXF, with the same .dxf extension. Profile and
        // plan files are therefore told apart only by their folders.
        if (filePrefixName != null && filePrefixName.length() > 0) {
            dxfFileName += filePrefixName + SAVE_FILE_NAME_SEPARATOR;
        }

        // フォルダ入力の場合 断面取得線のファイル名で区別する
        if (!isAcquisitionLineFileOrFolderFile) {
            dxfFileName += dataSet.getBodyName() + SAVE_FILE_NAME_SEPARATOR;
        }

        // レイヤ名.dxf
        dxfFileName += dataSet.layerName + ".dxf";

        // DXFファイル
        File fileDxfDanmen = new File(fileDxfJudan, dxfFileName);

        // Z範囲 最大最小値が共に0
        Rect3d rect3dDxf = new Rect3d();
        // The profile lies in the XY plane, so its Z range is fixed at 0.
        rect3dDxf.maxZ = 0d;
        rect3dDxf.minZ = 0d;

        // DXFData新規作成
        DXFData dxfDataT = new DXFData(rect3dDxf, fileDxfDanmen.getName(), fileDxfDanmen.getAbsolutePath());

        // オリジナル・点検測量成果 色
        Color color0 = dxfSectionFromLas1Dialog.getColor0();
        Color color1 = dxfSectionFromLas1Dialog.getColor1();
        int intColor0 = DXFColor.getColorNumberRgb(color0.getRGB());
        int intColor1 = DXFColor.getColorNumberRgb(color1.getRGB());

        // レイヤ追加 白
        dxfDataT.addLayer("0", 7, 0);

        // レイヤ追加 オリジナル
        dxfDataT.addLayer(LAYER_NAME_LAS_0, intColor0, 0);

        // レイヤ追加 点検測量成果
        dxfDataT.addLayer(LAYER_NAME_LAS_1, intColor1, 0);

        // 断面取得線の開始点
        dataSet.polyline2dC.getFirstX();
        dataSet.polyline2dC.getFirstY();

        // ポリラインの両端をサンプリング直径分延長する
        double extensionLength = samplingRadius1 * 2d;

        // ポリライン複製して延長し最近点から距離を求める
        Polyline2d polyline2dE = (Polyline2d) dataSet.polyline2dC.clone();
        // Both ends are lengthened by twice the sampling radius, so points beyond an end of the
        // line, which the padded box and radius test can admit, project onto the extension instead
        // of the end point. For example, a radius of 0.5 gives an extension of 1.0 at each end.
        polyline2dE.extendBoth(extensionLength);

        // 距離・標高の範囲
        Rect2d rect2d = new Rect2d();

        // ラストパルスのみ
        final boolean isLast = dxfSectionFromLas1Dialog.isOnlyLastPalse();

        int intPointT0 = 0;
        if (lasPointC0 != null) {
            for (int ii = 0; ii < lasPointC0.length; ii++) {

                // ラストパルス
                if (isLast) {

                    // ラスト
                    if (!lasPointC0[ii].isLastPalse()) {
                        continue;
                    }
                }

                // 最近点を求める
                if (!Geom2d.getNearestPoint(lasPointC0[ii].x, lasPointC0[ii].y, polyline2dE.npoints, polyline2dE.xpoints, polyline2dE.ypoints)) {
                    // The same static-result rule applies: the foot is read from Geom2d
                    // immediately after this call, and getDistanceOn then fills Geom2d.distance1.
                    Chk.wrt("DXFSectionFromLas1Action::process31 fail getNearestPoint");
                    continue;
                }

                // 最近点
                double xFoot = Geom2d.intersectionX;
                double yFoot = Geom2d.intersectionY;

                // 最近点までのポリライン上の距離
                if (!Geom2d.getDistanceOn(polyline2dE.npoints, polyline2dE.xpoints, polyline2dE.ypoints, xFoot, yFoot, true)) {
                    Chk.wrt("DXFSectionFromLas1Action::process31 fail getDistanceOn");
                    continue;
                }

                // 実際の距離にするため延長した分を引く
                double distance1 = Geom2d.distance1 - extensionLength;

                // Subtracting the extension measures distance from the original start. With an
                // extension of 1.0, a foot 0.7 along the extended line gives -0.3, before the
                // start, and a foot at 11.0 gives 10.0. Each point becomes (distance, elevation)
                // with Z 0, and rect2d grows to cover it.
                double height = lasPointC0[ii].getZ();

                // DXFポイントデータ追加
                dxfDataT.addPoint(distance1, height, 0d, LAYER_NAME_LAS_0);
                intPointT0++;

                // 範囲
                rect2d.expand(distance1, height);
            }
        }

        int intPointT1 = 0;
        if (lasPointC1 != null) {
            for (int ii = 0; ii < lasPointC1.length; ii++) {

                // ラストパルス
                if (isLast) {

                    // ラスト
                    if (!lasPointC1[ii].isLastPalse()) {
                        continue;
                    }
                }

                // 最近点を求める
                if (!Geom2d.getNearestPoint(lasPointC1[ii].x, lasPointC1[ii].y, polyline2dE.npoints, polyline2dE.xpoints, polyline2dE.ypoints)) {
                    Chk.wrt("DXFSectionFromLas1Action::process31 fail getNearestPoint");
                    continue;
                }

                // 最近点
                double xFoot = Geom2d.intersectionX;
                double yFoot = Geom2d.intersectionY;

                // 最近点までのポリライン上の距離
                if (!Geom2d.getDistanceOn(polyline2dE.npoints, polyline2dE.xpoints, polyline2dE.ypoints, xFoot, yFoot, true)) {
                    Chk.wrt("DXFSectionFromLas1Action::process31 fail getDistanceOn");
                    continue;
                }

                // 実際の距離にするため延長した分を引く
                double distance1 = Geom2d.distance1 - extensionLength;

                double height = lasPointC1[ii].getZ();

                // DXFポイントデータ追加
                dxfDataT.addPoint(distance1, height, 0d, LAYER_NAME_LAS_1);
                intPointT1++;

                // 範囲
                rect2d.expand(distance1, height);
            }
        }

        // オリジナルも点検測量成果もなければ保存しない
        if ((intPointT0 == 0) && (intPointT1 == 0)) {
            // A line whose points were all filtered out or failed projection gets no profile file,
            // even though process31 let it through.
            return;
        }

        // 10の倍数に丸めた範囲
        Rect2d rect2dT = (Rect2d) rect2d.clone();
        // Works on a clone, so rect2d itself is unchanged. The frame is rounded with the step 10
        // on both axes before the axis lines are drawn.
        rect2dT.expandRoundXy(PROFILE_ROUND_VALUE, PROFILE_ROUND_VALUE);

        // 縦軸
        // 0レイヤー
        dxfDataT.addLine(0d, rect2dT.minY, 0d, 0d, rect2dT.maxY, 0d, "0");

        // 横軸
        // 0レイヤー
        dxfDataT.addLine(0d, rect2dT.minY, 0d, rect2dT.maxX, rect2dT.minY, 0d, "0");

        // テキスト追加 標高 下端・上端
        dxfDataT.addText(Fmt.fmt(rect2dT.minY, 1), "STANDARD", 0d, rect2dT.minY, 0d, TEXT_HEIGHT_VERT, TEXT_HEIGHT_VERT, 0d, false, "0", 256);
        // Both axes start at distance 0, not at the frame minimum, so points before the start
        // (negative distance) fall left of the vertical axis. The labels show the frame's bottom
        // and top elevations and its right-end distance with one decimal, in text height 1 on
        // layer 0.
        dxfDataT.addText(Fmt.fmt(rect2dT.maxY, 1), "STANDARD", 0d, rect2dT.maxY, 0d, TEXT_HEIGHT_VERT, TEXT_HEIGHT_VERT, 0d, false, "0", 256);

        // テキスト追加 距離 右端
        dxfDataT.addText(Fmt.fmt(rect2dT.maxX, 1), "STANDARD", rect2dT.maxX, rect2dT.minY, 0d, TEXT_HEIGHT_VERT, TEXT_HEIGHT_VERT, 0d, false, "0", 256);

        // データ範囲再計算
        dxfDataT.updateDataRect();

        // 属性データなし
        ArrayList[][] layerEntityList = null;

        // As in the plan DXF, the flag passed to the writer is true only when there is no license.
        boolean dataEditor = !hasLicense;

        // 保存
        if (dxfDataT.writeToFile(fileDxfDanmen.getAbsolutePath(), layerEntityList, dataEditor, landReport)) {

            // 保存報告
            String message = "ポイント数 = " + Fmt.insertComma(intPointT0) + " , " + Fmt.insertComma(intPointT1);
            // The counts include only points that passed the last-pulse filter and projected onto
            // the line.
            landReport.reportSave(fileDxfDanmen, message);
        }
    }

    /**
     * SIMA共通フォーマット保存
     * @param dataSet 断面取得線
     * @param fileSimJudan SIMA共通フォーマットフォルダ
     * @param checkInfo0
     * @param checkInfo1
     */
    private void processSaveSimJudan0(DataSet dataSet, File fileSimJudan, CheckInfo checkInfo0, CheckInfo checkInfo1) {

        Chk.wrt("DXFSectionFromLas1Action::processSaveSimJudan0 stat");

        // オリジナル lasPointC0 点検測量成果 lasPointC1
        LASPoint[] lasPointC0 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC0);
        LASPoint[] lasPointC1 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC1);
        if ((lasPointC0 == null) && (lasPointC1 == null)) {
            return;
        }

        // 保存ファイル名
        String simFileName = "";

        // ファイル保存　ファイル名接頭辞
        String filePrefixName = dxfSectionFromLas1Dialog.getFileNamePrefix();
        // This is the same naming rule as the DXF outputs, with a .sim extension.
        if (filePrefixName != null && filePrefixName.length() > 0) {
            simFileName += filePrefixName + SAVE_FILE_NAME_SEPARATOR;
        }

        // フォルダ入力の場合 断面取得線のファイル名で区別する
        if (!isAcquisitionLineFileOrFolderFile) {
            simFileName += dataSet.getBodyName() + SAVE_FILE_NAME_SEPARATOR;
        }

        // レイヤ名.sim
        simFileName += dataSet.layerName + ".sim";

        File fileSimDanmen = new File(fileSimJudan, simFileName);

        // SIMData新規作成
        SIMData simData = new SIMData(fileSimDanmen.getName(), fileSimDanmen.getAbsolutePath());

        // 縦断データが追加されたか
        boolean dataExist = false;

        // オリジナル 値が無ければ追加しない
        if ((lasPointC0 != null) && (processSaveSimJudan1(dataSet, true, lasPointC0, simData))) {
            // processSaveSimJudan1 adds a vertical only when at least one point survives. The file
            // is written only if either group added one.
            dataExist = true;
        }
        // 点検測量成果 値が無ければ追加しない
        if ((lasPointC1 != null) && (processSaveSimJudan1(dataSet, false, lasPointC1, simData))) {
            dataExist = true;
        }

        if (dataExist) {

            // 保存
            SIMWriter simWriter = new SIMWriter();
            // The writer gets dataEditor = true when there is no license.
            boolean dataEditor = !hasLicense;
            if (simWriter.writeSimFile(fileSimDanmen.getAbsolutePath(), simData, landReport, dataEditor)) {

                // 保存報告
                landReport.reportSave(fileSimDanmen);
            }
        }
    }

    /**
     * SIMA共通フォーマット 縦断データ追加
     * @param dataSet 断面取得線
     * @param isOriginal オリジナルか
     * @param lasPoint LAS点
     * @param simData SIMデータ
     * @return 値が一個以上有った
     */
    private boolean processSaveSimJudan1(DataSet dataSet, //
            boolean isOriginal, //
            LASPoint[] lasPoint, //
            SIMData simData) {

        // ポリラインの両端をサンプリング直径分延長する
        double extensionLength = samplingRadius1 * 2d;

        // ポリライン複製して延長し最近点から距離を求める
        Polyline2d polyline2dE = (Polyline2d) dataSet.polyline2dC.clone();
        // The line is extended in the same way as for the profile DXF, so SIMA distances match the
        // DXF profile point for point.
        polyline2dE.extendBoth(extensionLength);

        // ラストパルスのみ
        final boolean isLast = dxfSectionFromLas1Dialog.isOnlyLastPalse();

        // 開始点
        polyline2dE.getFirstPoint();

        // The capacity is sized for every point of the group; points dropped by the filters simply
        // leave it unused.
        Polyline2d polyline2dSection = new Polyline2d(lasPoint.length);

        for (int ii = 0; ii < lasPoint.length; ii++) {

            // ラストパルス
            if (isLast) {

                // ラスト
                if (!lasPoint[ii].isLastPalse()) {
                    continue;
                }
            }

            // 最近点を求める
            if (!Geom2d.getNearestPoint(lasPoint[ii].x, lasPoint[ii].y, polyline2dE.npoints, polyline2dE.xpoints, polyline2dE.ypoints)) {
                Chk.wrt("DXFSectionFromLas1Action::process31 fail getNearestPoint");
                continue;
            }

            // 最近点
            double xFoot = Geom2d.intersectionX;
            double yFoot = Geom2d.intersectionY;

            // 最近点までのポリライン上の距離
            if (!Geom2d.getDistanceOn(polyline2dE.npoints, polyline2dE.xpoints, polyline2dE.ypoints, xFoot, yFoot, true)) {
                Chk.wrt("DXFSectionFromLas1Action::process31 fail getDistanceOn");
                continue;
            }

            // 実際の距離にするため延長した分を引く
            double distance = Geom2d.distance1 - extensionLength;
            // As in the profile DXF, the distance is measured from the original start and can be
            // negative before it.
            double height = lasPoint[ii].getZ();

            // （距離,標高）ライン
            polyline2dSection.add(distance, height);
        }

        // 点数
        int pointsAll = polyline2dSection.size();
        // When no point survives, this group gets no vertical and the method returns false.
        if (pointsAll <= 0) {
            return false;
        }

        // 距離の昇順に並べ替え
        polyline2dSection.sortByX();
        // Sorting orders the profile by distance, from before the start to beyond the end. The X
        // and Y arrays are read after the sort, so both follow the new order.
        double[] xArray = polyline2dSection.getX();
        double[] yArray = polyline2dSection.getY();

        // （0,距離,標高）ライン
        Polyline3d polyline3dSection = new Polyline3d(pointsAll);

        for (int jj = 0; jj < pointsAll; jj++) {
            // The 3D line stores (0, distance, elevation), which puts the distance in the Y slot
            // and the elevation in Z.
            polyline3dSection.add(ELEVATION_ZERO, xArray[jj], yArray[jj]);
        }

        int[] controlType = new int[pointsAll];
        for (int jj = 0; jj < controlType.length; jj++) {
            // Every point gets control type 2.
            controlType[jj] = 2;
        }

        // 管理番号
        String kanri = "1";

        // 路線名
        String dataName = isOriginal ? "オリジナル" : "点検測量成果";

        // Both groups use management number 1 and differ only by their route name, the group
        // label. Each call adds one vertical to the shared simData.
        SIMVertical simVertical = new SIMVertical(kanri, dataName, polyline2dSection, polyline3dSection, null, controlType, simData, 0);

        // 縦断データ追加
        simData.addVertical(simVertical);

        return true;
    }

    /**
     * シェープ 平面
     * @param dataSet 断面取得線
     * @param fileShpHeimen シェープ 平面フォルダ
     */
    private void processSaveShpHeimen(DataSet dataSet, File fileShpHeimen) {

        // オリジナル lasPointC0 点検測量成果 lasPointC1
        LASPoint[] lasPointC0 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC0);
        LASPoint[] lasPointC1 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC1);
        if ((lasPointC0 == null) && (lasPointC1 == null)) {
            return;
        }

        // 保存ファイル名
        String shpFileName = "";

        // ファイル保存　ファイル名接頭辞
        String filePrefixName = dxfSectionFromLas1Dialog.getFileNamePrefix();
        if (filePrefixName != null && filePrefixName.length() > 0) {
            shpFileName += filePrefixName + SAVE_FILE_NAME_SEPARATOR;
        }

        // フォルダ入力の場合 断面取得線のファイル名で区別する
        if (!isAcquisitionLineFileOrFolderFile) {
            shpFileName += dataSet.getBodyName() + SAVE_FILE_NAME_SEPARATOR;
        }

        // レイヤ名.shp
        shpFileName += dataSet.layerName + ".shp";

        // SHPファイル
        File fileShpHeimenS = new File(fileShpHeimen, shpFileName);

        // オリジナル・点検測量成果 色
        Color color0 = dxfSectionFromLas1Dialog.getColor0();
        Color color1 = dxfSectionFromLas1Dialog.getColor1();
        // Colours are encoded as strings and stored in every record's 7-character Color field.
        String colorName0 = FileColor.encodeColorForDecideColor(color0);
        String colorName1 = FileColor.encodeColorForDecideColor(color1);

        // 属性
        String fieldNameArray[] = new String[6];
        char fieldTypeArray[] = new char[6];
        int fieldLengthArray[] = new int[6];
        int fieldDecimalPlaceArray[] = new int[6];
        int fieldStartPosition[] = new int[6];
        int fieldLengthWithoutDeleteFlag[] = new int[6];

        // Six fields are defined in order, where C means character and N means numeric. The
        // decimal place, start position and length-without-flag arrays are left zero-filled for
        // SHPData.
        int ii = 0;
        fieldNameArray[ii] = FIELD_NAME_TYPE;
        // A width of 10 matches INSPECTION exactly (10 characters) and also holds ORIGINAL (8).
        fieldTypeArray[ii] = 'C';
        // Typeは ORIGINAL・INSPECTION
        fieldLengthArray[ii] = 10;

        ii++;
        fieldNameArray[ii] = FIELD_NAME_FILE_NAME;
        // This width equals the longest LAS file name, in characters, found in process20, with a
        // minimum of 1.
        fieldTypeArray[ii] = 'C';
        // LASファイル名確保
        fieldLengthArray[ii] = maxLengthFileName_private;

        ii++;
        fieldNameArray[ii] = FIELD_NAME_POINT_SOURCE_ID;
        fieldTypeArray[ii] = 'N';
        // PointSrcID gets 5 digits, and the two return-number fields below get 2 digits each.
        fieldLengthArray[ii] = 5;

        ii++;
        fieldNameArray[ii] = FIELD_NAME_RETURN_NUMBER;
        fieldTypeArray[ii] = 'N';
        fieldLengthArray[ii] = 2;

        ii++;
        fieldNameArray[ii] = FIELD_NAME_NUMBER_OF_RETURN;
        fieldTypeArray[ii] = 'N';
        fieldLengthArray[ii] = 2;

        ii++;
        fieldNameArray[ii] = FIELD_NAME_COLOR;
        fieldTypeArray[ii] = 'C';
        fieldLengthArray[ii] = 7;

        // SHPデータ作成 ポイントZ
        SHPData shpData = new SHPData(11, fileShpHeimenS.getName(), fileShpHeimenS.getAbsolutePath(), fieldNameArray, fieldTypeArray, fieldLengthArray, fieldDecimalPlaceArray, fieldStartPosition
                , fieldLengthWithoutDeleteFlag, landReport);

        // 編集可能状態 データ追加可能
        shpData.setEditable();

        // ラストパルスのみ
        final boolean isLast = dxfSectionFromLas1Dialog.isOnlyLastPalse();

        // Shape type 11 is PointZ in the shapefile format, so each record is one point with
        // elevation. setEditable must run before records can be added.
        int pointT0 = 0;
        if (lasPointC0 != null) {
            // ii, the field index used above, is reused as the loop counter.
            for (ii = 0; ii < lasPointC0.length; ii++) {

                // ラストパルス
                if (isLast) {

                    // ラスト
                    if (!lasPointC0[ii].isLastPalse()) {
                        continue;
                    }
                }

                // SHP記録
                SHPRecord record = shpData.createNewRecord();

                // Type
                record.setAttributeString(FIELD_NAME_TYPE, LAYER_NAME_LAS_0);

                // FileName
                String fileName = (String) lasPointC0[ii].getTemporary();
                // The file name is the tag set in process22 when the point was collected.
                record.setAttributeString(FIELD_NAME_FILE_NAME, fileName);

                // FIELD_NAME_POINT_SOURCE_ID
                record.setAttributeInt(FIELD_NAME_POINT_SOURCE_ID, lasPointC0[ii].getPointSourceID());

                // FIELD_NAME_RETURN_NUMBER
                record.setAttributeInt(FIELD_NAME_RETURN_NUMBER, lasPointC0[ii].getReturnNumber());

                // FIELD_NAME_NUMBER_OF_RETURN
                record.setAttributeInt(FIELD_NAME_NUMBER_OF_RETURN, lasPointC0[ii].getNumberOfReturns());

                // 色
                record.setAttributeString(FIELD_NAME_COLOR, colorName0);

                // LASPoint → SHPPoint
                SHPPoint shpGeometry = new SHPPoint(lasPointC0[ii].getX(), lasPointC0[ii].getY(), lasPointC0[ii].getZ(), true, true, record);

                // 幾何登録
                record.addElement(shpGeometry);

                // リスト登録
                shpData.addRecord(record);

                pointT0++;
            }
        }

        int pointT1 = 0;
        if (lasPointC1 != null) {
            for (ii = 0; ii < lasPointC1.length; ii++) {

                // ラストパルス
                if (isLast) {

                    // ラスト
                    if (!lasPointC1[ii].isLastPalse()) {
                        continue;
                    }
                }

                // SHP記録
                SHPRecord record = shpData.createNewRecord();

                // Type
                record.setAttributeString(FIELD_NAME_TYPE, LAYER_NAME_LAS_1);

                // FileName
                String fileName = (String) lasPointC1[ii].getTemporary();
                record.setAttributeString(FIELD_NAME_FILE_NAME, fileName);

                // FIELD_NAME_POINT_SOURCE_ID
                record.setAttributeInt(FIELD_NAME_POINT_SOURCE_ID, lasPointC1[ii].getPointSourceID());

                // FIELD_NAME_RETURN_NUMBER
                record.setAttributeInt(FIELD_NAME_RETURN_NUMBER, lasPointC1[ii].getReturnNumber());

                // FIELD_NAME_NUMBER_OF_RETURN
                record.setAttributeInt(FIELD_NAME_NUMBER_OF_RETURN, lasPointC1[ii].getNumberOfReturns());

                // 色
                record.setAttributeString(FIELD_NAME_COLOR, colorName1);

                // LASPoint → SHPPoint
                SHPPoint shpGeometry = new SHPPoint(lasPointC1[ii].getX(), lasPointC1[ii].getY(), lasPointC1[ii].getZ(), true, true, record);

                // 幾何登録
                record.addElement(shpGeometry);

                // リスト登録
                shpData.addRecord(record);

                pointT1++;
            }
        }

        boolean dataEditor = !hasLicense;

        // 保存
        if (SHPWriteUtil.writeShpFile(shpData, fileShpHeimenS, landReport, "ポイント数 = " + Fmt.insertComma(pointT0) + " , " + Fmt.insertComma(pointT1), dataEditor)) {

            // prj追加
            int coordinateSystem = dxfSectionFromLas1Dialog.getCoordSystemNumber();
            // The .prj is written only after the shapefile itself has saved, using the dialog's
            // coordinate system number.
            PRJWriter.writePrjFile(shpData.getFullName(), coordinateSystem, landReport);
        }
    }

    /**
     * CSV 平面
     * @param dataSet 断面取得線
     * @param fileCsvHeimen CSV 平面フォルダ
     */
    private void processSaveCsvHeimen0(DataSet dataSet, File fileCsvHeimen) {

        // オリジナル lasPointC0 点検測量成果 lasPointC1
        LASPoint[] lasPointC0 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC0);
        LASPoint[] lasPointC1 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC1);
        if ((lasPointC0 == null) && (lasPointC1 == null)) {
            return;
        }

        // 保存ファイル名
        String csvFileName = "";

        // ファイル保存　ファイル名接頭辞
        String filePrefixName = dxfSectionFromLas1Dialog.getFileNamePrefix();
        if (filePrefixName != null && filePrefixName.length() > 0) {
            // Here the layer name is followed by an underscore and a group label, giving one CSV
            // file per group, each named with the group label before .csv.
            csvFileName += filePrefixName + SAVE_FILE_NAME_SEPARATOR;
        }

        // フォルダ入力の場合 断面取得線のファイル名で区別する
        if (!isAcquisitionLineFileOrFolderFile) {
            csvFileName += dataSet.getBodyName() + SAVE_FILE_NAME_SEPARATOR;
        }

        // レイヤ名_ 続けてデータ種類を付ける
        csvFileName += dataSet.layerName + SAVE_FILE_NAME_SEPARATOR;

        // オリジナルがある
        if (lasPointC0 != null) {

            // A separate file is written for each group that has points.
            String fileName0 = csvFileName + "オリジナルデータ" + ".csv";

            // CSVファイル
            File fileCsv0 = new File(fileCsvHeimen, fileName0);

            // CSV保存
            processSaveCsvHeimen1(lasPointC0, fileCsv0);
        }

        // 点検測量成果がある
        if (lasPointC1 != null) {

            String fileName1 = csvFileName + "点検測量成果" + ".csv";

            // CSVファイル
            File fileCsv1 = new File(fileCsvHeimen, fileName1);

            // CSV保存
            processSaveCsvHeimen1(lasPointC1, fileCsv1);
        }

    }

    /**
     * CSV 平面 CSV保存
     * @param lasPoint LAS点
     * @param fileCsv CSV
     */
    private void processSaveCsvHeimen1(LASPoint[] lasPoint, File fileCsv) {

        // Unlike the other outputs, the CSV holds every collected point of the group, with no
        // last-pulse filter, so the reported count is the array length.
        try {
            // ファイル出力ストリームの作成
            FileOutputStream fileOut = new FileOutputStream(fileCsv);

            // バッファされたファイル出力ストリーム
            BufferedOutputStream bufOut = new BufferedOutputStream(fileOut);

            // バッファされた
            PrintStream ps = new PrintStream(bufOut);

            // 1行 ヘッダー
            String line = "数学X(東西),数学Y(南北),標高";
            ps.println(line);

            for (int ii = 0; ii < lasPoint.length; ii++) {

                // カンマ区切り
                line = "";
                // Coordinates are written with 3 decimals, in x, y, z column order to match the
                // header.
                line += Fmt.fmt(lasPoint[ii].x, DECIMAL_PLACE_3);
                line += ",";
                line += Fmt.fmt(lasPoint[ii].y, DECIMAL_PLACE_3);
                line += ",";
                line += Fmt.fmt(lasPoint[ii].z, DECIMAL_PLACE_3);

                ps.println(line);
            }

            // 閉じる
            ps.close();
            // PrintStream does not throw IOExceptions, so checkError after close is the only sign
            // that a write or flush failed.
            if (ps.checkError()) {
                landReport.report(4, fileCsv.getAbsolutePath() + "を保存できません");
                return;
            }

            // 保存報告
            String attribute = "点数=" + Fmt.insertComma(lasPoint.length);
            landReport.reportSave(fileCsv, attribute);

            return;

        } catch (FileNotFoundException fileNotFoundException) {
            // 例外処理 ERROR
            landReport.report(4, fileCsv.getAbsolutePath() + "を保存のため開くことができません");
            // Only opening the file can throw here. In that case no stream exists yet, and the
            // failure is reported at level 4.
            return;
        }

    }


    /** 断面取得線と収集したLAS点データ */
    private class DataSet {

        // 断面取得線DXF
        DXFData     dxfData;

        // 断面取得線レイヤ名称
        String       layerName;

        // 断面取得線
        Polyline2d   polyline2dC;

        // 断面取得線矩形 サンプリング半径マージン付き
        Rect2d       rect2dExpand;

        // オリジナル LAS（POINT）点データ
        ArrayList    arrayListLasPointC0 = new ArrayList(1000000);

        // 点検測量成果 LAS（POINT）点データ
        ArrayList    arrayListLasPointC1 = new ArrayList(1000000);

        /** コンストラクタ */
        DataSet(DXFData dxfData, String layerName, Polyline2d polyline2dC) {
            // Built only in process10, after process01 has set samplingRadius1, because the
            // padding below reads that value through the enclosing instance. Each DataSet also
            // preallocates room for a million points in each of its two point lists.
            this.dxfData = dxfData;
            this.layerName = layerName;
            this.polyline2dC = polyline2dC;

            // 矩形作成
            rect2dExpand = new Rect2d();
            // Takes the bounding box of the line's vertices, then pads it by the sampling radius
            // on every side, so process22 can reject distant points before the exact distance
            // test.
            rect2dExpand.expand(polyline2dC);
            // For example, vertices spanning x 100 to 200 and y 50 to 60 with radius 0.5 give a
            // box from 99.5 to 200.5 and from 49.5 to 60.5.
            rect2dExpand.minX -= samplingRadius1;
            rect2dExpand.minY -= samplingRadius1;
            rect2dExpand.maxX += samplingRadius1;
            rect2dExpand.maxY += samplingRadius1;
        }

        /**
         * 断面取得線ファイル名 拡張子なし
         * @return 断面取得線ファイル名 拡張子なし
         */
        String getBodyName() {
            // Used only in folder mode to tell output files apart: the base name of the
            // acquisition DXF file, without its extension.
            return StringUtil.getBodyName(dxfData.getFileName());
        }
    }
}
