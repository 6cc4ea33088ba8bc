/*
 * Reads one or more SL2 files picked in a file chooser, turns their depth samples into 3D points,
 * and adds each file to the 3D scene as a DEM node. processDialog (or processDialogForBatch)
 * builds the chooser and its SL2Open0Panel once. process00 then reaches process02, which loops
 * over the selected files. For each file, process10 feeds points through a DataSet that samples,
 * converts and clips them; process20 picks a shared colour Z range and process21 builds and
 * registers each scene. The isTransformToXy and coordSystemNumber fields are set in process02 and
 * read by DataSet.processXyz, so process02 must run before any DataSet receives points.
 */
package ixdefen.main.sl2;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.dem.DEMData;
import ixdefen.file.sl2.SL2FileFilter;
import ixdefen.file.sl2.SL2Point;
import ixdefen.file.sl2.SL2ReadUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DEMLoader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * SL2 ファイルを読み込み、３Ｄ画像として表示し JTreeに登録する
 */
public class SL2Open0Action extends WelraTroAction
{

  private static final long serialVersionUID = 1L;

  /**
   * Created once in createFileChooser and queried for every option during processing, so
   * process02, process10 and DataSet all need createFileChooser to have run first.
   */
  private SL2Open0Panel sl2Open0Panel;

  /**
   * The action's menuName is compared with these four names to choose the value handed to
   * LastFolder in both processDialog and createFileChooser.
   */
  public static final String MENU_NAME_0 = "開く SL2(.sl2)";
  public static final String MENU_NAME_1 = "開く SL2(.sl2) 1";
  public static final String MENU_NAME_2 = "開く SL2(.sl2) 2";
  public static final String MENU_NAME_3 = "開く SL2(.sl2) 3";

  /**
   * Built lazily and kept for the life of the action; process02 reads the files it last had
   * selected, whether from the dialog or from a drop.
   */
  private JFileChooser jFileChooser;

  /**
   * Copied from the panel at the start of process02 and read for every point in
   * DataSet.processXyz.
   */
  private boolean isTransformToXy = false;
  private int coordSystemNumber = 0;

  /**
   * コンストラクタ
   */
  public SL2Open0Action(String menuName, AppMediator appMediator)
  {
    super(menuName, appMediator);
  } // SL2Open0Action

  private void processCheckLicense()
  {
  }

  /** 処理をおこなう */
  @Override
  public boolean processDialog()
  {
    // Passing null means no dropped files are preselected in the chooser.
    return processDialog(null);
  }

  @Override
  public boolean processDialog(DragAndDropInfo dragAndDropInfo)
  {
    processCheckLicense();

    super.measureInitialize();

    // Stays 580 unless menuName equals one of the four constants; it is stored through LastFolder
    // only after a file has been chosen and validated.
    int intFolder = 580;
    if (super.menuName.compareTo(MENU_NAME_0) == 0)
      {
        intFolder = 2030;
      } // end of if
    if (super.menuName.compareTo(MENU_NAME_1) == 0)
      {
        intFolder = 2031;
      } // end of if
    if (super.menuName.compareTo(MENU_NAME_2) == 0)
      {
        intFolder = 2032;
      } // end of if
    if (super.menuName.compareTo(MENU_NAME_3) == 0)
      {
        intFolder = 2033;
      } // end of if

    // Must come before the panel call, because sl2Open0Panel is null until the first
    // createFileChooser call builds it.
    createFileChooser(null);
    sl2Open0Panel.updateEnabled();

    if (dragAndDropInfo != null)
      {
        File[] filesDragAndDrop = dragAndDropInfo.getSelectedFile();
        if (filesDragAndDrop != null && filesDragAndDrop.length > 0)
          {
            // The chooser opens in the parent folder of the first dropped file, with all dropped
            // files preselected.
            jFileChooser.setCurrentDirectory(filesDragAndDrop[0].getParentFile());
            jFileChooser.setSelectedFiles(filesDragAndDrop);
          } // end of if
      } // end of if
    LandFrame landFrame = appMediator.getLandFrame();

    int intReturn = jFileChooser.showOpenDialog(landFrame);
    // On cancel or error, false is returned and neither the panel settings nor the last folder are
    // stored.
    if (intReturn != JFileChooser.APPROVE_OPTION)
      {
        return false;
      }

    File fileOpen = jFileChooser.getSelectedFile();
    if (fileOpen == null)
      {
        return false;
      } // end of if

    // If panel validation fails, false is returned before anything is saved.
    if (!sl2Open0Panel.checkValid(super.menuName, appMediator))
      {
        return false;
      }

    // Called only after the chooser was approved and the panel checks passed.
    sl2Open0Panel.updateIni(false, null);

    // Saving the folder last means a rejected selection leaves the stored folder unchanged.
    LastFolder.setFolderName(
        fileOpen,
        intFolder,
        StringUtil.getExtension(fileOpen.getName()));

    return true;
  }

  /**
   * バッチ処理呼出し用
   */
  public void processDialogForBatch(File file, Reportable report)
  {
    processCheckLicense();
    // No dialog is shown here; the given file is handed to the panel only if this call is the one
    // that creates the chooser.
    createFileChooser(file);
    sl2Open0Panel.updateEnabled();
  }

  /**
   * ・ダイアログ表示用のJFileChooserとアクセサリパネルをインスタンス化する。
   * ・JFileChooserのカレントフォルダ(最後に読み込み・保存を実行したフォルダ)を設定する。
   */
  private void createFileChooser(File file)
  {
    // Defaults to 2030 here, while processDialog defaults to 580 when no menu name matches.
    int intFolder = 2030;
    if (menuName.compareTo(MENU_NAME_0) == 0)
      {
        intFolder = 2030;
      } // end of if
    if (menuName.compareTo(MENU_NAME_1) == 0)
      {
        intFolder = 2031;
      } // end of if
    if (menuName.compareTo(MENU_NAME_2) == 0)
      {
        intFolder = 2032;
      } // end of if
    if (menuName.compareTo(MENU_NAME_3) == 0)
      {
        intFolder = 2033;
      } // end of if

    // Once the chooser exists, later calls do not rebuild it, so a different file argument on a
    // later call never reaches the panel.
    if (jFileChooser == null)
      {
        jFileChooser = new JFileChooser();
        jFileChooser.setDialogTitle(this.menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");

        SL2FileFilter sl2FileFilter = new SL2FileFilter();
        jFileChooser.setFileFilter(sl2FileFilter);
        jFileChooser.setMultiSelectionEnabled(true);
        // The starting directory is looked up only when the chooser is first built.
        LastFolder.updateCurrentDirectory(jFileChooser, intFolder);

        String className = Util.getClassName();
        sl2Open0Panel = new SL2Open0Panel(
            this.menuName,
            className,
            file,
            jFileChooser,
            appMediator);
        // The panel is attached as the chooser's accessory before initialize is called on it.
        jFileChooser.setAccessory(sl2Open0Panel);
        sl2Open0Panel.initialize();

      } // end of if
  } // end of method createFileChooser

  @Override
  public boolean process00(CheckInfo checkInfoDetector1,
      CheckInfo checkInfoDetector2,
      Rect3d rect3dVertex)
  {

    // Returns true whether or not any file was read or shown.
    process01(checkInfoDetector1,
        checkInfoDetector2,
        rect3dVertex);
    return true;
  } // end of method of process00()

  private void process01(CheckInfo checkInfoDetector1,
      CheckInfo checkInfoDetector2,
      Rect3d rect3dVertex)
  {
    process02(checkInfoDetector1,
        checkInfoDetector2,
        rect3dVertex);
  }

  /**
   * 選択された SL2 ファイルをすべて読み込んで３Ｄ表示し、
   * 各ファイルの範囲を checkInfoDetector1 へ登録する。
   */
  public void process02(CheckInfo checkInfoDetector1,
      CheckInfo checkInfoDetector2,
      Rect3d rect3dVertex)
  {
    // Set before the file loop, because each DataSet reads these fields while converting points.
    isTransformToXy = sl2Open0Panel.isTransformToXy();
    if (isTransformToXy)
      {
        coordSystemNumber = sl2Open0Panel.getCoordSystemNumber();
        landReport.report(
            3,
            "平面直角座標系 = " + coordSystemNumber);
      } // end of if

    boolean isIgnore000 = sl2Open0Panel.isIgnore000();
    landReport.report(
        3,
        "除外するZ値 0.0 = " + isIgnore000);

    int samplingPitch = sl2Open0Panel.getSamplingPitch();
    landReport.report(
        3,
        "サンプリング = 1 / " + Fmt.insertComma(samplingPitch));

    // Read here only for the log; process10 reads the same options again for each file.
    boolean isWaterDepthToElevation = sl2Open0Panel.isWaterDepthToElevaion();
    boolean isWaterDepthIsDepth = sl2Open0Panel.isWaterDepthIsDepth();
    double elevationOfWaterSurface = 0.0;
    if (isWaterDepthIsDepth)
      {
        elevationOfWaterSurface = sl2Open0Panel.getElevationOfWaterSurface();
      } // end of if
    if (isWaterDepthToElevation)
      {
        landReport.report(
            3,
            "水深を標高として表示 = true");
      } // end of if
    if (isWaterDepthIsDepth)
      {
        landReport.report(
            3,
            "水面の標高値を指定 = true 基準の標高値 = " + elevationOfWaterSurface);
      } // end of if


    // Uses the chooser's current selection, so either processDialog or processDialogForBatch must
    // have run first.
    File[] fileOpenSl2 = this.jFileChooser.getSelectedFiles();
    Chk.wrt("SL2Open0Action::process02 fileOpenSl2.length = " + fileOpenSl2.length);
    int fileSuccessCount = 0;
    ArrayList arrayList = new ArrayList(fileOpenSl2.length);
    for (int ii = 0; ii < fileOpenSl2.length; ii++)
      {
        // Progress text such as "2 / 5 a.sl2" for the second of five files.
        measureString0 = (ii + 1) + " / " + fileOpenSl2.length + " " + fileOpenSl2[ii].getName();
        DataSet dataSet = process10(fileOpenSl2[ii]);
        Chk.wrt("SL2Open0Action::process01 ii=" + ii + " dataSet " + dataSet);
        // A file whose read returned null is left out of both the success count and the display
        // list.
        if (dataSet != null)
          {
            fileSuccessCount++;
            arrayList.add(dataSet);
            appMediator.updateMemoryStatus();
          } // end of if
        // Cancellation is checked after each file, so the file in progress finishes first.
        if (measureCanceled)
          {
            break;
          } // end of if
      } // end of for

    Chk.wrt("SL2Open0Action::process02 pass 1");
    // After a cancel, nothing read so far is displayed or registered, and no success count is
    // reported.
    if (measureCanceled)
      {
        return;
      } // end of if

    Chk.wrt("SL2Open0Action::process02 arrayList.size = " + arrayList.size());
    if (!arrayList.isEmpty())
      {
        // Copies the untyped list into a DataSet array for process20.
        Object[] object = arrayList.toArray();
        DataSet[] arrayDataSet = new DataSet[object.length];

        System.arraycopy(object, 0, arrayDataSet, 0, object.length);

        // Scenes are built before the bounding boxes are registered below.
        process20(arrayDataSet);

        for (int ii = 0; ii < arrayDataSet.length; ii++)
          {
            // Datasets without a valid vertex box are skipped and get no detector entry.
            if (arrayDataSet[ii].rect3dVertex == null
                || !arrayDataSet[ii].rect3dVertex.isValid())
              {
                continue;
              } // end of if

            Polyline3d polyline3dA
                = arrayDataSet[ii].rect3dVertex.createPolyline3dBox1();
            Point3d point3dGravitySquare
                = arrayDataSet[ii].rect3dVertex.createPoint3d();
            // The number is the position among successfully read files, so if the first file
            // fails, the second file is registered as 1.
            checkInfoDetector1.addInfo(
                ii + 1,
                arrayDataSet[ii].fileOpenSl2.getName(),
                polyline3dA,
                point3dGravitySquare,
                polyline3dA);
          } // end of for
      } // end of if

    if (fileSuccessCount > 0)
      {
        landReport.report(
            3,
            fileSuccessCount + "個のファイルをリードしました");
      } // end of if
    appMediator.showReportLastRow();
    appMediator.updateMemoryStatus();
  }

  /**
   * SL2 ファイルを読み込み、水深から Z 値を求めて DataSet に登録する
   */
  private DataSet process10(File fileOpenSl2)
  {
    appMediator.showReportLastRow();
    SL2Point[] arraySl2Point = SL2ReadUtil.readSl2File0(
        fileOpenSl2,
        this,
        this.landReport);
    // A failed read is logged and yields null, which process02 skips.
    if (arraySl2Point == null)
      {
        ErrorLog.println(
            "SL2Open0Action::process10 slwPoint is null for "
            + fileOpenSl2.getAbsolutePath());
        return null;
      } // end of if

    appMediator.showReportLastRow();
    // The DataSet constructor fixes the sampling pitch and clip rectangle for this file at this
    // moment.
    DataSet dataSet = new DataSet(fileOpenSl2, arraySl2Point);

    boolean isIgnore000 = sl2Open0Panel.isIgnore000();
    int ignore000Count = 0;
    sl2Open0Panel.isWaterDepthToElevaion();
    boolean isWaterDepthIsDepth = sl2Open0Panel.isWaterDepthIsDepth();
    double elevationOfWaterSurface = 0.0;
    if (isWaterDepthIsDepth)
      {
        elevationOfWaterSurface = sl2Open0Panel.getElevationOfWaterSurface();
      } // end of if

    double waterDepth;
    double zz;
    for (int ii = 0; ii < arraySl2Point.length; ii++)
      {
        waterDepth = arraySl2Point[ii].getWaterDepth();

        //水深(depth)の0.0を無視設定のとき）
        if (isIgnore000 && waterDepth == 0.0)
          {
            // Ignored points never reach processXyz, so they do not advance the sampling count.
            ignore000Count++;
            continue;
          } // end of if

        // With the water surface at 100.0 and a depth of 3.5, the stored Z is 96.5; otherwise the
        // depth itself is used as Z.
        if (isWaterDepthIsDepth)
          {
            zz = elevationOfWaterSurface - waterDepth;
          }
        else
          {
            zz = waterDepth;
          } // end of if

        // The getDegreeL value is passed as X and the getDegreeB value as Y, so the transform in
        // processXyz sees them in that order.
        dataSet.processXyz(
            arraySl2Point[ii].getDegreeL(),
            arraySl2Point[ii].getDegreeB(),
            zz);
      } // end of for

    // The excluded count is reported only when exclusion of zero depths is enabled.
    if (isIgnore000)
      {
        landReport.report(
            3,
            "SL2の水深(depth)が0.0で、除外した点数 = "
            + Fmt.insertComma(ignore000Count));
      } // end of if


    return dataSet;
  } // end of method process10



  /**
   * 表示色の設定に応じて色分けのZ範囲を決め、各データセットを表示する
   */
  private void process20(DataSet[] arrayDataSet)
  {
    // Sentinel extremes; they stay unchanged for single colour and for an unknown style.
    double allMinZ = Double.MAX_VALUE;
    double allMaxZ = -Double.MAX_VALUE;
    int numberOfAltitudeTints = 1;

    if (sl2Open0Panel.isPointColorSingle())
      {
        // Empty
      }
    else if (sl2Open0Panel.isPointColorHue0())
      {
        // A hue range taken across all datasets gives the same Z the same colour in every file.
        for (int ii = 0; ii < arrayDataSet.length; ii++)
          {
            if (arrayDataSet[ii].rect3dVertex.minZ < allMinZ)
              {
                allMinZ = arrayDataSet[ii].rect3dVertex.minZ;
              } // end of if
            if (arrayDataSet[ii].rect3dVertex.maxZ > allMaxZ)
              {
                allMaxZ = arrayDataSet[ii].rect3dVertex.maxZ;
              } // end of if
          } // end of for
      }
    else if (sl2Open0Panel.isPointColorHue1())
      {
        // A fixed range and tint count come from the panel instead of the data.
        allMinZ = sl2Open0Panel.getHueMinZ();
        allMaxZ = sl2Open0Panel.getHueMaxZ();
        numberOfAltitudeTints = sl2Open0Panel.getNnumberOfAltitudeTints();
      } // end of if
    else
      {
        ErrorLog.println("SL2Open0Action::process21 unknown color style");
      } // end of if

    // Every dataset is drawn with the same range and tint count.
    for (int ii = 0; ii < arrayDataSet.length; ii++)
      {
        process21(
            arrayDataSet[ii],
            allMinZ, allMaxZ, numberOfAltitudeTints);
      } // end of for
  } // end of process20

  /**
   * データセットの点群を３Ｄ表示し、DEM ノードとして登録する
   */
  private void process21(
      DataSet dataSet,
      double allMinZ, double allMaxZ, int numberOfAltitudeTints)
  {
    Rect3d rect3dMapRectangle;
    // A clone is handed to the scene, so the DataSet keeps its own rectangle instance.
    rect3dMapRectangle = (Rect3d) dataSet.rect3dVertex.clone();

    TrunkScene trunkScene = appMediator.getTrunkScene();
    boolean resetSize = false;
    // The center is read before this map is added; a null here is acted on at the end of the
    // method.
    Point3d point3dCenter = trunkScene.getCenter();
    trunkScene.addMapRectangle(rect3dMapRectangle, resetSize);
    // The offset is read after the rectangle is added and is passed to the loader.
    Vector3d vector3dNew = trunkScene.getOffsetVector();

    int pointSize = sl2Open0Panel.getPointSize();
    Point3d[] arrayPoint3dPreRect = dataSet.getPoint3d();
    // Null when no point survived zero-depth exclusion, sampling or clipping; the map rectangle
    // has already been added by then.
    if (arrayPoint3dPreRect == null)
      {
        return;
      } // end of if

    Point3d[] arrayPoint3d = null;
    if (dataSet.rect2dRectangleRegion != null)
      {
        Rect2d rect2dRectangleRegionAbsolute = dataSet.rect2dRectangleRegion;

        ArrayList arrayListPoint3dAfterRect = new ArrayList(arrayPoint3dPreRect.length);
        for (int ii = 0; ii < arrayPoint3dPreRect.length; ii++)
          {
            // Every point is tested again against the same rectangle that processXyz used, this
            // time through isInsideOn.
            if (rect2dRectangleRegionAbsolute.isInsideOn(
                arrayPoint3dPreRect[ii].x,
                arrayPoint3dPreRect[ii].y))
              {
                arrayListPoint3dAfterRect.add(arrayPoint3dPreRect[ii]);
              } // end of if
          } // end of for

        if (arrayListPoint3dAfterRect.isEmpty())
          {
            // Reports and returns without a scene or DEM node for this file.
            landReport.report(
                4,
                dataSet.fileOpenSl2.getAbsolutePath() + " 参照点を中心とする矩形内に、ポイントが残りません");
            return;
          } // end of if

        Object[] object = arrayListPoint3dAfterRect.toArray();
        arrayPoint3d = new Point3d[object.length];
        System.arraycopy(object, 0, arrayPoint3d, 0, object.length);
        landReport.report(
            3,
            "参照点を中心とする矩形内の点数 = " + Fmt.insertComma(arrayPoint3d.length));
      }
    else
      {
        arrayPoint3d = arrayPoint3dPreRect;
      } // end of if

    landReport.report(
        3,
        dataSet.fileOpenSl2.getName() + " 3D表示する点数 = " + Fmt.insertComma(arrayPoint3d.length));

    DEMScene demScene = null;
    try {
    	DEMLoader demLoader = new DEMLoader();
    	if (sl2Open0Panel.isPointColorSingle())
    	{
    		demScene = demLoader.load(
    				arrayPoint3d,
    				sl2Open0Panel.getPointColor(),
    				pointSize,
    				vector3dNew);
    	}
    	else if (sl2Open0Panel.isPointColorHue0()
    			|| sl2Open0Panel.isPointColorHue1())
    	{
    		// 色付きの点が返されたときは、それを DEM データとして使う
    		ArrayList arrayListReturn = new ArrayList(arrayPoint3d.length);
    		// The loader colours points between allMinZ and allMaxZ and may fill arrayListReturn
    		// with coloured points.
    		demScene = demLoader.loadMulti(
    				arrayPoint3d,
    				allMinZ, allMaxZ, numberOfAltitudeTints,
    				pointSize,
    				vector3dNew,
    				arrayListReturn);

    		if (!arrayListReturn.isEmpty())
    		{
    			Object[] object = arrayListReturn.toArray();
    			Point3c[] arrayPoint3cReturn = new Point3c[object.length];

    			System.arraycopy(
    					object, 0,
    					arrayPoint3cReturn, 0, object.length);
    			// Point3c[] can be assigned to Point3d[] only because Point3c is a subtype, so the
    			// DEM data holds the coloured points.
    			arrayPoint3d = arrayPoint3cReturn;
    		} // end of if
    	}
    	else
    	{
    		ErrorLog.println("SL2Open0Action::process21 unknown color style");
    		demScene = demLoader.load(
    				arrayPoint3d,
    				sl2Open0Panel.getPointColor(),
    				pointSize,
    				vector3dNew);
    	} // end of if
    	// Reached only after a scene was loaded; the catch below skips it.
    	trunkScene.addMapGroup(demScene.getSceneGroup());
    } catch (OutOfMemoryError e) {
    	// After running out of memory, the method warns the user and returns before any DEM node
    	// is created.
    	System.gc();

    	landReport.report(
    			4,
    			"メモリ不足で処理を中断しました");
    	landReport.report(2, null);
    	appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    	return;
    }

    //------------------------------------
    // DEM Node
    File fileOpen = dataSet.fileOpenSl2;
    // Holds the points actually shown, coloured or not, under the file name.
    DEMData demData
    = new DEMData(fileOpen.getName(), arrayPoint3d);
    DEMMediator demMediator = new DEMMediator(demData, demScene);

    // The mediator pairs the data with its scene and is registered before the data manager node is
    // added.
    appMediator.addDemMediator(demMediator);

    //---DataManager への登録------------------------------------------
    appMediator.getDataManager().addDemNode(fileOpen.getName(), pointSize, demMediator);
    //---------------------------------------------------------------

    if (point3dCenter == null)
      {
        // When no center existed before this file, the scene's new center becomes the reference
        // coordinate.
        point3dCenter = trunkScene.getCenter();
        appMediator.updateRefCoord(point3dCenter, 0, 0);
      } // end of if

  }

  /**
   * サンプリングと矩形範囲で点を選別し、座標変換して保持する
   */
  private class DataSet implements PointProcessor
  {
    /**
     * The file the points came from, used for names and messages.
     */
    final File fileOpenSl2;
    final SL2Point[] sl2Point;
    /**
     * Fixed at construction from the panel; each processXyz call uses it as the modulo divisor, so
     * it must be at least 1 or the modulo throws ArithmeticException.
     */
    int     samplingPitch;
    /**
     * Counts every processXyz call, including rejected ones, and drives sampling.
     */
    long    countAll = 0;
    /**
     * Null means no clipping; otherwise a square centered on reference point 0.
     */
    Rect2d  rect2dRectangleRegion = null;

    /**
     * Accepted points in arrival order.
     */
    private ArrayList  arrayListPoint3d 
    = new ArrayList(1_000_000);
    /**
     * Grown only by points that pass sampling and clipping.
     */
    Rect3d     rect3dVertex = new Rect3d();      // 頂点の最大値・最少値

    /**
     * コンストラクタ
     */
    DataSet(File fileOpenSl2, SL2Point[] sl2Point)
    {
      this.fileOpenSl2 = fileOpenSl2;
      this.sl2Point = sl2Point;

      samplingPitch = sl2Open0Panel.getSamplingPitch();

      // A rectangle is built only if the option is on, reference point 0 exists and the size is
      // positive.
      if (sl2Open0Panel.isRectangleRegion())
        {
          Point3d point3dRef2 = appMediator.getReferencePoint(0);
          if (point3dRef2 != null)
            {
              double dbl = sl2Open0Panel.getRectangleRegion();
              if (dbl > 0.0)
                {
                  // With reference point (1000, 2000) and size 200, the square runs from (900,
                  // 1900) to (1100, 2100).
                  double half = dbl / 2.0;
                  rect2dRectangleRegion =
                    new Rect2d(
                        point3dRef2.x - half,
                        point3dRef2.y - half,
                        point3dRef2.x + half,
                        point3dRef2.y + half
                        );
                } // end of if
            } // end of if
        } // end of if
    } // end of constructor

    /**
     * サンプリング間隔と矩形範囲に合う点だけを、必要なら平面直角座標へ変換して追加する
     */
    @Override
    public void processXyz(double dblX, double dblY, double dblZ)
    {
      boolean isOk = true;
      // A point is kept when the count before increment is a multiple of the pitch; with pitch 3,
      // calls 0, 3, 6 and so on are kept.
      if (countAll % samplingPitch != 0)
        {
          isOk = false;
        } // end of if
      // Incremented before the early return, so rejected calls still advance the sampling
      // position.
      countAll++;

      if (!isOk)
        {
          return;
        } // end of if

      if (isTransformToXy)
        {
          // Conversion is tried only for X in (0, 360) and Y in (0, 90); other values stay
          // unconverted.
          if (0.0 < dblX && dblX < 360.0
              && 0.0 < dblY && dblY < 90.0
              )
            {
              // Results are read from BL2XY static fields right after the call; if the call
              // returns false, the values stay in degrees.
              if (BL2XY.calcXYDegree(dblX, dblY, coordSystemNumber))
                {
                  dblX = BL2XY.coordinateX;
                  dblY = BL2XY.coordinateY;
                } // end of if
            }
          else
            {
              // Out-of-range points are logged and still kept in their original units.
              Chk.wrt(
                  "SL2Open0Action::DataSet::processXyz"
                  + " coordX=" + dblX + " coordY=" + dblY);
            } // end of if
        } // end of if

      // The rectangle test runs on the final, possibly converted, values.
      if (rect2dRectangleRegion != null
          && !rect2dRectangleRegion.isInside(dblX, dblY))
        {
          return;
        } // end of if

      rect3dVertex.expand(dblX, dblY, dblZ);

      Point3d point3d = new Point3d(dblX, dblY, dblZ);
      arrayListPoint3d.add(point3d);
    } // end of processXyz

    Point3d[] getPoint3d()
    {
      // Null for an empty list; process21 treats null as nothing to show.
      if (arrayListPoint3d.isEmpty())
        {
          return null;
        } // end of if
      return Point3dUtil.systemArraycopy(arrayListPoint3d);
    } // end of method getPoint3d
  } // end of class DataSet

} // end of class SL2Open0Action
