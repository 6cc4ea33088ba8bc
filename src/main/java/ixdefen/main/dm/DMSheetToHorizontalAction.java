/*
 * Converts each DM file (*.dm, *.kih) in a chosen folder so that its sheet frame becomes an
 * axis-aligned rectangle, writes the result under the same name into a second folder, and shows
 * the old and new frames in check lists. actionPerformed runs on the caller's thread: it checks
 * the licence, shows the reused dialog, validates both folders, and then startProcess hands the
 * work to a new thread. runProcess wraps processSheets with cursor, status, report and error
 * handling. processSheets walks the folder through processFolder and processFile, and convertSheet
 * rewrites one frame while adding to two CheckInfo lists and one cover rectangle shared across the
 * run. The lists are registered with the mediator and drawn only after the whole folder is done.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.file.dm.DMSheetSub;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.StringUtil;

/**
 * 「図郭を水平垂直にする」メニュー処理クラス。
 * <p>
 * 入力フォルダにあるDMファイル(*.dm, *.kih)を読み込み、
 * 図郭を図形の外接矩形を1メートル単位に広げた水平垂直の矩形に変更して、
 * 出力フォルダに保存する。
 * 元の図郭はチェック1、変更後の図郭は確認の一覧に登録する。
 * </p>
 */
public class DMSheetToHorizontalAction extends MeasurableAction {

  private static final long serialVersionUID = 1L;
  /** メニュー名 */
  private static final String MENU_NAME = "図郭を水平垂直にする";
  private static final int COUNT_PER_TILE = 30;

  /** チェック済み正方形の連続ID */
  private int consecutiveChecked;
  /** 確認の正方形の連続ID */
  private int consecutiveConfirm;

  /**
   * Created on the first menu use and kept, so later runs reuse the same dialog after
   * re-initialising it.
   */
  private DMSheetToHorizontalDialog dmSheetToHorizontalDialog;
  private AppMediator appMediator;
    
  /**
   * コンストラクタ
   *
   * @param appMediator アプリ中継オブジェクト
   */
  public DMSheetToHorizontalAction(AppMediator appMediator) {
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }
    
  /**
   * メニューを選択したときのActionクラスのメソッド。
   * {@link MeasurableAction#actionPerformed(ActionEvent)}のオーバーライド。
   * <p>
   * まずダイアログでフォルダを指定して実行する。
   * </p>
   * @param e アクションイベント
   */
  public void actionPerformed(ActionEvent e) {

    // 処理時間計測
    super.measureInitialize();

    // Set when no licence is found; it is passed down through every call and reaches
    // DMWriter.writeDmFile for each file.
    boolean licenseLimited = false;
    // ライセンス
    if (!AppOpt.isLicenseOK()) {
      appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部の情報しか保存しません");
      licenseLimited = true;
    }

    appMediator.getLandReport();
    LandFrame landFrame = appMediator.getLandFrame();
    // ダイアログ作成
    if (dmSheetToHorizontalDialog == null) {
      dmSheetToHorizontalDialog = new DMSheetToHorizontalDialog(
          MENU_NAME, appMediator);
      dmSheetToHorizontalDialog.initialize();
      dmSheetToHorizontalDialog.pack();
      dmSheetToHorizontalDialog.setLocationToCenter(landFrame);
    }
    else { // 2回目以降。
      dmSheetToHorizontalDialog.initialize();
    }
    // ダイアログ表示
    dmSheetToHorizontalDialog.show();
    // ダイアログの入力パラメータを得る
    if (!dmSheetToHorizontalDialog.isOK()) {
      // The dialog was not confirmed, so nothing is started and neither folder is checked.
      return;
    }

    File folderOpen = null;

    File folderSave;
    String folderName = dmSheetToHorizontalDialog.getOpenDm();
    folderOpen = new File(folderName);
    // Both folders must already exist, because neither is created here; if either is missing, the
    // action stops before any thread starts.
    if (!folderOpen.exists()) {
      appMediator.showWarningDialog(MENU_NAME, "フォルダ["
          + folderOpen.getAbsolutePath() + "]がありません");
      return;
    }

    folderName = dmSheetToHorizontalDialog.getSaveDm();
    folderSave = new File(folderName);
    if (!folderSave.exists()) {
      appMediator.showWarningDialog(MENU_NAME, "フォルダ["
          + folderSave.getAbsolutePath() + "]がありません");
      return;
    }

    // 実行
    startProcess(folderOpen, folderSave, licenseLimited);

  }
    
  /**
   * 処理本体を別スレッドで起動する。
   * @param folderOpenDm 入力DMファイルフォルダ
   * @param folderSaveDm 出力DMファイルフォルダ
   * @param licenseLimited ライセンス制限でtrue
   */
  private void startProcess(final File folderOpenDm, 
      final File folderSaveDm, final boolean licenseLimited) {
    Runnable runnable;
    runnable = new Runnable() {
      public void run() {
        runProcess(folderOpenDm, folderSaveDm, licenseLimited);
      }
    };
    // A new thread runs the work so that actionPerformed returns at once; the progress monitor and
    // the reports are updated from that thread.
    new Thread(runnable).start();
  }
    
  /**
   * 図郭を水平垂直にする処理本体を実行する。
   * @param folderOpen DMフォルダ
   * @param folderSave DMフォルダ
   * @param licenseLimited ライセンス制限でtrue
   */
  private void runProcess(File folderOpen,
      File folderSave, boolean licenseLimited) {

    Performance performance = new Performance();
    LandReport landReport;
    landReport = appMediator.getLandReport();
    landReport.report(2, 
        performance.getMemoryInformation(false));
    landReport.report(3, 
        MENU_NAME + " 開始...");
    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    landStatusBar.message(MENU_NAME + "...");
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursor = landFrame.getCursor();
    // The previous cursor is saved first so that the finally block can restore it whatever the
    // outcome.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
      // 進捗モニタを起動
      MonitorMulti mntrProcess = new MonitorMulti(this, MENU_NAME);
      mntrProcess.spawn(appMediator.getLandFrame());
      // 水平垂直にする処理
      processSheets(folderOpen, folderSave, licenseLimited);
    }
    catch(OutOfMemoryError err) {
      // Asks the JVM to reclaim memory before the report and dialog below allocate; the finally
      // block still runs after this return.
      System.gc();
      // メモリ不足対策
      landReport.report(4,
          "メモリ不足でファイル保存処理を中断しました");
      landReport.report(2, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    }
    catch(Exception err) {
      // Other exceptions are reported and shown. Because the lists are registered after the whole
      // folder finishes, a failure part way through registers and draws nothing.
      err.printStackTrace();
      landReport.report(4,
          "エラーで処理を中断しました " + err);
      landReport.report(2, null);
      appMediator.showWarningDialog("エラーで処理を中断しました " + err);
    }
    finally {
      // Runs after success, error or out-of-memory alike.
      landFrame.setCursor(cursor);
      landStatusBar.message(MENU_NAME + " 終了 (" +
          performance.getMemoryInformation(true) +  ")" );
      landReport.report(3, 
          MENU_NAME + " 終了");
      landReport.report(2, null);
      performance.report(landReport);
      landReport.report(2,
          performance.getMemoryInformation(true));
      appMediator.showReportLastRow();
      // Marks the run as finished for the progress monitor, which is given this action and reads
      // its measure fields.
      measureProcessDone = true;
    }
  }

  /**
   * 図郭を水平垂直にする実処理。
   *
   * @param folderOpen DMファイルフォルダ
   * @param folderSave 保存フォルダ
   * @param licenseLimited ライセンス制限でtrue
   */
  private void processSheets(File folderOpen, File folderSave, 
      boolean licenseLimited) {
    appMediator.getLandReport();
    appMediator.getOffsetVector();
    // 実行ごとにチェックの連番をリセット
    consecutiveChecked = 0;
    // Filled by convertSheet for every converted file and registered below only once processFolder
    // returns.
    CheckInfo checkedFolder = new CheckInfo(1000);
    CheckInfo confirmFolder = new CheckInfo(1000);
    Rect3d totalFolderCoverRect = new Rect3d();
    processFolder(folderOpen, folderSave, checkedFolder, confirmFolder,
      totalFolderCoverRect, licenseLimited);
        
    // 元の図郭をチェック1、変更後の図郭を確認に登録して描画する
    appMediator.setCheckInfoChecked2(null);
    // The second check list is cleared, the original frames go to check 1 and the new frames go to
    // confirm; both lists use the union of the new frames as their extent.
    appMediator.setCheckInfoChecked1(checkedFolder,
        totalFolderCoverRect, MENU_NAME);
    appMediator.setCheckInfoConfirm(confirmFolder, 
        totalFolderCoverRect);
    appMediator.draw2D();
    
    // The coordinate list panel opens on check 1 when it has entries, otherwise on confirm; when
    // both are empty, no panel opens.
    if (checkedFolder.size() > 0) {
      appMediator.popCoordListPanelChecked1();
    } else if (confirmFolder.size() > 0) {
      appMediator.popCoordListPanelConfirm();
    }

    appMediator.showReportLastRow();
  }

  /**
   * 指定フォルダのDMファイル(*.dm, *.kih)を処理して保存フォルダに保存する。
   *
   * @param folderOpen 開くフォルダ。DMファイル
   * @param folderSave 保存フォルダ
   * @param checkedFolder チェック済み四角形
   * @param confirmFolder 確認の四角形
   * @param folderCoverRect フォルダのカバー矩形
   * @param licenseLimited ライセンス制限でtrue
   */
  private void processFolder(File folderOpen, 
      File folderSave, CheckInfo checkedFolder, CheckInfo confirmFolder,
      Rect3d folderCoverRect, boolean licenseLimited) {

    appMediator.getLandReport();

    // listFiles returns null when the path is not a readable directory, and that case is handled
    // like an empty folder.
    File[] tFiles = folderOpen.listFiles();
    if ((tFiles == null) || (tFiles.length == 0)) {
      appMediator.showWarningDialog(MENU_NAME, 
        "フォルダ[" + folderOpen.getAbsolutePath() + "]には" 
        + "ファイルがありません");
      return;
    }
    
    ArrayList<String> fileNameArray = new ArrayList<String>(tFiles.length);
    
    // The progress total counts every entry, including files skipped below for their extension, so
    // the monitor advances per entry rather than per DM file.
    measureCountAll = tFiles.length;
    for (int fileIndex = 0; fileIndex < tFiles.length; fileIndex++) {
      // 進捗モニタに伝えるための代入処理
      measureCountCurrent = fileIndex;
      measureString0 = tFiles[fileIndex].getName();

      String fileName = tFiles[fileIndex].getName();
      // Any entry whose extension is neither dm nor kih is passed over without a report.
      if (StringUtil.isSameExtension(fileName, "dm")
          || StringUtil.isSameExtension(fileName, "kih")) {
        processFile(tFiles[fileIndex], folderSave,
          checkedFolder, confirmFolder,
          folderCoverRect, licenseLimited);
      }
    }
  }

  /**
   * DMファイルの図郭を変更して保存フォルダに保存する。
   * @param fileOpen DMファイル
   * @param folderSave 保存フォルダ。nullは不可。
   * @param checkedFolder チェック済み四角形
   * @param confirmFolder 確認の四角形
   * @param folderCoverRect フォルダのカバー矩形
   * @param licenseLimited ライセンス制限でtrue
   */
  private void processFile(File fileOpen, 
      File folderSave, CheckInfo checkedFolder, CheckInfo confirmFolder, 
      Rect3d folderCoverRect, boolean licenseLimited) {
    LandReport landReport = appMediator.getLandReport();
    // A null result means the file could not be read as DM data; it is skipped, so nothing is
    // written or registered for it.
    DMData dmData = DMReadAction.createDmData(fileOpen, appMediator);
    if (dmData == null) {
      return;
    }
    
    // convertSheet changes dmData in place; if it returns early on blank frame coordinates, the
    // file below is still written with its frame unchanged.
    convertSheet(dmData, checkedFolder, confirmFolder, folderCoverRect);

    // 保存先は入力ファイルと同じ名前
    File fileSave = new File(folderSave, fileOpen.getName());

    // The output keeps the input's file name, so if both folders are the same path, the input file
    // is replaced.
    int elementNumber = dmData.getElementCount();
    String fileName2 = fileSave.getAbsolutePath();
    // These writer options are read back from the loaded data, so the output keeps the record
    // layout of the input.
    boolean iFrom38m = dmData.getContourIs3DRecord(); 
    boolean writeX38k = dmData.getPointHasCoordRecord();
    boolean typicalPoint0 = dmData.getTypicalPointZero();
    boolean attr100 = dmData.getAttributeValueSpace();
    boolean DmToExtendDm = dmData.isFromExtendDm();

    DMWriter dm2Writer = new DMWriter(dmData, iFrom38m, 
        writeX38k, typicalPoint0, attr100); 
    int dmExtend;
    // The writer takes the extended-DM choice as an int: 1 for data read from extended DM,
    // otherwise 0.
    if (dmData.isFromExtendDm()) {
      dmExtend = 1;
    } else {
      dmExtend = 0;
    }
    boolean isDMSuccessful = dm2Writer.writeDmFile(fileName2, dmExtend, 
        landReport, licenseLimited);
    // A failed write is only reported, and processing goes on with the next file.
    if (isDMSuccessful ) {
      landReport.report(3, "保存 "
          + fileName2 + " 要素数=" + elementNumber);
    } else {
      landReport.report(3, "DMファイル "
          + fileName2 + "が保存できませんでした");
    }    
  }

  /**
   * 図郭を水平垂直の図郭に変更する。
   * <p>
   * DMData.getBounding2D()で図形の平面座標の外接矩形を取得し、
   * それを1メートル単位に広げた矩形でDMData.changeSheetRect()により
   * 図郭を変更している。
   * </p>
   * 
   * @param dmData DMデータファイル
   * @param checkedFolder チェック済み四角形
   * @param confirmFolder 確認の四角形
   * @param folderCoverRect フォルダのカバー矩形
   */
  private void convertSheet(DMData dmData, 
      CheckInfo checkedFolder, CheckInfo confirmFolder, Rect3d folderCoverRect) {

    LandReport landReport = appMediator.getLandReport();
    DMSheetMain dmSheetMain = dmData.getDmSheetMain();
    // 図郭座標(1)
    String coordB0 = dmSheetMain.getCoordB0(true);
    String coordB1 = dmSheetMain.getCoordB1(true);
    String coordB2 = dmSheetMain.getCoordB2(true);
    String coordB3 = dmSheetMain.getCoordB3(true);

    // 図郭座標(2)
    String coordB0Second = dmSheetMain.getCoordB0(false);
    String coordB1Second = dmSheetMain.getCoordB1(false);
    String coordB2Second = dmSheetMain.getCoordB2(false);
    String coordB3Second = dmSheetMain.getCoordB3(false);

    // 必須項目の確認
    if (StringUtil.isAllSpace(coordB0Second) || StringUtil.isAllSpace(coordB1Second) ||
        StringUtil.isAllSpace(coordB2Second) || StringUtil.isAllSpace(coordB3Second)) {
      // Only the record (2) corners are tested for blanks; a blank one skips the whole conversion
      // for this file, so neither list gets an entry.
      landReport.report(3, dmData.getFileName()
          + " 図郭レコード(2)の「図郭座標(2)」が空白です");
      return;
    }

    // The ring alternates record (1) and record (2) corners: point 0 is (B1,B0) of record 1, point
    // 1 is (B3,B2) of record 2, point 2 is (B3,B2) of record 1, and point 3 is (B1,B0) of record
    // 2. In every pair, B1 or B3 supplies x and B0 or B2 supplies y.
    double[] dbounds_point_x = new double[5];
    double[] dbounds_point_y = new double[5];
    dbounds_point_x[0] = StringUtil.parseDouble(coordB1);
    dbounds_point_y[0] = StringUtil.parseDouble(coordB0);
    dbounds_point_x[1] = StringUtil.parseDouble(coordB3Second);
    dbounds_point_y[1] = StringUtil.parseDouble(coordB2Second);
    dbounds_point_x[2] = StringUtil.parseDouble(coordB3);
    dbounds_point_y[2] = StringUtil.parseDouble(coordB2);
    dbounds_point_x[3] = StringUtil.parseDouble(coordB1Second);
    dbounds_point_y[3] = StringUtil.parseDouble(coordB0Second);
   
    // 始点に戻して閉じる
    dbounds_point_x[4] = dbounds_point_x[0];
    dbounds_point_y[4] = dbounds_point_y[0];

    // 元の図郭をチェックに登録する
    consecutiveChecked++;
    // The same closed polyline is passed to addInfo both as the shape and as the last argument,
    // with its first corner as the marker point.
    Polyline3d checkedBound = new Polyline3d(5,
        dbounds_point_x, dbounds_point_y);
    {
      Point3d checkedPoint = new Point3d(
          dbounds_point_x[0], dbounds_point_y[0], 
          -999.0);

      checkedFolder.addInfo(consecutiveChecked, dmData.getFileName() + " 元のDMの図郭レコード(b)の図郭", 
          checkedBound, checkedPoint, checkedBound);
    }

    // 図形の外接矩形
    Rect2d cellBound2D = dmData.getBounding2D();

    cellBound2D.createPolyline3d().getFirstPoint();
    // 1メートル単位に広げた矩形
    Rect2d outerFrame2D = cellBound2D.createCoverRect2d(1.0d, 1.0d);
    Polyline3d confirmBound = outerFrame2D.createPolyline3d();

    {
      Point3d confirmPoint = confirmBound.getFirstPoint();
      // The confirm entry is numbered by its own counter, separate from the check entry for the
      // same file.
      consecutiveConfirm++;
      confirmFolder.addInfo(consecutiveConfirm,
          dmData.getFileName() + " 1メートル単位の範囲", 
          confirmBound, confirmPoint, confirmBound);
    }

    // 図郭を新しい矩形に変更する
    dmData.changeSheetRect(outerFrame2D, 0);

    // 図郭の端数をクリアする
    DMSheetSub dmSheetSub = dmSheetMain.getDmSheetSub(0);
    // When sub-record 0 exists, its fraction fields are cleared; without it, this step is skipped.
    if (dmSheetSub != null) {
      dmSheetSub.clearSheetFraction();
    }

    // Grows the run-wide cover rectangle by the new frame; processSheets then passes it as the
    // display extent of both lists.
    folderCoverRect.expand(confirmBound, false);

    return;
  }
}
