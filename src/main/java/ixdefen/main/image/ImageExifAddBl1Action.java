/*
 * Geotags a folder of JPEG frames by matching each frame to a time in a UAV CSV log and linearly
 * interpolating latitude, longitude, elevation and heading between the two log rows around that
 * time. The flow runs from processDialog or processDialogForBatch, which prepare the shared
 * dialog. It then goes process00, process01, process02 (validation and reporting), process03 (the
 * per-frame loop) and process04 (per-frame output). The dialog field is the single source of
 * settings read at every stage, so it must be initialized before process00 runs. Results go to
 * Exif-tagged JPEG copies, per-frame KML point files, a KML polyline of the frame positions, and
 * optionally a KML polyline of every log row.
 */
package ixdefen.main.image;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.exif.ExifUpdateUtil;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.SystemUtil;
import ixdefen.util.Util;

/**
 * 動画（ＵＡＶ）の位置情報ログを用いて、静止画（写真）のExifに緯度経度をセットする。
 * <p>
 * <ol>
 * <li> ｊｐｇファイルと、位置情報が出力されたログファイル（ＣＳＶ）を読み込む。
 * <li> ｊｐｇファイルのExifに、緯度経度を書き込む。
 * <li> ＫＭＬ点の方向を計算する。
 * <li> ＫＭＬの直線を作成する。
 * </ol>
 */
public class ImageExifAddBl1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action's menu name, as the dialog title, and as the caption of the license
	 * confirmation.
	 */
	private static final String MENU_NAME = "写真EXIFに緯度経度をセット(UAV)";

	static final double SECOND_PER_ROW = 0.1;

	/** 線長さＫＭＬ単位（見やすいように１０倍） */
	private static final double KML_LINE_LENGTH_10 = 0.0002777777777777778;
	/** 線長さＫＭＬ単位（実際の長さ） */
	private static final double KML_LINE_LENGTH_01 = 2.777777777777778e-05;

	/**
	 * Created lazily on the first dialog call and reused afterwards, so settings persist between
	 * runs; every process step reads its inputs from this one instance.
	 */
	private ImageExifAddBl1Dialog imageExifAddBl1Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param modeless true＝モードレス
	 * @param appMediator
	 */
    public ImageExifAddBl1Action(boolean modeless, AppMediator appMediator) {
		super(MENU_NAME, modeless, appMediator);
	}

    /**
     * Only ever sets hasLicense to true and never clears it here, so a license found once stays in
     * effect for later runs of this action.
     */
    private void processCheckLicense() {
        //--------------------------------
        //　ライセンスの確認
        //--------------------------------
        if(AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

	/**
	 * １回目のダイアログ表示処理<br>
	 * ・「OK」の場合に、処理開始<br>
	 * ・「キャンセル」なら処理を中止<br>
	 *
	 * @return　true=OK
	 */
    @Override
    public boolean processDialog() {
        // The license check comes first because the confirmation below depends on it, and
        // hasLicense is later passed to the KML point writer.
        processCheckLicense();

        if(!hasLicense) {
            // Declining the confirmation cancels the action before the dialog is built.
            if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部改変します")) {
                return false;
            }

        }

        String clsName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        //--------------------------------
        //　ダイアログ初期化
        //--------------------------------
        if(imageExifAddBl1Dialog == null) {

            // The null ini argument means interactive use; the batch path passes an ini file here
            // instead.
            imageExifAddBl1Dialog = new ImageExifAddBl1Dialog(MENU_NAME, clsName, null, appMediator);
            imageExifAddBl1Dialog.initialize();

            imageExifAddBl1Dialog.pack();
            imageExifAddBl1Dialog.setLocationToCenter(landFrame);

        } else {
            //--------------------------------
            //　ダイアログ初期化
            //--------------------------------
            imageExifAddBl1Dialog.initialize();
        }

        //--------------------------------
        //　表示する。　モーダルなので「OK」か「キャンセル」を押すまで先に進まない。
        //--------------------------------
        imageExifAddBl1Dialog.setVisible(true);

        //--------------------------------
        //　「OK」か「キャンセル」か調べる
        //--------------------------------
        if(!imageExifAddBl1Dialog.isOK()) {
            // Cancel or close returns false so the framework does not proceed to process00.
            return false;
        }

        // Reached only after the modal dialog closes with OK, so all dialog getters now hold the
        // user's input.
        return true;
    }

    /**
     * バッチファイル用。iniファイルからダイアログを初期化する。
     *
     * @param fileIni       iniファイル
     * @param landReport
     */
    public void processDialogForBatch(File fileIni, Reportable landReport) {

        // Unlike processDialog, an unlicensed batch run is not asked to confirm; it continues, and
        // process01 reports the missing license.
        processCheckLicense();

        String clsName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        //--------------------------------
        //　ダイアログ初期化
        //--------------------------------
        if(imageExifAddBl1Dialog == null) {

            // The dialog is built and initialized from the ini file but never shown. On reuse, the
            // ini file is handed to the existing dialog before initialize, matching the order used
            // when it is first constructed.
            imageExifAddBl1Dialog = new ImageExifAddBl1Dialog(MENU_NAME, clsName, fileIni, appMediator);
            imageExifAddBl1Dialog.initialize();

            imageExifAddBl1Dialog.pack();
            imageExifAddBl1Dialog.setLocationToCenter(landFrame);

        } else {
            //--------------------------------
            //　iniファイルを設定する
            //--------------------------------
            imageExifAddBl1Dialog.updateIni(true, fileIni);

            //--------------------------------
            //　ダイアログ初期化
            //--------------------------------
            imageExifAddBl1Dialog.initialize();
        }
    }

	/**
	 * 処理を実行する。<br>
	 */
    @Override
    public boolean process00(CheckInfo prevCheckInfo, CheckInfo checkInfo, GeoStateEdit landUndoState) {

        // The whole job runs synchronously here; problems are reported through landReport instead
        // of through the return value.
        process01();

        // Always true, even when a later step stopped early after reporting an error.
        return true;
	}

    /**
     * ライブラリのロード
     */
    private void process01() {

        // Level 4 appears to be used for errors and warnings throughout, and level 3 for
        // informational settings.
        if(!hasLicense) {
            landReport.report(4, menuName + " - ライセンスが設定されていません");
        }
        // The imaging jar is loaded at run time by file name, with the named class used as the
        // check, before any Exif writing in process04.
        SystemUtil.loadLibraly(
                "commons-imaging-1.0-20140718.072703-11.jar",
                "org.apache.commons.imaging.ImageReadException");

        // Control continues to validation only after the library load.
        process02();
    }

	/**
	 * ダイアログの入力値を確認して、報告する。
	 */
	private void process02() {

	    //--------------------------------
	    //  入力ファイル処理
	    //--------------------------------
	    String inStr = imageExifAddBl1Dialog.getOpenJpg();
	    // Null and empty inputs are both treated as "not specified" and stop the run.
	    if(inStr == null || inStr.length() == 0) {
            landReport.report(4, "入力ファイルが指定されていません");
            return;
	    }

        // Only existence is checked here; whether it is a folder is left to the image listing in
        // process03.
        File inDir = new File(inStr);
        if(!inDir.exists()) {
            landReport.report(4, inStr + " ファイルがありません");
            return;
        }
        // Each dialog setting below is echoed to the report so a run's parameters are recorded,
        // but none of these values is passed on; process03 and process04 read them again from the
        // dialog.
        landReport.report(3, "入力フォルダ = " + inDir.getAbsolutePath());


        // Frames per second, which process03 uses to space frames in time.
        double frameRate = imageExifAddBl1Dialog.getFrameRate();
        landReport.report(3, "フレーム率 = " + frameRate);

        // Each optional Exif field is reported first as its on/off flag, then with its value only
        // when enabled.
        boolean isTiffTagResolution = imageExifAddBl1Dialog.isTiffTagResolution();
        landReport.report(3, "水平方向の解像度、垂直方向の解像度 = " + isTiffTagResolution);
        if(isTiffTagResolution) {
            int tiffTagResolution = imageExifAddBl1Dialog.getTiffTagResolution();
            landReport.report(3, "水平方向の解像度、垂直方向の解像度 = " + tiffTagResolution);
        }

        boolean isMake = imageExifAddBl1Dialog.isTiffTagMake();
        landReport.report(3, "カメラの製造元 = " + isMake);
        if(isMake) {
            String make = imageExifAddBl1Dialog.getTiffTagMake();
            landReport.report(3, "カメラの製造元 = " + make);
        }

        boolean isModel = imageExifAddBl1Dialog.isTiffTagModel();
        landReport.report(3, "カメラのモデル = " + isModel);
        if(isModel) {
            String model = imageExifAddBl1Dialog.getTiffTagModel();
            landReport.report(3, "カメラのモデル = " + model);
        }

        boolean hasFocalLength00 = imageExifAddBl1Dialog.isFocalLength00();
        landReport.report(3, "焦点距離 = " + hasFocalLength00);
        if(hasFocalLength00) {
            double focalLength00 = imageExifAddBl1Dialog.getFocalLength00();
            landReport.report(3, "焦点距離 = " + focalLength00);
        }

        boolean hasFocalLength35 = imageExifAddBl1Dialog.isFocalLength35();
        landReport.report(3, "35mm 焦点距離 = " + hasFocalLength35);
        if(hasFocalLength35) {
            double focalLength35 = imageExifAddBl1Dialog.getFocalLength35();
            landReport.report(3, "35mm 焦点距離 = " + focalLength35);
        }


        //----------------------------------------------
        //　方位角を使うか
        //----------------------------------------------
        boolean hasAzimuthDegree = imageExifAddBl1Dialog.isCompasHeadingDegree();
        // Shows whether the interpolated heading will be written to Exif; the KML heading line is
        // drawn either way.
        landReport.report(3, "方位角 = " + hasAzimuthDegree);

        //----------------------------------------------
        //　ジオイド高を引く
        //----------------------------------------------
        boolean isGeoid = imageExifAddBl1Dialog.isSubtractGeoid();
        // When enabled, the geoid height is subtracted from every interpolated elevation in
        // process04.
        landReport.report(3, "ジオイド高を引く = " + isGeoid);
        if(isGeoid) {
            double geoid = imageExifAddBl1Dialog.getSubractGeoid();
            landReport.report(3, "ジオイド高 = " + geoid);
        }

        //--------------------------------
        //　出力フォルダを取得
        //--------------------------------
        File outputDirJpg = null;
        // An empty JPEG output path is allowed and simply turns off JPEG output; a bad path is
        // reported and also turns it off, but processing continues.
        String outStrJpg = imageExifAddBl1Dialog.getSaveJpg();
        if(outStrJpg != null && outStrJpg.length() > 0) {

            // Must already exist and be a folder; it is not created here.
            outputDirJpg = new File(outStrJpg);
            if(outputDirJpg.exists()) {
                if(!outputDirJpg.isDirectory()) {
                    landReport.report(4, outputDirJpg.getAbsolutePath() + " フォルダではありません");
                    outputDirJpg = null;
                }
            } else {
                // A missing folder is a reported problem but not fatal, so KML outputs can still
                // be produced.
                landReport.report(4, outputDirJpg.getAbsolutePath() + " フォルダがありません");
                outputDirJpg = null;
            }
        }
        // Only a usable folder is reported; null reaches process03 and means "skip JPEG output".
        if(outputDirJpg != null) {
            landReport.report(3, "出力フォルダ = " + outputDirJpg.getAbsolutePath());
        }

        //--------------------------------
        //　出力フォルダを取得(KML地点)
        //--------------------------------
        File outputDirKmlPoint = null;
        // Same rules as the JPEG folder: optional, must exist and be a folder, and null disables
        // per-frame KML files.
        String outStrKmlPoint = imageExifAddBl1Dialog.getSaveKmlPoint();

        if(outStrKmlPoint != null && outStrKmlPoint.length() > 0) {

            outputDirKmlPoint = new File(outStrKmlPoint);
            if(outputDirKmlPoint.exists()) {
                if(!outputDirKmlPoint.isDirectory()) {
                    landReport.report(4, outputDirKmlPoint.getAbsolutePath() + " フォルダではありません");
                    outputDirKmlPoint = null;
                }
            } else {
                landReport.report(4, outputDirKmlPoint.getAbsolutePath() + " フォルダがありません");
                outputDirKmlPoint = null;
            }
        }
        if(outputDirKmlPoint != null) {
            landReport.report(3, "出力フォルダ = " + outputDirKmlPoint.getAbsolutePath());
        }

        // Refreshes the report view before the long per-frame loop, and again after it.
        appMediator.showReportLastRow();

        process03(inDir, outputDirJpg, outputDirKmlPoint);

        appMediator.showReportLastRow();

	}

    /**
     * ｊｐｇファイルごとに、ログファイルの位置情報から緯度経度を補間して出力する。
     *
     * @param inDir                 入力フォルダ
     * @param outputDirJpg          出力フォルダ　ｊｐｇ
     * @param outputDirKmlPoint     出力フォルダ　ＫＭＬ地点
     */
    private void process03(
            File inDir, 
            File outputDirJpg, 
            File outputDirKmlPoint
            ) {
        //---------------------------------
        //    ファイルの一覧
        //---------------------------------
        File[] files = ImageFileUtil.listupImageFiles("jpg", inDir, landReport);
        // Null means no JPEG files were found; nothing is read or written after this.
        if(files == null) {
            landReport.report(4, inDir.getAbsolutePath() + "に.jpgがありません");
            return;
        }

        //---------------------------------
        //    ＣＳＶ
        //---------------------------------
        DataSet[] dataSet = processOpenTxt0();
        // The log reader has already reported why it failed, so this returns silently.
        if(dataSet == null) {
        	return;
        }

        // Read again from the dialog, so the value matches what process02 reported.
        double frameRate = imageExifAddBl1Dialog.getFrameRate();
        // The first visible log row is treated as the moment the first frame was captured.
        int milli0 = dataSet[0].getMilliSecond();

        // Collects the interpolated positions of frames in order, for the frame polyline written
        // after the loop.
        ArrayList arrayList2 = new ArrayList(files.length);

        // Progress state shared with the base action; measureCanceled is checked after each file.
        measureCountAll = files.length;

        // The ii-th file in listing order is treated as frame ii, so the order of the listing
        // decides each frame's time.
        for(int ii=0; ii < files.length; ii++) {

            measureCountCurrent = ii;
            measureString0 = (ii+1) + " / " + files.length + " " + files[ii].getName();

            //----------------------------------------------
            //　現在のミリ秒を計算する
            //----------------------------------------------
            double msec100 = (1000.0 /  frameRate) * ii;
            // Frame time in log milliseconds. For example, at 10 fps, ii = 3 gives 100 × 3 = 300,
            // so a log starting at 5000 gives 5300.
            double currentMsec = msec100 + milli0;

            //----------------------------------------------
            //　緯度経度を計算するための元データを取得する
            //----------------------------------------------
            int dataSet0 = -1;
            // Both indexes stay -1 when no log interval contains the frame time.
            int dataSet1 = -1;
            // Position inside the interval: 0 at the earlier row and 1 at the later row.
            double d01 = 0.0;

            {
                // i0 trails jj by one, so each pass looks at the adjacent rows i0 and jj.
                int i0 = 0;

                // The loop does not stop at a match, so if several intervals contain the time, the
                // last one wins.
                for(int jj=1; jj < dataSet.length; jj++) {

                    // Timestamps are parsed from the CSV text on every pass; rows are not cached
                    // as numbers.
                    int one0 = dataSet[i0].getMilliSecond();
                    int one1 = dataSet[jj].getMilliSecond();

                    // 指定のミリ秒がふくまれるのは、どの区間か
                    if(one0 <= currentMsec && currentMsec <= one1) {
                        // Rows 1000 and 1200 with time 1150 give d01 = 150 / 200 = 0.75. When both
                        // timestamps are equal, d01 is 0 to avoid dividing by zero.
                        dataSet0 = i0;
                        dataSet1 = jj;

                        // その区間のどの位置か
                        d01 = (one1 == one0) ? 0.0 : (currentMsec - one0) / (one1 - one0);
                    }
                    // Keeps i0 exactly one behind jj.
                    i0++;
                }
            }
            // Also happens when only one visible row exists, since then there is no interval at
            // all.
            if(dataSet0 == -1) {

                // 現在のミリ秒を含む区間がログファイルにない
            	landReport.report(4, "ログファイルの行数が不足しているようです");

                // The report line goes to the user; this line goes to the error log with the frame
                // index for diagnosis.
                ErrorLog.println("ImageExifAddBl1Action process03  ii = " + ii
                        + " >= dataSet.length " + dataSet.length);

                // Stops at the first frame past the end of the log. Frames already processed keep
                // their outputs, and the polyline below is still written.
                break;

            } else {
                // A matched interval always yields a ratio in [0, 1]; anything else is only logged
                // and is still used.
                if(0.0 <= d01 && d01 <= 1.0) {
                } else {
                     // Logged only; the frame is still written with this ratio.
                     ErrorLog.println("ImageExifAddBl1Actio::process03 ratio01 = " + d01
                            + " for ii=" + ii);
                }
            }

            // データファイル、元データ、元を反映させる割合
            process04(files[ii], dataSet[dataSet0], dataSet[dataSet1], d01, outputDirJpg, outputDirKmlPoint, arrayList2);
            // Cancellation is checked after each frame, so the current frame's files are complete
            // before stopping.
            if(measureCanceled) {
                break;
            }
        }
        // A cancelled run skips the frame polyline.
        if(measureCanceled) {
            return;
        }

        //---------------------------------
        //    polyline KML
        //---------------------------------
        if(arrayList2.size() >= 2) {

            // Written only when at least two frames were placed and a path is set; an empty path
            // disables it.
            String saveKmlPolyline = imageExifAddBl1Dialog.getSaveKmlPolyline();
            if(saveKmlPolyline != null && saveKmlPolyline.length() > 0) {
                // A name without a .kml or .kmz extension gets ".kml" appended, so "track" becomes
                // "track.kml" and "track.kmz" stays as it is.
                if( StringUtil.isSameExtension(saveKmlPolyline, "kml")
                 || StringUtil.isSameExtension(saveKmlPolyline, "kmz")) {
                } else {
                    saveKmlPolyline += ".kml";
                }
                // A relative path resolves against the working directory, not the input folder.
                File fileKml = new File(saveKmlPolyline);

                // Points keep their collection order, x = longitude, y = latitude, z = elevation
                // in metres.
                Point3d[] point3d = Point3dUtil.systemArraycopy(arrayList2);
                // Capacity matches the point count, so every frame becomes one vertex in frame
                // order.
                Polyline3d polyline3d = new Polyline3d(point3d.length);
                for(int ii=0; ii < point3d.length; ii++) {
                    polyline3d.add(point3d[ii].x, point3d[ii].y, point3d[ii].z);

                }
                // The polyline name is fixed as "polyline", unlike the full-log polyline, which is
                // named after the log file.
                KMLSaveUtil.saveKmlFile(
                    "polyline",
                    polyline3d,
                    0,
                    fileKml, landReport);
            }
        }
    }


    /**
     * １ファイル分の緯度経度を補間して、ｊｐｇとＫＭＬに出力する。
     */
    private void process04(
            File in,
            DataSet d0,
            DataSet d1,
            double d01,
            File outputDirJpg,
            File outputDirKmlPoint,
            ArrayList arrayList3
            ) {

        //-----------------------------------------
        //    ダイアログの入力値を、Exif用の変数に値に設定する
        //-----------------------------------------
        Integer valueInt = null;
        // Zero or negative resolution is treated as unset and passed as null, just like a disabled
        // checkbox.
        boolean tiffUseResolution = imageExifAddBl1Dialog.isTiffTagResolution();
        // Only a positive resolution is passed on.
        if(tiffUseResolution) {
            int int00 = imageExifAddBl1Dialog.getTiffTagResolution();
            // Null tells ExifUpdateUtil to leave that tag alone.
            if(int00 > 0) {
                valueInt = new Integer(int00);
            }
        }

        // Make and model are passed through even when empty, as long as their checkbox is on.
        String make = null;
        boolean tiffUseMake = imageExifAddBl1Dialog.isTiffTagMake();
        if(tiffUseMake) {
            String str00 = imageExifAddBl1Dialog.getTiffTagMake();
            make = str00;
        }

        // Same rule as make: enabled means passed through, disabled means null.
        String model = null;
        boolean tiffUseModel = imageExifAddBl1Dialog.isTiffTagModel();
        if(tiffUseModel) {
            String str00 = imageExifAddBl1Dialog.getTiffTagModel();
            model = str00;
        }

        // Focal length follows the resolution rule: disabled or not positive gives null.
        Double focalLength00 = null;
        boolean tiffUseFocalLength00 = imageExifAddBl1Dialog.isFocalLength00();
        if(tiffUseFocalLength00) {
            double dbl00 = imageExifAddBl1Dialog.getFocalLength00();
            // Zero or negative values stay null.
            if(dbl00 > 0) {
                focalLength00 = new Double(dbl00);
            }
        }

        // The 35 mm equivalent is a short, and only positive values are kept.
        Short focalLength35 = null;
        boolean tiffUseFocalLength35 = imageExifAddBl1Dialog.isFocalLength35();
        if(tiffUseFocalLength35) {
            short short00 = imageExifAddBl1Dialog.getFocalLength35();
            // Zero or negative values stay null.
            if(short00 > 0) {
                focalLength35 = new Short(short00);
            }
        }

        //-----------------------------------------
        //    中間の緯度経度
        //-----------------------------------------
        double degreeB = calculateDegreeB(d0, d1, d01);
        // Latitude and longitude are interpolated separately with the same ratio d01.
        double degreeL = calculateDegreeL(d0, d1, d01);

        //-----------------------------------------
        //    中間の標高
        //-----------------------------------------
        double elevation = calculateElevation(d0, d1, d01);
        // Subtraction happens after interpolation, so every frame loses the same geoid height.
        boolean isGeoid = imageExifAddBl1Dialog.isSubtractGeoid();
        if(isGeoid) {
            double geoid = imageExifAddBl1Dialog.getSubractGeoid();
            // For example, 120.0 m with a geoid height of 36.7 gives 83.3 m.
            elevation = elevation - geoid;
        }

        //-----------------------------------------
        //    中間の方向
        //-----------------------------------------
        boolean compassHeadingDegree = imageExifAddBl1Dialog.isCompasHeadingDegree();
        // Always computed, because the KML heading line needs it even when Exif heading is turned
        // off.
        double azimuthDegree = calculateAzimuthDegree(d0, d1, d01);

        //-----------------------------------------
        //    ＣＳＶ　＞＞＞＞＞＞　ＪＰＧ
        //ｊｐｇファイルのＥｘｉｆに、GPSの位置情報をセットする。
        //-----------------------------------------
        if(outputDirJpg != null) {
        	
        	// The output keeps the input file name, so an output folder equal to the input folder
        	// would receive files with the same names.
        	File jpgFile00 = new File(outputDirJpg, in.getName());

            // Heading is passed as null when its checkbox is off, so only position, elevation and
            // the enabled camera tags are set.
            boolean setSuccess = ExifUpdateUtil.setExifGPSTag(
                    in, valueInt, make, model, focalLength00, focalLength35, degreeB, degreeL, 
                    Double.valueOf(elevation), 
                    compassHeadingDegree ? Double.valueOf(azimuthDegree) : null,
                    jpgFile00);

            // Reports both the source and the new copy only on success; failures are left to
            // ExifUpdateUtil to report.
            if(setSuccess) {
                landReport.reportOpen(jpgFile00);
                landReport.reportSave(jpgFile00);
            }
        }

        //-----------------------------------------
        //    ＣＳＶ　＞＞＞＞＞＞　ＫＭＬ
        //地点と、方位角の向きの線をＫＭＬに保存する。
        //-----------------------------------------
        if(outputDirKmlPoint != null) {
            // The full file name becomes the KML name, while the KML file name drops the
            // extension: "IMG_0001.jpg" gives "IMG_0001.kml".
            String fileBody = in.getName();
            String extLess = StringUtil.getBodyName(in.getName());

            // One KML file per frame, in the point folder.
            File fileKml = new File(outputDirKmlPoint, extLess + ".kml");

            // KML order is longitude, latitude, elevation, so x is longitude.
            Point3d point3d = new Point3d(degreeL, degreeB, elevation);

            // A two-vertex line from the frame position toward its heading.
            Polyline3d polyline3d = new Polyline3d(2);
            polyline3d.add(point3d.x,       point3d.y,       point3d.z);

            // Converts a compass angle (north 0, clockwise) to a math angle (east 0,
            // counterclockwise). Azimuth 90 gives 0 rad, so the line points east (+longitude);
            // azimuth 0 gives π/2 and points north (+latitude).
            double rad = Math.toRadians(90.0 - azimuthDegree);
            double cos = KML_LINE_LENGTH_01 * Math.cos(rad);
            double sin = KML_LINE_LENGTH_01 * Math.sin(rad);
            // The same degree length is used on both axes with no latitude scaling, and the end
            // point keeps the start elevation.
            polyline3d.add(point3d.x + cos, point3d.y + sin, point3d.z);

            // The point and its heading line are saved together in one file; this overload also
            // receives hasLicense.
            KMLSaveUtil.saveKmlFile(
                    fileBody,
                    new Object[] {point3d, polyline3d},
                    0,
                    fileKml, landReport, hasLicense);
        }

        // Points are collected even when both output folders are null, so the frame polyline can
        // still be produced alone.
        if(arrayList3 != null) {
            arrayList3.add(new Point3d(degreeL, degreeB, elevation));
        }
    }

    /**
     * ログファイル（ＣＳＶ）を読み込み、「isVisible」が「1」となった行以降のデータを返す。<br>
     *
     * @return 読み込めなければnull
     */
    private DataSet[] processOpenTxt0() {
        //--------------------------------
        //　入力ファイル処理
        //--------------------------------
        String inStr = imageExifAddBl1Dialog.getOpenCsv();
        // Missing or empty log path: reported, and null stops process03.
        if(inStr == null || inStr.length() == 0) {
            landReport.report(4, "ログファイルが指定されていません");
            return null;
        }

        // Only existence is checked before CSVData reads it.
        File fileOpenTxt = new File(inStr);
        if(!fileOpenTxt.exists()) {
            landReport.report(4, "ログファイル「" + fileOpenTxt.getAbsolutePath() + "」がありません");
            return null;
        }

        CSVData csvData = new CSVData();
        // CSVData reports its own read errors, so failure just returns null.
        if(!csvData.readCsvFile(fileOpenTxt.getAbsolutePath(), fileOpenTxt.getName(), landReport)) {
            return null;
        }

        //--------------------------------
        //  行数のチェック
        //--------------------------------
        int rowCount = csvData.getRowCount();
        // An empty file stops here. A file with only a header passes, but yields no visible rows
        // below.
        if(rowCount <= 0) {
            landReport.report(4, fileOpenTxt.getAbsolutePath() + " 行数がゼロです");
            return null;
        }

        //--------------------------------
        //  ＣＳＶを読み込んでいく
        //--------------------------------

        // 適当に、サイズを設定した
        new HashMap(rowCount);

        // Acts as a one-way latch: 0 before the first visible row, and 1 from that row onward.
        int preferenceIndexs = 0;
        ArrayList arrayListVisible = new ArrayList(rowCount);
        ArrayList arrayListWhole = new ArrayList(rowCount);
        // Starts at 1 to skip the header row.
        for(int ii=1; ii < rowCount; ii++) {
            String[] stringRow = csvData.getString(ii);

            // 入力データの数が足りるか検査
            if(stringRow.length <= 26) {
                // At least 27 columns are required because column index 26 is read. Shorter rows
                // are skipped without a report and are not included in either list.
                continue;
            }

            // １列目　＜数値＞
            String oneString = stringRow[0];
            // An empty or non-integer time aborts the whole read rather than skipping the row. The
            // reported row is 1-based (ii + 1).
            if(oneString == null || oneString.length() == 0) {
                landReport.report(4, fileOpenTxt.getName() + " " + (ii+1) + "行1列が空白です");
                return null;
            }
            // Times must be whole milliseconds, because DataSet parses column 0 as an int.
            if(!StringUtil.isIntegerNumber(oneString)) {
                landReport.report(4, fileOpenTxt.getName() + " " + (ii+1) + "行1列が整数ではありません " + oneString);
                return null;
            }

            if(arrayListWhole != null) {
                // Every valid row goes into the full-log list, including rows before recording
                // started.
                arrayListWhole.add(new DataSet(stringRow));
            }

            // ２７列目　isVisible ＞＞＞＞＞＞＞　「１」
            // 最初に「１」となった行以降を、動画撮影中のデータとする
            if(preferenceIndexs == 0) {
                // Only the first character is tested, so "1", "1.0" and "10" all count as visible.
                String twentySeventhLine = stringRow[26];
                if(twentySeventhLine != null && twentySeventhLine.length() > 0) {
                    if(twentySeventhLine.charAt(0) == '1') {
                        preferenceIndexs = 1;
                    }
                }
            }

            // Once latched, later rows are included even if their own column 27 is not 1.
            if(preferenceIndexs == 1) {
                arrayListVisible.add(new DataSet(stringRow));
            }
        }
        // The count is total rows minus the header, including any rows skipped for being too
        // short.
        landReport.reportOpen(fileOpenTxt, "行数(ヘッダ以外)=" + Fmt.insertComma(rowCount-1));


        // Without a visible row there is no start time, so the frames cannot be placed.
        if(arrayListVisible.isEmpty()) {
            landReport.report(4, fileOpenTxt.getAbsolutePath() + " 「isVisible」が「1」の行がありません");
            return null;
        }
        // Copied into a typed array because the lists are raw ArrayLists.
        Object[] objectArray = arrayListVisible.toArray();
        DataSet[] dataSet = new DataSet[objectArray.length];
        System.arraycopy(objectArray, 0, dataSet, 0, objectArray.length);
        landReport.reportOpen(fileOpenTxt, "行数(動画撮影)=" + Fmt.insertComma(dataSet.length));

        if(arrayListWhole != null) {
            // The full-log KML is written as a side effect while reading, before any frame is
            // processed.
            processOpenTxt1(fileOpenTxt, arrayListWhole);
        }

        // Element 0 is the first visible row, whose time becomes frame 0's time in process03.
        return dataSet;

    }

    /**
     * ログファイル全行の位置情報を、ＫＭＬ（折れ線）にして保存する。<br>
     *
     * @param file ログファイル
     * @param arrayListWhole
     */
    private void processOpenTxt1(
            File file, 
            ArrayList arrayListWhole
            ) {
        // Fewer than two rows cannot form a line, so nothing is written.
        int size00 = arrayListWhole.size();
        Chk.wrt("ImageExifAddBl1Action::processOpenTxt1 arrayListWhole.size = " + Fmt.insertComma(size00));
        // Checked before the path, so a short log returns quietly even when a path is set.
        if(size00 < 2) {
            return;
        }
        Object[] objectArray = arrayListWhole.toArray();
        DataSet[] dataSet = new DataSet[objectArray.length];
        System.arraycopy(objectArray, 0, dataSet, 0, objectArray.length);

        //----------------------------------------------------
        //    ＫＭＬ（線）・ファイルを保存する
        //----------------------------------------------------

        // 全ファイルＫＭＬ－Polyline KML
        String saveKmlPolyline = imageExifAddBl1Dialog.getSaveKmlPolylineWhole();
        // An empty path disables this output. The extension rule is the same as for the frame
        // polyline: ".kml" is appended unless the name already ends in kml or kmz.
        if(saveKmlPolyline != null && saveKmlPolyline.length() > 0) {
            if( StringUtil.isSameExtension(saveKmlPolyline, "kml")
             || StringUtil.isSameExtension(saveKmlPolyline, "kmz")) {
            } else {
                saveKmlPolyline += ".kml";
            }
        } else {
            return;
        }


        // Unlike the frame polyline, this one uses raw log positions without geoid subtraction or
        // interpolation.
        Polyline3d polyline3d = new Polyline3d(size00);
        for(int ii=0; ii < dataSet.length; ii++) {
            polyline3d.add(dataSet[ii].getDegreeL(), dataSet[ii].getDegreeB(), dataSet[ii].getElevationMeter());
        }

        // The KML is named after the log file.
        File fileKml = new File(saveKmlPolyline);
        KMLSaveUtil.saveKmlFile(
            file.getName(),
            polyline3d,
            0, 
            fileKml, landReport);
        appMediator.showReportLastRow();

    }

    /**
     * 緯度から算出する。
     *
     * @param d0
     * @param d1
     * @param d01
     * @return
     */
    private double calculateDegreeB(
            DataSet d0, 
            DataSet d1, 
            double d01
            ) {
        // Linear blend: d0 weighted by (1 − d01) and d1 weighted by d01. With 35.0, 35.2 and d01 =
        // 0.25 the result is 35.05. The variable names are reused from the heading code, but these
        // values are latitudes.
        double azimuth0 = d0.getDegreeB() * (1.0 - d01);
        double azimuth1 = d1.getDegreeB() *        d01;

        return azimuth0 + azimuth1;
    }
    /**
     * 経度から算出する。
     *
     * @param d0
     * @param d1
     * @param d01
     * @return
     */
    private double calculateDegreeL(DataSet d0, DataSet d1, double d01) {
        // Same linear blend on longitude. It is not adjusted for crossing ±180°.
        double azimuth0 = d0.getDegreeL() * (1.0 - d01);
        double azimuth1 = d1.getDegreeL() *        d01;

        return azimuth0 + azimuth1;
    }
    /**
     * 標高から算出する。
     *
     * @param d0
     * @param d1
     * @param d01
     * @return
     */
    private double calculateElevation(DataSet d0, DataSet d1, double d01) {
        // Same blend on elevation already converted to metres; the geoid subtraction happens in
        // the caller.
        double azimuth0 = d0.getElevationMeter() * (1.0 - d01);
        double azimuth1 = d1.getElevationMeter() *        d01;

        return azimuth0 + azimuth1;
    }

    /**
     * 中間の角度を計算する。<br>
     * 北が０度で、東が９０度。結果は０度以上３６０度未満。
     * <p>
     * 角度をそのまま比例配分すると、０度をまたぐ場合に誤るので、
     * ＣＯＳとＳＩＮを比例配分してから角度に戻す。
     * </p>
     *
     * @param d0        元になるデータ１
     * @param d1        元になるデータ２
     * @param d01       割合
     * @return
     */
    private double calculateAzimuthDegree(DataSet d0, DataSet d1, double d01) {

        // Column 23 values in degrees.
        double v0 = d0.getAzimuthDegree();
        double v1 = d1.getAzimuthDegree();

        // Each heading becomes a unit vector so the blend follows the shorter way around the
        // circle.
        double rad0 = Math.toRadians(v0);
        double rad1 = Math.toRadians(v1);

        double cos02 = Math.cos(rad0);
        double sin02 = Math.sin(rad0);

        double cos12 = Math.cos(rad1);
        double sin12 = Math.sin(rad1);

        // For 350° and 10° at d01 = 0.5, cos averages to cos 10° and sin to 0, giving 0° instead
        // of the 180° a plain average would give.
        double cos  = cos02 * (1.0 - d01) + cos12 *  d01;
        double sin  = sin02 * (1.0 - d01) + sin12 *  d01;
        // atan2 gives −180° to 180° and works on the blended vector even though its length is
        // below 1.
        double v2 = Math.atan2(sin, cos);

        double deg2 = Math.toDegrees(v2);
        // Non-negative results are already in [0, 180].
        if(deg2 >= 0.0) {
            return deg2;
        }

        // Maps negatives into [180, 360): for example, −10° becomes 350°.
        return 360 + deg2;
    }


    /**
     * ログファイルの１行分データ（時刻、位置、方位角）
     */
    private class DataSet {
        /**
         * Holds the raw CSV fields; each getter parses its column on every call.
         */
        private String[] stringRow;
        /**
         * Rows passed in have at least 27 fields and an integer column 0, as checked by
         * processOpenTxt0.
         */
        DataSet(String[] stringRow) {
            this.stringRow = stringRow;
        }
        /**
         * @return　ミリ秒
         */
        int getMilliSecond() {

            // Column 1: the timestamp in milliseconds used for frame matching.
            return StringUtil.parseInt(stringRow[0]);
        }


        /** 緯度 B */
        double getDegreeB() {
            // Column 3: latitude in degrees.
            return StringUtil.parseDouble(stringRow[2]);
        }
        /** 経度 L */
        double getDegreeL() {

            // Column 4: longitude in degrees.
            return StringUtil.parseDouble(stringRow[3]);
        }
        /** 高度（フィートをメートルに換算） */
        double getElevationMeter() {
            // Column 8 is read as feet. For example, 100 ft × 0.3048 gives 30.48 m.
            double value = StringUtil.parseDouble(stringRow[7]);
            double valueMeter = value * 0.3048;
            // 1 Foot = 0.3048 Meter
            return valueMeter;
        }
        /** 方位角 */
        double getAzimuthDegree() {

            // Column 23: heading in degrees, north 0 and east 90, as assumed by
            // calculateAzimuthDegree.
            return StringUtil.parseDouble(stringRow[22]);
        }
    }

}
