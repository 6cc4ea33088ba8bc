package ixdefen.geometry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;

/**
 * 多角形クラス PolygonOutside の配列を取り扱う静的メソッドを持つ.
 * 
 */
public class PolygonOutsideUtil{
  /** 配列内で面積最大の PolygonOutside を返す. 
   * @param  polygonOutside0 処理対象の PolygonOutside
   * @return 面積最大の PolygonOutside
   *         polygonOutside0==null のとき, null
   */
  public static PolygonOutside selectMaxArea(PolygonOutside[] polygonOutside0){
    if(polygonOutside0==null){
      ErrorLog.println("PolygonOutsideUtil::selectMaxArea null polygonOutside0");
      return null;
    }
    if(polygonOutside0.length==0) return null;
    PolygonOutside polygonOutsideMax=polygonOutside0[0];
    // On equal areas the earlier element wins, because only a strictly larger area replaces it.
    double areaMax=polygonOutside0[0].getArea();
    for(int ii=1; ii<polygonOutside0.length; ii++){
      double areaTmp=polygonOutside0[ii].getArea();
      if(areaTmp>areaMax){
        areaMax=areaTmp;
        polygonOutsideMax=polygonOutside0[ii];
      }
    }
    return polygonOutsideMax;
  }
  /** ２次元面積が areaMin より大きな PolygonOutside の配列を返す. 
   * @param  polygonOutside0 処理対象の PolygonOutside
   * @param  areaMin 面積の下限値
   * @return ２次元面積が areaMin より大きな PolygonOutside の配列
   */
  public static PolygonOutside[] selectNotVertical(PolygonOutside[] polygonOutside0, double areaMin){
    if(polygonOutside0==null){
      ErrorLog.println("PolygonOutsideUtil::selectNotVertical null polygonOutside0");
      return null;
    }
    ArrayList list=new ArrayList(polygonOutside0.length);
    // The test is strict: a 2D area equal to areaMin is dropped. With areaMin 0, polygons with
    // zero 2D area are excluded.
    for(int ii=0; ii<polygonOutside0.length; ii++) if(polygonOutside0[ii].getArea2D()>areaMin) list.add(polygonOutside0[ii]);
    if(list.isEmpty()){
      Chk.wrt("PolygonOutsideUtil::selectNotVertical return null");
      return null;
    }
    PolygonOutside[] polygonOutside1=systemArraycopy(list);
    Chk.wrt("PolygonOutsideUtil::selectNotVertical polygonOutside1.length = "+polygonOutside1.length);
    return polygonOutside1;
  }
  /** 多角形の配列から三角形点群を作成する.
   * @param  polygonOutside0 入力となる多角形の配列
   * @return 作成した TriPointTile
   */
  public static TriPointTile createTriPointTile(PolygonOutside[] polygonOutside0){
    if(polygonOutside0==null || polygonOutside0.length==0){
      ErrorLog.println("PolygonOutsideUtil::createTriPointTile null polygonOutside0");
      return null;
    }
    TriPointTile[] triPointTile=new TriPointTile[polygonOutside0.length];
    for(int ii=0; ii<polygonOutside0.length; ii++){
      triPointTile[ii]=polygonOutside0[ii].createTriPointTile();
      if(triPointTile[ii]==null) Chk.wrt("PolygonOutsideUtil::createTriPointTile null for ii="+ii);
    }
    // Null tiles are only logged and are still passed to createMerged in their slots.
    return TriPointTile.createMerged(triPointTile);
  }

  /** 多角形の配列の内周の Polyline3d のみから三角形点群を作成する.
   * createTriPointTile()と異なり、外周のデータは加えない
   * @param  polygonOutside0 入力となる多角形の配列
   * @return 作成した TriPoint の配列, 内周が無いとき null
   */
  public static TriPoint[] createTriPointFromHole(PolygonOutside[] polygonOutside0){
    ArrayList triPointAL=null;
    for(int ii=0; ii<polygonOutside0.length; ii++){
      TriPointTile triPointTile=createTriPointTileFromHole(polygonOutside0[ii]);
      if(triPointTile==null) continue;
      TriPoint[] triPoint1=triPointTile.getTriPointArray();
      // The list is created lazily at ten times the first tile's point count. Null is returned if
      // no polygon has a hole.
      if(triPointAL==null) triPointAL=new ArrayList(triPoint1.length*10);
      for(int jj=0; jj<triPoint1.length; jj++) triPointAL.add(triPoint1[jj]);
    }
    if(triPointAL==null || triPointAL.size()==0) return null;
    Object[] object=triPointAL.toArray();
    TriPoint[] triPoint=new TriPoint[object.length];
    System.arraycopy(object, 0, triPoint, 0, object.length);
    return triPoint;
  }

  /** 多角形の内周から三角形点群を作成する.
   * createTriPointFromHole()用のサブ
   * @param  polygonOutside 入力となる多角形
   * @return 作成した TriPointTile, 内周が無いとき null
   */
  public static TriPointTile createTriPointTileFromHole(PolygonOutside polygonOutside){
    // With no holes there is nothing to triangulate, so null is returned rather than a tile built
    // from the outer ring.
    int hole=polygonOutside.getInsideSize();
    if(hole==0) return null;
    else{
      // Capacity is one outer ring plus the holes.
      ArrayList polyline3dAL=new ArrayList(hole+1);
      polygonOutside.getPolyline3dAll(polyline3dAL);
      int polyline3dALsize=polyline3dAL.size();
      // Index 0 of the list is skipped, so the array is one shorter than the list.
      Polyline3d[] polyline3d=new Polyline3d[polyline3dALsize-1];
      int kk=0;
      for(int ii=1; ii<polyline3dALsize; ii++){
        polyline3d[kk]=(Polyline3d)polyline3dAL.get(ii);
        // Each hole ring is reversed in place before triangulation.
        polyline3d[kk].reverse();
        kk++;
      }
      return TINUtil.createPolygonTIN(polyline3d, null);
    }
  }

  
  
  /** 多角形の配列から垂直多角形に対応した三角形点群を作成する.
   * @param  polygonOutside0 入力となる多角形の配列
   * @return 作成した TriPoint
   */
  public final static TriPoint[] createVerticalTriPoint(PolygonOutside[] polygonOutside0){
    if(polygonOutside0==null || polygonOutside0.length==0) return null;
    TriPoint[] triPoint0;
    if(polygonOutside0.length==1){
      // The single-polygon path returns the element's result directly, without copying into a new
      // array.
      triPoint0=polygonOutside0[0].createVerticalTriPoint();
      if(triPoint0==null) return null;
      Chk.wrt("PolygonOutsideUtil::createVerticalTriPoint triPoint.length = "+Fmt.insertComma(triPoint0.length));
      return triPoint0;
    }
    ArrayList list=new ArrayList();
    for(int ii=0; ii<polygonOutside0.length; ii++){
      TriPoint[] triPoint=polygonOutside0[ii].createVerticalTriPoint();
      if(triPoint!=null) for(int jj=0; jj<triPoint.length; jj++) list.add(triPoint[jj]);
    }
    // Null is returned, not an empty array, when no polygon yields points.
    if(list.isEmpty()) return null;
    triPoint0=TriPointUtil.systemArraycopy(list);
    Chk.wrt("PolygonOutsideUtil::createVerticalTriPoint triPoint.length = "+Fmt.insertComma(triPoint0.length));
    return triPoint0;
  }

  /** 垂直多角形に対応した三角形点群を作成する.
   * @param  polygonOutside0 入力となる多角形の配列
   * @param  triPointList 作成した TriPoint が格納される ArrrayList
   * @return 格納した TriPoint の数
   */
  public static int createVerticalTriPoint(PolygonOutside[] polygonOutside0, ArrayList triPointList){
    // Points are appended to the caller's list. The return value counts only the points added by
    // this call.
    if(polygonOutside0==null || polygonOutside0.length==0) return 0;
    int triPointSize=0;
    for(int ii=0; ii<polygonOutside0.length; ii++){
      TriPoint[] triPoint=polygonOutside0[ii].createVerticalTriPoint();
      if(triPoint!=null){
        for(int jj=0; jj<triPoint.length; jj++) triPointList.add(triPoint[jj]);
        triPointSize+=triPoint.length;
      }
    }
    return triPointSize;
  }

  /** 垂直多角形に対応した三角形点群を作成する.
   * @param  polygonOutside0 入力となる多角形
   * @param  triPointList 作成した TriPoint が格納される ArrrayList
   * @return 格納した TriPoint の数
   */
  public static int createVerticalTriPoint(PolygonOutside polygonOutside0, ArrayList triPointList){
    if(polygonOutside0==null) return 0;
    int triPointSize=0;
    TriPoint[] triPoint=polygonOutside0.createVerticalTriPoint();
    if(triPoint!=null){
      for(int jj=0; jj<triPoint.length; jj++) triPointList.add(triPoint[jj]);
      triPointSize+=triPoint.length;
    }
    return triPointSize;
  }
  
  
  /** PolygonOutside 配列の面積和を計算する.
   * @param  polygonOutside0 PolygonOutside の配列
   * @return 面積和
   *         polygonOutside0==null のとき 0
   */
  public static double getArea(PolygonOutside[] polygonOutside0){
    if(polygonOutside0==null) return 0.;
    else{
      double areaAll=0.;
      // This sums getArea(), while the filters above use getArea2D(). The two sums can differ.
      for(int ii=0; ii<polygonOutside0.length; ii++) areaAll+=polygonOutside0[ii].getArea();
      return areaAll;
    }
  }

  /** PolygonOutside に含まれる点群情報を出力する.
   * @param  polygonOutside0 点群を持つ PolygonOutside の配列
   * @param  memo メモ文字列
   * @param  info 出力先
   */
  public static void processToCheckInfo(PolygonOutside[] polygonOutside0, String memo, CheckInfo info){
    if(polygonOutside0==null) return;
    if(memo==null) memo="";
    Polyline3d polyline3d;
    for(int ii=0; ii<polygonOutside0.length; ii++){
      polyline3d=polygonOutside0[ii].createPolyline3d();
      Point3d point=polyline3d.createPoint3dSouthWest();
      // The group number is the 1-based array position. The south-west point of each ring is
      // passed as its reference location.
      info.addInfo(ii+1, memo+" 外周 点数="+polyline3d.size(), polyline3d, point, polyline3d);
  
      int insideSize=polygonOutside0[ii].getInsideSize();
      for(int jj=0; jj<insideSize; jj++){
        polyline3d=polygonOutside0[ii].createInsidePolyline3d(jj);
        point=polyline3d.createPoint3dSouthWest();
        info.addInfo(ii+1, memo+" 内周 点数="+polyline3d.size(), polyline3d, point, polyline3d);
      }
    }
  }
  /** PolygonOutside に含まれる点群情報を出力する.
   * @param  polygonOutside0 点群を持つ PolygonOutside の配列
   * @param  groupID GROUP列の数値
   * @param  memo メモ文字列
   * @param  info 出力先
   */
  public static void processToCheckInfo(PolygonOutside[] polygonOutside0, int groupID, String memo, CheckInfo info){
    if(polygonOutside0==null) return;
    for(int ii=0; ii<polygonOutside0.length; ii++) processToCheckInfo(polygonOutside0[ii], groupID, memo, info);
  }
  
  /** PolygonOutside に含まれる点群情報を出力する.
   * @param  polygonOutside0 点群を持つ PolygonOutside
   * @param  groupID GROUP列の数値
   * @param  memo メモ文字列
   * @param  info 出力先
   */
  public static void processToCheckInfo(PolygonOutside polygonOutside0, int groupID, String memo, CheckInfo info){
    if(polygonOutside0==null) return;
    if(memo==null) memo="";
    Polyline3d polyline3d=polygonOutside0.createPolyline3d();
    Point3d point=polyline3d.createPoint3dSouthWest();
    // Every ring of this polygon, outer and inner, is reported under the same groupID.
    info.addInfo(groupID, memo+" 外周 点数="+polyline3d.size(), polyline3d, point, polyline3d);

    int insideSize=polygonOutside0.getInsideSize();
    for(int jj=0; jj<insideSize; jj++){
      polyline3d=polygonOutside0.createInsidePolyline3d(jj);
      point=polyline3d.createPoint3dSouthWest();
      info.addInfo(groupID, memo+" 内周 点数="+polyline3d.size(), polyline3d, point, polyline3d);
    }
  }
  
  /** PolygonOutside 配列を囲む Rect3d を返す.
   * @param  polygonOutside0 PolygonOutside の配列
   * @return 領域を格納した Rect3d
   *         polygonOutside0==null のとき null
   */
  public static Rect3d getRect3d(PolygonOutside[] polygonOutside0){
    if(polygonOutside0==null || polygonOutside0.length==0){
      ErrorLog.println("PolygonOutsideUtil::getRect3d polygonOutside is null");
      return null;
    }
    Rect3d rect3d=new Rect3d();
    // One Rect3d is expanded by each polygon in turn, so it encloses all of them.
    for(int ii=0; ii<polygonOutside0.length; ii++) polygonOutside0[ii].getRect3d(rect3d);
    return rect3d;
  }

  /** PolygonOutside の配列を new して返す.
   * @param  polygonList PolygonOutside を格納する ArrayList
   * @return 圧縮した配列
   */
  public static PolygonOutside[] systemArraycopy(ArrayList polygonList){
    // An empty list gives null rather than an empty array.
    if(polygonList.isEmpty()) return null;
    Object[] polygonOutsideObj=polygonList.toArray();
    PolygonOutside[] polygonOutside1=new PolygonOutside[polygonOutsideObj.length];
    System.arraycopy(polygonOutsideObj, 0, polygonOutside1, 0, polygonOutsideObj.length);
    return polygonOutside1;
  }
  
  /** 全ての Polyline2d の配列を返す.
   * @param  polygonOutside0 PolygonOutside の配列
   * @return Polyline2d の配列
   *         polygonOutside0==null のとき null
   */
  public static Polyline2d[] getPolyline2dAll(PolygonOutside[] polygonOutside0){
    Polyline3d[] polyline0=getPolyline3dAll(polygonOutside0);
    if(polyline0==null) return null;
    Polyline2d[] polyline1=new Polyline2d[polyline0.length];
    for(int ii=0; ii<polyline0.length; ii++) polyline1[ii]=polyline0[ii].createPolyline2d();
    return polyline1;
  }
  
  /** 全ての Polyline3d の配列を返す.
   * @param  polygonOutside0 PolygonOutside の配列
   * @return Polyline3d の配列
   *         polygonOutside0==null のとき null
   */
  public static Polyline3d[] getPolyline3dAll(PolygonOutside[] polygonOutside0){
    if(polygonOutside0==null || polygonOutside0.length==0) return null;
    ArrayList polyline3dList=new ArrayList();
    for(int ii=0; ii<polygonOutside0.length; ii++) polygonOutside0[ii].getPolyline3dAll(polyline3dList);
    // Null is returned when the polygons contribute no rings at all.
    if(polyline3dList.isEmpty()) return null;
    Object[] polyline3dObj=polyline3dList.toArray();
    Polyline3d[] polyline1=new Polyline3d[polyline3dObj.length];
    System.arraycopy(polyline3dObj, 0, polyline1, 0, polyline3dObj.length);
    return polyline1;
  }


  /** 
   * 多角形 PolygonOutside の配列のうち，内部に含まれる Polyline 配列を返す.
   * @param  polygonOutside0 多角形を格納したPolygonOutside の配列
   * @param  polyline3d0     Polyline3d の配列
   * @return 配列内部にある polyline
   */
  public static Polyline3d[] getInsidePolyline(PolygonOutside[] polygonOutside0, Polyline3d[] polyline3d0){
    if(polygonOutside0==null || polygonOutside0.length==0){
      ErrorLog.println("PolygonOutsideUtil::getInsidePolyline polygonOutside is null");
      return null;
    }
    if(polyline3d0==null || polyline3d0.length==0){
      ErrorLog.println("PolygonOutsideUtil::getInsidePolyline polyline3d0 is null");
      return null;
    }
    ArrayList arrayList=new ArrayList();
    for(int ii=0; ii<polyline3d0.length; ii++){
      // Each input polyline is tested on its own against all polygons. The pieces found are
      // concatenated.
      Polyline3d[] polyline3d=getInsidePolyline(polygonOutside0, polyline3d0[ii].size(), polyline3d0[ii].getX(), polyline3d0[ii].getY(), polyline3d0[ii].getZ());
      if(polyline3d!=null) for(int jj=0; jj<polyline3d.length; jj++) arrayList.add(polyline3d[jj]);
    }
    if(arrayList.isEmpty()){
      Chk.wrt("PolygonOutsideUtil::getInsidePolyline arrayList is empty");
      return null;
    }
    Polyline3d[] polyline1=Polyline3dUtil.systemArraycopy(arrayList);
    Chk.wrt("PolygonOutsideUtil::getInsidePolyline polyline3d2.length = "+polyline1.length);
    return polyline1;
  }
  
  /** 
   * 多角形 PolygonOutside の配列のうち，内部に含まれる Polygon を返す.
   * @param  polygonOutside0 多角形を格納したPolygonOutside の配列
   * @param  size     多角形を構成する節点数
   * @param  x        多角形を構成する節点の x 座標値
   * @param  y        多角形を構成する節点の y 座標値
   * @param  z        多角形を構成する節点の z 座標値
   * @return 入力された多角形の中に完全に含まれる polygon
   */
  public static Polyline3d[] getInsidePolyline(PolygonOutside[] polygonOutside0, int size, double[] x, double[] y, double[] z){
    ArrayList arrayList=new ArrayList();
    for(int ii=0; ii<polygonOutside0.length; ii++){
      Polyline3d[] polyline3d=polygonOutside0[ii].getInsidePolyline(size, x, y, z);
      if(polyline3d!=null) for(int jj=0; jj<polyline3d.length; jj++) arrayList.add(polyline3d[jj]);
    }
    return Polyline3dUtil.systemArraycopy(arrayList);
  }


  /** 
   * 多角形 PolygonOutside の配列のうち，外部にある Polyline 配列を返す.
   * twoD 引数は無い
   * @param  polygonOutside0 多角形を格納したPolygonOutside の配列
   * @param  polyline3d0     Polyline3d の配列
   * @return 配列外部にある polyline
   */
  public static Polyline3d[] getOutsidePolyline(PolygonOutside[] polygonOutside0, Polyline3d[] polyline3d0){
    if(polygonOutside0==null || polygonOutside0.length==0){
      ErrorLog.println("PolygonOutsideUtil::getOutsidePolyline polygonOutside is null");
      return null;
    }
    if(polyline3d0==null || polyline3d0.length==0){
      ErrorLog.println("PolygonOutsideUtil::getOutsidePolyline polyline3d0 is null");
      return null;
    }
    ArrayList arrayList=new ArrayList();
    for(int ii=0; ii<polyline3d0.length; ii++){
      // Each input polyline is tested on its own against all polygons. The pieces found are
      // concatenated.
      Polyline3d[] polyline3d=getOutsidePolyline(polygonOutside0, polyline3d0[ii].size(), polyline3d0[ii].getX(), polyline3d0[ii].getY(), polyline3d0[ii].getZ());
      if(polyline3d!=null) for(int jj=0; jj<polyline3d.length; jj++) arrayList.add(polyline3d[jj]);
    }
    if(arrayList.isEmpty()){
      Chk.wrt("PolygonOutsideUtil::getOutsidePolyline arrayList is empty");
      return null;
    }
    Polyline3d[] polyline1=Polyline3dUtil.systemArraycopy(arrayList);
    Chk.wrt("PolygonOutsideUtil::getOutsidePolyline polyline3d2.length = "+polyline1.length);
    return polyline1;
  }
  
  /** 
   * 多角形 PolygonOutside の配列のうち，外部にある Polyline3d を返す.
   * @param  polygonOutside0 多角形を格納したPolygonOutside の配列
   * @param  size            多角形を構成する節点数
   * @param  x               多角形を構成する節点の x 座標値
   * @param  y               多角形を構成する節点の y 座標値
   * @param  z               多角形を構成する節点の z 座標値
   * @return 多角形の外部にある polyline
   */
  public static Polyline3d[] getOutsidePolyline(PolygonOutside[] polygonOutside0, int size, double[] x, double[] y, double[] z){
    ArrayList arrayList=new ArrayList();
    for(int ii=0; ii<polygonOutside0.length; ii++){
      Polyline3d[] polyline3d=polygonOutside0[ii].getOutsidePolyline(size, x, y, z);
      if(polyline3d!=null) for(int jj=0; jj<polyline3d.length; jj++) arrayList.add(polyline3d[jj]);
    }
    return Polyline3dUtil.systemArraycopy(arrayList);
  }

  
  
  
  
  
  /** 多角形の座標値を scale 倍する.
   * @param polygonOutside0 処理対象の多角形
   * @param scale 拡大率
   */
  public static void scaleXY(PolygonOutside[] polygonOutside0, double scale){
    if(polygonOutside0==null){
      ErrorLog.println("PolygonOutsideUtil::scaleXY null polygonOutside");
      return;
    }
    for(int ii=0; ii<polygonOutside0.length; ii++) polygonOutside0[ii].scaleXY(scale);
  }
  
  /** PolygonOutside の座標値をxOffset, yOffsetだけずらす.
   * @param  polygonOutside0 平行移動を行う PolygonOutside
   * @param  xOffset, yOffset 座標ごとの移動量
   */
  public final static void translate(PolygonOutside[] polygonOutside0, double xOffset, double yOffset){
    if(polygonOutside0==null){
      ErrorLog.println("PolygonOutsideUtil::translate null polygonOutside");
      return;
    }
    for(int ii=0; ii<polygonOutside0.length; ii++) polygonOutside0[ii].translate(xOffset, yOffset);
  }

  /**  PolygonOutside の座標値を平面直角座標系からBL座標に変換する.
   * @param  polygonOutside0 変換を行う PolygonOutside の配列
   * @param  area 平面直角座標系の系番号
   * @param  reportable 進捗の通知先
   * @return 全ての変換に成功したとき true
   */
  public static boolean transformXY2BL(PolygonOutside[] polygonOutside0, int area, Reportable reportable){
    if(polygonOutside0==null){
      ErrorLog.println("PolygonOutsideUtil::transformXY2BL null polygonOutside");
      return false;
    }
    // Conversion stops at the first failure. Earlier elements stay converted and later ones are
    // left in their original coordinates.
    for(int ii=0; ii<polygonOutside0.length; ii++) if(!polygonOutside0[ii].transformXY2BL(area, reportable)) return false;
    return true;
  }


  /** PolygonOutside の座標値をz方向に z の値にする
   * @param  polygonOutside0 PolygonOutside の配列
   * @param  z               標高値
   */
  public static void setZ(PolygonOutside[] polygonOutside0, double z){
    if(polygonOutside0==null){
      ErrorLog.println("PolygonOutsideUtil::setZ polygonOutside is null");
      return;
    }
    for(int ii=0; ii<polygonOutside0.length; ii++) polygonOutside0[ii].setZ(z);
  }

  /** PolygonOutside の外周、内周の座標値をz方向にTriPointTile の標高値にセットする
   * @param  polygonOutside0 PolygonOutside の配列
   * @param  tin             TriPointTile
   */
  public static void setZ(PolygonOutside[] polygonOutside0, TriPointTile tin){
    if(polygonOutside0==null){
      ErrorLog.println("PolygonOutsideUtil::setZ polygonOutside is null");
      return;
    }
    for(int ii=0; ii<polygonOutside0.length; ii++) polygonOutside0[ii].setZ(tin);
  }
  
  /** PolygonOutside の外周、内周の座標値をz方向にRectGridXY の標高値にセットする
   * @param  polygonOutside0 PolygonOutside の配列
   * @param  rect            RectGridXY
   */
  public static void setZ(PolygonOutside[] polygonOutside0, RectGridXY rect){
    if(polygonOutside0==null){
      ErrorLog.println("PolygonOutsideUtil::setZ polygonOutside is null");
      return;
    }
    for(int ii=0; ii<polygonOutside0.length; ii++) polygonOutside0[ii].setZ(rect);
  }
  

  /** PolygonOutside 配列に含まれる角度の内側にx, y が含まれていればtrue
   * @param  polygonOutside0 処理対象の PolygonOutside
   * @param  x,y xy座標値（経緯度も可能）
   * @param  eqCheck true :等号も true, false :等号の場合は false
   * @return true :xy が角度の内側にある
   */
  public static boolean isInsideAngle(PolygonOutside[] polygonOutside0, double x, double y, boolean eqCheck){
    // True as soon as any polygon contains the point.
    for(int ii=0; ii<polygonOutside0.length; ii++) if(polygonOutside0[ii].isInsideAngle(x,y, eqCheck)) return true;
    return false;
  }

  /** PolygonOutside の配列に含まれる外周を囲む最小 Rect2d を返す
   * @param polygonOutside0 PolygonOutside の配列
   */
  public static Rect2d getRect2d(PolygonOutside[] polygonOutside0){
    // An empty array returns a Rect2d that no polygon has expanded.
    Rect2d rect=new Rect2d();
    for(int ii=0; ii<polygonOutside0.length; ii++) rect.expand(polygonOutside0[ii].getRect2d());
    return rect;

  }

  /** 多角形の矩形領域 Rect2d を利用して、重ね合わせ領域を取得する.
   * polygonOutside0 と polygonOutside1 を重ね合わせる
   * @param polygonOutside0 処理対象の多角形の配列
   * @param polygonOutside1 処理対象の多角形の配列
   * @return 座標と面積を持つ Polyline3d の配列, 重なりがない場合，null
   */
  public static Polyline3d[] getIntersectionRect(PolygonOutside[] polygonOutside0, PolygonOutside[] polygonOutside1){
    Rect2d rect0=getRect2d(polygonOutside0);
    Rect2d rect1=getRect2d(polygonOutside1);
    
    // Disjoint bounding boxes cannot overlap, so the costly overlay is skipped.
    if(!rect0.isIntersect(rect1)) return null;
    
    double sumArea0=getArea(polygonOutside0);
    double sumArea1=getArea(polygonOutside1);
    // The smaller side by total area is tried as a simple shape: one ring with at most 5 vertices.
    // If its boundary crosses no boundary of the other side, it lies wholly inside or wholly
    // outside. Testing the centre of its bounding box then decides which. Equal totals skip this
    // shortcut.
    if(sumArea0<sumArea1){
      Polyline2d[] poly20=getPolyline2dAll(polygonOutside0);
      if(poly20.length==1 && poly20[0].size()<=5){
        if(!Polyline2dUtil.isIntersect(poly20, getPolyline2dAll(polygonOutside1))){
          // Centre of the bounding box, e.g. minX=0, maxX=10, minY=2, maxY=6 gives (5, 4). Points
          // exactly on an edge count as outside (eqCheck false).
          if(isInsideAngle(polygonOutside1, (rect0.minX+rect0.maxX)/2., (rect0.minY+rect0.maxY)/2., false)) return getPolyline3dAll(polygonOutside0);
          else                      return null;
        }
      }
    }else if(sumArea1<sumArea0){
      Polyline2d[] poly21=getPolyline2dAll(polygonOutside1);
      if(poly21.length==1 && poly21[0].size()<=5){
        if(!Polyline2dUtil.isIntersect(getPolyline2dAll(polygonOutside0), poly21)){
          if(isInsideAngle(polygonOutside0, (rect1.minX+rect1.maxX)/2., (rect1.minY+rect1.maxY)/2., false)) return getPolyline3dAll(polygonOutside1);
          else                      return null;
        }
      }
    }
    
    // Reached when the shortcut does not apply or the boundaries cross.
    return getIntersectionMulti(polygonOutside0, polygonOutside1);
  }

  /** ２つの多角形の配列の重なり部を求める.
   * getIntersectionRect() から呼ばれる<br>
   * 入れ子を持つ多角形があるときは Area2Util.getIntersection() で求める<br>
   * @param polygonOutside0 処理対象の多角形の配列
   * @param polygonOutside1 処理対象の多角形の配列
   * @return 座標と面積を持つ Polyline3d の配列, 重なりがない場合，null
   */
  public static Polyline3d[] getIntersectionMulti(PolygonOutside[] polygonOutside0, PolygonOutside[] polygonOutside1){
    boolean hasInside=false;
    // If any element on either side has nested structure, the whole pair of arrays goes to
    // Area2Util instead of the pairwise loop.
    for(int ii=0; ii<polygonOutside0.length; ii++) if(polygonOutside0[ii].hasInsideOutside()) hasInside=true;
    for(int ii=0; ii<polygonOutside1.length; ii++) if(polygonOutside1[ii].hasInsideOutside()) hasInside=true;
    if(!hasInside){
      ArrayList polylineAL=new ArrayList();
      // Every element is paired with every element of the other array. Results are concatenated,
      // so work grows with the product of the two lengths.
      for(int ii=0; ii<polygonOutside0.length; ii++){
        for(int jj=0; jj<polygonOutside1.length; jj++){
          Polyline3d[] polyline3d=getIntersectionSingle1( polygonOutside0[ii], polygonOutside1[jj]);
          if(polyline3d!=null) for(int kk=0; kk<polyline3d.length; kk++) polylineAL.add(polyline3d[kk]);
        }
      }
      if(polylineAL.isEmpty()) return null;
      else              return Polyline3dUtil.systemArraycopy(polylineAL);
    }
    return Area2Util.getIntersection(polygonOutside0, polygonOutside1);
  }
  
  /** polygonOutsideTar と polygonOutsideRef の重ね合わせ領域を求める.
   * scale が true のとき、面合せは x, y を 100000 倍して行う
   * @param polygonOutsideTar 処理対象の多角形
   * @param polygonOutsideRef 処理対象の多角形
   * @return 座標と面積を持つ Polyline3d の配列, 重なりがない場合，null
   */
  public final static Polyline3d[] getIntersectionSingle0(PolygonOutside polygonOutsideTar, PolygonOutside polygonOutsideRef, boolean scale){
    if(scale){
      // The overlay works on clones, so scaling never touches the caller's polygons.
      PolygonOutside tar=(PolygonOutside)polygonOutsideTar.clone();
      PolygonOutside ref=(PolygonOutside)polygonOutsideRef.clone();

      // Coordinates are multiplied by 100000 before the overlay and divided by the same factor
      // afterwards. For example, x = 139.5 becomes 13,950,000 during the overlay and returns to
      // 139.5 in the result.
      double scaleXY=100000.;
      tar.scaleXY(scaleXY);
      ref.scaleXY(scaleXY);
      
      Polyline3d[] polyline3d=getIntersectionSingle1(tar, ref);
      // Only a non-empty result is scaled back. An empty array is reported as null, the same as no
      // overlap.
      if(polyline3d==null || polyline3d.length==0) return null;
      else{
        Polyline3dUtil.scaleXY(polyline3d, 1./scaleXY);
        return polyline3d;
      }
    }else return getIntersectionSingle1(polygonOutsideTar, polygonOutsideRef);
  }

  /** polygonOutsideTar と polygonOutsideRef の重ね合わせ領域を求める.
   * 入れ子を持つときは外周・内周の組に分けてから面合せを行う.
   * @param polygonOutsideTar 処理対象の多角形
   * @param polygonOutsideRef 処理対象の多角形
   * @return 座標と面積を持つ Polyline3d の配列, 重なりがない場合，null
   */
  private final static Polyline3d[] getIntersectionSingle1(PolygonOutside polygonOutsideTar, PolygonOutside polygonOutsideRef){
    // Without nested structure on either side, one outer-ring overlay is enough.
    if(!polygonOutsideTar.hasInsideOutside() && !polygonOutsideRef.hasInsideOutside()) return getIntersectionSingle2(polygonOutsideTar, polygonOutsideRef);

    // Each nested polygon is split into separate pieces. Every piece of one side is overlaid with
    // every piece of the other.
    PolygonOutside[] tar=getOutsideInsidePair(polygonOutsideTar);
    PolygonOutside[] ref=getOutsideInsidePair(polygonOutsideRef);
    ArrayList polylineAL=new ArrayList();
    for(int ii=0; ii<tar.length; ii++){
      for(int jj=0; jj<ref.length; jj++){
        Polyline3d[] polyline3d=getIntersectionSingle2(tar[ii], ref[jj]);
        if(polyline3d!=null) for(int kk=0; kk<polyline3d.length; kk++) polylineAL.add(polyline3d[kk]);
      }
    }
    if(polylineAL.isEmpty()) return null;
    else              return Polyline3dUtil.systemArraycopy(polylineAL);
  }

  /** polygonOutsideTar と polygonOutsideRef の重ね合わせ領域を求める.
   * 外周同士の重なりを求めた後、両者の内周を差し引く
   * @param polygonOutsideTar 処理対象の多角形
   * @param polygonOutsideRef 処理対象の多角形
   * @return 座標を持つ Polyline3d の配列, 重なりがない場合，null
   */
  private final static Polyline3d[] getIntersectionSingle2(PolygonOutside polygonOutsideTar, PolygonOutside polygonOutsideRef){
    if(polygonOutsideTar==null){
      ErrorLog.println("PolygonOutsideUtil::getIntersectionSingle2 null polygonOutsideTar");
      return null;
    }
    if(polygonOutsideRef==null){
      ErrorLog.println("PolygonOutsideUtil::getIntersectionSingle2 null polygonOutsideRef");
      return null;
    }
  
    Polyline3d[] polylineTar=polygonOutsideTar.getPolyline3dAll();
    Polyline3d[] polylineRef=polygonOutsideRef.getPolyline3dAll();

    
    // Index 0 of getPolyline3dAll() is the outer ring. The outer rings are intersected first;
    // holes are handled afterwards.
    Area2d area2d=new Area2d(polylineTar[0].size(), polylineTar[0].getX(), polylineTar[0].getY());
    area2d.intersect(polylineRef[0].size(), polylineRef[0].getX(), polylineRef[0].getY());
    
    Polyline3d[] polyline0=area2d.getLoops();
    // A null loop set means the outer rings do not overlap.
    if(polyline0==null) return null;
   
    if(polylineTar.length<2 && polylineRef.length<=0) return polyline0;

    
    // The first result loop seeds a new area, and the remaining loops are added to it. Holes of
    // both inputs can then be cut from the combined result.
    Area2d area2d1=new Area2d(polyline0[0].size(), polyline0[0].getX(), polyline0[0].getY());

    for(int ii=1; ii<polyline0.length; ii++)    area2d1.add(polyline0[ii].size(), polyline0[ii].getX(), polyline0[ii].getY());
    for(int ii=1; ii<polylineTar.length; ii++){
      // Each hole ring, index 1 onwards, is reversed in place before it is subtracted. Index 0 is
      // never subtracted.
      polylineTar[ii].reverse();
      area2d1.subtract(polylineTar[ii].size(), polylineTar[ii].getX(), polylineTar[ii].getY());
    }
    for(int ii=1; ii<polylineRef.length; ii++){
      polylineRef[ii].reverse();
      area2d1.subtract(polylineRef[ii].size(), polylineRef[ii].getX(), polylineRef[ii].getY());
    }
    
    return area2d1.getLoops();
  }

  /** 多角形を面積順に並べる(面積の大きい方が上位)
   * @param polygonOutside0 処理対象の多角形の配列
   */
  public static void sortFromLargestArea(PolygonOutside[] polygonOutside0){
    if(polygonOutside0==null || polygonOutside0.length==0) return;
    if(polygonOutside0.length==1) return;
    
    SortDouble[] sortDouble=new SortDouble[polygonOutside0.length];
    for(int ii=0; ii<polygonOutside0.length; ii++){
      double area=polygonOutside0[ii].getArea();
      // Areas are negated so the ascending sort puts larger areas first. For example, areas 3 and
      // 7 give keys -3 and -7, and the order becomes 7, 3.
      sortDouble[ii]=new SortDouble(-area, polygonOutside0[ii]);
    }
    Arrays.sort(sortDouble);
    // The caller's array is reordered in place. Nothing is returned.
    for(int ii=0; ii<polygonOutside0.length; ii++) polygonOutside0[ii]=(PolygonOutside)sortDouble[ii].getObject();
  }

  /** 多角形に対する線分の交差をチェックする.
   * @param polygonOutside  多角形の配列
   * @param k               線分構成点数
   * @param xk, yk          線分 k の座標値
   */
  public static boolean isIntersect(PolygonOutside[] polygonOutside, int k, double[] xk, double[] yk){
    // True as soon as the line crosses any polygon.
    for(int ii=0; ii<polygonOutside.length; ii++) if(polygonOutside[ii].isIntersect(k, xk, yk)) return true;
    return false;
  }
  
  /** 面積が０の要素をリストから除く
   * @param  polygonOutside0 処理対象の PolygonOutside の配列
   * @return polygonOutside0==null のとき，null<br>
   *         ゼロ面積の要素が無いとき　引数の配列<br>
   *         ゼロ面積の要素の数分少ない配列<br>
   *         全ての要素がゼロ面積のとき，null
   */
  public static PolygonOutside[] removeAreaZero(PolygonOutside[] polygonOutside0){
    if(polygonOutside0==null || polygonOutside0.length==0){
      ErrorLog.println("PolygonOutsideUtil::removeAreaZero null polygonOutside0");
      return null;
    }
    int areaZeroSize=0;
    for(int ii=0; ii<polygonOutside0.length; ii++){
      // Only an exact zero is removed; any tiny non-zero area is kept. The second pass repeats the
      // same test, so its count matches the size of polygon1.
      if(polygonOutside0[ii].getArea()==0.){
        areaZeroSize++;
        Chk.wrt("PolygonOutsideUtil::removeAreaZero ii="+ii+" zero area");
      }
    }

    // When nothing is removed, the same array object is returned. Otherwise a new array shares the
    // same element objects.
    if(areaZeroSize==0) return polygonOutside0;
    else if(areaZeroSize==polygonOutside0.length) return null;

    PolygonOutside[] polygon1=new PolygonOutside[polygonOutside0.length-areaZeroSize];
    int kk=0;
    for(int ii=0; ii<polygonOutside0.length; ii++){
      if(polygonOutside0[ii].getArea()!=0.){
        polygon1[kk]=polygonOutside0[ii];
        kk++;
      }
    }
    return polygon1;
  }

  /** ２次元面積が areaMin 未満の PolygonOutside を除く
   * @param polygon0 処理対象の PolygonOutside の配列
   * @param areaMin 面積に対する足切り値
   * @param insideCheck true のとき各要素の内周からも小さな面積のものを除く
   * @return 残った PolygonOutside の配列, 残らないとき null
   */
  public static PolygonOutside[] removeAreaSmall0(PolygonOutside[] polygon0, double areaMin, boolean insideCheck){
    PolygonOutside[] polygon1=removeAreaSmall1(polygon0, areaMin);
    // removeAreaSmall1 returns the input elements themselves, not copies. So trimming holes here
    // changes the caller's polygons.
    if(insideCheck && polygon1!=null){
      for(int ii=0; ii<polygon1.length; ii++) polygon1[ii].removeAreaSmall0(areaMin);
      return polygon1;
    }
    return polygon1;
  }
  
  /** ２次元面積が areaMin 未満の PolygonOutside を除く
   * @param polygon0 処理対象の PolygonOutside の配列
   * @param areaMin 面積に対する足切り値
   * @return 残った PolygonOutside の配列, 残らないとき null
   */
  public static PolygonOutside[] removeAreaSmall1(PolygonOutside[] polygon0, double areaMin){
    if(polygon0==null || polygon0.length==0){
      ErrorLog.println("PolygonOutsideUtil::removeAreaSmall1 null polygonOutside0");
      return null;
    }
    // keptSize counts the elements that are kept (area2D >= areaMin). An
    // area exactly equal to areaMin is kept, e.g. areaMin=1.0 keeps area 1.0.
    int keptSize=0;
    double areaTmp;
    for(int ii=0; ii<polygon0.length; ii++){
      areaTmp=polygon0[ii].getArea2D();
      if(areaTmp<areaMin){
        Chk.wrt("PolygonOutsideUtil::removeAreaSmall1 ii="+ii+" areaTmp = "+areaTmp);
      }
      else keptSize++;
    }
    if(keptSize==0) return null;
    else if(keptSize==polygon0.length) return polygon0;
    PolygonOutside[] polygon1=new PolygonOutside[keptSize];
    int kk=0;
    for(int ii=0; ii<polygon0.length; ii++){
      if(polygon0[ii].getArea2D()>=areaMin){
        polygon1[kk]=polygon0[ii];
        kk++;
      }
    }
    return polygon1;
  }

  /** PolygonOutside をShp ファイルに保存する
   * @param polygonOutside PolygonOutside の配列
   * @param saveDa true のとき Z 値付きで保存する
   * @param shpFile 保存 ShpFile
   * @param dialog 書き込み時の確認指定（反転して渡す）
   * @param dialogInterface 進捗の通知先
   * @return 保存に成功したとき　true, 失敗または shpFile == null のとき　false
   */
  public static boolean saveShpFile(PolygonOutside[] polygonOutside, boolean saveDa, File shpFile, boolean dialog, Reportable dialogInterface){
    if(polygonOutside==null || polygonOutside.length==0) return false;
    if(shpFile==null) return false;

    String[] fieldName={"ID"};
    char[] fieldType={'N'};
    int[] fieldLength={9};
    int[] fieldDigit={0};
    
    String title=shpFile.getName(); 
    String fullName=shpFile.getAbsolutePath();
    int type;
    // Shape type 15 is PolygonZ and 5 is Polygon in the shapefile format. saveDa chooses whether Z
    // is written.
    if(saveDa) type=15;
    else       type=5;
    SHPData data=new SHPData(type, title, fullName, fieldName, fieldType, fieldLength, fieldDigit, null, null, dialogInterface);
    data.setEditable();
    for(int ii=0; ii<polygonOutside.length; ii++){
      SHPRecord record=data.createNewRecord();
      // ID is the 1-based position in the array. The field is numeric, 9 wide, with no decimals.
      record.setAttributeInt("ID", ii+1);
      
      Polyline3d[] polyline3d=polygonOutside[ii].getPolyline3dAll();
      for(int kk=0; kk<polyline3d.length; kk++){
        // Every ring, outer and inner alike, is reversed in place before being written.
        polyline3d[kk].reverse();
        record.addElement(new SHPPolyline(polyline3d[kk], saveDa, false, record));
      }
      data.addRecord(record);
    }
    // The dialog flag is passed inverted.
    return SHPWriteUtil.writeShpFile(data, shpFile, dialogInterface, "レコード数="+Fmt.insertComma(polygonOutside.length), !dialog);
  }
  
  /**
   * 多角形を格納した PolygonOutside 配列の clone を返す.
   * @param polygonOutside0 多角形を格納したPolygonOutside の配列
   * @return 各要素を clone した配列
   */
  public static PolygonOutside[] clone(PolygonOutside[] polygonOutside0){
    if(polygonOutside0==null || polygonOutside0.length==0){
      ErrorLog.println("PolygonOutsideUtil::clone polygonOutside0 is null");
      return null;
    }
    PolygonOutside[] polygonOutside1=new PolygonOutside[polygonOutside0.length];
    // Each element is cloned, so the new array does not share element objects with the input.
    for(int ii=0; ii<polygonOutside0.length; ii++) polygonOutside1[ii]=(PolygonOutside)polygonOutside0[ii].clone();
    return polygonOutside1;
  }
  


  
  /** 要素となる多角形が入れ子構造の場合、配列の最初に外周、後に内周構造で整理した PolygonOutside の配列を返す.
   * @param  polygonOutside0 入力多角形を格納した PolygonOutside の配列
   * @return 入れ子情報を含めて作成した PolygonOutside の配列
   */
  public static PolygonOutside[] getOutsideInsidePair(PolygonOutside[] polygonOutside0){
    if(polygonOutside0==null || polygonOutside0.length==0) return null;
    
    ArrayList polygonList=new ArrayList();
    for(int ii=0; ii<polygonOutside0.length; ii++){
      PolygonOutside[] polyOutIn=getOutsideInsidePair(polygonOutside0[ii]);
      for(int jj=0; jj<polyOutIn.length; jj++) polygonList.add(polyOutIn[jj]);
    }
    // An empty result list gives null rather than an empty array.
    return systemArraycopy(polygonList);
  }

  /** 要素となる多角形が入れ子構造の場合、
   * 配列の最初に外周、後に内周構造で整理した PolygonOutside の配列を返す.
   * getOutsideInsidePair() と同じロジック
   * @param  polygonOutside0 入力多角形
   * @return 入れ子情報を含めて作成し内周を無くした PolygonOutside の配列
   */
  private static PolygonOutside[] getOutsideInsidePair(PolygonOutside polygonOutside0){
    if(!polygonOutside0.hasInsideOutside()){
      PolygonOutside[] polygon1=new PolygonOutside[1];
      // Even a polygon without nesting is cloned, so callers always get objects separate from the
      // input.
      polygon1[0]=(PolygonOutside)polygonOutside0.clone();
      return polygon1;
    }
    else{
      ArrayList polygonList=new ArrayList();
      polygonOutside0.referPolygonOutsideAll(polygonList);

      Object[] polygonOutsideObj=polygonList.toArray();
      PolygonOutside[] polygon1=new PolygonOutside[polygonOutsideObj.length];
      System.arraycopy(polygonOutsideObj, 0, polygon1, 0, polygonOutsideObj.length);
      
      for(int m=0; m<polygon1.length; m++){
        // deleteOutside is applied to the clone, not to the object referenced from
        // polygonOutside0.
        polygon1[m]=(PolygonOutside)polygon1[m].clone();
        polygon1[m].deleteOutside();
      }
      return polygon1;
    }
  }
  
  /** Polyline 上に点(x, y)が存在するかチェックする.
   * @param  polygonOutside0 多角形を格納した PolygonOutside
   * @param  x, y 点の座標値
   * @param  twoD true :２次元で判定
   * @return true :(x, y)がpolyline 上に存在する.
   */
  public static boolean isOnPolyline(PolygonOutside[] polygonOutside0, double x, double y, boolean twoD){
    if(polygonOutside0==null){
      ErrorLog.println("PolygonOutsideUtil::isOnPolyline polygonOutside is null");
      return false;
    }
    // True as soon as the point lies on the boundary of any polygon.
    for(int ii=0; ii<polygonOutside0.length; ii++) if(polygonOutside0[ii].isOnPolyline(x, y, twoD)) return true;
    return false;
  }
   
  /** 多角形の全頂点数(外周＋内周)を返す.
   * @param  polygonOutside0 多角形を格納した PolygonOutside
   * @return 頂点数
   */
  public static int getVertexAll(PolygonOutside[] polygonOutside0){
    int vertexAll=0;
    for(int ii=0; ii<polygonOutside0.length; ii++) vertexAll+=polygonOutside0[ii].getVertexAll();
    return vertexAll;
  }

  /** 配列要素となる多角形の内部、線分上、外部の座標点を抽出する.
   * 先頭の多角形の外部にある部分を、残りの多角形で再帰的に処理する
   * @param  polygonOutside0 多角形を格納した PolygonOutside の配列
   * @param  polyline3d      入力 Polyline3d
   * @param  insider         内部にある座標値を格納する配列リスト
   * @param  onOnline        線分上にある座標値を格納する配列リスト
   * @param  outsider        外部にある座標値を格納する配列リスト
   * @param  error           エラー情報の出力先
   */
  public static void getInsideOnOutside0(PolygonOutside[] polygonOutside0, Polyline3d polyline3d,
              ArrayList insider, ArrayList onOnline, ArrayList outsider, CheckInfo error){
    if(polygonOutside0==null || polygonOutside0.length==0){
      ErrorLog.println("PolygonOutsideUtil::getInsideOnOutside0 polygonOutside0 is null");
      return;
    }
    // Recursion ends here. With one polygon left, its outside pieces are final and go straight to
    // outsider.
    if(polygonOutside0.length==1){
      polygonOutside0[0].getInsideOnOutside(polyline3d, insider, onOnline, outsider, error);
      return;
    }
    
    ArrayList polylineList=new ArrayList();
    // The first polygon splits the line. Pieces outside it go into polylineList, not into
    // outsider, and are then tested against the remaining polygons. So only the last polygon in
    // the chain ever writes to outsider, and a point ends up there only when it is outside every
    // polygon.
    polygonOutside0[0].getInsideOnOutside(polyline3d, insider, onOnline, polylineList, error);
    // If nothing lies outside the first polygon, the remaining polygons have nothing left to
    // classify.
    if(polylineList.isEmpty()) return;
    
    
    Polyline3d[] polyline1=Polyline3dUtil.systemArraycopy(polylineList);
    // The rest of the array after index 0 is copied. Recursion depth is therefore one less than
    // the number of polygons.
    PolygonOutside[] polygonOutside1=new PolygonOutside[polygonOutside0.length-1];
    for(int jj=0; jj<polygonOutside1.length; jj++) polygonOutside1[jj]=polygonOutside0[jj+1];

    for(int ii=0; ii<polyline1.length; ii++) getInsideOnOutside0(polygonOutside1, polyline1[ii], insider, onOnline, outsider, error);
  }

  /**
   * 多角形の内部、線分上、外部の座標点を抽出する.
   * @param  polygonOutside0  多角形を格納した PolygonOutside の配列
   * @param  polyline3d0      線分集合
   * @param  insider          内部にある座標値を格納する配列リスト
   * @param  onOnline         線分上にある座標値を格納する配列リスト
   * @param  outsider         外部にある座標値を格納する配列リスト
   * @param  error            エラー情報の出力先
   */
  public static void getInsideOnOutside1(PolygonOutside[] polygonOutside0, Polyline3d[] polyline3d0,
      ArrayList insider, ArrayList onOnline, ArrayList outsider, CheckInfo error){
    if(polygonOutside0==null || polygonOutside0.length==0){
      ErrorLog.println("PolygonOutsideUtil::getInsideOnOutside1 polygonOutside0 is null");
      return;
    }
    if(polyline3d0==null || polyline3d0.length==0){
      ErrorLog.println("PolygonOutsideUtil::getInsideOnOutside1 polyline3d0 is null");
      return;
    }
    if(polyline3d0.length==1){
      getInsideOnOutside0(polygonOutside0, polyline3d0[0], insider, onOnline, outsider, error);
      return;
    }

    ArrayList polylineList=new ArrayList();
    for(int ii=0; ii<polyline3d0.length; ii++) getInsideOnOutside0(polygonOutside0, polyline3d0[ii], insider, onOnline, outsider, error);
    if(polylineList.isEmpty()) return;
    
    Polyline3d[] polyline1=Polyline3dUtil.systemArraycopy(polylineList);
    PolygonOutside[] polygonOutside1=new PolygonOutside[polygonOutside0.length-1];
    for(int jj=0; jj<polygonOutside1.length; jj++) polygonOutside1[jj]=polygonOutside0[jj+1];

    if(polyline1.length==1) getInsideOnOutside0(polygonOutside1, polyline1[0], insider, onOnline, outsider, error);
    else                    getInsideOnOutside1(polygonOutside1, polyline1, insider, onOnline, outsider, error);
    
  }
}
