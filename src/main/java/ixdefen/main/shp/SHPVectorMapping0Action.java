/*
 * Builds a new 3D shapefile from the live records of a 2D point or polyline shapefile by taking
 * heights from the TIN tiles and LOD data that the user picks in the dialog. processDialog must
 * run first, because process02 reads the chosen sources from the dialog it creates. Polyline work
 * is done by callback: the tiles and LOD mediators push 3D pieces into addPolyline, which collects
 * them in arrayList_private. That list is filled and emptied around each source call. A non-empty
 * result is handed to SHPReadAction.process5 and the panels are then refreshed.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.lod.LODMediator1;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

public class SHPVectorMapping0Action extends WelraTroAction implements PolylineProcessable {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "ベクトルマッピング(shp)";
    private static final String FILE_NAME = "ベクトルマッピング.shp";
    /**
     * Source shapefile; it is only read, and the output goes into a separate SHPData.
     */
    private SHPData shpData2D;

    public SHPVectorMapping0Action(SHPData shpData2D, AppMediator appMediator) {
        super(MENU_NAME, appMediator);
        this.shpData2D = shpData2D;
    }

    /**
     * ダイアログボックスを表示します。
     * @return ダイアログボックスでOKが押されたらtrue、そうでなければfalse
     */
    public boolean processDialog() {
        // Returns early when no TIN slot (0–2) and no LOD holds data, since the dialog would offer
        // nothing to choose.
        if (!appMediator.hasMapTin(0) && !appMediator.hasMapTin(1) && !appMediator.hasMapTin(2) && !appMediator.hasLodTin()) {
            OkHelpDialog.showDialog(this.menuName, "参照するTINデータ等がありません", "SHPVectorMapping0Dialog", appMediator.getLandFrame());
            return false;
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // One dialog is created and reused across runs; later calls only re-run initialize, so
        // check boxes and saved settings carry over.
        if (shpVectorMapping0Dialog == null) {
            shpVectorMapping0Dialog = new SHPVectorMapping0Dialog(MENU_NAME, appMediator);
            shpVectorMapping0Dialog.initialize();
            shpVectorMapping0Dialog.pack();
            shpVectorMapping0Dialog.setLocationToCenter(landFrame);
        } else {
            shpVectorMapping0Dialog.initialize();
        }
        // The dialog is modal, so this call blocks until OK, Cancel or the window close disposes
        // it.
        shpVectorMapping0Dialog.setVisible(true);
        /*　ここで閉じられる　*/
        if (!shpVectorMapping0Dialog.isOK())
            return false;

        return true;
    }
    private SHPVectorMapping0Dialog shpVectorMapping0Dialog;
    /**
     * 具体的な処理を記述します。
     */
    public boolean process00(CheckInfo checkInfoMap0, CheckInfo checkInfoMap1, Rect3d rect3dCheckRange) {
        process01(checkInfoMap0, checkInfoMap1, rect3dCheckRange);
        return true;
    }

    /**
     * 具体的な処理を記述します。
     */
    public void process01(CheckInfo checkInfoMap0, CheckInfo checkInfoMap1, Rect3d rect3dCheckRange) {
        try {
            process02();
        } finally {
            // Clears the shared collector even when process02 throws, so a later run never sees
            // stale pieces.
            arrayList_private = null;
        }
    }

    private void process02() {
        // Two separate checks guard the same case: one on the data's alive flag, one on the
        // returned array being null or empty.
        if (!shpData2D.hasAliveShape()) {
            landReport.report(4, shpData2D.getFileName() + " レコードがありません");
            return;
        }

        SHPRecord[] shpRecordArrayAlive = shpData2D.getRecordArrayAlive();
        if (shpRecordArrayAlive == null || shpRecordArrayAlive.length == 0) {
            landReport.report(4, shpData2D.getFileName() + " レコードがありません");
            return;
        }
        String fileNameFull2D = shpData2D.getFullName();
        File file = new File(fileNameFull2D);
        File folder = file.getParentFile();
        // The output always goes into the source file's folder under the same fixed name as
        // FILE_NAME, so each run targets the same path.
        File fileSHP3d = new File(folder, "ベクトルマッピング.shp");
        SHPData shpData3D = SHPDataUtil.createShpData(shpData2D, fileSHP3d, landReport);

        // A 2D source yields a copy typed as 2D, so it is switched to a 3D type before any Z
        // values are added.
        if (!shpData2D.is3DShapeFile()) {
            shpData3D.changeTypeTo3D();
        }

        // Slot i holds TIN i only if its box is ticked; unticked slots stay null and are skipped
        // in the loops below.
        TriPointTile[] triPointTileArray = new TriPointTile[3];
        if (shpVectorMapping0Dialog.isReferTin0())
            triPointTileArray[0] = appMediator.getTriPointTile(0);
        if (shpVectorMapping0Dialog.isReferTin1())
            triPointTileArray[1] = appMediator.getTriPointTile(1);
        if (shpVectorMapping0Dialog.isReferTin2())
            triPointTileArray[2] = appMediator.getTriPointTile(2);
        LODMediator1[] lodMediator1Array = null;
        if (shpVectorMapping0Dialog.isReferLod0()) {
            if (appMediator.hasLodTin()) {
                LODMediator0 lodMediator0 = appMediator.getLodMediator0();
                if (lodMediator0 != null) {
                    lodMediator1Array = lodMediator0.getLodMediator1();
                }
            }
        }
        // Returns before any record is touched when no source was picked, so nothing is reported
        // or registered.
        if (triPointTileArray[0] == null && triPointTileArray[1] == null && triPointTileArray[2] == null && lodMediator1Array == null) {
            ErrorLog.println("SHPVectorMapping0Action::process01 no tin data");
            return;
        }

        // Only point and poly types are handled; any other geometry type is logged and produces no
        // output.
        if (shpData2D.isPoint()) {
            processPoint(shpRecordArrayAlive, shpData3D, triPointTileArray, lodMediator1Array);
        } else if (shpData2D.isPoly()) {
            processPoly(shpRecordArrayAlive, shpData3D, triPointTileArray, lodMediator1Array);
        } else {
            ErrorLog.println("SHPVectorMapping0Action::process02 not yet support " + fileNameFull2D);
        }
    }

    /**
     * Each live point is looked up in every chosen TIN and in every LOD mediator, and each hit
     * adds one 3D point. For example, a point covered by TIN0 and TIN1 gives two output points. ct
     * counts points and c1 counts records kept.
     */
    private void processPoint(SHPRecord[] shpRecordArrayAlive, SHPData shpData3D, TriPointTile[] triPointTileArray, LODMediator1[] lodMediator1Array) {

        int c1 = 0;
        int ct = 0;

        // Sets the inherited measure fields per record; for record index 0 of 5 the string is "1 /
        // 5".
        this.measureCountAll = shpRecordArrayAlive.length;
        for (int recordIndex = 0; recordIndex < shpRecordArrayAlive.length; recordIndex++) {
            this.measureCountCurrent = recordIndex;
            this.measureString1 = (recordIndex + 1) + " / " + shpRecordArrayAlive.length;

            SHPPoint[] shpPointArrayAlive = shpRecordArrayAlive[recordIndex].getShpPointAlive();
            if (shpPointArrayAlive == null || shpPointArrayAlive.length == 0)
                continue;

            // Attributes are copied first, but the record is added to the output only if at least
            // one point got a height.
            SHPRecord shpRecord3d = shpData3D.createNewRecord();
            SHPRecordUtil.copyAttribute(shpRecordArrayAlive[recordIndex], shpRecord3d);

            // One Point3d is reused; x and y are reset before each lookup, because a successful
            // lookup writes z into it.
            Point3d point3d = new Point3d();
            /*　ポイントでループ　*/
            for (int pointIndex = 0; pointIndex < shpPointArrayAlive.length; pointIndex++) {

                for (int triPointTileIndex = 0; triPointTileIndex < triPointTileArray.length; triPointTileIndex++) {
                    if (triPointTileArray[triPointTileIndex] == null || triPointTileArray == null)
                        continue;
                    point3d.x = shpPointArrayAlive[pointIndex].getCoordX();
                    point3d.y = shpPointArrayAlive[pointIndex].getCoordY();
                    if (triPointTileArray[triPointTileIndex].getElevationOnTin(point3d)) {
                        // Z comes from the lookup that just succeeded; the two flags are passed as
                        // true, as for each new 3D element here.
                        SHPPoint shpPoint3d = new SHPPoint(point3d.x, point3d.y, point3d.z, true, true, shpRecord3d);
                        shpRecord3d.addElement(shpPoint3d);
                        ct++;
                    }
                }
                if (lodMediator1Array != null) {
                    for (int lodMediatorIndex = 0; lodMediatorIndex < lodMediator1Array.length; lodMediatorIndex++) {
                        point3d.x = shpPointArrayAlive[pointIndex].getCoordX();
                        point3d.y = shpPointArrayAlive[pointIndex].getCoordY();
                        if (lodMediator1Array[lodMediatorIndex].getAltitude(point3d, true)) {
                            SHPPoint shpPoint3d = new SHPPoint(point3d.x, point3d.y, point3d.z, true, true, shpRecord3d);
                            shpRecord3d.addElement(shpPoint3d);
                            ct++;
                        }
                    }
                }
            }
            if (shpRecord3d.hasAliveElem()) {
                shpData3D.addRecord(shpRecord3d);
                c1++;
            }
        }
        landReport.report(3, "三次元化したレコード数 = " + Fmt.insertComma(c1));
        landReport.report(3, "三次元化したポイント数 = " + Fmt.insertComma(ct));

        // Output with no shapes is not registered, so a run with no hits leaves the application
        // state unchanged.
        if (shpData3D.hasAliveShape()) {
            shpData3D.incrementEditCount();
            SHPReadAction.process5(shpData3D, SHPReadAction.TOOL_MODE_CREATED, shpData3D.getFileName(), MENU_NAME, 0.0F, null, true, null, null, appMediator, false);
            appMediator.updateShpFileTablePanel();
            appMediator.updateEditStatus();
        }
    }
    
    /**
     * Collector for the 3D pieces delivered through addPolyline; it is non-null only while a tile
     * or LOD call is in progress.
     */
    private ArrayList arrayList_private;

    /**
     * For each live polyline and each chosen source, the source splits the line into 3D pieces
     * through addPolyline. The pieces are joined, reversed where their direction differs from the
     * source vertex order, and each becomes one output polyline. ct counts output polylines, not
     * source lines.
     */
    private void processPoly(SHPRecord[] shpRecordArrayAlive, SHPData shpData3D, TriPointTile[] triPointTileArray, LODMediator1[] lodMediator1Array) {

        int c1 = 0;
        int ct = 0;

        this.measureCountAll = shpRecordArrayAlive.length;
        for (int recordIndex = 0; recordIndex < shpRecordArrayAlive.length; recordIndex++) {
            this.measureCountCurrent = recordIndex;
            this.measureString1 = (recordIndex + 1) + " / " + shpRecordArrayAlive.length;

            SHPPolyline[] shpPolylineArrayAlive = shpRecordArrayAlive[recordIndex].getShpPolylineAlive();
            if (shpPolylineArrayAlive == null || shpPolylineArrayAlive.length == 0)
                continue;

            SHPRecord shpRecord3d = shpData3D.createNewRecord();
            SHPRecordUtil.copyAttribute(shpRecordArrayAlive[recordIndex], shpRecord3d);
            /*　ポリライン　*/
            for (int polylineIndex = 0; polylineIndex < shpPolylineArrayAlive.length; polylineIndex++) {

                for (int triPointTileIndex = 0; triPointTileIndex < triPointTileArray.length; triPointTileIndex++) {
                    if (triPointTileArray[triPointTileIndex] == null)
                        continue;
                    // Registers this object as the tile's output target, so processTo3DMulti calls
                    // addPolyline; the target is cleared after all records are done.
                    triPointTileArray[triPointTileIndex].set3DPolylineDestination(this);
                    // A fresh list is made per source and per line, so the pieces of different
                    // TINs are never joined together.
                    arrayList_private = new java.util.ArrayList();
                    triPointTileArray[triPointTileIndex].processTo3DMulti(shpPolylineArrayAlive[polylineIndex].getCount(), shpPolylineArrayAlive[polylineIndex].getX(), shpPolylineArrayAlive[polylineIndex].getY(), null);
                    if (!arrayList_private.isEmpty()) {

                        Polyline3d[] polyline3dArray = Polyline3dUtil.systemArraycopy(arrayList_private);
                        // Joins the pieces that connect end to end into longer lines; the array
                        // may shrink here.
                        polyline3dArray = Polyline3dUtil.getConnectPolyline3d(polyline3dArray);
                        for (int polyline3dIndex = 0; polyline3dIndex < polyline3dArray.length; polyline3dIndex++) {
                            // Keeps the source direction: a piece whose vertex order runs against
                            // the 2D line is reversed before it is stored.
                            if (!Polyline3dUtil.isSameOrder(polyline3dArray[polyline3dIndex], shpPolylineArrayAlive[polylineIndex].getCount(), shpPolylineArrayAlive[polylineIndex].getX(), shpPolylineArrayAlive[polylineIndex].getY())) {
                                polyline3dArray[polyline3dIndex].reverse();
                            }
                            shpRecord3d.addElement(new SHPPolyline(polyline3dArray[polyline3dIndex], true, true, shpRecord3d));
                            ct++;
                        }
                    }
                    arrayList_private = null;
                }
                if (lodMediator1Array != null) {
                    for (int lodMediatorIndex = 0; lodMediatorIndex < lodMediator1Array.length; lodMediatorIndex++) {
                        arrayList_private = new java.util.ArrayList();
                        // LOD mediators get this object as the target directly on each call, so no
                        // setup or reset is needed for them.
                        lodMediator1Array[lodMediatorIndex].processSection(shpPolylineArrayAlive[polylineIndex].getCount(), shpPolylineArrayAlive[polylineIndex].getX(), shpPolylineArrayAlive[polylineIndex].getY(), this);
                        if (!arrayList_private.isEmpty()) {
                            Polyline3d[] polyline3dArray = Polyline3dUtil.systemArraycopy(arrayList_private);
                            polyline3dArray = Polyline3dUtil.getConnectPolyline3d(polyline3dArray);
                            for (int polyline3dIndex = 0; polyline3dIndex < polyline3dArray.length; polyline3dIndex++) {
                                if (!Polyline3dUtil.isSameOrder(polyline3dArray[polyline3dIndex], shpPolylineArrayAlive[polylineIndex].getCount(), shpPolylineArrayAlive[polylineIndex].getX(), shpPolylineArrayAlive[polylineIndex].getY())) {
                                    polyline3dArray[polyline3dIndex].reverse();
                                }
                                shpRecord3d.addElement(new SHPPolyline(polyline3dArray[polyline3dIndex], true, true, shpRecord3d));
                                ct++;
                            }
                        }
                        arrayList_private = null;
                    }
                }
            }
            if (shpRecord3d.hasAliveElem()) {
                shpData3D.addRecord(shpRecord3d);
                c1++;
            }
        }

        // Clears the registration made for each non-null tile, so the tiles no longer hold a
        // reference to this action after the run.
        for (int triPointTileIndex = 0; triPointTileIndex < triPointTileArray.length; triPointTileIndex++) {
            if (triPointTileArray[triPointTileIndex] == null)
                continue;
            triPointTileArray[triPointTileIndex].set3DPolylineDestination(null);
        }
        landReport.report(3, "三次元化したレコード数 = " + Fmt.insertComma(c1));
        landReport.report(3, "三次元化したポリライン数 = " + Fmt.insertComma(ct));

        if (shpData3D.hasAliveShape()) {
            shpData3D.incrementEditCount();
            SHPReadAction.process5(shpData3D, SHPReadAction.TOOL_MODE_CREATED, shpData3D.getFileName(), MENU_NAME, 0.0F, null, true, null, null, appMediator, false);
            appMediator.updateShpFileTablePanel();
            appMediator.updateEditStatus();
        }
    }

    /**
     * ポリラインを出力のため登録します。<BR>
     * TINタイルやLODメディエーターから呼び出されます。<BR>
     * @param polyline3dArgument ポリライン
     * @param attribute 属性(使用しません。nullを指定してください。)
     */
     public void addPolyline(Polyline3d polyline3dArgument, Object attribute) {
        // Pieces with fewer than two vertices cannot form a line segment and are dropped. The list
        // must already exist, which processPoly ensures before each source call.
        if (polyline3dArgument.size() < 2)
            return;
        arrayList_private.add(polyline3dArgument);
    }
}
