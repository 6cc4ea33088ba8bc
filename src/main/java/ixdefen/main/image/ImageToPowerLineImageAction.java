/*
 * Turns aerial photos into one straightened image per span, where a span is a line segment with a
 * name, read from a CSV file. processDialog (or processDialogForBatch) prepares the shared dialog
 * and checks the input and output paths. process00 then runs the chain process01 → process02 →
 * process10 → process20 → process21. process10 reads each photo's world-file rectangle. For each
 * span, process21 builds a rotated rectangle around the segment and samples every overlapping
 * photo into a new image that is saved to the output folder. After all spans are processed, the
 * per-span pixel counts and rectangles filled in by process21 are written to an optional summary
 * CSV and an optional SHP file; the dialog supplies every path and extension along the way.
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

/**
 * Reuses one dialog instance across runs. Stores per-span results in DataSetCsv objects, which are
 * shared between the imaging step and the two save steps.
 */
public class ImageToPowerLineImageAction extends WelraTroAction{
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "平面写真作成";
    
    /** RGB値の白色 */
    private static final int RBG_BACKGROUND = -1;

    /**
     * Created on first use by processDialog or processDialogForBatch and kept afterwards; every
     * later step reads its paths and extensions from this dialog, so one of those two methods must
     * run before process00.
     */
    private ImageToPowerLineImageDialog imageToPowerLineImageDialog;
    
    /** コンストラクタ */
    public ImageToPowerLineImageAction(boolean bInstallActionToMenuToolbar, AppMediator appMediator) {
        super(MENU_NAME, bInstallActionToMenuToolbar, appMediator);
    }
    
  //---------------------------------------------------------------------------
    // メニュー選択して処理を実行するまでの対話ダイアログ
    /** ライセンスチェック */
    private void processCheckLicense() {
        // 航測支援用ライセンス
        if (OptOpt.optionAerotech()) {
            // Either license is enough. This method only ever sets the flag to true, so once a
            // license has been seen the flag stays set for later runs.
            hasLicense = true;
        }
        // アプリケーションのライセンス
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    
    /**
     * ダイアログを表示して入力と出力を確認する。
     * 
     * @return 処理を続ける場合は true
     */
    @Override
    public boolean processDialog() {
        // 最初のメニュー選択時にライセンスチェック
        processCheckLicense();
        
        // ライセンス警告
        if (!hasLicense) {
            // Without a license the user may still continue after confirming; answering no cancels
            // the whole action.
            if (!appMediator.showConfirmDialog(
                    MENU_NAME,
                    "ライセンスが設定されていないので、一部の画像が保存されません"
                    )
            ) {
                return false;
            }
        }
        
        // この処理のクラス引数で起動されたかのチェック用
        String className = Util.getClassName();
        
        LandFrame landFrame = appMediator.getLandFrame();
        
        // The dialog is built, packed and centred only once; on later selections it is just
        // reinitialised, so earlier window placement is kept.
        if (imageToPowerLineImageDialog == null) {
            imageToPowerLineImageDialog = new ImageToPowerLineImageDialog(
                    MENU_NAME, className, null, appMediator
                );
            imageToPowerLineImageDialog.initialize();
            imageToPowerLineImageDialog.pack();
            
            imageToPowerLineImageDialog.setLocationToCenter(landFrame);
        }
        else {
            imageToPowerLineImageDialog.initialize();
        }
        
        imageToPowerLineImageDialog.setVisible(true);
        // Cancelling the dialog stops the action before any path is validated.
        if (!imageToPowerLineImageDialog.isOK()) {
            return false;
        }
        
        String openImage = imageToPowerLineImageDialog.getOpenImage();
        if (openImage == null || openImage.length() == 0) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return false;
        }
        File fileOpenImage = new File(openImage);
        if (!fileOpenImage.exists()) {
            appMediator.showWarningDialog("入力フォルダ["+fileOpenImage+"]がありません");
            return false;
        }
        
        String saveImage = imageToPowerLineImageDialog.getSaveImage();
        if (saveImage == null || saveImage.length() == 0) {
            appMediator.showWarningDialog("出力ファイルが指定されていません");
            return false;
        }
        File fileSaveImage = new File(saveImage);
        // The output path must already exist; this dialog step never creates it.
        if (!fileSaveImage.exists()) {
            appMediator.showWarningDialog("出力フォルダ["+fileSaveImage+"]がありません");
            return false;
        }
        
        return true;
    }
    
    
    /**
     * 一括処理で最初に呼ばれる
     * @param fileIni INIファイル、クラス引数で使う
     * @param reportable LogPanelInterface、報告に使う
     */
    public void processDialogForBatch(File fileIni, Reportable reportable) {
        // ここで、ライセンスチェック
        processCheckLicense();
        
        // この処理のクラス引数で起動されたかのチェック用。
        String className = Util.getClassName();
        
        LandFrame landFrame = appMediator.getLandFrame();
        
        // Same lazy creation as processDialog, except that the INI file is handed to the
        // constructor. When the dialog already exists, updateIni reloads that file so the batch
        // settings replace whatever the dialog last showed.
        if (imageToPowerLineImageDialog == null) {
            imageToPowerLineImageDialog = new ImageToPowerLineImageDialog(
                    MENU_NAME, className, fileIni, appMediator
                );
            
            imageToPowerLineImageDialog.initialize();
            imageToPowerLineImageDialog.pack();
            
            imageToPowerLineImageDialog.setLocationToCenter(landFrame);
        }
        else {
            // iniをファイルから読み込み直して、画面表示に反映
            imageToPowerLineImageDialog.updateIni(true, fileIni);
            imageToPowerLineImageDialog.initialize();
        }
    }
    
    /**
     * 入力確認
     * @param rect3d        [o] 範囲追加
     * @return 常に true
     */
    @Override
    public boolean process00(CheckInfo confirmInfo, CheckInfo modifyInfo, Rect3d rect3d){
        // Only X and Y are expanded later by process10, so the Z range is pinned to zero here. The
        // result is always true; failures are reported through landReport instead of the return
        // value.
        rect3d.minZ = 0.0;
        rect3d.maxZ = 0.0;
        process01(confirmInfo, modifyInfo, rect3d);
        return true;
    }
    
    /**
     * メニュー選択して処理を実行。
     * 
     * @see #process00(CheckInfo,CheckInfo,Rect3d)
     */
    private void process01(CheckInfo confirmInfo, CheckInfo modifyInfo, Rect3d rect3d) {
        // ライセンス警告を repModel にも
        if (!hasLicense) {
            // Repeats the licence warning in the report log because batch runs never show the
            // confirm dialog.
            landReport.report(4, menuName + " - ライセンスが設定されていません");
        }
        
        // 径間データのCSVファイルの読み込み
        DataSetCsv[] dataSetCsvs = processOpenCsv();
        // A null result means processOpenCsv has already reported the reason, so this step stops
        // quietly.
        if (dataSetCsvs == null) {
            return;
        }
        
        // 画像入力フォルダ
        String openImage = imageToPowerLineImageDialog.getOpenImage();
        if (openImage == null || openImage.length() == 0) {
            landReport.report(4, "入力ファイルが指定されていません");
            return;
        }
        File fileOpenImage = new File(openImage);
        if (!fileOpenImage.exists()) {
            landReport.report(4, openImage+" ファイルがありません");
            return;
        }
        
        // 画像出力フォルダ
        String saveImage = imageToPowerLineImageDialog.getSaveImage();
        File fileSaveImage = null;
        // Unlike processDialog, an empty output path is not rejected immediately; it leaves
        // fileSaveImage null and is reported by the next check.
        if (saveImage != null && 0 < saveImage.length()) {
            fileSaveImage = new File(saveImage);
            if (!fileSaveImage.exists()) {
                landReport.report(4, fileSaveImage+" フォルダがありません");
                return;
            }
        }
        if (fileSaveImage == null) {
            landReport.report(4, "出力フォルダが指定されていません");
            return;
        }
        
        landReport.report(3,
                "画像の入力フォルダ "+fileOpenImage.getAbsolutePath());
        landReport.report(3,
                "画像の出力フォルダ "+fileSaveImage.getAbsolutePath());
        
        // Runs only after the CSV and both folders have passed their checks.
        process02(
                dataSetCsvs, fileOpenImage, fileSaveImage,
                confirmInfo, modifyInfo, rect3d
            );
        
        appMediator.showReportLastRow();
    }
    
    private void process02(
            DataSetCsv[] dataSetCsvs, File fileOpenImage, File fileSaveImage,
            CheckInfo confirmInfo, CheckInfo modifyInfo, Rect3d rect3d
    ){
        String fullExtension = imageToPowerLineImageDialog.getFileExtensionOpen();
        // 対象ファイル選択
        File[] files = ImageFileUtil.listupImageFiles(
                fullExtension, fileOpenImage, landReport
        );
        // A null list means no file with the chosen extension was found in the input folder.
        if (files == null) {
            landReport.report(4, fileOpenImage.getAbsolutePath()+
                    "に."+fullExtension+"がありません"
                );
            return;
        }
        
        // 画像ファイルに対応した範囲を取得する。
        DataSetImage[] dataSetImages = process10(files, confirmInfo, rect3d);
        // A null result means at least one photo had no usable world file; in that case no span
        // image is produced.
        if (dataSetImages == null) {
            return;
        }
        
        // The order matters: process20 fills imageWidth, the pixel counts and polyline2dRect in
        // each DataSetCsv, and the CSV and SHP writers below read those fields.
        process20(dataSetCsvs, dataSetImages, fileSaveImage, modifyInfo);
        
        processSaveCsv(dataSetCsvs);
        
        processSaveShp(dataSetCsvs);
    }
    
    /**
     * 画像ファイルに対応した範囲を取得する。
     * @param files 画像ファイル
     * @param confirmInfo  画像範囲の追加先
     * @param rect3d    [o] 範囲
     * @return 画像ファイルと範囲。エラーの場合は null
     */
    private DataSetImage[] process10(File[] files, CheckInfo confirmInfo, Rect3d rect3d) {
        // 画像ファイルに対応した範囲を取得する。
        DataSetImage[] dataSetImages = new DataSetImage[files.length];
        // A single photo without a readable world file aborts the whole list. Photos that do have
        // one are added to confirmInfo, numbered from 1, and grow rect3d.
        for (int i = 0; i < files.length; i++) {
            Rect2d rect2dFile = null;
            
            // The world file path comes from TFWDataUtil based on the image path. It must exist on
            // disk and parse before getWorldRectangle is asked for the photo's ground rectangle.
            String worldFileName = TFWDataUtil.getWorldFileName(files[i].getAbsolutePath());
            if (worldFileName != null) {
                File fileTfw = new File(worldFileName);
                if (fileTfw.exists()) {
                    TFWData tfwData = new TFWData();
                    if (tfwData.readWorldFile(worldFileName, landReport)) {
                        rect2dFile = tfwData.getWorldRectangle(files[i]);
                    }
                }
            }
            
            if (rect2dFile == null) {
                landReport.report(4, files[i].getAbsolutePath()+"の範囲が取得できません");
                return null;
            }
            
            // Width and height are ground extents in world units, reported in metres with three
            // decimals.
            double imageWidth = rect2dFile.maxX - rect2dFile.minX;
            double imageHeight = rect2dFile.maxY - rect2dFile.minY;
            
            Polyline3d rectangle = rect2dFile.createPolyline3d();
            
            Point3d location = rect2dFile.createPoint3d();
            
            String fullMessage = files[i].getName()+" 幅="+Fmt.fmt(imageWidth,3)+"m 高さ="+Fmt.fmt(imageHeight,3)+"m";
            
            // The rectangle is passed both as the displayed shape and as the last argument, and
            // its anchor point comes from the same Rect2d.
            confirmInfo.addInfo(i+1, fullMessage, rectangle, location, rectangle);
            
            landReport.reportOpen(files[i],
                    " 幅="+Fmt.fmt(imageWidth,3)+"m 高さ="+Fmt.fmt(imageHeight,3)+"m"
                );
            
            // GeoTiff 座標の画像四角形
            dataSetImages[i] = new DataSetImage(files[i], rect2dFile);
            // 範囲を追加
            rect3d.expand(rect2dFile);
        }
        return dataSetImages;
    }
    
    /**
     * @param dataSetCsvs 径間データ
     * @param dataSetImages 画像データ
     * @param fileSaveImage 画像保存フォルダ
     * @param modifyInfo 径間範囲の追加先
     */
    private void process20(
        DataSetCsv[] dataSetCsvs, DataSetImage[] dataSetImages, File fileSaveImage,
        CheckInfo modifyInfo
    ) {
        // 確認用の連番初期化
        consecutiveChecked = 0;
        // 進捗率
        measureCountAll = dataSetCsvs.length;
        // Sets the inherited progress fields before each span, so the progress text reads, for
        // example, "2 / 5 name" while the second of five spans is being processed.
        for (int i = 0; i < dataSetCsvs.length; i++) {
            measureCountCurrent = i;
            measureString0 = (i+1)+" / "+dataSetCsvs.length+" "+dataSetCsvs[i].stringName;
            
            process21(dataSetCsvs[i], dataSetImages, fileSaveImage, modifyInfo);
        }
    }
    
    /**
     * @param dataSetCsv 径間データ
     * @param dataSetImages 入力画像データセット
     * @param fileSaveImage 出力フォルダ
     * @param modifyInfo 径間範囲の追加先
     */
    private void process21(
        DataSetCsv dataSetCsv, DataSetImage[] dataSetImages, File fileSaveImage,
        CheckInfo modifyInfo
    ) {
        // Example: a start of (0,0) and an end of (0,100) give dx=0, dy=100, a length of 100 and
        // radNorth=π/2. atan2 measures the angle from the +X axis, so the local X axis is turned
        // to run along the segment.
        double dx = dataSetCsv.termX - dataSetCsv.initX;
        double dy = dataSetCsv.termY - dataSetCsv.initY;
        double lengthPreRotate = Math.sqrt(dx*dx+dy*dy);
        double radNorth = Math.atan2(dy, dx);
        
        // The rectangle extends lengthExpand past both ends. Example: a span of 100 with an
        // expansion of 10 gives 120.
        double lengthRotate = lengthPreRotate + dataSetCsv.lengthExpand*2;
        double rectWidth = dataSetCsv.rectangleWidth;
        
        Rect2d rect2dImageObject = new Rect2d();
        rect2dImageObject.minX = 0.0;
        rect2dImageObject.minY = 0.0;
        rect2dImageObject.maxX = lengthRotate;
        rect2dImageObject.maxY = dataSetCsv.rectangleWidth;
        
        Rect2d rect2dNorth = (Rect2d)rect2dImageObject.clone();
        // Shifts the local rectangle so that the segment start sits at the origin, with
        // lengthExpand before it and half the width on each side of the segment line.
        rect2dNorth.translate(-dataSetCsv.lengthExpand, -dataSetCsv.rectangleWidth/2);
        Polyline2d polyline2dNorth = rect2dNorth.createPolyline2d();
        
        // Rotates about the origin, that is the segment start, then moves the shape to the real
        // start point; the copy kept in polyline2dRect is what the SHP writer outputs.
        polyline2dNorth.rotate(radNorth);
        // 並進
        polyline2dNorth.translate(dataSetCsv.initX, dataSetCsv.initY);
        dataSetCsv.polyline2dRect = (Polyline2d)polyline2dNorth.clone();
        
        // 画像上の矩形の３隅を径間矩形の３隅に対応させる変換
        double[][] matrix = Geom2d.getMatrix(
                rect2dImageObject.minX, rect2dImageObject.minY,
                rect2dImageObject.maxX, rect2dImageObject.minY,
                rect2dImageObject.minX, rect2dImageObject.maxY,
                polyline2dNorth.xpoints[0], polyline2dNorth.ypoints[0],
                polyline2dNorth.xpoints[1], polyline2dNorth.ypoints[1],
                polyline2dNorth.xpoints[3], polyline2dNorth.ypoints[3]
            );
        
        // ｘ座標スケール、ｙ座標スケールの比
        double scale = (rect2dImageObject.maxY-rect2dImageObject.minY)
                          / (rect2dImageObject.maxX-rect2dImageObject.minX);
        // The output keeps the rectangle's proportions. imageWidth = imageHeight / (width/length).
        // Example: length 120, width 30 and imageHeight 300 give a scale of 0.25 and an imageWidth
        // of 1200.
        int imageHeight = dataSetCsv.imageHeight;
        int imageWidth = (int)(imageHeight / scale);
        
        dataSetCsv.imageWidth = imageWidth;
        
        // The image is pre-filled with the background colour, so pixels that no photo covers stay
        // white. Those pixels are not counted in countWhite or countColor.
        BufferedImage bufferedImageNew = new BufferedImage(imageWidth, imageHeight,
                BufferedImage.TYPE_INT_RGB
        );

        // 画像を白く塗り潰す
        for (int imageRow = 0; imageRow < dataSetCsv.imageHeight; imageRow++) {
            for (int imageCol = 0; imageCol < imageWidth; imageCol++) {
                bufferedImageNew.setRGB(imageCol, imageRow, RBG_BACKGROUND);
            }
        }

        // Reusable output buffers for Geom2d.transform and getRgb, allocated once per span rather
        // than once per pixel.
        double[] gxgy = new double[2];
        
        int[] rgbObject = new int[1];
        // 0 = not covered, 1 = white, 2 = color
        byte[] pixelKind = new byte[imageWidth * imageHeight];
        // Photos are pasted in file order. Where two photos overlap, the later one overwrites the
        // earlier pixel, and the counters follow the later one.
        for (int ii = 0; ii < dataSetImages.length; ii++) {
            
            Polyline3d airphotoRectPoly = dataSetImages[ii].rect2dImage.createPolyline3d();
            // The intersection result is used only as a test; null means the photo and the span
            // rectangle do not overlap, so the photo is neither loaded nor sampled.
            Object airphotoRect2d = Area2Util.getIntersection(
                    polyline2dNorth.size(),
                    polyline2dNorth.getX(), polyline2dNorth.getY(),
                    airphotoRectPoly.size(), airphotoRectPoly.getX(), airphotoRectPoly.getY()
                );

            if (airphotoRect2d == null) {
                // 範囲が重なっていない場合
                continue;
            }
            
            // 画像を読み込む
            dataSetImages[ii].readImage();
            // If readImage fails it leaves bufferedImage null; that photo is skipped and the span
            // is still built from the other photos.
            if (dataSetImages[ii].bufferedImage == null) {
                // ファイルが読み込めない場合は次の画像へ
                continue;
            }

            // 画像を貼り付ける
            for (int imageRow = 0; imageRow < dataSetCsv.imageHeight; imageRow++) {
                // Each output pixel is sampled at its centre (+0.5). The row is flipped because
                // image rows grow downwards while the local Y axis grows upwards. Example: row 0
                // of 300 with width 30 maps to y = 299.5×30/300 = 29.95.
                for (int imageCol = 0; imageCol < imageWidth; imageCol++) {
                    // 画像スクリーンの座標を矩形幕の座標に変換
                    Geom2d.transform(matrix,
                            (imageCol+0.5)*lengthRotate/imageWidth,
                            (dataSetCsv.imageHeight-imageRow-0.5)*rectWidth/dataSetCsv.imageHeight,
                            gxgy);
                    // getRgb returns false outside this photo, so earlier photos or the white fill
                    // remain there.
                    if (dataSetImages[ii].getRgb(gxgy[0], gxgy[1], rgbObject)) {
                        bufferedImageNew.setRGB(imageCol, imageRow, rgbObject[0]);
                        int pixelIndex = imageRow * imageWidth + imageCol;
                        // Removes the earlier count for this pixel before adding the new one, so
                        // each covered pixel is counted exactly once per span.
                        if (pixelKind[pixelIndex] == 1) {
                            dataSetCsv.countWhite--;
                        }
                        else if (pixelKind[pixelIndex] == 2) {
                            dataSetCsv.countColor--;
                        }
                        // In Java int form, −1 is 0xFFFFFFFF, meaning opaque white, which
                        // BufferedImage.getRGB returns for a fully white pixel; any other value
                        // counts as colour.
                        if (rgbObject[0] == RBG_BACKGROUND) {
                            // 白色
                            dataSetCsv.countWhite++;
                            pixelKind[pixelIndex] = 1;
                        }
                        else {
                            dataSetCsv.countColor++;
                            pixelKind[pixelIndex] = 2;
                        }
                    }
                }
            }
            
            // 使い終わったので破棄
            dataSetImages[ii].freeImage();
        }

        Chk.wrt("ImageToPowerLineImageAction::process21 dataSetCsv.countColor = "+dataSetCsv.countColor);
        Chk.wrt("ImageToPowerLineImageAction::process21 dataSetCsv.countWhite = "+dataSetCsv.countWhite);

        // The span rectangle is recorded with Z=0 and anchored at its first vertex. The numbering
        // uses consecutiveConfirm, which keeps increasing across spans.
        if (modifyInfo != null) {
            // 径間の矩形を情報に追加
            Polyline3d rectPoly = polyline2dNorth.createPolyline3d(0.0);
            Point3d location2 = rectPoly.getFirstPoint();

            consecutiveConfirm++;
            modifyInfo.addInfo(
                    consecutiveConfirm,
                    dataSetCsv.stringName+" サイズ "+imageWidth+"×"+imageHeight,
                    rectPoly, location2, rectPoly
                );
        }
        
        String fullExtension = imageToPowerLineImageDialog.getFileExtensionSave();
        
        // The output file name is the span name plus the save extension, so two spans with the
        // same name write to the same file.
        File saveFile = new File(fileSaveImage, dataSetCsv.stringName + "." + fullExtension);
        ImageUtil.saveImageFile(bufferedImageNew, saveFile, landReport);
        
        landReport.reportSave(saveFile, "サイズ "+imageWidth+"×"+imageHeight);
        appMediator.showReportLastRow();
    }
    
    /**
     * ダイアログの csv ファイル名チェックしてから CSV ファイルを読み込む
     * @return 径間データ。エラーの場合は null
     */
    final DataSetCsv[] processOpenCsv() {
        // 出力CSVファイルチェック
        String openCsv = imageToPowerLineImageDialog.getOpenCsv();
        // The dialog labels this CSV as the output specification, but it is the input list of
        // spans read by this method.
        if (openCsv == null || openCsv.length() == 0) {
            landReport.report(4, "出力指定のCSVファイルが指定されていません");
            return null;
        }
        File openFileCsv = new File(openCsv);
        if (!openFileCsv.exists()) {
            landReport.report(4,
                    "出力指定のCSVファイル「" + openCsv + "」がありません"
                );
            return null;
        }

        // --------------------------------------------------
        // 出力CSVファイルを読み込むオブジェクト
        CSVData csvData = CSVData.readCsvFile(openFileCsv, landReport);
        // A null result means CSVData could not read the file and has reported the reason itself.
        if (csvData == null) {
            return null;
        }

        // --------------------------------------------------
        int rows = csvData.getRowCount();
        ArrayList<DataSetCsv> dataSets = new ArrayList<DataSetCsv>(rows);
        // Rows with fewer than 8 fields are skipped without any report. Extra fields beyond the
        // eighth are ignored.
        for (int i = 0; i < rows; i++) {
            String[] record = csvData.getString(i);
            // カラム数がおかしい
            if (record == null || record.length < 8) {
                continue;
            }
            
            DataSetCsv dataSetCsv = new DataSetCsv();
            
            dataSetCsv.stringName = record[0];
            
            // Fields are read as Y before X: 1=start Y, 2=start X, 3=end Y, 4=end X, 5=extension,
            // 6=width, 7=output image height in pixels.
            dataSetCsv.initX = StringUtil.parseDouble(record[2]);
            dataSetCsv.initY = StringUtil.parseDouble(record[1]);
            dataSetCsv.termX = StringUtil.parseDouble(record[4]);
            dataSetCsv.termY = StringUtil.parseDouble(record[3]);
            dataSetCsv.lengthExpand = StringUtil.parseDouble(record[5]);
            dataSetCsv.rectangleWidth = StringUtil.parseDouble(record[6]);
            dataSetCsv.imageHeight = StringUtil.parseInt(record[7]);
            
            dataSets.add(dataSetCsv);
        }

        DataSetCsv[] dataSetCsvs;
        // If every row was skipped, this counts as an error, so later steps never receive an empty
        // array.
        if (dataSets.isEmpty()) {
            landReport.report(4, "出力指定のCSVファイル「"+openCsv+"」に有効なデータがありません");
            return null;
        }

        // Copies the list into a typed array element by element, because the untyped toArray
        // returns Object[].
        Object[] objects = dataSets.toArray();
        dataSetCsvs = new DataSetCsv[objects.length];
        System.arraycopy(objects, 0, dataSetCsvs, 0, objects.length);
        
        return dataSetCsvs;
    }
    
    private void processSaveCsv(DataSetCsv[] dataSetCsvs) {
        String saveCsv = imageToPowerLineImageDialog.getSaveCsv();
        if (saveCsv == null || saveCsv.length() == 0) {
            return;
        }
        
        // Appends ".csv" unless the name already has that extension. An empty path means no
        // summary is wanted and the method returns without output.
        if (!StringUtil.isSameExtension(saveCsv, "csv")) {
            saveCsv = saveCsv + ".csv";
        }
        
        // --------------------------------------------------
        // CSV出力
        File saveCsvFile = new File(saveCsv);
        FileOutputStream fileOutputStream;
        BufferedOutputStream bufferedOutputStream;
        PrintStream printStream;
        
        try {
            fileOutputStream = new FileOutputStream(saveCsvFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            printStream = new PrintStream(bufferedOutputStream);
            
            printStream.println("径間名称,白以外の画素数,全画素数,白以外の画素数の％");
            
            long allPixels;
            double foundRate;
            for (int row = 0; row < dataSetCsvs.length; row++) {
                // Example: with 1200×300 = 360000 pixels and countColor 90000, the rate is 0.25,
                // which is written as 25.0 with one decimal.
                allPixels = dataSetCsvs[row].imageWidth * dataSetCsvs[row].imageHeight;
                foundRate = (double)dataSetCsvs[row].countColor / (double)allPixels;
                
                printStream.println(
                        dataSetCsvs[row].stringName +","+
                        dataSetCsvs[row].countColor +","+
                        allPixels +","+
                        Fmt.fmt(foundRate * 100.0, 1)
                    );
            }
            // PrintStream does not throw on write errors, so checkError after close turns any
            // write or flush failure into an IOException. That exception reaches the same error
            // report as the other cases.
            printStream.close();
            if (printStream.checkError()) {
                throw new IOException();
            }
            
            landReport.reportSave(saveCsvFile, "データの行数="+dataSetCsvs.length);
        }
        catch (FileNotFoundException fnfe) {
            landReport.report(4,
                    saveCsvFile.getAbsolutePath()+"を保存のため開くことができません"
                );
        }
        catch (IOException ioe) {
            landReport.report(4,
                    saveCsvFile.getAbsolutePath()+"保存でエラーが発生しました"
                );
        }
    }
    
    /**
     * 径間の線分と矩形を SHP ファイルに保存する。
     * @param dataSetShps 径間データ
     */
    private void processSaveShp(DataSetCsv[] dataSetShps) {
        String saveShp = imageToPowerLineImageDialog.getSaveShp();
        
        if (saveShp == null || saveShp.length() == 0) {
            return;
        }
        
        if (!StringUtil.isSameExtension(saveShp, "shp")) {
            saveShp = saveShp + ".shp";
        }
        
        File saveFile = new File(saveShp);
        
        SHPData shpData;
        
        String[] names = new String[1];
        char[] types = new char[1];
        int[] lengths = new int[1];
        int[] decimals = new int[1];
        int[] closedNumbers = null;
        int[] exPos = null;
        int k = 0;
        // A single attribute field: the span name as a character field of length 254 with no
        // decimals.
        names[k] = "径間名称";
        types[k] = 'C';
        lengths[k] = 254;
        decimals[k] = 0;
        
        // closedNumbers and exPos are passed as null. The first argument, 3, is the value SHPData
        // receives here for these polyline records.
        shpData = new SHPData(
                3,
                saveFile.getName(), saveFile.getAbsolutePath(),
                names, types, lengths, decimals,
                closedNumbers, exPos, landReport
            );
        // Must be made editable before records can be created and added below.
        shpData.setEditable();
        
        // 保存時はポリライン
        SHPRecord shpRecord;

        Polyline3d lineA;
        SHPPolyline shpPolyline;
        Polyline3d rectAData;
        int i = 0;
        // Each span becomes one record with two parts: first the straight segment, then the
        // expanded rectangle built in process21.
        for (; i < dataSetShps.length; i++) {
            shpRecord = shpData.createNewRecord();
            shpRecord.setAttributeString(0, dataSetShps[i].stringName);
            
            // The segment's two points get different Z values, 0.0 and −999.0, exactly as written.
            lineA = new Polyline3d(2);
            lineA.add(dataSetShps[i].initX, dataSetShps[i].initY, 0.0);
            lineA.add(dataSetShps[i].termX, dataSetShps[i].termY, -999.0);
            
            shpPolyline = new SHPPolyline(lineA, true, false, shpRecord);
            shpRecord.addElement(shpPolyline);

            // Relies on polyline2dRect, which only process21 sets, so this must run after
            // process20.
            rectAData = dataSetShps[i].polyline2dRect.createPolyline3d(-999.0);
            shpPolyline = new SHPPolyline(rectAData, true, false, shpRecord);
            shpRecord.addElement(shpPolyline);
            
            
            shpData.addRecord(shpRecord);
        }
        
        // Without a license, the writer is called in trial mode.
        boolean isTrial = (!hasLicense);
        SHPWriteUtil.writeShpPoly(
                shpData.getFullName(), shpData,
                0, -1,
                false, landReport, isTrial
            );
    }
    
  //---------------------------------------------------------------------------
    /**
     * 径間データ。
     * 
     * 始点と終点を結ぶ線分を両方向に延長して、幅を持たせた４角形を作成する。
     */
    private class DataSetCsv {
        /**
         * Filled from one CSV row by processOpenCsv. Coordinates are in the same world system as
         * the photos' world files.
         */
        String stringName;
        
        double initX;
        double initY;
        double termX;
        double termY;
        double lengthExpand;
        double rectangleWidth;
        int imageHeight;
        
        Polyline2d polyline2dRect;
        
        /**
         * Set by process21: imageWidth is the derived output width. countColor and countWhite
         * count covered pixels that are non-white and white, after overlaps are resolved.
         */
        int imageWidth;
        int countColor = 0;
        int countWhite = 0;
    }
    
    /**
     * Pairs a photo file with its world rectangle. The pixels are loaded only while the photo is
     * being sampled for one span and freed right afterwards.
     */
    private class DataSetImage implements Comparable {
        /** 入力する詳細な画像 */
        File fileOpenImage;
        /** 画像の範囲 */
        Rect2d rect2dImage;
        DataSetImage(File fileImage, Rect2d rectAImage) {
            this.fileOpenImage = fileImage;
            this.rect2dImage = rectAImage;
        }
        /**
         * Null except between readImage and freeImage; getRgb refuses to sample while it is null.
         */
        BufferedImage bufferedImage = null;
        void readImage() {
            // A second call keeps the image already loaded instead of reading the file again.
            if (bufferedImage != null) {
                Chk.wrt("ImageToPowerLineImageAction::DataSetImage::readImage already");
                return;
            }
            bufferedImage = ImageUtil.readImageFile(fileOpenImage, landReport);
            if (bufferedImage == null) {
                ErrorLog.println("ImageToPowerLineImageAction::DataSetImage::readImage fail read "+fileOpenImage.getAbsolutePath());
                return;
            }
            // メモリ状況更新
            appMediator.updateMemoryStatus();
        }
        void freeImage() {
            if (bufferedImage == null) {
                Chk.wrt("ImageToPowerLineImageAction::DataSetImage::freeImage already null");
                return;
            }
            // Dropping the reference and requesting garbage collection frees the memory before the
            // next photo is loaded.
            bufferedImage = null;
            //明示的にガベージコレクションを実行
            System.gc();
            // メモリ状況更新
            appMediator.updateMemoryStatus();
        }
        
        /**
         * @param x    [i] 座標x
         * @param y    [i] 座標y
         * @param rgbArray    [o] 画像の色
         * @return 画像の範囲内の場合は true
         */
        boolean getRgb(double x, double y, int[] rgbArray) {
            if (this.bufferedImage == null) {
                Chk.wrt("ImageToPowerLineImageAction::DataSetImage::getRgb null bufferedImage");
                return false;
            }
            // Normalises the world point to 0..1 across the photo's ground rectangle. Example:
            // minX 1000, maxX 1100 and x 1050 give 0.5.
            double rawX = (x - this.rect2dImage.minX) / (this.rect2dImage.maxX - this.rect2dImage.minX);
            double rawY = (y - this.rect2dImage.minY) / (this.rect2dImage.maxY - this.rect2dImage.minY);
            // Points outside the rectangle return false. An edge value of exactly 1 passes here
            // but is rejected below after scaling.
            if (rawX < 0 || 1 < rawX) {
                return false; 
            }
            if (rawY < 0 || 1 < rawY) {
                return false; 
            }
            // 座標系を変換
            int imageWidth = bufferedImage.getWidth();
            int imageHeight = bufferedImage.getHeight();
            // Nearest-pixel sampling with truncation. Example: rawX 0.5 on a 2000-pixel-wide photo
            // gives column 1000.
            int xPlus = (int)(imageWidth * rawX);
            // Image rows run from the top, so rawY is inverted: rawY=1, the northern edge, maps to
            // row 0.
            int yPlus = (int)(imageHeight * (1.0 - rawY));
            if (xPlus < 0 || imageWidth <= xPlus) {
                return false; 
            }
            if (yPlus < 0 || imageHeight <= yPlus) {
                return false; 
            }
            
            rgbArray[0] = bufferedImage.getRGB(xPlus, yPlus);
            return true;
        }
        /**
         * ファイル名で比較する。
         */
        public int compareTo(Object object1) {
            // Orders photos by file name only, not by path; casting an object that is not a
            // DataSetImage throws ClassCastException.
            DataSetImage object = (DataSetImage)object1;
            String image1 = fileOpenImage.getName();
            String image2 = object.fileOpenImage.getName();
          return image1.compareTo(image2);
        }
    }
}
