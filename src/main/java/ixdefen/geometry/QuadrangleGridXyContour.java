/*
 * Traces contour lines of a QuadrangleGridXy at every multiple of contourInterval inside the
 * grid's Z range and returns them as Polyline3d. process00 walks the levels from high to low and
 * reports progress to an optional MeasurableAction. For each level it calls process01, which
 * builds a NetWork from the level's segments, optionally reports branch nodes as contour contacts,
 * and appends the connected polylines to a shared list. process00 finally clips that list to an
 * optional crop rectangle.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

public class QuadrangleGridXyContour {
	private QuadrangleGridXy quadrangleGridXy;
	private double contourInterval;
	/**
	 * This field is reset at the start of each process00 run.
	 */
	private int consecutiveChecked;
	/**
	 * This is a running contact number that stays unique across all levels of one process00 call.
	 */
	private int consecutiveConfirm;
	public QuadrangleGridXyContour(QuadrangleGridXy quadrangleGridXy0, double interval0) {
		quadrangleGridXy = quadrangleGridXy0;
		contourInterval = interval0;
	}
	public Polyline3d[] process00(Rect2d cropBoundingRect2d, CheckInfo segmentSideInfo, CheckInfo contactInfo, MeasurableAction measurableAction) {
		Rect3d boundingRect3d = quadrangleGridXy.getRect3d();
		// 処理対象 Z-level の範囲を計算
		int minLevel = (int)( (boundingRect3d.minZ - contourInterval)/contourInterval ) - 1;
		int maxLevel = (int)( (boundingRect3d.maxZ + contourInterval)/contourInterval ) + 1;
		// 等高線を追加
		ArrayList arrayListPolyline3d = new ArrayList(1000000);
		if (measurableAction != null) {
			// The total equals the number of loop iterations, because the counter is bumped before
			// the range filter skips a level.
			measurableAction.measureCountAll = maxLevel - minLevel;
			measurableAction.measureCountCurrent = 0;
		}
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		// With the example range, levels 6 down to 0 give Z values 60 through 0, and only 20, 30
		// and 40 pass the check below.
		for (int idxLevel = maxLevel; idxLevel > minLevel; idxLevel--) {
			if (measurableAction != null) {
				measurableAction.measureCountCurrent++;
			}
			double initZ = idxLevel*contourInterval;
			if (initZ > boundingRect3d.maxZ || initZ < boundingRect3d.minZ) continue;
			if (measurableAction != null) {
				measurableAction.measureString1 = new StringBuilder("標高値=").append(Fmt.fmt(initZ, 1)).toString();
			}
			process01(initZ, cropBoundingRect2d, arrayListPolyline3d, segmentSideInfo, contactInfo);
		}
		// This returns null when no level produced a polyline.
		if (arrayListPolyline3d.isEmpty()) {
			Chk.wrt("QuadrangleGridXyContour::process00 empty arrayListPolyline3d");
			return null;
		}
		Object[] arrayObject = arrayListPolyline3d.toArray();
		Polyline3d[] polyline3d0 = new Polyline3d[arrayObject.length];
		System.arraycopy(arrayObject, 0, polyline3d0, 0, arrayObject.length);
		Polyline3d[] polyline3d1 = null;
		if (cropBoundingRect2d != null) {
			// getInsidePolyline may return null, and in that case null is returned without the
			// count log.
			polyline3d1 = PolylineClipUtil.getInsidePolyline(polyline3d0, cropBoundingRect2d);
			if (polyline3d1 != null) {
				Chk.wrt(new StringBuilder("QuadrangleGridXyContour::process00 polyline3d0.length = ").append(Fmt.insertComma(polyline3d0.length)).toString());
				Chk.wrt(new StringBuilder("QuadrangleGridXyContour::process00 polyline3d1.length = ").append(Fmt.insertComma(polyline3d1.length)).toString());
			}
		} else {
			polyline3d1 = polyline3d0;
		}
		return polyline3d1;
	}
	private void process01(double initZ, Rect2d cropBoundingRect2d, ArrayList arrayListPolyline3d, CheckInfo segmentSideInfo, CheckInfo contactInfo) {
		// A null result means the level crosses no grid cell, and the level is skipped.
		Segment3d[] segment3ds = quadrangleGridXy.createContourSegment0(initZ, segmentSideInfo);
		if (segment3ds == null) return;
		Rect2d rect2d = new Rect2d();
		rect2d.expand(segment3ds);
		// Every link gets initZ at both ends, so the network is flat at this level.
		NetWork netWork = new NetWork(rect2d, segment3ds.length);
		for (int idx = 0; idx < segment3ds.length; idx++) {
			netWork.addLink(segment3ds[idx].initX, segment3ds[idx].initY, initZ,
					        segment3ds[idx].termX, segment3ds[idx].termY, initZ, null);
		}
		if (contactInfo != null) {
			// Branch nodes are reported as contacts between contour lines at this level. When a
			// crop rectangle is given, only nodes inside it or on its edge are counted.
			NetNode[] branchNode = netWork.getBranchNode();
			if (branchNode != null) {
				for (int idx = 0; idx < branchNode.length; idx++) {
					if (cropBoundingRect2d != null) {
						if (!cropBoundingRect2d.isInsideOn(branchNode[idx].x, branchNode[idx].y)) continue;
					}
					Point3d point3d = new Point3d(branchNode[idx].x, branchNode[idx].y, branchNode[idx].z);
					String string = new StringBuilder("等高線の接触 標高=").append(Fmt.fmt(initZ, 1)).toString();
					consecutiveConfirm++;
					// The same point is passed for both location arguments.
					contactInfo.addInfo(consecutiveConfirm, string, point3d, point3d);
				}
			}
		}
		// 連結ネットワークに分解して polyline3d を取り出す
		boolean cutOneConnectBranch000 = true;
		double earsLength = 0d;
		Polyline3d[] polyline3d = NetWorkUtil.getConnectPolyline3d0(netWork, cutOneConnectBranch000, earsLength);
		if (polyline3d == null) return;
		for (int ip = 0; ip < polyline3d.length; ip++) {
			// Z is forced back to the exact level on every extracted polyline.
			polyline3d[ip].setZ(initZ);
			arrayListPolyline3d.add(polyline3d[ip]);
		}
	}
}
