/*
 * Converts every TIN file of one chosen format in an input folder into another chosen format in an
 * output folder, writing one output file per input file. processDialog or processDialogForBatch
 * prepares the shared dialog, and process00 then runs through process01 and process02, which read
 * the folders and formats from that dialog, so one of the two must run first. process02 checks
 * both folders, lists the input files and reads each one into a triangle array. process03 writes
 * that array with the selected writer and adds a numbered summary entry holding the triangles'
 * bounding box.
 */
package ixdefen.main.tin;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.TINDxfReaderUtil;
import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.obj.OBJFileUtil;
import ixdefen.file.obj.OBJReaderUtil;
import ixdefen.file.obj.OBJWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * TINをフォーマット変換アクション(フォルダ単位)
 */
public class TINFormatConversion0Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;
  
  /**
   * Used as the dialog title and as the caption of the license confirmation.
   */
  private static final String MENU_NAME = "TINをフォーマット変換";
  
  /** ダイアログ */
  private TINFormatConversion0Dialog tinFormatConversion0Dialog;
  
  public TINFormatConversion0Action(boolean isBatch, AppMediator appMediator) {
    super(MENU_NAME, isBatch, appMediator);
  }
  
  /**
   * ライセンスを確認する
   */
  private void processCheckLicense() {
    // This method only ever sets hasLicense to true, so either check passing is enough, and a
    // value that is already true is never cleared here.
    if(OptOpt.option_geo_labo_jp_20170831()) {
      // 無条件で使用可
      hasLicense = true;
    }
    
    if(AppOpt.isLicenseOK()) {
      // ライセンス指定されているので使用可
      hasLicense = true;
    }
  }
  
  /**
   * ダイアログを開く(対話メニュー用)
   */
  @Override
  public boolean processDialog() {
    // The license is checked before the dialog opens so that the unlicensed confirmation can come
    // first.
    processCheckLicense();
    
    if(!hasLicense) {
      String msg = "ライセンスが設定されていないので、一部の情報を改変します";
      boolean ret = appMediator.showConfirmDialog(MENU_NAME, msg);
      // Declining the confirmation returns false without opening the dialog.
      if(!ret) {
        return false;
      }
    }
    
    String className = Util.getClassName();
    
    LandFrame landFrame = appMediator.getLandFrame();
    
    // The first call builds, packs and centres the dialog; later calls reuse it and only reset its
    // OK flag, so the fields keep the values from the previous run.
    if(tinFormatConversion0Dialog == null) {
      tinFormatConversion0Dialog = new TINFormatConversion0Dialog(MENU_NAME, className, null, appMediator);
      tinFormatConversion0Dialog.initialize();
      tinFormatConversion0Dialog.pack();
      tinFormatConversion0Dialog.setLocationToCenter(landFrame);
    }
    else {
      tinFormatConversion0Dialog.initialize();
    }
    
    tinFormatConversion0Dialog.setVisible(true);
    
    // The dialog is modal, so setVisible returns only after it closes; isOK is true only when OK
    // was pressed and validation passed.
    if(!tinFormatConversion0Dialog.isOK()) {
      // キャンセル
      return false;
    }
    
    return true;
  }
  
  /**
   * ダイアログを開く(バッチ用)
   */
  public void processDialogForBatch(File iniFile, Reportable reportable) {
    // In batch mode no confirmation is asked and the dialog is never shown; its values come from
    // the ini file.
    processCheckLicense();
    
    String className = Util.getClassName();
    
    LandFrame landFrame = appMediator.getLandFrame();
    
    if(tinFormatConversion0Dialog == null) {
      tinFormatConversion0Dialog = new TINFormatConversion0Dialog(menuName, className, iniFile, appMediator);
      tinFormatConversion0Dialog.initialize();
      tinFormatConversion0Dialog.pack();
      tinFormatConversion0Dialog.setLocationToCenter(landFrame);
    }
    else {
      // A reused dialog must reload from the given ini file, because the constructor loads
      // settings only once.
      tinFormatConversion0Dialog.updateIni(true, iniFile);
      tinFormatConversion0Dialog.initialize();
    }
  }
  
  /**
   * 計算処理を行う(変状図なし)
   */
  @Override
  public boolean process00(CheckInfo checkInfo, CheckInfo summaryInfo, Rect3d rect) {
    // Returns true even when process02 stops early on a folder error.
    process01(checkInfo, summaryInfo, rect);
    return true;
  }
  
  /**
   * 計算処理を行う
   */
  public void process01(CheckInfo checkInfo, CheckInfo summaryInfo, Rect3d rect) {
    // A missing license is only reported; the conversion still runs and the license flag is passed
    // on to the writers.
    if(! hasLicense) {
      landReport.report(4, menuName + " - ライセンスが設定されていません");
    }
    
    process02(checkInfo, summaryInfo, rect);
  }

  /**
   * 入力フォルダのTINファイルを読み込んで変換する
   * @param checkInfo チェック情報
   * @param summaryInfo 統計情報
   * @param rect TINの範囲
   */
  private void process02(CheckInfo checkInfo, CheckInfo summaryInfo, Rect3d rect) {
    // An empty path counts as missing, just as null does; each of the folder checks reports and
    // returns before any file is read.
    String openTin = tinFormatConversion0Dialog.getOpenTin();
    if((openTin == null) || (openTin.length() == 0)) {
      landReport.report(4, "入力フォルダが指定されていません");
      return;
    }
    File inputFolder = new File(openTin);
    if(!inputFolder.exists()) {
      landReport.report(4, inputFolder.getAbsolutePath() + " フォルダがありません");
      return;
    }
    if(!inputFolder.isDirectory()) {
      landReport.report(4, inputFolder.getAbsolutePath() + " フォルダではありません");
      return;
    }
    
    String saveTin = tinFormatConversion0Dialog.getSaveTin();
    if((saveTin == null) || (saveTin.length() == 0)) {
      landReport.report(4, "出力フォルダが指定されていません");
      return;
    }
    File outputFolder = new File(saveTin);
    if(!outputFolder.exists()) {
      landReport.report(4, outputFolder.getAbsolutePath() + " フォルダがありません");
      return;
    }
    if(!outputFolder.isDirectory()) {
      landReport.report(4, outputFolder.getAbsolutePath() + " フォルダではありません");
      return;
    }
    
    // The three input radio buttons share one button group, so at most one is true; the branches
    // below test them in the order txt, obj, dxf.
    boolean openExtensionTxt = tinFormatConversion0Dialog.isOpenExtensionTxt();
    boolean openExtensionObj = tinFormatConversion0Dialog.isOpenExtensionObj();
    boolean openExtensionDxf = tinFormatConversion0Dialog.isOpenExtensionDxf();
    
    if(openExtensionTxt) {
      File[] txtArray = TXTFileUtil.listupTxtFiles(inputFolder, landReport);
      // A null file list stops the whole run, while a single file that reads as null or empty is
      // skipped and the loop goes on.
      if(txtArray == null) {
        return;
      }
      
      for(int index = 0; index < txtArray.length; index++) {
        //====================================================
        // .txt
        //====================================================
        boolean isCounterclockwise = true;
        TriPoint[] triPointArray = TINTxtReaderUtil.createTriPointArray(txtArray[index], landReport, isCounterclockwise);
        if(triPointArray != null) {
          if(triPointArray.length > 0) {
            process03(txtArray[index], triPointArray, outputFolder, checkInfo, summaryInfo);
          }
        }
      }
    }
    else if(openExtensionObj) {
      File[] objArray = OBJFileUtil.listupObjFiles(inputFolder, landReport);
      if(objArray == null) {
        return;
      }
      
      for(int index = 0; index < objArray.length; index++) {
        //====================================================
        // .obj
        //====================================================
        boolean accept = true;
        TriPoint[] triPointArray = OBJReaderUtil.createTriPoint(objArray[index], landReport, accept);
        if(triPointArray != null) {
          if(triPointArray.length > 0) {
            process03(objArray[index], triPointArray, outputFolder, checkInfo, summaryInfo);
          }
        }
      }
    }
    else if(openExtensionDxf) {
      File[] dxfArray = DXFFileUtil.listupDxfFiles(inputFolder, landReport);
      if(dxfArray == null) {
        return;
      }
      
      for(int index = 0; index < dxfArray.length; index++) {
        //====================================================
        // .dxf
        //====================================================
        boolean isReportOpen = true;
        TriPoint[] triPointArray = TINDxfReaderUtil.createTriPoint(dxfArray[index], landReport, isReportOpen);
        if(triPointArray != null) {
          if(triPointArray.length > 0) {
            process03(dxfArray[index], triPointArray, outputFolder, checkInfo, summaryInfo);
          }
        }
      }
    }
    else {
      // Reached only when no input extension button is selected.
      ErrorLog.println("TINFormatConversion0Action::process02 unknown");
    }
  }
  
  /**
   * 選択された形式で出力フォルダに保存する
   * @param openTin 入力TINファイル
   * @param triPointArray 三角ポリゴン
   * @param outputFolder 出力フォルダ
   * @param checkInfo チェック情報
   * @param summaryInfo 統計情報
   */
  private void process03(File openTin, TriPoint[] triPointArray, File outputFolder, CheckInfo checkInfo, CheckInfo summaryInfo) {
    boolean saveExtensionTxt = tinFormatConversion0Dialog.isSaveExtensionTxt();
    boolean saveExtensionObj = tinFormatConversion0Dialog.isSaveExtensionObj();
    boolean saveExtensionDxf = tinFormatConversion0Dialog.isSaveExtensionDxf();
    
    // The output file takes the body name of the input file plus the chosen extension and is
    // placed in the output folder.
    String name = StringUtil.getBodyName(openTin.getName());
    
    // The TXT writer receives hasLicense, while the OBJ and DXF writers receive this inverted
    // flag.
    boolean isLimitedLicense = !hasLicense;
    
    if(saveExtensionTxt) {
      File saveTin = new File(outputFolder, name + ".txt");
      TINTxtWriterUtil.saveTinTxt(triPointArray, saveTin, hasLicense, landReport);
    }
    else if(saveExtensionObj) {
      File saveTin = new File(outputFolder, name + ".obj");
      
      // The OBJ writer needs the 2D extent of all triangles and their count before the triangles
      // are added one at a time.
      Rect2d rect2d = new Rect2d();
      rect2d.expand(triPointArray);
      
      OBJWriter objWriter = new OBJWriter((Rect2d)rect2d.clone(), triPointArray.length);
      for(int index = 0; index < triPointArray.length; index++) {
        objWriter.addTriPoint(triPointArray[index]);
      }
      objWriter.writeObjFile(saveTin .getAbsolutePath(), landReport, "三角ポリゴン数=" + Fmt.insertComma(triPointArray.length), isLimitedLicense);
    }
    else if(saveExtensionDxf) {
      File saveTin = new File(outputFolder, name + ".dxf");
      TINDxfWriter tinDxfWriter = new TINDxfWriter(triPointArray.length);
      tinDxfWriter.addTriPoint(triPointArray);
      // A DXF save is reported here only when writeDxfFile returns true; the TXT and OBJ writers
      // are given landReport directly.
      if(tinDxfWriter.writeDxfFile(saveTin.getAbsolutePath(), 1, false, null, landReport, isLimitedLicense)) {
        landReport.reportSave(saveTin, "三角ポリゴン数=" + Fmt.insertComma(triPointArray.length));
      }
    }
    else {
      ErrorLog.println("TINFormatConversion0Action::process03 unknown");
    }
    
    // The summary entry is added whatever the outcome of the write, using the bounding-box
    // polyline and the point built from the 3D extent.
    Rect3d rect03 = new Rect3d();
    rect03.expand(triPointArray);
    Polyline3d rectangle = rect03.createPolyline3dBox1();
    Point3d centroid = rect03.createPoint3d();
    
    // The counter goes up once per converted file, so each summary entry gets the next number.
    consecutiveConfirm++;
    summaryInfo.addInfo(consecutiveConfirm, name + " 三角ポリゴン数=" + Fmt.insertComma(triPointArray.length), rectangle, centroid, rectangle);
  }
}
