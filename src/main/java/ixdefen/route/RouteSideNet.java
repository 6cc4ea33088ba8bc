package ixdefen.route;

import java.util.ArrayList;

import ixdefen.check.TileIndex;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;

/**
 * 道路縁ネット。道路の縁のポリラインの頂点を登録し、TINの辺が縁の線分か、
 * 向かい側(別の縁)の頂点どうしを結ぶ辺かを調べる。中心線はこれらの辺の中点を結んで作る。
 */
public class RouteSideNet{
	/** 頂点の検索範囲(地図の許容誤差より大きいこと) */
	private static final double MARGIN = 0.01;

	/** 縁の頂点 */
	private static final class SideVertex{
		final double x;
		final double y;
		/** 縁の番号(addPolylineの順) */
		final int side;
		/** 縁の中での頂点番号 */
		final int index;
		SideVertex(double x, double y, int side, int index){
			this.x = x;
			this.y = y;
			this.side = side;
			this.index = index;
		}
	}

	private final TileIndex vertexTile;
	/** 縁のポリラインの頂点数(閉じたものは先頭と末尾を同じとみなす) */
	private final ArrayList<int[]> sideInfo = new ArrayList<int[]>();
	/** 向かい側の判定をしない(１つのポリゴンの縁で作る場合) */
	private boolean isSkipOpposite = false;

	/**
	 * @param rect2d 範囲
	 * @param count 予定する頂点の数
	 * @param perTile タイルあたりの頂点の数
	 */
	public RouteSideNet(Rect2d rect2d, int count, int perTile){
		vertexTile = new TileIndex(rect2d, count, perTile);
	}

	/** 向かい側の判定をしない。縁の線分以外の辺はすべて横断する辺とする */
	public void setSkipOpposite(){
		isSkipOpposite = true;
	}

	/** 縁のポリラインを追加する(sourceは縁の作成元で、判定には使わない) */
	public void addPolyline(Polyline3d polyline3d, Object source){
		int n = polyline3d.size();
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		int side = sideInfo.size();
		boolean closed = n > 2 && Geom2d.isSame(x[0], y[0], x[n - 1], y[n - 1]);
		int count = closed ? n - 1 : n;
		sideInfo.add(new int[]{count, closed ? 1 : 0});
		for(int ii = 0; ii < count; ii++){
			vertexTile.add(new SideVertex(x[ii], y[ii], side, ii), x[ii], y[ii]);
		}
	}

	private ArrayList<SideVertex> search(double x, double y){
		ArrayList list = new ArrayList(4);
		vertexTile.collect(x - MARGIN, y - MARGIN, x + MARGIN, y + MARGIN, list);
		ArrayList<SideVertex> result = new ArrayList<SideVertex>(list.size());
		for(int ii = 0; ii < list.size(); ii++){
			SideVertex v = (SideVertex)list.get(ii);
			if(Geom2d.isSame(v.x, v.y, x, y)) result.add(v);
		}
		return result;
	}

	/** ２点が同じ縁の隣り合う頂点(縁の線分)か */
	public boolean isSideSegment(double x1, double y1, double x2, double y2){
		ArrayList<SideVertex> v1 = search(x1, y1);
		ArrayList<SideVertex> v2 = search(x2, y2);
		for(int ii = 0; ii < v1.size(); ii++){
			for(int jj = 0; jj < v2.size(); jj++){
				if(v1.get(ii).side != v2.get(jj).side) continue;
				int[] info = sideInfo.get(v1.get(ii).side);
				int d = Math.abs(v1.get(ii).index - v2.get(jj).index);
				if(d == 1) return true;
				if(info[1] == 1 && d == info[0] - 1) return true;
			}
		}
		return false;
	}

	/**
	 * TINの辺を中心線が横断するか。縁の線分は横断しない。
	 * 向かい側を判定する場合は、別の縁の頂点どうしを結ぶ辺だけが横断する辺。
	 */
	public boolean isCrossing(double x1, double y1, double x2, double y2){
		if(isSideSegment(x1, y1, x2, y2)) return false;
		if(isSkipOpposite) return true;
		ArrayList<SideVertex> v1 = search(x1, y1);
		ArrayList<SideVertex> v2 = search(x2, y2);
		if(v1.isEmpty() || v2.isEmpty()) return true;
		for(int ii = 0; ii < v1.size(); ii++){
			for(int jj = 0; jj < v2.size(); jj++){
				if(v1.get(ii).side == v2.get(jj).side) return false;
			}
		}
		return true;
	}
}
