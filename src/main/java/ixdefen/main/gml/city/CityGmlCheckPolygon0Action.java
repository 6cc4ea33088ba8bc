/*
 * Checks whether the vertices of each CityGML Polygon lie on one plane, for one GML file or every
 * GML file in a folder chosen in a dialog. processDialog or processDialogForBatch must run first:
 * they set the license flag and create or reload the dialog whose settings process00 and its chain
 * process01 to process05 read. Each file is parsed, each Polygon is decoded into a PolygonOutside,
 * and vertices farther than the dialog's tolerance from a plane are reported into the R001 and
 * C002 CheckInfo lists. Flagged polygons become DataSet entries sorted by descending distance and,
 * when an output folder exists, are written per input file as a shapefile with a prj file.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import jp.co.welratro.algorithm.PlaneEquationLU;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Plane3d;
import ixdefen.geometry.Plane3dUtil;
import ixdefen.geometry.PolygonOutside;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** CityGMLのPolygonチェック(同じ平面上) */
public class CityGmlCheckPolygon0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "CityGML\u306ePolygon\u30c1\u30a7\u30c3\u30af(\u540c\u3058\u5e73\u9762\u4e0a)";

    /**
     * Attribute field names of the output shapefile; processSaveShp uses them both to define the
     * fields and to set each record's values, so both uses must keep the same names.
     */
    private static final String FIELD_NAME_ID       = "ID";
    private static final String FIELD_NAME_DISTANCE = "DISTANCE";

    private static final int DECIMAL_PLACE_3 = 3;

    /**
     * Created on the first dialog call and reused afterward; every processing step reads its input
     * path, tolerance, coordinate system and output options from it, so process00 needs it to
     * exist.
     */
    private CityGmlCheckPolygon0Dialog cityGmlCheckPolygon0Dialog; //チェック対象のファイルを指定するダイアログ

    public CityGmlCheckPolygon0Action(boolean batchRun, AppMediator appMediator) {
        super(MENU_NAME, batchRun, appMediator);
    }

    /**
     * ライセンスチェック
     */
    private void processCheckLicense() {

        // Either check may turn the inherited license flag on; nothing in this class turns it off.
        if( OptOpt.option_kk_grp_jp_20201018() ) { hasLicense = true; }

        if( AppOpt.isLicenseOK() ) { hasLicense = true; }

    }

    /**
     * 対話型アクションのためダイアログを表示する
     */
    @Override
    public boolean processDialog() {

        processCheckLicense();

        // Without a license the user must confirm before continuing, and declining aborts before
        // the dialog opens. Unlicensed runs later mask gml:id values as *** and ask the shapefile
        // writer for an extra report.
        if( !hasLicense ) { //ライセンスがなかったので警告を出す
            if( !appMediator.showConfirmDialog(
                    MENU_NAME
                    ,"\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001"
                    +"\u51fa\u529b\u306e\u4e00\u90e8\u3092\u6539\u5909\u3057\u307e\u3059") ) { return false; }
        }

        // The class name doubles as the ini file name that holds the dialog's saved settings.
        String fileName_ini = Util.getClassName(); //iniファイル名

        LandFrame landFrame = appMediator.getLandFrame();

        // On first use the dialog is built, sized and centered; afterwards it is only
        // reinitialized from the ini, so settings saved by the previous run reappear.
        if( cityGmlCheckPolygon0Dialog == null ) {
            cityGmlCheckPolygon0Dialog = new CityGmlCheckPolygon0Dialog(menuName,fileName_ini,null,appMediator);
            cityGmlCheckPolygon0Dialog.initialize(); //ini読み込み
            cityGmlCheckPolygon0Dialog.pack();
            cityGmlCheckPolygon0Dialog.setLocationToCenter(landFrame); //位置：フレームの中心
        }
        else {
            cityGmlCheckPolygon0Dialog.initialize(); //ini読み込み
        }

        cityGmlCheckPolygon0Dialog.setVisible(true);

        // Returns false when the user cancels; true only after OK.
        if( !cityGmlCheckPolygon0Dialog.isOK() ) { return false; } //キャンセル

        return true;
    }

    /**
     * バッチ実行用のダイアログ設定
     */
    public void processDialogForBatch(File batchFile,Reportable landReport0) {

        /* ライセンス処理 */
        processCheckLicense();

        // Batch mode never shows the dialog and never asks for license confirmation; it only
        // prepares the dialog so its getters return settings taken from the batch file.
        String fileName_ini = Util.getClassName(); //iniファイル名

        LandFrame landFrame = appMediator.getLandFrame();

        if( cityGmlCheckPolygon0Dialog == null ) {

            // Unlike the interactive path, the batch file is passed to the constructor instead of
            // null.
            cityGmlCheckPolygon0Dialog = new CityGmlCheckPolygon0Dialog(MENU_NAME,fileName_ini,batchFile,appMediator);
            cityGmlCheckPolygon0Dialog.initialize(); //iniファイルの読込み
            cityGmlCheckPolygon0Dialog.pack();
            cityGmlCheckPolygon0Dialog.setLocationToCenter(landFrame); //位置：フレームの中心

        } else {

            // The ini location is switched to batchFile before initialize, so the reread settings
            // come from the user folder.
            cityGmlCheckPolygon0Dialog.updateIni(true,batchFile); //iniファイルデータの設定変更
            cityGmlCheckPolygon0Dialog.initialize(); //iniファイルの読込み
        }
    }

    /**
     * Always returns true, even when input is missing or unreadable; those problems are reported
     * through warning dialogs or landReport instead.
     */
    @Override
    public boolean process00(CheckInfo checkInfoR001,CheckInfo checkInfoC002,Rect3d rect3d) {

        process01(checkInfoR001,checkInfoC002,rect3d);
        return true;
    }

    private void process01(CheckInfo checkInfoR001,CheckInfo checkInfoC002,Rect3d rect3d) {

        // A missing license only adds a report entry at level 4; the check still runs in full.
        if( !hasLicense ) {
            landReport.report(4,menuName+" - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
        }

        process02(checkInfoR001,checkInfoC002,rect3d);
    }

    private void process02(CheckInfo checkInfoR001,CheckInfo checkInfoC002,Rect3d rect3d) {

        cityGmlCheckPolygon0Dialog.processReport(landReport); //報告するオブジェクト

        File dirSave = null; //シェープファイル保存の出力先フォルダ

        // An empty or missing path disables shapefile output. A path to a folder that does not
        // exist is reported and also disables output, while the check itself continues.
        String stringDirSave = cityGmlCheckPolygon0Dialog.getSaveShp();
        if( stringDirSave != null && stringDirSave.length() > 0 ) {
            dirSave = new File(stringDirSave); //出力先のフォルダ
            if( !dirSave.exists() ) {
                landReport.report(4,dirSave.getAbsolutePath()+" \u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u4fdd\u5b58\u306e\u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
                dirSave = null; //出力先フォルダなし
            }
        }

        // Collects every flagged polygon across all input files of the run.
        ArrayList listDataSet = new ArrayList(); //[DataSet]PolygonOutside一覧

        if( cityGmlCheckPolygon0Dialog.isFileOrFolderFile() ) { //入力データはファイル

            String stringFileIn = cityGmlCheckPolygon0Dialog.getOpenGml(); //入力のファイル名

            // In single-file mode each input problem raises a warning dialog and ends the run.
            if( stringFileIn == null || stringFileIn.length() == 0 ) {
                appMediator.showWarningDialog("\u5165\u529b\u306e\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
                return; /* 入力ファイルなし */
            }

            File fileGml = new File(stringFileIn);
            if( !fileGml.exists() ) {
                appMediator.showWarningDialog("\u30d5\u30a1\u30a4\u30eb["+stringFileIn+"]\u304c\u3042\u308a\u307e\u305b\u3093");
                return; /* ファイルなし */
            }

            if( !fileGml.isFile() ) {
                appMediator.showWarningDialog("\u30d5\u30a1\u30a4\u30eb["+stringFileIn+"]\u306f\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
                return; /* ファイルでない */
            }

            // Set to the plain file name here; process03 overwrites it with a numbered label.
            measureString0 = fileGml.getName(); //ファイル名

            // Wraps the single file in a one-element array so both branches share process03.
            File[] listFileOpen = new File[1];
            listFileOpen[0] = fileGml;

            process03(listFileOpen,dirSave,listDataSet,checkInfoR001,checkInfoC002,rect3d);

        } else { //フォルダ指定

            String stringOpenGmlFolder = cityGmlCheckPolygon0Dialog.getOpenGml(); //入力フォルダの名前

            // An empty folder path ends the run without any message, unlike the file branch, which
            // warns.
            if( stringOpenGmlFolder == null || stringOpenGmlFolder.length() == 0 ) return; //入力なし

            File fileOpenGmlFolder = new File(stringOpenGmlFolder);
            if( !fileOpenGmlFolder.exists() ) { //ファイルなし
                landReport.report(4,fileOpenGmlFolder.getAbsolutePath()+"\u304c\u3042\u308a\u307e\u305b\u3093");
                return;
            }

            File[] listFileOpen = GMLFileUtil.listupGmlFiles(fileOpenGmlFolder,landReport); // ファイル一覧

            if( listFileOpen == null ) return;//ファイル一覧なし

            process03(listFileOpen,dirSave,listDataSet,checkInfoR001,checkInfoC002,rect3d);

        }

        if( !listDataSet.isEmpty() ) { //平面からの離れが大きい順に並べる

            Object[] arrayObject = listDataSet.toArray();
            DataSet[] arrayDataSet = new DataSet[arrayObject.length];
            System.arraycopy(arrayObject,0,arrayDataSet,0,arrayObject.length);
            Arrays.sort(arrayDataSet);
        }
    }

    /**
     * 指定フォルダ内のファイル一覧のそれぞれのファイルをチェックする
     */
    private void process03(File[] listFileOpen,File dirSave,ArrayList listDataSet,CheckInfo checkInfoR001,CheckInfo checkInfoC002,Rect3d rect3d) {

        // The total and current index track progress. The index is zero-based while the label is
        // one-based: the second of three files, b.gml, gives index 1 and the label 2 / 3 b.gml.
        measureCountAll = listFileOpen.length; //チェック対象ファイル数

        for( int ii=0; ii<listFileOpen.length; ii++ ) {

            measureCountCurrent = ii; //ファイル番号

            measureString0 = (ii+1)+" / "+listFileOpen.length+" "+listFileOpen[ii].getName(); //ファイル名

            process04(listFileOpen[ii],dirSave,listDataSet,checkInfoR001,checkInfoC002,rect3d);
        }
    }

    private void process04(File fileGML,File dirSave,ArrayList listDataSet,CheckInfo checkInfoR001,CheckInfo checkInfoC002,Rect3d rect3d) {

        // A parse failure skips only this file; the folder loop continues with the next one.
        Document document = XMLUtil.readXmlFile(fileGML,landReport); //GMLファイルをパースする
        if( document == null ) { Chk.wrt("CityGmlCheckPolygon0Action::process04 fail read "+fileGML.getAbsolutePath());
            return; /* GMLファイルが読めない */
        }

        Element[] elementPolygon = XMLUtil.getElementByLocalName(document.getDocumentElement(),"Polygon"); //多角形
        // A null result means the file has no Polygon; this is reported at level 3 and the file is
        // skipped.
        if( elementPolygon == null ) {
            landReport.report(3,fileGML.getAbsolutePath()+" \u8981\u7d20\u300cPolygon\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
            return; /* 要素Polygonがありません */
        }

        Chk.wrt("CityGmlCheckPolygon0Action::process04 elementPolygon.length = "+Fmt.insertComma(elementPolygon.length));

        // The per-file list drives the shapefile for this file only, while listDataSet accumulates
        // results across files.
        ArrayList listDataSetOne = new ArrayList(); //[DataSet]入力した一つのファイルごと

        // The coordinate system number is read once per file and passed to each Polygon decode.
        int coordinateSystem = cityGmlCheckPolygon0Dialog.getCoordSystemNumber(); //座標系番号

        for( int ii=0; ii<elementPolygon.length; ii++ ) {

            // Polygons that fail to decode are logged and skipped. ii still counts them, so the
            // index passed to process05 is the position among all Polygon elements of the file.
            PolygonOutside polygonOutside = CityGmlDecode.processPolygon(elementPolygon[ii],true,coordinateSystem);

            if( polygonOutside == null ) {
                Chk.wrt("CityGmlCheckPolygon0Action::process04 polygonOutside is null for ii="+ii);
                continue;
            }

            DataSet dataSet = process05(fileGML,ii,elementPolygon[ii],polygonOutside,checkInfoR001,checkInfoC002);

            // A null from process05 means the polygon is within tolerance or could not be checked.
            if( dataSet != null ) {
                listDataSet.add(dataSet);
                listDataSetOne.add(dataSet);
            }
        }

        if( !listDataSetOne.isEmpty() ) { //ファイルごとにシェープ出力する

            Object[] arrayObject = listDataSetOne.toArray();
            DataSet[] arrayDataSet = new DataSet[arrayObject.length];
            System.arraycopy(arrayObject,0,arrayDataSet,0,arrayObject.length);
            // DataSet.compareTo sorts by descending maximum distance, so shapefile records start
            // with the worst polygon.
            Arrays.sort(arrayDataSet);

            // Without an output folder the results still reach the report lists, but no shapefile
            // is written.
            if( dirSave != null ) { processSaveShp(fileGML,arrayDataSet,dirSave); } //シェープ出力
        }

    }

    /**
     * Polygon（PolygonOutside）の頂点が同じ平面上にあるかチェックする
     */
    private DataSet process05(File fileGML,int indexPolygon,Element elementPolygon,PolygonOutside polygonOutside,CheckInfo checkInfoR001,CheckInfo checkInfoC002) {

        // The ring is closed, so its last coordinate repeats the first. A triangle therefore has
        // four coordinates, and fewer than four cannot form a polygon.
        final int coordN = polygonOutside.size(); //座標値の個数

        if( coordN == 4 ) return null; //三角形は常に同じ平面上

        if( coordN < 4 ) {
            Chk.wrt("CityGmlCheckPolygon0Action::process05 coordN="+coordN);
            return null; /* 異常 */
        }

        /* x,y,z座標成分の配列 */
        double[] arrayX = polygonOutside.getX();
        double[] arrayY = polygonOutside.getY();
        double[] arrayZ = polygonOutside.getZ();


        //隣り合うXYZ値が等しい
        for( int ii=0, ii2=1; ii2<coordN; ii2++,ii++ ) {

            // Compares each coordinate with the next, giving coordN-1 pairs. An exact repeat is
            // reported to R001 with the whole ring and the repeated point, and the message cites
            // position ii+1: equal coordinates at ii=1 and ii2=2 cite 2. The plane check still
            // runs afterwards.
            if( arrayX[ii] == arrayX[ii2] && arrayY[ii] == arrayY[ii2]
                    && arrayZ[ii] == arrayZ[ii2] ) {

                /* 元線分 */
                Polyline3d polyline3d = new Polyline3d(coordN,arrayX,arrayY,arrayZ);

                /* 点 */
                Point3d point3d = new Point3d(arrayX[ii2],arrayY[ii2],arrayZ[ii2]);

                if( polyline3d == null || point3d == null ) continue;

                String message = fileGML.getName()+" \u540c\u3058XYZ\u5ea7\u6a19\u306e\u9023\u7d9a";

                //Polygon要素のgml:id
                String glGmlId = elementPolygon.getAttribute("gml:id");
                // The gml:id is appended only when it is non-empty, and it is shown as *** without
                // a license.
                if( glGmlId != null && glGmlId.length() > 0 ) {
                    message += " gml:id="+(hasLicense?glGmlId:"***");
                }

                message += " "+(ii+1)+"\u756a\u76ee\u306e\u9802\u70b9\u3068\u6b21\u306e\u9802\u70b9";

                // consecutiveChecked is an inherited counter. Pre-incrementing it gives each R001
                // entry the next number across all polygons and files of the run.
                checkInfoR001.addInfo(++consecutiveChecked,message,polyline3d,point3d,polyline3d,hasLicense); //結果Rクラスを追加
            }
        }


        /* ３点の通る平面を求める */
        Plane3d plane000 = Plane3dUtil.createPlane3dFromThreePoint(coordN,arrayX,arrayY,arrayZ);

        // Without a three-point plane no check is possible, so the polygon yields no DataSet, even
        // if repeated points were reported above.
        if( plane000 == null ) { ErrorLog.println("CityGmlCheckPolygon0Action::process05 plane3d0 is null"); return null; }

        // Vertices closer than this tolerance are ignored; a vertex at exactly the tolerance
        // counts as off the plane.
        double distancePolygon = cityGmlCheckPolygon0Dialog.getDifferenceDistance(); //標準の平面からの差

        /* ３点の通る平面から離れた点を調べる つまり反例を求める */
        int index3Max = -1;
        // Starting at negative infinity makes the first vertex that reaches the tolerance the
        // current maximum; index -1 means none was found. With distances 0.01, 0.3 and 0.12 and a
        // tolerance of 0.1, 0.01 is skipped and 0.3 at index 1 wins.
        double delta3Max = Double.NEGATIVE_INFINITY;

        for( int ii=0; ii<coordN; ii++ ) { //頂点ループ

            double distanceTmp = plane000.getDistanceFromPlane(arrayX[ii],arrayY[ii],arrayZ[ii]); //平面からの距離

            if( distanceTmp < distancePolygon ) continue; /* 大きい値のみ対象 */

            Chk.wrt("CityGmlCheckPolygon0Action::process05 indexPolygon="+indexPolygon+" ii="+ii+" distanceTmp="+distanceTmp);

            if( distanceTmp > delta3Max ) { /* 距離の最大値を求める */
                delta3Max = distanceTmp;
                index3Max = ii;
            }
        }

        // If no vertex reaches the tolerance against the three-point plane, the least-squares fit
        // is never tried and the polygon passes.
        if( index3Max < 0 ) return null;/* 最大なし */

        Plane3d plane3d = null; //最小二乗法の平面

        /* 最小2乗法 */
        double[] parameter4 = PlaneEquationLU.getParameter4(coordN,arrayX,arrayY,arrayZ);
        // When the least-squares fit succeeds, its plane replaces the three-point plane and the
        // search is redone against it. A polygon flagged by the three-point plane still passes if
        // every vertex is within tolerance of the fitted plane. When the fit returns null, the
        // three-point result stands.
        if( parameter4 != null ) {

        Chk.wrt("CityGmlCheckPolygon0Action::process05 parameter[0]="+parameter4[0]);//a
        Chk.wrt("CityGmlCheckPolygon0Action::process05 parameter[1]="+parameter4[1]);//b
        Chk.wrt("CityGmlCheckPolygon0Action::process05 parameter[2]="+parameter4[2]);//c
        Chk.wrt("CityGmlCheckPolygon0Action::process05 parameter[3]="+parameter4[3]);//d

            // parameter4 holds a, b, c and d of ax+by+cz+d=0, in the order shown by the logged
            // labels.
            plane3d = new Plane3d(parameter4[0],parameter4[1],parameter4[2],parameter4[3]);

            /* 最小２乗法の平面から離れた点を調べる つまり反例を求める */
            index3Max  = -1;
            delta3Max  = Double.NEGATIVE_INFINITY;
            for( int ii=0; ii<coordN; ii++ ) { //頂点ループ

                double distanceTmp = plane3d.getDistanceFromPlane(arrayX[ii],arrayY[ii],arrayZ[ii]); //平面からの距離

                if( distanceTmp < distancePolygon ) continue; /* 大きい値のみ対象 */

    Chk.wrt("CityGmlCheckPolygon0Action::process05 indexPolygon="+indexPolygon+" ii="+ii+" distanceTmp="+distanceTmp);

                if( distanceTmp > delta3Max ) { /* 距離の最大値を求める */
                    delta3Max = distanceTmp;
                    index3Max = ii;
                }
            }

            if( index3Max < 0 ) return null;/* 最大なし */
        }

        if( index3Max >= 0 ) { //出力するため平面から離れている


            // The R001 entry shows the polygon projected onto the plane in use and the foot of the
            // perpendicular from the farthest vertex, with the plane's coefficients to ten
            // decimals.
            if( plane3d != null ) { //最小２乗法の平面

                    /* 平面上に下ろした多角形を求める */
                    Polyline3d plane000PolygonPolyline =
                        plane3d.createFootPolyline(coordN,arrayX,arrayY,arrayZ); //多角形Polygon
                    /* 最大離れの頂点から平面に下ろした垂線の足を求める */
                    Point3d footPoint =
                        plane3d.createFootPoint(arrayX[index3Max],arrayY[index3Max],arrayZ[index3Max]); //垂線の足

                    if( plane000PolygonPolyline != null && footPoint != null ) {

                        String message = fileGML.getName()+" \u5e73\u5747\u5e73\u9762(\u6700\u5c0f\u4e8c\u4e57\u6cd5)";
                        message += " \u5e73\u9762\u306e\u65b9\u7a0b\u5f0f(ax+by+cz+d=0)\u306e\u30d1\u30e9\u30e1\u30fc\u30bf";

                        message += " a="+Fmt.fmt(plane3d.getParameterA(),10);
                        message += " b="+Fmt.fmt(plane3d.getParameterB(),10);
                        message += " c="+Fmt.fmt(plane3d.getParameterC(),10);
                        message += " d="+Fmt.fmt(plane3d.getParameterD(),10);

                        checkInfoR001.addInfo(++consecutiveChecked,message,plane000PolygonPolyline,footPoint,plane000PolygonPolyline,hasLicense); //結果Rクラスを追加
                    }


            } else { //３点の通る平面


                    /* ３点の通る平面上に下ろした多角形を求める */
                    Polyline3d plane000PolygonPolyline =
                        plane000.createFootPolyline(coordN,arrayX,arrayY,arrayZ); //多角形Polygon
                    /* 最大離れの頂点から３点の通る平面に下ろした垂線の足を求める */
                    Point3d footPoint =
                        plane000.createFootPoint(arrayX[index3Max],arrayY[index3Max],arrayZ[index3Max]); //垂線の足

                    // Same output as the least-squares branch, but for the three-point plane; the
                    // message wording differs so the two planes can be told apart.
                    if( plane000PolygonPolyline != null && footPoint != null ) {

                        String message = fileGML.getName()+" \u5e73\u5747\u5e73\u9762(3\u70b9\u3067\u8a08\u7b97)";
                        message += " \u5e73\u9762\u306e\u65b9\u7a0b\u5f0f(ax+by+cz+d=0)\u306e\u30d1\u30e9\u30e1\u30fc\u30bf";

                        message += " a="+Fmt.fmt(plane000.getParameterA(),10);
                        message += " b="+Fmt.fmt(plane000.getParameterB(),10);
                        message += " c="+Fmt.fmt(plane000.getParameterC(),10);
                        message += " d="+Fmt.fmt(plane000.getParameterD(),10);

                        checkInfoR001.addInfo(++consecutiveChecked,message,plane000PolygonPolyline,footPoint,plane000PolygonPolyline,hasLicense); //結果Rクラスを追加
                    }

            }


            /* 出力する多角形と最大離れの頂点 */
            Polyline3d pathMaxPolyline = new Polyline3d(coordN,arrayX,arrayY,arrayZ); //多角形Polygon
            // C002 gets the original, unprojected ring and the farthest vertex itself, with the
            // maximum distance to five decimals.
            Point3d footMaxPoint = new Point3d(arrayX[index3Max],arrayY[index3Max],arrayZ[index3Max]); //反例

            String message = fileGML.getName()+" \u5e73\u5747\u5e73\u9762\u304b\u3089\u306e\u96e2\u308c\u306e\u6700\u5927\u5024="+Fmt.fmt(delta3Max,5);

            //Polygon要素のgml:id
            String glGmlId = elementPolygon.getAttribute("gml:id");
            if( glGmlId != null && glGmlId.length() > 0 ) {
                message += " gml:id="+(hasLicense?glGmlId:"***");
            }


            // consecutiveConfirm numbers C002 entries across the run in the same way
            // consecutiveChecked numbers R001 entries.
            checkInfoC002.addInfo(++consecutiveConfirm,message,pathMaxPolyline,footMaxPoint,pathMaxPolyline,hasLicense); //結果Cクラスを追加
        }

        // delta3Max is the distance from the plane used last, so the DataSet is sorted and
        // exported by that value.
        return new DataSet(fileGML,elementPolygon,polygonOutside,delta3Max); //Polygon(Outside)の情報
    }

    /**
     * 確認情報クラスを出力する
     * 距離が大きい順にソート済み
     */
    private void processConfirmInfo(DataSet[] arrayDataSet,CheckInfo checkInfoC002) {

        // Numbers entries from 1 in array order rather than through the inherited counter, and
        // marks each polygon by its first vertex rather than its farthest one.
        for( int ii=0; ii<arrayDataSet.length; ii++ ) {

            PolygonOutside polygonOutside = arrayDataSet[ii].getPolygonOutside();
            int coordN = polygonOutside.size();

            double[] arrayX = polygonOutside.getX();
            double[] arrayY = polygonOutside.getY();
            double[] arrayZ = polygonOutside.getZ();

            Polyline3d pathPolygon3d = new Polyline3d(coordN,arrayX,arrayY,arrayZ);

            Point3d pointOrigin = new Point3d(arrayX[0],arrayY[0],arrayZ[0]);

            String message = arrayDataSet[ii].getFileOpenGml().getName()+" \u5e73\u5747\u5e73\u9762\u304b\u3089\u306e\u96e2\u308c="+Fmt.fmt(arrayDataSet[ii].getDistanceMax(),5);

            //Polygon要素のgml:id
            String glGmlId = arrayDataSet[ii].getStringID();
            if( glGmlId != null && glGmlId.length() > 0 ) {
                message += " gml:id="+(hasLicense?glGmlId:"***");
            }

            checkInfoC002.addInfo(ii+1,message,pathPolygon3d,pointOrigin,pathPolygon3d,hasLicense); /* 結果Cクラスを追加 */
        }
    }

    /**
     * ポリゴンをシェープファイルに出力する
     */
    private void processSaveShp(File fileGml,DataSet[] arrayDataSet,File dirSave) {

        // Output is named after the input file's body, so tile.gml produces tile.shp in the output
        // folder.
        String nameBody = StringUtil.getBodyName(fileGml.getName());
        File fileShp = new File(dirSave,nameBody+".shp"); //出力のシェープファイル

        final int COORDINATE_SYSTEM = cityGmlCheckPolygon0Dialog.getCoordSystemNumber(); //座標系番号
        // Latitude/longitude output converts every ring from plane XY using the dialog's
        // coordinate system number.
        final boolean IS_SAVE_XY_OR_BL = cityGmlCheckPolygon0Dialog.isSaveXyOrBl_bl(); //緯度経度か平面直角の選択
        final boolean IS_SAVE_XY  = cityGmlCheckPolygon0Dialog.isSaveXyOrBl_xy(); //prjファイルの出力座標系

        final boolean IS_2_OR_3_DIMENSION = cityGmlCheckPolygon0Dialog.isSave2DOr3D_2D(); //2D or 3D
        cityGmlCheckPolygon0Dialog.isSave2DOr3D_3D();

        // In the shapefile format, shape type 3 is PolyLine and 13 is PolyLineZ; choosing 2D picks
        // 3.
        final int SHAPE_TYPE = IS_2_OR_3_DIMENSION ?3 :13; /* シェープタイプ(PolyLine / PolyLineZ) */

        /* ID長さ */
        int lengthString = 1;
        // The ID field is as wide as the longest gml:id, and at least 1: ids b1 and bldg_0042 give
        // a width of 9.
        for( int ii=0; ii<arrayDataSet.length; ii++ ) {

            String glGmlId = arrayDataSet[ii].getStringID(); //gml_id

            if( glGmlId != null ) {

                int length = glGmlId.length(); //gml_id文字長さ

                if( length > lengthString ) { lengthString = length; }
            }
        }

        //フィールド定義
        String[] nameField          = new String[2];
        char[]   typeField          = new char[2];
        int[]    lengthField        = new int[2];
        int[]    decimalPlaceField  = new int[2];
        // No index or value lists are passed to SHPData.
        int[]    indexList          = null;//null
        int[]    valueList          = null;//null

        int ii = 0;

        nameField[ii]         = FIELD_NAME_ID;
        typeField[ii]         = 'C';
        lengthField[ii]       = lengthString;
        decimalPlaceField[ii] = 0;

        // DISTANCE is numeric ('N'), 13 characters wide with three decimals, and holds each
        // polygon's maximum distance.
        nameField[++ii]         = FIELD_NAME_DISTANCE; /* 平均平面からの離れの最大値 */
        typeField[ii]         = 'N';
        lengthField[ii]       = 13; /* 現在のところ13 */
        decimalPlaceField[ii] = DECIMAL_PLACE_3;

        SHPData shpData = new SHPData(SHAPE_TYPE,fileShp.getName(),fileShp.getAbsolutePath()
                ,nameField,typeField,lengthField,decimalPlaceField,indexList,valueList,landReport);

        /* シェープファイル(SHPData)作成 */
        shpData.setEditable();

        // One record per DataSet: the outer ring, then each inner ring as its own part. A null
        // gml:id leaves the ID attribute unset.
        for( ii=0; ii<arrayDataSet.length; ii++ ) {

            SHPRecord shpRecord = shpData.createNewRecord(); //新規レコード

            /* ID */
            String glId = arrayDataSet[ii].getStringID(); /* gml:ID */
            if( glId != null ) {
                shpRecord.setAttributeString(FIELD_NAME_ID,glId);
            }

            /* 平均平面からの離れの最大値 */
            shpRecord.setAttributeDouble(FIELD_NAME_DISTANCE,arrayDataSet[ii].getDistanceMax());

            PolygonOutside polygonOutside = arrayDataSet[ii].getPolygonOutside();

            Polyline3d polyline3d_outlineBL = polygonOutside.createPolyline3d(); //三次元外轮廓线

            // The conversion runs on each polyline built for the record, outer and inner alike, so
            // all parts of a record share one coordinate choice.
            if( IS_SAVE_XY_OR_BL ) { /* 緯度経度出力 */
                polyline3d_outlineBL.transformToBL(COORDINATE_SYSTEM); //XY座標値から緯度経度に変換する
            }

            SHPPolyline shpPolylineOutside = new SHPPolyline(polyline3d_outlineBL,true,true,shpRecord);

            shpRecord.addElement(shpPolylineOutside); //外轮廓线

            /* Polygon内側 */
            int insideN = polygonOutside.getInsideSize(); //内側
            for( int insideI=0; insideI<insideN; insideI++ ) {

                Polyline3d polyline3dInside = polygonOutside.createInsidePolyline3d(insideI); //三次元内側線

                if( IS_SAVE_XY_OR_BL ) { /* 緯度経度出力 */
                    polyline3dInside.transformToBL(COORDINATE_SYSTEM);
                }

                SHPPolyline shpPolylineInside = new SHPPolyline(polyline3dInside,true,true,shpRecord);

                shpRecord.addElement(shpPolylineInside); //内側線
            }

            shpData.addRecord(shpRecord); //レコードを追加
        }


        // Only records still alive are counted; with none, neither a shapefile nor a prj file is
        // written.
        int recordCount = shpData.getRecordCountAlive();

        if( recordCount > 0 ) {

            // Only an unlicensed run asks the writer for the extra report; the record count is
            // passed as comma-formatted text.
            boolean isReport = !hasLicense; //（無償版のみ）

            // The prj file is written only after a successful shapefile write: the plane
            // rectangular system by number when XY output was chosen, otherwise JGD2011
            // latitude/longitude.
            if( SHPWriteUtil.writeShpFile(shpData,fileShp,landReport,"\u30ec\u30b3\u30fc\u30c9\u6570="+Fmt.insertComma(recordCount),isReport) ) { //ファイル出力

                /* prjファイル出力 */
                if( IS_SAVE_XY ) {
                    PRJWriter.writePrjFile(fileShp.getAbsolutePath(),COORDINATE_SYSTEM,landReport); //平面直角座標系PRJファイル出力
                }
                else {
                    PRJWriter.writePrjFileJgd2011(fileShp.getAbsolutePath(),landReport); //緯度・経度をJGD2011で出力する場合
                }
            }
        }
    }

    /**
     * 平面からの離れの大きい順にソートするためのクラス（Comparableインタフェースを実装）
     *
     */
    private class DataSet implements java.lang.Comparable {

        private File fileOpenGml; //GMLファイル
        /**
         * Keeps the Element itself so the gml:id is read on demand in getStringID.
         */
        private Element elementPolygon; //Polygon要素
        private PolygonOutside polygonOutside; //Polygon(Outside)の情報
        /**
         * Maximum distance from the plane last used in process05; it is the sort key.
         */
        private double distanceMax; //離れの最大値

        DataSet(File fileOpenGml,Element elementPolygon,PolygonOutside polygonOutside,double distanceMax) {
            this.fileOpenGml    = fileOpenGml;
            this.elementPolygon = elementPolygon;
            this.polygonOutside = polygonOutside;
            this.distanceMax    = distanceMax;
        }
        File getFileOpenGml() { return this.fileOpenGml; }
        PolygonOutside getPolygonOutside() { return this.polygonOutside; }
        double getDistanceMax() { return this.distanceMax; }

        /**
         * DOM getAttribute returns an empty string when the attribute is absent, so callers' null
         * checks pass and the ID field receives an empty value.
         */
        String getStringID() { return elementPolygon.getAttribute("gml:id"); }

        /** compareToメソッド(距離が大きいもの順) */
        @Override
        public int compareTo(Object o) {

            // Any argument other than a DataSet makes the cast throw ClassCastException.
            DataSet dataSet = (DataSet)o;

            // Descending order: 0.5 against 0.2 returns -1, so 0.5 sorts first. Equal distances
            // return 0, and because Arrays.sort on objects is stable, they keep their document
            // order.
            if( distanceMax > dataSet.distanceMax ) return -1;
            if( distanceMax < dataSet.distanceMax ) return +1;
            return 0;
        }
    } // end of class DataSet

}
