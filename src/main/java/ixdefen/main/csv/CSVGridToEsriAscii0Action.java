/*
 * Reads point files (CSV, TXT or DAT) and, for each level-5000 map sheet, writes Esri ASCII
 * rasters of mean altitude on 10 m, 20 m, 50 m and 100 m meshes. processDialog or
 * processDialogForBatch prepares the single reused dialog, and process00 then runs process01 to
 * process05 in a chain, each step reading its settings from that dialog. processCreateRectGridXy
 * loads all points into one grid covering the sheets they touch. process05 averages that grid into
 * 10 m cell centres, fills empty cells from an optional raster folder, and derives the coarser
 * meshes from the 10 m result. Progress fields, the report and the check and confirm counters are
 * inherited state updated along the way.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.asc.ASCFileUtil;
import ixdefen.file.txt.TXTEsriAsciiPointReaderUtil;
import ixdefen.file.txt.TXTEsriAsciiPointWriter;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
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
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

//============================================================================
/**
 * 点群データ（CSV等）からグリッドを作成し、地図情報レベル５０００の図郭毎に
 * １０ｍ，２０ｍ，５０ｍ，１００ｍメッシュの平均標高値をEsriASCIIラスター形式で出力する
 */
public class CSVGridToEsriAscii0Action extends WelraTroAction {

    //--------------------------------------------------------------------------------
    /**
     * シリアルバージョンＩＤ値
     */
    private static final long serialVersionUID = 1L;
    /**
     * メニュー名
     */
    private static final String MENU_NAME = "グリッドからEsriASCIIラスター(RTHM)";
    /**
     * 対象とする地図情報レベル
     */
    private static final int MAP_LEVEL_5000 = 5000;
    /** 出力するメッシュ間隔（ｍ）-（10） */
    private static final double PITCH_0010 = 10.0;
    /** 出力するメッシュ間隔（ｍ）-（20） */
    private static final double PITCH_0020 = 20.0;
    /** 出力するメッシュ間隔（ｍ）-（50） */
    private static final double PITCH_0050 = 50.0;
    /** 出力するメッシュ間隔（ｍ）-（100） */
    private static final double PITCH_0100 = 100.0;
    //--------------------------------------------------------------------------------
    /**
     * Esri ASCII ラスター形式の出力時にコーナー位置を基準にするか
     */
    private static final boolean IS_SAVE_TYPE_CORNER_TRUE = true;
    //--------------------------------------------------------------------------------
    /** 水平方向の小数点以下桁数は １桁とする*/
    private static final int DECIMAL_PLACE_HORIZONTAL_1 = 1;
    //--------------------------------------------------------------------------------
    /** ファイル名接頭語 */
    private static final String PREFIX_MEAN = "mean";
    //================================================================================
    /**
     * ダイアログオブジェクト
     */
    private CSVGridToEsriAscii0Dialog csvGridToEsriAscii0Dialog;
    //================================================================================
    /**
     * コンストラクター ＆ ＧＵＩ初期化
     *
     * @param isNeedsParameterDialog ダイアログ表示の要否　true : ダイアログ表示有り　false: ダイアログ表示無し
     * @param appMediator アプリケーションメディエータ
     */
    public CSVGridToEsriAscii0Action(boolean isNeedsParameterDialog, AppMediator appMediator) {
        // 基底クラスの初期化処理呼び出し
        super(MENU_NAME, isNeedsParameterDialog, appMediator);
    }
    //--------------------------------------------------------------------------------
    /**
     * ライセンス照合
     */
    private void processCheckLicense() {
        // Only sets hasLicense to true and never clears it, so a licence seen once stays recorded
        // for later runs.
        if (AppOpt.isLicenseOK()) {
            // 処理することが出来る
            hasLicense = true;
        }
    }
    //--------------------------------------------------------------------------------
    /**
     * ダイアログの表示
     */
    @Override
    public boolean processDialog() {
        // ライセンス照合
        processCheckLicense();
        // Without a licence the user must agree to continue; declining cancels the action before
        // the dialog is built.
        if (!hasLicense) {
            // ライセンスがもらってない場合
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
                // Returning false tells the caller not to run process00.
                return false;
            }
        }
        // クラス名称を取得する
        final String className = Util.getClassName();
        // 地図情報のフレーム情報
        LandFrame landFrame = appMediator.getLandFrame();
        // ダイアログ表示
        // ダイアログが生成されていない時
        if (csvGridToEsriAscii0Dialog == null) {
            // 設定ダイアログを生成する
            csvGridToEsriAscii0Dialog = new CSVGridToEsriAscii0Dialog(MENU_NAME, className, null, appMediator);
            // パラメータの状態によってダイアログの設定を行う
            csvGridToEsriAscii0Dialog.initialize();
            // ダイアログの大きさ　サイズの設定
            csvGridToEsriAscii0Dialog.pack();
            // ダイアログを画面中央にする
            csvGridToEsriAscii0Dialog.setLocationToCenter(landFrame);
        } else {
            // パラメータの状態によってダイアログの設定を行う
            csvGridToEsriAscii0Dialog.initialize();
        }
        // ダイアログ表示
        csvGridToEsriAscii0Dialog.setVisible(true);
        // OK系のボタンが押されなかった場合は何もしない
        if (!csvGridToEsriAscii0Dialog.isOK()) {
            // OK以外のボタンが押された時
            return false;
        }
        // 引き続き処理をじっこうする
        return true;
    }
    //--------------------------------------------------------------------------------
    /**
     * ダイアログの準備
     *  ＝＝＞バッチ用
     * @param batchFileCsv バッチ用のファイル
     * @param landReportBatch レポート出力先
     */
    public void processDialogForBatch(File batchFileCsv, Reportable landReportBatch) {
        // ライセンス照合
        processCheckLicense();
        // クラス名称を取得する
        final String className = Util.getClassName();
        // 地図情報のフレーム情報
        LandFrame landFrame = appMediator.getLandFrame();
        // ダイアログが生成されていない時
        if (csvGridToEsriAscii0Dialog == null) {
            // 設定ダイアログを生成する
            csvGridToEsriAscii0Dialog
                = new CSVGridToEsriAscii0Dialog(MENU_NAME, className, batchFileCsv, appMediator);
            // パラメータの状態によってダイアログの設定を行う
            csvGridToEsriAscii0Dialog.initialize();
            // ダイアログの大きさ　サイズの設定
            csvGridToEsriAscii0Dialog.pack();
            // ダイアログを画面中央にする
            csvGridToEsriAscii0Dialog.setLocationToCenter(landFrame);
        } else {
            // パラメータの状態によってダイアログの設定を行う → バッチモードに更新する
            csvGridToEsriAscii0Dialog.updateIni(true, batchFileCsv);
            // An existing dialog was built for interactive use, so it is switched to batch mode
            // with the batch file before initialize. A new dialog gets the batch file through its
            // constructor instead. This method never shows the dialog or checks isOK.
            csvGridToEsriAscii0Dialog.initialize();
        }
    }
    //--------------------------------------------------------------------------------
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        // Always returns true, even when a later step stops early; failures are visible only
        // through landReport and ErrorLog.
        process01(checkInfo, confirmInfo, rect3d);
        return true;
    }
    //--------------------------------------------------------------------------------
    /**
     * ライセンスの確認
     *
     * @param checkInfo チェック情報
     * @param confirmInfo チェック情報
     * @param rect3d 矩形
     */
    public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        // ライセンス照合
        if (!hasLicense) {
            // A missing licence is only reported at level 4, and processing continues.
            landReport.report(4,
                    menuName + " - ライセンスが設定されていません");
        }
        // The chain continues into process02 whether or not a licence is present.
        process02(checkInfo, confirmInfo, rect3d);
    }

    /**
     * Only reports the chosen settings; nothing here stops the run, because the sheet file and the
     * raster fill folder are both optional.
     */
    public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        //----------------------------------------
        // 図郭の範囲を指定するファイル
        //----------------------------------------
        String filePathCsvAny = csvGridToEsriAscii0Dialog.getOpenAny();
        // An empty path means sheets are later taken from the extent of the input points.
        if ((filePathCsvAny == null) || (filePathCsvAny.length() == 0)) {
            // 処理しない選択が行われて場合
            landReport.report(3, "図郭の範囲を指定するファイル = なし");
        }
        //----------------------------------------
        // Esri ASCII ラスター形式の10mDEMの入力フォルダ
        //----------------------------------------
        String filePathEsriAsciiPointFolder = csvGridToEsriAscii0Dialog.getOpenAsc();
        // An empty path means no fill grid is built, so empty 10 m cells keep the no-data value
        // from the source average.
        if ((filePathEsriAsciiPointFolder == null) || (filePathEsriAsciiPointFolder.length() == 0)) {
            // 処理しない選択が行われて場合
            landReport.report(3, "Esri ASCII ラスター形式 （入力フォルダ）\u300010mDEM = なし");
        }
        //----------------------------------------
        // 標高値の小数点以下の桁数
        //----------------------------------------
        int decimalPlaceVertical = csvGridToEsriAscii0Dialog.getDecimalPlaceVertical();
        // Only logged here; process05 reads the value again from the dialog when writing.
        landReport.report(3,
                "標高値の小数点以下桁数 = " + decimalPlaceVertical);

        // process03 rereads every path from the dialog rather than taking values from this method.
        process03(checkInfo, confirmInfo, rect3d);
    }

    /**
     * Checks the output folders, resolves the optional sheet set and fill grid, and collects the
     * input files before handing them to process04. Any error found here is reported and ends the
     * run without writing anything.
     */
    public void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        //----------------------------------------
        // 出力フォルダの状況をチェックする
        //----------------------------------------
        //---------- １０ｍメッシュ標高値を作成時に ----------
        File folderSaveAsc0010 = null;
        // ＝＝＞１０ｍメッシュ平均標高値ラスター形式ファイルが出力される
        String filePathSaveAsc0010 = csvGridToEsriAscii0Dialog.getSaveAsc0010();
        // A blank path leaves the folder null, which process05 reads as "do not write this mesh
        // size". The 10 m mesh is still computed even without a folder, because the coarser meshes
        // are built from it.
        if ((filePathSaveAsc0010 != null) && (filePathSaveAsc0010.length() > 0)) {
            // 出力フォルダ
            folderSaveAsc0010 = new File(filePathSaveAsc0010);
            // Only existence is tested; a path that is given but absent stops the whole run.
            if (!folderSaveAsc0010.exists()) {
                landReport.report(4,
                        "フォルダ[" + folderSaveAsc0010.getAbsolutePath() + "]がありません");
                // Returning here skips all reading, so one bad output folder prevents every
                // output.
                return;
            }
        }
        //---------- ２０ｍメッシュ標高値を作成時に ----------
        File folderSaveAsc0020 = null;
        // ＝＝＞２０ｍメッシュ平均標高値ラスター形式ファイルが出力される
        String filePathSaveAsc0020 = csvGridToEsriAscii0Dialog.getSaveAsc0020();
        // Same rule as the 10 m folder: blank means skip, and a missing folder aborts.
        if ((filePathSaveAsc0020 != null) && (filePathSaveAsc0020.length() > 0)) {
            // 出力フォルダ
            folderSaveAsc0020 = new File(filePathSaveAsc0020);
            if (!folderSaveAsc0020.exists()) {
                landReport.report(4,
                        "フォルダ[" + folderSaveAsc0020.getAbsolutePath() + "]がありません");
                return;
            }
        }
        //---------- ５０ｍメッシュ標高値を作成時に ----------
        File folderSaveAsc0050 = null;
        // ＝＝＞５０ｍメッシュ平均標高値ラスター形式ファイルが出力される
        String filePathSaveAsc0050 = csvGridToEsriAscii0Dialog.getSaveAsc0050();
        // Same rule for the 50 m output folder.
        if ((filePathSaveAsc0050 != null) && (filePathSaveAsc0050.length() > 0)) {
            // 出力フォルダ
            folderSaveAsc0050 = new File(filePathSaveAsc0050);
            if (!folderSaveAsc0050.exists()) {
                landReport.report(4,
                        "フォルダ[" + folderSaveAsc0050.getAbsolutePath() + "]がありません");
                return;
            }
        }
        //---------- １００ｍメッシュ標高値を作成時に ----------
        File folderSaveAsc0100 = null;
        // ＝＝＞１００ｍメッシュ平均標高値ラスター形式ファイルが出力される
        String filePathSaveAsc0100 = csvGridToEsriAscii0Dialog.getSaveAsc0100();
        // Same rule for the 100 m output folder.
        if ((filePathSaveAsc0100 != null) && (filePathSaveAsc0100.length() > 0)) {
            // 出力フォルダ
            folderSaveAsc0100 = new File(filePathSaveAsc0100);
            if (!folderSaveAsc0100.exists()) {
                landReport.report(4,
                        "フォルダ[" + folderSaveAsc0100.getAbsolutePath() + "]がありません");
                return;
            }
        }
        //----------------------------------------
        // 図郭の範囲を指定するファイル → 図郭情報を求める
        //----------------------------------------
        SheetSet[] sheetSet = null;
        // Read again from the dialog; process02 only reported it.
        String filePathCsvAny = csvGridToEsriAscii0Dialog.getOpenAny();
        if ((filePathCsvAny != null) && (filePathCsvAny.length() > 0)) {
            // 測地系（平面直角座標系）の番号を取得する
            int coordSystemNumber = csvGridToEsriAscii0Dialog.getCoordSystemNumber();
            // The sheet file is read as a TriPointTile in the plane coordinate system chosen in
            // the dialog, and only its bounding rectangle is used.
            TriPointTile tpTile = DifferentExtensions.createTriPointTile(2,
                    filePathCsvAny, coordSystemNumber, checkInfo, appMediator);
            // Shows the report lines added while the sheet file was read.
            appMediator.showReportLastRow();
            // If the tile cannot be built, sheetSet stays null and process04 falls back to the
            // extent of the input points.
            if (tpTile != null) {
                // 範囲を内側に狭めてから図郭を求める
                Rect2d rec2d = tpTile.getRec2d();
                // Shrinks the extent by 1.0 on each side, and the next call subtracts another 1.0.
                // The net margin is 2.0 per side: minX 1000 and maxX 5000 become 1001 and 4999
                // here, then 1002 and 4998 in the call. The margin keeps an edge lying on a sheet
                // line from also selecting the neighbouring sheet.
                Rect2d rect2d = new Rect2d(rec2d.minX + 1.0, rec2d.minY + 1.0, rec2d.maxX - 1.0, rec2d.maxY - 1.0);
                sheetSet = SheetUtil.calcSheetRect(coordSystemNumber, MAP_LEVEL_5000, false, false,
                        rect2d.minX + 1.0, rect2d.minY + 1.0, rect2d.maxX - 1.0, rect2d.maxY - 1.0, landReport);
                // A sheet file that yields no sheets aborts the run; it does not fall back to the
                // data extent.
                if (sheetSet == null) {
                    ErrorLog.println("CSVGridToEsriAscii0Action::process03 fail get sheet for rect2d1 " + rect2d);
                    return;
                }
                // Debug trace of how many sheets the sheet file selected.
                Chk.wrt("CSVGridToEsriAscii0Action::process03 sheetSet.length = " + sheetSet.length);
            }
        }
        //----------------------------------------
        // Esri ASCII ラスター形式の入力フォルダ → 標高値の補完に使うグリッド
        //----------------------------------------
        RectGridXY rectGridXyAsc = null;
        // The raster folder is optional; its grid is used only to fill 10 m cells that have no
        // source data.
        String filePathEsriAsciiPointFolder = csvGridToEsriAscii0Dialog.getOpenAsc();
        if ((filePathEsriAsciiPointFolder != null) && (filePathEsriAsciiPointFolder.length() > 0)) {
            File folderOpenAsc = new File(filePathEsriAsciiPointFolder);
            // A path that is given but missing or not a directory aborts, unlike a blank path,
            // which just skips filling.
            if (!folderOpenAsc.exists()) {
                landReport.report(4,
                        filePathEsriAsciiPointFolder + " フォルダがありません");
                return;
            }
            if (!folderOpenAsc.isDirectory()) {
                landReport.report(4,
                        filePathEsriAsciiPointFolder + " はフォルダではありません");
                return;
            }
            // All .asc files listed in the folder are merged into one RectGridXY; this object is
            // passed so the reader can report progress.
            rectGridXyAsc = TXTEsriAsciiPointReaderUtil.createRectGridXy(
                    ASCFileUtil.listupAcsFile(folderOpenAsc, landReport), this, landReport);
            // A folder whose files cannot form a grid aborts the run instead of continuing without
            // filling.
            if (rectGridXyAsc == null) {
                landReport.report(4,
                        filePathEsriAsciiPointFolder + " からデータ構造が作成できません");
                return;
            }
            // Debug traces of the fill grid's pitch and cell counts, with thousands separators on
            // the counts.
            Chk.wrt("CSVGridToEsriAscii0Action::process03 rectGridXy10m pitch x = "
                    + rectGridXyAsc.getPitchX());
            Chk.wrt("CSVGridToEsriAscii0Action::process03 rectGridXy10m pitch y = "
                    + rectGridXyAsc.getPitchY());
            Chk.wrt("CSVGridToEsriAscii0Action::process03 rectGridXy10m number x = "
                    + Fmt.insertComma(rectGridXyAsc.getNumberX()));
            Chk.wrt("CSVGridToEsriAscii0Action::process03 rectGridXy10m number y = "
                    + Fmt.insertComma(rectGridXyAsc.getNumberY()));
        }
        //----------------------------------------
        // 10m, 20m, 50m, 100mEsri ASCII ラスター形式を作成するための入力ＣＳＶ
        //----------------------------------------
        File[] fileOpenCsv = null;
        // A false return means the input is a folder whose matching files are all read together;
        // true means a single file.
        if (!csvGridToEsriAscii0Dialog.isFileOrFolderFile()) {
            // 入力元がフォルダの場合
            String filePathCsvFolder = csvGridToEsriAscii0Dialog.getOpenCsv();
            // Folder mode requires a path; there is no default input.
            if ((filePathCsvFolder == null) || (filePathCsvFolder.length() == 0)) {
                landReport.report(4,
                        "入力フォルダが指定されていません");
                return;
            }
            // 入力フォルダ
            File folderOpenCsv = new File(filePathCsvFolder);
            if (!folderOpenCsv.exists()) {
                landReport.report(4,
                        filePathCsvFolder + " フォルダがありません");
                return;
            }
            // The exists check passes for plain files, so the directory test is needed before
            // listFiles.
            if (!folderOpenCsv.isDirectory()) {
                landReport.report(4,
                        filePathCsvFolder + " フォルダではありません");
                return;
            }
            // フォルダ配下のファイルを列挙する
            File[] folder01Files = folderOpenCsv.listFiles();

            // listFiles returns null on an I/O error or for a non-directory, and an empty folder
            // is also rejected.
            if (folder01Files == null || folder01Files.length == 0) {
                landReport.report(4,
                        filePathCsvFolder + " フォルダにファイルがありません");
                return;
            }
            // 入力フォルダ
            landReport.report(3,
                    "入力フォルダ " + folderOpenCsv.getAbsolutePath());

            // Defaults to csv. The later checks override in order, so if several format flags are
            // set, dat wins over txt, and txt wins over csv.
            String formatCsvExtension = "csv";
            if (csvGridToEsriAscii0Dialog.isFormatCsv()) {
                formatCsvExtension = "csv";
            }
            if (csvGridToEsriAscii0Dialog.isFormatTxt()) {
                formatCsvExtension = "txt";
            }
            if (csvGridToEsriAscii0Dialog.isFormatDat()) {
                formatCsvExtension = "dat";
            }
            // 指定する拡張子のファイルを列挙する
            ArrayList<File> folder01FileArrayList = new ArrayList<File>(folder01Files.length);
            // Keeps only entries whose name ends in the chosen extension; files of other formats
            // in the same folder are ignored.
            for (int i = 0; i < folder01Files.length; i++) {
                if (StringUtil.isSameExtension(
                        folder01Files[i].getName(),
                        formatCsvExtension)) {
                    // 処理可能な拡張子のファイルの場合
                    folder01FileArrayList.add(folder01Files[i]);
                }
            }
            // A folder with files, but none of the chosen format, is an error rather than an empty
            // run.
            if (folder01FileArrayList.isEmpty()) {
                landReport.report(4,
                        filePathCsvFolder + " フォルダには拡張子"
                        + formatCsvExtension + "のファイルがありません");
                return;
            }
            // toArray without an argument gives Object[], so the elements are copied into a
            // File[]. System.arraycopy checks each element's type, and every element here is a
            // File.
            final Object[] folder01FilesObjects = folder01FileArrayList.toArray();

            fileOpenCsv = new File[folder01FilesObjects.length];
            System.arraycopy(folder01FilesObjects, 0, fileOpenCsv, 0, folder01FilesObjects.length);
        } else {
            // 入力元がファイルの場合
            String filePathCsvFile = csvGridToEsriAscii0Dialog.getOpenCsv();
            // File mode needs a path just as folder mode does, and reports a file-specific
            // message.
            if ((filePathCsvFile == null) || (filePathCsvFile.length() == 0)) {
                landReport.report(4,
                        "入力ファイルが指定されていません");
                return;
            }
            // 入力ファイル
            File fileOpenCsv01 = new File(filePathCsvFile);
            if (!fileOpenCsv01.exists()) {
                landReport.report(4,
                        filePathCsvFile + " ファイルがありません");
                return;
            }
            // Rejects directories passed in file mode, because the reader expects a regular file.
            if (!fileOpenCsv01.isFile()) {
                landReport.report(4,
                        filePathCsvFile + " ファイルではありません");
                return;
            }

            landReport.report(3,
                    "入力ファイル " + fileOpenCsv01.getAbsolutePath());

            // A single file is wrapped in a one-element array so process04 handles both modes the
            // same way.
            fileOpenCsv = new File[1];
            fileOpenCsv[0] = fileOpenCsv01;
        }

        //----------------------------------------
        // 10m, 20m, 50m, 100mEsri ASCII ラスター形式を作成する
        process04(fileOpenCsv, sheetSet,
                rectGridXyAsc,
                folderSaveAsc0010, folderSaveAsc0020, folderSaveAsc0050, folderSaveAsc0100,
                checkInfo, confirmInfo);
    }
    //--------------------------------------------------------------------------------
    /**
     *  入力ＣＳＶ等から 10m, 20m, 50m, 100mEsri ASCII ラスター形式を作成する
     *
     * @param fileOpenCsv CSVデータを処理するＦｉｌｅ配列
     * @param sheetSet 対象とする地図情報レベル＝５０００の図郭集合（null の時は入力データの範囲から求める）
     * @param rectGridXyAsc 標高値の補完に使うＥｓｒｉ　ＡＳＣＩＩ　ラスター形式のグリッド（null可）
     * @param folderSaveAsc0010 １０ｍメッシュ標高値を作成時に、ラスター形式ファイルを出力するフォルダ
     * @param folderSaveAsc0020 ２０ｍメッシュ標高値を作成時に、ラスター形式ファイルを出力するフォルダ
     * @param folderSaveAsc0050 ５０ｍメッシュ標高値を作成時に、ラスター形式ファイルを出力するフォルダ
     * @param folderSaveAsc0100 １００ｍメッシュ標高値を作成時に、ラスター形式ファイルを出力するフォルダ
     * @param checkInfo チェック情報
     * @param confirmInfo チェック情報
     */
    public void process04(
                File[] fileOpenCsv, SheetSet[] sheetSet,
                RectGridXY rectGridXyAsc,
                File folderSaveAsc0010, File folderSaveAsc0020, File folderSaveAsc0050, File folderSaveAsc0100,
                CheckInfo checkInfo, CheckInfo confirmInfo) {
        // fileOpenCsv is never null here, because process03 returns before calling this method
        // unless the array was filled.
        Chk.wrt("CSVGridToEsriAscii0Action::process04 fileOpenCsv.length = "
            + fileOpenCsv.length);
        // Logs only the output folders that were set; null ones mean that mesh size is computed
        // but not written.
        if (folderSaveAsc0010 != null) {
            Chk.wrt("CSVGridToEsriAscii0Action::process04 folderSaveAsc0010 = "
                    + folderSaveAsc0010.getAbsolutePath());
        }
        if (folderSaveAsc0020 != null) {
            Chk.wrt("CSVGridToEsriAscii0Action::process04 folderSaveAsc0020 = "
                    + folderSaveAsc0020.getAbsolutePath());
        }
        if (folderSaveAsc0050 != null) {
            Chk.wrt("CSVGridToEsriAscii0Action::process04 folderSaveAsc0050 = "
                    + folderSaveAsc0050.getAbsolutePath());
        }
        if (folderSaveAsc0100 != null) {
            Chk.wrt("CSVGridToEsriAscii0Action::process04 folderSaveAsc0100 = "
                    + folderSaveAsc0100.getAbsolutePath());
        }
        // 入力ＣＳＶの全体をカバーするグリッドを作成する
        RectGridXY rectGridXySource = processCreateRectGridXy(fileOpenCsv, checkInfo, confirmInfo);
        // The reason for a null grid is already logged inside processCreateRectGridXy.
        if (rectGridXySource == null) {
            return;
        }

        // ガベージコレクション
        System.gc();
        // メモリステイタスバーの更新
        appMediator.updateMemoryStatus();

        // 全体の矩形
        Rect3d rect3d = new Rect3d();
        // 処理対象のＣＳＶの２次元矩形領域
        rect3d.expand(rectGridXySource.getRect2d());
        //----------------------------------------
        // 図郭区画を指定するファイルから受け取らない場合は、入力データの範囲から図郭を取得する
        if (sheetSet == null) {
            // No sheet file was used, so sheets come from the source grid's extent shrunk by 1.0
            // per side. The grid spans whole sheets, so its edges lie on sheet lines, and the
            // margin keeps those edges from selecting the adjacent sheets.
            sheetSet = SheetUtil.calcSheetRect(csvGridToEsriAscii0Dialog.getCoordSystemNumber(),
                    MAP_LEVEL_5000, false, false,
                    rect3d.minX + 1.0, rect3d.minY + 1.0, rect3d.maxX - 1.0, rect3d.maxY - 1.0, landReport);
            // Failing to find sheets here ends the run after the points have already been loaded.
            if (sheetSet == null) {
                ErrorLog.println("CSVGridToEsriAscii0Action::process04 fail get sheet for rect3d " + rect3d);
                return;
            }
            // 取り込んだデータの矩形に対する地図情報レベル＝５０００の図郭の集合
            Chk.wrt("CSVGridToEsriAscii0Action::process04 sheetSet.length = "
                    + sheetSet.length);
        }

        //----------------------------------------
        //  図郭毎にメッシュ標高値を作成する
        measureString0 = "地図情報レベル" + MAP_LEVEL_5000 + "の図郭毎の処理";
        // These inherited progress fields drive the progress monitor. The current count is set to
        // i before the sheet is processed, so it counts the sheets already finished.
        measureCountAll = sheetSet.length;
        for (int i = 0; i < sheetSet.length; i++) {
            // 現在の処理数
            measureCountCurrent = i;
            // Progress label, for example "3 / 12 " followed by the sheet name, numbered from 1.
            measureString1 = (i + 1) + " / " + sheetSet.length
                    + " " + sheetSet[i].getSheetName();
            // Each sheet is independent; an early return inside process05 skips only that sheet,
            // and the loop continues.
            process05(rectGridXySource, sheetSet[i],
                          rectGridXyAsc,
                          folderSaveAsc0010, folderSaveAsc0020, folderSaveAsc0050, folderSaveAsc0100,
                          checkInfo, confirmInfo);
            // プログレスモニターに結果を表示する
            appMediator.showReportLastRow();
            // メモリステイタスバーの更新
            appMediator.updateMemoryStatus();
        }
    }
    //--------------------------------------------------------------------------------
    /**
     * 図郭毎に 10m, 20m, 50m, 100mEsri ASCII ラスター形式を作成する
     *
     * @param rectGridXySource 入力ＣＳＶから作成したグリッド
     * @param sheet 地図情報レベル＝５０００の図郭
     * @param rectGridXyAsc 標高値の補完に使うＥｓｒｉ　ＡＳＣＩＩ　ラスター形式のグリッド（null可）
     * @param folderSaveAsc0010 １０ｍメッシュ標高値を作成時に、ラスター形式ファイルを出力するフォルダ
     * @param folderSaveAsc0020 ２０ｍメッシュ標高値を作成時に、ラスター形式ファイルを出力するフォルダ
     * @param folderSaveAsc0050 ５０ｍメッシュ標高値を作成時に、ラスター形式ファイルを出力するフォルダ
     * @param folderSaveAsc0100 １００ｍメッシュ標高値を作成時に、ラスター形式ファイルを出力するフォルダ
     * @param checkInfo チェック情報
     * @param confirmInfo チェック情報（図郭毎の範囲を追加する）
     */
    public void process05(RectGridXY rectGridXySource, SheetSet sheet,
                          RectGridXY rectGridXyAsc,
                          File folderSaveAsc0010, File folderSaveAsc0020,
                          File folderSaveAsc0050, File folderSaveAsc0100,
                          CheckInfo checkInfo, CheckInfo confirmInfo) {
        // 図郭名称
        String sheetName = sheet.getSheetName();
        // Trace label reuses the process04 tag.
        Chk.wrt("CSVGridToEsriAscii0Action::process04 sheetName = " + sheetName);

        // 処理する図郭枠（２次元矩形）
        Rect2d rect2dSheet = sheet.getRect2dSheet();
        // グリッドサイズの半分 → 平均を取る範囲を内側に狭める量
        double halfSize = csvGridToEsriAscii0Dialog.getGridSize() / 2.0;
        // 標高値の小数点以下の桁数
        int decimalPlace = csvGridToEsriAscii0Dialog.getDecimalPlaceVertical();
        // 処理数＝出力する座標の総数
        int count = 0;
        // 出力用座標データのリスト
        ArrayList<Point3d> point3dArrayList10m = new ArrayList<Point3d>(120000);
        //**************************************************
        // １０ｍメッシュの中心点（図郭の左上から）の標高値を算出する
        //**************************************************
        // ループ回数の控えのインデックス（y 軸方向）
        int indexY = 0;
        // The first y is the centre of the top 10 m row. Each y is recomputed from the index
        // rather than accumulated, so rounding does not drift across rows. For minY 0 and maxY
        // 300, the rows are y = 295, 285, ..., 5, giving 30 rows; the next value, -5, ends the
        // loop.
        for (double y = (rect2dSheet.maxY - 5.0 - PITCH_0010 * indexY); (y >= rect2dSheet.minY); y = (rect2dSheet.maxY - 5.0 - PITCH_0010 * indexY)) {
            // ループ回数の控えのインデックス（x 軸方向）
            int indexX = 0;
            // Columns run from minX + 5 while the centre stays within maxX. For a width of 400, x
            // = 5 to 395 gives 40 columns, so that sheet yields 30 × 40 = 1200 points.
            for (double x = (rect2dSheet.minX + 5.0 + PITCH_0010 * indexX); (x <= rect2dSheet.maxX); x = (rect2dSheet.minX + 5.0 + PITCH_0010 * indexX)) {
                // Averages the source grid over the 10 m cell shrunk by half a source cell on
                // every side, so the window spans the source cell centres inside the cell. With
                // gridSize 1.0, halfSize is 0.5, and the cell centred at x = 5 averages over 0.5
                // to 9.5. With gridSize 10, the window collapses to the point itself.
                double altitude = rectGridXySource.getAltitudeAverage(
                        x - 5.0 + halfSize, y - 5.0 + halfSize,
                        x + 5.0 - halfSize, y + 5.0 - halfSize);

                // 入力ＣＳＶにない点は、Esri ASCII ラスター形式のグリッドの標高値で補完する
                if (altitude <= -999.0 && rectGridXyAsc != null) {
                    // Reached when the source average is -999 or below, which is treated as no
                    // data, and a fill grid exists. The raster is sampled at the exact cell
                    // centre.
                    Point3d point3dRectGridXy = new Point3d();
                    point3dRectGridXy.x = x;
                    point3dRectGridXy.y = y;
                    // getAltitudeJust reports success and writes the altitude into z. On failure
                    // the no-data altitude is kept and still written.
                    if (rectGridXyAsc.getAltitudeJust(point3dRectGridXy)) {
                        // 標高値を入れる
                        altitude = point3dRectGridXy.z;
                    }
                }
                // 値を出力する
                point3dArrayList10m.add(new Point3d(x, y, altitude));
                // Every mesh centre is counted, including cells with no data.
                count++;
                // 次のループの為のインデックス番号
                indexX++;
            }
            // 次のループの為のインデックス番号
            indexY++;
        }
        // Logs the number of 10 m centres generated for this sheet.
        Chk.wrt("CSVGridToEsriAscii0Action::process04 count = " + Fmt.insertComma(count));
        // count is zero only when the sheet rectangle is too small to hold a single 10 m centre,
        // not when all cells lack data.
        if (count == 0) {
            landReport.report(6,
                    "図郭 " + sheetName + " には有効なポイントがありません");
            // Skips this sheet without writing or adding a confirm entry; process04 moves on to
            // the next sheet.
            return;
        }
        // 配列にコピーする
        final Point3d[] point3dSave = Point3dUtil.systemArraycopy(point3dArrayList10m);
        // The 10 m file is written only when a folder is set. The file name is, for example,
        // "mean10m_" followed by the sheet name and ".asc". The 10 m array is still used below for
        // the coarser meshes.
        if (folderSaveAsc0010 != null) {
            // ファイルパス
            File fileSave = new File(
                folderSaveAsc0010,
                (PREFIX_MEAN + "10m" + "_" + sheetName + ".asc"));
            // Esri ASCII ラスター形式を出力する
            new TXTEsriAsciiPointWriter().processSaveXy0(PITCH_0010,
                    point3dSave,
                    IS_SAVE_TYPE_CORNER_TRUE, DECIMAL_PLACE_HORIZONTAL_1,
                    decimalPlace,
                    fileSave,
                    landReport);
        }
        // １０ｍメッシュのグリッド
        RectGridXY rectGridXy10m = RectGridXYUtil.createRectGridXy(point3dSave, PITCH_0010, PITCH_0010);
        // １０ｍメッシュの範囲
        Rect3d rect3d = new Rect3d();
        // The box spans the 10 m centres, not the full sheet frame, so it sits 5 inside each edge.
        rect3d.expand(point3dSave, false);
        // チェックリスト：図郭毎の範囲表示を行う
        consecutiveConfirm++;
        // The same polyline is passed twice to addInfo: once as the shape and once as the last
        // argument.
        Polyline3d polyline3d = rect3d.createPolyline3dBox1();
        // Centre of the box in all three axes, used as the label point of the confirm entry.
        Point3d point3dCenter = new Point3d((rect3d.minX + rect3d.maxX) / 2.0, (rect3d.minY + rect3d.maxY) / 2.0,
                (rect3d.minZ + rect3d.maxZ) / 2.0);
        // consecutiveConfirm is an inherited counter incremented once per sheet, so each sheet's
        // entry gets the next number. The entry is added even when the 10 m grid below could not
        // be built.
        confirmInfo.addInfo(consecutiveConfirm, sheetName, polyline3d, point3dCenter, polyline3d);
        // Without a 10 m grid the 20 m, 50 m and 100 m meshes cannot be averaged, so this sheet
        // ends after its 10 m output.
        if (rectGridXy10m == null) {
            return;
        }
        //**************************************************
        // １０ｍメッシュから２０ｍ，５０ｍ，１００ｍ間隔の平均標高値を作成する
        //**************************************************
        for (int indexPitch = 0; indexPitch < 3; indexPitch++) {
            // 出力するメッシュ間隔（ｍ）
            double pitchSave;
            // Index 0, 1 and 2 map to 20 m, 50 m and 100 m; the loop bound keeps the default
            // branch unreachable.
            switch (indexPitch) {
                case 0:
                    pitchSave = PITCH_0020;
                    break;
                case 1:
                    pitchSave = PITCH_0050;
                    break;
                case 2:
                    pitchSave = PITCH_0100;
                    break;
                default:
                    ErrorLog.println("CSVGridToEsriAscii0Action::process04 unknonw");
                    return;
            }
            // Half the coarse pitch places the first centre half a cell inside the sheet's
            // top-left corner.
            double halfPitch = pitchSave / 2.0;
            // A fresh list for each pitch, sized generously so it seldom needs to grow.
            ArrayList<Point3d> point3dArrayListMean = new ArrayList<Point3d>(120000);
            int countMean = 0;
            int indexMeanY = 0;
            // Same index-based stepping as the 10 m loop. With pitch 50 and maxY 300, the rows are
            // y = 275, 225, ..., 25, giving 6 rows.
            for (double y = (rect2dSheet.maxY - halfPitch - pitchSave * indexMeanY); (y >= rect2dSheet.minY); y = (rect2dSheet.maxY - halfPitch - pitchSave * indexMeanY)) {
                int indexMeanX = 0;
                // For a width of 400 and pitch 100, x = 50, 150, 250, 350; the next value, 450,
                // passes maxX and stops the row.
                for (double x = (rect2dSheet.minX + halfPitch + pitchSave * indexMeanX); (x <= rect2dSheet.maxX); x = (rect2dSheet.minX + halfPitch + pitchSave * indexMeanX)) {
                    // メッシュ内に含まれる１０ｍメッシュの中心点の平均標高値
                    double altitude = rectGridXy10m.getAltitudeAverage(
                            x - halfPitch + 5.0, y - halfPitch + 5.0,
                            x + halfPitch - 5.0, y + halfPitch - 5.0);
                    // The window above runs from x - halfPitch + 5 to x + halfPitch - 5, exactly
                    // spanning the 10 m centres inside the coarse cell. For pitch 20 and centre
                    // 10, it covers 5 to 15, which is 2 × 2 = 4 centres. For pitch 100, it covers
                    // 10 × 10 = 100 centres.
                    point3dArrayListMean.add(new Point3d(x, y, altitude));
                    countMean++;
                    indexMeanX++;
                }
                indexMeanY++;
            }
            // Logs the pitch and the number of coarse centres generated for it.
            Chk.wrt("CSVGridToEsriAscii0Action::process04 pitchSave = " + pitchSave
                    + " count = " + Fmt.insertComma(countMean));
            // Zero only when the sheet cannot hold one centre at this pitch; nothing is written in
            // that case.
            if (countMean > 0) {
                Point3d[] point3dSaveMean = Point3dUtil.systemArraycopy(point3dArrayListMean);
                // 出力フォルダ
                File folderSaveMean;
                // Uses the same index-to-pitch mapping as the switch above, so the folder always
                // matches pitchSave.
                switch (indexPitch) {
                    case 0:
                        folderSaveMean = folderSaveAsc0020;
                        break;
                    case 1:
                        folderSaveMean = folderSaveAsc0050;
                        break;
                    case 2:
                        folderSaveMean = folderSaveAsc0100;
                        break;
                    default:
                        ErrorLog.println("CSVGridToEsriAscii0Action::process04 unknonw");
                        return;
                }
                // A null folder means this mesh size was averaged but not saved. The file name
                // uses the integer pitch, for example "mean50m_" followed by the sheet name.
                if (folderSaveMean != null) {
                    // ファイルパス
                    File fileSave = new File(folderSaveMean,
                            PREFIX_MEAN + (int) pitchSave + "m_" + sheetName + ".asc");
                    // Esri ASCII ラスター形式を出力する
                    new TXTEsriAsciiPointWriter().processSaveXy0(pitchSave,
                            point3dSaveMean,
                            IS_SAVE_TYPE_CORNER_TRUE, DECIMAL_PLACE_HORIZONTAL_1,
                            decimalPlace,
                            fileSave,
                            landReport);
                }
            }
        }
    }
    //--------------------------------------------------------------------------------
    /**
     * ＣＳＶ点一覧を読み込み、図郭全体を囲む範囲のグリッドを作成する
     *
     * @param fileOpenCsv 処理するCSVデータファイル配列
     * @param checkInfo チェック情報
     * @param confirmInfo チェック情報
     * @return 作成したグリッド、失敗した時は null
     */
    public RectGridXY processCreateRectGridXy(File[] fileOpenCsv,
                                              CheckInfo checkInfo, CheckInfo confirmInfo) {
        // Reads every input file into one point set, then builds a grid covering every level-5000
        // sheet those points touch.
        Chk.wrt("CSVGridToEsriAscii0Action::processCreateRectGridXy fileOpenCsv.length = "
            + fileOpenCsv.length);
        // Progress label shown while the files are read.
        measureString1 = "リード ";
        // 座標値の列番号
        int columnIndexMathX = csvGridToEsriAscii0Dialog.getColumnIndexMathX();
        // Column positions come from the dialog, one for each of X, Y and Z.
        int columnIndexMathY = csvGridToEsriAscii0Dialog.getColumnIndexMathY();
        int columnIndexMathZ = csvGridToEsriAscii0Dialog.getColumnIndexMathZ();
        // グリッドサイズ
        double gridSize = csvGridToEsriAscii0Dialog.getGridSize();
        //----------------------------------------
        // 入力ＣＳＶの点群
        //----------------------------------------
        Point3s[] point3s
            = TXTReadPointUtil.readPointFile0(fileOpenCsv,
                    columnIndexMathX, columnIndexMathY, columnIndexMathZ,
                    true,
                    gridSize,
                    (csvGridToEsriAscii0Dialog.hasHeader() ? 1 : 0),
                    this, appMediator, landReport);
        // Reading errors are reported by the reader; a null result stops the whole run.
        if (point3s == null) {
            return null;
        }
        // メモリステイタスバーの更新
        appMediator.updateMemoryStatus();
        Chk.wrt("CSVGridToEsriAscii0Action::processCreateRectGridXy point3s.length = "
            + Fmt.insertComma(point3s.length));
        // 全体の矩形
        Rect3d rect3d = new Rect3d();
        // Bounding box of all points, used only to choose sheets.
        rect3d.expand(point3s);

        //----------------------------------------
        // 点群の範囲から図郭区画を取得する
        SheetSet[] sheetSet
            = SheetUtil.calcSheetRect(csvGridToEsriAscii0Dialog.getCoordSystemNumber(),
                    MAP_LEVEL_5000, false, false,
                    rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY, landReport);
        // No inward margin here, so points lying on a sheet line also select the neighbouring
        // sheet; the grid may therefore cover more sheets than process04 later processes.
        if (sheetSet == null) {
            ErrorLog.println("CSVGridToEsriAscii0Action::processCreateRectGridXy fail get sheet for rect3d " + rect3d);
            return null;
        }
        // 取り込んだデータの矩形に対する地図情報レベル＝５０００の図郭の集合
        Chk.wrt("CSVGridToEsriAscii0Action::processCreateRectGridXy sheetSet.length = "
            + sheetSet.length);
        //----------------------------------------
        // 図郭の包絡矩形
        Rect2d rect2d = new Rect2d();
        // The grid extent is the envelope of whole sheets rather than the point extent, so every
        // sheet processed later lies inside it.
        for (int i = 0; i < sheetSet.length; i++) {
            rect2d.expand(sheetSet[i].getRect2dSheet());
        }
        // 図郭の包絡矩形を範囲とするグリッドを作成する
        RectGridXY rectGridXySource = RectGridXY.createRectGridXY(point3s, rect2d, gridSize);
        // A failed grid build is logged and returns null, which process04 treats as the end of the
        // run.
        if (rectGridXySource == null) {
            ErrorLog.println("CSVGridToEsriAscii0Action::processCreateRectGridXy fail");
            return null;
        }
        //----------------------------------------
        // チェックリスト：図郭全体を囲む範囲表示を行う
        Rect2d rect2d1 = rectGridXySource.getRect2d();
        // Records the grid's extent as a check-list outline with a label point.
        Polyline3d polyline3d = rect2d1.createPolyline3d();
        Point3d point3d = rect2d1.createPoint3d();
        // consecutiveChecked is an inherited counter, incremented so each check entry gets the
        // next number.
        consecutiveChecked++;
        checkInfo.addInfo(consecutiveChecked,
                "地図情報レベル" + MAP_LEVEL_5000 + "の図郭全体を囲む範囲",
                polyline3d, point3d, polyline3d);
        // メモリステイタスバーの更新
        appMediator.updateMemoryStatus();
        // The points now live in the grid, which process04 passes to process05 for every sheet.
        return rectGridXySource;
    }
}
