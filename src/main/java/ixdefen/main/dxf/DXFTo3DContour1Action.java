/*
 * Assigns elevations to the contour polylines of one DXF file, or of every .dxf file in a folder,
 * using the 3D spot heights found in those files. process00 runs a fixed chain. process01 and
 * process02 report the license state and the settings, process03 resolves the input and output
 * files, and process04 builds the spot points and contours, calls process05 once per spot point,
 * then writes the results. Each contour carries -999 as an "unset" marker until exactly one spot
 * point claims it, so the order of the points decides which point sets each contour. processDialog
 * or processDialogForBatch must prepare the dialog before process00, since every step reads its
 * settings from it.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.tin.TINUtil;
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
*　名称：DXFの等高線を三次元化（標高点を参照）１アクション
*　説明：DXF内の等高線に、隣接する標高点の高さに応じた標高を設定する
*/
public class DXFTo3DContour1Action extends WelraTroAction{
private static final long serialVersionUID = 1L;

/**
*　説明：メニュー名
*/
private final static String MENU_NAME = "DXFの等高線を三次元化(標高点を参照)1";

/**
*　説明：10倍の比率
*/
private final static double RATIO_TEN_TIMES = 10.0;

/**
*　説明：標高が0
*/
private final static double ELEVATION_0 = 0.0;

/**
*　説明：標高が1
*/
private final static double ELEVATION_1 = 1.0;

/**
*　説明：DXFの等高線を三次元化（標高点を参照）１ダイアログ
*/
private DXFTo3DContour1Dialog dxfTo3DContour1Dialog;

/**
*　説明：コンストラクタ
*　　　　ライセンスの有無で保存するデータが変化する
*　@param hasLicense ライセンスの有無
*　@param appMediator 仲介者
*/
public DXFTo3DContour1Action(boolean hasLicense, AppMediator appMediator){
    super(MENU_NAME, appMediator);
    // processCheckLicense can later raise this flag to true, but nothing in this class lowers it.
    this.hasLicense = hasLicense;
}

/**
*　説明：ライセンス状態を確認する
*　事後条件：ライセンスが有効ならhasLicenseがtrueになる
*/
private void processCheckLicense(){
    // This only ever raises the flag: a false passed to the constructor becomes true once AppOpt
    // reports a valid license.
    if(AppOpt.isLicenseOK()){
        this.hasLicense = true;
    }
}

/**
*　説明：DXFの等高線を三次元化（標高点を参照）１ダイアログが表示される
*　@return　ボタンOKの場合にtrueが返る
*/
@Override
public boolean processDialog(){
    processCheckLicense();
    // Without a license the user must accept that only part of the data is saved. Declining ends
    // the action before the dialog opens.
    if(!this.hasLicense){
        boolean confirmK = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません");
        if(!confirmK){
            return false;
        }
    }

    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred on the main frame only once. Later calls reuse it
    // and just run initialize again.
    if(this.dxfTo3DContour1Dialog == null){
        this.dxfTo3DContour1Dialog = new DXFTo3DContour1Dialog(MENU_NAME, className, null, appMediator);
        this.dxfTo3DContour1Dialog.initialize();
        this.dxfTo3DContour1Dialog.pack();
        this.dxfTo3DContour1Dialog.setLocationToCenter(landFrame);
    }else{
        this.dxfTo3DContour1Dialog.initialize();
    }
    this.dxfTo3DContour1Dialog.setVisible(true);

    // Any close other than OK returns false, which stops the action.
    if(!this.dxfTo3DContour1Dialog.isOK()){
        return false;
    }
    return true;
}

/**
*　説明：このActionをバッチ処理するためにダイアログを準備する
*　@param file 設定ファイル
*　@param reportable ログの出力先
*/
public void processDialogForBatch(File file, Reportable reportable){
    // Unlike processDialog, this asks no confirmation and shows no dialog; the settings come from
    // the given file.
    processCheckLicense();

    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // On first use the settings file goes to the constructor. On reuse, updateIni loads it into
    // the existing dialog before initialize.
    if(this.dxfTo3DContour1Dialog == null){
        this.dxfTo3DContour1Dialog = new DXFTo3DContour1Dialog(MENU_NAME, className, file, appMediator);
        this.dxfTo3DContour1Dialog.initialize();
        this.dxfTo3DContour1Dialog.pack();
        this.dxfTo3DContour1Dialog.setLocationToCenter(landFrame);
    }else{
        this.dxfTo3DContour1Dialog.updateIni(true, file);
        this.dxfTo3DContour1Dialog.initialize();
    }
}

/**
*　説明：メインとなる処理00
*　@param selfInfo チェック情報
*　@param fixedInfo チェック情報
*　@param commonRect3d チェック範囲
*　@return　常にtrue
*/
@Override
public boolean process00(CheckInfo selfInfo, CheckInfo fixedInfo, Rect3d commonRect3d){
    // The chain returns no outcome, so this reports true even when an input check stops the work
    // early.
    process01(selfInfo, fixedInfo, commonRect3d);
    return true;
}

/**
*　説明：メインとなる処理01
*　@param selfInfo チェック情報
*　@param fixedInfo チェック情報
*　@param commonRect3d チェック範囲
*/
private void process01(CheckInfo selfInfo, CheckInfo fixedInfo, Rect3d commonRect3d){
    // A missing license only produces a report here. Processing continues, and both writers later
    // pass !hasLicense as their simplified-trial flag.
    if(!this.hasLicense){
        this.landReport.report(4, this.menuName + " - ライセンスが設定されていません");
    }
    process02(selfInfo, fixedInfo, commonRect3d);
}

/**
*　説明：メインとなる処理02
*　@param selfInfo チェック情報
*　@param fixedInfo チェック情報
*　@param commonRect3d チェック範囲
*/
private void process02(CheckInfo selfInfo, CheckInfo fixedInfo, Rect3d commonRect3d){
    // These values are only reported here; process04 and process05 read them from the dialog
    // again.
    String layerNameSrc = this.dxfTo3DContour1Dialog.getLayerNameSrc();
    this.landReport.report(3, "対象のレイヤ名 = " + layerNameSrc);

    String layerNameDst7101 = this.dxfTo3DContour1Dialog.getLayerNameDst7101();
    String layerNameDst7102 = this.dxfTo3DContour1Dialog.getLayerNameDst7102();
    this.landReport.report(3, "計曲線のレイヤ = " + layerNameDst7101);
    this.landReport.report(3, "主曲線のレイヤ = " + layerNameDst7102);

    int contourSpacing7101 = this.dxfTo3DContour1Dialog.getConterSpacing7101();
    int contourSpacing7102 = this.dxfTo3DContour1Dialog.getConterSpacing7102();
    this.landReport.report(3, "計曲線の間隔 = " + contourSpacing7101 + " メートル");
    this.landReport.report(3, "主曲線の間隔 = " + contourSpacing7102 + " メートル");

    process03(selfInfo, fixedInfo, commonRect3d);
}

/**
*　説明：メインとなる処理03
*　@param selfInfo チェック情報
*　@param fixedInfo チェック情報
*　@param commonRect3d チェック範囲
*/
public void process03(CheckInfo selfInfo, CheckInfo fixedInfo, Rect3d commonRect3d){
    // 等高線のDXFを保存するファイル
    File fileSave = null;
    // The combined output is optional: fileSave stays null when no path is given, and
    // processSaveDxf0 then skips it. A name such as out becomes out.dxf.
    String dxfContour = this.dxfTo3DContour1Dialog.getSaveDxfContour();
    if(dxfContour != null && dxfContour.length() > 0){
        if(!StringUtil.isSameExtension(dxfContour, "dxf")){
            dxfContour = dxfContour + ".dxf";
        }
        fileSave = new File(dxfContour);
    }

    // True selects a single input file; false selects a folder of .dxf files.
    boolean fileOrfolder = this.dxfTo3DContour1Dialog.isFileOrFolderFile();

    // ファイル指定の場合
    if(fileOrfolder){
        String dxfWhole = this.dxfTo3DContour1Dialog.getOpenDxf();
        if(dxfWhole == null || dxfWhole.length() == 0){
            // In file mode a missing input path shows a warning dialog, while the other failures
            // below go to the report.
            this.appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
        }

        File fileGet = new File(dxfWhole);
        if(!fileGet.exists()){
            this.landReport.report(4, dxfWhole+ " ファイルがありません");
            return;
        }

        if(!fileGet.isFile()){
            this.landReport.report(4, dxfWhole+ " ファイルではありません");
            return;
        }
        this.landReport.report(3, "入力ファイル " + fileGet.getAbsolutePath());

        File[] fileGetArray = new File[1];
        fileGetArray[0] = fileGet;

        // In file mode the output path is used as given, with no existence check, so both arrays
        // hold one entry that lines up by index.
        String dxfContourF = this.dxfTo3DContour1Dialog.getSaveDxfWhole();
        File fileSaveF = new File(dxfContourF);
        File[] fileSaveArray = new File[1];
        fileSaveArray[0] = fileSaveF;
        process04(fileGetArray, fileSave, fileSaveArray, selfInfo, fixedInfo, commonRect3d);

    }else{
        String dxfWhole = this.dxfTo3DContour1Dialog.getOpenDxf();
        if(dxfWhole == null || dxfWhole.length() == 0){
            this.landReport.report(4, "入力フォルダが指定されていません");
            return;
        }

        File fileFolderGet = new File(dxfWhole);
        if(!fileFolderGet.exists()){
            this.landReport.report(4, dxfWhole+ " フォルダがありません");
            return;
        }

        if(!fileFolderGet.isDirectory()){
            this.landReport.report(4, dxfWhole+ " フォルダではありません");
            return;
        }

        // listFiles returns null on an I/O error, and that case is handled the same way as an
        // empty folder.
        File[] fileArray = fileFolderGet.listFiles();
        if(fileArray == null || fileArray.length == 0){
            this.landReport.report(4, dxfWhole+ " フォルダにファイルがありません");
            return;
        }
        this.landReport.report(3, "入力フォルダ " + fileFolderGet.getAbsolutePath());

        // Only entries whose extension matches dxf are kept, so subfolders and other files are
        // skipped.
        ArrayList arrayList = new ArrayList(fileArray.length);
        for(int i=0; i<fileArray.length; i++){
            if(StringUtil.isSameExtension(fileArray[i].getName(), "dxf")){
                arrayList.add(fileArray[i]);
            }
        }
        if(arrayList.isEmpty()){
            this.landReport.report(4, dxfWhole+ " フォルダには拡張子「.dxf」のファイルがありません");
            return;
        }

        Object[] objectArray = arrayList.toArray();
        File[] fileGetArray = new File[objectArray.length];
        System.arraycopy(objectArray, 0, fileGetArray, 0, objectArray.length);

        String dxfWholeF = this.dxfTo3DContour1Dialog.getSaveDxfWhole();
        File fileSaveF = new File(dxfWholeF);
        // The output folder must already exist. Each output file takes its input's name, so
        // filesDst[i] matches filesSrc[i].
        if(!fileSaveF.exists()){
            this.landReport.report(4, fileSaveF.getAbsolutePath() + " DXF出力のフォルダがありません");
            return;
        }
        File[] fileSaveArray = new File[fileGetArray.length];
        for(int i=0; i<fileGetArray.length; i++){
            fileSaveArray[i] = new File(fileSaveF, fileGetArray[i].getName());
        }
        process04(fileGetArray, fileSave, fileSaveArray, selfInfo, fixedInfo, commonRect3d);
    }
}

/**
*　説明：メインとなる処理04
*　@param filesSrc 処理対象のファイル群
*　@param fileSave 作成したDXFを保存するファイル
*　@param filesDst DXFファイルの出力の対象のフォルダまたはファイル
*　@param selfInfo チェック情報
*　@param fixedInfo チェック情報
*　@param commonRect3d チェック範囲
*/
private void process04(File[] filesSrc, File fileSave, File[] filesDst, CheckInfo selfInfo, CheckInfo fixedInfo, Rect3d commonRect3d){
    // One point checker is built from all source files together, so spot points from every file
    // are tried against every contour.
    PointChecker pointChecker = DXFFileUtil.createPointChecker(filesSrc, null, this.landReport);
    if(pointChecker == null){
        Chk.wrt("DXFTo3DContour1Action::process04 pointChecker is null");
        this.landReport.report(4, "DXF内の三次元のポイント（標高点)が特定できません");
        return;
    }

    Point3s[] nearPoint3sArray = pointChecker.getPoint3sArray();
    // Once a contour has an elevation it never takes another. The order set by sortFromHighest
    // therefore decides which spot point assigns each contour.
    nearPoint3sArray = Point3sUtil.sortFromHighest(nearPoint3sArray);

    String layerNameDst7101 = this.dxfTo3DContour1Dialog.getLayerNameDst7101();
    String layerNameDst7102 = this.dxfTo3DContour1Dialog.getLayerNameDst7102();
    String[] layerNames = StringUtil.systemArraycopy(layerNameDst7101, layerNameDst7102);
    if(layerNames == null){
        this.landReport.report(4, "等高線のポリラインのレイヤ名が指定されていません");
        return;
    }

    // Polylines on the two contour layers of all source files become the paths of one network, and
    // each path is turned into a Polyline3d below.
    NetWork netWork = DXFFileUtil.createNetwork(filesSrc, layerNames, null, this.landReport);
    if(netWork == null){
        Chk.wrt("DXFTo3DContour1Action::process04 netWork is null");
        this.landReport.report(4, "DXF内のポリラインが特定できません");
        return;
    }

    NetPath[] netPaths = netWork.getNetPath();
    Chk.wrt("DXFTo3DContour1Action::process04 netPath = " + Fmt.insertComma(netPaths.length));

    // The closed and open counts only feed the debug output.
    int countClosed = 0;
    int countOpen = 0;
    Polyline3d[] polyline3dOrigins = new Polyline3d[netPaths.length];
    for(int i=0; i< netPaths.length; i++){
        polyline3dOrigins[i] = netPaths[i].createPolyline3d();
        if(polyline3dOrigins[i].isClosed()){
            countClosed++;
        }else{
            countOpen++;
        }
    }
    Chk.wrt("DXFTo3DContour1Action::process04 countClosed = " + Fmt.insertComma(countClosed));
    Chk.wrt("DXFTo3DContour1Action::process04 countOpen = " + Fmt.insertComma(countOpen));

    // 標高が未設定であることを示す値
    for(int i=0; i<polyline3dOrigins.length; i++){
        // -999 marks a contour as not yet assigned, and later code treats a getFirstZ above -999
        // as assigned. This must therefore run before any process05 call.
        polyline3dOrigins[i].setZ(-999.0);
    }

    DataSet[] dataSets = new DataSet[polyline3dOrigins.length];
    for(int i=0; i<polyline3dOrigins.length; i++){
        // Wrapping also reverses closed contours so they share one orientation.
        dataSets[i] = new DataSet(polyline3dOrigins[i]);
    }

    // These fields drive the progress display, for example "3 / 40" while the third of 40 points
    // is processed.
    this.measureCountAll = nearPoint3sArray.length;
    for(int i=0; i<nearPoint3sArray.length; i++){
        this.measureString1 = (i+1)+" / "+nearPoint3sArray.length;
        this.measureCountCurrent = i;
        process05(nearPoint3sArray[i].x, nearPoint3sArray[i].y, nearPoint3sArray[i].z, dataSets);
    }
    // Both writers run only after every point has been tried, and they use only contours whose
    // elevation was set.
    processSaveDxf0(nearPoint3sArray, dataSets, fileSave);
    processSaveDxf1(filesSrc, layerNames, dataSets, filesDst);
}

/**
*　説明：メインとなる処理05
*　@param startX 比較対象の標高点
*　@param startY 比較対象の標高点
*　@param startZ 比較対象の標高点
*　@param dataSets 比較対象の等高線
*/
private void process05(double startX, double startY, double startZ, DataSet[] dataSets){
Chk.wrt("DXFTo3DContour1Action::process05 called");
    Point3s[] point3sArray = null;
    Point3d[] point3dStarts = new Point3d[1];
    // The spot point is placed at z 1 and every contour vertex at z 0. In the triangulation, an
    // apex at z 1 is then this point and an apex at z 0 is a contour vertex; the real heights play
    // no part.
    point3dStarts[0] = new Point3d(startX, startY, ELEVATION_1);
    Polyline3d[] polyline3dTargets = new Polyline3d[dataSets.length];
    for(int i=0; i<dataSets.length; i++){
        // The clones are flattened so that the -999 markers and directions held in dataSets stay
        // untouched. A new triangulation is built for each spot point.
        polyline3dTargets[i] = (Polyline3d)dataSets[i].getPolyline3dSelf().clone();
        polyline3dTargets[i].setZ(ELEVATION_0);
    }
    TriPointTile tPTile = TINUtil.createTriPointTile(polyline3dTargets, point3dStarts, false, false, point3sArray);
    // Without a triangulation, this point assigns nothing.
    if(tPTile == null){
        return;
    }
    TriPoint[] triPoints = tPTile.getTriPointArray();
Chk.wrt("DXFTo3DContour1Action::process05 triPoint.length = " + Fmt.insertComma(triPoints.length));

    // 標高点と三角形で結ばれた等高線上の頂点を集める
    int count = 0;
    HashSet hashSet = new HashSet();
    // For each triangle that has the spot point as an apex, its contour-vertex apexes are
    // gathered. Point3d compares by coordinates, so a vertex shared by several triangles is stored
    // once. count tallies those triangles for the log only.
    for(int i=0; i<triPoints.length; i++){
        Point3d apex0 = triPoints[i].apex0;
        Point3d apex1 = triPoints[i].apex1;
        Point3d apex2 = triPoints[i].apex2;
        if(apex0.z == ELEVATION_1){
            if(apex1.z == ELEVATION_0 && !hashSet.contains(apex1)){
                hashSet.add(apex1);
            }
            if(apex2.z == ELEVATION_0 && !hashSet.contains(apex2)){
                hashSet.add(apex2);
            }
            count++;
        }
        if(apex1.z == ELEVATION_1){
            if(apex2.z == ELEVATION_0 && !hashSet.contains(apex2)){
                hashSet.add(apex2);
            }
            if(apex0.z == ELEVATION_0 && !hashSet.contains(apex0)){
                hashSet.add(apex0);
            }
            count++;
        }
        if(apex2.z == ELEVATION_1){
            if(apex0.z == ELEVATION_0 && !hashSet.contains(apex0)){
                hashSet.add(apex0);
            }
            if(apex1.z == ELEVATION_0 && !hashSet.contains(apex1)){
                hashSet.add(apex1);
            }
            count++;
        }
    }
Chk.wrt("DXFTo3DContour1Action::process05 count = " + count);
Chk.wrt("DXFTo3DContour1Action::process05 hashSet size = " + hashSet.size());
    // If the point belongs to no triangle, no contour can be matched.
    if(hashSet.isEmpty()){
Chk.wrt("DXFTo3DContour1Action::process05 hashSet is empty");
        return;
    }
    Point3d[] point3dArray = Point3dUtil.systemArraycopy(hashSet);

    int contourSpacing7102 = this.dxfTo3DContour1Dialog.getConterSpacing7102();
    // The height is cut to a multiple of the main-contour spacing: 123.4 with spacing 5 gives 24
    // and then 120.0. The cast truncates toward zero, so -3.2 with spacing 5 gives 0.0.
    int elevationPointZ = (int)(startZ / contourSpacing7102);
    double elevationContour = (double)(elevationPointZ * contourSpacing7102);
    // A point lying exactly on a multiple moves one spacing down: 120.0 with spacing 5 gives 115.0
    // rather than 120.0.
    if(Geom3d.isSameZ(elevationContour, startZ, true)){ //　同じZの場合
        elevationContour = elevationContour - contourSpacing7102;
    }
Chk.wrt("DXFTo3DContour1Action::process05 elevationPointZ = " + startZ);
Chk.wrt("DXFTo3DContour1Action::process05 elevationContour = " + elevationContour);

    ArrayList arrayList = new ArrayList();
    // A still-unassigned contour becomes a candidate when any of its vertices matches a gathered
    // vertex in x and y. A hasSamePoint result of 0 or more counts as a match.
    for(int i=0; i< dataSets.length; i++){
        Polyline3d polyline3d = dataSets[i].getPolyline3dSelf();
        if(polyline3d.getFirstZ() > -999.0){
            // 確認済み
        }else{
            for(int k=0; k<point3dArray.length; k++){
                if(polyline3d.hasSamePoint(point3dArray[k].x, point3dArray[k].y, true) >= 0){
                    arrayList.add(dataSets[i]);
                    break;
                }
            }
        }
    }

    // Only a single candidate is assigned. With none or with several, nothing changes for this
    // point, and those contours stay unset for a later point to claim.
    if(arrayList.isEmpty()){
Chk.wrt("DXFTo3DContour1Action::process05 arrayList is empty");
    }else if(arrayList.size() == 1){
        DataSet dataSet = (DataSet)arrayList.get(0);
        // The elevation is set before the direction check, so it stays even when the direction
        // cannot be judged below.
        dataSet.setElevation(elevationContour);
        if(!dataSet.getPolyline3dSelf().isClosed()){
            Polyline3d polyline3dOrigin = dataSet.getPolyline3dSelf();
            // Open contours are oriented against the spot point: a side of 1 reverses the line, 2
            // keeps it, and any other value is logged. Closed contours were already oriented in
            // DataSet.
            int side = Geom2d.getSidePolyline(startX, startY, polyline3dOrigin.size(), polyline3dOrigin.getX(), polyline3dOrigin.getY(), true);
            if(side == 1){
                dataSet.reverse();
            }else if(side == 2){
                // すでに逆向き
            }else{
                ErrorLog.println("DXFTo3DContour1Action::process05 cannot judge contour direction for elevationPointZ = " + startZ);
                return;
            }
        }
    }else{
Chk.wrt("DXFTo3DContour1Action::process05 arrayList size = "+arrayList.size());
    }
}

/**
*　説明：DXF作成の処理
*　@param nearPoint3sArray 三次元の点が格納している配列
*　@param dataSets 計曲線・主曲線
*　@param fileSave 出力ファイル
*/
private void processSaveDxf0(Point3s[] nearPoint3sArray, DataSet[] dataSets, File fileSave){
    // Null means process03 found no combined output path.
    if(fileSave == null){
        return;
    }

    // The extent covers every spot point and every assigned contour, and these are then written to
    // layer 0. Unassigned contours are left out.
    Rect3d rectMax = new Rect3d();
    rectMax.expand(nearPoint3sArray);
    for(int i=0; i< dataSets.length; i++){
        Polyline3d polyline3d = dataSets[i].getPolyline3dSelf();
        if(polyline3d.getFirstZ() > -999.0){
            rectMax.expand(polyline3d);
        }
    }

    DXFData dxfData = new DXFData(rectMax, fileSave.getName(), fileSave.getAbsolutePath());
    for(int i=0; i<nearPoint3sArray.length; i++){
        dxfData.addPoint(nearPoint3sArray[i], "0");
    }

    int count = 0;
    for(int i=0; i< dataSets.length; i++){
        Polyline3d polyline3d = dataSets[i].getPolyline3dSelf();
        if(polyline3d.getFirstZ() > -999.0){
            dxfData.addPolygon(polyline3d, "0");
            count++;
        }
    }

    ArrayList[][] layerEntityList = null;
    // Without a license the file is written with the simplified-trial flag set. The save is
    // reported only when writeToFile succeeds.
    boolean simplifiedTrial = !this.hasLicense;
    boolean success = dxfData.writeToFile(fileSave.getAbsolutePath(), layerEntityList, simplifiedTrial, this.landReport);
    if(success){
        this.landReport.reportSave(fileSave, "等高線のポリライン数=" + Fmt.insertComma(count));
    }
}

/**
*　説明：入力のDXFの等高線に標高を付けて、入力ファイルごとに保存する
*　@param filesSrc 処理対象のファイル群
*　@param layerNames 等高線のレイヤ名
*　@param dataSets 計曲線・主曲線
*　@param filesDst DXFファイルの出力の対象のファイル群
*/
private void processSaveDxf1(File[] filesSrc, String[] layerNames, DataSet[] dataSets, File[] filesDst){
    // Only assigned contours are collected. If there are none, no per-file output is written at
    // all.
    ArrayList arrayList = new ArrayList(dataSets.length);
    for(int i=0; i< dataSets.length; i++){
        Polyline3d polyline3d = dataSets[i].getPolyline3dSelf();
        if(polyline3d.getFirstZ() > -999.0){
            arrayList.add(polyline3d);
        }
    }
    if(arrayList.isEmpty()){
        this.landReport.report(4, "三次元化できた等高線がありません");
        return;
    }
    // The tile is built from the assigned contours and queried with each segment midpoint of the
    // source polylines. On a hit, the code takes point3d.z as the elevation.
    CheckSegmentTile checkSegmentTile = Polyline3dUtil.createCheckSegmentTile(Polyline3dUtil.systemArraycopy(arrayList));
    // One Point3d is reused for every query, with x and y reset each time.
    Point3d point3d = new Point3d();
    for(int i=0; i<filesSrc.length; i++){
        // Each source is read again so that its own polylines, not the network paths, are written
        // out. A file that cannot be read is skipped and gets no output.
        DXFData dxfData = DXFReaderUtil.readDxfFile(filesSrc[i], this.landReport);
        if(dxfData == null){
            continue;
        }
        // A polyline takes the elevation of the first of its segment midpoints that lies on an
        // assigned contour.
        DXFPolyline[] dxfPolylines = dxfData.getPolylineArray(layerNames);
        for(int j=0; dxfPolylines != null && j<dxfPolylines.length; j++){
            double[] x = dxfPolylines[j].getX();
            double[] y = dxfPolylines[j].getY();
            // Polylines with fewer than two vertices have no segment. Polylines with no matching
            // midpoint keep their original Z.
            for(int k=1; k<dxfPolylines[j].getCount(); k++){
                point3d.x = (x[k-1] + x[k]) / 2.0;
                point3d.y = (y[k-1] + y[k]) / 2.0;
                if(checkSegmentTile.getElevation(point3d)){
                    dxfPolylines[j].setZ(point3d.z);
                    break;
                }
            }
        }
        // The output goes to the file at the same index as its source.
        if(dxfData.writeToFile(filesDst[i].getAbsolutePath(), null, !this.hasLicense, this.landReport)){
            this.landReport.reportSave(filesDst[i]);
        }
    }
}

/**
*　説明：計曲線・主曲線のデータ
*/
private class DataSet{

/**
*　説明：計曲線・主曲線
*/
private Polyline3d polyline3dSelf;

/**
*　説明：コンストラクタ
*　@param polyline3dSelf 計曲線・主曲線
*/
DataSet(Polyline3d polyline3dSelf){
    // The stored reference is the same object that process05 and both writers use, so changes made
    // here are what gets saved.
    this.polyline3dSelf = polyline3dSelf;
    // Closed contours with a positive getArea2D are reversed, so every closed contour leaves the
    // constructor with a non-positive area and a common orientation.
    if(this.polyline3dSelf.isClosed()){
        double area2D = this.polyline3dSelf.getArea2D();
        if(area2D > 0.0){
            this.polyline3dSelf.reverse();
        }
    }
}

/**
*　説明：計曲線・主曲線のポリライン３Ｄを返す
*　@return　計曲線・主曲線のポリライン３Ｄ
*/
Polyline3d getPolyline3dSelf(){
    return this.polyline3dSelf;
}

/**
*　説明：計曲線・主曲線の標高を設定する
*/
void setElevation(double elevation){
    // Only the first vertex is checked. A contour is set once; any later attempt is logged and
    // ignored. process05 already filters out assigned contours before calling this.
    double first = this.polyline3dSelf.getFirstZ();
    if(first <= -999.0){
Chk.wrt("DXFTo3DContour1Action::DataSet::setElevation elevation = " + elevation);
        this.polyline3dSelf.setZ(elevation);
    }else{
        ErrorLog.println("DXFTo3DContour1Action::DataSet::setElevation current = " + first + " new = " + elevation);
    }
}

/**
*　説明：ポリラインの向きを逆にする
*/
void reverse(){
    // Closed contours are not reversed here; they keep the orientation set in the constructor.
    if(this.polyline3dSelf.isClosed()){
ErrorLog.println("DXFTo3DContour1Action::DataSet::reverse not nesseary");
    }else{
Chk.wrt("DXFTo3DContour1Action::DataSet::reverse");
        this.polyline3dSelf.reverse();
    }
}

}
}
