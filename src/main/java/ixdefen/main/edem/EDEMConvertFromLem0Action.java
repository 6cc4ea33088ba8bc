/*
 * Builds elevation grid files, one per third-order mesh, from a folder of LEM grid files, with
 * optional sea-level and inland-water surfaces and optional LAS point files. A dialog, shown
 * interactively or set up from a batch file, supplies all paths and options. process00 through
 * process03 report the settings and open the inputs. process04 splits the LEM extent into meshes,
 * and process05 samples each mesh on a regular latitude/longitude grid, filling a DataSet per
 * sample. processSaveEdem0 and processSaveEdem1 then write those samples as one comma-separated
 * line each, so the dialog must be created before any process step runs.
 */
package ixdefen.main.edem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.BLMeshCodeUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * LEMとLASからE-DEMを作成
 */
public class EDEMConvertFromLem0Action extends WelraTroAction {
    
    private static final long serialVersionUID = 1L;
    
    private static final String MENU_NAME = "LEMとLASからE-DEM作成";
    /**
     * Passed to BLMeshCodeUtil.createBlMeshCode as the mesh order, matching the "3次メッシュコード" labels
     * used when registering meshes.
     */
    private static final int DEGREE_NUMBER_3 = 3;
    
    /**
     * Created lazily on the first processDialog or processDialogForBatch call and then kept, so
     * later runs re-initialise the same dialog instead of building a new one; every process step
     * reads its options from it.
     */
    private EDEMConvertFromLem0Dialog edemConvertFromLem0Dialog;
    
    public EDEMConvertFromLem0Action(boolean isMainFrame, AppMediator appMediator) {
        super(MENU_NAME, isMainFrame, appMediator);
    }

    /**
     * Only ever sets hasLicense to true, from either of two option flags or AppOpt.isLicenseOK();
     * it never clears it, so a true value from an earlier call stays.
     */
    private void processCheckLicense(){
        
        if ( OptOpt.option_aratani_co_jp_20230601() ){
            hasLicense = true;
        }
        if ( OptOpt.option_wesco_co_jp_20230721() ){
            hasLicense = true;
        }
        
        if ( AppOpt.isLicenseOK() ){
            hasLicense = true;
        }
    }
    
    @Override
    public boolean processDialog() {
        
        processCheckLicense();
        
        // Without a license the user is only warned; the run still goes ahead, and process01
        // repeats the notice in the report.
        if ( !hasLicense ){
            appMediator.showWarningDialog(
                MENU_NAME,
                "ライセンスが設定されていないので、一部のデータを改変します");
        }
                
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame(); 
        // The first call builds, sizes and centres the dialog on the land frame; later calls only
        // re-initialise it so it keeps its size and position.
        if ( edemConvertFromLem0Dialog == null ) {
            
            edemConvertFromLem0Dialog = new EDEMConvertFromLem0Dialog(MENU_NAME, className, null, appMediator);
            edemConvertFromLem0Dialog.initialize();
            edemConvertFromLem0Dialog.pack();
            edemConvertFromLem0Dialog.setLocationToCenter(landFrame);
            
        } else {
            edemConvertFromLem0Dialog.initialize();
        }
        
        edemConvertFromLem0Dialog.setVisible(true);
        
        // Returns false when the user does not confirm the dialog, which is the only way this
        // method returns false.
        if ( ! edemConvertFromLem0Dialog.isOK() ) {
            return false;
        }
        return true;
    }   

    // バッチ処理用
    public void processDialogForBatch(File batchFile, Reportable reportable) {
        
        processCheckLicense();
                
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame(); 
        if ( edemConvertFromLem0Dialog == null ) {
            
            edemConvertFromLem0Dialog = new EDEMConvertFromLem0Dialog(MENU_NAME, className, batchFile, appMediator);
            edemConvertFromLem0Dialog.initialize();
            edemConvertFromLem0Dialog.pack();
            edemConvertFromLem0Dialog.setLocationToCenter(landFrame);     
        } else {

            edemConvertFromLem0Dialog.updateIni(true, batchFile);
            edemConvertFromLem0Dialog.initialize();
        }
    }
    
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoTile, Rect3d rect3dTile) {
        // Always returns true; failures further down are only written to landReport or the logs.
        process01(checkInfo, checkInfoTile, rect3dTile);
        return true;
    }
    
    public void process01(CheckInfo checkInfo, CheckInfo checkInfoTile, Rect3d rect3dTile) {
        
        // ライセンス報告
        
        if ( !hasLicense ){
            // Severity 4 is used throughout this class for warnings and errors; severity 3 for
            // progress messages.
            landReport.report(4, menuName+" - "+"ライセンスが設定されていません");
        }
        
        process02(checkInfo, checkInfoTile, rect3dTile);
    }
    
    public void process02(CheckInfo checkInfo, CheckInfo checkInfoTile, Rect3d rect3dTile) {
        // The chosen settings are written to the report before any file is opened.
        edemConvertFromLem0Dialog.reportDialog(landReport);
        appMediator.showReportLastRow();
        
        process03(checkInfo, checkInfoTile, rect3dTile);
    }

    public void process03(CheckInfo checkInfo, CheckInfo checkInfoTile, Rect3d rect3dTile) {
         // ＬＥＭファイルをリストアップ
        String strOpenLem = edemConvertFromLem0Dialog.getOpenLem();
        // Each of these three checks ends the run with a report message and no output when the LEM
        // input path is empty, missing or not a directory.
        if ( strOpenLem == null || strOpenLem.length() == 0 ) {
            landReport.report(4, "入力フォルダが指定されていません");
            return;
        }
        File fileOpenLem = new File(strOpenLem);
        if ( ! fileOpenLem.exists() ) {
            landReport.report(4, strOpenLem+" 入力フォルダがありません");
            return;
        }
        if ( ! fileOpenLem.isDirectory() ) {
            landReport.report(4, strOpenLem+" フォルダではありません");
            return;
        }
        File[] fileArrayLem = LEMFileUtil.listupLemFiles(fileOpenLem, landReport);
        // A null listing ends the run; listupLemFiles receives landReport and handles its own
        // reporting.
        if ( fileArrayLem == null ) {
            return;
        }
        
        // 海水面をオープン
        
        TriPointTile triPointTileSeaLevel = null;
        // The sea-level surface is optional; when unchecked triPointTileSeaLevel stays null and
        // process05 skips the sea overlay.
        if ( edemConvertFromLem0Dialog.isOpenShpSeaLevel() ) {
            
            landReport.report(3, "海水面...");
            triPointTileSeaLevel = DifferentExtensions.createTriPointTile(
                2, 
                edemConvertFromLem0Dialog.getOpenShpSeaLevel(),
                0, 
                checkInfo,
                appMediator);
            appMediator.showReportLastRow();            
        }
        
        // 内水面をオープン
        
        TriPointTile triPointTileInlandWaterSurface = null;
        if ( edemConvertFromLem0Dialog.isOpenShpInlandWaterSurface() ) {
            
            landReport.report(3, "内水面...");
            triPointTileInlandWaterSurface = DifferentExtensions.createTriPointTile(
                2, 
                edemConvertFromLem0Dialog.getOpenShpInlandWaterSurface(),
                0, 
                checkInfo,
                appMediator);
            appMediator.showReportLastRow();            
        }
        
        // ＬＡＳファイルをリストアップ
        File[] fileArrayLas = null;
        // LAS input is optional. If unchecked, or the path is empty, fileArrayLas stays null and
        // every sample keeps precision 9.
        if ( edemConvertFromLem0Dialog.isOpenLas() ){
            String strOpenLas = edemConvertFromLem0Dialog.getOpenLas();
            if ( strOpenLas != null && strOpenLas.length() > 0 ){
                File fileOpenLas = new File(strOpenLas);
                fileArrayLas = LASFileUtil.listupLasFiles(fileOpenLas, landReport);
            }
        }
        
        // 保存先フォルダを設定
        String strSaveEdem = edemConvertFromLem0Dialog.getSaveEdem();
        // The output folder must be given and must already exist; it is not created here.
        if ( strSaveEdem == null || strSaveEdem.length() == 0 ) {
            landReport.report(4, "出力フォルダが指定されていません");
            return;
        }
        File fileSaveEdem = new File(strSaveEdem);
        if ( ! fileSaveEdem.exists() ) {
            landReport.report(4, fileSaveEdem + " フォルダがありません");
            return;
        }
        
        process04(fileArrayLem, triPointTileSeaLevel,  triPointTileInlandWaterSurface, fileArrayLas, fileSaveEdem, checkInfo, checkInfoTile, rect3dTile);
    }
    
    private void process04(File[] fileArrayLem, 
        TriPointTile triPointTileArrayRemove,  
        TriPointTile triPointTileInlandWaterSurface, 
        File[] fileArrayLas, File fileSaveEdem, 
        CheckInfo checkInfo, CheckInfo checkInfoLem, Rect3d rect3d) {

        // ＬＥＭファイル全体の矩形を得る
        Rect3d rect3dLem = LEMReadUtil.getBoundaryBox(fileArrayLem, landReport);
        // The union box of all LEM files decides which meshes are generated.
        if ( rect3dLem == null ) {
            landReport.report(4, "LEMファイル全体の範囲が取得できません");
            return;
        }
        
        // 平面直角座標系の番号
        int coordSystemNumber = LEMFileUtil.getCoordSystemNumber(fileArrayLem[0]);
        landReport.report(3, "平面直角座標系番号 = " + coordSystemNumber);
        
        // メッシュコードを作成
                
        boolean isIncludeHalfMesh = false;
        // With isIncludeHalfMesh false, the mesh list covers the box at the DEGREE_NUMBER_3 order
        // without half-mesh entries.
        BLMeshCode blMeshCode[] = BLMeshCodeUtil.createBlMeshCode(
            rect3dLem.minX, 
            rect3dLem.minY, 
            rect3dLem.maxX, 
            rect3dLem.maxY, 
            coordSystemNumber, 
            DEGREE_NUMBER_3, 
            isIncludeHalfMesh);
        if ( blMeshCode == null ){
            ErrorLog.println("EDEMConvertFromLem0Action::process04 blMeshCode is null");
            return;
        }
        
        // 代表高度を求める
        
        double averageZ = (rect3dLem.minZ + rect3dLem.maxZ) / 2.;
        
        int n = blMeshCode.length;
        // First pass registers every mesh in checkInfo with indexes 1..n, before any data is read,
        // so all planned meshes are listed even if later processing of some yields nothing.
        for ( int ii = 0; ii < n; ii++ ){
            
            String strMeshCode = blMeshCode[ii].getMeshCodeString();
            
            Polyline3d polyArea = blMeshCode[ii].createPolyline2d(coordSystemNumber).createPolyline3d(averageZ);
            
            Point3d point3dGravity = polyArea.getFirstPoint();
            int index = ii+1;
            checkInfo.addInfo(index, (ii+1)+"/"+n+" "+"3次メッシュコード"+"="+strMeshCode, polyArea, point3dGravity, polyArea);
        }
        
        // measureCountAll, measureCountCurrent and measureString0 are progress fields read outside
        // this class; they are updated before each mesh is processed.
        measureCountAll = blMeshCode.length;
        
        for ( int ii = 0; ii < n; ii++ ){
            
            measureCountCurrent = ii;
            measureString0 = (ii+1)+" / "+n+" "+blMeshCode[ii].getMeshCodeString(); 
            
            process05(fileArrayLem, triPointTileArrayRemove, triPointTileInlandWaterSurface, fileArrayLas, coordSystemNumber, blMeshCode[ii], fileSaveEdem, checkInfo, checkInfoLem);            
        }
    }

    
    private void process05(
        File[] fileArrayLem, 
        TriPointTile triPointTileSeaLevel,  
        TriPointTile triPointTileInlandWaterSurface, 
        File[] fileArrayLas, int coordSystemNumber, 
        BLMeshCode blMeshCodeTouch, File dirSave, 
        CheckInfo checkInfo, CheckInfo checkInfoTile 
        ) {
        
        // BL 交差する LEM ファイルを得る
        
        Rect2d rect2d = blMeshCodeTouch.createRect2dXy(coordSystemNumber);
        // Only LEM files whose extent touches this mesh's plane rectangle are read; a null result
        // skips the mesh without output.
        File[] fileOpenLem1a = LEMFileUtil.selectTouchedFile(fileArrayLem, rect2d, landReport); 
        if ( fileOpenLem1a == null ) {
            Chk.wrt("EDEMConvertFromLem0Action::process05 fileOpenLem1 is zero");
            return;
        }
        
        // LEMファイルを読み込む
        
        for ( int ii = 0; ii < fileOpenLem1a.length; ii++ ){
            Chk.wrt("EDEMConvertFromLem0Action::process05 fileOpenLem1 ii="+ii+" "+fileOpenLem1a[ii].getName());
        }
                
        // The touched LEM files are merged into one grid clipped to rect2d; if it cannot be built
        // the mesh is skipped.
        RectGridXY rectGridXY = LEMReadUtil.readLemFileToRectGridXY(
            rect2d, 
            fileOpenLem1a, 
            true, true, true, -999., -999.,
            landReport);
        if ( rectGridXY == null ){
            Chk.wrt("EDEMConvertFromLem0Action::process05 rectGridXY is null for "+blMeshCodeTouch.getMeshCodeStringWithHyphen());
            return;
        }
        int n = rectGridXY.getPointCount();
        Chk.wrt("EDEMConvertFromLem0Action::process05 rectGridXY count = "+Fmt.insertComma(n));
        // The grid's X pitch is reused below, plus a small margin, as the search distance for the
        // nearest-value lookup.
        double pitch = rectGridXY.getPitchX();
        Chk.wrt("EDEMConvertFromLem0Action::process05 rectGridXY pitchX = "+pitch);
        
        // LASを読み込む
        
        double scale = 100000.; // 0.00001度メッシュを整数とするため
        
        PointChecker pointCheckerLas = null;
        if ( fileArrayLas != null ){
            
            String meshCodeStringWithHyphen = blMeshCodeTouch.getMeshCodeStringWithHyphen();            
            // Uses the first LAS file whose name contains the hyphenated mesh code and stops
            // there; other matching files for the same mesh are ignored.
            for ( int ii = 0; ii < fileArrayLas.length; ii++ ){
                
                String fileNameLas = fileArrayLas[ii].getName();
                int ind = fileNameLas.indexOf(meshCodeStringWithHyphen);
                if ( ind >= 0 ){
                    
                    pointCheckerLas = LASReaderUtil.createPointChecker(fileArrayLas[ii], scale, landReport, this, appMediator.getLandFrame());
                    Chk.wrt("EDEMConvertFromLem0Action::process05 pointCheckerLas size = "+Fmt.fmt(pointCheckerLas.getPointCount()));
                    break;
                }
            }
            
            // A missing LAS file for this mesh is reported as a warning, but the mesh is still
            // written, with precision 0 and 1 not possible and precision 9 kept.
            if ( pointCheckerLas == null ){
                Chk.wrt("EDEMConvertFromLem0Action::process05 pointCheckerLas is null for "+meshCodeStringWithHyphen);
                landReport.report(4, "三次メッシュコード "+meshCodeStringWithHyphen+"　のLASファイルがありません");
            }
        }     
        
        // サンプリング点を作成
        
        double samplingPitch;
        
        double minB = blMeshCodeTouch.getMinB();
        double minL = blMeshCodeTouch.getMinL();
        double maxB = blMeshCodeTouch.getMaxB();
        double maxL = blMeshCodeTouch.getMaxL();
        if ( edemConvertFromLem0Dialog.isSamplingPitch002000() ){
            // 0.2 arc-seconds in degrees: 0.2 / 3600 = 5.5555...e-05. The 0.04-second case below
            // is 0.04 / 3600 = 1.111...e-05.
            samplingPitch = 5.555555555555556e-05; // 0.2秒
        } else if ( edemConvertFromLem0Dialog.isSamplingPitch000400() ){
            samplingPitch = 1.1111111111111112e-05; // 0.04秒
        } else {
            ErrorLog.println("EDEMConvertFromLem0Action::process05 not yet sampling pitch");
            samplingPitch = 5.555555555555556e-05; // 0.2秒
        }
        // The +0.1 stops truncation from losing a row when the division lands just below a whole
        // number; for a mesh 30 arc-seconds tall at 0.2 arc-seconds, 0.0083333 / 5.5556e-05 is
        // about 150 and gives 150 rows.
        int sizeB = (int)((maxB - minB) / samplingPitch + 0.1);
        int sizeL = (int)((maxL - minL) / samplingPitch + 0.1);
        
        Chk.wrt("EDEMConvertFromLem0Action::process05 sizeB = "+sizeB);
        Chk.wrt("EDEMConvertFromLem0Action::process05 sizeL = "+sizeL);
        
        double elevationNullSeaLevel = edemConvertFromLem0Dialog.getElevationSeaLevel();
        double elevationNullInLandWaterSurface = edemConvertFromLem0Dialog.getElevationInLandWaterSurface();
        
        double half = samplingPitch / 2.;
        Point3d point3dPoint = new Point3d();
        Point3d point3dTin = new Point3d();
        String[] strElevationArray = new String[1];
        // Holds exactly sizeB * sizeL samples; the loops below fill every slot in row-major order
        // before it is written.
        DataSet[] dataSetArray = new DataSet[sizeB * sizeL];
        int ipDataSetArray = 0;
        
        // 代表高さを求める為
        double elevationMin = Double.POSITIVE_INFINITY;
        double elevationMax = Double.NEGATIVE_INFINITY;
        ArrayList arrayList = new ArrayList();
        int countGet = 0;
        
        double degreeB, degreeL;
        
        for ( int iB = 0; iB < sizeB; iB++ ){
            
            // Rows run from north to south starting at maxB, columns from west to east starting at
            // minL; each sample sits at the centre of its cell, half a pitch inside the cell edge.
            degreeB = maxB - samplingPitch * iB - half;
                        
            for ( int iL = 0; iL < sizeL; iL++ ){
                
                degreeL = minL + samplingPitch * iL + half;
                
                // データセットを生成
                
                DataSet dataSet = new DataSet();
                dataSet.numberRow = iB + 1;
                dataSet.numberColumn = iL + 1;
                dataSet.degreeL = degreeL;
                dataSet.degreeB = degreeB;
                
                // LEMから高さを得る

                double elevation = -999.;
                // Starting values for a sample with no LEM value; the branches below overwrite
                // elevation and attribute when a value or marker string is found.
                int attribute = 8;
                                
                // A failed conversion for any sample abandons the whole mesh, so no file is
                // written for it.
                if ( ! BL2XY.calcXYDegree(degreeL, degreeB, coordSystemNumber) ){
                    ErrorLog.println("EDEMConvertFromLem0Action::process05 cannot get XY from BL");
                    return;
                }
                // BL2XY returns its result in static fields, so they must be read right after
                // calcXYDegree and before the next call. Both points get the same XY, point3dPoint
                // for the LEM lookup and point3dTin for the water overlays.
                point3dPoint.x = point3dTin.x = BL2XY.coordinateX;
                point3dPoint.y = point3dTin.y = BL2XY.coordinateY;
                double cellPitch = pitch + 0.00001;
                // A return of -1 leaves the sample at its starting values; otherwise
                // strElevationArray[0] holds either a marker string or a real value, and a real
                // value is read from point3dPoint.z after the lookup.
                int iRes = rectGridXY.getAltitudeNear(point3dPoint, cellPitch, strElevationArray);
                if ( iRes == -1 ){
                    // 値無し
                } else {
                    if ( strElevationArray[0].compareTo("-1111") == 0 ){
                        // 取得範囲外だった データ取得失敗用識別子
                    } else if ( strElevationArray[0].compareTo("-9999") == 0 ){
                        // These marker strings set attribute 3 or 9 but keep elevation at -999, so
                        // the written value is "-9999.".
                        attribute = 3;
                    } else if ( strElevationArray[0].compareTo("-8888") == 0 ){
                        attribute = 3;                        
                    } else if ( strElevationArray[0].compareTo("-9990") == 0 ){
                        attribute = 9;                        
                    } else {
                        // Only this branch counts toward countGet; a mesh with zero such hits is
                        // not written at all.
                        elevation = point3dPoint.z;
                        attribute = 0;
                        
                        if ( elevation < elevationMin ){
                            elevationMin = elevation;
                        }
                        if ( elevation > elevationMax ){
                            elevationMax = elevation;
                        }
                        countGet++;
                    }
                }
                
                // 海面（大潮の満潮時の海面）を重ねる

                if ( triPointTileSeaLevel != null ){
                    if ( triPointTileSeaLevel.getElevationOnTin(point3dTin) ){
                        attribute = 2;
                        if ( point3dTin.z > Geom3d.elevation ){
                            // 凹凸がある
                            elevation = point3dTin.z;
                        } else {
                            // 凹凸が無い
                            elevation = elevationNullSeaLevel;
                        }
                    }
                }
                
                // 内水面を重ねる
                
                if ( triPointTileInlandWaterSurface != null ){
                    if ( triPointTileInlandWaterSurface.getElevationOnTin(point3dTin) ){
                        attribute = 3;
                        if ( point3dTin.z > Geom3d.elevation ){
                            // 凹凸がある
                            elevation = point3dTin.z;
                        } else {
                            // 凹凸が無い
                            elevation = elevationNullInLandWaterSurface;
                        }
                    }
                }
                
                // ＬＡＳデータ有無により、データの真値をセットする
                
                int precision = 9;
                
                if ( pointCheckerLas != null ){
                    double boxWidth = half;
                    // The cell is half a pitch on each side of the sample in scaled units, pulled
                    // in by 0.00001 on every edge so points lying on a boundary shared with a
                    // neighbour cell are excluded.
                    double minX = (degreeL - boxWidth) * scale + 0.00001;
                    double minY = (degreeB - boxWidth) * scale + 0.00001;
                    double maxX = (degreeL + boxWidth) * scale - 0.00001;
                    double maxY = (degreeB + boxWidth) * scale - 0.00001;
                    
                    int count = pointCheckerLas.listInRectangle(minX, minY, maxX, maxY, arrayList);
                    if ( count > 0 ){
                        precision = 1;
                    } else {
                        precision = 0;
                    }
                }
                
                // データを格納
                
                dataSet.elevation = elevation;
                dataSet.attribute = attribute;
                dataSet.precision = precision;
                dataSetArray[ipDataSetArray++] = dataSet;
            }
        }
        Chk.wrt("EDEMConvertFromLem0Action::process05 countGet = "+Fmt.insertComma(countGet));
        // Without any LEM-derived elevation the mesh produces no checkInfoTile entry and no file,
        // even when water overlays filled samples.
        if ( countGet == 0 ){
            return;
        }
                                
        double elevation = (elevationMin + elevationMax) / 2.;
        
        String strMeshCode = blMeshCodeTouch.getMeshCodeString();            
        Polyline3d polyArea = blMeshCodeTouch.createPolyline2d(coordSystemNumber).createPolyline3d(elevation);
        Point3d point3dGravity = polyArea.getFirstPoint();
        String comment = "";
        // consecutiveConfirm is a counter carried on the object, so tile indexes keep rising
        // across meshes and only count meshes that are written.
        consecutiveConfirm++;
        int indexTile = consecutiveConfirm;
        comment += "三次メッシュコード"+"="+strMeshCode;
        comment += " LEMから取得した標高値の数="+Fmt.insertComma(countGet);
        checkInfoTile.addInfo(indexTile, comment, polyArea, point3dGravity, polyArea);
        
        processSaveEdem0(blMeshCodeTouch, dataSetArray, dirSave);
    }
    
    /**
     * One grid sample: 1-based row and column, centre latitude and longitude in degrees, and the
     * elevation, attribute and precision codes written to the output line. process05 sets every
     * field, so the defaults only apply to an instance it has not filled yet.
     */
    private class DataSet {
        int numberRow;
        int numberColumn;
        double degreeL;
        double degreeB;
        double elevation = -999.;
        int attribute = 5;
        int precision = 9;
    }
    
    /*
     * ＥＤＥＭ形式で出力する
     */
    private void processSaveEdem0(BLMeshCode blMeshCode, DataSet[] dataSetArray, File dirSave){
                
        if ( dirSave == null ){
            return;
        }
        
        // ファイル名を作成
        
        String mesh = blMeshCode.getMeshCodeString();
        // Needs a mesh code of at least 8 characters; for "53394611" the name part becomes
        // "5339-46-11".
        String mesh8 = mesh.substring(0, 4);
        String mesh2 = mesh.substring(4, 6);
        String mesh1 = mesh.substring(6, 8);
        
        String strFileMesh = mesh8+"-"+mesh2+"-"+mesh1;
        String strFileTitle;
        // The title mirrors the sampling pitch choice in process05: DEM5A for 0.2 seconds and
        // DEM1A for 0.04 seconds, with DEM5A also used when neither option is set.
        if ( edemConvertFromLem0Dialog.isSamplingPitch002000() ){
            strFileTitle = "DEM5A";
        } else if ( edemConvertFromLem0Dialog.isSamplingPitch000400() ){
            strFileTitle = "DEM1A";
        } else {
            ErrorLog.println("EDEMConvertFromLem0Action::processSaveEdem0 not yet sampling pitch");
            strFileTitle = "DEM5A";
        }
        
        String strDayOfYear = edemConvertFromLem0Dialog.getDateString();
                
        String strFileName = strFileMesh+"-"+strFileTitle+"-"+strDayOfYear+".edem";
                
        // ファイルを保存        
        File fo = new File(dirSave, strFileName);
        
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;    
        PrintStream ps = null;
        try {
            
            // An existing file with the same name is overwritten.
            fos = new FileOutputStream(fo);         
            bos =  new BufferedOutputStream(fos);               
            ps = new PrintStream(bos);
                        
            int n = dataSetArray.length;
            for ( int ii = 0; ii < n; ii++ ){
            
                processSaveEdem1(dataSetArray[ii], ps);
            }
            // PrintStream does not throw on write failures; checkError after close is the only way
            // this method sees them, and the thrown IOException routes them to the report below.
            ps.close();
            if ( ps.checkError() ){
                throw new IOException();
            }

            landReport.reportSave(fo);
            appMediator.showReportLastRow();
                        
        } catch (FileNotFoundException fnfe) {
            landReport.report(4, fo.getAbsolutePath() + " 保存のため開くことができません");
        } catch (IOException ioe) {
            landReport.report(4, fo.getAbsolutePath() + " 保存でエラーが発生しました");
        }
    }

    private void processSaveEdem1(DataSet dataSet, PrintStream ps){
        
        // Degrees are turned into seconds (for example 35.5 degrees becomes 127800 seconds) before
        // formatting as degrees, minutes and seconds.
        Degree degreeB = new Degree(dataSet.degreeB * 3600.);
        Degree degreeL = new Degree(dataSet.degreeL * 3600.);
        
        String strDegreeB = degreeB.getFormatDDMMSSdotSS();
        String strDegreeL = degreeL.getFormatDDMMSSdotSS();
        
        // Elevations at or below -999, including the -999 starting value for samples without data,
        // are written as "-9999.", and any higher value with two decimals.
        String strElevation = "-9999.";
        if ( dataSet.elevation > -999. ){
            strElevation = Fmt.fmt(dataSet.elevation, 2);
        }
        
        // The metadata and date options are read from the dialog for every line, so each line of a
        // file repeats the same trailing fields.
        String metaDataString = edemConvertFromLem0Dialog.getMetaDataString();
        boolean isDateStartAndEnd = edemConvertFromLem0Dialog.isDateStartAndEnd();

        // Line layout: row, column, longitude, latitude, elevation, attribute, precision,
        // metadata, then optionally start and end dates; longitude comes before latitude.
        String csvFormat = "";
        csvFormat += dataSet.numberRow;
        csvFormat += ",";
        csvFormat += dataSet.numberColumn; 
        csvFormat += ",";
        csvFormat += strDegreeL;
        csvFormat += ",";
        csvFormat += strDegreeB;
        csvFormat += ",";
        csvFormat += strElevation;
        csvFormat += ",";
        csvFormat += dataSet.attribute;
        csvFormat += ",";
        csvFormat += dataSet.precision;
        csvFormat += ",";
        csvFormat += metaDataString;
        
        if ( isDateStartAndEnd ){
            String strDateStart = edemConvertFromLem0Dialog.getDateStart();
            String strDateEnd = edemConvertFromLem0Dialog.getDateEnd();
            csvFormat += ",";
            csvFormat += strDateStart;
            csvFormat += ",";
            csvFormat += strDateEnd;
        } 
         
        ps.println(csvFormat);
    }
    
}
