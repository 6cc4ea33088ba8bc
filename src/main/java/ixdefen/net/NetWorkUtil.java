package ixdefen.net;

import java.util.ArrayList;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.ErrorLog;

/**
 * NetWork のユーティリティ。
 */
public class NetWorkUtil{

	/**
	 * ２組のポリラインから、標高をzとしたネットワークを作る。
	 * @param polyline2d0 ポリライン(nullの要素は飛ばす)
	 * @param polyline2d1 ポリライン(nullの要素は飛ばす)
	 * @param z 標高
	 */
	public static NetWork createNetWork(Polyline2d[] polyline2d0, Polyline2d[] polyline2d1, double z){
		Polyline2d[][] array = {polyline2d0, polyline2d1};
		Rect2d rect2d = new Rect2d();
		int count = 0;
		for(int kk = 0; kk < array.length; kk++){
			if(array[kk] == null) continue;
			for(int ii = 0; ii < array[kk].length; ii++){
				if(array[kk][ii] == null) continue;
				int n = array[kk][ii].size();
				double[] x = array[kk][ii].getX();
				double[] y = array[kk][ii].getY();
				for(int jj = 0; jj < n; jj++) rect2d.expand(x[jj], y[jj]);
				count += n;
			}
		}
		NetWork netWork = new NetWork(rect2d, count);
		for(int kk = 0; kk < array.length; kk++){
			if(array[kk] == null) continue;
			for(int ii = 0; ii < array[kk].length; ii++){
				if(array[kk][ii] == null) continue;
				netWork.addLink(array[kk][ii].size(), array[kk][ii].getX(), array[kk][ii].getY(), z, array[kk][ii]);
			}
		}
		return netWork;
	}

	/**
	 * 三角形の辺からネットワークを作る(頂点はXYZで区別)。
	 */
	public static NetWork createNetWorkFromTriPoint(TriPoint[] triPoint){
		if(triPoint == null){
			ErrorLog.println("NetWorkUtil::createNetWorkFromTriPoint null triPoint");
			return null;
		}
		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);
		NetWork netWork = new NetWork(rect2d, triPoint.length * 3);
		for(int ii = 0; ii < triPoint.length; ii++){
			netWork.addTriangle(
				triPoint[ii].apex0.x, triPoint[ii].apex0.y, triPoint[ii].apex0.z,
				triPoint[ii].apex1.x, triPoint[ii].apex1.y, triPoint[ii].apex1.z,
				triPoint[ii].apex2.x, triPoint[ii].apex2.y, triPoint[ii].apex2.z);
		}
		return netWork;
	}

	/**
	 * ネットワークを連結したポリラインに分ける。端点・分岐点で区切る。
	 * @param netWork ネットワーク
	 * @param cutOneConnectBranch true: 一方が行き止まりで他方が分岐点の枝(ひげ)のうち、
	 *  ２次元の長さが earsLength 以下のものを除く
	 * @param earsLength 除くひげの長さの上限
	 * @return ポリライン。無ければnull
	 */
	public static Polyline3d[] getConnectPolyline3d0(NetWork netWork, boolean cutOneConnectBranch, double earsLength){
		NetPath[] netPath = netWork.getNetPath();
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>(netPath.length);
		for(int ii = 0; ii < netPath.length; ii++){
			Polyline3d polyline3d = netPath[ii].createPolyline3d();
			if(cutOneConnectBranch && !netPath[ii].isClosed()){
				NetNode[] node = netPath[ii].getNetNode();
				int count0 = node[0].getLinkCount();
				int count1 = node[node.length - 1].getLinkCount();
				boolean isEar = (count0 == 1 && count1 >= 3) || (count0 >= 3 && count1 == 1);
				if(isEar && polyline3d.getLength2D() <= earsLength) continue;
			}
			list.add(polyline3d);
		}
		if(list.isEmpty()) return null;
		return list.toArray(new Polyline3d[list.size()]);
	}
}
