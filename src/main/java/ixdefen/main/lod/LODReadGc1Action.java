/*
 * Menu action that opens a user-chosen .gc1 file and registers its level-of-detail data with the
 * application. actionPerformed maps the menu name to a folder-history key, builds a single file
 * chooser lazily, and passes the chosen file to a new thread. process0 surrounds the work with
 * report and status messages, a wait cursor and a progress monitor. process1 loads the data, then
 * refreshes the 2D area and the reference point. process2 reads the .gc1, requires a LEVEL-0
 * folder beside it, loads each .gc2 found there, and wraps the result in an LODMediator1 that is
 * added to LODMediator0 and to the data tree.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;

import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Lang;
import ixdefen.util.LastFolder;
import ixdefen.util.Performance;
import ixdefen.util.StringUtil;

public class LODReadGc1Action extends MeasurableAction {

  /**
   * Menu labels; the label passed to the constructor selects the folder-history key used by
   * LastFolder.
   */
  public static final String MENU_NAME_0 = "開く.gc1";
  public static final String MENU_NAME_1 = "開く.gc1(1)";
  public static final String MENU_NAME_2 = "開く.gc1(2)";
  public static final String MENU_NAME_3 = "開く.gc1(3)";

  private String menuName;
  private AppMediator appMediator;
  private JFileChooser jFileChooser;

  public LODReadGc1Action(String menuName, AppMediator appMediator) {
    super(menuName + "...");
    this.menuName = menuName;
    this.appMediator = appMediator;
  }

  public void actionPerformed(ActionEvent evt) {

    super.measureInitialize();

    // レポートを前面に出す
    appMediator.popReportPanel();

    // 処理種類を得ておく
    int fileKind = 67;
    // Maps the menu name to a LastFolder key; MENU_NAME_0 and any unmatched name keep the first
    // value.
    if (menuName.compareTo(MENU_NAME_1) == 0) {
      fileKind = 68;
    }
    if (menuName.compareTo(MENU_NAME_2) == 0) {
      fileKind = 69;
    }
    if (menuName.compareTo(MENU_NAME_3) == 0) {
      fileKind = 70;
    }

    // ファイル選択ダイアログを用意する
    if (jFileChooser == null) {
      this.jFileChooser = new JFileChooser();

      // 読み込みのための設定
      GC1FileFilter gc1FileFilter = new GC1FileFilter();
      jFileChooser.setFileFilter(gc1FileFilter);
      SwingUtil.increaseFileChooserHeight(jFileChooser);

      LastFolder.updateCurrentDirectory(jFileChooser, fileKind);
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // Blocks on the modal dialog; any result other than approve, such as cancel, ends the action
    // with no work.
    int result = jFileChooser.showOpenDialog(landFrame);

    if (result != JFileChooser.APPROVE_OPTION) {
      return;
    }

    File file = jFileChooser.getSelectedFile();
    if (file == null) return;

    // フォルダ名を記録する
    LastFolder.setFolderName(file , fileKind, ".gc1");

    // Reading runs on its own thread so the caller is not held up by the load.
    spawn(file);
  }

  private void spawn(final File file) {
    Runnable runnable = new Runnable() {
      public void run() {
        process0(file);
      }
    };
    new Thread(runnable).start();
  }

  private void process0(File file) {

    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(2
                     ,performance.getMemoryInformation(false));

    // 開始メッセージをだす
    landReport.report( 3
                     , menuName
                       + Lang.select(" 開始...", " start ..."));
    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    landStatusBar.message(menuName
                         + Lang.select(" 開始...", " start ..."));

    LandFrame landFrame = appMediator.getLandFrame();
    // Keeps the prior cursor for restoring; if it is already a wait cursor, the default cursor is
    // restored instead so the wait cursor does not remain afterwards.
    Cursor cursorOld = landFrame.getCursor();
    if (cursorOld.getType() == Cursor.WAIT_CURSOR) {
      cursorOld = Cursor.getDefaultCursor();
    }
    landFrame.setCursor( new Cursor(Cursor.WAIT_CURSOR));

    try {
      // Starts a progress monitor tied to this action before the read; the finally block sets
      // measureProcessDone when the work ends.
      MonitorMulti monitorMulti = new MonitorMulti(
          this, menuName);
      monitorMulti.spawn(appMediator.getLandFrame());
      process1(file);
    }
    catch (OutOfMemoryError err) {
      // メモリ不足の場合の正常処理
      System.gc();
      landReport.report( 4, "メモリ不足でファイル読み込み処理を中断しました");
      landReport.report( 2, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    }
    catch (Exception ex) {
      ex.printStackTrace();
      landReport.report( 4, "ファイル読み込み処理でエラーが発生しました: " + ex);
      appMediator.showWarningDialog("ファイル読み込み処理でエラーが発生しました");
    }
    finally {
      // Runs after success or failure: it restores the cursor, reports the end message and memory
      // use, and marks the measured process as done.
      landFrame.setCursor( cursorOld);

      // 終了メッセージを出す
      landReport.report( 3
                      , menuName
                        + Lang.select(" 終了", " end"));
      landStatusBar.message( menuName
                      + Lang.select(" 終了 (", " end (")
                      + performance.getMemoryInformation(true) + ")");
      performance.report(landReport);
      landReport.report(2
                       ,performance.getMemoryInformation(true));
      appMediator.showReportLastRow();
      this.measureProcessDone = true;
    }
  }

  private void process1(File file) {

    appMediator.getLandReport();

    // The total box is captured before loading; null means no data existed yet, so update2DArea is
    // told this is a new area.
    Rect3d rect3d = appMediator.getTotalDataBox();

    process2(file);

    // 描画範囲が更新された場合は、更新する。
    // そうでない場合、2D描画する。
    boolean isNewArea = rect3d == null;
    // When update2DArea returns false, the 2D view is redrawn explicitly.
    if (!appMediator.update2DArea(isNewArea)) appMediator.draw2D();

    // 参照点位置を設定する
    TrunkScene trunkScene = appMediator.getTrunkScene();
    // The reference point moves to the scene centre only when both a scene and a centre exist.
    if (trunkScene == null) return;

    Point3d point3d = trunkScene.getCenter();
    if (point3d == null) return;
    appMediator.updateRefCoord(point3d, 0, 0);
  }

  private void process2(File file) {
    LandReport landReport = appMediator.getLandReport();
    LODDataGc1 lodDataGc1 = LODDataGc1.createLodDataGc1(file, appMediator);
    // A null LODDataGc1 ends processing with nothing registered.
    if (lodDataGc1 == null) return;

    // 矩形を表示
    Rect3d rect3d = lodDataGc1.getRect3dWhole();
    // The outline is added only for a valid box and when no offset vector is set.
    if (rect3d.isValid() && appMediator.getOffsetVector() == null) {
      appMediator.getTrunkScene().addMapRectangle(rect3d, false);
    }

    // Gc1ファイルの親フォルダ上にLODフォルダが存在することを確認する
    File parent = file.getParentFile();

    // Gc1ファイルが所属するLODフォルダ達を確認する
    int nLevelCount = lodDataGc1.getLevelCount();
    File[] fLevelFolder = new File[ nLevelCount];
    // Builds the paths LEVEL-0 to LEVEL-(n-1), e.g. three levels give LEVEL-0, LEVEL-1 and
    // LEVEL-2; only LEVEL-0 must exist, and deeper folders are passed on unchecked.
    for (int i = 0; i < nLevelCount; i++) {
      fLevelFolder[i] = new File( parent, LODMediator0.LOD_FOLDER_PREFIX + i);
      if (i == 0 && !fLevelFolder[0].exists() ) {
        landReport.report(4,
                         fLevelFolder[0].getAbsolutePath() + "がありません");
        return;
      }
    }

    // 第一階層LODフォルダ内にあるgc2ファイルを収集する
    File[] fList = fLevelFolder[0].listFiles();
    // listFiles returns null when the path is not a readable directory, and that case is reported
    // as having no files.
    if (fList == null) {
      landReport.report(4,
                       fLevelFolder[0].getAbsolutePath() + "にファイルがありません");
      return;
    }

    ArrayList arrayListFGcFile = new ArrayList(fList.length);
    for (int i = 0; i < fList.length; i++) {
      // Keeps only the gc2 files from LEVEL-0; each of them is then loaded together with all the
      // level folders.
      if (StringUtil.isSameExtension(fList[i].getName(), LODMediator0.EXTENSION_GC2)) {
        arrayListFGcFile.add(fList[i]);
      }
    }
    if (arrayListFGcFile.isEmpty()) {
      landReport.report(4,
                       fLevelFolder[0].getAbsolutePath()+"に*."+LODMediator0.EXTENSION_GC2+"ファイルがありません");
      return;
    }

    Object[] objectFGcFile = arrayListFGcFile.toArray();
    LODDataGc2[] lodDataGc2 = new LODDataGc2[ objectFGcFile.length];
    for (int i = 0; i < objectFGcFile.length; i++) {
      lodDataGc2[i] = process3((File)objectFGcFile[i], fLevelFolder);
    }
    lodDataGc1.setLODDataGc2(lodDataGc2);

    // LODデータをまとめあげる
    LODMediator0 lodMediator0 = appMediator.getLodMediator0();
    // Registers the new LODMediator1 with LODMediator0 so its data takes part in view-driven
    // loading, then adds a tree node named after the file name without its extension.
    LODMediator1 lodMediator1 = new LODMediator1(lodDataGc1, nLevelCount, lodMediator0, appMediator);
    lodMediator0.addLodMediator1(lodMediator1);

    // OperationTreeNodeを追加する
    String nodeName = StringUtil.getBodyName(file.getName());
    DataManager dataManager = appMediator.getDataManager();
    dataManager.addLodNode(lodMediator1.createOperationTree(
          nodeName
        , lodMediator0
        , dataManager.getDefaultTreeModel()));
  }

  private LODDataGc2 process3(File fFile, File[] fLevelFolder) {
    return LODDataGc2.createLodDataGc2(fFile, fLevelFolder, appMediator);
  }

}
