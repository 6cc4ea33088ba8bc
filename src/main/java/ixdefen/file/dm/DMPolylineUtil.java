/*
 * Utility methods that work on arrays of DMPolyline. They filter arrays by figure kind, E1/E2 flag
 * or class code, and convert DMElem arrays. They build spatial structures (NetWork,
 * CheckSegmentTile, PointChecker, Rect2d) in two passes: first they expand a Rect2d over every
 * vertex and total the point count, then they add links, segments or terminal points. They also
 * compare and contain polylines, build a PolygonOutside from closed E1 outlines, and group E2
 * contours into rows by altitude. Most selectors return null instead of an empty array, so callers
 * must check for null.
 */
package ixdefen.file.dm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.net.NetWork;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class DMPolylineUtil
{

    /**
     * figureKindのDMPolylineのみを選択し、DMPolylineの配列を返す。
     * @param dmPolyline nullの場合、nullを返す。
     * @param figureKind 表３－３（ＤＭファイルの定型フォーマット）を参照
     * @return figureKindのDMPolylineのみを選択した配列。
     * 0の場合、null。
     */
    public static DMPolyline[] selectByFigureKind(DMPolyline[] dmPolyline, int figureKind) {
        if (dmPolyline == null) {
            return null;
        }
        // First pass only counts matches so the result array can be sized exactly. The second pass
        // must apply the same test, deleted polylines included, or the counts would differ.
        // Example: kinds [2, 1, 2 (deleted), 2] with figureKind 2 give n21 = 2 and the result [p0,
        // p3].
        int n21 = 0;
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            if (dmPolyline[ii].getFigureKind() != figureKind || dmPolyline[ii].isDeleted()) {
                continue;
            }
            n21++;
        }
        // No match gives null, not an empty array.
        if (n21 == 0) {
            return null;
        }
        DMPolyline[] dmPolyline21 = new DMPolyline[n21];
        int ii21 = 0;
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            if (dmPolyline[ii].getFigureKind() != figureKind || dmPolyline[ii].isDeleted()) {
                continue;
            }
            dmPolyline21[ii21] = dmPolyline[ii];
            ii21++;
        }
        return dmPolyline21;
    }

    /**
     * 配列からE1を選択する。
     * @param dmPolyline
     * @return
     */
    public static DMPolyline[] selectE1(DMPolyline[] dmPolyline) {
        if (dmPolyline == null) {
            return null;
        }
        // The list capacity is the input length, the most that can match; only isE1 decides
        // inclusion.
        ArrayList<DMPolyline> al = new ArrayList<DMPolyline>(dmPolyline.length);
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            if (dmPolyline[ii].isE1()) {
                al.add(dmPolyline[ii]);
            }
        }
        if (al.isEmpty()) {
            return null;
        }
        // al is non-empty here, so systemArraycopy returns a filled array.
        return systemArraycopy(al);
    }

    /**
     * 配列からE2を選択する。
     * @param dmPolyline
     * @return
     */
    public static DMPolyline[] selectE2(DMPolyline[] dmPolyline) {
        if (dmPolyline == null) {
            return null;
        }
        ArrayList<DMPolyline> al = new ArrayList<DMPolyline>(dmPolyline.length);
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            if (dmPolyline[ii].isE2()) {
                al.add(dmPolyline[ii]);
            }
        }
        if (al.isEmpty()) {
            return null;
        }
        return systemArraycopy(al);
    }

    /**
     * NetWorkを生成する。
     * @param dmPolyline
     * @return
     */
    public static NetWork createNetWork(DMPolyline[] dmPolyline) {
        if (dmPolyline == null) {
            return null;
        }
        // The bounds and the total vertex count must be known before the NetWork is built, so they
        // are gathered in a separate first pass. Example: polylines of 3 and 5 vertices give
        // nPoint = 8.
        Rect2d rect2d = new Rect2d();
        int nPoint = 0;
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            rect2d.expand(dmPolyline[ii].getCount(), dmPolyline[ii].getX(), dmPolyline[ii].getY());
            nPoint = nPoint + dmPolyline[ii].getCount();
        }
        NetWork network = new NetWork(rect2d, nPoint);
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            // Each polyline becomes one link with its own z values and a reference back to the
            // polyline it came from.
            network.addLink(dmPolyline[ii].getCount(), dmPolyline[ii].getX(), dmPolyline[ii].getY(), dmPolyline[ii].getZ(),
                    dmPolyline[ii]);
        }
        return network;
    }

    /**
     * すべてのz座標値にzzを代入するNetWorkを生成する。
     * @param dmPolyline
     * @param zz
     * @return
     */
    public static NetWork createNetWork(DMPolyline[] dmPolyline, double zz) {
        if (dmPolyline == null) {
            return null;
        }
        Rect2d rect2d = new Rect2d();
        int nPoint = 0;
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            rect2d.expand(dmPolyline[ii].getCount(), dmPolyline[ii].getX(), dmPolyline[ii].getY());
            nPoint = nPoint + dmPolyline[ii].getCount();
        }
        NetWork network = new NetWork(rect2d, nPoint);
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            // The constant zz is used in place of the polyline's z array, so every link lies at
            // one height (for example 0.0 for a flat network).
            network.addLink(dmPolyline[ii].getCount(), dmPolyline[ii].getX(), dmPolyline[ii].getY(), zz, dmPolyline[ii]);
        }
        return network;
    }

    /**
     * CheckSegmentTileを生成する。
     * @param dmPolyline
     * @return
     */
    public static CheckSegmentTile createCheckSegmentTile(DMPolyline[] dmPolyline) {
        
        // A null array is logged before returning null; an empty array still yields an empty tile
        // over an unexpanded rectangle.
        if (dmPolyline == null) {
            ErrorLog.println("DMPolylineUtil::createCheckSegmentTile null dmPolyline");
            return null;
        }

        int nPoint = 0;
        Rect2d rect2d = new Rect2d();
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            nPoint += dmPolyline[ii].getCount();
            rect2d.expand(dmPolyline[ii].getCount(), dmPolyline[ii].getX(), dmPolyline[ii].getY());
        }

        // nPoint counts vertices, while each polyline of n vertices adds n-1 segments, so the
        // segments added never exceed nPoint.
        CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, nPoint);

        for (int ii = 0; ii < dmPolyline.length; ii++) {
            final int n21 = dmPolyline[ii].getCount();
            // Polylines with fewer than two vertices add no segment, but they were still counted
            // and included in the bounds above.
            if (n21 >= 2) {
                final double[] x21 = dmPolyline[ii].getX();
                final double[] y21 = dmPolyline[ii].getY();
                final double[] z21 = dmPolyline[ii].getZ();
                // ii21 and ii22 walk consecutive vertex pairs (0,1), (1,2) and so on; 4 vertices
                // give 3 segments, each tagged with its source polyline.
                for (int ii21 = 0, ii22 = 1; ii22 < n21; ii21++, ii22++) {
                    checkSegmentTile.addSegment(x21[ii21], y21[ii21], z21[ii21], x21[ii22], y21[ii22], z21[ii22],
                            dmPolyline[ii]);
                }
            }
        }
        return checkSegmentTile;
    }

    /**
     * ArrayListからDMPolylineの配列を生成する。<br>
     * arraycopy
     * @param al
     */
    public static DMPolyline[] systemArraycopy(ArrayList  al) {
        // al must not be null; an empty list gives null.
        if (al.isEmpty()) {
            return null;
        }
        // The raw list yields Object[], so System.arraycopy does the element-type check at run
        // time and throws ArrayStoreException if any element is not a DMPolyline.
        Object[] object02 = al.toArray();
        DMPolyline[] dmPolyline = new DMPolyline[object02.length];
        System.arraycopy(object02, 0, dmPolyline, 0, object02.length);
        return dmPolyline;
    }

    /**
     * DMElemの配列からDMPolylineの配列へ変換する。
     * @param dmElem
     * @return
     */
    public static DMPolyline[] castFromDmElem(DMElem[] dmElem) {
        if (dmElem == null) {
            return null;
        }
        // Null and empty input both give null.
        if (dmElem.length == 0) {
            return null;
        }
        
        DMPolyline[] dmPolyline = new DMPolyline[dmElem.length];
        boolean ok = true;

        // Every element is checked and each bad one is reported before deciding. A single null or
        // non-DMPolyline element makes the whole result null, never a partly filled array.
        for (int ii = 0; ii < dmElem.length; ii++) {
            if (dmElem[ii] == null) {
                Chk.wrt("DMPolylineUtil::castFromDmElem dmElem[" + ii + "] is null");
                ok = false;
            } else {
                if (dmElem[ii] instanceof DMPolyline) {
                    dmPolyline[ii] = (DMPolyline)dmElem[ii];
                } else {
                    Chk.wrt("DMPolylineUtil::castFromDmElem dmElem[" + ii + "] is not DMPolyline");
                    ok = false;
                }
            }
        }
        if (ok) {
            return dmPolyline;
        } else {
            return null;
        }
    }

    /**
     * DMPolylineの始点と終点を格納したPointCheckerを生成する。
     * @param dmPolyline
     * @param isCheckSame
     * @return
     */
    public static PointChecker createPointCheckerTerminal(DMPolyline[] dmPolyline, boolean isCheckSame) {
        
        if (dmPolyline == null || dmPolyline.length == 0) {
            ErrorLog.println("DMPolylineUtil::createPointCheckerTerminal dmPolyline is null");
            return null;
        }

        // One Point3d is reused as the output of every getFirst/getLast call, so its coordinates
        // are read right after each call.
        Point3d point31 = new Point3d();

        Rect2d rect2d = new Rect2d();
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            dmPolyline[ii].getFirst(point31);
            rect2d.expand(point31);
            dmPolyline[ii].getLast(point31);
            rect2d.expand(point31);
        }

        // Each polyline contributes exactly two points, first and last, hence length * 2. A closed
        // polyline adds the same position twice, and isCheckSame is passed through to every
        // addPoint.
        PointChecker pointChecker = new PointChecker(rect2d, dmPolyline.length * 2);
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            dmPolyline[ii].getFirst(point31);
            pointChecker.addPoint(point31.x, point31.y, point31.z, dmPolyline[ii], isCheckSame);
            dmPolyline[ii].getLast(point31);
            pointChecker.addPoint(point31.x, point31.y, point31.z, dmPolyline[ii], isCheckSame);
        }
        return pointChecker;
    }

    /**
     * 配列から不要な配列を省くような小細工。
     * @param dmPolyline0
     * @param aboutClassCode
     * @return
     */
    public static DMPolyline[] extractDmPolyline(DMPolyline[] dmPolyline0, boolean[] aboutClassCode) {
        if (dmPolyline0 == null || dmPolyline0.length == 0) {
            ErrorLog.println("DMPolylineUtil::extractDmPolyline dmPolyline0 is null");
            return null;
        }

        ArrayList<DMPolyline> al = new ArrayList<DMPolyline>(dmPolyline0.length);
        for (int ii = 0; ii < dmPolyline0.length; ii++) {
            // aboutClassCode is indexed directly by class code, so it must be longer than the
            // largest class code present. Example: only aboutClassCode[5] true keeps only
            // polylines of class code 5.
            if (aboutClassCode[dmPolyline0[ii].getClassCode()]) {
                al.add(dmPolyline0[ii]);
            }
        }
        if (al.isEmpty()) {
            return null;
        }
        return systemArraycopy(al);
    }

    /**
     * Rect2dを生成する。
     * @param dmPolyline
     * @return
     */
    public static Rect2d createRect2d(DMPolyline[] dmPolyline) {
        if (dmPolyline == null) {
            ErrorLog.println("DMPolylineUtil::createRect2d null dmPolyline");
            return null;
        }
        // An empty input array returns a Rect2d that was never expanded.
        Rect2d rect2d = new Rect2d();
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            rect2d.expand(dmPolyline[ii].getCount(), dmPolyline[ii].getX(), dmPolyline[ii].getY());
        }
        return rect2d;
    }

    /**
     * 同じ座標かチェックする。
     * @param dm0
     * @param dm1
     * @return
     */
    public static final boolean isSameXy(DMPolyline dm0, DMPolyline dm1) {
        final int n0 = dm0.getCount();
        final int n1 = dm1.getCount();
        // Different vertex counts can never match, so this exits early.
        if (n0 != n1) {
            return false;
        }
        final double[] x0 = dm0.getX();
        final double[] y0 = dm0.getY();
        final double[] x1 = dm1.getX();
        final double[] y1 = dm1.getY();
        // Each vertex of dm0 must match some vertex of dm1 by Geom2d.isSame, at any position.
        // Vertex order and direction are ignored, so a reversed copy of a polyline counts as the
        // same.
        for (int ii0 = 0; ii0 < n0; ii0++) {
            boolean ok = false;
            for (int ii1 = 0; ii1 < n1; ii1++) {
                if (Geom2d.isSame(x0[ii0], y0[ii0], x1[ii1], y1[ii1])) {
                    ok = true;
                }
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * dmPolyline0の各線分の中点が、閉じたdmPolyline1の内側にあるかチェックする。
     * @param dmPolyline0
     * @param dmPolyline1
     * @return
     */
    public static boolean isInsideAngle(DMPolyline dmPolyline0, DMPolyline dmPolyline1) {
        
        // The containing polyline must be closed in 2D before any point test is made.
        if (!dmPolyline1.isClosed2D()) {
            ErrorLog.println("DMPolylineUtil::isInsideAngle dmPolyline00 is not closed");
            return false;
        }

        final int n31 = dmPolyline0.getCount();
        // At least two vertices are needed to form one segment.
        if (n31 < 2) {
            ErrorLog.println("DMPolylineUtil::isInsideAngle n31 = " + n31);
            return false;
        }
        final double[] x31 = dmPolyline0.getX();
        final double[] y31 = dmPolyline0.getY();
        // Only segment midpoints are tested, and the first midpoint outside returns false.
        // Example: segment (0,0)-(2,4) is tested at (1,2).
        for (int ii31 = 0, ii32 = 1; ii32 < n31; ii31++, ii32++) {
            if (!Geom2d.isInsideAngle((x31[ii31] + x31[ii32]) / 2.0, (y31[ii31] + y31[ii32]) / 2.0, dmPolyline1.getCount(),
                    dmPolyline1.getX(), dmPolyline1.getY(), true, true)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 輪郭線「Ｅ１」から森林面積などを切り出す際に使用するPolygonOutsideを生成する。<br>
     * 一番面積の大きい多角形を外周とし、その他を内側扱いとする。
     * @param dmPolylineE1
     * @return
     */
    public static PolygonOutside createPolygonOutsideFromE1(DMPolyline[] dmPolylineE1) {
        if (dmPolylineE1 == null || dmPolylineE1.length == 0) {
            ErrorLog.println("DMPolylineUtil::createPolygonOutsideFromE1 dmPolylineE1 is null");
            return null;
        }
        // Every outline must be closed; one open outline makes the result null.
        for (int ii = 0; ii < dmPolylineE1.length; ii++) {
            if (!dmPolylineE1[ii].isClosed2D()) {
                ErrorLog.println("DMPolylineUtil::createPolygonOutsideFromE1 dmPolylineE1[" + ii + "] not closed");
                return null;
            }
        }
        double[] area = new double[dmPolylineE1.length];
        for (int ii = 0; ii < dmPolylineE1.length; ii++) {
            // The absolute value is taken so that clockwise and counter-clockwise outlines compare
            // by size alone.
            area[ii] = dmPolylineE1[ii].getArea2D();
            area[ii] = Math.abs(area[ii]);
        }
        // The strict > keeps the first of equal areas. Example: areas [4, 9, 9] pick index 1.
        int indexOfMaxArea = 0;
        double maxArea = area[0];
        for (int ii = 1; ii < area.length; ii++) {
            if (area[ii] > maxArea) {
                maxArea = area[ii];
                indexOfMaxArea = ii;
            }
        }
        // The largest outline becomes the outer boundary, and every other outline is added as an
        // inner boundary.
        Polyline3d outside = dmPolylineE1[indexOfMaxArea].createPolyline3d();
        PolygonOutside polygonOutside = new PolygonOutside(outside);
        for (int ii = 0; ii < dmPolylineE1.length; ii++) {
            if (ii != indexOfMaxArea) {
                polygonOutside.addInside(dmPolylineE1[ii].createPolyline3d());
            }
        }
        return polygonOutside;
    }

    /**
     * コンターライン「Ｅ２」からPolyline3dの配列を生成する。
     * @param dmPolylineE2
     * @return
     */
    public static Polyline3d[] createPolyline3dFromE2(DMPolyline[] dmPolylineE2) {
        // The input must not be null; the result has one Polyline3d per input element, in the same
        // order.
        Polyline3d[] polyline3d = new Polyline3d[dmPolylineE2.length];
        for (int ii = 0; ii < dmPolylineE2.length; ii++) {
            polyline3d[ii] = dmPolylineE2[ii].createPolyline3d();
        }
        return polyline3d;
    }

    /**
     * 座標値順に並んだコンターラインの配列を生成する。<br>
     * ただし、座標値は1mm単位とする。それ以下のレベルでは切り捨てられる。
     * @param dmPolyline
     * @return
     */
    public static DMPolyline[][] classifyContourByAltitude(DMPolyline[] dmPolyline) {
        if (dmPolyline == null) {
            return null;
        }
        HashMap<Integer, ArrayList<DMPolyline>>  hashMap = new HashMap<Integer, ArrayList<DMPolyline>>();
        for (int ii = 0; ii < dmPolyline.length; ii++) {
            // The first vertex's z is scaled to millimetres and truncated toward zero by the int
            // cast. Example: 12.3456 becomes 12345, and 12.0004 and 12.0009 both become 12000, so
            // they fall in the same group.
            int zz = (int)(dmPolyline[ii].getFirstZ() * 1000);
            Integer iZ = new Integer(zz);
            ArrayList<DMPolyline> al = hashMap.get(iZ);
            if (al == null) {
                al = new ArrayList<DMPolyline>();
                hashMap.put(iZ, al);
            }
            al.add(dmPolyline[ii]);
        }
        // Sorting the Integer keys orders the rows from lowest to highest altitude.
        Object[] objectKeys = hashMap.keySet().toArray();
        Arrays.sort(objectKeys);
        Chk.wrt("DMPolylineUtil::clsssifyContourByAyAltitude objecKeyt.length = " + objectKeys.length);
        DMPolyline[][] contourArray = new DMPolyline[objectKeys.length][];
        for (int ii = 0; ii < objectKeys.length; ii++) {
            ArrayList<DMPolyline> al = hashMap.get((Integer)objectKeys[ii]);
            // Each list holds at least one polyline, so systemArraycopy never returns null for a
            // row.
            contourArray[ii] = systemArraycopy(al);
        }
        return contourArray;
    }

}
