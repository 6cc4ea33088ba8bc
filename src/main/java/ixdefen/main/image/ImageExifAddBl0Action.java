/*
 * Writes GPS position, elevation and shooting direction into the EXIF of JPEG files and can also
 * save a KML marker per photo. processDialog or processDialogForBatch prepares the shared dialog
 * that holds the paths; process00 then runs process01 to process04 in turn: a license note and
 * library load, checks on the input and output paths, reading the text log into a map keyed by
 * file name, and a loop over the folder's JPEG files that handles each one with a matching row.
 * Problems are sent to landReport, after which the file is skipped or the run stops.
 */
package ixdefen.main.image;

import java.io.File;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.exif.ExifUpdateUtil;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.SystemUtil;
import ixdefen.util.Util;

/**
 * ImageExifAddBl0Action.java
 * 写真EXIFをセットアクション
 */
public class ImageExifAddBl0Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;

    // メニュー名
    private static final String MENU_NAME = "写真EXIFに緯度経度をセット";
    
    // 1秒間の角度
    private static final double KML_LINE_LENGTH = 1.0 / 60.0 / 60.0;

    /**
     * 写真EXIFをセットダイアログ
     */
    private ImageExifAddBl0Dialog imageExifAddBl0Dialog;

	/**
	 * コンストラクタ 
	 */
	public ImageExifAddBl0Action(boolean useMarker, AppMediator appMediator) {
		super(ImageExifAddBl0Action.MENU_NAME, useMarker, appMediator);
	}
	
	/**
	 * ライセンスがあるかどうかのチェック
	 */
	private void processCheckLicense() {
		
		// ライセンスがあるかをチェック
		if (AppOpt.isLicenseOK()) {
			// This method only sets the flag and never clears it.
			super.hasLicense = true;
		}
	}
	
	/**
	 * ダイアログを表示
	 */
	public boolean processDialog() {
		
		// ライセンスがあるかをチェック
		processCheckLicense();
		
		// ライセンスがない場合ダイアログで注意
		if (!super.hasLicense) {
		    // Without a license the user must confirm before going on; declining ends the action
		    // before the dialog appears.
		    boolean isOK = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部改変します");
		    if (!isOK) {
		        return false;
		    }
		}

		// 現在のプロセス名
        String classNameAction = Util.getClassName();
        
        // 親フレーム
        LandFrame parent = this.appMediator.getLandFrame();

        // 写真EXIFをセットダイアログを作成
        if (this.imageExifAddBl0Dialog == null) {
        	// The dialog is built, packed and centered only once; later calls re-initialize the
        	// same instance, and process02 and processOpenTxt read their paths from it, so a
        	// dialog must exist before process00 runs.
        	this.imageExifAddBl0Dialog = new ImageExifAddBl0Dialog(MENU_NAME, classNameAction, null, this.appMediator);
            this.imageExifAddBl0Dialog.initialize();
            this.imageExifAddBl0Dialog.pack();
            this.imageExifAddBl0Dialog.setLocationToCenter(parent);
        } else {
        	this.imageExifAddBl0Dialog.initialize();
        }

        // ダイアログを表示
        this.imageExifAddBl0Dialog.setVisible(true);
        // isOK is read after setVisible returns; false cancels the action.
        boolean ok = this.imageExifAddBl0Dialog.isOK();

        // キャンセルならばなにもしない
        if (!ok) {
            return false;
        }
        return true;
	}

    /**
     * ダイアログを表示
     */
    public void processDialogForBatch(File fileIni, Reportable landReport) {

        // ライセンスがあるかをチェック
        processCheckLicense();
        
        // 現在のプロセス名
        String classNameAction = Util.getClassName();
        
        // 親フレーム
        LandFrame parent = this.appMediator.getLandFrame();
        
        // 写真EXIFをセットダイアログを作成
        if (this.imageExifAddBl0Dialog == null) {
            this.imageExifAddBl0Dialog = new ImageExifAddBl0Dialog(MENU_NAME, classNameAction, fileIni, this.appMediator);
            this.imageExifAddBl0Dialog.initialize();
            this.imageExifAddBl0Dialog.pack();
            this.imageExifAddBl0Dialog.setLocationToCenter(parent);
        } else {
            // For batch runs the existing dialog is reloaded from the given ini file and never
            // shown, so no user confirmation takes place.
            this.imageExifAddBl0Dialog.updateIni(true, fileIni);
            this.imageExifAddBl0Dialog.initialize();
        }
    }
	
	/**
     * 処理呼出
     */
    public boolean process00(CheckInfo chkInfo1, CheckInfo chkInfo2,
            GeoStateEdit geoStateEdit) {

        // The check-info and edit arguments are not used; the call returns true in every case, and
        // failures show up only in the report.
        process01();
        return true;
    }

    /**
     * 前準備
     */
    private void process01() {

        // ライセンスがあるかをチェック
        if (!super.hasLicense) {
            // Without a license the run still goes on; the note is only reported, and the imaging
            // library is loaded next, before any EXIF write.
            super.landReport.report(
                    4,
                    super.menuName + " - ライセンスが設定されていません");
        }

        // 外部ライブラリの読み込み
        SystemUtil.loadLibraly("commons-imaging-1.0-20140718.072703-11.jar",
                "org.apache.commons.imaging.ImageReadException");

        // ファイル指定
        process02();
    }
	
	/**
	 * ファイル指定
	 */
	private void process02() {

        // 入力ファイル
        String openJpg = this.imageExifAddBl0Dialog.getOpenJpg();
        // The input path must be set and must exist; it is scanned as a folder, and if either
        // check fails the run ends.
        if (openJpg == null || openJpg.length() == 0) {
            this.landReport.report(4, "入力ファイルが指定されていません");
            return;
        }
        File openJpgDir = new File(openJpg);
        if (!openJpgDir.exists()) {
            this.landReport.report(4, openJpg + " ファイルがありません");
            return;
        }

        // 保存先フォルダ
        File saveJpgDir = null;
        String saveJpg = this.imageExifAddBl0Dialog.getSaveJpg();
        // An output folder that is empty, missing or not a directory is reported and left null,
        // which turns off JPEG output while KML output can still run; with both null each file is
        // looked up but nothing is written.
        if (saveJpg != null && saveJpg.length() > 0) {
            saveJpgDir = new File(saveJpg);
            if (saveJpgDir.exists()) {
                if (!saveJpgDir.isDirectory()) {
                    super.landReport.report(
                            4,
                            saveJpgDir.getAbsolutePath() + " フォルダではありません");
                    saveJpgDir = null;
                }
            } else {
                super.landReport.report(
                        4,
                        saveJpgDir.getAbsolutePath() + " フォルダがありません");
                saveJpgDir = null;
            }
        }

        // 保存先フォルダ（KML）
        File saveKmlDir = null;
        String saveKml = this.imageExifAddBl0Dialog.getSaveKml();
        if (saveKml != null && saveKml.length() > 0) {
            saveKmlDir = new File(saveKml);
            if (saveKmlDir.exists()) {
                if (!saveKmlDir.isDirectory()) {
                    super.landReport.report(
                            4,
                            saveKmlDir.getAbsolutePath() + " フォルダではありません");
                    saveKmlDir = null;
                }
            } else {
                super.landReport.report(
                        4,
                        saveKmlDir.getAbsolutePath() + " フォルダがありません");
                saveKmlDir = null;
            }
        }

        // メイン処理
        process03(openJpgDir, saveJpgDir, saveKmlDir);

        // 自動的に結果表示
        this.appMediator.showReportLastRow();
    }

    /**
     * メイン処理
     */
    private void process03(File openJpgDir, File saveJpgDir, File saveKmlDir) {

        File[] files = ImageFileUtil.listupImageFiles("jpg", openJpgDir, this.landReport);
        // A null list is reported as no .jpg in the folder and ends the run.
        if (files == null) {
            this.landReport.report(
                    4,
                    openJpgDir.getAbsolutePath() + "に.jpgがありません");
            return;
        }

        // 表を読み込む
        HashMap<String, DataSet> dataMap = processOpenTxt();
        // The log is read once before the loop; null means it was missing or held no valid rows,
        // already reported.
        if (dataMap == null) {
            return;
        }

        // 計測開始
        measureCountAll = files.length;
        for (int i = 0; i < files.length; i++) {

            // 計測中
            measureCountCurrent = i;
            // The total, current index and current file name are kept in inherited measurement
            // fields, updated before each file.
            measureString0 = files[i].getName();

            String jpgName = files[i].getName();
            // Lookup is by exact, case-sensitive file name with extension, so a log row for
            // IMG_1.JPG does not match img_1.jpg.
            DataSet data = dataMap.get(jpgName);
            if (data == null) {
                this.landReport.report(
                        4,
                        "「" + jpgName + "」の設定がログのテキストファイルにありません");
                // A JPEG with no log row is reported and skipped; the other files still run.
                continue;
            }

            process04(files[i], data, saveJpgDir, saveKmlDir);

            // Cancellation is checked after each file, so the file in progress finishes before the
            // loop stops.
            if (measureCanceled) {
                return;
            }
        }
    }

    /**
     * 1つの画像ファイル処理
     */
    private void process04(File openJpgFile, DataSet data, File saveJpgDir,
            File saveKmlDir) {

        // These EXIF fields are passed as null; only position, elevation and azimuth come from the
        // log row.
        Integer m_Day = null;
        String m_UniqueID = null;
        String m_NorthSouth = null;
        Double m_CompassDirection = null;
        Short m_CompassNumber = null;
        
        // 経緯度指定
        double m_V = data.getDegreeB();
        // Latitude comes from column 1 and longitude from column 2 of the log row.
        double m_U = data.getDegreeL();

        // 標高指定
        double m_H = data.getElevation();

        // 撮影方向
        double m_CompassAzimuth = data.getAzimuthDegree();

        // JPEG更新
        if (saveJpgDir != null) {

            // The output keeps the input file name inside the output folder.
            File saveFile = new File(saveJpgDir, openJpgFile.getName());

            boolean success = ExifUpdateUtil.setExifGPSTag(openJpgFile, m_Day,
                    m_UniqueID, m_NorthSouth, m_CompassDirection, m_CompassNumber, m_V, m_U,
                    Double.valueOf(m_H), Double.valueOf(m_CompassAzimuth), saveFile);

            // Open and save are reported only when the EXIF write succeeded.
            if (success) {
                this.landReport.reportOpen(saveFile);
                this.landReport.reportSave(saveFile);
            }
        }
        
        // KML保存
        if (saveKmlDir != null) {

            String poiString = openJpgFile.getName();
            String kmlName = StringUtil.getBodyName(openJpgFile.getName());
            // The KML name is the photo's body name plus .kml.
            File saveKmlFile = new File(saveKmlDir, kmlName + ".kml");

            // 経度・緯度・標高の点
            Point3d point = new Point3d(m_U, m_V, m_H);
            // The line runs from the photo point toward the shooting direction: the compass
            // azimuth, clockwise from north, becomes an angle counter-clockwise from east as 90
            // minus azimuth, and the end lies one arc-second (1/3600°, about 0.000278) away at the
            // same elevation; azimuth 0 gives 90° and moves only latitude by 0.000278, azimuth 45
            // adds about 0.000196 to both.
            Polyline3d line = new Polyline3d(2);
            // The point holds longitude, latitude, elevation, so x is longitude and y latitude,
            // matching KML coordinate order.
            line.add(point.x, point.y, point.z);

            // 北基準の方位角を東基準の角度に変換
            double degreeDouble = Math.toRadians(90.0 - m_CompassAzimuth);

            // 撮影方向への線の終点
            line.add(point.x + KML_LINE_LENGTH * Math.cos(degreeDouble), point.y
                    + KML_LINE_LENGTH * Math.sin(degreeDouble), point.z);

            // 追加座標
            Object[] addGeo = new Object[] { point, line };

            // KMLファイルに保存
            KMLSaveUtil.saveKmlFile(poiString,
                    addGeo, 0, saveKmlFile,
                    this.landReport, super.hasLicense);
        }
    }

    /**
     * 設定テキストファイルを読み込む
     */
    private HashMap<String, DataSet> processOpenTxt() {

        // ログのテキストファイル
        String openTxt = this.imageExifAddBl0Dialog.getOpenTxt();
        if (openTxt == null || openTxt.length() == 0) {
            this.landReport.report(4, "ログのテキストファイルが指定されていません");
            return null;
        }
        File openTxtFile = new File(openTxt);
        if (!openTxtFile.exists()) {
            this.landReport.report(4, "ログのテキストファイル「" + openTxtFile.getAbsolutePath() + "」がありません");
            return null;
        }

        // 読み込み開始
        CSVData csv = new CSVData();
        // A failed read ends the lookup with null, with no further report here.
        if (!csv.readCsvFile(openTxtFile.getAbsolutePath(), openTxtFile.getName(), this.landReport)) {
            return null;
        }

        int rowSize = csv.getRowCount();
        if (rowSize <= 0) {
            this.landReport.report(4, openTxtFile.getAbsolutePath() + " 行数がゼロです");
            return null;
        }

        // Sized to the row count, the upper bound on entries.
        HashMap<String, DataSet> dataMap = new HashMap<String, DataSet>(rowSize);

        for (int i = 0; i < rowSize; i++) {

            // Rows with fewer than two columns are skipped before the row array is fetched.
            if (csv.getColumnCount(i) < 2) {
                continue;
            }

            String[] stringRow = csv.getString(i);
            // Each usable row needs at least seven columns because the azimuth is read from column
            // 6; shorter rows and blank names are skipped without a report.
            if (stringRow.length < 7) {
                continue;
            }

            String name = stringRow[0];
            if (name == null || name.length() == 0) {
                continue;
            }

            DataSet data = new DataSet(stringRow);
            // When a name repeats, the first row is kept and each later one is reported and
            // ignored.
            if (dataMap.containsKey(name)) {
                this.landReport.report(4,
                        "ログのテキストファイル「" + openTxtFile.getAbsolutePath() + "」の1列目「" + name + "」が重複しています");
                continue;
            }

            dataMap.put(name, data);
        }

        if (dataMap.isEmpty()) {
            this.landReport.report(4,
                    "ログのテキストファイル「" + openTxtFile.getAbsolutePath() + "」に有効な設定がありません");
            return null;
        }

        // The count reported is the number of kept entries, not of rows read.
        this.landReport.reportOpen(openTxtFile, "行数=" + Fmt.insertComma(dataMap.size()));
        return dataMap;
    }

    /**
     * 1つの座標データ
     */
    private class DataSet implements Comparable {

        // ファイル名ソート用
        String stringFileName;

        // 1行分の文字列
        private String[] stringRow;

        /**
         * コンストラクタ
         */
        DataSet(String[] stringRow) {
            this.stringRow = stringRow;
            // The first column is kept apart as the key for compareTo.
            this.stringFileName = stringRow[0];
        }

        /**
         * 緯度
         */
        double getDegreeB() {
            // Each getter parses its column again on every call; columns 4 and 5 are never read.
            return StringUtil.parseDouble(this.stringRow[1]);
        }

        /**
         * 経度
         */
        double getDegreeL() {
            return StringUtil.parseDouble(this.stringRow[2]);
        }

        /**
         * 標高
         */
        double getElevation() {
            return StringUtil.parseDouble(this.stringRow[3]);
        }

        /**
         * 撮影向き
         */
        double getAzimuthDegree() {
            return StringUtil.parseDouble(this.stringRow[6]);
        }

        /**
         * 比較
         * <pre>
         * ファイル名で比較する
         * </pre>
         */
        public int compareTo(Object src) {
            DataSet srcDb = (DataSet) src;
            // Orders by the first-column name with String.compareTo, which is case-sensitive.
            return this.stringFileName.compareTo(srcDb.stringFileName);
        }
    }
}
