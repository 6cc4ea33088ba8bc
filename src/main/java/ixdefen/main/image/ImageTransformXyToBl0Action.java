/*
 * Converts georeferenced images laid out in a plane rectangular coordinate zone into tiles aligned
 * to a 30-arc-second latitude/longitude grid, and writes each tile with a world file and a KML
 * file. The dialog supplies the settings, either interactively through processDialog or from a
 * settings file through processDialogForBatch. process02 onward read every setting from that
 * dialog, so one of those two methods has to have created it first. process00 passes through
 * process01 and process02, which validate and report the settings, to process03. process03 reads
 * every world file to get the overall plane range, converts it to degrees and walks it cell by
 * cell, and process04 renders and saves each cell. In one-to-one mode process10/process11 sample
 * each output pixel centre, with later files overwriting earlier ones; otherwise
 * process20/process21 collect overlapping source-pixel pieces in DataSetPixel and blend them by
 * overlap area.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BL2XYUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/*
 画像ファイルを平面直角座標系から緯度経度座標系へ変換する
 - ワールドファイルを読み込むと、画像の平面直角座標系での範囲が得られる
 - その範囲を緯度経度に変換し、30秒単位のグリッドを作り、そのグリッドごとに画像を生成
 - 画像ファイルが複数あった場合、process10は後のファイルを採用、process20は重複の面積比率で合成
 --- 後のファイルを採用 画像を読み込んで、グリッドにsetRGB
 --- 合成 各ファイルの各ピクセルごとに重複を検出し、面積に応じて加重平均
 */
public class ImageTransformXyToBl0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * Menu label, passed to the base action constructor and as the first argument of the dialog
     * constructor.
     */
    private static final String MENU_NAME = "画像ファイルを平面直角座標系から緯度経度へ";

    /**
     * Created on the first processDialog or processDialogForBatch call and reused afterwards;
     * every later step reads its settings from this instance.
     */
    private ImageTransformXyToBl0Dialog imageTransformXyToBl0Dialog;

    /**
     * Grid cell size in arc-seconds; process03 multiplies degrees by 3600 to work in seconds, so
     * each cell spans 30/3600 of a degree.
     */
    private static final double UNIT_30_SECOND_30 = 30.d;

    /**
     * Packed RGB 0, which is black in a TYPE_INT_RGB image; used to clear each output tile and as
     * the fallback colour of an empty DataSetPixel.
     */
    private static final int COLOR_BACKGROUND_BLACK = 0;

    public ImageTransformXyToBl0Action(boolean licensed, AppMediator mediator) {
        super(MENU_NAME, licensed, mediator);
    }

    /**
     * Sets hasLicense when either check passes; it never sets the flag to false, so a value
     * already true stays true.
     */
    private void processCheckLicense() {
        if (OptOpt.option_hokkai_jp_20181222()) {
            hasLicense = true;
        }
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    // ************************************************************************
    //  単体実行の場合
    // ************************************************************************

    @Override
    public boolean processDialog() {
        processCheckLicense();

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once, with a null settings file in this
        // interactive path; later calls only re-run initialize on the existing instance.
        if (imageTransformXyToBl0Dialog == null) {
            imageTransformXyToBl0Dialog = new ImageTransformXyToBl0Dialog(MENU_NAME, className, null, appMediator);
            imageTransformXyToBl0Dialog.initialize();
            imageTransformXyToBl0Dialog.pack();
            imageTransformXyToBl0Dialog.setLocationToCenter(landFrame);
        } else {
            imageTransformXyToBl0Dialog.initialize();
        }

        // パラメータを入力するダイアログを開く
        imageTransformXyToBl0Dialog.setVisible(true);
        // パラメータが入力されていたら次へ
        if (!imageTransformXyToBl0Dialog.isOK()) {
            // The dialog was not confirmed, so nothing is validated and false is returned.
            return false;
        }

        // 入力フォルダチェック
        String openImage = imageTransformXyToBl0Dialog.getOpenImage();
        // Both the input and output paths must be non-empty and must exist; each failure is
        // reported at level 4 and returns false.
        if (openImage == null || openImage.length() == 0) {
            landReport.report(4, "入力ファイルが指定されていません");
            return false;
        }
        File file = new File(openImage);
        if (!file.exists()) {
            // 入力フォルダがなかった
            landReport.report(4, file + " 入力フォルダがありません");
            return false;
        }
        // 出力フォルダチェック
        String saveImage = imageTransformXyToBl0Dialog.getSaveImage();
        if (saveImage == null || saveImage.length() == 0) {
            landReport.report(4, "出力ファイルが指定されていません");
            return false;
        }
        file = new File(saveImage);
        if (!file.exists()) {
            // 出力フォルダがなかった
            landReport.report(4, file + " 出力フォルダがありません");
            return false;
        }
        return true;
    }

    // ************************************************************************
    //  バッチの場合
    // ************************************************************************

    // バッチ内でこの処理が呼ばれたら、設定ファイルからダイアログの内部データを設定する
    public void processDialogForBatch(File fileIni, Reportable reportable) {
        // Same license check as the interactive path; this path never shows the dialog and does
        // not check the paths, which process02 does later.
        processCheckLicense();

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if (imageTransformXyToBl0Dialog == null) {
            // On first use the settings file is handed to the constructor; on later calls
            // updateIni(true, fileIni) loads the new file into the existing dialog before
            // initialize.
            imageTransformXyToBl0Dialog = new ImageTransformXyToBl0Dialog(MENU_NAME, className, fileIni, appMediator);
            imageTransformXyToBl0Dialog.initialize();
            imageTransformXyToBl0Dialog.pack();
            imageTransformXyToBl0Dialog.setLocationToCenter(landFrame);
        } else {
            imageTransformXyToBl0Dialog.updateIni(true, fileIni);
            imageTransformXyToBl0Dialog.initialize();
        }
    }

    // ************************************************************************
    //  メイン処理
    // ************************************************************************

    @Override
    public boolean process00(CheckInfo viewInfo, CheckInfo pixelInfo, GeoStateEdit edit) {
        // 処理
        process01(viewInfo, pixelInfo);
        // Always returns true; problems are only written to landReport by the later steps.
        return true;
    }

    // ライセンスを確認してから処理へ
    private void process01(CheckInfo viewInfo, CheckInfo pixelInfo) {
        // A missing license is only reported and the conversion still runs; hasLicense is later
        // passed to ImageTrial.drawStringTrial for every saved tile.
        if (!hasLicense) {
            landReport.report(4, menuName + " - ライセンスが設定されていません");
        }
        process02(viewInfo, pixelInfo);
    }

    // 入力と出力の指定を確認し、設定内容をレポートしてから変換処理へ
    private void process02(CheckInfo viewInfo, CheckInfo pixelInfo) {
        // 入力フォルダチェック
        String openImage = imageTransformXyToBl0Dialog.getOpenImage();
        // The input path is checked here as well because the batch route sets up the dialog
        // without the checks in processDialog.
        if (openImage == null || openImage.length() == 0) {
            landReport.report(4, "入力ファイルが指定されていません");
            return;
        }
        File file = new File(openImage);
        if (!file.exists()) {
            // 入力フォルダがなかった
            landReport.report(4, openImage + " ファイルがありません");
            return;
        }

        // The image output folder is required: an empty setting leaves saveImageFolder null and
        // stops with a report, and a folder that does not exist stops too.
        File saveImageFolder = null;
        String saveImage = imageTransformXyToBl0Dialog.getSaveImage();
        if (saveImage != null && saveImage.length() > 0) {
            saveImageFolder = new File(saveImage);
            if (!saveImageFolder.exists()) {
                landReport.report(4, saveImageFolder + " フォルダがありません");
                return;
            }
        }
        if (saveImageFolder == null) {
            landReport.report(4, "出力フォルダが指定されていません");
            return;
        }

        // The KML folder is checked the same way, so it is required as well.
        File saveKmlFolder = null;
        String saveKml = imageTransformXyToBl0Dialog.getSaveKml();
        if (saveKml != null && saveKml.length() > 0) {
            saveKmlFolder = new File(saveKml);
            if (!saveKmlFolder.exists()) {
                landReport.report(4, saveKmlFolder + " フォルダがありません");
                return;
            }
        }
        if (saveKmlFolder == null) {
            landReport.report(4, "出力フォルダが指定されていません");
            return;
        }

        // These level 3 lines record the settings used for this run before any file is read.
        landReport.report(3, "入力フォルダ " + file.getAbsolutePath());
        landReport.report(3,"画像ファイルの拡張子 = " + imageTransformXyToBl0Dialog.getFileExtension());
        landReport.report(3,"平面直角座標系番号 = " + imageTransformXyToBl0Dialog.getCoordSystemNumber());
        // 処理1を選択した場合
        boolean processOneToOne = imageTransformXyToBl0Dialog.isProcessOneToOne();
        // 処理2を選択した場合
        boolean processManyToOne = imageTransformXyToBl0Dialog.isProcessManyToOne();
        landReport.report(3,"１対１、入力のRGB値をそのままセット = " + processOneToOne);
        landReport.report(3,"多対１、入力のRGB値を重複の比率で合成 = " + processManyToOne);

        int saveSizeX = imageTransformXyToBl0Dialog.getSaveImageSizeX();
        int saveSizeY = imageTransformXyToBl0Dialog.getSaveImageSizeY();
        landReport.report(3,"保存する画像のサイズ 東西 = " + saveSizeX);
        landReport.report(3,"保存する画像のサイズ 南北 = " + saveSizeY);

        if (saveImageFolder != null) {
            landReport.report(3, "出力フォルダ " + saveImageFolder.getAbsolutePath());
        }
        if (saveKmlFolder != null) {
            landReport.report(3, "出力フォルダ " + saveKmlFolder.getAbsolutePath());
        }

        // 変換処理へ
        process03(file, saveImageFolder, saveKmlFolder, viewInfo, pixelInfo);

        // レポート表示
        appMediator.showReportLastRow();
    }

    // 平面直角座標系のファイルを読み込んで、緯度経度のデータへ変換し、出力する
    private void process03(File folder, File saveImageFolder, File saveKmlFolder, CheckInfo viewInfo, CheckInfo pixelInfo) {
        // フォルダにある平面直角座標のファイルを列挙
        String extension = imageTransformXyToBl0Dialog.getFileExtension();
        // A null result ends the run with a report; process10 and process20 later use the files in
        // this same array order.
        File[] files = ImageFileUtil.listupImageFiles(extension, folder, landReport);
        if (files == null) {
            landReport.report(4, folder.getAbsolutePath() + "に." + extension + "がありません");
            return;
        }
        TFWData[] tfwDatas = new TFWData[files.length];
        // 対象範囲を画像ファイルから読み込んで決定する
        Rect2d rectangleAll = new Rect2d();
        // This first pass only reads world files to build the union of all image extents in plane
        // coordinates; the image pixels are not loaded here.
        for (int ii = 0; ii < files.length; ii++) {
            // 対応ワールドファイルを読み込む
            tfwDatas[ii] = TFWDataUtil.createTfwDataFromTif(files[ii], landReport);
            if (tfwDatas[ii] != null) {
                Rect2d rectangleSingle = tfwDatas[ii].getWorldRectangle(files[ii]);
                if (rectangleSingle == null){
                    // ワールドファイルが読み込まれなかった場合
                    tfwDatas[ii] = null;
                } else {
                    Chk.wrt("ImageTransformXyToBl0Action::process03 ii="+ii+" xy x "
                    + rectangleSingle.minX + " " + rectangleSingle.maxX);
                    Chk.wrt("ImageTransformXyToBl0Action::process03 ii="+ii+" xy y "
                    + rectangleSingle.minY + " " + rectangleSingle.maxY);

                    // Each extent that was read widens rectangleAll, and its outline is added to
                    // viewInfo, numbered from 1 by file position.
                    rectangleAll.expand(rectangleSingle);
                    // デバッグ用
                    Polyline3d polyline = rectangleSingle.createPolyline3d();
                    Point3d point = rectangleSingle.createPoint3d();
                    viewInfo.addInfo(ii+1, files[ii].getName(), polyline, point, polyline);
                }
            }
        }
        // The combined plane range is checked before it is converted to degrees.
        if (!rectangleAll.isValid()) {
            landReport.report(4, folder.getAbsolutePath() + "に." + extension + "のワールドファイルから平面直角座標系でのの範囲が取得できません");
            return;
        }
        // 読み込んだ範囲を緯度経度に
        rectangleAll = BL2XYUtil.calcBLDegree(rectangleAll, imageTransformXyToBl0Dialog.getCoordSystemNumber());

        // 30秒のグリッドを作る
        Rect2d r = new Rect2d(rectangleAll.minX * 3600.D, rectangleAll.minY * 3600.D, rectangleAll.maxX * 3600.D, rectangleAll.maxY * 3600.D);
        // rectangleAll is now in degrees, with X used as longitude and Y as latitude, as in
        // process04 and process11; r holds the same range in arc-seconds, and expandRoundXy is
        // called with the 30-second step before the grid loops.
        r.expandRoundXy(UNIT_30_SECOND_30, UNIT_30_SECOND_30);
        // Rows start at r.minY and step 30 seconds until a row start reaches r.maxY. For example,
        // r.minY = 126000 and r.maxY = 126060 give rows 126000-126030 and 126030-126060, then jj =
        // 2 gives 126060 and breaks; columns are stepped the same way inside.
        for (int jj = 0; ; jj++) {
            double minY = r.minY + jj * UNIT_30_SECOND_30;
            if (minY >= r.maxY) {
                break;
            }
            double maxY = minY + UNIT_30_SECOND_30;
            for (int ii = 0; ; ii++) {
                double minX = r.minX + ii * UNIT_30_SECOND_30;
                if (minX >= r.maxX) {
                    break;
                }
                double maxX = minX + UNIT_30_SECOND_30;
                // 30秒範囲の処理を開始
                Rect2d rNext = new Rect2d(minX / 3600.D, minY / 3600.D, maxX / 3600.D, maxY / 3600.D);
                // Each cell is converted back to degrees by dividing by 3600 (126000 seconds is 35
                // degrees) and rendered on its own; a cancel set during process04 ends both loops.
                process04(files, rNext, saveImageFolder, saveKmlFolder, viewInfo, pixelInfo);
                if (measureCanceled){
                    break;
                }
            }
            if (measureCanceled){
                break;
            }
        }
        return;
    }

    // 30秒範囲一つ分の画像を作って出力する
    private void process04(File[] files, Rect2d rectangleSingle, File saveImageFolder, File saveKmlFolder, CheckInfo viewInfo, CheckInfo pixelInfo) {
        // 画像ファイル名を作る
        Degree degree0 = new Degree(rectangleSingle.maxY * 3600.D);
        Degree degree1 = new Degree(rectangleSingle.minX * 3600.D);
        // The tile name uses the cell's north edge (maxY) and west edge (minX) in seconds,
        // formatted by Degree with the last three characters cut from each, and joined as
        // latitude_longitude.
        String seconds0 = degree0.getFormatDDMMSSdotSS();
        String seconds1 = degree1.getFormatDDMMSSdotSS();
        seconds0 = seconds0.substring(0, seconds0.length() - 3);
        seconds1 = seconds1.substring(0, seconds1.length() - 3);
        String fileName = seconds0 + "_" + seconds1;

        int coordSystemNumber = imageTransformXyToBl0Dialog.getCoordSystemNumber();

        // 緯度経度の範囲から、平面直角座標系の範囲を計算
        // デバッグ用で画像の数だけ表示
        Rect2d rectangleXy = BL2XYUtil.calcXYDegree(rectangleSingle, coordSystemNumber);
        // The cell converted to a plane rectangle gives the metre extent for pixel sizes and the
        // KML; its outline goes into pixelInfo under consecutiveConfirm, which keeps counting
        // across all cells of the run.
        Polyline3d polyline = rectangleXy.createPolyline3d();
        Point3d point = rectangleXy.createPoint3d();
        consecutiveConfirm++;
        pixelInfo.addInfo(consecutiveConfirm, fileName + "(平面直角座標へ変換した矩形)", polyline, point, polyline);

        // 保存する画像の東西と南北のピクセル数
        int saveSizeX = imageTransformXyToBl0Dialog.getSaveImageSizeX();
        int saveSizeY = imageTransformXyToBl0Dialog.getSaveImageSizeY();
        // 保存する画像のピクセル数と30秒範囲のメートルから、１ピクセルのメートルを計算
        double pixelRectangleXyX = (rectangleXy.maxX - rectangleXy.minX) / saveSizeX;
        double pixelRectangleXyY = (rectangleXy.maxY - rectangleXy.minY) / saveSizeY;
        Chk.wrt("ImageTransformXyToBl0Action::process04 pixelRectangleXyX = " + pixelRectangleXyX);
        Chk.wrt("ImageTransformXyToBl0Action::process04 pixelRectangleXyY = " + pixelRectangleXyY);

        // A new image is made for every cell, and each pixel is set to black first, so pixels no
        // source reaches stay black in the saved tile.
        BufferedImage img = new BufferedImage(saveSizeX, saveSizeY, BufferedImage.TYPE_INT_RGB);
        // 背景色でクリアしておく
        for (int jj = 0; jj < saveSizeX; jj++) {
            for (int ii = 0; ii < saveSizeY; ii++) {
                img.setRGB(jj, ii, COLOR_BACKGROUND_BLACK);
            }
        }

        // 実際の処理へ
        boolean update;
        // 処理1を選択した場合
        boolean processOneToOne = imageTransformXyToBl0Dialog.isProcessOneToOne();
        imageTransformXyToBl0Dialog.isProcessManyToOne();
        // Any setting other than one-to-one falls through to the area-weighted blending mode.
        if (processOneToOne) {
            update = process10(files, rectangleSingle, fileName, img, viewInfo, pixelInfo);
        } else {
            update = process20(files, rectangleSingle, pixelRectangleXyX, pixelRectangleXyY, fileName, img, viewInfo, pixelInfo);
        }
        // Tiles that received no source pixel are not written, so cells outside every image
        // produce no image, world file or KML.
        if (update) {
            // 更新があった場合は書き出す
            String extensionTrgt = imageTransformXyToBl0Dialog.getFileExtension();
            // The tile uses the same extension as the inputs; the world file describes the cell's
            // degree rectangle at the saved pixel size, while the KML is given a clone of the
            // plane rectangle together with the zone number.
            File saveFile = new File(saveImageFolder, fileName + "." +  extensionTrgt);
            // hasLicense is passed to ImageTrial.drawStringTrial on the finished tile before it is
            // saved.
            ImageTrial.drawStringTrial(img, hasLicense);
            ImageUtil.saveImageFile(img, saveFile, landReport);
            // ワールドファイルを出力
            TFWDataUtil.writeWorldFile(saveFile, rectangleSingle, saveSizeX, saveSizeY, landReport);
            // kmlファイルを出力
            if (saveKmlFolder != null) {
                KMLSaveUtil.saveKmlFile(fileName, rectangleXy.clone(), coordSystemNumber, new File(saveKmlFolder, fileName + ".kml"), landReport);
            }
            appMediator.showReportLastRow();
        }
    }

    // 更新対象の30秒範囲へ、重複しない画像を順番に更新する
    private boolean process10(File[] files, Rect2d rectangleSingle, String fileName, BufferedImage img, CheckInfo viewInfo, CheckInfo pixelInfo) {
        // measureString0 holds the tile name while its files are processed and is cleared in
        // finally, also on the early cancel return.
        measureString0 = fileName;
        try {
            boolean update = false;
            // Files are applied in array order, so where two images cover the same output pixel
            // the later one overwrites the earlier one; a cancel returns false, so the partly
            // filled tile is not saved.
            for (int j = 0; j < files.length; j++) {
                // ある画像について処理
                boolean u = process11(files[j], rectangleSingle, img, viewInfo, pixelInfo);
                if (u) update = true;
                if (measureCanceled) return false;
            }
            return update;
        } finally {
            measureString0 = null;
        }
    }

    // 更新対象の30秒範囲へ、重複しない画像を一枚分、更新する
    private boolean process11(File fileTif, Rect2d rectangleSingle, BufferedImage img, CheckInfo viewInfo, CheckInfo pixelInfo) {
        // 対応ワールドファイルを読み込む
        TFWData tfwData = TFWDataUtil.createTfwDataFromTif(fileTif, landReport);
        // Every source image's world file and pixels are read again for each cell; a missing world
        // file or an unreadable image only skips this file.
        if (tfwData == null) return false;

        BufferedImage bufferedImageSrc;
        try {
            bufferedImageSrc = ImageIO.read(fileTif);
        } catch (IOException e) {
            e.printStackTrace();
            landReport.report(4, fileTif.getAbsolutePath() + " 画像ファイルが読み込めません " + e.getMessage());
            return false;
        }
        // ImageIO.read returns null when no installed reader accepts the file, and this is treated
        // like a failed read but without a report.
        if (bufferedImageSrc == null) return false;

        // 元画像のサイズ
        int srcSizeX = bufferedImageSrc.getWidth();
        int srcSizeY = bufferedImageSrc.getHeight();
        // 平面直角座標系の範囲
        Rect2d rectangleTifRectangle = tfwData.getWorldRectangle(srcSizeX, srcSizeY);

        // 元画像の範囲と緯度経度のグリッドが重複しない場合は処理しない
        int coordSystemNumber = imageTransformXyToBl0Dialog.getCoordSystemNumber();
        // The cell's plane rectangle is compared with the image extent, built from the world file
        // at the image's actual size, so images that cannot contribute are skipped.
        Rect2d rectangleXy = BL2XYUtil.calcXYDegree(rectangleSingle, coordSystemNumber);
        if (!rectangleXy.isIntersect(rectangleTifRectangle)) {
            return false;
        }

        int imgSizeX = img.getWidth();
        int imgSizeY = img.getHeight();

        // 緯度経度のグリッドの１ピクセルのサイズ
        double pixRectangleBlDegreeX = (rectangleSingle.maxX - rectangleSingle.minX) / imgSizeX;
        double pixRectangleBlDegreeY = (rectangleSingle.maxY - rectangleSingle.minY) / imgSizeY;
        // Each output pixel is sampled at its centre in degrees: columns run east from minX and
        // rows run south from maxY, so row 0 is the north edge. For example, 30/3600 degree over
        // 1000 pixels gives a step of about 0.00000833 degrees, and the first centre sits half a
        // step in.
        double pixRectangleBlDegreeXhalf = pixRectangleBlDegreeX / 2.D;
        double pixRectangleBlDegreeYhalf = pixRectangleBlDegreeY / 2.D;

        boolean update = false;
        measureString1 = fileTif.getName();
        // measureCountAll and measureCountCurrent hold the column count and the current column,
        // and measureString1 holds the file name, while the loops run.
        measureCountAll = imgSizeX;
        for (int ii = 0; ii < imgSizeX; ii++) {
            // 緯度経度のグリッドの中央経度
            measureCountCurrent = ii;
            double blDegreeX = rectangleSingle.minX + pixRectangleBlDegreeX * ii + pixRectangleBlDegreeXhalf;
            for (int jj = 0; jj < imgSizeY; jj++) {
                // 緯度経度のグリッドの中央緯度
                double blDegreeY = rectangleSingle.maxY - pixRectangleBlDegreeY * jj - pixRectangleBlDegreeYhalf;
                // グリッド中央の平面直角座標
                boolean cal = BL2XY.calcXYDegree(blDegreeX, blDegreeY, coordSystemNumber);
                // A false result from calcXYDegree skips this output pixel.
                if (!cal) {
                    // 計算対象外の場合スキップ
                    continue;
                }
                // calcXYDegree returns its coordinates through these static fields, so they are
                // read immediately after the call, before the next conversion.
                double pixX = BL2XY.coordinateX;
                double pixY = BL2XY.coordinateY;
                // 対象範囲になければブランクのまま、処理しない
                if (pixX < rectangleTifRectangle.minX || pixY < rectangleTifRectangle.minY
                        || pixX > rectangleTifRectangle.maxX || pixY > rectangleTifRectangle.maxY) {
                    // Centres outside the image extent leave the output pixel unchanged.
                    continue;
                }
                // 範囲内のピクセルを計算
                double xx = (pixX - rectangleTifRectangle.minX) / (rectangleTifRectangle.maxX - rectangleTifRectangle.minX);
                double yy = (pixY - rectangleTifRectangle.minY) / (rectangleTifRectangle.maxY - rectangleTifRectangle.minY);
                // This is a nearest-pixel lookup from the fractional position; Y is flipped
                // because image rows grow downward while plane Y grows north. For example, extent
                // X 1000-2000, width 500 and pixX 1500 give xx 0.5 and column 250; yy 0.8 with
                // height 500 gives row (int)(500 * 0.2) = 100.
                int imgTrgtPixX = (int)(srcSizeX * xx);
                int imgTrgtPixY = (int)(srcSizeY * (1.D - yy));
                // A centre exactly on the east or south edge (xx 1 or yy 0) maps to index srcSize,
                // one past the last pixel, which this check rejects.
                if (imgTrgtPixX < 0 || imgTrgtPixX >= srcSizeX || imgTrgtPixY < 0 || imgTrgtPixY >= srcSizeY) {
                    continue;
                }
                // このセルにマッチするピクセルのRGB値が取れる
                int rgb = bufferedImageSrc.getRGB(imgTrgtPixX, imgTrgtPixY);
                // alphaが0のものは書き込まない
                if (ColorUtil.getAlpha(rgb) == 0) {
                    // Fully transparent source pixels are not written, so an earlier file's colour
                    // or the black background shows through.
                    continue;
                }
                // デバッグ確認用
                if (((rgb >> 16) & 0xff) == 0 && ((rgb >> 8) & 0xff) == 0 && ((rgb >> 0) & 0xff) == 0) {
                    Chk.wrt("ImageTransformXyToBl0Action::process11 find black");
                }
                // The alpha channel is dropped because the tile is TYPE_INT_RGB; one written pixel
                // is enough to mark the whole tile for saving.
                img.setRGB(ii, jj, rgb);
                update = true;
            }
        }
        Chk.wrt("ImageTransformXyToBl0Action::process11 update = " + update);
        return update;
    }

    // 更新対象の30秒範囲へ、重複する可能性のある画像を順番に更新する
    private boolean process20(File[] files, Rect2d rectangleSingle, double pixelRectangleXyX, double pixelRectangleXyY, String fileName, BufferedImage img, CheckInfo viewInfo, CheckInfo pixelInfo) {

        int imgSizeX = img.getWidth();
        int imgSizeY = img.getHeight();
        // One accumulator per output pixel, indexed [column][row]; all of them are created before
        // the file loop, so every file adds to the same accumulators.
        DataSetPixel[][] pixelRectangleMulti = new DataSetPixel[imgSizeX][];
        for (int pixelX = 0; pixelX < imgSizeX; pixelX++) {
            pixelRectangleMulti[pixelX] = new DataSetPixel[imgSizeY];
            for (int pixelY = 0; pixelY < imgSizeY; pixelY++) {
                pixelRectangleMulti[pixelX][pixelY] = new DataSetPixel();
            }
        }
        // このデータを使って平面直角座標系のグリッドとの重複ピクセルを調べてDataSetPixelを作る
        // 作ったDataSetPixelを使って、矩形内のRGB値を重複数に応じて計算する

        // このループでDataSetPixelを作る
        measureString0 = fileName;
        try {
            boolean update = false;
            // Each file adds the overlap pieces it has for every output pixel; if no file added
            // any, false is returned before anything is drawn, and a cancel returns false too.
            for (int j = 0; j < files.length; j++) {
                // ある画像について処理
                boolean u = process21(files[j], rectangleSingle, pixelRectangleXyX, pixelRectangleXyY, img, pixelRectangleMulti, viewInfo, pixelInfo);
                if (u) update = true;
                if (measureCanceled) return false;
            }
            if (!update){
                return false;
            }
        } finally {
            measureString0 = null;
        }
        // DataSetPixelをもとにRGB値を計算
        for (int ii = 0; ii < imgSizeX; ii++) {
            for (int jj = 0; jj < imgSizeY; jj++) {
                if (!pixelRectangleMulti[ii][jj].isEmpty()) {
                    img.setRGB(ii, jj, pixelRectangleMulti[ii][jj].getRGB());
                }
            }
        }
        return true;
    }

    // 更新対象の30秒範囲へ、重複する可能性のある画像を一枚分、更新する
    private boolean process21(File fileTif, Rect2d rectangleSingle, double pixelRectangleXyX, double pixelRectangleXyY, BufferedImage img, DataSetPixel[][] pixelRectangleMulti, CheckInfo viewInfo, CheckInfo pixelInfo) {
        // 対応ワールドファイルを読み込む
        TFWData tfwData = TFWDataUtil.createTfwDataFromTif(fileTif, landReport);
        // As in process11, the world file and image are read again for each cell, and a failure
        // only skips this file.
        if (tfwData == null) return false;

        BufferedImage bufferedImageSrc;
        try {
            bufferedImageSrc = ImageIO.read(fileTif);
        } catch (IOException e) {
            e.printStackTrace();
            landReport.report(4, fileTif.getAbsolutePath() + " 画像ファイルが読み込めません " + e.getMessage());
            return false;
        }
        if (bufferedImageSrc == null) return false;

        // 元画像のサイズ
        // ピクセル一つの平面直角座標系での範囲も計算
        int srcSizeX = bufferedImageSrc.getWidth();
        int srcSizeY = bufferedImageSrc.getHeight();
        Rect2d rectangleTifRectangle = tfwData.getWorldRectangle(srcSizeX, srcSizeY);
        // Plane size of one source pixel: for example, an extent 1000 m wide over 500 pixels gives
        // 2 m.
        double srcPixelXyX = (rectangleTifRectangle.maxX - rectangleTifRectangle.minX) / srcSizeX;
        double srcPixelXyY = (rectangleTifRectangle.maxY - rectangleTifRectangle.minY) / srcSizeY;
        // 元画像の範囲と緯度経度のグリッドが重複しない場合は処理しない
        int coordSystemNumber = imageTransformXyToBl0Dialog.getCoordSystemNumber();

        // 緯度経度の範囲を平面直角座標系の範囲に変換
        // 平面直角座標系では、8方向に１ピクセルの余白をつけて、重複チェックする
        Rect2d rectangleTrgtBl = BL2XYUtil.calcXYDegree(rectangleSingle, coordSystemNumber);
        // The cell's plane rectangle is widened by one output pixel on every side before the
        // overlap test, so an image that only reaches into the footprints of the border pixels is
        // still used.
        Rect2d rectangleCheckBl = new Rect2d(rectangleTrgtBl.minX - pixelRectangleXyX, rectangleTrgtBl.minY - pixelRectangleXyY, rectangleTrgtBl.maxX + pixelRectangleXyX, rectangleTrgtBl.maxY + pixelRectangleXyY);
        if (!rectangleCheckBl.isIntersect(rectangleTifRectangle)) {
            return false;
        }

        int imgSizeX = img.getWidth();
        int imgSizeY = img.getHeight();

        // 緯度経度のグリッドの１ピクセルのサイズ
        double pixRectangleBlDegreeX = (rectangleSingle.maxX - rectangleSingle.minX) / imgSizeX;
        double pixRectangleBlDegreeY = (rectangleSingle.maxY - rectangleSingle.minY) / imgSizeY;
        double pixRectangleBlDegreeXhalf = pixRectangleBlDegreeX / 2.D;
        double pixRectangleBlDegreeYhalf = pixRectangleBlDegreeY / 2.D;

        boolean update = false;
        measureString1 = fileTif.getName();
        measureCountAll = imgSizeX;
        for (int ii = 0; ii < imgSizeX; ii++) {
            // 緯度経度のグリッドの中央経度
            measureCountCurrent = ii;
            // Output pixel centres are computed the same way as in process11, with row 0 at the
            // north edge.
            double blDegreeX = rectangleSingle.minX + pixRectangleBlDegreeX * ii + pixRectangleBlDegreeXhalf;
            for (int jj = 0; jj < imgSizeY; jj++) {
                // 緯度経度のグリッドの中央緯度
                double blDegreeY = rectangleSingle.maxY - pixRectangleBlDegreeY * jj - pixRectangleBlDegreeYhalf;
                // グリッド中央の平面直角座標
                boolean cal = BL2XY.calcXYDegree(blDegreeX, blDegreeY, coordSystemNumber);
                if (!cal) {
                    // 計算対象外の場合スキップ
                    continue;
                }
                // The projected centre is read from BL2XY's static fields straight after the
                // conversion call.
                double pixXcentre = BL2XY.coordinateX;
                double pixYcentre = BL2XY.coordinateY;
                // 平面直角座標系の中央を中央にして、重複を調べる範囲を作り直す
                Rect2d rectangleCheckPixelBl = new Rect2d(pixXcentre - pixelRectangleXyX / 2.D, pixYcentre - pixelRectangleXyY / 2.D, pixXcentre + pixelRectangleXyX / 2.D, pixYcentre + pixelRectangleXyY / 2.D);

                // 中心点が重複しなくても偶然画像のピクセルがある場合もあるのでそれは処理する
                if (rectangleCheckPixelBl.maxX < rectangleTifRectangle.minX || rectangleCheckPixelBl.maxY < rectangleTifRectangle.minY
                        || rectangleCheckPixelBl.minX > rectangleTifRectangle.maxX || rectangleCheckPixelBl.minY > rectangleTifRectangle.maxY) {
                    // The output pixel's footprint is an axis-aligned box pixelRectangleXyX by
                    // pixelRectangleXyY centred on the projected centre; only footprints that miss
                    // the image extent completely are skipped, so one lying partly over an image
                    // edge is still blended.
                    continue;
                }

                // 範囲内のピクセルを計算
                // 中央の画像の中央は使わない
                double xx = (pixXcentre - rectangleTifRectangle.minX) / (rectangleTifRectangle.maxX - rectangleTifRectangle.minX);
                double yy = (pixYcentre - rectangleTifRectangle.minY) / (rectangleTifRectangle.maxY - rectangleTifRectangle.minY);
                // These are fractions of the footprint's edges across the image extent, from which
                // the range of source pixels it can touch is derived.
                double xxMin = (rectangleCheckPixelBl.minX - rectangleTifRectangle.minX) / (rectangleTifRectangle.maxX - rectangleTifRectangle.minX);
                double yyMin = (rectangleCheckPixelBl.minY - rectangleTifRectangle.minY) / (rectangleTifRectangle.maxY - rectangleTifRectangle.minY);
                double xxMax = (rectangleCheckPixelBl.maxX - rectangleTifRectangle.minX) / (rectangleTifRectangle.maxX - rectangleTifRectangle.minX);
                double yyMax = (rectangleCheckPixelBl.maxY - rectangleTifRectangle.minY) / (rectangleTifRectangle.maxY - rectangleTifRectangle.minY);

                // The low index is truncated so the partly covered source pixel is kept; adding 0.5
                // rounds the high index to the nearest pixel, and the rows
                // use the flipped Y fractions. The clamps below keep the range inside the image
                // when the footprint sticks out past an edge.
                int imgTrgtXmin = (int)(srcSizeX * xxMin);
                int imgTrgtXmax = (int)(srcSizeX * xxMax + 0.5D);
                int imgTrgtYmin = (int)(srcSizeY * (1.D - yyMax));
                int imgTrgtYmax = (int)(srcSizeY * (1.D - yyMin) + 0.5D);
                if (imgTrgtXmin < 0) imgTrgtXmin = 0;
                if (imgTrgtYmin < 0) imgTrgtYmin = 0;
                if (imgTrgtXmax >= srcSizeX) imgTrgtXmax = srcSizeX -1;
                if (imgTrgtYmax >= srcSizeY) imgTrgtYmax = srcSizeY -1;

                // Every source pixel in the inclusive, clamped range is tested. For example,
                // srcSizeX 500, xxMin 0.499 and xxMax 0.503 give columns (int)249.5 = 249 to
                // (int)(251.5 + 0.5) = 252.
                for (int imgTrgtPixX = imgTrgtXmin; imgTrgtPixX <= imgTrgtXmax; imgTrgtPixX++) {
                    for (int imgTrgtPixY = imgTrgtYmin; imgTrgtPixY <= imgTrgtYmax; imgTrgtPixY++) {
                        // このセルにマッチする平面直角座標系のグリッド範囲が取れるはず
                        // ピクセルのRGB値も取れる
                        int rgb = bufferedImageSrc.getRGB(imgTrgtPixX, imgTrgtPixY);
                        // alphaが0のものは処理しない
                        if (ColorUtil.getAlpha(rgb) == 0) {
                            // Transparent source pixels add no piece, so they neither colour the
                            // blend nor add weight to it.
                            continue;
                        }
                        // This is the plane rectangle of source pixel (x, y), with row 0 at the
                        // top edge maxY: for example, maxY 5000 and 2 m pixels give row 0 from
                        // 4998 to 5000 and row 1 from 4996 to 4998.
                        Rect2d rectangleMatchedXy = new Rect2d(rectangleTifRectangle.minX + srcPixelXyX * imgTrgtPixX, rectangleTifRectangle.maxY - srcPixelXyY * imgTrgtPixY - srcPixelXyY,
                                rectangleTifRectangle.minX + srcPixelXyX * imgTrgtPixX + srcPixelXyX, rectangleTifRectangle.maxY - srcPixelXyY * imgTrgtPixY);
                        Rect2d rectangleComplement = rectangleMatchedXy.getIntersection(rectangleCheckPixelBl);
                        if (rectangleComplement != null) {
                            // Only non-null intersections are stored, each with the source colour;
                            // pieces from several source pixels and several files pile up in the
                            // same accumulator and are weighted by area in getRGB.
                            pixelRectangleMulti[ii][jj].addIntersection(rectangleComplement, rgb);
                            update = true;
                        }
                    }
                }
            }
        }
        Chk.wrt("ImageTransformXyToBl0Action::process21 update = " + update);
        return update;
    }

    /**
     * Collects, for one output pixel, every overlap piece that process21 finds across all files of
     * the current cell.
     */
    private class DataSetPixel {

        // このピクセルと重複のある矩形のリスト
        private ArrayList arrayListPart = new ArrayList(4);

        // 重複する矩形と、その矩形のRGB値を記録する
        void addIntersection(Rect2d intersectionRectangleXy, int rgb1on1) {
            DataSetPart part = new DataSetPart(intersectionRectangleXy, rgb1on1);
            arrayListPart.add(part);
        }

        boolean isEmpty() {
            return arrayListPart.isEmpty();
        }

        /**
         * Returns the area-weighted mean of the pieces' red, green and blue, rounded half up and
         * limited to 0-255; alpha is not used. For example, a piece of area 3 with red 200 and one
         * of area 1 with red 40 give (600 + 40) / 4 = 160.
         */
        int getRGB() {
            if (arrayListPart.isEmpty()) {
                // An empty list would leave the total area at zero, so it is logged and black is
                // returned; process20 only calls this for accumulators that are not empty.
                ErrorLog.println("\"ImageTransformXyToBl0Action::DataSetPixel::getRGB empty");
                // 本来一つはあるはずだが、色不明では処理のしようがない
                return COLOR_BACKGROUND_BLACK;
            }
            Object[] array = arrayListPart.toArray();

            // (RGBそれぞれについて)まず面積に応じた加重計算
            double sumR = 0.D;
            double sumG = 0.D;
            double sumB = 0.D;
            double sumArea = 0;
            for (int ii = 0; ii < array.length; ii++) {
                DataSetPart part = (DataSetPart)array[ii];

                int rgb = part.rgb;
                int d1r = (rgb >> 16) & 0xff;
                int d1g = (rgb >> 8) & 0xff;
                int d1b = (rgb >> 0) & 0xff;
                double partArea = part.rect2d.getArea();

                sumR += partArea * d1r;
                sumG += partArea * d1g;
                sumB += partArea * d1b;
                sumArea += partArea;
            }
            // 四捨五入した結果の整数値を得る
            int finalR = (int)(sumR / sumArea + 0.5);
            int finalG = (int)(sumG / sumArea + 0.5);
            int finalB = (int)(sumB / sumArea + 0.5);
            if (finalR < 0) finalR = 0;
            if (finalG < 0) finalG = 0;
            if (finalB < 0) finalB = 0;
            if (finalR > 255) finalR = 255;
            if (finalG > 255) finalG = 255;
            if (finalB > 255) finalB = 255;
            return ColorUtil.calcRGB(finalR, finalG, finalB);
        }

    }

    /**
     * Pairs one overlap rectangle in plane coordinates with the packed colour of the source pixel
     * it came from; both fields are final.
     */
    private class DataSetPart {
        final Rect2d rect2d;
        final int rgb;

        DataSetPart(Rect2d rect2d, int rgb) {
            this.rect2d = rect2d;
            this.rgb = rgb;
        }
    }


}
