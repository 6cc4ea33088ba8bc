/*
 * Filters centerline polylines against a RouteCenterNet and returns the polylines it keeps as a
 * new array, or null when none remain. One method targets polylines with exactly a given vertex
 * count, the other those shorter than a 2D length. A targeted polyline survives only if both its
 * end nodes have three or more links. Each survivor is recorded in the optional CheckInfo as a
 * clone, with the midpoint of its two ends.
 */
package ixdefen.route;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

/**
 * Util for RouteCenterNet.
 */
public class RouteCenterNetUtil
{
	/**
	 * 中心線の頂点数から短い中心線を削除する。但し、両端が三叉路以上で接続しているものは返す。
	 * @param para_polyline3d : Polylineを格納した配列。
	 * @param para_routeCenterNet : 中心線Net
	 * @param para_pointMax : 削除対象の頂点数
	 * @param para_checkInfo : チェック点、ポリライン。無しでもOK
	 * @return 残ったポリラインの配列。無ければnull。
	 */
	public static Polyline3d[] deleteTerminalFewPointPolyline(Polyline3d[] para_polyline3d, RouteCenterNet para_routeCenterNet, int para_pointMax, CheckInfo para_checkInfo) {
		if(para_polyline3d == null) return null;

		int countInfo = 0;

		ArrayList arrayList = new ArrayList(para_polyline3d.length);

		for(int n=0; n<para_polyline3d.length; ++n) {
			int coordN = para_polyline3d[n].size();
			// Polylines with fewer than two vertices are logged and dropped.
			if(coordN < 2) {
				Chk.wrt("RouteCenterNetUtil::deleteTerminalFewPointPolyline coordN = "+coordN);
				continue;
			}

			// Only polylines with exactly para_pointMax vertices are tested; all others are kept
			// unchanged further down.
			if(coordN == para_pointMax) {
				double[] x = para_polyline3d[n].getX();
				double[] y = para_polyline3d[n].getY();
				RouteNode routNode0 = para_routeCenterNet.searchNode(x[0], y[0]);
				RouteNode routNode1 = para_routeCenterNet.searchNode(x[coordN-1], y[coordN-1]);


				// A targeted polyline whose end has no node in the net is dropped.
				if(routNode0 == null || routNode1 == null) {
					Chk.wrt("RouteCenterNetUtil::deleteTerminalFewPointPolyline routNode0 = "+routNode0+" routNode1 = "+routNode1);
					continue;
				}

				int linkN0 = routNode0.getLinkCount();
				int linkN1 = routNode1.getLinkCount();

				// Dropped unless both ends join three or more links.
				if(linkN0 < 3 || linkN1 < 3) continue;

				arrayList.add(para_polyline3d[n]);

				if(para_checkInfo != null) {
					double[] z = para_polyline3d[n].getZ();

					Polyline3d polyline3d = (Polyline3d)para_polyline3d[n].clone();
					Point3d point3d = new Point3d( (x[0] + x[coordN-1]) / 2.0, (y[0] + y[coordN-1]) / 2.0, (z[0] + z[coordN-1]) / 2.0);
					para_checkInfo.addInfo(++countInfo, "頂点数="+coordN+"のポリライン(中心線)で、かつ、両方の端点が三叉路以上", polyline3d, point3d, polyline3d);
				}
				continue;
			}
			arrayList.add(para_polyline3d[n]);
		}

		int arrayListSize = arrayList.size();

		if(arrayListSize==0) return null;

		// The kept polylines are copied into a new array in input order.
		return Polyline3dUtil.systemArraycopy(arrayList);
	}
	
	
	/**
	 * 道路中心線の短いポリラインを削除する。但し、両端が三叉路以上繋がっているものは返す。
	 * @param para_polyline3d : Polylineを格納した配列。
	 * @param para_routeCenterNet : 中心線Net
	 * @param para_deleteLengthMax : 抽出長の上限
	 * @param para_checkInfo : チェック点、ポリライン。無しでもOK
	 * @return 残ったポリラインの配列。無ければnull。
	 */
	public static Polyline3d[] deleteTerminalShortPolyline(Polyline3d[] para_polyline3d, RouteCenterNet para_routeCenterNet,
																double para_deleteLengthMax, CheckInfo para_checkInfo){

		if(para_polyline3d == null) return null;

		int countInfo = 0;

		ArrayList arrayList = new ArrayList(para_polyline3d.length);

		for(int n=0; n<para_polyline3d.length; ++n){

			// Polylines at or above the length limit are kept without any check.
			double length = para_polyline3d[n].getLength2D();

			if(length >= para_deleteLengthMax){
				arrayList.add(para_polyline3d[n]);
				continue;
			}

			int coordN = para_polyline3d[n].size();

			double[] x = para_polyline3d[n].getX();
			double[] y = para_polyline3d[n].getY();
			double[] z = para_polyline3d[n].getZ();
			RouteNode routNode0 = para_routeCenterNet.searchNode(x[0], y[0]);
			RouteNode routNode1 = para_routeCenterNet.searchNode(x[coordN-1], y[coordN-1]);

			// A short polyline whose end has no node in the net is dropped.
			if(routNode0 == null || routNode1 == null){
				Chk.wrt("RouteCenterNetUtil::deleteTerminalShortPolyline routNode0 = "+routNode0+" routNode1 = "+routNode1);
				continue;
			}

			int linkN0 = routNode0.getLinkCount();
			int linkN1 = routNode1.getLinkCount();

			// A short polyline survives only if both ends join three or more links, and it is then
			// recorded with its 2D length.
			if(linkN0 < 3 || linkN1 < 3) continue;

			arrayList.add(para_polyline3d[n]);

			if(para_checkInfo != null){

				Polyline3d polyline3d = (Polyline3d)para_polyline3d[n].clone();
				Point3d point3d = new Point3d( (x[0] + x[coordN-1]) / 2.0, (y[0] + y[coordN-1]) / 2.0, (z[0] + z[coordN-1]) / 2.0);
				para_checkInfo.addInfo(++countInfo, "両方の端点が三叉路以上、ポリラインの二次元の長さ = "+Fmt.fmt(length, 3), polyline3d, point3d, polyline3d);
			}
		}

		int arrayListSize = arrayList.size();

		if(arrayListSize==0) return null;

		return Polyline3dUtil.systemArraycopy(arrayList);
	}

}
