/*
 * Loads GeoJSON files picked in a file chooser, turns each one into one or more SHP data sets and
 * registers them with the application's 2D and 3D views, data tree and annotations. The flow has
 * two phases that share state. processDialog, or processDialogForBatch, lazily builds the chooser
 * and its option panel. Later, process00 reads the chooser's selected files and walks process02 →
 * process03 (folder recursion) → process04 (extension check) → process05 (parse, convert, optional
 * lat/long transform) → process06 (scene, mediator, tree node, optional TIN and attribute notes).
 * The dialog phase must run first, because the load phase reads jFileChooser and geoJsonRead0Panel
 * without creating them.
 */
package jp.co.welratro.application.geojson;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import jp.co.welratro.file.geojson.GeoJsonData;
import jp.co.welratro.file.geojson.GeoJsonFileFilter;
import jp.co.welratro.file.geojson.GeoJsonReadUtil;

import ixdefen.file.shp.SHPColor;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.loader.TINSceneUtil;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.main.shp.SHPMediator;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * <p>タイトル: GeoJsonRead0Action</p>
 * <p>説明: GeoJSON(.geojson)メニュー ファイル読み込み</p>
  */

public class GeoJsonRead0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
/** 開くメニュー名 */
	public static final String MENU_NAME_0 = "開く GeoJSON(.geojson)";
	/** 開くメニュー名 */
	public static final String MENU_NAME_1 = "開く GeoJSON(.geojson) 1";
	/** 開くメニュー名 */
	public static final String MENU_NAME_2 = "開く GeoJSON(.geojson) 2";
	/** 開くメニュー名 */
	public static final String MENU_NAME_3 = "開く GeoJSON(.geojson) 3";

/** 小数点以下3桁 */
	private static final int DECIMAL_PLACE_3 = 3;
/** ファイルチャンザ */
  private JFileChooser jFileChooser;
/** GeoJsonRead0パネル */
  private GeoJsonRead0Panel geoJsonRead0Panel;

  /**
   * コンストラクタ
   * @param menuName String
   * @param appMediator AppMediator
   */
  public GeoJsonRead0Action(String menuName, AppMediator appMediator) {
    super(menuName, appMediator);
  }

  /**
   * ライセンスをチェックする
   * */
  private void processCheckLicense() {
  }

  /**
   * ダイアログを表示して処理する
   *
   * @return boolean 処理正常終了ならばtrue
   */
  @Override
  public boolean processDialog() {
    return processDialog(null);
  }

  /**
   * ダイアログを表示して処理する
   *
   * @param dragAndDropInfo DragAndDropInfo
   * @return boolean 処理正常終了ならばtrue
   */
  @Override
  public boolean processDialog(DragAndDropInfo dragAndDropInfo) {

    // Prompts go to the report panel before the chooser opens, so the user sees what to select,
    // including the note that a folder selects every .geojson file beneath it.
    processCheckLicense();

    landReport.report(3, menuName);
    landReport.report(3, "GeoJSONファイルの.geojsonあるいはフォルダを選択してください");
    landReport.report(3, "フォルダの選択は、フォルダ階層の全ての.geojsonファイル選択となります");


    appMediator.popReportPanel();

    // ファイルチャンザの作成
    createFileChooser(null);

    // geoJsonRead0Panelの初期化
    geoJsonRead0Panel.initialize();

    // ドラッグ&ドロップ情報があれば、フォルダとファイルを選択した状態にする
    if (dragAndDropInfo != null) {
      // Dropped files preselect the chooser: it opens in the first file's parent folder with all
      // dropped files selected.
      File[] files = dragAndDropInfo.getSelectedFile();
      if (files != null && files.length > 0) {
        jFileChooser.setCurrentDirectory(files[0].getParentFile());
        jFileChooser.setSelectedFiles(files);
      }
    }

    // 「GeoJSONファイル チャンザ」ダイアログの表示
    LandFrame jFrame = appMediator.getLandFrame();
    int result = jFileChooser.showOpenDialog(jFrame);
    // Cancel or close returns false, so the load phase does not run and no directory or panel
    // settings are saved.
    if (result != JFileChooser.APPROVE_OPTION) {
      return false;
    }
    File file = jFileChooser.getSelectedFile();
    if (file == null) {
      return false;
    }

    // geoJsonReadPanelの入力チェック
    if (!geoJsonRead0Panel.checkValid()) {
      return false;
    }

    // ディレクトリの設定
    if (menuName.compareTo(MENU_NAME_0) == 0) {
      appMediator.setDirectory(file, 1040, null);
    }
    else if (menuName.compareTo(MENU_NAME_1) == 0) {
      appMediator.setDirectory(file, 1041, null);
    }
    else if (menuName.compareTo(MENU_NAME_2) == 0) {
      appMediator.setDirectory(file, 1042, null);
    }
    else if (menuName.compareTo(MENU_NAME_3) == 0) {
      appMediator.setDirectory(file, 1043, null);
    }

    // geoJsonRead0Panelの設定保存
    geoJsonRead0Panel.updateIni(false, null);

    return true;
  }

  /** バッチ用ダイアログを表示して処理する */
  public void processDialogForBatch(File batchFolder, Reportable reportable) {

    processCheckLicense();

    // ファイルチャンザの作成
    createFileChooser(batchFolder);

    // geoJsonRead0Panelの初期化
    geoJsonRead0Panel.initialize();
  }

  /**
   * ファイルチャンザの作成
   * @param batchFolder File バッチフォルダ
   */
  private void createFileChooser(File batchFolder) {
    // The guard makes creation one-time, so batchFolder and the dialog title are fixed by
    // whichever caller runs first.
    if (jFileChooser == null) {
      String className = Util.getClassName();
      jFileChooser = new JFileChooser();
      jFileChooser.setDialogTitle(menuName
                                  + " --- 「開く バッチ処理(複数メニュー指定)」対応");
      jFileChooser.setMultiSelectionEnabled(true);
      jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      jFileChooser.setFileFilter(new GeoJsonFileFilter());
      // geoJsonRead0Panelの作成
      geoJsonRead0Panel = new GeoJsonRead0Panel(menuName, className,
          batchFolder, jFileChooser, landReport);
      // ファイルチャンザのアクセサリ設定
      if (RunEnvironment.isTablet()) {
        AccessoryPanelForTablet accessory = new AccessoryPanelForTablet(
            jFileChooser, geoJsonRead0Panel);
        jFileChooser.setAccessory(accessory);
      }
      else {
        jFileChooser.setAccessory(geoJsonRead0Panel);
      }
      // geoJsonRead0Panelの設定
      geoJsonRead0Panel.setJFrame(appMediator.getLandFrame());
      geoJsonRead0Panel.setJFileChooser(jFileChooser);
      // ファイルチャンザの高さ調整
      SwingUtil.increaseFileChooserHeight(jFileChooser);
      // ファイルチャンザのディレクトリー更新
      if (menuName.compareTo(MENU_NAME_0) == 0) {
        appMediator.updateCurrentDirectory(jFileChooser,
                                           1040);
      }
      else if (menuName.compareTo(MENU_NAME_1) == 0) {
        appMediator.updateCurrentDirectory(jFileChooser,
                                           1041);
      }
      else if (menuName.compareTo(MENU_NAME_2) == 0) {
        appMediator.updateCurrentDirectory(jFileChooser,
                                           1042);
      }
      else if (menuName.compareTo(MENU_NAME_3) == 0) {
        appMediator.updateCurrentDirectory(jFileChooser,
                                           1043);
      }
    }
  }

  /**
   * GeoJSONファイルの読み込みを処理する
   *
   * @param thisCheckInfo CheckInfo
   * @param copyCheckInfo CheckInfo
   * @param replicaRect3d Rect3d
   * @return boolean
   */
  @Override
  public boolean process00(CheckInfo thisCheckInfo,
                           CheckInfo copyCheckInfo, Rect3d replicaRect3d) {
    // Always reports success; the outcome of the load is only reported to landReport inside
    // process02.
    process01(thisCheckInfo, copyCheckInfo, replicaRect3d);
    return true;
  }

  /**
   * GeoJSONファイルの読み込みを処理する
   *
   * @param thisCheckInfo CheckInfo
   * @param copyCheckInfo CheckInfo
   * @param replicaRect3d Rect3d
   */
  private void process01(CheckInfo thisCheckInfo,
                         CheckInfo copyCheckInfo, Rect3d replicaRect3d) {
    // Only thisCheckInfo is passed on to the load.
    process02(thisCheckInfo);
  }

  /**
   * GeoJSONファイルを読み込む
   * @param thisCheckInfo CheckInfo チェック用情報
   */
  private void process02(CheckInfo thisCheckInfo) {

    // The total data box is captured before loading, so update2DArea below can tell whether any
    // data existed beforehand.
    Rect3d processedRect3d = appMediator.getTotalDataBox();

    int fileNumCreateShpFile = 0;

    // 「GeoJSONファイル　チャンザ」で選択されたファイル群
    File[] selectedFiles = jFileChooser.getSelectedFiles();
    for (int ii = 0; ii < selectedFiles.length; ii++) {

      // ディレクトリならば、.geojsonファイルを検索して読み込む
      if (selectedFiles[ii].isDirectory()) {
        // A folder contributes the number of .geojson files found and loaded anywhere beneath it,
        // while a plain file counts as one when process04 succeeds.
        fileNumCreateShpFile += process03(selectedFiles[ii], thisCheckInfo);
      }
      // ファイルならば読み込む
      else if (selectedFiles[ii].isFile()) {
        boolean isOk = process04(selectedFiles[ii], thisCheckInfo);
        if (isOk) {
          fileNumCreateShpFile++;
        }
      }
      else {
        ErrorLog.println("GeoJsonRead0Action::process1 unknown file "
                         + selectedFiles[ii].getAbsolutePath());
      }
      // 処理中キャンセルか？
      if (measureCanceled) {
        break;
      }
    }

    // 図形の２D表示
    if (!appMediator.update2DArea(processedRect3d == null)) {
      appMediator.draw2D();
    }

    // 「SHPデータ I/O テーブル」画面のupdate
    if (fileNumCreateShpFile > 0) {
      appMediator.updateShpFileTablePanel();
      landReport.report(3, fileNumCreateShpFile + "個のGeoJSONファイルをリードしました");
    }
    else {
      landReport.report(4, "GeoJSONファイルをリードできませんでした");
    }
  }

  /**
   * GeoJSONファイル検索
   *
   * @param folder File フォルダ
   * @param thisCheckInfo CheckInfo
   * @return int
   */
  private int process03(File folder, CheckInfo thisCheckInfo) {

    int fileNumGeoJson = 0;

    // listFiles returns null for an unreadable folder, and that folder then counts as zero files.
    File[] files = folder.listFiles();
    if (files == null) {
      return 0;
    }
    int number = files.length;
    if (number == 0) {
      return 0;
    }

    for (int ii = 0; ii < number; ii++) {
      // ディレクトリならば深追い
      if (files[ii].isDirectory()) {
        // Subfolders are searched depth first, and their counts are added to this folder's total.
        fileNumGeoJson += process03(files[ii], thisCheckInfo);
      }
      // .geojsonファイルならば読み込む
      else if (files[ii].isFile()) {
        // Within folders, only files with the geojson extension are passed on; other files are
        // skipped silently and not counted.
        if (Util.isSameExtension(files[ii], "geojson")) {
          if (process04(files[ii], thisCheckInfo)) {
            fileNumGeoJson++;
          }
        }
      }
      // 処理中キャンセルか？
      if (measureCanceled) {
        break;
      }
    }
    return fileNumGeoJson;
  }

  /**
   * .geojsonファイル読み込み
   * @param file File ファイル
   * @param thisCheckInfo CheckInfo
   * @return boolean 処理できたらtrue
   */
  private boolean process04(File file, CheckInfo thisCheckInfo) {

    // Files chosen directly in the chooser reach here without the folder filter, so any name
    // without the geojson extension returns false.
    if (!StringUtil.isSameExtension(file.getName(), "geojson")) {
      return false;
    }

    boolean isOk = process05(file, thisCheckInfo);
    // A blank report line is written after every attempt, whether it succeeded or not, separating
    // each file's output.
    appMediator.getLandReport().report(3, " ");

    return isOk;
  }

  /**
   * GeoJSONファイルの読み込み
   *
   * @param file File GeoJSONファイル
   * @param thisCheckInfo CheckInfo
   * @return boolean
   */
  private boolean process05(File file, CheckInfo thisCheckInfo) {

    // ファイルの存在チェック
    if (!file.exists()) {
      // A missing file only writes a check log line and returns false; nothing goes to the user
      // report.
      Chk.wrt("GeoJsonRead0Action::process05 no file "
                      + file.getAbsolutePath());
      return false;
    }

    // GeoJSONファイルを文字列として読み込む
    String jsonString = GeoJsonReadUtil.readGeoJsonFile(file, this, landReport);
    Chk.wrt("GeoJsonRead0Action::process05 after GeoJsonReadUtil.readGeoJsonFile");
    // Cancellation is checked after each stage, so a cancel stops before later stages and before
    // anything is registered.
    if (measureCanceled) {return false;}

    // 文字列をHashMapに変換
    Chk.wrt("GeoJsonRead0Action::process05 before GeoJsonReadUtil.processStringToHashMap0");
    HashMap jsonHashMap =
        GeoJsonReadUtil.processStringToHashMap0(jsonString, this, landReport);
    if (measureCanceled) {return false;}
    Chk.wrt("GeoJsonRead0Action::process05 after GeoJsonReadUtil.processStringToHashMap0");

    // GeoJSONデータの作成
    GeoJsonData geoJsonData = GeoJsonReadUtil.processCreateGeoJsonData(jsonHashMap, landReport);
    if (geoJsonData == null) {
      return false;
    }
    if (measureCanceled) {return false;}
    Chk.wrt("GeoJsonRead0Action::process05 after GeoJsonReadUtil.processCreateGeoJssnData");


    // The SHP name sits beside the source file: the parent folder plus the body name of the file
    // name with .shp appended, e.g. a body name of roads gives <folder>/roads.shp.
    File geoJsonPath = file.getParentFile();
    String geoJsonName = StringUtil.getBodyName(file.getName());
    File shpPath = new File(geoJsonPath, geoJsonName + ".shp");

    // geoJsonDataからshpデータの作成
    SHPData[] shpData = geoJsonData.createShpData0(shpPath, landReport);


    if (shpData == null || shpData.length == 0) {
      return false;
    }



    if (measureCanceled) {
      return false;
    }
    Chk.wrt("GeoJsonRead0Action::process05 after geoJsonData.createShpData0");


    int featureNumber = geoJsonData.getGeoJsonFeatureSize();

    // The feature count is reported once per source file, before the per-dataset output.
    landReport.reportOpen(file, "記録されている地物の数=" + Fmt.insertComma(featureNumber));
    GeoJsonReadUtil.processReportCoordSystem(jsonHashMap, landReport);
    // SHPデータごとに処理
    for (int ii = 0; ii < shpData.length; ii++) {
      int recordCount = shpData[ii].getRecordCountAlive();
      Chk.wrt("GeoJsonRead0Action::process05 ii = " + ii
              + " recordCount = " + Fmt.insertComma(recordCount));

      // The transform is applied per dataset and only when the panel option is set; the bounding
      // box is cloned first, so the checks below read a copy.
      if (geoJsonRead0Panel.isTransformToXy()) {
        // 座標を緯度経度とみなして直角座標に変換する
        Rect3d rect3d = (Rect3d) shpData[ii].getBoundingBox().clone();
        Chk.wrt("GeoJsonRead0Action::process05 ii = " + ii + " rect3d.minX = " + rect3d.minX);
        Chk.wrt("GeoJsonRead0Action::process05 ii = " + ii + " rect3d.maxX = " + rect3d.maxX);
        Chk.wrt("GeoJsonRead0Action::process05 ii = " + ii + " rect3d.minY = " + rect3d.minY);
        Chk.wrt("GeoJsonRead0Action::process05 ii = " + ii + " rect3d.maxY = " + rect3d.maxY);

        // Conversion runs only when the box has valid X/Y and its extents pass mayBeBl; otherwise
        // coordinates are kept as they are, even with the option on.
        if (rect3d != null && rect3d.isValidXY()
            && DecimalLatitudeAndLongitude.mayBeBl(rect3d.minX, rect3d.minY,
                                                   rect3d.maxX, rect3d.maxY)) {
          // 緯度経度を平面直角座標に変換する
          int coordSystemNumber = geoJsonRead0Panel.getCoordSystemNumber();
          // The panel's JGD20xx setting is inverted into the oldSystem flag that transformBL2XY
          // takes, together with the panel's plane coordinate system number.
          final boolean oldSystem = !geoJsonRead0Panel.isJGD20xx();
          appMediator.getLandReport().report(3,
              shpData[ii].getFileName() + " 平面直角座標系 " + coordSystemNumber + " に変換");
          shpData[ii].transformBL2XY(oldSystem, coordSystemNumber);
        }
      }

         // 対象のBoxをscene描画対象とする
      final boolean showBox = geoJsonRead0Panel.isShowBox();
      // Width 0.0f and a null colour are passed, so the size and colour overrides inside process06
      // are skipped for this caller.
      SHPMediator shpMediator = process06(
          shpData[ii], menuName, 0.0f, null, showBox, thisCheckInfo);

      // Extent lines are reported only for datasets that process06 registered; a null mediator,
      // e.g. after running out of memory, skips them.
      if (shpMediator != null) {
        landReport.reportOpen(file, " -> " + shpData[ii].getFileName()
                              + " レコード数=" + Fmt.insertComma(recordCount));
        Rect3d rect2d = shpData[ii].getBoundingBox();
        landReport.report(3, " 東西　"
                        + Fmt.fmt(rect2d.minX, DECIMAL_PLACE_3) + " ～ "
                        + Fmt.fmt(rect2d.maxX, DECIMAL_PLACE_3));
        landReport.report(3, " 南北　"
                        + Fmt.fmt(rect2d.minY, DECIMAL_PLACE_3) + " ～ "
                        + Fmt.fmt(rect2d.maxY, DECIMAL_PLACE_3));
        // Width and height are max minus min, e.g. minX 100.0 and maxX 350.5 report a width of
        // 250.500 with three decimals.
        landReport.report(3, " 東西　幅 "
                        + Fmt.fmt(rect2d.maxX - rect2d.minX, DECIMAL_PLACE_3));
        landReport.report(3, " 南北　高" +
                        Fmt.fmt(rect2d.maxY - rect2d.minY, DECIMAL_PLACE_3));
      }
    }
    // Returns true once SHP data was created, even if process06 returned null for some or all
    // datasets.
    return true;
  }

  /**
   * SHPデータ処理
   * @param shpData - SHPData データ
   * @param menuName - String メニュー
   * @param dash2dWidth - float 2D破線表示幅
   * @param color - Color 多角形図形色
   * @param showBox - boolean 対象のBoxをscene描画対象とするならば true
   * @param thisCheckInfo - CheckInfo チェック用情報
   * @return SHPMediator
   */
  private SHPMediator process06(SHPData shpData, String menuName, float dash2dWidth, Color color, boolean showBox, CheckInfo thisCheckInfo) {

    LandReport landReport = appMediator.getLandReport();

    // 初期化
    if (color != null) {
      shpData.setColor2D(color);
    }
    if (dash2dWidth > 0.0f) {
      shpData.setPointSize(dash2dWidth);
    }
    // Colours are initialised after the optional colour and point size are set, so any override is
    // included.
    shpData.initColor();
    shpData.initializeColorByColor();

    // 3D表示
    boolean show3d = geoJsonRead0Panel.isShowData();
    shpData.setShow3D(show3d);

    SHPScene shpScene = null;
    TrunkScene trunkScene = appMediator.getTrunkScene();
    if (trunkScene != null) {
      Rect3d boundingBoxRect = shpData.getBoundingBox();

      // A box without valid Z is cloned before minZ and maxZ are set to -999.0, so the dataset's
      // own bounding box is left unchanged.
      if (!boundingBoxRect.isValidZ()) {
        boundingBoxRect = (Rect3d) boundingBoxRect.clone();
        boundingBoxRect.minZ = -999.0;
        boundingBoxRect.maxZ = -999.0;
      }

      if (boundingBoxRect != null && boundingBoxRect.isValidXY()) {
        trunkScene.addMapRectangle(boundingBoxRect, false);
      }
      // 2D/3D変換のための原点移動用ベクトル
      Vector3d vector3dOffset = trunkScene.getOffsetVector();

      // TIN
      if (geoJsonRead0Panel != null && geoJsonRead0Panel.isTinCreate()) {
        // The TIN is built before SHPLoader loads the data, because processShowTin0 may set an
        // elevation and switch shpData to 3D, and the scene below should reflect that.
        processShowTin0(shpData);
      }

      try {
        double elevation2D = appMediator.getElevation2D();
        shpScene = new SHPLoader().load(shpData, showBox, vector3dOffset, elevation2D, show3d);
        if (dash2dWidth > 0.0) {
          shpScene.setPointSize(dash2dWidth);
        }
        if (color != null) {
          shpScene.setColor3f(new Color3f(color));
        }
        trunkScene.addMapGroup(shpScene.getSceneGroup());
      }
      catch (OutOfMemoryError oomError) {
        System.gc();
        landReport.report(4, "メモリ不足で処理を中断しました");
        landReport.report(2, null);
        appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        return null;
      }
    }

    // SHPMediatorとして登録
    SHPMediator shpMediator = new SHPMediator(shpData, shpScene, appMediator);
    appMediator.addShpMediator(shpMediator);

    // I/Oテーブルのデフォルト TreeModel に ツリーノードとして追加する
    DataManager dataManager = appMediator.getDataManager();
    String fileName = shpData.getFileName();
    // The tree node receives the same width and box flag used for display, and false for its last
    // argument.
    dataManager.addShpNode(fileName, shpMediator, dash2dWidth,
                           showBox,
                           false);

    // 属性を注記として追加する
    if (geoJsonRead0Panel != null
        && geoJsonRead0Panel.isListAttribute()) {
      // A null attribute name lists all attributes, limited by the panel's list count.
      processSetAttributeToList(fileName, shpData, null,
                                geoJsonRead0Panel.getListCount());
    }

    return shpMediator;
  }

  /**
   * 属性を注記として追加する
   * @param fullName String ファイルの名前
   * @param shpData SHPData データ
   * @param attFirst String 表示する属性名 (nullならば全属性)
   * @param listTotalCount int 表示する最大レコード数
   */
  private void processSetAttributeToList(String fullName, SHPData shpData,
                                         String attFirst,
                                         int listTotalCount) {
    ArrayList recordList = shpData.getRecordList();
    if (recordList == null || recordList.size() == 0) {
      Chk.wrt("GeoJsonRead0Action::processSetAttributeToList no record "
              + fullName);
      return;
    }
    // The limit is all-or-nothing: with a list count of 100 and 150 records, no annotations are
    // added at all, not the first 100.
    if (recordList.size() > listTotalCount) {
      return;
    }

    Object[] attObjects = recordList.toArray();
    int number = 0;
    for (int ii = 0; ii < attObjects.length; ii++) {

      SHPRecord shpRecord = (SHPRecord) attObjects[ii];

      // 削除されているレコードは対象外
      if (!shpRecord.hasAliveElem()) {
        // Records without a live element are skipped and do not use a number, so the labels stay
        // consecutive, e.g. (1), (2), (3) over the live records.
        continue;
      }

      number++;

      String listMessage = "(" + number + ") ";
      if (attFirst != null) {
        String attMsg = shpRecord.getAttributeString(attFirst);
        if (attMsg != null) {
          listMessage += attMsg;
        }
      }
      else {
        listMessage += shpRecord.getAttributeMessage();
      }

      // 図形の基準点
      Point3d referPoint = null;

      SHPElem[] shpElems = shpRecord.getShpElems();

      // Only the first element decides the anchor: a polyline uses its first point, a point uses
      // its reference point, and any other element type passes a null anchor.
      if (shpElems[0] instanceof SHPPolyline) {
        SHPPolyline shpPolyline = (SHPPolyline) shpElems[0];
        referPoint = shpPolyline.getFirstPoint();
      }
      else if (shpElems[0] instanceof SHPPoint) {
        SHPPoint shpPoint = (SHPPoint) shpElems[0];
        referPoint = shpPoint.getReferPoint();
      }

      appMediator.addAnnotation(referPoint, listMessage, fullName, 0, shpElems[0]);
    }
  }

  /**
   * TINを展開する
   * @param shpData SHPData
   */
  private void processShowTin0(SHPData shpData) {

    final LandReport landReport = appMediator.getLandReport();

    // 多角形以外は対象外
    if (!shpData.isPolygon()) {
      return;
    }

    // SHPDataからTriPointTileを作成
    TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpData, landReport);
    if (triPointTile == null) {
      Chk.wrt("GeoJsonRead0Action::processShowTin null triPointTile");
      return;
    }

    Chk.wrt("GeoJsonRead0Action::processShowTin triPointTile.size() = " + triPointTile.size());

    Rect3d rect3d = triPointTile.getRect3d();
    Chk.wrt("GeoJsonRead0Action::processShowTin　elevation min = " + rect3d.minZ + " max = "
            + rect3d.maxZ);

    // When the TIN's maximum elevation is at or below -999.0, the same value process06 writes into
    // a box without valid Z, the panel's TIN elevation is applied to both the tiles and shpData,
    // and shpData is switched to 3D.
    if (rect3d.maxZ <= -999.0) {
      if (geoJsonRead0Panel != null) {
        // パネルで指定された標高を設定
        double elevation = geoJsonRead0Panel.getTinElevation();
        triPointTile.setElevation(elevation);
        shpData.setZ(elevation);
        shpData.setTo3D();
      }
    }
    processShowTin1(shpData, triPointTile);
  }

  /**
   * TINを表示する
   * @param shpData SHPData
   * @param triPointTile TriPointTile
   */
  private void processShowTin1(SHPData shpData, TriPointTile triPointTile) {

    Vector3d offsetVector = appMediator.getOffsetVector();

    // Colour precedence runs from lowest to highest: the TIN default, then a colour derived from
    // the file's full name, then the panel's TIN colour when that option is on.
    Color color = TINSceneUtil.getColorDiffuseNormal();
    Color shpColor = SHPColor.getColorFromFileName(shpData.getFullName());
    if (shpColor != null) {
      color = shpColor;
    }
    if (geoJsonRead0Panel != null ? geoJsonRead0Panel.isTinColor() : false) {
      color = geoJsonRead0Panel.getTinColor();
    }
    // Transparency stays 0.0f unless the panel's transparency option is enabled.
    float transparency = 0.0f;
    if (geoJsonRead0Panel != null ? geoJsonRead0Panel.isTinTransparency() : false) {
      transparency = geoJsonRead0Panel.getTinTransparency();
    }
    final boolean showTile = true;
    TINScene tinScene = new TINScene(color, transparency, showTile);
    // Tile lists numbered 0 to 35 are added to the scene, and missing or empty lists are skipped.
    for (int number = 0; number < 36; number++) {
      ArrayList arrayList = triPointTile.getTriPointList(number);
      if (arrayList == null || arrayList.size() == 0) {
        continue;
      }
      tinScene.addTriPoint(arrayList, number, 0, offsetVector);
    }
    tinScene.setVisible(true);
    // The scene group is compiled once all tiles are added and before it joins the transparent TIN
    // group of the trunk scene.
    tinScene.getSceneGroup().compile();
    appMediator.getTrunkScene().addTinGroupTransparent(tinScene.
        getSceneGroup());

    // 標高オフセットコード
    int offsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());

    TINMediator tinMediator = new TINMediator(triPointTile, tinScene,
                                              1, shpData.getFileName(),
                                              null, appMediator);

    // TINMediatorとして登録
    appMediator.addTinMediator(0, tinMediator);
    // テーブルツリーに登録
    DataManager dataManager = appMediator.getDataManager();
    dataManager.addTinNode(0, tinMediator.createOperationTree(0, dataManager.getDefaultTreeModel(),
                                               offsetCode, false));
    tinMediator.setPicking(true);
  }
}
