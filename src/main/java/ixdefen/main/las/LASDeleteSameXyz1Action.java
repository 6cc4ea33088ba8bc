/*
 * Splits the points of one or more LAS files into two output LAS files, depending on whether each
 * point matches a reference point cloud read from CSV, TXT or DAT files. The dialog-driven entry
 * points create or refresh the options dialog. The run then passes from process00 through
 * process01 and process02, which validate the options and resolve the files, to process03.
 * process03 builds one PointChecker from the reference points and calls process04 per LAS file.
 * process04 sorts every point into a kept list and a matched list and hands each non-empty list to
 * processSaveLas. Every processing step reads its options from the shared dialog field, so a
 * dialog method must have run first.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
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

public class LASDeleteSameXyz1Action extends WelraTroAction {
    private static final long   serialVersionUID         = 1L;
    private static final String MENU_NAME                = "LASの同じXYZ点を削除(参照はCSV)";
    /**
     * Created lazily by processDialog or processDialogForBatch and reused afterwards; process02
     * through processSaveLas dereference it without a null check.
     */
    private LASDeleteSameXyz1Dialog lasDeleteSameXyz1Dialog   = null;

    public LASDeleteSameXyz1Action(boolean isContextMenu, AppMediator appMediator) {
        super(MENU_NAME, isContextMenu, appMediator);
    }

    /**
     * ライセンスの有無を判定する
     */
    private void processCheckLicense() {
        // Either check can only switch hasLicense on; nothing here resets it to false.
        if (OptOpt.optionAerotech()) {
            super.hasLicense = true; //ライセンスをもっているものと同じ扱い
        }
        if (AppOpt.isLicenseOK()) {
            super.hasLicense = true; //ライセンスをもっているものと同じ扱い
        }
    }

    /* ダイアログの処理開始 */
    @Override
    public boolean processDialog() {
        processCheckLicense();
        // Without a license the user must confirm first; declining returns false before any dialog
        // is built.
        if (!hasLicense) {
            /* ライセンスを持っていない場合 */
            String          title   = MENU_NAME;
            String          message = "ライセンスが設定されていないので、一部のデータが保存されません";
            if (appMediator.showConfirmDialog(title, message)==false) {
                return false;
            }
        }

        String        className   = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // Only the first call builds, packs and centers the dialog; later calls just re-initialize
        // it, keeping its size and position.
        if (lasDeleteSameXyz1Dialog == null) {
            /* インスタンス変数が存在しないとき */
            lasDeleteSameXyz1Dialog = new LASDeleteSameXyz1Dialog(MENU_NAME, className, null, appMediator);
            lasDeleteSameXyz1Dialog.initialize();
            lasDeleteSameXyz1Dialog.pack();
            lasDeleteSameXyz1Dialog.setLocationToCenter(landFrame);
        } else {
            /* インスタンス変数が存在する場合 */
            lasDeleteSameXyz1Dialog.initialize();
        }

        lasDeleteSameXyz1Dialog.setVisible(true);
        // A not-OK result from the dialog, such as cancel, makes this return false so that no
        // processing follows.
        if (!lasDeleteSameXyz1Dialog.isOK()) {
            /* 「キャンセル」ボタン処理の場合 */
            return false;
        }
        return true;
    }

    /**
     * バッチ処理、ダイアログ処理
     */
    public void processDialogForBatch(File dataFile, Reportable report) {
        processCheckLicense();
        String        className   = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if (lasDeleteSameXyz1Dialog == null) {
            /* インスタンス変数が存在しないとき */
            lasDeleteSameXyz1Dialog = new LASDeleteSameXyz1Dialog(MENU_NAME, className, dataFile, this.appMediator);
            lasDeleteSameXyz1Dialog.initialize();
            lasDeleteSameXyz1Dialog.pack();
            lasDeleteSameXyz1Dialog.setLocationToCenter(landFrame);
        } else {
            /* インスタンス変数が存在する場合 */
            lasDeleteSameXyz1Dialog.updateIni(true, dataFile);
            lasDeleteSameXyz1Dialog.initialize();
        }
    }

    /**
     * 計測処理を開始する
     */
    @Override
    public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
        // Returns true even when process02 stops early on invalid options.
        process01(checkInfo0, checkInfo1, rect3d);
        return true;
    }

    /**
     * ライセンスを確認してから処理する
     */
    public void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
        //0.ここで,ライセンスを保有しているか判断する
        if (hasLicense==false) {
            /* ライセンスがないとき */
            String message = menuName + " - ライセンスが設定されていません";
            // A missing license is only reported; hasLicense is later passed to LASWriter, which
            // decides what is written.
            landReport.report(4, message); //ライセンスがなくても処理は続ける
        }

        process02(checkInfo0, checkInfo1, rect3d);
        return;
    }

    /**
     * オプションの点検をする
     */
    public void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d00) {
        //1.オプションの処理をする
        boolean isProcessDeleteSame = lasDeleteSameXyz1Dialog.isProcessDeleteSame();
        boolean isProcessDeleteSphere = lasDeleteSameXyz1Dialog.isProcessDeleteSphere();

        landReport.report(3, "同一XYZ座標のポイントを削除 = " + isProcessDeleteSame);
        landReport.report(3, "球内のポイントを削除 = " + isProcessDeleteSphere);
        // The radius is read and checked only when sphere deletion is enabled; a value of zero or
        // below ends the whole run.
        double sphereRadius = 0.0;
        if (isProcessDeleteSphere) {
            sphereRadius = lasDeleteSameXyz1Dialog.getSphereRadius();
            if (sphereRadius <= 0.0) {
                String message = "ダイアログで指定されている半径が" + sphereRadius + "です";
                landReport.report(4, message); //概略を表示して終了
                return;
            }
            landReport.report(3, "球の半径 = " + sphereRadius);
        }

        //2.ここで処理する対象を調べる
        boolean isFileOrFolderFile = lasDeleteSameXyz1Dialog.isFileOrFolderFile();
        String lasTarget = lasDeleteSameXyz1Dialog.getOpenLasTarget();
        // A null or empty target path ends the run before any file is touched.
        if ((lasTarget == null) || (lasTarget.length() == 0)) {
            String message = "対象のLASファイルが指定されていません";
            landReport.report(4, message); //概略を表示して終了
            return;
        }

        File[] lasFiles = null; //LASファイルの配列
        // The same file-or-folder flag governs both the LAS target and the reference path, so both
        // are single files or both are folders.
        if (isFileOrFolderFile) {
            /* 対象がファイルの場合　*/
            lasFiles = new File[1]; //ファイルが一つの配列が作られる
            lasFiles[0] = new File(lasTarget);
            if (lasFiles[0].exists() == false) {
                landReport.report(4, lasFiles[0].getAbsolutePath() + "がありません"); //概略を表示して終了
                return;
            }

        } else {
            /* 対象がフォルダの場合　*/
            File folder = new File(lasTarget);
            if (folder.exists() == false) {
                landReport.report(4, folder.getAbsolutePath() + "がありません"); //概略を表示して終了
                return;
            }
            // A null result from the listing ends the run with no further report here.
            lasFiles = LASFileUtil.listupLasFiles(folder, landReport);
            if (lasFiles == null) {
                return;
            }
        }



        //3.参照するCSVファイルを決める
        String fileName = lasDeleteSameXyz1Dialog.getOpenCsvRefer();
        if ((fileName == null) || (fileName.length() == 0)) {
            String message = "参照のCSVファイルが指定されていません";
            landReport.report(4, message); //概略を表示して終了
            return;
        }

        File[] targetFiles = null; //参照ファイルの配列
        if (isFileOrFolderFile) {
            /* 対象がファイルの場合　*/
            targetFiles = new File[1]; //ファイルが一つの配列が作られる
            // In single-file mode the reference file is used whatever its extension; the format
            // flags below apply only to folders.
            targetFiles[0] = new File(fileName);
            if (targetFiles[0].exists() == false) {
                landReport.report(4, targetFiles[0].getAbsolutePath() + "がありません"); //概略を表示して終了
                return;
            }

        } else {
            /* 対象がフォルダの場合　*/
            File folderRefer = new File(fileName);
            if (folderRefer.exists() == false) {
                landReport.report(4, folderRefer.getAbsolutePath() + "がありません"); //概略を表示して終了
                return;
            }
            File[] files = folderRefer.listFiles();
            if ((files == null) || (files.length == 0)) {
                landReport.report(4, folderRefer.getAbsolutePath() + " このフォルダにファイルがありません"); //概略を表示して終了
                return;
            }

            // The default is csv. The flags are tested in the order csv, txt, dat, so the last
            // true one wins; with txt and dat both set, only .dat files are read.
            String ext = "csv";
            if (lasDeleteSameXyz1Dialog.isFormatCsv()) {
                ext = "csv";
            }
            if (lasDeleteSameXyz1Dialog.isFormatTxt()) {
                ext = "txt";
            }
            if (lasDeleteSameXyz1Dialog.isFormatDat()) {
                ext = "dat";
            }
            ArrayList<File> fileAl = new ArrayList<File>(files.length);
            for (int i=0; i<files.length; i++) {
                if (StringUtil.isSameExtension(files[i].getName(), ext)) {
                    //一致する場合だけ
                    fileAl.add(files[i]);
                }
            }
            if (fileAl.isEmpty()) {
                landReport.report(4, folderRefer.getAbsolutePath() + " このフォルダには拡張子" + ext + "のファイルがありません"); //概略を表示して終了
                return;
            }
            // toArray returns Object[], so the entries are copied one by one into a typed File[]
            // with System.arraycopy.
            Object[] obArray = fileAl.toArray();
            targetFiles = new File[obArray.length];
            System.arraycopy(obArray, 0, targetFiles, 0, obArray.length);
        }

        //4.ここで保存のフォルダーを決める
        File    saveFolder01  = null;  // saveFolder0を取得しただけでは、実際にあるかどうかわからない、だからここで決める
        String  filePath = lasDeleteSameXyz1Dialog.getSaveLas0();
        if ((filePath != null) && (filePath.length()>0)) {
            saveFolder01 = new File(filePath);
            if (saveFolder01.exists()==false) {
                String message = saveFolder01.getAbsolutePath() + " lasの保存フォルダがありまえん";
                landReport.report(4, message);
            }
        }

        // Folder for the matched points (arrayList1 in process04); saveFolder01 receives the
        // points that remain.
        File saveFolder11 = null;
        String filePath1 = lasDeleteSameXyz1Dialog.getSaveLas1();
        if ((filePath1 != null) && (filePath1.length()>0)) {
            saveFolder11 = new File(filePath1);
            if (saveFolder11.exists()==false) {
                String message = saveFolder11.getAbsolutePath() + " lasの保存フォルダがありまえん ";
                landReport.report(4, message);
            }
        }

        process03(lasFiles, targetFiles, saveFolder01, saveFolder11, checkInfo0, checkInfo1);
    }


    /**
     * Point3sを読み込む、包含処理を保存する
     *
     * @param allFiles      LASファイルを全て格納している
     * @param target1s      CSV 点群
     * @param saveFolder01  LAS 保存フォルダ
     * @param saveFolder11  LAS 保存フォルダ
     */
    public void process03(File[] allFiles, File[] target1s, File saveFolder01, File saveFolder11, CheckInfo checkInfo0, CheckInfo checkInfo1) {
        //3.先に参照点群を読み込む
        int headerLines = lasDeleteSameXyz1Dialog.getHeaderRow();
        // All reference files are read into one Point3s array using the dialog's X, Y and Z column
        // indices and the number of header rows to skip; a null result is logged and nothing is
        // processed.
        Point3s[] target00s = TXTReadPointUtil.readPointFile0(target1s, lasDeleteSameXyz1Dialog.getColumnIndexXYX(),
                lasDeleteSameXyz1Dialog.getColumnIndexXYY(), lasDeleteSameXyz1Dialog.getColumnIndexXYZ(), true, 0.0,
                headerLines, this, appMediator, landReport);
        if (target00s == null) {
            ErrorLog.println("LASDeleteSameXyz1Action::process03 point3s is null");
            return;
        }

        //4.ポイント検索を高速に行えるように実装する
        PointChecker pointChecker = PointCheckerUtil.createPointChecker(target00s);

        //5.全体的な範囲を登録する
        Rect3d rect3d = pointChecker.getRect3d();
        // The reference extent is drawn in checkInfo0 with the fixed id 1, only when the checker
        // can supply a bounding box.
        if (rect3d != null) {
            Polyline3d polyline3d = rect3d.createPolyline3dBox1();
            Point3d rectPoint3d = rect3d.createPoint3d();
            checkInfo0.addInfo(1, "参照のCSV全体の範囲", polyline3d, rectPoint3d, polyline3d);
        }

        // Progress fields: measureCountAll is the file count and measureCountCurrent the
        // zero-based index. The text is one-based, for example "2 / 5 <path>" for i=1 with five
        // files.
        this.measureCountAll = allFiles.length;              //全対象ファイルの数値を格納する
        for (int i=0; i<allFiles.length; i++) {
            this.measureCountCurrent = i;                 //current （現在の計測された数値）
            this.measureString0 = (i+1) + " / " + allFiles.length + " " + allFiles[i].getAbsolutePath();
            process04(allFiles[i], pointChecker, saveFolder01, saveFolder11, checkInfo0, checkInfo1);
        }
    }

    /**
     * LASを処理する
     * @param saveFolder01  LAS 保存フォルダ
     * @param saveFolder11  LAS 保存フォルダ
     */
    public void process04(File fileLas, PointChecker pointChecker, File saveFolder01, File saveFolder11, CheckInfo checkInfo0, CheckInfo checkInfo1) {
        //1.ファイルを読み込む
        boolean    isReportQuestion = false;
        // An unreadable file is logged and skipped, and the loop in process03 continues with the
        // next file.
        LASData lasData           = LASReaderUtil.readLasFile(fileLas, null, landReport, isReportQuestion, appMediator.getLandFrame());
        if (lasData == null) {
            Chk.wrt("LASMergeLasToLasAction::process04 for " + fileLas.getAbsolutePath());
            return;
        }
        Rect3d  lasRect3d  = lasData.getRect3d();
        if (lasRect3d != null) {
            /* 有効なときだけaddする */
            Polyline3d polyline3d   = lasRect3d.createPolyline3dBox1();
            Point3d rectPoint3d = lasRect3d.createPoint3d();
            // consecutiveConfirm is not reset here, so ids in checkInfo1 keep increasing across
            // the files of one run, one per file with a valid extent.
            consecutiveConfirm++;
            String fileName = fileLas.getName();
            checkInfo1.addInfo(consecutiveConfirm, "対象のLASの範囲 " + fileName, polyline3d, rectPoint3d, polyline3d);
        }

        //2.項目を変数に入れる
        boolean isProcessDeleteSame = lasDeleteSameXyz1Dialog.isProcessDeleteSame();
        boolean isProcessDeleteSphere = lasDeleteSameXyz1Dialog.isProcessDeleteSphere();
        double sphereRadius = 0.0;
        if (isProcessDeleteSphere) {
            sphereRadius = lasDeleteSameXyz1Dialog.getSphereRadius();
        }

        LASPoint[] lasPoints  = lasData.getLasPoint();
        // Both lists are presized to the full point count. arrayList0 collects points that remain
        // and arrayList1 collects matched points.
        ArrayList<LASPoint> arrayList0 = new ArrayList<LASPoint>(lasPoints.length);
        ArrayList<LASPoint> arrayList1 = new ArrayList<LASPoint>(lasPoints.length);
        for (int i=0; i<lasPoints.length; i++) {
            // An exact XYZ match goes to arrayList1 whatever the options are.
            Point3s matchedPoint = pointChecker.searchPoint(lasPoints[i].x, lasPoints[i].y, lasPoints[i].z);
            if (matchedPoint!=null) {
                //完全点合致の点を登録する
                arrayList1.add(lasPoints[i]);
            } else {
                // When same-XYZ deletion is on, every non-exact point is kept and the sphere test
                // is never run, even if sphere deletion is also on.
                if (isProcessDeleteSame) {
                    //追加する
                    arrayList0.add(lasPoints[i]);

                } else if (isProcessDeleteSphere) {
                    //球内にあるか調べる
                    boolean isInSphere = pointChecker.isInSphere(lasPoints[i].x, lasPoints[i].y, lasPoints[i].z, sphereRadius, true);
                    if (isInSphere) {
                        //球内にある場合
                        arrayList1.add(lasPoints[i]);
                    } else {
                        //球の範囲にない場合、残す
                        arrayList0.add(lasPoints[i]);
                    }

                } else {
                    // With both options off, non-matching points go to neither list and so appear
                    // in neither output file.
                    ErrorLog.println("LASDeleteSameXyz1Action::process04 unknown");
                }
            }

        }
        Chk.wrt("LASMergeLasToLasAction::process04 arrayList0.size = " + Fmt.insertComma(arrayList0.size()));
        Chk.wrt("LASMergeLasToLasAction::process04 arrayList1.size = " + Fmt.insertComma(arrayList1.size()));

        //3.ファイルを保存する
        if ((saveFolder01 != null) && (!arrayList0.isEmpty())) {
            lasPoints = LASPointUtil.systemArraycopy(arrayList0);
            File saveFile = new File(saveFolder01, fileLas.getName());
            String sameString = "点数=" + Fmt.insertComma(lasPoints.length);
            // The source header is reused for the smaller point set; the point count appears only
            // in the report text.
            processSaveLas(lasPoints, lasData.getLasHeader(), saveFile, sameString);
        }
        if ((saveFolder11 != null) && (!arrayList1.isEmpty())) {
            lasPoints = LASPointUtil.systemArraycopy(arrayList1);
            File saveFile = new File(saveFolder11, fileLas.getName());
            String sameString = "点数=" + Fmt.insertComma(lasPoints.length);
            processSaveLas(lasPoints, lasData.getLasHeader(), saveFile, sameString);
        }

    }


    /**
     * LASを保存する
     */
    private void processSaveLas(LASPoint[] lasPoints, LASHeader header, File saveFile, String sameString) {
        //0.保存する前に条件を受け取る
        byte[] generationSoftware = null;
        // The generation-software bytes are copied only when the dialog option is set; otherwise
        // null is passed to the writer.
        if (lasDeleteSameXyz1Dialog.isGenerationSoftwareOpen()) {
            generationSoftware = header.getGenerationSoftware0();
        }

        long numberOfVariableLengthRecords = 0L;
        byte[] variableLengthRecord = null;
        // The variable-length record count and data are taken unchanged from the source header,
        // together with its point data format id.
        numberOfVariableLengthRecords = header.getNumberOfVariableLengthRecords();
        variableLengthRecord = header.getVariableLengthRecord();
        int pointDataFormatID1 = header.getPointDataFormatID1();

        //1.ファイル保存する
        measureString0 = "保存 " + saveFile.getAbsolutePath();
        LASWriter lasWriter = new LASWriter();
        // Only a positive result is reported as saved. showReportLastRow runs in either case so
        // the report view scrolls to its latest line.
        int result = lasWriter.saveLasFile1(header, lasPoints, generationSoftware, numberOfVariableLengthRecords, pointDataFormatID1, variableLengthRecord, saveFile, hasLicense, this);
        if (result > 0) {
            //保存できる場合
            landReport.reportSave(saveFile, sameString);
        }

        appMediator.showReportLastRow();
    }
    
}
