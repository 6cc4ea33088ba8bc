/*
 * Builds one image per CSV row, cut from a folder of source images that each have a world file.
 * The image covers the axis-aligned box around a strip drawn along the line from a start point to
 * an end point. processDialog or processDialogForBatch must run first, because every later step
 * reads its paths and extensions from the shared dialog. process00 leads through process01 and
 * process02: CSV rows become DataSetOpenCsv objects, world files give each DataSetOpenImage its
 * ground rectangle, and process21 fills a white output image per row by sampling overlapping
 * sources pixel by pixel. Each saved image gets a world file, and the pixel counts and strip
 * rectangles then go to an optional summary CSV and shapefile. Failed checks are reported to
 * landReport and end the run early.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/** 平面写真作成(回転なし)
 */
public class ImageToPowerLineImage0Action extends WelraTroAction
{
  private static final long serialVersionUID = 1L;

  /**
   * Passed to the superclass and used as the title of the dialog and of the license confirmation.
   */
  private static final String MENU_NAME = "平面写真作成(回転なし)";

  /**
   * -1 has every bit set, which in the ARGB ints used by BufferedImage.getRGB and setRGB is opaque
   * white; it fills each output image and is the value counted as white.
   */
  private static final int RBG_BACKGROUND = - 1;

  /**
   * Created on first use by processDialog or processDialogForBatch and reused afterwards;
   * process01 and the later steps read every path and extension from it, so one of those methods
   * must have run before process00.
   */
  private ImageToPowerLineImage0Dialog imageToPowerLineImage0Dialog;

  /** コンストラクタ */
  public ImageToPowerLineImage0Action(
    boolean enabled,
    AppMediator appMediator)
  {
    super(MENU_NAME, enabled, appMediator);
  }

  /* ライセンスの有無を確認します。 */
  private void processCheckLicense()
  {
    // Either option is enough; this only ever sets hasLicense to true and never clears it, so once
    // set it stays set for this instance.
    if(OptOpt.optionAerotech()){
      hasLicense = true;
    }
    if(AppOpt.isLicenseOK()){
      hasLicense = true;
    }
  } 

  @Override
  public boolean processDialog()
  {
    // Without a license the user may still go on after confirming; declining cancels before the
    // dialog opens.
    processCheckLicense();
    if(!hasLicense){
      boolean booleanYes = appMediator.showConfirmDialog(
        MENU_NAME,
        "ライセンスが設定されていないので、一部の画像が保存されません");
      if(!booleanYes){
        return false;
      }
    }

    String className = Util.getClassName();
    LandFrame      landFrame = appMediator.getLandFrame();

    // The dialog is built, sized and centered only once; later calls just re-initialize the
    // existing one.
    if(imageToPowerLineImage0Dialog == null){
      imageToPowerLineImage0Dialog = new ImageToPowerLineImage0Dialog(
        MENU_NAME,
        className,
        null, // openDir,
        appMediator);
      imageToPowerLineImage0Dialog.initialize();
      imageToPowerLineImage0Dialog.pack();
      imageToPowerLineImage0Dialog.setLocationToCenter(landFrame);
    }else{
      imageToPowerLineImage0Dialog.initialize();
    }

    imageToPowerLineImage0Dialog.setVisible(true);

    // A cancelled dialog stops the action with false.
    if(!imageToPowerLineImage0Dialog.isOK()){
      return false;
    }

    // Both paths must be non-empty and must exist; each failure shows a warning and returns false,
    // so only a true result lets the action go on.
    String stringOpenImage = imageToPowerLineImage0Dialog.getOpenImage();
    if(stringOpenImage == null || stringOpenImage.length() == 0){
      appMediator.showWarningDialog("入力ファイルが指定されていません");
      return false;
    }else{
      File openDir = new File(stringOpenImage);
      if(!openDir.exists()){
        appMediator.showWarningDialog(
          "入力フォルダ[" + openDir + "]がありません");
        return false;
      }
    }

    String stringSaveImage = imageToPowerLineImage0Dialog.getSaveImage();
    if(stringSaveImage == null || stringSaveImage.length() == 0){
      appMediator.showWarningDialog("出力ファイルが指定されていません");
      return false;
    }else{
      File saveDir = new File(stringSaveImage);
      if(!saveDir.exists()){
        appMediator.showWarningDialog(
          "出力フォルダ[" + saveDir + "]がありません");
        return false;
      }
    }

    return true;
  }

  /** バッチ処理用にダイアログを表示します。*/
  public void processDialogForBatch(
    File fileIni,
    Reportable reportable)
  {
    // Unlike processDialog, a missing license is not confirmed with the user here; process01
    // reports it later.
    processCheckLicense();
    String className = Util.getClassName();
    LandFrame      landFrame = appMediator.getLandFrame();

    // This only prepares the dialog and never shows it. The first call passes fileIni to the
    // constructor; later calls hand it over through updateIni.
    if(imageToPowerLineImage0Dialog == null){
      imageToPowerLineImage0Dialog = new ImageToPowerLineImage0Dialog(
        MENU_NAME,
        className,
        fileIni,
        appMediator);
        imageToPowerLineImage0Dialog.initialize();
        imageToPowerLineImage0Dialog.pack();
        imageToPowerLineImage0Dialog.setLocationToCenter(landFrame);
    }else{
      imageToPowerLineImage0Dialog.updateIni(
        true,
        fileIni);
      imageToPowerLineImage0Dialog.initialize();
    }
  }

  /*
   * @param lineInfo     2次元の線原稿
   * @param confirmInfo  2次元の確認原稿(CSVのイメージ矩形と実際の画像サイズを比較）
   * @param bounds3d     3次元のデータ領域
   */
  @Override
  public boolean process00(
    CheckInfo lineInfo,
    CheckInfo confirmInfo,
    Rect3d    bounds3d)
  {
    // 2次元のデータ領域を3次元へ変換
    bounds3d.minZ = 0.0;
    bounds3d.maxZ = 0.0;
    // Always returns true; failures inside process01 go to landReport and only cut the run short.
    process01(lineInfo, confirmInfo, bounds3d);
    return true;
  }

  /* 実際の処理 */
  private void process01(
    CheckInfo lineInfo,
    CheckInfo confirmInfo,
    Rect3d    bounds3d)
  {
    // A missing license is only reported; processing continues, and hasLicense is later passed to
    // ImageTrial.drawStringTrial and the shapefile writer.
    if(!hasLicense){
      String stringError = menuName + " - ライセンスが設定されていません";
      landReport.report(4, stringError);
    }
    
    // 属性値ファイルを読み込みます。
    DataSetOpenCsv[] dataSetOpenCsvs = processOpenCsv();
    // processOpenCsv has already reported why it returned null.
    if(dataSetOpenCsvs == null){
      return;
    }
    // モザイク画像のフォルダです
    String stringOpenImage = imageToPowerLineImage0Dialog.getOpenImage();
    // The paths are checked again because the batch route never runs processDialog; here each
    // failure goes to landReport instead of a dialog.
    if(stringOpenImage == null || stringOpenImage.length() == 0){
      String stringError = "入力ファイルが指定されていません";
      landReport.report(4, stringError);
      return;
    }
    File openDir = new File(stringOpenImage);
    if(!openDir.exists()){
      String stringError = stringOpenImage + " ファイルがありません";
      landReport.report(4, stringError);
      return;
    }
    // 出力したい写真のフォルダです
    File saveDir = null;
    String  stringSaveImage = imageToPowerLineImage0Dialog.getSaveImage();
    if(stringSaveImage != null && stringSaveImage.length() > 0){
      saveDir = new File(stringSaveImage);
      if(!saveDir.exists()){
        String stringError = saveDir + " フォルダがありません";
        landReport.report(4, stringError);
        return;
      }
    }
    // An empty output path leaves saveDir null and is reported here, so process02 only ever gets
    // an existing folder.
    if(saveDir == null){
      String stringError = "出力フォルダが指定されていません";
      landReport.report(4, stringError);
      return;
    }
    landReport.report(
      3,
      "画像の入力フォルダ " + openDir.getAbsolutePath());
    landReport.report(
      3,
      "画像の出力フォルダ " + saveDir.getAbsolutePath());
    // 実際の処理
    process02(
      dataSetOpenCsvs,
      openDir,
      saveDir,
      lineInfo,
      confirmInfo,
      bounds3d);
    appMediator.showReportLastRow();
  }

  /* 実際の処理2 */
  private void process02(
    DataSetOpenCsv[] dataSetOpenCsvs,
    File           openDir,
    File           saveDir,
    CheckInfo lineInfo,
    CheckInfo confirmInfo,
    Rect3d         bounds3d)
  {
    // ファイルを読み込みます。
    String fileExtensionOpen = imageToPowerLineImage0Dialog.getFileExtensionOpen();
    // Only files with the dialog's input extension in openDir are used; a null list ends the run
    // with a message.
    File[] fileOpenImages = ImageFileUtil.listupImageFiles(
      fileExtensionOpen,
      openDir,
      landReport);
    if(fileOpenImages == null){
      String stringError =
        openDir.getAbsolutePath()
        + "に、"
        + fileExtensionOpen
        + "がありません";
      landReport.report(4, stringError);
      return;
    }
    // process10 returns null as soon as one image lacks usable bounds, which ends the run before
    // any output is written.
    DataSetOpenImage[] dataSetOpenImages =
      process10(fileOpenImages, lineInfo, bounds3d);
    if(dataSetOpenImages == null){
      return;
    }

    // 処理
    process20(
      dataSetOpenCsvs,
      dataSetOpenImages,
      saveDir,
      lineInfo,
      confirmInfo);
    // The summary CSV and shapefile are written after all rows, so they carry the pixel counts and
    // rectangles that process21 stored on each row; each is skipped when its path is empty.
    processSaveCsv(dataSetOpenCsvs);
    processSaveShp(dataSetOpenCsvs);
  }

  /* 実際の処理10
   */
  private DataSetOpenImage[] process10(
    File[]         fileOpenImages,
    CheckInfo lineInfo,
    Rect3d         bounds3d)
  {
    // For each image, TFWDataUtil finds its world file from the image path, and that file gives
    // its ground rectangle; the first image without a readable one aborts the whole list with
    // null.
    DataSetOpenImage[] dataSetOpenImages = new DataSetOpenImage[fileOpenImages.length];
    for(int i = 0; i < fileOpenImages.length; i ++){
      Rect2d bounds2d = null;
      String stringWorldName =
        TFWDataUtil.getWorldFileName(fileOpenImages[i].getAbsolutePath());
      if(stringWorldName != null &&  new File(stringWorldName).exists()){
        TFWData worldData = new TFWData();
        if(worldData.readWorldFile(stringWorldName, landReport)){
          bounds2d = worldData.getWorldRectangle(fileOpenImages[i]);
        }
      }
      if(bounds2d == null){
        landReport.report(
          4,
          fileOpenImages[i].getAbsolutePath()
          + "の範囲が取得できません");
        return null;
      }
      // Width and height in world units, e.g. an X range from 1000 to 1500 gives lengthX 500.
      double lengthX = bounds2d.maxX - bounds2d.minX;
      double lengthY = bounds2d.maxY - bounds2d.minY;
      String stringMessage =
        "入力画像 " + fileOpenImages[i].getName();
      stringMessage += " 幅=" + Fmt.fmt(lengthX, 3) + "m";
      stringMessage += " 高さ=" + Fmt.fmt(lengthY, 3) + "m";
      Polyline3d polyline3d  = bounds2d.createPolyline3d();
      Point3d    insertion3d = bounds2d.createPoint3d();
      // Entries are numbered from 1 in file order, each with the image's outline.
      lineInfo.addInfo(
        i + 1,
        stringMessage,
        polyline3d,
        insertion3d,
        polyline3d);
      landReport.reportOpen(fileOpenImages[i], stringMessage);
      dataSetOpenImages[i] = new DataSetOpenImage(
        fileOpenImages[i],
        bounds2d);
      // bounds3d grows to cover every input image, which gives the caller its data region.
      bounds3d.expand(bounds2d);
    }
    return dataSetOpenImages;
  }
  
  /* 実際の処理20
   */
  private void process20(
    DataSetOpenCsv[] dataSetOpenCsvs,
    DataSetOpenImage[]    dataSetOpenImages,
    File           saveDir,
    CheckInfo lineInfo,
    CheckInfo confirmInfo)
  {
    // Resets the running number so lineInfo entries for the strips start again at 1; process21
    // increments it before each use.
    consecutiveChecked = 0;

    // Progress fields are set per row, e.g. index 1 of 5 rows named A gives measureString0 "2 / 5
    // A".
    measureCountAll = dataSetOpenCsvs.length;
    for(int i = 0; i < dataSetOpenCsvs.length; i ++){
      measureCountCurrent = i;
      measureString0 = String.valueOf(i + 1) + " / " + dataSetOpenCsvs.length
        + " " + dataSetOpenCsvs[i].stringName;
      process21(
        dataSetOpenCsvs[i],
        dataSetOpenImages,
        saveDir,
        lineInfo,
        confirmInfo);
    }
  }
  
  /* 実際の処理21
   */
  private void process21(
    DataSetOpenCsv     dataSetOpenCsv,
    DataSetOpenImage[] dataSetOpenImages,
    File               saveDir,
    CheckInfo lineInfo,
    CheckInfo confirmInfo)
  {
    // 余裕をつけて四角形を求める。
    double lengthX = dataSetOpenCsv.termX - dataSetOpenCsv.initX;
    double lengthY = dataSetOpenCsv.termY - dataSetOpenCsv.initY;
    // length0 is the span length and rota_rad its direction, e.g. from (0,0) to (30,40) these are
    // 50 and atan2(40,30), about 0.927 rad.
    double length0 = Math.sqrt(lengthX * lengthX + lengthY * lengthY);
    double rota_rad  = Math.atan2(lengthY, lengthX);
    // The strip is lengthened by lengthExpand at both ends, and its width is rectangleWidth; with
    // length0 50 and lengthExpand 5, length10 is 60.
    double length10  = length0 + 2.0 * dataSetOpenCsv.lengthExpand;
    double length11  = dataSetOpenCsv.rectangleWidth;
    Rect2d rect2dLand  = new Rect2d();
    rect2dLand.minX = 0.0;
    rect2dLand.minY = 0.0;
    rect2dLand.maxX = length10;
    rect2dLand.maxY = dataSetOpenCsv.rectangleWidth;
    Rect2d rect2dRota = (Rect2d)rect2dLand.clone();
    // Shifting by -lengthExpand and half the width puts the start point on the strip's center line
    // at the origin, so the rotation by rota_rad and the translation to (initX, initY) lay the
    // strip along the start-to-end line.
    rect2dRota.translate(
      - dataSetOpenCsv.lengthExpand,
      - dataSetOpenCsv.rectangleWidth / 2.0);
    Polyline2d polyline2d = rect2dRota.createPolyline2d();
    polyline2d.rotate(rota_rad);
    polyline2d.translate(dataSetOpenCsv.initX, dataSetOpenCsv.initY);
    // A copy stays on the row for the per-pixel inside test and for the shapefile; polyline2d
    // itself serves the intersection test and the lineInfo outline.
    dataSetOpenCsv.polyline2dDiagonalRectangle =
      (Polyline2d)polyline2d.clone();
    // ここまでで土地の回転四角形の polyline2d, 外形 bounds2d
    // さらに取り囲む四角形へ変更します。
    Rect2d bounds2d = new Rect2d();
    // bounds2d is the axis-aligned box around the rotated strip; it is the ground area the output
    // image covers and the extent written to its world file.
    bounds2d.expand(polyline2d);
    
    // 作成する画像のサイズは矩形の傾きを抜いた幅と高さを調べる。
    int imageWidth  = dataSetOpenCsv.imageWidth;
    int imageHeight = dataSetOpenCsv.imageHeight;

    BufferedImage outputImage = new BufferedImage(
      imageWidth,
      imageHeight,
      BufferedImage.TYPE_INT_ARGB);
    // Pairs the output image corners (0,0), (imageWidth,0) and (0,imageHeight) with the box
    // corners (minX,minY), (maxX,minY) and (minX,maxY), so pixel positions map to world
    // coordinates.
    double[][] matrixLand = Geom2d.getMatrix(
      0.0,               0.0,
      (double)imageWidth,   0.0,
      0.0,               (double)imageHeight,
      bounds2d.minX, bounds2d.minY,
      bounds2d.maxX, bounds2d.minY,
      bounds2d.minX, bounds2d.maxY);
    double landMaxY = rect2dLand.maxY;
    double landMinY = rect2dLand.minY;
    double landMaxX = rect2dLand.maxX;
    double landMinX = rect2dLand.minX;

    // 作成する画像は背景を白とします。
    for(int iy = 0; iy < imageHeight; iy ++){
      for(int ix = 0; ix < imageWidth; ix ++){
        outputImage.setRGB(ix, iy, RBG_BACKGROUND);
      }
    }
    // 画像の処理
    double[] xy = new double[2];
    int[]    rgb = new int[1];
    // Marks output pixels already written by an earlier image, so that a later image's value
    // replaces the earlier count instead of adding to it.
    boolean[] filled = new boolean[imageWidth * imageHeight];
    for(int iImage = 0; iImage < dataSetOpenImages.length; iImage ++){
      Rect2d rect2dImage = dataSetOpenImages[iImage].rect2dImage;
      Polyline3d polyline3d = rect2dImage.createPolyline3d();
      // Images whose rectangle does not overlap the strip are skipped without being read.
      Polyline3d[] intersection3d =
        Area2Util.getIntersection(
          polyline2d.size(),
          polyline2d.getX(),
          polyline2d.getY(),
          polyline3d.size(),
          polyline3d.getX(),
          polyline3d.getY());
      if(intersection3d == null){
        continue;
      }
      // Each source image is read here and freed after its pass, so only one is held at a time; a
      // failed read leaves bufferedImage null and the image is skipped.
      dataSetOpenImages[iImage].readImage();
      if(dataSetOpenImages[iImage].bufferedImage == null){
        continue;
      }
      // Every intersecting image walks every output pixel. Where images overlap, the last one in
      // array order is the one left in the output, and the pixel is counted once, by that value.
      // countOther also grows once per intersecting image for each pixel outside the strip.
      for(int iy = 0; iy < imageHeight; iy ++){
        for(int ix = 0; ix < imageWidth; ix ++){
          
          // Uses the pixel center and flips the row, since image rows grow downward while world Y
          // grows upward; e.g. row 0 of a 300-row image becomes y 299.5, the edge at
          // bounds2d.maxY.
          Geom2d.transform(
            matrixLand,
            ix + 0.5,
            imageHeight - iy - 0.5,
            xy);
          double imageX = xy[0];
          double imageY = xy[1];
          if(!Geom2d.isInsideCross(
            imageX,
            imageY,
            dataSetOpenCsv.polyline2dDiagonalRectangle.size(),
            dataSetOpenCsv.polyline2dDiagonalRectangle.getX(),
            dataSetOpenCsv.polyline2dDiagonalRectangle.getY(),
            true)){
            // ４角形の外はセットしない(白のまま)
            dataSetOpenCsv.countOther ++;
            continue;
          }
          // Strip pixels outside this image's rectangle are left as they are: white, unless
          // another image has set them.
          if(!dataSetOpenImages[iImage].getRgb(imageX, imageY, rgb)){
            continue;
          }
          int indexFilled = iy * imageWidth + ix;
          // Example: a pixel first set to a color by image A gives countColor 1; if image B then
          // yields white, countColor drops back to 0 and countWhite becomes 1.
          if(filled[indexFilled]){
            if(outputImage.getRGB(ix, iy) == RBG_BACKGROUND){
              dataSetOpenCsv.countWhite --;
            }else{
              dataSetOpenCsv.countColor --;
            }
          }
          filled[indexFilled] = true;
          outputImage.setRGB(ix, iy, rgb[0]);
          if(rgb[0] == RBG_BACKGROUND){
            dataSetOpenCsv.countWhite ++;
          }else{
            dataSetOpenCsv.countColor ++;
          }
        }
      }
      // 画像を解放します。
      dataSetOpenImages[iImage].freeImage();
    }

    Chk.wrt("ImageToPowerLineImage0Action::process21 dataSetOpenCsv.countColor = " + dataSetOpenCsv.countColor);
    Chk.wrt("ImageToPowerLineImage0Action::process21 dataSetOpenCsv.countWhite = " + dataSetOpenCsv.countWhite);
    
    if(lineInfo != null){
      // The strip outline goes to lineInfo under the running number consecutiveChecked, with its
      // first point as the insertion point.
      Polyline3d linePolyline3d = polyline2d.createPolyline3d(- 999.0);
      Point3d    insertion3d    = linePolyline3d.getFirstPoint();
      consecutiveChecked ++;
      lineInfo.addInfo(
        consecutiveChecked,
        dataSetOpenCsv.stringName,
        linePolyline3d,
        insertion3d,
        linePolyline3d);
    }
    if(confirmInfo != null){
      // confirmInfo gets the bounding box with the output pixel size in its text, so the box can
      // be checked against that size.
      Polyline3d confirmPolyline3d = bounds2d.createPolyline3d();
      Point3d    confirmInsertion  = bounds2d.createPoint3d();
      consecutiveConfirm ++;
      confirmInfo.addInfo(
        consecutiveConfirm,
        dataSetOpenCsv.stringName + " サイズ " + imageWidth + "×" + imageHeight,
        confirmPolyline3d,
        confirmInsertion,
        confirmPolyline3d);
    }
    // 試用版の表示を画像に描きます。
    ImageTrial.drawStringTrial(outputImage, hasLicense);
    // 写真の保存処理
    String fileExtensionSave =
      imageToPowerLineImage0Dialog.getFileExtensionSave();
    // The file is named after the row's name with the dialog's save extension, so rows with the
    // same name write to the same file.
    File fileSaveImage = new File(
      saveDir,
      dataSetOpenCsv.stringName + "." + fileExtensionSave);
    // The world file is written only after a successful save, from bounds2d and the pixel size,
    // which places the saved image on the box; reportSave below runs either way.
    if(ImageUtil.saveImageFile(
      outputImage,
      fileSaveImage,
      landReport)){
      // 保存できたらワールドファイルを作成します。
      TFWDataUtil.writeWorldFile(
        fileSaveImage,
        bounds2d,
        imageWidth,
        imageHeight,
        landReport);
    }
    String stringMessage = "サイズ " + imageWidth + "×" + imageHeight;
    landReport.reportSave(fileSaveImage, stringMessage);
    appMediator.showReportLastRow();
  }

  /** CSVファイルを開きます。*/
  final DataSetOpenCsv[] processOpenCsv()
  {
    // Each CSV row with at least eight columns becomes one DataSetOpenCsv; null or shorter rows
    // are skipped silently, and a file with no rows left is reported and gives null.
    String stringOpenCsv = imageToPowerLineImage0Dialog.getOpenCsv();
    if(stringOpenCsv == null || stringOpenCsv.length() == 0){
      landReport.report(
        4,
        "出力指定のCSVファイルが指定されていません");
      return null;
    }
    File openCsvFile = new File(stringOpenCsv);
    if(!openCsvFile.exists()){
      landReport.report(
        4,
        "出力指定のCSVファイル「"
        + stringOpenCsv
        + "」がありません");
      return null;
    }
    CSVData csvData = CSVData.readCsvFile(
      openCsvFile,
      landReport);
    if(csvData == null){
      return null;
    }
    int countRow = csvData.getRowCount();
    ArrayList arrayList = new ArrayList(countRow);
    for(int i = 0; i < countRow; i ++){
      String[] stringTemps = csvData.getString(i);
      if(stringTemps == null || stringTemps.length < 8){
        continue;
      }
      DataSetOpenCsv dataSetOpenCsv = new DataSetOpenCsv();
      dataSetOpenCsv.stringName       =       stringTemps[0];
      // Columns hold Y before X: column 1 is the start Y and 2 the start X, 3 the end Y and 4 the
      // end X; 5 is lengthExpand, 6 rectangleWidth and 7 the image height.
      dataSetOpenCsv.initX            =
        StringUtil.parseDouble(stringTemps[2]);
      dataSetOpenCsv.initY            =
        StringUtil.parseDouble(stringTemps[1]);
      dataSetOpenCsv.termX            =
        StringUtil.parseDouble(stringTemps[4]);
      dataSetOpenCsv.termY            =
        StringUtil.parseDouble(stringTemps[3]);
      dataSetOpenCsv.lengthExpand =
        StringUtil.parseDouble(stringTemps[5]);
      dataSetOpenCsv.rectangleWidth   =
        StringUtil.parseDouble(stringTemps[6]);
      dataSetOpenCsv.imageHeightCsv       =
        StringUtil.parseInt(stringTemps[7]);

      // 画像サイズを計算する。
      dataSetOpenCsv.initialize();

      // initialize has already run with every field set, so each stored row carries its imageWidth
      // and imageHeight.
      arrayList.add(dataSetOpenCsv);
    }
    if(arrayList.isEmpty()){
      landReport.report(
        4,
        "出力指定のCSVファイル「"
        + stringOpenCsv
        + "」に有効なデータがありません");
      return null;
    }
    // The raw ArrayList is copied into a typed array for the callers.
    Object[] objects = arrayList.toArray();
    DataSetOpenCsv[] dataSetOpenCsvs = new DataSetOpenCsv[objects.length];
    System.arraycopy(objects, 0, dataSetOpenCsvs, 0, objects.length);
    return dataSetOpenCsvs;
  }

  /** CSVファイル1行分のデータセットです。 */
  private class DataSetOpenCsv
  {
    /** 名前です。*/
    String stringName;
          
    /** 地籍、始点(X)です。*/
    double initX;
    /** 地籍、始点(Y)です。*/
    double initY;
    /** 地籍、終点(X)です。*/
    double termX;
    /** 地籍、終点(Y)です。*/
    double termY;
    /** 前後の写真の取得幅です。*/
    double lengthExpand;
    /** 地籍の矩形幅です。*/
    double rectangleWidth;
    /** 地籍の矩形幅に写真を合わせたときの画像の高さです。 */
    int    imageHeightCsv;
          
    /** 地籍の回転矩形です。 */
    Polyline2d polyline2dDiagonalRectangle;
    /** 画像の幅です。 */
    int imageWidth;
    /** 画像の高さです。 */
    int imageHeight;
    /** 画像の色があるものです。 */
    int countColor = 0;
    /** 画像の色がない白の部分です。*/
    int countWhite = 0;
    /** 画像の回転矩形の外側の部分です。*/
    int countOther = 0;

    /** 画像サイズを計算します。 */
    void initialize()
    {
      // 始点から終点への回転角を求める。
      double lengthX = termX - initX;
      double lengthY = termY - initY;

      // Example used below: start (0,0) and end (30,40) give rota_rad of about 0.927, with cos 0.6
      // and sin 0.8.
      double rota_rad  = Math.atan2(lengthY, lengthX);
      double rota_deg = Math.toDegrees(rota_rad);
          
      Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenCsv::inititalize degree = " + rota_deg);

      // 矩形サイズ(地籍より大きい)を算出する。
      double length0 = Math.sqrt(lengthX * lengthX + lengthY * lengthY);

      // length2 adds lengthExpand at both ends, the same as length10 in process21; with length0 50
      // and lengthExpand 5 it is 60. With imageHeightCsv 100 and rectangleWidth 20, the cast below
      // gives imageWidthCsv 100×60/20 = 300, keeping the strip's length-to-width ratio.
      double length2 = length0 + lengthExpand * 2.0;

      // rectangleWidth を imageHeightCsv とするときの imageWidthCsv を計算します。
      int imageWidthCsv  =
        (int)(imageHeightCsv * length2 / rectangleWidth);
        
      Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenCsv::inititalize imageHeightCsv = " + imageHeightCsv);
      Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenCsv::inititalize imageWidthCsv = " + imageWidthCsv);

      // 回転後の外接矩形のサイズを求める。
      int rectangleWidthImage = (int)(
        Math.abs((double)imageWidthCsv * Math.cos(rota_rad))
        + Math.abs((double)imageHeightCsv * Math.sin(rota_rad)));
      // The output size is the bounding box of an imageWidthCsv × imageHeightCsv image rotated by
      // rota_rad, truncated to int: with 300 × 100, cos 0.6 and sin 0.8, the width is
      // 300×0.6+100×0.8 = 260 and the height 300×0.8+100×0.6 = 300.
      int rectangleHeightImage = (int)(
        Math.abs((double)imageWidthCsv * Math.sin(rota_rad))
        + Math.abs((double)imageHeightCsv * Math.cos(rota_rad)));

      Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenCsv::inititalize rectangleWidthImage = " + rectangleWidthImage);
      Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenCsv::inititalize rectangleHeightImage = " + rectangleHeightImage);

      // These set the pixel size of the image process21 creates; a zero width or height would make
      // the BufferedImage constructor reject it.
      imageWidth  = rectangleWidthImage;
      imageHeight = rectangleHeightImage;
    }
  }

  /* 画像全体のデータセットです。
  */
  private class DataSetOpenImage implements Comparable
  {
    /**
     * Ground rectangle from the world file; getRgb maps world coordinates through it.
     */
    Rect2d rect2dImage;
    File fileOpenImage;
    /**
     * Null while unloaded; readImage and freeImage switch it, and getRgb returns false while it is
     * null.
     */
    BufferedImage bufferedImage = null;
  
    DataSetOpenImage(
      File    fileOpenImage,
      Rect2d rect2dImage)
    {
      this.fileOpenImage = fileOpenImage;
      this.rect2dImage   = rect2dImage;
    }

    void readImage()
    {
      // A second read is ignored while the image is loaded.
      if(bufferedImage != null){
        Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenImage::readImage already");
        return;
      }
      bufferedImage = ImageUtil.readImageFile(
        fileOpenImage,
        landReport);
      // On failure the reference stays null, and process21 checks for that to skip this image.
      if(bufferedImage == null){
        ErrorLog.println(
          "ImageToPowerLineImage0Action::DataSetOpenImage::readImage fail read "
          + fileOpenImage.getAbsolutePath());
        return;
      }
      appMediator.updateMemoryStatus();
    }

    void freeImage()
    {
      if(bufferedImage == null){
        Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenImage::freeImage already null");
        return;
      }
      // Dropping the reference and requesting collection lets the next image's pixels take this
      // one's memory; System.gc is only a request.
      bufferedImage = null;
      System.gc();
      appMediator.updateMemoryStatus();
    }

    boolean getRgb(
      double x, double y, int[] retRgb)
    {
      if(bufferedImage == null){
        Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenImage::getRgb null bufferedImage");
        return false;
      }
      // ワールド座標を画像内の比率に変換する。
      double rateX = (x - rect2dImage.minX)/(rect2dImage.maxX - rect2dImage.minX);
      double rateY = (y - rect2dImage.minY)/(rect2dImage.maxY - rect2dImage.minY);
      if(rateX < 0.0 || 1.0 < rateX){
        return false;
      }
      if(rateY < 0.0 || 1.0 < rateY){
        return false;
      }
      int pixelX = bufferedImage.getWidth();
      int pixelY = bufferedImage.getHeight();
      int ix = (int)(pixelX * rateX);
      // Rows count downward from the top, so rateY is flipped; e.g. rateY 0.25 in a 400-pixel-high
      // image gives row 300. A rateX of exactly 1.0 gives column pixelX, which the check below
      // rejects.
      int iy = (int)(pixelY * (1.0 - rateY));
      if(ix < 0 || pixelX <= ix){
        return false;
      }
      if(iy < 0 || pixelY <= iy){
        return false;
      }
      retRgb[0] = bufferedImage.getRGB(ix, iy);
      return true;
    }
  
    /** ファイル名で並べます。*/
    public int compareTo(Object object)
    {
      // Orders by file name with String.compareTo, which is case-sensitive; any other type makes
      // the cast throw ClassCastException.
      DataSetOpenImage dataSetImage1 = (DataSetOpenImage)object; 
      return fileOpenImage.getName().compareTo(
        dataSetImage1.fileOpenImage.getName());
    }
  }

  private void processSaveCsv(DataSetOpenCsv[] dataSetOpenCsvs)
  {
    // Skipped when no path is given; ".csv" is appended unless the name already has that
    // extension.
    String stringSaveCsv = imageToPowerLineImage0Dialog.getSaveCsv();
    if(stringSaveCsv == null || stringSaveCsv.length() == 0){
      return;
    }
    if(!StringUtil.isSameExtension(stringSaveCsv, "csv")){
      stringSaveCsv += ".csv";
    }
    File fileSaveCsv = new File(stringSaveCsv);
    FileOutputStream fileOutputStream;
    try{
      fileOutputStream = new FileOutputStream(fileSaveCsv);
      BufferedOutputStream bufferedOutputStream =
        new BufferedOutputStream(fileOutputStream);
      PrintStream printStream = new PrintStream(bufferedOutputStream);
      printStream.println("径間名称,白以外の画素数,全画素数,白以外の画素数の％");
      for(int i = 0; i < dataSetOpenCsvs.length; i ++){
        // The total is computed as a long so the product cannot overflow int. countColor only
        // counts strip pixels while the total covers the whole box image, e.g. 39000 colored of
        // 260×300 = 78000 gives rate 0.5, written as a percentage by Fmt.fmt with 1.
        long areaPixel = (long)dataSetOpenCsvs[i].imageWidth * dataSetOpenCsvs[i].imageHeight;
        double rate = (double)dataSetOpenCsvs[i].countColor / areaPixel;
        printStream.println(
          dataSetOpenCsvs[i].stringName 
          + ","
          + dataSetOpenCsvs[i].countColor
          + ","
          + areaPixel
          + ","
          + Fmt.fmt(rate * 100.0, 1));
      }
      // PrintStream does not throw on write errors, so checkError after close is what reveals
      // them; it is turned into an IOException to reach the error report.
      printStream.close();
      if(printStream.checkError()){
        throw new IOException();
      }
      landReport.reportSave(
        fileSaveCsv,
        "データの行数=" + dataSetOpenCsvs.length);
    }catch(FileNotFoundException fileNotFoundException){
      landReport.report(
        4,
        fileSaveCsv.getAbsolutePath() + "を保存のため開くことができません");
    }catch(IOException iOException){
      landReport.report(
        4,
        fileSaveCsv.getAbsolutePath() + "保存でエラーが発生しました");
    }
  }
  
  private void processSaveShp(DataSetOpenCsv[] dataSetOpenCsvs)
  {
    // Skipped when no path is given; ".shp" is appended unless the name already has that
    // extension.
    String stringSaveShp = imageToPowerLineImage0Dialog.getSaveShp();
    if(stringSaveShp == null || stringSaveShp.length() == 0){
      return;
    }
    if(!StringUtil.isSameExtension(stringSaveShp, "shp")){
      stringSaveShp += ".shp";
    }
    File fileSaveShp = new File(stringSaveShp);
    // One text attribute, 254 characters wide, holds each row's name.
    String[] stringDbfTitles   = new String[1];
    char[]   charDbfTypes      = new char[1];
    int[]    intDbfWidths      = new int[1];
    int[]    intDbfDecimals    = new int[1];
    int[]    intDbfFieldIndices = null;
    int[]    intDbfWorkAreaIDs = null;
    
    stringDbfTitles[0]    = "径間名称";
    charDbfTypes[0]       = 'C';
    intDbfWidths[0]       = 254;
    intDbfDecimals[0]     = 0;
    // シェープデータを作成します。
    SHPData shpData = new SHPData(
      3,
      fileSaveShp.getName(),
      fileSaveShp.getAbsolutePath(),
      stringDbfTitles,
      charDbfTypes,
      intDbfWidths,
      intDbfDecimals,
      intDbfWorkAreaIDs,
      intDbfFieldIndices,
      landReport);
    shpData.setEditable();
    // Each row becomes one record with two polylines: the start-to-end line and the strip
    // rectangle that process21 stored on the row.
    for(int i = 0; i < dataSetOpenCsvs.length; i ++){
      SHPRecord shpRecord = shpData.createNewRecord();
      shpRecord.setAttributeString(0, dataSetOpenCsvs[i].stringName);
      Polyline3d polyline3d = new Polyline3d(2);
      polyline3d.add(
        dataSetOpenCsvs[i].initX,
        dataSetOpenCsvs[i].initY,
        0.0);
      polyline3d.add(
        dataSetOpenCsvs[i].termX,
        dataSetOpenCsvs[i].termY,
        - 999.0);
      shpRecord.addElement(
        new SHPPolyline(
          polyline3d,
          true,
          false,
          shpRecord));
      Polyline3d square  =
        dataSetOpenCsvs[i].polyline2dDiagonalRectangle.createPolyline3d(- 999.0);
      shpRecord.addElement(
        new SHPPolyline(
          square,
          true,
          false,
          shpRecord));
      shpData.addRecord(shpRecord);
    }
    boolean hasLicense = ! this.hasLicense;
    SHPWriteUtil.writeShpPoly(
      shpData.getFullName(),
      shpData,
      0,
      - 1,
      false,
      landReport,
      hasLicense);
  }

}
