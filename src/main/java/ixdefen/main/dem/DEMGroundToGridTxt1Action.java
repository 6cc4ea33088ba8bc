/*
 * Builds gridded point text files, one per map sheet, from a folder of grid point files, using a
 * folder of ground point files and optional region and water polygons to tag each sample. The
 * dialog must be set up first by processDialog or processDialogForBatch, because every processing
 * step reads its settings from that shared dialog field. process00 runs process01, which runs
 * process02; process02 checks the folders, loads the polygons, measures the extent of both point
 * sets and splits the grid extent into sheets. It then calls process03 once per sheet, which
 * samples the grid at cell centres, assigns an attribute to each sample and saves the file.
 * Progress, cancellation and reporting go through the inherited measure fields and landReport.
 */
package ixdefen.main.dem;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.txt.TXTFileRectInfo;
import ixdefen.file.txt.TXTFileRectInfoUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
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
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

/**
 * Menu action whose run always goes dialog first, then process00; it keeps one dialog instance
 * alive across runs.
 */
public class DEMGroundToGridTxt1Action extends WelraTroAction {
    private static final long serialVersionUID = 1;
    
    /**
     * Used as the action title, the dialog title and the prefix of report messages.
     */
    private static final String MENU_NAME = "グラウンドからグリッド(.txt)1";
    /**
     * Created lazily on the first dialog call and reused afterwards; null until then, so process00
     * must not run before a dialog method.
     */
    private DEMGroundToGridTxt1Dialog demGroundToGridTxt1Dialog;
    
    /**
     * Column indexes for ground files: X, Y and Z are read from columns 1 to 3, so column 0 is
     * skipped.
     */
    private static final int INDEX_X = 1;
    private static final int INDEX_Y = 2;
    private static final int INDEX_Z = 3;
    /**
     * Passed as the header row argument to every extent scan and point read in this class.
     */
    private static final int HEADER_ROW = 0;
    
    // 属性値が未設定
    private static final int ATTRIBUTE_YET = -1;
    // 属性値 標準
    private static final int ATTRIBUTE_0 = 0;
    // 属性値 川
    private static final int ATTRIBUTE_1 = 1;
    // 属性値 水部ポリゴン
    private static final int ATTRIBUTE_MINUS_9999 = -9999;
    // 属性値 湛水域、積雪箇所等
    private static final int ATTRIBUTE_MINUS_8888 = -8888;
    
    /**
     * Elevation written for samples inside the water polygon when the dialog's water option is on.
     */
    private static final double ELEVATION_MINUS_9999 = -9999.0;
    
    
    //-------------------------------------------------------------------------------
    public DEMGroundToGridTxt1Action(boolean aHasLicense , AppMediator aAppMediator){
        super(MENU_NAME , aHasLicense , aAppMediator);
    }
    
    //-------------------------------------------------------------------------------
    private void processCheckLicense(){
        if(OptOpt.option_aratani_co_jp_20230601())
            hasLicense = true;
        if(OptOpt.option_hokkai_jp_20181222())
            hasLicense = true;
        // ライセンスの設定がある
        if(AppOpt.isLicenseOK())
            hasLicense = true;
    }
    
    //-------------------------------------------------------------------------------
    @Override
    public boolean processDialog(){
        processCheckLicense();
        
        if(! hasLicense){
            appMediator.showWarningDialog(MENU_NAME , "ライセンスが設定されていないので、一部のデータを改変します");
        }
        
        // Resets the progress measurement before the dialog opens.
        super.measureInitialize();
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        
        // The first call builds, packs and centres the dialog; later calls only reinitialize the
        // kept instance, so its previous position and state stay.
        if(demGroundToGridTxt1Dialog == null){
            demGroundToGridTxt1Dialog = new DEMGroundToGridTxt1Dialog(MENU_NAME , className , null , appMediator);
            demGroundToGridTxt1Dialog.initialize();
            demGroundToGridTxt1Dialog.pack();
            demGroundToGridTxt1Dialog.setLocationToCenter(landFrame);
        }
        else{
            demGroundToGridTxt1Dialog.initialize();
        }
        demGroundToGridTxt1Dialog.setVisible(true);
        // Any result other than OK, such as cancel or closing the window, makes the action stop
        // before processing.
        if(demGroundToGridTxt1Dialog.isOK() != true)
            return false;
        return true;
    }
    
    //-------------------------------------------------------------------------------
    public void processDialogForBatch(File aFile , Reportable aReportable) {
        processCheckLicense();
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        
        if(demGroundToGridTxt1Dialog == null){
            // On the first call the file goes to the constructor; on later calls updateIni(true,
            // aFile) loads it into the existing dialog before initialize.
            demGroundToGridTxt1Dialog = new DEMGroundToGridTxt1Dialog(MENU_NAME , className , aFile , appMediator);
            demGroundToGridTxt1Dialog.initialize();
            demGroundToGridTxt1Dialog.pack();
            demGroundToGridTxt1Dialog.setLocationToCenter(landFrame);
        }
        else{
            demGroundToGridTxt1Dialog.updateIni(true , aFile);
            demGroundToGridTxt1Dialog.initialize();
        }
    }

    //-------------------------------------------------------------------------------
    @Override
    public boolean process00(CheckInfo aCheckInfo , CheckInfo aResultInfo , Rect3d aRect3d){
        process01(aCheckInfo , aResultInfo , aRect3d);
        return true;
    }
    
    //-------------------------------------------------------------------------------
    private void process01(CheckInfo aCheckInfo , CheckInfo aResultInfo , Rect3d aRect3d){
        // Without a licence the run still continues; only a level 4 report line is added.
        if(! hasLicense)
            landReport.report(4 , menuName + " - ライセンスが設定されていません");
        process02(aCheckInfo , aResultInfo , aRect3d);
    }
    
    //-------------------------------------------------------------------------------
    private void process02(CheckInfo aCheckInfo , CheckInfo aResultInfo , Rect3d aRect3d){
        // One of these two format flags must be true, otherwise the run stops at the column
        // selection below.
        boolean openTxtGridFormat_id_x_y    = demGroundToGridTxt1Dialog.isOpenTxtGridFormat_id_x_y();
        boolean openTxtGridFormat_x_y       = demGroundToGridTxt1Dialog.isOpenTxtGridFormat_x_y();
        
        landReport.report(3, "グリッドのフォーマット ID,数学X,数学Y = " + openTxtGridFormat_id_x_y);
        landReport.report(3, "グリッドのフォーマット 数学X,数学Y = " + openTxtGridFormat_x_y);
        
        int coordSystemNumber = demGroundToGridTxt1Dialog.getCoordSystemNumber();
        landReport.report(3, "平面直角座標系 = " + coordSystemNumber);
        // When the 2500 four-split level is chosen, its report line replaces the plain map level
        // line.
        if(demGroundToGridTxt1Dialog.getMapLevel2500Four()){
            landReport.report(3, "地図情報レベル = 2500の4分割");
        }
        else{
            int mapLevel = demGroundToGridTxt1Dialog.getMapLevel();
            landReport.report(3, "地図情報レベル = " + mapLevel);
        }
        double gridSizeDouble   = demGroundToGridTxt1Dialog.getGridSizeDouble();
        landReport.report(3, "保存するファイルのグリッドの間隔 = " + gridSizeDouble);
        boolean demGridReplaceNoData = demGroundToGridTxt1Dialog.isElevationInWaterTo9999();
        landReport.report(3, "水部ポリゴン内のグリッドのZ値を-9999にする = " + demGridReplaceNoData);
        
        String openTxtGround = demGroundToGridTxt1Dialog.getOpenTxtGround();
        if((openTxtGround == null) || (openTxtGround.length() == 0)){
            landReport.report(4 , "グラウンドの入力フォルダが指定されていません");
            return;
        }
        File folderGround = new File(openTxtGround);
        if(! folderGround.exists()){
            landReport.report(4 , "グラウンドのフォルダ[" + openTxtGround + "]がありません");
            return;
        }
        if(! folderGround.isDirectory()){
            landReport.report(4 , "グラウンドのフォルダ[" + openTxtGround + "]はフォルダではありません");
            return;
        }
        // This listing only proves that at least one .txt file exists; the files are read later
        // through the extent scan of the whole folder.
        File[] listFileGround = TXTFileUtil.listupTxtFiles(folderGround , landReport);
        if((listFileGround == null) || (listFileGround.length == 0)){
            landReport.report(4 , "グラウンドのフォルダ[" + openTxtGround + "]に.txtファイルがありません");
            return;
        }
        
        String openTxtGrid = demGroundToGridTxt1Dialog.getOpenTxtGrid();
        if((openTxtGrid == null) || (openTxtGrid.length() == 0)){
            landReport.report(4 , "グリッドデータの入力フォルダが指定されていません");
            return;
        }
        File folderGrid = new File(openTxtGrid);
        if(! folderGrid.exists()){
            landReport.report(4 , "グリッドデータのフォルダ[" + openTxtGrid + "]がありません");
            return;
        }
        if(! folderGrid.isDirectory()){
            landReport.report(4 , "グリッドデータのフォルダ[" + openTxtGrid + "]はフォルダではありません");
            return;
        }
        File[] listFileGrid = TXTFileUtil.listupTxtFiles(folderGrid , landReport);
        if((listFileGrid == null) || (listFileGrid.length == 0)){
            landReport.report(4 , "グリッドデータのフォルダ[" + openTxtGrid + "]に.txtファイルがありません");
            return;
        }
        
        // The output folder must already exist; it is not created here.
        String saveTxt = demGroundToGridTxt1Dialog.getSaveTxt();
        if((saveTxt == null) || (saveTxt.length() == 0)){
            landReport.report(4 , "出力フォルダ(LEM)が指定されていません");
            return;
        }
        File folderSave = new File(saveTxt);
        if(! folderSave.exists()){
            landReport.report(4 , "フォルダ[" + saveTxt + "]がありません");
            return;
        }
        
        if(! folderSave.exists()){
            landReport.report(4 , "lemファイル保存先のフォルダ「" + saveTxt + "がありません");
            return;
        }
        
        // Each optional polygon set is used only when its path is non-empty; a non-empty path that
        // yields no polygons aborts the whole run.
        TriPointTile triPointTileRegion = null;
        String selectAnyRegion = demGroundToGridTxt1Dialog.getOpenAnyRegion();
        if(selectAnyRegion != null
            && selectAnyRegion.length() > 0
        ){
            triPointTileRegion = DifferentExtensions.createTriPointTile(2 , selectAnyRegion , 0 , aCheckInfo , appMediator);
            if(triPointTileRegion == null){
                landReport.report(4 , "範囲指定の「" + selectAnyRegion + "からポリゴンが取得できません");
                return;
            }
        }
        TriPointTile triPointTileWater = null;
        String selectAnyWater9 = demGroundToGridTxt1Dialog.getOpenAnyWater9();
        if(selectAnyWater9 != null
            && selectAnyWater9.length() > 0
        ){
            triPointTileWater = DifferentExtensions.createTriPointTile(2 , selectAnyWater9 , 0 , aCheckInfo , appMediator);
            if(triPointTileWater == null){
                landReport.report(4 , "水部の「" + selectAnyWater9 + "からポリゴンが取得できません");
                return;
            }
        }
        TriPointTile triPointTileWater8 = null;
        String selectAnyWater8 = demGroundToGridTxt1Dialog.getOpenAnyWater8();
        if(selectAnyWater8 != null
            && selectAnyWater8.length() > 0
        ){
            triPointTileWater8 = DifferentExtensions.createTriPointTile(2 , selectAnyWater8 , 0 , aCheckInfo , appMediator);
            if(triPointTileWater8 == null){
                landReport.report(4 , selectAnyWater8 +
                                        " から湛水域、積雪箇所等のポリゴンが取得できません");
                return;
            }
        }
        
        measureString0 = "グラウンドの範囲を調べる...";
        landReport.report(3, measureString0);
        // Scans every ground file for its own extent; a null result ends the run without a further
        // report here.
        TXTFileRectInfo[] txtFileRectInfoGround = TXTFileRectInfoUtil.createTxtFileRectInfo0(
                                                                    folderGround, INDEX_X , INDEX_Y , INDEX_Z , true , HEADER_ROW , 
                                                                    this, landReport);
        if(txtFileRectInfoGround == null){
            return;
        }
        Rect3d rect3dGround =   TXTFileRectInfoUtil.getRect3d(txtFileRectInfoGround);
        // Cancellation is checked after the extent is merged, so a cancelled scan returns before
        // the extent is judged invalid.
        if(measureCanceled){
            return;
        }
        if((rect3dGround == null) || (! rect3dGround.isValid())){
            landReport.report(4 , "TIN(.txt)ファイルの全体の範囲が取得できません");
            return;
        }
        // Reports min and max per axis, then the spans on the next three lines.
        landReport.report(3 , "グラウンド全体のポイントの範囲　東西 " + Fmt.fmt(rect3dGround.minX , 3) + " , " + Fmt.fmt(rect3dGround.maxX , 3));
        landReport.report(3 , "グラウンド全体のポイントの範囲　南北 " + Fmt.fmt(rect3dGround.minY , 3) + " , " + Fmt.fmt(rect3dGround.maxY , 3));
        landReport.report(3 , "グラウンド全体のポイントの範囲　標高 " + Fmt.fmt(rect3dGround.minZ , 3) + " , " + Fmt.fmt(rect3dGround.maxZ , 3));
        landReport.report(3 , "グラウンド全体のポイントの範囲　東西 " + Fmt.fmt(rect3dGround.maxX - rect3dGround.minX  , 3));
        landReport.report(3 , "グラウンド全体のポイントの範囲　南北 " + Fmt.fmt(rect3dGround.maxY - rect3dGround.minY  , 3));
        landReport.report(3 , "グラウンド全体のポイントの範囲　標高 " + Fmt.fmt(rect3dGround.maxZ - rect3dGround.minZ  , 3));
        // DEMグリッドの範囲を拡大する
        aRect3d.expand(rect3dGround);
        
        // Grid column layout: with the ID format a line like id,x,y,z reads columns 1, 2 and 3;
        // with the X,Y format a line like x,y,z reads columns 0, 1 and 2.
        int x , y , z;
        if(openTxtGridFormat_id_x_y){
            x = 1;
            y = 2;
            z = 3;
        }
        else if(openTxtGridFormat_x_y){
            x = 0;
            y = 1;
            z = 2;
        }
        else{
            // Neither format flag set: logged only to the error log, no report line, and nothing
            // is processed.
            ErrorLog.println("DEMGroundToGridTxt1Action::process02 cannot defina grid format");
            return;
        }
        measureString0 = "TIN(.txt)の範囲を調べる...";
        landReport.report(3, measureString0);
        // Same extent scan as for the ground, but with the grid column layout chosen above.
        TXTFileRectInfo[] txtFileRectInfoGrid = TXTFileRectInfoUtil.createTxtFileRectInfo0(
                folderGrid, x , y , z , true , HEADER_ROW , 
                this, landReport);
        if(txtFileRectInfoGrid == null){
            return;
        }
        Rect3d rect3dGrid = TXTFileRectInfoUtil.getRect3d(txtFileRectInfoGrid);
        if(measureCanceled){
            return;
        }
        if((rect3dGrid == null) || (! rect3dGrid.isValid())){
            landReport.report(4 , "TIN(.txt)ファイルの全体の範囲が取得できません");
            return;
        }
        landReport.report(3 , "グリッド全体のポイントの範囲　東西 " + Fmt.fmt(rect3dGrid.minX , 3) + " , " + Fmt.fmt(rect3dGrid.maxX , 3));
        landReport.report(3 , "グリッド全体のポイントの範囲　南北 " + Fmt.fmt(rect3dGrid.minY , 3) + " , " + Fmt.fmt(rect3dGrid.maxY , 3));
        landReport.report(3 , "グリッド全体のポイントの範囲　標高 " + Fmt.fmt(rect3dGrid.minZ , 3) + " , " + Fmt.fmt(rect3dGrid.maxZ , 3));
        landReport.report(3 , "グリッド全体のポイントの範囲　東西 " + Fmt.fmt(rect3dGrid.maxX - rect3dGrid.minX  , 3));
        landReport.report(3 , "グリッド全体のポイントの範囲　南北 " + Fmt.fmt(rect3dGrid.maxY - rect3dGrid.minY  , 3));
        landReport.report(3 , "グリッド全体のポイントの範囲　標高 " + Fmt.fmt(rect3dGrid.maxZ - rect3dGrid.minZ  , 3));
        // DEMグリッドの範囲を拡大します
        aRect3d.expand(rect3dGrid);
        
        // シートの枠線情報
        int coordSystemNumberSheet               = demGroundToGridTxt1Dialog.getCoordSystemNumber();
        int mapLevelSheet                        = demGroundToGridTxt1Dialog.getMapLevel();
        boolean mapLevel2500FourSheet            = demGroundToGridTxt1Dialog.getMapLevel2500Four();
        ArrayList<String> arrayListSheetNameAll = new ArrayList<String>(100);
        ArrayList<Rect2d> arrayListRect2dSheet  = new ArrayList<Rect2d>(100);
        // Fills the two lists in parallel, name at index k matching rectangle at index k, and
        // returns their count; sheets come from the grid extent only, so ground points outside it
        // are never used.
        int sizeCalcSheetRect                      = SheetUtil.calcSheetRect(
                                                        coordSystemNumberSheet , mapLevelSheet , mapLevel2500FourSheet , false ,
                                                        rect3dGrid.minX , rect3dGrid.minY , rect3dGrid.maxX , rect3dGrid.maxY ,
                                                        arrayListSheetNameAll , arrayListRect2dSheet , landReport);
        if(sizeCalcSheetRect == 0){
            landReport.report(4 , "TINの範囲から平面直角座標系の図郭が特定できません");
            return;
        }
        appMediator.showReportLastRow();
        Chk.wrt("DEMGroundToGridTxt1Action::process02 sheet size=" + sizeCalcSheetRect);

        int count = 0;
        // Progress runs from 0 to count minus 1 while the label shows 1-based numbers, for example
        // "3 / 10 name".
        measureCountAll = sizeCalcSheetRect;
        for(int loop = 0 ; loop < sizeCalcSheetRect ; loop++){
            String sheetName = arrayListSheetNameAll.get(loop);
            Rect2d rect2dSheet = arrayListRect2dSheet.get(loop);
            measureCountCurrent = loop;
            measureString0 = (loop + 1) + " / " + sizeCalcSheetRect + " " + sheetName;
            boolean bool = process03(txtFileRectInfoGround , txtFileRectInfoGrid,
                        triPointTileRegion,
                        triPointTileWater , triPointTileWater8,
                        sheetName , rect2dSheet , folderSave , aCheckInfo , aResultInfo);
            // Checked after each sheet, so a cancel stops the loop without the final file count
            // report.
            if(measureCanceled)
                return;
            // Counts only sheets whose file was saved; skipped or empty sheets return false.
            if(bool)
                count++;
            appMediator.showReportLastRow();
            
            // Asks for garbage collection after each sheet, since every sheet reads its own point
            // arrays and a list sized for three million samples.
            System.gc();
        }
        landReport.report(3 , "保存したファイル数 = " + Fmt.insertComma(count));
    }
    
    //-------------------------------------------------------------------------------
    private boolean process03(
                        TXTFileRectInfo[] txtFileRectInfoGround,
                        TXTFileRectInfo[] txtFileRectInfoGrid,
                        TriPointTile triPointTileRegion,
                        TriPointTile triPointTileWater ,
                        TriPointTile triPointTileWater8,
                        String sheetName , Rect2d rect2dSheet , File folderOutput ,
                        CheckInfo aCheckInfo , CheckInfo aResultInfo){
        double gridSizeDouble  = demGroundToGridTxt1Dialog.getGridSizeDouble();
        // Point selection uses the sheet widened by one grid spacing on each side, for example a
        // sheet 0 to 100 with spacing 5 becomes -5 to 105, so points just beyond the border still
        // reach the checkers.
        Rect2d rect2dSheet2 = new Rect2d(
                                    rect2dSheet.minX - gridSizeDouble ,
                                    rect2dSheet.minY - gridSizeDouble ,
                                    rect2dSheet.maxX + gridSizeDouble ,
                                    rect2dSheet.maxY + gridSizeDouble);
        PointChecker pointCheckerGround = null;
        
        // 該当するグラウンドのファイルを選ぶ
        TXTFileRectInfo[] txtFileRectInfoGround1 = TXTFileRectInfoUtil.selectTinTxtRectInfo(txtFileRectInfoGround, rect2dSheet);
        if(txtFileRectInfoGround1 != null){
            Chk.wrt("DEMGroundToGridTxt1Action::process03 txtFileRectInfoGround1.length = " + txtFileRectInfoGround1.length);
            // ポイントファイルを読み込む
            Point3s[] point3s0 = TXTReadPointUtil.readPointFile0(
                                        TXTFileRectInfoUtil.getFile(txtFileRectInfoGround1), 
                                        INDEX_X , INDEX_Y , INDEX_Z , true ,
                                        0.0 , HEADER_ROW , this, appMediator, landReport);
            if(point3s0 != null){
                Chk.wrt("DEMGroundToGridTxt1Action::process03 point3s0.length = " + Fmt.insertComma(point3s0.length));
                // シートの範囲に該当するものを選ぶ
                Point3s[] point3s1 = Point3sUtil.selectInsideRectangle(point3s0, rect2dSheet2);
                if(point3s1 != null){
                    Chk.wrt("DEMGroundToGridTxt1Action::process03 point3s1.length = " + Fmt.insertComma(point3s1.length));
                    // Ground points go through deleteMinusID before the checker is built; grid
                    // points do not.
                    Point3s[] point3sNoMinus = Point3sUtil.deleteMinusID(point3s1);
                    if(point3sNoMinus != null){
                        // The ground checker may stay null at any step; then every non-water
                        // sample gets attribute 0.
                        pointCheckerGround = PointCheckerUtil.createPointChecker(point3sNoMinus);
                    }
                }
            }
        }
        
        PointChecker pointCheckerGrid = null;
        
        // 該当するグリッドのファイルを選ぶ
        TXTFileRectInfo[] txtFileRectInfoGrid1 = TXTFileRectInfoUtil.selectTinTxtRectInfo(txtFileRectInfoGrid, rect2dSheet);
        if(txtFileRectInfoGrid1 != null){
            Chk.wrt("DEMGridToGridTxt1Action::process03 txtFileRectInfoGrid1.length = " + txtFileRectInfoGrid1.length);
            // ポイントファイルを読み込む
            File[] file = TXTFileRectInfoUtil.getFile(txtFileRectInfoGrid1);
            int x , y , z;
            // The format flags are read again from the dialog for each sheet and mapped to the
            // same columns as in process02.
            boolean openTxtGridFormat_id_x_y    = demGroundToGridTxt1Dialog.isOpenTxtGridFormat_id_x_y();
            boolean openTxtGridFormat_x_y       = demGroundToGridTxt1Dialog.isOpenTxtGridFormat_x_y();
            if(openTxtGridFormat_id_x_y){
                x = 1;
                y = 2;
                z = 3;
            }
            else if(openTxtGridFormat_x_y){
                x = 0;
                y = 1;
                z = 2;
            }
            else{
                ErrorLog.println("DEMGroundToGridTxt1Action::process03 cannot defina grid format");
                return false;
            }
            Point3s[] point3s0 = TXTReadPointUtil.readPointFile0(
                                        file , 
                                        x , y , z , 
                                        true ,
                                        0.0 , HEADER_ROW ,
                                        this, appMediator, landReport);
            if(point3s0 != null){
                Chk.wrt("DEMGridToGridTxt1Action::process03 point3s0.length = " + Fmt.insertComma(point3s0.length));
                // シートの範囲に該当するものを選ぶ
                Point3s[] point3s1 = Point3sUtil.selectInsideRectangle(point3s0, rect2dSheet2);
                if(point3s1 != null){
                    Chk.wrt("DEMGridToGridTxt1Action::process03 point3s1.length = " + Fmt.insertComma(point3s1.length));
                    pointCheckerGrid = PointCheckerUtil.createPointChecker(point3s1);
                }
            }
        }
        
        // Without grid points for this sheet there is nothing to sample, so no file is written.
        if(pointCheckerGrid == null){
            Chk.wrt("DEMGridToGridTxt1Action::process03 pointCheckerGrid is null");
            return false;         
        }

        Chk.wrt("DEMGroundToGridTxt1Action::process03 rect2dShee size X = " + (rect2dSheet.maxX - rect2dSheet.minX));
        Chk.wrt("DEMGroundToGridTxt1Action::process03 rect2dShee size Y = " + (rect2dSheet.maxY - rect2dSheet.minY));
        boolean demGridReplaceNoData = demGroundToGridTxt1Dialog.isElevationInWaterTo9999();
        // Samples sit at cell centres, half a spacing inside the cell edges.
        double halfGridSize = gridSizeDouble / 2.0;
        Point3d xyz = new Point3d();
        ArrayList<Point3d> arrayListIntersection = new ArrayList<Point3d>();
        // The list is preallocated for three million samples per sheet.
        ArrayList<Point3s> arrayListPoint3s = new ArrayList<Point3s>(3000000);
        
        // シートを北から南、西から東へグリッドのセル中心で走査する
        for(int i = 0 ; ; i++){
            double north = rect2dSheet.maxY - gridSizeDouble * i - halfGridSize;
            if(north < rect2dSheet.minY)
                break;
            for(int j = 0 ; ; j++){
                // Same rule eastward: with minX 0, maxX 100 and spacing 5 the centres run 2.5 to
                // 97.5, giving 20 columns.
                double east = rect2dSheet.minX + gridSizeDouble * j + halfGridSize;
                if(east > rect2dSheet.maxX)
                    break;
                // With a region polygon set, a cell whose centre lies outside it is skipped and
                // gets no output line.
                if(triPointTileRegion != null){
                    if(triPointTileRegion.isInTriangle(east, north)){
                        
                    }
                    else{
                        continue;
                    }
                }
                xyz.x = east;
                xyz.y = north;
                
                // getElevation fills xyz.z for the centre; when it returns false the cell is left
                // out of the file.
                if( ! pointCheckerGrid.getElevation(xyz)){
                    continue;
                }

                double e = xyz.z;
                // Attribute order: the water polygon (-9999) wins over the ponding and snow
                // polygon (-8888), which wins over the river test (1); anything else is 0.
                int attribute = ATTRIBUTE_YET;
                if(triPointTileWater != null){
                    if(triPointTileWater.isInTriangle(east, north)){
                        attribute = ATTRIBUTE_MINUS_9999;
                    }
                }
                if(attribute == ATTRIBUTE_YET){
                    if(triPointTileWater8 != null){
                        if(triPointTileWater8.isInTriangle(east, north)){
                            attribute = ATTRIBUTE_MINUS_8888;
                        }
                    }
                }
                if(attribute == ATTRIBUTE_YET){
                    if(pointCheckerGround == null){
                        attribute = ATTRIBUTE_0;
                    }
                    else if(pointCheckerGround.listInRectangleRiver(east - halfGridSize , north - halfGridSize, east + halfGridSize , north + halfGridSize, arrayListIntersection) > 0){
                        attribute = ATTRIBUTE_1;
                    }
                    else{
                        attribute = ATTRIBUTE_0;
                    }
                }
                
                // Only -9999 cells can lose their elevation, and only when the dialog option is
                // on; -8888 and river cells keep the sampled elevation.
                if(attribute == ATTRIBUTE_MINUS_9999){
                    if(demGridReplaceNoData == true){
                        e = ELEVATION_MINUS_9999 ;
                    }
                }
                
                // The attribute is stored as the point's extra value, beside the centre and
                // elevation.
                Point3s point3s = new Point3s(east , north , e , new Integer(attribute));
                arrayListPoint3s.add(point3s);
            }
        }
                                    
        Chk.wrt("DEMGroundToGridTxt1Action::process03 arrayListPoint3s size =　" +  Fmt.insertComma(arrayListPoint3s.size()));
        // A sheet with no sampled cells produces no file and returns false.
        if(arrayListPoint3s.isEmpty())
            return false;
        Point3s[] array = Point3sUtil.systemArraycopy(arrayListPoint3s);
        // File name is the sheet name, an underscore, the dialog's suffix and "g.txt"; for sheet
        // A1 and suffix v it becomes A1_vg.txt.
        String outputFileName = sheetName + "_" + demGroundToGridTxt1Dialog.getPostString() + "g.txt";
        File fileOut = new File(folderOutput , outputFileName);
        // Decimal places for X and Y and the elevation flag come from the dialog.
        boolean bool = Point3sUtil.saveTxtFile0(array, fileOut , demGroundToGridTxt1Dialog.getDecimalPlaceXy() , demGroundToGridTxt1Dialog.isTxtElev1() , landReport);
        if(bool){
            landReport.reportSave(fileOut , "ポイント数=" + Fmt.insertComma(array.length));
        }
        // On success the bounding box of the written points is added to the result info as an
        // outline and a point, and consecutiveConfirm is incremented.
        if(bool){
            Rect3d rect3d = new Rect3d();
            rect3d.expand(array);
            Polyline3d polyline3d = rect3d.createPolyline3dBox1();
            Point3d point3d = rect3d.createPoint3d();
            consecutiveConfirm++;
            aResultInfo.addInfo(consecutiveChecked, sheetName, polyline3d, point3d, polyline3d);
        }
        return bool;
    }

}
