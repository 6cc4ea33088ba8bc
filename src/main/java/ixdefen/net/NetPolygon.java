package ixdefen.net;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.TriPoint;

/**
 * ネットワークの面(リンクで囲まれた領域)。左回りにたどったノードを持つ。
 */
public class NetPolygon{
	/** 左回りのノード。先頭ノードは末尾に繰り返さない */
	private final NetNode[] netNode;
	/** makeTIN()で作成した三角形 */
	private ArrayList<TriPoint> triPoint = null;

	NetPolygon(NetNode[] netNode){
		this.netNode = netNode;
	}

	/** 閉じたポリライン(先頭点を末尾に繰り返す) */
	public Polyline3d createPolyline3d(){
		Polyline3d polyline3d = new Polyline3d(netNode.length + 1);
		for(int ii = 0; ii < netNode.length; ii++){
			polyline3d.add(netNode[ii].x, netNode[ii].y, netNode[ii].z);
		}
		if(netNode.length > 0) polyline3d.add(netNode[0].x, netNode[0].y, netNode[0].z);
		return polyline3d;
	}

	/**
	 * 面を耳切りで三角形に分割する。三角形はノードの標高を持ち、左回り。
	 */
	public void makeTIN(){
		triPoint = new ArrayList<TriPoint>(Math.max(netNode.length - 2, 1));
		int n = netNode.length;
		if(n < 3) return;
		int[] index = new int[n];
		for(int ii = 0; ii < n; ii++) index[ii] = ii;
		int count = n;
		int guard = 0;
		int ii = 0;
		while(count > 3 && guard <= count){
			guard++;
			int i0 = index[(ii + count - 1) % count];
			int i1 = index[ii % count];
			int i2 = index[(ii + 1) % count];
			if(isEar(i0, i1, i2, index, count)){
				addTriangle(i0, i1, i2);
				int k = ii % count;
				System.arraycopy(index, k + 1, index, k, count - k - 1);
				count--;
				guard = 0;
				if(ii >= count) ii = 0;
			}else{
				ii = (ii + 1) % count;
			}
		}
		if(count == 3){
			if(cross(index[0], index[1], index[2]) > 0.0) addTriangle(index[0], index[1], index[2]);
		}
	}

	private double cross(int a, int b, int c){
		return (netNode[b].x - netNode[a].x) * (netNode[c].y - netNode[a].y)
			- (netNode[b].y - netNode[a].y) * (netNode[c].x - netNode[a].x);
	}

	/** 凸頂点で、他の頂点を内部(辺上を含む)に含まない三角形か */
	private boolean isEar(int i0, int i1, int i2, int[] index, int count){
		if(cross(i0, i1, i2) <= 0.0) return false;
		for(int jj = 0; jj < count; jj++){
			int k = index[jj];
			if(k == i0 || k == i1 || k == i2) continue;
			NetNode p = netNode[k];
			// 頂点を共有する(同じノード)場合は内部とみなさない
			if(p == netNode[i0] || p == netNode[i1] || p == netNode[i2]) continue;
			if(cross(i0, i1, k) >= 0.0 && cross(i1, i2, k) >= 0.0 && cross(i2, i0, k) >= 0.0) return false;
		}
		return true;
	}

	private void addTriangle(int a, int b, int c){
		if(cross(a, b, c) == 0.0) return;	// 面積0は作らない
		triPoint.add(new TriPoint(
			new Point3d(netNode[a].x, netNode[a].y, netNode[a].z),
			new Point3d(netNode[b].x, netNode[b].y, netNode[b].z),
			new Point3d(netNode[c].x, netNode[c].y, netNode[c].z)));
	}

	/**
	 * makeTIN()で作成した三角形をリストに追加する。
	 * @return 追加した数
	 */
	@SuppressWarnings("unchecked")
	public int referTriPoint(ArrayList list){
		if(triPoint == null) return 0;
		list.addAll(triPoint);
		return triPoint.size();
	}
}
