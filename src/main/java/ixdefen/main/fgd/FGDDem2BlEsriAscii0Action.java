/*
 * Converts digital elevation model XML from a folder into a latitude/longitude point grid and
 * writes it as an Esri ASCII raster file. processDialog confirms the unlicensed case and shows a
 * settings dialog that holds every option; process00 then runs process01 to process04 in a chain.
 * process02 and process03 report the chosen settings and process03 also builds an optional range
 * tile from a file, which process04 uses to keep only points inside its triangles. process04 reads
 * the grid, filters, adds geoid height, alters data when unlicensed and saves.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTEsriAsciiPointWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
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
import ixdefen.util.StringUtil;

public class FGDDem2BlEsriAscii0Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;

  public static final String MENU_NAME = "数値標高モデルをEsriASCIIラスターへ変換";

  /**
   * Created on the first dialog call and reused; process02 to process04 read all their options
   * from it, so processDialog must run first.
   */
  private FGDDem2BlEsriAscii0Dialog fgdDem2BlEsriAscii0Dialog;

  //コンストラクタ
  public FGDDem2BlEsriAscii0Action(boolean hasLicense, AppMediator appMediator) {
    super(MENU_NAME, hasLicense, appMediator);
  }

  //ダイアログを表示して各種設定
  @Override
  public boolean processDialog() {
    measureInitialize();
    //ライセンス貼り付け
    if (AppOpt.isLicenseOK()) {
      // A valid license sets the flag true; nothing here sets it back to false.
      hasLicense = true;
    }
    //ライセンスがない場合はデータを改変するので、先に確認する
    if (!hasLicense) {
      // Declining the confirmation stops before the settings dialog opens.
      if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
        return false;
      }
    }
    LandFrame landFrame = appMediator.getLandFrame();
    //ダイアログ
    if (fgdDem2BlEsriAscii0Dialog == null) {
      // Only the first creation packs and centers the dialog; later calls reinitialize it and keep
      // its position.
      fgdDem2BlEsriAscii0Dialog = new FGDDem2BlEsriAscii0Dialog(MENU_NAME, appMediator);
      //ダイアログを初期化する
      fgdDem2BlEsriAscii0Dialog.initialize();
      fgdDem2BlEsriAscii0Dialog.pack();
      fgdDem2BlEsriAscii0Dialog.setLocationToCenter(landFrame);
    }
    else {
      //ダイアログを初期化する
      fgdDem2BlEsriAscii0Dialog.initialize();
    }
    //ダイアログ表示
    fgdDem2BlEsriAscii0Dialog.setVisible(true);
    // Any close without OK returns false, so process00 is not reached through this path.
    if (!fgdDem2BlEsriAscii0Dialog.isOK()) {
      return false;
    }

    return true;
  }

  //実行
  @Override
  public boolean process00(CheckInfo iniCheckInfo, CheckInfo batchCheckInfo, Rect3d dataBox0) {
    //実行
    process01(iniCheckInfo);
    // Always true; failures are only reported.
    return true;
  }

  //実行
  private void process01(CheckInfo iniCheckInfo) {
    //表示以外の処理
    process02(iniCheckInfo);
  }

  //表示以外の処理
  private void process02(CheckInfo iniCheckInfo) {
    {
      // These blocks only report; process04 reads the same values again for the conversion.
      boolean isKindSeaLevel = fgdDem2BlEsriAscii0Dialog.isKindSeaLevel();
      landReport.report(3, "海水面 = " + isKindSeaLevel);
      if (isKindSeaLevel) {
        double kindSeaLevel = isKindSeaLevel ?
          fgdDem2BlEsriAscii0Dialog.getKindSeaLevel() : 0.0;
        landReport.report(3, "海水面 = " + kindSeaLevel);
      }
    }
    
    {
      boolean isKindInsideWater = fgdDem2BlEsriAscii0Dialog.isKindInsideWater();
      landReport.report(3, "内水面 = " + isKindInsideWater);
      if (isKindInsideWater) {
        double kindInsideWater = isKindInsideWater ?
          fgdDem2BlEsriAscii0Dialog.getKindInsideWater() : 0.0;
        landReport.report(3, "内水面 = " + kindInsideWater);
      }
    }

    {
      boolean isKindNoData = fgdDem2BlEsriAscii0Dialog.isKindNoData();
      landReport.report(3, "データなし = " + isKindNoData);
      if (isKindNoData) {
        double kindNoData = isKindNoData ?
          fgdDem2BlEsriAscii0Dialog.getKindNoData() : 0.0;
        landReport.report(3, "データなし = " + kindNoData);
      }
    }

    //次
    process03(iniCheckInfo);
	}
  
  //範囲指定
  private void process03(CheckInfo iniCheckInfo) {

    TriPointTile triPointTile = null;
    //ファイルで範囲を指定するなら
    if (fgdDem2BlEsriAscii0Dialog.isOpenFile()) {
      String openFile = fgdDem2BlEsriAscii0Dialog.getOpenFile();
      // A null or empty range path ends the whole conversion with a report.
      if (openFile == null || openFile.length() == 0) {
        //報告
        landReport.report(4, "範囲指定のファイルが指定されていません");
        return;
      }
      //ファイルからtinを作る
      int openingFileType = 2;
      // Uses type 2 and the dialog's coordinate system number; a null tile ends the run here.
      triPointTile = DifferentExtensions.createTriPointTile(
        openingFileType, openFile,
        fgdDem2BlEsriAscii0Dialog.getCoordSystemNumber(),
        iniCheckInfo, appMediator);
      if (triPointTile == null) {
        //error
        return;
      }
    }
    

    {
      //ジオイド高を加える
      boolean isGeoidHeight = fgdDem2BlEsriAscii0Dialog.isGeoidHeight();
      // Only reported; the geoid height is added in process04.
      landReport.report(3, "ジオイド高を加える = " + isGeoidHeight);
      if (isGeoidHeight) {
        double geoidHeight = fgdDem2BlEsriAscii0Dialog.getGeoidHeight();
        landReport.report(3, "ジオイド高 = " + geoidHeight);
      }
    }
    
    
    {
      //左下セルの左下角
      boolean isSaveTypeCorner = fgdDem2BlEsriAscii0Dialog.isSaveTypeCorner();
      //左下セルの中心
      boolean isSaveTypeCenter = fgdDem2BlEsriAscii0Dialog.isSaveTypeCenter();
      // Only reported; process04 reads the corner flag again for the writer.
      landReport.report(3, "左下セルの左下角 = "+isSaveTypeCorner);
      landReport.report(3, "左下セルの中心 = "+isSaveTypeCenter);
    }
    

    //次
    process04(triPointTile, iniCheckInfo);
	}
  //bl読み込むよ
  private void process04(TriPointTile triPointTile, CheckInfo iniCheckInfo) {
    //XMLフォルダー
    String openXml = fgdDem2BlEsriAscii0Dialog.getOpenXml();
    File xmlDirectory = new File(openXml);
    // A missing XML folder ends the run before any grid is built.
    if (!xmlDirectory.exists()) {
      //報告
      landReport.report(4,
        "XML入力フォルダ" + xmlDirectory.getAbsolutePath() + "がありません");
      return;
    }
    //メッシュ
    int meshKind;
    // 1 m mesh gives 0, 5 m gives 1, and any other choice gives 10 m with 2.
    if (fgdDem2BlEsriAscii0Dialog.isMeshType001()) {
      landReport.report(3, "入力メッシュ = 1mメッシュ(標高)");
      meshKind = 0;
    }
    else if (fgdDem2BlEsriAscii0Dialog.isMeshType005()) {
      landReport.report(3, "入力メッシュ = 5mメッシュ(標高)");
      meshKind = 1;
    }
    else {
      landReport.report(3, "入力メッシュ = 10mメッシュ(標高)");
      meshKind = 2;
    }
    //海水面を、指定値変換するか
    boolean isKindSeaLevel = fgdDem2BlEsriAscii0Dialog.isKindSeaLevel();
    // When a flag is off, 0.0 is passed along with it.
    double kindSeaLevel = isKindSeaLevel ?
            fgdDem2BlEsriAscii0Dialog.getKindSeaLevel() : 0.0;
    //内水面を、指定値変換するか
    boolean isKindInsideWater = fgdDem2BlEsriAscii0Dialog.isKindInsideWater();
    double kindInsideWater = isKindInsideWater ?
            fgdDem2BlEsriAscii0Dialog.getKindInsideWater() : 0.0;
    //データなしを、指定値変換するか
    boolean isKindNoData = fgdDem2BlEsriAscii0Dialog.isKindNoData();
    double kindNoData = isKindNoData ?
            fgdDem2BlEsriAscii0Dialog.getKindNoData() : 0.0;

    //レクトグリッドBL作る
    boolean isChangeMeasurable = true;
    // Builds the grid for the chosen mesh, replacing sea, inland water and no-data values with the
    // given values where their flags are set.
    RectGridBL rectGridBL = FGDDem2Util.createRectGridBl0(xmlDirectory, meshKind,
            MENU_NAME,
            isKindSeaLevel, kindSeaLevel, isKindInsideWater, kindInsideWater,
            isKindNoData, kindNoData, isChangeMeasurable, monitorMulti, appMediator);
    //計測対象をこのアクションに変更
    monitorMulti.changeMeasureable(this);
    if (rectGridBL == null) {
      ErrorLog.println("FGDDem2BlEsriAscii0Action::process04 rectGridBl is null");
      return;
    }
    
    
    //点corner(3s)を取得
    Point3s[] point3sArray = rectGridBL.getPoint3s();
    if (point3sArray == null) {
      //報告
      landReport.report(4, "標高値が有効なポイントがありません");
      return;
    }
    Chk.wrt("FGDDem2BlEsriAscii0Action::process04 point3s0.length = " + Fmt.insertComma(point3sArray.length));

    // Without a range tile every grid point is kept.
    Point3s[] triPoints = point3sArray;
    //範囲と交差処理をする
    if (triPointTile != null) {
      //平面直角座標系系の系番号
      int coordinateSystemNumber = fgdDem2BlEsriAscii0Dialog.getCoordSystemNumber();
      //四角
      Rect2d rect = triPointTile.getRec2d();
      //リスト
      ArrayList<Point3s> enablePoint = new ArrayList<Point3s>(point3sArray.length);
      //ラベル
      measureString0 = "ポイントの選択　ポイント数 = "+Fmt.insertComma(point3sArray.length);
      // Progress counters for the filtering loop.
      measureCountAll = point3sArray.length;
      for (int i = 0; i < point3sArray.length; i++) {
        measureCountCurrent = i;
        //緯度経度から平面直角座標系のXYを計算する
        if (!BL2XY.calcXYDegree(point3sArray[i].x, point3sArray[i].y, coordinateSystemNumber)) {
          //報告
          landReport.report(4,
            "緯度経度から平面直角座標系のXYが計算できません、ダイアログでの平面直角座標系の指定を確認してください");
          // One failed conversion ends the run without writing a file.
          return;
        }
        double x = BL2XY.coordinateX;
        double y = BL2XY.coordinateY;
        //四角の中か
        if (rect.isInside(x, y)) {
          //三角の中か
          if (triPointTile.isInTriangle(x, y)) {
            // The rectangle test rejects far points first, and the triangle test decides.
            enablePoint.add(point3sArray[i]);
          }
        }
      }
      //ゼロだ
      if (enablePoint.isEmpty()) {
        //報告
        landReport.report(4, "指定された範囲内に、基盤地図情報のポイントはありません");
        return;
      }
      //点corner(3s)配列を作る
      triPoints = Point3sUtil.systemArraycopy(enablePoint);
    }

    //描画するポイントBL
    Point3s[] point3sArrayDis = triPoints;
    //ジオイド高を加える
    boolean isGeoidHeight = fgdDem2BlEsriAscii0Dialog.isGeoidHeight();
    if (isGeoidHeight) {
      double geoidHeight = fgdDem2BlEsriAscii0Dialog.getGeoidHeight();
      // A new array leaves the filtered points unchanged; for example z 12.5 plus geoid 36.7 gives
      // 49.2.
      point3sArrayDis = new Point3s[triPoints.length];
      for (int i = 0; i < triPoints.length; i++) {
        point3sArrayDis[i] = new Point3s(
          triPoints[i].x,
          triPoints[i].y,
          triPoints[i].z + geoidHeight,
          triPoints[i].getSource()
        );
      }
    }
    //ライセンスがない場合はデータを改変する
    if (!hasLicense) {
      // Alters point3sArrayDis in place; with no range and no geoid it is the array returned by
      // getPoint3s.
      Point3sUtil.processNoLicense(point3sArrayDis);
    }
    // Only pitchB is passed to the writer; pitchL is only logged.
    double pitchB = rectGridBL.getPitchB();
    double pitchL = rectGridBL.getPitchL();
    Chk.wrt("FGDDem2BlEsriAscii0Action::process04 pitchB(degree) = " + (pitchB * 3600));
    Chk.wrt("FGDDem2BlEsriAscii0Action::process04 pitchL(degree) = " + (pitchL * 3600));

    //保存
    String saveAny = fgdDem2BlEsriAscii0Dialog.getSaveAny();
    // An empty or null save path writes nothing and reports nothing.
    if (saveAny != null && saveAny.length() > 0) {
      //選択されたファイルに拡張子が無い時は、指定された拡張子を付ける
      if (!StringUtil.hasExtension(saveAny)) {
        // "out" becomes "out.asc"; a name that already has an extension is kept.
        saveAny = saveAny + ".asc";
      }
      boolean isSaveTypeCorner = fgdDem2BlEsriAscii0Dialog.isSaveTypeCorner();
      File saveFile = new File(saveAny);
      TXTEsriAsciiPointWriter txtEsriAsciiPointWriter = new TXTEsriAsciiPointWriter();
      //指定格子間隔のBLで
      txtEsriAsciiPointWriter.processSaveBl0(
        pitchB, point3sArrayDis, isSaveTypeCorner, saveFile, landReport
      );
    }
  }

}
