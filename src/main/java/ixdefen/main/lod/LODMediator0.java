/*
 * Keeps a list of LODMediator1 entries and passes each request on to every entry in list order:
 * view-driven loading, memory release, section processing, 2D painting, altitude lookup, picking
 * and boundary extraction. processDisplay0 starts a background thread. That thread copies the list
 * under its lock and frees memory first when MemoryUtil reports a shortage. It then asks each
 * entry to load for the clicked point and the current detail ratio, frees memory again, and writes
 * load counts and JVM memory figures to the status bar. The volatile loading flag is tested and
 * set inside synchronized(this), so only one load runs at a time. Static methods also build the
 * tool, creation, analysis and 3D-conversion menus.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.swing.JMenu;
import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.ContourCreateSaveAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dem.DEMDiffElevFromDemAction;
import ixdefen.main.dm.DMDiffPoint2LodAction;
import ixdefen.main.dm.DMDiffPoly2LodAction;
import ixdefen.main.fgd.FGDBldADemToShpAction;
import ixdefen.main.shp.SHPBillboardAction;
import ixdefen.main.shp.SHPQueryValueAction;
import ixdefen.main.shp.SHPTo3DAction;
import ixdefen.swing.ColorSetting2D;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.MemoryUtil;
import ixdefen.util.OptOpt;

public class LODMediator0 {

  /**
   * Prefix for the per-level folder names beside a .gc1 file; LODReadGc1Action appends the level
   * index, giving LEVEL-0, LEVEL-1 and so on.
   */
  static final String LOD_FOLDER_PREFIX = "LEVEL-";
  static final String EXTENSION_GC1 = "gc1";
  /**
   * Extension of the tile files that are collected from the LEVEL-0 folder when a .gc1 file is
   * opened.
   */
  static final String EXTENSION_GC2 = "gc2";
  private static final double LOD_DETAIL_BASE = 100;
  private static final int DECIMAL_PLACE = 3;

  /**
   * Registered entries; add and remove lock on this list, and processDisplay1 copies it under the
   * same lock.
   */
  private ArrayList arrayListLodMediator1 = new ArrayList(10);
  /**
   * Detail ratio passed to each entry for loading and painting; setLodDetail replaces it with 2 to
   * an integer power, so the starting 30, which is no such power, makes the first setLodDetail
   * call always take effect.
   */
  private double ratioLodDetail = 30.;
  /**
   * True while processDisplay1 is working; volatile so the quick check in processDisplay0 sees the
   * current value from any thread.
   */
  private volatile boolean loading;
  private AppMediator appMediator;

  public LODMediator0(AppMediator appMediator) {
    this.appMediator = appMediator;
  }

  // ------------------------------
  // 作成
  // ------------------------------

  void addLodMediator1(LODMediator1 lodMediator1) {
    // Locks the list so an add cannot interleave with the copy taken in processDisplay1.
    synchronized (arrayListLodMediator1) { arrayListLodMediator1.add(lodMediator1); }
  }

  // ------------------------------
  // クリック時,マウスアップ時に呼び出す
  // ------------------------------

  public void processDisplay0(Point3d point3d) {

    // Returns early outside 3D view, during a running load, or with nothing registered; the
    // loading test here is only a fast path, and processDisplay1 checks it again under a lock.
    if (!appMediator.isView3D()) return;
    if (loading) return;
    if (arrayListLodMediator1.isEmpty()) return;

    Runnable runnable = new Runnable() {
      public void run() {
        processDisplay1(point3d);
      }
    };
    // The load runs on a new thread so the caller returns at once; extra threads started during a
    // load stop at the locked check.
    new Thread(runnable).start();
  }

  private void processDisplay1(Point3d point3d) {
    // Test-and-set under synchronized(this), so two threads that both passed processDisplay0
    // cannot both start loading.
    synchronized (this) {
      if (loading) return;
      loading = true;
    }
    try {

      LandFrame landFrame = appMediator.getLandFrame();
      TrunkScene trunkScene = appMediator.getTrunkScene();
      Transform3D worldToScreen = trunkScene.getWorldToScreen();
      landFrame.setCursor( new Cursor(Cursor.WAIT_CURSOR));
      appMediator.messageToStatusbar("loading...");

      ArrayList arrayListLodMediator1;
      // Works on a copy so that entries added or removed during the load do not shift the loops
      // below.
      synchronized (this.arrayListLodMediator1) {
        arrayListLodMediator1 = new ArrayList(this.arrayListLodMediator1);
      }
      int size = arrayListLodMediator1.size();

      // まず解放する
      if (!MemoryUtil.hasEnoughMemory()) {
        // Only when memory is short are entries asked to release data before loading, using
        // freeMemory(false).
        for (int i = 0; i < size; i++) {
          LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
          lodMediator1.freeMemory(false);
        }
      }

      // 次に読み込む
      for (int i = 0; i < size; i++) {
        LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
        // Gives every entry the same point, world-to-screen transform and detail ratio.
        lodMediator1.processDisplay(point3d, worldToScreen, ratioLodDetail);
      }
      // A second release pass with freeMemory(true) runs after all entries have loaded.
      for (int i = 0; i < size; i++) {
        LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
        lodMediator1.freeMemory(true);
      }

      // ステータスバーに出力
      int[] loadCount = new int[100];
      StringBuffer sb = new StringBuffer();

      sb.append("load ");
      for (int i = 0; i < size; i++) {
        LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
        lodMediator1.getLoadCount(loadCount);
        LODDataGc1 lodDataGc1 = lodMediator1.getLodDataGc1();
        if (lodDataGc1 != null) sb.append(
          lodDataGc1.getLoadStatus());
      }

      StringBuffer sb2 = new StringBuffer();
      int sum = 0;
      // Stops at the first zero slot; e.g. counts {5,3,0,2} build ",1=5,2=3" with sum 8, and the
      // insert below turns that into " sum=8,1=5,2=3".
      for (int i = 0; i < loadCount.length; i++) {
        if (loadCount[i] != 0) {
          sb2.append(","+(i+1)+"="+loadCount[i]);
          sum += loadCount[i];
        }
        else break;
      }
      sb2.insert(0," sum="+sum);
      sb.append(sb2);

      // メモリ状況 (MB単位)
      Runtime runtime = Runtime.getRuntime();
      // Byte counts are divided by 1024*1024 to give MB; used memory is total minus free, e.g.
      // total 512 and free 200 print use=312.
      double totalMb = runtime.totalMemory() / (1024. * 1024.);
      double freeMb = runtime.freeMemory() / (1024. * 1024.);
      double maxMb = runtime.maxMemory() / (1024. * 1024.);
      sb.append(" memory use="+(int)(totalMb - freeMb)+" free="+(int)freeMb
                +" total="+(int)totalMb+" max="+(int)maxMb+" MB");

      appMediator.messageToStatusbar(sb.toString());

      appMediator.updateMemoryStatus();

    }
    catch (OutOfMemoryError err) {
      // On running out of memory, every entry and its LODDataGc1 are released; the field list is
      // used because the local copy exists only inside the try block.
      ErrorLog.println("LODMediator0::processDisplay1 OutOfMemoryError");
      int size = arrayListLodMediator1.size();
      for (int i = 0; i < size; i++) {
        LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
        lodMediator1.freeMemory(false);
        LODDataGc1 lodDataGc1 = lodMediator1.getLodDataGc1();
        if (lodDataGc1 != null) lodDataGc1.freeMemory();
      }
    }
    finally {
      // Restores the cursor and clears loading whatever the outcome, so a later click can start a
      // new load.
      appMediator.getLandFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      loading = false;
    }
  }

  /**
   * Performs the same cleanup as the out-of-memory path: freeMemory(false) on each entry, plus its
   * LODDataGc1 when one is present.
   */
  public void freeMemory() {
    int size = arrayListLodMediator1.size();
    for (int i = 0; i < size; i++) {
      LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
      lodMediator1.freeMemory(false);
      LODDataGc1 lodDataGc1 = lodMediator1.getLodDataGc1();
      if (lodDataGc1 != null) lodDataGc1.freeMemory();
    }
  }

  /**
   * Hands the same rect3d to each entry to widen, so that after the loop it covers all registered
   * data.
   */
  public void expandDataBox(Rect3d rect3d) {
    int size = arrayListLodMediator1.size();
    for (int i = 0; i < size; i++) {
      LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
      lodMediator1.expandDataBox(rect3d);
    }
  }

  public int size() {
    return arrayListLodMediator1.size();
  }

  void closeLodDataGc1(LODDataGc1 lodDataGc1) {
    Chk.wrt("LODMediator0::closeLodDataGc1 invoked");
  }

  // ------------------------------
  // 詳細度を設定
  // ------------------------------

  public void setLodDetail(int number) {
    // Detail level n maps to ratio 2^n, e.g. 3 gives 8.0 and -1 gives 0.5; an unchanged ratio
    // returns without reloading or redrawing.
    double newRatio = Math.pow( 2., number);
    if (newRatio == ratioLodDetail) return;
    ratioLodDetail = newRatio;
    // In 3D the reload is anchored at reference point 0; otherwise only a 2D redraw is requested.
    if (appMediator.isView3D()) {
      Point3d point3d = appMediator.getReferencePoint(0);
      processDisplay0(point3d);
    }
    else {
      appMediator.draw2D();
    }
  }

  // ------------------------------
  // 断面関連
  // ------------------------------

  public int processSection(int pointCount
                            ,double[] east
                            ,double[] north
                            ,PolylineProcessable polylineProcessable) {

    // Adds up the counts each entry returns for the same polyline, which is given as pointCount
    // east and north values.
    int count = 0;
    int size = arrayListLodMediator1.size();
    for (int i = 0; i < size; i++) {
      LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
      int count2 = lodMediator1.processSection(pointCount, east, north, polylineProcessable);
      count += count2;
    }
    return count;
  }

  // ------------------------------
  // メニュー作成
  // ------------------------------

  public static JMenu createMenuTool(
      boolean addSectionAction
      , AppMediator am
      , boolean addContourAction ) {

    JMenu jMenu = new JMenu("ツール");

    // シェープ
    jMenu.add(new SHPQueryValueAction("シェープ 地物リストアップ", am));
    jMenu.add(new SHPBillboardAction(true,"シェープ ラベル表示",am));
    jMenu.addSeparator();

    // 測定
    jMenu.add(new LODDataNodeAction("参照点の傾斜と標高差", am));
    jMenu.add(new LODDataNodeAction("ポリラインによる断面", am));
    jMenu.add(new LODPolygonVolume1Action(am));
    jMenu.add(new LODDataNodeAction("ポリゴン内の堆積・侵食", am));
    // Each optional group below is preceded by a separator and appears only when its OptOpt flag
    // or addContourAction is set.
    if (OptOpt.optionSaveSection()) {
      jMenu.addSeparator();
      jMenu.add(new LODSectionSaveAction(true,am));
    }
    if (OptOpt.optionCecnetCoJp()) {
      jMenu.addSeparator();
      jMenu.add(new LODVisibleCheckAction(true,am));
      jMenu.add(new LODVisibleCheck2Action(am));
    }

    if (OptOpt.optionHokkaiJp()) {
      jMenu.addSeparator();
      jMenu.add(new DEMDiffElevFromDemAction(am));
      jMenu.add(new FGDBldADemToShpAction(true, am));
    }

    // DMに関する測定
    if (addContourAction) {
      jMenu.addSeparator();
      jMenu.add(new ContourCreateSaveAction(am));
      jMenu.add(new DMDiffPoint2LodAction(am));
      jMenu.add(new DMDiffPoly2LodAction(am));
    }

    return jMenu;
  }

  public static JMenu createMenuCreate(AppMediator am) {

    JMenu jMenu = new JMenu("LODデータ作成");

    jMenu.add(new LODConvertPoint2SimAction(true, am));
    jMenu.add(new LODConvertSheet2PntAction(true, am));
    jMenu.add(new LODConvertPnt2LodAction(true, am));
    jMenu.add(new LODConvertLod2DiffAction(am));

    return jMenu;
  }

  public static JMenu createMenuAnalyze(AppMediator am) {

    JMenu jMenu = new JMenu("LODデータ解析");
    jMenu.add(new LODDataNodeAction("点の密度(矩形別)", am));
    jMenu.add(new LODDataNodeAction("点の密度(ポリゴン内)", am));
    jMenu.add(new LODSimDifferenceAction(am));

    return jMenu;
  }

  public static JMenu createMenuFile3D(AppMediator am) {
    JMenu jMenu = new JMenu("ファイル3次元化");
    jMenu.add(new SHPTo3DAction(am));
    return jMenu;
  }

  // ------------------------------
  // LODMediator1の配列を返す
  // ------------------------------

  public LODMediator1[] getLodMediator1() {
    int size = arrayListLodMediator1.size();
    // Returns null rather than an empty array when nothing is registered, so callers must check
    // for null.
    if (size == 0) return null;
    LODMediator1[] lodMediator1 = new LODMediator1[size];
    for (int i = 0; i < size; i++) {
      lodMediator1[i] = (LODMediator1)arrayListLodMediator1.get(i);
    }
    return lodMediator1;
  }

  public void processAltitudeDifference(Point3d point3d) {
    LODDataNodeAction.processAltitudeDifference(point3d, this,appMediator);
  }

  public void deleteLodMediator1(String nodeName) {

    int size = arrayListLodMediator1.size();
    if (size == 0) {
      ErrorLog.println("LODMediator0::deleteLodMediator1 zero size");
      return;
    }

    for (int i = 0; i < size; i++) {
      LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
      // Only the first entry whose node name equals nodeName is torn down and removed; if none
      // matches, the failure is logged after the loop.
      if (lodMediator1.getNodeName().compareTo(nodeName) != 0) continue;

      lodMediator1.tearDown(appMediator.getDataManager().getDefaultTreeModel());
      synchronized (arrayListLodMediator1) { arrayListLodMediator1.remove(i); }
      // Returning right after the removal keeps the index loop from reading past the shortened
      // list.
      return;
    }
    ErrorLog.println("LODMediator0::deleteLodMediator1 fail");
  }

  // ------------------------------
  // テクスチャ描画
  // ------------------------------

  public void processPaint2D(
        boolean paintTexture
      , boolean paintFont
      , Rect2d rect2dClip
      , ColorSetting2D colorSetting2D
      , double[][] horizontal
      , Graphics2D g2d
      , ScrollViewToWorld scrollViewToWorld
      , ImageObserver imageObserver ) {

    // Sets a 12-point DialogInput font once, for all entries, when labels are to be drawn.
    if (paintFont) {
      Font font = new java.awt.Font("DialogInput",
                              java.awt.Font.PLAIN, 12);
      g2d.setFont(font);
    }

    // 各ＬＯＤを描画する
    int size = arrayListLodMediator1.size();

    for (int i = 0; i < size; i++) {
      LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
      // && binds before ||, so an entry is painted when fonts are requested, or when textures are
      // requested and it has one; e.g. textures only, on an entry without a texture, skips that
      // entry.
      if (paintTexture && lodMediator1.hasTexture() || paintFont) {
        lodMediator1.processPaint2D(paintTexture, paintFont, rect2dClip, colorSetting2D,
                              horizontal, ratioLodDetail, g2d, scrollViewToWorld, imageObserver);
      }
    } // loop of arrayListLodMediator1

  }

  // ------------------------------
  // TIN を有するかどうか
  // ------------------------------

  public boolean hasTin() {
    int size = arrayListLodMediator1.size();
    for (int i = 0; i < size; i++) {
      LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
      if (lodMediator1.hasTin() ) return true;
    }
    return false;
  }

  // ------------------------------
  // LOD から標高値を得る
  // 戻り値は条件を満たすかどうかのboolean
  // ------------------------------

  public boolean getAltitude(Point3d point3d, boolean isVisibleTin) {
    // The first entry that answers replaces z, and later answers raise it only if higher; e.g.
    // answers 12.5 and 14.0 give 14.0 whatever z came in. With no answer, point3d is left
    // untouched and false is returned.
    boolean get = false;
    int size = arrayListLodMediator1.size();
    for (int i = 0; i < size; i++) {
      LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
      boolean hasTin = lodMediator1.hasTin();
      if (!hasTin) continue;
      if (isVisibleTin && !lodMediator1.isVisibleTin()) continue;

      // Each entry is queried with a fresh probe point, so one entry's result cannot affect the
      // next query.
      Point3d point3d3 = new Point3d(point3d.x,point3d.y,-999.);
      if (lodMediator1.getAltitude(point3d3, false)) {
        if (get) {
        if (point3d3.z > point3d.z) point3d.z = point3d3.z;
        }
        else {
          point3d.z = point3d3.z;
          get = true;
        }
      }
    }
    return get;
  }


  // ------------------------------
  // 選んだ座標で最も高い標高点を返す
  // ------------------------------

  public Point3d processPick(double px, double py, double p0, boolean sameAssert) {

    // Stays null when sameAssert is true or when no TIN entry returns an altitude at (px,py);
    // otherwise it holds the probe point with the highest z.
    Point3d point3dRet = null;

    if (!sameAssert) {
      int size = arrayListLodMediator1.size();
      for (int i = 0; i < size; i++) {
        LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
        if (!lodMediator1.hasTin()) continue;

        Point3d point3d3 = new Point3d(px,py,0.);
        if (lodMediator1.getAltitude(point3d3, false)) {
          if (point3dRet == null) point3dRet = point3d3;
          else if (point3d3.z > point3dRet.z) point3dRet = point3d3;
        }
      }
    }

    return point3dRet;
  }

  // ------------------------------
  // tinTinBoundary
  // ------------------------------

  public Polyline3d[] processTinTinBoundary(
        TriPointTile tpt
      , boolean isJoinNear
      , boolean isClose ) {

    // Returns the first non-null boundary in list order; later entries are not queried.
    int size = arrayListLodMediator1.size();
    for (int i = 0; i < size; i++) {
      LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
      Polyline3d[] poly3d = lodMediator1.processTinTinBoundary(tpt, isJoinNear, isClose);
      if (poly3d != null) return poly3d;
    }

    Chk.wrt("LODMediator0::processTinTinBoundary return null");
    return null;
  }

  // ------------------------------
  // TriPoint キャッシュを解放する
  // ------------------------------

  public void freeTriPointCache() {

    Chk.wrt("LODMediator0::freeTriPointCache called");

    int size = arrayListLodMediator1.size();
    for (int i = 0; i < size; i++) {
      LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
      lodMediator1.freeTriPointCache();
    }

  }

}
