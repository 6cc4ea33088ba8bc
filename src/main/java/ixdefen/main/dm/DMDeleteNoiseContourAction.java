/*
 * Finds and removes noise in contour lines of the open DM data, for a menu action. processDialog
 * must run first: it creates the cached dialog and returns false when no DM data is open or the
 * user cancels. process00 then goes through two pass-through steps to processByMode, which reads
 * the dialog's choices. In small-area mode it collects closed contours whose area is below a
 * threshold, sorts them by area and either lists them or flags them deleted. In odd-elevation mode
 * it flags contours whose integer elevation is odd, numbering entries with the consecutiveConfirm
 * counter.
 */
package ixdefen.main.dm;

import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**  等高線のノイズ処理
 *
 */
public class DMDeleteNoiseContourAction extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * Serves both as the action's menu name and as the dialog title.
     */
    private static final String MENU_NAME = "等高線(レーザー)対応";

    /**
     * Created on the first processDialog call and reused afterwards; processByMode and the
     * processing methods read their options from it, so they depend on processDialog having run.
     */
    private DMDeleteNoiseContourDialog dmDeleteNoiseContourDialog;

    public DMDeleteNoiseContourAction(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    /**
     * Returns true only when DM data is open and the user confirmed the dialog; the caller
     * proceeds to process00 only in that case.
     */
    @Override
    public boolean processDialog() {
        if (appMediator.getDmDataArray() == null) {
            OkHelpDialog.showDialog(menuName, "開いて表示されているDMデータがありません",
                    "DMDeleteNoiseContourDialog", appMediator.getLandFrame());
            return false;
        }

        LandFrame landFrame = appMediator.getLandFrame();
        // Only the first call packs and centers the dialog; later calls just re-initialize it, so
        // it reopens where the user last left it.
        if (dmDeleteNoiseContourDialog == null) {
            dmDeleteNoiseContourDialog = new DMDeleteNoiseContourDialog(MENU_NAME, appMediator);
            dmDeleteNoiseContourDialog.initialize();
            dmDeleteNoiseContourDialog.pack();
            dmDeleteNoiseContourDialog.setLocationToCenter(landFrame);
        }
        else {
            dmDeleteNoiseContourDialog.initialize();
        }

        dmDeleteNoiseContourDialog.setVisible(true);
        if (!dmDeleteNoiseContourDialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * Always returns true, whatever the chosen mode found or changed.
     */
    @Override
    public boolean process00(CheckInfo listupInfo, CheckInfo deleteInfo,
                             GeoStateEdit geoStateEdit) {

        processStep1(listupInfo, deleteInfo, geoStateEdit);
        return true;
    }

    private void processStep1(CheckInfo listupInfo, CheckInfo deleteInfo,
                              GeoStateEdit geoStateEdit) {

        processStep2(listupInfo, deleteInfo, geoStateEdit);
    }

    private void processStep2(CheckInfo listupInfo, CheckInfo deleteInfo,
                              GeoStateEdit geoStateEdit) {

        processByMode(listupInfo, deleteInfo, geoStateEdit);
    }

    /**
     * The small-area options are tested first, so if a small-area option and odd-number deletion
     * are both set, only the small-area processing runs; with none set, only a log line is
     * written.
     */
    private void processByMode(CheckInfo listupInfo, CheckInfo deleteInfo,
                               GeoStateEdit geoStateEdit) {

        boolean listupSmallArea = dmDeleteNoiseContourDialog.isListupSmallArea();
        boolean deleteSmallArea = dmDeleteNoiseContourDialog.isDeleteSmallArea();
        boolean deleteOddNumber = dmDeleteNoiseContourDialog.isDeleteOddNumber();

        if (listupSmallArea || deleteSmallArea) { // 面積がしきい値未満の閉じた等高線を処理
            processSmallAreaContours(listupInfo, deleteInfo, geoStateEdit);
        }
        else if (deleteOddNumber) { // 標高値が奇数の等高線を処理
            processOddElevationContours(listupInfo, deleteInfo, geoStateEdit);
        }
        else {
            ErrorLog.println("DMDeleteNoiseContourAction::process03 unknown process");
        }

        return;
    }

    /**
     * Gathers small closed contours from two sources: polylines that close on themselves, and
     * closed paths formed in a NetWork from open polylines. When listing is on, the listing
     * threshold is used even if deletion is also on.
     */
    private void processSmallAreaContours(CheckInfo listupInfo, CheckInfo deleteInfo,
                                          GeoStateEdit geoStateEdit) {

        DMData[] dmDataArray = appMediator.getDmDataArray();
        if (dmDataArray == null) {
            return;
        }

        boolean listupSmallArea = dmDeleteNoiseContourDialog.isListupSmallArea();
        boolean deleteSmallArea = dmDeleteNoiseContourDialog.isDeleteSmallArea();

        double smallArea;
        if (listupSmallArea) {
            smallArea = dmDeleteNoiseContourDialog.getListupSmallArea();
        }
        else {
            smallArea = dmDeleteNoiseContourDialog.getDeleteSmallArea();
        }

        // 等高線となる種類の地類コードを登録
        boolean[] isSearch = new boolean[10000];
        isSearch[7101] = true;
        isSearch[7102] = true;
        isSearch[7103] = true;
        isSearch[7104] = true;
        isSearch[7105] = true;
        isSearch[7106] = true;
        isSearch[7107] = true;
        isSearch[7108] = true;

        // 等高線データを構成する点の数を合計する
        Rect2d allRect = new Rect2d();
        int countLink = 0;
        for (int ii=0; ii<dmDataArray.length; ii++) {
            DMPolyline[] dmPolylineArray = dmDataArray[ii].getDmPolylineArray();
            if (dmPolylineArray == null) {
                continue;
            }
            allRect.expand(dmDataArray[ii].getSheetRect());

            for (int jj=0; jj<dmPolylineArray.length; jj++) {
                if (dmPolylineArray[jj].isDeleted()) {
                    continue;
                }
                if (!isSearch[dmPolylineArray[jj].getClassCode()]) {
                    continue;
                }
                countLink += dmPolylineArray[jj].getCount();
            }
        }

        // すべての線をネットワークに準備
        ArrayList utilList  = new ArrayList(10000);
        int countCloseSelf  = 0;
        int countCloseNetwork = 0;
        NetWork netWork     = null;
        // With no contour points the network stays null, and the network stage below is skipped.
        if (countLink > 0) {
            netWork = new NetWork(allRect, countLink);
            for (int ii=0; ii<dmDataArray.length; ii++) {
                DMPolyline[] dmPolylineArray = dmDataArray[ii].getDmPolylineArray();
                if (dmPolylineArray == null) {
                    continue;
                }

                for (int jj=0; jj<dmPolylineArray.length; jj++) {
                    if (dmPolylineArray[jj].isDeleted()) {
                        continue;
                    }
                    if (!isSearch[dmPolylineArray[jj].getClassCode()]) {
                        continue;
                    }
                    // 閉じた線のみチェック
                    if (dmPolylineArray[jj].isSameInitTerm3D()) {
                        // The absolute value is taken because the signed area depends on the
                        // ring's direction, for example a reversed ring gives a negative area of
                        // the same size.
                        double area2D = Math.abs(dmPolylineArray[jj].getArea2D());
                        // Only areas strictly below the threshold are kept: with a threshold of
                        // 100, a ring of area exactly 100 is skipped.
                        if (area2D >= smallArea) {
                            continue;
                        }
                        DMPolyline[] closed = new DMPolyline[1];
                        closed[0] = dmPolylineArray[jj];
                        utilList.add(new DataSet(closed, area2D));
                        countCloseSelf ++;
                    }
                    else { // ネットワークに登録して処理する
                        netWork.addLink(dmPolylineArray[jj].getCount(),
                                        dmPolylineArray[jj].getX(), dmPolylineArray[jj].getY(), dmPolylineArray[jj].getZ(),
                                        dmPolylineArray[jj]);
                    }
                }
            }
        }

        // ネットワーク経路から閉じた経路を抽出して処理
        if (netWork != null) {
            // Only closed paths are examined, and each is measured by the polyline rebuilt from
            // the whole path, not by its pieces.
            NetPath[] netPathArray = netWork.getNetPath();
            Chk.wrt("DMDeleteNoiseContourAction::process10 netPath.length = " + netPathArray.length);
            for (int ii=0; ii<netPathArray.length; ii++) {
                if (!netPathArray[ii].isClosed()) {
                    continue;
                }
                Polyline3d polyline3d = netPathArray[ii].createPolyline3d();
                double area2D = Math.abs(polyline3d.getArea2D());
                if (area2D >= smallArea) {
                    continue;
                }
                // The link sources are the DMPolyline objects passed to addLink, so they can be
                // copied into a DMPolyline array.
                Object[] object = netPathArray[ii].getLinkSourceAll();
                DMPolyline[] originalArray = new DMPolyline[object.length];
                System.arraycopy(object, 0, originalArray, 0, object.length);
                ArrayList closedList = new ArrayList(originalArray.length);
                for (int jj=0; jj<originalArray.length; jj++) {
                    // A source polyline is kept only if it lies on the closed path; sources that
                    // run partly off it are logged as "part off" and left out of the group.
                    boolean isJustOn =
                        Geom2d.isOnPolyline(originalArray[jj].getCount(), originalArray[jj].getX(), originalArray[jj].getY(),
                                            polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
                                            false, true, false);
                    if (isJustOn) {
                        closedList.add(originalArray[jj]);
                        Chk.wrt("DMDeleteNoiseContourAction::process10 ii="+ii+" jj="+jj
                                +" just on "+originalArray[jj].getCount());
                    }
                    else {
                        Chk.wrt("DMDeleteNoiseContourAction::process10 ii="+ii+" jj="+jj
                                +" part off "+originalArray[jj].getCount());
                    }
                }
                // A closed path with no source lying fully on it adds no entry.
                if (closedList.isEmpty()) {
                    continue;
                }
                Object[] closed = closedList.toArray();
                DMPolyline[] dmPolylineArray = new DMPolyline[closed.length];
                System.arraycopy(closed, 0, dmPolylineArray, 0, closed.length);
                utilList.add(new DataSet(dmPolylineArray, area2D));
                // Counts polylines, not paths, so a ring built from three pieces adds 3.
                countCloseNetwork += dmPolylineArray.length;
            }
        }

        Chk.wrt("DMDeleteNoiseContourAction::process20 countCloseSelf = "+Fmt.insertComma(countCloseSelf));
        Chk.wrt("DMDeleteNoiseContourAction::process20 countCloseNetwork = "+Fmt.insertComma(countCloseNetwork));

        // 処理対象となったものがリストにない場合には終了
        if (utilList.isEmpty()) {
            landReport.report(5, "面積が"+smallArea+"未満の閉じた等高線はありません");
            return;
        }

        // 処理対象となったものを面積の小さい順にソート
        Object[] objectSort = utilList.toArray();
        DataSet[] utilArray = new DataSet[objectSort.length];
        System.arraycopy(objectSort, 0, utilArray, 0, objectSort.length);
        // DataSet orders by area, so after sorting the smallest ring comes first and its group
        // number ii+1 is its rank by area.
        Arrays.sort(utilArray);

        // Listing takes precedence over deletion and changes no data.
        if (listupSmallArea) {
            for (int ii=0; ii<utilArray.length; ii++) {
                for (int jj=0; jj<utilArray[ii].dmPolyline.length; jj++) {
                    DMPolyline dmPolyline = utilArray[ii].dmPolyline[jj];
                    Polyline3d polyline3d = dmPolyline.createPolyline3d();
                    Point3d markPoint = polyline3d.getFirstPoint();
                    double area2D = utilArray[ii].area;

                    String message = new StringBuffer()
                        .append(" "+(jj+1)+"/"+utilArray[ii].dmPolyline.length)
                        .append(" 短い閉じた等高線")
                        .append(" 分類コード=").append(dmPolyline.getClassCode())
                        .append(" 間断区分=").append(dmPolyline.getHiddenKind())
                        .append(" 面積=").append(Fmt.fmt(area2D,6)).append("平方メートル")
                        .toString();
                    // Every polyline of one closed group shares the group number ii+1, and the
                    // message shows its position as jj+1 out of the group size, for example "2/3".
                    listupInfo.addInfo(ii+1, message, dmPolyline, markPoint, polyline3d);
                }
            }
        }
        else if (deleteSmallArea) {
            for (int ii=0; ii<utilArray.length; ii++) {
                for (int jj=0; jj<utilArray[ii].dmPolyline.length; jj++) {
                    DMPolyline dmPolyline = utilArray[ii].dmPolyline[jj];
                    Polyline3d polyline3d = dmPolyline.createPolyline3d();
                    Point3d markPoint = polyline3d.getFirstPoint();
                    double area2D = utilArray[ii].area;

                    String message = new StringBuffer()
                        .append(" "+(jj+1)+"/"+utilArray[ii].dmPolyline.length)
                        .append(" 削除")
                        .append(" 短い閉じた等高線")
                        .append(" 分類コード=").append(dmPolyline.getClassCode())
                        .append(" 間断区分=").append(dmPolyline.getHiddenKind())
                        .append(" 面積=").append(Fmt.fmt(area2D,6)).append("平方メートル")
                        .toString();
                    deleteInfo.addInfo(ii+1, message, polyline3d, markPoint, polyline3d);

                    // 削除フラグをセットする
                    dmPolyline.storeState(geoStateEdit.getPreState());
                    dmPolyline.setDeleted(true);
                }
            }
        }

        return;
    }

    // 標高値が奇数の等高線を削除する
    private void processOddElevationContours(CheckInfo listupInfo, CheckInfo deleteInfo,
                                             GeoStateEdit geoStateEdit) {

        DMData[] dmDataArray = appMediator.getDmDataArray();
        if (dmDataArray == null) {
            return;
        }

        for (int ii=0; ii<dmDataArray.length; ii++) {
            // Resetting the counter per file makes the confirmation numbers restart at 1 for each
            // file.
            consecutiveConfirm = 0;
            processOddElevationData(dmDataArray[ii], listupInfo, deleteInfo, geoStateEdit);
        }

        return;
    }

    /**
     * Contour polylines are chosen by DMInfo.isContour here, not by the 7101–7108 table used for
     * small areas. The elevation is taken from the first point only.
     */
    private void processOddElevationData(DMData dmData,
                                         CheckInfo listupInfo, CheckInfo deleteInfo,
                                         GeoStateEdit geoStateEdit) {

        DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray();
        if (dmPolylineArray == null) {
            return;
        }

        int countDel = 0;
        for (int ii=0; ii<dmPolylineArray.length; ii++) {
            DMPolyline dmPolyline = dmPolylineArray[ii];

            int classCode = dmPolyline.getClassCode();
            if (!DMInfo.isContour(classCode)) {
                continue;
            }

            double elevation0 = dmPolyline.getFirstZ();
            int    elevation1 = (int)elevation0;

            double deci = elevation0 - elevation1;
            // A non-integer elevation such as 12.5 leaves a fractional part of 0.5, so the line is
            // only logged and kept.
            if (deci != 0) {
                Chk.wrt("DMDeleteNoiseContourAction::process21 "+dmData.getFileName()
                        +" classCode = "+classCode
                        +" elevation0 = "+elevation0
                        );
                continue;
            }

            // 標高値が奇数の場合
            if ( (elevation1%2) != 0) {
                Polyline3d polyline3d = dmPolyline.createPolyline3d();
                Point3d markPoint = polyline3d.getFirstPoint();

                String message = new StringBuffer()
                    .append(dmData.getFileName())
                    .append(" 等高線を削除")
                    .append(" 標高値=").append(elevation0)
                    .toString();
                consecutiveConfirm ++;
                deleteInfo.addInfo(consecutiveConfirm, message, polyline3d, markPoint, polyline3d);
                // 削除フラグをセットする
                dmPolyline.storeState(geoStateEdit.getPreState());
                dmPolyline.setDeleted(true);
                countDel ++;
            }
        }
        // Reported once per file, including when the count is zero.
        landReport.report(3,
                          dmData.getFileName()+"削除した等高線の数="+Fmt.insertComma(countDel));

        return;
    }

    /**
     * Pairs the polylines that make up one small closed contour with its absolute 2D area; the
     * natural order is ascending by area, and equal areas compare as 0.
     */
    private class DataSet implements Comparable {
        DMPolyline[] dmPolyline;
        private double area;

        DataSet(DMPolyline[] dmPolyline, double area) {
            this.dmPolyline = dmPolyline;
            this.area       = area;
        }

        @Override
        public int compareTo(Object object) {
            DataSet opposite = (DataSet)object;

            if (area < opposite.area) {
                return -1; // thisがobjectよりも小さい場合には負の値
            }
            else if (area > opposite.area) {
                return 1; // thisがobjectよりも大きい場合には正の値
            }
            else {
                return 0;
            }
        }
    }
}
