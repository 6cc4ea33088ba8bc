/*
 * Flags CityGML polygons whose three-dimensional area, summed over the triangles they are split
 * into, falls below a limit taken from the option dialog. A dialog step, either interactive or
 * batch, first builds and initializes the dialog. Then process00 runs the check over one GML file
 * or over every GML file found in a folder. Each file's gml Polygon elements are decoded with the
 * chosen coordinate system number. Hits are collected per file, for optional shapefile output, and
 * across all files, for the result list, both sorted by narrowness ratio. The inherited hasLicense
 * flag masks IDs in that list and switches the shapefile writer into its altered-output mode.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CityGMLのPolygonチェック(微小面積)
 */
public class CityGmlCheckPolygon1Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    // レポートに表示するメニュー名
    private static final String MENU_NAME = "CityGMLのPolygonチェック(微小面積)";

    /**
     * The same constant names the attribute column in the table definition and sets each record's
     * value, so the two stay identical; changing it changes the column name in the written
     * shapefile.
     */
    private static final String FIELD_NAME_ID = "ID";  // IDフィールド
    private static final String FIELD_NAME_AREA3D = "AREA3D";  // 3D面積フィールド

    // オプション画面
    private CityGmlCheckPolygon1Dialog cityGmlCheckPolygon1Dialog;

    /**
     * コンストラクタ
     * @param isBatch バッチ処理かどうか
     * @param appMediator アプリクラス
     */
    public CityGmlCheckPolygon1Action(
        boolean isBatch,
        AppMediator appMediator) {
        super(MENU_NAME, isBatch, appMediator);
    }

    /**
     * Only ever raises hasLicense to true and never clears it, so a flag set earlier stays set;
     * either the enabled option or a valid license is enough.
     */
    private void processCheckLicense() {

        // オプションが有効な場合
        if (OptOpt.option_kk_grp_jp_20201018()) {
            hasLicense = true;
        }

        // ライセンスがある場合
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * 対話処理を行うときの処理
     * @return RUNの場合 true、それ以外の場合 false
     */
    @Override
    public boolean processDialog() {

        // License status must be known before the confirmation prompt below decides whether to
        // continue.
        processCheckLicense();

        // ライセンスが設定されていない場合は続行するか確認する
        if (!hasLicense) {
            // Declining ends the run by returning false; accepting continues with hasLicense
            // false, so IDs are masked and shapefile output is altered later.
            if (!appMediator.showConfirmDialog(
                MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) {
                return false;
            }
        }

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // オプション画面を生成
        if (cityGmlCheckPolygon1Dialog == null) {

            // The dialog is created once and kept in the field, so its settings persist between
            // runs; later calls only reinitialize it.
            cityGmlCheckPolygon1Dialog = new CityGmlCheckPolygon1Dialog(
                menuName, className, null, appMediator);

            cityGmlCheckPolygon1Dialog.initialize();  // 重要
            cityGmlCheckPolygon1Dialog.pack();
            cityGmlCheckPolygon1Dialog.setLocationToCenter(landFrame);

        // オプション画面を再表示
        } else {
            cityGmlCheckPolygon1Dialog.initialize();  // 重要
        }

        // オプション画面を表示
        cityGmlCheckPolygon1Dialog.setVisible(true);
        // Closing the dialog without OK returns false, the same result as declining the license
        // prompt.
        if (!cityGmlCheckPolygon1Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * バッチ処理を実行するときの処理
     * @param fileBat バッチファイル
     * @param report レポート出力先
     */
    public void processDialogForBatch(
        File fileBat,
        Reportable report) {

        // Unlike the interactive path, no prompt is shown without a license; the run simply
        // continues with hasLicense false.
        processCheckLicense();

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        
        if (cityGmlCheckPolygon1Dialog == null) {

            // Built with the batch file so its settings come from that file; it is never made
            // visible on this path.
            cityGmlCheckPolygon1Dialog = new CityGmlCheckPolygon1Dialog(
                MENU_NAME, className, fileBat, appMediator);

            cityGmlCheckPolygon1Dialog.initialize();  // 重要
            cityGmlCheckPolygon1Dialog.pack();
            cityGmlCheckPolygon1Dialog.setLocationToCenter(landFrame);

        } else {
            // A reused dialog reloads settings from the new batch file before initialize, so a
            // second batch run does not keep the previous file's values.
            cityGmlCheckPolygon1Dialog.updateIni(true, fileBat);
            cityGmlCheckPolygon1Dialog.initialize();  // 重要
        }
    }

    /**
     * 実際の処理を行う
     * @param checkInfo1       チェック情報クラス
     * @param checkInfo2       結果表示用のチェック情報クラス
     * @param knbRectLimitZone リミットゾーンの範囲
     * @return 常に true
     */
    @Override
    public boolean process00(
        CheckInfo checkInfo1,
        CheckInfo checkInfo2,
        Rect3d knbRectLimitZone) {

        // チェックを実行する
        runCheck(checkInfo1, checkInfo2, knbRectLimitZone);

        // Always true; problems inside the check are reported or shown as warnings rather than
        // signaled through this value.
        return true;  // 例外なし
    }

    /**
     * チェックを実行する
     */
    private void runCheck(
        CheckInfo checkInfo1,
        CheckInfo checkInfo2,
        Rect3d knbRectLimitZone) {

        // ライセンスが設定されているかを確認する
        if (!hasLicense) {
            // Only a report entry; the check still runs and the output is altered instead of
            // blocked.
            landReport.report(
                4,
                menuName + " - ライセンスが設定されていません");
        }

        // Requires processDialog or processDialogForBatch to have run first, because every option
        // below is read from cityGmlCheckPolygon1Dialog.
        runCheckOnInput(checkInfo1, checkInfo2, knbRectLimitZone);
    }

    /**
     * 入力ファイルに対してチェックを実行する
     */
    private void runCheckOnInput(
        CheckInfo checkInfo1,
        CheckInfo checkInfo2,
        Rect3d knbRectLimitZone) {

        // 処理状況をレポートへ出力する
        cityGmlCheckPolygon1Dialog.processReport(landReport);

        // SHP保存処理 ///////////////////////////////////

        File fileDirSaveShp = null;
        String saveShp = cityGmlCheckPolygon1Dialog.getSaveShp();

        // A null or empty save path means no shapefiles are written; the check itself still runs.
        if (saveShp != null && saveShp.length() > 0) {

            fileDirSaveShp = new File(saveShp);

            if (!fileDirSaveShp.exists()) {
                landReport.report(
                    4,
                    fileDirSaveShp.getAbsolutePath() + " シェープファイル保存のフォルダがありません");
                // A missing save folder disables saving only; flagged polygons still reach the
                // result list.
                fileDirSaveShp = null;  // 保存しない
            }
        }

        // Collects flagged DataSet objects from every file checked in this run; it is raw-typed,
        // so entries are copied into a DataSet array before sorting.
        ArrayList listAll = new ArrayList();

        // ファイルの場合
        if (cityGmlCheckPolygon1Dialog.isFileOrFolderFile()) {

            // 入力ファイル
            String fileNameOpen = cityGmlCheckPolygon1Dialog.getOpenGml();
            // In file mode, every input problem is shown as a warning dialog and ends the run with
            // no results.
            if (fileNameOpen == null || fileNameOpen.length() == 0) {
                appMediator.showWarningDialog("入力のファイルが指定されていません");
                return;
            }

            File fileOpen = new File(fileNameOpen);

            if (!fileOpen.exists()) {
                appMediator.showWarningDialog("ファイル["
                    + fileNameOpen + "]がありません");
                return;
            }

            // ファイルではない場合
            if (!fileOpen.isFile()) {
                appMediator.showWarningDialog("ファイル["
                    + fileNameOpen + "]はファイルではありません");
                return;
            }

            // Progress label for the single file; checkFiles overwrites it with a counted label.
            measureString0 = fileOpen.getName();

            File files[] = new File[1];
            files[0] = fileOpen;

            // GMLファイルをチェック
            checkFiles(
                files,
                fileDirSaveShp,
                listAll,
                checkInfo1,
                checkInfo2,
                knbRectLimitZone);
        }
        // フォルダの場合
        else {

            // 入力ファイルフォルダ
            String dirNameIn = cityGmlCheckPolygon1Dialog.getOpenGml();
            // In folder mode an empty path ends silently, while a missing folder is only reported.
            if (dirNameIn == null || dirNameIn.length() == 0) {
                return;  // これ以上必要ない
            }

            File dirIn = new File(dirNameIn);
            
            if (!dirIn.exists()) {
                landReport.report(
                    4,
                    dirIn.getAbsolutePath() + "がありません");
                return;  // これ以上必要ない
            }

            // GMLフォルダ内の全てのGMLファイルを取得
            File files[] = GMLFileUtil.listupGmlFiles(dirIn, landReport);
            
            // フォルダ内のGMLファイルがない場合
            if (files == null) {
                return;  // これ以上必要ない
            }

            // ディレクトリ内のGMLファイルをチェック
            checkFiles(
                files,
                fileDirSaveShp,
                listAll,
                checkInfo1,
                checkInfo2,
                knbRectLimitZone);
        }

        // チェックした結果を確認する
        if (!listAll.isEmpty()) {

            Object objects[] = listAll.toArray();
            DataSet dataSets[] = new DataSet[objects.length];
            // Copying into a DataSet array lets Arrays.sort use DataSet.compareTo, so the combined
            // list runs from the highest to the lowest narrowness ratio.
            System.arraycopy(objects, 0, dataSets, 0, objects.length);

            // ソート
            Arrays.sort(dataSets);

            // チェックデータの結果を表示する
            processConfirmInfo(dataSets, checkInfo2);
        }
    }

    /**
     * Checks the files in array order and updates the inherited progress fields: with 3 files
     * measureCountCurrent goes 0, 1, 2 while the label reads 1 / 3, 2 / 3, 3 / 3.
     */
    private void checkFiles(
        File files[],
        File fileDirSaveShp,
        ArrayList listAll,
        CheckInfo checkInfo1,
        CheckInfo checkInfo2,
        Rect3d knbRectLimitZone) {

        // 処理状況グラフィカル表示に設定する
        measureCountAll = files.length;

        // ディレクトリ内のGMLファイルをチェック
        for (int ii = 0; ii < files.length; ii++) {

            // 処理状況グラフィカル表示に設定する
            measureCountCurrent = ii;
            measureString0 = String.valueOf(ii + 1)
                + " / " + files.length + " " + files[ii].getName();

            // GMLファイルをチェックする
            checkGmlFile(
                files[ii],
                fileDirSaveShp,
                listAll,
                checkInfo1,
                checkInfo2,
                knbRectLimitZone);
        }
    }

    /**
     * GMLファイル内の全てのgml:Polygonをチェックする
     */
    private void checkGmlFile(
        File fileOpenGml,
        File fileDirSaveShp,
        ArrayList listAll,
        CheckInfo checkInfo1,
        CheckInfo checkInfo2,
        Rect3d knbRectLimitZone) {

        //////////////////////////////////
        // GMLファイルを読む
        //////////////////////////////////

        Document document = XMLUtil.readXmlFile(fileOpenGml, landReport);
        // A file that cannot be read as XML is logged and skipped; the remaining files are still
        // checked.
        if (document == null) {
            Chk.wrt("CityGmlCheckPolygon1Action::process04 fail read "
                + fileOpenGml.getAbsolutePath());
            return;
        }

        //////////////////////////////////
        // 「Polygon」要素を取得する
        //////////////////////////////////

        Element element0 = document.getDocumentElement();
        Element elementPolygon[] = XMLUtil.getElementByLocalName(element0, "Polygon");
        // A file with no Polygon element is reported and produces no shapefile.
        if (elementPolygon == null) {
            // 要素「Polygon」がない場合
            landReport.report(
                3,
                fileOpenGml.getAbsolutePath() + " 要素「Polygon」がありません");
            return;
        }

        ////////////////////////////////////////////////////
        // ここから gml:Polygon をループ
        ////////////////////////////////////////////////////

        Chk.wrt("CityGmlCheckPolygon1Action::process04 elementPolygon.length = "
            + Fmt.insertComma(elementPolygon.length));

        // Kept separate from listAll so each shapefile holds only that file's hits.
        ArrayList listFile = new ArrayList();

        // 微小面積とみなす3D面積の上限
        double area3D_limit = cityGmlCheckPolygon1Dialog.getArea3D();

        // The same coordinate system number is used here for decoding and later for the
        // latitude/longitude transform and the projection file.
        int numberCoordSys = cityGmlCheckPolygon1Dialog.getCoordSystemNumber();

        for (int ii = 0; ii < elementPolygon.length; ii++) {

            //////////////////////////////////
            // gml:Polygon へ変換する
            //////////////////////////////////

            PolygonOutside polygonOutside = CityGmlDecode.processPolygon(
                elementPolygon[ii],
                true,
                numberCoordSys);
            
            // A polygon that cannot be decoded is logged and skipped without ending the file.
            if (polygonOutside == null) {
                Chk.wrt("CityGmlCheckPolygon1Action::process04 polygonOutside is null for ii="
                    + ii);
                continue;
            }

            /////////////////////////////////////////////////////////
            // 既定値を下回る微小面積なgml:Polygonがあるか
            /////////////////////////////////////////////////////////

            DataSet datasetBbd = checkPolygon(
                fileOpenGml,
                area3D_limit,
                ii,
                elementPolygon[ii],
                polygonOutside,
                checkInfo1,
                checkInfo2);

            // The same DataSet object goes into both lists; only polygons flagged by checkPolygon
            // are kept.
            if (datasetBbd != null) {
                listAll.add(datasetBbd);  // まとめて表示
                listFile.add(datasetBbd);  // ファイル毎に保存
            }
        }

        ///////////////////////////////////////////////
        // ファイル毎にソートして保存
        ///////////////////////////////////////////////

        // チェック結果がない場合
        if (listFile.isEmpty()) {
            // 何もしない
        }
        // チェック結果がある場合
        else {

            // ソートしてSHP保存
            Object objects[] = listFile.toArray();
            DataSet dataSets[] = new DataSet[objects.length];
            System.arraycopy(objects, 0, dataSets, 0, objects.length);

            // ソート
            Arrays.sort(dataSets);

            // SHP保存が指定された場合
            if (fileDirSaveShp != null) {
                // A shapefile is written only for files with at least one hit and only when a
                // valid save folder was given.
                processSaveShp(fileOpenGml, dataSets, fileDirSaveShp);
            }
        }
    }

    /**
     * 要素gml:Polygonからチェックする
     * @return Polygonの値に異常があった場合、そのPolygonの異常値データ
     */
    private DataSet checkPolygon(
        File fileOpenGml,
        double area3D_limit,
        int ii,
        Element elementPolygon,
        PolygonOutside polygonOutside,
        CheckInfo checkInfo1,
        CheckInfo checkInfo2) {

        // gml:Polygonを複数の3D三角形へ変換する
        TriPoint aTriPoint[] = polygonOutside.createVerticalTriPoint();
        
        // ３角要素(3D)への変換に失敗した場合
        if (aTriPoint == null) {

            // If triangulation fails, the polygon is logged and treated as not flagged.
            ErrorLog.println("CityGmlCheckPolygon1Action::process05"
                + " polygonOutside is null for indexPolygon=" + ii);

            return null;  // 次の要素を処理する
        }

        // ポリゴンを分割した３角形の面積を合計する
        double sumArea3D = 0.0;
        // Sums the triangle areas; for example, triangles of 0.004 and 0.003 give 0.007.
        for (int jj = 0; jj < aTriPoint.length; jj++) {
            sumArea3D += aTriPoint[jj].getArea3D();
        }

        // 微小面積か
        if (sumArea3D < area3D_limit) {
        } else {
            return null;  // 次の要素を処理する
        }

        // 既定値を下回る微小面積なgml:Polygonがあるか
        Chk.wrt("CityGmlCheckPolygon1Action::process05 indexPolygon=" + ii
            + " area3D_tin=" + sumArea3D);

        // gml:Polygon外周の周長
        double length3D = polygonOutside.createPolyline3d().getLength3D();

        // 長狭度を求める
        double narrowRatio = Geom1d.getNarrowRatio(
            length3D,  // gml:Polygon外周の周長
            sumArea3D);  // 面積

        // 既定値を下回る微小面積なgml:Polygonがある場合
        return new DataSet(
            fileOpenGml,  // 入力GMLファイル
            elementPolygon,  // gml:Polygon
            polygonOutside,  // gml:Polygonから作成したポリゴン
            sumArea3D,  // ３角形の面積（3D）を合計する
            narrowRatio);
    }

    /**
     * チェック結果をチェック情報へ追加する
     */
    private void processConfirmInfo(
        DataSet dataSets[],
        CheckInfo checkInfo1) {

        // Entries are numbered ii + 1 in sorted order, so number 1 is the polygon with the highest
        // narrowness ratio.
        for (int ii = 0; ii < dataSets.length; ii++) {

            ////////////////////////////
            // 変数準備
            ////////////////////////////

            PolygonOutside polygonOutside = dataSets[ii].getPolygonOutside();
            int sizeVertex = polygonOutside.size();
            double x[] = polygonOutside.getX();
            double y[] = polygonOutside.getY();
            double z[] = polygonOutside.getZ();

            // 外周を追加する
            Polyline3d polyline3dOutside = new Polyline3d(sizeVertex, x, y, z);

            // The first outer-ring vertex serves as the entry's position, so the ring needs at
            // least one vertex.
            Point3d p1 = new Point3d(x[0], y[0], z[0]);

            String title = "";

            String fileNameOpenGml = dataSets[ii].getFileOpenGml().getName();
            title += fileNameOpenGml;

            // gml:Polygon(IDが記載されている場合)
            String idString = dataSets[ii].getStringID();
            // DOM getAttribute returns an empty string when gml:id is absent, so this length check
            // is what leaves the ID out of the title.
            if (idString != null && idString.length() > 0) {
                // Without a license the ID is replaced by *** but the other values are still
                // shown.
                title += (" gml:id="
                    + ((hasLicense) ? (idString) : ("***")));
            }

            // 長狭度
            double narrowRatio = dataSets[ii].getNarrowRatio();
            title += " 長狭度=" + Fmt.fmt(narrowRatio, 3);

            ////////////////////////////////////////////
            // 結果を表示する
            ////////////////////////////////////////////

            // 3D面積
            title += " 3D面積(平方メートル)=" + Fmt.fmt(dataSets[ii].getArea3D_tin(), 10);

            // 結果表示用のチェック情報クラスへ追加
            checkInfo1.addInfo(
                ii + 1,  // 番号
                title,  // 記事
                polyline3dOutside,  // 外周（ポリライン）
                p1,  // 先頭座標
                polyline3dOutside,  // 外周（面）
                hasLicense);  // ライセンスの有無
        }
    }

    /**
     * チェック結果をSHPファイル保存する
     */
    private void processSaveShp(
        File fileOpenGml,
        DataSet dataSets[],
        File fileDirSaveShp) {

        //////////////////////////////
        // 出力保存するSHPファイル名
        //////////////////////////////

        String fileNameShp = StringUtil.getBodyName(fileOpenGml.getName()) + ".shp";
        // One shapefile per input GML file, named from StringUtil.getBodyName of its name plus
        // .shp, inside the save folder.
        File fileShp = new File(fileDirSaveShp, fileNameShp);

        //////////////////////////////
        // 座標系番号
        //////////////////////////////
        
        int numberCoordSys = cityGmlCheckPolygon1Dialog.getCoordSystemNumber();

        //////////////////////////////
        // 座標系
        //////////////////////////////

        // 緯度経度 - ラジオボタン
        boolean isSaveXyOrBl_bl = cityGmlCheckPolygon1Dialog.isSaveXyOrBl_bl();

        // 平面直角座標系 - ラジオボタン
        boolean isSaveXyOrBl_xy = cityGmlCheckPolygon1Dialog.isSaveXyOrBl_xy();

        //////////////////////////////
        // 3次元モデル
        //////////////////////////////

        // ２次元モデル - ラジオボタン
        boolean isSave2DOr3D_2D = cityGmlCheckPolygon1Dialog.isSave2DOr3D_2D();

        // ３次元モデル - ラジオボタン
        cityGmlCheckPolygon1Dialog.isSave2DOr3D_3D();

        //////////////////////////////
        // 事前準備
        //////////////////////////////

        int max = 1;

        // The ID column width is the longest ID length, at least 1: IDs bldg_1 and wall_12 give
        // width 7.
        for (int ii = 0; ii < dataSets.length; ii++) {

            // IDが含まれているか
            String idString = dataSets[ii].getStringID();
            if (idString != null) {

                // IDの文字数
                int idLength = idString.length();
                if (idLength > max) {
                    max = idLength;
                }
            }
        }

        ////////////////////////////

        // 2個の属性用領域を確保する
        String aFieldName[] = new String[2];
        // Two attribute columns; the decimal count of the ID column stays 0 through array default
        // initialization.
        char aTypeName[] = new char[2];
        int aWidth[] = new int[2];
        int aDecimalCount[] = new int[2];
        int aControl[] = null;
        int aArrangeAttr[] = null;

        // 要素数を取得する
        int counter = 0;

        // ID
        aFieldName[counter] = FIELD_NAME_ID;
        aTypeName[counter] = 'C';
        aWidth[counter] = max;  // 文字数
        counter += 1;

        // 3D面積フィールド
        aFieldName[counter] = FIELD_NAME_AREA3D;
        aTypeName[counter] = 'N';
        // A 13-byte numeric field with 10 decimals, matching the 10-decimal area shown in the
        // result list.
        aWidth[counter] = 13;  // 13バイト
        aDecimalCount[counter] = 10;  // 小数点以下の桁数

        /////////////////////////////////////////////////
        // データを作成する
        /////////////////////////////////////////////////

        SHPData objSHPData = new SHPData(
            isSave2DOr3D_2D ? 3 : 13,  // ２次元モデル:POLYLINE,３次元:POLYLINEZ
            fileShp.getName(),
            fileShp.getAbsolutePath(),
            aFieldName,
            aTypeName,
            aWidth,
            aDecimalCount,
            aControl,
            aArrangeAttr,
            landReport);

        // Editing is enabled before records are created and added below.
        objSHPData.setEditable();

        for (int ii = 0; ii < dataSets.length; ii++) {

            SHPRecord shpRecord = objSHPData.createNewRecord();

            ////////////////////////////
            // 属性値を設定する
            ////////////////////////////

            // ID
            String idString = dataSets[ii].getStringID();
            // Absent IDs come back as an empty string rather than null, so they are still written
            // as an empty value.
            if (idString != null) {
                shpRecord.setAttributeString(FIELD_NAME_ID, idString);
            }

            // 3D面積
            shpRecord.setAttributeDouble(FIELD_NAME_AREA3D, dataSets[ii].getArea3D_tin());

            ////////////////////////////

            PolygonOutside polygonOutside = dataSets[ii].getPolygonOutside();

            // 外輪郭をポリゴンに追加
            Polyline3d polyline3d = polygonOutside.createPolyline3d();
            // Coordinates are transformed in place to latitude/longitude before being wrapped,
            // using the same coordinate system number as decoding.
            if (isSaveXyOrBl_bl) {
                polyline3d.transformToBL(numberCoordSys);
            }
            // The outer ring is added first, and then each inner ring as a further polyline
            // element of the same record.
            shpRecord.addElement(new SHPPolyline(polyline3d, true, true, shpRecord));

            // 内輪郭の数を取得する
            int sizeInside = polygonOutside.getInsideSize();

            // 内輪郭をポリゴンに追加
            for (int jj = 0; jj < sizeInside; jj++) {

                // 内輪郭を取得
                Polyline3d pp = polygonOutside.createInsidePolyline3d(jj);
                if (isSaveXyOrBl_bl) {
                    pp.transformToBL(numberCoordSys);
                }
                shpRecord.addElement(new SHPPolyline(pp, true, true, shpRecord));
            }

            ////////////////////////////

            objSHPData.addRecord(shpRecord);
        }

        //////////////////////////////
        // 保存する
        //////////////////////////////

        int numberRecord = objSHPData.getRecordCountAlive();
        // Nothing, including the projection file, is written when no live records exist.
        if (numberRecord > 0) {

            // ライセンスがない場合は出力の一部を改変する
            boolean isRewrite = !(hasLicense);

            // The projection file is written only if the shapefile write succeeded.
            if (SHPWriteUtil.writeShpFile(
                objSHPData,
                fileShp,
                landReport,
                "レコード数=" + Fmt.insertComma(numberRecord),
                isRewrite)) {

                // 平面直角座標系で保存する場合
                if (isSaveXyOrBl_xy) {

                    // Plane rectangular output uses the coordinate system number; every other
                    // case, including neither radio button selected, falls to the JGD2011 file.
                    PRJWriter.writePrjFile(
                        fileShp.getAbsolutePath(),  // 保存するファイル名
                        numberCoordSys,  // 座標系番号
                        landReport);

                } else {

                    // 緯度経度で保存する場合（JGD2011）
                    PRJWriter.writePrjFileJgd2011(
                        fileShp.getAbsolutePath(),  // 保存するファイル名
                        landReport);
                }
            }
        }
    }

    /**
     * 微小面積と判定されたgml:Polygonのチェック結果データクラス
     */
    private class DataSet implements Comparable {

        // 入力GMLファイル
        private File fileOpenGml = null;
        // gml:Polygon
        private Element elementPolygon = null;
        // gml:Polygonから作成したポリゴン
        private PolygonOutside polygonOutside = null;
        // ３角形の面積（3D）を合計する
        private double area3D_tin = 0.0;
        // 長狭度
        private double narrowRatio = 0.0;

        /**
         * Keeps the source element so the gml:id can be read when it is needed, rather than copied
         * at construction.
         */
        DataSet(
            File fileOpenGml,
            Element elementPolygon,
            PolygonOutside polygonOutside,
            double area3D_tin,
            double narrowRatio) {

            this.fileOpenGml = fileOpenGml;
            this.elementPolygon = elementPolygon;
            this.polygonOutside = polygonOutside;
            this.area3D_tin = area3D_tin;
            this.narrowRatio = narrowRatio;
        }

        // 入力GMLファイルを取得する
        File getFileOpenGml() {
            return fileOpenGml;
        }

        // gml:Polygonから作成したポリゴンを取得する
        PolygonOutside getPolygonOutside() {
            return polygonOutside;
        }

        // ３角形の面積（3D）を合計して取得する
        double getArea3D_tin() {
            return area3D_tin;
        }

        // gml:IDを取得する
        String getStringID() {
            // Reads the attribute by its qualified name on each call, so it matches only when the
            // prefix is written as gml.
            return elementPolygon.getAttribute("gml:id");
        }

        // 長狭度
        double getNarrowRatio() {
            return narrowRatio;
        }

        /**
         * ソート順 長狭度(降順)
         */
        @Override
        public int compareTo(
            Object obj) {

            // Casting means comparison only works between DataSet objects; any other argument
            // throws ClassCastException.
            DataSet dataset = (DataSet) obj;

            // Descending order: ratios 5.2, 1.3 and 3.0 sort as 5.2, 3.0, 1.3; equal ratios return
            // 0, and because Arrays.sort on objects is stable, they keep their collection order.
            if (narrowRatio > dataset.narrowRatio) {
                return -1;
            }
            if (narrowRatio < dataset.narrowRatio) {
                return 1;
            }

            return 0;
        }
    }

}
