/*
 * Converts a shapefile to 3D by reading one attribute field per record and writing that number as
 * the Z of every point in the record, then saves the result to a new shapefile and copies the .prj
 * file. processDialog (interactive) or processDialogForBatch (batch file) must run first, because
 * both set up the shared dialog that process02 to process05 read for paths, the field name and
 * options. process00 runs the chain process01 (license notice), process02 (settings report),
 * process03 (folder or single-file choice) and process04 (one file). When the dialog asks for it,
 * process05 replaces each vertex Z with the Z of the point found at the same X,Y.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/*
 * SHPを三次元化(フィールド値参照) メイン処理Actionクラス
 *
 */
public class SHPTo3DFile1Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    /**
     * Used as the dialog title, the confirm title and the menu name handed to the superclass.
     */
    private static final String MENU_NAME = "SHPを三次元化(フィールド値参照)";
    private static final double TOLERANCE_1_MM = 0.001;
    
    // ----------------------------------------------------------------------------------
    // メンバー変数
    private SHPTo3DFile1Dialog shpTo3DFile1Dialog;  // SHPを三次元化(フィールド値参照)ダイアログ
    
    // ----------------------------------------------------------------------------------
    // コンストラクタ
    public SHPTo3DFile1Action(final boolean isShow, final AppMediator appMediator) {
        // The menu name and the show flag go straight to WelraTroAction; this class keeps no other
        // state of its own besides the dialog.
        super(MENU_NAME, isShow, appMediator);
    }
    
    // ----------------------------------------------------------------------------------
    // ライセンスを調べる
    private void processCheckLicense() {
        // ライセンスフラグを設定
        if (AppOpt.isLicenseOK()) {
            // The flag is only raised here; a failed check leaves hasLicense as it already was,
            // and process01 and process04 read it later.
            this.hasLicense = true;
        }
    }
    
    // ----------------------------------------------------------------------------------
    // ダイアログの処理
    @Override
    public boolean processDialog() {
        
        // ライセンスを検査
        processCheckLicense();
        
        // ライセンスが無い場合
        if (!this.hasLicense) {
            // Without a license the user may still go on with reduced output; declining the
            // confirm returns false so no processing happens.
            if (!(this.appMediator.showConfirmDialog(MENU_NAME,
                                                     "ライセンスが設定されていないので、一部の情報を出力しません"))) {
                return false;
            }
        }
        
        // Shapeファイルを選択するための事前準備
        String className = Util.getClassName();
        LandFrame landFrame = this.appMediator.getLandFrame();
        // The dialog is created, packed and centered only on first use; later calls reuse the same
        // instance and only call initialize again, so it keeps its size and place.
        if (this.shpTo3DFile1Dialog == null) {
            this.shpTo3DFile1Dialog
                = new SHPTo3DFile1Dialog(MENU_NAME, className, null, this.appMediator);
            this.shpTo3DFile1Dialog.initialize();
            this.shpTo3DFile1Dialog.pack();
            this.shpTo3DFile1Dialog.setLocationToCenter(landFrame);
        }
        else {
            this.shpTo3DFile1Dialog.initialize();
        }
        
        // ここでダイアログを出して入力を促す
        this.shpTo3DFile1Dialog.setVisible(true);
        
        // キャンセルボタンで終了
        if (!(this.shpTo3DFile1Dialog.isOK())) {
            // Cancel returns false and stops the action before process00 can run.
            return false;
        }
        return true;
        
    }
    
    // ----------------------------------------------------------------------------------
    // バッチ処理のダイアログ
    public void processDialogForBatch(final File      batchFile,
                                      final Reportable reportable) {
        
        // ライセンスを検査
        processCheckLicense();
        
        // Shapeファイルを選択するための事前準備
        String className = Util.getClassName();
        LandFrame landFrame = this.appMediator.getLandFrame();
        // The batch variant shows no dialog and asks no confirm; on first use the batch file goes
        // to the constructor, and on reuse updateIni(true, batchFile) must run before initialize
        // so the new batch settings are loaded.
        if (this.shpTo3DFile1Dialog == null) {
            this.shpTo3DFile1Dialog
                = new SHPTo3DFile1Dialog(MENU_NAME, className, batchFile, this.appMediator);
            this.shpTo3DFile1Dialog.initialize();
            this.shpTo3DFile1Dialog.pack();
            this.shpTo3DFile1Dialog.setLocationToCenter(landFrame);
        }
        else {
            this.shpTo3DFile1Dialog.updateIni(true, batchFile);
            this.shpTo3DFile1Dialog.initialize();
        }
        
    }
    
    // ----------------------------------------------------------------------------------
    // 処理本体
    @Override
    public boolean process00(final CheckInfo checkInfo1,
                             final CheckInfo checkInfo2,
                             final Rect3d     rect3d) {
        
        // 本番処理
        process01(checkInfo1, checkInfo2, rect3d);
        // Returns true even when a later step stops early, because every failure below is only
        // written to landReport.
        return true;
        
    }
    
    // ----------------------------------------------------------------------------------
    private void process01(final CheckInfo checkInfo1,
                           final CheckInfo checkInfo2,
                           final Rect3d     rect3d) {
        
        // ライセンスが無ければ報告する
        if (!this.hasLicense) {
            // A missing license is reported but the run goes on; the same flag later makes
            // process04 ask the writer to leave out some information.
            this.landReport.report(
                4, this.menuName + " - ライセンスが設定されていません");
        }
        
        // 本番処理
        process02(checkInfo1, checkInfo2, rect3d);
        
    }
    
    // ----------------------------------------------------------------------------------
    private void process02(final CheckInfo checkInfo1,
                           final CheckInfo checkInfo2,
                           final Rect3d     rect3d) {
        
        // レポート
        this.landReport.report(3,
                               "フィールド名 = 「"
                               + this.shpTo3DFile1Dialog.getFieldName()
                               + "」");
        
        // The two same-elevation options are logged before any file is read, so the report shows
        // the settings even when the run stops at a path check.
        this.landReport.report(3,
                               "処理しない = "
                               + this.shpTo3DFile1Dialog.isToSameElevationNot());
        
        this.landReport.report(3,
                               "高い方のZを採る = " + this.shpTo3DFile1Dialog.isToSameElevationHigher());
        
        // 本番処理
        process03(checkInfo1, checkInfo2, rect3d);
        
    }
    
    // ----------------------------------------------------------------------------------
    private void process03(final CheckInfo checkInfo1,
                           final CheckInfo checkInfo2,
                           final Rect3d     rect3d) {
        
        // --------------------------------------------------------------------------
        // フォルダ指定の場合
        if (!this.shpTo3DFile1Dialog.isFileOrFolderFile()) {
            
            // -----------------------------------------------------------------------
            // Shapeファイルを読み込むための事前準備
            
            // 格納フォルダを指定
            String shpFolderName = this.shpTo3DFile1Dialog.getOpenShp();
            // An empty input folder ends folder mode with no report message, unlike the checks
            // after it.
            if ((shpFolderName == null) || (shpFolderName.length() == 0)) {
                return;
            }
            File folder = new File(shpFolderName);
            // Only existence is checked here; whether the path is a directory is left to
            // listupShpFiles.
            if (!folder.exists()) {
                this.landReport.report(4,
                                       folder.getAbsolutePath() + "がありません");
                return;
            }
            
            // Shapeファイルをリストアップ
            File[] shpFiles = SHPUtil.listupShpFiles(folder, this.landReport);
            // listupShpFiles receives the report object; a null result ends the run without a
            // further message here.
            if (shpFiles == null) {
                return;
            }
            
            // -----------------------------------------------------------------------
            // Shapeファイルを保存するための事前準備
            
            // 保存先フォルダを指定
            String saveFolderPath = this.shpTo3DFile1Dialog.getSaveShp();
            // The save folder must be given and must already exist; it is not created here.
            if ((saveFolderPath == null) || (saveFolderPath.length() == 0)) {
                this.landReport.report(4,
                                       "シェープファイルの保存フォルダが指定されていません");
                return;
            }
            File saveFolder = new File(saveFolderPath);
            if (!saveFolder.exists()) {
                this.landReport.report(4,
                                       saveFolder.getAbsolutePath() + "がありません");
                return;
            }
            
            // -----------------------------------------------------------------------
            // フォルダ内の各Shapeファイルを処理
            
            for (int ii = 0; ii < shpFiles.length; ii++) {
                // Progress label; the third of ten files named a.shp gives "3 / 10 a.shp".
                this.measureString0 = (ii + 1) + " / " + shpFiles.length + " "
                                      + shpFiles[ii].getName();
                
                // Shapeファイルを保存するための事前準備
                File saveFile = new File(saveFolder, shpFiles[ii].getName());
                
                // 本番処理
                process04(shpFiles[ii], saveFile, checkInfo1, checkInfo2, rect3d);
                
                // レポート行を最終行にする
                this.appMediator.showReportLastRow();
            }
            
        }
        
        // --------------------------------------------------------------------------
        // 単独ファイルの場合
        else {
            
            // -----------------------------------------------------------------------
            // Shapeファイルを読み込むための事前準備
            
            // 入力ファイルを指定
            String txtFilePath = this.shpTo3DFile1Dialog.getOpenShp();
            // In single-file mode the chosen path is handed to process04 as the input shapefile.
            if ((txtFilePath == null) || (txtFilePath.length() == 0)) {
                this.landReport.report(4, "入力のTIN(.txt)ファイルが指定されていません");
                return;
            }
            // ファイルが無ければエラー
            File txtFile = new File(txtFilePath);
            if (!txtFile.exists()) {
                this.landReport.report(4,
                                       "ファイル[" + txtFilePath + "]がありません");
                return;
            }
            // Existence and isFile are checked in turn so that a directory path is reported
            // separately from a missing one.
            if (!txtFile.isFile()) {
                this.landReport.report(4,
                                       "ファイル[" + txtFilePath + "]はファイルではありません");
                return;
            }
            
            // -----------------------------------------------------------------------
            // Shapeファイルを保存するための事前準備
            
            // 保存先ファイルを指定
            String saveFilePath = this.shpTo3DFile1Dialog.getSaveShp();
            // The output path must be given; its parent folder is not checked here.
            if ((saveFilePath == null) || (saveFilePath.length() == 0)) {
                this.landReport.report(4,
                                       "シェープファイルの保存ファイルが指定されていません");
                return;
            }
            
            // 拡張子を補正
            if (!StringUtil.isSameExtension(saveFilePath, "shp")) {
                saveFilePath = saveFilePath + ".shp";
            }
            File saveFile = new File(saveFilePath);
            
            // -----------------------------------------------------------------------
            // 読み込み処理
            this.measureString0 = txtFile.getName();
            
            // 本番処理
            process04(txtFile, saveFile, checkInfo1, checkInfo2, rect3d);
        }
        
    }
    
    // ----------------------------------------------------------------------------------
    private void process04(final File      shpFile,
                           final File      saveFile,
                           final CheckInfo checkInfo1,
                           final CheckInfo checkInfo2,
                           final Rect3d     rect3d) {
        
        // シェープファイルを読み込み
        SHPData shpData = SHPReadAction.readShpFile(shpFile, this.appMediator);
        // A null read ends this file here; any message comes from readShpFile, which is given the
        // mediator.
        if (shpData == null) {
            return;
        }
        
        // フィールド名を調べる
        String fieldName = this.shpTo3DFile1Dialog.getFieldName();
        // The field must exist in the attribute table before any geometry is touched.
        if (!shpData.hasFieldName(fieldName)) {
            this.landReport.report(4,
                                   shpData.getFullName()
                                   + "にはフィールド " + fieldName + " がありません");
            return;
        }
        
        // シェープファイルのレコードを取り出しておく
        SHPRecord[] records = shpData.getRecordArrayAlive();
        // Only live records are taken; a null array means there is nothing to convert.
        if (records == null) {
            this.landReport.report(4,
                                   shpData.getFullName() + "にはレコードがありません");
            return;
        }
        
        // シェープファイルのタイプを三次元化
        int shapeType = shpData.getShapeType();
        // The type name is read before setShapeType runs, so the error message below names the
        // file's original type.
        String shapeTypeName = shpData.getShapeTypeName(true);
        // Uses the shapefile standard type codes: Point 1, PolyLine 3, Polygon 5 and MultiPoint 8
        // become their Z forms 11, 13, 15 and 18. Types that already have Z stay as they are, and
        // every other code, such as an M type, ends this file without writing.
        switch (shapeType) {
            case 1:
                shpData.setShapeType(11);
                break;
            case 3:
                shpData.setShapeType(13);
                break;
            case 5:
                shpData.setShapeType(15);
                break;
            case 8:
                shpData.setShapeType(18);
                break;
            case 11:
            case 13:
            case 15:
            case 18:
                break;
            default:
                this.landReport.report(4,
                                       shpData.getFullName()
                                       + "のタイプ " + shapeTypeName + " は対象外です");
                return;
        }
        
        // --------------------------------------------------------------------------
        // フィールドの値を各レコードのZ座標に設定
        
        for (int ii = 0; ii < records.length; ii++) {
            
            // フィールドの値を調べる
            double zValue = -999.0;
            // A blank or non-numeric value is reported, and the record keeps the default Z of
            // -999.0; such records are still converted and written. For example "12.5" gives Z
            // 12.5, while "" or "abc" gives -999.0. setZ then applies this one value to every
            // point of the record.
            String valueString = records[ii].getAttributeString(fieldName);
            if ((valueString == null) || (valueString.length() == 0)) {
                this.landReport.report(6,
                                       shpFile.getName()
                                       + " レコード番号=" + (ii + 1)
                                       + " フィールドが空白です");
            }
            else {
                if (!StringUtil.isNumber(valueString)) {
                    this.landReport.report(6,
                                           shpFile.getName()
                                           + " レコード番号=" + (ii + 1)
                                           + " フィールドが数値ではありません "
                                           + valueString);
                }
                else {
                    // Runs only after isNumber accepted the string, so parseDouble gets input that
                    // has passed that check.
                    zValue = StringUtil.parseDouble(valueString);
                }
            }
            
            // 各点に入力値を設定
            records[ii].setZ(zValue);
        }
        
        // --------------------------------------------------------------------------
        // 同じX, Yの場合、高い方のZを採用する
        
        if (this.shpTo3DFile1Dialog.isToSameElevationHigher()) {
            // Runs after every record already has its field Z, so the search compares
            // field-derived heights.
            process05(shpData);
        }
        
        // --------------------------------------------------------------------------
        // Shapeファイルを保存
        
        // ライセンスの有無
        boolean isNoLicense = !(this.hasLicense);  // 無い場合
        
        // 保存
        boolean isOK
            = SHPWriteUtil.writeShpFile(shpData,
                                        saveFile,
                                        this.landReport,
                                        "レコード数="
                                        + Fmt.insertComma(records.length),
                                        isNoLicense);
        
        // --------------------------------------------------------------------------
        // PRJファイルをコピーする
        if (isOK) {
            // The .prj file is copied only when the write succeeded, so a failed write leaves no
            // stray projection file. The summary passed to the writer is the record count with
            // commas, so 1234 records gives "レコード数=1,234", and isNoLicense tells the writer
            // whether a license was set.
            PRJWriter.copyPrjFile(shpFile, saveFile, this.landReport);
        }
        
    }
    
    // ----------------------------------------------------------------------------------
    // 高い方のZを採用する
    private void process05(final SHPData shpData) {
        
        
        // For each vertex, a PointChecker built from the whole dataset is searched at the vertex
        // X,Y with a tolerance of 1e-05, and the Z of the point it returns overwrites the vertex
        // Z. Poly and point data need different checker builders and different point accessors,
        // hence the two branches.
        if (shpData.isPoly()) {
            
            // 点チェッカーを作成
            PointChecker checker = SHPDataUtil.createPointCheckerPoly(shpData);
            // A null checker ends the step with no message, and the field Z values are kept.
            if (checker == null) {
                return;
            }
            
            // Rect3d を参照
            Rect3d rect3d = checker.getRect3d();
            // rect3d is used only for the min and max Z written to the check log; a null value is
            // logged and ends the step.
            if (rect3d == null) {
                ErrorLog.println("SHPTo3DFile1Action::process05 rect3d is null for Poly");
                return;
            }
            Chk.wrt("SHPTo3DFile1Action::process05 rect3d.maxZ = " + rect3d.maxZ);
            Chk.wrt("SHPTo3DFile1Action::process05 rect3d.minZ = " + rect3d.minZ);
            
            // SHPファイルのポリゴンを取り出す
            SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
            // getRecordArrayAlive is called again here; process04 already returned early when it
            // was null, so its length can be read.
            Chk.wrt("SHPTo3DFile1Action::process05 shpRecord.length = "
                    + Fmt.insertComma(shpRecord.length));
            
            for (int ii = 0; ii < shpRecord.length; ii++) {
                
                // ポリゴンを取り出す
                SHPPolyline shpPolyline[] = shpRecord[ii].getShpPolylineAlive();
                // Records without live polylines are skipped.
                if (shpPolyline != null) {
                    
                    
                    // フィールドに従う点のZ値を変更
                    for (int jj = 0; jj < shpPolyline.length; jj++) {
                        
                        // 位置をコピー
                        int      count = shpPolyline[jj].getCount();
                        // x and y are indexed only up to count, so only the first count entries
                        // are read.
                        double[] x     = shpPolyline[jj].getX();
                        double[] y     = shpPolyline[jj].getY();
                        
                        // 各頂点について処理
                        for (int kk = 0; kk < count; kk++) {
                            
                            // 高い方 maxZ　を取り出す
                            Point3s point3s
                                = checker.searchHighestPoint2D(x[kk],
                                                               y[kk],
                                                               1e-05);
                            // A null search result logs the indexes and ends the whole pass.
                            // Vertices already visited keep their new Z and the rest keep the
                            // field Z, and process04 still saves the file.
                            if (point3s == null) {
                                ErrorLog.println("SHPTo3DFile1Action::process05 point3s is null for ii=" 
                                                 + ii 
                                                 + " jj="
                                                 + jj 
                                                 + " kk="
                                                 + kk);
                                return;
                            }
                            
                            // 上書き方式でZ座標を変更
                            shpPolyline[jj].setZ(kk, point3s.z);
                            
                        } // for kk
                    } // for jj
                    
                    
                } // if
            } // for ii
            
        }
        else if (shpData.isPoint()) {
            
            // 点チェッカーを作成
            PointChecker checker = SHPDataUtil.createPointCheckerPoint(shpData);
            // Same checks as the poly branch, with a checker built from the point records.
            if (checker == null) {
                return;
            }
            // The number of points held by the checker goes to the check log as a debug value.
            Chk.wrt("SHPTo3DFile1Action::process05 pointChecker.getPointCount = "
                    + Fmt.insertComma(checker.getPointCount()));
            
            // Rect3d を参照
            Rect3d rect3d = checker.getRect3d();
            if (rect3d == null) {
                ErrorLog.println("SHPTo3DFile1Action::process05 rect3d is null for Point");
                return;
            }
            Chk.wrt("SHPTo3DFile1Action::process05 rect3d.maxZ = " + rect3d.maxZ);
            Chk.wrt("SHPTo3DFile1Action::process05 rect3d.minZ = " + rect3d.minZ);
            
            // SHPファイルのレコードを取り出す
            SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
            Chk.wrt("SHPTo3DFile1Action::process05 shpRecord.length = "
                    + Fmt.insertComma(shpRecord.length));
            for (int ii = 0; ii < shpRecord.length; ii++) {
                
                // レコードの一部のポイントを取り出す
                SHPPoint[] shpPoint = shpRecord[ii].getShpPointAlive();
                // Records without live points are skipped.
                if (shpPoint != null) {
                    for (int jj = 0; jj < shpPoint.length; jj++) {
                        
                        // 高い方 maxZ　を取り出す
                        Point3s point3s
                            = checker.searchHighestPoint2D(shpPoint[jj].getCoordX(),
                                                           shpPoint[jj].getCoordY(),
                                                           1e-05);
                        // As in the poly branch, one failed search stops the pass partway, and the
                        // file is still saved with mixed Z values.
                        if (point3s == null) {
                            ErrorLog.println("SHPTo3DFile1Action::process05 "
                                             + "point3s is null for "
                                             + "ii=" + ii 
                                             + " jj="
                                             + jj);
                            return;
                        }
                        
                        // 上書き方式でZ座標を変更
                        shpPoint[jj].setZ(point3s.z);
                        
                    } // for jj
                } // if
                
            } // for ii
        }
        else {
            // Data that is neither poly nor point is only logged, and its Z values stay as set
            // from the field.
            ErrorLog.println("SHPTo3DFile1Action::process05 unknown");
        }
        
    }
    
}
