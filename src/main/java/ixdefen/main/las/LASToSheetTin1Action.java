/*
 * Builds a triangulated surface (TIN) for each map sheet from LAS point files, in two passes over
 * the files through the LASReader callback processLasPoint. In the first pass
 * dataSetSaveDestination is null, so each point widens its file's bounding box in a DataSetOpen
 * and is counted under the sheet its x,y falls in, in a DataSetSave kept in hashMapDataSetSave. In
 * the second pass each selected sheet in turn becomes dataSetSaveDestination, and every file whose
 * box meets the sheet rectangle expanded by the offset is read again so the callback collects the
 * points in that expanded area. Those points are thinned near DM segments, triangulated, trimmed
 * by edge length, cut or selected to the sheet, optionally limited to a shape polygon and written
 * as a text file per sheet. A KML file of the sheets and confirmation entries follow. process01
 * clears the shared fields afterwards.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.Segment3dUtl;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dm.DMReadAction;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 画面から指定するLASをスキャンして、図郭別のTINを作成するクラス<BR>
 */
public class LASToSheetTin1Action extends WelraTroAction implements LASContainer{

  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME = "LASとDMから図郭別TIN作成";
  /**
   * The three ratios are the possible pointInterval values given to
   * TINUtil.createPointTinHighDensity; the dialog's point-interval choice picks one, and 1 is the
   * fallback.
   */
  private static final double SCALING_RATIO_100 = 100.;
  private static final double SCALING_RATIO_010 = 10.;
  private static final double SCALING_RATIO_001 = 1.;
  /**
   * Decimal places for x, y and z in the RoundNumber used when triangles are cut at sheet lines.
   */
  private static final int    DECIMAL_PLACE_3   = 3;

  // 開くファイル
  private DataSetOpen  dataSetOpenDestination = null; // 読込時の書き込み先オブジェクト（Open）
  // 保存する図郭別ファイル
  private DataSetSave  dataSetSaveDestination = null; // 読込時の書き込み先オブジェクト（Save）

  /**
   * Maps each sheet name to its DataSetSave during the first pass; process02 creates it fresh,
   * turns it into a sorted array and drops it, and process01 clears it again in its finally block.
   */
  private HashMap hashMapDataSetSave;

  /**
   * Created on the first processDialog or processDialogForBatch call and then reused; both passes
   * read every setting from it, so one of those calls must come before process00.
   */
  private LASToSheetTin1Dialog lasToSheetTin1Dialog;

  /**
   * コンストラクタ<BR>
   */
  public LASToSheetTin1Action(boolean isTestMode, AppMediator appMediator){
    super(MENU_NAME, isTestMode, appMediator);
  }

  // ライセンスの確認
  private void processCheckLicense(){
    // Only ever sets the flag to true; nothing in this class sets it back to false.
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }

  /**
   * ダイアログを表示する<BR>
   * @return ダイアログでOKが押された場合は、true
   */
  @Override
  public boolean processDialog() {

    // ライセンス判断
    processCheckLicense();
    if (!hasLicense) {
      final String title = MENU_NAME;
      final String message = "ライセンスが設定されていないので、一部のデータを改変します";
      // Without a license the run goes ahead only if the user confirms; the text writer is then
      // told to write without a license.
      if (!appMediator.showConfirmDialog(title, message)) {
        return false; // 中止
      }
    }

    final String actionName = Util.getClassName();
    final LandFrame landFrame = appMediator.getLandFrame();

    // ダイアログ作成
    if (lasToSheetTin1Dialog == null) {
      // First call builds, packs and centres the dialog; later calls only re-initialise it, so it
      // keeps its place on screen.
      lasToSheetTin1Dialog = new LASToSheetTin1Dialog(MENU_NAME, actionName, null, appMediator); // 初回
      lasToSheetTin1Dialog.initialize();
      lasToSheetTin1Dialog.pack();
      lasToSheetTin1Dialog.setLocationToCenter(landFrame);
    }else{
      lasToSheetTin1Dialog.initialize(); // 2回目以降
    }
    lasToSheetTin1Dialog.setVisible(true);
    if (!lasToSheetTin1Dialog.isOK()) {
      return false; // 中止
    }

    return true;
  }

  /**
   * バッチ処理用にダイアログを準備する（表示はしない）<BR>
   */
  public void processDialogForBatch(File bathIniFile, Reportable landReportParent) {

    // ライセンス判断
    processCheckLicense();

    final String actionName = Util.getClassName();
    final LandFrame landFrame = appMediator.getLandFrame();

    // ダイアログ作成
    if (lasToSheetTin1Dialog == null) {
      // Batch mode shows no dialog and asks no license question; the ini file goes to the
      // constructor the first time and to updateIni on later calls, so each batch run reads its
      // own ini.
      lasToSheetTin1Dialog = new LASToSheetTin1Dialog(MENU_NAME, actionName, bathIniFile, appMediator); // 初回
      lasToSheetTin1Dialog.initialize();
      lasToSheetTin1Dialog.pack();
      lasToSheetTin1Dialog.setLocationToCenter(landFrame);
    }else{
      lasToSheetTin1Dialog.updateIni(true, bathIniFile);
      lasToSheetTin1Dialog.initialize();
    }
  }

  // メインスレッドで呼び出された、チェックを開始する
  @Override
  public boolean process00(CheckInfo errorSelected, CheckInfo warningSelected, Rect3d specialRectangle3d){

    // Returns true whatever happened, because process01 reports problems only through the report.
    process01(errorSelected, warningSelected, specialRectangle3d);
    return true; // ダミー
  }

  // メインスレッドで呼び出された、チェックを開始する
  public void process01(CheckInfo errorSelected, CheckInfo warningSelected, Rect3d specialRectangle3d){

    // A missing license is only reported; processing continues.
    if (!hasLicense) {
      landReport.report(4, menuName + " - ライセンスが設定されていません");
    }

    // 処理後は読込用オブジェクトを解放する
    try {
      process02(errorSelected, warningSelected, specialRectangle3d);
    }finally{
      // Runs on normal end, early return or exception, so no callback target or sheet map survives
      // into the next run.
      this.dataSetOpenDestination = null;
      this.dataSetSaveDestination = null;
      this.hashMapDataSetSave = null;
    }
  }

  // メインスレッドで呼び出された、チェックを開始する
  public void process02(CheckInfo errorSelected, CheckInfo warningSelected, Rect3d specialRectangle3d){

    final LandFrame landFrame = appMediator.getLandFrame();

    // 設定を表示する
    landReport.report(3, "DMの面(E1)線(E2)の近くのLASのポイントを参照しない、水平距離、メートル = " + lasToSheetTin1Dialog.getDistanceFromDm() );
    landReport.report(3, " 図郭別に保存するファイルの地図情報レベル = " + lasToSheetTin1Dialog.getMapLevel() );
    // Both clip settings are only reported here; process20 decides by isSheetClipTrue alone.
    boolean settingSheetClipTrue = lasToSheetTin1Dialog.isSheetClipTrue();
    boolean settingSheetClipFalse = lasToSheetTin1Dialog.isSheetClipFalse();
    landReport.report(3, "図郭線で三角形を分割する = " + settingSheetClipTrue );
    landReport.report(3, "三角形の重心で図郭を決める = " + settingSheetClipFalse );
    landReport.report(3, " 図郭線からのオフセット（メートル） = " + lasToSheetTin1Dialog.getOffsetDistance() );
    if (lasToSheetTin1Dialog.isMaxSideLength()) {
      landReport.report(3, " 三角ポリゴンの最大辺長を指定する = ON");
      landReport.report(3, " 最大辺長 = " + lasToSheetTin1Dialog.getMaxSideLength());
    } else {
      landReport.report(3, " 三角ポリゴンの最大辺長を指定する = OFF");
    }

    // 限定図郭の指定がある
    TriPointTile triPointTileSheet = null;
    Rect2d rect2dLimit = null;
    String strOpenShp = lasToSheetTin1Dialog.getOpenShp();
    // An optional shape limits the output: a missing file, a failed read or a failed polygon TIN
    // stops the whole run. Its bounding box filters sheets quickly, and its TIN is used in
    // process20 to keep only triangles inside.
    if ((strOpenShp != null) && (strOpenShp.length() > 0)) {
      File fileOpenShp = new File(strOpenShp);
      if (!fileOpenShp.exists()) {
        landReport.report(4, fileOpenShp.getAbsolutePath() + " ファイルがありません");
        return;
      }
      SHPData shpData = SHPReadUtil.readShapeFile(fileOpenShp, landReport, landFrame);
      if (shpData == null) {
        return;
      }
      triPointTileSheet = SHPTinUtil.createPolygonTin(shpData, landReport);
      if (triPointTileSheet == null) {
        return;
      }
      rect2dLimit = triPointTileSheet.getRec2d();
    }

    // 図郭名で指定する場合
    boolean isSpecifySheetName = lasToSheetTin1Dialog.isSpecifySheetName();
    landReport.report(3, "出力するTINの図郭名指定 = " + isSpecifySheetName );
    String[] strSpecifySheet = null;
    if (isSpecifySheetName) {
      strSpecifySheet = lasToSheetTin1Dialog.getSpecifySheetName();
      // With sheet-name selection on, an empty name list stops the run.
      if ((strSpecifySheet == null) || (strSpecifySheet.length == 0)) {
        landReport.report(4, "出力するTINの図郭名指定で、図郭名が空白です");
        return;
      }
      for (int ii=0; ii<strSpecifySheet.length; ii++) {
        landReport.report(3, "  " + strSpecifySheet[ii]);
      }
    }

    // 読み込むDMファイル
    DMData[] dmData = null;
    String strOpenDm = lasToSheetTin1Dialog.getOpenDm();
    // DM data is optional; a missing folder or no DM files is only reported, and the run continues
    // without DM filtering.
    if ((strOpenDm != null) && (strOpenDm.length() > 0)) {
      File fileOpenDMFolder = new File(strOpenDm);
      if (fileOpenDMFolder.exists()) {
        dmData = DMReadAction.createDmDataFromFolder(fileOpenDMFolder, true, appMediator);
        if (dmData == null){
          landReport.report(4, fileOpenDMFolder.getAbsolutePath() + " DMファイルがありません");
        }
      } else {
        landReport.report(4, fileOpenDMFolder.getAbsolutePath() + " DMのフォルダがありません");
      }
      appMediator.showReportLastRow();
    }

    // ツリー作成
    CheckSegmentTile checkSegmentTile = null;
    if(dmData != null){
      // The DM polylines become a segment index that process20 queries by circle, to drop points
      // near DM lines, and by rectangle, to pass DM lines to the TIN builder; it stays null when
      // there is no DM.
      DMPolyline[] dmPolyline = DMDataUtil.gatherDmPolyline(dmData, true);
      if(dmPolyline != null){
        Chk.wrt("LASToSheetTin1Action::process02 dmPolyline.length = " + Fmt.insertComma( dmPolyline.length ) );

        Polyline3d[] inputDmPolyline3dArray = new Polyline3d[dmPolyline.length];
        for(int iSrc=0; iSrc<dmPolyline.length; iSrc++){
          inputDmPolyline3dArray[iSrc] =  dmPolyline[iSrc].createPolyline3d();
        }
        checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(inputDmPolyline3dArray);
      }
    }

    // LASファイルの情報収集
    hashMapDataSetSave = new HashMap();
    {
      this.measureString0 = "ポイントデータの範囲等の情報収集";
      // A null save destination makes processLasPoint take the first-pass branch.
      this.dataSetSaveDestination = null; // １回目はOPEN
      DataSetOpen[] dataSetOpenArray = process10(errorSelected, warningSelected, specialRectangle3d);

      System.gc();

      // ポイントが一つも無いので中止
      if (hashMapDataSetSave.isEmpty() || (dataSetOpenArray == null)) {
        return;
      }

      // HashMap -> Array 変換とソート
      Object[] objectArraySheetName = hashMapDataSetSave.values().toArray();
      DataSetSave[] dataSetSave = new DataSetSave[objectArraySheetName.length];
      System.arraycopy(objectArraySheetName, 0, dataSetSave, 0, objectArraySheetName.length);
      // Sorted by sheet name, which fixes the order sheets are processed, saved and listed.
      Arrays.sort(dataSetSave); // 並べ替え
      hashMapDataSetSave = null; // 不要オブジェクト
      // 平均ポイント数
      int countAll = 0;
      for(int iSave = 0; iSave < dataSetSave.length; iSave++){
        countAll += dataSetSave[iSave].countPointIn;
      }
      landReport.report(3, "全点数 = " + Fmt.insertComma(countAll));
      landReport.report(3, "図郭数 = " + dataSetSave.length);
      // Integer division, for example 1,000,005 points over 4 sheets reports 250,001.
      landReport.report(3, "図郭当たりの平均点数 = " + Fmt.insertComma(countAll/dataSetSave.length));
      appMediator.showReportLastRow();

      File folderSaveTxt = null;
      // A null or empty folder means no text output; each sheet's TIN is still built but not
      // saved.
      String strValue = lasToSheetTin1Dialog.getSaveTxt();
      if (strValue != null){
        if (strValue.length() > 0) {
          folderSaveTxt = new File(strValue);
        }
      }

      this.measureCountAll = dataSetSave.length;
      for(int iSave = 0; iSave < dataSetSave.length; iSave++){

        this.measureCountCurrent = iSave;
        this.measureString0 = "図郭別ファイル保存 " + (iSave+1) + " / " + dataSetSave.length + " " + dataSetSave[iSave].sheetName; // 進捗表示

        // 図郭名指定
        if (isSpecifySheetName) {
          boolean isMatch = false;
          String sheetName = dataSetSave[iSave].sheetName;
          for (int ii=0; ii<strSpecifySheet.length; ii++) {
            // Names match ignoring case, so a sheet named abc is kept when ABC was entered.
            if (sheetName.compareToIgnoreCase(strSpecifySheet[ii]) == 0) {
              isMatch = true;
              break;
            }
          }
          if (!isMatch) {
            continue; // 図郭名が合致しない
          }
        }

        // 限定図郭に交差しているか判断
        if (rect2dLimit != null) {
          // Only a bounding-rectangle test; the exact polygon test happens per triangle in
          // process20.
          if (!dataSetSave[iSave].rect2dSheet.isIntersect(rect2dLimit)) {
            continue; // 交差しない
          }
        }

        // Setting the destination switches the callback to second-pass collection for this sheet.
        this.dataSetSaveDestination = dataSetSave[iSave]; // ２回目以降はSAVE
        process20(dataSetOpenArray, dataSetSave[iSave], checkSegmentTile, triPointTileSheet, folderSaveTxt, warningSelected);
        if (measureCanceled) break;

      }
      // A cancel skips the KML and confirmation output. These otherwise cover every sheet, and
      // sheets skipped by the name or area filters show a point count of 0 because countPoint3s
      // was never set.
      if (measureCanceled) return;

      // KML保存
      this.processSaveKml(dataSetSave);

      // 確認情報の出力
      this.processConfirm0(dataSetSave, warningSelected);

      // ガべージコレクション
      System.gc();
      appMediator.updateMemoryStatus();

    }

  }

  // １回目はOPEN（LASファイルの範囲と図郭を集める）
  public DataSetOpen[] process10(CheckInfo errorSelected, CheckInfo warningSelected, Rect3d specialRectangle3d){

    // Returns null after a warning for any problem with the input path; files that fail to read
    // are left out, and null is also returned when none succeed.
    landReport.report(3, "平面直角座標系番号 = " + lasToSheetTin1Dialog.getCoordSystemNumber());
    landReport.report(3, "地図情報レベル = " + lasToSheetTin1Dialog.getMapLevel());

    ArrayList arrayListDataSetOpen = new ArrayList(100);
    // A false result means folder mode: every file in that folder, without subfolders, whose
    // extension matches las is read.
    if (!lasToSheetTin1Dialog.isFileOrFolderFile()) {
      // フォルダ指定
      String strOpenLas = lasToSheetTin1Dialog.getOpenLas();
      if ((strOpenLas == null) || (strOpenLas.length() == 0)) {
        appMediator.showWarningDialog("入力フォルダが指定されていません");
        return null;
      }
      File folderOpenLas = new File(strOpenLas);
      if (!folderOpenLas.exists()) {
        appMediator.showWarningDialog("フォルダ[" + strOpenLas + "]がありません");
        return null;
      }
      if (!folderOpenLas.isDirectory()) {
        appMediator.showWarningDialog("フォルダ[" + strOpenLas + "]はフォルダではありません");
        return null;
      }
      File[] fileArray = folderOpenLas.listFiles();
      if ((fileArray == null) || (fileArray.length == 0)) {
        appMediator.showWarningDialog("フォルダ[" + strOpenLas + "]にファイルがありません");
        return null;
      }
      landReport.report(3, "入力フォルダ " + folderOpenLas.getAbsolutePath());

      // 拡張子lasのファイルだけ集める
      String extension = "las";
      ArrayList arrayListFile = new ArrayList(fileArray.length);
      for (int ii=0; ii<fileArray.length; ii++) {
        if (StringUtil.isSameExtension(fileArray[ii].getName(), extension)) {
          arrayListFile.add(fileArray[ii]);
        }
      }
      if (arrayListFile.isEmpty()) {
        appMediator.showWarningDialog("フォルダ[" + strOpenLas + "]には拡張子" + extension + "のファイルがありません");
        return null;
      }
      Object[] objectArrayFile = arrayListFile.toArray();
      File[] fileLasArray = new File[objectArrayFile.length];
      System.arraycopy(objectArrayFile, 0, fileLasArray, 0, objectArrayFile.length);
      for (int ii=0; ii<fileLasArray.length; ii++) {
        DataSetOpen dataSetOpen = processOpen10(fileLasArray[ii], warningSelected, specialRectangle3d);
        if (dataSetOpen != null) {
          arrayListDataSetOpen.add(dataSetOpen);
        }
      }
    }else{
      // ファイル指定
      String strOpenLas = lasToSheetTin1Dialog.getOpenLas();
      if ((strOpenLas == null) || (strOpenLas.length() == 0)) {
        appMediator.showWarningDialog("入力ファイルが指定されていません");
        return null;
      }
      File fileOpenLas = new File(strOpenLas);
      if (!fileOpenLas.exists()) {
        appMediator.showWarningDialog("ファイル[" + strOpenLas + "]がありません");
        return null;
      }
      if (!fileOpenLas.isFile()) {
        appMediator.showWarningDialog("ファイル[" + strOpenLas + "]はファイルではありません");
        return null;
      }
      landReport.report(3, "入力ファイル " + fileOpenLas.getAbsolutePath());
      DataSetOpen dataSetOpen = processOpen10(fileOpenLas, warningSelected, specialRectangle3d);
      if (dataSetOpen != null) {
        arrayListDataSetOpen.add(dataSetOpen);
      }
    }

    if (arrayListDataSetOpen.isEmpty()) {
      return null;
    }

    // ArrayList -> Array 変換とソート
    Object[] objectArrayOpen = arrayListDataSetOpen.toArray();
    DataSetOpen[] dataSetOpenArray = new DataSetOpen[objectArrayOpen.length];
    System.arraycopy(objectArrayOpen, 0, dataSetOpenArray, 0, objectArrayOpen.length);
    // Sorted by file name so files are read in a fixed order in both passes.
    Arrays.sort(dataSetOpenArray);
    return dataSetOpenArray;
  }

  // ２回目以降はSAVE
  private void process20(
                         DataSetOpen[] dataSetOpenArray,
                         DataSetSave dataSaveDestination,
                         CheckSegmentTile checkSegmentTile,
                         TriPointTile triPointTileSheet,
                         File datFolderSaveTxt,
                         CheckInfo warningSelected
                         ){

    // 読み込む前に拡大範囲を決めておく（オフセット）
    double expandDistance = lasToSheetTin1Dialog.getOffsetDistance();
    // The sheet rectangle grown by the offset on all four sides, for example x 0 to 1000 with
    // offset 50 becomes -50 to 1050, so triangles near the sheet edge are built with points from
    // neighbouring sheets.
    Rect2d rect2dExpand = new Rect2d(dataSaveDestination.rect2dSheet.minX - expandDistance,
                                     dataSaveDestination.rect2dSheet.minY - expandDistance,
                                     dataSaveDestination.rect2dSheet.maxX + expandDistance,
                                     dataSaveDestination.rect2dSheet.maxY + expandDistance);
    // Stored on the sheet so processOpen21 can test each point against it during reading.
    dataSaveDestination.rect2dExpand = rect2dExpand;

    this.dataSetSaveDestination = dataSaveDestination;

    for (int ii=0; ii<dataSetOpenArray.length; ii++) {
      // Only files whose first-pass box meets the expanded area in x and y are read again.
      if (dataSetOpenArray[ii].rect3dOpenTxt.isIntersect2D(rect2dExpand)) {
        this.processOpen20(dataSetOpenArray[ii].fileOpenTxt);
      }
    }

    // The collected count is recorded before the destination is cleared; KML labels and
    // confirmation entries show it.
    this.dataSetSaveDestination.countPoint3s = this.dataSetSaveDestination.arrayListPoint3d.size(); // 記録する
    this.dataSetSaveDestination = null;

    Chk.wrt(  "LASToSheetTin1Action::process20 "
            + dataSaveDestination.sheetName
            + " " + Fmt.insertComma(dataSaveDestination.arrayListPoint3d.size())
            );

    // ArrayList -> Array
    if (dataSaveDestination.arrayListPoint3d.isEmpty()) {
      return;
    }
    Point3d[] pointArray3d = Point3dUtil.systemArraycopy(dataSaveDestination.arrayListPoint3d);
    // Fewer than three points cannot form a triangle, so the sheet gets no TIN, no file and a
    // triangle count of 0.
    if (pointArray3d.length < 3) {
      return;
    }

    // DMの面線から指定距離内のポイントを除外する
    Point3d[] pointArray3dForTin = pointArray3d;
    if (checkSegmentTile != null) {
      double distanceFromDm = lasToSheetTin1Dialog.getDistanceFromDm();
      if (distanceFromDm > 0.) {

        ArrayList<Point3d> arrayListPointIn = new ArrayList(pointArray3d.length);
        ArrayList picksegment = new ArrayList();
        for(int iCheck=0; iCheck<pointArray3d.length; iCheck++){
          // A status of 0 is what keeps a point; the picksegment list is passed on every call but
          // its contents are never read here.
          int status = checkSegmentTile.pickSegmentByCircle(pointArray3d[iCheck].x, pointArray3d[iCheck].y, distanceFromDm, picksegment);
          if(status == 0){
            arrayListPointIn.add(pointArray3d[iCheck]);
          }
        }

        // 抜き取った後が有効
        if (!arrayListPointIn.isEmpty()) {
          // For example 5,000 collected points with 4,200 kept reports 800 removed. If every point
          // is removed the sheet is skipped.
          pointArray3dForTin = Point3dUtil.systemArraycopy(arrayListPointIn);
          landReport.report(3, "DMの要素が近くにあり、除外してLASのポイント数 = " + Fmt.insertComma( pointArray3d.length - pointArray3dForTin.length ) );
        }else{
          Chk.wrt("LASToSheetTin1Action::process20 " + dataSaveDestination.sheetName + " arrayListPoint3d is empty");
          return; // 範囲内にポイントが無かった
        }
      }
    }
    if (pointArray3dForTin.length < 3) {
      return;
    }
    landReport.report(3, dataSaveDestination.sheetName + " TIN作成に使うポイントの総数 = " + Fmt.insertComma( pointArray3dForTin.length ) );
    appMediator.showReportLastRow();

    // 拡大範囲内のDMの線分を取り出す
    Segment3d[] segment3dPlot = null;
    if (checkSegmentTile != null) {
      // DM segments inside the expanded area are passed to the TIN builder; the array stays null
      // when no DM is loaded or none lie there.
      Segment3p[] segment3pPlot = checkSegmentTile.pickSegmentByRectangle(rect2dExpand.minX, rect2dExpand.minY, rect2dExpand.maxX, rect2dExpand.maxY);
      if(segment3pPlot != null){
        segment3dPlot = Segment3dUtl.createSegment3d(segment3pPlot);
      }
    }

    final boolean isSplitting = true;

    // ＴＩＮポリゴン
    double pointInterval;
    // The dialog's point-interval choice maps to 100, 10 or 1, with 1 as the fallback.
    if(lasToSheetTin1Dialog.isPointInterval00010()){
      pointInterval = SCALING_RATIO_100;
    }else if(lasToSheetTin1Dialog.isPointInterval00100()){
      pointInterval = SCALING_RATIO_010;
    }else{
      pointInterval = SCALING_RATIO_001;
    }

    TriPoint[] triPoint = TINUtil.createPointTinHighDensity(pointArray3dForTin, segment3dPlot, pointInterval, isSplitting, "", appMediator.getLandFrame());
    if (triPoint == null) {
      return;
    }

    // 三角ポリゴンと三角ポリゴンの関係が必要なので、TriPointTileを作る
    TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoint);
    Chk.wrt("LASToSheetTin1Action::process20 tri count = " + triPointTile.size());

    // 最大辺長以上のタイルを削除する
    TriPointTile triPointTile1 = triPointTile;
    if (lasToSheetTin1Dialog.isMaxSideLength()) {
      double valueMaxSideLength = lasToSheetTin1Dialog.getMaxSideLength();
      // Long-edge removal runs only when the option is on and the length is positive; a null
      // result ends this sheet.
      if (valueMaxSideLength > 0.) {
        triPointTile1 = TriPointTileUtil.removeLongEdgeTriangle(triPointTile1, valueMaxSideLength);
        if (triPointTile1 == null) {
          Chk.wrt("LASToSheetTin1Action::process20 null triPointTile1");
          return; // ３角形以下＿エラー
        }
      }
    }

    boolean settingSheetClipTrue = lasToSheetTin1Dialog.isSheetClipTrue();
    // The returned value is not used.
    lasToSheetTin1Dialog.isSheetClipFalse();
    TriPoint[] triPointClip;
    // When true, triangles are cut at the sheet lines with coordinates rounded to three decimals;
    // when false, whole triangles are chosen from the sheet rectangle and none are cut.
    if (settingSheetClipTrue) {
      // 図郭線でクリッピング（辺が一致して欲しい）
      RoundNumber roundNumber = new RoundNumber(DECIMAL_PLACE_3, DECIMAL_PLACE_3, DECIMAL_PLACE_3);
      triPointClip = TINUtil.getClippedTriPoint(triPointTile1, dataSaveDestination.rect2dSheet.minX, dataSaveDestination.rect2dSheet.minY, dataSaveDestination.rect2dSheet.maxX, dataSaveDestination.rect2dSheet.maxY, roundNumber);
    }else{
      // 三角形の重心で図郭を判断する
      triPointClip = TriPointUtil.getInsideOnSpecial(triPointTile1.getTriPointArray(), dataSaveDestination.rect2dSheet);
    }
    // A null result means no triangle lies in the sheet; this is reported and the sheet gets no
    // file.
    if (triPointClip == null) {
      String message = dataSaveDestination.sheetName + "について、図郭内の三角ポリゴンはありません";
      landReport.report(4, message);
      return;
    }

    // 面積ゼロ以下の三角形を除外
    triPointClip = TriPointUtil.removeZeroAndNegativeArea(triPointClip);
    // Triangles with zero or negative area are dropped; a null result ends the sheet.
    if (triPointClip == null) {
      return;
    }

    TriPoint[] triPointClipDiscriminant = triPointClip;
    // 限定範囲の内部に入る三角形だけ残す
    if (triPointTileSheet != null) {

      // Index 0 holds the triangles inside the shape polygon; if it is null, no triangle is inside
      // and the sheet is skipped.
      TriPoint[][] triPointExclude2Array = TriPointUtil.classifyIntoTwo(triPointClip, triPointTileSheet);
      if (triPointExclude2Array[0] == null) {
        return;
      }
      triPointClipDiscriminant = triPointExclude2Array[0]; // 内部に入る
    }

    // The count is taken after every filter, so it matches what is written.
    dataSaveDestination.countTriPolygon = triPointClipDiscriminant.length;

    // TINポリゴンをツリーに入れる
    TriPointTile triPointTileAll = TriPointTileUtil.createTriPointTile(triPointClipDiscriminant);
    if (datFolderSaveTxt != null) {
      this.processSaveTxt(dataSaveDestination, triPointTileAll, datFolderSaveTxt);
    }

    // ガべージコレクション
    dataSaveDestination.arrayListPoint3d = null;

    // The point list is released beforehand, but the DataSetSave itself stays in the array for the
    // KML and confirmation output.
    System.gc();
    appMediator.showReportLastRow();

  }


  // １回目はOPEN
  private DataSetOpen processOpen10(
                             File f,
                             CheckInfo warningSelected,
                             Rect3d specialRectangle3d
                             ){
    this.measureString1 = "リード " + f.getAbsolutePath();

    DataSetOpen dataSetOpen = new DataSetOpen(f);
    // readLasFile calls processLasPoint on this object for each point; the field tells the
    // callback which file box to widen, and it is cleared straight after the read.
    this.dataSetOpenDestination = dataSetOpen; // コールバック用
    LASReader lasReader = new LASReader();
    final LandFrame landFrame = appMediator.getLandFrame();

    boolean status = lasReader.readLasFile(f, this, landReport, false, landFrame); // コールバック
    this.dataSetOpenDestination = null;
    // A file that fails to read is left out of the second pass.
    if (!status) {
      return null;
    }

    Chk.wrt("LASToSheetTin1Action::processOpen10 status=" + status);
    appMediator.showReportLastRow();
    appMediator.updateMemoryStatus();

    return dataSetOpen;
  }


  // ２回目以降はSAVE
  private void processOpen20(
                             File f
                             ){
    this.measureString1 = "リード " + f.getAbsolutePath();

    LASReader lasReader = new LASReader();
    final LandFrame landFrame = appMediator.getLandFrame();

    // A failed read ends only this file; points already added to the sheet stay.
    boolean status = lasReader.readLasFile(f, this, landReport, false, landFrame); // コールバック
    if (!status) {
      return;
    }

    Chk.wrt("LASToSheetTin1Action::processOpen20 status=" + status);
    appMediator.showReportLastRow();
    appMediator.updateMemoryStatus();

  }


  // ＬＡＳのコールバック
  // ２回パスで使う
  @Override
  public void processLasPoint(LASHeader lasHeader, double x, double y, double z, int intensity, byte returnNumber, byte numberOfReturns, byte scanDirectionFlag, byte edgeOfFlightLine, byte classification, short userData, int pointSourceId, double gpsTime, int red, int green, int blue, int nir, byte[] extend){
  // The save destination selects the pass: null means first-pass statistics, otherwise second-pass
  // collection for that sheet.
  if (this.dataSetSaveDestination == null) {

    // すべてのポイントの結合用矩形
    // １回目プロセス
    this.dataSetOpenDestination.rect3dOpenTxt.expand(x, y, z);

    // データセットに入れる図郭セットを作る（rect2dDataSet）
    this.processOpen11(x, y, z);

  }else {
    // ２回目プロセス
    this.processOpen21(x, y, z);
  }

}


  /**
   * データセットに入れる図郭セットを作る（rect2dDataSet）
   */
  private void processOpen11(double x, double y, double z) {

    // 図郭セットを作る
    int mapLevel = lasToSheetTin1Dialog.getMapLevel();
    Rect2d rect2dSheet = new Rect2d();
    // The sheet name comes from the coordinate system number, the map level and x,y, and
    // rect2dSheet is filled with that sheet's rectangle. A null name skips the point for sheet
    // statistics, although it has already widened the file box.
    String sheetName = SheetUtil.calcSheetRectFromPoint(lasToSheetTin1Dialog.getCoordSystemNumber(), mapLevel, false, false, x, y, rect2dSheet, landReport);
    if (sheetName == null){
      Chk.wrt("LASToSheetTin1Action::process10 null stirng");
      return; // エラー
    }

    // The first point of a new sheet creates its entry with a zero-size box at that point; later
    // points widen the box.
    DataSetSave dataSaveDestination = (DataSetSave)hashMapDataSetSave.get(sheetName);
    if (dataSaveDestination == null) {
      // nullは初めての処理
      Rect3d rect3d = new Rect3d(x, y, z, x, y, z);
      dataSaveDestination = new DataSetSave(sheetName, rect2dSheet, rect3d);
      hashMapDataSetSave.put(sheetName, dataSaveDestination);
    }
    // countPointIn, counted next, holds points that fall inside this sheet and feeds the average;
    // countPoint3s holds second-pass points in the expanded area, including neighbours.
    dataSaveDestination.rect3dPoint.expand(x, y, z);

    // 点数
    dataSaveDestination.countPointIn ++;

  }


  /**
   * データセットに入れる
   */
  private void processOpen21(double x, double y, double z) {

    // 拡大範囲内のポイントだけ保存する
    if (this.dataSetSaveDestination.rect2dExpand.isInsideOn(x, y, false)) {
      // Points from neighbouring sheets inside the offset band are kept too, so one point can be
      // stored for several sheets.
      Point3d point3d = new Point3d(x, y, z);
      this.dataSetSaveDestination.arrayListPoint3d.add(point3d);

    }
  }

  private void processSaveTxt(DataSetSave dataSaveDestination, TriPointTile allTriPointTile, File datFolderSaveTxt){
    final String TXT = ".txt";
    // Each sheet is written as its sheet name plus .txt inside the chosen folder.
    File fileSaveTxt = new File(datFolderSaveTxt, dataSaveDestination.sheetName + TXT );

    int triCount = allTriPointTile.size();

    ArrayList<TriPoint> arrayList = new ArrayList(triCount);
    // The triangles are copied out of the tile into a list for the writer.
    allTriPointTile.referTriPoint(arrayList);

    TINTxtWriter tinTxtWriter = new TINTxtWriter(arrayList);

    boolean isWithoutLicense = (!hasLicense);
    // The license state goes to the writer, and the save is reported with the triangle count only
    // when the write succeeds.
    boolean status = tinTxtWriter.writeTxtFile(fileSaveTxt.getAbsolutePath(), true, false, landReport, isWithoutLicense);

    if(status){

      String option = "三角ポリゴン数=" + Fmt.insertComma(triCount);
      landReport.reportSave(fileSaveTxt, option);

    }

  }

  private void processSaveKml(DataSetSave[] dataSetSave){

    // KML output is optional; a name ending in neither kml nor kmz gets .kml appended, for example
    // out becomes out.kml.
    String strSaveKmlSheet = lasToSheetTin1Dialog.getSaveKmlSheet();
    if ((strSaveKmlSheet == null) || (strSaveKmlSheet.length() == 0)) {
      return;
    }
    if (!StringUtil.isSameExtension(strSaveKmlSheet, "kml") && !StringUtil.isSameExtension(strSaveKmlSheet, "kmz")) {
      strSaveKmlSheet += ".kml";
    }

    // 情報の取り出し
    String[] arraySheetName = new String[dataSetSave.length];
    Rect3d[] rect3d = new Rect3d[dataSetSave.length];

    for(int iSave = 0; iSave < dataSetSave.length; iSave++){
      // Each label is the sheet name with its second-pass point count, and each box is that
      // sheet's first-pass point extent.
      arraySheetName[iSave] = dataSetSave[iSave].sheetName + " 点数=" + Fmt.insertComma(dataSetSave[iSave].countPoint3s);
      rect3d[iSave] = dataSetSave[iSave].rect3dPoint;
    }
    File fileSaveKml = new File(strSaveKmlSheet);
    // The coordinate system number is passed along with the sheet boxes.
    KMLSaveUtil.saveKmlFile(arraySheetName, rect3d, lasToSheetTin1Dialog.getCoordSystemNumber(), fileSaveKml, landReport);

  }

  /**
   * 確認情報の出力
   */
  private void processConfirm0(DataSetSave[] dataSetSave, CheckInfo warningSelected){

    // Numbering starts again at 1 on each run and goes up by one per sheet.
    this.consecutiveConfirm = 0;
    for(int iSave = 0; iSave < dataSetSave.length; iSave++){
      // The box is cloned before the screen outline is made from it; the outline is passed as both
      // the shape and the highlight, with the box centre as the position.
      Rect3d rect3d = (Rect3d)dataSetSave[iSave].rect3dPoint.clone();
      Polyline3d rect3dForScreen = rect3d.createPolyline3dBox1();
      // The centre is the midpoint of each axis, for example x 0 to 1000 gives 500.
      Point3d centerPoint = new Point3d( (rect3d.minX + rect3d.maxX)/2., (rect3d.minY + rect3d.maxY)/2., (rect3d.minZ + rect3d.maxZ)/2.);

      this.consecutiveConfirm++;
      warningSelected.addInfo(consecutiveConfirm, dataSetSave[iSave].sheetName + " 点数=" + Fmt.insertComma(dataSetSave[iSave].countPoint3s), rect3dForScreen, centerPoint, rect3dForScreen);
    }

  }

  private class DataSetOpen implements Comparable{
    File fileOpenTxt;
    Rect3d rect3dOpenTxt;
    DataSetOpen(File fileOpenTxt){
      this.rect3dOpenTxt = new Rect3d();
      this.fileOpenTxt = fileOpenTxt;
    }

    // ファイル名でソート
    @Override
    public int compareTo(Object object) {
      DataSetOpen target = (DataSetOpen)object;
      // Compares only the file name, not the path.
      return this.fileOpenTxt.getName().compareTo(target.fileOpenTxt.getName());
    }
  }

  private class DataSetSave implements Comparable{
    String sheetName;
    Rect2d rect2dExpand; // ポイント読込用エリア（図郭をオフセット拡大）
    Rect2d rect2dSheet; // 図郭の範囲
    Rect3d rect3dPoint;
    int countPointIn = 0; // cf. countPoint3s
    /**
     * Each sheet allocates this capacity of one million when it is created in the first pass; the
     * list is filled only in the second pass and set to null after the sheet's TIN is built.
     */
    ArrayList<Point3d> arrayListPoint3d = new ArrayList<Point3d>(1000000); // 初期1000000点
    int countPoint3s; // 拡大範囲内の点数
    int countTriPolygon;

    DataSetSave(String sheetName, Rect2d rect2dSheet, Rect3d rect3dPoint){
      this.sheetName = sheetName;
      this.rect2dSheet = rect2dSheet;
      this.rect3dPoint = rect3dPoint;
    }

    // 図郭名でソート
    @Override
    public int compareTo(Object object) {
      DataSetSave target = (DataSetSave)object;
      // Case-sensitive ordering by sheet name; this is the order sheets are processed and listed
      // in.
      return sheetName.compareTo(target.sheetName);
    }
  }

}
