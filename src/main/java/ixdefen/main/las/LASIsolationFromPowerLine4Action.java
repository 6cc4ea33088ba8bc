/*
 * Reads a LAS point cloud, from one file or from every .las file a folder listing returns, and
 * lays a grid with the dialog's sampling pitch over the cloud's XY extent. At each grid node it
 * finds how high a sphere of the dialog's radius, centred above the node, can rise from below
 * before it first touches a point. Those node heights are saved as a LAS point cloud and, after
 * triangulation, as a TIN text file. processDialog must run first, because it creates the dialog
 * and sets the inherited license flag that every later step reads. process00 then drives the chain
 * process01 → process02 → process10/process11 (read) → process20/process21 (grid) → the two save
 * methods.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

/**
 * 送電線からの離隔(点からの距離)
 * 
 * 点群の範囲にサンプリング間隔のグリッドを作り、各グリッド点で
 * 所定の半径の球を下から点群に接するまで持ち上げたときの
 * 球の中心の高さを求める。
 * 結果はLAS点群とTin(.txt)で保存する。
 * 
 * <p>
 * ユーザー向けメニュー
 * </p>
 * 
 */
public class LASIsolationFromPowerLine4Action
    extends WelraTroAction
{
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**シリアルバージョンＩＤ*/
    private static final long serialVersionUID = 1L;
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**メニュー名*/
    private static final String MENU_NAME = "送電線からの離隔(点からの距離)";
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**ダイアログ*/
    private LASIsolationFromPowerLine4Dialog lasIsolationFromPowerLine4Dialog;
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * コンストラクタ。
     * 
     * @param enableOK AppOptionオブジェクトが有効（利用可能）：true
     * @param mediator メインフレーム
     */
    public LASIsolationFromPowerLine4Action(
        final boolean enableOK, final AppMediator mediator)
    {
        super(MENU_NAME, enableOK, mediator);
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * ダイアログを表示して、設定された内容を記憶し、作業が
     * キャンセルされたのかをそうでないのかを視覚化する。
     * 
     * <p>
     * <table border="1" cellspacing="0">
     * <tr><td>キャンセルされなかったか</td><td>true</td></tr>
     * <tr><td>キャンセルされたか</td><td>false</td></tr>
     * </table>
     * </p>
     * 
     * @return キャンセルされなかったか
     *
     */
    public boolean processDialog()
    {
        // Either license source is enough to set the inherited flag. The flag is later handed to
        // the LAS and TIN writers, which decide what an unlicensed run may save.
        if (OptOpt.option_freescale_biz_20200623() == true)
        {
            hasLicense = true;
        }

        if (AppOpt.isLicenseOK() == true)
        {
            hasLicense = true;
        }

        if (hasLicense == false)
        {
            // Without a license the user must confirm before going on; declining ends the action
            // before the dialog is ever shown.
            if (appMediator.showConfirmDialog(MENU_NAME,
                "ライセンスが設定されていないので、一部のデータが保存されません")
                == false)
            {
                return false;
            }
        }

        LandFrame landFrame = appMediator.getLandFrame();
        
        // The dialog is built, packed and centred only on the first call. Later calls reuse the
        // same instance and only re-initialize it, so every later step reads its settings from
        // this one object.
        if (lasIsolationFromPowerLine4Dialog == null)
        {
            lasIsolationFromPowerLine4Dialog =
                new LASIsolationFromPowerLine4Dialog(MENU_NAME, appMediator);
            lasIsolationFromPowerLine4Dialog.initialize();
            lasIsolationFromPowerLine4Dialog.pack();
            lasIsolationFromPowerLine4Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            lasIsolationFromPowerLine4Dialog.initialize();
        }

        lasIsolationFromPowerLine4Dialog.setVisible(true);

        // isOK is false when the user closed the dialog without accepting it.
        if (lasIsolationFromPowerLine4Dialog.isOK() == false)
        {
            return false;
        }

        return true;
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * 送電線からの離隔
     * 
     * 
     * @param checkInfo 調査範囲の3Dポリゴン
     * @param checkInfoItem 調査範囲の3Dポリゴン
     * @param sourceRect3d 点群を囲む範囲
     * 
     * @return true:正しく終了した
     */
    public boolean process00(
        final CheckInfo checkInfo,
        final CheckInfo checkInfoItem,
        final Rect3d sourceRect3d)
    {
        // The result is always true, even when a later step stops early because of an error or an
        // empty result.
        process01(checkInfo, checkInfoItem, sourceRect3d);
        return true;
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * 送電線からの離隔
     * 
     * 地図ビューではなく、Reportのパネルへメッセージを送る。
     *
     */
    public void process01(
        final CheckInfo checkInfo,
        final CheckInfo checkInfoItem,
        final Rect3d sourceRect3d)
    {
        // The two parameters are echoed to the report panel so that each run's log shows the
        // radius and pitch it used.
        double radiusSphere =
            lasIsolationFromPowerLine4Dialog.getRadiusSphere();
        double samplingPitch =
            lasIsolationFromPowerLine4Dialog.getSamplingPitch();

        landReport.report(3,
            "送電線のポイントからの距離 = " + radiusSphere);
        landReport.report(3,
            "サンプリングの間隔 = " + samplingPitch);

        process02(checkInfo, checkInfoItem, sourceRect3d);
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * 送電線からの離隔
     *
     */
    public void process02(
        final CheckInfo checkInfo,
        final CheckInfo checkInfoItem,
        final  Rect3d sourceRect3d)
    {
        //カウンタを初期化する
        consecutiveChecked = 0;
        // Both inherited counters are reset to zero before any point is read, so a run never
        // continues counts left from an earlier run.
        consecutiveConfirm = 0;

        //点群を読み込み作成・チェック
        PointChecker pointChecker =
            process10(checkInfo, checkInfoItem, sourceRect3d);
        // A null checker means the cause has already been shown or logged, so the rest of the
        // pipeline is skipped.
        if (pointChecker == null)
        {
            return;
        }

        //点群からグリッドの点群を作成
        Point3d[] point3dsGrass =
            process20(pointChecker, checkInfo, checkInfoItem, sourceRect3d);
        // Null here means no grid node found any point within the radius, so there is nothing to
        // save or triangulate.
        if (point3dsGrass == null)
        {
            return;
        }

        //LAS点群を保存
        processSaveLas(point3dsGrass);

// The sampled nodes are regrouped into an XY grid using the same pitch, then triangulated. The LAS
// file is written before this step, so it is still saved when triangulation returns null.
RectGridXY rectGridXY =
    RectGridXY.createRectGridXY(
        point3dsGrass, lasIsolationFromPowerLine4Dialog.getSamplingPitch());
        
TriPointTile triPointTile =
    RectGridXYUtil.createTriPointTile(rectGridXY);

        if (triPointTile == null)
        {
            return;
        }

        //Tin(.txt)を保存
        processSaveTinTxt(triPointTile);
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * 点群を読み込み作成・チェック
     * 
     * 
     * @param checkInfo 調査範囲の3Dポリゴン
     * @param checkInfoItem 調査範囲の3Dポリゴン
     * @param sourceRect3d 点群を囲む範囲
     * 
     * @return 点群オブジェクト　エラーならnull
     * 
     */
    public PointChecker process10(
        final CheckInfo checkInfo,
        final CheckInfo checkInfoItem,
        final Rect3d sourceRect3d)
    {
    // Stays null if neither branch reaches process11, which tells the caller to stop.
    PointChecker pointChecker = null;

        // The dialog switches between a single-file mode and a folder mode; both take their path
        // from the same getter.
        if (lasIsolationFromPowerLine4Dialog.isFileOrFolderFile() == true)
        {
            String inputPath = lasIsolationFromPowerLine4Dialog.getOpenLas();
            if (inputPath == null || inputPath.length() == 0)
            {
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return null;
            }

            File fileOpenFile = new File(inputPath);
            if (fileOpenFile.exists() == false)
            {
                appMediator.showWarningDialog(
                    fileOpenFile.getAbsolutePath() + "がありません");
                return null;
            }

            // The single file is wrapped in a one-element array so that both modes share the same
            // reader path.
            File[] fileLasFiles = new File[1];
            fileLasFiles[0] = fileOpenFile;

            //LAS点群のCheckerオブジェクトを取得(読み込み)
            pointChecker = process11(fileLasFiles, checkInfo);
        }
        else //フォルダ
        {
            String inputPath = lasIsolationFromPowerLine4Dialog.getOpenLas();
            if (inputPath == null || inputPath.length() == 0)
            {
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return null;
            }

            File fileDirectoryLax = new File(inputPath);
            if (fileDirectoryLax.exists() == false)
            {    
                appMediator.showWarningDialog(
                    "フォルダ[" + fileDirectoryLax + "]がありません");
                return null;
            }

            if (fileDirectoryLax.isDirectory() == false)
            {    
                appMediator.showWarningDialog(
                    "フォルダ[" + fileDirectoryLax + "]はフォルダではありません");
                return null;
            }

            // The listing helper receives the report object, so it can log what it finds; a null
            // or empty result is handled the same way as a missing folder.
            File[] fileLasFiles =
                LASFileUtil.listupLasFiles(fileDirectoryLax, landReport);
            if (fileLasFiles == null || fileLasFiles.length == 0)
            {
                appMediator.showWarningDialog("フォルダ[" + fileDirectoryLax +
                    "]に.lasファイルがありません");
                return null;
            }

            //LAS点群のCheckerオブジェクトを取得(読み込み)
            pointChecker = process11(fileLasFiles, checkInfo);
        }

        return pointChecker;
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * LAS点群のPointCheckerオブジェクトを取得(読み込み)
     * 
     * 
     * @param fileLasFiles 読み込むLASファイル配列
     * @param checkInfo 調査範囲の3Dポリゴン
     * 
     * @return 点群オブジェクト　エラーならnull
     * 
     */
    private PointChecker process11(
        final File[] fileLasFiles,
        final CheckInfo checkInfo)
    {
        // The checker is created with a fixed search radius of 1.0, independent of the sphere
        // radius set in the dialog.
        PointChecker pointChecker =
            LASReaderUtil.createPointChecker(
                fileLasFiles,
                1.0,  //double radiusSearch,
                landReport,
                this,
                appMediator.getLandFrame());
        if (pointChecker == null)
        {
            ErrorLog.println(
                "LASIsolationFromPowerLine4Action::process11 pointChecker is null");
            return null;
        }

        // The bounding box of every loaded point is registered in checkInfo as its first range
        // (type 0). The box polyline is passed both as the region and as the last argument, and
        // the box's point is used as the view point.
        Point3s[] point3ds = pointChecker.getPoint3sArray();

        //処理済み点群の矩形範囲オブジェクトを作成
        Rect3d resultRect3d = new Rect3d();
        resultRect3d.expand(point3ds);
        Polyline3d resultRegion0 = resultRect3d.createPolyline3dBox1();
        Point3d resultViewPoint =  resultRect3d.createPoint3d();
    
        //調査項目を新規登録して、最初の範囲を登録する
        checkInfo.addInfo(
            0,  //int range_0_envelope_1_selection_2_result,
            "参照のLAS全体を囲む範囲　点数=" + Fmt.insertComma(point3ds.length),
            resultRegion0,
            resultViewPoint,
            resultRegion0);

        return pointChecker;
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * 点群からグリッドの点群を作成
     * 
     * @param pointChecker 点群オブジェクト
     * @param checkInfo 調査範囲の3Dポリゴン
     * @param checkInfoItem 調査範囲の3Dポリゴン
     * @param sourceRect3d 点群を囲む範囲
     * 
     * @return 点群オブジェクト配列　点がなければnull
     * 
     */
    public Point3d[] process20(
        final PointChecker pointChecker,
        final CheckInfo checkInfo,
        final CheckInfo checkInfoItem,
        final Rect3d sourceRect3d)
    {
        //点群の数
        int countPoint = pointChecker.getPointCount();

// Debug trace of the number of loaded points.
Chk.wrt("LASIsolationFromPowerLine4Action::process21 count = " +
   Fmt.insertComma(countPoint));

        //所定の半径
        double radiusSphere =
            lasIsolationFromPowerLine4Dialog.getRadiusSphere();

        //サンプリングの間隔
        double samplingPitch =
            lasIsolationFromPowerLine4Dialog.getSamplingPitch();

        //LAS点群のRect2d
        Rect2d rect2d = (Rect2d)pointChecker.getRegion().clone();

        //少し広げる
        rect2d.expandRoundXy(samplingPitch, samplingPitch);

// The region has already been widened by one pitch on each axis, so the outermost grid nodes still
// lie past the outermost points.
Chk.wrt("LASIsolationFromPowerLine4Action::process21 rect2d1 = " +
    rect2d.toString());

        //作業用
        ArrayList<Point3d> arrayListPoint3d =
            new ArrayList<Point3d>(1000000);

        //残り時間計測用の処理タイトル
        measureString0 = "グリッドの特定";
        // Progress shows the title "グリッドの特定" with no second line, and counts grid rows.
        measureString1 = null;

        //Rect2dの範囲にグリッドを作成して中心点を作成
        //中心点から所定の範囲に点がいくつかある場合のみリストに登録

        //残り時間計測データ
        measureCountAll =
            (int)((rect2d.maxY - rect2d.minY) / samplingPitch);

        // Node coordinates are computed as minimum plus pitch times index rather than by repeated
        // addition, so rounding does not build up. A node lying exactly on the maximum is still
        // visited. For a height of 10 and a pitch of 3, measureCountAll is 3 and the rows sit at
        // 0, 3, 6 and 9, so progress ends at 3 of 3.
        for (int y = 0; ; y++)
        {
            measureCountCurrent = y;

            double centerY = rect2d.minY + (samplingPitch * y);
            if (centerY > rect2d.maxY)
            {
                break;
            }
            for (int x = 0; ; x++)
            {
                double centerX = rect2d.minX + (samplingPitch * x);
                if (centerX > rect2d.maxX)
                {
                    break;
                }

                // Each call appends at most one point to the list: the node's X and Y together
                // with the computed sphere-centre height.
                process21(
                    pointChecker,
                    radiusSphere,
                    centerX,
                    centerY,
                    arrayListPoint3d,
                    checkInfo,
                    checkInfoItem);
            }
        }

        //リストのサイズ（サンプリングできたグリッド数）
        int countTree = arrayListPoint3d.size();
        landReport.report(3,
            "サンプリングできたグリッド数 = " + Fmt.insertComma(countTree));

        // When no node produced a height, the caller is told to stop by receiving null.
        if (countTree == 0)
        {
            return null;
        }

        //リストから配列に変換
        Point3d[] point3dsTree =
            ixdefen.geometry.Point3dUtil.systemArraycopy(arrayListPoint3d);

        //点群の矩形範囲オブジェクトを作成
        //地図を動かす範囲の更新の準備
        Rect3d pointRect3dA = new Rect3d();
        // The bounding box of the grid points is registered as the first range (type 0) of
        // checkInfoItem, separately from the raw cloud range stored in checkInfo.
        pointRect3dA.expand(point3dsTree);
        Polyline3d region0 = pointRect3dA.createPolyline3dBox1();
        Point3d viewPoint =  pointRect3dA.createPoint3d();

        //調査項目を新規登録して、最初の範囲を登録する
        checkInfoItem.addInfo(
            0,  //int range_0_envelope_1_selection_2_result,
            "グリッド全体を囲む範囲　点数=" + Fmt.insertComma(point3dsTree.length),
            region0,
            viewPoint,
            region0);

        return point3dsTree;
    }

    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * サンプリング
     * 
     * @param pointChecker 点群オブジェクト
     * @param radiusSphere 所定の半径
     * @param centerX X座標
     * @param centerY Y座標
     * @param arrayListPoint3d 作業用ArrayList
     * @param checkInfo 調査情報
     * @param checkInfoItem 調査項目情報
     * 
     */
    public void process21(
        final PointChecker pointChecker,
        final double radiusSphere,
        final double centerX,
        final double centerY,
        final java.util.ArrayList arrayListPoint3d,
        final CheckInfo checkInfo,
        final CheckInfo checkInfoItem)
    {
        //中心点から所定の半径の範囲の点群を取得
        Point3s[] point3dsInCircle =
            pointChecker.listInCircleSort(
                centerX,
                centerY,
                radiusSphere);

        // A null result is treated as having no points near this node, so the node is dropped.
        if (point3dsInCircle == null)
        {
            return;
        }
 
        //所定の範囲内の点の中のz値の最小を算出 
        double zMin = java.lang.Double.MAX_VALUE;
        // The squared radius is computed once and reused for every point around this node.
        double h2 = radiusSphere * radiusSphere;

        for (int i = 0; i < point3dsInCircle.length; i++)
        {
            //円の中心点からのx,y座標の差
            double dx = (point3dsInCircle[i].x - centerX);
            double dy = (point3dsInCircle[i].y - centerY);
            // The squared vertical half-chord is r² minus the point's squared horizontal distance.
            // A negative value means the point lies outside the sphere's horizontal reach, so the
            // point is logged and skipped.
            double dz2 = h2 - ((dx * dx) + (dy * dy));
            if (dz2 < 0.0)
            {
Chk.wrt("LASIsolationFromPowerLine4Action::process21 dz2 = " + dz2);
                continue;
            }

            //円の中心点からのz座標の差
            double dz = java.lang.Math.sqrt(dz2);

            //円の中心点からの距離を加減して計算される最小値で順位付け
            double zSort = point3dsInCircle[i].z - dz;

            //最小値を更新
            if (zSort < zMin)
            {
                zMin = zSort;
            }
        }

        // The value is still MAX_VALUE when the array was empty or every point was skipped; in
        // that case no grid point is added.
        if (zMin == java.lang.Double.MAX_VALUE)
        {
            return;
        }

        //リストに追加
        arrayListPoint3d.add(new Point3d(centerX, centerY, zMin));
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * LAS点群を保存
     * 
     * <p>
     * ファイル名が拡張子.lasでなければつけて保存する。
     * </p>
     * 
     * @param point3ds 創面の点群配列
     */
    private void processSaveLas(
        final Point3d[] point3ds)
    {
        // An empty output path simply skips the LAS save.
        String outputPath = lasIsolationFromPowerLine4Dialog.getSaveLas();
        if (outputPath == null || outputPath.length() == 0)
        {
            return;
        }

        //ファイル名のExtensionがlasかチェック
        if (StringUtil.isSameExtension(outputPath, "las") == false)
        {
            // Any name not ending in las gets ".las" appended, so "out" becomes "out.las".
            outputPath += ".las";
        }

        //LAS形式で保存
        LASSaveUtil.saveLasFile(point3ds,
            new File(outputPath), hasLicense, this, landReport);
    }
    //  ////////////////////////////////////////////////////////////////
    //  ////////////////////////////////////////////////////////////////
    /**
     * Tin(.txt)を保存
     * 
     * <p>
     * ファイル名が拡張子.txtでなければつけて保存する。
     * </p>
     * 
     * @param triPointTile .
     */
    private void processSaveTinTxt(
        final TriPointTile triPointTile)
    {
        // An empty TIN path skips only this save; the LAS file may already have been written.
        String outputPath =
            lasIsolationFromPowerLine4Dialog.getSaveTinTxt();
        if (outputPath == null || outputPath.length() == 0)
        {
            return;
        }

        //ファイル名のExtensionがtxtかチェック
        if (StringUtil.isSameExtension(outputPath, "txt") == false)
        {
            // Any name not ending in txt gets ".txt" appended.
            outputPath += ".txt";
        }

        File fileSaveTin = new File(outputPath);

        //TIN→三角ポリゴン配列
        int countTriPoint = triPointTile.size();

        // The list is pre-sized to the tile's triangle count, and referTriPoint then fills it with
        // the triangles.
        ArrayList triPoints =
            new ArrayList(countTriPoint);

        //三角形配列作成
        triPointTile.referTriPoint(triPoints);

        //三角ポリゴンをTin(.txt)ファイルに保存
        TINTxtWriter tinTxtWriter = new TINTxtWriter(triPoints);
        // Without a license the writer is called in demo mode.
        boolean demo = (hasLicense == false);
        // A false result, such as a cancelled write, is not reported. Only a successful write
        // reports the file together with its triangle count.
        if (tinTxtWriter.writeTxtFile(
            fileSaveTin.getAbsolutePath(), true, false, landReport, demo) == false)
        {
            //キャンセルなど
        }
        else
        {
            //保存OK
            landReport.reportSave(fileSaveTin,
                "三角ポリゴン数=" + Fmt.insertComma(countTriPoint));
        }
    }
}
