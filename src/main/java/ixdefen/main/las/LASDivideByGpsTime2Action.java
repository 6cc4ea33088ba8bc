/*
 * Summarizes LAS point clouds per point source ID (written as the course column): for each ID it
 * records the smallest and largest GPS time and the point count, then writes CSV reports. The
 * input is either one LAS file or the list of .las files found in a folder. The reader calls
 * processLasPoint back for the points it reads, and that method updates two maps at once: one that
 * spans the whole run and one for the current file only. After each file, its map is sorted by ID
 * and saved to an optional per-file folder with week-based times. After all files, the run-wide
 * map is saved to one CSV with hour:minute:second times. Both maps exist only while process02 and
 * process04 run and are nulled in finally blocks, so point callbacks must only arrive inside that
 * window.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASGpsTimeUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * UAVレーザ計測記録簿出力
 *
 */
public class LASDivideByGpsTime2Action extends WelraTroAction implements LASPointProcessable
{
    private static final long serialVersionUID = 1L;
    /**
     * メニュー・ボタン名称
     */
    public static final String MENU_NAME_1 = "様式6 UAVレーザ計測記録簿";
    public static final String MENU_NAME_2 = "様式6 UAVレーザ計測記録簿(Point Source ID)";

    /**
     * LASDivideByGpsTime2ダイアログ
     */
    private LASDivideByGpsTime2Dialog lasDivideByGpsTime2Dialog_;

    /**
     * Run-wide totals keyed by the decimal string of the point source ID, with DataSet values;
     * created at the start of process02 and nulled when it or process01 exits.
     */
    private HashMap hashMapDataSet_all;
    /**
     * Per-file totals with the same keys as hashMapDataSet_all; replaced with a new map for each
     * file in process04 and nulled after that file is saved.
     */
    private HashMap hashMapDataSet_one;

    public LASDivideByGpsTime2Action(String name, boolean hasIcon, AppMediator appMediator)
    {
        super(name, hasIcon, appMediator);

    }

    /**
     * Only ever sets hasLicense to true here; it never clears the flag, so a license seen once
     * stays recorded for later runs of this action.
     */
    private void processCheckLicense()
    {
        // 毎回ライセンスを確認する
        if (AppOpt.isLicenseOK())
            hasLicense = true;

    }

    /**
     * LASDivideByGpsTime2ダイアログを表示する
     *
     * @return 実行可能な場合true
     */
    @Override
    public boolean processDialog()
    {
        processCheckLicense();
        // Without a license the user must accept the confirmation; declining returns false and
        // nothing is processed.
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータを改変します"))
                return false;

        }

        String classPath = Util.getClassName();
        LandFrame lndFrame = appMediator.getLandFrame();

        // The dialog is built once and reused, so packing and centering happen only on the first
        // call; later calls only re-run initialize.
        if (lasDivideByGpsTime2Dialog_ == null) {
            lasDivideByGpsTime2Dialog_ = new LASDivideByGpsTime2Dialog(menuName, classPath, null, appMediator);
            lasDivideByGpsTime2Dialog_.initialize();
            lasDivideByGpsTime2Dialog_.pack();
            lasDivideByGpsTime2Dialog_.setLocationToCenter(lndFrame);
        } else {
            lasDivideByGpsTime2Dialog_.initialize();
        }

        lasDivideByGpsTime2Dialog_.setVisible(true);
        // A cancelled dialog returns false so the caller does not start process00.
        if (!lasDivideByGpsTime2Dialog_.isOK())
            return false;


        return true;

    }

    /**
     * Batch path: no license confirmation and no visible dialog. The ini file goes to the
     * constructor on first use, while a reused dialog gets it through updateIni before initialize.
     */
    public void processDialogForBatch(File iniFile, Reportable reportable)
    {
        processCheckLicense();

        String classPath = Util.getClassName();
        LandFrame lndFrame = appMediator.getLandFrame();

        if (lasDivideByGpsTime2Dialog_ == null) {
            lasDivideByGpsTime2Dialog_ = new LASDivideByGpsTime2Dialog(menuName, classPath, iniFile, appMediator);
            lasDivideByGpsTime2Dialog_.initialize(); // バッチコマンドからコールのときはここ
            lasDivideByGpsTime2Dialog_.pack();
            lasDivideByGpsTime2Dialog_.setLocationToCenter(lndFrame);
        } else {
            lasDivideByGpsTime2Dialog_.updateIni(true, iniFile);
            lasDivideByGpsTime2Dialog_.initialize(); // バッチコマンドからコールのときはここ
        }

    }



    /**
     * GPS時間の集計を実行する
     *
     * @param checkInfo
     * @param confirmInfo
     * @param viewRect3d
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d viewRect3d)
    {
        // Returns true even when inputs are missing or saving fails; such problems are only
        // written to landReport.
        process01(checkInfo, confirmInfo, viewRect3d);
        return true;

    }

    public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d viewRect3d )
    {
        // A missing license is reported at level 4, but processing still continues.
        if (!hasLicense)
            landReport.report(4, menuName + " - ライセンスが設定されていません");

        // Both maps are dropped even if processing throws, so no totals leak into the next run.
        try {
            process02(checkInfo, confirmInfo, viewRect3d);
        } finally {
            //HashMapを削除する
            hashMapDataSet_all = null;
            hashMapDataSet_one = null;
        }
    }

    public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d viewRect3d )
    {
        //全体集計用HashMapを生成する
        hashMapDataSet_all = new HashMap();

        try {
            process03(checkInfo, confirmInfo, viewRect3d);
            // A cancel skips the overall CSV, so a partial run writes no run-wide summary.
            if (measureCanceled) //元メソッドでキャンセルされた
                return;

            //全体集計の保存
            if (!hashMapDataSet_all.isEmpty()) {
                // Map values come out in no fixed order; copying them to a DataSet array and
                // sorting puts rows in ascending ID order, e.g. IDs 12, 3, 7 become 3, 7, 12.
                Object[] ary = hashMapDataSet_all.values().toArray();
                DataSet[] dataSet = new DataSet[ary.length];
                System.arraycopy(ary, 0, dataSet, 0, ary.length);
                Arrays.sort(dataSet);

                processSaveCsvAll(dataSet);
            }
        } finally {
            //HashMapを削除する
            hashMapDataSet_all = null;
        }
    }


    public void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d viewRect3d )
    {
        //CSV保存ファイル
        File saveCsvFile = null;
        //１ファイル詳細用保存フォルダ
        String saveCsvOne = lasDivideByGpsTime2Dialog_.getSaveCsvOne();
        // The per-file folder is optional. If it is given but does not exist, it is reported and
        // set to null, so per-file CSVs are skipped while the run-wide totals are still collected.
        if (saveCsvOne != null && saveCsvOne.length() > 0) {
            saveCsvFile = new File(saveCsvOne);
            if (!saveCsvFile.exists()) {
                landReport.report(4, saveCsvFile.getAbsolutePath() + " 出力フォルダがありません");
                saveCsvFile = null;
            }
        }


        //ファイル単位の場合
        if (lasDivideByGpsTime2Dialog_.isFileOrFolderFile()) {
            String openLas = lasDivideByGpsTime2Dialog_.getOpenLas();
            if (openLas == null || openLas.length() == 0) {
                landReport.report(4, "入力ファイルが指定されていません");
                return;
            }

            File file = new File(openLas);
            if (!file.exists()) {
                landReport.report(4, file.getAbsolutePath() + "がありません");
                return;
            }

            // Single-file mode sets no progress counters; only the folder loop below updates them.
            process04(file, saveCsvFile, checkInfo);

        }
        //フォルダ単位の場合
        else {
            String openLas = lasDivideByGpsTime2Dialog_.getOpenLas();
            if (openLas == null || openLas.length() == 0) {
                landReport.report(4, "入力フォルダが指定されていません");
                return;
            }
            File folder = new File(openLas);
            if (!folder.exists()) {
                landReport.report(4, "フォルダ[" + folder + "]がありません");
                return;
            }
            if (!folder.isDirectory()) {
                landReport.report(4, "フォルダ[" + folder + "]はフォルダではありません");
                return;
            }

            //オプションで指定されたlasファイルリストを得る
            File[] lasFile = LASFileUtil.listupLasFiles(folder, landReport);
            // A null or empty list ends the run with a report, and no CSV is written.
            if (lasFile == null || lasFile.length == 0) {
                landReport.report(4, "フォルダ[" + folder + "]に.lasファイルがありません");
                return;
            }

            landReport.report(3, "入力フォルダ " + folder.getAbsolutePath());

            //ファイルループ
            measureCountAll = lasFile.length;
            for (int index = 0; index < lasFile.length; index++) {
                measureCountCurrent = index;
                measureString0 = (index + 1) + " / " + lasFile.length + " " + lasFile[index].getName();

                process04(lasFile[index], saveCsvFile, checkInfo);
                System.gc();

                // Cancellation is checked only between files, so the current file is finished and
                // saved before the loop stops.
                if (measureCanceled) { //キャンセルされた
                    return;
                }
            }
        }

    }

    /**
     * Reads one LAS file into a fresh per-file map while the same points also go into the run-wide
     * map; the per-file CSV is written only when a save folder was given.
     */
    private void process04(File lasFile, File saveCsvFile, CheckInfo checkInfo)
    {
        //１ファイル詳細項目用
        hashMapDataSet_one = new HashMap();

        try {
            LASReader lasReader = new LASReader();
            lasReader.setLasPointProcessable(this);

            LandFrame lndFrame = appMediator.getLandFrame();
            // Passing this as the processable routes the points read to processLasPoint. A failed
            // read is only logged, so the points collected before the failure are still saved
            // below.
            if (!lasReader.readLasFile(lasFile
                    , null
                    , landReport
                    , false
                    , lndFrame)) {
                ErrorLog.println("LASDivideByGpsTime2Action::process30 fail readLasFile");
            }

            // A cancel skips this file's CSV, although its points already counted toward the
            // run-wide map.
            if (measureCanceled) //元メソッドでキャンセルされた
                return;

            //１ファイル詳細の保存
            if (!hashMapDataSet_one.isEmpty()) {
                Object[] ary = hashMapDataSet_one.values().toArray();
                DataSet[] dataSet = new DataSet[ary.length];
                System.arraycopy(ary, 0, dataSet, 0, ary.length);
                Arrays.sort(dataSet);

                //保存フォルダが指定されている場合のみ保存する
                if (saveCsvFile != null) {
                    String bodyName = StringUtil.getBodyName(lasFile.getName());
                    // The CSV takes the LAS file's body name with a .csv extension, inside the
                    // save folder; a file already there is overwritten by FileOutputStream.
                    File saveFile = new File(saveCsvFile, bodyName + ".csv");
                    processSaveCsvOne(dataSet, saveFile);
                }
            }
        } finally {
            //HashMapを削除する
            hashMapDataSet_one = null;
        }
    }

    private void processSaveCsvAll(DataSet[] dataSet)
    {
        String csvFile = lasDivideByGpsTime2Dialog_.getSaveCsvAll();
        // With no overall path set, the aggregated totals are discarded without output.
        if (csvFile == null || csvFile.length() == 0)
            return;

        // The .csv extension is appended when the given name does not already end in it, e.g.
        // "summary" becomes "summary.csv".
        if (!StringUtil.isSameExtension(csvFile, "csv"))
            csvFile += ".csv";
        File file = new File(csvFile);
        boolean isOK = false;

        try (FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                PrintStream ps = new PrintStream(bos);) {
            //レコード行表題
            ps.println("コース" + "," + "開始時間" + "," + "終了時間" + "," + "ポイント数");

            for (int index = 0; index < dataSet.length; index++) {
                int pointSourceID = dataSet[index].pointSourceID;
                double gpsTimeMin = dataSet[index].gpsTimeMin;
                double gpsTimeMax = dataSet[index].gpsTimeMax;
                int countPoint = dataSet[index].getCountPoint();

                String gpsTimeMin_s = LASGpsTimeUtil.getString_hour_minute_second(gpsTimeMin);
                String gpsTimeMax_s = LASGpsTimeUtil.getString_hour_minute_second(gpsTimeMax);

                String str = pointSourceID + "," + gpsTimeMin_s + "," + gpsTimeMax_s + "," + countPoint;
                ps.println(str);
            }

            // PrintStream hides write errors. Closing flushes the buffer, and checkError then
            // surfaces any failure as an IOException so the error report runs instead of the save
            // report.
            ps.close();
            if (ps.checkError())
                throw new IOException();
            // The reported count is the number of rows, one per distinct point source ID.
            landReport.reportSave(file, "コース数=" + Fmt.insertComma(dataSet.length));
            isOK = true;
        } catch (FileNotFoundException e) {
            landReport.report(4, file.getAbsolutePath() + "を保存のため開くことができません");
        } catch (IOException e) {
            landReport.report(4, file.getAbsolutePath() + "保存でエラーが発生しました");
        }

        //エクセルでシートを開く
        if (isOK && lasDivideByGpsTime2Dialog_.isOpenCsvByExcel()) {
            FileFileUtil.openCsvByExel(file);
        }
    }

    /**
     * Writes the same columns as processSaveCsvAll, but times are formatted with the week
     * included, and no Excel option applies.
     */
    private void processSaveCsvOne(DataSet[] dataSet, File saveFile)
    {
        try (FileOutputStream fos = new FileOutputStream(saveFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                PrintStream ps = new PrintStream(bos);) {
            //レコード行表題
            ps.println("コース" + "," + "開始時間" + "," + "終了時間" + "," + "ポイント数");

            for (int index = 0; index < dataSet.length; index++) {
                int pointSourceID = dataSet[index].pointSourceID;
                double gpsTimeMin = dataSet[index].gpsTimeMin;
                double gpsTimeMax = dataSet[index].gpsTimeMax;
                int countPoint = dataSet[index].getCountPoint();

                // GPStime から convert
                String gpsTimeMin_s = LASGpsTimeUtil.getString_week_hour_minute_second(gpsTimeMin);
                String gpsTimeMax_s = LASGpsTimeUtil.getString_week_hour_minute_second(gpsTimeMax);

                String str = pointSourceID + "," + gpsTimeMin_s + "," + gpsTimeMax_s + "," + countPoint;
                ps.println(str);
            }

            ps.close();
            if (ps.checkError())
                throw new IOException();
            landReport.reportSave(saveFile, "コース数=" + Fmt.insertComma(dataSet.length));
        } catch (FileNotFoundException e) {
            landReport.report(4, saveFile.getAbsolutePath() + "を保存のため開くことができません");
        } catch (IOException e) {
            landReport.report(4, saveFile.getAbsolutePath() + "保存でエラーが発生しました");
        }

    }

    /**
     * Called for each point handed over by the reader. It updates both maps, so it assumes both
     * are non-null, which is true only while process04 runs inside process02.
     */
    @Override
    public void processLasPoint(LASPoint lasPoint)
    {
        int pointSourceID = lasPoint.getPointSourceID();
        double gpsTimes = lasPoint.getGPSTimes();

        //全体用HashMapの更新
        String key = Integer.toString(pointSourceID);
        DataSet dataSet = (DataSet) hashMapDataSet_all.get(key);
        if (dataSet != null) {
            dataSet.updateGpsTime(gpsTimes);
        } else {
            // The first point of an ID starts its range at its own GPS time with a count of 1.
            dataSet = new DataSet(pointSourceID, gpsTimes);
            hashMapDataSet_all.put(key, dataSet);
        }

        //１ファイル用HashMapの更新
        dataSet = (DataSet) hashMapDataSet_one.get(key);
        if (dataSet != null) {
            dataSet.updateGpsTime(gpsTimes);
        } else {
            dataSet = new DataSet(pointSourceID, gpsTimes);
            hashMapDataSet_one.put(key, dataSet);
        }
    }

    // ポイントソースIDごとのGPS時間範囲とポイント数
    private class DataSet implements Comparable
    {
        final int pointSourceID;
        double gpsTimeMin;
        double gpsTimeMax;
        private int countPoint;

        DataSet(int pointSourceID, double gpsTime)
        {
            this.pointSourceID = pointSourceID;
            gpsTimeMin = gpsTime;
            gpsTimeMax = gpsTime;
            countPoint = 1;
        }

        /**
         * Widens the range and counts the point, e.g. min 100.5, max 100.5, count 1 plus time 99.0
         * gives min 99.0, max 100.5, count 2.
         */
        void updateGpsTime(double gpsTime)
        {
            if (gpsTime < gpsTimeMin)
                gpsTimeMin = gpsTime;
            if (gpsTime > gpsTimeMax)
                gpsTimeMax = gpsTime;
            countPoint++;
        }

        int getCountPoint()
        {
            return countPoint;
        }

        // Comparable
        @Override
        public int compareTo(Object obj)
        {
            DataSet other = (DataSet) obj;
            // A negative, zero or positive result orders the smaller ID first.
            return pointSourceID - other.pointSourceID;
        }
    }
}
