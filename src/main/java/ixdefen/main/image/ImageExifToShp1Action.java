/*
 * Turns the GPS Exif data of photos in one folder into up to four output files: a point shapefile
 * with its .prj, a CSV, a SIM coordinate file and a KML. processDialog shows a reused dialog that
 * supplies the input folder, the output names and the coordinate system number. process00 then
 * runs through process01 and process02, which collect one DataSet per readable photo and pass the
 * same array to each save method in turn. The save methods convert latitude and longitude to
 * survey X/Y through BL2XY, which hands back its results in static fields that must be read right
 * after each call.
 */
package ixdefen.main.image;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point2d;

import ixdefen.file.exif.ExifInfo;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 写真のExif情報メニューの写真Exifから変換アクションクラス。
 */
public class ImageExifToShp1Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    /** メニュー名 ********************/
    private static final String MENU_NAME = "写真Exifから変換";

    /** SHPの属性項目数 ********************/
    private static final int SHP_RECORD_COUNT = 6;

    /** SHPの属性項目名 ********************/
    private static final String FIELD_NAME_FILE_NAME = "ファイル名";
    private static final String FIELD_NAME_LATITUDE = "緯度";
    private static final String FIELD_NAME_LONGITUDE = "経度";
    private static final String FIELD_NAME_HEIGHT = "高度";
    private static final String FIELD_NAME_DIRECTION = "方向";
    private static final String FIELD_NAME_DATE_TIME = "日時";

    /** SIMの番号 ********************/
    private static final int SIM_LINE_NUMBER_ZERO = 0;

    /** 小数点位置 */
    private static final int DECIMAL_PLACE_3 = 3;

    /** ImageExifToShp1Dialogクラス */
    private ImageExifToShp1Dialog imageExifToShp1Dialog = null;

    /**
     * コンストラクタ。
     * @param beforeDialog
     * @param mediator
     */
    public ImageExifToShp1Action(final boolean beforeDialog,
                                 final AppMediator mediator) {
        super(MENU_NAME, beforeDialog, mediator);
    }

    // WelraTroActionオーバーライド

    /**
     * (0)ダイアログの処理
     * @return boolean true=OK。キャンセルの場合はfalse
     */
    @Override
    public boolean processDialog() {
        super.measureInitialize();

        // The flag is set to true on every run; the SHP and SIM writers are later given its
        // negation.
        this.hasLicense = true;

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only once. Later runs reuse it and only
        // re-initialize it, so it is laid out and placed a single time.
        if (imageExifToShp1Dialog == null) {
            imageExifToShp1Dialog = new ImageExifToShp1Dialog(MENU_NAME, appMediator);

            // ダイアログ初期化
            imageExifToShp1Dialog.initialize();

            imageExifToShp1Dialog.pack();
            // 画面の中央を計算
            imageExifToShp1Dialog.setLocationToCenter(landFrame);
        } else {
            imageExifToShp1Dialog.initialize();	// ダイアログ初期化
        }

        imageExifToShp1Dialog.setVisible(true);

        // Whether the main processing goes on is decided by isOK after setVisible(true); any other
        // outcome returns false.
        if (!imageExifToShp1Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * (00)メインの処理
     * @param checkInfo00 CheckInfo 基準線データのチェックデータ
     * @param checkInfo01 CheckInfo 基準線データのチェックデータ
     * @return boolean true=実行。falseの場合はメッセージ出力済みなので表示しない。
     */
    @Override
    public boolean process00(final CheckInfo checkInfo00,
                             final CheckInfo checkInfo01, final Rect3d rect3d) {
        // checkInfo00, checkInfo01 and rect3d are not used. True is returned even when nothing was
        // written, because each failure path has already shown its own warning.
        process01();

        return true;
    }

    /**
     * (01)実行
     */
    private void process01() {
        process02();
    }

    /**
     * (02)実行
     */
    private void process02() {
        // A null result means a warning has already been shown, so every output is skipped.
        // Otherwise SHP, CSV, SIM and KML are written in that order. Each is independent and is
        // skipped when its name in the dialog is empty.
        DataSet[] dataSets = processOpenJpg0();
        if (dataSets == null) {
            // 入力ファイルアリのチェック。無しの場合警告表示済み。
            return;
        }

        // SHPへ保存
        processSaveShp0(dataSets);

        // CSVへ保存
        processSaveCsv0(dataSets);

        // SIMへ保存
        processSaveSim0(dataSets);

        // KMLへ保存
        processSaveKml0(dataSets);
    }

    // 入力

    /**
     * (openJpg_0)写真ファイル(jpg)を開く
     */
    private DataSet[] processOpenJpg0() {
        // フォルダ名取得
        String folderName = imageExifToShp1Dialog.getFolderOpenJpg();
        // Four checks run in order: no name given, path missing, path not a directory, and
        // directory empty. Each one shows its own warning and returns null, so callers only have
        // to test for null.
        if (folderName == null || folderName.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return null;
        }

        // フォルダ
        File fileFolder = new File(folderName);
        if (!fileFolder.exists()) {
            appMediator.showWarningDialog("フォルダ[" + folderName + "]がありません");
            return null;
        }

        if (!fileFolder.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + folderName + "]はフォルダではありません");
            return null;
        }

        // ファイル
        File[] files = fileFolder.listFiles();
        if (files == null || files.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + folderName + "]にファイルがありません");
            return null;
        }

        return processOpenJpg1(files);
    }

    /**
     * (openJpg_1)写真ファイル(jpg)を開く
     * @param files
     */
    private DataSet[] processOpenJpg1(File[] files) {
        ArrayList<DataSet> dataSetList = new ArrayList<DataSet>(files.length);

        for (int i = 0; i < files.length; i++) {
            // Subdirectories are skipped, and only the extensions tif, tiff and jpg are accepted,
            // compared without regard to case. Files with any other extension, or with no
            // extension, are ignored without a report.
            if (files[i].isFile()) {
                String ext = StringUtil.getFileExtension(files[i].getName());
                if (ext != null && ext.length() != 0) {
                    if (ext.compareToIgnoreCase("tif") == 0
                        || ext.compareToIgnoreCase("tiff") == 0
                        || ext.compareToIgnoreCase("jpg") == 0) {
                        // 拡張子がtif or tiff or jpg

                        // Exif情報
                        ExifInfo exifInfo = new ExifInfo(files[i]);
                        // Only files whose Exif has a valid latitude and longitude become
                        // DataSets. Every DataSet in the returned array has therefore passed
                        // isValidBL. The other photos are logged at report level 4 and left out.
                        if (exifInfo.isValidBL()) {
                            // データ作成
                            DataSet data = new DataSet(files[i], exifInfo);
                            dataSetList.add(data);
                        } else {
                            // 緯度経度の情報はなし。
                            String msg = files[i].getName() + "にExif情報はありません";
                            landReport.report(4, msg);
                            continue;
                        }
                    }
                }
            }
        }

        // Null is returned when no photo qualified, even if the folder held jpg or tif files. This
        // keeps the outputs from being created with no rows.
        if (dataSetList.isEmpty()) {
            appMediator.showWarningDialog("Exif情報があるファイルはありません");
            return null;
        }

        // toArray gives Object[], so the elements are copied into a DataSet[] of the same length
        // to get the typed array.
        Object[] objArray = dataSetList.toArray();
        DataSet[] dataSets = new DataSet[objArray.length];

        System.arraycopy(objArray, 0, dataSets, 0, objArray.length);

        return dataSets;
    }

    // 出力

    /**
     * (saveShp_0)SHPファイルの作成
     * @param dataSets DataSet[] データセット
     */
    private void processSaveShp0(final DataSet[] dataSets) {
        String name = imageExifToShp1Dialog.getSaveShp();
        // An empty name means no shapefile. Otherwise the name is passed through appendExtension
        // with "shp".
        if (name == null || name.length() == 0) {
            // SHPファイルは作成しない
            return;
        } else {
            // 拡張子処理
            name = StringUtil.appendExtension(name, "shp", true);
        }

        final File fileShp = new File(name);

        processSaveShp1(dataSets, fileShp);
    }

    /**
     * (saveShp_1)SHPファイル
     * @param dataSets DataSet[] データセット
     * @param fileShpFull File ファイル
     */
    private void processSaveShp1(final DataSet[] dataSets, final File fileShpFull) {
        // フィールド数**********************
        final int max = SHP_RECORD_COUNT;
        // These parallel arrays describe one attribute field per index. offset and infoFlagAry
        // stay all zero here and are handed to SHPData as they are.
        String[] fieldName = new String[max];
        char[] fieldType = new char[max];
        int[] fieldLength = new int[max];
        int[] decimalCount = new int[max];
        int[] offset = new int[max];   // オフセット
        int[] infoFlagAry = new int[max];   // 各フィールドの情報フラグを記録する。

        /** 属性名   **********************/
        int j = -1;

        // ファイル名
        int fileNameLengthMax = 1;
        {
            // The width of the character field is the longest file name in bytes, using the
            // platform default charset, with a minimum of 1. For example, names "a.jpg" (5 bytes)
            // and "photo12.jpg" (11 bytes) give a width of 11. Multibyte characters count more
            // than once.
            for (int i = 0; i < dataSets.length; i++) {
                String fileName = dataSets[i].fileOpenJpg.getName();
                byte[] byteAry = fileName.getBytes();
                if (byteAry.length > fileNameLengthMax) {
                    fileNameLengthMax = byteAry.length;
                }
            }
        }
        fieldName[++j] = FIELD_NAME_FILE_NAME;
        fieldType[j] = 'C';     // 種別
        fieldLength[j] = fileNameLengthMax;
        decimalCount[j] = 0;    // 小数点以下の桁数

        // 緯度
        fieldName[++j]  = FIELD_NAME_LATITUDE;	// 属性名
        fieldType[j]    = 'N';                  // 種別
        // The latitude field is numeric, 12 wide with 8 decimals. The longitude field below uses
        // the same layout.
        fieldLength[j]  = 12;                   // 1から21 Number({xxx.xxxxxxx},{-xxx.xxxxxxx})
        decimalCount[j] = 8;                    // 小数点以下の桁数

        // 経度
        fieldName[++j]  = FIELD_NAME_LONGITUDE;	// 属性名
        fieldType[j]    = 'N';                  // 種別
        fieldLength[j]  = 12;                   // 1から21
        decimalCount[j] = 8;                    // 小数点以下の桁数

        // 高度
        fieldName[++j]  = FIELD_NAME_HEIGHT;    // 属性名
        fieldType[j]    = 'N';                  // 種別
        // Height is written with 3 decimals, the same DECIMAL_PLACE_3 that processSaveShp2 formats
        // with.
        fieldLength[j]  = 10;                    // 1から21 Number({xxxxxxx.xxx},{-xxxxxxx.xxx})
        decimalCount[j] = DECIMAL_PLACE_3;                    // 小数点以下の桁数

        // 方向
        fieldName[++j]  = FIELD_NAME_DIRECTION; // 属性名
        fieldType[j]    = 'N';                  // 種別
        // Direction has 1 decimal, matching the Fmt.fmt(..., 1) call in processSaveShp2. A bearing
        // such as 359.9 fits in width 8.
        fieldLength[j]  = 8;                    // 1から21 Number({xxx.xx},{-xxx.xx})
        decimalCount[j] = 1;                    // 小数点以下の桁数

        // 日時
        int dateTimeLength = 1;
        {
            // Same rule as the file name width: the longest date-time string in bytes, minimum 1.
            // Photos without a date-time are skipped in the measurement.
            for (int i = 0; i < dataSets.length; i++) {
                String dateTime = dataSets[i].exifInfo.getDateTime();
                if (dateTime == null) {
                    continue;
                }

                byte[] byteAry = dateTime.getBytes();
                if (byteAry.length > dateTimeLength) {
                    dateTimeLength = byteAry.length;
                }
            }
        }
        fieldName[++j]  = FIELD_NAME_DATE_TIME; // 属性名
        fieldType[j]    = 'C';                  // 種別
        fieldLength[j]  =  dateTimeLength;      // 1から21 Character
        decimalCount[j] = 0;                    // 小数点以下の桁数

        // 形状タイプ(1=2Dポイント, 11=3Dポイント)******************************
        int shpType = 11;
        // The default type is 11, 3D points with Z. The dialog's 2D choice switches it to 1.
        if (imageExifToShp1Dialog.isShpFormat2D()) {
            shpType = 1;
        }

        // SHPDataクラスに情報を格納 ******************************
        SHPData data = new SHPData(
            shpType,
            fileShpFull.getName(),
            fileShpFull.getAbsolutePath(),
            fieldName,
            fieldType,
            fieldLength,
            decimalCount,
            offset,
            infoFlagAry,
            landReport);
        // The SHPData is switched to its editable form before any records are added.
        data.setEditable();	// 編集用データに切り替える

        // SHPRecordクラスに情報を追加 ******************************
        for (int i = 0; i < dataSets.length; i++) {
            // A record is added only if its coordinate conversion succeeds, so the shapefile can
            // hold fewer points than dataSets.
            processSaveShp2(dataSets[i], data);
        }

        // 生きている要素があるかチェック
        if (data.hasAliveShape()) {
            boolean hasLicense = !this.hasLicense;

            // ポイントの個数を取得
            SHPPoint[] shpPointAry = data.getPointArray();

            // ポイントデータの保存
            SHPWriteUtil.writeShpPoint(
                data.getFullName(),
                data,
                0,
                -1,
                false,
                landReport,
                "ポイント数=" + shpPointAry.length,
                hasLicense);

            // PRJファイルを保存
            int number = imageExifToShp1Dialog.getCoordSystemNumber();
            PRJWriter.writePrjFile(data.getFullName(), number, landReport);
        }
    }

    /**
     * (saveShp_2)SHPファイルの作成。座標変換して、SHPDataに追加。
     * @param data DataSet データ
     * @param shpData SHPData SHPデータ
     */
    private void processSaveShp2(final DataSet data, final SHPData shpData) {
        // 座標系の番号取得
        int mapNumber = imageExifToShp1Dialog.getCoordSystemNumber();

        ExifInfo exifInfo = data.exifInfo;

        // X,Yの取得　大域変数の座標X,Yにセットされる
        final double coordsysL = exifInfo.getDegreeB();
        // coordsysL takes getDegreeB and coordsysB takes getDegreeL. Then getDegreeL goes first
        // into calcXYDegree, the same argument order used by the CSV, SIM and KML methods. The
        // latitude attribute below gets the getDegreeB value.
        final double coordsysB = exifInfo.getDegreeL();
        // On a failed conversion this photo gets no record, and the caller goes on with the next
        // one.
        if (!BL2XY.calcXYDegree(coordsysB, coordsysL, mapNumber)) {
            return;
        }

        // BL2XY returns its results in static fields. They are read straight after the call,
        // because any later calcXYDegree would overwrite them.
        final double measureX = BL2XY.coordinateX;
        final double measureY = BL2XY.coordinateY;

        SHPRecord record = shpData.createNewRecord();

        // ファイル名
        record.setAttributeString(FIELD_NAME_FILE_NAME, data.fileOpenJpg.getName());

        // 緯度
        record.setAttributeString(FIELD_NAME_LATITUDE, Fmt.fmt(coordsysL, 8));

        // 経度
        record.setAttributeString(FIELD_NAME_LONGITUDE, Fmt.fmt(coordsysB, 8));

        // 高度
        double altitude = -999;
        if (exifInfo.isValidAltitude()) {
            altitude = exifInfo.getAltitude();
            record.setAttributeString(FIELD_NAME_HEIGHT, Fmt.fmt(altitude, DECIMAL_PLACE_3));
        }

        // 方向
        if (exifInfo.isValidDirection()) {
            record.setAttributeString(FIELD_NAME_DIRECTION, Fmt.fmt(exifInfo.getDirection(), 1));
        }

        // 日時
        String dateTime = exifInfo.getDateTime();
        if (dateTime != null) {
            record.setAttributeString(FIELD_NAME_DATE_TIME, dateTime);
        }

        // 点(1個)
        SHPPoint shpPoint = new SHPPoint(measureX, measureY, altitude, true, true, record);

        // ID順に、ポイントのバッファへ配置(PointBufferに配置)
        record.addElement(shpPoint);

        // レコードの追加
        shpData.addRecord(record);
    }

    /**
     * (saveCsv_0)CSVファイル作成
     * @param dataSets DataSet[] データセット
     */
    private void processSaveCsv0(final DataSet[] dataSets) {
        String name = imageExifToShp1Dialog.getSaveCsv();
        if (name == null || name.length() == 0) {
            // CSVファイルは作成しない
            return;
        }

        // ".csv" is appended only when the name does not already end with that extension, so "out"
        // becomes "out.csv" while "out.csv" stays as it is.
        boolean yes = StringUtil.isSameExtension(name, "csv");
        if (!yes) {
            // 拡張子を追加
            name = name + ".csv";
        }

        // 出力ファイル
        File fileSaveCsv = new File(name);

        PrintStream printStream = null;

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;


        try {
            fos = new FileOutputStream(fileSaveCsv);
            bos = new BufferedOutputStream(fos);
            // The PrintStream wraps a buffered file stream. Closing printStream flushes the buffer
            // and closes the streams beneath it.
            printStream = new PrintStream(bos);

            int count = 0;	// 行数をカウント

            for (int i = 0; i < dataSets.length; i++) {
                // count holds only the rows actually printed, and it goes into the save report.
                // Rows skipped because of a failed conversion or an unknown format are not
                // counted.
                if (processSaveCsv1(dataSets[i], printStream)) {
                    ++count;
                }
            }

            // ファイルを閉じる
            printStream.close();

            landReport.reportSave(fileSaveCsv, "行数=" + count);

            appMediator.showReportLastRow();
        } catch (FileNotFoundException e) {
            appMediator.showWarningDialog("ファイル[" + name + "]を作成できません");
            return;
        }
    }

    /**
     * (saveCsv_1)CSV作成
     * @param data
     * @param printStream
     * @return boolean true=CSV出力した
     */
    private boolean processSaveCsv1(final DataSet data, final PrintStream printStream) {
        // 写真ファイル名
        File fileOpenJpg = data.fileOpenJpg;

        ExifInfo exifInfo = data.exifInfo;

        // For sets built by processOpenJpg1 this check has already passed. A failure logs at level
        // 4 and writes no row.
        if (!exifInfo.isValidBL()) {
            // 緯度経度情報がないのでCSVを出さない。
            String msg = fileOpenJpg.getName() + "にExif情報はありません";
            landReport.report(4, msg);
            return false;
        }

        // 緯度(度)
        double latitude = exifInfo.getDegreeB();

        // 経度(度)
        double longitude = exifInfo.getDegreeL();

        // 方向補正値
        double directionCorrect = 0;

        String dateTime = exifInfo.getDateTime();
        if (dateTime == null) {
            dateTime = "";
        }

        // 秒単位で作成
        Degree degreeB = new Degree(exifInfo.getDegreeB() * 3600.0);
        Degree degreeL = new Degree(exifInfo.getDegreeL() * 3600.0);

        // ファイル名 北緯 東経
        String msg0 = "";
        msg0 = fileOpenJpg.getName() + " 北緯=" + degreeB.getFormatString()
                     + " 東経=" + degreeL.getFormatString();

        // CSVに出力する文字
        String reportCsv = "";

        int formatNumber = imageExifToShp1Dialog.getCsvFormatIndex();
        // Index 1 writes survey coordinates and index 0 writes raw degrees. Any other index logs
        // an error and writes nothing for this photo.
        switch (formatNumber) {
            case 1:
                // 座標変換

                // 座標系の番号取得
                int mapNumber = imageExifToShp1Dialog.getCoordSystemNumber();

                // 経度・緯度から座標へ変換
                boolean success = BL2XY.calcXYDegree(longitude, latitude, mapNumber);

                if (!success) {
                    return false;
                }

                double coordsysX = BL2XY.coordinateX;
                double coordsysY = BL2XY.coordinateY;

                // ファイル名 北緯 東経 測量X 測量Y
                msg0 += " 測量X=" + Fmt.fmt(coordsysY, DECIMAL_PLACE_3);
                msg0 += " 測量Y=" + Fmt.fmt(coordsysX, DECIMAL_PLACE_3);

                Chk.wrt("ImageExifToShp1Action::processSaveCsv1 string"
                        + " magAngle=" + directionCorrect);

                // ファイル名，日時，測量Y，測量X，標高，カメラの向き
                reportCsv = "";
                // ファイル名
                reportCsv += fileOpenJpg.getName();
                reportCsv += ",";

                // 日時
                reportCsv += dateTime;
                reportCsv += ",";

                // 測量Y
                reportCsv += Fmt.fmt(coordsysY, DECIMAL_PLACE_3);
                reportCsv += ",";

                // 測量X
                reportCsv += Fmt.fmt(coordsysX, DECIMAL_PLACE_3);
                reportCsv += ",";

                // 標高
                if (exifInfo.isValidAltitude()) {
                    // Altitude is added as the plain double text, without Fmt. A missing value
                    // leaves the column empty, but the comma is still written so the column count
                    // stays the same.
                    reportCsv += exifInfo.getAltitude();
                }
                reportCsv += ",";

                // カメラの向き(北)
                if (exifInfo.isValidDirection()) {
                    reportCsv += Fmt.fmt(exifInfo.getDirection() + directionCorrect, 2);
                }
                break;

            case 0:
                // ファイル名，日時，緯度，経度，カメラの向き

                reportCsv = "";

                reportCsv += fileOpenJpg.getName();
                reportCsv += ",";

                // 日時
                reportCsv += dateTime;
                reportCsv += ",";

                // 緯度
                reportCsv += latitude;
                reportCsv += ",";

                // 経度
                reportCsv += longitude;
                reportCsv += ",";

                // カメラの向き(北)
                if (exifInfo.isValidDirection()) {
                    reportCsv += Fmt.fmt(exifInfo.getDirection() + directionCorrect, 2);
                }

                break;

            default:
                ErrorLog.println(
                        "ImageExifToShp1Action::processSaveCsv1 unknown formatNuber="
                        + formatNumber);
                return false;
        }

        boolean yes = false;	// true=CSV出力した

        // CSV出力
        if (reportCsv != null	&& reportCsv.length() > 0) {
            printStream.println(reportCsv);	// csvファイルの保存
            yes = true;	// true=CSV出力した
        }

        double altitude = 0;
        if (exifInfo.isValidAltitude()) {
            altitude = exifInfo.getAltitude();
        }

        // 高度 カメラの向き
        String msg1 = "";
        msg1 = msg0;	// ファイル名 北緯 東経 高度
        // The level-3 report line adds the altitude and the direction, each with 3 decimals, only
        // when the Exif value is valid. The direction here is the raw value, with no correction
        // added.
        msg1 += exifInfo.isValidAltitude() ?
                 " 標高=" + Fmt.fmt(altitude, DECIMAL_PLACE_3) + "m" : "";
        msg1 += exifInfo.isValidDirection() ?
                 " カメラの向き(磁北)=" + Fmt.fmt(exifInfo.getDirection(), DECIMAL_PLACE_3) + "度" : "";
        msg1 += exifInfo.isValidDirection() ?
                 "" : "";
        String msg = msg1;

        landReport.report(3, msg);

        return yes;
    }

    /**
     * (saveSim_0)SIMファイルの作成
     * @param dataSets DataSet[] データセット
     */
    private void processSaveSim0(final DataSet[] dataSets) {
        String name = imageExifToShp1Dialog.getSaveSim();
        if (name == null || name.length() == 0) {
            // Simファイルは作成しない
            return;
        }

        // The extension rule is the same as for CSV: ".sim" is appended only when it is missing.
        boolean yes = StringUtil.isSameExtension(name, "sim");
        if (!yes) {
            // 拡張子を追加
            name = name + ".sim";
        }

        // 出力ファイル
        File fileSaveSim = new File(name);

        // 座標系の番号取得
        int mapNumber = imageExifToShp1Dialog.getCoordSystemNumber();

        // SIMのトータルデータを作成
        SIMData simData = new SIMData(
            fileSaveSim.getName(), fileSaveSim.getAbsolutePath());

        int count = 0;	// 行数をカウント

        // Photos whose conversion fails are skipped without a report. Only successes increment
        // count.
        for (int i = 0; i < dataSets.length; i++) {
            // ファイル
            final File file = dataSets[i].fileOpenJpg;

            // Exif情報
            final ExifInfo exifInfo = dataSets[i].exifInfo;

            if (!exifInfo.isValidBL()) {
                // 緯度経度情報がないのでSIMファイルを作成しない。
                continue;
            }

            // 度
            final double degreeB = exifInfo.getDegreeB();

            // X,Y
            boolean success = BL2XY.calcXYDegree(
                exifInfo.getDegreeL(), degreeB, mapNumber);
            if (!success) {
                continue;
            }

            final double measureX = BL2XY.coordinateX;
            final double measureY = BL2XY.coordinateY;
            // The altitude is taken without checking isValidAltitude, unlike the SHP and CSV
            // outputs.
            final double altitude = exifInfo.getAltitude();

            // 行数をカウント
            ++count;

            // Each SIMPoint uses count as its point number, so numbers run 1, 2, 3 and so on over
            // the converted photos only. Its name is the body name that StringUtil.getBodyName
            // returns for the file name. Formatted strings with 3 decimals go along with the raw
            // doubles.
            String name2 = StringUtil.getBodyName(file.getName());

            SIMPoint point = new SIMPoint(count,
                                          name2, //ファイル名
                                          Fmt.fmt(measureX, DECIMAL_PLACE_3), // X座標測量
                                          Fmt.fmt(measureY, DECIMAL_PLACE_3), // Y座標測量
                                          Fmt.fmt(altitude, DECIMAL_PLACE_3), //高さ
                                          measureX,
                                          measureY,
                                          altitude,
                                          simData,
                                          SIM_LINE_NUMBER_ZERO);

            // simDataに情報を追加
            simData.addPoint(point);
        }



        // ファイルに書出し
        final SIMWriter writer = new SIMWriter();
        final boolean hasLicense = !this.hasLicense;

        // The writer is given the absolute path and the negated hasLicense flag. The save report
        // afterwards gives count with thousands separators.
        writer.writeSimFile(
            fileSaveSim.getAbsolutePath(), simData, landReport, hasLicense);

        landReport.reportSave(
            fileSaveSim, "座標データの数=" + Fmt.insertComma(count));
    }

    /**
     * (saveKml0)KMLファイルの作成
     * @param dataSets DataSet データセット
     */
    private void processSaveKml0(final DataSet[] dataSets) {
        String name = imageExifToShp1Dialog.getSaveKml();
        if (name == null || name.length() == 0) {
            // KMLファイルは作成しない
            return;
        }

        // A name that already ends in kml or kmz is kept as it is. Any other name gets ".kml".
        boolean yesKml = StringUtil.isSameExtension(name, "kml");
        boolean yesKmz = StringUtil.isSameExtension(name, "kmz");
        if (!yesKml && !yesKmz) {
            // 拡張子を追加
            name = name + ".kml";
        }

        // 出力ファイル
        File fileSaveKml = new File(name);

        // 座標系の番号取得
        int mapNumber = imageExifToShp1Dialog.getCoordSystemNumber();

        // 文字の配列
        String[] names = new String[dataSets.length];
        Point2d[] coords = new Point2d[dataSets.length];

        // 各データに対して繰り返し
        for (int i = 0; i < dataSets.length; i++) {
            // ファイル名
            names[i] = dataSets[i].fileOpenJpg.getName();

            // 度
            final double degreeB = dataSets[i].exifInfo.getDegreeB();

            // X,Y
            if (!BL2XY.calcXYDegree(
                dataSets[i].exifInfo.getDegreeL(), degreeB, mapNumber)) {
                ErrorLog.println(
                    "ImageExifToShp1Action::processSaveKml0 cannot get bl");
                return ;
            }

            final double measureX = BL2XY.coordinateX;
            final double measureY = BL2XY.coordinateY;

            // 点データ
            coords[i] = new Point2d(measureX, measureY);
        }

        // KMLファイル
        KMLSaveUtil.saveKmlFile(names, coords, mapNumber, fileSaveKml,
            landReport, "ポイント数=" + dataSets.length);
    }

    /**
     * DataSetクラス
     */
    private class DataSet {
        // 変数

        /** 写真のファイル */
        final File fileOpenJpg;

        /** Exif情報 */
        final ExifInfo exifInfo;

        // メソッド

        /**
         * コンストラクタ
         * @param fileOpenJpg File 写真のファイル
         * @param exifInfo ExifInfo Exif情報
         */
        DataSet(final File fileOpenJpg,
                final ExifInfo exifInfo) {
            super();
            this.fileOpenJpg = fileOpenJpg;
            this.exifInfo = exifInfo;
        }
    }

}
