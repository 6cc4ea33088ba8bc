/*
 * Compares each DM file in a main folder with the reference file of the same name and sorts every
 * live element of the main file into a common list (matched in the reference) or a different list.
 * Each list is written as a new DM file under the same file name into its own output folder, if
 * one is set. Polylines are grouped by a key built from their class code and the chosen options,
 * and each main polyline is tested against the LineSubtract of its group. Elements with record
 * types 3 to 7 are found by coordinate through a PointChecker and then compared by type. All
 * options come from the dialog, so processDialog or processDialogForBatch must run before
 * process00.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.check.LineSubtract;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.dm.DMWriter;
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
import ixdefen.util.Reportable;
import ixdefen.util.Util;

public class DMOldNewSaveDiff2Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME = "DMとDMの同一要素を抽出";
  /**
   * Greatest gap in 2D length, in metres, between a polyline and the single piece left after
   * subtraction for the two to count as the same line.
   */
  private static final double LENGTH_1_MM = 0.001;//メートル
  /**
   * Angle tolerances, in degrees, for matching direction (E6) elements when the dialog asks for a
   * 1 or 5 degree limit instead of equal coordinates.
   */
  private static final double DEGREE_ONE = 1.0;
  private static final double DEGREE_FIVE = 5.0;
  /**
   * Passed to each PointChecker along with the reference file's vertex count and extent.
   */
  private static final int COUNT_PER_TILE = 30;
  
  /**
   * Created on the first dialog call and reused after that; every process step reads its options
   * from it.
   */
  private DMOldNewSaveDiff2Dialog dmOldNewSaveDiff2Dialog;

  public DMOldNewSaveDiff2Action(boolean isBatch, AppMediator appMediator) {
    super(MENU_NAME, isBatch, appMediator);
  }
  
  /**
   * The license only turns on hasLicense and never turns it off. Without it the run still goes
   * ahead, but the files are written with the no-license flag.
   */
  private void processCheckLicense(){
    if (AppOpt.isLicenseOK()) {
      this.hasLicense = true;
    }
  }
  
  /**
   * Builds the dialog only once and re-initializes it on later calls, so earlier choices can be
   * reset. Because the dialog is modal, setVisible blocks until the user closes it. Returns true
   * only if the user pressed OK.
   */
  @Override
  public boolean processDialog() {
    processCheckLicense();
    if (!this.hasLicense){
      appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部の情報しか保存しません");
    }    
    String className = Util.getClassName();
    LandFrame parentLandFrame = appMediator.getLandFrame();
    if (this.dmOldNewSaveDiff2Dialog == null) {
      this.dmOldNewSaveDiff2Dialog = new DMOldNewSaveDiff2Dialog(MENU_NAME, className, null, this.appMediator);
      this.dmOldNewSaveDiff2Dialog.initialize();
      this.dmOldNewSaveDiff2Dialog.pack();
      this.dmOldNewSaveDiff2Dialog.setLocationToCenter(parentLandFrame);//Frame或いはDialogの中心に
    } else {
      this.dmOldNewSaveDiff2Dialog.initialize();
    }
    this.dmOldNewSaveDiff2Dialog.setVisible(true);//Modal Dialog となる
    if (!this.dmOldNewSaveDiff2Dialog.isOK()) return false;//OK以外はfalse
    return true;
  }

  /**
   * Prepares the dialog for a batch run from an ini file without showing it. When the dialog
   * already exists, updateIni loads the new file before initialize, so each batch file's settings
   * replace the previous ones.
   */
  public void processDialogForBatch(File iniFile, Reportable report) {
    processCheckLicense();
    String className = Util.getClassName();
    LandFrame parentLandFrame = appMediator.getLandFrame();
    if (this.dmOldNewSaveDiff2Dialog == null) {
      this.dmOldNewSaveDiff2Dialog = new DMOldNewSaveDiff2Dialog(MENU_NAME, className, iniFile, this.appMediator);
      this.dmOldNewSaveDiff2Dialog.initialize();
      this.dmOldNewSaveDiff2Dialog.pack();
      this.dmOldNewSaveDiff2Dialog.setLocationToCenter(parentLandFrame);//Frame或いはDialogの中心に
    } else {
      this.dmOldNewSaveDiff2Dialog.updateIni(true, iniFile);
      this.dmOldNewSaveDiff2Dialog.initialize();
    }
  }
  
  /**
   * Always returns true. Missing folders, files or write failures are reported through landReport
   * and do not fail the action.
   */
  @Override
  public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d boundingRect) {
    this.process01(checkInfo, checkInfo2, boundingRect);
    return true;
  }

  private void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d boundingRect) {
    if (!this.hasLicense) this.landReport.report(4, this.menuName + " - ライセンスが設定されていません");
    this.process02(checkInfo, checkInfo2, boundingRect);
  }

  /**
   * Only writes the chosen options to the report. Later steps read the same values from the dialog
   * again.
   */
  private void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d boundingRect) {
    boolean isTypeE1E2Each = this.dmOldNewSaveDiff2Dialog.isTypeE1E2Each();//面(E1)と線(E2)を区別する
    boolean isTypeE1E2E2Bitt = this.dmOldNewSaveDiff2Dialog.isTypeE1E2E2Bitt();//面(E1)と線(E2)を区別しない
    this.landReport.report(3, "面(E1)と線(E2)を区別する = " + isTypeE1E2Each);
    this.landReport.report(3, "面(E1)と線(E2)を区別しない = " + isTypeE1E2E2Bitt);
    
    boolean isDiffFigure = this.dmOldNewSaveDiff2Dialog.isDiffFigure();
    boolean isDiffHidden = this.dmOldNewSaveDiff2Dialog.isDiffHidden();
    boolean isDiffAttribute = this.dmOldNewSaveDiff2Dialog.isDiffAttribute();
    this.landReport.report(3, "図形区分が異なる場合も対象 = " + isDiffFigure);
    this.landReport.report(3, "間断区分が異なる場合も対象 = " + isDiffHidden);
    this.landReport.report(3, "属性数値が異なる場合も対象 = " + isDiffAttribute);
    
    boolean isTypeE6SameCoordinate = this.dmOldNewSaveDiff2Dialog.isTypeE6SameCoordinate();
    boolean isTypeE6DegreeLessThanOne = this.dmOldNewSaveDiff2Dialog.isTypeE6DegreeLessThanOne();
    boolean isTypeE6DegreeLessThanFive = this.dmOldNewSaveDiff2Dialog.isTypeE6DegreeLessThanFive();
    this.landReport.report(3, "方向を示す座標が同じ = " + isTypeE6SameCoordinate);
    this.landReport.report(3, "方向を示す座標の角度の差が１度以下 = " + isTypeE6DegreeLessThanOne);
    this.landReport.report(3, "方向を示す座標の角度の差が5度以下 = " + isTypeE6DegreeLessThanFive);
    
    this.process03(checkInfo, checkInfo2, boundingRect);
  }

  /**
   * The main folder comes from getOpenDmTarget, and the reference folder from getOpenDmRefer is
   * held in dmFolderTarget. Either one missing stops the run.
   */
  private void process03(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d boundingRect) {
    String openDmTarget = this.dmOldNewSaveDiff2Dialog.getOpenDmTarget();
    File dmFolderMain = new File(openDmTarget);
    if (!dmFolderMain.exists()) {
      this.landReport.report(4, dmFolderMain.getAbsolutePath() + " フォルダがありません");
      return;
    }
    
    String openDmRefer = this.dmOldNewSaveDiff2Dialog.getOpenDmRefer();
    File dmFolderTarget = new File(openDmRefer);
    if (!dmFolderTarget.exists()) {
      this.landReport.report(4, dmFolderTarget.getAbsolutePath() + "フォルダがありません");
      return;
    }
    
    // An output folder left empty or null turns that output off. A folder that is given but does
    // not exist stops the whole run before any file is compared.
    File dmFolderCommon = null;
    String saveDmTargetCommon = this.dmOldNewSaveDiff2Dialog.getSaveDmTargetCommon();
    if (saveDmTargetCommon != null && saveDmTargetCommon.length() > 0) {
      dmFolderCommon = new File(saveDmTargetCommon);
      if (!dmFolderCommon.exists()) {
        this.landReport.report(4, dmFolderCommon.getAbsolutePath() + " フォルダがありません");
        return;
      }
    }

    File dmFolderDifferent = null;
    String saveDmTargetDifferent = this.dmOldNewSaveDiff2Dialog.getSaveDmTargetDifferent();
    if (saveDmTargetDifferent != null && saveDmTargetDifferent.length() > 0) {
      dmFolderDifferent = new File(saveDmTargetDifferent);
      if (!dmFolderDifferent.exists()) {
        this.landReport.report(4, dmFolderDifferent.getAbsolutePath() + " フォルダがありません");
        return;
      }
    }
    
    this.process04(dmFolderMain, dmFolderTarget, dmFolderCommon, dmFolderDifferent, checkInfo, checkInfo2);
  }
  
  /**
   * Stops if either folder has no DM files. Otherwise every main file is handled in turn, with the
   * progress fields updated before each one.
   */
  private void process04(File dmFolderMain, File dmFolderTarget, File dmFolderCommon, File dmFolderDifferent, CheckInfo checkInfo, CheckInfo checkInfo2) {
    File[] dmFileArrayMain = DMFileUtil.listupDmFiles(dmFolderMain, this.landReport);
    if (dmFileArrayMain == null || dmFileArrayMain.length == 0) {
      this.landReport.report(4, dmFolderMain.getAbsolutePath() + " フォルダにはDMファイルがありません");
      return;
    }
    File[] dmFileArrayTarget = DMFileUtil.listupDmFiles(dmFolderTarget, this.landReport);
    if (dmFileArrayTarget == null || dmFileArrayTarget.length == 0) {
      this.landReport.report(4, dmFolderTarget.getAbsolutePath() + " フォルダにはDMファイルがありません");
      return;
    }
    
    this.measureCountAll = dmFileArrayMain.length;
    for (int ii = 0; ii < dmFileArrayMain.length; ii++) {
      this.measureCountCurrent = ii;//進捗ダイアログ用
      this.measureString0 = dmFileArrayMain[ii].getName();//進捗ダイアログ用
      this.process05(dmFileArrayMain[ii], dmFolderTarget, dmFileArrayTarget, dmFolderCommon, dmFolderDifferent, checkInfo, checkInfo2);
    }
  }

  /**
   * Pairs a main file with the first reference file whose name matches, ignoring case; for
   * example, A01.DM pairs with a01.dm. A main file with no partner is reported and skipped.
   */
  private void process05(File fileMain, File destinationFolder, File[] destinationFileArray, File dmFolderCommon, File dmFolderDifferent, CheckInfo checkInfo, CheckInfo checkInfo2) {
    String fileNameMain = fileMain.getName();
    for (int jj = 0; jj < destinationFileArray.length; jj++) {
      String fileNameTarget = destinationFileArray[jj].getName();
      if (fileNameTarget.compareToIgnoreCase(fileNameMain) == 0) {
        this.process06(fileMain, destinationFileArray[jj], dmFolderCommon, dmFolderDifferent, checkInfo, checkInfo2);
        return;
      }
    }
    this.landReport.report(4, "フォルダ " + destinationFolder.getAbsolutePath() + " には " + fileNameMain + " がありません");
  }
  
  /**
   * If either file cannot be read, createDmData returns null and the pair is skipped without a
   * further report.
   */
  private void process06(File fileMain, File fileTarget, File dmFolderCommon, File dmFolderDifferent, CheckInfo checkInfo, CheckInfo checkInfo2) {
    DMData dmDataMain = DMReadAction.createDmData(fileMain, this.appMediator);
    if (dmDataMain == null) return;
    DMData dmDataTarget = DMReadAction.createDmData(fileTarget, this.appMediator);
    if (dmDataTarget == null) return;
    
    // Records one check entry for each compared pair, outlined by the main file's bounding box and
    // numbered by the running consecutiveChecked count.
    Rect3d boundingRect = dmDataMain.getBoundingBox();
    Polyline3d polyline3d = boundingRect.createPolyline3dBox1();
    Point3d point3d = boundingRect.createPoint3d();
    this.consecutiveChecked++;
    checkInfo.addInfo(this.consecutiveChecked, "比較 " + dmDataMain.getFileName(), polyline3d, point3d, polyline3d);
    
    this.process07(dmDataMain, dmDataTarget, dmFolderCommon, dmFolderDifferent, checkInfo, checkInfo2);
  }

  /**
   * Fills both lists first, then writes each one. A list is built even when its output folder is
   * off, and it is simply not written.
   */
  private void process07(DMData dmDataMain, DMData dmDataTarget, File dmFolderCommon, File dmFolderDifferent, CheckInfo checkInfo, CheckInfo checkInfo2) {
    this.landReport.report(2, "");
    this.landReport.report(3, "対象DMデータファイル(入力) : " + dmDataMain.getFullName());
    this.landReport.report(3, "参照DMデータファイル(入力) : " + dmDataTarget.getFullName());

    ArrayList arrayListCommon = new ArrayList();
    ArrayList arrayListDifferent = new ArrayList();
    this.process08(dmDataMain, dmDataTarget, arrayListCommon, arrayListDifferent, checkInfo);
    
    //提供DMの仕様
    boolean isContourWithZ = dmDataMain.getContourIs3DRecord();
    boolean isPointWithZ = dmDataMain.getPointHasCoordRecord();
    boolean isPointAutoZero = dmDataMain.getTypicalPointZero();
    boolean isSpace = dmDataMain.getAttributeValueSpace();

    if (dmFolderCommon != null) {//共通部分を保存
      if (arrayListCommon.isEmpty()) {
        this.landReport.report(3, "共通した要素はありません");
      } else {
        // Builds a fresh DM from the main file with createForTin and copies the common elements
        // into it as clones.
        DMData dmDataCommon = dmDataMain.createForTin();
        processCopyElements(arrayListCommon, dmDataCommon, null);
        int elemNumber = dmDataCommon.getElementCount();
        
        File fileCommon = new File(dmFolderCommon, dmDataMain.getFileName());
        String path = fileCommon.getAbsolutePath();
        DMWriter dmWriter = new DMWriter(dmDataCommon, isContourWithZ, isPointWithZ, isPointAutoZero, isSpace);
        // The write offset is 1 for data read from an extended DM and 0 otherwise.
        int offset = dmDataMain.isFromExtendDm() ? 1 : 0;
        boolean withoutLicense = !this.hasLicense;//ライセンスなしフラグ
        boolean isSuccess = dmWriter.writeDmFile(path, offset, this.landReport, withoutLicense);
        if (isSuccess) {
          this.landReport.reportSave(fileCommon, "要素数=" + Fmt.insertComma(elemNumber));
        } else {
          this.landReport.report(3, fileCommon + " 保存できませんでした");
        }
      }
    }

    Chk.wrt("DMOldNewSaveDiff2Action::process07 arrayListDifferent.size() = " + arrayListDifferent.size());
    // Saved the same way as the common set, so elements that did not match can be checked on their
    // own.
    if (dmFolderDifferent != null) {//同一でない要素を保存
      if (arrayListDifferent.isEmpty()) {
        this.landReport.report(3, "同一でない要素はありません");
      } else {
        DMData dmDataDifferent = dmDataMain.createForTin();
        processCopyElements(arrayListDifferent, dmDataDifferent, null);
        int elemNumber = dmDataDifferent.getElementCount();
        
        File fileDifferent = new File(dmFolderDifferent, dmDataMain.getFileName());
        String path = fileDifferent.getAbsolutePath();
        DMWriter dmWriter = new DMWriter(dmDataDifferent, isContourWithZ, isPointWithZ, isPointAutoZero, isSpace);
        int offset = dmDataMain.isFromExtendDm() ? 1 : 0;
        boolean withoutLicense = !this.hasLicense;//ライセンスなしフラグ
        boolean isSuccess = dmWriter.writeDmFile(path, offset, this.landReport, withoutLicense);
        if (isSuccess) {
          this.landReport.reportSave(fileDifferent, "要素数=" + Fmt.insertComma(elemNumber));
        } else {
          this.landReport.report(3, fileDifferent + " 保存できませんでした");
        }
      }
    }
  }//fun process07
  
  /**
   * Runs polylines first, then record types 3 to 7 one type at a time. Each element of the main
   * file lands in at most one list. Polylines with fewer than two vertices, or two equal vertices,
   * land in neither.
   */
  public void process08(DMData dmDataMain, DMData dmDataTarget, ArrayList arrayListCommon, ArrayList arrayListDifferent, CheckInfo checkInfo) {
    //線（点列）の処理
    HashMap hashMapTarget = processCreateLineSubtract(dmDataTarget,
                                                      this.dmOldNewSaveDiff2Dialog.isTypeE1E2Each(),
                                                      this.dmOldNewSaveDiff2Dialog.isDiffFigure(),
                                                      this.dmOldNewSaveDiff2Dialog.isDiffHidden(),
                                                      this.dmOldNewSaveDiff2Dialog.isDiffAttribute());
    processCheckPolyline0(dmDataMain, hashMapTarget, arrayListCommon, arrayListDifferent, checkInfo);
    
    //レコードタイプ3～7の要素の処理
    processCheckPoint(3, dmDataMain, dmDataTarget, checkInfo, arrayListCommon, arrayListDifferent);
    processCheckPoint(4, dmDataMain, dmDataTarget, checkInfo, arrayListCommon, arrayListDifferent);
    processCheckPoint(5, dmDataMain, dmDataTarget, checkInfo, arrayListCommon, arrayListDifferent);
    processCheckPoint(6, dmDataMain, dmDataTarget, checkInfo, arrayListCommon, arrayListDifferent);
    processCheckPoint(7, dmDataMain, dmDataTarget, checkInfo, arrayListCommon, arrayListDifferent);
  }// fun 08
  
  /**
   * Must build its key with the same four flags used for the reference map, or keys would never
   * match and every polyline would count as different.
   */
  private void processCheckPolyline0(DMData dmDataMain, HashMap hashMapTarget, ArrayList arrayListCommon, ArrayList arrayListDifferent, CheckInfo checkInfo) {
    //ハッシュマップのキーとなるフラグ
    boolean isTypeE1E2Each = this.dmOldNewSaveDiff2Dialog.isTypeE1E2Each();
    boolean isDiffFigure = this.dmOldNewSaveDiff2Dialog.isDiffFigure();
    boolean isDiffHidden = this.dmOldNewSaveDiff2Dialog.isDiffHidden();
    boolean isDiffAttribute = this.dmOldNewSaveDiff2Dialog.isDiffAttribute();
    
    String fileName = dmDataMain.getFileName();//処理中ファイル名
    Object[] objectArray = dmDataMain.getElementArray();
    int sizeAll = objectArray.length;
    for (int ii = 0; ii < sizeAll; ii++) {
      if (objectArray[ii] instanceof DMPolyline) {
        DMPolyline dmPolyline = (DMPolyline)objectArray[ii];
        if (dmPolyline.isDeleted()) continue;
        
        //以下のフラグ設定をキーとして保存されたハッシュマップを得る
        String key = createKey(dmPolyline, isTypeE1E2Each, isDiffFigure, isDiffHidden, isDiffAttribute);
        // Null when the reference has no polyline with this key. processCheckPolyline1 then puts
        // the polyline in the different list.
        LineSubtract lineSubtract = (LineSubtract)hashMapTarget.get(key);
        this.processCheckPolyline1(dmPolyline, lineSubtract, fileName, arrayListCommon, arrayListDifferent, checkInfo);
      }
    }
  }//fun processCheckPolyline0

  /**
   * Subtracts the polyline from the reference lines in its group. It counts as the same only when
   * the inside list is empty and the outside list holds exactly one piece whose 2D length is
   * within 1 mm of the original. For example, 25.3000 against 25.3004 differs by 0.0004, which is
   * below 0.001, so the polyline is common. A failed subtraction makes the polyline different.
   */
  private void processCheckPolyline1(DMPolyline dmPolyline, LineSubtract lineSubtract, String fileName, ArrayList arrayListCommon, ArrayList arrayListDifferent, CheckInfo checkInfo) {
    int vertexCount = dmPolyline.getCount();
    if (vertexCount <= 1) return;
    double[] xArray = dmPolyline.getX();
    double[] yArray = dmPolyline.getY();
    double[] zArray = dmPolyline.getZ();
    // A two-point line whose ends share the same X and Y is skipped and placed in neither list. Z
    // is not compared here.
    if (vertexCount == 2) {
      if (xArray[0] == xArray[1] && yArray[0] == yArray[1]) {//2点が同一座標の線は対象外
        return;
      }
    }

    if (lineSubtract == null) {
      arrayListDifferent.add(dmPolyline);
      return;
    }
      
    ArrayList arrayListResultInside = new ArrayList();
    ArrayList arrayListResultOutside = new ArrayList();
    boolean isSuccess = lineSubtract.getSubtractPolyline(vertexCount, xArray, yArray, zArray, true, arrayListResultInside, arrayListResultOutside);
    if (isSuccess) {
      boolean same = false;
      if (arrayListResultInside.size() > 0) same = false;
      else if (arrayListResultOutside.size() == 1) {
        Polyline3d po3 = (Polyline3d)arrayListResultOutside.get(0);
        double length2D = po3.getLength2D();
        double distance = Math.abs(length2D - dmPolyline.getLength2D());
        if (distance < LENGTH_1_MM) same = true;
      }
      
      if (same) arrayListCommon.add(dmPolyline);
      else {
        Chk.wrt("DMOldNewSaveDiff2Action::processCheckPolyline1 different part for " + dmPolyline.getClassCode());
        arrayListDifferent.add(dmPolyline);
      }
    } else {
      arrayListDifferent.add(dmPolyline);
    }
  }//fun processCheckPolyline

  /**
   * Builds a PointChecker from the reference tuples of this one record type, then looks up each
   * main tuple of the same type by its coordinate. No candidates means different. Otherwise the
   * tuple is common if any candidate passes the type's test.
   */
  private void processCheckPoint(int recordType, DMData dmDataMain, DMData dmDataTarget, CheckInfo checkInfo, ArrayList arrayListCommon, ArrayList arrayListDifferent) {
    PointChecker pointChecker = processCreatePointChecker(recordType, dmDataTarget);//一致座標候補を高速収集する
    String fileName = dmDataMain.getFileName();//処理中ファイル名
    Object[] objectArray = dmDataMain.getElementArray();
    int sizeAll = objectArray.length;
    
    //方向(E6)の判定条件
    boolean isTypeE6SameCoordinate = this.dmOldNewSaveDiff2Dialog.isTypeE6SameCoordinate();
    boolean isTypeE6DegreeLessThanOne = this.dmOldNewSaveDiff2Dialog.isTypeE6DegreeLessThanOne();
    boolean isTypeE6DegreeLessThanFive = this.dmOldNewSaveDiff2Dialog.isTypeE6DegreeLessThanFive();
    int countE6SameCoordinate = 0;
    int countE6DegreeLessThanOne = 0;
    int countSame = 0;
    int countDiffer = 0;
    
    for (int ii = 0; ii < sizeAll; ii++) {
      if (objectArray[ii] instanceof DMTuple) {
        DMTuple tuple = (DMTuple)objectArray[ii];
        if (tuple.isDeleted()) continue;
        switch (recordType) {
          case 3:
          case 4://弧、円対象
          case 5:
          case 6://方向対象のみ
          case 7://注記対象のみ
            // Tuples of another record type leave the switch without being counted. They are
            // handled in their own call.
            if (tuple.getRecordType() != recordType) break;
            double coordX = tuple.getCoordX();
            double coordY = tuple.getCoordY();
            double coordZ = tuple.getCoordZ();
            Object[] pickSourceArray = pointChecker.pickSourceArray(coordX, coordY, coordZ);
            if (pickSourceArray == null) {
              arrayListDifferent.add(tuple);
              countDiffer++;
              continue;
            }
            boolean isSame = false;
            // All candidates are checked, and a single match is enough. Once isSame is true it is
            // never set back to false.
            for (int jj = 0; jj < pickSourceArray.length; jj++) {//候補は複数ありうる
              switch (recordType) {
                case 3:
                case 4://弧、円対象
                  Chk.wrt("DMOldNewSaveDiff2Action::processCheckPoint circle jj=" + jj);
                  if (((DMArc)tuple).isSamePoints((DMArc)pickSourceArray[jj])) isSame = true;
                  break;
                // Type 5 counts as the same whenever the PointChecker returns any candidate, so
                // only the coordinate lookup decides it.
                case 5:
                  isSame = true;
                  break;
                case 6://方向対象のみ
                  DMDirection direction1 = (DMDirection)tuple;
                  DMDirection direction2 = (DMDirection)pickSourceArray[jj];
                  if (isTypeE6SameCoordinate) {//方向を示す座標が同じ
                    if (direction1.isSamePoints(direction2)) {
                      isSame = true;
                      countE6SameCoordinate++;
                    }
                  } else if (isTypeE6DegreeLessThanOne) {//方向を示す座標の角度の差が１度以下
                    if (direction1.isSamePointsAngle(direction2, DEGREE_ONE)) {
                      isSame = true;
                      countE6DegreeLessThanOne++;
                    }
                  } else if (isTypeE6DegreeLessThanFive) {//方向を示す座標の角度の差が５度以下
                    if (direction1.isSamePointsAngle(direction2, DEGREE_FIVE)) {
                      isSame = true;
                      countE6DegreeLessThanOne++;
                    }
                  } else {
                    ErrorLog.println("DMOldNewSaveDiff2Action::processCheckPoint unknown");
                    return;
                  }
                  break;
                case 7://注記対象のみ
                  DMAnnotation ann1 = (DMAnnotation)tuple;
                  DMAnnotation ann2 = (DMAnnotation)pickSourceArray[jj];
                  if (ann1.isSame(ann2)) isSame = true;
                  break;
                default:
                  isSame = true;
                  break;
              }//switch
            }//for jj
            
            if (isSame)  {
              arrayListCommon.add(tuple);
              countSame++;
            } else {
              arrayListDifferent.add(tuple);
              countDiffer++;
            }
            break;
          default:
            Chk.wrt("DMOldNewSaveDiff2Action::processCheckPoint recordType=" + recordType);
            break;
        }//switch
      }
    }//for ii
    // Only direction (E6) tuples get their counts in the report. The other types are placed in the
    // lists without a summary.
    switch (recordType) {
      case 6://方向対象のみ
        Chk.wrt("DMOldNewSaveDiff2Action::processCheckPoint countE6SameCoordinate = " + Fmt.insertComma(countE6SameCoordinate));
        Chk.wrt("DMOldNewSaveDiff2Action::processCheckPoint countTypeE6DegreeLessThanOne = " + Fmt.insertComma(countE6DegreeLessThanOne));
        this.landReport.report(3, " 方向(E6) 同一の要素数 = " + Fmt.insertComma(countSame));
        this.landReport.report(3, " 方向(E6) 事なる要素数 = " + Fmt.insertComma(countDiffer));
        break;
      default:
      break;
    }
  }//fun processCheckPoint

  /**
   * The index covers the reference file's 2D extent and is sized by its full vertex count. It
   * holds only live tuples whose record type equals recordType, each stored as the payload for its
   * own coordinate.
   */
  private PointChecker processCreatePointChecker(int recordType, DMData dmData) {
    int pointsForArea1 = dmData.getVertexCount(false);
    Rect3d boundingBox = dmData.getBoundingBox();
    Rect2d rect2d = new Rect2d(boundingBox.minX, boundingBox.minY, boundingBox.maxX, boundingBox.maxY);
    PointChecker pointChecker = new PointChecker(rect2d, pointsForArea1, COUNT_PER_TILE);
    
    Object[] objectArray = dmData.getElementArray();
    int sizeAll = objectArray.length;
    for (int ii = 0; ii < sizeAll; ii++) {
      if (objectArray[ii] instanceof DMTuple) {
        DMTuple tuple = (DMTuple)objectArray[ii];
        if (tuple.isDeleted()) continue;
        switch (recordType) {
          case 3:
          case 4://弧、円対象
          case 5:
          case 6://方向対象のみ
          case 7://注記対象のみ
            if (tuple.getRecordType() != recordType) break;
            tuple.getClassCode();
            pointChecker.addPoint(tuple.getCoordX(), tuple.getCoordY(), tuple.getCoordZ(), tuple, true);
            break;
          default:
            Chk.wrt("DMOldNewSaveDiff2Action::processCreatePointChecker recordType=" + recordType);
            break;
        }//switch
      }
    }
    return pointChecker;
  }

  /**
   * Each source element is cloned and attached to dmDataTarget. When possible it is placed next to
   * the last existing element of the same kind with the same class code; otherwise it is appended
   * with its own date and precision kind.
   */
  private void processCopyElements(ArrayList arrayListSource, DMData dmDataTarget, CheckInfo checkInfo) {
    if (arrayListSource.size() == 0) return;
    
    Object[] objectArrayData;
    // These arrays are fetched once, before the loop, and are not read again while elements are
    // added.
    objectArrayData = dmDataTarget.getPolylineArray();
    Object[] objectArrayPoint = dmDataTarget.getPointArray();
    Object[] objectArrayTuple = dmDataTarget.getTupleArray();
    ArrayList arrayListLandPoint = new ArrayList(100);
    for (int ii = 0, isize = arrayListSource.size(); ii < isize; ii++) {
      DMElem elemSource = (DMElem)arrayListSource.get(ii);
      int classCode = elemSource.getClassCode();
      //タイプを区別した後、同じクラスコードの要素を探す（複数あれば後にくるもの）
      DMElem elemTarget = null;
      if (elemSource instanceof DMPolyline) {
        if (objectArrayData != null) {
          // The search runs backwards, so the last element with a matching class code becomes the
          // anchor.
          for (int jj = objectArrayData.length - 1; jj >= 0; jj--) {//後にくるものが以前のものより優先
            DMElem elemN = (DMElem)objectArrayData[jj];
            if (elemN.getClassCode() == classCode) {
              elemTarget = elemN;
              break;
            }
          }
        }
      } else if (elemSource instanceof DMPoint) {
        if (objectArrayPoint != null) {
          for (int jj = objectArrayPoint.length - 1; jj >= 0; jj--) {
            DMElem elemN = (DMElem)objectArrayPoint[jj];
            if (elemN.getClassCode() == classCode) {
              elemTarget = elemN;
              break;
            }
          }
        }
      } else {
        if (objectArrayTuple != null) {
          for (int jj = objectArrayTuple.length - 1; jj >= 0; jj--) {
            DMElem elemN = (DMElem)objectArrayTuple[jj];
            if (elemN.getClassCode() == classCode) {
              elemTarget = elemN;
              break;
            }
          }
        }
      }
      
      // Polylines, points, directions, arcs and annotations are cloned. Any other element is
      // logged and skipped.
      DMElem elem = null;//クローンしたもの
      if (elemSource instanceof DMPolyline) {
        DMPolyline polyline = (DMPolyline)elemSource;
        DMPolyline polyline2 = (DMPolyline)polyline.clone();
        polyline.getSceneType();
        if (polyline.getHiddenKind() == 0) {
        }
        if (polyline.is3D()) {
        }
        elem = polyline2;
        polyline2.getReferPoint(true);
      } else if (elemSource instanceof DMPoint) {
        DMPoint dmPoint = (DMPoint)elemSource;
        DMPoint dmPoint2 = (DMPoint)dmPoint.clone();
        dmPoint2.getSceneType();
        if (dmPoint.is3D()) {
        }
        elem = dmPoint2;
        new Point3d(dmPoint2.getCoordX(), dmPoint2.getCoordY(), dmPoint2.getCoordZ());
      } else if (elemSource instanceof DMDirection) {
        DMDirection dmDirection = (DMDirection)elemSource;
        DMDirection dmDirection2 = (DMDirection)dmDirection.clone();
        dmDirection2.getSceneType();
        if (dmDirection.is3D()) {
        }
        elem = dmDirection2;
        new Point3d(dmDirection2.getCoordX(), dmDirection2.getCoordY(), dmDirection2.getCoordZ());
      } else if (elemSource instanceof DMArc) {
        DMArc dmArc2 = (DMArc)((DMArc)elemSource).clone();
        Polyline3d polyline3d = dmArc2.getApproxPolyline();
        polyline3d.size();
        polyline3d.getX();
        polyline3d.getY();
        polyline3d.getZ();
        if (dmArc2.getHiddenKind() == 0) {
        }
        elem = dmArc2;
        new Point3d(dmArc2.getCoordX(), dmArc2.getCoordY(), dmArc2.getCoordZ());
      } else if (elemSource instanceof DMAnnotation) {//注記
        DMAnnotation dmAnnotation2 = (DMAnnotation)((DMAnnotation)elemSource).clone();
        elem = dmAnnotation2;
        new Point3d(dmAnnotation2.getCoordX(), dmAnnotation2.getCoordY(), dmAnnotation2.getCoordZ());
        arrayListLandPoint.add(dmAnnotation2);
      } else {
        ErrorLog.println("DMOldNewSaveDiff2Action::append3DTo2D unknown elem");
        elem = null;
      }
      if (elem == null) continue;
      
      DMElem elemN = elem;
      // The clone is pointed at the new DM before it is added, so it belongs to the output data
      // and not to the main file.
      elemN.setDmData(dmDataTarget);
      String date = elemN.getDateGet();
      int preciseKind0 = elemN.getPreciseKind0();
      if (elemTarget != null) {//同じクラスコードの要素の位置に追加
        // If adding at the anchor's position fails, the element is added again in the plain way,
        // so it is not lost.
        boolean isSuccess = dmDataTarget.addElement(elemN, elemTarget);
        if (!isSuccess) {
          ErrorLog.println("DMOldNewSaveDiff2Action::append3DTo2D fail addElement");
          dmDataTarget.addElement(elemN, date, preciseKind0);
        }
      } else {
        dmDataTarget.addElement(elemN, date, preciseKind0);
      }
    }//for ii
  }//fun processCopyElements

  /**
   * The class code always starts the key. Each flag that is true adds "_" and one more value, so
   * only polylines that share those values end up in the same group. For example, class code 2101,
   * record type 2 and figure kind 1, with the first two flags true and the last two false, give
   * "2101_2_1".
   */
  private String createKey(DMPolyline dmPolyline, boolean isTypeE1E2Each, boolean isDiffFigure, boolean isDiffHidden, boolean isDiffAttribute) {
    StringBuffer sb = new StringBuffer();
    sb.append(dmPolyline.getClassCode());
    if (isTypeE1E2Each) sb.append('_').append(dmPolyline.getRecordType());
    if (isDiffFigure)   sb.append('_').append(dmPolyline.getFigureKind());
    if (isDiffHidden)   sb.append('_').append(dmPolyline.getHiddenKind());
    if (isDiffAttribute)sb.append('_').append(dmPolyline.getAttributeString());
    return sb.toString();
  }
  
  /**
   * Writes each key, sorted, with its LineSubtract segment count to the Chk output.
   */
  private void dumpHashMap(HashMap hashMapTarget) {
    if (hashMapTarget.isEmpty()) return;
    
    Object[] keyObjectArray = hashMapTarget.keySet().toArray();
    Arrays.sort(keyObjectArray);//String
    for (int ii = 0; ii < keyObjectArray.length; ii++) {
      String key = (String)keyObjectArray[ii];
      LineSubtract lineSubtract = (LineSubtract)hashMapTarget.get(key);
      Chk.wrt("DMOldNewSaveDiff2Action::dumpHashMap " + key + " " + lineSubtract.getSegmentCount());
    }
  }

  /**
   * Builds one LineSubtract for each distinct key and feeds it every live reference polyline with
   * that key. Every LineSubtract is sized with the whole file's extent and vertex count, not just
   * its own group's.
   */
  private HashMap processCreateLineSubtract(DMData dmDataTarget, boolean isTypeE1E2Each, boolean isDiffFigure, boolean isDiffHidden, boolean isDiffAttribute) {
    //以下のフラグをキーとして保存されるハッシュマップを作成する
    int totalVertex = dmDataTarget.getVertexCount(false);
    Rect3d boundingBox = dmDataTarget.getBoundingBox();//範囲矩形
    Rect2d rect2d = new Rect2d(boundingBox.minX, boundingBox.minY, boundingBox.maxX, boundingBox.maxY);
    
    HashMap hashMapTarget = new HashMap();
    Object[] objectArray = dmDataTarget.getElementArray();
    int sizeAll = objectArray.length;
    for (int ii = 0; ii < sizeAll; ii++) {
      if (objectArray[ii] instanceof DMPolyline) {
        DMPolyline dmPolyline = (DMPolyline)objectArray[ii];
        if (dmPolyline.isDeleted()) continue;

        int classCode = dmPolyline.getClassCode();
        // Class codes below 0 or above 9999 are logged and left out of every group. Main polylines
        // with such a code then find no group and count as different.
        if (classCode < 0 || 10000 <= classCode) {//異常
          ErrorLog.println("DMOldNewSaveDiff2Action::processCreateLineSubtract classCode=" + classCode);
          continue;
        }
    
        String key = createKey(dmPolyline, isTypeE1E2Each, isDiffFigure, isDiffHidden, isDiffAttribute);
        LineSubtract lineSubtract = (LineSubtract)hashMapTarget.get(key);
        if (lineSubtract == null) {
          lineSubtract = new LineSubtract(rect2d, totalVertex, true);
          hashMapTarget.put(key, lineSubtract);
        }
        // The polyline adds its own vertices to the group's LineSubtract, so several reference
        // lines can build up one subtraction set.
        dmPolyline.sendPolylineToProcessor(lineSubtract);
      }
    }//for ii
    
    return hashMapTarget;
  }//fun processCreateLineSubtract

}//class
