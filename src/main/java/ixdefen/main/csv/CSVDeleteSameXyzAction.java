/*
 * Removes rows from point text files (csv, txt or dat) whose XYZ coordinates match points read
 * from reference files, or, as a second mode, rows lying inside a sphere around reference points.
 * Kept rows go to an output folder and, optionally, removed rows go to a second folder. Control
 * runs from processDialog or processDialogForBatch, which prepare the dialog, through process00 to
 * process02, which validate files or folders, then to process03, which builds the reference
 * checker once and loops over the target files with process04. All file reading goes through
 * TXTReadPointUtil, which calls back addPoint for each point; the field currentProcess decides
 * whether a point widens the reference range, is registered in the checker, or is filtered.
 * Because fields such as the streams, counters and ranges are shared between the reader callbacks
 * and the callers, createPointChecker must finish before any target file is read.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSV取込データから同じXYZ座標の行を削除する。
 * <li>参照データと同じXYZ座標の行を削除
 * <li>球内の点を削除
 */
public class CSVDeleteSameXyzAction extends WelraTroAction implements PointProcessable
{
  /**
   * The license flag passed at construction can later be raised to true by processCheckLicense,
   * but nothing in this class lowers it again.
   */
  public CSVDeleteSameXyzAction(boolean hasLicense_, AppMediator mediator_)
  {
    super(MENU_NAME, mediator_);
    hasLicense = hasLicense_;
  }

  /**
   * Either the option flag or a registered license sets hasLicense to true; neither sets it to
   * false, so once true it stays true for the life of this action.
   */
  private void processCheckLicense(){
    if (OptOpt.optionAerotech() == true){
      hasLicense = true;
    }
    //----------------------------------------------------------------
    // ライセンスが登録されてある場合
    if (AppOpt.isLicenseOK()){
      hasLicense = true;
    }
  }
  /**
   * 動作確認のためのダイアログを表示する。
   * @return 動作を中止するときfalseになります。
   */
  @Override
  public boolean processDialog(){
    //-----------------------------------------------------------------
    processCheckLicense();
    // Without a license the user must confirm before going on; declining cancels the run, and
    // processDialog returns false.
    if (hasLicense != true){
      if ( ! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")){
        return false;
      }
    }
    //-----------------------------------------------------------------
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only on first use; later calls reuse it and only
    // re-initialize its contents.
    if (csvDeleteSameXyzDialog == null){
      csvDeleteSameXyzDialog = new CSVDeleteSameXyzDialog(MENU_NAME, className, null, appMediator);
      csvDeleteSameXyzDialog.initialize();
      csvDeleteSameXyzDialog.pack();
      csvDeleteSameXyzDialog.setLocationToCenter(landFrame);
    }
    else{
      csvDeleteSameXyzDialog.initialize();
    }
    csvDeleteSameXyzDialog.setVisible(true);
    // A dialog closed without OK returns false, so the caller does not go on to process00.
    if (csvDeleteSameXyzDialog.isOK() == false){
      return false;
    }
    return true;
  }

  /**
   * バッチ処理のためにダイアログを準備する。ダイアログは表示しない。
   * ダイアログがすでにあるときはプロジェクトファイルで設定を更新する。
   */
  public void processDialogForBatch(File iniFile, Reportable reportable){
    //-----------------------------------------------------------------
    processCheckLicense();
    //-----------------------------------------------------------------
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // In batch mode the dialog is never shown; the ini file is given to the constructor on first
    // use, and afterwards updateIni loads it into the existing dialog before initialize.
    if (csvDeleteSameXyzDialog == null){
      csvDeleteSameXyzDialog = new CSVDeleteSameXyzDialog(MENU_NAME, className, iniFile, appMediator);
      csvDeleteSameXyzDialog.initialize();
      csvDeleteSameXyzDialog.pack();
      csvDeleteSameXyzDialog.setLocationToCenter(landFrame);
    }
    else{
      csvDeleteSameXyzDialog.updateIni(true, iniFile);
      csvDeleteSameXyzDialog.initialize();
    }
  }
  
  /**
   * この点検機能を実行する。
   * @param infoRefer 参照データ、点検結果
   * @param infoTarget 点検対象
   * @return 常にtrue
   */
  @Override
  public boolean process00(CheckInfo infoRefer, CheckInfo infoTarget, Rect3d checkRect3d)
  {
    // Every failure inside processing is only reported through landReport, so this returns true
    // even when the run stops early.
    process01(infoRefer, infoTarget, checkRect3d);
    return true;
  }

  /**
   * 
   * @param infoRefer 参照データの範囲(ポリライン）と最小点(ポイント3d)
   * @param infoTarget インプットデータの範囲(ポリライン）と最小点(ポイント3d)
   * @param checkRect3d 範囲チェックに使う範囲
   */
  public void process01(CheckInfo infoRefer, CheckInfo infoTarget, Rect3d checkRect3d){
    //------------------------------------------------------------------------
    if (hasLicense != true){
      // A missing license only adds a level-4 report; processing still goes on.
      landReport.report(4, menuName + " - ライセンスが設定されていません");
    }
    // The finally block clears the ranges and stream fields whether process02 returns early,
    // finishes or throws, so no state is left over for the next run.
    try{
      //--------------------------------------------------------------
      process02(infoRefer, infoTarget, checkRect3d);
    }
    finally{
      //--------------------------------------------------------------
      rect3dRefer = null;
      //--------------------------------------------------------------
      rect3dTarget = null;
      printStreamTarget0 = null;
      printStreamTarget1 = null;
    }
  }
  /**
   * 
   * @param infoRefer 参照データの範囲(ポリライン）と最小点(ポイント3d)
   * @param infoTarget インプットデータの範囲(ポリライン）と最小点(ポイント3d)
   * @param checkRect3d 範囲チェックに使う範囲
   */
  public void process02(CheckInfo infoRefer, CheckInfo infoTarget, Rect3d checkRect3d){
    //==========================================================================================
    // ダイアログの情報を点検クラスに反映
    //==========================================================================================
    isProcessDeleteSame = csvDeleteSameXyzDialog.isProcessDeleteSame();
    // The flags are copied into fields because addPoint reads them once per point while the files
    // are streamed.
    isProcessDeleteSphere = csvDeleteSameXyzDialog.isProcessDeleteSphere();
    //----------------------------------------------------------------
    landReport.report(3, "同一XYZ座標のポイントを削除 = " + isProcessDeleteSame);
    landReport.report(3, "球内のポイントを削除 = " + isProcessDeleteSphere);
    //----------------------------------------------------------------
    if (isProcessDeleteSphere){
      sphereRadius = csvDeleteSameXyzDialog.getSphereRadius();
      //----------------------------------------------------------------
      if (sphereRadius <= 0){
        // A radius of zero or less stops the run before any file is opened; for example a radius
        // of 0 reports "0.0" and returns.
        landReport.report(4, "ダイアログで指定されている半径が" + sphereRadius + "です");
        return;
      }
      //----------------------------------------------------------------
      landReport.report(3, "球の半径 = " + sphereRadius);
    }
    //==========================================================================================
    // 入力フォルダの指定などを確認する
    //==========================================================================================
    if (csvDeleteSameXyzDialog.isFileOrFolderFile() == false){
      //----------------------------------------------------------------
      // フォルダの場合
      //----------------------------------------------------------------
      // １つのフォルダだけ対象
      //----------------------------------------------------------------
      String extension = "csv";
      // When several format boxes are set, the later check wins: Csv and Txt both set gives "txt".
      // When none is set, the default "csv" stays.
      if (csvDeleteSameXyzDialog.isFormatCsv()){ extension = "csv";}
      if (csvDeleteSameXyzDialog.isFormatTxt()){ extension = "txt";}
      if (csvDeleteSameXyzDialog.isFormatDat()){ extension = "dat";}
      //---------------------------------------------------------------
      String openCsvTarget = csvDeleteSameXyzDialog.getOpenCsvTarget();
      if ((openCsvTarget == null) || (openCsvTarget.length() == 0)){
        landReport.report(4, "対象の入力フォルダが指定されていません");
        return;
      }//if
      File openFolderTarget = new File(openCsvTarget);
      if (openFolderTarget.exists() == false){
        landReport.report(4, "対象のフォルダ[" + openCsvTarget + "]がありません");
        return;
      }
      if (openFolderTarget.isDirectory() == false){
        landReport.report(4, "対象のフォルダ[" + openCsvTarget + "]はフォルダではありません");
        return;
      }
      // listFiles returns null when the folder can't be read, so null and an empty array are both
      // treated as "no files".
      File[] fileArrayTarget = openFolderTarget.listFiles();
      if ((fileArrayTarget == null) || (fileArrayTarget.length == 0)){
        landReport.report(4, "フォルダ[" + openCsvTarget + "]にファイルがありません");
        return;
      }
      //==========================================================================================
      // 対象ファイルを拡張子で選ぶ
      //==========================================================================================
      landReport.report(3, "対象の入力フォルダ " + openFolderTarget.getAbsolutePath());
      //---------------------------------------------------------------------
      ArrayList<File> arrayListXyz = new ArrayList<File>(fileArrayTarget.length);
      // Only direct children whose extension matches are taken; subfolders are not searched.
      for(int ifile = 0; ifile < fileArrayTarget.length; ifile++){
        String csvName = fileArrayTarget[ifile].getName();
        if (StringUtil.isSameExtension(csvName, extension)){
          arrayListXyz.add(fileArrayTarget[ifile]);
        }
      }
      if (arrayListXyz.isEmpty()){
        landReport.report(4, "対象のフォルダ[" + openCsvTarget + "]には拡張子" + extension + "のファイルがありません");
        return;
      }
      Object[] objFiles = arrayListXyz.toArray();
      File[] csvFileArrayTarget = new File[objFiles.length];
      // The Object[] from toArray is copied into a File[]; each element is a File, so the array
      // store checks pass.
      System.arraycopy(objFiles, 0, csvFileArrayTarget, 0, objFiles.length);
      //******************************************************************
      // 参照フォルダの指定の確認
      //******************************************************************
      String openCsvRefer = csvDeleteSameXyzDialog.getOpenCsvRefer();
      if ((openCsvRefer == null) || (openCsvRefer.length() == 0)){
        landReport.report(4, "参照の入力フォルダが指定されていません");
        return;
      }//if
      File openFolderRefer = new File(openCsvRefer);
      if (openFolderRefer.exists() == false){
        landReport.report(4, "参照のフォルダ[" + openCsvRefer + "]がありません");
        return;
      }
      if (openFolderRefer.isDirectory() == false){
        landReport.report(4, "参照のフォルダ[" + openCsvRefer + "]はフォルダではありません");
        return;
      }
      // The reference folder is filtered with the same extension as the target folder.
      File[] fileArrayRefer = openFolderRefer.listFiles();
      if ((fileArrayRefer == null) || (fileArrayRefer.length == 0)){
        landReport.report(4, "フォルダ[" + openCsvRefer + "]にファイルがありません");
        return;
      }
      //=======================================================================
      // 参照ファイルを拡張子で選ぶ
      //=======================================================================
      landReport.report(3, "参照の入力フォルダ " + openFolderRefer.getAbsolutePath());
      //---------------------------------------------------------------------
      ArrayList<File> arrayListRefer = new ArrayList<File>(fileArrayRefer.length);
      for(int ifile = 0; ifile < fileArrayRefer.length; ifile++){
        String csvName = fileArrayRefer[ifile].getName();
        if (StringUtil.isSameExtension(csvName, extension)){
          arrayListRefer.add(fileArrayRefer[ifile]);
        }
      }
      if (arrayListRefer.isEmpty()){
        landReport.report(4, "参照のフォルダ[" + openCsvRefer + "]には拡張子" + extension + "のファイルがありません");
        return;
      }
      //*****************************************************************
      objFiles = arrayListRefer.toArray();
      File[] csvFileArrayRefer = new File[objFiles.length];
      System.arraycopy(objFiles, 0, csvFileArrayRefer, 0, objFiles.length);
      //**************************************************************************************************
      process03(csvFileArrayTarget, csvFileArrayRefer, infoRefer, infoTarget, checkRect3d);
      //**************************************************************************************************
    }
    else{
      //------------------------------------------------------------
      // ファイルの場合
      //------------------------------------------------------------
      // CSVファイル
      //------------------------------------------------------------
      String openCsvTarget = csvDeleteSameXyzDialog.getOpenCsvTarget();
      if ((openCsvTarget == null) || (openCsvTarget.length() == 0)){
        landReport.report(4, "対象の入力ファイルが指定されていません");
        return;
      }//if
      File openFileTarget = new File(openCsvTarget);
      if (openFileTarget.exists() == false){
        landReport.report(4, "対象のファイル[" + openCsvTarget + "]がありません");
        return;
      }
      if (openFileTarget.isFile() == false){
        landReport.report(4, "対象のファイル[" + openCsvTarget + "]はファイルではありません");
        return;
      }
      landReport.report(3, "入力ファイル " + openFileTarget.getAbsolutePath());
      //----------------------------------------------------------
      // 参照ファイルの指定確認
      //----------------------------------------------------------
      String openCsvRefer = csvDeleteSameXyzDialog.getOpenCsvRefer();
      if ((openCsvRefer == null) || (openCsvRefer.length() == 0)){
        landReport.report(4, "参照の入力ファイルが指定されていません");
        return;
      }//if
      File openFileRefer = new File(openCsvRefer);
      if (openFileRefer.exists() == false){
        landReport.report(4, "参照のファイル[" + openCsvRefer + "]がありません");
        return;
      }
      if (openFileRefer.isFile() == false){
        landReport.report(4, "参照のファイル[" + openCsvRefer + "]はファイルではありません");
        return;
      }
      landReport.report(3, "入力ファイル " + openFileRefer.getAbsolutePath());
      //*****************************************************************
      File[] csvFileArrayTarget = new File[1];
      File[] csvFileArrayRefer = new File[1];
      csvFileArrayTarget[0] = openFileTarget;
      csvFileArrayRefer[0] = openFileRefer;
      //**************************************************************************************************
      process03(csvFileArrayTarget, csvFileArrayRefer, infoRefer, infoTarget, checkRect3d);
      //**************************************************************************************************
    }//if-else
  }

  private void process03(File[] csvFileArrayTarget, 
                         File[] csvFileArrayRefer, 
                         CheckInfo infoRefer, 
                         CheckInfo infoTarget, 
                         Rect3d checkRect3d){
    //==========================================================================================
    // 出力フォルダの確認
    //==========================================================================================
    String saveCsvTarget = csvDeleteSameXyzDialog.getSaveCsv();
    // The output folder must already exist; it is not created here.
    File saveFolderTarget = new File(saveCsvTarget);
    if (saveFolderTarget.exists() == false){
      landReport.report(4, "出力フォルダ「" + saveFolderTarget.getAbsolutePath() + "」がありません");
      return;
    }
    //----------------------------------------------------------------------
    File saveFolderDeleted = null;
    String saveCsvDeleted = csvDeleteSameXyzDialog.getSaveCsvDeleted();
    // The folder for removed rows is optional; if it is named but missing, this is reported and
    // the run goes on without writing removed rows.
    if ((saveCsvDeleted != null) && (saveCsvDeleted.length() > 0)){
      saveFolderDeleted = new File(saveCsvDeleted);
      if (saveFolderDeleted.exists() == false){
        landReport.report(4, "出力フォルダ「" + saveFolderDeleted.getAbsolutePath() + "」がありません");
        saveFolderDeleted = null;
      }
    }
    //==========================================================================================
    // 参照ファイルをもとにポイントリストをつくる
    //==========================================================================================
    if (createPointChecker(csvFileArrayRefer, infoRefer) == null){
      return;
    }
    //==========================================================================================
    // 処理
    //==========================================================================================
    //******************************************************************************************
    consecutiveConfirm = 0;
    //******************************************************************************************
    // 処理したファイル
    //******************************************************************************************
    for(int ifile = 0; ifile < csvFileArrayTarget.length; ifile++){
      //****************************************************************************
      measureString0 = "同一座標の判定と保存 " + (ifile + 1) + " / " + csvFileArrayTarget.length;
      //****************************************************************************
      process04(csvFileArrayTarget[ifile], saveFolderTarget, saveFolderDeleted, infoTarget, checkRect3d);
    }
    // The reference checker is released once all target files are done.
    pointCheckerRefer = null;
  }

  //--------------------------------------------------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------------------------------------------------
  /**
   * 
   * @param targetCSVName 同一座標の判定するファイル 
   * @param saveFolderTarget 残すデータを出力するフォルダ
   * @param saveFolderDeleted 削除データを出力するフォルダ 
   * @param infoTarget ファイルの座標範囲，記録用
   * @param checkRect3d 範囲チェックに使う範囲
   */
  private void process04(File targetCSVName, File saveFolderTarget, File saveFolderDeleted, CheckInfo infoTarget, Rect3d checkRect3d){
    //==========================================================================================
    // 処理
    //==========================================================================================
    int columnTargetX = csvDeleteSameXyzDialog.getColumnIndexMathX();
    int columnTargetY = csvDeleteSameXyzDialog.getColumnIndexMathY();
    int columnTargetZ = csvDeleteSameXyzDialog.getColumnIndexMathZ();
    //------------------------------------------------------------------------------------------
    File saveTargetName = new File(saveFolderTarget, targetCSVName.getName());
    File saveDeletedName = null;
    if (saveFolderDeleted != null){
      saveDeletedName = new File(saveFolderDeleted, targetCSVName.getName());
    }
    //-----------------------------------------------------------------
    rect3dTarget = new Rect3d();
    //******************************************************************************************
    // 残りを保存
    //******************************************************************************************
    PrintStream printStreamTarget_ = null;
    PrintStream printStreamTarget1_ = null;
    try{
      FileOutputStream fileOutputStreamTarget = new FileOutputStream(saveTargetName);
      BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStreamTarget);
      printStreamTarget_ = new PrintStream(bufferedOutputStream);
      //-----------------------------------------------------------------------------------------
      if (saveDeletedName != null){
        FileOutputStream fileOutputStreamTarget1 = new FileOutputStream(saveDeletedName);
        BufferedOutputStream bufferedOutputStream1 = new BufferedOutputStream(fileOutputStreamTarget1);
        printStreamTarget1_ = new PrintStream(bufferedOutputStream1);
      }
      //******************************************************************************************
      currentProcess = PROCESS_2_DELETE_SAME;
      // The streams are published to fields only while the reader runs, because addPoint writes
      // through them; the local variables keep ownership and do the closing.
      printStreamTarget0 = printStreamTarget_;
      printStreamTarget1 = printStreamTarget1_;
      //-----------------------------------------------------------------------------------------
      countTargetSame = 0;
      countTargetSphere = 0;
      countTargetSave0 = 0;
      countTargetSave1 = 0;
      //-----------------------------------------------------------------------------------------
      TXTReadPointUtil.readPointFileToPointProcessable(targetCSVName, 
                                                       columnTargetX, 
                                                       columnTargetY, 
                                                       columnTargetZ, 
                                                       true, 
                                                       0.0,
                                                       0,
                                                       this,
                                                       this, 
                                                       landReport);
      // The fields are cleared as soon as reading returns, so addPoint holds no stream once the
      // locals close them.
      printStreamTarget0 = null;
      printStreamTarget1 = null;
      //*****************************************************************************************
      printStreamTarget_.close();
      // PrintStream hides write errors, so checkError after close is the only way to see them. A
      // failure on the kept-rows file becomes an IOException handled below.
      if (printStreamTarget_.checkError()){
        throw new IOException(saveTargetName.getAbsolutePath());
      }
      if (printStreamTarget1_ != null){
        printStreamTarget1_.close();
        if (printStreamTarget1_.checkError()){
          // A failure on the removed-rows file is only reported, and clearing saveDeletedName
          // stops its save report below.
          landReport.report(4, saveDeletedName.getAbsolutePath() + "保存でエラーが発生しました");
          saveDeletedName = null;
        }
      }
      //*****************************************************************************************
      landReport.report(3, saveTargetName.getName() + " 元の点数 = " + Fmt.insertComma(countTargetSame + countTargetSphere + countTargetSave0));
      landReport.report(3, saveTargetName.getName() + " 同じ座標の点数 = " + Fmt.insertComma(countTargetSame));
      if (isProcessDeleteSphere){
        landReport.report(3, saveTargetName.getName() + " 球内の点数 = " + Fmt.insertComma(countTargetSphere));
      }
      landReport.report(3, saveTargetName.getName() + " 異なる座標の点数 = " + Fmt.insertComma(countTargetSave0));

      landReport.reportSave(saveTargetName, "点数=" + Fmt.insertComma(countTargetSave0));
      if (saveDeletedName != null){
        landReport.reportSave(saveDeletedName, "点数=" + Fmt.insertComma(countTargetSave1));
      }
      //*****************************************************************************************
    }
    catch(FileNotFoundException e){
      // If the kept-rows stream is still null, its file could not be opened; otherwise the failure
      // came from the removed-rows file, which is only opened when saveDeletedName is non-null.
      landReport.report(4, (printStreamTarget_ == null ? saveTargetName : saveDeletedName).getAbsolutePath() + "を保存のため開くことができません");
    }
    catch(IOException e){
      landReport.report(4, saveTargetName.getAbsolutePath() + "保存でエラーが発生しました");
    }
    finally{
      // After a normal run the streams are already closed, and closing a PrintStream again has no
      // further effect; this path matters when an exception skipped the normal close.
      if (printStreamTarget_ != null){
        printStreamTarget_.close();
      }
      if (printStreamTarget1_ != null){
        printStreamTarget1_.close();
      }
    }
    //******************************************************************************************
    // 範囲の記録
    //******************************************************************************************
    if (rect3dTarget.isValid()){
      checkRect3d.expand(rect3dTarget);
      //--------------------------------------------------------------
      Polyline3d excellentPolyline = rect3dTarget.createPolyline3dBox1();
      Point3d pointMin = rect3dTarget.createPoint3d();
      //------------------------------------------------------------------------
      consecutiveConfirm++;
      //------------------------------------------------------------------------
      infoTarget.addInfo(consecutiveConfirm, targetCSVName.getName() + "の点の範囲", excellentPolyline, pointMin, excellentPolyline);
    }
  }
  
  /**
   * 参照ファイルを2回読み、範囲を求めてから点をポイント点検クラスに登録する。
   * 
   * @return 範囲が取得できないときnull
   */
  private PointChecker createPointChecker(File[] readFileArrayRefer, CheckInfo infoRefer){
    //==========================================================================================
    // 複数ファイル対応
    //==========================================================================================
    // インデックス
    //==========================================================================================
    int columnIndexRefer_X0 = csvDeleteSameXyzDialog.getColumnIndexMathX();
    int columnIndexRefer_Y0 = csvDeleteSameXyzDialog.getColumnIndexMathY();
    int columnIndexRefer_Z0 = csvDeleteSameXyzDialog.getColumnIndexMathZ();
    //-----------------------------------------------------------------
    countRefer = 0;
    // The count and range are reset here, so repeated runs don't accumulate earlier reference
    // data.
    rect3dRefer = new Rect3d();
    currentProcess = PROCESS_0_RECTANGLE;
    //-----------------------------------------------------------------
    for(int ifile = 0; ifile < readFileArrayRefer.length; ifile++){
      //****************************************************************************
      measureString0 = "参照データの範囲取得 " + (ifile + 1) + " / " + readFileArrayRefer.length + " " + readFileArrayRefer[ifile].getName();
      //****************************************************************************
      TXTReadPointUtil.readPointFileToPointProcessable(readFileArrayRefer[ifile], 
                                                       columnIndexRefer_X0, 
                                                       columnIndexRefer_Y0, 
                                                       columnIndexRefer_Z0, 
                                                       true, 
                                                       0.0, 
                                                       0, 
                                                       this, 
                                                       this, 
                                                       landReport);
    }
    //*******************************************************************
    if ((countRefer != 0) && rect3dRefer.isValid()){
      landReport.report(3, "参照のポイントの全点数 = " + countRefer);
      landReport.report(3, "参照のポイントの範囲 東西 " + Fmt.fmt(rect3dRefer.minX, 1) + " " + Fmt.fmt(rect3dRefer.maxX, 1));
      landReport.report(3, "参照のポイントの範囲 南北 " + Fmt.fmt(rect3dRefer.minY, 1) + " " + Fmt.fmt(rect3dRefer.maxY, 1));
      landReport.report(3, "参照のポイントの範囲 標高 " + Fmt.fmt(rect3dRefer.minZ, 1) + " " + Fmt.fmt(rect3dRefer.maxZ, 1));
      //****************************************************************************
      if (infoRefer != null){
        Polyline3d excellentPolyline = rect3dRefer.createPolyline3dBox1();
        Point3d pointMin = rect3dRefer.createPoint3d();
        //------------------------------------------------------------------------
        consecutiveChecked = 1;
        //------------------------------------------------------------------------
        infoRefer.addInfo(consecutiveChecked, "参照のポイントの範囲", excellentPolyline, pointMin, excellentPolyline);
      }
      //-----------------------------------------------------------------
      // キャッシュの作成
      //-----------------------------------------------------------------
      Rect2d rect2d = new Rect2d(rect3dRefer.minX, rect3dRefer.minY, rect3dRefer.maxX, rect3dRefer.maxY);
      PointChecker pointChecker_ = new PointChecker(rect2d, countRefer);
      // The checker is stored in the field before the second pass because addPoint registers
      // points through pointCheckerRefer.
      pointCheckerRefer = pointChecker_;
      //-----------------------------------------------------------------
      currentProcess = PROCESS_1_POINT_CHECKER;
      //-----------------------------------------------------------------
      for(int ifile = 0; ifile < readFileArrayRefer.length; ifile++){
        //****************************************************************************
        measureString0 = "参照データの点座標を取得 " + (ifile + 1) + " / " + readFileArrayRefer.length + " " + readFileArrayRefer[ifile].getName();
        //****************************************************************************
        TXTReadPointUtil.readPointFileToPointProcessable(readFileArrayRefer[ifile], 
                                                         columnIndexRefer_X0, 
                                                         columnIndexRefer_Y0, 
                                                         columnIndexRefer_Z0, 
                                                         true, 
                                                         0.0, 
                                                         0, 
                                                         this, 
                                                         this, 
                                                         landReport);
      }
      appMediator.showReportLastRow();
      return pointChecker_;
    }
    landReport.report(4, "参照のファイルから点全体の範囲が取得できません");
    return null;
  }
  
  /**
   * 手順によってデータをそれぞれ格納する。
   */
  @Override
  public void addPoint(Point3d point3d, Object line){
    // Which branch runs depends on the pass that set currentProcess; there is no default, so any
    // other value ignores the point.
    switch(currentProcess){
      //==========================================================================================
      case PROCESS_0_RECTANGLE:
      {
        countRefer++;
        rect3dRefer.expand(point3d);
      }
        break;
      //==========================================================================================
      case PROCESS_1_POINT_CHECKER:
      {
        // Reference points are registered without their line text.
        pointCheckerRefer.addPoint(point3d, null);
      }
        break;
      //==========================================================================================
      case PROCESS_2_DELETE_SAME:
      {
        // isSave records whether the row went to the kept-rows stream; rows not kept go to the
        // removed-rows stream when it is open.
        boolean isSave = false;
        //------------------------------------------------------------------------------
        rect3dTarget.expand(point3d);
        //------------------------------------------------------------------------------
        // 同じ座標の点を検索
        //------------------------------------------------------------------------------
        Point3d pointSearchRefer = pointCheckerRefer.searchPoint(point3d.x, point3d.y, point3d.z);
        //------------------------------------------------------------------------------
        if (pointSearchRefer != null){
          countTargetSame++;
        }
        else if (isProcessDeleteSame){
          String inputLine = (String)line;
          printStreamTarget0.println(inputLine);
          countTargetSave0++;
          isSave = true;
        }
        else if (isProcessDeleteSphere){
          // Inside the radius the row is counted as in-sphere and not written; outside it is kept.
          boolean isIn = pointCheckerRefer.isInSphere(point3d.x, point3d.y, point3d.z, sphereRadius, true);
          if (isIn){
            countTargetSphere++;
          }
          else{
            String inputLine = (String)line;
            printStreamTarget0.println(inputLine);
            countTargetSave0++;
            isSave = true;
          }
        }
        else{
          // With neither flag set, a non-matching row is only logged. It is not kept, falls
          // through to the removed-rows output and is not counted as same, sphere or kept.
          Chk.wrt("CSVDeleteSameXyzAction::addPoint unknown");
        }
        //*************************************************************
        // 残さなかった行は削除データとして出力
        if ((isSave == false) && (printStreamTarget1 != null)){
          // The original input line is written unchanged, so removed-rows files keep the source
          // column layout.
          String inputLine = (String)line;
          printStreamTarget1.println(inputLine);
          countTargetSave1++;
        }
      }
        break;
      //==========================================================================================
    }//switch
  }
  //====================================================================
  // データ
  //====================================================================
  private static final long serialVersionUID = 1L;
  
  /**
   * Used as the dialog title, as the confirmation title and in report messages.
   */
  private static final String MENU_NAME = "CSVの同じXYZ行を削除";

  //==========================================================================
  // 手順
  //==========================================================================
  // 参照点の範囲を取得します
  //==========================================================================
  private static final int PROCESS_0_RECTANGLE = 0;
  //==========================================================================
  // 参照点をポイント点検クラスに登録します
  //==========================================================================
  private static final int PROCESS_1_POINT_CHECKER = 1;
  //==========================================================================
  // ここで同じ点か球内の点を検索します
  //==========================================================================
  private static final int PROCESS_2_DELETE_SAME = 2;
  /**
   * 現在のプロセス番号
   */
  private int currentProcess;

  //======================================================================
  // 削除の方法
  //======================================================================
  private boolean isProcessDeleteSame = false;
  /**
   * Read per point in addPoint; set from the dialog at the start of each run.
   */
  private boolean isProcessDeleteSphere = false;
  /**
   * Loaded from the dialog only when sphere deletion is on, and must be greater than zero there,
   * or the run stops.
   */
  private double sphereRadius = 0.0;
  //======================================================================
  // 点の個数
  //======================================================================
  private int countRefer;
  //======================================================================
  // 点の範囲
  //======================================================================
  private Rect3d rect3dTarget;
  /**
   * The union of all reference points from the first pass; cleared in process01's finally block.
   */
  private Rect3d rect3dRefer;
  //======================================================================
  // ポイント点検クラス
  // 点座標の検索に使う
  //======================================================================
  private PointChecker pointCheckerRefer;
  //======================================================================
  // 出力先
  //======================================================================
  private PrintStream printStreamTarget0;
  /**
   * Null when no folder for removed rows is set, in which case removed rows are only counted.
   */
  private PrintStream printStreamTarget1;
  //======================================================================
  private int countTargetSame;
  /**
   * Rows dropped by the sphere test; reported only when sphere deletion is on.
   */
  private int countTargetSphere;
  /**
   * Rows written to the kept-rows file, also used as that file's save count.
   */
  private int countTargetSave0;
  /**
   * Rows written to the removed-rows file; reported only when that file was saved without error.
   */
  private int countTargetSave1;
  //======================================================================
  // CSV取込のダイアログ
  //======================================================================
  private CSVDeleteSameXyzDialog csvDeleteSameXyzDialog;
}
