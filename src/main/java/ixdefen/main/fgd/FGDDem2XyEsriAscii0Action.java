/*
 * Converts elevation model XML into one Esri ASCII raster file per map sheet, laid out in a plane
 * rectangular coordinate system. processDialog shows the settings dialog, and process00 through
 * process04 then run in that order, each reading its inputs back from the same dialog field, so
 * processDialog must have finished with OK first. process02 checks the optional range file and the
 * output folder. process03 loads the mesh grid, narrows its XY rectangle and splits it into
 * sheets. process04 samples each sheet, looks up elevations, writes the .asc file and logs the
 * written extent to the CheckInfo objects.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.txt.TXTEsriAsciiPointWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;

/***********************************
 * メニュー[数値標高モデルをEsriASCIIラスターへ変換(XY)]
 ***********************************/
public class FGDDem2XyEsriAscii0Action extends WelraTroAction {
  private static final long serialVersionUID = 1;
  public static final String MENU_NAME = "数値標高モデルをEsriASCIIラスターへ変換(XY)";
  /**
   * Built on the first processDialog call and reused after that; every processing step reads its
   * settings from it, so it must exist before process00 runs.
   */
  private FGDDem2XyEsriAscii0Dialog  fgdDem2XyEsriAscii0Dialog;

  /* 格子の角の位置で保存する */
  private static final boolean IS_SAVE_TYPE_CORNER_TRUE = true;
  /* 水平方向の小数点以下の桁数が1 */
  private static final int DECIMAL_PLACE_HORIZONTAL_1 = 1;
  
  /*************************************
   * コンストラクタ
   * @param hasLicense  ライセンスの設定があるかどうか
   * @param appMediator  アプリの司令塔
   *************************************/
  public FGDDem2XyEsriAscii0Action(
                                   boolean  hasLicense,
                                   AppMediator  appMediator) {
    super(MENU_NAME, hasLicense, appMediator);
  }

  /*************************************
   * ダイアログ[数値標高モデルをEsriASCIIラスターへ変換(XY)]
   * を表示
   * @return  処理を継続する時true
   *************************************/
  @Override
  public boolean processDialog() {
    /* 経過時間の計測の初期化 */
    super.measureInitialize();
    
    // A valid license in the application options overrides the constructor's flag; this code only
    // switches the flag on, never back off.
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
    //  ライセンスがない場合
    if (!hasLicense) {
      // Without a license the user must accept that some data will be altered; declining returns
      // false before the dialog is even shown.
      if (!appMediator.showConfirmDialog(
             MENU_NAME,
             "ライセンスが設定されていないので、一部のデータを改変します")) {
        return false;
      } 
    } 
    LandFrame  landFrame = appMediator.getLandFrame();

    // The dialog is built, packed and centred only once; later runs just reinitialize it, so it
    // keeps wherever the user last moved it.
    if (fgdDem2XyEsriAscii0Dialog == null) {
      fgdDem2XyEsriAscii0Dialog = new FGDDem2XyEsriAscii0Dialog(MENU_NAME,
                                                                appMediator);
      fgdDem2XyEsriAscii0Dialog.initialize();
      fgdDem2XyEsriAscii0Dialog.pack();
      fgdDem2XyEsriAscii0Dialog.setLocationToCenter(landFrame);
    } else {
      fgdDem2XyEsriAscii0Dialog.initialize();
    }
    fgdDem2XyEsriAscii0Dialog.setVisible(true);
    // Closing without OK returns false, which the doc comment defines as not continuing.
    if (! fgdDem2XyEsriAscii0Dialog.isOK()) {
      return false;
    }
    return true;
  }
  
  /**************************************
   * メニュー[数値標高モデルをEsriASCIIラスターへ変換(XY)]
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
    // rect3d is not passed on, and true is returned even when a later step stops early on bad
    // input.
    process01(
       orgCheckInfo, 
       expandCheckInfo);

    return true;
  }

  /*************************************
   * メニュー[数値標高モデルをEsriASCIIラスターへ変換(XY)]
   * @param orgCheckInfo   チェック処理の下地
   * @param expandCheckInfo   エッジの距離チェックまでの処理の下地
   *************************************/
  private void process01(
                   CheckInfo  orgCheckInfo, 
                   CheckInfo   expandCheckInfo) {
    process02(
      orgCheckInfo, 
      expandCheckInfo);
  }  
  
  /*************************************
   * メニュー[数値標高モデルをEsriASCIIラスターへ変換(XY)]
   * 実行の処理
   * @param orgCheckInfo   チェック処理の下地
   * @param expandCheckInfo   エッジの距離チェックまでの処理の下地
   *************************************/
  private void process02(
                   CheckInfo  orgCheckInfo, 
                   CheckInfo   expandCheckInfo) {
    //******************
    //  平面直角座標系の番号
    //******************
    int  coordSystemNumber = fgdDem2XyEsriAscii0Dialog.getCoordSystemNumber();
    landReport.report(3,
              "平面直角座標系番号 = " + coordSystemNumber);
    //******************
    //  地図情報レベル
    //******************
    int  mapLevel = fgdDem2XyEsriAscii0Dialog.getMapLevel();
    landReport.report(3,
              "地図情報レベル = " + mapLevel);
    //**************************
    //  サンプリングピッチ(サンプリング間隔)
    //**************************
    double  samplingPitch = fgdDem2XyEsriAscii0Dialog.getSamplingPitch();
    landReport.report(3,
              "サンプリングピッチ = " + samplingPitch);
    //*****************
    //  標高値の小数点以下の桁数
    //*****************
    int  decimalPlaceVertical = fgdDem2XyEsriAscii0Dialog.getDecimalPlaceVertical();
    landReport.report(3,
              "標高値の小数点以下桁数 = " + decimalPlaceVertical);
    
    // Stays null when no range file is used; process03 and process04 read null as "no clipping",
    // sampling the whole extent.
    TriPointTile  triPointTile = null;
    boolean  isOpenFile = fgdDem2XyEsriAscii0Dialog.isOpenFile();
    if (isOpenFile) {
      String  openFile = fgdDem2XyEsriAscii0Dialog.getOpenFile();
      // A null or empty path counts as missing, and the run stops with a level 4 report.
      if ((openFile == null) || (openFile.length() == 0)) {
        landReport.report(4, 
               "範囲指定のファイルが指定されていません");
        return;
      }
      // A null result ends the run here with no report from this method.
      triPointTile = DifferentExtensions.createTriPointTile(
                                 2,
                                 openFile,
                                 fgdDem2XyEsriAscii0Dialog.getCoordSystemNumber(),
                                 orgCheckInfo, 
                                 appMediator);
      if(triPointTile == null) {
        return;
      }
    }
    //************
    //  ASCIIファイルの保存フォルダ
    //************
    String  saveAsc = fgdDem2XyEsriAscii0Dialog.getSaveAsc();
    File  saveAscDir = new File(saveAsc);
    // Only existence is checked; the run stops before any XML is read if the folder is missing.
    if (!saveAscDir.exists()) {
      landReport.report(4, 
            saveAscDir.getAbsolutePath() + " TIFF(標高)の保存フォルダがありません");
      return;
    }

    process03(
        triPointTile,
        saveAscDir,
        orgCheckInfo, 
        expandCheckInfo);
  }  
  
  /*************************************
   * メニュー[数値標高モデルをEsriASCIIラスターへ変換(XY)]
   * @param triPointTile    タイルの範囲
   * @param saveAscDir    ASCIIファイルの保存フォルダ
   * @param orgCheckInfo   チェック処理の下地
   * @param expandCheckInfo   エッジの距離チェックまでの処理の下地
   *************************************/
  private void process03(
                   TriPointTile triPointTile,
                   File  saveAscDir,
                   CheckInfo  orgCheckInfo, 
                   CheckInfo   expandCheckInfo) {
    //************
    //  数値標高モデルのXMLをフォルダから取得
    //************
    String  openXml = fgdDem2XyEsriAscii0Dialog.getOpenXml();
    File  openXmlDir = new File(openXml);
    if (!openXmlDir.exists()) {
      landReport.report(4, 
          openXmlDir.getAbsolutePath() + "数値標高モデルのXML入力フォルダがありません");
      return;
    }
    //************************
    //  入力メッシュを選択
    //************************
    int  iMeshType;
    // Mesh type index: 0 for 1 m, 1 for 5 m, and 2 as the fallback whenever neither of those is
    // selected.
    if (fgdDem2XyEsriAscii0Dialog.isMeshType001()) {
      iMeshType = 0;
      landReport.report(3, 
              "入力メッシュ = 1mメッシュ(標高)");
    } else if (fgdDem2XyEsriAscii0Dialog.isMeshType005()) {
      iMeshType = 1;
      landReport.report(3, 
              "入力メッシュ = 5mメッシュ(標高)");
    } else {
      iMeshType = 2;
      landReport.report(3, 
              "入力メッシュ = 10mメッシュ(標高)");
    }
    //**********************************
    //  数値標高モデルの入力、メッシュの情報を生成
    //**********************************
    RectGridBL  rectGridBl = FGDDem2Util.createRectGridBl0(
        openXmlDir,
        iMeshType,
        MENU_NAME,
        false,
        0.0,  //  処理なし
        false,
        0.0,  //  処理なし
        false,
        0.0,  //  処理なし
        IS_SAVE_TYPE_CORNER_TRUE,
        monitorMulti,
        appMediator);
    // Hands the progress monitor back to this action after the load; it runs before the null
    // check, so it happens even when loading fails.
    monitorMulti.changeMeasureable(this);
    if (rectGridBl == null) {
      ErrorLog.println("FGDDem2XyEsriAscii0Action::process03 rectGridBl is null");
      return;
    }
    appMediator.updateMemoryStatus();
    
    // Used only in the check message below.
    int  gridPointSize = rectGridBl.getPointSize();
    //******************
    //  平面直角座標系の番号
    //******************
    int  coordSystemNumber = fgdDem2XyEsriAscii0Dialog.getCoordSystemNumber();
    
    // The grid's extent in the chosen plane coordinate system; it later bounds the sheet
    // calculation.
    Rect2d  rect2Dxy = rectGridBl.getRect2dXY(coordSystemNumber);
    Polyline3d  polyLine3d = rect2Dxy.createPolyline3d();
    Point3d  point3D = rect2Dxy.createPoint3d();
    
    orgCheckInfo.addInfo(
            1, 
            "基盤地図情報の数値標高モデルの範囲" + 
                    " 標高値が定義されているポイント数=" + Fmt.insertComma(gridPointSize),
            polyLine3d, 
            point3D, 
            polyLine3d);
    
    if (triPointTile != null) {
      // With a range file, sampling is limited to the overlap of the grid and the range's
      // rectangle, e.g. grid X 0 to 1000 and range X 600 to 1500 leave X 600 to 1000.
      Rect2d  intersectionRect2d = 
           rect2Dxy.getIntersection(triPointTile.getRec2d());
      // Null means the two rectangles do not overlap, so there is nothing to sample.
      if (intersectionRect2d == null) {
        landReport.report(4,
               "XMLの範囲と、範囲指定のポリゴンが重なりません");
        return;
      }
      rect2Dxy = intersectionRect2d;
      
      polyLine3d = rect2Dxy.createPolyline3d();
      orgCheckInfo.addInfo(
               1, 
               "基盤地図情報の数値標高モデルの範囲と、範囲指定のポリゴンとの重なり部分",
               polyLine3d, 
               rect2Dxy.createPoint3d(), 
               polyLine3d);
            
    }
    /* 図郭情報の配列の取得 */
    SheetSet[]  sheetSet = SheetUtil.calcSheetRect(
                     coordSystemNumber,
                     fgdDem2XyEsriAscii0Dialog.getMapLevel(),
                     false,
                     false,
                     rect2Dxy.minX,
                     rect2Dxy.minY,
                     rect2Dxy.maxX,
                     rect2Dxy.maxY,
                     landReport);
    // The report tells the user to check the coordinate system number; no file is written.
    if (sheetSet == null) {
      Chk.wrt("FGDDem2XyEsriAscii0Action::process03 null stirng");
      landReport.report(3, 
              "データの範囲から図郭が計算できません、平面直角座標系の指定を確認してください");
      return;
    }
    Chk.wrt("FGDDem2XyEsriAscii0Action::process03" +
              " sheetSet.length = " + sheetSet.length);
    // Progress counters from the base action: the total is the sheet count, and the index and
    // label advance once per sheet.
    measureCountAll = sheetSet.length;

    //****************
    //  ASCIIラスター
    //****************
    for (int  i = 0; i < sheetSet.length; i++) {
      measureCountCurrent = i;
      measureString0 = "" + (i + 1) + " / " + sheetSet.length + " " + 
                                      sheetSet[i].getSheetName();
      // Each sheet is sampled and written on its own; an early return inside process04 skips only
      // that sheet, and the loop goes on.
      process04(
          rectGridBl,
          triPointTile,
          sheetSet[i],
          saveAscDir,
          orgCheckInfo, 
          expandCheckInfo);
    }
  }  

  /*************************************
   * メニュー[数値標高モデルをEsriASCIIラスターへ変換(XY)]
   * @param rectGridBl        メッシュの情報
   * @param triPointTile    タイルの範囲
   * @param sheetSet        指定された図郭
   * @param saveAscDir    ASCIIファイルの保存フォルダ
   * @param orgCheckInfo   チェック処理の下地
   * @param expandCheckInfo   エッジの距離チェックまでの処理の下地
   *************************************/
  private void process04(
                   RectGridBL rectGridBl,
                   TriPointTile triPointTile,
                   SheetSet sheetSet,
                   File  saveAscDir,
                   CheckInfo  orgCheckInfo, 
                   CheckInfo  expandCheckInfo) {
    //******************
    //  平面直角座標系の番号
    //******************
    int  coordSystemNumber = fgdDem2XyEsriAscii0Dialog.getCoordSystemNumber();
    
    Rect2d  sheetRect2d = sheetSet.getRect2dSheet();
    
    double  samplingPitch = fgdDem2XyEsriAscii0Dialog.getSamplingPitch();
    // The half-pitch offset puts samples at cell centres: with maxY 100, minY 75 and pitch 10,
    // rows fall at 95, 85 and 75, and 65 < 75 ends the loop.
    double  pitchHalf = samplingPitch / 2.0;
   
    double  maxY = sheetRect2d.maxY;
    // Reused for every sample to receive the converted coordinates and the looked-up elevation; a
    // new Point3d is stored, so later samples cannot overwrite stored ones.
    Point3d  p3d00 = new Point3d(); //　緯度経度に変換された点
    /* 点座標の列 */
    ArrayList<Point3d>  arrayListPoint3d = new ArrayList<Point3d>();

    double  dYdis = 0.0;  
    
    /* 図郭の上端から下へ、左端から右へサンプリングする */
    for (int  iy = 0; ; iy++) {
      dYdis =  maxY - (samplingPitch * iy) - pitchHalf;
      if  (dYdis < sheetRect2d.minY) {
        break; 
      }
      double  dXdis = 0.0;
      for  (int ix= 0; ; ix++) {
        // Columns follow the same rule from the left edge: minX 0, maxX 30 and pitch 10 give 5, 15
        // and 25, and 35 > 30 stops.
        dXdis =  sheetRect2d.minX + (samplingPitch * ix) + pitchHalf;
        if(dXdis > sheetRect2d.maxX) {
          break; 
        }
        // Without a range every sample is tried; with one, only samples inside its triangles are
        // tried.
        if ((triPointTile == null) ||
            triPointTile.isInTriangle(dXdis,
                                      dYdis)) {
          /* BL を計算 */
          if (! BL2XY.calcBL(dXdis,
                             dYdis, 
                             coordSystemNumber)) {
            // A failed conversion abandons the whole sheet: no file is written and nothing is
            // logged to expandCheckInfo for it.
            ErrorLog.println("FGDDem2XyEsriAscii0Action::process04 fail bl");
            return;
          }    
          // calcBL leaves its results in static fields of BL2XY, so they are read straight after
          // the call; x takes radianL and y takes radianB, both converted to degrees for the grid
          // lookup.
          p3d00.x = Math.toDegrees(BL2XY.radianL);
          p3d00.y = Math.toDegrees(BL2XY.radianB);
          //座標の標高　p3d00.zを取得
          if (! rectGridBl.getAltitude(p3d00, null)) {
            continue;
          } else {
            //平面直角座標の点を登録
            arrayListPoint3d.add(
                new Point3d(dXdis, dYdis, p3d00.z));
          }
        }                     
      }
    }
    // A sheet with no usable samples produces no file and no check entry.
    if (arrayListPoint3d.isEmpty()) {
      Chk.wrt("FGDDem2XyEsriAscii0Action::process03 arrayListPoint3d isEmpty");
      return;
    }
    /* 配列の生成、コピー */
    Point3d[]  point32 
          = Point3dUtil.systemArraycopy(arrayListPoint3d);
    Chk.wrt("FGDDem2XyEsriAscii0Action::process03" +
              " point3d2.length = " + Fmt.insertComma(point32.length));
    
    //*****************
    //  asciiファイルの保存
    //*****************
    if (saveAscDir != null) {
      int  decimalPlaceVertical = fgdDem2XyEsriAscii0Dialog.getDecimalPlaceVertical();
      // Written as the sheet name plus ".asc" in the chosen output folder.
      File  saveAsciiFile = new File(
             saveAscDir, 
             sheetSet.getSheetName() + ".asc");
      TXTEsriAsciiPointWriter  txtEsriAsciiPointWriter =
                      new TXTEsriAsciiPointWriter();
      // Gets the same corner flag that was used to build the grid, one decimal place for
      // horizontal values and the dialog's count for elevations.
      txtEsriAsciiPointWriter.processSaveXy0(
             samplingPitch, 
             point32, 
             IS_SAVE_TYPE_CORNER_TRUE,
             DECIMAL_PLACE_HORIZONTAL_1,
             decimalPlaceVertical, 
             saveAsciiFile, 
             landReport);

      //*******************
      //  情報の表示
      //*******************
      Rect3d  genRect3d = new Rect3d();
      // The box around the written points, so the logged outline shows the sampled extent, which
      // can be smaller than the sheet.
      genRect3d.expand(point32);
      Polyline3d polyline3d = genRect3d.createPolyline3dBox1();
      Point3d  point3d = genRect3d.createPoint3d();
      /* 確認用の連番を進める */ 
      consecutiveConfirm++;
      // consecutiveConfirm is raised before use, so each written sheet gets its own entry number.
      expandCheckInfo.addInfo(
        consecutiveConfirm,
        sheetSet.getSheetName() +
           " 点数=" + Fmt.insertComma(point32.length),
        polyline3d,
        point3d,
        polyline3d);
    } 
  }

  
}
