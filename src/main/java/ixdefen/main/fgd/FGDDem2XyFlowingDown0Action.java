/*
 * Traces a drainage basin outline on elevation model data from a final flow point entered in plane
 * rectangular coordinates. processDialog gathers the settings, and process00 through process03
 * then run in that order, each reading its inputs back from the same dialog. process01 opens the 5
 * m or 10 m mesh through an FGDDem2Mediator, which a finally block tears down. process02 builds a
 * flow grid over the mesh extent widened on every side. process03 converts the final point to B
 * and L, runs the flow calculation and logs each resulting outline to orgCheckInfo.
 */
package ixdefen.main.fgd;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBLFlowingDown;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;

/***********************************
 * メニュー[基盤地図情報の数値標高モデルから流域]
 ***********************************/
public class FGDDem2XyFlowingDown0Action  extends WelraTroAction {
  private static final long serialVersionUID = 1;
  public static final String MENU_NAME = 
               "基盤地図情報の数値標高モデルから流域";
  /* 東西のレイヤ名 */
  private static final String  LAYER_NAME_EAST_AND_WEST = "東西";
  /* 南北のレイヤ名 */
  private static final String  LAYER_NAME_SOUTH_AND_NORTH = "南北";
  /* 計曲線のレイヤ名 */
  private static final String  LAYER_NAME_HIGH = "計曲線";
  /* 主曲線のレイヤ名 */
  private static final String  LAYER_NAME_LOW = "主曲線";
 
  /* 東西のフィールド名 */
  private static final String  FIELD_NAME_EAST_AND_WEST = "東西";
  /* IDのフィールド名 */
  private static final String  FIELD_NAME_ID = "ID";
  /* 分類コードのフィールド名 */
  private static final String  FIELD_NAME_CODE = "分類コード";
  /* 標高値のフィールド名 */
  private static final String  FIELD_NAME_ALTI = "標高値";

  /* 計曲線の分類コード */
  private static final int  FIELD_CODE_HIGH = 7101;
  /* 主曲線の分類コード */
  private static final int  FIELD_CODE_LOW = 7102;

  /* メッシュの範囲の四方への拡張幅 */
  private static final double  EXPAND_SHEET = 50.0;
    
  /* ダイアログ[基盤地図情報の数値標高モデルから流域] */
  private FGDDem2XyFlowingDown0Dialog  fgdDem2XyFlowingDown0Dialog;
  
  
  /***********************************
   * コンストラクタ
   * @param hasLicense    ライセンスの設定があるかどうか
   * @param appMediator     アプリの司令塔
   ***********************************/
  public FGDDem2XyFlowingDown0Action(
                                 boolean  hasLicense,
                                 AppMediator  appMediator) {
    super(MENU_NAME, hasLicense, appMediator);
  }

  /*************************************
   * ダイアログ[基盤地図情報の数値標高モデルから流域]
   * を表示
   * @return  処理を継続する時true
   *************************************/
  @Override
  public boolean processDialog() {
    /* 経過時間の計測の初期化 */
    super.measureInitialize();
    //  ライセンスがない場合
    if (! hasLicense) {
      // No application option is consulted here, only the hasLicense flag; declining the warning
      // that some data will not be saved cancels the run.
      if (! appMediator.showConfirmDialog(
             MENU_NAME,
             "ライセンスが設定されていないので、一部のデータが保存されません")) {
        return false;
      } 
    } 
    LandFrame  landFrame = appMediator.getLandFrame();

    // The dialog is built, packed and centred once; later runs only reinitialize it.
    if (fgdDem2XyFlowingDown0Dialog == null) {
      fgdDem2XyFlowingDown0Dialog = new FGDDem2XyFlowingDown0Dialog(MENU_NAME,
                                                        appMediator);
      fgdDem2XyFlowingDown0Dialog.initialize();
      fgdDem2XyFlowingDown0Dialog.pack();
      fgdDem2XyFlowingDown0Dialog.setLocationToCenter(landFrame);
    } else {
      fgdDem2XyFlowingDown0Dialog.initialize();
    }
    fgdDem2XyFlowingDown0Dialog.setVisible(true);
    if (!fgdDem2XyFlowingDown0Dialog.isOK()) {
      return false;
    }
    return true;
  }
  
  /**************************************
   * メニュー[基盤地図情報の数値標高モデルから流域]
   * 実行メイン
   * @param orgCheckInfo   チェック処理の下地
   * @param expandCheckInfo   エッジの距離チェックまでの処理の下地
   * @param rect3d        近傍の領域
   * @return 常に true
   **************************************/
  @Override
  public boolean process00(
                   CheckInfo  orgCheckInfo, 
                   CheckInfo   expandCheckInfo,
                   Rect3d rect3d) {
    // rect3d is passed down to process03, and true is returned even when a step stops early.
    process01(
       orgCheckInfo, 
       expandCheckInfo,
       rect3d);

    return true;
  }

  /*************************************
   * メニュー[基盤地図情報の数値標高モデルから流域]
   * @param orgCheckInfo   チェック処理の下地
   * @param expandCheckInfo   エッジの距離チェックまでの処理の下地
   * @param rect3d        近傍の領域
   *************************************/
  private void process01(
                   CheckInfo  orgCheckInfo, 
                   CheckInfo   expandCheckInfo,
                   Rect3d rect3d) {
    //**** XML のフォルダがあること ******
    File  openXml = new File(fgdDem2XyFlowingDown0Dialog.getOpenXml());
    // A missing XML folder is shown as a warning dialog rather than a report line, and no mesh is
    // opened.
    if (!openXml.exists()) {
      appMediator.showWarningDialog(
          MENU_NAME,
          "基盤地図情報の数値標高モデルのフォルダ" +
          "「" + openXml.getAbsolutePath() + "」がありません");
      return;
    }
    //**** 10mメッシュ(標高)DEMまたは5mメッシュ(標高)DEM が利用可能 ****
    boolean  isMesh10M;
    // Any selection other than 5 m falls back to the 10 m mesh.
    if (fgdDem2XyFlowingDown0Dialog.isMeshSize05()) {
      //**** 5mメッシュ(標高)DEM ******
      isMesh10M = false;
    } else {
      //**** 10mメッシュ(標高)DEM  ******
      isMesh10M = true;
    }
    //******
    //  メッシュのリソースの初期化
    //******
    FGDDem2Mediator  fgdDem2Mediator = 
       new FGDDem2Mediator(appMediator);
    // A failed initialization becomes null, so the single null check below covers it.
    if (! fgdDem2Mediator.initialize(
            openXml,
            isMesh10M,
            false,
            null,
            MENU_NAME,
            false,
        monitorMulti)) {
      fgdDem2Mediator = null;
    }
    
    // Restores progress monitoring to this action; it runs before the null check, so it happens
    // whether or not the mesh opened.
    monitorMulti.changeMeasureable(this);
    if (fgdDem2Mediator == null) {
      //**** 5mメッシュ・10mメッシュともにない ****
      appMediator.showWarningDialog(
          MENU_NAME, 
          "5mメッシュ(標高)・10mメッシュ(標高)のどちらもありませんでした");
      return;
    }

    // The finally block makes sure tearDown releases the mediator's mesh resources even when the
    // flow calculation throws.
    try {  
      process02(
          fgdDem2Mediator,
          orgCheckInfo, 
          expandCheckInfo,
          rect3d);
    } finally {
      if (fgdDem2Mediator != null) {
        fgdDem2Mediator.tearDown();
        fgdDem2Mediator = null;
      }
    }
   
  }  

  /*************************************
   * メニュー[基盤地図情報の数値標高モデルから流域]
   * @param fgdDem2Mediator  10m,5mメッシュ(標高)
   * @param orgCheckInfo   チェック処理の下地
   * @param expandCheckInfo   エッジの距離チェックまでの処理の下地
   * @param rect3d        近傍の領域
   *************************************/
  private void process02(
                   FGDDem2Mediator fgdDem2Mediator,
                   CheckInfo  orgCheckInfo, 
                   CheckInfo   expandCheckInfo,
                   Rect3d rect3d) {
    
    //******************
    //  平面直角座標系の番号
    //******************
    int  coordSystemNumber = fgdDem2XyFlowingDown0Dialog.getCoordSystemNumber();
    //*****
    //  メッシュの範囲のRect2dを得る
    //*****
    Rect2d  rect2D = fgdDem2Mediator.getRect2dXY(coordSystemNumber);
    // The flow grid covers the mesh rectangle widened by EXPAND_SHEET on every side: minX 1000 and
    // maxX 2000 become 950 and 2050, and Y changes the same way.
    RectGridBLFlowingDown  rectGridBLFlowingDown = 
        fgdDem2Mediator.getRectGridBLFlowingDown(
            coordSystemNumber,
            new Rect2d(
                rect2D.minX - EXPAND_SHEET,
                rect2D.minY - EXPAND_SHEET,
                rect2D.maxX + EXPAND_SHEET,
                rect2D.maxY + EXPAND_SHEET));
    // Debug output of the grid's first B and L coordinates.
    Chk.wrt("FGDDem2XyFlowingDown0Action::process02 minB=" + 
              rectGridBLFlowingDown.getCoordB(0)); 
    Chk.wrt("FGDDem2XyFlowingDown0Action::process02 minL=" + 
              rectGridBLFlowingDown.getCoordL(0)); 
    //*****
    //  レポート
    //*****
    landReport.report(3, "基盤地図情報の数値標高モデル");
    /* レポートの作成 */
    rectGridBLFlowingDown.processReport(
                             " ", 
                             landReport);
    /* レポートの最下部の行を表示 */
    appMediator.showReportLastRow();

    process03(
        fgdDem2Mediator,
        rectGridBLFlowingDown,
        orgCheckInfo, 
        expandCheckInfo,
        rect3d);
  }  
  
  /*************************************
   * メニュー[基盤地図情報の数値標高モデルから流域]
   * @param fgdDem2Mediator  10m,5mメッシュ(標高)
   * @param rectGridBLFlowingDown  流下計算用のメッシュの情報
   * @param orgCheckInfo       チェック処理の下地
   * @param expandCheckInfo    エッジの距離チェックまでの処理の下地
   * @param rect3d             近傍の領域
   *************************************/
  private void process03(
                   FGDDem2Mediator fgdDem2Mediator,
                   RectGridBLFlowingDown rectGridBLFlowingDown,
                   CheckInfo  orgCheckInfo, 
                   CheckInfo  expandCheckInfo,
                   Rect3d rect3d) {
    //*************************************
    //  流域界ポリゴン（流下の最終点を作成）
    //*************************************
    double  finalCoordX = 
               fgdDem2XyFlowingDown0Dialog.getFinalCoordX();
    double  finalCoordY = 
               fgdDem2XyFlowingDown0Dialog.getFinalCoordY();
    double  finalCoordZ = 
               fgdDem2XyFlowingDown0Dialog.getFinalCoordZ();

    // Z is used only for this logged point; the flow calculation below receives X and Y alone,
    // after conversion.
    Point3d  finalPoint3d = new Point3d(
                             finalCoordX,
                             finalCoordY,
                             finalCoordZ);
    orgCheckInfo.addInfo(0, 
                  "流下の最終ポイント test",
                  finalPoint3d, 
                  finalPoint3d);
    //*****
    //  座標値(ｘ，ｙ)＝ポイントデータ
    //*****
    int  coordSystemNumber = fgdDem2XyFlowingDown0Dialog.getCoordSystemNumber();
    // The results are taken from BL2XY's static fields straight after the call, before any other
    // conversion can replace them.
    BL2XY.calcBL(
             finalCoordX, 
             finalCoordY, 
             coordSystemNumber);
    double  finalCoordB = BL2XY.radianB;
    // Both are passed in degrees, B before L, with no file path, as the call's own comment says.
    double  finalCoordL = BL2XY.radianL;
    /* ファイルパスなしで流下 */
    rectGridBLFlowingDown.processFlowingDown0(
        false, 
        true,
        Math.toDegrees(finalCoordB),
        Math.toDegrees(finalCoordL),
        null,
        coordSystemNumber,
        orgCheckInfo, 
        this);
    /* ポリゴンの列を得る */
    PolygonOutside[]  polygonOutside = 
        rectGridBLFlowingDown.getCatchmentAreaPolygon(
                     coordSystemNumber,
                     landReport);
    // With no polygons, nothing is logged beyond the final point.
    if (polygonOutside == null) {
      Chk.wrt("DEMToFlowingDown2Action::process05 null polygonOutside");
      return;
    }
    Chk.wrt("DEMToFlowingDown2Action::process05" +
              " polygonOutside.length = " + polygonOutside.length);
    // Each outline is logged with its array index as the entry number and its first point as the
    // label position.
    for (int  i = 0; i < polygonOutside.length; i++) {
      /* 外周の線 */
      Polyline3d  polyline3d = polygonOutside[i].createPolyline3d();
      orgCheckInfo.addInfo(i, 
                    "外周", 
                   polyline3d, 
                   polyline3d.getFirstPoint(),
                   polyline3d);
    } 
  } 
  
}
