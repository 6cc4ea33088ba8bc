/*
 * Builds short two-point contour segments that close gaps at loose contour ends, either by joining
 * one user-selected end to its nearest partner or by pairing many road-side ends in a batch. Both
 * public methods first load every loaded DM data set into a HoriChecker sized from the union
 * bounding box and the total vertex count. The checker tells whether a point is a loose end, or
 * whether a candidate segment would cross existing lines. Each chosen pair goes to createOne,
 * which records pre-edit state in a shared GeoStateEdit that the caller then ends and registers
 * for undo after redrawing.
 */
package ixdefen.main;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.check.HoriChecker;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**  等高線の作成処理。
 */
public class ContourUtil{
/**
  * 等高線の不整合箇所を繋ぐ短い等高線を作成する
  */
  public static void createConnectContour(DMPolyline dmPolyline, boolean first, int kandan, String menuName, AppMediator appMediator){
    DMData dmData;
    appMediator.getLandReport();
    // Only a contour can be the source; any other element aborts with a warning before the checker
    // is built.
    if(!dmPolyline.isContour()){
      appMediator.showWarningDialog("選択されている要素は等高線ではありません");
      return;
    }
    // 間断区分の点検
    if(kandan < 0 || 9 < kandan){
      // A kandan outside 0 to 9 is logged and forced to 0, so a value of 12 yields an ordinary
      // unbroken line.
      ErrorLog.println("ContourUtil::createConnectContour kandan="+kandan);
      kandan = 0;
    }
    // 現時点での登録済みの等高線を全て取得する
    ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();
    int dmFileCount = dmMediatorList.size();
    // bb starts empty and is enlarged by each file's box; only its X/Y extent becomes the
    // checker's area, and the summed vertex count is passed along with it.
    Rect3d bb = new Rect3d();
    int vertexCount = 0;
    for(int k = 0; k < dmFileCount; k++){
      dmData = dmMediatorList.get(k).getDmData();
      bb.union(dmData.getBoundingBox());
      vertexCount += dmData.getVertexCount(false);
    }
    Rect2d rect2d = new Rect2d(bb.minX, bb.minY, bb.maxX, bb.maxY);
    HoriChecker horiChecker = new HoriChecker(rect2d, vertexCount, true);
    for(int k = 0; k < dmFileCount; k++){
      dmData = dmMediatorList.get(k).getDmData();
      ArrayList<DMPolyline> polylineList = dmData.getPolylineList();
      int polylineCount = polylineList.size();
      Object[] objects = polylineList.toArray();
      for(int j = 0; j < polylineCount; j++){
        DMPolyline eachPolyline = (DMPolyline)objects[j];
        // Deleted polylines and non-contours are left out, so their vertices neither create nor
        // hide a loose end.
        if(eachPolyline.isDeleted()) continue;
        if(eachPolyline.isContour()){
          horiChecker.addPolyline(eachPolyline.getCount(), eachPolyline.getX(), eachPolyline.getY(), eachPolyline.getZ(), eachPolyline);
        }
      }
    }
    // 選択した点の点座標を取得する
    double[] x = dmPolyline.getX();
    double[] y = dmPolyline.getY();
    double[] z = dmPolyline.getZ();
    double startX, startY, startZ;
    // first picks the starting vertex and otherwise the last, so a five-vertex line uses index 4.
    if(first){
      startX = x[0];
      startY = y[0];
      startZ = z[0];
    }
    else{
      int count = dmPolyline.getCount();
      startX = x[count - 1];
      startY = y[count - 1];
      startZ = z[count - 1];
    }
    // 選択した点が、等高線が切れている点かを確認する
    if(!horiChecker.isTerminalPoint(startX, startY)){
      appMediator.showWarningDialog("選択されている点が、等高線が切れている点ではありません");
      return;
    }
    // 選択した点に対して、最短の接続点と結合する
    double minDist = Double.POSITIVE_INFINITY;
    double sqrdist;
    DMPolyline minPolyline = null;
    double minX = 0, minY = 0;
    for(int k = 0; k < dmFileCount; k++){
      dmData = dmMediatorList.get(k).getDmData();
      ArrayList<DMPolyline> polylineList = dmData.getPolylineList();
      int polylineCount = polylineList.size();
      Object[] objects = polylineList.toArray();

      for(int j = 0; j < polylineCount; j++){
        DMPolyline eachPolyline = (DMPolyline)objects[j];
        // The selected line itself is skipped, so its own other end can never be chosen as the
        // partner.
        if(eachPolyline==dmPolyline) continue;
        if(eachPolyline.isDeleted()) continue;
        if(eachPolyline.isContour()){
          int count = eachPolyline.getCount();
          if(count <= 0) continue;
          // Heights are compared with exact double equality against the candidate's first vertex,
          // so 10.0 and 10.0000001 are treated as different contours.
          if(eachPolyline.getZ()[0] != startZ) continue;
          double x1[] = eachPolyline.getX();
          double y1[] = eachPolyline.getY();
          // Both ends of each candidate are tested; the strict less-than means that on equal
          // distances the first end found wins.
          if(horiChecker.isTerminalPoint(x1[0], y1[0])){
            double dx = startX - x1[0];
            double dy = startY - y1[0];
            sqrdist = dx*dx+dy*dy;
            if(sqrdist < minDist){
              minDist = sqrdist;
              minPolyline = eachPolyline;
              minX = x1[0];
              minY = y1[0];
            }
          }
          if(horiChecker.isTerminalPoint(x1[count - 1], y1[count - 1])){
            double dx = startX - x1[count - 1];
            double dy = startY - y1[count - 1];
            sqrdist = dx*dx+dy*dy;
            if(sqrdist < minDist){
              minDist = sqrdist;
              minPolyline = eachPolyline;
              minX = x1[count - 1];
              minY = y1[count - 1];
            }
          }
        }
      }
    }
    // minPolyline stays null when no loose end at the same height exists in any file.
    if(minPolyline == null){
      appMediator.showWarningDialog("同一標高値で、接続する相手の等高線が見つかりませんでした");
      return;
    }
    Vector3d offsetVector = appMediator.getOffsetVector();
    GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
    final GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, menuName);
    // The new segment runs from the selected end to the nearest partner end, at startZ, with the
    // checked kandan value.
    createOne(startX, startY, startZ, minX, minY, kandan, dmPolyline, geoStateEdit, appMediator);
    // 描画を更新
    appMediator.updateDraw();
    // 状態を編集の後として編集可能フラグを設定
    geoStateEdit.end();
    // アンドウ可能状態にする
    appMediator.addUndoableEdit(geoStateEdit, true);
  } // createConnectContour()
/**
  * 道路間に等高線を作成する。
  * @param arrayList1 端点を持つ等高線の一覧
  * @param arrayList2 各端点の座標一覧
  * @param maxInterval　接続する最大間隔
  * @param checkInfoP 作成した等高線の情報が追加される
  * @return 作成された等高線の数
  */
  public static int createRoadContour(ArrayList arrayList1, ArrayList arrayList2, double maxInterval,
                                      CheckInfo checkInfoP, String menuName, AppMediator appMediator){
    // arrayList1 and arrayList2 are parallel: entry i of the first is the polyline that owns the
    // Point3d end at entry i of the second.
    DMData dmData;
    // 端点が２点以上なければ接続できない
    int count = arrayList1.size();
    // With fewer than two ends, 0 is returned before any edit object is made or anything is
    // redrawn.
    if(count < 2) return 0;
    // 登録済みの全要素を取得する
    ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();
    int dmFileCount = dmMediatorList.size();
    Rect3d bb = new Rect3d();
    int vertexCount = 0;
    for(int k = 0; k < dmFileCount; k++){
      dmData = dmMediatorList.get(k).getDmData();
      bb.union(dmData.getBoundingBox());
      vertexCount += dmData.getVertexCount(false);
    }
    Rect2d rect2d = new Rect2d(bb.minX, bb.minY, bb.maxX, bb.maxY);
    HoriChecker horiChecker = new HoriChecker(rect2d, vertexCount, true);
    for(int k = 0; k < dmFileCount; k++){
      dmData = dmMediatorList.get(k).getDmData();
      ArrayList<DMPolyline> polylineList = dmData.getPolylineList();
      int polylineCount = polylineList.size();
      Object[] objects = polylineList.toArray();
      for(int j = 0; j < polylineCount; j++){
        DMPolyline eachPolyline = (DMPolyline)objects[j];
        // Unlike createConnectContour, every non-deleted polyline goes into the checker, not only
        // contours, so crossing tests also see roads and other features.
        if(eachPolyline.isDeleted()) continue;
        horiChecker.addPolyline(eachPolyline.getCount(), eachPolyline.getX(), eachPolyline.getY(), eachPolyline.getZ(), eachPolyline);
      }
    }
    // 最短の接続点と結合し、新しい等高線を作成する
    Vector3d offsetVector = appMediator.getOffsetVector();
    GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
    final GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, menuName);
    double sqrdist, dx, dy;
    // The limit is squared to match the squared distances, so a maxInterval of 5.0 becomes 25.0.
    double maxIntervalSquare = maxInterval*maxInterval;
    Object[] polyline = arrayList1.toArray();
    Object[] point = arrayList2.toArray();
    Point3d pt1, pt2;
    Object line1;
    DMPolyline joinPolyline;
    // removedFlag marks ends that are already paired, so each end is joined at most once.
    boolean removedFlag[] = new boolean[count];
    int createCount = 0;
    // Greedy pairing: each unpaired end j takes the nearest later unpaired end at the same height
    // on a different polyline, so the last index can only ever be a partner.
    for(int j = 0; j < count - 1; j++){
      if(removedFlag[j]) continue; // 既に接続先が決定されている。
      pt1 = (Point3d)point[j];
      line1 = polyline[j];
      // If no candidate qualifies, minDistance stays infinite and the limit test below skips j, so
      // the default kk of 0 is never used.
      int kk = 0;
      double minDistance = Double.POSITIVE_INFINITY;
      for(int k = j + 1; k < count; k++){
        if(removedFlag[k]) continue; // 既に接続先が決定されている。
        if(line1 == polyline[k]) continue; // 同一線分には接続しない。
        pt2 = (Point3d)point[k];
        if(pt1.z != pt2.z) continue; // 標高値が一致しなければ接続しない。
        dx = pt2.x - pt1.x;
        dy = pt2.y - pt1.y;
        sqrdist = dx*dx+dy*dy;
        if(sqrdist < minDistance){
          minDistance = sqrdist;
          kk = k;
        }
      }
      // Only greater-than is rejected, so ends lying exactly maxInterval apart (squared 25.0
      // against 25.0) are still joined.
      if(minDistance > maxIntervalSquare) continue;
      pt2 = (Point3d)point[kk];
      // A segment that crosses existing lines is rejected; j is then left unjoined, because later
      // passes only look at higher indices.
      if(horiChecker.isSegmentIntersect(pt1.x, pt1.y, pt2.x, pt2.y, true, null)) continue;
      removedFlag[j] = true;
      removedFlag[kk] = true;
      // 現在接続していないので接続できる。
      DMPolyline basePolyline = (DMPolyline)polyline[j];
      // These segments always get kandan 1, which matches the message written for each one below.
      joinPolyline = createOne(pt1.x, pt1.y, pt1.z, pt2.x, pt2.y, 1, basePolyline, geoStateEdit, appMediator);
      // The new line is added to the checker, so later candidate segments that would cross it are
      // rejected.
      horiChecker.addPolyline(joinPolyline.getCount(), joinPolyline.getX(), joinPolyline.getY(), joinPolyline.getZ(), joinPolyline);
      createCount++;
      // The midpoint is the reported location; ends (0,0) and (4,2) give (2,1), and the message
      // prints y before x.
      double x = (pt1.x + pt2.x)/2.0;
      double y = (pt1.y + pt2.y)/2.0;
      double z = pt1.z;
      checkInfoP.addInfo(createCount,
                         "真幅道路間に作成した等高線(間断区分=1) ("+Fmt.fmt(y,3)+", "+Fmt.fmt(x,3)+", "+Fmt.fmt(z,3)+")",
                         joinPolyline, new Point3d(x,y,z));
    }
    // When no line was made, nothing is redrawn and no undo step is added.
    if(createCount > 0){
      // 描画を更新
      appMediator.updateDraw();
      // 状態を編集の後として編集可能フラグを設定
      geoStateEdit.end();
      // アンドウ可能状態にする
      appMediator.addUndoableEdit(geoStateEdit, false);
    }
    return createCount;
  } // createRoadContour()
/**
  * 新しい等高線を１本作成する。
  * @param x1 等高線始点の X 座標
  * @param y1 同 Y 座標
  * @param z 共通座標値
  * @param x2 等高線終点の X 座標
  * @param y2 同 Y 座標
  * @param kandan 間断区分
  * @param basePolyline 新しく作成される等高線の基になる線分
  * @param geoStateEdit アンドウ用の編集状態
  * @return 作成された等高線
  */
  private static DMPolyline createOne(double x1, double y1, double z,
                                      double x2, double y2, int kandan, DMPolyline basePolyline,
                                      GeoStateEdit geoStateEdit, AppMediator appMediator){
    DMData dmData;
    DMPolyline orglPolyline;
    // 新しい線分と交差する既存の要素をさがす
    double[] x = new double[2];
    double[] y = new double[2];
    double[] z1 = new double[2];
    x[0] = x1;
    y[0] = y1;
    z1[0] = z;
    x[1] = x2;
    y[1] = y2;
    z1[1] = z;
    Polyline3d newPolyline = new Polyline3d(2, x, y, z1);
    boolean isSplitFlag;
    ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();

    int dmFileCount = dmMediatorList.size();
    for(int k = 0; k < dmFileCount; k++){
      dmData = dmMediatorList.get(k).getDmData();
      ArrayList<DMPolyline> polylineList = dmData.getPolylineList();
      int polylineCount = polylineList.size();
      Object[] objects = polylineList.toArray();
      for(int j = 0; j < polylineCount; j++){
        orglPolyline = (DMPolyline)objects[j];
        if(orglPolyline.isDeleted()) continue;
        // The first call, with true and no target, is used only as a crossing test here; when it
        // reports a crossing, the line's state is stored before the second call changes it, so
        // undo restores the unmodified line.
        if(orglPolyline.insertOn2D(x1, y1, z, x2, y2, z, true, null)){
          // 線分が既存の要素と交差する時、交点を双方に挿入する
          orglPolyline.storeState(geoStateEdit.getPreState()); // undo 処理のため
          orglPolyline.insertOn2D(x1, y1, z, x2, y2, z, false, newPolyline);
          orglPolyline.roundMapPlace(true);
        }
      }
    }
    // The height is set again after the insertions; rounding and removeSamePoint then collapse a
    // crossing point that lands on an end after rounding.
    newPolyline.setZ(z);
    newPolyline.roundMapPlace();
    // 同一座標の点を削除する
    newPolyline.removeSamePoint();
    // 属性をコピーして新しい等高線を作成する
    Vector3d offsetVector = appMediator.getOffsetVector();
    // The clone carries the base line's attributes, and then its geometry and hidden kind are
    // replaced.
    DMPolyline joinPolyline = (DMPolyline)basePolyline.clone();
    joinPolyline.setPolyline(newPolyline);
    joinPolyline.setHiddenKind(kandan, false);
    // Any nonzero kandan marks the line as split for the scene display.
    isSplitFlag = (kandan != 0);
    joinPolyline.getSceneType();
    DMColorTable dmColorTable = basePolyline.getDmData().getDmColorTable();
    DMScene dmScene = basePolyline.getDmScene();
    // A display proxy is built only when the base line has a scene; otherwise the line exists only
    // in the data.
    if(dmScene != null){
      joinPolyline.setLinesProxy(dmScene.addPolyline(newPolyline.size(), newPolyline.getX(), newPolyline.getY(), newPolyline.getZ(), 0.0,
                                               basePolyline.getClassCode(), 3, isSplitFlag, dmColorTable, offsetVector));
      joinPolyline.setDmScene(dmScene);
    }
    // 基になる線分を含むデータに追加する
    for(int k = 0; k < dmFileCount; k++){
      dmData = dmMediatorList.get(k).getDmData();
      if(dmData.addElement(joinPolyline, basePolyline)) break;
    }
    // 編集前は削除状態として記録する
    joinPolyline.setDeleted(true);
    joinPolyline.storeState(geoStateEdit.getPreState());
    joinPolyline.setDeleted(false);
    return joinPolyline;
  } // createOne()

} // ContourUtil
